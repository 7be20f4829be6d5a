package com.ibm.pdq.tools.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXmlReader;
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The capture file tools, each run from the implementation class its main calls: GeneratePureQueryXml on a Derby
 * database, then Configure, Merge, MetaDataReplacer and SchemaValidator on files that the runtime's capture wrote.
 */
class CaptureFileToolsTest
{
  @TempDir
  Path dir;

  StringWriter out = new StringWriter();
  String url;
  /**
   * Derby's embedded driver is the default; the Db2 test overrides both url and driver.
   */
  String driver = "org.apache.derby.jdbc.EmbeddedDriver";

  @BeforeEach
  void setUp() throws Exception
  {
    // the driver stand-in's database DB (jdbc:db2:DB) is this same Derby database
    System.setProperty("db2.standin.dir", dir.toString());
    // create=true makes the database at dir/DB on the first connect, which matches the DB name in
    // the jdbc:db2:DB URL used by captured().
    url = "jdbc:derby:" + dir.resolve("DB") + ";create=true";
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
    // Statements are joined with ";" and a newline, and the last one is terminated too: ("A", "B")
    // gives "A;\nB;\n".
    Files.write(sqlFile, (String.join(";\n", sql) + ";\n").getBytes(StandardCharsets.UTF_8));
    return new GeneratePureQueryXmlImpl(writer()).mainImpl(new String[] {"-url", url, "-driverName",
        driver, "-username", "app", "-password", "app", "-inputSql",
        sqlFile.toString(), "-pureQueryXml", dir.resolve(pdqxml).toString()});
  }

  int statements(String pdqxml) throws Exception
  {
    // Counts statement elements in the whole document, so the count covers every statement set in
    // the file.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve(pdqxml).toFile())
        .getElementsByTagName("statement").getLength();
  }

