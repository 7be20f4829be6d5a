package com.ibm.datatools.opmintg.scratchpad;

import com.ibm.datatools.common.util.ConnectionProfileUtility;
import com.ibm.datatools.common.util.DB2Version;
import com.ibm.datatools.opmintg.OPMIntgPlugin;
import com.ibm.datatools.opmintg.OPMServiceException;
import com.ibm.datatools.opmintg.OPMServicesManager;
import com.ibm.datatools.opmintg.util.DB2JDBCURL;
import com.ibm.datatools.perf.repository.api.config.IRSFeatureConfiguration;
import com.ibm.datatools.perf.repository.api.config.plugins.zos.IZOSPluginFeatureConfiguration;
import com.ibm.datatools.perf.repository.api.profile.Feature;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;
import com.ibm.datatools.perf.repository.api.profile.IManagedDatabase;
import com.ibm.datatools.perf.repository.profile.DatabaseType;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.datatools.connectivity.IConnectionProfile;

/**
 * The monitor active checker class.
 * 
 *
 */
public class MonitorChecker {
	
	/**
	 * The trace ID for getthe profile service.
	 */
	public static final String TRACE_ID_MONITORCHECKER_GET_PROFILE_SVC = "MonitorChecker.isMonitoringActive.getProfileService";	
	
	/**
	 * All is good.
	 */
	public static final int OK = 0;
	
	/*
	 * The monitored DB's information does not match the passed in the database connection information.
	 */
	public static final int NOT_MATCHED = -1;
	
	/**
	 * The return code when the monitor is not active for the passed-in database.
	 */
	public static final int ERROR_MONITOR_NOT_ACTIVE = -2;
	
	/**
	 * Faile to query the OPM database for monitored database.
	 */
	public static final int ERROR_MONITOR_EXCEPTION = -4;
	
	/**
	 * A common error code when one of the connection profile info is not passed in.
	 */
	public static final int ERROR_CONNINFO_IS_NULL = -7;
	
	/**
	 * The monitor checker is called with some of the monitored DB information is null.
	 */
	public static final int ERROR_SOMEINFO_IS_NULL = ERROR_CONNINFO_IS_NULL - 3;
	
	/**
	 * The exception when the profile query fails.
	 */
	protected Exception exception = new Exception("dummy");

	/**
	 * The connection profile to the opm database.
	 */
	protected IConnectionProfile opmConProfile;
	
	/**
	 * The monitored database object that to check its monitor active status
	 */
	protected IManagedDatabase managedDB;
	
	/**
	 * The target monitored database connection profile, which is opened from the managed database.
	 * We use this connection properties to map to the managedDB object.
	 */
	protected IConnectionProfile targetConProfile;
	
	/**
	 * Constructor.
	 * 
	 * @param opmCon The connection profile to the repository server.
	 * @param manamgedDB The monitored database to check.
	 * @param targetConProfile The connection profile of the target database.
	 */
	public MonitorChecker(IConnectionProfile opmCon, IManagedDatabase manamgedDB, IConnectionProfile targetConProfile) {
		this.opmConProfile = opmCon;
		this.managedDB = manamgedDB;
		this.targetConProfile = targetConProfile;
	}
	
