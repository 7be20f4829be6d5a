package com.ibm.pdq.runtime.internal.repository.api.exception;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

/**
 * This exception is thrown if a runtime group does not exists.
 *
 */
public class RuntimeGroupDoesNotExistException extends MetadataException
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
    public RuntimeGroupDoesNotExistException( String message, Throwable cause )
    {
        // Both message and cause go to MetadataException unchanged, so callers can still inspect
        // the failure that caused the lookup to fail.
        super( message, cause );
    }

    /**
     * Constructor with original exception.
     * 
     * @param cause The original exception.
     */
    public RuntimeGroupDoesNotExistException( Throwable cause )
    {
        // The cause-only form leaves message handling to MetadataException.
        super( cause );
    }
}
