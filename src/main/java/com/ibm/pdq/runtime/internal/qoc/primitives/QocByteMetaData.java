/*
 * Describes the byte result set's single column THIS as VARBINARY, non-nullable and 10 characters
 * wide. Each answer is a constant, and the column index is ignored.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class QocByteMetaData extends VTIMetaDataTemplate {

	public int getColumnCount() throws SQLException {
		return 1;
	}

	public String getColumnName(int column) throws SQLException {
		return "THIS";
	}

	public int getColumnType(int column) throws SQLException {
		return Types.VARBINARY;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return "VARBINARY";
	}

	public String getColumnClassName(int column) throws SQLException {
		// Class.getName on the primitive type yields the string "byte", not "java.lang.Byte".
		return byte.class.getName();
	}

	public int isNullable(int col) throws SQLException {
		return ResultSetMetaData.columnNoNulls;
	}

	public int getColumnDisplaySize(int col) throws SQLException {
		return 10;
	}
}
