package com.ibm.pdq.runtime.internal.repository.api.exception;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

/**
 * This exception is thrown if an app already exists.
 * 
 */
public class AppExistsException extends MetadataException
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
    public AppExistsException( String message, Throwable cause )
    {
        // Thrown by AppManagerImpl when an app with the same name and version already has a key,
        // so a second create is refused.
        super( message, cause );
    }

    /**
     * Constructor with original exception.
     * 
     * @param cause The original exception.
     */
    public AppExistsException( Throwable cause )
    {
        // The cause-only form leaves message handling to MetadataException.
        super( cause );
    }
}
