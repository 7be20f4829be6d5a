package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * The logger is named after the calling class, taken from the current stack trace.
 */
public class LoggerFactoryImpl {
    /**
     * Index 1 of the stack trace is the direct caller of this method, so calling through a helper
     * would name the helper instead.
     */
    public static Logger getLogger() {
        Throwable t = new Throwable();
        StackTraceElement caller = t.getStackTrace()[1];
        return LoggerFactory.getLogger(caller.getClassName());
    } 
}
