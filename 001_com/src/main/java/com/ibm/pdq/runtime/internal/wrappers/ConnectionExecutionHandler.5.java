package com.ibm.pdq.runtime.internal.wrappers;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

public abstract class ConnectionExecutionHandler implements ExecutionHandler {
	
	// Parameters
	private short captureMode_;
	private short executionMode_;
	private int stackTraceDepth_;
	private int maxNonParmSqlCount_;
	private boolean capturedOnly_;
	private int maxStackTracesCaptured_;
	private boolean enableDynamicSQLReplacement_; /* Parameter for SQL statement replacement in PDQ mode. */
	private short sqlLiteralSubstitution_; /* Parameter for enabling SQL literal substitution mode. */
	private boolean staticExecutionWithNoProfiler_; /* Flag to check if static SQL execution without profiler  */
	private boolean dynamicExecutionWithNoProfiler_; /* Flag to check if dynamic SQL execution without profiler  */
	private StaticProfileCaptureHelper profilerHelperInstance_;
	
	private String[] packagePrefixArray_; /* Packages which need to be ignored while capturing execution context */
	public boolean deferInitRuntimeMap_ = false; // to track whether the runtime map initialization is being deferred or not
	
	protected boolean hasPhysicalConnection_ = true ;
	protected Object baseDS_; // variable to hold appropriate base data source       
	
	/*	Where the non-global properties came from. */
    private final DataProperties.SourceInfoForNonGlobalProperties sourceInfoForNonGlobalProperties_=
        new DataProperties.SourceInfoForNonGlobalProperties();
	
	// Cached resolved connection states
	protected CachedResolvedStates currentStates_ = null; 
	
	private String databaseName_ = null;
	private String schemaName_ = null;
	
	protected String dsName_ = null; // data source Name
	
	private boolean isNewStmts_ = false;
	
     private byte propertyBitMapForNewCaptureModes_ = 0; /* byte to capture the bit diagram of properties */

	
	/**
	 * Constructs a global property string and returns.
	 * 
	 * @return pdqPropertySet The global property string built from the pdq.* properties
	 */
	protected String createPdqGlobalPropertyString() 
	{		
		String pdqPropertySet ;
		
		final String executionMode = DataProperties.getProperty("pdq.executionMode");
		final String captureMode   = DataProperties.getProperty("pdq.captureMode");
		final String allowDynamicSQL = DataProperties.getProperty("pdq.allowDynamicSQL");
		final String inputpureQueryXml = DataProperties.getProperty("pdq.pureQueryXml");
		final String outputPurequeryXml = DataProperties.getProperty("pdq.outputPureQueryXml");
		
		final String stackTraceDepth = DataProperties.getProperty("pdq.stackTraceDepth");
		final String maxNonParmSQL = DataProperties.getProperty("pdq.maxNonParmSQL");
		final String captureStatementBatchSQL = DataProperties.getProperty("pdq.captureStatementBatchSQL");
		final String maxStackTracesCaptured = DataProperties.getProperty("pdq.maxStackTracesCaptured");
		final String packagePrefixExclusions = DataProperties.getProperty("pdq.packagePrefixExclusions");
		final String capturedOnly = DataProperties.getProperty("pdq.capturedOnly"); 
		final String enableDynamicSQLReplacement = DataProperties.getProperty("pdq.enableDynamicSQLReplacement");
		final String sqlLiteralSubstitution = DataProperties.getProperty("pdq.sqlLiteralSubstitution");
 		final String finalRepositoryProperties = DataProperties.getProperty("pdq.finalRepositoryProperties");
 		final String propertiesRefreshInterval = DataProperties.getProperty("pdq.propertiesRefreshInterval");
 		
 		final String outputXmlRepository =DataProperties.getProperty("pdq.outputXmlRepository");
 		final String repositoryRequired =DataProperties.getProperty("pdq.repositoryRequired");
 		final String propertiesGroupId =DataProperties.getProperty("pdq.propertiesGroupId");
 	    final String repositorySchema =DataProperties.getProperty("pdq.repositorySchema");
 		
		pdqPropertySet = generatePropertyString(executionMode, captureMode, allowDynamicSQL,
				inputpureQueryXml, outputPurequeryXml, stackTraceDepth,
				maxNonParmSQL, captureStatementBatchSQL, maxStackTracesCaptured,
				packagePrefixExclusions, capturedOnly,
				enableDynamicSQLReplacement, sqlLiteralSubstitution, finalRepositoryProperties, propertiesRefreshInterval,
				outputXmlRepository, repositoryRequired, propertiesGroupId,repositorySchema);
				
		return pdqPropertySet;
		
	}

