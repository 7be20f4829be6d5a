/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the metrics of one result node.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.result;

import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IMetricDefinition;

import java.util.Iterator;

public interface IMetricRecord
{
  Iterator<IMetricDefinition> getMetricDefinitionIterator ();

  IMetric getMetric (IMetricDefinition definition);
}