	/**
	 * Matches the monitored database against the target connection profile (database name, host, port
	 * and version) and, if they match, checks whether the monitor is active for it.
	 * 
	 * Return:
	 *    OK, f the monitor is set-up for the selected database, otherwise, returns one of the negative error codes.
	 */
	public int testConnection() {
		// Only the target profile is checked here; managedDB is used without a null check, so
		// callers must always supply it.
		if (null == this.targetConProfile) {
			return ERROR_CONNINFO_IS_NULL;
		}

		String dbName;
		// LUW databases are identified by database name, all other types by location; either way
		// the value is upper-cased and compared case-insensitively.
		if(this.managedDB.getDatabaseType() == DatabaseType.DB2_LUW) {
			dbName = this.managedDB.getDatabaseName();
		} else {
			dbName = this.managedDB.getLocation();
		}
		dbName = dbName.toUpperCase();
		// Resolved to an IP address so that a host name and an IP literal can be compared. It is
		// null when the name cannot be resolved, which ends in ERROR_SOMEINFO_IS_NULL.
		String host = getMonitoredDBConIP();
		// Converted to a string to compare with the port parsed from the JDBC URL, e.g. 50000
		// becomes "50000".
		String port =  this.managedDB.getPort() + "";	
		// Normalized so raw versions with padding compare equal to the three-part target version,
		// e.g. "09.05.0300" becomes "9.5.3".
		String dbVersion = getNormalizedVersion(this.managedDB.getDatabaseVersion());
		
		OPMIntgPlugin.writeLogInfo("MonitorChecker - uniqueID: " + this.managedDB.getUniqueID());

		DB2JDBCURL parser2 = new DB2JDBCURL(getTargetConURL());
		String dbName2 = ConnectionProfileUtility.getDatabaseName(this.targetConProfile);
		dbName2 = dbName2.toUpperCase();
		String host2 = parser2.getIP();
		String port2 = parser2.getPort();	
		// The target version only carries version, release and mod, so both sides are cut to three
		// parts before comparison.
		String dbVersion2 = getNormalizedVersion(getTargetDBVersion());
		
		StringBuffer sb = new StringBuffer();
		sb.append("Comparing mdb vs. connInfo\n");
		sb.append("dbName: " + dbName + " - " + dbName2 + "\n");
		sb.append("host: " + host + " - " + host2 + "\n");
		sb.append("port: " + port + " - " + port2 + "\n");
		sb.append("dbVersion: " + dbVersion + " - " + dbVersion2 + "\n");
			
		// check if the monitored DB connection info matches the target connection profile info. This will reduce the amount of db monitoring service
		// round trips to the repository DB when the information is not matched anyway.
		OPMIntgPlugin.writeLogInfo("MonitorChecker.isMonitoredDBMatched - " + sb.toString());

		// Match regardless of the OS type.
		if (null != dbName &&  null != dbName2 && null != host && null != host2 && null != port && null != port2) {
			// Exact match on name, resolved host and port. Only LUW also requires the version to
			// match, and only when the monitored version is known.
			if(dbName.equalsIgnoreCase(dbName2) && host.equalsIgnoreCase(host2) && port.equalsIgnoreCase(port2)) {
				// LUW
				if( this.managedDB.getDatabaseType() == DatabaseType.DB2_LUW ) {
					// the version must match as well when the monitored DB's version is known.
					if(null != dbVersion && !dbVersion.equalsIgnoreCase(dbVersion2)) {
						return NOT_MATCHED;
					}
					return isMonitoringActive();
				} else {
					return isMonitoringActive();
				}
			}
			else {
				// match with the opm port and dbname, essentially handle case 3: the target connects through localhost,
				// so compare the monitored DB's host with the IPs of the local machine.
				if(dbName.equalsIgnoreCase(dbName2) && port.equalsIgnoreCase(port2) && (null == dbVersion || dbVersion.equalsIgnoreCase(dbVersion2))) {
					// Case 3: the target connects through loopback, so its host is matched against
					// this machine's non-loopback IPv4 addresses instead.
					if(host2.equalsIgnoreCase("localhost") || host2.equalsIgnoreCase("127.0.0.1")) {
						OPMIntgPlugin.writeLogInfo("MonitorChecker.isMonitoredDBMatched - handle case 3.");
						List<String> ipList = getIPsFromLocal();
						Iterator iterator = ipList.iterator();
						while(iterator.hasNext()) {
							String ip = (String) iterator.next();
							OPMIntgPlugin.writeLogInfo("MonitorChecker.isMonitoredDBMatched - ip: " + ip);
							if (host.equalsIgnoreCase(ip)) {
								return isMonitoringActive();
							}
						}	
						return NOT_MATCHED;
					}
				} 

				// Any other mismatch, including a loopback target whose version differs, is
				// reported as not matched and never queries the repository.
				return NOT_MATCHED;
			}  
		}
		
		// We end up here only when some of the connection information is missing.
		return this.ERROR_SOMEINFO_IS_NULL;
	}

