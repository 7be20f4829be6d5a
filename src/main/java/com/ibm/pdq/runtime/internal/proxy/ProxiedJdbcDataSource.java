/*
 * Wraps a driver's JDBC data source (plain, connection-pool or XA) so that the connections it
 * hands out can be monitored and controlled. The constructor records the target's kind and holds
 * back any error until the first getConnection call. invokeGetConnection first calls resolve,
 * which reads the wrapper's client settings once and takes a control data source from a shared
 * pool. When an HTTP controller is configured, resolve combines that source with an HTTP one. The
 * monitor agent is then created, updated or closed from client settings or from the controller's
 * newer versions, before the real connection is obtained and wrapped. Subclasses supply wrapper
 * settings, first-connection data and the proxies, while the controller side reads client info,
 * push-down errors and profile versions, each collection under its own lock.
 */
package com.ibm.pdq.runtime.internal.proxy;

import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.client.CMXListener;
import com.ibm.pdq.cmx.client.DataSourceProxy;
import com.ibm.pdq.cmx.client.GenericInvoker;
import com.ibm.pdq.cmx.client.ManageableProxy;
import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.cmx.internal.controller.ControlDataSource;
import com.ibm.pdq.cmx.internal.controller.ControlDataSourcePool;
import com.ibm.pdq.cmx.internal.controller.ControlDataSourceImpl;
import com.ibm.pdq.cmx.internal.controller.CompositeControlDataSourceImpl;
import com.ibm.pdq.cmx.internal.controller.Constants;
import com.ibm.pdq.cmx.internal.metadata.DataBeanFirstConnection;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;
import javax.transaction.xa.XAResource;

public abstract class ProxiedJdbcDataSource implements ManageableProxy, DataSourceProxy, GenericInvoker
{
  // Internal ids for this class, for debugging and other purposes.
  private static int currentSerialNumber = Configuration.class.getClass() == null ? 1 : 1;

  /**
   * Returns the current counter value and then increments it, so the first instance gets id 1 and
   * the next gets 2. The increment runs under the shared static lock, so two constructors running
   * at once never get the same id.
   */
  private static int getSerialNumber()
  {
    synchronized (lock)
    {
      return currentSerialNumber++;
    }
  }

  /**
   * Class-wide monitor shared by all instances; here it guards only the serial-number counter.
   */
  protected static Object lock = new Object();

  /**
   * Set once in the constructor from getSerialNumber; passed to the control data source pool and
   * written into log lines to tell instances apart.
   */
  protected int datasourceId_;

  /**
   * Whether firstConnectionBean_ has been sent to the current monitor agent. It is reset when a
   * new agent is created without a bean, and when new data arrives through pushData.
   */
  protected boolean firstConnectionDataReported_ = false;

  /**
   * Built by the subclass in initializeFirstConnectionData_ the first time a connection proxy is
   * created, and reused for every later report.
   */
  protected DataBeanFirstConnection firstConnectionBean_ = null;

  /**
   * The wrapped driver data source; it stays null when the constructor rejects the argument.
   */
  protected Object target_;

  /**
   * One of the three TYPE_ constants below; invokeGetConnection wraps the returned connection only
   * for TYPE_DATASOURCE.
   */
  protected int type_;

  protected final static int TYPE_DATASOURCE = 1;

  protected final static int TYPE_CONNECTIONPOOLDATASOURCE = 2;

  protected final static int TYPE_XADATASOURCE = 3;

  /**
   * The monitor* values are filled by the subclass's getClientSettingsFromWrapper_. They are
   * applied as they stand while the controller has no version, and they serve as defaults for
   * every controller property read. In monitorEnabled_, 1 enables the agent and 2 makes
   * createConnectionProxy return the raw connection.
   */
  protected int monitorLevel_;

  protected int monitorEnabled_;

  protected String monitorServer_;

  protected int monitorPort_;

  protected int monitorCollectionInterval_;

  /**
   * These five identity values form the pool key used by resolve, getResolvedMonitorInfo and
   * getControllerInfo, so all three reach the same pooled control data source.
   */
  protected String monitoredDataSourceName_;

  protected String monitoredDatabaseServerName_;

  protected int monitoredDatabasePort_;

  protected String monitoredDatabaseName_;

  protected String monitoredLocationName_ = null;

  /**
   * When true, resolve takes a control data source from the pool again and clears
   * lastKnownCDSVersion_. initializeAndReportFirstConnectionData also calls resolve while it is
   * set.
   */
  protected boolean haveNewActualBackendLocation_ = false;

  /**
   * Created, updated and closed only in updateMonitorAgentWithSettings; null while monitoring is
   * off or after creation failed.
   */
  protected MonitorAgent monitorAgent_ = null;

  /**
   * Null until resolve runs; under an HTTP controller it holds compositecds_ rather than the
   * pooled instance.
   */
  protected ControlDataSource cds_ = null;

