package com.ibm.pdq.cmx.internal.wrappers;

import com.ibm.db2.jcc.DB2BaseDataSource;
import com.ibm.pdq.cmx.client.CMXListener;
import com.ibm.pdq.cmx.client.DataSourceProxy;
import com.ibm.pdq.cmx.client.GenericInvoker;
import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.cmx.internal.controller.ControlDataSource;
import com.ibm.pdq.cmx.internal.controller.ControlDataSourcePool;
import com.ibm.pdq.cmx.internal.metadata.DataBeanFirstConnection;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;
import javax.transaction.xa.XAResource;

/**
This class wraps and/or extends driver implementations of javax.sql.DataSource, 
javax.sql.ConnectionPoolDataSource, and javax.sql.XADataSource.
Our wrapper is dynamically created as a Proxy, using JRE dynamic proxies, that
implements all the necessary interfaces of the wrapped DataSource object.
 */
public class ProxiedDataSource implements ManageableProxy, DataSourceProxy, GenericInvoker {

	//whether the first connection data has been reported to the monitor agent
	boolean firstConnectionDataReported_= false;
	/**
	 * Built once, by the first connection, then reused for every later report; a non-null value
	 * stops it from being rebuilt.
	 */
	DataBeanFirstConnection firstConnectionBean_ = null;
	//the driver's datasource object
	Object target_;

	//store the type of this object. Allowing for the case of the wrapper to be around 3 different interfaces: javax.sql.DataSource, javax.sql.ConnectionPoolDataSource, and javax.sql.XADataSource
	int type_;
	/**
	 * Set by the constructor from the first interface the target implements, with DataSource
	 * checked before XADataSource and ConnectionPoolDataSource.
	 */
	static final int TYPE_DATASOURCE = 1;
	static final int TYPE_CONNECTIONPOOLDATASOURCE = 2;
	static final int TYPE_XADATASOURCE = 3;
	
	// the "effective" monitor level that this datasource uses
	private int monitorLevel_;
	//the "effective" monitor enabled setting
	private int monitorEnabled_;
	//the "effective" monitor serverName
	private String monitorServer_;
	// the "effective" monitor port
	private int monitorPort_;
	//the collection interval used by the monitor agent
	private int monitorCollectionInterval_;
	//the data source's monitored data source name
	private String monitoredDataSourceName_;

	//the data source's server name
	private String monitoredDatabaseServerName_;
	/**
	 * Together with the server name and database name, this locates the control data source when
	 * there is no monitored data source name.
	 */
	private int monitoredDatabasePort_;
	private String monitoredDatabaseName_;
	
	//the monitor agent for this datasource
	private MonitorAgent monitorAgent_= null;
	
	//the controlDataSource obj for this datasource
	private ControlDataSource cds_ = null;

	//the version of the cds as of its last use
	private int cdsVersion_ = 0;

	/**
	 * Client-side settings go to the monitor agent at most once, and only while the control data
	 * source is still at version 0.
	 */
	private boolean clientSideLookupPerformed_ = false;
	
	/**
	 * Once true, later resolve calls keep the cached settings and no longer read the driver data
	 * source's properties.
	 */
	private boolean pulledWrapperProperties_ = false;
	
	//is this datasource monitored
	private boolean isMonitoring_;
	
	//logger for this proxiedDataSource
	private java.util.logging.Logger logger_ = Log.getGlobalLogger();
	
	/**
	 * Filled in by pushData with type 100 and copied into the first connection bean, so it is
	 * recorded only if it arrives before the first connection.
	 */
	Object[] firstConnectionWasData_;
	
