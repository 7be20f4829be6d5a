/*
 * Monitoring handler for a proxied DB2 prepared or callable statement, built on ProxiedStatement,
 * which keeps a typed driver reference. Both driver-data methods call pullData with code 231. Any
 * exception is logged and not rethrown.
 */
package com.ibm.pdq.cmx.internal.wrappers;

import com.ibm.db2.jcc.DB2PreparedStatement;

import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.lang.reflect.Method;

public class DB2PreparedStatementProxy extends ProxiedStatement {
    
    DB2PreparedStatement db2pstmt_ = null;
 
    public DB2PreparedStatementProxy(ProxiedConnection connectionProxy, DB2PreparedStatement statement, String sql, boolean isMonitoringEnabled) {
        super(connectionProxy, statement, sql);
        db2pstmt_ = statement;
        isMonitoringEnabled_ = isMonitoringEnabled;
    }
    
    protected void resetDriverTimer() {
        // The pulled array is discarded, so this call is made only for its effect on the driver.
        try { db2pstmt_.pullData(231); } catch (Exception e) { DataLogger.logTrappedMonitoringException(logger_, this, "resetDriverTimer", e, null); }
    }

    protected void getDriverData_() {
        Object[] driverData;
        try { driverData = db2pstmt_.pullData(231); } catch (Exception e) { DataLogger.logTrappedMonitoringException(logger_, this, "getDriverData_", e, null); return; }
        // Element 0 is read as the SQL text and element 1 as a long array of timings. A failed
        // pull returns early and leaves the bean unchanged.
        statementBean_.setSql(((String)driverData[0]));
        statementBean_.driverTimings_ = (long[])(long[])driverData[1];
    }


    public DB2PreparedStatement getUnderlyingPreparedStatement() {
        return db2pstmt_;
    }
   
    
    protected Object addDBBatch_(Method method, Object[] args) throws Throwable {
        return null;
    }
}
