package com.ibm.pdq.tools.internal;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.DataPrintWriter;
import com.ibm.pdq.runtime.internal.trace.GeneratorLogFormatter;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.trace.PrintWriterHandler;
import com.ibm.pdq.tools.DataVersion;

import java.io.File;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provide a logger for tools to use.
 * 
 */
public class ToolsLogger
{
	/**
	 * Thread-local storage 
	 */
	private static final ThreadLocal<ToolsLoggerLocator> locatorThreadLocal =
		new ThreadLocal<ToolsLoggerLocator>();
	
	/**
	 * The name of the tools logger.
	 */
	private static final String TOOLS_LOGGER_NAME = "com.ibm.pdq.tools";
	
	/*
	 * Create the locator for the 'default' thread
	 */
	private static final ToolsLoggerLocator defaultLoggerLocator =
		new ToolsLoggerLocator(null);

	/**
	 * Get the correct the java.util.logging.Logger to use.  We support multiple logging 
	 * contexts on threads within a JVM.  
	 * 
	 * @return the thread specific logger.
	 */
	public final static Logger getLogger()
	{
		// Threads that never configured a logger share the single named default logger.
		ToolsLoggerLocator locator = locatorThreadLocal.get();
		Logger result = (null != locator) ?
			locator.logger_ :
			defaultLoggerLocator.logger_;
		return result;
	}

	/**
	 * Check if one of the utilities is running.  This specifically checks if the thread local logger locator has been set yet.
	 * @return True if one of the utilities is running.
	 */
	public static boolean isAUtilityRunning()
	{
		// This is true once configureLogger has run on this thread, even if it only installed the
		// default locator.
		return null != locatorThreadLocal.get();
	}
	
