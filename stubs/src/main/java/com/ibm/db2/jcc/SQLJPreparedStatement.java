// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** The section side of a prepared statement: which package section (if any) it runs. */
public interface SQLJPreparedStatement extends PreparedStatement
{
  SQLJSection getSection() throws SQLException;
  void setSection(SQLJSection section) throws SQLException;
  Object getSingletonResultSet() throws SQLException;
  boolean getSQLJSingletonQuery() throws SQLException;
  void setSQLJSingletonQuery(boolean singleton) throws SQLException;
  void setQueryInstanceIdentifier(long id);

  /** Adds the batch of another statement to the batch that this statement runs. */
  void addBatch(SQLJPreparedStatement statement) throws SQLException;

  /** Runs the batches of the statements added with addBatch(SQLJPreparedStatement), in order; counts of all. */
  int[] executeBatch(boolean statementsAdded) throws SQLException;
}
