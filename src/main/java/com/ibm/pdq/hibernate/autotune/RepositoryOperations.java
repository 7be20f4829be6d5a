package com.ibm.pdq.hibernate.autotune;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.ManagerFactory;
import com.ibm.pdq.runtime.internal.repository.api.RuntimeGroupManager;
import com.ibm.pdq.runtime.internal.repository.api.SavedData;
import com.ibm.pdq.runtime.internal.repository.api.exception.GroupIsActiveException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;

public class RepositoryOperations {
	private static Logger logger = LoggerFactoryImpl.getLogger();

	/**
	 * Loads the PdqProps member of the group from a repository reached through the DB2 JDBC
	 * driver. The connection string is the repository property value. Returns null after printing
	 * the stack trace on driver, SQL, metadata or IO failures. The connection is closed before returning.
	 */
	public static Properties readProps(String repository_props, String prop_group_id) {

		Connection c1 = null;
		RuntimeGroupManager rgm;

		try {
			Class.forName("com.ibm.db2.jcc.DB2Driver");

			c1 = DriverManager.getConnection(repository_props);
			rgm = ManagerFactory.getRuntimeGroupManager(c1);

			// Read from repository
			Set<RuntimeGroupManager.MemberType> dataReq = new HashSet<RuntimeGroupManager.MemberType>();
			dataReq.add(RuntimeGroupManager.MemberType.PdqProps);
			Map<RuntimeGroupManager.MemberType, SavedData> m;

			m = rgm.getData(prop_group_id, dataReq);

			Iterator<SavedData> it = m.values().iterator();
			// Only the first saved entry is used. An empty result map makes next() throw
			// NoSuchElementException, which is not caught.
			SavedData sd = it.next();

			Properties p = new Properties();
			InputStream in = sd.getContentStream();
			try {
				p.load(in);
			} finally {
				in.close();
			}

			return p;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (MetadataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			rollbackAndClose(c1);
		}

		return null;

	}

	/**
	 * Returns the PDQXML content of the group, read into memory, or null on the caught failures.
	 * The connection is rolled back and closed before returning.
	 */
	public static InputStream getTunedXML(String repository_props, String prop_group_id, String version) {
		Connection c1 = null;
		RuntimeGroupManager rgm;

		try {
			Class.forName("com.ibm.db2.jcc.DB2Driver");

			c1 = DriverManager.getConnection(repository_props);
			rgm = ManagerFactory.getRuntimeGroupManager(c1);

			// Read from repository
			Set<RuntimeGroupManager.MemberType> dataReq = new HashSet<RuntimeGroupManager.MemberType>();
			dataReq.add(RuntimeGroupManager.MemberType.PDQXML);
			Map<RuntimeGroupManager.MemberType, SavedData> m = null;

			// read the given version, or the group's data when no version is given
			if (version == null)
				m = rgm.getData(prop_group_id, dataReq);
			else
				m = rgm.getData(prop_group_id, version, dataReq);

			Iterator<SavedData> it = m.values().iterator();
			SavedData sd = it.next();
			InputStream is = sd.getContentStream();
			if (is == null)
				return null;
			try {
				return new ByteArrayInputStream(is.readAllBytes());
			} finally {
				is.close();
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (MetadataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			rollbackAndClose(c1);
		}

		return null;

	}

	/**
	 * Result codes are: 0 for written; -1 for a missing repository or group id, or a caught
	 * failure; -3 for no version; -2 for an active group, after which the caller is told output
	 * goes to a local xml file.
	 */
	public static int writeTunedXML(String repository_props, String prop_group_id, String version, InputStream is) {

		if (repository_props == null || prop_group_id == null)
			return -1;

		if (version == null)
			return -3;

		Connection c1 = null;
		RuntimeGroupManager rgm;

		try {
			Class.forName("com.ibm.db2.jcc.DB2Driver");

			c1 = DriverManager.getConnection(repository_props);
			rgm = ManagerFactory.getRuntimeGroupManager(c1);

			// create a new group and write tuned xml and props to it
			try {
				// A MetadataException from create is swallowed, so an existing group is written to
				// anyway.
				rgm.create(prop_group_id, version, "");

			} catch (com.ibm.pdq.runtime.internal.repository.MetadataException e) {
				// the group may already exist; go on writing to it
			}
			rgm.setData(prop_group_id, version, is, RuntimeGroupManager.MemberType.PDQXML, "");
			// The props member is set with an empty stream.
			rgm.setData(prop_group_id, version, new ByteArrayInputStream(new byte[0]), RuntimeGroupManager.MemberType.PdqProps, "");
			c1.commit();
			return 0;

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (GroupIsActiveException e) {
			logger.error(e.getMessage() + "The output will be dumped into an xml file in the current directory");
			return -2;
		} catch (MetadataException e) {
			e.printStackTrace();
		} finally {
			rollbackAndClose(c1);
		}

		return -1;
	}

	/**
	 * The repository manager turns auto-commit off, so what the connection left uncommitted is
	 * rolled back before it is closed.
	 */
	private static void rollbackAndClose(Connection c1) {
		if (c1 != null) {
			try {
				c1.rollback();
				c1.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
