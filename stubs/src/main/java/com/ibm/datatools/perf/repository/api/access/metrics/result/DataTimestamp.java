/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the time of one data collection.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.result;

import java.util.Calendar;

public class DataTimestamp
{
  private final Calendar timestamp;

  public DataTimestamp (Calendar timestamp)
  {
    this.timestamp = timestamp;
  }

  public Calendar getTimestamp ()
  {
    return timestamp;
  }
}
