/*
 * Monitoring handler for a plain DB2 statement, built on ProxiedStatement. Like the
 * prepared-statement handler, it pulls driver data with code 231 into the inherited statement bean
 * and logs failures instead of throwing them. Before a batch-add call is forwarded to the target,
 * each proxied prepared statement in the argument list is swapped for its underlying driver
 * statement. A pulled data array can also be formatted as text.
 */
package com.ibm.pdq.cmx.internal.wrappers;

import com.ibm.db2.jcc.DB2Statement;

import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class DB2StatementProxy extends ProxiedStatement {
    
    DB2Statement db2stmt_ = null;
 
    public DB2StatementProxy(ProxiedConnection connectionProxy, DB2Statement statement, boolean isMonitoringEnabled) {
        super(connectionProxy, statement);
        db2stmt_ = statement;
        isMonitoringEnabled_ = isMonitoringEnabled;
    }
    
    protected void resetDriverTimer() {
        try { db2stmt_.pullData(231); } catch (Exception e) { DataLogger.logTrappedMonitoringException(logger_, this, "resetDriverTimer", e, null); }
    }

    protected void getDriverData_() {
        Object[] driverData;
        try { driverData = db2stmt_.pullData(231); } catch (Exception e) { DataLogger.logTrappedMonitoringException(logger_, this, "getDriverData_", e, null); return; }
        statementBean_.setSql(((String)driverData[0]));
        statementBean_.driverTimings_ = (long[])(long[])driverData[1];
    }
    
    /**
     * Expects element 1 to be a long array. For example, {"select 1", {5, 7}} yields "[]=[select
     * 1,[5, 7]]". An empty timing array gives "[]=[select 1,[]]".
     */
    public String driverArrayToString(Object[] driverArray) {
        StringBuffer sb = new StringBuffer();
        
        sb.append("[]=[");
        sb.append(driverArray[0]);
        sb.append(",[");
        
        long[] driverTimings = (long[])(long[])driverArray[1];
        for(int i=0; i < driverTimings.length; i++) {
            if(i > 0) {
                sb.append(", ");
            }
            sb.append(driverTimings[i]);
        }
        sb.append("]]");
        return(sb.toString());
    }

    protected Object addDBBatch_(Method method, Object[] args) throws Throwable {
        Object retVal = null;
        // iterate through the list of wrapped DB2PreparedStatement objects and add them to the inner batch list.
        // unwrap the wrapped ones
        ArrayList batchList = (ArrayList)args[0];
        
        int size = batchList.size();
        
        Object pstmtObj = null;
        DB2PreparedStatementProxy proxyHandler = null;
        
        for(int i=0; i < size; i++) {
            pstmtObj = batchList.get(i);
            // Elements that are not proxies are left as they are. For any proxy, the cast requires
            // its handler to be a DB2PreparedStatementProxy; otherwise a ClassCastException is
            // thrown.
            if(pstmtObj instanceof Proxy) {
                proxyHandler = (DB2PreparedStatementProxy)Proxy.getInvocationHandler(pstmtObj);
                batchList.set(i, proxyHandler.getUnderlyingPreparedStatement());
            }
        }
        
        // Any exception from the driver reaches the caller wrapped in an
        // InvocationTargetException.
        retVal = method.invoke(target_, args);
        
        return(retVal);
    }
}
