/*
 * Wraps a JDBC PreparedStatement and routes the calls made on it. The constructors store the SQL
 * text and, in one case, a profile section. initializePreparedStatement then marks the statement
 * as a query from the section if there is one, and from the SQL text otherwise. invoke handles
 * getResultSet, parameter setters and getParameterMetaData while holding a lock on the physical
 * connection. It sends them either to the real statement or to the connection handler's shared
 * dummy callable statement, and passes everything else to the base class's invoke.
 */
package com.ibm.pdq.runtime.internal.wrappers.generic;

import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.ProfileSection;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GenericPreparedStatementExecutionHandler extends GenericStatementExecutionHandler implements PreparedStatementExecutionHandler{
	
	/**
	 * Null when the first constructor is used or when the connection handler passes null; the
	 * query classification then falls back to the SQL text.
	 */
	private ProfileSection profileSectionForThisStmt_ ;
		
	/*
	 * 
	 * 
	 * CONSTRUCTORS AND INITIALIZATION METHODS
	 * 
	 * 
	 */
	public GenericPreparedStatementExecutionHandler(ConnectionExecutionHandler connExecutionHandler,
			PreparedStatement physicalPreparedStatement, String sql,
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability, String autoGenKeyColNames[], int[] autoGenKeyColIndexes, int autoGenKeyIndicator, String methodName, Method method, Object... args) throws SQLException {
		// This constructor does not call initializePreparedStatement, so the query flag stays as
		// the base class set it.
		super(connExecutionHandler, physicalPreparedStatement, resultSetType,
				resultSetConcurrency, resultSetHoldability, autoGenKeyColNames, autoGenKeyColIndexes, autoGenKeyIndicator, methodName, method, args);
		sqlStr_ = sql;
		}
	
	public GenericPreparedStatementExecutionHandler(GenericConnectionExecutionHandler connExecutionHandler,
			PreparedStatement physicalPreparedStatement,
			String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability,				
			String autoGenKeyColNames[],
			int[] autoGenKeyColIndexes, int autoGenKeyIndicator,
			ProfileSection profileSectionForThisStmt,
			String methodName, Method method, Object... args) throws SQLException {
		super(connExecutionHandler, physicalPreparedStatement,
				resultSetType, resultSetConcurrency, resultSetHoldability, autoGenKeyColNames, autoGenKeyColIndexes, autoGenKeyIndicator, methodName, method, args);
		sqlStr_ = sql;
		// The field must be assigned before initializePreparedStatement runs, because that method
		// reads both sqlStr_ and this field.
		profileSectionForThisStmt_ = profileSectionForThisStmt;
		initializePreparedStatement();
	}
	
	private void initializePreparedStatement() {
		if(null != profileSectionForThisStmt_)
			{
			// When a section exists, its answer wins over anything the SQL text would suggest.
			setIsSELECTorXQUERY(profileSectionForThisStmt_.isQuery());
			}
		else
			{
			// The statement counts as a query if the text is classified as either QUERY or XQUERY.
			setIsSELECTorXQUERY(StaticProfileConstants.isStatementOfType(sqlStr_, SqlStatementType.QUERY, SqlStatementType.XQUERY));
			}
			
	}
	
	public Object invoke(String methodName, Method method, Object [] args) throws Throwable
	  {		
		// The lock is held while the shared dummy statement may be created lazily in
		// checkIfForwardToDummyStatementRequired. The fall-through to super.invoke at the end runs
		// after the lock is released.
		synchronized(connExecutionHandler_.physicalConnection_)
		{
			Object retVal = null;		
			try {
				// Check if the method invoked is getResultSet; if yes, then return our proxy
				if (methodName.equals("getResultSet")) {
					// Returns the cached or newly built wrapper instead of the driver's raw result
					// set.
					retVal = getResultSet();
					return retVal;
				}
				
				// Matches setters with two or three arguments, such as setInt(index, value) or
				// setObject(index, value, type). Setters with one or four arguments, or a null
				// args array, fall through to super.invoke.
				if (methodName.startsWith("set") && args != null && (args.length == 2 || args.length == 3)) {
					if (checkIfForwardToDummyStatementRequired(methodName, args)) {						
						retVal = method.invoke(((GenericConnectionExecutionHandler)connectionProxyHandler_).dummyStatementForLiteralSubstitution_, args);
						return retVal;
					}
					else {
						retVal = method.invoke(getUnderlyingPreparedStatement(), args);
						return retVal;
					}
				}
				else if (methodName.startsWith("getParameterMetaData")){
					if (checkIfForwardToDummyStatementRequired(methodName, args)) {
						retVal = method.invoke(((GenericConnectionExecutionHandler)connectionProxyHandler_).dummyStatementForLiteralSubstitution_, args);
						return retVal;
					}
					else {
						retVal = method.invoke(getUnderlyingPreparedStatement(), args);
						return retVal;
					}
				}
				
			} catch (InvocationTargetException ite) {
				// Unwraps the reflection wrapper so the caller sees the driver's own exception,
				// after it is logged and the ring buffer is dumped if configured.
				Throwable targetException = ite.getTargetException();
				DataLogger.logThrowable(logger_, targetException);
				dumpLogs(targetException);
				throw targetException; // re-throwing the original exception.
	        }
		}
		// Reached by every method not handled above.
		return super.invoke(methodName, method, args);
		
	   }

	public PreparedStatement getUnderlyingPreparedStatement() {
		// The cast holds because both constructors receive the driver statement as a
		// PreparedStatement.
		return (PreparedStatement)physicalStatement_;
	}
	
	protected boolean checkIfForwardToDummyStatementRequired(String methodName, Object[] args) throws SQLException{
		
		// Stays false when litInfo_ is null or disallows substitution, so calls go to the real
		// statement.
		boolean forwardToDummy = false;
		// If literal substitution is allowed for this statement, then set calls and
		// getParameterMetaData are forwarded to a dummy statement.
		if(null != litInfo_ && litInfo_.isLiteralSubstitutionAllowed()) 
			{
			// Created once, on first need, through the physical connection's prepareCall, and then
			// reused for as long as the connection handler's field holds it.
			if(((GenericConnectionExecutionHandler)connectionProxyHandler_).dummyStatementForLiteralSubstitution_ == null) {
				((GenericConnectionExecutionHandler)connectionProxyHandler_).dummyStatementForLiteralSubstitution_ = connectionProxyHandler_.physicalConnection_.prepareCall("select 1 from dual");
			}
			// Accepts two or more arguments, though invoke only asks about setters with two or
			// three.
			if(methodName.startsWith("set") && args != null && args.length >= 2) {
				forwardToDummy = true;
			}
			else if(methodName.equals("getParameterMetaData")) {
				forwardToDummy = true;
			}
		}
		return forwardToDummy;
	}
	
	public ResultSetExecutionHandler getResultSet() throws SQLException {
		ResultSet rs = physicalStatement_.getResultSet();
		if(rs != null) {
			// If the driver returns the same result set object the cached wrapper holds, the same
			// wrapper is returned, so repeated calls yield one handler. Otherwise a new wrapper
			// replaces the cache.
			if(resultSet_ != null && (resultSet_.getUnderlyingObject().equals(rs)))
				return resultSet_;
			ResultSetExecutionHandler rsProxyHandler = null;
			if (rs != null) {
				rsProxyHandler = wrapResultSet(rs);
			}
			resultSet_ = rsProxyHandler;
			return rsProxyHandler;
		}
		else
			return null;
	}
	
	public String toString()
		{
		// Produces the class name, "@", the hex hash code, and the driver statement's text in
		// brackets when a statement is present.
		return new String("GenericPreparedStatementExecutionHandler" + "@" + Integer.toHexString(this.hashCode())
				+ (physicalStatement_ == null ? "" : "[" + physicalStatement_.toString() + "]"));
		}

}
