/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a metric holding a duration.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.result;

import java.util.concurrent.TimeUnit;

public interface TimeMetric extends IMetric
{
  Long getTimeValue (TimeUnit unit);
}
