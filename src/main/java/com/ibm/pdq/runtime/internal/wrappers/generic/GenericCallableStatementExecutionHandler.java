package com.ibm.pdq.runtime.internal.wrappers.generic;

import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Statement handler for callable statements; when the statement is a CALL, each execute variant
 * runs on the physical CallableStatement and records the call through checkAndCaptureCallStmt,
 * otherwise it defers to the prepared-statement handler.
 */
public class GenericCallableStatementExecutionHandler extends GenericPreparedStatementExecutionHandler 
	{

	/**
	 * Flag indicating whether this callable statement is a call statement or not.
	 */
	private boolean isCallStmt_ = false;
	
	/**
	 * Profile-section constructor: the CALL decision comes from the section when one is given,
	 * otherwise from the SQL type the base class already set.
	 */
	public GenericCallableStatementExecutionHandler(GenericConnectionExecutionHandler connExecutionHandler, CallableStatement physicalCallableStatement,
			String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, 
			com.ibm.pdq.runtime.internal.db.ProfileSection profileSection,		
			String methodName, Method method, Object... args)
	throws SQLException 
		{		
		super(connExecutionHandler, physicalCallableStatement, 
				sql, resultSetType, resultSetConcurrency, resultSetHoldability, 
				(String [])null, (int [])null, 0, 
				profileSection, methodName, method, args);
		// Must run after super so that getCurrentSqlType reflects the parsed SQL when
		// profileSection is null.
		initializeCallStatement(profileSection);
		if (isCallStmt_) {
			setCurrentSqlType(SqlStatementType.CALL);
		}
	}
	
	public GenericCallableStatementExecutionHandler(GenericConnectionExecutionHandler connExecutionHandler, CallableStatement physicalCallableStatement,
			String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, 
			String methodName, Method method, Object... args)
	throws SQLException 
		{		
		super(connExecutionHandler, physicalCallableStatement, 
				sql, resultSetType, resultSetConcurrency, resultSetHoldability, 
				null, null, 0, 
				methodName, method, args);
		// No profile section here, so the CALL decision comes from the SQL type the base class
		// already set.
		initializeCallStatement(null);
		if (isCallStmt_) {
			setCurrentSqlType(SqlStatementType.CALL);
		}
	}
	
	private void initializeCallStatement(ProfileSection profileSection) throws SQLException {		
		if(null != profileSection)
			isCallStmt_ = profileSection.isCall();
		else
			{
			SqlStatementType type = getCurrentSqlType();
			// Null profile section: only a statement whose current type is already CALL counts as
			// a call statement.
			isCallStmt_ = (SqlStatementType.CALL == type) ? true : false; 
			}	
	}
	
	/**
	 * Responsible for cache and detail capture implementation for non-query statements like DML, SP and other types.
	 * Overridden from the base class.
	 * @param stmtKey
	 * @param executionTraceInfo
	 * @param elapsedTime
	 * @param batchElapsedTime
	 * @param batchCount
	 * @return The SqlStatementInfo object corresponding to the input statement.
	 * @throws SQLException
	 */
	protected StaticProfileCaptureHelper.SqlStatementInfo recordNonQueryStmt_(SqlStatementKey stmtKey, String[][] executionTraceInfo, 
			long elapsedTime, long batchElapsedTime, int batchCount) throws SQLException {
		StaticProfileCaptureHelper.SqlStatementInfo stmtInfo = null;
		
		// Batch timings and count are not passed on; the call is recorded with zero elapsed times
		// and a batch count of 0.
		stmtInfo = currentStates_.getProfilerHelperInstance().recordNonQueryStmt(connExecutionHandler_,
				getSqlString(), null, null, stmtKey, null, null, getCurrentSqlType(),
				false, definitionTraceInfo_,
				executionTraceInfo, null, null, 0L, 0L, 0);
		return stmtInfo;
                
        }	
	
    public boolean execute() throws SQLException 
    	{
		if(!isCallStmt_)
			//use the implementation in base class because this is not a callable statement
			return super.execute();
		else
			{	
			boolean ret_val = false;
			//execute on the underlying statement only if the statement is for execution
			boolean failureEncountered = true;
			try
				{
				ret_val = ((CallableStatement) physicalStatement_).execute();
				failureEncountered = false;		
				}
			finally
				{		
				// Capture runs on success and failure alike; an exception thrown here on the
				// failure path replaces the driver's exception.
				checkAndCaptureCallStmt(failureEncountered, 0L, 0L, 0);
				}
			return ret_val;
			}    	
   }

	public ResultSetExecutionHandler executeQuery() throws SQLException
		{		
		if(!isCallStmt_) {
			//not a call statement so use implementation from base class
			return super.executeQuery();
		}
		else
			{
			ResultSetExecutionHandler rsHandler = null;
			boolean failureEncountered = true;		
			try
				{
				ResultSet rs = null;
				//execute on the underlying statement only if the statement is for execution
				rs = ((CallableStatement) physicalStatement_).executeQuery();
				// A null result set yields a null handler rather than a wrapper.
				if(null != rs){
					rsHandler = new GenericResultSetExecutionHandler(this, rs);
				}

				}
			catch(Throwable e) {
				// The flag is still true here, so the capture records a failure before the
				// original throwable is rethrown unchanged.
				checkAndCaptureCallStmt(failureEncountered, 0L, 0L, 0);
				throw e;
			}
			failureEncountered = false;
			// Capture on success happens only after the result set is wrapped, so a wrapping
			// failure is recorded as a failure.
			checkAndCaptureCallStmt(failureEncountered, 0L, 0L, 0);
			return rsHandler;
			}
        }
	
	public int executeUpdate() throws SQLException
		{		
		if(!isCallStmt_)
			//use the implementation in base class because this is not a callable statement
			return super.executeUpdate();
		else
			{
			int updateCount = 0;
			//execute on the underlying statement only if the statement is for execution
			boolean failureEncountered = true;
			try
				{
				updateCount = ((CallableStatement) physicalStatement_).executeUpdate();
				failureEncountered = false;
				}
			finally
				{		
				// As in execute, capture runs whether or not executeUpdate threw.
				checkAndCaptureCallStmt(failureEncountered, 0L, 0L, 0);
				}	
			return updateCount;
			}
	}
	
	protected int[] executeBatch() throws SQLException 	
		{
			if(!isCallStmt_)
				//use the implementation in base class because this is not a callable statement
				return super.executeBatch();
			else
				{
				int[] ret_val = null;
				//execute on the underlying statement only if the statement is for execution
				boolean failureEncountered = true;
				try
					{
					ret_val = ((CallableStatement) physicalStatement_).executeBatch();
					failureEncountered = false;
					}
				finally
				{
					// The batch is captured once as a whole, with zero timings and count, whatever
					// the number of entries.
					checkAndCaptureCallStmt(failureEncountered, 0L, 0L, 0);
				}
				return ret_val;
				}	
		}
	
	public String toString()
		{
		return new String("GenericCallableStatementExecutionHandler" + "@" + Integer.toHexString(this.hashCode())
				+ (physicalStatement_ == null ? "" : "[" + physicalStatement_.toString() + "]"));
		}
	
}
