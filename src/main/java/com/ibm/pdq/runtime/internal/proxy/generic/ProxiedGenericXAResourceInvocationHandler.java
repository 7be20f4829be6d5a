/*
 * Wraps an XAResource with the parent handler's behavior. pullData returns null for every opCode,
 * so no driver-specific data is supplied.
 */
package com.ibm.pdq.runtime.internal.proxy.generic;

import com.ibm.pdq.runtime.internal.proxy.ProxiedXAResourceInvocationHandler;

import javax.transaction.xa.XAResource;

public class ProxiedGenericXAResourceInvocationHandler extends ProxiedXAResourceInvocationHandler
{
	public ProxiedGenericXAResourceInvocationHandler(XAResource target) 
	{
		super(target);
	}

	public Object[] pullData(int opCode) 
	{
		return null;
	}
}
