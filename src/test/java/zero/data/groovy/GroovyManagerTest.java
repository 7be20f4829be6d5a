/*
 * Checks the Groovy Manager on a new ITEM table in each test. One test runs a closure through
 * inTransaction; the other builds a GString whose embedded values become SQL parameters, with a
 * list value becoming an IN list.
 */
package zero.data.groovy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import groovy.lang.Closure;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.codehaus.groovy.runtime.GStringImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zero.data.TestDb;

class GroovyManagerTest {

	@TempDir
	Path dir;
	Manager m;

	@BeforeEach
	void setUp() {
		m = new Manager(TestDb.create(dir));
	}

	@Test
	void closureRunsInATransaction() throws Exception {
		Object value = m.inTransaction(new Closure<Object>(this) {
			public Object doCall() {
				m.update("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a')");
				return m.update("INSERT INTO ITEM (ID, NAME) VALUES (2, 'b')");
			}
		});
		// The closure's own result, the update count of its last INSERT, is what inTransaction
		// returns.
		assertEquals(1, value);
		assertEquals(2, m.queryList("SELECT * FROM ITEM").size());
	}

	@Test
	void gStringValuesBecomeParametersAndListsBecomeInLists() {
		m.update("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a'), (2, 'b'), (3, 'c')");
		// The values [1, 3] and c sit between the three strings, which gives IN (1, 3) and NAME <>
		// c as parameters. Of rows 1 and 3 only a passes, returned under the lower-case key name.
		List<Map<String, Object>> rows = m.queryList(new GStringImpl(new Object[] { List.of(1, 3), "c" },
				new String[] { "SELECT NAME FROM ITEM WHERE ID IN ", " AND NAME <> ", " ORDER BY ID" }));
		assertEquals(List.of(Map.of("name", "a")), rows);
	}
}
