/*
 * Wraps the statements of the generic connection wrapper in Oracle handlers: the three
 * createStatement overrides, the prepared wrapper and the callable wrapper each build the matching
 * Oracle handler. Each handler gets this connection handler, the physical JDBC statement, its
 * result-set settings and the intercepted method name, Method and arguments. Physical statements
 * come from the inherited physicalConnection_. Prepared and callable statements are created
 * without sending holdability to the driver.
 */
package com.ibm.pdq.runtime.internal.wrappers.oracle;

import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.StatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.generic.GenericConnectionExecutionHandler;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleConnectionExecutionHandler 
	extends GenericConnectionExecutionHandler 
{
	protected CallableStatement dummyStatementForLiteralSubstitution_ = null;
	public OracleConnectionExecutionHandler() 
	{
		super();
	}
	
	public OracleConnectionExecutionHandler(Connection physicalConnection, Object baseDS, String globalPropertyString, String dbproductName, String dbproductVersion, int dbMajorVersion, int dbMinorVersion) throws SQLException 
	{
		super(physicalConnection, baseDS, globalPropertyString, dbproductName, dbproductVersion, dbMajorVersion, dbMinorVersion);
	}

	@Override
	protected ExecutionHandler createStatement(String methodName, Method method, Object... args) throws SQLException 
	{
		// Records forward-only, read-only and the connection's current holdability, which are the
		// settings JDBC gives a statement made by the no-argument createStatement(), so the
		// handler and the driver agree.
		return new OracleStatementExecutionHandler(this, physicalConnection_.createStatement(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(), null, null, 0, methodName, method, args);
	}

	@Override
	protected ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, String methodName, Method method, Object... args) throws SQLException 
	{
		// Holdability is not a parameter here, so it is read back from the physical connection
		// when the statement is created; type and concurrency go unchanged to both the driver and
		// the handler.
		return new OracleStatementExecutionHandler(this, physicalConnection_.createStatement(resultSetType, resultSetConcurrency), resultSetType, resultSetConcurrency, physicalConnection_.getHoldability(), null, null, 0, methodName, method, args);
	}

	@Override
	protected ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String methodName, Method method, Object... args) throws SQLException 
	{
		// All three result-set settings come from the caller and are passed unchanged to both the
		// driver call and the handler.
		return new OracleStatementExecutionHandler(this, physicalConnection_.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, methodName, method, args);
	}

	@Override
	protected PreparedStatementExecutionHandler wrapPreparedStatementAndInitialize(PreparedStatement ps, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, String[] agColNames, int[] agColIndexes, int agIndicator, String methodName, Method method, Object... args) throws SQLException
	{
		// The statement ps already exists, built by prepareStatement_; this only wraps it, passing
		// agColNames, agColIndexes and agIndicator through unchanged and null for the following
		// constructor argument.
		OraclePreparedStatementExecutionHandler psExecutionHandler= new OraclePreparedStatementExecutionHandler(this, ps, sql, resultSetType, resultSetConcurrency, resultSetHoldability, agColNames, agColIndexes, agIndicator, null, methodName, method, args);
		return psExecutionHandler;	
	}

	@Override
	protected StatementExecutionHandler wrapCallableStatementAndInitialize(CallableStatement cs, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, String methodName, Method method, Object... args) throws SQLException
	{
		// Wraps an already prepared callable statement; unlike the prepared wrapper, no
		// agColNames, agColIndexes or agIndicator are passed, and the Oracle handler is returned
		// as the wider StatementExecutionHandler type.
		StatementExecutionHandler proxy =  new OracleCallableStatementExecutionHandler(this, cs, sql, resultSetType, resultSetConcurrency, resultSetHoldability,null, methodName, method, args);
		return proxy;
	}
	
	@Override
	protected PreparedStatement prepareStatement_(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException 
	{
        // The three-argument driver call is used, so resultSetHoldability is accepted but not
        // sent, and the statement gets the connection's default holdability.
        PreparedStatement pstmt= physicalConnection_.prepareStatement(sql, resultSetType, resultSetConcurrency);
		return pstmt;
	}

	@Override
	protected CallableStatement prepareCall_(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException 
	{	
		// As in prepareStatement_, only type and concurrency reach prepareCall, and holdability
		// follows the connection.
		CallableStatement cs = physicalConnection_.prepareCall(sql, resultSetType, resultSetConcurrency);
		return cs;
	}

}
