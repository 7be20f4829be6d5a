/*
 * Reads and sets the current schema of a JDBC connection using a statement chosen by database
 * type, with DB2 and Derby sharing one form and Oracle another. Both methods build DBInfo from the
 * connection's metadata when none is passed, and wrap failures in a runtime SQLException carrying
 * a distinct message code.
 */
package com.ibm.pdq.runtime.internal.db;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConnectionInfoHelper
{

	/**
	 * Gets the current schema for the connection. The query used to get the current schema is dbms specific.
	 */
	public static String getConnectionSchema(Connection connection, StaticProfileConstants.DBInfo dbInfo) throws SQLException {
		String schema = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = null;
			if (null == dbInfo) {
				dbInfo = new StaticProfileConstants.DBInfo(connection.getMetaData());
			}
			if (dbInfo.databaseType_.isDB2() || StaticProfileConstants.DatabaseType.Derby == dbInfo.databaseType_) {
				sql = "SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1 WITH UR FOR READ ONLY";
			} else if (StaticProfileConstants.DatabaseType.Oracle == dbInfo.databaseType_) {
				sql = "SELECT sys_context('USERENV', 'CURRENT_SCHEMA') FROM DUAL";
			}

			// For any other database type no query runs, and the login user name below becomes the
			// result.
			if (null != sql) {
				ps = connection.prepareStatement(sql);
				rs = ps.executeQuery();
				if (rs.next()) {
					schema = rs.getString(1);
				}
				// A missing row or a SQL NULL value only logs a warning; the user-name fallback
				// below still supplies a schema.
				if (null == schema) {
					// Did not get an exception, but there was no result.
					WarningFactory.createPureQueryWarningForRuntimeLogOnly(
							Messages.getText("WARN_SCHEMA_NOT_FOUND_BY_SELECT", "CURRENT SCHEMA", sql),
							11150, ConnectionInfoHelper.class, "getConnectionSchema");
				}
				// A second row is logged but ignored; the value from the first row is kept.
				if (rs.next()) {
					// unexpected result. should not get multiple with
					// CURRENT SCHEMA
					WarningFactory.createPureQueryWarningForRuntimeLogOnly(
							Messages.getText("WARN_MULTIPLE_SCHEMAS_FOUND_BY_SELECT",
									"CURRENT SCHEMA", schema, rs.getString(1), sql),
							11151, ConnectionInfoHelper.class, "getConnectionSchema");
				}
			}
			if (null == schema) {
				// use login user
				schema = connection.getMetaData().getUserName();
			}
		} catch (Throwable t) {
            // Any Throwable, including one from the fallback or the warning calls, is wrapped with
            // code 11152.
            throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
                    Messages.getText("MSG_CANNOT_DETERMINE_SPECIAL_REGISTER_VALUE",
                    "CURRENT SCHEMA"), t, 11152);
		} finally {
			// Under JDBC, closing the statement also closes its result set; close failures are
			// ignored so they cannot replace the result or the original error.
			try {
				if (null != ps)
					ps.close();
			} catch (Throwable t2) {
			}
		}
		return schema;
	}

	/**
	 * Set the schema to the specified value for the connection if the schema and the connection are non-null.
	 */
	public static void setConnectionSchema(Connection connection, StaticProfileConstants.DBInfo dbInfo, String schema)
			throws SQLException {
		// If empty value, we won't change anything.
		if (schema != null && connection != null) {
			String sql = null;
			if (null == dbInfo) {
				dbInfo = new StaticProfileConstants.DBInfo(connection.getMetaData());
			}
			// Only the DB2 and Derby branch sets this flag, binding the schema so no quoting is
			// needed; for Oracle the schema is built into the text, so a"b becomes "a""b" inside
			// quotes and, being quoted, keeps its exact case.
			boolean setSchemaAsParameter = false;
			if (dbInfo.databaseType_.isDB2() || StaticProfileConstants.DatabaseType.Derby == dbInfo.databaseType_) {
				sql = "SET CURRENT SCHEMA = ?";
				setSchemaAsParameter = true;
			} else if (StaticProfileConstants.DatabaseType.Oracle == dbInfo.databaseType_) {
				// Quoted identifier; embedded double quotes are doubled
				sql = "alter session set current_schema = \"" + schema.replace("\"", "\"\"") + "\"";
			}
			// Unsupported database types fail here, before any statement is prepared, with code
			// 11154 and the product name and version.
			if (null == sql) {
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
						Messages.getText("ERR_SET_SPECIAL_REGISTER_VALUE_UNSUPPORTED_FOR_DB",
								"CURRENT SCHEMA", schema, dbInfo.databaseProductName_,
								dbInfo.databaseProductVersion_),
						null, 11154);
			}
			PreparedStatement ps = null;
			try {
				ps = connection.prepareStatement(sql);
				if (setSchemaAsParameter) {
					ps.setString(1, schema);
				}
				ps.executeUpdate();
			} catch (Throwable t) {
				// Failures in preparing or executing the statement carry code 11153 and the SQL
				// text.
				throw ExceptionFactory.createDataSQLExceptionForRuntimeOnly(
				        Messages.getText("ERR_SET_SPECIAL_REGISTER_VALUE_FAILED",
                        "CURRENT SCHEMA", schema, sql),
                        t, 11153);
			} finally {
				if (null != ps) {
					try {
						ps.close();
					} catch (Throwable t2) {
					}
				}
			}
		}
	}

}
