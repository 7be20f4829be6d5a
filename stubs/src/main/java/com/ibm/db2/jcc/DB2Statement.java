// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/** Statement of the driver stand-in; addDBBatch collects other statements into one heterogeneous batch. */
public interface DB2Statement extends Statement
{
  void addDBBatch(List statements) throws SQLException;
  int[][] getHeterogeneousBatchUpdateCounts() throws SQLException;
  String getDB2ClientProgramId() throws SQLException;
  void setDB2ClientProgramId(String programId) throws SQLException;
  Object[] pullData(int opCode);
}
