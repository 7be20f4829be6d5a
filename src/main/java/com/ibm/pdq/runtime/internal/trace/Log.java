package com.ibm.pdq.runtime.internal.trace;

import com.ibm.ejs.ras.ManagerAdmin;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.internal.ToolsLogger;

import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.MemoryHandler;

/**
 * Provides access to the PDQ logger. The PDQ logger is based on
 * the java.util.logging package.<p>
 * 
 * All the loggers are children of the PDQ global logger, the <code>com.ibm.pdq</code> 
 * logger. This ensures that the root logger is not affected.<p>
 * 
 * The configuration of the PDQ logger is as follows:
 * - pdq.traceLevel sets the level of the global logger and of the other PDQ loggers.
 * - pdq.traceLevel.&lt;logger name&gt; overrides the level of a single logger.
 * - If pdq.traceFile is set, a file handler is added. If pdq.traceBufferRowCount is
 *   a positive number, the file handler is wrapped in a MemoryHandler that buffers
 *   that many records.
 * - Otherwise, if pdq.consoleTrace is ON, a console handler is added.
 *
 * If no MemoryHandler is in use, the WebSphere ring buffer is dumped on the error
 * codes listed in pdq.dumpLogsOnSqlCodes (for example pdq.dumpLogsOnSqlCodes=-805|-204),
 * minus those listed in pdq.dumpLogsExcludingSqlCodes.
 */
public class Log 
{
    private static Logger logger__; 
    private static MemoryHandler memoryHandler__;
    private static Object initializeLock = new Object();

    private static Properties lastRefreshProperties = new Properties();

    //The names of the PDQ loggers
    public static final String LOGGER_NAME=        "com.ibm.pdq";
    public static final String LOGGER_NAME_API=    LOGGER_NAME + ".api";
    public static final String LOGGER_NAME_API_STATIC=    LOGGER_NAME_API + ".static";
    public static final String LOGGER_NAME_API_DYNAMIC=    LOGGER_NAME_API + ".dynamic";
    public static final String LOGGER_NAME_CO=     LOGGER_NAME + ".co";
    public static final String LOGGER_NAME_CO_STATIC=     LOGGER_NAME_CO + ".static";
    public static final String LOGGER_NAME_CO_DYNAMIC=     LOGGER_NAME_CO + ".dynamic";
    public static final String LOGGER_NAME_CMX=     LOGGER_NAME + ".cmx";
    public static final String LOGGER_NAME_CMX_CLIENT=     LOGGER_NAME_CMX + ".cmxclient";
    public static final String LOGGER_NAME_CMX_SERVER=     LOGGER_NAME_CMX + ".cmxserver";
    public static final String LOGGER_NAME_DATABASE= LOGGER_NAME + ".database";
    
    private static boolean websphereRingBufferAvailable_ = true;

    /** Sorted list of error codes that cause a log dump. Built lazily from the
     * built-in error code lists and the pdq.dumpLogsOnSqlCodes and
     * pdq.dumpLogsExcludingSqlCodes properties.
    */
    private static int [] sqlErrorCodesForLogDump = null;

