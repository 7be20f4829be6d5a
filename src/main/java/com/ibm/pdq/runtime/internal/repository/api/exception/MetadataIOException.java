package com.ibm.pdq.runtime.internal.repository.api.exception;

import java.io.IOException;

/**
 * An I/O exception raised while accessing metadata.
 * 
 */
public class MetadataIOException extends IOException
{
    /**
     * The serial version id.
     */
    private static final long serialVersionUID = -3649658017332889020L;

    /** 
     * This constructor sets the message and embeds the exception passed in.
     * 
     * @param message The message.
     * @param cause The original exception.
     */
    public MetadataIOException( String message, Throwable cause )
    {
        // IOException is built from the message alone and the cause is attached afterwards with
        // initCause.
        super (message);
        // initCause may be called only once per instance, so this must stay the only place the
        // cause is set.
        initCause(cause);
    }
}
