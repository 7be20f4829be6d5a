/*
 * Builds statement descriptors for the repository's own statements through a static factory. It
 * overrides getCollection so that the collection is looked up on every call rather than fixed at
 * construction. The private constructor forwards everything to StatementDescriptorImpl, so all
 * other behavior comes from the superclass.
 */
package com.ibm.pdq.runtime.internal.metadata;

import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

/**
 * Statement descriptor of the repository's own statements. Their package collection is the
 * repository schema that the current thread's repository connection uses, when it is not the
 * default one.
 */
public class StatementDescriptorForRepImpl extends StatementDescriptorImpl {

    private StatementDescriptorForRepImpl(String methodNameAndParameterTypesString, String processedSql,
        SqlStatementType sqlStatementType, int[] statementAttributes, String[] columnNames,
        ParameterHandler parameterHandler, int[][] parameterMetaData, ResultHandler resultHandler, RowHandler rowHandler,
        int[][] resultSetMetaData, CallHandlerWithParameters callHandlerWithParameters, String interfaceName,
        long generationTime, String collection, boolean forceSingleBindIsolation, String cursorName, int methodIndex) {
        // Forwards with null in the slot between resultSetMetaData and callHandlerWithParameters,
        // and passes the method index twice, as an int and as its decimal string; for example,
        // index 7 gives 7 and "7".
        super(methodNameAndParameterTypesString, processedSql, sqlStatementType, statementAttributes, columnNames,
            parameterHandler, parameterMetaData, resultHandler, rowHandler, resultSetMetaData, null,
            callHandlerWithParameters, interfaceName, generationTime, collection, forceSingleBindIsolation, cursorName,
            methodIndex, String.valueOf(methodIndex));
    }

    /**
     * Same parameters as BaseData.createStatementDescriptor.
     */
    public static StatementDescriptor createStatementDescriptor(String methodNameAndParameterTypesString,
        String processedSql, int[] statementAttributes, SqlStatementType sqlStatementType, String[] columnNames,
        ParameterHandler parameterHandler, int[][] parameterMetaData, ResultHandler resultHandler, RowHandler rowHandler,
        int[][] resultSetMetaData, CallHandlerWithParameters callHandlerWithParameters, String interfaceName,
        long generationTime, String collection, boolean forceSingleBindIsolation, String cursorName, int methodIndex) {
        // The factory takes statementAttributes before sqlStatementType, and the constructor takes
        // them the other way round; this call reorders them, so keep both orders in step when
        // changing either signature.
        return new StatementDescriptorForRepImpl(methodNameAndParameterTypesString, processedSql, sqlStatementType,
            statementAttributes, columnNames, parameterHandler, parameterMetaData, resultHandler, rowHandler,
            resultSetMetaData, callHandlerWithParameters, interfaceName, generationTime, collection,
            forceSingleBindIsolation, cursorName, methodIndex);
    }

    @Override
    public String getCollection() {
        // Read on each call, so one descriptor can report different collections as this value
        // changes; a null value falls back to the collection the superclass holds.
        String repositorySchema = CentralStore.repositoryPackageName_.get();
        return null != repositorySchema ? repositorySchema : super.getCollection();
    }
}
