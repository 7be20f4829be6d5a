/*
 * Stand-in for the separately shipped licence jar, seen by the compiler only: it is never
 * compiled into the build, so at run time no licence class is found, as the code expects.
 */
package com.ibm.pdq.runtime.license;

public class ExtendedInsightLicense
{
  public static boolean isLicensed ()
  {
    return false;
  }
}
