/*
 * Stand-in for the SQL editor's host-variable position: the n-th marker (1-based) of the m-th
 * statement (1-based) of a script.
 */
package com.ibm.datatools.sqlxeditor.util;

public class SQLXVariablePosition
{
  private final int statement;
  private final int position;

  public SQLXVariablePosition (int statement, int position)
  {
    this.statement = statement;
    this.position = position;
  }

  public int getStatement ()
  {
    return statement;
  }

  public int getPosition ()
  {
    return position;
  }
}
