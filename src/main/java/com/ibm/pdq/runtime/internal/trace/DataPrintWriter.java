package com.ibm.pdq.runtime.internal.trace;

import java.io.PrintWriter;

/**
 * An extended class of java.io.PrintWriter to use for encapsulation of a target
 * java.io.PrintWriter instance.
 * 
 * Objective of this class is to prevent the native 
 *   PrintWriter.close()
 * method from being invoked; but to operate in all other respects
 * as a PrintWriter.
 */
public class DataPrintWriter extends java.io.PrintWriter {

    /**
     * Only held for callers; close and write never use it.
     */
    PrintWriter originalPrintWriter_;

    private int userCount_ = 0;
    
    public DataPrintWriter(java.io.Writer w) {
        super(w);
    }
    
    /**
     * Does nothing, so code that shares this writer cannot close the writer underneath it.
     */
    public void close() {
        return;
    }
    
    /**
     * Really closes only when no users are counted.
     */
    protected synchronized void closeDataPrintWriter() {
        if (0 >= userCount_) {
            super.close();
        }
    }

    /**
     * Get the associated originalPrintWriter_.
     * 
     * @return Returns the originalPrintWriter_.
     */
    public PrintWriter getOriginalPrintWriter() {
        return originalPrintWriter_;
    }

    /**
     * Associate a originalPrintWriter_ object.
     * 
     * @param originalPrintWriter
     *            The originalPrintWriter_ to set.
     */
    public void setOriginalPrintWriter(PrintWriter originalPrintWriter) {
        this.originalPrintWriter_ = originalPrintWriter;
    }

    
    public synchronized int incrementUserCount() {
        return ++userCount_;
    }
    
    public synchronized int decrementUserCount() {
        // Never falls below zero, so extra decrements cannot let a close happen early.
        if (0 < userCount_) userCount_--;
        return userCount_;
    }
    
}