	/**
	 * Builds a property string of "key value," entries for every value that is not null.
	 * 
	 * @return the property string, empty if all values are null
	 */
	private String generatePropertyString(final String executionMode,
			final String captureMode, 
			final String allowDynamicSQL,
			final String inputPureQueryXml,
			final String outputPureQueryXml, 
			final String stackTraceDepth,
			final String maxNonParmSQL,
			final String captureStatementBatchSQL, 
			final String maxStackTracesCaptured,
			final String packagePrefixExclusions, 
			final String capturedOnly,
			final String enableDynamicSQLReplacement,
			final String sqlLiteralSubstitution, 
			final String finalRepositoryProperties, 
			final String propertiesRefreshInterval, 
			final String outputXmlRepository, 
			final String repositoryRequired,
			final String propertiesGroupId,
			final String repositorySchema
			)
	{
		// Each entry is "key value," with a trailing comma and no space after it. For example,
		// executionMode DYNAMIC alone gives "executionMode DYNAMIC,". The order of entries here
		// does not matter, because parsing keeps the first entry for each key.
		String globalPropertyStr = "";
		
		if (executionMode != null)
			globalPropertyStr = globalPropertyStr + "executionMode" + " " + executionMode + ",";
		if (captureMode != null)
			globalPropertyStr = globalPropertyStr + "captureMode" + " " + captureMode + ",";
		if (allowDynamicSQL != null)
			globalPropertyStr = globalPropertyStr + "allowDynamicSQL" + " " + allowDynamicSQL + ",";
		if (inputPureQueryXml != null)
			globalPropertyStr = globalPropertyStr + "pureQueryXml" + " " + inputPureQueryXml + ",";
		if (outputPureQueryXml != null)
			globalPropertyStr = globalPropertyStr + "outputPureQueryXml" + " " + outputPureQueryXml + ",";
		if (stackTraceDepth != null)
			globalPropertyStr = globalPropertyStr + "stackTraceDepth" + " " + stackTraceDepth + ",";
		if (maxNonParmSQL != null)
			globalPropertyStr = globalPropertyStr + "maxNonParmSQL" + " " + maxNonParmSQL + ",";
		if (maxStackTracesCaptured != null)
			globalPropertyStr = globalPropertyStr + "maxStackTracesCaptured" + " " + maxStackTracesCaptured + ",";
		if (packagePrefixExclusions != null)
			globalPropertyStr = globalPropertyStr + "packagePrefixExclusions" + " " + packagePrefixExclusions + ",";	
		if (captureStatementBatchSQL != null)
			globalPropertyStr = globalPropertyStr + "captureStatementBatchSQL" + " " + captureStatementBatchSQL + ",";
		if (capturedOnly != null)
			globalPropertyStr = globalPropertyStr + "capturedOnly" + " " + capturedOnly + ",";
		if (enableDynamicSQLReplacement != null)
			globalPropertyStr = globalPropertyStr + "enableDynamicSQLReplacement" + " " + enableDynamicSQLReplacement + ",";
		if (sqlLiteralSubstitution != null)
			globalPropertyStr = globalPropertyStr + "sqlLiteralSubstitution" + " " + sqlLiteralSubstitution + ",";
		if (finalRepositoryProperties != null)
			globalPropertyStr = globalPropertyStr + "finalRepositoryProperties" + " " + finalRepositoryProperties + ",";
		if (propertiesRefreshInterval != null)
			globalPropertyStr = globalPropertyStr + "propertiesRefreshInterval" + " " + propertiesRefreshInterval + ",";
		if (outputXmlRepository != null)
			globalPropertyStr = globalPropertyStr + "outputXmlRepository" + " " + outputXmlRepository + ",";
		if (repositoryRequired != null)
			globalPropertyStr = globalPropertyStr + "repositoryRequired" + " " + repositoryRequired + ",";
		if (propertiesGroupId != null)
			globalPropertyStr = globalPropertyStr + "propertiesGroupId" + " " + propertiesGroupId + ",";
		if (repositorySchema != null)
			globalPropertyStr = globalPropertyStr + "repositorySchema" + " " + repositorySchema + ",";	
		
		return globalPropertyStr;							  
	}

