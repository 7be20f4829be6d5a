package com.ibm.pdq.runtime.internal.proxy;

import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * Proxy code for an XAResource instance.
 */
public abstract class ProxiedXAResourceInvocationHandler implements ManageableProxy, InvocationHandler, PDQProxy
{
    /**
     * The underlying object for this proxy.
     */
    XAResource target_;

    /**
     * A reference to the log.
     */
    private static Logger logger__ = Log.getCMXClientLogger();
    
    /**
     * Reference to the proxied Connection. It stays null until setProxiedConnection is called.
     */
    ProxiedJdbcConnectionInvocationHandler proxiedConnection_ = null;

    /**
     * The connection autocommit value cached on start() and restored on end().
     */
    private boolean proxiedConnectionOriginalAutoCommitValue_;

    /**
     * ProxiedXAResourceInvocationHandler constructor.
     * 
     * @param target The underlying object for this proxy.
     */
    public ProxiedXAResourceInvocationHandler(XAResource target)
    {
        target_ = target;

        if (logger__.isLoggable(Level.FINER))
            DataLogger.logMonitorMessage(logger__, this, "<init>", "XAResource proxy created for: " + target);
    }

    /**
     * Invoke.
     * 
     * @param proxy The Object on which the method is being invoked.
     * @param method The method instance.
     * @param args The method arguments.
     * 
     * @return The Object returned by invoking the method.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        Object returnObject = null;
        String methodName = method.getName();
        if (logger__.isLoggable(Level.FINER) && !"toString".equals(methodName) && !"hashCode".equals(methodName) && !"equals".equals(methodName))
            DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));

        try
        {
            /*
             * pushData -- called by pureQuery system
             * rollback -- called because of rollback
             */
            if (methodName.equals("pushData"))
            {
                pushData((Integer) args[0], (Object[]) args[1], true);
            }
            else if (methodName.equals("rollback"))
            {
                invokeMethodAndDoTransactionBoundryLogic(method, args, true);
            }
            else if (methodName.equals("start"))
            {
                // start requires setProxiedConnection to have been called; with a null connection
                // this line throws before the driver call.
                proxiedConnection_.applyDynamicPushDownProperties(); // Just in case this hasn't been applied yet.
                // The autocommit value is saved only after start succeeds, so a failed start
                // leaves the connection flag unchanged.
                returnObject = method.invoke(target_, args);
                // Inside an XA transaction the autocommit flag is forced off; end() restores the original value.
                proxiedConnectionOriginalAutoCommitValue_ = proxiedConnection_.autoCommit_;
                proxiedConnection_.autoCommit_ = false;
            }
            else if  (methodName.equals("end"))
            {
                // Restored before the driver call, so the flag is back even if end throws.
                proxiedConnection_.autoCommit_ = proxiedConnectionOriginalAutoCommitValue_;
                // end closes the transaction as a commit boundary; rollback passes true instead.
                invokeMethodAndDoTransactionBoundryLogic(method, args, false);
            }
            /*
             * All other methods
             */
            else
            {
                returnObject = method.invoke(target_, args);
            }
        }
        catch (InvocationTargetException ite)
        {
            Throwable targetException = ite.getTargetException();
            if (targetException instanceof java.sql.SQLException)
                proxiedConnection_.proxiedDataSource_.checkAndReportApplnException((SQLException) targetException);
            // Any XAException ends the monitored transaction as a rollback; the null check allows
            // a resource with no connection set.
            if (targetException instanceof XAException && proxiedConnection_ != null)
                proxiedConnection_.doTransactionBoundaryLogic(true);
            DataLogger.logThrowable(logger__, targetException);
            throw targetException;
        }

        catch (IllegalAccessException iae)
        {
            // This is not part of the public JDBC interface, so we'll throw a runtime exception here.
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae,
                    10644);
        }

        if (logger__.isLoggable(Level.FINER) && !"toString".equals(methodName) && !"hashCode".equals(methodName) && !"equals".equals(methodName))
            DataLogger.exit(logger__, this, "invoke: " + methodName, returnObject);

        return returnObject;
    }

    /**
     * InvokeMethodAndDoTransactionBoundryLogic.
     * 
     * @param method Method
     * @param args Method arguments
     * @param isRollback Indicates whether it is this a rollback
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private void invokeMethodAndDoTransactionBoundryLogic(Method method, Object[] args, boolean isRollback) throws IllegalAccessException, InvocationTargetException
    {
        try
        {
            method.invoke(target_, args);
        }
        finally
        {
            // In finally, the transaction boundary is marked even when the driver call throws, so
            // monitoring never leaves it open.
            if (proxiedConnection_ != null)
            {
                proxiedConnection_.doTransactionBoundaryLogic(isRollback);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see PDQProxy#pushData(int, java.lang.Object[], boolean)
     */
    public void pushData(int constant, Object[] data, boolean isManaged)
    {
    }

    /**
     * Sets the proxied connection.
     * 
     * @param proxiedConnection Proxied connection
     */
    public void setProxiedConnection(ProxiedJdbcConnectionInvocationHandler proxiedConnection)
    {
        // Must be called before start, which uses this connection without a null check.
        proxiedConnection_ = proxiedConnection;
    }
}
