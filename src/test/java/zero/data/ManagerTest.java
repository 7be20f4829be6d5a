/*
 * Tests Manager against a database that TestDb builds in a fresh temporary directory for each
 * test. The tests cover updates and queries returning maps or JSON-ready values, named statements
 * from a provider, and local transactions that commit or roll back. They also cover creating a
 * Manager from GlobalContext configuration and closing the connection when a statement fails.
 * setUp replaces ds and m before every test.
 */
package zero.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.pdq.runtime.exception.DataRuntimeException;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zero.core.context.GlobalContext;
import zero.data.handler.JSONResultHandler;
import zero.data.internal.globalcontext.GlobalContextDataSourceProvider;

class ManagerTest {

	@TempDir
	Path dir;
	DataSource ds;
	Manager m;

	@BeforeEach
	void setUp() {
		ds = TestDb.create(dir);
		m = new Manager(ds);
	}

	private int count() {
		// Uses its own Manager, not m, so the count is taken outside any transaction m holds. The
		// alias N is read back under the lower-case key "n", as are all column names in these
		// tests.
		return ((Number) new Manager(ds).queryFirst("SELECT COUNT(*) AS N FROM ITEM").get("n")).intValue();
	}

	@Test
	void updatesAndQueriesAsMapsAndAsJson() {
		assertEquals(1, m.update("INSERT INTO ITEM VALUES (?, ?, ?)", 1, "pen", Date.valueOf("2020-01-02")));
		assertEquals("pen", m.queryList("SELECT NAME FROM ITEM WHERE ID = ?", 1).get(0).get("name"));

		List<Map<String, Object>> json = m.query("SELECT ID, NAME, ADDED FROM ITEM", new JSONResultHandler());
		// The handler turns the DATE column into the string "2020-01-02" and the ID into the
		// integer 1, so the whole row compares equal to a plain map.
		assertEquals(List.of(Map.of("id", 1, "name", "pen", "added", "2020-01-02")), json);
	}

	@Test
	void runsNamedStatementsOfItsProvider() {
		// The provider maps statement names to SQL, so update("addItem", 7, "cup") runs the mapped
		// INSERT with those two parameters.
		Manager named = new Manager(ds, () -> Map.of("addItem", "INSERT INTO ITEM (ID, NAME) VALUES (?, ?)"));
		named.update("addItem", 7, "cup");
		assertEquals(1, count());
	}

	@Test
	void transactionCommitsAndReturnsItsValue() throws Exception {
		Object value = m.inTransaction(new ValueLocalTransaction() {
			int n;
			public void execute() {
				// Each INSERT reports one row, so n becomes 2, and inTransaction returns it
				// through getValue.
				n = m.update("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a')") + m.update("INSERT INTO ITEM (ID, NAME) VALUES (2, 'b')");
			}
			public Object getValue() {
				return n;
			}
		});
		assertEquals(2, value);
		assertEquals(2, count());
		assertEquals(false, m.isInTransaction());
	}

	@Test
	void rollbackExceptionRollsTheTransactionBack() throws Exception {
		m.inTransaction(new LocalTransaction() {
			public void execute() {
				m.update("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a')");
				// inTransaction does not rethrow RollbackException; the test only expects the
				// insert above to be undone.
				throw new RollbackException();
			}
		});
		assertEquals(0, count());
	}

	@Test
	void badSqlGivesDataRuntimeExceptionAndRollsTheTransactionBack() {
		assertThrows(DataRuntimeException.class, () -> new Manager(ds).queryList("SELEKT * FROM ITEM"));

		// The second statement fails, so the exception propagates and the first insert must be
		// rolled back as well.
		assertThrows(Exception.class, () -> m.inTransaction(new LocalTransaction() {
			public void execute() {
				m.update("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a')");
				m.update("INSERT INTO NO_SUCH_TABLE VALUES (1)");
			}
		}));
		assertEquals(0, count());
	}

	@Test
	void createFindsDataSourceAndStatementsInGlobalContext() {
		GlobalContext.zput("/config/defaults/datasource/provider", "gc");
		GlobalContext.zput("/config/data/providers/datasource#gc", GlobalContextDataSourceProvider.class.getName());
		GlobalContext.zput("/config/db/shop", ds);
		GlobalContext.zput("/config/db/shop/statements", Map.of("allItems", "SELECT * FROM ITEM"));
		try {
			// create reads the DataSource from /config/db/shop and the named statements from
			// /config/db/shop/statements; "other" has no entry, so creating it fails.
			Manager shop = Manager.create("shop");
			shop.update("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a')");
			assertEquals("a", shop.queryFirst("allItems").get("name"));
			assertThrows(DataRuntimeException.class, () -> Manager.create("other"));
		} finally {
			// Clears every key set above so this configuration does not leak into other tests.
			for (String key : new String[] { "/config/defaults/datasource/provider", "/config/data/providers/datasource#gc",
					"/config/db/shop", "/config/db/shop/statements" }) {
				GlobalContext.zput(key, null);
			}
		}
	}

	@Test
	void rolledBackValueTransactionReturnsNull() throws Exception {
		Object value = m.inTransaction(new ValueLocalTransaction() {
			public void execute() {
				m.update("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a')");
				throw new RollbackException();
			}
			public Object getValue() {
				return 1;
			}
		});
		// After a rollback the result is null, even though getValue would return 1.
		assertNull(value);
	}

	@Test
	void aFailedStatementClosesItsConnection() throws Exception {
		Connection[] got = new Connection[1];
		// Forwards every call to ds but keeps the connection that getConnection hands out, so the
		// test can check afterwards that it was closed.
		Manager watched = new Manager((DataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DataSource.class },
				(proxy, method, args) -> method.getName().equals("getConnection") ? got[0] = ds.getConnection() : method.invoke(ds, args)));
		assertThrows(DataRuntimeException.class, () -> watched.query("SELEKT * FROM ITEM", new JSONResultHandler()));
		assertTrue(got[0].isClosed());
	}
}
