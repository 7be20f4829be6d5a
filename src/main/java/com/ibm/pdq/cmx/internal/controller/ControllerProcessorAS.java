package com.ibm.pdq.cmx.internal.controller;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Message processor for the CMX controller server implementation.
 */
public class ControllerProcessorAS implements Processor {
	/** The registry. */
	public Map<String, JSONArray>  registry_ = new HashMap<String, JSONArray>();
	/**
	 * Lookup requests are array command "1", register requests "2" and deregister requests "3".
	 * Any other command is ignored and gets no reply.
	 */
	static final String DEFAULT = "<default>";
	static final String UNSPECIFIED = "<unspecified>";

	/** Override settings to use for all monitored data sources */
	private static JSONObject monitorAllSettings_;

	private static Logger logger__ = Log.getCMXServerLogger();

	/**
	 * Instantiates a new CMX processor.
	 */

	public ControllerProcessorAS() {
	}

	/**
	 * Instantiates a new CMX processor to use the specified logger.
	 * 
	 * @param logger
	 *            the logger
	 */
	public ControllerProcessorAS(Logger logger) {
		// The logger is static, so this replaces it for every instance, not only this one.
		logger__ = logger;
	}

	/**
	 * Looks up a database in the registry.
	 *
	 * @param key
	 *            The key to look up
	 * @param negotiatedControllerProtocol The negotiated protocol
	 * @return The data stored in the registry that has the passed in key. Null, if the key was not found
	 * or its overrides are marked to be ignored
	 */

	JSONArray lookupInMemory(String key, int negotiatedControllerProtocol) {
		JSONArray lookupResult = null;

		synchronized (registry_) {
			lookupResult = registry_.get(key);

			// Protocol 4 and later treat an entry marked with deregister action 1 as not found.
			// Older clients still get it, with its overrides pointing at this controller. The
			// check is made under the registry lock because deregisterRequest changes the same
			// overrides object under that lock.
			if(lookupResult != null && negotiatedControllerProtocol >= 4) {
				JSONObject overrides =  (JSONObject)lookupResult.get(1);
				if (overrides != null && overrides.containsKey("deregisterAction")) {
					int deregisterAction = ((Number)overrides.get("deregisterAction")).intValue();
					if (deregisterAction == 1) {
						lookupResult = null;
					}
				}
			}
		}

		if (logger__.isLoggable(Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "lookupInMemory",
					"performing lookup for KEY: " + key + "returned RESULT: " + lookupResult);
		}

		return lookupResult;
	}

	/**
	 * Sets the monitor override properties that are returned for every lookup request.
	 *
	 * @param host The server name to use as the override 
	 * when the controller receives a lookup request.
	 * @param port The port that will be used to communicate with the server that has been specified
	 * in host.
	 * @param monitorEnabled whether monitoring should be enabled automatically
	 * @param level The monitor collection level
	 * @param interval The monitor collection interval
	 * @param supportedKeyTypes The key types supported by this controller
	 *
	 */
	public void registerOverrideMonitor(String host, int port, boolean monitorEnabled,
			int level, int interval, int[] supportedKeyTypes) {
		JSONObject newAllSettings = new JSONObject();

		newAllSettings.put("monitorServerName", host);
		newAllSettings.put("monitorPort", Integer.valueOf(port));
		// Encodes enabled as 1 and disabled as 2, not as a boolean.
		newAllSettings.put("monitorEnabled", monitorEnabled ? 1 : 2);

		newAllSettings.put("monitorLevel", Integer.valueOf(level));
		newAllSettings.put("monitorCollectionInterval", Integer.valueOf(interval));

		// A null or empty array leaves "supportedKeyTypes" out of the settings entirely.
		if (supportedKeyTypes != null && supportedKeyTypes.length > 0) {
			JSONArray supportedKeys = new JSONArray();
			for (int i = 0; i < supportedKeyTypes.length; i++)
				supportedKeys.add(Integer.valueOf(supportedKeyTypes[i])); 
			newAllSettings.put("supportedKeyTypes", supportedKeys);
		}

		// The object is filled completely before this single assignment, so a lookup never sees
		// partly built settings. Once set, the settings apply to every lookup on every instance,
		// because the field is static.
		monitorAllSettings_ = newAllSettings;
	}

