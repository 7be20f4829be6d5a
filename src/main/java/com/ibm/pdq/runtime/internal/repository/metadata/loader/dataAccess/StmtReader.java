/*
 * Reads statement-table records as Stmt_t iterators, filtered either by ten project parameters or
 * by five group/value pairs. Both static methods take an AccessMetaData for the given connection
 * and turn a DataRuntimeException into a MetadataException carrying the repository-read message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Stmt_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.Iterator;

public class StmtReader {

    /**
     * The project parameters reach getStmtDataByProject unchanged and in the same order. Only a
     * DataRuntimeException is wrapped; other exceptions propagate as they are.
     */
    public static Iterator<Stmt_t> getDataByProject(Connection c, String projectParam1, String projectParam2, String projectParam3, String projectParam4, String projectParam5, String projectParam6, String projectParam7, String projectParam8, String projectParam9, String projectParam10) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);

        Iterator<Stmt_t>  iter = null;
        try {
        	iter = data.getStmtDataByProject(projectParam1, projectParam2, projectParam3, projectParam4, projectParam5, projectParam6, projectParam7, projectParam8, projectParam9, projectParam10);
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }

        return iter;
    }

    /**
     * The pairs are passed on as group1, value1 through group5, value5, so each value stays next
     * to its group in the call.
     */
    public static Iterator<Stmt_t> getDataByGroup(Connection c, String group1, String value1, String group2, String value2, String group3, String value3, String group4, String value4, String group5, String value5) throws MetadataException {
        AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);

        Iterator<Stmt_t>  iter = null;
        try {
        	iter = data.getStmtDataByGroup(group1, value1, group2, value2, group3, value3, group4, value4, group5, value5);
        }
        catch(DataRuntimeException e) {
        	throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
        }

        return iter;
    }
}
