// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Prepared statement of the driver stand-in. */
public interface DB2PreparedStatement extends DB2Statement, PreparedStatement
{
  void enableJccDateTimeMutation(boolean enable) throws SQLException;
  void executeDB2QueryBatch() throws SQLException;
  DBPreparedStatementInfoInterface getDBPreparedStatementInfo() throws SQLException;
  /** The described result columns (null: the statement returns none). */
  SQLJColumnMetaData getResultSetColumnMetaData() throws SQLException;
  boolean isEligibleForMultiRowInsert() throws SQLException;
  void setSupportsMultiRowInsert(boolean supports) throws SQLException;
  void setDB2BlobFileReference(int index, DB2BlobFileReference ref) throws SQLException;
  void setDB2ClobFileReference(int index, DB2ClobFileReference ref) throws SQLException;
  void setDB2XmlAsBlobFileReference(int index, DB2XmlAsBlobFileReference ref) throws SQLException;
  void setDB2XmlAsClobFileReference(int index, DB2XmlAsClobFileReference ref) throws SQLException;
  void setDBTimestamp(int index, DBTimestamp timestamp) throws SQLException;
}
