package com.ibm.pdq.runtime.internal.repository.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bytes stay in memory until the total would pass capacity; from then on the content goes to a
 * temp file. Example: with a capacity of 10, writing 6 and then 5 bytes moves the first 6 to the
 * file before the 5 are written.
 */
public class DataBufferOutputStream extends OutputStream
{
	// Default number of bytes held in memory before spilling to a temporary file
	public static final int DefaultCapacity = 5 * 1024 * 1024;
	public static final String DefaultPrefix = "PQRY"; //$NON-NLS-1$
	public static final String DefaultSuffix = "Buffer.dat"; //$NON-NLS-1$

	/**
	 * temporary file to write data if the data length is greater than the specified capacity
	 */
	private File tempFile = null;
	/**
	 * the bytes that have been taken from the ByteArrayOutputStream on close
	 */
	private byte[] bytes;
	/**
	 * either an OutputStream for a temporary file or ByteArrayOutputStream for an in-memory byte array
	 */
	private OutputStream outputStream;
	/**
	 * File name prefix where the content is stored.
	 */
	private String dataFilePrefix;
	/**
	 * File name suffix where the content is stored.
	 */
	private String dataFileSuffix;
	/**
	 * Directory where temporary file is stored
	 */
	private File dataFileDirectory = null;
	/**
	 * threshold value to determine whether to write to a temporary file
	 */
	private int capacity;
	/**
	 * length of the current data written to an in-memory byte array
	 */
	private int counter;
	/*
	 * whether the outputStream is closed or not
	 */
	private boolean outputClosed;

