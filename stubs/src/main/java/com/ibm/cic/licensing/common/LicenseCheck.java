/*
 * Stand-in for the installer's licence service. It always refuses: the request is answered with
 * false and the refusal is written to the requesting plug-in's log. It takes the plug-in as an
 * Object and logs through the framework's log service, so that it can come from the class path
 * (boot delegation) while the plug-in's Eclipse types come from the platform's bundles.
 */
package com.ibm.cic.licensing.common;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.log.LogService;

public class LicenseCheck
{
  public static boolean requestLicense (Object requestor, String featureId, String version)
  {
    BundleContext context = FrameworkUtil.getBundle(requestor.getClass()).getBundleContext();
    context.getService(context.getServiceReference(LogService.class))
        .log(LogService.LOG_ERROR, "Licence refused: " + featureId + " " + version);
    return false;
  }
}
