package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2ResultSet;
import com.ibm.db2.jcc.DBMetaData;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.db2.jcc.DBProfilerResultSet;
import com.ibm.db2.jcc.SQLJPreparedStatement;
import com.ibm.db2.jcc.SQLJResultSet;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Invocation handler that wraps a physical ResultSet and handles close, getCursorName
 * and positioned insert, update and delete for static profiling.
 */
public class ResultSetProxyHandler implements InvocationHandler, PrivilegedAction<Object> {

    private PreparedStatementProxyHandler prepStmtProxyHandler_;

    private ResultSet physicalResultSet_;

    protected String staticProfileCursorName_;

    protected String cursorName_;

    private boolean isCurrentForPosUpdate_;

    private static Class[] implementedInterfaces_ = null;

    private static Class proxyClass_ = null;

    private long queryInstanceId_;

    // Defaults: forward-only, read-only, cursors held over commit.
    protected int resultSetType_ = ResultSet.TYPE_FORWARD_ONLY;

    protected int resultSetConcurrency_ = ResultSet.CONCUR_READ_ONLY;

    protected int resultSetHoldability_ = ResultSet.HOLD_CURSORS_OVER_COMMIT;

    /**
     * ResultSetProxyHandler constructor
     * @param prepStmtProxyHandler - handler of the statement that produced the ResultSet.
     * @param rs - physical ResultSet object.
     */
    protected ResultSetProxyHandler(PreparedStatementProxyHandler prepStmtProxyHandler, ResultSet rs, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, String cursorName, String staticProfileCName) throws SQLException {

        physicalResultSet_ = rs;
        checkForNullResultSet();
        prepStmtProxyHandler_ = prepStmtProxyHandler;
        resultSetType_ = resultSetType;
        resultSetConcurrency_ = resultSetConcurrency;
        resultSetHoldability_ = resultSetHoldability;
        cursorName_ = cursorName;
        // Without a separate static profile name, the cursor name also serves as the key into the
        // static cursor map and as the capture cursor name.
        staticProfileCursorName_ = (staticProfileCName == null) ? cursorName : staticProfileCName;
        // This cast requires the physical ResultSet to be an SQLJResultSet. Any other driver class
        // fails here with a ClassCastException.
        queryInstanceId_ = ((SQLJResultSet) physicalResultSet_).getQueryInstanceIdentifier();
        // Since statement has been prepared to Update this resultset, make isCurrentForPosUpdate_ true
        if (resultSetConcurrency_ == ResultSet.CONCUR_UPDATABLE)
            isCurrentForPosUpdate_ = true;

        // The proxy class and its interfaces are determined from the first
        // ResultSet and cached for all ResultSet proxies.
        if (proxyClass_ == null || implementedInterfaces_ == null) {
            // The static caches are filled only once, from whichever ResultSet arrives first.
            // Later ResultSets of another class still get proxies built from the first class's
            // loader and interfaces.
            proxyClass_ = physicalResultSet_.getClass();
            implementedInterfaces_ = prepStmtProxyHandler.getConnectionProxyHandler().getAllImplementedInterfaces(proxyClass_);
        }
    }

