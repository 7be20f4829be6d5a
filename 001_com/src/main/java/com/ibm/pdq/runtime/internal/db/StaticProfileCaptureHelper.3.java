package com.ibm.pdq.runtime.internal.db;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.db2.StaticProfileSection;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.StatementUtilities;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class helper responsible for getting profile captures information related to static execution.
*/
 
public class StaticProfileCaptureHelper
{

    /**
     * CentralStoreKey object that determines, the uniqueness of the profile capture.
     */
    private CentralStoreKey xmlInputCaptureKey_ = null;

    /**
     * Used to get information from a profile file
     */
    private XmlFileHelper xmlInputFileHelper_;

    private static java.util.logging.Logger logger__ = com.ibm.pdq.runtime.internal.trace.Log.getClientOptimizerLogger();
    
    /**
     * WeakHashMap keyed by CentralStoreKey objects that contains HashMaps, keyed by statement keys,
     * describing the translated statements
     */
    private static Map<CentralStoreKey, HashMap> runtimeStmtDescMap_ = Collections.synchronizedMap(new WeakHashMap<CentralStoreKey, HashMap>());
    
    /**
     * Map of SQL statement info in the XML profile keyed by SQL statement key.
     * Used to find statement IDs of SQL statements in XML profiles for use in warning messages.
     */
    private Map<SqlStatementKey, SqlStatementInfo> SqlStatementInfoMap_ = new HashMap<SqlStatementKey, SqlStatementInfo>();
    
 
    /**
     * the current resolved states to which this handler responds.
     */
    public ConnectionExecutionHandler.CachedResolvedStates currentStates_;


