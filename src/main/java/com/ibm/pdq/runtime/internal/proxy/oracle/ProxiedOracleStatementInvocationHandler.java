/*
 * Statement handler for Oracle that changes how result sets from its statements are wrapped. Each
 * result set object goes into a JDBCDynamicExecutionHandler, which is then wrapped by a
 * ProxiedOracleResultSetInvocationHandler.
 */
package com.ibm.pdq.runtime.internal.proxy.oracle;

import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcResultSetInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericConnectionInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;
import com.ibm.pdq.runtime.internal.wrappers.JDBCDynamicExecutionHandler;

public class ProxiedOracleStatementInvocationHandler extends ProxiedGenericStatementInvocationHandler
{
	
	public ProxiedOracleStatementInvocationHandler(ProxiedGenericConnectionInvocationHandler connectionProxy, ExecutionHandler statement, boolean isMonitoringEnabled, boolean isStatement)
	{
		super(connectionProxy, statement, isMonitoringEnabled, isStatement);
		
	}

	@Override
	protected ProxiedJdbcResultSetInvocationHandler createResultSetHandler_(ExecutionHandler target, ProxiedJdbcStatementInvocationHandler proxiedStatement, boolean isMonitoringEnabled) {
	
		// The cast requires proxiedStatement to be a ProxiedGenericStatementInvocationHandler, as
		// this class is. Any other statement handler type throws ClassCastException.
		ProxiedOracleResultSetInvocationHandler rh = new ProxiedOracleResultSetInvocationHandler(target, (ProxiedGenericStatementInvocationHandler)proxiedStatement, isMonitoringEnabled);
		return rh;
		
	}
	
	@Override
	protected ExecutionHandler createResultSetExecutionHandler_(Object resultSetObject) {
		
		// No Oracle-specific execution handler is used, and the driver's result set object is
		// passed in as is.
		return new JDBCDynamicExecutionHandler(resultSetObject);
		
	}	
	
	
}
