/*
 * Tests ManageRepositoryImpl by calling its mainImpl with command-line arguments and checking the
 * exit value and the text written to a StringWriter. Each test gets a fresh temporary directory,
 * with the licence flag switched on before it and restored after it. Repositories are Derby
 * databases named by a properties connection file: run appends that file and the REPO schema to
 * every call, and a test can point the connection field at another database to work on a second
 * repository. Capture files are built by capture and packages; extracted files are compared with
 * them byte for byte, and some results are read directly from the repository tables over JDBC.
 */
package com.ibm.pdq.tools.internal.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.pdqcompare.models.PackageClassification;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ManageRepository's actions, run from ManageRepositoryImpl against a Derby repository that the test makes,
 * named by a -connection file.
 */
class ManageRepositoryTest
{
  /**
   * An instance field, so every test gets its own directory and its own Derby databases.
   */
  @TempDir
  Path dir;

  /**
   * Replaced by each run call, so after a call it holds only that call's output.
   */
  StringWriter out;
  /**
   * Connection file that run passes to the tool; reassigning it moves later calls to another
   * database.
   */
  Path connection;
  /**
   * Licence flag as it was before the test, restored in tearDown.
   */
  boolean licensed;

  @BeforeEach
  void setUp() throws Exception
  {
    licensed = Configuration.isLicensed__;
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    // The repo database is created on first connection, but no repository exists in it until a
    // test runs -create repository.
    connection = connectionFile("repo", true);
  }

  @AfterEach
  void tearDown()
  {
    Configuration.isLicensed__ = licensed;
  }

  String url(String db)
  {
    // Backslashes are turned into forward slashes, so the URL keeps one separator style on any
    // platform.
    return "jdbc:derby:" + dir.resolve(db).toString().replace('\\', '/');
  }

