package com.ibm.pdq.runtime.internal.trace;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.pdq.runtime.exception.DataRuntimeException;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Handles incoming log entries by directly writing to the JCC Connection.
 */
public class DB2ConnectionTraceHandler extends Handler {
	
	private static final String copyrightNotice = "\u00a9 Copyright Example Corp. 2006, 2007"; //$NON-NLS-1$

	PrintWriter writer_;
	Formatter formatter_;
	
	/**
	 * Create a handler for writing to a DB2 Connection.
	 * 
	 * @param con The connection to which messages should be written.
	 * @param level The logging level at which entries should be written.
	 */
	public DB2ConnectionTraceHandler(DB2Connection con, Level level) {
		// A null log writer leaves the handler with no formatter and its default level, so publish
		// and flush must keep checking writer_ before using either.
		try {
			this.writer_ = con.getJccLogWriter();
			if (this.writer_ != null) {
				this.formatter_ = new SimpleLogFormatter();
				super.setFormatter(this.formatter_);
				this.setLevel(level);
			}
		} catch(SQLException ex) {
			// SQLException is wrapped so callers of the constructor need not handle a checked
			// exception.
			throw new DataRuntimeException(ex);
		}
	}

	/**
	 * No action is necessary.
	 */
	public void close() throws SecurityException {
	}

	/**
	 * Flush the writer.
	 */
	public void flush() {
		if (this.writer_ != null)
			this.writer_.flush();
	}

	/**
	 * Publish a log entry. Check that we should log the entry, format it, and log it.
	 * 
	 * @param record The record to log.
	 */
	public void publish(LogRecord record) {
		// Compares numeric level values directly, so a record passes when its level is at or above
		// the handler's level; records with no writer are dropped silently.
		if (this.writer_ != null && this.getLevel().intValue() <= record.getLevel().intValue()) {
			this.writer_.append(this.formatter_.format(record));
		}
	}

}
