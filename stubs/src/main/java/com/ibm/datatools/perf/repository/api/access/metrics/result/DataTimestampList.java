/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the collection times available per aggregation level.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.result;

import com.ibm.datatools.perf.repository.api.end2end.AggregationLevel;

import java.util.Map;

public class DataTimestampList
{
  private final Map<AggregationLevel, DataTimestamp[]> timestamps;

  public DataTimestampList (Map<AggregationLevel, DataTimestamp[]> timestamps)
  {
    this.timestamps = timestamps;
  }

  /**
   * Oldest first; an empty array for a level without data.
   */
  public DataTimestamp[] getDataTimestamps (AggregationLevel level)
  {
    DataTimestamp[] result = timestamps.get(level);
    return result == null ? new DataTimestamp[0] : result;
  }
}