	/**
	 * Gets the connected DB's version.
	 * 
	 * @return the connected DB's version.
	 */
	private String getTargetDBVersion() {
		DB2Version dbVersionObj = DB2Version.getSharedInstance(targetConProfile);
		// Keep in mind, the following return only returns the first three parts of the DB version, 
		// for example, v9.5.3.6. [This String returned: 9.5.3 ]
		String dbVersion2 = dbVersionObj.getVersion() + "." + dbVersionObj.getRelease() + "." + dbVersionObj.getMod();
		return dbVersion2;
	}
	
	/**
	 * Gets the IP of the monitored database host.
	 * @return
	 */
	private String getMonitoredDBConIP() {
		// Cases 1 and 2: a loopback monitored host is taken to be the repository server's machine,
		// so the IP from the repository profile's URL is used instead.
		String host = managedDB.getHostName();
		// handle case 1 and 2. Here we make assumption for both case 1 or 2 that the OPM server is in the same machine of the MDB.
		if (host.equalsIgnoreCase("localhost") || host.equalsIgnoreCase("127.0.0.1")) {
			return getOpmIP();
		} else {
			return getIPfromHost(host);
		}
	}
	
	/**
	 * Gets the JDBC URL of the target connection profile.
	 * 
	 * @return the JDBC URL of the target connection profile.
	 */
	private String getTargetConURL() {
		String url = ConnectionProfileUtility.getURL(this.targetConProfile);
		return url;
	}

	/**
	 * Gets the URL of the repository server profile.
	 * @return the URL.
	 */
	private String getOpmURL() {
		String url = ConnectionProfileUtility.getURL(this.opmConProfile);
		return url;
	}
	
	private String getOpmIP() {
		String url = getOpmURL();
		DB2JDBCURL parser = new DB2JDBCURL(url);
		String ip = parser.getIP();
		return ip;
	}

	/**
	 * Gets the exception if it occurred during the query for monitored database list
	 * 
	 * @return the exception 
	 */
	public Exception getException() {
		return this.exception;
	}
	
	/**
	 * This function tests to see if the monitor for the specific manged database is set up or not. 
	 * 
	 * Return:
	 *    OK, f the monitor is set-up for the selected database, otherwise, returns one of the negative error codes.
	 */
	public int isMonitoringActive() {

		OPMServicesManager srvManager = OPMServicesManager.getInstance();
		IBasicProfileService profService = null;
		IRSFeatureConfiguration rsfc = null;
		
		try {

			profService = srvManager.getOPMBasicProfileService(opmConProfile, TRACE_ID_MONITORCHECKER_GET_PROFILE_SVC);

			if( this.managedDB.getDatabaseType() == DatabaseType.DB2_LUW ) {

				Feature opmRepositoryServerFeature = new Feature(IRSFeatureConfiguration.class, null);

				rsfc = (IRSFeatureConfiguration) profService.retrieveFeatureConfiguration(
						opmRepositoryServerFeature, this.managedDB.getUniqueID());

				if (rsfc != null && rsfc.isMonitoringActive()){
					return OK;
				}
				else {
					OPMIntgPlugin.writeLogInfo("Monitor is not active");
					return ERROR_MONITOR_NOT_ACTIVE;
				}
			}

			if( this.managedDB.getDatabaseType() == DatabaseType.DB2_zOS ) {

				Feature opmRepositoryZOSFeature = new Feature(IZOSPluginFeatureConfiguration.class, null);

				IZOSPluginFeatureConfiguration zosFC = (IZOSPluginFeatureConfiguration) profService
				.retrieveFeatureConfiguration(opmRepositoryZOSFeature,
						this.managedDB.getUniqueID());

				if(zosFC.isMonitoringActive())
					return OK;
				else {
					OPMIntgPlugin.writeLogInfo("Monitor is not active");
					return ERROR_MONITOR_NOT_ACTIVE;
				}

			}
		} catch (Exception e) {
			// Kept so callers can read the cause through getException after
			// ERROR_MONITOR_EXCEPTION.
			this.exception = e;
			OPMIntgPlugin.writeLog(e);
			return ERROR_MONITOR_EXCEPTION;
		} finally {
			if( profService != null ) {
				try {
					OPMServicesManager.getInstance().releaseConnectionLock(opmConProfile, TRACE_ID_MONITORCHECKER_GET_PROFILE_SVC);
				} catch (OPMServiceException e) {
					OPMIntgPlugin.writeLog(e);
				}
			}
		}

		// Other database types are not checked.
		return OK;
	}
	
