package com.ibm.pdq.runtime.internal.proxy;

import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.cmx.internal.metadata.DataBeanStatementExecution;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgentImpl;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.JDBCDynamicExecutionHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * abstract InvocationHandler target class for all Jdbc Statement type objects.
 */
public abstract class ProxiedJdbcStatementInvocationHandler implements ManageableProxy, InvocationHandler, PDQProxy
{

    /**
     * Holder for the abstractConnection handler
     */
    protected ProxiedJdbcConnectionInvocationHandler connectionInvocationHandler_;

    /**
     * Result set holdability of the driver statement.
     */
    protected int resultSetHoldability_;

    /**
     * Result set type of the driver statement.
     */
    protected int resultSetType_;

    /**
     * Reference to the statementDataBean.
     */
    protected DataBeanStatementExecution statementBean_;

    /**
     * Switch to indicate if the statement has a resultset.
     */
    boolean hasResultSet_ = false;

    /**
     * Flag to indicate if monitoring is enabled for this handler.
     */
    public boolean isMonitoringEnabled_;

    /**
     * Flag to indicate if this is a statement or prepared/callable statement.
     */
    protected boolean isStatement_;

    /**
     * Reference to driver statementExecution.
     */
    protected ExecutionHandler statementExecutionHandler_;

    /**
     * When set, completeAndReportStatement does not report the statement execution.
     */
    boolean managed_;

    /**
     * A holder that's used in combination with clearparameters.
     */
    private boolean clearParametersJustDone_ = false;

    /**
     * Reference to the Statement proxy, used by equals.
     */
    protected Object statementProxy_;

    /**
     * A reference to the log.
     */
    protected static Logger logger__ = Log.getCMXClientLogger();

    /**
     * Inits the jdbc handler.
     * 
     * @param connectionInvocationHandler the connection invocation handler from the user connection.
     * @param statementExecutionHandler the statement execution handler that holds the driver statement being proxied.
     * @param isMonitoringEnabled the is monitoring enabled flag from the connection invocation handler.
     * @param isStatement the is statement flag
     */
    public ProxiedJdbcStatementInvocationHandler(ProxiedJdbcConnectionInvocationHandler connectionInvocationHandler, ExecutionHandler statementExecutionHandler, boolean isMonitoringEnabled,
            boolean isStatement)
    {
        connectionInvocationHandler_ = connectionInvocationHandler;
        statementExecutionHandler_ = statementExecutionHandler;

        /*
         * Populate the holdability and type from the driver statement.
         */
        try
        {
            // If the driver throws here, holdability and type keep their default of 0.
            resultSetHoldability_ = ((Statement) statementExecutionHandler_.getUnderlyingObject()).getResultSetHoldability();
            resultSetType_ = ((Statement) statementExecutionHandler_.getUnderlyingObject()).getResultSetType();
        }
        catch (SQLException e2)
        {
            // no op. Driver should not be throwing an exception here.
        }
        // The bean is built after the connection handler is stored, since it reads the monitor
        // agent and hash byte limit from it.
        statementBean_ = new DataBeanStatementExecution(connectionInvocationHandler_.monitorAgent_, connectionInvocationHandler_.getMaxBytesUsedforHash_());
        isMonitoringEnabled_ = isMonitoringEnabled;
        isStatement_ = isStatement;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable
    {
        Object retVal = null;
        String methodName = method.getName();
        // toString, hashCode and equals are not traced, so logging the handler or comparing
        // proxies does not add trace entries.
        if (logger__.isLoggable(Level.FINER) && !"toString".equals(methodName) && !"hashCode".equals(methodName) && !"equals".equals(methodName))
        {
            DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));
        }

