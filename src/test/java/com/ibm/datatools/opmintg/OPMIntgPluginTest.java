/*
 * Tests the plug-in as it runs from its jar inside an OSGi framework, calling its classes by
 * reflection through the bundle's class loader. A shared set-up finds an IPv4 address for this
 * machine and creates an in-memory Derby database. It registers the monitor's services, which list
 * two databases on that address, one monitored and one not, and installs the API bundles before
 * the plug-in. The tests cover profile lookup, connection locking, port and monitor checks,
 * metrics read over HTTP and the scratch pad. Each uses proxied connection profiles that hand out
 * the Derby connection.
 */
package com.ibm.datatools.opmintg;

import static com.ibm.datatools.opmintg.Workbench.call;
import static com.ibm.datatools.opmintg.Workbench.proxy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.datatools.opmintg.scratchpad.CMXPortGetter;
import com.ibm.datatools.opmintg.scratchpad.MetricsGetter;
import com.ibm.datatools.opmintg.scratchpad.MetricsResult;
import com.ibm.datatools.opmintg.scratchpad.MonitorChecker;
import com.ibm.datatools.opmintg.scratchpad.MonitorsGetter;
import com.ibm.datatools.opmintg.scratchpad.ScratchPadResult;
import com.ibm.datatools.opmintg.scratchpad.ScratchPadResultManager;
import com.ibm.datatools.opmintg.util.OPMServerInfo;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.E2EMetricType;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;
import com.ibm.datatools.perf.repository.profile.DatabaseType;
import com.ibm.datatools.perf.standin.MonitorRestStandIn;
import com.ibm.datatools.perf.standin.MonitorServicesStandIn;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

public class OPMIntgPluginTest {

	/**
	 * One directory is shared by all tests for the framework's files, and activatorStartsAndStops
	 * works in a subdirectory of it.
	 */
	@TempDir
	static Path dir;
	static Workbench workbench;
	static Bundle opm;
	/** The monitored databases' machine: this one, by an address other than its loopback one where it has one. */
	static String here;
	/** The monitored databases' own connection, from which the plug-in reads their version. */
	static Connection sample;
	static MonitorServicesStandIn monitor;

	@BeforeAll
	static void startWorkbench() throws Exception {
		// Takes the first non-loopback IPv4 address of any interface and falls back to loopback,
		// so a machine with no network still gets an address for the databases and the URLs
		// checked later.
		here = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst()
				.orElse(InetAddress.getLoopbackAddress()).getHostAddress();
		// create=true makes Derby create the in-memory database on this first connect.
		sample = DriverManager.getConnection("jdbc:derby:memory:SAMPLE;create=true");
		// The monitor's databases report this same version string, so the version the plug-in
		// reads from sample equals the one the monitor gives.
		String version = sample.getMetaData().getDatabaseProductVersion();
		// Port 9002 is the CMX port that the port test expects, and SAMPLE is entry 1 and PAYROLL
		// entry 2. The closing flags are true for SAMPLE and false for PAYROLL, and the check test
		// expects SAMPLE as monitored and PAYROLL as not active.
		monitor = new MonitorServicesStandIn(9002,
				new MonitorServicesStandIn.Database(1, "SAMPLE", DatabaseType.DB2_LUW, here, 50000, version, true, true),
				new MonitorServicesStandIn.Database(2, "PAYROLL", DatabaseType.DB2_zOS, here, 446, version, false, false));
		workbench = new Workbench(dir);
		// the monitor's API bundles that the plug-in starts, and its services
		for (String impl : new String[] { "config", "access", "connection.service" }) {
			workbench.install("monitor/com.ibm.datatools.perf.repository.api." + impl + ".impl.jar");
		}
		monitor.register(workbench.framework.getBundleContext());
		opm = workbench.install("opmintg.jar");
	}

	@AfterAll
	static void stopWorkbench() throws Exception {
		// The shared framework is stopped before sample is closed, because the proxied profiles
		// hand sample to the plug-in.
		workbench.stop();
		sample.close();
	}

	/**
	 * Loads the class of the same name through the plug-in bundle, so calls reach the bundle's
	 * copy and not the one on the test's class path.
	 */
	private Class<?> plugin(Class<?> type) throws ClassNotFoundException {
		return opm.loadClass(type.getName());
	}

