/*
 * Gives the float result set's fixed shape: one column THIS of JDBC type FLOAT, no nulls, display
 * width 10. Nothing depends on the column index passed in.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class QocFloatMetaData extends VTIMetaDataTemplate {

	public int getColumnCount() throws SQLException {
		return 1;
	}

	public String getColumnName(int column) throws SQLException {
		return "THIS";
	}

	public int getColumnType(int column) throws SQLException {
		return Types.FLOAT;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return "FLOAT";
	}

	public String getColumnClassName(int column) throws SQLException {
		// Returns the primitive type name "float", not a wrapper class name.
		return float.class.getName();
	}

	public int isNullable(int col) throws SQLException {
		return ResultSetMetaData.columnNoNulls;
	}

	public int getColumnDisplaySize(int col) throws SQLException {
		return 10;
	}
}
