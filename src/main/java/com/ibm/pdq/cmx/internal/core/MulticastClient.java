package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class MulticastClient {
	final String ADDRESS = "239.255.255.253";
	final int TTL = 10; 			// multicast time-to-live (hops)
	
	private static java.util.logging.Logger logger_ = Log.getGlobalLogger();

	static InetAddress localhostAddress__ = null;
	
	static {
		
		localhostAddress__ = (InetAddress)AccessController.doPrivileged (
											new PrivilegedAction<InetAddress> () {
												public InetAddress run() {
													try {
														return InetAddress.getLocalHost();
													} catch (UnknownHostException e) {
														if (logger_ != null) {
															DataLogger.logTrappedMonitoringException(logger_, "MulticastClient", "run", e, "unable to obtain local host");
														}
														return null;
														
													}
												}

											}
		);

		
	}

	public String locate (int port, String serviceId) {
		if (logger_ != null) {
			DataLogger.logAtLevelFiner(logger_, this, "locate", "ENTRY " + java.util.Arrays.deepToString(new Object[] { port, serviceId }));
		}

		// [0] = server found on the local host, [1] = remote server
		String[] lookupResults = { null, null };
		
		MulticastSocket socket = null;
		try {
			socket = new MulticastSocket(port);
			socket.setTimeToLive(TTL);
			InetAddress group = InetAddress.getByName(ADDRESS);
			socket.joinGroup(group);

			JSONArray json = new JSONArray();
			json.add("multicastclient");
			json.add(serviceId);
			String msg = json.serialize();

			sendAndReceiveRequests(port, lookupResults, socket, group, msg, 2000);

			if (lookupResults[0] == null && lookupResults[1] == null) {
				// Retry with a longer wait
				sendAndReceiveRequests(port, lookupResults, socket, group, msg, 8000);

				if (lookupResults[0] == null && lookupResults[1] == null) {
					// Retry with a longer wait
					sendAndReceiveRequests(port, lookupResults, socket, group, msg, 10000);
				}

			}

		} catch (Throwable t) {
			if (logger_ != null) {
				DataLogger.logTrappedMonitoringException(logger_, this, "locate", t, "unable to locate multicast server");
			}
		} finally {
			try {
				if (null != socket) {
					socket.close();
				}
			} catch (Throwable e) {
				
			}
		}

		String retVal = (lookupResults[0] != null) ? lookupResults[0] : lookupResults[1];
		
		if (logger_ != null) {
			DataLogger.exit(logger_, this, "locate", retVal);
		}

		return retVal;
	}
	
	/**
	 * Send a multicast packet requesting the CMX Server's location
	 * "multicastserver" is the response to the request
	 * 
	 * @param port Port number to send to
	 * @param lookupResults The results
	 * @param socket Which socket to use
	 * @param group The InetAddress group to multicast to
	 * @param msg The request
	 * @param timeoutInterval How long to listen for the response
	 */
	private void sendAndReceiveRequests(int port, String[] lookupResults, MulticastSocket socket, InetAddress group, String msg, long timeoutInterval) {

		try {
			byte[] data = msg.getBytes();
			DatagramPacket reqpacket = new DatagramPacket(data, data.length, group, port);
			if (logger_ != null) {
				DataLogger.logMonitorMessage(logger_, this, "sendAndReceiveRequests", "autodiscovery request sent: " + msg);
			}
			socket.send(reqpacket);
			long timeout = System.currentTimeMillis() + timeoutInterval;
			while (timeout > System.currentTimeMillis()) {
				byte[] buf = new byte[300];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				long time = timeout - System.currentTimeMillis();
				int soTimeout = (int) (time <= 0 ? 1 : time);
				socket.setSoTimeout(soTimeout);
				socket.receive(packet);

				String s = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
				JSONArray json = JSONArray.parse(s);
				if (json.get(0).toString().equals("multicastserver")) {
					String url = json.get(1).toString();
					if (packet.getAddress().equals(localhostAddress__)) {
						// found local server
						if (logger_ != null) {
							DataLogger.logMonitorMessage(logger_, this, "sendAndReceiveRequests", "found local server at url=" + url);
						}
						lookupResults[0] = url;
					}
					else {
						// keep searching til timeout in case there is a local cmx server up and running
						if (logger_ != null) {
							DataLogger.logMonitorMessage(logger_, this, "sendAndReceiveRequests", "found remote server at url=" + url);
						}
						lookupResults[1] = url;
					}
				}
			}
		} catch (Throwable t) {

		}

	}

}
