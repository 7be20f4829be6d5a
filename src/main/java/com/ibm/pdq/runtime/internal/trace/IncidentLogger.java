package com.ibm.pdq.runtime.internal.trace;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides tracing for execution errors and failures of a pureQuery program. 
 *
 */
public class IncidentLogger extends Logger {
	
	private static final String copyrightNotice = "\u00a9 Copyright Example Corp. 2006, 2007"; //$NON-NLS-1$
	
	static Hashtable<String, FileHandler> fileHandlers = new Hashtable<String, FileHandler>();
	
	private static long exceptionIdSequence = 0;
	
	/**
	 * Closes the file handlers at JVM shutdown.
	 */
	static {
		 
		/**
		 * Add shutdown hook to close the file handlers which are initialized during runtime.
		 */
		try {
			// Handlers cached in fileHandlers are otherwise never closed, so the formatter's tail
			// would not be written at exit.
			Runtime.getRuntime().addShutdownHook(new Thread(new FileHandlerCloser()));
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
	}
	
	/**
	 * Closes the file handlers which where initialized at runtime.
	 *
	 */
	public static class FileHandlerCloser implements Runnable {

		public void run() {
			Iterator<FileHandler> handlers = fileHandlers.values().iterator();
			while (handlers.hasNext()) {
				// Each handler is closed in its own try so one failure does not stop the rest from
				// closing.
				try {
					FileHandler fileHandler = handlers.next();
					fileHandler.close();
				} catch (Throwable ex) {
					ex.printStackTrace(System.err);
				}
			}
		}
	}
	
	/**
	 * Constructs an <code>IncidentLogger</code> object for tracing query execution.
	 */
	public IncidentLogger() {
		// A null resource bundle name means messages are logged as plain text without
		// localization.
		super("com.ibm.pdq.incidentlogger", null);		 //$NON-NLS-1$
	}
	
	/*
	 * Logs a monitor incident with the timing values read reflectively from the system monitor.
	 */
	public void logMonitorIncident(Data dataInstance, String sourceMethod, StatementDescriptor statementDescriptor, Object systemMonitor, long queryElapsedTimeMax) throws Exception {
		StatementDescriptorImpl stmtDescImpl = null;
		
		// We know this is a StatementDescriptorImpl object.
		stmtDescImpl = (StatementDescriptorImpl)statementDescriptor;
			
		try {	
			
			DateFormat formatter = new SimpleDateFormat("MM-dd-y HH:mm:ss:SSS"); //$NON-NLS-1$
			Date date = new Date();
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());

			StringBuilder sb = new StringBuilder();
			// The increment is unsynchronized, so concurrent incidents may share or skip a token
			// value.
			sb.append("\t<incident token=\"").append(Long.toString(++exceptionIdSequence)).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			date = cal.getTime();
			
			//set time zone on the date formatter
			formatter.setTimeZone(TimeZone.getDefault());
			
			// format and display the time
			String dateTimeText = formatter.format(date);
			
			sb.append("\t\t<incidentTime> \"").append(dateTimeText).append("</incidentTime>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sb.append("\t\t<type>\"Monitor\"</type>\n");  //$NON-NLS-1$ 
			sb.append("\t\t\t<detail message = \"Actual query elapsed time exceeded specified monitor policy value.\">\n");  //$NON-NLS-1$ 
			sb.append("\t\t\t<monitorPolicyThreshold>\"").append(queryElapsedTimeMax).append(" milliseconds\"</monitorPolicyThreshold>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			// The monitor methods are looked up by name at runtime and each must return a Long; a
			// missing method or other type throws and is rethrown after printing.
			Method reflectedGetApplicationTimeMillisMethod = systemMonitor.getClass().getMethod("getApplicationTimeMillis"); //$NON-NLS-1$
			long actualQueryElapsedTime = ((Long)reflectedGetApplicationTimeMillisMethod.invoke(systemMonitor)).longValue();
			sb.append("\t\t\t<actualQueryElapsedTime>\"").append(actualQueryElapsedTime).append(" milliseconds\"</actualQueryElapsedTime>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
			Method reflectedGetServerTimeMicrosMethod = systemMonitor.getClass().getMethod("getServerTimeMicros");  //$NON-NLS-1$
			long serverTimeMicros = ((Long)reflectedGetServerTimeMicrosMethod.invoke(systemMonitor)).longValue();
			sb.append("\t\t\t<timeInDataServerEngine>\"").append(serverTimeMicros).append(" microseconds\"</timeInDataServerEngine>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			Method reflectedGetNetworkIOTimeMicrosMethod = systemMonitor.getClass().getMethod("getNetworkIOTimeMicros");  //$NON-NLS-1$
			// Network time is reported with server time removed. For example, 5000 network micros
			// and 3000 server micros give 2000.
			long networkTimeMicros = ((Long)reflectedGetNetworkIOTimeMicrosMethod.invoke(systemMonitor)).longValue() - serverTimeMicros;
			sb.append("\t\t\t<timeInNetworkCommunication>\"").append(networkTimeMicros).append(" microseconds\"</timeInNetworkCommunication>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
			Method reflectedGetCoreDriverTimeMicrosMethod = systemMonitor.getClass().getMethod("getCoreDriverTimeMicros");  //$NON-NLS-1$
			// Driver time subtracts the derived network time, not the raw network reading. For
			// example, 9000 driver micros minus 2000 gives 7000.
			long driverTimeMicros = ((Long)reflectedGetCoreDriverTimeMicrosMethod.invoke(systemMonitor)).longValue() - networkTimeMicros;
			sb.append("\t\t\t<timeInDriverCode>\"").append(driverTimeMicros).append(" microseconds\"</timeInDriverCode>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			sb.append("\t\t\t</detail>\n");  //$NON-NLS-1$ 
			
			sb.append("\t\t\t<collection name=\"").append(stmtDescImpl.getCollection()).append("\"> </collection>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sb.append("\t\t\t<program name=\"").append(stmtDescImpl.getPackageName()).append("\"> </program>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			sb.append("\t\t\t<method signature=\"").append(statementDescriptor.getMethodNameAndParameterTypesString()).append("\">\n"); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
			sb.append("\t\t\t<dynamicSQLString><![CDATA[").append(statementDescriptor.getProcessedSql()).append("]]></dynamicSQLString>\n"); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$				
			sb.append("\t\t\t</method>\n"); //$NON-NLS-1$

			sb.append("\t</incident>\n"); //$NON-NLS-1$
				
			// Logged at FINER, so the entry is written only when the logger level allows it;
			// configureIncidentLogger sets ALL when a file is named.
			log(Level.FINER, sb.toString());
				
		} catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	public void logExceptionIncident(Data dataInstance, String sourceMethod, StatementDescriptor statementDescriptor, Exception incidentException) {
		
		try {	
			StringBuilder sb = new StringBuilder();
			// Reuses the current sequence value without incrementing, so this entry carries the
			// token of the latest monitor incident, or 0 if none.
			sb.append("<incident token=\"").append(Long.toString(exceptionIdSequence)).append("\">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sb.append("\t<methodDescriptor name=\"").append(statementDescriptor.getMethodNameAndParameterTypesString()).append("\">\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sb.append("\t\t<dynamicSQL><![CDATA[").append(statementDescriptor.getProcessedSql()).append("]]></dynamicSQL>\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sb.append("\t</methodDescriptor>\n");  //$NON-NLS-1$ 
			sb.append("</incident>\n");  //$NON-NLS-1$ 
			
			log(Level.FINER, sb.toString());
				
		} catch(Exception ex) {
			// Failures are printed and swallowed so logging an exception incident never throws to
			// the caller.
			ex.printStackTrace();
		}
	}
	
	public static FileHandler getHandler(String fileName) throws Exception {
		// Locks the table so two threads cannot both open a FileHandler for the same name.
		synchronized (fileHandlers) {
			FileHandler fileHandler = fileHandlers.get(fileName);
			if (fileHandler == null) {
				
				try {
					// Opens in non-append mode, so an existing file is overwritten the first time
					// its name is used in this JVM.
					fileHandler = new FileHandler(fileName, false);
				} catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}
				fileHandlers.put(fileName, fileHandler);
			}
			
			return fileHandler;
		}
	}
}
