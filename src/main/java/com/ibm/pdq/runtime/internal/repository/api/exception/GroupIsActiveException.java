package com.ibm.pdq.runtime.internal.repository.api.exception;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

/**
 * This exception is thrown if a runtime group is active.
 * 
 */
public class GroupIsActiveException extends MetadataException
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
    public GroupIsActiveException( String message, Throwable cause )
    {
        // Only a message-and-cause form exists, so callers must pass a cause even when there is
        // none, as null.
        super( message, cause );
    }
}
