/*
 * Static factories that build the package's exceptions, each stamped with the same hard-coded
 * version string, then optionally post-process them. Post-processing has two steps whose order
 * matters: correctStackTrace first strips leading ExceptionFactory frames, then logException
 * records the exception at FINE, taking its source class and method from the new first frame, so
 * the log names the real caller. Variants named NoLog or NoLogging skip logging, and
 * createDataRuntimeExceptionForToolsNoLog skips both steps. Only the runtime-only
 * DataRuntimeException factory also dumps the log ring buffer.
 */
package com.ibm.pdq.runtime.exception;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jdt.core.dom.ASTNode;

public class ExceptionFactory {
	
	/*-------------------------------------------------------------------
	* This class contains a set of static methods to handle the
	* following dimensions around exceptions:
	*
	* DataRuntimeException vs. GenerationException
	* Runtime-only vs. Tools-only vs. Runtime/Tools-combined  
	* Logging vs. non-Logging
	* correctStackTrace or not
	*-------------------------------------------------------------------*/
	
	private static final String thisClassName = ExceptionFactory.class.getName();

    /*
     * DataRuntimeException Factory Methods
     */
	
    public static DataRuntimeException createDataRuntimeExceptionForRuntimeOnly(Data data,
                                                                                String exceptionMessage,
                                                                                Throwable exceptionCause,
                                                                                int exceptionLocation) {
        DataRuntimeException dataRuntimeException;
        // Uses the protected four-argument constructor, so the given location is kept rather than
        // the 0 the public constructors report.
        dataRuntimeException = new DataRuntimeException(exceptionMessage, exceptionCause, exceptionLocation,
                                                        "3.300.29");

        // Must run before logging, because logException reads the source class and method from the
        // first stack frame, which after stripping is this factory's caller.
        correctStackTrace(dataRuntimeException);
        // The Data's own logger is used when it has one, otherwise the global Log logger.
        logException(data, dataRuntimeException);

        // if the Exception cause is loggable, dump the ring buffer of traces.
        if (Log.isLoggable(exceptionCause))
            Log.dumpRingBuffer(exceptionCause);
        return dataRuntimeException;
    }
    
    public static LicenseException createLicenseExceptionForRuntimeOrTools(String exceptionMessage,
                                                                           Throwable exceptionCause,
                                                                           int exceptionLocation) {
        LicenseException licenseException;
        licenseException = new LicenseException(exceptionMessage, exceptionCause, exceptionLocation,
                                                "3.300.29");

        correctStackTrace(licenseException);
        // No Data exists here, so logging falls back to Log.getLogger(); if that returns null
        // nothing is logged.
        logException((Data) null, licenseException);
        return licenseException;
    }
    
	
    public static DataRuntimeException createDataRuntimeExceptionForToolsOnly(String exceptionMessage, Throwable exceptionCause, int exceptionLocation) {

        DataRuntimeException dataRuntimeException;

        dataRuntimeException = new DataRuntimeException(exceptionMessage, exceptionCause, exceptionLocation, "3.300.29");

        correctStackTrace(dataRuntimeException);
        logException((Data)null, dataRuntimeException);
        return dataRuntimeException;
    }

	/**
	 * Neither strips stack frames nor logs, so the returned trace still begins at this factory
	 * method.
	 */
	public static DataRuntimeException createDataRuntimeExceptionForToolsNoLog(String exceptionMessage, Throwable exceptionCause, int exceptionLocation) {

		DataRuntimeException dataRuntimeException;

		dataRuntimeException = new DataRuntimeException(exceptionMessage, exceptionCause, exceptionLocation, "3.300.29");

		return dataRuntimeException;
	}	
	
    public static DataRuntimeException createDataRuntimeExceptionForRuntimeOnlyNoLogging(String exceptionMessage, Throwable exceptionCause, int exceptionLocation) {

        DataRuntimeException dataRuntimeException;

        dataRuntimeException = new DataRuntimeException(exceptionMessage, exceptionCause, exceptionLocation, "3.300.29");

        correctStackTrace(dataRuntimeException);
        return dataRuntimeException;
    }

    public static DataRuntimeException createDataRuntimeExceptionForToolsOnlyNoLogging(String exceptionMessage, Throwable exceptionCause, int exceptionLocation) {

        DataRuntimeException dataRuntimeException;

        dataRuntimeException = new DataRuntimeException(exceptionMessage, exceptionCause, exceptionLocation, "3.300.29");

        correctStackTrace(dataRuntimeException);
        return dataRuntimeException;
    }

	public static UpdateManyException createUpdateManyExceptionForRuntimeOnly(Data data, String exceptionMessage, Throwable exceptionCause, int exceptionLocation, int[] updateCounts, int[][] heteroUpdateCounts) {

		UpdateManyException updateManyException;

		// Both count arrays go to the UpdateManyException constructor without any check here.
		updateManyException = new UpdateManyException(exceptionMessage, exceptionCause, exceptionLocation, "3.300.29", updateCounts, heteroUpdateCounts);

		correctStackTrace(updateManyException);
		logException(data, updateManyException);
		return updateManyException;
	}

	/*
	 * GenerationException Factory Methods
	 */

