/*
 * Stand-in for the performance monitor's repository API (outside code that can't be had):
 * the end-to-end metric ids.
 */
package com.ibm.datatools.perf.repository.api.access.metrics.definitions;

public enum E2EMetricType
{
  TopSQLStatementHashId, TopSQLStatementsAvgE2EDataServerTime, TopSQLStatementsAvgE2ENetworkTime,
  TopSQLStatementsAvgE2EResponseTime, TopSQLStatementsAvgRowsSelected, TopSQLStatementsE2EDataServerTime,
  TopSQLStatementsE2ENumberOfIndexScans, TopSQLStatementsE2ENumberOfRowsReadTotal, TopSQLStatementsE2ENumberOfSorts,
  TopSQLStatementsE2ENumberOfTableScans, TopSQLStatementsE2EPackageNameMax, TopSQLStatementsE2EResponseTime,
  TopSQLStatementsE2ESrvCPUTimeAvg, TopSQLStatementsE2ESrvLogicalPageIoAvg, TopSQLStatementsE2ESrvNumberOfRowsReadAvg,
  TopSQLStatementsE2ESrvNumberOfRowsReturnedOrModifiedAvg, TopSQLStatementsE2ESrvPhysicalPageIoAvg,
  TopSQLStatementsOccurences, TopSQLStatementsText, TopSQLStatementsTextLong
}