	/**
	 * Returns the pdq properties that are set on the data source.
	 * 
	 * @return The pdq properties set on the data source or url
	 */
	protected String getPdqPropertiesForDataSource()
	{
		// baseDS_ must be a PQDataSource, otherwise the cast throws ClassCastException.
		PQDataSource ds = (PQDataSource)baseDS_;
		return ds.getPdqProperties();
	}

	/**
	 * Returns the data source name for the data source that is in use for this
	 * particular connection wrapper. If the data source has no name, the name is
	 * "dataSource@" followed by the identity hash code of the object in hex.
	 * @return the data source name for this PQ*DataSource 
	 */
	public String getDataSourceName()
	{
		// The name is resolved once and cached, including the fallback, so later calls return the
		// same string even if the data source name changes.
		if (dsName_ == null) 
		{	
			PQDataSource ds =(PQDataSource) baseDS_;
			dsName_ = ds.getDataSourceName();
			if(dsName_ == null) {
				// Used when the data source has no name. For example, an identity hash of 255
				// gives "dataSource@ff".
				dsName_ = "dataSource@"+Integer.toHexString(System.identityHashCode(baseDS_));
			}
		}
		
		return dsName_;
	}
	/**
	 * This method is written to collate the properties set in the pdqGlobalPropertyStr , jccGlobalPropertyString
	 * and the properties set on the data source.
	 * 
	 * @param jccGlobalPropertyString The global JCC property string
	 * @param pdqGlobalPropertyStr  The global pdq property string
	 * @return The combined property string.
	 * @throws SQLException
	 */
	protected String collateDataSourceJCCPDQPropertyStrings(
			final String jccGlobalPropertyString, final String pdqGlobalPropertyStr) throws SQLException
	{
	
		final String dsPropertyStr = getPdqPropertiesForDataSource();
		
		// A data source string that is only whitespace is treated the same as an empty one.
		final String dsPropertyStrTrimmed = (null != dsPropertyStr)?dsPropertyStr.trim():null;
		
		// Records whether the data source or URL contributed any non-blank properties, and only
		// then captures its name for location messages.
		sourceInfoForNonGlobalProperties_.propertiesSetOnDataSourceOrUrlUsed_ = (null != dsPropertyStrTrimmed)
			&& (0 < dsPropertyStrTrimmed.length());
	    if(sourceInfoForNonGlobalProperties_.propertiesSetOnDataSourceOrUrlUsed_) {
	        sourceInfoForNonGlobalProperties_.dataSourceName_ = getDataSourceName();
	    }
			
        String propValueStr = (null==dsPropertyStrTrimmed)?"":dsPropertyStrTrimmed;
		
		// Check if any new capture modes are set at this level.
		checkNewCaptureModePropertyFromGlobalString(dsPropertyStrTrimmed);
		
		// A JCC global string that is exactly "\"\"" after trimming counts as unset, the same as
		// null.
		if (null!=jccGlobalPropertyString && !jccGlobalPropertyString.trim().equals("\"\""))
		{
			// Check if any new capture modes are set at this level
			checkNewCaptureModePropertyFromGlobalString(jccGlobalPropertyString);

			// Separate the two strings with a comma
				propValueStr = propValueStr + ", " + jccGlobalPropertyString;
				sourceInfoForNonGlobalProperties_.propertiesSetInJccGlobalPropertiesUsed_ = true;
		}				
		
		// The pdq.* global string is appended last, so it has the lowest precedence. If no data
		// source properties are set, the result starts with ", ", which leaves an empty first
		// token that the tokenizer drops.
		if (!pdqGlobalPropertyStr.equals(""))
			propValueStr = propValueStr + ", " + pdqGlobalPropertyStr;

		return propValueStr;		
	}

	

