package com.ibm.pdq.runtime.internal.repository.api.exception;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

/**
 * This exception is thrown when accessing a repository that does not exist.
 * This could occur if one creates an object for a repository that is subsequently
 * removed by some other instance.
 * 
 */
public class RepositoryDoesNotExistException extends MetadataException
{
    /**
     * The serial version id.
     */
    private static final long serialVersionUID = -2463267775804291008L;

    /**
     * Constructor with message and original exception.
     * 
     * @param message The message.
     * @param cause The original exception.
     */
    public RepositoryDoesNotExistException( String message, Throwable cause )
    {
        // Both message and cause go to MetadataException unchanged, so the original database error
        // stays reachable for diagnosis.
        super( message, cause );
    }

    /**
     * Constructor with original exception.
     * 
     * @param cause The original exception.
     */
    public RepositoryDoesNotExistException( Throwable cause )
    {
        // The cause-only form leaves message handling to MetadataException.
        super( cause );
    }
}
