/*
 * Intercepts calls on an XA connection proxy. getXAResource is handled here, and every other
 * method goes to the generic pooled-connection handler through super.invoke. The first XA resource
 * is wrapped by the proxied data source's createXAResourceProxy and kept in xares_, and each later
 * call hands back that same proxy. When a logical connection is present, its handler is linked to
 * the XA resource handler.
 */
package com.ibm.pdq.runtime.internal.proxy.generic;

import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.proxy.PDQProxy;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.ProxiedXAResourceInvocationHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Arrays;
import java.util.logging.Level;

import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.transaction.xa.XAResource;

public class ProxiedGenericXAConnectionInvocationHandler extends ProxiedGenericPooledConnectionInvocationHandler implements ManageableProxy, InvocationHandler, PDQProxy
{
	public ProxiedGenericXAConnectionInvocationHandler(PooledConnection target, DataSource parentDS, ProxiedJdbcDataSource proxiedDS, String user)
	{
		super(target, parentDS, proxiedDS, user);
	}
	
	@Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable 
	{
		Object returnObject = null;
		String methodName = method.getName();
		// Entry tracing skips toString, hashCode and equals. The exit trace below is written for
		// every method that returns normally, those three included.
		if (logger__.isLoggable(Level.FINER) && !"toString".equals(methodName) && !"hashCode".equals(methodName) && !"equals".equals(methodName))
			DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));
		
		try
		{	
			if (methodName.equals("getXAResource")) {
				
				//look at caching this XAResource object
    			returnObject = method.invoke(target_, args);
    			
    			//do we want to return a proxy to the xa resource?
    			if (xares_ == null) {
    				// The driver's XAResource is fetched on every call, but only the first one is
    				// wrapped. Later fetches are dropped in favor of the cached proxy.
    				returnObject = proxiedJdbcDatasource_.createXAResourceProxy((XAResource)returnObject);
    				xares_ = (XAResource)returnObject;
    			}
    			else {
    				//cache
    				returnObject = xares_;
    			}
    			
    			//if there's a connection handle available then associate it to the proxied XA resource
    			Connection c = logicalConnection_.get();
				if (c != null)
    			{
    				ProxiedJdbcConnectionInvocationHandler proxiedConnection = (ProxiedJdbcConnectionInvocationHandler)Proxy.getInvocationHandler(c);
    				// Both casts rely on c and xares_ being dynamic proxies with handlers of these
    				// types. Proxy.getInvocationHandler throws IllegalArgumentException for any
    				// other object.
    				ProxiedXAResourceInvocationHandler proxiedXaRes = (ProxiedXAResourceInvocationHandler)Proxy.getInvocationHandler(xares_);
    				proxiedXaRes.setProxiedConnection(proxiedConnection);
    			}
			}
			else {
				returnObject = super.invoke(proxy, method, args);
			}
		}
		catch (InvocationTargetException ite) {
			// Unwrapping lets callers see the driver's own exception, such as an SQLException,
			// rather than the reflection wrapper.
			Throwable targetException = ite.getTargetException();
			DataLogger.logThrowable(logger__, targetException);
			throw targetException;
		}
		catch(IllegalAccessException iae)
		{
			// Access failures are not driver errors, so they are reported as a runtime exception
			// naming the method.
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae, 11096);
		}
		
		if (logger__.isLoggable(Level.FINER))
			DataLogger.exit(logger__, this, "invoke: " + methodName, returnObject);
		
		return returnObject;						
	}
}
