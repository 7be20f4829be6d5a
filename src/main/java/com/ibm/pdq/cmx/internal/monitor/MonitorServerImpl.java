/*
 * Runs a monitor server that listens on a port through ServerImpl, installs one MonitorProcessorAS
 * as its only processor, and registers monitored data sources with a primary controller agent and
 * an optional second HTTP agent. The public register and deregister overloads each fill a
 * different slot of one five-part key and pass it to a private worker. The private register method
 * records every successful registration in registeredKeys_. Deregistration and shutdown match or
 * walk that list to deregister at both agents. Decoded monitor data reaches callers only after
 * registerEventHandler has been called.
 */
package com.ibm.pdq.cmx.internal.monitor;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.cmx.internal.controller.ControllerAgent;
import com.ibm.pdq.cmx.internal.core.Processor;
import com.ibm.pdq.cmx.internal.core.ServerImpl;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.server.CMXServerException;
import com.ibm.pdq.cmx.server.EventHandler;
import com.ibm.pdq.cmx.server.Monitor;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * The Monitoring Performance Server implementation.
 * 
 */
public class MonitorServerImpl extends ServerImpl implements Monitor {

	public final String CLASS_NAME = "MonitorServer";

	/**
	 * Created in monitorServerInitialize during construction, so it is non-null by the time
	 * registerEventHandler can dereference it.
	 */
	public MonitorProcessorAS monitorProcessor_ = null;

	// Used for deciding ID strategy
	boolean monitorIdRequired_;

	// The list of key types supported by this client, may be null.
	private int[] supportedKeyTypes_ = null;

	/**
	 * Each entry holds five strings: data source name, server name, port as a decimal string,
	 * database name and location name, with null in the slots an overload leaves out. Access is
	 * guarded by synchronizing on the list itself.
	 */
	private List<String[]> registeredKeys_ = new ArrayList<String[]>();

	/**
	 * When non-null it is sent as-is at registration and copied by getRegisteredIPs; when null,
	 * adjustMonitorIPs computes the list on each use.
	 */
	private String[] monitorServerIPs_ = null;

	private String controllerURL_ = null;
	/**
	 * Set only when the constructor receives a controller URL; the private register method checks
	 * controllerURL_ before calling it.
	 */
	private ControllerAgent registrationInstance_ = null;
	/**
	 * Optional second agent; when present it mirrors every register and deregister sent to the
	 * primary agent.
	 */
	private ControllerAgent httpRegistrationInstance_ = null;

