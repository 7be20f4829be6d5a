/*
 * Describes result-set columns from two caller-supplied arrays, SQL type codes and column names,
 * that share one zero-based index. Each per-column getter turns the 1-based JDBC column number
 * into that index, and the column count comes from the length of the type array. Class names come
 * from TypeMapper and type names from a local switch over java.sql.Types, while display size,
 * precision, scale and nullability return the same fixed values for every column.
 */
package com.ibm.pdq.runtime.generator;

import com.ibm.jqe.sql.vti.VTIMetaDataTemplate;
import com.ibm.pdq.runtime.internal.qoc.TypeMapper;

import java.sql.SQLException;
import java.sql.Types;

public class QOCBaseResultSetMetaData extends VTIMetaDataTemplate implements QOCResultSetMetaDataForJavaType {

	/**
	 * Entry i holds the java.sql.Types code of JDBC column i+1, parallel to columnName_.
	 */
	protected int sqlType_[];
	protected String columnName_[];
	protected int columnCount_;

	public QOCBaseResultSetMetaData(int[] sqlType, String[] columnName) {
		sqlType_ = sqlType;
		columnName_ = columnName;
		// The count follows the type array only, so columnName_ needs at least as many entries for
		// getColumnName to work on every column.
		columnCount_ = sqlType.length;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		// JDBC columns start at 1, so column 1 reads sqlType_[0]; column 0 or one past the count
		// throws ArrayIndexOutOfBoundsException.
		return TypeMapper.mapSqlTypeToJavaClassName(sqlType_[column - 1]);
	}

	@Override
	public int getColumnCount() throws SQLException {
		return columnCount_;
	}

	@Override
	public int getColumnDisplaySize(int col) throws SQLException {
		return 10;
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return columnName_[column - 1];
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return sqlType_[column - 1];
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		// Codes missing from the switch, such as Types.BOOLEAN, come back as "OTHER".
		return mapSqlTypeName("OTHER", sqlType_[column - 1]);
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return 10;
	}

	@Override
	public int getScale(int column) throws SQLException {
		return 2;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		// 1 is ResultSetMetaData.columnNullable, reported for every column.
		return 1;
	}

	private int isNullableType(String typeName) {
		return 1;
	}

	/**
	 * FLOAT and DOUBLE both give "DOUBLE PRECISION", NUMERIC shares "DECIMAL", and BIT shares
	 * "CHAR FOR BIT DATA" with BINARY; any other code returns returnType unchanged.
	 */
	private String mapSqlTypeName(String returnType, int sqlType) {
		switch (sqlType) {
		case Types.BIGINT:
			return "BIGINT"; //$NON-NLS-1$
		case Types.BLOB:
			return "BLOB"; //$NON-NLS-1$
		case Types.CHAR:
			return "CHAR"; //$NON-NLS-1$
		case Types.CLOB:
			return "CLOB"; //$NON-NLS-1$
		case Types.DATE:
			return "DATE"; //$NON-NLS-1$
		case Types.DECIMAL:
			return "DECIMAL"; //$NON-NLS-1$
		case Types.DOUBLE:
			return "DOUBLE PRECISION"; //$NON-NLS-1$
		case Types.FLOAT:
			return "DOUBLE PRECISION"; //$NON-NLS-1$
		case Types.INTEGER:
			return "INTEGER"; //$NON-NLS-1$
		case Types.LONGVARBINARY:
			return "LONG VARCHAR FOR BIT DATA"; //$NON-NLS-1$
		case Types.LONGVARCHAR:
			return "LONG VARCHAR"; //$NON-NLS-1$
		case Types.NUMERIC:
			return "DECIMAL"; //$NON-NLS-1$
		case Types.REAL:
			return "REAL"; //$NON-NLS-1$
		case Types.SMALLINT:
			return "SMALLINT"; //$NON-NLS-1$
		case Types.TIME:
			return "TIME"; //$NON-NLS-1$
		case Types.TIMESTAMP:
			return "TIMESTAMP"; //$NON-NLS-1$
		case Types.VARCHAR:
			return "VARCHAR"; //$NON-NLS-1$
		case Types.BINARY:
			return "CHAR FOR BIT DATA"; //$NON-NLS-1$
		case Types.VARBINARY:
			return "VARCHAR FOR BIT DATA"; //$NON-NLS-1$
		case Types.BIT:
			return "CHAR FOR BIT DATA"; //$NON-NLS-1$
		default:
			return returnType;
		}

	}

	@Override
	public Object returnColumnValueForObject(Object obj, int col) {
		return null;
	}

	/**
	 * JDBC 4.0
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

}
