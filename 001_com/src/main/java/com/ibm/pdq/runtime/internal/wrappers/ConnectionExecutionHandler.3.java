package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.ClassLoaderToAppPropertiesMap;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.PdqTimerServices;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fields that can come from resolved properties are overwritten in three ways: by
 * applyResolvedStates, by resetToInitialResolvedStates and by initializeResolvedStates. A new
 * property field needs handling in all three.
 */
public abstract class ConnectionExecutionHandler implements ExecutionHandler {

    // this is the physical SQL connection
    public Connection physicalConnection_ = null;

    // this is the driver (or data source) log writer that needs to be used for driver trace
    public PrintWriter driverLogWriter_ = null;

    protected static final Logger logger__ = Log.getClientOptimizerLogger();

    private int stackTraceDepth_;
    private int maxNonParmSqlCount_;
    private String stmtBatch_;

    private boolean capturedOnly_;
    private int maxStackTracesCaptured_;
    private boolean enableDynamicSQLReplacement_;
    private short sqlLiteralSubstitution_;
    private String packagePrefixExclusions_;
    private String[] packagePrefixArray_;
    private String inputCaptureFileName_;
    private CentralStoreKey inputCaptureKey_;
    private String outputCaptureFileName_;
    private CentralStoreKey outputCaptureKey_;
    private String finalRepositoryProperties_;

    private CentralStoreKey propertyRedirectedKey_;
    private CentralStoreKey tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_;
    private String repositorySchema_;

    private boolean staticExecutionWithNoProfiler_;
    private boolean dynamicExecutionWithNoProfiler_;
    private boolean isAccessResolutionNotLogged_;
    private DataProperties.RepositoryRequiredValue repositoryRequired_;
    private String outputXmlRepository_;
    private StaticProfileCaptureHelper profilerHelperInstance_;
    protected boolean hasPhysicalConnection_ = true;
    // We get connInfo_ only if we have a physical connection
    protected CentralStoreKey.CachedConnectionInfo connInfo_ = null;
    // This is the base data source
    protected Object baseDS_;
    private CachedResolvedStates initialResolvedStates_;
    /**
     * Zero until the first map update in postProcessingNewAppSpecificProperties.
     */
    private int previousResolvedStatesIdentityHashCode_ = 0;
    private final DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties_ = new DataProperties.SourceInfoForNonGlobalProperties();
    protected CachedResolvedStates currentStates_ = null; // current meaning that it is being applied as the current states

    private boolean allowUpdateofPropertiesAndResolvedStatesMaps_ = true;

    public boolean driverTraceOn_ = false;
    protected StaticProfileConstants.DBInfo dbInfo_ = StaticProfileConstants.DBInfo.dummyDBInfo_;
    // resolved states per application class loader and data source name
    public static ClassLoaderToAppPropertiesMap<CachedResolvedStates> appClsLoaderToResolvedStatesMap_ = DataProperties.createClassLoaderDSFileMap(CachedResolvedStates.class);
    private boolean isNewStmts_ = false;
    private boolean isLiteCapture_ = false;
    // 0x1: maxStackTracesCaptured set, 0x2: stackTraceDepth or packagePrefixExclusions set, 0x4: maxNonParmSQL set
    private byte propertyBitMapForNewCaptureModes_ = 0;

    /**
     * Sets the same bits as checkIfPropertySetForNewCaptureModes, but by substring search over the
     * whole global property string. A name that appears anywhere in it, including inside a value,
     * sets the bit.
     */
    private void checkNewCaptureModePropertyFromGlobalString(String propertyStr) {
        if (propertyStr != null && propertyStr.length() > 0) {
            if (propertyStr.indexOf("maxStackTracesCaptured") != -1)
                propertyBitMapForNewCaptureModes_ |= 0x1;
            if ((propertyStr.indexOf("stackTraceDepth") != -1) || (propertyStr.indexOf("packagePrefixExclusions") != -1))
                propertyBitMapForNewCaptureModes_ |= 0x2;
            if (propertyStr.indexOf("maxNonParmSQL") != -1)
                propertyBitMapForNewCaptureModes_ |= 0x4;
        }
    }

