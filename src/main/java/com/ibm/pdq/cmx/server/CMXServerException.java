package com.ibm.pdq.cmx.server;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.util.logging.Logger;

/**
 * An exception that is thrown when the runtime server encounters an error.
 * The exception provides a reason code.
 */
public class CMXServerException extends Exception
{
    /**
     * No Monitor hosts have been supplied for starting up an embedded server.
     */
    public static final int NO_MONITOR_HOSTS_PROVIDED = 1;
    
    /**
     * No controller URL was supplied for starting up an embedded server.
     */
    public static final int NO_CONTROLLER_PROVIDED = 2;
    
    /**
     * Stays 0 when the exception is built from a cause. 0 is not one of the reason codes above.
     */
    private int reasonCode_;
    
    /**
     * Construct an exception for a particular reason code and log it
     * @param reasonCode Reason code
     */
    public CMXServerException (int reasonCode)
    {
        super ();
        reasonCode_ = reasonCode;
        Logger logger = Log.getLogger();
        // Logged from the constructor after the reason code is set, so every instance is logged
        // once when created, even if it is never thrown.
        ExceptionFactory.logException(logger, this);
    }

    /**
     * Construct an exception for a particular causing exception and log it
     * @param cause Causing exception
     */
    public CMXServerException (Throwable cause)
    {
        super (cause);
        // Using 0 lets callers tell a wrapped cause apart from the defined codes 1 and 2.
        reasonCode_ = 0;
        Logger logger = Log.getLogger();
        ExceptionFactory.logException(logger, this);
    }

    /**
     * Get the reason code for this problem
     * @return reason code for this problem, 0 if the exception was built from a cause
     */
    public int getReasonCode()
    {
        return reasonCode_;
    }

}
