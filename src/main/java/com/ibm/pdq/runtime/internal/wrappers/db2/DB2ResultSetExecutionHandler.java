package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2ResultSet;
import com.ibm.db2.jcc.DBMetaData;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.db2.jcc.DBProfilerResultSet;
import com.ibm.db2.jcc.SQLJPreparedStatement;
import com.ibm.db2.jcc.SQLJResultSet;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.StatementExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * This class represents a resultset wrapper for a DB2Connection object. In addition to the basic ResultSetExecutionHandler behaviour it handles the
 * DB2 specific positioned update, insert and delete operations on the resultset. For static statements these operations are routed through an
 * intervening prepared statement, for which a DB2PreparedStatementExecutionHandler is reused.
 */
public class DB2ResultSetExecutionHandler extends ResultSetExecutionHandler {

	/** Holds the value of the underlying prepared statement wrapper */
	private DB2PreparedStatementExecutionHandler prepStmtExecutionHandler_;

	int resultSetType_ = ResultSet.TYPE_FORWARD_ONLY;// only static resultsets should have a type other than FORWARD_ONLY

	int resultSetConcurrency_ = ResultSet.CONCUR_READ_ONLY;// when using SSR some dynamic resultsets may be updatable, most are readonly

	int resultSetHoldability_ = ResultSet.HOLD_CURSORS_OVER_COMMIT;// when using SSR some dynamic resultsets may not be held over commit, most are

	protected String cursorName_;

	private boolean isCurrentForPosUpdate_;

	private long queryInstanceId_;

	/**
	 * Creates a new DB2ResultSetExecutionHandler wrapping the supplied resultset.
	 * 
	 * @param prepStmtProxyHandler proxy for the prepared stmt that opened this resultset
	 * @param rs resultset that we are wrapping
	 * @param resultSetType cursor type for resultset
	 * @param resultSetConcurrency concurrency for resultset
	 * @param resultSetHoldability holdability for resultset
	 * @param cursorName cursor name for resultset
	 */
	protected DB2ResultSetExecutionHandler(DB2PreparedStatementExecutionHandler prepStmtProxyHandler, ResultSet rs, int resultSetType, int resultSetConcurrency, int resultSetHoldability,
			String cursorName) throws SQLException {
		super(prepStmtProxyHandler, rs);
		this.prepStmtExecutionHandler_ = prepStmtProxyHandler; // to track our prepared statement wrapper

		this.resultSetType_ = resultSetType;
		this.resultSetConcurrency_ = resultSetConcurrency;
		this.resultSetHoldability_ = resultSetHoldability;
		this.cursorName_ = cursorName;
		// The cast requires the physical resultset to be an SQLJResultSet. Any other type fails
		// here with a ClassCastException.
		this.queryInstanceId_ = ((SQLJResultSet) physicalResultSet_).getQueryInstanceIdentifier();

		// An updatable resultset starts out current for positioned update. getCursorName can later
		// move this mark to another proxy that shares the cursor name.
		if (resultSetConcurrency_ == ResultSet.CONCUR_UPDATABLE) {// when using SSR some dynamic resultsets may be updatable, most are readonly
			this.isCurrentForPosUpdate_ = true;
		}

		// explicit call if logging as we are using args in the TRACE below
		if ((currentStates_.getProfilerHelperInstance() == null) && logger__.isLoggable(Level.CONFIG)) {
			DataLogger.logConfigHighVis(logger__, this, "", DataLogger.getShortName(this) + " profilerHelperInstance is null", false);
		}
	}