	public static GenerationException createGenerationExceptionForToolsOnly(String        exceptionMessage,
                                                                             Throwable     exceptionCause,
                                                                             int           exceptionLocation,
                                                                             ASTNode       node,
                                                                             MethodInfo    methodInfo) {

        GenerationException generationException;

        // The AST node and method metadata go to GenerationException with the message; logging
        // uses the global logger since no Data is supplied.
        generationException = new GenerationException(exceptionMessage, exceptionCause, exceptionLocation, "3.300.29", node, methodInfo);

        correctStackTrace(generationException); 
        logException((Data)null, generationException);
        return generationException;
    }

	/*
	 * DataSQLException Factory Methods
	 */
	public static DataSQLException createDataSQLExceptionForRuntimeOnly(String exceptionMessage, Throwable exceptionCause, int exceptionLocation) {

		DataSQLException dataSQLException;

		// Uses the constructor that calls initCause unconditionally and sets no SQL state or error
		// code; this variant is not logged.
		dataSQLException = new DataSQLException(exceptionMessage, exceptionCause, exceptionLocation);

		correctStackTrace(dataSQLException);
		return dataSQLException;
	}

	/**
	 * Strip the leading stack trace entries of the given exception that represent
	 * ExceptionFactory methods.
	 */
	private static void correctStackTrace(Throwable exception) {

		/* Determine the location of the first non ExceptionFactory stack trace element. */
		StackTraceElement oldStackTrace[] = exception.getStackTrace();
		int               location;

		// Skips every leading frame whose class is ExceptionFactory and stops at the first other
		// frame, so later factory frames are kept. Example: frames [ExceptionFactory,
		// ExceptionFactory, Caller, Main] stop at location 2.
		for (location = 0; (location < oldStackTrace.length) && thisClassName.equals(oldStackTrace[location].getClassName()); location++) {
			/* No need for more loop body code. */
		}

		// New length is old length minus stripped frames, e.g. 4 − 2 = 2, leaving Caller and Main;
		// if every frame is a factory frame the new trace is empty.
		StackTraceElement newStackTrace[] = new StackTraceElement[oldStackTrace.length - location];

		System.arraycopy(oldStackTrace, location, newStackTrace, 0, newStackTrace.length);
		exception.setStackTrace(newStackTrace);
	}

	// Log exception for diagnostic purposes.
    public static void logException(Data data, Throwable exception) {
        // The Data's logger is preferred, then the global Log logger; if both are null the
        // exception is not logged.
        Logger logger = null;
        
        if (null != data)
            logger = data.getLogger();
        
        if (null == logger)
            logger = Log.getLogger();

        if (null != logger)
            logException(logger, exception);
    }

	/**
	 * Forces the message to be built before logging, which for a DataRuntimeException also fills
	 * its cached message, then logs only when FINE is enabled.
	 */
	public static void logException(Logger logger,  Throwable exception) {
		String sourceClassName;
		String sourceMethodName;

		// Build the exception message before logging.
		exception.getMessage();
				
		Level exceptionLogLevel = Level.FINE;

		// Always log at FINE level.
		if ((null != logger) && logger.isLoggable(exceptionLogLevel)) {

			sourceClassName  = "";
			sourceMethodName = "";

			StackTraceElement[] stackTrace         = exception.getStackTrace();
			// After correctStackTrace this frame is the factory's caller, which supplies the logp
			// source names; both stay empty strings otherwise.
			StackTraceElement   firstStackTraceElement = stackTrace[0];

			if ((null != stackTrace) && (null != firstStackTraceElement)) {
				sourceClassName = firstStackTraceElement.getClassName();
				sourceMethodName = firstStackTraceElement.getMethodName();
			}

			// Logs the literal text THROW with the exception attached as the thrown parameter, so
			// handlers can print its message and stack trace.
			logger.logp(exceptionLogLevel, sourceClassName, sourceMethodName, "THROW", exception);
		}

		return;
	}

	/**
	 * Method to create the SQLException with more descriptive message
	 * returns new SQLException or propagates the cause if it is an SQLException.
	 */
    public static SQLException createDataSQLExceptionForOptimizer ( Object origin,
                                                                    String message,
                                                                    String inputSqlState, 
                                                                    Throwable cause, 
                                                                    int exceptionLocation)
    {
        SQLException sqlException = null;
        // An existing SQLException cause is returned unchanged, so message, inputSqlState and
        // exceptionLocation are ignored and its stack trace is not altered.
        if ((cause != null) && (cause instanceof SQLException))
        {        
           sqlException = (SQLException) cause;
        } else {
		    // The same -99999 that DataRuntimeException.getErrorCode reports when its cause is not
		    // an SQLException.
		    int errorCode = -99999;
	        String sqlState = inputSqlState;
	        // The five-argument constructor sets SQL state and error code, and calls initCause
	        // only for a non-null cause.
	        sqlException = new DataSQLException (message, sqlState, errorCode, cause, exceptionLocation);
            correctStackTrace(sqlException);
        }
        // Both branches log through the global logger, since no Data is given.
        logException((Data) null, sqlException);
        return sqlException;
    }
}
