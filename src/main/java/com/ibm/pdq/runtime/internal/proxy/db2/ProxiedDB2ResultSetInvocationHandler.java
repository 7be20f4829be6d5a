package com.ibm.pdq.runtime.internal.proxy.db2;

import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcResultSetInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;

/**
 * subclass of ProxiedResultSetInvocationHandler specialized for DB2 result sets
 */
public class ProxiedDB2ResultSetInvocationHandler extends ProxiedJdbcResultSetInvocationHandler {

	/**
	 * Adds nothing to the JDBC handler. It gives statements a DB2-typed result set handler to
	 * create.
	 */
	public ProxiedDB2ResultSetInvocationHandler(ExecutionHandler target, ProxiedJdbcStatementInvocationHandler proxiedStatement, boolean isMonitoringEnabled) {
		super(target, proxiedStatement, isMonitoringEnabled);
	}

	// The driver has no result set data to hand out, as for the generic handler.
	public Object[] pullData(int opCode) {
		return null;
	}

}