    /**
     * Keys are compared exactly, with the "pdq." prefix. Any other key leaves the bitmap
     * unchanged, and bits are only ever added, never cleared.
     */
    private void checkIfPropertySetForNewCaptureModes(String key) {
        if (key.equals("pdq.maxStackTracesCaptured"))
            propertyBitMapForNewCaptureModes_ |= 0x1;
        else if (key.equals("pdq.stackTraceDepth") || key.equals("pdq.packagePrefixExclusions")) {
            propertyBitMapForNewCaptureModes_ |= 0x2;
        } else if (key.equals("pdq.maxNonParmSQL"))
            propertyBitMapForNewCaptureModes_ |= 0x4;
    }

    /*
     * After loading properties from the repository, we may need to do some other
     * processing before the properties are actually applied
     */
    public CachedResolvedStates postProcessingNewAppSpecificProperties(ClassLoader appClassLoader, String dsName) {

        CachedResolvedStates resolvedStates;

        // The capture-key computation, the state creation and the map update are done under one
        // lock. This stops two threads from interleaving a create and a replace for the same
        // handler.
        synchronized (this) {
            // Compute the variable part of the output capture key for this application class loader
            if (outputCaptureKey_ != null) {
                // The variable part of the output key depends on the application class loader, so
                // it is computed before createResolvedStates captures the key.
                outputCaptureKey_.computeVariableKey(appClassLoader);
            }

            // Runs before createResolvedStates so that the no-profiler flags it may set are
            // included in the new states.
            checkForNoProfilerCombination();

            resolvedStates = createResolvedStates(dsName);
            // currentStates_ is set whether or not the map update is allowed, so this handler
            // always uses the new states.
            currentStates_ = resolvedStates;
            if (allowUpdateofPropertiesAndResolvedStatesMaps_) {
                // The identity hash is recorded only when the map is updated. When updates are
                // disallowed it keeps its earlier value.
                previousResolvedStatesIdentityHashCode_ = System.identityHashCode(resolvedStates);
                // Entries are keyed by both class loader and data source name, so the same loader
                // with another dsName gets a separate entry.
                appClsLoaderToResolvedStatesMap_.replaceValueForClsLoaderAndDS(appClassLoader, dsName, resolvedStates);
                if (driverTraceOn_) {
                    driverLogWriter_.println(buildDriverTraceHeader(this, "postProcessingNewAppSpecificProperties") + "appClassLoader:CachedResolvedStates @" + Integer.toHexString(appClassLoader.hashCode()) +
                                             ":@" + Integer.toHexString(previousResolvedStatesIdentityHashCode_) + " CachedResolvedStates NOT FOUND OR REPLACED in MAP (value after create): " + resolvedStates);
                }

                if (logger__.isLoggable(Level.FINEST)) {
                    DataLogger.logAppSpecificProperties(logger__, this, "postProcessingNewAppSpecificProperties", "appClassLoader:CachedResolvedStates @" + Integer.toHexString(appClassLoader.hashCode()) + ":@" +
                                                                                                                  Integer.toHexString(previousResolvedStatesIdentityHashCode_) + " CachedResolvedStates NOT FOUND in MAP (value after create): " + resolvedStates);
                }
            } else if (logger__.isLoggable(Level.FINEST)) {
                DataLogger.logAppSpecificProperties(logger__, this, "postProcessingNewAppSpecificProperties", "CachedResolvedStates NOT FOUND in MAP, however, Maps Update disallowed (value would have been): " +
                                                                                                              resolvedStates);
            }
        }
        return resolvedStates;
    }

