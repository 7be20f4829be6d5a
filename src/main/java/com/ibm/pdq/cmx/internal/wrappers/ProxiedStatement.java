package com.ibm.pdq.cmx.internal.wrappers;

import com.ibm.db2.jcc.DB2ResultSet;
import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.cmx.internal.metadata.DataBeanStatementExecution;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
This class wraps a java.sql.PreparedStatement, java.sql.CallableStatement and java.sql.Statement object.
The invoke method wraps the method calls of executeQuery, executeUpdate, and execute, and basically
passes the rest of the calls on to the underlying driver.
 */
public abstract class ProxiedStatement implements ManageableProxy, InvocationHandler
{
	/**
	 * Never assigned in this class, so it stays false unless a subclass or another class in this
	 * package sets it.
	 */
	boolean isMonitoringEnabled_;
	//flag indicating whether or not this invocation handler is managed
	boolean managed_; 
	
	/**
	 * The proxied statement methods are invoked on this object.
	 */
	protected Statement target_; //this is the driver's Statement, PreparedStatement or CallableStatement object
	protected ProxiedConnection connectionProxy_;
	protected DataBeanStatementExecution statementBean_;
	//In the case of preparedStatment and CallableStatement objects, this is the sql string.
	protected String sql_; 
	
	protected java.util.logging.Logger logger_ = Log.getGlobalLogger();
	
	/**
	 * Called just before execute and executeQuery, so the driver timings cover only that call.
	 */
	protected abstract void resetDriverTimer();
	protected abstract Object addDBBatch_(Method method, Object[] args) throws Throwable;
	protected abstract void getDriverData_();
	/**
	 * Constructor for creation of Statement proxies
	 * @param connectionProxy The wrapped Connection object that was responsible for spawning the actual statement object that we are wrapping.
	 * @param originalStatement The actual statement object that we are wrapping.
	 */
    public ProxiedStatement(ProxiedConnection connectionProxy, Statement originalStatement)
    {
        connectionProxy_ = connectionProxy;
        target_ = originalStatement;
        statementBean_ = new DataBeanStatementExecution(connectionProxy_.monitorAgent_, Integer.MAX_VALUE);

    }

    public ProxiedStatement(ProxiedConnection connectionProxy, 
    						PreparedStatement originalStatement, 
    						String sql)
    {
        connectionProxy_ = connectionProxy;
        target_ = originalStatement;
        sql_ = sql;
        statementBean_ = new DataBeanStatementExecution(connectionProxy_.monitorAgent_, Integer.MAX_VALUE);
    }

    
    /**
	 * Called whenever user is invoking any method on this proxied object.
	 * @param proxy The proxy object
	 * @param method the Method object of method requeted
	 * @param args the arguments for the method call
	 * @return For executeQuery and getResultSet, we return a proxied ResultSet Object. For everything else, we just return whatever we get from the actual method call on the wrapped object.
	 * @throws Throwable
	 */

    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
    {
		Object retVal = null;
        String methodName = method.getName();
		
        if (logger_ != null) DataLogger.logAtLevelFiner(logger_, this, "invoke: " + methodName, "ENTRY " + java.util.Arrays.deepToString(new Object[] { args }));

        //Used when an execute_ method is called.
        boolean isExecution = false;
        //Used when an execute_ method is called.
        boolean hasResultSet = false;
        
        try
        {
        	// Settings are refreshed on every statement call only in autocommit mode.
        	if (connectionProxy_.autoCommit_)
        		connectionProxy_.updateMonitorSettings();
            
            if(methodName.startsWith("pushData")){
            	pushData((Integer)args[0], (Object[])(Object[])args[1], true);
            }
            
			// statement executions are only timed and reported when monitoring is on
            else if (isMonitoringEnabled_)
            {
            	connectionProxy_.startTransactionIfNotStarted();
				
				// The execution stays open after executeQuery, and is timed and reported when its
				// result set is closed.
				if (methodName.equals("executeQuery"))
				{
					isExecution = true;
					statementBean_.startTimer();
					retVal = executeQuery_(method, args); 
					// since execution will complete after this, we know it has a resultset
					hasResultSet = true;
				}
	
				else if (methodName.equals("execute"))
				{
					isExecution = true;
					statementBean_.startTimer();
					
					retVal = execute_(method, args);
					// need to see if this statement has a resultset now
					if (((Boolean)retVal).booleanValue()) hasResultSet = true;
				}
	
				else if (methodName.equals("executeUpdate"))
				{
					isExecution = true;
					statementBean_.startTimer();
					retVal = method.invoke(target_, args);
				}
	
				else if (methodName.equals("getResultSet"))
				{
					retVal = method.invoke(target_, args);
					if (retVal != null)
					{
						// The result set is cast to DB2ResultSet, so a result set from another
						// driver fails with ClassCastException.
						InvocationHandler handler = new ProxiedResultSet((DB2ResultSet)retVal,this,isMonitoringEnabled_);
						retVal= ProxyCache.createInstance(retVal,handler);
					}
				}
				
				else if (methodName.equals("addDBBatch"))
					retVal = addDBBatch_(method, args);

				else
					retVal = method.invoke(target_, args);
            }
			
            else
            {
    			// The addDBBatch call still goes to the subclass hook when monitoring is off.
    			if (methodName.equals("addDBBatch"))
    				retVal = addDBBatch_(method, args);
    			
    			else
    				retVal = method.invoke(target_, args);
            }
        }
		
		// Catch the SQLExceptions thrown by method.invoke, and thow the target exception.
		// Thowing ite will cause UndeclaredThrowableException to be thrown.
		catch (InvocationTargetException ite)
		{
			Throwable targetException = ite.getTargetException();
			// record the first error code on the statement bean
			if (targetException instanceof SQLException)
			{
				statementBean_.setFirstErrorCode(((SQLException) targetException).getErrorCode());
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
					10602);
		}
        
		finally
		{
			// complete the statement execution if we're done with it (no result set)
			if (isExecution && !hasResultSet)
			{
				// This also runs when the driver throws, so a failed execution is still timed and
				// reported with its error code.
				statementBean_.stopTimer(false);
				completeAndReportStatement();
			}
        }
		
		if (logger_ != null) DataLogger.exit(logger_, this, "invoke: " + methodName, retVal);
        
        return retVal;
	}
	

