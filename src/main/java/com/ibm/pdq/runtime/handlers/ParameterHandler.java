package com.ibm.pdq.runtime.handlers;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <pre>
 * ParameterHandler can be used to handle custom statements.
 * 
 * The approach of the ParameterHandler is to provide a consistent prepared
 * statement for the user to execute and allow the user to set the parameters
 * themselves.
 * 
 * This handler supports update statements as well.
 * </pre>
 */
public interface ParameterHandler {

    /**
     * Gets called when ready to set the parameters of the prepared
     * statement.
     * 
     * @param preparedStatement the statement which will have its parameters set.
     * @param unboundParameters are the parameters which should be set for this
     *        call.
     * @throws SQLException any exception that a normal handler can throw.
     */
    public void handleParameters(PreparedStatement preparedStatement, Object... unboundParameters)
            throws SQLException;
}
