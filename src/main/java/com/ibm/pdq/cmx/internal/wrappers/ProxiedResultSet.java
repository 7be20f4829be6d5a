package com.ibm.pdq.cmx.internal.wrappers;

import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
This class wraps and/or extends driver implementations of java.sql.ResultSet.
Our wrapper is dynamically created as a Proxy, using JRE dynamic proxies, that
implements java.lang.reflect.InvocationHandler 
 */
public class ProxiedResultSet implements ManageableProxy, InvocationHandler
{
	
		/**
		 * Fixed at construction. When false, every call goes straight to the driver without
		 * counting rows or timing.
		 */
		boolean isMonitoringEnabled_;
		
		//the driver's result set object
		ResultSet target_;

		//flag indicating whether or not this invocation handler is managed
		boolean managed_; 
		
		/**
		 * Shares the statement bean, so row counts, timing and error codes are recorded on the
		 * statement that made this result set.
		 */
		ProxiedStatement proxiedStatement_;
		
		private java.util.logging.Logger logger_ = Log.getGlobalLogger();

	public ProxiedResultSet(ResultSet target, ProxiedStatement proxiedStatement, boolean isMonitoringEnabled){
		target_ = target;
		proxiedStatement_ = proxiedStatement;
		isMonitoringEnabled_ = isMonitoringEnabled;
	}
	
	/**
	 * Called whenever user is invoking any method on this proxied object.
	 * @param proxy The proxy object
	 * @param method the Method object of method requeted
	 * @param args the arguments for the method call
	 * @return whatever we get from the actual method call on the wrapped object.
	 * @throws Throwable
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable
	{
		Object retVal = null;
		String methodName = method.getName();
		
		if (logger_ != null) DataLogger.logAtLevelFiner(logger_, this, "invoke: " + methodName, "ENTRY " + java.util.Arrays.deepToString(new Object[] { args }));
	
		try
		{
			if (isMonitoringEnabled_)
			{
				// Any call on a monitored result set opens the connection's transaction if it is
				// not already open.
				proxiedStatement_.connectionProxy_.startTransactionIfNotStarted();
				
				// A pushData call is handled by this wrapper and is not passed on to the driver
				// result set.
				if (methodName.startsWith("pushData"))
					pushData((Integer)args[0], (Object[])(Object[])args[1], true);
				
				else if (methodName.startsWith("next"))
				{
					retVal = method.invoke(target_, args);
					boolean moreRows = ((Boolean)retVal).booleanValue();
					// Only a true result counts as a row, so the final false from next() adds
					// nothing.
					if(moreRows == true) proxiedStatement_.statementBean_.numRowsReturned_++;
				}
				
				else if (methodName.startsWith("close"))
				{
					method.invoke(target_, args);
					
					// this may not have been started
					proxiedStatement_.statementBean_.startTimerIfNotStarted();
					proxiedStatement_.statementBean_.stopTimer(true);
					
					// In a managed environment the statistics are left to the container and are
					// not reported on close.
					if (!managed_)
						getDriverDataAndReportStatistics();
				}
				
				else
					retVal = method.invoke(target_, args);
			}
			
			else
				// don't monitor this resultset
				retVal = method.invoke(target_, args);
		}
		// Catch the SQLExceptions thrown by method.invoke, and thow the target exception.
		// Thowing ite will cause UndeclaredThrowableException to be thrown.
		catch (InvocationTargetException ite)
		{
			Throwable targetException = ite.getTargetException();
			// record the first error code on the statement bean
			if (targetException instanceof SQLException)
			{
				// This relies on the bean to keep only the first error code it is given.
				proxiedStatement_.statementBean_.setFirstErrorCode(((SQLException) targetException).getErrorCode());
			}

			DataLogger.logThrowable(logger_, targetException);
			//Throw the expected exception, (an SQLException in most cases).
			throw targetException;
		}
		// Catch other throwable and wrap it inside a RunTimeException.
		catch (IllegalAccessException iae)
		{
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly (null, 
					Messages.getText ("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName (), iae.getMessage ()), 
					iae, 
					10604);
		}

		if (logger_ != null) DataLogger.exit(logger_, this, "invoke: " + methodName, retVal);
		
		return retVal;
	}

	/**
	 * This method is here to make our ManageableProxy implementation complete. The pushed data is ignored.
	 * 
	 * @param messageType
	 * @param object
	 */
	public void pushData(int messageType, Object [] object, boolean isManaged) {
	
		if (logger_ != null) DataLogger.logAtLevelFiner(logger_, this, "pushData", "ENTRY " + java.util.Arrays.deepToString(new Object[] { messageType, object, isManaged }));

		if (logger_ != null) DataLogger.exit(logger_, this, "pushData", null);
	}
	
	
	private void getDriverDataAndReportStatistics()
	{
		proxiedStatement_.getDriverData_();
		proxiedStatement_.reportStatementExecutionAndResetStatementBean();
	}

    /** This proxy offers no data of any type to pull (see ManageableProxy.pullData). */
    public Object[] pullData(int dataType) {
        return null;
    }
}
