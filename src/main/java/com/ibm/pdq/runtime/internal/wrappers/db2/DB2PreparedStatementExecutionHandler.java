/*
 * Wraps one driver prepared statement and serves every JDBC call that a dynamic proxy routes to it
 * through invoke, either handling the call itself or forwarding it by reflection. A statement runs
 * either from a static section, which binds the driver statement to a bound package section, or
 * dynamically from its SQL text. The execute, executeQuery, executeUpdate and executeBatch paths
 * run the driver call between systemMonitorStart and systemMonitorStop, then, when capture mode
 * equals 5, record or update the statement's entry in the profiler helper's shared statement map
 * under that map's lock. Batches can switch the static section to an atomic or non-atomic
 * multi-row-insert section and always switch it back afterwards. When properties refresh is
 * enabled, checkAndReplaceExecutionHandler builds a replacement handler around a newly prepared
 * statement and moves the saved setter state onto it.
 */
package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2BlobFileReference;
import com.ibm.db2.jcc.DB2ClobFileReference;
import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DB2XmlAsBlobFileReference;
import com.ibm.db2.jcc.DB2XmlAsClobFileReference;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.db2.jcc.SQLJPreparedStatement;
import com.ibm.db2.jcc.SQLJResultSet;
import com.ibm.db2.jcc.SQLJSection;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.JDBCDynamicExecutionHandlerPropertiesRefresh;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.binder.BindLexer;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * Extends the plain statement handler with parameter setting, named parameters,
 * literal-substitution forwarding, multi-row batching and capture of prepared SQL; most inherited
 * state (sqlStr_, currentStates_, logger_, resultSet_, the result-set attributes) is read here but
 * set up by the superclass.
 */