	/**
	 * Splits the collated string on commas and applies each "key value" pair once. A key that is
	 * not recognized is rejected, and so is a "(" value without a closing ")". A
	 * NumberFormatException thrown by any setter is reported as a type error naming Integer.
	 */
	protected void parseAndSetPropertyValues(String propValueStr) throws SQLException
	{                
		final StringTokenizer propText = new StringTokenizer(propValueStr,",",false);
		String tok = null;
		Matcher keyM = null;
		
		boolean captureModeSet = false;
		boolean execModeSet = false;
		boolean inputFileNameSet = false;
		boolean outputFileNameSet = false;
		boolean trDepthSet = false;
		boolean maxNonParmSet = false;
		boolean stmtBatchSet = false;
		boolean allowDynamicSQLSet= false;
		boolean maxStackTracesCapturedSet = false;
		boolean packagePrefixExclusionsSet = false;
		boolean capturedOnlySet = false;
		boolean enableDynamicSQLReplacementSet = false;
		boolean sqlStmtLiteralSubstitutionSet = false;
		boolean finalRepositoryPropertiesSet = false;
		boolean propertiesRefreshIntervalSet = false;
		
		boolean propertiesGroupIdSet = false;
		boolean repositoryRequiredSet = false;		
		boolean outputXmlRepositorySet = false;
		boolean repositorySchemaSet = false;
		

		while (propText.hasMoreTokens()) 
		{
		    String key = null;
			String value = null;
			String valueStr = null;
			
			// collect the name-value pair of the property (delimited by a comma) in tok 
			tok = propText.nextToken();

		
			keyM = StaticProfileConstants.keyPat.matcher(tok);
			
			if (!keyM.find()) {
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(
								this,   
								Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY", tok) 
                                                                     + getMessageDescribingPropertyLocations(null),null,null,
								10596); 
			} else {
				// The name-value pair is now split into the key and value after the first whitespace
				key  = keyM.group(1).trim();
				// The value is everything after the matched key, so a value may contain spaces. A
				// value may not contain commas, because the tokenizer has already split on them.
				valueStr  = tok.substring(keyM.end(1)).trim();
				
				if(valueStr.startsWith("("))
				{
					// A value that opens a parenthesis must also close it
					if(!valueStr.endsWith(")"))
					{
						throw ExceptionFactory.createDataSQLExceptionForOptimizer(
							this, 
							Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY_VALUE", key)
                                                           + getMessageDescribingPropertyLocations(null),                                                        
							null,
							null,
							10597);
					}
                    else
				           valueStr = valueStr.substring(1,(valueStr.length()-1));
				}
					
				value  = valueStr.trim();
							
			}

			try 
			{
				if (key.equals("captureMode"))	
				{					
					// Only the first entry for a key counts. Data source entries come first, then
					// the JCC global string, then the pdq.* global properties, so the most
					// specific level wins.
					if (captureModeSet) continue; // ignore multiple entries
					setCaptureModeCEH(value);
					captureModeSet = true;
				} 
				else if (key.equals("executionMode"))
				{										
					if (execModeSet) continue; // ignore multiple entries
					setExecutionModeCEH(value);
					execModeSet = true;
				} 
				else if (key.equals("allowDynamicSQL"))
				{										
					if (allowDynamicSQLSet) continue; // ignore multiple entries
					setAllowDynamicSQLCEH(value);
					allowDynamicSQLSet = true;
				} 
				else if (key.equals("pureQueryXml"))
				{										
					if (inputFileNameSet) continue; // ignore multiple entries

					setInputCaptureFileNameCEH(value);
					inputFileNameSet = true;
				} 
				else if (key.equals("outputPureQueryXml"))
				{					
					if (outputFileNameSet) continue; // ignore multiple entries
					setOutputCaptureFileNameCEH(value);
					outputFileNameSet = true;					
				} 

				else if (key.equals("stackTraceDepth"))
				{									
					if (trDepthSet) continue; // ignore multiple entries
					setStackTraceDepthCEH(value);
					trDepthSet = true;
				} 
				else if (key.equals("maxNonParmSQL"))
				{					
					if (maxNonParmSet) continue; // ignore multiple entries
					setMaxNonParmSqlCountCEH(value);
					maxNonParmSet = true;
				} 
				else if (key.equals("captureStatementBatchSQL"))
				{					
					if (stmtBatchSet) continue; // ignore multiple entries
					setCaptureStmtBatchSqlCEH(value);
					stmtBatchSet = true;					
				} 
				else if (key.equals("maxStackTracesCaptured"))
				{					
					if (maxStackTracesCapturedSet) continue; // ignore multiple entries
					setMaxStackTracesCapturedCEH(value);
					maxStackTracesCapturedSet = true;								
				} 
				
				else if (key.equals("packagePrefixExclusions"))
				{										
					if (packagePrefixExclusionsSet) continue; // ignore multiple entries
					// Setting packagePrefixExclusions can mark the stack trace depth as already
					// set, so a later stackTraceDepth entry for the same string is skipped as a
					// duplicate.
					trDepthSet = setPackagePrefixExclusionsCEH(trDepthSet, value);
					packagePrefixExclusionsSet = true;				
				}
				else if (key.equals("capturedOnly")) 
				{									
					if (capturedOnlySet) continue; // ignore multiple entries
					setCapturedOnlyCEH(value);
					capturedOnlySet = true;					
				} 
				else if (key.equals("enableDynamicSQLReplacement"))	
				{										
					if (enableDynamicSQLReplacementSet) continue; // ignore multiple entries
					setEnableDynamicSQLReplacementCEH(value);
					enableDynamicSQLReplacementSet = true;					
				} 
				else if (key.equals("sqlLiteralSubstitution")) 
				{									
					if (sqlStmtLiteralSubstitutionSet) continue; // ignore multiple entries
					setSQLStmtLiteralReplacementCEH(value);
					sqlStmtLiteralSubstitutionSet = true;				
				} 
				else if (key.equals("finalRepositoryProperties"))
				{					
					if (finalRepositoryPropertiesSet) continue; // ignore multiple entries
					setFinalRepositoryPropertiesCEH(value);
					finalRepositoryPropertiesSet = true;
				}
				else if (key.equals("propertiesRefreshInterval"))
				{					
					if (propertiesRefreshIntervalSet) continue; // ignore multiple entries
					setPropertiesRefreshIntervalCEH(value);
					propertiesRefreshIntervalSet = true;	
				}else if (key.equals("propertiesGroupId"))
				{					
					if (propertiesGroupIdSet) continue; // ignore multiple entries
					setPropertiesGroupIdCEH(value);
					propertiesGroupIdSet = true;	
				}
				else if (key.equals("repositoryRequired"))
				{					
					if (repositoryRequiredSet) continue; // ignore multiple entries
					setRepositoryRequiredCEH(value);
					repositoryRequiredSet = true;	
				}
				else if (key.equals("outputXmlRepository"))
				{					
					if (outputXmlRepositorySet) continue; // ignore multiple entries
					setOutputXmlRepositoryCEH(value);
					outputXmlRepositorySet = true;	
				}
				else if (key.equals("repositorySchema"))
				{					
					if (repositorySchemaSet) continue; // ignore multiple entries
					setRepositorySchemaCEH(value);
					repositorySchemaSet = true;	
				}
				else 
				{
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(
							this,
							Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY", key) + getMessageDescribingPropertyLocations(null),
							null,
							null,
							10458);
				}
			} catch (NumberFormatException e) {

				throw ExceptionFactory.createDataSQLExceptionForOptimizer(
						this, 
						Messages.getText("ERR_SQLINSIGHT_INVALID_PROPERTY_KEY_TYPE",key, "Integer") + getMessageDescribingPropertyLocations(null),
						null,
						null,
						10598);
			}
		} 
	}

