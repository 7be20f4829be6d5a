package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the pool of references to CMX data source control objects
 * (ControlDataSourceImpl). The pool is also responsible for scheduling lookup
 * tasks for all ControlDataSourceImpl objects.
 */
public class ControlDataSourcePool {
	/** The pool of references to existing ControlDataSourceImpl */
	private Map<String, ControlDataSourceImpl> pool_ = new HashMap<String, ControlDataSourceImpl>();
	/** The logger */
	private static Logger logger__ = Log.getCMXClientLogger();
	/**
	 * The single instance of this class used for all lookups in this java
	 * virtual machine (process).
	 */
	private static ControlDataSourcePool instance__ = new ControlDataSourcePool();
	/** The timer object used for scheduling lookups for all data sources. */
	private Timer timer_;

	/** Private constructor that initializes the lookup timer. */
	private ControlDataSourcePool() {
		// The timer thread is a daemon, so pending lookups never keep the JVM alive.
		timer_ = new Timer(DataLogger.getShortName(this), true);
	}

	/** Returns the single pool instance. */
	public static ControlDataSourcePool getInstance() {
		return instance__;
	}

	/**
	 * Returns pool of references to ControlDataSourceImpl.
	 */
	public Map<String, ControlDataSourceImpl> getPool() {
		// This is the live map, not a copy; callers that walk it must lock on it the way this
		// class does.
		return pool_;
	}

	/**
	 * Returns a pooled ControlDataSourceImpl corresponding to the parameter
	 * signature, or creates a new ControlDataSourceImpl if this is the first
	 * signature for this data source. For OCM controllers the dataSourceId
	 * field is used for the lookup. Otherwise the db logical name, the location
	 * name, or the servername with port and databasename are used for the lookup.
	 */
	public ControlDataSourceImpl getPooledInstanceOrCreateCDS(
			Service.ControllerType controllerType,
			Map<String, Object> dataSourceDescriptorMap, int dataSourceId,
			String logicalName, String server, String port, String database,
			String locationName) {
		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this,
					"getPooledInstanceOrCreateCDS",
					"ENTRY " + Arrays.deepToString(new Object[] { logicalName, server, port,
							database, locationName }));
		}
		ControlDataSourceImpl cds = null;
		String key = null;

		// OCM entries are keyed by the bare id, so "42" can never match a composite key, which
		// always holds four colons.
		if (controllerType == Service.ControllerType.OCM) {
			key = String.valueOf(dataSourceId);
		} else {
			if (logicalName != null) {
				key = createKey(logicalName); 
			}
			else if(locationName != null) {
				key = createKey(null, null, null, locationName, false); 
			}
			else {
				// Only this branch resolves the server name to an IP, so "dbhost" and its address
				// map to the same pooled entry.
				key = createKey(server, port, database, null, true); 
			}
		}
		// Lookup and insert share one lock so two callers with the same key never create two
		// instances; the logging stays outside it.
		synchronized (pool_) {
			cds = pool_.get(key);
			// The first signature for a key wins; later calls with other descriptor values get the
			// existing instance unchanged.
			if (cds == null) {
				cds = new ControlDataSourceImpl(controllerType,
						dataSourceDescriptorMap, logicalName, server, port,
						database, true, locationName);
				pool_.put(key, cds);
			}
		}
		if (logger__.isLoggable(Level.FINE)) {
			if (cds != null) {
				DataLogger.logControlDataSource(logger__, this,
						"getPooledInstanceOrCreateCDS", cds);
			}
			DataLogger.exit(logger__, this, "getPooledInstanceOrCreateCDS", cds);
		}
		return cds;
	}

	/**
	 * Removes the ControlDataSourceImpl registered under the given data source
	 * id, if it was created for an OCM controller. Other pooled entries are
	 * not purged.
	 */
	public void removeCDSFromPool(int dataSourceId) {

		synchronized (pool_) {
			ControlDataSourceImpl cds = pool_
					.get(String.valueOf(dataSourceId));
			// An id-shaped key held by a non-OCM entry is left in place.
			if ((cds != null)
					&& (cds.getControllerType() == Service.ControllerType.OCM)) {
				pool_.remove(String.valueOf(dataSourceId));
			}
		}
	}

	/**
	 * Creates the hash key for the map based on the input signature
	 * 
	 */
	public static String createKey(String logicalName,
			String databaseServerName, String databaseServerPort,
			String databaseName, String locationName, boolean bResolveToIP) {
		
		// Null fields become a placeholder so each position in the key stays fixed; for example
		// createKey("LN") gives "LN:<unspecified>:<unspecified>:<unspecified>:<unspecified>".
		if (logicalName == null) {
			logicalName = "<unspecified>";
		}
		if (databaseServerName == null) {
			databaseServerName = "<unspecified>";
		}
		else if (bResolveToIP) {
			databaseServerName = Configuration.resolveToIPAddress(databaseServerName);
		}
		if (databaseServerPort == null) {
			databaseServerPort = "<unspecified>";
		}
		if (databaseName == null) {
			databaseName = "<unspecified>";
		}
		if (locationName == null) {
			locationName = "<unspecified>";
		}
		StringBuilder sb = new StringBuilder();
		// The logical name and port keep their case, while server, database and location are
		// upper-cased, so "db1" and "DB1" share a key.
		sb.append(logicalName);sb.append(':');
		sb.append(databaseServerName.toUpperCase());sb.append(':');
		sb.append(databaseServerPort);sb.append(':');
		sb.append(databaseName.toUpperCase());sb.append(':');
		sb.append(locationName.toUpperCase());
		String key = sb.toString();
		return key;
	}

	public static String createKey(String databaseServerName,
			String databaseServerPort, String databaseName, String locationName, boolean bResolveToIP) {
		return createKey(null, databaseServerName, databaseServerPort,
				databaseName, locationName, bResolveToIP);
	}

	public static String createKey(String logicalName) {
		return createKey(logicalName, null, null, null, null, false);
	}

	/**
	 * Schedules a lookup recurring at the given period and with the first
	 * lookup to run delay milliseconds from the time scheduleLookupTask is
	 * invoked.
	 * 
	 * @param task
	 *            The TimerTask that will perform the lookup
	 * @param delay
	 *            The number of milliseconds to wait before launching the lookup
	 * @param period
	 *            The number of milliseconds to wait between successive lookups
	 */
	public void scheduleLookupTask(TimerTask task, long delay, long period) {
		if (logger__.isLoggable(Level.FINEST)) {
			DataLogger.logAtLevelFiner(logger__, this, "scheduleLookupTask",
					"ENTRY " + Arrays.deepToString(new Object[] { task, delay, period }));
		}
		// This always uses the singleton's timer; a cancelled timer or a negative delay makes
		// Timer.schedule throw.
		instance__.timer_.schedule(task, delay, period);
	}

	/**
	 * Schedules a single instance lookup with the first lookup run delay
	 * milliseconds from the time scheduleLookupTask is invoked.
	 * 
	 * @param task
	 *            The TimerTask that will perform the lookup
	 * @param delay
	 *            The number of milliseconds to wait before launching the lookup
	 */
	public void scheduleLookupTask(TimerTask task, long delay) {
		if (logger__.isLoggable(Level.FINEST)) {
			DataLogger.logAtLevelFiner(logger__, this, "scheduleLookupTask",
					"ENTRY " + Arrays.deepToString(new Object[] { task, delay }));
		}
		instance__.timer_.schedule(task, delay);
	}
}
