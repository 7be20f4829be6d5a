/*
 * Contract for handlers behind proxied JDBC objects: invoke carries out a reflected call by method
 * name, getUnderlyingObject exposes the wrapped object, and the other methods return data, a
 * handler to use, or take attribute holders.
 */
package com.ibm.pdq.runtime.internal.wrappers;

import java.lang.reflect.Method;
import java.sql.SQLException;

public interface ExecutionHandler
{
    Object invoke( String methodName, Method method, Object[] args ) throws Throwable ;
    
    public Object getUnderlyingObject() ;
    
    public Object[] pullData( int messageCode ) ;
    
    public ExecutionHandler checkAndReplaceExecutionHandler() throws SQLException ;
    
    public void setCachedConnectionAttributes(ConnectionExecutionHandler.CachedConnectionAttributes cca) ;
    public void setAndTransferModifiedStatementAttributes(ConnectionExecutionHandler.ModifiedStatementAttributes msa) throws SQLException ;
}
