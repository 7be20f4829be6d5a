package com.ibm.pdq.runtime.internal.proxy.db2;

import com.ibm.pdq.runtime.internal.proxy.ProxiedXAResourceInvocationHandler;

import javax.transaction.xa.XAResource;

/**
 * This class is a dynamic proxy for the XAResource.
 * 
 */

public class ProxiedDB2XAResourceInvocationHandler 
	extends ProxiedXAResourceInvocationHandler {

	/**
	 * Constructor
	 * @param target
	 */
	public ProxiedDB2XAResourceInvocationHandler(XAResource target)
	{
		super(target);
	}
	
	public Object[] pullData(int opCode)
	{	
		// Always returns null, so callers must handle a null reply for every opcode.
		return null;  //  client cannot currently process requests
	}

}