	/**
	 * Initialize.
	 */
	private void monitorServerInitialize(int minClientLevel, int maxClientLevel) {

		// Runs before the processor is built, so an unlicensed configuration throws out of the
		// constructor and no server is set up.
		checkExtendedInsightLicense();

		monitorProcessor_ = new MonitorProcessorAS(minClientLevel, maxClientLevel);
		setProcessors(new Processor[] { monitorProcessor_ });

		// The key list is built into JSON only when FINE logging is on, so normal runs skip the
		// work; a null supportedKeyTypes_ logs an empty array.
		if (logger__.isLoggable(Level.FINE)) {
			JSONArray supportedKeys = new JSONArray();
			if (this.supportedKeyTypes_ != null) {
				for (int i = 0; i < this.supportedKeyTypes_.length; i++) {
					supportedKeys.add(supportedKeyTypes_[i]);
				}
			}
			DataLogger.logConnectedComponents(logger__, this, "init", "Monitor state: "
					+ "monitorIdRequired: " + monitorIdRequired_ + ", " + "supportedKeyTypes: "
					+ supportedKeys + " minClientLevel: " + monitorProcessor_.minClientLevel_
					+ " maxClientLevel: " + monitorProcessor_.maxClientLevel_);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param controllerURL controller
	 * @param httpControllerURL Web Server
	 * @param monitorServerIPs IP's to register with the controller for this server
	 * @param port port to listen for incoming connections
	 * @param isDaemon TRUE means daemon, FALSE means normal thread
	 * @param minClientLevel min client level this monitor will accept
	 * @param maxClientLevel max client level this server supports
	 */
	public MonitorServerImpl(String controllerURL, String httpControllerURL,
			String[] monitorServerIPs, int port, boolean isDaemon, int minClientLevel,
			int maxClientLevel) {
		// The superclass must be constructed first and receives the port, daemon flag and server
		// name.
		super(port, isDaemon, "MonitorServer");

		this.controllerURL_ = controllerURL;
		this.monitorServerIPs_ = monitorServerIPs;

		if (controllerURL != null) {
			this.registrationInstance_ = Service.getControllerAgentForRegistration(controllerURL);
		}

		if (httpControllerURL != null) {
			this.httpRegistrationInstance_ = Service
					.getControllerAgentForRegistration(httpControllerURL);
		}

		// Runs last, after the URLs and IP list are stored. This includes the license check, so a
		// failure surfaces only after the agents have already been obtained.
		monitorServerInitialize(minClientLevel, maxClientLevel);
	}

	/**
	 * Checks the Extended Insight Feature Licensing
	 */

	private void checkExtendedInsightLicense() {
		if (!Configuration.isExtendedInsightLicensed__) {
			throw (ExceptionFactory.createLicenseExceptionForRuntimeOrTools(
					Messages.getText("ERR_EI_NOT_LICENSED"), null, 10643));
		}

	}

	/**
	 * Register protocol handler for incoming events
	 * 
	 * @param eventHandler the call back function when the event is received
	 */
	public void registerEventHandler(EventHandler eventHandler)
	{
		// Until this is called the processor's handler is null and it returns from each incoming
		// message without delivering it.
		this.monitorProcessor_.register(eventHandler);
	}

	@Override
	public void start() throws CMXServerException {

		if (logger__.isLoggable(Level.FINER))
			DataLogger.enter(logger__, this, "start");

		super.start(); // starts the server port

	}

	@Override
	public void shutdown() {
		if (logger__.isLoggable(Level.FINER))
			DataLogger.enter(logger__, this, "shutdown");

		// Listening stops first so that no new connections arrive while the recorded keys are
		// being deregistered.
		super.shutdown(); // Stops listening for new connections

		synchronized (this.registeredKeys_) {
			for (int i = 0; i < this.registeredKeys_.size(); i++) {
				String[] key = registeredKeys_.get(i);
				// Each key has its own try block, so a failure on one key is logged at FINEST and
				// the loop still deregisters the rest. The stored port string is parsed back to an
				// int, and the final argument here is 0, whereas explicit deregistration passes 1.
				try {
					if (this.registrationInstance_ != null)
						this.registrationInstance_.deregisterMonitorDataSource(key[0], key[1],
								Integer.parseInt(key[2]), key[3], key[4], 0);

					if (this.httpRegistrationInstance_ != null) {
						this.httpRegistrationInstance_.deregisterMonitorDataSource(key[0], key[1],
								Integer.parseInt(key[2]), key[3], key[4], 0);
					}
				} catch (Exception e) {
					if (logger__.isLoggable(Level.FINEST)) {
						DataLogger.logTrappedMonitoringException(logger__, this, "shutdown", e, e
								.getMessage());
					}
				}
			}
		}

		try {
			// Only the primary agent is closed here, and a failure is logged at FINEST rather than
			// thrown.
			if (this.registrationInstance_ != null) {
				this.registrationInstance_.close();
			}
		} catch (Exception e) {
			if (logger__.isLoggable(Level.FINEST)) {
				DataLogger.logTrappedMonitoringException(logger__, this, "shutdown", e, e
						.getMessage());
			}
		}
	}

	/**
	 * Registers a client application as a data source.
	 */
	public void registerMonitoredDataSource(String logicalName, boolean monitorEnabled,
			int monitorLevel, int monitorCollectionInterval, int[] supportedKeyTypes,
			String[] clientInfoMasks, int dispatchToken) throws CMXException {

		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "registerMonitorDataSource", "ENTRY "
					+ Arrays.deepToString(new Object[] { logicalName, monitorEnabled, monitorLevel,
							monitorCollectionInterval, supportedKeyTypes, clientInfoMasks,
							dispatchToken }));
		}

		// The logical name fills the data source slot; the server, host list and database fields
		// are null and the port is 0.
		registerMonitoredDataSource(logicalName, null, null, 0, null, monitorEnabled, monitorLevel,
				monitorCollectionInterval, this.monitorIdRequired_, supportedKeyTypes,
				clientInfoMasks, null, dispatchToken);

	}