	/**
	 * Processes the invocations of all methods on the resultset. This method handles methods that affect the updatability of the cursor, those that cause
	 * a synchronized wait, and otherwise passes the calls to the underlying physical resultset
	 * 
	 * @param methodName The name of the method being invoked
	 * @param method The Method being invoked
	 * @param args The arguments passed to the invoked method
	 * 
	 * @return The return value of the invocation.
	 * 
	 * @exception Throwable See <code>java.lang.reflect.InvocationHandler</code> for
	 * details on the exception cases.
	 **/
	@Override
	public Object invoke(String methodName, Method method, Object[] args) throws Throwable {

		// make sure the related connection is not currently busy (opened another resultset, getting system settings, executing statements etc...)
		synchronized (prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.physicalConnection_) {
			// Variable for holding the return value from the invocation
			Object retVal = null;

			try {
				if (prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.driverTraceOn_) {
					prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.driverLogWriter_.println(prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.buildDriverTraceHeader(this, "invoke") + "[" + methodName + "] enter...");
				}

				if (logger__.isLoggable(Level.FINER)) {
					// equals, hashCode and toString are passed straight through without logging, everything else logs ENTRY
					if (methodName.equals("equals") || methodName.equals("hashCode") || methodName.equals("toString")) {
						// When FINER logging is on, these three methods return directly, skipping
						// both the interception below and the exit trace.
						return method.invoke(physicalResultSet_, args);
					} else {
						DataLogger.logAtLevelFiner(logger__, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));
					}
				}

				// intercept the methods that need special handling, pass everything else to the physical resultset
				if (methodName.equals("close")) {
					close();
				} else if (methodName.equals("getCursorName")) {
					retVal = getCursorName();
				} else if (methodName.equals("updateRow")) {
					updateRow();
				} else if (methodName.equals("insertRow")) {
					insertRow();
				} else if (methodName.equals("deleteRow")) {
					deleteRow();
				} else {
					// Any method not listed above goes straight to the physical resultset through
					// reflection. Its exceptions come back wrapped and are unwrapped in the catch
					// below.
					retVal = method.invoke(physicalResultSet_, args);
				}
			} catch (InvocationTargetException ite) {
				Throwable targetException = ite.getTargetException();
				DataLogger.logThrowable(logger__, targetException);

				/*
				 * If exception happens, dump profiler log and then rethrow the underlying exception. This is to give the user a consistent view of the exception whether Data is
				 * activated or not.
				 */
				dumpLogs(targetException);
				// The driver's own exception is rethrown instead of the reflection wrapper, so
				// callers see the same exception they would get without this layer.
				throw targetException;
			} catch (IllegalAccessException iae) {
				// IllegalAccessException is turned into a runtime exception, not an SQLException.
				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()), iae, 10756);
			} catch (SQLException ex) {
				DataLogger.logThrowable(logger__, ex);
				/*
				 * Dump profiler log before throwing SQLException to the user application
				 */
				dumpLogs(ex);
				throw ex;
			}

			if (prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.driverTraceOn_) {
				prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.driverLogWriter_.println(prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.buildDriverTraceHeader(this, "invoke") + "[" + methodName + "] exit...");
			}

			if (logger__.isLoggable(Level.FINER)) {
				DataLogger.exit(logger__, this, "invoke: " + methodName, retVal);
			}

			return retVal;
		}
	}

	/*
	 * Check if DATA is enabled and set to log given the exception
	 */
	protected boolean shouldDumpLogs(Throwable t) {

		return Log.isLoggable(t);

	}

	/**
	 * Dumps the profiler logs and log the exception to the user.
	 */
	protected void dumpLogs(Throwable t) {

		// The ring buffer is dumped only when Log treats this throwable as loggable.
		if (shouldDumpLogs(t)) {

			Log.dumpRingBuffer(t);
		}

	}

	/**
	 * Throws an SQLException if the underlying physical resultset is null.
	 */
	private void checkForNullResultSet() throws SQLException {
		// physicalResultSet_ must not be null.
		if (physicalResultSet_ == null) {
			String specificMsg = Messages.getText("ERR_PROFILER_UNDERLYING_RESULTSET_IS_NULL");
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, specificMsg, null, null, 10753);
		}
	}

	/**
	 * Returns the underlying resultset for this wrapper.
	 * 
	 * @return the underlying resultset for this handler.
	 */
	@Override
	protected ResultSet getUnderlyingResultSet() {
		return physicalResultSet_;
	}

	protected boolean isCurrentForPositionUpdate() {
		return isCurrentForPosUpdate_;
	}

	public long getQueryInstanceId() {
		return queryInstanceId_;
	}

	/**
	 * Returns a prepstmt proxy handler for the provided pos update statement. Initially this method is used for zOS static cursor
	 * positioned updates. It may also be used for positioned updates using ResultSet object.
	 * 
	 * @param sqlWithoutLiteralSubstitution sql statement of positioned update
	 * 
	 * @return the prepstmt handler for the positioned statement, or null if none could be created
	 */
	private StatementExecutionHandler getPosUpdatePrepStmtProxy(String sqlWithoutLiteralSubstitution) throws SQLException {
		DB2PreparedStatementExecutionHandler preparedStatementExecutionHandler = null; // the handler for the prepared statement in the map that this resultset was created from

		// for a static cursor prepare a dynamic statement for each unique part of the sql to support multiple positioned updates to the same record
		int rsType = ResultSet.TYPE_FORWARD_ONLY;

		int rsConcurrency = ResultSet.CONCUR_READ_ONLY; // use default concurrency for this resultset when looking for the corresponding sqlstatement
		int rsHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT; // using hold cursors over commit as it will hold for any holdability

		// get the corresponding sqlStatementProtosection (we need it to look for the resolution of the static cursor name)
		StaticProfileSection staticSection = null;

		// only execution modes 7 and 20 with an output capture key need further processing
		if ((currentStates_.getExecutionMode() == 7 || currentStates_.getExecutionMode() == 20) && (currentStates_.getOutputCaptureKey() != null)) {

			// optimize the statement to avoid unnecessary ROWSET clauses
			Object[] rowsetStatus = removeRowsetFromSQL(sqlWithoutLiteralSubstitution);
			if ((Boolean) rowsetStatus[0]) {
				sqlWithoutLiteralSubstitution = (String) rowsetStatus[1];
			}

			// The key uses the same fixed forward-only, read-only, hold-over-commit attributes as
			// the capture path, so that the lookup finds the section captured for this positioned
			// statement.
			SqlStatementKey statementKeyWithoutLiteralSubstitution = SqlStatementKey.generateStmtKey(sqlWithoutLiteralSubstitution, rsType, rsConcurrency, rsHoldability, null, null, // not special registers for this stmt
					0, false); // not using server side rowset cursors

			// get the corresponding sqlStatementProtoSection for retrieving the Static Prepared statement
			staticSection = (StaticProfileSection) prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getProfileSectionFromMap(statementKeyWithoutLiteralSubstitution, currentStates_);
			PreparedStatement ps = null;
			// if no corresponding statement, skip the reroute logic
			if (staticSection != null) {
				ps = prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getStaticPreparedStmtForSectionDB2ResultSet(sqlWithoutLiteralSubstitution, staticSection);
				if (null != ps) {
					// convert the prepared statement to a proxy too
					preparedStatementExecutionHandler = new DB2PreparedStatementExecutionHandler(prepStmtExecutionHandler_.db2ConnectionExecutionHandler_, ps,
							sqlWithoutLiteralSubstitution, rsType, rsConcurrency, rsHoldability, null, null, 0, staticSection, prepStmtExecutionHandler_.getMethodName(),
							prepStmtExecutionHandler_.getMethod(), prepStmtExecutionHandler_.getArgs());
				}
			}
			// This call is made even when no handler was built. In that case the helper receives a
			// null handler along with the key that was looked up.
			currentStates_.getProfilerHelperInstance().checkForStaticPreparedStatementNotFound(null, statementKeyWithoutLiteralSubstitution, preparedStatementExecutionHandler);

			// in execution mode 20, if no static statement was found, fall back to a dynamic positioned statement for the static cursor
			if (preparedStatementExecutionHandler == null && currentStates_.getExecutionMode() == 20) {
				ps = prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getDynamicPosUpdateStmtForStaticCursorDB2ResultSet(sqlWithoutLiteralSubstitution,
						prepStmtExecutionHandler_.getStaticSectionForThisStmt());

				preparedStatementExecutionHandler = new DB2PreparedStatementExecutionHandler(prepStmtExecutionHandler_.db2ConnectionExecutionHandler_, ps,
						sqlWithoutLiteralSubstitution, rsType, rsConcurrency, rsHoldability, null, null, 0, null, // no static section for the dynamic statement
						prepStmtExecutionHandler_.getMethodName(), prepStmtExecutionHandler_.getMethod(), prepStmtExecutionHandler_.getArgs());
			}
		}
		// The result is null when the mode or output capture key conditions fail, or when no
		// static statement was found outside mode 20.
		return preparedStatementExecutionHandler;
	}

	/**
	 * @see java.sql.ResultSet#close()
	 **/
	public void close() throws SQLException {
		// remove this resultset from the cursor maps
		prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().remove(cursorName_);
		// The wrapper is unregistered from both cursor maps before the physical close. This keeps
		// it from being found again by cursor name even if the close throws.
		prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.staticCursorPositionUpdateMap_.removeRSProxyForCursor(cursorName_, this);

		try {
			physicalResultSet_.close();
		} finally {
			// The finally block runs even when the physical close fails. This makes sure the
			// parent statement always gets its own static section back once this resultset is
			// gone.
			if (prepStmtExecutionHandler_.sectionReplaced_) {
				// if we have changed the section of the parent pstmt change it back now that we are closing the resultset for the positioned update
				SQLJPreparedStatement pStmt = (SQLJPreparedStatement) prepStmtExecutionHandler_.getUnderlyingPreparedStatement();
				pStmt.setSection(prepStmtExecutionHandler_.getStaticSectionForThisStmt());
				// The flag is cleared so that a later close of another resultset on the same
				// parent does not reset the section a second time.
				prepStmtExecutionHandler_.sectionReplaced_ = false; // reset indicator of section being replaced
			}
		}
	}

	/**
	 * @see java.sql.ResultSet#getCursorName()
	 **/
	private String getCursorName() throws SQLException {

		// for a static statement mark this resultset as the current one for positioned update among those sharing the cursor name
		if (prepStmtExecutionHandler_.isStaticStmt()) {
			List RSProxyList = prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.staticCursorPositionUpdateMap_.getAllRSProxiesForCursor(cursorName_);
			if (RSProxyList != null) {
				DB2ResultSetExecutionHandler rxp = null;
				Iterator iter = RSProxyList.iterator();
				if (iter != null) {
					while (iter.hasNext()) {
						rxp = (DB2ResultSetExecutionHandler) iter.next();
						// Exactly one proxy among those sharing this cursor name is marked
						// current: the one whose name was asked for last. All the others are
						// cleared.
						rxp.isCurrentForPosUpdate_ = rxp.equals(this);
					}
				}
			}
			// A static statement returns the cursor name from its static section and never asks
			// the physical resultset.
			return prepStmtExecutionHandler_.getStaticSectionForThisStmt().getCursorName();
		}

		// dynamic cursor
		if (resultSetConcurrency_ == ResultSet.CONCUR_UPDATABLE) {
			// the user has obtained the cursor name so they may have made this the current resultset for positioned update. Update our memory of current cursor name as the
			// last one requested.
			prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.setCurrentPosUpdateCursorNameForCapture(cursorName_);
		}

		// now go to the wire to call the physical resultset
		return physicalResultSet_.getCursorName();
	}

	// **START** code for positioned update

	/**
	 * @see java.sql.ResultSet#insertRow()
	 **/
	private void insertRow() throws SQLException {
		StatementExecutionHandler psProxy = null; // for zOS if static
		DB2PreparedStatementExecutionHandler psExecutionHandler = null; // generated prep stmt proxy for zOS static or distributed
		SqlStatementType sqlStatementType = SqlStatementType.INSERT; // statement type captured for this positioned insert

		String sqlStr = null; // will be used to capture the SQLstring of our positioned update
		boolean failureEncountered = true; // to ensure we are doing the right processing

		DBPreparedStatementInfoInterface pstmtInfo;
		try {
			prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStart();

			// Check if SQL of this update/insert statement was known to trigger a change in special register
			StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_, false, null);

			// for zos static stmt we need to ovverride and insert through Static SQL (alter the execution for this static update statement temporirly)
			if (((currentStates_.getExecutionMode() == 7) || (currentStates_.getExecutionMode() == 20))
					&& prepStmtExecutionHandler_.isStaticStmt()) {

				// The argument 1 selects the insert form of the positioned SQL. updateRow passes 2
				// and deleteRow passes 3.
				sqlStr = ((DBProfilerResultSet) physicalResultSet_).getPositionedCursorSQLString(1);

				// Ensure we use our static prepared statement cache if we can, but some methods are not cached, so call our methods on the possistioned update map first to
				// see if it is there
				psProxy = getPosUpdatePrepStmtProxy(sqlStr);
				psExecutionHandler = (DB2PreparedStatementExecutionHandler) psProxy;
				if (psExecutionHandler == null) {
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND", sqlStr), null, null, 11904);
				}

				(((DBProfilerResultSet) physicalResultSet_)).insertRow((SQLJPreparedStatement) psExecutionHandler.getUnderlyingPreparedStatement());
			} else {
				physicalResultSet_.insertRow(); // JDBC resultset, Nested Routine call, or Dynamic processing
			}
		} catch (Throwable e) {
			// The monitor is stopped first so that getElapsedTime below reflects this call even on
			// failure.
			prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStop();

			// we only track updateable SQL if DataCapture mode set
			if (currentStates_.getCaptureMode() == 5) {
				/*
				 * In this case an optimized insert or update throws an exception.
				 */
				if ((currentStates_.getExecutionMode() == 8) || !prepStmtExecutionHandler_.isStaticStmt()) {
					pstmtInfo = null;
					pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedInsertPrepStmt();
					if (null != pstmtInfo) {
						sqlStr = pstmtInfo.getSQLString()[0];
					}
				}

				if (sqlStr != null) {
					checkAndCapturePosUpdateStmt(failureEncountered, sqlStr, sqlStatementType, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getElapsedTime());
				}
			}
			// not calling resultSet.close() here because this resultset will still be returned to the client
			if (psExecutionHandler != null) {
				// The temporary prepared statement is closed on both paths. The resultset itself
				// stays open for the caller.
				psExecutionHandler.close();
			}
			throw e;
		}

		// Stop the system monitoring regardless
		failureEncountered = false; // if we got to here then we were succesful
		// The monitor is stopped before capture so the elapsed time covers only the insert.
		prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStop();
		// we only track updateable SQL if DataCapture mode set
		if (currentStates_.getCaptureMode() == 5) {
			if ((currentStates_.getExecutionMode() == 8) || !prepStmtExecutionHandler_.isStaticStmt()) {
				pstmtInfo = null;
				pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedInsertPrepStmt();
				if (null != pstmtInfo) {
					sqlStr = pstmtInfo.getSQLString()[0];
				}
			}

			if (sqlStr != null) {
				checkAndCapturePosUpdateStmt(failureEncountered, sqlStr, sqlStatementType, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getElapsedTime());
			}
		}
		if (psExecutionHandler != null) {
			psExecutionHandler.close();
		}
		// not calling resultSet.close() here (even if ExecOnly) because this resultset will still be returned to the client
	}

	/**
	 * @see java.sql.ResultSet#updateRow()
	 **/
	private void updateRow() throws SQLException {

		SqlStatementType sqlStatementType = SqlStatementType.UPDATE; // statement type captured for this positioned update

		StatementExecutionHandler psProxy = null; // for zOS if static
		DB2PreparedStatementExecutionHandler psExecutionHandler = null; // generated prep stmt proxy for zOS static or distributed

		String sqlStr = null; // will be used to capture the SQLstring of our positioned update
		boolean failureEncountered = true; // to ensure we are doing the right processing
		DBPreparedStatementInfoInterface pstmtInfo;
		try {
			prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStart();

			// Check if SQL of this update/insert statement was known to trigger a change in special register
			StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_, false, null);

			// for zos static stmt we need to ovverride and insert through Static SQL (alter the execution for this static update statement temporirly)
			if (((currentStates_.getExecutionMode() == 7) || (currentStates_.getExecutionMode() == 20))
					&& prepStmtExecutionHandler_.isStaticStmt()) {

				// The argument 2 selects the update form of the positioned SQL.
				sqlStr = ((DBProfilerResultSet) physicalResultSet_).getPositionedCursorSQLString(2);

				// Ensure we use our static prepared statement cache if we can, but some methods are not cached, so call our methods on the possistioned update map first to
				// see if it is there
				psProxy = getPosUpdatePrepStmtProxy(sqlStr);
				psExecutionHandler = (DB2PreparedStatementExecutionHandler) psProxy;
				if (psExecutionHandler == null) {
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND", sqlStr), null, null, 11904);
				}

				((DBProfilerResultSet) physicalResultSet_).updateRow((SQLJPreparedStatement) psExecutionHandler.getUnderlyingPreparedStatement());
			} else {
				physicalResultSet_.updateRow(); // JDBC resultset, Nested Routine call, or Dynamic processing
			}
		} catch (Throwable e) {
			// The monitor is stopped before capture on failure so the elapsed time is set for
			// checkAndCapturePosUpdateStmt.
			prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStop();

			// we only track updateable SQL if DataCapture mode set
			if (currentStates_.getCaptureMode() == 5) {
				/*
				 * In this case an optimized insert or update throws an exception.
				 */
				if ((currentStates_.getExecutionMode() == 8) || !prepStmtExecutionHandler_.isStaticStmt()) {
					pstmtInfo = null;
					pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedUpdatePrepStmt();
					if (null != pstmtInfo) {
						sqlStr = pstmtInfo.getSQLString()[0];
					}
				}

				if (sqlStr != null) {
					checkAndCapturePosUpdateStmt(failureEncountered, sqlStr, sqlStatementType, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getElapsedTime());
				}
			}

			// not calling resultSet.close() here because this resultset will still be returned to the client
			if (psExecutionHandler != null) {
				// The temporary prepared statement is closed before rethrowing, so it does not
				// outlive the failed update.
				psExecutionHandler.close();
			}

			throw e;
		}

		// Stop the system monitoring regardless
		failureEncountered = false; // if we got to here then we were succesful
		// The monitor is stopped before capture so the elapsed time covers only the update.
		prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStop();

		// we only track updateable SQL if DataCapture mode set
		if (currentStates_.getCaptureMode() == 5) {

			if ((currentStates_.getExecutionMode() == 8) || !prepStmtExecutionHandler_.isStaticStmt()) {
				pstmtInfo = null;
				pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedUpdatePrepStmt();
				if (null != pstmtInfo) {
					sqlStr = pstmtInfo.getSQLString()[0];
				}
			}

			if (sqlStr != null) {
				checkAndCapturePosUpdateStmt(failureEncountered, sqlStr, sqlStatementType, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getElapsedTime());
			}
		}

		if (psExecutionHandler != null) {
			// The temporary prepared statement is closed. The resultset stays open.
			psExecutionHandler.close();
		}
		// not calling resultSet.close() here (even if ExecOnly) because this resultset will still be returned to the client
	}

	/**
	 * @see java.sql.ResultSet#deleteRow()
	 **/
	private void deleteRow() throws SQLException {
		StatementExecutionHandler psProxy = null; // for zOS if static
		DB2PreparedStatementExecutionHandler psExecutionHandler = null; // generated prep stmt proxy for zOS static or distributed

		String sqlStr = null; // will be used to capture the SQLstring of our positioned update
		boolean failureEncountered = true; // to ensure we are doing the right processing
		DBPreparedStatementInfoInterface pstmtInfo;

		try {
			prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStart();

			// Check if SQL of this update/insert statement was known to trigger a change in special register, need recording for the deleted statements
			StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_, false, null);

			// for zos static stmt we need to ovverride and insert through Static SQL (alter the execution for this static update statement temporirly)
			if (((currentStates_.getExecutionMode() == 7) || (currentStates_.getExecutionMode() == 20))
					&& prepStmtExecutionHandler_.isStaticStmt()) {

				// The argument 3 selects the delete form of the positioned SQL.
				sqlStr = ((DBProfilerResultSet) physicalResultSet_).getPositionedCursorSQLString(3);

				// Ensure we use our static prepared statement cache if we can, but some methods are not cached, so call our methods on the possistioned update map first to
				// see if it is there
				psProxy = getPosUpdatePrepStmtProxy(sqlStr);
				psExecutionHandler = (DB2PreparedStatementExecutionHandler) psProxy;
				if (psExecutionHandler == null) {
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND", sqlStr), null, null, 11904);
				}

				((DBProfilerResultSet) physicalResultSet_).deleteRow((SQLJPreparedStatement) psExecutionHandler.getUnderlyingPreparedStatement());
			} else {
				physicalResultSet_.deleteRow(); // JDBC resultset, Nested Routine call, or Dynamic processing
			}
		} catch (Throwable e) {
			// The monitor is stopped before capture on failure, as in updateRow.
			prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStop();

			// we only track updateable SQL if DataCapture mode set
			if (currentStates_.getCaptureMode() == 5) {
				/*
				 * In this case an optimized insert or update throws an exception.
				 */
				if ((currentStates_.getExecutionMode() == 8) || !prepStmtExecutionHandler_.isStaticStmt()) {
					pstmtInfo = null;
					pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedDeletePrepStmt();
					if (null != pstmtInfo) {
						sqlStr = pstmtInfo.getSQLString()[0];
					}
				}

				if (sqlStr != null) {
					checkAndCapturePosUpdateStmt(failureEncountered, sqlStr, SqlStatementType.DELETE, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getElapsedTime());
				}
			}

			// not calling resultSet.close() here because this resultset will still be returned to the client
			if (psExecutionHandler != null) {
				// The temporary prepared statement is closed before rethrowing.
				psExecutionHandler.close();
			}

			throw e;
		}

		// Stop the system monitoring regardless
		failureEncountered = false; // if we got to here then we were succesful
		// The monitor is stopped before capture so the elapsed time covers only the delete.
		prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.systemMonitorStop();

		// we only track updateable SQL if DataCapture mode set
		if (currentStates_.getCaptureMode() == 5) {

			if ((currentStates_.getExecutionMode() == 8) || !prepStmtExecutionHandler_.isStaticStmt()) {
				pstmtInfo = null;
				pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedDeletePrepStmt();
				if (null != pstmtInfo) {
					sqlStr = pstmtInfo.getSQLString()[0];
				}
			}

			if (sqlStr != null) {
				checkAndCapturePosUpdateStmt(failureEncountered, sqlStr, SqlStatementType.DELETE, prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getElapsedTime());
			}
		}

		if (psExecutionHandler != null) {
			// The temporary prepared statement is closed. The resultset stays open.
			psExecutionHandler.close();
		}
	}

	/**
	 * This method records a positioned insert, update or delete in the capture data, or raises the
	 * execution count of an entry that already exists. Its SQL normalisation must match the key
	 * building in getPosUpdatePrepStmtProxy.
	 */
	private void checkAndCapturePosUpdateStmt(boolean failureEncountered, String sqlStr, SqlStatementType stmtType, long elapsedTime) throws SQLException {

		// Variables used to hold information about the positioned update statements being captured
		String posUpdateCursor = null;
		String posUpdateSql = sqlStr;
		SqlStatementKey stmtKey = null; // StmtKey for the positioned update
		boolean isStmtAlreadyCaptured = false;
		String[][] executionTraceInfo = null; // Holds the execution trace information
		String[][] definitionTraceInfo = null; // Holds the definition trace information
		StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null; // Holds the information for a specific statement
		boolean rowsetClauseRemoved = false;

		// Retrieve the parameter meta data for the prepared statement at the end of a positioned update statement

		DBPreparedStatementInfoInterface pstmtInfo = null;
		DBMetaData dbMetaData = null;

		// Synchronize on the sqlStatementInfoMap to protect the capture processing from being called at the same time as the capture thread
		synchronized (currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap()) {

			// remove the rowset clause from the positioned update and delete statements
			if (SqlStatementType.INSERT != stmtType) {
				// The rowset clause is removed before the cursor name is replaced and before the
				// key is built. Because of this order, a statement with the clause and the same
				// statement without it map to the same captured entry. Inserts skip this step and
				// keep their SQL as given.
				Object[] rowsetStatus = removeRowsetFromSQL(sqlStr);
				rowsetClauseRemoved = (Boolean) rowsetStatus[0];
				if (rowsetClauseRemoved) {
					posUpdateSql = (String) rowsetStatus[1];
					sqlStr = posUpdateSql;
				}
			}

			// look up the query that opened this cursor
			String refQueryStr = (String) prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().get(cursorName_);

			if ((SqlStatementType.INSERT != stmtType) && (refQueryStr != null)) {
				// The cursor name in the positioned statement is replaced using the query that
				// opened the cursor. A null result leaves posUpdateSql unchanged. The key below is
				// built from the replaced text, while recordNonQueryStmt receives sqlStr, which is
				// not replaced.
				String[] retVal = DB2ConnectionExecutionHandler.replacePosUpdateCursorName(posUpdateSql, refQueryStr);
				if (retVal != null) {
					posUpdateSql = retVal[0];
				}
			}

			// Retrieve the stmtKey for this sql string
			stmtKey = SqlStatementKey.generateStmtKey(posUpdateSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT, null,
					null, // not special registers for this stmt
					0, false); // not using server side rowset cursor

			// See if the statement is already captured
			isStmtAlreadyCaptured = currentStates_.getProfilerHelperInstance().determineIfStmtAlreadyCaptured(stmtKey);

			// For a statement that is already captured, the map entry is only looked up here. Its
			// count and traces are raised after this lock is released, under a lock on the entry
			// itself, which keeps the map lock short.
			if (isStmtAlreadyCaptured) {
				// Set the stmtInfo to the latest version of this statement (Key, MRI, and more) before proceeding to bump up the execution count and traces
				stmtInfo = (StaticProfileCaptureHelper.SqlStatementInfo) currentStates_.getProfilerHelperInstance().getSqlStatementInfoMap().get(stmtKey);

				// Keep track of the map of statement ordinal positions
				currentStates_.getProfilerHelperInstance().getStatementOrdinalPositionMap().put(stmtInfo.getStmtId(), stmtKey);

			} else if (!failureEncountered) { // If the statement is new, then retrieve parameter meta data and create the stmtInfo object

				if (SqlStatementType.DELETE == stmtType) {
					pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedDeletePrepStmt();
				} else if (SqlStatementType.INSERT == stmtType) {
					pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedInsertPrepStmt();
				} else if (SqlStatementType.UPDATE == stmtType) {
					pstmtInfo = ((DB2ResultSet) physicalResultSet_).getPositionedUpdatePrepStmt();
				}
				if (null != pstmtInfo) {
					dbMetaData = pstmtInfo.getDBParameterMetaData();
				}

				if (SqlStatementType.INSERT != stmtType) {
					posUpdateCursor = physicalResultSet_.getCursorName();

					// Need to decrement the columns statistics in the metaData since we are now removing the rowset information
					if (rowsetClauseRemoved) {
						prepStmtExecutionHandler_.checkForExistenceOfRowsetAndLog(" ROWSET ", "updateRow", sqlStr);
						// The column count in the captured parameter metadata is lowered by one
						// whenever the FOR ROW ? OF ROWSET clause was stripped, so the recorded
						// metadata matches the shortened statement. This step depends on the
						// earlier removal and must stay inside the same rowsetClauseRemoved check.
						dbMetaData.columns--;
					}
				} // not an insert at this point

				// Record the first traces (both execution and definition) only if maxStackTracesCaptured and the stack trace depth are non-zero
				if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0) {
					// Capture the execution trace information (if it is available)
					executionTraceInfo = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(),
							currentStates_.getPackagePrefixArray());

					// If we were unable to capture a definition trace earlier, we can assign the execution trace capture to the null definition traceInfo
					if ((definitionTraceInfo == null) && (executionTraceInfo != null)) {
						// definitionTraceInfo is still null at this point in this method, so
						// whenever an execution trace was captured it is always reused as the
						// definition trace.
						definitionTraceInfo = executionTraceInfo;
					}

				} // end if max stack traces captured and the stack trace depth are non-zero

				// create the new SqlStatementInfo object using the parameter meta data and the without literal substitution (query) string
				stmtInfo = currentStates_.getProfilerHelperInstance().recordNonQueryStmt(prepStmtExecutionHandler_.db2ConnectionExecutionHandler_, sqlStr, dbMetaData, null, stmtKey,
						posUpdateCursor, null,
						stmtType, false, definitionTraceInfo, executionTraceInfo, null, refQueryStr, elapsedTime, 0L, 0);
			}
		} // end synchronized block
		// If the SQL statement is already captured, we must increase the execution count
		if (isStmtAlreadyCaptured) {

			// Synchronize on the relevant SqlStatementInfo object to protect the execution count capture processing from
			// being called at the same time as the capture thread or other client threads
			synchronized (stmtInfo) {

				// Capture a multi-level execution trace if we are not already at the limit for capturing traces and
				// if the stack trace length was non-zero
				if (currentStates_.getMaxStackTracesCaptured() != 0 && currentStates_.getStackTraceDepth() != 0
						&& ((currentStates_.getMaxStackTracesCaptured() == -1) || (stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured())
								|| (stmtInfo.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured()))) {

					// Capture the stack trace associated with the current thread
					String[][] multipleTraceInfo = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(currentStates_.getStackTraceDepth(),
							currentStates_.getPackagePrefixArray());

					// The same trace array is passed as both the definition and the execution
					// trace. captureTrace receives the limit so it can decide which of the two
					// lists still has room.
					currentStates_.getProfilerHelperInstance().captureTrace(multipleTraceInfo, multipleTraceInfo, currentStates_.getMaxStackTracesCaptured(), stmtInfo);
				}
				// Bump up the execution count or initialize the mriSet and stmtRegisterSet, and add cpuTime to totalMRITOD and stmtRegisterSet totalMRITOD
				currentStates_.getProfilerHelperInstance().incrementExecutionCountMRIAndSRSet(prepStmtExecutionHandler_.db2ConnectionExecutionHandler_, stmtInfo, false, stmtType,
						prepStmtExecutionHandler_.db2ConnectionExecutionHandler_.getElapsedTime(), 0L, 0, 0);
			}
		}

		/*
		 * Call sqlStatementCaptureOrUpdate for a newly recorded SQL statement as well as for an already captured SQL statement that needed an execution increment
		 */
		if (isStmtAlreadyCaptured || (!isStmtAlreadyCaptured && !failureEncountered)) {
			// The argument is true only for a newly recorded statement. For an entry that already
			// existed, it is false.
			currentStates_.getProfilerHelperInstance().sqlStatementCaptureOrUpdate(!isStmtAlreadyCaptured);
		}

	}

	/**
	 * Removes a FOR ROW ? OF ROWSET clause from the given sql statement.
	 * 
	 * @param sql the sql statement
	 * @return an array holding a Boolean that tells whether the clause was removed, and the resulting sql string
	 */
	private Object[] removeRowsetFromSQL(String sql) {
		// Slot 0 holds a Boolean telling whether the clause was removed, and slot 1 holds the
		// resulting SQL. Callers cast the slots in this order.
		Object[] returnResult = { false, sql };

		Pattern pat1 = null; // optimize the sql statement to remove FOR ROW ? OF ROWSET clauses
		Matcher m1 = null;

		StringBuffer tempSB = null;

		// The pattern also consumes the whitespace before FOR, and the match is then replaced with
		// a single space. For example, "UPDATE T SET C = ? WHERE CURRENT OF C1 FOR ROW ? OF
		// ROWSET" becomes "UPDATE T SET C = ? WHERE CURRENT OF C1 ". The match is case-sensitive,
		// so a lower-case clause is left in place.
		pat1 = Pattern.compile("\\s*FOR\\s+ROW\\s+[?]\\s+OF\\s+ROWSET");
		m1 = pat1.matcher(sql);
		tempSB = new StringBuffer();

		// Only the first occurrence is replaced. When nothing matches, the caller gets back the
		// same string with a false flag, so it can tell "unchanged" apart from "rewritten".
		if (m1.find()) {
			m1.appendReplacement(tempSB, " ");
			m1.appendTail(tempSB);
			returnResult[1] = tempSB.toString();
			returnResult[0] = true;
		}
		return returnResult;
	}

	// **END** code for positioned update

	/**
	 * Returns a String representation of this ResultSetProxyHandler Object.
	 * 
	 * @return a String representation of this object.
	 **/
	// overriding Object.toString() to provide additional info on ResultSetProxy vs ResultSet actual
	@Override
	public String toString() {
		// The physical part is omitted when there is no underlying resultset, which avoids a null
		// dereference in toString.
		return new String("ResultSetProxyHandler@" + Integer.toHexString(hashCode()) + (physicalResultSet_ == null ? "" : "[" + physicalResultSet_.toString() + "]"));
	}

	/**
	 * Method to retrieve the actual object being proxied
	 * 
	 * @return the actual object being proxied
	 */
	@Override
	public Object getUnderlyingObject() {
		return physicalResultSet_;
	}

	/**
	 * Method to retrieve the actual prepared statement proxy used to create this resultset
	 * 
	 * @return the actual prepared statement used to create this resultset. This is needed to support the positioned update of zOS static cursors.
	 */
	protected DB2PreparedStatementExecutionHandler getUnderlyingPstmtExecHandler() {
		return prepStmtExecutionHandler_;
	}
}
