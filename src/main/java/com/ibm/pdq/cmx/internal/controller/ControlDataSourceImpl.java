/*
 * Holds the monitoring configuration that a client keeps for one monitored data source: the
 * resolved server, port, database and location, a defaults/overrides property pair, and a data
 * source profile. New properties come from a controller agent's network lookup, run by a timer
 * task scheduled on the shared ControlDataSourcePool. They can also come from a stored-procedure
 * result string, which is parsed into overrides and handed to init. init and updateVersion
 * increment a version counter whenever the cached properties or profile names and versions change,
 * so a caller can compare getVersion values to notice updates. A registered proxied JDBC data
 * source receives profile changes through applyDynamicProperties and supplies client info,
 * pushdown errors and pool statistics.
 */
package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.impl.Utils;
import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * init, updateVersion and the lookup-flag methods synchronize on lock_, while updateCDS rewrites
 * the identity fields without it.
 */
public class ControlDataSourceImpl implements ControlDataSource
{
  // some static fields that will be used by all CDS instances
  private static Logger logger__ = com.ibm.pdq.runtime.internal.trace.Log.getCMXClientLogger(); 

  private String logicalName_;
  private String monitoredServerName_;
  private String monitoredServerHostname_;
  private String monitoredPortNumber_;
  private String monitoredDatabaseName_;
  public String monitoredLocationName_;
  /**
   * Stays -1 until init stores a caller's value, and init replaces it only when defaults or
   * overrides actually changed.
   */
  private int matchingKeySet_ = -1;
  
  /**
   * Lowest-precedence properties; null until init supplies a non-null set.
   */
  private Properties defaults_ = null;

  // dynamic properties
  private Properties overrides_ = null;
   
  // unmodifiable information from the data source
  private Map<String, Object> dataSourceDescriptorMap_ = null;
  
  // dynamic profiles
  private Profile.DataSource dataSourceProfile_ = null;

  /**
   * Stored and returned as given; nothing in this class reads it.
   */
  private int lookupReplyFlag_ = 0;
  
  /**
   * The first data source passed to registerDataSourceForUpdates; while it is null, the
   * pass-through methods below return null or do nothing.
   */
  private ProxiedJdbcDataSource registeredDatasource_ = null;
  
  // monotonically increasing version level
  private int version_ = 0;

  // last profile versions we saw for the profiles we read.
  private long lastKnownDriverProfileVersion_ = -1;
  /**
   * These start at -1 and the names start at null, matching getEmptyDataSourceProfile, so a first
   * updateVersion on the empty profile sees null==null and -1==-1 and does not count it as a
   * change.
   */
  private long lastKnownDataSourceProfileVersion_ = -1;
  private long lastKnownDatabaseVersion_ = -1;
  private long lastKnownDatabaseProfileVersion_ = -1;

  // names of the profiles we refreshed
  private String lastKnownDriverProfileName_ = null;
  private String lastKnownDataSourceProfileName_ = null;
  private String lastKnownDatabaseLogicalName_ = null;
  private String lastKnownDatabaseProfileName_ = null;

  private ControllerAgent controllerAgent_;
  /**
   * Zero or negative means the lookup task runs once instead of periodically.
   */
  private int lookupInterval_; // minutes

  private TimerTask dataSourceLookupTimerTask_;

  /**
   * Set by the first refresh or successful stored-procedure parse and never cleared.
   */
  private boolean initialLookupOccurred_ = false;

  private Service.ControllerType controllerType_ = Service.ControllerType.OPM;

  /**
   * Its monitor guards the mutable state below; lock() and unlock() expose the ReentrantLock
   * itself to callers.
   */
  private ReentrantLock lock_ = new ReentrantLock();
  
