/*
 * Stand-in for the installer's licence service. It always refuses: the request is answered with
 * false and the refusal is written to the requesting plug-in's log.
 */
package com.ibm.cic.licensing.common;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class LicenseCheck
{
  public static boolean requestLicense (Plugin requestor, String featureId, String version)
  {
    requestor.getLog().log(new Status(IStatus.ERROR, requestor.getBundle().getSymbolicName(),
        "Licence refused: " + featureId + " " + version));
    return false;
  }
}
