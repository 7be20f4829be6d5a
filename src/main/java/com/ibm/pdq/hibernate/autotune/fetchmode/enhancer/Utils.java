/*
 * Converts class names between dotted form and slash path form by swapping the separator
 * character.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.enhancer;

public class Utils
{
	public static String getClassNameInDiskFmt(String className)
	{
		className = className.replace('.', '/');	
		return className;
	}
	
	public static String getClassNameInClassFmt(String className)
	{
		className = className.replace('/', '.');	
		return className;
	}
}
