package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.binder.ConfigureImpl;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PureQueryOptionImpl;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * Public API used to change the configuration of binder packages created and
 * later mapped to specific SQL statements. 
 *
 */
public class Configure  {


  /**
   * Retrieve the global JCC properties that can be set when using Configure within Data Studio
   * 
   */
  public static enum PossibleProfilerPdqProperies {
    /**
     * Each constant passes, in order, the bare property name, a localized help text, a usage line
     * showing the "pdq."-prefixed form, and either the allowed values or null when any value is
     * accepted.
     */
    CAPTUREMODE ("captureMode", Messages.getText("MSG_PROFILER_JCC_CAPTUREMODE2"), //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.captureMode (ON|OFF|NEW_STMTS|LITE)", new String[] {"ON", "OFF", "NEW_STMTS", "LITE"}) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    ,
    EXECUTIONMODE ("executionMode", Messages.getText("MSG_PROFILER_JCC_EXECMODE"), //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.executionMode (STATIC|DYNAMIC)", new String[] {"STATIC", "DYNAMIC"}) //$NON-NLS-1$ //$NON-NLS-2$
    ,
    ALLOWDYNSQL ("allowDynamicSQL", Messages.getText("MSG_PROFILER_JCC_ALLOW_DYNAMIC_SQL"),  //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.allowDynamicSQL (TRUE|FALSE)",  new String[] {"TRUE", "FALSE"}) //$NON-NLS-1$ //$NON-NLS-2$
    ,

    /**
     * The extra message arguments name related properties such as pdq.outputPureQueryXml and
     * pdq.finalRepositoryProperties, which are filled into the localized help text.
     */
    PUREQUERYXML ("pureQueryXml",   Messages.getText("MSG_PDQPROPERTY_PUREQUERYXML2",  //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.outputPureQueryXml", "pdq.finalRepositoryProperties"),  
        "pdq.pureQueryXml (<fileName>)", null) //$NON-NLS-1$
    ,        

    TRACEDEPTH ("stackTraceDepth", Messages.getText("MSG_SQLINSIGHT_JCC_TRACEDEPTH"), //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.stackTraceDepth (<stackTraceDepth-Number>)", null) //$NON-NLS-1$
    ,   
    MAXNONPARMSQL ("maxNonParmSQL", Messages.getText("MSG_PROFILER_JCC_MAXNONPARMSQL"), //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.maxNonParmSQL (<maxNonParmSQL-Number>)", null) //$NON-NLS-1$
    ,   
    CAPTURESTMTBATCH ("captureStatementBatchSQL", Messages.getText("MSG_PROFILER_JCC_CAPTURESTMTBATCH"), //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.captureStatementBatchSQL (ON|OFF)",  new String[] {"ON", "OFF"})      //$NON-NLS-1$ //$NON-NLS-2$
    ,   

    PKGPREFIXEXCLUSIONS ("packagePrefixExclusions", Messages.getText("MSG_PROFILER_JCC_PACKAGE_PREFIX_EXCLUSIONS"), //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.packagePrefixExclusions (<prefix1>|<prefix2>|...)", null) //$NON-NLS-1$
    ,   

    MAXSTACKTRACESCAPTURED ("maxStackTracesCaptured", Messages.getText("MSG_PDQPROPERTY_MAX_STACK_TRACES_CAPTURED", "5"),  //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.maxStackTracesCaptured (<maxStackTracesCaptured-Number>)", null)  //$NON-NLS-1$
    ,

  /**
   * The allowed values here include NOT_SET, unlike the plain ON/OFF properties.
   */
  SQLSTMTLITERALSUBSTITUTION ("sqlLiteralSubstitution",  Messages.getText("MSG_PROFILER_SQL_STMT_LITERAL_SUBSTITUTION"), //$NON-NLS-1$ //$NON-NLS-2$
      "pdq.sqlLiteralSubstitution (ENABLE|DISABLE|NOT_SET)",  //$NON-NLS-1$
      new String[] {"ENABLE", "DISABLE", "NOT_SET"}),
    OUTPUTPUREQUERYXML ("outputPureQueryXml",   Messages.getText("MSG_PDQPROPERTY_OUTPUT_PUREQUERYXML", //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.pureQueryXml", "pdq.finalRepositoryProperties"), 
        "pdq.outputPureQueryXml (<fileName>)", null) //$NON-NLS-1$
    ,    
    CAPTUREDONLY ("capturedOnly",  Messages.getText("MSG_PDQPROPERTY_CAPTURED_ONLY"),  //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.capturedOnly (TRUE|FALSE)",  //$NON-NLS-1$
        new String[] {"TRUE", "FALSE"})     //$NON-NLS-1$ //$NON-NLS-2$
    ,

    ENABLEDYNAMICSQLREPLACEMENT ("enableDynamicSQLReplacement",  Messages.getText("MSG_PDQPROPERTY_ENABLE_DYNAMIC_SQL_REPLACEMENT"),  //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.enableDynamicSQLReplacement (TRUE|FALSE)",  //$NON-NLS-1$
        new String[] {"TRUE", "FALSE"})     //$NON-NLS-1$ //$NON-NLS-2$
    ,

    /**
     * Text stating that the property is only global is appended after two spaces, the same way as
     * for TRACELEVEL and PROPERTY_REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL.
     */
    TRACEFILE ("traceFile",  Messages.getText("MSG_PDQPROPERTY_TRACE_FILE", "pdq.log") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + "  " + Messages.getText("MSG_PDQPROPERTY_PROPERTY_IS_ONLY_GLOBAL"),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        "pdq.traceFile (<fileName>)", null) //$NON-NLS-1$
    ,        

    TRACELEVEL ("traceLevel",   Messages.getText("MSG_TRACELEVEL_HELP2", "OFF")    //$NON-NLS-1$ //$NON-NLS-2$
        + "  " + Messages.getText("MSG_PDQPROPERTY_PROPERTY_IS_ONLY_GLOBAL"),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        "pdq.traceLevel (ALL|FINEST|FINER|FINE|CONFIG|INFO|WARNING|SEVERE|OFF)",  //$NON-NLS-1$
        new String[] {"ALL", "FINEST", "FINER", "FINE", "CONFIG", "INFO", "WARNING", "SEVERE", "OFF"}) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
    ,   


    /**
     * groupIdString is a static field declared later in the class. It can be used here only
     * because it is a compile-time constant String, so its value is inlined and available even
     * while the enum is being initialized.
     */
    FINALREPOSITORYPROPERTIES ("finalRepositoryProperties",      //$NON-NLS-1$
        Messages.getText("MSG_PDQPROPERTY_FINAL_REPOSITORY_PROPERTIES", //$NON-NLS-1$
            "pdq.pureQueryXml", "pdq.repositoryRequired", "pdq.propertiesRefreshInterval",
            "pdq.finalRepositoryProperties", "pdq.propertiesGroupId", groupIdString),
            "pdq.finalRepositoryProperties (<URL>)", null) //$NON-NLS-1$
    , 

    OUTPUT_XML_REPOSITORY ("outputXmlRepository",      //$NON-NLS-1$
        Messages.getText("MSG_PDQPROPERTY_OUTPUT_XML_REPOSITORY", "pdq.finalRepositoryProperties", "pdq.outputPureQueryXml"),  //$NON-NLS-1$
            "pdq.outputXmlRepository (<URL>)", null) //$NON-NLS-1$
    , 
    PROPERTIES_GROUP_ID ("propertiesGroupId",      //$NON-NLS-1$
        Messages.getText("MSG_PDQPROPERTY_PROPERTIES_GROUP_ID",          //$NON-NLS-1$
            groupIdString, "pdq.finalRepositoryProperties"),
            "pdq.propertiesGroupId (<groupId>)", null) //$NON-NLS-1$
    ,                
    REPOSITORY_SCHEMA ("repositorySchema",      //$NON-NLS-1$
        Messages.getText("MSG_REPOSITORYSCHEMA_ERROR", respositorySchemaString, "pdq.repositorySchema"),  //$NON-NLS-1$
            "pdq.repositorySchema (<repositorySchema>)", null) //$NON-NLS-1$
    ,                
    /**
     * The usage line and the allowed-values array are both built from
     * DataProperties.RepositoryRequiredValue, so they stay in step with that enum's property
     * values.
     */
    REPOSITORY_REQUIRED ("repositoryRequired",      //$NON-NLS-1$
        Messages.getText("MSG_PDQPROPERTY_REPOSITORY_REQUIRED",  //$NON-NLS-1$
            "pdq.finalRepositoryProperties", DataProperties.RepositoryRequiredValue.REQUIRED_AT_STARTUP.getPropertyValue(),
            DataProperties.RepositoryRequiredValue.REQUIRED_FOR_OUTPUT.getPropertyValue(), DataProperties.RepositoryRequiredValue.REQUIRED_AT_STARTUP_AND_FOR_OUTPUT.getPropertyValue(),
            DataProperties.RepositoryRequiredValue.NOT_REQUIRED.getPropertyValue(),  "pdq.propertiesRefreshInterval"),
            "pdq.repositoryRequired (" + DataProperties.RepositoryRequiredValue.NOT_REQUIRED.getPropertyValue() + "|" //$NON-NLS-1$ //$NON-NLS-2$
            + DataProperties.RepositoryRequiredValue.REQUIRED_AT_STARTUP.getPropertyValue() + "|" //$NON-NLS-1$
            + DataProperties.RepositoryRequiredValue.REQUIRED_FOR_OUTPUT.getPropertyValue() + "|" //$NON-NLS-1$
            + DataProperties.RepositoryRequiredValue.REQUIRED_AT_STARTUP_AND_FOR_OUTPUT.getPropertyValue() + ")",  //$NON-NLS-1$
            new String[] {DataProperties.RepositoryRequiredValue.NOT_REQUIRED.getPropertyValue(), DataProperties.RepositoryRequiredValue.REQUIRED_AT_STARTUP.getPropertyValue(),
                DataProperties.RepositoryRequiredValue.REQUIRED_FOR_OUTPUT.getPropertyValue(), DataProperties.RepositoryRequiredValue.REQUIRED_AT_STARTUP_AND_FOR_OUTPUT.getPropertyValue()}) 
    , 

    PROPERTIES_REFRESH_INTERVAL ("propertiesRefreshInterval",      //$NON-NLS-1$
        Messages.getText("MSG_PDQPROPERTY_PROPERTIES_REFRESH_INTERVAL",  //$NON-NLS-1$
            "pdq.finalRepositoryProperties", "pdq.repositoryRequired", DataProperties.RepositoryRequiredValue.NOT_REQUIRED.getPropertyValue()),
            "pdq.propertiesRefreshInterval (minutesBetweenChecks-Number)", null) //$NON-NLS-1$
    , 



    QUERYTIMEOUTINSECONDS ("queryTimeoutInSeconds",      //$NON-NLS-1$
        Messages.getText("MSG_PDQPROPERTY_QUERY_TIMEOUT_IN_SECONDS"),  //$NON-NLS-1$
        "pdq.queryTimeoutInSeconds (<queryTimeout-Number>)", null) //$NON-NLS-1$
    ,       

    MAXRESULTROWS ("maxResultRows",      //$NON-NLS-1$
        Messages.getText("MSG_PDQPROPERTY_MAX_RESULT_ROWS"),  //$NON-NLS-1$
        "pdq.maxResultRows (<maxResultRows-Number>)", null) //$NON-NLS-1$
    ,    

    PROPERTY_REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL ("runtimeGroupActivationCheckInterval",  //$NON-NLS-1$
        Messages.getText("MSG_REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL") //$NON-NLS-1$
        + "  " + Messages.getText("MSG_PDQPROPERTY_PROPERTY_IS_ONLY_GLOBAL"),  //$NON-NLS-1$ //$NON-NLS-2$
        "pdq.runtimeGroupActivationCheckInterval (<minutesBetweenChecks-Number>)", null) //$NON-NLS-1$
    ,
    /**
     * The lone semicolon ends the constant list after the trailing comma; the constructor and
     * fields follow it.
     */
    ;
    /**
     * Constructor for the properties
     * @param propName The name of the property
     * @param helpMsg The help message associated with the property
     * @param usageDesc The usage information about the property
     * @param predefinedPropertyValesForThisProperty  Values from predefined set of values that can be used with this property or null
     */
    private PossibleProfilerPdqProperies(String propName, String helpMsg, String usageDesc, String[] predefinedPropertyValesForThisProperty) {
      this.propName = propName;
      this.helpMsg = helpMsg;
      this.usageDesc = usageDesc;
      // The array is stored as given, and predefinedOptionValues() returns this same reference.
      this.predefinedValues = predefinedPropertyValesForThisProperty;
    }

    /**
     * The help message associated with the property
     * @return The help message associated with the property
     */
    public String helpMessage() { return helpMsg ; }
    /**
     * The properties name
     * @return The properties name
     */
    public String propertyName() { return propName;}
    /**
     * Usage information associated with the property
     * @return The usage information associated with the property
     */
    public String usageDescription() { return usageDesc;}

    /**
     * Predefined values that can be used with this property
     * @return Values from predefined set of values that can be used with this property.  If returns null, then there is no predefined set such as TRUE/FALSE, but any value could be used
     */
    public String[] predefinedOptionValues() {
      return predefinedValues;
    }


    private final String propName;
    private final String helpMsg;
    private final String usageDesc;
    private final String[] predefinedValues;

  }



  /**
   * Entry for command line driver, which performs configuration.
   *
   * @param args Command line arguments.
   */
  public static void main(String[] args)    {  
    // This runs before the implementation is created, so passwords in system properties are
    // already masked before any output is written.
    PureQueryUtility.hidePasswordInSystemProps();
    ConfigureImpl impl = new ConfigureImpl(new PrintWriter(System.out, true));
    int rc = impl.mainImpl(args);
    // The process exit code is the value returned by mainImpl, which lets scripts check whether
    // the run succeeded.
    System.exit(rc);
  }

  /** Constructor for the Configure used to configure pureQuery-enabled artifacts
   */
  public Configure() {

  }

  /**
   * Method used to perform the configuration of binder packages mapped to specific SQL statements.
   *
   * @param pureQueryXmlFileName - The pureQueryXml file that will be binded
   * @param options- Options for configuration
   * @param standardOut - Where to write output messages
   * @return True if no Errors else False
   */
  public boolean config(String pureQueryXmlFileName, List<String[]> options,PrintWriter standardOut) {

    // Unlike main, this entry point does not mask passwords in system properties and does not exit
    // the JVM; the outcome is reported only through the boolean result.
    ConfigureImpl impl = new ConfigureImpl(standardOut);
    PureQueryUtility.UtilityResults results = impl.processArtifactForTooling(options, pureQueryXmlFileName);
    boolean success = results.noFailures();
    return success;

  } 



  /**
   * Parse the options from a options file and return the list of options
   *
   * @param pureQueryXmlOptionsFile
   *          The options file
   * @return The list of options
   * @throws RuntimeException
   *           if any issues parsing.
   */
  public List<String[]> parseOptionsFile(String pureQueryXmlOptionsFile) {
    List<String[]> optionsFromOptionsFile = OptionsProcessor.parseOptionsFile(Tool.CONFIGURE, pureQueryXmlOptionsFile);
    return optionsFromOptionsFile;
  }

  /**
   * 
   * Get the Global JCC Properties
   *
   * @return PureQueryOption[]
   */
  public static PureQueryOption[] getCaptureOptionsForJCCGlobalProperties() {
    // The array is built once and then cached. There is no synchronization, so concurrent first
    // calls may each build their own equivalent array, and the last write wins.
    if(null == dataStudioUIpdqProperties_) {
      // A TreeMap is used so the returned options are sorted by property name rather than by the
      // order of the enum constants; if two constants had the same name, the later one would
      // replace the earlier.
      TreeMap<String, PureQueryOptionImpl> dataStudioUIPropertiesMap = new TreeMap<String, PureQueryOptionImpl>();
      for(PossibleProfilerPdqProperies prop : PossibleProfilerPdqProperies.values()) {
        dataStudioUIPropertiesMap.put(prop.propertyName(), new PureQueryOptionImpl(prop));
      }
      int itemCount = dataStudioUIPropertiesMap.size();
      Collection<PureQueryOptionImpl> values = dataStudioUIPropertiesMap.values();
      PureQueryOptionImpl[] pureQueryOptionImplArray = values.toArray(new PureQueryOptionImpl[itemCount]);
      dataStudioUIpdqProperties_  = pureQueryOptionImplArray;
    }
    return dataStudioUIpdqProperties_;
  }
  /**
   * The cached array is handed to every caller as the same instance, so a change made by one
   * caller is seen by all later callers.
   */
  private static PureQueryOption[] dataStudioUIpdqProperties_ = null;

  private static final String groupIdString  =  "groupId";  //$NON-NLS-1$
  private static final String respositorySchemaString  =  "repositorySchema";  //$NON-NLS-1$


  static {
    // Throwing an Error from the static initializer makes class initialization fail, so no part of
    // Configure, including main, can be used without a license. Any later attempt to use the class
    // then fails with NoClassDefFoundError.
    if (!Configuration.isLicensed__) {
      throw new Error(
          ExceptionFactory.createDataRuntimeExceptionForToolsOnlyNoLogging(
              Messages.getText("ERR_CONFIGURE_LICENSE"), //$NON-NLS-1$
              null, 10737));
    } 
  }
}
