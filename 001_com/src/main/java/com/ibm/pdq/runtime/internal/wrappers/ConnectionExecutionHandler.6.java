package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.ClassLoaderToAppPropertiesMap;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds per-connection capture and execution settings parsed from property strings, and publishes
 * the resulting resolved states to a map keyed by class loader and data source.
 */
public abstract class ConnectionExecutionHandler implements ExecutionHandler {
   public Connection physicalConnection_ = null;

	private short captureMode_;

	private short executionMode_;
	private Boolean allowDynamicSQL_; // true- allowed

	private int stackTraceDepth_;
	private int maxNonParmSqlCount_;

	private String stmtBatch_;
	private boolean capturedOnly_;
	private int maxStackTracesCaptured_;
	private boolean enableDynamicSQLReplacement_;
	private short sqlLiteralSubstitution_;

	private String packagePrefixExclusions_;
	private String packagePrefixArray_[];

	private String inputCaptureFileName_;
	private CentralStoreKey inputCaptureKey_;

	private String outputCaptureFileName_;
	private String finalRepositoryProperties_;
	private CentralStoreKey propertyRedirectedKey_;
	private long propertiesRefreshInterval_;
	private String repositorySchema_;

	private StaticProfileCaptureHelper profilerHelperInstance_;
	/**
	 * Weak keys let an entry go away once nothing else references its store key; the map is static
	 * and shared across all handlers.
	 */
	public static Map<CentralStoreKey, StaticProfileCaptureHelper> staticProfileStmtCaptureMap_ = new WeakHashMap<CentralStoreKey, StaticProfileCaptureHelper>();

	private final DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties_ = new DataProperties.SourceInfoForNonGlobalProperties();

	protected CachedResolvedStates currentStates_ = null;

	private boolean allowUpdateofPropertiesAndResolvedStatesMaps_ = true;
	protected String currentPositionUpdateCursorName_;

	public static ClassLoaderToAppPropertiesMap<CachedResolvedStates> appClsLoaderToResolvedStatesMap_ = DataProperties.createClassLoaderDSFileMap(CachedResolvedStates.class);

	private boolean isNewStmts_ = false;

	private boolean isLiteCapture_ = false;

	public static Method methodPrepareStatement4args_;

