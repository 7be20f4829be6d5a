package com.ibm.pdq.runtime.internal.trace;

import com.ibm.db2.jcc.SQLJConnection;
import com.ibm.db2.jcc.SQLJLogWriter;
import com.ibm.pdq.runtime.exception.DataRuntimeException;

import java.sql.SQLException;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Handler for direct logging to a SQLJ connection.
 */
public class SQLJConnectionTraceHandler extends Handler {
	
	private static final String copyrightNotice = "\u00a9 Copyright Example Corp. 2006, 2007"; //$NON-NLS-1$

	SQLJLogWriter writer_;
	Formatter formatter_;
	
	/**
	 * Create a handler for {@link java.util.logging.Logger} handling.
	 * 
	 * @param con Connection to which logging should be directed.
	 * @param level The minimum logging level.
	 */

	public SQLJConnectionTraceHandler(SQLJConnection con, Level level) {
		try {
			// As with the DB2 handler, a null writer leaves the formatter unset and every publish
			// a no-op.
			this.writer_ = con.getSQLJLogWriter();
			if (this.writer_ != null) {
				this.formatter_ = new SimpleLogFormatter();
				super.setFormatter(this.formatter_);
				this.setLevel(level);
			}
		} catch(SQLException ex) {
			throw new DataRuntimeException(ex);
		}
	}
	
	public void close() throws SecurityException {
	}

	public void flush() {
	}

	/**
	 * Records below the handler's level are dropped; each accepted record is written as one line.
	 */
	public void publish(LogRecord record) {
		if (this.writer_ != null && this.getLevel().intValue() <= record.getLevel().intValue()) {
			this.writer_.sqljprintln(this.formatter_.format(record));
		}
	}

}
