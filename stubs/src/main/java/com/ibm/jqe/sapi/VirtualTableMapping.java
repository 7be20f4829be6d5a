package com.ibm.jqe.sapi;

/**
 * Stand-in for the query engine's mapping from a table function to the class whose rows it reads.
 */
public interface VirtualTableMapping {

	/**
	 * @return the name of the java.sql.ResultSet class that streams the rows of the table function
	 *         <code>schema.table</code>
	 */
	public String getVirtualTableClassName(String schema, String table, boolean isTableFunction);
}
