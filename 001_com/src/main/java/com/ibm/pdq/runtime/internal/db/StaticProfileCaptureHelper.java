package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.proxy.ProxyCache;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;

import java.io.BufferedWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Builds and holds the state for static profile capture on one connection: the input and output
 * capture keys, their XML file helpers, the parsed statement data, and a shutdown hook that writes
 * pending capture output in capture mode 5.
 */
public class StaticProfileCaptureHelper {
    // Serializes any pending capture data when the JVM shuts down
    class ProfilerShutDownHook extends Thread {
        // Inner class that gets called during the shutdown of the JVM
        private ProfilerShutDownHook() {
            super();
        }

        public void run() {
            // This runs on the JVM shutdown thread, alongside any other hooks, so pending capture
            // output is written only if this finishes before the JVM stops.
            serializeDOMIfAnyX();
        }
    }

    // inner class that creates a hook that runs when the JVM shuts down
    class ProfilerNewShutDownHookAction implements PrivilegedAction<ProfilerShutDownHook> {
        private ProfilerNewShutDownHookAction() {
        }

        public ProfilerShutDownHook run() {
            return new ProfilerShutDownHook();
        }
    }

    // inner class that registers the given ProfilerShutDownHook with the runtime
    class ProfilerAddShutDownHookAction implements PrivilegedAction<ProfilerShutDownHook> {

        private ProfilerAddShutDownHookAction(ProfilerShutDownHook shutdownHook) {
            shutdownHook_ = shutdownHook;
        }

        public ProfilerShutDownHook run() {
            // add shutdownhook
            Runtime.getRuntime().addShutdownHook(shutdownHook_);
            return null;
        }

        private ProfilerShutDownHook shutdownHook_ = null;
    }
    private CentralStoreKey xmlOutputCaptureKey_ = null;  // Key in use for the output capture profile
    /**
     * The single writer sits in a one-element array so that code given the array can replace the
     * writer and the new writer is seen through this field.
     */
    private BufferedWriter[] xmlOutputCaptureWriter_ = new BufferedWriter[1]; // For writing out_profile Xml; this is a 1-d array so it can be passed by reference
    private CentralStoreKey xmlInputCaptureKey_ = null;  // Key in use for the input capture profile
    private XmlFileHelper xmlOutputFileHelper_; // The helper associated to the output capture profile
    private XmlFileHelper xmlInputFileHelper_; // The helper associated to the input capture profile
    private boolean isInitialized_ = false;
    /**
     * Used only as a lock object. It is a string literal, which is interned, so any other code in
     * the JVM that locks on the same literal shares this monitor.
     */
    private final String incrementsSinceLastPrintLock_ = "Lock";
    private static Logger logger__ = Log.getClientOptimizerLogger();
    private int sqlIndex_ = 0;
    public int nonParameterizeSqlCount_ = 0;
    private int inputFileSqlCount_ = 0;
    private Boolean captureSessionStatementSetInitialized_ = false;
    private Element captureSessionStatementSetStmts_ = null;
    int outputStmtCount_;
    /**
     * The number from which incremental writes start counting.
     */
    int baseIncrementsCount_; // When doing incremental writes this is the count *before* we do a consolidation of statements - it will
    // be our first increment number
    private boolean isWarningLoggedForInternalError_srCheckDoneWithUnknownTypeAndNullSqlString_ = false;
    /**
     * Static, so the parsed statement descriptions are shared by all helpers and keyed by input
     * capture key; the weak keys let an entry go once nothing else holds its key, and the
     * synchronized wrapper guards each single call but not a check followed by a put.
     */
    private static Map<CentralStoreKey, HashMap> runtimeStmtDescMap_ = Collections.synchronizedMap(new WeakHashMap<CentralStoreKey, HashMap>());
    private int incrementsSinceLastPrint_ = 0;
    private boolean statementCapturedSinceLastPrint_ = false;
    private ProfilerWriteTimeRunner writeTimeRunner_ = null;
    private boolean cmxControllerDiscoveryDisabled_ = false;
    /**
     * Root of capture parameter model to build up when the capture output is being built up
     * as an in-memory DOM (that will later be used to create an output stream).
     */
    private Element captureElement_;
    /**
     * For a given SQL statement represented by a SqlStatementKey, SqlStatementInfo maintains information
     * about the parse information of that statement.
     */
    private Map<SqlStatementKey, SqlStatementInfo> SqlStatementInfoMap_ = new HashMap<SqlStatementKey, SqlStatementInfo>();
    /**
     * This count includes ignored SQL, unlike nonParameterizeSqlCount_.
     */
    public int nonCapturedNonParameterizeSqlCount_ = 0; // this is the non-parameterized count - not subtracting out ignored SQL
    /**
     * The TreeMap keeps its keys in ascending order, so iterating it yields the statements in
     * order of their ordinal position.
     */
    private SortedMap<Integer, SqlStatementKey> statementOrdinalPositionMap_ = new TreeMap<Integer, SqlStatementKey>();
    /**
     * Literal substitution setting specified in the capture file.
     */
    private String literalSubstitutionSpecifiedInFile_ = null;
    /**
     * These three flags start as true and stay true unless other code clears them.
     */
    private boolean isDbNameSet_ = true;
    private boolean isSchemaNameSet_ = true;
    private boolean isUserNameSet_ = true;
    /**
     * Synchronized wrapper so that single calls are safe across threads; iterating it still needs
     * a lock on the map itself.
     */
    private Map<String, Integer> srValueMap_ = Collections.synchronizedMap(new HashMap<String, Integer>());
    private String lastTimestampUsed_ = null; // For populating last_execution timestamp
    public static final String proxyPackage__ = ProxyCache.class.getPackage().getName();

