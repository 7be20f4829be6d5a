/*
 * Reads contact text for a group from the repository and provides iterators of Contact_t filtered
 * by project or by group. getContactFor calls one of two getCR overloads on AccessMetaDataAppl,
 * depending on whether a version is given, and builds a ContactInfoImpl from the returned rows.
 * The static iterator methods wrap repository failures in MetadataException, while getContactFor
 * lets its exceptions propagate unwrapped.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactReader 
{	
	/**
	 * Stored by the constructor; none of the methods shown reads it.
	 */
	private String schema;
	
	public static ContactReader getInstance(String schema)
	{
		return new ContactReader(schema);
	}
	
	public ContactReader(String schema)
	{
		this.schema = schema;
	}
	
	/**
	 * The type character is sent to the query as a one-character string, so 'A' becomes "A".
	 */
	public ContactInfoImpl getContactFor(Connection connection, String groupName, String groupVersion, char type) throws SQLException
	{

		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		
		List<Map<String, Object>> rs = null;
		// With no version, the two-argument getCR is called, which takes only the group name and
		// type.
		if(groupVersion!=null)
			rs = data.getCR(groupName, String.valueOf(type), groupVersion); 
		else
			rs = data.getCR(groupName, String.valueOf(type));
		
		ContactInfoImpl ci = null;
		
		int siz = rs.size();
		// Each row replaces the previous result, so when several rows match, the last one is
		// returned. When no rows match, the result is null.
		for(int index=0; index<siz; index++)
		{
			Map<String, Object>  row = rs.get(index);
			
			int key = ((Number)row.get("contact_key")).intValue();
			String text = (String)row.get("contact");
			// A null contact column becomes an empty string, so ContactInfoImpl never receives
			// null text.
			if(text==null) text = "";
			
			ci = new ContactInfoImpl(key, text);
			
		}
	
		return ci;
		
	}
	
	/**
	 * Passes the ten project arguments unchanged to getContactDataByProject on the full
	 * AccessMetaData object.
	 */
	public static Iterator<Contact_t> getDataByProject(Connection c, String projectArg1, String projectArg2, String projectArg3, String projectArg4, 
			String projectArg5, String projectArg6, String projectArg7, String projectArg8, String projectArg9, String projectArg10) throws MetadataException 
	{ 
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		Iterator<Contact_t> iter = null; 
		try {
			iter = data.getContactDataByProject(projectArg1, projectArg2, projectArg3, projectArg4, projectArg5,
												projectArg6, projectArg7, projectArg8, projectArg9, projectArg10);
		} catch (DataRuntimeException e) { 
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		
		return iter; 
	}

	/**
	 * Uses AccessMetaDataLite and forwards the five group name/value pairs in order.
	 */
	public static Iterator<Contact_t> getDataByGroup(Connection c, String groupName1, String groupValue1, String groupName2, String groupValue2, 
			String groupName3, String groupValue3, String groupName4, String groupValue4, String groupName5, String groupValue5) throws MetadataException 
	{ 
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, c);   
		Iterator<Contact_t> iter = null; 
		try {
			iter = data.getContactDataByGroup(groupName1, groupValue1, groupName2, groupValue2, groupName3, groupValue3,
											  groupName4, groupValue4, groupName5, groupValue5);
		} catch (DataRuntimeException e) { 
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		
		return iter; 
	}
}
