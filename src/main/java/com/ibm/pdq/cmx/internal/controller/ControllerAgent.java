/*
 * Declares the requests a client sends to a controller: connection state and negotiated version,
 * lookups, monitor and driver registration and deregistration, chained requests, and the log calls
 * that report lookups, statistics, push down errors, application exceptions and applied push
 * downs. Every request method can throw any Exception, so callers must handle failures of either
 * transport.
 */
package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.MonitorInterface;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.TransportPoolStatistics;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The client's side of the conversation with a controller: the socket controller (ControllerAgentImpl) or the HTTP
 * controller (HttpControllerAgentImpl), as the form of the controller URL chooses (see Service).
 */
public interface ControllerAgent
{
  public void close() throws Exception;

  public boolean isConnected();

  public int getNegotiatedVersion();

  public void getControllerInfo(StringBuilder sb);

  public void lookupOverNetwork(ControlDataSourceImpl cds) throws Exception;

  public void registerMonitorDataSource(String logicalName, String monitoredDatabaseServerName, String[] knownDatabaseHostNamesAndIPs,
      int monitoredDatabaseServerPort, String monitoredDatabaseName, String[] monitorServer, int monitorPort, int monitorEnabled,
      int monitorLevel, int monitorCollectionInterval, boolean monitorIdRequired, int[] supportedKeyTypes, String[] clientInfoMasks,
      String locationName, int dispatchToken) throws Exception;

  public void deregisterMonitorDataSource(String logicalName, String monitoredDatabaseServerName, int monitoredDatabaseServerPort,
      String monitoredDatabaseName, String locationName, int deregisterAction) throws Exception;

  public void registerDriverOverNetwork(Map<String, Object> driverDescriptorMap, String driverId, String driverProfileName,
      long driverProfileVersion) throws Exception;

  public void sendDeregisterDriver(String driverId) throws Exception;

  public void sendDeregisterDataSource(String dataSourceId) throws Exception;

  public void sendAndReceiveChainedMessages(ArrayList<ControlDriver.RequestInfo> requestList) throws Exception;

  /**
   * Lookup logging carries the original and new profile names and versions as strings, for the
   * driver and for each data source id.
   */
  public void logLookup(String clientUUID, String driverId, String originalDriverProfileName, String originalDriverProfileVersion,
      String newDriverProfileName, String newDriverProfileVersion, String[] datasourceIds, String[] originalDataSourceProfileNames,
      String[] originalDataSourceProfileVersions, String[] newDataSourceProfileNames, String[] newDataSourceProfileVersions)
      throws Exception;

  /**
   * The statistics types match what CMXImplMessageHelper's parse methods return: client info sets,
   * pool statistics by pool name, penalty box counts as long rows, WebSphere pool activity as
   * Object rows, and database logical names as a String array.
   */
  public void logStatistics(String clientUUID, String driverId, String driverProfileNameInEffect, String driverProfileVersion,
      String[] datasourceIds, String[] datasourceProfileNamesInEffect, String[] datasourceProfileVersions,
      Set<ClientInfo>[] clientInfoSets, HashMap<String, TransportPoolStatistics> transportPoolStatistics,
      long[][] numberOfTransactionsPenaltyBoxedByDataSourceProfileRule, Long[] numberOfTransactionsPenaltyBoxedForDataSource,
      Object[][] websphereBasicPoolActivity, String[] databaseLogicalNames, String[] databaseVersions,
      String[] databaseProfileNamesInEffect, String[] databaseProfileVersions,
      long[][] numberOfTransactionsPenaltyBoxedByDatabaseProfileRule) throws Exception;

  /**
   * errors has the type that CMXImplMessageHelper.parsePushDownErrors returns.
   */
  public void logPushDownErrors(String clientUUID, String driverId, String datasourceId, MonitorInterface.ClientRuntime clientRuntime,
      ArrayList<PushDownError> errors) throws Exception;

  /**
   * The SQLException may head a chain of next exceptions with causes, the shape that
   * parseSQLException rebuilds.
   */
  public void logApplicationException(String clientUUID, String driverId, String datasourceId,
      MonitorInterface.ClientRuntime clientRuntime, SQLException jdbcApplicationException) throws Exception;

  /**
   * The WebSphere pool configuration status is an array of string maps, the type that
   * parseWASPoolConfigStatus returns.
   */
  public void logPushDownApplication(String clientUUID, String driverId, Map<String, Object> newDriverDescriptorMap,
      String oldDriverProfileNameInEffect, String oldDriverProfileVersionInEffect, String newDriverProfileNameInEffect,
      String newDriverProfileVersionInEffect, String[] datasourceIds, Map<String, Object>[] newDataSourceDescriptorMaps,
      String[] oldDatasourceProfileNamesInEffect, String[] oldDatasourceProfileVersions, String[] newDatasourceProfileNamesInEffect,
      String[] newDatasourceProfileVersions, HashMap<String, String>[] webspherePoolConfigStatus) throws Exception;
}