    /**
     *  method to initialize runtime's map by reading from profile captured
     * @param connExecutionHandler
     * @throws SQLException 
     */
    public void initRuntimeMapForStaticExecution( ConnectionExecutionHandler connExecutionHandler) throws SQLException
    { 
        // Unsynchronized fast path. The same check repeats inside the lock because another thread
        // may have finished initialization between this check and acquiring the lock. If the key
        // is null, the check always fails and every call rebuilds and re-puts the map.
        if (xmlInputCaptureKey_ != null && runtimeStmtDescMap_.containsKey(xmlInputCaptureKey_))
        {
            return;
        }

        synchronized(this)
        {
            // Re-check under the lock so only one thread parses the profile for a given helper
            // instance.
            if (xmlInputCaptureKey_ != null && runtimeStmtDescMap_.containsKey(xmlInputCaptureKey_))
            {
                return;
            }

            currentStates_ = connExecutionHandler.getCurrentStates();
            StaticProfileConstants.DBInfo dbInfo = connExecutionHandler.getDBInfo();
            boolean isZOS = StaticProfileConstants.DatabaseType.DB2forZOS == dbInfo.databaseType_;
            // The return value is discarded. The call is kept only for whatever it does inside the
            // handler.
            connExecutionHandler.isAtomicMRIPropertySetToYES();
            
            boolean doesJccVersionSupport_staticCOAGKsForUDMUsingColumnNames = Configuration.doesJccVersionSupportFeature(0);
            String jcc3VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames = null;
            String jcc4VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames = null;
            if( !doesJccVersionSupport_staticCOAGKsForUDMUsingColumnNames)
            {
                jcc3VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames = Configuration.getJccVersionWhereFeatureIntroduced(0, 3);
                jcc4VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames = Configuration.getJccVersionWhereFeatureIntroduced(0, 4);
            }

            Element rootElem = null;
            HashMap<SqlStatementKey, ProfileSection> stmtInfoMap = null;
            NodeList topMetaDatalist = null; //  = parameterMetadata +  resultSetMetadata
            ColumnMetaData paramMetaData = null;
            ColumnMetaData RSMetaData = null;
            String tempStr; 
            boolean forceHoldCursor = false;

            // The file helper's DOM is read and possibly modified (removeNode), so access is
            // serialized on the helper object, not only on this instance.
            synchronized (xmlInputFileHelper_)
            {
                if ( (rootElem = xmlInputFileHelper_.getRootElement()) != null)
                {
                    /**
                     * Get information from the Origin (databaseName and/or connectionSchema) if they are present
                     * they are currently only needed for TypeInfo objects, 
                     * which are used by ParameterMetaData and ResultSetMetaData objects.
                     */
                    NodeList originList = rootElem.getElementsByTagName("origin");
                    String locationFromOrigin = null; // from databaseName
                    String schemaFromOrigin = null; // from connectionSchema
                    if ( originList != null && originList.getLength() > 0 )
                    {
                        Element originInfo = (Element) originList.item(0);
                        Element databaseNameNode = (Element)originInfo.getElementsByTagName("databaseName").item(0);
                        if (databaseNameNode != null)
                        {
                            locationFromOrigin = databaseNameNode.getTextContent();
                        }
                        Element schemaNameNode = (Element)originInfo.getElementsByTagName("connectionSchema").item(0);
                        if (schemaNameNode != null)
                        {
                            schemaFromOrigin = schemaNameNode.getTextContent();
                        }
                    }

                    /**
                     * Process the XML doc and initializes the runtime map
                     */
                    NodeList statementSetList = rootElem.getElementsByTagName("statementSet");
                    if ( statementSetList != null && statementSetList.getLength() > 0 )
                    {
                        for(int j=0; j < statementSetList.getLength(); j++)
                        {
                            Element statementSetElement = (Element) statementSetList.item(j);
                            Element pkgNode = (Element)statementSetElement.getElementsByTagName("package").item(0);
                            // An absent attribute yields an empty string, and parseBoolean("") is
                            // false. A package without isBindable="true" is therefore treated as
                            // not bindable and skipped.
                            tempStr = pkgNode.getAttribute("isBindable");
                            if ( !Boolean.parseBoolean(tempStr) )
                            {
                                if ( currentStates_.getCaptureMode() == 6)
                                {
                                    removeNode(xmlInputFileHelper_, statementSetElement);
                                    // removeNode detaches this element from the document.
                                    // getElementsByTagName returns a live NodeList, so the next
                                    // element shifts into index j. Decrementing j keeps it from
                                    // being skipped. The same rule applies to every removeNode
                                    // call followed by i-- or j-- below.
                                    j--;
                                }
                                continue;
                            }

                            String collectionName = pkgNode.getAttribute("collection");
                            String rootPkgName = pkgNode.getAttribute("name");
                            String version = pkgNode.getAttribute("version");
                            String conTokenResult = pkgNode.getAttribute("consistencyToken");
                            final String forceSingleIsolationAsAString;
                            // Absent or empty forceSingleBindIsolation means false. Otherwise
                            // Boolean.valueOf is used, so any value other than "true"
                            // (case-insensitive) is also false.
                            final boolean forceSingleIsolation = 
                                ( pkgNode.hasAttribute("forceSingleBindIsolation")
                                    && 
                                    ( (forceSingleIsolationAsAString = pkgNode.getAttribute("forceSingleBindIsolation")).length() > 0 ) ?
                                        Boolean.valueOf(forceSingleIsolationAsAString).booleanValue()
                                        : false 
                                );

                            // In execution modes 7 and 20 static execution cannot proceed without
                            // a package name and consistency token. A blank name (whitespace only)
                            // is treated as missing.
                            if ( ( currentStates_.getExecutionMode() == 7 || 
                                   currentStates_.getExecutionMode() == 20 )               
                                  && (rootPkgName == null || rootPkgName.matches("\\s*")  || conTokenResult == null))
                            {
                                throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_CONFIGURED_OR_BOUND"), 
                                                                                          null,
                                                                                          null,
                                                                                          10459);
                            }                            
                            byte[] conToken = XmlFileHelper.getConsistencyTokenAsByteArray(conTokenResult);

                            String dbName = connExecutionHandler.getSavedDatabaseName();
                            // Prefers the saved database name and falls back to the handler's
                            // current name when the saved one is null or blank.
                            if(dbName == null || dbName.matches("\\s*")) {
                                dbName = connExecutionHandler.getDatabaseName();
                            }
                            Object staticProfilePkg = createProfilePackage(rootPkgName, dbName, collectionName, conToken, version);


                            // The map is created lazily on the first bindable statement set. If
                            // there are none, it stays null and null is what gets cached.
                            if(stmtInfoMap == null) 
                                stmtInfoMap = new HashMap<SqlStatementKey, ProfileSection> (64); // initializing with a reasonable size, to avoid frequent rehashing
                            
                            ProfileSection spSection = null;
                            
                            NodeList statementList = statementSetElement.getElementsByTagName("statement");
                            if ( statementList != null && statementList.getLength() > 0 )
                            {
                                for (int i = 0; i < statementList.getLength(); i++) 
                                {
                                    Element statement = (Element) statementList.item(i);
                                    SqlStatementKey stmtKeyUsedInStaticMap = SqlStatementKey.generateStmtKey(statement);
                                    Element statementAttribute = 
                                        (Element)statement.getElementsByTagName("statementAttributes").item(0);
                                    forceHoldCursor = ( statementAttribute.hasAttribute("forceHoldCursor")
                                                        && Boolean.valueOf(statementAttribute.getAttribute("forceHoldCursor")) )
                                                            ? true
                                                            : false;
                                    // SqlStatementInfoMap_ keys replace the SQL cursor name with
                                    // the referenced query value. The lookup uses that form, while
                                    // the static map keeps the original key.
                                    final SqlStatementKey stmtKeyUsedInSqlStatementInfoMap = stmtKeyUsedInStaticMap.getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValueReadFromXML();
                                    
                                    final SqlStatementInfo sqlStatementInfo = SqlStatementInfoMap_.get(stmtKeyUsedInSqlStatementInfoMap);
                                    
                                    // Every statement in the profile is expected to have its SQL statement info.
                                    if (null == sqlStatementInfo) {
                                        throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, Messages.getText("MSG_INTERNAL_ERROR_STATEMENT_KEY_NOT_FOUND",SqlStatementInfo.class.getSimpleName(), stmtKeyUsedInStaticMap.resultSetType_, stmtKeyUsedInStaticMap.resultSetConcurrency_, stmtKeyUsedInStaticMap.resultSetHoldability_, Arrays.toString(stmtKeyUsedInStaticMap.autoGenKeyColNames_), Arrays.toString(stmtKeyUsedInStaticMap.autoGenKeyColIndexes_), stmtKeyUsedInStaticMap.autoGenKeyIndicator_, stmtKeyUsedInStaticMap.sqlStr_, stmtKeyUsedInStaticMap.setMaxRowsFound_), null, null, 11046); 
                                    };

                                    HashMap<String, ArrayList<Integer>> paramInfo = null;

                                    tempStr = statementAttribute.getAttribute("isBindable");
                                    if ( !Boolean.parseBoolean(tempStr) )
                                    {
                                        if ( currentStates_.getCaptureMode() == 6)
                                        {
                                            removeNode(xmlInputFileHelper_, statement);
                                            i--;
                                        }
                                        sqlStatementInfo.setReasonCannotExecuteStatically(Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_ISBINDABLE_FALSE", 
                                                                                                           rootPkgName, sqlStatementInfo.getStmtId(), "isBindable", "statementAttributes", "false", stmtKeyUsedInStaticMap.sqlStr_));
                                        continue;
                                    }

                                    tempStr = statementAttribute.getAttribute("isValid");
                                    // Unlike isBindable, an empty isValid is treated as valid.
                                    // Only an explicit non-true value rejects the statement.
                                    if ( tempStr.length() > 0 && !Boolean.parseBoolean(tempStr))
                                    {
                                        if ( currentStates_.getCaptureMode() == 6)
                                        {
                                            removeNode(xmlInputFileHelper_, statement);
                                            i--;
                                        }
                                        sqlStatementInfo.setReasonCannotExecuteStatically(Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_ISBINDABLE_FALSE", 
                                                                                                           rootPkgName, sqlStatementInfo.getStmtId(), "isValid", "statementAttributes", "false", stmtKeyUsedInStaticMap.sqlStr_));
                                        continue;
                                    }

                                    String stmtType = statement.getElementsByTagName("statementType").item(0).getTextContent();
                                    final SqlStatementType sqlStmtType = SqlStatementType.getSqlStatementType(stmtType);
                                    topMetaDatalist = statement.getElementsByTagName("parameterMetadata");
                                    paramMetaData = ( topMetaDatalist == null ? null : getMetaData(null, topMetaDatalist, "parameter", null, null, sqlStmtType, isZOS) );

                                    /**
                                     * We need to populate the Named Param map while building the executor object
                                     */
                                    if ( topMetaDatalist != null && topMetaDatalist.getLength() > 0 )
                                    {
                                        NodeList parameterList = ( (Element)topMetaDatalist.item(0) ).getElementsByTagName("parameter");
                                        if ( parameterList != null && parameterList.getLength() > 0 )
                                        {
                                            // Named-parameter mapping is built only when the first
                                            // marker's column name is non-empty and does not start
                                            // with a digit. Positional markers named by number
                                            // therefore get no map.
                                            String markerName = ( (Element) parameterList.item(0) ).getAttribute("columnName");
                                            /*
                                             * Marker name is not null, and the name of the first one is not a number (very hard to believe that a marker
                                             * name could start with digit, like "2names" -- of course, somebody could use "`2names`" but this seems too rare to cause trouble)
                                             */
                                            if (markerName != null && markerName.length() != 0 && !Character.isDigit(markerName.charAt(0))) {
                                                paramInfo = createNamedParameterInfoMap(parameterList);
                                            }
                                        }
                                    }
                                    

                                    topMetaDatalist = statement.getElementsByTagName("resultSetMetadata");
                                    RSMetaData = (topMetaDatalist == null ? null : getMetaData(connExecutionHandler, topMetaDatalist, "column", locationFromOrigin, schemaFromOrigin, sqlStmtType, isZOS));
 
                                    tempStr = statement.getAttribute("sectionNumber");
                                    // A statement without sectionNumber was never bound, so static
                                    // execution for the profile fails rather than skipping this
                                    // one statement.
                                    if (tempStr.length() == 0) {
                                        throw ExceptionFactory.createDataSQLExceptionForOptimizer(this, 
                                                                                                  Messages.getText("ERR_PROFILER_STATEMENT_NOT_BOUND"), 
                                                                                                  null,
                                                                                                  null,
                                                                                                  10460);
                                    }
                                    final int sectionNum = Integer.parseInt(tempStr);
                                
                                    spSection = createProfileSection(staticProfilePkg, statement, forceSingleIsolation);
                                    spSection.setParamMetaData(paramMetaData);
                                    spSection.setResultSetMetaData(RSMetaData);
                                    spSection.setNamedParamMap(paramInfo);

                                    /*
                                     * time to populate section with the params gathered in stmtKeyUsedInStaticMap
                                     */
                                    spSection.setResutSetType(stmtKeyUsedInStaticMap.resultSetType_);
                                    spSection.setResultSetConcurrency(stmtKeyUsedInStaticMap.resultSetConcurrency_);
                                    // forceHoldCursor overrides the holdability recorded in the
                                    // statement key.
                                    spSection.setResultSetHoldability( (forceHoldCursor ? ResultSet.HOLD_CURSORS_OVER_COMMIT : stmtKeyUsedInStaticMap.resultSetHoldability_) );
                                    spSection.setAutoGenKeyColNames(stmtKeyUsedInStaticMap.autoGenKeyColNames_);
                                    spSection.setAutoGenKeyColIndexes(stmtKeyUsedInStaticMap.autoGenKeyColIndexes_);
                                    spSection.setAutoGenKeyIndicator(stmtKeyUsedInStaticMap.autoGenKeyIndicator_);


                                    spSection.setStatementType(stmtType);

                                    tempStr = statementAttribute.getAttribute("parameterType");
                                    if(!tempStr.equals(""))
                                        spSection.setStmtParameterType(tempStr);

                                    String cursorName = statementAttribute.getAttribute("cursorName");
                                    if(!cursorName.equals("")){
                                        spSection.setCursorName(cursorName);
                                    }
                                    tempStr = statementAttribute.getAttribute("positionedUpdateCursor");
                                    if(!tempStr.equals(""))
                                        spSection.setPosUpdateCursorName(tempStr);

                                    final Integer numReservedSectionsNullIfNotSet = XmlFileHelper.getAttributeValueInteger(statement, "numReservedSections", false, null);
                                    if (null != numReservedSectionsNullIfNotSet) 
                                    {
                                        final int reservedSectionCount = numReservedSectionsNullIfNotSet.intValue();
                                        // Reserved sections follow the statement's own section.
                                        // For multi-row parameters, sectionNum+1 holds the
                                        // non-atomic variant when at least one is reserved, and
                                        // sectionNum+2 holds the atomic variant when at least two
                                        // are. For example, section 5 with 2 reserved gives 6 and
                                        // 7. For a named cursor, the FOR UPDATE section is
                                        // sectionNum plus the reserved count.
                                        if ("MULTI_ROW_PARAMETERS".equals(spSection.getStmtParameterType()))
                                        {
                                            if (reservedSectionCount >= 1)
                                            {
                                                spSection.setNonAtomicMRISection(sectionNum + 1);
                                            }
                                            if (reservedSectionCount >= 2)
                                            {
                                                spSection.setAtomicMRISection(sectionNum + 2);
                                            }
                                        }
                                        else if (null != cursorName && 0 < cursorName.length())
                                        {
                                            spSection.setForUpdateSection(sectionNum + reservedSectionCount);    
                                        }
                                    }
                                    
                                    // This branch runs only when FINE logging is enabled. When it
                                    // is, the legacy multi-row handling in the else branch is
                                    // skipped.
                                    final Level logLevel = Level.FINE;
                                    if (logger__.isLoggable(logLevel))
                                    {
                                        if ((2 == stmtKeyUsedInStaticMap.autoGenKeyIndicator_)
                                            && (StaticProfileConstants.isCandidateForStaticMRI_staticRuntimeCheck(dbInfo, true, spSection, stmtKeyUsedInStaticMap.areAutoGenKeysRequested()))
                                            && !(StaticProfileConstants.isCandidateForStaticMRI_configureTimeCheck(spSection.getStmtParameterType(),true))
                                            && !(StaticProfileConstants.isSectionReservedForMRI(connExecutionHandler, spSection)))
                                        {
                                            logger__.logp(logLevel, 
                                                          this.getClass().getCanonicalName(),
                                                          "isCandidateForStaticMRI_staticRuntimeCheck", DataLogger.warningMessagePrefix + Messages.getText("WARN_MRI_BLOCKED_BECAUSE_SECTION_NOT_ALLOCATED", "id", sqlStatementInfo.getStmtId(), rootPkgName, "pureQuery Runtime", stmtKeyUsedInStaticMap.sqlStr_));
                                        }
                                    }                             
                                    else //  handle older profile xml versions with multi-row INSERT or MERGE statements
                                    {
                                        // Profiles older than XML version 2 have no
                                        // numReservedSections for multi-row INSERT, so the next
                                        // section is assumed to be the non-atomic one.
                                        if ((SqlStatementType.INSERT == sqlStmtType) 
                                            && xmlInputFileHelper_.getPureQueryXmlVersion() < 2
                                            && "MULTI_ROW_PARAMETERS".equals(tempStr=statementAttribute.getAttribute("parameterType")))
                                       {
                                               spSection.setNonAtomicMRISection(sectionNum + 1); 
                                       }
                                       else if ((SqlStatementType.MERGE == sqlStmtType) 
                                                    && (xmlInputFileHelper_.getPureQueryXmlVersion() < 3)
                                                    && !statementAttribute.hasAttribute("parameterType")
                                                    )
                                       {
                                               ((StaticProfileSection)spSection).setNonAtomicMRISection(sectionNum); 
                                       }
                                    }
                                    
                                    tempStr = XmlFileHelper.getProcessedSql(statement);
                                    if (null != tempStr && StaticProfileConstants.isValueSet(tempStr))
                                    {
                                        spSection.setAutoGenKeySql(tempStr);
                                    }
                                    boolean doesDatabaseSupportRowsetCursors_withoutHoldCursors = false;
                                    // Rowset-cursor support is read from live metadata when a
                                    // physical connection exists. Otherwise the cached connection
                                    // info is used.
                                    if (connExecutionHandler.isHasPhysicalConnection() && connExecutionHandler.getPhysicalConnection() != null)
                                        doesDatabaseSupportRowsetCursors_withoutHoldCursors = StatementUtilities.doesDatabaseSupportRowsetCursors(connExecutionHandler.getPhysicalConnection().getMetaData());
                                    else
                                        doesDatabaseSupportRowsetCursors_withoutHoldCursors = connExecutionHandler.getConnInfo().doesDatabaseSupportRowsetCursors();
                                    tempStr = statementAttribute.getAttribute("allowStaticRowsetCursors");
                                    final boolean allowStaticRowsetCursors_boolean = 
                                        StatementUtilities.checkIfShouldUseRowsetCursorInBindAndStaticExecution(
                                                                                                                XmlTags.getValueOfBoolean(tempStr, false),
                                                                                                                doesDatabaseSupportRowsetCursors_withoutHoldCursors,                                      
                                                                                                                false); //isForBindOfOneStmt = false
                                    spSection.setIsRowsetCursor(allowStaticRowsetCursors_boolean);
                                    final boolean isVendorGeneratedDriverSQLSet = sqlStatementInfo.isProcessedSQLSetInXML();
                                    final String reasonCannotExecuteStatically;
                                    if (!doesJccVersionSupport_staticCOAGKsForUDMUsingColumnNames
                                        && (SqlStatementType.INSERT != spSection.getStatementType())
                                        && stmtKeyUsedInStaticMap.areAutoGenKeysRequested()
                                        && isVendorGeneratedDriverSQLSet)
                                    {
                                        reasonCannotExecuteStatically = 
                                            Messages.getText("MSG_STMT_NOT_STATIC_BECAUSE_AGK_UDM_WITH_OLD_JCC", 
                                                             rootPkgName, sqlStatementInfo.getStmtId(), "IBM Data Server Driver for JDBC and SQLJ",Configuration.JCCVersionAsString__,
                                                             jcc3VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames,
                                                             jcc4VersionWhereAdded_staticCOAGKsForUDMUsingColumnNames,                                      
                                                             stmtKeyUsedInStaticMap.sqlStr_);                                    
                                        WarningFactory.createPureQueryWarningForRuntimeLogOnly(reasonCannotExecuteStatically,
                                                                                               11045,
                                                                                               this.getClass(),
                                                                                               "initRuntimeMapForStaticExecution (ConnectionExecutionHandler)");
                                        sqlStatementInfo.setReasonCannotExecuteStatically(reasonCannotExecuteStatically);
                                    }
                                    else
                                    {
                                        // A null result means the statement can execute
                                        // statically, so only then is the section added to the
                                        // map.
                                        reasonCannotExecuteStatically = StaticProfileConstants.canSQLExecuteStatically(dbInfo, rootPkgName, String.valueOf(sqlStatementInfo.getStmtId()), spSection.getStatementType(), stmtKeyUsedInStaticMap.isAutoGeneratedKeysJDBCMethodUsed(), isVendorGeneratedDriverSQLSet, stmtKeyUsedInStaticMap.sqlStr_ );                                     
                                        if (null != reasonCannotExecuteStatically)
                                        {
                                            WarningFactory.createPureQueryWarningForRuntimeLogOnly(reasonCannotExecuteStatically,
                                                                                                   11044,
                                                                                                   this.getClass(),
                                                                                                   "initRuntimeMapForStaticExecution (ConnectionExecutionHandler)");
                                            sqlStatementInfo.setReasonCannotExecuteStatically(reasonCannotExecuteStatically);
                                        }
                                        else
                                        {
                                            stmtInfoMap.put(stmtKeyUsedInStaticMap, spSection);
                                            if ( currentStates_.getCaptureMode() == 6)
                                            {
                                                // Only statements that made it into the static map
                                                // are removed here. Statements rejected by
                                                // canSQLExecuteStatically stay in the document until
                                                // their whole set is removed.
                                                removeNode(xmlInputFileHelper_, statement);
                                                i--;
                                            }
                                        }
                                    }
                                }
                            }
                            // In capture mode 6 each processed statement set is removed once its
                            // statements have been handled. Statements that were not added to the
                            // static map and not removed individually are discarded along with
                            // their set.
                            if ( currentStates_.getCaptureMode() == 6)
                            {
                                removeNode(xmlInputFileHelper_, statementSetElement);
                                j--;
                            }

                        }
                    }
                }
                
                // Caches the built map under the capture key so later calls return early. If the
                // profile has no root element or no bindable statement sets, null is stored under
                // the key. The early-return checks use containsKey rather than get, so a stored
                // null still counts as initialized and the profile is not parsed again.
                runtimeStmtDescMap_.put(xmlInputCaptureKey_, stmtInfoMap);

                
                // In capture mode 6 the parsed XML is no longer needed after the map is built, so
                // its resources are released. Everything the runtime needs is now held in the
                // cached map.
                if ( currentStates_.getCaptureMode() == 6)
                {
                    xmlInputFileHelper_.freeXmlResources();
                }
            }
        }
    }

    private void removeNode(XmlFileHelper xmlFileHelper, Element statement)
    {
        statement.getParentNode().removeChild(statement);
        // Normalizing merges the adjacent text nodes that removing the element leaves behind.
        xmlFileHelper.getXmlDocument().normalize();
    }

    /**
     * Method to convert the auto-generated key indicator string as specified in the XML to
     * an int value.
     * @param agInd the indicator value read from the XML
     * @return the parsed indicator, or 0 when no value is set
     */
    public static int getAutoGenColIndicator(String agInd)
    {
        int autoGenColIndicator;
        // Unset values map to 0. A set but non-numeric value throws NumberFormatException.
        if (StaticProfileConstants.isValueSet(agInd))
        {
            autoGenColIndicator = Integer.parseInt(agInd);
        }
        else
        {
            autoGenColIndicator = 0;
        }
        return autoGenColIndicator;
    }


    /**
     * 
     * @return the map of SQL statement info keyed by SQL statement key
     */
    public Map<SqlStatementKey,SqlStatementInfo> getSqlStatementInfoMap()
    {
        return SqlStatementInfoMap_;
    }


    /*****************************************************************************************************
     * 
     * Part involving getting runtime map
     * 
     */

    /**
     * Get a map describing all translated statements
     * @return the map
     */
    public synchronized Object getStmtDescriptorMap()
    {
        // Returns null both when initialization has not run and when the profile had no bindable
        // statements.
        return runtimeStmtDescMap_.get(xmlInputCaptureKey_);
    }

   
}
 // end class
