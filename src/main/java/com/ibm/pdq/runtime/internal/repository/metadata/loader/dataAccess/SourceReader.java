/*
 * Reads stored source-location rows and groups them into SourceLocation stacks keyed by stack id.
 * Two static helpers return raw Srcinfo_t iterators selected by project names or by group name and
 * version pairs. getSourceInfos picks a query by project name and by the first where-clause
 * parameter, feeds the rows to getStacks and closes each iterator in a finally block. Without a
 * project name, the rows of a second query are merged into the same map with their project name
 * cleared.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceInfo;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceLocation;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.SourceReaderIt;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Srcinfo_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SourceReader {
	
	private String schema = null;

	public static SourceReader getInstance(String schema) {
		return new SourceReader(schema);
	}
	
	public SourceReader(String schema) {
		this.schema = schema;
	}

	/**
	 * Only the first element of whereClauseParams is bound to the query. The project name is put
	 * in front of the list for the duration of the read and removed again before the method
	 * returns.
	 */
	public HashMap<Integer, SourceLocation> getSourceInfos(String projectName, String whereClause, Connection connection, List<String> whereClauseParams) throws SQLException {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		Iterator<SourceReaderIt> rs = null;


		if (projectName != null) {
			if (whereClauseParams == null) {
				rs = data.getSourceReader(projectName);
				// When the caller passes no list, a local one is created, so the insert and
				// removal below touch nothing the caller owns.
				whereClauseParams = new ArrayList<String>();
			} else {
				rs = data.getSourceReader(projectName, whereClauseParams.get(0));
			}
				
			whereClauseParams.add(0, projectName);
		} else {
			rs = data.getSourceReader();
		}
		
		HashMap<Integer,SourceLocation> stackMap = new HashMap<Integer,SourceLocation>();
		
		try {			
			getStacks(rs, false, stackMap);	
		} finally {
			// The cast requires the iterator returned by the data layer to be a ResultIterator.
			if (rs != null) {
				((ResultIterator) rs).close();
			}
		}
		
		//We added project name to the whereClauseParams above, so remove it again.
		//If it wasn't added to the list in the first place it must not be removed.
		
		if (projectName != null) {
			whereClauseParams.remove(0);
		}
			
		//Without a project name, also add the rows of the second query with their project name cleared.
		if (projectName == null) {
			try {
				// This query fills the same map, and a stack id already present is replaced,
				// because put overwrites the earlier SourceLocation.
				rs = data.getSourceReader2();
				getStacks(rs, true, stackMap);
			} finally {
				if (rs != null) {
					((ResultIterator) rs).close();
				}
			}	
		}
		return stackMap;
	}

	/**
	 * Consecutive rows with the same stack id go into one SourceLocation, and a new one starts
	 * whenever the id changes; for example, ids 3, 3, 5 give {3: two entries, 5: one entry}. Rows
	 * must arrive grouped by id, because a later run of an id already seen replaces the earlier
	 * entry. A null stack id or a null line number becomes -1.
	 */
	private void getStacks(Iterator<SourceReaderIt> rs, boolean useNullProjectName, HashMap<Integer,SourceLocation> stackMap) {
		int currentStackId = -1;
		SourceLocation stack = null;
		while (rs.hasNext()) {
			
			SourceReaderIt row = rs.next();
			Integer lineno = row.getLineno();
			
			SourceInfo si = new SourceInfo(row.getName(), row.getJava_pkgname(), row.getClassname(), row.getMethodname(), 
					row.getMethodsignature(), row.getPath(), 
					lineno != null ? lineno : -1, row.getNativemethod(), null, null);
			
			Integer stackid = row.getStack_id();
			
			int stackId = stackid != null ? stackid : -1;
			
			if (useNullProjectName) {
				si.setProjectName(null);
			}
			// The null check starts a stack for the first row even when its id is -1, which equals
			// the initial currentStackId.
			if (stack == null || currentStackId != stackId) {
				currentStackId = stackId;
				stack = new SourceLocation();
				stackMap.put(currentStackId, stack);
			}
			
			stack.add(si);
		}
	}
	
	
	/**
	 * Passes the ten project parameters through in order. Errors raised while the caller iterates
	 * happen outside this try and are not rewrapped.
	 */
	public static Iterator<Srcinfo_t> getDataByProject(Connection c, String projectParam1, String projectParam2, String projectParam3, String projectParam4, String projectParam5, String projectParam6, String projectParam7, String projectParam8, String projectParam9, String projectParam10) throws MetadataException {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		
		Iterator<Srcinfo_t> iter = null; 
		
		try {
			iter = data.getSrcInfoDataByProject(projectParam1, projectParam2, projectParam3, projectParam4, projectParam5, projectParam6, projectParam7, projectParam8, projectParam9, projectParam10);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		return iter;
	}
	
	/**
	 * Each groupNameN is paired with the groupVersionN that follows it, and the pairs are passed
	 * through in that order.
	 */
	public static Iterator<Srcinfo_t> getDataByGroup(Connection c, String groupName1, String groupVersion1, String groupName2, String groupVersion2, String groupName3, String groupVersion3, String groupName4, String groupVersion4, String groupName5, String groupVersion5) throws MetadataException {
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		
		Iterator<Srcinfo_t> iter = null; 
		
		try {
			iter = data.getSrcInfoDataByGroup(groupName1, groupVersion1, groupName2, groupVersion2, groupName3, groupVersion3, groupName4, groupVersion4, groupName5, groupVersion5);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		return iter;
	}
}
