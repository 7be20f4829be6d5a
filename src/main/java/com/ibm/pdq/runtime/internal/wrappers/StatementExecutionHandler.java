package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Wraps a JDBC Statement and runs its SQL through a replacement prepared statement. In capture
 * mode 5 it records statements, execution counts and stack traces with the profiler helper.
 */
public abstract class StatementExecutionHandler implements StatementExecutionHandlerCore
{
    // logger for logging trace messages
    protected Logger logger_ = ConnectionExecutionHandler.logger__;

    protected ConnectionExecutionHandler.CachedResolvedStates cachedResolvedStatesAtCreate_;

    protected final static Logger staticLogger__ = Log.getClientOptimizerStaticLogger();
    protected final static Logger dynamicLogger__ = Log.getClientOptimizerDynamicLogger();

    protected final static Logger dbLogger__ = Log.getDatabaseLogger();

    // underlying object actually doing work
    protected Statement physicalStatement_ = null;

    protected CentralStoreKey propertyRedirectedKey_ = null;

    protected boolean propertyRefreshEnabled_ = false;

    // cached variables for efficiency
    public ConnectionExecutionHandler connExecutionHandler_; // parent connection
    protected ConnectionExecutionHandler.CachedResolvedStates currentStates_;
    public PreparedStatementExecutionHandler prepStmtHandle_;
    protected ResultSetExecutionHandler resultSet_ = null;
    protected int updateCount_ = -1;
    protected String sqlStr_;
    protected String cursorName_;

    // Literals captured from setObject calls
    protected LiteralsInfo litInfo_ = null;

    protected ArrayList<PreparedStatementExecutionHandler> batchingPrepStmtList_;

    protected int resultSetType_ = 1003; // ResultSet.TYPE_FORWARD_ONLY;
    protected int resultSetConcurrency_ = 1007;//ResultSet.CONCUR_READ_ONLY;
    protected int resultSetHoldability_ = 1; // ResultSet.HOLD_CURSORS_OVER_COMMIT
    protected final String autoGenKeyColNames_[];
    protected final int[] autoGenKeyColIndexes_;
    protected final int autoGenKeyIndicator_;
    protected final boolean autoGenKeysRequested_;

    /** The name of the method that this object is wrapping, for logging trace messages. */
    protected final String methodName_;
    protected Method method_;
    protected Object[] args_;

    // cached properties
    private Boolean isSELECTorXQUERY_ = null;
    protected boolean isCallStmt_ = false;

    private SqlStatementType currentSqlType_ = null;

    protected boolean isParameterizedDynamicStatement_ = false;

    public boolean isWcoWithPropertiesRefresh_ = false;
    public String posUpdateCursorName_ = null;
    /**
     * Starts true. When a caller sets it false, the next PreparedStatement-API capture of an
     * already captured statement stores definitionTraceInfo_ as its definition trace.
     */
    protected boolean defStackTrcCaptured_ = true;
    protected String[][] definitionTraceInfo_ = null;
    protected boolean isPStmtAPI_ = false;
    protected ArrayList<SqlStatementKey> batchStatements_ = new ArrayList<SqlStatementKey>();

    protected HashMap<String, ArrayList<Integer>> NamedParamMap_ = null;

    // Metadata correlator associated with this statement, used in monitor
    public String metadataCorrelatorForMonitor_ = null;


    protected short captureMode_;
    protected short executionMode_;

    // Connection attributes in effect for this statement
    protected ConnectionExecutionHandler.CachedConnectionAttributes cachedConnectionAttributesForStatement_;

    // Statement attributes modified by the application
    protected ConnectionExecutionHandler.ModifiedStatementAttributes modifiedStatementAttributes_;

    /**
     * Shared by all instances and filled by the first transferStatementProperties call.
     */
    private static boolean needCheckForJDBC4Plus_ = true;
    private static boolean isJDBC4_;
    private static Method methodSetPoolable_;
    private static Method methodIsPoolable_;
    private static Method methodCloseOnCompletion_;
    private static boolean isJDBC41_;

    // definition and usage of set escape processing
    protected final static String methodNameSetEscapeProcessing__ = "setEscapeProcessing";
    private boolean escapeProcessing_ = true;

    public StatementExecutionHandler(ConnectionExecutionHandler connExecutionHandler, Statement physicalStatement, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, String[] autoGenKeyColNames, int[] autoGenKeyColIndexes, int autoGenKeyIndicator, String methodName, Method method,
            Object... args)
            throws SQLException
    {
        // Assigned before the null check, which reads this field.
        physicalStatement_ = physicalStatement;
        // Attributes in effect at creation. createPrepStmtHandle compares them with the
        // connection's attributes at prepare time.
        cachedConnectionAttributesForStatement_ = connExecutionHandler.getCurrentConnectionAttributes().cloneCachedConnectionAttributes();

        // Initialize ModifiedStatementAttributes
        modifiedStatementAttributes_ = new ConnectionExecutionHandler.ModifiedStatementAttributes();

        checkForNullPhysicalStatement();

        currentStates_ = connExecutionHandler.getCurrentStates();
        // Keeps the states from creation; currentStates_ itself is refreshed by
        // createPrepStmtHandle.
        cachedResolvedStatesAtCreate_ = currentStates_;

        setConnectionAndRSAttributes(connExecutionHandler, resultSetType, resultSetConcurrency, resultSetHoldability);

        autoGenKeyColNames_ = autoGenKeyColNames;
        autoGenKeyColIndexes_ = autoGenKeyColIndexes;
        autoGenKeyIndicator_ = autoGenKeyIndicator;
        autoGenKeysRequested_ = StaticProfileConstants.areAutoGeneratedKeysRequested(autoGenKeyColNames_, autoGenKeyColIndexes_, autoGenKeyIndicator_);

        methodName_ = methodName;
        method_ = method;
        args_ = args;

        // Read once here. Later refreshes of currentStates_ do not change these fields.
        propertyRedirectedKey_ = currentStates_.getPropertyRedirectedKey();
        propertyRefreshEnabled_ = currentStates_.isPropertyRefreshEnabled();
        captureMode_ = currentStates_.getCaptureMode();
        executionMode_ = currentStates_.getExecutionMode();

        if (currentStates_.getProfilerHelperInstance() == null && logger_.isLoggable(Level.CONFIG))
        {
            DataLogger.logConfigHighVis(logger_, this, "", DataLogger.getShortName(this) + " profilerHelperInstance is null", false);
        }
    }

