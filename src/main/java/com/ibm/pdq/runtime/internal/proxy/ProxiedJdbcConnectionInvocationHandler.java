/*
 * Serves as the invocation handler behind a dynamic proxy for a JDBC Connection, routing each call
 * by method name either to an execution handler or, when none is set, reflectively to the wrapped
 * connection. Statement-creating calls return statement proxies whose handlers come from subclass
 * hooks, while commit, rollback and close run transaction-boundary logic. When monitoring is on,
 * that logic moves finished statement records from the registered statement handlers into
 * transactionBean_ and hands the transaction to the subclass for reporting. After each boundary
 * the monitoring flag and agent are re-read from the data source. setConnectionProxy must be
 * called with the created proxy so equals can recognise it.
 */
package com.ibm.pdq.runtime.internal.proxy;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.client.ConnectionProxy;
import com.ibm.pdq.cmx.internal.metadata.DataBeanStatementExecution;
import com.ibm.pdq.cmx.internal.metadata.DataBeanTransactionExecution;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgentImpl;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.JDBCDynamicExecutionHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ProxiedJdbcConnectionInvocationHandler implements ConnectionProxy, 
                                                                        InvocationHandler,
                                                                        PDQProxy
{    
    /**
     * When null, invokeMethod calls the wrapped connection directly by reflection instead of going
     * through a handler.
     */
    protected ExecutionHandler connectionExecutionHandler_ = null;
    protected Connection wrappedConnection_;
    protected boolean isMonitoringEnabled_;
    protected MonitorAgent monitorAgent_;
    protected int commitRollbackCount_ = 0;
    protected String userName_;
    /**
     * Gathers the statement executions and first error code of the current transaction; one
     * instance lives for the whole connection and is filled again after each report.
     */
    public DataBeanTransactionExecution transactionBean_;
    protected ProxiedJdbcDataSource proxiedDataSource_;
    /**
     * Starts as true and is re-read from the driver after construction and after every
     * setAutoCommit; when true, each reported statement closes its own transaction.
     */
    protected boolean autoCommit_ = true;
    private Object connectionProxy_;
    //Statements to be reported at the next transaction boundary.
    public Set<ProxiedJdbcStatementInvocationHandler> commitAndRollbackListeners_ = Collections.synchronizedSet(new HashSet<ProxiedJdbcStatementInvocationHandler>());
    protected static Logger logger__ = Log.getCMXClientLogger();
    protected boolean isOCMEnabled_;
    
    //set true when a prepare call begins a unit of work, until commit/rollback/close occurs
    protected boolean isInUOW_ = false;

    /**
     * Snapshots of the data source's version counters taken once in the constructor.
     */
    protected long lastDatabaseVersion_ = -1L;
    protected long lastPhysicalLocationChangeVersion_ = -1L;
    protected long lastDataSrcProfileVersion_ = -1L;

    protected static final int ZOS_MAX_LENGTH = 900000;
    protected static final int IDS_MAX_LENGTH = 17000;
    protected static final int OTHER_MAX_LENGTH = Integer.MAX_VALUE;
    /**
     * Chosen once in the constructor from the product version prefix and exposed through
     * getMaxBytesUsedforHash_.
     */
    protected int maxBytesUsedforHash_ = 0;


    public ProxiedJdbcConnectionInvocationHandler(Connection target,
                                                  ExecutionHandler connectionExecutionHandler,
                                                  MonitorAgent monitorAgent,
                                                  String userName,
                                                  ProxiedJdbcDataSource proxiedDataSource,
                                                  String dbproductName,
                                                  String dbproductVersion)
    {
        wrappedConnection_ = target;
        monitorAgent_ = monitorAgent;
        userName_ = userName;
        proxiedDataSource_ = proxiedDataSource;
        // Both flags are read here, but only the monitoring flag is refreshed later, by
        // updateMonitorSettings at each transaction boundary.
        isMonitoringEnabled_ = proxiedDataSource.isMonitoring();
        isOCMEnabled_ = proxiedDataSource.isOCMEnabled();
        lastDatabaseVersion_ = proxiedDataSource_.getOcmDatabaseVersion();
        lastPhysicalLocationChangeVersion_ = proxiedDataSource_.getOcmLastPhysicalLocationChangeVersion();
        lastDataSrcProfileVersion_ = proxiedDataSource_.getOcmLastDataSrcProfileVersion();
        transactionBean_ = new DataBeanTransactionExecution();
        // Must run after wrappedConnection_ is assigned, since it queries the driver; if that
        // query fails the default of true stays.
        extractAutoCommitValue();
 		connectionExecutionHandler_ = connectionExecutionHandler;

        if (logger__.isLoggable(Level.FINER))
            DataLogger.logMonitorMessage(logger__, this, "<init>", "connection proxy created for: " + target);
        // dbproductVersion must be non-null; for example a version beginning "DSN" gives 900000
        // bytes, "IDS" gives 17000, and anything else is unlimited.
        if (dbproductVersion.startsWith("DSN")) {
            maxBytesUsedforHash_ = ZOS_MAX_LENGTH;
        }  else if (dbproductVersion.startsWith("IDS")) {
            maxBytesUsedforHash_ = IDS_MAX_LENGTH;
        }  else {
            maxBytesUsedforHash_ = OTHER_MAX_LENGTH;
        } 
    }

    public void extractAutoCommitValue()
    {
        try {
            // On SQLException the previous value is kept, so a failing driver leaves autoCommit_
            // at its last known state.
            autoCommit_ = wrappedConnection_.getAutoCommit();
        } catch (SQLException e) {
            // don't reset the value
        }
    }
    
    /**
     * This is the main driver of the proxy handler so the debug logging has been
     * performance tuned.
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy,
                         Method method,
                         Object[] args) throws Throwable
    {
        Object returnObject = null;
        String methodName = method.getName();
        
        //This is performance tuned.
        if (logger__.isLoggable(Level.FINER)) 
        {
            DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));
        }

		// Branching on the first letter lets most calls skip the string comparisons; letters
		// without a case fall to the default and are forwarded unchanged.
		char firstChar = methodName.charAt(0);
		try {
			switch (firstChar) {
			case 'c':
			case 'p':
				if (isStatementExecutionHandlerWrapperRequired(methodName)) {
					// Only prepare-style calls reach this; createStatement and createPDQStatement
					// do not mark a unit of work.
					if (firstChar != 'c') {
						applyDynamicPushDownProperties();
					}
					// The monitored transaction is opened before the statement exists, so its
					// executions have a transaction to join.
					startTransactionIfNotStartedAndMonitoringIsEnabled();
					returnObject = createStatementProxy(methodName, method,
							false, args);
				}
				else if (methodName.equals("pushData")) {
					// Expects an Integer message type and an Object array; the call is handled
					// here and never forwarded, so returnObject stays null.
					pushData((Integer) args[0], (Object[]) args[1],
							true);
				}
				else if (methodName.equals("commit")) {
					// Commit passes false, so statements holding cursors over commit keep their
					// records until a rollback or close.
					invokeMethodAndDoTransactionBoundryLogic(method, args,
							methodName, false);
				}
				else if (methodName.equals("close")) {
					// The reference count on the data source is decremented only when the close
					// succeeds.
					try {
						invokeMethodAndDoTransactionBoundryLogic(method, args,
								methodName, true);
						if (proxiedDataSource_ != null)
							proxiedDataSource_.refCount(false);
					} catch (Throwable e) {
						// On failure the handler is still removed from the data source's active
						// set before the exception is rethrown; the map is locked because
						// WeakHashMap is not synchronized.
						WeakHashMap<Object, Object> activeConnectionInvocationHandlers = proxiedDataSource_
								.getActiveConnectionInvocationHandlers();
						synchronized (activeConnectionInvocationHandlers) {
							activeConnectionInvocationHandlers.remove(this);
						}
						throw e;
					}
					WeakHashMap<Object, Object> activeConnectionInvocationHandlers = proxiedDataSource_
							.getActiveConnectionInvocationHandlers();
					synchronized (activeConnectionInvocationHandlers) {
						activeConnectionInvocationHandlers.remove(this);
					}
				} else {
					returnObject = invokeMethod(method, args, methodName);
				}
				break;
			case 'e':
				if (methodName.equals("equals")) {
					// Answered locally rather than forwarded, so comparing the proxy with itself
					// is true through connectionProxy_.
					Boolean b = equals(args[0]);
					return b;
				} else {
					returnObject = invokeMethod(method, args, methodName);
				}
				break;
			case 'r':
				if (methodName.equals("rollback")) {
					invokeMethodAndDoTransactionBoundryLogic(method, args,
							methodName, true);
				} else {
					returnObject = invokeMethod(method, args, methodName);
				}
				break;
			case 's':
				if (methodName.equals("setAutoCommit")) {
					// The argument is not trusted; the actual mode is read back from the driver
					// afterwards, and the void result leaves returnObject null.
					invokeMethod(method, args, methodName);
					extractAutoCommitValue();
				} else {
					returnObject = invokeMethod(method, args, methodName);
				}
				break;
			default:
				returnObject = invokeMethod(method, args, methodName);
			}
		} catch (InvocationTargetException ite) {
			// Reflective calls wrap the driver's exception, so it is unwrapped and rethrown as-is;
			// an SQLException first has its error code saved as the transaction's first error and
			// is passed to the data source.
			Throwable targetException = ite.getTargetException();
			if (targetException instanceof SQLException) {
				transactionBean_
						.setFirstErrorCode(((SQLException) targetException)
								.getErrorCode());
				proxiedDataSource_
						.checkAndReportApplnException((SQLException) targetException);
			}
			DataLogger.logThrowable(logger__, targetException);
			throw targetException;
		} catch (IllegalAccessException iae) {
			// Reflection access failures become a runtime exception carrying message id 10609 and
			// the original exception as cause.
			throw ExceptionFactory
					.createDataRuntimeExceptionForRuntimeOnly(
							null,
							Messages
									.getText(
											"ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION",
											method.getName(), iae.getMessage()),
							iae, 10609);
		}

		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.exit(logger__, this, "invoke: " + methodName,
					returnObject);
		}

        return returnObject;
    }
        
    private void invokeMethodAndDoTransactionBoundryLogic(Method method,
														  Object[] args,
														  String methodName,
														  boolean isRollbackOrClose) throws Throwable {
		// The finally block ensures boundary reporting and the end of the unit of work happen even
		// when commit, rollback or close throws.
		try {
			invokeMethod(method, args, methodName);
		} finally {
			doTransactionBoundaryLogic(isRollbackOrClose);
			// Cleared only after boundary logic finishes, so a later prepare call starts a new
			// unit of work.
			markEndTransaction();
		}
	}
	
	private Object invokeMethod(Method method, Object[] args, String methodName) throws Throwable {
		if (connectionExecutionHandler_ != null) {
			return connectionExecutionHandler_.invoke(methodName, method, args);
		} else {
			return method.invoke(wrappedConnection_, args);
		}

	}
    
    public void startTransactionIfNotStartedAndMonitoringIsEnabled()
    { 
        // Begins at most one monitored transaction at a time; the subclass fills its identifier
        // fields right after it begins.
        if(isMonitoringEnabled_
          && ! transactionBean_.transactionStarted())
        {
            transactionBean_.beginTransaction();
            initializeTransactionBeanIdentifierFields_();
        }
    }
    
	/**
	 * Synchronized so a statement report in auto-commit mode and a commit on another thread do not
	 * drain the listener set concurrently.
	 */
	synchronized void doTransactionBoundaryLogic(boolean isRollbackOrClose )
	{
		if(isMonitoringEnabled_)
		{
			Iterator<? extends ProxiedJdbcStatementInvocationHandler> iterator = commitAndRollbackListeners_
					.iterator();

			// Example: on commit with one CLOSE_CURSORS_AT_COMMIT listener and one
			// HOLD_CURSORS_OVER_COMMIT listener, only the first is reported and removed; the
			// second waits for rollback or close.
			while (iterator.hasNext()) {
				ProxiedJdbcStatementInvocationHandler statementInvocationHandler = iterator
						.next();

				// cursors closed at commit always end here; held cursors only on rollback or close
				if (statementInvocationHandler.resultSetHoldability_ == ResultSet.CLOSE_CURSORS_AT_COMMIT
						|| (isRollbackOrClose && statementInvocationHandler.resultSetHoldability_ == ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
					// A statement still being timed is stopped here, so its elapsed time ends at
					// the boundary.
					if (statementInvocationHandler.statementBean_
							.statementTimerStarted()) {
						statementInvocationHandler.statementBean_
								.stopTimer(true);
					}

                    //if we have a driver proxy get the driver-specific data now
					statementInvocationHandler.getDriverData_();
                    //if we have a pureQuery proxy get its data now
                    statementInvocationHandler.getPureQueryData();

					transactionBean_.addStatementExecution(
							statementInvocationHandler.statementBean_);

					// The statement gets a new bean built from the reported one, so later activity
					// on that statement goes to the new object rather than the one now held by the
					// transaction.
					statementInvocationHandler.statementBean_ = new DataBeanStatementExecution(
							statementInvocationHandler.statementBean_);
					// Removing through the iterator drops the listener without disturbing the
					// loop.
					iterator.remove();
				}
			}
			// if there is nothing to report then don't report it.
			if (transactionBean_.statementExecutions_.size() > 0) {
				reportTransaction_();
			}
		}

		// Runs even when monitoring is off, which lets monitoring be switched on at the next
		// boundary.
		updateMonitorSettings();
	}

    protected void updateMonitorSettings()
    {
        //after transaction boundary logic, update monitoring settings just in case they changed
        synchronized(this)
        {
            // The agent is fetched again from the data source, so monitoring configuration changes
            // take effect only at transaction boundaries.
            monitorAgent_ = proxiedDataSource_.getUpdatedMonitorAgent();
            isMonitoringEnabled_ = proxiedDataSource_.isMonitoring();

            //this will take into account the monitoring state
            updateMonitorSettingsOnDriver_();
        }
    }
    protected abstract ClientInfo getClientInfo();
    //Any time the state of this ConnectionInvocationHandler changes, we need to update the state on the driver
    //side so if any of the Statements fail, they fail with an account info that reflects the current state of the connection.
    protected abstract void updateMonitorSettingsOnDriver_();
    //special handling for DB2 pushData messages related to the connection object.
    public void pushData(int dataType,
                         Object[] object,
                         boolean isManaged)
    {
        //get connection data
        if(dataType == 110)
        {
            // Message type 110 stores the pushed array reference on the transaction bean; every
            // other type is ignored.
            transactionBean_.wasGetConnectionData_ = object;
        }		
    }
     
    protected abstract void reportTransaction_();

    protected abstract void resetTransaction_();
    
    protected abstract void initializeTransactionBeanIdentifierFields_();
    
    /**
     * Creates the statement through the connection execution handler and wraps it
     * in a dynamic proxy.
     * 
     * @param methodName the name of the factory method for the statement
     * @param method the method being called on the connection 
     * @param isStatement passed on to the statement invocation handler
     * @param args the args to the method being called
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private Object createStatementProxy(String methodName, Method method, boolean isStatement, Object[] args) 
		throws IllegalAccessException, InvocationTargetException, Throwable
	{
    	Object statementObject= null;
    	ExecutionHandler executionHandler= null;

		// With a statement factory method the execution handler returns an ExecutionHandler
		// wrapping the new driver statement, not the statement itself.
		executionHandler= (ExecutionHandler) connectionExecutionHandler_.invoke(
						methodName, 
						method, 
						args);
		// The raw driver statement becomes the target object of the dynamic proxy.
		statementObject= executionHandler.getUnderlyingObject();


		ProxiedJdbcStatementInvocationHandler handler = createProxiedJdbcStatementInvocationHandler_(
				executionHandler, 
				isStatement);

		// ProxyCache builds the proxy around the driver statement with the new handler.
		Object returnValue = ProxyCache.createInstance(statementObject, handler);

		//set the Statement proxy object on the invocationHandler to be the dynamic proxy
        handler.setStatementProxy(returnValue);
        
        return returnValue;
	}

    protected abstract ProxiedJdbcStatementInvocationHandler createProxiedJdbcStatementInvocationHandler_(ExecutionHandler executionHandler,
			boolean isStatement);

    protected ExecutionHandler createStatementExecutionHandler_(Object statementObject) {
    	// Wraps a plain statement object so it can be invoked through the same ExecutionHandler
    	// interface.
    	return new JDBCDynamicExecutionHandler(statementObject);
    }
    
    /**
     * Add the completed statement to the transaction and, in auto-commit mode,
     * call doTransactionBoundaryLogic.
     * 
     * @param statementBean the completed statement 
     */
    public void reportStatementExecution(DataBeanStatementExecution statementBean)
    {
        // The statement is added before the auto-commit check, so in auto-commit mode it is
        // reported together with any listeners that end at this boundary.
        transactionBean_.addStatementExecution(statementBean);
        
        /* if we are in auto-commit mode, then every statement execution 
         * will make up a transaction. */
        if (autoCommit_)
        {
            // Passes false, so only cursors closed at commit are reported from the listener set.
            doTransactionBoundaryLogic(false);
        }
    } 
    
    /**
     * Return the state of the monitor connection and agent, if they are not in the
     * correct state, then attempt to fix them.
     *
     * @param sb
     */
    public void getMonitorInfo(StringBuilder sb)
    {
        // Tries to reopen a dropped monitor connection; a failure is appended to the buffer rather
        // than thrown.
        if(monitorAgent_ != null
           && ! monitorAgent_.isConnectionActive())
        {
            try
            {
                monitorAgent_.getConnection();
            }
            catch (Exception e)
            {
                sb.append(" monitorAgent.getConnection - " + e.toString());
            }
        }
        if(! isMonitoringEnabled_)
        {
            sb.append("  Client monitoring is not enabled.\n");
        }
        // Checked again after the reconnect attempt, so a successful reconnect is reported as
        // active.
        if(monitorAgent_ != null
           && monitorAgent_.isConnectionActive())
        {
            sb.append(((MonitorAgentImpl)monitorAgent_).getMonitorInfo());
        }
        else
        {
            sb.append("  No monitor connection.\n");
        }
    }

    public void getMonitorProperties(StringBuilder sb)
    {
        // Delegates to the data source, which writes its resolved monitor settings into the
        // buffer.
        proxiedDataSource_.getResolvedMonitorInfo(sb);
    }
    
    public void getControllerInfo(StringBuilder sb)
    {
        proxiedDataSource_.getControllerInfo(sb);
    }

    public Connection getWrappedConnection()
    {
        return wrappedConnection_;
    }
    
    public Object getConnectionProxy()
    {
        return connectionProxy_;
    }

    public void setConnectionProxy(Object proxy)
    {
        connectionProxy_ = proxy;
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
        return connectionProxy_ == obj;
    }
    
    public int getMaxBytesUsedforHash_()
    {
        return maxBytesUsedforHash_;
    }

    // Look at CMXConnection/ProxiedJdbcConnection redirect info (datasharing data)
    public Properties getConnectionSpecificPropertiesWithRedirect() {
    	Properties prop = null;
        // Only a ConnectionExecutionHandler carries redirect properties; any other handler, or
        // none, yields null.
        if (connectionExecutionHandler_ != null && ConnectionExecutionHandler.class.isAssignableFrom(connectionExecutionHandler_.getClass())) {
        	prop = ((ConnectionExecutionHandler)connectionExecutionHandler_).getConnectionSpecificPropertiesWithRedirect();
        } 
        return prop;    	
    }
    
    public void writeCentralStoreInformation(StringBuilder sb) {
        // Writes nothing unless the handler is a ConnectionExecutionHandler.
        if (connectionExecutionHandler_ != null && ConnectionExecutionHandler.class.isAssignableFrom(connectionExecutionHandler_.getClass())) {
        	 ((ConnectionExecutionHandler)connectionExecutionHandler_).writeCentralStoreInformation(sb);
        }    	
    }

    public String maskClientUser(String clientUser)
    {
        // Without a monitor agent the value is returned unmasked; the same rule holds for the
        // three masking methods below.
        if(monitorAgent_ != null)
            return monitorAgent_.maskClientUser(clientUser);
        return clientUser;
    }
    
    public String maskClientWorkstation(String clientWorkstation)
    {
        if(monitorAgent_ != null)
            return monitorAgent_.maskClientWorkstation(clientWorkstation);
        return clientWorkstation;
    }
    
    public String maskClientApplicationInformation(String clientApplicationName)
    {
        if(monitorAgent_ != null)
            return monitorAgent_.maskClientApplicationInformation(clientApplicationName);
       return clientApplicationName;
    }
    
    public String maskClientAccountingInformation(String clientAccountingInformation)
    {
        if(monitorAgent_ != null)
            return monitorAgent_.maskClientAccountingInformation(clientAccountingInformation);
       return clientAccountingInformation;
    }
    
    public static boolean isStatementExecutionHandlerWrapperRequired(String methodName)
	{	
		
		// most of the calls are non statement creating calls. Should be good to
		// check for prepare first and check for create later.
		char firstChar= methodName.charAt(0);
		// Example: "prepareCall" returns true here, while "prepare" fails this list and then the
		// create check, giving false.
		if(firstChar == 'p')
		{
			if(methodName.equals("prepareStatement") 
					|| methodName.equals("prepareCall")
					|| methodName.equals("preparePDQStaticStatement")
					|| methodName.equals("preparePDQStaticCallStatement")
					|| methodName.equals("preparePDQStatement")
					|| methodName.equals("prepareSQLJCall")
					|| methodName.equals("prepareSQLJStatement"))
				return true;
		}
		// Names that start with any letter reach this check; "createStatement" gives true,
		// "commit" gives false.
		if(methodName.equals("createStatement")
				|| methodName.equals("createPDQStatement"))
		    return true;
		
		return false;
		
	}
    
    public void markBeginTransaction()
    {
        // The flag is cleared only by markEndTransaction, called after commit, rollback or close.
        isInUOW_ = true;
    }
    
    public void markEndTransaction()
    {
        isInUOW_ = false;
    }
    
    protected boolean isInsideTransaction()
    {
        return isInUOW_;
    }
    
    protected void applyDynamicPushDownProperties()
    {
        // Only sets the unit-of-work flag when it is not already set, so repeated prepares within
        // one unit of work leave it unchanged.
        if(!isInsideTransaction())
        { 
            markBeginTransaction();
        }
    }
}
