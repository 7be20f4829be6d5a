// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

/** Connection of the driver stand-in: a Derby connection behind a proxy (see DerbyBridge). */
public interface DB2Connection extends Connection
{
  /**
   * Declares far fewer methods than the real DB2Connection interface.
   */
  String getDB2ClientAccountingInformation() throws SQLException;
  String getDB2ClientApplicationInformation() throws SQLException;
  String getDB2ClientUser() throws SQLException;
  String getDB2ClientWorkstation() throws SQLException;
  String getDB2Correlator() throws SQLException;
  String getDB2CurrentPackagePath() throws SQLException;
  DB2SystemMonitor getDB2SystemMonitor() throws SQLException;
  PrintWriter getJccLogWriter() throws SQLException;
  void setJccLogWriter(PrintWriter logWriter) throws SQLException;
}
