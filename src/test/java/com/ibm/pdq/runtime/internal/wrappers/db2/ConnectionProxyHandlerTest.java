/*
 * Runs a plain JDBC program on jdbc:db2: connections from DriverManager, whose client optimization
 * settings arrive in the pdqProperties connection property. It checks capture, captured-only mode,
 * configure-and-bind static execution and the unlicensed path. It also checks how both comment
 * filters treat an SQL text with an open block comment. Two further statement paths are covered: a
 * generated-keys prepare in static mode with no file, and a query run through execute(sql, int).
 * Each test sets the licence flag itself; setUp saves the previous value and creates ITEM in a
 * fresh per-test directory.
 */
package com.ibm.pdq.runtime.internal.wrappers.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;

import com.ibm.pdq.tools.internal.binder.ConfigureImpl;
import com.ibm.pdq.tools.internal.binder.StaticBinderImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A plain JDBC program on jdbc:db2: connections, which the driver stand-in hands to ConnectionProxyHandler. */
class ConnectionProxyHandlerTest
{
  static final String URL = "jdbc:db2://localhost:50000/CAPDB";

  @TempDir
  Path dir;

  boolean licensed;

  @BeforeEach
  void setUp() throws Exception
  {
    // Saved so tearDown can restore the static flag whatever the test set it to.
    licensed = Configuration.isLicensed__;
    System.setProperty("db2.standin.dir", dir.resolve("dbs").toString());
    // Connects without pdq properties, only to create the ITEM table.
    try (Connection c = connect(null); Statement s = c.createStatement())
    {
      s.execute("CREATE TABLE ITEM (ID INT NOT NULL, NAME VARCHAR(20))");
    }
  }

  @AfterEach
  void tearDown()
  {
    Configuration.isLicensed__ = licensed;
    System.clearProperty("db2.standin.dir");
  }

  /**
   * pdqProperties is added only when non-null, so connect(null) gives a connection without client
   * optimization settings.
   */
  Connection connect(String pdqProperties) throws SQLException
  {
    Properties props = new Properties();
    props.setProperty("user", "app");
    props.setProperty("password", "secret");
    if (pdqProperties != null)
      props.setProperty("pdqProperties", pdqProperties);
    return DriverManager.getConnection(URL, props);
  }

  /** The application's statements (one with a parameter, one with a literal). */
  static void program(Connection c) throws SQLException
  {
    // One statement has a marker and the other a literal, so capture has to keep both forms. The
    // select reads the row the insert adds, so they must run in this order.
    try (PreparedStatement ps = c.prepareStatement("INSERT INTO ITEM VALUES (?, 'PEN')"))
    {
      ps.setInt(1, 7);
      assertEquals(1, ps.executeUpdate());
    }
    try (PreparedStatement ps = c.prepareStatement("SELECT NAME FROM ITEM WHERE ID = 7"); ResultSet rs = ps.executeQuery())
    {
      assertTrue(rs.next());
      assertEquals("PEN", rs.getString(1));
    }
  }