	// Gets the IP for the specified host name.
    private String getIPfromHost(String hostname) {
    	java.net.InetAddress smAddress = null;
    	try {
			smAddress = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			// A null host makes testConnection return ERROR_SOMEINFO_IS_NULL rather than
			// NOT_MATCHED.
			return null;
		}
        return smAddress.getHostAddress();
    }
    
    /**
     * Returns the normalized version string of the database version. Leading zeros are trimmed off
     * the version, release and mod numbers, and trailing zeros are trimmed off the mod number
     * (For example, 120 is resolved as 12).
     * @param db2Version The raw version string
     * @return 
     */
    private String getNormalizedVersion(String db2Version) {
    	// Needs at least three dot-separated parts, or StringTokenizer throws
    	// NoSuchElementException; any parts after the third are dropped.
    	if(null != db2Version) {
    		StringTokenizer st = new StringTokenizer(db2Version, ".");
        	String version = tripOffZero(st.nextToken());
        	String release = tripOffZero(st.nextToken());
        	String mod = tripOffZero(st.nextToken());
        	mod = tripOffZeroFromRight(mod);
        	
        	StringBuffer sb = new StringBuffer();
        	sb.append(version).append('.').append(release).append('.').append(mod);	
        	
        	return sb.toString();
    	} else {
    		return null;
    	}
    }
    
    /**
     * Trims off the leading zeros. This is used to resolve the case where a number is in a format such as 09.
     * @param str
     * @return
     */
    private String tripOffZero(String str) {
    	// A part made only of zeros is returned unchanged, e.g. "00" stays "00" and "0" stays "0".
    	for ( int i = 0; i < str.length(); i ++) {
    		char c = str.charAt(i);
    		if (c >= '1' && c <= '9') {
    			return str.substring(i);
    		}
    	}

    	return str;
    }
    /**
     * Trips off the training zeros from the right.
     * @param mod
     * @return
     */
    private String tripOffZeroFromRight(String mod) {

    	// At least one character is always kept, so "0" stays "0" while "120" becomes "12". As a
    	// result, mod values 10 and 1 normalize to the same string.
    	while ( mod.length() > 1 && mod.charAt(mod.length() - 1) == '0') {
    		mod = mod.substring(0, mod.length() - 1);
    	}
    	
    	return mod;
    	
    }

	/**
	 * Gets the set of IPs from the LOCAL machine (per we could connect to) 
	 * by looking for all the network interface that is NOT localhost.
	 * @return
	 */
	protected List<String> getIPsFromLocal() {
		ArrayList<String> addrList = new ArrayList<String>();
		Enumeration<NetworkInterface> networks = null;
		try {
			networks = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		while (networks.hasMoreElements()) {
			NetworkInterface nw = networks.nextElement();
			Enumeration<InetAddress> addrs = nw.getInetAddresses();
			while(addrs.hasMoreElements()) {
				InetAddress inet = addrs.nextElement();
				
				String ip = inet.getHostAddress();
				// Loopback is skipped because the caller only reaches this code when the target
				// host is loopback.
				if(ip.equalsIgnoreCase("127.0.0.1") ) continue;
				// Skip IPv6 addresses.
				if(ip.indexOf(":") > 0) continue;
				addrList.add(ip);
			}
		}
		return addrList;
	}	

}
