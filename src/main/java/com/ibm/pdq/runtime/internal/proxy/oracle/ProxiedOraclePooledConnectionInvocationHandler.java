/*
 * Pooled-connection handler for Oracle that adds no behavior. Each call and all four constructor
 * arguments go unchanged to the generic pooled-connection handler.
 */
package com.ibm.pdq.runtime.internal.proxy.oracle;

import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericPooledConnectionInvocationHandler;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

public class ProxiedOraclePooledConnectionInvocationHandler extends ProxiedGenericPooledConnectionInvocationHandler
{

	public ProxiedOraclePooledConnectionInvocationHandler(PooledConnection target, DataSource parentDS,
			ProxiedJdbcDataSource proxiedDS, String user) 
	{
		super(target, parentDS, proxiedDS, user);
	}

}
