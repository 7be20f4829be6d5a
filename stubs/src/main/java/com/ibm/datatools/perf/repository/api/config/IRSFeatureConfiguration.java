/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the monitoring configuration of one monitored database.
 */
package com.ibm.datatools.perf.repository.api.config;

import com.ibm.datatools.perf.repository.api.config.profiles.IExtendedInsightProfile;
import com.ibm.datatools.perf.repository.api.end2end.ClusteringRule;
import com.ibm.datatools.perf.repository.api.end2end.IWorkloadClusterGroup;

public interface IRSFeatureConfiguration
{
  boolean isMonitoringActive ();

  IExtendedInsightProfile getExtendedInsightProfile ();

  IWorkloadClusterGroup createNewWorkloadClusterGroup (ClusteringRule rule, String name);
}