  /**
   * Constructor.
   */
  public ControlDataSourceImpl(Service.ControllerType controllerType, Map<String, Object> dataSourceDescriptorMap, String logicalName, String monitoredServerName, String monitoredPortNumber, String monitoredDatabaseName, boolean initializeControllerAgent, String monitoredLocationName)
  {
    String controllerURL;
    Boolean cmxServerProcess = false;
    
    controllerType_ = controllerType;
    dataSourceDescriptorMap_ = dataSourceDescriptorMap;
    logicalName_ = logicalName;
    // The same input name is resolved twice, once to an IP address here and once to a host name on
    // the next line.
    monitoredServerName_ = com.ibm.pdq.runtime.internal.Configuration.resolveToIPAddress(monitoredServerName);
    monitoredServerHostname_ = com.ibm.pdq.runtime.internal.Configuration.resolveHostname(monitoredServerName);
    monitoredPortNumber_ = monitoredPortNumber;
    monitoredDatabaseName_ = monitoredDatabaseName;
    monitoredLocationName_ = monitoredLocationName;
    
    //Default timer task lookup interval is defined in the properties file
    lookupInterval_ = Integer.parseInt( com.ibm.pdq.runtime.internal.DataProperties.getProperty( "pdq.cmx.dataSourceLookupInterval" ) ); 

    // Starting with an empty profile (null name, version -1) lets updateVersion and
    // applyDynamicProperties read name and version without null checks.
    dataSourceProfile_ = getEmptyDataSourceProfile();

    if( initializeControllerAgent )
    {
      // An OCM controller uses the HTTP controller URL; the OPM path also reads whether this runs
      // inside the CMX server process.
      if( controllerType == Service.ControllerType.OCM )
      {
        controllerURL = DataProperties.getProperty( "pdq.cmx.http.controllerURL" );
      }
      else
      {
        controllerURL = DataProperties.getProperty( "pdq.cmx.controllerURL" );
        cmxServerProcess = com.ibm.pdq.runtime.internal.DataProperties.getPropertyBoolean( "pdq.cmx.server" );
      }
      controllerAgent_ = com.ibm.pdq.cmx.internal.Service.getControllerAgent( controllerURL, false );

      // Periodic lookups start only for OPM, with a configured URL, outside the server process;
      // otherwise properties arrive through doInitialLookup or updateCDSWithMonitorDataFromSP.
      if(  controllerType == Service.ControllerType.OPM && controllerURL != null && cmxServerProcess == false )
      {
        // start the datasource lookup task
        initializeDataSourceLookupTask();
      }
    }
  }
  
  /**
   * Method that handles updating the CDS with the monitorURL returned
   * from the SP when polling for the CDS has successfully completed
   */
  public void updateCDSWithMonitorDataFromSP(String storedProcResult)
  {
    synchronized(lock_)
    {
		// A fresh Properties is filled by the parser; if parsing fails, nothing cached changes and
		// the initial-lookup flag is left as it was.
		Properties properties = new Properties();
		
		if( parseMonitorProperties( storedProcResult, properties ) == true)
		{
			// Parsed values become the overrides, with empty defaults; a non-null empty defaults
			// set counts as a change when defaults_ was null, so the version is bumped.
			int matchingKeySet = -1;
			// Set the properties
			init( new Properties(), properties, matchingKeySet );
			
			//We got an updated response from the SP, so this should be marked as successful
			initialLookupOccurred();
		}
    }
  }
  
  /**
   * Stands for "no profile": null name, version -1 and an empty target database, so version checks
   * can treat -1 as absent.
   */
  static Profile.DataSource getEmptyDataSourceProfile()
  {
    return new Profile.DataSource( null, // name
                                   -1, // Version
                                   null,
                                   null,
                                   null,
                                   null,
                                   null,
                                   null,
                                   null,
                                   (com.ibm.pdq.cmx.TransactionRule.PenaltyBox[])null, // Penalty Boxes
                                   getEmptyDatabase(), // Database
                                   null,
                                   null );
  }
  
  /**
   * Null logical name and version -1, the same "absent" markers updateVersion compares against.
   */
  static Database getEmptyDatabase()
  {
    return new Database( null, // logicalName 
                         -1, // version
                         null,
                         -1,
                         null,
                         -1,
                         null );
  }
  
  public Service.ControllerType getControllerType()
  {
    return controllerType_;
  }
  
  void setLookupReplyFlag( int lookupReplyFlag )
  {
    lookupReplyFlag_ = lookupReplyFlag;
  }
  
  int getLookupReplyFlag()
  {
    return lookupReplyFlag_;
  }
  
