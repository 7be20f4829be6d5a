// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.Serializable;
import java.sql.Connection;

/** A package on the server: collection, name, version and consistency token. */
public class SQLJPackage implements Serializable
{
  private static final long serialVersionUID = 1L;

  protected String packageName;
  protected String databaseName;
  protected String collectionName;
  protected byte[] consistencyToken;
  protected String versionName;

  public SQLJPackage(String packageName, String databaseName, String collectionName, byte[] consistencyToken, String versionName)
  {
    this.packageName = packageName;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.consistencyToken = consistencyToken;
    this.versionName = versionName;
  }

  /** The digit that ends the name of the package bound for a JDBC isolation: 1 UR, 2 CS, 3 RS, 4 RR. */
  public static int getPackageIsolationNumber(int jdbcIsolation)
  {
    switch (jdbcIsolation)
    {
      case Connection.TRANSACTION_READ_UNCOMMITTED: return 1;
      case Connection.TRANSACTION_REPEATABLE_READ: return 3;
      case Connection.TRANSACTION_SERIALIZABLE: return 4;
      default: return 2;
    }
  }

  public String getPackageName()
  {
    return packageName;
  }

  public void setPackageName(String packageName)
  {
    this.packageName = packageName;
  }

  public String getDatabaseName()
  {
    return databaseName;
  }

  public String getCollectionName()
  {
    return collectionName;
  }

  public byte[] getConsistencyToken()
  {
    return consistencyToken;
  }

  public String getVersionName()
  {
    return versionName;
  }
}
