// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Result set side of a query instance. */
public interface SQLJResultSet extends ResultSet
{
  long getQueryInstanceIdentifier() throws SQLException;
  void positionServerToCurrentRow() throws SQLException;
}