    /** All of the transition points in the jdbc proxy layer **/
    static String[] transitionEntries_ = {"DB2CallableStatementExecutionHandler", "DB2ConnectionExecutionHandler", // Sorted to allow binarySearch
                                          "DB2PreparedStatementExecutionHandler", "DB2ResultSetExecutionHandler", "DB2StatementExecutionHandler",
                                          "OracleCallableStatementExecutionHandler", "OracleConnectionExecutionHandler",
                                          "OraclePreparedStatementExecutionHandler", "OracleResultSetExecutionHandler", "OracleStatementExecutionHandler",};
    public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

    /* SR CLASS VALUES */
    private static HashMap<String, Integer> specialRegisterCategories_ = new HashMap<String, Integer>();
    // Possible categories of special registers returned by the database
    static final int noSReg__ = 0; // not a special register
    static final int sReg_Prefix__ = 1; // special register is a "group name" of special registers, not a single special register
    static final int sReg_UnsafeUntracked__ = 2; // special register is sensitive to changes. special register is unsafe untracked
    static final int sReg_UntrackedButSafe__ = 3; // special register is NOT sensitive to changes, but is untracked
    static final int method_UntrackedButSafe__ =  4; // method is untracked but safe
    static final int sReg_Tracked__ = 5;  // special register is sensitive to changes but is tracked and appropriate safeguards are implemented.
    static final int sReg_ImmediatelyTracked__ = 6; // special register is tracked implicitly
    static {
        // None
        // 1 prefix
        // 2 unsafe untracked
        // 3 untracked but safe
        // 4 untracked method
        // 5 tracked
        // 6 implicit tracked

        // List 1
        specialRegisterCategories_.put("COMPILATION", 1);  // special register prefix only
        specialRegisterCategories_.put("COMPILATION ENVIRONMENT", 5);
        specialRegisterCategories_.put("APPLICATION", 1);  // special register prefix only
        specialRegisterCategories_.put("APPLICATION COMPATIBILITY", 3);
        specialRegisterCategories_.put("APPLICATION ENCODING", 1);  
        specialRegisterCategories_.put("APPLICATION ENCODING SCHEME", 2);
        specialRegisterCategories_.put("ENCODING", 1);  
        specialRegisterCategories_.put("ENCODING SCHEME", 2);
        specialRegisterCategories_.put("DEBUG", 1);  // special register prefix only
        specialRegisterCategories_.put("DEBUG MODE", 3);
        specialRegisterCategories_.put("DECFLOAT", 1);  
        specialRegisterCategories_.put("DECFLOAT ROUNDING", 1);  
        specialRegisterCategories_.put("DECFLOAT ROUNDING MODE", 5);
        specialRegisterCategories_.put("DEFAULT", 1);  // special register prefix only
        specialRegisterCategories_.put("DEFAULT TRANSFORM", 1);  // special register prefix only
        specialRegisterCategories_.put("DEFAULT TRANSFORM GROUP", 3);
        specialRegisterCategories_.put("DEGREE", 3);
        specialRegisterCategories_.put("EXPLAIN", 1);  
        specialRegisterCategories_.put("EXPLAIN MODE", 2);
        specialRegisterCategories_.put("EXPLAIN SNAPSHOT", 2);
        specialRegisterCategories_.put("FEDERATED", 1);  
        specialRegisterCategories_.put("FEDERATED ASYNCHRONY", 2);
        specialRegisterCategories_.put("GET_ACCEL_ARCHIVE", 3);
        specialRegisterCategories_.put("IMPLICIT", 1);  
        specialRegisterCategories_.put("IMPLICIT XMLPARSE", 1);  
        specialRegisterCategories_.put("IMPLICIT XMLPARSE OPTION", 3);
        specialRegisterCategories_.put("ISOLATION", 2);
        specialRegisterCategories_.put("LOCALE", 1);
        specialRegisterCategories_.put("LOCALE LC_TIME", 3);
        specialRegisterCategories_.put("LOCALE LC_CTYPE", 3);
        specialRegisterCategories_.put("CURRENT_LC_CTYPE", 3);
        specialRegisterCategories_.put("LC_CTYPE", 3);
        specialRegisterCategories_.put("LOCK", 1);  // special register prefix only
        specialRegisterCategories_.put("LOCK TIMEOUT", 3);
        specialRegisterCategories_.put("LOCK MODE", 3);
        specialRegisterCategories_.put("LOCK WAIT", 3);
        specialRegisterCategories_.put("LOCK NO", 3);
        specialRegisterCategories_.put("MAINTAINED", 1);  
        specialRegisterCategories_.put("MAINTAINED TABLE", 1);  
        specialRegisterCategories_.put("MAINTAINED TABLE TYPES", 2);  
        specialRegisterCategories_.put("MAINTAINED TYPES", 2);
        specialRegisterCategories_.put("MDC", 1);  
        specialRegisterCategories_.put("MDC ROLLOUT", 1);  
        specialRegisterCategories_.put("MDC ROLLOUT MODE", 2);
        specialRegisterCategories_.put("OPTIMIZATION", 1);  
        specialRegisterCategories_.put("OPTIMIZATION HINT", 2);
        specialRegisterCategories_.put("OPTIMIZATION PROFILE", 2);
        specialRegisterCategories_.put("PACKAGE", 1);  
        specialRegisterCategories_.put("PACKAGE PATH", 3);
        specialRegisterCategories_.put("PACKAGESET", 3);
        specialRegisterCategories_.put("PRECISION", 5);
        specialRegisterCategories_.put("CURRENT_PRECISION", 5);
        specialRegisterCategories_.put("QUERY", 1);  
        specialRegisterCategories_.put("QUERY ACCELERATION", 3);
        specialRegisterCategories_.put("QUERY OPTIMIZATION", 3);
        specialRegisterCategories_.put("REFRESH", 1);  
        specialRegisterCategories_.put("REFRESH AGE", 2);
        specialRegisterCategories_.put("ROUTINE", 1);  
        specialRegisterCategories_.put("ROUTINE VERSION", 2);
        specialRegisterCategories_.put("RULES", 2);
        specialRegisterCategories_.put("SQLID", 5);
        specialRegisterCategories_.put("CURRENT_SQLID", 5);
        specialRegisterCategories_.put("TEMPORAL", 1);
        specialRegisterCategories_.put("TEMPORAL BUSINESS_TIME", 3);  
        specialRegisterCategories_.put("TEMPORAL SYSTEM_TIME", 3);  

        // List 2
        specialRegisterCategories_.put("PATH", 5); // tracked
        specialRegisterCategories_.put("CURRENT_PATH", 5); // tracked
        specialRegisterCategories_.put("FUNCTION", 1);  // special register prefix only
        specialRegisterCategories_.put("FUNCTION PATH", 5);
        specialRegisterCategories_.put("SCHEMA", 5); // tracked
        specialRegisterCategories_.put("CURRENT_SCHEMA", 5); // tracked
        specialRegisterCategories_.put("SESSION", 1);
        specialRegisterCategories_.put("SESSION AUTHORIZATION", 2);
        specialRegisterCategories_.put("SESSION_USER", 2);
        specialRegisterCategories_.put("SESSION TIME", 1);  // special register prefix only
        specialRegisterCategories_.put("SESSION TIME ZONE", 6); // implicitly tracked
        specialRegisterCategories_.put("SESSION TIMEZONE", 6);
        specialRegisterCategories_.put("TIME", 1); // special register prefix only
        specialRegisterCategories_.put("TIME ZONE", 6);
        specialRegisterCategories_.put("TIMEZONE", 6);
        specialRegisterCategories_.put("SESSIONTIMEZONE", 6);
        
        
        // Analytics
        specialRegisterCategories_.put("TEMPORAL", 1); // special register prefix only
        specialRegisterCategories_.put("TEMPORAL BUSINESS_TIME", 3);
        specialRegisterCategories_.put("TEMPORAL SYSTEM_TIME", 3);
        
        // List 3
        specialRegisterCategories_.put("CLIENT_ACCTNG", 3);
        specialRegisterCategories_.put("CLIENT_APPLNAME", 3);
        specialRegisterCategories_.put("CLIENT_USERID", 3); // special register name
        specialRegisterCategories_.put("CLIENT_WRKSTNNAME", 3); // special register name
        
        // List 4
        specialRegisterCategories_.put("setDB2CurrentPackagePath", 4);
        specialRegisterCategories_.put("setDB2CurrentPackageSet", 4);
        specialRegisterCategories_.put("setDB2ClientAccountingInformation", 4);
        specialRegisterCategories_.put("setDB2ClientApplicationInformation", 4);
        specialRegisterCategories_.put("setDB2ClientUser", 4);
        specialRegisterCategories_.put("setDB2ClientWorkstation", 4);
        specialRegisterCategories_.put("setDB2ClientDebugInfo", 4);
        specialRegisterCategories_.put("setDB2ClientProgramId", 4);
    }

