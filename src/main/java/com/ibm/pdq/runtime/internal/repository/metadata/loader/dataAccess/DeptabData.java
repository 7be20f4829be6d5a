/*
 * Inserts and deletes deptab rows through the AccessMetaData object that RepositoryDataFactory
 * gives for the connection. Each method returns the int reported by insertDebTab or deleteDebTab,
 * unchanged and unwrapped.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;

import java.sql.Connection;

public class DeptabData {

	/**
	 * Stored by the constructor; none of the methods shown reads it.
	 */
	private String schema;
	
	public DeptabData(String schema)
	{
		this.schema = schema;
	}
	
	/**
	 * A DataRuntimeException from the insert propagates as is, with no MetadataException wrapping.
	 */
	public int createDeptab(Connection connection, int stmt_key, String schemaname, String tablename, String columnname) throws DataRuntimeException
	{
		
		
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		
		int result = data.insertDebTab(stmt_key, schemaname, tablename, columnname);
		
		return result;
	}
	
	public int deleteDeptab(Connection connection, int key)
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		
		int res = data.deleteDebTab(key);
		
		return res;
	}
	
	/**
	 * Copies the four Deptab getters into the field-based overload and discards its int result.
	 */
	public void createDeptab(Connection connection, Deptab dependentData) {
		this.createDeptab(connection, dependentData.getStmt_key(), dependentData.getSchemaname(), dependentData.getTablename(), dependentData.getColumnname());
	}
	
}
