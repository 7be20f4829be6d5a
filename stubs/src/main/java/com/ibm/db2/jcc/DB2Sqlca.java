// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.SQLException;

/** The SQL communication area of an exception, filled from the exception the database raised. */
public class DB2Sqlca
{
  private final SQLException exception_;
  private final String errp_;

  public DB2Sqlca(SQLException exception, String errp)
  {
    exception_ = exception;
    errp_ = errp;
  }

  public int getSqlCode()
  {
    return exception_.getErrorCode();
  }

  public String getSqlState()
  {
    return exception_.getSQLState();
  }

  public String getSqlErrmc()
  {
    return exception_.getMessage();
  }

  public String[] getSqlErrmcTokens()
  {
    String errmc = getSqlErrmc();
    return errmc == null ? new String[0] : errmc.split("\u00ff");
  }

  public String getSqlErrp()
  {
    return errp_;
  }

  /**
   * Always six zeros in this stub, unlike the real driver, which reports the server's values here
   * (e.g. rows affected).
   */
  public int[] getSqlErrd()
  {
    return new int[6];
  }

  public char[] getSqlWarn()
  {
    char[] warn = new char[11];
    java.util.Arrays.fill(warn, ' ');
    if (exception_ instanceof java.sql.SQLWarning)
      warn[0] = 'W';
    return warn;
  }
}
