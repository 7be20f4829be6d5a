/*
 * Checked exception for repository-management failures; its four constructors pass the message and
 * cause straight to Exception.
 */
package com.ibm.pdq.tools.internal.repository;

public class ManageRepositoryException extends Exception
{
    private static final long serialVersionUID = 1787855855929933973L;

    public ManageRepositoryException()
    {
	super();
    }

    public ManageRepositoryException(String message)
    {
	super(message);
    }

    public ManageRepositoryException(Throwable cause)
    {
	super(cause);
    }

    public ManageRepositoryException(String message, Throwable cause)
    {
	super(message, cause);
    }

}
