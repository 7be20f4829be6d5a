package zero.data;

import java.nio.file.Path;

import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * A Derby database under a test's temporary folder with one table ITEM(ID, NAME, ADDED).
 */
public class TestDb {

	public static EmbeddedDataSource create(Path dir) {
		EmbeddedDataSource ds = new EmbeddedDataSource();
		ds.setDatabaseName(dir.resolve("db").toString());
		// Each call needs a folder without db, since CREATE TABLE fails once ITEM exists.
		ds.setCreateDatabase("create");
		new Manager(ds).update("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), ADDED DATE)");
		return ds;
	}
}