	private static IConnectionProfile profile(String name, String url, String database) {
		Properties properties = new Properties();
		properties.setProperty("org.eclipse.datatools.connectivity.db.URL", url);
		properties.setProperty("org.eclipse.datatools.connectivity.db.databaseName", database);
		properties.setProperty("org.eclipse.datatools.connectivity.db.username", "monitor");
		properties.setProperty("org.eclipse.datatools.connectivity.db.password", "secret");
		// Every profile, whatever its URL, reports itself connected and returns sample as its
		// shared connection, so all of them reach the same Derby database.
		IConnection connection = proxy(IConnection.class,
				Map.of("getRawConnection", proxy(ConnectionInfo.class, Map.of("getSharedConnection", sample))));
		IManagedConnection managed = proxy(IManagedConnection.class, Map.of("isConnected", true, "getConnection", connection));
		return proxy(IConnectionProfile.class, Map.of("getName", name, "getBaseProperties", properties, "getManagedConnection", managed));
	}

	@Test
	void activatorStartsAndStops() throws Exception {
		// Runs in its own framework, so stopping this bundle leaves the shared plug-in untouched.
		Workbench own = new Workbench(dir.resolve("own"));
		try {
			Bundle bundle = own.install("opmintg.jar");
			assertEquals(Bundle.ACTIVE, bundle.getState());
			Class<?> plugin = bundle.loadClass(OPMIntgPlugin.class.getName());
			Object instance = call(plugin, "getInstance");
			assertEquals(bundle.getBundleContext(), call(instance, "getBundleContext"));
			Object preferences = call(instance, "getPluginPreferences");
			// A fresh start is expected to give 5 for the access path aggressiveness preference.
			assertEquals(5, call(preferences, "getInt", OPMIntgPlugin.ACCESS_PATH_AGGRESSIVENESS));
			// the workload's class path: the runtime is carried, the licence's jar is not
			try (JarFile pdq = new JarFile(call(call(plugin, "getJarPath", "pdq.jar"), "toFile").toString())) {
				assertTrue(pdq.getEntry("com/ibm/pdq/runtime/factory/DataFactory.class") != null);
			}
			// getJarPath gives null for a jar that the plug-in does not carry.
			assertNull(call(plugin, "getJarPath", "pdqmgmt.jar"));
			bundle.stop();
			// A stopped bundle stays installed and RESOLVED.
			assertEquals(Bundle.RESOLVED, bundle.getState());
		} finally {
			own.stop();
		}
	}

	@Test
	void findsTheProfileServiceAndListsItsDatabases() throws Exception {
		// Host and port need not exist, because the services come from the framework. The monitor
		// is expected to record "user@host:port/database" built from the profile.
		IConnectionProfile repository = profile("repository", "jdbc:db2://perfhost:50000/PERFDB", "PERFDB");
		Object getter = call(plugin(MonitorsGetter.class), "new", repository, "test");
		assertEquals(MonitorsGetter.OK, call(getter, "getMonitoredDBs"));
		assertEquals(monitor.retrieveManagedDatabases(), call(getter, "getMonitoredDataBases"));
		assertEquals("monitor@perfhost:50000/PERFDB", monitor.getRepository());
		// Once the getter is done, it holds no lock on the services.
		assertFalse((Boolean) call(call(plugin(OPMServicesManager.class), "getInstance"), "isConnectionLocked"));
	}

	@Test
	void servicesServeOneConnectionAtATime() throws Exception {
		IConnectionProfile first = profile("first", "jdbc:db2://perfhost:50000/PERFDB", "PERFDB");
		IConnectionProfile second = profile("second", "jdbc:db2://otherhost:50001/OTHERDB", "OTHERDB");
		Object manager = call(plugin(OPMServicesManager.class), "getInstance");
		// Holders "a" and "b" of the same profile share the services. A request for another
		// profile is refused while either of them holds them, and so is a release by a profile
		// that does not hold them.
		call(manager, "getOPMBasicProfileService", first, "a");
		call(manager, "getOPMBasicProfileService", first, "b");
		Exception refused = assertThrows(Exception.class, () -> call(manager, "getOPMBasicProfileService", second, "c"));
		assertEquals("Cannot use the performance monitor services for second while they are in use for first.",
				refused.getMessage());
		assertThrows(Exception.class, () -> call(manager, "releaseConnectionLock", second, "c"));
		call(manager, "releaseConnectionLock", first, "b");
		call(manager, "releaseConnectionLock", first, "a");
		// The lock is free only after both "a" and "b" have released it, and after that second can
		// take it.
		assertFalse((Boolean) call(manager, "isConnectionLocked"));
		assertEquals(monitor.retrieveManagedDatabases(), ((IBasicProfileService) call(manager, "getOPMBasicProfileService", second, "d"))
				.retrieveManagedDatabases());
		call(manager, "releaseConnectionLock", second, "d");
	}

