package com.ibm.pdq.cmx.server;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.db2.jcc.DB2BaseDataSource;
import com.ibm.pdq.cmx.client.DataSourceFactory;
import com.ibm.pdq.cmx.internal.metadata.DataBeanTransactionExecution;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgentImpl;
import com.ibm.pdq.cmx.internal.monitor.PeriodicTask;
import com.ibm.pdq.runtime.exception.LicenseException;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonitorLicenceTest
{
  @Test
  void monitorServerRefusesToStartWithoutTheExtendedLicence()
  {
    LicenseException e = assertThrows(LicenseException.class,
        () -> ServerFactory.createMonitorServer("127.0.0.1:1", 0, true, 1, 9));
    assertTrue(e.getMessage().contains(Messages.getText("ERR_EI_NOT_LICENSED")), e.getMessage());
  }

  /**
   * A client on the DB2 driver whose data source names the monitor (monitorEnabled, monitorServerName, monitorPort):
   * each interval the monitor receives its transactions, with the client information at their end, and its
   * statements, keyed by the hash of their SQL, with the driver's timings.
   */
  @Test
  void monitorReceivesTheTransactionsAndStatementsOfAClient(@TempDir Path dir) throws Throwable
  {
    boolean licensed = Configuration.isExtendedInsightLicensed__;
    Configuration.isExtendedInsightLicensed__ = true; // the monitor begins behind the licence check
    System.setProperty("db2.standin.dir", dir.toString());
    int port = freePort();
    BlockingQueue<Object[]> intervals = new LinkedBlockingQueue<Object[]>();
    Monitor monitor = startMonitor(port, intervals);
    String[] sql = { "CREATE TABLE ITEM (ID INT)", "INSERT INTO ITEM VALUES (?)", "SELECT ID FROM ITEM" };
    Object[] data;
    try
    {
      try (Connection c = monitoredConnection(port))
      {
        // what the OPM plug-in asks (by reflection) before it profiles a script
        assertEquals(Boolean.TRUE, c.getClass().getMethod("isMonitoring").invoke(c));
        c.setAutoCommit(false);
        c.createStatement().execute(sql[0]);
        c.setClientInfo("ApplicationName", "shop"); // changed within the unit of work
        try (PreparedStatement ps = c.prepareStatement(sql[1]))
        {
          ps.setInt(1, 7);
          ps.executeUpdate();
        }
        try (ResultSet rs = c.createStatement().executeQuery(sql[2]))
        {
          assertTrue(rs.next());
        }
        c.commit();
      }
      // [data source, time, interval, 1, client infos, client infos at the end of units of work, settings at their
      // end, connection, statements, transactions, application server]
      long end = System.currentTimeMillis() + 30000;
      do
        data = intervals.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
      while (data != null && ((Object[]) data[8]).length == 0);
    }
    finally
    {
      monitor.shutdown();
      Configuration.isExtendedInsightLicensed__ = licensed;
      System.clearProperty("db2.standin.dir");
    }
    assertNotNull(data, "no statement reached the monitor");
    assertEquals(1, ((Object[]) data[9]).length);
    assertEquals("[[APP, null, shop, null]]", Arrays.deepToString((Object[]) data[5]));
    MonitorAgentImpl hash = new MonitorAgentImpl(1, null, 0, 0, null, null, null, null, null, null);
    Set<String> expected = new HashSet<String>();
    for (String s : sql)
      expected.add(Long.toString(hash.hashCodeFowler(s, Integer.MAX_VALUE)));
    List<String> keys = new ArrayList<String>();
    for (Object o : (Object[]) data[8])
    {
      Object[] statement = (Object[]) o;
      keys.add(String.valueOf(statement[1]));
      // driver timings (from index 8): executing (3) and fetching (8) make the time in the database (5)
      long execute = ((Number) statement[11]).longValue(), server = ((Number) statement[13]).longValue();
      assertTrue(execute > 0, Arrays.deepToString(statement));
      assertEquals(execute + ((Number) statement[16]).longValue(), server, Arrays.deepToString(statement));
    }
    assertEquals(expected, new HashSet<String>(keys));
  }

  /** An execution that fails in the driver after a query on the same statement still reaches the monitor. */
  @Test
  void failedExecutionAfterAQueryOnTheSameStatementIsReported(@TempDir Path dir) throws Throwable
  {
    boolean licensed = Configuration.isExtendedInsightLicensed__;
    Configuration.isExtendedInsightLicensed__ = true;
    System.setProperty("db2.standin.dir", dir.toString());
    int port = freePort();
    BlockingQueue<Object[]> intervals = new LinkedBlockingQueue<Object[]>();
    Monitor monitor = startMonitor(port, intervals);
    String failed = "INSERT INTO NOSUCH VALUES (1)", batched = "SELECT ID FROM ITEM WHERE ID > 0";
    MonitorAgentImpl hash = new MonitorAgentImpl(1, null, 0, 0, null, null, null, null, null, null);
    String key = Long.toString(hash.hashCodeFowler(failed, Integer.MAX_VALUE)), batchKey = Long.toString(hash.hashCodeFowler(batched, Integer.MAX_VALUE));
    Map<String, Integer> executions = new HashMap<String, Integer>();
    try
    {
      try (Connection c = monitoredConnection(port))
      {
        Statement st = c.createStatement();
        st.execute("CREATE TABLE ITEM (ID INT)");
        st.executeQuery("SELECT ID FROM ITEM").close();
        assertThrows(SQLException.class, () -> st.executeUpdate(failed));
        PreparedStatement ps = c.prepareStatement(batched);
        ps.executeQuery().close();
        ps.addBatch();
        assertThrows(SQLException.class, ps::executeBatch);
      }
      long end = System.currentTimeMillis() + 15000;
      Object[] data;
      while ((executions.getOrDefault(key, 0) < 1 || executions.getOrDefault(batchKey, 0) < 2)
          && (data = intervals.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
        for (Object o : (Object[]) data[8]) // the statement's key (1) and its number of executions (18)
          executions.merge(String.valueOf(((Object[]) o)[1]), ((Number) ((Object[]) o)[18]).intValue(), Integer::sum);
    }
    finally
    {
      monitor.shutdown();
      Configuration.isExtendedInsightLicensed__ = licensed;
      System.clearProperty("db2.standin.dir");
    }
    assertEquals(1, executions.getOrDefault(key, 0), executions.toString());
    assertEquals(2, executions.getOrDefault(batchKey, 0), executions.toString());
  }

  /** An interval cut within an open unit of work neither fails nor loses the client info at its end. */
  @Test
  void unitOfWorkOpenAtAnIntervalKeepsTheClientInfoOfItsEnd()
  {
    DataBeanTransactionExecution open = new DataBeanTransactionExecution();
    open.clientInfoFields = new String[] { "APP", null, null, null };
    open.beginTransaction();
    new PeriodicTask(null).aggregateInflight(new ArrayList<DataBeanTransactionExecution>(Arrays.asList(open)));
    open.endUOWclientInfoFields_ = new String[] { "APP", null, "shop", null }; // as at commit
    assertEquals("APP,null,shop,null", open.getEUOWClientInfoString());
  }

  private static int freePort() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      return s.getLocalPort();
    }
  }

  /** A started monitor on the port, which puts the data of each interval it receives into intervals. */
  private static Monitor startMonitor(int port, BlockingQueue<Object[]> intervals) throws Exception
  {
    Monitor monitor = ServerFactory.createMonitorServer(port, true, 1, 9);
    monitor.registerEventHandler(new EventHandler()
    {
      public void handleEvent(String client, String host, int version, Object[] data)
      {
        intervals.add(data);
      }
      public void handleEvent(int token, String client, String host, int version, Object[] data)
      {
        intervals.add(data);
      }
      public int getProtocolVersion()
      {
        return 9;
      }
    });
    monitor.start();
    return monitor;
  }

  /** A connection through the client's data-source proxy, which reports to the monitor on the port every second. */
  private static Connection monitoredConnection(int port) throws Throwable
  {
    DB2BaseDataSource ds = new DB2BaseDataSource();
    ds.setServerName("localhost");
    ds.setPortNumber(50000);
    ds.setDatabaseName("MONDB");
    Properties settings = ds.getProperties();
    settings.setProperty("monitorEnabled", "1");
    settings.setProperty("monitorServerName", "127.0.0.1");
    settings.setProperty("monitorPort", Integer.toString(port));
    settings.setProperty("monitorCollectionInterval", "1");
    ProxiedJdbcDataSource proxy = (ProxiedJdbcDataSource) DataSourceFactory.createDataSourceProxy(ds);
    return (Connection) proxy.invokeGetConnection(DataSource.class.getMethod("getConnection"), new Object[0], null);
  }
}
