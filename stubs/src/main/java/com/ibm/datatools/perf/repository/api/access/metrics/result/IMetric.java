/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * one metric value (toString gives its text).
 */
package com.ibm.datatools.perf.repository.api.access.metrics.result;

public interface IMetric
{
}
