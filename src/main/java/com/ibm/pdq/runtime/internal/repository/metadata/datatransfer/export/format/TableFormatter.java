package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export.format;

import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export.TableReader;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the rows of an exported table to a stream, which stays open.
 */
public interface TableFormatter
{
	/**
	 * The caller owns os; an implementation must not close it.
	 */
	public void format(TableReader reader, OutputStream os) throws IOException;
}
