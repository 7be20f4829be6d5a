/*
 * Reads app rows through the AccessMetaData queries of a connection and turns them into AppImpl
 * objects or keys. Each method gets its data access object from RepositoryDataFactory on every
 * call. A DataRuntimeException is rewrapped as a MetadataException with the read-error message.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.AppImpl;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryDataFactory;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.AccessMetaData;
import com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1.App_t;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads APP_T rows.
 */
public class AppReader
{
	private String schema;

	/**
	 * Returns a new reader on every call; nothing is shared between instances.
	 */
	public static AppReader getInstance(String schema)
	{
		return new AppReader(schema);
	}

	private AppReader(String schema)
	{
		this.schema = schema;
	}

	/**
	 * @return all apps, ordered by name and version
	 */
	public List<AppImpl> getApps(Connection connection) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		List<AppImpl> apps = new ArrayList<AppImpl>();
		try {
			// The loop runs inside the try, so a failure while stepping through the rows is
			// wrapped as well, not only one from starting the query.
			for (Iterator<App_t> it = data.getAppKeyName(); it.hasNext();) {
				App_t app = it.next();
				apps.add(new AppImpl(app.getApp_key(), app.getName(), app.getVersion()));
			}
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		return apps;
	}

	/**
	 * @return the key of the app, -1 where there is none; a null version finds the app that has none
	 */
	public int getAppKeyFor(Connection connection, String name, String version) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, connection);
		try {
			// A null version picks the query by name alone, the same split AppWriter.removeApp
			// makes between its two deletes.
			List<Map<String, Object>> rs = version != null ? data.getAppKey(name, version) : data.getAppKey(name);
			// Only the first row counts, and its app_key is read through Number so any numeric
			// column type works. For example, no rows gives -1, and a first row with app_key 7
			// gives 7.
			return rs.isEmpty() ? -1 : ((Number) rs.get(0).get("app_key")).intValue();
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
	}

	/**
	 * Passes the ten project values to the query in order. The try covers only this call, so an
	 * exception raised later while the caller walks the iterator is not rewrapped here.
	 */
	public static Iterator<App_t> getDataByProject(Connection c, String projectArg1, String projectArg2, String projectArg3, String projectArg4,
			String projectArg5, String projectArg6, String projectArg7, String projectArg8, String projectArg9, String projectArg10) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		try {
			return data.getAppDataByProject(projectArg1, projectArg2, projectArg3, projectArg4, projectArg5, projectArg6, projectArg7, projectArg8, projectArg9,
					projectArg10);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
	}

	public static Iterator<App_t> getDataByGroup(Connection c, String groupName1, String version1, String groupName2, String version2, String groupName3,
			String version3, String groupName4, String version4, String groupName5, String version5) throws MetadataException
	{
		AccessMetaData data = RepositoryDataFactory.getData(AccessMetaData.class, c);
		try {
			return data.getAppDataByGroup(groupName1, version1, groupName2, version2, groupName3, version3, groupName4, version4, groupName5, version5);
		} catch (DataRuntimeException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
	}
}
