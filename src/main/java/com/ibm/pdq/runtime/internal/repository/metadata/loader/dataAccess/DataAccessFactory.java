/*
 * Keeps a single process-wide database type, which is Derby until setDbType changes it.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

public class DataAccessFactory 
{
	public static enum DBType{Derby, DB2, Other};
	
	
	private static DBType dbType = DBType.Derby;
	
	public static DBType getDbType() {
		return dbType;
	}
	
	public static void setDbType(DBType dbType) {
		DataAccessFactory.dbType = dbType;
	}
}
