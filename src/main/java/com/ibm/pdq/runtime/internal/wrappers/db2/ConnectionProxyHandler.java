package com.ibm.pdq.runtime.internal.wrappers.db2;

import com.ibm.db2.jcc.DB2BaseDataSource;
import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.db2.jcc.SQLJConnection;
import com.ibm.db2.jcc.SQLJPackage;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.db2.DB2JdbcData;
import com.ibm.pdq.runtime.internal.db.db2.PDQConnectionCallbackImpl;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

// Methods that need to be intercepted to handle static profiler things
public class ConnectionProxyHandler implements InvocationHandler, PrivilegedAction<Object>
{
    // Delegate
    protected Connection physicalConnection_ = null;

    // Various loggers
    protected PrintWriter driverLogWriter_ = null;
    protected Logger logger_ = null;

    // Constants
    protected static String tracePrefix_ = "[pdq][profiler] ";

    // Property values
    // Capture mode: 5 = on, 6 = off
    private short captureMode_ = 6;
    // Execution mode: 7 = static, 8 = dynamic, 20 = static with dynamic SQL allowed
    private short executionMode_ = 8;
    private Integer stackTraceDepth_ = 10;
    private Integer maxNonParmSqlCount_ = -1;
    // stmtBatch can have only 2 possible values
    // 'ON' or 'OFF'
    // Default setting to 'ON'
    private String stmtBatch_ = "ON";
    // capturedOnly can have only 2 possible values
    // 'true' or false
    // Default setting to 'false'
    private Boolean capturedOnly_ = false;
    // maxStackTracesCaptured can have any non-negative value or -1
    // Default setting to 5
    private Integer maxStackTracesCaptured_ = 5;
    // enableDynamicSQLReplacement can have only 2 possible values
    // 'true' or false
    // Default setting to 'false'
    private Boolean enableDynamicSQLReplacement_ = false;
    // packagePrefixExclusions can any string, and exclude the packages from the stacktrace if matching.
    // Default value is null
    private String packagePrefixExclusions_ = null;
    
    // captureFile
    private String captureFileName_ = null;

    // Static capture helper object
    private StaticProfileCaptureHelper profilerHelperInstance_;

    // Static capture info
    private static Map staticProfileStmtCaptureMap_;
    private static Class[] implementedInterfaces_;
    private static Class proxyClass_;

    private DB2BaseDataSource baseDS_; // The datasource that was used to create this ConnectionProxyHandler            

    // Remembers the connection's schema (set via the connection "currentSchema" property only)
    private String connectionCurrentSchema_ = null;
    // Remembers the connection's current SQL id (set via the connection "currentSQLID" property only)
    private String connectionCurrentSQLID_ = null;
    
    // Whether JCC method trace is on.
    protected boolean driverTraceOn_ = false;

    // Map used to track which cursor names are associated with which ResultSetProxyHandler's.
    // This is keyed by cursor name, and holds the list of result set proxies opened with that cursor name.
    protected CursorNameToResultSetMap staticCursorPositionUpdateMap_ = null;

    // The cursor name to be used on a positioned update during capture.
    private String currentPositionUpdateCursorName_;

    private Boolean allowDynamicSQL_ = true;  // Assume dynamic SQL is allowed unless told otherwise.
    
    private String[] packagePrefixArray_ = null;
    
    public static final int POSITIONED = 0x00000006;
    public static final int PREPARED_STATEMENT = 0x00000002;
    public static final int CALLABLE_STATEMENT = 0x00000004;
    public static final int QUERY_FOR_UPDATE = 0x00000007;
// ----------------------------------------------------------    
    public static final int GENERATE_KEYS_OPTION_UNSPECIFIED = -1;
    
    public static final int AGK_STATEMENT = 576;
// ----------------------------------------------------------
    private boolean staticExecutionWithNoProfiler_ = false;
    private boolean dynamicExecutionWithNoProfiler_ = false;
    
    // Map used to track which cursor names have an updatable section.
    // This is keyed by cursor name SQL_CUR000001A etc, link it to updatable section SQL_CO_000001A etc
    private HashMap<String, String> updatableRSCurMap_ = new HashMap<String, String>();
    public ConnectionProxyHandler(Connection physicalConnection, DB2BaseDataSource baseDS, java.util.Properties jccGlobalProperties) throws SQLException
    {
       // Check for a null physical connection and set out connection
       checkForNullAndSetLogWriter(physicalConnection, baseDS);
       physicalConnection_ = physicalConnection;

       // First build a string of global pdq property values.
       String pdqGlobalPropertyStr = createPdqGlobalPropertyString();
       
       // Then initialize the object values for each property found:
       // datasource values come first, then JCC global values, then the global pdq values.
       // The first value found for a property is used.
       parseAndSetPropertyValues(baseDS, jccGlobalProperties, pdqGlobalPropertyStr);

       // Check license - only dynamic execution with capture off does not need to be licensed.
       performLicenseCheck();
       
       // Validate the property value combinations after all have been set in the object.
       validatePropertyValues();
       
       // Set the baseDS 
       baseDS_ = baseDS;

       // -------------------- STATIC PROFILER INITILIZATION ---------------------------
       // Create map of static-profile-related stmts
       if (staticProfileStmtCaptureMap_ == null)
       {
          staticProfileStmtCaptureMap_ = new HashMap();
       }

       // Get list of all interfaces that the JDBC connection implemented.
       // This will be used when created our own static-profile-related stmts.

       if (proxyClass_ == null || implementedInterfaces_ == null)
       {
          // The proxy class loader comes from the connection's superclass, unless that superclass
          // is Object, in which case the connection's own class is used. These fields are static,
          // so the first connection built decides them for every handler that follows.
          proxyClass_ = physicalConnection_.getClass().getSuperclass();
          if (proxyClass_.getSimpleName().equals("Object"))
          {
             proxyClass_ = physicalConnection_.getClass();
          }
          // A connection that is itself a dynamic proxy has its interfaces on its own class.
          if (proxyClass_ == Proxy.class)
          {
             proxyClass_ = physicalConnection_.getClass();
          }
          // Interfaces are gathered once, from the class chosen above. They are shared by every
          // proxy created later through run().
          implementedInterfaces_ = getAllImplementedInterfaces(proxyClass_);
       }
       
       // Create map of cursors associated with result set proxies for positioned updates.
       if (staticCursorPositionUpdateMap_ == null)
       {
          staticCursorPositionUpdateMap_ = new CursorNameToResultSetMap();
       }
       checkForValidCombinationsWithoutCaptureFile();
       initializeStaticCapture();

    }

