package com.ibm.pdq.runtime.generator;

import com.ibm.pdq.runtime.StoredProcedureResult;
import com.ibm.pdq.runtime.data.handlers.BaseStoredProcedureResult;
import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Base class of the generated call handlers. A generated handler gets the results of the call
 * with getStoredProcedureResult and returns what its method declares.
 */
public abstract class BaseGeneratorCallHandler<T> implements CallHandlerWithParameters<T> {

    /**
     * @return the results of the executed call: its result sets, then its OUT and INOUT
     *         parameters, which are also written back into the bean or map parameters
     */
    protected StoredProcedureResult getStoredProcedureResult(CallableStatement cstmt,
            StatementDescriptor statementDescriptor, Object... parameters) throws SQLException {
        // The cast means the descriptor must be a StatementDescriptorImpl; any other
        // implementation throws ClassCastException here.
        BaseStoredProcedureResult result = new BaseStoredProcedureResult(
                (StatementDescriptorImpl) statementDescriptor, cstmt, parameters);
        // The result sets are set up before the OUT and INOUT values are read, which is the order
        // the returned result lists them in.
        result.setupForResults(cstmt);
        result.getOutAndInOutParameters(cstmt, true);
        return result;
    }
}