	/**
	 * Changes the defaults for new capture modes
	 */
	private void changeDefaultsForNewCaptureModes() {
		
		// Bit 1 marks maxStackTracesCaptured, bit 2 marks stackTraceDepth and bit 4 marks
		// maxNonParmSQL as given explicitly. Each flag keeps its masked value, so the tests below
		// compare against 1, 2 and 4, not against 1.
		byte maxTraceFlag = (byte) (propertyBitMapForNewCaptureModes_ & (int) 1);
		byte trDepthFlag = (byte) (propertyBitMapForNewCaptureModes_ & (int) 2);
		byte maxNonParmFlag = (byte) (propertyBitMapForNewCaptureModes_ & (int) 4);
		
		// Only settings that were not given explicitly get the defaults here. For example, a
		// bitmap of 2 resets the trace count to 1 and keeps the explicit depth.
		if( maxTraceFlag != 1)
		{
			maxStackTracesCaptured_ = 1; // Set it to the default specified here for pdq mode.
		}

		if( trDepthFlag != 2)
		{
			stackTraceDepth_ = 5; // Set it to the default specified here for pdq mode.
		}

		// The maxNonParmSQL default of 100 applies only when isNewStmts_ is set. Otherwise the
		// current count is kept.
		if(isNewStmts_)
		{
			if( maxNonParmFlag != 4)
			{
				maxNonParmSqlCount_ = 100; // Set it to the default specified here for pdq mode when new statements are executed
			}
		}
		
		// The bitmap is cleared after each use, so flags from one collation cannot leak into the
		// next one.
		propertyBitMapForNewCaptureModes_ = 0;

	}

	
	/**
	 * Trims every entry of the array and rejects blank entries.
	 * @return String[] the same array with its entries trimmed
	 * @throws SQLException if an entry is blank
	 */
	private String[] removeBlanks(String[] strings) throws SQLException{

		// Entries are trimmed in place, so the caller's array is changed. Any blank entry, such as
		// the middle one in "a,,b" after splitting, raises error 10554.
		for(int i=0; i<strings.length; i++) {
				strings[i] = strings[i].trim();
				if(strings[i].equals("")) {
					throw ExceptionFactory.createDataSQLExceptionForOptimizer(
							this, 
							Messages.getText("ERR_PROFILER_DEFAULT_PACKAGE_EXCLUSION_NOT_SUPPORTED") 
							+ getMessageDescribingPropertyLocations(null),
							null,
							null,
							10554);
				}
		}
		
		return strings;
	}
	
