/*
 * MetadataException subtype built from a message and a cause, or from a cause alone. Both
 * constructors pass straight to the superclass.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.datatransfer.import2;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

public class MissingAppNameException extends MetadataException {
	
	private static final long serialVersionUID = 8347202721547828742L;

	public MissingAppNameException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public MissingAppNameException(Throwable cause) {
		super(cause);
	}
}