  /**
   * Creates and submits the datasource lookup timer task
   */
  public void initializeDataSourceLookupTask()
  {
    long dsLookupPeriod;

    // Scheduling happens once while a task exists; setDataSourceLookupInterval clears this field
    // before asking for a new one.
    if( dataSourceLookupTimerTask_ != null )
    {
      return;
    }
    else if( lookupInterval_ > 0 )
    {
      dataSourceLookupTimerTask_ = new DataSourcePropertyLookup();

      // lookupInterval_ is in minutes. First iteration of timer task
      // should occur as soon as possible.

      dsLookupPeriod = lookupInterval_ * 60 * 1000;
      // Minutes become milliseconds, e.g. an interval of 5 gives 5*60*1000 = 300000 ms between
      // runs, and the first run has zero delay.
      ControlDataSourcePool.getInstance().scheduleLookupTask( dataSourceLookupTimerTask_, 0, dsLookupPeriod );
    }
    else
    {
      // With an interval of zero or less, the task is scheduled once, immediately, with no repeat.
      dataSourceLookupTimerTask_ = new DataSourcePropertyLookup();
      ControlDataSourcePool.getInstance().scheduleLookupTask( dataSourceLookupTimerTask_, 0 );
    }
  }

  public boolean hasInitialLookupOccurred()
  {
    synchronized( lock_ )
    {
      return initialLookupOccurred_;
    }
  }

  /**
   * TimerTask for the DataSourcePropertyLookup
   */
  private class DataSourcePropertyLookup extends TimerTask implements Runnable
  {
    /**
     * Runs on the pool's scheduler thread and performs the same refresh as doInitialLookup.
     */
    public void run()
    {
      refreshMonitoringProperties();
    }
  }

  /**
   * Method that handles updating the CDS with new properties after a
   * text-based datasource registration.
   * 
   * @param monitoredDataSourceName - logicalName
   * @param monitoredServerName - monitoredServerName
   * @param monitoredPortNumber - monitoredPortNumber
   * @param monitoredDatabaseName - monitoredDatabaseName
   */
  public void updateCDS(String monitoredDataSourceName, String monitoredServerName,
      String monitoredPortNumber, String monitoredDatabaseName, String monitoredLocationName)
  {
    // Replaces only the identity values; properties, profile and version are left untouched.
    logicalName_ = monitoredDataSourceName;
    monitoredServerName_ = com.ibm.pdq.runtime.internal.Configuration.resolveToIPAddress(monitoredServerName);
    monitoredServerHostname_ = com.ibm.pdq.runtime.internal.Configuration.resolveHostname(monitoredServerName);
    monitoredPortNumber_ = monitoredPortNumber;
    monitoredDatabaseName_ = monitoredDatabaseName;
    monitoredLocationName_ = monitoredLocationName;
    
  }

  public int getMatchingKeySet()
  {
    return matchingKeySet_;
  }
  
  void updateVersion()
  {
    boolean updated = false;
    
    synchronized(lock_)
    {
      // The driver profile comes from the ControlDriver singleton and is locked while its name and
      // version are read, so both come from the same state.
      Profile.Driver driverProfile = ControlDriver.getInstance().getDriverProfile();

      synchronized( driverProfile )
      {
        // A change counts when either the name or the version differs from the last seen pair;
        // both are then recorded.
        if( !Utils.areStringsEqual( driverProfile.getName(), lastKnownDriverProfileName_ ) || driverProfile.getVersion() != lastKnownDriverProfileVersion_ )
        {
          lastKnownDriverProfileName_ = driverProfile.getName();
          lastKnownDriverProfileVersion_ = driverProfile.getVersion();
          updated = true;
        }
      }

      synchronized( dataSourceProfile_ )
      {
        if( !Utils.areStringsEqual( dataSourceProfile_.getName(), lastKnownDataSourceProfileName_ ) || dataSourceProfile_.getVersion() != lastKnownDataSourceProfileVersion_ )
        {
          lastKnownDataSourceProfileName_ = dataSourceProfile_.getName();
          lastKnownDataSourceProfileVersion_ = dataSourceProfile_.getVersion();
          updated = true;
        }

        // With no target database, the last known database values are kept and no change is
        // counted.
        if( dataSourceProfile_.getTargetDatabase()!=null && ( !Utils.areStringsEqual( dataSourceProfile_.getTargetDatabase().getLogicalName(), lastKnownDatabaseLogicalName_ ) || dataSourceProfile_.getTargetDatabase().getVersion() != lastKnownDatabaseVersion_ ))
        {
          lastKnownDatabaseLogicalName_ = dataSourceProfile_.getTargetDatabase().getLogicalName();
          lastKnownDatabaseVersion_ = dataSourceProfile_.getTargetDatabase().getVersion();
          updated = true;
        }

        // The nested database profile is checked only when both the target database and its
        // profile exist.
        if( dataSourceProfile_.getTargetDatabase()!=null && dataSourceProfile_.getTargetDatabase().getDatabaseProfile()!=null && ( !Utils.areStringsEqual( dataSourceProfile_.getTargetDatabase().getDatabaseProfile().getName(), lastKnownDatabaseProfileName_ ) || dataSourceProfile_.getTargetDatabase().getDatabaseProfile().getVersion() != lastKnownDatabaseProfileVersion_ ))
        {
          lastKnownDatabaseProfileName_ = dataSourceProfile_.getTargetDatabase().getDatabaseProfile().getName();
          lastKnownDatabaseProfileVersion_ = dataSourceProfile_.getTargetDatabase().getDatabaseProfile().getVersion();
          updated = true;
        }
      }

      // The version rises by at most one per call, however many parts changed.
      if( updated )
      {
        version_++;
      }
    }
  }

