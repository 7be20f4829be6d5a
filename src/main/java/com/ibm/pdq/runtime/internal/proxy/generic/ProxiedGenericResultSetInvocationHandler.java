/*
 * Times each call made through a result set proxy and adds it to the driver time of the statement
 * handler that created it.
 */
package com.ibm.pdq.runtime.internal.proxy.generic;

import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcResultSetInvocationHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;

import java.lang.reflect.Method;

public class ProxiedGenericResultSetInvocationHandler extends ProxiedJdbcResultSetInvocationHandler
{
    ProxiedGenericStatementInvocationHandler genericStatementProxy_;

    public ProxiedGenericResultSetInvocationHandler(ExecutionHandler target,
	    ProxiedGenericStatementInvocationHandler statementInvocationHandler, boolean isMonitoringEnabled)
    {
	super(target, statementInvocationHandler, isMonitoringEnabled);
	// The result set shares the statement's GenericSystemMonitor, so time spent in result set
	// calls accumulates into the same total that the statement reports.
	genericStatementProxy_ = statementInvocationHandler;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
	// Start timing, invoke method, stop timer
	if (genericStatementProxy_.isMonitoringEnabled_)
	    genericStatementProxy_.systemMonitor_.startDriverTime();
	// Forward call to the super.invoke to actually perform the execution
	try
	{
	    // The finally block stops the timer even when the call throws. stopDriverTime does nothing
	    // if the timer was never started.
	    return super.invoke(proxy, method, args);
	}
	finally
	{
	    if (genericStatementProxy_.isMonitoringEnabled_)
		genericStatementProxy_.systemMonitor_.stopDriverTime();
	}
    }

    public Object[] pullData(int opCode)
    {
	return null;
    }

}
