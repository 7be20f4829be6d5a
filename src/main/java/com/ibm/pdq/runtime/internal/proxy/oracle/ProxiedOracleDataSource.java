/*
 * Data source wrapper for Oracle that builds connection and XA resource proxies with Oracle
 * handlers. It also reads the monitored server location from the driver's connection properties.
 * createMaterialConnectionProxy_ gathers the product data, builds both handlers, links the
 * connection to a given XA resource and returns a proxy. initializeFirstConnectionData_ does its
 * work only until the first-connection bean exists.
 */
package com.ibm.pdq.runtime.internal.proxy.oracle;

import com.ibm.pdq.runtime.internal.proxy.ProxiedXAResourceInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericDataSource;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.oracle.OracleConnectionExecutionHandler;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;

import javax.transaction.xa.XAResource;

import oracle.jdbc.driver.OracleConnection;

/**
 * ProxiedOracleDataSource defines specialized functionality specific to ProxiedJdbcDataSource.
 */
public class ProxiedOracleDataSource extends ProxiedGenericDataSource{
	
	String pdqProperties_;
	
	public ProxiedOracleDataSource(Object target)
	{
		super(target);
	}
	
	public String getPdqProperties() 
	{
		return pdqProperties_;
	}
	
	public void setPdqProperties(String pdqProperties)
	{
		pdqProperties_ = pdqProperties;	
	}
	
	@Override
	public Object createMaterialConnectionProxy_(Connection connection, String user, XAResource proxiedXAResource) throws SQLException
	{
		// Metadata is read once here and handed to both the execution handler and the connection
		// handler, so both see the same product name and version.
		DatabaseMetaData dbMetaData = connection.getMetaData();
		String dbproductName = dbMetaData.getDatabaseProductName();
		String dbproductVersion = dbMetaData.getDatabaseProductVersion();
		int dbMajorVersion = dbMetaData.getDatabaseMajorVersion();
		int dbMinorVersion = dbMetaData.getDatabaseMinorVersion();
		
		OracleConnectionExecutionHandler connectionExecutionHandler;
		connectionExecutionHandler = new OracleConnectionExecutionHandler(connection, target_, null, dbproductName, dbproductVersion, dbMajorVersion, dbMinorVersion);
		
		ProxiedOracleConnectionInvocationHandler proxiedConnection;
		proxiedConnection = new ProxiedOracleConnectionInvocationHandler(connection, connectionExecutionHandler, monitorAgent_, user, this, dbproductName, dbproductVersion);

		// A non-null proxiedXAResource must be a dynamic proxy whose handler is a
		// ProxiedXAResourceInvocationHandler, or the cast below fails.
		if (proxiedXAResource != null) {
			//this is an XAConnection and not a conventional Connection
			ProxiedXAResourceInvocationHandler proxiedXARes = (ProxiedXAResourceInvocationHandler)Proxy.getInvocationHandler(proxiedXAResource);
			
			//associate this connection to the XA resource, this will be the logical Xaction connection 
			proxiedXARes.setProxiedConnection(proxiedConnection);
		}

		// The handler is built first because the proxy needs it. The proxy is then set back on the
		// handler so the handler knows the object callers hold.
		Object retVal = ProxyCache.createInstance(connection, proxiedConnection);
		//associate the dynamic proxy to its ConnectionWrapper
		proxiedConnection.setConnectionProxy(retVal);
		return retVal;
		
	}
	@Override
	public Object createXAResourceProxy(XAResource c)
	{
		if (logger__.isLoggable(Level.FINER)) 
			DataLogger.enter(logger__, this, "createXAResourceProxy");

		//create custom XAResourceWrapper and dynamic proxy
		ProxiedXAResourceInvocationHandler proxiedXAResource = new ProxiedOracleXAResourceInvocationHandler(c);
		// The proxy returned here is what the XA connection handler caches in its xares_ field.
		Object retVal = ProxyCache.createInstance(c, proxiedXAResource);
		
		
		if (logger__.isLoggable(Level.FINER)) 
			DataLogger.exit(logger__, this, "createXAResourceProxy", retVal);
			
		return retVal;
	}
	
	@Override
	protected void initializeFirstConnectionData_(Connection c) 
	{
		// Once the first-connection bean exists, later connections change nothing here.
		if (firstConnectionBean_ != null)
			return;
			
		// The cast requires c to be an oracle.jdbc.driver.OracleConnection, and any other
		// connection type throws ClassCastException.
		OracleConnection oracleConnection = (OracleConnection) c;
		Properties oraProps = oracleConnection.getProperties();
		if(oraProps != null) {
			String propsValue = null;
			
			//expected as server:port:database
			propsValue = oraProps.getProperty("database");
			if (propsValue != null) {
				// For example, dbhost:1521:ORCL gives server dbhost, port 1521 and database ORCL,
				// and marks the backend location as newly known.
				String[] propsValueArray = propsValue.split(":");
				monitoredDatabaseServerName_ = propsValueArray[0];
				monitoredDatabasePort_ = Integer.parseInt(propsValueArray[1]);
				monitoredDatabaseName_ = propsValueArray[2];
				haveNewActualBackendLocation_ = true;
			}
		}
	
		// The superclass call is relied on to create firstConnectionBean_, which is written just
		// after it. The Oracle properties text becomes its connectionProperties_.
		super.initializeFirstConnectionData_(c);
		//use oraclePropertiesTo update the first connection bean
		if(oraProps != null) {
			firstConnectionBean_.connectionProperties_ = oraProps.toString();
		}
	}		
}
