/*
 * Implements removeOrphanedEntries for DB2 with one deleteDBIWDB2 call on the AccessMetaData
 * accessor that RepositoryDataFactory supplies for the connection, so no keys are gathered in Java
 * here.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.db2;

import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DBInfoWriter;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;

import java.sql.Connection;

public class DBInfoWriter_DB2 extends DBInfoWriter
{

  public DBInfoWriter_DB2(String runtimeName)
  {
    super(runtimeName);
  }

  @Override
  public void removeOrphanedEntries(Connection con)
  {
    AccessMetaData data = (AccessMetaData) RepositoryDataFactory.getData(
        AccessMetaData.class, con);

    data.deleteDBIWDB2();
  }
}