    /**
     * Builds the list lazily and caches it. The method is synchronized on Log.class, which is the
     * same lock setLogLevelsIfNeeded takes to clear the cache. The result is a sorted array, as
     * isLoggableErrorCode requires for its binary search. The array is empty when no codes are
     * included or all of them are excluded.
     */
    private static synchronized int[] getSqlErrorCodesForLogDump()
    {
        if (sqlErrorCodesForLogDump == null)
        {
            // This set is the union of the three built-in lists. Duplicates across the lists
            // collapse here. The keyword "default" in either property expands to this set.
            HashSet<Integer> builtInSet = new HashSet<Integer>();

            //Add the built-in list of error codes to this set
           for (int errCode : SqlCode.jccErrorCodesToTriggerLogDump)
            {
                builtInSet.add(errCode);
            }
            
            for (int errCode: SqlCode.db2LuwErrorCodesToTriggerLogDump)
            {
                builtInSet.add(errCode);
            }
            
            for (int errCode: SqlCode.db2ZErrorCodesToTriggerLogDump)
            {
                builtInSet.add(errCode);
            }
            
            //Handle "pdq.dumpLogsExcludingSqlCodes"
            HashSet<Integer> excludedSet = new HashSet<Integer>();

            String excludedStr = DataProperties
                    .getProperty("pdq.dumpLogsExcludingSqlCodes");

            if (excludedStr != null && excludedStr.trim().length() > 0)
            {
                // Tokens are separated by "|" and trimmed, so "-805 | -204" is accepted. Empty
                // tokens between two separators are skipped by StringTokenizer.
                StringTokenizer st = new StringTokenizer(excludedStr, "|");
    
                while (st.hasMoreTokens())
                {
                    String token = st.nextToken().trim();
                    try
                    {
                        Integer errCode = Integer.valueOf(token);
                        excludedSet.add(errCode);
                    }
                    catch (NumberFormatException ex)
                    {   
                        // "default" is matched without regard to case. Any other token that is not
                        // an integer is logged at CONFIG, and the NumberFormatException is
                        // rethrown, so the cache stays null and the next call parses again.
                        if (token.toLowerCase().equals("default"))
                        {
                            excludedSet.addAll(builtInSet);
                            continue;
                        }

                        getGlobalLogger().log(Level.CONFIG, token + 
                                " is not a valid integer error code" +
                                " for" + 
                                "pdq.dumpLogsExcludingSqlCodes" + " property.");
                        
                        throw ex;
                    }
                }
            }
    
           //Handle "pdq.dumpLogsOnSqlCodes"
            getGlobalLogger();
            String includedStr = DataProperties.getProperty("pdq.dumpLogsOnSqlCodes");

            // An unset inclusion property behaves like "default". An empty string does not: it
            // produces no tokens and therefore an empty list.
            if (includedStr == null) //if property was not set, default to "default"
            {
                includedStr = "default";
            }
            
            if (includedStr != null) 
            {
                StringTokenizer st = new StringTokenizer(includedStr, "|");
    
                HashSet<Integer> includedSet = new HashSet<Integer>();

                while (st.hasMoreTokens())
                {
                    String token = st.nextToken().trim();
                    try
                    {
                        Integer errCode = Integer.valueOf(token); 
                        includedSet.add(errCode);
                    }
                    catch (NumberFormatException ex)
                    {
                        if (token.toLowerCase().equals("default"))
                        {
                            includedSet.addAll(builtInSet);
                            continue;
                        }
                        
                        getGlobalLogger().log(Level.CONFIG, token + 
                                " is not a valid integer error code for " +
                                "pdq.dumpLogsOnSqlCodes" + " property.");
                        throw ex;
                    }
                }

                //Now exclude the included codes that should be excluded
                includedSet.removeAll(excludedSet);

                int n = includedSet.size();
                
                int [] errorCodes = new int[n];

                int i=0;
                for (Integer code: includedSet)
                {
                    errorCodes[i++] = code;
                }

                // Arrays.binarySearch in isLoggableErrorCode depends on this sort.
                if (errorCodes.length > 1) { Arrays.sort(errorCodes); }
                    sqlErrorCodesForLogDump = errorCodes;

                if (getGlobalLogger().isLoggable(Level.FINEST)) {
                    getGlobalLogger().logp(Level.FINEST, "Log", "getSqlErrorCodesForLogDump", "Error codes that cause a log dump: " + 
                        toString(sqlErrorCodesForLogDump));
                }
                }
                else
                {
                    sqlErrorCodesForLogDump = new int[0];
                    if (getGlobalLogger().isLoggable(Level.FINEST)) {
                        getGlobalLogger().logp(Level.FINEST, "Log", "getSqlErrorCodesForLogDump", 
                                "Error codes that cause a log dump: none. Set " +
                                "pdq.dumpLogsOnSqlCodes=default in pdq.properties to apply default list of error codes that cause " +
                                "a log buffer dump.");
                    }               
                }
            }


        return sqlErrorCodesForLogDump;
    }

    /**
     * Appends a comma after every element, including the last, so {-805,-204} gives "-805,-204,".
     * A null or empty array gives "".
     */
    private static String toString(int [] a)
    {
        StringBuilder sb = new StringBuilder();
        if (a != null)
        {
            int n = a.length;
            for (int i=0; i < n; i++)
            {
                sb.append(Integer.toString(a[i]));
                sb.append(',');
            }
        }

        return sb.toString();
    }

    private static boolean loggerInitialized_;

    /**
     * Returns the tools logger when a utility is running, otherwise the PDQ global
     * logger, the "com.ibm.pdq" logger.
     */
    public static Logger getLogger()
    {
        // When a tools utility is running, its logger takes precedence over the PDQ hierarchy.
        if(ToolsLogger.isAUtilityRunning())
        {
            return ToolsLogger.getLogger();
        }
        else
        {
            return getGlobalLogger();
        }
    }

    public static Logger getAPILogger()
    {
        // Calling getGlobalLogger first gives it a chance to configure the com.ibm.pdq hierarchy
        // before the child logger is handed out. The child logger is returned even if
        // initialization is still deferred.
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        return Logger.getLogger(LOGGER_NAME_API); 
    }
    
