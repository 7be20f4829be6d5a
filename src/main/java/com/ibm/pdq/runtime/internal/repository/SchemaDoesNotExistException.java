package com.ibm.pdq.runtime.internal.repository;

/**
 * Thrown when a schema does not exist on the specified repository server.
 * 
 */
public class SchemaDoesNotExistException extends MetadataException
{
    /**
     * Carries a message and cause, or just a cause, through MetadataException.
     */
    private static final long serialVersionUID = -6766813387126574952L;

    /**
     * Constructor for the SchemaDoesNotExistException class.
     * 
     * @param msg
     *            the description of the exception.
     * @param cause
     *            the root cause.
     */
    public SchemaDoesNotExistException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * Constructor for the SchemaDoesNotExistException class.
     * 
     * @param cause
     *            the root cause.
     */
    public SchemaDoesNotExistException(Throwable cause)
    {
        // With no message given, the message comes from the cause as MetadataException handles it.
        super(cause);
    }
}