  /**
   * Replaces the cached defaults and overrides and bumps the version when they change.
   */
  void init( Properties newDefaults, Properties newOverrides, int matchingKeySet )
  {
    boolean updated = false;

    synchronized( lock_ )
    {
      // Properties.equals compares entries, so re-sending identical content (e.g. the same
      // overrides from two lookups) does not bump the version.
      if( newDefaults != null && !newDefaults.equals( defaults_ ) )
      {
        defaults_ = newDefaults;
        updated = true;
      }
      else if( newDefaults == null && defaults_ != null )
      {
        defaults_ = null;
        updated = true;
      }

      if( newOverrides != null && !newOverrides.equals( overrides_ ) )
      {
        overrides_ = newOverrides;
        updated = true;
      }
      else if( newOverrides == null && overrides_ != null )
      {
        overrides_ = null;
        updated = true;
      }

      // Only on a change is the key set replaced and clientPollingInterval re-read, overrides
      // first then defaults, with -9999 marking "not set" so the lookup interval is left alone. A
      // non-numeric value throws NumberFormatException here.
      if( updated )
      {
        // reset the matching key set
        matchingKeySet_ = matchingKeySet;
        // update the polling interval
        int pollingInterval = getPropertyValue( "clientPollingInterval", defaults_, overrides_, -9999 );
        // updated polling interval!
        if ( pollingInterval != -9999 )
          setDataSourceLookupInterval( pollingInterval );
        // bump the version
        version_++;
      }
    }
  }
  
  
  /**
   * The lazy prefix finds the first "M:" and captures up to the next ';', e.g.
   * "x;M:monitorServer=a,b?monitorPort=446?keyTypes=k?dispatchToken=t;y" gives the text between
   * "M:" and ";y".
   */
  private static Pattern spResultMonitorURLPattern__ = Pattern.compile( ".*?M:([^;]+).*" );
  /**
   * Each key's value runs up to the next '?', so from that example monitorServer is "a,b" and
   * monitorPort is "446".
   */
  private static Pattern monitorServerPattern__ = Pattern.compile( ".*monitorServer=([^\\?]+).*" );
  private static Pattern monitorPortPattern__ = Pattern.compile( ".*monitorPort=([0-9]+)\\??.*" );
  private static Pattern keyTypesPattern__ = Pattern.compile( ".*keyTypes=([^\\?]+).*" );
  private static Pattern dispatchTokenPattern__ = Pattern.compile( ".*dispatchToken=([^\\?]+).*" );
  
  
  /**
   * All four keys must be present or false is returned; with the example above the properties
   * become monitorServerName "a;b", monitorPort "446", supportedKeyTypes "k", dispatchToken "t",
   * plus three fixed defaults.
   */
  private static boolean parseMonitorProperties( String storedProcResult, Properties properties )
  {
	// A null result is treated like a non-matching one, so the caller changes nothing.
	if( storedProcResult == null )
	{
	  return false;
	}
	  
	Matcher m;
	String monitorServer = null;
	String monitorPort = null;
	String keyTypes = null;
	String dispatchToken = null;
	  
	if( ( m = spResultMonitorURLPattern__.matcher(storedProcResult) ).matches() )
	{
	  String details = m.group(1);
	  
	  if (logger__.isLoggable(Level.FINEST))
		 logger__.log(Level.FINEST, "Monitor URL Details: " + details);
	  
	  if ( ( m = monitorServerPattern__.matcher(details) ).matches() )
	  {
		// The comma-to-semicolon change turns "a,b" into "a;b".
		monitorServer = m.group(1);
		// the monitorServer may contain comma separated server names, the driver expects a ;
		monitorServer = monitorServer.replace(',', ';');
	  }
	  else
	  {
		if (logger__.isLoggable(Level.FINEST))
		   logger__.log(Level.FINEST, "monitorServer was not found in monitor URL details.");
		return false;
	  }
	  
	  if ( ( m = monitorPortPattern__.matcher(details) ).matches() )
	  {
		monitorPort = m.group(1);
	  }
	  else
	  {
		if (logger__.isLoggable(Level.FINEST))
		   logger__.log(Level.FINEST, "monitorPort was not found in monitor URL details.");
		return false;
	  }
	  
	  if ( ( m = keyTypesPattern__.matcher(details) ).matches() )
	  {
		keyTypes = m.group(1);
	  }
	  else
	  {
		if (logger__.isLoggable(Level.FINEST))
		   logger__.log(Level.FINEST, "keyTypes was not found in monitor URL details.");
		return false;
	  }

	  if ( ( m = dispatchTokenPattern__.matcher(details) ).matches() )
	  {
		dispatchToken = m.group(1);
		properties.setProperty( "dispatchToken", dispatchToken );
	  }
	  else
	  {
		// A missing dispatchToken also rejects the whole result, but unlike the other keys it is
		// not traced.
		return false;
	  }
	  	  
	  if (monitorServer != null)
		properties.setProperty( "monitorServerName", monitorServer );
	  if (monitorPort != null)
	    properties.setProperty( "monitorPort", monitorPort );
	  if (keyTypes != null)
	    properties.setProperty( "supportedKeyTypes", keyTypes );
	  if (dispatchToken != null)
	    properties.setProperty( "dispatchToken", dispatchToken );
	  
	  //Add default values for what we don't set
	  properties.setProperty( "monitorEnabled", "1" );
	  properties.setProperty( "monitorCollectionInterval", "60" );
	  properties.setProperty( "monitorLevel", "1" );
	}
	else
	{
	  if (logger__.isLoggable(Level.FINE))
	     logger__.log(Level.FINE, "Monitor URL does not match expected pattern: " + storedProcResult);
	  return false;
	}
	    
	return true;
  }
  