    public boolean processRedirectedProperties(ClassLoader appClassLoader, Properties appSpecificProperties, String dsName, CentralStoreKey redirectKey) throws SQLException {
        // connInfo_ must exist before it is attached to the key. Without a physical connection it
        // stays null and the key receives null.
        createConnInfo();
        redirectKey.setCachedConnectionInfo(connInfo_);

        // FILE_SYSTEM keys are processed directly on the calling thread. Other repository types
        // may be handed to a service thread.
        if (redirectKey.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM)
            return processRedirectedPropertiesX(appClassLoader, appSpecificProperties, dsName, redirectKey);

        if (CentralStore.willLogRepositoryConnection())
            CentralStore.logRepositoryConnection(redirectKey, "Repository, processRedirectedProperties: ", DataLogger.getShortName(this), 5);

        // retVal[0] holds the Boolean result and retVal[1] holds any Throwable raised on the
        // service thread. A non-null retVal[1] is rethrown here: as-is for SQLException and
        // RuntimeException, wrapped otherwise.
        Object retVal[] = PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(PdqServiceThreadProvider.ServiceThreadRequest.PROCESS_REDIRECTED_PROPERTIES,
                                                                                  this, isSaveServiceThread(),
                                                                                  appClassLoader, appSpecificProperties, dsName, redirectKey);
        if (retVal[1] != null) {
            if (retVal[1] instanceof SQLException) {
                throw (SQLException) retVal[1];
            } else if (retVal[1] instanceof RuntimeException) {
                throw (RuntimeException) retVal[1]; // runtime exception from service thread processing
            } else
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_ST_ERR_PROCESSING_REPOSITORY"), (Throwable) retVal[1], 11056);
        } else
            return ((Boolean) retVal[0]).booleanValue();
    }

    /**
     * Built at most once per handler, and only when a physical connection exists. After that,
     * later calls return without touching the connection.
     */
    public void createConnInfo() throws SQLException {
        if (hasPhysicalConnection_)
            if (connInfo_ == null) {
                if (driverTraceOn_)
                    driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: createConnInfo") + " [Thread:" + Thread.currentThread().getName() + "] Call connection.getMetaData");
                // getMetaData is a driver round trip, which is why it is bracketed by trace lines
                // on both sides.
                connInfo_ = new CentralStoreKey.CachedConnectionInfo(baseDS_, this.getClass(), dbInfo_, physicalConnection_.getMetaData(), getDataSourceName(), getGlobalPropertyString(), getDatabaseName());
                if (driverTraceOn_)
                    driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: createConnInfo") + " [Thread:" + Thread.currentThread().getName() +
                                             "] Back from connection.getMetaData");
            }
    }

