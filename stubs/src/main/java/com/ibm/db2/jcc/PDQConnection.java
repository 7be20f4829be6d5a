// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/** Connection side of static execution and of the statement callbacks. */
public interface PDQConnection
{
  void registerConnectionCallback(PDQConnectionCallback callback) throws SQLException;
  void deregisterConnectionCallback() throws SQLException;
  /**
   * Prepares the SQL recorded for section {@code section} of the bound package. The input array holds, by index:
   * 1 the collection, 16 whether the isolation digit is appended to the package name.
   */
  PreparedStatement preparePDQStaticStatement(String sql, int section, String packageName, byte[] consistencyToken, int type,
      int concurrency, int holdability, int isolationNumber, Object[] input) throws SQLException;
  /** As preparePDQStaticStatement for CALL; input 1 the collection, 6 whether the isolation digit is appended. */
  CallableStatement preparePDQStaticCallStatement(String sql, int section, String packageName, byte[] consistencyToken, int type,
      int concurrency, int holdability, int isolationNumber, Object[] input) throws SQLException;
  Object[] pullData(int opCode);
  /** Reroutes to server, port and database and applies the remapped client information; errors collects failures. */
  void pushDown(String serverName, int port, String databaseName, HashMap clientInfo, ArrayList errors) throws SQLException;
  void setIsMonitoring(boolean monitoring);
  boolean isMonitoring();
}
