package com.ibm.pdq.tools.plus;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class PDQPlusPlugin extends Plugin
{
	public static final String PDQ_MGMT = "pdqmgmt.jar";
	/**
	 * Bundle entry paths are rooted at the bundle, so the jar is looked up at its top level.
	 */
	private static final String PDQ_MGMT_LOCATION = "/" + PDQ_MGMT;
	public static final String PLUGIN_ID = "com.ibm.pdq.tools.plus"; //$NON-NLS-1$
	private static PDQPlusPlugin plugin;

	public PDQPlusPlugin()
	{
		super();
		// The singleton is set when the framework constructs the activator, so getDefault works
		// before start runs.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception
	{
		// Cleared on stop; getDefault returns null afterwards, and getJarPath or writeLog called
		// then would throw NullPointerException.
		plugin = null;
		super.stop(context);
	}

	public static PDQPlusPlugin getDefault()
	{
		return plugin;
	}

	public static IPath getJarPath(String jarName)
	{
		// Only one jar is supported
		if (!jarName.equals(PDQ_MGMT))
		{
			// Any name other than PDQ_MGMT is rejected here, so the later branch always sets
			// jarLocation.
			writeLog(IStatus.ERROR, IStatus.OK, "Specified jar does not exist in com.ibm.pdq.tools.mgnt: " + jarName,
					null);
			return null;
		}

		String jarLocation = "";  // The bundle path to the jar
		URL url;
		PDQPlusPlugin plugin = getDefault();

		// Grab the url of the jar file wherever it is in the bundle
		if (jarName.equals(PDQ_MGMT))
			jarLocation = PDQ_MGMT_LOCATION;

		try
		{
			// getEntry returns null when the bundle has no such entry; that case is logged below
			// rather than thrown.
			url = plugin.getBundle().getEntry(jarLocation);

			if (url != null)
			{
				// Convert URL into a local file
				return new Path(FileLocator.toFileURL(url).getPath());
			}
			else
			{
				// The jar was not found in the bundle
				writeLog(IStatus.ERROR, IStatus.OK, "Error getting jar URL: " + jarLocation, null);
			}
		}
		catch (IOException e)
		{
			writeLog(IStatus.ERROR, IStatus.OK, "Error getting jar URL: " + jarLocation, e);
		}

		// An error occurred so return null.
		return null;
	}

	/**
	 * Writes a message to the Eclipse error log and the .metadata/.log file.
	 *
	 * @param severity
	 *          Status severity. One of
	 *          <ul>
	 *          <li>IStatus.CANCEL</li>
	 *          <li>IStatus.ERROR</li>
	 *          <li>IStatus.INFO</li>
	 *          <li>IStatus.OK</li>
	 *          <li>IStatus.WARNING</li>
	 *          </ul>
	 * @param code
	 *          Status error code.
	 */
	public static void writeLog(int severity, int code, String message, Throwable exception)
	{
		// The status is tagged with the bundle's symbolic name so the entry appears under this
		// plug-in in the log.
		getDefault().getLog().log(new Status(severity, getDefault().getBundle().getSymbolicName(), code, message, exception));
	}
}
