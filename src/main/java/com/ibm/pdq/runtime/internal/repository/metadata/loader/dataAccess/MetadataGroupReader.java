/*
 * Reads METADATAGROUP_T through the data-access interfaces. getValues and getGroup turn each
 * result map into a MetadataGroup through toGroup, which reads columns by lower-case key and
 * shortens the one-character flags with firstChar; getGroup runs a second query for the contact
 * text only when the row has a contact key. getNumberOfVersions counts the matching keys, and the
 * static getDataByGroup and getDataByProject hand back row iterators without an instance. Only the
 * two static methods catch DataRuntimeException and turn it into MetadataException; the instance
 * methods let it pass.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.exception.RuntimeGroupDoesNotExistException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t;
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
 * Reads METADATAGROUP_T rows: all groups of a type, one group version, or the number of versions
 * of a group.
 */
public class MetadataGroupReader
{
	private String schema;

	public static MetadataGroupReader getInstance(String schema)
	{
		return new MetadataGroupReader(schema);
	}

	private MetadataGroupReader(String schema)
	{
		this.schema = schema;
	}

	/**
	 * @return the groups of the type with their contact text, ordered by name and version
	 */
	public List<MetadataGroup> getValues(Connection connection, char type)
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		List<MetadataGroup> rows = new ArrayList<MetadataGroup>();
		for (Map<String, Object> row : data.getMetadataGroupUsingType(String.valueOf(type)))
			rows.add(toGroup(row, (String) row.get("contact")));
		return rows;
	}

	/**
	 * @return the group version; a null version finds the group that has none
	 * @throws RuntimeGroupDoesNotExistException where there is no such group version
	 */
	public MetadataGroup getGroup(Connection connection, String name, String version, char type) throws MetadataException
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		// Without a version the two-argument query is used, which finds the group version that has
		// none.
		List<Map<String, Object>> rs = version != null ? data.getMetadataGroup(name, String.valueOf(type), version) : data.getMetadataGroup(name, String.valueOf(type));
		if (rs.isEmpty())
			throw new RuntimeGroupDoesNotExistException(Messages.getText("ERR_RUNTIME_GROUP_VERSION_DOES_NOT_EXIST", name, version), null);
		// Only the first row is used; any further matching rows are ignored.
		Map<String, Object> row = rs.get(0);
		String contactText = null;
		// The contact lookup runs only when the group row has a contact key; if it then finds no
		// row, contactText stays null although getContactKey is set.
		if (row.get("contact_key") != null) {
			List<Map<String, Object>> contacts = version != null ? data.getCR(name, String.valueOf(type), version) : data.getCR(name, String.valueOf(type));
			if (!contacts.isEmpty())
				contactText = (String) contacts.get(0).get("contact");
		}
		return toGroup(row, contactText);
	}

	/**
	 * @return how many versions of the group there are, or how many of them are active
	 */
	public int getNumberOfVersions(Connection connection, String name, char type, boolean activeOnly)
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		// The count is the size of the key list the query returns, so every matching row is
		// fetched to count it.
		return (activeOnly ? data.getMetadataGroupKeyActiveY(name, String.valueOf(type)) : data.getMetadataGroupKey2(name, String.valueOf(type))).size();
	}

	private static MetadataGroup toGroup(Map<String, Object> row, String contactText)
	{
		// The key goes through Number so any numeric type the result map holds works; a null key
		// throws a NullPointerException here.
		return new MetadataGroup(((Number) row.get("metadatagroup_key")).intValue(), (String) row.get("name"), (String) row.get("version"), firstChar(row.get("active")),
				firstChar(row.get("type_")), SQLUtilities.getIntegerFromNumber(row.get("contact_key")), contactText);
	}

	private static Character firstChar(Object o)
	{
		String s = (String) o;
		// Null or empty gives null; otherwise only the first character is kept, so "Y" gives 'Y'
		// and "YES" also gives 'Y'.
		return (s == null || s.length() == 0) ? null : Character.valueOf(s.charAt(0));
	}

	/**
	 * Project-scoped group iterator; data-layer errors become MetadataException.
	 */
	public static Iterator<Metadatagroup_t> getDataByProject(Connection c, String projectArg1, String projectArg2, String projectArg3, String projectArg4,
			String projectArg5, String projectArg6, String projectArg7, String projectArg8, String projectArg9, String projectArg10) throws MetadataException
	{
		// Only a DataRuntimeException thrown by the call itself is wrapped; the returned iterator
		// is handed on as it is.
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		try {
			return data.getMetadataGroupDataByProject(projectArg1, projectArg2, projectArg3, projectArg4, projectArg5, projectArg6, projectArg7, projectArg8,
					projectArg9, projectArg10);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
	}

	/**
	 * Group-scoped iterator taking five name/version pairs.
	 */
	public static Iterator<Metadatagroup_t> getDataByGroup(Connection c, String groupName1, String version1, String groupName2, String version2,
			String groupName3, String version3, String groupName4, String version4, String groupName5, String version5) throws MetadataException
	{
		// The group query comes from AccessMetaDataLite, unlike the project query, which uses
		// AccessMetaData.
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, c);
		try {
			return data.getMetadataGroupDataByGroup(groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
	}
}
