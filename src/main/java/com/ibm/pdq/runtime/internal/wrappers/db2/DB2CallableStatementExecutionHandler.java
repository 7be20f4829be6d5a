package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.JDBCDynamicExecutionHandlerPropertiesRefresh;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * SystemProfiler wrapper for JDBC DB2CallableStatement objects, implemented using a InvocationHandlerInterface.
 */
public class DB2CallableStatementExecutionHandler
extends DB2PreparedStatementExecutionHandler
{
	private CallableStatement physicalCallableStatement_ = null;  	
	private DB2ConnectionExecutionHandler db2ConnExecutionHandler_;

	/**
	 * Constructor
	 *    
	 * @param connExecutionHandler - underlying Connection
	 * @param physicalCallableStatement - underlying JDBC CallableStatement object
	 * @param sql - SQL statement
	 * @param resultSetType - type of the result set
	 * @param resultSetConcurrency - concurrency of the result set
	 * @param resultSetHoldability - holdability of the result set
	 */
	public DB2CallableStatementExecutionHandler(DB2ConnectionExecutionHandler connExecutionHandler, 
			CallableStatement physicalCallableStatement, String sql, 
			int resultSetType, int resultSetConcurrency, int resultSetHoldability, 
			String methodName, Method method, Object... args) 
	throws SQLException {
		super(connExecutionHandler, physicalCallableStatement, sql, resultSetType, resultSetConcurrency, resultSetHoldability, 
				null, null, 0, methodName, method, args);
		db2ConnExecutionHandler_ = connExecutionHandler;
		physicalCallableStatement_ = physicalCallableStatement;
	}

	/**
	 * Constructor
	 *    
	 * @param connExecutionHandler - underlying Connection
	 * @param physicalCallableStatement - underlying JDBC CallableStatement object
	 * @param sql - SQL statement
	 * @param resultSetType - type of the result set
	 * @param resultSetConcurrency - concurrency of the result set
	 * @param resultSetHoldability - holdability of the result set
	 * @param staticProfileSection - StaticProfileSection describing this callable statement  
	 */
	public DB2CallableStatementExecutionHandler(DB2ConnectionExecutionHandler connExecutionHandler, 
			CallableStatement physicalCallableStatement, String sql, 
			int resultSetType, int resultSetConcurrency, int resultSetHoldability, 
			StaticProfileSection staticProfileSection, 
			String methodName, Method method, Object... args) 
	throws SQLException {
		super(connExecutionHandler, physicalCallableStatement, sql, resultSetType, resultSetConcurrency, resultSetHoldability, 
				null, null, 0, staticProfileSection, methodName, method, args);	
		db2ConnExecutionHandler_ = connExecutionHandler;
		physicalCallableStatement_ = physicalCallableStatement;
		initializeCallStatement(staticProfileSection); 
	}

	/**
	 * A static profile section decides whether this is a CALL; without one, the parsed SQL type
	 * decides.
	 */
	private void initializeCallStatement(StaticProfileSection staticProfileSection)  throws SQLException  {
		//isCallStmt_ may have been set in our super class (DB2PreparedStatementExecutionHandler)
		//check if this could be a callable statement...
		if (null != staticProfileSection)
			isCallStmt_ = staticProfileSection.isCall();
		else {
		    SqlStatementType type = getCurrentSqlType();
			isCallStmt_ = (SqlStatementType.CALL == type);
		}
	}

	/**
	 * All calls are wrapped and passed to the InvocationHandler's invoke() method. Receive and dispatch these calls from the
	 * application to the appropriate methods within this class.
	 *    
	 * @param methodName - name of the method being called. 
	 * @param method - the method being called. 
	 * @param args - arguments that are passed to the method.
	 * @return Object
	 * @throws Throwable
	 */
	public Object invoke(String methodName, Method method, Object[] args)
	throws Throwable
	{
	    // All work runs under the lock of the physical connection, so calls through any handler
	    // sharing that connection are serialized, including execution timing and capture.
	    synchronized (db2ConnectionExecutionHandler_.physicalConnection_) {
			Object retVal = null;
			if (db2ConnectionExecutionHandler_.driverTraceOn_)
			{
				db2ConnectionExecutionHandler_.driverLogWriter_.println(db2ConnectionExecutionHandler_.buildDriverTraceHeader(this,"invoke") +  "["+methodName+"] enter...");
			}
			if (logger_.isLoggable(Level.FINER))
			{
				// With FINER logging on, equals, hashCode and toString go straight to the physical
				// statement and return early, so they skip the entry log, the exception logging
				// and the exit trace in the finally block.
				if (methodName.equals("equals") || methodName.equals("hashCode") || methodName.equals("toString"))
				{
					return method.invoke(physicalCallableStatement_, args);
				}
				DataLogger.logAtLevelFiner(logger_, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));
			}
			try{
				try{
					// Attribute setters are recorded before they run so that a replacement handler
					// can have them reapplied through setAndTransferModifiedStatementAttributes.
					if(propertyRefreshEnabled_ && (methodName.startsWith("set") || methodName.startsWith("closeOn")))
						modifiedStatementAttributes_.saveModifiedAttributeIfNeeded(methodName, method, args);
					if(methodName.equals("registerJccOutParameterAtName") && NamedParamMap_ != null)
					{
						registerJccOutParameterAtName(args);
					}
					else if(methodName.startsWith("set") && null != args && 
							(args.length == 2 || args.length == 3))
					{	setIsParameterizedDynamicStatement(true);
					// Named setJcc calls are resolved through NamedParamMap_ only when a map
					// exists; otherwise they go to the physical statement unchanged.
					if (methodName.startsWith("setJcc") && NamedParamMap_ != null) {
						setJccXXXAtName(method, args);
					}
					else
					{			retVal = method.invoke(physicalCallableStatement_, args);
					}
					}
					else if (methodName.equals("execute") && args == null)
					{
						retVal = execute();
					}
					else if (methodName.equals("executeQuery") && args == null)
					{
						retVal = executeQuery();
					}
					else if (methodName.equals("executeUpdate") && args == null)
					{
						retVal = executeUpdate();
					}
					else if (methodName.equals("executeBatch"))
					{ 
						retVal = executeBatch();
					}
					else if (methodName.equals("addBatch"))
					{
						retVal = addBatch( method, args);
					}
					else if (methodName.equals("clearBatch"))
					{
						clearBatch();
					}
					else if (methodName.equals("getMoreResults"))
					{
						if ( args == null ) {
							retVal = getMoreResults();  
						}
						else 
							retVal = getMoreResults(((Integer)args[0]).intValue());    
					}
					else if (methodName.equals("getResultSet"))
					{
						// For a CALL the result set comes straight from the physical statement
						// without a wrapping handler; other statements use the wrapped result set
						// of the superclass.
						if (isCallStmt_)  {
							retVal = physicalCallableStatement_.getResultSet();
						}
									else
										retVal = super.getResultSet();
					}
					else {
						retVal = method.invoke(physicalCallableStatement_, args);
					}
					return retVal;
				} catch (java.lang.reflect.InvocationTargetException ite) {
					Throwable targetException = ite.getTargetException();
					DataLogger.logThrowable(logger_, targetException);
					dumpLogs(targetException);
					throw targetException;
				} catch (IllegalAccessException iae) {
					throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, 
							Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", method.getName(), iae.getMessage()),
							iae, 10447);
				} catch (SQLException ex) {
					// if a SQLException occurs, we log it and re-throw it
					DataLogger.logThrowable(logger_, ex);
					dumpLogs(ex);
					throw ex;
				}
			} finally
			{
				if (db2ConnectionExecutionHandler_.driverTraceOn_)
				{
					db2ConnectionExecutionHandler_.driverLogWriter_.println(db2ConnectionExecutionHandler_.buildDriverTraceHeader(this,"invoke") +  "["+methodName+"] exit...");
				}
				if (logger_.isLoggable(Level.FINER))
				{
					DataLogger.exit(logger_, this, "invoke: " + methodName, retVal);
				}
			}
	    }
	}  

	//if NamedParamMap_ is null then this wont be invoked at all
	private void registerJccOutParameterAtName(Object [] args)
	throws SQLException
	{
		String paramName = (String)args[0];
		paramName = paramName.toUpperCase();
		// Names are matched in upper case, so the map keys must be upper case. A name missing from
		// the map gives a null list, and iterating it throws NullPointerException.
		ArrayList positions =NamedParamMap_.get(paramName);
		// Drops the parameter name. For example, args ("p", 4, 2) become args1 (4, 2), and one
		// name may fan out to several positions.
		Object[] args1 = new Object[args.length -1];

		for (int i = 1; i < args.length; i++ )
		{
			args1[i-1] = args[i];
		}


		Iterator j = positions.iterator();
		while (j.hasNext()) {
			int position = (Integer)j.next();
			// Only one or two arguments after the name are handled; any other count registers
			// nothing. A second Integer argument selects the scale overload, anything else is cast
			// to String.
			if( args1.length == 1) 
				physicalCallableStatement_.registerOutParameter(position,(Integer)args1[0]);
			else if (args1.length == 2)
			{
				if (args1[1].getClass().isAssignableFrom(Integer.class))
					physicalCallableStatement_.registerOutParameter(position,(Integer)args1[0], (Integer)args1[1]);
				else
					physicalCallableStatement_.registerOutParameter(position,(Integer)args1[0], (String)args1[1]);

			}
		}
	}

	/** 
	 * The statement for this execution handler is for a non-query. Gather
	 * all the details about the statement and capture it with 
	 * the profiler helper.
	 * 
	 * @param stmtKey - The associated stmtKey for the statement we're capturing 
	 * @param executionTraceInfo - supposed to have the statementGroup/Block/NestingLevel
	 * @param elapsedTime - The elapsedTime of the NonQueryStatement.
	 * @param batchElapsedTime
	 * @param batchCount
	 * @return SqlStatementInfo - details about the statement. 
	 */
	@Override protected StaticProfileCaptureHelper.SqlStatementInfo 
	recordNonQueryStmt_(SqlStatementKey stmtKey, String[][] executionTraceInfo, long elapsedTime, long batchElapsedTime, int batchCount)   
	throws SQLException
	{
		StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
		DBPreparedStatementInfoInterface db2StmtInfo = 
			((DB2PreparedStatement)physicalCallableStatement_).getDBPreparedStatementInfo();
		String[] sqlStrings = null;

		// The driver's SQL strings are fetched only when generated keys or named parameter markers
		// are in play.
		if ((autoGenKeyColNames_ != null) || (autoGenKeyColIndexes_ != null) || db2StmtInfo.getNamedParameterMarkerMap() != null) 
			sqlStrings = db2StmtInfo.getSQLString();

		stmtInfo = currentStates_.
		getProfilerHelperInstance().
		recordNonQueryStmt(
				db2ConnectionExecutionHandler_,
				getSqlString(), 
				db2StmtInfo.getDBParameterMetaData(), 	
				null, // no sectionInfo 
				stmtKey, 
				null, 
				sqlStrings, 
				getCurrentSqlType(), 
				false, 
				definitionTraceInfo_, 
				executionTraceInfo, 
				db2StmtInfo.getNamedParameterMarkerMap(), // For Named parameter
				null, 
				elapsedTime,
				batchElapsedTime,
				batchCount);
						
		return stmtInfo;
	}
	/**
	 * Execute the statement.
	 */

	public boolean execute()
	throws SQLException
	{
		if (!isCallStmt_)
			return super.execute();

		boolean ret_val = false;      
		// Starts as true and is cleared only after the physical call returns, so the finally block
		// records a failure whenever the call throws.
		boolean failureEncountered = true; 

		StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_,db2ConnectionExecutionHandler_, false, sqlStr_); // check for specialRegSets 
		try {
			db2ConnectionExecutionHandler_.systemMonitorStart();
			ret_val = physicalCallableStatement_.execute();
			failureEncountered = false;
		} finally {    	
			db2ConnectionExecutionHandler_.systemMonitorStop();

			// Capture runs on both success and failure. The two zeros mark this as a single
			// execution rather than a batch.
			checkAndCaptureCallStmt(failureEncountered, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0); // 0's: not a batch 

			// Special register values are refreshed only after a successful execute. Without a
			// capture helper they are queried directly.
			if (!failureEncountered && db2ConnectionExecutionHandler_.getSrValueSetImmediateTrackRequired()) {
				StaticProfileCaptureHelper captureHelper = currentStates_.getProfilerHelperInstance();
				if (null == captureHelper) {
					db2ConnectionExecutionHandler_.performSRegQueryAndSetTimeZone();
				} else {
					captureHelper.generateAndCaptureSpecialRegSet(db2ConnectionExecutionHandler_);
				}
			}
		}     

		return ret_val;
	}

	/**
	 * Execute the statement.
	 */
	public ResultSetExecutionHandler executeQuery()
	throws SQLException
	{
		if (!isCallStmt_)
			return super.executeQuery();

		boolean failureEncountered = true;     

		StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_,db2ConnectionExecutionHandler_, false, sqlStr_); // check for specialRegSets
		try {
			db2ConnectionExecutionHandler_.systemMonitorStart();
			ResultSet rs = physicalCallableStatement_.executeQuery();
			if (rs != null) {
				resultSet_ = new DB2ResultSetExecutionHandler(this, 
						rs,  
						rs.getType(), 
						rs.getConcurrency(), 
						physicalCallableStatement_.getResultSetHoldability(), 
						rs.getCursorName());	
			}
		}  
		catch (Throwable e) {
			db2ConnectionExecutionHandler_.systemMonitorStop();

			checkAndCaptureCallStmt(failureEncountered, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0); // 0's: not a batch 
			throw(e);
		}      

		failureEncountered = false;
		db2ConnectionExecutionHandler_.systemMonitorStop();

		checkAndCaptureCallStmt(failureEncountered, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0); // 0's: not a batch

		// If the driver returned no result set, resultSet_ keeps whatever value it held before
		// this call.
		return resultSet_;
	}

	/**
	 * Execute the statement.
	 */
	public int executeUpdate()
	throws SQLException
	{
		if (!isCallStmt_)
			return super.executeUpdate();

		int updateCount = 0;      
		boolean failureEncountered = true;  

		StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_,db2ConnectionExecutionHandler_, false, sqlStr_); // check for specialRegSets 

		try {
			db2ConnectionExecutionHandler_.systemMonitorStart();  
			updateCount = physicalCallableStatement_.executeUpdate();    	
			failureEncountered = false;
		} finally {         
			db2ConnectionExecutionHandler_.systemMonitorStop();

			checkAndCaptureCallStmt(failureEncountered, db2ConnectionExecutionHandler_.getElapsedTime(), 0, 0); // 0's: not a batch 

			if (!failureEncountered && db2ConnectionExecutionHandler_.getSrValueSetImmediateTrackRequired()) {
				StaticProfileCaptureHelper captureHelper = currentStates_.getProfilerHelperInstance();
				if (null == captureHelper) {
					db2ConnectionExecutionHandler_.performSRegQueryAndSetTimeZone();
				} else {
					captureHelper.generateAndCaptureSpecialRegSet(db2ConnectionExecutionHandler_);
				}
			}
		}          

		return updateCount;
	}

	/**
	 * Submit a batch of commands to the database for execution.
	 * 
	 */
	protected int[] executeBatch()
	throws SQLException
	{
		if (!isCallStmt_)
			return super.executeBatch();

		StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_,db2ConnectionExecutionHandler_, false, sqlStr_); // check for specialRegSets 
		int[] ret_val = null;
		boolean failureEncountered = true; 
		// The batch size is captured only for homogeneous batches; otherwise 0 is recorded.
		int batchCount = isHomogeneousBatch_ ? super.getBatchCount() : 0;

		try {
			db2ConnectionExecutionHandler_.systemMonitorStart();
			ret_val = physicalCallableStatement_.executeBatch();
			failureEncountered = false;
		}
		finally {
			db2ConnectionExecutionHandler_.systemMonitorStop();
			// The count is reset even when executeBatch fails, so the next batch starts at zero.
			// Batch timing goes in the batch elapsed-time argument, not in the single-execution
			// one.
			super.setBatchCount(0);
			checkAndCaptureCallStmt(failureEncountered, 0, db2ConnectionExecutionHandler_.getElapsedTime(), batchCount);
		}
		return ret_val;
	}

	/*
	 * Closes the current statement and prepares a new one on the connection,
	 * using the statement's cached connection attributes when they differ.
	 */
	private ExecutionHandler getNewExecutionHandler()
	throws SQLException{
		try {
			physicalCallableStatement_.close();
		} catch (Exception e) {} // close: best effort

		// A handler built from a prepareCall without all four arguments is re-prepared with the
		// four-argument prepareCall, so the type, concurrency and holdability seen at creation are
		// kept.
		if (args_.length != 4){ // special handling here, prepareCall-HOLDABILITY
			Object[] correctArgs = {args_[0],resultSetType_,resultSetConcurrency_,resultSetHoldability_};
			args_ = correctArgs;
			method_ = ConnectionExecutionHandler.getMethodPrepareCall4args();
		}

		ExecutionHandler newExecutionHandler;
		// When the connection's attributes differ from those cached for this statement, they are
		// applied to the physical connection for the duration of the prepare and then restored.
		// The lock keeps other users from seeing the temporary attributes.
		if(!cachedConnectionAttributesForStatement_.equals(db2ConnExecutionHandler_.getCurrentConnectionAttributes())){
			Connection physicalConn = db2ConnExecutionHandler_.physicalConnection_;
			synchronized(physicalConn){
				try{
					cachedConnectionAttributesForStatement_.transferCachedConnectionAttributes(physicalConn);
					newExecutionHandler = (ExecutionHandler)db2ConnExecutionHandler_.invoke(methodName_, method_, args_);
					newExecutionHandler.setCachedConnectionAttributes(cachedConnectionAttributesForStatement_);
				}catch (Throwable e){
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11100);
				}finally{
					try{
						db2ConnExecutionHandler_.restoreConnectionAttributes();
					}
					catch (Throwable e){
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11101);
					}
				}
			}
		}else{
			try{
				newExecutionHandler = (ExecutionHandler)db2ConnExecutionHandler_.invoke(methodName_, method_, args_);
			}
			catch (Throwable e){
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, e.getLocalizedMessage(), "", e, 11102);
			}
		}
		// Setters recorded on this handler are replayed on the replacement so its attributes match
		// what the application set.
		newExecutionHandler.setAndTransferModifiedStatementAttributes(modifiedStatementAttributes_);
		return newExecutionHandler;
	}

	/*
	 * Replaces this handler with a new one when the redirected properties have been modified.
	 */
	public ExecutionHandler checkAndReplaceExecutionHandler () throws SQLException{
		// Replacement happens only when property refresh is enabled and the redirected properties
		// changed; otherwise this handler stays in use.
		if(propertyRefreshEnabled_ && propertyRedirectedKey_.isModified()){
			// Kept only for logging, because getNewExecutionHandler closes the old statement.
			CallableStatement oldCallableStatement = physicalCallableStatement_;
			ExecutionHandler newExecutionHandler = getNewExecutionHandler();
			if (logger_.isLoggable(Level.CONFIG)){
				JDBCDynamicExecutionHandlerPropertiesRefresh.logNewExecutionHandler(logger_, db2ConnectionExecutionHandler_.driverTraceOn_, sqlStr_, 
						oldCallableStatement, this, newExecutionHandler, db2ConnExecutionHandler_);
			}
			return newExecutionHandler;
		}
		return this;
	}

	/**
	 * Add a set of parameters to this PreparedStatement object's batch of commands. 
	 * 
	 */
	protected Object addBatch(Method method, Object[] args)
	throws SQLException,IllegalAccessException,InvocationTargetException
	{
		if (!isCallStmt_)
			return super.addBatch(method, args);

		StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_,db2ConnectionExecutionHandler_, false, sqlStr_); // check for specialRegSets 
		Object retVal = null;
		boolean failureEncountered = true;
		int batchCount = super.getBatchCount();

		try {
			retVal = method.invoke(physicalCallableStatement_, args);
			failureEncountered = false;
			// Batch adds that go through this method mark the batch as homogeneous, which lets
			// executeBatch record its size.
			isHomogeneousBatch_ = true;
		} finally {
			// Only the first addBatch is captured. The count still grows on a failed add because
			// the finally block always increments it.
			if (!isAddBatchDone_)
			{
				// the elapsed time information will be collected on executeBatch
				checkAndCaptureCallStmt(failureEncountered, 0, 0, 0);
				isAddBatchDone_ = true;
			}
			super.setBatchCount(++batchCount);
		}
		return retVal;
	}

	/**
	 * Clear current batch of statements 
	 *         
	 */
	protected void clearBatch()  
	throws SQLException
	{
		// The counter is cleared before the driver call, so it stays at zero even if clearBatch
		// fails.
		super.setBatchCount(0);
		physicalCallableStatement_.clearBatch();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() 
	{
		return new String("DB2CallableStatementExecutionHandler@"+Integer.toHexString(hashCode())+(physicalCallableStatement_ == null ? "" : "[" + physicalCallableStatement_.toString()+"]"));
	}	
}
