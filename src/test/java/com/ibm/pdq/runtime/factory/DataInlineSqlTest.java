/*
 * Exercises the inline SQL interface, the Data object from DataFactory.getData, against an EMP
 * table that is rebuilt with three rows for each test in its own Derby database. Results are read
 * as maps, beans, arrays, iterators and nested beans that group joined rows by an @Id field, and
 * updates run singly, in batches, from beans and through a Java stored procedure. The nested
 * classes are the row types the queries map into, and deptEmps is the body Derby runs when
 * DEPT_EMPS is called.
 */
package com.ibm.pdq.runtime.factory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.annotation.Id;
import com.ibm.pdq.annotation.JoinPoint;
import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.data.formatters.TimestampFormatter;
import com.ibm.pdq.runtime.data.handlers.IteratorPagingResultHandler;
import com.ibm.pdq.runtime.data.handlers.UpdateHandlerImpl;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.Configuration;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Inline SQL through DataFactory.getData(connection) on an embedded Derby database.
 */
public class DataInlineSqlTest {

    /** A row of EMP. */
    public static class Emp {
        /**
         * Public fields are filled from the columns of the same name, case aside, so ID fills id
         * and NAME fills name.
         */
        public int id;
        public String name;
        public String dept;

        public Emp() {}

        /**
         * Builds beans whose fields supply the :id, :name and :dept parameters in updateMany and
         * upsert.
         */
        Emp(int id, String name, String dept) {
            this.id = id;
            this.name = name;
            this.dept = dept;
        }
    }

    /** A department with its employees, read from a join. */
    public static class Dept {
        /**
         * Rows with the same dept value make one Dept: the ordered rows (A, 1, Ann), (A, 2, Bob)
         * and (B, 3, Cid) give Dept A with Ann and Bob and Dept B with Cid.
         */
        @Id
        public String dept;
        /**
         * The ID and NAME columns of each grouped row become one Emp in this list.
         */
        @JoinPoint
        public List<Emp> emps;
    }

    /** A row of EMP whose name is declared as Object. */
    public static class EmpObject {
        /**
         * Declared as Object, yet it still receives the column's String value.
         */
        public Object name;
    }

    /** A department whose employees are kept in an ArrayList. */
    public static class DeptArrayList {
        @Id
        public String dept;
        /**
         * The same grouping as Dept, with the list type declared as ArrayList.
         */
        @JoinPoint
        public ArrayList<Emp> emps;
    }