        // Only the four execute branches set this; the finally block uses it to report the
        // execution and, in autocommit mode, mark the end of the transaction.
        boolean isExecution = false;
        try
        {
            // Do a test and replace for statements created after a call to clearParameters.
            if (clearParametersJustDone_)
            {
                // The replacement runs on the next call after clearParameters, not inside
                // clearParameters, so the handler swap happens before any further driver call.
                statementExecutionHandler_ = statementExecutionHandler_.checkAndReplaceExecutionHandler();
                // Set it back to false after doing the work.
                clearParametersJustDone_ = false;
            }
            boolean methodFound = false;
            
            // Get an easy reference to the first character of the method name to determine what kind of method call this is.
            char firstChar = methodName.charAt(0);
            
            /*
             * close and clear methods are handled here without starting a transaction.
             */
            if (firstChar == 'c')
            {
                if (methodName.equals("close"))
                {
                    methodFound = true;

                    /*
                     * Finish up and report the current statement execution if its timer is still running.
                     */
                    if (statementBean_.statementTimerStarted())
                        completeAndReportStatement();

                    invokeOnDriver(methodName, method, args);
                }
                else if (methodName.startsWith("clear"))
                {
                    methodFound = true;
                    if (methodName.equals("clearParameters"))
                        clearParametersJustDone_ = true;
                    retVal = invokeOnDriver(methodName, method, args);
                }
            }
            
            // close and clear* skip transaction start; every other method may start a monitored
            // transaction first.
            if (!methodFound)
             {
                /*
                 * Start a transaction if one hasn't been started and monitoring is enabled.
                 */
                connectionInvocationHandler_.startTransactionIfNotStartedAndMonitoringIsEnabled();

                switch (firstChar)
                {
                    case 'e':
                        if (methodName.equals("executeQuery"))
                        {
                            updateMonitorSettingsAndBeginStatementExecution();
                            connectionInvocationHandler_.applyDynamicPushDownProperties();

                            isExecution = true;
                            // Cleared before the call so that, if executeQuery throws, the finally
                            // block still reports the execution.
                            hasResultSet_ = false;
                            retVal = invokeAndGetResultSet(methodName, method, args);
                            // Set only after success; the execution is then left open until the
                            // result set finishes, and the listener entry lets commit or rollback
                            // close it.
                            hasResultSet_=true;
                            if (isMonitoringEnabled_)
                                connectionInvocationHandler_.commitAndRollbackListeners_.add(this);
                            break;
                        }

                        if (methodName.equals("execute"))
                        {
                            updateMonitorSettingsAndBeginStatementExecution();
                            connectionInvocationHandler_.applyDynamicPushDownProperties();

                            isExecution = true;
                            hasResultSet_ = false;
                            retVal = invokeOnDriver(methodName, method, args);
                            // execute returns true when the first result is a result set, so the
                            // execution stays open only in that case.
                            hasResultSet_ = (Boolean) retVal;
                            if (isMonitoringEnabled_ && hasResultSet_)
                                connectionInvocationHandler_.commitAndRollbackListeners_.add(this);
                            break;
                        }

                        if (methodName.equals("executeUpdate"))
                        {
                            updateMonitorSettingsAndBeginStatementExecution();
                            connectionInvocationHandler_.applyDynamicPushDownProperties();

                            isExecution = true;
                            hasResultSet_ = false;
                            retVal = invokeOnDriver(methodName, method, args);
                            break;
                        }

                        // On a plain Statement, executeBatch is not timed and falls through to the
                        // driver like any other method.
                        if (!isStatement_ && methodName.equals("executeBatch"))
                        {
                            updateMonitorSettingsAndBeginStatementExecution();
                            connectionInvocationHandler_.applyDynamicPushDownProperties();

                            isExecution = true;
                            hasResultSet_ = false;
                            retVal = invokeOnDriver(methodName, method, args);
                            break;
                        }
                        
                        if (methodName.equals("equals"))
                        {
                            // equals reaches the proxy as "equals", which starts with 'e', so it
                            // is handled here against the proxy identity rather than the driver
                            // object.
                            retVal = equals(args[0]);
                            break;
                        }
                        retVal = invokeOnDriver(methodName, method, args);
                        break;

                    case 'g':
                        // If we're running a data source override then reset the transaction on every get method called from the user.
                        if (connectionInvocationHandler_.proxiedDataSource_.driverNameOverride_ != null)
                            connectionInvocationHandler_.resetTransaction_();
                        
                        // startsWith covers any getConnection variant; the user always gets the
                        // connection proxy, never the driver connection.
                        if (methodName.startsWith("getConnection"))
                        {
                            retVal = connectionInvocationHandler_.getConnectionProxy();
                            break;
                        }
                        if (methodName.equals("getResultSet"))
                        {
                            // Result sets returned here are wrapped in the same proxy as
                            // executeQuery results, so monitoring sees their use.
                            retVal = invokeAndGetResultSet(methodName, method, args);
                            break;
                        }

                        if (methodName.equals("getReturnResultSet"))
                        {
                            retVal = invokeAndGetResultSet(methodName, method, args);
                            break;
                        }
                        retVal = invokeOnDriver(methodName, method, args);
                        break;

                    case 'p':
                        if (methodName.startsWith("pushData"))
                        {
                            // pushData and pullData come from the runtime, not the user, and are
                            // never forwarded to the driver as-is.
                            pushData((Integer) args[0], (Object[]) args[1], true);
                            break;
                        }
                        if (methodName.startsWith("pullData"))
                        {
                            retVal = pullData((Integer) args[0]);
                            break;
                        }
                        retVal = invokeOnDriver(methodName, method, args);
                        break;
                        
                    default:
                        retVal = invokeOnDriver(methodName, method, args);
                        break;
                }
            }
        }
        catch (InvocationTargetException ite)
        {
            Throwable targetException = ite.getTargetException();
            if (targetException instanceof java.sql.SQLException)
            {
                // Only SQLException carries an error code; other exceptions are logged and
                // rethrown unchanged.
                statementBean_.setFirstErrorCode(((java.sql.SQLException) targetException).getErrorCode());
                connectionInvocationHandler_.proxiedDataSource_.checkAndReportApplnException((SQLException) targetException);
            }
            DataLogger.logThrowable(logger__, targetException);
            // The driver's own exception is rethrown, not the reflection wrapper, so callers see
            // the original JDBC exception.
            throw targetException;
        }
        catch (IllegalAccessException iae)
        {
            // This is not part of the public JDBC interface, so we'll throw a runtime exception here.
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae,
                    10602);
        }
        finally
        {
            /*
             * This flag is set by the starting methods in switch statement above. If we run into anything but a result set then we can close this execution and call complete and report statement.
             */
            if (isExecution && !hasResultSet_)
            {
                // Runs on success and failure alike; an execution that returned a result set is
                // completed later instead.
                completeAndReportStatement();

                /*
                 * If we are in autocommit mode and this is a statement execution, mark the end of the transaction.
                 */
                if (connectionInvocationHandler_.autoCommit_)
                    connectionInvocationHandler_.markEndTransaction();

            }
        }
        if (logger__.isLoggable(Level.FINER) && !"toString".equals(methodName) && !"hashCode".equals(methodName) && !"equals".equals(methodName))
            DataLogger.exit(logger__, this, "invoke: " + methodName, retVal);
        return retVal;
    }

    /**
     * Routes the method calls to the underlying driver.
     * 
     * @param methodName method name
     * @param method MEthod object
     * @param args method
     */
    protected Object invokeOnDriver(String methodName, Method method, Object[] args) throws Throwable
    {
        Object retVal = statementExecutionHandler_.invoke(methodName, method, args);
        
        return retVal;
    }

    /**
     * Updates the monitor settings and begins statement execution.
     */
    private void updateMonitorSettingsAndBeginStatementExecution()
    {
        /*
         * In autocommit mode refresh the monitor settings from the connection.
         */
        if (connectionInvocationHandler_.autoCommit_)
            connectionInvocationHandler_.updateMonitorSettings();
        // The handler's monitoring flag and agent are refreshed on every execution, so a change on
        // the connection takes effect at the next execute.
        isMonitoringEnabled_ = connectionInvocationHandler_.isMonitoringEnabled_;
        statementBean_.monitorAgent_ = (MonitorAgentImpl) connectionInvocationHandler_.monitorAgent_;

        if (isMonitoringEnabled_)
        {
            // A previous execution whose result set was never closed is reported now, before its
            // timer is restarted for this one.
            if (statementBean_.statementTimerStarted())
                completeAndReportStatement();

            connectionInvocationHandler_.startTransactionIfNotStartedAndMonitoringIsEnabled();

            /*
             * Start the statement timer.
             */
            statementBean_.startTimer();

            resetDriverTimer_();
            /*
             * Reset the statement data for driver.
             */
            resetStatementData_();

        }

    }

    /**
     * Reset driver timer.
     */
    protected abstract void resetDriverTimer_();

    /**
     * Gets the driver data.
     */
    protected abstract void getDriverData_();

    /**
     * Resets the statement data.
     */
    protected abstract void resetStatementData_();

    /**
     * Completes and reports the statement execution.
     */
    protected void completeAndReportStatement()
    {      
        // A managed statement is reported by its manager, but the override transaction close below
        // still runs.
        if (!managed_)
        {
            if (isMonitoringEnabled_ && statementBean_.statementTimerStarted())
            {
            
                /*
                 * remove the reference from the array so we don't keep a lot of unused entries in the list.
                 */
                connectionInvocationHandler_.commitAndRollbackListeners_.remove(this);

                // Stop, collect driver data, collect correlator, report: this order keeps the
                // timing and data for one execution together.
                statementBean_.stopTimer(hasResultSet_);

                getDriverData_();

                // Must come before reporting so the correlator string is in the reported bean.
                getPureQueryData();

                // The bean is replaced right after reporting, so the reported instance is not
                // changed by the next execution.
                connectionInvocationHandler_.reportStatementExecution(statementBean_);

                // Be sure to create the new data bean with the same metadata.
                statementBean_ = new DataBeanStatementExecution(statementBean_);
            }
        }
        /*
         * With a driver name override, close out the transaction when not in autocommit mode and no longer inside a transaction.
         */
        if (connectionInvocationHandler_.proxiedDataSource_.driverNameOverride_ != null && !connectionInvocationHandler_.autoCommit_ && !connectionInvocationHandler_.isInsideTransaction())
        {
            connectionInvocationHandler_.doTransactionBoundaryLogic(false);
            connectionInvocationHandler_.markEndTransaction();
        }
        
    }

    /**
     * Invoke and get result set.
     * 
     * @param methodName method name
     * @param method Method object
     * @param args Arguments to the statement
     * 
     * @throws Throwable
     */
    private Object invokeAndGetResultSet(String methodName, Method method, Object[] args) throws Throwable
    {
        Object object = statementExecutionHandler_.invoke(methodName, method, args);
        ExecutionHandler executionHandler = null;

        if (object != null)
        {
            // The driver may return a handler or a bare result set; in both cases the proxy is
            // built over the bare object.
            if(object instanceof ExecutionHandler)
            {
                executionHandler = (ExecutionHandler) object;
                object = executionHandler.getUnderlyingObject();
            }
            else
            {
                /*
                 * A plain result set; it is only wrapped when monitoring is enabled.
                 */
                if (!isMonitoringEnabled_)
                    return object;
                else
                {
                    executionHandler = createResultSetExecutionHandler_(object);
                }
            }
            ProxiedJdbcResultSetInvocationHandler handler = createResultSetHandler_(executionHandler, this, isMonitoringEnabled_);
            Object resultSetProxy = ProxyCache.createInstance(object, handler);
            // The handler needs its own proxy set after creation, since the proxy cannot exist
            // before the handler it uses.
            handler.setResultSetProxy(resultSetProxy);
            return resultSetProxy;
        }
        else
            return null;
    }

    /**
     * Creates the result set handler.
     * 
     * @param executionHandler execution handler
     * @param statementInvocationHandler statement invocation handler
     * @param isMonitoringEnabled flag indicating if monitoring is enabled
     */
    protected abstract ProxiedJdbcResultSetInvocationHandler createResultSetHandler_(ExecutionHandler executionHandler, ProxiedJdbcStatementInvocationHandler statementInvocationHandler,
            boolean isMonitoringEnabled);

    /**
     * Creates the result set execution handler.
     * 
     * @param object result set
     */
    protected ExecutionHandler createResultSetExecutionHandler_(Object object)
    {
        JDBCDynamicExecutionHandler executionHandler = new JDBCDynamicExecutionHandler(object);
        return executionHandler;
    }

    /*
     * (non-Javadoc)
     * @see PDQProxy#pushData(int, java.lang.Object[], boolean)
     */
    public void pushData(int constant, Object[] data, boolean isManaged)
    {
        if (logger__.isLoggable(Level.FINER))
            DataLogger.logAtLevelFiner(logger__, this, "pushData", "ENTRY " + Arrays.deepToString(new Object[] { constant, data, isManaged }));
        // The data is kept only while monitoring; otherwise pushData has no effect beyond tracing.
        if (isMonitoringEnabled_)
            statementBean_.wasData_ = data;

        if (logger__.isLoggable(Level.FINER))
            DataLogger.exit(logger__, this, "pushData", null);
    }
    
    /**
     * Get the execution handler
     * 
     */
    public ExecutionHandler getExecutionHandler()
    {
        return statementExecutionHandler_;
    }

    /**
     * Pulls the metadata correlator from the driver statement unless the bean already has a data layer correlator.
     */
    public void getPureQueryData()
    {
        if (!statementBean_.hasDataLayerCorrelator_)
        {
            // The call is skipped when the bean already holds a data layer correlator, so that
            // correlator is not overwritten.
            Object[] data = statementExecutionHandler_.pullData(310);
            if (null != data)
                statementBean_.setMetadataCorrelatorString((String) data[0]);
        }
    }

    public Object getStatementProxy()
    {
        return statementProxy_;
    }

    public void setStatementProxy(Object proxy)
    {
        statementProxy_ = proxy;

    }

    
    /**
     * Equals method we'll use to compare a proxy to a driver object or another proxy object. The driver and the proxy will report the same underlying object type, so it's possible for the driver to say the same connection is 
     * involved as a proxy if the user has called a get method on the proxied driver. 
     * 
     */
    @Override
    public boolean equals(Object obj) 
    {
        // Equal to itself or to its own proxy; a driver statement never equals the handler.
        if (this == obj) 
            return true;
        else if (statementProxy_ == obj)
            return true;
        else
            return false;
    }
}
