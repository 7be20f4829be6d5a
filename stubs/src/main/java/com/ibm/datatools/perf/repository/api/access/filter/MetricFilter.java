/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a filter on the monitored databases a metric request covers.
 */
package com.ibm.datatools.perf.repository.api.access.filter;

import java.util.ArrayList;
import java.util.List;

public class MetricFilter
{
  private final List<Integer> databaseIds = new ArrayList<Integer>();

  public void addDatabaseFilterTerm (int databaseId)
  {
    databaseIds.add(databaseId);
  }

  public String toString ()
  {
    return "databases " + databaseIds;
  }
}
