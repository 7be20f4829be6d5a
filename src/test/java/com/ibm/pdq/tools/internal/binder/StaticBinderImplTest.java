/*
 * Binds capture files with StaticBinderImpl and StaticBinder against a jdbc:db2: URL, then reads
 * the catalog tables SYSCAT.PACKAGES, SYSCAT.STATEMENTS and SYSCAT.PACKAGEAUTH through plain JDBC
 * to see what was bound. Before each test the db2.standin.dir property is pointed at the test's
 * temporary folder, EMP is created, and the licence flag is set; both the flag and the property
 * are put back afterwards. captureFile writes the XML to bind, bind runs the command-line entry
 * with connection options and gathers its output in out, and rows reads query results back as
 * text.
 */
package com.ibm.pdq.tools.internal.binder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.StaticBinder;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** StaticBinder through StaticBinderImpl, on a jdbc:db2: database of the driver stand-in. */
class StaticBinderImplTest
{
  static final String URL = "jdbc:db2://localhost:50000/BINDDB";

  @TempDir
  Path dir;

  /**
   * Collects everything the binder writes; tests pass it as the assertion message, so a failed
   * bind shows its log.
   */
  StringWriter out = new StringWriter();

  /**
   * The licence flag as it was before the test, so restoreLicence can hand other test classes back
   * their own setting.
   */
  boolean licensed;

  @AfterEach
  void restoreLicence()
  {
    Configuration.isLicensed__ = licensed;
    System.clearProperty("db2.standin.dir");
  }

  @BeforeEach
  void setUp() throws Exception
  {
    licensed = Configuration.isLicensed__;
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    // Set before the first connection below, which creates EMP; it is cleared after each test so
    // it does not carry over into other tests.
    System.setProperty("db2.standin.dir", dir.resolve("dbs").toString());
    try (Connection c = DriverManager.getConnection(URL, "binder", "secret"); Statement s = c.createStatement())
    {
      s.execute("CREATE TABLE EMP (ID INT NOT NULL, NAME VARCHAR(20))");
    }
  }

  /** A capture file (pureQuery XML) with one package whose statements are given. */
  static String captureFile(Path dir, String pkg, String... sql) throws Exception
  {
    // Each statement gets id and section number i + 1, so sections start at 1 in file order. A
    // statement beginning with SELECT is typed QUERY and any other INSERT. The package is placed
    // in collection NULLID, the file is named after the package with the .pdqxml ending, and its
    // path is returned.
    StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<programSet>\n <statementSet>\n");
    x.append("  <package name=\"").append(pkg).append("\" collection=\"NULLID\" consistencyToken=\"0x0102030405060708\"/>\n");
    for (int i = 0; i < sql.length; i++)
      x.append("  <statement id=\"").append(i + 1).append("\" sectionNumber=\"").append(i + 1).append("\">\n")
          .append("   <statementDescriptor><prepareSql>").append(sql[i]).append("</prepareSql>")
          .append("<statementType>").append(sql[i].startsWith("SELECT") ? "QUERY" : "INSERT").append("</statementType></statementDescriptor>\n")
          .append("  </statement>\n");
    x.append(" </statementSet>\n</programSet>\n");
    File f = dir.resolve(pkg + ".pdqxml").toFile();
    Files.write(f.toPath(), x.toString().getBytes("UTF-8"));
    return f.getPath();
  }

  int bind(String... options)
  {
    // Connection options come first and the test's own options follow; the value returned is
    // mainImpl's result code, which these tests expect to be 0 on success.
    List<String> args = new ArrayList<String>(List.of("-url", URL, "-username", "binder", "-password", "secret"));
    args.addAll(List.of(options));
    return new StaticBinderImpl(new PrintWriter(out, true)).mainImpl(args.toArray(new String[0]));
  }

