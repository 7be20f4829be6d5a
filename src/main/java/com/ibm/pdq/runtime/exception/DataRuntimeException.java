package com.ibm.pdq.runtime.exception;

import com.ibm.pdq.runtime.internal.BuildVersion;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;

import java.sql.SQLException;

/**
 * Unchecked data-access exception. Its message is prefixed with product, location and version, and
 * carries the cause's text. Exceptions can be chained through nextException_ independently of
 * getCause.
 */
public class DataRuntimeException extends RuntimeException
{
	private static final long  serialVersionUID = -4874351091795075279L;

	/**
	 * Next DataRuntimeException
	 */
	private DataRuntimeException             nextException_ = null;

	/**
	 * Message passed to the exception, with JDBC URL passwords masked, before the additions made in getMessage for the version, location and caused by information.
	 */
	private final String rawMessage_;

	/**
	 * Location where the exception originates.
	 */
	private final int exceptionLocation_;

	/**
	 * getMessage adds additional information to the passed in message such as 1) product name 2) exception location 3) version of product 4) location information 5) Caused by 
	 * 
	 * This holds the message returned by getMessage for this instance.
	 */
	private String dataRuntimeExceptionMessage_;

	/**
	 * getMessage adds additional information to the passed in message such as 1) product name 2) exception location 3) version of product 4) location information
	 * 
	 * It does not add Caused by.
	 */
	private String dataRuntimeExceptionMessageWithoutCausedBy_;

	protected final String productVersion_;

	protected static final String messageDelimiter_ = ";  ";

	private static final String productNameAbbreviation_ = "pdq";

	/**
	 * The message is masked once, here, so every message built later starts from the masked text.
	 * The cause goes to super so getCause returns it.
	 */
	protected DataRuntimeException(String message, Throwable cause, int exceptionLocation, String productVersion)
	{
		super(cause);
		
		//Mask passwords in the message
		rawMessage_ = StaticProfileConstants.maskJdbcURLPasswords(message);
		exceptionLocation_ = exceptionLocation;
		productVersion_ = productVersion;
	}
	
	/**
	 * For callers that have no exception location: it is reported as 0.
	 */
	public DataRuntimeException(String message, Throwable cause)
	{
		this(message, cause, 0, BuildVersion.version);
	}

	public DataRuntimeException(String message)
	{
		this(message, null);
	}

	public DataRuntimeException(Throwable cause)
	{
		this(null == cause ? null : cause.getMessage(), cause);
	}

