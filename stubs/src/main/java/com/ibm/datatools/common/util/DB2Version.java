/*
 * Stand-in for the workbench's database version helper: version, release and modification level
 * of the database behind a connection profile, read from its JDBC metadata.
 */
package com.ibm.datatools.common.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.eclipse.datatools.connectivity.IConnectionProfile;

public class DB2Version
{
  private int version;
  private int release;
  private int mod;

  public static DB2Version getSharedInstance (IConnectionProfile profile)
  {
    DB2Version v = new DB2Version();
    Connection con = ConnectionProfileUtility.getConnection(profile);
    if (con != null) {
      try {
        DatabaseMetaData md = con.getMetaData();
        v.version = md.getDatabaseMajorVersion();
        v.release = md.getDatabaseMinorVersion();
        // "SQL09075" (version 9, release 7, mod 5) or "10.14.2.0"
        String text = md.getDatabaseProductVersion();
        String[] parts = text.split("\\D+");
        if (text.startsWith("SQL") && text.length() >= 8) v.mod = Character.digit(text.charAt(7), 10);
        else if (parts.length > 2) v.mod = Integer.parseInt(parts[2]);
      }
      catch (SQLException e) {
        // unknown version stays 0.0.0
      }
    }
    return v;
  }

  public int getVersion ()
  {
    return version;
  }

  public int getRelease ()
  {
    return release;
  }

  public int getMod ()
  {
    return mod;
  }
}