    public boolean processRedirectedPropertiesX(ClassLoader appClassLoader, Properties appSpecificProperties, String dsName, CentralStoreKey redirectKey) throws SQLException {
        boolean validate;

        if (driverTraceOn_)
            driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: processRedirectedPropertiesX") + " [Thread:" + Thread.currentThread().getName() + "] Starting processing");
        Properties newAppSpecificProperties = DataProperties.createDefaultProperties();

        // Keep the current values, initializeResolvedStates resets the fields
        long propertiesRefreshInterval = propertiesRefreshInterval_; // the original propertiesRefreshInterval_
        DataProperties.RepositoryRequiredValue repositoryRequired = repositoryRequired_; // the original repositoryRequired_
        String repositorySchema = repositorySchema_; // the original repositorySchema_

        // initializeResolvedStates resets repositoryRequired_, repositorySchema_ and
        // propertiesRefreshInterval_ along with everything else. That is why they are copied into
        // locals just above. Moving this call earlier would lose the caller's repository settings
        // before they are written into newAppSpecificProperties.
        initializeResolvedStates(); // now these variables are reset to initial values

        // These are re-seeded as properties so the repository fetch sees the caller's settings,
        // not the defaults that were just applied.
        newAppSpecificProperties.setProperty("pdq.repositoryRequired", repositoryRequired.getPropertyValue());
        newAppSpecificProperties.setProperty("pdq.propertiesRefreshInterval", String.valueOf(propertiesRefreshInterval));
        if (repositorySchema != null)
            newAppSpecificProperties.setProperty("pdq.repositorySchema", repositorySchema);

        // Long.parseLong throws NumberFormatException if this property is missing or not numeric.
        // That happens before any state beyond the reset above has changed.
        long asyncInterval = Long.parseLong(DataProperties.getProperty("pdq.runtimeGroupActivationCheckInterval"));
        if (driverTraceOn_)
            driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: processRedirectedPropertiesX") + " [Thread:" +
                                     Thread.currentThread().getName() +
                                     "] Call DataProperties.fetchPropertiesAndXMLFromCentralStore - redirectKey: " +
                                     redirectKey +
                                     " newAppSpecificProperties: " +
                                     newAppSpecificProperties +
                                     " propertiesRefreshInterval: " +
                                     propertiesRefreshInterval +
                                     " repositoryRequired: " +
                                     repositoryRequired +
                                     " repositorySchema: " +
                                     repositorySchema);
        // This fetch fills newAppSpecificProperties from the repository and may set redirectKey's
        // actual loaded properties and exception chain. Both are read further down.
        DataProperties.fetchPropertiesAndXMLFromCentralStore(redirectKey, newAppSpecificProperties, sourceInfoForNonGlobalProperties_, propertiesRefreshInterval, repositoryRequired);
        if (driverTraceOn_)
            driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: processRedirectedPropertiesX") + " [Thread:" + Thread.currentThread().getName() +
                                     "] Back from DataProperties.fetchPropertiesAndXMLFromCentralStore - XmlInputStream: " + redirectKey.getTempInputStreamHold() +
                                     ", newAppSpecificProperties: " + newAppSpecificProperties);
        try {
            // This field is non-null only while this try block runs, and the finally clears it on
            // every exit path. Code that reads it outside this window sees null.
            this.tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_ = redirectKey;
            String value = null;

            // We do not want this in the ResolvedStates
            newAppSpecificProperties.remove("pdq.finalRepositoryProperties");

            Enumeration<Object> keys = newAppSpecificProperties.keys();
            String key;
            validate = false;
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = newAppSpecificProperties.getProperty(key);
                setApplicationProperty(key, value);
                // The return value is true only when the properties held at least one entry after
                // the removal above. An empty set leaves it false, but the steps after the loop
                // still run.
                validate = true;
            }
            // This must follow the setApplicationProperty loop. That loop sets isNewStmts_ and
            // isLiteCapture_ from the fetched values, and those flags decide whether the
            // capture-mode defaults are switched.
            processLoadedPropsForNewCaptureModes(redirectKey);

            // The caller's Properties object is overwritten in place: it ends up holding
            // dataSourceName plus only the allowed keys that have a non-null value.
            appSpecificProperties.clear();
            appSpecificProperties.setProperty("dataSourceName", dsName);

            // Copy only the allowed application-specific properties
            Iterator<String> allowAppSpecificPropsIter = DataProperties.getAllowedAppSpecificProperties().iterator();
            String allowedKey;
            while (allowAppSpecificPropsIter.hasNext()) {
                allowedKey = allowAppSpecificPropsIter.next();
                String allowedValue = newAppSpecificProperties.getProperty(allowedKey);
                if (allowedValue != null)
                    appSpecificProperties.setProperty(allowedKey, allowedValue);
            }

            this.setPropertyRedirectedKeyCEH(redirectKey);

        } finally {
            this.tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_ = null;
        }
        // Queue the key for modification detection when a refresh interval was specified.
        // We currently only do asynchronous checks for repositories other than FILE_SYSTEM
        boolean propertiesRefreshTestFlag = propertiesRefreshInterval_ > 0 || redirectKey.getPropertiesRefreshIntervalInMinutes() > 0;
        // Asynchronous checks never apply to FILE_SYSTEM keys. They also need a non-negative
        // refresh interval and a positive runtimeGroupActivationCheckInterval.
        boolean asyncCheckIntervalTestFlag = (redirectKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) &&
                                             propertiesRefreshInterval_ >= 0 && asyncInterval > 0;
        if (propertiesRefreshTestFlag || asyncCheckIntervalTestFlag) {
            redirectKey.setAppClassLoader(appClassLoader);
            // A key whose load recorded an exception chain is not queued for modification
            // detection, even when the intervals call for it.
            if (redirectKey.getExceptionChain() == null) {
                if (driverTraceOn_)
                    driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: processRedirectedPropertiesX") + " [Thread:" + Thread.currentThread().getName() + "] addToModificationDetectionQueue");
                PdqTimerServices.addToModificationDetectionQueue(redirectKey, propertiesRefreshInterval_);
            }

        }

