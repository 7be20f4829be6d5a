/*
 * Eclipse plug-in activator that keeps its running instance in a static field, requests a license
 * on start, and resolves the bundled management jar to a file-system path, logging failures rather
 * than throwing.
 */
package com.ibm.pdq.tools.plus;

import com.ibm.cic.licensing.common.LicenseCheck;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class PDQPlusPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.pdq.tools.plus"; //$NON-NLS-1$
	public static final String PDQ_MGMT = "pdqmgmt.jar"; //$NON-NLS-1$
	private static final String PDQ_MGMT_LOCATION = "/" + PDQ_MGMT; //$NON-NLS-1$
	/**
	 * Set by the constructor and cleared in stop; getJarPath and writeLog dereference it, so they
	 * need a started plug-in.
	 */
	private static PDQPlusPlugin plugin;

	public PDQPlusPlugin() {
		super();
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		LicenseCheck.requestLicense(this, "com.ibm.datatools.javatool.plus.feature", "1.1.0");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static PDQPlusPlugin getDefault() {
		return plugin;
	}

	public static IPath getJarPath(String jar) {
		// Only pdqmgmt.jar is accepted; any other name is logged and yields null, while a null
		// name throws here.
		if (!(jar.equals(PDQ_MGMT))) {
			writeLog(
					IStatus.ERROR,
					0,
					"Specified jar does not exist in com.ibm.pdq.tools.mgnt: "
							+ jar, null);
			return null;
		}

		String jarLocation = "";

		if (jar.equals(PDQ_MGMT)) {
			jarLocation = PDQ_MGMT_LOCATION;
		}

		try {
			URL url = getDefault().getBundle().getEntry(jarLocation);
			if (url != null) {
				// FileLocator.toFileURL turns the bundle entry URL into a file URL, copying it out
				// if needed.
				return new Path(FileLocator.toFileURL(url).getPath());
			}
			writeLog(IStatus.ERROR, 0, "Error getting jar URL: " + jarLocation,
					null);
		} catch (IOException e) {
			writeLog(IStatus.ERROR, 0, "Error getting jar URL: " + jarLocation,
					e);
		}
		return null;
	}

	public static void writeLog(int severity, int code, String message,
			Throwable exception) {
		// A Status tagged with this bundle's symbolic name goes to the plug-in log.
		getDefault().getLog().log(
				new Status(severity, getDefault().getBundle().getSymbolicName(),
						code, message, exception));
	}
}
