/*
 * Stand-in for the SQL editor's host variable: where it occurs in a script, and its JDBC mode and
 * type.
 */
package com.ibm.datatools.sqlxeditor.util;

import java.util.ArrayList;
import java.util.List;

public class SQLXVariable
{
  private final List<SQLXVariablePosition> positions = new ArrayList<SQLXVariablePosition>();
  private int mode;
  private int dataType;
  private String dataTypeName;

  public List<SQLXVariablePosition> getCount ()
  {
    return positions;
  }

  public void setMode (int mode)
  {
    this.mode = mode;
  }

  public void setDataType (int dataType)
  {
    this.dataType = dataType;
  }

  public void setDataTypeName (String dataTypeName)
  {
    this.dataTypeName = dataTypeName;
  }
}
