/*
 * Acts as the plug-in activator: the constructor records the one instance in a static field, start
 * keeps the bundle context, and static helpers write to the plug-in log and resolve bundled jars
 * to file-system paths. Every static helper goes through getInstance, so they work only after the
 * framework has constructed the plug-in.
 */
package com.ibm.datatools.opmintg;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class OPMIntgPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.datatools.opmintg"; //$NON-NLS-1$

	public static final String ACCESS_PATH_AGGRESSIVENESS = "accessPathAggressiveness"; //$NON-NLS-1$

	public static final String PDQ_RUNTIME = "pdq.jar"; //$NON-NLS-1$
	private static final String PDQ_RUNTIME_LOCATION = "/" + PDQ_RUNTIME; //$NON-NLS-1$
	public static final String PDQ_MGMT = "pdqmgmt.jar"; //$NON-NLS-1$
	private static final String PDQ_MGMT_LOCATION = "/" + PDQ_MGMT; //$NON-NLS-1$

	/**
	 * The constructor.
	 */
	public OPMIntgPlugin() {
		super();
		// Stored so static helpers can reach this instance; until construction, getInstance
		// returns null.
		PluginInstance = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Kept for getBundleContext, which returns null until start has run.
		bundleContext = context;
	}

	public BundleContext getBundleContext() {
		return bundleContext;
	}

	private static OPMIntgPlugin PluginInstance;

	private BundleContext bundleContext;

	public static OPMIntgPlugin getInstance() {
		return PluginInstance;
	}

	public static void writeLog(int severity, int code, String message, Throwable exception) {
		getInstance().getLog().log(
				new Status(severity, getInstance().getBundle().getSymbolicName(), code, message, exception));
	}

	public static void writeLog(IStatus status) {
		getInstance().getLog().log(status);
	}

	public static void writeLogInfo(String msg) {
		writeLog(IStatus.INFO, 0, msg, null);
	}

	public static void writeLog(Throwable exception) {
		// The exception's toString becomes the message, logged at ERROR severity with code 0.
		writeLog(IStatus.ERROR, 0, exception.toString(), exception);
	}

	public static IPath getJarPath(String jarName) throws IOException {
		String jarLocation = ""; //$NON-NLS-1$

		// Only the two known jar names map to a bundle-root entry; for example, pdq.jar becomes
		// /pdq.jar.
		if (jarName.equals(PDQ_RUNTIME)) {
			jarLocation = PDQ_RUNTIME_LOCATION;
		} else if (jarName.equals(PDQ_MGMT)) {
			jarLocation = PDQ_MGMT_LOCATION;
		}

		URL url = getInstance().getBundle().getEntry(jarLocation);

		if (url != null) {
			// FileLocator.toFileURL turns the bundle URL into a local file URL, and its path
			// becomes the result; a missing entry gives null instead.
			return new Path(FileLocator.toFileURL(url).getPath());
		}

		return null;
	}

}
