package com.ibm.pdq.runtime.internal.repository;

/**
 * A failure of the metadata repository: it cannot be reached, read or written, or what is asked
 * of it does not fit what it holds.
 */
public class MetadataException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetadataException() {
        super();
    }

    public MetadataException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString, as Throwable does.
     */
    public MetadataException(Throwable cause) {
        super(cause);
    }

    public MetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
