/*
 * Saves a metadata file into the repository by compressing the caller's stream with
 * ZippedByteArray and passing the compressed bytes, the original length, the content type's SQL
 * value and the source file name to MetadataSourceWriter. load creates a new entry and returns its
 * key, while replace overwrites the entry with the given key. The connection and schema are fixed
 * at construction and used for every write.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.MetadataLoader;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataContentType;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceWriter;
import com.ibm.pdq.runtime.internal.repository.util.ZippedByteArray;

import java.io.InputStream;
import java.sql.Connection;

/**
 * Internal implementation for the metadata loader
 */
public class MetadataLoaderImpl implements MetadataLoader
{
	private Connection c = null;
	private String schema = null;
	private String projectName = null;
	private String appName = null;
	private String appVersion = null;

	public MetadataLoaderImpl(Connection c, String schema, String projectName, String appName, String appVersion)
	{
		this.c = c;
		this.schema = schema;
		this.projectName = projectName;
		this.appName = appName;
		this.appVersion = appVersion;
	}

	/**
	 * Load the metadata file represented by the passed input stream.
	 */
	public int load(InputStream stream, String sourceFileName, SavedDataContentType dataType) throws MetadataException
	{
		// The whole stream is read and compressed before any database call, so a failing stream
		// leaves the repository unchanged.
		ZippedByteArray zippedByteArray = ZippedByteArray.getZippedByteArray(stream);
		MetadataSourceWriter mw = MetadataSourceWriter.getInstance(schema);
		// The original length is stored so readers know the uncompressed size of the compressed
		// data.
		int metadataKey = mw.createEntry(c, dataType.getSqlValue(), sourceFileName, zippedByteArray.getData(), zippedByteArray
				.getOriginalDataLength());

		// Connect the project if specified
		if (projectName != null)
		{
			throw new RuntimeException("Connecting to a project name not yet supported");
		}

		// Connect the application if specified
		if (appName != null)
		{
			throw new RuntimeException("Connecting to an app name not yet supported");
		}

		return metadataKey;
	}

	@Override
	public void replace(int metadataSrcKey, InputStream stream, String sourceFileName, SavedDataContentType dataType) throws MetadataException
	{
		// Same compression as load, but it rewrites an existing entry and returns no key.
		ZippedByteArray zippedByteArray = ZippedByteArray.getZippedByteArray(stream);
		MetadataSourceWriter mw = MetadataSourceWriter.getInstance(schema);
		mw.replaceEntry(c, metadataSrcKey, dataType.getSqlValue(), sourceFileName, zippedByteArray.getData(), zippedByteArray
				.getOriginalDataLength());
	}
}
