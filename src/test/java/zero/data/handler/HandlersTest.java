/*
 * Tests result handlers on rows queried through Manager: JoinResultHandler folds joined rows into
 * beans with child lists, KeyedResultSetHandler keys rows by a column, and PagingResultHandler
 * returns a slice of the rows. Each test gets a new database whose ITEM table holds IDs 1 to 4,
 * named n1 to n4. The join tests create their own DEPT and EMP tables.
 */
package zero.data.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.pdq.annotation.Id;
import com.ibm.pdq.annotation.Join;
import com.ibm.pdq.runtime.exception.DataRuntimeException;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zero.data.Manager;
import zero.data.TestDb;

class HandlersTest {

	@TempDir
	Path dir;
	Manager m;

	@BeforeEach
	void setUp() {
		m = new Manager(TestDb.create(dir));
		for (int id = 1; id <= 4; id++) {
			m.update("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", id, "n" + id);
		}
	}

	public static class Dept {
		@Id private Integer deptId;
		private String dname;
		@Join private List<Emp> emps;
		public Integer getDeptId() { return deptId; }
		public void setDeptId(Integer deptId) { this.deptId = deptId; }
		public String getDname() { return dname; }
		public void setDname(String dname) { this.dname = dname; }
		public List<Emp> getEmps() { return emps; }
		public void setEmps(List<Emp> emps) { this.emps = emps; }
	}

	public static class Emp {
		@Id private Integer empId;
		public Integer getEmpId() { return empId; }
		public void setEmpId(Integer empId) { this.empId = empId; }
	}

	@Test
	void joinGathersEachParentsChildren() {
		m.update("CREATE TABLE DEPT (DEPTID INT, DNAME VARCHAR(9))");
		m.update("CREATE TABLE EMP (EMPID INT, DEPT INT)");
		m.updateMany("INSERT INTO DEPT VALUES (1, 'a')", "INSERT INTO DEPT VALUES (2, 'b')", "INSERT INTO EMP VALUES (10, 1)",
				"INSERT INTO EMP VALUES (11, 1)", "INSERT INTO EMP VALUES (12, 1)");
		// Department 2 has no employees, so the LEFT JOIN gives it one row with a null EMPID; the
		// handler still makes one Dept for it, with an empty list.
		List<Dept> depts = m.query("SELECT D.DEPTID, D.DNAME, E.EMPID FROM DEPT D LEFT JOIN EMP E ON E.DEPT = D.DEPTID"
				+ " ORDER BY D.DEPTID, E.EMPID", new JoinResultHandler<Dept>(Dept.class));
		assertEquals(2, depts.size());
		List<Integer> ids = new ArrayList<Integer>();
		for (Emp e : depts.get(0).getEmps()) ids.add(e.getEmpId());
		assertEquals(List.of(10, 11, 12), ids);
		assertEquals("b", depts.get(1).getDname());
		assertEquals(0, depts.get(1).getEmps().size());
	}

	@Test
	void keyedHandlerIndexesRowsByKeyColumn() {
		// The ID column is keyed as Integer values, which is why the map compares equal to an
		// expected map with keys 1 to 4.
		Map<Object, String> byId = m.query("SELECT ID, NAME FROM ITEM", new KeyedResultSetHandler<String>("ID") {
			protected String makeRow(ResultSet rs) throws SQLException {
				return rs.getString("NAME");
			}
		});
		assertEquals(Map.of(1, "n1", 2, "n2", 3, "n3", 4, "n4"), byId);
	}

	@Test
	void pagingHandlerReturnsOnlyTheRowsAskedFor() throws Exception {
		// A second database under dir/paged, used through one Connection instead of a data source;
		// its ITEM table starts empty because setUp filled only the first database.
		try (Connection con = TestDb.create(dir.resolve("paged")).getConnection()) {
			Manager onConnection = new Manager(con);
			onConnection.update("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd')");
			// Out of a, b, c, d in ID order, the arguments 1 and 2 yield b and c, and each row is
			// a map built by OrderedMapRowHandler.
			Iterator<Map<String, Object>> page = onConnection.query("SELECT NAME FROM ITEM ORDER BY ID",
					new PagingResultHandler<Map<String, Object>>(1, 2, new OrderedMapRowHandler()));
			List<Object> names = new ArrayList<Object>();
			while (page.hasNext()) names.add(page.next().get("name"));
			assertEquals(List.of("b", "c"), names);
		}
		// A negative second argument is rejected when the handler is constructed, before any query
		// runs.
		assertThrows(DataRuntimeException.class, () -> new PagingResultHandler<Map<String, Object>>(0, -2, new OrderedMapRowHandler()));
	}

	/**
	 * Adds a third level above Dept: a Region holds Depts, which in turn hold Emps.
	 */
	public static class Region {
		@Id private Integer regionId;
		@Join private List<Dept> depts;
		public Integer getRegionId() { return regionId; }
		public void setRegionId(Integer regionId) { this.regionId = regionId; }
		public List<Dept> getDepts() { return depts; }
		public void setDepts(List<Dept> depts) { this.depts = depts; }
	}

	@Test
	void joinKeepsEachMiddleParentOfANestedCollection() {
		m.update("CREATE TABLE DEPT (DEPTID INT, DNAME VARCHAR(9), REGION INT)");
		m.update("CREATE TABLE EMP (EMPID INT, DEPT INT)");
		m.updateMany("INSERT INTO DEPT VALUES (1, 'a', 7)", "INSERT INTO DEPT VALUES (2, 'b', 7)", "INSERT INTO EMP VALUES (10, 1)",
				"INSERT INTO EMP VALUES (11, 1)", "INSERT INTO EMP VALUES (12, 2)");
		// REGION is labelled REGIONID so it fills regionId. Every row has region 7, and the rows
		// are ordered by region, department and employee, so both departments fold into a single
		// Region.
		List<Region> regions = m.query("SELECT D.REGION AS REGIONID, D.DEPTID, D.DNAME, E.EMPID FROM DEPT D JOIN EMP E ON E.DEPT = D.DEPTID"
				+ " ORDER BY D.REGION, D.DEPTID, E.EMPID", new JoinResultHandler<Region>(Region.class));
		assertEquals(1, regions.size());
		List<Dept> depts = regions.get(0).getDepts();
		assertEquals(2, depts.size());
		assertEquals("b", depts.get(1).getDname());
		// Employee 12 ends up under the second department and not the first, which shows that each
		// middle parent keeps its own children.
		assertEquals(12, depts.get(1).getEmps().get(0).getEmpId());
	}
}