	/* (non-Javadoc)
	 * @see com.ibm.pdq.cmx.internal.core.Processor#processRequest(com.ibm.pdq.cmx.internal.core.Message, com.ibm.pdq.cmx.internal.core.CMXConnection)
	 */
	public Message processRequest(Message message, CMXConnection cmxConnection) {

		/** Client property protocol version negotiated with the controller server */
		int negotiatedControllerProtocol = cmxConnection.getNegotiatedProcessorVersion("ClientPropertyProcessor");
		// The version comes from the negotiation under "ClientPropertyProcessor", the name this
		// processor reports.
		return processRequest(message, negotiatedControllerProtocol,cmxConnection.getHostAdress(), cmxConnection.getLocalPort());
	}

	/**
	 * Process the request
	 *
	 * @param message The message to process
	 * @param controllerProtocol The negotiated communication protocol with the client
	 * @param hostAddress The controller host address
	 * @param localPort The controller port
	 * @return the lookup reply for a lookup request, otherwise null
	 */
	private Message processRequest(Message message, int controllerProtocol, String hostAddress, int localPort) {
		String logicalName = null;
		String monitoredDatabaseServerIP = null;
		String monitoredDatabaseServerHostname = null;
		String monitoredLocationName = null;
		String monitoredDatabasePort = null;
		String monitoredDatabaseName = null;
		int deregisterAction = 0;

		// Element 0 is the command. The other positions depend on the command, and a value that is
		// absent arrives as null.
		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);
		String command = jsonArray.get(0).toString();

