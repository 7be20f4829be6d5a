package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2PreparedStatement;
import com.ibm.db2.jcc.DB2Statement;
import com.ibm.db2.jcc.DBPreparedStatementInfoInterface;
import com.ibm.db2.jcc.SQLJPreparedStatement;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.db2.DB2JdbcData;
import com.ibm.pdq.runtime.internal.db.db2.PDQConnectionCallbackImpl;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.proxy.db2.ProxiedDB2StatementInvocationHandler;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.JDBCDynamicExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.StatementExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.regex.Matcher;

public class DB2StatementExecutionHandler extends StatementExecutionHandler {

	public DB2ConnectionExecutionHandler db2ConnectionExecutionHandler_ = null;

	/** Flag to indicate whether JCC date/time mutation has been enabled on this
	 * statement, so it can be transferred to the underlying prepared statement.
	 */
	private boolean jccMutationEnabled_ = false;

	/**
	 * isClientProgramId_ - Boolean to store whether a DB2 client program id
	 * has been set on this statement
	 */
	private boolean isClientProgramId_ = false;
	
	//firstBatchingPrepStmt_ holds the underlying prepared statement of the first statement added to a static batch.
	//It is kept on its own because prepStmtHandle_ can be set to null while other code still depends on it.
	private PreparedStatement firstBatchingPrepStmt_;

	/** Flag to indicate whether the current batch is a heterogeneous DB batch.
	 */
	private boolean isDbBatch_;
	
	/** Flag to indicate and log OCC related comments and message only once
	 * for this statement.
	 */
	private boolean logOCCWarning_ = true;
		
	/* Store other special case proxies
	 * These include StatementProxy(execution handler) instances which
	 * have been wrapped over a PreparedStatement and is in MRI format.
	 * The behavior for these statements require special handling 
	 * during batch related code processing. 
	 */
	private ArrayList<DB2PreparedStatementExecutionHandler> insertProxiesForHetroBatch_ = null; 

	public DB2StatementExecutionHandler(DB2ConnectionExecutionHandler connExecutionHandler, 
			Statement physicalStatement, int resultSetType, int resultSetConcurrency, int resultSetHoldability, 
			String[] autoGenKeyColNames, int[] autoGenKeyColIndexes, int autoGenKeyIndicator, 
			String methodName, Method method, Object... args) throws SQLException {

		super (connExecutionHandler, physicalStatement, resultSetType, 
				resultSetConcurrency, resultSetHoldability, autoGenKeyColNames, 
				autoGenKeyColIndexes, autoGenKeyIndicator, methodName, method, args);

		db2ConnectionExecutionHandler_ = connExecutionHandler;

		if (currentStates_.getProfilerHelperInstance() == null && logger_.isLoggable(Level.CONFIG)) {
			DataLogger.logConfigHighVis(logger_, this, "", DataLogger.getShortName(this) + " profilerHelperInstance is null", false);
		}
	}	

	@Override
	public Object invoke(String methodName, Method method, Object[] args) throws Throwable {

		Object retVal = null;

		if (db2ConnectionExecutionHandler_.driverTraceOn_) {
			db2ConnectionExecutionHandler_.driverLogWriter_.println(db2ConnectionExecutionHandler_.buildDriverTraceHeader(this, "invoke") + "[" + methodName + "] enter...");	
		}

		// At FINER, equals, hashCode and toString bypass the connection lock and all routing.
		if (logger_.isLoggable(Level.FINER)) {
			/* Shouldn't be doing this normally as it defeats the purpose. This is only added to quickly enable/disable equals/hashCode and toString 
			 * calls by setting the logger to fine. */
			if (methodName.equals("equals") || methodName.equals("hashCode") || methodName.equals("toString")) {		
				try {
					return method.invoke(physicalStatement_, args);
				} catch (InvocationTargetException ite) {
					Throwable targetException = ite.getTargetException();		
					DataLogger.logThrowable(logger_, targetException);
					/** skip dumpLogs for prepared statement handlers.
					 */
					if (!(this instanceof DB2PreparedStatementExecutionHandler)) {
						dumpLogs(targetException);
					}
					throw targetException;
				} catch (IllegalAccessException iae) {
					throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, 
							Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", methodName, iae.getMessage()), 
							iae, 10751);
				}
			} else {
				DataLogger.logAtLevelFiner(logger_, this, "invoke: " + methodName, "ENTRY " + Arrays.deepToString(args));
			}
		}

