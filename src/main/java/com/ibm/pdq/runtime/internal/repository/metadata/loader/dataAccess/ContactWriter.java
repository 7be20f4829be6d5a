/*
 * Writes CONTACT_T rows through AccessMetaDataLite. Each method gets a data-access object for the
 * given connection from RepositoryDataFactory, runs one insert, update or delete, and rethrows a
 * DataRuntimeException as a MetadataException with the write-failure message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.Contact_t;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk3.AccessMetaDataLite;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

/**
 * Creates, changes and removes CONTACT_T rows.
 */
public class ContactWriter
{
	private String schema;

	/**
	 * Each call builds a new writer; nothing is cached.
	 */
	public static ContactWriter getInstance(String schema)
	{
		return new ContactWriter(schema);
	}

	private ContactWriter(String schema)
	{
		this.schema = schema;
	}

	/**
	 * @return the generated key of the new contact
	 */
	public int createEntry(Connection connection, String contact) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		Contact_t c = new Contact_t();
		c.setContact(contact);
		try {
			data.insertCW(c);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
		// The key is taken from c after insertCW, so it relies on the insert having set it on that
		// object.
		return c.getContact_key();
	}

	public int updateEntry(Connection connection, int contactKey, String contact) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		try {
			// Returns the count that updateCW gives back; the contact text goes before the key, in
			// the order updateCW takes them.
			return data.updateCW(contact, contactKey);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	public int removeEntry(Connection connection, int contactKey) throws MetadataException
	{
		AccessMetaDataLite data = RepositoryDataFactory.getData(AccessMetaDataLite.class, connection);
		try {
			// Returns what deleteCW gives back for the key; no group row is looked at here.
			return data.deleteCW(contactKey);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}
}
