/*
 * Supplies constant metadata for the char result set: a single CHAR column called THIS, declared
 * non-nullable and 10 characters wide. The column number passed in is never checked.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class QocCharMetaData extends VTIMetaDataTemplate {

	public int getColumnCount() throws SQLException {
		return 1;
	}

	public String getColumnName(int column) throws SQLException {
		return "THIS";
	}

	public int getColumnType(int column) throws SQLException {
		return Types.CHAR;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return "CHAR";
	}

	public String getColumnClassName(int column) throws SQLException {
		// Reports the primitive name "char", not java.lang.Character or String.
		return char.class.getName();
	}

	public int isNullable(int col) throws SQLException {
		return ResultSetMetaData.columnNoNulls;
	}

	public int getColumnDisplaySize(int col) throws SQLException {
		return 10;
	}
}
