package com.ibm.pdq.runtime.internal.repository.metadata;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Metadata about tables in the database
 */
public class MetadataTables
{

	/**
	 * Returns an array of columns in the specified table, marking the primary key column and
	 * any foreign key columns.
	 * 
	 * @param c The database connection to use when finding the columns
	 * @param mdSchema The schema that contains the metadata tables
	 * @param tableName The name of the table to return information about
	 * @param foreignKeyMap foreign key information per table; updated with the entry for this table
	 * @return Information about each of the columns in the specified table. This includes the column name.
	 * @throws SQLException
	 */
	public static MetadataColumn[] getColumnDescriptorsFor(Connection c, String mdSchema, String tableName, Map<String, ForeignKeyInfo> foreignKeyMap) throws SQLException
	{
		List<MetadataColumn> colList = new ArrayList<MetadataColumn>();
		String colName;
		int colType;
		ResultSet rs = null;
		DatabaseMetaData dbmd = c.getMetaData();
		
		// Order matters: the primary key lookup and getForeignKeys must run before
		// foreignKeyMap.get below, since getForeignKeys puts this table's entry.
		String primaryKeyColName = getPrimaryKey(dbmd, mdSchema, tableName);
		
		getForeignKeys(dbmd, mdSchema, tableName, foreignKeyMap);
		
		try
		{
			ForeignKeyInfo fkInfo = foreignKeyMap.get(tableName);
			// Records primary key presence so later tables can find foreign keys that point at
			// this one.
			fkInfo.setHasPrimaryKey(primaryKeyColName != null);
			
			rs = dbmd.getColumns(null, mdSchema, tableName, null);
			
			while (rs.next())
			{
				// In getColumns results, column 4 is COLUMN_NAME and column 5 is DATA_TYPE, a
				// java.sql.Types code.
				colName = rs.getString(4); // database 'column name' column
				colType = rs.getInt(5);
				
				// Only a single key column is compared; see getPrimaryKey for composite keys.
				boolean isPrimaryKey = colName.equals(primaryKeyColName);
				
				String foreignKeyParentTableName = null;
				if (fkInfo != null)
				{
					foreignKeyParentTableName = fkInfo.getForeignKeyTableNameFor(colName);
				}
				
				MetadataColumn mc = new MetadataColumn(colName, colType, isPrimaryKey, foreignKeyParentTableName);
				
				colList.add(mc);
			}
		}
		finally
		{
			if (rs != null)
			{
				rs.close();
			}
		}

		MetadataColumn[] colArray = new MetadataColumn[colList.size()];
		colList.toArray(colArray);

		return colArray;
	}

	/**
	 * Collects the columns of the table that refer to tables already known to have a primary key,
	 * and stores them in the map under the table name.
	 */
	private static void getForeignKeys(DatabaseMetaData dbmd, String mdSchema, String tableName, Map<String, ForeignKeyInfo> foreignKeyMap) throws SQLException
	{
		ResultSet rs = null;
		ForeignKeyInfo fkInfo = new ForeignKeyInfo();
		// Only tables already in the map with a primary key are checked, so tables must be
		// processed parent first for their references to be found.
		for (Map.Entry<String, ForeignKeyInfo> entry : foreignKeyMap.entrySet())
		{
			boolean hasPrimaryKey = entry.getValue().hasPrimaryKey();
			if (hasPrimaryKey)
			{
				String pKeyTableName = entry.getKey();
				try
				{
					// Asks for foreign keys in tableName that reference pKeyTableName, both in
					// mdSchema.
					rs = dbmd.getCrossReference(null, mdSchema, pKeyTableName, null, mdSchema, tableName);
					while (rs.next())
					{
						// Column 8 of getCrossReference is FKCOLUMN_NAME, the referencing column
						// in tableName.
						String foreignKeyColName = rs.getString(8);
						fkInfo.add(foreignKeyColName, pKeyTableName);
					}
					
				}
				finally
				{
					if ( rs != null )
					{
						rs.close();
					}
				}
			}
		}
		// The entry is replaced even when empty, so every processed table ends up with a non-null
		// entry.
		foreignKeyMap.put(tableName, fkInfo);
	}

	private static String getPrimaryKey(DatabaseMetaData dbmd, String mdSchema, String tableName) throws SQLException
	{
		String primaryKeyColName = null;
			
		ResultSet rs = null;
		try
		{
			rs = dbmd.getPrimaryKeys(null, mdSchema, tableName);
			
			// For a composite key only the last column returned is kept; null means the table has
			// no primary key.
			while (rs.next())
			{
				primaryKeyColName = rs.getString(4);	
			}
		} 
		finally
		{
			if ( rs != null )
			{
				rs.close();
			}
		}
		
		return primaryKeyColName;
	}
}
