/*
 * Reads METADATASOURCE_STMT_T through AccessMetaData. getNumUniqueStmtsForMetadataSourceFile runs
 * a count query on an instance and reduces its one-row result to an int; the two static methods
 * return row iterators scoped by project or by five group name and version pairs, rethrowing a
 * DataRuntimeException as a MetadataException with the read-failure message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatasource_stmt_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads METADATASOURCE_STMT_T rows.
 */
public class MetadatasourceStmtReader
{
	private String schema;

	public static MetadatasourceStmtReader getInstance(String schema)
	{
		return new MetadatasourceStmtReader(schema);
	}

	private MetadatasourceStmtReader(String schema)
	{
		this.schema = schema;
	}

	/**
	 * @return how many statements of the app the saved data holds that no other saved data of the
	 *         app holds; a null version means the app that has none
	 */
	public int getNumUniqueStmtsForMetadataSourceFile(Connection connection, Integer metadataSrcKey, String appName, String appVersion)
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		// The key, name and version are each passed twice, in the order the count statement takes
		// its parameters; without a version the statement that leaves it out is used.
		List<Map<String, Object>> rs = appVersion != null ? data.getCountMSR(metadataSrcKey, appName, appVersion, metadataSrcKey, appName, appVersion)
				: data.getCountMSR(metadataSrcKey, appName, metadataSrcKey, appName);
		// An empty result counts as 0.
		if (rs.isEmpty())
			return 0;
		// The first value of the first row is used whatever its column name; a null count gives 0,
		// and any Number type is accepted.
		Object count = rs.get(0).values().iterator().next();
		return count != null ? ((Number) count).intValue() : 0;
	}

	public static Iterator<Metadatasource_stmt_t> getDataByProject(Connection c, String projectArg1, String projectArg2, String projectArg3, String projectArg4,
			String projectArg5, String projectArg6, String projectArg7, String projectArg8, String projectArg9, String projectArg10) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		try {
			// Only a DataRuntimeException thrown by the call is wrapped, here with the
			// read-failure message rather than the write one.
			return data.getMetadataSourceStmtDataByProject(projectArg1, projectArg2, projectArg3, projectArg4, projectArg5, projectArg6, projectArg7, projectArg8,
					projectArg9, projectArg10);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
	}

	public static Iterator<Metadatasource_stmt_t> getDataByGroup(Connection c, String groupName1, String version1, String groupName2, String version2,
			String groupName3, String version3, String groupName4, String version4, String groupName5, String version5) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		try {
			return data.getMetadataSourceStmtDataByGroup(groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
	}
}