    public static Logger getClientOptimizerLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        return Logger.getLogger(LOGGER_NAME_CO); 
    }
    
    public static Logger getClientOptimizerStaticLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        // The value from getClientOptimizerLogger is discarded. The call only makes sure the "co"
        // logger exists before the child is created.
        Logger logger = getClientOptimizerLogger();
        logger = Logger.getLogger(LOGGER_NAME_CO_STATIC);
        return logger;
    }
    
    public static Logger getClientOptimizerDynamicLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        Logger logger = getClientOptimizerLogger();
        logger = Logger.getLogger(LOGGER_NAME_CO_DYNAMIC);
        return logger;
    }
    
    public static Logger getCMXLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        return Logger.getLogger(LOGGER_NAME_CMX); 
    }
    
    public static Logger getCMXClientLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        Logger logger = getCMXLogger();
        logger = Logger.getLogger(LOGGER_NAME_CMX_CLIENT);
        return logger;
    }
    
    public static Logger getCMXServerLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        Logger logger = getCMXLogger();
        logger = Logger.getLogger(LOGGER_NAME_CMX_SERVER);
        return logger;
    }
    
    /**
     * Returns the PDQ Static logger: a child of the PDQ API logger, the "com.ibm.pdq.api.static" logger.
     * This ensures that the root logger is not affected.
     */
    public static Logger getAPIStaticLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        // Like the other child getters, this discards its first value and returns the logger named
        // by the constant.
        Logger logger = getClientOptimizerLogger();
        logger = Logger.getLogger(LOGGER_NAME_API_STATIC);
        return logger; 
    }
    
    /**
     * Returns the PDQ Dynamic logger: a child of the PDQ API logger, the "com.ibm.pdq.api.dynamic" logger.
     * This ensures that the root logger is not affected.
     */
    public static Logger getAPIDynamicLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        Logger logger = getClientOptimizerLogger();
        logger = Logger.getLogger(LOGGER_NAME_API_DYNAMIC);
        return logger; 
    }
    
    /**
     * Returns the PDQ Database logger: a child of the PDQ global logger, the "com.ibm.pdq.database" logger.
     * This ensures that the root logger is not affected.
     */
    public static Logger getDatabaseLogger()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        return Logger.getLogger(LOGGER_NAME_DATABASE);
    }

    /**
     * This method returns the PDQ logger as described in the comment of Log.
     */
    public static Logger getGlobalLogger()
    {
        //Do not allow concurrency problems. 
        synchronized(Log.class) {
            //if data properties are not initialized, we cannot initialize
            //the logging subsystem appropriately, so initialization is deferred
            //to a later call.
            if(! loggerInitialized_ && DataProperties.isDataPropertiesInitialized())
            {
                try {
                    logger__ = Logger.getLogger(LOGGER_NAME);
                    configureLogger();
                } catch (Exception ex) {
                    System.err.println(Messages.getText("ERR_INIT_LOG")); //$NON-NLS-1$
                    ex.printStackTrace(System.err);
                    logger__ = Logger.getLogger(LOGGER_NAME);
                }
                finally
                {
                    loggerInitialized_ = true;
                }
                
                try {
                    AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                        public Object run() throws Exception {
                            return DataVersion.getConfiguration();
                        }
                    });
                } catch (Exception e) {
                    logger__.log(Level.SEVERE, e.getMessage());
                }
                
                // Parsing the error codes here reports property errors at startup. An invalid code
                // rethrows NumberFormatException out of getGlobalLogger after loggerInitialized_
                // has already been set.
                getSqlErrorCodesForLogDump(); //collect error codes in central location

                //Log any errors triggered before Log was initialized
                if(logger__ != null && logger__.isLoggable(Level.SEVERE))
                {
                    List<Throwable> oldErrors = DataProperties.getDeferredExceptionsToLog();
                    if(oldErrors != null)
                    {
                        for(Throwable t : oldErrors)
                        {
                            logger__.log(Level.SEVERE, Messages.getText("ERR_BEFORE_LOG_INIT"), t); //$NON-NLS-1$
                        }
                        // The deferred errors are cleared after they are written, so they are
                        // never logged twice.
                        DataProperties.setDeferredExceptionsToLog(null);
                    }
                }
                
                //Log any properties triggered before Log was initialized
                if (logger__ != null) {
                    // This loop assumes getDeferredPropertyLogs returns a non-null list. Each
                    // entry holds the method name in msg[0] and the message in msg[1].
                    List<String[]> propertyLogs = DataProperties.getDeferredPropertyLogs();
                    for(String[] msg : propertyLogs) {
                        DataLogger.logConfigHighVis(logger__, DataProperties.class, msg[0], msg[1], true);
                    }
                    
                    // put a PMR stamp in the log
                    DataLogger.logConfigHighVis(logger__, Log.class, "getGlobalLogger", DataLogger.getPmrStamp(), false);
                }
            }
        }
        
        return logger__;
    }
    
    // AccessController access to logger.setLevel
    static class SetLogLevelAction implements PrivilegedAction<Logger>
    {
        Logger logger_;
        Level level_;
        
        SetLogLevelAction(Logger logger, Level level)
        {
            logger_ = logger;
            level_ = level;
        }
        
        public Logger run() { 
            logger_.setLevel(level_);
            return logger_;
        }
    }
    
    //    AccessController access to setUseParentHandlers
    static class SetUseParentHandlersAction implements PrivilegedAction<Logger>
    {
        Logger logger_;
        boolean useParentHandlers_;
        
        SetUseParentHandlersAction(Logger logger, boolean useParentHandlers)
        {
            logger_ = logger;
            useParentHandlers_ = useParentHandlers;
        }
        
        public Logger run() { 
            logger_.setUseParentHandlers(useParentHandlers_);
            return logger_;
        }
    }
    
    //AccessController access to setParent
    static class SetLoggerParentAction implements PrivilegedAction<Logger>
    {
        Logger logger_;
        Logger parent_;
        
        SetLoggerParentAction(Logger logger, Logger parent)
        {
            logger_ = logger;
            parent_ = parent;
        }
        
        public Logger run() { 
            logger_.setParent(parent_);
            return logger_;
        }
    }
    
    /**
     * Applies the logging properties under doPrivileged. Checked exceptions from the action arrive
     * wrapped in a PrivilegedActionException.
     */
    public static void configureLogger() throws NumberFormatException, PrivilegedActionException
    {
        AccessController.doPrivileged(new ConfigureLoggerAction());
    }

    static class ConfigureLoggerAction implements PrivilegedExceptionAction<Logger>
    {
        public ConfigureLoggerAction()
        {
        }
        
        public Logger run() throws Exception
        {
            
            // This value is cached on first use in effectiveParentLoggerLevel_. It comes from the
            // com.ibm.pdq logger's parent chain before pdq.traceLevel is applied, and it is OFF
            // when no ancestor sets a level.
            Level defaultLogLevel = Log.getEffectiveLogLevelOfGlobalLogger();
            
            String logFileName = DataProperties.getProperty("pdq.traceFile"); //$NON-NLS-1$
            String logFileLevel = DataProperties.getProperty("pdq.traceLevel"); //$NON-NLS-1$
            Level fileLevel = null;
            Level consoleLevel = null;
            
            //Set the log level for the PDQ logger.
            
            fileLevel = Log.getLevelFromPropertyValue(logFileLevel);
            
            Level maxLevel = fileLevel;
            if(fileLevel.intValue() <= defaultLogLevel.intValue()) {
                // Only lower the level when pdq.traceLevel is at least as verbose as the current effective level
                logger__.setLevel(fileLevel);
                Logger[] loggers = getAllLoggers();
                // Starts at 1 because index 0 is logger__, which is set just above. Child loggers
                // are lowered only when they already have an explicit, less verbose level. Loggers
                // with a null level inherit the new level anyway.
                for(int i=1; i < loggers.length; i++)
                {
                    Logger aLogger = loggers[i];
                    
                    //if the explicitly set level is less verbose than this new level, 
                    //apply it (The level can still be overwritten further later)
                    Level level = aLogger.getLevel();
                    if(level != null && fileLevel.intValue() <= level.intValue())
                    {
                        aLogger.setLevel(fileLevel);
                    }
                }
            }
            
            //Check each named Logger to see if a log property was provided to override the
            //level of that logger.
            Logger[] loggers = getAllLoggers();
            // Index i of getAllLoggers must match index i of logLevelNames__. Reordering either
            // array applies properties to the wrong loggers.
            for(int i=1; i < loggers.length; i++) //starts at 1. The global logger com.ibm.pdq is handled below 
            {
                String propName = logLevelNames__[i];
                Logger aLogger = loggers[i];
                String newLevel = DataProperties.getProperty(propName);
                if(newLevel != null) {
                    newLevel = newLevel.trim();
                    aLogger.setLevel(Log.getLevelFromPropertyValue(newLevel));
                    
                    // maxLevel tracks the most verbose level requested anywhere. The handlers
                    // below are created only if some logger asks for more than OFF.
                    if(aLogger.getLevel().intValue() <= maxLevel.intValue())
                    {
                        maxLevel = aLogger.getLevel();
                    }
                }
            }
            
            // Configure log properties for the PDQ global logger
            String propName = "pdq.traceLevel." + LOGGER_NAME;
            Logger aLogger = logger__;
            String newLevel = DataProperties.getProperty(propName);
            if(newLevel != null) {
                newLevel = newLevel.trim();
                aLogger.setLevel(Log.getLevelFromPropertyValue(newLevel));
                
                if(aLogger.getLevel().intValue() <= maxLevel.intValue())
                {
                    maxLevel = aLogger.getLevel();
                }
            }
            
            //The database logger does not use the parent handlers. It is turned OFF
            //unless its own level allows CONFIG messages.
            Logger dbLogger = getDatabaseLogger();
            dbLogger.setUseParentHandlers(false);
            // The database logger never forwards to the parent handlers, so its records go only to
            // DatabaseLogHandler. Unless its own or an inherited level allows CONFIG, it is
            // switched OFF.
            if(dbLogger.getLevel() == null || (!dbLogger.isLoggable(Level.CONFIG)))
            {
                dbLogger.addHandler(new DatabaseLogHandler());
                dbLogger.setLevel(Level.OFF);
            }
            else
            {
                dbLogger.addHandler(new DatabaseLogHandler());
            }
            
            PrintWriterHandler fileHandler =  null;
            // When everything is OFF, no file or console handler is created. A file handler takes
            // precedence over the console handler.
            if(maxLevel.equals(Level.OFF))
            {
                // Do nothing
            }
            else if(logFileName != null)
            {
                fileHandler = new PrintWriterHandler(DataLogger.getPrintWriter(logFileName));
            }
            else if("ON".equalsIgnoreCase(DataProperties.getProperty("pdq.consoleTrace")))
            {
                String logConsoleLevel = logFileLevel;
                // The console level reuses pdq.traceLevel, so a console handler is added only when
                // that level is not OFF, even if a per-logger level is more verbose.
                consoleLevel = Log.getLevelFromPropertyValue(logConsoleLevel);
                if(!Level.OFF.equals(consoleLevel))
                {
                    PrintWriterHandler consoleHandler = new PrintWriterHandler(new PrintWriter(System.out));
                    consoleHandler.setFormatter(new SimpleLogFormatter());
                    logger__.addHandler(consoleHandler);
                }
            }
            
            if(fileHandler != null)
            {
                memoryHandler__ = null;
                String bufferedRecordCount = DataProperties.getProperty("pdq.traceBufferRowCount");
                if(bufferedRecordCount != null && bufferedRecordCount.length() > 0)
                {
                    // A value that is not an integer throws NumberFormatException out of
                    // configureLogger. A value of 0 or less keeps the unbuffered file handler.
                    int bufRecCountVal = Integer.parseInt(bufferedRecordCount.trim());
                    if(bufRecCountVal >0)
                    {
                        //Remove handler and wrap the PrintWriterHandler with a MemoryHandler to buffer its output
                        logger__.removeHandler(fileHandler); 
                        // Buffers bufRecCountVal records and pushes them to the file handler
                        // automatically when a SEVERE record arrives, or when push is called from
                        // dumpRingBuffer.
                        memoryHandler__ = new MemoryHandler(fileHandler, bufRecCountVal, Level.SEVERE);
                        logger__.addHandler(memoryHandler__);
                    }
                }
                
                if(memoryHandler__ == null)
                {
                    logger__.addHandler(fileHandler);
                }
            }
                
            return logger__;
        }
    }
    
    public static Level getLevelFromPropertyValue(String logFileLevel)
    {
        Level level = getLevelFromPropertyValueNullIfNotFound(logFileLevel);
        // Unknown or null values map to OFF, the least verbose choice.
        return (null != level) ? level : Level.OFF;
    }
    
    /**
     * Matching is trimmed and ignores case. "ON" and "-1" are aliases for ALL. The method returns
     * null for anything it does not recognise.
     */
    public static Level getLevelFromPropertyValueNullIfNotFound(String logFileLevel)
    {
        if(logFileLevel != null)
        {
            logFileLevel = logFileLevel.trim();
        }
        
        if("OFF".equalsIgnoreCase(logFileLevel))
        {
            return Level.OFF;
        }
        else if("SEVERE".equalsIgnoreCase(logFileLevel))
        {
            return Level.SEVERE;
        }
        else if("WARNING".equalsIgnoreCase(logFileLevel))     
        {
            return Level.WARNING;
        }
        else if("INFO".equalsIgnoreCase(logFileLevel))
        {
            return Level.INFO;
        }
        else if("CONFIG".equalsIgnoreCase(logFileLevel))
        {
            return Level.CONFIG;
        }
        else if("FINE".equalsIgnoreCase(logFileLevel))
        {
            return Level.FINE;
        }
        else if("FINER".equalsIgnoreCase(logFileLevel))
        {
            return Level.FINER;
        }
        else if("FINEST".equalsIgnoreCase(logFileLevel))
        {
            return Level.FINEST;
        }
        else if ("ALL".equalsIgnoreCase(logFileLevel))
        {
            return Level.ALL;
        }
        else if ("ON".equalsIgnoreCase(logFileLevel))  //If log level was set to ON (or on), assume the most verbose log level (ALL)
        {
            return Level.ALL;
        }
        else if ("-1".equalsIgnoreCase(logFileLevel))
        {
            return Level.ALL;
        }
        return null;
    }

    public static Level effectiveParentLoggerLevel_;
    
    public static Level getEffectiveLogLevelOfGlobalLogger()
    {
        if(effectiveParentLoggerLevel_ == null) {
            effectiveParentLoggerLevel_ = getEffectiveLogLevel(logger__);
        }
        
        return effectiveParentLoggerLevel_;
    }
    
    public static Level getEffectiveLogLevel(Logger logger)
    {
        //Walk up the parent chain until a logger with an explicitly set level is found.
        //If there is none, the level is OFF.
        Level effectiveParentLoggerLevel = null;
        Level level = null;
        
        // The loop body is empty. The condition assigns level and stops at the first ancestor that
        // has an explicit level. A null logger gives OFF.
        for(Logger parent = logger; 
            parent != null && (level = parent.getLevel()) == null; parent = parent.getParent() ) {}
        
        if(level == null)
        {
            effectiveParentLoggerLevel = Level.OFF;
        }
        else 
        {
            effectiveParentLoggerLevel = level;
        }
        
        return effectiveParentLoggerLevel;
    }

    /**
     * Dumps the buffered log records, either from the PDQ MemoryHandler or from the
     * WebSphere ring buffer, and records the error in the database logger.
     */
    public static void dumpRingBuffer(Throwable t)
    {	        
        // dumpFile is returned unchanged, even when it is null, if no ring buffer dump happens.
        String dumpFile = DataProperties.getProperty("pdq.traceFile");

        //Check if PDQ tracing uses a MemoryHandler
        if(memoryHandler__ != null)
        {
            //Dump the contents of this in memory trace
            memoryHandler__.push(); //sends the collected messages to the handler 
        }
        else //Assume the dumper is the websphere ring buffer dumper. 
        {           
            if (websphereRingBufferAvailable_)
            { 
                //Make sure the property to dump logs on sql codes has been set.
                String errorCodes = DataProperties.getProperty("pdq.dumpLogsOnSqlCodes");
                // This checks only the raw property. When it is unset, getSqlErrorCodesForLogDump
                // still falls back to the default list, but no ring buffer dump is taken.
                if (errorCodes == null)
                {
                    //Log an FINEST level msg
                    getGlobalLogger().logp(Level.FINEST, "Log", "dumpRingBuffer",
                            "pdq.dumpLogsOnSqlCodes property was not specified. Logs will not be dumped. " +
                            "Set pdq.dumpLogsOnSqlCodes=default to apply default list of error codes that cause " +
                    "a log buffer dump.");
                    
                    insertLogToDb(t, dumpFile, false);
                    return;   //Do not dump log file                                             
                }
                
               try
                {
                   dumpFile = dumpRingBufferInternal();
                }
                catch (NoClassDefFoundError ex)
                {
                    //JVM does not support ring buffers
                    websphereRingBufferAvailable_ = false;
                    // ManagerAdmin is absent outside WebSphere. After the first failure the flag
                    // disables further attempts for the life of the JVM. The error is still
                    // recorded in the database log.
                    String className = ex.getMessage();

                    if ("com.ibm.ejs.ras.ManagerAdmin".endsWith(className))
                    {
                        //NO-OP, so current flow proceeds to inserting log to db.
                    }
                    else 
                    {
                        getGlobalLogger().log(Level.ALL, 
                            "dumpRingBuffer: If not using Webspehere's ring buffer, then ignore this error.", ex);
                    }
                }
                catch (Exception ex)
                {
                    websphereRingBufferAvailable_ = false;
                    DataLogger.logThrowable(getGlobalLogger(), ex);
                }
            }           
        }
        
        insertLogToDb(t, dumpFile, true);
    }
    
    /**
     * Writes only for a non-null throwable, and only when the database logger allows CONFIG. The
     * dump file name is passed as the source method name.
     */
    private static void insertLogToDb(Throwable t, String dumpFile, boolean dumpAttempted)
    {
        if (t != null)
        {
            Logger dbLogger = getDatabaseLogger();
            
            if (dbLogger.isLoggable(Level.CONFIG))
            {
                if (dumpAttempted)
                {
                    dbLogger.logp(Level.CONFIG, "dump", dumpFile, 
                            "Error: " + t.getMessage() +
                            "\n\nIf log buffering was enabled, a log dump was made into " + dumpFile + ".", t);                
                }
                else
                {
                    dbLogger.logp(Level.CONFIG, "dump", dumpFile, 
                            "Error: " + t.getMessage() +
                            "\n\nLog buffering was not enabled because pdq.dumpLogsOnSqlCodes was not set. Log dump was not made.", t);   
                }
            }   
        }
    }
    
    /**
     * SimpleDateFormat and the shared Date are not thread-safe, so both are used only while
     * holding the formatter's lock.
     */
    private static DateFormat dateFormatter__ = new SimpleDateFormat("yyyyMMdd_HH_mm_ss_SSS");
    private static Date date__ = new Date();
   
    private static String dumpRingBufferInternal() 
    {
        String dumpFile = DataProperties.getProperty("pdq.traceFile");

        // A missing or blank trace file falls back to "pdq.log".
        if (dumpFile == null || dumpFile.trim().length() == 0) //if "trace file" was not set, or an empty string was provided, etc. 
        {
            dumpFile = "pdq.log";
        }

        if (dumpFile != null)
        {
            String time;
            
            synchronized(dateFormatter__)
            {
                date__.setTime(System.currentTimeMillis());
                time = dateFormatter__.format(date__);
            }
            if (dumpFile != null)
            {
                // Inserts the timestamp before the last extension, so "trace.log" becomes
                // "trace.20240101_10_00_00_000.log". A name with no dot gets the timestamp and
                // ".log" appended.
                int lastDot = dumpFile.lastIndexOf('.');

                if (lastDot > -1)
                {
                    dumpFile = dumpFile.substring(0, lastDot) + "." + time
                    + dumpFile.substring(lastDot);
                }
                else
                {
                    dumpFile = dumpFile + "." + time + ".log";
                }
            }
        }
        ManagerAdmin.dumpRingBuffer(dumpFile);
        return dumpFile;
    }
    /**
     * Examine Throwable and decide if we need to keep the logs. 
     * SQLExceptions cause a dump only for the configured error codes, and at most once
     * per error code within 5 minutes. Other throwables always do.
     * 
     * @param t the error to examine
     * @return true if a log dump should be made
     */
    public static boolean isLoggable(Throwable t)
    {  
        // A null throwable never triggers a dump. An SQLException triggers one only when its error
        // code is in the configured list and has not been seen within the last five minutes. Any
        // other throwable always triggers one.
        if (t == null)
        {
            return false;
        }
        else if(t instanceof SQLException)
        {
            SQLException sqx = (SQLException) t;
            int errcode = sqx.getErrorCode();
            if(isLoggableErrorCode(errcode))
            {
                // addNewError records the code and its time as a side effect, so calling
                // isLoggable twice for the same error within five minutes returns true the first
                // time and false the second.
                if(ErrorLog.addNewError(errcode))
                {
                    return true;
                }
                else
                {
                    logger__.logp(Level.FINEST, "Log", "isLoggable", "Skipping log dump. We have already processed error code " + errcode + " within the last 5 minutes.");
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Requires the sorted array from getSqlErrorCodesForLogDump. An empty array never matches.
     */
    private static boolean isLoggableErrorCode(int errcode)
    {
        int[] errCodes = getSqlErrorCodesForLogDump();
                       
        return (Arrays.binarySearch(errCodes, errcode) >= 0);
    }
    
    /* **
     * Names of the log level properties, in the same order as the loggers returned by getAllLoggers().
     * **/
    private static final String[] logLevelNames__ = new String[]{
           "pdq.traceLevel", 
           "pdq.traceLevel.com.ibm.pdq.api", 
           "pdq.traceLevel.com.ibm.pdq.cmx", 
           "pdq.traceLevel.com.ibm.pdq.cmx.cmxclient", 
           "pdq.traceLevel.com.ibm.pdq.cmx.cmxserver", 
           "pdq.traceLevel.com.ibm.pdq.co", 
           "pdq.traceLevel.com.ibm.pdq.co.dynamic", 
           "pdq.traceLevel.com.ibm.pdq.co.static", 
           "pdq.traceLevel.com.ibm.pdq.api.dynamic",
           "pdq.traceLevel.com.ibm.pdq.api.static", "pdq.traceLevel.com.ibm.pdq.database"};
    private static Logger[] loggers__ = null;
    
    /**
     * Re-applies level properties that differ from the last applied values. It also invalidates
     * the error code cache when either code property changes.
     */
    public static void updateLoggersIfNeeded(Properties newProps)
    {
        setLogLevelsIfNeeded(newProps);
    }
    
    private static void setLogLevelsIfNeeded(Properties newProps)
    {
        Logger[] loggers = getAllLoggers();
        
        // logLevelNames__ and getAllLoggers must have the same length and order. Index 0 applies
        // pdq.traceLevel to com.ibm.pdq.
        for(int i=0; i < loggers.length; i++)
        {
            String propName = logLevelNames__[i];
            String newLevel = newProps.getProperty(propName);
            if(newLevel != null) {
                newLevel = newLevel.trim();
                // A property is applied only when its trimmed value changed. Removing a property
                // later leaves the previous level in place.
                String oldLevel = lastRefreshProperties.getProperty(propName);
                if(oldLevel == null || ! oldLevel.equals(newLevel))
                {
                    logger__.log(Level.CONFIG, "Applying " + propName + " = " + newLevel);
                    AccessController.doPrivileged(new SetLogLevelAction(loggers[i], Log.getLevelFromPropertyValue(newLevel)));
                    lastRefreshProperties.setProperty(propName, newLevel);
                }  
            }
        }
        
        // Set log properties for the PDQ global logger
        String propName = "pdq.traceLevel." + LOGGER_NAME;
        Logger aLogger = logger__;
        // This reads DataProperties rather than newProps, and it applies the value on every call,
        // without the change check.
        String newLevel = DataProperties.getProperty(propName);
        if(newLevel != null) {
            newLevel = newLevel.trim();
            logger__.log(Level.CONFIG, "Applying " + propName + " = " + newLevel);
            AccessController.doPrivileged(new SetLogLevelAction(aLogger, Log.getLevelFromPropertyValue(newLevel)));
        }

        //did the pdq.dumpLogsExcludingSqlCodes  change?
        boolean codesChanged = false;
        String excludedCodes = newProps.getProperty("pdq.dumpLogsExcludingSqlCodes");
        // An empty or absent value is treated as no change, so clearing a code property does not
        // reset the cached list.
        if (excludedCodes != null && excludedCodes.length() > 0)
        {
            String oldVal = lastRefreshProperties.getProperty("pdq.dumpLogsExcludingSqlCodes");
            if(oldVal == null || ! oldVal.equals(excludedCodes))
            {
                logger__.log(Level.CONFIG, "Applying " + "pdq.dumpLogsExcludingSqlCodes" + " = " + excludedCodes);
                
                lastRefreshProperties.setProperty("pdq.dumpLogsExcludingSqlCodes", excludedCodes);
                codesChanged = true;
            }

        }

        //did the pdq.dumpLogsOnSqlCodes change?
        String includedCodes = newProps.getProperty("pdq.dumpLogsOnSqlCodes");
        if (includedCodes != null && includedCodes.length() > 0)
            {
            String oldVal = lastRefreshProperties.getProperty("pdq.dumpLogsOnSqlCodes");
            if(oldVal == null || ! oldVal.equals(includedCodes))
            {
                logger__.log(Level.CONFIG, "Applying " + "pdq.dumpLogsOnSqlCodes" + " = " + includedCodes);
                
                lastRefreshProperties.setProperty("pdq.dumpLogsOnSqlCodes", includedCodes);
                codesChanged = true;
            }
            }

        
        if(codesChanged)
        {
            synchronized(Log.class)
            {
                // The next isLoggableErrorCode call rebuilds the list from DataProperties, not
                // from newProps.
                sqlErrorCodesForLogDump = null;
            }
        }
        
    }
    
    /**
     * Loads, if it has not already been loaded, an array that contains the various custom loggers being used by PDQ so 
     * their log level properties can get detected.
     * 
     * When a new logger is needed and has to use a log level property that is different than the one of the other logger,
     * then a custom logger needs to be added to this list. 
     */
    private static Logger[] getAllLoggers()
    {
        if(logger__ == null) {
            getGlobalLogger();
        }
        
        // This reads the cache once so that a concurrent build is simply repeated, not observed
        // half-written. The order here defines the index mapping to logLevelNames__.
        Logger[] loggers = loggers__;
        if(loggers == null)
        {
            loggers = 
                new Logger[]{
                    logger__,
                    getAPILogger(), 
                    getCMXLogger(),
                    getCMXClientLogger(),
                    getCMXServerLogger(),
                    getClientOptimizerLogger(),
                    getClientOptimizerDynamicLogger(),
                    getClientOptimizerStaticLogger(),
                    getAPIDynamicLogger(),
                    getAPIStaticLogger(), 
                    getDatabaseLogger()
            };
            loggers__ = loggers;
        }
        return loggers;
    }
    
    private static int randomJVMId__=  -1;
    
    /**
     * The id is computed once. Later seeds are ignored.
     */
    public static int getRandomJVMID(String seed)
    {
        if(randomJVMId__ == -1)
        {
          if(seed == null) { seed = ""; }
          int total = 0;
          char [] ch = seed.toCharArray();
          for(int i=0; i < ch.length; i++)
          {
            // Sums each char plus its index. For example, "ab" gives 97+0 + 98+1 = 196.
            total += ch[i] + i;
          }
          
          Random rnd = new Random(total);
          int x = rnd.nextInt(1000000000); 
          rnd = new Random(System.currentTimeMillis());
          int y = rnd.nextInt(1000000000); 
          // Each value is below 1000000000, so the sum stays below 2000000000 and does not
          // overflow an int. Because -1 cannot result, the cached id is never recomputed.
          randomJVMId__= x + y;
        }
  
        return randomJVMId__;
      }
    
    //Keeps track of the most recently processed error codes. 
    static class ErrorLog
    {
        final static int NUM_ERR_CODES = 5;
        final static long timePeriod__ = 5 * 60 * 1000; //time interval used to decide if we are still ignoring a code or not. 
        /**
         * Both arrays start as zeros, so slot times begin at 0. This means an error code of 0
         * matches an empty slot on its first call, and it is accepted because time 0 is far
         * outside the window.
         */
        static int [] errorCodes_ = new int[NUM_ERR_CODES];
        static long [] lastDumpTimeInMillis_ = new long[NUM_ERR_CODES];
        
        /**
         * Keeps the five most recently seen error codes. A code already in the table is accepted
         * again only once its last recorded time is five minutes or more in the past, and that
         * time is then refreshed. A new code takes slot 0 and the code with the oldest time drops
         * out.
         */
        public static synchronized boolean addNewError(int errCode)
        {
            boolean added = false;
            
            long currentTime = System.currentTimeMillis();
            
            int n = errorCodes_.length;
            
            //If error exists already, then return false if the last occurence was less than timePeriod__ in the past
            for(int i=0; i < n; i++)
            {
                if(errCode == errorCodes_[i])
                {
                    // The window is half-open. With timePeriod__ of 300000 ms, a code last seen at
                    // 1000000 is refused until currentTime reaches 1300000, and accepted from then
                    // on.
                    if(lastDumpTimeInMillis_[i] > (currentTime - timePeriod__))
                    {
                        return false;
                    }
                    else  //error occurred but not within the last time period. 
                    {
                        lastDumpTimeInMillis_[i] = currentTime;
                        return true;
                    }
                }
            }
                
            //This is a new error code so add it to the queue, dropping the oldest one
            bubbleSortErrorCodes(errorCodes_, lastDumpTimeInMillis_);
            // Shifts both arrays right by one position in step, so each code stays paired with its
            // own time. The last entry is overwritten.
            System.arraycopy(errorCodes_, 0, errorCodes_, 1, errorCodes_.length - 1);
            System.arraycopy(lastDumpTimeInMillis_, 0, lastDumpTimeInMillis_, 1, lastDumpTimeInMillis_.length - 1);
            errorCodes_[0] = errCode;
            lastDumpTimeInMillis_[0] = currentTime;
            
            added = true;
            return added;
        }
    }
    
    /**
     * This is a bubble sort on lastDumpTimeInMillis in descending order. Every swap is mirrored in
     * errorCodes so the pairs stay aligned. Equal times are not swapped, so the sort is stable.
     * The loop stops after the first pass with no swaps.
     */
    private static void bubbleSortErrorCodes(int [] errorCodes, long [] lastDumpTimeInMillis)
    {
        int n = lastDumpTimeInMillis.length;
        //Sort both arrays by last occurrence time, most recent first
        int i = 0;
        boolean swapped;
        do
        {
            swapped = false;
            ++i;
            for(int j=0; j < n - i; j++)
            {
                int k = j + 1; 
                if(lastDumpTimeInMillis[j] < lastDumpTimeInMillis[k])
                { 
                    //Swap
                    long ltemp = lastDumpTimeInMillis[k];
                    lastDumpTimeInMillis[k] = lastDumpTimeInMillis[j];
                    lastDumpTimeInMillis[j] = ltemp;
                    
                    int temp = errorCodes[k];
                    errorCodes[k] = errorCodes[j];
                    errorCodes[j] = temp;
                    
                    swapped = true;
                }
            }
        }
        while(swapped);
    }
}