	/**
	 * Registers a database server and instance as a data source.
	 */
	public void registerMonitoredDataSource(String monitoredDatabaseServerName,
			int monitoredDatabaseServerPort, String monitoredDatabaseName, boolean monitorEnabled,
			int monitorLevel, int monitorCollectionInterval, int[] supportedKeyTypes,
			String[] clientInfoMasks, int dispatchToken) throws CMXException {

		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "registerMonitorDataSource", "ENTRY "
					+ Arrays.deepToString(new Object[] { monitoredDatabaseServerName,
							monitoredDatabaseServerPort, monitoredDatabaseName, monitorEnabled,
							monitorLevel, monitorCollectionInterval, supportedKeyTypes,
							clientInfoMasks, dispatchToken }));
		}

		// The server name fills the second slot, which is the one
		// deregisterMonitoredDataSource(server, port, name) matches against.
		registerMonitoredDataSource(null, monitoredDatabaseServerName, null,
				monitoredDatabaseServerPort, monitoredDatabaseName, monitorEnabled, monitorLevel,
				monitorCollectionInterval, this.monitorIdRequired_, supportedKeyTypes,
				clientInfoMasks, null, dispatchToken);

	}

	/**
	 * Registers a database and host information as a data source.
	 */
	public void registerMonitoredDataSource(String[] knownDatabaseHostNamesAndIPs,
			int databasePort, String databaseName, boolean monitorEnabled, int monitorLevel,
			int monitorCollectionInterval, int[] supportedKeyTypes, String[] clientInfoMasks,
			int dispatchToken) throws CMXException {

		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "registerMonitorDataSource", "ENTRY "
					+ Arrays.deepToString(new Object[] { knownDatabaseHostNamesAndIPs,
							databasePort, databaseName, monitorEnabled, monitorLevel,
							monitorCollectionInterval, supportedKeyTypes, clientInfoMasks,
							dispatchToken }));
		}

		String databaseHostNameOrIP = null;

		// The first entry becomes the server name while the whole array is also passed; a null or
		// empty array leaves the server name null.
		if (knownDatabaseHostNamesAndIPs != null && (knownDatabaseHostNamesAndIPs.length > 0))
			databaseHostNameOrIP = knownDatabaseHostNamesAndIPs[0];

		registerMonitoredDataSource(null, databaseHostNameOrIP, knownDatabaseHostNamesAndIPs,
				databasePort, databaseName, monitorEnabled, monitorLevel,
				monitorCollectionInterval, this.monitorIdRequired_, supportedKeyTypes,
				clientInfoMasks, null, dispatchToken);

	}

	/**
	 * Registers a client application as a monitored location
	 */
	public void registerMonitoredLocation(String monitoredLocationName, boolean monitorEnabled,
			int monitorLevel, int monitorCollectionInterval, int[] supportedKeyTypes,
			String[] clientInfoMasks, int dispatchToken) throws CMXException {

		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "registerMonitoredLocation", "ENTRY "
					+ Arrays.deepToString(new Object[] { monitoredLocationName, monitorEnabled,
							monitorLevel, monitorCollectionInterval, supportedKeyTypes,
							clientInfoMasks, dispatchToken }));
		}

		// Only the final location slot carries the name, so only deregisterMonitoredLocation
		// produces a matching key.
		registerMonitoredDataSource(null, null, null, 0, null, monitorEnabled, monitorLevel,
				monitorCollectionInterval, this.monitorIdRequired_, supportedKeyTypes,
				clientInfoMasks, monitoredLocationName, dispatchToken);

	}

	/**
	 * Registers a data source with the controller.
	 */
	private void registerMonitoredDataSource(String monitoredDataSourceName,
			String monitoredDatabaseServerName, String[] knownDatabaseHostNamesAndIPs,
			int monitoredDatabaseServerPort, String monitoredDatabaseName, boolean monitorEnabled,
			int monitorLevel, int monitorCollectionInterval, boolean monitorIdRequired,
			int[] supportedKeyTypes, String[] clientInfoMasks, String locationName,
			int dispatchToken) throws CMXException {

		// Controller DNE. Synchronous operation cannot succeed.
		if (controllerURL_ == null) {
			// Thrown before any agent is touched, because registrationInstance_ is null whenever
			// controllerURL_ is null.
			throw new CMXException(3);
		}

		try {
			// monitorEnabled is sent as 1 for true and 2 for false. The IP list is either the
			// fixed list from the constructor or a freshly adjusted host list, and port_ is the
			// listening port held by ServerImpl.
			registrationInstance_.registerMonitorDataSource(monitoredDataSourceName,
					monitoredDatabaseServerName, knownDatabaseHostNamesAndIPs,
					monitoredDatabaseServerPort, monitoredDatabaseName,
					this.monitorServerIPs_ != null ? this.monitorServerIPs_ : adjustMonitorIPs(),
					this.port_, monitorEnabled ? 1 : 2, monitorLevel, monitorCollectionInterval,
					monitorIdRequired, supportedKeyTypes, clientInfoMasks, locationName,
					dispatchToken);

			// If the primary registration throws, this call is skipped and no key is recorded.
			if (this.httpRegistrationInstance_ != null) {
				httpRegistrationInstance_
						.registerMonitorDataSource(
								monitoredDataSourceName,
								monitoredDatabaseServerName,
								knownDatabaseHostNamesAndIPs,
								monitoredDatabaseServerPort,
								monitoredDatabaseName,
								this.monitorServerIPs_ != null ? this.monitorServerIPs_
										: adjustMonitorIPs(), this.port_, monitorEnabled ? 1 : 2,
								monitorLevel, monitorCollectionInterval, monitorIdRequired,
								supportedKeyTypes, clientInfoMasks, locationName, dispatchToken);
			}

			// The key is recorded only after every configured agent accepted it. Registering the
			// same source twice adds a second identical entry.
			synchronized (this.registeredKeys_) {
				registeredKeys_.add(new String[] { monitoredDataSourceName,
						monitoredDatabaseServerName, Integer.toString(monitoredDatabaseServerPort),
						monitoredDatabaseName, locationName });
			}
		} catch (Exception e) {
			// Any failure from either agent, checked or not, reaches the caller as an unchecked
			// RuntimeException that keeps the original as its cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the local host addresses, with the controller's IP moved to the
	 * front when the controller runs on this host.
	 * 
	 * @return the host addresses to register
	 */
	private String[] adjustMonitorIPs() {
		int foundIndex = -1;
		String[] newList = null;
		String serverIP = null;
		int index = 0;

		if (this.controllerURL_ != null) {
			// if on the same server as the controller we want the higher precedence controller IP
			String controllerURL = this.controllerURL_;
			if (controllerURL.startsWith("http://") && controllerURL.length() > 7) {
				controllerURL = controllerURL.substring(7);
			} else if (controllerURL.startsWith("https://") && controllerURL.length() > 8) {
				controllerURL = controllerURL.substring(8);
			}

			// chop the port
			int portIndex = controllerURL.lastIndexOf(':');
			// The last colon marks the port, so "ctl:8080" becomes "ctl". A leading colon at index
			// 0 is not treated as a port separator.
			if (portIndex > 0)
				controllerURL = controllerURL.substring(0, portIndex);

			// convert any hostname to IP address
			serverIP = Configuration.resolveToIPAddress(controllerURL);
			// Stops at the first local address equal to the resolved controller IP; foundIndex
			// stays -1 when there is none.
			for (int i = 0; i < Configuration.myHostAddresses__.length; i++) {
				if (serverIP.equals(Configuration.myHostAddresses__[i])) {
					foundIndex = i;
					break;
				}
			}
		}

		// For host addresses [A, B, C] where the controller resolves to C, foundIndex is 2 and the
		// result is [C, A, B]. The new array has the same length because the controller IP takes
		// the slot of the entry it replaces.
		if (foundIndex > -1) {
			// copy
			newList = new String[Configuration.myHostAddresses__.length];
			// regroup IP's moving controller IP to the top
			newList[index++] = serverIP;
			for (int i = 0; i < Configuration.myHostAddresses__.length; i++) {
				if (i != foundIndex) {
					newList[index++] = Configuration.myHostAddresses__[i];
				}
			}

			Configuration.traceMonitorIPs(logger__, "adjustMonitorIPs", newList);
			return newList;
		}

		Configuration.traceMonitorIPs(logger__, "adjustMonitorIPs", Configuration.myHostAddresses__);
		// Without a match, the shared Configuration array itself is returned and traced in its
		// original order.
		return Configuration.myHostAddresses__;

	}

	/**
	 * Return the IPs registered with the AS.
	 * 
	 * @return list of IPs
	 */
	public String[] getRegisteredIPs() {

		// Both branches of adjustMonitorIPs return an array as long as myHostAddresses__, so len
		// fits. The copy keeps callers from changing the shared array.
		int len = Configuration.myHostAddresses__.length;
		String[] returnIPs = null;
		if (this.monitorServerIPs_ == null) {
			returnIPs = new String[len];
			System.arraycopy(adjustMonitorIPs(), 0, returnIPs, 0, len);
		} else {
			// return what was given to AS at registration
			returnIPs = new String[this.monitorServerIPs_.length];
			System.arraycopy(this.monitorServerIPs_, 0, returnIPs, 0, this.monitorServerIPs_.length);
		}

		return returnIPs;
	}

	/**
	 * Deregisters a data source, regardless of the type
	 */
	private void deregisterMonitoredDataSource(String monitoredDataSourceName,
			String monitoredDatabaseServerName, int monitoredDatabaseServerPort,
			String monitoredDatabaseName, String monitoredLocationName) {

		// The lock covers both the lookup and the remote deregister calls, so registration and
		// shutdown cannot change the list in between.
		synchronized (this.registeredKeys_) {
			String[] key = null;
			String[] registeredKey = null;
			Object[] keys = null;
			int keyIndex = -1;

			// The port goes into the key as a string, so an overload that passes 0 matches only
			// keys stored with "0".
			key = new String[] { monitoredDataSourceName, monitoredDatabaseServerName,
					Integer.toString(monitoredDatabaseServerPort), monitoredDatabaseName,
					monitoredLocationName };
			keys = registeredKeys_.toArray();
			for (int i = 0; i < registeredKeys_.size(); i++) {
				registeredKey = (String[]) keys[i];
				// Arrays.equals compares element by element and treats two nulls as equal, so
				// every null slot must line up with the registered key. Only the first matching
				// entry is used.
				if (Arrays.equals(key, registeredKey)) {
					keyIndex = i;
					break;
				}
			}

			// An unknown key does nothing at all: it is not logged, does not throw and makes no
			// agent call.
			if (keyIndex != -1) {
				try {
					// Failures from either agent are caught below and logged only at FINEST, so
					// the caller never sees them.
					registrationInstance_.deregisterMonitorDataSource(registeredKey[0],
							registeredKey[1], Integer.parseInt(registeredKey[2]),
							registeredKey[3], registeredKey[4], 1);

					if (this.httpRegistrationInstance_ != null) {
						httpRegistrationInstance_.deregisterMonitorDataSource(registeredKey[0],
								registeredKey[1], Integer.parseInt(registeredKey[2]),
								registeredKey[3], registeredKey[4], 1);
					}
				} catch (Exception e) {
					if (logger__.isLoggable(Level.FINEST)) {
						DataLogger.logTrappedMonitoringException(logger__, this,
								"deregisterMonitoredDataSource", e, e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Deregisters a database server and instance as a data source.
	 */
	public void deregisterMonitoredDataSource(String monitoredDatabaseServerName,
			int monitoredDatabaseServerPort, String monitoredDatabaseorLocationName) {

		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "deregisterMonitoredDataSource", "ENTRY "
					+ Arrays.deepToString(new Object[] { monitoredDatabaseServerName,
							monitoredDatabaseServerPort, monitoredDatabaseorLocationName }));
		}

		// The third argument always goes into the database slot and the location slot stays null.
		// It therefore matches only keys registered through the server-name or host-list
		// overloads, not through registerMonitoredLocation.
		deregisterMonitoredDataSource(null, monitoredDatabaseServerName,
				monitoredDatabaseServerPort, monitoredDatabaseorLocationName, null);

	}

	/**
	 * Deregisters a client application as a data source.
	 */
	public void deregisterMonitoredDataSource(String logicalName) {

		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "deregisterMonitoredDataSource", "ENTRY "
					+ Arrays.deepToString(new Object[] { logicalName }));
		}

		// Matches only keys from the logical-name overload, whose other slots are null and whose
		// port is 0.
		deregisterMonitoredDataSource(logicalName, null, 0, null, null);

	}

	/**
	 * Deregisters a client application as a monitored location.
	 */
	public void deregisterMonitoredLocation(String monitoredLocationName) {

		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "deregisterMonitoredDataSource", "ENTRY "
					+ Arrays.deepToString(new Object[] { monitoredLocationName }));
		}
		// Matches only keys created by registerMonitoredLocation with the same name.
		deregisterMonitoredDataSource(null, null, 0, null, monitoredLocationName);

	}

}
