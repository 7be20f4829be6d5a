/*
 * Keeps one process-wide record of the JCC driver and talks to an OCM-type controller on its
 * behalf. At construction it builds a descriptor map of driver and CMX build details plus a
 * snapshot of the driver's global properties. A periodic register task sends one chained batch:
 * the driver registration, database lookups, and data source registrations and lookups for every
 * OCM data source in the shared pool. It repeats the batch while any reply asks for a resend, then
 * applies changed global properties and reports the outcome. A second periodic task gathers and
 * resets per-data-source and per-database counters and sends them as statistics. That task also
 * installs a JVM shutdown hook so one last statistics run happens at exit, and the pool map,
 * databasesMap_ and each profile object serve as the locks shared between these paths.
 */
package com.ibm.pdq.cmx.internal.controller;

import com.ibm.db2.jcc.am.GlobalProperties;
import com.ibm.pdq.cmx.CMXBuildInterface;
import com.ibm.pdq.cmx.ClientInfo;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.MonitorInterface;
import com.ibm.pdq.cmx.ProductInformation;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.PushDownError;
import com.ibm.pdq.cmx.TransactionRule;
import com.ibm.pdq.cmx.TransportPoolStatistics;
import com.ibm.pdq.cmx.impl.CMXImplMessageHelper;
import com.ibm.pdq.cmx.impl.Utils;
import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.cmx.internal.metadata.ClientProfileUtil;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton: the constructor is private and the only instance is held in instance__, so every
 * caller, including the timer tasks, shares one descriptor map, driver profile, database map and
 * set of timer tasks.
 */
public class ControlDriver {
    private static Logger logger__ = Log.getCMXClientLogger();
    /**
     * Created eagerly when the class loads, so the constructor reads Configuration and
     * DataProperties at that moment, including the JCC global property pull in
     * getDriverProperties.
     */
    private static ControlDriver instance__ = new ControlDriver();
    /**
     * Stays null until initializeControllerAgent assigns it; every send path checks for null and
     * then does nothing, so statistics, errors and exceptions are silently skipped before the
     * first register run.
     */
    private ControllerAgent controllerAgent_;
    /**
     * Describes this driver to the controller. The "driverId" entry decides between full and short
     * registration, and nothing in this class puts that entry; the
     * "driverDescriptorClientPropertySettings" entry is the startup property snapshot used as the
     * rollback baseline.
     */
    private Map<String, Object> driverDescriptorMap_;
    /**
     * Starts as the empty profile with version -1 and is also used as the lock monitor whenever
     * its name and version are read together, so readers always get a matching pair.
     */
    private Profile.Driver driverProfile_ = null;    
    /**
     * Both task fields are null while no task is scheduled; the initialize methods create a task
     * only when the field is null, which keeps at most one of each kind scheduled.
     */
    private RegisterDriverLookup registerDriverTimerTask_;
    private LogStatisticsLookup logStatisticsTimerTask_;
    /**
     * Intervals are in seconds and are multiplied by 1000 when scheduling, so the default 120
     * means a register run every 120000 ms and 900 a statistics run every 900000 ms; the same two
     * numbers appear in getEmptyDriverProfile.
     */
    private int registerDriverInterval_ = 120;
    private int logStatisticsInterval_ = 900;
    /**
     * Keyed by logical database name; both lookup paths hold its lock while iterating, and
     * getDatabasesMap hands out this same map.
     */
    private Map<String, Database> databasesMap_ = null;
    /**
     * Result of the driver's last controller reply: 2 makes doRegisterDriverLookup resend the
     * batch with a full driver descriptor, and 1 marks the run as updated.
     */
    private int lookupReplyFlag_ = 0;
    private ProductInformation.Server serverProductInformation_ = null;
    /**
     * Test-and-set flag: becomes true on the first call to staticDriverPropertiesApplied or
     * setStaticDriverProfileApplied and is never reset; global dynamic properties are pushed only
     * after it is true.
     */
    private boolean staticDriverLevelPropertiesApplied_ = false;
    private Thread shutdownHook_ = null;
    /**
     * Set by the shutdown hook before its final statistics run, so cancel() does not try to remove
     * a hook while the JVM is exiting and run() does not add a second hook.
     */
    private boolean isShutdownProcessing_ = false;
    /**
     * Driver profile version whose global properties were last pushed; -1 means none.
     * applyGlobalDynamicProperties compares it with the profile's current version to decide
     * whether to push again.
     */
    private long lastAppliedDriverProfileVersion_ = -1;
    public static final int ROLLBACK_VERSION = -1;
    /**
     * Set after an initial lookup that found WAS directives, so the next register run reports a
     * push-down application even if nothing changed then; doLogPushDownApplication clears it at
     * the end of each call.
     */
    private boolean bSendPushDownApp_ = false;
    

    /**
     * Fills the descriptor with build data that does not change during the process; only the two
     * WAS entries are replaced later, and the property snapshot is taken once, here.
     */
    private ControlDriver() {
        driverDescriptorMap_ = (Map) new HashMap<String, Object>();
        driverDescriptorMap_.put("driverDescriptorUUID", DataProperties.getProperty("pdq.cmx.uuid"));
        driverDescriptorMap_.put("driverDescriptorClientIP", Configuration.myHostAddresses__);
        ProductInformation.Basic.BuildCertification buildCertification = null;
        // Maps the JCC release code to a certification: 1 gives testBuild, 2 gives betaBuild, and
        // any other value, including 0, gives releaseBuild.
        switch (Configuration.JCCReleaseCertification__) {
            case 1:
            {
                buildCertification = ProductInformation.Basic.BuildCertification.testBuild;
                break;
            }
            case 2:
            {
                buildCertification = ProductInformation.Basic.BuildCertification.betaBuild;
                break;
            }
            default:
            {
                buildCertification = ProductInformation.Basic.BuildCertification.releaseBuild;
                break;
            }
        }
        driverDescriptorMap_.put("driverKind", ProductInformation.Driver.DriverKind.JCC.toString());
        driverDescriptorMap_.put("driverName", Configuration.JCCDriverName__);
        driverDescriptorMap_.put("driverMajorVersion", Configuration.JCCMajorVersion__);
        driverDescriptorMap_.put("driverMinorVersion", Configuration.JCCMinorVersion__);
        driverDescriptorMap_.put("driverMicroVersion", Configuration.JCCBuildNumber__);
        driverDescriptorMap_.put("driverBuildQualifier", "0");
        driverDescriptorMap_.put("driverBuildCertification", buildCertification.toString());
        driverDescriptorMap_.put("cmxComponentName", "CMX");
        driverDescriptorMap_.put("cmxMajorVersion", 9);
        driverDescriptorMap_.put("cmxMinorVersion", 0);
        driverDescriptorMap_.put("cmxMicroVersion", 0);
        driverDescriptorMap_.put("cmxBuildQualifier", CMXBuildInterface.cmxBuildQualifier__);
        driverDescriptorMap_.put("cmxBuildCertification", CMXBuildInterface.cmxBuildCertification__.toString());
        driverDescriptorMap_.put("cmxSpecVersion", 38);
        // Placeholder keys exist from the start, so the controller always receives both WAS
        // fields, as null until updateDriverDescriptorMapWithWASData runs.
        driverDescriptorMap_.put("wasServerName", null);
        driverDescriptorMap_.put("wasServerVersion", null);
        // Startup snapshot of the global properties; getRollbackGlobalDynamicProperties reads it
        // later as the values to restore, and getNewDriverDescriptorMap copies it before adding
        // overrides, so this map itself stays unchanged.
        driverDescriptorMap_.put("driverDescriptorClientPropertySettings", getDriverProperties());
        driverProfile_ = getEmptyDriverProfile();
        databasesMap_ = new HashMap<String, Database>();
    }

