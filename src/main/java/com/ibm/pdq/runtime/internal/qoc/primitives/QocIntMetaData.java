/*
 * Describes the int result set as one non-nullable INTEGER column named THIS, 10 characters wide.
 * Every answer is fixed, and the column index goes unread.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class QocIntMetaData extends VTIMetaDataTemplate {

	public int getColumnCount() throws SQLException {
		return 1;
	}

	public String getColumnName(int column) throws SQLException {
		return "THIS";
	}

	public int getColumnType(int column) throws SQLException {
		return Types.INTEGER;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return "INTEGER";
	}

	public String getColumnClassName(int column) throws SQLException {
		// int.class.getName() returns the bare name "int".
		return int.class.getName();
	}

	public int isNullable(int col) throws SQLException {
		return ResultSetMetaData.columnNoNulls;
	}

	public int getColumnDisplaySize(int col) throws SQLException {
		return 10;
	}
}
