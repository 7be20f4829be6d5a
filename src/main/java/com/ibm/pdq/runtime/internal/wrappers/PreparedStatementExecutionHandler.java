package com.ibm.pdq.runtime.internal.wrappers;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Extra entry points used only when a static local PreparedStatement is redirected after a
 * property refresh.
 */
public interface PreparedStatementExecutionHandler extends  StatementExecutionHandlerCore
{

    /**
     * NOTE: only relevant for local version of static PreparedStatement needing to be redirected (because of property refresh).
     * In all other cases, enough is exposed from method-name and args...so no need to clutter the API for these extra methods.
     */
    public PreparedStatement getUnderlyingPreparedStatement();
    /**
     * Implementations may throw when no prepared statement or result set is available.
     */
    public ResultSetExecutionHandler executeQuery() throws SQLException;
    public int executeUpdate() throws SQLException;
    public boolean execute() throws SQLException;
    public ResultSetExecutionHandler getResultSet() throws SQLException;
}
