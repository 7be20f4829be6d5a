/*
 * Oracle prepared statement handler that routes proxied method calls by name: a call named
 * getReturnResultSet is served by casting the physical statement to the Oracle driver's
 * OraclePreparedStatement and wrapping the result set it returns, while every other call falls
 * through to the generic prepared statement handler. All dispatch runs while holding the lock of
 * the shared physical connection object.
 */
package com.ibm.pdq.runtime.internal.wrappers.oracle;

import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.generic.GenericPreparedStatementExecutionHandler;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;

public class OraclePreparedStatementExecutionHandler extends GenericPreparedStatementExecutionHandler {

    public OraclePreparedStatementExecutionHandler(
            OracleConnectionExecutionHandler connExecutionHandler,
            PreparedStatement physicalPreparedStatement,
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability,
            String[] autoGenKeyColNames,
            int[] autoGenKeyColIndexes,
            int autoGenKeyIndicator,
            String methodName,
            Method method,
            Object... args) throws SQLException {

        super(connExecutionHandler, physicalPreparedStatement, sql, resultSetType, resultSetConcurrency, resultSetHoldability,
                autoGenKeyColNames, autoGenKeyColIndexes, autoGenKeyIndicator, methodName, method, args);

    }

    public OraclePreparedStatementExecutionHandler(
            OracleConnectionExecutionHandler connExecutionHandler,
            PreparedStatement physicalPreparedStatement,
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability,
            String[] autoGenKeyColNames,
            int[] autoGenKeyColIndexes,
            int autoGenKeyIndicator,
            ProfileSection profileSectionForThisStmt,
            String methodName,
            Method method,
            Object... args) throws SQLException {

        super(connExecutionHandler, physicalPreparedStatement, sql, resultSetType, resultSetConcurrency, resultSetHoldability,
                autoGenKeyColNames, autoGenKeyColIndexes, autoGenKeyIndicator, methodName, method, args);

    }

    /**
     * Locks the physical connection object, so this call waits for any other handler holding that
     * same lock, which keeps driver calls on one connection from interleaving. The name check is
     * exact and case-sensitive, and only getReturnResultSet is intercepted.
     */
    @Override
    public Object invoke(String methodName, Method method, Object[] args) throws Throwable {
        synchronized (connExecutionHandler_.physicalConnection_) {
            Object retVal = null;

            if (methodName.equals("getReturnResultSet")) {
                retVal = getReturnResultSet();
                return retVal;
            } else {
                return super.invoke(methodName, method, args);
            }
        }
    }

    /**
     * The cast throws ClassCastException if the physical statement is not an Oracle driver
     * statement; the result set goes through wrapResultSet so the caller gets a handler instead of
     * the raw driver object.
     */
    protected ResultSetExecutionHandler getReturnResultSet() throws SQLException {

        ResultSet rs = ((OraclePreparedStatement) physicalStatement_).getReturnResultSet();

        return wrapResultSet(rs);

    }

    /**
     * Same format as the callable handler: class name, '@' and hex identity hash, then the
     * bracketed physical statement when it is not null.
     */
    @Override
    public String toString() {
        return new String("OraclePreparedStatementExecutionHandler@" + Integer.toHexString(hashCode())
                + (physicalStatement_ == null ? "" : "[" + physicalStatement_.toString() + "]"));
    }
}
