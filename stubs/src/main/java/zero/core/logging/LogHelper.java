/*
 * Builds one LogRecord from the message key, with the logger's name and resource bundle, the
 * source, parameters and exception; the shorter overloads pass null for what they omit, and levels
 * the logger won't log are skipped.
 */
package zero.core.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Stand-in for the web framework's logging helper: logs a message key with its parameters and
 * an optional exception through the given logger, whose resource bundle turns the key into text.
 */
public class LogHelper {

	public static void log(Logger logger, Level level, String className, String methodName, String key) {
		log(logger, level, className, methodName, key, (Object[]) null, null);
	}

	public static void log(Logger logger, Level level, String className, String methodName, String key, Object param) {
		log(logger, level, className, methodName, key, new Object[] { param }, null);
	}

	public static void log(Logger logger, Level level, String className, String methodName, String key, Object[] params) {
		log(logger, level, className, methodName, key, params, null);
	}

	public static void log(Logger logger, Level level, String className, String methodName, String key, Throwable thrown) {
		log(logger, level, className, methodName, key, (Object[]) null, thrown);
	}

	public static void log(Logger logger, Level level, String className, String methodName, String key, Object[] params, Throwable thrown) {
		if (!logger.isLoggable(level)) return;
		LogRecord record = new LogRecord(level, key);
		record.setLoggerName(logger.getName());
		record.setResourceBundle(logger.getResourceBundle());
		record.setResourceBundleName(logger.getResourceBundleName());
		record.setSourceClassName(className);
		record.setSourceMethodName(methodName);
		record.setParameters(params);
		record.setThrown(thrown);
		logger.log(record);
	}
}