    /**
     * Returns an empty map unless JCC is at the CMX5 protocol level. Otherwise it pulls JCC's
     * global properties and gives every key the global prefix: already-prefixed keys are copied as
     * they are, and a bare key "k" is stored as prefix+"k" only when the raw map has no global-,
     * default- or override-prefixed form of "k". For example, raw {k=1, prefix+k=2} yields only
     * {prefix+k=2}, because the explicitly prefixed entry wins over the bare one.
     */
    private HashMap getDriverProperties()
    {
        HashMap driverProperties = new HashMap();
        HashMap normalizedDriverProperties = new HashMap();
        Map.Entry map = null;
        
        // retrieve the properties from JCC if we are at CMX5 protocol level:
        if (Configuration.isJCCAtCMX5ProtocolLevel__ == true) {
            // Only the first element of the pulled array is used, and it is cast to HashMap; in
            // any other case the empty map created above is normalized, which gives an empty
            // result.
            driverProperties = (HashMap)
                    ((HashMap)GlobalProperties.pullData(5000)[0]);
        } 
        
        // normalize each key name and put into final map:
        Iterator it = driverProperties.entrySet().iterator();
        while(it.hasNext() == true) {
            map = (Map.Entry) it.next();
            String key = (String)map.getKey();
            if (key.startsWith(ClientProfileUtil.JCC_GLOBAL_PROPERTY_PREFIX) == true) {
                normalizedDriverProperties.put(key, map.getValue());
            }
            else {
                String prefixedKey1 = ClientProfileUtil.JCC_GLOBAL_PROPERTY_PREFIX + key;
                String prefixedKey2 = ClientProfileUtil.JCC_GLOBAL_PROPERTY_DEFAULT_PREFIX + key;
                String prefixedKey3 = ClientProfileUtil.JCC_GLOBAL_PROPERTY_OVERRIDE_PREFIX + key;                
                // Skipping the bare key when any prefixed variant exists keeps a single entry per
                // property, so the copy from the bare name never overwrites an explicit setting.
                if ((driverProperties.containsKey(prefixedKey1) == false)
                &&  (driverProperties.containsKey(prefixedKey2) == false)
                &&  (driverProperties.containsKey(prefixedKey3) == false)) {
                    normalizedDriverProperties.put(prefixedKey1, map.getValue());
                }
            }
        }
        return normalizedDriverProperties;
    }

    /**
     * A fresh placeholder profile with no name and version -1; registration and statistics
     * therefore report version "-1" until a real profile has been applied.
     */
    Profile.Driver getEmptyDriverProfile() {
        return new Profile.Driver(null, -1L, null, null, null, null, null, null, 120, 900, 1000);
    }

    /**
     * Atomic test-and-set under the instance lock: the first caller gets false and flips the flag,
     * and every later caller gets true, so only one caller sees "not yet applied".
     */
    public synchronized boolean staticDriverPropertiesApplied() {
        boolean applied = staticDriverLevelPropertiesApplied_;
        if (!staticDriverLevelPropertiesApplied_) {
            staticDriverLevelPropertiesApplied_ = true;
        }
        return applied;
    }

    public synchronized boolean getStaticDriverProfileApplied() {
        return staticDriverLevelPropertiesApplied_;
    }

    public synchronized void setStaticDriverProfileApplied() {
        staticDriverLevelPropertiesApplied_ = true;
    }

    public static ControlDriver getInstance() {
        return instance__;
    }

    void setServerProductInformation(ProductInformation.Server serverProductInformation) {
        serverProductInformation_ = serverProductInformation;
    }

    public ProductInformation.Server getServerProductInformation() {
        return serverProductInformation_;
    }

    /**
     * Locks on the map itself so that both WAS fields change together with respect to other code
     * that synchronizes on the map.
     */
    public void updateDriverDescriptorMapWithWASData(String wasServerName, String wasServerVersion) {
        synchronized (driverDescriptorMap_) {
            driverDescriptorMap_.put("wasServerName", wasServerName);
            driverDescriptorMap_.put("wasServerVersion", wasServerVersion);
        }
    }

    /**
     * Returns the live map rather than a copy, so callers' changes show up in later registrations
     * and statistics; the lock covers only the return itself.
     */
    public Map<String, Object> getDriverDescriptorMap() {
        synchronized (driverDescriptorMap_) {
            return driverDescriptorMap_;
        }
    }

    Map<String, Database> getDatabasesMap() {
        return databasesMap_;
    }

    /**
     * Package-level setter for the driver reply flag; doRegisterDriverLookup reads the flag right
     * after each chained send.
     */
    void setLookupReplyFlag(int lookupReplyFlag) {
        lookupReplyFlag_ = lookupReplyFlag;
    }

    int getLookupReplyFlag() {
        return lookupReplyFlag_;
    }

    /**
     * Lazily creates the controller agent the first time through. The configured HTTP controller
     * URL must resolve to the OCM controller type, otherwise an exception is logged and thrown.
     * The same happens when the new agent reports it is not connected, and because
     * doRegisterDriverLookup calls this first, either failure aborts that run.
     */
    private void initializeControllerAgent() throws Exception {
        if (controllerAgent_ == null) {
            String controllerURL = DataProperties.getProperty("pdq.cmx.http.controllerURL");
            if (Service.getControllerType(controllerURL) != Service.ControllerType.OCM) {
                Exception ex = new Exception(Messages.getText("ERR_OCM_INVALID_HTTP_CONTROLLER_URL",
                        "pdq.cmx.http.controllerURL", controllerURL));
                DataLogger.lowImpactLogger(logger__, this, "initializeControllerAgent",
                        "initializeControllerAgent failed ", ex);
                throw ex;
            }
            controllerAgent_ = Service.getControllerAgent(controllerURL, false);
            if (!controllerAgent_.isConnected()) {
                Exception ex = new Exception(Messages.getText("ERR_OCM_UNABLE_TO_CONNECT_TO_HTTP_CONTROLLER",
                        "pdq.cmx.http.controllerURL", controllerURL));
                DataLogger.lowImpactLogger(logger__, this, "initializeControllerAgent",
                        "Unable to connect using controllerAgent  ", ex);
                throw ex;
            }
        }
    }

    /**
     * Idempotent. The first run comes one full interval after scheduling (both the delay and the
     * period are the interval), so with the default 120 s the first register run starts at 120000
     * ms.
     */
    synchronized void initializeRegisterDriverTask() {
        if (registerDriverTimerTask_ == null) {
            registerDriverTimerTask_ = new RegisterDriverLookup();
            ControlDataSourcePool.getInstance().scheduleLookupTask(registerDriverTimerTask_,
                    registerDriverInterval_ * 1000, registerDriverInterval_ * 1000);
        }
    }

