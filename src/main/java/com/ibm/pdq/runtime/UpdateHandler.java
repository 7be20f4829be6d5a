package com.ibm.pdq.runtime;

/**
 * Insert or update a row as required
 */
public interface UpdateHandler {

  /**
   * Insert or update the row in the database.
   * @param data to update the row with
   * @param row to update
   * @param tableSchema of the table affected
   * @param tableName of the affected table
   * @param keyColumn of the affected table
   * @return update counts of the batch.
   */
  int[] upsert(Data data, Object row, String tableSchema, String tableName,  String keyColumn);
  
}
