/*
 * Caches BeanInformation per bean class so introspection runs once per class. getBeanInformation
 * returns a cached entry when there is one; otherwise it runs BeanIntrospection, stores the result
 * through addBeanToBeanMap and returns it.
 */
package com.ibm.pdq.runtime.internal.metadata;

import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class BeanInformationCache {
	
	/**
	 * Weak keys let an entry go once its class is no longer strongly reachable, and the
	 * synchronized wrapper serializes each single get or put; 80 is only the initial capacity.
	 */
	private static Map<Class<?>, BeanInformation> beanMap_ = 
		Collections.synchronizedMap(new WeakHashMap<Class<?>, BeanInformation>(80));
	
	public static BeanInformation getBeanInformation(Class<?> beanClass)
	{	
		BeanInformation beanInformation = beanMap_.get(beanClass);
		if (null != beanInformation)
		{
			return beanInformation;
		}
		
		// The lookup and the store are separate calls, so two threads that miss at once may both
		// introspect the class; the later put replaces the earlier entry.
		BeanIntrospection beanIntrospection = new BeanIntrospection();
		try
		{
			beanInformation = beanIntrospection.getBeanInstrospectionInformation(beanClass);
			addBeanToBeanMap(beanClass, beanInformation);
		} catch (DataSQLException e)
		{
			// A failed introspection caches nothing, so a later call tries again; the checked
			// exception is rethrown as a runtime exception with code 10017.
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
			    Messages.getText("ERR_BEANINFORMATION_INST"), e, 10017); //$NON-NLS-1$
		}
		return beanInformation;
	}

	public static void addBeanToBeanMap(Class<?> beanClass, BeanInformation beanInformation)
	{
		beanMap_.put(beanClass, beanInformation);
	}
}