  static List<String> rows(String sql, String... params) throws Exception
  {
    List<String> rows = new ArrayList<String>();
    try (Connection c = DriverManager.getConnection(URL, "binder", "secret"); PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < params.length; i++)
        ps.setString(i + 1, params[i]);
      ResultSet rs = ps.executeQuery();
      // Each row becomes its first two columns joined by one space, so every query passed here
      // must select at least two columns.
      while (rs.next())
        rows.add(rs.getString(1) + " " + rs.getString(2));
    }
    return rows;
  }

  @Test
  void bindsEachStatementOfTheCaptureFileIntoPackagesPerIsolation() throws Exception
  {
    String file = captureFile(dir, "PKGA", "SELECT NAME FROM EMP WHERE ID = ?", "INSERT INTO EMP (ID, NAME) VALUES (?, ?)");

    assertEquals(0, bind("-pureQueryXml", file), out.toString());

    // With no -isolationLevel, one package is made per isolation level, named by the root name
    // plus a digit: 1 UR, 2 CS, 3 RS, 4 RR. Later tests that pass -isolationLevel CS therefore
    // look for the name ending in 2.
    assertEquals(List.of("PKGA1 UR", "PKGA2 CS", "PKGA3 RS", "PKGA4 RR"),
        rows("SELECT PKGNAME, ISOLATION FROM SYSCAT.PACKAGES WHERE PKGSCHEMA = ? ORDER BY PKGNAME", "NULLID"));
    // queries are bound as cursors, their parameters as host variables
    assertEquals(List.of("1 DECLARE DB2JCCCURSOR1 CURSOR FOR SELECT NAME FROM EMP WHERE ID = :H:H FOR READ ONLY",
        "2 INSERT INTO EMP (ID, NAME) VALUES (?, ?)"),
        rows("SELECT SECTNO, TEXT FROM SYSCAT.STATEMENTS WHERE PKGNAME = ? ORDER BY SECTNO", "PKGA2"));
  }

  /** A program: through a cursor FOR UPDATE, a positioned update of each row's name. */
  static void renameAll(String url, String suffix) throws Exception
  {
    try (Connection c = DriverManager.getConnection(url, "binder", "secret"))
    {
      // Autocommit is off so the updates made while the cursor is open are committed together,
      // once, at the end.
      c.setAutoCommit(false);
      try (PreparedStatement q = c.prepareStatement("SELECT ID, NAME FROM EMP FOR UPDATE OF NAME"); ResultSet rs = q.executeQuery())
      {
        // getCursorName ties each positioned UPDATE to the query's cursor, so every execution
        // changes the row the cursor is on.
        while (rs.next())
          try (PreparedStatement u = c.prepareStatement("UPDATE EMP SET NAME = ? WHERE CURRENT OF " + rs.getCursorName()))
          {
            u.setString(1, rs.getString(2) + suffix);
            u.executeUpdate();
          }
      }
      c.commit();
    }
  }

  @Test
  void positionedUpdateIsBoundAgainstItsCursorsQueryAndRunsStatically() throws Exception
  {
    try (Connection c = DriverManager.getConnection(URL, "binder", "secret"); Statement s = c.createStatement())
    {
      // Two rows, a and b, so the two runs of renameAll below make them ax and bx, then axy and
      // bxy.
      s.execute("INSERT INTO EMP VALUES (1, 'a'), (2, 'b')");
    }
    Path captured = dir.resolve("captured.pdqxml");
    // The captureMode(ON) run records the statements it executes, the cursor query and the
    // positioned update, into the captured file.
    renameAll(URL + ":pdqProperties=captureMode(ON),pureQueryXml(" + captured + ");", "x");
    Path xml = Files.copy(captured, dir.resolve("positioned.pdqxml")); // a file this JVM's runtime has not read yet
    // Configure gives the copy the root package name PKGP and collection NULLID before it is
    // bound.
    assertEquals(0, new ConfigureImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-pureQueryXml", xml.toString(),
        "-rootPkgName", "PKGP", "-collection", "NULLID" }), out.toString());

    assertEquals(0, bind("-pureQueryXml", xml.toString()), out.toString());
    // This run uses executionMode(STATIC) on the bound copy; the y suffix on both rows shows that
    // the positioned update ran.
    renameAll(URL + ":pdqProperties=executionMode(STATIC),pureQueryXml(" + xml + ");", "y");
    assertEquals(List.of("1 axy", "2 bxy"), rows("SELECT ID, NAME FROM EMP ORDER BY ID"));

    // a mistake in the positioned update still fails its bind
    Files.writeString(xml, Files.readString(xml).replace("SET NAME =", "SET NONAME ="));
    assertEquals(127, bind("-pureQueryXml", xml.toString()));
    assertTrue(out.toString().contains("42X14"), out.toString());
  }

  @Test
  void bindsTheCaptureFileNamedByTheOptionsFileOfAnArchive() throws Exception
  {
    Path jar = dir.resolve("app.jar");
    try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(Files.newOutputStream(jar)))
    {
      z.putNextEntry(new java.util.zip.ZipEntry("PKGR.pdqxml"));
      // The capture file is written to disk only so it can be copied into the archive as the entry
      // PKGR.pdqxml.
      z.write(Files.readAllBytes(Path.of(captureFile(dir, "PKGR", "SELECT NAME FROM EMP"))));
      z.putNextEntry(new java.util.zip.ZipEntry("app.bindProps"));
      // The options entry names the capture file inside the archive and sets isolation CS, so only
      // PKGR2 is expected.
      z.write("PKGR.pdqxml = -isolationLevel CS\n".getBytes("UTF-8"));
    }
    // Deleting the loose file ensures the bind can only have read the copy inside the archive.
    Files.delete(dir.resolve("PKGR.pdqxml"));

    assertEquals(0, bind("-archive", jar.toString()), out.toString());

    assertEquals(List.of("PKGR2 CS"), rows("SELECT PKGNAME, ISOLATION FROM SYSCAT.PACKAGES WHERE PKGNAME LIKE ?", "PKGR%"));
  }

  @Test
  void statementThatDoesNotPrepareFailsTheBindWithoutPackage() throws Exception
  {
    String file = captureFile(dir, "PKGB", "SELECT NAME FROM EMP", "SELEC NAME FROM EMP");

    // One statement that fails to prepare fails the whole bind, even though the first statement is
    // valid.
    assertEquals(127, bind("-pureQueryXml", file, "-isolationLevel", "CS"));

    assertTrue(out.toString().contains("SELEC NAME FROM EMP"), out.toString());
    assertTrue(out.toString().contains("42X01"), out.toString());
    // Not even a package for the valid SELECT is left in the catalog.
    assertEquals(List.of(), rows("SELECT PKGNAME, ISOLATION FROM SYSCAT.PACKAGES WHERE PKGNAME LIKE ?", "PKGB%"));
  }

  @Test
  void bindOptionQualifierNamesTheSchemaOfUnqualifiedTables() throws Exception
  {
    try (Connection c = DriverManager.getConnection(URL, "binder", "secret"); Statement s = c.createStatement())
    {
      // STAFF exists only in schema HR, so the unqualified name in the capture file resolves only
      // when a qualifier names HR.
      s.execute("CREATE TABLE HR.STAFF (ID INT NOT NULL, NAME VARCHAR(20))");
    }
    String file = captureFile(dir, "PKGQ", "SELECT NAME FROM STAFF");

    // Without QUALIFIER the first bind fails and leaves no package, so afterwards the catalog
    // holds just the package from the second bind.
    assertEquals(127, bind("-pureQueryXml", file, "-isolationLevel", "CS"));
    assertEquals(0, bind("-pureQueryXml", file, "-isolationLevel", "CS", "-bindOptions", "QUALIFIER HR"), out.toString());

    // DEFAULT_SCHEMA records the qualifier that was given in -bindOptions.
    assertEquals(List.of("PKGQ2 HR"), rows("SELECT PKGNAME, DEFAULT_SCHEMA FROM SYSCAT.PACKAGES WHERE PKGSCHEMA = ?", "NULLID"));
  }

  @Test
  void tableThatDoesNotExistYetIsBoundWithAWarningUnderValidateRun() throws Exception
  {
    String file = captureFile(dir, "PKGW", "SELECT NAME FROM LATER");
    List<String[]> options = new ArrayList<String[]>();
    // Each options entry pairs a capture file with its option string; the bind options are quoted
    // because VALIDATE RUN contains a space.
    options.add(new String[] { file, "-isolationLevel CS -bindOptions \"VALIDATE RUN\"" });
    int rc;
    try (Connection c = DriverManager.getConnection(URL, "binder", "secret"))
    {
      c.setAutoCommit(false);
      // Calls the StaticBinder API on an open connection instead of going through the command
      // line; the cast requires a connection from the DB2 driver.
      rc = new StaticBinder().bind((DB2Connection) c, file, true, options, null, true, new PrintWriter(out, true));
    }

    // LATER is never created, yet the package is bound and the result is completed-with-warnings
    // rather than a failure.
    assertEquals(StaticBinder.RESULT_COMPLETED_WITH_WARNINGS, rc, out.toString());
    assertEquals(List.of("PKGW2 CS"), rows("SELECT PKGNAME, ISOLATION FROM SYSCAT.PACKAGES WHERE PKGSCHEMA = ?", "NULLID"));
  }

  @Test
  void verifyPackagesReportsTheBoundPackageAndGrantIsRecorded() throws Exception
  {
    String file = captureFile(dir, "PKGC", "SELECT NAME FROM EMP WHERE ID = ?");
    assertEquals(0, bind("-pureQueryXml", file, "-isolationLevel", "CS", "-grant", "grantees(JOE)"), out.toString());
    assertEquals(List.of("JOE PKGC2"), rows("SELECT GRANTEE, PKGNAME FROM SYSCAT.PACKAGEAUTH WHERE PKGSCHEMA = ?", "NULLID"));

    // Empties the first bind's output so the checks below see only what the -verifyPackages run
    // wrote.
    out.getBuffer().setLength(0);
    assertEquals(0, bind("-pureQueryXml", file, "-isolationLevel", "CS", "-verifyPackages", "DETAIL"), out.toString());
    // The expected lines are built from the same message keys, so the check does not depend on the
    // wording of the messages.
    assertTrue(out.toString().contains(Messages.getText("MSG_BIND_PREFIX_PACKAGENAME", "NULLID.PKGC2")), out.toString());
    assertTrue(out.toString().contains(Messages.getText("MSG_BIND_PREFIX_ISOLATION", "CS")), out.toString());
  }
}
