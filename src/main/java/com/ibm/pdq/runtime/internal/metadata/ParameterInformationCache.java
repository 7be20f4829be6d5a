/*
 * Caches ParameterInfoArray objects by SQL string in one static, synchronized, weak-keyed map, so
 * an entry can disappear once its key string is no longer strongly referenced elsewhere.
 */
package com.ibm.pdq.runtime.internal.metadata;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ParameterInformationCache {
	
	private static Map<String,ParameterInfoArray> parameterInfoMap_ = 
		   Collections.synchronizedMap(new WeakHashMap<String,ParameterInfoArray>(80));
	
	public static ParameterInfoArray getParameterInformation(String sql) 
	{
		// Null means a miss, which includes an entry dropped after its key was collected.
		return parameterInfoMap_.get(sql);
	}
	
    public static void addToParameterInformationMap(String sql, ParameterInfoArray parameterInfoArray) 
    {
        parameterInfoMap_.put(sql, parameterInfoArray);
    }
}
