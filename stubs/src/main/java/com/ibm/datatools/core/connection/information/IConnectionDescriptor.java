/*
 * Stand-in for the workbench's connection information: where a connection profile points.
 */
package com.ibm.datatools.core.connection.information;

public interface IConnectionDescriptor
{
  String getHostName ();

  String getDatabaseName ();

  String getPortNumber ();
}
