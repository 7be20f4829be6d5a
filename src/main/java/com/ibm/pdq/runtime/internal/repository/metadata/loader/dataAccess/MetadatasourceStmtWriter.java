/*
 * Writes one METADATASOURCE_STMT_T row per createEntry call through AccessMetaData, rethrowing a
 * DataRuntimeException as a MetadataException with the write-failure message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

/**
 * Creates METADATASOURCE_STMT_T rows, which link saved data to the statements, app and project it
 * holds.
 */
public class MetadatasourceStmtWriter
{
	private String schema;

	public static MetadatasourceStmtWriter getInstance(String schema)
	{
		return new MetadatasourceStmtWriter(schema);
	}

	private MetadatasourceStmtWriter(String schema)
	{
		this.schema = schema;
	}

	public int createEntry(Connection connection, int metadataSrcKey, Integer stmtKey, Integer appKey, Integer projectKey) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		try {
			// stmtKey, appKey and projectKey are Integer and go through as given, so each may be
			// null; only metadataSrcKey, an int, always has a value. The result is what insertMSW
			// gives back.
			return data.insertMSW(metadataSrcKey, stmtKey, appKey, projectKey);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}
}
