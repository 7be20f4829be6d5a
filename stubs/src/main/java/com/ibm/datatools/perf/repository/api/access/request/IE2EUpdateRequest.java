/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * an end-to-end metric request.
 */
package com.ibm.datatools.perf.repository.api.access.request;

import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IE2EMetricDefinition;
import com.ibm.datatools.perf.repository.api.end2end.IWorkloadClusterGroup;

public interface IE2EUpdateRequest
{
  void addTopMetrics (IWorkloadClusterGroup group, IE2EMetricDefinition[] metrics, IE2EMetricDefinition sortMetric,
      int maxCount);
}