	/**
	 * A helper method for invoke method. This method handles execute method invocation.
	 * @param method the Method object of method requeted
	 * @param args the arguments for the method call
	 * @return the result of the driver's execute call
	 * @throws Throwable
	 */
	protected Object execute_(Method method, Object[] args) throws Throwable 
	{
		//Reset the driver's timer before the execution.
		resetDriverTimer();
		
		return method.invoke(target_, args);
	}
	
	/**
	 * Complete this statement and report it if it doesn't have a result set, otherwise
	 * save it until the result set is closed.
	 */
	protected void completeAndReportStatement()
	{
		//This 'should' always be false in a managed env. 
		if (!this.managed_ && isMonitoringEnabled_)
		{
			//Collect the stats at this point for this non-resultset type execution.
			getDriverData_();
			reportStatementExecutionAndResetStatementBean();
		}
	}

	/**
	 * A helper method for invoke method. This method handles executeQuery method invocation.
	 * @param method the Method object of method requeted
	 * @param args the arguments for the method call
	 * @return a proxy resultset
	 * @throws Throwable
	 */
	protected Object executeQuery_(Method method, Object[] args) throws Throwable {
		Object retVal = null;
		
		//Reset the driver's timer before the execution.
		resetDriverTimer();

		retVal = method.invoke(target_, args);
		InvocationHandler handler = new ProxiedResultSet((DB2ResultSet)retVal,this, isMonitoringEnabled_);
		retVal= ProxyCache.createInstance(retVal,handler);
		
		return retVal;
	}
	
	/**
	 * The bean is swapped after reporting so the reported bean never collects data from the next
	 * execution.
	 */
	void reportStatementExecutionAndResetStatementBean()
	{
		connectionProxy_.reportStatementExecution(statementBean_);
		// we'll need a new statement bean for the next statement execution
		statementBean_ = new DataBeanStatementExecution(connectionProxy_.monitorAgent_, Integer.MAX_VALUE);
	}
	
	
	/**
	 * Stores the pushed data on the statement bean when the datasource is monitored.
	 */
	public void pushData(int messageType, Object[] object, boolean isManaged) {
		if (logger_ != null) DataLogger.logAtLevelFiner(logger_, this, "pushData", "ENTRY " + java.util.Arrays.deepToString(new Object[] { messageType, object, isManaged }));
		
		// Data pushed while the data source is not monitored is dropped.
		if(this.connectionProxy_.proxiedDataSource_.isMonitoring()){
			(this.statementBean_).wasData_ = object;
		}
		
		if (logger_ != null) DataLogger.exit(logger_, this, "pushData", null);
	}

    /** This proxy offers no data of any type to pull (see ManageableProxy.pullData). */
    public Object[] pullData(int dataType) {
        return null;
    }
}
