/*
 * Result set handler for Oracle that adds nothing to the generic one. The statement handler it
 * receives must be a generic statement handler, which ProxiedOracleStatementInvocationHandler
 * supplies.
 */
package com.ibm.pdq.runtime.internal.proxy.oracle;

import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericResultSetInvocationHandler;
import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericStatementInvocationHandler;
import com.ibm.pdq.runtime.internal.wrappers.ExecutionHandler;

public class ProxiedOracleResultSetInvocationHandler extends ProxiedGenericResultSetInvocationHandler
{
	public ProxiedOracleResultSetInvocationHandler(ExecutionHandler target, ProxiedGenericStatementInvocationHandler proxiedStatement, boolean isMonitoringEnabled)
	{
		super(target, proxiedStatement, isMonitoringEnabled);
	}
}
