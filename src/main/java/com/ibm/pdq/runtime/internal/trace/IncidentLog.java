/*
 * Supplies one lazily built incident logger: getLogger creates it once, parents it to the logger
 * named INCIDENT_LOGGER_NAME so records also reach that logger's handlers, and
 * configureIncidentLogger adds an XML file handler when a file name property is set.
 */
package com.ibm.pdq.runtime.internal.trace;

import com.ibm.pdq.runtime.internal.db.DataProperties;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IncidentLog {

	private static final String copyrightNotice = "\u00a9 Copyright Example Corp. 2006, 2007"; //$NON-NLS-1$
	private static final String productName = "pureQuery"; //$NON-NLS-1$
	private static IncidentLogger incidentLogger;
	
	public static String INCIDENT_LOGGER_NAME = "com.ibm.pdq.incident"; //$NON-NLS-1$
			
	/**
	 * Failures are only printed to standard error; if the properties lookup throws, null is
	 * returned and a later call retries.
	 */
	public static IncidentLogger getLogger() {
		if (incidentLogger == null) {
			try {
				Properties properties = DataProperties.getSingleInstance().getProperties();			
				Logger pdqIncidentLogger = Logger.getLogger(INCIDENT_LOGGER_NAME);
				
				incidentLogger = new com.ibm.pdq.runtime.internal.trace.IncidentLogger();
				incidentLogger.setParent(pdqIncidentLogger);
				incidentLogger.setUseParentHandlers(true);
				configureIncidentLogger(incidentLogger, properties);
			} catch (Exception ex) {
				System.err.println("Unable to initialize " + IncidentLog.productName + " Incident Logger.");  //$NON-NLS-1$//$NON-NLS-2$
				ex.printStackTrace(System.err);
			}
		}
		return incidentLogger;
	}
	
	/**
	 * A non-null value here makes getLogger return it without any property-based configuration.
	 */
	static void setLogger(IncidentLogger useThisLogger) {
		incidentLogger = useThisLogger;
	}
	
	public static void configureIncidentLogger(IncidentLogger logger, Properties properties) throws IOException,
			NumberFormatException, Exception {

		FileHandler fileHandler = null;

		String incidentLogFileName = properties.getProperty("pdq.incident.file.name"); //$NON-NLS-1$

		// Without this property no handler is added and the logger's level is left unchanged.
		if (incidentLogFileName != null) {
			fileHandler = IncidentLogger.getHandler(incidentLogFileName);
			if (fileHandler != null) {
				fileHandler.setLevel(Level.ALL);
				fileHandler.setFormatter(new XMLIncidentFormatter());
				logger.addHandler(fileHandler);
			}
			logger.setLevel(Level.ALL);
		}
	}
}
