// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc.sqlj;

import com.ibm.db2.jcc.SQLJPackage;

/** A bound package that statements run from statically, section by section. */
public class StaticPackage extends SQLJPackage implements Cloneable
{
  private static final long serialVersionUID = 1L;

  public StaticPackage(String packageName, String databaseName, String collectionName, byte[] consistencyToken, String versionName)
  {
    super(packageName, databaseName, collectionName, consistencyToken, versionName);
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
