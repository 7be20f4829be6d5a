/*
 * Wraps connections and XA resources from a target data source in monitoring proxies, and gathers
 * the metadata reported for the first connection. createMaterialConnectionProxy_ reads the product
 * name and version from the connection's metadata and uses them to build an execution handler and
 * a connection invocation handler. It then links any XAResource proxy to that handler and returns
 * a proxy that has been registered back on it. Names, host, port and properties are read only when
 * the target is a PQDataSource. initializeFirstConnectionData_ copies the monitored names, so it
 * reports wrapper values only if getClientSettingsFromWrapper_ has already run.
 */
package com.ibm.pdq.runtime.internal.proxy.generic;

import com.ibm.pdq.cmx.client.CMXListener;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;
import com.ibm.pdq.cmx.internal.metadata.DataBeanFirstConnection;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.ProxiedXAResourceInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PQDataSource;
import com.ibm.pdq.runtime.internal.wrappers.generic.GenericConnectionExecutionHandler;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.transaction.xa.XAResource;

public class ProxiedGenericDataSource extends ProxiedJdbcDataSource
{

    public ProxiedGenericDataSource(Object target)
    {
	super(target);
    }

    @Override
    public Object createMaterialConnectionProxy_(Connection connection, String user, XAResource proxiedXAResource)
	    throws SQLException
    {
	// Put inside proxied connection
	DatabaseMetaData dbMetaData = connection.getMetaData();
	// Both product strings go to the execution handler and the invocation handler. The major and
	// minor versions go only to the execution handler.
	String dbproductName = dbMetaData.getDatabaseProductName();
	String dbproductVersion = dbMetaData.getDatabaseProductVersion();

	int dbMajorVersion = dbMetaData.getDatabaseMajorVersion();
	int dbMinorVersion = dbMetaData.getDatabaseMinorVersion();
	ConnectionExecutionHandler connectionExecutionHandler = new GenericConnectionExecutionHandler(connection, target_, null,
												      dbproductName, dbproductVersion
												      , dbMajorVersion, dbMinorVersion);
	// Create the connection proxy around the execution handler
	ProxiedGenericConnectionInvocationHandler proxiedConnection = new ProxiedGenericConnectionInvocationHandler(connection,
														    connectionExecutionHandler,
														    monitorAgent_,
														    user, this,
														    dbproductName,
														    dbproductVersion);

	// Link the real XAResource proxy with this Connection proxy
	if (proxiedXAResource != null)
	{
	    // proxiedXAResource must be a java.lang.reflect.Proxy whose handler is a
	    // ProxiedXAResourceInvocationHandler. Otherwise getInvocationHandler throws
	    // IllegalArgumentException, or the cast throws ClassCastException.
	    ProxiedXAResourceInvocationHandler proxiedXARes = (ProxiedXAResourceInvocationHandler) Proxy.getInvocationHandler(proxiedXAResource);
	    proxiedXARes.setProxiedConnection(proxiedConnection);
	}
	// The handler must exist before the proxy is created. The proxy is then stored back on the
	// handler so that the handler can refer to the object callers actually hold.
	Object retVal = ProxyCache.createInstance(connection, proxiedConnection);
	proxiedConnection.setConnectionProxy(retVal);
	return retVal;
    }

    public Object createXAResourceProxy(XAResource xaResource)
    {

	if (logger__.isLoggable(Level.FINER))
	    DataLogger.enter(logger__, this, "createXAResourceProxy");

	// Each call builds a new handler and proxy. The pooled-connection handler keeps the first
	// result in xares_ so that one proxy is reused per resource.
	ProxiedXAResourceInvocationHandler proxiedXAResource = new ProxiedGenericXAResourceInvocationHandler(xaResource);
	Object retVal = ProxyCache.createInstance(xaResource, proxiedXAResource);

	if (logger__.isLoggable(Level.FINER))
	    DataLogger.exit(logger__, this, "createXAResourceProxy", retVal);

	return retVal;
    }

