package com.ibm.pdq.cmx.internal.core;

/**
 * Encapsulates errors occurring when processing the request, only runtime exceptions
 * 
 */
public class ProcessingException extends RuntimeException {

	/**
	 * generated UID
	 */
	private static final long serialVersionUID = -7612765821692719012L;

	/**
	 * Constructor for processing exception wrapping another exception
	 * @param cause
	 */
	public ProcessingException(Throwable cause)
	{
		// Keeps the wrapped failure as the cause so callers can unwrap the original exception.
		super(cause);
	}
	
	/**
	 * Constructor for processing exception with message
	 * @param message
	 */
	public ProcessingException(String message)
	{
		// Used when there is no underlying exception, only a description.
		super(message);
	}

}
