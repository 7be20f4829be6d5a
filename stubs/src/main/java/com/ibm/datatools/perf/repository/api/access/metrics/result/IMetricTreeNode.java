/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a node of a metric result tree.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.result;

import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IE2EMetricDefinition;

import java.util.Iterator;

public interface IMetricTreeNode
{
  Iterator<IMetricTreeNode> getTreeNodes (IE2EMetricDefinition definition, int databaseId);

  IMetricRecord getMetricRecord ();
}
