/*
 * Wraps a driver result set and forwards every reflected call straight to it. On failure it
 * unwraps InvocationTargetException so callers see the driver's own exception, after logging it
 * and possibly dumping the ring buffer.
 */
package com.ibm.pdq.runtime.internal.wrappers.generic;

import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.ResultSetExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.StatementExecutionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GenericResultSetExecutionHandler extends ResultSetExecutionHandler {

	protected GenericResultSetExecutionHandler(
			StatementExecutionHandler parentStatementHandler,
			ResultSet rs) throws SQLException {
		super(parentStatementHandler, rs);
	}

	public Object invoke(String methodName, Method method, Object[] args)
			throws Throwable {
		try {
			// No method is intercepted; the cursor and its state belong entirely to the driver
			// result set.
			return method.invoke(physicalResultSet_, args);
		} catch (InvocationTargetException ite) {
			Throwable targetException = ite.getTargetException();
			DataLogger.logThrowable(Log.getClientOptimizerLogger(), targetException);
			dumpLogs(targetException);
			throw targetException; // re-throwing the original exception.
		}
	}
	
	/**
	 * Dumps only for non-repository connections where the pdq.dumpLogsOnSqlCodes property is
	 * present, and then only if Log.isLoggable accepts the throwable.
	 */
	protected boolean shouldDumpLogs(Throwable t) {
		if (isRepositoryConnection()) {
			return false;
		}
		String dumpList = DataProperties
				.getProperty("pdq.dumpLogsOnSqlCodes");
		if (dumpList != null) {
			return Log.isLoggable(t);
		}
		return false;
	}
	
	protected void dumpLogs(Throwable t) {
		if (shouldDumpLogs(t)) {
			Log.dumpRingBuffer(t);
		}
	}
	
}