	/**
	 * Configure the thread specific logger using the given trace file and trace level.
	 * 
	 * @param traceFile The file to write the trace to, or null.
	 * @param traceLevel The trace level, or null.
	 * @param attachDriverManagerLog Whether the DriverManager log should also be written to the trace file.
	 */
	public static synchronized void configureLogger(String traceFile, String traceLevel, boolean attachDriverManagerLog)
	{ 
		try 
		{
			//Get the thread specific logging setup.
			//Could be the default.
			ToolsLoggerLocator locator = locatorThreadLocal.get();
			if(null == locator)
			{
				locator = defaultLoggerLocator;
				// The default locator is stored in the thread-local even when no trace is
				// requested, so isAUtilityRunning reports true from here on.
				locatorThreadLocal.set(locator);
			}
			//Thread specific if it is not default.  It is 
			// up to the caller to cleanup the thread local.
			if(locator.isDefaultLogger_ &&  (null != traceFile || null != traceLevel)) 
			{
				locator = new ToolsLoggerLocator(Logger.getAnonymousLogger());
    			locatorThreadLocal.set(locator);

				Logger logger = locator.logger_;

				Level level = Log.getLevelFromPropertyValue(traceLevel);

				// The file branch needs both a file and a level other than OFF. A trace level with
				// no usable file falls to the console branch, and a file with no level does
				// nothing.
				if (traceFile != null && level != null && !Level.OFF.equals(level)) 
				{
					File file = new File(traceFile);
					File dir = file.getParentFile();

					if (dir != null) 
					{
						// The parent directories are created so that opening the trace file does
						// not fail on a new path.
						dir.mkdirs();
					}
					
					locator.printWriterForDriverTrace_ = DataLogger.getPrintWriter(traceFile, true);
					// The print writer can be shared, so its user count is raised here. Cleanup
					// only closes it once the count drops below 1.
					locator.printWriterForDriverTrace_.incrementUserCount();
     				locator.fileHandlerUsed = new PrintWriterHandler(locator.printWriterForDriverTrace_);
					
					locator.fileHandlerUsed.setFormatter(new GeneratorLogFormatter());
					logger.addHandler(locator.fileHandlerUsed);				
					
					if(level != logger.getLevel())  
					{
						locator.fileHandlerUsed.setLevel(level);
						logger.setLevel(level);
					}
				} 
				else if (traceLevel != null) 
				{
					Handler[] handlers = logger.getHandlers();
					boolean found = false;

					for (int i=0; i<handlers.length; i++) 
					{
						// An existing ConsoleHandler is reused, so repeated configuration does not
						// duplicate console output.
						if (handlers[i] instanceof ConsoleHandler) 
						{
							handlers[i].setLevel(level);
							found = true;
							break;
						}
					}

					if (!found) 
					{
						ConsoleHandler consoleHandler = new ConsoleHandler();
						consoleHandler.setFormatter(new GeneratorLogFormatter());
						consoleHandler.setLevel(level);
						logger.addHandler(consoleHandler);
					}

					if(level != logger.getLevel()) 
					{
						logger.setLevel(level);
					}    
				}
				logger.log(Level.CONFIG, DataVersion.getConfiguration());
				logger.log(Level.CONFIG, DataLogger.getPmrStamp());
				// The DriverManager log is only redirected when a file writer exists; with
				// console-only tracing it stays untouched.
				attachDriverManagerLog(locator, attachDriverManagerLog);
			}
		} 
		catch (PrivilegedActionException e) 
		{
			// Configuration failures are printed and swallowed, so a bad trace setting never stops
			// the tool.
			e.printStackTrace();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Cleanup the thread-local logger locator.
	 * 
	 * @param connectionFromODSTooling The connection from ODSTooling to detach the logger from.
	 */
	public static synchronized void cleanupLoggerAndDetachDriverManagerLogAndConnectionLog(Connection connectionFromODSTooling)
	{
		ToolsLoggerLocator locator = locatorThreadLocal.get();
		// The shared default logger is never torn down, so threads that did not configure tracing
		// are not affected.
		if (null != locator && !locator.isDefaultLogger_)
		{
			//Clean up the thread-local
			try
			{
				locatorThreadLocal.set(null);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			
			//Detach the DriverManager log
			try
			{
				// Each cleanup step has its own try block, so one failure does not leave the later
				// steps undone.
				detachDriverManagerLog(locator);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}

			//Detach the connection log
			try
			{
				if (null != connectionFromODSTooling)
					detachConnectionLog(locator, connectionFromODSTooling);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			
			//Do final tools logger cleanup
			if (null != locator.fileHandlerUsed)
			{
				try
				{
					locator.fileHandlerUsed.close();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
 				try
    			{
	   				locator.logger_.removeHandler(locator.fileHandlerUsed);
    			}
    			catch (Throwable t)
    			{
    				t.printStackTrace();
    			}
    			try
       			{
    				// The shared print writer is closed and removed only when no other user is
    				// left.
    				if (1 > locator.printWriterForDriverTrace_.decrementUserCount())
    					DataLogger.closeAndRemoveDataPrintWriter(locator.printWriterForDriverTrace_);
       			}
       			catch (Throwable t)
    			{
    				t.printStackTrace();
    			}
			}
		}
	}
	
	/*
	 * Tells the DriverManager that it should write all of its trace information
	 * to the tools trace writer, remembering the previous DriverManager log writer.
	 */
	private static void attachDriverManagerLog(ToolsLoggerLocator locator, boolean attachDriverManagerLog)
	{
		if (attachDriverManagerLog && locator.printWriterForDriverTrace_ != null)
		{	
			// The previous writer is saved so detachDriverManagerLog can restore it. Attaching
			// twice on one locator would overwrite the saved writer with the tools writer.
			locator.oldDriverManagerLogWriter_ = DriverManager.getLogWriter();
			locator.isDriverManagerLogSet = true;
			DriverManager.setLogWriter(locator.printWriterForDriverTrace_);
		}
	}
	
	/*
	 * Returns the DriverManager to it's original state, before the last
	 * invocation of attachDriverManagerLog().
	 */
	private static void detachDriverManagerLog(ToolsLoggerLocator locator)
	{
		if (locator.isDriverManagerLogSet)
		{
			// DriverManager's log writer is global, so this restores output for the whole JVM, not
			// just this thread.
			DriverManager.setLogWriter(locator.oldDriverManagerLogWriter_);
			locator.oldDriverManagerLogWriter_ = null;
			locator.isDriverManagerLogSet = false;
		}
	}
	
    /**
     * Attempt to attach the connection log, if a trace writer has been configured.
     * 
     * @param con The connection to attach a log to.
     */
    public static void attachConnectionLog(Connection con)
    {
    	ToolsLoggerLocator locator = locatorThreadLocal.get();
    	//This will be non null if one of the tools are running. 
        if(null != locator && !locator.isDefaultLogger_)
        {
			if(locator.printWriterForDriverTrace_!=null)
			{
		    	//If a DataPrintWriter is set, then attach it.
		        try
		        {
		            attachConnectionLogForJcc(locator, con);
		        }
		        //We may be running without JCC
		        catch (NoClassDefFoundError e)
		        {
		            // Without the JCC classes there is nothing to attach, so this returns quietly.
		            return;
		        }
		        //Use the catch-all after the other explicit catch blocks for any other errors, so we don't halt the program.
		        catch (Throwable t)
		        {
		            t.printStackTrace();
		        }
			}
        }
    }
	
	/*
	 * Detach the connection log from a specific connection
	 */
	private static void detachConnectionLog(ToolsLoggerLocator locator, Connection con)
	{			
		try
		{			
			detachConnectionLogForJcc(locator, con);
		}
		//We may be running without JCC
		catch (NoClassDefFoundError e)
		{
			return;
		}
		//Use the catch-all after the other explicit catch blocks for any other errors, so we don't halt the program.
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}		
	
    /**
     * Indicate that the configured trace PrintWriter is where any JCC logging of the connection should be sent.  
     * 
     * @param con The connection to associate the PrintWriter to.
     * @throws SQLException
     */
    private static void attachConnectionLogForJcc(ToolsLoggerLocator locator, Connection con) throws SQLException
    {
	    //If we configured a trace writer, then hook all connections up to that trace writer.
	    if (null != con && con instanceof DB2Connection)
	    {
	        // Only one earlier writer is kept per locator, so restoring is only correct for the
	        // last connection that was attached.
	        locator.oldJccConnectionLogWriter_ = ((DB2Connection)con).getJccLogWriter();
	        locator.isJccConnectionLogSet = true;
	        ((DB2Connection)con).setJccLogWriter(locator.printWriterForDriverTrace_);
	    }
    }

	/*
     * Detach the connection log from the provided connection that is provided. It is 
     * assumed the connection was attached before the call.
     */
	private static void detachConnectionLogForJcc(ToolsLoggerLocator locator, Connection con) throws SQLException
    {
        //Revert to older value.
        if (null != con && locator.isJccConnectionLogSet && con instanceof DB2Connection)
        {
            ((DB2Connection)con).setJccLogWriter(locator.oldJccConnectionLogWriter_);
            //Clear out the old value, since we are done with it.
            locator.oldJccConnectionLogWriter_ = null;
            locator.isJccConnectionLogSet = false;
        }
    }
    
    protected static class ToolsLoggerLocator
    {
    	ToolsLoggerLocator(Logger logger)
    	{
    		if (null == logger)
    		{
    			//We have a default logger that goes for all other threads not using the tools
    			isDefaultLogger_ = true;
    			logger_ = Logger.getLogger(TOOLS_LOGGER_NAME);
    		}
    		else
    		{
    			isDefaultLogger_ = false;
    			logger_ = logger;
    		}
			//Do not delegate to parent handlers.
    		AccessController.doPrivileged(new PrivilegedAction<Logger>() 
    		{
    			public Logger run() 
    			{
        			logger_.setUseParentHandlers(false);
        			return logger_;
    			}
			});
    	}
    	
		protected final Logger logger_;
		protected final boolean isDefaultLogger_;
		protected PrintWriterHandler fileHandlerUsed = null;
		protected DataPrintWriter  printWriterForDriverTrace_ = null;

		protected boolean isDriverManagerLogSet = false;
    	protected PrintWriter oldDriverManagerLogWriter_ = null;
    	
		protected boolean isJccConnectionLogSet = false;
        protected PrintWriter oldJccConnectionLogWriter_ = null; 
    }
}
