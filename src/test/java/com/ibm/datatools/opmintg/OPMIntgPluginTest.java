package com.ibm.datatools.opmintg;

import static com.ibm.datatools.opmintg.Workbench.call;
import static com.ibm.datatools.opmintg.Workbench.proxy;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.datatools.opmintg.scratchpad.MetricsGetter;
import com.ibm.datatools.opmintg.scratchpad.MetricsResult;
import com.ibm.datatools.opmintg.scratchpad.MonitorsGetter;
import com.ibm.datatools.opmintg.scratchpad.ScratchPadResult;
import com.ibm.datatools.opmintg.scratchpad.ScratchPadResultManager;
import com.ibm.datatools.opmintg.util.OPMServerInfo;
import com.ibm.datatools.perf.repository.api.IExtendedRSConnectionService;
import com.ibm.datatools.perf.repository.api.access.IMetricAccess;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.E2EMetricType;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IMetricDefinitionService;
import com.ibm.datatools.perf.repository.api.config.IRSInfoService;
import com.ibm.datatools.perf.repository.api.profile.Feature;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;
import com.ibm.datatools.perf.repository.api.profile.IManagedDatabase;
import com.ibm.datatools.perf.repository.profile.DatabaseType;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.IManagedConnection;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class OPMIntgPluginTest {

	@TempDir
	static Path dir;
	static Workbench workbench;
	static Bundle opm;
	/** The plug-in's descriptor: it registers the preference initializer. */
	static final byte[] PLUGIN_XML = ("<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
			+ "<extension point=\"org.eclipse.core.runtime.preferences\"><initializer class=\""
			+ OPMIntgPreferenceInitializer.class.getName() + "\"/></extension></plugin>").getBytes();
	static final List<String> pointedAt = new ArrayList<String>();
	static final List<IManagedDatabase> databases = List.of(
			proxy(IManagedDatabase.class, Map.of("getDatabaseName", "SAMPLE", "getDatabaseType", DatabaseType.DB2_LUW)),
			proxy(IManagedDatabase.class, Map.of("getDatabaseName", "PAYROLL", "getDatabaseType", DatabaseType.DB2_zOS)));

	@BeforeAll
	static void startWorkbench() throws Exception {
		workbench = new Workbench(dir);
		// the monitor's API bundles that the plug-in starts
		for (String impl : new String[] { "config", "access", "connection.service" }) {
			workbench.install("com.ibm.datatools.perf.repository.api." + impl + ".impl", null, Map.of());
		}
		registerMonitorServices(workbench.framework.getBundleContext());
		opm = workbench.install(OPMIntgPlugin.PLUGIN_ID, OPMIntgPlugin.class.getName(), Map.of("plugin.xml", PLUGIN_XML),
				"com.ibm.datatools.opmintg");
	}

	@AfterAll
	static void stopWorkbench() throws Exception {
		workbench.stop();
	}

	private Class<?> plugin(Class<?> type) throws ClassNotFoundException {
		return opm.loadClass(type.getName());
	}

	private static IConnectionProfile profile(String name, String url, String database) {
		Properties properties = new Properties();
		properties.setProperty("org.eclipse.datatools.connectivity.db.URL", url);
		properties.setProperty("org.eclipse.datatools.connectivity.db.databaseName", database);
		properties.setProperty("org.eclipse.datatools.connectivity.db.username", "monitor");
		properties.setProperty("org.eclipse.datatools.connectivity.db.password", "secret");
		return proxy(IConnectionProfile.class, Map.of("getName", name, "getBaseProperties", properties));
	}

	@Test
	void activatorStartsAndStops() throws Exception {
		Workbench own = new Workbench(dir.resolve("own"));
		try {
			Bundle bundle = own.install(OPMIntgPlugin.PLUGIN_ID, OPMIntgPlugin.class.getName(), Map.of("plugin.xml", PLUGIN_XML),
					"com.ibm.datatools.opmintg");
			assertEquals(Bundle.ACTIVE, bundle.getState());
			Object instance = call(bundle.loadClass(OPMIntgPlugin.class.getName()), "getInstance");
			assertEquals(bundle.getBundleContext(), call(instance, "getBundleContext"));
			Object preferences = call(instance, "getPluginPreferences");
			assertEquals(5, call(preferences, "getInt", OPMIntgPlugin.ACCESS_PATH_AGGRESSIVENESS));
			bundle.stop();
			assertEquals(Bundle.RESOLVED, bundle.getState());
		} finally {
			own.stop();
		}
	}

	/** The monitor's services, as its bundles register them. */
	static void registerMonitorServices(BundleContext host) {
		host.registerService(IExtendedRSConnectionService.class,
				(h, database, port, user, password) -> pointedAt.add(user + "@" + h + ":" + port + "/" + database), null);
		host.registerService(IBasicProfileService.class, new IBasicProfileService() {
			public List<IManagedDatabase> retrieveManagedDatabases() {
				return databases;
			}

			public IManagedDatabase retrieveManagedDatabase(int profileId) {
				return databases.get(profileId);
			}

			public Object retrieveFeatureConfiguration(Feature feature) {
				return null;
			}

			public Object retrieveFeatureConfiguration(Feature feature, int databaseId) {
				return null;
			}
		}, null);
		host.registerService(IMetricDefinitionService.class, id -> () -> id, null);
		host.registerService(IMetricAccess.class, proxy(IMetricAccess.class, Map.of()), null);
		host.registerService(IRSInfoService.class, new IRSInfoService() {
		}, null);
	}

	@Test
	void findsTheProfileServiceAndListsItsDatabases() throws Exception {
		pointedAt.clear();
		IConnectionProfile repository = profile("repository", "jdbc:db2://perfhost:50000/PERFDB", "PERFDB");
		Object getter = call(plugin(MonitorsGetter.class), "new", repository, "test");
		assertEquals(MonitorsGetter.OK, call(getter, "getMonitoredDBs"));
		assertEquals(databases, call(getter, "getMonitoredDataBases"));
		assertEquals(List.of("monitor@perfhost:50000/PERFDB"), pointedAt);
		assertFalse((Boolean) call(call(plugin(OPMServicesManager.class), "getInstance"), "isConnectionLocked"));
	}

	@Test
	void servicesServeOneConnectionAtATime() throws Exception {
		IConnectionProfile first = profile("first", "jdbc:db2://perfhost:50000/PERFDB", "PERFDB");
		IConnectionProfile second = profile("second", "jdbc:db2://otherhost:50001/OTHERDB", "OTHERDB");
		Object manager = call(plugin(OPMServicesManager.class), "getInstance");
		call(manager, "getOPMBasicProfileService", first, "a");
		call(manager, "getOPMBasicProfileService", first, "b");
		Exception refused = assertThrows(Exception.class, () -> call(manager, "getOPMBasicProfileService", second, "c"));
		assertEquals("Cannot use the performance monitor services for second while they are in use for first.",
				refused.getMessage());
		assertThrows(Exception.class, () -> call(manager, "releaseConnectionLock", second, "c"));
		call(manager, "releaseConnectionLock", first, "b");
		call(manager, "releaseConnectionLock", first, "a");
		assertFalse((Boolean) call(manager, "isConnectionLocked"));
		assertEquals(databases, ((IBasicProfileService) call(manager, "getOPMBasicProfileService", second, "d"))
				.retrieveManagedDatabases());
		call(manager, "releaseConnectionLock", second, "d");
	}

	/** OPM.DB2MON_LOC of the monitored database: where its monitor is. */
	public static void monitorLocation(String[] location) {
		location[0] = "M:monitorServer=127.0.0.1?monitorPort=5555?schema=SAMPLE;R:repositoryServer=127.0.0.1";
	}

	@Test
	void getsWorkloadMetricsAndKeepsThemInTheScratchPad() throws Exception {
		String sql = "SELECT NAME FROM STAFF WHERE ID = ?";
		try (MonitorRestStandIn monitor = new MonitorRestStandIn("monitor", "secret");
				Connection target = DriverManager.getConnection("jdbc:derby:memory:opmtarget;create=true")) {
			monitor.add("SAMPLE", "payroll", 1000, sql, Map.of(E2EMetricType.TopSQLStatementsE2EDataServerTime.name(), "12.5"));
			monitor.add("SAMPLE", "payroll", 2000, "SELECT 1 FROM SYSIBM.SYSDUMMY1", Map.of());
			monitor.add("SAMPLE", "billing", 1500, sql, Map.of(E2EMetricType.TopSQLStatementsE2EDataServerTime.name(), "99"));
			try (Statement st = target.createStatement()) {
				st.execute("CREATE PROCEDURE OPM.DB2MON_LOC(OUT LOC VARCHAR(1000)) PARAMETER STYLE JAVA LANGUAGE JAVA"
						+ " NO SQL EXTERNAL NAME '" + getClass().getName() + ".monitorLocation'");
			}
			ConnectionInfo info = proxy(ConnectionInfo.class, Map.of("getSharedConnection", target));
			IConnection connection = proxy(IConnection.class, Map.of("getRawConnection", info));
			IManagedConnection managed = proxy(IManagedConnection.class, Map.of("isConnected", true, "getConnection", connection));
			IConnectionProfile sample = proxy(IConnectionProfile.class, Map.of("getName", "sample", "getManagedConnection", managed));
			System.setProperty(OPMServerInfo.REST_PORT_PROPERTY, String.valueOf(monitor.port()));

			Object server = call(plugin(OPMServerInfo.class), "new", sample);
			call(server, "setUserName", "monitor");
			call(server, "setPassword", "secret");
			Object wanted = call(plugin(MetricsResult.class), "new", sql, 0);
			ArrayList<Object> results = new ArrayList<Object>(List.of(wanted));
			Object rc = call(call(plugin(MetricsGetter.class), "new"), "getMetrics", "payroll", server, results,
					new ArrayList<Object>(), new ArrayList<String>());
			assertEquals(MetricsGetter.OK, rc);
			Properties metrics = (Properties) call(wanted, "getResult");
			assertEquals("12.5", metrics.get(E2EMetricType.TopSQLStatementsE2EDataServerTime.name()));

			Object result = call(plugin(ScratchPadResult.class), "new");
			call(result, "setSqlText", sql);
			call(result, "setTotalSvrTime", metrics.getProperty(E2EMetricType.TopSQLStatementsE2EDataServerTime.name()));
			Object scratchPad = call(plugin(ScratchPadResultManager.class), "getInstance");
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
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Object service = call(plugin(OPMProfilerRestService.class), "new", "http://127.0.0.1:" + port, "monitor", "secret");
		Exception e = assertThrows(Exception.class, () -> call(service, "getProfilerMetrics", "SAMPLE", 0L, 1L, "payroll", null));
		assertEquals(OPMServiceException.class.getName(), e.getClass().getName());
		assertInstanceOf(ConnectException.class, e.getCause());
	}
}
