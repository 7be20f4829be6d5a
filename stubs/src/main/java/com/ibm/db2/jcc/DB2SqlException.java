// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.PrintWriter;
import java.sql.SQLException;

/** An error of the driver stand-in, with its SQLCA and, for a bind, the statement it belongs to. */
class DB2SqlException extends SQLException implements DB2Diagnosable
{
  private static final long serialVersionUID = 1L;
  private final DBBindDiagnostics bindDiagnostics_;

  DB2SqlException(String message, String sqlState, int sqlCode, Throwable cause, DBBindDiagnostics bindDiagnostics)
  {
    super(message, sqlState, sqlCode, cause);
    bindDiagnostics_ = bindDiagnostics;
  }

  public DBBindDiagnostics getBindDiagnostics()
  {
    return bindDiagnostics_;
  }

  public DB2Sqlca getSqlca()
  {
    return new DB2Sqlca(this, origin(this));
  }

  /** The class that raised the exception, as the SQLCA's error place (errp). */
  static String origin(Throwable t)
  {
    StackTraceElement[] trace = t.getStackTrace();
    return trace.length == 0 ? null : trace[0].getClassName().substring(trace[0].getClassName().lastIndexOf('.') + 1);
  }

  public Throwable getThrowable()
  {
    return this;
  }

  public void printTrace(PrintWriter printWriter, String header)
  {
    printWriter.println(header + getMessage() + " SQLSTATE=" + getSQLState() + " SQLCODE=" + getErrorCode());
    if (bindDiagnostics_ != null)
      printWriter.println(header + "statement " + bindDiagnostics_.getStatementNumber() + ": " + bindDiagnostics_.getStatementText());
  }
}
