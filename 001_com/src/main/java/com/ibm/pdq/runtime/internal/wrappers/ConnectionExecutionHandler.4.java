package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.RepositoryConnection;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.DataVersion;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ConnectionExecutionHandler implements ExecutionHandler
{

    private CachedConnectionAttributes currentConnectionAttributes_;

    /**
     * Dispatches an application specific property to the setter that applies it.
     */
    private void setApplicationProperty(String key, String value) throws SQLException
    {
        value = value.trim();
        if (key.equals("pdq.executionMode")) {
            setExecutionModeCEH(value);
        }
        else if (key.equals("pdq.captureMode")) {
            setCaptureModeCEH(value);
        }
        else if (key.equals("pdq.allowDynamicSQL")) {
            setAllowDynamicSQLCEH(value);
        }
        else if (key.equals("pdq.pureQueryXml")) {
            setInputCaptureFileNameCEH(value);
        }
        else if (key.equals("pdq.outputPureQueryXml")) {
            setOutputCaptureFileNameCEH(value);
        }
        else if (key.equals("pdq.stackTraceDepth")) {
            setStackTraceDepthCEH(value);
        }
        else if (key.equals("pdq.maxNonParmSQL")) {
            setMaxNonParmSqlCountCEH(value);
        }
        else if (key.equals("pdq.captureStatementBatchSQL")) {
            setCaptureStmtBatchSqlCEH(value);
        }
        else if (key.equals("pdq.maxStackTracesCaptured")) {
            setMaxStackTracesCapturedCEH(value);
        }
        else if (key.equals("pdq.packagePrefixExclusions")) {
            setPackagePrefixExclusionsCEH(false, value);
        }
        else if (key.equals("pdq.capturedOnly")) {
            setCapturedOnlyCEH(value);
        }
        else if (key.equals("pdq.enableDynamicSQLReplacement")) {
            setEnableDynamicSQLReplacementCEH(value);
        }
        else if (key.equals("pdq.sqlLiteralSubstitution")) {
            setSQLStmtLiteralReplacementCEH(value);
        }


        //repository specific system properties 

        else if (key.equals("pdq.finalRepositoryProperties")) {
            setFinalRepositoryPropertiesCEH(value);
        }

        else if (key.equals("pdq.propertiesRefreshInterval")) {
            setPropertiesRefreshIntervalCEH(value);

        }
        else if (key.equals("pdq.propertiesGroupId")) {
            setPropertiesGroupIdCEH(value);

        }

        else if (key.equals("pdq.repositorySchema")) {
            setRepositorySchemaCEH(value);

        }
        else if (key.equals("pdq.repositoryRequired")) {
            setRepositoryRequiredCEH(value);
        }
        else if (key.equals("pdq.outputXmlRepository")) {
            setOutputXmlRepositoryCEH(value);
        }
    }
   
    private CentralStoreKey inputCaptureKey_;
    private CentralStoreKey outputCaptureKey_;
    private CentralStoreKey tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_ ;
   
    private boolean propertyRefreshEnabled_;
    private boolean staticExecutionWithNoProfiler_;
    private boolean dynamicExecutionWithNoProfiler_;
    private boolean isAccessResolutionNotLogged_;
 
    public void logAccessResolution(ClassLoader appClassLoader, String dataSourceName) {}
   
    public Connection physicalConnection_;

    public PrintWriter driverLogWriter_ = null;

    protected static final Logger logger__ = Log.getClientOptimizerLogger();

    public final static String tracePrefix_ = "[pdq][profiler][" + DataVersion.getProductVersion() + "]";
    public boolean driverTraceOn_ = false;

    protected boolean specialRegisterLogged_ = false;

    protected java.util.Calendar calendar_;
    protected java.text.SimpleDateFormat simpleDateFormat_;

    private boolean repositoryConnection_ = false;


    private boolean nextInvokeResetRepositoryConnection_ = false;
    public static ThreadLocal<RepositoryConnection> processingRepository_ = new ThreadLocal<RepositoryConnection>();
    protected static SQLException exceptionFromStaticInit_ = null;

    public String buildDriverTraceHeader(Object instance, String methodName)
    {
        calendar_.setTimeInMillis(System.currentTimeMillis());
        String tsStr = simpleDateFormat_.format(calendar_.getTime());
        return tracePrefix_ + "[Time:" + tsStr + "]" + "[Thread:" + Thread.currentThread().getName() + "]" + "[" + instance + "][" + methodName + "]";
    }

    /**
     * Routes every proxied call on the physical connection. Unlicensed runs bypass all profiling
     * and only wrap returned statements. Licensed runs take the physical connection's monitor for
     * the whole call, so calls from different threads on one connection never interleave their
     * repository, capture or trace state.
     */
    public Object invoke(String methodName, Method method, Object[] args) throws Throwable
    {
        if (Configuration.isLicensed__ == false) //if not licensed, pass calls straight to the driver, only wrapping statements
        {
            Object retVal;
            if (ProxiedJdbcConnectionInvocationHandler.isStatementExecutionHandlerWrapperRequired(methodName)) {
                retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
            }
            else {
                retVal = method.invoke(physicalConnection_, args);
            }
            return retVal;
        }

        // The lock is the physical connection, not this handler, so every handler sharing that
        // connection is serialized together.
        synchronized (physicalConnection_) {
            if (methodName.equals("toString")) {
                return physicalConnection_.toString();
            }
            Object retVal = null;
            String invokeName = null; //used to trace name of source method
            
          //identify if repository connection and reset for next invoke
            RepositoryConnection repositoryConnection = null;
            // A repository connection is flagged through a thread-local set by the caller. The
            // flag moves onto this handler, and the pending reset is cleared so this call is not
            // demoted by the check further down.
            if ((repositoryConnection = processingRepository_.get()) != null) {
                setRepositoryConnection(true);
                repositoryConnection.thisConnHandler = this;
                nextInvokeResetRepositoryConnection_ = false;//to make sure new Connection is considered of repository
            }

            try {
                // Paired with setSaveServiceThread(false) in the finally block, so the flag is
                // cleared on both normal and exceptional exits.
                setSaveServiceThread(true);
                if (driverTraceOn_ || logger__.isLoggable(Level.FINER)) {
                    if (isRepositoryConnection()) {
                        invokeName = "Repository invoke: ";
                    }
                    else {
                        invokeName = "invoke: ";
                    }
                }

                if (driverTraceOn_) {
                    driverLogWriter_.println(buildDriverTraceHeader(this, invokeName) + "[" + methodName + "] enter...");
                }

                // hashCode and equals are excluded from entry and exit logging because they are
                // called often, for example by collections, and would flood the trace.
                if (logger__.isLoggable(Level.FINER) && (!"hashCode".equals(methodName) && !"equals".equals(methodName))) {
                    DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));

                }

                // A pending reset is applied on the next non-close call, so a handler flagged
                // while another repository connection was processing goes back to ordinary
                // handling. A close call keeps the flag so it still takes the repository path.
                if(nextInvokeResetRepositoryConnection_ && !methodName.equals("close")) {
                    //this change is to ensure that if invoke is called while processing other repository connection 
                    //the isRepository check for connectionHandler is no more true
                    nextInvokeResetRepositoryConnection_ = false;
                    repositoryConnection_ = false;
                    invokeName = "invoke: ";
                    DataLogger.logAtLevelFiner(logger__, this, "setRepositoryConnection", "set as non-Repository Connection");
                }
                if (isRepositoryConnection()) {
                    if (ProxiedJdbcConnectionInvocationHandler.isStatementExecutionHandlerWrapperRequired(methodName)) {
                        retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                    }
                    else {
                        //next invoke NonRepositoryConnection if closing connection is called
                        if (methodName.equals("close")) {
                            nextInvokeResetRepositoryConnection_ = false;
                             repositoryConnection_ = false;
                            invokeName = "invoke: ";
                            DataLogger.logAtLevelFiner(logger__, this, "setRepositoryConnection", "set as non-Repository Connection");
                        }

                        retVal = method.invoke(physicalConnection_, args);
                    }
                }
                else {
                    ClassLoader appClassLoader = getApplicationClassloader();
                    Properties appSpecificProperties = DataProperties.getAppSpecificProperties(allowUpdateofPropertiesAndResolvedStatesMaps_, appClassLoader, getDataSourceName());
                    // Any value under "wasExtClassLoader" marks the application as loaded by an
                    // extension class loader. Such applications get no profiling, only statement
                    // wrapping.
                    boolean wasExtensionClassLoader = (appSpecificProperties.getProperty("wasExtClassLoader") != null);
                    if (wasExtensionClassLoader) {
                        if (ProxiedJdbcConnectionInvocationHandler.isStatementExecutionHandlerWrapperRequired(methodName)) {
                            retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                        }
                        else {
                            retVal = method.invoke(physicalConnection_, args);
                        }
                    }
                    else {

                        boolean isReset = false;
                        // Properties are applied before capture initialization so that isReset and
                        // the execution-mode flags checked below reflect this call's application.
                        isReset = applyApplicationSpecificProperties(appClassLoader, appSpecificProperties, getDataSourceName());
                        logAccessResolution(appClassLoader, getDataSourceName()); // logging the access resolution value

                        // Capture and interception happen only when neither no-profiler mode is
                        // active. Otherwise the else branch handles refresh caching and wrapping.
                        if (!staticExecutionWithNoProfiler_ && !dynamicExecutionWithNoProfiler_) {
                            initializeStaticCapture(isReset);
                            // With properties refresh on, state-changing setters are cached so
                            // they can be replayed when properties change.
                            if (propertyRefreshEnabled_ && methodName.startsWith("set")){//set methods change connection state
                                currentConnectionAttributes_.cacheAttributeIfNeeded(methodName, args);
                            }
                            // A null or missing SQL string is never intercepted. It falls through
                            // to the generic wrapping branches, and the driver reports the error.
                            if (methodName.equals("prepareStatement") && (args != null && args[0] != null)) {
                                // A failure stored by static initialization is rethrown on every
                                // later statement creation, not just the first.
                                if (exceptionFromStaticInit_ != null) {
                                    throw exceptionFromStaticInit_;
                                }
                                if (checkIfPQStaticAndCallbackRegistered()) {
                                    retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                                }
                                else {
                                    // Dispatch is by JDBC overload arity. Two arguments is the
                                    // generated-keys form, which has three variants (int, int[] or
                                    // String[]), so getTypeOfParameterForAGK tells them apart by
                                    // the Method signature. Any other count goes straight to the
                                    // driver unwrapped.
                                    if (args.length == 1) {
                                        retVal = prepareStatement(((String) args[0]), args);
                                    }
                                    else if (args.length == 2) {
                                        int parameterType = getTypeOfParameterForAGK(method);
                                        retVal = prepareStatementForAGKs(parameterType, methodName, method, args);
                                    }
                                    else if (args.length == 3) {
                                        retVal = prepareStatement(((String) args[0]), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), args);
                                    }
                                    else if (args.length == 4) {
                                        retVal = prepareStatement(((String) args[0]), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(),
                                                ((Integer) args[3]).intValue(), methodName, method, args);
                                    }
                                    else {
                                        retVal = method.invoke(physicalConnection_, args);
                                    }
                                }
                            }
                            else if (methodName.equals("createStatement")) {
                                if (exceptionFromStaticInit_ != null) {
                                    throw exceptionFromStaticInit_;
                                }
                                if (checkIfPQStaticAndCallbackRegistered()) {
                                    retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                                }
                                else {
                                    // A null args array means the no-argument createStatement().
                                    // There is no one-argument overload, so lengths other than 2
                                    // or 3 go to the driver.
                                    if (args == null) {
                                        retVal = createStatement(methodName, method, args);
                                    }
                                    else {
                                        if (args.length == 2) {
                                            retVal = createStatement(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), methodName, method, args);
                                        }
                                        else if (args.length == 3) {
                                            retVal = createStatement(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(),
                                                    methodName, method, args);
                                        }
                                        else {
                                            retVal = method.invoke(physicalConnection_, args);
                                        }
                                    }
                                }
                            }
                            else if (methodName.equals("prepareCall") && (args != null && args[0] != null)) {
                                if (exceptionFromStaticInit_ != null) {
                                    throw exceptionFromStaticInit_;
                                }
                                if (checkIfPQStaticAndCallbackRegistered()) {
                                    retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                                }
                                else {
                                    // prepareCall has no two-argument overload, so only lengths 1,
                                    // 3 and 4 are intercepted.
                                    if (args.length == 1) {
                                        retVal = prepareCall(((String) args[0]), args);
                                    }
                                    else if (args.length == 3) {
                                        retVal = prepareCall(((String) args[0]), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), args);
                                    }
                                    else if (args.length == 4) {
                                        retVal = prepareCall(((String) args[0]), ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(),
                                                ((Integer) args[3]).intValue(), methodName, method, args);
                                    }
                                    else {
                                        retVal = method.invoke(physicalConnection_, args);
                                    }
                                }
                            }
                            else if (methodName.equals("close")) {

                                // Close goes through this handler's close(), not the driver
                                // method, and returns null.
                                close();
                            }
                            else if (methodName.equals("prepareDB2OptimisticLockingQuery")) {
                                logWarningFINEForOptimisticLocking(methodName, args, true);
                                retVal = method.invoke(physicalConnection_, args);
                            }
                            else if (methodName.equals("setDB2CurrentPackagePath") || methodName.equals("setDB2CurrentPackageSet")) {
                                if (logger__.isLoggable(Level.FINE)) {
                                    if (args != null && args.length == 1) { // MUST BE SET NOT GET
                                        DataLogger.logSplRegWithConApi(logger__, this, invokeName, methodName,(String) args[0]);
                                    }
                                }
                                // The register is set on the driver first and recorded afterwards,
                                // so a failed set throws before anything is captured.
                                method.invoke(physicalConnection_, args);

                                captureSetSpecialRegisterMethods(methodName);
                            }
                            else if (methodName.equals("setSchema")) {
                                // Setting the schema marks special-register values as changed
                                // before delegating, so later captures see the new schema.
                                setSrValueSetChangeRequired(true);
                                method.invoke(physicalConnection_, args);
                                captureSetSpecialRegisterMethods(methodName);
                               
                            }                          
                           else if (methodName.equals("setDBConcurrentAccessResolution")) {
                               if (logger__.isLoggable(Level.FINE)) {
                                    // MUST BE SET NOT GET
                                    //log the access resolution value only once
                                    if (args != null && args.length == 1 && isAccessResolutionNotLogged_) {
                                        String value = getAccessResolutionStringVal(((Integer) args[0]));
                                        DataLogger.logSplRegWithConApi(logger__, this, invokeName, methodName,value);
                                        isAccessResolutionNotLogged_ =false;
                                   }
                               }
                                method.invoke(physicalConnection_, args);
                                captureSetSpecialRegisterMethods(methodName);
                               // This register is also flagged as untracked, in addition to being
                               // captured.
                               setUntrackedSpecialRegisterSetFound();
                                
                            }
                            else if (methodName.equals("getJccSpecialRegisterProperties")) {
                                retVal = method.invoke(physicalConnection_, args);

                                // The property dump is logged once per handler, only at FINE and
                                // not at FINER, and only for the no-argument call. Empty or null
                                // values are skipped.
                                if (args == null && !specialRegisterLogged_ && logger__.isLoggable(Level.FINE) && !logger__.isLoggable(Level.FINER)) {
                                    Properties properties;
                                    if (retVal instanceof Properties && 0 < (properties = (Properties) retVal).size()) {
                                        String value = "\r\n\t";
                                        String key = null;
                                        String temp = null;
                                        for (Enumeration elements = properties.propertyNames(); elements.hasMoreElements();) {
                                            key = (String) elements.nextElement();
                                            temp = properties.getProperty(key);
                                            if (temp == null || temp.length() <= 0) {
                                                continue;
                                            }

                                            value = value + "db2.jcc." + key + " = " + temp + "\r\n\t";
                                        }

                                        if (!value.equals("\r\n\t")) {
                                            // Removes the trailing "\r\n\t" separator. For
                                            // example, "\r\n\tdb2.jcc.a = 1\r\n\t" becomes
                                            // "\r\n\tdb2.jcc.a = 1".
                                            value = value.substring(0, (value.length() - 3));  // 3 is size of "\r\n\t".
                                            String msg = Messages.getText("MSG_PROFILER_GET_SPECIAL_REGISTER_CALLED", value);
                                            logger__.logp(Level.FINE, DataLogger.getShortName(this), invokeName, msg);
                                        }
                                    }
                                    // Set even when nothing was printed, so an empty result does
                                    // not cause the properties to be rescanned on later calls.
                                    specialRegisterLogged_ = true;
                                }
                            }
                            else if (methodName.equals("setDB2ClientAccountingInformation") || methodName.equals("setDB2ClientApplicationInformation") || methodName.equals("setDB2ClientUser") || methodName.equals("setDB2ClientWorkstation") || methodName.equals("setDB2ClientDebugInfo") || methodName.equals("setDB2ClientProgramId")) {
                                // no arg check. Not necessary.
                                method.invoke(physicalConnection_, args);
                                captureSetSpecialRegisterMethods(methodName);
                            }
                            else if (ProxiedJdbcConnectionInvocationHandler.isStatementExecutionHandlerWrapperRequired(methodName)) {
                                retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                            }
                            else {
                                retVal = method.invoke(physicalConnection_, args);
                            }
                        }
                        else {

                            if (propertyRefreshEnabled_ && methodName.startsWith("set")){//set methods change connection state
                                currentConnectionAttributes_.cacheAttributeIfNeeded(methodName, args);
                            }

                            // Under properties refresh, prepared and callable statements get a
                            // refreshable handler that records the creation arguments, so the
                            // statement can be re-prepared.
                            if (propertyRefreshEnabled_ && (methodName.equals("prepareStatement") || methodName.equals("prepareCall"))) {
                                retVal = invokeMethodAndWrapInDynamicExecutionHandlerPropertiesRefresh(methodName, method, args, currentConnectionAttributes_);
                            }
                            else if (ProxiedJdbcConnectionInvocationHandler.isStatementExecutionHandlerWrapperRequired(methodName)) {
                                retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                            }
                            else {
                                retVal = method.invoke(physicalConnection_, args);
                            }
                        }
                    }

                }
            }
            catch (InvocationTargetException ite) {
                // The driver's own exception is unwrapped and rethrown, so callers see the
                // SQLException or other error raised by the driver and not the reflection wrapper.
                Throwable targetException = ite.getTargetException();
                DataLogger.logThrowable(logger__, targetException);

                dumpLogs(targetException);
                // This exception indicates that the underlying method threw an
                // exception, which is rethrown as is.
                throw targetException;
            }
            catch (IllegalAccessException iae) {
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
                        null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae,
                        10433);
            }
            catch (SQLException ex) {
                DataLogger.logThrowable(logger__, ex);

                dumpLogs(ex);
                throw ex;
            }
            finally {
                // Runs on every exit. It closes any service thread opened for this call and
                // releases capture-key connections that have no pending output stream. Each key
                // may be null.
                setSaveServiceThread(false);
                if(getServiceThreadProvider()!= null) {
                    if(CentralStore.willLogRepositoryConnection()) {
                        CentralStore.logRepositoryConnection (this, "Repository, close service thread","" ,
                                5);
                    }
                    PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(PdqServiceThreadProvider.ServiceThreadRequest.CLOSE_SERVICE_THREAD, this, false);
                }
                closeKeysInputStreamAlsoConnectionIfNoOutputStream(inputCaptureKey_);
                closeKeysInputStreamAlsoConnectionIfNoOutputStream(outputCaptureKey_);
                closeKeysInputStreamAlsoConnectionIfNoOutputStream(tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_);
            }
            // Exit tracing is reached only on normal return. An exception thrown above skips it.
            if (driverTraceOn_) {
                driverLogWriter_.println(buildDriverTraceHeader(this, invokeName) + "[" + methodName + "] exit...");
            }

            if (logger__.isLoggable(Level.FINER) && (!"hashCode".equals(methodName) && !"equals".equals(methodName))) {
                DataLogger.exit(logger__, this, invokeName + methodName, retVal);
            }

            return retVal;
        }
    }

    public static void closeKeysInputStreamAlsoConnectionIfNoOutputStream(CentralStoreKey key)
    {
        if(key != null) {
            key.closeConUnlesstempMDOutputStreamExists();
        }
    }

    protected boolean shouldDumpLogs(Throwable t)
    {
        // Ring-buffer dumps are suppressed for repository connections. This keeps their internal
        // failures out of the application's diagnostics.
        if (isRepositoryConnection()) {
            return false;
        }
        else {
            return Log.isLoggable(t);
        }
    }

    protected void dumpLogs(Throwable t)
    {
        if (shouldDumpLogs(t)) {
            Log.dumpRingBuffer(t);
        }
    }

    public void logWarningFINEForOptimisticLocking(String methodName, Object[] args, boolean logOCCWarning_)
    {
        Level logLevel = Level.FINE;

        // The warning is logged only when the capture mode value is 5 and FINE is enabled.
        if (logOCCWarning_ && (currentStates_.getCaptureMode() == 5)) {
            if (logger__.isLoggable(logLevel)) {
                String sqlLocation = DataLogger.getLocationInUserApplicationMessage();
                String msg = DataLogger.warningMessagePrefix + Messages.getText("MSG_PROFILER_OCC_NOT_SUPPORTED2", "pureQuery Runtime", "pdq.allowDynamicSQL",
                        "pdq.capturedOnly", methodName, Arrays.toString(args), sqlLocation);
                logger__.logp(logLevel, DataLogger.getShortName(this), methodName, msg);
            }
        }

    }

    private Object invokeMethodAndWrapInDynamicExecutionHandler(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException
    {
        Statement stmt = (Statement) method.invoke(physicalConnection_, args);
        return new JDBCDynamicExecutionHandler(stmt); 
    }
   
    /**
     * Rebuilds the result set type, concurrency and holdability, and the generated-keys request,
     * from the JDBC overload arguments, defaulting to forward-only, read-only and the connection's
     * current holdability. In the two-argument prepareStatement form, an int[] means column
     * indexes, a String[] means column names, and anything else is the Integer generated-keys
     * flag.
     */
    private Object invokeMethodAndWrapInDynamicExecutionHandlerPropertiesRefresh(String methodName, Method method, Object[] args,
            CachedConnectionAttributes cachedConnectionAttributes) throws IllegalAccessException, InvocationTargetException, SQLException
           
    {
        Statement stmt = (Statement) method.invoke(physicalConnection_, args);
       
        int resultSetType = ResultSet.TYPE_FORWARD_ONLY;//default
        int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;//default
        // Holdability is read from the live connection, so the default matches what the driver
        // would have used for the one-argument overload.
        int resultSetHoldability = physicalConnection_.getHoldability();//default

        String [] autoGenKeyColNames = null ;
        int [] autoGenKeyColIndexes = null ;
        int autoGenKeysRequested = Statement.NO_GENERATED_KEYS;
       
        if (methodName.equals("prepareStatement") && (args != null && args[0] != null)) {
            if (args.length != 1){               
                if (args.length == 2) {
                    // check if AGKs were requested
                    if (args[1] instanceof int[])
                        autoGenKeyColIndexes = (int[]) args[1];
                    else if (args[1] instanceof String[])
                        autoGenKeyColNames = (String[]) args[1];
                    else
                        autoGenKeysRequested = (Integer) args[1];
                } else if (args.length == 3) {
                    resultSetType = (Integer) args[1];
                    resultSetConcurrency = (Integer) args[2];
                } else if (args.length == 4) {
                    resultSetType = (Integer) args[1];
                    resultSetConcurrency = (Integer) args[2];
                    resultSetHoldability = (Integer) args[3];
                }
            }

        }
        else if (methodName.equals("prepareCall") && (args != null && args[0] != null)) {
            if (args.length != 1){
                if (args.length == 3) {
                    resultSetType = (Integer) args[1];
                    resultSetConcurrency = (Integer) args[2];
                }
                else if (args.length == 4) {
                    resultSetType = (Integer) args[1];
                    resultSetConcurrency = (Integer) args[2];
                    resultSetHoldability = (Integer) args[3];
                }
            }

        }

        return new JDBCDynamicExecutionHandlerPropertiesRefresh(this, stmt, resultSetType, resultSetConcurrency, resultSetHoldability, autoGenKeyColNames, autoGenKeyColIndexes, autoGenKeysRequested, methodName, method, args);
    }

    protected CachedResolvedStates currentStates_ = null;

    private boolean allowUpdateofPropertiesAndResolvedStatesMaps_ = true;
 
}
