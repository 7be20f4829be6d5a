/*
 * Collects everything written into an in-memory zip with one entry and counts the uncompressed
 * bytes, then, on close, saves the compressed bytes through IncrementalDataManagerImpl. A key
 * given at construction is updated in place; if there is none, or the update changes no row, a new
 * entry is created and its key kept. After a successful close, getDataInfo returns the saved
 * entry's information; before that it returns null. Database failures during close are rethrown as
 * MetadataIOException.
 */
package com.ibm.pdq.runtime.internal.repository.manager;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.IncrementalSavedDataInfo;
import com.ibm.pdq.runtime.internal.repository.api.MDOutputStream;
import com.ibm.pdq.runtime.internal.repository.api.exception.MetadataIOException;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MDOutputStreamImpl extends MDOutputStream
{
	private IncrementalDataManagerImpl idm = null;
	private String groupName = null;
	private String groupVersion = null;
	/**
	 * Target entry key; null means create a new entry, and close replaces it with the key actually
	 * written.
	 */
	private Integer metadataKey = null;
	private ZipOutputStream zos = null;
	private ByteArrayOutputStream os = null;
	/**
	 * Uncompressed byte count, stored as the original data length alongside the compressed bytes.
	 */
	private int bytesWritten = 0;
	private IncrementalSavedDataInfo savedDataInfo = null;

	public MDOutputStreamImpl(IncrementalDataManagerImpl idm, String groupName, String groupVersion, Integer metadataKey) throws MetadataException
	{
		this.idm = idm;
		this.groupName = groupName;
		this.groupVersion = groupVersion;
		this.metadataKey = metadataKey;
		os = new ByteArrayOutputStream();
		zos = new ZipOutputStream(os);
		try
		{
			// Exactly one entry is opened, which is the entry getContent later reads with
			// getNextEntry.
			zos.putNextEntry(new ZipEntry("data")); // Name doesn't matter here
		}
		catch (IOException e)
		{
			throw new MetadataException(Messages.getText("ERR_INITIALIZING_COMPRESSION_STREAM"), e);
		}
	}

	public IncrementalSavedDataInfo getDataInfo()
	{
		return savedDataInfo;
	}

	@Override
	public void write(int b) throws IOException
	{
		zos.write(b);
		// Counts every byte passed in, so writing 1000 bytes records 1000 even if the compressed
		// data is far shorter.
		bytesWritten++;
	}

	@Override
	public void close() throws MetadataIOException, IOException
	{
		Logger l = Log.getLogger();
		boolean isLogging = (l != null && l.isLoggable(Level.FINE));
		if (isLogging)
		{
			String msg = "runtimeGroupId " + groupName + " version " + groupVersion + " writing to key " + metadataKey;
			l.logp(Level.FINE, "MDOutputStreamImpl", "close", msg);
		}

		super.close();
		// Closing the zip stream first flushes the deflater and writes the zip directory; reading
		// os before this would give an incomplete archive.
		zos.close();

		byte[] data = os.toByteArray();

		if (isLogging)
		{
			l.logp(Level.FINE, "MDOutputStreamImpl", "close", "Total bytes to be written : " + data.length + " (uncompressed size "
					+ bytesWritten + " )");
		}

		try
		{
			if (metadataKey != null)
			{
				if (isLogging)
				{
					l.logp(Level.FINE, "MDOutputStreamImpl", "close", "Attempting to update content of metadataKey " + metadataKey);
				}

				// bytesWritten is passed as the original length so the entry keeps its
				// uncompressed size.
				boolean success = idm.updateContent(metadataKey, data, bytesWritten);

				if (isLogging)
				{
					l.logp(Level.FINE, "MDOutputStreamImpl", "close", "Success of updateContent " + success);
				}

				if (!success)
				{
					// Dropping the key lets the block below store the data as a new entry instead
					// of losing it.
					metadataKey = null; // We failed to update an existing entry
				}
			}

			if (metadataKey == null)
			{
				if (isLogging)
				{
					l.logp(Level.FINE, "MDOutputStreamImpl", "close", "Attempting to create new entry in CAPTUREDATA_T table ");
				}
				// Content wasn't replaced; Create new entry
				int key = idm.create(groupName, groupVersion, data, bytesWritten);
				// Keeping the new key means the read below and any error message refer to the
				// entry just created.
				metadataKey = key;
				if (isLogging)
				{
					l.logp(Level.FINE, "MDOutputStreamImpl", "close", "New entry created.  MetadataSrcKey is  " + key);
				}
			}

			// Save off last IncrementalSavedDataInfo
			if (isLogging)
			{
				l.logp(Level.FINE, "MDOutputStreamImpl", "close", "Getting savedDataInfo for newly written data ");
			}

			// Reads the stored entry back so getDataInfo reports what the database holds, such as
			// its length, update time and key.
			savedDataInfo = idm.getIncrementalSavedDataInfo(metadataKey);
			if (isLogging)
			{
				String msg = "No incremental saved data info returned";
				if (savedDataInfo != null)
				{
					Date d = new Date(savedDataInfo.getUpdateTime());
					msg = "IncrementalSavedDataInfo for new data: " + " pdqxml data size " + savedDataInfo.getLength() + " bytes.  Updated at "
							+ d.toString() + " with key " + savedDataInfo.getKey();
				}
				l.logp(Level.FINE, "MDOutputStreamImpl", "close", msg);
			}

		}
		catch (MetadataException e)
		{
			if (isLogging)
			{
				l.log(Level.FINE, "Caught error in close().  Will rethrow.", e);
			}
			// metadataKey here is whatever was last set: the caller's key, null, or the key
			// created before the failure.
			String msg = Messages.getText("ERR_WRITING_TO_CAPTURE_DATA_TABLE", groupName, groupVersion, metadataKey);
			throw new MetadataIOException(msg, e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		zos.write(b, off, len);
		bytesWritten += len;
	}
}
