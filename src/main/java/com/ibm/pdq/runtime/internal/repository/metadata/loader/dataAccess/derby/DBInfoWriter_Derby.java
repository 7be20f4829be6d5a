/*
 * Implements removeOrphanedEntries for Derby by gathering every dbpkg_key from the
 * getDBIWD_DBINFO_T rows and dropping each key still found in a getDBIWD_STMT_T row. The remaining
 * keys are deleted through deleteDBIWD, which takes exactly twenty key arguments. Full batches go
 * out as they fill, and a last partial batch is padded before its call.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.derby;

import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DBInfoWriter;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DBInfoWriter_Derby extends DBInfoWriter
{

  public DBInfoWriter_Derby(String runtimeName)
  {
    super(runtimeName);
  }

  @Override
  public void removeOrphanedEntries(Connection con)
  {
    // Must equal deleteDBIWD's arity, because the calls below spell out parms[0] to parms[19].
    final int numParamsInDeleteSQL = 20;
    int[] parms = new int[numParamsInDeleteSQL];
    AccessMetaData data = (AccessMetaData) RepositoryDataFactory.getData(
        AccessMetaData.class, con);

    // A set, so a key found on several rows is passed only once; its iteration order is
    // unspecified, so which keys share a batch is arbitrary.
    HashSet<Integer> keys = new HashSet<Integer>();
    {
      List<Map<String, Object>> rs = data.getDBIWD_DBINFO_T();
      for (int rsCount = 0, siz = rs.size(); rsCount < siz; rsCount++)
      {
        Map<String, Object> row = rs.get(rsCount);
        keys.add(SQLUtilities.getIntegerFromNumber(row.get("dbpkg_key")));
      }
    }

    {
      // keys still referenced by statements are not orphaned
      List<Map<String, Object>> rs = data.getDBIWD_STMT_T();
      for (int rsCount = 0, siz = rs.size(); rsCount < siz; rsCount++)
      {
        Map<String, Object> row = rs.get(rsCount);
        keys.remove(SQLUtilities.getIntegerFromNumber(row.get("dbpkg_key")));
      }
    }

    // remove orphaned nodes: delete the remaining keys in batches of numParamsInDeleteSQL
    int count = 1;
    int keyValue = 0;
    int totalRowsDeleted = 0;

    for (Integer key : keys)
    {
      keyValue = key.intValue();
      parms[count - 1] = keyValue;

      // The twentieth key lands in slot 19 and triggers a delete; for 45 keys this fires at keys
      // 20 and 40, leaving count at 6 with keys 41 to 45 in slots 0 to 4.
      if ((count % numParamsInDeleteSQL) == 0)
      {
        // reset the index
        count = 1;

        // Execute the Delete sql for the ".dbinfowd" table
        int deleted = data.deleteDBIWD(parms[0], parms[1], parms[2], parms[3],
            parms[4], parms[5], parms[6], parms[7], parms[8], parms[9],
            parms[10], parms[11], parms[12], parms[13], parms[14], parms[15],
            parms[16], parms[17], parms[18], parms[19]);

        totalRowsDeleted = totalRowsDeleted + deleted;
      }
      else
      {
        count = count + 1;
      }
    }

    // Set the remaining elements in the array to a valid index
    if (count > 1)
    {
      // Slots count-1 to 19 still hold an earlier batch's keys or zero, so they are set to the
      // last key, which is already in this batch. A count of 1, meaning no keys or an exact
      // multiple of twenty, skips this call.
      for (int i = count; i < (numParamsInDeleteSQL + 1); i++)
      {
        parms[i - 1] = keyValue;
      }

      // Execute the Delete sql for the ".dbinfowd" table
      int deleted = data.deleteDBIWD(parms[0], parms[1], parms[2], parms[3],
          parms[4], parms[5], parms[6], parms[7], parms[8], parms[9],
          parms[10], parms[11], parms[12], parms[13], parms[14], parms[15],
          parms[16], parms[17], parms[18], parms[19]);

      totalRowsDeleted = totalRowsDeleted + deleted;
    }
  }

}
