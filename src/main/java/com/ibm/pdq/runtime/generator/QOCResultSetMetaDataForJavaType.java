/*
 * JDBC ResultSetMetaData plus one method mapping an object and column number to a value.
 */
package com.ibm.pdq.runtime.generator;

public interface QOCResultSetMetaDataForJavaType extends java.sql.ResultSetMetaData {

	public Object returnColumnValueForObject(Object obj, int col);
}
