package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * SystemProfiler wrapper for JDBC ResultSet objects, implemented using a
 * InvocationHandlerInterface.
 */
public abstract class ResultSetExecutionHandler implements ExecutionHandler {
	/**
	 * Never null after construction; the constructor rejects a null result set.
	 */
	public ResultSet physicalResultSet_;
	protected static Logger logger__       = Log.getClientOptimizerLogger();

	public StatementExecutionHandler parent_;
	public ConnectionExecutionHandler.CachedResolvedStates currentStates_;

	protected ResultSetExecutionHandler (StatementExecutionHandler parentStatementHandler, ResultSet rs) throws SQLException
	{
		physicalResultSet_ = rs; 
		// Checked before parent_ is read, so a null result set fails with the SQLException rather
		// than later.
		checkForNullResultSet();
		parent_ = parentStatementHandler;
		// Shares the parent statement's state object rather than a copy, so both see the same
		// changes.
		currentStates_= parent_.currentStates_;
	}

	/**
	 * This method must be overriden in the sub-class.
	 */
	public abstract Object invoke(String methodName, Method method, Object[] args) throws Throwable ;

	/**
	 * Fails if there is no underlying ResultSet.
	 */
	private void checkForNullResultSet() throws SQLException
	{
		if (physicalResultSet_ == null)
		{
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
					Messages.getText("ERR_PROFILER_UNDERLYING_RESULTSET_IS_NULL"),
		    		null, //sql state
		    		null, //sql cause
					10452); 
		}
	}

	/**
	 * @return ResultSet
	 */
	protected ResultSet getUnderlyingResultSet()
	{
		return physicalResultSet_;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() 
	{
		return new String("ResultSetExecutionHandler@"+Integer.toHexString(hashCode())+(physicalResultSet_ == null ? "" : "[" + physicalResultSet_.toString()+"]"));
	}

	/**
	 * Get the underlying ResultSet object that this InvocationHandler is currently pointing to. 
	 * 
	 * @return ResultSet the underlying resultSet object this invocation handler is migrating to/from.
	 */
	public Object getUnderlyingObject() {
		return physicalResultSet_;
	}
	
	/**
	 * Result sets supply no data through this path; callers always get null.
	 */
	public Object[] pullData(int messageCode) {
		return null;
	}

	/**
	 * We can't swap ResultSets. Return this ResultSetExecutionHandler (as an ExecutionHandler). 
	 */
	public ExecutionHandler checkAndReplaceExecutionHandler () throws SQLException {
		return this;
	}
	public boolean isRepositoryConnection() { 
		// Throws NullPointerException if the handler was built without a parent statement.
		return parent_.connExecutionHandler_.isRepositoryConnection();
	}
	/**
	 * Statement attribute transfer and connection attribute caching do not apply to result sets,
	 * so both are no-ops.
	 */
	public void setAndTransferModifiedStatementAttributes	(ConnectionExecutionHandler.ModifiedStatementAttributes modifiedStatementAttributes) throws SQLException {}
	public void setCachedConnectionAttributes (ConnectionExecutionHandler.CachedConnectionAttributes cachedConnectionAttributes) {}
}
