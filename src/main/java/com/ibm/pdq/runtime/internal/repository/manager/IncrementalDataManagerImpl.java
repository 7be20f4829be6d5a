/*
 * Stores, lists, reads, updates and deletes compressed capture-data entries in the repository
 * database, using one connection and schema for every reader and writer it builds. Writing goes
 * through an MDOutputStreamImpl from add or replace: callers write uncompressed bytes, and closing
 * the stream calls back into updateContent, create and getIncrementalSavedDataInfo. getContent
 * undoes that compression by opening the single zip entry the stream wrote. delete and updateState
 * pass the caller's expected size to the writer; when no row changes, they read the entry back to
 * tell a size mismatch from an unknown key.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalDataManager;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalSavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.api.MDOutputStream;
import com.ibm.pdq.runtime.internal.repository.api.exception.SizeDoesNotMatchException;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.CaptureData;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.CaptureDataReader;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.CaptureDataWriter;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

/**
 * This class manages incremental capture data saved into the repository database.
 */
public class IncrementalDataManagerImpl implements IncrementalDataManager
{
	/**
	 * Connection shared by every call; this class never closes or commits it.
	 */
	private Connection c = null;
	/**
	 * Schema handed to each CaptureDataReader and CaptureDataWriter instance.
	 */
	private String schema = null;

	public IncrementalDataManagerImpl(Connection c, String schema)
	{
		this.c = c;
		this.schema = schema;
	}

	public MDOutputStream add(String runtimeGroupId, String version) throws MetadataException
	{
		// A null key makes the stream's close create a new entry instead of replacing one.
		return new MDOutputStreamImpl(this, runtimeGroupId, version, null);
	}

	/**
	 * Probes write access by creating an empty entry and removing it at once, passing -1 as the
	 * size; a failure is returned rather than thrown, and null means both steps succeeded.
	 */
	public MetadataException canWrite(String runtimeGroupId)
	{
		Logger l = Log.getLogger();
		boolean isLogging = (l != null && l.isLoggable(Level.FINE));
		if (isLogging)
		{
			String msg = "runtimeGroupId " + runtimeGroupId;
			l.logp(Level.FINE, "IncrementalDataManagerImpl", "canWrite", msg);
		}
		CaptureDataWriter cdw = CaptureDataWriter.getInstance(schema);
		MetadataException error = null;
		try
		{
			int key = cdw.createEntry(c, runtimeGroupId, null, null, 0);
			// Removing the probe keeps the check from leaving a stray entry behind.
			cdw.removeEntry(c, key, -1);
		}
		catch (MetadataException e)
		{
			error = e;
		}

		if (isLogging)
		{
			String msg = "No error...write operation successful";
			if (error != null)
			{
				msg = "Write operation failed " + error.toString();
			}
			l.logp(Level.FINE, "IncrementalDataManagerImpl", "canWrite", msg);
		}

		return error;
	}

	public void delete(int incrementalDataKey, int dataSize) throws MetadataException, SizeDoesNotMatchException
	{
		CaptureDataWriter cdw = CaptureDataWriter.getInstance(schema);
		int rowsRemoved = cdw.removeEntry(c, incrementalDataKey, dataSize);
		// Zero rows removed means either the key is unknown or the stored size differs from
		// dataSize; reading the entry back decides which exception to throw.
		if (rowsRemoved == 0)
		{
			CaptureDataReader cdr = CaptureDataReader.getInstance(schema);
			CaptureData cd = cdr.getValue(c, incrementalDataKey);
			if (cd != null)
			{
				// For example, key 7 stored with length 500 but deleted with dataSize 480 reports
				// 7, 500 and 480 in the message.
				String msg = Messages.getText("ERR_CAPTURE_DATA_ENTRY_NOT_DELETED_BECAUSE_SIZE_MISMATCH", incrementalDataKey, cd.getLength(),
						dataSize);
				throw new SizeDoesNotMatchException(msg, null);
			}
			else
			{
				String msg = Messages.getText("ERR_INVALID_CAPTURE_DATA_KEY", incrementalDataKey);
				throw new MetadataException(msg, null);
			}
		}
	}

