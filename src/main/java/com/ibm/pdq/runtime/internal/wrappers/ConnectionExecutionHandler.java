/*
 * Wraps one physical JDBC connection and sends every call made on it through invoke, which decides
 * per call whether to forward it, wrap the returned statement, or run the profiling path for
 * prepareStatement, createStatement and prepareCall. Settings are resolved in layers. The
 * constructor collates the data source, global and pdq.* property strings into fields and takes a
 * snapshot. Each invoke then fetches the application-specific properties for the thread's context
 * class loader and data source name, possibly redirected to a repository and loaded on a service
 * thread, and caches the result in a static map of CachedResolvedStates. The profiling path
 * applies literal substitution, captured-only checks and dynamic SQL replacement against the
 * statement maps of a StaticProfileCaptureHelper, shared through a static map keyed by output
 * capture key, and records definition stack traces while capturing.
 */
package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.ClassLoaderToAppPropertiesMap;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.RepositoryConnection;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.DataVersion;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.PdqTimerServices;
import java.util.Iterator;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcConnectionInvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.sql.PreparedStatement;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.security.AccessController;
import java.security.PrivilegedAction;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.db.db2.DB2JdbcData;
import com.ibm.pdq.runtime.internal.db.db2.PDQConnectionCallbackImpl;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Concrete subclasses supply the physical prepare and createStatement calls and the statement
 * wrappers; this class owns property resolution and the routing between them. In licensed mode
 * invoke locks on physicalConnection_, so each handler serves one call at a time, while the static
 * maps declared below are shared by all handlers.
 */
public abstract class ConnectionExecutionHandler implements ExecutionHandler {
	/**
	 * Mutable one-flag holder. The handler keeps a single final instance and hands it out by
	 * reference through getLiteralSubstitutionFailedEarlier, so every holder sees later changes to
	 * failed_.
	 */
	public static class LiteralSubstitutionFailedEarlier{
		public boolean failed_ = false;
	}

	/**
	 * Target of every forwarded call. It stays null when the handler is set up through
	 * initializeDefaultConstructor, so the licensed invoke path, which synchronizes on this
	 * object, needs setPhysicalConnection to have been called first.
	 */
	public Connection physicalConnection_ = null;

	/**
	 * Only written to while driverTraceOn_ is true, so it must be non-null whenever that flag is
	 * set.
	 */
	public PrintWriter driverLogWriter_ = null;
	
	protected static final Logger logger__ = Log.getClientOptimizerLogger();
	/**
	 * Leading part of every driver trace line built by buildDriverTraceHeader.
	 */
	public static final String tracePrefix_ = "[pdq][profiler][" + DataVersion.getProductVersion() + "]";

	/**
	 * 5 while capturing (ON, NEW_STMTS or LITE) and 6 for OFF, as assigned by setCaptureModeCEH.
	 */
	private  short captureMode_; 
	/**
	 * 7 for STATIC and 8 for DYNAMIC from setExecutionModeCEH. validatePropertyValueCombinations
	 * turns 7 into 20 when dynamic SQL is allowed, and CachedResolvedStates.toString prints 20 as
	 * MIXED.
	 */
	private  short executionMode_; 	
	/**
	 * Boxed, and unboxed when validatePropertyValueCombinations tests it, so it must hold a value
	 * before validation; initializeResolvedStates sets it to true.
	 */
	private  Boolean allowDynamicSQL_;
	/**
	 * Values below -1 are rejected during validation. setPackagePrefixExclusionsCEH forces -1, and
	 * a depth of 0 switches off definition trace capture in the prepare paths.
	 */
	private  int stackTraceDepth_;
	/**
	 * -1 by default; values below -1 are rejected during validation.
	 */
	private  int maxNonParmSqlCount_;
	/**
	 * The setter stores any text; validation then accepts only on or off, in any case.
	 */
	private  String stmtBatch_;
	private  boolean capturedOnly_;
	/**
	 * -1 means no limit when definition traces are counted against it, and 0 switches trace
	 * capture off.
	 */
	private  int maxStackTracesCaptured_;
	private  boolean enableDynamicSQLReplacement_;
	/**
	 * 21 not set, 22 enabled, 23 disabled, as assigned by setSQLStmtLiteralReplacementCEH; only 22
	 * makes the prepare paths build a LiteralsInfo.
	 */
	private  short  sqlLiteralSubstitution_; 
	
	/**
	 * Raw '|'-separated exclusion list. packagePrefixArray_ holds its trimmed parts and is handed
	 * to createMultiLevelTraceInfo.
	 */
	private  String packagePrefixExclusions_;
	private  String[]  packagePrefixArray_;
	
	/**
	 * Seeded from the physical connection at construction, updated from set calls while property
	 * refresh is enabled, and copied back to the connection by restoreConnectionAttributes.
	 */
	private CachedConnectionAttributes currentConnectionAttributes_;

	/**
	 * The file names come straight from properties, and validatePropertyValueCombinations builds
	 * the matching CentralStoreKey fields from them. CachedResolvedStates keeps only the keys, so
	 * the names keep whatever value they last had when a snapshot is applied.
	 */
	private String inputCaptureFileName_;
	private CentralStoreKey inputCaptureKey_;
	private String outputCaptureFileName_;
	private CentralStoreKey outputCaptureKey_;
	/**
	 * Location string of the repository that supplies properties;
	 * applyApplicationSpecificProperties turns it into a redirect key.
	 */
	private String finalRepositoryProperties_;
	/**
	 * Key whose properties are in effect. processRedirectedPropertiesX sets it after a load, and
	 * inputXmlFromRepositoryCEH and message building read it.
	 */
	private CentralStoreKey propertyRedirectedKey_;
	/**
	 * Non-null only while processRedirectedPropertiesX applies repository properties, so setter
	 * errors raised then can name the repository as their source. The finally block there clears
	 * it, and invoke's finally block releases its streams.
	 */
	private CentralStoreKey tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_;
	/**
	 * Values above 0 turn on property refresh and queue the redirect key for modification
	 * detection; see setPropertyRedirectedKeyCEH.
	 */
	private long propertiesRefreshInterval_;
	private boolean propertyRefreshEnabled_;
	private String propertiesGroupId_;
	private String repositorySchema_;
	/**
	 * Both flags are derived by checkForNoProfilerCombination. When either is true, invoke skips
	 * initializeStaticCapture and all profiling branches.
	 */
	private boolean staticExecutionWithNoProfiler_;
	private boolean dynamicExecutionWithNoProfiler_;
	/**
	 * True until the first setDBConcurrentAccessResolution value is logged at FINE, then false, so
	 * that value is logged only once.
	 */
	private boolean isAccessResolutionNotLogged_;
	private DataProperties.RepositoryRequiredValue repositoryRequired_;
	private String outputXmlRepository_;
	/**
	 * Capture helper whose statement maps drive captured-only, replacement and trace capture;
	 * getCaptureHelperInstance takes it from staticProfileStmtCaptureMap_.
	 */
	private StaticProfileCaptureHelper profilerHelperInstance_;

	/**
	 * False for handlers built by initializeDefaultConstructor. checkForNull, createConnInfo,
	 * getConnectionSchema and getDatabaseName then use connInfo_ in place of the connection.
	 */
	protected boolean   hasPhysicalConnection_ = true;
	/**
	 * Connection details handed to repository keys; built lazily by createConnInfo or supplied by
	 * initializeDefaultConstructor.
	 */
	protected CentralStoreKey.CachedConnectionInfo  connInfo_ = null;
	
	/**
	 * Shared by all handlers, so connections writing to the same output capture key reuse one
	 * helper. The WeakHashMap drops an entry once its key is no longer strongly reachable
	 * elsewhere. getCaptureHelperInstance locks the map while it reads and fills it.
	 */
	public static Map<CentralStoreKey, StaticProfileCaptureHelper> staticProfileStmtCaptureMap_ = 
			new WeakHashMap<CentralStoreKey, StaticProfileCaptureHelper>();

	/**
	 * Data source the connection came from. When it is a PQDataSource, its name, pdq properties,
	 * host, port and database name are read from it.
	 */
	protected Object baseDS_;
	private String globalPropertyString_;
	/**
	 * Snapshot taken at the end of construction; resetToInitialResolvedStates restores it before
	 * each new set of application-specific properties is layered on.
	 */
	private CachedResolvedStates initialResolvedStates_;

	/**
	 * Identity hash of the last CachedResolvedStates object traced, so the "FOUND in MAP" trace is
	 * written once per new object rather than on every call.
	 */
	private int previousResolvedStatesIdentityHashCode_ = 0;
	/**
	 * Records which non-global sources supplied settings (data source string, global string,
	 * application properties), so error messages can name them.
	 */
	private final DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties_ = 
		new DataProperties.SourceInfoForNonGlobalProperties(); 
	/**
	 * States in force for this handler; applyResolvedStates,
	 * postProcessingNewAppSpecificProperties and updateAppClassLdrToResolvedStatesMap replace it.
	 */
	protected CachedResolvedStates currentStates_ = null; 
	/**
	 * When false, new states are still computed and made current for this handler, but the shared
	 * property and resolved-states maps are left unchanged.
	 */
	private boolean allowUpdateofPropertiesAndResolvedStatesMaps_ = true;
	public boolean driverTraceOn_ = false;

	/**
	 * Cursor name of the current positioned update, exposed for capture through its getter and
	 * setter.
	 */
	protected String currentPositionUpdateCursorName_;

	public static final int POSITIONED = 6;
	public static final int PREPARED_STATEMENT = 2;
	public static final int CALLABLE_STATEMENT = 4;
	public static final int QUERY_FOR_UPDATE = 7;
	public static final int SINGLE_ROW_QUERY = 8;
	/**
	 * Signature markers matching getTypeOfParameterForAGK: -2 for a String[] second parameter, -3
	 * for int[], 0 otherwise. callPrepareStatementForAGKOnPhysicalConnection uses -2 and -3 to
	 * pick the overload when the array argument itself is null.
	 */
	public static final int GENERATED_KEYS_METHOD_SIGNATURE_WITH_STRING_ARRAY = -2;
	public static final int GENERATED_KEYS_METHOD_SIGNATURE_WITH_INTEGER_ARRAY = -3;

	public static final int GENERATED_KEYS_METHOD_SIGNATURE_WITH_INTEGER = 0;

	public static final int AUTO_GENERATED_KEY_STMT_INSERT = 576;
	public static final int AUTO_GENERATED_KEY_STMT_UPDATE = 577;	
	public static final int AUTO_GENERATED_KEY_STMT_DELETE = 578;
	public static final int AUTO_GENERATED_KEY_STMT_MERGE = 579;

	/**
	 * Placeholder until initializeConstructor stores the real product information used by
	 * getSpecialRegSqlUsed and the version check.
	 */
	protected StaticProfileConstants.DBInfo dbInfo_ = StaticProfileConstants.DBInfo.dummyDBInfo_;
	protected final LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier_ = new LiteralSubstitutionFailedEarlier();
	/**
	 * Ensures the properties returned by getJccSpecialRegisterProperties are logged only once per
	 * handler.
	 */
	protected boolean specialRegisterLogged_ = false;

	/**
	 * Year-month-day, a dash, then hours-minutes-seconds and milliseconds, with dashes in place of
	 * colons.
	 */
	public static final String DATE_FORMAT_FOR_OUTPUT_FILE = "yyyy-MM-dd'-'HH-mm-ss.SSS";
	/**
	 * Shared map from application class loader and data source name to resolved states.
	 * applyApplicationSpecificProperties holds its lock for the whole lookup-or-build step, so
	 * only one handler resolves properties at a time.
	 */
	public static ClassLoaderToAppPropertiesMap<CachedResolvedStates> appClsLoaderToResolvedStatesMap_ = 
			DataProperties.createClassLoaderDSFileMap(CachedResolvedStates.class);

	/**
	 * buildDriverTraceHeader reads both, and this class does not assign them, so they must be set
	 * before driver tracing is turned on.
	 */
	protected Calendar calendar_;
	protected SimpleDateFormat simpleDateFormat_;

	/**
	 * Maps a cursor name to the select statement that declared it. The prepare paths look up the
	 * cursor named by a positioned update here, and the statement key then carries that query.
	 */
	private HashMap<String,String> cursorNameToSelectStmtMap_ = new HashMap<String,String>();

	/**
	 * isOkToInitRuntimeMap sets this to true when the database or schema name is missing or blank;
	 * nothing in this class sets it back to false.
	 */
	public boolean deferInitRuntimeMap_ = false;
	/**
	 * Saved names are null until first looked up or saved; the save methods store "" in place of
	 * null.
	 */
	private String databaseName_ = null;
	private String schemaName_ = null;
	private String userName_ = null;
	/**
	 * getDataSourceName caches the name on first use, so later changes to the data source's name
	 * are not seen.
	 */
	protected String dsName_ = null;
	/**
	 * setRepositoryConnection(true) marks this as a repository connection at once.
	 * setRepositoryConnection(false) only arms nextInvokeResetRepositoryConnection_, and the next
	 * invoke of anything but close clears the mark.
	 */
	private boolean repositoryConnection_ = false;
	private boolean nextInvokeResetRepositoryConnection_ = false;
	/**
	 * True while invoke runs; processRedirectedProperties passes it to
	 * executeOnServiceThreadIfNeeded through the synchronized accessor.
	 */
	private boolean saveServiceThread_ = false;

	// Special register queries, chosen by platform and by DECFLOAT / PRECISION support
	private static final String specialRegSqlZos_ = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|DECFLOAT ROUNDING: ' || current decfloat rounding mode ||'|PRECISION: ' || current precision";
	private static final String specialRegSqlNonZos_ = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|DECFLOAT ROUNDING: ' || current decfloat rounding mode";
	private static final String specialRegSqlZosV8_ = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|PRECISION: ' || current precision";
	private static final String specialRegSqlNonZosDecFloatNotSup_ = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid";
	/**
	 * setSchema and untracked special register changes set this; performSRegQueryAndSetTimeZone
	 * clears it when it refreshes currentSrValue_.
	 */
	private boolean srValueSetChangeRequired_ = false;
	private boolean srValueSetImmediateTrackRequired_ = false;
	private boolean specialRegQueryFailedEarlier_ = false;
	private String currentSrValue_ = null;
	/**
	 * Cache of the query built by getSpecialRegSqlUsed, so the choice is made once per handler.
	 */
	private String specialRegSqlUsed_ = null;
	/**
	 * Once true it stays true for the handler and shows up as "UNTRACKED_SET: TRUE" at the head of
	 * each later special register value.
	 */
	private boolean untrackedSpecialRegisterSetFound_ = false;
	/**
	 * Server time zone read by performSRegQueryAndSetTimeZone, only when the database supports
	 * time stamps with time zone.
	 */
	public String connectionsTimeZoneCEH_ = null;
	/**
	 * Set on a thread while repository work runs. Any connection invoked on that thread meanwhile
	 * marks itself as a repository connection and registers its handler on the
	 * RepositoryConnection.
	 */
	public static ThreadLocal<RepositoryConnection> processingRepository_ = new ThreadLocal<RepositoryConnection>();
	private PdqServiceThreadProvider serviceThreadProvider_ = null;
	private boolean isNewStmts_ = false;
	private boolean isLiteCapture_ = false;
	/**
	 * Bits 1, 2 and 4 (MAX_TRACE_BIT, TRACE_DEPTH_BIT, MAX_NONPARMSQL_BIT) record which trace
	 * settings were given explicitly, so changeDefaultsForNewCaptureModes leaves those values
	 * alone.
	 */
	private byte propertyBitMapForNewCaptureModes_ = 0;
	private static final byte MAX_TRACE_BIT = 1;
	private static final byte TRACE_DEPTH_BIT = 2;
	private static final byte MAX_NONPARMSQL_BIT = 4;
	/**
	 * Held weakly so the handler does not keep an application's class loader alive. Together with
	 * the data source name, it drives the fast path of applyApplicationSpecificProperties.
	 */
	WeakReference<ClassLoader> lastAppSpecificPropsAppliedForClassLoader_ = new WeakReference<ClassLoader>(null);
	String lastAppSpecificPropsAppliedForDSName_ = null;

	protected static final String strCreateStmt_ = "createStatement";
	public static final String strPrepareStmt_ = "prepareStatement";
	protected static final String strPrepareCall_ = "prepareCall";
	/**
	 * Holds a failure from the static lookups below. The profiling branches of invoke throw it on
	 * the first prepareStatement, createStatement or prepareCall, so class loading itself does not
	 * fail.
	 */
	protected static SQLException exceptionFromStaticInit_;
	/**
	 * Reflective handles on the Connection overloads, passed on with each prepared statement so
	 * its handler knows which method created it.
	 */
	public static Method methodPrepareStatement4args_;
	protected static Method methodPrepareStatementAGKIntFlag_;
	protected static Method methodPrepareStatementAGKIntArray_;
	protected static Method methodPrepareStatementAGKStringArray_;
	protected static Method methodPrepareCall4args_;
	protected static Method methodStmt3ints_;

	// Look up the Connection methods invoked reflectively; a lookup failure is kept for later reporting
	static {
		exceptionFromStaticInit_ = null;
		methodPrepareStatement4args_ = null;
		methodPrepareStatementAGKIntFlag_ = null;
		methodPrepareStatementAGKIntArray_ = null;
		methodPrepareStatementAGKStringArray_ = null;
		methodPrepareCall4args_ = null;
		methodStmt3ints_ = null;
		try {
			// Shared by the four-argument prepareStatement and prepareCall overloads: SQL, result
			// set type, concurrency and holdability.
			Class<?>[] paramTypesPSandCall = {String.class, int.class, int.class, int.class};
			methodPrepareStatement4args_ = getMethodByNameForClass(Connection.class, "prepareStatement",
					paramTypesPSandCall);
			Class<?>[] paramTypesPSAGKIntFlag = {String.class, int.class};
			methodPrepareStatementAGKIntFlag_ = getMethodByNameForClass(Connection.class, "prepareStatement",
					paramTypesPSAGKIntFlag);
			Class<?>[] paramTypesPSAGKIntArray = {String.class, int[].class};
			methodPrepareStatementAGKIntArray_ = getMethodByNameForClass(Connection.class, "prepareStatement",
					paramTypesPSAGKIntArray);
			Class<?>[] paramTypesPSAGKStringArray = {String.class, String[].class};
			methodPrepareStatementAGKStringArray_ = getMethodByNameForClass(Connection.class, "prepareStatement",
					paramTypesPSAGKStringArray);
			methodPrepareCall4args_ = getMethodByNameForClass(Connection.class, "prepareCall", paramTypesPSandCall);
			Class<?>[] paramTypesStmt3ints = {int.class, int.class, int.class};
			methodStmt3ints_ = getMethodByNameForClass(Connection.class, "createStatement", paramTypesStmt3ints);
		} catch (Exception e) {
			// The first failing lookup ends the sequence, so the Method fields after it stay null.
			exceptionFromStaticInit_ = ExceptionFactory.createDataSQLExceptionForOptimizer(ConnectionExecutionHandler.class,
					Messages.getText("ERR_CO_INITIALIZATION", e.toString()), null, e, 11758);
		}
	}

	/**
	 * Leaves the handler unconfigured; initializeDefaultConstructor completes it from cached
	 * connection information without a physical connection.
	 */
	public ConnectionExecutionHandler(){}

	/**
	 * Builds the DBInfo from the product name, version string and major and minor versions, then
	 * runs the shared initialization.
	 */
	public ConnectionExecutionHandler(Connection      physicalConnection, 
            Object          baseDS, 
            String          globalPropertyString, 
            String dbproductName, 			
			String dbproductVersion, 
			int dbMajorVersion,
			int dbMinorVersion)throws SQLException
	{
		StaticProfileConstants.DBInfo dbInfo = new StaticProfileConstants.DBInfo(dbproductName, dbproductVersion, dbMajorVersion, dbMinorVersion);
		initializeConstructor(physicalConnection, baseDS, globalPropertyString, dbInfo);
	}

	/**
	 * hasPhysicalConnection_ must be false before initializeConstructor runs, so checkForNull
	 * skips its checks for the null connection.
	 */
	public void initializeDefaultConstructor(CentralStoreKey.CachedConnectionInfo connInfo) throws SQLException{
		hasPhysicalConnection_=false;
		connInfo_ = connInfo;
		initializeConstructor(null, connInfo.baseDS_, connInfo.globalPropertyString_, connInfo.dbInfo_);
	}

	/**
	 * Order matters here. initializeResolvedStates sets the defaults before parsing, because
	 * parsing only overwrites keys it finds. Validation builds the capture keys that
	 * checkForNoProfilerCombination inspects. The initial snapshot is taken last, so it includes
	 * all of them.
	 */
	private void initializeConstructor(Connection physicalConnection, 
			Object baseDS, String globalPropertyString, 
			StaticProfileConstants.DBInfo dbInfo)throws SQLException{
		
		dbInfo_ = dbInfo;
		// With a null connection the attributes take defaults: hold cursors over commit, read
		// committed and an empty catalog.
		currentConnectionAttributes_=new CachedConnectionAttributes(physicalConnection);
		setSaveServiceThread(true);
		checkForNull(physicalConnection, baseDS);
		initializeResolvedStates();
		physicalConnection_ = physicalConnection;
		baseDS_ = baseDS;

		// Collate the data source, JCC and pdq properties into one string
		globalPropertyString_ = globalPropertyString;
		String pdqGlobalPropertyStr = createPdqGlobalPropertyString();
		// The data source string comes first, then the global string, then the pdq.* string.
		// parseAndSetPropertyValues skips a key it has already seen, so the first source wins:
		// captureMode ON on the data source beats captureMode OFF among the pdq.* properties.
		String collatedPropertyStr = collateDataSourceJCCPDQPropertyStrings(globalPropertyString, pdqGlobalPropertyStr);
		parseAndSetPropertyValues(collatedPropertyStr);
		// A null redirect key lets validation build the repository key from
		// finalRepositoryProperties_ or from the global central store key.
		validatePropertyValueCombinations(null);

		checkForNoProfilerCombination();

		initialResolvedStates_ = createResolvedStates(getDataSourceName());
	}

	// This ensures a static profiler is not created if none of the cases arise where it would be useful
	private void checkForNoProfilerCombination() {
		// Both flags are recomputed from scratch, so values left from earlier applied states do
		// not survive.
		dynamicExecutionWithNoProfiler_ = false;
		staticExecutionWithNoProfiler_ = false;
		
		// Here we check if the combination would never generate information that can be
		// used by the clientOptimizer.
        if (outputCaptureKey_ == null &&
                inputCaptureKey_ == null &&
                captureMode_ == 6 &&
                (executionMode_ == 20 || executionMode_ == 7)&&
                stackTraceDepth_ == Integer.parseInt("10")&&
                enableDynamicSQLReplacement_ == Boolean.parseBoolean("false")&&
                capturedOnly_ == Boolean.parseBoolean("false") &&
                maxNonParmSqlCount_ == Integer.parseInt("-1")&&
                maxStackTracesCaptured_ == Integer.parseInt("5")&&
                stmtBatch_.equals("ON")&&
                packagePrefixExclusions_ == null)
        {
            // Set only with no input or output key and every trace and batch setting at its
            // default: capture OFF, static or mixed execution, depth 10, maxNonParmSQL -1, five
            // stack traces, batch "ON" and no exclusions.
            staticExecutionWithNoProfiler_ = true;
        }
        
        // Dynamic execution with capture off needs no profiler, unless captured-only, dynamic SQL
        // replacement or enabled literal substitution (22) asks for statement lookups.
        if(captureMode_ == 6 &&
                executionMode_ == 8 	
                && !getCapturedOnlyCEH() 
                && !getEnableDynamicSQLReplacementCEH() && 
                getSQLStmtLiteralReplacementCEH() != 22)
                
        {
            dynamicExecutionWithNoProfiler_ = true;
        	// These keys will not be read on this path, so their input streams are released now.
        	closeKeysInputStreamAlsoConnectionIfNoOutputStream(inputCaptureKey_);
			closeKeysInputStreamAlsoConnectionIfNoOutputStream(outputCaptureKey_);
        }	
		
	}

