/*
 * Finds the connection's current default schema by checking the database product name. For
 * DB2-style products, Derby and Oracle it runs a one-row query and takes the trimmed first column.
 * For Informix it uses the JDBC user name without running a query, and any other product raises a
 * MetadataException. A null connection returns null.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CurrentSchemaReader {
	
	public static String getCurrentSchema(Connection connection) throws MetadataException {
		String schemaName = null;
		if(connection != null){
			try{
				// The product name is uppercased before matching, so "Apache Derby" becomes
				// "APACHE DERBY" and matches the DERBY test.
				String productName = connection.getMetaData().getDatabaseProductName().toUpperCase();
				
				String query = "SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1";
				if(productName.contains("DB2") ||
						productName.equals("AS") ||
						productName.contains("DERBY"))
					query = "SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1";
				else if (productName.contains("ORACLE")) {
					query = "SELECT sys_context('USERENV', 'CURRENT_SCHEMA') FROM DUAL";
				} else if (productName.startsWith("INFORMIX") || productName.startsWith("IDS")){ // Informix
					schemaName = connection.getMetaData().getUserName();
				} else {
					String msg = Messages.getText("ERR_CANNOT_READ_CURRENT_SCHEMA_ON_PLATFORM", productName);
					throw new MetadataException(msg, null);
				}
				
				// Only the Informix branch can set schemaName before this point. If that user name
				// is null, the default SYSDUMMY1 query runs instead.
				if (schemaName == null) {
					Statement s = connection.createStatement();
		
					ResultSet rs = null;
					try {
						rs = s.executeQuery(query);
						// Every returned row is read, and the last non-null value is the one kept.
						while(rs.next()){
							String sName = rs.getString(1);
							if(sName!=null) schemaName = sName.trim();
							
						}
		
					} finally {
						// Errors while closing are swallowed so that they cannot replace the
						// result or the query's own exception.
						if(rs!=null) {
							try {
								rs.close();
							} catch(SQLException se) {}
						}
						if(s!=null){
							try {
								s.close();
							} catch(SQLException se) {}
						}
					}
				}
			}catch (SQLException se) {
				String msg = Messages.getText("ERR_CANNOT_READ_CURRENT_SCHEMA");
				throw new MetadataException(msg, se);
			}
		}
		
		return schemaName;
	}

}
