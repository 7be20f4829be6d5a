/*
 * Oracle plain-statement handler that keeps its connection handler under the Oracle type and makes
 * every result set it wraps an OracleResultSetExecutionHandler whose parent is this statement.
 */
package com.ibm.pdq.runtime.internal.wrappers.oracle;

import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.generic.GenericStatementExecutionHandler;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleStatementExecutionHandler extends GenericStatementExecutionHandler {

    /**
     * Package-visible and set once in the constructor; it holds the same object passed to super,
     * only typed as the Oracle handler.
     */
    OracleConnectionExecutionHandler connectionProxyHandler_;

    public OracleStatementExecutionHandler(
            ConnectionExecutionHandler connExecutionHandler,
            Statement physicalStatement,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability,
            String[] autoGenKeyColNames,
            int[] autoGenKeyColIndexes,
            int autoGenKeyIndicator,
            String methodName,
            Method method,
            Object... args) throws SQLException {

        super(connExecutionHandler, physicalStatement, resultSetType, resultSetConcurrency, resultSetHoldability, autoGenKeyColNames,
                autoGenKeyColIndexes, autoGenKeyIndicator, methodName, method, args);

        // The parameter accepts any ConnectionExecutionHandler, but this cast throws
        // ClassCastException for a non-Oracle one, and only after super has already run.
        connectionProxyHandler_ = (OracleConnectionExecutionHandler) connExecutionHandler;

    }

    @Override
    protected ResultSetExecutionHandler wrapResultSet(ResultSet rs) throws SQLException {

        return new OracleResultSetExecutionHandler(this, rs);

    }

}
