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

public abstract class ConnectionExecutionHandler implements ExecutionHandler {
	/**
	 * A mutable holder, so a literal-substitution failure recorded in one place is visible to
	 * every holder of the reference.
	 */
	public static class LiteralSubstitutionFailedEarlier{
		public boolean failed_ = false;
	}

	public Connection physicalConnection_ = null;

	public PrintWriter driverLogWriter_ = null;
	
	protected static final Logger logger__ = Log.getClientOptimizerLogger();
	public static final String tracePrefix_ = "[pdq][profiler][" + DataVersion.getProductVersion() + "]";

	private  short captureMode_; 
	private  short executionMode_; 	
	private  Boolean allowDynamicSQL_;
	private  int stackTraceDepth_;
	private  int maxNonParmSqlCount_;
	private  String stmtBatch_;
	private  boolean capturedOnly_;
	private  int maxStackTracesCaptured_;
	private  boolean enableDynamicSQLReplacement_;
	private  short  sqlLiteralSubstitution_; 
	
	private  String packagePrefixExclusions_;
	private  String[]  packagePrefixArray_;
	
	private CachedConnectionAttributes currentConnectionAttributes_;

	private String inputCaptureFileName_;
	private CentralStoreKey inputCaptureKey_;
	private String outputCaptureFileName_;
	private CentralStoreKey outputCaptureKey_;
	private String finalRepositoryProperties_;
	private CentralStoreKey propertyRedirectedKey_;
	private CentralStoreKey tempPropertyRedirectedKeyUsedForMessages_onlySetIn_ProcessRedirectedProperties_;
	private long propertiesRefreshInterval_;
	private boolean propertyRefreshEnabled_;
	private String propertiesGroupId_;
	private String repositorySchema_;
	private boolean staticExecutionWithNoProfiler_;
	private boolean dynamicExecutionWithNoProfiler_;
	private boolean isAccessResolutionNotLogged_;
	private DataProperties.RepositoryRequiredValue repositoryRequired_;
	private String outputXmlRepository_;
	private StaticProfileCaptureHelper profilerHelperInstance_;

	protected boolean   hasPhysicalConnection_ = true;
	protected CentralStoreKey.CachedConnectionInfo  connInfo_ = null;
	
	/**
	 * Keys are weakly held, so an entry is dropped once its CentralStoreKey is no longer
	 * referenced elsewhere. WeakHashMap is not synchronized.
	 */
	public static Map<CentralStoreKey, StaticProfileCaptureHelper> staticProfileStmtCaptureMap_ = 
			new WeakHashMap<CentralStoreKey, StaticProfileCaptureHelper>();

	protected Object baseDS_;
	private String globalPropertyString_;
	private CachedResolvedStates initialResolvedStates_;

	private int previousResolvedStatesIdentityHashCode_ = 0;
	private final DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties_ = 
		new DataProperties.SourceInfoForNonGlobalProperties(); 
	protected CachedResolvedStates currentStates_ = null; 
	private boolean allowUpdateofPropertiesAndResolvedStatesMaps_ = true;
	public boolean driverTraceOn_ = false;

	protected String currentPositionUpdateCursorName_;

	public static final int POSITIONED = 6;
	public static final int PREPARED_STATEMENT = 2;
	public static final int CALLABLE_STATEMENT = 4;
	public static final int QUERY_FOR_UPDATE = 7;
	public static final int SINGLE_ROW_QUERY = 8;
	/**
	 * These negative values mark which prepareStatement overload for generated keys was called,
	 * set apart from the int-flag form, which is 0.
	 */
	public static final int GENERATED_KEYS_METHOD_SIGNATURE_WITH_STRING_ARRAY = -2;
	public static final int GENERATED_KEYS_METHOD_SIGNATURE_WITH_INTEGER_ARRAY = -3;

	public static final int GENERATED_KEYS_METHOD_SIGNATURE_WITH_INTEGER = 0;

	public static final int AUTO_GENERATED_KEY_STMT_INSERT = 576;
	public static final int AUTO_GENERATED_KEY_STMT_UPDATE = 577;	
	public static final int AUTO_GENERATED_KEY_STMT_DELETE = 578;
	public static final int AUTO_GENERATED_KEY_STMT_MERGE = 579;

