/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a metric definition.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.definitions;

public interface IMetricDefinition
{
  String getMetricId ();
}
