package com.ibm.pdq.runtime.internal.repository.metadata;

/**
 * Holds information about a specified column in a database table
 */
public class MetadataColumn
{
	/**
	 * Plain public fields with no copying or checks; foreignKeyTableName is null for a column that
	 * is not a foreign key.
	 */
	public String name;
	public int sqlType;
	public boolean isTableKey;
	public String foreignKeyTableName;
	
	public MetadataColumn(String name, int sqlType, boolean isTableKey, String foreignKeyTableName)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.isTableKey = isTableKey;
		this.foreignKeyTableName = foreignKeyTableName;
	}
}