	@Test
	void readsTheCMXPortAndWhetherTheMonitorWatchesAProfilesDatabase() throws Exception {
		// The port is read through this profile, and 9002 is the port the monitor was built with.
		IConnectionProfile repository = profile("repository", "jdbc:db2://localhost:50000/PERFDB", "PERFDB");
		Object getter = call(plugin(CMXPortGetter.class), "new", repository);
		assertEquals(CMXPortGetter.OK, call(getter, "obtainCMXPort"));
		assertEquals(9002, call(getter, "getCMXPort"));
		// SAMPLE is monitored, PAYROLL is not; localhost is the monitored databases' machine by another address
		Map<String, Integer> answers = Map.of("jdbc:db2://" + here + ":50000/SAMPLE", MonitorChecker.OK,
				"jdbc:db2://" + here + ":446/PAYROLL", MonitorChecker.ERROR_MONITOR_NOT_ACTIVE,
				"jdbc:db2://" + here + ":50001/SAMPLE", MonitorChecker.NOT_MATCHED,
				"jdbc:db2://localhost:50000/SAMPLE", MonitorChecker.OK);
		for (Map.Entry<String, Integer> answer : answers.entrySet()) {
			// The name after the last slash picks the monitor's entry, 1 for SAMPLE and 2 for
			// anything else. "…:446/PAYROLL" gives entry 2, which is expected to answer
			// ERROR_MONITOR_NOT_ACTIVE. SAMPLE on port 50001 differs from entry 1's port 50000 and
			// is expected to answer NOT_MATCHED.
			String database = answer.getKey().substring(answer.getKey().lastIndexOf('/') + 1);
			Object checker = call(plugin(MonitorChecker.class), "new", repository,
					monitor.retrieveManagedDatabase(database.equals("SAMPLE") ? 1 : 2), profile(database, answer.getKey(), database));
			// The URL serves as the assertion message, so a failure shows which case broke.
			assertEquals(answer.getValue(), call(checker, "testConnection"), answer.getKey());
		}
	}

	static int freePort() throws Exception {
		// Port 0 lets the system choose a free port, and closing the socket leaves that port open
		// for the caller to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Records a statement of a workload in the monitor, as the monitor's data collection would. */
	static void measured(int port, String fields) throws Exception {
		// setDoOutput turns the request into a POST of the form fields, and getResponseCode sends
		// it and waits for the answer, which must be 200.
		HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/workload").openConnection();
		request.setDoOutput(true);
		request.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, request.getResponseCode());
	}

