/*
 * XA resource handler for Oracle that adds nothing to the generic one, so its pullData also
 * returns null.
 */
package com.ibm.pdq.runtime.internal.proxy.oracle;

import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericXAResourceInvocationHandler;

import javax.transaction.xa.XAResource;

public class ProxiedOracleXAResourceInvocationHandler extends ProxiedGenericXAResourceInvocationHandler 
{
	public ProxiedOracleXAResourceInvocationHandler(XAResource target) 
	{
		super(target);
	}
}
