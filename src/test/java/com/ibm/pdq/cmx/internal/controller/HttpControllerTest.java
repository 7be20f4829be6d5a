/*
 * Starts a Jetty 5 server on a loopback port that hosts HttpControllerWrapper at /cmx/controller,
 * after Environment.initialize with a stub QueryService that records each driver and data source
 * registration in static lists. The tests then drive the client side (the control data source
 * pool, ControlDriver, the data source factory proxy, ServerTool, ConfigurationValidator) against
 * that URL. They check both what the stub recorded and the profiles the clients got back. State is
 * shared across tests: the registration lists, the temporary client cache directory and the
 * DataProperties set once in startController. The remapping tests and the reconnect test do not
 * use the server.
 */
package com.ibm.pdq.cmx.internal.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.ClientDescriptor;
import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.Environment;
import com.ibm.pdq.cmx.MonitorSettings;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.QueryServiceInterface;
import com.ibm.pdq.cmx.TransactionRule;
import com.ibm.pdq.cmx.client.DataSourceFactory;
import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.cmx.internal.core.ConnectionImpl;
import com.ibm.pdq.cmx.internal.metadata.ClientProfileUtil;
import com.ibm.pdq.cmx.impl.HttpControllerWrapper;
import com.ibm.pdq.cmx.impl.Utils;
import com.ibm.pdq.cmx.tools.ConfigurationValidator;
import com.ibm.pdq.cmx.tools.ServerTool;
import com.ibm.db2.jcc.DB2BaseDataSource;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHttpContext;
import org.mortbay.util.InetAddrPort;

/**
 * The host's part (as a monitoring product does it): Environment.initialize with its query service, and the
 * controller servlet in Jetty 5 on a loopback port; the client is pointed at it by pdq.cmx.http.controllerURL.
 */
class HttpControllerTest
{
  /**
   * Started in startController and stopped in stopController, so one server serves all tests of
   * the class.
   */
  static Server jetty_;
  static String controllerURL_;
  /**
   * Appended to by QueryService.registerDriver and never cleared, so a test reads its last element
   * rather than the first.
   */
  static final List<ClientDescriptor.Driver> registeredDrivers_ = new ArrayList<ClientDescriptor.Driver>();
  /**
   * Tests clear this before acting, so its size counts only that test's data source registrations.
   */
  static final List<ClientDescriptor.DataSource> registeredDataSources_ = new ArrayList<ClientDescriptor.DataSource>();

  /** The host's query service: every driver gets the profile "P1" with one driver property. */
  static class QueryService implements QueryServiceInterface
  {
    /**
     * The name "P1", version 3 and traceLevel "1" are what
     * clientRegistersWithTheControllerAndReceivesItsProfile expects the client to end up holding.
     */
    public Profile.Driver registerDriver(ClientDescriptor.Driver driver)
    {
      registeredDrivers_.add(driver);
      HashMap<String, String> jcc = new HashMap<String, String>();
      jcc.put("traceLevel", "1");
      return new Profile.Driver("P1", 3, jcc, null, null, null, null);
    }
    /**
     * The name "D1", version 5 and currentSchema "APP" are what the data source tests expect back
     * on the client side.
     */
    public Profile.DataSource registerDataSource(ClientDescriptor.DataSource ds)
    {
      registeredDataSources_.add(ds);
      HashMap<String, String> jcc = new HashMap<String, String>();
      jcc.put("currentSchema", "APP");
      return new Profile.DataSource("D1", 5, jcc, null, null, null, null, (TransactionRule.Remapping[]) null, null, null, null, null);
    }
    /**
     * The remaining interface methods return null or do nothing.
     */
    public Database registerMonitoredDatabase(String n, MonitorSettings s) { return null; }
    public Database registerMonitoredDatabase(String[] l, int p, String a, MonitorSettings s) { return null; }
    public Set<Database> registerMonitoredDatabases(String l, MonitorSettings s) { return null; }
    public MonitorSettings getMonitorSettingsForLogicalDatabase(String n) { return null; }
    public MonitorSettings getMonitorSettingsForPhysicalDatabaseAddress(String l, int p, String d) { return null; }
    public MonitorSettings getMonitorSettingsForDatabaseLocation(String l) { return null; }
    public void deregisterDriver(String id) { }
    public void deregisterDataSource(String id) { }
  }

  @TempDir
  static Path clientCacheDir_;

