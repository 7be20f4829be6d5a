package com.ibm.jqe.impl.io;

import java.io.Writer;

/**
 * A null writer.
 *
 */
public final class NullWriter extends Writer {
    /**
     * A <code>NullWriter</code> does nothing.
     * 
     * @param cbuf the characters to write
     * @param off the offset in the array
     * @param len the number of characters to write
     */
    public void write(char[] cbuf, int off, int len) {
    }

    /**
     * Flushing a <code>NullWriter</code> does nothing.
     */
    public void flush() {
    }

    /**
     * Closing a <code>NullWriter</code> does nothing. It does not release any
     * resources.
     */
    public void close() {
    }

    /**
     * Returns a new instance on each call. Every method ignores its input, so callers may share or
     * discard the writer freely.
     */
    public static Writer empty() {
        return new NullWriter();
    }
}
