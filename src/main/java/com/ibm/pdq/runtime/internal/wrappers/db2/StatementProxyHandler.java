/*
 * Wraps a DB2 JCC driver statement behind a dynamic proxy, so SQL passed as text runs through
 * prepared statements obtained from the connection handler instead of the wrapped statement.
 * invoke holds the physical connection's lock and dispatches by method name to local handlers.
 * Other methods go to the current prepared statement when one exists, and otherwise to the
 * physical statement. Settings such as max rows and fetch size are kept locally and copied, when
 * not at their defaults, onto the prepared statements this handler creates. Text batches take one
 * of two paths, chosen by execution mode: chaining SQLJ prepared statements onto the first one, or
 * adding text to the physical statement while recording captured statement indexes for an
 * execution trace.
 */
package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DB2Statement;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.db2.jcc.SQLJPreparedStatement;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

public class StatementProxyHandler implements java.lang.reflect.InvocationHandler,
        java.security.PrivilegedAction<Object> {
    /**
     * The wrapped driver statement. It receives Object methods, text batches in execution modes 8
     * and 20, and any unhandled call while no prepared statement handle exists; close() closes it
     * last.
     */
    private Statement physicalStatement_ = null;
    /**
     * Supplies the lock taken in invoke, the trace writer and logger, the capture and execution
     * settings, and the factory methods for the prepared statements this handler runs.
     */
    protected ConnectionProxyHandler connectionProxyHandler_ = null;
    /**
     * These three defaults are replaced only by nonzero constructor arguments; they feed every
     * SqlStatementKey built here and every getPrepStmtForThisStmt call.
     */
    protected int resultSetType_ = ResultSet.TYPE_FORWARD_ONLY;
    protected int resultSetConcurrency_ = ResultSet.CONCUR_READ_ONLY;
    protected int resultSetHoldability_ = ResultSet.HOLD_CURSORS_OVER_COMMIT;
    protected String[] autoGenKeyColNames_ = null;
    protected int[] autoGenKeyColIndexes_ = null;
    protected int autoGenKeyIndicator_;
    /**
     * Static caches shared by every handler instance: filled from the first physical statement's
     * class and reused by run() to build each later proxy with that class's loader and interfaces.
     */
    private static Class[] implementedInterfaces_ = null;
    private static Class proxyClass_ = null;
    /**
     * Served directly by the getResultSet branch of invoke, so it must be refreshed whenever the
     * statement that produced it changes or advances.
     */
    protected ResultSet resultSet_ = null;
    protected int updateCount_ = -1;

    /**
     * The prepared statement that runs the current text SQL. Each execute call closes and replaces
     * it, and while it is not null it also receives the calls that invoke does not handle itself.
     */
    private PreparedStatement staticPrepStmtHandle_;
    /**
     * Head of the SQLJ batch chain: the underlying statement of the first addBatch on the chaining
     * path. executeBatch and clearBatch reset it to null so the next batch starts a new chain.
     */
    private PreparedStatement firstBatchingPrepStmt_;
    /**
     * Invocation handler of the latest staticPrepStmtHandle_ created by addBatch; it provides the
     * underlying statement and static section for the chain.
     */
    private PreparedStatementProxyHandler staticPrepStmtProxyHandle_;
    /**
     * Prepared statement proxies created for the chained batch, kept so closeBatchingPreparedStmts
     * can close them once the batch is executed or cleared.
     */
    private ArrayList batchingPrepStmtList_;

    /**
     * Passed to getPrepStmtForThisStmt when the next prepared statement handle is created; cleared
     * whenever an existing handle is replaced.
     */
    protected String cursorName_;

    /**
     * Classification flags set by findAndSetStatementType and read by isCapturableNonParameter,
     * which clears isParameterized_ and isDdl_ after it accepts a statement.
     */
    protected boolean isQuery_ = false;
    private SqlStatementType currentSqlType_ = null;
    protected boolean isParameterized_ = false;
    protected boolean isDdl_ = false;
    /**
     * Local copies of statement settings. Their initial values mean "not set", and
     * transferStatementProperties skips a setting that still holds its initial value.
     */
    private int maxRows_ = 0;
    private int fetchSize_ = 0;
    private int fetchDirection_ = ResultSet.FETCH_FORWARD;
    private boolean escapeProcessing_ = true;
    private int queryTimeout_ = 0;
    private int maxFieldSize_ = 0;
    /**
     * True after addDBBatch, false after a text addBatch; a true value makes executeBatch use the
     * physical statement whatever the execution mode.
     */
    private boolean isDbBatch_;

    /**
     * These two flags tell transferStatementProperties whether to apply the date-time mutation
     * setting and the client program id to each new prepared statement.
     */
    private boolean jccMutationEnabled_ = false;
    private boolean isClientProgramId_ = false;
    /**
     * Cleared after the first optimistic-locking warning, so that warning appears at most once per
     * handler.
     */
    private boolean logOCCWarning_ = true;


    /**
     * Token kinds for filterComments; the scan picks whichever kind occurs earliest at or after
     * the current position.
     */
    private static final int NO_NEW_TOKEN = 0;
    private static final int LINE_COMMENT = 1;
    private static final int BRACKET_COMMENT = 2;
    private static final int IDENTIFIER = 3;
    private static final int STRING = 4;

    /**
     * Definition trace filled just before a capture call and reset to null right after it, so one
     * statement's trace does not carry over to the next.
     */
    protected String[][] definitionTraceInfo_ = (String[][]) null;

    protected boolean isPStmtAPI_ = false;

    /**
     * Indexes into the helper's statement key list, one per statement batched while capturing.
     * executeBatch hands them to captureBatchingExecutionTrace, and several paths clear them.
     */
    private ArrayList batchStatements_ = new ArrayList();
    /**
     * Handlers whose static section was switched to the multi-row insert section in addDBBatch;
     * clearInsertProxyList restores their original section numbers.
     */
    private ArrayList<PreparedStatementProxyHandler> insertProxiesForHetroBatch_ = null;
    private String currentDynCurName_ = null;

    public StatementProxyHandler(ConnectionProxyHandler connProxyHandler, Statement physicalStatement,
            int resultSetType, int resultSetConcurrency, int resultSetHoldability, String[] autoGenKeyColNames,
            int[] autoGenKeyColIndexes, int autoGenKeyIndicator) throws SQLException {
        this.physicalStatement_ = physicalStatement;
        // The null check must come before the class lookup below, which calls getClass on this
        // statement.
        checkForNullPhysicalStatement();
        setConnectionAndRSAttributes(connProxyHandler, resultSetType, resultSetConcurrency, resultSetHoldability);
        this.autoGenKeyColNames_ = autoGenKeyColNames;
        this.autoGenKeyColIndexes_ = autoGenKeyColIndexes;
        this.autoGenKeyIndicator_ = autoGenKeyIndicator;

        // Whichever handler is constructed while either cache is null fills both caches. Later
        // handlers reuse them, even if their physical statement has a different class.
        if ((proxyClass_ == null) || (implementedInterfaces_ == null)) {
            proxyClass_ = this.physicalStatement_.getClass();
            implementedInterfaces_ = connectionProxyHandler_.getAllImplementedInterfaces(proxyClass_);
        }
    }

    /**
     * Dispatches by method name and argument count. For example, execute with one SQL argument
     * goes to execute(String). execute with a SQL string and a key flag goes to execute(String,
     * Object). A null SQL argument fails every guard and falls through to the generic branch.
     */
    public Object invoke(Object proxyObj, java.lang.reflect.Method method, Object args[]) throws java.lang.Throwable {
        // All calls on statements of the same physical connection are serialized here, so handler
        // state such as resultSet_ and the batch lists is not changed by two threads at once.
        synchronized (connectionProxyHandler_.physicalConnection_) {
            Object retVal = null;
            String methodName = method.getName();

            try {
                if (connectionProxyHandler_.driverTraceOn_) {
                    connectionProxyHandler_.driverLogWriter_.println(connectionProxyHandler_.tracePrefix_ + '['
                            + this + "][invoke] " + methodName + " enter...");
                }
                if (connectionProxyHandler_.logger_ != null) {
                    DataLogger.enter(connectionProxyHandler_.logger_, this, "invoke: " + methodName);
                }

                // SQL text is not executed on the physical statement; each of these calls prepares
                // a new statement through the connection handler and runs that instead.
                if (methodName.equals("executeQuery") && args != null && args.length == 1 && args[0] != null) {
                    retVal = executeQuery((String) args[0]);
                } else if (methodName.equals("execute") && args != null && args.length == 1 && args[0] != null) {
                    retVal = execute((String) args[0]);
                } else if (methodName.equals("executeUpdate") && args != null && args.length == 1 && args[0] != null) {
                    retVal = executeUpdate((String) args[0]);
                } else if (methodName.equals("getResultSet")) {
                    // Returns the result set kept from the last executeQuery, execute or
                    // getMoreResults, not one fetched from the driver.
                    retVal = resultSet_;
                } else if (methodName.equals("getUpdateCount")) {
                    retVal = getUpdateCount();
                } else if (methodName.equals("setCursorName")) {
                    // The name is only stored; it reaches the driver through the next prepared
                    // statement that createPrepStmtHandle or addBatch requests.
                    this.setCursorName((String) args[0]);
                    String curName = (String) args[0];
                    // The DB_PDQ_SPC prefix only triggers a logged warning; the name is still
                    // stored above.
                    if (curName.startsWith("DB_PDQ_SPC") && connectionProxyHandler_.logger_ != null) {
                        connectionProxyHandler_.logger_.logp(java.util.logging.Level.WARNING, DataLogger.getShortName(this), "invoke: " + methodName, "The cursor name " + curName + " begins with the prefix DB_PDQ_SPC that the runtime uses.");
                    }
                } else if (methodName.equals("addBatch") && args != null && args.length == 1 && args[0] != null) {
                    // Marks this as a text batch so executeBatch chooses its path from the
                    // execution mode rather than the DB-batch flag.
                    isDbBatch_ = false;
                    addBatch((String) args[0]);
                } else if (methodName.equals("executeBatch")) {
                    retVal = executeBatch();
                } else if (methodName.equals("clearBatch")) {
                    clearBatch();
                } else if (methodName.equals("close")) {
                    this.close();
                } else if (methodName.equals("getGeneratedKeys")) {
                    retVal = this.getGeneratedKeys();
                } else if (methodName.equals("execute") && args != null && args.length == 2 && args[0] != null) {
                    retVal = execute((String) args[0], args[1]);
                } else if (methodName.equals("executeUpdate") && args != null && args.length == 2 && args[0] != null) {
                    retVal = executeUpdate((String) args[0], args[1]);
                } else if (methodName.equals("setMaxRows")) {
                    setMaxRows(((Integer) args[0]).intValue());
                } else if (methodName.equals("setFetchSize")) {
                    setFetchSize(((Integer) args[0]).intValue());
                } else if (methodName.equals("setFetchDirection")) {
                    setFetchDirection(((Integer) args[0]).intValue());
                } else if (methodName.equals("setMaxFieldSize")) {
                    setMaxFieldSize(((Integer) args[0]).intValue());
                } else if (methodName.equals("setQueryTimeout")) {
                    setQueryTimeout(((Integer) args[0]).intValue());
                } else if (methodName.equals("setEscapeProcessing")) {
                    setEscapeProcessing(((Boolean) args[0]).booleanValue());
                } else if (methodName.equals("getMaxRows")) {
                    retVal = getMaxRows();
                } else if (methodName.equals("getFetchSize")) {
                    retVal = getFetchSize();
                } else if (methodName.equals("getFetchDirection")) {
                    retVal = getFetchDirection();
                } else if (methodName.equals("getMaxFieldSize")) {
                    retVal = getMaxFieldSize();
                } else if (methodName.equals("getQueryTimeout")) {
                    retVal = getQueryTimeout();
                } else if (method.getName().equalsIgnoreCase("addDBBatch")) {
                    isDbBatch_ = true;
                    addDBBatch(args[0]);
                } else if (method.getName().equals("enableJccDateTimeMutation")) {
                    enableJccDateTimeMutation(((Boolean) args[0]).booleanValue());
                } else if (method.getName().equals("setDB2ClientProgramId")) {
                    setDB2ClientProgramId((String) args[0]);
                } else if (method.getName().equals("getDB2ClientProgramId")) {
                    retVal = getDB2ClientProgramId();
                } else if (method.getName().equals("executeDB2OptimisticLockingQuery")) {
                    // The warning is logged first, then the call goes straight to the physical
                    // statement without a prepared statement handle.
                    logWarningForOptimisticLocking(method.getName(), (String) args[0]);
                    retVal = method.invoke(physicalStatement_, args);
                } else if (methodName.equals("getMoreResults")) {
                    // A null args array means the no-argument overload was called; otherwise the
                    // single int argument is the JDBC current-result action.
                    if (args == null) {
                        retVal = getMoreResults();
                    } else {
                        retVal = getMoreResults(((Integer) args[0]).intValue());
                    }
                    // Object methods always go to the physical statement
                } else if (methodName.equals("equals") || methodName.equals("hashCode")
                        || methodName.equals("toString")) {
                    retVal = method.invoke(physicalStatement_, args);
                } else {
                    // If we have a prepared statement handler, call into it
                    if (staticPrepStmtHandle_ != null) {
                        // Unhandled methods follow the latest prepared statement, so for example
                        // getWarnings after an executeQuery reports that prepared statement's
                        // warnings rather than the physical statement's.
                        retVal = method.invoke(staticPrepStmtHandle_, args);
                    } else {
                        retVal = method.invoke(physicalStatement_, args);
                    }
                }
            } catch (java.lang.reflect.InvocationTargetException ite) {
                // The reflection wrapper is removed so the caller receives the driver's own
                // exception, such as an SQLException, after it is logged.
                Throwable targetException = ite.getTargetException();
                DataLogger.logThrowable(connectionProxyHandler_.logger_, targetException);
                throw targetException;
            } catch (IllegalAccessException iae) {
                // A reflective access failure becomes a runtime exception with code 10455 that
                // carries the method name.
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText(
                        "ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae, 10455);
            }
            // Exit tracing runs only on a normal return; a thrown exception leaves this method
            // before reaching it.
            if (connectionProxyHandler_.driverTraceOn_) {
                connectionProxyHandler_.driverLogWriter_.println(connectionProxyHandler_.tracePrefix_ + '[' + this
                        + "][invoke] " + methodName + " exit...");
            }
            if (connectionProxyHandler_.logger_ != null) {
                DataLogger.exit(connectionProxyHandler_.logger_, this, "invoke: " + methodName, retVal);
            }
            return retVal;
        }
    }


    /**
     * Acts only in capture mode 5 and only when a logger exists; the caller still runs the
     * statement on the physical statement afterwards.
     */
    protected void logWarningForOptimisticLocking(String methodName, String sql) {
        if (this.connectionProxyHandler_.getCaptureMode() == 5) {
            // the warning is logged only once per statement
            if (connectionProxyHandler_.logger_ != null && logOCCWarning_) {
                connectionProxyHandler_.logger_.logp(java.util.logging.Level.WARNING, DataLogger.getShortName(this), methodName, "Optimistic locking is not captured for the statement: " + sql);
                logOCCWarning_ = false;
            }
        }

    }


    protected void setCurrentDynCurName(String cursorName) {
        this.currentDynCurName_ = cursorName;

    }

    protected String getCurrentDynCurName() {

        return this.currentDynCurName_;
    }

    /**
     * The driver call comes first, so the flag is set only if it succeeds; from then on
     * transferStatementProperties copies the id onto each new prepared statement.
     */
    private void setDB2ClientProgramId(String ClientProgramId) throws SQLException {
        ((DB2Statement) physicalStatement_).setDB2ClientProgramId(ClientProgramId);
        this.isClientProgramId_ = true;
    }

    /**
     * Only stored; transferStatementProperties applies it to later prepared statements when it is
     * true.
     */
    private void enableJccDateTimeMutation(boolean jccMutationEnabled) {
        this.jccMutationEnabled_ = jccMutationEnabled;
    }


    /**
     * These setters and getters work only on the local copies. For example, after setMaxRows(50),
     * getMaxRows returns 50 even though the physical statement never received the value.
     */
    private void setEscapeProcessing(boolean escapeProcessing) {
        this.escapeProcessing_ = escapeProcessing;
    }

    private void setQueryTimeout(int queryTimeout) {
        this.queryTimeout_ = queryTimeout;
    }

    private int getQueryTimeout() {
        return this.queryTimeout_;
    }

    private void setMaxFieldSize(int maxFieldSize) {
        this.maxFieldSize_ = maxFieldSize;
    }


    private String getDB2ClientProgramId() throws SQLException {
        return ((DB2Statement) physicalStatement_).getDB2ClientProgramId();
    }

    private int getMaxFieldSize() {
        return this.maxFieldSize_;
    }

    private void setFetchDirection(int fetchDirection) {
        this.fetchDirection_ = fetchDirection;
    }

    private int getFetchDirection() {
        return this.fetchDirection_;
    }

    private void setFetchSize(int fetchSize) {
        this.fetchSize_ = fetchSize;
    }

    private int getFetchSize() {
        return this.fetchSize_;

    }

    private void setMaxRows(int maxRows) {
        this.maxRows_ = maxRows;

    }

    private int getMaxRows() {
        return this.maxRows_;

    }

    /**
     * Requires staticPrepStmtHandle_ to be assigned already. Only non-default values are copied:
     * with maxRows_ 100 and fetchSize_ 0, only setMaxRows(100) is called and the new statement
     * keeps the driver's fetch size.
     */
    private void transferStatementProperties() throws SQLException {
        if (this.maxRows_ != 0) {
            staticPrepStmtHandle_.setMaxRows(this.maxRows_);
        }
        if (this.fetchSize_ != 0) {
            staticPrepStmtHandle_.setFetchSize(this.fetchSize_);

        }
        if (this.fetchDirection_ != ResultSet.FETCH_FORWARD) {
            staticPrepStmtHandle_.setFetchDirection(this.fetchDirection_);
        }
        if (this.escapeProcessing_ == false && this.connectionProxyHandler_.logger_ != null) {
            // escape processing is not transferred, only logged
            this.connectionProxyHandler_.logger_.logp(java.util.logging.Level.WARNING, DataLogger.getShortName(this), "transferStatementProperties", "Escape processing set to false is not passed on to the static statement.");
        }
        if (this.queryTimeout_ != 0) {
            staticPrepStmtHandle_.setQueryTimeout(this.queryTimeout_);
        }
        if (this.maxFieldSize_ != 0) {
            staticPrepStmtHandle_.setMaxFieldSize(this.maxFieldSize_);

        }
        // These casts rely on the prepared statement being a DB2 JCC statement; the client program
        // id is read from the physical statement at transfer time.
        if (jccMutationEnabled_) {
            ((DB2PreparedStatement) staticPrepStmtHandle_).enableJccDateTimeMutation(jccMutationEnabled_);
        }
        if (isClientProgramId_) {
            ((DB2PreparedStatement) staticPrepStmtHandle_).setDB2ClientProgramId(((DB2Statement) physicalStatement_)
                    .getDB2ClientProgramId());
        }
    }


    /**
     * In capture mode 5, records a text batch statement in the static profile helper and adds its
     * key-list index to batchStatements_ for the execution trace. Nothing is recorded in other
     * modes, for SET CURRENT text, or when the non-parameter limit refuses the statement.
     */
    private void captureNonQueryBatchingStmt(String sqlStr, String uncommentedSQL) throws SQLException {
        if (connectionProxyHandler_.getCaptureMode() == 5) {
            Matcher m;
            if (StaticProfileConstants.setCurrentPat.matcher(uncommentedSQL).find()) {
                // SET CURRENT statements are not captured
                return;
            }
            // Handle WHERE CURRENT OF clause statement capture
            String posUpdateCursorName = null;
            // Replace an SQL_CUR pseudo cursor name in the WHERE CURRENT OF clause with the real cursor name
            m = StaticProfileConstants.WCOPat_.matcher(uncommentedSQL);
            // The rewrite is built from the comment-free text, so the rewritten sqlStr also loses
            // its comments; the new cursor name becomes part of the statement key below.
            if (m.find()) {
                posUpdateCursorName = m.group(2);
                // Only a cursor name starting with SQL_CUR is replaced. The whole matched clause
                // becomes " WHERE CURRENT OF " plus the connection's current positioned-update
                // cursor name.
                if (posUpdateCursorName != null && posUpdateCursorName.startsWith("SQL_CUR")) {
                    StringBuffer tempSB = new StringBuffer();
                    posUpdateCursorName = connectionProxyHandler_.getCurrentPosUpdateCursorNameForCapture();
                    m.appendReplacement(tempSB, " WHERE CURRENT OF " + posUpdateCursorName);
                    m.appendTail(tempSB);
                    sqlStr = tempSB.toString();
                }
            }

            // Locking the shared helper keeps the already-captured check, the capture itself and
            // the key-list index lookup consistent when other statements use the same helper.
            synchronized (connectionProxyHandler_.getStaticProfileHelperInstance()) {

                SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sqlStr, resultSetType_, resultSetConcurrency_,
                        resultSetHoldability_, autoGenKeyColNames_, autoGenKeyColIndexes_, autoGenKeyIndicator_);

                // The false argument is passed through to the helper's check; statements already
                // captured take the trace-only branch further down.
                if (!connectionProxyHandler_.getStaticProfileHelperInstance().determineIfStmtAlreadyCaptured(stmtKey,
                        false)) {
                    // Checking eligibility also updates the helper's non-parameter counters, so it
                    // has to run exactly once for each new statement.
                    if (isCapturableNonParameter()) {
                        // A definition trace is built only when both stack depth and trace limit
                        // are nonzero. In execution mode 8 it is always built; otherwise only when
                        // the helper's descriptor map lacks this key.
                        if ((connectionProxyHandler_.getStackTraceDepth() != 0)
                                && (connectionProxyHandler_.getMaxStackTracesCaptured() != 0)) {
                            if ((connectionProxyHandler_.getExecutionMode() == 8)) {
                                this.definitionTraceInfo_ = connectionProxyHandler_.getStaticProfileHelperInstance()
                                        .createMultiLevelTraceInfo(connectionProxyHandler_.getStackTraceDepth(),
                                                connectionProxyHandler_.getPackagePrefixArray());
                            } else if (!((HashMap) connectionProxyHandler_.getStaticProfileHelperInstance()
                                    .getStmtDescriptorMap(connectionProxyHandler_)).containsKey(stmtKey)) {
                                this.definitionTraceInfo_ = connectionProxyHandler_.getStaticProfileHelperInstance()
                                        .createMultiLevelTraceInfo(connectionProxyHandler_.getStackTraceDepth(),
                                                connectionProxyHandler_.getPackagePrefixArray());
                            }
                        }
                        connectionProxyHandler_.getStaticProfileHelperInstance().captureNonQueryStmt(
                                connectionProxyHandler_, sqlStr, null, null,
                                stmtKey, null,
                                posUpdateCursorName,
                                null,
                                this.getCurrentSqlType(), false,
                                this.definitionTraceInfo_, (String[][]) null);

                        this.definitionTraceInfo_ = (String[][]) null; // reset the trace info
                        // The index is looked up after captureNonQueryStmt, so it points at the
                        // position the capture just gave this key.
                        batchStatements_.add(Integer.valueOf(connectionProxyHandler_.getStaticProfileHelperInstance()
                                .getSqlStmtKeyList().indexOf(stmtKey)));
                    }
                    // Statement already captured: record another definition trace while under the limit
                } else if ((connectionProxyHandler_.getStackTraceDepth() != 0)
                        && (connectionProxyHandler_.getMaxStackTracesCaptured() != 0)
                        && ((connectionProxyHandler_.getExecutionMode() == 8)
                                || !((HashMap) connectionProxyHandler_.getStaticProfileHelperInstance()
                                        .getStmtDescriptorMap(connectionProxyHandler_)).containsKey(stmtKey))) {
                    // The list position of the key identifies the statement whose definition
                    // traces are counted and extended.
                    int sqlIndex = connectionProxyHandler_.getStaticProfileHelperInstance().getSqlStmtKeyList()
                            .indexOf(stmtKey);
                    // A limit of -1 means no limit. Otherwise, with a limit of 3 and 3 traces
                    // already stored, neither a trace nor an index is recorded for this execution.
                    if (connectionProxyHandler_.getMaxStackTracesCaptured() == -1
                            || connectionProxyHandler_.getStaticProfileHelperInstance().countDefinitionTraces(sqlIndex)
                                    < (Integer.valueOf(connectionProxyHandler_.getMaxStackTracesCaptured())).intValue()) {
                        String[][] multipleTraceInfo = connectionProxyHandler_.getStaticProfileHelperInstance()
                                .createMultiLevelTraceInfo(connectionProxyHandler_.getStackTraceDepth(),
                                        connectionProxyHandler_.getPackagePrefixArray());

                        connectionProxyHandler_.getStaticProfileHelperInstance().captureTrace(multipleTraceInfo,
                                (String[][]) null, sqlIndex, connectionProxyHandler_.getStackTraceDepth(),
                                connectionProxyHandler_.getMaxStackTracesCaptured(),
                                connectionProxyHandler_.getPackagePrefixArray());

                        batchStatements_.add(Integer.valueOf(connectionProxyHandler_.getStaticProfileHelperInstance()
                                .getSqlStmtKeyList().indexOf(stmtKey)));
                    }
                }
            }
        }
    }

    /**
     * Closes the chained statements in list order. A failure on one is caught and chained to the
     * first failure, so the remaining statements are still closed.
     */
    private void closeBatchingPreparedStmts() throws SQLException {
        if (batchingPrepStmtList_ != null) {
            SQLException sqex = null;
            for (int i = 0; i < batchingPrepStmtList_.size(); i++) {
                try {
                    ((SQLJPreparedStatement) batchingPrepStmtList_.get(i)).close();
                } catch (SQLException s) {
                    if (sqex == null) {
                        sqex = s;
                    } else {
                        sqex.setNextException(s);
                    }
                }
            }
        }
    }

    /**
     * A zero argument keeps the default. For example, resultSetType 0 leaves TYPE_FORWARD_ONLY,
     * while 1004 (TYPE_SCROLL_INSENSITIVE) replaces it.
     */
    private void setConnectionAndRSAttributes(ConnectionProxyHandler connProxyHandler, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability) {
        this.connectionProxyHandler_ = connProxyHandler;
        if (resultSetType != 0) {
            resultSetType_ = resultSetType;
        }
        if (resultSetConcurrency != 0) {
            resultSetConcurrency_ = resultSetConcurrency;
        }
        if (resultSetHoldability != 0) {
            resultSetHoldability_ = resultSetHoldability;
        }
    }

    /**
     * Builds the proxy inside a privileged block by passing this handler as the action, so run()
     * executes with this code's own permissions.
     */
    public Object getDelegateProxy() {
        return java.security.AccessController.doPrivileged(this);
    }

    /**
     * Uses the static loader and interface list cached by the constructor; the returned proxy
     * sends every call to invoke on this handler.
     */
    public Object run() {
        return java.lang.reflect.Proxy.newProxyInstance(proxyClass_.getClassLoader(), implementedInterfaces_, this);
    }

    /**
     * Raised from the constructor with code 10456 before any other field is set.
     */
    private void checkForNullPhysicalStatement() throws SQLException {
        if (physicalStatement_ == null) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages
                    .getText("ERR_PROFILER_STATEMENT_NULL"), null, null, 10456);
        }
    }

    /**
     * Used by the one-argument executeQuery, executeUpdate and execute. The old handle is closed
     * first, and resultSet_ and cursorName_ are cleared before the new handle is requested.
     */
    private void createPrepStmtHandle(String sql) throws SQLException {

        if (staticPrepStmtHandle_ != null) {
            staticPrepStmtHandle_.close();
            resultSet_ = null;
            cursorName_ = null;
        }
        // The connection handler supplies the prepared statement for this text using the stored
        // result set attributes and cursor name.
        staticPrepStmtHandle_ = connectionProxyHandler_.getPrepStmtForThisStmt(sql, resultSetType_,
                resultSetConcurrency_, resultSetHoldability_, cursorName_);
        transferStatementProperties();// transfer properties..
    }



    /**
     * Removes SQL comments outside quoted strings and delimited identifiers. Line comments are
     * dropped up to the line break, which is kept, and each bracket comment, nested ones included,
     * becomes one space. Quoted sections are copied whole, doubled quotes included, so comment
     * markers inside them survive.
     */
    public static String filterComments(String inString, boolean fullparse) {
        // The input is trimmed first, so both the early returns and the scanned result come back
        // without outer whitespace.
        inString = inString.trim();

        // With fullparse false, text not starting with a comment marker comes back unchanged:
        // "SELECT 1 -- x" keeps its trailing comment, while "-- x\nSELECT 1" is scanned.
        if (!fullparse) {
            if ((!inString.startsWith("/*")) && (!inString.startsWith("--"))) {
                return inString;
            }
        }
        // watch for DB2 Xquery calls(!)
        else {
            // With fullparse true, text starting with XQUERY in any case is returned unchanged.
            String tmpStr = inString.toUpperCase();
            if (tmpStr.startsWith("XQUERY")) {
                return inString; // XQUERY statements are returned unchanged
            }

        }

        // currentStart is the next unscanned position and newTokenStart the start of the earliest
        // token found in this pass.
        int tokenType = NO_NEW_TOKEN;
        int newTokenStart = 0;
        int currentStart = 0;
        int endToken = 0;

        StringBuffer returnBuffer = new StringBuffer(inString.length());

        // Flags that we have processed a particular type
        boolean done = false;

        boolean doneSQLLineComment = false;
        boolean doneSQLBracketComment = false;
        boolean doneDelimIdentifier = false;
        boolean doneString = false;

        int indexSQLLineComment = 0;
        int indexSQLBracketComment = 0;
        int indexDelimIdentifier = 0;
        int indexString = 0;

        try {
            // Trace for "SELECT 'a--b' FROM T -- note": "SELECT " is copied, the string "'a--b'"
            // is copied whole, " FROM T " is copied, and the line comment has no line break, so
            // the scan ends with "SELECT 'a--b' FROM T ".
            while (!done) {
                tokenType = NO_NEW_TOKEN;
                // Here, we try to find, for each comment and identifier type...
                // * the next occurrence of that type
                // and save it as a newTokenStart token if
                // * there isn't a newTokenStart token yet
                // * this one has a position earlier than the newTokenStart

                if (!doneSQLLineComment) {
                    indexSQLLineComment = inString.indexOf("--", currentStart);
                    if (indexSQLLineComment > -1) {
                        // * there isn't a newTokenStart token yet
                        tokenType = LINE_COMMENT;
                        newTokenStart = indexSQLLineComment;
                    } else {
                        doneSQLLineComment = true;
                    }
                }

                if (!doneSQLBracketComment) {
                    indexSQLBracketComment = inString.indexOf("/*", currentStart);
                    if (indexSQLBracketComment > -1) {
                        // * this one has a position earlier than the
                        // newTokenStart
                        if (indexSQLBracketComment < newTokenStart || tokenType == NO_NEW_TOKEN) {
                            tokenType = BRACKET_COMMENT;
                            newTokenStart = indexSQLBracketComment;
                        }
                    } else {
                        doneSQLBracketComment = true;
                    }
                }

                if (!doneDelimIdentifier) {
                    indexDelimIdentifier = inString.indexOf("\"", currentStart);
                    if (indexDelimIdentifier > -1) {
                        if (indexDelimIdentifier < newTokenStart || tokenType == NO_NEW_TOKEN) {
                            tokenType = IDENTIFIER;
                            newTokenStart = indexDelimIdentifier;
                        }
                    } else {
                        doneDelimIdentifier = true;
                    }
                }

                if (!doneString) {
                    indexString = inString.indexOf("'", currentStart);
                    if (indexString > -1) {
                        if (indexString < newTokenStart || tokenType == NO_NEW_TOKEN) {
                            tokenType = STRING;
                            newTokenStart = indexString;
                        }
                    } else {
                        doneString = true;
                    }
                }


                // The current piece is everything up to the newTokenStart position
                if (newTokenStart > currentStart) {
                    returnBuffer = returnBuffer.append(inString.substring(currentStart, newTokenStart));
                }

                // on last piece that needs to be appended
                else if (tokenType == NO_NEW_TOKEN && currentStart < inString.length()) {
                    returnBuffer = returnBuffer.append(inString.substring(currentStart));
                }
                // Points one past the token's first character; the quote cases rely on this offset
                // and copy from currentStart - 1 to include the opening quote.
                currentStart = newTokenStart + 1;

                switch (tokenType) {
                case NO_NEW_TOKEN:
                    done = true;
                    break;
                case LINE_COMMENT:
                    // The scan resumes at the earlier of the next "\n" or "\r", so that break
                    // character is copied by the next pass; with neither present, the rest of the
                    // input is dropped.
                    int newLineToken = inString.indexOf("\n", currentStart);
                    int carRtrnToken = inString.indexOf("\r", currentStart);
                    if (carRtrnToken > -1 && newLineToken > -1) {
                        currentStart = carRtrnToken < newLineToken ? carRtrnToken : newLineToken;
                    } else if (carRtrnToken > -1) {
                        currentStart = carRtrnToken;
                    } else if (newLineToken > -1) {
                        currentStart = newLineToken;
                    } else {
                        done = true;
                    }
                    break;
                case BRACKET_COMMENT:
                    currentStart = locateBracketCommentEnd(inString, currentStart);
                    // Append a single ' ' in place of the comment
                    returnBuffer = returnBuffer.append(' ');
                    break;
                //
                // The return SQL string is terminated by the matching double quote character: "
                // Occurrences of "" are part of the string and must NOT terminate the string.
                case IDENTIFIER:
                    // Throws IllegalArgumentException when the closing quote is missing, which
                    // sends the rest of the input, from the opening quote onward, to the output
                    // unchanged.
                    endToken = findMatchQoute(inString, currentStart, "\"");
                    returnBuffer = returnBuffer.append(inString.substring(currentStart - 1, endToken));
                    currentStart = endToken;
                    break;
                //
                // The return SQL string is terminated by the matching single quote character: '
                // Occurrences of '' are part of the string and must NOT terminate the string.
                case STRING:
                    endToken = findMatchQoute(inString, currentStart, "'");
                    returnBuffer = returnBuffer.append(inString.substring(currentStart - 1, endToken));
                    currentStart = endToken;
                    break;
                default:
                }
            }
        } catch (IllegalArgumentException iae) {
            // we got an unbalanced comment, or ?, so return the remaining back to the output stream unchanged.
            returnBuffer = returnBuffer.append(inString.substring(currentStart - 1)); // original start of bad section
        }

        // Also reached from the catch, which appends the unbalanced section from currentStart - 1,
        // the start of the token that failed.
        return returnBuffer.toString();
    }

    // Given the index into the string where a bracket comment starts, return the index into the string where it ends.
    private static int locateBracketCommentEnd(String inString, int currentStart) {
        // currentStart arrives one past the opening "/", so the searches below cannot match the
        // opener itself.
        int startPoint = 0;
        int nestingLevel = 0;
        int nextCloseBracketToken = inString.indexOf("*/", currentStart);
        int nextOpenBracketToken = inString.indexOf("/*", currentStart);
        // Thrown to filterComments, which copies the unclosed comment unchanged.
        if (nextCloseBracketToken == -1) {
            throw new IllegalArgumentException(); // unbalanced comment, caught by filterComments
        }

        if (nextOpenBracketToken == -1 || nextOpenBracketToken > nextCloseBracketToken) { // Not nested
            return nextCloseBracketToken + 2; // end is the index of the */ plus 2
        }

        // Now we have a nested comment so we count nested levels until the end is reached.

        startPoint = nextOpenBracketToken + 2; // Change start position to the end of the nested '/*'
        // Continuing the example: the scan restarts at 7 with level 2, closes at 10 (level 1),
        // then at 15 (level 0), and returns 17, which leaves " d" for the caller.
        nestingLevel = 2; // the outer comment plus the nested one

        do {
            // current position is the position after the last comment delimiter we found (open or close as required by
            // level)
            nextCloseBracketToken = inString.indexOf("*/", startPoint);
            nextOpenBracketToken = inString.indexOf("/*", startPoint);
            if (nextCloseBracketToken == -1) {
                // No comment end while still nested means an unbalanced comment.
                // filterComments catches this exception.
                throw new IllegalArgumentException();
            }
            // A comment end comes first: leave one nesting level, otherwise enter a new one.
            if (nextOpenBracketToken == -1 || nextOpenBracketToken > nextCloseBracketToken) {
                nestingLevel--;
                startPoint = nextCloseBracketToken + 2; // make current position the end of this comment
            } else {
                nestingLevel++;
                startPoint = nextOpenBracketToken + 2; // make current position the start of the nested comment
            }
        } while (nestingLevel > 0);
        return nextCloseBracketToken + 2; // end is the index of the */ plus 2
    }

    // Given the index into the string where a string (or identifier) starts, return the index into the string where it
    // ends.
    private static int findMatchQoute(String inString, int currentStart, String quoteChar) {
        // Returns the index just past the closing quote. A doubled quote counts as text: for
        // "'it''s' x" with currentStart 1, the pair at 3 is skipped and the result is 7.
        boolean innerDone = false;
        int endToken = currentStart;
        while (!innerDone) {
            // Searches from endToken, which moves past each doubled pair, so the pair is never
            // mistaken for the closing quote.
            int nextDoubleQuote = inString.indexOf(quoteChar, endToken);
            if (nextDoubleQuote > -1) {
                // The two-character check separates an escaped quote pair from a real closing
                // quote.
                if (inString.substring(nextDoubleQuote) // The substring at the double quote
                        .startsWith(quoteChar.concat(quoteChar))) {
                    endToken = nextDoubleQuote + 2; // Skip
                } else {
                    endToken = nextDoubleQuote + 1;
                    innerDone = true;
                }
            } else {
                throw new IllegalArgumentException();
            }
        }
        return endToken;
    }

    /**
     * Sets currentSqlType_ from the first pattern that matches, checked in a fixed order: DDL,
     * SELECT, SET, global temporary table, UPDATE, INSERT, DELETE, MERGE, CALL, XQUERY, VALUES.
     * Text matching none becomes OTHERSQL, so the type is set on every call.
     */
    public void findAndSetStatementType(String sqlStr) {

        Matcher setPattern, dgttPattern, updatePattern, insertPattern, deletePattern, callPattern, valuesPattern, mergePattern;

        setPattern = StaticProfileConstants.setPat.matcher(sqlStr);

        dgttPattern = StaticProfileConstants.DeclareGlobalTempTablePat.matcher(sqlStr);
        updatePattern = StaticProfileConstants.UPDATEPat.matcher(sqlStr);
        insertPattern = StaticProfileConstants.INSERTPat.matcher(sqlStr);
        deletePattern = StaticProfileConstants.DELETEPat.matcher(sqlStr);
        mergePattern = StaticProfileConstants.MERGEPat.matcher(sqlStr);
        callPattern = StaticProfileConstants.CALLPat.matcher(sqlStr);
        valuesPattern = StaticProfileConstants.VALUESPat.matcher(sqlStr);

        // DDL is tested first. checkIfDDLStmt also sets the specific DDL type, so this branch only
        // raises isDdl_.
        if (checkIfDDLStmt(sqlStr)) {
            this.isDdl_ = true;
        } else if (StaticProfileCaptureHelper.checkIfSELECT(sqlStr)) {
            setCurrentSqlType(SqlStatementType.QUERY);
            isQuery_ = true;
        } else if (setPattern.find()) {
            setCurrentSqlType(SqlStatementType.SET);

        } else if (dgttPattern.find()) {
            setCurrentSqlType(SqlStatementType.DECLAREGLOBALTEMPTABLE);

        } else if (updatePattern.find()) {
            setCurrentSqlType(SqlStatementType.UPDATE);

        } else if (insertPattern.find()) {
            setCurrentSqlType(SqlStatementType.INSERT);

        } else if (deletePattern.find()) {
            setCurrentSqlType(SqlStatementType.DELETE);

        } else if (mergePattern.find()) {
            setCurrentSqlType(SqlStatementType.MERGE);

        } else if (callPattern.find()) {
            setCurrentSqlType(SqlStatementType.CALL);

        } else if (StaticProfileCaptureHelper.checkIfXQUERY(sqlStr)) {
            setCurrentSqlType(SqlStatementType.XQUERY);
        }

        // checks if the string has the word values in it.
        else if (valuesPattern.find()) {
            // VALUES is tested last among the patterns, so a statement that also matches an
            // earlier pattern receives that earlier type.
            setCurrentSqlType(SqlStatementType.VALUES);
        } else {
            setCurrentSqlType(SqlStatementType.OTHERSQL);

        }
    }


    // Sets the DDL statement type and returns true if the statement is DDL.
    private boolean checkIfDDLStmt(String sql) {

        // Tests CREATE, DROP, ALTER, GRANT, REVOKE, COMMENT, RENAME, then LABEL, and stops at the
        // first match. When nothing matches it returns false and leaves currentSqlType_ as it was.
        Matcher createPattern, dropPattern, alterPattern, grantPattern, revokePattern, commentPattern, labelPattern, renamePattern;

        createPattern = StaticProfileConstants.CREATEPat.matcher(sql);
        dropPattern = StaticProfileConstants.DROPPat.matcher(sql);
        alterPattern = StaticProfileConstants.ALTERPat.matcher(sql);
        grantPattern = StaticProfileConstants.GRANTPat.matcher(sql);
        revokePattern = StaticProfileConstants.REVOKEPat.matcher(sql);
        commentPattern = StaticProfileConstants.COMMENTPat.matcher(sql);
        labelPattern = StaticProfileConstants.LABELPat.matcher(sql);
        renamePattern = StaticProfileConstants.RENAMEPat.matcher(sql);


        if (createPattern.find()) {
            setCurrentSqlType(SqlStatementType.CREATE);
        }

        else if (dropPattern.find()) {
            setCurrentSqlType(SqlStatementType.DROP);

        }

        else if (alterPattern.find()) {
            setCurrentSqlType(SqlStatementType.ALTER);

        }

        else if (grantPattern.find()) {
            setCurrentSqlType(SqlStatementType.GRANT);

        }

        else if (revokePattern.find()) {
            setCurrentSqlType(SqlStatementType.REVOKE);

        }

        else if (commentPattern.find()) {
            setCurrentSqlType(SqlStatementType.COMMENT);

        }

        else if (renamePattern.find()) {
            setCurrentSqlType(SqlStatementType.RENAME);

        }

        else if (labelPattern.find()) {
            setCurrentSqlType(SqlStatementType.LABEL);

        } else {
            return false;
        }


        return true;
    }

    /**
     * Determines if the current statement may be captured. Parameterized, DDL and query statements always may;
     * other statements only while the limit of captured non-parameterized statements is not reached.
     */
    protected boolean isCapturableNonParameter() {
        /*
         * A non-parameterized, non-query statement is eligible for capture if we are below the user-defined limit. If we
         * are going to be capturing it, update the count.
         */
        if (isParameterized_ || isDdl_ || isQuery_)

        {
            // A query is accepted without changing its flag. A parameterized or DDL statement is
            // accepted, and both flags are cleared so the next statement through this handler is
            // judged again.
            if (isQuery_)
                return true;
            else {
                isParameterized_ = false;
                isDdl_ = false;
                return true;

            }
        } else { // Not paramterized, ddl, or a query

            // A value of -1 means no limit on captured non-parameterized statements.
            int count = connectionProxyHandler_.getMaxNonParmSqlCount();

            // With a limit of 2 and a count of 2, the statement is refused and the not-captured
            // counter is raised and reported to the helper. With a limit of 0, the first such
            // statement is refused.
            if (count != -1
                    && connectionProxyHandler_.getStaticProfileHelperInstance().nonParameterizeSqlCount_ >= count) {
                connectionProxyHandler_.getStaticProfileHelperInstance().nonCapturedNonParameterizeSqlCount_++;
                connectionProxyHandler_.getStaticProfileHelperInstance().UpdateNonParameterizedSqlCountNotCaptured(
                        connectionProxyHandler_.getStaticProfileHelperInstance().nonCapturedNonParameterizeSqlCount_);
                return false;

            } else {
                // The count rises before the comparison below, so with a limit of 2 and a count of
                // 1 the count becomes 2, the warning is logged, and this statement is still
                // captured.
                connectionProxyHandler_.getStaticProfileHelperInstance().nonParameterizeSqlCount_++;

                // Indicate when we have reached the max. of nonparameterized qualifying statements
                if (count == connectionProxyHandler_.getStaticProfileHelperInstance().nonParameterizeSqlCount_
                        && connectionProxyHandler_.logger_ != null) {
                    connectionProxyHandler_.logger_.logp(java.util.logging.Level.WARNING, DataLogger.getShortName(this), "isCapturableNonParameter", "The limit of " + count + " captured statements without parameter markers (maxNonParmSQL) is reached.");

                }

                return true;
            }
        }

    }

    /**
     * Set by findAndSetStatementType and checkIfDDLStmt, and passed to the helper when a statement
     * is captured.
     */
    public SqlStatementType getCurrentSqlType() {
        return currentSqlType_;
    }

    public void setCurrentSqlType(SqlStatementType sqlType) {

        currentSqlType_ = sqlType;

    }

    /**
     * Clears the pending batch indexes and restores the section numbers of any multi-row insert
     * handlers left over from an unexecuted DB batch.
     */
    @Override
    public void finalize() throws java.lang.Throwable {
        batchStatements_.clear();
        clearInsertProxyList();
    }

    /**
     * Expects an ArrayList of prepared statements, each either a proxy from this runtime or a DB2
     * JCC prepared statement. Each proxy is captured and replaced in the caller's list by its
     * driver statement, and then the whole list goes to the physical statement's addDBBatch.
     */
    private void addDBBatch(Object list) throws SQLException {

        ArrayList batchList;
        batchList = (ArrayList) list;
        int size = batchList.size();
        Object pstmtObj = null;
        String parameterType = null;
        PreparedStatementProxyHandler proxyHandler = null;

        for (int i = 0; i < size; i++) {

            pstmtObj = batchList.get(i);
            // A proxy's handler must be a PreparedStatementProxyHandler; any other handler type
            // makes the cast below fail.
            if (pstmtObj instanceof Proxy) {

                proxyHandler = (PreparedStatementProxyHandler) java.lang.reflect.Proxy.getInvocationHandler(pstmtObj);

                // Marks the prepared statement's handler as part of a DB batch before capture
                // runs, so its capture logic can tell.
                proxyHandler.isDBBatch_ = true;
                // Only a static statement has a section whose number can be switched to the
                // multi-row insert section.
                if (proxyHandler.isStaticStmt()) {

                    StaticProfileSection staticSection = proxyHandler.getStaticSectionForThisStmt();

                    parameterType = staticSection.getStmtParameterType();
                    if ((parameterType != null && parameterType
                            .equals("MULTI_ROW_PARAMETERS"))) {
                        if (!proxyHandler.isAutoGenPrepStmt()) { // auto-gen keys keep the original section number
                            if (((DB2PreparedStatement) proxyHandler.getUnderlyingPreparedStatement())
                                    .isEligibleForMultiRowInsert()) {
                                // The section now points at its multi-row insert section, and the
                                // driver statement is told to use multi-row insert to match.
                                staticSection.setSectionNumber(staticSection.getMRISection());
                                ((DB2PreparedStatement) proxyHandler.getUnderlyingPreparedStatement())
                                        .setSupportsMultiRowInsert(true);
                                if (insertProxiesForHetroBatch_ == null) {
                                    insertProxiesForHetroBatch_ = new ArrayList<PreparedStatementProxyHandler>();
                                }
                                // clearInsertProxyList restores the original section number after
                                // executeBatch, clearBatch, close or finalize.
                                insertProxiesForHetroBatch_.add(proxyHandler); // section number is restored later
                            }

                        }

                    }
                }

                // Capture runs through the prepared statement's own handler with a null argument
                // before the list entry is replaced.
                proxyHandler.checkAndCaptureNonQueryStmt(null);

                // This changes the caller's list in place, so the driver's addDBBatch receives its
                // own statement objects, not proxies.
                batchList.set(i, proxyHandler.getUnderlyingPreparedStatement());
                // In capture mode 5, the key is rebuilt from the driver's SQL text, the first
                // entry of its statement info, and the handler's own attributes.
                if (connectionProxyHandler_.getCaptureMode() == 5) { // add to batched statements
                    DBPreparedStatementInfoInterface db2StmtInfo = ((DB2PreparedStatement) proxyHandler
                            .getUnderlyingPreparedStatement()).getDBPreparedStatementInfo();
                    SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(db2StmtInfo.getSQLString()[0],
                            proxyHandler.resultSetType_, proxyHandler.resultSetConcurrency_,
                            proxyHandler.resultSetHoldability_, proxyHandler.autoGenKeyColNames_,
                            proxyHandler.autoGenKeyColIndexes_, proxyHandler.autoGenKeyIndicator_);
                    // Remember the statement index for the batch execution trace
                    if ((connectionProxyHandler_.getExecutionMode() == 8)
                            || !((HashMap) connectionProxyHandler_.getStaticProfileHelperInstance()
                                    .getStmtDescriptorMap(connectionProxyHandler_)).containsKey(stmtKey)) {
                        batchStatements_.add(Integer.valueOf(connectionProxyHandler_.getStaticProfileHelperInstance()
                                .getSqlStmtKeyList().indexOf(stmtKey)));
                    }

                }
            }
            // plain (non-proxied) prepared statement
            else {

                // A plain statement is not wrapped in the list; a temporary handler exists only so
                // the statement can be captured.
                PreparedStatement pstmt = (PreparedStatement) pstmtObj;
                DBPreparedStatementInfoInterface db2StmtInfo = ((DB2PreparedStatement) pstmt)
                        .getDBPreparedStatementInfo();
                proxyHandler = new PreparedStatementProxyHandler(connectionProxyHandler_, pstmt, db2StmtInfo
                        .getSQLString()[0], pstmt.getResultSetType(), pstmt.getResultSetConcurrency(), pstmt
                        .getResultSetHoldability(), null, null, 0, null);
                proxyHandler.isDBBatch_ = true;
                proxyHandler.checkAndCaptureNonQueryStmt(null);
                if (connectionProxyHandler_.getCaptureMode() == 5) { // add to batched statements

                    SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(db2StmtInfo.getSQLString()[0], pstmt
                            .getResultSetType(), pstmt.getResultSetConcurrency(), pstmt.getResultSetHoldability(),
                            null, null, 0);
                    // Remember the statement index for the batch execution trace
                    if ((connectionProxyHandler_.getExecutionMode() == 8)
                            || !((HashMap) connectionProxyHandler_.getStaticProfileHelperInstance()
                                    .getStmtDescriptorMap(connectionProxyHandler_)).containsKey(stmtKey)) {

                        batchStatements_.add(Integer.valueOf(connectionProxyHandler_.getStaticProfileHelperInstance()
                                .getSqlStmtKeyList().indexOf(stmtKey)));
                    }
                }

            }

        }

        ((DB2Statement) physicalStatement_).addDBBatch(batchList);
    }

    ///////////////////
    // JDBC Methods
    ///////////////////

    private ResultSet executeQuery(String sql) throws SQLException {
        // Replaces the prepared statement handle and keeps its result set in resultSet_ for later
        // getResultSet calls.
        createPrepStmtHandle(sql);
        resultSet_ = staticPrepStmtHandle_.executeQuery();
        return resultSet_;
    }

    private int executeUpdate(String sql) throws SQLException {
        // resultSet_ is left as createPrepStmtHandle left it: null if an earlier handle was
        // replaced.
        createPrepStmtHandle(sql);
        return staticPrepStmtHandle_.executeUpdate();
    }

    private boolean execute(String sql) throws SQLException {
        createPrepStmtHandle(sql);
        boolean retVal = staticPrepStmtHandle_.execute();
        // Per JDBC, getResultSet returns null when the result is an update count, so resultSet_
        // becomes null in that case.
        resultSet_ = staticPrepStmtHandle_.getResultSet();
        return retVal;
    }

    /**
     * The second argument is the JDBC generated-keys argument, passed unchanged to the
     * connection's prepareStatement. Unlike the one-argument path, the stored cursor name and
     * result set attributes are not passed here.
     */
    private boolean execute(String sql, Object args) throws SQLException {
        boolean retVal = false;
        if (staticPrepStmtHandle_ != null) {
            staticPrepStmtHandle_.close();
            resultSet_ = null;
            cursorName_ = null;
        }
        // Closing and clearing mirrors createPrepStmtHandle; only the way the new statement is
        // obtained differs.
        staticPrepStmtHandle_ = connectionProxyHandler_.prepareStatement(sql, args);
        transferStatementProperties();// transfer properties..
        retVal = staticPrepStmtHandle_.execute();
        resultSet_ = staticPrepStmtHandle_.getResultSet();
        return retVal;
    }

    /**
     * Same sequence as execute(String, Object), except that no result set is kept.
     */
    private int executeUpdate(String sql, Object args) throws SQLException {
        int retVal = 0;
        if (staticPrepStmtHandle_ != null) {
            staticPrepStmtHandle_.close();
            resultSet_ = null;
            cursorName_ = null;
        }
        staticPrepStmtHandle_ = connectionProxyHandler_.prepareStatement(sql, args);
        transferStatementProperties();// transfer properties..
        retVal = staticPrepStmtHandle_.executeUpdate();
        return retVal;
    }

    protected void setCursorName(String cName) throws SQLException {

        // the cursor name is used when the prepared statement is created
        cursorName_ = cName;
    }

    /**
     * Generated keys come from the latest prepared statement when one exists, since executions
     * with SQL text run there.
     */
    private ResultSet getGeneratedKeys() throws SQLException {
        if (staticPrepStmtHandle_ == null) {
            return physicalStatement_.getGeneratedKeys();
        } else {
            return staticPrepStmtHandle_.getGeneratedKeys();
        }
    }

    /**
     * Clears the physical batch, the capture indexes and the multi-row insert switches. If the
     * physical clear throws, those two later clears in the same block are skipped.
     */
    private void clearBatch() throws SQLException {
        SQLException sqex = null;
        try {
            physicalStatement_.clearBatch();
            batchStatements_.clear();
            clearInsertProxyList();
        } catch (SQLException s) {
            sqex = s;
        }

        // In execution mode 7, the chained prepared statements are also closed and forgotten, so
        // the next addBatch starts a new chain.
        if (connectionProxyHandler_.getExecutionMode() == 7) {
            try {
                closeBatchingPreparedStmts();
            } catch (SQLException s) {
                if (sqex != null) {
                    sqex.setNextException(s);
                } else {
                    sqex = s;
                }
            }
            if (batchingPrepStmtList_ != null) {
                batchingPrepStmtList_.clear();
            }
            firstBatchingPrepStmt_ = null;
        }
        // The first failure is thrown only after every step has run, with any later failure
        // chained to it.
        if (sqex != null) {
            throw sqex;
        }
    }

    /**
     * Except in execution modes 8 and 20 or after a DB batch, a pending chain runs through its
     * head and is then closed; with no chain, the physical batch runs. In the other case, the
     * physical batch runs and, in capture mode 5 with a stack depth, an execution trace is
     * recorded.
     */
    private int[] executeBatch() throws SQLException {
        int[] batchCounts = null;
        if ((connectionProxyHandler_.getExecutionMode() != 8)
                && (connectionProxyHandler_.getExecutionMode() != 20) && !isDbBatch_) {
            if (firstBatchingPrepStmt_ != null) {
                SQLException sqex = null;

                try {
                    // An exception is held until the chain has been closed and cleared, so a
                    // failed batch does not leave stale chain state behind.
                    batchCounts = ((SQLJPreparedStatement) firstBatchingPrepStmt_).executeBatch(true);
                } catch (SQLException s) {
                    sqex = s;
                }

                try {
                    closeBatchingPreparedStmts();
                    firstBatchingPrepStmt_ = null;
                } catch (SQLException s) {
                    if (sqex == null) {
                        sqex = s;
                    } else {
                        sqex.setNextException(s);
                    }
                }
                if (batchingPrepStmtList_ != null) {
                    batchingPrepStmtList_.clear();
                }
                if (sqex != null) {
                    throw sqex;
                }
            } else {
                // Reached when no text addBatch has started a chain since the last execution or
                // clear.
                batchCounts = physicalStatement_.executeBatch();
            }
        } else {

            try {
                batchCounts = physicalStatement_.executeBatch();
                // The recorded indexes say which captured statements the execution trace belongs
                // to; without a stack depth no trace is recorded.
                if ((connectionProxyHandler_.getCaptureMode() == 5)
                        && (connectionProxyHandler_.getStackTraceDepth() != 0)) {
                    connectionProxyHandler_.getStaticProfileHelperInstance().captureBatchingExecutionTrace(
                            batchStatements_, connectionProxyHandler_.getStackTraceDepth(),
                            connectionProxyHandler_.getMaxStackTracesCaptured(),
                            connectionProxyHandler_.getPackagePrefixArray());
                    batchStatements_.clear();
                }
            } finally {
                // The finally block clears the indexes and restores switched sections even when
                // the physical batch throws.
                batchStatements_.clear();
                clearInsertProxyList();
            }


        }
        return batchCounts;
    }


    /**
     * Undoes the section switch made in addDBBatch for each remembered handler, then empties the
     * list; an empty or null list does nothing.
     */
    private void clearInsertProxyList() {
        PreparedStatementProxyHandler proxyHandler = null;
        if ((insertProxiesForHetroBatch_ != null) && (insertProxiesForHetroBatch_.size() > 0)) {
            Iterator<PreparedStatementProxyHandler> it = insertProxiesForHetroBatch_.iterator();

            while (it.hasNext()) {
                proxyHandler = it.next();
                StaticProfileSection staticSection = proxyHandler.getStaticSectionForThisStmt();
                // Sets the number back to the section's original statement section number,
                // replacing the multi-row insert section.
                staticSection.setSectionNumber(staticSection.getOriginalStmtSectionNumber());
            }
            insertProxiesForHetroBatch_.clear();
        }

    }
    /**
     * Follows the latest prepared statement when one exists, since that is where text SQL was
     * executed.
     */
    private int getUpdateCount() throws SQLException {
        if (staticPrepStmtHandle_ == null) {
            return physicalStatement_.getUpdateCount();
        } else {
            return staticPrepStmtHandle_.getUpdateCount();
        }
    }

    /**
     * Closes the prepared statement handle, drops the capture state, closes the chained
     * statements, and then the physical statement. An exception from any step stops the steps
     * after it.
     */
    private void close() throws SQLException {
        if (staticPrepStmtHandle_ != null) {
            staticPrepStmtHandle_.close();
        }
        batchStatements_.clear();
        clearInsertProxyList();
        staticPrepStmtHandle_ = null;
        closeBatchingPreparedStmts();
        physicalStatement_.close();
    }



    /**
     * In capture mode 5, the statement's type is determined from its comment-free text first.
     * Outside execution modes 8 and 20, the text is prepared and chained onto the first batched
     * statement. In those two modes, the text, or its replacement, goes into the physical batch
     * and may be captured.
     */
    private void addBatch(String sql) throws SQLException {
        String uncommentedSQL = null;
        String processedSQL = null;

        if (connectionProxyHandler_.getCaptureMode() == 5) {
            // Only leading comments are stripped here, because filterComments is called with
            // fullparse false.
            uncommentedSQL = filterComments(sql, false); // remove simple comments
            findAndSetStatementType(uncommentedSQL);
            // The current handle is closed and dropped, so calls not handled by invoke go to the
            // physical statement until a new handle exists.
            if (staticPrepStmtHandle_ != null) {
                staticPrepStmtHandle_.close();
                staticPrepStmtHandle_ = null;

            }
        }

        if ((connectionProxyHandler_.getExecutionMode() != 8)
                && (connectionProxyHandler_.getExecutionMode() != 20)) {

            // Each batched text gets its own prepared statement, with the stored attributes,
            // cursor name and settings.
            staticPrepStmtHandle_ = connectionProxyHandler_.getPrepStmtForThisStmt(sql,
                    resultSetType_, resultSetConcurrency_, resultSetHoldability_, cursorName_);
            transferStatementProperties();// transfer properties..
            // The handle must be a proxy from this runtime; the invocation handler gives access to
            // its static section and driver statement.
            staticPrepStmtProxyHandle_ = (PreparedStatementProxyHandler) java.lang.reflect.Proxy
                    .getInvocationHandler(staticPrepStmtHandle_);
            // The first batched statement becomes the chain head, and executeBatch later runs the
            // whole chain through it.
            if (firstBatchingPrepStmt_ == null) {
                firstBatchingPrepStmt_ = staticPrepStmtProxyHandle_.getUnderlyingPreparedStatement();
            }
            // A statement without a static section is rejected with code 10501, which refers to
            // dynamic statement batching in static mode.
            if (staticPrepStmtProxyHandle_ != null
                    && staticPrepStmtProxyHandle_.getStaticSectionForThisStmt() == null) {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText(
                        "ERR_PROFILER_DYNAMIC_STMT_BATCHING_IN_STATIC_MODE", staticPrepStmtProxyHandle_
                                .getSqlString()), null, null, 10501);
            }
            ((SQLJPreparedStatement) firstBatchingPrepStmt_)
                    .addBatch((SQLJPreparedStatement) staticPrepStmtProxyHandle_.getUnderlyingPreparedStatement());
            if (batchingPrepStmtList_ == null) {
                batchingPrepStmtList_ = new ArrayList();
            }
            // The proxy is kept so closeBatchingPreparedStmts can close it after the batch.
            batchingPrepStmtList_.add(staticPrepStmtHandle_);
        } else {

            // A statement key is built only when captured-only checking or dynamic SQL replacement
            // is enabled.
            if ((connectionProxyHandler_.getCapturedOnly()) || (connectionProxyHandler_.getEnableDynamicSQLReplacement())) {
                SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sql, resultSetType_, resultSetConcurrency_,
                        resultSetHoldability_, autoGenKeyColNames_, autoGenKeyColIndexes_, autoGenKeyIndicator_);
                // Captured-only checking consults the helper's records with the key built above.
                if (connectionProxyHandler_.getCapturedOnly()) {
                    connectionProxyHandler_.checkForCapturedOnly(stmtKey);
                }
                // Replacement SQL is looked up in execution mode 8, or when the helper's
                // descriptor map lacks this key.
                if (connectionProxyHandler_.getEnableDynamicSQLReplacement()
                        && ((connectionProxyHandler_.getExecutionMode() == 8) || !((HashMap) connectionProxyHandler_
                                .getStaticProfileHelperInstance().getStmtDescriptorMap(connectionProxyHandler_))
                                .containsKey(stmtKey))) {
                    processedSQL = connectionProxyHandler_.getStaticProfileHelperInstance().getProcessedSQL(stmtKey);
                }
            }

            // A null or blank replacement falls back to the original text; for example, "   "
            // leads to the original sql being added.
            if ((processedSQL != null) && !processedSQL.trim().equals("")) {
                physicalStatement_.addBatch(processedSQL);
            } else {
                processedSQL = sql;
                physicalStatement_.addBatch(processedSQL);
            }
            if (connectionProxyHandler_.getCaptureMode() == 5) {

                // In capture mode 5, the type was already set at the top of the method, so this
                // branch does not run again.
                if (null == uncommentedSQL) {
                    uncommentedSQL = filterComments(sql, false); // remove simple comments now
                    findAndSetStatementType(uncommentedSQL);
                }
                // capture non-query statements when statement batching is ON, or DDL statements
                if (!currentSqlType_.isQuery()) {
                    // Non-query text is captured only when statement batching is ON or its type is
                    // a DDL tag; the original, commented text is passed along with the uncommented
                    // one.
                    if (connectionProxyHandler_.getStatementBatch().equalsIgnoreCase("ON")
                            || StaticProfileCaptureHelper.isDDLStatementTag(this.getCurrentSqlType())) {
                        captureNonQueryBatchingStmt(sql, uncommentedSQL);
                    }
                }
            }

        }

    }

    /**
     * Advances the statement that ran last. resultSet_ is refreshed from that same statement, so a
     * following getResultSet returns the new result, or null when there are no more results.
     */
    protected boolean getMoreResults() throws SQLException {
        boolean more;
        if (staticPrepStmtHandle_ == null) {
            more = physicalStatement_.getMoreResults();
        } else {
            more = staticPrepStmtHandle_.getMoreResults();
        }

        // no more results: drop the current resultset
        if (!more) {
            resultSet_ = null;
        } else {
            // The result set is read again from the statement that was advanced, not kept from
            // before the call.
            resultSet_ = (staticPrepStmtHandle_ == null) ? physicalStatement_.getResultSet() : staticPrepStmtHandle_.getResultSet();
        }
        return more;
    };

    /**
     * Same as getMoreResults(), but passes the JDBC action, such as keeping or closing the current
     * result, to the statement.
     */
    protected boolean getMoreResults(int action) throws SQLException {
        boolean more;
        if (staticPrepStmtHandle_ == null) {
            more = physicalStatement_.getMoreResults(action);
        } else {
            more = staticPrepStmtHandle_.getMoreResults(action);
        }

        if (!more) {
            resultSet_ = null;
        } else {
            // As in the no-argument form, resultSet_ must follow the advanced statement, because
            // invoke serves getResultSet from this field.
            resultSet_ = (staticPrepStmtHandle_ == null) ? physicalStatement_.getResultSet() : staticPrepStmtHandle_.getResultSet();
        }
        return more;
    };

}