  public Properties getDefaults()
  {
    return defaults_;
  }

  public String getLogicalName()
  {
    return logicalName_;
  }

  public String getMonitoredServerName()
  {
    return monitoredServerName_;
  }

  public String getMonitoredServerHostname()
  {
    return monitoredServerHostname_;
  }
  
  public String getMonitoredPortNumber()
  {
    return monitoredPortNumber_;
  }

  public String getMonitoredDatabaseName()
  {
    return monitoredDatabaseName_;
  }
  
  public String getMonitoredLocationName()
  {
    return monitoredLocationName_;
  }

  public Map<String, Object> getDataSourceDescriptorMap()
  {
    return dataSourceDescriptorMap_;
  }

  Map<String, Object> getNewDataSourceDescriptorMap()
  {
    // Delegates to the registered data source; null until one is registered.
    return ( registeredDatasource_ !=null ? registeredDatasource_.getNewDataSourceDescriptorMap() : null );
  }

  public Profile.DataSource getDataSourceProfile()
  {
    return dataSourceProfile_;
  }

  /**
   * @return ID of the 'data source' this instance represents, or null if there is no descriptor map.
   */
  public String getDataSourceId()
  {
    if( dataSourceDescriptorMap_ != null )
    {
      // The map value is cast to String, so a non-String stored under this key throws
      // ClassCastException.
      return (String)dataSourceDescriptorMap_.get( "dataSourceId" );
    }
    else
    {
      return null;
    }
  }

  public Properties getOverrides()
  {
    return overrides_;
  }
  