    /**
     * This must run after validatePropertyValues so it sees the final execution mode (20 rather
     * than 7).
     */
    private void checkForValidCombinationsWithoutCaptureFile()
    {
       // Based on all property values, check if capture file is null and other params are the default values.
       // This will tell us if only the logging of min/max etc is happening.
       if (captureMode_ == 6 && 
           ((executionMode_ == 20) ||
            (executionMode_ == 7)) &&
                captureFileName_ == null && stackTraceDepth_ == 10
                && !enableDynamicSQLReplacement_ && !capturedOnly_ && 
                maxNonParmSqlCount_ == -1 &&
                maxStackTracesCaptured_ == 5 && 
                stmtBatch_.equalsIgnoreCase("ON") &&
                packagePrefixExclusions_ == null)
       {
          // A static mode with no pureQueryXml file and every other knob at its default means the
          // profiler changes nothing. The defaults checked are stackTraceDepth 10, maxNonParmSQL
          // -1, maxStackTracesCaptured 5, captureStatementBatchSQL ON and no package exclusions.
          // invoke() then delegates directly.
          staticExecutionWithNoProfiler_ = true;
       }
       
       // Dynamic execution with capture off and neither capturedOnly nor
       // enableDynamicSQLReplacement is likewise a pure pass-through.
       if(captureMode_ == 6 &&
          executionMode_ == 8 &&
          !this.getCapturedOnly() &&
          !this.getEnableDynamicSQLReplacement()) dynamicExecutionWithNoProfiler_ = true;
    }
    /**
     * Invoke method.  Redirect the call to the delegate object.
     * 
     * @param proxyObj proxy the method is being executed on
     * @param method method being invoked
     * @param args array of arguments for the given method
     * @return result of invoked method
     * @throws Throwable exception thrown during operation
     */
    @Override
    public Object invoke(Object proxyObj, Method method, Object[] args) throws Throwable 
    {
       // Every call through the proxy holds the physical connection's monitor, so statement
       // creation, capture bookkeeping and trace output for one connection never interleave across
       // threads. Statement proxies that lock the same object will also wait on this.
       synchronized (physicalConnection_)
       {
          Object retVal = null;
          String methodName = method.getName();
          try
          {
             if (driverTraceOn_)
             {
                driverLogWriter_.println(tracePrefix_ + '[' + this + ']' + "[invoke]" + methodName + " enter...");
             }
             if (logger_ != null)
             {
                DataLogger.enter(logger_, this, "invoke: " + methodName);
             }
               
             // If the static profiler is making no change to this execution, then execute in a normal way.
             if(staticExecutionWithNoProfiler_ || dynamicExecutionWithNoProfiler_)
             {
                retVal = method.invoke(physicalConnection_, args);  
             }else
             {            
             // CALL PROFILE HANDLERS
                if (methodName.equals("prepareStatement") && args != null && args[0] != null)
                {
                   if (args.length == 1) 
                   {
                      retVal = prepareStatement((String)args[0]);
                   }
                   else if (args.length == 2)
                   {
                      retVal = prepareStatement((String)args[0], args[1]);
                   }
                   else if (args.length == 3)
                   {
                      // The three- and four-argument overloads take int result-set type,
                      // concurrency and holdability. Reflection passes them boxed, so they are
                      // unboxed here.
                      retVal = prepareStatement((String)args[0], ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue());
                   }
                   else if (args.length == 4)
                   {
                      retVal = prepareStatement((String)args[0], ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue(), ((Integer)args[3]).intValue());
                   }
                   else
                   {
                      retVal = method.invoke(physicalConnection_, args);
                   }
                }
                else if (methodName.equals("createStatement"))
                {
                   if (args == null)
                   {
                      retVal = createStatement();
                   }
                   else if (args.length == 2)
                   {
                      retVal = createStatement(((Integer)args[0]).intValue(), ((Integer)args[1]).intValue());
                   }
                   else if (args.length == 3)
                   {
                      retVal = createStatement(((Integer)args[0]).intValue(), ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue());
                   }
                   else
                   {
                      retVal = method.invoke(physicalConnection_, args);
                   }
                }
                else if (methodName.equals("prepareCall") && args != null && args[0] != null)
                {
                   if (args.length == 1)
                   {
                      retVal = prepareCall((String)args[0]);
                   }
                   else if (args.length == 3)
                   {
                      retVal = prepareCall((String)args[0], ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue());
                   }
                   else if (args.length == 4)
                   {
                      retVal = prepareCall((String)args[0], ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue(), ((Integer)args[3]).intValue());
                   }
                   else
                   {
                      retVal = method.invoke(physicalConnection_, args);
                   }
                }
                else if (methodName.equals("close"))
                {
                   // close returns void, so retVal stays null. The trace exit line below still
                   // runs.
                   close();
                }
                else
                {
                   // Let non-profile methods go directly to delegate
                   retVal = method.invoke(physicalConnection_, args);
                }
             }
          }
          catch (InvocationTargetException ite)
          {
             // Reflection wraps the driver's exception. Rethrowing the target lets callers see the
             // driver's own SQLException instead of an InvocationTargetException.
             Throwable targetException = ite.getTargetException();
             DataLogger.logThrowable(logger_, targetException);
             throw targetException;
          }
          catch (IllegalAccessException iae)
          {
             throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_PROFILER_ILLEGAL_ACCESS_EXCEPTION", new Object [] {method.getName(),  iae.getMessage()}), iae, 10433);
          }

          if (driverTraceOn_)
          {
             driverLogWriter_.println(tracePrefix_ + '[' + this + ']' + "[invoke]" + methodName + " exit...");
          }
          if (logger_ != null)
          {
             DataLogger.exit(logger_, this, "invoke: " + methodName, retVal);
          }
          return retVal;
       }
    }
    
    /**
     * Called by the gc when this object is reclaimed.  Overrides Object.finalize
     * Dumps resources. 
     */
    public void finalize() throws Throwable
    {
       // The same maps are cleared as in close(), for handlers that are never closed explicitly.
       staticCursorPositionUpdateMap_.clear();
       getUpdatableRSCurMap().clear();
    }

    public String getIpName()
    {
       return baseDS_.getServerName();
    }

    public int getPort()
    {
       return baseDS_.getPortNumber();
    }

    public String getConnectionSchema()
    {
       return baseDS_.getCurrentSchema();
    }

    /**
     * @throws SQLException
     */
    private void performLicenseCheck() throws SQLException
    {
       // Allowed: dynamic execution with capture off
       // Not allowed: anything else without a license.
       if (executionMode_ != 8 || captureMode_ != 6)
       {
          if (!Configuration.isLicensed__)
          {
             throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_LICENSE_REQUIRED"), null, null, 10434);
          }
       }
    }

    /**
     * createPdqGlobalPropertyString - add all set global properties to a string
     * 
     * @return String - containing properties set in Configuration
     */
    private String createPdqGlobalPropertyString() 
    {
       String executionMode = DataProperties.getProperty("pdq.executionMode");
       String captureMode = DataProperties.getProperty("pdq.captureMode");
       String allowDynamicSQL = DataProperties.getProperty("pdq.allowDynamicSQL");
       String pureQueryXml = DataProperties.getProperty("pdq.pureQueryXml");
       String stackTraceDepth = DataProperties.getProperty("pdq.stackTraceDepth");
       String maxNonParmSQL = DataProperties.getProperty("pdq.maxNonParmSQL");
       String captureStatementBatchSQL = DataProperties.getProperty("pdq.captureStatementBatchSQL");
       String maxStackTracesCaptured = DataProperties.getProperty("pdq.maxStackTracesCaptured");
       String packagePrefixExclusions = DataProperties.getProperty("pdq.packagePrefixExclusions");
       String capturedOnly = DataProperties.getProperty("pdq.capturedOnly");
       String enableDynamicSQLReplacement = DataProperties.getProperty("pdq.enableDynamicSQLReplacement");
       
       String globalPropertyStr = "";
       // Each set global is written as "key value,". For example, with only executionMode STATIC
       // and captureMode ON set, the result is "executionMode STATIC,captureMode ON,". Key order
       // here does not matter, because each key is taken only once.
       if (executionMode != null) globalPropertyStr += "executionMode " + executionMode + ",";
       if (captureMode != null) globalPropertyStr += "captureMode " + captureMode + ",";
       if (allowDynamicSQL != null) globalPropertyStr += "allowDynamicSQL " + allowDynamicSQL + ",";
       if (pureQueryXml != null) globalPropertyStr += "pureQueryXml " + pureQueryXml + ",";
       if (stackTraceDepth != null) globalPropertyStr += "stackTraceDepth " + stackTraceDepth + ",";
       if (maxNonParmSQL != null) globalPropertyStr += "maxNonParmSQL " + maxNonParmSQL + ",";
       if (maxStackTracesCaptured != null) globalPropertyStr += "maxStackTracesCaptured " + maxStackTracesCaptured + ",";
       if (packagePrefixExclusions != null) globalPropertyStr += "packagePrefixExclusions " + packagePrefixExclusions + ",";
       if (captureStatementBatchSQL != null) globalPropertyStr += "captureStatementBatchSQL " + captureStatementBatchSQL + ",";
       if (capturedOnly != null) globalPropertyStr += "capturedOnly " + capturedOnly + ",";
       if (enableDynamicSQLReplacement != null) globalPropertyStr += "enableDynamicSQLReplacement " + enableDynamicSQLReplacement;
       return globalPropertyStr;
    }
    
