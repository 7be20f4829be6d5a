package com.ibm.pdq.runtime.internal.repository.api;

/**
 * Contain information about the table.
 * 
 */
public interface DependencyInfo
{
    /**
     * Retrieve the schema name.
     * 
     * @return the schema name.
     */
    String getSchemaName();

    /**
     * Retrieve the table name.
     * 
     * @return the table name.
     */
    String getTableName();

    /**
     * Retrieve the column name.
     * 
     * @return the column name.
     */
    String getColumnName();

}
