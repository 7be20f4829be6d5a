// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.PrintWriter;

/** Diagnostics of an exception or warning of the driver stand-in. */
public interface DB2Diagnosable
{
  DBBindDiagnostics getBindDiagnostics();
  DB2Sqlca getSqlca();
  Throwable getThrowable();
  void printTrace(PrintWriter printWriter, String header);
}
