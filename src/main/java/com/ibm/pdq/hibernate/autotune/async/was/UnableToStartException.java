/*
 * Unchecked exception thrown by ThreadWrapper.start on a second start or when the WorkManager
 * refuses the work. Its constructors mirror those of RuntimeException.
 */
package com.ibm.pdq.hibernate.autotune.async.was;

public class UnableToStartException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnableToStartException() {
        super();
    }

    public UnableToStartException(String message) {
        super(message);
    }

    public UnableToStartException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnableToStartException(Throwable cause) {
        super(cause);
    }
}
