/*
 * Implements EmpData the way the runtime expects a generated class to. Public static constants
 * identify the package by identifier, collection and generation time, and one statement descriptor
 * ties the byId SQL to its parameter handler and its map row handler. byId hands its argument to
 * queryFirst of BaseData, which runs that descriptor and maps the first row. The binder reads
 * these same constants when it binds the interface.
 */
package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.pdq.runtime.data.handlers.MapRowHandler;
import com.ibm.pdq.runtime.generator.BaseData;
import com.ibm.pdq.runtime.generator.ParameterHandler;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.runtime.statement.StatementDescriptor;
import com.ibm.pdq.tools.DataVersion;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/** The implementation of EmpData in the form the generator gives it: what the binder reads and the runtime runs. */
public class EmpDataImpl extends BaseData implements EmpData
{
  public static final String generatorVersion = DataVersion.getProductVersion();
  public static final String identifier = "EMPDAT";
  public static final String collection = "NULLID";
  public static final long generationTime = 0x0123456789L;

  public static final StatementDescriptor byIdStatementDescriptor = createStatementDescriptor("byId(int)",
      "SELECT ID, NAME FROM EMP WHERE ID = ?", SqlStatementType.QUERY, null, new ByIdParameterHandler(), null, new MapRowHandler(), null,
      identifier, collection, generationTime, 1);

  public static class ByIdParameterHandler implements ParameterHandler
  {
    public void handleParameters(PreparedStatement stmt, Object... parameters) throws SQLException
    {
      // The int argument arrives boxed as an Integer in parameters[0] and is set on the only ?
      // marker.
      stmt.setInt(1, (Integer) parameters[0]);
    }
  }

  public Map<String, Object> byId(int id)
  {
    return queryFirst(byIdStatementDescriptor, id);
  }
}
