/*
 * Runs an application's connections against a runtime group kept in a Derby repository and checks
 * what the runtime takes from the group and writes back to it. setUp creates EMP with two rows and
 * a repository in schema REPO. group stores a group's properties and captured SQL, and application
 * puts a pdq.appwide.properties that names the repository on the thread's context class loader;
 * both must run before connect for the runtime to find the group. tearDown restores the context
 * loader and the licence flag, which outlive a test, and one test drives a connection's service
 * thread through a handler built in the test.
 */
package com.ibm.pdq.runtime.internal.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.ibm.pdq.runtime.internal.wrappers.ClientOptimizationTest.connect;
import static com.ibm.pdq.runtime.internal.wrappers.ClientOptimizationTest.dataSource;

import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider.ServiceThreadRequest;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalDataManager;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalSavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager.MemberType;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.wrappers.db2.DB2ConnectionExecutionHandler;
import com.ibm.pdq.tools.internal.repository.ManageRepositoryImpl;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runtime side of the repository: an application whose pdq.appwide.properties names a Derby repository
 * (pdq.finalRepositoryProperties, pdq.propertiesGroupId) runs with its runtime group's settings and captured SQL,
 * and with pdq.outputXmlRepository writes what it captures to the repository as incremental capture data.
 */
class RepositoryRuntimeTest
{
  /**
   * The one statement the application runs; both the captured SQL and the incremental data are
   * checked for this exact text.
   */
  static final String BY_ID = "SELECT NAME FROM EMP WHERE ID = ?";

  @TempDir
  Path dir;

  /**
   * The repository's JDBC URL without create=true, so the test and the runtime open the database
   * that setUp made.
   */
  String url;
  /**
   * The thread's own context loader, saved before application replaces it and put back in
   * tearDown.
   */
  ClassLoader contextLoader;