  Path connectionFile(String db, boolean create) throws Exception
  {
    Path file = dir.resolve(db + ".properties");
    // With create set, the URL ends in ;create=true so Derby makes the database on first
    // connection.
    String url = url(db) + (create ? ";create=true" : "");
    // Keys url, userid, password and driverClass, one per line, in UTF-8.
    Files.write(file, ("url=" + url + "\nuserid=app\npassword=app\ndriverClass=org.apache.derby.jdbc.EmbeddedDriver\n").getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /** Runs the tool with the connection file and schema; returns the exit value. */
  int run(String... args)
  {
    // A new writer per call keeps earlier calls' output out of the assertion messages.
    out = new StringWriter();
    List<String> all = new ArrayList<String>(Arrays.asList(args));
    // Connection and schema come after the action arguments, so callers give only the action and
    // its options.
    all.addAll(Arrays.asList("-connection", connection.toString(), "-repositorySchema", "REPO"));
    return new ManageRepositoryImpl(new PrintWriter(out, true)).mainImpl(all.toArray(new String[0]));
  }

  Path capture(String name, String... sql) throws Exception
  {
    // Each argument becomes the prepareSql of one statement, in order; capture("g1.pdqxml",
    // "SELECT A FROM T1") gives a file with one statement.
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<programSet><origin><originType>pureQueryCapture</originType></origin><statementSet><statements>");
    for (String s : sql)
      sb.append("<statement><statementDescriptor><prepareSql>").append(s).append("</prepareSql></statementDescriptor></statement>");
    // The file is written into the test directory, and the same path is read back for comparisons.
    Path file = dir.resolve(name);
    Files.write(file, sb.append("</statements></statementSet></programSet>\n").toString().getBytes(StandardCharsets.UTF_8));
    return file;
  }

  void createRepositoryWithGroups() throws Exception
  {
    createRepositoryWithGroups("REPOSITORY_DATA");
  }

  /**
   * Creates a repository of the given type, then groups G1 and G2 at version 1, each from a
   * one-statement capture file; every step must exit with 0.
   */
  void createRepositoryWithGroups(String repositoryType) throws Exception
  {
    assertEquals(0, run("-create", "repository", "-repositoryType", repositoryType), out.toString());
    assertEquals(0, run("-create", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-pureQueryXml",
        capture("g1.pdqxml", "SELECT A FROM T1").toString()), out.toString());
    assertEquals(0, run("-create", "RUNTIME_GROUP", "-runtimeGroupId", "G2", "-runtimeGroupVersion", "1", "-pureQueryXml",
        capture("g2.pdqxml", "SELECT B FROM T2").toString()), out.toString());
  }

  @Test
  void createMakesGroupsThatListShows() throws Exception
  {
    createRepositoryWithGroups();
    assertEquals(0, run("-list", "RUNTIME_GROUP_VERSIONS"), out.toString());
    assertTrue(out.toString().contains("G1") && out.toString().contains("G2"), out.toString());
  }

  String read(Path file) throws Exception
  {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }

  int extract(String group, String file)
  {
    // Always extracts version 1 into the test directory, under the file name given.
    return run("-extract", "RUNTIME_GROUP", "-runtimeGroupId", group, "-runtimeGroupVersion", "1", "-pureQueryXml", file, "-outputDirectory",
        dir.toString());
  }

  @Test
  void updateReplacesTheCaptureFileThatExtractWritesBack() throws Exception
  {
    createRepositoryWithGroups();
    // Replaces G1's capture file with a two-statement one.
    assertEquals(0, run("-update", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-pureQueryXml",
        capture("g1b.pdqxml", "SELECT C FROM T3", "SELECT D FROM T4").toString()), out.toString());
    // The extracted file must equal the replacement exactly, and G2 must still give its own
    // original file.
    assertEquals(0, extract("G1", "out1.pdqxml"), out.toString());
    assertEquals(read(dir.resolve("g1b.pdqxml")), read(dir.resolve("out1.pdqxml")));
    assertEquals(0, extract("G2", "out2.pdqxml"), out.toString());
    assertEquals(read(dir.resolve("g2.pdqxml")), read(dir.resolve("out2.pdqxml")));
  }

  @Test
  void activateMakesOneVersionActiveAndAnActiveVersionCannotBeUpdated() throws Exception
  {
    createRepositoryWithGroups();
    // Version 2 of G1 is created without a capture file.
    assertEquals(0, run("-create", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "2"), out.toString());
    // Activating 2 and then 1 checks that the later activation takes over.
    assertEquals(0, run("-activate", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "2"), out.toString());
    assertEquals(0, run("-activate", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1"), out.toString());
    assertEquals(0, run("-list", "RUNTIME_GROUP_VERSIONS"), out.toString());
    String list = out.toString();
    // The (?s) flag lets .* cross line breaks; G1 followed by whitespace and "1 (active)" must
    // appear, and no version 2 may be marked active.
    assertTrue(list.matches("(?s).*G1\\s+1 \\(active\\).*") && !list.contains("2 (active)"), list);
    // Updating the active version must fail, and the extract after it still gives the original g1
    // file.
    assertFalse(0 == run("-update", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-pureQueryXml",
        capture("g1c.pdqxml", "SELECT E FROM T5").toString()), out.toString());
    assertEquals(0, extract("G1", "out1.pdqxml"), out.toString());
    assertEquals(read(dir.resolve("g1.pdqxml")), read(dir.resolve("out1.pdqxml")));
  }

  @Test
  void exportWritesAGroupThatImportBringsIntoAnotherRepository() throws Exception
  {
    createRepositoryWithGroups();
    // The contact holds a comma and double quotes, so the export and import must carry them
    // through unchanged.
    assertEquals(0, run("-update", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-contact", "Ann, \"ops\""),
        out.toString());
    Path zip = dir.resolve("g1.zip");
    assertEquals(0, run("-export", "IMPORT_OR_EXPORT_DATA", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-file", zip.toString()),
        out.toString());
    // Switches later run calls to a second, new database.
    connection = connectionFile("repo2", true);
    assertEquals(0, run("-create", "repository", "-repositoryType", "REPOSITORY_DATA"), out.toString());
    assertEquals(0, run("-import", "IMPORT_OR_EXPORT_DATA", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-file", zip.toString()),
        out.toString());
    assertEquals(0, extract("G1", "in1.pdqxml"), out.toString());
    assertEquals(read(dir.resolve("g1.pdqxml")), read(dir.resolve("in1.pdqxml")));
    // Reads the contact directly from the second repository's tables, joined through the group's
    // contact key.
    try (Connection c = DriverManager.getConnection(url("repo2")); Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("SELECT C.CONTACT FROM REPO.CONTACT_T C, REPO.METADATAGROUP_T G WHERE G.CONTACT_KEY = C.CONTACT_KEY")) {
      assertTrue(rs.next());
      assertEquals("Ann, \"ops\"", rs.getString(1));
    }
  }

  @Test
  void aRepositoryNamedByItsUrlIsCreatedAndListed()
  {
    // The repository is named by URL and driver instead of a connection file, so run is not used,
    // since it would add -connection.
    List<String> conn = Arrays.asList("-repositoryURL", url("byurl") + ";create=true", "-repositoryDriverClass",
        "org.apache.derby.jdbc.EmbeddedDriver", "-repositorySchema", "REPO");
    // Creates the repository, then lists its groups, each with a new writer and a new tool
    // instance.
    for (String[] action : new String[][] {{"-create", "repository", "-repositoryType", "REPOSITORY_DATA"}, {"-list", "RUNTIME_GROUP_VERSIONS"}}) {
      out = new StringWriter();
      List<String> all = new ArrayList<String>(Arrays.asList(action));
      all.addAll(conn);
      assertEquals(0, new ManageRepositoryImpl(new PrintWriter(out, true)).mainImpl(all.toArray(new String[0])), out.toString());
    }
  }

  @Test
  void deleteRemovesAGroupFromTheList() throws Exception
  {
    createRepositoryWithGroups();
    // -force TRUE is passed with the delete; G2 must remain in the list.
    assertEquals(0, run("-delete", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-force", "TRUE"), out.toString());
    assertEquals(0, run("-list", "RUNTIME_GROUP_VERSIONS"), out.toString());
    assertFalse(out.toString().contains("G1"), out.toString());
    assertTrue(out.toString().contains("G2"), out.toString());
  }

  @Test
  void anActionOnARepositoryThatDoesNotExistGivesTheToolsMessage() throws Exception
  {
    // A new database with no repository in it, made by the create=true URL.
    connection = connectionFile("none", true);
    assertFalse(0 == run("-list", "RUNTIME_GROUP_VERSIONS"));
    // Checked after the nonzero exit, as the tool's own message.
    assertTrue(out.toString().contains("There is no repository at"), out.toString());
  }

  @Test
  void captureDataWrittenAsTheRuntimeWritesItIsExtractedAndDeleted() throws Exception
  {
    createRepositoryWithGroups();
    // The file's text stands for what the runtime writes; the same text is compared with the
    // extracted file.
    String captured = read(capture("inc.pdqxml", "SELECT F FROM T6"));
    try (Connection c = DriverManager.getConnection(url("repo"))) {
      // The connection is prepared for the REPO schema before the incremental data manager is
      // obtained from it.
      ManagerFactory.prepareConnection(c, "REPO");
      // add("G1", "1") gives a stream for group G1 and version 1; closing it at the end of the try
      // ends the write.
      try (OutputStream os = ManagerFactory.getIncrementalDataManager(c, "REPO").add("G1", "1")) {
        os.write(captured.getBytes(StandardCharsets.UTF_8));
      }
      // Committed before the tool opens its own connection from the connection file.
      c.commit();
    }
    assertEquals(0, run("-extract", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-incrementalCapture", "inc",
        "-outputDirectory", dir.toString()), out.toString());
    // The extracted file is named from the -incrementalCapture prefix with a suffix of 1.
    assertEquals(captured, read(dir.resolve("inc_1.pdqxml")));
    // Deletes the incremental capture data of G1; the files under the input directory are read for
    // it, so inc_1.pdqxml is still there.
    assertEquals(0, run("-delete", "INCREMENTAL", "-runtimeGroupId", "G1", "-incrementalCapture", "inc", "-inputDirectory", dir.toString()),
        out.toString());
    // The local file is removed so that the next extract cannot leave an old copy behind.
    Files.delete(dir.resolve("inc_1.pdqxml"));
    // With the data deleted, the extract fails and writes no file.
    assertFalse(0 == run("-extract", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-incrementalCapture", "inc",
        "-outputDirectory", dir.toString()), out.toString());
    assertFalse(Files.exists(dir.resolve("inc_1.pdqxml")));
  }

  @Test
  void anActiveVersionIsNotDeleted() throws Exception
  {
    createRepositoryWithGroups();
    assertEquals(0, run("-activate", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1"), out.toString());
    // An active version is kept even with -force TRUE, and it stays in the list.
    assertFalse(0 == run("-delete", "RUNTIME_GROUP", "-runtimeGroupId", "G1", "-runtimeGroupVersion", "1", "-force", "TRUE"), out.toString());
    assertEquals(0, run("-list", "RUNTIME_GROUP_VERSIONS"), out.toString());
    assertTrue(out.toString().contains("G1"), out.toString());
  }

  @Test
  void aFullRepositoryAnalysesTheCaptureFileOfAGroup() throws Exception
  {
    // The PUREQUERY_ONLY type makes the repository store each statement of a group's capture file
    // in STMT_T.
    createRepositoryWithGroups("PUREQUERY_ONLY");
    // The cast gives a VARCHAR that can be ordered and read as a string; the two rows are the one
    // statement from each group.
    try (Connection c = DriverManager.getConnection(url("repo")); Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("SELECT CAST(QUERYTEXT AS VARCHAR(100)) FROM REPO.STMT_T ORDER BY 1")) {
      List<String> texts = new ArrayList<String>();
      while (rs.next())
        texts.add(rs.getString(1));
      assertEquals(Arrays.asList("SELECT A FROM T1", "SELECT B FROM T2"), texts);
    }
    // Storing the statements still leaves the group's capture file extractable unchanged.
    assertEquals(0, extract("G1", "out1.pdqxml"), out.toString());
    assertEquals(read(dir.resolve("g1.pdqxml")), read(dir.resolve("out1.pdqxml")));
  }

  /** A capture file with a statement set a package, each given as name:consistencyToken:sql. */
  Path packages(String name, String... packages) throws Exception
  {
    // Each argument is split at colons into name, consistency token and SQL, so the SQL must
    // contain no colon; "P1:T1:SELECT 1 FROM T1" gives package P1, token T1 and that statement.
    StringBuilder sb = new StringBuilder("<programSet><origin><originType>pureQueryCapture</originType></origin>");
    for (String p : packages) {
      String[] f = p.split(":");
      // Every package gets its own statement set with collection C and one statement.
      sb.append("<statementSet><package name=\"").append(f[0]).append("\" collection=\"C\" consistencyToken=\"").append(f[1])
          .append("\"/><statements><statement><statementDescriptor><prepareSql>").append(f[2])
          .append("</prepareSql></statementDescriptor></statement></statements></statementSet>");
    }
    Path file = dir.resolve(name);
    Files.write(file, sb.append("</programSet>").toString().getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  void reportOfCaptureChangesClassifiesThePackages() throws Exception
  {
    createRepositoryWithGroups();
    Path html = dir.resolve("r.html");
    // Old and new files differ as follows: P1 keeps its SQL but its token goes from T1 to T9, P2
    // is only in the old file, P3 only in the new one, and P4 is the same in both.
    assertEquals(0, run("-report", "PUREQUERY_XML_CHANGES", "-oldPureQueryXml",
        packages("old.pdqxml", "P1:T1:SELECT 1 FROM T1", "P2:T2:SELECT 2 FROM T2", "P4:T4:SELECT 4 FROM T4").toString(), "-newPureQueryXml",
        packages("new.pdqxml", "P1:T9:SELECT 1 FROM T1", "P3:T3:SELECT 3 FROM T3", "P4:T4:SELECT 4 FROM T4").toString(), "-file", html.toString()),
        out.toString());
    String report = read(html);
    // Every classification heading shows its package count in parentheses: 0 for
    // CHANGEDMETADATA_PACKAGES and 1 for each of the others.
    for (PackageClassification c : PackageClassification.values()) {
      int n = c == PackageClassification.CHANGEDMETADATA_PACKAGES ? 0 : 1;
      assertTrue(report.contains(c.getCtgryName() + " (" + n + ")"), c + ": " + report);
    }
    // The packages must appear in the report in the order P3, P2, P4.
    assertTrue(report.indexOf(">P3<") < report.indexOf(">P2<") && report.indexOf(">P2<") < report.indexOf(">P4<"), report);
  }

  @Test
  void dumpWithoutAFileWritesTheMetadataOnce() throws Exception
  {
    createRepositoryWithGroups();
    PrintStream stdout = System.out;
    ByteArrayOutputStream dumped = new ByteArrayOutputStream();
    // Without a -file option the dump goes to System.out, which is captured here and restored in
    // finally.
    System.setOut(new PrintStream(dumped, true));
    try {
      assertEquals(0, run("-dump", "metadata"), out.toString());
    } finally {
      System.setOut(stdout);
    }
    String text = dumped.toString();
    // The output starts with a "== " line, and searching for that first line from index 1 finds it
    // nowhere else, so the dump was written once.
    assertTrue(text.startsWith("== ") && text.indexOf(text.substring(0, text.indexOf('\n')), 1) < 0, text);
  }

  @Test
  void withoutARepositorySchemaTheDefaultSchemaIsUsed() throws Exception
  {
    // run is not used because it would add -repositorySchema REPO; only the connection file is
    // passed.
    for (String[] action : new String[][] {{"-create", "repository", "-repositoryType", "REPOSITORY_DATA"}, {"-list", "RUNTIME_GROUP_VERSIONS"}}) {
      out = new StringWriter();
      List<String> all = new ArrayList<String>(Arrays.asList(action));
      all.addAll(Arrays.asList("-connection", connection.toString()));
      assertEquals(0, new ManageRepositoryImpl(new PrintWriter(out, true)).mainImpl(all.toArray(new String[0])), out.toString());
    }
  }
}
