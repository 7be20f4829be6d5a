package com.ibm.pdq.runtime.internal.repository.metadata.loader;

/**
 * This is to help encapsulate an exception due to the setup not being correct
 */

public class RepositorySetupException extends Exception 
{
    private static final long serialVersionUID = 4343906776109194405L;

    /**
     * Keeps the original cause so the underlying setup failure stays visible.
     */
    public RepositorySetupException(String message, Throwable cause) {
        super(message, cause);
    }
}