    public StaticProfileCaptureHelper(ConnectionExecutionHandler connExecutionHandler) throws SQLException {
        currentStates_ = connExecutionHandler.getCurrentStates();
        // The shutdown hook is built and registered only in capture mode 5, once for each helper
        // constructed; each helper therefore adds its own hook, and the JVM keeps a reference to
        // the helper until exit.
        if (currentStates_.getCaptureMode() == 5) {
            // Register a hook so that captured data is written out when the JVM shuts down
            ProfilerShutDownHook pfsh = AccessController.doPrivileged(new ProfilerNewShutDownHookAction());
            AccessController.doPrivileged(new ProfilerAddShutDownHookAction(pfsh));
        }
        // transitionEntries_ is static and shared, so every new helper sorts it again before any
        // binarySearch on it; the array is already listed in sorted order, so the sort leaves it
        // unchanged, but an entry added out of order would make binarySearch miss it without this
        // call.
        Arrays.sort(transitionEntries_); // Sorting to enable binarySearch
        xmlInputCaptureKey_ = currentStates_.getInputCaptureKey();
        xmlOutputCaptureKey_ = currentStates_.getOutputCaptureKey();
    }

    /**
     * Reloads the connection states and sets up the input and output profiles according to the
     * capture and execution modes; the public entry that may hand this to a service thread is
     * resetCaptureHelperStates.
     */
    public void resetCaptureHelperStatesX(ConnectionExecutionHandler connExecutionHandler) throws SQLException {
        currentStates_ = connExecutionHandler.getCurrentStates();
        // This must run before the branches below, because they read the capture keys and
        // currentStates_ that this call prepares.
        setUpInputOutputXmlCaptureFileOrStream();

        if (currentStates_.getCaptureMode() == 5) {
            xmlOutputFileHelper_ = new XmlFileHelper(connExecutionHandler);
            // Reuse an existing output file rather than creating a new one
            if (xmlOutputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM && xmlOutputCaptureKey_.isOutputXmlExistsForWrite()) {
                initStaticProfileCaptureHelper(connExecutionHandler, false);
            } else {
                initStaticProfileCaptureHelper(connExecutionHandler, true);
            }
        } else {
            // In execution modes 7 and 20 the input profile is loaded only when there is an input
            // key and that key has no entry in the shared description map yet.
            if (currentStates_.getExecutionMode() == 7 || currentStates_.getExecutionMode() == 20) {
                // Load the input profile only once per key
                if (xmlInputCaptureKey_ != null && !runtimeStmtDescMap_.containsKey(xmlInputCaptureKey_)) {
                    initStaticProfileCaptureHelper(connExecutionHandler, false);
                }
            } else {
                // The input profile is needed when only captured SQL may run or dynamic SQL is replaced
                if (currentStates_.getCapturedOnly() || currentStates_.getEnableDynamicSQLReplacement()) {
                    initStaticProfileCaptureHelper(connExecutionHandler, false);
                }
            }
        }

    }