    /** The stored procedure DEPT_EMPS(IN dept, OUT count): the count and a result set of the names. */
    public static void deptEmps(String dept, int[] count, java.sql.ResultSet[] names) throws SQLException {
        // Inside a Derby Java procedure this URL gives the caller's own connection, so the
        // procedure sees the caller's EMP table.
        Connection con = DriverManager.getConnection("jdbc:default:connection");
        try (java.sql.PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM EMP WHERE DEPT = ?")) {
            ps.setString(1, dept);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                rs.next();
                // count is the OUT parameter: Derby passes a one-element array and returns
                // whatever is stored in element 0.
                count[0] = rs.getInt(1);
            }
        }
        // This statement and its result set stay open, because Derby hands a result set placed in
        // names[0] and left open back to the caller as the procedure's dynamic result set.
        java.sql.PreparedStatement ps = con.prepareStatement("SELECT NAME FROM EMP WHERE DEPT = ? ORDER BY ID");
        ps.setString(1, dept);
        names[0] = ps.executeQuery();
    }

    /**
     * A fresh directory per test, so each test starts with a new database holding the same three
     * rows.
     */
    @TempDir
    Path dir;

    private Connection connection;
    private Data data;

    @BeforeEach
    void setUp() throws SQLException {
        Configuration.isLicensed__ = true; // tests begin behind the licence check
        // create=true creates the database in the temp directory on first connect.
        connection = DriverManager.getConnection("jdbc:derby:" + dir.resolve("db") + ";create=true");
        data = DataFactory.getData(connection);
        // The table is made through the Data under test itself: Ann and Bob in A, Cid in B.
        data.update("CREATE TABLE EMP (ID INT PRIMARY KEY, NAME VARCHAR(20), DEPT VARCHAR(10))");
        data.update("INSERT INTO EMP VALUES (1, 'Ann', 'A'), (2, 'Bob', 'A'), (3, 'Cid', 'B')");
    }

    @AfterEach
    void tearDown() throws SQLException {
        // Closing the connection ends each test, and JUnit then removes the directory.
        connection.close();
    }

    @Test
    void queryListOfBeansAndOfMaps() {
        // A is bound to the ? marker, and ordered by ID, element 1 is Bob with id 2.
        List<Emp> beans = data.queryList("SELECT ID, NAME, DEPT FROM EMP WHERE DEPT = ? ORDER BY ID", Emp.class, "A");
        assertEquals(2, beans.size());
        assertEquals("Bob", beans.get(1).name);
        assertEquals(2, beans.get(1).id);

        // Without a class the rows come back as maps keyed by lower-case column names; ID > 1
        // leaves Bob and Cid.
        List<Map<String, Object>> maps = data.queryList("SELECT ID, NAME FROM EMP WHERE ID > ? ORDER BY ID", 1);
        assertEquals(2, maps.size());
        assertEquals("Cid", maps.get(1).get("name"));
    }

    @Test
    void queryWithRowAndResultHandlers() {
        // The row handler turns each row into one value, here column 1 upper-cased.
        RowHandler<String> upper = (rs, row) -> rs.getString(1).toUpperCase();
        assertEquals(Arrays.asList("ANN", "BOB"), data.queryList("SELECT NAME FROM EMP WHERE DEPT = ? ORDER BY ID", upper, "A"));
        // A result handler gets the whole result set and returns one object; the SQLException from
        // next is rethrown unchecked.
        ResultHandler<Integer> rowCount = rs -> {
            int n = 0;
            try {
                while (rs.next()) n++;
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return n;
        };
        assertEquals(3, data.query("SELECT * FROM EMP", rowCount).intValue());
    }

    @Test
    void queryFirst() {
        // queryFirst gives the first row's single column, or null when no row matches, as for dept
        // Z.
        assertEquals("Cid", data.queryFirst("SELECT NAME FROM EMP WHERE DEPT = ?", String.class, "B"));
        assertNull(data.queryFirst("SELECT NAME FROM EMP WHERE DEPT = ?", String.class, "Z"));
    }

    @Test
    void queryArray() {
        // Descending order puts Ann, ID 1, last, at index 2.
        Emp[] emps = data.queryArray("SELECT * FROM EMP ORDER BY ID DESC", Emp.class);
        assertEquals(3, emps.length);
        assertEquals("Ann", emps[2].name);
    }

    @Test
    void queryIterator() {
        // The iterator yields one map per row in ID order and has nothing left after Cid.
        Iterator<Map<String, Object>> it = data.queryIterator("SELECT NAME FROM EMP ORDER BY ID");
        assertEquals("Ann", it.next().get("name"));
        assertEquals("Bob", it.next().get("name"));
        assertEquals("Cid", it.next().get("name"));
        assertFalse(it.hasNext());
    }

    @Test
    void queryIteratorOfNestedBeans() {
        // The grouping needs rows ordered by DEPT: the iterator yields A with two employees, then
        // B with one.
        Iterator<Dept> it = data.queryIterator("SELECT DEPT, ID, NAME FROM EMP ORDER BY DEPT, ID", Dept.class);
        Dept a = it.next();
        assertEquals("A", a.dept);
        assertEquals(2, a.emps.size());
        assertEquals("Bob", a.emps.get(1).name);
        assertEquals(1, it.next().emps.size());
        assertFalse(it.hasNext());
    }

    @Test
    void pageOfNestedBeans() {
        // The single result B fits a page of one department, the second one, counted over grouped
        // departments and not over the three rows.
        Iterator<Dept> it = data.query("SELECT DEPT, ID, NAME FROM EMP ORDER BY DEPT, ID", new IteratorPagingResultHandler<Dept>(2, 1, Dept.class));
        assertEquals("B", it.next().dept);
        assertFalse(it.hasNext());
    }

    @Test
    void nestedBeansInAnArrayListProperty() {
        // The first Dept is A, whose two rows fill the ArrayList.
        DeptArrayList a = data.queryFirst("SELECT DEPT, ID, NAME FROM EMP ORDER BY DEPT, ID", DeptArrayList.class);
        assertEquals(2, a.emps.size());
    }

    @Test
    void objectPropertyGetsTheColumnValue() {
        assertEquals("Ann", data.queryFirst("SELECT NAME FROM EMP WHERE ID = 1", EmpObject.class).name);
    }

    @Test
    void updateReturnsItsCount() {
        // Both A rows change, so update returns 2.
        assertEquals(2, data.update("UPDATE EMP SET DEPT = ? WHERE DEPT = ?", "C", "A"));
        assertEquals(2, data.queryList("SELECT ID FROM EMP WHERE DEPT = 'C'").size());
    }

    @Test
    void updateManyWithBeans() {
        // Named markers take the bean fields of the same name, with one count per bean; afterwards
        // B holds Cid, Dee and Eve.
        int[] counts = data.updateMany("INSERT INTO EMP (ID, NAME, DEPT) VALUES (:id, :name, :dept)",
            Arrays.asList(new Emp(4, "Dee", "B"), new Emp(5, "Eve", "B")));
        assertEquals(2, counts.length);
        assertEquals(3, data.queryList("SELECT ID FROM EMP WHERE DEPT = ?", "B").size());
    }

    @Test
    void batchOfStatements() {
        // Each string runs as one statement of a batch: the insert counts 1 and the delete of Ann
        // and Bob counts 2, which leaves Cid and Fay.
        int[] counts = data.updateMany("INSERT INTO EMP VALUES (6, 'Fay', 'D')", "DELETE FROM EMP WHERE DEPT = 'A'");
        assertArrayEquals(new int[] { 1, 2 }, counts);
        assertEquals(2, data.queryList("SELECT ID FROM EMP").size());
    }

    @Test
    void callOfAJavaStoredProcedure() {
        // EXTERNAL NAME points Derby at the static deptEmps above, and DYNAMIC RESULT SETS 1
        // allows the one result set it returns.
        data.update("CREATE PROCEDURE DEPT_EMPS(IN DEPT VARCHAR(10), OUT CNT INT) PARAMETER STYLE JAVA "
            + "READS SQL DATA LANGUAGE JAVA DYNAMIC RESULT SETS 1 EXTERNAL NAME '" + DataInlineSqlTest.class.getName() + ".deptEmps'");
        // null holds the place of the OUT parameter; getOutputParms has one element per marker, so
        // index 1 is the count, 2 for dept A.
        StoredProcedureResult result = data.call("CALL DEPT_EMPS(?, ?)", "A", null);
        assertEquals(2, ((Number) result.getOutputParms()[1]).intValue());
        // getList reads the procedure's result set, which holds A's names in ID order.
        List<String> names = result.getList(String.class);
        assertEquals(Arrays.asList("Ann", "Bob"), names);
        result.close();
    }

    @Test
    void settingsGivenToGetData() {
        java.util.Properties settings = new java.util.Properties();
        // pdq.maxResultRows 2 caps the rows only for the Data made with these settings: it returns
        // 2 of 3, while the shared data still returns 3.
        settings.setProperty("pdq.maxResultRows", "2");
        Data limited = DataFactory.getData(connection, settings);
        assertEquals(2, limited.queryList("SELECT ID FROM EMP").size());
        assertEquals(3, data.queryList("SELECT ID FROM EMP").size());
    }

    @Test
    void wrongSqlGivesTheRuntimesException() {
        // An unknown column must surface as DataRuntimeException, with a message that starts with
        // [pdq] and names the column.
        DataRuntimeException e = assertThrows(DataRuntimeException.class,
            () -> data.queryList("SELECT NOPE FROM EMP"));
        assertTrue(e.getMessage().startsWith("[pdq]"), e.getMessage());
        assertTrue(e.getMessage().contains("NOPE"), e.getMessage());
    }

    @Test
    void upsertUpdatesEachRowOfAnIterator() {
        // Each bean from the iterator runs the update with its own :dept and :id; ids 1 and 3
        // exist, so each count is 1 and both rows move to X.
        int[] counts = new UpdateHandlerImpl().upsert(data, Arrays.asList(new Emp(1, "Ann", "X"), new Emp(3, "Cid", "X")).iterator(),
            null, "UPDATE EMP SET DEPT = :dept WHERE ID = :id", null);
        assertArrayEquals(new int[] { 1, 1 }, counts);
        assertEquals(2, data.queryList("SELECT ID FROM EMP WHERE DEPT = 'X'").size());
    }

    @Test
    void timestampFormatterWithAStyleKeepsTheTimeOfDay() {
        // With only a style given, format followed by parse must return the same Timestamp,
        // seconds included, which needs the style's text to carry the time of day.
        TimestampFormatter formatter = new TimestampFormatter("style=MEDIUM");
        Timestamp t = Timestamp.valueOf("2024-03-05 14:30:15");
        assertEquals(t, formatter.parse(formatter.format(t)));
    }
}
