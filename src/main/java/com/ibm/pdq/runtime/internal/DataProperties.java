package com.ibm.pdq.runtime.internal;

import com.ibm.pdq.cmx.Environment;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.factory.DataFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import lombok.SneakyThrows;

/**
 * Stores and provides access to the global pureQuery properties, and to the
 * application specific properties found on an application's classpath.
 */
 
@SuppressWarnings("rawtypes")
public class DataProperties 
{
	/**
	 * Values accepted for pdq.repositoryRequired. parseRepositoryRequiredValue matches the text
	 * case-insensitively, so "ATSTARTUP" resolves to REQUIRED_AT_STARTUP.
	 */
	public enum RepositoryRequiredValue 
	{
		REQUIRED_AT_STARTUP("atStartup"),
		REQUIRED_FOR_OUTPUT("forOutput"),
		REQUIRED_AT_STARTUP_AND_FOR_OUTPUT("atStartupAndForOutput"),
		NOT_REQUIRED("no");
		
		private String propertyValue;
		
		RepositoryRequiredValue(String propValue) {
			propertyValue = propValue;
		}
		
		public String getPropertyValue() {
			return propertyValue;
		}
	}
	
	// pureQuery property keys and their default values.
	// When adding a property here, also add it to the list created by getAvailablePropertyNames()
	// so that it can be set from system properties.
	public static final String LOG_FILE_PROPERTY = "pdq.traceFile";
	public static final String LOG_FILE_DEFAULT = "pdq.log";
	public static final String LOG_FILE_LEVEL_PROPERTY = "pdq.traceLevel";
	public static final String LOG_FILE_LEVEL_DEFAULT = "OFF";
	public static final String LOG_TRACE_BUFFER_ROW_COUNT = "pdq.traceBufferRowCount";
	public static final String LOG_TRACE_BUFFER_ROW_COUNT_DEFAULT = "0";
	public static final String LOG_SQL_ERR_CODE_DUMP_PROPERTY = "pdq.dumpLogsOnSqlCodes";
	public static final String LOG_EXCLUDED_SQL_ERR_CODE_PROPERTY = 
	   "pdq.dumpLogsExcludingSqlCodes";
	public static final String LOG_EXCLUDED_SQL_ERR_CODE_DEFAULT = "";
	public static final String EXECUTION_MODE_PROPERTY = "pdq.executionMode";
	public static final String EXECUTION_MODE_DEFAULT = "DYNAMIC";
	public static final String QUERY_TIMEOUT = "pdq.queryTimeoutInSeconds";
	public static final String MAX_ROWS = "pdq.maxResultRows";
	public static final String PROPERTIES_REFRESH_INTERVAL = "pdq.propertiesRefreshInterval";
	public static final String PROPERTIES_REFRESH_INTERVAL_DEFAULT = "0";
	public static final String REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL = "pdq.runtimeGroupActivationCheckInterval";
	public static final String REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL_DEFAULT = "2";
	
	// Internal-only bean handling properties
	public static final String ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD =
	    "pdq.allowGetterSetterMethodWithPublicField";
	public static final String ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD_DEFAULT = "false";
	public static final String IGNORE_ORPHAN_GETTER_SETTER_METHODS = 
	    "pdq.ignoreOrphanGetterSetterMethods";
	public static final String IGNORE_ORPHAN_GETTER_SETTER_METHODS_DEFAULT = "false";
	public static final String ALLOW_MDM_BEAN_RULES = "pdq.allowMDMBeanRules";
	public static final String ALLOW_MDM_BEAN_RULES_DEFAULT = "false";
	
	//CMX connection properties
	public static final String CONTROLLER_DISCOVERY_PORT = "pdq.cmx.controllerDiscoveryPort";
	public static final String CONTROLLER_DISCOVERY_PORT_DEFAULT = "50000";
	public static final String CONTROLLER_DISCOVERY_INTERVAL = "pdq.cmx.controllerDiscoveryInterval";
	public static final String CONTROLLER_DISCOVERY_INTERVAL_DEFAULT = "-1";
	public static final String CONTROLLER_DISCOVERY_DISABLED = "-2";
	
	public static final String CONTROLLER_URL_PROPERTY = "pdq.cmx.controllerURL";
	public static final String CMX_SERVER_PROPERTY = "pdq.cmx.server";
	public static final String CMX_CONTROLLER_ACCESS_POLICY = "pdq.cmx.controllerAccessPolicy";
	public static final String CMX_CONTROLLER_ACCESS_POLICY_DEFAULT = 
	    String.valueOf(Environment.defaultControllerAccessPolicy__.ordinal());
	public static final String CMX_READ_TIMEOUT_PROPERTY = "pdq.cmx.readTimeout";
	public static final String CMX_READ_TIMEOUT_PROPERTY_DEFAULT = String.valueOf(50);
	public static final String CMX_CONNECT_TIMEOUT_PROPERTY = "pdq.cmx.connectTimeout";
	public static final String CMX_CONNECT_TIMEOUT_PROPERTY_DEFAULT = String.valueOf(20);

	public static final String CMX_HTTP_CONTROLLER_URL_PROPERTY = "pdq.cmx.http.controllerURL";
	public static final String CMX_HTTP_PROXY_URL_PROPERTY = "pdq.cmx.http.proxyURL";
	public static final String CMX_CLIENT_CACHE_DIRECTORY = "pdq.cmx.clientCacheDirectory";
	public static final String CMX_UUID_PROPERTY = "pdq.cmx.uuid";
	public static final String CMX_HTTP_REQUEST_PATH_PROPERTY = "pdq.cmx.http.requestPath";
	public static final String CMX_HTTP_REQUEST_PATH_PROPERTY_DEFAULT = "/cmx/controller";
	public static final String CMX_HTTP_DISCONNECT_PROPERTY = "pdq.cmx.http.disconnect";
	public static final String CMX_HTTP_DISCONNECT_PROPERTY_DEFAULT = "false";
	
	public static final String MULTICAST_TTL_PROPERTY = "pdq.cmx.multicastTimeToLive";
	public static final String MULTICAST_TTL_DEFAULT = "10";
	
	public static final String DATASOURCE_LOOKUP_INTERVAL_PROPERTY =
			"pdq.cmx.dataSourceLookupInterval";
	public static final String DATASOURCE_LOOKUP_INTERVAL_DEFAULT = "20";
	
	public static final String PACKAGE_PREFIX_EXCLUSIONS = "pdq.packagePrefixExclusions";
	public static final String ENABLE_DYN_SQL_REPLACEMENT = "pdq.enableDynamicSQLReplacement";
	public static final String ENABLE_DYN_SQL_REPLACEMENT_DEFAULT = "false";
	
	public static final String MAX_STACK_TRACES_CAPTURED = "pdq.maxStackTracesCaptured";
	public static final String MAX_STACK_TRACES_CAPTURED_DEFAULT = "5";

	public static final String CAPTURE_MODE = "pdq.captureMode";
	public static final String CAPTURE_MODE_DEFAULT = "OFF";
	public static final String ALLOW_DYN_SQL = "pdq.allowDynamicSQL";
	public static final String ALLOW_DYN_SQL_DEFAULT = "true";
	public static final String INPUT_PUREQUERY_XML = "pdq.pureQueryXml";
	public static final String OUTPUT_PUREQUERY_XML = "pdq.outputPureQueryXml";
	
    public static final String STACK_TRACE_DEPTH = "pdq.stackTraceDepth";
    public static final String STACK_TRACE_DEPTH_DEFAULT = "10";
    public static final String MAX_NON_PARAM_SQL = "pdq.maxNonParmSQL";
    public static final String MAX_NON_PARAM_SQL_DEFAULT = "-1";
	public static final String CAPTURE_STMT_BATCH_SQL = "pdq.captureStatementBatchSQL";
    public static final String CAPTURE_STMT_BATCH_SQL_DEFAULT = "ON";
    public static final String CAPTURED_ONLY = "pdq.capturedOnly";
    public static final String CAPTURED_ONLY_DEFAULT = "false";
    public static final String DISABLE_JDBC_PREREQUISITE_ENFORCEMENT = "pdq.disableJDBCPrerequisiteEnforcement";
    public static final String DISABLE_JDBC_PREREQUISITE_ENFORCEMENT_DEFAULT = "false"; 
	public static final String SQL_LITERAL_SUBSTITUTION = "pdq.sqlLiteralSubstitution";
    public static final String SQL_LITERAL_SUBSTITUTION_DEFAULT = "NOT_SET";
    
