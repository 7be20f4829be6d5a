/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the filter operators.
 */
package com.ibm.datatools.perf.repository.api.end2end;

public enum E2EFilterOperator
{
  EQUAL
}
