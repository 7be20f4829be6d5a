/*
 * Proxies JDBC Statement and PreparedStatement calls for a generic driver and records executed SQL
 * with a shared profiler helper. invoke() takes each intercepted call while holding a lock on the
 * physical connection and dispatches it by method name and argument shape. Execute, batch, close
 * and generated-key calls go to this class's or the parent's handlers, and any other call is
 * forwarded by reflection. The no-argument executions run on the physical statement and then, in a
 * finally block, record capture data through the profiler helper held in currentStates_. Result
 * sets are returned wrapped in GenericResultSetExecutionHandler so that their use can be profiled
 * too.
 */
package com.ibm.pdq.runtime.internal.wrappers.generic;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.StatementExecutionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.logging.Level;

public class GenericStatementExecutionHandler extends
		StatementExecutionHandler {
	
	/**
	 * Holds the same connection handler the constructor receives, narrowed to the generic type.
	 */
	protected GenericConnectionExecutionHandler connectionProxyHandler_;

	public GenericStatementExecutionHandler(ConnectionExecutionHandler connExecutionHandler,
			Statement physicalStatement,
			int type, int concurrency, int holdability,
			String colNames[], int colIndexes[], int isColValidated,
			String sqlstr, Method createStatementMethod, Object... args) throws SQLException {
		super(connExecutionHandler, physicalStatement, type, concurrency, holdability,
				colNames, colIndexes, isColValidated, sqlstr, createStatementMethod, args);
		// A missing profiler helper is only logged here, yet the recording methods below call
		// methods on it directly.
		if (currentStates_.getProfilerHelperInstance() == null) {
			if (logger_.isLoggable(Level.CONFIG)) {
				DataLogger.logConfigHighVis(logger_,
						this, "", DataLogger.getShortName(this) + " profilerHelperInstance is null", false);
			}
		}
		// The cast fails with ClassCastException unless the handler passed in is a
		// GenericConnectionExecutionHandler.
		connectionProxyHandler_ = (GenericConnectionExecutionHandler)connExecutionHandler;
	}

	
	protected ResultSetExecutionHandler wrapResultSet(ResultSet rs) throws SQLException {
		return new GenericResultSetExecutionHandler(this,rs); 
	}

	public Object invoke(String methodName,Method method,Object[] args) throws Throwable {
		
		Object retVal = null ;

		/*
		 * Serialize statement calls on the physical connection.
		 */
		synchronized (connExecutionHandler_.physicalConnection_) {
			try {
				// At FINER these three methods return at once, so they get neither entry nor exit
				// logging; at other levels they fall through to the later branch.
				if ( logger_.isLoggable(Level.FINER) ) {
					if ( methodName.equals("equals")  || methodName.equals("hashCode") || methodName.equals("toString")) {
						return (method.invoke(physicalStatement_, args));
					} else {
						DataLogger.logAtLevelFiner(  logger_, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args) );
					}
				}
				
				// Only a single non-null argument counts as the SQL string; a null string falls
				// through to the generic forwarding branch.
				if (methodName.equals("executeQuery") && args != null && args.length == 1 && args[0] != null ) {
					retVal = executeQuery((String)(args[0]));
				} 
				else if (methodName.equals("execute") && args != null && args.length == 1 && args[0] != null ) {
					retVal = execute((String)(args[0]));
				}
				else if (methodName.equals("executeUpdate") && args != null && args.length == 1 && args[0] != null ) {
					retVal = executeUpdate((String)(args[0]));
				} 
				else if (methodName.equals("setEscapeProcessing")) {
					setEscapeProcessing((java.lang.Boolean)args[0]);
				}
				else if (methodName.equals("getUpdateCount")) {
					retVal = getUpdateCount();
				} 
				else if (methodName.equals("addBatch")) {
					// addBatch without an SQL string is applied only to the
					// underlying physical prepared/callable statement
					if (args != null && args.length == 1 && args[0] != null ) {
						// With a string the SQL is added through this handler, and with no string
						// the call goes to the wrapped prepared statement when there is one, else
						// to the physical statement.
						addBatch((String)(args[0]));
					} else if (prepStmtHandle_ != null) {
						retVal = method.invoke(prepStmtHandle_.getUnderlyingObject(),args);
					} else {
						retVal = method.invoke(physicalStatement_,args);
					}
				} 
				else if (methodName.equals("executeBatch")) {
					retVal = executeBatch();
				} 
				else if (methodName.equals("clearBatch")) {
					clearBatch();
				} 
				else if (methodName.equals("close")) {
					close();
				}
				else if (methodName.equals("getGeneratedKeys")) {
					// Prepared-statement handlers return a wrapped result set, while plain
					// statements build theirs through the parent's getGeneratedKeysAsResultSet.
					if (this instanceof PreparedStatementExecutionHandler) {
						retVal = getGeneratedKeys();
					} else {
						retVal = getGeneratedKeysAsResultSet();
					}
				}
				else if (methodName.equals("execute") && args != null && args.length == 2 && args[0] != null ) {
					int parameterType = connExecutionHandler_.getTypeOfParameterForAGK(method);
					retVal = executeForAGKs((String)(args[0]), args[1], parameterType);
				}
				else if (methodName.equals("executeUpdate") && args != null && args.length == 2 && args[0] != null ) {
					int parameterType = connExecutionHandler_.getTypeOfParameterForAGK(method);
					retVal = executeUpdateForAGKs((String)(args[0]), args[1], parameterType);
				} 
				else if (methodName.equals("executeQuery") && args == null) {
					retVal = executeQuery();
				} 
				else if (methodName.equals("executeUpdate") && args == null) {
					retVal = executeUpdate();
				} 
				else if (methodName.equals("execute") && args == null) {
					retVal = execute();
				} 
				else if (methodName.equals("close") ) {
					close();
				} 
				else if (methodName.equals("getMoreResults")) {
					// A null args array means getMoreResults() was called; otherwise the single
					// Integer is the current-result flag.
					if (args == null) {
						retVal = getMoreResults();
					} else {
						retVal = getMoreResults(((Integer)(args[0])).intValue());
					}
				} 
				else if (methodName.equals("equals")  || methodName.equals("hashCode") || methodName.equals("toString")) {
					retVal = method.invoke(physicalStatement_, args);
				}
				else {
					// the wrapped prepared statement is used when present
					if (prepStmtHandle_ != null) {
						retVal = method.invoke(prepStmtHandle_.getUnderlyingObject(),args);
					} else {
						retVal = method.invoke(physicalStatement_,args);
					}
				}
			}
			catch (InvocationTargetException ite) {
				Throwable targetException = ite.getTargetException();
				DataLogger.logThrowable(logger_,targetException);
				dumpLogs(targetException);
				throw (targetException);
			}
			catch (IllegalAccessException iae) {
				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
						Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", 
								method.getName(),iae.getMessage()), iae, 10455 );
			}
			catch (SQLException ex) {
				DataLogger.logThrowable(logger_,ex);
				dumpLogs(ex);
				throw (ex);
			}
			// Exit logging runs only on a normal return, because every catch above rethrows.
			if ( logger_.isLoggable(Level.FINER) ) {
				DataLogger.exit(  logger_, this, "invoke: " + methodName, retVal );
			}
	    	return(retVal);
		}
	}
	
	protected boolean shouldDumpLogs(Throwable t) {
		// Repository connections never dump logs; other connections dump only when
		// pdq.dumpLogsOnSqlCodes is set and Log.isLoggable accepts the throwable.
		if ( this.isRepositoryConnection() ) {
			return false;
		}
		String dumpList = DataProperties.getProperty("pdq.dumpLogsOnSqlCodes");
		if (dumpList != null) {
			return Log.isLoggable( t );
		}
		return false;
	}

	/**
	 * The con argument is ignored and the existing connection handler is returned.
	 */
	protected ConnectionExecutionHandler wrapConnection(Connection con) {
		return (this.connExecutionHandler_);
	}
	
	protected StaticProfileCaptureHelper.SqlStatementInfo recordNonQueryStmt_(
			SqlStatementKey stmtKey,
			String[][] executionTraceInfo,
			long elapsedTime,
			long batchElapsedTime,
			int batchCount) throws SQLException {
		
		StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
		// Only this statement's SQL, key, SQL type, trace info and timing are passed; the other
		// arguments are null.
		stmtInfo = currentStates_.getProfilerHelperInstance().recordNonQueryStmt(this.connExecutionHandler_,
				this.sqlStr_, null, null, stmtKey,null,null,
				getCurrentSqlType(), false, definitionTraceInfo_,executionTraceInfo,
				null, null, elapsedTime, batchElapsedTime, batchCount);
		return stmtInfo;
	}
	
	protected StaticProfileCaptureHelper.SqlStatementInfo recordQueryStmt_(SqlStatementKey stmtKey,
			String[][] executionTraceInfo,
			PreparedStatement ps,
			ResultSet rs, 
			long elapsedTime,
			long batchElapsedTime,
			int batchCount,
			int maxRows) throws SQLException {
		
		StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
		// Unlike the non-query form, this passes maxRows through as well.
		stmtInfo = currentStates_.getProfilerHelperInstance().recordQueryStmt(this.connExecutionHandler_,
				this.sqlStr_, null, null, stmtKey,null,null,null,
				getCurrentSqlType(), definitionTraceInfo_,executionTraceInfo, 
				null, elapsedTime, batchElapsedTime, batchCount, maxRows);
		return stmtInfo;
	}

	/**
	 * record the batched query statements
	 */
	protected StaticProfileCaptureHelper.SqlStatementInfo recordBatchedQueryStmt_(SqlStatementKey stmtKey,
			String[][] executionTraceInfo,
			PreparedStatement ps) throws SQLException {

		StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
		// Batched queries are recorded with zero elapsed times, batch count and max rows.
		stmtInfo = currentStates_.getProfilerHelperInstance().recordQueryStmt(this.connExecutionHandler_,
				this.sqlStr_, null, null, stmtKey,null,null,null,
				getCurrentSqlType(), definitionTraceInfo_,executionTraceInfo, 
				null, 0, 0, 0, 0);
		return stmtInfo;
	}
	

	/**
	 * @throws SQLException
	 */
	public ResultSetExecutionHandler executeQuery() throws SQLException {
		ResultSet rs = null;
		ResultSetExecutionHandler rsProxyHandler = null;

		// Starts as true and is cleared only after a successful execute, so the finally block
		// knows whether the driver threw.
		boolean failureEncountered = true;
		SqlStatementKey stmtKey;
		String[][] executionTraceInfo;
		boolean isStmtAlreadyCaptured;
		StaticProfileCaptureHelper.SqlStatementInfo stmtInfo;
		boolean capturableNonParameter;
		try {
			// The physical statement must be a PreparedStatement, or this cast throws
			// ClassCastException.
			rs = ((PreparedStatement)physicalStatement_).executeQuery();

			// Associate a result set proxy handler.
			// Wrap the physical result set with a profiling JDBC result set.
			if (rs != null) {
				rsProxyHandler = wrapResultSet(rs); 
			}
			failureEncountered = false;
		} finally {
			stmtKey = null;
			isStmtAlreadyCaptured = false;
			capturableNonParameter = true;
			executionTraceInfo = null;
			stmtInfo = null;

			// Capture runs only in capture mode 5; in any other mode the finally block does
			// nothing.
			if (currentStates_.getCaptureMode() == 5) {
				// Locking the statement info map keeps the already-captured lookup and the
				// recording of a new statement together, so two threads can't both treat the same
				// key as new.
				synchronized (currentStates_.getProfilerHelperInstance()
						.getSqlStatementInfoMap()) {
					stmtKey = SqlStatementKey.generateStmtKey(sqlStr_,
							resultSetType_, resultSetConcurrency_,
							resultSetHoldability_, autoGenKeyColNames_,
							autoGenKeyColIndexes_,
							autoGenKeyIndicator_, false);
					isStmtAlreadyCaptured = currentStates_
							.getProfilerHelperInstance().determineIfStmtAlreadyCaptured(
									stmtKey);
					
					if (isStmtAlreadyCaptured) {
						stmtInfo = (StaticProfileCaptureHelper.SqlStatementInfo) currentStates_
						.getProfilerHelperInstance().getSqlStatementInfoMap().get(stmtKey);
						/*
						 * Note that this is done only in the if-branch (isStmtAlreadyCaptured).
						 */
						currentStates_
						.getProfilerHelperInstance()
						.getStatementOrdinalPositionMap()
						.put(stmtInfo.getStmtId(), stmtKey);
					}
					else if (!failureEncountered) {
						// check for capturable non parameter data types on
	  					// successful executes;returns true if it is OK to capture
	  					// the statement, false if it is not OK to capture the statmement
	  					capturableNonParameter = isCapturableNonParameter();
	  					if (capturableNonParameter) {
							if ((currentStates_.getMaxStackTracesCaptured() != 0) && (currentStates_.getStackTraceDepth() != 0) ) {
								executionTraceInfo = currentStates_.getProfilerHelperInstance().createMultiLevelTraceInfo(
										currentStates_.getStackTraceDepth(),currentStates_.getPackagePrefixArray());
								// When no definition trace exists yet, the first execution trace
								// becomes the definition trace.
								if(definitionTraceInfo_ == null){
									definitionTraceInfo_ = executionTraceInfo;
								}
							}
		 					// A new statement is recorded only when execution succeeded and
		 					// isCapturableNonParameter allowed it.
		 					stmtInfo = recordQueryStmt_(stmtKey,executionTraceInfo,(PreparedStatement)physicalStatement_,rs, 0, 0, 0, 0); 
		 					defStackTrcCaptured_ = true;
	  					}
					}
				}

				// Updates to a captured statement's traces and counts run under that statement's
				// own lock, after the map lock is released.
				if (isStmtAlreadyCaptured) {	
					synchronized (stmtInfo) {
						// Traces are taken when a limit of -1 means unlimited or either count is
						// below the limit; for example, with a limit of 3, three definition traces
						// and one execution trace, a trace is still captured.
						if ((currentStates_.getMaxStackTracesCaptured() != 0)
								&& (currentStates_.getStackTraceDepth() != 0)
								&& (currentStates_.getMaxStackTracesCaptured() == -1
										|| stmtInfo.countDefinitionTraces() < currentStates_.getMaxStackTracesCaptured() || stmtInfo
										.countExecutionTraces() < currentStates_.getMaxStackTracesCaptured())) {

							executionTraceInfo = currentStates_
									.getProfilerHelperInstance()
									.createMultiLevelTraceInfo(
											currentStates_.getStackTraceDepth(),
											currentStates_.getPackagePrefixArray());

	 						// Plain statements use one trace for both definition and execution,
	 						// while prepared statements pass their definition trace only on the
	 						// first capture and null afterwards.
	 						if(!isPStmtAPI_) {
	 							currentStates_.getProfilerHelperInstance().captureTrace(executionTraceInfo, executionTraceInfo, currentStates_.getMaxStackTracesCaptured(), stmtInfo);
	 						} else if(!defStackTrcCaptured_){
								currentStates_.getProfilerHelperInstance().captureTrace(definitionTraceInfo_, executionTraceInfo, currentStates_.getMaxStackTracesCaptured(), stmtInfo);
								defStackTrcCaptured_ = true;
							} else {
								currentStates_.getProfilerHelperInstance().captureTrace(null, executionTraceInfo, currentStates_.getMaxStackTracesCaptured(), stmtInfo);
							}
						}
						// The execution count is incremented for an already-captured statement
						// even when this execution failed.
						currentStates_.getProfilerHelperInstance()
						.incrementExecutionCountMRIAndSRSet(this.connExecutionHandler_,
								stmtInfo, false, this.getCurrentSqlType(), 0, 0, 0, 0);
					}
				}
				// This reduces to: capturable, and either already captured or executed without
				// failure; a new statement whose execution failed is not reported.
				if (capturableNonParameter && (isStmtAlreadyCaptured || (!isStmtAlreadyCaptured && !failureEncountered))) {
					currentStates_.getProfilerHelperInstance().sqlStatementCaptureOrUpdate(!isStmtAlreadyCaptured);
				}
			}
		}
		
		return rsProxyHandler;
	}
	
	

	/**
	 * @throws SQLException
	 */
	public int executeUpdate() throws SQLException {
		int updateCount = 0;
		boolean failureEncountered = true;
		try {
			// The finally block passes the failure flag to checkAndCaptureNonQueryStmt, which does
			// the non-query capture, so failed updates reach it too.
			updateCount = ((PreparedStatement)physicalStatement_).executeUpdate();
			failureEncountered = false;
		} finally {
			checkAndCaptureNonQueryStmt(failureEncountered,true, 0, 0, 0);
		}
		return updateCount;
	}

	public boolean execute() throws SQLException {
		// SELECT and XQUERY statements go through executeQuery so they are recorded as queries,
		// with the wrapped result set kept in resultSet_.
		if (isSELECTorXQUERY()) {
			resultSet_ = executeQuery();
			return true;
		}
		boolean ret_val = false;
		boolean failureEncountered = true;
		try {
			ret_val = (((PreparedStatement)physicalStatement_).execute());
			failureEncountered = false;
		} finally {
			checkAndCaptureNonQueryStmt(failureEncountered, true, 0, 0, 0);
		}
		return ret_val;
	}
	
	/**
	 * get the generated keys of the physical statement, wrapped in a profiling result set
	 * @throws SQLException
	 */
	protected Object getGeneratedKeys() throws SQLException {
	    ResultSet rs = physicalStatement_.getGeneratedKeys() ;
	    // A null from the driver is returned as null rather than wrapped.
	    if (rs != null) return wrapResultSet(rs);
	    else return null;
	}
	
	protected int[] executeBatch() throws SQLException {
		int[] ret_val = null;
		boolean failureEncountered = true;
		try {
			ret_val = physicalStatement_.executeBatch();
			failureEncountered = false;
		} finally { 
			// Prepared-statement batches are recorded as one non-query statement; plain statement
			// batches capture traces from the list of queued SQL strings instead.
			if (this instanceof PreparedStatementExecutionHandler) {
				checkAndCaptureNonQueryStmt(failureEncountered, true, 0, 0, 0);
			}
			else {
				try{
					// Batch traces are captured only in capture mode 5, with both stack trace
					// depth and maximum trace count non-zero.
					if ((currentStates_.getCaptureMode() == 5) &&
							currentStates_.getStackTraceDepth() != 0  &&
							currentStates_.getMaxStackTracesCaptured() != 0) 
					{
						currentStates_.getProfilerHelperInstance().captureBatchingExecutionTrace(this.batchStatements_, 
								currentStates_.getStackTraceDepth(), 			
								currentStates_.getMaxStackTracesCaptured(),
								currentStates_.getPackagePrefixArray());
					}
				}
				finally{
					// Clearing in an inner finally empties the queued SQL list even when trace
					// capture throws, so the next batch starts empty.
					batchStatements_.clear();
				}
			}
		}
		return ret_val; 
	} 
	
}
