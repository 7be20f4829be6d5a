package com.ibm.pdq.runtime.internal.proxy.generic;

import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.proxy.PDQProxy;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.ProxiedXAResourceInvocationHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.transaction.xa.XAResource;

public class ProxiedGenericPooledConnectionInvocationHandler implements ManageableProxy, InvocationHandler, PDQProxy
{

    protected PooledConnection target_;
    protected DataSource parentDS_;
    protected String user_;
    protected ProxiedJdbcDataSource proxiedJdbcDatasource_;
    protected static Logger logger__ = Log.getCMXClientLogger();
    protected WeakReference<Connection> logicalConnection_;
    protected XAResource xares_;

    public ProxiedGenericPooledConnectionInvocationHandler(PooledConnection target, DataSource parentDS,
	    ProxiedJdbcDataSource proxiedDS, String user)
    {
	target_ = target;
	parentDS_ = parentDS;
	proxiedJdbcDatasource_ = proxiedDS;
	user_ = user;
	if (logger__.isLoggable(Level.FINER))
	    DataLogger.logMonitorMessage(logger__, this, "<init>", "PooledConnection proxy created for: " + target);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {

	Object returnObject = null;
	String methodName = method.getName();

	// toString, hashCode and equals are not traced, which keeps the log free of frequent calls.
	if (logger__.isLoggable(Level.FINER) && !"toString".equals(methodName) && !"hashCode".equals(methodName)
		&& !"equals".equals(methodName))
	{

	    DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));
	}
	try
	{
	    // The cast assumes pushData is called with an Integer and an Object array; other arguments
	    // raise a ClassCastException.
	    if (methodName.equals("pushData"))
		pushData((Integer) args[0], (Object[]) args[1], true);
	    else if (methodName.equals("getConnection"))
	    {
		// Get the logical connection from the pooled connection and wrap it in a proxy
		returnObject = method.invoke(target_, args);
		// Each logical connection handed out is wrapped, so the pool consumer only sees monitored
		// connections.
		returnObject = wrapConnection((Connection) returnObject, args);
	    }
	    // Link the XAResource proxy back to the logical connection proxy, if we have one
	    else if (methodName.equals("getXAResource"))
	    {
		returnObject = method.invoke(target_, args);

		// Create the XAResource proxy only once and reuse it afterwards
		if (xares_ == null)
		{
		    returnObject = proxiedJdbcDatasource_.createXAResourceProxy((XAResource) returnObject);
		    xares_ = (XAResource) returnObject;
		}
		else
		{
		    returnObject = xares_;
		}

		// If we have the underlying Connection, get the Connection proxy around it and
		// cross-link it
		// with the XAResource proxy
		Connection connection = logicalConnection_ != null ? logicalConnection_.get() : null;
		if (connection != null)
		{
		    // Both casts assume the objects are proxies made by this runtime's handlers.
		    ProxiedJdbcConnectionInvocationHandler proxiedConnection = (ProxiedJdbcConnectionInvocationHandler) Proxy.getInvocationHandler(connection);
		    ProxiedXAResourceInvocationHandler proxiedXaRes = (ProxiedXAResourceInvocationHandler) Proxy.getInvocationHandler(xares_);
		    proxiedXaRes.setProxiedConnection(proxiedConnection);
		}
	    }
	    else
	    {
		returnObject = method.invoke(target_, args);
	    }
	}
	catch (InvocationTargetException ite)
	{
	    // The driver's own exception is rethrown instead of the reflection wrapper, so callers see
	    // the original SQLException.
	    Throwable targetException = ite.getTargetException();
	    DataLogger.logThrowable(logger__, targetException);

	    // Rethrow the driver's exception to the caller
	    throw targetException;
	}
	catch (IllegalAccessException iae)
	{
	    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
									    Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()),
									    iae,
									    11097);
	}
	if (logger__.isLoggable(Level.FINER) && !"toString".equals(methodName) && !"hashCode".equals(methodName)
		&& !"equals".equals(methodName))
	    DataLogger.exit(logger__, this, "invoke: " + methodName, returnObject);
	return returnObject;
    }

    protected Connection wrapConnection(Connection con, Object[] args) throws Throwable
    {
	// Pass the user_ member and the XAResource proxy, if we have it, to the parent
	// data source, which creates the connection proxy.
	Connection retVal = (Connection) proxiedJdbcDatasource_.createConnectionProxy(con, user_, xares_);

	// create weak ref on the logical connection proxy
	logicalConnection_ = new WeakReference<Connection>(retVal);
	return retVal;
    }

    public void pushData(int dataType, Object[] data, boolean isManaged)
    {

    }

    public Object[] pullData(int opCode)
    {
	return null;
    }

}