    /**
     * This method will be called each time the resultSet's method is called.
     *
     * @param proxyObj -
     *            the proxy object executing the method
     * @param method -
     *            the method object being executed
     * @param args -
     *            a list of arguments actually passed to the method
     * @return the result of the invoked method
     */
    public Object invoke(Object proxyObj, Method method, Object[] args) throws Throwable {
        // Every call on this proxy is serialized on the physical connection, so result-set work,
        // statement creation and capture for one connection never interleave.
        synchronized (prepStmtProxyHandler_.connectionProxyHandler_.physicalConnection_) {

            Object retVal = null;
            String methodName = method.getName();

            try {

                if (prepStmtProxyHandler_.connectionProxyHandler_.driverTraceOn_) {
                    prepStmtProxyHandler_.connectionProxyHandler_.driverLogWriter_.println(ConnectionProxyHandler.tracePrefix_ + '[' + this + "][invoke] "
                            + methodName + " enter...");
                }
                if (prepStmtProxyHandler_.connectionProxyHandler_.logger_ != null) {
                    DataLogger.enter(prepStmtProxyHandler_.connectionProxyHandler_.logger_, this, "invoke: " + methodName);
                }

//              Common handling for close 
                if (methodName.equals("close")) {
                	close();
                }
                
//            Common handling for getCursorName()
                else if (methodName.equals("getCursorName")) {
                	retVal = getCursorName();
                }
                else if (methodName.equals("updateRow")) {
                    updateRow();
                }
                else if (methodName.equals("insertRow")) {
                    insertRow();
                }
                else if (methodName.equals("deleteRow")) {
                    deleteRow();
                }
                else {
                    // close, getCursorName, updateRow, insertRow and deleteRow skip the physical
                    // ResultSet. Every other method is forwarded here, and its value is returned.
                    retVal = method.invoke(physicalResultSet_, args);
                }
            } catch (InvocationTargetException ite) {
                // The reflective wrapper is removed so callers see the driver's own exception
                // type, such as SQLException, and not InvocationTargetException.
                Throwable targetException = ite.getTargetException();

                DataLogger.logThrowable(prepStmtProxyHandler_.connectionProxyHandler_.logger_, targetException);

                // Throw the actual exception that occurred (e.g. SQLException)
                throw targetException;

            } catch (IllegalAccessException iae) {
                // An IllegalAccessException is rethrown as an unchecked runtime exception carrying
                // the method name, so it needs no declaration on the proxied interface.
                throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
                        Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae, 10451);
            }

            if (prepStmtProxyHandler_.connectionProxyHandler_.driverTraceOn_) {
                prepStmtProxyHandler_.connectionProxyHandler_.driverLogWriter_.println(ConnectionProxyHandler.tracePrefix_ + '[' + this + "][invoke] "
                        + methodName + " exit...");
            }
            if (prepStmtProxyHandler_.connectionProxyHandler_.logger_ != null) {
                DataLogger.exit(prepStmtProxyHandler_.connectionProxyHandler_.logger_, this, "invoke: " + methodName, retVal);
            }

            return retVal;
        }
    }

    /**
     * This method will check to make sure that our underlying
     * physical ResultSet object is not null.  If it is null we throw
     * a SQLException with a message saying that the physical ResultSet
     * instance is null.
     *
     * @exception SQLException - thrown when the physical ResultSet is null.
     */
    private void checkForNullResultSet() throws SQLException {

        if (physicalResultSet_ == null) {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                    Messages.getText("ERR_PROFILER_UNDERLYING_RESULTSET_IS_NULL"), null, null, 10452);
        }
    }

    /**
     *  Method getUnderlyingResultSet retrieves the
     *  physical ResultSet.
     *
     * @return ResultSet
     */
    protected ResultSet getUnderlyingResultSet() {
        return physicalResultSet_;
    }

    /**
     *  Method isCurrentForPositionUpdate
     *  Returns whether this ResultSet is the current one for positioned updates on its cursor.
     *  The flag is set for updatable ResultSets and when getCursorName() is invoked on
     *  a ResultSet of a static statement.
     * @return boolean
     * */
    protected boolean isCurrentForPositionUpdate() {
        return isCurrentForPosUpdate_;
    }

    /**
     * This method will return a proxy for the ResultSet.
     * @return a proxy for the invoked method
     */
    public Object getDelegateProxy() {
        return AccessController.doPrivileged(this);
    }

    /**
     * This method will be invoked within the doPrivileged method
     * and will return a proxy for the ResultSet object.
     *
     * @return a proxy for the ResultSet object
     */
    public Object run() {
        return Proxy.newProxyInstance(proxyClass_.getClassLoader(), implementedInterfaces_, this);
    }

    public long getQueryInstanceId() {
        return queryInstanceId_;
    }

    /**
     *  Method to extract various fields of the prepared statement representing an
	 *  executed positioned update statement and generate a SqlStatementKey for this statement.
	 *  Then the stmt is captured by calling the appropriate method inthe StaticProfileHelper class.
	 *
     * @throws SQLException
     */
    private void capturePosUpdateStmt(DBMetaData dbMetaData, String sqlStr, SqlStatementType stmtType) throws SQLException {

        // Locking the shared helper keeps the already-captured check and the capture together, so
        // two threads cannot both record the same new statement.
        synchronized (prepStmtProxyHandler_.connectionProxyHandler_.getStaticProfileHelperInstance()) {
            // The key is built with forward-only, read-only and holdability 1, whatever this
            // ResultSet's own attributes are. A positioned statement is therefore captured once
            // per SQL text.
            SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sqlStr, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 1, null, null, 0);

            // Pos. Update stmt is new, not already captured: capture it with its trace info
            if (!prepStmtProxyHandler_.connectionProxyHandler_.getStaticProfileHelperInstance().determineIfStmtAlreadyCaptured(stmtKey, false)) {
                // Check positioned update and delete stmts for a rowset clause and log it
                if (SqlStatementType.UPDATE == stmtType || SqlStatementType.DELETE == stmtType)
                    prepStmtProxyHandler_.checkForExistenceOfRowsetAndLog(sqlStr, "updateRow", sqlStr);

                String[][] executionTraceInfo = null;
                String[][] definitionTraceInfo = null;
                // Trace information is built only when both the maximum trace count and the stack
                // depth are non-zero. Otherwise both arrays stay null.
                if (prepStmtProxyHandler_.connectionProxyHandler_.getMaxStackTracesCaptured().intValue() != 0) {
                    if (prepStmtProxyHandler_.connectionProxyHandler_.getStackTraceDepth().intValue() != 0) {
                        executionTraceInfo = prepStmtProxyHandler_.connectionProxyHandler_.getStaticProfileHelperInstance().createMultiLevelTraceInfo(
                                prepStmtProxyHandler_.connectionProxyHandler_.getStackTraceDepth(), prepStmtProxyHandler_.connectionProxyHandler_.getPackagePrefixArray());
                        // The definition trace reuses the execution trace array, so both describe
                        // the same call site.
                        if (definitionTraceInfo == null)
                            if (executionTraceInfo != null)
                                definitionTraceInfo = executionTraceInfo;
                    }
                }
                prepStmtProxyHandler_.connectionProxyHandler_.getStaticProfileHelperInstance().captureNonQueryStmt(prepStmtProxyHandler_.connectionProxyHandler_, sqlStr,
                        (com.ibm.db2.jcc.SQLJColumnMetaData) dbMetaData, null, // stmt is never batched
                        stmtKey, null, // pos. update stmt has no values
                        cursorName_, null, // no statementName for pos update stmts
                        stmtType, false, definitionTraceInfo, executionTraceInfo);
            }
            else {
                // Stmt already captured - only record the stack trace of this execution
                    if (prepStmtProxyHandler_.connectionProxyHandler_.getStackTraceDepth().intValue() != 0) {
                        if (prepStmtProxyHandler_.connectionProxyHandler_.getMaxStackTracesCaptured().intValue() != 0) {
                            String[][] multipleTraceInfo = prepStmtProxyHandler_.connectionProxyHandler_.getStaticProfileHelperInstance().createMultiLevelTraceInfo(
                                    prepStmtProxyHandler_.connectionProxyHandler_.getStackTraceDepth(), prepStmtProxyHandler_.connectionProxyHandler_.getPackagePrefixArray());

                            // The trace is attached by the key's position in the helper's key
                            // list. The same key fields must be used here as when the statement
                            // was first captured, or the lookup will not match.
                            prepStmtProxyHandler_.connectionProxyHandler_.getStaticProfileHelperInstance().captureTrace(multipleTraceInfo, multipleTraceInfo,
                                    prepStmtProxyHandler_.connectionProxyHandler_.getStaticProfileHelperInstance().getSqlStmtKeyList().indexOf(stmtKey),
                                    prepStmtProxyHandler_.connectionProxyHandler_.getStackTraceDepth(),
                                    Integer.valueOf(prepStmtProxyHandler_.connectionProxyHandler_.getMaxStackTracesCaptured().intValue()), prepStmtProxyHandler_.connectionProxyHandler_.getPackagePrefixArray());
                        }
                    }
            }
        }
    } 

    /**
     * Creates a proxied PreparedStatement for a positioned statement when running in
     * execution mode 7 or 20 with a static profile capture file.
     *
     * @param sql - the positioned statement string
     * @return the PreparedStatement proxy, or null if none was created
     * @throws SQLException
     */
    private PreparedStatement getPosUpdatePrepStmtProxy(String sql) throws SQLException {

        // A null return means no static section matched and the mode is not 20. The callers then
        // unwrap a null proxy.
        PreparedStatement ps = null;
        int rsType = ResultSet.TYPE_FORWARD_ONLY;
        int rsConcurrency = ResultSet.CONCUR_READ_ONLY;
        // The holdability 1 and forward-only/read-only values must match the key used at capture,
        // or the static section lookup misses.
        int rsHoldability = 1;
        StaticProfileSection staticSection = null;

        if ((prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 7)
                || (prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 20)) {

            // Static compile has been used - need to generate a static PreparedStatement instance.
            if (prepStmtProxyHandler_.connectionProxyHandler_.getStaticProfileCaptureFileName() != null) {
                // Strip the rowset clause before looking up the static section
                sql = removeRowsetFromSQL(sql, null, false);
                // The key is built from the SQL after the rowset clause is removed. For example,
                // "UPDATE T SET C=? WHERE CURRENT OF C1 FOR ROW ? OF ROWSET" is looked up as
                // "UPDATE T SET C=? WHERE CURRENT OF C1".
                SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sql, rsType, rsConcurrency, rsHoldability, null, null, 0);
                staticSection = prepStmtProxyHandler_.connectionProxyHandler_.getStaticSectionFromMap(stmtKey);
                if (staticSection != null) {
                    ps = prepStmtProxyHandler_.connectionProxyHandler_.getStaticPreparedStmtForSection(sql, staticSection);

                    // The new handler shares this connection's handler, so its calls lock the same
                    // physical connection.
                    PreparedStatementProxyHandler psProxy = new PreparedStatementProxyHandler(prepStmtProxyHandler_.connectionProxyHandler_, ps, sql, rsType,
                            rsConcurrency, rsHoldability, null, null, 0, staticSection);
                    // The statement is handed out as a proxy. Callers reach the physical SQLJ
                    // statement through its invocation handler.
                    ps = (PreparedStatement) psProxy.getDelegateProxy();

                }
                if (ps == null) {
                    // This is called with ps still null, so that the missing static statement is
                    // reported before any fallback is tried.
                    prepStmtProxyHandler_.connectionProxyHandler_.checkForStaticPreparedStatementNotFound(sql, ps, stmtKey);
                    // In execution mode 20 fall back to a dynamic prepared statement
                    if(prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 20){
                        // The dynamic statement is prepared against the static section of the
                        // statement that opened this cursor, not against a section for the
                        // positioned SQL.
                        ps = prepStmtProxyHandler_.connectionProxyHandler_.getDynamicPosUpdateStmtForStaticCursor(sql, prepStmtProxyHandler_.getStaticSectionForThisStmt());
                        PreparedStatementProxyHandler psProxy = new PreparedStatementProxyHandler(prepStmtProxyHandler_.connectionProxyHandler_, ps, sql, rsType,
                                rsConcurrency, rsHoldability, null, null, 0, null); // no static section
                        ps = (PreparedStatement) psProxy.getDelegateProxy();
                    }
                }
            }
        }
        return ps;

    }

     /**
     * Removes the cursor from the updatable cursor map, closes the underlying ResultSet
     * and unregisters this proxy from the static cursor position update map.
     * @throws SQLException
     */
    public void close() throws SQLException {

    	// Remove the cursor name of this ResultSet from the updatableRSCurMap.
		prepStmtProxyHandler_.connectionProxyHandler_.getUpdatableRSCurMap().remove(cursorName_);

        // The updatable cursor entry is removed before the physical close, so the name is freed
        // even if the close throws. The static map entry below is dropped only when the close
        // succeeds.
        physicalResultSet_.close();
        
        //Remove this RS proxy object for its cursor from staticCursorPositionUpdateMap
        prepStmtProxyHandler_.connectionProxyHandler_.staticCursorPositionUpdateMap_.removeRSProxyForCursor(cursorName_, this);
    }
    
	 /**
     *  For a static statement, marks this ResultSet as current for positioned updates on
     *  its cursor and returns the cursor name. Otherwise returns the cursor name of the
     *  physical ResultSet.
	* 
	* @throws SQLException 
	*/
    private String getCursorName() throws SQLException {

        ResultSetProxyHandler rxp;
        // If this is a static profiling statement then return cursorName otherwise return the physical resultset's
        // cursor name
        if (prepStmtProxyHandler_.isStaticStmt()) {

                    // The list holds every open ResultSet proxy registered under the static
                    // profile cursor name. Several can share one name.
                    List RSProxyList = prepStmtProxyHandler_.connectionProxyHandler_.staticCursorPositionUpdateMap_.getAllRSProxiesForCursor(staticProfileCursorName_);
                    if (RSProxyList != null) {
                        Iterator iter = RSProxyList.iterator();
                        // Of all ResultSet proxies on this cursor, only this one gets
                        // isCurrentForPosUpdate_ set to true; all others are set to false.
                        if (iter != null) {
                            while (iter.hasNext()) {
                                rxp = (ResultSetProxyHandler) iter.next();
                                // Exactly one proxy per cursor name is marked current, namely the
                                // last one on which getCursorName was called. Positioned
                                // statements are then routed to that ResultSet.
                                if (rxp.equals(this))
                                        rxp.isCurrentForPosUpdate_ = true;
                                else
                                        rxp.isCurrentForPosUpdate_ = false;
                            }
                        }
                    }
                    // Return the cursor name that is associated with the ResultSet from the static profile section. 
                    return cursorName_;
                } else {
                    // For an updatable resultset, record the cursor name for capture
                    if (resultSetConcurrency_ == ResultSet.CONCUR_UPDATABLE)
                        prepStmtProxyHandler_.connectionProxyHandler_.setCurrentPosUpdateCursorNameForCapture(staticProfileCursorName_);
                    // Return the actual cursor put in by the driver
                    return physicalResultSet_.getCursorName();
                }
            }


    /**
     *  This method will either call DB2 driver directly to insert the row in the ResultSet or it will
     *  bind a prepared statement to the positioned statement string we received from DB2 and then call DB2 driver.
     *  In capture mode the positioned statement is captured.
     * @throws SQLException
     */
    public void insertRow() throws SQLException {
 
        PreparedStatement psProxy = null;
        try {

            if ((prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 7)
                    || (prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 20)) {
                // A static statement at run time needs a prepared statement for the positioned statement.

                if (prepStmtProxyHandler_.isStaticStmt()) {
                    // Position-code 1 asks the driver for the positioned insert text. Update uses
                    // 2 and delete uses 3.
                    String sqlStr = ((DBProfilerResultSet) physicalResultSet_).getPositionedCursorSQLString(1);
                    psProxy = getPosUpdatePrepStmtProxy(sqlStr);
                    ((DBProfilerResultSet) physicalResultSet_).insertRow((SQLJPreparedStatement) ((PreparedStatementProxyHandler) Proxy.getInvocationHandler(psProxy)).getUnderlyingPreparedStatement());
                } else
                    physicalResultSet_.insertRow();
            } else
                physicalResultSet_.insertRow();

            // Capture runs only after the driver call succeeds, so a failed insert is never
            // recorded.
            if (prepStmtProxyHandler_.connectionProxyHandler_.getCaptureMode() == 5) // capture mode
            	checkAndCapturePosUpdateStmt(psProxy, SqlStatementType.INSERT);

        } finally {
            // The prepared statement made for this one positioned operation is closed on both
            // success and failure, so it never outlives the call.
            if (psProxy != null)
                psProxy.close();
        }
    }

    /**
     *  This method will either call DB2 driver directly to update the row in the ResultSet or it will
     *  bind a prepared statement to the positioned statement string we received from DB2 and then call DB2 driver.
     *  In capture mode the positioned statement is captured.
      * @throws SQLException
     */
    private void updateRow() throws SQLException {

        PreparedStatement psProxy = null;
        try {

            if ((prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 7)
                    || (prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 20)) {
                // A static statement at run time needs a prepared statement for the positioned statement.
                if (prepStmtProxyHandler_.isStaticStmt()) {
                    String sqlStr = ((DBProfilerResultSet) physicalResultSet_).getPositionedCursorSQLString(2);
                    // When the static statement has no matching section outside mode 20, psProxy
                    // is null and the unwrap on the next line fails.
                    psProxy = getPosUpdatePrepStmtProxy(sqlStr);
                    ((DBProfilerResultSet) physicalResultSet_).updateRow((SQLJPreparedStatement) ((PreparedStatementProxyHandler) Proxy.getInvocationHandler(psProxy)).getUnderlyingPreparedStatement());
                } else
                    physicalResultSet_.updateRow();
            } else
                physicalResultSet_.updateRow();

            if (prepStmtProxyHandler_.connectionProxyHandler_.getCaptureMode() == 5)
            	checkAndCapturePosUpdateStmt(psProxy, SqlStatementType.UPDATE);

        } finally {
            if (psProxy != null)
                psProxy.close();
        }
    }

    /**
     *  This method will either call DB2 driver directly to delete the row in the ResultSet or it will
     *  bind a prepared statement to the positioned statement string we received from DB2 and then call DB2 driver.
     *  In capture mode the positioned statement is captured.
     * @throws SQLException
     */
    private void deleteRow() throws SQLException {

        PreparedStatement psProxy = null;
        try {

            if ((prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 7)
                    || (prepStmtProxyHandler_.connectionProxyHandler_.getExecutionMode() == 20)) {
                // A static statement at run time needs a prepared statement for the positioned statement.
                if (prepStmtProxyHandler_.isStaticStmt()) {
                    String sqlStr = ((DBProfilerResultSet) physicalResultSet_).getPositionedCursorSQLString(3);
                    psProxy = getPosUpdatePrepStmtProxy(sqlStr);
                    ((DBProfilerResultSet) physicalResultSet_).deleteRow((SQLJPreparedStatement) ((PreparedStatementProxyHandler) Proxy.getInvocationHandler(psProxy)).getUnderlyingPreparedStatement());
                } else
                    physicalResultSet_.deleteRow();
            } else
                physicalResultSet_.deleteRow();

            if (prepStmtProxyHandler_.connectionProxyHandler_.getCaptureMode() == 5)
            	checkAndCapturePosUpdateStmt(psProxy, SqlStatementType.DELETE);

        } finally {
            if (psProxy != null)
                psProxy.close();
        }
    }

	/**
	 * Capture positioned insert, update or delete stmts.
	 * The stmt is captured when no prepared stmt was created or the prepared stmt is not static.
	 * @param ps - prepared statement created for the positioned stmt, may be null.
	 * @param posUpdateMode - INSERT, UPDATE or DELETE
	 * @throws SQLException
	 */
    private void checkAndCapturePosUpdateStmt(PreparedStatement ps, SqlStatementType posUpdateMode) throws SQLException {

        PreparedStatementProxyHandler psHandlerForWCO = null;

        // Only proxies made by this package have a PreparedStatementProxyHandler behind them. A
        // plain driver statement is treated as neither static nor null and is not captured.
        if (ps != null && Proxy.isProxyClass(ps.getClass()))
            psHandlerForWCO = (PreparedStatementProxyHandler) Proxy.getInvocationHandler(ps);

        // non-static prepared statement or static cursor (ps is null)
        if ((psHandlerForWCO != null && psHandlerForWCO.isStaticStmt() == false) || (ps == null)) {

        	DBPreparedStatementInfoInterface pstmtInfo = null;
        	
        	//Call appropriate DB2 extensions to get correct prepared statement info fields
        	if (SqlStatementType.DELETE == posUpdateMode) 
        		pstmtInfo = ((DB2ResultSet )physicalResultSet_).getPositionedDeletePrepStmt();
        	else if (SqlStatementType.INSERT == posUpdateMode)
        		pstmtInfo = ((DB2ResultSet )physicalResultSet_).getPositionedInsertPrepStmt();
        	else if  (SqlStatementType.UPDATE == posUpdateMode)
       		 pstmtInfo = ((DB2ResultSet )physicalResultSet_).getPositionedUpdatePrepStmt();
        	
           	// This line assumes one of the three modes above. Any other mode leaves pstmtInfo
           	// null.
           	DBMetaData dbMetaData = pstmtInfo.getDBParameterMetaData();

            // Only the first SQL string returned by the driver is captured.
            String psString = pstmtInfo.getSQLString()[0];

            // An INSERT has no WHERE CURRENT OF clause and no rowset clause, so its text is
            // captured unchanged.
            if (SqlStatementType.INSERT != posUpdateMode) {
	            // Replace the cursor name DB2 placed into the statement with the real cursor name
	            if (!prepStmtProxyHandler_.isStaticStmt()) {
	                // The driver's generated cursor name is swapped for the application's cursor
	                // name, so the captured text matches what the application would issue.
	                String s[] = prepStmtProxyHandler_.connectionProxyHandler_.replacePosUpdateCursorName(psString, cursorName_, (short) 7);
	                psString = s[0];
	            }
	
	            // Remove the FOR ROW ? OF ROWSET clause
	            psString = removeRowsetFromSQL(psString, dbMetaData, true);
            }

            capturePosUpdateStmt(dbMetaData, psString, posUpdateMode);
        }
    }

    private String removeRowsetFromSQL(String sql, DBMetaData dbMetaData, boolean capturePhase) throws SQLException {

        // Strip FOR ROW ? OF ROWSET; in the capture phase the rowset parameter is also dropped from the metadata
        Pattern pat1 = Pattern.compile("\\s*FOR\\s+ROW\\s+[?]\\s+OF\\s+ROWSET");
        Matcher m1 = pat1.matcher(sql);
        StringBuffer tempSB = new StringBuffer();
        // Only the first occurrence is replaced. Text without the clause is returned as it is, and
        // the metadata is left alone.
        if (m1.find()) {
            m1.appendReplacement(tempSB, " ");
            m1.appendTail(tempSB);
            sql = tempSB.toString();
            if (capturePhase)
                dbMetaData.columns--;
        }
        return sql;
    }

    /**
     * Finalization frees the cursor name even when close is never called. Removing a name that is
     * already gone does no harm.
     */
    @Override
    public void finalize() {
        // After this resultset is garbage collected reset the
    	// updatableRSCurMap so that the cursor can be used again
    	prepStmtProxyHandler_.connectionProxyHandler_.getUpdatableRSCurMap().remove(cursorName_);
    }

    @Override
    public String toString() {
        // The physical part is omitted only while physicalResultSet_ is null. Once construction
        // succeeds, it is never null.
        return new String(new StringBuffer().append("ResultSetProxyHandler@").append(Integer.toHexString(this.hashCode()))
                .append(physicalResultSet_ == null ? "" : "[" + physicalResultSet_.toString() + "]").toString());
    }
}
