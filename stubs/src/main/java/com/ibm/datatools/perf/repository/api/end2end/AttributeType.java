/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the workload attributes.
 */
package com.ibm.datatools.perf.repository.api.end2end;

public enum AttributeType
{
  APP_APPLICATION_NAME
}
