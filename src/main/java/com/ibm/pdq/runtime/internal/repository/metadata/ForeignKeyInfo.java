package com.ibm.pdq.runtime.internal.repository.metadata;

import java.util.HashMap;

/**
 * Holds information about foreign keys for a given table.
 */
public class ForeignKeyInfo  extends HashMap<String, String>
{
	/**
	 * Foreign key map for one table: each key is a column of this table, each value the table that
	 * column points to. A later add for the same column replaces the earlier table.
	 */
	private static final long serialVersionUID = -4075691296783215048L;
	
	/**
	 * Add information about a foreign key column in this table
	 * @param columnName the name of the foreign key column in THIS table
	 * @param fkTableName the name of the table the foreign key points to
	 */
	public void add(String columnName, String fkTableName)
	{
		put(columnName, fkTableName);
	}
	
	/**
	 * Return the table name the specified column points to (if it's a FK column)
	 * @param columnName name of column in THIS table
	 * @return name of table that the columnName field is a foreign key to, or null
	 */
	public String getForeignKeyTableNameFor(String columnName)
	{
		return get(columnName);
	}
	
	
	/**
	 * Set by MetadataTables once the table's primary key is known; getForeignKeys only looks for
	 * references to tables where this is true.
	 */
	private boolean primaryKeyPresent = false;
	
	/**
	 * @return the primaryKeyPresent
	 */
	public boolean hasPrimaryKey()
	{
		return primaryKeyPresent;
	}

	/**
	 * @param primaryKeyPresent the primaryKeyPresent to set
	 */
	public void setHasPrimaryKey(boolean primaryKeyPresent)
	{
		this.primaryKeyPresent = primaryKeyPresent;
	}
}