  @BeforeEach
  void setUp() throws Exception
  {
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    contextLoader = Thread.currentThread().getContextClassLoader();
    System.setProperty("db2.standin.dir", dir.resolve("dbs").toString());
    // EMP gets ALICE as 1 and BOB as 2, and byId reads id 2.
    try (Connection c = dataSource(null).getConnection(); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE EMP (ID INT NOT NULL, NAME VARCHAR(20))");
      s.execute("INSERT INTO EMP VALUES (1, 'ALICE'), (2, 'BOB')");
    }
    // Forward slashes keep the URL the same on Windows.
    url = "jdbc:derby:" + dir.resolve("repo").toString().replace('\\', '/');
    Path connection = dir.resolve("repo.properties");
    Files.writeString(connection, "url=" + url + ";create=true\nuserid=app\npassword=app\ndriverClass=org.apache.derby.jdbc.EmbeddedDriver\n");
    StringWriter out = new StringWriter();
    // The tool's output is kept and becomes the failure message if creation fails.
    assertEquals(0, new ManageRepositoryImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-create", "repository",
        "-repositoryType", "REPOSITORY_DATA", "-connection", connection.toString(), "-repositorySchema", "REPO" }), out.toString());
  }

  @AfterEach
  void tearDown()
  {
    Thread.currentThread().setContextClassLoader(contextLoader);
    // The flag is JVM-wide, so it is turned off again for the test classes that follow.
    Configuration.isLicensed__ = false;
  }

  /**
   * Runs BY_ID with 2 on the given connection and returns the name; the row is expected to exist,
   * so the result is BOB.
   */
  static String byId(Connection c) throws SQLException
  {
    try (PreparedStatement ps = c.prepareStatement(BY_ID)) {
      ps.setInt(1, 2);
      try (ResultSet rs = ps.executeQuery()) {
        rs.next();
        return rs.getString(1);
      }
    }
  }

  /** Makes runtime group G1 version 1, active, with these pdq properties and captured SQL (if any). */
  void group(String pdqProperties, Path pureQueryXml) throws Exception
  {
    try (Connection c = DriverManager.getConnection(url)) {
      // The connection is prepared for schema REPO before the manager is taken from it.
      ManagerFactory.prepareConnection(c, "REPO");
      RuntimeGroupManager groups = ManagerFactory.getRuntimeGroupManager(c, "REPO");
      groups.create("G1", "1", null);
      groups.setData("G1", "1", new ByteArrayInputStream(pdqProperties.getBytes(StandardCharsets.ISO_8859_1)), MemberType.PdqProps, "pdq.properties");
      // Without captured SQL only the properties member is stored.
      if (pureQueryXml != null)
        groups.setData("G1", "1", Files.newInputStream(pureQueryXml), MemberType.PDQXML, "capture.pdqxml");
      groups.setActiveVersion("G1", "1");
      // Committed so that the runtime's own connections see the active group.
      c.commit();
    }
  }

  /** The application from here on finds this pdq.appwide.properties on its class path. */
  void application(String appwideProperties) throws Exception
  {
    // This directory serves as a class path root that holds only the properties file.
    Path classes = Files.createDirectories(dir.resolve("app"));
    // Every application names the repository, group G1 and schema REPO, and the test's extra lines
    // follow them.
    Files.writeString(classes.resolve("pdq.appwide.properties"), "pdq.finalRepositoryProperties=" + url
        + "\npdq.propertiesGroupId=G1\npdq.repositorySchema=REPO\n" + appwideProperties);
    // The new loader asks its parent, the saved loader, before searching the app directory, and
    // stays the context loader until tearDown.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes.toUri().toURL() }, contextLoader));
  }

  @Test
  void theRuntimeGroupsSettingsAndCapturedSqlAreTheRuntimes() throws Throwable
  {
    Path xml = dir.resolve("capture.pdqxml");
    // A first connection with capture on writes BY_ID to the capture file, before any group
    // exists.
    try (Connection c = connect("captureMode(ON),pureQueryXml(" + xml + ")")) {
      assertEquals("BOB", byId(c));
    }
    // capturedOnly makes the group allow only captured statements.
    group("pdq.capturedOnly=TRUE\n", xml);
    application("");
    // connect(null) passes no options of its own, so the settings come from the group found
    // through the appwide properties.
    try (Connection c = connect(null)) {
      assertEquals("BOB", byId(c));
      String other = "SELECT ID FROM EMP";
      // A statement that was never captured is refused with the runtime's message for that case.
      SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery(other));
      assertTrue(e.getMessage().contains(Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STATEMENT_NOT_FOUND", other)), e.getMessage());
    }
    // the runtime's timer checks the repository (on Derby) for activated groups in the DB2 application's form,
    // and lives on
    Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().contains("TimerServices")).findFirst().orElse(null);
    // join waits at most two seconds and returns early if the thread ends, so isAlive afterwards
    // shows that the thread survived.
    if (timer != null)
      timer.join(2000);
    assertTrue(timer != null && timer.isAlive(), "the runtime's timer thread died");
  }

  /**
   * A connection keeps its service thread between requests (here one that traces). A request made after the thread has
   * set NO_REQUEST and before it waits (here: while it writes its trace line "Waiting for new Request", and the writer
   * lets the caller go on) is served, not left waiting.
   */
  @Test
  void theServiceThreadServesARequestMadeBeforeItWaits() throws Throwable
  {
    // Released when the service thread prints its waiting line, so the test makes its next request
    // only once that thread is inside println.
    CountDownLatch waiting = new CountDownLatch(1);
    // The header is only the method name, so the trace line ends with the text the writer looks
    // for.
    DB2ConnectionExecutionHandler handler = new DB2ConnectionExecutionHandler() {
      @Override
      public String buildDriverTraceHeader(Object instance, String methodName)
      {
        return methodName;
      }
    };
    handler.setHasPhysicalConnection(false);
    handler.driverTraceOn_ = true;
    // Every line is dropped, but the first waiting line also blocks the service thread on its own
    // monitor, so the test's next request arrives while the thread is held there.
    handler.driverLogWriter_ = new PrintWriter(Writer.nullWriter()) {
      @Override
      public void println(String line)
      {
        // getCount makes only the first waiting line block; later ones pass straight through.
        if (line.endsWith("Waiting for new Request") && waiting.getCount() > 0) {
          waiting.countDown();
          synchronized (Thread.currentThread()) {
            try {
              Thread.currentThread().wait(); // the caller's next request, and its notify, come now
            }
            catch (InterruptedException e) {
            }
          }
        }
      }
    };
    // a first request (one that does nothing); the thread is kept, and its trace says when it waits
    PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(ServiceThreadRequest.NO_REQUEST, handler, true);
    // Waits until the service thread is held in the writer.
    waiting.await();
    // Runs in another thread and fails after 10 seconds, so a request left waiting fails the test
    // instead of hanging it.
    Object[] closed = assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(ServiceThreadRequest.CLOSE_SERVICE_THREAD, handler, false));
    // The close request returns an array whose second element must be null.
    assertEquals(null, closed[1]);
  }

  @Test
  void capturedSqlIsWrittenToTheRepositoryAsIncrementalCaptureData() throws Throwable
  {
    // Capture is on in the group, and the application sends its output to the repository URL.
    group("pdq.captureMode=ON\n", null);
    application("pdq.outputXmlRepository=" + url + "\n");
    try (Connection c = connect(null)) {
      // The connection closes at the end of this block, before the repository is read.
      assertEquals("BOB", byId(c));
    }
    try (Connection c = DriverManager.getConnection(url)) {
      ManagerFactory.prepareConnection(c, "REPO");
      IncrementalDataManager incremental = ManagerFactory.getIncrementalDataManager(c, "REPO");
      // One connection that ran one statement must leave exactly one incremental entry for G1.
      List<IncrementalSavedDataInfo> captured = incremental.list("G1");
      assertEquals(1, captured.size());
      // The entry's content is read as UTF-8 text and must contain BY_ID.
      String content = new String(incremental.getContent(captured.get(0).getKey()).readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(content.contains(BY_ID), content);
      c.commit();
    }
  }

  @Test
  void aFailingStatementOfAScriptWhoseErrorsAreNotIgnoredReachesTheCaller() throws Exception
  {
    try (Connection c = DriverManager.getConnection(url)) {
      // With false as the fourth argument, the failure to drop a table that doesn't exist must
      // come back to the caller as SQLException.
      assertThrows(SQLException.class, () -> SQLUtilities.runScript(c, null, List.of("DROP TABLE NO_SUCH_TABLE"), false, null, null));
    }
  }
}
