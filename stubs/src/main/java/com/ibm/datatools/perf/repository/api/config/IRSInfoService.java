/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the repository information service (looked up, not called).
 */
package com.ibm.datatools.perf.repository.api.config;

public interface IRSInfoService
{
}
