package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;

public abstract class ConnectionExecutionHandler implements ExecutionHandler {

    public static class LiteralSubstitutionFailedEarlier {

        public boolean failed_ = false;
    }

    protected final static Logger logger__ = Log.getClientOptimizerLogger();

    protected boolean hasPhysicalConnection_ = true;

    private short sqlLiteralSubstitution_;

    protected CentralStoreKey.CachedConnectionInfo connInfo_ = null;

    protected Object baseDS_;

    protected StaticProfileConstants.DBInfo dbInfo_ = StaticProfileConstants.DBInfo.dummyDBInfo_;

    protected final LiteralSubstitutionFailedEarlier literalSubstitutionFailedEarlier_ = new LiteralSubstitutionFailedEarlier();

    /**
     * Chooses the SQL for a dynamic prepare: literal-replaced if allowed, then looked up in the
     * captured profile when captured-only or dynamic replacement is on, with the original SQL as
     * fallback at each step.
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
        // Kept final because tempSqlForPrepare is reassigned by the fallback path and this value
        // is needed again when neither lookup finds the statement.
        final String applSqlLitSubstitutedIfAllowed = tempSqlForPrepare;

        // If both capturedonly and enableDynamicSQL are OFF, just use the application passed SQL (literal replaced if allowed)
        if (!isCapturedOnly && !isEnableDynamicSQLReplacement) {
            processedSQL = applSqlLitSubstitutedIfAllowed;
        }
        else {
            boolean fallBackToOriginalStatement = false;
            boolean statementFoundInMap = false;
            String posUpdateCurString = getPosUpdateCursorName(tempSqlForPrepare);
            if (posUpdateCurString != null) {
                refQryStr = (String) getCursorNameToSelectStmtMap().get(posUpdateCurString);
            }
            // A positioned UPDATE or DELETE has its cursor name swapped for the SELECT it refers
            // to, so the key matches however the application named its cursor.
            stmtKey = SqlStatementKey.generateStmtKey(tempSqlForPrepare, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, false)
                    .getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(refQryStr);
            CachedResolvedStates currentStates = getCurrentStates();
            final Map<SqlStatementKey, StaticProfileCaptureHelper.SqlStatementInfo> sqlStmtInfoMap = currentStates.getProfilerHelperInstance().getSqlStatementInfoMap();

            // The statement info map is shared by every user of the same capture helper, so the
            // lookup and the captured-only checks run under its monitor.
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
                        // A same-text entry with different cursor attributes gives the
                        // attributes-not-found error; no same-text entry at all gives the
                        // statement-not-found error.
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

            // The key is rebuilt from the original SQL with the same cursor attributes and
            // positioned-update cursor mapping, so only the SQL text differs from the first
            // lookup.
            if (fallBackToOriginalStatement) {
                // Literal replaced statement was not found in the map, now try again with original application passed SQL
                tempSqlForPrepare = applicationSql;
                stmtKey = SqlStatementKey.generateStmtKey(tempSqlForPrepare, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, false)
                        .getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(refQryStr);
                synchronized (sqlStmtInfoMap) {
                    if (sqlStmtInfoMap.containsKey(stmtKey)) {
                        // found, fall back to the original flow
                        statementFoundInMap = true;
                        // A hit on the original SQL means the profile holds the unsubstituted
                        // statement, so literal substitution is switched off for this prepare and
                        // litInfo is dropped.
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
            if (statementFoundInMap) {
                if (isEnableDynamicSQLReplacement) {
                    // Replacement SQL comes from the passed-in capture helper, while the lookup
                    // above used the profiler helper of the current states.
                    processedSQL = currentStaticProfCaptureHelper.getProcessedSQL(stmtKey);
                }
                // Without a stored replacement, the SQL whose key matched is prepared as is.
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

        if (isWithLiteralSubstitution) {
            // Try to prepare the literal replaced SQL
            boolean isLiteralSubstitutionFailure = false;

            // Respect the resultSetType and resultSetConcurrency given by the user.
            try {
                // Prepared with the caller's resultSetType, concurrency and holdability, straight
                // on the physical connection rather than through prepareStatement_, so that a
                // rejected literal-replaced statement can be closed and the original SQL prepared
                // through the normal path.
                PreparedStatement prpStmt = getPhysicalConnection().prepareStatement(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);

                // Only when the literal data types check out is the literal-replaced statement
                // kept; the handler is then marked as a parameterized dynamic statement and given
                // litInfo so executions can bind the extracted literals.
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

            // Both the key SQL and the SQL sent to the database go back to the application text,
            // so the wrapper and the prepared statement agree on the statement that actually runs.
            if (isLiteralSubstitutionFailure) {
                tempSqlForPrepare = applicationSql;
                processedSQL = applicationSql;
            }
        }

        final PreparedStatement pstmt = prepareStatement_(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);
        psExecutionHandler = wrapPreparedStatementAndInitialize(pstmt, tempSqlForPrepare, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, methodName, method, args);
        return psExecutionHandler;
    }

    protected abstract PreparedStatement prepareStatement_(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;

    protected abstract CallableStatement prepareCall_(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;

    public static String[] replacePosUpdateCursorName(String sqlStr, String replacementCursorName) {
        String[] retVal = new String[2];
        retVal[0] = sqlStr;
        String posUpdateCursorName = null;
        Matcher m = StaticProfileConstants.WCOPat_.matcher(sqlStr);
        StringBuffer tempSB = new StringBuffer();

        // Only the first match of the positioned-update pattern is handled; with no match the SQL
        // is returned unchanged and the cursor name is null.
        if (m.find()) {
            posUpdateCursorName = m.group(2);
            // Group 2 is the cursor name; it is replaced only when a replacement is given, but the
            // rest of the SQL is still rebuilt through appendTail.
            if (posUpdateCursorName != null && replacementCursorName != null) {
                posUpdateCursorName = replacementCursorName;
                m.appendReplacement(tempSB, " " + m.group(1) + posUpdateCursorName + " ");
            }
            m.appendTail(tempSB);
            retVal[0] = tempSB.toString();
        }
        // The result holds the rewritten SQL and the cursor name, which is the replacement name
        // when one was substituted.
        retVal[1] = posUpdateCursorName;
        return retVal;
    }

    public String getPosUpdateCursorName(String sqlStr) {
        String retVal = null;
        Matcher m = StaticProfileConstants.WCOPat_.matcher(sqlStr);

        if (m.find()) {
            retVal = m.group(2);
        }
        return retVal;
    }

    protected abstract ExecutionHandler createStatement(String sql, Method method, Object... args) throws SQLException;

    protected abstract ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, String sql, Method method, Object... args) throws SQLException;

    protected abstract ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String sql, Method method, Object... args) throws SQLException;

    protected static Method methodPrepareCall4args_;

    public Connection physicalConnection_ = null;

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
        CallableStatement cs = null;
        String processedSQL = null;
        SqlStatementKey stmtKey = null;

        // Key building and profile access are skipped entirely when neither captured-only nor
        // dynamic replacement is on.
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

        cs = prepareCall_(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);

        // The wrapper gets the application SQL, not processedSQL, so capture and lookup use the
        // text the application passed.
        StatementExecutionHandler proxy = wrapCallableStatementAndInitialize(cs, sql, resultSetType, resultSetConcurrency, resultSetHoldability, methodName, method, args);

        // Definition Trace
        boolean isStmtAlreadyCaptured = false;
        // Definition traces are only recorded in capture mode 5.
        if (getCaptureModeCEH() == 5) {
            StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;

            // Determine if definition trace needs to be captured.
            // If maxStackTracesCaptured or the stack trace depth is zero, don't capture any definition traces.
            if ((getMaxStackTracesCapturedCEH() != 0) && (getStackTraceDepthCEH() != 0)) {

                // Get the synchronization map & check to see if this statement has already been captured.
                synchronized (getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap()) {

                    // set the appropriate access type for the statement
                    proxy.isPStmtAPI_ = true;

                    // Checking and creating the trace under the map lock keeps two threads from
                    // both treating the same new statement as first seen.
                    isStmtAlreadyCaptured = getStaticProfileHelperInstanceCEH().determineIfStmtAlreadyCaptured(stmtKey);

                    if (isStmtAlreadyCaptured) {
                        stmtInfo = getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap().get(stmtKey);
                    }
                    else {
                        // create trace
                        proxy.definitionTraceInfo_ = getStaticProfileHelperInstanceCEH().createMultiLevelTraceInfo(getStackTraceDepthCEH(),
                                getPackagePrefixArrayCEH());
                        // A new statement gets its trace on the wrapper but flagged as not yet
                        // captured; already-captured ones are counted against the limit below.
                        proxy.defStackTrcCaptured_ = false;
                    }
                }

                if (isStmtAlreadyCaptured) { // If maxStackTracesCaptured is -1 (unlimited) then just capture the definition trace.
                    // The count check and the append happen under the statement info's lock so
                    // concurrent prepares cannot push past maxStackTracesCaptured.
                    synchronized (stmtInfo) {
                        // A limit of -1 means no limit; with a limit of 3 and 3 traces recorded,
                        // no more are added.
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
        StaticProfileCaptureHelper captureHelperInstance = null;
        final Map<CentralStoreKey, StaticProfileCaptureHelper> map = getStaticProfileStmtCaptureMap();
        synchronized (map) {
            final CentralStoreKey outCaptureKey = getOutputCaptureKeyCEH();
            // A null output key always gets a new helper, and that helper is never stored in the
            // map.
            if (outCaptureKey == null || (captureHelperInstance = map.get(outCaptureKey)) == null) {
                // Create a new capture helper.
                captureHelperInstance = createCaptureHelper();
                // A new helper is always reset; an existing one only when isReset is true, and
                // then its session statement set is reset as well.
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
            // The helper becomes the profiler helper under the map lock, so it matches the map
            // entry seen by other threads.
            setProfilerHelperInstanceCEH(captureHelperInstance);
        }
        return captureHelperInstance;
    }

    /**
     * Sets the given helper as the profiler helper instance and stores it in the capture map under the given key, if any.
     */
    public void updateCaptureHelperInstanceMap(StaticProfileCaptureHelper captureHelperInstance, CentralStoreKey outCaptureKey) {
        setProfilerHelperInstanceCEH(captureHelperInstance);
        final Map<CentralStoreKey, StaticProfileCaptureHelper> map = getStaticProfileStmtCaptureMap();
        if (outCaptureKey != null) {
            // With a null key the helper is set as profiler helper but not stored in the map.
            map.put(outCaptureKey, captureHelperInstance);
        }
    }

    public String getConnectionSchema() throws SQLException {
        // With a physical connection the schema is the metadata user name; otherwise the cached
        // connection info is used, and null comes back if there is none.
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
        // baseDS_ must be a PQDataSource here, or the cast throws ClassCastException.
        return ((PQDataSource) baseDS_).getHostName();

    }

    public int getPort() throws SQLException {
        return ((PQDataSource) baseDS_).getPortNumber();
    }

    public String getDatabaseName() {
        if (hasPhysicalConnection_) {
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
        // The bracketed connection text is added only when a physical connection is set.
        return new String("ConnectionExecutionHandler@" + Integer.toHexString(this.hashCode()) + (physicalConnection_ == null ? "" : "[" + physicalConnection_.toString() + "]"));
    }

    public Object getUnderlyingObject() {
        return physicalConnection_;
    }
    
    public Object[] pullData(int messageCode) {
        return null;
    }

    protected String getAccessResolutionStringVal(Integer value) {
        // Maps 0, 1 and 2 to their concurrent-access names; any other value returns null, and a
        // null argument throws NullPointerException.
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
}
