package com.ibm.pdq.cmx.internal.wrappers;

import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
This class is used to create a Proxy Object that "wraps" javax.transaction.xa.XAResource objects. 
Our wrapper is dynamically created as a Proxy, using JRE dynamic proxies, that
implements java.lang.reflect.InvocationHandler 
 */
public class ProxiedXAResource implements ManageableProxy, InvocationHandler{
	
		//the driver's XAResource object
		XAResource target_;
		
		//logger for this ProxiedXAResource
		private java.util.logging.Logger logger_ = Log.getGlobalLogger();
		
		//reference back to proxiedConnection
		ProxiedConnection proxiedConnection_ = null;
		
	/**
	 * Constructor
	 * @param target Driver's XAResource
	 */
	public ProxiedXAResource(XAResource target) 
	{
		target_ = target;
		if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "<init>", "XAResource proxy created for: " + target);
	}

	/**
	 * Calls actual XAResource method with args and returns the corresponding result.
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable
	{
		Object returnObject = null;
		String methodName = method.getName();
		
		if (logger_ != null) DataLogger.logAtLevelFiner(logger_, this, "invoke: " + methodName, "ENTRY " + java.util.Arrays.deepToString(new Object[] { args }));
		
		try
		{
			if (methodName.equals ("pushData"))
				pushData ((Integer)args[0], (Object[])args[1],true);
			
			else if ( (methodName.equals("commit")) ||
					  (methodName.equals("rollback")) )
			{
				// Commit and rollback return void, so returnObject stays null.
				method.invoke(target_, args);

				if(proxiedConnection_ != null) {
					// Either outcome ends the transaction on the linked connection. Without a
					// link, nothing happens here.
					proxiedConnection_.doTransactionBoundaryLogic();
				}
			}
			else if (methodName.equals("prepare"))
			{
				returnObject = method.invoke(target_, args);
				// a read-only branch (XA_RDONLY) is already complete after prepare
				int intVal = ((Integer)returnObject).intValue();
				// A read-only branch (value 3) is already complete after prepare and gets no
				// commit, so the transaction boundary is marked here.
				if(proxiedConnection_ != null &&
				   intVal == 3 /*XAResource.XA_RDONLY*/ ) {
					proxiedConnection_.doTransactionBoundaryLogic();
				}
			}
			else
			{
				returnObject = method.invoke(target_, args);
			}
			
		}	// Catch the SQLExceptions thrown by method.invoke, and throw target exception. 
		// Throwing ite will cause UndeclaredThrowableException to be thrown.
		catch (InvocationTargetException ite)
		{
			// The boundary logic runs before the exception is rethrown, so the connection does not
			// keep an open transaction.
			Throwable targetException = ite.getTargetException();
			
			// an XA failure also marks a transaction boundary
			if (targetException instanceof XAException
				&& proxiedConnection_ != null)
				proxiedConnection_.doTransactionBoundaryLogic();
				
			DataLogger.logThrowable(logger_, targetException);
			throw targetException;
		}
		
		// Catch other throwable and wrap it inside a RunTimeException.
		catch (IllegalAccessException iae)
		{
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly (null, 
					Messages.getText ("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName (), iae.getMessage ()), 
					iae, 
					10644);
		}
		
		if (logger_ != null) DataLogger.exit(logger_, this, "invoke: " + methodName, returnObject);
		
		return returnObject;
	}

	/**
	 * Pushed data is accepted and ignored, and pushData calls that reach invoke also end up here.
	 */
	@Override
	public void pushData(int messageType, Object[] object, boolean isManaged) {
		// pushed data is ignored for XA resources
	}

    /** This proxy offers no data of any type to pull (see ManageableProxy.pullData). */
    public Object[] pullData(int dataType) {
        return null;
    }
}
