/*
 * Oracle callable statement handler that adds nothing of its own beyond a toString carrying its
 * class name; both constructors hand every argument to the generic callable handler, which does
 * the real work.
 */
package com.ibm.pdq.runtime.internal.wrappers.oracle;

import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.wrappers.generic.GenericCallableStatementExecutionHandler;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.SQLException;

public class OracleCallableStatementExecutionHandler extends GenericCallableStatementExecutionHandler {

    /**
     * Takes a ProfileSection, unlike the other constructor; the connection handler parameter is
     * narrowed to the Oracle type, so only an Oracle connection handler can build this object.
     */
    public OracleCallableStatementExecutionHandler(
            OracleConnectionExecutionHandler connExecutionHandler,
            CallableStatement physicalCallableStatement,
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability,
            ProfileSection profileSection,
            String methodName,
            Method method,
            Object... args) throws SQLException {

        super(connExecutionHandler, physicalCallableStatement, sql, resultSetType, resultSetConcurrency, resultSetHoldability, profileSection,
                methodName, method, args);

    }

    public OracleCallableStatementExecutionHandler(
            OracleConnectionExecutionHandler connExecutionHandler,
            CallableStatement physicalCallableStatement,
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability,
            String methodName,
            Method method,
            Object... args) throws SQLException {

        super(connExecutionHandler, physicalCallableStatement, sql, resultSetType, resultSetConcurrency, resultSetHoldability, methodName, method,
                args);

    }

    /**
     * Yields the class name, '@' and the hex identity hash, followed by the physical statement's
     * own text in brackets when one is held; for hashCode 6699 the prefix is
     * OracleCallableStatementExecutionHandler@1a2b.
     */
    @Override
    public String toString() {
        return new String("OracleCallableStatementExecutionHandler@" + Integer.toHexString(hashCode())
                + (physicalStatement_ == null ? "" : "[" + physicalStatement_.toString() + "]"));
    }
}
