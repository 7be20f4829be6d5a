/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * an end-to-end metric definition.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.definitions;

public interface IE2EMetricDefinition extends IMetricDefinition
{
}
