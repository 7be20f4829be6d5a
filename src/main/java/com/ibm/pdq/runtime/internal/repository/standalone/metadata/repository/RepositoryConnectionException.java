package com.ibm.pdq.runtime.internal.repository.standalone.metadata.repository;

/**
 * A connection to a repository could not be made.
 */
public class RepositoryConnectionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RepositoryConnectionException(String message)
    {
        super(message);
    }

    public RepositoryConnectionException(Exception cause)
    {
        // The cause's message becomes this exception's message, so it is null whenever the cause
        // has none.
        super(cause.getMessage(), cause);
    }
}