    /**
     * Public method takes connExecutionHandler which can be null
     **/
    public void resetCaptureHelperStates(ConnectionExecutionHandler connExecutionHandler) throws SQLException {
        // With no handler there is nothing to pass to the service thread, so the reset runs on the
        // calling thread; resetCaptureHelperStatesX still reads the handler at once, so a null
        // argument will fail inside it.
        if (connExecutionHandler == null) {
            // call method directly if null connection, as cannot specify service thread lock property without connection
            resetCaptureHelperStatesX(connExecutionHandler);
        } else {
            if (CentralStore.willLogRepositoryConnection()) {
                CentralStore.logRepositoryConnection(this, "Repository, resetCaptureHelperStates: ", DataLogger.getShortName(connExecutionHandler), 5);
            }

            // call method on service thread
            PdqServiceThreadProvider.ServiceThreadRequest request = PdqServiceThreadProvider.ServiceThreadRequest.RESET_CAPTURE_HELPER_STATUS;
            // Index 1 of the returned array carries any Throwable raised on the service thread; it
            // is rethrown here so the caller sees it as though the reset had run on its own
            // thread.
            Object[] retVal = PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(request, connExecutionHandler, connExecutionHandler.isSaveServiceThread(), this);

            // if service thread execution results in exception deal with the exception as appropriate
            if (retVal[1] != null) {
                // SQLException and RuntimeException are rethrown as they are so callers can catch
                // their usual types; any other checked Throwable is wrapped, because this method
                // declares only SQLException.
                if (retVal[1] instanceof SQLException) {
                    throw (SQLException) retVal[1];
                } else if (retVal[1] instanceof RuntimeException) {
                    throw (RuntimeException) retVal[1];
                } else {
                    // package in data exception
                    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_ST_ERR_PROCESSING_REPOSITORY"), (Throwable) retVal[1], 11059);
                }
            }
        }
    }

    public String getLiteralSubstitutionSpecifiedInFile() {
        return literalSubstitutionSpecifiedInFile_;
    }

}
