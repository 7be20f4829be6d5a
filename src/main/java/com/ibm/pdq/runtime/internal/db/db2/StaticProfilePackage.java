package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.db2.jcc.sqlj.StaticPackage;

/**
 * The StaticProfilePackage class extends a DB2 implementation class containing information about a static profile. 
 * <p>This class stores the root package name in addition to the StaticPackage information.</p>
 */
public class StaticProfilePackage extends StaticPackage
{
	/**
	 * The fixed serialization id keeps serialized instances readable across builds of this class.
	 */
	private static final long serialVersionUID = -374927657255099574L;
	
  /** Root package name */
  String rootPkgName_;

  /**
   * Create a new StaticProfilePackage
   * 
   * @param rootPkgName
   *          The root package name.
   * @param databaseName
   *          The database name.
   * @param collectionName
   *          The collection name.
   * @param consistencyToken
   *          The consistency token of the package.
   * @param versionName
   *          The version name of the package.
   */
  public StaticProfilePackage(String rootPkgName, String databaseName, String collectionName, byte[] consistencyToken, String versionName)
  {
    // The root package name goes to the superclass as the package name and is also kept here, so
    // getRootPkgName returns the same value passed in.
    super(rootPkgName, databaseName, collectionName, consistencyToken, versionName);
    rootPkgName_ = rootPkgName;
  }

  /**
   * @return Returns the root package name.
   */
  public String getRootPkgName()
  {
    return rootPkgName_;
  }

}
