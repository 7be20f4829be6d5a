// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/**
 * Version of the driver stand-in, read by name (reflection) by the runtime. It names the level of the driver API the
 * stand-in implements: JDBC 4 driver family (major 4), minor 11, the level that has DBTimestamp and the static
 * generated-key support it provides, below the levels of the monitoring protocols it does not provide.
 */
public class DB2Version
{
  private static final int MAJOR = 4;
  private static final int MINOR = 11;
  private static final int BUILD = 0;

  public static String getVersion()
  {
    return MAJOR + "." + MINOR + "." + BUILD;
  }

  public static int getMajorVersion()
  {
    return MAJOR;
  }

  public static int getMinorVersion()
  {
    return MINOR;
  }

  public static int getBuildNumber()
  {
    return BUILD;
  }

  public static String getDriverName()
  {
    return "DB2 JDBC driver stand-in over Apache Derby";
  }

  /** 1: a test build, which a stand-in is. */
  public static int getReleaseCertification()
  {
    return 1;
  }
}