	public String [] getPackagePrefixArrayCEH(){
	  return packagePrefixArray_;
	}

	/**
	 * 
	 * This function checks if the Connection and Data Source object
	 * passed to the function is null and whether we have a physical connection 
	 * associated with it.	
	 * @param physicalConnection Connection Object associated with this wrapper.
	 * @param baseDS Base data source object
	 * @throws SQLException
	 */
	protected void checkForNull(final Connection physicalConnection, final Object baseDS) throws SQLException { 	
	
		// The null checks only apply when a physical connection is expected. Without one, null
		// arguments pass through.
		if(hasPhysicalConnection_){
			if (physicalConnection == null)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,	Messages.getText("ERR_PROFILER_INVALID_OPERATION_CONNECTION_NULL"), null, null, 10439);

			if (baseDS == null)
				throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,	Messages.getText("ERR_PROFILER_INVALID_OPERATION_DATASOURCE_NULL"), null, null,	10440);
		}
	}
	
	
    /**
     * This method initializes the static Capture Path.
     * @param isReset passed on when the capture helper instance is obtained
     */
    private void initializeStaticCapture(boolean isReset) throws SQLException {
        
        // Nothing to initialize for this combination of capture and execution modes
        if (captureMode_ == 6 && executionMode_ == 8  && 
            (! capturedOnly_) && (! enableDynamicSQLReplacement_)) {     
             // In this mode combination, with neither capturedOnly nor dynamic SQL replacement
             // enabled, no capture helper is created. That means profilerHelperInstance_ is not
             // initialized on this path.
             return;
        }
        else if(!staticExecutionWithNoProfiler_ && !dynamicExecutionWithNoProfiler_){         
                // This method is used to initialize pdqCaptureHelper object         	
        	  getCaptureHelperInstance(isReset);
                
                // The runtime map is built only for execution modes 7 and 20, and only once the
                // database and schema names are known. Otherwise initialization stays deferred.
                if((executionMode_ == 7 || 
                        executionMode_ == 20) && isOkToInitRuntimeMap())
                	profilerHelperInstance_.initRuntimeMapForStaticExecution(this);                   
                // Runs after getCaptureHelperInstance, because it reads the literal substitution
                // setting through profilerHelperInstance_.
                confirmAndSetSqlLiteralSubstitution();
        }
    }
	
    /**
     * Returns whether the runtime map can be initialized now; it is deferred
     * while the database name or the schema name is missing or blank.
     */
    public boolean isOkToInitRuntimeMap() throws SQLException{
    	// Names are fetched only while still null, so a name that was found is cached. A name that
    	// came back null is fetched again on the next call.
    	if(databaseName_ == null) {
    		databaseName_ = getDatabaseName();
    	}
    	
    	if(schemaName_ == null) {
    		schemaName_ = getConnectionSchema();
    	}
    	
    	// A name that is null, empty or only whitespace defers initialization. A successful check
    	// never clears deferInitRuntimeMap_, so once set it stays true in this class.
    	if((databaseName_ == null) || (databaseName_.matches("\\s*")) ||
    			(schemaName_ == null) || (schemaName_.matches("\\s*")))
    	{
            deferInitRuntimeMap_ = true;
    		
    	}    	   	
    	return !deferInitRuntimeMap_;    	
    }
    
    /** Applies the SQL literal substitution setting specified in the capture file, if any */
    private void confirmAndSetSqlLiteralSubstitution() throws SQLException{
       // The file setting is consulted only while the literal substitution mode is 21. Any
       // explicitly configured mode is left alone.
       if(sqlLiteralSubstitution_ != 21) return;
       final String litSubStr = profilerHelperInstance_.getLiteralSubstitutionSpecifiedInFile();
       if(litSubStr == null || litSubStr.trim().length()<=0)   return;
       else
       {
           setSQLStmtLiteralReplacementCEH(litSubStr);

           // Keeps the cached connection state and the capture helper in step with the mode that
           // was just taken from the file.
           if(currentStates_ != null)
               currentStates_.setSqlLiteralSubstitionCRS(sqlLiteralSubstitution_);
           profilerHelperInstance_.setSQLStmtLiteralReplacement(getSQLLiteralSubstitutionCEH());
       }
    }
}
