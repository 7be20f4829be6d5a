package com.ibm.pdq.runtime.internal.proxy.db2;

import com.ibm.db2.jcc.DB2BaseDataSource;
import com.ibm.db2.jcc.PDQConnection;
import com.ibm.db2.jcc.am.GlobalProperties;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.internal.controller.ControlDriver;
import com.ibm.pdq.cmx.internal.json4j.JSONObject;
import com.ibm.pdq.cmx.internal.metadata.ClientProfileUtil;
import com.ibm.pdq.cmx.internal.metadata.DataBeanFirstConnection;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.ProxiedXAResourceInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.db2.DB2ConnectionExecutionHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.transaction.xa.XAResource;

/**
 * ProxiedDB2DataSource is a DB2 specific implementation of ProxiedJdbcDataSource,
 * a DataSource proxy implementation.
 * Methods exist for putting the pureQuery data collection and monitoring functionality
 * in front of a DB2 data source.
 */
public class ProxiedDB2DataSource
extends ProxiedJdbcDataSource 
{   
    // Used to keep track of DB2 default properties
    private static Properties defaultProperties_;  
    
    // A map of known monitor URLs keyed by db server name/port/db name.
    private static Map<String,String> monitorUrlByServerIPPortDBName__ = Collections.synchronizedMap(new HashMap<String,String>());

    /**
     * Constructor
     * 
     * @param object - Object implementing this data source.
     */
    public ProxiedDB2DataSource(Object object)
    {        
        super(object);
        DB2BaseDataSource ds = (DB2BaseDataSource)object;
        // The defaults are captured once, from the first instance whose getProperties call
        // succeeds, and then shared by every instance; getCurrentNonDefaultClientProperties_
        // compares against them.
        if (defaultProperties_ == null) {
            try {
                defaultProperties_ = (Properties) ((DB2BaseDataSource)object).getProperties();
            }
            catch(SQLException e) {
                // On failure the defaults stay null, so a later instance tries again, and until
                // then every property counts as non-default.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @see ProxiedJdbcDataSource#invokeGetConnection(Method, Object[], String)
     */
    public Object invokeGetConnection(Method method, Object[] args, String user) throws Throwable
    {
        if (logger__.isLoggable (Level.FINER)) {
            DataLogger.logMonitorMessage(logger__,this,"invokeGetConnection","");
        }
        // The connection is refused when the JCC driver is present but below the prerequisite
        // level, unless pdq.disableJDBCPrerequisiteEnforcement is "true" in any letter case.
        if (Configuration.isJCCPresent__ && !Configuration.isJCCAtPrerequisiteLevel__ &&
                !DataProperties.getProperty("pdq.disableJDBCPrerequisiteEnforcement").equalsIgnoreCase("true")) {
            // Message code 10680 goes with the unsupported-version text from Configuration; no
            // connection is requested from the underlying data source.
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Configuration.getJCCVersionNotSupportedMessage(), null,
                                                                            10680);
        }
        // When the level check passes, the superclass obtains the physical connection and wraps
        // it.
        return super.invokeGetConnection(method, args, user);
    }

    /**
     * Creates the connection proxy for a connection of the underlying data source.
     * If an XAResource proxy is given, its handler is linked to the new
     * connection handler.
     * 
     * @param conn
     *            - Connection supplied by underlying data source.
     * @param user
     *            - The user of this connection.
     * @param xaResProxy
     *            - The corresponding proxy XA resource.
     */
    public Object createMaterialConnectionProxy_(Connection conn, String user, XAResource xaResProxy) throws SQLException
    {
        // The global driver property snapshot may be null, for example when GlobalProperties
        // cannot be loaded; the execution handler receives it either way.
        String jccGlobalPropertyString = getJccGlobalProperty();
        // Metadata is read once from the physical connection, and the product name and version are
        // passed to both handlers so neither has to query again.
        DatabaseMetaData dbMd = conn.getMetaData();
        String dbproductName = dbMd.getDatabaseProductName();
        String dbproductVersion = dbMd.getDatabaseProductVersion();
        int dbMajorVersion = dbMd.getDatabaseMajorVersion();
        int dbMinorVersion = dbMd.getDatabaseMinorVersion();
        // The execution handler holds the physical connection, the wrapped data source and the
        // database version numbers.
        DB2ConnectionExecutionHandler connectionExecutionHandler = new DB2ConnectionExecutionHandler(
                conn, (DB2BaseDataSource) target_, jccGlobalPropertyString, dbproductName, dbproductVersion, dbMajorVersion, dbMinorVersion);
        // The invocation handler intercepts calls on the connection proxy and hands execution work
        // to the handler built above; it also keeps this data source and monitorAgent_.
        ProxiedDB2ConnectionInvocationHandler connectionProxyHandler = 
            new ProxiedDB2ConnectionInvocationHandler(conn, connectionExecutionHandler, monitorAgent_, user, this, dbproductName, dbproductVersion);

        // Linking only happens when an XA proxy is supplied, so the XA resource handler can reach
        // the connection handler of the same physical connection.
        if (xaResProxy != null) {
            // The cast requires xaResProxy to be a java.lang.reflect.Proxy whose handler is a
            // ProxiedXAResourceInvocationHandler, as createXAResourceProxy produces.
            ProxiedXAResourceInvocationHandler xaResProxyHandler = (ProxiedXAResourceInvocationHandler) Proxy
                    .getInvocationHandler(xaResProxy);
            xaResProxyHandler.setProxiedConnection(connectionProxyHandler);
        }

        // Always wrap in a cache.
        Object connectionProxy = ProxyCache.createInstance(conn, connectionProxyHandler);
        // The handler gets its own proxy only after the proxy exists, and it is set before the
        // proxy is returned, so the handler never runs without it.
        connectionProxyHandler.setConnectionProxy(connectionProxy);
        return connectionProxy;
    }

    // Create an XAResource proxy for the given XAResource.
    public Object createXAResourceProxy(XAResource xaResourceMaterial)
    {
        if (logger__.isLoggable (Level.FINER)) {
            DataLogger.enter (logger__,this,"createXAResourceProxy");
        }
        // The DB2 handler subclass is used so XA calls get DB2 handling; setProxiedConnection is
        // called on it later if a connection is created for this resource.
        ProxiedXAResourceInvocationHandler xaResourceProxyHandler = 
            new ProxiedDB2XAResourceInvocationHandler(xaResourceMaterial);

        // ProxyCache builds the proxy object around the material XA resource and its handler.
        Object xaResourceProxy = ProxyCache.createInstance(xaResourceMaterial, xaResourceProxyHandler);

        if (logger__.isLoggable (Level.FINER)) {
            DataLogger.exit (logger__,this,"createXAResourceProxy",xaResourceProxy);
        }
        return xaResourceProxy;
    }

    /**
     * This method takes the snapshot of pureQuery properties which come from DB2 driver's trace properties
     * 
     * @return pureQuery properties that came from DB2 driver as a string, or null if unavailable.
     */
    private String getJccGlobalProperty()
    {
        String jccGlobalPropertyString = null;
        try {
            // The pdqProperties value is read from the driver's global properties.
            jccGlobalPropertyString = GlobalProperties.getJccGlobalProperty("pdqProperties", false);
        }
        catch (NoClassDefFoundError e2) {
            // continue on, not a fatal error
        }
        return jccGlobalPropertyString;
    }

    /**
     * Called at first connection. Extracts information from the client's
     * connection and wrapper not accessible from the server side monitor and
     * stores that information in the firstConnectionBean_, and looks up the
     * monitor URL from the driver if none is configured.
     * 
     * @param connection -
     *            The newly created connection.
     */
    protected void initializeFirstConnectionData_(Connection connection)
    {
        // Only SQLException is caught, so a failure partway leaves firstConnectionBean_ partly
        // filled, and the fields already set stay set.
        try {
            // First extract information from the client's connection and
            // wrapper not
            // accessible from the server side monitor and store that information
            // in
            // the bean.
            firstConnectionBean_ = new DataBeanFirstConnection();
            // The runtime name and version pair is fixed here, not read from the environment.
            firstConnectionBean_.pdqData_ = new String[]{"IBM InfoSphere Optim pureQuery Runtime", "3.300.29"};

            // The cast requires target_ to be a DB2BaseDataSource; it supplies the database
            // location and monitoring names below.
            DB2BaseDataSource db2ds = (DB2BaseDataSource) target_;

            // Set the start time (in milliseconds, UTC) of the data generation
            // and
            // store this in the bean.
            firstConnectionBean_.startTimeUTC_ = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

            // Get the database location from the data source wrapper
            firstConnectionBean_.databaseName_ = db2ds.getDatabaseName();
            // The server name is resolved to an IP address, so the monitor URL cache key built
            // further down is keyed by address, not host name.
            firstConnectionBean_.serverName_ = Configuration.resolveToIPAddress(db2ds.getServerName());
            firstConnectionBean_.portNumber_ = db2ds.getPortNumber();

            // Get DataBase metadata
            DatabaseMetaData dbmd = connection.getMetaData();
            firstConnectionBean_.databaseProductName_ = dbmd.getDatabaseProductName();
            firstConnectionBean_.databaseProductVersion_ = dbmd.getDatabaseProductVersion();
            // Configured driver name and version overrides take precedence over the values the
            // connection metadata reports.
            if (driverNameOverride_ != null)
                firstConnectionBean_.driverName_ = driverNameOverride_;
            else
                firstConnectionBean_.driverName_ = dbmd.getDriverName();
            if (driverVersionOverride_ != null)
                firstConnectionBean_.driverVersion_ = driverVersionOverride_;
            else
                firstConnectionBean_.driverVersion_ = dbmd.getDriverVersion();

            // Get datasourceName of the wrapper
            firstConnectionBean_.dataSourceName_ = db2ds.getMonitoredDataSourceName();
            // firstConnectionWasData_ is copied as it stands.
            firstConnectionBean_.wasData_ = firstConnectionWasData_;
            // The whole property set of the wrapped data source is recorded as a string.
            firstConnectionBean_.connectionProperties_ = db2ds.getProperties().toString();

            // Get the actual location name and product ID of the database to which we have a connection
            // from the driver connection.
            if (Configuration.extendedInsightMonitorProtocolClientMaxLevel__ >= 3) {
                // The product id is kept only long enough to decide whether the reported location
                // replaces monitoredLocationName_.
                String targetPrdid = null;
                // The result of pullData(3000) is read by position: 0 is the location name
                // (trimmed), 1 the product id, 2 the gateway product id, and 3, if present, the
                // controller URL.
                Object[] connectionSpecificData = ((PDQConnection)connection).pullData(3000);
                if (connectionSpecificData != null) {
                    firstConnectionBean_.actualBackendLocationName_ = (connectionSpecificData[0] == null) ? null : ((String)connectionSpecificData[0]).trim();
                    targetPrdid = (connectionSpecificData[1] == null) ? null : (String)connectionSpecificData[1];
                    firstConnectionBean_.setGatewayPrdid((connectionSpecificData[2] == null) ? null : (String)connectionSpecificData[2]);
                    // The controller URL slot is optional; a three-element result leaves
                    // dbControllerURL_ unchanged.
                    if (connectionSpecificData.length >= 4) {
                        dbControllerURL_ = (String)connectionSpecificData[3];
                    }
                    if (logger__.isLoggable(Level.FINER)) {
                        DataLogger.logMonitorMessage(logger__,this,"initializeFirstConnectionData_","gateway and location information " +
                            "retrieved from driver: {" + connectionSpecificData[0] + ", " + connectionSpecificData[1] + ", " + connectionSpecificData[2] + "}");
                    }
                }
                // Continue here if new actual backend location obtained in a branch above.
                if (firstConnectionBean_.actualBackendLocationName_!=null && targetPrdid!=null && Configuration.isProductDB2Z(targetPrdid)) {
                    // The location reported by the driver replaces monitoredLocationName_ only
                    // when both it and the product id are present and Configuration.isProductDB2Z
                    // accepts the id; haveNewActualBackendLocation_ records that change.
                    monitoredLocationName_ = firstConnectionBean_.actualBackendLocationName_;
                    haveNewActualBackendLocation_ = true;
                }
            }

            // Check for a monitor URL provided by the driver when none is configured.
            if (Configuration.isMonitorSPSupported__) {
                // The driver is asked only when no monitor URL is configured anywhere: no
                // monitorServer_, no dbControllerURL_ (which the block above may just have set),
                // no pdq.cmx.controllerURL property, and this process is not marked with
                // pdq.cmx.server.
                String controllerURL = DataProperties.getProperty("pdq.cmx.controllerURL");
                Boolean cmxServerProcess = DataProperties.getPropertyBoolean("pdq.cmx.server");
                if ((monitorServer_ == null && dbControllerURL_ == null && controllerURL == null) && !cmxServerProcess) {
                    String server =
                         "" + firstConnectionBean_.serverName_ +
                         ":" + firstConnectionBean_.portNumber_ +
                         "/" + firstConnectionBean_.databaseName_;
                    // A cached URL skips the driver round trip for later data sources that point
                    // at the same server, port and database.
                    if (monitorUrlByServerIPPortDBName__.containsKey(server)) {
                        monitorURLFromStoredProc_ = monitorUrlByServerIPPortDBName__.get(server);
                    }
                    else {
                        // Ask the driver and cache the result for this server.
                        Object[] connectionSpecificData = ((PDQConnection)connection).pullData(3003);
                        // A null driver result caches nothing, so the next first connection to
                        // that server asks again.
                        if (connectionSpecificData != null) {
                            // Only index 0 of the pullData(3003) result is used, and it is stored
                            // in the shared map for other instances.
                            monitorURLFromStoredProc_ = (String)connectionSpecificData[0];
                            monitorUrlByServerIPPortDBName__.put(server, monitorURLFromStoredProc_);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // continue on, not a fatal error
            if (logger__.isLoggable(Level.FINER)) {
                // The failure is only logged, at FINER, and connection setup continues with
                // whatever data was gathered.
                logger__.log(Level.FINER, "Error ignored in initializeFirstConnectionData_()", e);
            }
        }
    }

  /**
	 * This method sets the client configuration properties from the pureQuery wrapper 
	 *  
	 */
 
	protected void getClientSettingsFromWrapper_() { 

    // If target_ is not a DB2BaseDataSource, every monitor field keeps its previous value and only
    // the log line below runs.
    if (target_ instanceof DB2BaseDataSource) {
      DB2BaseDataSource bds = (DB2BaseDataSource) target_;
      // Get the monitor configuration from the wrapper
      monitorEnabled_ = bds.getMonitorEnabled();
      // Only 0, 1 and 2 are accepted for monitorEnabled_; any other value, for example 3, raises
      // error 10605 with the value in the message, and the remaining fields are not read.
      if (monitorEnabled_ == 2 ||
          monitorEnabled_ == 1 ||
          monitorEnabled_ == 0) {
      }
      else {
        Object[] messageArgs = new Object[1];
        messageArgs[0] = monitorEnabled_;
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
            Messages.getText("ERR_INVALID_MONITOR_ENABLED", messageArgs), null,
            10605);     
      }
      // The monitor server, port and interval, and the monitored names and location, are copied
      // from the wrapper each time this runs.
      monitorServer_ = bds.getMonitorServerName();
      monitorPort_ = bds.getMonitorPort();
      monitorCollectionInterval_ = bds.getMonitorCollectionInterval();
      monitoredDataSourceName_ = bds.getMonitoredDataSourceName();
      monitoredDatabaseServerName_=bds.getServerName();
      monitoredDatabasePort_=bds.getPortNumber();
      monitoredDatabaseName_ =bds.getDatabaseName();
      dataSourceName_ = bds.getDataSourceName();
      
      // set the profile name if the CMX protocol level is 5 or more 
      if (Configuration.isJCCAtCMX5ProtocolLevel__){
       // The wrapper's profile name is read only when the driver supports CMX protocol level 5;
       // otherwise profileName_ is left unchanged.
       profileName_ = bds.getProfileName(); 
      }
       
    }
    // The log lists the settings just read, or the previous values when the wrapper type did not
    // match.
    if (logger__.isLoggable (Level.FINER)) {
      DataLogger.logMonitorMessage(logger__,this,"getClientSettingsFromWrapper",
          "wrapper settings:: monitorEnabled: "+monitorEnabled_+" monitorServer_: "+monitorServer_+
           " monitorPort_: "+monitorPort_+" monitorCollectionInterval: "+monitorCollectionInterval_+
           " monitoredDataSourceName: "+monitoredDataSourceName_  +
           " monitoredDatabaseServerName: "+monitoredDatabaseServerName_ +
           " monitoredDatabasePort: "+monitoredDatabasePort_+
           " monitoredDatabaseName: "+ monitoredDatabaseName_  );
    } 
  }

  /**
   * Returns pertinent PDQ client properties to be sent for controller auto configuration 
   * @return a non-default properties object in JSON format 
   *  
   */
  protected JSONObject getCurrentNonDefaultClientProperties_() {      
    try {
      // Properties are read fresh from the wrapped data source on each call, so recent pushDown
      // changes appear in the result.
      Properties p = ((DB2BaseDataSource)target_).getProperties();
      Iterator it = p.keySet().iterator();
      JSONObject json = new JSONObject();
      while(it.hasNext()) {
       String key = (String)it.next();
       String value = p.getProperty(key);
       // Properties equal to the captured defaults, and the password, are left out. A key missing
       // from the defaults is treated as non-default.
       Object defaultValue = (defaultProperties_ == null) ? null : defaultProperties_.get(key);
       // Example: defaults {a=1, c=3} and current {a=1, b=2, c=4, password=x} give {b:2, c:4}; a
       // matches its default, and password is always excluded.
       if ((defaultValue == null || !defaultValue.equals(value)) && !key.equals("password")){
         json.put(key, value); 
       }
      }      
      return json;
    }
    catch(SQLException e) {
      // After a SQLException the trace is printed and the method returns null, not an empty
      // object.
      e.printStackTrace();
    }
    return null;
  }
 
  /**
   * Returns null for every op code.
   */
  public Object[] pullData(int opCode) { 
      return null;
  }
  
  protected void applyStaticPushDownProperties(){
    
      // Null when no data source profile is available, in which case only the driver-level part
      // below runs.
      Profile.DataSource dsProfile = compositecds_.getDataSourceProfile();
      Database database = null;
      Properties specialRegisters = null;
      // The driver profile comes from the ControlDriver singleton and is shared by every data
      // source in the process.
      Profile.Driver driverProfile = ControlDriver.getInstance().getDriverProfile();
      // The pushDown calls add error entries to these lists; each entry is an Object[] that
      // ClientProfileUtil.getPushDownError converts.
      ArrayList dataSourceErrors = new ArrayList();
      ArrayList driverErrors = new ArrayList();
      ArrayList<PushDownError> pushDownErrors = new ArrayList();
      Database targetDatabase = null;
      int port = 0;    
  
      if (logger__.isLoggable (Level.FINER)) {
          DataLogger.enter (logger__,this,"applyStaticPushDownProperties");
      }

      // The global pushdown lock keeps this block from running in two data sources at once, so the
      // check and the setting of the static-applied flag happen together.
      synchronized (ClientProfileUtil.globalPushdownLock_){
          // Driver-level settings are applied at most once per ControlDriver; later calls find the
          // flag set and skip this block.
          if(driverProfile != null && !ControlDriver.getInstance().getStaticDriverProfileApplied()){
              // Holding the profile's lock keeps its directives and special registers consistent
              // while they are read and applied.
              synchronized (driverProfile){
                  HashMap jccOverrides = driverProfile.getJccDirectives();
                  specialRegisters = driverProfile.getSpecialRegisters();
                  if(jccOverrides != null){
                      // The JCC directives are pushed only when the driver supports CMX level 5,
                      // and the profile version is recorded only when pushDown does not throw.
                      if(Configuration.isJCCAtCMX5ProtocolLevel__){
                          try{
                              if (logger__.isLoggable(Level.FINEST)){
                                  logger__.log(Level.FINEST,"Applying static driver overrides : " + jccOverrides);   
                              }
                              GlobalProperties.pushDown(true, jccOverrides, driverErrors);
                              ControlDriver.getInstance().setDriverProfileVersion(driverProfile.getVersion());
                          }
                          catch (SQLException se){
                              if (logger__.isLoggable(Level.FINEST)){
                                  DataLogger.logTrappedException (logger__,this, "applyStaticPushDownProperties", se, null);                    
                              }
                          }
                      }
                  }
                  // Special registers need CMX level 9; any Throwable from setting them is logged
                  // at FINEST and does not stop the method.
                  if(Configuration.isJCCAtCMX9ProtocolLevel__){
                      if(specialRegisters != null){
                          try{
                              if (logger__.isLoggable(Level.FINEST)){
                                  logger__.log(Level.FINEST,"Applying static driver specialRegister : " + specialRegisters);   
                              }
                              ((DB2BaseDataSource) target_).setSpecialRegisters(specialRegisters);
                          }
                          catch (Throwable tw){
                              if (logger__.isLoggable(Level.FINEST)){
                                  DataLogger.logTrappedException (logger__,this, "applyStaticPushDownProperties", tw, null);                    
                              }
                          }
                      }
                  }
              }
          }
          // The flag is set even when the driver profile is null or nothing could be applied, so
          // the driver level is never retried by a later call.
          ControlDriver.getInstance().setStaticDriverProfileApplied();
      }
    
      // Driver-level errors are converted outside the lock and sent with a null data source id,
      // which marks them as belonging to the driver.
      for (int i=0; i<driverErrors.size(); i++){
          Object jccErrors[] = (Object[]) driverErrors.get(i);
          pushDownErrors.add(ClientProfileUtil.getPushDownError(jccErrors, PushDownError.PushDownLevel.driver));   
      }  
      if (pushDownErrors.size()>0){
          ControlDriver.getInstance().sendPushDownErrors(pushDownErrors, null);
          // The list is cleared so that it holds only the data-source errors gathered below.
          pushDownErrors.clear();
      }
        
      if ((dsProfile != null)) {
          synchronized (dsProfile){
              database = dsProfile.getTargetDatabase();
              // The profile, database and physical-location versions are recorded so later changes
              // can be compared against what was applied.
              lastDataSrcProfileVersion_ = dsProfile.getVersion();
              if (database != null){
                  lastDatabaseVersion_ = database.getVersion();
                  lastPhysicalLocationChangeVersion_ = database.getVersionOfLastPhysicalLocationChange();
              }
              
              // A redirect database takes priority over the profile's target database.
              targetDatabase = dsProfile.getRedirectDatabase();
              if (targetDatabase == null)
                  targetDatabase = database;
              
              if(targetDatabase != null){
                  String serverName = targetDatabase.getServerName();
                  port = targetDatabase.getPort();
                  String databaseName = targetDatabase.getDatabaseName();
                  // The wrapper is pointed elsewhere only when server name, a port above zero and
                  // database name are all present; otherwise its location stays as it was.
                  if((serverName != null) && (port > 0) && (databaseName != null)){
                      if (logger__.isLoggable(Level.FINEST)){
                          logger__.log(Level.FINEST,"Applying static redirect rule : " + serverName + "," + port + "," + databaseName);
                      }
                      ((DB2BaseDataSource) target_).setServerName(targetDatabase.getServerName());
                      ((DB2BaseDataSource) target_).setPortNumber(targetDatabase.getPort());
                      ((DB2BaseDataSource) target_).setDatabaseName(targetDatabase.getDatabaseName());  
                      ((DB2BaseDataSource) target_).setClientRerouteServerList(null);
                      // The redirect is already in the wrapper, so no pool purge is pending for
                      // it.
                      redirectPending_ = false;
                  }
              } 
              
              HashMap jccOverrides = dsProfile.getJccDirectives();
              if(jccOverrides != null){
                  if (logger__.isLoggable(Level.FINEST)){
                      logger__.log(Level.FINEST,"Applying static datasource overrides : " + jccOverrides);   
                  }
                  // Data-source directives need CMX level 5; the version is recorded and
                  // cmxListener_ informed only after pushDown returns without a SQLException.
                  if(Configuration.isJCCAtCMX5ProtocolLevel__){
                      try{
                          ((DB2BaseDataSource) target_).pushDown(true,jccOverrides, dataSourceErrors);
                          setDataSourceProfileVersion(dsProfile.getVersion());
                          if(cmxListener_ != null){
                             if (logger__.isLoggable(Level.FINEST)){
                                 logger__.log(Level.FINEST,"WAS is being informed of jcc overrides properties : " + jccOverrides);   
                             }
                             cmxListener_.inform(jccOverrides);             
                          }
                      }
                      catch (SQLException se){
                          if (logger__.isLoggable(Level.FINEST)){
                              DataLogger.logTrappedException (logger__,this, "applyStaticPushDownProperties", se, null);                    
                          }
                      }
                  }
              }
                            
              // Data-source special registers are applied only at CMX level 9, and a failure is
              // logged without stopping the method.
              Properties props = ClientProfileUtil.getSpecialRegisters(dsProfile); 
              if(Configuration.isJCCAtCMX9ProtocolLevel__ && props != null){
                  try{
                      if (logger__.isLoggable(Level.FINEST)){
                          logger__.log(Level.FINEST,"Applying static datasource specialRegister : " + props);   
                      }
                      ((DB2BaseDataSource) target_).setSpecialRegisters(props);
                  }
                  catch (Throwable tw){
                      if (logger__.isLoggable(Level.FINEST)){
                          DataLogger.logTrappedException (logger__,this, "applyStaticPushDownProperties", tw, null);                    
                      }
                  }
              }
                                              
              // Pool overrides are handed to cmxListener_ only when one is registered; without it
              // they are skipped.
              HashMap<String, String> wasOverrides = ClientProfileUtil.getWASOverrideProperties(dsProfile);               
              if (wasOverrides != null && cmxListener_ != null) {
                  if (logger__.isLoggable(Level.FINEST)){
                      logger__.log(Level.FINEST,"Applying WAS datasource and pool properties : " + wasOverrides);   
                  }
                  try {
                      appliedPropsStatusFromWAS_ = cmxListener_.configure(wasOverrides);
                      // Entries 0 and 1 of supportedWASDataSourceOrPoolProperties are parsed as
                      // ints; a parse failure is caught below and leaves the later field unset.
                      if(wasOverrides.get(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[0]) != null)
                          wasMaxPoolConnectionsApplied_ = Integer.parseInt(wasOverrides.get(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[0]));
                      if(wasOverrides.get(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[1]) != null)
                          wasConnTimeoutApplied_ = Integer.parseInt(wasOverrides.get(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[1]));
                  }
                  catch (Exception e) {
                      if (logger__.isLoggable(Level.FINEST)){
                          DataLogger.logTrappedException (logger__,this, "applyStaticPushDownProperties", e, null);                    
                      }
                  }
              }              
              
          } // end of synchronized block
      }
      
      // pushDownErrors was cleared after the driver errors were sent, so this batch holds only
      // data-source errors and is sent with this data source's id.
      for(int i=0; i<dataSourceErrors.size(); i++){
          Object jccErrors[] = (Object[]) dataSourceErrors.get(i);
          pushDownErrors.add(ClientProfileUtil.getPushDownError(jccErrors,PushDownError.PushDownLevel.datasource));             
      }    
      if(pushDownErrors.size()>0)
          ControlDriver.getInstance().sendPushDownErrors(pushDownErrors, getControlDataSource().getDataSourceId());
            
      if (logger__.isLoggable (Level.FINER)) {
          DataLogger.exit (logger__,this,"applyStaticPushDownProperties",null);
      }    
  }   
  
  /**
   * Reports a SQLException only when OCM is enabled and its error code is not yet in
   * applicationExceptionSet_, and records the code after sending so later exceptions with it are
   * not reported again.
   */
  protected void checkAndReportApplnException( SQLException sqle) {     
 
      if (isOCMEnabled()) {   
          if (applicationExceptionSet_.contains(sqle.getErrorCode())){
              return;  
          }
          // The report is sent before the code is added to the set.
          ControlDriver.getInstance().sendApplicationException(getControlDataSource().getDataSourceId(), sqle);
 
          synchronized (applicationExceptionSet_) {
              applicationExceptionSet_.add(sqle.getErrorCode());   
          }          
      }
  }

    /**
     * Merges dynamic properties and pushes them down: pool settings go to cmxListener_ first, then
     * driver properties go to the wrapped data source, and errors go to the ControlDriver.
     */
    public void applyDynamicProperties(Profile.DataSource dsProfile) {

        ArrayList dataSourceErrors = new ArrayList();
        ArrayList<PushDownError> pushDownErrors = new ArrayList();
        HashMap propertiesToApply = null;
        HashMap propertiesFromJcc = null;
        HashMap propertiesFromProfile = null; 
        HashMap wasOverridePropsFromProfile = null;
        HashMap wasOriginalProperties = null;
        HashMap wasPropertiesToApply = null;
        HashMap<String, String> wasOverridesForPurgePool = null;
        Set propertyKeys = null;
        Object valObj = null;
        boolean purgePool = false;

        // Nothing is applied below CMX protocol level 5.
        if (!Configuration.isJCCAtCMX5ProtocolLevel__){
            return;
        }

        // The method returns early when getRefCount is 0 or dataSourceState_ is 1.
        if ((getRefCount()==0) || dataSourceState_ == 1) {
            return;
        }
        //get properties from the profile
        propertiesFromProfile = ClientProfileUtil.getDataSourceDynamicProperties(dsProfile);

        if (logger__.isLoggable(Level.FINEST))
        {
            logger__.log(Level.FINEST, "applyDynamicProperties - properties from profile : " + ((propertiesFromProfile == null) ? "null" : propertiesFromProfile));
        }   

        //get the override properties specified in the -was section of a profile
        wasOverridePropsFromProfile = ClientProfileUtil.getWASOverrideProperties(dsProfile);

        if (logger__.isLoggable(Level.FINEST))
        {
            logger__.log(Level.FINEST, "applyDynamicProperties - properties from profile : " + ((wasOverridePropsFromProfile == null) ? "null" : wasOverridePropsFromProfile));
        }     

        // get the original jdbc configuration properties used by the application when getConnection() was called
        // These property names should map to the ones found in the -was section of a profile,
        // so we need to create a hash map on the driver side:  <connprop name1, orig value> 
        wasOriginalProperties = new HashMap();
        // A value of -1 means no original value was given; for example,
        // maxPoolConnectionsOverride_ 10 and connectionTimeoutOverride_ -1 put only entry 0, with
        // value 10.
        if(maxPoolConnectionsOverride_ != -1)
            wasOriginalProperties.put(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[0], maxPoolConnectionsOverride_);
        if(connectionTimeoutOverride_ != -1)
            wasOriginalProperties.put(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[1], connectionTimeoutOverride_);

        if (logger__.isLoggable(Level.FINEST))
        {
            logger__.log(Level.FINEST, "applyDynamicProperties - original properties from was : " + ((wasOriginalProperties == null) ? "null" : wasOriginalProperties));
        } 

        // get properties from jcc  
        propertiesFromJcc = (HashMap)((DB2BaseDataSource)target_).pullData(4001)[0] ;

        if (logger__.isLoggable(Level.FINEST))
        {
            logger__.log(Level.FINEST, "applyDynamicProperties - properties from jcc : " + ((propertiesFromJcc == null) ? "null" : propertiesFromJcc));
        }

        // The pool map starts with the original values as strings; the profile values, and then
        // the purge entries, are merged over them.
        if (wasPropertiesToApply == null){
            wasPropertiesToApply = new HashMap();
        }

        //first put everything from wasOriginalProperties to wasPropertiesToApply  
        if (wasOriginalProperties != null){
            propertyKeys = wasOriginalProperties.keySet();
            for(Object key : propertyKeys){
                valObj = wasOriginalProperties.get((String)key);
                if (valObj != null){
                    // Values are stored as strings so they match the string values that come from
                    // the profile.
                    wasPropertiesToApply.put(key,valObj.toString());
                }
            }
        }

        //wasOverridePropsFromProfile overwrites entries in wasPropertiesToApply
        if (wasOverridePropsFromProfile != null){
            // Profile entries replace originals with the same key, for example original 10 and
            // profile 20 give 20.
            wasPropertiesToApply.putAll(wasOverridePropsFromProfile);
        }

        // check if we need to purge  the pool
        if (Boolean.parseBoolean(DataProperties.getProperty("pdq.cmx.purgeWASPool")) && cmxListener_ != null) {
            // A purge is considered only when pdq.cmx.purgeWASPool is true, a listener is
            // registered, and the profile names a redirect database.
            Database redirectDatabase = dsProfile.getRedirectDatabase();
            if (redirectDatabase != null) {
                DB2BaseDataSource thisDB = (DB2BaseDataSource)target_;
                // The purge is triggered when the redirect differs from the current wrapper
                // location: the names are compared ignoring case and the port exactly.
                if (!redirectDatabase.getDatabaseName().equalsIgnoreCase(thisDB.getDatabaseName()) ||
                        redirectDatabase.getPort() != thisDB.getPortNumber() ||
                        !redirectDatabase.getServerName().equalsIgnoreCase(thisDB.getServerName())) {

                    wasOverridesForPurgePool = new HashMap<String, String>();
                    wasOverridesForPurgePool.put("purgePolicy", "EntirePool");
                    wasOverridesForPurgePool.put("purgePoolContents", "true");
                    purgePool = true;
                    /* Add the pause property if there are other connection out */
                    synchronized (lock){
                        // The pause entry is added, and wasPoolPaused_ set, only while this data
                        // source has references and pdq.cmx.purgeWASPool.type is true; both are
                        // checked under lock.
                        if (getRefCount()>0 && Boolean.parseBoolean(DataProperties.getProperty("pdq.cmx.purgeWASPool.type"))){
                            wasOverridesForPurgePool.put("pause","");
                            wasPoolPaused_ = true;
                        }
                    }
                    // The purge entries go in last, so they replace any entries with the same key
                    // from the originals or the profile.
                    wasPropertiesToApply.putAll(wasOverridesForPurgePool);

                }
            }
        }
        // even if propertiesFromJcc == null, there may still be properties from profile                     
        if (propertiesToApply == null) {	
            propertiesToApply = new HashMap();
        }

        //first put everything from propertiesFromJcc to propertiesToApply  
        if (propertiesFromJcc != null){
            // Driver-side values form the base, converted to strings, and the profile properties
            // merged at the next step replace them key by key.
            propertyKeys = propertiesFromJcc.keySet();
            for(Object key : propertyKeys){
                valObj = propertiesFromJcc.get((String)key);
                if (valObj != null){
                    propertiesToApply.put(key,valObj.toString());
                }
            }

        }

        //propertiesFromProfile overwrites entries in propertiesToApply
        if (propertiesFromProfile != null){
            propertiesToApply.putAll(propertiesFromProfile);
        }

        //push down wasProperties first
        try {
            // Pool settings are applied before the driver properties, and only when there is a
            // listener and at least one entry.
            if (cmxListener_ != null && wasPropertiesToApply.size() != 0){
                    if (logger__.isLoggable(Level.FINEST)){
                        logger__.log(Level.FINEST,"Before - Pushing down WAS datasource and pool config properties : " + wasPropertiesToApply);   
                    }
                    appliedPropsStatusFromWAS_ = cmxListener_.configure(wasPropertiesToApply);         
                    if (logger__.isLoggable(Level.FINEST)){
                        logger__.log(Level.FINEST,"After - Pushing down WAS datasource and pool config properties");   
                    }
                    // The flag set here is what purgeWASPool checks before it purges the pool.
                    if (purgePool){
                        redirectPending_ = true;
                    }
                    // Both applied values are parsed from the merged map; a missing or non-numeric
                    // entry throws, and the catch below logs it.
                    wasMaxPoolConnectionsApplied_ = Integer.parseInt((String) wasPropertiesToApply.get(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[0]));
                    wasConnTimeoutApplied_ = Integer.parseInt((String) wasPropertiesToApply.get(ClientProfileUtil.supportedWASDataSourceOrPoolProperties[1]));
            }
        }
        catch (Exception e) {
            if (logger__.isLoggable(Level.FINEST)){
                DataLogger.logTrappedException (logger__,this, "applyDynamicProperties", e, null);                    
            }
        }
               
        // The driver pushDown, listener notice and error reporting below are skipped entirely when
        // there is nothing to apply.
        if((propertiesToApply != null) && (propertiesToApply.size() != 0))
        { 
      try{    	   	
        if (propertiesToApply != null){           
          if (logger__.isLoggable(Level.FINEST)){
        	  logger__.log(Level.FINEST,"Applying datasource dynamic properties : " + propertiesToApply);   
          }
          ((DB2BaseDataSource) target_).pushDown(false, propertiesToApply, dataSourceErrors);  
          		// The listener hears the full merged property map only after pushDown returns
          		// without an exception.
          		if(cmxListener_ != null){
             			 if (logger__.isLoggable(Level.FINEST)){
            	  				logger__.log(Level.FINEST,"WAS is being informed of jcc overrides properties : " + propertiesToApply);   
             				}
             				cmxListener_.inform(propertiesToApply);             
        		}
        }               
       }	
      catch (Exception e) {
    	  if (logger__.isLoggable(Level.FINEST)){
              DataLogger.logTrappedException (logger__,this, "applyDynamicProperties", e, null);                    
          }
      }					

      // Each error that pushDown collected is converted and reported under this data source's id.
      for(int i=0; i<dataSourceErrors.size(); i++){
    	  Object jccErrors[] = (Object[]) dataSourceErrors.get(i);
    	  pushDownErrors.add(ClientProfileUtil.getPushDownError(jccErrors,PushDownError.PushDownLevel.datasource));             
      }    
      if(pushDownErrors.size()>0)
    	  ControlDriver.getInstance().sendPushDownErrors(pushDownErrors, getControlDataSource().getDataSourceId());

        }          
    }

    /**
     * Sends a whole-pool purge to cmxListener_ when a redirect is pending, using the same two
     * entries as applyDynamicProperties but never the pause entry.
     */
    protected void purgeWASPool() {
        HashMap wasOverridesForPurgePool = new HashMap<String,String>();
        if (cmxListener_ != null && redirectPending_){
            wasOverridesForPurgePool.put("purgePolicy", "EntirePool");
            wasOverridesForPurgePool.put("purgePoolContents", "true");
            if (logger__.isLoggable(Level.FINEST)) {
                logger__.log(Level.FINEST, "Before - RedirectPending: purgePool for post connections :" + wasOverridesForPurgePool);
            }
            // The listener's status result replaces appliedPropsStatusFromWAS_.
            appliedPropsStatusFromWAS_ = cmxListener_.configure(wasOverridesForPurgePool);
            if (logger__.isLoggable(Level.FINEST)) {
                logger__.log(Level.FINEST, "After - RedirectPending: purgePool for post connections : " + wasOverridesForPurgePool);
            }
        }
     }

    /**
     * Returns null below CMX level 5; otherwise the first element of the data source's
     * pullData(4000) result, cast to HashMap.
     */
    protected HashMap getDataSourceDescriptorProperties(){
        HashMap dataSourceProperties = null; 

        if (Configuration.isJCCAtCMX5ProtocolLevel__){
            dataSourceProperties = (HashMap) ((DB2BaseDataSource) target_).pullData(4000)[0]; 
        }

        return dataSourceProperties; 
    }
}
