/*
 * Describes a one-column table of long values: column THIS, JDBC type BIGINT, declared
 * non-nullable, display width 10. Each method returns a constant and ignores the column index.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class QocLongMetaData extends VTIMetaDataTemplate {

	public int getColumnCount() throws SQLException {
		return 1;
	}

	public String getColumnName(int column) throws SQLException {
		return "THIS";
	}

	public int getColumnType(int column) throws SQLException {
		return Types.BIGINT;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return "BIGINT";
	}

	public String getColumnClassName(int column) throws SQLException {
		// The primitive name "long" is returned, not "java.lang.Long".
		return long.class.getName();
	}

	public int isNullable(int col) throws SQLException {
		return ResultSetMetaData.columnNoNulls;
	}

	public int getColumnDisplaySize(int col) throws SQLException {
		return 10;
	}
}