	protected void setInputCaptureFileNameCEH(String inputCapFileName) throws SQLException {
		String propertyName = "pdq.pureQueryXml";
		// The "*" and true arguments and the shared source info are passed as given; only the key
		// type and extension are read here.
		CentralStoreKey inCapKey = new CentralStoreKey(inputCapFileName, "*", true, sourceInfoForNonGlobalProperties_);
		// The extension check applies only to file-system keys, so a key of any other type passes
		// with any name.
		if (inCapKey.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
			if (!inCapKey.getKeyExtension().equalsIgnoreCase("xml")
					&& !inCapKey.getKeyExtension().equalsIgnoreCase("pdqxml")) {
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
						Messages.getText("ERR_ILLEGAL_FILE_EXTENSION", inputCapFileName, propertyName)
								+ getMessageDescribingPropertyLocations(null),
						null, null, 10726);
			}
		}
		// An input name containing "$X" is refused whatever the key type.
		if (inputCapFileName.indexOf("$X") != -1) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
					Messages.getText("ERR_CO_INVALID_INPUT_XML_FILE", inputCapFileName)
							+ getMessageDescribingPropertyLocations(null),
					null, null, 10724);
		}
		// When output was never set, or was still following the previous input file, it follows
		// the new input file too; an output name set on its own is kept.
		if ((inputCaptureFileName_ != null && inputCaptureFileName_.equals(outputCaptureFileName_))
				|| (outputCaptureFileName_ == null)) {
			outputCaptureFileName_ = inputCapFileName;
		}
		// Assigned after the check above, which compares against the previous input name.
		inputCaptureFileName_ = inputCapFileName;
	}

	public void setInputCaptureKeyCEH(CentralStoreKey inputCaptureKey) {
		// The same key instance again returns early, so resolved states are rebuilt only on a real
		// change; an equal but distinct key still triggers a rebuild.
		if (inputCaptureKey_ != inputCaptureKey) {
			inputCaptureKey_ = inputCaptureKey;
		} else {
			return;
		}
		updateAppClassLdrToResolvedStatesMap();
	}

	public void setProfilerHelperInstanceCEH(StaticProfileCaptureHelper profilerHelperInstance) {
		// The reference-equality guard works the same way as for the input capture key.
		if (profilerHelperInstance_ != profilerHelperInstance) {
			profilerHelperInstance_ = profilerHelperInstance;
		} else {
			return;
		}
		updateAppClassLdrToResolvedStatesMap();
	}

	/**
	 * Rebuilds resolved states from the current settings and makes them this handler's current
	 * states even when publishing to the shared map is turned off.
	 */
	public void updateAppClassLdrToResolvedStatesMap() {
		String dsName = getDataSourceName();
		CachedResolvedStates resolvedStates = createResolvedStates(dsName);
		currentStates_ = resolvedStates;
		// The static map is shared by every handler under the same class loader and data source,
		// so publishing replaces what other connections see.
		if (allowUpdateofPropertiesAndResolvedStatesMaps_) {
			appClsLoaderToResolvedStatesMap_.replaceValueForClsLoaderAndDS(getApplicationClassloader(), dsName,
                    resolvedStates);
		}
	}

	
	protected void setOutputCaptureFileNameCEH(String outputCapFileName) throws SQLException {
		String propertyName = "pdq.outputPureQueryXml";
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
		// Both flags are set before validation, so an invalid mode still overwrites them before
		// the exception is thrown.
		isNewStmts_ = captureMode.equalsIgnoreCase("NEW_STMTS");
		isLiteCapture_ = captureMode.equalsIgnoreCase("LITE");
		// Accepted values are ON, OFF, NEW_STMTS and LITE, compared case-insensitively; a null
		// mode throws NullPointerException.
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

	protected boolean setPackagePrefixExclusionsCEH(boolean trDepthSet, String value) throws SQLException {
		packagePrefixExclusions_ = value;
		if (packagePrefixExclusions_ != null) {
			// Splits on a literal bar, for example "a.b|c" gives "a.b" and "c"; blank entries go
			// through removeBlanks.
			packagePrefixArray_ = removeBlanks(packagePrefixExclusions_.split("\\|"));
			// Any exclusion list sets the depth to -1 and reports the depth as set, so a
			// separately given depth is overridden.
			stackTraceDepth_ = -1;
			trDepthSet = true;
		}
		// A null value leaves the previous prefix array, the depth and the incoming flag
		// unchanged.
		return trDepthSet;
	}

	public void setExecutionModeCEH(String executionMode) throws SQLException {
		// Only STATIC or DYNAMIC, in any case, is accepted; a null mode throws
		// NullPointerException.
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
			// Any long is accepted, including zero and negative values; non-numeric text becomes
			// an SQLException with code 10911.
			propertiesRefreshInterval_ = Long.parseLong(propertiesRefreshInterval);
		} catch (NumberFormatException e) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_NUMERIC_VALUE",
					"pdq.propertiesRefreshInterval", propertiesRefreshInterval)
					+ getMessageDescribingPropertyLocations(null), null, e, 10911);
		}
	}

	private void setAllowDynamicSQLCEH(String value) throws SQLException {
		// Only "true" or "false" in any case is accepted, so Boolean.valueOf never silently maps
		// other text to false here.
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
		stmtBatch_ = value;
	}

	private void setMaxStackTracesCapturedCEH(String maxStackTracesCaptured) {
		// Unlike the other setters, bad numeric text here escapes as NumberFormatException instead
		// of an SQLException.
		maxStackTracesCaptured_ = Integer.parseInt(maxStackTracesCaptured);
	}

	private void setMaxNonParmSqlCountCEH(String maxNonParmSqlCount) {
		// Same as above: NumberFormatException propagates unwrapped.
		maxNonParmSqlCount_ = Integer.parseInt(maxNonParmSqlCount);
	}

	private void setStackTraceDepthCEH(String stackTraceDepth) {
		// An explicit depth can later be replaced by -1 when package exclusions are set.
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
		// Uses the helper held by the given states, not this handler's field; a null helper throws
		// NullPointerException.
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
		// Every statement here takes the dynamic path, with capture options read from the given
		// states, not from this handler's fields.
		psExecutionHandler = dynamicPathPrepStmtHandlerCreation(sql, resultSetType, resultSetConcurrency,
				resultSetHoldability, litInfo, currentStates.getCapturedOnly(),
				currentStates.getEnableDynamicSQLReplacement(), currentStates.getProfilerHelperInstance(), methodName,
				method, args);
		// Marks the handler as created internally rather than through the prepared-statement API.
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
		// Serializes any pending capture data before the physical connection closes; if
		// serialization throws, the connection is left open.
		if (profilerHelperInstance_ != null)
			profilerHelperInstance_.serializeDOMIfAny();
		physicalConnection_.close();
	}

	// Forward-only, read-only statement with the connection's holdability
	private ExecutionHandler prepareStatement(String sql, Object... args) throws SQLException {
		// 1003 and 1007 are the JDBC constants for TYPE_FORWARD_ONLY and CONCUR_READ_ONLY.
		return prepareStatement(sql, 1003, 1007, physicalConnection_.getHoldability(),
				"prepareStatement", methodPrepareStatement4args_, args);
	}

	protected PreparedStatementExecutionHandler getAutoGenStaticPrepStmt(SqlStatementKey sqlStatementKey, String methodName, Method method,
			Object... args) throws SQLException {
		// This base version always returns null, so callers must handle that case.
		return null;
	}

}
