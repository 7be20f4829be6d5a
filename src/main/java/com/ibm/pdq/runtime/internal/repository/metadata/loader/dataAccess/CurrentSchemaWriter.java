/*
 * Sets a connection's default schema using a statement specific to the database product. DB2-style
 * products and Derby receive SET CURRENT SCHEMA and Oracle receives ALTER SESSION, each with the
 * name first passed through toIdentifier. Informix is left unchanged, and other products raise a
 * MetadataException. A null schema or connection does nothing, and an SQLException is wrapped with
 * the schema name in the message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class CurrentSchemaWriter {
	
	public static void setCurrentSchema(Connection connection, String schema) throws MetadataException {
		if (schema != null && connection != null) {
			try{
				String productName = connection.getMetaData().getDatabaseProductName().toUpperCase();
				if(productName.contains("DB2") ||
						productName.equals("AS") ||
						productName.contains("DERBY")) // DB2
					setSchema(connection, "set current schema " + toIdentifier(schema));
				else if (productName.contains("ORACLE")) {
					setSchema(connection, "alter session set current_schema=" + toIdentifier(schema));
				} else if (productName.startsWith("INFORMIX") || productName.startsWith("IDS")){ // Informix
					// no schema is set for Informix
				}else{
					String msg = Messages.getText("ERR_CANNOT_SET_DEFAULT_SCHEMA_ON_PLATFORM", productName);
					throw new MetadataException(msg, null);
				}
			}catch (SQLException se) {
				String msg = Messages.getText("ERR_CANNOT_SET_DEFAULT_SCHEMA", schema);
				throw new MetadataException(msg, se);
			}
		}
		
	}
	
	/**
	 * Leaves plain names as they are, so MYSCHEMA stays MYSCHEMA. Anything else is wrapped in
	 * double quotes with each inner quote doubled, so my schema becomes "my schema".
	 */
	private static String toIdentifier(String schema) {
		if (schema.matches("[A-Za-z_][A-Za-z0-9_$#@]*"))
			return schema;
		// Input that is already quoted is returned unchanged if every inner quote is doubled; for
		// example, "A""B" passes through as given.
		if (schema.length() > 1 && schema.startsWith("\"") && schema.endsWith("\"")
				&& schema.substring(1, schema.length() - 1).replace("\"\"", "").indexOf('"') < 0)
			return schema;
		return "\"" + schema.replace("\"", "\"\"") + "\"";
	}
	
	/**
	 * The statement is closed in finally. An exception from close itself propagates to
	 * setCurrentSchema, which wraps it.
	 */
	private static void setSchema(Connection c, String stmt) throws SQLException {

		Statement s = null;

		try {
			s = c.createStatement();
			s.execute(stmt);
		} finally {
			if (s!=null) 
				s.close();
		}			
	}
}
