package com.ibm.pdq.runtime.internal.proxy.generic;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.internal.metadata.DataBeanTransactionExecution;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.util.Properties;

public class ProxiedGenericConnectionInvocationHandler extends ProxiedJdbcConnectionInvocationHandler
{
    public ProxiedGenericConnectionInvocationHandler(Connection target, ExecutionHandler connectionExecutionHandler, MonitorAgent monitorAgent,
                                                     String userName, ProxiedJdbcDataSource proxiedDataSource,
                                                     String dbproductName, String dbproductVersion)
    {
	super(target, connectionExecutionHandler, monitorAgent, userName, proxiedDataSource, dbproductName, dbproductVersion);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {

	Object retVal = null;
	String sql = null;
	String methodName = method.getName();
	// Capture sql for the purpose of storing the text of the statement in ProxiedGenericStatementInvocationHandler
	if (args != null && args.length >= 1 && args[0] instanceof String && methodName.startsWith("prepare"))
	    sql = (String) args[0];

	// The SQL is captured before delegating so that it can be attached to the statement proxy that
	// the call returns.
	retVal = super.invoke(proxy, method, args);

	// Set the SQL string on the returned proxied statement class
	if (sql != null && Proxy.isProxyClass(retVal.getClass()))
	{
	    // The cast assumes every proxy returned by a prepare call was built by
	    // createProxiedJdbcStatementInvocationHandler_ of this class.
	    ProxiedGenericStatementInvocationHandler genericStatementProxy = (ProxiedGenericStatementInvocationHandler) Proxy.getInvocationHandler(retVal);
	    genericStatementProxy.sql_ = sql;
	}

	return retVal;
    }

    protected ProxiedJdbcStatementInvocationHandler createProxiedJdbcStatementInvocationHandler_(ExecutionHandler executionHandler,
												boolean isStatement)
    {
	return new ProxiedGenericStatementInvocationHandler(this, executionHandler, isMonitoringEnabled_, isStatement);
    }

    private boolean reflectionAttempted_ = false;
    private Method getClientInfoMethod_ = null;

    @Override
    protected void initializeTransactionBeanIdentifierFields_()
    {
	// Only do the reflection lookup if we haven't already attempted it.
	if (!reflectionAttempted_ && getClientInfoMethod_ == null)
	{

	    reflectionAttempted_ = true;

	    // Try to get the client info. Should work on dbs that support JDBC 4.
	    // Otherwise we will fail and not try to retrieve client info.
	    try
	    {
		// The method is found by reflection, so a driver without getClientInfo leaves the client
		// info fields unset rather than failing to load.
		getClientInfoMethod_ = ProxiedGenericConnectionInvocationHandler.getMethodForClass(wrappedConnection_.getClass(), "getClientInfo");
	    }
	    catch (Exception e)
	    {
		// Do nothing. The method will not be set on the class.
	    }
	}

	transactionBean_.authid_ = userName_;  // The user specified at getConnection time
	if (getClientInfoMethod_ != null)
	{
	    try
	    {
		// A failure here is logged and skipped; the lookup is kept, so the next transaction tries
		// the call again.
		Properties clientInfo = (Properties) getClientInfoMethod_.invoke(wrappedConnection_, (Object[]) null);
		transactionBean_.clientInfoFields[0] = clientInfo.getProperty("ClientUser");
		transactionBean_.clientInfoFields[1] = clientInfo.getProperty("ClientHostname");
		transactionBean_.clientInfoFields[2] = clientInfo.getProperty("ApplicationName");
		transactionBean_.clientInfoFields[3] = clientInfo.getProperty("ClientAccountingInformation");

		// Mask the client info fields as necessary.
		monitorAgent_.maskClientInfo(transactionBean_.clientInfoFields);
	    }
	    // We do not want to let reflection based exceptions stop us
	    // if they happen. Get it on next time, which may succeed.
	    catch (Exception e)
	    {
		DataLogger.logThrowable(logger__, e);
	    }
	}
    }

    @Override
    protected void updateMonitorSettingsOnDriver_()
    {
	// Nothing to do here.
    }

    @Override
    // Nothing special to do report transaction
    protected void reportTransaction_()
    {
	// The current bean is completed and reported before it is replaced, so the report holds this
	// transaction's data.
	transactionBean_.completeTransaction(true);
	if (monitorAgent_ != null)
	    monitorAgent_.reportPostTransaction(transactionBean_);

	// Start a fresh transaction bean for the next transaction
	transactionBean_ = new DataBeanTransactionExecution();
	// The new bean needs the user and client info again, because they are stored on the bean and
	// not carried over.
	initializeTransactionBeanIdentifierFields_();

    }

    @Override
    // No driver-side counters
    protected void resetTransaction_()
    {
	// Nothing to do here.
    }

    /*
     * No dynamic push-down properties for generic connections.
     */
    protected void applyDynamicPushDownProperties()
    {

    }

    protected ClientInfo getClientInfo()
    {
	return null;
    }

    public Object[] pullData(int opCode)
    {
	return null;
    }

    private static Method getMethodForClass(Class theClass,
					    String name,
					    Class... parameterTypes)
	    throws PrivilegedActionException, SecurityException, NoSuchMethodException
    {
	// Under a security manager the lookup runs in a privileged block, so the reflection check uses
	// this code's permissions.
	if (DataProperties.runningUnderSecurityManager_)
	    return AccessController.doPrivileged(getMethodForClassPrivilegedAction(theClass, name, parameterTypes));
	else
	    return getMethodForClassNoSM(theClass, name, parameterTypes);
    }

    private static final PrivilegedExceptionAction<Method>
    getMethodForClassPrivilegedAction(final Class theClass,
				      final String name,
				      final Class... parameterTypes)
    {
	try
	{
	    return new PrivilegedExceptionAction<Method>()
	    {
		@Override
		public Method run() throws NoSuchMethodException
		{
		    return ProxiedGenericConnectionInvocationHandler.getMethodForClassNoSM(theClass, name, parameterTypes);
		}
	    };
	}
	catch (Throwable failure)
	{
	    // Rethrows any failure unchecked without wrapping, keeping the original exception type.
	    throw rethrowUnchecked(failure);
	}
    }

    private static Method getMethodForClassNoSM(Class theClass,
						String name,
						Class... parameterTypes)
	    throws SecurityException, NoSuchMethodException
    {
	return theClass.getMethod(name, parameterTypes);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
	// The generic cast is not checked at run time, so the checked exception passes through
	// unchanged; the return type only lets callers write throw.
	throw (T) thrown; // rely on vacuous cast
    }
}
