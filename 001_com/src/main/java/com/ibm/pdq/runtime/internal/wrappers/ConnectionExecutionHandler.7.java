package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.LiteralsInfo;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

/**
 * Base for connection wrappers that route prepareStatement calls through profile lookup, optional
 * literal substitution and capture-time stack-trace recording before falling back to the physical
 * connection.
 */
public abstract class ConnectionExecutionHandler implements ExecutionHandler
{
    public Connection physicalConnection_ = null;

    private short sqlLiteralSubstitution_;

    protected CachedResolvedStates currentStates_ = null;

    public static Method methodPrepareStatement4args_;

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
        // Stays 0 when an Integer indicator is passed, so
        // callPrepareStatementForAGKOnPhysicalConnection then picks the variant from agIndicator
        // alone.
        int parameterTypeForAGKMethod = 0;
        // A null array still selects a variant: parameterType is kept so the physical call can
        // choose between the names and indexes overloads.
        if(argument == null) {
            parameterTypeForAGKMethod = parameterType;
        } else if (argument.getClass().isAssignableFrom(Integer.class)) {
            // An Integer argument leaves both arrays null; with agIndicator no longer -1, only the
            // int overload of prepareStatement can match.
            agIndicator = Integer.parseInt(argument.toString());
            // value determined whether connection.prepareStatement(sql, agKeyConditionVal) is called on underlying physical connection
        } else if (argument.getClass().isAssignableFrom(int[].class)) {
            agColIndexes = (int[]) argument;
            parameterTypeForAGKMethod = parameterType;
        } else if (argument.getClass().isAssignableFrom(String[].class)) {
            agColNames = (String[])argument;
            parameterTypeForAGKMethod = parameterType;
        } else {
            // Any other argument type has no matching physical overload, so the call fails here
            // before any key is built.
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                    Messages.getText("ERR_INVALID_SWITCH_CASE", argument.getClass().getCanonicalName()),
                    null, null,
                    11049);
        }

        // Literal substitution is attempted only when sqlLiteralSubstitution_ is 22; for any other
        // value litInfo stays null and both keys below use the SQL as given.
        if (sqlLiteralSubstitution_ == 22) {
            litInfo = LiteralsInfo.getLiteralsInfoForClientOptimizerRuntime(sqlWithoutLiteralSubstitution, this);
        }

        // A null substituted SQL makes the substituted key null too, so later lookups with it must
        // tolerate a null key.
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

        // The static lookup runs only in execution modes 7 or 20 and only when an input capture
        // key is set; otherwise execution goes straight to the dynamic path.
        if ((getExecutionModeCEH() == 7
                || getExecutionModeCEH() == 20)
                && getInputCaptureKeyCEH() != null) {

            // check if the static preapared statement is available using stmtKeyWithLiteralSubstitution
            if (litInfo != null && litInfo.isLiteralSubstitutionAllowed()) {
                // The substituted key is tried first; the unsubstituted key is the fallback, so a
                // profile holding both forms serves the substituted one.
                psExecutionHandler = getAutoGenStaticPrepStmt(statementKeyWithLiteralSubstitution, methodName, method, args);
                // If static prepared statement is found, set the LiterlasInfo object and return the prepared statement
                if (psExecutionHandler != null) {
                    PreparedStatement underlyingPrepStmt = psExecutionHandler.getUnderlyingPreparedStatement();
                    // A static statement found for the substituted SQL is kept only if the literal
                    // types match its parameters; otherwise it is closed so it does not leak
                    // before the retry with the original SQL.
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

            // Both keys and the outcome are reported together, so a miss is seen even when the
            // fallback lookup also fails.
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
              // The substituted key is recorded as the one used, so capture below looks up the
              // same key the statement was prepared with.
              stmtKeyUsedForDynamicExecution = statementKeyWithLiteralSubstitution;
              // A null result means the substituted SQL is not profiled under captured-only, and
              // the block is skipped so the original SQL is used instead.
              sqlStrForDynamicExecution = processIfCapturedOnly(stmtKeyUsedForDynamicExecution, true); // for literal replacement case
              if (sqlStrForDynamicExecution != null) {
                try {
                  // if literalSub is allowed, try to prepare statement
                  psForDynamicExecution = callPrepareStatementForAGKOnPhysicalConnection(sqlStrForDynamicExecution, agColNames, agColIndexes, agIndicator, parameterTypeForAGKMethod);
                  // try to set literalInfo for the prepared statement; drop the statement if the literal data types don't fit
                  if (!litInfo.verifyAndSetActualLiteralsDataType(psForDynamicExecution, (PreparedStatementExecutionHandler) null)) {
                      // A failed type check drops the substituted statement; leaving
                      // psForDynamicExecution null sends execution to the unsubstituted path
                      // below.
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
                        // After a prepare error substitution is disabled on litInfo, so the check
                        // before setIsParameterizedDynamicStatement below sees it as not allowed.
                        psForDynamicExecution.close();
                        psForDynamicExecution = null;
                    }
                }
              }
          }

        // Reached when substitution is off, disallowed, not profiled, or rejected; the key is
        // reset so capture records the original SQL.
        if (psForDynamicExecution == null) {
            stmtKeyUsedForDynamicExecution = statementKeyWithoutLiteralSubstitution;
            // Here processIfCapturedOnly either returns SQL or throws; with
            // isWithLiteralSubstitution false, checkForCapturedOnly never asks for a fallback.
            sqlStrForDynamicExecution = processIfCapturedOnly(stmtKeyUsedForDynamicExecution, false);
            psForDynamicExecution = callPrepareStatementForAGKOnPhysicalConnection(sqlStrForDynamicExecution,agColNames,
                    agColIndexes,agIndicator, parameterTypeForAGKMethod);
        }

        // Result-set type and concurrency are read from the prepared statement itself, not from
        // the forward-only, read-only values used in the keys.
        psExecutionHandler = wrapPreparedStatementAndInitialize(psForDynamicExecution,
                sqlStrForDynamicExecution,
                psForDynamicExecution.getResultSetType(),
                psForDynamicExecution.getResultSetConcurrency(),
                physicalConnection_.getHoldability(),
                agColNames, agColIndexes, agIndicator,
                methodName, method, args);

        // Checked again because the substitution may have been disabled or dropped after litInfo
        // was built.
        if(litInfo != null && litInfo.isLiteralSubstitutionAllowed())
        {
            psExecutionHandler.setIsParameterizedDynamicStatement(true);
            psExecutionHandler.setLiteralsInfo(litInfo);
        }

        // Definition stack traces are captured only in capture mode 5 and only when both the trace
        // limit and the trace depth are non-zero.
        if(getCaptureModeCEH()==5 &&
           getMaxStackTracesCapturedCEH().intValue() != 0 && getStackTraceDepthCEH().intValue() != 0) {
            StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
            boolean isStmtAlreadyCaptured= false;
            // The map lock makes the already-captured check and the read of its entry consistent
            // with other threads adding statements.
            synchronized(getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap()) {
                psExecutionHandler.setIsPStmtAPI(true);
                // make a note here that PreparedStatement API was used.
                isStmtAlreadyCaptured = getStaticProfileHelperInstanceCEH().
                    determineIfStmtAlreadyCaptured(stmtKeyUsedForDynamicExecution);
                if(isStmtAlreadyCaptured) {
                    stmtInfo = getStaticProfileHelperInstanceCEH().getSqlStatementInfoMap()
                            .get(stmtKeyUsedForDynamicExecution);
                } else {
                    // Not yet captured: the trace is stored on the handler to be recorded with the
                    // statement later, and marked as not yet written to the profile.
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
                // The per-statement lock is taken only after the map lock is released, so the two
                // locks are never held together.
                synchronized(stmtInfo) {
                    // A limit of -1 means unlimited traces; otherwise a new trace is added only
                    // while the count stays below the limit, e.g. limit 3 with 3 traces adds none.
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
        // Names variant: indicator must be -1 and indexes null; a null names array still qualifies
        // when signatureValue is -2.
        if( (-1 == agkIndicator) && ((null != agkColumnNames) || (signatureValue == -2)) && (null == agkColumnIndexes)) {
            return physicalConnection_.prepareStatement(sql, agkColumnNames);
        }
        else if((-1 == agkIndicator) && (null == agkColumnNames) && ((null != agkColumnIndexes) || (signatureValue == -3))) {
            // Indexes variant mirrors the names rule, with -3 standing in for a null indexes
            // array.
            return physicalConnection_.prepareStatement(sql, agkColumnIndexes);
        }
        else if((-1 != agkIndicator) && (null == agkColumnNames) && (null == agkColumnIndexes)) {
            // Indicator variant requires both arrays null.
            return physicalConnection_.prepareStatement(sql, agkIndicator);
        }
        else {
            // Any other mix, such as both arrays set or an indicator with an array, is reported
            // with all three values.
            String parameters = Arrays.toString(agkColumnNames)+", "+Arrays.toString(agkColumnIndexes)+", "+agkIndicator;
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                    Messages.getText("ERR_INVALID_SWITCH_CASE", parameters),
                    null, null,
                    11050);
         }
    }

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

        String retSqlStr = null; // return value

        // For captured only and if policy specified, replace the cursor query on which name is referenced, instead of cursor name.
        if (getCapturedOnlyCEH()) {
            // Under captured-only, a positioned update naming a cursor is keyed by the cursor's
            // query when that query is known; a null refQryStr is passed on as is.
            String posUpdateCurString = getPosUpdateCursorName(stmtKey.sqlStr_);
            String refQryStr = null;
            if(posUpdateCurString!=null) {
                refQryStr = getCursorNameToSelectStmtMap().get(posUpdateCurString);
            }

            // If query on which the cursor name is referenced is found in cursortoSelectstatement map, then make a dynamic replacment in
            // current statement key, which holds the SqlStatementKey for which execution is being done.
            stmtKey = stmtKey.getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValue(refQryStr);

            // True only when the substituted key is missing from the profile; the caller then
            // retries with the original SQL.
            boolean fallBackToOriginalStmt = checkForCapturedOnly(stmtKey, isWithLiteralSubstitution, getCurrentStates());
            if (fallBackToOriginalStmt) // in case, statement is not found in profile and original statement is to be allowed.
               retSqlStr = null; // set null for fall back case.
            else retSqlStr = stmtKey.sqlStr_; // set replaced sqlstring if found in profile.
        }else retSqlStr = stmtKey.sqlStr_; // set normal statement sql string. Captured only is OFF.

        return retSqlStr;
    }

    /**
     * Returns true only for a missing substituted statement, false for a profiled or SET
     * statement, and otherwise throws: 10588 when no profiled entry has the same SQL, 10652 when
     * the SQL matches but attributes differ.
     */
    protected boolean checkForCapturedOnly(SqlStatementKey stmtKey, boolean isWithLiteralSubstitution,
            CachedResolvedStates currentStates) throws SQLException
    {   boolean fallbackToOriginalStatement = false;

        Map <SqlStatementKey,StaticProfileCaptureHelper.SqlStatementInfo> sqlStmtInfoMap = currentStates
                .getProfilerHelperInstance().getSqlStatementInfoMap();

        synchronized (sqlStmtInfoMap)
        {
            // The lookup and the SQL-only scan run under the map lock so the key set is not
            // changed meanwhile.
            if (!sqlStmtInfoMap.containsKey(stmtKey)) { // statement not found in profile.

                if (isWithLiteralSubstitution) // original statement may not be replay ready if replay is to be done with literal substituted statement.
                    return true;

                if (StaticProfileConstants.isStatementOfType(stmtKey.sqlStr_, SqlStatementType.SET))
                    return fallbackToOriginalStatement; // SET statements may run even when they are not in the profile.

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
        // The physical connection's current holdability is filled in so the three-argument form is
        // keyed like the four-argument form.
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

        LiteralsInfo litInfo = null;
        // Same switch as in prepareStatementForAGKs: literal info exists only when
        // sqlLiteralSubstitution_ is 22.
        if (sqlLiteralSubstitution_ == 22) {
            litInfo = LiteralsInfo.getLiteralsInfoForClientOptimizerRuntime(sql, this);
        }
          return prepareStatement (sql, resultSetType, resultSetConcurrency, resultSetHoldability,
                  litInfo,
                  methodName, method, methodArgs);
    }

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
        // The handler's SQL may differ from the given SQL after cursor-name replacement or literal
        // omission, so the capture key below uses the handler's SQL.
        psExecutionHandler = dynamicPathPrepStmtHandlerCreation(sql, resultSetType, resultSetConcurrency,
                      resultSetHoldability, litInfo,
                      getCapturedOnlyCEH(), getEnableDynamicSQLReplacementCEH(), getStaticProfileHelperInstanceCEH(),
                methodName, method, methodArgs);
        // get replaced SQL from the psExecutionHandler returned.
        // the replaced sql may be different from the original sql in case of following conditions:
        //    1. cursor name replacement for capturedonly and cursorname replacement policy is ON.
        //    2. omitted Literals
         tempSqlForPrepare = ((StatementExecutionHandler)psExecutionHandler).getSqlString();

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

                // Capture keys from this path carry no generated-key arrays and indicator 0, so
                // they never equal keys built by prepareStatementForAGKs.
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
                    // Same limit rule as the AGK path: -1 means unlimited, otherwise stop when the
                    // count reaches the limit.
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
}
