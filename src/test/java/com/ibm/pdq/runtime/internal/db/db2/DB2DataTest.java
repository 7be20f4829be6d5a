/*
 * Tests that DataFactory.getData over a jdbc:db2: connection runs the methods of a generated
 * interface statically only after the binder has bound their package. It also tests that a
 * heterogeneous modify batch runs each statement and reports update counts per statement. Each
 * test gets a fresh database under its own temporary directory, which setUp seeds with two EMP
 * rows. The static licence flag is set for the test and restored afterwards.
 */
package com.ibm.pdq.runtime.internal.db.db2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.HeterogeneousBatchKind;
import com.ibm.pdq.runtime.factory.DataFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.tools.internal.binder.StaticBinderImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DataFactory.getData on a jdbc:db2: connection of the driver stand-in: static execution and heterogeneous batches. */
class DB2DataTest
{
  /**
   * Used both to open the test connection and as the binder's -url, so the package is bound in the
   * same database the queries run against.
   */
  static final String URL = "jdbc:db2://localhost:50000/RUNDB";

  @TempDir
  Path dir;

  Connection conn;

  boolean licensed;

  @BeforeEach
  void setUp() throws Exception
  {
    // The flag is static and shared by the whole JVM, so its earlier value is kept for tearDown to
    // put back.
    licensed = Configuration.isLicensed__;
    Configuration.isLicensed__ = true; // tests begin behind the licence check
    // Points the driver's databases at the per-test temporary directory, so the CREATE TABLE below
    // starts from an empty database each time.
    System.setProperty("db2.standin.dir", dir.resolve("dbs").toString());
    conn = DriverManager.getConnection(URL, "app", "secret");
    try (Statement s = conn.createStatement())
    {
      s.execute("CREATE TABLE EMP (ID INT NOT NULL, NAME VARCHAR(20))");
      s.execute("INSERT INTO EMP VALUES (1, 'ALICE'), (2, 'BOB')");
    }
  }

  @AfterEach
  void tearDown() throws Exception
  {
    Configuration.isLicensed__ = licensed;
    System.clearProperty("db2.standin.dir");
    conn.close();
  }

  /**
   * With pdq.executionMode STATIC, the methods of the returned EmpData run from the bound package
   * instead of as dynamic SQL.
   */
  static EmpData staticEmpData(Connection c)
  {
    Properties p = new Properties();
    p.setProperty("pdq.executionMode", "STATIC");
    return DataFactory.getData(EmpData.class, c, p);
  }

  @Test
  void generatedInterfaceIsBoundAndRunsStaticallyFromItsSection() throws Exception
  {
    StringWriter out = new StringWriter();
    // Binds the package for the EmpData interface at isolation level CS. A nonzero return code
    // fails the test, with the binder's output as the message.
    int rc = new StaticBinderImpl(new PrintWriter(out, true)).mainImpl(new String[] { "-url", URL, "-username", "app", "-password",
        "secret", "-interface", EmpData.class.getName(), "-isolationLevel", "CS" });
    assertEquals(0, rc, out.toString());

    // Once bound, byId(1) runs statically and gives the row as a map whose key for the NAME column
    // is "name".
    assertEquals("ALICE", staticEmpData(conn).byId(1).get("name"));
  }

  @Test
  void staticExecutionWithoutABoundPackageFails() throws Exception
  {
    // No bind step runs in this test, so the static query has no package to run from.
    EmpData data = staticEmpData(conn);

    RuntimeException e = assertThrows(RuntimeException.class, () -> data.byId(1));

    // The SQLException can sit at any depth of the cause chain, so the loop walks down until it
    // finds one.
    Throwable t = e;
    while (t != null && !(t instanceof SQLException))
      t = t.getCause();
    assertEquals(-805, ((SQLException) t).getErrorCode(), String.valueOf(e));
  }

  @Test
  void heterogeneousBatchRunsEachStatementAndCountsPerStatement() throws Exception
  {
    Data data = DataFactory.getData(conn);
    assertTrue(data instanceof DB2JdbcData);

    data.startBatch(HeterogeneousBatchKind.heterogeneousModify__);
    data.update("INSERT INTO EMP (ID, NAME) VALUES (?, ?)", 3, "CAROL");
    data.update("INSERT INTO EMP (ID, NAME) VALUES (?, ?)", 4, "DAN");
    data.update("UPDATE EMP SET NAME = ? WHERE ID < ?", "X", 3);
    int[][] counts = data.endBatch();

    // Each inner array holds the counts of one statement. The inserts add one row each, and the
    // update matches IDs 1 and 2 (ID < 3), giving 2.
    assertArrayEquals(new int[][] { { 1 }, { 1 }, { 2 } }, counts);
    // Confirms that the batch really changed the table: exactly the two rows the update renamed to
    // X.
    assertEquals(2, (Integer) data.queryFirst("SELECT COUNT(*) FROM EMP WHERE NAME = ?", Integer.class, "X"));
  }
}
