package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.RepositoryVersion;
import com.ibm.pdq.runtime.internal.repository.api.exception.RepositoryConnectionClosedException;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.RepositorySetupException;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RepositoryUtility
{
	private final static String PQ_SCHEMA_ID_BASE = "com.ibm.pureQuery";
	public final static String PQ_SCHEMA_ID = PQ_SCHEMA_ID_BASE;
	public final static String PQ_SCHEMA_ID_LITE = PQ_SCHEMA_ID_BASE + ".lite";

	private static int[] setupVersion = null;

	/**
	 * Builds the array once from the current repository version and caches it until
	 * resetSetupVersion is called. The array is returned itself, not a copy, so changes by callers
	 * stay in the cache.
	 */
	public static int[] getSetupVersion() throws IOException, RepositorySetupException
	{
		if (setupVersion == null)
		{
			setupVersion = new int[3];
			setupVersion[0] = RepositoryVersion.currentVersion.getVersion();
			setupVersion[1] = RepositoryVersion.currentVersion.getRelease();
			setupVersion[2] = RepositoryVersion.currentVersion.getMod();
		}
		return setupVersion;
	}

	public static void resetSetupVersion()
	{
		setupVersion = null;
	}

	/***
	 * Returns the repository version
	 * 
	 * @param connection
	 *            Connection to the repository database
	 * @param schemaName
	 *            Name of the schema
	 * @return The repository version, or null if none could be read
	 * @throws MetadataException
	 */
	public static RepositoryVersionImpl getPQRepositoryVersion(Connection connection, String schemaName) throws MetadataException
	{
		ConnectionManager.ConnectionInfo info = ConnectionManager.getConnectionInfo(connection);
		// Connections unknown to the ConnectionManager get a fresh info holding only the schema
		// name, so getData falls back to dynamic mode.
		if (info==null) {
			info = new ConnectionManager.ConnectionInfo();
			info.currentSchemaName=schemaName;
		}
		return getPQRepositoryVersion(connection,info);
	}
	
	public static RepositoryVersionImpl getPQRepositoryVersion(Connection connection, ConnectionManager.ConnectionInfo ci) throws MetadataException
	{
		List<Map<String, Object>> rows = null;
		DataRuntimeException tableNotFound = null;
		try
		{
			// connect
			AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class,connection,ci);
			// query
			rows = data.getRU();
		}
		catch (DataRuntimeException e)
		{
			// Any database error is read as "no repository", so null is returned, unless the
			// connection turns out to be closed.
			rows = null;
			// Hitting database errors (e.g. table not found, error accessing repository database)
			// so will assume the repository does not exist
			tableNotFound = e;
			Logger l = Log.getLogger();
			boolean isLogging = (l != null && l.isLoggable(Level.FINE));
			if (isLogging)
			{
				String msg = "Error when reading repository version";
				l.logp(Level.FINE, "RepositoryVersionImpl", "getPQRepositoryVersion", msg, tableNotFound);
			}
			try
			{
				if (connection.isClosed())
				{
					// Trying to connect to the repository data base, but the connection is closed
					SQLException sqlException = null;
					Throwable t = tableNotFound.getCause();
					// Walks the cause chain and takes the first SQLException so the
					// closed-connection error carries the underlying driver error.
					while (t != null && sqlException == null)
					{
						if (t instanceof SQLException)
						{
							sqlException = (SQLException) t;
						}
						t = t.getCause();
					}
					throw new RepositoryConnectionClosedException(null, sqlException);
				}
			}
			catch (SQLException ex)
			{
				// Ignore failures checking the connection state
			}
		}
		if (rows == null)
		{
			// no repository version row
			return null;
		}
		RepositoryVersionImpl repositoryVersion = null;
		try
		{
			int size = rows.size();
			// When several rows come back, the last row wins.
			for (int index = 0; index < size; index++)
			{
				Map<String, Object> row = rows.get(index);

				// process one row
				Number version = (Number) row.get("version");
				Number release = (Number) row.get("release");
				Number mod = (Number) row.get("mod");

				// A null column becomes -1, which compares lower than any real level number.
				repositoryVersion = new RepositoryVersionImpl((String) row.get("component"), (version != null) ? version.intValue() : -1,
						(release != null) ? release.intValue() : -1, (mod != null) ? mod.intValue() : -1);
			}
		}
		catch (Throwable th)
		{
			// Ignore errors while processing the rows; keep what was read so far
		}
		return repositoryVersion;
	}

	/***
	 * 
	 * @param connection
	 * @param schema
	 * @param component
	 * @param version
	 * @param release
	 * @param level
	 * @return The result of how the repository matches what was passed in.
	 *         1 If the repository contains a greater version
	 *         0 if the versions and components exactly match
	 *         -1 if the repository version is older, the component differs or no version is found
	 * @throws MetadataException
	 */
	public static int isRepositoryVersion(Connection connection, String schema, String component, int version, int release, int level)
			throws MetadataException
	{
		RepositoryVersionImpl passedInVersion = new RepositoryVersionImpl(component, version, release, level);
		RepositoryVersionImpl metadataVersion = getPQRepositoryVersion(connection, schema);
		int result = -1;
		if (metadataVersion != null)
		{
			// Returns -1 if no version is found, so "no repository" and "older repository" look
			// the same to callers.
			result = metadataVersion.compareTo(passedInVersion);
		}
		return result;
	}
}
