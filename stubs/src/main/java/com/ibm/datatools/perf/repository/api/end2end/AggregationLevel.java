/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the data aggregation levels.
 */
package com.ibm.datatools.perf.repository.api.end2end;

public enum AggregationLevel
{
  AGG_LEVEL_1
}