    protected void initNamedParamMap()
    {
        // NamedParamMap_ is looked up by the statement key when dynamic SQL replacement is enabled
        if (currentStates_.getEnableDynamicSQLReplacement())
        {
            // Built with the same arguments as the capture keys so the lookup finds the stored
            // entry; sqlStr_ must be set first.
            SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sqlStr_, resultSetType_, resultSetConcurrency_, resultSetHoldability_, autoGenKeyColNames_,
                    autoGenKeyColIndexes_, autoGenKeyIndicator_, false);
            NamedParamMap_ = currentStates_.getProfilerHelperInstance().getMarkerPosMap(stmtKey);
        }
    }

    abstract public Object invoke(String methodName, Method method, Object[] args) throws Throwable;

    protected boolean shouldDumpLogs(Throwable t)
    {
        // Repository connections never dump the ring buffer.
        if (isRepositoryConnection())
        {
            return false;
        }
        return Log.isLoggable(t);
    }

    protected void dumpLogs(Throwable t)
    {
        if (shouldDumpLogs(t))
        {
            Log.dumpRingBuffer(t);
        }
    }

    protected void setConnectionAndRSAttributes(ConnectionExecutionHandler connExecutionHandler, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    {
        connExecutionHandler_ = connExecutionHandler;

        // 0 matches no JDBC result set type, concurrency or holdability constant, so it means "not
        // given" and the field default stays.
        if (resultSetType != 0)
        {
            resultSetType_ = resultSetType;
        }

        if (resultSetConcurrency != 0)
        {
            resultSetConcurrency_ = resultSetConcurrency;
        }

        if (resultSetHoldability != 0)
        {
            resultSetHoldability_ = resultSetHoldability;
        }
    }

    private void checkForNullPhysicalStatement() throws SQLException
    {
        // A null physical statement is an error.
        if (physicalStatement_ == null)
        {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_STATEMENT_NULL"), null, null,
                    10456);
        }
    }

    /**
     * This method will try and do a best effort job of finding the SQL statement type. It will attempt to classify the statement
     * as a SELECT/XQUERY/WCO or other.
     * 
     * This method will set {@link #currentSqlType_} and also {@link #isSELECTorXQUERY_}.
     * 
     * @throws SQLException
     *             if the statement cannot be parsed
     */
    private void findAndSetStatementType(String sqlStr, boolean lookupSQLTypeEvenIfAlreadySet) throws SQLException
    {
        // None of this lexing needs to be redone
        if (!lookupSQLTypeEvenIfAlreadySet && null != currentSqlType_)
        {
            return;
        }

        // isSELECTorXQUERY_ is also set here
        EscapeLexer lexer = new EscapeLexer(sqlStr);

        // Identify this statement
        currentSqlType_ = lexer.parseSqlAndGetSqlType();
        setIsSELECTorXQUERY(SqlStatementType.isSELECTorXQUERY(currentSqlType_));

        boolean possibleWcoStmt = SqlStatementType.UPDATE == currentSqlType_ || SqlStatementType.DELETE == currentSqlType_;

        // Only UPDATE or DELETE with property refresh enabled is matched. Group 2 of the match
        // becomes posUpdateCursorName_, and these fields are only ever set to true here.
        if (possibleWcoStmt && propertyRefreshEnabled_)
        {
            Matcher m = StaticProfileConstants.WCOPat_.matcher(sqlStr);
            if (m != null && m.find())
            {
                posUpdateCursorName_ = m.group(2);
                isWcoWithPropertiesRefresh_ = true;
            }
        }
    }

    // Limits how many non-parameterized statements are captured
    protected boolean isCapturableNonParameter() throws SQLException
    {
        // Only unparameterized statements that are neither queries nor DDL count toward the limit;
        // all others are always capturable. The shared counters have no lock of their own, and the
        // callers here hold the SqlStatementInfoMap lock while calling this.
        if (!isParameterizedDynamicStatement_ && !isSELECTorXQUERY() && !SqlStatementType.isDDL(getCurrentSqlType()))
        {
            int count = currentStates_.getMaxNonParmSqlCount();
            // -1 means no limit. With a limit of 3, calls 1 to 3 are counted and captured, and
            // call 3 logs the limit warning. From call 4 on this returns false and increments the
            // not-captured counter.
            if (count != -1 && currentStates_.getProfilerHelperInstance().nonParameterizeSqlCount_ >= count)
            {
                currentStates_.getProfilerHelperInstance().nonCapturedNonParameterizeSqlCount_++;
                currentStates_.getProfilerHelperInstance().UpdateNonParameterizedSqlCountNotCaptured(
                        currentStates_.getProfilerHelperInstance().nonCapturedNonParameterizeSqlCount_);
                return false;
            }
            else
            {
                currentStates_.getProfilerHelperInstance().nonParameterizeSqlCount_++;
                if (count == currentStates_.getProfilerHelperInstance().nonParameterizeSqlCount_)
                {
                    // Lets issue a warning message
                    Level logLevel = Level.FINE;
                    if (logger_.isLoggable(logLevel))
                    {
                        String sqlLocation = DataLogger.getLocationInUserApplicationMessage();
                        String msg = DataLogger.warningMessagePrefix
                                + Messages.getText("MSG_PROFILER_JCC_WARN_SQL_LIMIT2", "pureQuery Runtime", "pdq.maxNonParmSQL", count, sqlLocation);
                        logger_.logp(logLevel, DataLogger.getShortName(this), "isCapturableNonParameter", msg);
                    }
                }
            }
        }
        return true;
    }

    protected void checkAndCaptureCallStmt(boolean failureEncountered, long elapsedTime, long batchElapsedTime, int batchCount) throws SQLException
    {
        boolean isStmtAlreadyCaptured = false;
        SqlStatementKey stmtKey = null;
        String[][] executionTraceInfo = null;
        // This helps us identify the current info object that may have been created by someone else
        // or that we create locally. If this is populated, then another thread created the object
        // all we're doing is update it's values
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
        if (captureMode_ == 5)
        {

            /*
             * Defining/capturing the statement and the subsequent trace update are done in two critical sections.
             */
            synchronized (currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap())
            {
                stmtKey = SqlStatementKey.generateStmtKey(getSqlString(), resultSetType_, resultSetConcurrency_, resultSetHoldability_, autoGenKeyColNames_,
                        autoGenKeyColIndexes_, autoGenKeyIndicator_, false);
                isStmtAlreadyCaptured = currentStates_.getProfilerHelperInstance().determineIfStmtAlreadyCaptured(stmtKey);

                if (isStmtAlreadyCaptured)
                {
                    // This gives me an instance of a sql statement info object created by someone else
                    // Note that this is populated by someone else. This is not a local object
                    stmtInfo = currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap().get(stmtKey);

                    // The statement id is mapped to its key again on every reuse.
                    currentStates_.getProfilerHelperInstance().getStatementOrdinalPositionMap().put(stmtInfo.getStmtId(), stmtKey);

                }
                // Define logic
                else
                {
                    // This is first time. Capture the Call Statement and return

                    if (!failureEncountered)
                    {
                        // Capture the stack trace captured for the call statement
                        if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0)
                        {
                            executionTraceInfo = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(),
                                    currentStates_.getPackagePrefixArray());
                            if (definitionTraceInfo_ == null && executionTraceInfo != null)
                            {
                                // The clone copies only the outer array; the inner String arrays
                                // are shared with executionTraceInfo. The first execution trace
                                // also serves as the definition trace.
                                definitionTraceInfo_ = executionTraceInfo.clone();
                            }
                        }
                        stmtInfo = recordNonQueryStmt_(stmtKey, executionTraceInfo, elapsedTime, batchElapsedTime, batchCount);
                    }

                }
            }

            // Second critical section, on the statement info alone, so trace and count updates for
            // one statement do not hold the map lock.
            if (isStmtAlreadyCaptured)
            {
                synchronized (stmtInfo)
                {
                    // Update stack trace if available

                    if ((currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0))
                    {
                        // Capture only while there is room for more definition or execution traces
                        // (-1 means unlimited)
                        if ((currentStates_.getMaxStackTracesCaptured() == -1 || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured()
                                || stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured()))
                        {
                            String[][] multipleTraceInfo = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(
                                    currentStates_.getStackTraceDepth(), currentStates_.getPackagePrefixArray());

                            // With the Statement API one trace is stored as both definition and
                            // execution trace. With the PreparedStatement API,
                            // definitionTraceInfo_ is written once, on the first execution that
                            // finds defStackTrcCaptured_ false.
                            if (!isPStmtAPI_)
                            {
                                // Statement api and so multipleTraceInfo has to update both def and ex trace.
                                currentStates_.getProfilerHelperInstance().captureTrace(multipleTraceInfo, multipleTraceInfo,
                                        currentStates_.getMaxStackTracesCaptured(), stmtInfo);

                            }
                            else
                            {

                                if (!defStackTrcCaptured_)
                                {
                                    // Some exec has happened and so definition and exec trace can be captured
                                    currentStates_.getProfilerHelperInstance().captureTrace(definitionTraceInfo_, multipleTraceInfo,
                                            currentStates_.getMaxStackTracesCaptured(), stmtInfo);
                                    // Now definition trace is saved, so no need to capture definition trace any more.
                                    defStackTrcCaptured_ = true;

                                }
                                else
                                {
                                    currentStates_.getProfilerHelperInstance().captureTrace(null, multipleTraceInfo, currentStates_.getMaxStackTracesCaptured(),
                                            stmtInfo);
                                }
                            }
                        } // Check max stack traces captured
                    } // Check if max stack traces captured is zero

                    currentStates_.getProfilerHelperInstance().incrementExecutionCountMRIAndSRSet(connExecutionHandler_, stmtInfo, false, getCurrentSqlType(),
                            elapsedTime, batchElapsedTime, batchCount, 0);

                }// End 2nd synchronized block
            }

            // Same as isStmtAlreadyCaptured || !failureEncountered. The argument is true only when
            // this call defined the statement.
            if (isStmtAlreadyCaptured || (!isStmtAlreadyCaptured && !failureEncountered))
                currentStates_.getProfilerHelperInstance().sqlStatementCaptureOrUpdate(!isStmtAlreadyCaptured);

        } // check for captureMode 5
    }// end of checkAndCaptureCallStmt

    /**
     * This will check if the non-parametrized statement can be captured. If it can, define it, if not then increment
     * executionCount
     * 
     * @param failureEncountered
     *            - Was there a failure on the statement execution
     * @param isExecution
     *            - Whether the execution trace should be captured. This is false for prepareStatement API but true for execute.
     * @param elapsedTime 
     *            - The elapsed time for this execution, if it was measured
     * @param batchElapsedTime
     *            - The batch elapsed time for this execution, if it was measured
     * @param batchCount
     *            - The batch count for this execution if a batch was executed
     * @throws SQLException
     */
    protected void checkAndCaptureNonQueryStmt(boolean failureEncountered, boolean isExecution, long elapsedTime, long batchElapsedTime, int batchCount) throws SQLException
    {
        boolean isStmtAlreadyCaptured = false;
        boolean capturableNonParameter = true;
        SqlStatementKey stmtKey = null;
        String[][] executionTraceInfo = null;
        // This helps us identify the current info object that may have been created by someone else
        // or that we create locally. If this is populated, then another thread created the object
        // all we're doing is update it's values
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;

        if (captureMode_ == 5)
        {

            /*
             * Defining/capturing the statement and the subsequent trace update are done in two critical sections.
             */
            synchronized (currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap())
            {
                stmtKey = SqlStatementKey.generateStmtKey(sqlStr_, resultSetType_, resultSetConcurrency_, resultSetHoldability_, autoGenKeyColNames_,
                        autoGenKeyColIndexes_, autoGenKeyIndicator_, false);
                isStmtAlreadyCaptured = currentStates_.getProfilerHelperInstance().determineIfStmtAlreadyCaptured(stmtKey);

                if (isStmtAlreadyCaptured)
                {
                    // This gives me an instance of a sql statement info object created by someone else
                    // Note that this is populated by someone else. This is not a local object
                    stmtInfo = currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap().get(stmtKey);

                    currentStates_.getProfilerHelperInstance().getStatementOrdinalPositionMap().put(stmtInfo.getStmtId(), stmtKey);

                }

                // Define logic
                else if (!failureEncountered)
                {
                    // The non-parameter limit is applied only here, on first definition;
                    // statements already captured are always updated.
                    capturableNonParameter = isCapturableNonParameter();
                    if (capturableNonParameter)
                    {
                        // Capture the stack trace captured for execution
                        if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0 && isExecution)
                        {
                            executionTraceInfo = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(),
                                    currentStates_.getPackagePrefixArray());
                            // The first executionTrace becomes the definitionTrace if none is set
                            if (definitionTraceInfo_ == null)
                            {
                                definitionTraceInfo_ = executionTraceInfo;
                            }
                        }
                        stmtInfo = recordNonQueryStmt_(stmtKey, executionTraceInfo, elapsedTime, batchElapsedTime, batchCount);
                        // The definition trace went into the new record, so it is dropped and
                        // marked captured; later runs add only execution traces.
                        definitionTraceInfo_ = null;
                        defStackTrcCaptured_ = true;
                    }// end of capturableNonParameter
                }
            }

            if (isStmtAlreadyCaptured)
            {
                synchronized (stmtInfo)
                {
                    // Update stack trace if available

                    if ((currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0))
                    {
                        // Capture only while there is room for more definition or execution traces
                        // (-1 means unlimited)
                        if ((currentStates_.getMaxStackTracesCaptured() == -1 || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured()
                                || stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured()))
                        {
                            // Attempt to capture Stack Traces

                            String[][] multipleTraceInfo = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(
                                    currentStates_.getStackTraceDepth(), currentStates_.getPackagePrefixArray());

                            if (!isPStmtAPI_)
                            {
                                // Statement api and so multipleTraceInfo is updated for both ex and def traces

                                currentStates_.getProfilerHelperInstance().captureTrace(multipleTraceInfo, multipleTraceInfo,
                                        currentStates_.getMaxStackTracesCaptured(), stmtInfo);
                            }
                            else
                            {
                                if (!defStackTrcCaptured_)
                                {
                                    if (isExecution)
                                    // Some exec has happened and so definition and exec trace can be captured

                                    {
                                        currentStates_.getProfilerHelperInstance().captureTrace(definitionTraceInfo_, multipleTraceInfo,
                                                currentStates_.getMaxStackTracesCaptured(), stmtInfo);
                                    }
                                    else
                                    {
                                        currentStates_.getProfilerHelperInstance().captureTrace(definitionTraceInfo_, null, currentStates_.getMaxStackTracesCaptured(),
                                                stmtInfo);
                                    }

                                    // Now definition trace is saved, so no need to capture definition trace any more.
                                    defStackTrcCaptured_ = true;

                                }
                                else
                                {
                                    // With the definition already stored and no execution, no
                                    // trace is taken; only the counts below change.
                                    if (isExecution)
                                    {
                                        currentStates_.getProfilerHelperInstance().captureTrace(null, multipleTraceInfo, currentStates_.getMaxStackTracesCaptured(), stmtInfo);
                                    }
                                }
                            }
                        } // Check max stack traces captured if
                    } // Check if max stack traces captured is zero if

                    currentStates_.getProfilerHelperInstance().incrementExecutionCountMRIAndSRSet(connExecutionHandler_, stmtInfo, false, getCurrentSqlType(),
                            elapsedTime, batchElapsedTime, batchCount, 0);

                }// End 2nd synchronized block

            }

            // Update SQL order info set
            if (capturableNonParameter && (isStmtAlreadyCaptured || (!isStmtAlreadyCaptured && !failureEncountered)))
                currentStates_.getProfilerHelperInstance().sqlStatementCaptureOrUpdate(!isStmtAlreadyCaptured);
        } // check for captureMode 5
    }// end of checkAndCaptureNonQueryStmt()

    /**
     * Adds the statement to the batch of the physical statement, using the processed SQL if dynamic SQL replacement applies.
     * 
     * @param sql
     *            the statement to add
     * @throws SQLException
     */
    protected void addBatch(String sql) throws SQLException
    {
        String processedSQL = null;
        if (captureMode_ == 5)
        {
            // Lexing is forced because each batched SQL string can differ from the last one. This
            // also refreshes isSELECTorXQUERY_, which is read below.
            findAndSetStatementType(sql, true);

            // With the prepared handle closed, getUpdateCount and getGeneratedKeysAsResultSet read
            // the physical statement, which holds the batch.
            if (prepStmtHandle_ != null)
            {
                prepStmtHandle_.close();
                prepStmtHandle_ = null;
            }
        }

        // Only execution modes 8 and 20 add to the physical batch in this method.
        if (executionMode_ == 8 || executionMode_ == 20)
        {
            if ((currentStates_.getCapturedOnly() || (currentStates_.getEnableDynamicSQLReplacement())))
            {

                SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sql, resultSetType_, resultSetConcurrency_, resultSetHoldability_, autoGenKeyColNames_,
                        autoGenKeyColIndexes_, autoGenKeyIndicator_, false);

                if (currentStates_.getCapturedOnly())
                {
                    connExecutionHandler_.checkForCapturedOnly(stmtKey, false, currentStates_);
                }
                if (currentStates_.getEnableDynamicSQLReplacement())
                {
                    // Mode 8 always looks up replacement SQL. Mode 20 does so only when the key is
                    // absent from the statement descriptor map.
                    if ((executionMode_ == 8) || !(currentStates_.getProfilerHelperInstance().getStmtDescriptorMap()).containsKey(stmtKey))
                    {
                        processedSQL = currentStates_.getProfilerHelperInstance().getProcessedSQL(stmtKey);
                    }
                }
            }
            // A null or blank replacement falls back to the SQL as given.
            if (processedSQL == null || processedSQL.trim().equals(""))
            {
                processedSQL = sql;
            }
            physicalStatement_.addBatch(processedSQL);

            if (captureMode_ == 5 && !isSELECTorXQUERY())
            {
                // Batched statements are recorded when stmtBatch is ON in any case, and DDL is
                // always recorded; queries never are. The original sql is recorded, not the
                // replacement.
                if (currentStates_.getStmtBatch().equalsIgnoreCase("ON") || (SqlStatementType.isDDL(getCurrentSqlType())))

                    recordNonQueryBatchingStmt(sql, getCurrentSqlType());

            }
        }
    }

    protected void recordNonQueryBatchingStmt(String sqlStr, SqlStatementType sqlStatementType) throws SQLException
    {
        if (captureMode_ == 5)
        {
            // SET statements are not captured
            if (SqlStatementType.SET == sqlStatementType)
                return;

            SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sqlStr, resultSetType_, resultSetConcurrency_, resultSetHoldability_, autoGenKeyColNames_,
                    autoGenKeyColIndexes_, autoGenKeyIndicator_, false);
            recordNonQueryBatchingStmtX(sqlStr, stmtKey);
        }
    }

    /**
     * Batched variant: the statement is recorded with a definition trace only and zero timings.
     * There is no failure check, since adding to a batch does not execute anything.
     */
    protected void recordNonQueryBatchingStmtX(String sqlStr, SqlStatementKey stmtKey) throws SQLException
    {
        boolean isStmtAlreadyCaptured = false;
        boolean capturableNonParameter = true;
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;

        /*
         * Defining/capturing the statement and the subsequent trace update are done in two critical sections.
         */

        synchronized (currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap())
        {
            isStmtAlreadyCaptured = currentStates_.getProfilerHelperInstance().determineIfStmtAlreadyCaptured(stmtKey);

            if (isStmtAlreadyCaptured)
            {
                // This gives me an instance of a sql statement info object created by someone else
                // Note that this is populated by someone else. This is not a local object
                stmtInfo = currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap().get(stmtKey);

                currentStates_.getProfilerHelperInstance().getStatementOrdinalPositionMap().put(stmtInfo.getStmtId(), stmtKey);

            }

            // Define logic
            else
            {
                capturableNonParameter = isCapturableNonParameter();
                if (capturableNonParameter)
                {
                    // Capture the stack trace for definition
                    if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0)
                    {
                        definitionTraceInfo_ = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(),
                                currentStates_.getPackagePrefixArray());
                    }
                    stmtInfo = currentStates_.getProfilerHelperInstance().recordNonQueryStmt(connExecutionHandler_, sqlStr, null, null, stmtKey, null, null,
                            getCurrentSqlType(), false, definitionTraceInfo_, null, null, null, 0, 0, 0);
                    definitionTraceInfo_ = null;
                    // The key is kept in batchStatements_; clearBatch and close empty that list.
                    batchStatements_.add(stmtKey);
                }

            }
        }

        if (isStmtAlreadyCaptured)
        {
            synchronized (stmtInfo)
            // lock on stmtInfo to make sure multiple concurrent executions will update stmtInfo's
            // metrics correctly
            {
                // Update stack trace if available

                if ((currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0))
                {
                    // Capture only while there is room for more definition traces (-1 means unlimited)
                    if ((currentStates_.getMaxStackTracesCaptured() == -1 || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured()))

                    {
                        // Attempt to capture Stack Traces

                        String[][] multipleTraceInfo = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(),
                                currentStates_.getPackagePrefixArray());
                        currentStates_.getProfilerHelperInstance().captureTrace(multipleTraceInfo, null, currentStates_.getMaxStackTracesCaptured(), stmtInfo);
                        // For a statement already captured, the key is added only when a trace was
                        // taken.
                        batchStatements_.add(stmtKey);

                    } // Check max stack traces captured if
                } // Check if max stack traces captured is zero if

                // Counts are updated with zero elapsed times and a batch count of zero.
                currentStates_.getProfilerHelperInstance().incrementExecutionCountMRIAndSRSet(connExecutionHandler_, stmtInfo, false, getCurrentSqlType(), 0, 0, 0, 0);

            } // End of synchronized(stmtInfo)
        }

        // Update SQL order info set
        if (capturableNonParameter)
            currentStates_.getProfilerHelperInstance().sqlStatementCaptureOrUpdate(!isStmtAlreadyCaptured);

    }

    public String getSqlString()
    {
        return (sqlStr_);
    }

    protected ResultSetExecutionHandler executeQuery(String sql) throws SQLException
    {
        // Statement executes go through a prepared statement created for this SQL; any previous
        // one is closed first.
        createPrepStmtHandle(sql);
        resultSet_ = prepStmtHandle_.executeQuery();
        return resultSet_;
    }

    protected int executeUpdate(String sql) throws SQLException
    {
        createPrepStmtHandle(sql);
        return prepStmtHandle_.executeUpdate();
    }

    protected boolean execute(String sql) throws SQLException
    {
        createPrepStmtHandle(sql);
        boolean retVal = prepStmtHandle_.execute();
        return retVal;
    }

    protected boolean executeForAGKs(String sql, Object arg, int parameterType) throws SQLException
    {
        createPrepStmtHandleForAGKs(sql, arg, parameterType);
        return prepStmtHandle_.execute();
    }

    protected int executeUpdateForAGKs(String sql, Object arg, int parameterType) throws SQLException
    {
        createPrepStmtHandleForAGKs(sql, arg, parameterType);
        return prepStmtHandle_.executeUpdate();
    }

    /**
     * Keys come from the object that ran the last execute: the replacement prepared statement if
     * there is one, otherwise the physical statement.
     */
    protected ResultSet getGeneratedKeysAsResultSet() throws SQLException
    {
        if (prepStmtHandle_ == null)
        {
            return physicalStatement_.getGeneratedKeys();
        }
        else
        {
            return prepStmtHandle_.getUnderlyingPreparedStatement().getGeneratedKeys();
        }
    }

    protected abstract int[] executeBatch() throws SQLException;

    protected void clearBatch() throws SQLException
    {
        batchStatements_.clear();
        physicalStatement_.clearBatch();

    }

    /**
     * Every close is attempted even when an earlier one fails. Failures are chained onto the first
     * SQLException, which is thrown at the end.
     */
    public void close() throws SQLException
    {
        SQLException sqex = null;

        if (prepStmtHandle_ != null)
        {
            try
            {
                prepStmtHandle_.close();
            }
            catch (SQLException s)
            {
                if (sqex == null)
                    sqex = s;
                else
                    sqex.setNextException(s);
            }
            // Cleared even when its close failed.
            prepStmtHandle_ = null;
        }
        batchStatements_.clear();
        try
        {
            closeBatchingPreparedStmts();
        }
        catch (SQLException s)
        {
            if (sqex == null)
                sqex = s;
            else
                sqex.setNextException(s);
        }

        try
        {
            physicalStatement_.close();
        }
        catch (SQLException s)
        {
            if (sqex == null)
                sqex = s;
            else
                sqex.setNextException(s);
        }

        if (sqex != null)
        {
            throw sqex;
        }
    }

    protected void setIsSELECTorXQUERY(boolean isSELECTorXQUERY)
    {
        isSELECTorXQUERY_ = isSELECTorXQUERY;
    }

    /**
     * Calculate if the current statement being executed corresponds to a SELECT or a XQUERY statement type. This method will try and cache the
     * value, as this is called throughout the class.
     * 
     * @return <b>true</b> only if this statement corresponds to a SELECT or XQUERY. <b>false</b> otherwise
     * @throws SQLException
     *             if {@link #sqlStr_} has failed to be set. This should be set by the constructor or in {@link #executeQuery(String)}
     */
    protected boolean isSELECTorXQUERY() throws SQLException
    {
        // Already been calculated
        if (null != isSELECTorXQUERY_)
        {
            return isSELECTorXQUERY_;
        }

        // In capture mode derive it from the SQL type; otherwise match the SQL string.

        if (5 == captureMode_)
        {
            return SqlStatementType.isSELECTorXQUERY(getCurrentSqlType());
        }
        else
        {
            if (null != sqlStr_)
            {
                isSELECTorXQUERY_ = StaticProfileConstants.isStatementOfType(sqlStr_, SqlStatementType.QUERY, SqlStatementType.XQUERY);
                return isSELECTorXQUERY_;
            }
        }

        // sqlStr_ has not been set
        String errorMessage = Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER", "isSELECTorXQUERY", getClass().getCanonicalName());
        errorMessage += "  " + Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER_VARIABLE_NOT_SET", "sqlStr_");
        throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(errorMessage, null, 11258);
    }

    /**
     * 
     * @return The SqlStatementType of this statement
     * @throws SQLException
     *             if it has not been previously set via the setCurrentSqlType and {@link #sqlStr_} has failed to be set.
     */
    public SqlStatementType getCurrentSqlType() throws SQLException
    {
        if (null == currentSqlType_)
        {

            if (null == sqlStr_)
            {
                String errorMessage = Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER", "getCurrentSqlType", getClass().getCanonicalName());
                errorMessage += "  " + Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER_VARIABLE_NOT_SET", "sqlStr_");
                throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(errorMessage, null, 11259);
            }

            // At this point, we're sure that currentSqlType_ never has been set and sqlStr_ is not null, so set it and return it
            findAndSetStatementType(sqlStr_, false);
        }
        return currentSqlType_;
    }

    /**
     * Bypasses lexing and leaves isSELECTorXQUERY_ and the WCO fields as they are.
     */
    public void setCurrentSqlType(SqlStatementType sqlType)
    {
        currentSqlType_ = sqlType;
    }

    public void setLiteralsInfo(LiteralsInfo litInfo)
    {
        litInfo_ = litInfo;
    }

    public LiteralsInfo getLiteralsInfo()
    {
        return litInfo_;
    }

    protected void transferStatementProperties(String sql) throws SQLException
    {
        // transfer some properties from the Statement to its prepared statement equivalent
        PreparedStatement pstmt = prepStmtHandle_.getUnderlyingPreparedStatement();
        // Copies the limits set on the Statement so the replacement prepared statement behaves the
        // same way.
        pstmt.setMaxRows(physicalStatement_.getMaxRows());
        pstmt.setFetchSize(physicalStatement_.getFetchSize());
        pstmt.setFetchDirection(physicalStatement_.getFetchDirection());
        pstmt.setQueryTimeout(physicalStatement_.getQueryTimeout());
        pstmt.setMaxFieldSize(physicalStatement_.getMaxFieldSize());

        // These fields are static, so detection runs once, using the first statement's driver
        // class, and the result applies to every later statement.
        if (needCheckForJDBC4Plus_) // only run one time
        {
            needCheckForJDBC4Plus_ = false;

            // look the methods up by reflection, as the driver may not support them
            methodIsPoolable_ = findMethod(physicalStatement_.getClass(), "isPoolable");
            methodSetPoolable_ = findMethod(physicalStatement_.getClass(), "setPoolable", boolean.class);
            methodCloseOnCompletion_ = findMethod(pstmt.getClass(), "closeOnCompletion");

            if (methodIsPoolable_ != null && methodSetPoolable_ != null)
            {
                isJDBC4_ = true;
            }
            // JDBC 4.1 is assumed only when the JDBC 4 methods were found too.
            if (isJDBC4_ && methodCloseOnCompletion_ != null)
            {
                isJDBC41_ = true;
            }
        }
        if (isJDBC4_)
        {
            try
            {
                // Copies the Statement's poolable setting; reflection errors leave the prepared
                // statement's own setting.
                methodSetPoolable_.invoke(pstmt, methodIsPoolable_.invoke(physicalStatement_, (Object[]) null));
            }
            catch (IllegalArgumentException e)
            {
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InvocationTargetException e)
            {
            }
        }
        if (isJDBC41_)
        {
            ConnectionExecutionHandler.AttributeState closeOnCompletionState = modifiedStatementAttributes_.getCloseOnCompletion();
            // closeOnCompletion is turned on only when the application set it to true.
            if (closeOnCompletionState == ConnectionExecutionHandler.AttributeState.SET_TRUE)
            {
                try
                {
                    methodCloseOnCompletion_.invoke(pstmt, (Object[]) null);
                }
                catch (Exception e)
                {
                    // cover any possible exception here in case the driver
                    // does not implement Statement.closeOnCompletion
                    if (logger_.isLoggable(Level.FINE))
                    {
                        DataLogger.logThrowable(logger_, e);
                    }
                }
            }
        }
        // The correlator is looked up with the key for this SQL and these result set attributes.
        initializeMetadataCorrelator(sql);
    }

    protected void setEscapeProcessing(boolean escapeProcessingValue)
    {
        //capture flag value
        escapeProcessing_ = escapeProcessingValue;

        // log warning message if false.
        Level logLevel = Level.FINE;
        if (!escapeProcessing_ && logger_.isLoggable(logLevel))
        {
            String sqlLocation = DataLogger.getLocationInUserApplicationMessage();
            String msg = DataLogger.warningMessagePrefix
                    + Messages.getText("MSG_PROFILER_JCC_WARN_ESCAPE_PROCESSING3", escapeProcessing_, methodNameSetEscapeProcessing__, "pureQuery Runtime", true,
                            sqlLocation);
            logger_.logp(logLevel, DataLogger.getShortName(this), methodNameSetEscapeProcessing__, msg);
        }

    }

    /*
     * Replacement methods to use prepared statements in place of statements
     */
    protected void createPrepStmtHandle(String sql) throws SQLException
    {
        // A handle held in batchingPrepStmtList_ is left open, since closeBatchingPreparedStmts
        // closes those. resultSet_ is cleared because it came from the handle being closed.
        if (prepStmtHandle_ != null && (batchingPrepStmtList_ == null || !batchingPrepStmtList_.contains(prepStmtHandle_)))
        {
            prepStmtHandle_.close();
            resultSet_ = null;
        }

        physicalStatement_.getUpdateCount();

        // This is necessary to pick up the current properties for the resultSetType etc
        currentStates_ = connExecutionHandler_.getCurrentStates();

        String methodName = "prepareStatement";
        Method method = ConnectionExecutionHandler.methodPrepareStatement4args_;
        Object[] args = new Object[]
        { sql, resultSetType_, resultSetConcurrency_, resultSetHoldability_ };

        Connection physicalConn = connExecutionHandler_.physicalConnection_;
        // The physical connection stays locked across putting this statement's attributes on it,
        // preparing and restoring. No other statement can prepare on it while it carries
        // attributes that are not its own.
        synchronized (physicalConn)
        {
            // The attributes are put on the connection only when the ones captured at creation
            // differ from the connection's current ones. The finally block restores them even when
            // the prepare fails.
            if (!cachedConnectionAttributesForStatement_.equals(connExecutionHandler_.getCurrentConnectionAttributes()))
            {
                // The lock on the connection is needed around all these calls
                // and not just around the call to prepare statement

                try
                {
                    cachedConnectionAttributesForStatement_.transferCachedConnectionAttributes(physicalConn);

                    try
                    {
                        prepStmtHandle_ = (PreparedStatementExecutionHandler) connExecutionHandler_.invoke(methodName, method, args);
                    }
                    catch (Throwable e)
                    {
                        if (e instanceof SQLException)
                        {
                            throw ((SQLException) e);
                        }
                        throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_STMT_RELOAD", e.toString()), e, 11755);
                    }
                }
                catch (Throwable e)
                {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11103);
                }
                finally
                {
                    try
                    {
                        // Restore the connection's own attributes
                        connExecutionHandler_.restoreConnectionAttributes();

                    }
                    catch (Throwable e)
                    {
                        throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11104);
                    }
                }
            }
            else
            {
                try
                {
                    // The attributes match, so prepare directly
                    prepStmtHandle_ = (PreparedStatementExecutionHandler) connExecutionHandler_.invoke(methodName, method, args);
                }
                catch (Throwable e)
                {
                    if (e instanceof SQLException)
                    {
                        throw ((SQLException) e);
                    }
                    throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_STMT_RELOAD", e.toString()), e, 11754);
                }
            }
        }
        // Runs after the connection lock is released; it only touches the new prepared statement
        // and this statement.
        transferStatementProperties(sql);
    }

    protected void createPrepStmtHandleForAGKs(String sql, Object arg, int parameterType) throws SQLException
    {
        if (prepStmtHandle_ != null && (batchingPrepStmtList_ == null || !batchingPrepStmtList_.contains(prepStmtHandle_)))
        {
            prepStmtHandle_.close();
            resultSet_ = null;
        }

        physicalStatement_.getUpdateCount();

        String methodName = "prepareStatement";
        Method method = null;
        // -3 selects the int-array overload and -2 the String-array overload. Any other value uses
        // the int-flag overload, and arg is passed as its second argument.
        switch (parameterType)
        {
        case -3:
            method = ConnectionExecutionHandler.methodPrepareStatementAGKIntArray_;
            break;
        case -2:
            method = ConnectionExecutionHandler.methodPrepareStatementAGKStringArray_;
            break;
        default:
            method = ConnectionExecutionHandler.methodPrepareStatementAGKIntFlag_;
            break;
        }
        Object[] args = new Object[]
        { sql, arg, };

        Connection physicalConn = connExecutionHandler_.physicalConnection_;
        synchronized (physicalConn)
        {
            if (!cachedConnectionAttributesForStatement_.equals(connExecutionHandler_.getCurrentConnectionAttributes()))
            {
                // The lock on the connection is needed around all these calls
                // and not just around the call to prepare statement

                try
                {
                    cachedConnectionAttributesForStatement_.transferCachedConnectionAttributes(physicalConn);

                    try
                    {

                        prepStmtHandle_ = (PreparedStatementExecutionHandler) connExecutionHandler_.invoke(methodName, method, args);
                    }
                    catch (Throwable e)
                    {
                        if (e instanceof SQLException)
                        {
                            throw ((SQLException) e);
                        }
                        throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_STMT_RELOAD", e.toString()), e, 11753);
                    }
                }
                catch (Throwable e)
                {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11103);
                }
                finally
                {
                    try
                    {
                        // Restore the connection's own attributes
                        connExecutionHandler_.restoreConnectionAttributes();
                    }

                    catch (Throwable e)
                    {
                        throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11104);
                    }

                }
            }
            else
            {
                try
                {
                    // The attributes match, so prepare directly
                    prepStmtHandle_ = (PreparedStatementExecutionHandler) connExecutionHandler_.invoke(methodName, method, args);
                }
                catch (Throwable e)
                {
                    if (e instanceof SQLException)
                    {
                        throw ((SQLException) e);
                    }
                    throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText("ERR_STMT_RELOAD", e.toString()), e, 11752);
                }
            }
        }
        transferStatementProperties(sql);
    }

    protected void closeBatchingPreparedStmts() throws SQLException
    {
        if (batchingPrepStmtList_ != null)
        {
            SQLException sqex = null;
            // Every batching statement is closed even when earlier ones fail; exceptions are
            // chained onto the first.
            for (int i = 0; i < batchingPrepStmtList_.size(); i++)
            {
                try
                {
                    batchingPrepStmtList_.get(i).close();
                }
                catch (SQLException s)
                {
                    if (sqex == null)
                        sqex = s;
                    else
                        sqex.setNextException(s);
                }
            }
            if (sqex != null)
            {
                throw sqex;
            }
        }
    }

    protected int getUpdateCount() throws SQLException
    {
        int updateCount;
        // Same routing as getGeneratedKeysAsResultSet: the physical statement when no prepared
        // handle exists.
        if (prepStmtHandle_ == null)
        {
            updateCount = physicalStatement_.getUpdateCount();
        }
        else
        {
            // doesn't matter whether batching or not
            updateCount = prepStmtHandle_.getUnderlyingPreparedStatement().getUpdateCount();
        }
        return updateCount;
    }

    public boolean getMoreResults() throws SQLException
    {
        boolean more;

        if (prepStmtHandle_ == null)
        {
            more = physicalStatement_.getMoreResults();
        }
        else
        {
            more = prepStmtHandle_.getMoreResults();
        }

        // Drops the cached result set once no results remain, so it is not handed out again.
        if (!more)
        {
            resultSet_ = null;
        }

        return more;
    }

    public boolean getMoreResults(int action) throws SQLException
    {
        boolean more;

        if (prepStmtHandle_ == null)
        {
            more = physicalStatement_.getMoreResults(action);

        }
        else
        {
            more = prepStmtHandle_.getMoreResults(action);
        }

        if (!more)
        {
            resultSet_ = null;
        }

        return more;
    }

    protected abstract StaticProfileCaptureHelper.SqlStatementInfo recordNonQueryStmt_(SqlStatementKey stmtKey, String[][] executionTrace, long elapsedTime, long batchElapsedTime, int batchCount)
            throws SQLException;

    protected abstract StaticProfileCaptureHelper.SqlStatementInfo recordQueryStmt_(SqlStatementKey stmtKey, String[][] executionTrace, PreparedStatement pstmt,
                                                                                    ResultSet resultSet, long elapsedTime, long batchElapsedTime, int batchCount, int executeType)
            throws SQLException;

    protected abstract StaticProfileCaptureHelper.SqlStatementInfo recordBatchedQueryStmt_(SqlStatementKey stmtKey, String[][] executionTrace, PreparedStatement pstmt)
            throws SQLException;

    public Statement getUnderlyingObject()
    {
        return physicalStatement_;
    }

    protected void initializeMetadataCorrelator(String sql)
    {
        // Without a profiler helper the correlator keeps its previous value.
        if (currentStates_.getProfilerHelperInstance() == null)
        { // No profile was used
            return;
        }
        metadataCorrelatorForMonitor_ = currentStates_.getProfilerHelperInstance().getMetadataCorrelator(
                SqlStatementKey.generateStmtKey(sql, resultSetType_, resultSetConcurrency_, resultSetHoldability_, autoGenKeyColNames_, autoGenKeyColIndexes_, autoGenKeyIndicator_,
                        false));

    }

    /**
     * Code 310 gets a one-element array holding the correlator, which may be null; any other code
     * gets null.
     */
    public Object[] pullData(int messageCode)
    {

        // 310 requests the metadata correlator
        if (310 == messageCode)
        {

            Object[] result =
            {
            metadataCorrelatorForMonitor_ };

            return result;

        }

        return null;

    }

    /**
     * This base class never replaces itself.
     */
    public ExecutionHandler checkAndReplaceExecutionHandler() throws SQLException
    {
        return this;
    }

    public void setDefStackTrcCaptured(boolean defStackTrcCaptured)
    {
        defStackTrcCaptured_ = defStackTrcCaptured;
    }

    public void setDefinitionTraceInfo(String[][] definitionTraceInfo)
    {
        definitionTraceInfo_ = definitionTraceInfo;
    }

    public void setIsParameterizedDynamicStatement(boolean isParameterizedDynamicStatement)
    {
        isParameterizedDynamicStatement_ = isParameterizedDynamicStatement;
    }

    public void setIsPStmtAPI(boolean isPStmtAPI)
    {
        isPStmtAPI_ = isPStmtAPI;
    }

    public boolean isRepositoryConnection()
    {
        return connExecutionHandler_.isRepositoryConnection();
    }

    // Set/Reset Statement attributes cached in the
    // ModifiedStatementAttributes
    public void setAndTransferModifiedStatementAttributes(ConnectionExecutionHandler.ModifiedStatementAttributes modifiedStatementAttributes) throws SQLException
    {
        // Stored before transferring, and transferStatementProperties later reads
        // closeOnCompletion from this object.
        modifiedStatementAttributes_ = modifiedStatementAttributes;
        modifiedStatementAttributes_.transferModifiedStatementAttributes(physicalStatement_);
    }

    // Allow updating the cachedConnectionAttributesForStatement
    public void setCachedConnectionAttributes(ConnectionExecutionHandler.CachedConnectionAttributes cachedConnectionAttributes)
    {
        cachedConnectionAttributesForStatement_ = cachedConnectionAttributes;
    }
    /*
     * This version of findMethod will search for a matching method on the given class using reflection instead of referencing
     * the method directly, avoiding compiler and runtime issues if the newer method is introduced in a later JDBC driver version
     */
    private static Method findMethod(Class classToCheck, String methodName, Class... parameterTypes)
    {
        try
        {
            if (DataProperties.runningUnderSecurityManager_)
            {
                return AccessController.doPrivileged(findMethodPriv(classToCheck, methodName, parameterTypes));
            }
            return classToCheck.getMethod(methodName, parameterTypes);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static final PrivilegedExceptionAction<Method> findMethodPriv(final Class classToCheck, final String methodName, final Class... parameterTypes)
    {
        try
        {
            return new PrivilegedExceptionAction<Method>()
            {
                @Override
                public Method run() throws NoSuchMethodException
                {
                    return classToCheck.getMethod(methodName, parameterTypes);
                }
            };
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
