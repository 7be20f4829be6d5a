// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Result set that names the positioned statements run on its cursor. */
public interface DBProfilerResultSet extends ResultSet
{
  /** The SQL text of the positioned INSERT (1), UPDATE (2) or DELETE (3) that insertRow/updateRow/deleteRow runs on this cursor. */
  String getPositionedCursorSQLString(int kind) throws SQLException;

  /** insertRow, updateRow and deleteRow through the statement prepared for the positioned SQL of this cursor. */
  void insertRow(SQLJPreparedStatement positionedInsert) throws SQLException;

  void updateRow(SQLJPreparedStatement positionedUpdate) throws SQLException;

  void deleteRow(SQLJPreparedStatement positionedDelete) throws SQLException;
}
