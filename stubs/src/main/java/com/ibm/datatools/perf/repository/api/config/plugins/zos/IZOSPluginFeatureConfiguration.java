/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the monitoring configuration of one mainframe database.
 */
package com.ibm.datatools.perf.repository.api.config.plugins.zos;

import com.ibm.datatools.perf.repository.api.config.profiles.IExtendedInsightProfile;
import com.ibm.datatools.perf.repository.api.end2end.ClusteringRule;
import com.ibm.datatools.perf.repository.api.end2end.IWorkloadClusterGroup;

public interface IZOSPluginFeatureConfiguration
{
  boolean isMonitoringActive ();

  IExtendedInsightProfile getExtendedInsightProfile ();

  IWorkloadClusterGroup createNewWorkloadClusterGroup (ClusteringRule rule, String name);
}
