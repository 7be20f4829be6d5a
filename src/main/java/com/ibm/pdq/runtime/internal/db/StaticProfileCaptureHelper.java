/*
 * Records the SQL statements an application runs through the proxy JDBC layer into an in-memory
 * XML profile document, and loads earlier profiles both to continue a capture and to build the
 * per-profile map of sections used for static execution. A reset runs first: it checks the input
 * and output keys, opens the input stream if one is needed, and builds or loads the DOM documents,
 * which fills SqlStatementInfoMap_ with one SqlStatementInfo per stored statement. During capture,
 * each new statement gets the next id from sqlIndex_ and is queued in
 * statementOrdinalPositionMap_. Each change is counted as major or minor, and
 * persistIncrementsToDOM drains that queue into statement or sqlIncrements elements before
 * printing the document, either inline or from a daemon ProfilerWriteTimeRunner thread. The static
 * runtimeStmtDescMap_ is shared by all helpers and keyed by input key. srValueMap_ numbers each
 * distinct special register value vector and is locked around its compound updates.
 */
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
import com.ibm.pdq.runtime.internal.DataProperties;
import java.io.InputStream;
import java.util.logging.Level;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.StatementUtilities;
import java.sql.ResultSet;
import java.util.ArrayList;
import org.w3c.dom.NodeList;
import com.ibm.pdq.tools.DataVersion;
import java.sql.DatabaseMetaData;
import java.util.Iterator;
import java.util.Set;
import com.ibm.pdq.cmx.internal.metadata.DataBeanStatementExecution;
import java.util.Date;
import org.w3c.dom.Node;
import java.util.StringTokenizer;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;

/**
 * Each helper owns one output DOM helper and, when an input key is set, one input DOM helper that
 * may be the same object. The instance monitor guards persisting, the SqlStatementInfoMap_ monitor
 * guards the statement map and its queue, and the interned literal "Lock" guards the change
 * counters shared with the writer thread.
 */
public class StaticProfileCaptureHelper {
    // Serializes any pending capture data when the JVM shuts down
    class ProfilerShutDownHook extends Thread {
        // Inner class that gets called during the shutdown of the JVM
        private ProfilerShutDownHook() {
            // Only the outer helper is needed; run() reaches it through the implicit outer
            // reference, so a registered hook keeps its helper reachable until the JVM exits.
            super();
        }

        /**
         * Flushes any pending counts and statements through serializeDOMIfAnyX, which logs and
         * swallows every Throwable, so a failing flush cannot disturb the rest of JVM shutdown.
         */
        public void run() {
            serializeDOMIfAnyX();
        }
    }

    // inner class that creates a hook that runs when the JVM shuts down
    class ProfilerNewShutDownHookAction implements PrivilegedAction<ProfilerShutDownHook> {
        private ProfilerNewShutDownHookAction() {
        }

        /**
         * Runs under AccessController.doPrivileged in the constructor, so the hook thread is
         * created with this code's own permissions rather than with those of the calling
         * application frames.
         */
        public ProfilerShutDownHook run() {
            return new ProfilerShutDownHook();
        }
    }

    // inner class that registers the given ProfilerShutDownHook with the runtime
    class ProfilerAddShutDownHookAction implements PrivilegedAction<ProfilerShutDownHook> {

        private ProfilerAddShutDownHookAction(ProfilerShutDownHook shutdownHook) {
            // Stores the hook that run() registers; the constructor in the outer class creates a
            // fresh hook each time, so a hook object is never registered twice.
            shutdownHook_ = shutdownHook;
        }

        /**
         * Runtime.addShutdownHook throws IllegalArgumentException for a hook that is already
         * registered and IllegalStateException once shutdown has begun; the null return value is
         * ignored by the caller.
         */
        public ProfilerShutDownHook run() {
            // add shutdownhook
            Runtime.getRuntime().addShutdownHook(shutdownHook_);
            return null;
        }

        private ProfilerShutDownHook shutdownHook_ = null;
    }
    /**
     * Replaced by setUpInputOutputXmlCaptureFileOrStream in capture mode 5, so after a reset it
     * can differ from the key read in the constructor.
     */
    private CentralStoreKey xmlOutputCaptureKey_ = null;  // Key in use for the output capture profile
    private BufferedWriter[] xmlOutputCaptureWriter_ = new BufferedWriter[1]; // For writing out_profile Xml; this is a 1-d array so it can be passed by reference
    /**
     * Set only in the constructor; when it is null, no input profile is loaded and
     * getStmtDescriptorMap looks up a null key.
     */
    private CentralStoreKey xmlInputCaptureKey_ = null;  // Key in use for the input capture profile
    /**
     * Created anew on every reset in capture mode 5 and left null otherwise; most persisting code
     * requires it to be non-null.
     */
    private XmlFileHelper xmlOutputFileHelper_; // The helper associated to the output capture profile
    /**
     * Either a helper of its own or the very same object as xmlOutputFileHelper_ when input and
     * output are the same file; many branches compare the two references to tell these cases
     * apart.
     */
    private XmlFileHelper xmlInputFileHelper_; // The helper associated to the input capture profile
    /**
     * Set only through setIsInitialized and never cleared in this class.
     */
    private boolean isInitialized_ = false;
    /**
     * String literals are interned, so this field and the literal "Lock" used in the synchronized
     * blocks below refer to one monitor object, which is shared by every helper instance.
     */
    private final String incrementsSinceLastPrintLock_ = "Lock";
    /**
     * Static, so all helpers log through the same client optimizer logger.
     */
    private static Logger logger__ = Log.getClientOptimizerLogger();
    /**
     * Last statement id handed out; createAndStoreStmtInfo pre-increments it, and loading a
     * profile restores it from the captureRecord lastSqlIndex attribute, so new ids continue above
     * the highest stored one.
     */
    private int sqlIndex_ = 0;
    /**
     * Restored from the nonParameterizedSqlCount attribute when a profile is loaded and written
     * back into captureRecord each time addStatementNode adds a statement.
     */
    public int nonParameterizeSqlCount_ = 0;
    /**
     * Number of statements loaded from a separate input document; it offsets ordinal positions in
     * updateOrdinalPosition and computeSqlIndexInOutputFile, so input statements land at negative
     * indexes of the output.
     */
    private int inputFileSqlCount_ = 0;
    /**
     * False until the first newly captured statement creates the session statementSet;
     * resetcaptureSessionStatementSetInitialized clears it, so the next new statement starts
     * another set.
     */
    private Boolean captureSessionStatementSetInitialized_ = false;
    /**
     * The statements element inside the session statementSet; addStatementNode appends to it
     * directly instead of searching the document.
     */
    private Element captureSessionStatementSetStmts_ = null;
    /**
     * Ordinal handed to the next statement written by addStatementNode; after loading it holds the
     * number of statements already in the output document.
     */
    int outputStmtCount_;
    /**
     * Also serves as the index of the next sqlIncrements element: createSqlIncrement advances it
     * after appending, and callers store count minus one as the new element's position.
     */
    int baseIncrementsCount_; // When doing incremental writes this is the count *before* we do a consolidation of statements - it will
    // be our first increment number
    private boolean isWarningLoggedForInternalError_srCheckDoneWithUnknownTypeAndNullSqlString_ = false;
    /**
     * Static and shared by every helper; the WeakHashMap drops an entry once its key is no longer
     * strongly reachable, and the synchronized wrapper guards single calls only, so check-then-put
     * sequences rely on the caller's own locking.
     */
    private static Map<CentralStoreKey, HashMap> runtimeStmtDescMap_ = Collections.synchronizedMap(new WeakHashMap<CentralStoreKey, HashMap>());
    /**
     * Minor changes since the last print, guarded by the "Lock" monitor; reaching 30 triggers a
     * persist, either inline or in the writer thread.
     */
    private int incrementsSinceLastPrint_ = 0;
    /**
     * Set by a major change (a newly captured statement) and cleared when a persist is triggered;
     * guarded by the "Lock" monitor.
     */
    private boolean statementCapturedSinceLastPrint_ = false;
    /**
     * Null when no writer thread is running; the runner clears it when it quits or fails, so the
     * next capture starts another one.
     */
    private ProfilerWriteTimeRunner writeTimeRunner_ = null;
    /**
     * True when the controller discovery interval property is -2; it makes
     * sqlStatementCaptureOrUpdate persist on the capturing thread instead of handing the work to a
     * writer thread.
     */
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
     * Reset to 0 each time a profile carrying nonParameterizedSqlCount is loaded, and written back
     * through UpdateNonParameterizedSqlCountNotCaptured.
     */
    public int nonCapturedNonParameterizeSqlCount_ = 0; // this is the non-parameterized count - not subtracting out ignored SQL
    /**
     * Queue of statements with changes not yet written, keyed by statement id so
     * persistIncrementsToDOM visits them in id order; entries are removed through the iterator
     * once written, and iteration holds the SqlStatementInfoMap_ monitor.
     */
    private SortedMap<Integer, SqlStatementKey> statementOrdinalPositionMap_ = new TreeMap<Integer, SqlStatementKey>();
    /**
     * Literal substitution setting specified in the capture file.
     */
    private String literalSubstitutionSpecifiedInFile_ = null;
    /**
     * These three flags start true and are cleared by updateOriginEnvironment when the connection
     * reports no value; setDbAndSchemaNameAndUserName fills the matching elements later and sets
     * the flags again.
     */
    private boolean isDbNameSet_ = true;
    private boolean isSchemaNameSet_ = true;
    private boolean isUserNameSet_ = true;
    /**
     * Maps a special register value vector string to its id; new ids are the map size at
     * insertion, so they run 0, 1, 2 and so on, and each compound get-then-put locks the map
     * itself.
     */
    private Map<String, Integer> srValueMap_ = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Set by createAndPoulateStats and consumed once by the next persistIncrementsToDOM, which
     * then stamps increments with that same time.
     */
    private String lastTimestampUsed_ = null; // For populating last_execution timestamp
    /**
     * Frames whose package starts with this name get "Unknown Source" and an empty line number in
     * createMultiLevelTraceInfo.
     */
    public static final String proxyPackage__ = ProxyCache.class.getPackage().getName();

    /** All of the transition points in the jdbc proxy layer **/
    static String[] transitionEntries_ = {"DB2CallableStatementExecutionHandler", "DB2ConnectionExecutionHandler", // Sorted to allow binarySearch
                                          "DB2PreparedStatementExecutionHandler", "DB2ResultSetExecutionHandler", "DB2StatementExecutionHandler",
                                          "OracleCallableStatementExecutionHandler", "OracleConnectionExecutionHandler",
                                          "OraclePreparedStatementExecutionHandler", "OracleResultSetExecutionHandler", "OracleStatementExecutionHandler",};
    /**
     * Resolved settings of the connection; replaced on each reset and each static map load, and
     * read by nearly every method for capture mode, execution mode and trace limits.
     */
    public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

    /* SR CLASS VALUES */
    private static HashMap<String, Integer> specialRegisterCategories_ = new HashMap<String, Integer>();
    // Possible categories of special registers returned by the database
    static final int noSReg__ = 0; // not a special register
    /**
     * Category 1 names only the first words of a longer register name; getSpecialRegisterCategory
     * keeps joining tokens while it finds this value.
     */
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
        // Keys are the upper-case word groups that getSpecialRegisterCategory builds after SET and
        // an optional CURRENT, joined by single spaces; for example COMPILATION maps to 1, so the
        // next token is joined and COMPILATION ENVIRONMENT reaches 5.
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
        // A single-word register such as DEGREE is found at the first lookup without any joining.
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
        // ISOLATION is a complete name with category 2, which checkAndGenerateSpecialRegisterSets
        // treats as an untracked register that affects results.
        specialRegisterCategories_.put("ISOLATION", 2);
        specialRegisterCategories_.put("LOCALE", 1);
        specialRegisterCategories_.put("LOCALE LC_TIME", 3);
        specialRegisterCategories_.put("LOCALE LC_CTYPE", 3);
        // Underscore is not a tokenizer delimiter, so a name written with underscores arrives as
        // one token and needs its own key here.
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
        // Category 5 entries make checkAndGenerateSpecialRegisterSets request a fresh special
        // register query before the next non-SET statement.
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
        // Both the spaced and the underscored spelling are listed because they arrive as different
        // token sequences.
        specialRegisterCategories_.put("CURRENT_PATH", 5); // tracked
        specialRegisterCategories_.put("FUNCTION", 1);  // special register prefix only
        specialRegisterCategories_.put("FUNCTION PATH", 5);
        specialRegisterCategories_.put("SCHEMA", 5); // tracked
        specialRegisterCategories_.put("CURRENT_SCHEMA", 5); // tracked
        specialRegisterCategories_.put("SESSION", 1);
        specialRegisterCategories_.put("SESSION AUTHORIZATION", 2);
        specialRegisterCategories_.put("SESSION_USER", 2);
        specialRegisterCategories_.put("SESSION TIME", 1);  // special register prefix only
        // Category 6 sets both the change-required and the immediate-track flags on the
        // connection, e.g. SET SESSION TIME ZONE reaches here through SESSION (1), SESSION TIME
        // (1) and SESSION TIME ZONE (6).
        specialRegisterCategories_.put("SESSION TIME ZONE", 6); // implicitly tracked
        specialRegisterCategories_.put("SESSION TIMEZONE", 6);
        specialRegisterCategories_.put("TIME", 1); // special register prefix only
        // SET CURRENT TIME ZONE = '+01:00' reaches this key through TIME (1) followed by TIME ZONE
        // (6).
        specialRegisterCategories_.put("TIME ZONE", 6);
        specialRegisterCategories_.put("TIMEZONE", 6);
        specialRegisterCategories_.put("SESSIONTIMEZONE", 6);
        
        
        // Analytics
        specialRegisterCategories_.put("TEMPORAL", 1); // special register prefix only
        // These puts repeat keys and values already entered in List 1, so the map contents do not
        // change.
        specialRegisterCategories_.put("TEMPORAL BUSINESS_TIME", 3);
        specialRegisterCategories_.put("TEMPORAL SYSTEM_TIME", 3);
        
        // List 3
        specialRegisterCategories_.put("CLIENT_ACCTNG", 3);
        // Category 3 entries are untracked but do not affect results, so
        // checkAndGenerateSpecialRegisterSets raises no flag for them.
        specialRegisterCategories_.put("CLIENT_APPLNAME", 3);
        specialRegisterCategories_.put("CLIENT_USERID", 3); // special register name
        specialRegisterCategories_.put("CLIENT_WRKSTNNAME", 3); // special register name
        
