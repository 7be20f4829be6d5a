/*
 * Static logging helpers that format java.util.logging records for the runtime. Each caller is
 * named by getShortName (simple class name plus hash codes), and the logger's level is checked
 * before costly messages are built. The class also keeps one shared DataPrintWriter per file name
 * in a synchronized table. getPrintWriter opens these on demand; they are closed one at a time, or
 * all together by a shutdown hook registered when the class initializes. A separate part builds,
 * once and under a lock, a stamp text of system properties, Configuration state, registered JDBC
 * drivers and the class path, wrapping most lines at 70 characters. File and property access run
 * through privileged actions when DataProperties reports a security manager.
 */
package com.ibm.pdq.runtime.internal.trace;

import com.ibm.pdq.cmx.internal.controller.ControlDataSourceImpl;
import com.ibm.pdq.cmx.internal.core.JSONHelper;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.PdqServiceThreadProvider;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.proxy.PDQProxy;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.BufferedOutputStream;
import java.io.CharArrayWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging helpers for the pureQuery runtime. Also manages the shared
 * DataPrintWriters per output file and builds the PMR stamp.
 */
public class DataLogger {

    /**
     * Cached stamp text; null until getPmrStamp finishes its first build, then returned on every
     * later call.
     */
    private static String pmrStampingStr_ = null;
    public  static final String COMPONENT_NAME = "[pdq]";
    /**
     * Written as the first line of the stamp; the same interned constant is also the lock object
     * that serializes the one-time build in getPmrStamp.
     */
    public  static final String PMR_STAMP_EYECATCHER = "PDQ PMR Stamping Eyecatcher";
    /**
     * Appended after the wrapped section and before the class path, so the text before it follows
     * the 70-character wrapping rule and the class path lines after it do not.
     */
    private static final String END_PMR_STAMP = "End PDQ PMR Stamping Eyecatcher";

    /**
     * Width limit used by appendStringToBuffWithMaxLineLen; a line may hold exactly this many
     * characters before a break is inserted.
     */
    private static final int    MAX_PMR_STAMP_LINE_LEN = 70;
    /**
     * Build buffer for the stamp; it is set to null once the stamp is cached, so the wrapping
     * helper that appends to it is only usable during that first build.
     */
    private static       StringBuffer stringBuffForPMRStamp_ = new StringBuffer();
    /**
     * Characters written on the current stamp line since the last break; reset to zero whenever
     * the wrapping helper emits a break.
     */
    private static       int    pmrStampCurrentLineLen_ = 0;

    /**
     * Localized warning label followed by two spaces; used as the lead-in of warning text such as
     * the message built in logSplRegWithConApi.
     */
    public  static final String warningMessagePrefix = Messages.getText("MSG_WARN") + "  ";

    /**
     * Constructor. This class can not be instantiated.
     */
    private DataLogger() {}

    /**
     * Logs an entry. The level used by {@link Logger#entering} is FINER.
     *
     * @param logger    the logger to use
     * @param tracedInstance the calling object.
     * @param methodName the method calling this method, so the method of the
     *            calling object.
     */
    public static void enter (Logger logger, Object tracedInstance, String methodName)
    {
        // Logger.entering records at FINER; the caller is identified by its short name rather than
        // its bare class name, so separate instances of one class can be told apart in the trace.
        logger.entering(getShortName(tracedInstance),
                        methodName,
                        null);
    }

    /**
     * Logs the original uninstrumented SQL statement.
     *
     * @param logger     the logger to use
     * @param dataInstance  the calling object
     * @param methodName the method calling this method, so the method of the
     *            calling object
     * @param sql the SQL statement to log.
     */
    public static void sqlOriginal(Logger logger, Data dataInstance, String methodName, String sql)
    {
        // Checking the level first skips the string concatenation and the hash-code lookups in
        // getShortName when FINER is off.
        if (logger.isLoggable(Level.FINER))
        {
            logger.logp(Level.FINER,
                        getShortName(dataInstance),
                        methodName,
                        "Original SQL: " + sql);
        }
    }

    /**
     * Logs the possibly instrumented SQL statement.
     *
     * @param logger the logger to use
     * @param dataInstance  the calling object
     * @param methodName the method calling this method.
     * @param sql the SQL statement.
     */
    public static void sql(Logger logger, Data dataInstance, String methodName, String sql)
    {
        // Same guard as sqlOriginal; the padded label lines this entry up under the "Original SQL:
        // " entry in the trace.
        if (logger.isLoggable(Level.FINER))
        {
            logger.logp(Level.FINER,
                        getShortName(dataInstance),
                        methodName,
                        "SQL         : " + sql);
        }
    }

    /**
     * Logs an exit.
     *
     * @param logger    the logger to use
     * @param tracedInstance the calling object
     * @param methodName the method calling this method, so the method of the
     *            calling object
     * @param result the result to log.
     */
    public static void exit (Logger logger, Object tracedInstance, String methodName, Object result)
    {
        // A proxy result is logged as its short name rather than being handed to the logger as an
        // object, so the record does not rely on the proxy's own string form.
        if (result != null && (result instanceof PDQProxy))
            result = getShortName(result);
        // Logger.exiting records at FINER, with the result as the record parameter.
        logger.exiting(getShortName(tracedInstance),
                methodName,
                result);
    }