	protected StaticProfileConstants.DBInfo dbInfo_ = StaticProfileConstants.DBInfo.dummyDBInfo_;
	/**
	 * This is final so the same holder object is shared, and only its failed_ flag changes.
	 */
	protected final LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier_ = new LiteralSubstitutionFailedEarlier();
	protected boolean specialRegisterLogged_ = false;

	/**
	 * With this pattern, 5 March 2024 at 14:07:09.123 formats as 2024-03-05-14-07-09.123. The
	 * pattern has no spaces or colons.
	 */
	public static final String DATE_FORMAT_FOR_OUTPUT_FILE = "yyyy-MM-dd'-'HH-mm-ss.SSS";
	public static ClassLoaderToAppPropertiesMap<CachedResolvedStates> appClsLoaderToResolvedStatesMap_ = 
			DataProperties.createClassLoaderDSFileMap(CachedResolvedStates.class);

	protected Calendar calendar_;
	protected SimpleDateFormat simpleDateFormat_;

	private HashMap<String,String> cursorNameToSelectStmtMap_ = new HashMap<String,String>();

	public boolean deferInitRuntimeMap_ = false;
	private String databaseName_ = null;
	private String schemaName_ = null;
	private String userName_ = null;
	protected String dsName_ = null;
	private boolean repositoryConnection_ = false;
	private boolean nextInvokeResetRepositoryConnection_ = false;
	private boolean saveServiceThread_ = false;

	// Special register queries, chosen by platform and by DECFLOAT / PRECISION support
	private static final String specialRegSqlZos_ = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|DECFLOAT ROUNDING: ' || current decfloat rounding mode ||'|PRECISION: ' || current precision";
	/**
	 * Same as the z/OS query but without current precision.
	 */
	private static final String specialRegSqlNonZos_ = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|DECFLOAT ROUNDING: ' || current decfloat rounding mode";
	/**
	 * Same as the z/OS query but without DECFLOAT rounding mode.
	 */
	private static final String specialRegSqlZosV8_ = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid || '|PRECISION: ' || current precision";
	/**
	 * This leaves out both DECFLOAT rounding mode and precision, keeping only schema, path and
	 * SQLID.
	 */
	private static final String specialRegSqlNonZosDecFloatNotSup_ = "'SCHEMA: '|| current schema ||'|PATH: ' || current path ||'|SQLID: ' || current sqlid";
	private boolean srValueSetChangeRequired_ = false;
	private boolean srValueSetImmediateTrackRequired_ = false;
	private boolean specialRegQueryFailedEarlier_ = false;
	private String currentSrValue_ = null;
	private String specialRegSqlUsed_ = null;
	private boolean untrackedSpecialRegisterSetFound_ = false;
	public String connectionsTimeZoneCEH_ = null;
	/**
	 * This is per thread, so repository processing on one thread does not affect another.
	 */
	public static ThreadLocal<RepositoryConnection> processingRepository_ = new ThreadLocal<RepositoryConnection>();
	private PdqServiceThreadProvider serviceThreadProvider_ = null;
	private boolean isNewStmts_ = false;
	private boolean isLiteCapture_ = false;
	/**
	 * Bit flags combine in one byte: MAX_TRACE_BIT, TRACE_DEPTH_BIT and MAX_NONPARMSQL_BIT are 1,
	 * 2 and 4, so all three set give 7.
	 */
	private byte propertyBitMapForNewCaptureModes_ = 0;
	private static final byte MAX_TRACE_BIT = 1;
	private static final byte TRACE_DEPTH_BIT = 2;
	private static final byte MAX_NONPARMSQL_BIT = 4;
	/**
	 * Held weakly so an application class loader is not kept alive only by this handler.
	 */
	WeakReference<ClassLoader> lastAppSpecificPropsAppliedForClassLoader_ = new WeakReference<ClassLoader>(null);
	String lastAppSpecificPropsAppliedForDSName_ = null;

