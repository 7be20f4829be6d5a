/*
 * Connects the statement wrappers to a generic JDBC driver. It opens plain, prepared and callable
 * statements on the wrapped physical connection and wraps each one in the matching generic
 * handler, passing the caller's method name, reflected Method and arguments along. The execution
 * mode is pinned: the getter returns 8, and setExecutionModeCEH replaces any other stored mode
 * with 8. The public dummy callable statement field is shared state. Prepared statement handlers
 * create it lazily and forward parameter calls to it when literal substitution is allowed.
 */
package com.ibm.pdq.runtime.internal.wrappers.generic;

import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.PreparedStatementExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.StatementExecutionHandler;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class GenericConnectionExecutionHandler 
	extends ConnectionExecutionHandler
	{
 
	/*
	 * A Callable statement that is used for forwarding all set and getParameter requests to an underlying
	 * stmt other than the current stmt on which these are invoked.
	 */
	public CallableStatement dummyStatementForLiteralSubstitution_ = null;
	
    /*
     * 
     * Constructors and initialization methods
     * 
     */
			
	public GenericConnectionExecutionHandler()
		{
		// Delegates to the base no-argument constructor; connection details are supplied
		// afterwards through initializeDefaultConstructor with the cached connection info.
		super();
		}
	
	public GenericConnectionExecutionHandler(Connection physicalConnection, Object baseDS, String globalPropertyString,
			String dbProductName, String dbProductVersion, int majorVersion, int minorVersion)
			throws SQLException 
		{
		super(physicalConnection, baseDS, globalPropertyString, dbProductName, dbProductVersion, majorVersion, minorVersion);
		}
		
	public void initializeDefaultConstructor(CentralStoreKey.CachedConnectionInfo connInfo)
			throws SQLException 
		{
		super.initializeDefaultConstructor(connInfo);
	}	
		
	protected ExecutionHandler createStatement(String methodName, Method method, Object... args) throws SQLException {
		// TODO: do we need to pass connExecutionHandler here or the returned
		// object?
		return new GenericStatementExecutionHandler(this, physicalConnection_.createStatement(),
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY,
				physicalConnection_.getHoldability(), null, null, 0, methodName, method, args);
	}
	
	/**
	 * The caller's type and concurrency go to both the driver and the handler, so the handler
	 * reports what the driver was asked for; holdability still comes from the connection.
	 */
	protected ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, String methodName, Method method, Object... args) throws SQLException {
		// TODO: do we need to pass connExecutionHandler here or the returned
		// object?
		return new GenericStatementExecutionHandler(this, physicalConnection_.createStatement(resultSetType, resultSetConcurrency),
				resultSetType, resultSetConcurrency,
				physicalConnection_.getHoldability(), null, null, 0, methodName, method, args);
	}

	/**
	 * All three result set attributes come from the caller and are passed unchanged to the driver
	 * and to the handler.
	 */
	protected ExecutionHandler createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability, String methodName, Method method, Object... args) throws SQLException {
		// TODO: do we need to pass connExecutionHandler here or the returned
		// object?
		return new GenericStatementExecutionHandler(this, physicalConnection_.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability),
				resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, methodName, method, args);
	}
		
	/**
	 * Returns 8 whatever mode was requested; setExecutionModeCEH keeps the base class's stored
	 * value in line with this.
	 */
	public short getExecutionModeCEH(){
		return 8;
	}

	/**
	 * Passes a null profile section, so the handler decides whether the statement is a query from
	 * the SQL text alone.
	 */
	protected PreparedStatementExecutionHandler wrapPreparedStatementAndInitialize(PreparedStatement ps, String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, String autoGenKeyColNames[], int[] autoGenKeyColIndexes, int autoGenKeyIndicator, String methodName, Method method, Object... args)
			throws SQLException {
		GenericPreparedStatementExecutionHandler psExecutionHandler = new GenericPreparedStatementExecutionHandler(this, ps, sql, resultSetType, 
				resultSetConcurrency, resultSetHoldability, autoGenKeyColNames, autoGenKeyColIndexes, autoGenKeyIndicator, 
				null, methodName, method, args);
		return psExecutionHandler;
	}
	
	/**
	 * Uses the callable constructor without a profile section, so whether the statement counts as
	 * a CALL depends on the SQL type the base class derived.
	 */
	protected StatementExecutionHandler wrapCallableStatementAndInitialize(CallableStatement cs, String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, String methodName, Method method,
			Object... args) throws SQLException {
		StatementExecutionHandler proxy = new GenericCallableStatementExecutionHandler(this, cs, sql, resultSetType, resultSetConcurrency, 
				resultSetHoldability, methodName, method, args);
		return proxy;
	}

	/**
	 * Hands the SQL and all three result set attributes directly to the driver, with no rewriting.
	 */
	@Override
	protected java.sql.PreparedStatement prepareStatement_(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		PreparedStatement pstmt = physicalConnection_
				.prepareStatement(sql, resultSetType, resultSetConcurrency,
						resultSetHoldability);
		return pstmt;
	}

	/**
	 * Same as prepareStatement_ but for callable statements; the SQL text reaches the driver as
	 * given.
	 */
	@Override
	protected CallableStatement prepareCall_(String sql, int resultSetType, 
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		CallableStatement cs = physicalConnection_
				.prepareCall(sql, resultSetType, resultSetConcurrency,
						resultSetHoldability);
		return cs;
	}
	
	/**
	 * The base class parses the string first. The value is then read back through super, because
	 * this class's own getter always returns 8 and would hide the stored value. If the base stored
	 * any code other than 8 for the string, it is reset to 8.
	 */
	public void setExecutionModeCEH(String executionMode) throws SQLException {

		super.setExecutionModeCEH(executionMode);
		if(super.getExecutionModeCEH() != 8) {
			//we require dynamic SQL here
			super.setExecutionModeCEH((short)8);
			// The isLoggable guard keeps the message string from being built unless FINEST is on.
			if(logger__.isLoggable(Level.FINEST))
				logger__.log(Level.FINEST, "Execution mode setting " + executionMode + " is ignored for non-DB2 DBMS. executionMode DYNAMIC will be used.");
		}
	}

	/**
	 * Returns true if this is not a repository connection, the
	 * pdq.dumpLogsOnSqlCodes property is set and the
	 * Log is loggable for the throwable passed in.
	 */
	protected boolean shouldDumpLogs(Throwable t) {
		// Repository connections never dump logs, whatever the property says.
		if (isRepositoryConnection()) {
			return false;
		}
		String dumpList = DataProperties
				.getProperty("pdq.dumpLogsOnSqlCodes");
		// Only the property's presence is checked here, not its content; Log.isLoggable then
		// decides for the given throwable.
		if (dumpList != null) {
			return Log.isLoggable(t);
		}
		return false;
	}

	}
