/*
 * Reports a fixed shape for the boolean result set: one BIT column named THIS, declared
 * non-nullable and 10 characters wide. No method reads its column argument, so every index gets
 * the same answer, and the class name is the primitive "boolean" from Class.getName.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class QocBooleanMetaData extends VTIMetaDataTemplate {

	public int getColumnCount() throws SQLException {
		return 1;
	}

	public String getColumnName(int column) throws SQLException {
		return "THIS";
	}

	public int getColumnType(int column) throws SQLException {
		return Types.BIT;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return "BIT";
	}

	public String getColumnClassName(int column) throws SQLException {
		return boolean.class.getName();
	}

	public int isNullable(int col) throws SQLException {
		return ResultSetMetaData.columnNoNulls;
	}

	public int getColumnDisplaySize(int col) throws SQLException {
		return 10;
	}
}
