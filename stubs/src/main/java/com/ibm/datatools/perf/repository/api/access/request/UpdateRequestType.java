/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the kinds of metric request.
 */
package com.ibm.datatools.perf.repository.api.access.request;

public enum UpdateRequestType
{
  ENDTOEND_REQUEST
}