public class DB2PreparedStatementExecutionHandler extends
        DB2StatementExecutionHandler implements PreparedStatementExecutionHandler {

    /**
     * The driver statement that calls are forwarded to; setPhysicalPreparedStatement closes the
     * previous one before replacing it, and close() closes it without clearing the field.
     */
    private PreparedStatement physicalPreparedStatement_ = null;

    /**
     * The connection handler given to the constructor; this class uses it for the limited-query
     * section lookup, for connection attributes and for re-preparing the statement, while the
     * execution and capture paths use the inherited db2ConnectionExecutionHandler_.
     */
    private DB2ConnectionExecutionHandler db2ConnExecutionHandler_;

    /**
     * Null for a dynamic statement, so isStaticStmt simply tests it; for a static statement its
     * section number is moved between the original and the multi-row-insert sections during
     * batches and set back before single executions.
     */
    private StaticProfileSection staticSectionForThisStmt_;
    
    /*
     * Indicates whether a statement is homogeneous batch.
     */
    protected boolean isHomogeneousBatch_ = false;

    /*
     * Caches the descriptor maps.
     */
    protected HashMap stmtInfoMap_ = null;
   
    /*
     * Indicates whether it is connection batch or db2 query batch
     */
    boolean isDBBatch_ = false;

    /*
     * Indicates whether this statement already called addBatch.
     */
    boolean isAddBatchDone_ = false;

    /*
     * Indicates whether this statement already called clearParameters invocation.
     */
    private boolean clearParametersJustDone_ = false;

    /*
     * Number of statements added to the current batch.
     */
    private int batchCount_ = 0;
    
    /**
     * Set when changeStaticSectionBasedOnSetMaxRowsValue put a limited-query section on the driver
     * statement; executeQuery and close put staticSectionForThisStmt_ back and clear the flag, so
     * the replacement lasts for one execution only.
     */
    protected boolean sectionReplaced_ = false;

    /**
     * Stays null unless setStmtKey is called; executeQuery uses a non-null key to look for a
     * limited-query variant of this statement when setMaxRows was used.
     */
    protected SqlStatementKey stmtKey_;

    /**
     * Builds a handler without a static section and without calling initializePreparedStatement,
     * so the logger, the query flag and the named-parameter map stay as the superclass constructor
     * leaves them.
     */
    public DB2PreparedStatementExecutionHandler(
            DB2ConnectionExecutionHandler connExecutionHandler,
            PreparedStatement physicalPreparedStatement, String sql,
            int resultSetType, int resultSetConcurrency, int resultSetHoldability,
            String[] autoGenKeyColNames, int[] autoGenKeyColIndexes, int autoGenKeyIndicator, String methodName, Method method, Object... args 
        ) throws SQLException {
        super(connExecutionHandler, physicalPreparedStatement, resultSetType,
                resultSetConcurrency, resultSetHoldability, autoGenKeyColNames,
                autoGenKeyColIndexes, autoGenKeyIndicator, methodName, method, args);
        db2ConnExecutionHandler_ = connExecutionHandler;
        // sqlStr_ is the text used for capture keys, for query detection and in log and warning
        // messages.
        sqlStr_ = sql;
        physicalPreparedStatement_ = physicalPreparedStatement;
    }

    /**
     * Builds a handler and initializes it for static execution when staticSectionForThisStmt is
     * non-null and for dynamic execution when it is null.
     */
    public DB2PreparedStatementExecutionHandler(
            DB2ConnectionExecutionHandler connExecutionHandler,
            PreparedStatement physicalPreparedStatement, String sql,
            int resultSetType, int resultSetConcurrency, int resultSetHoldability,
            String[] autoGenKeyColNames, int[] autoGenKeyColIndexes, int autoGenKeyIndicator,
            StaticProfileSection staticSectionForThisStmt, String methodName,
            Method method, Object... args) throws SQLException {
        super(connExecutionHandler, physicalPreparedStatement, resultSetType,
                resultSetConcurrency, resultSetHoldability, autoGenKeyColNames,
                autoGenKeyColIndexes, autoGenKeyIndicator, methodName, method, args);
        
        db2ConnExecutionHandler_ = connExecutionHandler;
        sqlStr_ = sql;
        physicalPreparedStatement_ = physicalPreparedStatement;
        
        // Must run after sqlStr_ and physicalPreparedStatement_ are assigned, because
        // initialization parses sqlStr_ and binds the section to the driver statement.
        initializePreparedStatement(connExecutionHandler, sql,
                staticSectionForThisStmt);        
    }

    /**
     * Picks the logger and query flag for static or dynamic use, binds a static section to the
     * driver statement, builds the named-parameter map and starts the metadata correlator for the
     * SQL text.
     */
    private void initializePreparedStatement(
            DB2ConnectionExecutionHandler connExecutionHandler, String sql,
            StaticProfileSection staticSectionForThisStmt) throws SQLException {
        staticSectionForThisStmt_ = staticSectionForThisStmt;
        // The descriptor map is taken from the profiler helper when one exists; without a helper
        // stmtInfoMap_ stays null.
        stmtInfoMap_ = (currentStates_.getProfilerHelperInstance() == null ? null
                : (HashMap)currentStates_.getProfilerHelperInstance()
                        .getStmtDescriptorMap());

        // For a static statement the section, not the SQL text, decides whether it is a query and
        // what cursor name it uses.
        if (null != staticSectionForThisStmt_) {
            logger_ = staticLogger__;
            setIsSELECTorXQUERY(staticSectionForThisStmt_.isQuery());
            cursorName_ = staticSectionForThisStmt_.getCursorName();
            ((SQLJPreparedStatement)physicalPreparedStatement_).setSection(staticSectionForThisStmt_);
            if (logger_.isLoggable(Level.FINER)) {
                DataLogger
                        .logAtLevelFiner(logger_,
                                this,
                                "initializePreparedStatement",
                                "static statement:"
                                        + staticSectionForThisStmt_
                                                .getStaticProfilePackage()
                                                .getPackageName() + ":"
                                        + staticSectionForThisStmt_
                                                .getSectionNumber() + ": "
                                        + sql);
            }
            // The separate database logger gets its own message at FINEST, independent of the
            // FINER check on logger_ above.
            if (dbLogger__.isLoggable(Level.FINEST)) {
                dbLogger__.logp(Level.FINEST, "DB2PreparedStatementExecutionHandler",
                        "initializePreparedStatement",
                        "Static statement: " + staticSectionForThisStmt_
                                .getStaticProfilePackage().getPackageName()
                                + ":" + staticSectionForThisStmt_.getSectionNumber()
                                + ": " + sql);
            }            
        } else {
            // For a dynamic statement the SQL text is parsed, and the statement counts as a query
            // when it is of type QUERY or XQUERY.
            logger_ = dynamicLogger__;
            setIsSELECTorXQUERY(StaticProfileConstants.isStatementOfType(sqlStr_,
                                                         SqlStatementType.QUERY,
                                                         SqlStatementType.XQUERY));
            if (logger_.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger_, this, "Constructor",
                        "dynamic statement: " + sql);
            }
            if (dbLogger__.isLoggable(Level.FINER)) {
                dbLogger__.logp(Level.FINER, "DB2PreparedStatementExecutionHandler",
                        "initializePreparedStatement", "Dynamic statement: " +
                        sql);
            }
        }

        // initNamedParamMap reads staticSectionForThisStmt_, so it must come after the assignment
        // at the top of this method.
        initNamedParamMap();
        initializeMetadataCorrelator(sql);
    }
    
    /**
     * A static section already carries the named-parameter map built when it was bound, so only
     * dynamic statements build one through the superclass.
     */
    @Override
    protected void initNamedParamMap()
    {
      if (staticSectionForThisStmt_ != null) {
                NamedParamMap_ = staticSectionForThisStmt_
                        .getNamedParamMap();
      } else {
          super.initNamedParamMap();
      }
    }

    /**
     * Stores the key executeQuery needs to find the limited-query variant; without it no section
     * switch for setMaxRows happens.
     */
    public void setStmtKey(SqlStatementKey stmtKey) {

        this.stmtKey_ = stmtKey;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler#invoke(java.lang
     * .String, java.lang.reflect.Method, java.lang.Object[])
     */
    @Override
    public Object invoke(String methodName, Method method, Object[] args)
            throws Throwable {

        // All calls on statements of one physical connection are serialized on that connection, so
        // capture, section switching and the shared dummy statement are never used by two threads
        // at once through these handlers.
        synchronized (db2ConnectionExecutionHandler_.physicalConnection_) {

            // retVal is declared outside the try so the finally block can log the value returned
            // by whichever branch ran.
            Object retVal = null;
            try {
                try {

                    // The driver trace line is written on entry here and on exit in the finally
                    // block, so every proxied call shows up as a bracketed pair.
                    if (db2ConnectionExecutionHandler_.driverTraceOn_) {
                        db2ConnectionExecutionHandler_.driverLogWriter_
                                .println(db2ConnectionExecutionHandler_
                                        .buildDriverTraceHeader(this, "invoke")
                                        + "[" + methodName + "] enter...");
                    }

                    // equals, hashCode and toString are only sent straight to the physical
                    // statement when FINER logging is on, which keeps them out of the entry log;
                    // when logging is off they reach the generic forwarding branch further down.
                    if (logger_.isLoggable(Level.FINER)) {
                        if (methodName.equals("equals")
                                || methodName.equals("hashCode")
                                || methodName.equals("toString")) {
                            return method.invoke(physicalStatement_, args);
                        }
                        DataLogger
                                .logAtLevelFiner(logger_, this, "invoke: "
                                        + methodName,
                                        "ENTRY " + Arrays.deepToString(args));
                    }

                    // A clearParameters call only sets a flag, and the check runs on the next
                    // call, so a statement that properties refresh invalidated in between is
                    // detected before it is used again.
                    if (clearParametersJustDone_) // did a clearParameters
                                                    // last time; check whether
                                                    // that statement is
                                                    // invalidated during
                                                    // properties refresh
                    {
                        if (isWcoWithPropertiesRefresh_) // If this statement
                                                            // needs to be
                                                            // monitored
                                                            // during
                                                            // properties
                                                            // refresh
                            db2ConnectionExecutionHandler_
                                    .validatePreparedStatement(this);
                        // The flag is cleared even when no validation ran, so the check happens
                        // once per clearParameters.
                        clearParametersJustDone_ = false;
                    }

                    // Setter and closeOn calls are saved so that
                    // setAndTransferModifiedStatementAttributes can replay them on a replacement
                    // handler after a properties refresh.
                    if (propertyRefreshEnabled_) {
                        if (methodName.startsWith("set")
                                || methodName.startsWith("closeOn"))
                            modifiedStatementAttributes_
                                    .saveModifiedAttributeIfNeeded(methodName,
                                            method, args);
                    }

                    // Parameter setters take two or three arguments, for example setString(1, "a")
                    // or setObject(1, v, type); setters with one argument such as setMaxRows, and
                    // setObject with four, fall through to the generic forwarding branch.
                    if (methodName.startsWith("set") && args != null
                            && (args.length == 2 || args.length == 3))
                    {
                        // Any parameter setter marks the statement as parameterized, which
                        // checkAndCaptureNonQueryStmt later uses to decide whether a batch counts
                        // as a multi-row insert.
                        setIsParameterizedDynamicStatement(true);
                        // A setJcc...AtName call is resolved through the named-parameter map and
                        // never forwarded as itself, so it returns null; without a map it is
                        // forwarded like any other setter.
                        if (methodName.startsWith("setJcc")
                                && NamedParamMap_ != null) {
                            setJccXXXAtName(method, args);
                            return retVal;
                        }

                        // While literal substitution is allowed, parameter values go to the
                        // connection's shared dummy statement rather than to this statement.
                        if (checkIfForwardToDummyStatementRequired(methodName,
                                args)) {
                            retVal =
                                    method
                                            .invoke(
                                                    db2ConnectionExecutionHandler_.dummyStatementForLiteralSubstitution_,
                                                    args);
                            return retVal;
                        } else {
                            retVal = method.invoke(physicalPreparedStatement_,
                                    args);
                            return retVal;
                        }                        
                    } else if (methodName.equals("getParameterMetaData")) {
                        if (checkIfForwardToDummyStatementRequired(methodName,
                                args)) {
                            retVal =
                                    method
                                            .invoke(
                                                    db2ConnectionExecutionHandler_.dummyStatementForLiteralSubstitution_,
                                                    args);
                            return retVal;
                        }
                        retVal = method.invoke(physicalPreparedStatement_, args);
                        return retVal;
                    } else if (methodName.equals("executeQuery")
                            && (args == null))
                    {
                        retVal = executeQuery();
                        return retVal;
                    } else if (methodName.equals("executeUpdate")
                            && args == null) {
                        retVal = executeUpdate();
                        return retVal;
                    } else if (methodName.equals("execute") && args == null) {
                        retVal = execute();
                        return retVal;
                    } else if (!methodName.equals("setCursorName")) {
                        if (methodName.equals("executeBatch")) {
                            retVal = executeBatch();
                            return retVal;
                        } else if (methodName.equals("clearBatch")) {
                            clearBatch();
                            return retVal;
                        } else if (methodName.equals("close")) {
                            close();
                            return retVal;
                        } else if (methodName.equals("getGeneratedKeys")) {
                            retVal = getGeneratedKeys();
                            return retVal;
                        }
                        else if (methodName.equals("executeDB2QueryBatch")) {
                            executeDB2QueryBatch();
                            return retVal;
                        } else if (methodName.equals("getMoreResults")) {
                            // getMoreResults with no arguments and with one Integer argument both
                            // use local methods; args[0] is assumed to be an Integer.
                            if (args == null) {
                                retVal = getMoreResults();
                                return retVal;
                            }
                            retVal = getMoreResults(((Integer) args[0])
                                    .intValue());
                            return retVal;
                        } else if (methodName.equals("addBatch")) {
                            retVal = addBatch(method, args);
                            return retVal;
                        } else if (methodName.equals("getUpdateCount")) {
                            retVal = getUpdateCount();
                            return retVal;
                        } else if (methodName.equals("clearParameters")) {
                            // When the literal-substitution setting equals 22 and literal
                            // substitution is allowed, clearParameters is not forwarded and
                            // returns null.
                            if (currentStates_.getSqlLiteralSubstition() == 22
                                    && litInfo_ != null
                                    && litInfo_.isLiteralSubstitutionAllowed()) {
                                retVal = null;
                            } else {
                                retVal =
                                        method.invoke(
                                                physicalPreparedStatement_,
                                                args);
                            }
                            // Set for both outcomes, so the validation check at the top runs on
                            // the following call either way.
                            clearParametersJustDone_ = true;
                            return retVal;
                        } else {
                            // Any method not named above is passed to the physical statement
                            // unchanged, including getters and the overloads with arguments.
                            retVal =
                                    method.invoke(physicalPreparedStatement_,
                                           args);
                            return retVal;
                        }
                    } else {
                        // The cursor name is stored even for a static statement, where the call is
                        // not forwarded because the bound section fixes the cursor.
                        cursorName_ = ((String) args[0]);
                        if (!isStaticStmt()) {
                            if (logger_.isLoggable(Level.FINE)) {
                                // Names starting with the reserved prefix checked here draw a
                                // warning at FINE, with the location in the user application.
                                if (cursorName_ != null
                                        && cursorName_
                                                .startsWith("DB_PDQ_SPC")) {
                                    String sqlLocation = DataLogger
                                            .getLocationInUserApplicationMessage();
                                    String msg = DataLogger.warningMessagePrefix
                                            + Messages
                                                    .getText(
                                                            "MSG_PROFILER_JCC_WARN_CURSOR_USAGE2",
                                                            "DB_PDQ_SPC",
                                                            sqlLocation);
                                    logger_.logp(Level.FINE, DataLogger
                                            .getShortName(this), "invoke: "
                                            + methodName, msg);
                                }
                                // Reusing a cursor name that is already mapped to a query draws a
                                // warning showing the earlier query and this statement's SQL.
                                if (cursorName_ != null
                                        && db2ConnectionExecutionHandler_
                                                .getCursorNameToSelectStmtMap()
                                                .containsKey(cursorName_)) {
                                    String sqlLocation = DataLogger
                                            .getLocationInUserApplicationMessage();
                                    String msg = Messages.getText(
                                            "MSG_PROFILER_CURSOR_NAME_REUSE2",
                                            cursorName_, "pureQuery Runtime",
                                            db2ConnectionExecutionHandler_
                                                    .getCursorNameToSelectStmtMap()
                                                    .get(cursorName_), sqlStr_,
                                            sqlLocation);
                                    logger_.logp(Level.FINE, DataLogger
                                            .getShortName(this), "invoke: "
                                            + methodName, msg);
                                }
                            }
                            retVal = method.invoke(physicalPreparedStatement_, args);
                            return retVal;
                        }
                        // For a static statement setCursorName is absorbed and returns null
                        // without reaching the driver.
                        return null;
                    }
                } catch (java.lang.reflect.InvocationTargetException ite) {
                    Throwable targetException = ite.getTargetException();
                    DataLogger.logThrowable(logger_, targetException);
                    dumpLogs(targetException);
                    throw targetException;
                } catch (java.lang.IllegalAccessException iae) {
                    throw ExceptionFactory
                            .createDataRuntimeExceptionForRuntimeOnly(
                                    null,
                                    Messages
                                            .getText(
                                                    "ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION",
                                                    method.getName(), iae
                                                            .getMessage()), iae, 10449);
                }
                catch (SQLException ex) {
                    DataLogger.logThrowable(logger_, ex);
                    dumpLogs(ex);
                    throw ex;
                }
            } finally {
                // The exit trace and exit log run for every return and every exception, including
                // the early returns inside the try.
                if (db2ConnectionExecutionHandler_.driverTraceOn_) {
                    db2ConnectionExecutionHandler_.driverLogWriter_
                            .println(db2ConnectionExecutionHandler_
                                    .buildDriverTraceHeader(this, "invoke")
                                    + "[" + methodName + "] exit...");
                }
                if (logger_.isLoggable(Level.FINER)) {
                    DataLogger.exit(logger_, this, "invoke: " + methodName,
                            retVal);
                }
            }
        }
    }

    /**
     * Adds one parameter set to the driver batch, choosing the multi-row-insert section first when
     * a static statement is eligible, and captures a non-query statement on its first addBatch.
     */
    protected Object addBatch(Method method, Object[] args)
            throws SQLException, IllegalAccessException,
            InvocationTargetException {
        // Special-register sets are checked before the statement runs, with null passed where
        // executeQuery passes false.
        StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(
                currentStates_, db2ConnectionExecutionHandler_, null, sqlStr_);
        Object retVal = null;
        // The multi-row-insert section is chosen on every addBatch while the statement is
        // eligible; setAppropriateMRISection throws when the needed section number is 0.
        if (StaticProfileConstants.attemptStaticMRIForStatement(db2ConnectionExecutionHandler_,
                db2ConnectionExecutionHandler_.getDBInfo(),
                isStaticStmt(), staticSectionForThisStmt_, autoGenKeysRequested_))
        {
            setAppropriateMRISection(staticSectionForThisStmt_);
        }
        // failureEncountered starts true and is only cleared after the driver call returns, so the
        // finally block can tell success from failure.
        boolean failureEncountered = true;
        try {
            retVal = method.invoke(physicalPreparedStatement_, args);
            failureEncountered = false;
            
            // Marked only after a successful addBatch, so checkAndCaptureNonQueryStmt can test
            // whether the batch has parameter markers.
            isHomogeneousBatch_ = true;
        } finally {
            // Capture happens on the first addBatch of a non-query only; isAddBatchDone_ then
            // stays true, so later addBatch calls skip it, and the batch is counted in batchCount_
            // even when the driver call or capture failed.
            if (!isAddBatchDone_ && !isSELECTorXQUERY()) {
                // We capture/update the the information for the batch statement
                // the first time addBatch is actually called on the prepared
                // statement.
                checkAndCaptureNonQueryStmt(failureEncountered, false, 0, 0, 0);
                isAddBatchDone_ = true;
            }
            // We count this as a batched statement, even if the
            // capturing failed.
            batchCount_++;
        }
        return retVal;
    }

    /**
     * Expands one named-parameter call into ordinary set calls at every position where that name
     * appears.
     */
    protected void setJccXXXAtName(Method method, Object[] args)
            throws SQLException {
        // Names are looked up in upper case, so the map must hold each name upper-cased; a name
        // missing from the map leaves positions null.
        String paramName = ((String) args[0]).toUpperCase();
        ArrayList positions = (ArrayList) NamedParamMap_
                .get(paramName);
        String methodName = method.getName(); // of the form setJcc<X>AtName
        // Strips the six-character prefix and suffix, for example "setJccStringAtName" has length
        // 18, substring(6, 12) gives "String" and methodNm becomes "setString".
        String temp = methodName.substring(6, (methodName.length() - 6));
        String methodNm = "set" + temp;
        // Drops the name argument, for example args {"ID", "abc"} becomes {"abc"}, leaving only
        // the value arguments for setX.
        Object[] args1 = new Object[args.length - 1];
        for (int i = 1; i < args.length; i++)
            args1[i - 1] = args[i];
        // each paramName may appear several times at various positions
        for (Iterator j = positions.iterator(); j.hasNext();) {
            // Each position receives the same value, so a name used three times in the SQL results
            // in three set calls.
            int position = ((Integer) j.next()).intValue();
            setX(position, methodNm, args1);
        }
    }

    /**
     * Calls the set method named by methodNm at a position, casting the value arguments to that
     * setter's types; the argument count tells overloads apart, and a name that matches no branch
     * sets nothing and raises no error.
     */
    protected void setX(int position, String methodNm, Object[] args)
            throws SQLException {
        // set<X>(position, args)
        PreparedStatement ps = (PreparedStatement) physicalStatement_;
        if (methodNm.equals("setString")) {
            ps.setString(position, (String) args[0]);
        } else if (methodNm.equals("setInt")) {
            ps.setInt(position, ((Integer) args[0]).intValue());
        } else if (methodNm.equals("setLong")) {
            ps.setLong(position, ((Long) args[0]).longValue());
        } else if (methodNm.equals("setDouble")) {
            ps.setDouble(position, ((Double) args[0]).doubleValue());
        } else if (methodNm.equals("setFloat")) {
            ps.setFloat(position, ((Float) args[0]).floatValue());
        } else if (methodNm.equals("setBoolean")) {
            ps.setBoolean(position, ((Boolean) args[0]).booleanValue());
        } else if (methodNm.equals("setShort")) {
            ps.setShort(position, ((Short) args[0]).shortValue());
        } else if (methodNm.equals("setTime") && args.length == 1) {
            ps.setTime(position, (Time) args[0]);
        } else if (methodNm.equals("setTime") && args.length == 2) {
            ps.setTime(position, (Time) args[0], (Calendar) args[1]);
        } else if (methodNm.equals("setTimestamp") && args.length == 1) {
            ps.setTimestamp(position, (Timestamp) args[0]);
        } else if (methodNm.equals("setTimestamp") && args.length == 2) {
            ps.setTimestamp(position, (Timestamp) args[0], (Calendar) args[1]);
        } else if (methodNm.equals("setByte")) {
            ps.setByte(position, ((Byte) args[0]).byteValue());
        } else if (methodNm.equals("setBytes")) {
            ps.setBytes(position, (byte[]) args[0]);
        } else if (methodNm.equals("setNull") && args.length == 1) {
            ps.setNull(position, ((Integer) args[0]).intValue());
        } else if (methodNm.equals("setNull") && args.length == 2) {
            ps
                    .setNull(position, ((Integer) args[0]).intValue(),
                            (String) args[1]);
        } else if (methodNm.equals("setObject") && args.length == 1) {
            ps.setObject(position, args[0]);
        } else if (methodNm.equals("setObject") && args.length == 2) {
            ps.setObject(position, args[0], ((Integer) args[1]).intValue());
        } else if (methodNm.equals("setObject") && args.length == 3) {
            ps.setObject(position, args[0], ((Integer) args[1]).intValue(),
                    (((Integer) args[2]).intValue()));
        } else if (methodNm.equals("setArray")) {
            ps.setArray(position, (Array) args[0]);
        } else if (methodNm.equals("setAsciiStream")) {
            ps.setAsciiStream(position, (InputStream) args[0],
                    ((Integer) args[1]).intValue());
        } else if (methodNm.equals("setBigDecimal")) {
            ps.setBigDecimal(position, (BigDecimal) args[0]);
        } else if (methodNm.equals("setBinaryStream")) {
            ps.setBinaryStream(position, (InputStream) args[0],
                    ((Integer) args[1]).intValue());
        } else if (methodNm.equals("setBlob")) {
            ps.setBlob(position, (Blob) args[0]);
        } else if (methodNm.equals("setCharacterStream")) {
            ps.setCharacterStream(position, (Reader) args[0],
                    ((Integer) args[1]).intValue());
        } else if (methodNm.equals("setClob")) {
            ps.setClob(position, (Clob) args[0]);
        } else if (methodNm.equals("setDate") && args.length == 1) {
            ps.setDate(position, (Date) args[0]);
        } else if (methodNm.equals("setDate") && args.length == 2) {
            ps.setDate(position, (Date) args[0], (Calendar) args[1]);
        } else if (methodNm.equals("setUnicodeStream")) {
            ps.setUnicodeStream(position, (InputStream) args[0],
                    ((Integer) args[1]).intValue());
        } else if (methodNm.equals("setDB2BlobFileReference")) {
            ((DB2PreparedStatement) physicalPreparedStatement_)
                    .setDB2BlobFileReference(position,
                            (DB2BlobFileReference) args[0]);
        } else if (methodNm.equals("setDB2ClobFileReference")) {
            ((DB2PreparedStatement) physicalPreparedStatement_)
                    .setDB2ClobFileReference(position,
                            (DB2ClobFileReference) args[0]);
        } else if (methodNm.equals("setDB2XmlAsBlobFileReference")) {
            ((DB2PreparedStatement) physicalPreparedStatement_)
                    .setDB2XmlAsBlobFileReference(position,
                            (DB2XmlAsBlobFileReference) args[0]);
        } else if (methodNm.equals("setDB2XmlAsClobFileReference")) {
            ((DB2PreparedStatement) physicalPreparedStatement_)
                    .setDB2XmlAsClobFileReference(position,
                            (DB2XmlAsClobFileReference) args[0]);
        }
    }

    /**
     * Returns the inherited connection handler, not db2ConnExecutionHandler_, as the handler this
     * statement belongs to.
     */
    protected ConnectionExecutionHandler getConnectionProxyHandler() {
        return db2ConnectionExecutionHandler_;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.pdq.runtime.internal.wrappers.db2.DB2StatementExecutionHandler
     * #recordBatchedQueryStmt_
     */
    @Override
    protected StaticProfileCaptureHelper.SqlStatementInfo recordBatchedQueryStmt_(SqlStatementKey stmtKey,
            String[][] executionTraceInfo, PreparedStatement ps) throws SQLException {
        // Records a query run through executeDB2QueryBatch: the driver's statement info supplies
        // parameter and result metadata, prepare attributes and SQL strings, while the cursor name
        // is null and elapsed time, batch time, batch count and max rows are all 0.
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
        DBPreparedStatementInfoInterface db2StmtInfo = 
            ((DB2PreparedStatement) ps).getDBPreparedStatementInfo();
        stmtInfo =
            currentStates_.getProfilerHelperInstance().recordQueryStmt(
                db2ConnectionExecutionHandler_,
                sqlStr_, db2StmtInfo.getDBParameterMetaData(),
                db2StmtInfo.getDBResultSetMetaData(),
                stmtKey, null,
                db2StmtInfo.getPrepareAttributes(),
                db2StmtInfo.getSQLString(), 
                getCurrentSqlType(), definitionTraceInfo_,
                executionTraceInfo,
                db2StmtInfo.getNamedParameterMarkerMap(), 0, 0, 0, 0);
        return stmtInfo; 
    }
    
    /**
     * Captures a statement executed by executeDB2QueryBatch; a statement already in the map gets a
     * possible new trace and its counts incremented, while a new one is recorded only when
     * execution succeeded and it passes isCapturableNonParameter.
     */
    protected void checkAndCaptureBatchedQueryStmt(boolean failureEncountered) throws SQLException
    {
        boolean isStmtAlreadyCaptured = false;
        String[][] executionTraceInfo = (String[][])null;
        SqlStatementKey stmtKey = null;
        boolean capturableNonParameter = true;
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;

        // All capture work is skipped unless capture mode equals 5.
        if(currentStates_.getCaptureMode() == 5)
        {
            
              // The lookup and the recording must be atomic across all handlers sharing the map,
              // or two threads could record the same new statement twice.
              synchronized (currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap()) {

                // The key is built with the max-rows flag false, so batched queries always share
                // the entry of the unlimited statement.
                stmtKey = SqlStatementKey.generateStmtKey(sqlStr_,
                        resultSetType_, resultSetConcurrency_,
                        resultSetHoldability_, autoGenKeyColNames_,
                        autoGenKeyColIndexes_, autoGenKeyIndicator_, false);
                isStmtAlreadyCaptured =
                    currentStates_.getProfilerHelperInstance()
                    .determineIfStmtAlreadyCaptured(stmtKey);
                // A captured statement has its id mapped to the key in the ordinal map, which
                // records the order in which statements are seen.
                if (isStmtAlreadyCaptured) {
                    stmtInfo = (StaticProfileCaptureHelper.SqlStatementInfo) currentStates_
                            .getProfilerHelperInstance().getSqlStatementInfoMap().get(stmtKey);
                    currentStates_
                            .getProfilerHelperInstance().getStatementOrdinalPositionMap().put(
                                    stmtInfo.getStmtId(), stmtKey);
                }
                else if (!failureEncountered) {

                    // Only new statements that ran without failure are checked for being
                    // capturable; for statements already captured capturableNonParameter stays
                    // true.
                    capturableNonParameter = isCapturableNonParameter();
                    if (capturableNonParameter) {
                        
                        // Stack traces are taken only when both the maximum count and the depth
                        // are non-zero.
                        if (currentStates_.getMaxStackTracesCaptured() != 0
                                && currentStates_.getStackTraceDepth() != 0) {
                            
                            executionTraceInfo =
                                currentStates_
                                        .getProfilerHelperInstance()
                                        .createMultiLevelTraceInfo(
                                                currentStates_
                                                        .getStackTraceDepth(),
                                                currentStates_
                                                        .getPackagePrefixArray());

                            // The first trace of this handler doubles as the definition trace,
                            // telling where the statement was prepared.
                            if (definitionTraceInfo_ == null) {
                                definitionTraceInfo_ = executionTraceInfo;
                            }
                        }
                        stmtInfo = recordBatchedQueryStmt_(stmtKey, executionTraceInfo, physicalPreparedStatement_);
                        // The definition trace is cleared once recorded and defStackTrcCaptured_
                        // is set, so later executions of this handler add only execution traces.
                        definitionTraceInfo_ = (String[][])null;
                        defStackTrcCaptured_ = true;
                    }
                }
            
            }
 
            // Existing entries are updated outside the map lock under a lock on the entry itself,
            // so other statements can be looked up meanwhile.
            if (isStmtAlreadyCaptured) {
                
                synchronized(stmtInfo) {

                /*
                 * A new trace is captured only while stack traces are enabled
                 * (maximum count and depth not zero) and the definition or
                 * execution trace count is below the limit (-1 means no limit).
                 */
                if (currentStates_.getMaxStackTracesCaptured() != 0
                        && currentStates_.getStackTraceDepth() != 0
                        && (currentStates_.getMaxStackTracesCaptured() == -1
                                || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured() 
                                || stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured() )
                    ) {

                    // The trace is taken only after the limit check passes, for example with a
                    // maximum of 5 and 5 definition and 5 execution traces stored no trace is
                    // taken.
                    String[][] multipleTraceInfo =
                            currentStates_.getProfilerHelperInstance()
                                    .createMultiLevelTraceInfo(
                                            currentStates_
                                                    .getStackTraceDepth(),
                                            currentStates_
                                                    .getPackagePrefixArray());
                    // The definition trace is added along with the first execution trace only if
                    // this handler has not recorded one yet.
                    if (!defStackTrcCaptured_) {
                        // Capture the definition trace together with this execution trace
                        currentStates_
                        .getProfilerHelperInstance().captureTrace(
                                        definitionTraceInfo_,multipleTraceInfo,
                                        currentStates_.getMaxStackTracesCaptured(),stmtInfo);
                        defStackTrcCaptured_ =true;
                    } else {
                        currentStates_
                        .getProfilerHelperInstance().captureTrace(
                                (String[][])null, multipleTraceInfo,
                                        currentStates_.getMaxStackTracesCaptured(),stmtInfo);
                    }
                }
                
                // Execution counts are incremented for every execution of a captured statement,
                // whether or not a trace was taken; the multi-row flag is false and the timing
                // arguments are 0.
                currentStates_.getProfilerHelperInstance().incrementExecutionCountMRIAndSRSet(
                        db2ConnectionExecutionHandler_, stmtInfo, false, 
                        getCurrentSqlType(), 0, 0, 0, 0);
                }
            } 
          
            // The condition reduces to capturableNonParameter and (already captured or no
            // failure); the argument is true for a new entry and false for an update, and a new
            // statement that failed is skipped.
            if (capturableNonParameter && (isStmtAlreadyCaptured || (!isStmtAlreadyCaptured && !failureEncountered))) {
                currentStates_.getProfilerHelperInstance().sqlStatementCaptureOrUpdate(
                        !isStmtAlreadyCaptured);
            }
        }

    }

    /**
     * Captures an update, insert, delete or merge after execute or addBatch, deriving a
     * multi-row-insert flag, the positioned-update cursor and its query, and passing the elapsed
     * time, batch time and batch count to the profiler helper.
     */
    @Override
    protected void checkAndCaptureNonQueryStmt(boolean failureEncountered, boolean isCalledFromExecuteXXX,
                     long elapsedTime, long batchElapsedTime, int batchCount)
            throws SQLException {
        // All work is gated on capture mode equal to 5, as in the query paths.
        if(currentStates_.getCaptureMode() == 5)
        {
            // Mark the statement as parameterized when a batch uses parameter markers
            if (isHomogeneousBatch_ && !isAddBatchDone_) {
                // Reached only from the first addBatch, after isHomogeneousBatch_ was set and
                // before isAddBatchDone_ is; a parameter count above 0 marks the statement
                // parameterized even when no setter went through invoke.
                ParameterMetaData pMetaData = physicalPreparedStatement_.getParameterMetaData();
                //Assumption here is that if stmt has more than 0 param then it should be homo. batch.
                if(pMetaData != null && pMetaData.getParameterCount() > 0) {
                    setIsParameterizedDynamicStatement(true);
                }
            }

            boolean isMRI = false;
            if (isHomogeneousBatch_ && isParameterizedDynamicStatement_ 
                    && !this.autoGenKeysRequested_) {
                    if(getCurrentSqlType() == SqlStatementType.INSERT 
             			|| getCurrentSqlType() == SqlStatementType.MERGE)
                        isMRI = true;
            }

        
            String posUpdateCursorName = null;
            String posUpdateSql = null;
            String refQueryStr = null;
            Matcher m = null;
            SqlStatementKey stmtKey = null;
            boolean isStmtAlreadyCaptured = false;
            boolean capturableNonParameter = true;
            DBPreparedStatementInfoInterface db2StmtInfo=null;
            String[] sqlStrings = null;
            String[][] executionTraceInfo = (String[][])null;
            StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
            // UPDATE/DELETE may be a positioned update on a cursor
    
            if (getCurrentSqlType() == SqlStatementType.UPDATE
                    || getCurrentSqlType() == SqlStatementType.DELETE)
                m = StaticProfileConstants.WCOPat_.matcher(sqlStr_);

            // The positioned-update check and the recording share the map lock so the
            // cursor-to-query mapping and the map agree.
            synchronized (currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap()) {
                // A positioned update on an unknown cursor is not captured
                if (m != null && m.find()) {
                    // Group 2 of the positioned-update pattern holds the cursor name, which is
                    // looked up in the cursor-to-query map filled by executeQuery.
                    posUpdateCursorName = m.group(2);
                    refQueryStr = (String)this.db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().get(
                            posUpdateCursorName);
                    // A positioned update on a cursor with no recorded query returns here without
                    // capturing or calling sqlStatementCaptureOrUpdate.
                    if (refQueryStr == null)
                    {
                        return;
                    }
                    
                    // When replacePosUpdateCursorName returns a result, its first element replaces
                    // sqlStr_ in the key, while the recorded SQL text is still sqlStr_.
                    String[] retVal = DB2ConnectionExecutionHandler.replacePosUpdateCursorName(sqlStr_,refQueryStr);
                    if (retVal != null) {
                        posUpdateSql = retVal[0];
                    }
                }
                // The key uses the max-rows flag false, since max rows only separates query
                // entries.
                stmtKey =
                        SqlStatementKey.generateStmtKey((posUpdateSql == null?sqlStr_:posUpdateSql),
                                resultSetType_, resultSetConcurrency_,
                                resultSetHoldability_, autoGenKeyColNames_,
                                autoGenKeyColIndexes_, autoGenKeyIndicator_, false);
                isStmtAlreadyCaptured =
                    currentStates_.getProfilerHelperInstance()
                    .determineIfStmtAlreadyCaptured(stmtKey);
                // A statement already captured has its id mapped to the key in the ordinal map, as
                // in the query paths.
                if (isStmtAlreadyCaptured) {
                    stmtInfo = (StaticProfileCaptureHelper.SqlStatementInfo) currentStates_
                            .getProfilerHelperInstance().getSqlStatementInfoMap().get(stmtKey);
                    currentStates_
                            .getProfilerHelperInstance().getStatementOrdinalPositionMap().put(
                                    stmtInfo.getStmtId(), stmtKey);                    
                }
                else if (!failureEncountered) {

                    // Capturable is checked only for a new statement that succeeded; a statement
                    // already captured keeps capturableNonParameter true.
                    capturableNonParameter = isCapturableNonParameter();
                    
                    if (capturableNonParameter) {
                        // The driver statement info must come from a DB2PreparedStatement, and its
                        // SQL strings are passed with the parameter metadata.
                        db2StmtInfo =
                            ((DB2PreparedStatement) physicalPreparedStatement_).getDBPreparedStatementInfo();
                        sqlStrings = db2StmtInfo.getSQLString();
                        
                        // Traces are taken only for execute paths, not from addBatch and not for a
                        // database query batch, and only when trace count and depth are non-zero.
                        if (currentStates_.getMaxStackTracesCaptured() != 0
                                && currentStates_.getStackTraceDepth() != 0
                                && !this.isDBBatch_ && isCalledFromExecuteXXX) 
                        {
                    
                            executionTraceInfo =
                                currentStates_
                                        .getProfilerHelperInstance()
                                        .createMultiLevelTraceInfo(
                                                currentStates_
                                                        .getStackTraceDepth(),
                                                currentStates_
                                                        .getPackagePrefixArray());

                            if (definitionTraceInfo_ == null) {
                                definitionTraceInfo_ = executionTraceInfo;
                            }
                        }
    
                        // The entry stores the cursor name and query for positioned updates, the
                        // multi-row flag and the timing values handed in by the caller.
                        stmtInfo =
                            currentStates_.getProfilerHelperInstance().recordNonQueryStmt(
                                    this.db2ConnectionExecutionHandler_,  sqlStr_,
                                    db2StmtInfo.getDBParameterMetaData(), null,
                                    stmtKey, posUpdateCursorName, sqlStrings,
                                    getCurrentSqlType(), isMRI,
                                    definitionTraceInfo_,
                                    executionTraceInfo, db2StmtInfo.getNamedParameterMarkerMap(),
                                    refQueryStr, elapsedTime, batchElapsedTime, batchCount);
                        
                        // Clearing the definition trace and setting defStackTrcCaptured_ keeps
                        // later executions from recording it again.
                        definitionTraceInfo_ = (String[][])null;
                        defStackTrcCaptured_ = true;
                    }
                }
            }
            
            // An existing entry is updated under its own lock, outside the map lock.
            if (isStmtAlreadyCaptured) {
                synchronized (stmtInfo) {

                    if (currentStates_.getMaxStackTracesCaptured() != 0
                            && currentStates_.getStackTraceDepth() != 0
                            && (currentStates_.getMaxStackTracesCaptured() == -1
                                    || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured() 
                                    || stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured())){
    
                        String[][] multipleTraceInfo =
                            currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(
                                                currentStates_
                                                        .getStackTraceDepth(),
                                                currentStates_
                                                        .getPackagePrefixArray());
    
                        // When the statement was not created through the prepared-statement API,
                        // the same trace is recorded as both definition and execution trace.
                        if(!isPStmtAPI_)
                        {
                            currentStates_.getProfilerHelperInstance().captureTrace(
                                            multipleTraceInfo,multipleTraceInfo,
                                            currentStates_.getMaxStackTracesCaptured(),stmtInfo);
                        } else if (!defStackTrcCaptured_) {
                            
                            // From addBatch only the definition trace is recorded, since no
                            // execution has happened yet; from an execute method the execution
                            // trace goes with it.
                            if (isCalledFromExecuteXXX) {
                               
                                currentStates_
                                .getProfilerHelperInstance().captureTrace(definitionTraceInfo_,
                                                        multipleTraceInfo,
                                                        currentStates_
                                                                .getMaxStackTracesCaptured(),
                                                        stmtInfo);
                            }
                            else {
                                currentStates_.getProfilerHelperInstance()
                                        .captureTrace(definitionTraceInfo_, (String[][]) null,
                                                currentStates_
                                                        .getMaxStackTracesCaptured(),
                                                stmtInfo);
                            }
                            
                            defStackTrcCaptured_ = true;
                            
                        } else if(!isDBBatch_  && isCalledFromExecuteXXX ) {
                            
                            // Once the definition trace exists, only execute calls outside a
                            // database query batch add an execution trace.
                            currentStates_
                            .getProfilerHelperInstance().captureTrace((String[][])null,
                                    multipleTraceInfo,
                                    currentStates_.getMaxStackTracesCaptured(),
                                    stmtInfo);                            
                        }
                    }
                    
                   // Counts and timings are updated on every call that reaches here, with isMRI
                   // telling the helper whether the run was a multi-row insert.
                   currentStates_.getProfilerHelperInstance().incrementExecutionCountMRIAndSRSet(
                            db2ConnectionExecutionHandler_, stmtInfo, isMRI, 
                            getCurrentSqlType(), elapsedTime, batchElapsedTime, batchCount, 0);
                }               
            }
            // A new entry is finished with true and an existing one updated with false; a failed
            // new statement is skipped.
            if (capturableNonParameter && (isStmtAlreadyCaptured || (!isStmtAlreadyCaptured && !failureEncountered))) {
                currentStates_.getProfilerHelperInstance().sqlStatementCaptureOrUpdate(
                        !isStmtAlreadyCaptured);
            }
        }

    }

    /**
     * Only a static statement whose result set is updatable needs registering for positioned
     * updates; rsProxyHandler must be non-null.
     */
    protected boolean isStaticUpdatableCursor(
            DB2ResultSetExecutionHandler rsProxyHandler) {
        if (staticSectionForThisStmt_ != null
                && rsProxyHandler.resultSetConcurrency_ == ResultSet.CONCUR_UPDATABLE) {
            return true;
        }
        return false;
    }

    /**
     * For a static positioned update, finds the result set whose cursor row is current, passes its
     * query instance id to the driver statement and returns it; null is returned for dynamic
     * statements, sections without a positioned-update cursor or when no result set is current.
     */
    private ResultSet staticStmtSetQryIdAndGetCurrentRS() {
        if (isStaticStmt()) {
            // A null or empty cursor name on the section means this is not a positioned update.
            if (staticSectionForThisStmt_.getPosUpdateCursorName() != null
                    && staticSectionForThisStmt_.getPosUpdateCursorName()
                            .length() > 0) {
                List listOfRSProxies = db2ConnectionExecutionHandler_.staticCursorPositionUpdateMap_
                        .getAllRSProxiesForCursor(staticSectionForThisStmt_
                                .getPosUpdateCursorName());
                // No registered result sets for the cursor means there is nothing to position
                // against.
                if (listOfRSProxies == null) {
                    return null;
                }
                Iterator iter = listOfRSProxies.iterator();
                DB2ResultSetExecutionHandler rxp = null;
                if (iter != null) {
                    while (iter.hasNext()) {
                        rxp = (DB2ResultSetExecutionHandler) iter.next();
                        // The first handler reporting itself current wins; later ones in the list
                        // are not examined.
                        if (rxp.isCurrentForPositionUpdate()) {
                            setQueryIdOnCurrentRS(rxp);
                            return rxp.getUnderlyingResultSet();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The query instance id tells the driver which open cursor instance the positioned update
     * applies to.
     */
    protected void setQueryIdOnCurrentRS(
            DB2ResultSetExecutionHandler rsProxy) {
        ((SQLJPreparedStatement) physicalPreparedStatement_)
                .setQueryInstanceIdentifier(rsProxy.getQueryInstanceId());
    }

    public boolean isStaticStmt() {
        return staticSectionForThisStmt_ != null;
    }

    public PreparedStatement getUnderlyingPreparedStatement() {
        return physicalPreparedStatement_;
    }

    private boolean userSQLIsNestedInASELECTForAGKs() {

        String autoGenKeySql = null == staticSectionForThisStmt_ ? null :
            staticSectionForThisStmt_.getAutoGenKeySql();
        return StaticProfileConstants.userSQLIsNestedInASELECTForAGKs(
                 autoGenKeySql, autoGenKeyIndicator_);
    }
    
    /**
     * Records a query with the driver's own prepare attributes and the given trace, by delegating
     * with null prepare options.
     */
    @Override
    protected StaticProfileCaptureHelper.SqlStatementInfo recordQueryStmt_(SqlStatementKey stmtKey,
            String[][] executionTraceInfo, PreparedStatement ps,
            ResultSet rs, long elapsedTime, long batchElapsedTime, int batchCount, int maxRows) throws SQLException {
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
        stmtInfo = recordQueryStmt_(stmtKey, executionTraceInfo, ps, rs, elapsedTime, batchElapsedTime, batchCount, maxRows,  null);
        return stmtInfo;
    }
    
    /**
     * Records the unlimited variant of a query with given prepare options, no execution trace and
     * zero timing values.
     */
    protected StaticProfileCaptureHelper.SqlStatementInfo recordQueryStmt_(SqlStatementKey stmtKey,
            PreparedStatement ps, ResultSet rs, String prepareOptions) throws SQLException {
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
        stmtInfo = recordQueryStmt_(stmtKey, (String[][])null, ps, rs, 0, 0, 0, 0, prepareOptions);
        return stmtInfo;
    }
        

    /**
     * With null prepareOptions the entry gets the driver's prepare attributes and the definition
     * and execution traces; otherwise it gets the given options and no traces, as used for the
     * unlimited variant; the result set must be non-null, since its cursor name is read.
     */
    protected StaticProfileCaptureHelper.SqlStatementInfo recordQueryStmt_(SqlStatementKey stmtKey,
            String[][] executionTraceInfo, PreparedStatement ps,
            ResultSet rs, long elapsedTime, long batchElapsedTime, int batchCount, int maxRows, String prepareOptions) throws SQLException {
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
        DBPreparedStatementInfoInterface db2StmtInfo = 
            ((DB2PreparedStatement) ps).getDBPreparedStatementInfo();
        if (prepareOptions == null) {
            stmtInfo =
                currentStates_.getProfilerHelperInstance().recordQueryStmt(
                    db2ConnectionExecutionHandler_,
                    sqlStr_, db2StmtInfo.getDBParameterMetaData(),
                    db2StmtInfo.getDBResultSetMetaData(),
                    stmtKey, rs.getCursorName(),
                    db2StmtInfo.getPrepareAttributes(),
                    db2StmtInfo.getSQLString(), 
                    getCurrentSqlType(), definitionTraceInfo_,
                    executionTraceInfo,
                    db2StmtInfo.getNamedParameterMarkerMap(), elapsedTime, batchElapsedTime, batchCount, maxRows);
        }
        else {
            stmtInfo =
                currentStates_.getProfilerHelperInstance().recordQueryStmt(
                    db2ConnectionExecutionHandler_,
                sqlStr_, db2StmtInfo.getDBParameterMetaData(),
                db2StmtInfo.getDBResultSetMetaData(),
                stmtKey, rs.getCursorName(),
                prepareOptions,
                db2StmtInfo.getSQLString(), 
                getCurrentSqlType(), (String[][])null,
                (String[][])null,
                db2StmtInfo.getNamedParameterMarkerMap(), elapsedTime, batchElapsedTime, batchCount, maxRows);
        }        
        return stmtInfo; 
    }
    
    /**
     * Returns true for setters with two or more arguments and for getParameterMetaData while
     * literal substitution is allowed, creating the shared dummy statement first if needed;
     * otherwise returns false.
     */
    protected boolean checkIfForwardToDummyStatementRequired(String methodName,
            Object[] args) throws SQLException {
        boolean forwardToDummy = false;
        // special handling for literal substitution
        if (litInfo_ != null && litInfo_.isLiteralSubstitutionAllowed()) {
            // The dummy statement is prepared once per connection handler and shared by all
            // statements on it, which is safe here because invoke holds the connection lock.
            if (db2ConnectionExecutionHandler_.dummyStatementForLiteralSubstitution_ == null) {
                db2ConnectionExecutionHandler_.dummyStatementForLiteralSubstitution_ =
                        db2ConnectionExecutionHandler_.physicalConnection_
                                .prepareCall("select 1 from sysibm.sysdummy1");
            }

            if (methodName.startsWith("set") && args != null
                    && args.length >= 2) {
                forwardToDummy=true;
            } else if (methodName.equals("getParameterMetaData")) {
                forwardToDummy=true;
            }
        }
        return forwardToDummy;
    }

    /**
     * Before a static query runs, switches the driver statement to the section of the limited
     * variant captured for setMaxRows when the runtime limit fits within the captured one.
     */
    private void changeStaticSectionBasedOnSetMaxRowsValue() throws SQLException
    {
    	int maxRowsAtRuntime = physicalPreparedStatement_.getMaxRows();
    	// If the key already marks a max-rows variant, no switch is needed.
    	boolean maxRowsFound = stmtKey_.setMaxRowsFound_;
    	if(maxRowsAtRuntime > 0 && ! maxRowsFound)
    	{
    		SqlStatementKey stmtKeyForLimitedQuery = 
        		SqlStatementKey.generateStmtKey(sqlStr_, stmtKey_.resultSetType_, stmtKey_.resultSetConcurrency_, stmtKey_.resultSetHoldability_, 
        				stmtKey_.autoGenKeyColNames_, stmtKey_.autoGenKeyColIndexes_, stmtKey_.autoGenKeyIndicator_, true);
    		if(stmtKeyForLimitedQuery != null)
    		{
    			StaticProfileCaptureHelper.SqlStatementInfo stmtInfoForLimitedQuery = 
    					(StaticProfileCaptureHelper.SqlStatementInfo) currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap()
    					.get(stmtKeyForLimitedQuery);
    			if(stmtInfoForLimitedQuery != null)
    			{
    				int maxRowsForLimitedQuery = stmtInfoForLimitedQuery.getMaxRowsValue();
    				// For example a runtime limit of 50 against a captured limit of 100 uses the
    				// limited section, while 200 keeps the original section, since the limited
    				// section could return too few rows.
    				if(maxRowsAtRuntime <= maxRowsForLimitedQuery)
    				{
    					SQLJSection limitedSelectSection = (SQLJSection)db2ConnExecutionHandler_.getProfileSectionFromMap(stmtKeyForLimitedQuery, currentStates_);
    					((SQLJPreparedStatement)physicalPreparedStatement_).setSection(limitedSelectSection);
    					// The flag makes executeQuery and close put the original section back.
    					this.sectionReplaced_ = true;
    				}
    			}
    		}
    	}
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler#executeQuery()
     */
    public ResultSetExecutionHandler executeQuery() throws SQLException {

        // Runs the query, wraps the result set, and in capture mode records the statement both
        // under a key marked for max rows and, when max rows is set, under the unlimited key; the
        // same capture logic runs in the failure handler before rethrowing.
        Object o = null;
        DB2ResultSetExecutionHandler rsProxyHandler = null;
        // Here false is passed where the update paths pass null.
        StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(
                currentStates_, db2ConnectionExecutionHandler_, false,
                sqlStr_);
        // failureEncountered is only set false after the try completes, so in the catch block it
        // is always true.
        boolean failureEncountered = true;
        int currentMaxRowsValue;
        boolean hasSetMaxRowsSeen;
        SqlStatementKey stmtKey;
        boolean isStmtAlreadyCaptured;
        boolean isUnlimitedStmtAlreadyCaptured;
        boolean capturableNonParameter;
        SqlStatementKey stmtKey1;
        SqlStatementKey unlimitedStmtKey;
        String[][] executionTraceInfo;
        StaticProfileCaptureHelper.SqlStatementInfo stmtInfo;
        StaticProfileCaptureHelper.SqlStatementInfo unlimitedStmtInfo;
        DBPreparedStatementInfoInterface db2StmtInfo;
        String prepareOptions;
        DBPreparedStatementInfoInterface db2StmtInfo1;
        Matcher setMaxRowPattern;
        String fetchStr;
        String[][] multipleTraceInfo; 
        try {
            db2ConnectionExecutionHandler_.systemMonitorStart();
            // A static singleton query is run with executeUpdate and its single row is read back
            // as a result set from the driver.
            if (isStaticStmt()
                    && ((SQLJPreparedStatement) physicalPreparedStatement_)
                            .getSQLJSingletonQuery()) {
                physicalPreparedStatement_.executeUpdate();
                o =
                        ((SQLJPreparedStatement) physicalPreparedStatement_)
                                .getSingletonResultSet();

            } else {
	        	// A section swapped in by an earlier execution is put back first, so each
	        	// execution decides afresh from the current max-rows value.
	        	if(sectionReplaced_)
				{
					((SQLJPreparedStatement)physicalPreparedStatement_).setSection(this.staticSectionForThisStmt_);
					sectionReplaced_ = false;
				}
	        	// Only statements given a key through setStmtKey can switch to a limited-query
	        	// section.
	        	if(stmtKey_ != null) // if coming from static sql, change the section based on if the setmaxrows has been called
	        	{
	        		changeStaticSectionBasedOnSetMaxRowsValue();
	        	}
                o = physicalPreparedStatement_.executeQuery();
            }
            // A null result leaves rsProxyHandler null, which the registration at the end of the
            // method then receives.
            if (o != null) {
                rsProxyHandler =
                        new DB2ResultSetExecutionHandler(this, (ResultSet) o,
                                ((ResultSet) o).getType(),
                                ((ResultSet) o).getConcurrency(),
                                physicalPreparedStatement_
                                        .getResultSetHoldability(),
                                ((ResultSet) o).getCursorName());
            }
        } catch (Throwable e) {
            // The monitor is stopped before capture so the elapsed time read below covers only the
            // driver call.
            db2ConnectionExecutionHandler_.systemMonitorStop();
            // Any max-rows value above 0 marks the run as limited, so the capture key differs from
            // an unlimited run of the same SQL.
            currentMaxRowsValue = getMaxRows();
            hasSetMaxRowsSeen = (currentMaxRowsValue > 0);
            // In this failure path o is non-null only when the failure came after the result set
            // was obtained.
            if(o != null)
            {
            // With captured-only on, an updatable result set or FOR UPDATE OF in the SQL maps the
            // cursor name to a key string, so a later positioned update can find its query.
            if(currentStates_.getCapturedOnly() && 
                    ( ((ResultSet)o).getConcurrency() == ResultSet.CONCUR_UPDATABLE  || 
                            StaticProfileConstants.forUpdateOfPat.matcher(sqlStr_).find() )) 
            {
                stmtKey = SqlStatementKey.generateStmtKey(sqlStr_, ((ResultSet)o).getType(), 
                        physicalPreparedStatement_.getResultSetConcurrency(),
                        physicalPreparedStatement_.getResultSetHoldability(),
                        null, null, 0, hasSetMaxRowsSeen);
                db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().put(((ResultSet)o).getCursorName(),
                        stmtKey.toString());
            }
            }

            // With failureEncountered true, a new statement is not recorded here; only an already
            // captured one gets traces and counts.
            if (currentStates_.getCaptureMode() == 5) {
                isStmtAlreadyCaptured = false;
                isUnlimitedStmtAlreadyCaptured = false;
                capturableNonParameter = true;
                stmtKey1 = null;
                unlimitedStmtKey = null;
                executionTraceInfo = (String[][]) null;
                stmtInfo = null;
                unlimitedStmtInfo = null;

                synchronized (currentStates_.getProfilerHelperInstance()
                        .getSqlStatementInfoMap()) {

                    // The key carries hasSetMaxRowsSeen, so limited and unlimited runs of the same
                    // SQL are separate entries.
                    stmtKey1 =
                            SqlStatementKey.generateStmtKey(sqlStr_,
                                    resultSetType_, resultSetConcurrency_,
                                    resultSetHoldability_, autoGenKeyColNames_,
                                    autoGenKeyColIndexes_,
                                    autoGenKeyIndicator_, hasSetMaxRowsSeen);
                    isStmtAlreadyCaptured =
                        currentStates_.getProfilerHelperInstance()
                            .determineIfStmtAlreadyCaptured(stmtKey1);
                    if (isStmtAlreadyCaptured) {
                        stmtInfo =
                                (StaticProfileCaptureHelper.SqlStatementInfo) currentStates_
                                        .getProfilerHelperInstance()
                                        .getSqlStatementInfoMap().get(
                                                stmtKey1);
                        currentStates_
                                .getProfilerHelperInstance()
                                .getStatementOrdinalPositionMap()
                                .put(stmtInfo.getStmtId(), stmtKey1);
                    }
                    else if (!failureEncountered) {
                        capturableNonParameter = isCapturableNonParameter();
                    
                        if (capturableNonParameter) {
                            
                            if (currentStates_.getMaxStackTracesCaptured() != 0
                                    && currentStates_.getStackTraceDepth() != 0) {
                                
                                executionTraceInfo =
                                    currentStates_
                                            .getProfilerHelperInstance()
                                            .createMultiLevelTraceInfo(
                                                    currentStates_
                                                            .getStackTraceDepth(),
                                                    currentStates_
                                                            .getPackagePrefixArray());
                                                    
                                if (definitionTraceInfo_ == null) {
                                    definitionTraceInfo_ = executionTraceInfo;
                                }
                            }
                            stmtInfo = recordQueryStmt_(stmtKey1, executionTraceInfo, physicalPreparedStatement_,
                                                  (ResultSet) o, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0, currentMaxRowsValue);
                            defStackTrcCaptured_ = true;
                        }
                        // Statements with a ROWSET prepare attribute get a FINE warning from
                        // checkForExistenceOfRowsetAndLog.
                        db2StmtInfo =
                            ((DB2PreparedStatement) physicalPreparedStatement_)
                                    .getDBPreparedStatementInfo();
                    
                        this.checkForExistenceOfRowsetAndLog(db2StmtInfo.getPrepareAttributes(),
                                "executeQuery", sqlStr_);
    
                    }
                    
                    // A limited run also makes sure the unlimited variant exists in the map,
                    // recording it from this execution if missing.
                    if(hasSetMaxRowsSeen) {
                        unlimitedStmtKey =
                            SqlStatementKey.generateStmtKey(sqlStr_,
                                    resultSetType_, resultSetConcurrency_,
                                    resultSetHoldability_, autoGenKeyColNames_,
                                    autoGenKeyColIndexes_,
                                    autoGenKeyIndicator_, false);
                    
                        isUnlimitedStmtAlreadyCaptured = 
                            currentStates_.getProfilerHelperInstance().determineIfStmtAlreadyCaptured(unlimitedStmtKey);
                    
                        if (!isUnlimitedStmtAlreadyCaptured) {
                            prepareOptions = null;
                            db2StmtInfo1 =
                                ((DB2PreparedStatement) physicalPreparedStatement_)
                                        .getDBPreparedStatementInfo();
                            prepareOptions = 
                                db2StmtInfo1.getPrepareAttributes();

                            // The FETCH ... ONLY clause is cut from the prepare options, so the
                            // unlimited variant is not stored with the row limit.
                            if (prepareOptions != null) {
                                setMaxRowPattern =
                                    BindLexer.regExPatternFetchRows
                                        .matcher(prepareOptions);
                                if (setMaxRowPattern.find()
                                    && prepareOptions
                                        .contains("ONLY")) {
                                    int fetchPos =
                                        prepareOptions
                                            .indexOf("FETCH");
                                    int posOfStrOnly =
                                        prepareOptions.indexOf("ONLY",
                                                fetchPos);
                                    fetchStr = null;
                                    if (fetchPos != -1) {
                                        if (posOfStrOnly > fetchPos) {
                                            fetchStr =
                                                    prepareOptions
                                                            .substring(
                                                                    fetchPos,
                                                                    posOfStrOnly
                                                                            + 4);
                                        }
                                    }
                                    if (fetchStr != null) {
                                        prepareOptions =
                                                prepareOptions
                                                        .replace(
                                                                fetchStr,
                                                                "");
                                    }
                                }
                            }
                        
                            // The unlimited variant is recorded without traces or timings; it is
                            // not marked in the ordinal map and no sqlStatementCaptureOrUpdate
                            // call is made for it.
                            unlimitedStmtInfo =recordQueryStmt_(unlimitedStmtKey, physicalPreparedStatement_,
                                              (ResultSet) o,  prepareOptions);
                        }
                    }
                }

                // Existing entries are updated under their own lock, as in the other capture
                // paths.
                if (isStmtAlreadyCaptured) {
                    synchronized (stmtInfo) {

                        if (currentStates_.getMaxStackTracesCaptured() != 0
                                && currentStates_.getStackTraceDepth() != 0
                                && (currentStates_.getMaxStackTracesCaptured() == -1
                                        || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured() 
                                        || stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured() )){
    
                            multipleTraceInfo =
                                    currentStates_.getProfilerHelperInstance()
                                            .createMultiLevelTraceInfo(
                                                    currentStates_
                                                            .getStackTraceDepth(),
                                                    currentStates_
                                                            .getPackagePrefixArray());
        
                            // Without the prepared-statement API the same trace serves as
                            // definition and execution trace.
                            if(!isPStmtAPI_)
                            {
                                currentStates_.getProfilerHelperInstance()
                                    .captureTrace(multipleTraceInfo,multipleTraceInfo,
                                                  currentStates_.getMaxStackTracesCaptured(),stmtInfo);
        
                            }
        
                            else if (!defStackTrcCaptured_) {
        
                                currentStates_.getProfilerHelperInstance()
                                .captureTrace(definitionTraceInfo_,multipleTraceInfo,
                                                  currentStates_.getMaxStackTracesCaptured(),stmtInfo);
                                defStackTrcCaptured_=true;
        
                            }
                            else
                            {
                                currentStates_.getProfilerHelperInstance()
                                .captureTrace((String[][])null,multipleTraceInfo,
                                                  currentStates_.getMaxStackTracesCaptured(),stmtInfo);                                   
                            }                        

                        }
                        currentStates_.getProfilerHelperInstance()
                        .incrementExecutionCountMRIAndSRSet(db2ConnectionExecutionHandler_, stmtInfo, false, 
                                getCurrentSqlType(), db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0, currentMaxRowsValue);           
                    }
                   
                }
                // The cursor name is mapped to the key string of the limited or unlimited entry,
                // which checkAndCaptureNonQueryStmt reads as the referenced query.
                if(o != null)
                {
                db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().put(((ResultSet)o).getCursorName(),
                        stmtKey1.toString());
                }
                if(capturableNonParameter && (isStmtAlreadyCaptured || (!isStmtAlreadyCaptured && !failureEncountered)))
                {
                currentStates_
                        .getProfilerHelperInstance().sqlStatementCaptureOrUpdate(
                                !isStmtAlreadyCaptured);
                }
            }
            // The original exception is rethrown after capture, so capture never hides the
            // driver's error.
            throw e;

        }
        // From here on the success path repeats the capture steps above with failureEncountered
        // false, so a new statement can be recorded.
        failureEncountered = false;
        db2ConnectionExecutionHandler_.systemMonitorStop();
        currentMaxRowsValue = getMaxRows();
        hasSetMaxRowsSeen = (currentMaxRowsValue > 0);
        if(o != null)
        {
        if(currentStates_.getCapturedOnly() && 
                ( ((ResultSet)o).getConcurrency() == ResultSet.CONCUR_UPDATABLE  || 
                        StaticProfileConstants.forUpdateOfPat.matcher(sqlStr_).find() )) 
        {
            stmtKey = SqlStatementKey.generateStmtKey(sqlStr_, ((ResultSet)o).getType(), 
                    physicalPreparedStatement_.getResultSetConcurrency(),
                    physicalPreparedStatement_.getResultSetHoldability(),
                    null, null, 0, hasSetMaxRowsSeen);
            db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().put(((ResultSet)o).getCursorName(),
                    stmtKey.toString());
        }
        }

        if (currentStates_.getCaptureMode() == 5) {
            isStmtAlreadyCaptured = false;
            isUnlimitedStmtAlreadyCaptured = false;
            capturableNonParameter = true;
            stmtKey1 = null;
            unlimitedStmtKey = null;
            executionTraceInfo = (String[][]) null;
            stmtInfo = null;
            unlimitedStmtInfo = null;

            synchronized (currentStates_.getProfilerHelperInstance()
                    .getSqlStatementInfoMap()) {

                stmtKey1 =
                        SqlStatementKey.generateStmtKey(sqlStr_,
                                resultSetType_, resultSetConcurrency_,
                                resultSetHoldability_, autoGenKeyColNames_,
                                autoGenKeyColIndexes_,
                                autoGenKeyIndicator_, hasSetMaxRowsSeen);
                isStmtAlreadyCaptured =
                    currentStates_.getProfilerHelperInstance()
                        .determineIfStmtAlreadyCaptured(stmtKey1);
                if (isStmtAlreadyCaptured) {
                    stmtInfo =
                            (StaticProfileCaptureHelper.SqlStatementInfo) currentStates_
                                    .getProfilerHelperInstance()
                                    .getSqlStatementInfoMap().get(
                                            stmtKey1);
                    currentStates_
                            .getProfilerHelperInstance()
                            .getStatementOrdinalPositionMap()
                            .put(stmtInfo.getStmtId(), stmtKey1);
                }
                else if (!failureEncountered) {
                    // A successful new statement is checked for being capturable; the result
                    // decides both recording and the final sqlStatementCaptureOrUpdate call.
                    capturableNonParameter = isCapturableNonParameter();
                
                    if (capturableNonParameter) {
                        
                        if (currentStates_.getMaxStackTracesCaptured() != 0
                                && currentStates_.getStackTraceDepth() != 0) {
                            
                            executionTraceInfo =
                                currentStates_
                                        .getProfilerHelperInstance()
                                        .createMultiLevelTraceInfo(
                                                currentStates_
                                                        .getStackTraceDepth(),
                                                currentStates_
                                                        .getPackagePrefixArray());
                                                
                            if (definitionTraceInfo_ == null) {
                                definitionTraceInfo_ = executionTraceInfo;
                            }
                        }
                        // The elapsed time is read after systemMonitorStop, and the current
                        // max-rows value is stored with the entry.
                        stmtInfo = recordQueryStmt_(stmtKey1, executionTraceInfo, physicalPreparedStatement_,
                                              (ResultSet) o, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0, currentMaxRowsValue);
                        defStackTrcCaptured_ = true;
                    }
                    db2StmtInfo =
                        ((DB2PreparedStatement) physicalPreparedStatement_)
                                .getDBPreparedStatementInfo();
                
                    // The rowset warning is checked for every successful new statement, whether or
                    // not it was capturable.
                    this.checkForExistenceOfRowsetAndLog(db2StmtInfo.getPrepareAttributes(),
                            "executeQuery", sqlStr_);

                }
                
                // Same unlimited-variant step as in the failure path.
                if(hasSetMaxRowsSeen) {
                    unlimitedStmtKey =
                        SqlStatementKey.generateStmtKey(sqlStr_,
                                resultSetType_, resultSetConcurrency_,
                                resultSetHoldability_, autoGenKeyColNames_,
                                autoGenKeyColIndexes_,
                                autoGenKeyIndicator_, false);
                
                    isUnlimitedStmtAlreadyCaptured = 
                        currentStates_.getProfilerHelperInstance().determineIfStmtAlreadyCaptured(unlimitedStmtKey);
                
                    if (!isUnlimitedStmtAlreadyCaptured) {
                        prepareOptions = null;
                        db2StmtInfo1 =
                            ((DB2PreparedStatement) physicalPreparedStatement_)
                                    .getDBPreparedStatementInfo();
                        prepareOptions = 
                            db2StmtInfo1.getPrepareAttributes();

                        if (prepareOptions != null) {
                            setMaxRowPattern =
                                BindLexer.regExPatternFetchRows
                                    .matcher(prepareOptions);
                            if (setMaxRowPattern.find()
                                && prepareOptions
                                    .contains("ONLY")) {
                                // For example with options "FETCH FIRST 10 ROWS ONLY", FETCH is at
                                // 0 and ONLY at 20, so substring(0, 24) is the whole clause and
                                // the options become empty.
                                int fetchPos =
                                    prepareOptions
                                        .indexOf("FETCH");
                                int posOfStrOnly =
                                    prepareOptions.indexOf("ONLY",
                                            fetchPos);
                                fetchStr = null;
                                if (fetchPos != -1) {
                                    if (posOfStrOnly > fetchPos) {
                                        fetchStr =
                                                prepareOptions
                                                        .substring(
                                                                fetchPos,
                                                                posOfStrOnly
                                                                        + 4);
                                    }
                                }
                                if (fetchStr != null) {
                                    prepareOptions =
                                            prepareOptions
                                                    .replace(
                                                            fetchStr,
                                                            "");
                                }
                            }
                        }
                    
                        // The trimmed options are stored for the unlimited variant.
                        unlimitedStmtInfo =recordQueryStmt_(unlimitedStmtKey, physicalPreparedStatement_,
                                          (ResultSet) o,  prepareOptions);
                    }
                }
            }

            if (isStmtAlreadyCaptured) {
                synchronized (stmtInfo) {

                    // Trace limit check: -1 means no limit, otherwise a trace is taken while
                    // either count is below the maximum.
                    if (currentStates_.getMaxStackTracesCaptured() != 0
                            && currentStates_.getStackTraceDepth() != 0
                            && (currentStates_.getMaxStackTracesCaptured() == -1
                                    || stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured() 
                                    || stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured() )){

                        multipleTraceInfo =
                                currentStates_.getProfilerHelperInstance()
                                        .createMultiLevelTraceInfo(
                                                currentStates_
                                                        .getStackTraceDepth(),
                                                currentStates_
                                                        .getPackagePrefixArray());
    
                        if(!isPStmtAPI_)
                        {
                            currentStates_.getProfilerHelperInstance()
				                .captureTrace(multipleTraceInfo,multipleTraceInfo,
                                              currentStates_.getMaxStackTracesCaptured(),stmtInfo);
                        }

                        else if (!defStackTrcCaptured_) {

                            currentStates_.getProfilerHelperInstance()
                                .captureTrace(definitionTraceInfo_,multipleTraceInfo,
                                                  currentStates_.getMaxStackTracesCaptured(),stmtInfo);
                            defStackTrcCaptured_=true;

                        } 
                        else
                        {
                            currentStates_.getProfilerHelperInstance()
                            .captureTrace((String[][])null,multipleTraceInfo,
                                              currentStates_.getMaxStackTracesCaptured(),stmtInfo);
                        }                        

                    }
                    // Counts and elapsed time are added for every execution of a captured entry,
                    // with the current max-rows value.
                    currentStates_.getProfilerHelperInstance()
                    .incrementExecutionCountMRIAndSRSet(db2ConnectionExecutionHandler_, stmtInfo, false, 
                             getCurrentSqlType(), db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0, currentMaxRowsValue);           
                }
               
            }
            if(o != null)
            {
            // stmtKey1 is always set in capture mode, so the cursor mapping here cannot be skipped
            // by a missing key.
            db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().put(((ResultSet)o).getCursorName(),
                    stmtKey1.toString());
            }
            if(capturableNonParameter && (isStmtAlreadyCaptured || (!isStmtAlreadyCaptured && !failureEncountered)))
            {
            currentStates_
                    .getProfilerHelperInstance().sqlStatementCaptureOrUpdate(
                            !isStmtAlreadyCaptured);
            }
        }
        
        
        // Registering a static updatable cursor lets a later positioned update find this result
        // set through staticStmtSetQryIdAndGetCurrentRS.
        if (isStaticUpdatableCursor(rsProxyHandler))
            db2ConnectionExecutionHandler_.staticCursorPositionUpdateMap_
                    .putRSProxyForCursor(rsProxyHandler.cursorName_,
                            rsProxyHandler);
        // The wrapper is kept so getResultSet and close can find it.
        resultSet_ = rsProxyHandler;
        return rsProxyHandler;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler#executeUpdate()
     */
    public int executeUpdate() throws SQLException {

        // For a static positioned update, the current result set is found first; a scrollable
        // cursor must move the server to the client's current row before the update runs.
        ResultSet currentRS = staticStmtSetQryIdAndGetCurrentRS();
        if (currentRS != null && currentRS.getType() != ResultSet.TYPE_FORWARD_ONLY) {
            ((SQLJResultSet) currentRS).positionServerToCurrentRow();
        }
        // Special registers are checked before execution, with null as in addBatch and
        // executeBatch.
        StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(
                currentStates_, db2ConnectionExecutionHandler_, null, sqlStr_);
        int returnValue = 0;

        boolean failureEncountered = true;
        try {
            db2ConnectionExecutionHandler_.systemMonitorStart();
            if (isStaticStmt()) {                
                // Any earlier switch to a multi-row-insert section is undone, so a single
                // execution uses the original section.
                staticSectionForThisStmt_.setSectionNumber(staticSectionForThisStmt_
                        .getOriginalStmtSectionNumber());                               
                if (autoGenKeysRequested_){
                    if (userSQLIsNestedInASELECTForAGKs()) {
                        ResultSet rs = physicalPreparedStatement_.executeQuery();
                        if (rs!=null) {
                            resultSet_ = 
                            new DB2ResultSetExecutionHandler(this, rs,
                                    rs.getType(),
                                    rs.getConcurrency(),
                                    resultSetHoldability_,
                                    rs.getCursorName());
                        }
                        returnValue = physicalPreparedStatement_.getUpdateCount();
                    } else {                        
                        returnValue = physicalPreparedStatement_.executeUpdate();
                    }
                } else {
                    // A MERGE whose original section is the non-atomic multi-row-insert section
                    // can only run as a batch, so one row is batched and the first element of the
                    // result, for example {1}, becomes the count.
                    if(staticSectionForThisStmt_.getOriginalStmtSectionNumber() 
                                    == staticSectionForThisStmt_.getNonAtomicMRISection() 
                            && staticSectionForThisStmt_.isMerge()) {
                        physicalPreparedStatement_.addBatch();
                        ((DB2PreparedStatement) physicalPreparedStatement_).setSupportsMultiRowInsert(true);
                        int[] retVal = physicalPreparedStatement_.executeBatch();
                        returnValue = retVal[0];
                    }
                    else {
                        returnValue = physicalPreparedStatement_.executeUpdate();
                    }
                }                
            } else {
                // A dynamic statement always uses the driver's executeUpdate.
                returnValue = physicalPreparedStatement_.executeUpdate();
            }
        } catch (Throwable e) {
            db2ConnectionExecutionHandler_.systemMonitorStop();
            // Here failureEncountered is still true, so capture only updates an already captured
            // entry and the special-register block below does not run.
            checkAndCaptureNonQueryStmt(failureEncountered, true, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0);
            if (!failureEncountered
                    && db2ConnectionExecutionHandler_.getSrValueSetImmediateTrackRequired()) {
                StaticProfileCaptureHelper captureHelper = currentStates_
                        .getProfilerHelperInstance();
                if (captureHelper == null) {
                    db2ConnectionExecutionHandler_
                            .performSRegQueryAndSetTimeZone();
                } else {
                    captureHelper
                            .generateAndCaptureSpecialRegSet(db2ConnectionExecutionHandler_);
                }
            }
            throw e;
        }
        failureEncountered = false;
        db2ConnectionExecutionHandler_.systemMonitorStop();
        // The success path captures with the elapsed time as a single execution, with batch time
        // and count 0.
        checkAndCaptureNonQueryStmt(failureEncountered, true, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0);
        // After a successful update, special registers are read back when the connection asks for
        // immediate tracking, either directly or through the capture helper.
        if (!failureEncountered
                && db2ConnectionExecutionHandler_.getSrValueSetImmediateTrackRequired()) {
            StaticProfileCaptureHelper captureHelper = currentStates_
                    .getProfilerHelperInstance();
            if (captureHelper == null) {
                db2ConnectionExecutionHandler_.performSRegQueryAndSetTimeZone();
            } else {
                captureHelper
                        .generateAndCaptureSpecialRegSet(db2ConnectionExecutionHandler_);
            }
        }
        return returnValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler#execute()
     */
    public boolean execute() throws SQLException {
        // Queries go through executeQuery and report true; the result set is stored as resultSet_.
        if (isSELECTorXQUERY()) {
            resultSet_ = executeQuery();
            return true;
        }

        // As in executeUpdate, a static positioned update is tied to the current row of its cursor
        // first.
        SQLJResultSet currentRS =
                (SQLJResultSet) staticStmtSetQryIdAndGetCurrentRS();
        if (currentRS != null && currentRS.getType() != ResultSet.TYPE_FORWARD_ONLY) {
            currentRS.positionServerToCurrentRow();
        }
        StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(
                currentStates_, db2ConnectionExecutionHandler_, null, sqlStr_);
        boolean returnValue = false;
        boolean failureEncountered = true;
        try {
            db2ConnectionExecutionHandler_.systemMonitorStart();
            if (isStaticStmt()) {
                staticSectionForThisStmt_.setSectionNumber(staticSectionForThisStmt_
                        .getOriginalStmtSectionNumber());
                if (autoGenKeysRequested_){
                    if (userSQLIsNestedInASELECTForAGKs()) {
                        ResultSet rs =
                                physicalPreparedStatement_.executeQuery();
                        if (rs!=null) {
                            resultSet_ =
                                    new DB2ResultSetExecutionHandler(this, rs,
                                            rs.getType(), rs
                                                    .getConcurrency(),
                                            resultSetHoldability_, rs
                                                    .getCursorName());
                        }
                        // false is returned even though a result set was produced; the keys are
                        // read through getGeneratedKeys instead of getResultSet.
                        returnValue = false;
                    } else {                        
                        returnValue = physicalPreparedStatement_.execute();
                    }
                } else {
                    if(staticSectionForThisStmt_.getOriginalStmtSectionNumber() 
                                    == staticSectionForThisStmt_.getNonAtomicMRISection()
                            && staticSectionForThisStmt_.isMerge()) {
                        physicalPreparedStatement_.addBatch();
                        ((DB2PreparedStatement) physicalPreparedStatement_).setSupportsMultiRowInsert(true);
                        int[] retVal = physicalPreparedStatement_.executeBatch();
                        // The batch count is kept in updateCount_ because getUpdateCount returns
                        // it for sections whose original number equals the non-atomic
                        // multi-row-insert section.
                        updateCount_ = retVal[0];  
                        returnValue = false;
                    }
                    else {
                        returnValue = physicalPreparedStatement_.execute();
                    }
                }             
            } else {
                returnValue = physicalPreparedStatement_.execute();
            }
        } catch (Throwable e) {
            db2ConnectionExecutionHandler_.systemMonitorStop();
            // As in executeUpdate, this capture runs with failureEncountered true and the
            // special-register block is skipped.
            checkAndCaptureNonQueryStmt(failureEncountered, true, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0);
            if (!failureEncountered
                    && db2ConnectionExecutionHandler_.getSrValueSetImmediateTrackRequired()) {
                StaticProfileCaptureHelper captureHelper = currentStates_
                        .getProfilerHelperInstance();
                if (captureHelper == null) {
                    db2ConnectionExecutionHandler_
                            .performSRegQueryAndSetTimeZone();
                } else {
                    captureHelper
                            .generateAndCaptureSpecialRegSet(db2ConnectionExecutionHandler_);
                }
            }
            throw e;
        }
        failureEncountered = false;
        db2ConnectionExecutionHandler_.systemMonitorStop();
        // Successful non-query executions are captured as single executions.
        checkAndCaptureNonQueryStmt(failureEncountered, true, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0);
        if (!failureEncountered
                && db2ConnectionExecutionHandler_.getSrValueSetImmediateTrackRequired()) {
            StaticProfileCaptureHelper captureHelper = currentStates_
                    .getProfilerHelperInstance();
            if (captureHelper == null) {
                db2ConnectionExecutionHandler_.performSRegQueryAndSetTimeZone();
            } else {
                captureHelper
                        .generateAndCaptureSpecialRegSet(db2ConnectionExecutionHandler_);
            }
        }

        return returnValue;
    }

    /**
     * Chooses the section for the batch, runs it, and always restores the original section and
     * turns multi-row insert off afterwards before capturing the batch.
     */
    @Override
    protected int[] executeBatch() throws SQLException {
        boolean isZosMRI = false;
        // When a multi-row insert through a static section may be tried, the driver decides
        // whether this batch qualifies.
        if (StaticProfileConstants.attemptStaticMRIForStatement(db2ConnectionExecutionHandler_,
                db2ConnectionExecutionHandler_.getDBInfo(),
                isStaticStmt(), staticSectionForThisStmt_, autoGenKeysRequested_)){
            if(((DB2PreparedStatement) physicalPreparedStatement_).isEligibleForMultiRowInsert() )
            {
                // setAppropriateMRISection throws if the needed section number is 0, before the
                // driver is told to use multi-row insert.
                setAppropriateMRISection(staticSectionForThisStmt_);
                ((DB2PreparedStatement) physicalPreparedStatement_).setSupportsMultiRowInsert(true);
                isZosMRI=true;
            }
            else 
            { 
            	// A batch that does not qualify runs on the original section, unless the
            	// connection requires atomic multi-row insert and an atomic section exists, which
            	// raises an error instead.
            	staticSectionForThisStmt_.setSectionNumber(staticSectionForThisStmt_.getOriginalStmtSectionNumber());                
                if(db2ConnectionExecutionHandler_.isAtomicMRIPropertySetToYES() &&
                        staticSectionForThisStmt_.getAtomicMRISection() != 0)
                    throw ExceptionFactory
                    .createDataSQLExceptionForOptimizer(
                            this,
                            Messages
                                    .getText("MSG_PROFILER_JCC_ERROR_ATOMIC_MRI_NOT_SUPPORTED"),
                            null, null, 10761);
            }
        } else if (isStaticStmt()) {
            // Other static statements run their batch on the original section with multi-row
            // insert turned off.
            staticSectionForThisStmt_.setSectionNumber(staticSectionForThisStmt_.getOriginalStmtSectionNumber());
            ((DB2PreparedStatement) physicalPreparedStatement_).setSupportsMultiRowInsert(false);
        }
        // A MERGE bound only as a non-atomic multi-row-insert section must run as a multi-row
        // insert; if the driver says the batch does not qualify an error is raised.
        if (isStaticStmt() && 
            staticSectionForThisStmt_.getOriginalStmtSectionNumber() == staticSectionForThisStmt_
                .getNonAtomicMRISection() 
                && staticSectionForThisStmt_.isMerge()) {
            if(!((DB2PreparedStatement) physicalPreparedStatement_).isEligibleForMultiRowInsert())
            {
                throw ExceptionFactory
                .createDataSQLExceptionForOptimizer(
                        this,
                        Messages
                                .getText("MSG_PROFILER_JCC_ERROR_NON_MRI_MERGE_NOT_SUPPORTED",
                                        "IBM InfoSphere Optim pureQuery Runtime"),
                        null, null, 10775);
            }
            staticSectionForThisStmt_
            .setSectionNumber(staticSectionForThisStmt_.getNonAtomicMRISection());
            ((DB2PreparedStatement) physicalPreparedStatement_).setSupportsMultiRowInsert(true);
            isZosMRI=true;
        }
        // Marking the batch homogeneous lets checkAndCaptureNonQueryStmt treat it as a multi-row
        // insert when the other conditions hold.
        isHomogeneousBatch_ = true;
        StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(
                currentStates_, db2ConnectionExecutionHandler_, null, sqlStr_);
        int[] ret_val = null;
        boolean failureEncountered = true;
        try {      
            db2ConnectionExecutionHandler_
                    .systemMonitorStart();
            ret_val = physicalPreparedStatement_.executeBatch();
            failureEncountered = false;
        } finally {
            // The finally block runs on success and failure, so the section never stays on a
            // multi-row-insert number after the batch.
            db2ConnectionExecutionHandler_.systemMonitorStop();
            if(isZosMRI) {
                staticSectionForThisStmt_.setSectionNumber(staticSectionForThisStmt_
                        .getOriginalStmtSectionNumber());
                ((DB2PreparedStatement) physicalPreparedStatement_).setSupportsMultiRowInsert(false);
            }
            
            // Only non-queries are captured here, with elapsed time 0, the batch time and the
            // count of rows added since the last batch.
            if (currentStates_.getCaptureMode() == 5
                    && !isSELECTorXQUERY()) {
                checkAndCaptureNonQueryStmt(failureEncountered, true, 0, 
                                db2ConnectionExecutionHandler_.getElapsedTime(), batchCount_);
            }
            // The counter restarts for the next batch even when the batch or its capture failed.
            batchCount_ = 0;
        }
        return ret_val;
    }

    @Override
    protected void clearBatch() throws SQLException {
        // The counter is reset before the driver call, so it is 0 even if clearBatch fails.
        batchCount_ = 0;
        physicalPreparedStatement_.clearBatch();
    }

    /**
     * Moves the section to its atomic or non-atomic multi-row-insert number, as the connection
     * requires; a number of 0 means that section does not exist and an error names the section and
     * package.
     */
    private void setAppropriateMRISection(
            StaticProfileSection staticSection) throws SQLException {
        if(StaticProfileConstants.isStaticAtomicIfMRI(db2ConnectionExecutionHandler_, staticSection))
        { 
            int atomicMRISection = staticSection.getAtomicMRISection();
            if(0 == atomicMRISection){
                throw ExceptionFactory
                .createDataSQLExceptionForOptimizer(
                        this,
                        Messages
                                .getText(
                                        "ERR_ATOMIC_BATCH_NOT_ALLOWED2",
                                        Integer.valueOf(staticSection
                                                .getSectionNumber()),
                                                staticSection.getPackage().getPackageName()),
                                        null, null, 11025);
            }
            staticSection.setSectionNumber(atomicMRISection);
        } else {
            int nonAtomicMRISection = staticSection.getNonAtomicMRISection();
            if (0 == nonAtomicMRISection) {
                throw ExceptionFactory
                    .createDataSQLExceptionForOptimizer(
                            this,
                            Messages
                                    .getText(
                                            "ERR_NONATOMIC_BATCH_NOT_ALLOWED2",
                                            Integer.valueOf(staticSection
                                                    .getSectionNumber()),
                                            staticSection.getPackage().getPackageName(), 
                                            PossibleArgs.CLEAN_CONFIGURE.externalOptionName(), 
                                            PossibleArgs.PredefinedOptionValues.TRUE.getOptionValue(),
                                            PossibleArgs.VALIDATE_XML.externalOptionName()),
                                            null, null, 11026);
            }//end inner if()
            
            staticSection.setSectionNumber(nonAtomicMRISection);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.internal.wrappers.db2.DB2StatementExecutionHandler#close()
     */
    @Override
    public void close() throws SQLException {
        // The result-set wrapper is removed from the static positioned-update registry or from the
        // dynamic cursor-to-query map, whichever this statement used.
        DB2ResultSetExecutionHandler rsExecHandler = null;
        if (isStaticStmt() && resultSet_!=null) {
            rsExecHandler = (DB2ResultSetExecutionHandler)resultSet_;
            db2ConnectionExecutionHandler_.staticCursorPositionUpdateMap_
            .removeRSProxyForCursor(rsExecHandler.cursorName_,
                    rsExecHandler);
        }
        else if (!isStaticStmt() && resultSet_!=null) {
            rsExecHandler = (DB2ResultSetExecutionHandler)resultSet_;
            db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().remove(rsExecHandler.cursorName_);
        }
        try   // in order to reset section always go to "finally" block
        {
        physicalPreparedStatement_.close();
        } finally
        {
          // The original section is restored even if closing the driver statement throws.
          if(sectionReplaced_)
          {
              ((SQLJPreparedStatement)(SQLJPreparedStatement)physicalPreparedStatement_).setSection(this.staticSectionForThisStmt_);
              sectionReplaced_ = false;
          }
        }
    }
      
    /**
     * When the generated keys came from a query wrapping the SQL, the kept result set's underlying
     * object is returned instead of asking the driver.
     */
    protected Object getGeneratedKeys() throws SQLException {
        if(null != resultSet_ && isStaticStmt() && userSQLIsNestedInASELECTForAGKs()) {
            return resultSet_.getUnderlyingObject();
        }
        return physicalPreparedStatement_.getGeneratedKeys();
    }

    /**
     * Reads the limit from the driver statement on each call, so values set after execution are
     * seen by the next capture.
     */
    protected int getMaxRows() throws SQLException {
        return physicalPreparedStatement_.getMaxRows();
    }


    /**
     * Runs the driver's query batch and captures it in finally, whether it succeeded or not.
     */
    protected void executeDB2QueryBatch() throws SQLException {
        StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(  currentStates_, 
                                        db2ConnectionExecutionHandler_, 
                                        false, null);
        boolean failureEncountered = true;
        try {
            ((DB2PreparedStatement) physicalPreparedStatement_).executeDB2QueryBatch();
            failureEncountered = false;
        } finally {                
            checkAndCaptureBatchedQueryStmt(failureEncountered);
        }
    }

    /**
     * Returns the same wrapper while the driver returns the same result set, so repeated calls do
     * not create new wrappers; a null result set returns null and leaves resultSet_ unchanged.
     */
    public ResultSetExecutionHandler getResultSet() throws SQLException {
        {
            java.sql.ResultSet rs = physicalPreparedStatement_.getResultSet();
            // Check to see if we need to return a wrapper resultset
            if (rs != null) {
                // return the same wrapper for the same underlying result set
                if ((resultSet_ != null)
                        && (resultSet_.getUnderlyingObject().equals(rs))) {
                    return resultSet_;
                } else {
                    DB2ResultSetExecutionHandler rsProxyHandler = null;
                    if (rs != null) {
                        rsProxyHandler =
                                new DB2ResultSetExecutionHandler(this, rs, rs
                                        .getType(), rs.getConcurrency(),
                                        physicalPreparedStatement_
                                                .getResultSetHoldability(),
                                        rs.getCursorName());
                    }
                    resultSet_ = rsProxyHandler;
                    return rsProxyHandler;
                }
            }
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.internal.wrappers.db2.DB2StatementExecutionHandler#getUpdateCount()
     */
    @Override
    protected int getUpdateCount() throws SQLException { 
        // A dynamic statement, or a static one whose original section is not the non-atomic
        // multi-row-insert section, asks the driver; otherwise the count kept by execute is
        // returned.
        if (staticSectionForThisStmt_ == null ||
                (staticSectionForThisStmt_.getNonAtomicMRISection() != staticSectionForThisStmt_.getOriginalStmtSectionNumber())) {
            return physicalPreparedStatement_.getUpdateCount();
        } else {
            // updateCount_ is set after the multi-row batch execution in execute()
            return updateCount_;
        }
    }

    public StaticProfileSection getStaticSectionForThisStmt() {
        return staticSectionForThisStmt_;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Shows the handler's identity hash in hexadecimal and the driver statement's own text
        // when present.
        return new String("PreparedStatementProxyHandler@"
                + Integer.toHexString(hashCode())
                + (physicalPreparedStatement_==null?"":"["+physicalPreparedStatement_.toString()+"]"));
    }

    /*
     * Generates a warning message if updatable rowset is not supported.
     */
    protected void checkForExistenceOfRowsetAndLog(String cursorAttributes,
            String methodName, String sql) {
        // Logs a FINE warning with the SQL and the application location when the cursor attributes
        // match the rowset pattern; null attributes log nothing.
        Matcher m1 = null;
        if (cursorAttributes != null) {
            m1 = StaticProfileConstants.ROWSETPat
                    .matcher(cursorAttributes);
        }
        if (m1 != null && m1.find()) {
            java.util.logging.Level logLevel = Level.FINE;
            if (logger_.isLoggable(logLevel)) {

                String sqlLocation = DataLogger
                        .getLocationInUserApplicationMessage();

                String msg = DataLogger.warningMessagePrefix
                        + Messages.getText(
                                "MSG_PROFILER_UPDATABLE_ROWSET_NOT_SUPPORTED_ARGS2",
                                "pureQuery Runtime", sql,
                                sqlLocation);

                logger_.logp(logLevel, DataLogger.getShortName(this),
                        methodName, msg);
            }
        }

    }

    /**
     * Closes the current driver statement, ignoring errors, and prepares a replacement handler
     * through the connection handler, applying this statement's cached connection attributes for
     * the duration when they differ from the connection's current ones.
     */
    private ExecutionHandler getNewExecutionHandler() throws SQLException {
        ExecutionHandler newExecutionHandler;
        
        try
        {
          physicalPreparedStatement_.close();
        }
        catch (Exception e1)
        {
          // ignore potential SQLException since we still want to replace the PS
        }
        
        // A one- or three-argument prepare call is turned into the four-argument form, keeping the
        // first argument and adding this statement's type, concurrency and holdability, so the new
        // statement keeps all three attributes.
        if (args_.length==1 || args_.length==3) {
            Object[] correctArgs = new Object[] {args_[0], new Integer(resultSetType_), 
                    new Integer(resultSetConcurrency_), new Integer(resultSetHoldability_)};
            args_ = correctArgs;
            method_ = ConnectionExecutionHandler.getMethodPrepareStatement4args();
        }
        // When cached and current attributes match, the new statement is prepared without touching
        // connection attributes.
        if(!cachedConnectionAttributesForStatement_.equals(db2ConnExecutionHandler_.getCurrentConnectionAttributes())) {

            Connection physicalConn = db2ConnExecutionHandler_.physicalConnection_;
            // The connection lock keeps other statements from using the connection while its
            // attributes are temporarily changed.
            synchronized (physicalConn)
            {
              try
              {
                // Transfer JCC's cached attributes to the connection
                // for the new PS creation in getNewPreparedStatementExecutionHandler()
                cachedConnectionAttributesForStatement_.transferCachedConnectionAttributes(physicalConn);
                newExecutionHandler = getNewPreparedStatementExecutionHandler();            
                newExecutionHandler.setCachedConnectionAttributes(cachedConnectionAttributesForStatement_);
              }
              catch (Throwable e){
                  throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11103);
              }
              finally // restore original JCC attributes in the connection
              {
                try
                {
                  // The connection's own attributes are restored in finally; a failure there
                  // replaces any exception from creating the handler.
                  db2ConnExecutionHandler_.restoreConnectionAttributes();
                }
                catch (Throwable e)
                {
                  throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11104);
                }
              }
            } // end of synchronized block
        }
        else {
            try {
                newExecutionHandler = getNewPreparedStatementExecutionHandler();
            }
            catch (Throwable e){
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11105);
            }
        }
        // Saved setter and closeOn calls are replayed on the new handler so it carries the same
        // statement settings.
        newExecutionHandler.setAndTransferModifiedStatementAttributes(modifiedStatementAttributes_);
        return newExecutionHandler;
    }

    private ExecutionHandler getNewPreparedStatementExecutionHandler() throws SQLException {            
        try {
            // The creating method is invoked again on the connection handler, which returns a new
            // statement handler.
            ExecutionHandler newStmtExecutionHandler = (ExecutionHandler) db2ConnExecutionHandler_.invoke(methodName_, method_, args_);
            return newStmtExecutionHandler;
        }
        catch(Throwable e) {
            // SQLExceptions pass through unchanged; any other failure becomes a statement-reload
            // error carrying its text.
            if (e instanceof SQLException) {
                throw (SQLException) e;
            }
            throw 
              ExceptionFactory.createDataSQLExceptionForRuntimeOnly(Messages.getText(
                                                                      "ERR_STMT_RELOAD", e.toString()), e,
                                            11759);
        }
    }

    /**
     * The previous driver statement is closed, ignoring errors, before the new one is stored.
     */
    protected void setPhysicalPreparedStatement(PreparedStatement physicalPreparedStatement) {
        if (physicalPreparedStatement_ != null)
        {
          try
          {
            physicalPreparedStatement_.close();
          }
          catch (SQLException e)
          {
            // ignore exception
          }
        }
        physicalPreparedStatement_ = physicalPreparedStatement;        
    }
    
    @Override
    public ExecutionHandler checkAndReplaceExecutionHandler() throws SQLException {
        // A new handler is built only when properties refresh is enabled and the redirected key
        // reports a change; otherwise this handler keeps serving calls.
        if (propertyRefreshEnabled_ && propertyRedirectedKey_.isModified()) {
            PreparedStatement oldPreparedStatement = this.physicalPreparedStatement_;
            ExecutionHandler newExecutionHandler = getNewExecutionHandler();
            // The old driver statement is captured before replacement so the CONFIG log can show
            // both old and new.
            if (logger_.isLoggable(Level.CONFIG)) {
                JDBCDynamicExecutionHandlerPropertiesRefresh.logNewExecutionHandler(logger_, db2ConnectionExecutionHandler_.driverTraceOn_, 
                        sqlStr_, oldPreparedStatement, this, newExecutionHandler, db2ConnExecutionHandler_);
            }
            return newExecutionHandler;
        }
        return this;
    }

    public int getBatchCount()
    {
        // Counts addBatch calls since the last executeBatch or clearBatch.
        return batchCount_;
    }

    public void setBatchCount(int bCount)
    {
        // Lets callers overwrite the batch counter, which executeBatch passes to capture as the
        // batch count.
        batchCount_ = bCount;
    }    
}