	protected static final String strCreateStmt_ = "createStatement";
	public static final String strPrepareStmt_ = "prepareStatement";
	protected static final String strPrepareCall_ = "prepareCall";
	protected static SQLException exceptionFromStaticInit_;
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
		// All lookups share one try, so a failure leaves that method and any later ones null. The
		// error is kept in exceptionFromStaticInit_ and not thrown, so class loading still
		// succeeds.
		try {
			// One parameter array of String plus three ints serves both the four-argument
			// prepareStatement and prepareCall.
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
			exceptionFromStaticInit_ = ExceptionFactory.createDataSQLExceptionForOptimizer(ConnectionExecutionHandler.class,
					Messages.getText("ERR_CO_INITIALIZATION", e.toString()), null, e, 11758);
		}
	}

	/**
	 * An instance built with this constructor keeps its defaults until
	 * initializeDefaultConstructor supplies the connection info.
	 */
	public ConnectionExecutionHandler(){}

	public ConnectionExecutionHandler(Connection      physicalConnection, 
            Object          baseDS, 
            String          globalPropertyString, 
            String dbproductName, 			
			String dbproductVersion, 
			int dbMajorVersion,
			int dbMinorVersion)throws SQLException
	{
		// The product name, version and major and minor numbers are wrapped in a DBInfo, so both
		// construction paths share initializeConstructor.
		StaticProfileConstants.DBInfo dbInfo = new StaticProfileConstants.DBInfo(dbproductName, dbproductVersion, dbMajorVersion, dbMinorVersion);
		initializeConstructor(physicalConnection, baseDS, globalPropertyString, dbInfo);
	}

	public void initializeDefaultConstructor(CentralStoreKey.CachedConnectionInfo connInfo) throws SQLException{
		// With no physical connection, the data source, property string and database info come
		// from the cached connection info. A null connInfo throws NullPointerException before
		// initializeConstructor runs.
		hasPhysicalConnection_=false;
		connInfo_ = connInfo;
		initializeConstructor(null, connInfo.baseDS_, connInfo.globalPropertyString_, connInfo.dbInfo_);
	}

	private void initializeConstructor(Connection physicalConnection, 
			Object baseDS, String globalPropertyString, 
			StaticProfileConstants.DBInfo dbInfo)throws SQLException{
		
		dbInfo_ = dbInfo;
		// This is built from the raw argument, which is null on the default-constructor path.
		currentConnectionAttributes_=new CachedConnectionAttributes(physicalConnection);
		setSaveServiceThread(true);
		// This check runs before any field is assigned from the arguments.
		checkForNull(physicalConnection, baseDS);
		initializeResolvedStates();
		physicalConnection_ = physicalConnection;
		baseDS_ = baseDS;

		// Collate the data source, JCC and pdq properties into one string
		globalPropertyString_ = globalPropertyString;
		String pdqGlobalPropertyStr = createPdqGlobalPropertyString();
		// The collated string is parsed as a whole, so one parse sets every property field from
		// all three sources.
		String collatedPropertyStr = collateDataSourceJCCPDQPropertyStrings(globalPropertyString, pdqGlobalPropertyStr);
		parseAndSetPropertyValues(collatedPropertyStr);
		// Passing null checks the combinations of the properties just parsed. It must follow
		// parseAndSetPropertyValues.
		validatePropertyValueCombinations(null);

		// This must run after parsing and validation, since it reads the final capture keys and
		// mode values.
		checkForNoProfilerCombination();

		// This runs last because it depends on the data source name and on the property values
		// parsed above.
		initialResolvedStates_ = createResolvedStates(getDataSourceName());
	}

	// This ensures a static profiler is not created if none of the cases arise where it would be useful
	private void checkForNoProfilerCombination() {
		// Both flags are cleared first so a repeated call reflects only the current property
		// values.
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
            staticExecutionWithNoProfiler_ = true;
        }
        
        // Dynamic no-profiler case: both capture keys are handed to
        // closeKeysInputStreamAlsoConnectionIfNoOutputStream, which runs even when a key is null,
        // and the flag is set before those calls.
        if(captureMode_ == 6 &&
                executionMode_ == 8 	
                && !getCapturedOnlyCEH() 
                && !getEnableDynamicSQLReplacementCEH() && 
                getSQLStmtLiteralReplacementCEH() != 22)
                
        {
            dynamicExecutionWithNoProfiler_ = true;
        	closeKeysInputStreamAlsoConnectionIfNoOutputStream(inputCaptureKey_);
			closeKeysInputStreamAlsoConnectionIfNoOutputStream(outputCaptureKey_);
        }	
		
	}
}