	/**
	 * Buffers the whole stored content in memory, then returns a zip stream already positioned on
	 * its first entry, so reads yield the decompressed bytes the output stream wrote.
	 */
	public InputStream getContent(int incrementalDataKey) throws MetadataException
	{
		CaptureDataReader cdr = CaptureDataReader.getInstance(schema);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipInputStream zis = null;
		try
		{
			cdr.getContentFor(c, incrementalDataKey, bos);
			// Closing the buffer before toByteArray is harmless for a ByteArrayOutputStream; the
			// full content must be collected before the zip reader is built.
			bos.close();
			zis = new ZipInputStream(new ByteArrayInputStream(bos.toByteArray()));
			// Without this call the returned stream would not be on an entry and would yield no
			// data.
			zis.getNextEntry();
		}
		catch (IOException e)
		{
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}

		return zis;
	}

	public List<IncrementalSavedDataInfo> list() throws MetadataException
	{
		CaptureDataReader cdr = CaptureDataReader.getInstance(schema);

		List<IncrementalSavedDataInfo> returnList = new ArrayList<IncrementalSavedDataInfo>();

		// Each CaptureData is added unchanged as an IncrementalSavedDataInfo; the new list lets
		// callers modify it without touching the reader's list.
		List<CaptureData> cdList = cdr.getValues(c);
		for (Iterator<CaptureData> iter = cdList.iterator(); iter.hasNext();)
		{
			CaptureData cd = iter.next();
			returnList.add(cd);
		}
		return returnList;
	}

	public List<IncrementalSavedDataInfo> list(String runtimeGroupId) throws MetadataException
	{
		CaptureDataReader cdr = CaptureDataReader.getInstance(schema);

		List<IncrementalSavedDataInfo> returnList = new ArrayList<IncrementalSavedDataInfo>();

		// Same as list() but limited to the given runtime group.
		List<CaptureData> cdList = cdr.getValues(c, runtimeGroupId);
		for (Iterator<CaptureData> iter = cdList.iterator(); iter.hasNext();)
		{
			CaptureData cd = iter.next();
			returnList.add(cd);
		}
		return returnList;
	}

	public MDOutputStream replace(String runtimeGroupId, String version, int incrementalDataKey) throws MetadataException
	{
		// Passing the key makes close try an update first and fall back to creating a new entry if
		// no row is replaced.
		return new MDOutputStreamImpl(this, runtimeGroupId, version, incrementalDataKey);
	}

	public void updateState(int incrementalDataKey, String newState, int dataSize) throws MetadataException
	{
		CaptureDataWriter cdw = CaptureDataWriter.getInstance(schema);
		int rowsUpdated = cdw.updateState(c, incrementalDataKey, newState, dataSize);
		// Zero rows updated is resolved as in delete: an existing entry means a size mismatch, a
		// missing one means an invalid key.
		if (rowsUpdated == 0)
		{
			CaptureDataReader cdr = CaptureDataReader.getInstance(schema);
			CaptureData cd = cdr.getValue(c, incrementalDataKey);
			if (cd != null)
			{
				String msg = Messages
						.getText("ERR_CAPTURE_DATA_ENTRY_NOT_UPDATED_BECAUSE_SIZE_MISMATCH", incrementalDataKey, cd.getLength(), dataSize);
				throw new SizeDoesNotMatchException(msg, null);
			}
			else
			{
				String msg = Messages.getText("ERR_INVALID_CAPTURE_DATA_KEY", incrementalDataKey);
				throw new MetadataException(msg, null);
			}
		}
	}

	/**
	 * Called from MDOutputStreamImpl.close; true only when at least one row was replaced, so false
	 * tells the stream to create a fresh entry.
	 */
	protected boolean updateContent(int incrementalDataKey, byte[] data, int originalDataLength) throws MetadataException
	{
		CaptureDataWriter cdw = CaptureDataWriter.getInstance(schema);
		int rowsUpdated = cdw.replaceEntry(c, incrementalDataKey, data, originalDataLength);
		return rowsUpdated > 0;
	}

	/**
	 * Returns the key the writer assigns; originalDataLength is the uncompressed size, while data
	 * holds the compressed bytes.
	 */
	protected int create(String runtimeGroupId, String version, byte[] data, int originalDataLength) throws MetadataException
	{
		CaptureDataWriter cdw = CaptureDataWriter.getInstance(schema);
		int key = cdw.createEntry(c, runtimeGroupId, version, data, originalDataLength);
		return key;
	}

	/**
	 * May return null when the key has no entry, as the null checks in delete and updateState
	 * show.
	 */
	protected IncrementalSavedDataInfo getIncrementalSavedDataInfo(int key) throws MetadataException
	{
		CaptureDataReader cdr = CaptureDataReader.getInstance(schema);
		IncrementalSavedDataInfo dataInfo = cdr.getValue(c, key);
		return dataInfo;
	}
}
