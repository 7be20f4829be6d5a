/*
 * Creates and deletes project rows through AccessMetaData, fetching the data-access object for the
 * connection on every call. Creating by name returns the generated key, and failures in create and
 * delete by name are rethrown as MetadataException, while orphan removal lets data-layer errors
 * propagate.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Project_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

public class ProjectWriter {
	
	private String schema = null;
	public static ProjectWriter getInstance(String schema) {
		return new ProjectWriter(schema);
	}
	private ProjectWriter(String schema) {
		this.schema = schema;
	}
	
	/**
	 * Inserts a project row that has only a name. The generated key is read back from the bean
	 * after insertPW, so it must be read after the insert.
	 */
	public int createEntry(Connection connection, String projectName) throws MetadataException {
		 int key = -1;
		 
		 AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		 try
		 {
			Project_t project_t = new Project_t(); 
			project_t.setName(projectName);
			data.insertPW(project_t);		
			key = project_t.getProject_key();
		 }
		 catch(DataRuntimeException e)
		 {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
		 
		 return key;
	}
	
	/**
	 * Deletes the project rows that match the given name.
	 */
	public void removeProject(Connection connection, String name) throws MetadataException {		 
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		 try
		 {
			 data.deletePW(name);
		 }
		 catch(DataRuntimeException e)
		 {
			 throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		 }
	}


	/**
	 * Nothing is caught here, so a DataRuntimeException from deletePW reaches the caller
	 * unchanged.
	 */
	public void removeOrphanedEntries( Connection connection ) {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);	
		data.deletePW();
	}
}