        // List 4
        specialRegisterCategories_.put("setDB2CurrentPackagePath", 4);
        // List 4 keys are JDBC method names; getSpecialRegisterCategory matches them against the
        // first token before any upper-casing, so the lookup is case-sensitive and returns 4
        // directly.
        specialRegisterCategories_.put("setDB2CurrentPackageSet", 4);
        specialRegisterCategories_.put("setDB2ClientAccountingInformation", 4);
        specialRegisterCategories_.put("setDB2ClientApplicationInformation", 4);
        specialRegisterCategories_.put("setDB2ClientUser", 4);
        specialRegisterCategories_.put("setDB2ClientWorkstation", 4);
        specialRegisterCategories_.put("setDB2ClientDebugInfo", 4);
        specialRegisterCategories_.put("setDB2ClientProgramId", 4);
    }

    /**
     * The handler's resolved states are read once here; resetCaptureHelperStatesX reads them again
     * before any profile is loaded.
     */
    public StaticProfileCaptureHelper(ConnectionExecutionHandler connExecutionHandler) throws SQLException {
        currentStates_ = connExecutionHandler.getCurrentStates();
        // Only capture mode 5 registers a shutdown hook, and each helper built in that mode
        // registers one of its own.
        if (currentStates_.getCaptureMode() == 5) {
            // Register a hook so that captured data is written out when the JVM shuts down
            ProfilerShutDownHook pfsh = AccessController.doPrivileged(new ProfilerNewShutDownHookAction());
            AccessController.doPrivileged(new ProfilerAddShutDownHookAction(pfsh));
        }
        // The literal list is already in order; sorting again keeps the binarySearch in
        // setupTransitionEntry correct if entries are added out of order.
        Arrays.sort(transitionEntries_); // Sorting to enable binarySearch
        // Keys are only cached here; nothing is opened or read until a reset runs.
        xmlInputCaptureKey_ = currentStates_.getInputCaptureKey();
        xmlOutputCaptureKey_ = currentStates_.getOutputCaptureKey();
    }

    /**
     * Runs on the calling thread or on the service thread chosen by resetCaptureHelperStates. It
     * refreshes the states, validates keys and opens the input stream, then loads or creates
     * documents according to the capture and execution modes.
     */
    public void resetCaptureHelperStatesX(ConnectionExecutionHandler connExecutionHandler) throws SQLException {
        currentStates_ = connExecutionHandler.getCurrentStates();
        // Must precede initStaticProfileCaptureHelper, which reads the output key and the input
        // stream prepared here.
        setUpInputOutputXmlCaptureFileOrStream();

        if (currentStates_.getCaptureMode() == 5) {
            // A fresh output helper on every reset, so a reset discards any earlier output DOM
            // held by this helper.
            xmlOutputFileHelper_ = new XmlFileHelper(connExecutionHandler);
            // Reuse an existing output file rather than creating a new one
            if (xmlOutputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM && xmlOutputCaptureKey_.isOutputXmlExistsForWrite()) {
                // createNewFile false loads the existing, writable output file instead of building
                // a new programSet document.
                initStaticProfileCaptureHelper(connExecutionHandler, false);
            } else {
                // Repository output keys, missing files and files that cannot be written start a
                // new document.
                initStaticProfileCaptureHelper(connExecutionHandler, true);
            }
        } else {
            // Outside capture mode 5, execution modes 7 and 20 need the static runtime map, which
            // is shared per input key, so the profile is loaded only if no helper has stored that
            // key yet.
            if (currentStates_.getExecutionMode() == 7 || currentStates_.getExecutionMode() == 20) {
                // Load the input profile only once per key
                if (xmlInputCaptureKey_ != null && !runtimeStmtDescMap_.containsKey(xmlInputCaptureKey_)) {
                    initStaticProfileCaptureHelper(connExecutionHandler, false);
                }
            } else {
                // The input profile is needed when only captured SQL may run or dynamic SQL is replaced
                if (currentStates_.getCapturedOnly() || currentStates_.getEnableDynamicSQLReplacement()) {
                    // In other execution modes the input profile is loaded only when only captured
                    // SQL may run or dynamic SQL replacement is enabled; otherwise nothing is
                    // loaded.
                    initStaticProfileCaptureHelper(connExecutionHandler, false);
                }
            }
        }

    }

    /**
     * Public method takes connExecutionHandler which can be null
     **/
    public void resetCaptureHelperStates(ConnectionExecutionHandler connExecutionHandler) throws SQLException {
        // With no handler there is no service-thread setting to read, so the reset runs directly
        // on the calling thread.
        if (connExecutionHandler == null) {
            // call method directly if null connection, as cannot specify service thread lock property without connection
            resetCaptureHelperStatesX(connExecutionHandler);
        } else {
            if (CentralStore.willLogRepositoryConnection()) {
                // Trace output only; the last argument is passed through to the repository
                // connection logger unchanged.
                CentralStore.logRepositoryConnection(this, "Repository, resetCaptureHelperStates: ", DataLogger.getShortName(connExecutionHandler), 5);
            }

            // call method on service thread
            PdqServiceThreadProvider.ServiceThreadRequest request = PdqServiceThreadProvider.ServiceThreadRequest.RESET_CAPTURE_HELPER_STATUS;
            // executeOnServiceThreadIfNeeded returns an array whose slot 1 carries any Throwable
            // raised by the work; slot 0 is not read here.
            Object[] retVal = PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(request, connExecutionHandler, connExecutionHandler.isSaveServiceThread(), this);

            // if service thread execution results in exception deal with the exception as appropriate
            if (retVal[1] != null) {
                // SQLException and RuntimeException are rethrown unchanged; any other Throwable,
                // such as an Error, is wrapped in a runtime exception with code 11059.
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

    /**
     * Filled by checkAndUpdateSqlLiteralSubstitution from the output's captureTimeProperties,
     * falling back to the input's; null until a profile with that element has been loaded.
     */
    public String getLiteralSubstitutionSpecifiedInFile() {
        return literalSubstitutionSpecifiedInFile_;
    }

    /**
     * Checks the output and input capture keys for the current capture and execution modes,
     * and opens the input capture stream when it has to be read.
     * 
     * @throws SQLException
     */
    private void setUpInputOutputXmlCaptureFileOrStream() throws SQLException
    {  
    	// A redirect key comes from the resolved properties and can carry an already opened input
    	// stream and repository connection.
    	CentralStoreKey redirectKey = currentStates_.getPropertyRedirectedKey();
    	// Input counts as redirected only when a redirect key exists and is not file-system
    	// backed; a null redirect key gives false.
    	boolean inputXmlFromPropertyRedirect_ = (null != redirectKey ) ? (redirectKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) : false;    	
		// Incremental profile capture is only enabled with the ability to read from the capture input file/stream
        
		InputStream xmlInputCaptureResourceStream= null; 
		// Becomes true when capture mode 5 has to read an existing input profile to merge it with
		// the new capture.
		boolean readInputOnCapture = false;
		try
		{
			// Only capture mode 5 writes output, so only then is the output key checked and read.
			if (currentStates_.getCaptureMode() == 5)
			{
				// Refreshes the cached output key from the current states, which may have changed
				// since construction.
				xmlOutputCaptureKey_ = currentStates_.getOutputCaptureKey();
			    boolean isXmlOutputCaptureKeyInRepository_ = xmlOutputCaptureKey_.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM;
			    // Same test as inputXmlFromPropertyRedirect_ above, repeated against the current
			    // states.
			    boolean isInputXmlFromRepository = ((null != currentStates_.getPropertyRedirectedKey() ) ? currentStates_.getPropertyRedirectedKey().getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM : false);

				// Logs the redirect, input and output keys and where each lives, only when FINER
				// repository logging is on.
				if(CentralStore.willLogRepositoryConnectionAtLevel(Level.FINER))
				{
					CentralStore.logRepositoryConnectionAtLevel(Level.FINER, this, "Repository, setUpInputOutputXmlCaptureFileOrStream, "
					+ "redirectKey: "+DataLogger.getShortName(redirectKey)
					+ ", xmlInputCaptureKey_: "+DataLogger.getShortName(xmlInputCaptureKey_)
					+ ", isInputXmlFromRepository: "+isInputXmlFromRepository
					+ ", xmlOutputCaptureKey_: " + DataLogger.getShortName(xmlOutputCaptureKey_) 
					+", isXmlOutputCaptureKeyInRepository_: " + isXmlOutputCaptureKeyInRepository_,DataLogger.getShortName(redirectKey), 5);
				}		

			    // If the xml output capture file exists, make sure it can be written
			    if(! isXmlOutputCaptureKeyInRepository_ && xmlOutputCaptureKey_.isOutputXmlExists() && !xmlOutputCaptureKey_.isOutputXmlExistsForWrite())
		        {
		            // An existing output file that cannot be written is rejected with code 10729
		            // before any statement is captured.
		            throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, Messages
		                .getText("ERR_CO_CAPTURE_FILE_CANNOT_WRITE2", xmlOutputCaptureKey_), null, null,
		                10729);
		        }
			    // With an input key, repository output always reads the input; file output reads
			    // it unless it is the very same empty file.
			    if (null != xmlInputCaptureKey_)
			    {
			    	if (isXmlOutputCaptureKeyInRepository_)
			    	{
			            /* In repository merge, input capture may be from repository, we must read as part of capture */
			    		readInputOnCapture = true;
			    	}
			    	else // output to file system, read the input unless it is the same, still empty output capture file
			    	{
				    	// Examples: input and output are the same file of length 0, so there is
				    	// nothing to read; the same file with content, or two different keys,
				    	// means the input is read.
				    	if (! xmlOutputCaptureKey_.equals(xmlInputCaptureKey_) || xmlOutputCaptureKey_.getOutputXmlLength() > 0)
				    	{
				    		readInputOnCapture = true;
				    	}
			    	}
			    }
			    else if (!isInputXmlFromRepository && xmlOutputCaptureKey_.getOutputXmlLength() > 0) 
			    {
			    	// Without an input key, a non-empty output file cannot be continued
			    	// incrementally, so unless the input comes redirected from a repository the
			    	// setup fails with code 10774.
			    	throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, 
			    		Messages.getText("ERR_PROFILER_INCREMENTAL_CAPTURE_WITH_NO_INPUT", currentStates_.getOutputCaptureKey().toString()),
			    		null, null, 10774);
			    }      
			}

			/*
			 * If running in override mode, or captured only, or with dynamic SQL replacement, or when
			 * the capture has to read its input, the input capture key MUST be readable.
			 */
			if( (currentStates_.getExecutionMode() == 20) ||
					(currentStates_.getExecutionMode() == 7) || currentStates_.getCapturedOnly() ||
					( currentStates_.getEnableDynamicSQLReplacement() ) || 
					readInputOnCapture )
			{
				// A redirected repository input can stand in for a missing input key; otherwise a
				// missing key fails with code 10507.
				if( (inputXmlFromPropertyRedirect_ == false) && (null == xmlInputCaptureKey_) )
				{
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILE_CAPTURE_FILE_NULL"),
						null, null, 10507);
				}
			
				// Check the input capture key
				if ((xmlInputCaptureKey_ != null) && (xmlInputCaptureKey_.isInputXmlExists() == true))
				{
					// An input that exists but cannot be read is rejected with code 10728.
					if(xmlInputCaptureKey_.isInputXmlExistsForRead() == false)
					{
						// Passes the key itself to the message; its string form names the profile.
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, Messages.getText("ERR_CO_CAPTURE_FILE_CANNOT_READ", xmlInputCaptureKey_), null, null, 
						10728);			
					}				
				}		
				else if (xmlInputCaptureKey_ != null) // input capture does not exist, load it as a resource
				{
					// Only logs the state of a redirected key whose input is missing; the resource
					// lookup below runs either way.
					if(inputXmlFromPropertyRedirect_)
					{
						// This log call dereferences xmlInputCaptureKey_, which is not null here.
						if(logger__.isLoggable(Level.FINER))
							DataLogger.logAtLevelFiner(logger__, this, "setUpInputOutputXmlCaptureFileOrStream", 
								"Input XML missing from redirectKey: "+
								((xmlInputCaptureKey_.getTempInputStreamHold() == null) ? "null": xmlInputCaptureKey_.getTempInputStreamHold().toString())
									+ " Exists: " + xmlInputCaptureKey_.isInputXmlExists() + " last Modified Time: " 
									+ xmlInputCaptureKey_.getInputXmlLastModifiedTime() + " length: " + xmlInputCaptureKey_.getInputXmlLength());
					}
					
					// The resource lookup runs inside doPrivileged only under a security manager;
					// the result is the same stream or null.
					if (DataProperties.runningUnderSecurityManager_ == true)
					{
						// The key's string form is used as the resource name for the thread
						// context class loader.
						xmlInputCaptureResourceStream = AccessController.doPrivileged(StaticProfileCaptureHelper.getResourceAsInputStreamUsingContextClassLoaderPriv(xmlInputCaptureKey_.toString()));			
					}
					else
					{
						// Without a security manager the same lookup runs directly on the calling
						// thread.
						xmlInputCaptureResourceStream = StaticProfileCaptureHelper.getResourceAsInputStreamUsingContextClassLoader(xmlInputCaptureKey_.toString());					
					}
					// Neither an existing input nor a class path resource: fails with code 10727.
					if(xmlInputCaptureResourceStream == null)
					{
						// Throw a file exception
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, Messages.getText("ERR_CO_CAPTURE_FILE_CANNOT_READ", xmlInputCaptureKey_), null, null,
							10727);
					}	
					else
					{
						// Close any existing stream
						if(null !=  xmlInputCaptureKey_.getTempInputStreamHold())
						{
							// Any stream the key already holds is closed before it is replaced;
							// failures to close are ignored, so they cannot block loading.
							try
							{
								xmlInputCaptureKey_.getTempInputStreamHold().close();
							}
							catch (Exception e)
							{
							
							}										
						}
						// The key now holds the opened stream, and the finally block below sees a
						// non-null held stream and skips the redirect hand-over.
						xmlInputCaptureKey_.setTempInputStreamHold(xmlInputCaptureResourceStream);
					}
				}
			}

			// Logs the stream and the key's existence, last modified time and length at FINER.
			if(logger__.isLoggable(Level.FINER))
			{
				if(xmlInputCaptureKey_ != null)
					DataLogger.logAtLevelFiner(logger__, this, "", 
					"setUpInputOutputXmlCaptureFileOrStream,  "+
					((xmlInputCaptureResourceStream == null) ? "null": xmlInputCaptureResourceStream.toString())
					+ " Exists: " + xmlInputCaptureKey_.isInputXmlExists() + " last Modified Time: " 
					+ xmlInputCaptureKey_.getInputXmlLastModifiedTime() + " length: " + xmlInputCaptureKey_.getInputXmlLength());
			}
		}
		finally
		{
			// Runs even after an exception above. With an input key it may move the redirect key's
			// stream and connection onto the input key; with no input key, any opened or
			// redirected stream is an error reported with code 11744.
			if(null != xmlInputCaptureKey_)
			{
				// When the input came through a non-file redirect key naming the same profile and
				// no stream is held yet, the redirect key's stream and repository connection move
				// to the input key and are cleared on the redirect key, so only one key owns them.
				if((inputXmlFromPropertyRedirect_ == true) && (xmlInputCaptureKey_.getTempInputStreamHold() == null) &&
						redirectKey.shallowEquals(xmlInputCaptureKey_))
					if(redirectKey.getTempInputStreamHold() != null)
					{

						// Any connection the input key already has is closed before the redirect
						// key's connection replaces it.
						if(null != xmlInputCaptureKey_.getTempInputStreamHold() || xmlInputCaptureKey_.getConnection() != null)
							xmlInputCaptureKey_.closeCon();
						// Transfers the stream; the redirect key is cleared just after so the two
						// keys never share the same stream.
						xmlInputCaptureKey_.setTempInputStreamHold(redirectKey.getTempInputStreamHold());
						xmlInputCaptureKey_.setConnection(redirectKey.getRepositoryConnectionExecutionHandler(),redirectKey.getConnection());	
						// Clear the input stream from the redirect key
						redirectKey.setTempInputStreamHold(null);
						// Clear the connection from the redirect key
						redirectKey.setConnection(null, null);
					}
					else
						xmlInputCaptureKey_.setTempInputStreamHold(xmlInputCaptureResourceStream);	
			}
			else
			{
				// An input stream without an input capture key is an error
				if(null != xmlInputCaptureResourceStream || 
					(inputXmlFromPropertyRedirect_ == true) && ( (null != redirectKey ) && ( null != redirectKey.getTempInputStreamHold()) ) )
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(StaticProfileCaptureHelper.class, 
					Messages.getText("ERR_CO_NO_XMLINPUT_KEY","pureQuery Runtime"), null, null, 11744);
			}
		}
    }	


    /**
     *  method to initialize runtime's map by reading from profile captured
     * @param connExecutionHandler
     * @throws SQLException 
     */
    public void initRuntimeMapForStaticExecution( ConnectionExecutionHandler connExecutionHandler) throws SQLException
    { 
        // Quick check without the lock: when any helper has already stored the map for this input
        // key, there is nothing to do.
        if (xmlInputCaptureKey_ != null && runtimeStmtDescMap_.containsKey(xmlInputCaptureKey_))
        {
            return;
        }

        synchronized(this)
        {
            // Re-checked under this instance's lock, because another thread of this helper may
            // have finished loading meanwhile.
            if (xmlInputCaptureKey_ != null && runtimeStmtDescMap_.containsKey(xmlInputCaptureKey_))
            {
                return;
            }

            // Refreshes the resolved states, since execution and capture modes decide what is
            // removed and what is rejected below.
            currentStates_ = connExecutionHandler.getCurrentStates();
            StaticProfileConstants.DBInfo dbInfo = connExecutionHandler.getDBInfo();
            // isZOS selects the parameter length adjustment applied in getMetaData for CALL
            // statements.
            boolean isZOS = StaticProfileConstants.DatabaseType.DB2forZOS == dbInfo.databaseType_;
            // Called for its effect on the handler; the returned value is not used here.
            connExecutionHandler.isAtomicMRIPropertySetToYES();
            
            // When feature 0 is not supported, the driver levels that added it are looked up once
            // and then quoted in every message for a statement that cannot run statically because
            // of it.
            boolean doesJccVersionSupport_staticCOAGKsForUDMUsingColumnNames = Configuration.doesJccVersionSupportFeature(0);
            String jcc3VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames = null;
            String jcc4VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames = null;
            if( !doesJccVersionSupport_staticCOAGKsForUDMUsingColumnNames)
            {
                jcc3VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames = Configuration.getJccVersionWhereFeatureIntroduced(0, 3);
                jcc4VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames = Configuration.getJccVersionWhereFeatureIntroduced(0, 4);
            }

            Element rootElem = null;
            // Allocated lazily at the first bindable statement set, so a profile with no bindable
            // set stores null under its key, which still marks the key as loaded.
            HashMap<SqlStatementKey, ProfileSection> stmtInfoMap = null;
            NodeList topMetaDatalist = null; //  = parameterMetadata +  resultSetMetadata
            ColumnMetaData paramMetaData = null;
            ColumnMetaData RSMetaData = null;
            String tempStr; 
            // Recomputed for every statement from its statementAttributes.
            boolean forceHoldCursor = false;

            // xmlInputFileHelper_ must already have been set by initStaticProfileCaptureHelper;
            // holding its lock keeps the capture mode 6 removals below from overlapping other
            // users of the same document.
            synchronized (xmlInputFileHelper_)
            {
                // Assigns and tests in one step; a helper with no root element leaves stmtInfoMap
                // null.
                if ( (rootElem = xmlInputFileHelper_.getRootElement()) != null)
                {
                    /**
                     * Get information from the Origin (databaseName and/or connectionSchema) if they are present
                     * they are currently only needed for TypeInfo objects, 
                     * which are used by ParameterMetaData and ResultSetMetaData objects.
                     */
                    NodeList originList = rootElem.getElementsByTagName("origin");
                    String locationFromOrigin = null; // from databaseName
                    String schemaFromOrigin = null; // from connectionSchema
                    // Only the first origin element is read; either name stays null when its
                    // element is absent.
                    if ( originList != null && originList.getLength() > 0 )
                    {
                        Element originInfo = (Element) originList.item(0);
                        Element databaseNameNode = (Element)originInfo.getElementsByTagName("databaseName").item(0);
                        if (databaseNameNode != null)
                        {
                            // Kept exactly as written in the file; getMetaData compares it
                            // ignoring case.
                            locationFromOrigin = databaseNameNode.getTextContent();
                        }
                        Element schemaNameNode = (Element)originInfo.getElementsByTagName("connectionSchema").item(0);
                        if (schemaNameNode != null)
                        {
                            schemaFromOrigin = schemaNameNode.getTextContent();
                        }
                    }

                    /**
                     * Process the XML doc and initializes the runtime map
                     */
                    NodeList statementSetList = rootElem.getElementsByTagName("statementSet");
                    // Statement sets are handled in document order; each one yields a package
                    // object and sections for its bindable statements.
                    if ( statementSetList != null && statementSetList.getLength() > 0 )
                    {
                        for(int j=0; j < statementSetList.getLength(); j++)
                        {
                            Element statementSetElement = (Element) statementSetList.item(j);
                            // Every statementSet is expected to contain a package element; it
                            // supplies the name, collection, version and consistency token.
                            Element pkgNode = (Element)statementSetElement.getElementsByTagName("package").item(0);
                            // A missing isBindable attribute reads as "", which parseBoolean turns
                            // into false, so such a set is skipped as not bindable.
                            tempStr = pkgNode.getAttribute("isBindable");
                            if ( !Boolean.parseBoolean(tempStr) )
                            {
                                // In capture mode 6 skipped sets are also removed from the DOM;
                                // getElementsByTagName lists are live, so j is stepped back to
                                // keep the following set, now at index j, from being skipped.
                                if ( currentStates_.getCaptureMode() == 6)
                                {
                                    removeNode(xmlInputFileHelper_, statementSetElement);
                                    j--;
                                }
                                continue;
                            }

                            String collectionName = pkgNode.getAttribute("collection");
                            String rootPkgName = pkgNode.getAttribute("name");
                            String version = pkgNode.getAttribute("version");
                            String conTokenResult = pkgNode.getAttribute("consistencyToken");
                            final String forceSingleIsolationAsAString;
                            // Counts only when the attribute is present and non-empty;
                            // Boolean.valueOf accepts "true" in any case and treats any other text
                            // as false.
                            final boolean forceSingleIsolation = 
                                ( pkgNode.hasAttribute("forceSingleBindIsolation")
                                    && 
                                    ( (forceSingleIsolationAsAString = pkgNode.getAttribute("forceSingleBindIsolation")).length() > 0 ) ?
                                        Boolean.valueOf(forceSingleIsolationAsAString).booleanValue()
                                        : false 
                                );

                            // In execution modes 7 and 20 a set must name a package, so an empty
                            // name or one of spaces only, such as "  ", fails with code 10459.
                            if ( ( currentStates_.getExecutionMode() == 7 || 
                                   currentStates_.getExecutionMode() == 20 )               
                                  && (rootPkgName == null || rootPkgName.matches("\\s*")  || conTokenResult == null))
                            {
                                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_CONFIGURED_OR_BOUND"), 
                                                                                          null,
                                                                                          null,
                                                                                          10459);
                            }                            
                            // The token text is converted to bytes for the package object.
                            byte[] conToken = XmlFileHelper.getConsistencyTokenAsByteArray(conTokenResult);

                            // The saved database name wins; the live name is used only when the
                            // saved one is null or blank.
                            String dbName = connExecutionHandler.getSavedDatabaseName();
                            if(dbName == null || dbName.matches("\\s*")) {
                                dbName = connExecutionHandler.getDatabaseName();
                            }
                            // In this class createProfilePackage returns null; the package object
                            // is only passed on to createProfileSection.
                            Object staticProfilePkg = createProfilePackage(rootPkgName, dbName, collectionName, conToken, version);


                            if(stmtInfoMap == null) 
                                stmtInfoMap = new HashMap<SqlStatementKey, ProfileSection> (64); // initializing with a reasonable size, to avoid frequent rehashing
                            
                            ProfileSection spSection = null;
                            
                            // Statements are searched anywhere below the set element, not only
                            // among its direct children.
                            NodeList statementList = statementSetElement.getElementsByTagName("statement");
                            if ( statementList != null && statementList.getLength() > 0 )
                            {
                                for (int i = 0; i < statementList.getLength(); i++) 
                                {
                                    Element statement = (Element) statementList.item(i);
                                    // This raw key is the one the runtime map is keyed by; it also
                                    // supplies the cursor, holdability and generated-key settings
                                    // copied into the section below.
                                    SqlStatementKey stmtKeyUsedInStaticMap = SqlStatementKey.generateStmtKey(statement);
                                    Element statementAttribute = 
                                        (Element)statement.getElementsByTagName("statementAttributes").item(0);
                                    // forceHoldCursor must be present and equal to true, ignoring
                                    // case, to override the holdability recorded in the key.
                                    forceHoldCursor = ( statementAttribute.hasAttribute("forceHoldCursor")
                                                        && Boolean.valueOf(statementAttribute.getAttribute("forceHoldCursor")) )
                                                            ? true
                                                            : false;
                                    // The info map was filled with the cursor name replaced by the
                                    // referenced query value, as
                                    // initializeSqlStatementKeyListAndInfoMap does, so the lookup
                                    // uses the same form while the static map keeps the raw key.
                                    final SqlStatementKey stmtKeyUsedInSqlStatementInfoMap = stmtKeyUsedInStaticMap.getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValueReadFromXML();
                                    
                                    final SqlStatementInfo sqlStatementInfo = SqlStatementInfoMap_.get(stmtKeyUsedInSqlStatementInfoMap);
                                    
                                    // Every statement in the profile is expected to have its SQL statement info.
                                    if (null == sqlStatementInfo) {
                                        // A statement found here but not in SqlStatementInfoMap_
                                        // means the two loading passes built different keys; every
                                        // key field is reported in message 11046.
                                        throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("MSG_INTERNAL_ERROR_STATEMENT_KEY_NOT_FOUND",SqlStatementInfo.class.getSimpleName(), stmtKeyUsedInStaticMap.resultSetType_, stmtKeyUsedInStaticMap.resultSetConcurrency_, stmtKeyUsedInStaticMap.resultSetHoldability_, Arrays.toString(stmtKeyUsedInStaticMap.autoGenKeyColNames_), Arrays.toString(stmtKeyUsedInStaticMap.autoGenKeyColIndexes_), stmtKeyUsedInStaticMap.autoGenKeyIndicator_, stmtKeyUsedInStaticMap.sqlStr_, stmtKeyUsedInStaticMap.setMaxRowsFound_), null, null, 11046); 
                                    };

                                    HashMap<String, ArrayList<Integer>> paramInfo = null;

                                    // Statement-level isBindable: "" or any value other than true
                                    // marks the statement as not bindable.
                                    tempStr = statementAttribute.getAttribute("isBindable");
                                    if ( !Boolean.parseBoolean(tempStr) )
                                    {
                                        // Mode 6 removes the statement node and steps i back for
                                        // the same live-list reason as the set loop.
                                        if ( currentStates_.getCaptureMode() == 6)
                                        {
                                            removeNode(xmlInputFileHelper_, statement);
                                            i--;
                                        }
                                        // The reason stays on the statement info so
                                        // checkForStaticPreparedStatementNotFound can report why
                                        // static execution failed.
                                        sqlStatementInfo.setReasonCannotExecuteStatically(Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_ISBINDABLE_FALSE", 
                                                                                                           rootPkgName, sqlStatementInfo.getStmtId(), "isBindable", "statementAttributes", "false", stmtKeyUsedInStaticMap.sqlStr_));
                                        continue;
                                    }

                                    // isValid counts only when present: an empty value leaves the
                                    // statement usable, while any value other than true rejects
                                    // it.
                                    tempStr = statementAttribute.getAttribute("isValid");
                                    if ( tempStr.length() > 0 && !Boolean.parseBoolean(tempStr))
                                    {
                                        if ( currentStates_.getCaptureMode() == 6)
                                        {
                                            removeNode(xmlInputFileHelper_, statement);
                                            i--;
                                        }
                                        // Reuses the not-bindable message, naming isValid as the
                                        // attribute that was false.
                                        sqlStatementInfo.setReasonCannotExecuteStatically(Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_ISBINDABLE_FALSE", 
                                                                                                           rootPkgName, sqlStatementInfo.getStmtId(), "isValid", "statementAttributes", "false", stmtKeyUsedInStaticMap.sqlStr_));
                                        continue;
                                    }

                                    // Every statement is expected to have a statementType element;
                                    // its text selects the SqlStatementType.
                                    String stmtType = statement.getElementsByTagName("statementType").item(0).getTextContent();
                                    final SqlStatementType sqlStmtType = SqlStatementType.getSqlStatementType(stmtType);
                                    // getElementsByTagName gives an empty list rather than null
                                    // when the element is absent, and getMetaData then returns
                                    // null.
                                    topMetaDatalist = statement.getElementsByTagName("parameterMetadata");
                                    // Parameter metadata is built without a handler and without
                                    // origin names, so no database or schema remapping applies to
                                    // it.
                                    paramMetaData = ( topMetaDatalist == null ? null : getMetaData(null, topMetaDatalist, "parameter", null, null, sqlStmtType, isZOS) );

                                    /**
                                     * We need to populate the Named Param map while building the executor object
                                     */
                                    if ( topMetaDatalist != null && topMetaDatalist.getLength() > 0 )
                                    {
                                        // Named parameter maps are built only when the first
                                        // parameter's columnName looks like a name.
                                        NodeList parameterList = ( (Element)topMetaDatalist.item(0) ).getElementsByTagName("parameter");
                                        if ( parameterList != null && parameterList.getLength() > 0 )
                                        {
                                            String markerName = ( (Element) parameterList.item(0) ).getAttribute("columnName");
                                            /*
                                             * Marker name is not null, and the name of the first one is not a number (very hard to believe that a marker
                                             * name could start with digit, like "2names" -- of course, somebody could use "`2names`" but this seems too rare to cause trouble)
                                             */
                                            if (markerName != null && markerName.length() != 0 && !Character.isDigit(markerName.charAt(0))) {
                                                // Maps each name to its one-based positions, e.g.
                                                // names A, B, A give {A:[1,3], B:[2]}.
                                                paramInfo = createNamedParameterInfoMap(parameterList);
                                            }
                                        }
                                    }
                                    

                                    topMetaDatalist = statement.getElementsByTagName("resultSetMetadata");
                                    // Result set metadata gets the handler and the origin names,
                                    // so column database and schema names recorded at capture time
                                    // can be remapped to the current connection.
                                    RSMetaData = (topMetaDatalist == null ? null : getMetaData(connExecutionHandler, topMetaDatalist, "column", locationFromOrigin, schemaFromOrigin, sqlStmtType, isZOS));
 
                                    // A missing sectionNumber means the statement was never bound,
                                    // which fails with code 10460; a non-numeric value throws
                                    // NumberFormatException at the parse below.
                                    tempStr = statement.getAttribute("sectionNumber");
                                    if (tempStr.length() == 0) {
                                        throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, 
                                                                                                  Messages.getText("ERR_PROFILER_STATEMENT_NOT_BOUND"), 
                                                                                                  null,
                                                                                                  null,
                                                                                                  10460);
                                    }
                                    final int sectionNum = Integer.parseInt(tempStr);
                                
                                    // In this class createProfileSection ignores its arguments and
                                    // returns a new ProfileSectionImpl; the setters below fill it.
                                    spSection = createProfileSection(staticProfilePkg, statement, forceSingleIsolation);
                                    spSection.setParamMetaData(paramMetaData);
                                    spSection.setResultSetMetaData(RSMetaData);
                                    spSection.setNamedParamMap(paramInfo);

                                    /*
                                     * time to populate section with the params gathered in stmtKeyUsedInStaticMap
                                     */
                                    spSection.setResutSetType(stmtKeyUsedInStaticMap.resultSetType_);
                                    spSection.setResultSetConcurrency(stmtKeyUsedInStaticMap.resultSetConcurrency_);
                                    // forceHoldCursor overrides the key's holdability with
                                    // HOLD_CURSORS_OVER_COMMIT.
                                    spSection.setResultSetHoldability( (forceHoldCursor ? ResultSet.HOLD_CURSORS_OVER_COMMIT : stmtKeyUsedInStaticMap.resultSetHoldability_) );
                                    spSection.setAutoGenKeyColNames(stmtKeyUsedInStaticMap.autoGenKeyColNames_);
                                    spSection.setAutoGenKeyColIndexes(stmtKeyUsedInStaticMap.autoGenKeyColIndexes_);
                                    spSection.setAutoGenKeyIndicator(stmtKeyUsedInStaticMap.autoGenKeyIndicator_);


                                    // The raw statementType text is stored; the section later
                                    // reports a SqlStatementType through getStatementType.
                                    spSection.setStatementType(stmtType);

                                    // parameterType, cursorName and positionedUpdateCursor are
                                    // copied only when non-empty, so absent attributes leave the
                                    // section's defaults.
                                    tempStr = statementAttribute.getAttribute("parameterType");
                                    if(!tempStr.equals(""))
                                        spSection.setStmtParameterType(tempStr);

                                    String cursorName = statementAttribute.getAttribute("cursorName");
                                    if(!cursorName.equals("")){
                                        spSection.setCursorName(cursorName);
                                    }
                                    tempStr = statementAttribute.getAttribute("positionedUpdateCursor");
                                    if(!tempStr.equals(""))
                                        spSection.setPosUpdateCursorName(tempStr);

                                    // The helper returns null when numReservedSections is absent,
                                    // so the reserved-section logic runs only for statements that
                                    // declare it.
                                    final Integer numReservedSectionsNullIfNotSet = XmlFileHelper.getAttributeValueInteger(statement, "numReservedSections", false, null);
                                    if (null != numReservedSectionsNullIfNotSet) 
                                    {
                                        final int reservedSectionCount = numReservedSectionsNullIfNotSet.intValue();
                                        // Reserved sections follow the statement's own section:
                                        // for multi-row parameters, section 5 with 2 reserved
                                        // gives 6 as non-atomic and 7 as atomic; for a cursor
                                        // statement, section 5 with 2 reserved gives 7 as the
                                        // for-update section.
                                        if ("MULTI_ROW_PARAMETERS".equals(spSection.getStmtParameterType()))
                                        {
                                            if (reservedSectionCount >= 1)
                                            {
                                                spSection.setNonAtomicMRISection(sectionNum + 1);
                                            }
                                            if (reservedSectionCount >= 2)
                                            {
                                                spSection.setAtomicMRISection(sectionNum + 2);
                                            }
                                        }
                                        else if (null != cursorName && 0 < cursorName.length())
                                        {
                                            spSection.setForUpdateSection(sectionNum + reservedSectionCount);    
                                        }
                                    }
                                    
                                    // The multi-row insert warning below is built and logged only
                                    // when FINE logging is on.
                                    final Level logLevel = Level.FINE;
                                    if (logger__.isLoggable(logLevel))
                                    {
                                        // Warns when no generated keys are requested (2 is the
                                        // value of Statement.NO_GENERATED_KEYS), the runtime check
                                        // allows static multi-row insert, the configure-time check
                                        // does not, and no section is reserved for it.
                                        if ((2 == stmtKeyUsedInStaticMap.autoGenKeyIndicator_)
                                            && (StaticProfileConstants.isCandidateForStaticMRI_staticRuntimeCheck(dbInfo, true, spSection, stmtKeyUsedInStaticMap.areAutoGenKeysRequested()))
                                            && !(StaticProfileConstants.isCandidateForStaticMRI_configureTimeCheck(spSection.getStmtParameterType(),true))
                                            && !(StaticProfileConstants.isSectionReservedForMRI(connExecutionHandler, spSection)))
                                        {
                                            logger__.logp(logLevel, 
                                                          this.getClass().getCanonicalName(),
                                                          "isCandidateForStaticMRI_staticRuntimeCheck", DataLogger.warningMessagePrefix + Messages.getText("WARN_MRI_BLOCKED_BECAUSE_SECTION_NOT_ALLOCATED", "id", sqlStatementInfo.getStmtId(), rootPkgName, "pureQuery Runtime", stmtKeyUsedInStaticMap.sqlStr_));
                                        }
                                    }                             
                                    else //  handle older profile xml versions with multi-row INSERT or MERGE statements
                                    {
                                        // Profiles with an XML version below 2 and a multi-row
                                        // INSERT get section plus 1 as their non-atomic section; a
                                        // MERGE from versions below 3 without a parameterType uses
                                        // its own section number.
                                        if ((SqlStatementType.INSERT == sqlStmtType) 
                                            && xmlInputFileHelper_.getPureQueryXmlVersion() < 2
                                            && "MULTI_ROW_PARAMETERS".equals(tempStr=statementAttribute.getAttribute("parameterType")))
                                       {
                                               spSection.setNonAtomicMRISection(sectionNum + 1); 
                                       }
                                       else if ((SqlStatementType.MERGE == sqlStmtType) 
                                                    && (xmlInputFileHelper_.getPureQueryXmlVersion() < 3)
                                                    && !statementAttribute.hasAttribute("parameterType")
                                                    )
                                       {
                                               ((StaticProfileSection)spSection).setNonAtomicMRISection(sectionNum); 
                                       }
                                    }
                                    
                                    // Processed SQL recorded in the profile becomes the section's
                                    // generated-key SQL when it is set.
                                    tempStr = XmlFileHelper.getProcessedSql(statement);
                                    if (null != tempStr && StaticProfileConstants.isValueSet(tempStr))
                                    {
                                        spSection.setAutoGenKeySql(tempStr);
                                    }
                                    // Rowset cursor support comes from the live database metadata
                                    // when a physical connection exists, else from the cached
                                    // connection info.
                                    boolean doesDatabaseSupportRowsetCursors_withoutHoldCursors = false;
                                    if (connExecutionHandler.isHasPhysicalConnection() && connExecutionHandler.getPhysicalConnection() != null)
                                        doesDatabaseSupportRowsetCursors_withoutHoldCursors = StatementUtilities.doesDatabaseSupportRowsetCursors(connExecutionHandler.getPhysicalConnection().getMetaData());
                                    else
                                        doesDatabaseSupportRowsetCursors_withoutHoldCursors = connExecutionHandler.getConnInfo().doesDatabaseSupportRowsetCursors();
                                    tempStr = statementAttribute.getAttribute("allowStaticRowsetCursors");
                                    // The profile flag takes effect only when the database
                                    // supports rowset cursors; a missing attribute defaults to
                                    // false.
                                    final boolean allowStaticRowsetCursors_boolean = 
                                        StatementUtilities.checkIfShouldUseRowsetCursorInBindAndStaticExecution(
                                                                                                                XmlTags.getValueOfBoolean(tempStr, false),
                                                                                                                doesDatabaseSupportRowsetCursors_withoutHoldCursors,                                      
                                                                                                                false); //isForBindOfOneStmt = false
                                    spSection.setIsRowsetCursor(allowStaticRowsetCursors_boolean);
                                    // True when the profile holds processed SQL for this
                                    // statement, as recorded by setProcessedSQL during loading.
                                    final boolean isVendorGeneratedDriverSQLSet = sqlStatementInfo.isProcessedSQLSetInXML();
                                    final String reasonCannotExecuteStatically;
                                    // A non-INSERT statement that requests generated keys and
                                    // carries processed SQL cannot run statically when the driver
                                    // lacks feature 0; the reason is logged as warning 11045 and
                                    // kept on the statement info.
                                    if (!doesJccVersionSupport_staticCOAGKsForUDMUsingColumnNames
                                        && (SqlStatementType.INSERT != spSection.getStatementType())
                                        && stmtKeyUsedInStaticMap.areAutoGenKeysRequested()
                                        && isVendorGeneratedDriverSQLSet)
                                    {
                                        reasonCannotExecuteStatically = 
                                            Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_AGK_UDM_WITH_OLD_JCC", 
                                                             rootPkgName, sqlStatementInfo.getStmtId(), "IBM Data Server Driver for JDBC and SQLJ",Configuration.JCCVersionAsString__,
                                                             jcc3VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames,
                                                             jcc4VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames,                                      
                                                             stmtKeyUsedInStaticMap.sqlStr_);                                    
                                        WarningFactory.createPureQueryWarningForRuntimeLogOnly(reasonCannotExecuteStatically,
                                                                                               11045,
                                                                                               this.getClass(),
                                                                                               "initRuntimeMapForStaticExecution (ConnectionExecutionHandler)");
                                        sqlStatementInfo.setReasonCannotExecuteStatically(reasonCannotExecuteStatically);
                                    }
                                    else
                                    {
                                        // Otherwise the shared static check returns a reason or
                                        // null; only null lets the section into the runtime map.
                                        reasonCannotExecuteStatically = StaticProfileConstants.canSQLExecuteStatically(dbInfo, rootPkgName, String.valueOf(sqlStatementInfo.getStmtId()), spSection.getStatementType(), stmtKeyUsedInStaticMap.isAutoGeneratedKeysJDBCMethodUsed(), isVendorGeneratedDriverSQLSet, stmtKeyUsedInStaticMap.sqlStr_ );                                     
                                        if (null != reasonCannotExecuteStatically)
                                        {
                                            WarningFactory.createPureQueryWarningForRuntimeLogOnly(reasonCannotExecuteStatically,
                                                                                                   11044,
                                                                                                   this.getClass(),
                                                                                                   "initRuntimeMapForStaticExecution (ConnectionExecutionHandler)");
                                            sqlStatementInfo.setReasonCannotExecuteStatically(reasonCannotExecuteStatically);
                                        }
                                        else
                                        {
                                            // Only statements accepted for static execution become
                                            // sections; in mode 6 their DOM nodes are also
                                            // removed, with the same step-back of i.
                                            stmtInfoMap.put(stmtKeyUsedInStaticMap, spSection);
                                            if ( currentStates_.getCaptureMode() == 6)
                                            {
                                                removeNode(xmlInputFileHelper_, statement);
                                                i--;
                                            }
                                        }
                                    }
                                }
                            }
                            // In mode 6 each bindable set is removed after its statements are
                            // processed, and each non-bindable set was removed above, so every
                            // visited set leaves the document.
                            if ( currentStates_.getCaptureMode() == 6)
                            {
                                removeNode(xmlInputFileHelper_, statementSetElement);
                                j--;
                            }

                        }
                    }
                }
                
                // The map is stored even when null, which still marks this input key as loaded for
                // every helper.
                runtimeStmtDescMap_.put(xmlInputCaptureKey_, stmtInfoMap);

                
                if ( currentStates_.getCaptureMode() == 6)
                {
                    // In mode 6 the input document's resources are released once the runtime map
                    // is built.
                    xmlInputFileHelper_.freeXmlResources();
                }
            }
        }
    }

    private void removeNode(XmlFileHelper xmlFileHelper, Element statement)
    {
        // Detaches the element from its parent; callers keep their live lists in step by
        // decrementing their index.
        statement.getParentNode().removeChild(statement);
        // Normalizing the whole document merges text nodes that the removal leaves next to each
        // other.
        xmlFileHelper.getXmlDocument().normalize();
    }

    /**
     * Method to convert the auto-generated key indicator string as specified in the XML to
     * an int value.
     * @param agInd the indicator value read from the XML
     * @return the parsed indicator, or 0 when no value is set
     */
    public static int getAutoGenColIndicator(String agInd)
    {
        int autoGenColIndicator;
        // Examples: "1" gives 1; a value isValueSet rejects gives 0; a set but non-numeric value
        // throws NumberFormatException.
        if (StaticProfileConstants.isValueSet(agInd))
        {
            autoGenColIndicator = Integer.parseInt(agInd);
        }
        else
        {
            autoGenColIndicator = 0;
        }
        return autoGenColIndicator;
    }


    /**
     * 
     * @return the map of SQL statement info keyed by SQL statement key
     */
    public Map<SqlStatementKey,SqlStatementInfo> getSqlStatementInfoMap()
    {
        // Returns the live map, not a copy; callers that need consistency synchronize on it, as
        // persistIncrementsToDOM and captureSetSpecialRegisterMethods do.
        return SqlStatementInfoMap_;
    }


    /*****************************************************************************************************
     * 
     * Part involving getting runtime map
     * 
     */

    /**
     * Get a map describing all translated statements
     * @return the map
     */
    public synchronized HashMap getStmtDescriptorMap()
    {
        // Null when nothing was loaded for the current input key, or when the loaded profile had
        // no bindable statement set.
        return runtimeStmtDescMap_.get(xmlInputCaptureKey_);
    }

	/**
	 * Returns meta data for a given section of the xml file and updates the associated database and schema
	 * name. Column meta data that references the database and schema recorded in the origin, when these
	 * differ from those of the current connection, is converted to the database and schema of the current
	 * connection.
	 */
	private ColumnMetaData getMetaData(ConnectionExecutionHandler connExecutionHandler, NodeList topMetaDatalist,
			String tagName, String locationFromOrigin, String schemaFromOrigin, SqlStatementType sqlStmtType,
			boolean isZOS) throws SQLException {
		ColumnMetaData metaDataInfo = null;
		// An absent or empty metadata element gives null rather than an empty ColumnMetaData.
		if (topMetaDatalist != null && topMetaDatalist.getLength() > 0) {
			Element topMetaDataElement = (Element) topMetaDatalist.item(0);
			NodeList metaDataNodeList = topMetaDataElement.getElementsByTagName(tagName);
			if (metaDataNodeList != null && metaDataNodeList.getLength() > 0) {
				// One slot per metadata element in every parallel array, in document order.
				int columns = metaDataNodeList.getLength();
				boolean[] nullables = new boolean[columns];
				int[] sqlPrecisions = new int[columns];
				int[] sqlScales = new int[columns];
				long[] sqlLengths = new long[columns];
				int[] sqlTypes = new int[columns];
				int[] sqlCcsids = new int[columns];
				String[] sqlNames = new String[columns];
				boolean[] isArray = new boolean[columns];
				int[] sqlxUpdatables = new int[columns];
				short[] sqlxParmmodes = new short[columns];
				String[] sqlxRdbnam = new String[columns];
				String[] sqlxSchema = new String[columns];
				String[] sqlxBasename = new String[columns];
				short[] sqlxOptlck = new short[columns];
				short[] sqlUnnameds = new short[columns];
				String[] sqlxNames = new String[columns];
				Element metaDataElement = null;
				String currLocation = null;
				String currSchema = null;
				short[] maxStringUnitBits = new short[columns];
				// Current location and schema are needed only for column remapping, so parameter
				// calls pass a null handler and skip this block.
				if (connExecutionHandler != null) {
					currLocation = connExecutionHandler.getSavedDatabaseName();
					// The saved database name is preferred; otherwise the live name is used. Both
					// are upper-cased and trimmed before comparing.
					if (currLocation == null || currLocation.matches("\\s*")) {
						currLocation = connExecutionHandler.getDatabaseName().toUpperCase().trim();
					}
					else {
						currLocation = currLocation.toUpperCase().trim();
					}
					currSchema = connExecutionHandler.getSavedSchemaName();
					// The schema follows the same rule: saved schema first, else the connection
					// schema, upper-cased and trimmed.
					if (currSchema == null || currSchema.matches("\\s*")) {
						currSchema = connExecutionHandler.getConnectionSchema().toUpperCase().trim();
					}
					else {
						currSchema = currSchema.toUpperCase().trim();
					}
				}
				for (int j = 0; j < metaDataNodeList.getLength(); j++) {
					metaDataElement = (Element) metaDataNodeList.item(j);
					// Defaults apply when an attribute is absent: nullable true, parameterMode 1,
					// other numbers 0 and strings null; present but malformed numbers throw
					// NumberFormatException.
					nullables[j] = getAttributeBoolean("nullable", metaDataElement, true);
					sqlPrecisions[j] = getAttributeInteger("precision", metaDataElement, 0);
					sqlScales[j] = getAttributeInteger("scale", metaDataElement, 0);
					// Length is parsed as an int and then widened into the long array.
					sqlLengths[j] = getAttributeInteger("length", metaDataElement, 0);
					sqlTypes[j] = getAttributeInteger("db2type", metaDataElement, 0);
					sqlCcsids[j] = getAttributeInteger("ccsid", metaDataElement, 0);
					sqlNames[j] = getAttributeString("columnName", metaDataElement, null);
					isArray[j] = getAttributeBoolean("isArray", metaDataElement, false);
					sqlxUpdatables[j] = getAttributeInteger("updatable", metaDataElement, 0);
					sqlxParmmodes[j] = (short) getAttributeInteger("parameterMode", metaDataElement, 1);
					sqlxOptlck[j] = (short) getAttributeInteger("optimisticLock", metaDataElement, 0);
					sqlUnnameds[j] = (short) getAttributeInteger("unnamedColumn", metaDataElement, 0);
					sqlxNames[j] = getAttributeString("columnNameX", metaDataElement, null);
					sqlxRdbnam[j] = getAttributeString("databaseName", metaDataElement, null);
					sqlxSchema[j] = getAttributeString("databaseSchema", metaDataElement, null);
					maxStringUnitBits[j] = getAttributeShort("maxStringUnitBits", metaDataElement, (short) 0);
					// Replace the origin's db name and schema with those of the current connection
					if (tagName.equals("column")) {
						// Remaps only columns recorded against the origin database when it differs
						// from the current one. Example: origin SAMPLE, column database "sample",
						// current PROD gives PROD; the schema is swapped the same way, and only
						// inside this case.
						if (sqlxRdbnam[j] != null && currLocation != null) {
							if (locationFromOrigin != null && sqlxRdbnam[j].equalsIgnoreCase(locationFromOrigin)
									&& !locationFromOrigin.equalsIgnoreCase(currLocation)) {
								sqlxRdbnam[j] = currLocation;
								if (schemaFromOrigin != null && sqlxSchema[j] != null && currSchema != null
										&& schemaFromOrigin.equalsIgnoreCase(sqlxSchema[j].trim())
										&& !schemaFromOrigin.equalsIgnoreCase(currSchema)) {
									sqlxSchema[j] = currSchema;
								}
							}
						}
					}
					else if (isZOS && tagName.equals("parameter") && sqlStmtType == SqlStatementType.CALL) {
						// With isZOS, CALL parameter lengths pass through correctDateTimeLength;
						// column metadata and other statement types keep their lengths.
						sqlLengths[j] = correctDateTimeLength(sqlTypes[j], sqlLengths[j]);
					}
					sqlxBasename[j] = getAttributeString("tableName", metaDataElement, null);
				}
				// The constructor takes the core arrays; the extended arrays are assigned to
				// public fields after construction.
				metaDataInfo = new ColumnMetaData(columns, nullables, sqlPrecisions, sqlScales, sqlLengths, sqlTypes,
						sqlCcsids, sqlNames);
				metaDataInfo.isArray = isArray;
				// Marks the metadata as fully described, as it came from the profile rather than
				// from a live describe.
				metaDataInfo.isDescribed = true;
				metaDataInfo.sqlxUpdatables = sqlxUpdatables;
				metaDataInfo.sqlxParmmodes = sqlxParmmodes;
				metaDataInfo.sqlxRdbnams = sqlxRdbnam;
				metaDataInfo.sqlxSchemas = sqlxSchema;
				metaDataInfo.sqlxBasenames = sqlxBasename;
				metaDataInfo.sqlxOptlcks = sqlxOptlck;
				metaDataInfo.sqlxNames = sqlxNames;
				metaDataInfo.sqlUnnameds = sqlUnnameds;
			}
		}
		return metaDataInfo;
	}

	public static long correctDateTimeLength(int sqlType, long givenSqlLength) {
		long resultLength = givenSqlLength;
		// ORing with 1 maps a code and the code one below it to the same odd value, so 392 and 393
		// both match the first case.
		int db2TypeCode = sqlType | 1;
		if (db2TypeCode == 393) {
			// Examples: length 10 gives (10-7)*2 = 6, plus 1 = 7, so 26; length 7 gives 0, so 19;
			// lengths of 19 or more are kept as given.
			if (givenSqlLength < 19) {
				long fracSecLength = (givenSqlLength - 7) * 2;
				if (fracSecLength > 0) {
					fracSecLength += 1;
				}
				resultLength = 19 + fracSecLength;
			}
		}
		else if (db2TypeCode == 2449) {
			// Lengths of 147 or more are kept. Below 16, length 12 gives (12-9)*2+1 = 7, so 154,
			// while length 8 gives -2, which is not added to and yields 145; 16 to 38, length 30
			// gives 147+5 = 152; 39 to 146 gives 160.
			if (givenSqlLength < 147) {
				if (givenSqlLength < 16) {
					long fracSecLength = (givenSqlLength - 9) * 2;
					if (fracSecLength > 0) {
						fracSecLength += 1;
					}
					resultLength = 147 + fracSecLength;
				}
				else if (givenSqlLength < 39) {
					// Lengths 16 to 38 add one per unit above 25, so length 25 gives exactly 147.
					long fracSecLength = (givenSqlLength - 25);
					resultLength = 147 + fracSecLength;
				}
				else {
					resultLength = 160;
				}
			}
		}
		return resultLength;
	}

	private int getAttributeInteger(String xmlTagName, Element metaDataElement, int defaultValue) {
		// A missing attribute gives the default; a present but empty or non-numeric value throws
		// NumberFormatException.
		if (metaDataElement.hasAttribute(xmlTagName)) {
			return Integer.parseInt(metaDataElement.getAttribute(xmlTagName));
		}
		return defaultValue;
	}

	private boolean getAttributeBoolean(String xmlTagName, Element metaDataElement, boolean defaultValue) {
		// Once the attribute exists, anything but a case-insensitive true reads as false, so an
		// empty value overrides a true default.
		if (metaDataElement.hasAttribute(xmlTagName)) {
			return Boolean.parseBoolean(metaDataElement.getAttribute(xmlTagName));
		}
		return defaultValue;
	}

	private String getAttributeString(String xmlTagName, Element metaDataElement, String defaultValue) {
		// A present but empty attribute returns "" rather than the default.
		if (metaDataElement.hasAttribute(xmlTagName)) {
			return metaDataElement.getAttribute(xmlTagName);
		}
		return defaultValue;
	}

	private short getAttributeShort(String xmlTagName, Element metaDataElement, short defaultValue) {
		// Same rule as getAttributeInteger; values outside the short range also throw
		// NumberFormatException.
		if (metaDataElement.hasAttribute(xmlTagName)) {
			return Short.parseShort(metaDataElement.getAttribute(xmlTagName));
		}
		return defaultValue;
	}

	/**
	 * Initializes an xml output file for capture of a static profile and loads
	 * the input capture file, if there is one.
	 */
	private void initStaticProfileCaptureHelper(ConnectionExecutionHandler connExecutionHandler, boolean createNewFile)
			throws SQLException {
		// A new document gets a programSet root with a fixed namespace and version 4, then an
		// origin holding type, product version, environment and captureRecord, in that order.
		if (createNewFile) {
			xmlOutputFileHelper_.createNewXmlDocument();
			// Create programSet element.
			Element programSetElement = xmlOutputFileHelper_.getXmlDocument().createElement("programSet");
			programSetElement.setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV4");
			programSetElement.setAttribute("version", "4");
			xmlOutputFileHelper_.getXmlDocument().appendChild(programSetElement);
			// The root must be recorded before getRootElement is used to append the origin below.
			xmlOutputFileHelper_.setRootElement();
			// Create Origin element.
			Element originElement = xmlOutputFileHelper_.getXmlDocument().createElement("origin");
			Element originType = xmlOutputFileHelper_.getXmlDocument().createElement("originType");
			originType.setTextContent("pureQueryCapture");
			Element originVersion = xmlOutputFileHelper_.getXmlDocument().createElement("originVersion");
			originVersion.setTextContent(DataVersion.getProductNameAndVersion());
			Element captureRecord = xmlOutputFileHelper_.getXmlDocument().createElement("captureRecord");
			Element originEnvironment = xmlOutputFileHelper_.getXmlDocument().createElement("originEnvironment");
			// Environment values come from the live metadata or the cached connection info; null
			// names clear the flags that setDbAndSchemaNameAndUserName later checks.
			updateOriginEnvironment(originEnvironment, connExecutionHandler);
			originElement.appendChild(originType);
			originElement.appendChild(originVersion);
			originElement.appendChild(originEnvironment);
			originElement.appendChild(captureRecord);
			// Points captureRecord at the new document's element; it is reassigned to the input's
			// element and back to the output's below.
			setCaptureRecord(captureRecord);
			xmlOutputFileHelper_.getRootElement().appendChild(originElement);
			// A new document holds no statements yet, so output ordinals start at 0.
			outputStmtCount_ = 0;
		}
		if (xmlInputCaptureKey_ != null) {
			// The input helper is the output helper itself when both keys name the same file, so
			// one DOM serves both; otherwise a separate helper reads the input.
			xmlInputFileHelper_ = (xmlInputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM
					&& xmlInputCaptureKey_.equals(currentStates_.getOutputCaptureKey()) && xmlOutputFileHelper_ != null)
							? xmlOutputFileHelper_ : new XmlFileHelper(connExecutionHandler);
			// Only a new output document that merges a separate input gets a baseIncrements
			// element, naming the input file or group id; changes to input statements are later
			// written there as sqlIncrements.
			if (createNewFile && xmlOutputFileHelper_ != null && xmlInputFileHelper_ != null
					&& xmlOutputFileHelper_ != xmlInputFileHelper_) {
				Element baseIncrements = xmlOutputFileHelper_.getXmlDocument().createElement("baseIncrements");
				if (xmlInputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
					// The recorded name joins file name and extension, e.g. "capture" and "xml"
					// give "capture.xml".
					String pureQueryXml = xmlInputCaptureKey_.getFileName();
					String extension = xmlInputCaptureKey_.getKeyExtension();
					if (pureQueryXml != null) {
						baseIncrements.setAttribute("pureQueryXml", pureQueryXml + "." + extension);
					}
				}
				// Datasource and URL keys record the properties group id instead of a file name.
				if (xmlInputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.DATASOURCE
						|| xmlInputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.URL) {
					String propertyGroupID = xmlInputCaptureKey_.getPropertiesGroupId();
					if (propertyGroupID != null) {
						baseIncrements.setAttribute("runtimeGroupID", propertyGroupID);
					}
				}
				xmlOutputFileHelper_.getRootElement().appendChild(baseIncrements);
				// The new baseIncrements element holds no increments yet.
				baseIncrementsCount_ = 0;
			}
			// Loads the input document; for the shared helper case this is also the output
			// document.
			xmlInputFileHelper_.initRootElementForXmlDocument(xmlInputCaptureKey_);
			// A separate, existing output document is loaded too, so its statements can be merged
			// below.
			if (!createNewFile && xmlOutputFileHelper_ != null && xmlOutputFileHelper_ != xmlInputFileHelper_) {
				xmlOutputFileHelper_.initRootElementForXmlDocument(xmlOutputCaptureKey_);
			}
			// Same helper and writable output: the document is migrated and written with false in
			// execution modes 7 and 20 and with true otherwise.
			if (!createNewFile && xmlOutputCaptureKey_ != null && xmlInputFileHelper_ == xmlOutputFileHelper_
					&& xmlOutputCaptureKey_.isOutputXmlExistsForWrite()) {
				if (currentStates_.getExecutionMode() == 20
						|| currentStates_.getExecutionMode() == 7) {
					xmlOutputFileHelper_.migrateAndWriteToFile(xmlOutputCaptureKey_, xmlOutputCaptureWriter_, false,
							"IncrementalCapture");
				}
				else {
					xmlOutputFileHelper_.migrateAndWriteToFile(xmlOutputCaptureKey_, xmlOutputCaptureWriter_, true,
							"IncrementalCapture");
				}
			}
			else if (xmlOutputFileHelper_ != null && xmlOutputCaptureKey_ != null
					&& xmlInputFileHelper_ != xmlOutputFileHelper_ && xmlOutputCaptureKey_.isOutputXmlExistsForWrite()) {
				// Separate helpers with writable output: the input is migrated with false and the
				// output with true.
				xmlInputFileHelper_.migrateAndWriteToFile(xmlInputCaptureKey_, xmlOutputCaptureWriter_, false,
						"IncrementalCapture");
				xmlOutputFileHelper_.migrateAndWriteToFile(xmlOutputCaptureKey_, xmlOutputCaptureWriter_, true,
						"IncrementalCapture");
			}
			else if (xmlOutputCaptureKey_ == null && xmlInputCaptureKey_.isInputXmlExistsForRead()) {
				// With no output key, only the input is migrated, using the same mode rule as the
				// shared helper case.
				if (currentStates_.getExecutionMode() == 20
						|| currentStates_.getExecutionMode() == 7) {
					xmlInputFileHelper_.migrateAndWriteToFile(xmlInputCaptureKey_, xmlOutputCaptureWriter_, false,
							"IncrementalCapture");
				}
				else {
					xmlInputFileHelper_.migrateAndWriteToFile(xmlInputCaptureKey_, xmlOutputCaptureWriter_, true,
							"IncrementalCapture");
				}
			}
			// captureRecord is taken from the input document first, so the loading pass reads the
			// input's lastSqlIndex and nonParameterizedSqlCount.
			Element originElement = (Element) xmlInputFileHelper_.getRootElement().getElementsByTagName("origin")
					.item(0);
			Element captureRecord = (Element) originElement.getElementsByTagName("captureRecord").item(0);
			setCaptureRecord(captureRecord);
			// Must follow loading, since it reads captureTimeProperties from both documents and,
			// in capture mode 5, writes the result into the output.
			checkAndUpdateSqlLiteralSubstitution(connExecutionHandler, xmlOutputFileHelper_, xmlInputFileHelper_);
			Element baseIncrementsElement = null;
			// baseIncrements is only taken from a separate output document, so only then are input
			// statements linked to their increments.
			if (xmlOutputFileHelper_ != null && xmlOutputFileHelper_ != xmlInputFileHelper_) {
				baseIncrementsElement = (Element) xmlOutputFileHelper_.getRootElement()
						.getElementsByTagName("baseIncrements").item(0);
			}
			// Reset before the first load so updateOrdinalPosition places input statements at 0,
			// 1, 2 and so on.
			inputFileSqlCount_ = 0;
			initializeSqlStatementKeyListAndInfoMap(connExecutionHandler, xmlInputFileHelper_,
					currentStates_.getExecutionMode(), baseIncrementsElement);
			outputStmtCount_ = SqlStatementInfoMap_.size();
			// For a separate output document, input statements take positions 0 to n-1 and output
			// statements follow; e.g. 10 input and 3 output statements give inputFileSqlCount_ 10
			// and outputStmtCount_ 3.
			if (xmlOutputFileHelper_ != null && xmlOutputFileHelper_ != xmlInputFileHelper_) {
				inputFileSqlCount_ = SqlStatementInfoMap_.size();
				if (createNewFile) {
					// A new output file gets lastSqlIndex, which came from the input, and is
					// printed before its own statements are loaded.
					updateCaptureRecordInOutputXmlFile();
				}
				// captureRecord is switched to the output's element, so later updates of
				// lastSqlIndex and counts land in the output document.
				originElement = (Element) xmlOutputFileHelper_.getRootElement().getElementsByTagName("origin").item(0);
				captureRecord = (Element) originElement.getElementsByTagName("captureRecord").item(0);
				setCaptureRecord(captureRecord);
				initializeSqlStatementKeyListAndInfoMap(connExecutionHandler, xmlOutputFileHelper_,
						currentStates_.getExecutionMode(), null);
				outputStmtCount_ = SqlStatementInfoMap_.size() - inputFileSqlCount_;
			}
		}
		// Checks compatibility of the input document whenever a stream is held or the input is
		// readable.
		if ((xmlInputCaptureKey_ != null && xmlInputCaptureKey_.getTempInputStreamHold() != null)
				|| xmlInputCaptureKey_ != null && xmlInputCaptureKey_.isInputXmlExistsForRead())
			Configuration.checkCompatibilityOfXmlForClientOptmizer(xmlInputFileHelper_.getRootElement());
		// A separate, writable output document is checked the same way.
		if (xmlOutputFileHelper_ != null && xmlOutputCaptureKey_.isOutputXmlExistsForWrite()
				&& xmlOutputFileHelper_ != xmlInputFileHelper_)
			Configuration.checkCompatibilityOfXmlForClientOptmizer(xmlOutputFileHelper_.getRootElement());
		
		// The property must parse as an int, and a null value throws NumberFormatException; -2
		// disables discovery, which makes capture persist inline without a writer thread.
		int discoveryInterval = Integer.parseInt(DataProperties.getProperty("pdq.cmx.controllerDiscoveryInterval"));
		if(discoveryInterval == Integer.parseInt("-2")){
			cmxControllerDiscoveryDisabled_=true;
		}
	}

	/**
	 * Maps the baseSqlID of each statement increment to the index of that
	 * increment in the given list.
	 */
	private HashMap<Integer, Integer> getBaseIncrements(NodeList stmtIncrements) {
		// Example: baseSqlID values 4 and 9 at positions 0 and 1 give {4:0, 9:1}; a repeated id
		// keeps its last position, and a missing or non-numeric id throws NumberFormatException.
		HashMap<Integer, Integer> sqlIDs = new HashMap<>();
		for (int i = 0; i < stmtIncrements.getLength(); i++) {
			String baseID = ((Element) stmtIncrements.item(i)).getAttribute("baseSqlID");
			sqlIDs.put(Integer.parseInt(baseID), i);
		}
		return sqlIDs;
	}

	private void updateCaptureRecordInOutputXmlFile() throws SQLException {
		// The output document must already contain an origin with a captureRecord.
		Element originElement = (Element) xmlOutputFileHelper_.getRootElement().getElementsByTagName("origin").item(0);
		Element captureRecord = (Element) originElement.getElementsByTagName("captureRecord").item(0);
		// Records the highest statement id issued so far, so a later load continues numbering
		// above it.
		captureRecord.setAttribute("lastSqlIndex", String.valueOf(sqlIndex_));
		// Prints the entire output document through the writer held in slot 0 of
		// xmlOutputCaptureWriter_.
		xmlOutputFileHelper_.printToFile(xmlOutputFileHelper_.getXmlDocument(), xmlOutputCaptureKey_,
				xmlOutputCaptureWriter_[0]);
	}

	/**
	 * Creates xml output statementSet elements needed for the capture of a static profile.
	 * 
	 */
	private void initializeCaptureSessionStmtSet() {
		// All statements newly captured in a session go into one statementSet marked REQUIRED,
		// with an empty package; the statements element is kept so addStatementNode can append
		// without searching.
		Element stmtSetElement = xmlOutputFileHelper_.getXmlDocument().createElement("statementSet");
		stmtSetElement.setAttribute("configureStatus", "REQUIRED");
		createPkgLevelElements(stmtSetElement);
		Element statementsElement = xmlOutputFileHelper_.getXmlDocument().createElement("statements");
		stmtSetElement.appendChild(statementsElement);
		xmlOutputFileHelper_.getRootElement().appendChild(stmtSetElement);
		// Both fields are set together; addStatementNode relies on the pair being consistent.
		captureSessionStatementSetInitialized_ = true;
		captureSessionStatementSetStmts_ = statementsElement;
	}
	

	/**
	 * Writes driver, database and connection sections into the given originEnvironment, taking
	 * values from live metadata when a physical connection exists and from cached connection info
	 * otherwise.
	 */
	private void updateOriginEnvironment (Element originEnvironment, ConnectionExecutionHandler connExecutionHandler) throws SQLException {
		// Actual Physical Connection descriptors
		String driverName = null;
		String driverVersion = null;
		int driverMajorVersion = 0;
		int driverMinorVersion = 0;
		StaticProfileConstants.DBInfo dbInfo = null;
		String url = null;
		String userName = null;

		if (connExecutionHandler.isHasPhysicalConnection()) {
			DatabaseMetaData dbMetaData = connExecutionHandler.getPhysicalConnection().getMetaData();

			driverName = dbMetaData.getDriverName();
			driverVersion = dbMetaData.getDriverVersion();
			driverMajorVersion = dbMetaData.getDriverMajorVersion();
			driverMinorVersion = dbMetaData.getDriverMinorVersion();

			dbInfo = new StaticProfileConstants.DBInfo(dbMetaData);
			url = dbMetaData.getURL();
			userName = dbMetaData.getUserName();
		} else {
			// Without a physical connection every value comes from the cached info; dbInfo must be
			// present there.
			CentralStoreKey.CachedConnectionInfo connInfo = connExecutionHandler.getConnInfo();
			driverName = connInfo.driverName_;
			driverVersion = connInfo.driverVersion_;
			driverMajorVersion = connInfo.driverMajorVersion_;
			driverMinorVersion = connInfo.driverMinorVersion_;
			dbInfo = connInfo.dbInfo_;
			url = connInfo.url_;
			userName = connInfo.userId_;
		}
		
		Element upperElem = null;
		Element elem = null;
		
		upperElem = xmlOutputFileHelper_.getXmlDocument().createElement("driver");
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverType");
		elem.setTextContent("JDBC");
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverName");
		elem.setTextContent(driverName);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverVersion");
		elem.setTextContent(driverVersion);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverMajorVersion");
		elem.setTextContent("" + driverMajorVersion);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("driverMinorVersion");
		elem.setTextContent("" + driverMinorVersion);
		upperElem.appendChild(elem);
		originEnvironment.appendChild(upperElem);
		
		upperElem = xmlOutputFileHelper_.getXmlDocument().createElement("database");
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("dbProductName");
		elem.setTextContent(dbInfo.databaseProductName_);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("dbProductVersion");
		elem.setTextContent(dbInfo.databaseProductVersion_);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("dbProductMajorVersion");
		// Normalized major and minor versions are recorded, not the raw values from metadata.
		elem.setTextContent("" + dbInfo.normalizedNFMDatabaseMajorVersion_);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("dbProductMinorVersion");
		elem.setTextContent("" + dbInfo.normalizedNFMDatabaseMinorVersion_);
		upperElem.appendChild(elem);
		originEnvironment.appendChild(upperElem);
		
		upperElem = xmlOutputFileHelper_.getXmlDocument().createElement("connection");
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("urlString");		
		elem.setTextContent(url);
		upperElem.appendChild(elem);
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("url");
		Element subElem = xmlOutputFileHelper_.getXmlDocument().createElement("ipName");
		// Host name and port come from the handler in both cases.
		subElem.setTextContent(connExecutionHandler.getIpName());
		elem.appendChild(subElem);
		subElem = xmlOutputFileHelper_.getXmlDocument().createElement("port");
		subElem.setTextContent(""+connExecutionHandler.getPort());
		elem.appendChild(subElem);
		subElem = xmlOutputFileHelper_.getXmlDocument().createElement("databaseName");
		
		// A null database name leaves the element empty and clears isDbNameSet_, so
		// setDbAndSchemaNameAndUserName can fill it in later.
		if (connExecutionHandler.getDatabaseName() == null) {
			isDbNameSet_ = false;
		} else {
			subElem.setTextContent(connExecutionHandler.getDatabaseName());
		}
		
		elem.appendChild(subElem);
		upperElem.appendChild(elem);		
		
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("connectionUserName");
		// A null user name is handled the same way through isUserNameSet_.
		if (userName == null) {
			isUserNameSet_ = false;
		} else {
			elem.setTextContent(userName);
		}
		
		upperElem.appendChild(elem);
		
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("connectionSchema");
		
		// A null schema clears isSchemaNameSet_; a present schema is written trimmed.
		if (connExecutionHandler.getConnectionSchema() == null) {
			isSchemaNameSet_ = false;
		} else {
			elem.setTextContent(connExecutionHandler.getConnectionSchema().trim());
		}
		
		upperElem.appendChild(elem);
		
		elem = xmlOutputFileHelper_.getXmlDocument().createElement("captureTimeProperties");
		
		// 22 = enabled, 23 = disabled
		short sqlLiteralSubstitution = currentStates_.getSqlLiteralSubstition();
		// Any value other than 22 or 23 is written as NOT_SET.
		String sqlLiteralVal = "NOT_SET";
		if (sqlLiteralSubstitution == 22) {
			sqlLiteralVal = "ENABLE";
		} else if (sqlLiteralSubstitution == 23) {
			sqlLiteralVal = "DISABLE";
		}			
		
		// Recorded on captureTimeProperties, which checkAndUpdateSqlLiteralSubstitution reads back
		// from later loads.
		elem.setAttribute("sqlLiteralSubstitution",sqlLiteralVal);
		upperElem.appendChild(elem);
				
        originEnvironment.appendChild(upperElem);
		
	}

	private void checkAndUpdateSqlLiteralSubstitution(ConnectionExecutionHandler connExecutionHandler,
				XmlFileHelper xmlOutputFileHelper, XmlFileHelper xmlInputFileHelper) throws SQLException {
		
		// 22 = enabled, 23 = disabled, 21 = not set
		String specifiedLiteralSubs = "NOT_SET";
		// 21 here means the setting was not given, which lets a value found in a file take over
		// below.
		short initialVal = currentStates_.getSqlLiteralSubstition();
		if (initialVal == 22) {
			specifiedLiteralSubs = "ENABLE";
		} else if (initialVal == 23) {
			specifiedLiteralSubs = "DISABLE";
		}
		// Capture mode 5 is merge
		boolean updateValue = currentStates_.getCaptureMode() == 5;
		
		// Either helper may be null, and a missing list leaves the matching element null.
		NodeList outputNodeList = xmlOutputFileHelper!=null?xmlOutputFileHelper.getRootElement().getElementsByTagName("captureTimeProperties"):null;
		NodeList inputNodeList = xmlInputFileHelper!=null?xmlInputFileHelper.getRootElement().getElementsByTagName("captureTimeProperties"):null;
		
		Element outputCaptureTimePropElem = null;
		Element inputCaptureTimePropElem = null;
		
		// The output document's value wins; only the first captureTimeProperties element is read.
		if (outputNodeList != null && outputNodeList.getLength() > 0 ) {
			outputCaptureTimePropElem = (Element)outputNodeList.item(0);
			literalSubstitutionSpecifiedInFile_ = outputCaptureTimePropElem.getAttribute("sqlLiteralSubstitution");
		}
		
		if (inputNodeList != null && inputNodeList.getLength() > 0 ) {
			inputCaptureTimePropElem = (Element)inputNodeList.item(0);
			// The input value fills in only when the output gave none or NOT_SET.
			if (literalSubstitutionSpecifiedInFile_ == null || literalSubstitutionSpecifiedInFile_.equals("NOT_SET")) {
				literalSubstitutionSpecifiedInFile_ = inputCaptureTimePropElem.getAttribute("sqlLiteralSubstitution");
			}
		}
		
		// Only capture mode 5 writes the value back into the output document.
		if (!updateValue) {
			// Nothing to  do
			return;
		}
		// With no captureTimeProperties in the output, a new element records the current setting.
		if (outputCaptureTimePropElem == null) {
			outputCaptureTimePropElem = xmlOutputFileHelper.getXmlDocument().createElement("captureTimeProperties");
			outputCaptureTimePropElem.setAttribute("sqlLiteralSubstitution", specifiedLiteralSubs);
		}
		
		// A file value overrides only when the current setting is 21: file ENABLE with setting 21
		// stays ENABLE, while setting 23 gives DISABLE on a new element and leaves an existing
		// output element unchanged.
		if (literalSubstitutionSpecifiedInFile_ != null &&
			literalSubstitutionSpecifiedInFile_.length() > 0 && 
			initialVal == 21) {
			outputCaptureTimePropElem.setAttribute("sqlLiteralSubstitution",literalSubstitutionSpecifiedInFile_);
		}
		
		// appendChild moves an existing element to the end of the first connection element, or
		// attaches the new one there; with no connection element a new element stays detached.
		NodeList connNodeList = xmlOutputFileHelper.getRootElement().getElementsByTagName("connection");
        if (connNodeList != null && connNodeList.getLength() > 0 ) {
        	Element connElem = (Element) connNodeList.item(0);
        	connElem.appendChild(outputCaptureTimePropElem);
        }
		
	}

	
	/**
	 * Statements loaded from profiles are in the same map, so a loaded statement counts as already
	 * captured.
	 */
	public boolean determineIfStmtAlreadyCaptured(SqlStatementKey stmtKey) throws SQLException {
		// returns true if stmt is already captured
		return SqlStatementInfoMap_.containsKey(stmtKey);
	}

	public void incrementExecutionCountMRIAndSRSet(ConnectionExecutionHandler connExecutionHandler, SqlStatementInfo stmtInfo, boolean isMRI, 
			SqlStatementType sqlType, long elapsedTime, long batchElapsedTime, int batchCount, int maxRowsValue ) throws SQLException {
		
		// Saturates at Integer.MAX_VALUE rather than wrapping around.
		stmtInfo.incrementDeltaExecutionCount();

		boolean newSRSet = false;
		
		// Register tracking runs only for databases whose type reports isDB2() and whose special
		// register query has not failed before.
		if (!connExecutionHandler.getSpecialRegQueryFailedEarlier() && connExecutionHandler.getDBInfo().databaseType_.isDB2()) {
			String currentSrValue = connExecutionHandler.getCurrentSrValue();
			// A SET statement or SET method run while register values are known marks the
			// statement, which later writes isSETUsedAfterConnectionInit.
			if ((sqlType == SqlStatementType.SET || sqlType == SqlStatementType.SET_METHOD ) && currentSrValue != null) {
				stmtInfo.setIsSETUsedAfterConnectionInit();
			}
			
			// Record the special register set id only when current special register values are known
			if (currentSrValue != null) {
				// Checking and recording under srValueMap_'s lock keeps two capture threads from
				// assigning the same new vector two different ids.
				synchronized (srValueMap_) {
					newSRSet = checkIfNewSpecialRegSetId(stmtInfo, connExecutionHandler);
					if(newSRSet) {
						// Appends the vector's id to the statement's incremental list, e.g. "0"
						// becomes "0,2".
						stmtInfo.addToIncrementalSRId(""+srValueMap_.get(currentSrValue));
					}
				}
			}
		}
		
		if (isMRI) {
			stmtInfo.setMRIIndicator();
		}
		
		// Keeps the largest maxRows seen, e.g. 50 then 200 gives 200, and 200 then 50 stays 200.
		if (maxRowsValue > stmtInfo.getMaxRowsIncrementalValue()) {
			stmtInfo.setMaxRowsIncrementalValue(maxRowsValue);
			stmtInfo.setMaxRowsInvoked(true);
		}
		
		if (newSRSet) {
			stmtInfo.setNewSPRegisterUsed(newSRSet);
		}
		
		// In the new-statements setting only counts and flags change; timing statistics are left
		// as they were.
		if (connExecutionHandler.isNewStmts()) {
			return;
		}
		
		// Keeps the longest elapsed time and the largest batch, as described in setCaptureStats.
		stmtInfo.setCaptureStats(elapsedTime, batchElapsedTime, batchCount);
	}
	
	/**
	 * 
	 * @param connExecutionHandler
	 * @param sqlStr
	 * @param parameterMetaData
	 * @param resultSetMetaData ResultSetMetaData
	 * @param stmtKey
	 * @param cursorName
	 * @param cursorAttributes
	 * @param sqlStrings array of strings containing the SQL statement
	 * @param sqlType
	 * @param definitionTraceInfo
	 * @param executionTraceInfo
	 * @param markerMap 
	 * @return
	 * @throws SQLException
	 */
	public SqlStatementInfo recordQueryStmt(ConnectionExecutionHandler connExecutionHandler, String sqlStr, 
			/*ParameterMetaData*/ Object parameterMetaData,  /* ResultSetMetaData*/ Object resultSetMetaData,  
			SqlStatementKey stmtKey, String cursorName, String cursorAttributes, 
			String[] sqlStrings,  SqlStatementType sqlType, 
			String[][] definitionTraceInfo, String[][] executionTraceInfo, HashMap<String,int[]> markerMap, 
			long elapsedTime, long batchElapsedTime, int batchCount, int maxRows) throws SQLException {
 
		// A query never has a positioned-update cursor, a multi-row flag or a referenced query, so
		// those arguments are fixed here.
		SqlStatementInfo stmtInfo = addStatement(connExecutionHandler, sqlStr, parameterMetaData, resultSetMetaData, stmtKey, cursorName, null /*posUpdateCursor*/, cursorAttributes, 
				sqlStrings, sqlType, /* mri always false for query*/false, definitionTraceInfo, executionTraceInfo, markerMap, null /* no referencedQueryKey for queries*/, 
				elapsedTime, batchElapsedTime, batchCount, maxRows);
		
		return stmtInfo; 
 	}
		 
	public SqlStatementInfo recordNonQueryStmt(ConnectionExecutionHandler connExecutionHandler, String sqlStr, 
			/*ParameterMetaData*/ Object parameterMetaData, /*ResultSetMetaData*/ Object resultSetMetaData, 
			SqlStatementKey stmtKey, String posUpdateCursor, 
			String[] sqlStrings, SqlStatementType sqlType, Boolean isMRI,
			String[][] definitionTraceInfo, String[][] executionTraceInfo, HashMap<String,int[]> markerMap,
			String referencedQueryKey, long elapsedTime, long batchElapsedTime, int batchCount ) throws SQLException { 
		
		
		// A non-query never has a cursor name or cursor attributes, and maxRows is fixed at 0.
		SqlStatementInfo stmtInfo = addStatement(connExecutionHandler, sqlStr, parameterMetaData, resultSetMetaData, stmtKey, null /*cursorName*/, 
				posUpdateCursor, null /*cursorAttributes*/, sqlStrings, sqlType, isMRI, 
				definitionTraceInfo, executionTraceInfo, markerMap, referencedQueryKey, elapsedTime, batchElapsedTime, batchCount, /*maxRows*/0);
		
		return stmtInfo;
	}
	
	private void addCursorNameToSqlStmtInfoMap (SqlStatementKey stmtKey, String cursorName) {
		// The key must already be in the map; a missing key throws NullPointerException.
		SqlStatementInfoMap_.get(stmtKey).setCursorName(cursorName);
	}
		
	private SqlStatementInfo addStatement(ConnectionExecutionHandler connExecutionHandler, String sqlStr, 
			/*ParameterMetaData*/ Object parameterMetaData, /*ResultSetMetaData*/ Object resultSetMetaData, 
			SqlStatementKey stmtKey, String cursorName, String posUpdateCursor, String cursorAttributes, 
			String[] sqlStrings, SqlStatementType sqlType, Boolean isMRI,
			String[][] definitionTraceInfo, String[][] executionTraceInfo, HashMap<String,int[]> markerMap,
			String referencedQueryKey, long elapsedTime, long batchElapsedTime, int batchCount, int maxRows ) throws SQLException {
		// Trace limits come from the current states; the new info is only stored and queued, and
		// its element is written by a later persist.
		SqlStatementInfo stmtInfo = createAndStoreStmtInfo(connExecutionHandler, stmtKey, sqlStr, sqlStrings,
				parameterMetaData, resultSetMetaData, cursorName, cursorAttributes, 
				sqlType, isMRI, markerMap, posUpdateCursor, referencedQueryKey,
				definitionTraceInfo, executionTraceInfo, currentStates_.getMaxStackTracesCaptured(), currentStates_.getStackTraceDepth(),
				elapsedTime, batchElapsedTime, batchCount, maxRows);
		return stmtInfo;
		
	}

    /**
     * Builds the statement element for a newly captured SQL statement and adds it
     * to the capture session statement set.
     */
    private void addStatementNode(SqlStatementInfo stmtInfo, SqlStatementKey stmtKey, Integer maxTraceCaptured,
            Integer stackTraceDepth) {
        // Every value is read from the statement info, so the element reflects the state at
        // persist time rather than at capture time.
        String sqlString = stmtInfo.getSqlString();
        Object parameterMetaData = stmtInfo.getParameterMetaData();
        Object resultSetMetaData = stmtInfo.getResultSetMetaData();
        String cursorName = stmtInfo.getCursorName();
        String posUpdateCursor = stmtInfo.getPosUpdateCursor();
        String cursorAttributes = stmtInfo.getCursorAttributes();
        String[] sqlStrings = stmtInfo.getSqlStrings();
        SqlStatementType sqlType = stmtInfo.getSqlType();
        boolean isMRI = stmtInfo.getMRIIndicator();
        ArrayList<String[][]> defList = stmtInfo.getDefTraces();
        ArrayList<String[][]> exeList = stmtInfo.getExeTraces();
        HashMap<String, int[]> markerMap = stmtInfo.getMarkerMap();
        String referencedQueryKey = stmtInfo.getReferencedQueryKey();
        int incrSpecialRegValuesUsed = stmtInfo.getIncrSpecialRegValuesUsed();
        String specialRegValueIds = stmtInfo.getIncrementalSRIds();
        int deltaExeCount = stmtInfo.getDeltaExecutionCount();
        boolean isSETUsedAfterConnectionInit = stmtInfo.getIsSETUsedAfterConnectionInit();
        boolean isMaxRowsInvoked = stmtInfo.getMaxRowsInvoked();
        // The first new statement of a session creates the statementSet its statements go into.
        if (!captureSessionStatementSetInitialized_) {
            initializeCaptureSessionStmtSet();
        }
        Element stmtElem = xmlOutputFileHelper_.getXmlDocument().createElement("statement");
        // Newly captured statements start with section number 0.
        stmtElem.setAttribute("sectionNumber", "0");
        Element stmtDesc = xmlOutputFileHelper_.getXmlDocument().createElement("statementDescriptor");
        Element stmtMetaData = xmlOutputFileHelper_.getXmlDocument().createElement("statementMetadata");
        Element sqlStrElement = xmlOutputFileHelper_.getXmlDocument().createElement("prepareSql");
        sqlStrElement.setTextContent(sqlString);
        stmtDesc.appendChild(sqlStrElement);
        Element sqlTypeElement = xmlOutputFileHelper_.getXmlDocument().createElement("statementType");
        sqlTypeElement.setTextContent(XmlTags.getStatementTypeXmlTag(sqlType));
        // -1 means the register vector had no id when the statement was recorded; any other value
        // marks a SET statement or SET method as run after connection setup.
        if ((SqlStatementType.SET == sqlType || SqlStatementType.SET_METHOD == sqlType)
                && incrSpecialRegValuesUsed != -1) {
            sqlTypeElement.setAttribute("isSETUsedAfterConnectionInit", "true");
        }
        // Also set when a later SET run flagged the statement; only an explicit true value is
        // kept.
        if (isSETUsedAfterConnectionInit) {
            if (sqlTypeElement.hasAttribute("isSETUsedAfterConnectionInit")) {
                if (!sqlTypeElement.getAttribute("isSETUsedAfterConnectionInit").equalsIgnoreCase("true")) {
                    sqlTypeElement.setAttribute("isSETUsedAfterConnectionInit", "true");
                }
            } else {
                sqlTypeElement.setAttribute("isSETUsedAfterConnectionInit", "true");
            }
        }
        stmtDesc.appendChild(sqlTypeElement);
        // Parameter and result set metadata go under the statementDescriptor, with named markers
        // taken from markerMap.
        if (parameterMetaData != null) {
            createMetaDataElements(stmtDesc, parameterMetaData, "parameterMetadata", "parameter",
                    stmtKey.resultSetConcurrency_, markerMap);
        }
        if (resultSetMetaData != null) {
            createMetaDataElements(stmtDesc, resultSetMetaData, "resultSetMetadata", "column",
                    stmtKey.resultSetConcurrency_, markerMap);
        }
        Element statementAttribute = xmlOutputFileHelper_.getXmlDocument().createElement("statementAttributes");
        // A multi-row statement gets MULTI_ROW_PARAMETERS; other INSERT and MERGE statements get
        // SINGLE_ROW_PARAMETERS; other types get no parameterType.
        if (isMRI) {
            statementAttribute.setAttribute("parameterType", "MULTI_ROW_PARAMETERS");
        } else if (SqlStatementType.INSERT == sqlType || SqlStatementType.MERGE == sqlType) {
            statementAttribute.setAttribute("parameterType", "SINGLE_ROW_PARAMETERS");
        }
        // incrementalMaxRows is written only when a maxRows value was set during capture.
        if (isMaxRowsInvoked) {
            setAttributeIfNotNull("incrementalMaxRows", statementAttribute,
                    Integer.toString(stmtInfo.getMaxRowsIncrementalValue()));
        }
        setAttributeIfNotNull("positionedUpdateCursor", statementAttribute, posUpdateCursor);
        setAttributeIfNotNull("referencedQuery", statementAttribute, referencedQueryKey);
        // Empty cursor names and empty prepare options are omitted.
        setAttributeIfNotNullOrEmpty("cursorName", statementAttribute, cursorName);
        setAttributeIfNotNullOrEmpty("prepareOptions", statementAttribute, cursorAttributes);
        // Cursor attributes that contain rowset positioning mark the statement for static rowset
        // cursors.
        boolean isRowsetCursor = null == cursorAttributes ? false
                : StaticProfileConstants.withRowsetPositioningPat.matcher(cursorAttributes).find();
        if (isRowsetCursor) {
            setAttribute("allowStaticRowsetCursors", statementAttribute, "true");
        }
        statementAttribute.setAttribute("resultSetType", XmlTags.getCursorTypeName(stmtKey.resultSetType_));
        statementAttribute.setAttribute("resultSetConcurrency",
                XmlTags.getConcurrencyName(stmtKey.resultSetConcurrency_));
        statementAttribute.setAttribute("resultSetHoldability",
                XmlTags.getHoldabilityName(stmtKey.resultSetHoldability_));
        // The isBindable default depends only on the statement type.
        boolean isBindableBoolean = XmlFileHelper.getIsBindableDefaultForStatement(sqlType);
        statementAttribute.setAttribute("isBindable", XmlTags.getStringValueOfBoolean(isBindableBoolean));
        statementAttribute.setAttribute("incrementalSpecialRegValuesUsed", specialRegValueIds);
        stmtElem.appendChild(stmtDesc);
        stmtDesc.appendChild(statementAttribute);
        // processedSql is always appended, empty when no processed form applies.
        Element processedSQL = xmlOutputFileHelper_.getXmlDocument().createElement("processedSql");
        if (sqlStrings != null) {
            // When auto-generated keys are requested, the second SQL string holds the
            // processed form, unless it is only the identity value query
            if (stmtKey.areAutoGenKeysRequested() && 2 <= sqlStrings.length && null != sqlStrings[1]
                    && StaticProfileConstants.isValueSet(sqlStrings[1])
                    && !StaticProfileConstants.selectIdentityValLocalPat.matcher(sqlStrings[1]).matches()) {
                // The second SQL string is used only when generated keys are requested and it is
                // set and is not the identity value query.
                processedSQL.setTextContent(sqlStrings[1]);
            } else if (markerMap != null) {
                // With a marker map the first SQL string becomes the processed form.
                processedSQL.setTextContent(sqlStrings[0]);
            }
        }
        stmtDesc.appendChild(processedSQL);
        // statementMetadata is attached before traces are written, because
        // getNewTraceInfoAndAddToStmt inserts traceInfo into it.
        stmtElem.appendChild(stmtMetaData);
        // Traces are written only when both the trace count and the depth limit are non-zero; -1
        // means unlimited.
        if (maxTraceCaptured.intValue() != 0 && stackTraceDepth.intValue() != 0) {
            if (defList != null) {
                // A fresh element never has trace elements yet, so they are created on first use.
                Element defTraces = (Element) stmtElem.getElementsByTagName("sqlDefinitionStackTraces").item(0);
                if (defTraces == null) {
                    defTraces = createDefTracesElement(stmtElem);
                }
                for (int i = 0; i < defList.size(); i++) {
                    String[][] trace = defList.get(i);
                    defTraces.appendChild(createMultiplStackTraceElement(trace));
                }
            }
            if (exeList != null) {
                Element exeTraces = (Element) stmtElem.getElementsByTagName("sqlExecutionStackTraces").item(0);
                if (exeTraces == null) {
                    exeTraces = createExeTracesElement(stmtElem);
                }
                for (int i = 0; i < exeList.size(); i++) {
                    String[][] trace = exeList.get(i);
                    exeTraces.appendChild(createMultiplStackTraceElement(trace));
                }
            }
        }
        // Logs the type and SQL text at FINER.
        DataLogger.logAtLevelFiner(logger__, this, "addStatementNode", sqlType.toString() + ":" + sqlString);
        // captureStatistics is always present; in the new-statements setting it stays empty.
        Element captureStatistics = xmlOutputFileHelper_.getXmlDocument().createElement("captureStatistics");
        stmtMetaData.appendChild(captureStatistics);
        if (!currentStates_.isNewStmts()) {
            createAndPoulateStats(stmtInfo, deltaExeCount, captureStatistics, true);
        }
        if (stmtKey.autoGenKeyColNames_ != null) {
            String[] colArray = stmtKey.autoGenKeyColNames_;
            Element colNames = xmlOutputFileHelper_.getXmlDocument().createElement("autoGeneratedColumnNames");
            if (colArray != null) {
                for (String element : colArray) {
                    Element colName = xmlOutputFileHelper_.getXmlDocument().createElement("columnName");
                    colName.setTextContent(element);
                    colNames.appendChild(colName);
                }
            }
            stmtDesc.appendChild(colNames);
        }
        // Column indexes are written only for a non-empty array.
        if (stmtKey.autoGenKeyColIndexes_ != null && stmtKey.autoGenKeyColIndexes_.length > 0) {
            int[] colArray = stmtKey.autoGenKeyColIndexes_;
            Element colIndexes = xmlOutputFileHelper_.getXmlDocument().createElement("autoGeneratedColumnIndexes");
            if (colArray != null) {
                for (int element : colArray) {
                    Element colIndex = xmlOutputFileHelper_.getXmlDocument().createElement("columnIndex");
                    colIndex.setTextContent(String.valueOf(element));
                    colIndexes.appendChild(colIndex);
                }
            }
            stmtDesc.appendChild(colIndexes);
        }
        // An indicator of 0 writes no element.
        if (stmtKey.autoGenKeyIndicator_ != 0) {
            Element colIndicator = xmlOutputFileHelper_.getXmlDocument().createElement("autoGeneratedcolumnIndicator");
            colIndicator.setTextContent("" + stmtKey.autoGenKeyIndicator_);
            stmtDesc.appendChild(colIndicator);
        }
        // The id is the statement id given by createAndStoreStmtInfo.
        stmtElem.setAttribute("id", String.valueOf(stmtInfo.getStmtId()));
        // captureRecord is updated on every newly added statement, so the document carries the
        // current counters.
        getCaptureRecord().setAttribute("lastSqlIndex", String.valueOf(sqlIndex_));
        getCaptureRecord().setAttribute("nonParameterizedSqlCount", String.valueOf(nonParameterizeSqlCount_));
        // Appended to the session's statements element.
        captureSessionStatementSetStmts_.appendChild(stmtElem);
        // The key receives the current outputStmtCount_, which then advances.
        stmtKey.setOrdinalPosition(outputStmtCount_++);
        // Marking the statement captured makes later persists update this element instead of
        // adding another one.
        stmtInfo.setStatementInfoCaptured(true);
        stmtInfo.setOutputStatementOrIncrementElement(stmtElem);
    }

    /**
     * Creates any missing statistics elements under captureStatistics and updates
     * the execution count, timestamps, execution time and batch values.
     */
    private void createAndPoulateStats(SqlStatementInfo stmtInfo, int deltaExeCount, Element captureStatistics,
            boolean isFirstTimeCapture) {
        // A new executionCount starts at 1 with no delta, or at 0 so that adding the delta gives
        // the exact count, e.g. delta 3 gives 0+3 = 3.
        Element executionCountElem = (Element) captureStatistics.getElementsByTagName("executionCount").item(0);
        if (executionCountElem == null) {
            executionCountElem = xmlOutputFileHelper_.getXmlDocument().createElement("executionCount");
            if (deltaExeCount == 0) {
                executionCountElem.setTextContent("1");
            } else {
                executionCountElem.setTextContent("0");
            }
            captureStatistics.appendChild(executionCountElem);
        }
        Element lastTimestamp = (Element) captureStatistics.getElementsByTagName("lastUsedTimestamp").item(0);
        if (lastTimestamp == null) {
            lastTimestamp = xmlOutputFileHelper_.getXmlDocument().createElement("lastUsedTimestamp");
            captureStatistics.appendChild(lastTimestamp);
        }
        Element firstUsedTS = (Element) captureStatistics.getElementsByTagName("firstUsedTimestamp").item(0);
        // firstUsedTimestamp is placed before lastUsedTimestamp to keep element order.
        if (firstUsedTS == null) {
            firstUsedTS = xmlOutputFileHelper_.getXmlDocument().createElement("firstUsedTimestamp");
            captureStatistics.insertBefore(firstUsedTS, lastTimestamp);
        }
        long sTime = stmtInfo.getStmtExecutionTime();
        Element stmtExecutionTimeElem = (Element) captureStatistics.getElementsByTagName("maxStmtExecutionTime").item(0);
        // maxStmtExecutionTime is created only for a non-zero time; an existing one is still
        // updated below.
        if (stmtExecutionTimeElem == null && sTime != 0L) {
            stmtExecutionTimeElem = xmlOutputFileHelper_.getXmlDocument().createElement("maxStmtExecutionTime");
            captureStatistics.appendChild(stmtExecutionTimeElem);
        }
        Element batchCountElem = null;
        Element batchExecTimeElem = null;
        // Batch elements are created only when a batch count was recorded.
        if (stmtInfo.getBatchCount() != 0) {
            batchCountElem = (Element) captureStatistics.getElementsByTagName("maxBatchCount").item(0);
            batchExecTimeElem = (Element) captureStatistics.getElementsByTagName("batchExecutionTime").item(0);
            if (batchCountElem == null) {
                batchCountElem = xmlOutputFileHelper_.getXmlDocument().createElement("maxBatchCount");
                captureStatistics.appendChild(batchCountElem);
            }
            if (batchExecTimeElem == null) {
                batchExecTimeElem = xmlOutputFileHelper_.getXmlDocument().createElement("batchExecutionTime");
                captureStatistics.appendChild(batchExecTimeElem);
            }
        }
        if (deltaExeCount != 0) {
            String execCountStr = executionCountElem.getTextContent();
            // An existing count with empty text is taken as 1.
            int execCount = execCountStr != null && execCountStr.length() > 0 ? Integer.parseInt(execCountStr) : 1;
            int newExecCount;
            // Saturate at Integer.MAX_VALUE instead of overflowing
            if (Integer.MAX_VALUE - execCount < deltaExeCount) {
                newExecCount = Integer.MAX_VALUE;
            } else {
                newExecCount = deltaExeCount + execCount;
            }
            executionCountElem.setTextContent(String.valueOf(newExecCount));
        }
        // Every call stamps the last used time and remembers it in lastTimestampUsed_, so the next
        // persist gives increments the same time.
        String timestamp = XmlFileHelper.getXMLTimeStampString();
        lastTimestamp.setTextContent(timestamp);
        lastTimestampUsed_ = timestamp;
        // firstUsedTimestamp is written only on the first capture of the statement.
        if (isFirstTimeCapture) {
            firstUsedTS.setTextContent(timestamp);
        }
        if (stmtInfo.getBatchCount() != 0) {
            batchExecTimeElem.setTextContent(String.valueOf(stmtInfo.getBatchExecutionTime()));
            batchCountElem.setTextContent(String.valueOf(stmtInfo.getBatchCount()));
        }
        if (stmtExecutionTimeElem != null) {
            stmtExecutionTimeElem.setTextContent(String.valueOf(sTime));
        }
    }

    /**
     * Creates the hash code for each of the traces in the NodeList and in the
     * optional list of base traces.
     * 
     * @param traceList
     *            the NodeList as received from sqlDefinitionStackTraces or
     *            sqlExecutionStackTraces of this statement
     * @param baseTraceList
     *            traces given as text, one entry per line, or null
     * @return ArrayList of hashCodes; when the maximum number of stack traces is
     *         reached, one 0 per entry of traceList
     */
    private ArrayList<Integer> createHashCodeList(ConnectionExecutionHandler connExecutionHandler, NodeList traceList, NodeList baseTraceList) {
        // Counts traces already in the statement plus those from its matching increment to test
        // against the trace limit.
        int stackTraceCount = 0;
        if (baseTraceList != null) {
            stackTraceCount = traceList.getLength() + baseTraceList.getLength();
        }
        else {
            stackTraceCount = traceList.getLength();
        }
        ArrayList<Integer> hashCodeList = null;
        int hashCode = 0;
        // At or past the limit, one 0 per trace element is returned without reading any trace, so
        // the count reported by countDefinitionTraces or countExecutionTraces still equals the
        // number of stored trace elements.
        if (currentStates_.getMaxStackTracesCaptured() != -1
                && stackTraceCount >= currentStates_.getMaxStackTracesCaptured()) {
            // Lets create empty hashCodes and make the process handle it
            hashCodeList = new ArrayList<Integer>();
            for (int temp = 0; temp < traceList.getLength(); temp++) {
                hashCodeList.add(Integer.valueOf(0));
            }
        } else {
            hashCodeList = new ArrayList<Integer>();
            for (int k = 0; k < traceList.getLength(); k++) {
                NodeList traceEntryList = ((Element) traceList.item(k))
                        .getElementsByTagName("traceEntry");

                // Each trace entry becomes six fields: class, package, file, native flag, line and
                // method.
                String[][] traceInfo = new String[traceEntryList.getLength()][6];
                for (int j = 0; j < traceEntryList.getLength(); j++) {
                    Element traceEntry = (Element) traceEntryList.item(j);
                    traceInfo[j][0] = traceEntry.getAttribute("classFile");
                    traceInfo[j][1] = traceEntry.getAttribute("containingPkg");
                    traceInfo[j][2] = traceEntry.getAttribute("fileName");
                    // isNative is copied only when present; otherwise it stays null, which
                    // createHashCode treats as "false".
                    if (traceEntry.hasAttribute("isNative"))
                         traceInfo[j][3] = traceEntry.getAttribute("isNative");
                    traceInfo[j][4] = traceEntry.getAttribute("lineNo");
                    traceInfo[j][5] = traceEntry.getAttribute("method");
                }
                // Stored traces that are deeper than the limit, or any traces when a prefix list
                // is set, are trimmed the same way as new traces, so both hash alike.
                if ((currentStates_.getStackTraceDepth() != -1
                        && traceInfo.length > currentStates_.getStackTraceDepth())
                        || currentStates_.getPackagePrefixArray() != null) {
                    traceInfo = removePackageNotRequiredFromTraceInfo(traceInfo,
                    		currentStates_.getPackagePrefixArray(),
                    		currentStates_.getStackTraceDepth());
                }
                // Trimming can return null, e.g. for an empty trace; such traces add no hash.
                if (traceInfo != null) {
                   hashCode = createHashCode(traceInfo);
                   hashCodeList.add(Integer.valueOf(hashCode));
                }
            }
          if (baseTraceList != null) {
              for (int i=0; i < baseTraceList.getLength(); i++) {

                  // Base traces are text written by createTraceString, one entry per line with six
                  // quoted fields; splitting on quotes puts field k at index 2k+1, e.g. "A" "p"
                  // gives ["", "A", " ", "p"].
                  String trace = baseTraceList.item(i).getTextContent();
                  String[] traceEntry = trace.split("\n");
                  String[][] traceInfo = new String[traceEntry.length][6];
                  for (int j=0; j< traceEntry.length; j++)
                  {
                      // Each value sits between a pair of double quotes
                      String[] entries = traceEntry[j].split("\"");
                      for (int k = 0; k < 6; k++) {
                          traceInfo[j][k] = entries[2*k+1].trim();
                      }
                  }
                  if ((currentStates_.getStackTraceDepth() != -1
                          && traceInfo.length > currentStates_.getStackTraceDepth())
                          || currentStates_.getPackagePrefixArray() != null) {
                      traceInfo = removePackageNotRequiredFromTraceInfo(traceInfo,
                      		currentStates_.getPackagePrefixArray(),
                      		currentStates_.getStackTraceDepth());
                  }
                  if (traceInfo != null) {
                     hashCode = createHashCode(traceInfo);
                     hashCodeList.add(Integer.valueOf(hashCode));
                  }

              }
          }
    }
        return hashCodeList;
    }


    /**
     * Initialize the SqlStatementInfo map with all the statements
     * of the given xml file, including trace and incremental information.
     * 
     * @param connExecHandler the connectionHandler object used for capturing trace info 
     * @param xmlFileHelper xmlfilehelper object representing the input xml file
     * @param executionMode execution mode of the profiling exercise
     * @param baseIncrements element holding the incremental statements, or null
     * @throws SQLException
     */
    private void initializeSqlStatementKeyListAndInfoMap(ConnectionExecutionHandler connExecHandler, 
                                                         XmlFileHelper xmlFileHelper, 
                                                         Short executionMode, 
                                                         Element baseIncrements) throws SQLException
    {
        // Element references are kept only when the file being read is the output document, since
        // only output elements are updated later.
        boolean storeStmtElementAddr = false;
        boolean storeIncrmtElementAddr = false;

        if ((xmlOutputFileHelper_ == xmlInputFileHelper_) || (xmlOutputFileHelper_ == xmlFileHelper))
            storeStmtElementAddr = true;

        // With baseIncrements, each input statement that has an increment keeps the increment
        // element instead.
        if (baseIncrements != null) 
            storeIncrmtElementAddr = true;


        SqlStatementKey stmtKey = null;
        NodeList statementSetNodelist = null;
        String cursorName = null;


        // Map from statement id to the ordinal position of its incremental element
        HashMap<Integer, Integer> baseIncrementsIDs = new HashMap<Integer, Integer>(); 
        NodeList stmtIncrements = null;

        // Dynamic replacement decides below whether processed SQL text is kept.
        boolean dynReplace = currentStates_.getEnableDynamicSQLReplacement();


        // SR values
        // put the values read from the <specialRegValuesSet> tag under the <origin> tag into the map
        synchronized(srValueMap_){
            // Register vectors stored under the origin are added with their stored ids; a repeated
            // vector keeps the last id.
            NodeList originList = xmlFileHelper.getRootElement().getElementsByTagName("origin");
            if(null != originList && originList.getLength() > 0) {
                Element originInfo = (Element)originList.item(0);

                // get the nodelist with all the SR values from the input file
                Element specialRegSet = (Element) originInfo.getElementsByTagName("specialRegValuesSet").item(0);
                if(null != specialRegSet) {
                    Element specialRegValueElem = null;
                    String srValue = null;

                    NodeList specialRegValList = specialRegSet.getElementsByTagName("specialRegValue");
                    for(int i = 0; i < specialRegValList.getLength(); i++){
                        specialRegValueElem = (Element) specialRegValList.item(i);
                        srValue = specialRegValueElem.getAttribute("specialRegisterVectorValue");
                        int srValueId = Integer.parseInt(specialRegValueElem.getAttribute("specialRegValueId"));                        
                        srValueMap_.put(srValue, srValueId);
                    }
                }
            }
        }

        // Maps each increment's baseSqlID to its index and makes baseIncrementsCount_ the number
        // of increments already present.
        if (baseIncrements != null) {
            // Build baseIncrementsIDs, which is a hashmap from a statement ID to the 
            // ordinal position of the given statement in the incremental section of
            // the PQC
            stmtIncrements = baseIncrements.getElementsByTagName("sqlIncrements");
            baseIncrementsIDs = getBaseIncrements(stmtIncrements);
            baseIncrementsCount_= baseIncrementsIDs.size();
        }

        // Obtain statement parent elements (<statementSet>)
        statementSetNodelist = xmlFileHelper.getRootElement().getElementsByTagName("statementSet");
        if(null != statementSetNodelist  && statementSetNodelist.getLength() > 0){
            // captureRecord must have been set by the caller for this document.
            Element captureRecord = getCaptureRecord();

            // The lastSqlIndex attribute is used to track the ordinal position of the last statement.
            String lastSqlIndex = captureRecord.getAttribute("lastSqlIndex");
            if ((null != lastSqlIndex) && (lastSqlIndex.length() > 0)) {
                // Restores sqlIndex_ so newly captured statements continue numbering above the
                // stored ones.
                sqlIndex_ = Integer.parseInt(lastSqlIndex);
            }

            // The nonParameterizedSqlCount attribute is used to track the total number of Non-ParameterizedSql calls.
            String nonParameterizedSqlCount = captureRecord.getAttribute("nonParameterizedSqlCount");
            if ((null != nonParameterizedSqlCount) && (nonParameterizedSqlCount.length() > 0)) {
                // Restores the count and resets the not-captured count for this run, writing 0
                // back into captureRecord.
                nonParameterizeSqlCount_ = Integer.parseInt(nonParameterizedSqlCount);

                // We are initializing the HashMap.  So no non-parameterizedSQL have been captured this iteration.
                nonCapturedNonParameterizeSqlCount_ = 0;
                captureRecord.setAttribute("nonCapturedNonParameterSqlCount", String.valueOf(nonCapturedNonParameterizeSqlCount_));
            }

            // Initialize some temporary variables for all statements
            Element statementSetElement = null;
            Element packageElement = null;
            String pkgName = null;
            String conToken = null;
            int sqlCount = 0;

            // Statements from every set share one running ordinal, sqlCount.
            for (int k = 0; k < statementSetNodelist.getLength(); k++) {
                statementSetElement = (Element)statementSetNodelist.item(k);

                // Using the package elements attributes, obtain and then remember the name and consistency token
                packageElement = (Element)statementSetElement.getElementsByTagName("package").item(0);
                // Package name and token feed the metadata correlator of every statement in the
                // set.
                pkgName = packageElement.getAttribute("name");
                conToken = packageElement.getAttribute("consistencyToken");


                NodeList nodelist = statementSetElement.getElementsByTagName("statement");
                if(null != nodelist  && nodelist.getLength() > 0 ){

                    // Each stored statement becomes one SqlStatementInfo keyed like
                    // initRuntimeMapForStaticExecution's lookups.
                    for (int i = 0; i < nodelist.getLength(); i++) {                        

                        // ==>Obtain the key used to uniquely identify the statement.
                        Element stmtElement = (Element)nodelist.item(i);
                        stmtKey = SqlStatementKey.generateStmtKey(stmtElement).getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValueReadFromXML();

                        // Create the SqlStatementInfo Object
                        SqlStatementInfo stmtInfo = new SqlStatementInfo();
                        // Only store the statement element when the file is the output file of this helper.
                        if(storeStmtElementAddr)
                            stmtInfo.setOutputStatementOrIncrementElement(stmtElement);

                        // Every statement must have a prepareSql element; its text becomes the
                        // statement's SQL string.
                        stmtInfo.setSqlString(stmtElement.getElementsByTagName("prepareSql").item(0).getTextContent());

                        // ==> Obtain the attributes of the statement type.
                        Element stmtType = (Element)stmtElement.getElementsByTagName("statementType").item(0);
                        // The attribute's presence alone sets the flag, whatever its value.
                        if(stmtType.hasAttribute("isSETUsedAfterConnectionInit")){
                            stmtInfo.setIsSETUsedAfterConnectionInit();
                        }

                        // get the statementAttributes tag.
                        Element statementAttributes = (Element)stmtElement.getElementsByTagName("statementAttributes").item(0);
                        
                        // Either maxRows attribute marks maxRows as used; each value is stored
                        // only when set.
                        if(statementAttributes.hasAttribute("maxRows") || statementAttributes.hasAttribute("incrementalMaxRows")){
                            // set the maxRowsInvoked flag true
                            stmtInfo.setMaxRowsInvoked(true);

                            // get the value of incremental max rows and max rows and set it in stmtInfo.
                            String maxRowsValue = null;
                            if(statementAttributes.hasAttribute("incrementalMaxRows")){
                                maxRowsValue = statementAttributes.getAttribute("incrementalMaxRows");

                                if(StaticProfileConstants.isValueSet(maxRowsValue)){
                                    stmtInfo.setMaxRowsIncrementalValue(Integer.parseInt(maxRowsValue));
                                }
                            }
                            if(statementAttributes.hasAttribute("maxRows")){
                                maxRowsValue = statementAttributes.getAttribute("maxRows");
                                if(StaticProfileConstants.isValueSet(maxRowsValue)){
                                    stmtInfo.setMaxRowsValue(Integer.parseInt(maxRowsValue));
                                }
                            }
                        }

                        // An absent isBindable reads as "", which is neither false nor execution
                        // mode 8, so it does not make the statement eligible.
                        String isBindable = statementAttributes.getAttribute("isBindable");

                        // Check whether the sql is eligible for the dynamic sql replacement.
                        boolean sqlIsEligableForDynamicSqlReplacement = dynReplace
                                && (isBindable.equalsIgnoreCase("false") || (executionMode.shortValue() == 8))
                                && !stmtKey.areAutoGenKeysRequested();

                        // Get the processed SQL from the xml file and store the value in SqlStatementInfo object.
                        String processedSql = XmlFileHelper.getElementTextValue(stmtElement, "processedSql", null);
                        // setProcessedSQL records whether text is set, but keeps the text only
                        // when the statement is eligible for dynamic replacement.
                        if (null != processedSql){
                            stmtInfo.setProcessedSQL(processedSql, sqlIsEligableForDynamicSqlReplacement);
                        }


                        // ==>Add the metadata correlator.  This includes the pkgname, consistency token, and statement id.
                        String id = stmtElement.getAttribute("id");
                        // The correlator combines the package name, consistency token and
                        // statement id.
                        stmtInfo.setMetadataCorrelator(pkgName, conToken, id);

                        // A non-numeric id throws NumberFormatException.
                        stmtInfo.setStmtId(Integer.valueOf(id));

                        // ==> Handle the incremental trace info
                        NodeList baseDefTraces = null;
                        NodeList baseExeTraces = null;

                        String specialRegValueId = null;
                        // See if there are any captured incremental statements with the same ID as the current statement
                        // If so, collect from it the trace information
                        if (baseIncrementsIDs.containsKey(Integer.parseInt(id))) {
                            // A matching increment contributes its traces to the hash lists below
                            // and its register ids to the incremental list.
                            int baseIncrementsOrdinalPos = baseIncrementsIDs.get(Integer.parseInt(id));                                
                            baseDefTraces = ((Element)stmtIncrements.item(baseIncrementsOrdinalPos)).getElementsByTagName("defTrace");
                            baseExeTraces = ((Element)stmtIncrements.item(baseIncrementsOrdinalPos)).getElementsByTagName("exeTrace");

                            //Store the incremental statement attributes to sqlStatementInfo
                            if(((Element)stmtIncrements.item(baseIncrementsOrdinalPos)).hasAttribute("incrementalSpecialRegValuesUsed")){
                                // The increment's register id list is appended as one
                                // comma-separated entry.
                                specialRegValueId = ((Element)stmtIncrements.item(baseIncrementsOrdinalPos)).getAttribute("incrementalSpecialRegValuesUsed");                                                
                            }                            

                            if(null != specialRegValueId && specialRegValueId.length() > 0){
                                stmtInfo.addToIncrementalSRId(specialRegValueId);                                
                            }


                            // Recording the position stops createSqlIncrement from adding a second
                            // increment for this statement.
                            stmtInfo.setBaseIncrementsOrdinalPos_(baseIncrementsOrdinalPos);

                            // When reading with baseIncrements, the increment element replaces any
                            // statement element stored above.
                            if(storeIncrmtElementAddr)
                                stmtInfo.setOutputStatementOrIncrementElement((Element)stmtIncrements.item(baseIncrementsOrdinalPos));
                        }

                        // Check for the attribute which contains the incremental special register value ids
                        if(statementAttributes.hasAttribute("incrementalSpecialRegValuesUsed")){
                            // The statement's own incremental ids are appended after the
                            // increment's ids.
                            specialRegValueId = statementAttributes.getAttribute("incrementalSpecialRegValuesUsed");                        	                               
                            if(null != specialRegValueId && specialRegValueId.length() > 0){
                                stmtInfo.addToIncrementalSRId(specialRegValueId);
                            }                             
                        }

                        if(null != stmtInfo.getIncrementalSRIds()){
                            // Increment and statement ids are merged, sorted and deduplicated,
                            // e.g. "3,1" plus "1" gives "1,3".
                            stmtInfo.setIncrementalSRIds(uniquify(stmtInfo.getIncrementalSRIds()));
                        }

                        // Check for the attribute which contains the special register value ids
                        if(statementAttributes.hasAttribute("specialRegValuesUsed")){
                            // specialRegValuesUsed is kept apart from the incremental ids;
                            // checkIfNewSpecialRegSetId searches both lists.
                            specialRegValueId = statementAttributes.getAttribute("specialRegValuesUsed");
                            if(null != specialRegValueId && specialRegValueId.length() > 0){
                                stmtInfo.setSRIds(specialRegValueId);
                            }
                        }

                        // Add named parameter info and create a Map to hold named parameter as keys & ordinal position
                        // as values. E.g A1-[1,2,3] A2-[1] etc.
                        NodeList paramList = ((Element)nodelist.item(i)).getElementsByTagName("parameter");                

                        // Parameters are searched anywhere below the statement, including result
                        // set metadata if it used the same tag.
                        if ((null != paramList) && (paramList.getLength() > 0)) {
                            // columnName would contain named parameters
                            String markerName = ((Element)paramList.item(0)).getAttribute("columnName"); 
                            // Built only when the first parameter's columnName looks like a name
                            // rather than a number.
                            HashMap<String, ArrayList<Integer>> paramInfo = null;

                            // Skip the named parameter map if markerName is null, blank or its first char is a digit.
                            if ((null != markerName) && (markerName.length() != 0) && !Character.isDigit(markerName.charAt(0))) {
                                // Maps each parameter name to its one-based positions.
                                paramInfo = createNamedParameterInfoMap(paramList);

                                stmtInfo.setNamedParamInfoMap(paramInfo);

                            }

                        }


                        // ==>
                        // ==> Handle the trace at this particular iteration.
                        // ==> Get the trace defn trace list and create a structure to hold the hash value of each trace
                        //     in the list.  This makes it faster to check if a newly discovered trace is already in 
                        //     the existing trace list.
                        ArrayList<Integer> hashCodeList = null;
                        // Traces are read only when the statement has a traceInfo element.
                        Element traceInfo = (Element)((Element)nodelist.item(i)).getElementsByTagName("traceInfo").item(0);
                        if (null != traceInfo) {                            
                            Element defTrace = (Element)((Element)nodelist.item(i)).getElementsByTagName("sqlDefinitionStackTraces").item(0);
                            if (null != defTrace) {
                                NodeList defTraceList = defTrace.getElementsByTagName("trace");

                                // ==> Add the trace from the current run to the hash code list 
                                hashCodeList = createHashCodeList(connExecHandler, defTraceList, baseDefTraces);
                                // The hash list lets captureDefinitionTrace recognise a trace that
                                // is already stored without comparing the whole trace.
                                stmtInfo.setDefTraceHashcodeList(hashCodeList);
                            }         


                            Element exeTrace = (Element)((Element)nodelist.item(i)).getElementsByTagName("sqlExecutionStackTraces").item(0);
                            if (null != exeTrace) {
                                NodeList exeTraceList = exeTrace.getElementsByTagName("trace");

                                // Execution traces are hashed the same way and together with the
                                // increment's execution traces.
                                hashCodeList = createHashCodeList(connExecHandler, exeTraceList, baseExeTraces);
                                stmtInfo.setExeTraceHashcodeList(hashCodeList);
                            }
                        }

                        // Get max stmt execution time
                        Element stmtExecTimeEle =(Element)stmtElement.getElementsByTagName("maxStmtExecutionTime").item(0);
                        // Stored statistics are loaded so setCaptureStats only raises them.
                        if (null != stmtExecTimeEle){
                            String tempStr = stmtExecTimeEle.getTextContent();
                            stmtInfo.setStmtExecutionTime(Long.parseLong(tempStr));
                        }

                        // Store the stmtElement batch count and execution time into the stmtInfo object.                            
                        Element stmtBatchCountEle =(Element)stmtElement.getElementsByTagName("maxBatchCount").item(0);
                        // A maxBatchCount element must be accompanied by batchExecutionTime;
                        // otherwise a NullPointerException follows.
                        if (null != stmtBatchCountEle){
                            String tempStr = stmtBatchCountEle.getTextContent();
                            stmtInfo.setBatchCount(Integer.parseInt(tempStr));

                            Element batchExecEle = (Element)stmtElement.getElementsByTagName("batchExecutionTime").item(0);
                            tempStr = batchExecEle.getTextContent();
                            stmtInfo.setBatchExecutionTime(Long.parseLong(tempStr));
                        }                            

                        // The position is the input count plus the running count across every set
                        // of this file.
                        updateOrdinalPosition(stmtInfo, sqlCount);                            

                        // set the capturedStmtFlag
                        stmtInfo.setStatementInfoCaptured(true);

                        // Store the newly constructed sqlkey with SQLstatementINfoMap;
                        SqlStatementInfoMap_.put(stmtKey, stmtInfo);                           

                        // ==> Handle any cursor names. 
                        cursorName = statementAttributes.getAttribute("cursorName");
                        // Non-empty cursor names are stored on the info just added to the map.
                        if (cursorName != null && cursorName.length() > 0)
                            addCursorNameToSqlStmtInfoMap(stmtKey, cursorName);

                        // Advances for every statement, including those without traces or
                        // statistics.
                        sqlCount++;    


                    }//for loop for statements

                }


            }//for loop for statementsets
        }

    }

    /**
     * Private utility method take a comma separated srId list
     * and return the sorted, uniquified string.
     *
     * @param specialRegValueId comma separated ids
     * @return the uniquified ids
     */
    private String uniquify(String specialRegValueId){
        // Sorting is lexicographic, so "10" sorts before "2": "2,10,2" gives "10,2"; an empty
        // input gives "".
        String[] tokens = specialRegValueId.split(",");
        String unique = "";

        Arrays.sort(tokens);

        for(int i = 0; i < tokens.length ; i++){
            // Equal tokens are adjacent after sorting, so comparing with the previous one drops
            // duplicates.
            if(i > 0 && tokens[i].equals(tokens[i-1])){
                //do nothing
            }
            else{
                if(unique.length() > 0){
                    unique = unique+","+tokens[i];
                }
                else{
                    unique = tokens[i];
                }
            }

        }
        return unique;
    }


    /**
     * Utility method to create an in memory Hash Map of the named parameter markers
     * from the input list of parameters.
     * 
     * The columnName attribute is used as the key and the one based ordinal positions
     * of each parameter marker are stored in a list as the value.
     *
     * @param paramList
     * @return
     */
    private HashMap<String, ArrayList<Integer>> createNamedParameterInfoMap(NodeList paramList) {

        // Example: names A, B, A give {A:[1,3], B:[2]}; an empty list gives an empty map.
        HashMap<String, ArrayList<Integer>> info = new HashMap<String, ArrayList<Integer>>(); 
        for (int i = 0; i < paramList.getLength(); i++) {

            String paramName = ((Element)paramList.item(i)).getAttribute("columnName");
            ArrayList<Integer> a;
            if (info.containsKey(paramName)) {
                a = (ArrayList<Integer>) info.get(paramName);
                // ordinal positions of named parameters are one based
                a.add(i + 1);
                // Putting the same list back leaves the map unchanged; the list was already
                // updated in place.
                info.put(paramName, a);
            } else {
                a = new ArrayList<Integer>();
                a.add(i + 1);
                info.put(paramName, a);
            }
        }
        return info;
    }


    /**
     * Utility method to create an empty 'package' child element of
     * the given statementSet element and assign it a new consistency token.
     * 
     * @param statementSetElement the statementSet element
     */
    private void createPkgLevelElements(Element statementSetElement){

        // The package has an empty name, version, collection and bind options, with isBindable
        // true.
        Element pckgElem = xmlOutputFileHelper_.getXmlDocument().createElement("package");
        String prefix = "";

        pckgElem.setAttribute("name", "");
        pckgElem.setAttribute("isBindable", "true");
        pckgElem.setAttribute("version", prefix);
        pckgElem.setAttribute("collection", prefix);
        pckgElem.setAttribute("bindOptions", prefix);
        // add it back to statementSetelement
        statementSetElement.appendChild(pckgElem);
        // set the consistency token.
        XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed( statementSetElement,  0 );
        return;



    }


    /**
     * Create table XML elements for the metadata of either a result set or a parameter set.
     */
    protected void createMetaDataElements(Element stmtElem, Object metaDataObj, String topElementName, String lowerElementName, int resultSetConcurrency, HashMap<String, int[]> markerMap) {
        
        // The metadata object must be a ColumnMetaData; anything else throws ClassCastException.
        ColumnMetaData metaData = (ColumnMetaData) metaDataObj;
        String[] sqlNames = metaData.sqlNames;
        String[] sqlLabels = metaData.sqlLabels;
        boolean[] nullables = metaData.nullables;
        int[] sqlTypes = metaData.sqlTypes;
        int[] sqlPrecisions = metaData.sqlPrecisions;
        int[] sqlScales = metaData.sqlScales;
        int[] sqlCcsids = metaData.sqlCcsids;
        long[] sqlLengths = metaData.sqlLengths;
        short[] sqlxParmmodes = metaData.sqlxParmmodes;
        boolean[] isArray = metaData.isArray;
        int[] sqlxUpdatables = metaData.sqlxUpdatables;
        String[] sqlxRdbnams = metaData.sqlxRdbnams;
        String[] sqlxSchemas = metaData.sqlxSchemas;
        String[] sqlxBasenames = metaData.sqlxBasenames;
        String[] sqlxNames = metaData.sqlxNames;
        short[] sqlxOptlcks = metaData.sqlxOptlcks;
        short[] sqlUnnameds = metaData.sqlUnnameds;
        int columns = metaData.columns;

        // maxStringUnitBits is passed as null, so this path never writes that attribute.
        createMetaDataElements(stmtElem, topElementName, lowerElementName, markerMap,
                sqlNames, sqlLabels,
                nullables,
                sqlTypes,
                sqlPrecisions,
                sqlScales,
                sqlCcsids,
                sqlLengths,
                sqlxParmmodes,
                isArray,
                sqlxUpdatables,
                sqlxRdbnams,
                sqlxSchemas,
                sqlxBasenames,
                sqlxNames,
                sqlxOptlcks,
                sqlUnnameds,
                null,
                columns);
    }

    protected void createMetaDataElements(Element stmtElem, String topElementName, String lowerElementName,
            HashMap<String, int[]> markerMap,
            String[] sqlNames, String[] sqlLabels, boolean[] nullables, int[] sqlTypes,
            int[] sqlPrecisions, int[] sqlScales, int[] sqlCcsids, long[] sqlLengths,
            short[] sqlxParmmodes, boolean[] isArray, int[] sqlxUpdatables, String[] sqlxRdbnams,
            String[] sqlxSchemas, String[] sqlxBasenames, String[] sqlxNames, short[] sqlxOptlcks,
            short[] sqlUnnameds, short[] maxStringUnitBits, int columns) {
        Element metaDataElement = null;
        String attribValueStr = null;
        Set<String> keys = null;
        boolean toContinue = true;

        // One top element per call, holding one child per column.
        Element topElement = xmlOutputFileHelper_.getXmlDocument().createElement(topElementName);

        for (int i=0; i < columns; i++) {

            metaDataElement = xmlOutputFileHelper_.getXmlDocument().createElement(lowerElementName);

            // A name present in the array is written as columnName, possibly replaced below for
            // parameters.
            attribValueStr = (sqlNames != null && sqlNames[i] != null) ? sqlNames[i] : null;
            if (lowerElementName.equals("parameter")) {
                // If the parameter name is a number, then prepend a "p" to it.
                if (attribValueStr != null && attribValueStr.matches("\\d+")) {
                    // A parameter named only by digits gets a p prefix, e.g. "3" becomes "p3".
                    attribValueStr = "p" + attribValueStr;
                }

                // Check the named parameter map for the column name of named parameter
                // using the one based ordinal position
                if (markerMap != null) {
                    // A marker map replaces the name by one-based position, e.g. {"id":[1,3]}
                    // names parameters 1 and 3 "id"; the first matching key found by the map's
                    // iteration wins.
                    keys = markerMap.keySet();
                    toContinue = true;
                    for (Iterator j = keys.iterator(); j.hasNext() && toContinue; ) {
                        String key = (String)j.next();
                        int[] pos = (int[])markerMap.get(key);
                        for (int k = 0; k < pos.length; k++) {
                            if (pos[k] == (i+1)) {
                                // get the parametername that matched the ordinal position
                                attribValueStr = key;
                                toContinue = false;
                                break;
                            }
                        }
                    }
                }
            }
            setAttributeIfNotNull("columnName", metaDataElement, attribValueStr);

            if (sqlLabels != null && sqlLabels[i] != null){
                attribValueStr = sqlLabels[i];
            }else{
                attribValueStr =  null;
            }

            setAttributeIfNotNull("columnLabel", metaDataElement, attribValueStr);

            // Only false is written; readers default nullable to true.
            if (!nullables[i])
                setAttribute("nullable", metaDataElement, "false");

            // Zero values are omitted, and readers default them back to 0; parameterMode reads
            // back as 1 when omitted.
            setAttributeIfNonZero("db2type", metaDataElement, sqlTypes[i]);
            setAttributeIfNonZero("precision", metaDataElement, sqlPrecisions[i]);
            setAttributeIfNonZero("scale", metaDataElement, sqlScales[i]);
            setAttributeIfNonZero("ccsid", metaDataElement, sqlCcsids[i]);	
            setAttributeIfNonZero("length", metaDataElement, sqlLengths[i]);
            setAttributeIfNonZero("parameterMode", metaDataElement, sqlxParmmodes[i]);

            // Only true is written; readers default isArray to false.
            if (isArray[i])
                setAttribute("isArray", metaDataElement, "true");
            
            // The optional arrays are used only when present and non-empty, and then must cover
            // every column index.
            if (sqlxUpdatables != null && sqlxUpdatables.length > 0)
                setAttributeIfNonZero("updatable", metaDataElement, sqlxUpdatables[i]);
            if (sqlxRdbnams != null && sqlxRdbnams.length > 0)
                setAttributeIfNotNullOrEmpty("databaseName", metaDataElement, sqlxRdbnams[i]);
            if (sqlxSchemas != null && sqlxSchemas.length > 0)
                setAttributeIfNotNullOrEmpty("databaseSchema", metaDataElement, sqlxSchemas[i]);
            if (sqlxBasenames != null && sqlxBasenames.length > 0)
                setAttributeIfNotNullOrEmpty("tableName", metaDataElement, sqlxBasenames[i]);
            if (sqlxNames != null && sqlxNames.length > 0)
                setAttributeIfNotNullOrEmpty("columnNameX", metaDataElement, sqlxNames[i]);
            if (sqlxOptlcks != null && sqlxOptlcks.length > 0)
                setAttributeIfNonZero("optimisticLock", metaDataElement, sqlxOptlcks[i]);
            // unnamedColumn and maxStringUnitBits are written only for non-zero values.
            if (sqlUnnameds != null && sqlUnnameds.length > 0) {
                if (sqlUnnameds[i] != 0) {
                    setAttribute("unnamedColumn", metaDataElement, sqlUnnameds[i] + "");
                }
            }
            if (maxStringUnitBits != null && maxStringUnitBits.length > 0) {
                if (maxStringUnitBits[i] != 0) {
                    setAttribute("maxStringUnitBits", metaDataElement, maxStringUnitBits[i] + "");
                }
            }

            topElement.appendChild(metaDataElement);
        }
        // The top element is attached after all its columns are built.
        stmtElem.appendChild(topElement);
    }


    /**
     * Attribute setting utility methods.
     */
    private void setAttributeIfNotNull(String xmlTagName, Element metaDataElement, String attribValueStr){
        // A null value leaves the attribute absent, so readers see their defaults.
        if(null != attribValueStr){
            metaDataElement.setAttribute(xmlTagName,attribValueStr);
        }
    }
    private void setAttributeIfNotNullOrEmpty(String xmlTagName, Element metaDataElement, String attribValueStr){
        // Null and empty values are both skipped.
        if((null != attribValueStr)&&(!"".equals(attribValueStr))){
            metaDataElement.setAttribute(xmlTagName,attribValueStr);
        }
    }
    private void setAttribute(String xmlTagName, Element metaDataElement, String attribValueStr){
        // Writes unconditionally; callers use it for values that are always meaningful.
        metaDataElement.setAttribute(xmlTagName,attribValueStr);
    }
    private void setAttributeIfNonZero(String xmlTagName, Element metaDataElement, int attribValueInt){
        // Zero is the value readers assume for an absent attribute, so it is not written.
        if(attribValueInt != 0){
            metaDataElement.setAttribute(xmlTagName,attribValueInt+"");
        }
    }

    private void setAttributeIfNonZero(String xmlTagName, Element metaDataElement, long attribValueInt){
        // Same rule for long values such as lengths.
        if(attribValueInt != 0){
            metaDataElement.setAttribute(xmlTagName,attribValueInt+"");
        }
    }

    /**
     * Take a trace and derive a hashcode for that trace and add the hashcode and the trace to the stmtInfo if the    
     * hashcode is different from the hashcodes of all the traces added so far.
     * Helps in faster comparison for better capture performance.
     * 
     * 
     * @param newTrace two dimensional array containing the stack trace
     * @param stmtInfo statement info to add the trace to
     * */
    public void captureDefinitionTrace(String[][] newTrace, SqlStatementInfo stmtInfo)
    throws SQLException{

        // A null trace is ignored. Duplicates are detected by hash alone, so two traces whose
        // strings hash equal are stored only once.
        if(null != newTrace){

            // The hash covers every field of every frame, in the form createHashCode builds.
            int code = createHashCode(newTrace);

            ArrayList<Integer> traceList = stmtInfo.getDefTraceHashcodeList();

            // Add the new trace if the trace list is null or it does not already contain the new trace.                    
            if (null != traceList){
                // A new hash is added together with the full trace, which persistIncrementsToDOM
                // later writes out and then clears.
                if (!traceList.contains(code)) {
                    traceList.add(code);
                    stmtInfo.addDefTrace(newTrace);
                }
            }
            else{
                // The first trace creates the hash list, so later counts come from its size.
                traceList = new ArrayList<Integer>();
                traceList.add(code);
                stmtInfo.addDefTrace(newTrace);
                stmtInfo.setDefTraceHashcodeList(traceList);
            }
        }
    }

    /**
     * Builds a string holding each trace entry as six double-quoted, space separated fields, one entry per line.
     * 
     * @param newTrace two dimensional array containing the stack trace
     * */
    private String createTraceString(String[][] newTrace){
        // Example: the frame ["C","p","F.java","false","12","m"] gives "\"C\" \"p\" \"F.java\"
        // \"false\" \"12\" \"m\"" and a newline; null fields appear as the text null.
        String traceValue= "";
        for(int i=0;i<newTrace.length;i++){

            traceValue = traceValue 
            + "\""+newTrace[i][0]+"\" "
            + "\""+newTrace[i][1]+"\" "
            + "\""+newTrace[i][2]+"\" "
            + "\""+newTrace[i][3]+"\" "
            + "\""+newTrace[i][4]+"\" "
            + "\""+newTrace[i][5]+"\"" + "\n";
        }
        return traceValue;
    }
	
	
	public void captureExecutionTrace(String[][] newTrace, SqlStatementInfo stmtInfo) throws SQLException 
	{
		 // Mirrors captureDefinitionTrace for execution traces, which go into the separate
		 // execution hash list.
		 if (newTrace != null) {
			
			int code = createHashCode(newTrace);
			ArrayList<Integer> traceList = stmtInfo.getExeTraceHashcodeList();

			if (traceList != null) {
				if (!traceList.contains(code)) {
					traceList.add(code);
					stmtInfo.addExeTrace(newTrace);
				}
			}else {
				traceList = new ArrayList<Integer>();
				traceList.add(code);
				stmtInfo.addExeTrace(newTrace);
				stmtInfo.setExeTraceHashcodeList(traceList);
			}
		}
	}

	
	public void captureTrace(String[][] definitionTrace, String[][] executionTrace, 
			int maxStackTraces, SqlStatementInfo stmtInfo) throws SQLException 
	{
		// A limit of -1 means unlimited; each kind of trace is checked against the limit on its
		// own.
		if(maxStackTraces == -1 || stmtInfo.countDefinitionTraces() < maxStackTraces)
			captureDefinitionTrace(definitionTrace, stmtInfo);

		if(maxStackTraces == -1 || stmtInfo.countExecutionTraces() < maxStackTraces)
			captureExecutionTrace(executionTrace, stmtInfo);
	}
	


	public void captureBatchingExecutionTrace(ArrayList<SqlStatementKey> stmtKeyList, Integer depth, int maxStackTraces, String[] prefixArray) throws SQLException 
	{
			String[][] multipleTrace = null;
			SqlStatementInfo stmtInfo = null;
			
			// A zero limit or zero depth captures no traces at all.
			if(maxStackTraces != 0 && depth != 0)
			{
				for(int i = 0; i < stmtKeyList.size(); i++)
				{
					// The lookup holds the map's lock and the trace update holds the statement's
					// lock, matching the order used by persistIncrementsToDOM.
					synchronized(getSqlStatementInfoMap())
					{
						// Every key in the list must be in the map, since a null info fails at the
						// synchronized statement below.
						stmtInfo = getSqlStatementInfoMap().get(stmtKeyList.get(i));
					}

					synchronized(stmtInfo)
					{
						if(maxStackTraces == -1 || stmtInfo.countExecutionTraces() < maxStackTraces)
						{
							// The trace is built once from the current stack and reused for every
							// statement of the batch.
							if (multipleTrace == null)
								multipleTrace = createMultiLevelTraceInfo(depth, prefixArray);

							captureExecutionTrace(multipleTrace, stmtInfo);
						}
					}
				}
			}
	}


	//////////////////////////////////////////////////////////
	// 
	// createHashCode
	//
	//
	private int createHashCode(String[][] newTrace) {
		// Each field is tagged with its digit before joining, so values cannot shift across field
		// boundaries; null fields are skipped, and a null isNative counts as "false".
		String str = "";
		String isNative = "false";

		for (int i = 0; i < newTrace.length; i++) {
			String classFile = newTrace[i][0];

			if (classFile != null)
				str += "1" + classFile;

			String containingPkg = newTrace[i][1];
			if (containingPkg != null)
				str += "2" + containingPkg;

			String fileName = newTrace[i][2];
			if (fileName != null)
				str += "3" + fileName;

			// A stored trace without an isNative attribute has null here, so it hashes the same as
			// a new trace with "false".
			isNative = newTrace[i][3];
			if (isNative != null)
				str += "4" + isNative;
			else
				str += "4" + "false";

			String lineNo = newTrace[i][4];
			if (lineNo != null)
				str += "5" + lineNo;

			String method = newTrace[i][5];
			if (method != null)
				str += "6" + method;
		}

		// String.hashCode is used; equal strings always give equal codes, while different strings
		// may collide.
		return str.hashCode();
	}


	///////////////////////////////////////////////////////////////////////
	//
	// createMultiplStackTraceElement
	//
	private Element createMultiplStackTraceElement(String[][] traceInfo){
		// Builds one trace element with one traceEntry per frame, in frame order.
		Element trace = xmlOutputFileHelper_.getXmlDocument().createElement("trace");

		for (int i = 0; i < traceInfo.length; i++) {
			Element traceEntry = xmlOutputFileHelper_.getXmlDocument().createElement("traceEntry");
			traceEntry.setAttribute("classFile", traceInfo[i][0]);
			traceEntry.setAttribute("containingPkg", traceInfo[i][1]);
			traceEntry.setAttribute("fileName", traceInfo[i][2]);
			
			// isNative is only written when it is true
			if ("true".equals(traceInfo[i][3])){
				// isNative is written only when true, so readers see null for other frames.
				traceEntry.setAttribute("isNative", traceInfo[i][3]);
			}

			// lineNo can be empty
			traceEntry.setAttribute("lineNo", traceInfo[i][4]);
			// lineNo is written even when empty, matching the empty text used for native frames.
			traceEntry.setAttribute("method", traceInfo[i][5]);

			trace.appendChild(traceEntry);
		}
	
		return trace;
	}



	/////////////////////////////////////////////
	// 
	// createMultiLevelTraceInfo
	//
	public String[][] createMultiLevelTraceInfo(Integer traceDepth, String[] prefixArray) 
	{
		// Throwing and catching an exception is used to read the current stack frames.
		Exception exp = null;
        StackTraceElement[] stElem = null;
        
        try
        {
            throw new Exception("pureQuery Stack");
        } 
        catch (Exception e)
        {
            exp = e;
            stElem = exp.getStackTrace();
            
    		// The first $Proxy frame marks where the application call entered the proxy; without
    		// one the scan starts at index 0.
    		int proxyIndex = getProxyLocationInTrace(stElem);
    		String pkgName = null;
    		String className = null;

    		String fileName = null;
    		ArrayList<String[]> traceInfo = new ArrayList<String[]>();
    		if (proxyIndex < 0) {
    			proxyIndex = 0;
            }

    		// search backwards from the proxy frame for a transition entry
    		String[] entry = setupTransitionEntry(stElem, proxyIndex);

    		// The transition entry, when found, is placed first.
    		if (entry != null) {
    			traceInfo.add(entry);    				    			
    		}
    		
    		// -1 means no depth limit; the transition entry counts toward the depth.
    		int maxTraceNum = traceDepth;
    		// Only frames after the proxy frame are recorded, i.e. the application's callers.
    		for (int i = (proxyIndex + 1); i < stElem.length && (maxTraceNum == -1 || traceInfo.size() < maxTraceNum ); i++) {
    			String[] traceInfoRec = new String[6];
    			String fullName = stElem[i].getClassName();
    			// lastIndexOf gives -1 for a class in the default package, which then gets an
    			// empty package name.
    			int index = fullName.lastIndexOf('.');

    			if (fullName != null) {
    				if (index != -1) {
    					className = fullName.substring(index + 1);
                    } else {
                        className = fullName;                    
                    }
                }    			

    			if (className != null) {
    				if (index != -1) {
    					pkgName = fullName.substring(0, index);
                    } else {
                        pkgName = "";
                    }

    				traceInfoRec[0] = className;    				
    				traceInfoRec[1] = pkgName;    				
                }

    			fileName = stElem[i].getFileName(); 				

    			if (fileName == null) {
    				traceInfoRec[2] =  "Unknown Source";
                } else {
                    traceInfoRec[2] = fileName;    				
                }

    			// A line number of 0, or a native frame, gives empty line text.
    			if (stElem[i].getLineNumber() != 0 && !stElem[i].isNativeMethod()) {
    				traceInfoRec[4] = String.valueOf(stElem[i].getLineNumber());
                } else {
                    traceInfoRec[4] = "";
                }

    			// The native flag is stored as "true" or "false", so createHashCode never sees
    			// null for new traces.
    			traceInfoRec[3] = String.valueOf(stElem[i].isNativeMethod());

    			if (stElem[i].getMethodName() != null) { 
    				traceInfoRec[5] = stElem[i].getMethodName();                    	
                }

    			// Frames from the proxy package lose their file name and line number.
    			if (pkgName.startsWith(proxyPackage__)) {
    				 traceInfoRec[2] =  "Unknown Source";
    				 traceInfoRec[4] =  "";
                }    				    			    			   			    		
    				
    			traceInfo.add(traceInfoRec); 	
            }

    		
    		// The list becomes an array with one six-field row per frame.
    		String[][] traceInfoArray = (String[][]) traceInfo.toArray(new String[traceInfo.size()][]);
    		// With a prefix list, frames from excluded packages are removed as in
    		// removePackageNotRequiredFromTraceInfo.
    		if(prefixArray != null)
    			traceInfoArray = removePackageNotRequiredFromTraceInfo(traceInfoArray,prefixArray,traceDepth);
    		return traceInfoArray;
        }
	}



	///////////////////////////////////////////
	// 
	// setupTransitionEntry
	//
	private String[] setupTransitionEntry(StackTraceElement[] stElem, int proxyIndex) 
	{	
		String className = null;
		String pkgName = null;
		String[] entry = new String[6];

		// The method name comes from the proxy frame itself, not from the handler frame.
		String methodName = stElem[proxyIndex].getMethodName();
		
		// Scans toward the top of the stack, lower indexes, from just above the proxy frame,
		// stopping at the first handler class listed in transitionEntries_.
		for (int i = (proxyIndex - 1); i >= 0; i--) {
			String fullName = stElem[i].getClassName();
			int index = fullName.lastIndexOf('.');
			
			if (fullName != null) {
				if (index != -1)
					className = fullName.substring(index + 1);
				else
					className = fullName;
			}

			// The simple class name is matched by binary search, so the array must be sorted, as
			// the constructor ensures.
			if (Arrays.binarySearch(transitionEntries_, className) >= 0) {
				entry[0] = className;
				
				if (className != null) {					
					if (index != -1)
						pkgName = fullName.substring(0, index);
					else
						pkgName = "";
				}
								
				entry[1] = pkgName;
				// The entry has no file, no line and a false native flag.
				entry[2] = "Unknown Source";
				entry[3] = "false";
				entry[4] = "";
				entry[5] = methodName;

				return entry;
			}
		}
		
		// Null when no handler frame lies above the proxy frame, which includes a proxy index of
		// 0.
		return null;
	}

	///////////////////////////////////////////////////
	//
	//	removePackageNotRequiredFromTraceInfo
	//	- this method removes frames whose package starts with one of the given prefixes
	//
	private String[][] removePackageNotRequiredFromTraceInfo(String[][] traceInfo,String[] prefixArray, int traceDepth) {
		String pkgName = null;
		boolean firstPkgExcluded = false;
		String[] ele = null;
		int length = 0;
		// An empty trace gives null.
		if(traceInfo.length == 0)
			return null;
		if(prefixArray != null){
			int idx = 0;
			// A leading $Proxy frame is always kept and counted, and the package test starts at
			// the next frame.
			if(traceInfo[idx][0].contains("$Proxy")){  
				idx=1;
				length=1;
			}
			// A trace that holds only the proxy frame gives null.
			if(traceInfo.length-1 < idx)
				return null;
			pkgName = traceInfo[idx][1];
			// Excluded frames are set to null; the last frame of a leading excluded run is moved
			// into the slot just before the first kept frame.
			if(!checkIfPackageRequired(pkgName, prefixArray)){
				firstPkgExcluded = true;
				ele = traceInfo[idx];
				traceInfo[idx] = null;
			}else
				length++;
			
			
			int i=0;
			for(i=idx+1;i<traceInfo.length;i++){
				pkgName = traceInfo[i][1];
				if(prefixArray != null){
					// Example with prefix x: packages x.a, x.b, app.c, x.d give x.b, app.c,
					// because only the leading excluded run keeps its last frame.
					if(!checkIfPackageRequired(pkgName, prefixArray)){
						if(firstPkgExcluded)
							ele = traceInfo[i];
						traceInfo[i]=null;
					}else{
						if(firstPkgExcluded){
							firstPkgExcluded = false;
							traceInfo[i-1] = ele;
							length++;
						}
						length++;
					}
				}else
					length++;
			}
			// If every frame from the start was excluded, the deepest frame is kept so the trace
			// is not empty.
			if(firstPkgExcluded){
				firstPkgExcluded = false;
				traceInfo[i-1] = ele;
				length++;
			}
		}else
			length = traceDepth;
		// Without prefixes, length is traceDepth, so the copy keeps the first traceDepth frames.
		if (length == 0)
			return null;
		String[][] newTrace = new String[length][6];
		int j = 0;
		// Copies the non-null frames in order until length rows are filled.
		for(int i=0; i< traceInfo.length && j < length;i++){
			if(traceInfo[i] != null){
				newTrace[j] = traceInfo[i];
				j++;
			}
		}
		return newTrace;
	}
	
	
	//////////////////////////////////////////////////
	//
	//	checkIfPackageRequired
	//
	private boolean checkIfPackageRequired(String pkgName, String[] prefixArray) 
	{
		// Compares with trailing dots, so prefix "com.x" matches "com.x" and "com.x.y" but not
		// "com.xy".
		String dotPkgName;
		
		if(pkgName.endsWith(".")){
			dotPkgName = pkgName;
		}
		else{
			dotPkgName = pkgName + ".";
		}
		
		for(String element : prefixArray)
		{
			String dotString;
			
			if(element.endsWith(".")){
				dotString = element;
			}
			else{
				dotString = element + ".";
			}
			
			if(dotPkgName.startsWith(dotString)){
				// false means the package is excluded from traces.
				return false;
			}
		}
		
		return true;
	}


	///////////////////////////////////////////////////////
	//
	//	getProxyLocationInTrace
	//
	public static int getProxyLocationInTrace(StackTraceElement[] stElem) {
		// Finds the first frame whose simple class name starts with $Proxy, as JDK dynamic proxy
		// classes are named, e.g. "$Proxy12"; -1 when there is none.
		int index = -1;

		for (int i = 0; i < stElem.length; i++) {
			String className = stElem[i].getClassName();
			int lastDot = className.lastIndexOf('.');
			if(lastDot > -1)
				className = className.substring(lastDot + 1);

			if (className.startsWith("$Proxy")) {
				return i;
			}
		}

		return index;
	}




	/**
	 * Per-statement state shared by loading, capture and persisting. Capture threads change
	 * counters and traces under the instance's own lock, and persistIncrementsToDOM writes them
	 * into the element recorded in outputStatementOrIncrementElement_.
	 */
	public class SqlStatementInfo 
	{
		/**
		 * True once the statement has an element in the output, either a statement element or a
		 * sqlIncrements element.
		 */
		boolean isStatementInfoCaptured_;
		/**
		 * Points at the statement element in the output document, or at the statement's
		 * sqlIncrements element when it lives in a separate input profile.
		 */
		Element outputStatementOrIncrementElement_;
		String sqlString_;
		Object parameterMetaData_;
		Object resultSetMetaData_;
		String cursorName_;
		String posUpdateCursor_;
		String cursorAttributes_;
		String[] sqlStrings_;
		SqlStatementType sqlType_;
		boolean isMRI_;
		HashMap<String, int[]> markerMap_;
		String referencedQueryKey_;
		/**
		 * -1 when the register vector had no id when the statement was recorded.
		 */
		int incrSpecialRegValuesUsed_;
		String processedSQL_;
		/**
		 * True when the profile held processed SQL, even if the text itself was not kept.
		 */
		private boolean isProcessedSQLSetInXML_;
		HashMap<String, ArrayList<Integer>> namedParameterInfo_;
		String metadataCorrelator_;
		ArrayList<Integer> defTraceHashCodeList_;
		ArrayList<Integer> exeTraceHashCodeList_;
		/**
		 * Position among all loaded and captured statements; input statements come first.
		 */
		int relativePosition_;
		ArrayList<String[][]> defTraces_;
		ArrayList<String[][]> exeTraces_;
		/**
		 * Executions since the last persist, added to the stored count and then reset.
		 */
		int deltaExecutionCount_;
		Date lastExecutionTimeStamp_;
		Date frstExecutionTimeStamp_;
		long stmtExecutionTime_;
		long batchExecutionTime_;
		int batchCount_;
		/**
		 * True when setCaptureStats raised a statistic since the last persist.
		 */
		boolean isStatsUpdated_;
		boolean mriIndicator_;
		int stmtId_;
		String incrementalSRIds_ = null;//comma separated list of sr Ids.
		/**
		 * -1 until the statement has a sqlIncrements element.
		 */
		int baseIncrementsOrdinalPos_ = -1;
		boolean isSETUsedAfterConnectionInit_ = false;
		/**
		 * Ids loaded from specialRegValuesUsed; checkIfNewSpecialRegSetId searches them alongside
		 * the incremental ids.
		 */
		private String SRIds_ = null;
		private boolean isNewSPRegisterUsed_ = false;
		/**
		 * Set when loading rejects the statement for static execution;
		 * checkForStaticPreparedStatementNotFound reports it.
		 */
		private String reasonCannotExecuteStatically_ = null;
		private boolean maxRowsInvoked_ = false;
		private int maxRowsValue_ = 0;
		private int maxRowsIncrementalValue_ = 0;
		
		
		public boolean isStatementInfoCaptured() {
			return isStatementInfoCaptured_;
		}

		public void setStatementInfoCaptured(boolean isStatementInfoCaptured) {
			this.isStatementInfoCaptured_ = isStatementInfoCaptured;
		}

		public Element getOutputStatementOrIncrementElement() {
			return outputStatementOrIncrementElement_;
		}

		public void setOutputStatementOrIncrementElement(Element outputStatementOrIncrementElement) {
			this.outputStatementOrIncrementElement_ = outputStatementOrIncrementElement;
		}

		public String getSqlString() {
			return sqlString_;
		}

		public void setSqlString(String sqlString) {
			this.sqlString_ = sqlString;
		}

		public Object getParameterMetaData() {
			return parameterMetaData_;
		}

		public void setParameterMetaData(Object parameterMetaData) {
			this.parameterMetaData_ = parameterMetaData;
		}

		public Object getResultSetMetaData() {
			return resultSetMetaData_;
		}

		public void setResultSetMetaData(Object resultSetMetaData) {
			this.resultSetMetaData_ = resultSetMetaData;
		}

		public String getCursorName() {
			return cursorName_;
		}

		public void setCursorName(String cursorName) {
			this.cursorName_ = cursorName;
		}

		public String getPosUpdateCursor() {
			return posUpdateCursor_;
		}

		public void setPosUpdateCursor(String posUpdateCursor) {
			this.posUpdateCursor_ = posUpdateCursor;
		}

		public String getCursorAttributes() {
			return cursorAttributes_;
		}

		public void setCursorAttributes(String cursorAttributes) {
			this.cursorAttributes_ = cursorAttributes;
		}

		public String[] getSqlStrings() {
			return sqlStrings_;
		}

		public void setSqlStrings(String[] sqlStrings) {
			sqlStrings_ = sqlStrings;
		}

		
		public SqlStatementType getSqlType() {
			return sqlType_;
		}

		
		public void setSqlType(SqlStatementType sqlType) {
			sqlType_ = sqlType;
		}

		public boolean isMRI(){
			return this.isMRI_;
		}

		public void setIsMRI(boolean isMRI){
			this.isMRI_ = isMRI;
		}
		
		public HashMap<String, int[]> getMarkerMap(){
			return this.markerMap_;
		}
		
		public void setMarkerMap(HashMap<String, int[]> markerMap){
			this.markerMap_ = markerMap;
		}

		public String getReferencedQueryKey() {
			return this.referencedQueryKey_;
		}

		public void setReferencedQueryKey(String referencedQueryKey) {
			this.referencedQueryKey_ = referencedQueryKey;
		}

		public int getIncrSpecialRegValuesUsed() {
			return this.incrSpecialRegValuesUsed_;
		}

		public void setIncrSpecialRegValuesUsed(int incrSpecialRegValuesUsed) {
			this.incrSpecialRegValuesUsed_ = incrSpecialRegValuesUsed;
		}

		public void setProcessedSQL(String processedSQL, boolean sqlIsEligableForDynamicSqlReplacement) {
			// Records whether the text is set even when the text is not kept.
			isProcessedSQLSetInXML_ = (null!=processedSQL) && StaticProfileConstants.isValueSet(processedSQL);
			// The text is kept only for statements eligible for dynamic replacement, so
			// getProcessedSQL returns null for the others.
			if (sqlIsEligableForDynamicSqlReplacement){
				this.processedSQL_ = processedSQL;				
			}
		}
		
		public String getProcessedSQL(){
			return this.processedSQL_;
		}

		public boolean isProcessedSQLSetInXML() {
			return isProcessedSQLSetInXML_;
		}

		public HashMap<String, ArrayList<Integer>> getNamedParamInfoMap() {
			return namedParameterInfo_;
		}

		public void setNamedParamInfoMap(
				HashMap<String, ArrayList<Integer>> namedParamInfoMap) {
			this.namedParameterInfo_ = namedParamInfoMap;
		}

		public void setMetadataCorrelator(String pkgName, String conToken, String section){
			// Built by DataBeanStatementExecution from the package name, token and statement id.
			this.metadataCorrelator_ = DataBeanStatementExecution.getMetadataCorrelatorString(pkgName, conToken, section);
		}		
		
		public String getMetadataCorrelator(){
			return this.metadataCorrelator_;
		}
		
		public void setDefTraceHashcodeList(ArrayList<Integer> list)
		{
			this.defTraceHashCodeList_ = list;
		}
		
		public ArrayList<Integer> getDefTraceHashcodeList()
		{
			return this.defTraceHashCodeList_;
		}

		public void setExeTraceHashcodeList(ArrayList<Integer> list)
		{
			this.exeTraceHashCodeList_ = list;
		}
		
		public ArrayList<Integer> getExeTraceHashcodeList()
		{
			return this.exeTraceHashCodeList_;
		}
		
		public int getRelativeOrdinalPosition()
		{
			return this.relativePosition_;
		}
		
		/**
		 * The only synchronized accessor; other fields rely on callers locking the info.
		 */
		public synchronized void setRelativeOrdinalPosition(int position)
		{
			this.relativePosition_ = position;
		}

		public void addDefTrace(String[][] trace)
		{
			// Trace lists are created on first use, so a statement without traces keeps null.
			if(this.defTraces_ == null)
				this.defTraces_ = new ArrayList<String[][]>();
			
			this.defTraces_.add(trace);
		}
		
		public void cleanDefTraces()
		{
			if(this.defTraces_ != null)
				this.defTraces_.clear();
		}

		public void addExeTrace(String[][] trace)
		{
			if(this.exeTraces_ == null)
				this.exeTraces_ = new ArrayList<String[][]>();
			
			this.exeTraces_.add(trace);
		}
		
		public void cleanExeTraces()
		{
			if(this.exeTraces_ != null)
				this.exeTraces_.clear();
		}
		
		public ArrayList<String[][]> getDefTraces()
		{
			return this.defTraces_;
		}

		public ArrayList<String[][]> getExeTraces()
		{
			return this.exeTraces_;
		}
		
		public void incrementDeltaExecutionCount()
		{
			// Saturates at Integer.MAX_VALUE instead of overflowing.
			if (this.deltaExecutionCount_ >= Integer.MAX_VALUE)
			{
				this.deltaExecutionCount_ = Integer.MAX_VALUE;
			}
			else
			{
				this.deltaExecutionCount_ += 1;
			}
		}
		
		public int getDeltaExecutionCount()
		{
			return this.deltaExecutionCount_;
		}
		
		public void resetDeltaExecutionCount()
		{
			// Called after each persist so deltas never count twice.
			this.deltaExecutionCount_ = 0;
		}
		
		public void setDeltaExecutionCount(int count)
		{
			this.deltaExecutionCount_ = count;
		}		
		
		public void setMRIIndicator(){
			this.mriIndicator_ = true;
		}
		
		public boolean getMRIIndicator(){
			return this.mriIndicator_;
		}
		
		public void setStmtId(int id)
		{
			this.stmtId_ = id;
		}
		
		public int getStmtId()
		{
			return this.stmtId_;
		}
		
		public String getIncrementalSRIds(){
			return this.incrementalSRIds_;
		}
		
		public void addToIncrementalSRId(String SRId){
			// Appends with a comma and no deduplication, e.g. "1" then "3" gives "1,3"; uniquify
			// removes repeats when a profile is loaded.
			if(this.incrementalSRIds_ == null)
				this.incrementalSRIds_ = SRId;
			else
				this.incrementalSRIds_ = this.incrementalSRIds_ + "," + SRId;
		}

		public void setIncrementalSRIds(String SRIds){
			this.incrementalSRIds_ = SRIds;
		}
		
		public void setSRIds(String SRIds){
			this.SRIds_ = SRIds;
		}
		
		public String getSRIds(){
			return this.SRIds_;
		}
		
		public void setBaseIncrementsOrdinalPos_(int pos){
			this.baseIncrementsOrdinalPos_ = pos;
		}
		
		public int getBaseIncrementsOrdinalPos_(){
			return this.baseIncrementsOrdinalPos_;
		}
		
		public void setIsSETUsedAfterConnectionInit()
		{
			this.isSETUsedAfterConnectionInit_ = true;
		}
		
		public boolean getIsSETUsedAfterConnectionInit()
		{
			return this.isSETUsedAfterConnectionInit_;
		}
		
		
		public int countDefinitionTraces() throws SQLException {
			
			// Counts entries in the hash list, so the zeros that createHashCodeList adds when the
			// limit is reached also count.
			ArrayList<Integer> list = getDefTraceHashcodeList();
			
			if (list==null) {
				return 0;
			} 
			
			return list.size();
		}

		public int countExecutionTraces() throws SQLException {
			
			ArrayList<Integer> list = getExeTraceHashcodeList();
			
			if (list==null) {
				return 0;
			} 
			
			return list.size();
		}
		public void setReasonCannotExecuteStatically(String reason)
		{
			this.reasonCannotExecuteStatically_ = reason;
		}
		public String getReasonCannotExecuteStatically()
		{
			return this.reasonCannotExecuteStatically_;
		}

		public long getStmtExecutionTime() {
			return stmtExecutionTime_;
		}
		
		public void setStmtExecutionTime(long stmtExecutionTime)
		{
			this.stmtExecutionTime_ = stmtExecutionTime;
		}

		public long getBatchExecutionTime() {
			return batchExecutionTime_;
		}
		
		public void setBatchExecutionTime(long batchExecutionTime)
		{
			this.batchExecutionTime_ = batchExecutionTime;
		}

		public int getBatchCount() {
			return batchCount_;
		}
		
		public void setBatchCount(int batchCount)
		{
			this.batchCount_ = batchCount;
		}

		public Date getFrstExecutionTimeStamp() {
			return frstExecutionTimeStamp_;
		}
		
		public void setFrstExecutionTimeStamp(Date frstExecutionTimeStamp)
		{
			this.frstExecutionTimeStamp_ = frstExecutionTimeStamp;
		}		
		
		public void setCaptureStats(long elapsedTime, long batchExecTime,  int batchCount){			
			
			// Keeps the longest positive elapsed time.
			if(elapsedTime > 0L && elapsedTime > stmtExecutionTime_){
				stmtExecutionTime_ = elapsedTime;
				isStatsUpdated_ = true;
			}

			// Keeps the largest batch count with its time and, for an equal count, the longer
			// time; e.g. stored (10, 50 ms) and new (10, 80 ms) gives 80 ms, while new (8, 200 ms)
			// changes nothing.
			if(batchCount > 0 ){
				if (batchCount > batchCount_){
					batchCount_ = batchCount;
					batchExecutionTime_ = batchExecTime;
					isStatsUpdated_ = true;
				}
				else {// check if batch execution time is greater
					if(batchCount == batchCount_ && batchExecTime > batchExecutionTime_){
						batchExecutionTime_ = batchExecTime;
						isStatsUpdated_ = true;
					}
				}
			}								
		}
		
		public boolean isStatsUpdated() {
			return isStatsUpdated_;
		}

		public void setStatsUpdated(boolean isStatsUpdated) {
			this.isStatsUpdated_ = isStatsUpdated;
		}

		public boolean isNewSPRegisterUsed() {
			return isNewSPRegisterUsed_;
		}

		public void setNewSPRegisterUsed(boolean isNewSPRegisterUsed) {
			isNewSPRegisterUsed_ = isNewSPRegisterUsed;
		}
		
		public void setMaxRowsInvoked(boolean maxRowsInvoked)
		{
			this.maxRowsInvoked_ = maxRowsInvoked;
		}
		
		public boolean getMaxRowsInvoked()
		{
			return this.maxRowsInvoked_;
		}
		
		public void setMaxRowsValue(int maxRowsValue)
		{
			this.maxRowsValue_ = maxRowsValue;
		}
		
		public int getMaxRowsValue()
		{
			return this.maxRowsValue_;
		}

		public void setMaxRowsIncrementalValue(int maxRowsIncrementalValue)
		{
			this.maxRowsIncrementalValue_ = maxRowsIncrementalValue;
		}
		
		public int getMaxRowsIncrementalValue()
		{
			return this.maxRowsIncrementalValue_;
		}
	}
	
	public void UpdateNonParameterizedSqlCountNotCaptured(int count) throws SQLException {
		// captureRecord must already be set, which happens when a profile is created or loaded.
		this.getCaptureRecord().setAttribute("nonCapturedNonParameterSqlCount", String.valueOf(count));
	}

    /**
     * Privileged action that creates the write time runner.
     */
    class ProfilerNewWriteTimeRunnerAction implements PrivilegedAction<ProfilerWriteTimeRunner> {
        private StaticProfileCaptureHelper profilerHelperInstance_ = null;

        private ProfilerNewWriteTimeRunnerAction(StaticProfileCaptureHelper profilerHelperInstance) {
            profilerHelperInstance_ = profilerHelperInstance;
        }

        /**
         * Runs under doPrivileged, so the runner is constructed with this code's permissions.
         */
        public ProfilerWriteTimeRunner run() {
            return new ProfilerWriteTimeRunner(profilerHelperInstance_);
        }
    }

    /**
     * Handles the initialization and starting write thread using AccessController.
     */
    class ProfilerStartWriteTimeRunnerAction implements PrivilegedAction<ProfilerWriteTimeRunner> {
        private ProfilerWriteTimeRunner writeTimeRunnerI_ = null;
        private Thread writeTimeRunnerThread_ = null;

        private ProfilerStartWriteTimeRunnerAction(ProfilerWriteTimeRunner writeTimeRunner) {
            writeTimeRunnerI_ = writeTimeRunner;
        }

        public ProfilerWriteTimeRunner run() {
            // Thread names come from the service thread provider's counter.
            writeTimeRunnerThread_ = new Thread(writeTimeRunnerI_, PdqServiceThreadProvider.getNextThreadName("WriteTimeRunner"));
            // A daemon thread never keeps the JVM alive; pending data is then left to a later
            // flush such as the shutdown hook registered in capture mode 5.
            writeTimeRunnerThread_.setDaemon(true);
            writeTimeRunnerThread_.start();
            return null;
        }
    }// End of class ProfilerStartWriteTimeRunnerAction

    // Records a capture or update, persisting it directly or leaving it to the write time runner
    public void sqlStatementCaptureOrUpdate(boolean majorChange) throws SQLException {

        // With discovery disabled, persisting happens here on the capturing thread, under this
        // helper's lock.
        if (cmxControllerDiscoveryDisabled_) {
            // No Daemon thread.. Hence persist incremental to DOM and flushes from time to time (Due to Major change or after every 30 minor incremental
            // changes.)
            synchronized (this) {
                // A major change resets both counters and persists at once.
                if (majorChange) {
                    synchronized ("Lock") {
                        incrementsSinceLastPrint_ = 0;
                        statementCapturedSinceLastPrint_ = false;
                    }
                    persistIncrementsToDOM();

                } else {
                    // The counter is read and reset under "Lock" so an increment from another
                    // thread between the test and the reset is not lost.
                    int tempCounter = 0;
                    synchronized ("Lock") {
                        tempCounter = incrementsSinceLastPrint_;
                        if (incrementsSinceLastPrint_ >= 30) {
                            incrementsSinceLastPrint_ = 0;
                            statementCapturedSinceLastPrint_ = false;
                        }
                    }
                    // Example: after 30 minor changes the counter is 30, so the 31st call persists
                    // everything instead of counting.
                    if (tempCounter >= 30) {
                        // Every 30th minor change - persist to the DOM and write.
                        persistIncrementsToDOM();

                    } else {
                        incrementMinorChangesCount();
                    }
                }
            }
        }
        // >>else of if(cmxControllerDiscoveryDisabled_)..
        else {
            // Instantiate the process and start as a separate thread
            if (writeTimeRunner_ == null) {
                // Double-checked creation: the unlocked test avoids the lock once a runner exists,
                // and the locked test stops two threads from starting two runners.
                synchronized (this) {
                    // Check again under the lock
                    if (writeTimeRunner_ == null) //
                    {
                        // The runner is created and started in two privileged actions.
                        writeTimeRunner_ = AccessController.doPrivileged(new ProfilerNewWriteTimeRunnerAction(this));
                        // Start the runner on its own daemon thread
                        AccessController.doPrivileged(new ProfilerStartWriteTimeRunnerAction(writeTimeRunner_));
                    }
                }
            }

            // If this is a major change, just set a flag and return.
            if (majorChange) {
                // A major change only sets the flag; the runner persists on its next wakeup.
                synchronized ("Lock") {
                    statementCapturedSinceLastPrint_ = true;
                }
                // No more incrementing the incrementSinceLastPrint..
            }
            // Minor change - just increase the increment count and return the control
            else {
                // A minor change only counts; the runner persists once 30 have accumulated.
                incrementMinorChangesCount();
            }
        }
    }

    /**
     * increment the minor changes count.
     */
    public void incrementMinorChangesCount() {

        synchronized ("Lock") {
            // Stop counting just below Integer.MAX_VALUE to avoid overflow

            if (incrementsSinceLastPrint_ < (Integer.MAX_VALUE - 2)) {
                // Stops counting just below Integer.MAX_VALUE so the counter never wraps negative.
                incrementsSinceLastPrint_++;
            }

        }
    }

    /**
     * Persists the captured statements and their increments to the XML document, processing them in batches, and prints the document to the output
     * file.
     */

    private void persistIncrementsToDOM() throws SQLException {

        int singleLoopTarget = 0;
        int initSize = 0;
        synchronized (getSqlStatementInfoMap()) {
            // The queue size is read under the map's lock so the batch size matches the queue at
            // this moment.
            initSize = getStatementOrdinalPositionMap().size();
            // The batch size is one seventh of the pending count, clamped to 100 to 400, e.g. 1400
            // pending gives 200 and 100 pending gives 100.
            singleLoopTarget = (initSize / 7);
        }

        String curTimestamp = null;

        // Reuses the time stamped by the last statistics update, and clears it so it is used only
        // once.
        if (lastTimestampUsed_ != null) {
            curTimestamp = lastTimestampUsed_;
            lastTimestampUsed_ = null;
        }

        else {
            curTimestamp = XmlFileHelper.getXMLTimeStampString();
        }

        if (singleLoopTarget < 100) {
            singleLoopTarget = 100;
        } else if (singleLoopTarget > 400) {
            singleLoopTarget = 400;
        }

        boolean loopDone = false;

        while (!loopDone) {

            int singleLoopCount = 0;
            // Each pass holds the map's lock for one batch only, so capture threads can add
            // statements between passes.
            synchronized (getSqlStatementInfoMap()) {

                Iterator<SqlStatementKey> itr = getStatementOrdinalPositionMap().values().iterator();

                // The post-increment test lets a pass handle up to target plus 1 entries.
                while (singleLoopCount++ <= singleLoopTarget && itr.hasNext()) {

                    SqlStatementKey stmtKey = itr.next();
                    // Every queued key must be in the info map.
                    SqlStatementInfo stmtInfo = getSqlStatementInfoMap().get(stmtKey);

                    synchronized (stmtInfo) {

                        // A negative index means the statement came from a separate input profile,
                        // so it can only be recorded as an increment.
                        int index = computeSqlIndexInOutputFile(stmtKey);

                        if (!stmtInfo.isStatementInfoCaptured()) // First time capture
                        {
                            if (index >= 0) {
                                // First capture of a statement of the output: a full statement
                                // element is built.
                                addStatementNode(stmtInfo, stmtKey, currentStates_.getMaxStackTracesCaptured(), currentStates_.getStackTraceDepth());
                            } else {
                                // Not in the output file: record it as an increment

                                Element baseIncrements = (Element) (xmlOutputFileHelper_.getRootElement().getElementsByTagName("baseIncrements").item(0));

                                /** Insert the <sqlIncrements> to baseIncrements **/
                                Boolean isNew = createSqlIncrement(baseIncrements, stmtInfo, curTimestamp);

                                // If sqlIncrements was newly inserted, remember its position
                                if (isNew) {
                                    // baseIncrementsCount_ was just advanced, so the new element's
                                    // index is the count minus 1.
                                    stmtInfo.setBaseIncrementsOrdinalPos_(baseIncrementsCount_ - 1);

                                }

                            }

                        } /* Statement exists in xml output */
                        else {

                            // Create sqlDefinition and sqlExecution stack traces
                            if (index >= 0) {
                                boolean mriIndicator = stmtInfo.getMRIIndicator();
                                String specialRegValueIds = stmtInfo.getIncrementalSRIds();
                                boolean maxRowsInvoked = stmtInfo.getMaxRowsInvoked();
                                int deltaExeCount = stmtInfo.getDeltaExecutionCount();

                                // New register use counts only when the statement has incremental
                                // ids and a new vector was seen since the last persist.
                                boolean isNewSpRegister = (specialRegValueIds != null && specialRegValueIds.length() > 0) && stmtInfo.isNewSPRegisterUsed();
                                // In the new-statements setting, only statements with new register
                                // use or multi-row use are updated.
                                boolean isCapturableNewStmts = (currentStates_.isNewStmts() && (isNewSpRegister || mriIndicator));

                                // Traces are processed only under 2 conditions:
                                // 1. If not NewStmts state or
                                // 2. If it is new stmt state part of getting special register values or multi-row parameters
                                boolean isStackProcessingNeeded = (!currentStates_.isNewStmts() || isCapturableNewStmts);

                                // The element recorded for this statement when it was loaded or
                                // first written.
                                Element stmtEle = stmtInfo.getOutputStatementOrIncrementElement();

                                if (isStackProcessingNeeded) {

                                    ArrayList<String[][]> defList = stmtInfo.getDefTraces();
                                    // Appends the traces collected since the last persist; earlier
                                    // ones are already in the document.
                                    if (defList != null) {
                                        Element defTraces = (Element) stmtEle.getElementsByTagName("sqlDefinitionStackTraces").item(0);
                                        if (defTraces == null) {
                                            defTraces = createDefTracesElement(stmtEle);
                                        }
                                        for (int i = 0; i < defList.size(); i++) {
                                            String[][] trace = defList.get(i);
                                            defTraces.appendChild(createMultiplStackTraceElement(trace));
                                        }
                                    }
                                    ArrayList<String[][]> exeList = stmtInfo.getExeTraces();
                                    if (exeList != null) {
                                        Element exeTraces = (Element) stmtEle.getElementsByTagName("sqlExecutionStackTraces").item(0);
                                        if (exeTraces == null) {
                                            exeTraces = createExeTracesElement(stmtEle);
                                        }
                                        for (int i = 0; i < exeList.size(); i++) {
                                            String[][] trace = exeList.get(i);
                                            exeTraces.appendChild(createMultiplStackTraceElement(trace));
                                        }
                                    }
                                }
                                // Create captureStatistics elements in stmt
                                if (deltaExeCount != 0) {
                                    // Statistics and attributes are updated only when the
                                    // statement ran since the last persist.
                                    Element stmtMetaData = (Element) (stmtEle.getElementsByTagName("statementMetadata").item(0));
                                    // Creates captureStatistics if this older element lacks it.
                                    Element captureStatisticsElem = checkAndCreateStatElement(stmtMetaData, "captureStatistics");

                                    if (!currentStates_.isNewStmts()) {
                                        // Populate captureStatistics data
                                        createAndPoulateStats(stmtInfo, deltaExeCount, captureStatisticsElem, false);
                                    }
                                    // Update the mri indicator, special register and incrementalMaxRows attributes in statementAttributes if present

                                    Element statementAttribute = (Element) (stmtEle.getElementsByTagName("statementAttributes").item(0));

                                    // Attributes are updated only when the element has
                                    // statementAttributes.
                                    if (statementAttribute != null) {
                                        if (mriIndicator || isNewSpRegister) {
                                            // Either mri related or SR values used part of new registers...

                                            if (mriIndicator) {
                                                // mriIndicator is added only to statements recorded
                                                // with single-row parameters.
                                                String parameterType = statementAttribute.getAttribute("parameterType");
                                                if (parameterType.equals("SINGLE_ROW_PARAMETERS")) {
                                                    statementAttribute.setAttribute("mriIndicator", "true");
                                                }
                                            }
                                            // The full incremental id list replaces the stored
                                            // attribute.
                                            if (specialRegValueIds != null) {
                                                statementAttribute.setAttribute("incrementalSpecialRegValuesUsed", specialRegValueIds);
                                            }
                                        }

                                        // incrementalMaxRows is only raised, e.g. stored 100 and
                                        // new 250 gives 250, while new 50 leaves 100.
                                        String maxRows = statementAttribute.getAttribute("incrementalMaxRows");
                                        int maxRowsValueInStmtAttr = 0;
                                        if (maxRows != null && !maxRows.equals("")) {
                                            maxRowsValueInStmtAttr = Integer.parseInt(maxRows);
                                        }
                                        int currentMaxValue = stmtInfo.getMaxRowsIncrementalValue();
                                        if (maxRowsInvoked && ((maxRows == null || currentMaxValue > maxRowsValueInStmtAttr))) {
                                            statementAttribute.setAttribute("incrementalMaxRows", Integer.toString(currentMaxValue));
                                        }

                                    }

                                    // Adding SET registers used after connection initialization conditional check
                                    if (stmtInfo.getIsSETUsedAfterConnectionInit()) {

                                        // The statementType element carries the SET flag, set to
                                        // true when absent or not already true.
                                        Element statementType = (Element) (stmtEle.getElementsByTagName("statementType").item(0));

                                        if (statementType != null) {
                                            // Add/Correct attribute accordingly for existing statements
                                            // which have default false / entries with - false
                                            if (statementType.hasAttribute("isSETUsedAfterConnectionInit")) {
                                                if (!statementType.getAttribute("isSETUsedAfterConnectionInit").equalsIgnoreCase("true")) {
                                                    statementType.setAttribute("isSETUsedAfterConnectionInit", "true");
                                                }
                                            } else {
                                                statementType.setAttribute("isSETUsedAfterConnectionInit", "true");
                                            }
                                        }
                                    }

                                } // << end of (if)deltaExeCount != 0..

                            }// << end of (if)index >= 0..
                            else { // If not able to find corresponding statements.. Add it in increments

                                // Statements of the input profile that were captured before still
                                // get their changes as increments.
                                Element baseIncrements = (Element) (xmlOutputFileHelper_.getRootElement().getElementsByTagName("baseIncrements").item(0));

                                /** Insert the <sqlIncrements> to baseIncrements **/
                                Boolean isNew = createSqlIncrement(baseIncrements, stmtInfo, curTimestamp);

                                // If sqlIncrements was newly inserted, remember its position

                                if (isNew) {
                                    // Stores the new increment's index so later persists update
                                    // that element.
                                    stmtInfo.setBaseIncrementsOrdinalPos_(baseIncrementsCount_ - 1);
                                }

                            }
                        } // << end else..

                        // Cleaning the traces since they are already copied into the output document
                        // and resetting the per-write statement data

                        resetTraceAndMetaData(stmtInfo);
                    }
                    // Removing the key after writing means the statement is written again only
                    // after capture queues it again.
                    itr.remove();

                } // << end of while loop
                // The loop ends once a pass empties the queue.
                loopDone = !itr.hasNext();
            }// synchronized..

            if (!loopDone) {
                try {
                    // Between passes the thread waits 5 ms on this helper; an interrupt clears
                    // writeTimeRunner_ so a later capture starts a new runner.
                    wait(5);
                } catch (InterruptedException ie) {

                    synchronized (this) {

                        // Under this helper's lock so it does not race the runner creation in
                        // sqlStatementCaptureOrUpdate.
                        writeTimeRunner_ = null;

                    }// End of synchronized block

                }
            }
        }
        // End of while loop

        if (initSize > 0) {
            // Print the document to the output file
            xmlOutputFileHelper_.printToFile(xmlOutputFileHelper_.getXmlDocument(), xmlOutputCaptureKey_, xmlOutputCaptureWriter_[0]);
        }

    }// >>...end of persitIncrementsToDOM

    private void resetTraceAndMetaData(SqlStatementInfo stmtInfo) {
        // Per-write data is cleared while the hash lists stay, so traces already written are still
        // recognised as duplicates.
        stmtInfo.cleanDefTraces();
        stmtInfo.cleanExeTraces();
        stmtInfo.resetDeltaExecutionCount();
        stmtInfo.setStatsUpdated(false);
        stmtInfo.setNewSPRegisterUsed(false);
    }

    private Element checkAndCreateStatElement(Element stmtMetaDataElement, String statElementStr) {
        // Returns the existing statistics element or attaches a new one to statementMetadata.
        Element captureStatElem = (Element) stmtMetaDataElement.getElementsByTagName(statElementStr).item(0);
        if (captureStatElem == null) {
            captureStatElem = xmlOutputFileHelper_.getXmlDocument().createElement(statElementStr);
            stmtMetaDataElement.appendChild(captureStatElem);
        }
        return captureStatElem;
    }

    private Element createExeTracesElement(Element stmtEle) {
        // traceInfo is created when missing, then execution traces go at its end.
        Element traceInfo = (Element) stmtEle.getElementsByTagName("traceInfo").item(0);
        if (traceInfo == null) {
            traceInfo = getNewTraceInfoAndAddToStmt(stmtEle);
        }
        Element exeTraces = xmlOutputFileHelper_.getXmlDocument().createElement("sqlExecutionStackTraces");

        traceInfo.appendChild(exeTraces);

        return exeTraces;
    }

    private Element createDefTracesElement(Element stmtEle) {
        // Definition traces are inserted before any execution traces so the element order is kept.
        Element traceInfo = (Element) stmtEle.getElementsByTagName("traceInfo").item(0);
        if (traceInfo == null) {
            traceInfo = getNewTraceInfoAndAddToStmt(stmtEle);
        }
        Element defTraces = xmlOutputFileHelper_.getXmlDocument().createElement("sqlDefinitionStackTraces");

        NodeList preExistingExecutionTraces = traceInfo.getElementsByTagName("sqlExecutionStackTraces");

        if (preExistingExecutionTraces != null && preExistingExecutionTraces.getLength() > 0) {
            traceInfo.insertBefore(defTraces, preExistingExecutionTraces.item(0));
        } else {
            traceInfo.appendChild(defTraces);
        }

        return defTraces;
    }

    /**
     * The statement element must contain statementMetadata; otherwise a NullPointerException
     * follows. The new traceInfo becomes its first child.
     */
    private Element getNewTraceInfoAndAddToStmt(Element stmtEle) {
        // The new traceInfo is always placed at the beginning of the statement metadata.
        Element traceInfo = xmlOutputFileHelper_.getXmlDocument().createElement("traceInfo");
        // Add to the metadata's beginning if it has children nodes
        if (stmtEle.getElementsByTagName("statementMetadata").item(0).getFirstChild() != null) {
            Node firstChild = stmtEle.getElementsByTagName("statementMetadata").item(0).getFirstChild();
            stmtEle.getElementsByTagName("statementMetadata").item(0).insertBefore(traceInfo, firstChild);
        } else {
            stmtEle.getElementsByTagName("statementMetadata").item(0).appendChild(traceInfo);
        }

        return traceInfo;
    }

    /*
     * Helper routine that inserts or updates a sqlIncrements entry for the statement. Input: baseIncrements Element which will be the parent to the new
     * statement
     * 
     * stmtInfo contains the deltaExeCount and the traces which needs to inserted into this new element curTimeStamp contains the timeStamp which will be
     * entered. Returns true when the statement gets its first increment entry.
     */
    private boolean createSqlIncrement(Element baseIncrements, SqlStatementInfo stmtInfo, String curTimeStamp) {

        // -1 means the statement has no increment element yet.
        int baseIncrementPos = stmtInfo.getBaseIncrementsOrdinalPos_();
        int stmtId = stmtInfo.getStmtId();

        ArrayList<String[][]> defList = stmtInfo.getDefTraces();
        ArrayList<String[][]> exeList = stmtInfo.getExeTraces();
        int deltaExeCount = stmtInfo.getDeltaExecutionCount();
        boolean isMriIndicator = stmtInfo.getMRIIndicator();
        String specialRegValIds = stmtInfo.getIncrementalSRIds();
        boolean isSETUsedAfterInitConnection = stmtInfo.getIsSETUsedAfterConnectionInit();
        // An empty id list, or the single value "-1", is not written.
        boolean isSpecialRegvalueIdNonNegative = (specialRegValIds != null && specialRegValIds.length() > 0) && !specialRegValIds.equals("-1");

        boolean isNewSpRegUsed = (isSpecialRegvalueIdNonNegative && stmtInfo.isNewSPRegisterUsed());
        // In the new-statements setting, only statements with new register use or multi-row use
        // are recorded.
        boolean isCapturableNewStmts = (currentStates_.isNewStmts() && (isNewSpRegUsed || isMriIndicator));

        boolean isMaxRowsSet = stmtInfo.getMaxRowsInvoked();
        int maxRowsValue = stmtInfo.getMaxRowsIncrementalValue();

        // Returned as true only when a new element is appended.
        Boolean isNew = false;

        /**
         * create a new sqlIncrement element and fill it with data
         **/
        Element sqlEle = null;

        // Statement has no increment entry yet
        if (baseIncrementPos == -1) {

            // It is captured only under 2 conditions:
            // 1. If not NewStmts state or
            // 2. If it is new stmt state and part of getting special register values or multi-row parameters
            if (isCapturableNewStmts || !currentStates_.isNewStmts()) {
                // A new increment names its statement by baseSqlID, which getBaseIncrements reads
                // back on the next load.
                sqlEle = xmlOutputFileHelper_.getXmlDocument().createElement("sqlIncrements");
                sqlEle.setAttribute("baseSqlID", String.valueOf(stmtId));

                // Captures statement counts data
                if (deltaExeCount != 0) {
                    // Counts, flags and timing are written only when the statement ran since the
                    // last persist; traces are added either way.
                    sqlEle.setAttribute("deltaExecutionCount", String.valueOf(deltaExeCount));
                    if (isMriIndicator) {
                        sqlEle.setAttribute("mriIndicator", "true");
                    }

                    if (isSpecialRegvalueIdNonNegative) {
                        sqlEle.setAttribute("incrementalSpecialRegValuesUsed", specialRegValIds);
                    }

                    if (isSETUsedAfterInitConnection) {
                        sqlEle.setAttribute("isSETUsedAfterConnectionInit", "true");
                    }

                    if (isMaxRowsSet) {
                        sqlEle.setAttribute("incrementalMaxRows", Integer.toString(maxRowsValue));
                    }

                    // Uses the time passed in, the same for every increment of one persist.
                    sqlEle.setAttribute("lastExecutionTime", curTimeStamp);

                    // Statement capture time data
                    setCaptureStatAttributes(stmtInfo, sqlEle);
                } // end of if

                // Adds definition and execution traces
                addTraces(sqlEle, defList, exeList);

                // Appended last, so its index equals baseIncrementsCount_ before the increment
                // below.
                baseIncrements.appendChild(sqlEle);

                // The statement is marked captured and the count advanced only when an element
                // was created, so the stored element is never null.
                stmtInfo.setStatementInfoCaptured(true);
                // Later persists reach this element through the statement info.
                stmtInfo.setOutputStatementOrIncrementElement(sqlEle);
                // Make sure this is the last element added and increment the location
                baseIncrementsCount_++;

                // Tells the caller to record the element's index as count minus 1.
                isNew = true;
            }

        } else {
            // The element recorded when the increment was loaded or created.
            sqlEle = stmtInfo.getOutputStatementOrIncrementElement();

            // It is captured only under 2 conditions:
            // 1. If not NewStmts state or
            // 2. If it is new stmt state and part of getting special register values or multi-row parameters

            if (deltaExeCount != 0 && (isCapturableNewStmts || !currentStates_.isNewStmts()) ) {
                // Adds the delta to the stored count with saturation, e.g. stored "7" plus 3 gives
                // 10, and 2147483640 plus 10 gives Integer.MAX_VALUE.
                String deltaExecutionCount = sqlEle.getAttribute("deltaExecutionCount");
                int count = 0;

                if (StaticProfileConstants.isValueSet(deltaExecutionCount))
                    count = Integer.parseInt(deltaExecutionCount);

                // Cap at Integer.MAX_VALUE instead of overflowing
                if ((Integer.MAX_VALUE - count) < deltaExeCount) {
                    count = Integer.MAX_VALUE;
                } else {
                    count += deltaExeCount;
                }
                // Set the updated count
                sqlEle.setAttribute("deltaExecutionCount", String.valueOf(count));
                if (isMriIndicator) {
                    sqlEle.setAttribute("mriIndicator", "true");
                }

                if (isSpecialRegvalueIdNonNegative) {
                    sqlEle.setAttribute("incrementalSpecialRegValuesUsed", specialRegValIds);
                }

                if (isSETUsedAfterInitConnection) {
                    sqlEle.setAttribute("isSETUsedAfterConnectionInit", "true");
                }

                // Updated for every persist in which the statement ran.
                sqlEle.setAttribute("lastExecutionTime", curTimeStamp);

                // Statement capture time data
                setCaptureStatAttributes(stmtInfo, sqlEle);
            }

            // DefTraces and Exetraces are not added
            // if its part of new statement and does not have new registers like multirow/special regs

            if (isCapturableNewStmts || !currentStates_.isNewStmts()) {
                // New traces are added only when the same capture condition holds as for counts.
                addTraces(sqlEle, defList, exeList);
            }
        }
        // Return the flag
        return isNew;
    }

    /*
     * Helper method to create Captures statements elements in Statement Metadata captureStatistics structures.
     */
    private void createCaptureStatElements(SqlStatementInfo stmtInfo, Element stmtMetaDataElement) {
        // Writes statistics only when setCaptureStats raised something since the last persist;
        // each call appends new elements.
        if (stmtInfo.isStatsUpdated()) {
            Element captureStatElem = (Element) stmtMetaDataElement.getElementsByTagName("captureStatistics").item(0);
            // Create max execution time stamp
            Element stmtExecTSElem = xmlOutputFileHelper_.getXmlDocument().createElement("maxStmtExecutionTime");
            stmtExecTSElem.setTextContent(String.valueOf(stmtInfo.getStmtExecutionTime()));
            captureStatElem.appendChild(stmtExecTSElem);

            // Check for batch
            int bCount = stmtInfo.getBatchCount();
            if (bCount > 0) {
                Element batchCountElem = xmlOutputFileHelper_.getXmlDocument().createElement("maxBatchCount");
                batchCountElem.setTextContent(String.valueOf(bCount));
                captureStatElem.appendChild(batchCountElem);

                Element batchExecTimeElem = xmlOutputFileHelper_.getXmlDocument().createElement("batchExecutionTime");
                batchExecTimeElem.setTextContent(String.valueOf(stmtInfo.getBatchExecutionTime()));
                captureStatElem.appendChild(batchExecTimeElem);
            }
        }
    }

    /*
     * Helper method to create Captures statements attributes in Statement Metadata like maxStatementTime, batch, batch Time
     */
    private void setCaptureStatAttributes(SqlStatementInfo stmtInfo, Element sqlEle) {
        // Increments carry statistics as attributes rather than child elements.
        if (stmtInfo.isStatsUpdated()) {
            sqlEle.setAttribute("maxStmtExecutionTime", String.valueOf(stmtInfo.getStmtExecutionTime()));

            // Check for batch
            int bCount = stmtInfo.getBatchCount();
            if (bCount > 0) {
                sqlEle.setAttribute("maxBatchCount", String.valueOf(bCount));
                sqlEle.setAttribute("batchExecutionTime", String.valueOf(stmtInfo.getBatchExecutionTime()));
            }
        }
    }

    /*
     * Helper methods to add the definition/exetion traces to the increments
     */
    private void addTraces(Element sqlEle, ArrayList<String[][]> defList, ArrayList<String[][]> exeList) {
        // Traces are stored as text, one element per trace, which createHashCodeList parses back
        // on the next load.
        if (defList != null) {
            for (int i = 0; i < defList.size(); i++) {
                String[][] trace = defList.get(i);
                Element defTraceEle = xmlOutputFileHelper_.getXmlDocument().createElement("defTrace");

                String defTrace = createTraceString(trace);

                defTraceEle.setTextContent(defTrace);
                sqlEle.appendChild(defTraceEle);
            }
        }

        if (exeList != null) {
            for (int i = 0; i < exeList.size(); i++) {
                String[][] trace = exeList.get(i);
                Element exeTraceEle = xmlOutputFileHelper_.getXmlDocument().createElement("exeTrace");

                String exeTrace = createTraceString(trace);

                exeTraceEle.setTextContent(exeTrace);
                sqlEle.appendChild(exeTraceEle);
            }
        }
    }

    public void setCaptureRecord(Element captureElement) {
        // Set on create and reassigned during loading; UpdateNonParameterizedSqlCountNotCaptured
        // and addStatementNode write into it.
        captureElement_ = captureElement;
    }

    public Element getCaptureRecord() {
        return captureElement_;
    }

    public static boolean isDDLStatementTag(String ddlStmt) {
        // True when the XML statement type tag maps to a DDL type.
        return SqlStatementType.isDDL(XmlTags.getStatementTypeFromXmlTag(ddlStmt));
    }

    /**
     * Null when the statement is unknown or not eligible for dynamic replacement, because
     * setProcessedSQL keeps text only then.
     */
    public String getProcessedSQL(SqlStatementKey stmtKey) {
        SqlStatementInfo stmtInfo = null;

        synchronized (SqlStatementInfoMap_) {
            stmtInfo = SqlStatementInfoMap_.get(stmtKey);
        }

        if (stmtInfo != null) {
            return stmtInfo.getProcessedSQL();
        }

        return null;

    }

    public HashMap<String, ArrayList<Integer>> getMarkerPosMap(SqlStatementKey stmtKey) {

        // Unlike getProcessedSQL, the lookup does not lock the map.
        SqlStatementInfo stmtInfo = SqlStatementInfoMap_.get(stmtKey);

        if (stmtInfo != null) {
            return stmtInfo.getNamedParamInfoMap();
        }

        return null;

    }

    private static InputStream getResourceAsInputStreamUsingContextClassLoader(final String resourceName) {
        // Assumes a context class loader is set; getResourceAsStream returns null when the
        // resource is missing.
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl.getResourceAsStream(resourceName);
    }

	/**
	 * Synchronized on this helper, as the runner's persist is, so a shutdown flush and a runner
	 * pass cannot interleave.
	 */
	public synchronized void serializeDOMIfAnyX() {
		try {
			if (xmlOutputFileHelper_ != null && xmlOutputFileHelper_.getXmlDocument() != null) {
				// Make sure incrementsSinceLastPrint_ and
				// statementCapturedSinceLastPrint_ are stable.
				int tempCounter = 0;
				boolean tmpMajorChange = false;
				// Takes and resets both values under "Lock" so changes that arrive later count
				// toward the next flush.
				synchronized ("Lock") {
					tempCounter = incrementsSinceLastPrint_;
					tmpMajorChange = statementCapturedSinceLastPrint_;
					incrementsSinceLastPrint_ = 0;
					statementCapturedSinceLastPrint_ = false;
				}
				// Persists only when something changed since the last print.
				if (tmpMajorChange || tempCounter > 0) {
					persistIncrementsToDOM();
				}
			}
		} catch (Throwable t) {
			// Any Throwable is logged rather than thrown, because this also runs from the shutdown
			// hook.
			DataLogger.logThrowable(logger__, t);
		}
	}

	public void serializeDOMIfAny() {
		if (xmlOutputFileHelper_ == null || xmlOutputFileHelper_.getXmlDocument() == null) {
			return;
		}
		// File output, or no output key, is flushed on this thread; repository output goes through
		// the service thread.
		if ((xmlOutputCaptureKey_ == null) ||
				(xmlOutputCaptureKey_.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM)) {
			serializeDOMIfAnyX();
			return;
		}

		if (CentralStore.willLogRepositoryConnection()) {
			CentralStore.logRepositoryConnection(this, "Repository, serializeDOMIfAny: ",
					DataLogger.getShortName(xmlOutputCaptureKey_), 5);
		}

		// Slot 1 of the result carries any Throwable thrown by the flush.
		Object[] retVal = PdqServiceThreadProvider
				.executeOnServiceThreadIfNeeded(
						PdqServiceThreadProvider.ServiceThreadRequest.SERIALIZE_DOM_IF_ANY, null, false,
						this);
		if (retVal[1] != null) {
			// RuntimeException is rethrown unchanged; anything else is wrapped with code 11060.
			if (retVal[1] instanceof RuntimeException) {
				throw (RuntimeException) retVal[1];
			} else {
				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
						Messages.getText("ERR_ST_ERR_PROCESSING_REPOSITORY"),
						(Throwable) retVal[1],
						11060);
			}
		}			
	}

	private static final PrivilegedAction<InputStream> getResourceAsInputStreamUsingContextClassLoaderPriv(
			final String resourceName) {
		// Wraps the lookup so it can run inside AccessController.doPrivileged.
		return new PrivilegedAction<InputStream>() {
			public InputStream run() {
				return getResourceAsInputStreamUsingContextClassLoader(resourceName);
			}
		};
	}

	/**
	 * Background writer: it wakes every 60 seconds or when notified, persists after a major change
	 * or 30 minor ones, and quits after 10 wakeups with nothing to write.
	 */
	class ProfilerWriteTimeRunner implements Runnable {
		private StaticProfileCaptureHelper profilerHelperInstance_ = null;

		ProfilerWriteTimeRunner(StaticProfileCaptureHelper profilerHelperInstance) {
			profilerHelperInstance_ = profilerHelperInstance;
		}

		public void run() {
			try {
				final int IDLE_ITRS_BEFORE_QUIT = 10;
				int idleCount = 0; // this refers to sleeps without any thing to
									// persist.
				while (idleCount < IDLE_ITRS_BEFORE_QUIT) {
					// wait releases the helper's monitor while sleeping, so capture threads can
					// use synchronized(this) code meanwhile.
					synchronized (profilerHelperInstance_) {
						profilerHelperInstance_.wait(60000);

						int tempCounter = 0;
						boolean tmpMajorChange = false;
						// Below the thresholds the counters are left as they are, so minor changes
						// keep adding up across wakeups.
						synchronized ("Lock") {
							tempCounter = profilerHelperInstance_.incrementsSinceLastPrint_;
							tmpMajorChange = profilerHelperInstance_.statementCapturedSinceLastPrint_;
							// Only reset them if they exceed threshold or a
							// major change,
							// otherwise leave the values for the next wakeup.
							if (tmpMajorChange || tempCounter >= 30) {
								// 30 increments or new sql statements
								profilerHelperInstance_.incrementsSinceLastPrint_ = 0;
								profilerHelperInstance_.statementCapturedSinceLastPrint_ = false;
							}
						}

						// Persisting runs while the runner still holds the helper's monitor, so
						// serializeDOMIfAnyX waits for it.
						if (tmpMajorChange || tempCounter >= 30) {

							if (logger__.isLoggable(Level.FINER)) {
								DataLogger
										.logAtLevelFiner(
												logger__,
												this,
												"run",
												"profilerHelperInstance: "
														+ DataLogger.getShortName(profilerHelperInstance_)
														+ " incrementsSinceLastPrint: "
														+ tempCounter
														+ " statementCapturedSinceLastPrint: "
														+ tmpMajorChange
														+ ", currentStates: "
														+ profilerHelperInstance_.currentStates_);
							}

							profilerHelperInstance_.persistIncrementsToDOM();
							// Any write resets the idle count, so only 10 quiet wakeups in a row
							// end the thread.
							idleCount = 0;
						} else if (++idleCount >= IDLE_ITRS_BEFORE_QUIT) {
							// Set the thread reference to null so that next
							// request
							// will start a new one
							synchronized ("Lock") {
								// Clearing writeTimeRunner_ makes the next change start a new
								// runner; the loop then exits because idleCount has reached 10.
								profilerHelperInstance_.writeTimeRunner_ = null;
								profilerHelperInstance_.statementCapturedSinceLastPrint_ = false;
							}
						}
					}
				}
			} catch (InterruptedException ie) {
				// we are done.
				synchronized (profilerHelperInstance_) {
					// On interrupt the reference is cleared so a later capture can start a new
					// runner.
					profilerHelperInstance_.writeTimeRunner_ = null;
				}
			} catch (SQLException se) {
				// A failed persist is logged, the ring buffer is dumped when loggable, and the
				// runner quits.
				DataLogger.logThrowable(logger__, se);
				if (Log.isLoggable(se)) {
					Log.dumpRingBuffer(se);
				}
				synchronized (profilerHelperInstance_) {
					profilerHelperInstance_.writeTimeRunner_ = null;
				}
			}
		}
	}

	/**
	 * In this class the arguments are ignored and a new ProfileSectionImpl is returned; being
	 * protected, a subclass can return another section type.
	 */
	protected ProfileSection createProfileSection(Object staticProfilerPackage,
                                                  Element statement, boolean forceSingleIsolation)
		throws SQLException {
		ProfileSection toReturn = new ProfileSectionImpl();
		return toReturn;
	}

	/**
	 * Returns null in this class; the result is only passed on to createProfileSection.
	 */
	protected Object createProfilePackage(String rootPkgName, String databaseName,
										String collectionName, byte[] consistencyToken, String versionName) {
		return null;
	}

	public int computeSqlIndexInOutputFile(SqlStatementKey stmtKey) {
		// The key must be in the map; otherwise a NullPointerException follows.
		int sqlIndex = SqlStatementInfoMap_.get(stmtKey)
				.getRelativeOrdinalPosition();

		// For a separate input document, input statements get negative indexes: with 10 input
		// statements, position 12 gives 2 and position 4 gives -6.
		if ((xmlInputCaptureKey_ != null) && (xmlInputFileHelper_ != xmlOutputFileHelper_)) {
			sqlIndex -= inputFileSqlCount_;
		}

		return sqlIndex;
	}

	public String getMetadataCorrelator(SqlStatementKey stmtKey) {
		// Null for statements not in the map.
		if (SqlStatementInfoMap_.containsKey(stmtKey)) {
			return SqlStatementInfoMap_.get(stmtKey).getMetadataCorrelator();
		}
		return null;
	}

	public boolean isDbNameSet() {
		return isDbNameSet_;
	}
	
	public boolean isSchemaNameSet() {
		return isSchemaNameSet_;
	}

	public boolean isUserNameSet() {
		return isUserNameSet_;
	}
	
	public void setDbNameSet() {
		isDbNameSet_ = true;
	}
	
	public void setSchemaNameSet() {
		isSchemaNameSet_ = true;
	}
	
	public void setUserNameSet() {
		isUserNameSet_ = true;
	}
	
	/**
	 * Fills only the elements left empty during setup; each argument used must be non-null, since
	 * it is trimmed.
	 */
	public void setDbAndSchemaNameAndUserName(String curServer, String curSchema, String curUser) throws SQLException {
		// The first origin and its connection element in the output document are used.
		Element origin = (Element)xmlOutputFileHelper_.getXmlDocument().getElementsByTagName("origin").item(0);
		Element connEle = (Element)origin.getElementsByTagName("connection").item(0);
		
		if (!isDbNameSet()) {
			Element dbName = (Element)connEle.getElementsByTagName("databaseName").item(0);
			dbName.setTextContent(curServer.trim());
			setDbNameSet();
		}

		if (!isSchemaNameSet()) {
			Element schemaName = (Element)connEle.getElementsByTagName("connectionSchema").item(0);
			schemaName.setTextContent(curSchema.trim());
			setSchemaNameSet();
		}

		if (!isUserNameSet()) {
			Element userName = (Element)connEle.getElementsByTagName("connectionUserName").item(0);
			userName.setTextContent(curUser.trim());
			setUserNameSet();
		}
	}
	
	/**
	 * Numbers the statement with the next sqlIndex_, queues it under that id, seeds its traces and
	 * register ids, and adds it to SqlStatementInfoMap_; no DOM element is built here, which
	 * persistIncrementsToDOM does later.
	 */
	public SqlStatementInfo createAndStoreStmtInfo(ConnectionExecutionHandler connExecutionHandler,
			SqlStatementKey stmtKey, String sqlString, String[] sqlStrings, Object parameterMetaData,
			Object resultSetMetaData, String cursorName, String cursorAttributes,
			SqlStatementType sqlType, boolean isMRI, HashMap<String, int[]> markerMap, String posUpdateCursor,
			String referencedQueryKey, String[][] defTrace, String[][] exeTrace, int maxStackTracesCaptured,
			int stackTraceDepth, long elapsedTime, long batchElapsedTime, int batchCount, int maxRowsValue)
			throws SQLException {

		SqlStatementInfo stmtInfo = new SqlStatementInfo();
		// Pre-increment, so ids start at 1 above the restored lastSqlIndex.
		stmtInfo.setStmtId(++sqlIndex_);

		// Queues the statement for the next persist.
		statementOrdinalPositionMap_.put(sqlIndex_, stmtKey);

		// Traces are seeded only when both limits are non-zero; the hash lists then start with one
		// entry.
		if (maxStackTracesCaptured != 0 && stackTraceDepth != 0) {
			if (defTrace != null) {
				ArrayList<Integer> defTraceList = new ArrayList<Integer>();
				int defTraceHash = createHashCode(defTrace);
				defTraceList.add(defTraceHash);
				stmtInfo.setDefTraceHashcodeList(defTraceList);
				stmtInfo.addDefTrace(defTrace);
			}

			// create hashcode for the execution stack trace
			if (exeTrace != null) {
				ArrayList<Integer> exeTraceList = new ArrayList<Integer>();
				int exeTraceHash = createHashCode(exeTrace);
				exeTraceList.add(exeTraceHash);
				stmtInfo.setExeTraceHashcodeList(exeTraceList);
				stmtInfo.addExeTrace(exeTrace);
			}
		}

		// Added for special register data capture
		int incrSpecialRegValuesUsed = -1;
		// Look up the id of the current special register set.
		// Make sure to synchronize it
		synchronized (srValueMap_) {
			// The current vector may be null before any register query, and then no id is found.
			String currentSrValue = connExecutionHandler.getCurrentSrValue();
			// An unknown vector keeps -1.
			if (srValueMap_.get(currentSrValue) != null) {
				incrSpecialRegValuesUsed = srValueMap_.get(currentSrValue);
			}
			stmtInfo.setIncrSpecialRegValuesUsed(incrSpecialRegValuesUsed);

			// For tracked databases the id is also appended to the incremental list, written as 0
			// when the vector has no id yet.
			if (!connExecutionHandler.getSpecialRegQueryFailedEarlier() && connExecutionHandler.getDBInfo().databaseType_.isDB2()) {
				stmtInfo.addToIncrementalSRId("" + 
						(srValueMap_.get(currentSrValue) == null ? 0 : 
							srValueMap_.get(currentSrValue)));
			}
		}

		stmtInfo.setSqlString(sqlString);
		stmtInfo.setParameterMetaData(parameterMetaData);
		stmtInfo.setResultSetMetaData(resultSetMetaData);
		stmtInfo.setCursorName(cursorName);
		stmtInfo.setPosUpdateCursor(posUpdateCursor);
		stmtInfo.setCursorAttributes(cursorAttributes);
		stmtInfo.setSqlStrings(sqlStrings);
		stmtInfo.setSqlType(sqlType);
		stmtInfo.setIsMRI(isMRI);
		stmtInfo.setMarkerMap(markerMap);
		stmtInfo.setReferencedQueryKey(referencedQueryKey);
		stmtInfo.setBatchExecutionTime(batchElapsedTime);
		stmtInfo.setStmtExecutionTime(elapsedTime);
		stmtInfo.setBatchCount(batchCount);

		// record the largest maxRows value
		if (maxRowsValue > stmtInfo.getMaxRowsIncrementalValue()) {
			// Keeps the largest maxRows, as in incrementExecutionCountMRIAndSRSet.
			stmtInfo.setMaxRowsIncrementalValue(maxRowsValue);
			stmtInfo.setMaxRowsInvoked(true);
		}

		// A key already present is replaced by this new info.
		SqlStatementInfoMap_.put(stmtKey, stmtInfo);
		// The position is the map size minus 1 after insertion, e.g. 12 entries give 11; replacing
		// an existing key keeps the size, so the position repeats.
		stmtInfo.setRelativeOrdinalPosition(SqlStatementInfoMap_.size() - 1);

		// A non-null cursor name is stored again on the info just added to the map.
		if (null != cursorName) {
			addCursorNameToSqlStmtInfoMap(stmtKey, cursorName);
		}

		// At FINE, SET, DDL and non-bindable statement types are logged as warnings under the name
		// addStatementNode.
		Level logLevel = Level.FINE;
		if (logger__.isLoggable(logLevel)) {
			String msg = null;
			if (SqlStatementType.SET == sqlType) {
				msg = Messages.getText(
						"MSG_PROFILER_JCC_WARN_SET_STATEMENT2",
						SqlStatementType.SET,
						"pureQuery Runtime",
						sqlString,
						DataLogger.getLocationInUserApplicationMessage());
			} else if (SqlStatementType.isDDL(sqlType)) {
				msg = Messages.getText(
						"MSG_PROFILER_JCC_WARN_DDL_STATEMENT2",
						"DDL",
						"pureQuery Runtime",
						sqlString,
						DataLogger.getLocationInUserApplicationMessage());
			} else if (!XmlFileHelper
					.getIsBindableDefaultForStatement(sqlType)) {
				msg = Messages.getText(
						"MSG_PROFILER_JCC_WARN_NONSTATIC_STATEMENT2", sqlType,
						"pureQuery Runtime", sqlString,
						DataLogger.getLocationInUserApplicationMessage());
			}

			if (msg != null) {
				logger__.logp(logLevel, DataLogger.getShortName(this),
						"addStatementNode",
						DataLogger.warningMessagePrefix + msg);
			}
		}

		return stmtInfo;
	}

	public XmlFileHelper getXmlOutputFileHelper() {
		// Null outside capture mode 5, since only resets in that mode create it.
		return xmlOutputFileHelper_;
	}

	public void updateOrdinalPosition(SqlStatementInfo stmtInfo, int position) {
		// Positions of loaded statements follow the input statements, e.g. 10 input statements and
		// position 2 give 12.
		stmtInfo.setRelativeOrdinalPosition(inputFileSqlCount_ + position);
	}

	public SortedMap<Integer, SqlStatementKey> getStatementOrdinalPositionMap() {
		// Returns the live queue; callers that iterate it lock SqlStatementInfoMap_.
		return statementOrdinalPositionMap_;
	}

	// Create a new vector of special registers.
	private void addSpecialRegValueVectorSet(
			ConnectionExecutionHandler connExecutionHandler)
			throws SQLException {
		Element originEnv = null;
		Element srValueSet = null;

		// Does nothing without an output document or an originEnvironment element.
		if (xmlOutputFileHelper_ != null) {
			originEnv = (Element) xmlOutputFileHelper_.getXmlDocument().getElementsByTagName("originEnvironment").item(0);
			if (originEnv != null) {
				// check if the specialRegValuesSet node is already created.
				// If it is, append the new special register value to it.
				// Else create it.
				synchronized(srValueMap_) {
					NodeList srNodeList = originEnv.getElementsByTagName("specialRegValuesSet");
					String currentSrValue = connExecutionHandler.getCurrentSrValue();
					// With an existing set the value is added to it; the appendChild after the
					// branch then moves that set to the end of originEnvironment, or attaches the
					// new set there.
					if (srNodeList != null && srNodeList.getLength() > 0) {
						srValueSet = (Element)srNodeList.item(0);
						Element srValueElement = xmlOutputFileHelper_.getXmlDocument().createElement("specialRegValue");
						// The id must already be in srValueMap_, which every caller ensures before
						// calling.
						srValueElement.setAttribute(
								"specialRegValueId", ""+srValueMap_.get(currentSrValue));
						srValueElement.setAttribute(
								"specialRegisterVectorValue", currentSrValue);
						srValueSet.appendChild(srValueElement);
					} else {
						srValueSet = xmlOutputFileHelper_.getXmlDocument().createElement("specialRegValuesSet");
						Element srValueElement = xmlOutputFileHelper_.getXmlDocument().createElement("specialRegValue");
						srValueElement.setAttribute(
								"specialRegValueId", ""+srValueMap_.get(currentSrValue));
						srValueElement.setAttribute(
								"specialRegisterVectorValue", currentSrValue);
						srValueSet.appendChild(srValueElement);
					}
					originEnv.appendChild(srValueSet);
				}
			}
		}
	}

	// Queries the special register values and records a set not seen before
	// in the output profile.
	public void generateAndCaptureSpecialRegSet(
			ConnectionExecutionHandler connExecutionHandler)
			throws SQLException {
		try {
			String srValueStr = null;
			StaticProfileConstants.DBInfo dbInfo = connExecutionHandler.getDBInfo();
			if (dbInfo.databaseType_.isDB2()) {
				// Runs the register query on the connection and returns the vector as one string.
				srValueStr = connExecutionHandler.performSRegQueryAndSetTimeZone();
	
	
				boolean isNewSRSet = false;
				synchronized (srValueMap_) {
					// A new vector gets the next id, e.g. a map of 3 entries gives id 3.
					if (!srValueMap_.containsKey(srValueStr)) {
						srValueMap_.put(srValueStr, srValueMap_.size());
						isNewSRSet = true;
					}
				}
	
				if (isNewSRSet) {
					// Written outside the check, since addSpecialRegValueVectorSet takes the map's
					// lock itself.
					addSpecialRegValueVectorSet(connExecutionHandler);
				}
			}
		} catch (SQLException sqle) {
			if (logger__.isLoggable(Level.FINE)) {
				DataLogger.logThrowable(logger__, sqle);
			}
			// A failed query is logged at FINE and recorded on the connection, so later checks
			// stop tracking registers for it.
			connExecutionHandler.setSpecialRegQueryFailedEarlier(true);
		}
	}

	// Given a digit 6 time zone string, returns the corresponding '<sign>HH:MM'
	// string
	public static String decima6ToTimeZone(String decimal6zone) {
		String resultTimeZone = null;
		String signChar = null;
		// The input must be non-empty; a leading minus sign is stripped and remembered.
		if (decimal6zone.charAt(0) == '-') {
			signChar = "-";
			decimal6zone = decimal6zone.substring(1);
		} else
			signChar = "+";
		int decimal6length = decimal6zone.length();
		// Examples: "-50000" gives "-05:00", "53000" gives "+05:30" and "123000" gives "+12:30";
		// the last two digits, seconds, are dropped.
		if (decimal6length < 6) {
			String zeroes = "000000";
			decimal6zone = zeroes.substring(0, 6 - decimal6length).concat(
					decimal6zone);
		}
		decimal6zone = signChar.concat(decimal6zone);
		resultTimeZone = decimal6zone.substring(0, 3).concat(":").concat(
				decimal6zone.substring(3, 5));
		return resultTimeZone;
	}

	// Returns the special register category of the statement, or 0 if it
	// sets no known special register.
	private static int getSpecialRegisterCategory(String sql) {
		int retval = 0;

		if (sql != null && sql.length() > 0) {
			// Delimiters include blanks, quotes and punctuation, so "SET CURRENT SCHEMA = 'X'"
			// yields SET, CURRENT, SCHEMA and X; underscore is not a delimiter.
			StringTokenizer st = new StringTokenizer(sql,
					" \n\t\r\f'\"{},()\\[]:=+-*/<>!&|;.");
			String currentToken = null;
			if (st.hasMoreTokens())
				currentToken = st.nextToken();
			else
				return retval;
			// The first token is looked up as written, before upper-casing, so method names such
			// as setDB2ClientUser return 4.
			Integer category = specialRegisterCategories_.get(currentToken);

			if (category != null && category.intValue() == 4)
				return 4;

			currentToken = currentToken.toUpperCase();
			// Any other statement that does not start with SET returns 0.
			if (!currentToken.equals("SET"))
				return retval;

			if (st.hasMoreTokens())
				currentToken = st.nextToken().toUpperCase();
			else
				return retval;

			// An optional CURRENT is skipped.
			if (currentToken.equals("CURRENT")) {
				if (st.hasMoreTokens())
					currentToken = st.nextToken().toUpperCase();
				else
					return retval;
			}

			// Example: SET CURRENT LOCK TIMEOUT = 5 gives LOCK (1), then "LOCK TIMEOUT" (3), which
			// is returned; an unknown joined name returns 0.
			boolean done = false;
			while (!done) {
				category = specialRegisterCategories_.get(currentToken);
				if (category == null)
					return retval;
				switch (category) {
				// A prefix at the end of the statement stops the loop and returns 0, so category 1
				// is never returned.
				case 1:// the register name continues with the next token
					if (st.hasMoreTokens())
						currentToken = currentToken.concat(" ").concat(
								st.nextToken().toUpperCase());
					else
						done = true;
					break;

				case 2:
				case 3:
				case 5:
				case 6:
					return category;

				// Category 4 after SET, or any other value, returns 0.
				default:
					return retval;
				}
			}
		}
		return retval;
	}

  // Returns true if the connection's current special register set has not yet been recorded for the given sql statement
  private boolean checkIfNewSpecialRegSetId(SqlStatementInfo stmtInfo,
                                            ConnectionExecutionHandler connExecutionHandler) throws SQLException  
  {
     // Both id lists are read before the current vector is resolved.
     String incrSpecRegId = null;
     String specRegId = null;
     incrSpecRegId = stmtInfo.getIncrementalSRIds();
     specRegId = stmtInfo.getSRIds();
     
     String currentSrValue = connExecutionHandler.getCurrentSrValue();
     // No current vector means nothing is new.
     if (null == currentSrValue) {
       return false;
     }
          
     Integer currSrValId = 0;
     // An unseen vector gets the next id and is written to the output profile before the
     // membership checks; callers hold srValueMap_'s lock.
     currSrValId = srValueMap_.get(currentSrValue);
     if (null == currSrValId) {
       currSrValId = srValueMap_.size();
       srValueMap_.put(currentSrValue, currSrValId);
       addSpecialRegValueVectorSet(connExecutionHandler);
     }
       
     // Tokens are compared as text, e.g. id 3 against "1,3" is found, so false is returned.
     if (specRegId != null && specRegId.length() > 0) {
         StringTokenizer st = new StringTokenizer (specRegId, ",");
         String specialRegIdToken = null;
         
         while(st.hasMoreTokens()){
            specialRegIdToken = st.nextToken();   
            if(specialRegIdToken.equals(""+currSrValId)){
                return false;  
            }
         }
     }
     if (incrSpecRegId != null && incrSpecRegId.length() > 0) {
         StringTokenizer st = new StringTokenizer (incrSpecRegId, ",");
         String specialRegIdToken = null;
         
         while(st.hasMoreTokens()){
            specialRegIdToken = st.nextToken();   
            if(specialRegIdToken.equals(""+currSrValId)){
                return false;  
            }
         }
     }
     // True only when the id is in neither list.
     return true;      
  }
  
  /**
   * This capture method is used to handle methods off the JDBC API that were called in order
   * to set special registers to certain desired values.
   * @param connExecutionHandler the connection execution handler on which the method was called
   * @param methodName the name of the JDBC method called
   * @throws SQLException 
   */
  public void captureSetSpecialRegisterMethods(ConnectionExecutionHandler connExecutionHandler,
                                               String methodName) throws SQLException
  {
    // Only done in static capture mode
    if (currentStates_.getCaptureMode() == 5)
    {
      // Increment MRI counts and set MRI values in the profiling output stream.
      boolean isStmtAlreadyCaptured = false;
      SqlStatementKey stmtKey = null;
      SqlStatementInfo stmtInfo = null;
      String[][] executionTraceInfo = (String[][]) null;
      
      // lock around the statement map to ensure uniqueness in ordinals assigned to statements captured
      synchronized (getSqlStatementInfoMap())
      {
        // The key is the method name with default cursor settings and no generated keys, so each
        // method name maps to exactly one statement.
        stmtKey = SqlStatementKey.generateStmtKey(methodName, ResultSet.TYPE_FORWARD_ONLY,
          ResultSet.CONCUR_READ_ONLY, java.sql.Statement.NO_GENERATED_KEYS, null, null, 0, false);
        // The check and the record happen under the map's lock, so two threads cannot both add the
        // same method.
        isStmtAlreadyCaptured = determineIfStmtAlreadyCaptured(stmtKey);
        // An existing method statement is queued again under its id, so the next persist updates
        // it.
        if (isStmtAlreadyCaptured)
        {
           //get the stmtId
            stmtInfo = (SqlStatementInfo) getSqlStatementInfoMap().get(stmtKey);
            // record the statement key under its statement id
            statementOrdinalPositionMap_.put(stmtInfo.getStmtId(), stmtKey);
        }  
        else
        {
          // Capture stack traces for statement not captured yet.
          // getMaxStackTracesCaptured() == 0 - don't collect any stack traces, getMaxStackTracesCaptured() == -1 - collect an unlimited number of stack traces.  
          if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0)
            executionTraceInfo = createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(), currentStates_.getPackagePrefixArray());
          // A new method statement uses one stack trace as both its definition and its execution
          // trace, and then counts as a major change.
          stmtInfo = recordNonQueryStmt(connExecutionHandler, methodName, null, null, stmtKey, null,
            null, SqlStatementType.SET_METHOD, new Boolean("false"), executionTraceInfo, executionTraceInfo, null, null, 0L, 0L, 0);
        }      
      }  
    
      
    
      // The statement has been captured previously.  
      if (isStmtAlreadyCaptured)
      {
        // Updates to an existing statement hold the statement's own lock.
        synchronized(stmtInfo)
        {
          if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0)
          {
            // A trace is built when either list is below the limit, but only the execution trace
            // is passed on.
            if (currentStates_.getMaxStackTracesCaptured() == -1
              || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured() ||
              stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured())
            {
              executionTraceInfo = createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(), currentStates_.getPackagePrefixArray());  
              captureTrace((String[][]) null, executionTraceInfo, currentStates_.getMaxStackTracesCaptured(), stmtInfo);
            }
          }
          // Counts the execution and updates register flags; the call to
          // sqlStatementCaptureOrUpdate that follows is minor for existing statements and major
          // for new ones.
          incrementExecutionCountMRIAndSRSet(connExecutionHandler, stmtInfo, false,
            SqlStatementType.SET_METHOD, 0L, 0L, 0, 0);
        }
      }  
      
      // Capture Statement, if needed
      sqlStatementCaptureOrUpdate(!isStmtAlreadyCaptured);
    }
    
  }
  
  /**
   * Check static SQL statement not found.
   * @param statementKeyWithLiteralSubstitution The SQL with literal substitution
   * @param statementKeyWithoutLiteralSubstitution The SQL with no literal substitution
   * @param executionHandler The execution handler for the underlying prepared statement
   * @throws SQLException when the statement is not found in the static profile/plan
   */
  public void checkForStaticPreparedStatementNotFound(SqlStatementKey statementKeyWithLiteralSubstitution,
                                                      SqlStatementKey statementKeyWithoutLiteralSubstitution,
                                                      PreparedStatementExecutionHandler executionHandler)
    throws SQLException
  {
    // Verify that the underlying prepared statement could be created.  If it could not, throw
    // a SQLException
    if (this.currentStates_.getExecutionMode() == 7 && (null == executionHandler || null == executionHandler.getUnderlyingPreparedStatement()))
    {
    	// If this statement is a set statement, do not throw the
    	// "statement not bound" exception.
    	if(StaticProfileConstants.isStatementOfType(statementKeyWithoutLiteralSubstitution.sqlStr_, SqlStatementType.SET))
    		return;
    	
      // Reached only in execution mode 7 when no underlying prepared statement exists, and every
      // path below throws.
      synchronized (SqlStatementInfoMap_)
      {
        SqlStatementInfo sqlStatementInfo = null;
        // The plain key is the default for messages.
        SqlStatementKey statementKeyUsed = statementKeyWithoutLiteralSubstitution;

        // The literal-substituted key is preferred when it is found in the map.
        if (null != statementKeyWithLiteralSubstitution) {
          sqlStatementInfo = SqlStatementInfoMap_.get(statementKeyWithLiteralSubstitution);
          if (null != sqlStatementInfo) {
            statementKeyUsed = statementKeyWithLiteralSubstitution;
          }
        }

        if (null == sqlStatementInfo) {
          sqlStatementInfo = SqlStatementInfoMap_.get(statementKeyWithoutLiteralSubstitution);
        }

        if (null == sqlStatementInfo) {
          // isMatchingSqlStr compares the SQL text only, so a match without an exact key means
          // other attributes differ.
          boolean isSqlWithLiteralSubstitutionInFile = null != statementKeyWithLiteralSubstitution
            && statementKeyWithLiteralSubstitution.isMatchingSqlStr(SqlStatementInfoMap_.keySet());
          boolean isSqlWithoutLiteralSubstitutionInFile = statementKeyWithoutLiteralSubstitution.isMatchingSqlStr(SqlStatementInfoMap_.keySet());
          // This SQL is not in the profile.  The literal substitution version of the SQL is reported
          // only if only that version was matched; otherwise the non-literal substitution version is
          // reported.  A different message and error code are used for the case where a matching SQL was
          // found, but some of the attributes on it didn't match the expected values.
          if (!(isSqlWithLiteralSubstitutionInFile && !isSqlWithoutLiteralSubstitutionInFile)) {
            // The literal-substituted text is reported only when it alone matched; otherwise the
            // plain text is.
            statementKeyUsed = statementKeyWithoutLiteralSubstitution;
          }
          else {
            statementKeyUsed = statementKeyWithLiteralSubstitution;
          }
          
          // Neither form matched: code 10651; a text match with differing attributes gives code
          // 10650 naming what differed.
          if (!(isSqlWithLiteralSubstitutionInFile || isSqlWithoutLiteralSubstitutionInFile)) {
            // Neither version of the SQL matched the SQL in the profile
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
              this,
              Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND",
                statementKeyUsed.sqlStr_), null, null, 10651);
          }
          else {
            // A matching SQL was found, but some other attributes did not match the expected values.
            // Report that using a new message & error code.  The parameter to the message indicates
            // what was missing
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
              this,
              Messages.getText("ERR_PROFILER_STATIC_STMT_ATTRIBUTES_NOT_FOUND",
                statementKeyUsed.reportWhyStatementNotFound(), statementKeyUsed.sqlStr_), null, null, 10650);
          }
        }
        // If there was a reason given for why the statement cannot be executed statically,
        // include that information in the report of this error
        String reasonNoStatic = sqlStatementInfo.getReasonCannotExecuteStatically();
        // A stored reason, such as isBindable false, is reported with code 11043; otherwise the
        // generic not-bound code 10444 is used.
        if (null != reasonNoStatic && 0 < reasonNoStatic.trim().length()) {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(
            this,
            reasonNoStatic, null, null, 11043);
        }
        else {
          // There was no specific reason given.
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(
            this,
            Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND", statementKeyUsed.sqlStr_),
            null, null, 10444);
        }
      }
    }
  }
  
  /**
   * Returns the xmlInputCaptureKey_.
   * 
   * @return the xmlInputCaptureKey_ field
   */
  public CentralStoreKey getXmlInputCaptureKey() {
	    // Set only in the constructor; it may be null.
	    return xmlInputCaptureKey_;
  }
  
  /**
   * Returns the runtime statement description map.
   * 
   * @return the runtime statement description map, keyed by capture key
   */
  public static  Map<CentralStoreKey, HashMap> getRuntimeStmtDescMap_() {
	    // Returns the live static map shared by all helpers.
	    return runtimeStmtDescMap_;
  }
  
  /**
   * Reset the 'captureSessionStatementSetInitialized_' value to false
   * 
   */
  public void resetcaptureSessionStatementSetInitialized(){
  	  // The next newly captured statement then starts a new statementSet.
  	  this.captureSessionStatementSetInitialized_ = false;
  }
  
  /**
   * Check if it is necessary to run the special register query, either before a given
   * statement for static capture, or at application runtime.  For SET statements and
   * SET methods, it sets variables on the connExecutionHandler that control which special
   * register information will be fetched.
   * 
   * @param currentStates
   *          The resolved states (config object)
   * @param connExecutionHandler
   *          The connection execution handler from which the statement is being run.
   * @param isSqlSetOrSetMethod
   *          True if the statement being run is an SQL SET statement or JDBC SET method.
   * @param sql
   *          The SQL string (used for making a decision as to what special registers are set)    
   * @throws SQLException 
   */
  public static void checkAndGenerateSpecialRegisterSets(ConnectionExecutionHandler.CachedResolvedStates currentStates,
                                                        ConnectionExecutionHandler connExecutionHandler,
                                                        Boolean isSqlSetOrSetMethod, String sql) throws SQLException
  {
    // Register checks run only for databases whose type reports isDB2() and whose register query
    // has not failed.
    if (connExecutionHandler.getDBInfo().databaseType_.isDB2() &&
        !connExecutionHandler.getSpecialRegQueryFailedEarlier())
    {
      // The helper can be null when the connection is not capturing; then register queries run
      // without being recorded.
      StaticProfileCaptureHelper captureHelper = currentStates.getProfilerHelperInstance();
      
      // If SQL type is unknown and SQL string is null, write warning if it hasn't already been written
      if (null == sql && (null == isSqlSetOrSetMethod || isSqlSetOrSetMethod)
        && null != captureHelper && !captureHelper.isWarningLoggedForInternalError_srCheckDoneWithUnknownTypeAndNullSqlString_)
      {
        // Logged once per helper when neither the statement type nor the SQL text is known; the
        // statement is then treated as not SET.
        Class<?> thisClass = StaticProfileCaptureHelper.class;
        String methodName = "checkAndGenerateSpecialRegisterSets";
        StringBuilder sb = new StringBuilder();
        
        // Store a stack trace of the elements in the current call stack.
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // Frames of java.lang.Thread are dropped from the recorded stack.
        for (StackTraceElement e : st) {
          if (!Thread.class.getCanonicalName().equals(e.getClassName())) // filter out java.lang.Thread.getStackTrace from the stack trace.
            sb.append(XmlTags.CRLF + "    ").append(e.toString());
        }
        String message = new StringBuilder()
          .append("An internal error occured.  The method ")
          .append(thisClass.getCanonicalName()).append(".")
          .append(methodName)
          .append(" was called without any information about the type of SQL being executed.  ")
          .append("The method is assuming that the SQL is not an SQL SET statement, ")
          .append("although it is possible that it is one.  Method parameters: currentStates=\"")
          .append(currentStates.toString())
          .append("\", connExecutionHandler=\"")
          .append(connExecutionHandler.toString())
          .append("\", isSqlSetOrSetMethod=\"")
          .append(isSqlSetOrSetMethod)
          .append("\", sql=\"")
          .append(sql)
          .append("\".  The current stack trace is: ")
          .append(sb.toString()).toString();
        WarningFactory.createPureQueryWarningForRuntimeLogOnly(message, 11085,
          thisClass, methodName);
        // Setting the flag stops the warning from repeating for this helper.
        captureHelper.isWarningLoggedForInternalError_srCheckDoneWithUnknownTypeAndNullSqlString_ = true;
        
        // Substitute false as a default (no SR values can be captured if the statement is not a SQL SET)
        // so that MRI analysis mode will not be prevented from continuing to run.
        isSqlSetOrSetMethod = false;
      }
      
      // When the caller did not know the type, it is derived from the SQL text.
      if (null == isSqlSetOrSetMethod) {
        // Determine if the current statement is a SQL SET statement
        isSqlSetOrSetMethod = StaticProfileConstants.isStatementOfType(sql, SqlStatementType.SET);
      }            
    
      if (isSqlSetOrSetMethod) {
    
        // Determine the type of SET statement as used for the MRI analysis
        int sRegCategory = getSpecialRegisterCategory(sql); 
              
        // Category 5 requests a fresh register query before the next non-SET statement.
        if(sRegCategory == 5) {               
          connExecutionHandler.setSrValueSetChangeRequired(true);
        }
        else if(sRegCategory == 6) {                  
          // Category 6 also asks for the values to be tracked at once.
          connExecutionHandler.setSrValueSetChangeRequired(true);
          connExecutionHandler.setSrValueSetImmediateTrackRequired(true);                
        }
        else {
          // Of the values getSpecialRegisterCategory can return, only 2 passes this test and marks
          // the connection as having an untracked register set.
          boolean isUnsafeUntrackedSpecialReg =
               sRegCategory != 0
            && sRegCategory != 3 
            && sRegCategory != 4; 
          if (isUnsafeUntrackedSpecialReg)
          {
            // There is an untracked special register set.  The effects of the untracked SET statement
            // on the current time zone are not tracked, so set a flag so that the time zone analysis
            // can write out warnings and avoid producing results that are not accurate.
            connExecutionHandler.setUntrackedSpecialRegisterSetFound();
          }
        }
      }
      else {
        // Check if the special register values need to be obtained.  If there are no current special register
          // values set yet then we will need to query the current values for the special registers.  Otherwise,
          // check if a change to the special register values was flagged; if so, re-query them.
        if (null == connExecutionHandler.getCurrentSrValue() ||
              connExecutionHandler.getSrValueSetChangeRequired())
        {
          // Without a helper the query just runs; with one, a new vector is also recorded in the
          // profile.
          if (null == captureHelper) {
            // Simply run the special register query outside of the captured SQL statements.
            connExecutionHandler.performSRegQueryAndSetTimeZone();
          }
          else {
            // Generate and capture the special register set
            captureHelper.generateAndCaptureSpecialRegSet(connExecutionHandler);
          }
        }
      }
     
    }    
  }
  
  /**
   * Get the isInitialized_ value.
   * 
   * @return isInitialized_ bool to check if the helper class has been initialized
   */
  public boolean getIsInitialized(){
	  // Set only by setIsInitialized.
	  return isInitialized_;
  }
  /**
   * Sets the isInitialized_ value to true.
   */
  public void setIsInitialized(){
    isInitialized_ = true;
  }
  /**
   * Set the SQL statement literal substitution option.
   * @param sqlLiteralSubstitution the sql literal substitution value
   * @throws SQLException The method threw a SQLException
   */
  public void setSQLStmtLiteralReplacement(short sqlLiteralSubstitution) throws SQLException {
      // Changes the setting on the current resolved states, which
      // checkAndUpdateSqlLiteralSubstitution reads on the next load.
      currentStates_.setSqlLiteralSubstitionCRS(sqlLiteralSubstitution); // Change the setting from the default setting
  }

}