    /**
     * parseAndSetPropertyValues - process a string of pdq properties.
     * Properties set on the datasource take precedence over
     * jcc global properties which take precedence over ones set 
     * via the pdq global properties (Configuration)
     * 
     * @param baseDS
     * @param jccGlobalProperties
     * @param pdqGlobalPropertyStr
     * @throws SQLException
     */
    private void parseAndSetPropertyValues(DB2BaseDataSource baseDS, java.util.Properties jccGlobalProperties, String pdqGlobalPropertyStr) throws SQLException 
    {       
       // Start with any properties that are set on the datasource.
       String propValueStr = (baseDS.getPdqProperties() == null) ? "" : baseDS.getPdqProperties().trim();
       String jccGlobalPropertyString = jccGlobalProperties.getProperty("pdqProperties");
       
       connectionCurrentSchema_ = jccGlobalProperties.getProperty("currentSchema");
       connectionCurrentSQLID_ = jccGlobalProperties.getProperty("currentSQLID");

       // Check the ds property value set does not contain incompatible properties
       testForInvalidProperties(propValueStr);
       
       // Then append any JCC global properties.
       if (jccGlobalPropertyString != null && !jccGlobalPropertyString.trim().equals("\"\""))
       {
          propValueStr += (", " + jccGlobalPropertyString);
       }
       
       // Then append any global properties.
       if (!pdqGlobalPropertyStr.equals("")) 
       {
          // The pdq global values come last, so they lose to any datasource or JCC value for the
          // same key.
          propValueStr += (", " + pdqGlobalPropertyStr);
       }
       
       // Properties are split on commas only, so no value can itself contain a comma, even inside
       // parentheses. Empty tokens, such as the one from a trailing comma in the global string,
       // are skipped by StringTokenizer. Example: "captureMode ON, executionMode STATIC" gives two
       // tokens.
       StringTokenizer propText = new StringTokenizer(propValueStr, ",", false);
       
       // Process each property found via the tokens of the string
       String tok = null;
       Matcher keyM = null;
       boolean captureModeSet = false;
       boolean execModeSet = false;
       boolean fileNameSet = false;
       boolean trDepthSet = false;
       boolean maxNonParmSet = false;
       boolean stmtBatchSet = false;
       boolean allowDynamicSQLSet = false;
       boolean maxStackTracesCapturedSet = false;
       boolean packagePrefixExclusionsSet = false;
       boolean capturedOnlySet = false;
       boolean enableDynamicSQLReplacementSet = false;
       while (propText.hasMoreTokens()) 
       {            
          String key=null, value=null;
          String valueStr=null;
          // Everything should be in the form <keyword> <value>
          tok = propText.nextToken();
          keyM = StaticProfileConstants.keyPat.matcher(tok);
          if (keyM.find()) 
          {
             // This is a keyword match - get the key and value pieces
             key = keyM.group(1).trim();
             valueStr = tok.substring(keyM.end(1)).trim();
          }
          else
          {
             // It doesn't match a keyword, which should never happen.
             throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY", new Object[] {tok}), null, null, 10596);
          }
          // A value wrapped in parentheses is unwrapped: "(a|b)" becomes "a|b". An opening
          // parenthesis without a closing one is rejected.
          if (valueStr.startsWith("(")) 
          {
             if (valueStr.endsWith(")")) 
             {
                valueStr = valueStr.substring(1, valueStr.length()-1);
             } 
             else 
             {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY_VALUE", new Object[] {key}), null, null, 10597);
             }
          }
          value = valueStr.trim();
          // Skip a property if it has been set before.
          try
          {
             if      (key.equalsIgnoreCase("captureMode"))
             {
               // The first occurrence of a key wins. Datasource values are earliest in the string,
               // then JCC global, then pdq global, so a later duplicate is silently ignored.
               if (captureModeSet) continue;
               setCaptureMode(value);
               captureModeSet = true;
             }
             else if (key.equalsIgnoreCase("executionMode"))
             {
               if (execModeSet) continue;
               setExecutionMode(value);
               execModeSet = true;
             }
             else if (key.equalsIgnoreCase("allowDynamicSQL")) 
             {
               if (allowDynamicSQLSet) continue;
               setAllowDynamicSQL(value);
               allowDynamicSQLSet = true;
             }
             else if (key.equalsIgnoreCase("pureQueryXml")) 
             {
               if (fileNameSet) continue;
               captureFileName_ = value;
               fileNameSet = true;
             }
             else if (key.equalsIgnoreCase("stackTraceDepth")) 
             {
               if (trDepthSet) continue;
               stackTraceDepth_ = Integer.valueOf(value);
               trDepthSet = true;
             }
             else if (key.equalsIgnoreCase("maxNonParmSQL")) 
             {
               if (maxNonParmSet) continue;
               maxNonParmSqlCount_ = Integer.valueOf(value);
               maxNonParmSet = true;
             }
             else if (key.equalsIgnoreCase("captureStatementBatchSQL"))
             {
                if (stmtBatchSet) continue;
                stmtBatch_ = value;
                stmtBatchSet = true;
             }                         
             else if (key.equalsIgnoreCase("maxStackTracesCaptured"))
             {
                if (maxStackTracesCapturedSet) continue;
                maxStackTracesCaptured_ = Integer.valueOf(value);                                             
                maxStackTracesCapturedSet = true;
             }
             else if (key.equalsIgnoreCase("packagePrefixExclusions"))
             {
                if (packagePrefixExclusionsSet) continue;
                packagePrefixExclusions_ = value;
                if (packagePrefixExclusions_ != null)
                {
                  // Exclusions are split on '|': "com.a | com.b" gives ["com.a","com.b"]. An empty
                  // entry, as in "com.a||com.b", is rejected by removeBlanks.
                  packagePrefixArray_ = removeBlanks(packagePrefixExclusions_.split("\\|")); 
                  // Exclusions force stackTraceDepth to -1 and mark it as set, so any
                  // stackTraceDepth that appears later is ignored. One that appeared earlier is
                  // overwritten here.
                  stackTraceDepth_ = -1;
                  trDepthSet = true; // The package prefix function is a singular way of setting the stacktrace depth.
                }
                packagePrefixExclusionsSet = true;
             }
             else if (key.equalsIgnoreCase("capturedOnly"))
             {
               if (capturedOnlySet) continue;
               setCapureOnly(value);
               capturedOnlySet = true;
             }
             else if (key.equalsIgnoreCase("enableDynamicSQLReplacement"))
             {
               if (enableDynamicSQLReplacementSet) continue;
               setEnableDynamicSQLReplacement(value);
               enableDynamicSQLReplacementSet = true;
             }
             else
             {
                // Because we are matching the sub-string in the regExpr pattern, there could be some invalid
                // key text that got parsed off.
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,  Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY", new Object[] {key}), null, null, 10458);
             }
          }
          catch (NumberFormatException nfe)
          {
            // Only the Integer-valued properties (stackTraceDepth, maxNonParmSQL,
            // maxStackTracesCaptured) can raise NumberFormatException. Any of them that is not a
            // number becomes this typed error.
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY_TYPE", new Object[] {key, "Integer"}), null, null, 10598);
          }
       }                    
    }
    /**
     * @param propValueStr - the datasource pdq properties, which may not contain these properties
     * @throws SQLException 
     */
    private void testForInvalidProperties(String propValueStr) throws SQLException
    {
       if (propValueStr.toLowerCase().contains("enabledynamicsqlreplacement"))
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_JCC_PDQ_PROPERTY", "enableDynamicSQLReplacement"), null, null, 10593);
       }
       if (propValueStr.toLowerCase().contains("packageprefixexclusions"))
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_JCC_PDQ_PROPERTY", "packagePrefixExclusions"), null, null, 10594);
       }
       if (propValueStr.toLowerCase().contains("maxstacktracescaptured"))
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_JCC_PDQ_PROPERTY", "maxStackTracesCaptured"), null, null, 10595);
       }
    }
    /**
     * validatePropertyValues  - Validate that all of the property values that have been set are
     *                           compatible with one another.
     * 
     * @throws SQLException
     */
    private void validatePropertyValues() throws SQLException
    {
       
       // allowDynamicSQL defaults to true, so a plain executionMode STATIC becomes 20 here. Mode 7
       // survives only when allowDynamicSQL is set to false, and that is the only case the
       // capture-mode check below rejects.
       if (executionMode_ == 7 && allowDynamicSQL_)
       {
          // Static execution that allows dynamic SQL gets its own mode.
          executionMode_ = 20;
       }
       // Throw an exception if capture is enabled and execution is static without dynamic SQL
       if (captureMode_ == 5 && executionMode_ == 7)
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_CAPTURE_EXECUTION_MODE_COMBINATION"), null, null, 10438);
       }
       
       // -1 is the lowest accepted value for the depth, the non-parameter count and the trace
       // count. Any other negative value is rejected.
       if (stackTraceDepth_ < -1) throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_TRACE_DEPTH_VALUE"), null, null, 10435);
       if (maxNonParmSqlCount_ < -1) throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_MAX_NON_PARAM_SQL_COUNT_VALUE"), null, null, 10436);
       // The batch setting is case-insensitive but must be exactly on or off.
       if (!(stmtBatch_.equalsIgnoreCase("on") ||
             stmtBatch_.equalsIgnoreCase("off"))) 
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_STMT_BATCH_VALUE"), null, null, 10499);
       }
       if(maxStackTracesCaptured_ < -1)
       {
           throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_MAX_STACKTRACE_CAPTURED_VALUE"), null, null, 10553);
       }
       
       // Throw an exception if capture is enabled and execution is CAPTURED_ONLY
       if (capturedOnly_ && captureMode_ == 5) 
       { 
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_CAPTURE_CAPTUREDONLY_COMBINATION"), null, null, 10591);
       }
       // Throw an exception if capture is enabled and execution is ENABLE_DYNAMIC_SQL_REPLACEMENT
       if (captureMode_ == 5 && enableDynamicSQLReplacement_) 
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_CAPTURE_ENABLE_DYNSQL_REPLACEMENT_COMBINATION"), null, null, 10592);
       }
       // Throw an exception if capture file is not specified and ENABLE_DYNAMIC_SQL_REPLACEMENT or CAPTURED_ONLY 
       if (enableDynamicSQLReplacement_ && captureFileName_ == null) 
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_NO_CAPTURE_FILE_ENABLE_DYNSQL_REPLACEMENT_COMBINATION"), null, null, 10647);
       }
       if (capturedOnly_ && captureFileName_ == null) 
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_NO_CAPTURE_FILE_CAPTUREDONLY_COMBINATION"), null, null, 10648);
       }
    }
    /**
     * @param strings - String array of package exclusion prefixes
     * @return String[] - with leading, trailing blanks removed
     * @throws SQLException
     */
    private String[] removeBlanks(String[] strings) throws SQLException 
    {
       for (int i = 0; i < strings.length; i++)
       {
          strings[i] = strings[i].trim();
          if (strings[i].equals("")) throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_DEFAULT_PACKAGE_EXCLUSION_NOT_SUPPORTED"), null, null, 10554);
       }
       return strings;
    }

    public String[] getPackagePrefixArray()
    {
       return packagePrefixArray_;
    }

    /**
     * Checks the connection and datasource for null and picks the log writer
     * (the JCC log writer if one is set, standard out otherwise) and the global logger.
     */
    private void checkForNullAndSetLogWriter(Connection physicalConnection, DB2BaseDataSource baseDS) throws SQLException
    {
       // Standard out with autoflush is the default writer. It is set before the null checks so
       // that error creation has a writer to use.
       driverLogWriter_ = new PrintWriter(System.out, true);
       if (physicalConnection == null)
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_OPERATION_CONNECTION_NULL"), null, null, 10439);
       }
       if (baseDS == null)
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_OPERATION_DATASOURCE_NULL"), null, null, 10440);
       }
       // The connection must be a DB2Connection. A JCC log writer also turns on method tracing
       // through this handler.
       if (((DB2Connection) physicalConnection).getJccLogWriter() != null)
       {
          driverTraceOn_ = true;
          driverLogWriter_ = ((DB2Connection) physicalConnection).getJccLogWriter();
       }
       Logger globalLogger = Log.getGlobalLogger();
       // The global logger is used only when its level is not OFF. Otherwise logger_ stays null
       // and logging is skipped.
       if (globalLogger != null && !Level.OFF.equals(globalLogger.getLevel()))
       {
          logger_ = globalLogger;
       }
    }

    /**
     * Internal class - this maps a cursor name to the
     * result set proxies opened with it.
     */
    class CursorNameToResultSetMap
    {
       // Map of a cursor name to a list of ResultSetProxyHandler's
       private Map cursorNameTable = new HashMap (); 

       public CursorNameToResultSetMap()
       {          
       }

       /**
        * Clear the cursor table 
        */
       public void clear()
       {
          cursorNameTable.clear();
       }
       /**
        * Find the delegating ResultSetProxyHandler's for the given cursor_name
        * 
        * @param cursorName
        * @return The list that matches, or null
        */
       public List getAllRSProxiesForCursor(String cursorName)
       {
          // Get the list (which is initially created when a cursor name is added
          ArrayList listOfRSProxies = (ArrayList) cursorNameTable.get (cursorName);
          // Return the list that we found...if none, return null
          return (listOfRSProxies != null ? listOfRSProxies : null);
       }
       
       /**
        * 
        * @param cursorName
        * @param rsProxy
        */
       public void putRSProxyForCursor (String cursorName, Object rsProxy)
       {          
          // Proxies are appended per cursor name, so several result sets can share one name.
          ArrayList listOfRSProxies = (ArrayList) cursorNameTable.get (cursorName);
          listOfRSProxies = listOfRSProxies == null ? new ArrayList() : listOfRSProxies;
          listOfRSProxies.add (rsProxy);                       
          cursorNameTable.put (cursorName, listOfRSProxies);
       }

       public void removeCursor (String cursorName)
       {
          cursorNameTable.remove (cursorName);          
       }

       /**
        * removeRSForCursor remove a proxied result set from our registry
        * for a given cursorName
        * 
        * @param cursorName
        * @param rsProxy
        */
       public void removeRSProxyForCursor (String cursorName, Object rsProxy)
       {
          List listOfRSProxies = (List) cursorNameTable.get (cursorName);
          if (listOfRSProxies != null) 
          {             
             listOfRSProxies.remove (rsProxy);                     
             // An emptied list removes its key, so lookups return null rather than an empty list.
             if (listOfRSProxies.isEmpty()) 
             {
                cursorNameTable.remove (cursorName);
             }
          }                                         
       }              
    }  

    /**
     * Returns all the interfaces that the given class implements, both its own and those of all
     * its superclasses.  Each interface is listed once, in first-seen order.
     *
     * @param clazz Class to examine
     */
    protected Class[] getAllImplementedInterfaces(Class clazz)
    {
       // Interfaces from the class and every superclass are collected once each, in first-seen order.
       Class[] tempInterfaces = clazz.getInterfaces();

       LinkedHashSet al = new LinkedHashSet();
       al.addAll(Arrays.asList(tempInterfaces));

       Class cls = clazz.getSuperclass();
       while (cls != null)
       {
          tempInterfaces = cls.getInterfaces();
          al.addAll(Arrays.asList(tempInterfaces));
          cls = cls.getSuperclass();
       }

       return (Class[]) al.toArray(new Class[al.size()]);
    }

    /**
     * Creates the Delegating invoked method for this proxy object
     * 
     * @return Object - the delegating proxy
     */
    public Object getDelegateProxy()
    {
       // Proxy creation runs under doPrivileged, so it uses this code's permissions rather than
       // the caller's.
       return AccessController.doPrivileged(this);
    }
    /**
     * Actually makes the doPrivledged call for the newProxyInstance.
     * 
     * @see java.security.PrivilegedAction#run()
     */
    public Object run()
    {
       return Proxy.newProxyInstance(proxyClass_.getClassLoader(), implementedInterfaces_, this);
    }

    public void setMethodTrace(boolean val)
    {
       driverTraceOn_ = val;
    }
    
    // -------------------------- STATIC CAPTURE/EXECUTE METHODS ------------------------------------
    
    public void initializeStaticCapture() throws SQLException
    {
       // If none of the "features" are invoked, just return
       if (captureMode_ == 6 && executionMode_ == 8 && !capturedOnly_ && !enableDynamicSQLReplacement_)
       {
          return;
       }
       // If all we are doing is specifying the stack trace depth, stmtBatch or min/max statement knobs, just return
       else if ((captureMode_ == 6) && 
                ((executionMode_ == 20) || 
                 (executionMode_ == 7)) && captureFileName_ == null)
       {
          return;
       }
        
       profilerHelperInstance_ = StaticProfileCaptureHelper.getCaptureHelperInstance(this);

       // Get and set the bind meta data information from the physical connection
       profilerHelperInstance_.setBindMetaDataInfo(physicalConnection_);
       
       // The runtime statement map is built only for the static modes, and getStaticSectionFromMap
       // reads it.
       if (executionMode_ == 7 || executionMode_ == 20)
       {
          profilerHelperInstance_.initRuntimeMapForStaticExecution(this);
       }
    }
    
    /**
     * Returns the database name of the physical connection.
     */     
    public String getDatabaseName() throws SQLException
    {
       return ((SQLJConnection) physicalConnection_).getDatabaseName();      
    }

    /**
     * Used to get the appropriate associated physical prepared statement. 
     */
    private PreparedStatement getAutoGenStaticPrepStmt(String sql, String[] autoGenColNames, int[] autoGenColIndexes, int autoGenIndicator) throws SQLException 
    {
       PreparedStatement ps = null;
       // Look up our  ResultSet Key based on the static statement knowledge 
       SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(), autoGenColNames, autoGenColIndexes, autoGenIndicator);
       // Only try and use static if there is an active profile capture file.
       if (captureFileName_ == null) return ps;
        
       // If the type of execution is "Static", find the equivalent prepared statement.
       if(getExecutionMode() == 7 || getExecutionMode() == 20)
       {
          // Get the static section from the map.
          StaticProfileSection spSection = getStaticSectionFromMap(stmtKey);
           
          if (spSection != null)
          {
            String autoGenSql = sql;
            
            int role = PREPARED_STATEMENT;
            if (spSection.isInsert())
            {
              // A static INSERT that gives no generated-keys option uses the section's
              // generated-key SQL and the generated-key role. An explicit RETURN_GENERATED_KEYS
              // keeps the caller's SQL.
              if (autoGenIndicator == GENERATE_KEYS_OPTION_UNSPECIFIED)
              {
                autoGenSql = spSection.getAutoGenKeySql();
                role = ConnectionProxyHandler.AGK_STATEMENT;                 
              }
              else if (autoGenIndicator == Statement.RETURN_GENERATED_KEYS)
              {
                role = 1;                 
              }
               
            }
            ps = ((SQLJConnection)physicalConnection_).prepareSQLJStatement(autoGenSql, 
                                                        role, 
                                                        spSection,
                                                        spSection.getParamMetaData(),
                                                        spSection.getResultSetMetaData(),
                                                        false, true,
                                                        spSection.getResutSetType(),
                                                        spSection.getResultSetConcurrency(),
                                                        spSection.getResultSetHoldability(),0);
             
            if (ps != null)
            {                
               // The proxy keeps the caller's SQL, not autoGenSql, so keys built from the proxy
               // match the ones built here.
               PreparedStatementProxyHandler psProxyHandler = new PreparedStatementProxyHandler(this, ps, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(), autoGenColNames, autoGenColIndexes, autoGenIndicator, spSection);
               psProxyHandler.defStackTrcCaptured_ = true;
               psProxyHandler.isPStmtAPI_ = true;
               // Takes the above logic and wraps the PreparedStatement object such that when its methods are called, it dispatches them to the specified InvocationHandler.
               ps = (PreparedStatement) psProxyHandler.getDelegateProxy();
            }
         }
      }

       // This throws only in strict static mode 7. In mode 20, a null result lets the caller fall
       // back to a dynamic prepare.
       checkForStaticPreparedStatementNotFound(sql, ps, stmtKey);
       return ps;          
    }
    
    public Map getStaticProfileStmtCaptureMap()
    {
      return staticProfileStmtCaptureMap_;
    }
    
    public String getStaticProfileCaptureFileName()
    {
      return captureFileName_;
    }

    public void setCaptureFileName(String capFileName)
    {
       captureFileName_ = capFileName;
    }

    public StaticProfileCaptureHelper getStaticProfileHelperInstance()
    {
      return profilerHelperInstance_;
    }
    
    public void setCaptureMode(String captureMode) throws SQLException
    {
       if (!(captureMode.equalsIgnoreCase("ON") ||
             captureMode.equalsIgnoreCase("OFF"))) 
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_CAPTURE_MODE", new Object[] {captureMode}), null, null, 10442);
       }
       if (captureMode.equalsIgnoreCase("ON")) captureMode_ = 5;
    }

    public boolean getCapturedOnly()
    {
       return capturedOnly_;
    }
    
    public boolean getEnableDynamicSQLReplacement()
    {
       return enableDynamicSQLReplacement_;
    }
    
    public short getCaptureMode()
    {
       return captureMode_;
    }
    
    public Integer getStackTraceDepth()
    {
       return stackTraceDepth_;
    }
    
    /**
     * getMaxStackTracesCaptured()
     * Retrieves the max stacktrace captures
     */
    public Integer getMaxStackTracesCaptured()
    {
       return maxStackTracesCaptured_;
    }
    public void setExecutionMode(String executionMode) throws SQLException
    {
       if (!(executionMode.equalsIgnoreCase("STATIC") ||
             executionMode.equalsIgnoreCase("DYNAMIC"))) 
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_EXECUTION_MODE", new Object[] {executionMode}), null, null, 10443);
       }
       if (executionMode.equalsIgnoreCase("STATIC")) executionMode_ = 7;
    }
    /**
     * @param value
     * @throws SQLException
     */
    private void setAllowDynamicSQL(String value) throws SQLException
    {
       if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_ALLOWDYNAMICSQL_VALUE"), null, null, 10472);
       }
       allowDynamicSQL_ = Boolean.valueOf(value).booleanValue();
    }
    /**
     * @param value
     * @throws SQLException
     */
    private void setCapureOnly(String value) throws SQLException
    {
       if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_CAPTUREDONLY_VALUE"), null, null, 10590);
       }
       capturedOnly_ = Boolean.valueOf(value).booleanValue();
    }
    /**
     * @param value
     * @throws SQLException
     */
    private void setEnableDynamicSQLReplacement(String value) throws SQLException
    {
       if (!(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")))
       {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_ENABLE_DYN_SQL_REPLACEMENT_VALUE"), null, null, 10589);
       }
       enableDynamicSQLReplacement_ = Boolean.valueOf(value).booleanValue();
    }
    public short getExecutionMode()
    { 
       return executionMode_;
    }
    
    public String getStatementBatch()
    {
        return stmtBatch_;
    }
    
    public int getMaxNonParmSqlCount()
    {
        return maxNonParmSqlCount_;
    }
    
    public HashMap getUpdatableRSCurMap()
    {
       return updatableRSCurMap_;
    }
    
    
    protected StaticProfileSection getStaticSectionFromMap(SqlStatementKey stmtKey) throws SQLException
    {
       StaticProfileSection staticSection = null;
       // Returns a cloned copy of the section, with the package name set to the root package name
       // followed by the package isolation number of the connection's transaction isolation.
       HashMap stmtMap = (HashMap) getStaticProfileHelperInstance().getStmtDescriptorMap(this);
       
       if (stmtMap != null) 
       { 
          Object obj = stmtMap.get(stmtKey);
          if (obj != null)
          {
             try
             {
               // The section is cloned so that the package name set below changes only this
               // statement's copy, not the shared map entry.
               staticSection = (StaticProfileSection) ((StaticProfileSection) obj).clone();  
             } 
             catch (CloneNotSupportedException cns)
             {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, cns.getMessage(), null, null, 10478);
             }
             
             // The package name is recomputed on every lookup from the connection's current
             // isolation level. A change in isolation therefore selects a different package for
             // the same statement.
             String pkgName = staticSection.getStaticProfilePackage().getRootPkgName() + 
                              SQLJPackage.getPackageIsolationNumber(physicalConnection_.getTransactionIsolation());      
             staticSection.getStaticProfilePackage().setPackageName(pkgName);
          }             
       }
       return staticSection;
    }
    
    private PreparedStatement getStaticPreparedStmt(String sqlStr, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
       PreparedStatement pstmt = null;
       // Look up our  ResultSet Key based on the static statement knowledge 
       SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sqlStr, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0);
       StaticProfileSection staticSection = getStaticSectionFromMap(stmtKey);
       if (staticSection != null) 
       {
          pstmt = getStaticPreparedStmtForSection(sqlStr, staticSection);

          PreparedStatementProxyHandler psProxy = new PreparedStatementProxyHandler(this, pstmt, sqlStr, 
                                                                                    pstmt.getResultSetType(), pstmt.getResultSetConcurrency(), pstmt.getResultSetHoldability(), 
                                                                                    null, null, 0, staticSection);
          pstmt = (PreparedStatement) psProxy.getDelegateProxy();
       }
       checkForStaticPreparedStatementNotFound(sqlStr, pstmt, stmtKey);
       return pstmt;
    }

    
    // The last argument of the prepare is 1 when duplicate static queries are enabled, 0 otherwise.
    protected PreparedStatement getStaticPreparedStmtForSection(String sqlStr, StaticProfileSection spSection)
       throws SQLException
    {
       // The last prepare argument is 1 when the driver allows duplicate static queries, 0
       // otherwise.
       boolean dupQueriesEnabled = ((SQLJConnection)physicalConnection_).enableDuplicateStaticQueries();
       int role = PREPARED_STATEMENT;
       // A section that carries a positioned-update cursor name is prepared with the positioned
       // role.
       if (spSection.getPosUpdateCursorName() != null && spSection.getPosUpdateCursorName().length() > 0)
       {
          role = ConnectionProxyHandler.POSITIONED;
       }

       PreparedStatement pstmt = ((SQLJConnection)physicalConnection_).prepareSQLJStatement(sqlStr, 
                                                   role, 
                                                   spSection,
                                                   spSection.getParamMetaData(),
                                                   spSection.getResultSetMetaData(),
                                                   false, false,
                                                   spSection.getResutSetType(),
                                                   spSection.getResultSetConcurrency(),
                                                   spSection.getResultSetHoldability(),
                                                   dupQueriesEnabled ? 1 : 0);
       return pstmt;
    }

    protected PreparedStatement getDynamicPosUpdateStmtForStaticCursor(String sqlStr, StaticProfileSection spSection) throws SQLException
    {
    	
    	boolean dupQueriesEnabled = ((SQLJConnection) physicalConnection_).enableDuplicateStaticQueries();

    	StaticProfileSection posUpdtSection = null;

    	try {
    		posUpdtSection = (StaticProfileSection) spSection.clone();
    	} catch (CloneNotSupportedException cns) {
    		throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, cns.getMessage(), null, null, 10502);
    	}

    	// The clone runs against the section's for-update section number, so the original section
    	// is left unchanged.
    	posUpdtSection.setSectionNumber(spSection.getForUpdateSection());

    	// We need to build a column metadata from the paramters
    	int numQmarks = 0;
    	// Every '?' is counted, including any inside string literals. The count only sizes the
    	// parameter metadata, and SQL with no markers gets null metadata.
    	for (int i = 0; i < sqlStr.length(); i++) {
    		if (sqlStr.charAt(i) == '?') {
    			numQmarks++;
    		}
    	}
    	SQLJColumnMetaData paramMetaData = (numQmarks > 0) ? new SQLJColumnMetaData(numQmarks) : null; 
    	
    	// This statement is always forward-only, read-only and held over commit, whatever the
    	// cursor's own attributes are.
    	PreparedStatement pstmt = ((SQLJConnection) physicalConnection_).prepareSQLJStatement(sqlStr, ConnectionProxyHandler.POSITIONED, posUpdtSection, paramMetaData, null, 
    			true, false, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT, dupQueriesEnabled ? 1 : 0);

    	return pstmt;
    }

    
    private CallableStatement getStaticCallableStmt(String sqlStr, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
       CallableStatement cstmt = null;
       // Get the prepared statement based on type/concurrency/resultSetHoldability 
       SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(sqlStr, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0);
       StaticProfileSection staticSection = getStaticSectionFromMap(stmtKey);
       if (staticSection != null) 
       {
          cstmt = getStaticCallableStmtForSection(sqlStr, staticSection);
          
          CallableStatementProxyHandler csProxy = new CallableStatementProxyHandler(this, cstmt, sqlStr, 
                                                                                    cstmt.getResultSetType(), cstmt.getResultSetConcurrency(), cstmt.getResultSetHoldability(), 
                                                                                    staticSection);
          // A callable created from a static section counts as prepared through the statement API,
          // so no definition trace is taken for it.
          csProxy.defStackTrcCaptured_ = true; // Equivalent/valid to a prepareStatement call.
          csProxy.isPStmtAPI_ = true;
          // Takes the above logic and wraps the CallableStatement object such that when its methods are called, it dispatches them to the specified InvocationHandler.
          cstmt = (CallableStatement) csProxy.getDelegateProxy();
       }
       checkForStaticPreparedStatementNotFound(sqlStr, cstmt, stmtKey);
       return cstmt;       
    }    
    
    private CallableStatement getStaticCallableStmtForSection(String sqlStr, StaticProfileSection spSection)
       throws SQLException
    {
       boolean dupQueriesEnabled = ((SQLJConnection)physicalConnection_).enableDuplicateStaticQueries();
       CallableStatement cstmt = ((SQLJConnection)physicalConnection_).prepareSQLJCall(sqlStr, 
                                                   ConnectionProxyHandler.CALLABLE_STATEMENT, 
                                                   spSection,
                                                   spSection.getParamMetaData(),
                                                   spSection.getResultSetMetaData(),
                                                   false, false,
                                                   spSection.getResutSetType(),
                                                   spSection.getResultSetConcurrency(),
                                                   spSection.getResultSetHoldability(),
                                                   dupQueriesEnabled ? 1 : 0);
       return cstmt;
    }
    protected PreparedStatement getPrepStmtForThisStmt(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability, String cursorName) throws SQLException
    {
       PreparedStatement ps = null;
       String processedSQL = null;
       // Look up our  ResultSet Key based on the statement knowledge if the type of execution is "Static" 
       if (executionMode_ == 7 || 
           executionMode_ == 20)
       {
          // Only try and use static if there is an active profile capture file.
          if (captureFileName_ != null) ps = getStaticPreparedStmt(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
          if (ps != null) return ps;
       }
       // Check the captured-only flag - and validate that the statement exists in the profile.
       if (getCapturedOnly() || getEnableDynamicSQLReplacement())
       {
          SqlStatementKey stmtKey;
          if (getCapturedOnly())
          {
             // For capturedOnly, the key is built from the SQL with any SQL_CUR cursor name
             // swapped for its updatable name, so it matches how the statement was captured.
             String[] sqlInfo = replacePosUpdateCursorName(sql, null, (short) 8);
             stmtKey = SqlStatementKey.generateStmtKey(sqlInfo[0], resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0);
             checkForCapturedOnly(stmtKey);
          }
          else
          {
             stmtKey = SqlStatementKey.generateStmtKey(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0);
          }
          if (getEnableDynamicSQLReplacement())
          {
             processedSQL = getStaticProfileHelperInstance().getProcessedSQL(stmtKey);
          }
         
       }
       // If we're not replacing the SQL string, use the input one.
       processedSQL = (processedSQL == null || processedSQL.trim().equals("")) ? sql : processedSQL;
       ps = physicalConnection_.prepareStatement(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);
        
       // The proxy records the caller's SQL, not the replacement text that was actually prepared.
       PreparedStatementProxyHandler psProxy = new PreparedStatementProxyHandler(this, ps, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0, null);
       psProxy.isPStmtAPI_ = false;
       // The cursor name is applied to the proxy only when the caller supplied one.
       if (cursorName != null) psProxy.setCursorName(cursorName);
       ps = (PreparedStatement) psProxy.getDelegateProxy();
       return ps;       
    }

    /**
     * getCurrentPosUpdateCursorNameForCapture - getter for the current position update cursor name in use.
     * 
     */
    public String getCurrentPosUpdateCursorNameForCapture()
    {
       return currentPositionUpdateCursorName_;
    }
    
    /**
     * setCurrentPosUpdateCursorNameForCapture- setter for the current position update cursor name in use.
     * 
     */
    public void setCurrentPosUpdateCursorNameForCapture(String currentPositionUpdateCursorName)
    {
       currentPositionUpdateCursorName_ = currentPositionUpdateCursorName;
    }
    
    /**
     * Get our delegate...
     * @return Connection that was delegated to
     */
    public Connection getPhysicalConnection() 
    {
        return physicalConnection_;
    }

    // ---------------------------------------------------------------------
    // PROFILE HANDLERS FOR ConnectionProxyHandler methods
    // ---------------------------------------------------------------------
    
    private void close() throws SQLException
    {
       // The cursor maps are cleared before the physical close, so they are emptied even if the
       // close throws.
       staticCursorPositionUpdateMap_.clear();
       getUpdatableRSCurMap().clear();
       physicalConnection_.close();
    }

    private PreparedStatement prepareStatement(String sql) throws SQLException 
    {
       return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability());
    }
    
    protected PreparedStatement prepareStatement(String sql, Object args) throws SQLException 
    {
       PreparedStatementProxyHandler psProxyHandler = null;
       PreparedStatement ps = null;
       String[] agColNames = null;
       int[] agColIndexes = null;
       int agIndicator = GENERATE_KEYS_OPTION_UNSPECIFIED;
       String[] sqlInfo = null;

       // Check if a callback context is present and there is an threadlocal data structure that indicate the route to PQ.
       // If so, then simply route to JCC. 
       boolean isPQCallbackRoute = checkIfPQStaticAndCallbackRegistered();
       
       // The second argument selects the JDBC overload: an Integer is the generated-keys flag,
       // int[] is column indexes and String[] is column names.
       if(args.getClass().isAssignableFrom(Integer.class))
       {
           agIndicator = Integer.parseInt(args.toString());
           // route to JCC if from PQrun
           if(isPQCallbackRoute) return physicalConnection_.prepareStatement(sql,agIndicator);
           // Needed for Automatic Generated Keys processing.
           ps = getAutoGenStaticPrepStmt(sql, agColNames, agColIndexes, agIndicator); 
           // A static section found for the generated-key variant is returned as is. Capture
           // bookkeeping below applies only to dynamic prepares.
           if (ps != null) return ps;
           sqlInfo = processIfCapturedOnly(sql, agColNames, agColIndexes, agIndicator, sqlInfo);
           ps = physicalConnection_.prepareStatement(sqlInfo[0], agIndicator);  
       }
       else if ( args.getClass().isAssignableFrom(int[].class))
       {
           agColIndexes =  (int[]) args;
           if(isPQCallbackRoute) return physicalConnection_.prepareStatement(sql,agColIndexes);
           // Needed for Automatic Generated Keys processing.
           ps = getAutoGenStaticPrepStmt(sql, agColNames, agColIndexes, agIndicator);
           if (ps != null) return ps;
           sqlInfo = processIfCapturedOnly(sql, agColNames, agColIndexes, agIndicator, sqlInfo);
           ps = physicalConnection_.prepareStatement(sqlInfo[0], agColIndexes);
       }
       else if (args.getClass().isAssignableFrom(String[].class))
       {
           agColNames =  (String[]) args;
           if(isPQCallbackRoute) return physicalConnection_.prepareStatement(sql,agColNames);
           // Needed for Automatic Generated Keys processing.             
           ps = getAutoGenStaticPrepStmt(sql, agColNames, agColIndexes, agIndicator); 
           if (ps != null) return ps;
           sqlInfo = processIfCapturedOnly(sql, agColNames, agColIndexes, agIndicator, sqlInfo);
           ps = physicalConnection_.prepareStatement(sqlInfo[0], agColNames);
       }
       
       // The proxy gets sqlInfo[0], which is the cursor-mapped SQL when capturedOnly is on and the
       // caller's SQL otherwise.
       psProxyHandler = new PreparedStatementProxyHandler(this, ps,
                               sqlInfo[0], ResultSet.TYPE_FORWARD_ONLY,
                               ResultSet.CONCUR_READ_ONLY,
                               physicalConnection_.getHoldability(), 
                               agColNames, agColIndexes, agIndicator, null);
       if (getCaptureMode() == 5)
       {
          SqlStatementKey stmtKey = null;
          // Look up our  ResultSet Key based on the statement knowledge 
          stmtKey = SqlStatementKey.generateStmtKey (sqlInfo[0], ResultSet.TYPE_FORWARD_ONLY ,ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(), agColNames, agColIndexes, agIndicator);
          psProxyHandler.isPStmtAPI_ = true;
          // A value of 0 for either maxStackTracesCaptured or stackTraceDepth turns definition
          // traces off. A maxStackTracesCaptured of -1 means no limit.
          if (getMaxStackTracesCaptured() != 0 && getStackTraceDepth() != 0)
          {
             if(!getStaticProfileHelperInstance().determineIfStmtAlreadyCaptured(stmtKey,false) )
             {
                // We haven't seen this statement (including at any previous depth) so we capture it.
                psProxyHandler.definitionTraceInfo_ = getStaticProfileHelperInstance().createMultiLevelTraceInfo(getStackTraceDepth(), getPackagePrefixArray());
                // For a first sighting, the trace is held on the proxy and marked not yet
                // captured, so the proxy records it later.
                psProxyHandler.defStackTrcCaptured_ = false;
             }
             else
             {
                // We have seen this statement so the value of stackTraceDepth_ and maxStackTracesCaptured_
                // will determine what we do.
                int sqlIndex = getStaticProfileHelperInstance().getSqlStmtKeyList().indexOf(stmtKey);           
                // For a repeated statement, a trace is added only while below the limit. With a
                // limit of 5 and 5 traces already recorded, nothing more is captured.
                if (getMaxStackTracesCaptured() == -1 ||
                    getStaticProfileHelperInstance().countDefinitionTraces(sqlIndex) < getMaxStackTracesCaptured())
                {
                   // The maximum number of definition traces has not been reached. 
                   // Capture the stacktraces of the call.
                   String[][] traceInfo = getStaticProfileHelperInstance().createMultiLevelTraceInfo(getStackTraceDepth(), getPackagePrefixArray());
                   getStaticProfileHelperInstance().captureDefinitionTrace(traceInfo, sqlIndex);
                   psProxyHandler.defStackTrcCaptured_ = true;
                }
             }
          }  
       }       
      return (PreparedStatement) psProxyHandler.getDelegateProxy();
    }

     /**
     * @param sql
     * @param agColNames
     * @param agColIndexes
     * @param agIndicator
     * @param sqlInfo
     * @return the processed sql string and the "current of" cursor name
     * @throws SQLException
     */
    private String[] processIfCapturedOnly(String sql, String[] agColNames, int[] agColIndexes, int agIndicator,
        String[] sqlInfo) throws SQLException
    {
        // When capturedOnly is off, the SQL is returned unchanged with no cursor name, as the same
        // two-element array.
        if (capturedOnly_)
        {
           SqlStatementKey stmtKey = null;
           sqlInfo = replacePosUpdateCursorName(sql, null, (short) 8);
           // Look up our  ResultSet Key based on the statement knowledge 
           stmtKey = SqlStatementKey.generateStmtKey (sqlInfo[0], ResultSet.TYPE_FORWARD_ONLY ,ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(), agColNames, agColIndexes, agIndicator);
           checkForCapturedOnly(stmtKey);
           return sqlInfo;
        }
        else return new String [] {sql, null};
    }

    /**
     * @param sqlStr
     * @param pstmt
     * @param stmtKey 
     * @throws SQLException 
     */
    protected void checkForStaticPreparedStatementNotFound(String sqlStr, PreparedStatement pstmt, SqlStatementKey stmtKey) throws SQLException
    {
       // Three outcomes are possible when mode 7 finds no section. If the SQL text is unknown, the
       // error is "not bound". If the text is known but its attributes differ, the error explains
       // which attribute differs. If the key is listed but has no section, the error is "not
       // bound" with a separate code.
       if (pstmt == null && executionMode_ == 7)
       {
          //If the sql string actually matches sql's in the captured list...
          if (!getStaticProfileHelperInstance().getSqlStmtKeyList().contains(stmtKey))
          {
             // If the sql string does not match, it is not found!
             if (!stmtKey.isMatchingSqlStr(new LinkedHashSet<SqlStatementKey>(getStaticProfileHelperInstance().getSqlStmtKeyList())))
             {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND", new Object[] {sqlStr}), null, null, 10651);
             }
             throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_STATIC_STMT_ATTRIBUTES_NOT_FOUND", new Object[] {stmtKey.reportWhyStatementNotFound(), sqlStr}), null, null, 10650);
          }
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_STATIC_STMT_NOT_BOUND", new Object[] {sqlStr}), null, null, 10444);
       }
    }
    /**
     * @param stmtKey 
     * @throws SQLException 
     */
    protected void checkForCapturedOnly(SqlStatementKey stmtKey) throws SQLException
    {
        // No checking of these conditions required..just return back to this call
        if (!getStaticProfileHelperInstance().getSqlStmtKeyList().contains(stmtKey))
        {
           // If the sql string does not match, it is not found!
           if (!stmtKey.isMatchingSqlStr(new LinkedHashSet<SqlStatementKey>(getStaticProfileHelperInstance().getSqlStmtKeyList())))
           {
              throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STATEMENT_NOT_FOUND", new Object[] {stmtKey.getSqlString()}), null, null, 10588);
           }
           throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_CAPTUREDONLY_AND_STMT_ATTRIBUTES_NOT_FOUND", new Object[] {stmtKey.reportWhyStatementNotFound(),  stmtKey.getSqlString()}), null, null, 10652);
        }
    }

    /**
     * checkIfPQStaticAndCallbackRegistered - Check if a callback context is present and there is an threadlocal data structure
     * that indicate the route to PQ. If it is all true, then simply route to JCC.
     * 
     * @return boolean true if context present and threadlocal structure present 
     */
    private boolean checkIfPQStaticAndCallbackRegistered()
    {
       boolean isPQCallbackRoute = false;
       // If the callback is registered and its static.
       if (PDQConnectionCallbackImpl.threadLocalContext_ != null)
       {
          DB2JdbcData currJdbcData = (DB2JdbcData) PDQConnectionCallbackImpl.threadLocalContext_.get();
          if (currJdbcData != null && currJdbcData.isStaticExecution_) isPQCallbackRoute = true;
       }
       return isPQCallbackRoute;
    }
    private PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException 
    {
       return prepareStatement(sql, resultSetType, resultSetConcurrency, physicalConnection_.getHoldability());
    }

    protected PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException 
    {
       PreparedStatement ps = null;
       String processedSQL = null;
       // Same callback rule as above: the request goes to the driver unwrapped.
       if (checkIfPQStaticAndCallbackRegistered()) return physicalConnection_.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);

       // Look up our  ResultSet Key based on the statement knowledge if the type of execution is "Static" 
       if (executionMode_ == 7 || 
           executionMode_ == 20)
       {
          // Only try and use static if there is an active profile capture file.
          if (captureFileName_ != null) ps = getStaticPreparedStmt(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
          if (ps != null) return ps;
       }
       SqlStatementKey stmtKey = null; 
       // Check the captured-only flag - and validate that the statement exists in the profile.
       if (getCapturedOnly() || getEnableDynamicSQLReplacement() || getCaptureMode() == 5)
       {
          if (getCapturedOnly())
          {
            String[] sqlInfo = replacePosUpdateCursorName(sql, null, (short) 8);
            // Look up our  ResultSet Key based on the statement knowledge 
            stmtKey = SqlStatementKey.generateStmtKey (sqlInfo[0], resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0);
             checkForCapturedOnly(stmtKey);
          }
          else
          {
             stmtKey = SqlStatementKey.generateStmtKey(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0);
          }
          if (getEnableDynamicSQLReplacement())
          {
             processedSQL = getStaticProfileHelperInstance().getProcessedSQL(stmtKey);
          }
       }
              
       // If we are not replacing the SQL string, use the input one.
       processedSQL = (processedSQL == null || processedSQL.trim().equals("")) ? sql : processedSQL;
       ps = physicalConnection_.prepareStatement(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);

       PreparedStatementProxyHandler proxy = new PreparedStatementProxyHandler(this, ps, 
                                                                               sql, resultSetType, resultSetConcurrency, 
                                                                               resultSetHoldability, null, null, 0,
                                                                               null);

       if (getCaptureMode() == 5)
       {
          proxy.isPStmtAPI_ = true;
          if (getMaxStackTracesCaptured() != 0 && getStackTraceDepth() != 0)
          {
             if(!getStaticProfileHelperInstance().determineIfStmtAlreadyCaptured(stmtKey,false) )
             {
                // We haven't seen this statement (including at any previous depth) so we capture it.
                proxy.definitionTraceInfo_ = getStaticProfileHelperInstance().createMultiLevelTraceInfo(getStackTraceDepth(), getPackagePrefixArray());
                proxy.defStackTrcCaptured_ = false;
             }
             else
             {
                // We have seen this statement so the value of stackTraceDepth_ and maxStackTracesCaptured_
                // will determine what we do.
                int sqlIndex = getStaticProfileHelperInstance().getSqlStmtKeyList().indexOf(stmtKey);           
                if (getMaxStackTracesCaptured() == -1 ||
                    getStaticProfileHelperInstance().countDefinitionTraces(sqlIndex) < getMaxStackTracesCaptured())
                {
                   // The maximum number of definition traces has not been reached. 
                   // Capture the stacktraces of the call.
                   String[][] traceInfo = getStaticProfileHelperInstance().createMultiLevelTraceInfo(getStackTraceDepth(), getPackagePrefixArray());
                   getStaticProfileHelperInstance().captureDefinitionTrace(traceInfo, sqlIndex);
                   proxy.defStackTrcCaptured_ = true;
                }
             }
          }
       }
       return (PreparedStatement) proxy.getDelegateProxy();
    }
    
    /**
     * This method takes the passed in sql string and replaces the dynamic cursor name that could present inside the "where current of DB2_SQL_CURNAME"
     * with the mapped cursor name. This supports the dynamic sql <-> static capture linkage for positioned updates and deletes.
     * 
     * Input: The sqlStr to be scanned. 
     * Input: The cursorName if known - typically null for "preparedStatement"APIs.
     * Input: The executionMode under which the sql string is being processed.
     * 
     * Output: The processed sql string - it could be the same as the input string if no cursor name mapping is needed.
     * Output: A reference to the processed cursorname in the string.
     */
    protected String[] replacePosUpdateCursorName(String sqlStr, String rsProxyCursorName, Short executionMode) 
    {
       // String array contains the actual processed sql string first, then the "current of" cursorname.
       String[] retVal = new String[2];
       // The array holds the processed SQL first and the "current of" cursor name second. The
       // processed SQL starts out as the unchanged input.
       retVal[0] = sqlStr;
       String posUpdateCursorName = null;
       
       // Create the matcher from the "where current of" pattern (WCOPat_)
       Matcher m = StaticProfileConstants.WCOPat_.matcher(sqlStr);
       StringBuffer tempSB = new StringBuffer();
       
       // Find the pattern of "where current of DB2_SQL_CURNAME_xyz" in the sqlstr  
       if(m.find())
       {
          posUpdateCursorName = m.group(2);
          // Only generated names beginning SQL_CUR are remapped. Any other "where current of" name
          // passes through unchanged.
          if (posUpdateCursorName != null && posUpdateCursorName.startsWith("SQL_CUR"))
          {
             // executionMode is unboxed for this comparison, so callers must pass a non-null
             // value. Values other than 8 and 7 leave the SQL unchanged.
             if ( executionMode == 8)
             {               
                String coCur = null;
                // Get the correct co_ cursor name from the cursorTable
                coCur = (String) getUpdatableRSCurMap().get(posUpdateCursorName);
                // Only the first "where current of" match is replaced. appendTail copies the rest
                // of the string as it is.
                m.appendReplacement(tempSB,  " " + m.group(1) + coCur + " ");  // 'where current of ' + updatable cursor name
                m.appendTail(tempSB);
                retVal[0] = tempSB.toString();
             }
             else if ( executionMode == 7)
             {
                // Coming from Dynamic to static, we need to use the cursor name passed at the cursorName on ps/rs call
                posUpdateCursorName = rsProxyCursorName == null ? getCurrentPosUpdateCursorNameForCapture() : rsProxyCursorName;
                m.appendReplacement(tempSB,  " " + m.group(1) + posUpdateCursorName + " ");  // 'where current of ' + cursor name
                m.appendTail(tempSB);
                retVal[0] = tempSB.toString();
             }
          }
       }
       // In mode 8 this returns the original SQL_CUR name, while in mode 7 it returns the
       // substituted name.
       retVal[1] = posUpdateCursorName;
       return retVal;
    }

    private Statement createStatement() throws SQLException 
    {
       // Plain statements have no static lookup. They are only wrapped, with forward-only,
       // read-only and the connection's holdability.
       return (Statement) new StatementProxyHandler(this, physicalConnection_.createStatement(), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability(),null, null, 0).getDelegateProxy();
    }

    private Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException 
    {
       return (Statement) new StatementProxyHandler(this, physicalConnection_.createStatement(resultSetType, resultSetConcurrency), resultSetType, resultSetConcurrency, physicalConnection_.getHoldability(), null, null, 0).getDelegateProxy();
    }

    private Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException 
    {
       return (Statement) new StatementProxyHandler(this, physicalConnection_.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability), resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0).getDelegateProxy();
    }

    private CallableStatement prepareCall(String sql) throws SQLException 
    {
       return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, physicalConnection_.getHoldability());
    }

    private CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException 
    {
       return prepareCall(sql, resultSetType, resultSetConcurrency, physicalConnection_.getHoldability());
    }

    private CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException 
    {
       CallableStatement cs = null;
       String processedSQL = null;
       // If the callback is registered and its static - lets just route this as is to JCC
       if (checkIfPQStaticAndCallbackRegistered()) return physicalConnection_.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
       // Look up our  ResultSet Key based on the statement knowledge if the type of execution is "Static" 
       if (executionMode_ == 7 || executionMode_ == 20) 
       {
          // Only try and use static if there is an active profile capture file.
          if (captureFileName_ != null) cs = getStaticCallableStmt(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
          if (cs != null) return cs;
       }
       SqlStatementKey stmtKey = null;
       // Check the captured-only flag - and validate that the statement exists in the profile.
       if (getCapturedOnly() || getEnableDynamicSQLReplacement() || getCaptureMode() == 5)
       {
          if (getCapturedOnly())
          {
             String[] sqlInfo = replacePosUpdateCursorName(sql, null, (short) 8);
             // Look up our  ResultSet Key based on the statement knowledge 
             stmtKey = SqlStatementKey.generateStmtKey (sqlInfo[0], resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0);
             checkForCapturedOnly(stmtKey);
          }
          else
          {
             stmtKey = SqlStatementKey.generateStmtKey(sql, resultSetType, resultSetConcurrency, resultSetHoldability, null, null, 0);
          }
          if (getEnableDynamicSQLReplacement())
          {
             processedSQL = getStaticProfileHelperInstance().getProcessedSQL(stmtKey);
          }
       }
       // If we're not replacing the SQL string, use the input one.
       processedSQL = (processedSQL == null || processedSQL.trim().equals("")) ? sql : processedSQL;
       cs = physicalConnection_.prepareCall(processedSQL, resultSetType, resultSetConcurrency, resultSetHoldability);
       CallableStatementProxyHandler proxy = new CallableStatementProxyHandler(this, cs, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
       if (getCaptureMode() == 5)
       {
          proxy.isPStmtAPI_ = true;
          if (getMaxStackTracesCaptured() != 0 && getStackTraceDepth() != 0)
          {
             if(!getStaticProfileHelperInstance().determineIfStmtAlreadyCaptured(stmtKey,false) )
             {
                // We haven't seen this statement (including at any previous depth) so we capture it.
                proxy.definitionTraceInfo_ = getStaticProfileHelperInstance().createMultiLevelTraceInfo(getStackTraceDepth(), getPackagePrefixArray());
                proxy.defStackTrcCaptured_ = false;
             }
             else
             {
                // We have seen this statement so the value of stackTraceDepth_ and maxStackTracesCaptured_
                // will determine what we do.
                int sqlIndex = getStaticProfileHelperInstance().getSqlStmtKeyList().indexOf(stmtKey);           
                if (getMaxStackTracesCaptured() == -1 ||
                    getStaticProfileHelperInstance().countDefinitionTraces(sqlIndex) < getMaxStackTracesCaptured())
                {
                   // The maximum number of stacktraces has not been reached. 
                   // Capture the stacktraces of the call.
                   String[][] traceInfo = getStaticProfileHelperInstance().createMultiLevelTraceInfo(getStackTraceDepth(), getPackagePrefixArray());
                   getStaticProfileHelperInstance().captureDefinitionTrace(traceInfo, sqlIndex);
                   proxy.defStackTrcCaptured_ = true;
                }
             }
          }
       }
       return (CallableStatement) proxy.getDelegateProxy();
    }
    // -------------------------------------------------------------------------
    // END CONNECTIONPROXYHANDLER PROFILE HANDLERS
    // -------------------------------------------------------------------------
    
    public String toString()
    {
       // The driver connection's own text is included only when a connection is present.
       return new String ("ConnectionProxyHandler@" + 
                          Integer.toHexString(hashCode()) +
                          (physicalConnection_ == null ? "" : "[" + physicalConnection_.toString() + "]"));
    }
}