	/**
	 * Validates if the property value combinations are valid.
	 * 
	 * @throws SQLException
	 */
	public void validatePropertyValueCombinations(CentralStoreKey redirectKey) throws SQLException
	{ 
		// identifies the final repository key
		boolean finalRepositoryPropertiesSet = false;
		// True for any repository key that is not of FILE_SYSTEM type.
		boolean finalRepositoryPropertiesOnDBMS = false; 

		// A passed redirect key takes precedence. Otherwise a key is built from
		// finalRepositoryProperties_, and failing that the global central store key is cloned, so
		// setDataProperties(false) does not change the global key.
		CentralStoreKey finalRepositoryPropertiesKey = redirectKey;

		try
		{
			if(finalRepositoryPropertiesKey == null && finalRepositoryProperties_ != null)
				finalRepositoryPropertiesKey = new CentralStoreKey(finalRepositoryProperties_, propertiesGroupId_, true, sourceInfoForNonGlobalProperties_);
			if(finalRepositoryPropertiesKey != null || DataProperties.getGlobalCentralStoreKey() != null)
			{
				if(finalRepositoryPropertiesKey == null)
				{
					finalRepositoryPropertiesKey = DataProperties.getGlobalCentralStoreKey().cloneKey();
					finalRepositoryPropertiesKey.setDataProperties(false);
				}	
				finalRepositoryPropertiesSet = true;
				finalRepositoryPropertiesOnDBMS = (finalRepositoryPropertiesKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM);
			}

			// When dynamic SQL is allowed, execution mode 7 is switched to mode 20.
			if (this.executionMode_ == 7 && allowDynamicSQL_) {

				this.executionMode_ = 20;
			}

			if(finalRepositoryPropertiesSet)
			{
				if(finalRepositoryPropertiesOnDBMS) {
					// With a non-file repository and a schema other than the literal rejected in
					// the else branch, the repository key becomes the input capture key.
					// pureQueryXml may then not also be given, and while capturing,
					// outputPureQueryXml and outputXmlRepository may not both be given. A null
					// schema takes neither branch: no input key comes from the repository and
					// nothing is rejected.
					if(repositorySchema_ != null && !repositorySchema_.equals("DB2PM")) {  
						inputCaptureKey_ = finalRepositoryPropertiesKey;
						if(inputCaptureFileName_ != null) // pureQueryXml is the input	
							throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_COMBINATION","finalRepositoryProperties","pureQueryXml") +
									getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10905);
						if(captureMode_ == 5 && outputCaptureFileName_ != null && outputXmlRepository_ != null)
							throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_COMBINATION","outputPureQueryXml","outputXmlRepository") +
									getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10906);
					} else {
						if( repositorySchema_ != null && repositorySchema_.equals("DB2PM")) {
							throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, 
									Messages.getText("MSG_INVALID_PROPERTY_VALUE", 
											"repositorySchema", this.repositorySchema_) +
											getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), 
											null, null,
											11750);
						}
					}
				} else 
				{
					// A file-system repository cannot take outputXmlRepository.
					if(outputXmlRepository_ != null) 
					{
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_COMBINATION","finalRepositoryProperties","outputXmlRepository") +
								getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10907);
					}
				}
			} else
			{
				// Without any repository, the repository-only settings are rejected.
				// repositorySchema is accepted only when it is null or equal to the single literal
				// compared below.
				if(outputXmlRepository_ != null)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_NO_REPOSITORY","outputXmlRepository","finalRepositoryProperties") +
							getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10908);
				// O:outputXmlRepository settings is not applicable when finalRepositoryProperties is not set

				if(propertiesGroupId_ != null)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_NO_REPOSITORY","propertiesGroupId","finalRepositoryProperties") +
							getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10909);
				// P: propertiesGroupId settings is not applicable when finalRepositoryProperties is not set

				if( repositorySchema_ != null && !repositorySchema_.equals("IBMPDQ"))
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_NO_REPOSITORY","repositorySchema","finalRepositoryProperties") +
							getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 11751);
				// RS: repositorySchema settings is not applicable when finalRepositoryProperties is not set
			}

			// Built from the file name only when the repository branch above did not already
			// supply the input key.
			if(inputCaptureKey_ == null && inputCaptureFileName_ != null) 
			{
				inputCaptureKey_ = new CentralStoreKey(inputCaptureFileName_, null, true, sourceInfoForNonGlobalProperties_);
			}

			if(captureMode_ == 5)
			{
				// Output key precedence while capturing: an explicit outputPureQueryXml first;
				// then a non-file repository, using outputXmlRepository if given and otherwise the
				// repository key itself; then a clone of the input key, with the output name
				// copied from the input. With none of these, the configuration is rejected.
				CentralStoreKey outputCaptureKey = null;
				if(outputCaptureFileName_ != null)
				{
					outputCaptureKey = new CentralStoreKey(outputCaptureFileName_, null, true, sourceInfoForNonGlobalProperties_);
					outputCaptureKey.setDeepCompare(false);
				}	
				else if(finalRepositoryPropertiesSet && finalRepositoryPropertiesOnDBMS)
				{
					// if outputXmlRepository is not set, the finalRepositoryProperties key is used
					if(outputXmlRepository_ != null)
					{
						outputCaptureKey = new CentralStoreKey(outputXmlRepository_, finalRepositoryPropertiesKey.getPropertiesGroupId(), true, sourceInfoForNonGlobalProperties_);
					} else
					{
						outputCaptureKey = finalRepositoryPropertiesKey;
					}
				}	
				else 
				{
					if(inputCaptureFileName_ != null)
					{
						// Cloned so that changes made through the output key do not alter the
						// input key object.
						outputCaptureKey = inputCaptureKey_.cloneKey();
						outputCaptureKey.setDeepCompare(false);
						outputCaptureFileName_ = inputCaptureFileName_;
					}	
					else		
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_OUTPUT_CAPTURE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10910);
				}
				outputCaptureKey_ = outputCaptureKey;
			}

			// Set outputCaptureKey_ to inputCaptureKey_ if outputCaptureKey_ not set
			if(inputCaptureKey_ != null && outputCaptureKey_ == null)
			{
				// Outside capture the output key is the very same object as the input key.
				outputCaptureKey_ = inputCaptureKey_;
			}

			//
			// With a refresh interval and a file-system input XML, attach the input XML key
			// to the redirect key so changes to it can be detected
			//
			if(    inputCaptureKey_ != null 
				&& redirectKey    != null
				&& propertiesRefreshInterval_ > 0
				&& !finalRepositoryPropertiesOnDBMS)
			{
				inputCaptureKey_.getInputXmlLastModifiedTime();    // the key on which the check is done
				redirectKey.setXmlKey(inputCaptureKey_);          
			}                                

			if(captureMode_ == 5)
			{
				// Execution mode is still 7 here only when dynamic SQL is not allowed, because 7
				// with dynamic SQL allowed was already turned into 20 above. Capture is therefore
				// rejected only in the purely static case.
				if(executionMode_ == 7)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_CAPTURE_EXECUTION_MODE_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10438);
				// File-based capture needs an output name; a non-file repository can serve as the
				// target instead.
				if(outputCaptureFileName_ == null && !finalRepositoryPropertiesOnDBMS)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILE_CAPTURE_FILE_NULL") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10746);
				if(enableDynamicSQLReplacement_)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_CAPTURE_ENABLE_DYNSQL_REPLACEMENT_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10592);
				if(capturedOnly_)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_CAPTURE_CAPTUREDONLY_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10591);
			}

			// -1 is the lowest accepted value, such as the -1 forced by packagePrefixExclusions.
			if(stackTraceDepth_ < -1)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_TRACE_DEPTH_VALUE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10435);
			if(maxNonParmSqlCount_ < -1)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_MAX_NON_PARAM_SQL_COUNT_VALUE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10436);
			// Compared without regard to case, so "off" and "Off" both pass.
			if(!stmtBatch_.equalsIgnoreCase("on") && !stmtBatch_.equalsIgnoreCase("off"))
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_STMT_BATCH_VALUE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10499);
			if(maxStackTracesCaptured_ < -1)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_MAX_STACKTRACE_CAPTURED_VALUE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10553);

			// Replacement and captured-only need statements to look up, taken from pureQueryXml or
			// from a non-file repository key.
			if(enableDynamicSQLReplacement_ && inputCaptureFileName_ == null && !inputXmlFromRepositoryCEH())
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_NO_CAPTURE_FILE_ENABLE_DYNSQL_REPLACEMENT_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10647);
			if(capturedOnly_ && inputCaptureFileName_ == null && !inputXmlFromRepositoryCEH())
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_NO_CAPTURE_FILE_CAPTUREDONLY_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10648);

			// Example: captureMode ON, executionMode STATIC, allowDynamicSQL left true, and only
			// outputPureQueryXml given. The 7 becomes 20 and capture builds an output key from the
			// file, but the input key stays null, so this check rejects the combination.
			if(    (executionMode_ == 7 
					|| executionMode_ == 20)
					&& outputCaptureKey_ != null
					&& inputCaptureKey_  == null)
			{
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_CO_NO_INPUTPQXML_WITH_NON_DEFAULT_CO_PROPS", "pdq.outputPureQueryXml") 
						+ getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 11729);
			}

			// Any of these settings requires a license
			if(    (finalRepositoryPropertiesSet
				|| inputCaptureKey_     != null
				|| outputCaptureKey_    != null
				|| 21 != sqlLiteralSubstitution_ && 23 != sqlLiteralSubstitution_)
				&& !Configuration.isLicensed__
			)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_LICENSE_REQUIRED") + "  " + 
						Messages.getText("ERR_PUREQUERY_PROPERTIES_DETECTED","pureQuery Runtime") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10434);

		} finally
		{
			if(redirectKey != null && redirectKey != finalRepositoryPropertiesKey)
			{
				finalRepositoryPropertiesKey.setTempInputStreamHold(redirectKey.getTempInputStreamHold());
				finalRepositoryPropertiesKey.setConnection(redirectKey.getRepositoryConnectionExecutionHandler(), redirectKey.getConnection());
				redirectKey.setTempInputStreamHold(null);
				redirectKey.setConnection(null, null);
			}
		}
	}



	/**
	 * Create a CachedResolvedStates object for the current properties configuration.
	 */
	public CachedResolvedStates createResolvedStates(String dsName)
	{
		// Copies each setting by value, and copies the capture keys and helper by reference, so
		// the snapshot shares those objects with this handler. The file names, source info and
		// bitmap are not part of the snapshot.
		CachedResolvedStates resolvedStates = new CachedResolvedStates();

		resolvedStates.setAllowDynamicSQLCRS(allowDynamicSQL_);
		resolvedStates.setCapturedOnlyCRS(capturedOnly_);
		resolvedStates.setCaptureModeCRS(captureMode_);
		resolvedStates.setLiteCaptureCRS(isLiteCapture_);
		resolvedStates.setNewStmtsCRS(isNewStmts_);
		resolvedStates.setEnableDynamicSQLReplacementCRS(enableDynamicSQLReplacement_);
		resolvedStates.setExecutionModeCRS(executionMode_);
		resolvedStates.setInputCaptureKeyCRS(inputCaptureKey_);
		resolvedStates.setMaxNonParmSqlCountCRS(maxNonParmSqlCount_);
		resolvedStates.setMaxStackTracesCapturedCRS(maxStackTracesCaptured_);
		resolvedStates.setOutputCaptureKeyCRS(outputCaptureKey_);
		resolvedStates.setStackTraceDepthCRS(stackTraceDepth_);
		resolvedStates.setStmtBatchCRS(stmtBatch_);
		resolvedStates.setPackagePrefixExclusionsCRS(packagePrefixExclusions_);
		resolvedStates.setPackagePrefixArrayCRS(packagePrefixArray_);
		resolvedStates.setSqlLiteralSubstitionCRS(sqlLiteralSubstitution_);
		resolvedStates.setStaticExecutionWithNoProfilerCRS(staticExecutionWithNoProfiler_);
		resolvedStates.setDynamicExecutionWithNoProfilerCRS(dynamicExecutionWithNoProfiler_);
		resolvedStates.setAccessResolutionNotLoggedCRS(isAccessResolutionNotLogged_);
		resolvedStates.setFinalRepositoryPropertiesCRS(finalRepositoryProperties_);
		resolvedStates.setPropertyRedirectedKeyCRS(propertyRedirectedKey_);
		resolvedStates.setPropertyRefreshEnabledCRS(propertyRefreshEnabled_);
		resolvedStates.setPropertiesRefreshIntervalCRS(propertiesRefreshInterval_);
		resolvedStates.setPropertiesGroupIdCRS(propertiesGroupId_);
		resolvedStates.setRepositorySchemaCRS(repositorySchema_);
		resolvedStates.setRepositoryRequiredCRS(repositoryRequired_);
		resolvedStates.setOutputXmlRepositoryCRS(outputXmlRepository_);
		resolvedStates.setProfilerHelperInstance(profilerHelperInstance_);
		resolvedStates.setDataSourceNameCRS(dsName);

		return resolvedStates;
	}

	/**
	 * Initialize properties and create an App specific property map using the specified Properties.
	 * 
	 * @param appClassLoader - the application class loader instance that was used.
	 * @param appSpecificProperties - these properties will also be added to the newly created setAppSpecificProperties map, keyed appropriately.
	 * @param dsName - the data source name; when null a name is derived from the wrapped object.
	 * 
	 * @throws SQLException when the SQL properties file contains an invalid property.
	 */
	private boolean applyApplicationSpecificProperties(ClassLoader appClassLoader, Properties appSpecificProperties, String dsName) throws SQLException
	{
		final String methodName = "applyApplicationSpecificProperties";
		if (dsName == null) {
			// Same fallback as getDataSourceName: an identity hash of 0x1b6d3586 gives
			// "dataSource@1b6d3586".
			dsName = "dataSource@" + Integer.toHexString(System.identityHashCode(baseDS_));
		}

		// Null when nothing has been applied yet or the earlier loader has been collected.
		ClassLoader previousClassloader = lastAppSpecificPropsAppliedForClassLoader_.get();

		/*
		 * If the class loader and data source are the same as last time and the redirected properties have not been modified then no need to re-apply properties.
		 */
		if ((previousClassloader  == appClassLoader) &&
				dsName.equals(lastAppSpecificPropsAppliedForDSName_) &&
				(propertyRedirectedKey_ != null) &&
				propertyRedirectedKey_.isModified() == false 
				)
		{
			// Without a repository key this shortcut never applies, and the map lookup below runs
			// on every call.
			return false;
		}

		boolean validate = false;

		// Lock the shared map of resolved states while properties are resolved
		synchronized (appClsLoaderToResolvedStatesMap_) {
			// The whole lookup and any build happen under the shared map lock, so when map updates
			// are allowed, a second handler with the same loader and data source finds the entry
			// the first one built.
			CachedResolvedStates resolvedStates = appClsLoaderToResolvedStatesMap_.getValueForClsLoaderAndDS(appClassLoader, dsName);
			if (resolvedStates != null)
			{
				// Traces only when the map returns a different object from the one traced last.
				if (System.identityHashCode(resolvedStates) != previousResolvedStatesIdentityHashCode_)
				{
					// this is the first time this object has been seen - trace
					previousResolvedStatesIdentityHashCode_ = System.identityHashCode(resolvedStates);
					if (driverTraceOn_)
					{
						driverLogWriter_.println(buildDriverTraceHeader(this, methodName) + "appClassLoader:CachedResolvedStates @"
								+ Integer.toHexString(appClassLoader.hashCode()) + ":@" + Integer.toHexString(previousResolvedStatesIdentityHashCode_)
								+ " CachedResolvedStates FOUND in MAP: " + resolvedStates);
					}
					if (logger__.isLoggable(Level.FINEST))
					{
						DataLogger.logAppSpecificProperties(logger__, this, methodName,
								"appClassLoader:CachedResolvedStates @" + Integer.toHexString(appClassLoader.hashCode()) + ":@"
										+ Integer.toHexString(previousResolvedStatesIdentityHashCode_) + " CachedResolvedStates FOUND in MAP: "
										+ resolvedStates);
					}

				}
				// A cached entry is copied into the fields as it is. validate stays false, so the
				// caller gets isReset false.
				applyResolvedStates(resolvedStates, appClassLoader);
			} else
			{
				// No resolved states cached yet: process the new set of properties
				CentralStoreKey redirectKey = null;
				String key = null;
				String value = null;
				Enumeration<Object> keys = null;

				// Starts from the constructor-level settings, so the application properties layer
				// on those rather than on whatever this handler applied last.
				resetToInitialResolvedStates();

				keys = appSpecificProperties.keys();
				while (keys.hasMoreElements())
				{
					// Each entry, such as pdq.captureMode ON or pdq.pureQueryXml a.xml, is routed
					// through setApplicationProperty. Any entry at all makes validate true, and
					// the combination is checked once after the loop.
					key = (String)keys.nextElement();
					value = appSpecificProperties.getProperty(key);
					setApplicationProperty(key, value);
					checkIfPropertySetForNewCaptureModes(key);

					validate = true;
				}
				// Explicitly given trace settings were recorded in the bitmap above, so only the
				// others receive the defaults of the new capture modes.
				if (isNewStmts_ || isLiteCapture_)
				{
					changeDefaultsForNewCaptureModes();
				}

				// Kept so error messages can name the application properties as a source.
				sourceInfoForNonGlobalProperties_.appwideAndDSProperties_ = appSpecificProperties;
				if (finalRepositoryProperties_ != null  || DataProperties.getGlobalCentralStoreKey() != null )
				{
					if (finalRepositoryProperties_ !=  null)
					{
						// Built from the application-level location, group id and schema.
						redirectKey = new CentralStoreKey(finalRepositoryProperties_, propertiesGroupId_, repositorySchema_, true,  sourceInfoForNonGlobalProperties_);
					}
					else
					{
						redirectKey = DataProperties.getGlobalCentralStoreKey().cloneKey(); 
						redirectKey.setDataProperties(false);					
					}
					
					// Keep the resolved states from before the redirect on the redirect key
					CachedResolvedStates resolvedStatesBeforeRedirect = this.createResolvedStates(dsName);
					redirectKey.setResovedStatesBeforeRedirect(resolvedStatesBeforeRedirect);
					
					// From here, validate depends only on whether the repository returned
					// properties; the application entries above no longer count.
					validate = processRedirectedProperties(appClassLoader, appSpecificProperties,dsName, redirectKey);
				}


				// Skipped when nothing was set, so then neither validation nor replacement of the
				// stored application properties happens.
				if (validate)
				{
					validatePropertyValueCombinations(redirectKey);
					if (logger__.isLoggable(Level.FINEST))
					{
						DataLogger.logAppSpecificProperties(logger__, this, methodName,
								"appClassLoader:CachedResolvedStates @" + Integer.toHexString(appClassLoader.hashCode()) + ":@"
										+ Integer.toHexString(previousResolvedStatesIdentityHashCode_)
										+ " CachedResolvedStates NOT FOUND in MAP (value after create): " + resolvedStates);
					}

					if (logger__.isLoggable(Level.FINEST))
					{
						String header = "[Thread:" + Thread.currentThread().getName() + "][" + DataLogger.getShortName(this) + "]["
								+ methodName + "->replaceAppSpecificProperties] ";
						logger__.logp(Level.CONFIG, null, null, header
								+ (allowUpdateofPropertiesAndResolvedStatesMaps_ ? "" : "NOT ")
								+ "allowed to update Properties and ResolvedStates Maps.");
					}
					
					// The flag decides whether the shared properties map is actually replaced.
					DataProperties.replaceAppSpecificProperties(allowUpdateofPropertiesAndResolvedStatesMaps_, 
                                                          appClassLoader, 
					                                      appSpecificProperties, 
					                                      dsName);
				}

				// Runs on every miss, even with no properties, so when map updates are allowed a
				// states object exists for this loader and data source afterwards, and the next
				// call takes the lookup path.
				postProcessingNewAppSpecificProperties(appClassLoader, dsName);
			}
		}
		
		// Recorded after the lock is released, for the fast path of the next call.
		lastAppSpecificPropsAppliedForClassLoader_ = new WeakReference<ClassLoader>(appClassLoader);
		lastAppSpecificPropsAppliedForDSName_ = dsName;
		// True only when new properties were applied. invoke passes it to initializeStaticCapture,
		// where it resets an existing capture helper.
		return validate;
	}

    /**
     * Substring search over a whole property string, so a property name found anywhere sets its
     * bit. Example: "stackTraceDepth 3, maxNonParmSQL 50" sets bits 2 and 4 and leaves bit 1
     * clear.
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
     * Matches exact pdq.-prefixed keys from application or repository properties.
     * packagePrefixExclusions shares bit 2 with stackTraceDepth because setting exclusions also
     * fixes the depth at -1.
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

        // Same lock as applyResolvedStates, so the two never interleave their field updates on one
        // handler.
        synchronized (this) {
            // Compute the variable part of the output capture key for this application class loader
            if (outputCaptureKey_ != null) {
                // The variable part of the output key depends on the application class loader and
                // is computed before the snapshot takes the key.
                outputCaptureKey_.computeVariableKey(appClassLoader);
            }

            // The application properties may have changed capture and execution settings, so the
            // no-profiler flags are recomputed before the snapshot copies them.
            checkForNoProfilerCombination();

            resolvedStates = createResolvedStates(dsName);
            currentStates_ = resolvedStates;
            // With map updates disallowed, the new states are current for this handler only and
            // are rebuilt on the next miss.
            if (allowUpdateofPropertiesAndResolvedStatesMaps_) {
                previousResolvedStatesIdentityHashCode_ = System.identityHashCode(resolvedStates);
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
        // The key needs connection details before processing, which may happen on another thread.
        createConnInfo();
        redirectKey.setCachedConnectionInfo(connInfo_);

        // File-system repositories are processed directly on the calling thread.
        if (redirectKey.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM)
            return processRedirectedPropertiesX(appClassLoader, appSpecificProperties, dsName, redirectKey);

        if (CentralStore.willLogRepositoryConnection())
            CentralStore.logRepositoryConnection(redirectKey, "Repository, processRedirectedProperties: ", DataLogger.getShortName(this), 5);

        // Non-file repositories go through the service thread provider. The result array holds the
        // Boolean result at index 0 and any throwable at index 1.
        Object retVal[] = PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(PdqServiceThreadProvider.ServiceThreadRequest.PROCESS_REDIRECTED_PROPERTIES,
                                                                                  this, isSaveServiceThread(),
                                                                                  appClassLoader, appSpecificProperties, dsName, redirectKey);
        // SQLException and RuntimeException are rethrown as they are; any other throwable is
        // wrapped in a runtime exception.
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

    public void createConnInfo() throws SQLException {
        // Built only by handlers with a physical connection, and only once, since later calls find
        // connInfo_ already set.
        if (hasPhysicalConnection_)
            if (connInfo_ == null) {
                if (driverTraceOn_)
                    driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: createConnInfo") + " [Thread:" + Thread.currentThread().getName() + "] Call connection.getMetaData");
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

        // From here the repository is the only source of settings. The constructor and application
        // values are gone, except for the three saved above, which are seeded into the property
        // set that the fetch fills.
        initializeResolvedStates(); // now these variables are reset to initial values

        newAppSpecificProperties.setProperty("pdq.repositoryRequired", repositoryRequired.getPropertyValue());
        newAppSpecificProperties.setProperty("pdq.propertiesRefreshInterval", String.valueOf(propertiesRefreshInterval));
        if (repositorySchema != null)
            newAppSpecificProperties.setProperty("pdq.repositorySchema", repositorySchema);

        // Parsed from the global property; a missing or non-numeric value ends processing with
        // NumberFormatException.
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
        // Fills newAppSpecificProperties and may leave an XML input stream on the key, which the
        // trace below reports.
        DataProperties.fetchPropertiesAndXMLFromCentralStore(redirectKey, newAppSpecificProperties, sourceInfoForNonGlobalProperties_, propertiesRefreshInterval, repositoryRequired);
        if (driverTraceOn_)
            driverLogWriter_.println(buildDriverTraceHeader(this, "Repository: processRedirectedPropertiesX") + " [Thread:" + Thread.currentThread().getName() +
                                     "] Back from DataProperties.fetchPropertiesAndXMLFromCentralStore - XmlInputStream: " + redirectKey.getTempInputStreamHold() +
                                     ", newAppSpecificProperties: " + newAppSpecificProperties);
        try {
            this.tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_ = redirectKey;
            String value = null;

            // We do not want this in the ResolvedStates
            newAppSpecificProperties.remove("pdq.finalRepositoryProperties");

            Enumeration<Object> keys = newAppSpecificProperties.keys();
            String key;
            validate = false;
            // Each loaded entry is applied through setApplicationProperty, and any entry at all
            // makes validate true.
            while (keys.hasMoreElements()) {
                key = (String) keys.nextElement();
                value = newAppSpecificProperties.getProperty(key);
                setApplicationProperty(key, value);
                validate = true;
            }
            // Uses the properties actually loaded from the repository, not the seeded values, to
            // decide which trace settings count as explicit.
            processLoadedPropsForNewCaptureModes(redirectKey);

            // The caller's Properties object is rewritten to dataSourceName plus the allowed
            // application keys, and applyApplicationSpecificProperties later stores that filtered
            // set.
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

            // Also decides propertyRefreshEnabled_ from the two refresh intervals.
            this.setPropertyRedirectedKeyCEH(redirectKey);

        } finally {
            this.tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_ = null;
        }
        // Queue the key for modification detection when a refresh interval was specified.
        // We currently only do asynchronous checks for repositories other than FILE_SYSTEM
        boolean propertiesRefreshTestFlag = propertiesRefreshInterval_ > 0 || redirectKey.getPropertiesRefreshIntervalInMinutes() > 0;
        boolean asyncCheckIntervalTestFlag = (redirectKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) &&
                                             propertiesRefreshInterval_ >= 0 && asyncInterval > 0;
        if (propertiesRefreshTestFlag || asyncCheckIntervalTestFlag) {
            redirectKey.setAppClassLoader(appClassLoader);
            // Keys that already carry an exception chain are not queued.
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

    private void processLoadedPropsForNewCaptureModes(CentralStoreKey redirectKey) {
        // Null when the key recorded nothing loaded; no bits are set then and no defaults change.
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
        // Cleared so the same loaded set is not examined twice.
        redirectKey.setActualLoadedProps(null);
    }

    /*
     * Apply the resolved properties to the in effect fields
     */
    public void applyResolvedStates(CachedResolvedStates resolvedStates, ClassLoader appClassLoader) {
        // The lock on this handler pairs with postProcessingNewAppSpecificProperties. File names,
        // source info and the bitmap are not in the snapshot and keep their current values.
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

    private void resetToInitialResolvedStates() {
        // Runs inside the map lock of applyApplicationSpecificProperties and takes no lock of its
        // own. isNewStmts_ and isLiteCapture_ keep their values here.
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

        // Defaults: capture OFF (6), DYNAMIC (8), literal substitution not set (21), depth 10,
        // five stack traces, no limit on non-parameter SQL, and batch "ON". The bitmap and the
        // new-mode flags isNewStmts_ and isLiteCapture_ are not reset here.
        allowDynamicSQL_ = true;
        capturedOnly_ = Boolean.parseBoolean("false");

        captureMode_ = 6;
        enableDynamicSQLReplacement_ = Boolean.parseBoolean("false");
        executionMode_ = 8;
        inputCaptureFileName_ = null;
        inputCaptureKey_ = null;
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
        // True by default, which matches what checkForNoProfilerCombination derives for these
        // defaults: capture 6, execution 8, no captured-only, no replacement and literal
        // substitution 21.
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

    /**
     * Dispatches an application specific property to the setter that applies it.
     */
    private void setApplicationProperty(String key, String value) throws SQLException
    {
        // Keys carry the pdq. prefix. Keys not listed are ignored without error, unlike in
        // parseAndSetPropertyValues. A numeric value that fails to parse escapes from here as
        // NumberFormatException.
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
            // false is passed because the returned flag is not needed here; the exclusions still
            // force the depth to -1.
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
 
    /**
     * Does nothing in this class; invoke calls it after every property application on the
     * profiling-capable path.
     */
    public void logAccessResolution(ClassLoader appClassLoader, String dataSourceName) {}

    /**
     * Layout: prefix, [Time:...], [Thread:name], [instance], [method]. calendar_ and
     * simpleDateFormat_ must have been assigned.
     */
    public String buildDriverTraceHeader(Object instance, String methodName)
    {
        calendar_.setTimeInMillis(System.currentTimeMillis());
        String tsStr = simpleDateFormat_.format(calendar_.getTime());
        return tracePrefix_ + "[Time:" + tsStr + "]" + "[Thread:" + Thread.currentThread().getName() + "]" + "[" + instance + "][" + methodName + "]";
    }

    public Object invoke(String methodName, Method method, Object[] args) throws Throwable
    {
        // Without a license there is no locking, no property processing and no profiling;
        // statements are only wrapped in JDBCDynamicExecutionHandler.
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

        // Every licensed call on the same connection runs under this lock, one at a time.
        synchronized (physicalConnection_) {
            // Answered directly, without tracing or property processing.
            if (methodName.equals("toString")) {
                return physicalConnection_.toString();
            }
            Object retVal = null;
            String invokeName = null; //used to trace name of source method
            
          //identify if repository connection and reset for next invoke
            RepositoryConnection repositoryConnection = null;
            // A repository lookup in progress on this thread means this connection serves the
            // repository, so the connection registers its handler so the lookup can reach it.
            if ((repositoryConnection = processingRepository_.get()) != null) {
                setRepositoryConnection(true);
                repositoryConnection.thisConnHandler = this;
                // Cancels any pending reset, so the connection keeps its repository mark for this
                // call.
                nextInvokeResetRepositoryConnection_ = false;//to make sure new Connection is considered of repository
            }

            try {
                // Cleared again in the finally block.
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

                // hashCode and equals are left out of entry and exit tracing.
                if (logger__.isLoggable(Level.FINER) && (!"hashCode".equals(methodName) && !"equals".equals(methodName))) {
                    DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));

                }

                // A reset armed by setRepositoryConnection(false) takes effect here, on the first
                // later call other than close.
                if(nextInvokeResetRepositoryConnection_ && !methodName.equals("close")) {
                    //this change is to ensure that if invoke is called while processing other repository connection 
                    //the isRepository check for connectionHandler is no more true
                    nextInvokeResetRepositoryConnection_ = false;
                    repositoryConnection_ = false;
                    invokeName = "invoke: ";
                    DataLogger.logAtLevelFiner(logger__, this, "setRepositoryConnection", "set as non-Repository Connection");
                }
                // Repository connections never take the profiling path; their statements are only
                // wrapped and other calls are forwarded.
                if (isRepositoryConnection()) {
                    if (ProxiedJdbcConnectionInvocationHandler.isStatementExecutionHandlerWrapperRequired(methodName)) {
                        retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                    }
                    else {
                        //next invoke NonRepositoryConnection if closing connection is called
                        if (methodName.equals("close")) {
                            // Closing a repository connection drops its repository mark right away
                            // rather than on the next call.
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
                    // Properties are looked up on every call for the thread's context class
                    // loader, so one connection used from different applications picks up each
                    // application's settings.
                    Properties appSpecificProperties = DataProperties.getAppSpecificProperties(allowUpdateofPropertiesAndResolvedStatesMaps_, appClassLoader, getDataSourceName());
                    // Properties that carry the wasExtClassLoader marker skip property application
                    // and profiling entirely.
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
                        // May replace every property field of this handler before the rest of the
                        // call reads them.
                        isReset = applyApplicationSpecificProperties(appClassLoader, appSpecificProperties, getDataSourceName());
                        logAccessResolution(appClassLoader, getDataSourceName()); // logging the access resolution value

                        // Profiling happens only when neither no-profiler flag is set after the
                        // properties were applied.
                        if (!staticExecutionWithNoProfiler_ && !dynamicExecutionWithNoProfiler_) {
                            // Sets up the capture helper before any statement handler needs it.
                            initializeStaticCapture(isReset);
                            if (propertyRefreshEnabled_ && methodName.startsWith("set")){//set methods change connection state
                                currentConnectionAttributes_.cacheAttributeIfNeeded(methodName, args);
                            }
                            // Dispatch by argument count: 1 is plain SQL, 2 carries generated-key
                            // information, 3 adds type and concurrency, and 4 adds holdability.
                            // Any other count is forwarded, and null SQL falls through to the
                            // generic branches below.
                            if (methodName.equals("prepareStatement") && (args != null && args[0] != null)) {
                                // The reflective lookup failure kept from class initialization
                                // surfaces on the first profiled statement call.
                                if (exceptionFromStaticInit_ != null) {
                                    throw exceptionFromStaticInit_;
                                }
                                // Always false in this class, so the handler-specific paths below
                                // are taken.
                                if (checkIfPQStaticAndCallbackRegistered()) {
                                    retVal = invokeMethodAndWrapInDynamicExecutionHandler(method, args);
                                }
                                else {
                                    if (args.length == 1) {
                                        retVal = prepareStatement(((String) args[0]), args);
                                    }
                                    else if (args.length == 2) {
                                        // The declared parameter type is used because a null array
                                        // argument has no runtime class to test.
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
                                    // createStatement has no-argument, two-argument and
                                    // three-argument overloads; anything else is forwarded
                                    // unchanged.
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
                                    // prepareCall has one-, three- and four-argument overloads;
                                    // other counts are forwarded.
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

                                // Writes out any capture DOM before closing; retVal stays null.
                                close();
                            }
                            else if (methodName.equals("prepareDB2OptimisticLockingQuery")) {
                                // The optimistic locking warning is logged only while capturing.
                                logWarningFINEForOptimisticLocking(methodName, args, true);
                                retVal = method.invoke(physicalConnection_, args);
                            }
                            else if (methodName.equals("setDB2CurrentPackagePath") || methodName.equals("setDB2CurrentPackageSet")) {
                                if (logger__.isLoggable(Level.FINE)) {
                                    // Only the one-argument setter form is logged.
                                    if (args != null && args.length == 1) { // MUST BE SET NOT GET
                                        DataLogger.logSplRegWithConApi(logger__, this, invokeName, methodName,(String) args[0]);
                                    }
                                }
                                method.invoke(physicalConnection_, args);

                                // Records the call on the capture helper after the driver accepted
                                // it.
                                captureSetSpecialRegisterMethods(methodName);
                            }
                            else if (methodName.equals("setSchema")) {
                                // Marks the special register value as stale before forwarding the
                                // call.
                                setSrValueSetChangeRequired(true);
                                method.invoke(physicalConnection_, args);
                                captureSetSpecialRegisterMethods(methodName);
                               
                            }                          
                           else if (methodName.equals("setDBConcurrentAccessResolution")) {
                               if (logger__.isLoggable(Level.FINE)) {
                                    // MUST BE SET NOT GET
                                    //log the access resolution value only once
                                    if (args != null && args.length == 1 && isAccessResolutionNotLogged_) {
                                        // Logged only on the first call per handler, since the
                                        // flag is cleared right after.
                                        String value = getAccessResolutionStringVal(((Integer) args[0]));
                                        DataLogger.logSplRegWithConApi(logger__, this, invokeName, methodName,value);
                                        isAccessResolutionNotLogged_ =false;
                                   }
                               }
                                method.invoke(physicalConnection_, args);
                                captureSetSpecialRegisterMethods(methodName);
                               // Also sets srValueSetChangeRequired_, so the next special register
                               // query runs.
                               setUntrackedSpecialRegisterSetFound();
                                
                            }
                            else if (methodName.equals("getJccSpecialRegisterProperties")) {
                                retVal = method.invoke(physicalConnection_, args);

                                // Logged once per handler, and only when FINE is on but FINER is
                                // off, since FINER already logs the call's entry and exit.
                                if (args == null && !specialRegisterLogged_ && logger__.isLoggable(Level.FINE) && !logger__.isLoggable(Level.FINER)) {
                                    Properties properties;
                                    if (retVal instanceof Properties && 0 < (properties = (Properties) retVal).size()) {
                                        // Each property with a non-empty value adds the fixed key
                                        // prefix, the key, " = " and the value, followed by the
                                        // separator. The final three characters, one trailing
                                        // separator, are cut. Example: a single entry x=1 gives
                                        // the separator, the prefixed "x = 1" and a separator, and
                                        // the cut removes that last separator.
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
                                            value = value.substring(0, (value.length() - 3));  // 3 is size of "\r\n\t".
                                            String msg = Messages.getText("MSG_PROFILER_GET_SPECIAL_REGISTER_CALLED", value);
                                            logger__.logp(Level.FINE, DataLogger.getShortName(this), invokeName, msg);
                                        }
                                    }
                                    // Set even when every value was empty and nothing was printed.
                                    specialRegisterLogged_ = true;
                                }
                            }
                            else if (methodName.equals("setDB2ClientAccountingInformation") || methodName.equals("setDB2ClientApplicationInformation") || methodName.equals("setDB2ClientUser") || methodName.equals("setDB2ClientWorkstation") || methodName.equals("setDB2ClientDebugInfo") || methodName.equals("setDB2ClientProgramId")) {
                                // no arg check. Not necessary.
                                method.invoke(physicalConnection_, args);
                                // Client information setters are forwarded and then recorded on
                                // the capture helper like the other special register changes.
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

                            // Without profiling, set calls are still cached while property refresh
                            // is enabled.
                            if (propertyRefreshEnabled_ && methodName.startsWith("set")){//set methods change connection state
                                currentConnectionAttributes_.cacheAttributeIfNeeded(methodName, args);
                            }

                            if (propertyRefreshEnabled_ && (methodName.equals("prepareStatement") || methodName.equals("prepareCall"))) {
                                // With refresh enabled, prepared statements get a handler that
                                // receives this handler, the creation arguments and the cached
                                // connection attributes.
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
                // The driver's own exception is thrown to the caller unwrapped, after it is logged
                // and the ring buffer is dumped.
                Throwable targetException = ite.getTargetException();
                DataLogger.logThrowable(logger__, targetException);

                dumpLogs(targetException);
                // This exception indicates that the underlying method threw an
                // exception, which is rethrown as is.
                throw targetException;
            }
            catch (IllegalAccessException iae) {
                // Turned into a runtime exception that carries the method name.
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(
                        null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae,
                        10433);
            }
            catch (SQLException ex) {
                // SQLExceptions raised by this class, such as captured-only rejections, are logged
                // and rethrown unchanged.
                DataLogger.logThrowable(logger__, ex);

                dumpLogs(ex);
                throw ex;
            }
            finally {
                setSaveServiceThread(false);
                // A service thread kept during the call is asked to close now that the call is
                // over.
                if(getServiceThreadProvider()!= null) {
                    if(CentralStore.willLogRepositoryConnection()) {
                        CentralStore.logRepositoryConnection (this, "Repository, close service thread","" ,
                                5);
                    }
                    PdqServiceThreadProvider.executeOnServiceThreadIfNeeded(PdqServiceThreadProvider.ServiceThreadRequest.CLOSE_SERVICE_THREAD, this, false);
                }
                // Key input streams are released after every call, whether it succeeded or failed.
                closeKeysInputStreamAlsoConnectionIfNoOutputStream(inputCaptureKey_);
                closeKeysInputStreamAlsoConnectionIfNoOutputStream(outputCaptureKey_);
                closeKeysInputStreamAlsoConnectionIfNoOutputStream(tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_);
            }
            // Exit tracing runs only on normal return.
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
        // Null keys are ignored, so callers may pass unset keys.
        if(key != null) {
            key.closeConUnlesstempMDOutputStreamExists();
        }
    }

    protected boolean shouldDumpLogs(Throwable t)
    {
        // Repository connections never dump the ring buffer.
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

        // Reads currentStates_, so states must already have been applied; the warning applies only
        // to capture mode 5.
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
        // The invoked method must return a Statement, or the cast fails.
        Statement stmt = (Statement) method.invoke(physicalConnection_, args);
        return new JDBCDynamicExecutionHandler(stmt); 
    }
   
    private Object invokeMethodAndWrapInDynamicExecutionHandlerPropertiesRefresh(String methodName, Method method, Object[] args,
            CachedConnectionAttributes cachedConnectionAttributes) throws IllegalAccessException, InvocationTargetException, SQLException
           
    {
        Statement stmt = (Statement) method.invoke(physicalConnection_, args);
       
        // Defaults match the plain prepareStatement(sql) overload: forward-only, read-only and the
        // connection's current holdability.
        int resultSetType = ResultSet.TYPE_FORWARD_ONLY;//default
        int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;//default
        int resultSetHoldability = physicalConnection_.getHoldability();//default

        String [] autoGenKeyColNames = null ;
        int [] autoGenKeyColIndexes = null ;
        int autoGenKeysRequested = Statement.NO_GENERATED_KEYS;
       
        if (methodName.equals("prepareStatement") && (args != null && args[0] != null)) {
            if (args.length != 1){               
                // Two-argument form: an int[] gives key column indexes, a String[] gives key
                // column names, and anything else is the Integer flag. Example:
                // prepareStatement(sql, new String[]{"ID"}) sets the names and leaves the flag at
                // NO_GENERATED_KEYS.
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
 /* byte to capture the bit diagram of properties */

	
	/**
	 * Constructs a global property string and returns.
	 * 
	 * @return pdqPropertySet The global property string built from the pdq.* properties
	 */
	protected String createPdqGlobalPropertyString() 
	{		
		// Each pdq.* value is read from DataProperties and is null when unset.
		String pdqPropertySet ;
		
		final String executionMode = DataProperties.getProperty("pdq.executionMode");
		final String captureMode   = DataProperties.getProperty("pdq.captureMode");
		final String allowDynamicSQL = DataProperties.getProperty("pdq.allowDynamicSQL");
		final String inputpureQueryXml = DataProperties.getProperty("pdq.pureQueryXml");
		final String outputPurequeryXml = DataProperties.getProperty("pdq.outputPureQueryXml");
		
		final String stackTraceDepth = DataProperties.getProperty("pdq.stackTraceDepth");
		final String maxNonParmSQL = DataProperties.getProperty("pdq.maxNonParmSQL");
		final String captureStatementBatchSQL = DataProperties.getProperty("pdq.captureStatementBatchSQL");
		final String maxStackTracesCaptured = DataProperties.getProperty("pdq.maxStackTracesCaptured");
		final String packagePrefixExclusions = DataProperties.getProperty("pdq.packagePrefixExclusions");
		final String capturedOnly = DataProperties.getProperty("pdq.capturedOnly"); 
		final String enableDynamicSQLReplacement = DataProperties.getProperty("pdq.enableDynamicSQLReplacement");
		final String sqlLiteralSubstitution = DataProperties.getProperty("pdq.sqlLiteralSubstitution");
 		final String finalRepositoryProperties = DataProperties.getProperty("pdq.finalRepositoryProperties");
 		final String propertiesRefreshInterval = DataProperties.getProperty("pdq.propertiesRefreshInterval");
 		
 		final String outputXmlRepository =DataProperties.getProperty("pdq.outputXmlRepository");
 		final String repositoryRequired =DataProperties.getProperty("pdq.repositoryRequired");
 		final String propertiesGroupId =DataProperties.getProperty("pdq.propertiesGroupId");
 	    final String repositorySchema =DataProperties.getProperty("pdq.repositorySchema");
 		
		pdqPropertySet = generatePropertyString(executionMode, captureMode, allowDynamicSQL,
				inputpureQueryXml, outputPurequeryXml, stackTraceDepth,
				maxNonParmSQL, captureStatementBatchSQL, maxStackTracesCaptured,
				packagePrefixExclusions, capturedOnly,
				enableDynamicSQLReplacement, sqlLiteralSubstitution, finalRepositoryProperties, propertiesRefreshInterval,
				outputXmlRepository, repositoryRequired, propertiesGroupId,repositorySchema);
				
		return pdqPropertySet;
		
	}

	/**
	 * Builds a property string of "key value," entries for every value that is not null.
	 * 
	 * @return the property string, empty if all values are null
	 */
	private String generatePropertyString(final String executionMode,
			final String captureMode, 
			final String allowDynamicSQL,
			final String inputPureQueryXml,
			final String outputPureQueryXml, 
			final String stackTraceDepth,
			final String maxNonParmSQL,
			final String captureStatementBatchSQL, 
			final String maxStackTracesCaptured,
			final String packagePrefixExclusions, 
			final String capturedOnly,
			final String enableDynamicSQLReplacement,
			final String sqlLiteralSubstitution, 
			final String finalRepositoryProperties, 
			final String propertiesRefreshInterval, 
			final String outputXmlRepository, 
			final String repositoryRequired,
			final String propertiesGroupId,
			final String repositorySchema
			)
	{
		// Example: executionMode STATIC and captureMode ON give "executionMode STATIC,captureMode
		// ON,". The trailing comma is harmless because StringTokenizer skips empty tokens.
		String globalPropertyStr = "";
		
		if (executionMode != null)
			globalPropertyStr = globalPropertyStr + "executionMode" + " " + executionMode + ",";
		if (captureMode != null)
			globalPropertyStr = globalPropertyStr + "captureMode" + " " + captureMode + ",";
		if (allowDynamicSQL != null)
			globalPropertyStr = globalPropertyStr + "allowDynamicSQL" + " " + allowDynamicSQL + ",";
		if (inputPureQueryXml != null)
			globalPropertyStr = globalPropertyStr + "pureQueryXml" + " " + inputPureQueryXml + ",";
		if (outputPureQueryXml != null)
			globalPropertyStr = globalPropertyStr + "outputPureQueryXml" + " " + outputPureQueryXml + ",";
		if (stackTraceDepth != null)
			globalPropertyStr = globalPropertyStr + "stackTraceDepth" + " " + stackTraceDepth + ",";
		if (maxNonParmSQL != null)
			globalPropertyStr = globalPropertyStr + "maxNonParmSQL" + " " + maxNonParmSQL + ",";
		if (maxStackTracesCaptured != null)
			globalPropertyStr = globalPropertyStr + "maxStackTracesCaptured" + " " + maxStackTracesCaptured + ",";
		if (packagePrefixExclusions != null)
			globalPropertyStr = globalPropertyStr + "packagePrefixExclusions" + " " + packagePrefixExclusions + ",";	
		if (captureStatementBatchSQL != null)
			globalPropertyStr = globalPropertyStr + "captureStatementBatchSQL" + " " + captureStatementBatchSQL + ",";
		if (capturedOnly != null)
			globalPropertyStr = globalPropertyStr + "capturedOnly" + " " + capturedOnly + ",";
		if (enableDynamicSQLReplacement != null)
			globalPropertyStr = globalPropertyStr + "enableDynamicSQLReplacement" + " " + enableDynamicSQLReplacement + ",";
		if (sqlLiteralSubstitution != null)
			globalPropertyStr = globalPropertyStr + "sqlLiteralSubstitution" + " " + sqlLiteralSubstitution + ",";
		if (finalRepositoryProperties != null)
			globalPropertyStr = globalPropertyStr + "finalRepositoryProperties" + " " + finalRepositoryProperties + ",";
		if (propertiesRefreshInterval != null)
			globalPropertyStr = globalPropertyStr + "propertiesRefreshInterval" + " " + propertiesRefreshInterval + ",";
		if (outputXmlRepository != null)
			globalPropertyStr = globalPropertyStr + "outputXmlRepository" + " " + outputXmlRepository + ",";
		if (repositoryRequired != null)
			globalPropertyStr = globalPropertyStr + "repositoryRequired" + " " + repositoryRequired + ",";
		if (propertiesGroupId != null)
			globalPropertyStr = globalPropertyStr + "propertiesGroupId" + " " + propertiesGroupId + ",";
		if (repositorySchema != null)
			globalPropertyStr = globalPropertyStr + "repositorySchema" + " " + repositorySchema + ",";	
		
		return globalPropertyStr;							  
	}

	/**
	 * Returns the pdq properties that are set on the data source.
	 * 
	 * @return The pdq properties set on the data source or url
	 */
	protected String getPdqPropertiesForDataSource()
	{
		// Another driver's data source (not a PQDataSource) has no pdq properties of its own.
		if (!(baseDS_ instanceof PQDataSource))
			return null;
		PQDataSource ds = (PQDataSource)baseDS_;
		return ds.getPdqProperties();
	}

	/**
	 * Returns the data source name for the data source that is in use for this
	 * particular connection wrapper. If the data source has no name, the name is
	 * "dataSource@" followed by the identity hash code of the object in hex.
	 * @return the data source name for this PQ*DataSource 
	 */
	public String getDataSourceName()
	{
		// Computed once and cached, so a name set on the data source later is not seen.
		if (dsName_ == null) 
		{	
			dsName_ = baseDS_ instanceof PQDataSource ? ((PQDataSource) baseDS_).getDataSourceName() : null;
			if(dsName_ == null) {
				dsName_ = "dataSource@"+Integer.toHexString(System.identityHashCode(baseDS_));
			}
		}
		
		return dsName_;
	}
	/**
	 * This method is written to collate the properties set in the pdqGlobalPropertyStr , jccGlobalPropertyString
	 * and the properties set on the data source.
	 * 
	 * @param jccGlobalPropertyString The global JCC property string
	 * @param pdqGlobalPropertyStr  The global pdq property string
	 * @return The combined property string.
	 * @throws SQLException
	 */
	protected String collateDataSourceJCCPDQPropertyStrings(
			final String jccGlobalPropertyString, final String pdqGlobalPropertyStr) throws SQLException
	{
	
		// Example: data source "captureMode ON", no global string and pdq string "executionMode
		// STATIC," give "captureMode ON, executionMode STATIC,".
		final String dsPropertyStr = getPdqPropertiesForDataSource();
		
		final String dsPropertyStrTrimmed = (null != dsPropertyStr)?dsPropertyStr.trim():null;
		
		// Counts as used only when the trimmed string is non-empty.
		sourceInfoForNonGlobalProperties_.propertiesSetOnDataSourceOrUrlUsed_ = (null != dsPropertyStrTrimmed)
			&& (0 < dsPropertyStrTrimmed.length());
	    if(sourceInfoForNonGlobalProperties_.propertiesSetOnDataSourceOrUrlUsed_) {
	        sourceInfoForNonGlobalProperties_.dataSourceName_ = getDataSourceName();
	    }
			
        String propValueStr = (null==dsPropertyStrTrimmed)?"":dsPropertyStrTrimmed;
		
		// Check if any new capture modes are set at this level.
		checkNewCaptureModePropertyFromGlobalString(dsPropertyStrTrimmed);
		
		// A global string consisting only of two double-quote characters is treated as absent.
		if (null!=jccGlobalPropertyString && !jccGlobalPropertyString.trim().equals("\"\""))
		{
			// Check if any new capture modes are set at this level
			checkNewCaptureModePropertyFromGlobalString(jccGlobalPropertyString);

			// Separate the two strings with a comma
				propValueStr = propValueStr + ", " + jccGlobalPropertyString;
				sourceInfoForNonGlobalProperties_.propertiesSetInJccGlobalPropertiesUsed_ = true;
		}				
		
		if (!pdqGlobalPropertyStr.equals(""))
			propValueStr = propValueStr + ", " + pdqGlobalPropertyStr;

		return propValueStr;		
	}

	

	/**
	 * Splits the string on commas, takes the key matched by keyPat and the rest of the token as
	 * the value, and strips one pair of enclosing parentheses. Example: "packagePrefixExclusions
	 * (com.a|com.b)" gives key packagePrefixExclusions and value "com.a|com.b". A repeated key
	 * keeps its first value; an unknown key or a non-numeric number raises SQLException.
	 */
	protected void parseAndSetPropertyValues(String propValueStr) throws SQLException
	{                
		final StringTokenizer propText = new StringTokenizer(propValueStr,",",false);
		String tok = null;
		Matcher keyM = null;
		
		boolean captureModeSet = false;
		boolean execModeSet = false;
		boolean inputFileNameSet = false;
		boolean outputFileNameSet = false;
		boolean trDepthSet = false;
		boolean maxNonParmSet = false;
		boolean stmtBatchSet = false;
		boolean allowDynamicSQLSet= false;
		boolean maxStackTracesCapturedSet = false;
		boolean packagePrefixExclusionsSet = false;
		boolean capturedOnlySet = false;
		boolean enableDynamicSQLReplacementSet = false;
		boolean sqlStmtLiteralSubstitutionSet = false;
		boolean finalRepositoryPropertiesSet = false;
		boolean propertiesRefreshIntervalSet = false;
		
		boolean propertiesGroupIdSet = false;
		boolean repositoryRequiredSet = false;		
		boolean outputXmlRepositorySet = false;
		boolean repositorySchemaSet = false;
		

		while (propText.hasMoreTokens()) 
		{
		    String key = null;
			String value = null;
			String valueStr = null;
			
			// collect the name-value pair of the property (delimited by a comma) in tok 
			tok = propText.nextToken();

		
			keyM = StaticProfileConstants.keyPat.matcher(tok);
			
			if (!keyM.find()) {
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(
								this,   
								Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY", tok) 
                                                                     + getMessageDescribingPropertyLocations(null),null,null,
								10596); 
			} else {
				// The name-value pair is now split into the key and value after the first whitespace
				key  = keyM.group(1).trim();
				// The value is whatever follows the key's match in the token, trimmed.
				valueStr  = tok.substring(keyM.end(1)).trim();
				
				if(valueStr.startsWith("("))
				{
					// A value that opens a parenthesis must also close it
					if(!valueStr.endsWith(")"))
					{
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(
							this, 
							Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY_VALUE", key)
                                                           + getMessageDescribingPropertyLocations(null),                                                        
							null,
							null,
							10597);
					}
                    else
				           valueStr = valueStr.substring(1,(valueStr.length()-1));
				}
					
				value  = valueStr.trim();
							
			}

			try 
			{
				if (key.equals("captureMode"))	
				{					
					// Duplicates are skipped, which makes the earlier source in the collated
					// string win.
					if (captureModeSet) continue; // ignore multiple entries
					setCaptureModeCEH(value);
					captureModeSet = true;
				} 
				else if (key.equals("executionMode"))
				{										
					if (execModeSet) continue; // ignore multiple entries
					setExecutionModeCEH(value);
					execModeSet = true;
				} 
				else if (key.equals("allowDynamicSQL"))
				{										
					if (allowDynamicSQLSet) continue; // ignore multiple entries
					setAllowDynamicSQLCEH(value);
					allowDynamicSQLSet = true;
				} 
				else if (key.equals("pureQueryXml"))
				{										
					if (inputFileNameSet) continue; // ignore multiple entries

					setInputCaptureFileNameCEH(value);
					inputFileNameSet = true;
				} 
				else if (key.equals("outputPureQueryXml"))
				{					
					if (outputFileNameSet) continue; // ignore multiple entries
					setOutputCaptureFileNameCEH(value);
					outputFileNameSet = true;					
				} 

				else if (key.equals("stackTraceDepth"))
				{									
					if (trDepthSet) continue; // ignore multiple entries
					setStackTraceDepthCEH(value);
					trDepthSet = true;
				} 
				else if (key.equals("maxNonParmSQL"))
				{					
					if (maxNonParmSet) continue; // ignore multiple entries
					setMaxNonParmSqlCountCEH(value);
					maxNonParmSet = true;
				} 
				else if (key.equals("captureStatementBatchSQL"))
				{					
					if (stmtBatchSet) continue; // ignore multiple entries
					setCaptureStmtBatchSqlCEH(value);
					stmtBatchSet = true;					
				} 
				else if (key.equals("maxStackTracesCaptured"))
				{					
					if (maxStackTracesCapturedSet) continue; // ignore multiple entries
					setMaxStackTracesCapturedCEH(value);
					maxStackTracesCapturedSet = true;								
				} 
				
				else if (key.equals("packagePrefixExclusions"))
				{										
					if (packagePrefixExclusionsSet) continue; // ignore multiple entries
					// Exclusions mark the depth as set, so a later stackTraceDepth entry is
					// skipped. Example: "stackTraceDepth 4, packagePrefixExclusions a" ends with
					// depth -1, and the reverse order does too.
					trDepthSet = setPackagePrefixExclusionsCEH(trDepthSet, value);
					packagePrefixExclusionsSet = true;				
				}
				else if (key.equals("capturedOnly")) 
				{									
					if (capturedOnlySet) continue; // ignore multiple entries
					setCapturedOnlyCEH(value);
					capturedOnlySet = true;					
				} 
				else if (key.equals("enableDynamicSQLReplacement"))	
				{										
					if (enableDynamicSQLReplacementSet) continue; // ignore multiple entries
					setEnableDynamicSQLReplacementCEH(value);
					enableDynamicSQLReplacementSet = true;					
				} 
				else if (key.equals("sqlLiteralSubstitution")) 
				{									
					if (sqlStmtLiteralSubstitutionSet) continue; // ignore multiple entries
					setSQLStmtLiteralReplacementCEH(value);
					sqlStmtLiteralSubstitutionSet = true;				
				} 
				else if (key.equals("finalRepositoryProperties"))
				{					
					if (finalRepositoryPropertiesSet) continue; // ignore multiple entries
					setFinalRepositoryPropertiesCEH(value);
					finalRepositoryPropertiesSet = true;
				}
				else if (key.equals("propertiesRefreshInterval"))
				{					
					if (propertiesRefreshIntervalSet) continue; // ignore multiple entries
					setPropertiesRefreshIntervalCEH(value);
					propertiesRefreshIntervalSet = true;	
				}else if (key.equals("propertiesGroupId"))
				{					
					if (propertiesGroupIdSet) continue; // ignore multiple entries
					setPropertiesGroupIdCEH(value);
					propertiesGroupIdSet = true;	
				}
				else if (key.equals("repositoryRequired"))
				{					
					if (repositoryRequiredSet) continue; // ignore multiple entries
					setRepositoryRequiredCEH(value);
					repositoryRequiredSet = true;	
				}
				else if (key.equals("outputXmlRepository"))
				{					
					if (outputXmlRepositorySet) continue; // ignore multiple entries
					setOutputXmlRepositoryCEH(value);
					outputXmlRepositorySet = true;	
				}
				else if (key.equals("repositorySchema"))
				{					
					if (repositorySchemaSet) continue; // ignore multiple entries
					setRepositorySchemaCEH(value);
					repositorySchemaSet = true;	
				}
				else 
				{
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(
							this,
							Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY", key) + getMessageDescribingPropertyLocations(null),
							null,
							null,
							10458);
				}
			} catch (NumberFormatException e) {

				// NumberFormatException from the numeric setters becomes an SQLException that
				// names the key.
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(
						this, 
						Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY_TYPE",key, "Integer") + getMessageDescribingPropertyLocations(null),
						null,
						null,
						10598);
			}
		} 
	}

	/**
	 * Changes the defaults for new capture modes
	 */
	private void changeDefaultsForNewCaptureModes() {
		
		// Example: captureMode LITE with only maxStackTracesCaptured given sets bit 1.
		// maxStackTracesCaptured keeps its value, the depth becomes 5, and maxNonParmSQL is
		// unchanged because only NEW_STMTS sets it to 100.
		byte maxTraceFlag = (byte) (propertyBitMapForNewCaptureModes_ & (int) 1);
		byte trDepthFlag = (byte) (propertyBitMapForNewCaptureModes_ & (int) 2);
		byte maxNonParmFlag = (byte) (propertyBitMapForNewCaptureModes_ & (int) 4);
		
		if( maxTraceFlag != 1)
		{
			maxStackTracesCaptured_ = 1; // Set it to the default specified here for pdq mode.
		}

		if( trDepthFlag != 2)
		{
			stackTraceDepth_ = 5; // Set it to the default specified here for pdq mode.
		}

		if(isNewStmts_)
		{
			if( maxNonParmFlag != 4)
			{
				maxNonParmSqlCount_ = 100; // Set it to the default specified here for pdq mode when new statements are executed
			}
		}
		
		// Cleared so this round's bits do not carry over to the next property application.
		propertyBitMapForNewCaptureModes_ = 0;

	}

	
	/**
	 * Trims every entry of the array and rejects blank entries.
	 * @return String[] the same array with its entries trimmed
	 * @throws SQLException if an entry is blank
	 */
	private String[] removeBlanks(String[] strings) throws SQLException{

		// Example: "a | b" becomes {"a","b"}, while "a||b" has a blank part and is rejected.
		// String.split drops trailing empty parts, so "a|" gives {"a"} without error.
		for(int i=0; i<strings.length; i++) {
				strings[i] = strings[i].trim();
				if(strings[i].equals("")) {
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(
							this, 
							Messages.getText("ERR_PROFILER_DEFAULT_PACKAGE_EXCLUSION_NOT_SUPPORTED") 
							+ getMessageDescribingPropertyLocations(null),
							null,
							null,
							10554);
				}
		}
		
		return strings;
	}
	
	public String [] getPackagePrefixArrayCEH(){
	  return packagePrefixArray_;
	}

	/**
	 * 
	 * This function checks if the Connection and Data Source object
	 * passed to the function is null and whether we have a physical connection 
	 * associated with it.	
	 * @param physicalConnection Connection Object associated with this wrapper.
	 * @param baseDS Base data source object
	 * @throws SQLException
	 */
	protected void checkForNull(final Connection physicalConnection, final Object baseDS) throws SQLException { 	
	
		// Skipped for handlers without a physical connection.
		if(hasPhysicalConnection_){
			if (physicalConnection == null)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,	Messages.getText("ERR_PROFILER_INVALID_OPERATION_CONNECTION_NULL"), null, null, 10439);

			if (baseDS == null)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,	Messages.getText("ERR_PROFILER_INVALID_OPERATION_DATASOURCE_NULL"), null, null,	10440);
		}
	}
	
	
    /**
     * This method initializes the static Capture Path.
     * @param isReset passed on when the capture helper instance is obtained
     */
    private void initializeStaticCapture(boolean isReset) throws SQLException {
        
        // Nothing to initialize for this combination of capture and execution modes
        if (captureMode_ == 6 && executionMode_ == 8  && 
            (! capturedOnly_) && (! enableDynamicSQLReplacement_)) {     
             // Capture off, dynamic execution and neither captured-only nor replacement means no
             // helper is needed.
             return;
        }
        else if(!staticExecutionWithNoProfiler_ && !dynamicExecutionWithNoProfiler_){         
                // This method is used to initialize pdqCaptureHelper object         	
        	  getCaptureHelperInstance(isReset);
                
                // The runtime map is built only for static or mixed execution, and only once the
                // database and schema names are known.
                if((executionMode_ == 7 || 
                        executionMode_ == 20) && isOkToInitRuntimeMap())
                	profilerHelperInstance_.initRuntimeMapForStaticExecution(this);                   
                // Lets a literal substitution setting in the capture file take effect when none
                // was configured.
                confirmAndSetSqlLiteralSubstitution();
        }
    }
	
    /**
     * Returns whether the runtime map can be initialized now; it is deferred
     * while the database name or the schema name is missing or blank.
     */
    public boolean isOkToInitRuntimeMap() throws SQLException{
    	// Looked up on first use; once saved, even as "", it is not looked up again.
    	if(databaseName_ == null) {
    		databaseName_ = getDatabaseName();
    	}
    	
    	if(schemaName_ == null) {
    		// The schema is the metadata user name, or the schema cached in connInfo_ when there
    		// is no connection.
    		schemaName_ = getConnectionSchema();
    	}
    	
    	// Blank values also defer; a saved database name of "" matches \s* and sets the flag. This
    	// method never clears the flag, so one deferral holds for every later call.
    	if((databaseName_ == null) || (databaseName_.matches("\\s*")) ||
    			(schemaName_ == null) || (schemaName_.matches("\\s*")))
    	{
            deferInitRuntimeMap_ = true;
    		
    	}    	   	
    	return !deferInitRuntimeMap_;    	
    }
    
    /** Applies the SQL literal substitution setting specified in the capture file, if any */
    private void confirmAndSetSqlLiteralSubstitution() throws SQLException{
       // A configured value (22 or 23) wins over the file; only 21 lets the file decide. Example:
       // a file value of ENABLE turns 21 into 22, updates the current states and informs the
       // helper.
       if(sqlLiteralSubstitution_ != 21) return;
       final String litSubStr = profilerHelperInstance_.getLiteralSubstitutionSpecifiedInFile();
       if(litSubStr == null || litSubStr.trim().length()<=0)   return;
       else
       {
           setSQLStmtLiteralReplacementCEH(litSubStr);

           if(currentStates_ != null)
               currentStates_.setSqlLiteralSubstitionCRS(sqlLiteralSubstitution_);
           profilerHelperInstance_.setSQLStmtLiteralReplacement(getSQLLiteralSubstitutionCEH());
       }
    }

	protected void setInputCaptureFileNameCEH(String inputCapFileName) throws SQLException {
		String propertyName = "pdq.pureQueryXml";
		// Built only to check the key type and extension; the name, not this key, is stored.
		CentralStoreKey inCapKey = new CentralStoreKey(inputCapFileName, "*", true, sourceInfoForNonGlobalProperties_);
		if (inCapKey.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
			if (!inCapKey.getKeyExtension().equalsIgnoreCase("xml")
					&& !inCapKey.getKeyExtension().equalsIgnoreCase("pdqxml")) {
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
						Messages.getText("ERR_ILLEGAL_FILE_EXTENSION", inputCapFileName, propertyName)
								+ getMessageDescribingPropertyLocations(null),
						null, null, 10726);
			}
		}
		// Names containing $X are not accepted as input.
		if (inputCapFileName.indexOf("$X") != -1) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
					Messages.getText("ERR_CO_INVALID_INPUT_XML_FILE", inputCapFileName)
							+ getMessageDescribingPropertyLocations(null),
					null, null, 10724);
		}
		// The output name follows the input name when it was unset or equal to the previous input.
		// Example: pureQueryXml a.xml sets both names to a.xml, and a later b.xml moves both to
		// b.xml; an explicit output c.xml stays.
		if ((inputCaptureFileName_ != null && inputCaptureFileName_.equals(outputCaptureFileName_))
				|| (outputCaptureFileName_ == null)) {
			outputCaptureFileName_ = inputCapFileName;
		}
		inputCaptureFileName_ = inputCapFileName;
	}

	public void setInputCaptureKeyCEH(CentralStoreKey inputCaptureKey) {
		// The same reference changes nothing and publishes no new states.
		if (inputCaptureKey_ != inputCaptureKey) {
			inputCaptureKey_ = inputCaptureKey;
		} else {
			return;
		}
		updateAppClassLdrToResolvedStatesMap();
	}

	public void setProfilerHelperInstanceCEH(StaticProfileCaptureHelper profilerHelperInstance) {
		if (profilerHelperInstance_ != profilerHelperInstance) {
			profilerHelperInstance_ = profilerHelperInstance;
		} else {
			return;
		}
		updateAppClassLdrToResolvedStatesMap();
	}

	/**
	 * Publishes a fresh snapshot as current and, when allowed, stores it in the shared map under
	 * the thread's context class loader and this data source name.
	 */
	public void updateAppClassLdrToResolvedStatesMap() {
		String dsName = getDataSourceName();
		CachedResolvedStates resolvedStates = createResolvedStates(dsName);
		currentStates_ = resolvedStates;
		if (allowUpdateofPropertiesAndResolvedStatesMaps_) {
			appClsLoaderToResolvedStatesMap_.replaceValueForClsLoaderAndDS(getApplicationClassloader(), dsName,
                    resolvedStates);
		}
	}

	
	protected void setOutputCaptureFileNameCEH(String outputCapFileName) throws SQLException {
		String propertyName = "pdq.outputPureQueryXml";
		// Built only to check the extension of file-system targets.
		CentralStoreKey outCapKey = new CentralStoreKey(outputCapFileName, "*", true, sourceInfoForNonGlobalProperties_);

		if (outCapKey.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
			if (!outCapKey.getKeyExtension().equalsIgnoreCase("xml")
					&& !outCapKey.getKeyExtension().equalsIgnoreCase("pdqxml")) {
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
						Messages.getText("ERR_ILLEGAL_FILE_EXTENSION", outputCapFileName, propertyName)
								+ getMessageDescribingPropertyLocations(null),
						null, null, 10725);
			}
		}

		outputCaptureFileName_ = outputCapFileName;
	}

	public StaticProfileCaptureHelper getStaticProfileHelperInstanceCEH() {
		return profilerHelperInstance_;
	}

	public void setCaptureModeCEH(String captureMode) throws SQLException {
		// Both flags are assigned before validation, so an invalid value leaves them false when
		// the exception is thrown.
		isNewStmts_ = captureMode.equalsIgnoreCase("NEW_STMTS");
		isLiteCapture_ = captureMode.equalsIgnoreCase("LITE");
		if (!captureMode.equalsIgnoreCase("ON") && !captureMode.equalsIgnoreCase("OFF") && !isNewStmts_
				&& !isLiteCapture_) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
					Messages.getText("ERR_PROFILER_INVALID_CAPTURE_MODE", captureMode)
							+ getMessageDescribingPropertyLocations(null),
					null, null, 10442);
		}
		// 5: capturing (ON, NEW_STMTS, LITE), 6: no capture (OFF)
		captureMode_ = (captureMode.equalsIgnoreCase("ON") || isNewStmts_ || isLiteCapture_) ? (short) 5
				: (short) 6;
	}

	public boolean isNewStmts() {
		return isNewStmts_;
	}

	public boolean isLiteCapture() {
		return isLiteCapture_;
	}

	public void setFinalRepositoryPropertiesCEH(String finalRepositoryProperties) {
		finalRepositoryProperties_ = finalRepositoryProperties;
	}

	public void setRepositorySchemaCEH(String repositorySchema) {
		repositorySchema_ = repositorySchema;
	}

	public String getRepositorySchemaCEH() {
		return repositorySchema_;
	}

	public boolean inputXmlFromRepositoryCEH() {
		return (propertyRedirectedKey_ != null
				&& propertyRedirectedKey_.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM);
	}

	public boolean getCapturedOnlyCEH() {
		return capturedOnly_;
	}

	public boolean getEnableDynamicSQLReplacementCEH() {
		return enableDynamicSQLReplacement_;
	}

	public short getCaptureModeCEH() {
		return captureMode_;
	}

	public Integer getStackTraceDepthCEH() {
		return stackTraceDepth_;
	}

	public Integer getMaxStackTracesCapturedCEH() {
		return maxStackTracesCaptured_;
	}

	/**
	 * A non-null value also fixes the depth at -1 and returns true, so the caller treats the depth
	 * as set.
	 */
	protected boolean setPackagePrefixExclusionsCEH(boolean trDepthSet, String value) throws SQLException {
		packagePrefixExclusions_ = value;
		if (packagePrefixExclusions_ != null) {
			packagePrefixArray_ = removeBlanks(packagePrefixExclusions_.split("\\|"));
			stackTraceDepth_ = -1;
			trDepthSet = true;
		}
		return trDepthSet;
	}

	public void setExecutionModeCEH(String executionMode) throws SQLException {
		if (!executionMode.equalsIgnoreCase("STATIC") && !executionMode.equalsIgnoreCase("DYNAMIC")) {
			throw ExceptionFactory
					.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_EXECUTION_MODE",
							executionMode) + getMessageDescribingPropertyLocations(null), null, null, 10443);
		}
		// 7: static, 8: dynamic
		executionMode_ = executionMode.equalsIgnoreCase("STATIC") ? (short) 7 : (short) 8;
	}

	public void setPropertiesRefreshIntervalCEH(String propertiesRefreshInterval) throws SQLException {
		try {
			// Any value that parses as a long is stored, including negatives.
			propertiesRefreshInterval_ = Long.parseLong(propertiesRefreshInterval);
		} catch (NumberFormatException e) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_NUMERIC_VALUE",
					"pdq.propertiesRefreshInterval", propertiesRefreshInterval)
					+ getMessageDescribingPropertyLocations(null), null, e, 10911);
		}
	}

	private void setAllowDynamicSQLCEH(String value) throws SQLException {
		// Accepts only true or false, in any case.
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
					Messages.getText("ERR_PROFILER_INVALID_ALLOWDYNAMICSQL_VALUE")
							+ getMessageDescribingPropertyLocations(null),
					null, null, 10472);
		}
		allowDynamicSQL_ = Boolean.valueOf(value);
	}

	private void setCapturedOnlyCEH(String value) throws SQLException {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
					Messages.getText("ERR_SQLINSIGHT_INVALID_CAPTUREDONLY_VALUE")
							+ getMessageDescribingPropertyLocations(null),
					null, null, 10590);
		}
		capturedOnly_ = Boolean.valueOf(value);
	}

	private void setCaptureStmtBatchSqlCEH(String value) {
		// Stored as given; validatePropertyValueCombinations checks it afterwards.
		stmtBatch_ = value;
	}

	private void setMaxStackTracesCapturedCEH(String maxStackTracesCaptured) {
		// Throws NumberFormatException on bad input, which parseAndSetPropertyValues turns into an
		// SQLException.
		maxStackTracesCaptured_ = Integer.parseInt(maxStackTracesCaptured);
	}

	private void setMaxNonParmSqlCountCEH(String maxNonParmSqlCount) {
		maxNonParmSqlCount_ = Integer.parseInt(maxNonParmSqlCount);
	}

	private void setStackTraceDepthCEH(String stackTraceDepth) {
		stackTraceDepth_ = Integer.parseInt(stackTraceDepth);
	}

	private void setEnableDynamicSQLReplacementCEH(String value) throws SQLException {
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
					Messages.getText("ERR_SQLINSIGHT_INVALID_ENABLE_DYN_SQL_REPLACEMENT_VALUE")
							+ getMessageDescribingPropertyLocations(null),
					null, null, 10589);
		}
		enableDynamicSQLReplacement_ = Boolean.valueOf(value);
	}

	private void setSQLStmtLiteralReplacementCEH(String value) throws SQLException {
		// 22: enabled, 23: disabled, 21: not set
		if ("ENABLE".equalsIgnoreCase(value)) {
			sqlLiteralSubstitution_ = 22;
		} else if ("DISABLE".equalsIgnoreCase(value)) {
			sqlLiteralSubstitution_ = 23;
		} else if ("NOT_SET".equalsIgnoreCase(value)) {
			sqlLiteralSubstitution_ = 21;
		} else {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
					Messages.getText("ERR_PROFILER_INVALID_SQL_STMT_LITERAL_SUBSTITUTION_VALUE", value)
							+ getMessageDescribingPropertyLocations(null),
					null, null, 10723);
		}
	}

	private short getSQLStmtLiteralReplacementCEH() {
		return sqlLiteralSubstitution_;
	}

	public Map<CentralStoreKey, StaticProfileCaptureHelper> getStaticProfileStmtCaptureMap() {
		return staticProfileStmtCaptureMap_;
	}

	public String getInputCaptureFileNameCEH() {
		return inputCaptureFileName_;
	}

	public CentralStoreKey getInputCaptureKeyCEH() {
		return inputCaptureKey_;
	}

	public String getOutputCaptureFileNameCEH() {
		return outputCaptureFileName_;
	}

	public short getExecutionModeCEH() {
		return executionMode_;
	}

	public String getStatementBatchCEH() {
		return stmtBatch_;
	}

	public int getMaxNonParmSqlCountCEH() {
		return maxNonParmSqlCount_;
	}

	/**
	 * Returns null if the statement is not found in the map.
	 */
	protected ProfileSection getProfileSectionFromMap(SqlStatementKey stmtKey, CachedResolvedStates currentStates)
			throws SQLException {
		ProfileSection profileSection = null;
		// Requires a capture helper on the given states. Returns null when the helper has no
		// descriptor map or the key is absent.
		HashMap stmtMap = (HashMap) currentStates.getProfilerHelperInstance().getStmtDescriptorMap();
		if (stmtMap != null) {
			profileSection = (ProfileSection) stmtMap.get(stmtKey);
		}
		return profileSection;
	}

	protected PreparedStatementExecutionHandler getPrepStmtForThisStmt(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, String cursorName, boolean isBatchingStatement,
			CachedResolvedStates currentStates, String methodName, Method method, Object... args) throws SQLException {
		LiteralsInfo litInfo = null;
		// Literal substitution only when enabled and not batching
		if (currentStates.getSqlLiteralSubstition() == 22 && !isBatchingStatement) {
			litInfo = LiteralsInfo.getLiteralsInfoForClientOptimizerRuntime(sql, this);
		}
		return getPrepStmtForThisStmt(sql, resultSetType, resultSetConcurrency, resultSetHoldability, cursorName,
				litInfo, currentStates, methodName, method, args);
	}

	protected PreparedStatementExecutionHandler getPrepStmtForThisStmt(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, String cursorName, LiteralsInfo litInfo,
			CachedResolvedStates currentStates, String methodName, Method method, Object... args) throws SQLException {
		PreparedStatementExecutionHandler psExecutionHandler = null;
		psExecutionHandler = dynamicPathPrepStmtHandlerCreation(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability, litInfo, currentStates.getCapturedOnly(),
				currentStates.getEnableDynamicSQLReplacement(), currentStates.getProfilerHelperInstance(), methodName,
				method, args);
		// Marks the handler as not created through the PreparedStatement API.
		psExecutionHandler.setIsPStmtAPI(false);
		return psExecutionHandler;
	}

	public String getCurrentPosUpdateCursorNameForCapture() {
		return this.currentPositionUpdateCursorName_;
	}

	public void setCurrentPosUpdateCursorNameForCapture(String currentPositionUpdateCursorName) {
		this.currentPositionUpdateCursorName_ = currentPositionUpdateCursorName;
	}

	public Connection getPhysicalConnection() {
		return this.physicalConnection_;
	}

	protected void close() throws SQLException {
		// The helper's DOM is written out before the physical connection closes.
		if (profilerHelperInstance_ != null)
			profilerHelperInstance_.serializeDOMIfAny();
		physicalConnection_.close();
	}

	// Forward-only, read-only statement with the connection's holdability
	private ExecutionHandler prepareStatement(String sql, Object... args) throws SQLException {
		return prepareStatement(sql, 1003, 1007, physicalConnection_.getHoldability(),
				"prepareStatement", methodPrepareStatement4args_, args);
	}

	protected PreparedStatementExecutionHandler getAutoGenStaticPrepStmt(SqlStatementKey sqlStatementKey, String methodName, Method method,
			Object... args) throws SQLException {
		// Returns null in this class, so the static lookups in prepareStatementForAGKs always fall
		// through to dynamic preparation here.
		return null;
	}

    /**
     * Common code for Connection.prepareStatement(sql, int[] agks) and
     * Connection.prepareStatement(sql, String[] agks)
     * 
     * @param parameterType signature value passed on to the physical prepareStatement call.
     * @param methodName name of the called method.
     * @param method the called method.
     * @param args arguments of the call; args[0] is the SQL statement and args[1] the auto generated keys argument.
     * 
     * @return a PreparedStatementExecutionHandler.
     * 
     * @throws java.sql.SQLException If an error occurs.
     */
    @SuppressWarnings("unused")
    protected PreparedStatementExecutionHandler prepareStatementForAGKs(
            int parameterType,
            String methodName, Method method, Object... args)
            throws SQLException {

        // args[1] may be null, an Integer flag, an int[] or a String[]. A null keeps the signature
        // value passed in, so the matching overload can still be chosen.
        String sqlWithoutLiteralSubstitution = (String) args[0];
        Object argument 					 = args[1];


        PreparedStatementExecutionHandler psExecutionHandler 	= null;
        LiteralsInfo litInfo 									= null;
        String sqlStrForDynamicExecution = null, sqlWithLiteralSubstitution;
        SqlStatementKey stmtKeyUsedForDynamicExecution = null;
        PreparedStatement psForDynamicExecution = null;

        String[] agColNames = null;
        int[] agColIndexes = null;
        // flag upon which appropriate prepareStatement method will be called on PureQuery connection
        int agIndicator = -1;
        int parameterTypeForAGKMethod = 0;
        if(argument == null) {
            parameterTypeForAGKMethod = parameterType;
        } else if (argument.getClass().isAssignableFrom(Integer.class)) {
            // Example: prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) sets agIndicator to
            // that flag and leaves the signature value at 0.
            agIndicator = Integer.parseInt(argument.toString());
            // value determined whether connection.prepareStatement(sql, agKeyConditionVal) is called on underlying physical connection
        } else if (argument.getClass().isAssignableFrom(int[].class)) {
            agColIndexes = (int[]) argument;
            parameterTypeForAGKMethod = parameterType;
        } else if (argument.getClass().isAssignableFrom(String[].class)) {
            agColNames = (String[])argument;
            parameterTypeForAGKMethod = parameterType;
        } else {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                    Messages.getText("ERR_INVALID_SWITCH_CASE", argument.getClass().getCanonicalName()),
                    null, null,
                    11049);
        }

        // 22 means literal substitution is enabled.
        if (sqlLiteralSubstitution_ == 22) {
            litInfo = LiteralsInfo.getLiteralsInfoForClientOptimizerRuntime(sqlWithoutLiteralSubstitution, this);
        }

        sqlWithLiteralSubstitution = (litInfo == null || !litInfo.isLiteralSubstitutionAllowed()) ?
                null : litInfo.getLiteralReplacedSql();

        // generate statement stmtKeyWithLiteralSubstitution with SQL string after literal substitution (sqlWithLiteralSubstitution)
        SqlStatementKey statementKeyWithLiteralSubstitution = null==sqlWithLiteralSubstitution ? null :
            SqlStatementKey.generateStmtKey(
                    sqlWithLiteralSubstitution,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY,
                    physicalConnection_.getHoldability(),
                    agColNames,
                    agColIndexes,
                    agIndicator,
                    false); // isSqlEvaluated

        // generate statement stmtKeyWithoutLiteralSubstitution with SQL string without literal substitution (sqlWithoutLiteralSubstitution)
        SqlStatementKey statementKeyWithoutLiteralSubstitution = SqlStatementKey.generateStmtKey(
                sqlWithoutLiteralSubstitution,
                ResultSet.TYPE_FORWARD_ONLY,
                ResultSet.CONCUR_READ_ONLY,
                physicalConnection_.getHoldability(),
                agColNames,
                agColIndexes,
                agIndicator,
                false); // isSqlEvaluated

        // The static lookup applies only to static or mixed execution with an input capture key.
        if ((getExecutionModeCEH() == 7
                || getExecutionModeCEH() == 20)
                && getInputCaptureKeyCEH() != null) {

            // check if the static preapared statement is available using stmtKeyWithLiteralSubstitution
            if (litInfo != null && litInfo.isLiteralSubstitutionAllowed()) {
                // Tried first with the literal-substituted key. A statement found this way whose
                // literal types do not fit is closed and discarded.
                psExecutionHandler = getAutoGenStaticPrepStmt(statementKeyWithLiteralSubstitution, methodName, method, args);
                // If static prepared statement is found, set the LiterlasInfo object and return the prepared statement
                if (psExecutionHandler != null) {
                    PreparedStatement underlyingPrepStmt = psExecutionHandler.getUnderlyingPreparedStatement();
                    if (litInfo.verifyAndSetActualLiteralsDataType(underlyingPrepStmt, psExecutionHandler))
                        psExecutionHandler.setLiteralsInfo(litInfo);
                    else {
                        psExecutionHandler.close();
                        psExecutionHandler = null; // update the variable - so that it can be used further (below)
                    }
                }
            }

            // If literalSub is not allowed, or if verifyAndSetActualLiteralsDataType returns false then search for statement stmtKeyWithoutSubstitution
            if (null == psExecutionHandler) {
                // check if the static preapared statement is available for original SQL, i.e. without performing literal substitution.
                psExecutionHandler = getAutoGenStaticPrepStmt(statementKeyWithoutLiteralSubstitution, methodName, method, args);
            }

            // The helper is told about both keys and the result; this needs currentStates_ with a
            // helper.
            currentStates_.getProfilerHelperInstance().checkForStaticPreparedStatementNotFound(
                    statementKeyWithLiteralSubstitution, statementKeyWithoutLiteralSubstitution,
                    psExecutionHandler);

            // If a psExecutionHandler is found then return this instance
            if (psExecutionHandler != null)
                return psExecutionHandler;
            // Only capture mode 5 keeps literal substitution for the dynamic search
            else if (getCaptureModeCEH() != 5) {
                // NULL-ify for use of dynamic sql execution
                litInfo = null;
            }
        }

        // get connection for the method prepareStatement(sql, key-col-number/names).
        // Dynamic execution with or without literal substitution
          if(litInfo != null && litInfo.isLiteralSubstitutionAllowed())
          {
              stmtKeyUsedForDynamicExecution = statementKeyWithLiteralSubstitution;
              // processIfCapturedOnly returns null when the substituted key is missing from the
              // profile, which skips the prepare below.
              sqlStrForDynamicExecution = processIfCapturedOnly(stmtKeyUsedForDynamicExecution, true); // for literal replacement case
              if (sqlStrForDynamicExecution != null) {
                // A prepare failure disables substitution on this LiteralsInfo for later
                // executions of the SQL, and the original SQL is prepared below.
                try {
                  // if literalSub is allowed, try to prepare statement
                  psForDynamicExecution = callPrepareStatementForAGKOnPhysicalConnection(sqlStrForDynamicExecution, agColNames, agColIndexes, agIndicator, parameterTypeForAGKMethod);
                  // try to set literalInfo for the prepared statement; drop the statement if the literal data types don't fit
                  if (!litInfo.verifyAndSetActualLiteralsDataType(psForDynamicExecution, (PreparedStatementExecutionHandler) null)) {
                      if(psForDynamicExecution!=null) {
                            psForDynamicExecution.close();
                            psForDynamicExecution = null;
                      }
                  }
                } catch (SQLException sqle) {
                    // disallow literal replacement for remaining executions of this SQL through PureQuery.
                    litInfo.disallowLiteralSubstitution(true, sqle,
                                                        Messages.getText("MSG_LIT_SUB_ERROR_WHILE_TRYING_TO_PREPARE",
                                                        "pureQuery Runtime") );
                    // close the prepared statement
                    if (psForDynamicExecution != null) {
                        psForDynamicExecution.close();
                        psForDynamicExecution = null;
                    }
                }
              }
          }

        // Fallback with the application's SQL; under captured-only, a statement missing from the
        // profile raises SQLException here.
        if (psForDynamicExecution == null) {
            stmtKeyUsedForDynamicExecution = statementKeyWithoutLiteralSubstitution;
            sqlStrForDynamicExecution = processIfCapturedOnly(stmtKeyUsedForDynamicExecution, false);
            psForDynamicExecution = callPrepareStatementForAGKOnPhysicalConnection(sqlStrForDynamicExecution,agColNames,
                    agColIndexes,agIndicator, parameterTypeForAGKMethod);
        }

        // The wrapper gets the type and concurrency the driver actually gave the statement.
        psExecutionHandler = wrapPreparedStatementAndInitialize(psForDynamicExecution,
                sqlStrForDynamicExecution,
                psForDynamicExecution.getResultSetType(),
                psForDynamicExecution.getResultSetConcurrency(),
                physicalConnection_.getHoldability(),
                agColNames, agColIndexes, agIndicator,
                methodName, method, args);

        // Tells the handler that the statement carries substituted parameters.
        if(litInfo != null && litInfo.isLiteralSubstitutionAllowed())
        {
            psExecutionHandler.setIsParameterizedDynamicStatement(true);
            psExecutionHandler.setLiteralsInfo(litInfo);
        }

        // Trace capture while capturing with non-zero limits. Example: with maxStackTracesCaptured
        // 5 and five traces already stored, no sixth is taken; -1 removes the limit.
        if(getCaptureModeCEH()==5 &&
           getMaxStackTracesCapturedCEH().intValue() != 0 && getStackTraceDepthCEH().intValue() != 0) {
            StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
            boolean isStmtAlreadyCaptured= false;
            // The map lock is held only to decide whether the statement is already known.
            synchronized(getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap()) {
                psExecutionHandler.setIsPStmtAPI(true);
                // make a note here that PreparedStatement API was used.
                isStmtAlreadyCaptured = getStaticProfileHelperInstanceCEH().
                    determineIfStmtAlreadyCaptured(stmtKeyUsedForDynamicExecution);
                if(isStmtAlreadyCaptured) {
                    stmtInfo = getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap()
                            .get(stmtKeyUsedForDynamicExecution);
                } else {
                    psExecutionHandler.setDefinitionTraceInfo(getStaticProfileHelperInstanceCEH()
                            .createMultiLevelTraceInfo(getStackTraceDepthCEH(),
                                    getPackagePrefixArrayCEH()));
                    psExecutionHandler.setDefStackTrcCaptured(false);
                }
            }
            // This lock is only held if there is a contention with another
            // thread trying to capture the definition.
            // Note: the synchronized code block on the map and if block on the
            // stmtInfo object are different. This is because we don't want to
            // couple the locks. We want only the latter block to be locked
            // during the actual trace capture. And the latter really operates
            // only on the stmtInfo object. Note that both these blocks are
            // executed back to back. The worst that could happen is that a 
            // previously found stmtInfo object could get removed from the map 
            // by the time the synchronized block below is hit. This thread 
            // could then go and re-add it to the map. 

            if(isStmtAlreadyCaptured) {
                synchronized(stmtInfo) {
                    if( ((getMaxStackTracesCapturedCEH()==-1) || stmtInfo.countDefinitionTraces()
                            < getMaxStackTracesCapturedCEH() ) ) {
                        String[][] traceInfo = getStaticProfileHelperInstanceCEH()
                            .createMultiLevelTraceInfo(getStackTraceDepthCEH(),
                                    getPackagePrefixArrayCEH());
                        getStaticProfileHelperInstanceCEH().
                            captureDefinitionTrace(traceInfo, stmtInfo);
                        psExecutionHandler.setDefStackTrcCaptured(true);
                    }
                }
            }
        }
        return psExecutionHandler;
    }

    /**
    * Prepares the statement on the physical connection with the auto generated keys variant
    * of prepareStatement that matches the given arguments.
    *
    * @param sql sql statement
    * @param agkColumnNames It can be set to array of column names or set to null
    * @param agkColumnIndexes It can be set to array of column indexes or set to null
    * @param agkIndicator It can be set to RETURN_GENERATED_KEYS or may be set to -1 if agkColumnNames or agkColumnIndexes is set
    * @param signatureValue -2 selects the column names variant and -3 the column indexes variant when the array is null
    * @return the prepared statement of the physical connection
    * @throws SQLException
    */
    private PreparedStatement callPrepareStatementForAGKOnPhysicalConnection (String sql,
            String[] agkColumnNames, int[] agkColumnIndexes, int agkIndicator, int signatureValue) throws SQLException {
        // Example: names null, indexes null, indicator -1 and signature -2 call the String[]
        // overload with null. An indicator set to a flag with no arrays calls the int overload,
        // and any other mix is rejected.
        if( (-1 == agkIndicator) && ((null != agkColumnNames) || (signatureValue == -2)) && (null == agkColumnIndexes)) {
            return physicalConnection_.prepareStatement(sql, agkColumnNames);
        }
        else if((-1 == agkIndicator) && (null == agkColumnNames) && ((null != agkColumnIndexes) || (signatureValue == -3))) {
            return physicalConnection_.prepareStatement(sql, agkColumnIndexes);
        }
        else if((-1 != agkIndicator) && (null == agkColumnNames) && (null == agkColumnIndexes)) {
            return physicalConnection_.prepareStatement(sql, agkIndicator);
        }
        else {
            String parameters = Arrays.toString(agkColumnNames)+", "+Arrays.toString(agkColumnIndexes)+", "+agkIndicator;
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                    Messages.getText("ERR_INVALID_SWITCH_CASE", parameters),
                    null, null,
                    11050);
         }
    }

    /**
     * The concrete subclass wraps the prepared statement in its own handler.
     */
    abstract protected PreparedStatementExecutionHandler wrapPreparedStatementAndInitialize(
            PreparedStatement execStatement, String sqlToUseInTheExecutionHandler,
            int resultSetType, int resultSetConcurrency, int resultSetHoldability,
            String[] agkColumnNames, int[] agkColumnIndexes, int agkIndicator,
            String methodName, Method method, Object... methodArgs) throws SQLException ;

   /**
     * Replace the query on which cursor name is referenced with with the referenced-cursor query, if present in
     * CursortoStatement map. Invoke check for captured only to determine replacement of current statement.
     *
     * @param stmtKey SqlStatementKey for statement execution, the sqlStr and cursorName might get updated as
     * part of this operation.
     * @param isWithLiteralSubstitution boolean which indicates if the stmtKey holds literal substituted SQL or not.
     * This value is considered only in the case when stmtKey is not found in profile.
     * @return sqlString to be used for the statement, possibly with the cursor name replaced.
     * null, if the statement is not found in the profile and the caller is to fall back to the original statement.
     * Throws an exception, if statement is not profiled and captured only is ON.
     * @throws SQLException if errors occur.
     */
    private String processIfCapturedOnly(SqlStatementKey stmtKey, boolean isWithLiteralSubstitution) throws SQLException {

        // Returns the statement's SQL, with a referenced cursor query substituted, or null to
        // signal fallback to the original.
        String retSqlStr = null; // return value

        // For captured only and if policy specified, replace the cursor query on which name is referenced, instead of cursor name.
        if (getCapturedOnlyCEH()) {
            String posUpdateCurString = getPosUpdateCursorName(stmtKey.sqlStr_);
            String refQryStr = null;
            if(posUpdateCurString!=null) {
                refQryStr = getCursorNameToSelectStmtMap().get(posUpdateCurString);
            }

            // If query on which the cursor name is referenced is found in cursortoSelectstatement map, then make a dynamic replacment in
            // current statement key, which holds the SqlStatementKey for which execution is being done.
            stmtKey = stmtKey.getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(refQryStr);

            // Throws when the statement is not profiled under captured-only.
            boolean fallBackToOriginalStmt = checkForCapturedOnly(stmtKey, isWithLiteralSubstitution, getCurrentStates());
            if (fallBackToOriginalStmt) // in case, statement is not found in profile and original statement is to be allowed.
               retSqlStr = null; // set null for fall back case.
            else retSqlStr = stmtKey.sqlStr_; // set replaced sqlstring if found in profile.
        }else retSqlStr = stmtKey.sqlStr_; // set normal statement sql string. Captured only is OFF.

        return retSqlStr;
    }

    /**
     * Returns true only for a missing literal-substituted key, and false when the key is present
     * or the SQL is a SET statement; otherwise it throws.
     */
    protected boolean checkForCapturedOnly(SqlStatementKey stmtKey, boolean isWithLiteralSubstitution,
            CachedResolvedStates currentStates) throws SQLException
    {   boolean fallbackToOriginalStatement = false;

        Map <SqlStatementKey,StaticProfileCaptureHelper.SqlStatementInfo> sqlStmtInfoMap = currentStates
                .getProfilerHelperInstance().getSqlStatementInfoMap();

        synchronized (sqlStmtInfoMap)
        {
            if (!sqlStmtInfoMap.containsKey(stmtKey)) { // statement not found in profile.

                if (isWithLiteralSubstitution) // original statement may not be replay ready if replay is to be done with literal substituted statement.
                    return true;

                if (StaticProfileConstants.isStatementOfType(stmtKey.sqlStr_, SqlStatementType.SET))
                    return fallbackToOriginalStatement; // SET statements may run even when they are not in the profile.

                // Separates SQL present with different attributes from SQL not present at all, for
                // the message.
                boolean foundSqlMatchingStmtKey = stmtKey.isMatchingSqlStr(sqlStmtInfoMap.keySet());

                if (!foundSqlMatchingStmtKey)
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                        Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STATEMENT_NOT_FOUND", stmtKey.sqlStr_),
                        null, null, 10588);
                else
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                        Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STMT_ATTRIBUTES_NOT_FOUND",
                                stmtKey.reportWhyStatementNotFound(), stmtKey.sqlStr_),
                        null, null, 10652);
            }
        }
        return fallbackToOriginalStatement;
    }


    /**
     * Subclasses may override this to send statement calls to the plain wrapping path.
     */
    protected boolean checkIfPQStaticAndCallbackRegistered()
    {
            return false;
    }

    /**
     * Common code for Connection.prepareStatement(sql, int resultSetType, int resultSetConcurrency) and
     * Connection.prepareStatement(sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
     *
     * @param sql
     * @param resultSetType
     * @param resultSetConcurrency
     *
     * @return the correct execution handler.
     *
     * @throws java.sql.SQLException
     */
    private ExecutionHandler
    prepareStatement(
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            Object... methodArgs)
    throws
    SQLException
    {
        // Uses the connection's current holdability.
        return prepareStatement (sql, resultSetType, resultSetConcurrency, physicalConnection_.getHoldability(), "prepareStatement",
                methodPrepareStatement4args_, methodArgs);
    }


    /**
     * Common code for Connection.prepareStatement(sql, int resultSetType, int resultSetConcurrency) and
     * Connection.prepareStatement(sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
     *
     * @param sql
     * @param resultSetType
     * @param resultSetConcurrency
     *
     * @return the correct execution handler.
     *
     * @throws java.sql.SQLException
     */
    protected ExecutionHandler prepareStatement(
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability,
            String methodName,
            Method method,
            Object... methodArgs)
            throws SQLException {

        // 22 means enabled.
        LiteralsInfo litInfo = null;
        if (sqlLiteralSubstitution_ == 22) {
            litInfo = LiteralsInfo.getLiteralsInfoForClientOptimizerRuntime(sql, this);
        }
          return prepareStatement (sql, resultSetType, resultSetConcurrency, resultSetHoldability,
                  litInfo,
                  methodName, method, methodArgs);
    }

    /**
     * Builds the handler through the dynamic path, then, while capturing, records a definition
     * trace under the statement key.
     */
    protected PreparedStatementExecutionHandler prepareStatement(
            String sql,
            int resultSetType,
            int resultSetConcurrency,
            int resultSetHoldability,
            LiteralsInfo litInfo,
            String methodName,
            Method method,
            Object ... methodArgs)
    throws
    SQLException
    {
        PreparedStatementExecutionHandler psExecutionHandler = null;

        // Call dynamic method to do preptime work and return back handler
        String tempSqlForPrepare = null;
        psExecutionHandler = dynamicPathPrepStmtHandlerCreation(sql, resultSetType, resultSetConcurrency,
                      resultSetHoldability, litInfo,
                      getCapturedOnlyCEH(), getEnableDynamicSQLReplacementCEH(), getStaticProfileHelperInstanceCEH(),
                methodName, method, methodArgs);
        // get replaced SQL from the psExecutionHandler returned.
        // the replaced sql may be different from the original sql in case of following conditions:
        //    1. cursor name replacement for capturedonly and cursorname replacement policy is ON.
        //    2. omitted Literals
         tempSqlForPrepare = ((StatementExecutionHandler)psExecutionHandler).getSqlString();

          // A maxStackTracesCaptured or stackTraceDepth of 0 turns trace capture off here.
          if(getCaptureModeCEH()==5 &&  getMaxStackTracesCapturedCEH()!=0
                   && getStackTraceDepthCEH()!=0) {
            StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
            boolean isStmtAlreadyCaptured= false;
            synchronized(getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap()) {
                psExecutionHandler.setIsPStmtAPI(true);
                // make a note here that PreparedStatement API was used.

                // get the replacement query on which cursor name is referenced for forming sqlstatement key to search in profile
                // if no such replacement exists, then the key derived from generateStmtKey
                // gets used to search in the profile
                String posUpdateCurString = getPosUpdateCursorName(tempSqlForPrepare);
                String refQryStr = null;
                if(posUpdateCurString!=null) {
                    refQryStr = getCursorNameToSelectStmtMap().get(posUpdateCurString);
                }

                // The key uses the SQL the handler will execute, with the referenced cursor query
                // substituted when the update names a known cursor.
                SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(
                    tempSqlForPrepare,
                    resultSetType,
                    resultSetConcurrency,
                    resultSetHoldability,
                    null,
                    (int[])null,
                    0, false /* statementevaluation */)
                    .getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(refQryStr);
                // Check if the statement is already captured or not
                isStmtAlreadyCaptured = getStaticProfileHelperInstanceCEH().
                    determineIfStmtAlreadyCaptured(stmtKey);
                if(isStmtAlreadyCaptured) {
                    stmtInfo = getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap().
                        get(stmtKey);
                } else {
                    psExecutionHandler.setDefinitionTraceInfo(getStaticProfileHelperInstanceCEH()
                            .createMultiLevelTraceInfo(getStackTraceDepthCEH(),
                                    getPackagePrefixArrayCEH()));
                    psExecutionHandler.setDefStackTrcCaptured(false);
                }
            }
            // Note: the synchronized code block on the map and if block on the
            // stmtInfo object are different, so that the two locks are not coupled.
            // Also note that count does not have to be atomic in nature
            // A lock is only held if there is a contention with another
            // thread trying to capture the definition.
            if(isStmtAlreadyCaptured) {
                synchronized(stmtInfo) {
                    if( ((getMaxStackTracesCapturedCEH()==-1) || stmtInfo.countDefinitionTraces() < getMaxStackTracesCapturedCEH() ) ) {
                        // Dont acquire the lock on the stmtInfo object without
                        // the lock on the map at all. Also, dont acquire the
                        // lock on the map within the lock on a stmtInfo
                        // object
                        String[][] traceInfo = getStaticProfileHelperInstanceCEH()
                            .createMultiLevelTraceInfo(getStackTraceDepthCEH(),
                                    getPackagePrefixArrayCEH());
                        getStaticProfileHelperInstanceCEH().
                            captureDefinitionTrace(traceInfo, stmtInfo);
                        psExecutionHandler.setDefStackTrcCaptured(true);
                    }
                }
            }
        }
        return psExecutionHandler;
    }

    /**
     * Decides which SQL to prepare. Literal substitution is tried first when allowed. With
     * captured-only or replacement on, the statement key must be found in the profile, trying the
     * substituted SQL first and then the original. Replacement SQL from the profile is used when
     * set.
     */
    private PreparedStatementExecutionHandler dynamicPathPrepStmtHandlerCreation(String applicationSql, int resultSetType, int resultSetConcurrency, int resultSetHoldability,
            LiteralsInfo litInfo, boolean isCapturedOnly, boolean isEnableDynamicSQLReplacement, StaticProfileCaptureHelper currentStaticProfCaptureHelper,
            String methodName, Method method, Object... args) throws SQLException {

        String processedSQL = null;
        SqlStatementKey stmtKey = null;
        String tempSqlForPrepare = applicationSql;
        PreparedStatementExecutionHandler psExecutionHandler = null;

        boolean isWithLiteralSubstitution = false;

        String refQryStr = null;

        if (litInfo != null && litInfo.isLiteralSubstitutionAllowed()) {
            tempSqlForPrepare = litInfo.getLiteralReplacedSql();
            isWithLiteralSubstitution = true;
        }
        // Kept so the no-lookup and not-found branches can both fall back to it.
        final String applSqlLitSubstitutedIfAllowed = tempSqlForPrepare;

        // If both capturedonly and enableDynamicSQL are OFF, just use the application passed SQL (literal replaced if allowed)
        if (!isCapturedOnly && !isEnableDynamicSQLReplacement) {
            processedSQL = applSqlLitSubstitutedIfAllowed;
        }
        else {
            boolean fallBackToOriginalStatement = false;
            boolean statementFoundInMap = false;
            // A positioned update's cursor may be replaced by the query that declared it before
            // the lookup.
            String posUpdateCurString = getPosUpdateCursorName(tempSqlForPrepare);
            if (posUpdateCurString != null) {
                refQryStr = (String) getCursorNameToSelectStmtMap().get(posUpdateCurString);
            }
            stmtKey = SqlStatementKey.generateStmtKey(tempSqlForPrepare, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, false)
                    .getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(refQryStr);
            CachedResolvedStates currentStates = getCurrentStates();
            final Map<SqlStatementKey, StaticProfileCaptureHelper.SqlStatementInfo> sqlStmtInfoMap = currentStates.getProfilerHelperInstance().getSqlStatementInfoMap();

            synchronized (sqlStmtInfoMap) {
                // First check with literal replaced SQL
                if (sqlStmtInfoMap.containsKey(stmtKey)) {
                    statementFoundInMap = true;
                }
                else if (isWithLiteralSubstitution) {
                    // If literal replaced statement was not found in the map, then check with original SQL's (application passed) key
                    fallBackToOriginalStatement = true;
                }
                else {
                    // if Captured only is ON, then throw exception
                    // Disable this check for SET statement
                    if (isCapturedOnly && !StaticProfileConstants.isStatementOfType(stmtKey.sqlStr_, SqlStatementType.SET)) {
                        if (!stmtKey.isMatchingSqlStr(sqlStmtInfoMap.keySet())) {
                            // no matching SQL found
                            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STATEMENT_NOT_FOUND", stmtKey.sqlStr_), null, null,
                                    11252);
                        }
                        else {
                            // matching SQL found
                            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STMT_ATTRIBUTES_NOT_FOUND",
                                    stmtKey.reportWhyStatementNotFound(), stmtKey.sqlStr_), null, null, 11253);
                        }
                    }
                }
            }

            // Example: captured-only on, substituted "... c = ?" missing and original "... c = 5"
            // present. The original key is found, literal substitution is dropped and the original
            // SQL is prepared.
            if (fallBackToOriginalStatement) {
                // Literal replaced statement was not found in the map, now try again with original application passed SQL
                tempSqlForPrepare = applicationSql;
                stmtKey = SqlStatementKey.generateStmtKey(tempSqlForPrepare, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, false)
                        .getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(refQryStr);
                synchronized (sqlStmtInfoMap) {
                    if (sqlStmtInfoMap.containsKey(stmtKey)) {
                        // found, fall back to the original flow
                        statementFoundInMap = true;
                        isWithLiteralSubstitution = false;
                        litInfo = null;
                    }
                    else {
                        // if Captured only is ON, then throw exception
                        // Disable this check for SET statement
                        if (isCapturedOnly && !StaticProfileConstants.isStatementOfType(stmtKey.sqlStr_, SqlStatementType.SET)) {
                            if (!stmtKey.isMatchingSqlStr(sqlStmtInfoMap.keySet())) {
                                // no matching SQL found
                                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STATEMENT_NOT_FOUND", stmtKey.sqlStr_), null,
                                        null, 11254);
                            }
                            else {
                                // matching SQL found
                                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STMT_ATTRIBUTES_NOT_FOUND",
                                        stmtKey.reportWhyStatementNotFound(), stmtKey.sqlStr_), null, null, 11255);
                            }
                        }
                    }
                }
            }
            // Found: the profile's replacement SQL is used when replacement is on and a value is
            // set; otherwise the SQL that was looked up is used.
            if (statementFoundInMap) {
                if (isEnableDynamicSQLReplacement) {
                    processedSQL = currentStaticProfCaptureHelper.getProcessedSQL(stmtKey);
                }
                if (!StaticProfileConstants.isValueSet(processedSQL)) {
                    processedSQL = tempSqlForPrepare;
                }
            }
            else {
                // Didn't find the statement in the map, use the application SQL (literal replaced if allowed)
                tempSqlForPrepare = applSqlLitSubstitutedIfAllowed;
                processedSQL = applSqlLitSubstitutedIfAllowed;
            }
        }

        // Prepared directly on the physical connection; the handler is returned only if the
        // literal types fit.
        if (isWithLiteralSubstitution) {
            // Try to prepare the literal replaced SQL
            boolean isLiteralSubstitutionFailure = false;

            // Respect the resultSetType and resultSetConcurrency given by the user.
            try {
                PreparedStatement prpStmt = getPhysicalConnection().prepareStatement(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);

                if (litInfo.verifyAndSetActualLiteralsDataType(prpStmt, (PreparedStatementExecutionHandler) null)) {

                    psExecutionHandler = wrapPreparedStatementAndInitialize(prpStmt, tempSqlForPrepare, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, methodName,
                            method, args);
                    psExecutionHandler.setIsParameterizedDynamicStatement(true);
                    psExecutionHandler.setLiteralsInfo(litInfo);
                    return psExecutionHandler;
                }

                // match did not succeed
                if (prpStmt != null) {
                    prpStmt.close();
                    prpStmt = null;
                }
                isLiteralSubstitutionFailure = true;
            }
            catch (final SQLException sqle) {
                // if this fails, we'll revert to the original sql
                litInfo.disallowLiteralSubstitution(true, sqle, Messages.getText("MSG_LIT_SUB_ERROR_WHILE_TRYING_TO_PREPARE", "pureQuery Runtime"));
                isLiteralSubstitutionFailure = true;
            }

            // Reverts to the application SQL, without substitution, for the final prepare below.
            if (isLiteralSubstitutionFailure) {
                tempSqlForPrepare = applicationSql;
                processedSQL = applicationSql;
            }
        }

        // The final prepare goes through the subclass's prepareStatement_.
        final PreparedStatement pstmt = prepareStatement_(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);
        psExecutionHandler = wrapPreparedStatementAndInitialize(pstmt, tempSqlForPrepare, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, methodName, method, args);
        return psExecutionHandler;
    }

    /**
     * Physical prepare used at the end of the dynamic path; left to the subclass.
     */
    protected abstract PreparedStatement prepareStatement_(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;

    protected abstract CallableStatement prepareCall_(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;

    /**
     * Returns {sql, cursor name}. With a match and a replacement, the SQL carries the new cursor
     * name and index 1 holds it. With no match it returns {sql, null}. With a match and no
     * replacement, the SQL is unchanged and index 1 holds the found name.
     */
    public static String[] replacePosUpdateCursorName(String sqlStr, String replacementCursorName) {
        String[] retVal = new String[2];
        retVal[0] = sqlStr;
        String posUpdateCursorName = null;
        Matcher m = StaticProfileConstants.WCOPat_.matcher(sqlStr);
        StringBuffer tempSB = new StringBuffer();

        if (m.find()) {
            posUpdateCursorName = m.group(2);
            if (posUpdateCursorName != null && replacementCursorName != null) {
                posUpdateCursorName = replacementCursorName;
                m.appendReplacement(tempSB, " " + m.group(1) + posUpdateCursorName + " ");
            }
            m.appendTail(tempSB);
            retVal[0] = tempSB.toString();
        }
        retVal[1] = posUpdateCursorName;
        return retVal;
    }

    /**
     * Group 2 of WCOPat_ is the cursor name; null when the pattern does not match.
     */
    public String getPosUpdateCursorName(String sqlStr) {
        String retVal = null;
        Matcher m = StaticProfileConstants.WCOPat_.matcher(sqlStr);

        if (m.find()) {
            retVal = m.group(2);
        }
        return retVal;
    }

    /**
     * Abstract createStatement overloads; invoke calls them with the method name, the Method and
     * the original arguments.
     */
    protected abstract ExecutionHandler createStatement(String sql, Method method, Object... args) throws SQLException;

    protected abstract ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, String sql, Method method, Object... args) throws SQLException;

    protected abstract ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String sql, Method method, Object... args) throws SQLException;

    /**
     * Forward-only, read-only, with the connection's current holdability.
     */
    private StatementExecutionHandler prepareCall(String sql, Object... args) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(), "prepareCall", ConnectionExecutionHandler.methodPrepareCall4args_,
                args);
    }

    protected StatementExecutionHandler prepareCall(String sql, int resultSetType, int resultSetConcurrency, Object... args) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, physicalConnection_.getHoldability(), "prepareCall", ConnectionExecutionHandler.methodPrepareCall4args_, args);
    }

    /**
     * Prepares a callable statement, applying the captured-only check and dynamic SQL replacement, and records
     * definition traces when capturing.
     * @return StatementExecutionHandler
     * @throws SQLException
     */
    protected StatementExecutionHandler prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, String methodName, Method method, Object... args)
            throws SQLException {
        // The key and lookups are made only when captured-only or replacement is on; otherwise the
        // SQL is prepared as given.
        CallableStatement cs = null;
        String processedSQL = null;
        SqlStatementKey stmtKey = null;

        if (getCapturedOnlyCEH() || getEnableDynamicSQLReplacementCEH()) {
            String posUpdateCurString = getPosUpdateCursorName(sql);
            String refQryStr = null;
            if (posUpdateCurString != null) {
                refQryStr = (String) getCursorNameToSelectStmtMap().get(posUpdateCurString);
            }
            stmtKey = SqlStatementKey.generateStmtKey(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, false)
                    .getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(refQryStr);

            if (getCapturedOnlyCEH()) {
                checkForCapturedOnly(stmtKey, false, getCurrentStates());
            }

            if (getEnableDynamicSQLReplacementCEH()) {
                processedSQL = getStaticProfileHelperInstanceCEH().getProcessedSQL(stmtKey);
            }
        }
        if (!StaticProfileConstants.isValueSet(processedSQL)) {
            processedSQL = sql;
        }

        // The replacement SQL is prepared, but the wrapper receives the application's SQL.
        cs = prepareCall_(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);

        StatementExecutionHandler proxy = wrapCallableStatementAndInitialize(cs, sql, resultSetType, resultSetConcurrency, resultSetHoldability, methodName, method, args);

        // Definition Trace
        boolean isStmtAlreadyCaptured = false;
        // Trace capture follows the same rules as prepareStatement: a limit of 0 turns it off, and
        // -1 removes the count limit.
        if (getCaptureModeCEH() == 5) {
            StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;

            // Determine if definition trace needs to be captured.
            // If maxStackTracesCaptured or the stack trace depth is zero, don't capture any definition traces.
            if ((getMaxStackTracesCapturedCEH() != 0) && (getStackTraceDepthCEH() != 0)) {

                // Get the synchronization map & check to see if this statement has already been captured.
                synchronized (getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap()) {

                    // set the appropriate access type for the statement
                    proxy.isPStmtAPI_ = true;

                    isStmtAlreadyCaptured = getStaticProfileHelperInstanceCEH().determineIfStmtAlreadyCaptured(stmtKey);

                    if (isStmtAlreadyCaptured) {
                        stmtInfo = getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap().get(stmtKey);
                    }
                    else {
                        // create trace
                        proxy.definitionTraceInfo_ = getStaticProfileHelperInstanceCEH().createMultiLevelTraceInfo(getStackTraceDepthCEH(),
                                getPackagePrefixArrayCEH());
                        proxy.defStackTrcCaptured_ = false;
                    }
                }

                if (isStmtAlreadyCaptured) { // If maxStackTracesCaptured is -1 (unlimited) then just capture the definition trace.
                    synchronized (stmtInfo) {
                        if ((getMaxStackTracesCapturedCEH() == -1) || (stmtInfo.countDefinitionTraces() < getMaxStackTracesCapturedCEH())) {
                            // capture the definition trace
                            String[][] traceInfo = getStaticProfileHelperInstanceCEH().createMultiLevelTraceInfo(getStackTraceDepthCEH(), getPackagePrefixArrayCEH());
                            getStaticProfileHelperInstanceCEH().captureDefinitionTrace(traceInfo, stmtInfo);
                            proxy.defStackTrcCaptured_ = true;
                        }
                    }
                }
            }
        }
        return proxy;
    }

    protected abstract StatementExecutionHandler wrapCallableStatementAndInitialize(CallableStatement pstmt, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability,
            String methodName, Method method, Object... args) throws SQLException;

    /**
     * A fresh helper on each call; subclasses may override this.
     */
    public StaticProfileCaptureHelper createCaptureHelper() throws SQLException {
        return new StaticProfileCaptureHelper(this);
    }
    
    /**
     * Get a captureHelper instance from the map. If it doesn't exist, create a new one, reset its states and add it to the map.
     * If it already exists, reset it when requested. The instance becomes the profiler helper instance.
     * @param isReset true to reset an existing captureHelper instance
     * @return captureHelper instance
     * @throws SQLException when this method fails to reset captureHelper states.
     */
    private StaticProfileCaptureHelper getCaptureHelperInstance(boolean isReset) throws SQLException {
        // Example: two handlers with the same output key get the same helper. A null key gives a
        // new helper each time, and it is not stored in the map. An existing helper is reset only
        // when isReset is true.
        StaticProfileCaptureHelper captureHelperInstance = null;
        final Map<CentralStoreKey, StaticProfileCaptureHelper> map = getStaticProfileStmtCaptureMap();
        synchronized (map) {
            final CentralStoreKey outCaptureKey = getOutputCaptureKeyCEH();
            if (outCaptureKey == null || (captureHelperInstance = map.get(outCaptureKey)) == null) {
                // Create a new capture helper.
                captureHelperInstance = createCaptureHelper();
                captureHelperInstance.resetCaptureHelperStates(this);

                // Add the new captureHelper instance to the map, keyed by 'outputCaptureKey' when it is non-null
                updateCaptureHelperInstanceMap(captureHelperInstance, outCaptureKey);
            }
            else {
                // Reset the captureHelper instance.
                if (isReset) {
                    captureHelperInstance.resetCaptureHelperStates(this);
                    captureHelperInstance.resetcaptureSessionStatementSetInitialized();
                }
            }
            setProfilerHelperInstanceCEH(captureHelperInstance);
        }
        return captureHelperInstance;
    }

    /**
     * Sets the given helper as the profiler helper instance and stores it in the capture map under the given key, if any.
     */
    public void updateCaptureHelperInstanceMap(StaticProfileCaptureHelper captureHelperInstance, CentralStoreKey outCaptureKey) {
        // Also makes the helper this handler's own and publishes new states; a null key leaves the
        // map untouched.
        setProfilerHelperInstanceCEH(captureHelperInstance);
        final Map<CentralStoreKey, StaticProfileCaptureHelper> map = getStaticProfileStmtCaptureMap();
        if (outCaptureKey != null) {
            map.put(outCaptureKey, captureHelperInstance);
        }
    }

    public String getConnectionSchema() throws SQLException {
        // The metadata user name stands in for the schema.
        if (hasPhysicalConnection_) {
            final DatabaseMetaData md = physicalConnection_.getMetaData();
            return md.getUserName();
        }
        else if (connInfo_ != null) { 
            return connInfo_.currentSchema_; 
        }
        return null;
    }

    public short getSQLLiteralSubstitutionCEH() {
        return sqlLiteralSubstitution_;
    }

    public String getIpName() throws SQLException {
        // Another driver's data source (not a PQDataSource) tells no host or port.
        return baseDS_ instanceof PQDataSource ? ((PQDataSource) baseDS_).getHostName() : null;

    }

    public int getPort() throws SQLException {
        // 0 when the data source is not a PQDataSource.
        return baseDS_ instanceof PQDataSource ? ((PQDataSource) baseDS_).getPortNumber() : 0;
    }

    public String getDatabaseName() {
        // The data source is read only when there is a physical connection; otherwise the cached
        // connection info is used.
        if (hasPhysicalConnection_ && baseDS_ instanceof PQDataSource) {
            return ((PQDataSource) baseDS_).getDatabaseName();
        }
        else if (connInfo_ != null) {
            return connInfo_.databaseName_;
        }
        return null;
    }

    public StaticProfileConstants.DBInfo getDBInfo() {
        return dbInfo_;
    }

    public LiteralSubstitutionFailedEarlier getLiteralSubstitutionFailedEarlier() {
        return literalSubstitutionFailedEarlier_;
    }

    public Logger getLogger() {
        return logger__;
    }

    public boolean isDatabaseProductVersionGreaterThanOrEqualTo(int targetMajorVersion, int targetMinorVersion, char targetModificationLevel) {

        return StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(dbInfo_, targetMajorVersion, targetMinorVersion, targetModificationLevel);
    }

    @Override
    public String toString() {
        // Includes the physical connection's own text when one exists.
        return new String("ConnectionExecutionHandler@" + Integer.toHexString(this.hashCode()) + (physicalConnection_ == null ? "" : "[" + physicalConnection_.toString() + "]"));
    }

    public Object getUnderlyingObject() {
        return physicalConnection_;
    }
    
    public Object[] pullData(int messageCode) {
        return null;
    }

    /**
     * Maps 0, 1 and 2 to names; any other value gives null.
     */
    protected String getAccessResolutionStringVal(Integer value) {
        if (value.intValue() == 0) {
            return "CONCURRENTACCESS_NOT_SET";
        }
        else if (value.intValue() == 1) {
            return "CONCURRENTACCESS_USE_CURRENTLY_COMMITTED";
        }
        else if (value.intValue() == 2) {
            return "CONCURRENTACCESS_WAIT_FOR_OUTCOME";
        }
        else {
            return null;
        }
    }

  //
  // Cached attributes for a connection
  // that will be restored to another
  // connection if the profiler has to
  // re-create the connection.  Mostly
  // set methods that were called on the
  // connection.  This is a POJO.
  //
  public static class CachedConnectionAttributes
    {
    /**
     * The three cached attributes are the ones compared by equals and hashCode.
     */
    private String cachedCatalog_;
    private int cachedHoldability_;
    private int cachedTransactionIsolation_;
    /**
     * 0 means not yet computed; every change resets it.
     */
    private int cachedHashCode_ = 0;

    @SuppressWarnings("unused")
    private CachedConnectionAttributes()
      {
      // Ensure the class cannot be instantiated this way. All
      // instances need to be instantiated with initial
      // values.
      }

    /**
     * Instantiate this class using settings from the supplied connection.
     * 
     * @param physicalConn Connection to trace
     */
    public CachedConnectionAttributes(java.sql.Connection physicalConn)
      {
      // Attempt to initialize attributes, if not possible then use default values
      if (physicalConn != null)
        { 
        // Each attribute is read on its own, so one failure keeps the others. A failed read leaves
        // Java's default (0 or null), not the null-connection defaults below.
        try
          {
          cachedHoldability_ = physicalConn.getHoldability();
          }
        catch (SQLException e)
          {
          // ignore, keep hold at default value 
          }
        try
          {
          cachedTransactionIsolation_ = physicalConn.getTransactionIsolation();
          }
        catch (SQLException e)
          {
          // ignore, keep transaction isolation at default value
          }
        try
          {
          cachedCatalog_ = physicalConn.getCatalog();
          }
        catch (SQLException e)
          {
          // ignore, keep catalog at default value
          }
        }
      else
        {
        // Use default values for the attributes
        cachedHoldability_ = ResultSet.HOLD_CURSORS_OVER_COMMIT;
        cachedTransactionIsolation_ = Connection.TRANSACTION_READ_COMMITTED;
        cachedCatalog_ = "";
        }
      }
    
    /**
     * Create a copy of the attributes.
     * 
     * @param cachedCatalog
     * @param cachedHoldability
     * @param cachedTransactionIsolation
     */
    public CachedConnectionAttributes(String cachedCatalog, int cachedHoldability, int cachedTransactionIsolation)
      {
      cachedCatalog_ = cachedCatalog;
      cachedHoldability_ = cachedHoldability;
      cachedTransactionIsolation_ = cachedTransactionIsolation;
      cachedHashCode_ = 0;
      }
    
    public CachedConnectionAttributes cloneCachedConnectionAttributes()
      {
      // Copies the three values; the copy starts with its hash cache at 0.
      return new CachedConnectionAttributes(cachedCatalog_, cachedHoldability_, cachedTransactionIsolation_);
      }

    /**
     * Only one-argument setHoldability, setTransactionIsolation and setCatalog calls change the
     * cache; other methods are ignored.
     */
    public void cacheAttributeIfNeeded(String methodName, Object[] args) 
      {
      if (methodName.equals("setHoldability"))
        {
        if (args != null && args.length == 1)
          {
              cachedHoldability_ = ((Integer)args[0]).intValue();
              cachedHashCode_ = 0;
          }
        }
      else if (methodName.equals("setTransactionIsolation"))
        {
        if (args != null && args.length == 1)
          {
          cachedTransactionIsolation_ = ((Integer)args[0]).intValue();
          cachedHashCode_ = 0;
          }
        }
      else if (methodName.equals("setCatalog"))
        {
        if (args != null && args.length == 1)
          {
          cachedCatalog_ = (String)args[0];
          cachedHashCode_ = 0;
          }
        }
      }
    
    /**
     * Restores the cached attributes to the passed in connection.
     * Typically this is done when a connection is created and the
     * object contains the connection attributes requested by the application.
     * This method is used to restore the connection to the state
     * requested by the application.
     * 
     * @param physicalConn The connection to restore the attributes to.
     * @throws SQLException
     */
    public void transferCachedConnectionAttributes(Connection physicalConn) throws SQLException
      {
      // Applied in this order; the first SQLException stops the rest.
      physicalConn.setCatalog(cachedCatalog_);
      physicalConn.setHoldability(cachedHoldability_);
      physicalConn.setTransactionIsolation(cachedTransactionIsolation_);
      }

    @Override
    /**
     * @return Returns the hash code for this object
     */
    public int hashCode() 
      {
      // Example: catalog null, holdability 1 and isolation 2 give ((31+0)*31+1)*31+2 = 29824,
      // which is then cached.
      if (cachedHashCode_ != 0) 
        {
        return cachedHashCode_;
        }
      
      final int prime = 31;
      int result = 1;
      result = prime * result
        + ((cachedCatalog_ == null) ? 0 : cachedCatalog_.hashCode());
      result = prime * result + cachedHoldability_;
      result = prime * result + cachedTransactionIsolation_;
      cachedHashCode_ = result;

      return result;
      }

    @Override
    public boolean equals(Object obj)
      {
      // Equal when the catalogs are both null or equal and the holdability and isolation match.
      if (this == obj)
        {
        return true;
        }
      if (obj == null)
        {
        return false;
        }
      if (!(obj instanceof CachedConnectionAttributes))
        {
        return false;
        }
      CachedConnectionAttributes other = (CachedConnectionAttributes) obj;
      if (cachedCatalog_ == null)
        {
        if (other.cachedCatalog_ != null)
          {
          return false;
          }
        }
      else if (!cachedCatalog_.equals(other.cachedCatalog_))
        {
        return false;
        }
      if (cachedHoldability_ != other.cachedHoldability_)
        {
        return false;
        }
      if (cachedTransactionIsolation_ != other.cachedTransactionIsolation_)
        {
        return false;
        }
      return true;
      }

    }

  /**
   * Three states, so an attribute that was never set can be told apart from one set to false.
   */
  public enum AttributeState
    {
    NOT_SET,
    SET_FALSE,
    SET_TRUE;
    }
  
  /**
   * Records setter calls made on a statement so transferModifiedStatementAttributes can replay
   * them on another statement; each value has a flag saying whether it was set.
   */
  public static class ModifiedStatementAttributes
    {
    private String cursorName_;
    private boolean cursorNameSet_;
    private boolean escapeProcessing_;
    private boolean escapeProcessingSet_;
    private int fetchDirection_;
    private boolean fetchDirectionSet_;
    private int fetchSize_;
    private boolean fetchSizeSet_;
    private int maxFieldSize_;
    private boolean maxFieldSizeSet_;
    private int maxRows_;
    private boolean maxRowsSet_;
    /**
     * The whole argument array is kept for reflective replay.
     */
    private Object[] poolable_;
    private boolean poolableSet_;
    private AttributeState poolableState_ = AttributeState.NOT_SET;
    private int queryTimeout_;
    private boolean queryTimeoutSet_;
    private Method setPoolableMethod_;
    /**
     * Only ever NOT_SET or SET_TRUE in this class.
     */
    private AttributeState closeOnCompletionState_;
    private Method closeOnCompletionMethod_;

    public ModifiedStatementAttributes ()
      {
      // Take interface defaults on construction
      maxRows_ = 0;
      fetchSize_ = 0;
      fetchDirection_ = ResultSet.FETCH_FORWARD;
      escapeProcessing_ = true;
      queryTimeout_ = 0;
      maxFieldSize_ = 0;
      closeOnCompletionState_ = AttributeState.NOT_SET;
      }

    /**
     * Captures the attribute on the passed in method name
     * if the attributes is one that has been set.
     * 
     * @param name The method name that is being called on the SQL statement object.
     * @param method The method that is being called.
     * @param args The arguments to the method that is being called.
     * @return True if the attribute was saved, otherwise false.
     */
    public boolean saveModifiedAttributeIfNeeded (String name, Method method, Object[] args)
      {
      //ignore any calls that might affect jcc profiling.  All setJcc("...") type methods are jcc profiling setting calls.
      if (name.startsWith ("setJcc"))
        {
        // setJcc calls are never recorded.
        return false;
        }
            
      // Becomes true only for a recognized setter with exactly one argument, or for
      // closeOnCompletion, which takes none.
      boolean modifiedAttribute = false;
      if (name.equals ("setQueryTimeout"))
        {
        if (args != null && args.length == 1)
            {
            queryTimeout_ = ((Integer)args[0]).intValue ();
            queryTimeoutSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setCursorName"))
        {
        if (args != null && args.length == 1)
            {
            cursorName_ = (String)args[0];
            cursorNameSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setFetchDirection"))
        {
        if (args != null && args.length == 1)
            {
            fetchDirection_ = ((Integer)args[0]).intValue ();
            fetchDirectionSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setFetchSize"))
        {
        if (args != null && args.length == 1)
            {
            fetchSize_ = ((Integer)args[0]).intValue ();
            fetchSizeSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setMaxFieldSize"))
        {
        if (args != null && args.length == 1)
            {
            maxFieldSize_ = ((Integer)args[0]).intValue ();
            maxFieldSizeSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setMaxRows"))
        {
        if (args != null && args.length == 1)
            {
            maxRows_ = ((Integer)args[0]).intValue ();
            maxRowsSet_ = true;
            modifiedAttribute = true;
            }
        }        
      else if (name.equals ("setPoolable"))
        {
        if (args != null && args.length == 1)
            {
            setPoolableMethod_ = method;
            poolable_ = args;
            if((Boolean)args[0])
              poolableState_ = AttributeState.SET_TRUE;
            else
              poolableState_ = AttributeState.SET_FALSE;
            poolableSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("setEscapeProcessing"))
        {
        if (args != null && args.length == 1)
            {
            escapeProcessing_ = ((Boolean)args[0]).booleanValue ();
            escapeProcessingSet_ = true;
            modifiedAttribute = true;
            }
        }
      else if (name.equals ("closeOnCompletion"))
        {
        closeOnCompletionState_ = AttributeState.SET_TRUE;
        closeOnCompletionMethod_ = method;
        modifiedAttribute = true;
        }
      return modifiedAttribute;
      }

    public void transferModifiedStatementAttributes (Statement physicalStmt) throws SQLException
      {
      // Only values that were set are replayed. poolable and closeOnCompletion go through the
      // saved Method; reflective failures there are ignored, except that an SQLException cause is
      // rethrown.
      if (cursorNameSet_)
        {
        physicalStmt.setCursorName (cursorName_);
        }
      if (escapeProcessingSet_)
        {
        physicalStmt.setEscapeProcessing (escapeProcessing_);
        }
      if (fetchDirectionSet_)
        {
        physicalStmt.setFetchDirection (fetchDirection_);
        }
      if (fetchSizeSet_)
        {
        physicalStmt.setFetchSize (fetchSize_);
        }
      if (maxFieldSizeSet_)
        {
        physicalStmt.setMaxFieldSize (maxFieldSize_);
        }
      if (maxRowsSet_)
        {
        physicalStmt.setMaxRows (maxRows_);
        }
      if (queryTimeoutSet_)
        {
        physicalStmt.setQueryTimeout (queryTimeout_);
        }
      if (poolableSet_)
        {
        // setPoolable is called through the saved method using reflection
        try
          {
          setPoolableMethod_.invoke(physicalStmt, poolable_);
          }
        catch (IllegalArgumentException e)
          {
          // Do nothing - make no further attempts to set this value
          }
        catch (IllegalAccessException e)
          {
          // Do nothing - make no further attempts to set this value
          }
        catch (InvocationTargetException e)
          {
          Throwable cause = e.getCause();
          if (cause != null && cause instanceof SQLException)
            {
            throw (SQLException)cause;
            }
          }
        }
      if (closeOnCompletionState_ == AttributeState.SET_TRUE)
        {
        // closeOnCompletion is called through the saved method using reflection
        try
          {
          // closeOnCompletion takes no arguments.
          closeOnCompletionMethod_.invoke(physicalStmt, (Object[])null);
          }
        catch (IllegalArgumentException e)
          {
          // Do nothing - make no further attempts to set this value
          }
        catch (IllegalAccessException e)
          {
          // Do nothing - make no further attempts to set this value
          }
        catch (InvocationTargetException e)
          {
          Throwable cause = e.getCause();
          if (cause != null && cause instanceof SQLException)
            {
            throw (SQLException)cause;
            }
          }
        }
      }

    public boolean isEscapeProcessing ()
      {
      return escapeProcessing_;
      }

    public int getFetchDirection ()
      {
      return fetchDirection_;
      }

    public int getFetchSize ()
      {
      return fetchSize_;
      }

    public int getMaxFieldSize ()
      {
      return maxFieldSize_;
      }

    public int getMaxRows ()
      {
      return maxRows_;
      }

    public AttributeState getPoolable ()
      {
      return poolableState_;
      }

    public int getQueryTimeout ()
      {
      return queryTimeout_;
      }

    public AttributeState getCloseOnCompletion()
      {
      return closeOnCompletionState_;
      }

    }

  /** 
   * Save the current database name
   * @param dbName database name
   */
  public void saveDatabaseName (String dbName)
    {
    // If null change to ""
    databaseName_ = (dbName == null) ? "" : dbName;
    // Also updates the cached connection info when there is one; a saved "" later makes
    // isOkToInitRuntimeMap defer.
    if (connInfo_ != null) 
        connInfo_.databaseName_ = databaseName_;
    }
  
  /** 
   * Save the current schema name
   * @param schemaName schema name
   */
  public void saveSchemaName(String schemaName)
    {
    // If null change to ""
    schemaName_ = (schemaName == null) ? "" : schemaName;
    if (connInfo_ != null) 
        connInfo_.currentSchema_ = schemaName_;
    }
  
  /** 
   * Save the current User Name
   * @param userName user name
   */
  public void saveUserName(String userName)
    {
    // If null change to ""
    userName_ = (userName == null) ? "" : userName; 
    if (connInfo_ != null) 
        connInfo_.userId_ = userName_;
    }
  

  /** 
   * Return the current database name or the empty string if it cannot be
   * determined.
   * 
   * @return current database name or the empty string if it has not been saved
   */
  public String getSavedDatabaseName ()
    {
    return databaseName_;
    }
  
  /** 
   * Return the current schema name or the empty string if it cannot be
   * determined.
   * 
   * @return current schema name or the empty string if it has not been saved
   */
  public String getSavedSchemaName ()
    {
    return schemaName_;
    }
  
  /** 
   * Return the current user name or empty string if the user name cannot be
   * determined.
   * 
   * @return current user name or empty string if the user name has not been saved
   */
  public String getSavedUserName ()
    {
    return userName_;
    }
  
  
  /**
   * Snapshot of all resolved settings for one class loader and data source. createResolvedStates
   * builds it, applyResolvedStates copies it into a handler, and appClsLoaderToResolvedStatesMap_
   * stores it.
   */
  public static class CachedResolvedStates
    {
    private short captureMode;   // capture input to collector (ON, OFF).
    
    private short executionMode; // executionmode (dynamic, static, mixed)
    private boolean allowDynamicSQL;
    private int stackTraceDepth = 0;
    private int maxNonParmSqlCount;
    private String stmtBatch;
    private boolean capturedOnly;
    private int maxStackTracesCaptured;
    private boolean enableDynamicSQLReplacement;
    private CentralStoreKey inputCaptureKey;
    private CentralStoreKey outputCaptureKey;
    private String packagePrefixExclusions;
    private String[] packagePrefixArray;
    private short sqlLiteralSubstitution;
    private boolean dynamicExecutionWithNoProfiler;
    private boolean staticExecutionWithNoProfiler;
    private boolean isAccessResolutionNotLogged;
    
    
    private String dataSourceName;
    
    // Reused buffer for toString.
    private StringBuffer strBuf;
    
    /** finalRepositoryProperties holds the property groupId that is used at runtime.
     */
    private String finalRepositoryProperties;

    private String repositorySchema;
    /**
     * propertyRedirectKey indicates the central store key that is results of any application properties redirection via central store
     * For example, if stored property APP1.FUNC2 redirects to APP3.FUNC4, propertyRedirectKey holds the central key referencing
     * APP3.FUNC4).
     */
    private CentralStoreKey propertyRedirectedKey;
    /**
     * Properties refresh interval.
     */
    private long propertiesRefreshInterval;
    
    /**
     * Whether properties are refreshed; decided by setPropertyRedirectedKeyCEH.
     */
    private boolean propertyRefreshEnabled;
    
    /**
     * Properties group id.
     */
    private String propertiesGroupId;

    private DataProperties.RepositoryRequiredValue repositoryRequired;
  
    private String outputXmlRepository;
    
    private StaticProfileCaptureHelper profilerHelperInstance;
   
    //Signifies if a currently executing stmt is a new one.
    private boolean isNewStmts;
    
    //Flag to signify lightweight capture.
	private boolean isLiteCapture;
    
    
    public boolean getCapturedOnly() { return capturedOnly;  }

	public void setCapturedOnlyCRS(boolean capturedOnly) {
		this.capturedOnly = capturedOnly;
	}
    
    public short getCaptureMode() { return captureMode;  }

	public void setCaptureModeCRS(short captureMode) {
		this.captureMode = captureMode;
	}
	
	public void setNewStmtsCRS(boolean flag) {
		isNewStmts = flag;
	} 
	
	public boolean isNewStmts() {
		return isNewStmts;
	}
	
	public boolean isLiteCapture() {
		return isLiteCapture;
	}
    
    public void setLiteCaptureCRS(boolean isLiteCapture) {
		  this.isLiteCapture = isLiteCapture;
    }
    
    
    public boolean getEnableDynamicSQLReplacement() { return enableDynamicSQLReplacement;  }
	public void setEnableDynamicSQLReplacementCRS(boolean enableDynamicSQLReplacement) {
		this.enableDynamicSQLReplacement = enableDynamicSQLReplacement;
	}
   
    public short getSqlLiteralSubstition() { return sqlLiteralSubstitution;  }
	public void setSqlLiteralSubstitionCRS(short sqlLiteralSubstitution) {
		this.sqlLiteralSubstitution = sqlLiteralSubstitution;
	}
    
    public short getExecutionMode() { return executionMode;  }
	public void setExecutionModeCRS(short executionMode) {
		this.executionMode = executionMode;
	}

    public int getMaxNonParmSqlCount() { return maxNonParmSqlCount;  }
	public void setMaxNonParmSqlCountCRS(int maxNonParmSqlCount) {
		this.maxNonParmSqlCount = maxNonParmSqlCount;
	}

    public int getMaxStackTracesCaptured() { return maxStackTracesCaptured;  }
	public void setMaxStackTracesCapturedCRS(int maxStackTracesCaptured) {
		this.maxStackTracesCaptured = maxStackTracesCaptured;
	}

    public int getStackTraceDepth() { return stackTraceDepth;  }
	public void setStackTraceDepthCRS(int stackTraceDepth) {
		this.stackTraceDepth = stackTraceDepth;
	}

    public String getStmtBatch() { return stmtBatch;  }
	public void setStmtBatchCRS(String stmtBatch) {
		this.stmtBatch = stmtBatch;
	}
    
    public boolean getAllowDynamicSQL() { return allowDynamicSQL;  }
	public void setAllowDynamicSQLCRS(boolean allowDynamicSQL) {
		this.allowDynamicSQL = allowDynamicSQL;
	}
    
    public String getPackagePrefixExclusions() { return packagePrefixExclusions;  }
	public void setPackagePrefixExclusionsCRS(String packagePrefixExclusions) {
		this.packagePrefixExclusions = packagePrefixExclusions;
	}
    
    public String[] getPackagePrefixArray() { return packagePrefixArray;  }
	public void setPackagePrefixArrayCRS(String[] packagePrefixArray) {
		this.packagePrefixArray = packagePrefixArray;
	}

    public boolean getDynamicExecutionWithNoProfiler() { return dynamicExecutionWithNoProfiler;  }
	public void setDynamicExecutionWithNoProfilerCRS(boolean dynamicExecutionWithNoProfiler) {
		this.dynamicExecutionWithNoProfiler = dynamicExecutionWithNoProfiler;
	}
    
    public boolean getStaticExecutionWithNoProfiler() { return staticExecutionWithNoProfiler;  }
	public void setStaticExecutionWithNoProfilerCRS(boolean staticExecutionWithNoProfiler) {
		this.staticExecutionWithNoProfiler = staticExecutionWithNoProfiler;
	}
    
    public boolean getAccessResolutionNotLogged() { return isAccessResolutionNotLogged;  }
	public void setAccessResolutionNotLoggedCRS(boolean isAccessResolutionNotLogged) {
		this.isAccessResolutionNotLogged = isAccessResolutionNotLogged;
	}
  
    public String getDataSourceName() { return dataSourceName;  }
	public void setDataSourceNameCRS(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

    public String getFinalRepositoryProperties() { return finalRepositoryProperties;  }
	public void setFinalRepositoryPropertiesCRS(String finalRepositoryProperties) {
		this.finalRepositoryProperties = finalRepositoryProperties;
	}
    
    
    public CentralStoreKey getPropertyRedirectedKey() { return propertyRedirectedKey;  }
	public void setPropertyRedirectedKeyCRS(CentralStoreKey propertyRedirectedKey) {
		this.propertyRedirectedKey = propertyRedirectedKey;
	}
    
    
    public long getPropertiesRefreshInterval() { return propertiesRefreshInterval; }
    

	public void setPropertiesRefreshIntervalCRS(long ropertiesRefreshInterval) {
		this.propertiesRefreshInterval = ropertiesRefreshInterval;
	}

	public String getPropertiesGroupId() { return propertiesGroupId;  }
    public String getRepositorySchema() { return repositorySchema;  }
    
    public void setPropertiesGroupIdCRS(String propertiesGroupId) {
		this.propertiesGroupId = propertiesGroupId;
	}
    
	public void setRepositorySchemaCRS(String repositorySchema) {
		this.repositorySchema = repositorySchema;
	}
    
    
    public DataProperties.RepositoryRequiredValue getRepositoryRequired() { return repositoryRequired;  }

	public void setRepositoryRequiredCRS(DataProperties.RepositoryRequiredValue repositoryRequired) {
		this.repositoryRequired = repositoryRequired;
	}

	public String getOutputXmlRepository() { return outputXmlRepository;  }
	
	public void setOutputXmlRepositoryCRS(String outputXmlRepository) {
		this.outputXmlRepository = outputXmlRepository;
	}
	
    public CentralStoreKey getOutputCaptureKey() { return outputCaptureKey;  }
	
	public void setOutputCaptureKeyCRS(CentralStoreKey outputCaptureKey) {
		this.outputCaptureKey = outputCaptureKey;
	}
	
    public CentralStoreKey getInputCaptureKey() { return inputCaptureKey;  }
	
	public void setInputCaptureKeyCRS(CentralStoreKey inputCaptureKey) {
		this.inputCaptureKey = inputCaptureKey;
	}


	public boolean isPropertyRefreshEnabled() {
		return propertyRefreshEnabled;
	}
	
	public void setPropertyRefreshEnabledCRS (boolean propertyRefreshEnabled) {
		this.propertyRefreshEnabled = propertyRefreshEnabled;
	}
	
	
	
	public StaticProfileCaptureHelper getProfilerHelperInstance() {
		return profilerHelperInstance;
	}

	public void setProfilerHelperInstance(
			StaticProfileCaptureHelper profilerHelperInstance) {
		this.profilerHelperInstance = profilerHelperInstance;
	}

	/**
	 * Uses a reused buffer that is emptied before returning. The finalRepositoryProperties label
	 * prints the redirected key. repositoryRequired must be non-null. Passwords in JDBC URLs are
	 * masked in the result.
	 */
	public String toString() {
      if (strBuf == null)
        strBuf = new StringBuffer();
      
      String execMode = null, litSub = null;
      // 20 prints as MIXED; an unknown code prints as null.
      if (executionMode == 8)
    	  execMode = "DYNAMIC";
      else if (executionMode == 20)
    	  execMode = "MIXED";
      else if (executionMode == 7)
    	  execMode = "STATIC";
      
      if (sqlLiteralSubstitution == 23)
    	  litSub = "DISABLE";
      else if (sqlLiteralSubstitution == 22)
    	  litSub = "ENABLE";
      else if (sqlLiteralSubstitution == 21)
    	  litSub = "NOT_SET";
      
      
      strBuf.append("dataSourceName: ");
      strBuf.append(dataSourceName);
      strBuf.append(" capture: ");
      strBuf.append(captureMode == 5 ? "ON" : "OFF");
      strBuf.append( " isLiteCapture: " + isLiteCapture + " isNewStmts: " + isNewStmts);
      strBuf.append(" execution: ");
      strBuf.append(execMode);
      strBuf.append(" allowDynSQL: ");
      strBuf.append(allowDynamicSQL);
      strBuf.append(" stackTraceDepth: ");
      strBuf.append(stackTraceDepth);
      strBuf.append(" maxNonParmSqlCount: ");
      strBuf.append(maxNonParmSqlCount);
      strBuf.append(" stmtBatch: ");
      strBuf.append(stmtBatch);
      strBuf.append(" capturedOnly: ");
      strBuf.append(capturedOnly);
      strBuf.append(" maxStackTracesCaptured: ");
      strBuf.append(maxStackTracesCaptured);
      strBuf.append(" enableDynamicSQLReplacement: ");
      strBuf.append(enableDynamicSQLReplacement);
      
      strBuf.append(" inputXML: ");
      strBuf.append(inputCaptureKey);
      strBuf.append(" outputXML: ");
      strBuf.append(outputCaptureKey);
      strBuf.append(" packagePrefixExclusions: ");
      strBuf.append(packagePrefixExclusions);
      strBuf.append(" literalSubst: ");
      strBuf.append(litSub);
      strBuf.append(" dynamicExecNoProfiler: ");
      strBuf.append(dynamicExecutionWithNoProfiler);
      strBuf.append(" staticExecNoProfiler: ");
      strBuf.append(staticExecutionWithNoProfiler);
      strBuf.append(" finalRepositoryProperties: ");
      strBuf.append(propertyRedirectedKey);
      strBuf.append(" propertiesRefreshInterval: ");
      strBuf.append(String.valueOf(propertiesRefreshInterval));
      strBuf.append(" repositoryRequired: ");
      strBuf.append(repositoryRequired.getPropertyValue());
      strBuf.append(" profilerHelperInstance: ");
      strBuf.append(DataLogger.getShortName(profilerHelperInstance));
      String str = strBuf.toString();
      strBuf.delete(0,str.length());
      return StaticProfileConstants.maskJdbcURLPasswords(str);
  }
	
	
    }
  
  // Returns the thread context class loader, read in a privileged block
  // when running under a Java security manager.
  private static ClassLoader getApplicationClassloader()
    {
    
    if (DataProperties.runningUnderSecurityManager_)
      {
      // Runs in a privileged block so the lookup is permitted under the security manager.
      ClassLoader applicationClassLoader = AccessController.doPrivileged(
          new PrivilegedAction<ClassLoader>() {
          public ClassLoader run() {
              return Thread.currentThread().getContextClassLoader();
          }
      });
      return applicationClassLoader;
      }
    else
      return Thread.currentThread().getContextClassLoader();
    }

    /**
     * Example: both intervals 0, a non-file key and asyncInterval 5 turn refresh on; the same with
     * a file key turns it off; any positive interval turns it on.
     */
    private void setPropertyRedirectedKeyCEH(CentralStoreKey propertyRedirectedKey)
    {
        this.propertyRedirectedKey_ = propertyRedirectedKey;

        if ((this.propertiesRefreshInterval_ <= 0L) &&
            (propertyRedirectedKey.getPropertiesRefreshIntervalInMinutes() == 0L))
        {
            boolean repositoryPropertiesOnDBMS = propertyRedirectedKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM;

            long asyncInterval = Long.parseLong(DataProperties.getProperty("pdq.runtimeGroupActivationCheckInterval"));

            if ((repositoryPropertiesOnDBMS) && (asyncInterval > 0L) && ((this.propertiesRefreshInterval_ >= 0L) || (propertyRedirectedKey.getPropertiesRefreshIntervalInMinutes() >= 0L)))
            {
                this.propertyRefreshEnabled_ = true;
            }
            else {
                this.propertyRefreshEnabled_ = false;
            }
        }
        else {
            this.propertyRefreshEnabled_ = true;
        }
    }

    public CentralStoreKey getPropertyRedirectedKeyCEH() {
        return this.propertyRedirectedKey_;
    }

    public boolean isPropertyRefreshEnabledCEH() {
        return this.propertyRefreshEnabled_;
    }

    public long getPropertiesRefreshIntervalCEH() {
        return this.propertiesRefreshInterval_;
    }

    public String getPropertiesGroupIdCEH() {
        return this.propertiesGroupId_;
    }

    public void setPropertiesGroupIdCEH(String propertiesGroupId) {
        this.propertiesGroupId_ = propertiesGroupId;
    }

    public DataProperties.RepositoryRequiredValue getRepositoryRequiredCEH() {
        return this.repositoryRequired_;
    }

    public void setRepositoryRequiredCEH(String repositoryRequired)
        throws SQLException
    {
        this.repositoryRequired_ = DataProperties.parseRepositoryRequiredValue(repositoryRequired, this.propertyRedirectedKey_, this.sourceInfoForNonGlobalProperties_);
    }

    public String getOutputXmlRepositoryCEH()
    {
        return this.outputXmlRepository_;
    }

    public void setOutputXmlRepositoryCEH(String outputXmlRepository) {
        this.outputXmlRepository_ = outputXmlRepository;
    }

    public CentralStoreKey getOutputCaptureKeyCEH() {
        return this.outputCaptureKey_;
    }

    public void setOutputCaptureKeyCEH(CentralStoreKey outputCaptureKey) {
        this.outputCaptureKey_ = outputCaptureKey;
    }

    public void setSrValueSetChangeRequired(boolean srChangeReq)
    {
        this.srValueSetChangeRequired_ = srChangeReq;
    }
    public boolean getSrValueSetChangeRequired() {
        return this.srValueSetChangeRequired_;
    }

    public void setSrValueSetImmediateTrackRequired(boolean srImmedChangeReq) {
        this.srValueSetImmediateTrackRequired_ = srImmedChangeReq;
    }
    public boolean getSrValueSetImmediateTrackRequired() {
        return this.srValueSetImmediateTrackRequired_;
    }
    public void setSpecialRegQueryFailedEarlier(boolean queryFailed) {
        this.specialRegQueryFailedEarlier_ = queryFailed;
    }
    public boolean getSpecialRegQueryFailedEarlier() {
        return this.specialRegQueryFailedEarlier_;
    }

    /**
     * Built once and cached. When dbInfo_ reports DatabaseType.DB2forZOS, the query uses the full
     * list, minus DECFLOAT rounding when DECFLOAT is unsupported. Elsewhere it adds DECFLOAT
     * rounding when supported and otherwise only schema, path and sqlid. The list becomes column 1
     * of a one-row select, and a time zone column is added as column 2.
     */
    public String getSpecialRegSqlUsed()
    {
        if (null != this.specialRegSqlUsed_)
        {
            String srQueryUsed = this.specialRegSqlUsed_;
            return srQueryUsed;
        }

        String srQueryUsed = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|DECFLOAT ROUNDING: ' || current decfloat rounding mode ||'|PRECISION: ' || current precision";

        if (StaticProfileConstants.DatabaseType.DB2forZOS == this.dbInfo_.databaseType_)
        {
            if (!this.dbInfo_.supportsDecFloat_)
                srQueryUsed = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|PRECISION: ' || current precision";
        }
        else if (this.dbInfo_.supportsDecFloat_)
        {
            srQueryUsed = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|DECFLOAT ROUNDING: ' || current decfloat rounding mode";
        }
        else {
            srQueryUsed = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid";
        }

        // SESSION TIME ZONE when time stamps with time zone are supported, otherwise CURRENT
        // TIMEZONE.
        if (this.dbInfo_.supportsTimestampWithTimeZone_)
            srQueryUsed = "select " + srQueryUsed + ", SESSION TIME ZONE" + " from sysibm.sysdummy1 fetch first 1 rows only with UR for read only";
        else {
            srQueryUsed = "select " + srQueryUsed + ", CURRENT TIMEZONE" + " from sysibm.sysdummy1 fetch first 1 rows only with UR for read only";
        }

        this.specialRegSqlUsed_ = srQueryUsed;
        return srQueryUsed;
    }

    public void setCurrentSrValue(String currSrVal)
    {
        this.currentSrValue_ = currSrVal;
    }
    public String getCurrentSrValue() {
        return this.currentSrValue_;
    }

    private void captureSetSpecialRegisterMethods(String methodName)
        throws SQLException
    {
        // Ignored when there is no capture helper.
        if (null != this.profilerHelperInstance_)
        {
            this.profilerHelperInstance_.captureSetSpecialRegisterMethods(this, methodName);
        }
    }

    public void setUntrackedSpecialRegisterSetFound()
    {
        this.untrackedSpecialRegisterSetFound_ = true;
        // An untracked set also forces the next special register query.
        this.srValueSetChangeRequired_ = true;
    }
    public boolean getUntrackedSpecialRegisterSetFound() {
        return this.untrackedSpecialRegisterSetFound_;
    }

    public String performSRegQueryAndSetTimeZone() throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;
        String srValueStr = null;

        // Cleared first, so a failing query still leaves both flags cleared.
        setSrValueSetChangeRequired(false);
        setSrValueSetImmediateTrackRequired(false);

        // Detach the thread's JDBC callback context while the special register query runs
        DB2JdbcData currJdbcData = PDQConnectionCallbackImpl.threadLocalContext_.get();
        // The thread's callback context is detached for the query and restored in the finally
        // block.
        if (currJdbcData != null) {
            PDQConnectionCallbackImpl.threadLocalContext_.set(null);
        }
        try
        {
            // Forward-only, read-only statement; the third argument is the holdability.
            stmt = getPhysicalConnection().createStatement(1003, 1007, 2);
            String srQueryUsed = getSpecialRegSqlUsed();

            String finalServerTimeZone = null;
            rs = stmt.executeQuery(srQueryUsed);
            if (rs.next())
            {
                srValueStr = rs.getString(1);

                // The time zone is stored only when the database supports time stamps with time
                // zone.
                if (getDBInfo().supportsTimestampWithTimeZone_)
                {
                    if (srQueryUsed.contains("CURRENT TIMEZONE"))
                    {
                        String decimal6zone = rs.getString(2).trim();
                        finalServerTimeZone = StaticProfileCaptureHelper.decima6ToTimeZone(decimal6zone);
                    }
                    else if (srQueryUsed.contains("SESSION TIME ZONE"))
                    {
                        finalServerTimeZone = rs.getString(2).trim();
                    }
                    this.connectionsTimeZoneCEH_ = finalServerTimeZone;
                }
                String untrackedSpecialRegisterSetFoundString = getUntrackedSpecialRegisterSetFound() ? "TRUE" : "FALSE";

                // Example: no untracked set and a register text of "SCHEMA: S|..." give
                // "UNTRACKED_SET: FALSE|SCHEMA: S|...".
                srValueStr = "UNTRACKED_SET: " + untrackedSpecialRegisterSetFoundString + "|" + srValueStr;

                setCurrentSrValue(srValueStr);
            }
        } finally {
            if (null != stmt)
                try
                {
                    // Close failures are swallowed; under JDBC, closing the statement also closes
                    // its result set.
                    stmt.close();
                } catch (Throwable t) {
                }
            stmt = null;
            rs = null;

            if (currJdbcData != null) {
                PDQConnectionCallbackImpl.threadLocalContext_.set(currJdbcData);
            }
        }
        // Null when the query returned no row.
        return srValueStr;
    }

    public Object getBaseDS()
    {
        return this.baseDS_;
    }

    public String getGlobalPropertyString()
    {
        return this.globalPropertyString_;
    }

    public ExecutionHandler checkAndReplaceExecutionHandler()
        throws SQLException
    {
        // This class never replaces itself.
        return this;
    }

    public Properties getConnectionSpecificPropertiesWithRedirect()
    {
        ClassLoader appClassLoader = getApplicationClassloader();
        Properties appSpecificProperties = DataProperties.createDefaultProperties();
        // On failure the stack trace is printed and the default properties are returned.
        try
        {
            appSpecificProperties = DataProperties.getAppSpecificProperties(this.allowUpdateofPropertiesAndResolvedStatesMaps_, appClassLoader, getDataSourceName());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return appSpecificProperties;
    }

    /**
     * Writes a report on the repository, output target and input source, with their last-modified
     * times; a modification time of 0 is not printed.
     */
    public void writeCentralStoreInformation(StringBuilder sb)
    {
        if (null != this.propertyRedirectedKey_)
        {
            sb.append("This connection uses finalRepositoryProperties from: " + this.propertyRedirectedKey_ + ".\n");

            GregorianCalendar propertiesLastModified = new GregorianCalendar();
            if (this.propertyRedirectedKey_.isPropertiesExistsForRead())
            {
                propertiesLastModified.setTime(new Date(this.propertyRedirectedKey_.getPropertiesLastModifiedTime()));
                String propLastModStr = XmlFileHelper.getXMLTimeStampString(propertiesLastModified);
                sb.append("finalRepositoryProperties last modified at: " + propLastModStr + ".\n");
                if (this.propertyRedirectedKey_.getGroupVersion() != null) {
                    sb.append("Properties groupVersion: " + this.propertyRedirectedKey_.getGroupVersion() + ".\n");
                }
            }
            else {
                sb.append("Warning - finalRepositoryProperties at: " + this.propertyRedirectedKey_ + " do not exist.\n");
            }
            sb.append('\n');
        }

        if (null != this.outputCaptureKey_)
        {
            sb.append("This connection uses the following output XML capture target: " + this.outputCaptureKey_ + '\n');

            if (this.outputCaptureKey_.isOutputXmlExists())
            {
                try
                {
                    GregorianCalendar xmlLastModified = new GregorianCalendar();
                    xmlLastModified.setTime(new Date(this.outputCaptureKey_.getOutputXmlLastModifiedTime()));

                    if (0L != this.outputCaptureKey_.getOutputXmlLastModifiedTime())
                    {
                        String xmlLastModifiedStr = XmlFileHelper.getXMLTimeStampString(xmlLastModified);
                        sb.append("Output XML target last modified: " + xmlLastModifiedStr + ".\n");
                    }
                }
                catch (Throwable t) {
                    sb.append("Warning - error retrieving output XML target information: " + t.getMessage());
                }
            }
            else
            {
                sb.append("Warning - output XML target at: " + this.outputCaptureKey_ + " does not exist.\n");
            }
        }

        if (null != this.inputCaptureKey_)
        {
            sb.append("This connection uses the following input XML source: " + this.inputCaptureKey_ + '\n');

            if (this.inputCaptureKey_.isInputXmlExists())
            {
                try
                {
                    GregorianCalendar xmlLastModified = new GregorianCalendar();
                    xmlLastModified.setTime(new Date(this.inputCaptureKey_.getInputXmlLastModifiedTime()));

                    if (0L != this.inputCaptureKey_.getInputXmlLastModifiedTime()) {
                        String xmlLastModifiedStr = XmlFileHelper.getXMLTimeStampString(xmlLastModified);
                        sb.append("Input XML last modified: " + xmlLastModifiedStr + ". ");

                        if (this.inputCaptureKey_.getInputXmlLength() > 0L)
                        {
                            sb.append("Input XML length: " + this.inputCaptureKey_.getInputXmlLength() + ".\n");
                        }
                    }
                } catch (Throwable t) {
                    sb.append("Warning - error retrieving input XML information: " + t.getMessage());
                }
            }
            else
            {
                sb.append("Warning - input XML source at: " + this.inputCaptureKey_ + " does not exist.\n");
            }
        }
    }

    public void setAllowUpdateofPropertiesAndResolvedStatesMaps(boolean allowUpdateofPropertiesAndResolvedStatesMaps)
    {
        boolean oldValue = this.allowUpdateofPropertiesAndResolvedStatesMaps_;
        this.allowUpdateofPropertiesAndResolvedStatesMaps_ = allowUpdateofPropertiesAndResolvedStatesMaps;

        if (logger__.isLoggable(Level.FINEST))
        {
            String header = "[Thread:" + Thread.currentThread().getName() + "][" + DataLogger.getShortName(this) + "][" + "setAllowUpdateofPropertiesAndResolvedStatesMaps" + "] ";
            logger__.logp(Level.FINEST, null, null, header + "allowUpdateofPropertiesAndResolvedStatesMaps_ (old / new): " + oldValue + " / " + this.allowUpdateofPropertiesAndResolvedStatesMaps_ + ")");
        }
    }

    public CachedResolvedStates getCurrentStates()
    {
        return this.currentStates_;
    }

    public boolean isAccessResolutionNotLoggedCEH() {
        return this.isAccessResolutionNotLogged_;
    }

    public void setIsAccessResolutionNotLoggedCEH(boolean isAccessResolutionNotLogged) {
        this.isAccessResolutionNotLogged_ = isAccessResolutionNotLogged;
    }

    public void setExecutionModeCEH(short executionMode) {
        this.executionMode_ = executionMode;
    }

    public HashMap<String, String> getCursorNameToSelectStmtMap()
    {
        return this.cursorNameToSelectStmtMap_;
    }

    public boolean isRepositoryConnection() {
        return this.repositoryConnection_;
    }

    /**
     * true applies immediately; false only arms a reset for the next invoke other than close.
     */
    public void setRepositoryConnection(boolean repositoryConnection)
    {
        if (repositoryConnection) {
            this.repositoryConnection_ = true;
            if (logger__.isLoggable(Level.FINER))
            {
                DataLogger.logAtLevelFiner(logger__, this, "setRepositoryConnection", "set as Repository Connection");
            }
        }
        else
        {
            this.nextInvokeResetRepositoryConnection_ = true;
        }
    }

    public boolean isHasPhysicalConnection()
    {
        return this.hasPhysicalConnection_;
    }

    public CentralStoreKey.CachedConnectionInfo getConnInfo()
    {
        return this.connInfo_;
    }

    protected String getMessageDescribingPropertyLocations(CentralStoreKey propertiesKey)
    {
        // Key precedence: the argument, then the temporary repository key, then the redirected
        // key.
        if (null == propertiesKey) {
            propertiesKey = this.tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_;
        }
        if (null == propertiesKey) {
            propertiesKey = this.propertyRedirectedKey_;
        }
        return DataProperties.getMessageDescribingPropertyLocations(propertiesKey, this.sourceInfoForNonGlobalProperties_, false, "  ");
    }

    public PdqServiceThreadProvider getServiceThreadProvider()
    {
        return this.serviceThreadProvider_;
    }

    public void setServiceThreadProvider(PdqServiceThreadProvider serviceThread) {
        this.serviceThreadProvider_ = serviceThread;
    }

    public synchronized boolean isSaveServiceThread()
    {
        return this.saveServiceThread_;
    }

    public synchronized void setSaveServiceThread(boolean saveServiceThread)
    {
        this.saveServiceThread_ = saveServiceThread;
    }

    /**
     * Example: prepareStatement(String,int[]) gives -3, (String,String[]) gives -2, and
     * (String,int) gives 0.
     */
    public int getTypeOfParameterForAGK(Method method) {
        Class<?> parameter = method.getParameterTypes()[1];
        int parameterTypeFromApp = 0;
        if (parameter.isAssignableFrom(int[].class))
        {
            parameterTypeFromApp = -3;
        } else if (parameter.isAssignableFrom(String[].class)) {
            parameterTypeFromApp = -2;
        }
        return parameterTypeFromApp;
    }

    public void setHasPhysicalConnection(boolean hasPhysicalConnection)
    {
        this.hasPhysicalConnection_ = hasPhysicalConnection;
    }

    public void setPhysicalConnection(Connection physicalConnection)
    {
        this.physicalConnection_ = physicalConnection;
    }

    /**
     * Pushes the cached catalog, holdability and isolation back to the physical connection.
     */
    public void restoreConnectionAttributes() throws SQLException
    {
        this.currentConnectionAttributes_.transferCachedConnectionAttributes(this.physicalConnection_);
    }

    /**
     * Does nothing in this class.
     */
    public void setAndTransferModifiedStatementAttributes(ModifiedStatementAttributes modifiedStatementAttributes)
        throws SQLException
    {
    }

    public void setCachedConnectionAttributes(CachedConnectionAttributes cachedConnectionAttributes)
    {
    }

    public CachedConnectionAttributes getCurrentConnectionAttributes()
    {
        return this.currentConnectionAttributes_;
    }

    /**
     * Always false in this class.
     */
    public boolean isAtomicMRIPropertySetToYES()
    {
        return false;
    }

    /**
     * Same text as strCreateStmt_, exposed statically.
     */
    public static String getStrcreatestmt()
    {
        return "createStatement";
    }

    public static String getStrpreparestmt()
    {
        return "prepareStatement";
    }

    public static String getStrpreparecall()
    {
        return "prepareCall";
    }

    public static Method getMethodPrepareStatement4args()
    {
        return methodPrepareStatement4args_;
    }

    public static Method getMethodPrepareStatementAGKIntFlag()
    {
        return methodPrepareStatementAGKIntFlag_;
    }

    public static Method getMethodPrepareStatementAGKIntArray()
    {
        return methodPrepareStatementAGKIntArray_;
    }

    public static Method getMethodPrepareStatementAGKStringArray()
    {
        return methodPrepareStatementAGKStringArray_;
    }

    public static Method getMethodPrepareCall4args()
    {
        return methodPrepareCall4args_;
    }

    public static Method getMethodStmt3ints()
    {
        return methodStmt3ints_;
    }

    private static Method getMethodByNameForClass(Class forClass, String name, Class[] typeParms)
        throws PrivilegedActionException, SecurityException, NoSuchMethodException
    {
        // Under a security manager, the lookup runs in a privileged block.
        if (DataProperties.runningUnderSecurityManager_)
        {
            return AccessController.doPrivileged(getMethodWithParms(forClass, name, typeParms));
        }

        return getMethodWithParmsNoSM(forClass, name, typeParms);
    }

    private static Method getMethodWithParmsNoSM(Class forClass, String methodName, Class[] parmTypes)
        throws SecurityException, NoSuchMethodException
    {
        Method whichMethod = forClass.getMethod(methodName, parmTypes);
        return whichMethod;
    }

    /**
     * The returned action calls getMethodWithParmsNoSM only when it runs.
     */
    private static final PrivilegedExceptionAction<Method> getMethodWithParms(final Class forClass, final String methodName, final Class[] parmTypes)
    {
        try
        {
            return new PrivilegedExceptionAction<Method>()
            {
                public Method run() throws NoSuchMethodException
                {
                    Method whichMethod = ConnectionExecutionHandler.getMethodWithParmsNoSM(forClass, methodName, parmTypes);
                    return whichMethod;
                }
            };
        }
        catch (Throwable failure)
        {
            throw sneakyThrow(failure);
        }
    }

    // Rethrows any throwable without it having to be declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