  @BeforeAll
  static void startController() throws Exception
  {
    // Set before any client code runs, so the client cache file is written under the temporary
    // directory, where the first test looks for it.
    DataProperties.setProperty("pdq.cmx.clientCacheDirectory", clientCacheDir_.toString());
    // controllerStartsWithReclaimIntervalsOfZero restores these same 600, 600 values after it
    // re-initializes.
    Environment.initialize(new QueryService(), null, null, null, 600, 600);
    int port;
    // Port 0 lets the system choose a free port; the socket is closed when the try block ends, so
    // Jetty can bind the port itself.
    try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
    {
      port = s.getLocalPort();
    }
    jetty_ = new Server();
    // Binds the same loopback address that the URL below names.
    jetty_.addListener(new InetAddrPort("127.0.0.1", port));
    ServletHttpContext context = new ServletHttpContext();
    context.setContextPath("/");
    context.addServlet("/cmx/controller", HttpControllerWrapper.class.getName());
    jetty_.addContext(context);
    jetty_.start();
    controllerURL_ = "http://127.0.0.1:" + port;
    // Set only after jetty_.start() has returned, so clients that read it find a running
    // controller.
    DataProperties.setProperty("pdq.cmx.http.controllerURL", controllerURL_);
  }

  @AfterAll
  static void stopController() throws Exception
  {
    jetty_.stop();
  }

  @Test
  void clientRegistersWithTheControllerAndReceivesItsProfile() throws Exception
  {
    // a data source of the client, as its data source proxy puts it into the pool
    HashMap<String, Object> descriptor = new HashMap<String, Object>();
    descriptor.put("dsDescriptorProfileName", "sales");
    descriptor.put("dsDescriptorDBServer", "localhost");
    descriptor.put("dsDescriptorDBPort", 1527);
    descriptor.put("dsDescriptorDBName", "SALESDB");
    descriptor.put("dsDescriptorClientPropertySettings", new HashMap<String, Object>());
    // The id 1000 is the same value that removeCDSFromPool receives at the end of this test.
    ControlDataSourceImpl cds = ControlDataSourcePool.getInstance().getPooledInstanceOrCreateCDS(Service.ControllerType.OCM, descriptor, 1000,
        null, "localhost", "1527", "SALESDB", null);

    // Cleared after the pool entry is made, so the assertions below count only what
    // doRegisterDriverLookup registers.
    registeredDataSources_.clear();
    ControlDriver.getInstance().doRegisterDriverLookup(false, true);

    // One registration, carrying the descriptor's database and port, must have reached the stub
    // through the HTTP controller.
    assertEquals(1, registeredDataSources_.size());
    assertEquals("SALESDB", registeredDataSources_.get(0).getDatabaseName());
    assertEquals(1527, registeredDataSources_.get(0).getPort());
    assertEquals("D1", cds.getDataSourceProfile().getName());
    assertEquals("APP", cds.getDataSourceProfile().getJccDirectives().get("currentSchema"));

    assertFalse(registeredDrivers_.isEmpty());
    // The last element is taken because registrations from earlier tests stay in the list.
    ClientDescriptor.Driver driver = registeredDrivers_.get(registeredDrivers_.size() - 1);
    assertNotNull(Environment.getRegistry().getDriverDescriptor(driver.getDriverId()));
    Profile.Driver profile = ControlDriver.getInstance().getDriverProfile();
    assertEquals("P1", profile.getName());
    assertEquals(3, profile.getVersion());
    assertEquals("1", profile.getJccDirectives().get("traceLevel"));
    // the client keeps the profile it received in its cache file
    assertTrue(clientCacheDir_.resolve(Utils.clientCacheFileBaseName__).toFile().length() > 0);

    // ServerTool -clearCache reaches the controller, which purges what it holds of its clients
    ServerTool.main(new String[] { "-controllerURL", controllerURL_, "-clearCache" });
    // After -clearCache the registry no longer knows the driver that was registered above.
    assertNull(Environment.getRegistry().getDriverDescriptor(driver.getDriverId()));
    ControlDataSourcePool.getInstance().removeCDSFromPool(1000); // it stood for a data source that is gone
  }

  @Test
  void dataSourceFromTheFactoryRegistersAndReceivesItsProfile() throws Throwable
  {
    // Points the DB2 driver at a directory under the temporary folder for this test's database.
    System.setProperty("db2.standin.dir", clientCacheDir_.resolve("dbs").toString());
    DB2BaseDataSource ds = new DB2BaseDataSource();
    ds.setServerName("localhost");
    ds.setPortNumber(50000);
    ds.setDatabaseName("OCMDB");
    registeredDataSources_.clear();
    ProxiedJdbcDataSource proxy = (ProxiedJdbcDataSource) DataSourceFactory.createDataSourceProxy(ds);
    // Calls getConnection through the proxy's reflective entry point; opening the connection is
    // what registers the data source.
    try (Connection c = (Connection) proxy.invokeGetConnection(DataSource.class.getMethod("getConnection"), new Object[0], null))
    {
      assertNotNull(c);
    }

    // Index 0 works because the list was cleared just before the proxy was created.
    assertEquals("OCMDB", registeredDataSources_.get(0).getDatabaseName());
    assertEquals(50000, registeredDataSources_.get(0).getPort());
    assertEquals("D1", proxy.getControlDataSource().getDataSourceProfile().getName());
    assertNotNull(proxy.getControlDataSource().getDataSourceId());
  }

