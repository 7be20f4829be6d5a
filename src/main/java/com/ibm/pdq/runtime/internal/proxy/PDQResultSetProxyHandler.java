package com.ibm.pdq.runtime.internal.proxy;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * InvocationHandler for a proxy object that gets returned instead of the original ResultSet reference.
 * Updating calls are rejected, close and getStatement are handled here, and every other call
 * is handed off to the real ResultSet.
 */
public class PDQResultSetProxyHandler implements InvocationHandler {
	
	private ResultSet physicalResultSet_ = null;
	private boolean isCallable_;
	protected static Logger logger_ = Log.getCMXClientLogger();	//The PDQ common message exchange client trace logger


	public PDQResultSetProxyHandler(ResultSet rs, boolean isCallable){
		physicalResultSet_ = rs;
		isCallable_ = isCallable;
	}
	
	/**
	 * The InvocationHandler "invoke" that is called from java when a method on the proxy object is accessed. Unsupported
	 * methods throw, close and getStatement are handled locally, and everything else is invoked unchanged on the
	 * physical result set.
	 */
	public Object invoke(Object proxyObj, Method method, Object[] args) throws Throwable {
		String methodName = method.getName();
		try{
			// ResultSet methods that update or report on row changes, plus getURL, are refused.
			// Any method whose name starts with "update" is caught, which includes every updateXxx
			// variant.
			if(methodName.startsWith("update")||methodName.equals("cancelRowUpdates")||methodName.equals("deleteRow")||methodName.equals("getURL")||methodName.equals("insertRow")||methodName.equals("refreshRow")||methodName.equals("rowDeleted")||methodName.equals("rowInserted")||methodName.equals("rowUpdated"))
				{throwUnsupportedFunction();return null;}
			else if(methodName.equals("close")){close();return null;}
			else if(methodName.equals("getStatement")){getStatement();return null;}

			//Call the real underlying method implementation
			return(method.invoke(physicalResultSet_, args));	
		}
		catch (InvocationTargetException ite) {
			Throwable targetException = ite.getTargetException();
			//Log and rethrow the exception thrown by the underlying method
			DataLogger.logThrowable(logger_, targetException);
			// The underlying exception is rethrown rather than the reflection wrapper, so callers
			// see the same SQLException the real result set threw.
			throw targetException; 
		}
		catch (IllegalAccessException iae) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae, 10451);
		}

	}

	
	/**
	 * Close the result set and, unless it came from a callable statement, its statement as well.
	 *  
	 * @exception SQLException
	 */
	public void close() throws SQLException{
		// For a non-callable statement, the statement reference is read before the result set is
		// closed, because afterwards it may no longer be obtainable.
		Statement realStatement = null;
		try
		{
			if(!isCallable_)
				realStatement = physicalResultSet_.getStatement();
			physicalResultSet_.close();
		}
		finally
		{
			// Runs even when closing the result set throws, so the statement is still closed.
			// Statements of callable calls are left open for their owner.
			if(realStatement!=null&&!isCallable_)
				realStatement.close();
		}
	}
	public Statement getStatement() throws SQLException{return null;}
	
	/**
	 * Thrown out of any methods for the result set object that are unsupported
	 * @throws SQLException
	 */
	private void throwUnsupportedFunction() throws SQLException
	{
		throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_UNSUPP_FUNC"), null, 10237);
	}
}
