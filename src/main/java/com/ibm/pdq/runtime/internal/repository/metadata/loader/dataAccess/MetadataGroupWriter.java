/*
 * Writes METADATAGROUP_T rows through AccessMetaDataLite. Each method gets a data-access object
 * for the connection, writes flags as one-character strings, picks the statement with or without a
 * version where a version is taken, and rethrows a DataRuntimeException as a MetadataException
 * with the write-failure message. createEntry returns the generated key; the others return what
 * their update or delete statement gives back.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Metadatagroup_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

/**
 * Creates, activates, deactivates and removes METADATAGROUP_T rows. A null version stands for the
 * group version that has none.
 */
public class MetadataGroupWriter
{
	private String schema;

	public static MetadataGroupWriter getInstance(String schema)
	{
		return new MetadataGroupWriter(schema);
	}

	private MetadataGroupWriter(String schema)
	{
		this.schema = schema;
	}

	/**
	 * @return the generated key of the new group
	 */
	public int createEntry(Connection connection, String name, String version, char active, char type, Integer contactKey) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		Metadatagroup_t mg = new Metadatagroup_t();
		mg.setName(name);
		mg.setVersion(version);
		// active and type are stored as one-character strings, such as "Y" for 'Y'.
		mg.setActive(String.valueOf(active));
		mg.setType_(String.valueOf(type));
		// contactKey may be null and is set on the row as is.
		mg.setContact_key(contactKey);
		try {
			data.insertMetadatagroup(mg);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
		// The key is read from mg after the insert, so it relies on insertMetadatagroup having set
		// it on that object.
		return mg.getMetadatagroup_key();
	}

	public int activate(Connection connection, String name, String version, char type) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		try {
			// Unlike deactivate, this call names one version of the group.
			return version != null ? data.updateMetadatagroupActiveY(name, String.valueOf(type), version) : data.updateMetadatagroupActiveY(name, String.valueOf(type));
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	/**
	 * @return the number of versions of the group, each now inactive
	 */
	public int deactivate(Connection connection, String name, char type) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		try {
			// No version is taken, so the statement gets only name and type and covers every
			// version of the group.
			return data.updateMetadatagroupActiveN(name, String.valueOf(type));
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	public int removeEntry(Connection connection, String name, String version, char type) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		try {
			// Removes only this METADATAGROUP_T row; member and contact rows are not touched here.
			return version != null ? data.deleteMetadatagroup(name, String.valueOf(type), version) : data.deleteMetadatagroup(name, String.valueOf(type));
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	public int updateContactKey(Connection connection, String name, String version, char type, Integer contactKey) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		try {
			// The contact key goes first, ahead of name, type and version, in both statements; a
			// null key is passed on as null.
			return version != null ? data.updateMetadatagroupSetContact(contactKey, name, String.valueOf(type), version)
					: data.updateMetadatagroupSetContactNullVersion(contactKey, name, String.valueOf(type));
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}
}
