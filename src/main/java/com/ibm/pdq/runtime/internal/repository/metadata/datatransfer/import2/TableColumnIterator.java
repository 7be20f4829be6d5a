package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.import2;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * Reads the current entry of an exported zip, as CSVTableFormatter wrote it: the column names,
 * then the rows, each a String array in which a field with no quotes and no text is null. The zip
 * stream stays open, so the next entry can be read after this one.
 */
public class TableColumnIterator
{
	private Reader reader;
	private String[] columnNames;
	private Object[] nextRow;

	public TableColumnIterator(ZipInputStream zis) throws MetadataException
	{
		try {
			reader = new InputStreamReader(zis, "UTF-8");
			// An empty entry leaves columnNames null and hasNext false.
			Object[] header = readLine();
			if (header != null) {
				columnNames = new String[header.length];
				for (int i = 0; i < header.length; i++)
					columnNames[i] = (String) header[i];
			}
			// One row is always read ahead, so hasNext needs no I/O.
			nextRow = readLine();
		} catch (IOException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
	}

	public String[] getColumnNames()
	{
		return columnNames;
	}

	public boolean hasNext()
	{
		return nextRow != null;
	}

	public Object[] next() throws MetadataException
	{
		// Past the end this returns null.
		Object[] row = nextRow;
		try {
			nextRow = readLine();
		} catch (IOException e) {
			throw new MetadataException(Messages.getText("ERR_CANNOT_READ_REPOSITORY"), e);
		}
		return row;
	}

	/**
	 * @return the fields of the next line, or null at the end of the entry
	 */
	private Object[] readLine() throws IOException
	{
		int c = reader.read();
		if (c == -1)
			return null;
		List<Object> fields = new ArrayList<Object>();
		// A line "a",,"b""c" gives a, null and b"c. A blank line gives one null field.
		while (true) {
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				while (true) {
					c = reader.read();
					// An unclosed quote at the end of the stream keeps the text read so far as the
					// field.
					if (c == -1)
						break;
					if (c == '"') {
						c = reader.read();
						// A lone quote ends the field, and c is left holding the separator or line
						// end after it.
						if (c != '"')
							break;
					}
					sb.append((char) c);
				}
				fields.add(sb.toString());
			} else {
				fields.add(null);
			}
			// This skips the '\r' of the "\r\n" that CSVTableFormatter ends each line with.
			if (c == '\r')
				c = reader.read();
			if (c == '\n' || c == -1)
				return fields.toArray();
			c = reader.read(); // the character after a ','
		}
	}
}