	/**
	 * Constructor using the default capacity, prefix and suffix and the system temp directory.
	 */
	public DataBufferOutputStream()
	{
		this(DefaultCapacity, DefaultPrefix, DefaultSuffix, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param capacity - if the length of an incoming data is greater than the specified capacity, it writes to a temporary file. Otherwise, holds them in
	 *            memory using ByteArrayOutputStream.
	 * @param prefix - prefix to the temporary file name (ex. "databuffer")
	 * @param suffix - suffix to the temporary file name (ex. ".dat")
	 * @param directory - directory where the temporary file is created. If null, the system temp directory will be used
	 */
	public DataBufferOutputStream(int capacity, String prefix, String suffix, File directory)
	{
		this.capacity = capacity;
		dataFilePrefix = prefix;
		dataFileSuffix = suffix;
		if (directory != null)
			dataFileDirectory = directory;
		else
		{
			String tempDirectory = System.getProperty("java.io.tmpdir");
			dataFileDirectory = new File(tempDirectory);
		}
		counter = 0;
		// The in-memory buffer starts at the full capacity, so each instance reserves up to 5 MB
		// at construction under the defaults.
		outputStream = new ByteArrayOutputStream(capacity);
		outputClosed = false;
	}

	/**
	 * Write the specified byte to an OutputStream. If the length of data is greater than the specified capacity, writes the data to a temporary file. Otherwise,
	 * writes to a ByteArrayOutputStream by calling ensureCapacity method.
	 */
	public void write(int b) throws IOException
	{
		ensureCapacity(1);
		outputStream.write((byte) b);
	}

	public boolean isOutputClosed()
	{
		return outputClosed;
	}

	/**
	 * Closes either the temporary file or the ByteArrayOutputStream. if the content has been written to an in-memory byte array, copies the content to the in-memory
	 * byte array.
	 */
	public void close() throws IOException
	{
		// The bytes must be captured before close; after close only the file or this array holds
		// the content.
		if (isCachingInMemory())
			bytes = (((ByteArrayOutputStream) outputStream).toByteArray());
		outputStream.close();
		outputClosed = true;
	}

	/**
	 * Flushes this output stream and forces any buffered output bytes to be written out.
	 */
	public void flush() throws IOException
	{
		outputStream.flush();
	}

	/**
	 * Writes from the specified b array to this output stream.
	 */
	public void write(byte[] b) throws IOException
	{
		ensureCapacity(b.length);
		outputStream.write(b);
	}

	/**
	 * Writes len bytes from the specified b array starting at offset off to this output stream.
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		ensureCapacity(len);
		outputStream.write(b, off, len);
	}

	/**
	 * get an InputStream from this DataBufferOutputStream. Closing the returned stream disposes the buffered content.
	 * 
	 * @returns InputStream. For in-memory content, a ByteArrayInputStream over the buffered bytes. For a FileInputStream, it
	 *          returns a FileInputStream with a temporary File passed to it.
	 */
	public InputStream getInputStream()
	{
		// After dispose, or before close in memory mode, both fields are null, so this reports the
		// content as removed even when the stream is merely still open.
		if (bytes == null && tempFile == null)
			throw new RuntimeException("Databuffer cache removed");
		if (!outputClosed)
			throw new RuntimeException("Databuffer cache not ready");

		InputStream inStream = null;
		if (isCachingInMemory())
		{
			// Closing the returned stream disposes the content, so getInputStream can be used only
			// once per close.
			inStream = new ByteArrayInputStream(bytes)
			{
				public void close() throws IOException
				{
					super.close();
					dispose();
				}
			};
		}
		else
		{
			try
			{
				inStream = new FileInputStream(tempFile)
				{
					public void close() throws IOException
					{
						super.close();
						dispose();
					}
				};
			}
			catch (FileNotFoundException e)
			{
				throw new RuntimeException("Databuffer cache not ready", e);
			}
		}
		return inStream;
	}

	/**
	 * Returns the length of the in-memory content, or the length of a temporary file.
	 * 
	 * @return -1 if the content is neither held in memory nor in a temporary file.
	 */
	public long getLength()
	{
		long length = -1;
		if (isCachingInMemory())
		{
			// counter counts only the bytes written while in memory, so this equals the buffered
			// length.
			length = counter;
		}
		else
		{
			if (tempFile != null)
				length = tempFile.length();
		}
		return length;
	}

	/**
	 * Dispose the temporary file or in-memory byte array.
	 */
	public void dispose()
	{
		// When a file is in use the bytes field is left alone; it is null in that mode anyway.
		if (tempFile != null)
		{
			tempFile.delete();
			tempFile = null;
		}
		else
			bytes = null;
	}

	/**
	 * getter method for dataFileName.
	 * 
	 * @return File name where the content exists. Returns null if the content will not be flush to a disk.
	 */
	public String getDataFileName()
	{
		String name = null;
		if (tempFile != null)
			name = tempFile.getAbsolutePath();
		return name;
	}

	/**
	 * check whether the capacity is larger than threshold, the output stream will be flushed to a temporary file. Then, allows to keep writing to the file.
	 * Otherwise, no-op since the data to be written will be kept in the memory byte array (outputStream).
	 * 
	 * @param size number of bytes about to be written
	 * @throws IOException
	 */
	private void ensureCapacity(int size) throws IOException
	{
		if (isCachingInMemory())
		{
			// The check uses the size about to be written, so the switch happens before the write
			// that would pass capacity; an equal total stays in memory.
			if ((counter + size) > capacity)
			{
				// Create the temp file
				tempFile = File.createTempFile(dataFilePrefix, dataFileSuffix, dataFileDirectory);
				// This is a backstop only; dispose deletes the file earlier when it is reached.
				tempFile.deleteOnExit();

				// Flush the per-write memory buffer to the file
				byte[] bytesToWrite = ((ByteArrayOutputStream) outputStream).toByteArray();
				outputStream = new FileOutputStream(tempFile);
				outputStream.write(bytesToWrite);
				// counter -1 marks file mode for isCachingInMemory; after this it is never counted
				// again.
				counter = -1;
			}
			else
				counter += size;
		}
	}

	/**
	 * @return a boolean value whether the content is being written to an in-memory byte array or not
	 */
	public boolean isCachingInMemory()
	{
		if (counter < 0) return false;
		return true;
	}

	/**
	 * This runs dispose at collection time, so an unread temp file is removed even if no stream
	 * was closed.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
		dispose();
	}
}
