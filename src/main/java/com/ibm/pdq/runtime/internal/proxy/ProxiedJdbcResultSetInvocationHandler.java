package com.ibm.pdq.runtime.internal.proxy;

import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dynamic-proxy handler for a ResultSet. It counts rows returned and reports the owning statement
 * when the result set ends or closes.
 */
public abstract class ProxiedJdbcResultSetInvocationHandler implements ManageableProxy, 
                                                                       InvocationHandler,
                                                                       PDQProxy
{
    
    boolean isMonitoringEnabled_;
    ExecutionHandler target_;
    boolean managed_; 

    //keep a reference to the statement that created the ResultSet so that we can get a
    //reference to the statement proxy in the proxy side.
    ProxiedJdbcStatementInvocationHandler statementInvocationHandler_= null;
       
    /**
     * A reference to the dynamic proxy for the ResultSet that we created.
     * This is the ResultSet that will be passed out to the client.
     */
    private Object resultSetProxy_;
    
    private static Logger logger__ = Log.getCMXClientLogger();
    
    /**
     * Creates an instance of a JDBCResultSetInvocationHandler.
     * 
     * @param target the instance that this invocation handler will redirect method calls to
     */
    public ProxiedJdbcResultSetInvocationHandler(ExecutionHandler target,
                                                  ProxiedJdbcStatementInvocationHandler statementInvocationHandler,
                                                  boolean isMonitoringEnabled)
    {   
        target_ = target;
        statementInvocationHandler_= statementInvocationHandler;
        isMonitoringEnabled_ = isMonitoringEnabled;
    }

    
    /**
     *  This is the main driver of the proxy handler so the debug logging has been
     *  performance tuned.
     *  
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     
     */
    public Object invoke(Object proxy,
                         Method method,
                         Object[] args) throws Throwable
    {
        Object retVal = null;
        String methodName = method.getName();
        //This is performance tuned.
        
        if(logger__.isLoggable(Level.FINER)
         && ! "toString".equals(methodName) //methodName "toString"
         && ! "hashCode".equals(methodName) //methodName "hashCode"
         && ! "equals".equals(methodName))  //methodName "equals"
        {
            DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));
        }
        
        try
        {
        	char firstChar= methodName.charAt(0);

			
        	//while the statement is being timed, make sure a monitored transaction is open
        	if(statementInvocationHandler_.statementBean_.statementTimerStarted())
        		statementInvocationHandler_.connectionInvocationHandler_.startTransactionIfNotStartedAndMonitoringIsEnabled();

			switch (firstChar) {
			case 'g':
				// Returns the statement proxy, not the driver's statement, so callers never get
				// the unwrapped object.
				if (methodName.startsWith("getStatement"))
					retVal= statementInvocationHandler_.getStatementProxy();
				else
					retVal= target_.invoke(methodName, method,
							args);
				break;
			case 'n':
				// Any name starting with "next" is routed here, and its return is cast to Boolean.
				if (methodName.startsWith("next")) {
					retVal= target_.invoke(methodName, method, args);
					boolean moreRows= ((Boolean) retVal)
							.booleanValue();
					if (isMonitoringEnabled_) {
						if (moreRows) { // we are not at the end of
										// the
										// ResultSet
							// record rows returned
							statementInvocationHandler_.statementBean_.numRowsReturned_++;
						} else if (statementInvocationHandler_.resultSetType_ == ResultSet.TYPE_FORWARD_ONLY)
							// a forward-only result set is done once the end is reached
							statementInvocationHandler_.completeAndReportStatement();
					}
				}
				else
					retVal= target_.invoke(methodName, method,
							args);
				break;
			case 'c':
				if (methodName.startsWith("close")) {
					retVal= target_.invoke(methodName, method,
							args);
					// Reported after a successful close only. If the close throws, the catch below
					// runs and nothing is reported.
					if (isMonitoringEnabled_)
						statementInvocationHandler_.completeAndReportStatement();
				}
				else
					retVal= target_.invoke(methodName, method,
							args);
				break;
			case 'p':
				// The arguments are read, but pushData records nothing for a result set; it only
				// traces.
				if (methodName.startsWith("pushData"))
					pushData(((Integer) args[0]).intValue(),
							(Object[]) args[1], true);
				else
					retVal= target_.invoke(methodName, method,
							args);
				break;
			case 'e':
				if (methodName.equals("equals"))
					retVal= equals(args[0]);
				else
					retVal= target_.invoke(methodName, method,
							args);
				break;
			default:
				retVal= target_.invoke(methodName, method, args);
			}		
		} catch (InvocationTargetException ite)
        {
            Throwable targetException = ite.getTargetException();
            if(targetException instanceof SQLException)
            {
                // The error is recorded on the statement's bean, not on the transaction, so it is
                // reported with that statement.
                statementInvocationHandler_.statementBean_.setFirstErrorCode(((SQLException)targetException).getErrorCode());
                statementInvocationHandler_.connectionInvocationHandler_
                    .proxiedDataSource_.checkAndReportApplnException((SQLException)targetException);
            }
            DataLogger.logThrowable(logger__, targetException);
            throw targetException;
        }
        catch (IllegalAccessException iae)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, 
                                                                            Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION",
                                                                                             method.getName(), iae.getMessage()),
                                                                                             iae,
                                                                                             10604);
        }
        
        if(logger__.isLoggable(Level.FINER)
         && ! "toString".equals(methodName) //methodName "toString"
         && ! "hashCode".equals(methodName) //methodName "hashCode"
         && ! "equals".equals(methodName))  //methodName "equals"
        {
            DataLogger.exit(logger__, this, "invoke: " + methodName, retVal);
        }
        return retVal;
    }
    
    /**
     * Accepts messages for the ManageableProxy contract but keeps no data. It only traces entry
     * and exit.
     */
    public void pushData(int messageType,
                         Object[] object,
                         boolean isManaged)
    {
        if(logger__.isLoggable(Level.FINER))
        {
            DataLogger.logAtLevelFiner(logger__, this, "pushData", "ENTRY " + Arrays.deepToString(new Object[]{messageType, object, isManaged}));
        }
        if(logger__.isLoggable(Level.FINER))
        {
            DataLogger.exit(logger__, this, "pushData", null);
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        //simple optimization to do quick check to see if the objects are the same
        if(this == obj)
            return true;
        
        //the object must match the dynamic proxy object
        return resultSetProxy_ == obj;
    }
    
    
    /**
     * This method sets the dynamic proxy.  This is needed because during creation, the
     * ResultSetInvocationHandler does not yet have a reference to the dynamic proxy
     * created for it.  This method will be called to update the ResultSetInvocationHandler
     * with a reference to the dynamic proxy
     * 
     * @param resultSetProxy the dynamic proxy object
     */
    public void setResultSetProxy(Object resultSetProxy)
    {
        resultSetProxy_ = resultSetProxy;
    }
    
    public Object getResultSetProxy()
    {
        return resultSetProxy_;
    }
    
    
}
