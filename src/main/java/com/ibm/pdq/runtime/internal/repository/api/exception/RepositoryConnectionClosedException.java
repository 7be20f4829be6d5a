package com.ibm.pdq.runtime.internal.repository.api.exception;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

/**
 * This exception is thrown if a connection to a repository or database is closed.
 * 
 */
public class RepositoryConnectionClosedException extends MetadataException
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
    public RepositoryConnectionClosedException( String message, Throwable cause )
    {
        // Both message and cause go to MetadataException unchanged, so the closed-connection
        // failure stays visible in the chain.
        super( message, cause );
    }

    /**
     * Constructor with original exception.
     * 
     * @param cause The original exception.
     */
    public RepositoryConnectionClosedException( Throwable cause )
    {
        // The cause-only form leaves message handling to MetadataException.
        super( cause );
    }
}