    /**
     * Logs a throwing.
     *
     * @param logger      the logger to use
     * @param dataInstance   the calling object
     * @param methodName  the method calling this method, so the method of the
     *            calling object
     * @param throwingOne the object to log.
     */
    public static void throwing (Logger logger, Data dataInstance,String methodName, Throwable throwingOne)
    {
        if (throwingOne != null)
        {
            throwingOne.getMessage();
        }
        // Logger.throwing records at FINER and attaches the throwable, so a handler can print its
        // stack.
        logger.throwing(getShortName(dataInstance),
                methodName,
                throwingOne);
    }

    /**
     * Builds a label from the simple class name, '@' and the hex identity hash, and adds ':' and
     * the hex hashCode only when the two differ. Example: an instance of Foo with identity hash
     * 0x1a2b whose hashCode returns 255 gives "Foo@1a2b:ff"; without a hashCode override both
     * values match and the result is "Foo@1a2b". Null gives the literal "null".
     */
    public static String getShortName (Object instance)
    {
        if (instance == null)
        {
            return "null";
        }
        int identityHashCode = System.identityHashCode(instance);
        int instanceHashCode = instance.hashCode();
        String hashCodeStr = ("@" + Integer.toHexString(identityHashCode));
        if (identityHashCode != instanceHashCode)
        {
            hashCodeStr = (hashCodeStr + ":" + Integer.toHexString(instanceHashCode));
        }
        return instance.getClass().getSimpleName() + hashCodeStr;
    }

    /**
     * Shared writers keyed by the exact file name string passed in, so two spellings of the same
     * path get separate entries. Every read and change of the table in this class happens while
     * holding the table's own lock.
     */
    static Hashtable<String, DataPrintWriter> printWriters = new Hashtable<String, DataPrintWriter>();

