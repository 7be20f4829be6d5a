/*
 * Reads the stack table of the metadata repository through an AccessMetaData obtained for the
 * caller's connection. getAnalysisStackIds turns the rows from getSR into a lookup from stack id
 * to the key of its metadata source. The two static readers return typed Stack_t iterators
 * filtered by project parameters or by group/value pairs, and wrap a DataRuntimeException in a
 * MetadataException carrying the repository-read message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Stack_t;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the stack table
 *
 */
public class StackReader {
	private String schema;

	/**
	 * Constructor:
	 * @param schema
	 */
	public StackReader(String schema) {
		this.schema = schema;
	}

	/**
	 * Get an instance of this class
	 * @param schema
	 * @return StackReader
	 */
	public static StackReader getInstance(String schema) {
    	// Builds a new reader on each call; nothing is cached.
    	return new StackReader(schema);
	}

    /**
     *
     * @param c
     * @return Map of stackids -> metadaSource keys
     * @throws SQLException
     */
    public Map<Integer,Integer> getAnalysisStackIds(Connection c) throws SQLException {

        // The result is keyed by stack id, so each stack id appears at most once.
        HashMap<Integer,Integer> map = new HashMap<Integer,Integer>();

        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
    	List<Map<String, Object>> rs = null;

    	// getSR returns the rows as maps keyed by lowercase column names, which the loop below
    	// reads.
    	rs = data.getSR();

    	int siz = rs.size();
    	for (int index=0; index<siz; index++) {
    		Map<String, Object> row = rs.get(index);
    		// Both columns go through SQLUtilities so that any numeric type the driver returns
    		// ends up as Integer.
    		Integer metadataSrcKey = SQLUtilities.getIntegerFromNumber(row.get("metadatasrc_key"));
    		Integer stackId = SQLUtilities.getIntegerFromNumber(row.get("stack_id"));
    		// If two rows share a stack id, put keeps the later row's metadata source key. For
    		// example, rows (stack 5, source 1) and then (stack 5, source 2) leave 5 mapped to 2.
    		map.put(stackId, metadataSrcKey);
    	}
    	return map;
    }


    /**
     * The ten project parameters are passed on to getStackDataByProject by position. A
     * DataRuntimeException becomes a MetadataException with the original as its cause.
     */
    public static Iterator<Stack_t> getDataByProject(Connection c, String projectParam1, String projectParam2, String projectParam3, String projectParam4, String projectParam5, String projectParam6, String projectParam7, String projectParam8, String projectParam9, String projectParam10) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);

        Iterator<Stack_t>  iter = null;
        try {
        	iter = data.getStackDataByProject(projectParam1, projectParam2, projectParam3, projectParam4, projectParam5, projectParam6, projectParam7, projectParam8, projectParam9, projectParam10);
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }

        return iter;
    }

    /**
     * Takes five group/value pairs and passes them on in the same order, wrapping read failures in
     * the same way as getDataByProject.
     */
    public static Iterator<Stack_t> getDataByGroup(Connection c, String group1, String value1, String group2, String value2, String group3, String value3, String group4, String value4, String group5, String value5) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);

        Iterator<Stack_t>  iter = null;
        try {
        	iter = data.getStackDataByGroup(group1, value1, group2, value2, group3, value3, group4, value4, group5, value5);
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }

        return iter;
    }
}
