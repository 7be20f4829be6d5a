// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.Serializable;

/** Described columns or parameters of a statement. */
public class DBMetaData implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  public int columns;
}