    //Repository properties
	public static final String FINAL_REPOSITORY_PROPERTIES = "pdq.finalRepositoryProperties";
	public static final String PROPERTIES_GROUP_ID = "pdq.propertiesGroupId";
    public static final String REPOSITORY_SCHEMA = "pdq.repositorySchema";
    public static final String REPOSITORY_SCHEMA_DEFAULT = "IBMPDQ";
	public static final String OUTPUT_XML_REPOSITORY = "pdq.outputXmlRepository";
	public static final String REPOSITORY_REQUIRED = "pdq.repositoryRequired";
	public static final String REPOSITORY_REQUIRED_DEFAULT = 
		RepositoryRequiredValue.NOT_REQUIRED.getPropertyValue();
	public static final long RepositoryErrorCheckTime = 10;
	
	private static Properties                   properties_;
	private static CentralStoreKey              dataPropertiesCentralStoreKey_;
	
	// Initialized in initialization.  No public or internal method calls have been created to set or modify it.
	private static List<String>				    allowedAppSpecificProperties_;
	
	public static final boolean                 runningUnderSecurityManager_  = null != System.getSecurityManager();
	// Application specific properties cached per ClassLoader and data source name.
	private static ClassLoaderToAppPropertiesMap<Properties>	applicationToPropertiesFileMap_;
	
	// Keys used in relation to application specific properties
	public static final String DS_NAME_KEY ="dataSourceName";
	public static final String PDQ_DS_PROPERTIES_ABSOLUTE_PATH_KEY = "pdq.dataSourceName.properties";
	public static final String PDQ_APPWIDE_PROPERTIES_ABSOLUTE_PATH_KEY = "pdq.appwide.properties";
	public static final String PDQ_WAS_EXT_CLASS_LOADER="wasExtClassLoader";
	
	private static boolean isDataPropertiesInitialized_ = false;
	private static List<Throwable> deferredExceptionsToLog__ = new ArrayList<Throwable>();
	private static List<String[]> deferredPropertyLogs__ = new ArrayList<String[]>();
	private static String globalPropertiesFileName_ = null;
	private static boolean propertiesWereSetFromSystemProperties_ = false;
	public static final String CMX_WAS_PURGEPOOL = "pdq.cmx.purgeWASPool";
	public static String CMX_WAS_PURGEPOOL_DEFAULT="true";
	public static final String CMX_WAS_PURGEPOOL_TYPE = "pdq.cmx.purgeWASPool.type";
	public static String  CMX_WAS_PURGEPOOL_TYPE_DEFAULT="false";
	
	// If there was an exception during initialization, it is stored here and thrown by later calls.
	private static final DataRuntimeException  initializationExceptionToThrow;
	
	/**
	 * Runs once, when the class is initialized. Nothing in this block may throw out of it: every
	 * failure is stored in initializationExceptionToThrow. Each public method checks that field
	 * first and rethrows, so callers get a DataRuntimeException rather than a
	 * NoClassDefFoundError.
	 */
	static
	{
	  DataRuntimeException initializationException = null;
	  
	  // Wrap the entire initialization section in a try-catch block.  If anything goes wrong, we don't want to leave
	  // the global properties in a "half-initialized" state, because that could lead to obscure errors later on,
	  // with nothing to indicate that there was an earlier problem.
	  try {
		// Create and initialize this instance of DataProperties with default values set.
		properties_ = createDefaultProperties();
		// Logging is deferred while the class is still initializing, because the logger may itself
		// read these properties. Entries are {methodName, message} pairs that callers drain
		// through getDeferredPropertyLogs.
		deferredPropertyLogs__.add(new String[] { "init", 
		  Messages.getText("MSG_DEFAULT_PROPS", getFilteredExternalProperties(properties_)) });
	
		// Build list of app-specific properties
		allowedAppSpecificProperties_ = createAllowedListOfAppSpecificProperties();
	
		// This runs before the system-properties pass, so the configuration file is found only
		// through the "pdq.configFile" system property and never through the properties being
		// built.
		String propertiesFileName = getFileNameFromSystemProperty();
	    ClassLoader cl = getClassloaderForClass(DataProperties.class);
	    
	    if (propertiesFileName != null) {
		  // A file has been specified by the user but could exist either as file system file or in the classpath
		  InputStream fis; 
		  // A named file is looked up on the classpath first and in the file system second. If the
		  // same name exists in both places, the classpath resource wins.
		  if ((fis = fileExistsOnClasspath(propertiesFileName, cl)) != null) {
            globalPropertiesFileName_ = getResourceURL(propertiesFileName, cl);
		    try {
		      Properties properties = getPropertiesFromResourceInputStream(fis, propertiesFileName, cl);
		      mergeProperties(properties_, properties);
		    }
		    catch (Throwable t) {
		  	  throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(
		  		Messages.getText("ERR_CANNOT_LOAD_PROPERTIES_FILE_AS_RESOURCE", 
                  globalPropertiesFileName_, cl.toString()), t, 11033);
		    }
		  }
		  else {
            globalPropertiesFileName_ = fileAbsolutePath(propertiesFileName);
		    try {
  		      Properties properties = getPropertiesFromFile(propertiesFileName);
  		      mergeProperties(properties_, properties);
            } 
            catch (Throwable t) {
		      throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(
   	   			  Messages.getText("ERR_CANNOT_LOAD_PROPERTIES_FILE", globalPropertiesFileName_), t, 11034);
            }
		  }
	    }
	    else { // no "pdq.configFile" system property.
	      // Looks for pdq.properties on the classpath
	      InputStream fis;
		  // Without pdq.configFile, a pdq.properties resource that fails to load is only queued
		  // for logging and does not stop initialization. Every other load failure in this block
		  // is fatal.
		  if ((fis = fileExistsOnClasspath(getResourceName(), cl)) != null) {
            globalPropertiesFileName_ = getResourceURL(getResourceName(), cl);
            try {
  		      Properties properties = getPropertiesFromResourceInputStream(fis, getResourceName(), cl);
  		      mergeProperties(properties_, properties);
            } 
            catch (IOException ex)
              { deferredExceptionsToLog__.add(ex); }
		  }
		  else if (!isToolRunning()) { // only supported for use in the runtime, not the tools.
		    // Fall back to a pdq.properties file in the file system.
		    String defaultFileName = "pdq.properties";
		    if (fileExists(defaultFileName)) {
              globalPropertiesFileName_ = fileAbsolutePath(defaultFileName);
			  try {
                Properties properties = getPropertiesFromFile(defaultFileName);
		        mergeProperties(properties_, properties);
		      }
		      catch (Throwable t) {
			    throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(
   	   			  Messages.getText("ERR_CANNOT_LOAD_PROPERTIES_FILE", globalPropertiesFileName_), t, 11035);
		      }
		    }
		  }
	    }
		
		// Initialize Map for ClassLoader/PDQ properties
		if (applicationToPropertiesFileMap_ == null) {
		  applicationToPropertiesFileMap_ = createClassLoaderDSFileMap(Properties.class);
		}
		
		// Check to see if properties have been set in System properties, and log them if properties 
		// are found. This will override any previously set properties.
		propertiesWereSetFromSystemProperties_ = initFromSystemProperties(properties_);
		
		// A global repository key is built only when pdq.finalRepositoryProperties is set. Any
		// failure while building it, including a bad group id or schema, aborts initialization
		// with error 11036.
		if( (properties_.getProperty(FINAL_REPOSITORY_PROPERTIES)) != null )
		{ // properties set in the properties file or in System Properties
		  try { 
			dataPropertiesCentralStoreKey_ =
			  new CentralStoreKey(properties_.getProperty(FINAL_REPOSITORY_PROPERTIES),
				properties_.getProperty(PROPERTIES_GROUP_ID),
				properties_.getProperty(REPOSITORY_SCHEMA),
				true,
				null);
			dataPropertiesCentralStoreKey_.setDataProperties(true);
		  } catch (Throwable t) {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(
			  Messages.getText("ERR_ILLEGAL_PROPERTY_VALUE_2", FINAL_REPOSITORY_PROPERTIES,
				PROPERTIES_GROUP_ID), t, 11036);
		  }
		}
		
		// Log active properties at the end.  If properties are set in the Repository, then
		// this won't show the full set.
		deferredPropertyLogs__.add(new String[] { "init",
		  Messages.getText("MSG_ACTIVE_PROPERTIES", properties_) });
	  }
	  catch (DataRuntimeException e)
	  {
	    initializationException = e;
	  }
	  catch (Throwable t) {
	    // Mark this error as configuration error, and do not log it here.
	    // Also, try to provide description of what property locations were expected.
		initializationException = 
		  ExceptionFactory.createDataRuntimeExceptionForRuntimeOnlyNoLogging(
   			Messages.getText("ERR_EXCEPTION_WHILE_LOADING_PROPERTIES", "pureQuery Runtime") + getMessageDescribingPropertyLocations(
   			  dataPropertiesCentralStoreKey_, null, false, "  "), t, 11037);
	  }
	  
	  // The final field is assigned exactly once, on both the success path and the failure path,
	  // as a static final field requires.
	  initializationExceptionToThrow = initializationException; 
	  if (null != initializationExceptionToThrow)
		deferredExceptionsToLog__.add(initializationExceptionToThrow);
	  
	  // This is set even when initialization failed. throwInitializationException rethrows only
	  // after this flag is true.
	  isDataPropertiesInitialized_ = true; 
	}
	
