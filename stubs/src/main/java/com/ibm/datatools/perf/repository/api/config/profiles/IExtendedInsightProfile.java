/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the client monitoring settings.
 */
package com.ibm.datatools.perf.repository.api.config.profiles;

public interface IExtendedInsightProfile
{
  boolean isStatementDataCollectionEnabled ();
}
