/*
 * Inserts rows into the source table and removes orphaned source rows, working through an
 * AccessMetaData obtained for the caller's connection. createSource also stores a label and a
 * label type, while createSource_V221 leaves both out and calls the shorter insertSW overload.
 * Both insert methods box their primitive numbers before the call and wrap a DataRuntimeException
 * in a MetadataException carrying the write-error message. The delete method wraps nothing.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

/**
 * Writes to the source table
 *
 */
public class SourceWriter {
	private String schema;

	/**
	 * Get an instance of this class
	 * @param schema
	 * @return SourceWriter
	 */
	public static SourceWriter getInstance(String schema) {
    	// Builds a new writer on each call; no instance is reused.
    	return new SourceWriter(schema);
    }

	/**
	 * Constructor:
	 * @param schema
	 */
	public SourceWriter(String schema) {
		this.schema = schema;
	}


	/**
	 * Version, line number and stack trace order are boxed with new Integer, while stackId is
	 * passed as given. The insert either completes or surfaces as a MetadataException.
	 */
	public void createSource(Connection connection, Integer projectKey, String path, int version, int lineNumber, String packageName, String className, String methodName, String methodSignature, String nativeMethod, String language, int stackTraceOrder, int stackId, String label, String labelType) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
        try {
        	data.insertSW(projectKey, path, new Integer(version), new Integer(lineNumber), packageName, className, methodName, methodSignature, nativeMethod, language, new Integer(stackTraceOrder), stackId, label, labelType);
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
        }
    }

	/**
	 * Differs from createSource only in leaving out the label and label type and in boxing the
	 * stack trace order with Integer.valueOf.
	 */
	public void createSource_V221(Connection connection, Integer projectKey, String path, int version, int lineNumber, String packageName, String className, String methodName, String methodSignature, String nativeMethod, String language, int stackTraceOrder, int stackId) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
        try {
        	data.insertSW(projectKey, path, new Integer(version), new Integer(lineNumber), packageName, className, methodName, methodSignature, nativeMethod, language, Integer.valueOf(stackTraceOrder), stackId);
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
        }
    }

    /**
     * Makes no exception translation, so a DataRuntimeException from deleteSW reaches the caller
     * unwrapped, unlike the two insert methods.
     */
    public void removeOrphanedSourceEntries(Connection connection) {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
    	data.deleteSW();
    }
}
