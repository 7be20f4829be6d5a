/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the metric access service.
 */
package com.ibm.datatools.perf.repository.api.access;

import com.ibm.datatools.perf.repository.api.access.filter.MetricFilter;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.TimeDefinition;
import com.ibm.datatools.perf.repository.api.access.metrics.result.DataTimestampList;
import com.ibm.datatools.perf.repository.api.access.metrics.result.IMetricTreeNode;
import com.ibm.datatools.perf.repository.api.access.request.IE2EUpdateRequest;
import com.ibm.datatools.perf.repository.api.access.request.UpdateRequestType;

public interface IMetricAccess
{
  DataTimestampList getAvailableDataTimestamps (UpdateRequestType type, int databaseId);

  IE2EUpdateRequest createUpdateRequest (UpdateRequestType type);

  IMetricTreeNode getMetrics (TimeDefinition timeframe, IE2EUpdateRequest request, MetricFilter filter);
}
