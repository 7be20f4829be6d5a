/*
 * Monitors a single JDBC statement. It times each driver call, captures the SQL text, and reports
 * both as driver data. Result sets it creates are wrapped in handlers that share this statement's
 * monitor. getDriverData_ reads the accumulated time and resetDriverTimer_ clears it, so data
 * collected before a reset covers only calls made since the previous reset.
 */
package com.ibm.pdq.runtime.internal.proxy.generic;

import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcResultSetInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.JDBCDynamicExecutionHandler;

import java.lang.reflect.Method;

public class ProxiedGenericStatementInvocationHandler extends ProxiedJdbcStatementInvocationHandler
{

    protected Object[] driverData = new Object[12];
    // SQL text of the statement, reported with the driver data
    protected String sql_;
    /**
     * There is one monitor per statement, and result set handlers share it through this field.
     */
    protected GenericSystemMonitor systemMonitor_;

    public ProxiedGenericStatementInvocationHandler(ProxiedGenericConnectionInvocationHandler connectionInvocationHandler,
						    ExecutionHandler statementExecutionHandler,
						    boolean isMonitoringEnabled, boolean isStatement)
    {
	super(connectionInvocationHandler, statementExecutionHandler, isMonitoringEnabled, isStatement);
	systemMonitor_ = new GenericSystemMonitor();
    }

    @Override
    protected ExecutionHandler createResultSetExecutionHandler_(Object resultSetObject)
    {
	return new JDBCDynamicExecutionHandler(resultSetObject);
    }

    @Override
    protected ProxiedJdbcResultSetInvocationHandler createResultSetHandler_(ExecutionHandler target,
									    ProxiedJdbcStatementInvocationHandler proxiedStatement,
									    boolean isMonitoringEnabled)
    {
	// The cast holds because this method receives this statement's own handler type.
	return new ProxiedGenericResultSetInvocationHandler(target, (ProxiedGenericStatementInvocationHandler) proxiedStatement, isMonitoringEnabled);
    }

    @Override
    protected void getDriverData_()
    {
	// Driver data is the SQL text followed by nine longs in which slot 1 holds microseconds. For
	// example, 2,500,000 accumulated nanoseconds are reported as 2500.
	statementBean_.setDriverData(new Object[] { sql_, systemMonitor_.getDriverTimingData() });
    }

    @Override
    protected void resetDriverTimer_()
    {
	// Clears both the start time and the accumulated time, so the next report starts from zero.
	systemMonitor_.reset();
    }

    @Override
    // No additional driver data to reset
    protected void resetStatementData_()
    {
    }

    @Override
    protected Object invokeOnDriver(String methodName, Method method, Object[] args) throws Throwable
    {
	if (isMonitoringEnabled_)
	    systemMonitor_.startDriverTime();
	// Only execute calls with a String first argument overwrite sql_. For example, executeBatch()
	// and a parameterless execute() keep the SQL that the connection handler set at prepare time.
	try
	{

	    // Capture the sql
	    if (args != null && args.length >= 1 && args[0] instanceof String && methodName.startsWith("execute"))
		sql_ = (String) args[0];

	    // The finally block stops the timer whether the driver returns or throws.
	    return super.invokeOnDriver(methodName, method, args);
	}
	finally
	{
	    // Stop the driver timer
	    if (isMonitoringEnabled_)
		systemMonitor_.stopDriverTime();
	}
    }

    public Object[] pullData(int opCode)
    {
	return null;
    }
}