	// remove any trailing spaces on all the properties
	private static void trimProperties() {
		Enumeration props = properties_.keys();
		while (props.hasMoreElements()) {
			String key = (String)props.nextElement();
			String value = properties_.getProperty(key);
			if (value != null) {
				value = value.trim();
				properties_.setProperty(key, value);
			}
		}
	}

	
	/**
	 * True when any frame on the stack belongs to a class under com.ibm.pdq.tools. Classes under
	 * com.ibm.pdq.tools.internal and any class whose name ends in .DataVersion are excluded.
	 */
	private static boolean isToolRunning() {
	  StackTraceElement[] st = Thread.currentThread().getStackTrace();
	  for (StackTraceElement e: st) {
		String className = e.getClassName();
		if (className.startsWith("com.ibm.pdq.tools.") && !className.startsWith("com.ibm.pdq.tools.internal.") && !className.endsWith(".DataVersion"))
			return true;
	  }
	  return false;
	}
	
	// Throws the exception stored during initialization, if any.  Otherwise does nothing.
	private static synchronized void throwInitializationException()					
    {														
      if (isDataPropertiesInitialized_ && null != initializationExceptionToThrow)
    	throw initializationExceptionToThrow;
    }
	
	/**
	 * Provides a description of each location the properties were sourced from.
	 * 
	 * @param centralStoreKey centralStoreKey used for a connection or null.
	 * @param sourceInfoForNonGlobalProperties source information regarding properties not global;
	 * 			if null, the information of centralStoreKey is used.
	 * @param propertiesSetInDataFactoryGetData flags whether to include as source whether property set on DataFactory.getData()
	 * @param messageSpacePrefix prefix that specifies spaces to insert before the message.
	 * @return the message listing the property sources
	 */
	public static String  getMessageDescribingPropertyLocations(
	  CentralStoreKey centralStoreKey, SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties, 
	  boolean propertiesSetInDataFactoryGetData, String messageSpacePrefix)
	{
	  if (null != initializationExceptionToThrow)
		throwInitializationException();
	  StringBuilder  message = new StringBuilder();
	  
	  // A null sourceInfo is taken from the key's own source information, when a key is given.
	  if (null == sourceInfoForNonGlobalProperties && null != centralStoreKey)
		sourceInfoForNonGlobalProperties = centralStoreKey.getSourceInfoForNonGlobalProperties();
	  
	  // A key contributes to the message only after its properties have been loaded.
	  String  centralStoreKeyStringPassedIn = 
		(null != centralStoreKey && centralStoreKey.getHavePropertiesBeenLoaded() ?
		 centralStoreKey.toString() : null);
	  String  centralStoreKeyStringFromDataProperties = 
		(null != dataPropertiesCentralStoreKey_ &&
		 dataPropertiesCentralStoreKey_.getHavePropertiesBeenLoaded() ?
		 dataPropertiesCentralStoreKey_.toString() : null);
		
	  Properties  appwideAndDSProperties;
	  boolean     propertiesSetOnDataSourceOrUrlUsed;
	  boolean     propertiesSetInJccGlobalPropertiesUsed;
	  
	  if (null != sourceInfoForNonGlobalProperties)
	  {
		appwideAndDSProperties                    = sourceInfoForNonGlobalProperties.appwideAndDSProperties_;
		propertiesSetOnDataSourceOrUrlUsed        = sourceInfoForNonGlobalProperties.propertiesSetOnDataSourceOrUrlUsed_;
		propertiesSetInJccGlobalPropertiesUsed    = sourceInfoForNonGlobalProperties.propertiesSetInJccGlobalPropertiesUsed_;
	  }
	  else {
		appwideAndDSProperties = null;
		propertiesSetOnDataSourceOrUrlUsed = false;
		propertiesSetInJccGlobalPropertiesUsed = false;
	  }
	  
	  if (propertiesSetInDataFactoryGetData)
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(Messages.getText("MSG_LIST_PROPERTY_SOURCE_DATAFACTORY_GETDATA"));
	  }
	  
