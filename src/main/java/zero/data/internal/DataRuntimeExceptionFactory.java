package zero.data.internal;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;

/**
 * Makes the runtime's DataRuntimeException for the data layer, which logs through its own
 * loggers, so these are not logged here.
 */
public class DataRuntimeExceptionFactory {

	/** The data layer's throw sites carry no location numbers of their own. */
	private static final int LOCATION = 0;

	public static DataRuntimeException create(String message) {
		return create(message, null);
	}

	public static DataRuntimeException create(Throwable cause) {
		return create(null, cause);
	}

	public static DataRuntimeException create(String message, Throwable cause) {
		// Uses the variant that does not log, because the data layer reports through its own
		// loggers. The location is always 0.
		return ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(message, cause, LOCATION);
	}

}
