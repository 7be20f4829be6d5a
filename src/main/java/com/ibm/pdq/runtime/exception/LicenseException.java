package com.ibm.pdq.runtime.exception;

/**
 * Indicates either expired or invalid license found at runtime.
 */
public class LicenseException extends DataRuntimeException
{
    /**
     * Constructs a new LicenseException.
     * 
     * @param message Details of this exception.
     */
    protected LicenseException(String message, Throwable cause, int exceptionLocation,
            String productVersion)
    {
        // Protected, so only this package and subclasses create it. All four arguments pass
        // unchanged to DataRuntimeException.
        super (message, cause, exceptionLocation, productVersion);
    }

}