	protected DataRuntimeException(String message, SQLException cause, int exceptionLocation, String productVersion) 
	{
		// Delegates so that masking and field setup happen in one place for both overloads.
		this(message, (Throwable)cause, exceptionLocation, productVersion);
		if (null != cause)
		{
			cause.getMessage();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage()
	{
		// Both strings are built and stored together on the first call and reused afterwards. A
		// later change in what getLocationInformation returns is therefore not reflected.
		if(null != dataRuntimeExceptionMessage_  && null != dataRuntimeExceptionMessageWithoutCausedBy_)
		{
			return dataRuntimeExceptionMessage_;
		}
		
		Throwable cause = this.getCause();
		
		//Append version information
		StringBuilder returnMessage = new StringBuilder();
		// For location 12, version "3.300.29" and message "x", the prefix plus message is
		// "[pdq][12][3.300.29] x".
		returnMessage.append('[').append(productNameAbbreviation_).append(']');
		returnMessage.append('[').append(exceptionLocation_).append(']');
		returnMessage.append('[').append(productVersion_).append(']');
		returnMessage.append(' ');

		//Append passed in masked message
		if(null != rawMessage_ && 0 < rawMessage_.length())
		{
			returnMessage.append(rawMessage_);
		}
		
		//Append getLocationInformation without caused by. Caused by is added only to get message book keeping message
		String locationInformation = getLocationInformation();
		// Null or empty location information adds nothing, not even the delimiter.
		if(null != locationInformation && 0 < locationInformation.length())
		{
			returnMessage.append(messageDelimiter_).append(locationInformation);
		}
		
		// Stored before the caused-by part is added, so an outer exception can embed this text
		// without repeating this exception's own cause.
		dataRuntimeExceptionMessageWithoutCausedBy_ = returnMessage.toString();
		
		//Finish by appending caused by:
		if(null != cause)
		{
			returnMessage.append(messageDelimiter_).append("Caused by: ");
			returnMessage.append(getNameAndMessageOfCauseException(cause));
		}
		
		dataRuntimeExceptionMessage_ = returnMessage.toString();
		return dataRuntimeExceptionMessage_;
	}

	/**
	 * Returns -99999 when the cause is absent or not an SQLException.
	 */
	public Integer getErrorCode()
	{
		Throwable cause = this.getCause();		

		if ((null != cause) && (cause instanceof SQLException))
		{
			return ((SQLException) cause).getErrorCode();
		}

		return 	-99999;
	}

	public String getSQLState()
	{
		Throwable cause = this.getCause();		

		if ((null != cause) && (cause instanceof SQLException))
		{
			return ((SQLException) cause).getSQLState();
		}

		// "FFFFF" marks a missing SQLException cause; getErrorType never sees it, because it
		// checks the cause type first.
		return "FFFFF";
	}

	/**
	 * True only for the timeout/deadlock types and RESOURCE_UNAVAILABLE, and only when the cause
	 * is an SQLException.
	 */
	public boolean isTransient()
	{
		Throwable cause = this.getCause();
		if ((null != cause) && (cause instanceof SQLException))
		{
			ErrorType sqlErrorType = this.getErrorType();
			if ((sqlErrorType == ErrorType.TIMEOUT_OR_DEADLOCK_WITH_ROLLBACK) ||
				(sqlErrorType == ErrorType.TIMEOUT_OR_DEADLOCK_NO_ROLLBACK) ||
				(sqlErrorType == ErrorType.RESOURCE_UNAVAILABLE))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Maps the two-character SQLSTATE class, refined by the vendor error code in some classes, to
	 * an ErrorType. Anything unmatched, including a non-SQL cause, is UNCATEGORIZED_ERROR.
	 */
	public ErrorType getErrorType()
	{
		ErrorType errorType = null;

		// Map the SQL state class code and error code of the cause to an error type.
		Throwable cause = this.getCause();		

		if ((null != cause) && (cause instanceof SQLException))
		{
			Integer sqlError = this.getErrorCode();
			String sqlState  = this.getSQLState();
			String sqlStateClassCode;

			if(null != sqlState)
			{
				sqlStateClassCode = sqlState.substring(0,2);
			}
			else
			{
				// A null SQLSTATE uses class "FF", which matches no branch and so ends up
				// uncategorized.
				sqlStateClassCode = "FF";
			}

			if ("08".equals(sqlStateClassCode))
			{
				errorType = ErrorType.CONNECTION_ERROR;
			}
			else if ("0A".equals(sqlStateClassCode))
			{
				errorType = ErrorType.FEATURE_NOT_SUPPORTED;
			}
			else if ("21".equals(sqlStateClassCode))
			{
				errorType = ErrorType.CARDINALITY_VIOLATION;
			}
			else if ("23".equals(sqlStateClassCode))
			{
				// Within class 23, error code -803 is reported separately from other constraint
				// violations.
				if ( sqlError == -803) {
					errorType = ErrorType.DUPLICATE_ROW_VIOLATION;
				} else {
					errorType = ErrorType.CONSTRAINT_VIOLATION;
				}
			}
			else if ("24".equals(sqlStateClassCode))
			{
				errorType = ErrorType.INVALID_CURSOR_STATE;
			}
			else if ("38".equals(sqlStateClassCode))
			{
				errorType = ErrorType.FUNCTION_ERROR;
			}
			else if ("42".equals(sqlStateClassCode))
			{
				// The third character decides the type. For example, "42501" gives
				// AUTHORIZATION_ERROR and "42601" gives SYNTAX_ERROR.
				if (sqlState.startsWith("5", 2))
				{
					errorType = ErrorType.AUTHORIZATION_ERROR;
				}
				else
				{
					errorType = ErrorType.SYNTAX_ERROR;
				}
			}
			else if ("51".equals(sqlStateClassCode))
			{
				// Only -805 and -818 in class 51 map to STATIC_PACKAGE_NOT_FOUND; other class 51
				// codes stay uncategorized.
				if ((sqlError == -805) || (sqlError == -818))
				{
					// Static package not found or out of date.
					errorType = ErrorType.STATIC_PACKAGE_NOT_FOUND;
				}
				else
				{
					errorType = ErrorType.UNCATEGORIZED_ERROR;
				}
			}
			else if ("54".equals(sqlStateClassCode))
			{
				errorType = ErrorType.LIMIT_EXCEEDED;
			}
			else if ("57".equals(sqlStateClassCode))
			{
				// -911 and -913 are the only codes distinguished here; every other class 57 code
				// counts as RESOURCE_UNAVAILABLE, which isTransient also treats as transient.
				if (sqlError == -911)
				{
					errorType = ErrorType.TIMEOUT_OR_DEADLOCK_WITH_ROLLBACK;
				}
				else if (sqlError == -913)
				{
					errorType = ErrorType.TIMEOUT_OR_DEADLOCK_NO_ROLLBACK;
				}
				else
				{
					errorType = ErrorType.RESOURCE_UNAVAILABLE;
				}
			}
			else
			{
				errorType = ErrorType.UNCATEGORIZED_ERROR;
			}
		}
		else
		{
			errorType = ErrorType.UNCATEGORIZED_ERROR;
		}

		return errorType;
	}

	/**
	 * @return the exceptionLocation
	 */
	public int getExceptionLocation()
	{
		return exceptionLocation_;
	}

	/**
	 * @return the version
	 */
	public String getProductVersion()
	{
		return productVersion_;
	}
	
	protected String getDataRuntimeExceptionMessageWithoutCausedBy()
	{
		if(null == dataRuntimeExceptionMessageWithoutCausedBy_ || 0 < dataRuntimeExceptionMessageWithoutCausedBy_.length())
		{
			//getMessage builds and stores the message without caused by.
			getMessage();
		}
		
		// Used when this exception is the cause of another DataRuntimeException, so only this
		// level's text is embedded.
		return dataRuntimeExceptionMessageWithoutCausedBy_;
	}
	
	/**
	 * Override this in your derived class to return location specific information
	 */
	protected String getLocationInformation()
	{
		//By default no location information is added.
		return null;
	}

	/**
	 * Convenience method to get name:message of the cause exception
	 */
	private String getNameAndMessageOfCauseException(Throwable cause)
	{
		// Always call the instance method for access to all information in a DataRuntimeException.
		if(cause instanceof DataRuntimeException)
		{
			DataRuntimeException dre = (DataRuntimeException)cause;
			// Uses the class name plus the cause's text without its own caused-by. Only one level
			// of cause appears in the message.
			return dre.getClass().getName() + ": " + dre.getDataRuntimeExceptionMessageWithoutCausedBy();
		}
	    // Other throwables contribute their toString text, which is the class name and message.
	    return cause.toString();		
	}

	public DataRuntimeException getNextException()
	{
		return nextException_;
	}

	private void setNextException(DataRuntimeException nextException)
	{
		nextException_ = nextException;
	}

	/**
	 * Appends at the end of the nextException_ chain by walking from this instance. Passing null
	 * leaves the chain unchanged.
	 */
	public void addLastException(DataRuntimeException newException)
	{
		DataRuntimeException currentException = this;
		DataRuntimeException lastException = null;

		do
		{
			lastException = currentException;
			currentException = currentException.getNextException();
		}
		while (currentException != null);

		lastException.setNextException(newException);
		return;
	}
}
