package com.ibm.pdq.runtime.internal.repository.api.exception;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

/**
 * This exception is thrown if an app does not exist.
 *
 */
public class AppDoesNotExistException extends MetadataException
{
    /**
     * The serial version id.
     */
    private static final long serialVersionUID = -3649658017332889020L;

    /**
     * Constructor with message and original exception.
     * 
     * @param message The message.
     * @param cause The original exception.
     */
    public AppDoesNotExistException( String message, Throwable cause )
    {
        // The message and cause are passed unchanged to MetadataException, so callers can catch
        // this type and still reach the underlying failure.
        super( message, cause );
    }

    /**
     * Constructor with original exception.
     * 
     * @param cause The original exception.
     */
    public AppDoesNotExistException( Throwable cause )
    {
        // With only a cause, the message handling is whatever MetadataException does for a
        // cause-only construction.
        super( cause );
    }
}
