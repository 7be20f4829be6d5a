/*
 * Creates an ISQLParser by loading SQLParser by name through this class's loader and instantiating
 * it.
 */
package com.ibm.pdq.tools.internal.binder.parser;

public class SQLParserFactory {
	public static ISQLParser createSQLParser() throws Exception {
		Class clazz = Class.forName("com.ibm.pdq.tools.internal.binder.parser.SQLParser",true,SQLParserFactory.class.getClassLoader());
		Object obj = clazz.newInstance();
		return (ISQLParser)obj;
	}
}
