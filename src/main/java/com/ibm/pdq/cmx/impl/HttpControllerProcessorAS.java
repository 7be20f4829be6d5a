/*
 * Answers client driver requests that arrive over HTTP. The requested protocol level is capped at
 * 9, the body is decoded as a JSON array whose first element names a command, and one of two
 * dispatchers acts on it. Commands 1 to 3 look up, register and deregister monitor settings in
 * registry_, keyed by logical name, location or server address; lookups fall back to the query
 * service and cache its answer. Commands 4 to 8 keep driver and data source profiles current in
 * the shared Registry maps and reply with a flag. Commands 9 to 13 forward monitoring reports to
 * the monitor without a reply.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.ClientDescriptor;
import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.Environment;
import com.ibm.pdq.cmx.MonitorInterface;
import com.ibm.pdq.cmx.MonitorSettings;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.QueryServiceInterface;
import com.ibm.pdq.cmx.internal.controller.ControlDataSourcePool;
import com.ibm.pdq.cmx.internal.controller.ControllerMessageHelper;
import com.ibm.pdq.cmx.internal.controller.ControllerProcessorAS;
import com.ibm.pdq.cmx.internal.core.CMXConnection;
import com.ibm.pdq.cmx.internal.core.JSONHelper;
import com.ibm.pdq.cmx.internal.core.LogLookupInfo;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.cmx.internal.core.Processor;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds its own references to the query service, registry and monitor, while the logger and the
 * override monitor settings are static and shared by all instances.
 */
public class HttpControllerProcessorAS implements Processor {

	/**
	 * Maps a key built by ControlDataSourcePool.createKey to a two-element array of defaults then
	 * overrides; element 1 is read as the overrides throughout. Every read and write here
	 * synchronizes on the map itself. One array instance can sit under several keys (see
	 * registerRequest), so changing it through one key changes what all of those keys return.
	 */
	public Map<String, JSONArray> registry_ = new HashMap<String, JSONArray>();
	static final String DEFAULT = "<default>";
	static final String UNSPECIFIED = "<unspecified>";
	/**
	 * Set by registerOverrideMonitor and read by lookupRequest; while it is non-null, every lookup
	 * answers with it and skips registry_ and the query service. Being static, it is shared by all
	 * instances, and nothing in this class sets it back to null.
	 */
	private static JSONObject monitorAllSettings__;

	/**
	 * Static, so the logging constructor replaces the logger for every instance, not just the new
	 * one.
	 */
	private static Logger logger__ = Log.getCMXServerLogger();

	/**
	 * Captured once per instance. Environment may hand back null here, in which case the null
	 * checks below skip the related work, and refreshServicePointers fetches the references again.
	 */
	private QueryServiceInterface queryService_ = Environment.getQueryService();
	private Registry queryServiceRegistry_ = Environment.getRegistry();
	private MonitorInterface queryServiceMonitor_ = Environment.getMonitor();

	public HttpControllerProcessorAS() {
	}

