/*
 * Wraps incident messages, which IncidentLogger already builds as XML fragments, in one
 * incidentLog document: the handler writes getHead before the first record, each record's message
 * unchanged, then getTail when it closes.
 */
package com.ibm.pdq.runtime.internal.trace;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

/**
 *
 * Formatter for XML format pureQuery incident log messages.
 *
 */
public class XMLIncidentFormatter extends XMLFormatter {

	private static final String copyrightNotice = "\u00a9 Copyright Example Corp. 2006, 2007"; //$NON-NLS-1$
	private DateFormat formatter_ = new SimpleDateFormat("MM-dd-y HH:mm:ss:SSS"); //$NON-NLS-1$
    private StringBuilder sb_ = new StringBuilder(256);
    private Date date_ = new Date();

	/*
	 * (non-Javadoc)
	 * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
	 */
	public synchronized String format(LogRecord record) {
		// Returns the message text as is, with no timestamp, level or escaping added, and without
		// substituting any record parameters.
		return record.getMessage();
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.logging.XMLFormatter#getHead(java.util.logging.Handler)
	 */
	public String getHead(Handler h) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<incidentLog>\n";  //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.logging.XMLFormatter#getTail(java.util.logging.Handler)
	 */
	public String getTail(Handler h) {
		return "</incidentLog>\n";  //$NON-NLS-1$
	}
	
}
