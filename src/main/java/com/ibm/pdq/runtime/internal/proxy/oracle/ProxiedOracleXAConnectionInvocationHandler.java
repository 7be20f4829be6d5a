/*
 * XA connection handler for Oracle with no behavior of its own. Caching and delegation for
 * getXAResource come from the generic XA connection handler.
 */
package com.ibm.pdq.runtime.internal.proxy.oracle;

import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericXAConnectionInvocationHandler;

import javax.sql.DataSource;
import javax.sql.XAConnection;

public class ProxiedOracleXAConnectionInvocationHandler extends ProxiedGenericXAConnectionInvocationHandler 
{

	public ProxiedOracleXAConnectionInvocationHandler(XAConnection target, DataSource parentDS,
			ProxiedJdbcDataSource proxiedDS, String user)
	{
		super(target, parentDS, proxiedDS, user);
	}

}
