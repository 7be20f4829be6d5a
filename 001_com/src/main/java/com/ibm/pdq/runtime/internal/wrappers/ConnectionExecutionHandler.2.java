package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.ClassLoaderToAppPropertiesMap;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ConnectionExecutionHandler implements ExecutionHandler
{
	/** Contains a reference to the driver produced logWriter.
	 * This logWriter is the current logWriter used by the
	 * driver and may have been changed at any point via a call to
	 * setLogWriter.
	 */
	public PrintWriter driverLogWriter_ = null;

	/**
	 * Client optimizer logger, shared with derived classes.
	 */
	protected final static Logger logger__ = Log.getClientOptimizerLogger();

	// Capture mode settings.
	private short captureMode_;

	// Execution mode for static execution. 
	private short executionMode_;

	// Flag indicating whether to allow dynamic SQL execution.
	private Boolean allowDynamicSQL_;

	// Stack trace depth.
	private int stackTraceDepth_;

	// Maximum non-parameterized SQL statements to capture.
	private int maxNonParmSqlCount_;

	// Statement batching setting.
	private String stmtBatch_;

	// Captured-only setting.
	private boolean capturedOnly_;

	// Allowable stack traces captured.
	private int maxStackTracesCaptured_;

	// Flag indicating whether to enable dynamic SQL replacement. 
	private boolean enableDynamicSQLReplacement_;

	// SQL literal substitution setting.
	private short sqlLiteralSubstitution_;

	// Excluded package list.
	private String packagePrefixExclusions_;

	// Package list parsed to array.
	private String[] packagePrefixArray_;

	// Path name of capture input file.
	private String inputCaptureFileName_;

	// CentralStoreKey for input capture file
	private CentralStoreKey inputCaptureKey_;

	// Path name of capture output file.
	private String outputCaptureFileName_;

	// CentralStoreKey for output capture file
	private CentralStoreKey outputCaptureKey_;

	// final definition of repository, after derivation is done from user input
	private String finalRepositoryProperties_;

	// Key of the repository the properties are redirected to, if there is one
	private CentralStoreKey propertyRedirectedKey_;

	// Interval at which properties are refreshed.
	private long propertiesRefreshInterval_;

	private boolean propertyRefreshEnabled_;// used for tracking if propertiesRefreshInterval properly specified

	private String propertiesGroupId_;

	private String repositorySchema_;

	// Flag indicating whether to enable profiling while invoking static SQL statement.
	private boolean staticExecutionWithNoProfiler_;

	// Flag indicating whether to enable profiling while invoking non-CO-managed statements
	private boolean dynamicExecutionWithNoProfiler_;

	// Indicates whether access resolution should NOT be logged to the capture file.
	private boolean isAccessResolutionNotLogged_;

	// repositoryRequired setting
	private DataProperties.RepositoryRequiredValue repositoryRequired_;

	private String outputXmlRepository_;

	/**
	 * Profiler helper instance passed on to the resolved states.
	 */
	private StaticProfileCaptureHelper profilerHelperInstance_;

	/** 
	 * Underlying object wrapped by this handler.
	 */
	protected Object baseDS_;

	/**
	 * The identityHashCode of the CachedResolvedStates object last found in the map. Allows detection of changes to the binding.
	 */
	private int previousResolvedStatesIdentityHashCode_ = 0;
	/**
	 * Source information for non-global properties; holds the app-wide and data source properties.
	 */
	private final DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties_ = new DataProperties.SourceInfoForNonGlobalProperties();

	/**
	 * Whether the DataProperties maps may be updated with new properties.
	 */
	private boolean allowUpdateofPropertiesAndResolvedStatesMaps_ = true;

	/**
	 * When true prints driver trace statements.
	 */
	public boolean driverTraceOn_ = false;

	/**
	 * Maps each class loader and data source name to the CachedResolvedStates object for the properties associated with them.
	 */
	public static ClassLoaderToAppPropertiesMap<CachedResolvedStates> appClsLoaderToResolvedStatesMap_ = DataProperties.createClassLoaderDSFileMap(CachedResolvedStates.class);

	/**
	 * Indicates if new features are used.
	 */
	private boolean isNewStmts_ = false;

	/**
	 * Indicates lite capture mode.
	 */
	private boolean isLiteCapture_ = false;

	/**
	 * Stores the last class loader instance for which the app-specific properties were applied
	 */
	WeakReference<ClassLoader> lastAppSpecificPropsAppliedForClassLoader_ = new WeakReference<ClassLoader>(null);

	/**
	 * Stores the data source name used while applying the app-specific properties most recently .
	 */
	String lastAppSpecificPropsAppliedForDSName_ = null;

	/**
	 * Validates if the property value combinations are valid.
	 * 
	 * @throws SQLException
	 */
	public void validatePropertyValueCombinations(CentralStoreKey redirectKey) throws SQLException
	{ 
		// identifies the final repository key
		boolean finalRepositoryPropertiesSet = false;
		boolean finalRepositoryPropertiesOnDBMS = false; 

		CentralStoreKey finalRepositoryPropertiesKey = redirectKey;

		try
		{
			// An explicit redirect key takes precedence. Only without one is a key built from
			// finalRepositoryProperties, and only without either is the global key used.
			if(finalRepositoryPropertiesKey == null && finalRepositoryProperties_ != null)
				finalRepositoryPropertiesKey = new CentralStoreKey(finalRepositoryProperties_, propertiesGroupId_, true, sourceInfoForNonGlobalProperties_);
			if(finalRepositoryPropertiesKey != null || DataProperties.getGlobalCentralStoreKey() != null)
			{
				if(finalRepositoryPropertiesKey == null)
				{
					// The global key is cloned, not shared, so that setDataProperties(false) and
					// later handoffs leave the global instance unchanged.
					finalRepositoryPropertiesKey = DataProperties.getGlobalCentralStoreKey().cloneKey();
					finalRepositoryPropertiesKey.setDataProperties(false);
				}	
				finalRepositoryPropertiesSet = true;
				finalRepositoryPropertiesOnDBMS = (finalRepositoryPropertiesKey.getKeyType() != CentralStoreKey.CentralStoreKeyType.FILE_SYSTEM);
			}

			// When dynamic SQL is allowed, execution mode 7 is switched to mode 20.
			if (this.executionMode_ == 7 && allowDynamicSQL_) {

				// The mode is rewritten before the checks below, so the capture and input checks
				// see 20, not 7, whenever dynamic SQL is allowed.
				this.executionMode_ = 20;
			}

			if(finalRepositoryPropertiesSet)
			{
				if(finalRepositoryPropertiesOnDBMS) {
					// On a DBMS repository, the repository key also becomes the input capture key,
					// so a separate pureQueryXml input conflicts with it. A DB2PM schema is
					// rejected for the input role.
					if(repositorySchema_ != null && !repositorySchema_.equals("DB2PM")) {  
						inputCaptureKey_ = finalRepositoryPropertiesKey;
						if(inputCaptureFileName_ != null) // pureQueryXml is the input	
							throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_COMBINATION","finalRepositoryProperties","pureQueryXml") +
									getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10905);
						if(captureMode_ == 5 && outputCaptureFileName_ != null && outputXmlRepository_ != null)
							throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_COMBINATION","outputPureQueryXml","outputXmlRepository") +
									getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10906);
					} else {
						if( repositorySchema_ != null && repositorySchema_.equals("DB2PM")) {
							throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, 
									Messages.getText("MSG_INVALID_PROPERTY_VALUE", 
											"repositorySchema", this.repositorySchema_) +
											getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), 
											null, null,
											11750);
						}
					}
				} else 
				{
					if(outputXmlRepository_ != null) 
					{
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_COMBINATION","finalRepositoryProperties","outputXmlRepository") +
								getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10907);
					}
				}
			} else
			{
				if(outputXmlRepository_ != null)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_NO_REPOSITORY","outputXmlRepository","finalRepositoryProperties") +
							getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10908);
				// O:outputXmlRepository settings is not applicable when finalRepositoryProperties is not set

				if(propertiesGroupId_ != null)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_NO_REPOSITORY","propertiesGroupId","finalRepositoryProperties") +
							getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10909);
				// P: propertiesGroupId settings is not applicable when finalRepositoryProperties is not set

				if( repositorySchema_ != null && !repositorySchema_.equals("IBMPDQ"))
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_PRORERTY_NO_REPOSITORY","repositorySchema","finalRepositoryProperties") +
							getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 11751);
				// RS: repositorySchema settings is not applicable when finalRepositoryProperties is not set
			}

			if(inputCaptureKey_ == null && inputCaptureFileName_ != null) 
			{
				inputCaptureKey_ = new CentralStoreKey(inputCaptureFileName_, null, true, sourceInfoForNonGlobalProperties_);
			}

			if(captureMode_ == 5)
			{
				CentralStoreKey outputCaptureKey = null;
				if(outputCaptureFileName_ != null)
				{
					outputCaptureKey = new CentralStoreKey(outputCaptureFileName_, null, true, sourceInfoForNonGlobalProperties_);
					outputCaptureKey.setDeepCompare(false);
				}	
				else if(finalRepositoryPropertiesSet && finalRepositoryPropertiesOnDBMS)
				{
					// if outputXmlRepository is not set, the finalRepositoryProperties key is used
					if(outputXmlRepository_ != null)
					{
						// outputXmlRepository takes the group id from the resolved repository key,
						// not from propertiesGroupId_, because that key may have come from the
						// redirect or global key.
						outputCaptureKey = new CentralStoreKey(outputXmlRepository_, finalRepositoryPropertiesKey.getPropertiesGroupId(), true, sourceInfoForNonGlobalProperties_);
					} else
					{
						outputCaptureKey = finalRepositoryPropertiesKey;
					}
				}	
				else 
				{
					if(inputCaptureFileName_ != null)
					{
						// With no output file and no DBMS repository, capture writes back into the
						// input file. The key is cloned so deep comparison can be switched off for
						// output only, and the file name is copied so the later null check on
						// outputCaptureFileName_ passes.
						outputCaptureKey = inputCaptureKey_.cloneKey();
						outputCaptureKey.setDeepCompare(false);
						outputCaptureFileName_ = inputCaptureFileName_;
					}	
					else		
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_OUTPUT_CAPTURE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10910);
				}
				outputCaptureKey_ = outputCaptureKey;
			}

			// Set outputCaptureKey_ to inputCaptureKey_ if outputCaptureKey_ not set
			if(inputCaptureKey_ != null && outputCaptureKey_ == null)
			{
				outputCaptureKey_ = inputCaptureKey_;
			}

			//
			// With a refresh interval and a file-system input XML, attach the input XML key
			// to the redirect key so changes to it can be detected
			//
			if(    inputCaptureKey_ != null 
				&& redirectKey    != null
				&& propertiesRefreshInterval_ > 0
				&& !finalRepositoryPropertiesOnDBMS)
			{
				// The call presumably records the current modification time before the key is
				// attached, so later refreshes can compare against it.
				inputCaptureKey_.getInputXmlLastModifiedTime();    // the key on which the check is done
				redirectKey.setXmlKey(inputCaptureKey_);          
			}                                

			if(captureMode_ == 5)
			{
				if(executionMode_ == 7)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_CAPTURE_EXECUTION_MODE_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10438);
				// An output file is required unless the output goes to a DBMS repository, which
				// has no file name.
				if(outputCaptureFileName_ == null && !finalRepositoryPropertiesOnDBMS)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILE_CAPTURE_FILE_NULL") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10746);
				if(enableDynamicSQLReplacement_)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_CAPTURE_ENABLE_DYNSQL_REPLACEMENT_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10592);
				if(capturedOnly_)
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_CAPTURE_CAPTUREDONLY_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10591);
			}

			// -1 is the lowest accepted value for these counts, so values such as -2 are rejected
			// while -1 and any non-negative value pass.
			if(stackTraceDepth_ < -1)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_TRACE_DEPTH_VALUE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10435);
			if(maxNonParmSqlCount_ < -1)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_MAX_NON_PARAM_SQL_COUNT_VALUE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10436);
			// stmtBatch_ must be non-null here or this throws a NullPointerException. Any case of
			// "on" or "off" is accepted.
			if(!stmtBatch_.equalsIgnoreCase("on") && !stmtBatch_.equalsIgnoreCase("off"))
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_INVALID_STMT_BATCH_VALUE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10499);
			if(maxStackTracesCaptured_ < -1)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_INVALID_MAX_STACKTRACE_CAPTURED_VALUE") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10553);

			if(enableDynamicSQLReplacement_ && inputCaptureFileName_ == null && !inputXmlFromRepositoryCEH())
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_NO_CAPTURE_FILE_ENABLE_DYNSQL_REPLACEMENT_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10647);
			if(capturedOnly_ && inputCaptureFileName_ == null && !inputXmlFromRepositoryCEH())
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_SQLINSIGHT_NO_CAPTURE_FILE_CAPTUREDONLY_COMBINATION") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10648);

			if(    (executionMode_ == 7 
					|| executionMode_ == 20)
					&& outputCaptureKey_ != null
					&& inputCaptureKey_  == null)
			{
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_CO_NO_INPUTPQXML_WITH_NON_DEFAULT_CO_PROPS", "pdq.outputPureQueryXml") 
						+ getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 11729);
			}

			// Any of these settings requires a license
			if(    (finalRepositoryPropertiesSet
				|| inputCaptureKey_     != null
				|| outputCaptureKey_    != null
				|| 21 != sqlLiteralSubstitution_ && 23 != sqlLiteralSubstitution_)
				&& !Configuration.isLicensed__
			)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_LICENSE_REQUIRED") + "  " + 
						Messages.getText("ERR_PUREQUERY_PROPERTIES_DETECTED","pureQuery Runtime") + getMessageDescribingPropertyLocations(finalRepositoryPropertiesKey), null, null, 10434);

		} finally
		{
			// Hands the temporary input stream and repository connection over from the redirect
			// key to the final key, then clears them on the redirect key. This runs in finally so
			// the handoff also happens when validation throws. It is skipped when the two keys are
			// the same object, because clearing the redirect key would then clear the final key
			// too.
			if(redirectKey != null && redirectKey != finalRepositoryPropertiesKey)
			{
				finalRepositoryPropertiesKey.setTempInputStreamHold(redirectKey.getTempInputStreamHold());
				finalRepositoryPropertiesKey.setConnection(redirectKey.getRepositoryConnectionExecutionHandler(), redirectKey.getConnection());
				redirectKey.setTempInputStreamHold(null);
				redirectKey.setConnection(null, null);
			}
		}
	}



	/**
	 * Create a CachedResolvedStates object for the current properties configuration.
	 */
	public CachedResolvedStates createResolvedStates(String dsName)
	{
		// Copies every resolved setting into a new snapshot, tagged with dsName. Fields set by
		// later calls do not affect snapshots already created.
		CachedResolvedStates resolvedStates = new CachedResolvedStates();

		resolvedStates.setAllowDynamicSQLCRS(allowDynamicSQL_);
		resolvedStates.setCapturedOnlyCRS(capturedOnly_);
		resolvedStates.setCaptureModeCRS(captureMode_);
		resolvedStates.setLiteCaptureCRS(isLiteCapture_);
		resolvedStates.setNewStmtsCRS(isNewStmts_);
		resolvedStates.setEnableDynamicSQLReplacementCRS(enableDynamicSQLReplacement_);
		resolvedStates.setExecutionModeCRS(executionMode_);
		resolvedStates.setInputCaptureKeyCRS(inputCaptureKey_);
		resolvedStates.setMaxNonParmSqlCountCRS(maxNonParmSqlCount_);
		resolvedStates.setMaxStackTracesCapturedCRS(maxStackTracesCaptured_);
		resolvedStates.setOutputCaptureKeyCRS(outputCaptureKey_);
		resolvedStates.setStackTraceDepthCRS(stackTraceDepth_);
		resolvedStates.setStmtBatchCRS(stmtBatch_);
		resolvedStates.setPackagePrefixExclusionsCRS(packagePrefixExclusions_);
		resolvedStates.setPackagePrefixArrayCRS(packagePrefixArray_);
		resolvedStates.setSqlLiteralSubstitionCRS(sqlLiteralSubstitution_);
		resolvedStates.setStaticExecutionWithNoProfilerCRS(staticExecutionWithNoProfiler_);
		resolvedStates.setDynamicExecutionWithNoProfilerCRS(dynamicExecutionWithNoProfiler_);
		resolvedStates.setAccessResolutionNotLoggedCRS(isAccessResolutionNotLogged_);
		resolvedStates.setFinalRepositoryPropertiesCRS(finalRepositoryProperties_);
		resolvedStates.setPropertyRedirectedKeyCRS(propertyRedirectedKey_);
		resolvedStates.setPropertyRefreshEnabledCRS(propertyRefreshEnabled_);
		resolvedStates.setPropertiesRefreshIntervalCRS(propertiesRefreshInterval_);
		resolvedStates.setPropertiesGroupIdCRS(propertiesGroupId_);
		resolvedStates.setRepositorySchemaCRS(repositorySchema_);
		resolvedStates.setRepositoryRequiredCRS(repositoryRequired_);
		resolvedStates.setOutputXmlRepositoryCRS(outputXmlRepository_);
		resolvedStates.setProfilerHelperInstance(profilerHelperInstance_);
		resolvedStates.setDataSourceNameCRS(dsName);

		return resolvedStates;
	}

	/**
	 * Initialize properties and create an App specific property map using the specified Properties.
	 * 
	 * @param appClassLoader - the application class loader instance that was used.
	 * @param appSpecificProperties - these properties will also be added to the newly created setAppSpecificProperties map, keyed appropriately.
	 * @param dsName - the data source name; when null a name is derived from the wrapped object.
	 * 
	 * @throws SQLException when the SQL properties file contains an invalid property.
	 */
	private boolean applyApplicationSpecificProperties(ClassLoader appClassLoader, Properties appSpecificProperties, String dsName) throws SQLException
	{
		final String methodName = "applyApplicationSpecificProperties";
		// Without a name, the identity hash of the wrapped object keeps the cache entries of
		// different unnamed data sources apart, for example "dataSource@1b6d3586".
		if (dsName == null) {
			dsName = "dataSource@" + Integer.toHexString(System.identityHashCode(baseDS_));
		}

		ClassLoader previousClassloader = lastAppSpecificPropsAppliedForClassLoader_.get();

		/*
		 * If the class loader and data source are the same as last time and the redirected properties have not been modified then no need to re-apply properties.
		 */
		if ((previousClassloader  == appClassLoader) &&
				dsName.equals(lastAppSpecificPropsAppliedForDSName_) &&
				(propertyRedirectedKey_ != null) &&
				propertyRedirectedKey_.isModified() == false 
				)
		{
			return false;
		}

		boolean validate = false;

		// Lock the shared map of resolved states while properties are resolved
		synchronized (appClsLoaderToResolvedStatesMap_) {
			CachedResolvedStates resolvedStates = appClsLoaderToResolvedStatesMap_.getValueForClsLoaderAndDS(appClassLoader, dsName);
			if (resolvedStates != null)
			{
				// Trace output is only written the first time a particular cached object is seen,
				// not on every reuse.
				if (System.identityHashCode(resolvedStates) != previousResolvedStatesIdentityHashCode_)
				{
					// this is the first time this object has been seen - trace
					previousResolvedStatesIdentityHashCode_ = System.identityHashCode(resolvedStates);
					if (driverTraceOn_)
					{
						// appClassLoader is dereferenced here and in the logging, so a null class
						// loader fails as soon as tracing or FINEST logging is on.
						driverLogWriter_.println(buildDriverTraceHeader(this, methodName) + "appClassLoader:CachedResolvedStates @"
								+ Integer.toHexString(appClassLoader.hashCode()) + ":@" + Integer.toHexString(previousResolvedStatesIdentityHashCode_)
								+ " CachedResolvedStates FOUND in MAP: " + resolvedStates);
					}
					if (logger__.isLoggable(Level.FINEST))
					{
						DataLogger.logAppSpecificProperties(logger__, this, methodName,
								"appClassLoader:CachedResolvedStates @" + Integer.toHexString(appClassLoader.hashCode()) + ":@"
										+ Integer.toHexString(previousResolvedStatesIdentityHashCode_) + " CachedResolvedStates FOUND in MAP: "
										+ resolvedStates);
					}

				}
				applyResolvedStates(resolvedStates, appClassLoader);
			} else
			{
				// No resolved states cached yet: process the new set of properties
				CentralStoreKey redirectKey = null;
				String key = null;
				String value = null;
				Enumeration<Object> keys = null;

				// Resets to the initial states so that values from an earlier class loader or data
				// source do not leak into this resolution.
				resetToInitialResolvedStates();

				keys = appSpecificProperties.keys();
				while (keys.hasMoreElements())
				{
					key = (String)keys.nextElement();
					value = appSpecificProperties.getProperty(key);
					setApplicationProperty(key, value);
					// New capture mode defaults are applied only after every property has been
					// read, because any key may turn the mode on.
					checkIfPropertySetForNewCaptureModes(key);

					validate = true;
				}
				if (isNewStmts_ || isLiteCapture_)
				{
					changeDefaultsForNewCaptureModes();
				}

				// This must be set before any key is built from sourceInfoForNonGlobalProperties_,
				// so that the keys see these properties.
				sourceInfoForNonGlobalProperties_.appwideAndDSProperties_ = appSpecificProperties;
				if (finalRepositoryProperties_ != null  || DataProperties.getGlobalCentralStoreKey() != null )
				{
					if (finalRepositoryProperties_ !=  null)
					{
						redirectKey = new CentralStoreKey(finalRepositoryProperties_, propertiesGroupId_, repositorySchema_, true,  sourceInfoForNonGlobalProperties_);
					}
					else
					{
						redirectKey = DataProperties.getGlobalCentralStoreKey().cloneKey(); 
						redirectKey.setDataProperties(false);					
					}
					
					// Keep the resolved states from before the redirect on the redirect key
					CachedResolvedStates resolvedStatesBeforeRedirect = this.createResolvedStates(dsName);
					redirectKey.setResovedStatesBeforeRedirect(resolvedStatesBeforeRedirect);
					
					validate = processRedirectedProperties(appClassLoader, appSpecificProperties,dsName, redirectKey);
				}


				// With no local properties and no redirect, nothing is validated or stored. The
				// map replacement is skipped, and validate is returned as false.
				if (validate)
				{
					validatePropertyValueCombinations(redirectKey);
					if (logger__.isLoggable(Level.FINEST))
					{
						DataLogger.logAppSpecificProperties(logger__, this, methodName,
								"appClassLoader:CachedResolvedStates @" + Integer.toHexString(appClassLoader.hashCode()) + ":@"
										+ Integer.toHexString(previousResolvedStatesIdentityHashCode_)
										+ " CachedResolvedStates NOT FOUND in MAP (value after create): " + resolvedStates);
					}

					if (logger__.isLoggable(Level.FINEST))
					{
						String header = "[Thread:" + Thread.currentThread().getName() + "][" + DataLogger.getShortName(this) + "]["
								+ methodName + "->replaceAppSpecificProperties] ";
						logger__.logp(Level.CONFIG, null, null, header
								+ (allowUpdateofPropertiesAndResolvedStatesMaps_ ? "" : "NOT ")
								+ "allowed to update Properties and ResolvedStates Maps.");
					}
					
					DataProperties.replaceAppSpecificProperties(allowUpdateofPropertiesAndResolvedStatesMaps_, 
                                                          appClassLoader, 
					                                      appSpecificProperties, 
					                                      dsName);
				}

				postProcessingNewAppSpecificProperties(appClassLoader, dsName);
			}
		}
		
		// The class loader is held weakly so that remembering it does not keep an undeployed
		// application's class loader alive. These fields are written outside the lock.
		lastAppSpecificPropsAppliedForClassLoader_ = new WeakReference<ClassLoader>(appClassLoader);
		lastAppSpecificPropsAppliedForDSName_ = dsName;
		return validate;
	}


}
