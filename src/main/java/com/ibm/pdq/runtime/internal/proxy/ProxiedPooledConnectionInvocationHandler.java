package com.ibm.pdq.runtime.internal.proxy;

import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * Proxy for a PooledConnection instance.
 */
public abstract class ProxiedPooledConnectionInvocationHandler implements ManageableProxy, InvocationHandler, PDQProxy
{
    /**
     * The underlying object for this proxy.
     */
    protected PooledConnection target_;

    /**
     * The data source for the connection.
     */
    protected DataSource parentDS_;

    /**
     * The connection user.
     */
    protected String user_;
    
    /**
     * Reference to the parent data source for this connection.
     */
    protected ProxiedJdbcDataSource proxiedJdbcDatasource_;

    /**
     * A reference to the log.
     */
    protected static Logger logger__ = Log.getCMXClientLogger();

    /**
     * ProxiedPooledConnectionInvocationHandler constructor.
     * 
     * @param target The underlying object for this proxy.
     * @param parentDS The data source for the connection.
     * @param proxiedDS The background proxied JDBC DataSource for this connection
     * @param user The connection user.
     */
    public ProxiedPooledConnectionInvocationHandler(PooledConnection target, DataSource parentDS, ProxiedJdbcDataSource proxiedDS, String user)
    {
        // The handler keeps the pooled connection and both data sources; no driver call is made at
        // construction.
        target_ = target;
        parentDS_ = parentDS;
        proxiedJdbcDatasource_ = proxiedDS;
        user_ = user;

        if (logger__.isLoggable(Level.FINER))
            DataLogger.logMonitorMessage(logger__, this, "<init>", "PooledConnection proxy created for: " + target);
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
            // pushData is answered here and never reaches the pooled connection, since the driver
            // object does not have it.
            if (methodName.equals("pushData"))
            {
                pushData((Integer) args[0], (Object[]) args[1], true);
            }

            /*
             * Wrap the connection returned by getConnection so it can be monitored.
             */
            else if (methodName.equals("getConnection"))
            {
                // Every connection the pool hands out is wrapped, so monitoring covers work done
                // through it.
                returnObject = method.invoke(target_, args);
                returnObject = wrapConnection((Connection) returnObject, args);
            }

            else
            {
                returnObject = method.invoke(target_, args);
            }
        }
        catch (InvocationTargetException ite)
        {
            Throwable targetException = ite.getTargetException();
            // Only SQLException is passed to the data source's application error check; every
            // exception is logged and rethrown unwrapped.
            if (targetException instanceof java.sql.SQLException)
                proxiedJdbcDatasource_.checkAndReportApplnException((SQLException) targetException);
            DataLogger.logThrowable(logger__, targetException);
            throw targetException;
        }

        catch (IllegalAccessException iae)
        {
            // This is not part of the public JDBC interface, so we'll throw a runtime exception here.
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae,
                    10755);
        }

        if (logger__.isLoggable(Level.FINER) && !"toString".equals(methodName) && !"hashCode".equals(methodName) && !"equals".equals(methodName))
            DataLogger.exit(logger__, this, "invoke: " + methodName, returnObject);

        return returnObject;
    }

    /*
     * (non-Javadoc)
     * @see PDQProxy#pushData(int, java.lang.Object[], boolean)
     */
    public void pushData(int constant, Object[] data, boolean isManaged)
    {
    }

    /**
     * Wrap connection.
     * 
     * @param connection Connection.
     * @param args Method args.
     * 
     * @throws Throwable
     */
    protected abstract Connection wrapConnection(Connection connection, Object[] args) throws Throwable;
}
