/*
 * Provides static read helpers for project data, and each call gets a fresh AccessMetaData object
 * for the connection. Two helpers return the data layer's iterator of Project_t rows, selected
 * either by up to ten project names or by five group name and version pairs. Failures raised while
 * the query starts are rethrown as MetadataException with ERR_CANNOT_READ_REPOSITORY. The third
 * helper looks up the key of a single project by its name.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Project_t;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProjectReader {
	

	
	/**
	 * The ten parameters are passed through in order. Errors raised later, while the caller walks
	 * the iterator, happen outside this try and are not rewrapped.
	 */
	public static Iterator<Project_t> getDataByProject(Connection c, String projectParam1, String projectParam2, String projectParam3, String projectParam4, String projectParam5, String projectParam6, String projectParam7, String projectParam8, String projectParam9, String projectParam10) throws MetadataException {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		
		Iterator<Project_t> iter = null; 
		
		try {
			iter = data.getExportProjectDataByProject(projectParam1, projectParam2, projectParam3, projectParam4, projectParam5, projectParam6, projectParam7, projectParam8, projectParam9, projectParam10);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		return iter;
	}
	
	
	/**
	 * Each groupNameN is paired with the groupVersionN that follows it, and the pairs are passed
	 * through in that order.
	 */
	public static Iterator<Project_t> getDataByGroup(Connection c, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4, String groupName5, String groupVersion5) throws MetadataException {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		
		Iterator<Project_t> iter = null; 
		
		try {
			iter = data.getProjectDataByGroup(groupName1, groupVersion1, groupName2, groupVersion2, groupName3, groupVersion3, groupName4, groupVersion4, groupName5, groupVersion5);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		return iter;
	}


	/**
	 * Returns the project_key value of the first row found for the name, or null when there is
	 * none. A DataRuntimeException is not caught here.
	 */
	public static Integer getProjectKeyFor(Connection c, String projectName) {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
    	List<Map<String, Object>> rs = null;
    	
    	rs = data.getProjectKey(projectName);
    	int siz = rs.size();
    	Integer projectKey = null;
    	// Only the first row is used, and the column is looked up under the lower-case key
    	// "project_key", then converted from whatever Number type the map holds.
    	if (siz > 0) {
    	    Map<String, Object> row = rs.get(0);
    	    projectKey = SQLUtilities.getIntegerFromNumber(row.get("project_key"));    			
    	}
		return projectKey;
	}
}
