/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a monitored database.
 */
package com.ibm.datatools.perf.repository.api.profile;

import com.ibm.datatools.perf.repository.profile.DatabaseType;

public interface IManagedDatabase
{
  int getUniqueID ();

  DatabaseType getDatabaseType ();

  String getDatabaseName ();

  String getLocation ();

  String getHostName ();

  int getPort ();

  String getDatabaseVersion ();
}
