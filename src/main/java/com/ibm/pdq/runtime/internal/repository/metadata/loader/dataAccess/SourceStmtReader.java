/*
 * Reads the source-statement data of the metadata repository, either as SourceStmtEntry objects or
 * as iterators of Src_stmt_t records filtered by project or by group. Each method gets an
 * AccessMetaData for the caller's connection from RepositoryDataFactory, so all reads run on that
 * connection. getEntries picks a query overload by how many where-clause parameters it is given
 * and then converts every returned row. The two static readers turn a DataRuntimeException into a
 * MetadataException carrying the localized repository-read message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.Constants;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Src_stmt_t;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the source statement table
 *
 */
public class SourceStmtReader {
	private String schema;

	/**
	 * Get an instance of this class
	 * @param schema
	 * @return SourceStmtReader
	 */
	public static SourceStmtReader getInstance(String schema) {
    	// Builds a new reader on each call; nothing is cached or shared between callers.
    	return new SourceStmtReader(schema);
    }

	/**
	 * Constructor:
	 * @param schema
	 */
	public SourceStmtReader(String schema) {
		this.schema = schema;
	}


    /**
     * Returns one entry per row, in the order the query returns them, and an empty list when there
     * are no rows.
     */
    public List<SourceStmtEntry> getEntries(Connection connection, String whereClause, List<String> whereClauseParams) {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
    	List<Map<String, Object>> rs = null;
    	// With a null parameter list the query overload without a filter is used.
    	if (whereClauseParams == null) {
    		rs = data.getSourceStmtReader();
    	}
    	else if (whereClauseParams.size() == 1) {
    		rs = data.getSourceStmtReader(whereClauseParams.get(0));
    	}
    	else {
    		// With two or more parameters only the first two are passed on and the rest are
    		// ignored. A non-null list must therefore hold at least one element, because an empty
    		// one also reaches this branch and get(0) would fail.
    		rs = data.getSourceStmtReader(whereClauseParams.get(0), whereClauseParams.get(1));
    	}

    	List<SourceStmtEntry> entries = new ArrayList<SourceStmtEntry>();

    	int siz = rs.size();
    	for (int index=0; index<siz; index++) {
    		Map<String, Object> row = rs.get(index);
    		// The row maps are keyed by lowercase column names, and each numeric column is
    		// converted to Integer through SQLUtilities.
    		Integer stmtKey = SQLUtilities.getIntegerFromNumber(row.get("stmt_key"));
    		Integer stackId = SQLUtilities.getIntegerFromNumber(row.get("stack_id"));
    		String strOpType = (String) row.get("stmt_op");
    		Integer appKey = SQLUtilities.getIntegerFromNumber(row.get("app_key"));

    		// The text in the stmt_op column is mapped to its enum constant through
    		// SourceOpType.fromSQLString.
    		Constants.SourceOpType opType = Constants.SourceOpType.fromSQLString(strOpType);
    		// The constructor takes stackId before stmtKey, which is not the order the columns are
    		// read in, so keep the arguments in this order.
    		SourceStmtEntry sse = new SourceStmtEntry(stackId, stmtKey, opType, appKey);
    		entries.add(sse);
    	}

    	return entries;
    }

    /**
     * The ten project parameters are passed on by position, unchanged. Only a DataRuntimeException
     * is wrapped, with the original kept as the cause; any other exception reaches the caller as
     * it is.
     */
    public static Iterator<Src_stmt_t> getDataByProject(Connection c, String projectParam1, String projectParam2, String projectParam3, String projectParam4, String projectParam5, String projectParam6, String projectParam7, String projectParam8, String projectParam9, String projectParam10) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);

        Iterator<Src_stmt_t>  iter = null;
        try {
        	iter = data.getSrcStmtDataByProject(projectParam1, projectParam2, projectParam3, projectParam4, projectParam5, projectParam6, projectParam7, projectParam8, projectParam9, projectParam10);
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }

        return iter;
    }

    /**
     * Takes five group/value pairs and passes them on in the same order, with the same wrapping of
     * read errors as getDataByProject.
     */
    public static Iterator<Src_stmt_t> getDataByGroup(Connection c, String group1, String value1, String group2, String value2, String group3, String value3, String group4, String value4, String group5, String value5) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);

        Iterator<Src_stmt_t>  iter = null;
        try {
        	iter = data.getSrcStmtDataByGroup(group1, value1, group2, value2, group3, value3, group4, value4, group5, value5);
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }

        return iter;
    }
}