		if (command.equals("1")) {
			logicalName = (jsonArray.get(1)!=null)? jsonArray.get(1).toString():null;
			monitoredDatabaseServerIP = (jsonArray.get(2)!=null)? jsonArray.get(2).toString():null;
			monitoredDatabasePort  =  (jsonArray.get(3)!=null)? jsonArray.get(3).toString():null;
			monitoredDatabaseName  =  (jsonArray.get(4)!=null)? jsonArray.get(4).toString():null;

			// In a lookup, the location name is at 5 and the host name at 6. A protocol 3 array
			// therefore has only indexes 0 to 5, so index 6 is read only from protocol 8.
			if (controllerProtocol >2) 
				monitoredLocationName  =  (jsonArray.get(5)!=null)? jsonArray.get(5).toString():null;
			if (controllerProtocol >= 8)  // hostname was added in protocol 8
				monitoredDatabaseServerHostname = (jsonArray.get(6)!=null)? jsonArray.get(6).toString():null;

			return lookupRequest(logicalName, monitoredDatabaseServerIP, monitoredDatabaseServerHostname,
					monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, controllerProtocol);

		} 
		else if (command.equals("2")) {
			logicalName = (jsonArray.get(1)!=null)? jsonArray.get(1).toString():null;
			JSONObject defaults = (JSONObject)jsonArray.get(2);
			JSONObject overrides = (JSONObject)jsonArray.get(3);
			monitoredDatabaseServerIP = (jsonArray.get(4)!=null)? jsonArray.get(4).toString():null;
			monitoredDatabasePort = (jsonArray.get(5)!=null)? jsonArray.get(5).toString():null;
			monitoredDatabaseName = (jsonArray.get(6)!=null)? jsonArray.get(6).toString():null;

			String[] knownDatabaseHostNamesAndIPs = null;
			JSONArray knownDatabaseHostNamesAndIPsArr = null;

			// Register layout: 1 logical name, 2 defaults, 3 overrides, 4 IP, 5 port, 6 database
			// name, 7 location (above 2), 8 host name (from 8), 9 other known names (from 9).
			if (controllerProtocol >2) 
				monitoredLocationName = (jsonArray.get(7)!=null)? jsonArray.get(7).toString():null;
			if (controllerProtocol >= 8) // hostnames added in protocol 8
				monitoredDatabaseServerHostname = (jsonArray.get(8)!=null)? jsonArray.get(8).toString():null;
			if (controllerProtocol >= 9) // other hostnames added in protocol 9
			{
				knownDatabaseHostNamesAndIPsArr =(JSONArray) ((jsonArray.get(9)!=null)? jsonArray.get(9) : null);
				knownDatabaseHostNamesAndIPs = JSONHelper.createStringArrayFromJSONArray(knownDatabaseHostNamesAndIPsArr);
			}
			registerRequest(logicalName, monitoredDatabaseServerIP, monitoredDatabaseServerHostname,
					knownDatabaseHostNamesAndIPs, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, 
					defaults, overrides, controllerProtocol);
		} 
		else if (command.equals("3")) {
			logicalName = (jsonArray.get(1)!=null)? jsonArray.get(1).toString():null;
			monitoredDatabaseServerIP = (jsonArray.get(2)!=null)? jsonArray.get(2).toString():null;
			monitoredDatabasePort = (jsonArray.get(3)!=null)? jsonArray.get(3).toString():null;
			monitoredDatabaseName = (jsonArray.get(4)!=null)? jsonArray.get(4).toString():null;

			if (controllerProtocol >2) 
				monitoredLocationName = (jsonArray.get(5)!=null)? jsonArray.get(5).toString():null;

			// From protocol 4, element 6 must be a number. Below 4 the action stays 0, which
			// removes the entry.
			if (controllerProtocol > 3) {
				Number jsonNumDeregisterAction = ((Number) jsonArray.get(6));
				deregisterAction = jsonNumDeregisterAction.intValue();
			}

			// In a deregister request, the host name sits at 7, after the deregister action, not
			// at 6 as in a lookup.
			if (controllerProtocol >= 8)
				monitoredDatabaseServerHostname = (jsonArray.get(7)!=null)? jsonArray.get(7).toString():null;

			deregisterRequest(logicalName, monitoredDatabaseServerIP, monitoredDatabaseServerHostname, 
					monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, deregisterAction, hostAddress,
					localPort, controllerProtocol);
		}
		// Only lookups produce a reply. Register and deregister requests return null.
		return null;
	}

	/**
	 * Process a lookup request and return the result.
	 *
	 * @param logicalName The logical name to lookup in the registry
	 * @param monitoredDatabaseServerIP The server IP address to use when looking up in the
	 * registry, if an entry with the logical name is not found in the registry
	 * @param monitoredDatabaseServerHostname The server host name to use if no entry
	 * matches the IP address
	 * @param monitoredDatabasePort the database port
	 * @param monitoredDatabaseName the database name
	 * @param monitoredLocationName The location name to use when looking up in the
	 * registry, if an entry with the database server name and port are not found in the registry
	 * @param negotiatedControllerProtocol the negotiated controller protocol
	 * @return the lookup reply message
	 */
	private Message lookupRequest(String logicalName, String monitoredDatabaseServerIP, String monitoredDatabaseServerHostname,
			String monitoredDatabasePort, String monitoredDatabaseName, String monitoredLocationName, int negotiatedControllerProtocol) {
		String key = null;
		JSONArray lookupResult = null;
		JSONObject defaults = null;
		JSONObject overrides = null;
		int matchingKeySet = 0;

		/** If monitor all flag is set, then return that instead */
		if (monitorAllSettings_ != null) {
			overrides = monitorAllSettings_;
			matchingKeySet = 2;
		} else {
			/** Do look up in the following order:
			 *  1. Logical name
			 *  2. Database server IP address / host name and port
			 *  3. location name
			 */
			if (logicalName != null) {
				// Registration stores only one kind of key: the logical name if given, else the
				// location, else the server. A lookup therefore has to try each kind in turn.
				key = ControlDataSourcePool.createKey(logicalName);
				matchingKeySet = 1;
				lookupResult = lookupInMemory(key, negotiatedControllerProtocol);

			}

			if (lookupResult == null) { // try IP address and port
				matchingKeySet = 2;
				// IP keys are created with resolution to an IP address and host-name keys without
				// it, matching how registerRequest created them.
				key = ControlDataSourcePool.createKey(monitoredDatabaseServerIP, monitoredDatabasePort, monitoredDatabaseName, null, true);
				lookupResult = lookupInMemory(key, negotiatedControllerProtocol);	

				// if no match based on IP address/port try server hostname - this was added in controller protocol 8.
				if (lookupResult == null && negotiatedControllerProtocol >= 8 && monitoredDatabaseServerHostname != null) {
					key = ControlDataSourcePool.createKey(monitoredDatabaseServerHostname, monitoredDatabasePort, monitoredDatabaseName, null, false);
					lookupResult = lookupInMemory(key, negotiatedControllerProtocol);	
				}
			}

			if (lookupResult == null && monitoredLocationName != null) {
				key = ControlDataSourcePool.createKey(null, null, null, monitoredLocationName, false);
				matchingKeySet = 3;
				lookupResult = lookupInMemory(key, negotiatedControllerProtocol);
			}

			if (lookupResult != null) {
				defaults = (JSONObject)lookupResult.get(0);
				overrides = (JSONObject)lookupResult.get(1);

				// clients below protocol 4 understand only a single monitor server name
				if (negotiatedControllerProtocol < 4) {
					// The conversion copies the properties, so the objects stored in the registry
					// are left unchanged.
					defaults = generatePreVersion4Properties(defaults);
					overrides = generatePreVersion4Properties(overrides);
				}

			} else {
				// Key set 0 means nothing matched. The logged key is then the last one tried.
				matchingKeySet = 0;
			}
		}

		// Empty objects ensure the reply always carries both defaults and overrides.
		if (defaults == null)
			defaults = new JSONObject();

		if (overrides == null)
			overrides = new JSONObject();


		// clients below protocol 3 only receive the monitor properties
		if (negotiatedControllerProtocol < 3) {
			// A protocol 2 client passes through both filters, first cutting the server list and
			// then dropping non-monitor properties.
			defaults = generatePreVersion3Properties(defaults);
			overrides = generatePreVersion3Properties(overrides);
		}

		if (logger__.isLoggable(Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "processRequest", "Processed datasource lookup " +
					"request for KEY: " + key + ", matched KEYSET: " + matchingKeySet);
		}

		return ControllerMessageHelper.getInstance().createLookupReply(logicalName, monitoredDatabaseServerIP, monitoredDatabasePort, monitoredDatabaseName, 
				defaults, overrides, monitoredLocationName, matchingKeySet, negotiatedControllerProtocol);

	}


	/**
	 * Generate pre-Version 4 of controller properties.
	 *
	 * @param properties
	 *            the properties
	 * @return the JSONObject
	 */
	private JSONObject generatePreVersion4Properties(JSONObject properties) {
		if (properties == null)
			return null;
		JSONObject normalizedProperties = new JSONObject();
		Iterator it = properties.keySet().iterator();
		while (it.hasNext()) {
			String propertyName = (String)it.next();
			// Multiple server names are allowed on the server property for higher protocol levels.
			// The client only understands one server name so pull out the first server name to send back to the client
			// for old protocol levels.
			if (propertyName.equals("monitorServerName"))
			{
				String value = (String)properties.get("monitorServerName");
				if (value != null) {
					// Example: "hostA;hostB" becomes "hostA". A value without ";" or a null value
					// is copied as it is.
					int index = value.indexOf(";");
					if (index != -1) {
						String firstHostNameInList = value.substring(0, index);
						normalizedProperties.put(propertyName, firstHostNameInList);
					}else
						normalizedProperties.put(propertyName, value);
				}else 
					normalizedProperties.put(propertyName, value);
			}else
				normalizedProperties.put(propertyName,properties.get(propertyName));
		}

		return normalizedProperties;
	}

	/**
	 * Register database information in the registry.
	 *
	 * @param logicalName The logical name of the database to register
	 * @param monitoredDatabaseServerIP
	 *            The database server IP address
	 * @param monitoredDatabaseServerHostname
	 *            The database server host name
	 * @param knownDatabaseHostNamesAndIPs
	 *            Other known host names and IP addresses of the database server
	 * @param monitoredDatabasePort the database port
	 * @param monitoredDatabaseName the database name
	 * @param monitoredLocationName
	 *            The optional location name, and location information to associate with the logical name
	 * @param defaults The default properties for a connection to the database
	 * @param overrides The override properties that can be used to set API monitoring settings
	 * @param negotiatedControllerProtocol  Negotiated protocol to allow up-level client to connect to down-level controller.
	 */

	private void registerRequest(String logicalName, String monitoredDatabaseServerIP, String monitoredDatabaseServerHostname, 
			String[] knownDatabaseHostNamesAndIPs, String monitoredDatabasePort, String monitoredDatabaseName, 
			String monitoredLocationName, JSONObject defaults, JSONObject overrides,
			int negotiatedControllerProtocol) {
		String key = null;
		List<String> keys = new ArrayList<String>();

		// Every key made by this request maps to this same array instance. removeWithSharedKeys
		// and the deregister marking rely on that sharing.
		JSONArray properties 		= new JSONArray();
		properties.add(defaults);
		properties.add(overrides);

		//  maps the databasename/ip address and port.
		key = createKey(logicalName, monitoredDatabaseServerIP, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, true);
		keys.add(key);
		// The lock is taken per put, so a concurrent lookup can find some keys of a registration
		// before others.
		synchronized (registry_) {
			registry_.put(key, properties);
		}

		// maps the databasename/hostname and port
		if (negotiatedControllerProtocol >= 8 && monitoredDatabaseServerHostname != null) // hostname/port added in protocol 8
		{
			key = createKey(logicalName, monitoredDatabaseServerHostname, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, false);
			keys.add(key);
			synchronized (registry_) {
				registry_.put(key, properties);
			}
		}

		// register every known host name and IP address; for server-based keys
		// also register the resolved IP address when it differs from the name
		if (negotiatedControllerProtocol >= 9) // all known hostnames and IP addresses added in protocol 9
		{
			if (knownDatabaseHostNamesAndIPs != null)
			{
				for (int i=0; i < knownDatabaseHostNamesAndIPs.length; i++)
				{
					String ip = Configuration.resolveToIPAddress(knownDatabaseHostNamesAndIPs[i]);
					key = createKey(logicalName, knownDatabaseHostNamesAndIPs[i], monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, false);
					keys.add(key);
					synchronized (registry_) {
						registry_.put(key, properties);
					}
					// Only server-based keys need this step. When a listed name resolves to a
					// different IP, that IP is also registered, so the entry can be found by
					// either form.
					if((logicalName == null && monitoredLocationName == null) && ((ip != null) && (knownDatabaseHostNamesAndIPs[i]!=null) && !ip.equals(knownDatabaseHostNamesAndIPs[i])))
					{
						key = createKey(logicalName, knownDatabaseHostNamesAndIPs[i], monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, true);
						keys.add(key);
						synchronized (registry_) {
							registry_.put(key, properties);
						}
					}
				}
			}
		}				

		if (logger__.isLoggable(Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "processRequest", "Processed register datasource request for " +
					"KEY(s): " + Arrays.toString(keys.toArray()) + " PROPERTIES: " + properties);

		}
	}

	/**
	 * Process a deregister request.
	 *
	 * @param logicalName The logicalName to deregister
	 * @param monitoredDatabaseServerIP The server IP address of the database to deregister
	 * @param monitoredDatabaseServerHostname The server host name of the database to deregister
	 * @param monitoredDatabasePort the database port
	 * @param monitoredDatabaseName the database name
	 * @param monitoredLocationName The location name, and location information, to deregister.
	 * @param deregisterAction The action to take for deregistering
	 * @param controllerServerName The name of the controller server that will be communicated to the client.
	 * @param controllerPort The port of the controller server that will be communicated to the client.
	 * @param negotiatedControllerProtocol  Negotiated protocol to allow up-level client to connect to down-level controller.
	 */

	private void deregisterRequest(String logicalName, String monitoredDatabaseServerIP, String monitoredDatabaseServerHostname, 
			String monitoredDatabasePort, String monitoredDatabaseName, String monitoredLocationName, 
			int deregisterAction, String controllerServerName, int controllerPort, int negotiatedControllerProtocol) 
	{
		String key = null;
		// The second slot stays null unless a host-name key is deregistered.
		String[] keys = new String[2];

		key = createKey(logicalName, monitoredDatabaseServerIP, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, true);
		keys[0] = key;

		synchronized (registry_) {
			switch (deregisterAction) {
			case 1: // keep the entry but mark its overrides to be ignored on lookup
				// Action 1 points the overrides at this controller and marks them. Because the
				// overrides object is shared by all keys of the registration, every one of those
				// keys is marked at once. Nothing happens for an unknown key or a missing
				// controller server name.
				if (registry_.containsKey(key) && controllerServerName != null) {
					JSONArray arr = registry_.get(key);
					JSONObject overrides =  (JSONObject)arr.get(1);
					if (overrides != null) {
						overrides.put("monitorPort", controllerPort);
						overrides.put("monitorServerName", controllerServerName);
						overrides.put("deregisterAction", deregisterAction);
					}
				}
				break;

			default :
				// Action 0 and every value other than 1 remove the entry completely.
				removeWithSharedKeys(registry_, key);
				break;
			}
		}

		if (negotiatedControllerProtocol >= 8)
			if (monitoredDatabaseServerHostname != null) // hostname was added in protocol 8
			{
				// The host-name key is built without IP resolution, mirroring registerRequest.
				key = createKey(logicalName, monitoredDatabaseServerHostname, monitoredDatabasePort, monitoredDatabaseName, monitoredLocationName, false);
				keys[1] = key;
				synchronized (registry_) {
					switch (deregisterAction) {
					case 1: // keep the entry but mark its overrides to be ignored on lookup
						if (registry_.containsKey(key) && controllerServerName != null) {
							JSONArray arr = registry_.get(key);
							JSONObject overrides =  (JSONObject)arr.get(1);
							if (overrides != null) {
								overrides.put("monitorPort", controllerPort);
								overrides.put("monitorServerName", controllerServerName);
								overrides.put("deregisterAction", deregisterAction);
							}
						}
						break;

					default :
						removeWithSharedKeys(registry_, key);
						break;
					}
				}
			}

		if (logger__.isLoggable(Level.FINE)) {
			DataLogger.logConnectedComponents(logger__, this, "deregisterRequest", "Processed deregister datasource " +
					"request for KEY(s): " + Arrays.deepToString(keys));

		}
	}


	/**
	 * Removes the entry for the key and every other key registered with the same properties.
	 * Must be called while holding the registry's lock.
	 *
	 * @param registry the registry of a controller processor
	 * @param key the key to remove
	 */
	public static void removeWithSharedKeys(Map<String, JSONArray> registry, String key) {
		// Matching is by instance, not by equals, so a separate registration with equal contents
		// survives. When the key is absent the loop exits at once.
		JSONArray removed = registry.remove(key);
		Iterator<JSONArray> values = registry.values().iterator();
		while (removed != null && values.hasNext()) {
			if (values.next() == removed)
				values.remove();
		}
	}

	/**
	 *
	 * Use logicalName if not null, otherwise locationName if not null,
	 * otherwise the server name, port and database name.
	 * 
	 * @param logicalName the logicalName
	 * @param monitoredDatabaseServerName
	 *            the monitored database server name
	 * @param monitoredDatabasePort the monitored database port
	 * @param monitoredDatabaseName the monitored database name
	 * @param monitoredLocationName the monitored location name
	 * @param bResolveToIP whether the server name is resolved to an IP address
	 * @return the key
	 */
	private String createKey(String logicalName, String monitoredDatabaseServerName, String monitoredDatabasePort,
			String monitoredDatabaseName, String monitoredLocationName, boolean bResolveToIP) 
	{
		String key;
		// The server-name arguments and bResolveToIP matter only when both the logical name and
		// the location are null.
		if (logicalName != null)  // preference to logical name
			key = ControlDataSourcePool.createKey(logicalName);
		else if (monitoredLocationName != null) // location over server name/port
			key = ControlDataSourcePool.createKey(null, null, null, monitoredLocationName, false);
		else  // server name/port
			key = ControlDataSourcePool.createKey(monitoredDatabaseServerName, monitoredDatabasePort, monitoredDatabaseName, null, bResolveToIP);

		return key;

	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.pdq.cmx.internal.core.Processor#processAsynchronousMessage(com.ibm.pdq.cmx.internal.core.Message
	 * , com.ibm.pdq.cmx.internal.core.CMXConnection)
	 */
	public void processAsynchronousMessage(Message message, CMXConnection cmxConnection) throws Exception{}	

	/**
	 * returns the major version that this processor handles.
	 */
	public int getVersion() {
		// The highest protocol handled here. Fields in this class are gated at 3, 4, 8 and 9.
		return 9;
	}

	/**
	 * returns the name of this processor
	 */
	public String getProcessorName() {
		return "ClientPropertyProcessor";
	}

	/**
	 * Returns the negotiated version, just returns the minimum of 
	 * the version of the client or this processor
	 * @param requestedVersion
	 */
	public int getNegotiatedVersion(int requestedVersion) {
		// Example: a client requesting 12 gets 9, and one requesting 3 gets 3.
		return Math.min(requestedVersion, getVersion());
	}

	/**
	 * Generate pre-Version 3 of controller properties.
	 *
	 * @param properties
	 *            the properties
	 * @return the JSONObject
	 */
	private JSONObject generatePreVersion3Properties(JSONObject properties) {
		if (properties == null)
			return null;
		JSONObject normalizedProperties = new JSONObject();
		Iterator it = properties.keySet().iterator();
		while (it.hasNext()) {
			String propertyName = (String)it.next();
			// Clients below protocol 3 receive only these six monitor properties. Every other
			// property is dropped.
			if (propertyName.equals("monitorServerName") ||
					propertyName.equals("monitorPort") ||
					propertyName.equals("monitorEnabled") ||
					propertyName.equals("monitorLevel") ||
					propertyName.equals("monitorCollectionInterval")|| 
					propertyName.equals("monitorIdRequired")) {
				normalizedProperties.put(propertyName, properties.get(propertyName));
			}
		}

		return normalizedProperties;
	}

	/* (non-Javadoc)
	 * @see com.ibm.pdq.cmx.internal.core.Processor#processRequest(com.ibm.pdq.cmx.internal.core.Message, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.pdq.cmx.internal.core.LogLookupInfo)
	 */
	public Message processRequest(Message message, HttpServletRequest request, HttpServletResponse response, LogLookupInfo logLookupInfo) throws Exception { return null; }

	/* (non-Javadoc)
	 * @see com.ibm.pdq.cmx.internal.core.Processor#processMessage(com.ibm.pdq.cmx.internal.core.Message, javax.servlet.http.HttpServletRequest)
	 */
	public void processMessage(Message message, HttpServletRequest request) throws Exception {}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.pdq.cmx.internal.core.Processor#invokeLogLookup(com.ibm.pdq.cmx.internal.core.LogLookupInfo)
	 */
	public void invokeLogLookup(LogLookupInfo logLookupInfo){};

	/**
	 * Finalize overriding method
	 */


	protected void finalize() throws Throwable{
		super.finalize();
	}
}
