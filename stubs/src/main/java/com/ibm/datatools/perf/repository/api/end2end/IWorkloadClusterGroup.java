/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * a workload group (toString gives its description).
 */
package com.ibm.datatools.perf.repository.api.end2end;

public interface IWorkloadClusterGroup
{
}
