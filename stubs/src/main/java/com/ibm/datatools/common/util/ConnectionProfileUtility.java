/*
 * Stand-in for the workbench's connection profile helper: reads a DTP connection profile's base
 * properties and its open connection.
 */
package com.ibm.datatools.common.util;

import java.sql.Connection;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;

@SuppressWarnings("restriction")
public class ConnectionProfileUtility
{
  private static final String PREFIX = "org.eclipse.datatools.connectivity.db.";

  public static String getURL (IConnectionProfile profile)
  {
    return profile.getBaseProperties().getProperty(PREFIX + "URL");
  }

  public static String getUID (IConnectionProfile profile)
  {
    return profile.getBaseProperties().getProperty(PREFIX + "username");
  }

  public static String[] getUidPwd (IConnectionProfile profile)
  {
    return new String[] { getUID(profile), profile.getBaseProperties().getProperty(PREFIX + "password") };
  }

  public static String getDatabaseName (IConnectionProfile profile)
  {
    return profile.getBaseProperties().getProperty(PREFIX + "databaseName");
  }

  public static String getDriverPath (IConnectionProfile profile)
  {
    return profile.getBaseProperties().getProperty("jarList");
  }

  /**
   * The profile's managed JDBC connection, connecting the profile first when asked to; null when
   * it has none.
   */
  public static ConnectionInfo getConnectionInfo (IConnectionProfile profile, boolean connect)
  {
    IManagedConnection managed = profile.getManagedConnection(ConnectionInfo.class.getName());
    if (managed == null) return null;
    if (connect && !managed.isConnected()) profile.connect();
    IConnection connection = managed.getConnection();
    return connection == null ? null : (ConnectionInfo) connection.getRawConnection();
  }

  public static Connection getConnection (IConnectionProfile profile)
  {
    ConnectionInfo info = getConnectionInfo(profile, true);
    return info == null ? null : info.getSharedConnection();
  }
}
