/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the service that points the API at a repository database.
 */
package com.ibm.datatools.perf.repository.api;

import com.ibm.datatools.perf.repository.api.profile.exceptions.ProfileBaseException;

public interface IExtendedRSConnectionService
{
  void setConnectionInformation (String host, String database, int port, String userid, String password)
      throws ProfileBaseException;
}
