// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Result set of the driver stand-in: the positioned update/delete/insert statements on its cursor. */
public interface DB2ResultSet extends ResultSet
{
  DBPreparedStatementInfoInterface getPositionedUpdatePrepStmt() throws SQLException;
  DBPreparedStatementInfoInterface getPositionedDeletePrepStmt() throws SQLException;
  DBPreparedStatementInfoInterface getPositionedInsertPrepStmt() throws SQLException;
}
