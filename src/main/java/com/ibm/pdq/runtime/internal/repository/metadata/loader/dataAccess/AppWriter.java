/*
 * Writes app rows through the AccessMetaData statements of a connection, getting a fresh data
 * access object in each method. createEntry and removeApp rewrap a DataRuntimeException as a
 * MetadataException with the write-error message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.App_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;

/**
 * Creates and removes APP_T rows. A null version stands for the app that has none.
 */
public class AppWriter
{
	private String schema;

	public static AppWriter getInstance(String schema)
	{
		return new AppWriter(schema);
	}

	private AppWriter(String schema)
	{
		this.schema = schema;
	}

	/**
	 * @return the generated key of the new app
	 */
	public int createEntry(Connection connection, String name, String version) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		App_t app = new App_t();
		app.setName(name);
		app.setVersion(version);
		try {
			data.insertApp(app);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
		// The key is read back from the bean given to insertApp, so this relies on the insert
		// filling in the generated key.
		return app.getApp_key();
	}

	public int removeApp(Connection connection, String name, String version) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		try {
			// Returns whatever the chosen delete returns.
			return version != null ? data.deleteApp(name, version) : data.deleteAppVerNull(name);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
		}
	}

	/**
	 * Removes the apps that no saved data refers to any more.
	 */
	public void removeOrphanedEntries(Connection connection)
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		// Nothing is caught here, so a DataRuntimeException reaches the caller unwrapped.
		// BaseRepositoryManager.removeOrphanedEntries runs this last, after the metadata source,
		// stack and project writers.
		data.deleteApp();
	}
}
