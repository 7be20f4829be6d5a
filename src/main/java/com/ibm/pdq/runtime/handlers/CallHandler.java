package com.ibm.pdq.runtime.handlers;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * <pre>
 * CallHandler can be used to handle custom calls to stored procedures.
 * 
 * The approach of the CallHandler is to provide a consistent prepared statement
 * for the user to call and allow the user to associate their result sets.
 * </pre>
 */
public interface CallHandler<CAL> {

    /**
     * Gets called when ready to issue the statements against a prepared
     * statement. Any of the parameters or result sets can be executed against
     * the prepared statement as they would be in normal java.
     * 
     * @param callableStatement the callable statement which should be used
     *        for the call.
     * @return the CAL that the call returned.
     * @throws SQLException any exception that a normal handler can throw.
     */
    public CAL handleCall(CallableStatement callableStatement) throws SQLException;
}