    /**
     * Class initialization registers a shutdown hook that runs PrintWriterCloser. Any failure,
     * including the IllegalStateException that Runtime.addShutdownHook throws once shutdown has
     * begun, is printed to standard error instead of propagating. The class therefore still
     * initializes, just without the hook.
     */
    static
    {
        try
        {
            printWriters.values().iterator();

            // Under a security manager the hook is added inside a privileged action, because
            // Runtime.addShutdownHook is a permission-checked call.
            if (DataProperties.runningUnderSecurityManager_) {
                AccessController.doPrivileged(addShutdownHookPriv(new PrintWriterCloser()));
            } else {
                addShutdownHook(new PrintWriterCloser());
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace(System.err);
        }
    }

    /**
     * Opens a missing file in truncate mode; a writer already registered for the name is returned
     * as is.
     */
    public static DataPrintWriter getPrintWriter(String fileName) throws Exception
    {
        return getPrintWriter(fileName, false);
    }

    /**
     * Gets the shared print writer for a file, creating it on first use.
     *
     * @param fileName the name of the output file.
     * @param append whether a newly opened file is appended to.
     * @return the print writer for the file.
     * @throws Exception
     */

    public static DataPrintWriter getPrintWriter(String fileName, boolean append) throws Exception
    {
        DataPrintWriter pw = null;

        // Lookup and insert share one lock, so two threads asking for the same new file cannot
        // both open it; a second open without append would truncate what the first had written.
        synchronized (printWriters)
        {
            pw = printWriters.get(fileName);
            if (pw != null)
            {
                // An existing writer is returned whatever append says; the flag only matters when
                // the file is opened here.
                return pw;
            }
            OutputStream os = null;
            if (DataProperties.runningUnderSecurityManager_) {
                // On this path doPrivileged wraps a FileNotFoundException from the action in a
                // PrivilegedActionException, so callers see that type instead; both paths surface
                // through the broad throws clause.
                os = AccessController.doPrivileged(getFileAsBufferedOutputStreamPriv(fileName, append));

            } else {
                os = getFileAsBufferedOutputStream(fileName, append);
            }

            // Output is always encoded as UTF-8, independent of the platform default encoding.
            pw = new DataPrintWriter(new OutputStreamWriter(os, "UTF-8"));
            printWriters.put(fileName, pw);
        }

        return pw;
    }

    /**
     * Closes the given writer and removes its entry from the table. Later calls to getPrintWriter
     * for that file open a new writer, with truncation unless append is requested.
     */
    public static void closeAndRemoveDataPrintWriter(DataPrintWriter printWriter)
    {
        // Closes the given writer and removes its registration

        synchronized (printWriters)
        {
            // The writer is closed before its keys are removed, all under the table lock, so no
            // other thread can fetch it from the table between the two steps.
            printWriter.closeDataPrintWriter();

            // Keys are collected first and removed afterwards, because removing entries while
            // walking the entry set would break the iteration. Entries are matched by identity, so
            // every name mapped to this exact writer is removed.
            List<String> keys = new ArrayList<String>();
            for (Map.Entry<String, DataPrintWriter> entry : printWriters.entrySet())
            {
                if (entry.getValue() == printWriter)
                {
                    keys.add(entry.getKey());
                }
            }

            for (String key : keys)
            {
                printWriters.remove(key);
            }
        }
    }

    /**
     * Shutdown hook body. It first detaches the handlers from the global logger, then flushes and
     * closes every registered writer.
     */
    public static class PrintWriterCloser implements Runnable
    {
        public void run()
        {
            try {
                // Each handler is removed from the logger returned by Log.getGlobalLogger while
                // that logger's lock is held, so later records from it reach none of them;
                // Logger.removeHandler does not close a handler.
                Logger logger = Log.getGlobalLogger();

                synchronized (logger)
                {
                    Handler[] handlers = logger.getHandlers();
                    for (Handler h : handlers)
                    {
                        logger.removeHandler(h);
                    }
                }
            } catch (NullPointerException npe) {
                // ignored during shutdown
            } catch (Throwable t) 
            {
                t.printStackTrace(System.err);
            }

            // flush and close all writers
            synchronized (printWriters) {
                // The writers stay in the table; only their streams are flushed and closed.
                Iterator<DataPrintWriter> writers = printWriters.values().iterator();
                while (writers.hasNext()) {
                    // Each writer has its own try block, so a failure on one is printed and the
                    // loop goes on to the rest.
                    try {
                        DataPrintWriter pw = writers.next();
                        pw.flush();
                        // Calls decrementUserCount repeatedly until it returns zero or less,
                        // bringing the count down before the close that follows, however many
                        // users had registered.
                        while (0 < pw.decrementUserCount()) {}
                        pw.closeDataPrintWriter();

                    } catch (Throwable ex) {
                        ex.printStackTrace(System.err);
                    }
                }
            }
        }
    }
    
    
    /**
     * Renders one log parameter. Null becomes "null". An Object[] becomes its short name, a colon,
     * then its elements rendered recursively inside brackets with no separator. Anything else
     * becomes its short name plus its toString text. Primitive arrays are not Object[], so they
     * take the last branch.
     */
    private static String  getParamInfo(Object p){
        if (p==null){
           return "null";
        }else if (p instanceof Object[]){
            StringBuilder sb=new StringBuilder();
            sb.append(getShortName(p));
            sb.append(':');
            sb.append("[");
            for (Object o : (Object[])p){
                sb.append(getParamInfo(o));
            }
            sb.append("]");
            return sb.toString();
        }else{
            String info=String.valueOf(p);
            //To prevent displaying meaningless String like 'class@hashcode'
            if(info.startsWith(p.getClass().getName() + "@")){
            	return getShortName(p);
            }else{
            	return getShortName(p)+":"+info;
            }
        }
    }
    
   
    /**
     * Add info with parameters at the level of finest.
     */
    public static void logInfo(Logger logger, Data dataInstance, String methodName, String msg, Object... params)
    {
        // Returns before any string building when FINEST is off, so parameters are rendered only
        // when the record will be considered.
        if (!logger.isLoggable(Level.FINEST)) {
            return;
        }

        // Result form is msg, " - Info:", then one " [...]" per parameter. Example: msg "open"
        // with params 5 and null gives "open - Info: [Integer@<id>:5:5] [null]", because an
        // Integer's hashCode differs from its identity hash.
        StringBuilder sb=new StringBuilder();
        sb.append(msg).append(" - Info:");

        // A null varargs array, as from an explicit null argument, yields just the message
        // followed by " - Info:".
        if (params!=null){
           
            for(int i=0;i<params.length;i++){
                sb.append(" ["+getParamInfo(params[i])+"]");
            }
        }
        logger.logp(Level.FINEST,
                getShortName(dataInstance),
                methodName,
                sb.toString());
    }

    /**
     * Add info at the level of finest.
     */
    public static void logInfo(Logger logger, Data dataInstance, String methodName, String msg)
    {
        if (!logger.isLoggable(Level.FINEST)) {
            return;
        }

        logger.logp(Level.FINEST,
                 getShortName(dataInstance),
                 methodName,
                 msg);
    }

    public static void logSplRegWithConApi(Logger logger, Object sourceInstance, String sourceMethod, String methodName, String value)
    {
        // Only logged at FINE, not at FINER or finer
        if (!logger.isLoggable(Level.FINE) || logger.isLoggable(Level.FINER)){
           return;
        }

        // The location is read from the current stack, so this must run on the thread making the
        // user's JDBC call, with the proxy frame that getLocationInUserApplicationMessage searches
        // for still on the stack.
        String sqlLocation = getLocationInUserApplicationMessage();
        // The message text is filled with a fixed runtime name, the JDBC method name, the register
        // value and the caller location.
        String msg = warningMessagePrefix + Messages.getText("MSG_PROFILER_JCC_WARN_REGISTER_SET_CONNECTION_API2", "pureQuery Runtime", methodName, value, sqlLocation);
        logger.logp(Level.FINE,
                 getShortName(sourceInstance),
                 sourceMethod,
                 msg);
    }

    public static void logControlDataSource(Logger logger, Object tracedInstance, String methodName, ControlDataSourceImpl cds)
    {
    	if (!logger.isLoggable((Level.FINE)))
        {
            return;
        }
        // The description is built in memory through a PrintWriter over a CharArrayWriter, so the
        // list output of the defaults and overrides lands in one record as text.
        final CharArrayWriter chArray = new CharArrayWriter();
        final PrintWriter writer = new PrintWriter(chArray);
        writer.append("ControlDataSource:: logicalName: " + cds.getLogicalName() + " monitoredDatabaseServerName: " + cds.getMonitoredServerName() + " monitoredDatabasePort: " + cds.getMonitoredPortNumber() + " monitoredDatabaseName: " + cds.getMonitoredDatabaseName());

        writer.append(" defaults: ");
        // A missing defaults or overrides object is written as "null" instead of being listed.
        if (cds.getDefaults() != null)
            cds.getDefaults().list(writer);
        else
            writer.append("null");

        writer.append(" overrides: ");
        if (cds.getOverrides() != null)
            cds.getOverrides().list(writer);
        else
            writer.append("null");
        writer.flush();

        logger.logp(Level.FINE,
                    getShortName(tracedInstance),
                    methodName,
                    chArray.toString());
    }

    /**
     * Writes a FINEST record for a throwable that monitoring code caught and did not rethrow. The
     * text combines the optional msg, the throwable's string form, its message and its cause, and
     * the throwable is attached to the record. A null msg leaves out the "msg: " part.
     */
    public static void logTrappedMonitoringException(Logger logger, Object object, String methodName, Throwable trappedThrowable, String msg)
    {
        if (!logger.isLoggable(Level.FINEST))
        {
            return;
        }

        trappedThrowable.getMessage();

        logger.logp(Level.FINEST, getShortName(object), methodName,
                "MONITOR WARNING: " + (msg == null ? "" : (msg + ": ")) + "Monitor trapped the following: " + trappedThrowable
                        + " Message: " + trappedThrowable.getMessage() + " Cause: " + trappedThrowable.getCause(),
                trappedThrowable);
    }

    /**
     * Same record layout as logTrappedMonitoringException, with "WARNING: " in place of "MONITOR
     * WARNING: ". trappedThrowable is dereferenced once FINEST is enabled, so it must not be null
     * then.
     */
    public static void logTrappedException(Logger logger, Object object, String methodName, Throwable trappedThrowable, String msg)
    {
        if (!logger.isLoggable(Level.FINEST))
        {
            return;
        }

        trappedThrowable.getMessage();

        logger.logp(Level.FINEST, getShortName(object), methodName,
                "WARNING: " + (msg == null ? "" : (msg + ": ")) + "Trapped the following: " + trappedThrowable
                        + " Message: " + trappedThrowable.getMessage() + " Cause: " + trappedThrowable.getCause(),
                trappedThrowable);
    }

    /**
     * Plain FINER record; also the sink that logMonitorBuffer writes through.
     */
    public static void logMonitorMessage(Logger logger, Object tracedObject, String methodName, String msg)
    {
        if (logger.isLoggable(Level.FINER)){
            logger.logp(Level.FINER, getShortName(tracedObject), methodName, msg);
        }

    }

    /**
     * Writes a CONFIG record. When maskJDBCURL is set, passwords inside JDBC URLs in msg are
     * masked by StaticProfileConstants before logging.
     */
    public static void logConfigHighVis(Logger logger, Object tracedObject, String methodName, String msg, boolean maskJDBCURL)
    {
        if (!logger.isLoggable(Level.CONFIG))
        {
            return;
        }

        if (maskJDBCURL)
            msg = StaticProfileConstants.maskJdbcURLPasswords(msg);
        logger.logp(Level.CONFIG, getShortName(tracedObject), methodName, msg);
    }

    /**
     * The guard is FINEST, but the call delegates to logMonitorMessage, which logs at FINER. The
     * record therefore appears only when FINEST is enabled, and decoding the JSON contents is
     * skipped otherwise.
     */
    public static void logMonitorBuffer(Logger logger, Object tracedObject, String methodName, String msg, Message contents)
    {
        if (!logger.isLoggable(Level.FINEST))
        {
            return;
        }
        logMonitorMessage(logger, tracedObject, methodName, msg + JSONHelper.decodeJSONMessage(contents));
    }

    /**
     * Reports information about where in the user application the JDBC method was called.
     *
     * @return the string containing the location in the user application
     */
    public static String getLocationInUserApplicationMessage() {

        // Takes the current thread's stack and reads the frame just past the proxy frame located
        // by StaticProfileCaptureHelper, i.e. the caller of the proxy.
        final StackTraceElement[] stElem = Thread.currentThread().getStackTrace();

        final int traceIndexOfProxy = StaticProfileCaptureHelper.getProxyLocationInTrace(stElem);
        // the user application frame is the caller of the proxy frame
        final int userApplicationIndex = traceIndexOfProxy + 1;
        // Splits the class name at its last dot: "a.b.App" gives package "a.b" and class file
        // "App". A name without a dot keeps the whole name as the class file, with an empty
        // package.
        final String originalClassName = stElem[userApplicationIndex].getClassName();
        int classNameIndexOfLastPeriod = -1;
        String classFile = null;
        String containingPkg = "";
        if (null == originalClassName) {
            classFile = "";
        } else {
            classNameIndexOfLastPeriod = originalClassName.lastIndexOf('.');
            classFile = originalClassName;
            if (-1 != classNameIndexOfLastPeriod) {
                containingPkg = originalClassName.substring(0, classNameIndexOfLastPeriod);
                classFile = originalClassName.substring(classNameIndexOfLastPeriod + 1);
            }
        }

        String fileName = stElem[userApplicationIndex].getFileName();
        String unknownSource = "Unknown Source";
        // A frame without source file information is reported as "Unknown Source".
        if (null == fileName) {
            fileName = unknownSource;
        }

        String methodNameAtUserApplicationLevel = stElem[userApplicationIndex].getMethodName();
        if (null == methodNameAtUserApplicationLevel) {
            methodNameAtUserApplicationLevel = "";
        }

        final boolean isNativeBoolean = stElem[userApplicationIndex].isNativeMethod();
        final String isNative = String.valueOf(isNativeBoolean);
        final String lineNo;
        // Frames whose package starts with the proxy package get "Unknown Source" and an empty
        // line number, whatever the frame itself holds.
        if(containingPkg.startsWith(StaticProfileCaptureHelper.proxyPackage__)){
            fileName = unknownSource;
            lineNo = "";
        } else {
            final int lineNumberInt = stElem[userApplicationIndex].getLineNumber();
            // A line number of zero, or a native frame, gives an empty lineNo; any other value,
            // including other negatives, is printed as is.
            lineNo = (0 != lineNumberInt && ! isNativeBoolean) ? String.valueOf(lineNumberInt) : "";
        }

        String prefixMessage = null;
        // The prefix names the JDBC method only when a proxy frame was found and
        // XmlFileHelper.isAttributeSet accepts its method name; otherwise the fixed no-method
        // prefix is used.
        if (0 <= traceIndexOfProxy) {
            String jdbcMethodCalled = stElem[traceIndexOfProxy].getMethodName();
            if (null != jdbcMethodCalled && XmlFileHelper.isAttributeSet(jdbcMethodCalled)) {
                prefixMessage = Messages.getText("MSG_LOCATION_IN_USER_APPLICATION_INCLUDES_METHOD_NAME", jdbcMethodCalled);
            }
        }
        if (null == prefixMessage) {
            prefixMessage = locationInUserApplicationPrefixMessageNoMethodName_;
        }
        StringBuilder message = new StringBuilder(prefixMessage);

        // Add in information at the user level.
        message.append("  ");

        message.append("classFile").append('=').append('\"').append(classFile).append('\"').append(' ');
        message.append("containingPkg").append('=').append('\"').append(containingPkg).append('\"').append(' ');
        message.append("fileName").append('=').append('\"').append(fileName).append('\"').append(' ');
        message.append("isNative").append('=').append('\"').append(isNative).append('\"').append(' ');
        message.append("lineNo").append('=').append('\"').append(lineNo).append('\"').append(' ');
        message.append("method").append('=').append('\"').append(methodNameAtUserApplicationLevel).append('\"');
        return message.toString();
    }


    /**
     * Static fields initialize in source order, so this is set after the static block above has
     * run. It is still part of class initialization, so it is set before any outside call into the
     * class.
     */
    private static final String locationInUserApplicationPrefixMessageNoMethodName_ = Messages.getText("MSG_LOCATION_IN_USER_APPLICATION_NO_METHOD_NAME");


    /**
     * Convenience method to add shutdown hooks to the runtime.
     * 
     * @param shutdownHook
     */
    private static final Thread addShutdownHook(Runnable shutdownHook) {
        // The hook thread gets a name from PdqServiceThreadProvider and is only registered, not
        // started; the runtime starts it at shutdown.
        Thread hookThread = new Thread(shutdownHook, PdqServiceThreadProvider.getNextThreadName("DataLoggerSH")); //$NON-NLS-1$
        Runtime.getRuntime().addShutdownHook(hookThread);
        return hookThread;
    }

    /**
     * Wraps addShutdownHook for AccessController.doPrivileged; the static block ignores the thread
     * it returns.
     */
    private static final PrivilegedAction<Thread> addShutdownHookPriv(final Runnable shutdownHook)
    {
        return new PrivilegedAction<Thread>() {
            public Thread run() {
                return addShutdownHook(shutdownHook);
             }
         };
    }



     /**
      * With append true, writes go to the end of an existing file; with false, the file is
      * truncated. FileOutputStream creates a missing file and throws FileNotFoundException when
      * the name cannot be opened for writing.
      */
     private static BufferedOutputStream getFileAsBufferedOutputStream(final String name, final boolean append) throws FileNotFoundException
     {
        return new BufferedOutputStream(new FileOutputStream(name, append));
     }

     /**
      * Same stream construction as getFileAsBufferedOutputStream, packaged as an
      * exception-throwing privileged action for use under a security manager.
      */
     private static final PrivilegedExceptionAction<BufferedOutputStream> getFileAsBufferedOutputStreamPriv(final String name,  final boolean append)
     {
         try {
            return new PrivilegedExceptionAction<BufferedOutputStream>() {
                public BufferedOutputStream run() throws FileNotFoundException {
                    return new BufferedOutputStream(new FileOutputStream(name, append));
                 }
             };
         } catch (Throwable unexpected) {
             throw rethrowUnchecked(unexpected);
         }

     }

     /**
      * A null logger falls back to the global logger; the level and format of the record are left
      * to ExceptionFactory.logException.
      */
     public static void logThrowable(Logger logger, Throwable targetException) {
         if (null == logger) {
             logger = Log.getGlobalLogger();
         }
         ExceptionFactory.logException(logger, targetException);
     }

     /*
      * Logs the application specific properties at FINEST, with JDBC URL
      * passwords masked
      */
     public static void logAppSpecificProperties(Logger logger, Object tracedObject, String methodName, String msg) {
         // FINEST guard, so the masking pass over msg runs only when the record will be logged.
         if (!logger.isLoggable((Level.FINEST))) {
             return;
         }
         logger.logp(Level.FINEST, getShortName(tracedObject), methodName, StaticProfileConstants.maskJdbcURLPasswords(msg));
     }


      /*
       * Logging at Finer
       */
      public static void logAtLevelFiner(Logger logger, Object tracedObject, String methodName, String msg) {
          // FINER record with the usual short-name source; unlike the CONFIG and FINEST variants,
          // no password masking is applied.
          if (!logger.isLoggable((Level.FINER))) {
              return;
          }
          logger.logp(Level.FINER, getShortName(tracedObject), methodName,msg);
      }


      /*
       * Logs a message and an optional throwable at INFO level.
       */
      public static void lowImpactLogger(Logger logger, Object object, String methodName, String msg, Throwable trappedThrowable) {
          // Logs at INFO with no level check of its own: Logger.logp drops the record when INFO is
          // disabled, but getShortName is evaluated either way. A null throwable yields a record
          // without one.
          if (trappedThrowable != null)
              trappedThrowable.getMessage();
          logger.logp(Level.INFO, getShortName(object), methodName, msg, trappedThrowable);
      }
      
     /* Logging at Fine */
      public static void logConnectedComponents(Logger logger, Object tracedObject, String methodName, String msg) {
          // FINE record with no early return; Logger.logp filters it by level.
          logger.logp(Level.FINE, getShortName(tracedObject), methodName, msg);
      }

    /**
     * Builds, once, the PMR stamp: the eyecatcher, system properties, pureQuery
     * and JCC information, the available JDBC drivers and the class path.
     *
     * @return the PMR stamp
     */
    public static String getPmrStamp()
    {
        // Double-checked build. The unlocked test skips the lock once the stamp exists, and the
        // second test inside the lock stops a thread that waited from building it again. That
        // matters because the build cannot be repeated: the buffer is discarded at the end.
        if (pmrStampingStr_ == null)
        {
            // Synchronize to make sure we don't get multiple initializations.
            synchronized (PMR_STAMP_EYECATCHER)
            {
                if (pmrStampingStr_ == null)
                {
                    // Each piece goes through the wrapping helper. Each key="value" entry ends
                    // with "\n", which breaks the line only if something is on it.
                    appendStringToBuffWithMaxLineLen(PMR_STAMP_EYECATCHER);
                    appendStringToBuffWithMaxLineLen("\n");

                    appendStringToBuffWithMaxLineLen("java.home=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("java.home"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    appendStringToBuffWithMaxLineLen("java.runtime.name=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("java.runtime.name"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // newlines are replaced with a tilde
                    appendStringToBuffWithMaxLineLen("java.fullversion=\"");
                    // Replacing newlines with '~' keeps multi-line values on one line and keeps
                    // the line counter accurate, since a newline embedded in a longer string would
                    // not reset it.
                    appendStringToBuffWithMaxLineLen(removeNewlineFromSB(getSystemProperty("java.fullversion")));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // newlines are replaced with a tilde
                    appendStringToBuffWithMaxLineLen("java.runtime.version=\"");
                    appendStringToBuffWithMaxLineLen(removeNewlineFromSB(getSystemProperty("java.runtime.version")));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    appendStringToBuffWithMaxLineLen("java.vm.vendor=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("java.vm.vendor"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // newlines are replaced with a tilde
                    appendStringToBuffWithMaxLineLen("java.vm.name=\"");
                    appendStringToBuffWithMaxLineLen(removeNewlineFromSB(getSystemProperty("java.vm.name")));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // newlines are replaced with a tilde
                    appendStringToBuffWithMaxLineLen("java.vm.info=\"");
                    appendStringToBuffWithMaxLineLen(removeNewlineFromSB(getSystemProperty("java.vm.info")));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // specifies the default temp directory
                    appendStringToBuffWithMaxLineLen("java.io.tmpdir=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("java.io.tmpdir"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // specifies the characterset encoding used for processing classnames filenames
                    appendStringToBuffWithMaxLineLen("sun.jnu.encoding=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("sun.jnu.encoding"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // specifies the Unicode character set encoding
                    appendStringToBuffWithMaxLineLen("sun.io.unicode.encoding=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("sun.io.unicode.encoding"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // specifies the normal file encoding scheme
                    appendStringToBuffWithMaxLineLen("file.encoding=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("file.encoding"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // os architecture
                    appendStringToBuffWithMaxLineLen("os.arch=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("os.arch"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // os encoding
                    appendStringToBuffWithMaxLineLen("os.encoding=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("os.encoding"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // specifies OS
                    appendStringToBuffWithMaxLineLen("os.name=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("os.name"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // OS version; newlines are replaced with a tilde
                    appendStringToBuffWithMaxLineLen("os.version=\"");
                    appendStringToBuffWithMaxLineLen(removeNewlineFromSB(getSystemProperty("os.version")));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // specifies user's country
                    appendStringToBuffWithMaxLineLen("user.country=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("user.country"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // specifies user's account name
                    appendStringToBuffWithMaxLineLen("user.name=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("user.name"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // specifies user's current working directory
                    appendStringToBuffWithMaxLineLen("user.dir=\"");
                    appendStringToBuffWithMaxLineLen(getSystemProperty("user.dir"));
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // Add some information about our version.
                    appendStringToBuffWithMaxLineLen("pdqVer=\"");
                    appendStringToBuffWithMaxLineLen("3.300.29");
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // pdqJar holds the driver path from Configuration, or an empty quoted value
                    // when that path is null.
                    appendStringToBuffWithMaxLineLen("pdqJar=\"");
                    // Load the Configuration class
                    try {
                        // Makes sure Configuration is loaded and initialized before its static
                        // fields are read; a ClassNotFoundException is ignored.
                        Class.forName("com.ibm.pdq.runtime.internal.Configuration");
                    } catch  (ClassNotFoundException e) {}
                    if (Configuration.pureQueryDriverPath__ != null)
                    {
                       appendStringToBuffWithMaxLineLen(Configuration.pureQueryDriverPath__);
                    }
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // pdqFeatures: licensing status of each feature
                    appendStringToBuffWithMaxLineLen("pdqFeatures=\"");
                    // pdqFeatures holds four space-separated words: a fixed first "Act", the
                    // isLicensed__ status, then the Zos and LUW statuses. Example: licensed, with
                    // isExtendedInsightLicensed__ and the LUW flag set but not the Zos flag, gives
                    // "Act Act NotAct Act". When isExtendedInsightLicensed__ is false the last two
                    // words are "NotAct NotAct".
                    appendStringToBuffWithMaxLineLen("Act ");
                    if ( Configuration.isLicensed__ )
                    {
                       appendStringToBuffWithMaxLineLen("Act ");
                    }
                    else
                    {
                       appendStringToBuffWithMaxLineLen("NotAct ");
                    }

                    if (Configuration.isExtendedInsightLicensed__)
                    {
                       if (Configuration.isExtendedInsightZosLicensed__)
                       {
                          appendStringToBuffWithMaxLineLen("Act ");
                       }
                       else
                       {
                          appendStringToBuffWithMaxLineLen("NotAct ");
                       }

                       if (Configuration.isExtendedInsightLUWLicensed__)
                       {
                          appendStringToBuffWithMaxLineLen("Act");
                       }
                       else
                       {
                          appendStringToBuffWithMaxLineLen("NotAct");
                       }
                    }
                    else
                    {
                       appendStringToBuffWithMaxLineLen("NotAct NotAct");
                    }
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    appendStringToBuffWithMaxLineLen("secutityManager=\"");
                    appendStringToBuffWithMaxLineLen(DataProperties.runningUnderSecurityManager_ ? "Yes" : "No");
                    appendStringToBuffWithMaxLineLen("\"");
                    appendStringToBuffWithMaxLineLen("\n");

                    // JCC driver information
                    if (Configuration.isJCCPresent__) {
                        // These four entries appear only when Configuration reports JCC present;
                        // pdqJccPrereq reads "Met" or "NOT Met".
                        appendStringToBuffWithMaxLineLen("pdqJccPrereq=\"");
                        
                        if ( !Configuration.isJCCAtPrerequisiteLevel__)
                        {
                           appendStringToBuffWithMaxLineLen("NOT ");
                        }
                        appendStringToBuffWithMaxLineLen("Met\"");
                        appendStringToBuffWithMaxLineLen("\n");

                        // specifies JCC driver
                        appendStringToBuffWithMaxLineLen("jccVer=\"");
                        appendStringToBuffWithMaxLineLen(removeNewlineFromSB("IBM Data Server Driver for JDBC and SQLJ"));
                        appendStringToBuffWithMaxLineLen(" at version ");
                        appendStringToBuffWithMaxLineLen(Configuration.JCCVersionAsString__);
                        appendStringToBuffWithMaxLineLen("\"");
                        appendStringToBuffWithMaxLineLen("\n");

                        // required JCC version
                        appendStringToBuffWithMaxLineLen("reqJCCVer=\"");
                        // The required level is "3.57" for major version 3 and "4.7" for any other
                        // major version.
                        if (Configuration.JCCMajorVersion__ == 3) // JCC Version
                        {
                            appendStringToBuffWithMaxLineLen("3.57");
                        }
                        else {
                            appendStringToBuffWithMaxLineLen("4.7");
                        }
                        appendStringToBuffWithMaxLineLen("\"");
                        appendStringToBuffWithMaxLineLen("\n");
                    }

                    // list the registered JDBC drivers
                    Enumeration<Driver> drivers = DriverManager.getDrivers();
                    // DriverManager.getDrivers returns only drivers visible to the calling class
                    // loader. With none, the jdbcDriversAvailable entry is left out. Otherwise
                    // each driver is written as "canonical class name ver major.minor", joined by
                    // ", ".
                    if (drivers.hasMoreElements()) {
                        appendStringToBuffWithMaxLineLen("jdbcDriversAvailable=\"");
                        boolean notFirstDriver = false;
                        while (drivers.hasMoreElements()) {
                            Driver d = drivers.nextElement();
                            if (notFirstDriver) {
                                appendStringToBuffWithMaxLineLen(", ");
                            } else {
                                notFirstDriver = true;
                            }
                            appendStringToBuffWithMaxLineLen(d.getClass().getCanonicalName());
                            appendStringToBuffWithMaxLineLen(" ver ");
                            appendStringToBuffWithMaxLineLen(String.valueOf(d.getMajorVersion()));
                            appendStringToBuffWithMaxLineLen(".");
                            appendStringToBuffWithMaxLineLen(String.valueOf(d.getMinorVersion()));
                        }
                        appendStringToBuffWithMaxLineLen("\"");
                    }
                    // From here on the buffer is written directly, bypassing the wrapping helper,
                    // so the end marker and the class path lines are never split at 70 characters.
                    stringBuffForPMRStamp_.append('\n');

                    // Mark the last line with the end tag for the PMR stamping eye catcher
                    stringBuffForPMRStamp_.append(END_PMR_STAMP);

                    // Put classpath info on the last lines, one entry per line
                    stringBuffForPMRStamp_.append('\n');
                    stringBuffForPMRStamp_.append("java.class.path=\n");
                    // Only ';' separators become line breaks, giving one entry per line for
                    // semicolon-separated class paths; a class path joined with ':' stays on one
                    // line.
                    stringBuffForPMRStamp_.append(getSystemProperty("java.class.path").replace(";" , "\n"));

                    stringBuffForPMRStamp_.append('\n');

                    // After caching, the buffer reference is dropped; pmrStampCurrentLineLen_
                    // keeps its last value but is not read again.
                    pmrStampingStr_ = stringBuffForPMRStamp_.toString();
                    stringBuffForPMRStamp_ = null;
                }
            }
        }
        return pmrStampingStr_;
    }

    /**
     * Appends to the stamp buffer, breaking lines so that none exceeds MAX_PMR_STAMP_LINE_LEN
     * characters. A lone "\n" ends the current line only if it holds text, so repeated breaks
     * never produce blank lines.
     */
    private static void appendStringToBuffWithMaxLineLen(String stringToAppend){

        int stringToAppendLen = stringToAppend.length();

        if (stringToAppendLen == 1 && stringToAppend.charAt(0) == '\n') {
            if (pmrStampCurrentLineLen_ != 0) {
                stringBuffForPMRStamp_.append('\n');
                pmrStampCurrentLineLen_ = 0;
            }
            return;
        }

        int sbLineLenAfterAppend = pmrStampCurrentLineLen_ + stringToAppendLen;

        // Example with the 70 limit: at 65 characters on the line, a 12-character string copies 5,
        // breaks, then copies the other 7, leaving the line at 7. A string that lands exactly on
        // 70 stays without a break; the next non-empty string then copies 0 characters, breaks,
        // and continues on the new line.
        if (sbLineLenAfterAppend >= MAX_PMR_STAMP_LINE_LEN) {

            int inputStringOffset = 0;
            while (stringToAppendLen > 0){
                sbLineLenAfterAppend = pmrStampCurrentLineLen_ + stringToAppendLen;
                int charsToCopy = sbLineLenAfterAppend > MAX_PMR_STAMP_LINE_LEN ?
                        (MAX_PMR_STAMP_LINE_LEN - pmrStampCurrentLineLen_ ) : stringToAppendLen;

                stringBuffForPMRStamp_.append(stringToAppend.substring(inputStringOffset, inputStringOffset + charsToCopy));

                pmrStampCurrentLineLen_ += charsToCopy;
                inputStringOffset       += charsToCopy;
                stringToAppendLen       -= charsToCopy;

                if (stringToAppendLen != 0) {
                    stringBuffForPMRStamp_.append('\n');
                    pmrStampCurrentLineLen_ = 0;
                }
            }
        } else {
            stringBuffForPMRStamp_.append(stringToAppend);
            pmrStampCurrentLineLen_ += stringToAppendLen;
        }
    }

    /**
     * Replaces each '\n' with '~'; null passes through unchanged.
     */
    private static String removeNewlineFromSB(String input){
        if (input != null){
            input = input.replace('\n', '~');
        }

        return input;
    }
        
    /**
     * Without a security manager an unset property yields "", and so does the privileged path;
     * only an exception from the privileged call yields null.
     */
    private static String getSystemProperty(final String name) {
        String propertyValue = null;
        if (DataProperties.runningUnderSecurityManager_) {
            try {
                propertyValue = AccessController.doPrivileged(getSystemPropertyPriv(name));
             } catch (Exception e) {
                 propertyValue = null; // okay to keep null
             }
         }
         else {
             propertyValue = getSystemPropertyNoSM(name);
         }
         return propertyValue;
     }


    /**
     * The "" default means an unset property appears in the stamp as an empty quoted value.
     */
    private static String getSystemPropertyNoSM(String name) {
        return System.getProperty(name, "");
    }


    /**
     * Privileged wrapper around getSystemPropertyNoSM, so the read runs with this code's own
     * permissions under a security manager.
     */
    private static final PrivilegedAction<String> getSystemPropertyPriv(final String name
    ) {
        return new PrivilegedAction<String>() {
            public String run() {
                return getSystemPropertyNoSM(name);
            }
        };
    }

    /**
     * The cast to the type parameter T is unchecked and erased, so the throwable leaves the method
     * without a checked-exception declaration. The RuntimeException return type lets callers write
     * "throw rethrowUnchecked(e)" to satisfy flow analysis, although the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown; // Rely on type erasure to make all checked exceptions unchecked
    }

}
