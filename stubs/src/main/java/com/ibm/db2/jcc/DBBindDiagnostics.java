// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** Where a bind failed: the 1-based number of the statement (0 at the start of the bind, -1 at its end). */
public class DBBindDiagnostics
{
  private final int statementNumber_;
  private String statementText_;

  public DBBindDiagnostics(int statementNumber, String statementText)
  {
    statementNumber_ = statementNumber;
    statementText_ = statementText;
  }

  public int getStatementNumber()
  {
    return statementNumber_;
  }

  public String getStatementText()
  {
    return statementText_;
  }

  public void setStatementText(String statementText)
  {
    statementText_ = statementText;
  }
}
