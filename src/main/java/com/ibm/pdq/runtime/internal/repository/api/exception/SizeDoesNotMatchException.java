package com.ibm.pdq.runtime.internal.repository.api.exception;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

/**
 * This exception is thrown when the size passed in does not match the size of the PDQXML data passed in.
 * 
 */
public class SizeDoesNotMatchException extends MetadataException
{
    /**
     * The serial version id.
     */
    private static final long serialVersionUID = 5971051732520490843L;

    /**
     * Constructor with message and original exception.
     * 
     * @param message The message.
     * @param cause The original exception.
     */
    public SizeDoesNotMatchException( String message, Throwable cause )
    {
        // Only a message-and-cause form exists; callers with no underlying failure pass null as
        // the cause.
        super( message, cause );
    }
}
