/*
 * Finds the monitoring and repository server details for a database connection profile by calling
 * the stored procedure OPM.DB2MON_LOC over the profile's shared connection, then parses the
 * returned string into a key/value map. Both constructors run this lookup once. A null profile, an
 * SQL error or a null result leaves the map empty, which hasOPMInfo reports. Getters read the map:
 * host getters pick a reachable address from a comma-separated list, so they may do DNS lookups
 * and network probes on each call, and numeric getters throw when their key is missing or not a
 * number. The user name and password are only set by callers, never by the lookup.
 */
package com.ibm.datatools.opmintg.util;

import com.ibm.datatools.common.util.ConnectionProfileUtility;
import com.ibm.datatools.opmintg.OPMIntgPlugin;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;

/**
 * This class provides the method to get the connection information of a OPM server
 *
 */
public class OPMServerInfo {
	/**
	 * Read with Integer.getInteger, so an unset or non-numeric property gives the default 55000.
	 */
	public static final String REST_PORT_PROPERTY = "com.ibm.datatools.opmintg.restPort";
    /**
     * Each candidate address is probed up to RETRY times with a TIMEOUT of 5000 ms, so an
     * unreachable one can take about 10 seconds.
     */
    private final int RETRY = 2;
    private final int TIMEOUT = 5000;
	/**
	 * These keys must match the procedure's output exactly, including the "M:" and "R:" prefixes.
	 */
	private final String monitorServer = "M:monitorServer";
	private final String monitorPort = "monitorPort";
	private final String keyTypes = "keyTypes";
	private final String dispatchToken = "dispatchToken";
	private final String repositoryServer = "R:repositoryServer";
	private final String repositoryPort = "repositoryPort";
	private final String dbName = "dbName";
	private final String schema = "schema";
	private final String guid = "guid";
	private String userName;
	private String password;

	/**
	 * Filled only during construction; empty means no server information was found.
	 */
	private Map<String, String> opmInfoMap;
	
	/**
	 * Constructor
	 */
	public OPMServerInfo(String monitorDBConProfileName) {
		opmInfoMap = new HashMap<String, String>();
		IConnectionProfile monitorDBConProfile = ProfileManager.getInstance().getProfileByName(monitorDBConProfileName);
		getOPMURL(monitorDBConProfile);
	}
	
	/**
	 * Constructor
	 */
	public OPMServerInfo(IConnectionProfile monitorDBConProfile) {
		opmInfoMap = new HashMap<String, String>();
		getOPMURL(monitorDBConProfile);
	}
	
	private void getOPMURL(IConnectionProfile monitorDBConProfile) {
        String opmURL = null;
		if (monitorDBConProfile == null) {
			return;
		}
		try {
		    ConnectionInfo conInfo = ConnectionProfileUtility.getConnectionInfo(monitorDBConProfile, true);
		    Connection con = conInfo.getSharedConnection();
		    // The procedure has a single VARCHAR OUT parameter holding the encoded server details.
		    CallableStatement stmt = con.prepareCall("CALL OPM.DB2MON_LOC(?)");
		    stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
		    stmt.execute();
		    opmURL = stmt.getString(1);
	        OPMIntgPlugin.writeLogInfo("120925 - OPM.DB2MON_LOC out: " + opmURL);
		    stmt.close();
		} catch (SQLException e) {
            // SQLCODE -440 means the procedure does not exist on this database; it is logged as
            // information and the map stays empty.
            if (e.getErrorCode() == -440) {
                OPMIntgPlugin.writeLogInfo("No authorized routine named \"OPM.DB2MON_LOC\" of type \"PROCEDURE\" having compatible arguments was found");
            } else {
            	OPMIntgPlugin.writeLog(e);
            }
		}
		// Runs even after a failure; a null opmURL leaves the map unchanged.
		getOPMInfo(opmURL);
	}
	
