/*
 * Stand-in for the workbench's connection information service: host, port and database of a
 * connection profile, taken from its JDBC URL ("jdbc:db2://host:port/database") and properties.
 */
package com.ibm.datatools.core.connection.information;

import com.ibm.datatools.common.util.ConnectionProfileUtility;

import org.eclipse.datatools.connectivity.IConnectionProfile;

public enum ConnectionInformationService
{
  INSTANCE;

  public IConnectionDescriptor getConnectionInformation (IConnectionProfile profile)
  {
    String url = String.valueOf(ConnectionProfileUtility.getURL(profile));
    int start = url.indexOf("//") + 2;
    int end = url.indexOf('/', start);
    String hostPort = start < 2 ? "" : url.substring(start, end < 0 ? url.length() : end);
    int colon = hostPort.lastIndexOf(':');
    final String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
    final String port = colon < 0 ? null : hostPort.substring(colon + 1);
    final String database = ConnectionProfileUtility.getDatabaseName(profile);
    return new IConnectionDescriptor() {
      public String getHostName () { return host; }
      public String getPortNumber () { return port; }
      public String getDatabaseName () { return database; }
    };
  }
}