        if (driverTraceOn_)
            driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: processRedirectedPropertiesX") + " [Thread:" + Thread.currentThread().getName() + "] returning successfully");
        return validate;
    }

    /**
     * Loaded properties are read once. Clearing them at the end stops a later call with the same
     * key from setting the bitmap bits again.
     */
    private void processLoadedPropsForNewCaptureModes(CentralStoreKey redirectKey) {
        Properties propertiesLoadedFromRepo = redirectKey.getActualLoadedProps();
        if (propertiesLoadedFromRepo == null)
            return;
        String key = null;
        Enumeration<Object> keys = propertiesLoadedFromRepo.keys();
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            checkIfPropertySetForNewCaptureModes(key);
        }

        // Switch the defaults for the new capture modes
        if (isNewStmts_ || isLiteCapture_)
            changeDefaultsForNewCaptureModes();
        // Clearing here means the key no longer holds the loaded properties after they have been
        // scanned.
        redirectKey.setActualLoadedProps(null);
    }

    /*
     * Apply the resolved properties to the in effect fields
     */
    public void applyResolvedStates(CachedResolvedStates resolvedStates, ClassLoader appClassLoader) {
        synchronized (this) {
            allowDynamicSQL_ = resolvedStates.getAllowDynamicSQL();
            capturedOnly_ = resolvedStates.getCapturedOnly();
            captureMode_ = resolvedStates.getCaptureMode();
            isNewStmts_ = resolvedStates.isNewStmts();
            isLiteCapture_ = resolvedStates.isLiteCapture();

            enableDynamicSQLReplacement_ = resolvedStates.getEnableDynamicSQLReplacement();
            executionMode_ = resolvedStates.getExecutionMode();
            inputCaptureKey_ = resolvedStates.getInputCaptureKey();

            maxNonParmSqlCount_ = resolvedStates.getMaxNonParmSqlCount();
            maxStackTracesCaptured_ = resolvedStates.getMaxStackTracesCaptured();
            outputCaptureKey_ = resolvedStates.getOutputCaptureKey();
            stackTraceDepth_ = resolvedStates.getStackTraceDepth();
            stmtBatch_ = resolvedStates.getStmtBatch();
            packagePrefixExclusions_ = resolvedStates.getPackagePrefixExclusions();
            packagePrefixArray_ = resolvedStates.getPackagePrefixArray();
            sqlLiteralSubstitution_ = resolvedStates.getSqlLiteralSubstition();

            staticExecutionWithNoProfiler_ = resolvedStates.getStaticExecutionWithNoProfiler();
            dynamicExecutionWithNoProfiler_ = resolvedStates.getDynamicExecutionWithNoProfiler();

            isAccessResolutionNotLogged_ = resolvedStates.getAccessResolutionNotLogged();
            finalRepositoryProperties_ = resolvedStates.getFinalRepositoryProperties();
            propertyRedirectedKey_ = resolvedStates.getPropertyRedirectedKey();
            propertyRefreshEnabled_ = resolvedStates.isPropertyRefreshEnabled();
            propertiesRefreshInterval_ = resolvedStates.getPropertiesRefreshInterval();
            propertiesGroupId_ = resolvedStates.getPropertiesGroupId();
            repositoryRequired_ = resolvedStates.getRepositoryRequired();

            outputXmlRepository_ = resolvedStates.getOutputXmlRepository();
            profilerHelperInstance_ = resolvedStates.getProfilerHelperInstance();
            repositorySchema_ = resolvedStates.getRepositorySchema();
            currentStates_ = resolvedStates;

        }
    }

    /**
     * Unlike applyResolvedStates this takes no lock, and it leaves isNewStmts_ and isLiteCapture_
     * unchanged. It requires initialResolvedStates_ to be non-null.
     */
    private void resetToInitialResolvedStates() {
        currentStates_ = initialResolvedStates_;
        allowDynamicSQL_ = initialResolvedStates_.getAllowDynamicSQL();
        capturedOnly_ = initialResolvedStates_.getCapturedOnly();
        captureMode_ = initialResolvedStates_.getCaptureMode();
        enableDynamicSQLReplacement_ = initialResolvedStates_.getEnableDynamicSQLReplacement();
        executionMode_ = initialResolvedStates_.getExecutionMode();
        inputCaptureKey_ = initialResolvedStates_.getInputCaptureKey();
        maxNonParmSqlCount_ = initialResolvedStates_.getMaxNonParmSqlCount();
        maxStackTracesCaptured_ = initialResolvedStates_.getMaxStackTracesCaptured();
        outputCaptureKey_ = initialResolvedStates_.getOutputCaptureKey();
        stackTraceDepth_ = initialResolvedStates_.getStackTraceDepth();
        stmtBatch_ = initialResolvedStates_.getStmtBatch();
        packagePrefixExclusions_ = initialResolvedStates_.getPackagePrefixExclusions();
        packagePrefixArray_ = initialResolvedStates_.getPackagePrefixArray();
        sqlLiteralSubstitution_ = initialResolvedStates_.getSqlLiteralSubstition();

        staticExecutionWithNoProfiler_ = initialResolvedStates_.getStaticExecutionWithNoProfiler();
        dynamicExecutionWithNoProfiler_ = initialResolvedStates_.getDynamicExecutionWithNoProfiler();

        isAccessResolutionNotLogged_ = initialResolvedStates_.getAccessResolutionNotLogged();

        finalRepositoryProperties_ = initialResolvedStates_.getFinalRepositoryProperties();
        propertyRedirectedKey_ = initialResolvedStates_.getPropertyRedirectedKey();
        propertiesRefreshInterval_ = initialResolvedStates_.getPropertiesRefreshInterval();
        propertyRefreshEnabled_ = initialResolvedStates_.isPropertyRefreshEnabled();
        propertiesGroupId_ = initialResolvedStates_.getPropertiesGroupId();
        repositorySchema_ = initialResolvedStates_.getRepositorySchema();

        repositoryRequired_ = initialResolvedStates_.getRepositoryRequired();

        outputXmlRepository_ = initialResolvedStates_.getOutputXmlRepository();
        profilerHelperInstance_ = initialResolvedStates_.getProfilerHelperInstance();
    }

    /*
     * Resets the fields that can come from resolved properties to their default values.
     */
    private void initializeResolvedStates() {

        allowDynamicSQL_ = true;
        capturedOnly_ = Boolean.parseBoolean("false");

        captureMode_ = 6;
        enableDynamicSQLReplacement_ = Boolean.parseBoolean("false");
        executionMode_ = 8;
        inputCaptureFileName_ = null;
        inputCaptureKey_ = null;
        // -1 is the default for the non-parameter SQL count, distinct from any positive limit.
        maxNonParmSqlCount_ = Integer.parseInt("-1");
        maxStackTracesCaptured_ = Integer.parseInt("5");
        outputCaptureFileName_ = null;
        outputCaptureKey_ = null;
        stackTraceDepth_ = Integer.parseInt("10");
        stmtBatch_ = "ON";
        packagePrefixExclusions_ = null;
        packagePrefixArray_ = null;
        sqlLiteralSubstitution_ = 21;

        staticExecutionWithNoProfiler_ = false;
        dynamicExecutionWithNoProfiler_ = true;
        isAccessResolutionNotLogged_ = true;
        finalRepositoryProperties_ = null;
        propertyRedirectedKey_ = null;
        propertiesRefreshInterval_ = 0;
        propertyRefreshEnabled_ = false;
        propertiesGroupId_ = null;
        repositoryRequired_ = DataProperties.RepositoryRequiredValue.NOT_REQUIRED;
        outputXmlRepository_ = null;
        repositorySchema_ = null;

    }

    private Boolean allowDynamicSQL_;

    private long propertiesRefreshInterval_;
    private boolean propertyRefreshEnabled_;
    private String propertiesGroupId_;
    private short captureMode_;
    private short executionMode_;
}