	/**
	 * Constructor
	 */
	public ProxiedDataSource(Object target)
	{
		// The order matters for a target that implements more than one interface: DataSource wins,
		// then XADataSource. Any other object is rejected.
		if (target instanceof DataSource)
			type_ = TYPE_DATASOURCE;
		else if (target instanceof XADataSource)
			type_ = TYPE_XADATASOURCE;
		else if (target instanceof ConnectionPoolDataSource)
			type_ = TYPE_CONNECTIONPOOLDATASOURCE;
		else
			throw new RuntimeException("invalid argument, must be a datasource object");

		target_ = target;
		if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "<init>", "datasource proxy created for " + target);
	}


	/**
	 * Handles the interception of any getConnection method call on the DataSource, XADataSource and ConnectionPooDataSource.
	 * @param getConnectionMethod the Method object of the getConnection method that was called
	 * @param args an array of objects that should be passed to any invocation of the getConnectionmethod
	 * @param user for info purposes only. The user name passed to the getConnection method call
	 * @return either a wrapped Connection object or the driver's own object, depending on the type of datasource, as well as the monitor settings
	 * @throws Throwable
	 */
	public Object invokeGetConnection(Method getConnectionMethod, Object[] args, String user) throws Throwable {

		if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "invokeGetConnection", "");
		Object retVal = null;
		
		//resolve the monitor settings
		resolve();

		// Settings are resolved before the driver call, so the monitor agent given to the new
		// connection proxy reflects any control data source update.
		try {
			//call the actual getConnection method on the driver datasource object
			retVal = getConnectionMethod.invoke(target_, args);
		} catch (InvocationTargetException ite) {
			// The driver's own exception is rethrown instead of the reflection wrapper, so callers
			// see the SQLException they expect.
			Throwable targetException = ite.getTargetException();
			DataLogger.logThrowable(logger_, targetException);
			throw targetException;
		} catch (IllegalAccessException iae) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly (null, 
					Messages.getText ("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", getConnectionMethod.getName (), iae.getMessage ()), 
					iae, 
					10607);
		}
		
		//For a datasource, create a wrapped connection object for the object returned by the actual getConnection method call on the driver's datasource object
		//For a XADatasource, the wrapped connection object is created at a later point.
		if (type_ == TYPE_DATASOURCE)
		{
			//handle no-op monitor setting
			if(this.monitorEnabled_ != 2){
				// Only a plain DataSource is wrapped here. Pooled and XA connections are returned
				// unwrapped, and a monitorEnabled_ of 2 also returns the driver's own connection.
				retVal = createConnectionProxy((Connection) retVal,user,null);
			}
		}
				
		return retVal;
	}
	
	/**
	 * A routine to create a new connectionProxy, associate the new connection proxy to the proxied connection, and add the connection proxy to the cache.
	 * @param connection the real (non-wrapped) connection object returned by the driver.
	 * @param user used to report transaction information to the monitor.
	 * @param proxiedXAResource the proxied XAResource to associate with the connection (if it's an XA connection)
	 * @return the cached object.
	 */
	public Object createConnectionProxy(Connection connection,String user, XAResource proxiedXAResource){
		
		// This must run before the report below, since that report sends firstConnectionBean_.
		initializeFirstConnectionData(connection);
		
		// The first connection data is reported only once per data source. If no agent exists yet,
		// updateMonitorAgentWithSettings reports it when it creates one.
		if (!firstConnectionDataReported_ && monitorAgent_!= null)
		{
			monitorAgent_.reportFirstConnection(firstConnectionBean_);
			firstConnectionDataReported_ = true;
		}
		
		ProxiedConnection proxiedConnection = new ProxiedConnection(connection, monitorAgent_, user, this);
		Object retVal = ProxyCache.createInstance(connection, proxiedConnection);

		//If proxied XAResource exists, set its proxiedConnection to proxiedConnection just created.
		if (proxiedXAResource != null){
			
			// The XAResource has to be a proxy whose handler is a ProxiedXAResource, as
			// createXAResourceProxy builds; any other handler fails this cast.
			ProxiedXAResource proxiedXARes = (ProxiedXAResource)Proxy.getInvocationHandler(proxiedXAResource);
			proxiedXARes.proxiedConnection_ = proxiedConnection;
			
		}
		
		return retVal;
	}
	
	// Temporary hardcoded code.
	private void initializeFirstConnectionData(Connection c)
	{
		// Runs only for the first connection. A bean that was partly filled before an SQLException
		// is kept as it is and is not retried.
		if (firstConnectionBean_ != null)
			return;
		
		try {
			firstConnectionBean_ = new DataBeanFirstConnection();
			firstConnectionBean_.pdqData_ = new String[] { "IBM Data Studio pureQuery Runtime", "2.1.206" };
	
			// The DB2-specific fields are filled only when the target is a DB2 data source.
			DB2BaseDataSource db2ds = (target_ instanceof DB2BaseDataSource) ? (DB2BaseDataSource)target_ : null;
	
			firstConnectionBean_.startTimeUTC_ = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
			if (db2ds != null) {
				firstConnectionBean_.databaseName_ = db2ds.getDatabaseName();
				firstConnectionBean_.serverName_ = db2ds.getServerName();
				firstConnectionBean_.portNumber_ = db2ds.getPortNumber();
			}
			
			// from Connection.getMetaData(),
			DatabaseMetaData dbmd = c.getMetaData();
		
			firstConnectionBean_.databaseProductName_ = dbmd.getDatabaseProductName();
			firstConnectionBean_.databaseProductVersion_ = dbmd.getDatabaseProductVersion();
			firstConnectionBean_.driverName_ = dbmd.getDriverName();
			firstConnectionBean_.driverVersion_ = dbmd.getDriverVersion();
			
			if (db2ds != null)
				firstConnectionBean_.dataSourceName_ = db2ds.getMonitoredDataSourceName();
			firstConnectionBean_.wasData_ = firstConnectionWasData_;
	
			if (db2ds != null)
				firstConnectionBean_.connectionProperties_ = db2ds.getProperties().toString();
		}
		catch(SQLException e) {
		}		
	}
	
	/**
	 * This method is used to resolve the monitor properties for this data source to use to determine how
	 * monitoring is handled. 
	 * 
	 */
	private void resolve(){
		
		//if we haven't pulled properties from the data source object yet, do so now.
		if(!pulledWrapperProperties_){
			// The settings are read from the driver data source once and cached.
			getClientSettingsFromWrapper();
		}
				
		//handle no-op monitor setting
		if(monitorEnabled_ == 2){
			// With a monitorEnabled_ of 2, no control data source lookup happens and no monitor
			// agent is set up.
			return;
		}
		
		//if we have no cds yet, look it up
		if(cds_ == null){
			//look up the cds that's appropriate for this data source object
			cds_ = ControlDataSourcePool.getInstance().getPooledInstanceOrCreateCDS(Service.ControllerType.OPM, null, 0, monitoredDataSourceName_, monitoredDatabaseServerName_, ""+monitoredDatabasePort_, monitoredDatabaseName_, null);
		}
		// This runs on every resolve so that a newer control data source version is picked up.
		updateMonitorAgent();
	}
	
	/**
	 * Version 0 means the control data source has no data, so client-side settings are used once.
	 * A higher version is applied only when it is newer than cdsVersion_.
	 */
	private void updateMonitorAgent()
	{
		if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "updateMonitorAgent", "called");
		//if for whatever reason our cds is null, we can't update the monitor agent
		if(cds_ == null){
			return;
		}
		
		//there was no initial cds data so we need to initalize our monitor agent with client side settings
		if(cds_.getVersion() == 0){
			//if we have not performed a client side lookup, then do so now and update the monitor agent.
			//if we have already done the client side lookup, we don't need to do it again.
			if(!clientSideLookupPerformed_ ){
				if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "updateMonitorAgent", "initializing monitor agent with client side settings");
				updateMonitorAgentWithSettings(monitorEnabled_,monitorServer_,monitorPort_,monitorLevel_,monitorCollectionInterval_);
				clientSideLookupPerformed_ = true;
			}
		}else {	//cds initial data exists, so just update the monitor agent once (or if the cds was updated)
			if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "updateMonitorAgent", "checking if cds is updated");
			if(cds_.getVersion() > cdsVersion_){
				if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "updateMonitorAgent", "cds update detected");
				// The values are read and the version is recorded under the control data source's
				// lock, so the settings and cdsVersion_ come from the same update.
				synchronized (cds_) {
					//retrieve the updated properties
					updateMonitorAgentWithSettings(cds_.getPropertyValue("monitorEnabled", monitorEnabled_),
													cds_.getPropertyValue("monitorServerName", monitorServer_), 
													cds_.getPropertyValue("monitorPort", monitorPort_),
													cds_.getPropertyValue("monitorLevel", monitorLevel_),
													cds_.getPropertyValue("monitorCollectionInterval", monitorCollectionInterval_));
					//update the data source's current version of the cds to reflect the cds's current version
					cdsVersion_ = cds_.getVersion();
				}
			}
		}
	}

	/**
	 * A logical name takes precedence. The server, port and database form the key only when the
	 * logical name is null.
	 */
	public static String createKey(
		String logicalName,
		String monitoredDatabaseServerName,
		String monitoredDatabaseServerPort,
		String monitoredDatabaseName)
	{
		if (logicalName != null)
			return ControlDataSourcePool.createKey(logicalName);
		else
			return ControlDataSourcePool.createKey(monitoredDatabaseServerName, monitoredDatabaseServerPort, monitoredDatabaseName, null, true);
	}
	
	
	/**
	 * Applies the given monitor settings, creating, updating or dropping the monitor agent.
	 */
	private void updateMonitorAgentWithSettings(int monitorEnabled, String monitorServer,
												int monitorPort, int monitorLevel, int monitorCollectionInterval){
		// Monitoring needs all three: an enabled value of 1, a server name, and a positive port.
		// For example, port 0 turns monitoring off.
		if(monitorEnabled == 1 && monitorServer != null && monitorPort > 0){
			isMonitoring_ = true;
		}else {
			isMonitoring_ = false;
		}
		
		//monitoring is enabled. If the monitor agent is null, then we need to instantiate it.
		//Otherwise, only update
		if(isMonitoring_ ){
			if(monitorAgent_ == null){
				try{
					// A failure here leaves monitorAgent_ null, so the next update tries again.
					monitorAgent_ = Service.getMonitorAgent(1, monitorServer, monitorPort, monitorCollectionInterval, null, null, null, null, null, null);
					if (firstConnectionBean_ != null)
					{
						monitorAgent_.reportFirstConnection(firstConnectionBean_);
						firstConnectionDataReported_ = true;
					}
					else
						firstConnectionDataReported_ = false;

				}catch(Exception ex){
					//suppress this exception. We don't want to log any monitoring problems here.
				}
			}else{
				// An existing agent is updated in place rather than replaced.
				monitorAgent_.update(1, monitorEnabled, monitorServer, monitorPort, monitorLevel, monitorCollectionInterval, null, null, null, null, null);
			}
		}else{//monitioring is off, null out the monitor agent
			// Once the agent is dropped, new connection proxies are created without one.
			monitorAgent_ = null;
		}
		
		
	}
	
	/**
	 * This method pulls the client side monitor properties from the data source object and sets the necessary
	 * fields appropriatly. This method also initializes fields that are used by the cds.
	 * Future calls to this method will not have any effect as the monitoring paramters have already been pulled
	 * from the data source object and set appropriatly.
	 * 
	 *
	 */
	private void getClientSettingsFromWrapper(){
		
		// The pulledWrapperProperties_ check is repeated here, so calling this directly is also
		// idempotent.
		if (logger_ != null) DataLogger.enter(logger_, this, "getClientSettingsFromWrapper");
		if(!pulledWrapperProperties_){
	
			// A target that is not a DB2 data source leaves every setting at its default, so
			// monitorEnabled_ stays 0 and no server is set.
			if(target_ instanceof DB2BaseDataSource){
				
				DB2BaseDataSource bds = (DB2BaseDataSource)target_;
				monitorEnabled_ = bds.getMonitorEnabled();
				
				// Only 0, 1 and 2 are accepted. Any other value fails the first getConnection call
				// with error 10605.
				if (monitorEnabled_ != 2 &&
				    monitorEnabled_ != 1 &&
				    monitorEnabled_ != 0)
				{
					throw
					ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly
					(	null,
							Messages.getText("ERR_INVALID_MONITOR_ENABLED", monitorEnabled_), null,
							10605);
				}
					
				monitorServer_ = bds.getMonitorServerName();
				monitorPort_ = bds.getMonitorPort();
				monitorCollectionInterval_ = bds.getMonitorCollectionInterval();

				monitoredDataSourceName_ = bds.getMonitoredDataSourceName();

				monitoredDatabaseServerName_ = bds.getServerName();
				monitoredDatabasePort_ = bds.getPortNumber();
				monitoredDatabaseName_ = bds.getDatabaseName();
			}
			pulledWrapperProperties_ = true;
		}

		if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "getClientSettingsFromWrapper",
				"wrapper settings:: " +
				"monitorEnabled: " + monitorEnabled_ + " " +
				"monitorServer_: " + monitorServer_ + " " +
				"monitorPort_: " + monitorPort_ + " " +
				"monitorCollectionInterval: " + monitorCollectionInterval_ + " " +
				"monitoredDataSourceName: " + monitoredDataSourceName_ +
				" monitoredDatabaseServerName: " + monitoredDatabaseServerName_ +
				" monitoredDatabasePort: " + monitoredDatabasePort_ +
				" monitoredDatabaseName: " + monitoredDatabaseName_
		);
		if (logger_ != null) DataLogger.exit(logger_, this, "getClientSettingsFromWrapper", null);
	}
	
	/**
	 * Brings the agent up to date with any newer control data source settings before returning it.
	 * The result may be null.
	 */
	MonitorAgent getUpdatedMonitorAgent()
	{
		updateMonitorAgent();
		return monitorAgent_;
	}
	
	/**
	 * This method is used to receive monitor messages sent to the data source object.
	 * Data of type 100 is kept as the first connection's data; other types are only logged.
	 */
	public void pushData(int dataType, Object[]object, boolean isManaged)
	{
		// Only type 100 is kept. Every other type is logged and dropped.
		if (dataType == 100)
				firstConnectionWasData_ = object;		
		else {
			if (logger_ != null) DataLogger.logMonitorMessage(logger_, this, "pushData", "unknown data type: " + dataType);
		}					
	}
	
	/**
	 * Whether this datasource is currently monitored.
	 */
	public boolean isMonitoring(){
		return isMonitoring_;
	}
	
	/**
	 * The returned proxy is the one createConnectionProxy later links to its ProxiedConnection.
	 */
	public Object createXAResourceProxy(XAResource c){
		//Create the ProxiedXAResource
        ProxiedXAResource proxiedXAResource = new ProxiedXAResource(c);
		//Create instance.
        Object retVal = ProxyCache.createInstance(c, proxiedXAResource);
        return retVal;
	}

    /** This proxy offers no data of any type to pull (see ManageableProxy.pullData). */
    public Object[] pullData(int dataType) {
        return null;
    }

	/** Like the generic data source proxy, this one is not managed by an OCM controller: it registers nothing. */
	public boolean isOCMManagedClient() {
		return false;
	}

	public void registerDataSource(Object[] basicDataSourceSettings, Object[] basicPoolSettings, CMXListener listener) {
	}
}
