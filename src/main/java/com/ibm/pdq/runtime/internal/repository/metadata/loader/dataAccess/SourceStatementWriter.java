/*
 * Writes SRC_STMT_T rows through AccessMetaData; the enum form of createEntry turns the operation
 * into its SQL value and hands on to the String form, which runs the insert and rethrows a
 * DataRuntimeException as a MetadataException with the write-failure message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.Constants;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

/**
 * Creates SRC_STMT_T rows, which link a stack to a statement with the operation done there.
 */
public class SourceStatementWriter
{
	private String schema;

	public static SourceStatementWriter getInstance(String schema)
	{
		return new SourceStatementWriter(schema);
	}

	private SourceStatementWriter(String schema)
	{
		this.schema = schema;
	}

	public int createEntry(Connection connection, int stackId, int stmtKey, Integer appKey, Constants.SourceOpType opType) throws MetadataException
	{
		// A null opType throws a NullPointerException here, before any database call.
		return createEntry(connection, stackId, stmtKey, appKey, opType.getSqlValue());
	}

	public int createEntry(Connection connection, int stackId, int stmtKey, Integer appKey, String stmtOp) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		try {
			// The operation goes first, ahead of stack, statement and app keys, as insertSSW takes
			// them; appKey may be null.
			return data.insertSSW(stmtOp, stackId, stmtKey, appKey);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}
}
