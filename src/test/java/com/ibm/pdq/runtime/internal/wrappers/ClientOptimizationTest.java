/*
 * Runs an unchanged JDBC program on connections from a proxied data source and checks the client
 * optimization settings passed as pdqProperties. Capture writes the program's SQL to an XML file,
 * and the configure and bind tools turn that file into a package for static execution.
 * Captured-only mode refuses other SQL, while SQL replacement and literal substitution change what
 * actually runs. setUp creates EMP with two rows; the file-based tests first call capture() and
 * then reuse its file. Further tests use a non-DB2 data source configured from the class path and
 * an unlicensed run.
 */
package com.ibm.pdq.runtime.internal.wrappers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.db2.jcc.DB2BaseDataSource;
import com.ibm.pdq.cmx.client.DataSourceFactory;
import com.ibm.pdq.cmx.client.GenericInvoker;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.binder.ConfigureImpl;
import com.ibm.pdq.tools.internal.binder.StaticBinderImpl;

import java.io.PrintWriter;
import java.io.StringWriter;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An unchanged JDBC program whose connection comes from a data source wrapped by DataSourceFactory (the driver
 * stand-in over Derby): capture to a file, then captured-only and SQL replacement from that file, and no licence.
 */
public class ClientOptimizationTest
{
  /**
   * These texts are also what the tests search for in captured files, so they must match the
   * application's SQL character for character.
   */
  static final String BY_ID = "SELECT NAME FROM EMP WHERE ID = ?";
  static final String LITERAL = "SELECT NAME FROM EMP WHERE ID = 1";

  @TempDir
  Path dir;

  @BeforeEach
  void setUp() throws Exception
  {
    // The flag is static. tearDown resets it to false instead of restoring an earlier value.
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    System.setProperty("db2.standin.dir", dir.resolve("dbs").toString());
    // Passing null gives a data source without client optimization settings, used here only to
    // create and fill the table.
    try (Connection c = dataSource(null).getConnection(); Statement s = c.createStatement())
    {
      s.execute("CREATE TABLE EMP (ID INT NOT NULL, NAME VARCHAR(20))");
      s.execute("INSERT INTO EMP VALUES (1, 'ALICE'), (2, 'BOB')");
    }
  }

  @AfterEach
  void tearDown()
  {
    Configuration.isLicensed__ = false;
  }

  /**
   * Each call builds a new data source for database CODB. The pdq properties are set only when the
   * argument is non-null.
   */
  public static DB2BaseDataSource dataSource(String pdqProperties)
  {
    DB2BaseDataSource ds = new DB2BaseDataSource();
    ds.setServerName("localhost");
    ds.setPortNumber(50000);
    ds.setDatabaseName("CODB");
    ds.setUser("app");
    ds.setPassword("secret");
    if (pdqProperties != null)
      ds.setPdqProperties(pdqProperties);
    return ds;
  }

  /** The connection the application server hands out through the wrapped data source. */
  public static Connection connect(String pdqProperties) throws Throwable
  {
    // Wraps the data source the way an application server would. The connection is then requested
    // through the proxy as a call to the no-argument DataSource.getConnection.
    GenericInvoker proxy = (GenericInvoker) DataSourceFactory.createDataSourceProxy(dataSource(pdqProperties));
    return (Connection) proxy.invokeGetConnection(DataSource.class.getMethod("getConnection"), new Object[0], "app");
  }