		/* This lock is used to prevent multiple threads from trying to use
		 * the same connection at the same time.
		 */
		synchronized(db2ConnectionExecutionHandler_.physicalConnection_) {

			try {
				// With no profiler active, every call goes straight to the physical statement,
				// skipping caching and routing.
				if (currentStates_.getStaticExecutionWithNoProfiler() || currentStates_.getDynamicExecutionWithNoProfiler()) {
					return method.invoke(physicalStatement_, args);
				}

				// Setter and closeOn calls are cached so they can be replayed on prepared
				// statements created later. A cached setter returns null without reaching the
				// driver, except setCursorName, which also continues to the handling below.
				if (methodName.startsWith("set") || methodName.startsWith("closeOn")) {
					//This is done to store set statement properties that need to be 
					//transferred to newly created proxies later
					boolean attributeCached = modifiedStatementAttributes_.saveModifiedAttributeIfNeeded(methodName, method, args);

					/* These properties (if set) are applied to the next preparedstatement that my proxied. For now we
					 * don't expect this set by itself to result in the creation of a prepared statement at the jdbc level
					 */
					if (methodName.equals("closeOnCompletion")){
						return method.invoke(physicalStatement_, args);
					} else if (attributeCached) {
						//cursorName is a little different. It is cached, but also passed on to the statement as well
						if (!methodName.equals("setCursorName")) {
							return retVal;
						}
					}
				}

				// The SQL-taking execute methods are intercepted only when exactly one non-null
				// SQL argument is given; other argument shapes fall through to the dispatch below.
				if (methodName.equals("executeQuery") && args != null && args.length == 1 && args[0] != null) {
					retVal = executeQuery((String)args[0]);
				} else if (methodName.equals("execute") && args != null && args.length == 1 && args[0] != null) {
					retVal = execute((String)args[0]);
				} else if (methodName.equals("executeUpdate") && args != null && args.length == 1 && args[0] != null) {
					retVal = executeUpdate((String)args[0]);
				} else if (methodName.equals("getUpdateCount")) {
					retVal = getUpdateCount();
				} else if (methodName.equals("addBatch") && args != null && args.length == 1 && args[0] != null) {
					isDbBatch_ = false;
					addBatch((String)args[0]);
				} else if (methodName.equals("executeBatch")) {
					retVal = executeBatch();
				} else if (methodName.equals("clearBatch")) {
					clearBatch();
				} else if (methodName.equals("close")) {
					close();
				} else if (methodName.equals("getGeneratedKeys")) {
					retVal =  getGeneratedKeysAsResultSet();
				} else if (methodName.equals("execute") && args != null && args.length == 2 && args[0] != null) { // run the generic execute() method with autogenerate parms
					int parameterTypeFromApp = db2ConnectionExecutionHandler_.getTypeOfParameterForAGK(method);
					retVal = executeForAGKs((String)args[0], args[1], parameterTypeFromApp);
				} else if (methodName.equals("executeUpdate") && args != null && args.length == 2 && args[0] != null) { // run the generic executeUpdate() method with autogenerate parms
					int parameterTypeFromApp = db2ConnectionExecutionHandler_.getTypeOfParameterForAGK(method);
					retVal = executeUpdateForAGKs((String)args[0], args[1], parameterTypeFromApp);
				} else if (methodName.equals("getMaxRows")) {						
					retVal = modifiedStatementAttributes_.getMaxRows();
				} else if (methodName.equals("getFetchSize")) {					
					retVal = modifiedStatementAttributes_.getFetchSize();
				} else if (methodName.equals("getFetchDirection")) {					
					retVal = modifiedStatementAttributes_.getFetchDirection();
				} else if (methodName.equals("getMaxFieldSize")) {					
					retVal = modifiedStatementAttributes_.getMaxFieldSize();
				} else if (methodName.equals("getQueryTimeout")) {					
					retVal = modifiedStatementAttributes_.getQueryTimeout();
				} else if (methodName.equals("isPoolable")) {
					// Poolable is reported false unless it was explicitly set to true.
					ConnectionExecutionHandler.AttributeState poolableState = modifiedStatementAttributes_.getPoolable();
					if (poolableState == ConnectionExecutionHandler.AttributeState.NOT_SET || poolableState == ConnectionExecutionHandler.AttributeState.SET_FALSE) {
						retVal = false;
					} else {
						retVal = true;
					}
				} else if (methodName.equalsIgnoreCase("addDBBatch")) {
					isDbBatch_ = true;
					addDBBatch(args[0]);
				//Handling of the remaining DB2Statement functions:
				//enableJccDateTimeMutation, setDB2ClientProgramId, getDB2ClientProgramId
				
				} else if (methodName.equals("enableJccDateTimeMutation")){
					enableJccDateTimeMutation((Boolean)args[0]);
				
				} else if (methodName.equals("setDB2ClientProgramId")){
					setDB2ClientProgramId((String) args[0]);
					
				} else if (methodName.equals("getDB2ClientProgramId")){
					retVal = getDB2ClientProgramId();
					
				//executeDB2OptimisticLockingQuery is passed on as is to the physical statement
				} else if(methodName.equals("executeDB2OptimisticLockingQuery")){
					//The warning message is logged only for the first call
					//of executeDB2OptimisticLockingQuery on this statement.
					db2ConnectionExecutionHandler_.logWarningFINEForOptimisticLocking(methodName, args, logOCCWarning_);
					retVal=method.invoke(physicalStatement_, args);
					// Cleared after the first call so the optimistic-locking warning is logged
					// only once per statement.
					logOCCWarning_=false;
					
				} else if (methodName.equals("getMoreResults")) {
					if (args == null){
						retVal = getMoreResults();
					}
				else {
				retVal = getMoreResults(((Integer)args[0]).intValue());
					}
				} 
				else if (!methodName.equals("equals") && !methodName.equals("hashCode") && !methodName.equals("toString")) {					
					// Once a prepared statement exists, other calls go to it so that they act on
					// the statement that actually ran the SQL.
					if (prepStmtHandle_ != null) {
						//Delegate execution of any function to the underlying preparedStatement
						retVal = prepStmtHandle_.invoke(methodName, method, args);
					} else if (prepStmtHandle_ == null && methodName.equals("setCursorName")) {

						//No prepared statement yet: only keep the cursor name so it can be transferred later
						cursorName_ = (String) args[0];
					} else {
						retVal = method.invoke(physicalStatement_, args);
					}
				} else {
					/**
					 * Route equals, hashCode and toString to the physical statement.
					 */
					retVal = method.invoke(physicalStatement_, args);	
				}

			} catch (InvocationTargetException ite) {
				Throwable targetException = ite.getTargetException();		
				DataLogger.logThrowable(logger_, targetException);
				
				/** skip dumpLogs for prepared statement handlers.
				 */
				if (!(this instanceof DB2PreparedStatementExecutionHandler)) {
					dumpLogs(targetException);					
				}
				
				throw targetException;
			} catch (IllegalAccessException iae) {
				throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, 
						Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", methodName, iae.getMessage()), 
						iae, 10751);
			} catch(SQLException ex){
				// Prepared statement handlers skip logging and log dumps here.
				if (!(this instanceof DB2PreparedStatementExecutionHandler)) {
					DataLogger.logThrowable(logger_, ex);
					dumpLogs(ex);
				}
				throw ex;
			}
			
		} /* physicalConnection */
			
		if (db2ConnectionExecutionHandler_.driverTraceOn_) {
			db2ConnectionExecutionHandler_.driverLogWriter_.println(db2ConnectionExecutionHandler_.buildDriverTraceHeader(this, "invoke") + "[" + methodName + "] exit...");
		}		

		if (logger_.isLoggable(Level.FINER)) {
			DataLogger.exit(logger_, this, "invoke: " + methodName, retVal);
		}
		
		return retVal;
	}

	//isClientProgramId_ is set to true once a client program id is set on this statement,
	//so it gets transferred to the underlying prepared statement
	private void setDB2ClientProgramId(String ClientProgramId) throws SQLException{
		((DB2Statement)physicalStatement_).setDB2ClientProgramId(ClientProgramId);
		isClientProgramId_ =true;
	}

	private void enableJccDateTimeMutation(boolean jccMutationEnabled){
		jccMutationEnabled_ = jccMutationEnabled;		
	}

	private String getDB2ClientProgramId() throws SQLException{
	return	((DB2Statement)physicalStatement_).getDB2ClientProgramId();
	}
	
	//Transfer statement properties, including the cursor name, to the underlying prepared statement
	@Override
	protected void transferStatementProperties(String sql) throws SQLException{
		// The target must be a DB2PreparedStatement. Mutation and client program id are applied
		// only if they were set on this statement.
		DB2PreparedStatement pstmt = (DB2PreparedStatement)prepStmtHandle_.getUnderlyingObject();
		prepStmtHandle_.setAndTransferModifiedStatementAttributes(modifiedStatementAttributes_);
		
		if(jccMutationEnabled_){
			pstmt.enableJccDateTimeMutation(jccMutationEnabled_);
		}
		
		if (isClientProgramId_){
			pstmt.setDB2ClientProgramId(((DB2Statement)physicalStatement_).getDB2ClientProgramId());
		}
		
		if (cursorName_ != null && !((DB2PreparedStatementExecutionHandler)prepStmtHandle_).isStaticStmt()) {
			pstmt.setCursorName(cursorName_);
		}
		initializeMetadataCorrelator(sql);

	}

	@Override
	protected void setConnectionAndRSAttributes(ConnectionExecutionHandler connExecutionHandler, int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
		db2ConnectionExecutionHandler_ = (DB2ConnectionExecutionHandler) connExecutionHandler;

		super.setConnectionAndRSAttributes(connExecutionHandler,resultSetType,resultSetConcurrency,resultSetHoldability);
	}

	@Override
	public void finalize() throws Throwable {
		//Clearing static/dynamic execution mode related container, since 
		//finalize may be called before closing the object. 
		//There is no harm in clearing them before garbage collection.
		batchStatements_.clear();
		
		clearInsertProxyList();
		super.finalize();
	}

	private void addDBBatch( Object list ) throws SQLException {
		
		// Each proxied element is replaced in place by its driver-level prepared statement,
		// because the driver's addDBBatch receives the list itself. Elements that are not proxies
		// are passed through unchanged.
		ArrayList batchList = (ArrayList) list;
		int  size = batchList.size();
		Object pstmtObj = null;
		currentStates_ = db2ConnectionExecutionHandler_.getCurrentStates();
		for ( int i=0; i < size; i ++ ) {
			pstmtObj = batchList.get( i );
			if ( pstmtObj instanceof Proxy  ) {
				// first, obtain the execution handler instance 
				// corresponding to the proxy
				Object execHandlerObj = ((ProxiedDB2StatementInvocationHandler)Proxy.getInvocationHandler(pstmtObj)).getExecutionHandler();
				// Now, do processing based on the type of instance obtained above. For Dynamic execution
				// cases, the handler will be of type JDBCDynamicExecutionHandler
				if ( execHandlerObj instanceof DB2PreparedStatementExecutionHandler  ) {
					DB2PreparedStatementExecutionHandler executionHandler = (DB2PreparedStatementExecutionHandler) execHandlerObj;
					// Marking the handler before static processing lets it know it belongs to a
					// heterogeneous batch.
					executionHandler.isDBBatch_ = true;
					if ( executionHandler.isStaticStmt() ) {
						
						heteroBatchStaticStmtProcessing (executionHandler);
			    	} 
					// replace the proxy with the base instance with the driver leaf.
					// this needs to be done for both static and dynamic stmts 
					batchList.set(i, executionHandler.getUnderlyingPreparedStatement() );

					if ( currentStates_.getCaptureMode() == 5 ) {
		 				// for dynamic statements, resolve the leaf instances  
						// because of deferred prepares, we have to do param_meta_data operation here
						if ( db2ConnectionExecutionHandler_.getDeferPreparesProperty() && !executionHandler.isAddBatchDone_ ) {
							executionHandler.getUnderlyingPreparedStatement().getParameterMetaData();
						}
						heteroBatchCaptureProcessing(executionHandler);
						 
					}	
				} else if ( execHandlerObj instanceof JDBCDynamicExecutionHandler ){
					batchList.set(i, ((ExecutionHandler)execHandlerObj).getUnderlyingObject());
				}

			}

		} 
		
		((DB2Statement)physicalStatement_).addDBBatch( batchList );
		
	}
	
	//This method collects the statement stats for the case of heterogeneous batch. 
	
	private void heteroBatchCaptureProcessing(DB2PreparedStatementExecutionHandler executionHandler) throws SQLException{
		StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets(currentStates_, db2ConnectionExecutionHandler_, null, executionHandler.getSqlString());

		// check if the current statement needs to be recorded, if it does this,  processing is also done 
		executionHandler.checkAndCaptureNonQueryStmt (false, false, 0, 0, 0 );

		DBPreparedStatementInfoInterface db2StmtInfo = (DBPreparedStatementInfoInterface) ((DB2PreparedStatement)executionHandler.getUnderlyingPreparedStatement()).getDBPreparedStatementInfo();

		SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(db2StmtInfo.getSQLString()[0],
				executionHandler.resultSetType_, executionHandler.resultSetConcurrency_, executionHandler.resultSetHoldability_, 
				executionHandler.autoGenKeyColNames_, executionHandler.autoGenKeyColIndexes_, executionHandler.autoGenKeyIndicator_, false);
		
		// In execution mode 8 the key is always recorded. Otherwise it is recorded only if it is
		// absent from the descriptor map; a null map records nothing.
		HashMap stmtDescriptorMapSB = (HashMap) ((HashMap) currentStates_.getProfilerHelperInstance().getStmtDescriptorMap());

		// for non-static statements, record the statement key of the batch;
		// in capture mode it is only added when the statement is not already in the stmtDescMap
		if ( !executionHandler.isStaticStmt() ) {
			if ( currentStates_.getExecutionMode() == 8 || 
					( stmtDescriptorMapSB != null && !stmtDescriptorMapSB.containsKey(stmtKey) ) ) {
				batchStatements_.add(stmtKey);
			}
		}

	}

	@Override
	protected void clearBatch() throws SQLException {
		SQLException sqex = null;
		try {
			physicalStatement_.clearBatch();
			batchStatements_.clear();
			clearInsertProxyList(); 
		} catch(SQLException s) {
			sqex = s;
		}
		// In static mode (7) the batching prepared statements are closed even if clearing the
		// physical batch failed. Both errors are chained so neither one is lost.
		if (currentStates_.getExecutionMode() == 7) {
			try {
				//When the mode is static, the static batching prepared statements are cleared as well
				closeBatchingPreparedStmts(); 
			} catch(SQLException s) {
				if (sqex != null) {
					sqex.setNextException(s);
				} else {
					sqex = s;
				}
			}
			if (batchingPrepStmtList_ != null) {
				batchingPrepStmtList_.clear();
			}
			// The next addBatchStatic must start a new batch rooted at a fresh first statement.
			firstBatchingPrepStmt_ = null;
		} 
		if (sqex != null) {
			throw sqex;
		}
	}
	
	@Override
	protected int[] executeBatch() throws SQLException {

		int[] batchCounts = null;
		currentStates_ = db2ConnectionExecutionHandler_.getCurrentStates();
		boolean isPDQInlineCallback = false;

		// A non-static DB2JdbcData on this thread means the batch was built through the connection
		// callback as JCC leaf statements. Each one is wrapped in a handler that is not registered
		// as a proxy, so the static and capture processing used by addDBBatch can run on it.
		if (PDQConnectionCallbackImpl.threadLocalContext_ !=null) {
			DB2JdbcData currJdbcData = (DB2JdbcData) PDQConnectionCallbackImpl.threadLocalContext_.get(); 
			if (currJdbcData != null && !currJdbcData.isStaticExecution_ ) {
				isPDQInlineCallback = true;
				DB2PreparedStatement pstmt = null;
				int size = 0;
				ArrayList<DB2PreparedStatement> batchList = currJdbcData.getListOfHeteroBatchStmts(); 
				// A null list leaves size at 0, so the loop is skipped and isDbBatch_ keeps its
				// previous value.
				if ( batchList != null ) {
					size = batchList.size();
					isDbBatch_ = true;
				}
				
				// this is the processing for the cases that came through the connection callback; in this case we have
				// JCC leaf DB2PreparedStatement instances, and this is a heterogeneous batch

				for ( int i=0; i < size; i ++ ) {
					pstmt = (DB2PreparedStatement) batchList.get( i );
					DBPreparedStatementInfoInterface db2StmtInfo = (DBPreparedStatementInfoInterface) pstmt.getDBPreparedStatementInfo();			

					// wrap the JCC object into an execution handler that is not registered as a proxy
					DB2PreparedStatementExecutionHandler executionHandler = new DB2PreparedStatementExecutionHandler(db2ConnectionExecutionHandler_,
						pstmt, db2StmtInfo.getSQLString()[0],pstmt.getResultSetType(),pstmt.getResultSetConcurrency(),pstmt.getResultSetHoldability(), null, null, 0, null, methodName_, method_, args_);

					if ( executionHandler.isStaticStmt() ) {					
						heteroBatchStaticStmtProcessing(executionHandler);
					}

					if ( currentStates_.getCaptureMode() == 5 ) {
						// because of deferred prepares, we have to do param_meta_data operation here
						if ( db2ConnectionExecutionHandler_.getDeferPreparesProperty() ) {
							pstmt.getParameterMetaData();
						}
						heteroBatchCaptureProcessing(executionHandler);
					}
				}
			}
		}

		// in capture mode, mode 20 or for a heterogeneous batch the batch is executed on the physical statement
		if ( currentStates_.getExecutionMode() == 8 || currentStates_.getExecutionMode() == 20 || isDbBatch_ ) {

			try {
				batchCounts = physicalStatement_.executeBatch();

				// Execution traces are captured only when both stack trace limits are nonzero and
				// the batch did not come through the inline connection callback.
				if ( currentStates_.getCaptureMode() == 5 && !isPDQInlineCallback 
						&&  currentStates_.getStackTraceDepth()!=0 && currentStates_.getMaxStackTracesCaptured() != 0 ) {
					
					currentStates_.getProfilerHelperInstance().captureBatchingExecutionTrace(batchStatements_,
							currentStates_.getStackTraceDepth(), currentStates_.getMaxStackTracesCaptured(), currentStates_.getPackagePrefixArray());
					currentStates_.getProfilerHelperInstance().sqlStatementCaptureOrUpdate( false);
				}
			} finally {
				batchStatements_.clear();
				clearInsertProxyList(); 
			}
		} else {		
			// Static batches run only through firstBatchingPrepStmt_, which holds every statement
			// added by addBatchStatic, so executeBatch(true) submits the whole batch in one call.
			// If it is null, nothing was added in static mode and the plain physical statement
			// runs the batch.
			if (firstBatchingPrepStmt_ != null) {
				//This is the case for static execution mode, where executeBatch is only executed on the first batching prepStmt
				SQLException sqex = null;
				try {
					batchCounts = ((SQLJPreparedStatement)firstBatchingPrepStmt_).executeBatch(true);
				} catch (SQLException s) {
					sqex = s;
				}

				// The batch error is kept in sqex so cleanup still runs; a cleanup failure is
				// chained onto it rather than replacing it, so the caller sees the first failure.
				try {
					//closeBatchingPreparedStmts is called before setting prepStmtHandle_ to null
					closeBatchingPreparedStmts();
					firstBatchingPrepStmt_ = null;
					prepStmtHandle_ = null;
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
				batchCounts = physicalStatement_.executeBatch();
			} 
		}
return batchCounts;
}
	
/**
 * The statement switches to its non-atomic multi-row-insert section only when static MRI is
 * allowed and the driver reports the insert as eligible. The handler is then recorded so
 * clearInsertProxyList can restore its original section number.
 */
private void heteroBatchStaticStmtProcessing(DB2PreparedStatementExecutionHandler executionHandler) throws SQLException {
	StaticProfileSection staticSection = executionHandler.getStaticSectionForThisStmt();
	if (StaticProfileConstants.attemptStaticMRIForStatement (db2ConnectionExecutionHandler_,
			db2ConnectionExecutionHandler_.getDBInfo(), executionHandler.isStaticStmt(), executionHandler.getStaticSectionForThisStmt(), 
			autoGenKeysRequested_) &&
			((DB2PreparedStatement)executionHandler.getUnderlyingPreparedStatement() ).isEligibleForMultiRowInsert()) {
		
		// This changes shared section state; it must be undone by clearInsertProxyList after the
		// batch is executed, cleared or closed.
		staticSection.setSectionNumber(staticSection.getNonAtomicMRISection());
		((DB2PreparedStatement)executionHandler.getUnderlyingPreparedStatement() ).setSupportsMultiRowInsert(true);
		
		//remember the handler so its section number can be reset later
		if ( insertProxiesForHetroBatch_ == null ) {
			insertProxiesForHetroBatch_ = new ArrayList<DB2PreparedStatementExecutionHandler>();
    	}
		insertProxiesForHetroBatch_.add(executionHandler);
	}
}

	// Clears the list of proxies, resetting their section numbers; usually invoked from a
	// finally block. 	
	private void clearInsertProxyList () {
	
		// Restores each recorded handler's original section number and empties the list. This is a
		// no-op when the list is null or empty, so it can be called repeatedly from finally
		// blocks.
		DB2PreparedStatementExecutionHandler proxyHandler = null;
		
		if(insertProxiesForHetroBatch_ != null && insertProxiesForHetroBatch_.size() > 0) {
			Iterator<DB2PreparedStatementExecutionHandler> it = insertProxiesForHetroBatch_.iterator();
				while(it.hasNext()) {
					proxyHandler = (DB2PreparedStatementExecutionHandler) it.next();
					StaticProfileSection staticSection1 = proxyHandler.getStaticSectionForThisStmt(); 
					//reset the section metadata
					staticSection1.setSectionNumber(staticSection1.getOriginalStmtSectionNumber());						
				}
			insertProxiesForHetroBatch_.clear();
		}
	}

	@Override
	public void close() throws SQLException {
		// Proxy section numbers are restored even if the superclass close throws.
		try {
		super.close();
	}finally{ 
		//clear list of proxies (if any)
			clearInsertProxyList();
		}
	}

	@Override
	protected void addBatch(String sql) throws SQLException {
		//set request info if needed
		db2ConnectionExecutionHandler_.checkAndSetReqInfo(currentStates_);

		StaticProfileCaptureHelper.checkAndGenerateSpecialRegisterSets
		(currentStates_, db2ConnectionExecutionHandler_, null, sql);
	
		super.addBatch(sql);
		// In static mode each SQL string is also bound to its own static prepared statement, after
		// the superclass has added it to the batch.
		if (currentStates_.getExecutionMode() == 7) {
			addBatchStatic(sql);
		}
	}
	
	//addBatch for the static execution mode
	private void addBatchStatic(String sql) throws SQLException {		
	
		prepStmtHandle_ = (DB2PreparedStatementExecutionHandler)db2ConnectionExecutionHandler_.getPrepStmtForThisStmt(sql, resultSetType_, 
				resultSetConcurrency_, resultSetHoldability_, cursorName_,
				true,currentStates_, methodName_, method_);		
		
		transferStatementProperties(sql);
		
		DB2PreparedStatementExecutionHandler staticPrepStmtProxyHandle = (DB2PreparedStatementExecutionHandler) prepStmtHandle_;						
		// The first statement added becomes the batch root, and every later statement, including
		// the first itself, is added to it. It is kept separately because prepStmtHandle_ is
		// replaced on each call.
		if (firstBatchingPrepStmt_ == null) { 
			firstBatchingPrepStmt_ = staticPrepStmtProxyHandle.getUnderlyingPreparedStatement();
		}
		//Only a statement with a static section can be added to a static batch.
		if(staticPrepStmtProxyHandle != null && staticPrepStmtProxyHandle.getStaticSectionForThisStmt() == null ) {		
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, 
					Messages.getText("ERR_PROFILER_DYNAMIC_STMT_BATCHING_IN_STATIC_MODE", staticPrepStmtProxyHandle.getSqlString()),
					null, null, 10501);
		}
		((SQLJPreparedStatement)firstBatchingPrepStmt_).addBatch((SQLJPreparedStatement) staticPrepStmtProxyHandle.getUnderlyingPreparedStatement());
				
		//Each value in this list is needed during close to ensure that every prepStmt in the list is closed
		if (batchingPrepStmtList_ == null) {
			batchingPrepStmtList_ = new ArrayList();
		}
		batchingPrepStmtList_.add(prepStmtHandle_);
	}

	/*
	 * getUnderlyingObject - Return the closest instance of the underlying statement we have
	 */
	@Override
	public Statement getUnderlyingObject() {
		if (prepStmtHandle_ != null) {
			return prepStmtHandle_.getUnderlyingPreparedStatement();
		}
		return physicalStatement_;
	} 
	/**
	 * call getGeneratedKeys on either the prepStmtProxy if present or physicalStatement_.
	 */
	@Override
	protected ResultSet getGeneratedKeysAsResultSet() throws SQLException {
		if (prepStmtHandle_ == null){
			return  physicalStatement_.getGeneratedKeys();
		}
		else return (ResultSet) ((DB2PreparedStatementExecutionHandler) prepStmtHandle_).getGeneratedKeys();
	}

	@Override
	protected StaticProfileCaptureHelper.SqlStatementInfo recordNonQueryStmt_(SqlStatementKey stmtKey,
			String[][] executionTraceInfo, long elapsedTime,
			long batchElapsedTime, int batchCount) throws SQLException {
		
		throw new UnsupportedOperationException("method not implemented.");
	}

	@Override
	protected StaticProfileCaptureHelper.SqlStatementInfo recordQueryStmt_(SqlStatementKey stmtKey, String[][] executionTraceInfo, 
			PreparedStatement ps, ResultSet rs, long elapsedTime, long batchElapsedTime, int batchCount, int maxRows)
					throws SQLException {

		throw new UnsupportedOperationException("method not implemented.");
	}

	@Override
	protected StaticProfileCaptureHelper.SqlStatementInfo recordBatchedQueryStmt_(SqlStatementKey stmtKey, String[][] executionTraceInfo,
			PreparedStatement ps) throws SQLException {
		
		throw new UnsupportedOperationException("method not implemented.");
	}

	@Override
	protected void recordNonQueryBatchingStmt(String sqlStr,SqlStatementType sqlStatementType) throws SQLException {

		if ( currentStates_.getCaptureMode() == 5 ){

			// SET statements are never recorded as batching statements.
			if (SqlStatementType.SET == sqlStatementType) {
				//If sql is SET type, no need to go further
				return;
			}
			//make positioned update/delete statements qualify
			String posUpdateCursorName = null;
			String posUpdateSql = null;
			String refQueryStr = null;
			Matcher m = null;
			// Only UPDATE or DELETE statements with WHERE CURRENT OF are rewritten through the
			// cursor's recorded SELECT. If the rewrite returns null, the key is built from the
			// original SQL.
			if (SqlStatementType.UPDATE == sqlStatementType || SqlStatementType.DELETE == sqlStatementType) {
				m = StaticProfileConstants.WCOPat_.matcher(sqlStr);
			}

			if (m != null && m.find()) {
				// We mainly need to transform the Pos 
				// Update or Delete from "WHERE CURRENT OF" to "WHERE <cursor condition>"

				// pick up the connection for referencing the used <select stmt> for the matched
				// cursor name to be replaced in the main query

				posUpdateCursorName = m.group(2);
				refQueryStr = (String) db2ConnectionExecutionHandler_.getCursorNameToSelectStmtMap().get(posUpdateCursorName);
				String[] retVal = db2ConnectionExecutionHandler_.replacePosUpdateCursorName(sqlStr, refQueryStr);
				if ( retVal != null ) {
					posUpdateSql = retVal[0];
				}
			}	

			SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(posUpdateSql == null ? sqlStr : posUpdateSql,
					resultSetType_, resultSetConcurrency_, resultSetHoldability_, 
					autoGenKeyColNames_, autoGenKeyColIndexes_, autoGenKeyIndicator_,false);

			recordNonQueryBatchingStmtX(sqlStr, stmtKey);
			
		}
	}

	protected Object[] getArgs() {
		return args_;
	}
	protected String getMethodName() {
		return methodName_;
	}
	protected Method getMethod() {
		return method_;
	}


}