  @Test
  void configurationValidatorFindsTheController() throws Exception
  {
    ConfigurationValidator validator = new ConfigurationValidator(5, null);
    assertTrue(validator.isControllerAvailable(controllerURL_));
    // The validator is expected to find no controller on loopback port 1.
    assertFalse(validator.isControllerAvailable("http://127.0.0.1:1"));
    assertEquals("CMX", validator.getServerProductInformation(controllerURL_).getCMXServerProductInformation().getComponentName());
  }

  @Test
  void serverToolReportsAControllerItCannotReach() throws Exception
  {
    CMXException e = assertThrows(CMXException.class,
        () -> ServerTool.main(new String[] { "-controllerURL", "http://127.0.0.1:1", "-clearCache" }));
    // An unreachable controller makes ServerTool throw instead of exiting quietly.
    assertEquals(CMXException.UNABLE_TO_CLEAR_SERVER_CACHE, e.getReasonCode());
  }

  @Test
  void controllerStartsWithReclaimIntervalsOfZero() throws Exception
  {
    // The finally block restores the intervals set in startController, so later tests see the same
    // environment.
    Environment.initialize(new QueryService(), null, null, null, 0, 0);
    try
    {
      // The test passes if init does not throw with both intervals at zero.
      new HttpControllerWrapper().init();
    }
    finally
    {
      Environment.initialize(new QueryService(), null, null, null, 600, 600);
    }
  }

  @Test
  void dataSourceProfileWithoutRemappingRulesKeepsTheClientInfo()
  {
    // An empty array of remapping rules.
    Profile.DataSource profile = new Profile.DataSource("D1", 5, new HashMap<String, String>(), null, null, null, null,
        new TransactionRule.Remapping[0], null, null, null, null);
    // Element 3 of the result is a map of client information; "app1", the third ClientInfo
    // argument, must come through unchanged.
    Object[] properties = ClientProfileUtil.getTransactionProperties(profile, new ClientInfo("u1", "ws1", "app1", "acct1"), -1, -1, -1);
    assertEquals("app1", ((Map<?, ?>) properties[3]).get(ClientProfileUtil.CLIENT_INFO_PROPERTY_KEY_APPLICATION));
  }

  @Test
  void remappingTemplateEndingInPercentKeepsTheClientInfo()
  {
    // The template for the third field ends in a lone "%"; the rule must leave the application
    // value as "app1".
    TransactionRule.Remapping rule = new TransactionRule.Remapping(new int[][] { { 0, 1 }, null, null, null },
        new String[] { null, null, "x%", null });
    Profile.DataSource profile = new Profile.DataSource("D1", 5, new HashMap<String, String>(), null, null, null, null,
        new TransactionRule.Remapping[] { rule }, null, null, null, null);
    Object[] properties = ClientProfileUtil.getTransactionProperties(profile, new ClientInfo("u1", "ws1", "app1", "acct1"), -1, -1, -1);
    assertEquals("app1", ((Map<?, ?>) properties[3]).get(ClientProfileUtil.CLIENT_INFO_PROPERTY_KEY_APPLICATION));
  }

  @Test
  void remappingDoesNotSubstituteIntoTheSubstitutedText()
  {
    // Capturing "(.*)" on the first field and writing "%0" into the third gives "a%0", which
    // itself contains "%0".
    TransactionRule.Remapping rule = new TransactionRule.Remapping(new String[] { "(.*)", null, null, null },
        new String[] { null, null, "%0", null }, new int[] { -1, -1, -1, -1 });
    Profile.DataSource profile = new Profile.DataSource("D1", 5, new HashMap<String, String>(), null, null, null, null,
        new TransactionRule.Remapping[] { rule }, null, null, null, null);
    // The 10 second preemptive timeout makes the test fail if substitution keeps rescanning its
    // own output, rather than hang.
    Object[] properties = assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> ClientProfileUtil.getTransactionProperties(profile, new ClientInfo("a%0", "ws1", "app1", "acct1"), -1, -1, -1));
    assertEquals("a%0", ((Map<?, ?>) properties[3]).get(ClientProfileUtil.CLIENT_INFO_PROPERTY_KEY_APPLICATION));
  }

  @Test
  void monitorConnectionReconnectsAfterTheServerDroppedIt() throws Exception
  {
    try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()))
    {
      ConnectionImpl connection = new ConnectionImpl(server.getLocalSocketAddress(), null);
      // Accepting and then at once closing the socket drops the connection from the server side.
      server.accept().close();
      // the connection's reader threads see the drop, close the channel and end
      String threadName = ":" + DataLogger.getShortName(connection);
      long end = System.currentTimeMillis() + 10000;
      while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().endsWith(threadName))
          && System.currentTimeMillis() < end)
        Thread.sleep(10);
      // The drop must have been noticed before reconnect is tried.
      assertFalse(connection.isConnected());
      connection.reconnect();
      // reconnect connects again to the same listening socket, whose backlog of 5 accepts the new
      // connection.
      assertTrue(connection.isConnected());
      connection.close();
    }
  }
}