  /** The application's own JDBC code: one statement with a parameter, one with a literal. */
  static List<String> application(Connection c) throws SQLException
  {
    // Results follow statement order: the parameter query with ID 2 gives BOB, then the literal
    // query gives ALICE. That is why tests expect [BOB, ALICE].
    List<String> names = new ArrayList<String>();
    try (PreparedStatement ps = c.prepareStatement(BY_ID))
    {
      ps.setInt(1, 2);
      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
          names.add(rs.getString(1));
      }
    }
    try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(LITERAL))
    {
      while (rs.next())
        names.add(rs.getString(1));
    }
    return names;
  }

  Path capture() throws Throwable
  {
    Path xml = dir.resolve("capture.pdqxml");
    // captureMode(ON) together with pureQueryXml names the file that the statements of this run
    // are captured into.
    try (Connection c = connect("captureMode(ON),pureQueryXml(" + xml + ")"))
    {
      assertEquals(List.of("BOB", "ALICE"), application(c));
    }
    return xml;
  }

  @Test
  void captureWritesTheStatementsOfTheProgram() throws Throwable
  {
    String captured = Files.readString(capture());
    assertTrue(captured.contains(BY_ID), captured);
    assertTrue(captured.contains(LITERAL), captured);
  }

  @Test
  void capturedFileConfiguredAndBoundRunsStatically() throws Throwable
  {
    // Configure rewrites the copied file in place, adding cursor names such as DB_PDQ_SPC1, which
    // the next assertion checks.
    Path xml = Files.copy(capture(), dir.resolve("static.pdqxml")); // a version-4 file without cursor names
    StringWriter out = new StringWriter();
    assertEquals(0, new ConfigureImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-pureQueryXml", xml.toString(),
        "-rootPkgName", "DSPKG", "-collection", "MYCOLL" }), out.toString());
    assertTrue(Files.readString(xml).contains("cursorName=\"DB_PDQ_SPC1\""), Files.readString(xml));
    String statically = "executionMode(STATIC),pureQueryXml(" + xml + ")";
    try (Connection c = connect(statically))
    {
      // Static mode before any bind fails with -805, the code the tests expect while no package
      // exists.
      assertEquals(-805, assertThrows(SQLException.class, () -> application(c)).getErrorCode()); // no package yet
    }
    // Binding the configured file against CODB creates the package. After that, the same program
    // runs statically with the same results.
    assertEquals(0, new StaticBinderImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-url",
        "jdbc:db2://localhost:50000/CODB", "-username", "app", "-password", "secret", "-pureQueryXml", xml.toString() }),
        out.toString());
    try (Connection c = connect(statically))
    {
      assertEquals(List.of("BOB", "ALICE"), application(c));
    }
  }

  /** A program on a jdbc:db2: URL that inserts two rows and reads the keys generated for each. */
  static List<Integer> insertTwoRowsAndReadTheirKeys(String pdqProperties) throws SQLException
  {
    // Here pdqProperties travels as a DriverManager connection property instead of a data source
    // setting.
    Properties props = new Properties();
    props.setProperty("user", "app");
    props.setProperty("password", "secret");
    props.setProperty("pdqProperties", pdqProperties);
    List<Integer> keys = new ArrayList<Integer>();
    try (Connection c = DriverManager.getConnection("jdbc:db2://localhost:50000/CODB", props);
         PreparedStatement ps = c.prepareStatement("INSERT INTO T (NAME) VALUES (?)", new String[] { "ID" }))
    {
      for (String name : new String[] { "A", "B" })
      {
        ps.setString(1, name);
        // Each insert must change exactly one row and then report the identity value generated for
        // it.
        assertEquals(1, ps.executeUpdate());
        try (ResultSet rs = ps.getGeneratedKeys())
        {
          while (rs.next())
            keys.add(rs.getInt(1));
        }
      }
    }
    return keys;
  }

  @Test
  void generatedKeysOfACapturedInsertComeBackInTheStaticRun() throws Throwable
  {
    try (Connection c = dataSource(null).getConnection(); Statement s = c.createStatement())
    {
      // The identity column gives 1 and 2 to the captured rows, so the bound static run on the
      // same table is expected to get 3 and 4.
      s.execute("CREATE TABLE T (ID INT GENERATED ALWAYS AS IDENTITY, NAME VARCHAR(20))");
    }
    Path xml = dir.resolve("keys.pdqxml");
    assertEquals(List.of(1, 2), insertTwoRowsAndReadTheirKeys("captureMode(ON),pureQueryXml(" + xml + ")"));
    // Checks that the insert reached the file in its processed form.
    assertTrue(Files.readString(xml).contains("<processedSql>INSERT INTO T (NAME) VALUES (?)</processedSql>"), Files.readString(xml));
    xml = Files.copy(xml, dir.resolve("static.pdqxml")); // read afresh, as by a new run
    StringWriter out = new StringWriter();
    assertEquals(0, new ConfigureImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-pureQueryXml", xml.toString(),
        "-rootPkgName", "GK" }), out.toString());
    String statically = "executionMode(STATIC),pureQueryXml(" + xml + ")";
    // The run before binding fails with -805. The bound run below then continues the identity
    // values after the two captured rows.
    assertEquals(-805, assertThrows(SQLException.class, () -> insertTwoRowsAndReadTheirKeys(statically)).getErrorCode()); // no package yet
    assertEquals(0, new StaticBinderImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-url",
        "jdbc:db2://localhost:50000/CODB", "-username", "app", "-password", "secret", "-pureQueryXml", xml.toString() }),
        out.toString());
    assertEquals(List.of(3, 4), insertTwoRowsAndReadTheirKeys(statically));
  }

  @Test
  void capturedOnlyRefusesAStatementNotInTheFile() throws Throwable
  {
    Path xml = capture();
    try (Connection c = connect("pureQueryXml(" + xml + "),capturedOnly(TRUE)"))
    {
      assertEquals(List.of("BOB", "ALICE"), application(c));
      String other = "SELECT ID FROM EMP";
      SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery(other));
      assertTrue(e.getMessage().contains(Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STATEMENT_NOT_FOUND", other)), e.getMessage());
    }
  }

  @Test
  void sqlReplacementRunsTheReplacedStatement() throws Throwable
  {
    Path xml = capture();
    String text = Files.readString(xml);
    // Finds the processedSql element that follows the BY_ID text in the file, so that only that
    // statement's element gets replaced.
    int at = text.indexOf("<processedSql", text.indexOf(BY_ID));
    int end = text.indexOf('>', at) + 1;
    // If the character before '>' is '/', the element is self-closing and ends there. Otherwise it
    // ends after its closing tag. Either way, the whole element is swapped for one that appends
    // '!' to NAME.
    String replaced = text.substring(0, at) + "<processedSql>SELECT NAME || '!' FROM EMP WHERE ID = ?</processedSql>"
        + text.substring(text.charAt(end - 2) == '/' ? end : text.indexOf("</processedSql>", end) + "</processedSql>".length());
    Files.writeString(xml, replaced);
    try (Connection c = connect("pureQueryXml(" + xml + "),enableDynamicSQLReplacement(TRUE)"))
    {
      // Only the parameter statement was replaced, so BOB gets the '!' while the literal statement
      // still gives ALICE.
      assertEquals(List.of("BOB!", "ALICE"), application(c));
    }
  }

  @Test
  void literalSubstitutionLetsALiteralRunAsItsCapturedParameterForm() throws Throwable
  {
    Path xml = dir.resolve("literals.pdqxml");
    // With literal substitution on, the literal query is captured in its parameter form, which is
    // why the file must not contain LITERAL.
    try (Connection c = connect("captureMode(ON),pureQueryXml(" + xml + "),sqlLiteralSubstitution(ENABLE)"))
    {
      assertEquals(List.of("BOB", "ALICE"), application(c));
    }
    String captured = Files.readString(xml);
    assertFalse(captured.contains(LITERAL), captured);
    // The text with ID = 2 never ran, yet captured-only mode accepts it because substitution
    // matches it to the captured parameter form. It then returns BOB.
    try (Connection c = connect("pureQueryXml(" + xml + "),capturedOnly(TRUE),sqlLiteralSubstitution(ENABLE)");
         Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT NAME FROM EMP WHERE ID = 2"))
    {
      assertTrue(rs.next());
      assertEquals("BOB", rs.getString(1));
    }
  }

  @Test
  void aDataSourceOfAnotherDriverGetsTheGenericProxyAndCaptures() throws Throwable
  {
    // An embedded Derby data source instead of a DB2BaseDataSource, so the proxy factory has to
    // handle a driver other than DB2.
    EmbeddedDataSource derby = new EmbeddedDataSource();
    derby.setDatabaseName(dir.resolve("derby").toString());
    derby.setCreateDatabase("create");
    try (Connection c = derby.getConnection(); Statement s = c.createStatement())
    {
      s.execute("CREATE TABLE EMP (ID INT NOT NULL, NAME VARCHAR(20))");
      s.execute("INSERT INTO EMP VALUES (1, 'ALICE'), (2, 'BOB')");
    }
    // the application's settings: pdq.appwide.properties on its class path
    Path xml = dir.resolve("derby.pdqxml");
    Path classes = Files.createDirectories(dir.resolve("app"));
    // The settings come from pdq.appwide.properties on the class path instead of from
    // pdqProperties.
    Files.writeString(classes.resolve("pdq.appwide.properties"), "pdq.captureMode=ON\npdq.pureQueryXml=" + xml + "\n");
    ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
    // The file is found through the thread's context class loader. The finally block restores the
    // old loader so later code on this thread is not affected.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { classes.toUri().toURL() }, contextLoader));
    try
    {
      GenericInvoker proxy = (GenericInvoker) DataSourceFactory.createDataSourceProxy(derby);
      try (Connection c = (Connection) proxy.invokeGetConnection(DataSource.class.getMethod("getConnection"), new Object[0], "app"))
      {
        assertEquals(List.of("BOB", "ALICE"), application(c));
      }
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(contextLoader);
    }
    String captured = Files.readString(xml);
    assertTrue(captured.contains(BY_ID), captured);
  }

  @Test
  void withoutLicenceTheSqlRunsUnchangedAndCaptureIsRefused() throws Throwable
  {
    // setUp turned the licence flag on, so it is switched off here before connecting.
    Configuration.isLicensed__ = false;
    try (Connection c = connect(null))
    {
      assertEquals(List.of("BOB", "ALICE"), application(c));
    }
    Path xml = dir.resolve("unlicensed.pdqxml");
    // Asking for capture without a licence fails when connecting, and no file is created.
    SQLException e = assertThrows(SQLException.class, () -> connect("captureMode(ON),pureQueryXml(" + xml + ")"));
    assertTrue(e.getMessage().contains(Messages.getText("ERR_PROFILER_LICENSE_REQUIRED")), e.getMessage());
    assertFalse(Files.exists(xml));
  }
}
