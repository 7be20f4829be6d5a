/*
 * Stand-in for the performance monitor's REST side (a server that can't be had here), on a loopback port:
 * a login that hands out a session cookie, and the profiler's time frames and statement metrics, answered
 * from the workload rows given to it (POST /workload, form fields: database, application, time (ms, default
 * now), sql, and any E2EMetricType name with its value). Start it with
 *   java -cp CP com.ibm.datatools.perf.standin.MonitorRestStandIn <port> <user> <password>
 * location() is the monitor's OPM.DB2MON_LOC procedure for a Derby database.
 */
package com.ibm.datatools.perf.standin;

import com.ibm.datatools.opmintg.scratchpad.OPMHashUtilities;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.E2EMetricType;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One request per connection, served in turn.
 */
public class MonitorRestStandIn {

	private static final String PROFILER = "/services/rest/e2eProfilerService/";

	private record Row(String database, String application, long time, Map<String, String> metrics) {
	}

	/** One HTTP exchange: the request's path, cookie and body, and the reply's headers. */
	private static class Exchange {
		String path;
		String cookie;
		String body = "";
		String headers = "";
	}

	private final ServerSocket server;
	private final String user;
	private final String password;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final List<Row> rows = new ArrayList<Row>();

	MonitorRestStandIn(int port, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		new MonitorRestStandIn(Integer.parseInt(args[0]), args[1], args[2]).serve();
	}

	/**
	 * OPM.DB2MON_LOC of a monitored Derby database (PARAMETER STYLE JAVA, READS SQL DATA): the monitor
	 * is on this machine and knows the database by the last part of its name.
	 */
	public static void location(String[] location) throws SQLException {
		String url = DriverManager.getConnection("jdbc:default:connection").getMetaData().getURL();
		location[0] = "M:monitorServer=" + InetAddress.getLoopbackAddress().getHostAddress() + "?schema="
				+ url.substring(Math.max(url.lastIndexOf(':'), url.lastIndexOf('/')) + 1);
	}

	private void serve() {
		while (true) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Exchange x = new Exchange();
				x.path = in.readLine().split(" ")[1];
				int length = 0;
				for (String line; !(line = in.readLine()).isEmpty();) {
					String[] header = line.split(":\\s*", 2);
					if (header[0].equalsIgnoreCase("Content-Length")) {
						length = Integer.parseInt(header[1]);
					} else if (header[0].equalsIgnoreCase("Cookie")) {
						x.cookie = header[1];
					}
				}
				char[] body = new char[length];
				for (int n = 0; n < length;) {
					n += in.read(body, n, length - n);
				}
				x.body = new String(body);
				String reply = x.path.equals("/services/loginService") ? login(x) : x.path.equals("/workload") ? add(form(x.body))
						: x.path.startsWith(PROFILER) ? profiler(x) : "404 No such service";
				byte[] bytes = reply.substring(4).getBytes(StandardCharsets.UTF_8);
				OutputStream out = socket.getOutputStream();
				out.write(("HTTP/1.1 " + reply.substring(0, 3) + " X\r\n" + x.headers + "Content-Length: " + bytes.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(bytes);
			} catch (IOException | RuntimeException e) {
				// a broken request: serve the next one
			}
		}
	}

	/**
	 * Records one statement of an application's workload, measured at the given time; metrics
	 * not given are 0. The statement's hash id is computed the plug-in's way.
	 */
	private synchronized String add(Map<String, String> form) {
		Map<String, String> metrics = new HashMap<String, String>();
		for (E2EMetricType type : E2EMetricType.values()) {
			metrics.put(type.name(), form.getOrDefault(type.name(), "0"));
		}
		String sql = form.get("sql");
		metrics.put(E2EMetricType.TopSQLStatementsText.name(), sql);
		metrics.put(E2EMetricType.TopSQLStatementsTextLong.name(), sql);
		metrics.put(E2EMetricType.TopSQLStatementHashId.name(),
				String.valueOf(new OPMHashUtilities().hashCodeFowler(sql, Integer.MAX_VALUE)));
		String time = form.get("time");
		rows.add(new Row(form.get("database"), form.get("application"),
				time == null ? System.currentTimeMillis() : Long.parseLong(time), metrics));
		return "200 Recorded";
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	/** The reply: its status code, a blank, its text. */
	private String login(Exchange x) {
		Map<String, String> form = form(x.body);
		if (user.equals(form.get("j_username")) && password.equals(form.get("j_password"))) {
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			x.headers = "Set-Cookie: session=" + session + "; Path=/\r\n";
			return "200 <rest:response><resultcode>success</resultcode><message>User " + user
					+ " logged in.</message></rest:response>";
		}
		return "200 <rest:response><resultcode>REST-2001E</resultcode><message>Invalid user or password."
				+ "</message></rest:response>";
	}

	private synchronized String profiler(Exchange x) {
		if (x.cookie == null || !sessions.contains(x.cookie.replace("session=", ""))) {
			return "401 Not logged in";
		}
		String operation = x.path.substring(PROFILER.length());
		if (operation.startsWith("getTimeFrames/")) {
			String database = operation.substring("getTimeFrames/".length());
			long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
			for (Row row : rows) {
				if (row.database.equals(database)) {
					first = Math.min(first, row.time);
					last = Math.max(last, row.time);
				}
			}
			JSONObject frames = new JSONObject();
			if (first <= last) {
				JSONArray level1 = new JSONArray();
				level1.add(first);
				level1.add(last);
				frames.put("AGG_LEVEL_1", level1);
			}
			return "200 " + frames;
		} else if (operation.equals("getProfilerMetrics")) {
			JSONArray request = new JSONArray(x.body);
			JSONObject window = (JSONObject) request.get(0);
			JSONArray ids = (JSONArray) request.get(2);
			JSONArray found = new JSONArray();
			for (Row row : rows) {
				if (row.database.equals(window.get("connId")) && row.application.equals(request.get(1))
						&& row.time >= (Long) window.get("startTime") && row.time <= (Long) window.get("endTime")
						&& (ids == null || ids.contains(Long.valueOf(row.metrics.get(E2EMetricType.TopSQLStatementHashId.name()))))) {
					JSONObject metrics = new JSONObject();
					metrics.putAll(row.metrics);
					found.add(metrics);
				}
			}
			return "200 " + found;
		}
		return "404 No such service";
	}
}
