package com.ibm.datatools.opmintg.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host and port of a type 4 JDBC URL such as jdbc:db2://host:50000/SAMPLE.
 */
public class DB2JDBCURL {

	private String host;
	private String port;

	public DB2JDBCURL(String url) {
		// A null URL, or one without "//", leaves both host and port null.
		int start = url == null ? -1 : url.indexOf("//");
		if (start < 0) {
			return;
		}
		start += 2;
		// The first '/' after the host ends the host:port part. Without one, the rest of the URL
		// is used.
		int end = url.indexOf('/', start);
		String hostPort = url.substring(start, end < 0 ? url.length() : end);
		// The last colon splits host from port. For example, "host:50000" gives host "host" and
		// port "50000".
		int colon = hostPort.lastIndexOf(':');
		host = colon < 0 ? hostPort : hostPort.substring(0, colon);
		port = colon < 0 ? null : hostPort.substring(colon + 1);
	}

	/**
	 * The host's IP address, or null when the URL has no host or it cannot be resolved.
	 */
	public String getIP() {
		if (host == null || host.length() == 0) {
			return null;
		}
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * The port as written in the URL, or null when it has none.
	 */
	public String getPort() {
		return port;
	}
}