  /**
   * Version of the controller settings last applied to the agent; 0 means none yet, so any
   * controller version above 0 counts as newer.
   */
  protected int lastKnownCDSVersion_ = 0;

  /**
   * Makes sure the client-only settings are applied just once while the controller still reports
   * version 0.
   */
  protected boolean clientSideLookupPerformed_ = false;

  /**
   * Ensures resolve pulls wrapper settings only on its first call.
   */
  protected boolean pulledWrapperProperties_ = false;

  protected boolean isMonitoring_;

  protected Logger logger_;

  /**
   * The array last passed to pushData with data type 100, copied into the first-connection bean
   * when one exists.
   */
  protected Object[] firstConnectionWasData_;
  
  /**
   * Keys are the invocation handlers of the connection proxies handed out, and values are always
   * null. Weak keys let an entry disappear once its handler is no longer reachable. Adds
   * synchronize on the map itself, so readers of the getter should do the same.
   */
  protected WeakHashMap<Object, Object> activeConnectionInvocationHandlers_ = new WeakHashMap<Object, Object>();
  
  /**
   * Holds a constructor failure so that it is thrown from invokeGetConnection rather than at
   * construction time.
   */
  protected RuntimeException initializationExceptionToThrow_ = null;

  /**
   * Never throws: any RuntimeException, including the NullPointerException that target.getClass()
   * raises for a null target, is saved for invokeGetConnection.
   */
  public ProxiedJdbcDataSource(Object target)
  {
    try
    {
      logger_ = Log.getGlobalLogger();
      datasourceId_ = getSerialNumber();

      // The order of these checks matters: a target implementing both XADataSource and DataSource
      // is typed as XA and will not be wrapped by invokeGetConnection.
      if (target instanceof XADataSource)
      {
        type_ = TYPE_XADATASOURCE;
      }
      else if (target instanceof ConnectionPoolDataSource)
      {
        type_ = TYPE_CONNECTIONPOOLDATASOURCE;
      }
      else if (target instanceof DataSource)
      {
        type_ = TYPE_DATASOURCE;
      }
      else
      {
        throw new RuntimeException(Messages.getText("ERR_CONSTRUCTOR_ARGUMENT_INVALID_TYPE", this.getClass().getCanonicalName(),
                                                    target.getClass().getCanonicalName(),
                                                    DataSource.class.getCanonicalName() + ", " + XADataSource.class.getCanonicalName()
                                                                    + ", " + ConnectionPoolDataSource.class.getCanonicalName()));
      }
      target_ = target;
      if(logger_ != null)
        DataLogger.logMonitorMessage(logger_, this, "<init>", "datasource proxy created for " + target);
    }
    catch(RuntimeException e)
    {
      initializationExceptionToThrow_ = e;
    }
  }

  /**
   * The order of work is: rethrow any saved constructor error, call resolve, invoke the driver's
   * method reflectively on target_, then wrap the result. For the pool and XA kinds, the driver's
   * object is returned unchanged.
   */
  public Object invokeGetConnection(Method getConnectionMethod_, Object[] args, String user) throws Throwable
  {
    if(logger_ != null)
      DataLogger.logMonitorMessage(logger_, this, "invokeGetConnection", "");

    // We must defer any errors until the getConnection call.
    if(null != initializationExceptionToThrow_)
      throw initializationExceptionToThrow_;

    Object retVal = null;

    // Runs before the driver call so that settings and the monitor agent are in place before
    // createConnectionProxy reports first-connection data.
    resolve();
    try
    {
      retVal = getConnectionMethod_.invoke(target_, args);
    }
    catch(InvocationTargetException ite)
    {
      // Unwraps the reflection wrapper so the caller sees the driver's own exception, such as an
      // SQLException.
      Throwable targetException = ite.getTargetException();
      DataLogger.logThrowable(logger_, targetException);
      throw targetException;
    }
    catch(IllegalAccessException iae)
    {
      // Reflection access failures become a runtime data exception that carries the method name
      // and the original exception.
      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText(
                                                                                             "ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION",
                                                                                             getConnectionMethod_.getName(),
                                                                                             iae.getMessage()), iae, 11047);
    }

