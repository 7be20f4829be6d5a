/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the kinds of monitored database.
 */
package com.ibm.datatools.perf.repository.profile;

public enum DatabaseType
{
  DB2_LUW, DB2_zOS
}
