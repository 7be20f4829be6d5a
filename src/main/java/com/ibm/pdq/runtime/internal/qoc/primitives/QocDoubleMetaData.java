/*
 * Describes the double result set as one non-nullable DOUBLE column named THIS with a display
 * width of 10. Every method returns a constant regardless of the column index.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class QocDoubleMetaData extends VTIMetaDataTemplate {

	public int getColumnCount() throws SQLException {
		return 1;
	}

	public String getColumnName(int column) throws SQLException {
		return "THIS";
	}

	public int getColumnType(int column) throws SQLException {
		return Types.DOUBLE;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return "DOUBLE";
	}

	public String getColumnClassName(int column) throws SQLException {
		// The primitive class name "double" is returned rather than a wrapper name.
		return double.class.getName();
	}

	public int isNullable(int col) throws SQLException {
		return ResultSetMetaData.columnNoNulls;
	}

	public int getColumnDisplaySize(int col) throws SQLException {
		return 10;
	}
}