  @Test
  void captureThenCapturedOnly() throws Exception
  {
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    Path file = dir.resolve("capture.pdqxml");
    try (Connection c = connect("captureMode(ON),pureQueryXml(" + file + ")"))
    {
      // The connection DriverManager returns is a dynamic proxy whose handler is
      // ConnectionProxyHandler.
      assertTrue(Proxy.getInvocationHandler(c) instanceof ConnectionProxyHandler);
      program(c);
    }
    String xml = new String(Files.readAllBytes(file), "UTF-8");
    assertTrue(xml.contains("INSERT INTO ITEM VALUES (?, 'PEN')"), xml);
    assertTrue(xml.contains("SELECT NAME FROM ITEM WHERE ID = 7"), xml);

    try (Connection c = connect("capturedOnly(TRUE),pureQueryXml(" + file + ")"))
    {
      program(c);
      // In captured-only mode, prepareStatement itself throws for SQL that is not in the file,
      // before anything executes.
      SQLException e = assertThrows(SQLException.class, () -> c.prepareStatement("DELETE FROM ITEM"));
      assertTrue(e.getMessage().contains(Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STATEMENT_NOT_FOUND", "DELETE FROM ITEM")),
          e.getMessage());
    }
  }

  @Test
  void capturedConfiguredAndBoundFileRunsStatically() throws Exception
  {
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    Path captured = dir.resolve("capture.pdqxml");
    try (Connection c = connect("captureMode(ON),pureQueryXml(" + captured + ")"))
    {
      program(c);
    }
    // Configure rewrites the file it is given, so it works on a copy and leaves the captured file
    // as it was.
    Path file = Files.copy(captured, dir.resolve("static.pdqxml")); // read afresh, as by a new run
    StringWriter out = new StringWriter();
    assertEquals(0, new ConfigureImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-pureQueryXml", file.toString(),
        "-rootPkgName", "CAP" }), out.toString());
    String statically = "executionMode(STATIC),pureQueryXml(" + file + ")";
    try (Connection c = connect(statically))
    {
      // Static mode before binding fails with -805, the code expected while no package exists.
      assertEquals(-805, assertThrows(SQLException.class, () -> program(c)).getErrorCode()); // no package yet
    }

    // Binds the configured file at isolation level CS. After that, the same program runs
    // statically without error.
    assertEquals(0, new StaticBinderImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-url", URL, "-username", "app",
        "-password", "secret", "-pureQueryXml", file.toString(), "-isolationLevel", "CS" }), out.toString());
    try (Connection c = connect(statically))
    {
      program(c);
    }
  }

  @Test
  void withoutLicence() throws Exception
  {
    Configuration.isLicensed__ = false;
    try (Connection c = connect(null))
    {
      program(c);
    }
    // Capture without a licence fails when connecting, and the named file is never created.
    SQLException e = assertThrows(SQLException.class, () -> connect("captureMode(ON),pureQueryXml(" + dir.resolve("x.pdqxml") + ")"));
    assertTrue(e.getMessage().contains(Messages.getText("ERR_PROFILER_LICENSE_REQUIRED")), e.getMessage());
    assertFalse(Files.exists(dir.resolve("x.pdqxml")));
  }

  /** A block comment left open after the start of the SQL ends the filtering; the rest is kept as it is. */
  @Test
  void anOpenCommentAfterTheStartIsKept()
  {
    String sql = "/* item */ SELECT NAME FROM ITEM /* name";
    // The timeout turns a scan that never ends on the unterminated comment into a test failure
    // instead of a hang.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () ->
    {
      // Both filters are given the same input and must give the same result.
      assertEquals("  SELECT NAME FROM ITEM /* name", StatementProxyHandler.filterComments(sql, false));
      assertEquals("  SELECT NAME FROM ITEM /* name", EscapeLexer.filterComments(sql, false));
    });
  }

  @Test
  void staticExecutionWithoutACaptureFilePreparesWithGeneratedKeysDynamically() throws Exception
  {
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    // Static mode without a pureQueryXml file: the generated-keys insert must still be prepared
    // and update its one row.
    try (Connection c = connect("executionMode(STATIC),stackTraceDepth(5)");
        PreparedStatement ps = c.prepareStatement("INSERT INTO ITEM VALUES (8, 'INK')", Statement.RETURN_GENERATED_KEYS))
    {
      assertEquals(1, ps.executeUpdate());
    }
  }

  @Test
  void aQueryRunByTheTwoArgumentExecuteGivesItsResultSet() throws Exception
  {
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    try (Connection c = connect("captureMode(ON),pureQueryXml(" + dir.resolve("capture.pdqxml") + ")"); Statement s = c.createStatement())
    {
      program(c);
      // execute with NO_GENERATED_KEYS returns true for a query, and getResultSet gives its rows.
      // The row with ID 7 comes from program(c) just before.
      assertTrue(s.execute("SELECT NAME FROM ITEM WHERE ID = 7", Statement.NO_GENERATED_KEYS));
      ResultSet rs = s.getResultSet();
      assertTrue(rs != null && rs.next());
      assertEquals("PEN", rs.getString(1));
    }
  }
}
