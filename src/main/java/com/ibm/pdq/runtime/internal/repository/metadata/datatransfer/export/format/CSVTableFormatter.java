package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export.format;

import com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.export.TableReader;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Base64;

/**
 * Writes a table as comma-separated values in UTF-8: a line of column names, then a line a row.
 * Each value is quoted (a quote in it doubled); a null value is an empty field with no quotes.
 * Binary values are written as Base64 text, timestamps in the form Timestamp.valueOf reads. The
 * import side reads this with TableColumnIterator.
 */
public class CSVTableFormatter implements TableFormatter
{
	public void format(TableReader reader, OutputStream os) throws IOException
	{
		// TableColumnIterator decodes with UTF-8 too; both sides must use the same charset.
		Writer w = new OutputStreamWriter(os, "UTF-8");
		writeLine(w, reader.getColumnNames());
		for (Object[] row = reader.next(); row != null; row = reader.next())
			writeLine(w, row);
		// Flush rather than close, because the caller owns the stream and may write more to it.
		w.flush();
	}

	private static void writeLine(Writer w, Object[] values) throws IOException
	{
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				w.write(',');
			Object v = values[i];
			// A null writes nothing between the commas and reads back as null. An empty string is
			// written as "" and reads back as an empty string.
			if (v != null) {
				String s = (v instanceof byte[]) ? Base64.getEncoder().encodeToString((byte[]) v) : v.toString();
				w.write('"');
				w.write(s.replace("\"", "\"\""));
				w.write('"');
			}
		}
		// The reader drops the '\r' before the '\n'.
		w.write("\r\n");
	}
}