    // Get the logical and physical names for generic wrapper-based data sources
    // from the wrapper's custom api
    protected void getClientSettingsFromWrapper_()
    {
	// Only a PQDataSource wrapper tells these; another driver's data source leaves the defaults.
	if (!(target_ instanceof PQDataSource))
	    return;
	// The instanceof test above guarantees that this cast succeeds.
	PQDataSource bds = (PQDataSource) target_;

	// Set the names to report from information given to the wrapper
	monitoredDataSourceName_ = bds.getMonitoredDataSourceName();
	// The wrapper's host name, port and database name become the server, port and database that
	// monitoring reports.
	monitoredDatabaseServerName_ = bds.getHostName();
	monitoredDatabasePort_ = bds.getPortNumber();
	monitoredDatabaseName_ = bds.getDatabaseName();

	// Set the 'dataSourceName' to the wrapper's data source name
	dataSourceName_ = bds.getDataSourceName();
    }

    protected void initializeFirstConnectionData_(Connection connection)
    {
	try
	{
	    // Each call replaces any earlier bean. If a later step throws SQLException, the new bean
	    // keeps only the fields set before the failure.
	    firstConnectionBean_ = new DataBeanFirstConnection();
	    // This is a fixed two-element identifier array, stored as given.
	    firstConnectionBean_.pdqData_ = new String[] { "IBM InfoSphere Optim pureQuery Runtime", "3.300.29" };
	    // The UTC zone does not change this value, because getTimeInMillis is always milliseconds
	    // since the epoch.
	    firstConnectionBean_.startTimeUTC_ = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

	    firstConnectionBean_.databaseName_ = monitoredDatabaseName_;
	    // The server name is passed through Configuration.resolveToIPAddress before it is stored.
	    firstConnectionBean_.serverName_ = Configuration.resolveToIPAddress(monitoredDatabaseServerName_);
	    firstConnectionBean_.portNumber_ = monitoredDatabasePort_;
	    // This is the first call here that can throw SQLException; the catch below handles it.
	    DatabaseMetaData dbmd = connection.getMetaData();

	    firstConnectionBean_.databaseProductName_ = dbmd.getDatabaseProductName();
	    firstConnectionBean_.databaseProductVersion_ = dbmd.getDatabaseProductVersion();
	    firstConnectionBean_.driverName_ = dbmd.getDriverName();
	    firstConnectionBean_.driverVersion_ = dbmd.getDriverVersion();
	    firstConnectionBean_.dataSourceName_ = monitoredDataSourceName_;

	    // Send some bean-specific data
	    firstConnectionBean_.wasData_ = firstConnectionWasData_;
	   // Connection properties come only from a PQDataSource. A null result leaves the bean's
	   // connectionProperties_ untouched.
	   String props = target_ instanceof PQDataSource ? ((PQDataSource) target_).getConnectionPropertiesForMonitoring() : null;
	   if(props!=null)firstConnectionBean_.connectionProperties_=props;
	}
	catch (SQLException e)
	{
	    // Ignore, we can't get the MetaData.
	}
    }

    /**
     * Returns null, meaning no non-default client properties are reported for generic sources.
     */
    protected JSONObject getCurrentNonDefaultClientProperties_()
    {
	// Just return null for generic. We don't do this kind of inspection here.
	return null;
    }

    /**
     * No pull data is offered; callers get null for every opCode.
     */
    public Object[] pullData(int opCode)
    {
	return null;
    }

    @Override
    // Not OCM managed.
    public boolean isOCMManagedClient()
    {
	// Always reports the client as not OCM managed.
	return false;
    }

    /**
     * Registration is a no-op, so the settings and listener are ignored.
     */
    @Override
    public void registerDataSource(Object[] basicDataSourceSettings, Object[] basicPoolSettings, CMXListener listener)
    {
    }

}
