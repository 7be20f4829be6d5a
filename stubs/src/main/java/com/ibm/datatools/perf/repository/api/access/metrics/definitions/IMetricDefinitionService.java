/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the metric definition service.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.definitions;

public interface IMetricDefinitionService
{
  IE2EMetricDefinition getE2EMetricDefinition (String metricId);
}
