/*
 * Reads capture-data records from the metadata repository through data-access objects that
 * RepositoryDataFactory supplies for each connection. The list-returning methods get rows back as
 * maps of column name to value, and processResultSet turns each map into a CaptureData, putting -1
 * or null where a length or time column is null. getContentFor streams the stored content for one
 * key into a caller's OutputStream, and the static getDataByProject and getDataByGroup methods
 * return iterators of Capturedata_t. A DataRuntimeException from the repository is rethrown as a
 * MetadataException with a localized message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;
import com.ibm.pdq.runtime.internal.repository.util.StreamUtils;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CaptureDataReader 
{	
	/**
	 * Stored by the constructor; none of the methods shown reads it.
	 */
	private String schema;
	
	public static CaptureDataReader getInstance(String schema)
	{
		return new CaptureDataReader(schema);
	}
	
	public CaptureDataReader(String schema)
	{
		this.schema = schema;
	}
	

	/**
	 * Returns every row that getCDR on AccessMetaDataLite yields, with no filter. A
	 * DataRuntimeException raised inside the try, from either the query or the conversion, becomes
	 * a MetadataException.
	 */
	public List<CaptureData> getValues(Connection connection) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		List<CaptureData> rows = null;
		try {
			List<Map<String, Object>> rs = data.getCDR();
			rows = processResultSet(rs); 
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_METADATA_INFO"), e);
		}
		
		return rows;
	}
	
	/**
	 * Same flow as the unfiltered overload, but the query is limited to the given group name.
	 */
	public List<CaptureData> getValues(Connection connection, String groupName) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		List<CaptureData> rows = null;
		try {
			List<Map<String, Object>> rs = data.getCDR(groupName);
			rows = processResultSet(rs); 
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_METADATA_INFO"), e);
		}
		
		return rows;
	}
	
	/**
	 * Looks the key up through AccessMetaDataAppl rather than the Lite object. It returns the
	 * first converted row, or null when the key matches nothing.
	 */
	public CaptureData getValue(Connection connection, int key) throws MetadataException
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		
		CaptureData cd = null;
		List<CaptureData> rows = null;
		try {
			List<Map<String, Object>> rs = data.getCDR(key);
			rows = processResultSet(rs);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_METADATA_INFO"), e);
		}
		// The guard covers an empty result, so an unknown key returns null instead of throwing.
		if(rows!=null && rows.size()>0) cd = rows.get(0);
		return cd;
	}
	
    /**
     * Copies each stream that the key yields into os, one after another, so several chunks end up
     * concatenated in the output. The method neither flushes nor closes os.
     */
    public void getContentFor(Connection connection, int key,  OutputStream os) throws IOException, MetadataException
    {
    	AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		
    	boolean foundData = false;
		Iterator<InputStream> rs = null;
		try {
			rs = data.getCDR2(key);
			while (rs.hasNext())
			{
				// content data
				InputStream is = rs.next();
				// The flag is set before the copy, so a key whose stream is empty still counts as
				// found.
				foundData = true;
				StreamUtils.copyStream(is, os);
				is.close();
			}
		} finally
		{
			// The cast to ResultIterator lets the iterator's resources be released even when a
			// copy throws.
			if(rs != null) ((ResultIterator)rs).close();
		}
    	// This check runs only after the iterator is closed. A key with no content then reports
    	// ERR_INVALID_CAPTURE_DATA_KEY instead of leaving os silently empty.
    	if (!foundData) {
			String msg = Messages.getText("ERR_INVALID_CAPTURE_DATA_KEY", key); 
			throw new MetadataException(msg, null);
		}
    }

	/**
	 * Uses the full AccessMetaData object, whereas getDataByGroup uses AccessMetaDataLite. The ten
	 * project arguments are passed through unchanged and in order.
	 */
	public static Iterator<Capturedata_t> getDataByProject(Connection c, String projectArg1, String projectArg2, String projectArg3, String projectArg4, 
			String projectArg5, String projectArg6, String projectArg7, String projectArg8, String projectArg9, String projectArg10) throws MetadataException 
	{ 
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		Iterator<Capturedata_t> iter = null; 
		try {
			iter = data.getCaptureDataByProject(projectArg1, projectArg2, projectArg3, projectArg4, projectArg5,
												projectArg6, projectArg7, projectArg8, projectArg9, projectArg10);
		} catch (DataRuntimeException e) { 
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		
		return iter; 
	}

	/**
	 * The five name/value pairs are forwarded in pairs, in the order given, to
	 * getCaptureDataByGroup.
	 */
	public static Iterator<Capturedata_t> getDataByGroup(Connection c, String groupName1, String groupValue1, String groupName2, String groupValue2, 
			String groupName3, String groupValue3, String groupName4, String groupValue4, String groupName5, String groupValue5) throws MetadataException 
	{ 
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, c);   
		Iterator<Capturedata_t> iter = null; 
		try {
			iter = data.getCaptureDataByGroup(groupName1, groupValue1, groupName2, groupValue2, groupName3, groupValue3,
											  groupName4, groupValue4, groupName5, groupValue5);
		} catch (DataRuntimeException e) { 
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		
		return iter; 
	}
	
	
	/**
	 * Converts the rows in list order, so the output list has the same size and order as the
	 * input.
	 */
	private List<CaptureData> processResultSet(List<Map<String, Object>> resultSet)
	{
		List<CaptureData> rows = new ArrayList<CaptureData>();
		
		int siz = resultSet.size();
		for(int index=0; index<siz; index++)
		{
			Map<String, Object>  row = resultSet.get(index);
			
			// capturedata_key must be present, because calling intValue on a null Number throws a
			// NullPointerException.
			int key = ((Number)row.get("capturedata_key")).intValue();
			String groupName = (String)row.get("group_name");
			String groupVersion = (String)row.get("group_version");
			Timestamp ts = SQLUtilities.getTimestampFromObject(row.get("update_time"));
			// A null update_time gives -1 and a null content_length gives -1. A null
			// state_transition_time, by contrast, stays null in the Long.
			long updateTime =  (ts!=null) ? ts.getTime() : -1;
			Number cl = (Number)row.get("content_length");
			int contentLength = (cl!=null) ? cl.intValue() : -1;
			String state = (String)row.get("state");
			Timestamp t = SQLUtilities.getTimestampFromObject(row.get("state_transition_time"));
			Long stateTransitionTime = null;
			if(t!=null)
				stateTransitionTime = t.getTime();
			
			rows.add(new CaptureData(key, groupName , groupVersion, contentLength, updateTime, state, stateTransitionTime));
		}
		return rows;
	}
}
