/*
 * Writes METADATAGROUPMEMBERS_T rows through AccessMetaDataLite. Each method gets a data-access
 * object for the connection, turns char and Character arguments into one-character strings, runs
 * one insert or update, and rethrows a DataRuntimeException as a MetadataException with the
 * write-failure message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

/**
 * Creates and updates METADATAGROUPMEMBERS_T rows, the members (saved data or child groups) of a
 * group.
 */
public class MetadataGroupMemberWriter
{
	private String schema;

	public static MetadataGroupMemberWriter getInstance(String schema)
	{
		return new MetadataGroupMemberWriter(schema);
	}

	private MetadataGroupMemberWriter(String schema)
	{
		this.schema = schema;
	}

	public int createEntry(Connection connection, int groupKey, char memberType, Integer metadataSrcKey, String childGroupName, Character childGroupType)
			throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		try {
			// metadataSrcKey, childGroupName and childGroupType may each be null and are passed on
			// as null.
			return data.insertMetadataGroupMembers(groupKey, String.valueOf(memberType), metadataSrcKey, childGroupName, toString(childGroupType));
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	/**
	 * Points the member of the type of the group version at other data.
	 * 
	 * @return the number of rows changed, 0 where the group version has no such member
	 */
	public int updateEntry(Connection connection, String groupName, String groupVersion, char groupType, char memberType, Integer metadataSrcKey,
			String childGroupName, Character childGroupType) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		try {
			// A null groupVersion takes the separate statement for the group version that has
			// none, which leaves the version out of its arguments.
			if (groupVersion != null)
				return data.updateMetadataGroupMembersWithVersion(metadataSrcKey, childGroupName, toString(childGroupType), String.valueOf(memberType), groupName,
						String.valueOf(groupType), groupVersion);
			return data.updateMetadataGroupMembersWithVersionNull(metadataSrcKey, childGroupName, toString(childGroupType), String.valueOf(memberType), groupName,
					String.valueOf(groupType));
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	/**
	 * Keeps null as null; String.valueOf on a null Character would give the four-letter text
	 * "null" instead.
	 */
	private static String toString(Character c)
	{
		return c != null ? c.toString() : null;
	}
}