    /**
     * Unlike the register task, this one starts with zero delay: the first statistics run happens
     * right away and then repeats every interval, 900000 ms by default.
     */
    synchronized void initializeLogStatisticsTask() {
        if (logStatisticsTimerTask_ == null) {
            logStatisticsTimerTask_ = new LogStatisticsLookup();
            ControlDataSourcePool.getInstance().scheduleLookupTask(logStatisticsTimerTask_, 0L,
                    logStatisticsInterval_ * 1000);
        }
    }

    /**
     * Ignores zero, negative and unchanged values. Otherwise it cancels the current task and nulls
     * the field, because a cancelled TimerTask cannot be scheduled again and
     * initializeRegisterDriverTask creates a task only when the field is null. Changing 120 to 60,
     * for example, gives a new task whose first run comes 60 s later.
     */
    synchronized void setRegisterDriverInterval(int newInterval) {
        if (newInterval <= 0 || newInterval == registerDriverInterval_) {
            return;
        }
        if (registerDriverInterval_ > 0 && registerDriverTimerTask_ != null) {
            registerDriverTimerTask_.cancel();
            registerDriverTimerTask_ = null;
        }
        registerDriverInterval_ = newInterval;
        if (logger__.isLoggable(Level.FINE)) {
            DataLogger.logConnectedComponents(logger__, this, "setRegisterDriverInterval",
                    "Setting new lookup interval: " + newInterval);
        }
        initializeRegisterDriverTask();
    }

    /**
     * Same replace-and-reschedule steps as setRegisterDriverInterval; cancelling a
     * LogStatisticsLookup also removes its shutdown hook, and the new task registers a fresh hook
     * on its first run.
     */
    synchronized void setLogStatisticsInterval(int newInterval) {
        if (newInterval <= 0 || newInterval == logStatisticsInterval_) {
            return;
        }
        if (logStatisticsInterval_ > 0 && logStatisticsTimerTask_ != null) {
            logStatisticsTimerTask_.cancel();
            logStatisticsTimerTask_ = null;
        }
        if (logger__.isLoggable(Level.FINE)) {
            DataLogger.logConnectedComponents(logger__, this, "setLogStatisticsInterval",
                    "Setting new lookup interval: " + newInterval);
        }
        // Assigned before initializeLogStatisticsTask so the new task is scheduled with the new
        // period rather than the old one.
        logStatisticsInterval_ = newInterval;
        initializeLogStatisticsTask();
    }