  String read(String file) throws Exception
  {
    return new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8);
  }

  /** A capture file as the runtime's capture writes it: the statements run on a jdbc:db2 connection with capture on. */
  void captured(String pdqxml, String... sql) throws Exception
  {
    // Keeps the caller's flag value and restores it in finally, even when a statement fails.
    boolean licensed = Configuration.isLicensed__;
    Configuration.isLicensed__ = true; // capture runs behind the licence check
    // Here the pdqProperties are given in the URL itself, ending with ";".
    try (Connection c = DriverManager.getConnection("jdbc:db2:DB:pdqProperties=captureMode(ON),pureQueryXml(" + dir.resolve(pdqxml)
        + ");", "app", "app")) {
      for (String s : sql)
        try (PreparedStatement ps = c.prepareStatement(s)) {
          ParameterMetaData parameters = ps.getParameterMetaData();
          // Every parameter is bound to null of its described type so that the statement can run;
          // parameters are numbered from 1.
          for (int i = 1; i <= parameters.getParameterCount(); i++)
            ps.setNull(i, parameters.getParameterType(i));
          ps.execute();
        }
    } finally {
      Configuration.isLicensed__ = licensed;
    }
  }

  @Test
  void generatePureQueryXmlDescribesEachStatementOnTheDatabase() throws Exception
  {
    assertEquals(0, generate("gen.pdqxml", "SELECT ID, NAME FROM ITEM WHERE ID = ?",
        "INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", "SELECT ID FROM ITEM"), out.toString());
    assertEquals(3, statements("gen.pdqxml"));
    assertTrue(read("gen.pdqxml").contains("SELECT ID, NAME FROM ITEM WHERE ID = ?"));
    // its package has no token and its statements no section yet: the reader takes them as 0
    PDQXmlReader reader = new PDQXmlReader();
    reader.parseFile(dir.resolve("gen.pdqxml").toString());
    assertEquals(3, reader.getStatements().size());
  }

  @Test
  void generatePureQueryXmlOnDb2DescribesTheStatementsOnTheServer() throws Exception
  {
    // Points the Db2 connections at dir/dbs rather than at the Derby DB from setUp, so ITEM has to
    // be created again there.
    System.setProperty("db2.standin.dir", dir.resolve("dbs").toString());
    url = "jdbc:db2://localhost:50000/CAPTURE";
    driver = "com.ibm.db2.jcc.DB2Driver";
    try (Connection c = DriverManager.getConnection(url, "app", "app"); Statement s = c.createStatement()) {
      s.execute("CREATE TABLE ITEM (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20))");
      assertEquals(0, generate("db2.pdqxml", "SELECT ID, NAME FROM ITEM WHERE ID = ?"), out.toString());
    } finally {
      // Cleared even on failure, so no later test inherits this directory.
      System.clearProperty("db2.standin.dir");
    }
    assertEquals(1, statements("db2.pdqxml"));
    // A dbProductName starting with "DB2/" shows that the description came from the Db2
    // connection.
    assertTrue(read("db2.pdqxml").contains("<dbProductName>DB2/"), read("db2.pdqxml"));
  }

  @Test
  void generatePureQueryXmlSkipsStatementsTheDatabaseRejects() throws Exception
  {
    // The exit value is not checked. The rejected statement is left out and only the valid one is
    // written.
    generate("bad.pdqxml", "SELECT ID FROM ITEM", "SELECT NOPE FROM NOWHERE");
    assertEquals(1, statements("bad.pdqxml"));
    assertTrue(read("bad.pdqxml").contains("SELECT ID FROM ITEM"));
  }

  @Test
  void generatePureQueryXmlWithoutOutputFileAnswersWithItsMessage()
  {
    // Both -driverName and -pureQueryXml are absent here.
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
    // A failed configure leaves no .org copy.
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
    // SELECT NAME FROM ITEM is in both files and counted once: 2 + 2 - 1 = 3.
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

  @Test
  void metaDataReplacerReplacesSchemas() throws Exception
  {
    captured("r.pdqxml", "SELECT ID FROM APP.ITEM");
    int rc = new MetaDataReplacerImpl(writer()).mainImpl(new String[] {"-pureQueryXml",
        dir.resolve("r.pdqxml").toString(), "-outputPureQueryXml", dir.resolve("r2.pdqxml").toString(),
        "-replaceSchemas", "(APP>OTHER)"});
    assertEquals(0, rc, out.toString());
    // "(APP>OTHER)" maps schema APP to OTHER in the written copy.
    assertTrue(read("r2.pdqxml").contains("OTHER.ITEM"), read("r2.pdqxml"));
  }

  @Test
  void metaDataReplacerWithoutReplacementAnswersWithItsMessage() throws Exception
  {
    captured("r.pdqxml", "SELECT ID FROM APP.ITEM");
    int rc = new MetaDataReplacerImpl(writer()).mainImpl(new String[] {"-pureQueryXml",
        dir.resolve("r.pdqxml").toString(), "-outputPureQueryXml", dir.resolve("r2.pdqxml").toString()});
    assertEquals(PureQueryUtility.RESULT_FAILURE_, rc);
    // Without -replaceSchemas, no output file is written.
    assertFalse(Files.exists(dir.resolve("r2.pdqxml")));
  }

  @Test
  void schemaValidatorAcceptsWhatTheToolsWriteAndRejectsOtherFiles() throws Exception
  {
    assertEquals(0, generate("v.pdqxml", "SELECT ID FROM ITEM", "SELECT NAME FROM ITEM"), out.toString());
    assertEquals(0, new SchemaValidatorImpl(writer()).mainImpl(new String[] {"-pureQueryXml",
        dir.resolve("v.pdqxml").toString()}), out.toString());

    // A package followed by an element the schema does not allow; any non-zero result counts as a
    // refusal.
    Files.write(dir.resolve("w.pdqxml"), "<programSet version=\"4\"><statementSet><package/><other/></statementSet></programSet>"
        .getBytes(StandardCharsets.UTF_8));
    assertTrue(0 != new SchemaValidatorImpl(writer()).mainImpl(new String[] {"-pureQueryXml",
        dir.resolve("w.pdqxml").toString()}));
  }

  @Test
  void schemaValidatorRefusesAStatementWithoutPrepareSqlOrWithAResultSetTypeTheCodeDoesNotKnow() throws Exception
  {
    assertEquals(0, generate("s.pdqxml", "SELECT ID FROM ITEM", "SELECT NAME FROM ITEM"), out.toString());
    String file = read("s.pdqxml");
    // Only the first prepareSql, or the first resultSetType, is changed, and that is enough for
    // the file to be refused.
    Files.write(dir.resolve("noprep.pdqxml"), file.replaceFirst("<prepareSql>[^<]*</prepareSql>", "")
        .getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("sideways.pdqxml"), file.replaceFirst("resultSetType=\"[A-Z_]*\"", "resultSetType=\"SIDEWAYS\"")
        .getBytes(StandardCharsets.UTF_8));
    for (String broken : new String[] {"noprep.pdqxml", "sideways.pdqxml"}) {
      // The buffer is emptied for each file, so the message check covers only that file's output.
      out.getBuffer().setLength(0);
      String path = dir.resolve(broken).toString();
      assertEquals(PureQueryUtility.RESULT_FAILURE_, new SchemaValidatorImpl(writer()).mainImpl(new String[] {"-pureQueryXml", path}));
      assertTrue(out.toString().contains(Messages.getText("MSG_VALIDATE_FAIL_REASON_PREFIX", path)), out.toString());
    }
    // Checked after the loop, when the buffer holds only the sideways.pdqxml run, whose message
    // must name the unknown value.
    assertTrue(out.toString().contains("SIDEWAYS"), out.toString());
  }
}
