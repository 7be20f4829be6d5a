/*
 * Writes CAPTUREDATA_T rows through AccessMetaDataAppl. Every public method gets a data-access
 * object bound to the caller's connection from RepositoryDataFactory, runs one insert, update or
 * delete, and rethrows a DataRuntimeException as a MetadataException carrying the write-failure
 * message. Both createEntry forms fill the common columns through newRow before inserting, then
 * read the key from that same row object. An instance holds only the schema handed to getInstance,
 * so calls share no other state.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.AccessMetaDataAppl;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk2.Capturedata_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Creates, replaces, removes and changes the state of CAPTUREDATA_T rows. A data size below zero
 * means the row is changed whatever its stored length.
 */
public class CaptureDataWriter
{
	private String schema;

	/**
	 * Each call builds a new writer; nothing is cached.
	 */
	public static CaptureDataWriter getInstance(String schema)
	{
		return new CaptureDataWriter(schema);
	}

	private CaptureDataWriter(String schema)
	{
		this.schema = schema;
	}

	/**
	 * @return the generated key of the new row
	 */
	public int createEntry(Connection connection, String groupName, String groupVersion, byte[] content, int contentLength) throws MetadataException
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		Capturedata_t cd = newRow(groupName, groupVersion, content, contentLength);
		try {
			data.insertCDW(cd);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
		// The key is read from cd after insertCDW, so it is the generated key only if the insert
		// has set it on that object.
		return cd.getCapturedata_key();
	}

	/**
	 * Creates a row with all its columns given, as an import does.
	 */
	public int createEntry(Connection connection, String groupName, String groupVersion, byte[] content, int contentLength, long updateTime, String state,
			Long stateTransitionTime) throws MetadataException
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		Capturedata_t cd = newRow(groupName, groupVersion, content, contentLength);
		cd.setUpdate_time(new Timestamp(updateTime));
		cd.setState(state);
		// A null transition time stays null rather than becoming a Timestamp of 0.
		cd.setState_transition_time(stateTransitionTime != null ? new Timestamp(stateTransitionTime) : null);
		try {
			// insertCDW_all is used rather than insertCDW, so the given update time, state and
			// transition time are written too.
			data.insertCDW_all(cd);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
		return cd.getCapturedata_key();
	}

	private Capturedata_t newRow(String groupName, String groupVersion, byte[] content, int contentLength)
	{
		Capturedata_t cd = new Capturedata_t();
		cd.setGroup_name(groupName);
		cd.setGroup_version(groupVersion);
		cd.setContent(content);
		cd.setContent_length(contentLength);
		return cd;
	}

	/**
	 * @return the number of rows changed, 0 where the key doesn't exist
	 */
	public int replaceEntry(Connection connection, int key, byte[] content, int contentLength) throws MetadataException
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		try {
			return data.updateCDW(content, contentLength, key);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	public int removeEntry(Connection connection, int key, int dataSize) throws MetadataException
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		try {
			// Only a negative size takes the key-only delete: -1 calls deleteCDW(key), while 0
			// already takes deleteCDW(key, 0).
			return dataSize < 0 ? data.deleteCDW(key) : data.deleteCDW(key, dataSize);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	public int updateState(Connection connection, int key, String state, int dataSize) throws MetadataException
	{
		AccessMetaDataAppl data = RepositoryDataFactory.getData(AccessMetaDataAppl.class, connection);
		try {
			// updateCDW is overloaded; the String first argument keeps these calls apart from the
			// content update in replaceEntry, which also passes three arguments.
			return dataSize < 0 ? data.updateCDW(state, key) : data.updateCDW(state, key, dataSize);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}
}
