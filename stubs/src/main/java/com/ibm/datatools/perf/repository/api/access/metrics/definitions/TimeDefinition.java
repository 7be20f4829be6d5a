/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a time frame.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.definitions;

import java.util.Calendar;

public class TimeDefinition
{
  private final Calendar start;
  private final Calendar end;

  public TimeDefinition (Calendar start, Calendar end)
  {
    this.start = start;
    this.end = end;
  }

  public String toString ()
  {
    return start.getTime() + " - " + end.getTime();
  }
}
