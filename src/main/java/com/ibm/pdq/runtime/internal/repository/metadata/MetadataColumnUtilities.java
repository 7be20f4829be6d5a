package com.ibm.pdq.runtime.internal.repository.metadata;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Utility methods for manipulating information about the columns in a database table
 */
public class MetadataColumnUtilities
{
	/**
	 * Retrieve the column descriptor for each of the specified column names
	 * @param tableName the name of the table to get columns for
	 * @param columnNames the columns to get information about
	 * @param connection the database connection
	 * @param mdSchema the metadata schema to use
	 * @param fkInfo foreign key information (gathered earlier so we don't have to get it repeatedly)
	 * @return the list of column descriptors
	 * @throws SQLException
	 */
	public static MetadataColumn[] getColumnDescriptorsFor(String tableName, String[] columnNames, Connection connection, String mdSchema, Map<String, ForeignKeyInfo> fkInfo) throws SQLException
	{
		// This call also records the table's foreign key entry in fkInfo, so it changes the
		// caller's map.
		MetadataColumn[] possibleDescriptors = MetadataTables.getColumnDescriptorsFor(connection, mdSchema, tableName, fkInfo);
		if ( possibleDescriptors.length == 0 )
		{
			// A table with no columns gives null, not an empty array; callers must check for it.
			return null;
		}

		// Result is parallel to columnNames: entry i describes columnNames[i] and is null when the
		// table has no such column.
		MetadataColumn[] descriptors = new MetadataColumn[columnNames.length];
		for ( int i = 0; i < columnNames.length; i++ )
		{
			String colName = columnNames[i];
			MetadataColumn cd = getColumnDescriptorFor(colName, possibleDescriptors);
			descriptors[i] = cd;			
		}
		return descriptors;
	}
	
	/**
	 * Return the primary key column (if any) from the specified list of columns
	 * @param cols the list of column descriptors from which to choose the primary key column
	 * @return the primary key column, or null if none was found
	 */
	public static MetadataColumn getKey(MetadataColumn[] cols)
	{
		MetadataColumn keyCol = null;
		// Null entries (unmatched names) are skipped; if several columns are marked as key, the
		// last one wins.
		for ( MetadataColumn cd : cols )
		{
			if ( cd != null )
			{
				if ( cd.isTableKey )
				{
					keyCol = cd;
				}
			}
		}
		return keyCol;
	}
	
	/**
	 * Return the number of table columns in the specified list
	 * @param cols the columns to test
	 * @param includeKey whether to include the primary key in the count
	 * @return the number columns
	 */
	public static int getNumCols(MetadataColumn[] cols, boolean includeKey)
	{
		int count = 0;
		for ( MetadataColumn cd : cols )
		{
			if ( cd != null )
			{
				// With includeKey false, the key column is left out; e.g. 3 non-null columns
				// including the key count as 2.
				if ( includeKey || !cd.isTableKey )
				{
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Return the value from the row, using the name of the specified column
	 * @param colName name of the column to get, determines the value from the row to return
	 * @param row the table row (or sets of objects)
	 * @param cols list of column descriptors, to determine which row value to return
	 * @return the value from the row for the specified column
	 */
	public static Object getRowValueFor(String colName, Object[] row, MetadataColumn[] cols)
	{
		Object value = null;
		// Stops at the first column whose row value is non-null; row is read by the same index as
		// cols, so both must be parallel and row at least as long.
		for (int i = 0; i < cols.length && value == null; i++)
		{
			if ( cols[i] != null )
			{
				if ( colName.equals(cols[i].name ) )
				{
					value = row[i];
				}
			}
		}
		return value;
	}

	/**
	 * From the specified set of columns, return the one with the matching name
	 * @param colName name of column to find
	 * @param columnDescriptors set of columns to look through
	 * @return the column descriptor that matches colName, or null
	 */
	private static MetadataColumn getColumnDescriptorFor(String colName, MetadataColumn[] columnDescriptors)
	{
		MetadataColumn cd = null;
		for ( MetadataColumn colDescriptor: columnDescriptors )
		{
			// Descriptors here must be non-null; the first match by exact, case-sensitive name is
			// returned.
			if ( colName.equals(colDescriptor.name ))
			{
				cd = colDescriptor;
				break;
			}
		}
		return cd;
	}
}
