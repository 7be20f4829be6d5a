/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the profile service: monitored databases and their configurations.
 */
package com.ibm.datatools.perf.repository.api.profile;

import java.util.List;

public interface IBasicProfileService
{
  List<IManagedDatabase> retrieveManagedDatabases ();

  IManagedDatabase retrieveManagedDatabase (int profileId);

  Object retrieveFeatureConfiguration (Feature feature);

  Object retrieveFeatureConfiguration (Feature feature, int databaseId);
}