    if(type_ == TYPE_DATASOURCE)
    {
      // The user is passed through to the subclass's connection proxy; no XAResource applies to a
      // plain data source.
      retVal = createConnectionProxy((Connection) retVal, user, null);
    }
    return retVal;
  }

  /**
   * Called on every getConnection. It pulls wrapper settings once and obtains a control data
   * source when none exists or the backend location has changed. It then always refreshes the
   * monitor agent, which is cheap when the controller version has not moved.
   */
  public void resolve()
  {
    if (!pulledWrapperProperties_)
    {
      getClientSettingsFromWrapper_();
      pulledWrapperProperties_ = true;
    }

    if (cds_ == null || haveNewActualBackendLocation_)
    {
      // The port goes to the pool as text, so 50000 is passed as "50000". This OPM lookup passes
      // null where the HTTP registration passes a copy of the descriptor map.
      cds_ = ControlDataSourcePool.getInstance().getPooledInstanceOrCreateCDS(Service.ControllerType.OPM, null, datasourceId_, monitoredDataSourceName_, monitoredDatabaseServerName_,
                                                                               "" + monitoredDatabasePort_, monitoredDatabaseName_,
                                                                               monitoredLocationName_);
      // Under an HTTP controller, cds_ is replaced by the composite of the OPM and HTTP sources,
      // so later version checks use the composite.
      if (isOCMManagedClient())
        cds_ = registerWithHttpController_((ControlDataSourceImpl) cds_);

      if (logger_ != null)
      {
        DataLogger.logConnectedComponents(logger_, this, "resolve",
                                       "Datasource id:" + datasourceId_ + " used for "
                                               + ControlDataSourcePool.createKey(monitoredDataSourceName_, monitoredDatabaseServerName_, 
                                                                                 Integer.toString(monitoredDatabasePort_),
                                                                                 monitoredDatabaseName_, monitoredLocationName_, true));
      }
      
      // Resetting the version to 0 makes updateMonitorAgent treat any positive version of the
      // newly fetched source as unseen and apply its settings again.
      if(haveNewActualBackendLocation_)
      {
        haveNewActualBackendLocation_ = false;
        lastKnownCDSVersion_ = 0;
      }
    }

    updateMonitorAgent();
  }

  /**
   * There are two paths. At controller version 0, client settings are applied once with no masks.
   * When the controller version is above the last applied one, controller values are applied, with
   * client values as defaults. For example, with last 0 and version 3 the settings are applied and
   * last becomes 3. A later call at version 3 does nothing, and version 4 reapplies the settings.
   */
  private void updateMonitorAgent()
  {
    if (logger_ != null)
    {
      DataLogger.enter(logger_, this, "updateMonitorAgent");
    }

    if (cds_ == null)
      return;

    if (cds_.getVersion() == 0 && !clientSideLookupPerformed_)
    {
      if(logger_ != null)
        logUsingClientSettingIfNonDefault();
      updateMonitorAgentWithSettings(monitorEnabled_, monitorServer_, monitorPort_, monitorLevel_, monitorCollectionInterval_, null,
                                     null, null, null, null);
      clientSideLookupPerformed_ = true;
    }
    else if (cds_.getVersion() > lastKnownCDSVersion_)
    {
      if (logger_ != null)
      {
        logUsingControllerSettings();
      }

      // Reads every property and the version under the source's monitor, so the recorded version
      // matches the values applied.
      synchronized (cds_)
      {
        updateMonitorAgentWithSettings(cds_.getPropertyValue("monitorEnabled", monitorEnabled_),
                                       cds_.getPropertyValue("monitorServerName", monitorServer_),
                                       cds_.getPropertyValue("monitorPort", monitorPort_),
                                       cds_.getPropertyValue("monitorLevel", monitorLevel_),
                                       cds_.getPropertyValue("monitorCollectionInterval", monitorCollectionInterval_),
                                       cds_.getPropertyValue("supportedKeyTypes", null),
                                       cds_.getPropertyValue("clientUserMask", null), cds_.getPropertyValue("clientHostnameMask", null),
                                       cds_.getPropertyValue("applicationNameMask", null),
                                       cds_.getPropertyValue("clientAccountingInformationMask", null));
        lastKnownCDSVersion_ = cds_.getVersion();
      }
    }
  }

  /**
   * Also reads the polling interval, matching key set and dispatch token, which are logged here
   * but not applied by updateMonitorAgent.
   */
  private void logUsingControllerSettings()
  {
    DataLogger.logConnectedComponents(logger_, this, "updateMonitorAgent",
                                   "Datasource id:" + datasourceId_ + " using controller properties:" 
                                           + " monitorEnabled: " + cds_.getPropertyValue("monitorEnabled", monitorEnabled_) 
                                           + ", monitorServer: " + cds_.getPropertyValue("monitorServerName", monitorServer_)
                                           + ", monitorPort: " + cds_.getPropertyValue("monitorPort", monitorPort_) 
                                           + ", monitorLevel: " + cds_.getPropertyValue("monitorLevel", monitorLevel_)
                                           + ", monitorCollectionInterval: " + cds_.getPropertyValue("monitorCollectionInterval", monitorCollectionInterval_) 
                                           + ", supportedKeyTypes: " + cds_.getPropertyValue("supportedKeyTypes", null) 
                                           + ", clientUserMask: " + cds_.getPropertyValue("clientUserMask", null) 
                                           + ", clientHostnameMask: " + cds_.getPropertyValue("clientHostnameMask", null) 
                                           + ", clientApplicationNameMask: " + cds_.getPropertyValue("applicationNameMask", null)
                                           + ", clientAccountingInformationMask: " + cds_.getPropertyValue("clientAccountingInformationMask", null)
                                           + ", clientPollingInterval: " + cds_.getPropertyValue("clientPollingInterval", -1)
                                           + " for keyset: " + cds_.getMatchingKeySet()
                                           + ", dispatchToken: " + cds_.getPropertyValue("dispatchToken", -1));
  }

  private void logUsingClientSettingIfNonDefault()
  {
    // Only log when at least one client monitoring setting differs from its default.
    if (monitorEnabled_ != 0 || monitorServer_ != null || 
        monitorPort_     != 0 || monitorLevel_  != 0    || 
        monitorCollectionInterval_ != 0)
      DataLogger.logConfigHighVis(logger_, this, "updateMonitorAgent",
                               "Datasource id:" + datasourceId_ + " using client properties:" 
                                       + " monitorEnabled: " + monitorEnabled_ 
                                       + ", monitorServer: " + monitorServer_
                                       + ", monitorPort: " + monitorPort_ 
                                       + ", monitorLevel: " + monitorLevel_
                                       + ", monitorCollectionInterval: " + monitorCollectionInterval_, 
                               false);
  }

  /**
   * The parameters share names with the fields and hide them, so monitorServer_ and the others
   * here are the values passed in, not the client fields. The method is synchronized on this, the
   * same monitor as refCount and getRefCount.
   */
  private synchronized void updateMonitorAgentWithSettings(int monitorEnabled_, String monitorServer_, int monitorPort_, int monitorLevel_,
                                               int monitorCollectionInterval_, String supportedKeyTypes, String clientUserMask,
                                               String clientHostnameMask, String clientApplicationNameMask,
                                               String clientAccountingInformationMask)
  {
    // Do not enable monitoring if the monitorServer or monitoringPort
    // is not specified.
    if( monitorEnabled_ == 1 && monitorServer_ != null && monitorPort_ > 0)
    {
      // On the first enable, a new agent is created and sent the first-connection bean if one
      // already exists. If creation throws, the agent stays null and the next call tries again.
      if (monitorAgent_ == null)
      {
        try
        {
          monitorAgent_ = Service.getMonitorAgent(1, monitorServer_, monitorPort_, monitorCollectionInterval_, this,
                                                  supportedKeyTypes, clientUserMask, clientHostnameMask, clientApplicationNameMask,
                                                  clientAccountingInformationMask);
          isMonitoring_ = true;
          if (firstConnectionBean_ != null)
          {
            this.monitorAgent_.reportFirstConnection(firstConnectionBean_);
            firstConnectionDataReported_ = true;
          }
          else
          {
            // Remember that we haven't reported first connection information yet.
            firstConnectionDataReported_ = false;
          }
        }
        catch (Exception e)
        {
          if (logger_ != null)
          {
            DataLogger.logTrappedMonitoringException(logger_, this, "updateMonitorAgentWithSettings", e, 
                                                  "Failed to update monitor agent settings.");
          }
        }
      }
      else
      {
        // With an agent already running, it is updated in place rather than replaced.
        monitorAgent_.update(1, monitorEnabled_, monitorServer_, monitorPort_, monitorLevel_, monitorCollectionInterval_,
                             supportedKeyTypes, clientUserMask, clientHostnameMask, clientApplicationNameMask,
                             clientAccountingInformationMask);
        isMonitoring_ = true;
      }
    }
    else
    {
      // Any other combination, such as enabled 0 or 2, closes and drops the agent. Enabling again
      // later creates a fresh agent, which is sent the first-connection bean again.
      isMonitoring_ = false;
      if (monitorAgent_ != null)
      {
        monitorAgent_.close();
        monitorAgent_ = null;
      }
    }
  }

  /**
   * Refreshes settings from the controller or the client first, so the returned agent reflects the
   * latest version; the result may be null.
   */
  public MonitorAgent getUpdatedMonitorAgent()
  {
    updateMonitorAgent();
    return monitorAgent_;
  }

  /**
   * Only data type 100 is handled; any other type is logged when a logger exists and otherwise
   * ignored.
   */
  public void pushData(int dataType, Object[] data, boolean isManaged)
  {
    if(logger_ != null)
      DataLogger.logAtLevelFiner(logger_, this, "pushData", "ENTRY " + Arrays.asList(dataType, Arrays.asList(data), isManaged));

    if(dataType == 100)
      prepToSendWasData(data);

    else if (logger_ != null)
      DataLogger.logMonitorMessage(logger_, this, "pushData", "unknown data type: " + dataType);

    if(logger_ != null)
      DataLogger.exit(logger_, this, "pushData", null);
  }

  /**
   * Marks the data as not yet reported. When a bean exists, it attaches the array and resends the
   * bean at once if an agent is running. The flag is not set back to true here, so the next
   * connection proxy reports the bean again.
   */
  private void prepToSendWasData(Object[] data)
  {
    firstConnectionWasData_ = data;
    firstConnectionDataReported_ = false;

    if (firstConnectionBean_ != null)
    {
      firstConnectionBean_.wasData_ = firstConnectionWasData_;
      if (monitorAgent_ != null)
      {
        this.monitorAgent_.reportFirstConnection(firstConnectionBean_);
      }
    }
  }

  public boolean isMonitoring()
  {
    return this.isMonitoring_;
  }

  /**
   * Subclasses wrap the driver's XAResource.
   */
  public abstract Object createXAResourceProxy(XAResource xaResource);

  // Allow wrappers to pull data not provided by standard interfaces.
  protected abstract void getClientSettingsFromWrapper_();

  /**
   * The result must be a java.lang.reflect.Proxy instance, because createConnectionProxy passes it
   * to Proxy.getInvocationHandler, which rejects anything else with IllegalArgumentException.
   */
  public abstract Object createMaterialConnectionProxy_(Connection c, String user,
                                                  XAResource proxiedXAResource) throws SQLException; // Make material proxy.

  /**
   * First-connection work always runs. With monitorEnabled_ 2 the driver's connection is returned
   * as is, neither counted nor tracked. Otherwise it is wrapped, the reference count goes up by
   * one and the proxy's handler is recorded.
   */
  public Object createConnectionProxy(Connection connection, String user, XAResource proxiedXAResource) throws Throwable
  {
    if(logger_ != null)
      DataLogger.logAtLevelFiner(logger_, this, "createConnectionProxy", "ENTRY " + Arrays.asList(connection, user, proxiedXAResource));

    initializeAndReportFirstConnectionData(connection);

    Object retVal;
    if (monitorEnabled_ == 2)
    {
      retVal = connection;
    }
    else
    {
      retVal = createMaterialConnectionProxy_(connection, user, proxiedXAResource);
      refCount(true);
      
      synchronized(activeConnectionInvocationHandlers_)
      {
        // Add the invocation handler to the set of active invocation handlers, note we use a WeakHashMap to avoid memory leaks
        activeConnectionInvocationHandlers_.put(java.lang.reflect.Proxy.getInvocationHandler(retVal), null);
      }
    }
    return retVal;
  }

  /**
   * Builds the bean only on the first call. It reports the bean once per agent, and calls resolve
   * again when the backend location has changed since the last resolve.
   */
  private void initializeAndReportFirstConnectionData(Connection c)
  {
    if (this.firstConnectionBean_ == null)
    {
      initializeFirstConnectionData_(c);
    }
    if (!this.firstConnectionDataReported_ && this.monitorAgent_ != null)
    {
      this.monitorAgent_.reportFirstConnection(this.firstConnectionBean_);
      this.firstConnectionDataReported_ = true;
    }
    if (this.haveNewActualBackendLocation_)
    {
      resolve();
    }
  }

  protected abstract void initializeFirstConnectionData_(Connection c);

  /**
   * Pulls wrapper settings on every call, unlike resolve. It looks up its own pooled control data
   * source into a local variable that hides the field cds_. Each line is written as name=value
   * followed by a newline, taking the controller's value with the client setting as default. When
   * no source exists, the client setting is used, or null or -1 for properties with no client
   * setting.
   */
  public void getResolvedMonitorInfo(StringBuilder sb_)
  {
    getClientSettingsFromWrapper_();

    ControlDataSource cds_ = null;

    ControlDataSourcePool pool = ControlDataSourcePool.getInstance();

    cds_ = pool.getPooledInstanceOrCreateCDS(Service.ControllerType.OPM, null, datasourceId_, monitoredDataSourceName_, monitoredDatabaseServerName_,
                                             String.valueOf(monitoredDatabasePort_), monitoredDatabaseName_,
                                             monitoredLocationName_);

    sb_.append("monitorLevel=" + (cds_ == null ? monitorLevel_ : cds_.getPropertyValue("monitorLevel", monitorLevel_)) + "\n");
    sb_.append("monitorEnabled=" + (cds_ == null ? monitorEnabled_ : cds_.getPropertyValue("monitorEnabled", monitorEnabled_)) + "\n");
    sb_.append("monitorServer=" + (cds_ == null ? monitorServer_ : cds_.getPropertyValue("monitorServerName", monitorServer_)) + "\n");
    sb_.append("monitorPort=" + (cds_ == null ? monitorPort_ : cds_.getPropertyValue("monitorPort", monitorPort_)) + "\n");
    sb_.append("monitorCollectionInterval="
               + (cds_ == null ? monitorCollectionInterval_ 
                               : cds_.getPropertyValue("monitorCollectionInterval",monitorCollectionInterval_)) + "\n");
    sb_.append("supportedKeyTypes=" + (cds_ == null ? null : cds_.getPropertyValue("supportedKeyTypes", null)) + "\n");
    sb_.append("clientUserMask=" + (cds_ == null ? null : cds_.getPropertyValue("clientUserMask", null)) + "\n");
    sb_.append("clientHostnameMask=" + (cds_ == null ? null : cds_.getPropertyValue("clientHostnameMask", null)) + "\n");
    sb_.append("clientApplicationNameMask="
               + (cds_ == null ? null : cds_.getPropertyValue("applicationNameMask", null)) + "\n");
    sb_.append("clientAccountingInformationMask="
               + (cds_ == null ? null : cds_.getPropertyValue("clientAccountingInformationMask", null)) + "\n");
    sb_.append("clientPollingInterval=" + (cds_ == null ? -1 : cds_.getPropertyValue("clientPollingInterval",-1)) + "\n");
    sb_.append("dispatchToken=" + (cds_ == null ? -1 : cds_.getPropertyValue("dispatchToken", -1)) + "\n");

    sb_.append("logicalDatabaseLookupName="
               + (cds_ == null ? monitoredDataSourceName_
                               : cds_.getPropertyValue("logicalDatabaseLookupName", monitoredDataSourceName_)) + "\n");
    sb_.append("monitoredDatabaseServerName="
               + (cds_ == null ? monitoredDatabaseServerName_
                               : cds_.getPropertyValue("monitoredDatabaseServerName", monitoredDatabaseServerName_)) + "\n");
    sb_.append("monitoredDatabasePort="
               + (cds_ == null ? monitoredDatabasePort_
                               : cds_.getPropertyValue("monitoredDatabasePort", monitoredDatabasePort_)) + "\n");
    sb_.append("monitoredDatabaseName="
               + (cds_ == null ? monitoredDatabaseName_
                               : cds_.getPropertyValue("monitoredDatabaseName", monitoredDatabaseName_)) + "\n");
    sb_.append("monitoredLocationName="
               + (cds_ == null ? monitoredLocationName_
                               : cds_.getPropertyValue("monitoredLocationName", monitoredLocationName_)) + "\n");
  }

  /**
   * The local cds_ hides the field and comes from the same pool key. The method appends either the
   * controller agent's own description or a one-line notice that the agent or controller is
   * missing.
   */
  public void getControllerInfo(StringBuilder sb_)
  {
    ControlDataSourcePool pool = ControlDataSourcePool.getInstance();

    ControlDataSourceImpl cds_ = pool.getPooledInstanceOrCreateCDS(Service.ControllerType.OPM, null, datasourceId_, monitoredDataSourceName_, monitoredDatabaseServerName_,
                                                               String.valueOf(monitoredDatabasePort_), monitoredDatabaseName_,
                                                               monitoredLocationName_);
    if (cds_ != null)
    {
      com.ibm.pdq.cmx.internal.controller.ControllerAgent ca = cds_.getControllerAgent();
      if (ca != null)
        ca.getControllerInfo(sb_);
      else
        sb_.append("  Controller Agent is null.");
    }
    else
      sb_.append("  Controller is NOT available.");
  }

  public String getMonitoredDatabaseServerName_()
  {
    return monitoredDatabaseServerName_;
  }

  public int getDatasourceId()
  {
    return datasourceId_;
  }
  
  public WeakHashMap<Object, Object> getActiveConnectionInvocationHandlers()
  {
    return activeConnectionInvocationHandlers_;
  }

  /**
   * True when the controller holds settings newer than those last applied, which is the same test
   * updateMonitorAgent uses.
   */
  public boolean isCDSUpdated()
  {
    if (cds_ != null)
      if (cds_.getVersion() > lastKnownCDSVersion_)
        return true;
    return false;
  }

  /**
   * Gets updated Controller values of key interval properties: monitorEnabled and dispatchToken
   */
  public void getIntervalProperties()
  {
    if (cds_ != null)
    {
      synchronized (cds_)
      {
        // Requires an agent: with cds_ set and monitorAgent_ null, this call throws
        // NullPointerException. The dispatch token defaults to -1, and monitorEnabled falls back
        // to the client value.
        monitorAgent_.updateIntervalSettings(cds_.getPropertyValue("dispatchToken", -1),
                                             cds_.getPropertyValue("monitorEnabled", monitorEnabled_));
      }
    }
  }

  /**
   * Requires resolve to have run, since cds_ is null before then.
   */
  public int getCDSVersion()
  {
    return cds_.getVersion();
  }

  // What the controller side (ControlDataSourceImpl, MonitorAgentImpl, PeriodicTask) reads of this data source.
  protected CMXListener cmxListener_ = null;

  /**
   * Returned by getAppliedPropsStatusFromWAS_ and null unless set elsewhere.
   */
  protected HashMap<String, String> appliedPropsStatusFromWAS_ = null;

  /**
   * Built on the first HTTP registration and shared as a copy with the pool and with
   * getNewDataSourceDescriptorMap callers.
   */
  protected Map<String, Object> dataSourceDescriptorMap_ = null;

  /**
   * Cleared by clearApplicationExceptionSet under its own monitor.
   */
  protected HashSet<Integer> applicationExceptionSet_ = new HashSet<Integer>();

  /**
   * -1 until setDataSourceProfileVersion is called.
   */
  private long dataSourceProfileVersion_ = -1;

  /**
   * Filled by addClientInfo and emptied by each getClientInfo call.
   */
  private final HashSet<ClientInfo> clientInfo_ = new HashSet<ClientInfo>();

  /**
   * Grows through addDynamicPushDownErrors and shrinks only through clearDynamicPushDownError.
   */
  private final ArrayList<PushDownError> dynamicPushDownErrors_ = new ArrayList<PushDownError>();

  /**
   * Null before resolve; under an HTTP controller it returns the composite source.
   */
  public ControlDataSource getControlDataSource()
  {
    return cds_;
  }

  /**
   * False before resolve has set cds_.
   */
  public boolean hasInitialLookupOccurred()
  {
    return cds_ != null && cds_.hasInitialLookupOccurred();
  }

  public CMXListener getListener()
  {
    return cmxListener_;
  }

  public HashMap<String, String> getAppliedPropsStatusFromWAS_()
  {
    return appliedPropsStatusFromWAS_;
  }

  /** A copy of the descriptor this data source registered with, as it stands now. */
  public Map<String, Object> getNewDataSourceDescriptorMap()
  {
    // A shallow copy: changing the returned map leaves this data source's descriptor unchanged,
    // but the values themselves are shared.
    return dataSourceDescriptorMap_ == null ? null : new HashMap<String, Object>(dataSourceDescriptorMap_);
  }

  public long getDataSourceProfileVersion()
  {
    return dataSourceProfileVersion_;
  }

  public void setDataSourceProfileVersion(long version)
  {
    dataSourceProfileVersion_ = version;
  }

  /** A driver that takes no properties from a data source profile applies none; drivers that do override this. */
  public void applyDynamicProperties(Profile.DataSource dsProfile)
  {
  }

  public void clearApplicationExceptionSet()
  {
    synchronized (applicationExceptionSet_)
    {
      applicationExceptionSet_.clear();
    }
  }

  /**
   * Set semantics mean an entry equal to one already held is not added twice.
   */
  public void addClientInfo(ClientInfo clientInfo)
  {
    synchronized (clientInfo_)
    {
      clientInfo_.add(clientInfo);
    }
  }

  /** The client information seen since the last call (the controller's statistics interval). */
  public HashSet<ClientInfo> getClientInfo()
  {
    // Copying and clearing under one lock means an entry added concurrently lands either in this
    // result or in the next one, never in neither.
    synchronized (clientInfo_)
    {
      HashSet<ClientInfo> result = new HashSet<ClientInfo>(clientInfo_);
      clientInfo_.clear();
      return result;
    }
  }

  /**
   * Appends in order and keeps duplicates, since the backing store is a list.
   */
  public void addDynamicPushDownErrors(ArrayList<PushDownError> errors)
  {
    synchronized (dynamicPushDownErrors_)
    {
      dynamicPushDownErrors_.addAll(errors);
    }
  }

  public ArrayList<PushDownError> getDynamicPushDownErrors()
  {
    synchronized (dynamicPushDownErrors_)
    {
      // Returns a snapshot; callers pass what they handled to clearDynamicPushDownError, so errors
      // added in the meantime stay.
      return new ArrayList<PushDownError>(dynamicPushDownErrors_);
    }
  }

  public void clearDynamicPushDownError(ArrayList<PushDownError> errors)
  {
    synchronized (dynamicPushDownErrors_)
    {
      // Removes every held error equal to any in the given list, including duplicates.
      dynamicPushDownErrors_.removeAll(errors);
    }
  }

  // What the driver-specific data sources (ProxiedDB2DataSource and the others) and the handlers read of this data source.
  protected static Logger logger__ = Log.getCMXClientLogger();

  /**
   * A single composite per data source, refilled by each registration, so cds_ keeps referring to
   * the same object when resolve runs again under an HTTP controller.
   */
  protected CompositeControlDataSourceImpl compositecds_ = new CompositeControlDataSourceImpl();

  protected String dataSourceName_;

  protected String profileName_;

  protected String dbControllerURL_;

  protected String monitorURLFromStoredProc_;

  protected String driverNameOverride_;

  protected String driverVersionOverride_;

  /**
   * Sent unchanged in the descriptor map as the maximum pool size entry.
   */
  protected int maxPoolConnectionsOverride_ = -1;

  protected int connectionTimeoutOverride_ = -1;

  protected int wasMaxPoolConnectionsApplied_ = -1;

  protected int wasConnTimeoutApplied_ = -1;

  protected boolean wasPoolPaused_ = false;

  protected boolean redirectPending_ = false;

  /** 1 once the application server has stopped the data source. */
  protected int dataSourceState_ = 0;

  /**
   * These three versions stay at -1 until set elsewhere and are exposed by the getOcm getters.
   */
  protected long lastDataSrcProfileVersion_ = -1L;

  protected long lastDatabaseVersion_ = -1L;

  protected long lastPhysicalLocationChangeVersion_ = -1L;

  /**
   * Raised by createConnectionProxy for each wrapped connection; changed only through refCount.
   */
  private int refCount_ = 0;

  /** Counts the connections handed out and not yet closed. */
  public synchronized void refCount(boolean increment)
  {
    // No lower bound is enforced, so more decrements than increments leave the count negative.
    refCount_ += increment ? 1 : -1;
  }

  public synchronized int getRefCount()
  {
    return refCount_;
  }

  /** The application server registers its data source settings, pool settings and listener. */
  public void registerDataSource(Object[] basicDataSourceSettings, Object[] basicPoolSettings, CMXListener listener)
  {
    // Only the listener is kept; the two settings arrays are not stored by this class.
    cmxListener_ = listener;
  }

  public boolean isOCMManagedClient()
  {
    return isOCMEnabled();
  }

  /** Managed by an HTTP (OCM) controller when one is configured. */
  public boolean isOCMEnabled()
  {
    // The property is read on every call, so setting it changes what the next resolve does.
    return DataProperties.getProperty("pdq.cmx.http.controllerURL") != null;
  }

  public long getOcmDatabaseVersion()
  {
    return lastDatabaseVersion_;
  }

  public long getOcmLastPhysicalLocationChangeVersion()
  {
    return lastPhysicalLocationChangeVersion_;
  }

  public long getOcmLastDataSrcProfileVersion()
  {
    return lastDataSrcProfileVersion_;
  }

  /** The driver's descriptor properties sent to an HTTP (OCM) controller; drivers that have them override this. */
  protected HashMap getDataSourceDescriptorProperties()
  {
    // The result is stored in the descriptor map under the client property settings key; null when
    // a driver has none.
    return null;
  }

  /** Drivers that apply the profile an HTTP (OCM) controller returned override this. */
  protected void applyStaticPushDownProperties()
  {
  }

  /**
   * Puts this data source's OCM control data source into the pool, registers it with the HTTP controller and
   * returns the composite of it and the OPM one, which then serves as cds_.
   */
  private ControlDataSource registerWithHttpController_(ControlDataSourceImpl opmcds)
  {
    // The descriptor is built on the first registration only; later registrations reuse it as it
    // stands.
    if (dataSourceDescriptorMap_ == null)
    {
      dataSourceDescriptorMap_ = new HashMap<String, Object>();
      dataSourceDescriptorMap_.put(Constants.DS_DESC_PROFILE_NAME_PROPKEY, profileName_);
      dataSourceDescriptorMap_.put(Constants.DS_DESC_JDBC_DS_NAME_PROPKEY, dataSourceName_);
      dataSourceDescriptorMap_.put(Constants.DS_DESC_WAS_MAX_POOL_SZ_PROPKEY, maxPoolConnectionsOverride_);
      dataSourceDescriptorMap_.put(Constants.DS_DESC_WAS_JNDI_DS_NAME_PROPKEY, null);
      dataSourceDescriptorMap_.put(Constants.DS_DESC_DB_SERVER_PROPKEY, monitoredDatabaseServerName_);
      dataSourceDescriptorMap_.put(Constants.DS_DESC_DB_PORT_PROPKEY, monitoredDatabasePort_);
      dataSourceDescriptorMap_.put(Constants.DS_DESC_DB_NAME_PROPKEY, monitoredDatabaseName_);
      dataSourceDescriptorMap_.put(Constants.DS_DESC_CLIENT_PROPERTY_SETTINGS, getDataSourceDescriptorProperties());
    }
    // The pool receives its own copy of the descriptor, together with the same identity key used
    // for the OPM lookup.
    ControlDataSourceImpl httpcds = ControlDataSourcePool.getInstance().getPooledInstanceOrCreateCDS(Service.ControllerType.OCM,
        new HashMap<String, Object>(dataSourceDescriptorMap_), datasourceId_, monitoredDataSourceName_, monitoredDatabaseServerName_,
        "" + monitoredDatabasePort_, monitoredDatabaseName_, monitoredLocationName_);
    // Lets the HTTP source push updates back to this data source.
    httpcds.registerDataSourceForUpdates(this);
    // The composite combines both sources so that version checks and property reads cover the OPM
    // and HTTP controllers together.
    compositecds_.updateControlDataSources(opmcds, httpcds);
    try
    {
      // A failed lookup or profile application is logged at low impact and the composite is still
      // returned, so connections proceed without the HTTP controller's settings.
      compositecds_.doInitialLookup(false);
      applyStaticPushDownProperties();
    }
    catch (Exception e)
    {
      DataLogger.lowImpactLogger(logger__, this, "resolve", "unable to register the data source with the controller ", e);
    }
    return compositecds_;
  }

  /** Drivers that report application exceptions to a controller override this. */
  protected void checkAndReportApplnException(SQLException sqle)
  {
  }
}
