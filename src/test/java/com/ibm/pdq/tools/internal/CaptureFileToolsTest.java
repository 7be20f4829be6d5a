package com.ibm.pdq.tools.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.tools.internal.binder.ConfigureImpl;
import com.ibm.pdq.tools.internal.binder.MergeImpl;
import com.ibm.pdq.tools.internal.binder.MetaDataReplacerImpl;
import com.ibm.pdq.tools.internal.binder.SchemaValidatorImpl;
import com.ibm.pdq.tools.internal.generatePdqXml.GeneratePureQueryXmlImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The capture file tools, each run from the implementation class its main calls: GeneratePureQueryXml on a Derby
 * database, then Configure, Merge, MetaDataReplacer and SchemaValidator on the files it made.
 */
class CaptureFileToolsTest
{
  @TempDir
  Path dir;

  StringWriter out = new StringWriter();
  String url;
  String driver = "org.apache.derby.jdbc.EmbeddedDriver";

  @BeforeEach
  void setUp() throws Exception
  {
    url = "jdbc:derby:" + dir.resolve("db") + ";create=true";
    try (Connection c = DriverManager.getConnection(url, "app", "app"); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE ITEM (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20))");
    }
  }

  PrintWriter writer()
  {
    return new PrintWriter(out, true);
  }

  /** Makes a capture file from a .sql file of the given statements; returns the exit value. */
  int generate(String pdqxml, String... sql) throws Exception
  {
    Path sqlFile = dir.resolve(pdqxml + ".sql");
    Files.write(sqlFile, (String.join(";\n", sql) + ";\n").getBytes(StandardCharsets.UTF_8));
    return new GeneratePureQueryXmlImpl(writer()).mainImpl(new String[] {"-url", url, "-driverName",
        driver, "-username", "app", "-password", "app", "-inputSql",
        sqlFile.toString(), "-pureQueryXml", dir.resolve(pdqxml).toString()});
  }

  int statements(String pdqxml) throws Exception
  {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve(pdqxml).toFile())
        .getElementsByTagName("statement").getLength();
  }

  String read(String file) throws Exception
  {
    return new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8);
  }

  /** A capture file as made by capture (configure takes no other origin). */
  void captured(String pdqxml, String... sql) throws Exception
  {
    assertEquals(0, generate(pdqxml, sql), out.toString());
    Path file = dir.resolve(pdqxml);
    Files.write(file, read(pdqxml).replace("pureQuerySimulatedCapture", "pureQueryCapture").getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void generatePureQueryXmlDescribesEachStatementOnTheDatabase() throws Exception
  {
    assertEquals(0, generate("gen.pdqxml", "SELECT ID, NAME FROM ITEM WHERE ID = ?",
        "INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", "SELECT ID FROM ITEM"), out.toString());
    assertEquals(3, statements("gen.pdqxml"));
    assertTrue(read("gen.pdqxml").contains("SELECT ID, NAME FROM ITEM WHERE ID = ?"));
  }

  @Test
  void generatePureQueryXmlOnDb2DescribesTheStatementsOnTheServer() throws Exception
  {
    System.setProperty("db2.standin.dir", dir.resolve("dbs").toString());
    url = "jdbc:db2://localhost:50000/CAPTURE";
    driver = "com.ibm.db2.jcc.DB2Driver";
    try (Connection c = DriverManager.getConnection(url, "app", "app"); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE ITEM (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20))");
      assertEquals(0, generate("db2.pdqxml", "SELECT ID, NAME FROM ITEM WHERE ID = ?"), out.toString());
    } finally {
      System.clearProperty("db2.standin.dir");
    }
    assertEquals(1, statements("db2.pdqxml"));
    assertTrue(read("db2.pdqxml").contains("<dbProductName>DB2/"), read("db2.pdqxml"));
  }

  @Test
  void generatePureQueryXmlSkipsStatementsTheDatabaseRejects() throws Exception
  {
    generate("bad.pdqxml", "SELECT ID FROM ITEM", "SELECT NOPE FROM NOWHERE");
    assertEquals(1, statements("bad.pdqxml"));
    assertTrue(read("bad.pdqxml").contains("SELECT ID FROM ITEM"));
  }

  @Test
  void generatePureQueryXmlWithoutOutputFileAnswersWithItsMessage()
  {
    int rc = new GeneratePureQueryXmlImpl(writer()).mainImpl(new String[] {"-url", url, "-username", "app",
        "-password", "app", "-inputSql", "x.sql"});
    assertEquals(PureQueryUtility.RESULT_FAILURE_, rc);
    assertTrue(out.toString().contains("-pureQueryXml"), out.toString());
  }

  @Test
  void configureSetsCollectionAndRootPackageAndKeepsTheOriginal() throws Exception
  {
    captured("cfg.pdqxml", "SELECT ID, NAME FROM ITEM WHERE ID = ?", "UPDATE ITEM SET NAME = ? WHERE ID = ?");
    String before = read("cfg.pdqxml");
    int rc = new ConfigureImpl(writer()).mainImpl(new String[] {"-pureQueryXml", dir.resolve("cfg.pdqxml").toString(),
        "-rootPkgName", "MYPKG", "-collection", "MYCOLL", "-pkgVersion", "V1"});
    assertEquals(0, rc, out.toString());
    String after = read("cfg.pdqxml");
    assertTrue(after.contains("MYPKG"), after);
    assertTrue(after.contains("MYCOLL"), after);
    assertTrue(after.contains("V1"), after);
    assertEquals(before, read("cfg.pdqxml.org"));
  }

  @Test
  void configureWithoutRootPackageAnswersWithItsMessage() throws Exception
  {
    captured("cfg.pdqxml", "SELECT ID FROM ITEM");
    int rc = new ConfigureImpl(writer()).mainImpl(new String[] {"-pureQueryXml", dir.resolve("cfg.pdqxml").toString()});
    assertEquals(PureQueryUtility.RESULT_FAILURE_, rc);
    assertTrue(out.toString().contains("-rootPkgName"), out.toString());
    assertFalse(Files.exists(dir.resolve("cfg.pdqxml.org")));
  }

  @Test
  void mergeJoinsCaptureFilesWithAndWithoutBaseFile() throws Exception
  {
    captured("a.pdqxml", "SELECT ID FROM ITEM", "SELECT NAME FROM ITEM");
    captured("b.pdqxml", "SELECT NAME FROM ITEM", "DELETE FROM ITEM WHERE ID = ?");
    int rc = new MergeImpl(writer()).mainImpl(new String[] {"-inputPureQueryXml", dir.resolve("a.pdqxml").toString(),
        dir.resolve("b.pdqxml").toString(), "-outputPureQueryXml", dir.resolve("m.pdqxml").toString()});
    assertEquals(0, rc, out.toString());
    assertEquals(3, statements("m.pdqxml"));

    // a base file must have been configured
    assertEquals(0, new ConfigureImpl(writer()).mainImpl(new String[] {"-pureQueryXml", dir.resolve("a.pdqxml").toString(),
        "-rootPkgName", "BASE"}), out.toString());
    rc = new MergeImpl(writer()).mainImpl(new String[] {"-baseFile", dir.resolve("a.pdqxml").toString(),
        "-inputPureQueryXml", dir.resolve("b.pdqxml").toString(), "-outputPureQueryXml",
        dir.resolve("mb.pdqxml").toString()});
    assertEquals(0, rc, out.toString());
    assertEquals(3, statements("mb.pdqxml"));
  }

  @Test
  void mergeWithoutOutputFileAnswersWithItsMessage() throws Exception
  {
    captured("a.pdqxml", "SELECT ID FROM ITEM");
    int rc = new MergeImpl(writer()).mainImpl(new String[] {"-inputPureQueryXml", dir.resolve("a.pdqxml").toString()});
    assertEquals(PureQueryUtility.RESULT_FAILURE_, rc);
    assertTrue(out.toString().contains("-outputPureQueryXml"), out.toString());
  }

  /** The replacer reads DB2 SQL only, so the file made on Derby is said to come from DB2 for LUW. */
  void capturedOnDb2(String pdqxml, String... sql) throws Exception
  {
    captured(pdqxml, sql);
    Files.write(dir.resolve(pdqxml), read(pdqxml).replaceAll("<dbProductName>[^<]*<", "<dbProductName>DB2/LINUXX8664<")
        .replaceAll("<dbProductVersion>[^<]*<", "<dbProductVersion>SQL10050<")
        .replaceAll("<dbProductMinorVersion>[^<]*<", "<dbProductMinorVersion>5<").getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void metaDataReplacerReplacesSchemas() throws Exception
  {
    capturedOnDb2("r.pdqxml", "SELECT ID FROM APP.ITEM");
    int rc = new MetaDataReplacerImpl(writer()).mainImpl(new String[] {"-pureQueryXml",
        dir.resolve("r.pdqxml").toString(), "-outputPureQueryXml", dir.resolve("r2.pdqxml").toString(),
        "-replaceSchemas", "(APP>OTHER)"});
    assertEquals(0, rc, out.toString());
    assertTrue(read("r2.pdqxml").contains("OTHER.ITEM"), read("r2.pdqxml"));
  }

  @Test
  void metaDataReplacerWithoutReplacementAnswersWithItsMessage() throws Exception
  {
    capturedOnDb2("r.pdqxml", "SELECT ID FROM APP.ITEM");
    int rc = new MetaDataReplacerImpl(writer()).mainImpl(new String[] {"-pureQueryXml",
        dir.resolve("r.pdqxml").toString(), "-outputPureQueryXml", dir.resolve("r2.pdqxml").toString()});
    assertEquals(PureQueryUtility.RESULT_FAILURE_, rc);
    assertFalse(Files.exists(dir.resolve("r2.pdqxml")));
  }

  @Test
  void schemaValidatorAcceptsWhatTheToolsWriteAndRejectsOtherFiles() throws Exception
  {
    captured("v.pdqxml", "SELECT ID FROM ITEM", "SELECT NAME FROM ITEM");
    assertEquals(0, new SchemaValidatorImpl(writer()).mainImpl(new String[] {"-pureQueryXml",
        dir.resolve("v.pdqxml").toString()}), out.toString());

    Files.write(dir.resolve("w.pdqxml"), "<programSet version=\"4\"><statementSet><package/><other/></statementSet></programSet>"
        .getBytes(StandardCharsets.UTF_8));
    assertTrue(0 != new SchemaValidatorImpl(writer()).mainImpl(new String[] {"-pureQueryXml",
        dir.resolve("w.pdqxml").toString()}));
  }
}