	// Log messages go to a custom logger
	public HttpControllerProcessorAS(Logger logger) {

		// Remember the custom logger
		logger__ = logger;

		// The FINER entry record lists the three service references, which the field initializers
		// have already set before the constructor body runs.
		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "<init>", "ENTRY "
					+ Arrays.deepToString(new Object[] { queryService_, queryServiceRegistry_, queryServiceMonitor_ }));
		}

	}

	/**
	 * Returns the stored defaults/overrides array for key, or null. For protocol 4 and up, an
	 * entry whose overrides carry deregisterAction 1 is reported as missing, so newer clients move
	 * on to the next key set while clients below 4 still receive it, now pointing at this
	 * controller. The array returned is the one held in the map itself.
	 */
	JSONArray lookupInMemory(String key, int negotiatedControllerProtocol) {
		JSONArray lookupResult = null;
		synchronized (registry_) {
			lookupResult = registry_.get(key);

			// If the protocol is 4 or above, we need to remember
			// when a lookup indicates that a monitored database is being deregistered, and in the deregister
			// request itself do not empty out the data in the hash map.

			boolean bLookUpDataHasBeenDeletedInResponseToADeregisterRequest = lookupResult != null && negotiatedControllerProtocol >= 4 ;  
			JSONObject temp = null;
			int deregisterActionForCacheLookup = 0;

			if (bLookUpDataHasBeenDeletedInResponseToADeregisterRequest) {
				// deregisterRequest writes deregisterAction as an int into the overrides at
				// element 1; it is read back here through Number.
				temp = (JSONObject) lookupResult.get(1);	
				if (temp != null && temp.containsKey("deregisterAction")) {
					deregisterActionForCacheLookup = ((Number) temp.get("deregisterAction")).intValue();
					// Example: after a deregister with action 1, a lookup at protocol 4 gets null
					// here, while the same lookup at protocol 3 skips this block and returns the
					// entry.
					if (deregisterActionForCacheLookup == 1) {
						lookupResult = null;
					}
				}
			}
		}
		if (logger__.isLoggable(java.util.logging.Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "lookupInMemory",
					"performing lookup for KEY: " + key + "returned RESULT: " + lookupResult);
		}
		return lookupResult;
	}

	// Monitor settings supplied by the Application Server, applied to all databases.
	public void registerOverrideMonitor(String host, int port, boolean monitorEnabled, int level, int interval, int[] supportedKeyTypes) {
		// Builds an overrides object with the same field names and encoding as
		// cacheMonitorSettings: enabled becomes 1 and disabled 2, and supportedKeyTypes is left
		// out when the array is null or empty. Unlike cached settings, it carries no client info
		// masks, dispatch token or monitorIdRequired. A later call replaces the previous object
		// whole.
		JSONObject newAllSettings = new JSONObject();
		newAllSettings.put("monitorServerName",host);
		newAllSettings.put("monitorPort",port);
		newAllSettings.put("monitorEnabled", monitorEnabled ? 1 : 2);
		newAllSettings.put("monitorLevel",level);
		newAllSettings.put("monitorCollectionInterval",interval);
		if (supportedKeyTypes != null && supportedKeyTypes.length > 0) {
			JSONArray supportedKeys = new JSONArray();
			for (int i = 0; i < supportedKeyTypes.length; i++) {
				supportedKeys.add(supportedKeyTypes[i]);
			}
			newAllSettings.put("supportedKeyTypes", supportedKeys);			
		}
		// Set to a static variable so this monitoring information is applied to all databases.
		monitorAllSettings__ = newAllSettings;		
	}

	/**
	 * This overload for the CMXConnection transport always returns null; HTTP requests go through
	 * the servlet overload further down.
	 */
	public Message processRequest(Message message, CMXConnection cmxConnection) throws CMXException {
		return null;
	}

	/**
	 * Re-fetches any of the three service references that is still null and leaves non-null ones
	 * untouched. In this class it runs only at the start of command 4, so the other commands keep
	 * whatever the constructor obtained.
	 */
	private void refreshServicePointers() {
		if (queryService_ == null) {
			queryService_ = Environment.getQueryService();
			if (logger__.isLoggable(java.util.logging.Level.FINE)) {
				DataLogger.logConnectedComponents(logger__, this, "refreshServicePointers", "Query Service: "
						+ queryService_);
			}
		}

		if (queryServiceRegistry_ == null) {
			queryServiceRegistry_ = Environment.getRegistry();
			if (logger__.isLoggable(java.util.logging.Level.FINE)) {
				DataLogger.logConnectedComponents(logger__, this, "refreshServicePointers",
						"Query Service Registry: " + queryServiceRegistry_);
			}
		}

		if (queryServiceMonitor_ == null) {
			queryServiceMonitor_ = Environment.getMonitor();
			if (logger__.isLoggable(java.util.logging.Level.FINE)) {
				DataLogger.logConnectedComponents(logger__, this, "refreshServicePointers",
						"Query Service Monitor: " + queryServiceMonitor_);
			}
		}

	}

	/**
	 * Splits a semicolon-separated list and, when bResolveToIP is set, replaces each entry in
	 * place with the result of Configuration.resolveToIPAddress. Example: "hostA;hostB" yields two
	 * entries, each resolved. A null input yields null rather than an empty array.
	 */
	private String[] parseIPAddressesString(String ipAddressesString, boolean bResolveToIP) {
		String[] monitorServerIPs = null;
		if (ipAddressesString != null) {
			monitorServerIPs = ipAddressesString.split(";");
			if (monitorServerIPs != null) {
				for (int i = 0; i < monitorServerIPs.length; i++) {
					if (monitorServerIPs[i] != null && bResolveToIP) {
						monitorServerIPs[i] = Configuration.resolveToIPAddress(monitorServerIPs[i]);
					}
				}
			}
		}
		return monitorServerIPs;
	}

	/**
	 * Dispatches commands 1 to 8. Only commands 1, 4, 5 and 6 build a reply message; 2, 3, 7, 8
	 * and any unknown command fall through to null. hostAddress and localPort are this
	 * controller's own address and are handed only to deregisterRequest.
	 */
	private Message processRequest(Message message, int controllerProtocol, String hostAddress, int localPort, 
			LogLookupInfo logLookupInfo) throws CMXException {
		JSONArray jsonArray = (JSONArray) JSONHelper.convertJSONByteBuffer(message);
		// Commands are compared as strings, so a numeric 1 and the text "1" in element 0 both
		// select command 1.
		String command = ((Object) jsonArray.get(0)).toString();

		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "processRequest",
					"ENTRY " + Arrays.deepToString(new Object[] { command }));
		}
		// Lookup message layout: command, logical name, server IP, port and database name at
		// indexes 0 to 4, plus a location at index 5 above protocol 2 and the server hostname at
		// index 6 from protocol 8. JSON nulls become null Java strings.
		if (command.equals("1")) {

			String logicalName = null;
			String monitoredDatabaseServerIP = null;
			String monitoredDatabasePort = null;
			String monitoredDatabaseName = null;
			String monitoredLocationName = null;
			String monitoredDatabaseServerHostname = null;


			logicalName = jsonArray.get(1) == null ? null : jsonArray.get(1).toString();
			monitoredDatabaseServerIP = jsonArray.get(2) == null ? null : jsonArray.get(2).toString();
			monitoredDatabasePort = jsonArray.get(3) == null ? null : jsonArray.get(3).toString();
			monitoredDatabaseName = jsonArray.get(4) == null ? null : jsonArray.get(4).toString();


			if (controllerProtocol > 2)
				monitoredLocationName = jsonArray.get(5) == null ? null : jsonArray.get(5).toString();

			if (controllerProtocol >= 8) {
				monitoredDatabaseServerHostname = jsonArray.get(6) == null ? null : jsonArray.get(6).toString();
			}

			return lookupRequest(logicalName, monitoredDatabaseServerIP, monitoredDatabaseServerHostname, monitoredDatabasePort, monitoredDatabaseName,
					monitoredLocationName, controllerProtocol);
		}
		// Register message layout: command, logical name, defaults, overrides, server IP, port and
		// database name at indexes 0 to 6, then a location at 7 above protocol 2, the hostname at
		// 8 from protocol 8, and a list of known hostnames and addresses at 9 from protocol 9.
		if (command.equals("2")) {

			String logicalName = null;
			JSONObject defaults = null;
			JSONObject overrides = null;
			String monitoredDatabaseServerIP = null;
			String monitoredDatabasePort = null;
			String monitoredDatabaseName = null;
			String monitoredLocationName = null;
			String monitoredDatabaseServerHostname = null;
			String[] knownDatabaseHostNamesAndIPs = null;
			JSONArray knownDatabaseHostNamesAndIPsArr = null;

			logicalName = jsonArray.get(1) == null ? null : jsonArray.get(1).toString();
			defaults = (JSONObject) jsonArray.get(2);
			overrides = (JSONObject) jsonArray.get(3);
			monitoredDatabaseServerIP = jsonArray.get(4) == null ? null : jsonArray.get(4).toString();
			monitoredDatabasePort = jsonArray.get(5) == null ? null : jsonArray.get(5).toString();
			monitoredDatabaseName = jsonArray.get(6) == null ? null : jsonArray.get(6).toString();

			if (controllerProtocol > 2)
				monitoredLocationName = jsonArray.get(7) == null ? null : jsonArray.get(7).toString();

			if (controllerProtocol >= 8) {
				monitoredDatabaseServerHostname = jsonArray.get(8) == null ? null : jsonArray.get(8).toString();
			}

			if (controllerProtocol >= 9) {
				// There is a known list of the known hostnames and IP addresses for the monitored database server that can be sent as a parameter on register request message.
				knownDatabaseHostNamesAndIPsArr = (JSONArray) (jsonArray.get(9) == null ? null : jsonArray.get(9));
				knownDatabaseHostNamesAndIPs = JSONHelper.createStringArrayFromJSONArray(knownDatabaseHostNamesAndIPsArr);
			}

			// The settings are always cached in registry_ first; from protocol 9, with a query
			// service present, they are also pushed to the query service below.
			registerRequest(logicalName, monitoredDatabaseServerIP, monitoredDatabaseServerHostname, knownDatabaseHostNamesAndIPs, monitoredDatabasePort, monitoredDatabaseName,
					monitoredLocationName, defaults, overrides, controllerProtocol);
			// On this path the overrides must carry monitorServerName, monitorPort,
			// monitorEnabled, monitorLevel, monitorCollectionInterval, supportedKeyTypes, the four
			// mask strings and dispatchToken. The numeric ones are unboxed, so a missing numeric
			// entry throws here. A monitorEnabled value of 1 means enabled, and any other value
			// means disabled. Server names are resolved to addresses before they reach
			// MonitorSettings.
			if (controllerProtocol >= 9 && (queryService_ != null)) {

				// Get the monitorServerIPs
				String[] monitorServerIPs = null;
				String ipAddressesString = (String) overrides.get("monitorServerName");
				boolean bResolveToIP = true;
				monitorServerIPs = parseIPAddressesString(ipAddressesString, bResolveToIP);// Either can be hostnames and IP addresses. At worse case these will be IP addresses.
				
				MonitorSettings monitorSettings = new MonitorSettings(
						monitorServerIPs,
						((Number) overrides.get("monitorPort")).intValue(),
						((Number) overrides.get("monitorEnabled")).intValue() == 1 ? true : false,
								((Number) overrides.get("monitorLevel")).intValue(),
								((Number) overrides.get("monitorCollectionInterval")).intValue(),
								JSONHelper.createIntArrayFromJSONArray((JSONArray) overrides.get("supportedKeyTypes")),
								new String[] {
										(String) overrides.get("clientUserMask"),
										(String) overrides.get("clientHostnameMask"),
										(String) overrides.get("applicationNameMask"),
										(String) overrides.get("clientAccountingInformationMask")
								},
								((Number) overrides.get("dispatchToken")).intValue());

				// The registration target follows the same precedence as createKey: a logical name
				// first, then a location name, then the known host list, and finally the single
				// server address. Each Database returned is cached under its own logical name, not
				// the one in the message.
				if (logicalName != null) {
					Database database = queryService_.registerMonitoredDatabase(logicalName, monitorSettings);

					// Update the registry cache if the Database object returned is not null
					if (database != null) {			

						queryServiceRegistry_.updateDatabase(database.getLogicalName(), database);

					}
				} else if (monitoredLocationName != null) {

					// A location can cover several databases, so each one returned is cached
					// separately; null members of the set are skipped.
					Set<Database> databaseSet = queryService_.registerMonitoredDatabases(monitoredLocationName, monitorSettings);

					Iterator<Database> databaseSetIterator = databaseSet.iterator();							

					while (databaseSetIterator.hasNext()) {

						Database database = databaseSetIterator.next();

						// Update the registry cache
						if (database != null) {			
							queryServiceRegistry_.updateDatabase(database.getLogicalName(), database);
						}							
					}	

				} else if (knownDatabaseHostNamesAndIPs !=null && knownDatabaseHostNamesAndIPs.length > 0) {

					// Invoke the registerMonitoredDatabase with knownDatabaseHostNamesAndIPs.
					Database database = queryService_.registerMonitoredDatabase(knownDatabaseHostNamesAndIPs, Integer.parseInt(monitoredDatabasePort), monitoredDatabaseName, monitorSettings);

					// Update the registry cache if the Database object returned is not null
					if (database != null) {			
						queryServiceRegistry_.updateDatabase(database.getLogicalName(), database);
					}
				}
				else {
					// As in the known host branch above, Integer.parseInt throws
					// NumberFormatException for a null or non-numeric port. Nothing here catches
					// it, so it leaves processRequest.
					Database database = queryService_.registerMonitoredDatabase(new String[] { monitoredDatabaseServerIP }, Integer.parseInt(monitoredDatabasePort), monitoredDatabaseName,
							monitorSettings);

					// Update the registry cache if the Database object returned is not null
					if (database != null) {			
						queryServiceRegistry_.updateDatabase(database.getLogicalName(), database);
					}
				}

			}

		} else if (command.equals("3")) {
			// Deregister message layout: command, logical name, server IP, port and database name
			// at indexes 0 to 4, a location at 5 above protocol 2, a numeric deregisterAction at 6
			// above protocol 3, and the hostname at 7 from protocol 8. Older clients leave the
			// action at 0, which removes the entries.
			int deregisterAction = 0;
			String logicalName = null;
			String monitoredDatabaseServerIP = null;
			String monitoredDatabasePort = null;
			String monitoredDatabaseName = null;
			String monitoredLocationName = null;
			String monitoredDatabaseServerHostname = null;


			logicalName = jsonArray.get(1) == null ? null : jsonArray.get(1).toString();
			monitoredDatabaseServerIP = jsonArray.get(2) == null ? null : jsonArray.get(2).toString();
			monitoredDatabasePort = jsonArray.get(3) == null ? null : jsonArray.get(3).toString();
			monitoredDatabaseName = jsonArray.get(4) == null ? null : jsonArray.get(4).toString();

			if (controllerProtocol > 2)
				monitoredLocationName = jsonArray.get(5) == null ? null : jsonArray.get(5).toString();

			if (controllerProtocol > 3) {
				deregisterAction = ((Number) jsonArray.get(6)).intValue();

			}

			if (controllerProtocol >= 8) {
				monitoredDatabaseServerHostname = jsonArray.get(7) == null ? null : jsonArray.get(7).toString();
			}
							
			// This controller's own address and port travel along so that action 1 can point the
			// entry's overrides at them.
			deregisterRequest(logicalName, monitoredDatabaseServerIP, monitoredDatabaseServerHostname, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, deregisterAction, hostAddress, localPort, controllerProtocol);
		} else if (command.equals("4")) {
						
			// Driver registration or check. Reply flag 0 leaves the client's profile as it is, 1
			// returns a profile and possibly a descriptor, and 2 is set together with
			// bResendDescriptor_ when the controller lacks the profile or descriptor. The
			// LogLookupInfo fields filled here feed invokeLogLookup and the later handling of
			// commands 5 and 6.
			Profile.Driver driverProfile = null;
			DriverDescriptor driverDescriptor = null;
			long originalDriverProfileVersion = -1;
			int lookupReplyFlag = 0;
			JSONObject driverObj = (JSONObject) jsonArray.get(1);
			// Only this command refreshes the service references before using them, so a query
			// service that appears after construction is picked up here.
			refreshServicePointers();
			if(queryServiceRegistry_ != null && (driverObj != null)) {		


				// A driverDescriptorUUID key means the client sent a whole descriptor. It is
				// parsed and registered through the query service, and flag 1 is set only when
				// that yields a profile.
				if (driverObj.containsKey("driverDescriptorUUID")) {
					// Full driver descriptor provided only if new driver
					driverDescriptor = CMXImplMessageHelper.getInstance().parseDriverDescriptor(driverObj);
					if (driverDescriptor != null) {
						driverProfile = registerDriver(driverDescriptor);
						logLookupInfo.driverId_ = driverDescriptor.getDriverId();
						logLookupInfo.clientUUID_ = driverDescriptor.getClientInstallationUUID();
						if (driverProfile != null) {
							logLookupInfo.newDriverProfileName_ = driverProfile.getName();
							logLookupInfo.newDriverProfileVersion_ = Long.toString(driverProfile.getVersion());
							lookupReplyFlag = 1;
						}
					}
				} else if (driverObj.containsKey("driverId")) {
					// Only driver ID and profile info provided for existing drivers
					logLookupInfo.driverId_ = (String) driverObj.get("driverId");
					logLookupInfo.originalDriverProfileName_ = (String) driverObj.get("driverProfileName");
					// On this path driverProfileVersion must be present as a Number; its long
					// value is compared with the in-memory version below.
					originalDriverProfileVersion = ((Number) driverObj.get("driverProfileVersion")).longValue();
					logLookupInfo.originalDriverProfileVersion_ = Long.toString(originalDriverProfileVersion);
					if (logLookupInfo.driverId_ != null) {
						DriverDescriptor tempDriverDescriptor = queryServiceRegistry_
								.getDriverDescriptor(logLookupInfo.driverId_);
						Profile.Driver tempDriverProfile = getDriverProfile(logLookupInfo.driverId_);
						if (tempDriverDescriptor != null)
							logLookupInfo.clientUUID_ = tempDriverDescriptor.getClientInstallationUUID();

						if (tempDriverProfile != null) {


							logLookupInfo.newDriverProfileName_ = tempDriverProfile.getName();
							logLookupInfo.newDriverProfileVersion_ = Long.toString(tempDriverProfile.getVersion());


							// Any difference in name or version counts as stale. Example: the
							// client reports profile P version 3 and memory holds P version 4, so
							// flag 1 is set and both the profile and the descriptor are returned.
							if (!tempDriverProfile.getName().equals(logLookupInfo.originalDriverProfileName_)
									|| tempDriverProfile.getVersion() != originalDriverProfileVersion) {
								// Oops, old profile out of date, return a new one
								driverProfile = tempDriverProfile;
								lookupReplyFlag = 1;
								
								// Now return driver descriptor, too - in case it was purged from Controller memory
								driverDescriptor = tempDriverDescriptor;
								
							}
						} else {
							// No profile for driver ID in memory
							if (logLookupInfo.originalDriverProfileName_ != null || tempDriverDescriptor == null) {
								// Out of memory scenario
								// Client driver profile has been defined, but not in memory
								// Or driver descriptor was purged from memory somehow
								logLookupInfo.bResendDescriptor_ = true;
								// With no profile in memory, a client that reports no profile name
								// and whose descriptor is still known keeps flag 0. Either a
								// reported name or a missing descriptor gives flag 2.
								lookupReplyFlag = 2;

							}
						}
					}
				}
			}
			// Also reached when the registry or the driver object is null; flag 0 then goes back
			// with a null profile and descriptor.
			return registerDriverRequest(lookupReplyFlag, logLookupInfo.driverId_, driverProfile, driverDescriptor,
					controllerProtocol);

		} else if (command.equals("5")) {
			// Database check, with the logical name at index 1 and the version at index 2. Flag 1
			// with a Database means the client's version differs from memory. Flag 1 with a null
			// Database means the name is not in databaseMap_. Flag 0 means the versions match or
			// there is no registry.
			int lookupReplyFlag = 0;
			Database database = null;
			String logicalDatabaseName = null;
			long databaseVersion = -1;
			DriverDescriptor driverDescriptor = null;
			if(queryServiceRegistry_ != null) {
				logicalDatabaseName = (String) jsonArray.get(1);
				databaseVersion = ((Number) jsonArray.get(2)).longValue();
				Database tempDatabase = getDatabase(logicalDatabaseName);
				if (tempDatabase != null) {
					if (databaseVersion != tempDatabase.getVersion()) {
						// Oops, old profile out of date, return a new one
						database = tempDatabase;
						lookupReplyFlag = 1;
						// In this class driverId_ is filled in only by command 4, so a driver
						// descriptor is attached only when that command has already run against
						// the same LogLookupInfo.
						if (logLookupInfo.driverId_ != null)
							driverDescriptor = queryServiceRegistry_.getDriverDescriptor(logLookupInfo.driverId_);
					}
				} else {
					// Database profile must have been purged from memory, bandage
					// it back in if possible
					lookupReplyFlag = 1;
				}
			}

			return lookupDatabaseRequest(lookupReplyFlag, database, driverDescriptor, controllerProtocol);

		} else if (command.equals("6")) {
		
			// Data source registration or check. It parallels command 4 but is keyed by
			// dataSourceId, and flags 0, 1 and 2 are set under the same conditions.
			Profile.DataSource dataSourceProfile = null;
			DataSourceDescriptor dataSourceDescriptor = null;
			String dataSourceId = null;
			String originalDataSourceProfileName = null;
			String newDataSourceProfileName = null;
			long originalDataSourceProfileVersion = -1;
			long newDataSourceProfileVersion = -1;
			int lookupReplyFlag = 0;
			JSONObject dataSourceObj = (JSONObject) jsonArray.get(1);
			if(queryServiceRegistry_ != null && (dataSourceObj != null)) {
				if (dataSourceObj.containsKey("dsDescriptorProfileName")) {
					// Full data source descriptor provided
					String driverId = (String) (logLookupInfo.driverId_!=null ? logLookupInfo.driverId_ : dataSourceObj.get("driverId"));
					DriverDescriptor tempDriverDescriptor = queryServiceRegistry_.getDriverDescriptor(driverId);
					if (tempDriverDescriptor != null) {
						dataSourceDescriptor = CMXImplMessageHelper.getInstance().parseDataSourceDescriptor(tempDriverDescriptor,
								dataSourceObj);
						dataSourceId = dataSourceDescriptor.getDataSourceId();
						dataSourceProfile = registerDataSource(dataSourceDescriptor);
						if (dataSourceProfile != null) {
							newDataSourceProfileName = dataSourceProfile.getName();
							newDataSourceProfileVersion = dataSourceProfile.getVersion();


							lookupReplyFlag = 1;
						}
					}
				} else if (dataSourceObj.containsKey("dataSourceId")) {
					// Fast path for data sources, just pass back data source ID and profile name and version
					dataSourceId = (String) dataSourceObj.get("dataSourceId");
					originalDataSourceProfileName = (String) dataSourceObj.get("dataSourceProfileName");
					originalDataSourceProfileVersion = ((Number) dataSourceObj.get("dataSourceProfileVersion")).longValue();
					if (dataSourceId != null) {
						DataSourceDescriptor tempDataSourceDescriptor = queryServiceRegistry_
								.getDataSourceDescriptor(dataSourceId);
						Profile.DataSource tempDataSourceProfile = getDataSourceProfile(dataSourceId);
						if (tempDataSourceProfile != null) {
							newDataSourceProfileName = tempDataSourceProfile.getName();
							newDataSourceProfileVersion = tempDataSourceProfile.getVersion();


							// Example: the client reports data source profile D version 2 and
							// memory holds D version 2, so the flag stays 0 and only the reference
							// time is refreshed in registerDataSourceRequest.
							if (!tempDataSourceProfile.getName().equals(originalDataSourceProfileName)
									|| tempDataSourceProfile.getVersion() != originalDataSourceProfileVersion) {
								// Oops, old profile out of date, return a new one
								dataSourceProfile = tempDataSourceProfile;
								lookupReplyFlag = 1;


								// Return data source descriptor as well in case it must be bandaged into memory
								dataSourceDescriptor = tempDataSourceDescriptor;
							}
						} else {
							// No profile for data source ID in memory
							if (originalDataSourceProfileName != null || tempDataSourceDescriptor == null) {
								// Out of memory scenario
								// Client data source profile has been defined, but not in
								// memory
								// Data source descriptor was purged from memory somehow
								logLookupInfo.bResendDescriptor_ = true;
								lookupReplyFlag = 2;
							}
						}
					}
				}
			}
			// One entry is appended to each of the five lists on every command 6, even when the
			// values are null or -1. This keeps index i of every list describing the same data
			// source when invokeLogLookup turns them into arrays.
			logLookupInfo.datasourceIds_.add(dataSourceId);
			logLookupInfo.originalDataSourceProfileNames_.add(originalDataSourceProfileName);
			logLookupInfo.originalDataSourceProfileVersions_.add(Long.toString(originalDataSourceProfileVersion));
			logLookupInfo.newDataSourceProfileNames_.add(newDataSourceProfileName);
			logLookupInfo.newDataSourceProfileVersions_.add(Long.toString(newDataSourceProfileVersion));
			
			return registerDataSourceRequest(lookupReplyFlag, dataSourceId, dataSourceProfile, dataSourceDescriptor,
					controllerProtocol);
			
		} else if (command.equals("7")) {
			// Commands 7 and 8 carry the ID at index 1, deregister it and return no reply.
			deregisterDriver((String) jsonArray.get(1), null);
		} else if (command.equals("8")) {
			deregisterDataSource((String) jsonArray.get(1), null);

		} 
		return null;
	}

	/**
	 * Reports the lookup gathered by commands 4 to 6 to the monitor. It does so only when a
	 * monitor exists, no descriptor resend was flagged, a driver ID is known and lookup logging is
	 * enabled. Each data source array gets one slot per command 6 processed here.
	 */
	public void invokeLogLookup(LogLookupInfo logLookupInfo) {
		if(queryServiceMonitor_ != null && !logLookupInfo.bResendDescriptor_ && logLookupInfo.driverId_ != null && queryServiceMonitor_.isLookupLoggingEnabled())
			queryServiceMonitor_.logLookup(logLookupInfo.clientUUID_, logLookupInfo.driverId_, logLookupInfo.originalDriverProfileName_,
					logLookupInfo.originalDriverProfileVersion_, logLookupInfo.newDriverProfileName_, logLookupInfo.newDriverProfileVersion_,
					logLookupInfo.datasourceIds_.toArray(new String[logLookupInfo.datasourceIds_.size()]),
					logLookupInfo.originalDataSourceProfileNames_.toArray(new String[logLookupInfo.originalDataSourceProfileNames_.size()]),
					logLookupInfo.originalDataSourceProfileVersions_.toArray(new String[logLookupInfo.originalDataSourceProfileVersions_.size()]),
					logLookupInfo.newDataSourceProfileNames_.toArray(new String[logLookupInfo.newDataSourceProfileNames_.size()]),
					logLookupInfo.newDataSourceProfileVersions_.toArray(new String[logLookupInfo.newDataSourceProfileVersions_.size()]));
	}

	/**
	 * Runs for every command 6 reply regardless of flag. A null ID skips the time stamp but still
	 * gets a reply.
	 */
	private Message registerDataSourceRequest(int lookupReplyFlag, String dataSourceId,
			Profile.DataSource dataSourceProfile, ClientDescriptor.DataSource dataSourceDescriptor,
			int negotiatedControllerProtocol) {
		if (logger__.isLoggable(java.util.logging.Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "registerDataSourceRequest",
					"Processed register datasource lookup request.  dataSourceId: " + dataSourceId
							+ ", lookupReplyFlag: " + lookupReplyFlag);
		}
		// Extend expiration date of profile
		if (dataSourceId != null) {
			registerNewTimeRefForDataSourceId(dataSourceId, System.currentTimeMillis());
		}
		return ControllerMessageHelper.getInstance().createRegisterDataSourceReply(lookupReplyFlag, dataSourceId,
				dataSourceProfile, dataSourceDescriptor, negotiatedControllerProtocol);
	}

	/**
	 * Only builds the reply; unlike the driver and data source replies, it records no reference
	 * time.
	 */
	private Message lookupDatabaseRequest(int lookupReplyFlag, Database database,
			ClientDescriptor.Driver driverDescriptor, int negotiatedControllerProtocol) {
		if (logger__.isLoggable(java.util.logging.Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "lookupDatabaseRequest",
					"Processed lookup database request.  lookupReplyFlag: " + lookupReplyFlag);
		}
		return ControllerMessageHelper.getInstance().createLookupDatabaseReply(lookupReplyFlag, database,
				driverDescriptor, negotiatedControllerProtocol);
	}

	/**
	 * Follows the same pattern as registerDataSourceRequest, stamping the driver in
	 * timeOfDriverIdReferenceMap_ before building the reply.
	 */
	private Message registerDriverRequest(int lookupReplyFlag, String driverId, Profile.Driver driverProfile,
			ClientDescriptor.Driver driverDescriptor, int negotiatedControllerProtocol) {
		if (logger__.isLoggable(java.util.logging.Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "registerDriverRequest",
					"Processed register driver request.  driverId: " + driverId + ", lookupReplyFlag: "
							+ lookupReplyFlag);
		}
		// Extend expiration date of profile
		if (driverId != null) {
			registerNewTimeRefForDriverId(driverId, System.currentTimeMillis());
		}
		return ControllerMessageHelper.getInstance().createRegisterDriverReply(lookupReplyFlag, driverId,
				driverProfile, driverDescriptor, negotiatedControllerProtocol);
	}

	/**
	 * Turns query service settings into the defaults/overrides shape used by registry_, leaves the
	 * defaults null, and stores the result under key. Server addresses are joined with semicolons,
	 * so ["a", "b"] becomes "a;b"; enabled is encoded as 1 and disabled as 2; monitorIdRequired is
	 * always false. Null settings mean nothing is cached and null is returned, so the next lookup
	 * asks the query service again.
	 */
	private JSONArray cacheMonitorSettings(String key, MonitorSettings monitorSettings) {
		JSONArray lookupResult = null;
		// Database is configured for monitoring at Query Service
		if (monitorSettings != null) {
			lookupResult = new JSONArray();
			JSONObject overrides = new JSONObject();
			String[] monitorServer = monitorSettings.getMonitorServerIPs();
			if (monitorServer != null) {
				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < monitorServer.length; i++) {
					if (i > 0) {
						buf.append(";");
					}
					buf.append(monitorServer[i]);
				}
				overrides.put("monitorServerName", buf.toString());
			}

			overrides.put("monitorPort", monitorSettings.getMonitorServerPort());
			overrides.put("monitorEnabled", monitorSettings.isMonitorEnabled() ? 1 : 2);
			overrides.put("monitorLevel", monitorSettings.getMonitorLevel());
			overrides.put("monitorCollectionInterval", monitorSettings.getMonitorCollectionInterval());
			overrides.put("monitorIdRequired", false);
			overrides.put("dispatchToken", monitorSettings.getDispatchToken());
			int[] supportedKeyTypes = monitorSettings.getSupportedKeyTypes();
			if (supportedKeyTypes != null && supportedKeyTypes.length > 0) {
				JSONArray supportedKeys = new JSONArray();
				for (int i = 0; i < supportedKeyTypes.length; i++) {
					supportedKeys.add(supportedKeyTypes[i]);
				}
				overrides.put("supportedKeyTypes", supportedKeys);			
			}


			String[] clientInfoMask = monitorSettings.getClientInfoMasks();
			// Masks are copied only when exactly four are present, in the order user, hostname,
			// application name and accounting information; null masks are left out.
			if (clientInfoMask != null && clientInfoMask.length == 4) {
				if (clientInfoMask[0] != null)
					overrides.put("clientUserMask", clientInfoMask[0]);
				if (clientInfoMask[1] != null)
					overrides.put("clientHostnameMask", clientInfoMask[1]);
				if (clientInfoMask[2] != null)
					overrides.put("applicationNameMask", clientInfoMask[2]);
				if (clientInfoMask[3] != null)
					overrides.put("clientAccountingInformationMask", clientInfoMask[3]);
			}
			// Index 0 (defaults) is null here; lookupRequest replaces a null defaults object with
			// an empty one before replying.
			lookupResult.add(null);
			lookupResult.add(overrides);
			synchronized (registry_) {
				registry_.put(key, lookupResult);
			}
		}
		return lookupResult;

	}

	/**
	 * Searches for monitor settings from the most to the least specific key set and reports which
	 * one matched. It returns 1 for the logical name; 2 for the server address, trying the
	 * resolved IP first and then, from protocol 8, the hostname as given; 3 for the location; and
	 * 0 for none. At each step registry_ is tried before the query service, whose answer is cached
	 * under the same key. Settings from registerOverrideMonitor take precedence over all of this
	 * and report key set 2.
	 */
	private Message lookupRequest(String logicalName, String monitoredDatabaseServerIP,
			String monitoredDatabaseServerHostname, String monitoredDatabasePort, String monitoredDatabaseName,
			String monitoredLocationName, int negotiatedControllerProtocol) {
		JSONArray lookupResult = null;
		JSONObject defaults = null;
		JSONObject overrides = null;

		String key = null;
		int matchingKeySet = 0;

		MonitorSettings monitorSettings = null;
		
		if (monitorAllSettings__ != null) {
			// Use the monitor information handed down by the Application Server.
			overrides = monitorAllSettings__;
			matchingKeySet = 2;

		} else {
			// No monitor service information handed down by the Application Server so follow the regular compare for lookup.


			// See if we can find a profile for the specified logical data
			// source name
			if (logicalName != null) {
				key = ControlDataSourcePool.createKey(logicalName);
				matchingKeySet = 1;
				lookupResult = lookupInMemory(key, negotiatedControllerProtocol);
				// A CMXException is logged and treated as a miss, so the search goes on to the
				// address key set.
				if (lookupResult == null && queryService_ != null) {
					// See if we can find cached monitor settings for specified logical name
					try {
						// The query service is asked only when its reference is set; otherwise the
						// lookup falls through.
						monitorSettings = queryService_.getMonitorSettingsForLogicalDatabase(logicalName);
						lookupResult = cacheMonitorSettings(key, monitorSettings);
					} catch (CMXException e) {
						DataLogger.logThrowable(logger__, e);
					}
				}
			}

			// See if we can find a profile for the physical data source address
			if (lookupResult == null) {
				matchingKeySet = 2;
				// The address key resolves the server name to an IP (last argument true), while
				// the hostname key below keeps the name as sent. These match the two keys written
				// by registerRequest.
				key = ControlDataSourcePool.createKey(monitoredDatabaseServerIP, monitoredDatabasePort,
						monitoredDatabaseName, null, true);
				lookupResult = lookupInMemory(key, negotiatedControllerProtocol);
				if (lookupResult == null && queryService_ != null) {
					//See if we can find cached monitor settings for specified database by IP address and port
					try {
						monitorSettings = queryService_.getMonitorSettingsForPhysicalDatabaseAddress(
								monitoredDatabaseServerIP, Integer.parseInt(monitoredDatabasePort), monitoredDatabaseName);
						lookupResult = cacheMonitorSettings(key, monitorSettings);
					} catch (CMXException e) {
						DataLogger.logThrowable(logger__, e);
					} catch (NumberFormatException e) {
						// No numeric port, so there is no physical address to look up
					}
				}
				if (lookupResult == null && negotiatedControllerProtocol >= 8 && monitoredDatabaseServerHostname != null) {
					// Also try the monitored database hostname as is
					key = ControlDataSourcePool.createKey(monitoredDatabaseServerHostname, monitoredDatabasePort,
							monitoredDatabaseName, null, false);
					lookupResult = lookupInMemory(key, negotiatedControllerProtocol);
					if (lookupResult == null && queryService_ != null) {
						// See if we can find cached monitor settings for specified database by hostname and port
						try {
							monitorSettings = queryService_.getMonitorSettingsForPhysicalDatabaseAddress(
									monitoredDatabaseServerHostname, Integer.parseInt(monitoredDatabasePort), monitoredDatabaseName);
							lookupResult = cacheMonitorSettings(key, monitorSettings);
						} catch (CMXException e) {
							DataLogger.logThrowable(logger__, e);
						} catch (NumberFormatException e) {
							// No numeric port, so there is no physical address to look up
						}
					}
				}
			}

			// The location key set is tried only when the client sent a location name, which needs
			// protocol 3 or above.
			if (lookupResult == null && monitoredLocationName != null) {
				// We have a location name
				key = ControlDataSourcePool.createKey(null, null, null, monitoredLocationName, false);
				matchingKeySet = 3;
				lookupResult = lookupInMemory(key, negotiatedControllerProtocol);
				if (lookupResult == null && queryService_ != null) {
					//See if we can find cached monitor settings for specified database location
					try {
						monitorSettings = queryService_.getMonitorSettingsForDatabaseLocation(monitoredLocationName);
						lookupResult = cacheMonitorSettings(key, monitorSettings);
					} catch (CMXException e) {
						DataLogger.logThrowable(logger__, e);
					}
				}
			}

			if (lookupResult != null) {
				defaults = (JSONObject) lookupResult.get(0);
				overrides = (JSONObject) lookupResult.get(1);
				// Clients below protocol 4 accept a single monitor server, so only the first
				// semicolon-separated name is passed on. Override settings from
				// registerOverrideMonitor do not go through this step.
				if (negotiatedControllerProtocol < 4) {
					defaults = generatePreVersion4Properties(defaults);
					overrides = generatePreVersion4Properties(overrides);
				}

			} else {
				// Resets the reported key set to 0 when nothing matched, even though the last
				// attempt had set it to 2 or 3.
				matchingKeySet = 0;
			}
		}
		// Missing defaults or overrides are sent as empty objects, so the reply always carries
		// both.
		if (defaults == null) {
			defaults = new JSONObject();
		}
		if (overrides == null) {
			overrides = new JSONObject();
		}
		// Below protocol 3 only the six original property names survive, and this applies to every
		// source, override settings included. Example: a protocol 2 client never sees
		// supportedKeyTypes or dispatchToken.
		if (negotiatedControllerProtocol < 3) {
			defaults = generatePreVersion3Properties(defaults);
			overrides = generatePreVersion3Properties(overrides);
		}

		if (logger__.isLoggable(java.util.logging.Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "processRequest", "Processed datasource lookup request for KEY: "
					+ key + ", matched KEYSET: " + matchingKeySet);
		}
		return ControllerMessageHelper.getInstance().createLookupReply(logicalName, monitoredDatabaseServerIP,
				monitoredDatabasePort, monitoredDatabaseName, defaults, overrides, monitoredLocationName,
				matchingKeySet, negotiatedControllerProtocol);
	}

	/**
	 * Copies every property into a new object and cuts monitorServerName at its first semicolon.
	 * Example: "m1;m2;m3" becomes "m1", while "m1" or a null value is copied unchanged. The input
	 * object is left as it was.
	 */
	private JSONObject generatePreVersion4Properties(JSONObject properties) {
		if (properties == null)
			return null;

		// Older clients accept only a single monitor server name
		JSONObject normalizedProperties = new JSONObject();
		Iterator it = properties.keySet().iterator();
		while (it.hasNext()) {
			String propertyName = (String) it.next();
			if (propertyName.equals("monitorServerName")) {
				String value = (String) properties.get("monitorServerName");
				if (value != null) {
					int index = value.indexOf(";");
					if (index != -1) {
						String firstHostNameInList = value.substring(0, index);
						normalizedProperties.put(propertyName, firstHostNameInList);
						continue;
					} else {
						normalizedProperties.put(propertyName, value);
						continue;
					}
				} else {
					normalizedProperties.put(propertyName, value);
					continue;
				}
			} else {
				normalizedProperties.put(propertyName, properties.get(propertyName));
			}
		}
		return normalizedProperties;
	}

	/**
	 * Stores one defaults/overrides array under every key the client might later look up: the
	 * resolved-address key, the hostname key from protocol 8, and from protocol 9 one key per
	 * known host entry plus its resolved form. When a logical or location name is given, createKey
	 * ignores the address. Every put then hits the same key, and the logged list repeats it.
	 */
	private void registerRequest(String logicalName, String monitoredDatabaseServerIP, String monitoredDatabaseServerHostname, String[] knownDatabaseHostNamesAndIPs,
			String monitoredDatabasePort, String monitoredDatabaseName, String monitoredLocationName,
			JSONObject defaults, JSONObject overrides, int negotiatedControllerProtocol) {
		String key = null;
		List<String> keys = new ArrayList<String>();
		JSONArray properties = new JSONArray();
		properties.add(defaults);
		properties.add(overrides);
		key = createKey(logicalName, monitoredDatabaseServerIP, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, true);
		keys.add(key);
		synchronized (registry_) {
			registry_.put(key, properties);
		}

		if (negotiatedControllerProtocol >= 8 && monitoredDatabaseServerHostname != null) {
			// Also create a key entry with the monitored database hostname as is
			key = createKey(logicalName, monitoredDatabaseServerHostname, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, false);
			keys.add(key);
			synchronized (registry_) {
				registry_.put(key, properties);
			}	
		}	
		if (negotiatedControllerProtocol >= 9 && knownDatabaseHostNamesAndIPs != null) {
			for (int i = 0; i < knownDatabaseHostNamesAndIPs.length; i++) {
				// Resolution happens for every entry, but its result is used only when neither a
				// logical nor a location name is set.
				String ip = Configuration.resolveToIPAddress(knownDatabaseHostNamesAndIPs[i]);

				key = createKey(logicalName, knownDatabaseHostNamesAndIPs[i], monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, false);
				keys.add(key);
				synchronized (registry_) {
					registry_.put(key, properties);
				}					

				// Without a logical name or location name, also register a key with the
				// resolved IP address when the entry is a host name
				if (logicalName == null && monitoredLocationName == null) {
					
					// The extra resolved key is added only when resolution gives a different
					// string, so an entry that is already an address is stored once.
					if (ip != null && knownDatabaseHostNamesAndIPs[i] != null && !ip.equals(knownDatabaseHostNamesAndIPs[i])) {
						key = createKey(logicalName, knownDatabaseHostNamesAndIPs[i], monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, true);
						keys.add(key);
						synchronized (registry_) {
							registry_.put(key, properties);
						}
					}
				}
			}
		}
		if (logger__.isLoggable(java.util.logging.Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "registerRequest",
					"Processed register datasource request for KEY(s): "
							+ Arrays.toString(keys.toArray()) + " PROPERTIES: " + properties);
		}
	}

	/**
	 * Action 1 keeps the entry and points its overrides at this controller's own host and port,
	 * marked so lookupInMemory skips it for protocol 4+ clients; any other action removes the key
	 * and every other key registered with the same properties.
	 */
	private void deregisterRequest(String logicalName, String monitoredDatabaseServerIP, String monitoredDatabaseServerHostname,
			String monitoredDatabasePort, String monitoredDatabaseName, String monitoredLocationName,
			int deregisterAction, String controllerServerName, int controllerPort, int negotiatedControllerProtocol) {

		// keys only records what was handled, for the log; slot 1 stays null unless the hostname
		// key set applies.
		String key = null;
		String keys[] = new String[2];
		key = createKey(logicalName, monitoredDatabaseServerIP, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, true);
		keys[0] = key;
		synchronized (registry_) {
			switch (deregisterAction) {
			case 1:
				// Action 1 changes the overrides in place. Because registerRequest shares one
				// array across keys, every key holding it now answers with this controller's
				// address. A missing entry or a null controller address leaves the map untouched.
				if (registry_.containsKey(key) && controllerServerName != null) {

					JSONArray arr = registry_.get(key);
					JSONObject overrides = (JSONObject) arr.get(1);
					if (overrides != null) {

						overrides.put("monitorPort", controllerPort);
						overrides.put("monitorServerName", controllerServerName);
						overrides.put("deregisterAction", deregisterAction);

					}
				}
				break;
			default:
				ControllerProcessorAS.removeWithSharedKeys(registry_, key);
			}
		}
		// The hostname key is handled the same way from protocol 8. Keys for the known host list
		// are not built here; under action 1 they change through the shared array.
		if (negotiatedControllerProtocol >= 8 && monitoredDatabaseServerHostname != null) {
			// Also handle the key entry with the monitored database hostname as is
			key = createKey(logicalName, monitoredDatabaseServerHostname, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, false);
			keys[1] = key;
			synchronized (registry_) {
				switch (deregisterAction) {
				case 1:
					if (registry_.containsKey(key) && controllerServerName != null) {
						JSONArray arr = registry_.get(key);
						JSONObject overrides = (JSONObject) arr.get(1);
						if (overrides != null) {
							overrides.put("monitorPort", controllerPort);
							overrides.put("monitorServerName", controllerServerName);
							overrides.put("deregisterAction", deregisterAction);
						}
					}
					break;
				default:
					ControllerProcessorAS.removeWithSharedKeys(registry_, key);
				}
			}
		}

		if (logger__.isLoggable(java.util.logging.Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "deregisterRequest",
					"Processed deregister datasource request for KEY(s): " + Arrays.deepToString(keys));
		}
	}

	/**
	 * Picks one key set by precedence: a logical name wins, then a location name. Only without
	 * either are the server name, port and database used, with bResolveToIP deciding whether the
	 * server name is first resolved to an IP. Example: logical name L together with location X
	 * gives the same key as L alone.
	 */
	private String createKey(String logicalName, String monitoredDatabaseServerName,
			String monitoredDatabasePort, String monitoredDatabaseName, String monitoredLocationName, boolean bResolveToIP) {
		String key;
		if (logicalName != null) {
			// Logical name specified
			key = ControlDataSourcePool.createKey(logicalName);
		} else if (monitoredLocationName != null) {
			// Database location specified
			key = ControlDataSourcePool.createKey(null, null, null, monitoredLocationName, false);
		} else {
			// No logical name or location specified
			key = ControlDataSourcePool.createKey(monitoredDatabaseServerName, monitoredDatabasePort,
					monitoredDatabaseName,null, bResolveToIP);
		}
		return key;
	}

	@Override
	public void processAsynchronousMessage(Message message, CMXConnection cmxConnection) throws Exception {
		// NO-OP
	}

	@Override
	public int getVersion() {
		// Highest client-controller protocol level implemented by this controller
		return 9;
	}

	@Override
	public String getProcessorName() {
		return "ClientPropertyProcessor";
	}

	@Override
	public int getNegotiatedVersion(int requestedVersion) {
		// Return the lowest version between requested and supported
		return Math.min(requestedVersion, getVersion());
	}

	/**
	 * Keeps only the six properties known before level 3 and drops all others. Example: an object
	 * with monitorPort and dispatchToken becomes one with monitorPort alone.
	 */
	private JSONObject generatePreVersion3Properties(JSONObject properties) {
		if (properties == null)
			return null;

		// Remove all properties that didn't exist in earlier levels
		// No normalization required to handle possible format differences
		// between various properties
		JSONObject normalizedProperties = new JSONObject();
		Iterator it = properties.keySet().iterator();
		while (it.hasNext()) {
			String propertyName = (String) it.next();
			// Prior to level 3 we only supported the following properties
			if (propertyName.equals("monitorServerName") || propertyName.equals("monitorPort")
					|| propertyName.equals("monitorEnabled") || propertyName.equals("monitorLevel")
					|| propertyName.equals("monitorCollectionInterval") || propertyName.equals("monitorIdRequired")) {
				normalizedProperties.put(propertyName, properties.get(propertyName));
			}
		}
		return normalizedProperties;
	}

	@Override
	public Message processRequest(Message message, HttpServletRequest request, HttpServletResponse response, LogLookupInfo logLookupInfo) throws Exception {

		// getIntHeader returns -1 when the header is absent, and the minimum with 9 keeps that -1.
		// Such a client gets the oldest behaviour: every protocol check fails and lookups are
		// trimmed to the pre-3 property set. A non-numeric header makes getIntHeader throw
		// NumberFormatException.
		int requestedVersion = request.getIntHeader("CMX-Client-Processor-Version");
		int negotiatedControllerProtocol = getNegotiatedVersion(requestedVersion);
		
		
		//Put the negotiated protocol in the http response header
		response.setHeader("CMX-Client-Processor-Version", Integer.toString(negotiatedControllerProtocol));
		
		// The negotiated level is written to the response header before the body is processed. The
		// local host address and this request's server port become the controller address used by
		// deregister action 1.
		return processRequest(message, negotiatedControllerProtocol, Configuration.localHostAddress__, request.getServerPort(), logLookupInfo);
	}
	
	/*
	 * Calls queryService.registerDriver() and updates the internal memory cache.
	 * Returns the driver profile, or null if none.
	 */
	private Profile.Driver registerDriver(DriverDescriptor driverDescriptor) throws CMXException {
		// Does nothing and returns null when no query service is set. Otherwise the descriptor and
		// the current time are always recorded. The profile is stored by driver ID and by name
		// only when the query service returns one. A CMXException from the query service leaves
		// before any cache update.
		Profile.Driver driverProfile = null;
		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "registerDriver",
					"ENTRY " + Arrays.deepToString(new Object[] { driverDescriptor, queryService_ }));
		}
		// Invoke registration API if we have not yet deregistered
		if (queryService_ != null) {
			driverProfile = queryService_.registerDriver(driverDescriptor);
			// The whole update runs under the registry's own lock, and each helper then takes its
			// own map's lock inside it.
			synchronized (queryServiceRegistry_) {
				registerNewDescriptorForDriverId(driverDescriptor.getDriverId(), driverDescriptor);
				registerNewTimeRefForDriverId(driverDescriptor.getDriverId(), System.currentTimeMillis());
				if (driverProfile != null) {
					queryServiceRegistry_.registerNewProfileForDriverId(driverDescriptor.getDriverId(),
							driverProfile);
					// A profile already cached under the same name is updated in place rather than
					// replaced (see registerNewProfileForProfileName).
					registerNewProfileForProfileName(driverProfile.getName(), driverProfile);
				}
			}
		}
		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.exit(logger__, this, "registerDriver", driverProfile);
		}
		return driverProfile;
	}

	/**
	 * Calls queryService.deregisterDriver() and updates the internal memory cache.
	 * @param driverId the driver id
	 * @param iterator if not null, used to remove the driver's time reference entry
	 */
	void deregisterDriver(String driverId, Iterator iterator) {
		// Tells the query service first, then calls removeDriverIdFromProfileDriverIds and clears
		// the driver's profile, time and descriptor entries. With no query service, nothing is
		// removed.
		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "deregisterDriver",
					"ENTRY " + Arrays.deepToString(new Object[] { driverId, queryService_ }));
		}
		// Invoke deregister API and remove data already stored for requested driverId
		if (queryService_ != null) {
			queryService_.deregisterDriver(driverId);
			synchronized (queryServiceRegistry_) {
				queryServiceRegistry_.removeDriverIdFromProfileDriverIds(driverId);
				deregisterProfileForDriverId(driverId);
				
				// iterator.remove() stands in for deregisterTimeRefForDriverId, so a caller
				// passing an iterator must have it on this driver's entry in the time map. It runs
				// under the registry lock, not the time map's own lock.
				if (iterator != null) {
					// Let the caller's iterator remove the time reference entry
					iterator.remove();
				} else {
					deregisterTimeRefForDriverId(driverId);
				}
				deregisterDescriptorForDriverId(driverId);
			}
			if (logger__.isLoggable(java.util.logging.Level.FINE)) {
				DataLogger.logConnectedComponents(logger__, this, "deregisterDriver",
						"Processed deregister driver for driverId: " + driverId);
			}
		}
	}

	/*
	 * Calls queryService.registerDataSource() and updates the internal memory cache.
	 * Returns the data source profile, or null if none.
	 */
	private Profile.DataSource registerDataSource(DataSourceDescriptor dataSourceDescriptor) throws CMXException {
		// Unlike registerDriver, this records the profile before the time and descriptor. A
		// returned profile also puts its target database into databaseMap_ under that database's
		// logical name. The time and descriptor are stored even when no profile comes back.
		Profile.DataSource dataSourceProfile = null;
		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "registerDataSource",
					"ENTRY " + Arrays.deepToString(new Object[] { dataSourceDescriptor, queryService_ }));
		}
		// Invoke registration API if we have not yet died
		if (queryService_ != null) {
			dataSourceProfile = queryService_.registerDataSource(dataSourceDescriptor);
			synchronized (queryServiceRegistry_) {
				long currentTime = System.currentTimeMillis();

				if (dataSourceProfile != null) {
					Database targetDatabase = dataSourceProfile.getTargetDatabase();

					// Update the internal cache

					if (targetDatabase != null) {
						String logicalDatabaseName = targetDatabase.getLogicalName();
						registerNewDatabaseForLogicalDatabaseName(logicalDatabaseName,targetDatabase);

						
					}
							   					
					queryServiceRegistry_.registerNewProfileForDataSourceId(
							dataSourceDescriptor.getDataSourceId(), dataSourceProfile);
					registerNewDataSourceProfileForProfileName(dataSourceProfile.getName(),
							dataSourceProfile);
				}
				// Create or freshen cache expiry information
				registerNewTimeRefForDataSourceId(dataSourceDescriptor.getDataSourceId(), currentTime);
				// Remember data source descriptor
				registerNewDescriptorForDataSourceId(dataSourceDescriptor.getDataSourceId(), dataSourceDescriptor);
			}
		}
		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.exit(logger__, this, "registerDataSource", dataSourceProfile);
		}
		return dataSourceProfile;
	}

	/*
	 * Calls queryService.deregisterDataSource() and updates the internal memory cache.
	 * If iterator is not null, it is used to remove the data source's time reference entry.
	 */
	void deregisterDataSource(String datasourceId, Iterator iterator) {
		// Mirrors deregisterDriver, with an extra call to
		// removeDataSourceIdFromLogicalDatabaseDataSourceIds. The optional iterator again replaces
		// the time map removal and must sit on this data source's entry.
		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "deregisterDataSource",
					"ENTRY " + Arrays.deepToString(new Object[] { datasourceId, queryService_ }));
		}
		// Invoke deregistration API and remove data already stored for requested data source id
		if (queryService_ != null) {
			queryService_.deregisterDataSource(datasourceId);
			synchronized (queryServiceRegistry_) {
				queryServiceRegistry_.removeDataSourceIdFromProfileDataSourceIds(datasourceId);
				queryServiceRegistry_.removeDataSourceIdFromLogicalDatabaseDataSourceIds((datasourceId));
				deregisterProfileForDataSourceId(datasourceId);
				
				if (iterator != null) {
					// Let the caller's iterator remove the time reference entry
					iterator.remove();
				} else {
					deregisterTimeRefForDataSourceId(datasourceId);
				}
				deregisterDescriptorForDataSourceId(datasourceId);
			}
			if (logger__.isLoggable(java.util.logging.Level.FINE)) {
				DataLogger.logConnectedComponents(logger__, this, "deregisterDataSource",
						"Processed deregister datasource for datasourceId: " + datasourceId);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Only delegates to the inherited finalize; nothing is released here.
		super.finalize();

	}

	/**
	 * Handles one-way reports. It uses the same header negotiation as processRequest, but sets no
	 * response header and returns nothing. Commands other than 10 to 13, command 9 included, are
	 * ignored. Each handled command needs a monitor; without one, its fields are not even parsed.
	 */
	@Override
	public void processMessage(Message message, HttpServletRequest request) throws Exception {

		
		int requestedVersion = request.getIntHeader("CMX-Client-Processor-Version");
		int negotiatedControllerProtocol = getNegotiatedVersion(requestedVersion);
	
		
		// Dispatch the message synchronously
		JSONArray jsonArray = (JSONArray) JSONHelper.convertJSONByteBuffer(message);
		String command = ((Object) jsonArray.get(0)).toString();

		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "processMessage",
					"ENTRY " + Arrays.deepToString(new Object[] { command }));
		}

		if (command.equals("9")) {
			// Nothing to do for this command

		} else if (command.equals("10")) {

			// Application exception layout: client UUID, driver ID, data source ID, runtime name
			// and exception at indexes 1 to 5. The runtime string must match a ClientRuntime
			// constant name, or valueOf throws IllegalArgumentException.
			if (queryServiceMonitor_ != null) {
				String clientUUID = (String) jsonArray.get(1);
				String driverId = (String) jsonArray.get(2);
				String datasourceId = (String) jsonArray.get(3);

				String clientRuntimeString = (String) jsonArray.get(4);
				SQLException jdbcApplicationException = CMXImplMessageHelper.getInstance().parseSQLException((JSONArray) jsonArray.get(5));

				queryServiceMonitor_.logApplicationException(clientUUID, driverId, datasourceId,
						MonitorInterface.ClientRuntime.valueOf(clientRuntimeString), jdbcApplicationException);
			}
		} else if (command.equals("11")) {

			if (queryServiceMonitor_ != null) {
				String clientUUID = (String) jsonArray.get(1);
				String driverId = (String) jsonArray.get(2);
				String datasourceId = (String) jsonArray.get(3);
				
				String clientRuntimeString = (String) jsonArray.get(4);
				ArrayList<PushDownError> errors = CMXImplMessageHelper.getInstance().parsePushDownErrors((JSONArray) jsonArray.get(5));

				// Process logical database name and version
				String logicalDatabaseName = null;
				long logicalDatabaseVersion = -1;

				// Check to see if jsonArray has logical database name and logical database version. 
				// If it does (size = 8 instead of 6), then we extract it from the client message

				if (jsonArray.size() > 6) {
					logicalDatabaseName = (String) jsonArray.get(6);
					logicalDatabaseVersion = ((Number) jsonArray.get(7)).longValue();
				}

				// From protocol 6 the overload follows what was sent: a logical database name
				// wins; without it, a null data source ID gives the driver-level call, and
				// otherwise the data source call is made. Below 6 the data source call is used
				// even when the ID is null.
				if (negotiatedControllerProtocol >= 6) {
					if (logicalDatabaseName != null) 
					queryServiceMonitor_.logPushDownErrors(clientUUID, driverId, logicalDatabaseName,logicalDatabaseVersion, MonitorInterface.ClientRuntime.valueOf(clientRuntimeString),errors);	
					else if (datasourceId == null) 
						queryServiceMonitor_.logPushDownErrors(clientUUID, driverId, MonitorInterface.ClientRuntime.valueOf(clientRuntimeString),errors);					

					else					
							queryServiceMonitor_.logPushDownErrors(clientUUID, driverId, datasourceId,
									MonitorInterface.ClientRuntime.valueOf(clientRuntimeString), errors);
	
				} else
					queryServiceMonitor_.logPushDownErrors(clientUUID, driverId, datasourceId,
								MonitorInterface.ClientRuntime.valueOf(clientRuntimeString), errors);

			}
		} else if (command.equals("12")) {
			// Statistics layout: indexes 1 to 5 are always read. Indexes 6 to 16 carry driver,
			// data source and database profile details from protocol 6, and index 17 carries the
			// pool statistics from protocol 8. Parsing happens before the statistics logging
			// switch is checked, so a message that does not parse throws even when logging is off.
			if (queryServiceMonitor_ != null) {
				String clientUUID = (String) jsonArray.get(1);
				String driverId = (String) jsonArray.get(2);
				String[] datasourceIds = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(3));
				Set<ClientInfo>[] clientInfoSets = CMXImplMessageHelper.getInstance().parseClientInfoSets((JSONArray) jsonArray.get(4));

				HashMap<String, com.ibm.pdq.cmx.TransportPoolStatistics> transportPoolStatistics = CMXImplMessageHelper
						.getInstance().parseTransportPoolStatisticsObject((JSONObject) jsonArray.get(5));

				String driverProfileNameInEffect = null;
				String driverProfileVersion = null;
				String[] datasourceProfileNamesInEffect = null;
				String[] datasourceProfileVersions = null;
				long[][] numberOfTransactionsPenaltyBoxedByDataSourceProfileRule = null;
				long[] numberOfTransactionsPenaltyBoxedForDataSource = null;
				Object[][] wasPoolStatistics = null;

				// Database profile information
				String[] databaseLogicalNames = null;
				String[] databaseVersions = null;
				String[] databaseProfileNamesInEffect = null;
				String[] databaseProfileVersions = null;
				long[][] numberOfTransactionsPenaltyBoxedByDatabaseProfileRule = null;

				if (negotiatedControllerProtocol >= 6) {
					driverProfileNameInEffect = (String) jsonArray.get(6);
					driverProfileVersion = (String) jsonArray.get(7);
					datasourceProfileNamesInEffect = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(8));
					datasourceProfileVersions = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(9));
					numberOfTransactionsPenaltyBoxedByDataSourceProfileRule = CMXImplMessageHelper.getInstance().parseNumberOfTransactionsPenaltyBoxed(
									(JSONArray) jsonArray.get(10));
					numberOfTransactionsPenaltyBoxedForDataSource = CMXImplMessageHelper.getInstance().parseNumberOfTransactionsPenaltyBoxedForDataSource(
									(JSONArray) jsonArray.get(11));

					// Database profile information
					databaseLogicalNames = CMXImplMessageHelper.getInstance().parseDatabaseLogicalNames((JSONArray) jsonArray.get(12));
					databaseVersions = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(13));
					databaseProfileNamesInEffect = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(14));
					databaseProfileVersions = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(15));
					numberOfTransactionsPenaltyBoxedByDatabaseProfileRule = CMXImplMessageHelper.getInstance().parseNumberOfTransactionsPenaltyBoxed(
									(JSONArray) jsonArray.get(16));

					if (negotiatedControllerProtocol >= 8) {
						wasPoolStatistics = CMXImplMessageHelper.getInstance().parseWASPoolStatistics((JSONArray) jsonArray.get(17));
					}

				}

				if (queryServiceMonitor_.isStatisticsLoggingEnabled()) {
					// Below protocol 6 the short overload is used, so the extra fields stay null
					// and are never passed on.
					if (negotiatedControllerProtocol >= 6) {
						queryServiceMonitor_.logStatistics(clientUUID, driverId, driverProfileNameInEffect,
								driverProfileVersion, datasourceIds, datasourceProfileNamesInEffect,
								datasourceProfileVersions, clientInfoSets, transportPoolStatistics,
								numberOfTransactionsPenaltyBoxedByDataSourceProfileRule,
								numberOfTransactionsPenaltyBoxedForDataSource, wasPoolStatistics, databaseLogicalNames,
								databaseVersions, databaseProfileNamesInEffect, databaseProfileVersions,
								numberOfTransactionsPenaltyBoxedByDatabaseProfileRule);
					} else {
						queryServiceMonitor_.logStatistics(clientUUID, driverId, datasourceIds, clientInfoSets,
								transportPoolStatistics);
					}
				}
			}
		} else if (command.equals("13")) {

			// Push-down application layout: the new driver descriptor at 3, the old and new driver
			// profile name and version at 4 to 7, and the data source IDs and their new
			// descriptors at 8 and 9. The old and new data source profile names and versions
			// follow at 10 to 13, and the pool configuration status at 14 from protocol 8 (null
			// otherwise). The data source descriptors are parsed against the new driver
			// descriptor.
			if (queryServiceMonitor_ != null) {
				String clientUUID = (String) jsonArray.get(1);
				String driverId = (String) jsonArray.get(2);
				DriverDescriptor newDriverDescriptor = CMXImplMessageHelper.getInstance().parseDriverDescriptor((JSONObject) jsonArray.get(3));
				String oldDriverProfileNameInEffect = (String) jsonArray.get(4);
				String oldDriverProfileVersionInEffect = (String) jsonArray.get(5);
				String newDriverProfileNameInEffect = (String) jsonArray.get(6);
				String newDriverProfileVersionInEffect = (String) jsonArray.get(7);
				String[] datasourceIds = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(8));
				DataSourceDescriptor[] newDataSourceDescriptors = CMXImplMessageHelper.getInstance().parseDataSourceDescriptors(
						newDriverDescriptor, (JSONArray) jsonArray.get(9));
				String[] oldDatasourceProfileNamesInEffect = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(10));
				String[] oldDatasourceProfileVersions = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(11));
				String[] newDatasourceProfileNamesInEffect = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(12));
				String[] newDatasourceProfileVersions = JSONHelper.createStringArrayFromJSONArray((JSONArray) jsonArray.get(13));

				HashMap<String, String>[] webspherePoolConfigStatus = null;
				if (negotiatedControllerProtocol >= 8) {
					webspherePoolConfigStatus = CMXImplMessageHelper.getInstance().parseWASPoolConfigStatus(
							(JSONArray) jsonArray.get(14));
				}
				queryServiceMonitor_.logPushDownApplication(clientUUID, driverId, newDriverDescriptor,
						oldDriverProfileNameInEffect, oldDriverProfileVersionInEffect, newDriverProfileNameInEffect,
						newDriverProfileVersionInEffect, datasourceIds, newDataSourceDescriptors,
						oldDatasourceProfileNamesInEffect, oldDatasourceProfileVersions,
						newDatasourceProfileNamesInEffect, newDatasourceProfileVersions, webspherePoolConfigStatus);
			}

		} 
		if (logger__.isLoggable(java.util.logging.Level.FINER)) {
			DataLogger.exit(logger__, this, "processMessage", null);
		}
	}            

	/**
	 * This getter and the two below it each lock only the one Registry map they read, so they can
	 * run alongside updates to other maps; an unknown key gives null.
	 */
	private Database getDatabase(String logicalDatabaseName) {
		Database database = null;
		synchronized (queryServiceRegistry_.databaseMap_) {
			database = queryServiceRegistry_.databaseMap_.get(logicalDatabaseName);
		}
		return database;
	}

	private Profile.Driver getDriverProfile(String driverId) {
		Profile.Driver driver = null;
		synchronized (queryServiceRegistry_.driverIdToProfileMap_) {
			driver = queryServiceRegistry_.driverIdToProfileMap_.get(driverId);
		}
		return driver;
	}

	private Profile.DataSource getDataSourceProfile(String dataSourceId) {
		Profile.DataSource dataSource = null;
		synchronized (queryServiceRegistry_.datasourceIdToProfileMap_) {
			dataSource = queryServiceRegistry_.datasourceIdToProfileMap_
					.get(dataSourceId);
		}
		return dataSource;
	}

	/**
	 * Keeps one profile object per name. An existing one is brought up to date through
	 * updateToNewVersion and stays in the map, so a new profile object is stored only the first
	 * time its name is seen.
	 */
	private void registerNewProfileForProfileName(String profileName, Profile.Driver newDriverProfile) {
		synchronized (queryServiceRegistry_.driverProfileNameToProfileMap_) {
			Profile.Driver tempDriverProfile = queryServiceRegistry_.driverProfileNameToProfileMap_
					.get(profileName);
			if (tempDriverProfile != null) {


				tempDriverProfile.updateToNewVersion(newDriverProfile);
			} else {
				queryServiceRegistry_.driverProfileNameToProfileMap_.put(profileName,
						newDriverProfile);
			}
		}
	}

	// Update the data source profile version if the in memory cache is out of date
	private void registerNewDataSourceProfileForProfileName(String dataSourceProfileName,
			Profile.DataSource newDataSourceProfile) {
		// Applies the same one-object-per-name rule to data source profiles.
		synchronized (queryServiceRegistry_.datasourceProfileNameToProfileMap_) {
			Profile.DataSource tempDataSourceProfile = queryServiceRegistry_.datasourceProfileNameToProfileMap_
					.get(dataSourceProfileName);
			if (tempDataSourceProfile != null) {


				tempDataSourceProfile.updateToNewVersion(newDataSourceProfile);
			} else {
				queryServiceRegistry_.datasourceProfileNameToProfileMap_.put(
						dataSourceProfileName, newDataSourceProfile);
			}
		}
	}


	// Update the database profile version if the in memory cache is out of date
	private void registerNewDatabaseForLogicalDatabaseName(String logicalDatabaseName,
			Database newDatabase) {
		// Command 5 compares the client's version against whichever Database instance stays in
		// this map, so a cached entry is updated in place rather than swapped.
		synchronized (queryServiceRegistry_.databaseMap_) {
			Database tempDatabase = queryServiceRegistry_.databaseMap_.get(logicalDatabaseName);
			// Database is already cached - update the profile name and version information

			if (tempDatabase != null) {


				tempDatabase.updateToNewVersion(newDatabase);
			} else {
				// The database has not been cached yet
				queryServiceRegistry_.databaseMap_.put(logicalDatabaseName,
						newDatabase);			
			}

		}
	}

	/**
	 * The put and remove helpers from here down each lock only their own map. The time maps hold
	 * the last reference time in milliseconds, as given by System.currentTimeMillis at the call
	 * sites.
	 */
	private void registerNewTimeRefForDataSourceId(String datasourceId, long ms) {
		synchronized (queryServiceRegistry_.timeOfDataSourceIdReferenceMap_) {
			queryServiceRegistry_.timeOfDataSourceIdReferenceMap_.put(datasourceId, ms);
		}
	}

	private void registerNewDescriptorForDataSourceId(String datasourceId, DataSourceDescriptor dataSourceDescriptor) {
		synchronized (queryServiceRegistry_.datasourceIdToDescriptorMap_) {
			queryServiceRegistry_.datasourceIdToDescriptorMap_.put(datasourceId, dataSourceDescriptor);
		}
	}

	/**
	 * Removing an ID that is absent leaves the map unchanged, so deregistering an unknown data
	 * source is harmless here.
	 */
	private void deregisterProfileForDataSourceId(String dataSourceId) {
		synchronized (queryServiceRegistry_.datasourceIdToProfileMap_) {
			queryServiceRegistry_.datasourceIdToProfileMap_.remove(dataSourceId);
		}
	}

	private void deregisterTimeRefForDataSourceId(String dataSourceId) {
		synchronized (queryServiceRegistry_.timeOfDataSourceIdReferenceMap_) {
			queryServiceRegistry_.timeOfDataSourceIdReferenceMap_.remove(dataSourceId);
		}
	}

	private void deregisterDescriptorForDataSourceId(String dataSourceId) {
		synchronized (queryServiceRegistry_.datasourceIdToDescriptorMap_) {
			queryServiceRegistry_.datasourceIdToDescriptorMap_.remove(dataSourceId);
		}
	}

	/**
	 * Driver counterparts of the data source helpers above, with the same per-map locking.
	 */
	private void registerNewTimeRefForDriverId(String driverId, long ms) {
		synchronized (queryServiceRegistry_.timeOfDriverIdReferenceMap_) {
			queryServiceRegistry_.timeOfDriverIdReferenceMap_.put(driverId, ms);
		}
	}

	private void registerNewDescriptorForDriverId(String driverId, DriverDescriptor driverDescriptor) {
		synchronized (queryServiceRegistry_.driverIdToDescriptorMap_) {
			queryServiceRegistry_.driverIdToDescriptorMap_.put(driverId, driverDescriptor);
		}
	}

	private void deregisterProfileForDriverId(String driverId) {
		synchronized (queryServiceRegistry_.driverIdToProfileMap_) {
			queryServiceRegistry_.driverIdToProfileMap_.remove(driverId);
		}
	}

	private void deregisterTimeRefForDriverId(String driverId) {
		synchronized (queryServiceRegistry_.timeOfDriverIdReferenceMap_) {
			queryServiceRegistry_.timeOfDriverIdReferenceMap_.remove(driverId);
		}
	}

	private void deregisterDescriptorForDriverId(String driverId) {
		synchronized (queryServiceRegistry_.driverIdToDescriptorMap_) {
			queryServiceRegistry_.driverIdToDescriptorMap_.remove(driverId);
		}
	}
}