	@Test
	void getsWorkloadMetricsAndKeepsThemInTheScratchPad() throws Exception {
		String sql = "SELECT NAME FROM STAFF WHERE ID = ?";
		String statement = "&sql=" + URLEncoder.encode(sql, StandardCharsets.UTF_8);
		String serverTime = E2EMetricType.TopSQLStatementsE2EDataServerTime.name();
		int port = freePort();
		Thread rest = new Thread(() -> {
			try {
				MonitorRestStandIn.main(new String[] { String.valueOf(port), "monitor", "secret" });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// As a daemon, the server thread does not keep the JVM alive after the tests end.
		rest.setDaemon(true);
		rest.start();
		try (Connection target = DriverManager.getConnection("jdbc:derby:memory:opmtarget;create=true")) {
			// Retries the first post every 100 ms until the server accepts it, and fails after 100
			// refused attempts, about ten seconds.
			for (int i = 0;; i++) {
				try {
					// This is the statement being sought: database opmtarget, application payroll,
					// the STAFF query and a server time of 12.5.
					measured(port, "database=opmtarget&application=payroll&time=1000" + statement + "&" + serverTime + "=12.5");
					break;
				} catch (ConnectException notYet) {
					assertTrue(i < 100, "the monitor's REST stand-in does not start");
					Thread.sleep(100);
				}
			}
			// Two decoys follow, another statement for payroll and the same statement for billing
			// with 99, so a result of 12.5 shows that both application and SQL text were matched.
			measured(port, "database=opmtarget&application=payroll&time=2000&sql=SELECT+1+FROM+SYSIBM.SYSDUMMY1");
			measured(port, "database=opmtarget&application=billing&time=1500" + statement + "&" + serverTime + "=99");
			try (Statement st = target.createStatement()) {
				// Gives the target database the procedure OPM.DB2MON_LOC, backed by the location
				// method of the REST class, on the connection that the profile hands out.
				st.execute("CREATE PROCEDURE OPM.DB2MON_LOC(OUT LOC VARCHAR(1000)) PARAMETER STYLE JAVA LANGUAGE JAVA"
						+ " READS SQL DATA EXTERNAL NAME '" + MonitorRestStandIn.class.getName() + ".location'");
			}
			ConnectionInfo info = proxy(ConnectionInfo.class, Map.of("getSharedConnection", target));
			IConnection connection = proxy(IConnection.class, Map.of("getRawConnection", info));
			IManagedConnection managed = proxy(IManagedConnection.class, Map.of("isConnected", true, "getConnection", connection));
			IConnectionProfile sample = proxy(IConnectionProfile.class, Map.of("getName", "sample", "getManagedConnection", managed));
			// The REST port reaches the plug-in through a system property, which is cleared in
			// finally so other tests do not see it.
			System.setProperty(OPMServerInfo.REST_PORT_PROPERTY, String.valueOf(port));

			Object server = call(plugin(OPMServerInfo.class), "new", sample);
			call(server, "setUserName", "monitor");
			call(server, "setPassword", "secret");
			// getMetrics is expected to fill the result of this MetricsResult for the STAFF query.
			Object wanted = call(plugin(MetricsResult.class), "new", sql, 0);
			ArrayList<Object> results = new ArrayList<Object>(List.of(wanted));
			Object rc = call(call(plugin(MetricsGetter.class), "new"), "getMetrics", "payroll", server, results,
					new ArrayList<Object>(), new ArrayList<String>());
			assertEquals(MetricsGetter.OK, rc);
			Properties metrics = (Properties) call(wanted, "getResult");
			assertEquals("12.5", metrics.get(serverTime));

			Object result = call(plugin(ScratchPadResult.class), "new");
			call(result, "setSqlText", sql);
			call(result, "setTotalSvrTime", metrics.getProperty(serverTime));
			Object scratchPad = call(plugin(ScratchPadResultManager.class), "getInstance");
			// Adding a result is expected to also write it to a file, named by getFileName, under
			// scratchPadResults in the plug-in's state location.
			assertTrue((Boolean) call(scratchPad, "addResult", result));
			assertTrue(((List<?>) call(scratchPad, "getAllResults")).contains(result));
			Object state = call(call(plugin(OPMIntgPlugin.class), "getInstance"), "getStateLocation");
			assertTrue(Files.isRegularFile(Path.of(state.toString(), "scratchPadResults", (String) call(result, "getFileName"))));
		} finally {
			System.clearProperty(OPMServerInfo.REST_PORT_PROPERTY);
		}
	}

	@Test
	void aMonitorThatDoesNotAnswerGivesOPMServiceException() throws Exception {
		// freePort gives a port that nothing listens on, so the call fails to connect, and the
		// ConnectException is expected as the cause.
		Object service = call(plugin(OPMProfilerRestService.class), "new", "http://127.0.0.1:" + freePort(), "monitor", "secret");
		Exception e = assertThrows(Exception.class, () -> call(service, "getProfilerMetrics", "SAMPLE", 0L, 1L, "payroll", null));
		// The types are compared by name, because the exception's class comes from the bundle's
		// class loader and not the test's.
		assertEquals(OPMServiceException.class.getName(), e.getClass().getName());
		assertInstanceOf(ConnectException.class, e.getCause());
	}
}
