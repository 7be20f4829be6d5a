/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the monitor server configuration.
 */
package com.ibm.datatools.perf.repository.api.config.opmserver;

public interface IOPMServerFeatureConfiguration
{
  int getCMXControllerPort ();
}