	  if (null != centralStoreKeyStringPassedIn)
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(
		  Messages.getText("MSG_LIST_PROPERTY_SOURCE_REPOSITORY", centralStoreKeyStringPassedIn));
	  }
	  
	  // The global key is skipped when its text equals the passed key, so the same repository is
	  // not listed twice.
	  if (null != centralStoreKeyStringFromDataProperties && ! centralStoreKeyStringFromDataProperties.equals(centralStoreKeyStringPassedIn))
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(
		  Messages.getText("MSG_LIST_PROPERTY_SOURCE_REPOSITORY", centralStoreKeyStringFromDataProperties));
	  }
	  
	  String  propertiesFile;
	  if (   null != appwideAndDSProperties 
		  && null != (propertiesFile = appwideAndDSProperties.getProperty(PDQ_DS_PROPERTIES_ABSOLUTE_PATH_KEY)))
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(Messages.getText("MSG_LIST_PROPERTY_SOURCE_FILE", propertiesFile));
	  }
	  
	  if (   null != appwideAndDSProperties 
		  && null != (propertiesFile = appwideAndDSProperties.getProperty(PDQ_APPWIDE_PROPERTIES_ABSOLUTE_PATH_KEY)))
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(Messages.getText("MSG_LIST_PROPERTY_SOURCE_FILE", propertiesFile));
	  }
	  
	  if (propertiesSetOnDataSourceOrUrlUsed)
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(Messages.getText("MSG_LIST_PROPERTY_SOURCE_DATASOURCE_PDQPROPERTIES"));
	  }
	  
	  if (propertiesSetInJccGlobalPropertiesUsed)
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(Messages.getText("MSG_LIST_PROPERTY_SOURCE_JCC_GLOBAL_PDQPROPERTIES"));
	  }
	  
	  if (propertiesWereSetFromSystemProperties_)
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(Messages.getText("MSG_LIST_PROPERTY_SOURCE_SYSTEM_PROPERTIES"));
	  }
	  
	  if (null != (propertiesFile = globalPropertiesFileName_))
	  {
		if (0 < message.length())
		  message.append(',').append(' ');
		message.append(Messages.getText("MSG_LIST_PROPERTY_SOURCE_FILE", propertiesFile));
	  }
	  
	  // Finish off message
	  if (0 == message.length())
		message.append(Messages.getText("MSG_DEFAULT_PROPERTIES_BECAUSE_NONE_FOUND", "pureQuery Runtime"));
	  else
	  {
		// The prefix text is itself resolved as a message key before insertion, so the prefix
		// message must name another message key.
		message.insert(0, "  ");
		message.insert(0,
		  Messages.getText(Messages.getText("MSG_LIST_PREFIX_FOR_PROPERTY_SOURCES", "pureQuery Runtime")));
	  }
	  
	  // Insert the requested leading spaces.
	  if (null != messageSpacePrefix && 0 < message.length())
		message.insert(0, messageSpacePrefix);
	  
	  return message.toString();
	}
	
	/**
	  * Fetches the properties (and, for keys that are not file system keys, the pureQuery XML stream)
	  * described by the redirect key from the repository and merges them into initialProperties.
	  * If the repository cannot be reached and is not required at startup, the key is queued for a
	  * later retry and nothing is merged.
	  *   
	  * @param redirectKey A non-null CentralStoreKey object whose properties and XML are to be fetched. 
	  * @param initialProperties A Properties object already populated with initial properties.
	  * @param initialSourceInfoForNonGlobalProperties A SourceInfoForNonGlobalProperties object that describes more precisely the source information for properties
	  * @param propertiesRefreshInterval Interval to wait between property refresh calls to check for changed properties
	  * @param repositoryRequired whether the repository is required
	  */
	public static void fetchPropertiesAndXMLFromCentralStore(
      CentralStoreKey  redirectKey,
      Properties       initialProperties,
      SourceInfoForNonGlobalProperties initialSourceInfoForNonGlobalProperties,
      long             propertiesRefreshInterval,
      RepositoryRequiredValue repositoryRequired)
	{
	  if (null != initializationExceptionToThrow)
		throwInitializationException();
	  // The fetched properties fall back to initialProperties through the Properties defaults
	  // chain. propertyNames() in mergeProperties also walks those defaults, so initial values are
	  // copied back as well.
	  Properties repositoryPropertiesFetched = new Properties(initialProperties);
	  
	  try {
    	// File-system keys return only properties. Other keys also return an XML stream, which is
    	// parked on the key for a later consumer.
    	if (redirectKey.getKeyType() == CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM) {
    		// populate properties with properties retrieved from file
        	CentralStore.fetchFromCentralStore(CentralStore.CentralStoreFlags.FETCH_PROPERTIES,
    			  redirectKey, repositoryPropertiesFetched);
        } else {
        	InputStream xmlInStream = null;
		    xmlInStream = 
  	          CentralStore.fetchFromCentralStore(CentralStore.CentralStoreFlags.FETCH_PROPERTIES_XML_FILE,
      		    redirectKey, repositoryPropertiesFetched);
          
        	redirectKey.setTempInputStreamHold(xmlInStream);
        }
      } catch (SQLException e) { 
    	  redirectKey.addToExceptionChain(e);
	  }
	  
	  CentralStoreKey  exceptionChainHolder = redirectKey;
	  // The chain is read from the key itself, so an exception recorded on the key before this
	  // call also counts as a failure.
	  if (null != exceptionChainHolder.getExceptionChain())
	  {
		if (   (RepositoryRequiredValue.REQUIRED_AT_STARTUP != repositoryRequired)
		    && (RepositoryRequiredValue.REQUIRED_AT_STARTUP_AND_FOR_OUTPUT != repositoryRequired))
		{
		  // If property PropertiesRefresh > 0, but is less than our 10 second limit, then use the PR value
		  long  repositoryErrorCheckTime = 
			( ( (propertiesRefreshInterval > 0) && (propertiesRefreshInterval < RepositoryErrorCheckTime) ) ? 
                propertiesRefreshInterval : RepositoryErrorCheckTime );
			  
		  PdqTimerServices.addToModificationDetectionQueue(redirectKey, repositoryErrorCheckTime);
		  // On a non-fatal failure nothing is merged, so the caller keeps only initialProperties
		  // until the queued retry succeeds.
		  return;
	  	}
		else
		  throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_REPOSITORY_REQUIRED_BUT_UNAVAILABLE",
			"pureQuery Runtime", REPOSITORY_REQUIRED, repositoryRequired.getPropertyValue())
		    + getMessageDescribingPropertyLocations(exceptionChainHolder, initialSourceInfoForNonGlobalProperties, false, "  "),
		    exceptionChainHolder.getExceptionChain(), 11038);
	  }
	  
	  // Merged only on success. The fetched values override initialProperties.
	  mergeProperties(initialProperties, repositoryPropertiesFetched);
	}

	
	/*
	 * Returns the properties file name given by the "pdq.configFile" system property, or null.
	 */
	private static String getFileNameFromSystemProperty() {
		String systemProp;
	    if (runningUnderSecurityManager_)
	    {
	      try {
			systemProp = AccessController.doPrivileged(getSystemPropertyPriv("pdq.configFile"));
	      } catch (Exception e) {
	        deferredExceptionsToLog__.add(e);
	        systemProp = null;
	      }
	    }
	    else
		  systemProp = getSystemProperty("pdq.configFile");
	       
        Logger logger =  Log.getGlobalLogger();
        // After initialization the message goes straight to the logger. Before initialization it
        // is queued, and it is queued even if CONFIG level would later be off.
        if (isDataPropertiesInitialized_ && logger.isLoggable(Level.CONFIG))
          DataLogger.logConfigHighVis(logger, DataProperties.class, "getFileNameFromSystemProperty",
        		Messages.getText("MSG_CONFIG_FILE", "pdq.configFile", systemProp), false);
        else if (!isDataPropertiesInitialized_)
          deferredPropertyLogs__.add(new String[] { "getFileNameFromSystemProperty",
            Messages.getText("MSG_CONFIG_FILE", "pdq.configFile", systemProp) });
	    return systemProp;
	}

	
	public static String getResourceName() {
		if (null != initializationExceptionToThrow)
			throwInitializationException();	
		return "pdq.properties";
	}
	
	/*
	 * Gets all system properties that pureQuery supports and sets them in the "properties"
	 */
	private static boolean  initFromSystemProperties(Properties properties) {
		boolean  aPropertyWasSet = false;
		Properties loadedFromSystem = new Properties();
		List<String> propNames = getAvailablePropertyNames();
		for (String key: propNames) {
		  String value;
          
		  if (runningUnderSecurityManager_)
		  {
            try {
              value = AccessController.doPrivileged(getSystemPropertyPriv(key));
            } catch (Exception e) {
              deferredExceptionsToLog__.add(e);
              value = null;
            }
		  }
		  else
            value = getSystemProperty(key);
          
		  if (value != null) {
			properties.setProperty(key, value);
			loadedFromSystem.setProperty(key, value);
			aPropertyWasSet = true;
		  }
		}
        
        Logger logger =  Log.getGlobalLogger();
        if (isDataPropertiesInitialized_ && logger.isLoggable(Level.CONFIG))
          DataLogger.logConfigHighVis(logger, DataProperties.class, "initFromSystemProperties",
        	Messages.getText("MSG_PROP_DUMP", "system properties", loadedFromSystem), true);
        else if (!isDataPropertiesInitialized_)
          deferredPropertyLogs__.add(new String[] { "initFromSystemProperties",
            Messages.getText("MSG_PROP_DUMP", "system properties", loadedFromSystem) });
        
        return aPropertyWasSet;
	}
	
	/**
	 * Adds properties from second param to those of the first param.
	 * @param properties
	 * @param overrides
	 */
	public static void mergeProperties(Properties properties, Properties overrides){
		if (null != initializationExceptionToThrow)
			throwInitializationException();
		synchronized (properties) {
			Enumeration<String> keys = (Enumeration<String>) overrides.propertyNames();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String value = ((String)overrides.getProperty(key)).trim();
				properties.setProperty(key, value);
			}
            // need to force cache refresh
            DataFactory.isPropertiesCacheInitialized__ = false;
		}
	}
	
	/**
	 * Adds properties from parameter to the global pureQuery properties.
	 * 
	 * @param overrides
	 */
	
	public static void mergeProperties(Properties overrides){
		if (null != initializationExceptionToThrow)
			throwInitializationException();
		
		mergeProperties(properties_, overrides);
	}
	
	
	/** 
	 * Returns the list of property keys that are App Specific
	 */
	public static List<String> getAllowedAppSpecificProperties() {
		if (null != initializationExceptionToThrow)
			throwInitializationException();
		return allowedAppSpecificProperties_;
	}
	
 
	/**
	 * Return the CentralStoreKey built from the global properties, or null.
	 */
	public static CentralStoreKey   getGlobalCentralStoreKey()
	  { 
		if (null != initializationExceptionToThrow)
			throwInitializationException();
		return dataPropertiesCentralStoreKey_; 
	  }

	/**
	 * Return the value from the property associated with the key.
	 * 
	 * @param key
	 */
	public static String getProperty(String key) {
		if (null != initializationExceptionToThrow)
			throwInitializationException();	
		return properties_.getProperty(key);
	}
	
	/**
     * Reset the value from the property.
     * 
     * @param key
     * @param value
     */
    public static void setProperty(String key, String value) {
        if (null != initializationExceptionToThrow)
            throwInitializationException(); 
        properties_.setProperty(key, value);
        // need to force cache refresh
        DataFactory.isPropertiesCacheInitialized__ = false;
    }


	/**
	 * Returns the value from the property associated with the key.
	 * 
	 * @param overrides
	 *            overrides can be null
	 * @param key
	 * @return the value
	 */
	public static String getProperty(Properties overrides, String key) {
		if (null != initializationExceptionToThrow)
			throwInitializationException();	
		if (overrides != null){ 
			String value = overrides.getProperty(key);
			if (value != null){
				return value;
			}
		}
		return getProperty(key);
	}

	/**
	 * Returns the integer value from the property associated with the key.  
	 * Throws an exception if the value is not an integer.
	 * 
	 * @param overrides
	 *            overrides can be null
	 * @param key
	 * @return the value, or null if not set
	 */
	public static Integer getPropertyInteger(Properties overrides, String key, boolean propertiesSetInDataFactoryGetData) 
	{
		if (null != initializationExceptionToThrow)
			throwInitializationException();	
		Integer    propertyValueInteger  = null;
		String     propertyValueString   = null;
		
		propertyValueString = getProperty(overrides, key);

		if (null != propertyValueString)
		{
		  try {
		    propertyValueInteger = Integer.parseInt(propertyValueString);
		  }
	      catch (NumberFormatException e) 
		  {
			throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
		      Messages.getText("ERR_PROPERTY_NOT_INTEGER", propertyValueString, key) +
		        getMessageDescribingPropertyLocations(null, null, propertiesSetInDataFactoryGetData, "  "),
		      e, 10517);
		  }
		}
		
		return propertyValueInteger;
	}
	
	
	/**
	 * Returns the boolean value from the property associated with the key.
	 * 
	 * @param key
	 * @return the value, false if not set
	 */
	public static Boolean getPropertyBoolean(String key) {
		if (null != initializationExceptionToThrow)
			throwInitializationException();	
		Boolean           propertyValueBoolean  = Boolean.valueOf(false);
		String            propertyValueString   = null;
		
		propertyValueString = getProperty(key);
		
		// FALSE is used if no value is found.
		if (null != propertyValueString)
		  propertyValueBoolean = Boolean.valueOf(propertyValueString);
		return propertyValueBoolean;
	}

	
	/**
	 *<p>Returns sorted list of property keys
	 */ 
	public static List<String> getAvailablePropertyNames() {
		if (null != initializationExceptionToThrow)
			throwInitializationException();	
		ArrayList<String> list = new ArrayList<String>();
		
		list.add(LOG_FILE_PROPERTY);
		list.add(LOG_FILE_LEVEL_PROPERTY);
		list.add(LOG_TRACE_BUFFER_ROW_COUNT);
		list.add(LOG_SQL_ERR_CODE_DUMP_PROPERTY);
		list.add(LOG_EXCLUDED_SQL_ERR_CODE_PROPERTY);
		list.add(EXECUTION_MODE_PROPERTY);
		list.add(QUERY_TIMEOUT);
		list.add(MAX_ROWS);

		list.add(ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD);
		list.add(IGNORE_ORPHAN_GETTER_SETTER_METHODS);
		list.add(ALLOW_MDM_BEAN_RULES);
		
		list.add(CONTROLLER_DISCOVERY_PORT);
		list.add(CONTROLLER_DISCOVERY_INTERVAL);
		list.add(CMX_SERVER_PROPERTY);
		list.add(CONTROLLER_URL_PROPERTY);
		list.add(CMX_CONTROLLER_ACCESS_POLICY);
		list.add(CMX_READ_TIMEOUT_PROPERTY);
		list.add(CMX_CONNECT_TIMEOUT_PROPERTY);

		list.add(CMX_HTTP_CONTROLLER_URL_PROPERTY);		
		list.add(CMX_HTTP_PROXY_URL_PROPERTY);
		list.add(CMX_CLIENT_CACHE_DIRECTORY);		
		list.add(CMX_UUID_PROPERTY);
		list.add(CMX_HTTP_REQUEST_PATH_PROPERTY);		
		list.add(CMX_HTTP_DISCONNECT_PROPERTY);
		
		list.add(MULTICAST_TTL_PROPERTY);
		list.add(DATASOURCE_LOOKUP_INTERVAL_PROPERTY);
		
		list.add(PACKAGE_PREFIX_EXCLUSIONS);
		list.add(ENABLE_DYN_SQL_REPLACEMENT);
		list.add(MAX_STACK_TRACES_CAPTURED);
		list.add(CAPTURE_MODE);
		list.add(ALLOW_DYN_SQL);
		list.add(INPUT_PUREQUERY_XML);
		list.add(OUTPUT_PUREQUERY_XML);
		
		list.add(STACK_TRACE_DEPTH);
		list.add(MAX_NON_PARAM_SQL);
		list.add(CAPTURE_STMT_BATCH_SQL);
		list.add(CAPTURED_ONLY);
		list.add(DISABLE_JDBC_PREREQUISITE_ENFORCEMENT);
	    list.add(SQL_LITERAL_SUBSTITUTION);
		list.add(PROPERTIES_REFRESH_INTERVAL);
		
		list.add(FINAL_REPOSITORY_PROPERTIES);
		list.add(OUTPUT_XML_REPOSITORY);
		list.add(REPOSITORY_REQUIRED);
		list.add(PROPERTIES_GROUP_ID);
		list.add(REPOSITORY_SCHEMA);
		list.add(REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL);
		
		Collections.sort(list);
		return list;
	}
	
	
	/**
	 * These keys are stripped from the default-properties dump written at startup. They stay
	 * active in properties_.
	 */
	private static List<String> getInternalOnlyPropertyNames() {
		ArrayList<String> list = new ArrayList<String>();
		
		list.add(ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD);
		list.add(IGNORE_ORPHAN_GETTER_SETTER_METHODS);
		list.add(ALLOW_MDM_BEAN_RULES);
		list.add(DISABLE_JDBC_PREREQUISITE_ENFORCEMENT);
		
		return list;
	}

	/**
	 * Creates a new Properties object with the default pureQuery
	 * properties set.
	 * 
	 * @return Default properties
	 */
	public static Properties createDefaultProperties() {
		if (null != initializationExceptionToThrow)
			throwInitializationException();
		Properties properties = new Properties();
		
		properties.setProperty(LOG_FILE_LEVEL_PROPERTY, LOG_FILE_LEVEL_DEFAULT);
	    properties.setProperty(LOG_TRACE_BUFFER_ROW_COUNT, LOG_TRACE_BUFFER_ROW_COUNT_DEFAULT);
		properties.setProperty(EXECUTION_MODE_PROPERTY, EXECUTION_MODE_DEFAULT);

		properties.setProperty(ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD, ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD_DEFAULT);
		properties.setProperty(IGNORE_ORPHAN_GETTER_SETTER_METHODS, IGNORE_ORPHAN_GETTER_SETTER_METHODS_DEFAULT);
		properties.setProperty(ALLOW_MDM_BEAN_RULES, ALLOW_MDM_BEAN_RULES_DEFAULT);

		// Default properties for CMX
		properties.setProperty(CONTROLLER_DISCOVERY_PORT, CONTROLLER_DISCOVERY_PORT_DEFAULT);
		properties.setProperty(CONTROLLER_DISCOVERY_INTERVAL, CONTROLLER_DISCOVERY_INTERVAL_DEFAULT);
		properties.setProperty(CMX_CONTROLLER_ACCESS_POLICY, CMX_CONTROLLER_ACCESS_POLICY_DEFAULT);
		properties.setProperty(CMX_READ_TIMEOUT_PROPERTY, CMX_READ_TIMEOUT_PROPERTY_DEFAULT);
		properties.setProperty(CMX_CONNECT_TIMEOUT_PROPERTY, CMX_CONNECT_TIMEOUT_PROPERTY_DEFAULT);
		properties.setProperty(CMX_WAS_PURGEPOOL, CMX_WAS_PURGEPOOL_DEFAULT);
		properties.setProperty(CMX_WAS_PURGEPOOL_TYPE, CMX_WAS_PURGEPOOL_TYPE_DEFAULT);
		properties.setProperty(CMX_HTTP_REQUEST_PATH_PROPERTY, CMX_HTTP_REQUEST_PATH_PROPERTY_DEFAULT);
		properties.setProperty(CMX_HTTP_DISCONNECT_PROPERTY, CMX_HTTP_DISCONNECT_PROPERTY_DEFAULT);
		
		properties.setProperty(MULTICAST_TTL_PROPERTY, MULTICAST_TTL_DEFAULT);
		properties.setProperty(DATASOURCE_LOOKUP_INTERVAL_PROPERTY, DATASOURCE_LOOKUP_INTERVAL_DEFAULT);

		// Default Properties for Data Object
		properties.setProperty(ENABLE_DYN_SQL_REPLACEMENT, ENABLE_DYN_SQL_REPLACEMENT_DEFAULT);
		properties.setProperty(MAX_STACK_TRACES_CAPTURED, MAX_STACK_TRACES_CAPTURED_DEFAULT);
		properties.setProperty(CAPTURE_MODE, CAPTURE_MODE_DEFAULT);

		properties.setProperty(ALLOW_DYN_SQL, ALLOW_DYN_SQL_DEFAULT);
		properties.setProperty(STACK_TRACE_DEPTH, STACK_TRACE_DEPTH_DEFAULT);
		properties.setProperty(MAX_NON_PARAM_SQL, MAX_NON_PARAM_SQL_DEFAULT);
		properties.setProperty(CAPTURE_STMT_BATCH_SQL, CAPTURE_STMT_BATCH_SQL_DEFAULT);
		properties.setProperty(CAPTURED_ONLY, CAPTURED_ONLY_DEFAULT);

		properties.setProperty(DISABLE_JDBC_PREREQUISITE_ENFORCEMENT, DISABLE_JDBC_PREREQUISITE_ENFORCEMENT_DEFAULT);
		properties.setProperty(SQL_LITERAL_SUBSTITUTION, SQL_LITERAL_SUBSTITUTION_DEFAULT);
		properties.setProperty(PROPERTIES_REFRESH_INTERVAL, PROPERTIES_REFRESH_INTERVAL_DEFAULT);
		
		properties.setProperty(REPOSITORY_REQUIRED, REPOSITORY_REQUIRED_DEFAULT);
		properties.setProperty(REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL, REPOSITORY_RTG_ACTIVATION_CHECK_INTERVAL_DEFAULT);

		properties.setProperty(REPOSITORY_SCHEMA, REPOSITORY_SCHEMA_DEFAULT);

		return properties;
  	}

	/**
	 * This method resets properties to default values before merging with properties obtained from CentralStore.
	 */
	public static void resetPropertiesBeforeMergingWithCentralStoreProperties(){
		if (null != initializationExceptionToThrow)
			throwInitializationException();
		// Resetting back to default values.
		
		properties_.setProperty(EXECUTION_MODE_PROPERTY, EXECUTION_MODE_DEFAULT);

		properties_.setProperty(ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD, ALLOW_GETTER_SETTER_METHOD_WITH_PUBLIC_FIELD_DEFAULT);
		properties_.setProperty(IGNORE_ORPHAN_GETTER_SETTER_METHODS, IGNORE_ORPHAN_GETTER_SETTER_METHODS_DEFAULT);
		properties_.setProperty(ALLOW_MDM_BEAN_RULES, ALLOW_MDM_BEAN_RULES_DEFAULT);
		
		properties_.setProperty(ENABLE_DYN_SQL_REPLACEMENT, ENABLE_DYN_SQL_REPLACEMENT_DEFAULT);
		properties_.setProperty(MAX_STACK_TRACES_CAPTURED, MAX_STACK_TRACES_CAPTURED_DEFAULT);
		properties_.setProperty(CAPTURE_MODE, CAPTURE_MODE_DEFAULT);

		properties_.setProperty(ALLOW_DYN_SQL, ALLOW_DYN_SQL_DEFAULT);
		properties_.setProperty(STACK_TRACE_DEPTH, STACK_TRACE_DEPTH_DEFAULT);
		properties_.setProperty(MAX_NON_PARAM_SQL, MAX_NON_PARAM_SQL_DEFAULT);
		properties_.setProperty(CAPTURE_STMT_BATCH_SQL, CAPTURE_STMT_BATCH_SQL_DEFAULT);
		properties_.setProperty(CAPTURED_ONLY, CAPTURED_ONLY_DEFAULT);

		properties_.setProperty(DISABLE_JDBC_PREREQUISITE_ENFORCEMENT, DISABLE_JDBC_PREREQUISITE_ENFORCEMENT_DEFAULT);
		properties_.setProperty(SQL_LITERAL_SUBSTITUTION, SQL_LITERAL_SUBSTITUTION_DEFAULT);
		properties_.setProperty(PROPERTIES_REFRESH_INTERVAL, PROPERTIES_REFRESH_INTERVAL_DEFAULT);
		
		// we will clear repository properties
		properties_.remove(FINAL_REPOSITORY_PROPERTIES);
	}
	
    // Utility Methods required for getting properties
	
	private static Properties getPropertiesFromResourceInputStream(InputStream fis, String resourceName, ClassLoader classLoader)
	throws IOException {
		Properties p = new Properties();
		if (fis == null) return p;
		try {
			p.load(fis);
	        
            Logger logger =  Log.getGlobalLogger();
            if (isDataPropertiesInitialized_ && logger != null)
              DataLogger.logConfigHighVis(logger, DataProperties.class, "getPropertiesFromResourceInputStream",
        		Messages.getText("MSG_PROP_DUMP", classLoader.getResource(resourceName).toExternalForm(), p), true);
            else if (!isDataPropertiesInitialized_)
              deferredPropertyLogs__.add(new String[] { "getPropertiesFromResourceInputStream",
        		Messages.getText("MSG_PROP_DUMP", classLoader.getResource(resourceName).toExternalForm(), p) });
		} finally {
			fis.close();
		}
        return p;
	}
	
	// Get Properties Object from file.
	private static Properties getPropertiesFromFile(String file) throws Exception {
		Properties p = null;
		if (runningUnderSecurityManager_)
			p = AccessController.doPrivileged(loadPropertiesFromFilePriv(file));
		else
			p = loadPropertiesFromFile(file);
        
        return p;
	}
	
	// Returns the value of the System property with the specified name.
	private static String getSystemProperty(String name) {
		return System.getProperty(name);
	}
	
	/**
	 * Wraps the read so that doPrivileged can run it under a SecurityManager.
	 */
	private static final PrivilegedAction<String> getSystemPropertyPriv(final String name) {
		return new java.security.PrivilegedAction<String>() {
			public String run() {
				return getSystemProperty(name);
			}
		};

	}
	
	
	/**
	 * Throws if the file is missing. The stream is closed in every case.
	 */
	private static Properties loadPropertiesFromFile(String file) throws Exception {
		Properties p = new Properties();
		FileInputStream fis = new FileInputStream(file);
		try {
			p.load(fis);
            Logger logger =  Log.getGlobalLogger();
            if (isDataPropertiesInitialized_)
            {
              DataLogger.logConfigHighVis(logger, DataProperties.class, "loadPropertiesFromFile",
        		Messages.getText("MSG_LOADED_PROP_FILE", file), true);
              DataLogger.logConfigHighVis(logger, DataProperties.class, "loadPropertiesFromFile",
        		Messages.getText("MSG_PROP_DUMP", file, p), true);
            }
            else
            { 
              deferredPropertyLogs__.add(new String[] { "loadPropertiesFromFile",
        		Messages.getText("MSG_LOADED_PROP_FILE", file) });
              deferredPropertyLogs__.add(new String[] { "loadPropertiesFromFile",
        		Messages.getText("MSG_PROP_DUMP", file, p) });
            }
		} finally {
			fis.close();
		}
        return p;
	}
	
	@SneakyThrows
	private static final PrivilegedExceptionAction<Properties> loadPropertiesFromFilePriv(final String file) {
		return new java.security.PrivilegedExceptionAction<Properties>() {
			public Properties run() throws Exception {
				return loadPropertiesFromFile(file);
			}
		};
	}
	
	
	/**
	 * Returns null when the resource is absent. Otherwise it returns a buffered stream that the
	 * caller must close.
	 */
	private static InputStream getResourceAsInputStream(ClassLoader clsLoader, String resourceName) {
		InputStream is = clsLoader.getResourceAsStream(resourceName);
		if (is != null) {
            Logger logger =  Log.getGlobalLogger();
            if (isDataPropertiesInitialized_ && logger != null)
              DataLogger.logConfigHighVis(logger, DataProperties.class, "getResourceAsInputStream",
        		Messages.getText("MSG_LOADED_RESOURCE", clsLoader.getResource(resourceName).toExternalForm()), true);
            else if (!isDataPropertiesInitialized_)
              deferredPropertyLogs__.add(new String[] { "loadPropertiesFromFile",
        		Messages.getText("MSG_LOADED_RESOURCE", clsLoader.getResource(resourceName).toExternalForm()) });
			return new BufferedInputStream(is);
		}
		return is;
	}

	private static final PrivilegedAction<InputStream> getResourceAsInputStreamPriv( final ClassLoader clsLoader, final String resourceName) {
		return new java.security.PrivilegedAction<InputStream>() {
			public InputStream run() {
				return getResourceAsInputStream(clsLoader, resourceName);
			}
		};
	}

	/**
	 * Mutable holder describing where non-global properties came from. It is used only to build
	 * source descriptions in messages.
	 */
	public static class SourceInfoForNonGlobalProperties
	{
	  public Properties  appwideAndDSProperties_ = null;
	  public boolean     propertiesSetOnDataSourceOrUrlUsed_ = false;
	  public boolean     propertiesSetInJccGlobalPropertiesUsed_ = false;
	  public String      dataSourceName_ = null;
	}

	/**
	 * Keys accepted in pdq.<dataSourceName>.properties and pdq.appwide.properties.
	 * getPropertiesForResource drops every other key.
	 */
	private static List<String> createAllowedListOfAppSpecificProperties() {
		ArrayList<String> list = new ArrayList<String>();
        
		// Properties that are accepted in application specific property files
		// (pdq.<dataSourceName>.properties and pdq.appwide.properties).
        		list.add(EXECUTION_MODE_PROPERTY);
        		list.add(QUERY_TIMEOUT);
        		list.add(MAX_ROWS);
        		list.add(ENABLE_DYN_SQL_REPLACEMENT);
        		list.add(MAX_STACK_TRACES_CAPTURED);
        		list.add(PACKAGE_PREFIX_EXCLUSIONS);
        		list.add(CAPTURE_MODE);
        		list.add(ALLOW_DYN_SQL);
        		list.add(INPUT_PUREQUERY_XML);
        		list.add(OUTPUT_PUREQUERY_XML);
        		list.add(STACK_TRACE_DEPTH);
        		list.add(MAX_NON_PARAM_SQL);
        		list.add(CAPTURE_STMT_BATCH_SQL);
        		list.add(CAPTURED_ONLY);
        		list.add(SQL_LITERAL_SUBSTITUTION);
        		list.add(FINAL_REPOSITORY_PROPERTIES);
        		list.add(PROPERTIES_REFRESH_INTERVAL);
        		list.add(OUTPUT_XML_REPOSITORY);
        		list.add(REPOSITORY_REQUIRED);
        		list.add(PROPERTIES_GROUP_ID);
        		list.add(REPOSITORY_SCHEMA);
        		
        		return list;
	}

	/*
	 * This method reads the properties specified in the application
	 * classpath for pdq.<dataSourceName>.properties (if dataSourceName is not null) 
	 * and pdq.appwide.properties. Data source properties always override
	 * appwide properties.
	 */
	
	private static Properties getPdqPropertiesFromAppClasspath(String targetDSName, ClassLoader cl) throws SQLException {	
		Logger logger = Log.getGlobalLogger();
        if (logger != null)
          DataLogger.enter(logger, DataProperties.class, "getPdqPropertiesFromAppClasspath: " + targetDSName + " " + cl);
        
		String dataSourceResource = null;
		if (targetDSName != null) {
			dataSourceResource = "pdq." + targetDSName + ".properties";
		}
		
		// Read the appwide properties
		String globalPropsForAllDataSources = "pdq.appwide.properties";
		Properties globalPropForAllDS = getPropertiesForResource(cl, logger, globalPropsForAllDataSources);
        
		// Read DataSource specific properties
		Properties dataSourceProp = getPropertiesForResource(cl, logger, dataSourceResource);
		Properties p = null;
		// When only one file has content, it is used as is, and ${...} variables are not expanded.
		// The combined branch below also runs when both files are empty, which yields an empty
		// result.
		if (!dataSourceProp.isEmpty() && globalPropForAllDS.isEmpty()) { // only ds
			p = dataSourceProp;
		} else if (!globalPropForAllDS.isEmpty() && dataSourceProp.isEmpty()) { // only appwide
			p = globalPropForAllDS;
		} else {
			// Combine the allowed properties of both, the data source ones taking
			// precedence over the appwide ones, and apply variables.
			Iterator<String> iter = allowedAppSpecificProperties_.iterator();
			String key = null;
			String value = null;
			p = new Properties();
			while (iter.hasNext()) {
				key = iter.next();
				
				value = globalPropForAllDS.getProperty(key);
				// The appwide value is set first and the data source value second, so the data
				// source value overwrites it key by key.
				value = applyAppVariables(value);				
				if (value != null) {
					p.setProperty(key, value);
				}
				value = dataSourceProp.getProperty(key);
				value = applyAppVariables(value);
				if (value != null) {
					p.setProperty(key, value);
				}
			}
		}
		if (targetDSName != null) {
			p.put(DS_NAME_KEY, targetDSName);
		}
		if (!dataSourceProp.isEmpty()) {
			p.put(PDQ_DS_PROPERTIES_ABSOLUTE_PATH_KEY, getResourceURL(dataSourceResource, cl));
		}
		if (!globalPropForAllDS.isEmpty()){
			p.put(PDQ_APPWIDE_PROPERTIES_ABSOLUTE_PATH_KEY, getResourceURL(globalPropsForAllDataSources, cl));
		}	
		
		if (logger != null)
		{
		  DataLogger.exit(logger, DataProperties.class,
          "getPdqPropertiesFromAppClasspath", p);
		}
		return p;
	}
	
	/**
	 * Replaces ${appName} and ${moduleName} through JNDI lookups. A failed lookup leaves the token
	 * in place, and the check below then throws. For example, "cap_${appName}.xml" with AppName
	 * "shop" becomes "cap_shop.xml".
	 */
	private static String applyAppVariables(String value){
		if(value != null){
			if(value.contains("${appName}")){// check for ${appName}
				try {
					Object appNameObject = new InitialContext().lookup("java:app/AppName");
					String appName = (String)appNameObject;
					if(appName != null){
						value = value.replace("${appName}", appName);
					}
				} catch (NamingException e) {
					
				}				
			}
			
			if(value.contains("${moduleName}")){// check for ${moduleName}
				try {
					Object moduleNameObject = new InitialContext().lookup("java:module/ModuleName");
					String appName = (String)moduleNameObject;
					if(appName != null){
						value = value.replace("${moduleName}", appName);
					}
				} catch (NamingException e) {

				}			
			}
			// Any variable still present could not be resolved
			int start = value.indexOf("${");
			if (start > -1){
				int end = value.indexOf('}', start+2);
				if (end > -1){
					throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null,
							Messages.getText("ERR_INV_PROP_VARIABLE", value.substring(start, end+1)), null, 11745);
				}
			}
		}
		return value;
	}

	/**
	 * A null name returns empty properties. A load failure becomes a SQLException with error
	 * 10721.
	 */
	private static Properties getPropertiesForResource(ClassLoader cl,
			Logger logger, String resourceName) throws SQLException {
		if (logger != null)
			DataLogger.enter(logger, DataProperties.class, "getPropertiesForResource: " + resourceName + " " + cl);
		
		Properties p = new Properties();
		if (resourceName == null) return p;
		
		try {
			InputStream fis;
			if((fis = fileExistsOnClasspath(resourceName, cl))!= null)
			p = getPropertiesFromResourceInputStream(fis, resourceName, cl);
		} catch(IOException ioe) {
			throw ExceptionFactory.createDataSQLExceptionForOptimizer(DataProperties.class,
					Messages.getText("ERR_PDQ_APP_PROPERTIES_FILE_CANNOT_LOAD", getResourceURL(resourceName, cl), cl), null, ioe, 10721);
		}

		Enumeration keys = p.keys();
		Object key = null;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			
			// Properties not allowed in application specific files are logged and removed.
			if (!allowedAppSpecificProperties_.contains(key)) {
				Level logLevel = Level.FINEST;
				if (logger != null && logger.isLoggable(logLevel)) {
					String msg = 
						Messages.getText("WARN_IGNORE_APP_PROPERTY", "pureQuery Runtime", StaticProfileConstants.maskJdbcURLPasswords(key.toString()), getResourceURL(resourceName, cl)); 
					logger.logp(logLevel, DataLogger.getShortName(DataProperties.class),
							"getPropertiesForResource", msg);
				}
				// Removal during key enumeration is tolerated by Hashtable enumerations, which do
				// not fail fast.
				p.remove(key);
			}
		}
		
		if (logger != null)
			DataLogger.exit(logger, DataProperties.class,
			"getPropertiesForResource: ", p);
		
		return p;
	}
	
	/**
	 * Returns the URL of the resource as found by the given ClassLoader, with passwords masked,
	 * or the resource name if it cannot be determined.
	 */
	private static String getResourceURL(String resourceName, ClassLoader classLoader) {
	
        String  url = null;
        
        try {
          if (null != resourceName)
            url = StaticProfileConstants.maskJdbcURLPasswords(classLoader.getResource(resourceName).toExternalForm());
        } catch (Throwable t) {}
    
        return null != url ?
           url : resourceName;

	}
	
	/**
	 * Returns the application specific properties for a ClassLoader and
	 * DataSource combination, reading them from the application classpath
	 * if they are not cached yet.
	 * 
	 * @param allowMapsUpdate whether newly read properties are cached
	 * @param cl ClassLoader of the application 
	 * @param dataSourceName name of the data source, can be null
	 * @return Properties object with the application specific properties
	 */
	public static Properties getAppSpecificProperties(boolean allowMapsUpdate, ClassLoader cl, String dataSourceName) 
	    throws SQLException
	{
		if (null != initializationExceptionToThrow)
			throwInitializationException();
		
		Properties p = 
            applicationToPropertiesFileMap_.getValueForClsLoaderAndDS(cl, dataSourceName);
        
		// Check if there was a value previously in the map. If not create properties
		// and insert.
		if (p == null) {
            String appClassLoaderClassName = cl.getClass().getName();
            
            // For com.ibm.*.ExtClassLoader loaders no files are read. Only a marker and the data
            // source name are returned.
            if (appClassLoaderClassName.startsWith("com.ibm.") && appClassLoaderClassName.endsWith(".ExtClassLoader")){
            	//For WAS share-able classloader properties indicator will use only DataSourceName property.
            	p = new Properties();
            	p.setProperty(PDQ_WAS_EXT_CLASS_LOADER, "TRUE");
            	if ( dataSourceName != null )
            		p.setProperty(DS_NAME_KEY, dataSourceName);
            } else {
			p = getPdqPropertiesFromAppClasspath(dataSourceName, cl);
            }
			if (allowMapsUpdate)
            {
		      applicationToPropertiesFileMap_.replaceValueForClsLoaderAndDS(cl, dataSourceName, p);
            }
            
            Logger logger = Log.getGlobalLogger();
            if (logger != null)
              DataLogger.logAtLevelFiner(logger, DataProperties.class,
            		  "getAppSpecificProperties", 
            		  "New combination of DataSourceName: " + dataSourceName + 
            		  ", ClassLoader: " + appClassLoaderClassName + 
            		  "(" + DataLogger.getShortName(cl) + 
            		  ", allowMapsUpdate: " + allowMapsUpdate +
            		  ", Properties: " + p.toString() + 
            		  ")");
		}
		return p;
	}
	
	public static void replaceAppSpecificProperties(boolean allowMapsUpdate, ClassLoader cl, Properties p, String dataSourceName)
	{
		if (null != initializationExceptionToThrow)
			throwInitializationException();
		if (allowMapsUpdate)
			applicationToPropertiesFileMap_.replaceValueForClsLoaderAndDS(cl, dataSourceName, p);
	}

	/**
	 * Validate the value for "repositoryRequired".
	 * @param requiredValue Value to validate
	 * @param centralStoreKey 
	 * @param sourceInfoForNonGlobalProperties 
	 * @return the matching RepositoryRequiredValue
	 */
	public static RepositoryRequiredValue  parseRepositoryRequiredValue(String requiredValue, 
		CentralStoreKey centralStoreKey, SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties)
	  throws SQLException
	{
	  if (null != initializationExceptionToThrow)
		throwInitializationException();
	  
	  for (RepositoryRequiredValue  value : RepositoryRequiredValue.values())
	  {
		// A null requiredValue throws NullPointerException here rather than the invalid-value
		// SQLException.
		if (requiredValue.equalsIgnoreCase(value.getPropertyValue()))
		  return value;
	  }
	  
	  String   validValues =
		  RepositoryRequiredValue.NOT_REQUIRED.getPropertyValue() + ", " +
		  RepositoryRequiredValue.REQUIRED_AT_STARTUP.getPropertyValue() + ", " +
		  RepositoryRequiredValue.REQUIRED_FOR_OUTPUT.getPropertyValue() + ", " +
		  RepositoryRequiredValue.REQUIRED_AT_STARTUP_AND_FOR_OUTPUT.getPropertyValue();
	  
	  throw ExceptionFactory.createDataSQLExceptionForOptimizer(DataProperties.class,
		Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_VALUE", "repositoryRequired",
		  requiredValue, validValues) + 
		DataProperties.getMessageDescribingPropertyLocations(centralStoreKey, sourceInfoForNonGlobalProperties, false, "  "),
		null, null, 10949);
	}
	
	/**
	 * The Class argument only fixes T for the caller and is never used.
	 */
	public static <T> ClassLoaderToAppPropertiesMap<T> createClassLoaderDSFileMap(
		@SuppressWarnings("unused") Class<?> T)
	{
		if (null != initializationExceptionToThrow)
			throwInitializationException();
	
		return new ClassLoaderToAppPropertiesMap<T>();
	}
	
	/**
	 * Determines if DataProperties were successfully initialized.
	 * @return true if properties are initialized.
	 */
	public static boolean  isDataPropertiesInitialized()
	  { 
	    if (null != initializationExceptionToThrow)
		  throwInitializationException();
		return isDataPropertiesInitialized_; 
      }
    
    /**
     * Get a list of Throwable objects whose logging was deferred.
     * @return list of Throwable
     */
    public static List<Throwable>  getDeferredExceptionsToLog()
    {
      if (null != initializationExceptionToThrow)
        throwInitializationException();
      return deferredExceptionsToLog__;
    }
    
    /**
     * Replaces the list of Throwable objects whose logging was deferred.
     */
    public static void setDeferredExceptionsToLog(List<Throwable> deferredExceptionsToLog)
    {
      if (null != initializationExceptionToThrow)
        throwInitializationException();
      // Replaces the shared list itself. Later deferred entries go into the new list.
      deferredExceptionsToLog__ = deferredExceptionsToLog;
    }
    
    /**
     * Get a list of detailed logging for properties.
     * @return list of String[] { loggerMethod, logMessage }
     */
    public static List<String[]>  getDeferredPropertyLogs()
    { 
    	
    	if (null != initializationExceptionToThrow)
    		throwInitializationException();

    	return deferredPropertyLogs__; 
    }
    
    
    /**
     * Returns a copy, so removing the internal-only keys never changes the source.
     */
    private static Properties
      getFilteredExternalProperties(Properties properties)
    {
      Properties  outProps = new Properties();
      if (properties != null)
        outProps.putAll(properties);
      
      for (String  internalName: getInternalOnlyPropertyNames())
        outProps.remove(internalName);
      
      return outProps;
    }
    
    private static Boolean doesFileExist(String fileName) {
        File f = new File(fileName);
        return f.exists();
    }

    private static final PrivilegedAction<Boolean> doesFileExistPriv( final String fileName) {
        return new java.security.PrivilegedAction<Boolean>() {
            public Boolean run() {
                    return doesFileExist(fileName);
        }
   };
   }
   
   /**
    * Any failure, including a denied permission, is reported as "does not exist".
    */
   private static boolean fileExists(String fileName) {
        try {
            if (runningUnderSecurityManager_) {
                return AccessController.doPrivileged(doesFileExistPriv(fileName)).booleanValue();
            }
            else {
                return doesFileExist(fileName);
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    private static String getFileAbsolutePath_doNotCallDirectly(String fileName) {
        File f = new File(fileName);
        return f.getAbsolutePath();
    }

    private static final PrivilegedAction<String> getFileAbsolutePathPriv(final String fileName) {
        return new java.security.PrivilegedAction<String>() {
            public String run() {
                    return getFileAbsolutePath_doNotCallDirectly(fileName);
        }
   };
   }

	/**
	 * On failure the name is returned unchanged, so messages still show something.
	 */
	private static String fileAbsolutePath(String fileName) {
         try {
             if (runningUnderSecurityManager_)
                 return AccessController.doPrivileged(getFileAbsolutePathPriv(fileName));
             else
                 return getFileAbsolutePath_doNotCallDirectly(fileName);
         }
         catch (Exception e) {
         }

         return fileName;
     }
    
    private static ClassLoader getClassloaderForClass(final Class clazz) {
 	   if (runningUnderSecurityManager_) {
 	       return AccessController.doPrivileged(new PrivilegedAction<ClassLoader>()
 	   	       {
 	   		           public ClassLoader run()
 	   		              { return clazz.getClassLoader(); }
 	   	        });
 	   }
 	   else
 		  return clazz.getClassLoader();
    }
    
    // returns null if does not exist, else returns InputStream
    private static InputStream fileExistsOnClasspath(String resourceName,ClassLoader cl) {
 	   InputStream fis;
 	   if (runningUnderSecurityManager_)
 	   {
 			  fis = AccessController.doPrivileged(getResourceAsInputStreamPriv(cl, resourceName));
 	   } else {
 			  fis = getResourceAsInputStream(cl, resourceName);
 	   }
	   return fis;
    }
  
}
