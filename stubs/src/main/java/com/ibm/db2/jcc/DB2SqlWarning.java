// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.PrintWriter;
import java.sql.SQLWarning;

/** A warning of the driver stand-in (e.g. a bound statement whose object does not exist yet). */
class DB2SqlWarning extends SQLWarning implements DB2Diagnosable
{
  private static final long serialVersionUID = 1L;
  private final DBBindDiagnostics bindDiagnostics_;

  DB2SqlWarning(String message, String sqlState, int sqlCode, Throwable cause, DBBindDiagnostics bindDiagnostics)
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
    return new DB2Sqlca(this, DB2SqlException.origin(this));
  }

  public Throwable getThrowable()
  {
    return this;
  }

  public void printTrace(PrintWriter printWriter, String header)
  {
    printWriter.println(header + getMessage() + " SQLSTATE=" + getSQLState() + " SQLCODE=" + getErrorCode());
  }
}
