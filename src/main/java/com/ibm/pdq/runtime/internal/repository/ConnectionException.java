package com.ibm.pdq.runtime.internal.repository;

/**
 * Checked exception that carries a message together with the underlying cause of a connection
 * failure.
 */
public class ConnectionException extends Exception
{
    /**
     * Serial ID
     */
    private static final long serialVersionUID = 4536649151280949854L;

    /**
     * Constructor.
     *
     * @param msg
     *            the description of the exception
     * @param cause
     *            the root cause
     */
    public ConnectionException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

}