	/**
	 * to check whether has OPM information
	 * @return
	 */
	public boolean hasOPMInfo() {
		if (opmInfoMap.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * get OPM server URL; its port is 55000 unless the system property named by REST_PORT_PROPERTY
	 * gives another
	 * @return
	 */
	public String getOPMServerURL() {
		return new StringBuilder("http://").append(getMonitorServer()).append(":")
				.append(Integer.getInteger(REST_PORT_PROPERTY, 55000)).toString();

	}
	
    /**
     * generate the url to connect to reposity server
     * @return
     */
	public String getRepServerURL() {
		if (opmInfoMap.isEmpty()) {
			return "";
		}
		StringBuffer url = new StringBuffer();
		url.append(getRepositoryServer());
		url.append(":");
		url.append(getRepositoryPort());
		url.append("/");
		url.append(getPerfDBName());
		return url.toString();
	}
	
	/**
	 * get the monitor server
	 * @return
	 */
	public String getMonitorServer() {
		return getIP(opmInfoMap.get(monitorServer));
	}
	
	/**
	 * get the monitor port number
	 * @return
	 */
	public int getMonitorPort() {
		return Integer.parseInt(opmInfoMap.get(monitorPort));
	}
	
	/**
	 * get the key type
	 * @return
	 */
	public int[] getKeyType() {
        // "1,3,7" becomes {1, 3, 7}; an absent key causes a NullPointerException.
        String[] kts = opmInfoMap.get(keyTypes).split(",");
        int[] result = new int[kts.length];
        for(int i = 0; i< kts.length; i++) {
        	result[i] = Integer.parseInt(kts[i]);
        }
		return result;
	}
	
	/**
	 * Gets the dispatch token
	 * @return
	 */
	public int getDispatchToken() {
		return Integer.parseInt(opmInfoMap.get(dispatchToken));
	}

	/**
	 * Gets the repository server
	 * @return
	 */
	public String getRepositoryServer() {
        return getIP(opmInfoMap.get(repositoryServer));
	}
	
	/**
	 * get the repository port
	 * @return
	 */
	public int getRepositoryPort() {
		return Integer.parseInt(opmInfoMap.get(repositoryPort));
	}
	
	/**
	 * get the repository name
	 * @return
	 */
	public String getPerfDBName() {
		return opmInfoMap.get(dbName);
	}
	
	/**
	 * get the schema name
	 * @return
	 */
	public String getSchemaName() {
		return opmInfoMap.get(schema);
	}
	
	/**
	 * get the GUID
	 * @return
	 */
	public String getGUID() {
		return opmInfoMap.get(guid);
	}

	/**
	 * Entries are separated by ';' and pairs within an entry by '?', each split at the first '='
	 * only. For "M:monitorServer=h1,h2?monitorPort=5000;R:repositoryServer=h3", three keys are
	 * stored. Pairs without '=' are ignored, and a repeated key keeps its last value.
	 */
	private void getOPMInfo(String opmInfo) {
		if (opmInfo == null) {
			return;
		}
		java.util.StringTokenizer profiles = new java.util.StringTokenizer(opmInfo, ";");	
		
		while (profiles.hasMoreElements()) {
			String tmp = (String) profiles.nextElement();
			java.util.StringTokenizer details = new java.util.StringTokenizer(tmp, "?");
			while(details.hasMoreElements()) {
				tmp = (String) details.nextElement();
				String[] sets = tmp.split("=", 2);
				if (sets.length == 2) {
					opmInfoMap.put(sets[0], sets[1]);
				}
			}
		}
	}	
	
	/**
	 * Each comma-separated name is resolved and sorted by address family, and names that cannot be
	 * resolved are dropped. A reachable IPv4 entry is preferred; IPv6 entries are tried only when
	 * none answers. The original string is returned, not the resolved address.
	 */
	private String getIP(String ipstr) {
		if (ipstr == null) {
			return null;
		}
		String[] ips = ipstr.split(",");
		if (ips == null) {
			return null;
		}
		List<String> ipv4 = new ArrayList<String>();
		List<String> ipv6 = new ArrayList<String>();
		for(int i = 0; i< ips.length; i++) {
			InetAddress address;
			try {
				address = java.net.InetAddress.getByName(ips[i]);
				if (address instanceof Inet4Address) {
					ipv4.add(ips[i]);
				} else if (address instanceof Inet6Address) {
					ipv6.add(ips[i]);
				}
			} catch (UnknownHostException e) {
				// unresolvable entries are skipped
			}
		}
		String ip = getValidIP(ipv4);
		if (ip != null) {
			return ip;
		} else {
			return getValidIP(ipv6);
		}
	}

	/**
	 * Returns the first entry that answers a reachability probe within RETRY attempts; lookup or
	 * probe errors are printed and the next entry is tried, and null means none answered.
	 */
	private String getValidIP(List<String> ipList) {
		for(String ip: ipList) {
			try {
				InetAddress address = java.net.InetAddress.getByName(ip);
				for(int i = 0; i<RETRY; i++) {
					if (address.isReachable(TIMEOUT)) {
						return ip;
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
