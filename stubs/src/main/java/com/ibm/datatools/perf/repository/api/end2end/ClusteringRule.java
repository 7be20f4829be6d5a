/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * how a workload is grouped and filtered.
 */
package com.ibm.datatools.perf.repository.api.end2end;

import java.util.Arrays;

public class ClusteringRule
{
  private final AttributeType[] attributes;
  private final E2EFilter[] filters;

  public ClusteringRule (AttributeType[] attributes, E2EFilter[] filters)
  {
    this.attributes = attributes;
    this.filters = filters;
  }

  public String toString ()
  {
    return Arrays.toString(attributes) + " where " + Arrays.toString(filters);
  }
}