  public boolean containsPropertyValue( String key )
  {
    // Only the overrides are checked; a key present only in the defaults reports false.
    return( overrides_!=null ? overrides_.containsKey( key ) : false );
  }

  public String getPropertyValue( String key, String clientValue )
  {
    return getPropertyValue( key, defaults_, overrides_, clientValue );
  }
  
  public int getPropertyValue( String key, int clientValue )
  {
    return getPropertyValue( key, defaults_, overrides_, clientValue );
  }

  /**
   * Precedence is override, then the caller's value, then the default; e.g. no override, client
   * "x", default "y" returns "x". Null comes back only when all three are missing.
   */
  private String getPropertyValue( String key, Properties defaults, Properties overrides, String clientValue )
  {
    String temp;
    
    if( overrides!=null && (temp = overrides.getProperty( key ))!=null )
    {
      return temp;
    }
    else if( clientValue != null )
    {
      return clientValue;
    }
    else
    {
      String temp1;
      if( defaults!=null && (temp1 = defaults.getProperty( key ))!=null )
      {
        return temp1;
      }
    }

    return null;
  }

  /**
   * Here the caller's value is the last fallback, not the second, because an int cannot be null:
   * override, then default, then clientValue. Non-numeric text throws NumberFormatException.
   */
  private int getPropertyValue( String key, Properties defaults, Properties overrides, int clientValue )
  {
    String temp;
    
    if( overrides!=null && (temp = overrides.getProperty( key ))!=null )
    {
      return Integer.parseInt( temp );
    }
    else
    {
      String temp1;
      if( defaults!=null && (temp1 = defaults.getProperty( key ))!=null )
      {
        return Integer.parseInt( temp1 );
      }
    }
    
    return clientValue;
  }
  
  public int getVersion()
  {
    return version_;
  }
  
  void initialLookupOccurred()
  {
    synchronized( lock_ )
    {
      // Once true, it stays true for the life of the instance.
      if ( !initialLookupOccurred_ ) initialLookupOccurred_ = true;
    }
    
  }

  /**
   * The flag argument is ignored; this runs the same refresh as the timer task.
   */
  public void doInitialLookup( boolean monitoringLookupOnly )
  {
    refreshMonitoringProperties();
  }

  // called by the lookup timer task or the initial lookup
  void refreshMonitoringProperties()
  {
    // Without a controller agent, no lookup is made, but the initial-lookup flag is still set
    // below.
    if( controllerAgent_ != null )
    {
      try
      {
        controllerAgent_.lookupOverNetwork( this );
      }
      catch( Exception e )
      {
        // A failed lookup drops both defaults and overrides (bumping the version if either was
        // set); the lookup interval stays, because with both null the polling value resolves to
        // -9999.
        init( null, null, -1 );
        DataLogger.lowImpactLogger( logger__, this, "refreshMonitoringProperties", "unable to retrieve updated properties from controller ", e );
      }
    }
    
    initialLookupOccurred();
  }
  
  public ControllerAgent getControllerAgent()
  {
    return( controllerAgent_ );
  }
  
  public int getOPMControllerVersion()
  {
    // Requires a controller agent; with none, this throws NullPointerException.
    return controllerAgent_.getNegotiatedVersion();
  }

  /**
   * Called from init while lock_'s monitor is held. E.g. a change from 5 to 10 cancels the old
   * task and schedules one every 600000 ms; a change to 0 or less cancels it and schedules
   * nothing.
   */
  private void setDataSourceLookupInterval( int newInterval )
  {
    if( newInterval != lookupInterval_ )
    {
      // Any existing task, periodic or one-shot, is cancelled and the field cleared here, so
      // initializeDataSourceLookupTask can schedule a new one.
      if( dataSourceLookupTimerTask_ != null )
      {
        dataSourceLookupTimerTask_.cancel();
        dataSourceLookupTimerTask_ = null;
      }

      lookupInterval_ = newInterval;
      if( lookupInterval_ > 0 )
      {
        if (logger__.isLoggable(Level.FINE))
        {
          DataLogger.logConnectedComponents(logger__, this, "setDataSourceLookupInterval", "Setting new datasource lookup interval: "+ newInterval );
        }
        initializeDataSourceLookupTask();
      }
    }
  }
  
