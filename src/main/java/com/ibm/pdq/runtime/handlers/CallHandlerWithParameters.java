package com.ibm.pdq.runtime.handlers;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * <pre>
 * CallHandlerWithParameters can be used to handle custom calls to stored
 * procedures with a list of unbound parameters.
 * 
 * The approach of the CallHandlerWithParameters is the same as the CallHandler
 * except that the CallHandlerWithParameters also provides an associated list of
 * unbound parameters for the call.
 * </pre>
 */
public interface CallHandlerWithParameters<CAL> {

    /**
     * Gets called when ready to issue the statements against a callable
     * statement. Any of the parameters or result sets can be executed
     * against the prepared statement as they would be in normal java.
     * 
     * @param callableStatement the call statement which should be used
     *        for the call.
     * @param unboundParameters the parameters which were passed in for this
     *        particular call.
     * @return the <code>CAL</code> that was returned.
     * @throws SQLException any exception that a normal handler can throw.
     */
    public CAL handleCall(CallableStatement callableStatement, Object... unboundParameters)
            throws SQLException;
}