    /**
     * Timer body for periodic registration: a normal, non-initial run that sends everything.
     * Exceptions are swallowed here so one failed run does not end the schedule; failures inside
     * the lookup body have already been logged by doRegisterDriverLookup before being rethrown.
     */
    private class RegisterDriverLookup
    extends TimerTask
    implements Runnable {
        @Override
        public void run() {
            try {
                doRegisterDriverLookup(false, false);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Timer body for statistics. The first run registers a JVM shutdown hook tied to this task, so
     * one last statistics run happens when the JVM exits.
     */
    private class LogStatisticsLookup
    extends TimerTask
    implements Runnable {
        @Override
        public void run() {
            // Adds no hook once shutdown processing has begun or a hook already exists, so
            // repeated runs register at most one hook per task.
            if (!isShutdownProcessing_ && shutdownHook_ == null) {
                shutdownHook_ = AccessController.doPrivileged(new ShutdownHookAction(this, "shutdownhook"));
            }
            try {
                doLogStatisticsLookup();
            }
            catch (Exception ex) {
            }
        }

        /**
         * Removes the hook only outside shutdown, since Runtime.removeShutdownHook throws
         * IllegalStateException while the JVM is already shutting down; the field is cleared
         * either way so a replacement task can register its own hook.
         */
        @Override
        public boolean cancel() {
            if (shutdownHook_ != null && !isShutdownProcessing_) {
                Runtime.getRuntime().removeShutdownHook(shutdownHook_);
            }
            shutdownHook_ = null;
            return super.cancel();
        }
    }

    /**
     * Hook body. It sets isShutdownProcessing_ first so the cancel call below skips
     * removeShutdownHook. It then cancels further scheduled runs and finally runs the task once
     * more by hand to send the last statistics.
     */
    private class ShutdownHookRunnable
    implements Runnable {
        TimerTask timerTask_;

        public ShutdownHookRunnable(TimerTask timerTask) {
            timerTask_ = timerTask;
        }

        public void run() {
            DataLogger.logMonitorMessage(logger__, this, "run", "Running shutdown hook");
            isShutdownProcessing_ = true;
            timerTask_.cancel();
            timerTask_.run();
        }
    }

    /**
     * Creates and registers the hook thread inside AccessController.doPrivileged, so the
     * registration runs with this code's own permissions instead of those of the calling thread.
     */
    private class ShutdownHookAction
    implements PrivilegedAction<Thread> {
        private TimerTask timerTask_ = null;
        private String threadName_ = null;

        public ShutdownHookAction(TimerTask timerTask, String threadName) {
            timerTask_ = timerTask;
            threadName_ = threadName;
        }

        public Thread run() {
            Thread thread = new Thread(new ShutdownHookRunnable(timerTask_), threadName_);
            try {
                // addShutdownHook throws IllegalStateException once the JVM has started shutting
                // down; that is logged and the unregistered thread is still returned, which sets
                // shutdownHook_ and stops later runs from trying again.
                Runtime.getRuntime().addShutdownHook(thread);
            }
            catch (IllegalStateException e) {
                DataLogger.logThrowable(null, e);
            }
            return thread;
        }
    }

    /**
     * Builds the type "4" driver registration. Once a driverId is known and the last reply did not
     * ask for a resend (flag 2), a short form is sent with just the id and the current profile
     * name and version. Otherwise the full descriptor map is sent with profile version -1, which
     * is what happens after a resend request.
     */
    private RequestInfo createRegisterDriverRequest() {
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();
        if (driverDescriptorMap_.get("driverId") != null && lookupReplyFlag_ != 2) {
            String driverProfileName = null;
            long driverProfileVersion = -1L;
            // Name and version are read under the profile's lock so they belong to the same
            // profile state.
            synchronized (driverProfile_) {
                driverProfileName = driverProfile_.getName();
                driverProfileVersion = driverProfile_.getVersion();
            }
            return new RequestInfo(helper.createRegisterDriverRequest(null, (String)driverDescriptorMap_.get("driverId"),
                    driverProfileName, driverProfileVersion, 9), "4", null, null);
        }
        return new RequestInfo(helper.createRegisterDriverRequest(driverDescriptorMap_, null, null, -1L, 9),
                "4", null, null);
    }

    /**
     * Type "5" request for one database, carrying its logical name and the version this side
     * currently holds; the name is also kept in the RequestInfo alongside the message.
     */
    private RequestInfo createLookupDatabaseRequest(String logicalDatabaseName, long databaseVersion) {
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();
        return new RequestInfo(helper.createLookupDatabaseRequest(logicalDatabaseName, databaseVersion, 9), "5",
                logicalDatabaseName, null);
    }

    /**
     * Type "6" data source registration, with the same choice as the driver: a short form using
     * the data source id and profile name and version, or, when no id is known or the data
     * source's last reply was 2, the full descriptor with its server, port and database name
     * entries.
     */
    private RequestInfo createRegisterDataSourceRequest(ControlDataSourceImpl cds)
    {
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();
            if (cds.getDataSourceDescriptorMap().get("dataSourceId") != null && cds.getLookupReplyFlag() != 2)
            {
                String dataSourceProfileName = null;
                long dataSourceProfileVersion = -1L;
                synchronized (cds.getDataSourceProfile())
                {
                    dataSourceProfileName = cds.getDataSourceProfile().getName();
                    dataSourceProfileVersion = cds.getDataSourceProfile().getVersion();
                }
                return new RequestInfo(helper.createRegisterDataSourceRequest(null, cds.getDataSourceId(), dataSourceProfileName, dataSourceProfileVersion, null, -1, null, 9), "6", null, cds);
            }
            return new RequestInfo(helper.createRegisterDataSourceRequest(cds.getDataSourceDescriptorMap(), null, null, -1L, (String)cds.getDataSourceDescriptorMap().get("dsDescriptorDBServer"), (Integer)cds.getDataSourceDescriptorMap().get("dsDescriptorDBPort"), (String)cds.getDataSourceDescriptorMap().get("dsDescriptorDBName"), 9),"6", null, cds);
    }

    /**
     * Type "1" lookup for one data source, built from its logical name and the monitored server,
     * host, port, database and location it reports; it is the only request sent on a
     * monitoring-only run.
     */
    private RequestInfo createLookupRequest(ControlDataSourceImpl cds)
    {
        ControllerMessageHelper helper = ControllerMessageHelper.getInstance();

        return new RequestInfo(helper.createLookupRequest(cds.getLogicalName(), cds.getMonitoredServerName(), cds.getMonitoredServerHostname(), cds.getMonitoredPortNumber(), cds.getMonitoredDatabaseName(), cds.getMonitoredLocationName(), 9), "1", null, cds);
    }

    /**
     * One element of the chained batch: the message, its type code, and the context stored with
     * it. The logical name is set only for type "5", the data source only for types "1" and "6",
     * and neither for the driver registration.
     */
    class RequestInfo {
        private Message message_;
        private String messageType_;
        private String logicalDatabaseName_;
        private ControlDataSourceImpl cds_;

        RequestInfo(Message message, String messageType, String logicalDatabaseName, ControlDataSourceImpl cds) {
            message_ = message;
            messageType_ = messageType;
            logicalDatabaseName_ = logicalDatabaseName;
            cds_ = cds;
        }

        Message getMessage() {
            return message_;
        }

        String getMessageType() {
            return messageType_;
        }

        String getLogicalDatabaseName() {
            return logicalDatabaseName_;
        }

        ControlDataSourceImpl getCDS() {
            return cds_;
        }
    }

    /**
     * No-op for an empty list. Sends only when the agent exists, tagged with this driver's UUID
     * and id; a null dataSourceId is used for driver-level errors. Send failures are logged and
     * not rethrown, so callers carry on.
     */
    public void sendPushDownErrors(ArrayList<PushDownError> errors, String dataSourceId)
    {
        if (errors.size() <= 0) {
            return;
        }
        try {
            if (controllerAgent_ != null) {
                controllerAgent_.logPushDownErrors((String)driverDescriptorMap_.get("driverDescriptorUUID"), (String)driverDescriptorMap_.get("driverId"), dataSourceId, MonitorInterface.ClientRuntime.JCC, errors);
            }
        }
        catch (Exception e)
        {
            DataLogger.lowImpactLogger(logger__, this, "sendPushDownErrors", "sendPushDownErrors failed ", e);
        }
    }

    /**
     * Reports a single SQLException for a data source in the same way: skipped without an agent,
     * and any failure is logged rather than thrown.
     */
    public void sendApplicationException(String dataSourceId, SQLException sqle)
    {
        try {
            if (controllerAgent_ != null) {
                controllerAgent_.logApplicationException((String)driverDescriptorMap_.get("driverDescriptorUUID"), (String)driverDescriptorMap_.get("driverId"), dataSourceId, MonitorInterface.ClientRuntime.JCC, sqle);
            }
        }
        catch (Exception e)
        {
            DataLogger.lowImpactLogger(logger__, this, "sendApplicationException", "sendApplicationException failed ", e);
        }
    }

    /**
     * Builds one statistics report under the pool lock. Every OCM data source adds one entry, at
     * the same index, to each data-source list; every database in databasesMap_ adds one entry to
     * each database list; then a single logStatistics call sends it all. Counters are read and
     * reset in the same step, so each report covers only what happened since the previous run. The
     * finally block clears the client info sets even when sending fails.
     */
    public void doLogStatisticsLookup()
    {
        Set<String> poolKeys = null;
        ControlDataSourceImpl cds = null;
        ArrayList<String> datasourceIdsList = new ArrayList<String>();
        ArrayList<String> newDataSourceProfileNamesList = new ArrayList<String>();
        ArrayList<String> newDataSourceProfileVersionsList = new ArrayList<String>();
        ArrayList<HashSet<ClientInfo>> clientInfoSetsList = new ArrayList<HashSet<ClientInfo>>();
        ArrayList<PushDownError> dynamicPushDownErrors = null;
        Map<String, ControlDataSourceImpl> pool = ControlDataSourcePool.getInstance().getPool();
        Iterator<Map.Entry<String, Database>> databasesMapIter = null;
        HashMap<String,TransportPoolStatistics> transportPoolStatistics = new HashMap<String,TransportPoolStatistics>();
        ArrayList<String> logicalDatabaseNamesList = new ArrayList<String>();
        ArrayList<long[]> numberOfTransactionsPenaltyBoxedByDataSourceProfileList = new ArrayList<long[]>();
        ArrayList<Object[]> wasPoolStatisticsPerActiveDataSourcesList = new ArrayList<Object[]>();
        ArrayList<Long> numberOfTransactionsPenaltyBoxedForDataSourceList = new ArrayList<Long>();
        ArrayList<long[]> numberOfTransactionsPenaltyBoxedByDatabaseProfileList = new ArrayList<long[]>();
        ArrayList<String> databaseVersionsList = new ArrayList<String>();
        ArrayList<String> databaseProfileNamesList = new ArrayList<String>();
        ArrayList<String> databaseProfileVersionsList = new ArrayList<String>();
        if (logger__.isLoggable(Level.FINER)) {
            DataLogger.enter(logger__, this, "doLogStatisticsLookup");
        }
        synchronized (pool) {
            try {
                poolKeys = pool.keySet();
                Iterator<String> iter = poolKeys.iterator();
                while (iter.hasNext())
                {
                    cds = pool.get(iter.next());
                    // Data sources managed by other controller types are skipped entirely, so they
                    // add nothing to any list and the lists stay index-aligned.
                    if (cds.getControllerType() != Service.ControllerType.OCM) continue;
                    datasourceIdsList.add(cds.getDataSourceId());
                    clientInfoSetsList.add(cds.getClientInfo());
                    synchronized (cds.getDataSourceProfile())
                    {
                        TransactionRule.PenaltyBox[] penaltyBoxRules = cds.getDataSourceProfile().getTransactionPenaltyBoxRules();
                        long[] penaltyBoxRulesArr = null;
                        newDataSourceProfileNamesList.add(cds.getDataSourceProfile().getName());
                        newDataSourceProfileVersionsList.add(String.valueOf(cds.getDataSourceProfile().getVersion()));
                        // A profile with no penalty-box rules adds a null array. Null slots in the
                        // rule array leave 0 at that index, so rules [r0, null, r2] give counts
                        // [c0, 0, c2].
                        if (penaltyBoxRules != null)
                        {
                            penaltyBoxRulesArr = new long[penaltyBoxRules.length];
                            for (int i = 0; i < penaltyBoxRules.length; i++)
                            {
                                if (penaltyBoxRules[i] == null) continue;
                                penaltyBoxRulesArr[i] = penaltyBoxRules[i].getNumberOfTransactionsThatMatchPenaltyBoxCriteria();
                                // Each rule is reset right after its count is read, while the
                                // profile lock is held, so nothing is counted twice across
                                // intervals.
                                penaltyBoxRules[i].resetNumberOfTimesApplied();
                            }
                        }
                        numberOfTransactionsPenaltyBoxedByDataSourceProfileList.add(penaltyBoxRulesArr);
                        numberOfTransactionsPenaltyBoxedForDataSourceList.add(cds.getDataSourceProfile().getNumberOfTransactions());
                        cds.getDataSourceProfile().resetNumberOfTimesApplied();
                        Object[] wasPoolStatistics = cds.getWASPoolStatistics();
                        wasPoolStatisticsPerActiveDataSourcesList.add(wasPoolStatistics);
                    }
                    // The same list that was sent is passed to the clear call, and the application
                    // exception set is emptied too, so these are reported at most once per
                    // statistics run.
                    dynamicPushDownErrors = cds.getDynamicPushDownErrors();
                    sendPushDownErrors(dynamicPushDownErrors, cds.getDataSourceId());
                    cds.clearDynamicPushDownErrors(dynamicPushDownErrors);
                    cds.clearApplicationExceptionSet();
                }
                synchronized (databasesMap_)
                {
                    Profile.Database databaseProfile = null;
                    databasesMapIter = databasesMap_.entrySet().iterator();
                    while (databasesMapIter.hasNext())
                    {
                        long[] penaltyBoxRulesArr = null;
                        Map.Entry<String, Database> entry = databasesMapIter.next();
                        // Pool statistics go into a map keyed by logical name only when non-null,
                        // so that map can have fewer entries than logicalDatabaseNamesList; the
                        // lists themselves always get one entry per database.
                        TransportPoolStatistics poolStats = CMXImplMessageHelper.getInstance().createTransportPoolStatistics(entry.getValue());
                            String databaseProfileName = null;
                            long databaseProfileVersion = -1L;
                            if (poolStats != null)
                                transportPoolStatistics.put(entry.getKey(), poolStats);
                            logicalDatabaseNamesList.add(entry.getKey());
                            databaseProfile = ((Database)entry.getValue()).getDatabaseProfile();
                            // A database with no profile is still reported, with a null profile
                            // name, version "-1" and a null penalty-box array.
                            if (databaseProfile != null) {
                                synchronized (databaseProfile)
                                {
                                    TransactionRule.PenaltyBox[] penaltyBoxRules = databaseProfile.getTransactionPenaltyBoxRules();
                                    if (penaltyBoxRules != null)
                                    {
                                        penaltyBoxRulesArr = new long[penaltyBoxRules.length];
                                        for (int i = 0; i < penaltyBoxRules.length; i++)
                                        {
                                            if (penaltyBoxRules[i] == null) continue;
                                            penaltyBoxRulesArr[i] = penaltyBoxRules[i].getNumberOfTransactionsThatMatchPenaltyBoxCriteria();
                                            penaltyBoxRules[i].resetNumberOfTimesApplied();
                                        }
                                    }
                                    databaseProfileName = databaseProfile.getName();
                                    databaseProfileVersion = databaseProfile.getVersion();
                                }
                            }
                        numberOfTransactionsPenaltyBoxedByDatabaseProfileList.add(penaltyBoxRulesArr);
                        databaseVersionsList.add(Long.toString(((Database)entry.getValue()).getVersion()));
                        databaseProfileNamesList.add(databaseProfileName);
                        databaseProfileVersionsList.add(Long.toString(databaseProfileVersion));
                    }
                }
                // The driver profile name and version are read at send time under the profile's
                // lock; all the collected lists are converted to arrays in the order the
                // controller call expects.
                if (controllerAgent_ != null) {
                    String driverProfileName = null;
                    long driverProfileVersion = -1L;
                    synchronized (driverProfile_) {
                        driverProfileName = driverProfile_.getName();
                        driverProfileVersion = driverProfile_.getVersion();
                    }
                    controllerAgent_.logStatistics((String)driverDescriptorMap_.get("driverDescriptorUUID"), (String)driverDescriptorMap_.get("driverId"), driverProfileName, String.valueOf(driverProfileVersion), (String[])datasourceIdsList.toArray(new String[datasourceIdsList.size()]), (String[])newDataSourceProfileNamesList.toArray(new String[newDataSourceProfileNamesList.size()]), (String[])newDataSourceProfileVersionsList.toArray(new String[newDataSourceProfileVersionsList.size()]), ControllerMessageHelper.getInstance().clientInfoSetsListToArray(clientInfoSetsList), transportPoolStatistics, (long[][])numberOfTransactionsPenaltyBoxedByDataSourceProfileList.toArray(new long[numberOfTransactionsPenaltyBoxedByDataSourceProfileList.size()][]), (Long[])numberOfTransactionsPenaltyBoxedForDataSourceList.toArray(new Long[numberOfTransactionsPenaltyBoxedForDataSourceList.size()]),(Object[][])wasPoolStatisticsPerActiveDataSourcesList.toArray(new Object[wasPoolStatisticsPerActiveDataSourcesList.size()][]), (String[])logicalDatabaseNamesList.toArray(new String[logicalDatabaseNamesList.size()]), (String[])databaseVersionsList.toArray(new String[databaseVersionsList.size()]), (String[])databaseProfileNamesList.toArray(new String[databaseProfileNamesList.size()]), (String[])databaseProfileVersionsList.toArray(new String[databaseProfileVersionsList.size()]), (long[][])numberOfTransactionsPenaltyBoxedByDatabaseProfileList.toArray(new long[numberOfTransactionsPenaltyBoxedByDatabaseProfileList.size()][]));
                }
            }
            catch (Exception e) {
                DataLogger.lowImpactLogger(logger__, this, "doLogStatisticsLookup", "log statistics failed ", e);
            }
            finally {
                // Runs whether or not sending succeeded, so client info collected this interval is
                // always discarded and never repeated in the next report.
                Iterator itr = clientInfoSetsList.iterator();
                while(itr.hasNext() == true) {
                    HashSet clientInfoSet = (HashSet)itr.next();
                    if ((clientInfoSet != null) && (clientInfoSet.size() > 0)) {
                        clientInfoSet.clear();
                    }
                }
            }
        }
    }

    /**
     * Runs one register and lookup cycle. If monitoringLookupOnly is set, only the per-data-source
     * type "1" lookups are sent, with no driver, database or data source registrations. If
     * bIsInitialLookup is set, data-source dynamic properties are not applied and WAS directives
     * are tracked instead. The batch is rebuilt and resent while any reply flag is 2; profile
     * names and versions from before the first pass are kept for the reports that follow.
     * Exceptions raised inside the loop are logged and rethrown.
     */
    void doRegisterDriverLookup(boolean monitoringLookupOnly, boolean bIsInitialLookup)
    throws Exception {
        Set<String> poolKeys = null;
        Iterator<String> iter = null;
        boolean bFirstLoop = true;
        ControlDataSourceImpl cds = null;
        ArrayList<RequestInfo> requestList = new ArrayList<RequestInfo>();
        boolean bResend = false;
        boolean bUpdated = false;
        boolean wasOverridePresent = false;
        String originalDriverProfileName = null;
        String originalDriverProfileVersion = null;
        ArrayList<String> datasourceIdsList = new ArrayList<String>();
        ArrayList<String> originalDataSourceProfileNamesList = new ArrayList<String>();
        ArrayList<String> originalDataSourceProfileVersionsList = new ArrayList<String>();
        ArrayList<String> newDataSourceProfileNamesList = new ArrayList<String>();
        ArrayList<String> newDataSourceProfileVersionsList = new ArrayList<String>();
        ArrayList<Map<String, Object>> newDataSourceDescriptorMapsList = new ArrayList<Map<String, Object>>();
        ArrayList<HashMap<String, String>> statusMessageFromWASList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> wasOverrides = null;
        Map<String, ControlDataSourceImpl> pool = ControlDataSourcePool.getInstance().getPool();
        if (logger__.isLoggable(Level.FINER)) {
            DataLogger.enter(logger__, this, "doRegisterDriverLookup");
        }
        // Captured before any send so the lookup and push-down reports can show the driver profile
        // as it was before this run changed it.
        synchronized (driverProfile_) {
            originalDriverProfileName = driverProfile_.getName();
            originalDriverProfileVersion = String.valueOf(driverProfile_.getVersion());
        }
        try {
            synchronized (pool) {
                // Called while the pool lock is held, so an OCM URL or connection failure ends the
                // run before any request is built.
                initializeControllerAgent();
                do {
                    Iterator<Map.Entry<String, Database>> databasesMapIter = null;
                    bResend = false;
                    // The per-pass lists are emptied at the top of every pass, so after a resend
                    // they hold only the final pass; the original-profile lists are filled only
                    // while bFirstLoop is true.
                    requestList.clear();
                    datasourceIdsList.clear();
                    newDataSourceProfileNamesList.clear();
                    newDataSourceProfileVersionsList.clear();
                    newDataSourceDescriptorMapsList.clear();
                    statusMessageFromWASList.clear();
                    if (!monitoringLookupOnly) {
                        // The driver registration always comes first in the batch, followed by
                        // database lookups and then the data source register and lookup pairs in
                        // pool iteration order.
                        requestList.add(createRegisterDriverRequest());
                    }
                    if (!monitoringLookupOnly) {
                        synchronized (databasesMap_) {
                            databasesMapIter = databasesMap_.entrySet().iterator();
                            while (databasesMapIter.hasNext()) {
                                Map.Entry<String, Database> entry = databasesMapIter.next();
                                Database database = (Database)entry.getValue();
                                requestList.add(createLookupDatabaseRequest(database.getLogicalName(), database.getVersion()));
                            }
                        }
                    }
                    poolKeys = pool.keySet();
                    iter = poolKeys.iterator();
                    while (iter.hasNext()) {
                        cds = pool.get(iter.next());
                        if (cds.getControllerType() != Service.ControllerType.OCM) continue;
                        if (bFirstLoop) {
                            synchronized (cds.getDataSourceProfile()) {
                                originalDataSourceProfileNamesList.add(cds.getDataSourceProfile().getName());
                                originalDataSourceProfileVersionsList.add(String.valueOf(cds.getDataSourceProfile().getVersion()));
                            }
                        }
                        if (!monitoringLookupOnly) {
                            requestList.add(createRegisterDataSourceRequest(cds));
                        }
                        requestList.add(createLookupRequest(cds));
                    }
                    if (controllerAgent_ != null && requestList.size() > 0) {
                        controllerAgent_.sendAndReceiveChainedMessages(requestList);
                        // Driver-level global properties are pushed right after each exchange,
                        // before the reply flag is checked, so a changed driver profile takes
                        // effect on this pass.
                        applyGlobalDynamicProperties();
                        if (lookupReplyFlag_ == 2) {
                            bResend = true;
                            // Resets the last-applied marker, not the profile, to -1, so the next
                            // pass pushes properties again. For example, with the profile at
                            // version 7 and 7 last applied, the reset to -1 makes 7 > -1 true on
                            // the next pass.
                            setDriverProfileVersion(-1);
                            bUpdated = true;
                        } else if (lookupReplyFlag_ == 1) {
                            bUpdated = true;
                        }
                    }
                    poolKeys = pool.keySet();
                    iter = poolKeys.iterator();
                    while (iter.hasNext()) {
                        cds = pool.get(iter.next());
                        if (cds.getControllerType() != Service.ControllerType.OCM) continue;
                        // On an initial lookup the data-source dynamic properties are not applied
                        // here; only the reply flags and WAS directives are examined.
                        if (!bIsInitialLookup) {
                            cds.applyDynamicProperties();
                        }
                        // A data source asking for a resend gets its profile version reset and
                        // forces another pass; on that pass createRegisterDataSourceRequest sends
                        // its full descriptor because its flag is 2.
                        if (cds.getLookupReplyFlag() == 2) {
                            bResend = true;
                            cds.resetDataSourceProfileVersion();
                            bUpdated = true;
                        } else if (cds.getLookupReplyFlag() == 1) {
                            bUpdated = true;
                            // WAS directives matter only on the initial lookup; finding any sets
                            // wasOverridePresent, which later arms bSendPushDownApp_.
                            if (bIsInitialLookup) {
                                wasOverrides = cds.getDataSourceProfile().getWasDirectives();
                                if (wasOverrides != null) {
                                    wasOverridePresent = true;
                                }
                            }
                        }
                        datasourceIdsList.add(cds.getDataSourceId());
                        synchronized (cds.getDataSourceProfile()) {
                            newDataSourceProfileNamesList.add(cds.getDataSourceProfile().getName());
                            newDataSourceProfileVersionsList.add(String.valueOf(cds.getDataSourceProfile().getVersion()));
                            HashMap<String, String> statusFromWAS = cds.getAppliedStatusFromWAS();
                            statusMessageFromWASList.add(statusFromWAS);
                        }
                        newDataSourceDescriptorMapsList.add(cds.getNewDataSourceDescriptorMap());
                    }
                    bFirstLoop = false;
                } while (bResend);
            }
        }
        catch (Exception e) {
            DataLogger.lowImpactLogger(logger__, this, "doRegisterDriverLookup",
                    "unable to retrieve updated properties from controller ", (Throwable)e);
            throw e;
        }
        // Reporting happens after the pool lock is released. It pairs the original profile names
        // and versions with the final ones; doLogLookup skips monitoring-only runs.
        doLogLookup(monitoringLookupOnly, originalDriverProfileName, originalDriverProfileVersion,
                datasourceIdsList, originalDataSourceProfileNamesList, originalDataSourceProfileVersionsList,
                newDataSourceProfileNamesList, newDataSourceProfileVersionsList);
        // A push-down application report is sent when this run changed something or when the
        // previous initial lookup armed bSendPushDownApp_.
        doLogPushDownApplication(bUpdated || bSendPushDownApp_, originalDriverProfileName, originalDriverProfileVersion, datasourceIdsList,
                newDataSourceDescriptorMapsList, originalDataSourceProfileNamesList, originalDataSourceProfileVersionsList,
                newDataSourceProfileNamesList, newDataSourceProfileVersionsList, statusMessageFromWASList);
        // Profiles are written to file only when some reply reported a change (flag 1 or 2).
        if (bUpdated) {
            Utils.writeClientProfilesToFile(false);
        }
        // Makes sure the statistics task is scheduled after any successful register run; it does
        // nothing if the task already exists.
        ControlDriver.getInstance().initializeLogStatisticsTask();
        // Armed after doLogPushDownApplication has already cleared the flag, so it survives to the
        // next register run and makes that run send the report.
        if (bIsInitialLookup && bUpdated && wasOverridePresent) {
            bSendPushDownApp_ = true;
        }
    }

    /**
     * Sends the lookup report: the driver's original and current profile, plus the data source ids
     * with their original and new profile names and versions, as parallel arrays. It is skipped
     * without an agent and on monitoring-only runs.
     */
    private void doLogLookup(boolean monitoringLookupOnly, String originalDriverProfileName, String originalDriverProfileVersion, ArrayList<String>datasourceIdsList,
            ArrayList<String>originalDataSourceProfileNamesList, ArrayList<String>originalDataSourceProfileVersionsList,
            ArrayList<String>newDataSourceProfileNamesList, ArrayList<String>newDataSourceProfileVersionsList)
    throws Exception {
        if (controllerAgent_ != null && !monitoringLookupOnly) {
            String driverProfileName = null;
            long driverProfileVersion = -1L;
            synchronized (driverProfile_) {
                driverProfileName = driverProfile_.getName();
                driverProfileVersion = driverProfile_.getVersion();
            }
            controllerAgent_.logLookup((String)driverDescriptorMap_.get("driverDescriptorUUID"), (String)driverDescriptorMap_.get("driverId"), originalDriverProfileName, originalDriverProfileVersion, driverProfileName, String.valueOf(driverProfileVersion), (String[])datasourceIdsList.toArray(new String[datasourceIdsList.size()]), (String[])originalDataSourceProfileNamesList.toArray(new String[originalDataSourceProfileNamesList.size()]), (String[])originalDataSourceProfileVersionsList.toArray(new String[originalDataSourceProfileVersionsList.size()]), (String[])newDataSourceProfileNamesList.toArray(new String[newDataSourceProfileNamesList.size()]), (String[])newDataSourceProfileVersionsList.toArray(new String[newDataSourceProfileVersionsList.size()]));
        }
    }

    /**
     * Builds the driver descriptor for the push-down report from a copy of the descriptor and a
     * copy of its property snapshot, so the stored startup snapshot is not changed. For each JCC
     * directive in the driver profile, at most one leading prefix is stripped, checked in
     * override, default, global order. Every prefixed and bare form of the resulting name is then
     * removed from the copy, and if any was present the directive is stored under its original key
     * with the profile's value. For example, {prefix+x=1} with directive override+x=5 becomes
     * {override+x=5}.
     */
    private Map<String, Object> getNewDriverDescriptorMap() {
        Map newDriverDescriptorMap = new HashMap<String, Object>(driverDescriptorMap_);
        HashMap newDriverDescriptorProperySettings = new HashMap((HashMap)driverDescriptorMap_.get("driverDescriptorClientPropertySettings"));
        newDriverDescriptorMap.put("driverDescriptorClientPropertySettings", newDriverDescriptorProperySettings);
        synchronized (driverProfile_) {
            HashMap<String, String> jccOverrides = driverProfile_.getJccDirectives();
            if (jccOverrides != null) {
                Iterator<String> jccOverridesIter = jccOverrides.keySet().iterator();
                while (jccOverridesIter.hasNext()) {
                    String jccOverridesKey;
                    boolean bFound = false;
                    jccOverridesKey = jccOverridesIter.next();
                    String origKey = jccOverridesKey;
                    if (jccOverridesKey != null) {
                        if (jccOverridesKey.startsWith(ClientProfileUtil.JCC_GLOBAL_PROPERTY_OVERRIDE_PREFIX)) {
                            jccOverridesKey = jccOverridesKey.substring(ClientProfileUtil.JCC_GLOBAL_PROPERTY_OVERRIDE_PREFIX.length());
                        } else if (jccOverridesKey.startsWith(ClientProfileUtil.JCC_GLOBAL_PROPERTY_DEFAULT_PREFIX)) {
                            jccOverridesKey = jccOverridesKey.substring(ClientProfileUtil.JCC_GLOBAL_PROPERTY_DEFAULT_PREFIX.length());
                        } else if (jccOverridesKey.startsWith(ClientProfileUtil.JCC_GLOBAL_PROPERTY_PREFIX)) {
                            jccOverridesKey = jccOverridesKey.substring(ClientProfileUtil.JCC_GLOBAL_PROPERTY_PREFIX.length());
                        }
                        if (newDriverDescriptorProperySettings.containsKey(ClientProfileUtil.JCC_GLOBAL_PROPERTY_OVERRIDE_PREFIX + jccOverridesKey)) {
                            newDriverDescriptorProperySettings.remove(ClientProfileUtil.JCC_GLOBAL_PROPERTY_OVERRIDE_PREFIX + jccOverridesKey);
                            bFound = true;
                        }
                        if (newDriverDescriptorProperySettings.containsKey(ClientProfileUtil.JCC_GLOBAL_PROPERTY_DEFAULT_PREFIX + jccOverridesKey)) {
                            newDriverDescriptorProperySettings.remove(ClientProfileUtil.JCC_GLOBAL_PROPERTY_DEFAULT_PREFIX + jccOverridesKey);
                            bFound = true;
                        }
                        if (newDriverDescriptorProperySettings.containsKey(ClientProfileUtil.JCC_GLOBAL_PROPERTY_PREFIX + jccOverridesKey)) {
                            newDriverDescriptorProperySettings.remove(ClientProfileUtil.JCC_GLOBAL_PROPERTY_PREFIX + jccOverridesKey);
                            bFound = true;
                        }
                        if (newDriverDescriptorProperySettings.containsKey(jccOverridesKey)) {
                            newDriverDescriptorProperySettings.remove(jccOverridesKey);
                            bFound = true;
                        }
                        // A directive is recorded only when it replaced a property from the
                        // startup snapshot; directives naming properties that were absent at
                        // startup are not added.
                        if (bFound) {
                            newDriverDescriptorProperySettings.put(origKey, jccOverrides.get(origKey));
                        }
                    }
                }
            }
        }
        return newDriverDescriptorMap;
    }

    /**
     * Sends the push-down application report only when an agent exists and bUpdated is true,
     * including the merged driver descriptor and each data source's new descriptor and WAS status.
     * The pending bSendPushDownApp_ flag is cleared at the end even if nothing was sent.
     */
    private void doLogPushDownApplication(boolean bUpdated, String originalDriverProfileName, String originalDriverProfileVersion, ArrayList<String>datasourceIdsList,
            ArrayList<Map<String, Object>>newDataSourceDescriptorMapsList, ArrayList<String>originalDataSourceProfileNamesList, ArrayList<String>originalDataSourceProfileVersionsList,
            ArrayList<String>newDataSourceProfileNamesList, ArrayList<String>newDataSourceProfileVersionsList, ArrayList<HashMap<String, String>>webspherePoolConfigStatus)
    throws Exception {
        if (controllerAgent_ != null && bUpdated) {
            String driverProfileName = null;
            long driverProfileVersion = -1L;
            synchronized (driverProfile_) {
                driverProfileName = driverProfile_.getName();
                driverProfileVersion = driverProfile_.getVersion();
            }
            controllerAgent_.logPushDownApplication((String)driverDescriptorMap_.get("driverDescriptorUUID"), (String)driverDescriptorMap_.get("driverId"), getNewDriverDescriptorMap(), originalDriverProfileName, originalDriverProfileVersion, driverProfileName, String.valueOf(driverProfileVersion), (String[])datasourceIdsList.toArray(new String[datasourceIdsList.size()]), (Map[])newDataSourceDescriptorMapsList.toArray(new Map[newDataSourceDescriptorMapsList.size()]), (String[])originalDataSourceProfileNamesList.toArray(new String[originalDataSourceProfileNamesList.size()]), (String[])originalDataSourceProfileVersionsList.toArray(new String[originalDataSourceProfileVersionsList.size()]), (String[])newDataSourceProfileNamesList.toArray(new String[newDataSourceProfileNamesList.size()]), (String[])newDataSourceProfileVersionsList.toArray(new String[newDataSourceProfileVersionsList.size()]), (HashMap[])webspherePoolConfigStatus.toArray(new HashMap[webspherePoolConfigStatus.size()]));
        }
        if (bSendPushDownApp_) {
            bSendPushDownApp_ = false;
        }
    }

    public Profile.Driver getDriverProfile() {
        return driverProfile_;
    }

    /**
     * When this instance is finalized with an agent present, it sends one more statistics report
     * and, if a driverId is known, a deregistration; a deregistration failure is logged and does
     * not stop super.finalize.
     */
    @Override
    protected void finalize()
    throws Throwable {
        if (controllerAgent_ != null) {
            doLogStatisticsLookup();
            if (driverDescriptorMap_ != null && driverDescriptorMap_.get("driverId") != null) {
                try {
                    controllerAgent_.sendDeregisterDriver((String)driverDescriptorMap_.get("driverId"));
                }
                catch (Exception e) {
                    DataLogger.lowImpactLogger(logger__, this, "sendDeregisterDriver",
                            "unable to send deregister driver to controller ", (Throwable)e);
                }
            }
        }
        super.finalize();
    }

    /**
     * Sets the last-applied marker used by applyGlobalDynamicProperties, not the profile's own
     * version; -1 makes the next call push the profile's properties again whenever its version is
     * not -1.
     */
    public void setDriverProfileVersion(long version) {
        lastAppliedDriverProfileVersion_ = version;
    }

    /**
     * Pushes global dynamic properties to JCC when the driver profile version has moved. It
     * returns early when there is no profile, JCC is not at the CMX5 level, or the static driver
     * properties have not been applied yet. The pushed set starts from the startup values and is
     * overlaid with the profile's values, so a property dropped from the profile reverts to its
     * startup value. Per-property errors become driver-level PushDownErrors sent with a null data
     * source id.
     */
    private void applyGlobalDynamicProperties() {
        ArrayList globalErrors = new ArrayList();
        ArrayList<PushDownError> pushDownErrors = new ArrayList();
        HashMap propertiesToApply = null;
        HashMap propertiesFromProfile = null;
        if (driverProfile_ == null) {
            return;
        }
        if (!Configuration.isJCCAtCMX5ProtocolLevel__) {
            return;
        }
        boolean isStaticPushdownDone = getStaticDriverProfileApplied();
        long version = driverProfile_.getVersion();
        if (!isStaticPushdownDone) {
            return;
        }
        // A push happens when the version is newer than the last applied one, or when the profile
        // fell back to -1 after something was applied. For example, last 3 and version 5 pushes; 5
        // and 5 does not; 5 and then -1 pushes the startup values alone (unless the profile
        // supplies values of its own); -1 and -1 does not.
        if (version > lastAppliedDriverProfileVersion_ || (version == -1L && lastAppliedDriverProfileVersion_ != -1L)) {
            propertiesToApply = getRollbackGlobalDynamicProperties();
            if(logger__.isLoggable(Level.FINEST)) {
                logger__.log(Level.FINEST, "applyGlobalDynamicProperties - properties from driver descriptor: " +
                        (propertiesToApply == null ? "null" : propertiesToApply));
            }
            
            propertiesFromProfile = ClientProfileUtil.getGlobalDynamicProperties(driverProfile_);
            if(logger__.isLoggable(Level.FINEST)) {
                logger__.log(Level.FINEST, "applyGlobalDynamicProperties - properties from profile: " +
                        (propertiesFromProfile == null ? "null" : propertiesFromProfile));
            }
            if (propertiesFromProfile != null) {
                propertiesToApply.putAll(propertiesFromProfile);
            }
        }
        // When no push is needed, or the merged set is empty, the version is still recorded, so
        // the same version is not examined again.
        if (propertiesToApply == null || propertiesToApply.size() == 0) {
            lastAppliedDriverProfileVersion_ = version;
            return;
        }
        try {
            if(logger__.isLoggable(Level.FINEST)) {
                logger__.log(Level.FINEST, "Applying global dynamic properties : " + propertiesToApply);
            }
            GlobalProperties.pushDown(false, propertiesToApply, globalErrors);
        }
        catch (SQLException se) {
            if (logger__.isLoggable(Level.FINEST)) {
                DataLogger.logTrappedException(logger__, this, "applyGlobalDynamicProperties", se, null);
            }
        }
        lastAppliedDriverProfileVersion_ = version;
        for (int i = 0; i < globalErrors.size(); ++i) {
            Object[] jccErrors = (Object[])globalErrors.get(i);
            pushDownErrors.add(ClientProfileUtil.getPushDownError(jccErrors, PushDownError.PushDownLevel.driver));
        }
        if (pushDownErrors.size() > 0) {
            ControlDriver.getInstance().sendPushDownErrors(pushDownErrors, null);
        }
    }

    /**
     * Builds the restore set from the startup snapshot. For each supported global dynamic property
     * it looks up the bare name first and then the prefixed one, and stores the value's string
     * form under the prefixed name. Snapshot keys built by getDriverProperties all carry the
     * global prefix, so for names without it the prefixed lookup is the one that finds values.
     * When JCC was below CMX5 the snapshot is empty and so is the result.
     */
    public HashMap getRollbackGlobalDynamicProperties() {
        Object valObj = null;
        String valStr = null;
        String propKey = null;
        HashMap<String,String> rollbackProperties = null;
        rollbackProperties = new HashMap<String,String>();
        HashMap globalPropertiesAtApplStart = (HashMap)driverDescriptorMap_.get("driverDescriptorClientPropertySettings");
        for (int i = 0; i < ClientProfileUtil.supportedGlobalDynamicProperties.length; ++i) {
            propKey = ClientProfileUtil.supportedGlobalDynamicProperties[i];
            valObj = globalPropertiesAtApplStart.get(propKey);
            if (valObj == null) {
                propKey = ClientProfileUtil.JCC_GLOBAL_PROPERTY_PREFIX + propKey;
                valObj = globalPropertiesAtApplStart.get(propKey);
            }
            if (valObj != null) {
                valStr = valObj.toString();
                rollbackProperties.put(ClientProfileUtil.JCC_GLOBAL_PROPERTY_PREFIX + ClientProfileUtil.supportedGlobalDynamicProperties[i], valStr);
            }
        }
        if(logger__.isLoggable(Level.FINEST)) {
            logger__.log(Level.FINEST, "Global rollback properties : " + rollbackProperties);
        }
        return rollbackProperties;
    }
}