  public void registerDataSourceForUpdates( ProxiedJdbcDataSource ds )
  {
    // The first registration wins; later calls are ignored even with a different data source.
    if ( registeredDatasource_==null )
    {
      registeredDatasource_ = ds;
    }
  }

  HashSet<ClientInfo> getClientInfo()
  {
    return ( registeredDatasource_ !=null ? registeredDatasource_.getClientInfo() : null );
  }

  ArrayList<PushDownError> getDynamicPushDownErrors()
  {
    // Returns the data source's pending errors; callers pass them back to
    // clearDynamicPushDownErrors once handled.
    return (registeredDatasource_!=null ? registeredDatasource_.getDynamicPushDownErrors() : null);
  }
  
  void clearDynamicPushDownErrors( ArrayList<PushDownError> errors )
  {
    // Does nothing when either the data source or the error list is null.
    if( (registeredDatasource_!=null) && (errors != null) )
    {
      registeredDatasource_.clearDynamicPushDownError( errors );
    }
  }

  Object[] getWASPoolStatistics()
  {
    Object[] wasPoolStatistics = null;
    
    // Statistics come from the data source's listener, so both must exist; otherwise null is
    // returned.
    if( registeredDatasource_!=null && registeredDatasource_.getListener() != null )
    {
      wasPoolStatistics = registeredDatasource_.getListener().getBasicPoolActivity();
    }
    
    return wasPoolStatistics;
  }
  
  /**
   * If the WAS datasource proxy is registered, this method gets the applied status of
   * the dynamic/static WAS datasource properties.
   * 
   * @return HashMap<String,String> of the applied datasource status, or null if
   * not configured for getting the applied status.
   */
  HashMap<String,String> getAppliedStatusFromWAS()
  {
    HashMap<String,String> appliedStatusFromWAS = null;
    
    // The status is read from the data source itself, but only when a listener is attached.
    if( registeredDatasource_!=null && registeredDatasource_.getListener() != null )
    {
      appliedStatusFromWAS = registeredDatasource_.getAppliedPropsStatusFromWAS_();
    }
    
    return appliedStatusFromWAS;
  }
  
  /**
   * If the WAS datasource proxy is registered, this method clears its
   * application exception set.
   */
  void clearApplicationExceptionSet()
  {
    if( registeredDatasource_!=null )
    {
      registeredDatasource_.clearApplicationExceptionSet();
    }
  }
  
  /**
   * Every lock() must be paired with an unlock() on the same thread, or other callers of lock()
   * block.
   */
  public void lock()
  {
    lock_.lock();
  }
  
  public void unlock()
  {
    lock_.unlock();
  }

  public void sendDeregisterDataSource( String dataSourceId )
  {
    if( controllerAgent_ != null )
    {
      try
      {
        // Failures are logged at low impact and not rethrown.
        controllerAgent_.sendDeregisterDataSource( dataSourceId );
      } catch( Exception e )
      {
        DataLogger.lowImpactLogger( logger__, this, "sendDeregisterDataSource", "unable to send deregister datasource to controller ", e );
      }
    }
  }
  
  public void applyDynamicProperties()
  {
    if (registeredDatasource_ != null) {
      long lastAppliedVersion = registeredDatasource_.getDataSourceProfileVersion();
      long profileVersion = dataSourceProfile_.getVersion();
      
      // E.g. last applied 3 and profile 5 applies the profile; profile -1 with last applied 3
      // applies the empty profile so its removal reaches the data source; both -1 does nothing.
      if (profileVersion > lastAppliedVersion
          || (profileVersion == -1 && lastAppliedVersion != -1)) {
        // Apply dynamic properties, since a newer profile version was found
        // OR the previously applied profile is no longer present.
        registeredDatasource_.applyDynamicProperties(dataSourceProfile_);
        // Recording the version makes the next call a no-op until the profile version changes.
        registeredDatasource_.setDataSourceProfileVersion(profileVersion);
      }
    }
  }
  
  public void rollbackDatasourceDynamicProperties()
  {
  }  

  public void resetDataSourceProfileVersion()
  {
    // Forces the next applyDynamicProperties to apply any profile with version 0 or more; requires
    // a registered data source, otherwise this throws NullPointerException.
    registeredDatasource_.setDataSourceProfileVersion(-1);
  }
}
