/*
 * Implements removeStmtsForProject for DB2 with one deleteSWDB2 call that takes the project name,
 * using the AccessMetaData accessor that RepositoryDataFactory supplies for the connection.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.db2;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StmtWriter;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

public class StmtWriter_DB2 extends StmtWriter
{

  public StmtWriter_DB2(String runtimeName)
  {
    super(runtimeName);
  }

  @Override
  public void removeStmtsForProject(Connection con, String projectName) throws MetadataException
  {
    AccessMetaData data = (AccessMetaData) RepositoryDataFactory.getData(AccessMetaData.class, con);

    // Only the delete is guarded: a DataRuntimeException from it is rethrown as a
    // MetadataException with the cause kept, while a failure in getData above propagates
    // unwrapped.
    try
    {
      data.deleteSWDB2(projectName);
    }
    catch (DataRuntimeException dataRuntimeException)
    {
      throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"),
          dataRuntimeException);
    }
  }
}
