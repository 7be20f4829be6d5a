/*
 * Connection handler for Oracle that keeps all generic connection behavior and changes only which
 * handler wraps the statements it creates.
 */
package com.ibm.pdq.runtime.internal.proxy.oracle;

import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.oracle.OracleConnectionExecutionHandler;

import java.sql.Connection;

/**
 * 
 *	ConnectionWrapper for Oracle, extends the generic handler
 *
 */

public class ProxiedOracleConnectionInvocationHandler extends ProxiedGenericConnectionInvocationHandler
{
	/**
	 * All seven arguments pass straight to the generic handler. The execution handler is typed for
	 * Oracle, so only an Oracle execution handler can be supplied.
	 */
	public ProxiedOracleConnectionInvocationHandler(Connection target, OracleConnectionExecutionHandler connectionExecutionHandler, MonitorAgent monitorAgent, String userName, ProxiedJdbcDataSource proxiedDataSource, String dbproductName, String dbproductVersion)
	{
		super(target, connectionExecutionHandler, monitorAgent, userName, proxiedDataSource, dbproductName, dbproductVersion);
	}
	
	/**
	 * Each statement gets an Oracle statement handler tied to this connection handler and sharing
	 * its monitoring flag. isStatement is passed through unchanged.
	 */
	@Override
	protected ProxiedJdbcStatementInvocationHandler createProxiedJdbcStatementInvocationHandler_(ExecutionHandler executionHandler, boolean isStatement) {
		return new ProxiedOracleStatementInvocationHandler(this, executionHandler, isMonitoringEnabled_, isStatement);
	}
	

}
