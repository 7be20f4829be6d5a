/*
 * Loads metadata group member rows through data-access objects from RepositoryDataFactory.
 * getValues turns the map rows for one group key into MetadataGroupMember beans, while
 * getDataByProject and getDataByGroup return raw row iterators for up to five name and version
 * pairs, looked up by root project groups or by the groups themselves. The two iterator methods
 * wrap a DataRuntimeException from the query in a MetadataException carrying the localized
 * repository-read message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroupmembers_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;
import com.ibm.pdq.runtime.internal.repository.util.SQLUtilities;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * MetadataGroupMemberReader reads rows from the metadatagroupmember table for a particular project, or by group and version
 */
public class MetadataGroupMemberReader
{
	private String schema;

	public static  MetadataGroupMemberReader getInstance( String schema )
	{
		return new MetadataGroupMemberReader(schema);
	}

	public MetadataGroupMemberReader(String schema)
	{
		this.schema = schema;
	}
	/**
	 * Returns a new list in the order of the rows from getMetadataGroupKey, empty when the group
	 * has no rows; each member gets a null child group key because only the child group's name and
	 * type are read.
	 */
	public List<MetadataGroupMember> getValues( Connection connection, int groupKey ) throws MetadataException
	{
        AccessMetaDataAppl data= RepositoryDataFactory.getData( AccessMetaDataAppl.class, connection );
		List<MetadataGroupMember> rows = null;
		List<Map<String, Object>> obj = data.getMetadataGroupKey( groupKey );
		int key;
		String childGroupName;
		Character childGroupType;
		char memberType;
		Integer metadataSrcKey;

		rows = new ArrayList<MetadataGroupMember>();
		int index, siz;
		siz = obj.size();

		for(index=0; index < siz; ++index)
		{
			Map<String, Object> row = obj.get(index);
			// Columns are read by lower-case map keys; the group key is cast to Number, so any
			// numeric type the driver returns is accepted.
			key = ((Number)row.get("metadatagroup_key")).intValue();
			String strMemberType = (String)row.get("member_type");
			// member_type must be a non-empty string: only its first character is kept, and null
			// or empty text throws.
			memberType = strMemberType.charAt(0);
			metadataSrcKey = SQLUtilities.getIntegerFromNumber(row.get("metadatasrc_key"));
			childGroupName = (String)row.get("childgroup_name");
			String strChildGroupType = (String)row.get("childgroup_type");
			childGroupType = null;

			// A null or empty childgroup_type leaves the type null, while "S" gives 'S'.
			if(strChildGroupType != null && strChildGroupType.length() > 0)
			{
				childGroupType = Character.valueOf(strChildGroupType.charAt(0));
			}

			rows.add(new MetadataGroupMember(key,memberType, metadataSrcKey, null /*childGroupKey*/, childGroupName, childGroupType));
		}
		return rows;
	}
	public static Iterator<Metadatagroupmembers_t> getDataByProject( Connection c,
			String rootGroupName1, String rootGroupVersion1,
			String rootGroupName2, String rootGroupVersion2,
			String rootGroupName3, String rootGroupVersion3,
			String rootGroupName4, String rootGroupVersion4,
			String rootGroupName5, String rootGroupVersion5 )
	throws MetadataException
	{
        AccessMetaData data= RepositoryDataFactory.getData( AccessMetaData.class, c );

        Iterator<Metadatagroupmembers_t> iter = null;
		try
		{
			iter = data.getMetadataGroupMembersDataByProject
				(
				rootGroupName1, rootGroupVersion1,
				rootGroupName2, rootGroupVersion2,
				rootGroupName3, rootGroupVersion3,
				rootGroupName4, rootGroupVersion4,
				rootGroupName5, rootGroupVersion5);
		}
		catch (DataRuntimeException e)
		{
			// The original exception is kept as the cause.
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		return iter;
	}

	public static Iterator<Metadatagroupmembers_t> getDataByGroup( Connection c,
			String groupName1, String groupVersion1,
			String groupName2, String groupVersion2,
			String groupName3, String groupVersion3,
			String groupName4, String groupVersion4,
			String groupName5, String groupVersion5)
	throws MetadataException
	{
        // Uses the AccessMetaDataLite interface, unlike getDataByProject, which uses
        // AccessMetaData.
        AccessMetaDataLite data= RepositoryDataFactory.getData( AccessMetaDataLite.class, c );
		Iterator<Metadatagroupmembers_t> iter = null;
		try
		{
				iter = data.getMetadataGroupMembersDataByGroup(
				groupName1, groupVersion1,
				groupName2, groupVersion2,
				groupName3, groupVersion3,
				groupName4, groupVersion4,
				groupName5, groupVersion5);
		} catch (DataRuntimeException e)
		{
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		return iter;
	}
}
