/*
 * A SQLException whose full message is fixed at construction by a static helper: it prefixes a
 * [pdq][location][version] header, appends the cause, then masks JDBC URL passwords over the whole
 * text. DataRuntimeException instead builds its message lazily in getMessage.
 */
package com.ibm.pdq.runtime.exception;

import com.ibm.pdq.runtime.internal.StaticProfileConstants;

import java.sql.SQLException;

public class DataSQLException extends SQLException {
	private static final long serialVersionUID = 1L;
	//Location where the exception originates.
	private int               exceptionLocation_;

	protected static final String messageDelimiter_ = ";  ";

	protected DataSQLException(String message, Throwable cause, int exceptionLocation) 
	{ 
		// The message must be computed in a static method because the superclass constructor call
		// has to come first.
		super(getDataSQLExceptionMessage(message, cause, exceptionLocation));
		
		initCause(cause);
		
		exceptionLocation_ = exceptionLocation;
	}

	protected DataSQLException(String message, String SQLState, int errorCode, Throwable cause, int exceptionLocation)
	{
		super(getDataSQLExceptionMessage(message, cause, exceptionLocation), SQLState, errorCode);
		
		exceptionLocation_ = exceptionLocation;
		
		if(null != cause)
		{
			// Skipping initCause for a null cause leaves the cause uninitialized, so it can still
			// be set once later.
			initCause(cause);
		}
	}
	
	/**
	 * @return the exceptionLocation
	 */
	public int getExceptionLocation()
	{
		return exceptionLocation_;
	}	
	
    private static String getDataSQLExceptionMessage(String message, Throwable cause, int exceptionLocation)
	{
		// Add version, new message info
    	StringBuilder returnMessage = new StringBuilder();
		returnMessage.append("[pdq][").append(exceptionLocation).append("][").append("3.300.29").append("] ");
		returnMessage.append(message);
		
		if(null != cause)
		{
			returnMessage.append(messageDelimiter_).append("Caused by: ");
			// Appends cause.toString(), which holds the cause's class name and message, so masking
			// also covers text coming from the cause.
			returnMessage.append(cause);		
		}
		
		//Mask the messages after the statement is complete
		return StaticProfileConstants.maskJdbcURLPasswords(returnMessage.toString());
	}
}
