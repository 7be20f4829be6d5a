package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.MonitorInterface;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.TransportPoolStatistics;
import com.ibm.pdq.cmx.internal.core.CMXConnection;
import com.ibm.pdq.cmx.internal.core.CMXConnectionFactory;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used by the data source to handle the interaction between
 * the data source and a control node.
 */
public class ControllerAgentImpl implements ControllerAgent {
	/** CMXConnection managed by this agent */
	private CMXConnection cmxConnection_;

	/** Socket address of the control node, parsed from the host:port controller URL. */
	private InetSocketAddress fixedControllerAddress_;

	/** The standard PDQ logger. */
	private static Logger logger__ = Log.getCMXClientLogger();

	/**
	 * Zero lets the first retry happen at once.
	 */
	private long lastFixedLookupConnectRetryTime_ = 0;
	// Data source lookup interval, converted from minutes to milliseconds
	private long fixedLookupConnectRetryInterval_ = Integer.parseInt(DataProperties.getProperty("pdq.cmx.dataSourceLookupInterval")) * 60 * 1000;

	/**
	 * Creates an agent for the given controller URL without attempting a
	 * connection.
	 */
	public ControllerAgentImpl(String controllerURL) {
		initializeFixedAddress(controllerURL);
	}
	/**
	 * Creates an agent for the given controller URL. When called from the
	 * validator, a connection to the controller is attempted immediately.
	 * 
	 * @param controllerURL
	 *            String containing the host and port of the control node to
	 *            connect.  The string is passed in host:port format. 
	 *            The host can be specified either by its name or 
	 *            IP address.
	 *            
	 * @param isCalledFromValidator
	 *            whether or not this method is called from the validator.
	 */
	public ControllerAgentImpl(String controllerURL,
			boolean isCalledFromValidator) {
		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "<init>",
					"ENTRY " + Arrays.deepToString(new Object[] { controllerURL, isCalledFromValidator }));
		}
		this.initializeFixedAddress(controllerURL);
		if (isCalledFromValidator) {
			// An unparsable URL leaves the address null, so no connect is attempted.
			if (fixedControllerAddress_ == null) {
				return;
			}
			connectUsingFixedAddressWithCurrentThread(); // force an immediate connect attempt
		}
	}

	/**
	 * close() - Close the connection to the controller.
	 */
	public void close() throws Exception {
		if (cmxConnection_ != null) {
			cmxConnection_.close();
		}
	}

	public boolean isConnected() {
		return cmxConnection_ != null && cmxConnection_.isConnected();
	}

	/**
	 * Lookup the ControlDataSourceImpl knowledge over the network. If the control
	 * node is not available, the data source is initialized as not found.
	 */
	synchronized public void lookupOverNetwork(ControlDataSourceImpl cds)
			throws Exception {

		// If there is no connection, maybe the controller is available now
		if (!isConnected()) {
			// If we are using a fixed address, and the controller may now be available
			retryConnectForDataSourceLookup();
		}

		if (isConnected()) {
			if (logger__.isLoggable(Level.FINE)) {
				DataLogger
						.logConnectedComponents(logger__, this,
								"lookupOverNetwork",
								"Sending remote property lookup request for "
										+ cds.getLogicalName() + ", "
										+ cds.getMonitoredServerName() + ", " + cds.getMonitoredPortNumber()+ ", "
										+ cds.getMonitoredDatabaseName() + ", " + cds.getMonitoredLocationName());
			}
			ControllerMessageHelper helper = ControllerMessageHelper.getInstance();
			Message reply = cmxConnection_.sendRequest(helper.createLookupRequest(
					cds.getLogicalName(),cds.getMonitoredServerName(),cds.getMonitoredServerHostname(),
					cds.getMonitoredPortNumber(), cds.getMonitoredDatabaseName(),
					cds.getMonitoredLocationName()
					, cmxConnection_.getNegotiatedProcessorVersion("ClientPropertyProcessor")));
			helper.parseLookupReply(reply, cds);
			
			if (logger__.isLoggable(Level.FINE)) {
				DataLogger.logControlDataSource(logger__, this,
						"lookupOverNetwork", cds);
				DataLogger.exit(logger__, this, "lookupOverNetwork", cds);
			}
		}
		else {
			// The data source is still initialized, so callers always get a usable result even
			// without a controller.
			cds.init(null, null, -1);  // fake a non-found lookup because I can't talk to the controller
		}
	}


	/**
	 * Method to attempt a connection to the fixed controller address with the
	 * current thread.  
	 * 
	 */
	private void connectUsingFixedAddressWithCurrentThread() {
		if (logger__.isLoggable(Level.FINE)) {
			DataLogger
					.logConnectedComponents(
							logger__,
							this,
							"connectUsingFixedAddressWithCurrentThread",
							"Attempting to connect to a controller server using the "
									+ "pdq.cmx.controllerURL"
									+ " property fixed address: "
									+ fixedControllerAddress_);
		}
		createConnection(fixedControllerAddress_);
	}
	/**
	 * Register a monitored data source with the control node. 
	 * 
	 * If no controller connection is available, an exception is thrown.
	 */

	public void registerMonitorDataSource(String logicalName, String monitoredDatabaseServerName,
			String[] knownDatabaseHostNamesAndIPs, int monitoredDatabaseServerPort, String monitoredDatabaseName, String[] monitorServer,
			int monitorPort, int monitorEnabled, int monitorLevel, int monitorCollectionInterval,
			boolean monitorIdRequired, int[] supportedKeyTypes, String[] clientInfoMasks,String locationName, int dispatchToken) throws Exception {
		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "registerMonitorDataSource",
					"ENTRY " + Arrays.deepToString(new Object[] { logicalName, monitoredDatabaseServerName, knownDatabaseHostNamesAndIPs,
							monitoredDatabaseServerPort, monitoredDatabaseName, monitorServer, monitorPort, monitorEnabled, monitorLevel, monitorCollectionInterval,
							monitorIdRequired, supportedKeyTypes, clientInfoMasks, locationName, dispatchToken }));
		}

		// An existing live connection is reused; a connect failure is only logged here and then
		// reported by the precondition check below.
		connectToControllerUsingCurrentThread();
		// this will throw an exception if there is no controller connection.  This may not be a user error.
		checkPreconditions();

		ControllerMessageHelper helper = ControllerMessageHelper.getInstance();
		
		if (logger__.isLoggable(Level.FINE)) {
			DataLogger
			.logConnectedComponents(logger__, this,
					"registerMonitorDataSource",
					"Sending register monitor datasource request");
		}
		
		// The port goes out as a string, and the resolved host name travels alongside the name as
		// given.
		cmxConnection_.sendRequest(helper.createRegisterRequest(logicalName, monitoredDatabaseServerName, Configuration.resolveHostname(monitoredDatabaseServerName), knownDatabaseHostNamesAndIPs,
				monitoredDatabaseServerPort + "", monitoredDatabaseName, monitorServer, monitorPort, monitorEnabled,
				monitorLevel, monitorCollectionInterval, monitorIdRequired, supportedKeyTypes, clientInfoMasks, locationName, dispatchToken, getNegotiatedVersion()));
	}


	/**
	 * Deregister a monitored data source from the control node. If no
	 * controller connection is available, an exception is thrown.
	 */
	public void deregisterMonitorDataSource(String logicalName, String monitoredDatabaseServerName,
			int monitoredDatabaseServerPort, String monitoredDatabaseName, String locationName, int deregisterAction) throws Exception {
		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "deregisterMonitorDataSource",
					"ENTRY " + Arrays.deepToString(new Object[] { logicalName, monitoredDatabaseServerName, monitoredDatabaseServerPort,
							monitoredDatabaseName, locationName }));
		}

		connectToControllerUsingCurrentThread();
		checkPreconditions();

		ControllerMessageHelper helper = ControllerMessageHelper.getInstance();
		
		if (logger__.isLoggable(Level.FINE)) {
			DataLogger
			.logConnectedComponents(logger__, this,
					"deregisterMonitorDataSource",
					"Sending deregister monitor datasource request");
		}
		
		cmxConnection_.sendRequest(helper.createDeregisterRequest(logicalName, monitoredDatabaseServerName, Configuration.resolveHostname(monitoredDatabaseServerName),
				monitoredDatabaseServerPort + "", monitoredDatabaseName, locationName, deregisterAction, getNegotiatedVersion()));
	}

	/**
	 * Connect to the controller at the fixed address, if one is configured and
	 * no connection is active.
	 */

	private void connectToControllerUsingCurrentThread() throws Exception {
		// Without a configured address no connect is tried, and the precondition check that
		// follows will throw.
		if ((!isConnected()) && (null != fixedControllerAddress_)) {
				connectUsingFixedAddressWithCurrentThread();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// The connection is closed after the superclass finalizer, and only when one was stored.
		close();
	}

	/**
	 * Parses the host:port controller URL into an address used later to
	 * connect to the controller server.
	 */
	private void initializeFixedAddress(String controllerURL) {
		if (controllerURL != null) {
			fixedControllerAddress_ = getAddress(controllerURL);
		}
	}

	private InetSocketAddress getAddress(String controllerURL) {
		try {
			String serverName = controllerURL;
			int port = 0;  // indicates that the user failed to supply a port
			// The last colon splits host and port, so "host:50000" gives port 50000; with no
			// colon, or one at index 0, the port stays 0.
			int portIndex = controllerURL.lastIndexOf(':');
			if (portIndex > 0) {
				serverName = controllerURL.substring(0, portIndex);
				// A non-numeric port such as "host:abc" is caught below and yields a null address.
				port = Integer.valueOf(controllerURL
						.substring(portIndex + 1).trim());
			}
			return new InetSocketAddress(serverName, port);
		} catch (NumberFormatException ex) {
			DataLogger.lowImpactLogger(logger__, this, "getAddress",
					"Invalid number format when parsing "
							+ "controllerURL"
							+ ": '" + controllerURL + "'", ex);
			return null;
		}
	}

	/**
	 * Connects to the fixed address if the fixed address is set, so that a
	 * lost controller connection is periodically retried.
	 * 
	 * If it is time to try to connect, the connection attempt will occur inline
	 * on this thread.
	 */
	private void retryConnectForDataSourceLookup() {
		if (fixedControllerAddress_ != null) {
			long currentTime = System.currentTimeMillis();
			// Retries once 80% of the lookup interval has elapsed
			if (currentTime >= lastFixedLookupConnectRetryTime_
					+ (fixedLookupConnectRetryInterval_ * .8)) {  
					// The timestamp is set before connecting, so a failed attempt still waits out
					// the full throttle window.
					lastFixedLookupConnectRetryTime_ = currentTime;
					createConnection(fixedControllerAddress_);
			}
		}
	}

	/**This creates the connection, does the controller negotiation and stores the connection.
	 * If the connection with the processor fails, it will close the CMXConnection.
	 * 
	 */
	private void createConnection(InetSocketAddress addr) {
		CMXConnection cmxConnection;
		
		try {
			// Connections are shared per host and port, so closing one here may affect other users
			// of the same address.
			cmxConnection = CMXConnectionFactory.getSharedConnection(addr.getHostName(), addr.getPort());
			
		} catch (Exception ex) {
			DataLogger
			.lowImpactLogger(
					logger__,
					this,
					"createConnection",
					"WARNING: Failed to establish a socket connection to controller server at "
							+ addr, ex);
			return;
		}
		
		int negotiatedLevel = cmxConnection.connectToProcessor(new ControllerProcessorAS());
		// -1 means negotiation failed; the field is only replaced on success, so a failed attempt
		// keeps any earlier connection.
		if(negotiatedLevel != -1) {
			cmxConnection_ = cmxConnection;
			if (logger__.isLoggable(Level.CONFIG))
				DataLogger.logConfigHighVis(logger__, this, "createConnection", "Successfully connected to a controller server at "
						+ addr, false);
		} else{
			try {
				// A close failure is only logged, so this method never throws.
				cmxConnection.close();
			} catch (Exception e) {
				DataLogger.logTrappedMonitoringException(logger__, this, "createConnection", e, null);
			}
			if (logger__.isLoggable(Level.CONFIG))
				DataLogger.lowImpactLogger(logger__, this,
					"createConnection",
					"WARNING: Incompatible controller server version.  Did not successfully connect to a compatible controller server at "
					+ addr, null);
		}
	}
	/**
	 * Throws an exception if there is no active controller connection.
	 */
	private void checkPreconditions() throws Exception {
	
		if ((cmxConnection_ == null) || (!cmxConnection_.isConnected())) {

			// 10625 is the error code passed with the message.
			throw ExceptionFactory
					.createDataRuntimeExceptionForRuntimeOnly(
							null,
							Messages.getText("ERR_MONITOR_UNABLE_TO_CONNECT_TO_CONTOLLER"),
							null, 10625);
		}
	}

	public void getControllerInfo(StringBuilder sb) {
		if (cmxConnection_ != null) {

			sb
					.append("  Controller Agent Connection URL: "
							+ cmxConnection_.getUrl() + "\n");
			sb.append("  Controller Agent Connection Active: "
					+ isConnected() + "\n");
		} else {
			sb.append("  No controller connection.\n");
		}
	}



	@Override
	public void registerDriverOverNetwork(
			Map<String, Object> driverDescriptorMap, String driverid,
			String driverProfileName, long driverProfileVersion)
			throws Exception {
		
	}


	@Override
	public void sendDeregisterDriver(String driverId) throws Exception {
		
	}


	@Override
	public void sendDeregisterDataSource(String dataSourceId) throws Exception {
		
	}
	@Override
	public void sendAndReceiveChainedMessages(
			ArrayList<ControlDriver.RequestInfo> requestList) throws Exception {
		
	}
	@Override
	public void logLookup(String clientUUID, String driverId,
			String originalDriverProfileName, String originalDriverProfileVersion,
			String newDriverProfileName, String newDriverProfileVersion, String[] datasourceIds,
			String[] originalDataSourceProfileNames, String[] originalDataSourceProfileVersions,
			String[] newDataSourceProfileNames, String[] newDataSourceProfileVersions) throws Exception {
		
	}
	@Override
	public void logStatistics(String clientUUID, String driverId, String driverProfileNameInEffect,
			String driverProfileVersion, String[] datasourceIds, String[] datasourceProfileNamesInEffect,
			String[] datasourceProfileVersions, Set<ClientInfo>[] clientInfoSets,
			HashMap<String, TransportPoolStatistics> transportPoolStatistics,
			long[][] numberOfTransactionsPenaltyBoxedByDataSourceProfileRule,
			Long[] numberOfTransactionsPenaltyBoxedForDataSource, Object[][] websphereBasicPoolActivity,
			String[] databaseLogicalNames, String[] databaseVersions, String[] databaseProfileNamesInEffect,
			String[] databaseProfileVersions, long[][] numberOfTransactionsPenaltyBoxedByDatabaseProfileRule) throws Exception {
		
	}
	@Override
	public void logPushDownErrors(String clientUUID, String driverId, String datasourceId, MonitorInterface.ClientRuntime clientRuntime,
			ArrayList<PushDownError> errors) throws Exception {
		
	}
	@Override
	public void logApplicationException(String clientUUID, String driverId, String datasourceId,
			MonitorInterface.ClientRuntime clientRuntime, SQLException jdbcApplicationException) throws Exception {
		
	}
	@Override
	public void logPushDownApplication(String clientUUID, String driverId,
			Map<String, Object> newDriverDescriptorMap, String oldDriverProfileNameInEffect,
			String oldDriverProfileVersionInEffect, String newDriverProfileNameInEffect,
			String newDriverProfileVersionInEffect, String[] datasourceIds, Map<String, Object>[] newDataSourceDescriptorMaps,
			String[] oldDatasourceProfileNamesInEffect, String[] oldDatasourceProfileVersions,
			String[] newDatasourceProfileNamesInEffect, String[] newDatasourceProfileVersions,
			HashMap<String, String>[] webspherePoolConfigStatus) throws Exception {
		
	}

	public int getNegotiatedVersion() {
		// -1 signals that no connection has been made yet.
		if(cmxConnection_ != null)
			return cmxConnection_.getNegotiatedProcessorVersion("ClientPropertyProcessor");
		else
			return -1;
	}

}
