/*
 * Carries one saved-data row as SavedDataInfo: fields are set once in the constructor and read
 * back through getters, with the content type parsed from the stored SOURCE text when asked.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.internal.repository.api.SavedDataContentType;
import com.ibm.pdq.runtime.internal.repository.api.SavedDataInfo;

import java.io.InputStream;

/**
 * One METADATASOURCE_T row: saved data of a content type (SOURCE), the file it came from, and
 * its content where it was read. Times are in milliseconds, lengths -1 where unknown.
 */
public class MetadataSource implements SavedDataInfo
{
	private int key;
	private String source;
	/**
	 * The stream is held as given and may be null where the content was not read; the getter hands
	 * out this same stream.
	 */
	private InputStream content;
	private int contentLength;
	private String sourceFileName;
	private long importTime;
	private String groupVersion;

	public MetadataSource(int key, String source, InputStream content, int contentLength, String sourceFileName, long importTime, String groupVersion)
	{
		this.key = key;
		this.source = source;
		this.content = content;
		this.contentLength = contentLength;
		this.sourceFileName = sourceFileName;
		this.importTime = importTime;
		this.groupVersion = groupVersion;
	}

	public int getKey()
	{
		return key;
	}

	public String getSource()
	{
		return source;
	}

	public InputStream getContent()
	{
		return content;
	}

	public int getContentLength()
	{
		return contentLength;
	}

	public long getLength()
	{
		// Widens the int length to long, so -1 stays -1.
		return contentLength;
	}

	public long getImportTime()
	{
		return importTime;
	}

	public SavedDataContentType getContentType()
	{
		// Parsed from source on each call; getContentTypeAsString gives the raw text.
		return SavedDataContentType.fromSQLString(source);
	}

	public String getContentTypeAsString()
	{
		return source;
	}

	public String getSourceFileName()
	{
		return sourceFileName;
	}

	public String getGroupVersion()
	{
		return groupVersion;
	}
}
