/*
 * A java.util.logging handler that formats each record and appends the text to a PrintWriter,
 * flushing after every record. Appends and flushes lock on the writer, so callers that share it
 * don't interleave output. With a null writer, publish and flush do nothing, and close only
 * flushes, leaving the writer open.
 */
package com.ibm.pdq.runtime.internal.trace;

import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class PrintWriterHandler extends Handler {
        
    PrintWriter writer_;
    Formatter formatter_;
    
    public PrintWriterHandler(PrintWriter pw)
    {
        writer_ = pw;
        setFormatter(new SimpleLogFormatter());
    }
    
    /**
     * Calls Handler.setFormatter under doPrivileged, so the superclass is updated even when the
     * caller lacks logging-control permission; it reads formatter_.
     */
    class SetFormatterAction implements PrivilegedAction<PrintWriterHandler>
    {
        public PrintWriterHandler run()
        {
            PrintWriterHandler.super.setFormatter(formatter_);
            return null;
        }
    }

    public void close() throws SecurityException 
    {
        flush();
    }

    public void flush() 
    {
        if (writer_ != null)
        {
            synchronized(writer_)
            {
                writer_.flush();
            }
        }
    }
                
    public void publish(LogRecord record) 
    {
        if (writer_ != null)
        {
            // Formats outside the lock with formatter_ rather than getFormatter(), so only the
            // append and flush are serialized.
            String formattedText = formatter_.format(record);
            synchronized(writer_)
            {
                writer_.append(formattedText);
                writer_.flush();
            }
        }
    }

    public void setFormatter(Formatter newFormatter) throws SecurityException 
    {   
        // Must be assigned before the privileged call, because SetFormatterAction reads this
        // field.
        formatter_ = newFormatter;
        AccessController.doPrivileged(new SetFormatterAction());
    }
    
    /**
     * Do nothing because we log everything
     */
    public void setLevel(Level level) throws SecurityException 
    {
        //this is a noop because we want to log everything
    }
}
