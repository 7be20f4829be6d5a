/*
 * Checked exception carrying an integer reason code, taken from the constants below, so callers
 * tell failures apart by getReasonCode rather than by subclass or message.
 */
package com.ibm.pdq.cmx;

public class CMXException extends Exception 
{
	private static final long serialVersionUID = 1L;

	// Exception reason codes
	public static final int QUERY_SERVICE_NOT_AVAILABLE = 1;
	public static final int INVALID_CACHED_OBJECT_UPDATE = 2;
	public static final int CONTROLLER_NOT_AVAILABLE = 3;
	public static final int CONTROLLER_NOT_INITIALIZED = 4;
	public static final int UNABLE_TO_LOAD_CLIENT_CACHE_FILE__NO_RW_ACCESS = 5;
	public static final int UNABLE_TO_DISCOVER_PROFILE = 6;
	
	
	public static final int NOT_SUPPORTED = 100;
	public static final int UNABLE_TO_DELETE_CLIENT_CACHE_FILE = 101;
	public static final int UNABLE_TO_CLEAR_SERVER_CACHE = 102;	

	/**
	 * Set once by a constructor and never changed; nothing ties it to the constants above.
	 */
	private int reasonCode_;
	
	public CMXException(int reasonCode)
	{
		reasonCode_ = reasonCode;
	}
	
	/**
	 * Keeps the underlying failure as the cause while still recording which reason code applies.
	 */
	public CMXException(Throwable cause, int reasonCode)
	{
		super(cause);
		reasonCode_ = reasonCode;
	}

	public int getReasonCode()
	{
		return reasonCode_;
	}
}
