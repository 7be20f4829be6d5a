/*
 * Keeps an XML capture document of SQL statements for one capture file and derives lookup data
 * from it. getCaptureHelperInstance creates one helper per capture file name. Its constructor
 * loads the document from a file or a class resource, or starts a new one, and rebuilds a list of
 * statement keys whose positions match the document order of statement elements; later updates
 * rely on that match to find a statement's element by index. New statements go into a statementSet
 * opened at the first capture of each session, repeated statements only raise their execution
 * count, and the document is written back to the capture file after each such change.
 * initRuntimeMapForStaticExecution turns bindable statements into StaticProfileSection objects
 * held in a static map that is keyed by file name and shared by all helpers. Call stacks seen
 * where a statement is defined and where it runs are stored per statement, and hash-code lists in
 * two maps keyed by statement position keep them from being stored twice.
 */
package com.ibm.pdq.runtime.internal.db.db2;

import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;
import com.ibm.pdq.runtime.internal.wrappers.db2.ConnectionProxyHandler;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.internal.binder.BindMetaDataInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * This class helps capture sql statements and the result set meta data as well.
 * It updates the runtime maps with the info after capture.
 */
public class StaticProfileCaptureHelper
{
    //the capture file to use
    private File xmlCaptureFile_;

    //contains the InputStream obtained from reading the captureFile as a
    // class resource
    private InputStream xmlInputStream_;

    // helper for all XML related methods
    private XmlFileHelper xmlFileHelper_;

    /**
     * Global logger; every use below is guarded by a null check, so logging is skipped when none
     * is configured.
     */
    private Logger logger_ = Log.getGlobalLogger();

    /**
     * Static monitor for getCaptureHelperInstance, so the check-then-create of a helper for a
     * capture file name is serialized across all threads that load this class.
     */
    private static Object lock__ = new Object();

    /**
     * Running number of the last statement id handed out by addStatementNode; restored from the
     * capture record's lastSqlIndex on load, so ids keep rising across sessions (a stored 7 makes
     * the next id 8).
     */
    private int sqlIndex_ = 0;

    /**
     * Written to the capture record's nonParameterizedSqlCount each time a statement is added, and
     * reloaded from it; public, so callers may change it between captures.
     */
    public int nonParameterizeSqlCount_ = 0;

    // list of sql statement keys captured so far.
    // This list is per capture file
    private ArrayList<SqlStatementKey> sqlStmtKeyList_;

    /**
     * False until the first statement of this session is added, at which point addStatementNode
     * creates a fresh statementSet; initStaticProfileCaptureHelper resets it, so each helper opens
     * its own statementSet instead of appending to a loaded one.
     */
    private Boolean captureSessionStatementSetInitialized_ = false;

    // statement section maps keyed by capture file name, shared across
    // all connections that use the same capture file.
    // It is initialized only once per capture file name
    private static HashMap runtimeStmtDescMap_ = new HashMap();

    // how long have we been generating cursor names. This is persisted in
    // capture file between sessions
    private int currentCursorNdx_ = 0;
    
    /**
     * Cursor index read from the capture record's lastCursorIndex;
     * initializeSqlStatementKeyListAndInfoMap sets currentCursorNdx_ to this plus one, so
     * generated cursor names continue past those already stored.
     */
    private int lastCursorNdx_ = 0;

    // capture record element holding the capture statistics
    private Element captureElement_;

    // Inner class for sqlStatementInfo which has cursor name and processed
    // sql as fields, keyed by statement key
    private HashMap SqlStatementInfoMap_ = new HashMap();

    /**
     * Reset to 0 on load when the record has nonParameterizedSqlCount, and written to the record's
     * nonCapturedNonParameterSqlCount; UpdateNonParameterizedSqlCountNotCaptured writes a
     * caller-given value to the same attribute.
     */
    public int nonCapturedNonParameterizeSqlCount_ = 0;

    /**
     * Created lazily by setBindMetaDataInfo from the first connection passed in, and kept for the
     * helper's lifetime.
     */
    private BindMetaDataInfo bindMetaDataInfo_;

    // member variables for keeping track of stack traces captured.
    // Only the hash codes of the captured stack traces are stored in these maps.
    // The key for the map is the index of the statement (as a string).
    // The values present in this list for a statement are
    // the hash codes for stack traces captured till now for that statement.
    public HashMap<String, ArrayList> defTraceMap_ = null;

    /**
     * Same layout as defTraceMap_, for execution stack traces; both maps are created by
     * initStaticProfileCaptureHelper and stay null before it runs.
     */
    public HashMap<String, ArrayList> exeTraceMap_ = null;

    /**
     * True only when a File was set and exists on disk; false when only a resource stream was
     * found or nothing was found.
     */
    public boolean hasCaptureFileThatExists()
    {
        return xmlCaptureFile_ != null && xmlCaptureFile_.exists();
    }

    /**
     * True when the capture file was opened as a class resource instead of a file; only
     * getXmlCaptureFileOrStream sets the stream.
     */
    public boolean hasXmlInputStream()
    {
        return xmlInputStream_ != null;
    }

    /**
     * May return a File that does not exist on disk, since getXmlCaptureFileOrStream keeps it even
     * when it falls back to a resource stream.
     */
    public File getXmlCaptureFile()
    {
        return xmlCaptureFile_;
    }

    /**
     * Sets the appropriate xmlCaptureFile or xmlInputStream (as a fallback)
     * depending on which is successful or neither if both fail
     * @param fileName
     * @throws SQLException 
     */
    public void getXmlCaptureFileOrStream(String fileName) throws SQLException {
        // A null name is rejected with code 10507 before any lookup, so the File constructor below
        // never receives null.
        if (fileName == null)
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                    Messages.getText("ERR_PROFILE_CAPTURE_FILE_NULL"), null, null, 10507);         

        // Failures here are only logged; xmlCaptureFile_ keeps its previous value, and the
        // missing-file branch below tries the resource instead.
        try {
            xmlCaptureFile_ = new File(fileName);
        }catch(Throwable ex){
            if(logger_!=null)
                logger_.logp(java.util.logging.Level.WARNING, DataLogger.getShortName(this), "getXmlCaptureFileOrStream", "The capture file " + fileName + " could not be opened as a file.");
        }
        // The File is kept even when it does not exist, so later printToFile calls still receive
        // this path while the document itself may come from the resource stream.
        if (xmlCaptureFile_ == null || !xmlCaptureFile_.exists()) {
            try {
                // Under a security manager the class-resource lookup runs inside
                // AccessController.doPrivileged; otherwise it is called directly.
                if (DataProperties.runningUnderSecurityManager_) {
                    xmlInputStream_ = (InputStream) AccessController
                    .doPrivileged(getResourceAsInputStreamUseBinderClassLoaderPriv(fileName));
                }
                else {
                    xmlInputStream_ = getResourceAsInputStreamUseBinderClassLoader(fileName);
                }
            }catch(Exception ex){
                // A failed resource lookup is only logged; xmlInputStream_ then stays null, which
                // the constructor turns into an error or a new document depending on the handler's
                // settings.
                if(logger_!=null)
                    logger_.logp(java.util.logging.Level.WARNING, DataLogger.getShortName(this), "getXmlCaptureFileOrStream", "The capture file " + fileName + " could not be opened as a resource.");
            }
        }      
    }
    
    /**
     * Private: getCaptureHelperInstance is the only creator. Locates the file or resource, then
     * chooses between failing, starting a new document and loading the existing one.
     */
    private StaticProfileCaptureHelper(ConnectionProxyHandler connProxyHandler)
    throws SQLException
    {
        // The XML helper must exist before anything is read, because every later step reaches the
        // document and its root through it.
        xmlFileHelper_ = new XmlFileHelper();
        
        // Sets xmlCaptureFile_ and, when the file is not on disk, xmlInputStream_; both feed
        // initStaticProfileCaptureHelper.
        getXmlCaptureFileOrStream(connProxyHandler.getStaticProfileCaptureFileName());
        
        // Decision table: a file on disk is loaded; no file and execution mode 20 fails with 10465
        // even if a resource exists; no file and no resource fails with 10506 when execution mode
        // is 7, captured-only is set or dynamic replacement is on, and otherwise starts a new
        // document; no file but a resource loads from the stream.
        if (!hasCaptureFileThatExists()) {
            // check if not present and going into execution mode
            if (connProxyHandler.getExecutionMode() == 20)
            {
                throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                        StaticProfileCaptureHelper.class,
                        Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_FOUND",
                                connProxyHandler.getStaticProfileCaptureFileName()), 
                                null, null, 10465);            
            }

            else if (!hasXmlInputStream()) {
                // check if we could not read xml capture file from
                // inputstream
                if (connProxyHandler.getExecutionMode() == 7
                        || connProxyHandler.getCapturedOnly()
                        || connProxyHandler.getEnableDynamicSQLReplacement() ) 
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                            StaticProfileCaptureHelper.class,
                            Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_FOUND",
                                    connProxyHandler.getStaticProfileCaptureFileName()), 
                                    null, null, 10506);
                else {
                    // neither the file nor the stream was found, so a new
                    // XML document will be created and captured
                    // sql statements will be added to the new document.
                    initStaticProfileCaptureHelper(connProxyHandler, true);
                }
            }
            
            else {
                // just read the xml capture file from inputstream
                initStaticProfileCaptureHelper(connProxyHandler, false);
            }
        }
        else {
            // found the capture file. read it to initialize the state of
            // current connection
            initStaticProfileCaptureHelper(connProxyHandler, false);
        } 
  }
    
    /**
     *initRuntimeMapForStaticExecution initializes the static map for a particular capture file
     *extracted statements will not be done via getStmtDescriptor
     *they will pull directly from this runtime map for a capture file 
     * @param connProxyHandler
     * @throws SQLException 
     */
    public void initRuntimeMapForStaticExecution(ConnectionProxyHandler connProxyHandler)throws SQLException {
       //We will not do this method repeatedly if it is already done
       if(runtimeStmtDescMap_.containsKey(connProxyHandler.getStaticProfileCaptureFileName()))
           return;
       
       // Building is guarded by the static map's own monitor, so only one thread at a time parses
       // a capture file into it; the unlocked check above lets later callers return without
       // waiting.
       synchronized (runtimeStmtDescMap_) {
       // checked again under the lock, since the map may have been built meanwhile
       if(runtimeStmtDescMap_.containsKey(connProxyHandler.getStaticProfileCaptureFileName()))
           return;
        Element rootElem = null;
        HashMap stmtInfoMap = null;
        NodeList topMetaDatalist = null;
        SQLJColumnMetaData paramMetaData = null; 
        SQLJColumnMetaData RSMetaData = null;
        int sectionNum = 0;
        SqlStatementKey stmtKey = null;
        String collectionName = null;
        String rootPkgName = null;
        String version = null;
        String conTokenResult = null;
        StaticProfilePackage staticProfilePkg = null;
        StaticProfileSection spSection = null;
        String tempStr = null;
        String sqlStr = null;        
        // Defaults used when a statementAttributes element omits the matching attribute:
        // forward-only, read-only and holdable cursors.
        int rsType = ResultSet.TYPE_FORWARD_ONLY;
        int rsConcurrency = ResultSet.CONCUR_READ_ONLY;
        int rsHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
        int[] autoGenColNdx = null;
        String[] autoGenColNames = null;
        int autoGenColIndicator = 0;
        byte[] conToken = null;
        String stmtType = null;
        int reservedSectionCount = 0;  
       
       
       // With no root element nothing is read, and a null statement map is stored for the file
       // name, which still marks the file as built.
       if ((rootElem = xmlFileHelper_.getRootElement()) != null) {
           // getElementsByTagName returns a live list in document order, so removing a
           // statementSet element below shrinks it at once; that is why each removal steps j back
           // by one.
           NodeList statementSetList = (NodeList) rootElem
           .getElementsByTagName("statementSet");
           if (statementSetList != null && statementSetList.getLength() > 0) {
               
               for (int j = 0; j < statementSetList.getLength(); j++) {
                   Element statementSetElement = (Element) statementSetList
                   .item(j);
                   // Each statementSet must hold a package element; the first one found supplies
                   // the package attributes.
                   Element pkgNode = (Element) statementSetElement
                   .getElementsByTagName(
                           "package")
                   .item(0);
                   
                   tempStr = pkgNode.getAttribute(
                           "isBindable");
                   
                   // DOM getAttribute returns an empty string for a missing attribute, which
                   // parseBoolean treats as false, so a package without isBindable is skipped like
                   // one marked false.
                   if (!Boolean.parseBoolean(tempStr)) {
                       // In capture mode 6 skipped sets are also pruned from the document, and j
                       // is stepped back so the set that slid into this position is not missed.
                       if(connProxyHandler.getCaptureMode() == 6){
                           removeNode(connProxyHandler, statementSetElement);                           
                           j--;
                       }
                       
                       continue;
                   }
                   
                   // Package attributes come straight from the XML; a missing attribute becomes an
                   // empty string, not null.
                   collectionName = pkgNode.getAttribute(
                           "collection");
                   
                   rootPkgName = pkgNode.getAttribute(
                           "name");
                   version = pkgNode.getAttribute(
                           "version");
                   conTokenResult = pkgNode.getAttribute(
                           "consistencyToken");
                   // In execution modes 7 and 20 a statementSet must carry a non-empty package
                   // name, otherwise the file is reported as not configured or bound with code
                   // 10459; in other modes empty values pass through.
                   if((connProxyHandler.getExecutionMode() == 7)||(connProxyHandler.getExecutionMode() == 20)){
                       if(rootPkgName == null || (rootPkgName != null && rootPkgName.length()==0) || conTokenResult == null){
                           throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                                   this,
                                   Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_CONFIGURED_OR_BOUND"), 
                                   null, null, 10459);
                       }
                   }
                   // The token text is converted to bytes by XmlFileHelper and stored in the
                   // package object shared by every section of this statementSet.
                   conToken = XmlFileHelper.getConsistencyTokenAsByteArray(
                           conTokenResult);
                   
                   // One package object per statementSet, with the database name taken from the
                   // current connection rather than from the file.
                   staticProfilePkg = new StaticProfilePackage(
                           rootPkgName,
                           connProxyHandler.getDatabaseName(), 
                           collectionName,
                           conToken, 
                           version);
                
                   // The statement map is created on the first bindable statementSet and shared by
                   // all sets of the file, so a key that occurs in two sets keeps the section from
                   // the later one.
                   if (stmtInfoMap == null) {
                       stmtInfoMap = new HashMap(32);
                   }
                   
                   //iterate through the statement list
                   NodeList statementList = (NodeList) statementSetElement
                   .getElementsByTagName(
                           "statement");
                   
                   // statementList is live as well; each statement removed below in mode 6 shrinks
                   // it, hence the i-- after every removal.
                   if (statementList != null && statementList.getLength() > 0) {                       
                       
                       for (int i = 0; i < statementList.getLength(); i++) {
                           rsType = ResultSet.TYPE_FORWARD_ONLY;
                           rsConcurrency = ResultSet.CONCUR_READ_ONLY;
                           rsHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
                           tempStr = null;                           
                           autoGenColNdx = null;
                           autoGenColNames = null;
                           autoGenColIndicator = 0;
                           Element statement = (Element) statementList.item(i);
                           
                           // Every statement needs a statementAttributes element; its isBindable
                           // flag is checked like the package one, and addStatementNode writes
                           // false for DDL and VALUES statements, so those never become sections.
                           Element statementAttribute = (Element) statement
                           .getElementsByTagName(
                                   "statementAttributes")
                                   .item(0);
                           tempStr = statementAttribute.getAttribute(
                                   "isBindable");
                           
                           if (!Boolean.parseBoolean(tempStr)) {
                               if(connProxyHandler.getCaptureMode() == 6){
                                   removeNode(connProxyHandler, statement);
                                   i--;
                               }                                   
                               continue;
                           }
                           
                           // get meta data
                           topMetaDatalist = (NodeList) statement
                           .getElementsByTagName(
                                   "parameterMetadata");
                           // Parameter and result-set metadata are rebuilt from the first
                           // parameterMetadata and resultSetMetadata elements; getMetaData yields
                           // null when either is absent or has no entries.
                           paramMetaData = (topMetaDatalist == null)?null:getMetaData(
                                   topMetaDatalist, "parameter");                         
                           topMetaDatalist = (NodeList) statement
                           .getElementsByTagName("resultSetMetadata");
                           RSMetaData = (topMetaDatalist == null)?null:getMetaData(
                                   topMetaDatalist, "column");
                                                      
                           //GET SECTION NUMBER
                           tempStr = statement.getAttribute(
                                   "sectionNumber");
                           // An empty or missing sectionNumber is reported with code 10460; a
                           // non-numeric value makes parseInt throw NumberFormatException.
                           if(tempStr.length() == 0){
                               throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                                       this,
                                       Messages.getText("ERR_PROFILER_STATEMENT_NOT_BOUND"), 
                                       null, null, 10460);
                           }
                           sectionNum = Integer.parseInt(tempStr);
                           // Each bindable statement becomes one section of the package, carrying
                           // its metadata and attributes for static execution.
                           spSection = new StaticProfileSection(
                                   staticProfilePkg,
                                   sectionNum, false);
                           
                           spSection.setParamMetaData(paramMetaData);
                           spSection.setResultSetMetaData(RSMetaData);
                
                           // reserved sections for FOR UPDATE and MRI
                           if (statement
                                   .hasAttribute("numReservedSections")
                                   && statement.getAttribute(
                                           "numReservedSections")
                                           .length() > 0) {
                               // The reserved-section count is added to the statement's own
                               // section number to get the extra section; for example
                               // sectionNumber 4 with numReservedSections 2 gives section 6.
                               tempStr = statement
                               .getAttribute("numReservedSections");
                               reservedSectionCount = Integer
                               .parseInt(tempStr);
                
                               // A non-empty parameterType decides the use: only
                               // MULTI_ROW_PARAMETERS sets the multi-row section, and other values
                               // set nothing; when parameterType is empty, a non-empty cursorName
                               // makes the extra section the for-update section.
                               if (statementAttribute
                                       .hasAttribute("parameterType")
                                       && statementAttribute
                                               .getAttribute(
                                                       "parameterType")
                                                       .length() > 0) {
                                   tempStr = statementAttribute
                                   .getAttribute("parameterType");
                                   if (tempStr
                                           .equals("MULTI_ROW_PARAMETERS")) {
                                       spSection.setMRISection(sectionNum
                                               + reservedSectionCount);
                                   }
                               }
                               else if (statementAttribute
                                       .hasAttribute("cursorName")
                                       && statementAttribute
                                               .getAttribute(
                                                       "cursorName")
                                                       .length() > 0) {
                                   spSection
                                   .setForUpdateSection(sectionNum
                                           + reservedSectionCount);
                               }
                           }
                
                           Element statementMetaData = (Element) statement
                           .getElementsByTagName(
                                   "statementMetadata")
                                   .item(0);
                           Element processedSQL = (Element) statementMetaData
                           .getElementsByTagName(
                                   "processedSql").item(
                                           0);
                           // STATEMENT TYPE
                           stmtType = statement
                           .getElementsByTagName(
                                   "statementType")
                           .item(0).getTextContent();
                           // Every statement must have a statementType element; the text of the
                           // first one found becomes the section's statement type.
                           spSection.setStatementType(stmtType);
                
                           if (processedSQL != null)
                               tempStr = processedSQL.getTextContent();
                
                           if (!tempStr.equals("") && tempStr != null)
                           {
                               spSection.setAutoGenKeySql(tempStr);
                           }
                
                           // AUTO-GEN KEY
                           NodeList indexList = (NodeList) statement
                           .getElementsByTagName(
                                   "columnIndex");
                           if (indexList != null && indexList.getLength() > 0)
                           {
                               autoGenColNdx = new int[indexList.getLength()];
                               for (int k = 0; k < indexList.getLength(); k++)
                               {
                                   autoGenColNdx[k] = Integer
                                   .parseInt(indexList.item(k)
                                           .getTextContent());
                               }
                
                               spSection.setAutoGenKeyColIndexes(autoGenColNdx);
                           }
                
                           // AUTOGEN COLUMN NAMES
                           NodeList columnList = (NodeList) statement
                           .getElementsByTagName(
                                   "columnName");
                           // columnName here matches elements only; the metadata entries use an
                           // attribute of the same name, which this search does not pick up. The
                           // names keep document order.
                           if (columnList != null && columnList.getLength() > 0)
                           {
                               autoGenColNames = new String[columnList
                                                            .getLength()];
                               for (int k = 0; k < columnList.getLength(); k++)
                               {
                                   autoGenColNames[k] = columnList.item(k)
                                   .getTextContent();
                               }
                
                               spSection.setAutoGenKeyColNames(autoGenColNames);
                           }
                
                           // AUTOGEN KEY INDICATOR
                           NodeList autoGenColInd = (NodeList) statement
                           .getElementsByTagName(
                                   "autoGeneratedcolumnIndicator");
                           if (autoGenColInd != null
                                   && autoGenColInd.getLength() > 0)
                           {
                               tempStr = autoGenColInd.item(0).getTextContent();
                               autoGenColIndicator = getAutoGenColIndicator(tempStr);
                               spSection
                               .setAutoGenKeyIndicator(autoGenColIndicator);
                           }
                
                           // RESULT SET TYPE
                           tempStr = statementAttribute
                           .getAttribute("resultSetType");
                           // Each of the three result-set attributes is mapped from its constant
                           // name; an absent attribute keeps the default above, and an unknown
                           // name maps to 0.
                           if (!tempStr.equals(""))
                           {
                               rsType = getRSType(tempStr);
                           }
                           spSection.setResutSetType(rsType);
                
                           // RESULT SET CONCURRENCY
                           tempStr = statementAttribute
                           .getAttribute("resultSetConcurrency");
                           if (!tempStr.equals(""))
                           {
                               rsConcurrency = getRSConcurrency(tempStr);
                           }
                           spSection.setResultSetConcurrency(rsConcurrency);
                
                           // RESULT SET HOLDABILITY
                           tempStr = statementAttribute
                           .getAttribute("resultSetHoldability");
                           if (!tempStr.equals(""))
                           {
                               rsHoldability = getRSHoldability(tempStr);
                           }
                           spSection.setResultSetHoldability(rsHoldability);
                
                           // CURSOR NAME
                           tempStr = statementAttribute
                           .getAttribute("cursorName");
                           // Cursor name, positioned-update cursor and parameter type are copied
                           // only when present, so the section keeps its own values otherwise.
                           if (!tempStr.equals(""))
                           {
                               spSection.setCursorName(statementAttribute
                                       .getAttribute("cursorName"));
                           }
                
                           tempStr = statementAttribute
                           .getAttribute("positionedUpdateCursor");
                           if (!tempStr.equals(""))
                           {
                               spSection
                               .setPosUpdateCursorName(statementAttribute
                                       .getAttribute("positionedUpdateCursor"));
                           }
                
                           tempStr = statementAttribute
                           .getAttribute("parameterType");
                           if (!tempStr.equals(""))
                           {
                               spSection
                               .setStmtParameterType(statementAttribute
                                       .getAttribute("parameterType"));
                           }
                           // PREPARE SQL
                           sqlStr = statement
                           .getElementsByTagName("prepareSql")
                           .item(0).getTextContent();
                
                           stmtKey = SqlStatementKey
                           .generateStmtKey(
                                   sqlStr,
                                   spSection.getResutSetType(),
                                   spSection.getResultSetConcurrency(),
                                   spSection.getResultSetHoldability(),
                                   autoGenColNames,
                                   autoGenColNdx,
                                   autoGenColIndicator);
                
                           // A later statement with an equal key replaces the earlier section in
                           // the map.
                           stmtInfoMap.put(stmtKey, spSection);
                           
                           // delete statement element that was processed above.
                           if (connProxyHandler.getCaptureMode() == 6){
                               // Mode 6 drops each statement from the document once it is in the
                               // map, so the document shrinks as it is read.
                               removeNode(connProxyHandler, statement);                               
                               i--;                               
                           }
                       }
                   }
                   
                   // delete the processed statementSet element
                   if (connProxyHandler.getCaptureMode() == 6)
                   {
                       // After its statements are gone, the emptied statementSet is removed too,
                       // and j steps back as the live list shrinks.
                       removeNode(connProxyHandler, statementSetElement);                      
                       j--;                      
                   }
               }
           }
       }
       
       //setup the static map associated with the capture file here
       runtimeStmtDescMap_.put(connProxyHandler.getStaticProfileCaptureFileName(), stmtInfoMap);
       
       // free the DOM document and root element nodes once read
       if (connProxyHandler.getCaptureMode() == 6)
       {
           // In capture mode 6 XmlFileHelper.freeXmlResources is called once the map is stored,
           // after every processed element has already been pruned.
           xmlFileHelper_.freeXmlResources();
       } 
       }
    }

    
    /**
     * removeNode function to remove node from DOM when the statementInfoMap for the runtime Map
     * is being created
     * @param connProxyHandler
     * @param statement
     */
    private void removeNode(ConnectionProxyHandler connProxyHandler,
            Element statement) {
       
        // Detaches the element from its parent; callers that iterate a live NodeList must step
        // their index back after this call.
        statement.getParentNode().removeChild(statement);
        // normalize then merges adjacent text nodes across the whole document, not just around the
        // removed element.
        xmlFileHelper_.getXmlDocument().normalize();
          
    }

    /**
     * @param agInd
     * @return AutoGen Indicator
     */
    private int getAutoGenColIndicator(String agInd) {
       int autoGenColIndicator;
       // null gives 0; otherwise the text is parsed as an integer, for example 2 gives 2.
       if (agInd != null && agInd != "") {
           autoGenColIndicator = Integer.parseInt(agInd);
       }
       else
           autoGenColIndicator = 0;
       return autoGenColIndicator;
    }


    /**
     * @param rsStr
     * @return RS HOLDABILITY
     */
    private int getRSHoldability(String rsStr) {
       int rsVal = 0;
       // Case-insensitive match on the JDBC constant name, so close_cursors_at_commit gives
       // ResultSet.CLOSE_CURSORS_AT_COMMIT; an unknown name returns 0, which is neither
       // holdability constant.
       if (rsStr.equalsIgnoreCase("HOLD_CURSORS_OVER_COMMIT"))
           rsVal = ResultSet.HOLD_CURSORS_OVER_COMMIT;
       else if (rsStr.equalsIgnoreCase("CLOSE_CURSORS_AT_COMMIT"))
           rsVal = ResultSet.CLOSE_CURSORS_AT_COMMIT;
       return rsVal;
    }

    /**
     * @param rsStr
     * @return RS CONCURRENCY
     */
    private int getRSConcurrency(String rsStr) {
       int rsVal = 0;
       // CONCUR_READ_ONLY and CONCUR_UPDATABLE are the only names recognized; anything else
       // returns 0, which matches no concurrency constant.
       if (rsStr.equalsIgnoreCase("CONCUR_READ_ONLY"))
           rsVal = ResultSet.CONCUR_READ_ONLY;
       else if (rsStr.equalsIgnoreCase("CONCUR_UPDATABLE"))
           rsVal = ResultSet.CONCUR_UPDATABLE;
       return rsVal;
    }

    /**
     * @param rsStr
     * @return RS Type
     */
    private int getRSType(String rsStr) {
       int rsVal = 0;
       // Maps the three result-set type names without regard to case; an unknown name returns 0,
       // which matches none of the ResultSet type constants.
       if (rsStr.equalsIgnoreCase("TYPE_FORWARD_ONLY"))
           rsVal = ResultSet.TYPE_FORWARD_ONLY;
       else if (rsStr.equalsIgnoreCase("TYPE_SCROLL_INSENSITIVE"))
           rsVal = ResultSet.TYPE_SCROLL_INSENSITIVE;
       else if (rsStr.equalsIgnoreCase("TYPE_SCROLL_SENSITIVE"))
           rsVal = ResultSet.TYPE_SCROLL_SENSITIVE;
       return rsVal;
    }

    /**
     * @return Map containing Statment related info
     */
    public HashMap geSqlStatementInfoMap(){
        // Returns the live map, not a copy; entries are keyed by SqlStatementKey and hold
        // SqlStatementInfo values.
        return SqlStatementInfoMap_;        
    }
    
    /**
     * @return the statement descriptor map for the ConnectionProxyHandler
     */
    public synchronized Object getStmtDescriptorMap(ConnectionProxyHandler connProxyHandler) {
        // Holds this helper's monitor and the static map's lock. Returns the
        // statement-key-to-section map that initRuntimeMapForStaticExecution built for the
        // handler's capture file, or null when none was built or the file had no bindable
        // statementSet.
        synchronized (runtimeStmtDescMap_) {
            return runtimeStmtDescMap_.get(connProxyHandler.getStaticProfileCaptureFileName());
        }
    }

    /** The attribute's number, 0 when the element has no such attribute. */
    private static int intAttribute(Element element, String name)
    {
        // An absent attribute gives 0; a present one must be a decimal integer, and an empty value
        // makes parseInt throw NumberFormatException.
        return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : 0;
    }

    /**
     * Turns one metadata block into SQLJColumnMetaData. Only the first top element is used, each
     * child with tagName is one column or parameter in document order, and null is returned when
     * either level is missing.
     */
    private SQLJColumnMetaData getMetaData(NodeList topMetaDatalist,
            String tagName)
    {
        SQLJColumnMetaData metaDataInfo = null;
        if (topMetaDatalist != null && topMetaDatalist.getLength() > 0)
        {
            Element topMetaDataElement = (Element) topMetaDatalist.item(0);
            NodeList metaDataNodeList = ((Element) topMetaDataElement)
            .getElementsByTagName(tagName);
            if (metaDataNodeList != null && metaDataNodeList.getLength() > 0)
            {
                // fields which will form the meta data object
                int columns = metaDataNodeList.getLength();
                // These arrays are always sized to the column count and filled for every column.
                // Configure drops attributes that hold their default (0, nullable true); an absent
                // one reads as that default.
                boolean[] nullables = new boolean[columns];
                int[] sqlPrecisions = new int[columns];
                int[] sqlScales = new int[columns];
                long[] sqlLengths = new long[columns];
                int[] sqlTypes = new int[columns];
                int[] sqlCcsids = new int[columns];
                String[] sqlNames = new String[columns];
                boolean[] isArray = new boolean[columns];

                // Optional arrays stay null until the first entry carrying the matching attribute,
                // and are then sized to the full column count; earlier entries keep the array
                // default of 0 or null.
                int[] sqlxUpdatables = null;
                short[] sqlxParmmodes = null;
                String[] sqlxRdbnam = null;
                String[] sqlxSchema = null;
                String[] sqlxBasename = null;
                String[] sqlxName = null;
                short[] sqlxOptlck = null;
                short[] sqlUnnameds = null;
                String[] sqlxNames = null;

                Element metaDataElement = null;
                for (int j = 0; j < metaDataNodeList.getLength(); j++)
                {
                    metaDataElement = (Element) metaDataNodeList.item(j);

                    // An absent nullable counts as true; otherwise Boolean.valueOf makes only a
                    // case-insensitive true give true.
                    nullables[j] = !metaDataElement.hasAttribute("nullable")
                            || Boolean.valueOf(metaDataElement.getAttribute("nullable"));
                    sqlPrecisions[j] = intAttribute(metaDataElement, "precision");
                    sqlScales[j] = intAttribute(metaDataElement, "scale");
                    sqlLengths[j] = intAttribute(metaDataElement, "length");
                    sqlTypes[j] = intAttribute(metaDataElement, "db2type");
                    sqlCcsids[j] = intAttribute(metaDataElement, "ccsid");
                    // columnName is read without a presence check, so a missing one becomes an
                    // empty string.
                    sqlNames[j] = metaDataElement
                    .getAttribute("columnName");

                    // A missing isArray reads as an empty string, which Boolean.valueOf turns into
                    // false.
                    isArray[j] = Boolean.valueOf(metaDataElement
                            .getAttribute("isArray"));

                    if (metaDataElement
                            .hasAttribute("updatable"))
                    {
                        if (sqlxUpdatables == null)
                        {
                            sqlxUpdatables = new int[columns];
                        }
                        // An empty updatable attribute counts as 0; a non-empty one must parse as
                        // an integer.
                        if (metaDataElement.getAttribute(
                                "updatable").length() > 0)
                        {
                            sqlxUpdatables[j] = new Integer(
                                    metaDataElement
                                    .getAttribute("updatable"));
                        }
                        else
                        {
                            sqlxUpdatables[j] = 0;
                        }
                    }
                    if (metaDataElement
                            .hasAttribute("parameterMode"))
                    {
                        if (sqlxParmmodes == null)
                        {
                            sqlxParmmodes = new short[columns];
                        }
                        // A parameterMode that is present but empty defaults to 1, unlike
                        // optimisticLock and unnamedColumn, which stay at the array default 0.
                        if (metaDataElement.getAttribute(
                                "parameterMode").length() > 0)
                        {
                            sqlxParmmodes[j] = new Short(
                                    metaDataElement
                                    .getAttribute("parameterMode"));
                        }
                        else
                        {
                            sqlxParmmodes[j] = 1;
                        }
                    }

                    // optimisticLock and unnamedColumn leave 0 when present but empty, since a new
                    // short array starts at 0.
                    if (metaDataElement
                            .hasAttribute("optimisticLock"))
                    {
                        if (sqlxOptlck == null)
                        {
                            sqlxOptlck = new short[columns];
                        }
                        if (metaDataElement.getAttribute(
                                "optimisticLock").length() > 0)
                        {
                            sqlxOptlck[j] = new Short(
                                    metaDataElement
                                    .getAttribute("optimisticLock"));
                        }
                    }
                    if (metaDataElement
                            .hasAttribute("unnamedColumn"))
                    {
                        if (sqlUnnameds == null)
                        {
                            sqlUnnameds = new short[columns];
                        }
                        if (metaDataElement.getAttribute(
                                "unnamedColumn").length() > 0)
                        {
                            sqlUnnameds[j] = new Short(
                                    metaDataElement
                                    .getAttribute("unnamedColumn"));
                        }
                    }

                    // columnNameX values are collected only from entries that have the attribute,
                    // and an empty value is kept as an empty string.
                    if (metaDataElement
                            .hasAttribute("columnNameX"))
                    {
                        if (sqlxNames == null)
                        {
                            sqlxNames = new String[columns];
                        }
                        sqlxNames[j] = metaDataElement
                        .getAttribute("columnNameX");
                    }

                    // A non-empty databaseName on any entry creates the database, schema, table
                    // and column name arrays together; entries without it leave nulls in all four.
                    if (metaDataElement
                            .hasAttribute("databaseName")
                            && metaDataElement.getAttribute(
                                    "databaseName")
                                    .length() > 0)
                    {

                        if (sqlxRdbnam == null && sqlxSchema == null
                                && sqlxBasename == null)
                        {
                            sqlxRdbnam = new String[columns];
                            sqlxSchema = new String[columns];
                            sqlxBasename = new String[columns];
                            sqlxName = new String[columns];
                        }
                        sqlxRdbnam[j] = metaDataElement
                        .getAttribute("databaseName");
                        // Schema, table and column names are copied only for entries that also
                        // have databaseName; the column name repeats the columnName attribute read
                        // above.
                        if (metaDataElement
                                .hasAttribute("databaseSchema"))
                        {
                            sqlxSchema[j] = metaDataElement
                            .getAttribute("databaseSchema");
                        }
                        if (metaDataElement
                                .hasAttribute("tableName"))
                        {
                            sqlxBasename[j] = metaDataElement
                            .getAttribute("tableName");
                        }
                        if (metaDataElement
                                .hasAttribute("columnName"))
                        {
                            sqlxName[j] = metaDataElement
                            .getAttribute("columnName");
                        }
                    }

                    // The metadata object is rebuilt on each pass over the same arrays; the one
                    // from the last pass, when every entry is filled, is the one returned.
                    metaDataInfo = new SQLJColumnMetaData(columns, nullables,
                            sqlPrecisions, sqlScales, sqlLengths, sqlTypes,
                            sqlCcsids, sqlNames);
                    metaDataInfo.isArray = isArray;
                    metaDataInfo.isDescribed = true;

                    if (sqlxUpdatables != null)
                    {
                        metaDataInfo.sqlxUpdatables = sqlxUpdatables;
                    }
                    if (sqlxParmmodes != null)
                    {
                        metaDataInfo.sqlxParmmodes = sqlxParmmodes;
                    }
                    if (sqlxRdbnam != null)
                    {
                        metaDataInfo.sqlxRdbnams = sqlxRdbnam;
                    }
                    if (sqlxSchema != null)
                    {
                        metaDataInfo.sqlxSchemas = sqlxSchema;
                    }
                    if (sqlxBasename != null)
                    {
                        metaDataInfo.sqlxBasenames = sqlxBasename;
                    }
                    // sqlxNames may be assigned twice: first from the column names gathered with
                    // databaseName, then replaced below by the columnNameX array when that
                    // attribute appeared.
                    if (sqlxName != null)
                    {
                        metaDataInfo.sqlxNames = sqlxName;
                    }
                    if (sqlxOptlck != null)
                    {
                        metaDataInfo.sqlxOptlcks = sqlxOptlck;
                    }
                    if (sqlxNames != null)
                    {
                        metaDataInfo.sqlxNames = sqlxNames;
                    }
                    if (sqlUnnameds != null)
                    {
                        metaDataInfo.sqlUnnameds = sqlUnnameds;
                    }
                }
            }
        }
        // null when the list is empty or the top element has no child with tagName.
        return metaDataInfo;
    }

    /**
     * Initializes the StaticProfileCaptureHelper, either by creating a new
     * XML document or by reading the current captured statements from the
     * capture file or stream.
     * 
     * @param connProxyHandler
     *            The current {@link ConnectionProxyHandler} instance
     * @param createNewFile
     *            Boolean indicating if there is to be a new XmlFile
     * @throws SQLException
     */
    private void initStaticProfileCaptureHelper(
            ConnectionProxyHandler connProxyHandler, boolean createNewFile)
    throws SQLException
    {
        final String prefix = "";
        // Trace maps start empty at every initialization; for a loaded file in capture mode 5,
        // initializeTraceList fills them from the stored traces.
        defTraceMap_ = new HashMap<String, ArrayList>();
        exeTraceMap_ = new HashMap<String, ArrayList>();
        // New-document path: builds a programSet of version 2 holding an origin element with its
        // type, product version, connection environment and a capture record, then an empty
        // statement key list; statements arrive later through addStatementNode.
        if (createNewFile)
        {
            // create a new XML doc
            xmlFileHelper_.createNewXmlDocument();

            // create programSetElement first and then all the other elements
            // accordingly otherwise: throws Hierarchy exception.
            Element programSetElement = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("programSet");
            programSetElement.setAttribute("version",
                    "2");
            xmlFileHelper_.getXmlDocument().appendChild(programSetElement);
            // initRootElementForXmlDocument is given neither a file nor a stream here, and is
            // called only after the programSet element has been attached to the document.
            xmlFileHelper_.initRootElementForXmlDocument(null, null);

            Element originElement = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("origin");

            Element originType = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("originType");
            originType.setTextContent("pureQueryCapture");

            Element originVersion = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("originVersion");
            originVersion.setTextContent(DataVersion.getProductNameAndVersion());

            Element captureRecord = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("captureRecord");
            captureRecord.setAttribute("lastCursorIndex", prefix);

            // the individual elements of this origin will be populated right
            // away
            Element originEnvironment = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("originEnvironment");
            // Environment details are read from the live connection now; a SQLException from the
            // driver metadata aborts initialization and with it the constructor.
            updateOriginEnvironment(originEnvironment, connProxyHandler);

            originElement.appendChild(originType);
            originElement.appendChild(originVersion);
            originElement.appendChild(originEnvironment);
            originElement.appendChild(captureRecord);
            // setter sets element in memory
            setCaptureRecord(captureRecord);
            xmlFileHelper_.getRootElement().appendChild(originElement);
            // A new document has no statements, so the key list starts empty; on the load path the
            // list is created in initializeSqlStatementKeyListAndInfoMap instead.
            sqlStmtKeyList_ = new ArrayList<SqlStatementKey>();
        }
        else
        {
            // Load path: both the File and the stream are handed over, and the constructor only
            // comes here when the file exists or a stream was found.
            xmlFileHelper_.initRootElementForXmlDocument(xmlCaptureFile_,
                    xmlInputStream_);
            String version = xmlFileHelper_.getRootElement()
            .getAttribute("version");
            // Version 1 documents are migrated and written to disk only when a real file exists
            // and capture mode is 5; otherwise, in execution modes 20 and 7, reserved sections are
            // added to each statement in the document.
            if (version.equals("1")){
                // update or migrate this XML version.
                if(xmlCaptureFile_!= null && xmlCaptureFile_.exists()
                        && connProxyHandler.getCaptureMode() == 5){
                    xmlFileHelper_.migrateAndWriteToFile(xmlCaptureFile_); 
                }
                else if((xmlInputStream_ != null || xmlCaptureFile_!= null) && (connProxyHandler.getExecutionMode() == 20
                        || connProxyHandler.getExecutionMode() == 7)){
                    // add the reserved sections to each statement in the DOM
                    NodeList sqlRecords = (NodeList) xmlFileHelper_.getRootElement()
                    .getElementsByTagName("statement");
                    for(int i=0; i<sqlRecords.getLength();i++){
                        xmlFileHelper_.createReservedSectionsInDOM((Element)sqlRecords.item(i));
                    }
                }
            }
            //get the capture record holding the statement and cursor indexes
            Element originElement = (Element) ((xmlFileHelper_.getRootElement())
                    .getElementsByTagName("origin").item(0));
            // The first captureRecord under the first origin becomes this helper's record; a
            // loaded document must contain both elements.
            Element captureRecord = (Element) originElement
            .getElementsByTagName("captureRecord")
            .item(0);
            // initializes the DOM document info for captureRecord
            setCaptureRecord(captureRecord);
            // save trace details to a map
            if(connProxyHandler.getCaptureMode() == 5)
            {
                // Trace hash codes are loaded only in capture mode 5; in other modes the maps stay
                // empty, so trace counts start at 0.
                initializeTraceList(connProxyHandler);    
            }            
            // initialize the ArrayList and map in memory with information for
            // all existing sqlStatements
            initializeSqlStatementKeyListAndInfoMap(connProxyHandler
                    .getEnableDynamicSQLReplacement());
        }
        // Runs for new and loaded documents alike, after the root is in place.
        Configuration.checkCompatibilityOfXmlForClientOptmizer(xmlFileHelper_
                .getRootElement());
        
        // reset to false at connection initialization since no new statements
        // are captured till now.
        synchronized (captureSessionStatementSetInitialized_)
        {
            // Even for a loaded file the flag starts false, so the first capture of this session
            // opens a new statementSet with its own package and token.
            captureSessionStatementSetInitialized_ = false;
        }
    }

    /**
     * Appends a new statementSet at the end of the root, holding a statements container and a
     * package element; because it is last, the search in addStatementNode for the last statements
     * element finds this one.
     */
    private void initializeCaptureSessionStmtSet()
    {
        // create statementSet element
        Element stmtSetElement = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("statementSet");
        Element statementsElement = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("statements");
        stmtSetElement.appendChild(statementsElement);

        // create package under stmtset
        createPkgLevelElements(stmtSetElement);

        xmlFileHelper_.getRootElement().appendChild(stmtSetElement);
        // Setting the flag makes later captures in the same session reuse this statementSet.
        captureSessionStatementSetInitialized_ = true;
    }

    /**
     * Updates the origin environment for the current document.
     * 
     * @param originEnvironment
     * @param connProxy
     * @throws SQLException
     */
    private void updateOriginEnvironment(Element originEnvironment,
            ConnectionProxyHandler connProxy) throws SQLException
    {

        // Driver details come from the physical connection's DatabaseMetaData, which is fetched
        // again for each value; numbers become text through string concatenation.
        Element upperElem = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("driver");
        Element elem = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("driverType");
        elem.setTextContent("JDBC");
        upperElem.appendChild(elem);
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "driverName");
        elem.setTextContent(connProxy.getPhysicalConnection().getMetaData()
                .getDriverName());
        upperElem.appendChild(elem);
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "driverVersion");
        elem.setTextContent(connProxy.getPhysicalConnection().getMetaData()
                .getDriverVersion());
        upperElem.appendChild(elem);
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "driverMajorVersion");
        elem.setTextContent(""
                + connProxy.getPhysicalConnection().getMetaData()
                .getDriverMajorVersion());
        upperElem.appendChild(elem);
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "driverMinorVersion");
        elem.setTextContent(""
                + connProxy.getPhysicalConnection().getMetaData()
                .getDriverMinorVersion());
        upperElem.appendChild(elem);
        originEnvironment.appendChild(upperElem);

        // Database product name and version text, then its major and minor version numbers.
        upperElem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "database");
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "dbProductName");
        elem.setTextContent(connProxy.getPhysicalConnection().getMetaData()
                .getDatabaseProductName());
        upperElem.appendChild(elem);
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "dbProductVersion");
        elem.setTextContent(connProxy.getPhysicalConnection().getMetaData()
                .getDatabaseProductVersion());
        upperElem.appendChild(elem);
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "dbProductMajorVersion");
        elem.setTextContent(""
                + connProxy.getPhysicalConnection().getMetaData()
                .getDatabaseMajorVersion());
        upperElem.appendChild(elem);
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "dbProductMinorVersion");
        elem.setTextContent(""
                + connProxy.getPhysicalConnection().getMetaData()
                .getDatabaseMinorVersion());
        upperElem.appendChild(elem);
        originEnvironment.appendChild(upperElem);

        // The connection element holds the full URL text, the ipName, port and databaseName from
        // the handler, and the user name from the metadata.
        upperElem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "connection");
        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "urlString");
        elem.setTextContent(connProxy.getPhysicalConnection().getMetaData()
                .getURL());
        upperElem.appendChild(elem);

        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "url");
        Element subElem = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("ipName");
        subElem.setTextContent(connProxy.getIpName());
        elem.appendChild(subElem);

        subElem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "port");
        subElem.setTextContent(connProxy.getPort() + "");
        elem.appendChild(subElem);

        subElem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "databaseName");
        subElem.setTextContent(connProxy.getDatabaseName());
        elem.appendChild(subElem);

        upperElem.appendChild(elem);

        elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                "connectionUserName");
        // set the value of user name
        elem.setTextContent(connProxy.getPhysicalConnection().getMetaData()
                .getUserName());
        upperElem.appendChild(elem);

        // connection property has schema name too, when one is set.
        if (connProxy.getConnectionSchema() != null)
        {
            // connectionSchema is written only when the handler has a schema set.
            elem = (Element) xmlFileHelper_.getXmlDocument().createElement(
                    "connectionSchema");
            elem.setTextContent(connProxy.getConnectionSchema());
            upperElem.appendChild(elem);
        }
        originEnvironment.appendChild(upperElem);
    }

    /**
     * Creates new consistency token and updates the attribute for same in DOM
     * object. This method is invoked with each statement which is captured.
     * 
     * @param connProxyHandler
     * @throws SQLException
     */
    private void updateConsistencyToken(ConnectionProxyHandler connProxyHandler)
    throws SQLException
    {
        // Each capture stamps a new time-based consistency token on package through
        // setAttributeValueForNode, so the token changes whenever a statement is added.
        long currentime = System.currentTimeMillis();
        xmlFileHelper_.setAttributeValueForNode("package",
                "consistencyToken", StatementDescriptorImpl
                .getTimestampAsString(currentime));
    }

    /**
     * @param connProxyHandler
     * @return the current Capture Helper instance
     * @throws SQLException
     */
    public static StaticProfileCaptureHelper getCaptureHelperInstance(
            ConnectionProxyHandler connProxyHandler) throws SQLException
    {
        // Returns the helper cached in the handler's capture map under the capture file name,
        // creating and caching one on first use.
        StaticProfileCaptureHelper captureHelperInstance = null;
        // The static lock makes the contains-then-put atomic, so two threads asking for the same
        // file through one map cannot each build a helper; construction, including reading the
        // file, happens while the lock is held.
        synchronized (lock__)
        {
            /*
             * This is done here because capture helper instance is per capture
             * file
             */

            if (connProxyHandler
                    .getStaticProfileStmtCaptureMap()
                    .containsKey(
                            connProxyHandler
                            .getStaticProfileCaptureFileName()))
            {
                captureHelperInstance = (StaticProfileCaptureHelper) connProxyHandler
                .getStaticProfileStmtCaptureMap().get(
                        connProxyHandler
                        .getStaticProfileCaptureFileName());
            }
            else
            {
                // If construction throws, nothing is cached, and the next call tries again.
                captureHelperInstance = new StaticProfileCaptureHelper(
                        connProxyHandler);
                connProxyHandler
                .getStaticProfileStmtCaptureMap()
                .put(
                        connProxyHandler
                        .getStaticProfileCaptureFileName(),
                        captureHelperInstance);
            }
        }

        return captureHelperInstance;
    }

    /**
     * Checks whether the statement was already captured; if so, its
     * execution count (and multi-row parameter info) is updated.
     * 
     * @param stmtKey
     * @param MRI
     * @return boolean
     * @throws SQLException
     */
    public boolean determineIfStmtAlreadyCaptured(
            SqlStatementKey stmtKey, boolean MRI) throws SQLException
    {

        // Membership uses SqlStatementKey.equals; an unseen key returns false without touching the
        // document.
        if (!sqlStmtKeyList_.contains(stmtKey))
        {

            return false;
        }
        else
        {
            // need to increment the exec count here even if the statement was
            // already captured in order to
            // track the frequency of statement execution across runs
            int index = sqlStmtKeyList_.indexOf(stmtKey);
            // The list position equals the statement's position among all statement elements in
            // document order, which incrementExecutionCountAndMRI needs to find the element.
            incrementExecutionCountAndMRI(index, MRI);
            // true tells the caller the statement is known; the document has already been written
            // again with the raised count.
            return true;
        }
    }

    /**
     * @return List of SqlStatement keys
     */
    public ArrayList<SqlStatementKey> getSqlStmtKeyList()
    {
        return sqlStmtKeyList_;
    }
    
    public static boolean checkIfQuery(String sql) throws SQLException
    {
        // True when the text matches the SELECT or WITH pattern, or the XQUERY pattern.
        if(!checkIfSELECT(sql)&& !checkIfXQUERY(sql))
            return false;
        else
            return true;
    }
    
    /**
     * @return if the statement is a query statement
     */
    public static boolean checkIfSELECT(String sql)
    {
        // find searches anywhere in the text, so where a match may start depends on how SELECTPat
        // and WITHPat are written.
        Matcher selectPattern = StaticProfileConstants.SELECTPat.matcher(sql);
        Matcher withPattern = StaticProfileConstants.WITHPat.matcher(sql);
        if (!selectPattern.find() && !withPattern.find())
        {
            return false;
        }
        return true;
    }
    //This method is used to check for xquery statement
    public static boolean checkIfXQUERY(String sql)
    {
        Matcher xqueryPattern = StaticProfileConstants.XQUERYPat.matcher(sql);
        if (xqueryPattern.find())
        {
            return true;
        }
        return false;
    }


    /**
     * @return true if insert statement, otherwise false
     * @throws SQLException
     */
    public static boolean checkIfInsertStmt(String sql) throws SQLException
    {

        Matcher insertPattern = StaticProfileConstants.INSERTPat.matcher(sql);
        if (insertPattern.find())
        {
            return true;
        }
        return false;
    }  
    
    
    /**
     * Increments the execution count of the statement at the given index,
     * marks it as multi-row if requested, and writes the document to the
     * capture file.
     * 
     * @param index
     * @param isMRI
     * @throws SQLException 
     */
    private synchronized void incrementExecutionCountAndMRI(int index, boolean isMRI) throws SQLException
    {
        // sqlRecords lists every statement element in document order, so index must be the
        // statement's position in sqlStmtKeyList_.
        NodeList sqlRecords = (NodeList) xmlFileHelper_.getRootElement()
        .getElementsByTagName("statement");

        Element stmtMetaData = (Element) ((Element) sqlRecords.item(index))
        .getElementsByTagName("statementMetadata")
        .item(0);
        Element executionCount = (Element) stmtMetaData
        .getElementsByTagName("executionCount").item(0);

        // Once a statement has run with multi-row parameters its parameterType becomes
        // MULTI_ROW_PARAMETERS, replacing any SINGLE_ROW_PARAMETERS written at capture.
        if (isMRI)
        {
            Element statementAttribute = (Element) ((Element) sqlRecords
                    .item(index)).getElementsByTagName(
                            "statementAttributes").item(0);
            statementAttribute.setAttribute(
                    "parameterType",
                    "MULTI_ROW_PARAMETERS");
        }

        // The count is stored as text and raised by one, for example 3 becomes 4; non-numeric text
        // makes parseInt throw NumberFormatException.
        int count = Integer.parseInt(executionCount.getTextContent());
        count++;
        executionCount.setTextContent(String.valueOf(count));
        
        // The whole document is written back on every repeated execution, so the count on disk is
        // current after each call.
        try
        {
            // Write the content into the file
            xmlFileHelper_.printToFile(xmlFileHelper_.getXmlDocument(), xmlCaptureFile_);
        }
        catch (PrivilegedActionException e)
        {
            // Each write failure type is reported with its own error code, with the original
            // exception as cause.
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                    this,
                    Messages.getText("ERR_PROFILER_INCREMENTING_EXECUTION_COUNT_OR_MULTIROW_PARAMETER"), null, e, 10580);
        }
        catch (TransformerException e)
        {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                    this,
                    Messages.getText("ERR_PROFILER_INCREMENTING_EXECUTION_COUNT_OR_MULTIROW_PARAMETER"), null, e, 10467);
        }
        catch (IOException e)
        {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                    this,
                    Messages.getText("ERR_PROFILER_INCREMENTING_EXECUTION_COUNT"), null, e, 10468);
        }

    }

    /**
     * Write a representation of this query statement into the captured xml
     * document
     * 
     * @param connProxyHandler
     *            Captured Object instance
     * @param sqlStr
     * @param parameterMetaData
     * @param resultSetMetaData
     * @param stmtKey
     * @param cursorName
     * @param cursorAttributes
     * @param sqlType
     * @param definitionTraceInfo
     * @param executionTraceInfo
     * @throws SQLException
     */
    public synchronized void captureQueryStmt(
            ConnectionProxyHandler connProxyHandler, String sqlStr,
            SQLJColumnMetaData parameterMetaData,
            SQLJColumnMetaData resultSetMetaData, SqlStatementKey stmtKey,
            String cursorName, String cursorAttributes, SqlStatementType sqlType,
             String[][] definitionTraceInfo,
            String[][] executionTraceInfo) throws SQLException
    {

        // The key is added before addStatement so that createAndStoreHashCode finds the new
        // statement's position with indexOf.
        sqlStmtKeyList_.add(stmtKey); // add to known sql statements
        // update consistency token in DOM
        updateConsistencyToken(connProxyHandler);

        // Query cursor names are also recorded in the statement info map so getQueryCursorName can
        // return them; captureNonQueryStmt does not record them.
        addCursorNameToSqlStmtInfoMap(stmtKey, cursorName);
        
        // checking if the cursor name is a pdq generated auto cursor, if yes then
        // update the current cursor name index
        if (cursorName.startsWith("DB_PDQ_SPC")){
            // cursorName must be non-null here. For a generated name the record keeps
            // currentCursorNdx_, which after getCurrentCursorName equals the number in the last
            // generated name.
            getCaptureRecord().setAttribute("lastCursorIndex",""+currentCursorNdx_);
        }
        
        addStatement(connProxyHandler, sqlStr, parameterMetaData,
                resultSetMetaData, stmtKey, cursorName, null, cursorAttributes,
                null, sqlType, false, definitionTraceInfo, executionTraceInfo);
    }

    /**
     * Write a representation of this non-query statement into the captured xml
     * document
     * 
     * @param connProxyHandler
     *            Captured Object instance
     * @param sqlStr
     * @param parameterMetaData
     * @param resultSetMetaData
     * @param stmtKey
     * @param cursorName
     * @param posUpdateCursor
     * @param autoGenSql
     * @param sqlType
     * @param isMRI
     * @param definitionTraceInfo
     * @param executionTraceInfo
     * @throws SQLException
     */
    public synchronized void captureNonQueryStmt(
            ConnectionProxyHandler connProxyHandler, String sqlStr,
            SQLJColumnMetaData parameterMetaData,
            SQLJColumnMetaData resultSetMetaData, SqlStatementKey stmtKey,
            String cursorName, String posUpdateCursor, String autoGenSql,
            SqlStatementType sqlType, Boolean isMRI, String[][] definitionTraceInfo,
            String[][] executionTraceInfo) throws SQLException
    {

        // Same order as captureQueryStmt: the key first, then the token, so indexOf later finds
        // the new position.
        sqlStmtKeyList_.add(stmtKey);
        updateConsistencyToken(connProxyHandler);
        // checking if the cursor name is a pdq generated auto cursor, if yes then
        // update the current cursor name index
        if (cursorName!= null && cursorName.startsWith("DB_PDQ_SPC")){
            // The record gets the current index and the counter then advances by one; with the
            // index at 6 the record stores 6, and the next generated name ends in 8.
            getCaptureRecord().setAttribute("lastCursorIndex",(currentCursorNdx_++)+"");
        }
        addStatement(connProxyHandler, sqlStr, parameterMetaData,
                resultSetMetaData, stmtKey, cursorName, posUpdateCursor, null,
                autoGenSql, sqlType, isMRI, definitionTraceInfo,
                executionTraceInfo);
    }

    /**
     * Stores the cursor name for the statement key in the statement info map
     * 
     * @param stmtKey
     * @param cursorName
     */
    private void addCursorNameToSqlStmtInfoMap(SqlStatementKey stmtKey,
            String cursorName)
    {
        // An existing entry is updated rather than replaced, so a processedSQL loaded for dynamic
        // replacement is kept.
        if (SqlStatementInfoMap_.containsKey(stmtKey)){
            ((SqlStatementInfo)SqlStatementInfoMap_.get(stmtKey)).setCursorName(cursorName);
        }
        else {
            SqlStatementInfo stmtInfo = new SqlStatementInfo();
            stmtInfo.setCursorName(cursorName);
            SqlStatementInfoMap_.put(stmtKey, stmtInfo);
        }        
    }

    /**
     * @param connProxyHandler
     * @param sqlStr
     * @param parameterMetaData
     * @param resultSetMetaData
     * @param stmtKey
     * @param cursorName
     * @param posUpdateCursor
     * @param cursorAttributes
     * @param autoGenSql
     * @param sqlType
     * @param isMRI
     * @param definitionTraceInfo
     * @param executionTraceInfo
     * @throws SQLException
     */
    private void addStatement(ConnectionProxyHandler connProxyHandler,
            String sqlStr, SQLJColumnMetaData parameterMetaData,
            SQLJColumnMetaData resultSetMetaData, SqlStatementKey stmtKey,
            String cursorName, String posUpdateCursor, String cursorAttributes,
            String autoGenSql, SqlStatementType sqlType, Boolean isMRI,
            String[][] definitionTraceInfo, String[][] executionTraceInfo)
    throws SQLException
    {
        // The node is added first and the whole document is then written to xmlCaptureFile_; a
        // write failure leaves the node in memory and surfaces as a SQLException.
        addStatementNode(sqlStr, parameterMetaData, resultSetMetaData, stmtKey,
                cursorName, posUpdateCursor, cursorAttributes, autoGenSql,
                sqlType, isMRI, definitionTraceInfo, executionTraceInfo,
                connProxyHandler.getMaxStackTracesCaptured(), connProxyHandler.getStackTraceDepth());

        try
        {
            // Write the content into the file
            xmlFileHelper_.printToFile(xmlFileHelper_.getXmlDocument(), xmlCaptureFile_);
        }
        catch (PrivilegedActionException e)
        {
            // A failed privileged write is reported with a literal message text and code 10470;
            // the other two failures use the message catalog.
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                    this,
                    "Error: Writing to capture File...", null, e, 10470);
        }
        catch (TransformerException e)
        {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                    this,
                    Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 10469);
        }
        catch (IOException e)
        {
            throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                    this,
                    Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 10471);
        }
    }

    /**
     * Adds a new Statement node to the xml Document
     * 
     * @param sqlString
     * @param parameterMetaData
     * @param resultSetMetaData
     * @param stmtKey
     * @param cursorName
     * @param posUpdateCursor
     * @param cursorAttributes
     * @param autoGenSql
     * @param sqlType
     * @param isMRI                 
     * @param definitionTraceInfo
     * @param executionTraceInfo
     * @param maxTraceCaptured
     * @param stackTraceDepth
     */
    private void addStatementNode(String sqlString,
            SQLJColumnMetaData parameterMetaData,
            SQLJColumnMetaData resultSetMetaData, SqlStatementKey stmtKey,
            String cursorName, String posUpdateCursor, String cursorAttributes,
            String autoGenSql, SqlStatementType sqlType, boolean isMRI,
            String[][] definitionTraceInfo, String[][] executionTraceInfo,
            Integer maxTraceCaptured, Integer stackTraceDepth)
    {
        // The first statement of a session creates the statementSet that every statement of this
        // session goes under.
        synchronized (captureSessionStatementSetInitialized_)
        {
            if (!captureSessionStatementSetInitialized_)
            {
                initializeCaptureSessionStmtSet();
            }
        }
        // create a new sqlelement for stmt
        Element stmtElem = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("statement");
        stmtElem.setAttribute("sectionNumber", "0");

        Element stmtDesc = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("statementDescriptor");
        Element stmtMetaData = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("statementMetadata");

        Element sqlStrElement = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("prepareSql");
        sqlStrElement.setTextContent(sqlString);

        stmtDesc.appendChild(sqlStrElement);

        // Add statement type tag
        Element sqlTypeElement = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("statementType");
        sqlTypeElement.setTextContent(XmlTags
                .getStatementTypeXmlTag(sqlType));
        stmtDesc.appendChild(sqlTypeElement);

        // Metadata blocks are written only when given; initRuntimeMapForStaticExecution reads null
        // metadata when they are missing.
        if (parameterMetaData != null)
        {
            createMetaDataElements(stmtDesc, parameterMetaData,
                    "parameterMetadata", "parameter", stmtKey
                    .getResultSetConcurrency());
        }
        if (resultSetMetaData != null)
        {
            createMetaDataElements(stmtDesc, resultSetMetaData,
                    "resultSetMetadata", "column", stmtKey
                    .getResultSetConcurrency());
        }

        Element statementAttribute = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("statementAttributes");
        // MULTI_ROW_PARAMETERS takes precedence over the INSERT default; statements that are
        // neither get no parameterType.
        if (isMRI)
            statementAttribute.setAttribute(
                    "parameterType",
                    "MULTI_ROW_PARAMETERS");
        else if(SqlStatementType.INSERT == sqlType)
            statementAttribute.setAttribute(
                    "parameterType",
                    "SINGLE_ROW_PARAMETERS");
            
        if (posUpdateCursor != null)
        {
            statementAttribute.setAttribute(
                    "positionedUpdateCursor", posUpdateCursor);
        }
        if (cursorName != null)
        {
            statementAttribute.setAttribute(
                    "cursorName", cursorName);
        }
        statementAttribute.setAttribute(
                "prepareOptions", cursorAttributes);
        // Constants are turned back into the names that getRSType, getRSConcurrency and
        // getRSHoldability accept, so values survive a round trip through the file.
        String rsString = "";
        switch (stmtKey.getResultSetType())
        {
            case ResultSet.TYPE_FORWARD_ONLY:
                rsString = "TYPE_FORWARD_ONLY";
                break;
            case ResultSet.TYPE_SCROLL_INSENSITIVE:
                rsString = "TYPE_SCROLL_INSENSITIVE";
                break;
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                rsString = "TYPE_SCROLL_SENSITIVE";
                break;
        }
        statementAttribute.setAttribute("resultSetType",
                rsString);
        switch (stmtKey.getResultSetConcurrency())
        {
            case ResultSet.CONCUR_READ_ONLY:
                rsString = "CONCUR_READ_ONLY";
                break;
            case ResultSet.CONCUR_UPDATABLE:
                rsString = "CONCUR_UPDATABLE";
                break;
        }
        statementAttribute.setAttribute("resultSetConcurrency",
                rsString);
        switch (stmtKey.getResultSetHoldability())
        {
            case ResultSet.HOLD_CURSORS_OVER_COMMIT:
                rsString = "HOLD_CURSORS_OVER_COMMIT";
                break;
            case ResultSet.CLOSE_CURSORS_AT_COMMIT:
                rsString = "CLOSE_CURSORS_AT_COMMIT";
                break;
        }
        statementAttribute.setAttribute("resultSetHoldability",
                rsString);
       
        // DDL and VALUES statements are stored as not bindable, so
        // initRuntimeMapForStaticExecution skips them and, in capture mode 6, removes them.
        if (isDDLStatementTag(sqlType) || SqlStatementType.VALUES == sqlType)
        {
            statementAttribute.setAttribute(
                    "isBindable", "false");
        }
        else
            statementAttribute.setAttribute(
                "isBindable", "true");

        stmtElem.appendChild(stmtDesc);
        stmtDesc.appendChild(statementAttribute);

        // Traces are written only when both limits are non-zero (-1 counts as non-zero) and at
        // least one trace is given; both trace containers are created even if only one has
        // content.
        if (maxTraceCaptured != 0 && stackTraceDepth != 0)
        {
            if(definitionTraceInfo != null || executionTraceInfo != null){
                Element traceInfo = (Element) xmlFileHelper_.getXmlDocument()
                .createElement("traceInfo");

                Element defTrace = (Element) xmlFileHelper_.getXmlDocument()
                .createElement("sqlDefinitionStackTraces");
                if(definitionTraceInfo != null)
                    defTrace
                    .appendChild(createMultiplStackTraceElement(definitionTraceInfo));

                Element exeTrace = (Element) xmlFileHelper_.getXmlDocument()
                .createElement("sqlExecutionStackTraces");
                if(executionTraceInfo != null)  
                    exeTrace
                    .appendChild(createMultiplStackTraceElement(executionTraceInfo));

                traceInfo.appendChild(defTrace);
                traceInfo.appendChild(exeTrace);


                stmtMetaData.appendChild(traceInfo);
                
                // The hash codes are stored under the statement's 0-based list position, the same
                // key that initializeTraceList and the count methods use.
                createAndStoreHashCode(sqlStmtKeyList_.indexOf(stmtKey), definitionTraceInfo, executionTraceInfo);
            }
        }

        // to provide one point of control for logging
        if (logger_ != null)
            logger_.logp(java.util.logging.Level.FINE, DataLogger.getShortName(this), "addStatementNode", "Captured " + sqlType + " statement: " +
                    sqlString);

        // A new statement starts with executionCount 1; incrementExecutionCountAndMRI raises it on
        // later runs.
        Element captureStatistics = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("captureStatistics");
        stmtMetaData.appendChild(captureStatistics);

        Element executionCount = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("executionCount");
        executionCount.setTextContent("1");
        captureStatistics.appendChild(executionCount);

        Element processedSQL = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("processedSql");
        if (autoGenSql != null)
        {
            processedSQL.setTextContent(autoGenSql);
        }
        stmtMetaData.appendChild(processedSQL);

        stmtElem.appendChild(stmtMetaData);

        // add auto generate keys
        if (stmtKey.getAutoGenKeyColNames() != null)
        {
            // Column names, indexes and the indicator come from the key, so they match what
            // initializeSqlStatementKeyListAndInfoMap reads to rebuild an equal key.
            String[] colArray = stmtKey.getAutoGenKeyColNames();
            Element colNames = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("autoGeneratedColumnNames");
            if (colArray != null)
            {
                for (String element : colArray)
                {
                    Element colName = (Element) xmlFileHelper_
                    .getXmlDocument().createElement(
                            "columnName");
                    colName.setTextContent(element);
                    colNames.appendChild(colName);
                }
            }
            stmtDesc.appendChild(colNames);
        }

        // AutoGen Col indexes.
        if (stmtKey.getAutoGenKeyColIndexes() != null
                && stmtKey.getAutoGenKeyColIndexes().length > 0)
        {
            // Index elements are written only for a non-empty index array, while the names
            // container is written for any non-null names array.
            int[] colArray = stmtKey.getAutoGenKeyColIndexes();
            Element colIndexes = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("autoGeneratedColumnIndexes");
            if (colArray != null)
            {
                for (int element : colArray)
                {
                    Element colIndex = (Element) xmlFileHelper_
                    .getXmlDocument().createElement(
                            "columnIndex");
                    colIndex.setTextContent(String.valueOf(element));
                    colIndexes.appendChild(colIndex);
                }
            }
            stmtDesc.appendChild(colIndexes);
        }

        // Return indicator
        if (stmtKey.getAutoGenKeyIndicator() != 0)
        {
            // An indicator of 0 is not written; the readers treat a missing indicator as 0.
            Element colIndicator = (Element) xmlFileHelper_.getXmlDocument()
            .createElement("autoGeneratedcolumnIndicator");
            colIndicator.setTextContent(stmtKey.getAutoGenKeyIndicator()
                    + "");
            stmtDesc.appendChild(colIndicator);
        }
        // set the value of SQL Index attribute
        sqlIndex_ ++; 
        // Ids continue from the reloaded lastSqlIndex, so a record that says 7 gives this
        // statement id 8, and the record is updated to match.
        stmtElem.setAttribute("id",String.valueOf(sqlIndex_));
        // update the capture record element with current index, and non-parameterized sql count
        getCaptureRecord().setAttribute("lastSqlIndex", String.valueOf(sqlIndex_));
        getCaptureRecord().setAttribute("nonParameterizedSqlCount", String.valueOf(nonParameterizeSqlCount_));

        // The statement goes into the last statements element in document order, which is the one
        // in this session's statementSet appended at the end of the root.
        NodeList statementsList = ((Element) xmlFileHelper_.getRootElement())
        .getElementsByTagName("statements");
        statementsList.item(statementsList.getLength() - 1)
        .appendChild(stmtElem);
    }
    
    //function to store stack trace hash codes for comparision
    private void createAndStoreHashCode(int sqlIndex, String[][] definitionTraceInfo, String[][] executionTraceInfo) {
        // Map keys are the decimal text of the position, matching the keys written by
        // initializeTraceList and read by countDefinitionTraces and countExecutionTraces.
        String index = new String(String.valueOf(sqlIndex));
        int code;
        if(definitionTraceInfo != null){
            code = createHashCode(definitionTraceInfo);
            // The first code for a position starts a new list and later codes are appended, so the
            // list size is the number of traces recorded.
            if(defTraceMap_.get(index) == null) {
                ArrayList list = new ArrayList();
                list.add(code);
                defTraceMap_.put(index, list);
            }
            else {
                defTraceMap_.get(index).add(code);
            }
        }
        if(executionTraceInfo != null){
            code = createHashCode(executionTraceInfo);
            if(exeTraceMap_.get(index) == null) {
                ArrayList list = new ArrayList();
                list.add(code);
                exeTraceMap_.put(index, list);
            }
            else {
                exeTraceMap_.get(index).add(code);
            }
        }
    }
    
    /**
     * Loads the hash codes of the stack traces of the existing statements
     * into the trace maps
     * @param connProxyHandler
     */
    private void initializeTraceList(ConnectionProxyHandler connProxyHandler) 
    {    int i;
    
        // Runs only in capture mode 5, before the key list is built; position i in this
        // document-order list becomes the map key.
        NodeList nodelist = (NodeList) ((Element) xmlFileHelper_
                .getRootElement())
                .getElementsByTagName("statement");
        
        for (i = 0; i < nodelist.getLength(); i++){
            
           Element traceInfo = (Element) ((Element) nodelist.item(i))
                    .getElementsByTagName("traceInfo").item(0);
          
            ArrayList hashCodeList = null;
            // A statement without traceInfo gets no map entry, so its counts read as 0; a
            // traceInfo lacking one of the two containers leaves only that map without an entry.
            if(traceInfo != null){
                
                Element defTrace = (Element) ((Element) nodelist.item(i))
                        .getElementsByTagName("sqlDefinitionStackTraces")
                        .item(0);
                if(defTrace != null){
                    NodeList defTraceList = defTrace
                        .getElementsByTagName("trace");
     
                    // Stored traces go through the same depth and package filtering that new
                    // traces get before being hashed, so one call path yields one code.
                    hashCodeList = createHashCodeList(connProxyHandler, defTraceList);   
                 
                    defTraceMap_.put(new String(String.valueOf(i)), hashCodeList);
                }
     
                Element exeTrace = (Element) ((Element) nodelist.item(i))
                        .getElementsByTagName("sqlExecutionStackTraces")
                        .item(0);
                if(exeTrace != null) {
                    NodeList exeTraceList = exeTrace
                        .getElementsByTagName("trace");
     
                    hashCodeList = createHashCodeList(connProxyHandler, exeTraceList); 
                    exeTraceMap_.put(new String(String.valueOf(i)), hashCodeList);
                }
            }
        }
    }
   /**
     * Creates a list of hash codes for the stack traces
     * @param connProxyHandler
     * @param traceList
     * @return list of hash codes
     */
    private ArrayList createHashCodeList(ConnectionProxyHandler connProxyHandler, NodeList traceList) {    
        int k,j;
        ArrayList hashCodeList;
            // When the stored count already reaches the maximum (-1 means none), the list holds
            // one 0 per trace. Only its size matters, since captureTrace and
            // captureBatchingExecutionTrace stop before comparing once the size reaches the
            // maximum.
            if(connProxyHandler.getMaxStackTracesCaptured() != -1 && traceList.getLength() >= connProxyHandler.getMaxStackTracesCaptured()){
                //the maximum is already reached, so only the count matters
                hashCodeList = new ArrayList();
                for(int temp = 0; temp<traceList.getLength(); temp++){ 
                    hashCodeList.add(0);     
                }        
            }
            else{
                hashCodeList = new ArrayList();
                for(k=0;k< traceList.getLength();k++){ 
                
                    NodeList traceEntryList = ((Element)traceList.item(k))
                        .getElementsByTagName("traceEntry");
                    // Each traceEntry becomes one row of six fields in the order
                    // createMultiplStackTraceElement writes them; a missing attribute reads as an
                    // empty string.
                    String[][] traceInfo = new String[traceEntryList.getLength()][6];
                    String str = "";
                    for(j=0; j<traceEntryList.getLength(); j++){
                        traceInfo[j][0] = ((Element)traceEntryList.item(j)).getAttribute("classFile");
                        traceInfo[j][1] = ((Element)traceEntryList.item(j)).getAttribute("containingPkg");
                        traceInfo[j][2] = ((Element)traceEntryList.item(j)).getAttribute("fileName");
                        traceInfo[j][3] = ((Element)traceEntryList.item(j)).getAttribute("isNative");
                        traceInfo[j][4] = ((Element)traceEntryList.item(j)).getAttribute("lineNo");
                        traceInfo[j][5] = ((Element)traceEntryList.item(j)).getAttribute("method");
                    }
                    
                    // Filtering happens when the stored trace is deeper than the depth limit or a
                    // prefix list exists; with prefixes the depth is not applied, and without them
                    // the first depth rows are kept.
                    if((connProxyHandler.getStackTraceDepth()!= -1&& traceInfo.length>connProxyHandler.getStackTraceDepth()) || connProxyHandler.getPackagePrefixArray() != null)
                        traceInfo = removePackageNotRequiredFromTraceInfo(traceInfo, connProxyHandler.getPackagePrefixArray(), connProxyHandler.getStackTraceDepth());  
                    // A trace left empty by the prefix filter yields null and adds no code, so the
                    // list can be shorter than the number of stored traces.
                    if(traceInfo != null)
                    {    
                        int code = createHashCode(traceInfo);
                        hashCodeList.add(code);
                    }
                }
            } 
            return hashCodeList;
    }

    
    /**
     * This method goes over the statement nodes in the captured dom, fills
     * the list of statement keys and populates the statement info map.
     */
    private void initializeSqlStatementKeyListAndInfoMap(boolean dynReplace) throws SQLException
    {

        SqlStatementKey stmtKey = null;
        NodeList nodelist = null;
        String cursorName = null;
        // Counters in the capture record are restored only when the document has at least one
        // statementSet.
        nodelist = (NodeList) ((Element) this.xmlFileHelper_.getRootElement())
        .getElementsByTagName("statementSet");
        if (nodelist != null && nodelist.getLength() > 0)
        {
           // The record must already have been set by setCaptureRecord, which
           // initStaticProfileCaptureHelper does just before this call.
           Element captureRecord = getCaptureRecord();
           String index =captureRecord.getAttribute(
                    "lastCursorIndex");
           // An empty or missing lastCursorIndex leaves lastCursorNdx_ at 0.
           if (index != null && index.length() > 0)
           {
               lastCursorNdx_ = Integer.parseInt(index);
           }           
           
           String lastSqlIndex = captureRecord.getAttribute(
                    "lastSqlIndex");
           if (lastSqlIndex != null && lastSqlIndex.length() > 0)
           {
               sqlIndex_ = Integer.parseInt(lastSqlIndex);
           }
           
           //will be using this count in the context of dynamic SQL Replacement 
           String nonParameterizedSqlCount = captureRecord.getAttribute("nonParameterizedSqlCount");
           // When nonParameterizedSqlCount is stored, the not-captured counter is reset to 0 in
           // both the field and the record, starting a fresh count for this session.
           if(nonParameterizedSqlCount != null && nonParameterizedSqlCount.length() >0)
           {
               nonParameterizeSqlCount_ = Integer.parseInt(nonParameterizedSqlCount);
               nonCapturedNonParameterizeSqlCount_ = 0;
               captureRecord.setAttribute("nonCapturedNonParameterSqlCount", String.valueOf(nonCapturedNonParameterizeSqlCount_));
           }
        }
       // fill the map and add STMT keys to the list of STMT keys
        nodelist = (NodeList) ((Element) this.xmlFileHelper_.getRootElement())
        .getElementsByTagName("statement");
        // On the load path the list is created here; a new document already has one.
        if (sqlStmtKeyList_ == null)
        {
            sqlStmtKeyList_ = new ArrayList<SqlStatementKey>();
        }
        // Each statement element, in document order, yields one key appended to the list, keeping
        // list positions equal to document positions.
        if (nodelist != null && nodelist.getLength() > 0)
        {
            int rsType = ResultSet.TYPE_FORWARD_ONLY;
            int rsConcurrency = ResultSet.CONCUR_READ_ONLY;
            int rsHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
            String tempStr = null;
            String sqlStr = null; 
            int[] autoGenColNdx = null;
            String[] agColNames = null;
            int agColIndicator = 0;
            for (int i = 0; i < nodelist.getLength(); i++)
            {
                tempStr = null;
                autoGenColNdx = null;
                agColNames = null;
                agColIndicator = 0;
                rsType = ResultSet.TYPE_FORWARD_ONLY;
                rsConcurrency = ResultSet.CONCUR_READ_ONLY;
                rsHoldability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

                Element stmtRecordElement = (Element) nodelist.item(i);
                Element stmtDesc = null;
                Element statementAttribute = null;
                Element autoGeneratedColumns = null;
                Element autoGeneratedIndexes = null;
                Element autoGeneratedIndicator = null;

                // Every statement must have a statementDescriptor with a prepareSql child; its
                // text is the SQL part of the key.
                stmtDesc = (Element) stmtRecordElement
                .getElementsByTagName("statementDescriptor")
                .item(0);
                statementAttribute = (Element) stmtRecordElement
                .getElementsByTagName("statementAttributes").item(
                        0);
                autoGeneratedColumns = (Element) stmtRecordElement
                .getElementsByTagName(
                        "autoGeneratedColumnNames").item(
                                0);
                autoGeneratedIndexes = (Element) stmtRecordElement
                .getElementsByTagName(
                        "autoGeneratedColumnIndexes").item(
                                0);
                autoGeneratedIndicator = (Element) stmtRecordElement
                .getElementsByTagName(
                        "autoGeneratedcolumnIndicator")
                        .item(0);
                
                // get statement info
                sqlStr = stmtDesc.getElementsByTagName(
                        "prepareSql").item(0)
                        .getTextContent();

                // get statement attributes
                if (statementAttribute != null)
                {
                    // When statementAttributes is missing, the JDBC defaults stay in the key.
                    tempStr = statementAttribute
                    .getAttribute("resultSetType");
                    if (!tempStr.equals(""))
                    {
                        rsType = getRSType(tempStr);
                    }

                    tempStr = statementAttribute
                    .getAttribute("resultSetConcurrency");
                    if (!tempStr.equals(""))
                    {
                        rsConcurrency = getRSConcurrency(tempStr);
                    }
                    tempStr = statementAttribute
                    .getAttribute("resultSetHoldability");
                    if (!tempStr.equals(""))
                    {
                        rsHoldability = getRSHoldability(tempStr);
                    }

                }
                // 1. Auto Gen indexes
                if (autoGeneratedIndexes != null
                        && autoGeneratedIndexes.hasChildNodes())
                {
                    // Only containers with child nodes are read; each columnIndex text must be an
                    // integer.
                    NodeList list = autoGeneratedIndexes
                    .getElementsByTagName("columnIndex");
                    autoGenColNdx = new int[list.getLength()];
                    for (int j = 0; j < list.getLength(); j++)
                    {
                        autoGenColNdx[j] = Integer
                        .parseInt(list.item(j).getTextContent());
                    }
                }

                // 2. AutoGen Col Names
                if (autoGeneratedColumns != null
                        && autoGeneratedColumns.hasChildNodes())
                {
                    NodeList list = autoGeneratedColumns
                    .getElementsByTagName("columnName");
                    agColNames = new String[list.getLength()];
                    for (int j = 0; j < list.getLength(); j++)
                    {
                        agColNames[j] = list.item(j).getTextContent();
                    }
                }

                // 3. Return indicator
                if (autoGeneratedIndicator != null)
                {
                    // An empty indicator keeps 0, the same value a missing element gives.
                    tempStr = autoGeneratedIndicator.getTextContent();
                    if (!tempStr.equals(""))
                    {
                        agColIndicator = getAutoGenColIndicator(tempStr);
                    }
                }

                // create stmtKey
                stmtKey = SqlStatementKey.generateStmtKey(sqlStr, rsType,
                        rsConcurrency, rsHoldability, agColNames, autoGenColNdx,
                        agColIndicator);

                //handling case of non-parameterized statements whose statement info which contains processedSQL must be
                //updated into the SqlStatementInfoMap
                if(dynReplace && agColNames == null && autoGenColNdx == null && agColIndicator == 0)
                {
                    Element stmtMetaData = (Element) stmtRecordElement
                    .getElementsByTagName("statementMetadata").item(0);
                    NodeList list = stmtMetaData.getElementsByTagName("processedSql");
                    if(list.getLength() > 0){
                        SqlStatementInfo stmtInfo = new SqlStatementInfo();
                        stmtInfo.setProcessedSQL(list.item(0).getTextContent());
                        SqlStatementInfoMap_.put(stmtKey, stmtInfo);                
                    }
                    else
                    {
                        //no processed sql present
                        SqlStatementInfoMap_.put(stmtKey, new SqlStatementInfo());   
                    }                             
                }
                // The key is appended even when an equal key was added before, so list positions
                // keep matching document positions.
                sqlStmtKeyList_.add(stmtKey);
                // statementAttributes must exist here; a non-empty cursor name is set on the entry
                // created above when there is one, so its processedSQL is kept.
                cursorName = statementAttribute.getAttribute("cursorName");
                if(cursorName != null && cursorName.length() > 0){
                    addCursorNameToSqlStmtInfoMap(stmtKey, cursorName);
                }
            }
        }
        // Runs whether or not statements were found; with no stored index the counter starts at 1,
        // and the first name from getCurrentCursorName ends in 2.
        currentCursorNdx_ = lastCursorNdx_ + 1;
    }

    /**
     * @param stmtKey
     *            Statement key
     * @return cursor name of the StatementKey
     */
    public String getQueryCursorName(SqlStatementKey stmtKey)
    {
        // null when the map is empty, has no entry for the key, or the entry has no cursor name.
        if(SqlStatementInfoMap_ != null && SqlStatementInfoMap_.size() > 0){
            SqlStatementInfo sqInfo = (SqlStatementInfo)SqlStatementInfoMap_.get(stmtKey);
            return (sqInfo != null)? sqInfo.getCurorName():null;
        }
        else
            return null;
    }

    /**
     * This function creates the package level elements in the active capture
     * file. It is called when the capture session statement set is first
     * created.
     * 
     * @param statementSetElement
     *            the statementSet element receiving the package element
     */
    private void createPkgLevelElements(Element statementSetElement)
    {
        // Package element of a new statementSet: name, version, collection and bind options start
        // empty, it is marked bindable, and its token is a timestamp of the current time.
        Element pckgElem = (Element) xmlFileHelper_.getXmlDocument()
        .createElement("package");
        final String prefix = "";
        pckgElem.setAttribute("name", prefix);
        pckgElem.setAttribute("isBindable", "true");
        pckgElem
        .setAttribute(
                "consistencyToken",
                StatementDescriptorImpl
                .getTimestampAsString(System
                        .currentTimeMillis()));
        pckgElem.setAttribute("version", prefix);
        pckgElem.setAttribute("collection", prefix);
        pckgElem.setAttribute("bindOptions", prefix);
        statementSetElement.appendChild(pckgElem);
    }

    /**
     * This function creates the meta data elements for parameters and results in
     * the capture file.
     * 
     * @param stmtElem
     *            current statement element
     * @param metaData_
     *            metadata info
     * @param topElementName
     *            parent tag name
     * @param lowerElementName
     *            child element for each MetaData
     * @param resultSetConcurrency
     *            result set concurrency of the statement
     */
    private void createMetaDataElements(Element stmtElem,
            SQLJColumnMetaData metaData_, String topElementName,
            String lowerElementName, int resultSetConcurrency)
    {
        Element metaDataElement = null;
        String attribValueStr = null;
        boolean sqlNameHasDigits;

        // One child element per column or parameter, in index order, under a top element appended
        // to stmtElem at the end.
        Element topElement = (Element) xmlFileHelper_.getXmlDocument()
        .createElement(topElementName);

        // nullables, sqlTypes, sqlPrecisions, sqlScales, sqlCcsids, sqlLengths, sqlxParmmodes and
        // isArray must hold at least columns entries, since they are read without null checks.
        for (int i = 0; i < metaData_.columns; i++)
        {
            metaDataElement = (Element) xmlFileHelper_.getXmlDocument()
            .createElement(lowerElementName);

            // if the parameter name starts with a digit, prepend a "p" to it.
            if (metaData_.sqlNames != null && metaData_.sqlNames[i] != null
                    && metaData_.sqlNames[i].length() != 0)
            {
                sqlNameHasDigits = Character
                .isDigit(metaData_.sqlNames[i].charAt(0));
                // A parameter name starting with a digit gets a p in front, so 1 becomes p1;
                // column names are written unchanged.
                if (sqlNameHasDigits
                        && lowerElementName.equals("parameter"))
                {
                    attribValueStr = "p" + metaData_.sqlNames[i];
                }
                else
                {
                    attribValueStr = metaData_.sqlNames[i];
                }
            }
            else
            {
                attribValueStr = "";
            }
            metaDataElement.setAttribute("columnName",
                    attribValueStr);

            // The label is written for every entry, empty when there is none.
            if (metaData_.sqlLabels != null && metaData_.sqlLabels[i] != null)
            {
                attribValueStr = metaData_.sqlLabels[i];
            }
            else
            {
                attribValueStr = "";
            }
            metaDataElement.setAttribute("columnLabel",
                    attribValueStr);

            // nullable, db2type, precision, scale, ccsid, length, parameterMode and isArray are
            // written for every entry; getMetaData reads them back and uses defaults only when
            // they are absent.
            attribValueStr = Boolean.toString(metaData_.nullables[i]);
            metaDataElement.setAttribute("nullable",
                    attribValueStr);

            attribValueStr = Integer.toString(metaData_.sqlTypes[i]);
            metaDataElement
            .setAttribute("db2type", attribValueStr);

            attribValueStr = Integer.toString(metaData_.sqlPrecisions[i]);
            metaDataElement.setAttribute("precision",
                    attribValueStr);

            attribValueStr = Integer.toString(metaData_.sqlScales[i]);
            metaDataElement.setAttribute("scale",
                    attribValueStr);

            attribValueStr = Integer.toString(metaData_.sqlCcsids[i]);
            metaDataElement.setAttribute("ccsid",
                    attribValueStr);

            attribValueStr = Long.toString(metaData_.sqlLengths[i]);
            metaDataElement.setAttribute("length",
                    attribValueStr);

            attribValueStr = Integer.toString(metaData_.sqlxParmmodes[i]);
            metaDataElement.setAttribute(
                    "parameterMode", attribValueStr);

            attribValueStr = Boolean.toString(metaData_.isArray[i]);
            metaDataElement.setAttribute("isArray",
                    attribValueStr);

            // Optional arrays produce attributes only when non-empty, and the name arrays are also
            // checked per entry, so a null name leaves its attribute out and getMetaData sees it
            // as absent.
            if (metaData_.sqlxUpdatables != null
                    && metaData_.sqlxUpdatables.length > 0)
            {
                attribValueStr = String.valueOf(metaData_.sqlxUpdatables[i]);
                metaDataElement.setAttribute(
                        "updatable", attribValueStr);
            }
            if (metaData_.sqlxParmmodes != null
                    && metaData_.sqlxParmmodes.length > 0)
            {
                attribValueStr = String.valueOf(metaData_.sqlxParmmodes[i]);
                metaDataElement.setAttribute(
                        "parameterMode", attribValueStr);
            }
            if (metaData_.sqlxRdbnams != null
                    && metaData_.sqlxRdbnams.length > 0
                    && metaData_.sqlxRdbnams[i] != null)
            {
                attribValueStr = metaData_.sqlxRdbnams[i];
                metaDataElement.setAttribute(
                        "databaseName", attribValueStr);
            }
            if (metaData_.sqlxSchemas != null
                    && metaData_.sqlxSchemas.length > 0
                    && metaData_.sqlxSchemas[i] != null)
            {
                attribValueStr = metaData_.sqlxSchemas[i];
                metaDataElement.setAttribute(
                        "databaseSchema", attribValueStr);
            }
            if (metaData_.sqlxBasenames != null
                    && metaData_.sqlxBasenames.length > 0
                    && metaData_.sqlxBasenames[i] != null)
            {
                attribValueStr = metaData_.sqlxBasenames[i];
                metaDataElement.setAttribute(
                        "tableName", attribValueStr);
            }
            if (metaData_.sqlxNames != null
                    && metaData_.sqlxNames.length > 0
                    && metaData_.sqlxNames[i] != null)
            {
                attribValueStr = metaData_.sqlxNames[i];
                metaDataElement.setAttribute(
                        "columnNameX", attribValueStr);
            }
            if (metaData_.sqlxOptlcks != null
                    && metaData_.sqlxOptlcks.length > 0)
            {
                attribValueStr = String.valueOf(metaData_.sqlxOptlcks[i]);
                metaDataElement.setAttribute(
                        "optimisticLock", attribValueStr);
            }
            if (metaData_.sqlUnnameds != null
                    && metaData_.sqlUnnameds.length > 0)
            {
                attribValueStr = String.valueOf(metaData_.sqlUnnameds[i]);
                metaDataElement.setAttribute(
                        "unnamedColumn", attribValueStr);
            }

            topElement.appendChild(metaDataElement);
        }

        stmtElem.appendChild(topElement);
    }

    /**
     * get generated cursor name.
     * 
     * @return current cursor
     */
    public synchronized String getCurrentCursorName() {
                
        // Advances before building the name, so with currentCursorNdx_ at 5 this returns the
        // prefix followed by 6 and leaves the counter at 6.
        currentCursorNdx_++;
        return "DB_PDQ_SPC" + currentCursorNdx_;
    }
    
    /**
     * @param sqlIndex
     * @return number of definition traces captured for the statement
     * @throws SQLException 
     */
    public int countDefinitionTraces(int sqlIndex) throws SQLException
    {    
        // Counts the entries stored under the statement's position; a position with no entry
        // counts 0.
        ArrayList list = defTraceMap_.get(new String(String.valueOf(sqlIndex)));
        if(list == null)
            return 0;
        else
            return list.size();
    }

    /**
     * @param sqlIndex
     * @return number of execution traces captured for the statement
     * @throws SQLException 
     */
    public int countExecutionTraces(int sqlIndex) throws SQLException
    {
        ArrayList list = exeTraceMap_.get(new String(String.valueOf(sqlIndex)));
        if(list == null)
            return 0;
        else
            return list.size();
    }

    /**
     * @param newTrace
     * @param sqlIndex
     * @throws SQLException
     */
    public void captureDefinitionTrace(String[][] newTrace, int sqlIndex) throws SQLException
    {
        //captures the definition trace if it was not captured before
        if(newTrace != null) {
            // compareTrace both checks and records: when the trace is new, its hash is added to
            // defTraceMap_ before the element is written, so the count grows by one.
            if(!compareTrace(newTrace, String.valueOf(sqlIndex), defTraceMap_)){           
                // Makes sure traceInfo and sqlDefinitionStackTraces exist under the statement at
                // this position; the new trace element is then appended and the whole document is
                // written.
                Element metaData = findTraceInfoForDefinitionCapture(sqlIndex);

                metaData
                    .getElementsByTagName("sqlDefinitionStackTraces")
                    .item(0).appendChild(createMultiplStackTraceElement(newTrace));
                try
                {
                    xmlFileHelper_.printToFile(xmlFileHelper_.getXmlDocument(), xmlCaptureFile_);
                }
                catch (PrivilegedActionException e)
                {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                            this,
                            Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 10545);
                }
                catch (TransformerException e)
                {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                            this,
                            Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 10546);
                }
                catch (IOException e)
                {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                            this,
                            Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 10547);
                }
            }
        }
    }

    /**
     * @param index
     * @return metadata element
     */
    private Element findTraceInfoForDefinitionCapture(int index) {
        // index is the 0-based position among all statement elements in document order.
        NodeList sqlRecords = (NodeList) xmlFileHelper_.getRootElement()
                .getElementsByTagName("statement");
        Element stmtTrace;
        Element metaData = (Element) ((Element) sqlRecords.item(index))
                .getElementsByTagName("statementMetadata")
                .item(0);
        // Creates traceInfo with only the definition container when it is missing, or adds the
        // container to an existing traceInfo; returns statementMetadata, under which the caller
        // searches for the container.
        stmtTrace = (Element) metaData.getElementsByTagName(
                "traceInfo").item(0);
        //creating a trace info
        if(stmtTrace == null){
            stmtTrace = (Element) xmlFileHelper_.getXmlDocument().createElement(
                    "traceInfo");
            
            Element definitionTraceRecord = (Element) xmlFileHelper_.getXmlDocument().createElement(
                    "sqlDefinitionStackTraces");
            
            stmtTrace.appendChild(definitionTraceRecord);
            
            metaData.appendChild(stmtTrace);
        }

        else //creating the definition trace
        {
            Element definitionTraceRecord = (Element) stmtTrace
                    .getElementsByTagName("sqlDefinitionStackTraces")
                    .item(0);
            
            if(definitionTraceRecord == null){
                definitionTraceRecord = (Element) xmlFileHelper_.getXmlDocument().createElement(
                        "sqlDefinitionStackTraces");
                
                stmtTrace.appendChild(definitionTraceRecord);            
            }
        }
        return metaData;
    }

    /**
     * @param newTrace
     * @param sqlIndex
     * @throws SQLException
     */
    public void captureExecutionTrace(String[][] newTrace, int sqlIndex) throws SQLException
    {
        //captures the execution trace if it was not captured before
        if(newTrace != null) {
            // As with definitions, compareTrace records the hash in exeTraceMap_ when the trace is
            // new.
            if(!compareTrace(newTrace, String.valueOf(sqlIndex), exeTraceMap_)){           
                
                Element metaData = findTraceInfoForExecutionCapture(sqlIndex);

                // The trace element goes under the first sqlExecutionStackTraces below
                // statementMetadata; the whole document is then written, and failures become
                // SQLExceptions with codes 10548 to 10550.
                metaData
                    .getElementsByTagName("sqlExecutionStackTraces")
                    .item(0).appendChild(createMultiplStackTraceElement(newTrace));
                try
                {
                    xmlFileHelper_.printToFile(xmlFileHelper_.getXmlDocument(), xmlCaptureFile_);
                }
                catch (PrivilegedActionException e)
                {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                            this,
                            Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 10548);
                }
                catch (TransformerException e)
                {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                            this,
                            Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 10549);
                }
                catch (IOException e)
                {
                    throw ExceptionFactory.createDataSQLExceptionForOptimizer(
                            this,
                            Messages.getText("ERR_PROFILER_WRITING_TO_CAPTURE_FILE"), null, e, 10550);
                }
            }
        }
    }
    
    /**
     * @param index
     * @return metadata element
     */
    private Element findTraceInfoForExecutionCapture(int index) {
        // Mirror of findTraceInfoForDefinitionCapture for the sqlExecutionStackTraces container.
        NodeList sqlRecords = (NodeList) xmlFileHelper_.getRootElement()
                .getElementsByTagName("statement");
        Element stmtTrace;
        Element metaData = (Element) ((Element) sqlRecords.item(index))
                .getElementsByTagName("statementMetadata")
                .item(0);
        stmtTrace = (Element) metaData.getElementsByTagName(
                "traceInfo").item(0);
        //creating a trace info
        if(stmtTrace == null){
            stmtTrace = (Element) xmlFileHelper_.getXmlDocument().createElement(
                    "traceInfo");
            
            Element definitionTraceRecord = (Element) xmlFileHelper_.getXmlDocument().createElement(
                    "sqlExecutionStackTraces");
            
            stmtTrace.appendChild(definitionTraceRecord);
            
            metaData.appendChild(stmtTrace);
        }

        else //creating the execution trace
        {
            Element definitionTraceRecord = (Element) stmtTrace
                    .getElementsByTagName("sqlExecutionStackTraces")
                    .item(0);
            
            if(definitionTraceRecord == null){
                definitionTraceRecord = (Element) xmlFileHelper_.getXmlDocument().createElement(
                        "sqlExecutionStackTraces");
                
                stmtTrace.appendChild(definitionTraceRecord);            
            }
        }
        return metaData;
    }

    
    /**
     * @param definitionTrace
     * @param executionTrace
     * @param sqlIndex
     * @param depth
     * @param maxStackTraces
     * @param prefixArray
     * @throws SQLException
     */
    public void captureTrace(String[][] definitionTrace, String[][] executionTrace, int sqlIndex, 
            Integer depth, int maxStackTraces, String[] prefixArray) throws SQLException {
        
        //captures the traces while fewer than the maximum have been captured
        if(maxStackTraces == -1 || countDefinitionTraces(sqlIndex) < maxStackTraces)
            captureDefinitionTrace(definitionTrace, sqlIndex);
        
        // Definition and execution traces are limited separately; -1 means no limit, otherwise
        // capture stops once the stored count reaches maxStackTraces.
        if(maxStackTraces == -1 || countExecutionTraces(sqlIndex) < maxStackTraces)
            captureExecutionTrace(executionTrace, sqlIndex);
    }


    /**
     * @param stmtIndexes
     * @param depth
     * @param maxStackTraces
     * @param prefixArray
     * @throws SQLException
     */
    public void captureBatchingExecutionTrace(ArrayList stmtIndexes, Integer depth,
            int maxStackTraces, String[] prefixArray) throws SQLException
    {
        //captures execution trace for the batched statements per execution only adds a trace per batch.
        String[][] multipleTrace = createMultiLevelTraceInfo(depth, prefixArray);
        // The trace is built once before the loop and shared by every statement index of the
        // batch, so each statement gets at most one execution trace per batch.
        for(int i = 0; i < stmtIndexes.size(); i++) {
            // A limit of 0 or a depth of 0 captures nothing; a statement whose count already
            // reaches the limit (unless the limit is -1) is skipped.
            if(maxStackTraces == 0)//don't capture stacktrace
                continue;
            if(maxStackTraces != -1 && countExecutionTraces((Integer)stmtIndexes.get(i))>= maxStackTraces)
                continue;
            if(depth == 0)//no trace entries requested
                continue;
            // Entries of stmtIndexes are Integer positions of statements in document order.
            captureExecutionTrace(multipleTrace, (Integer)stmtIndexes.get(i));
        }
    }
    
    /**
     * Compares the hash code of the new trace with the stored ones and returns
     * true if it matches. If it doesn't, the hash code is added to the list.
     * @param newTrace trace captured at execution
     * @param sqlIndex key to the arraylist map
     * @param map definitionMap or executionMap
     * @return true or false depending on comparision
     */
    public boolean compareTrace(String[][] newTrace, String sqlIndex, HashMap<String, ArrayList> map) {
        
        // Example: for an empty map the key gets the list [code] and false is returned; the same
        // trace again returns true; a different trace is appended and returns false.
        int code = createHashCode(newTrace);
        if(!map.containsKey(sqlIndex))
        {
            ArrayList list = new ArrayList();
            list.add(code);
            map.put(sqlIndex, list); 
            return false;
        }
        else
        {
            // List.contains compares the boxed Integer codes by value.
            if(map.get(sqlIndex).contains(code))
                return true;
            else {
                map.get(sqlIndex).add(code);            
                return false;
            }
        }
    }

   /**
    * Creates a hash code for the stack trace element
    * @param newTrace stack trace
    * @return int hash code 
    */
    private int createHashCode(String[][] newTrace) {
        // Each non-null field is prefixed with its column digit 1 to 6 and all rows are joined;
        // the row Foo, a.b, null, false, 12, run gives 1Foo2a.b4false5126run, and String.hashCode
        // of the whole text is the code.
        String str = "";
        for(String[] element : newTrace) {
            String classFile = element[0];
            if(classFile != null)
                str += "1"+classFile;
            String containingPkg = element[1];
            if(containingPkg != null)
                str += "2"+containingPkg;
            String fileName = element[2];
            if(fileName != null)
                str += "3"+fileName;
            String isNative = element[3];
            if(isNative != null)
                str += "4"+isNative;
            String lineNo = element[4];
            if(lineNo != null)
                str += "5"+lineNo;
            String method = element[5];
            if(method != null)
                str += "6"+method;                
        }
        return str.hashCode();
    }

    /**
     * @param traceInfo
     * @return a element containing stack trace info
     */
    private Element createMultiplStackTraceElement(String[][] traceInfo) {
        // Writes one trace element with a traceEntry per row; the attribute order follows the
        // six-column layout used by createHashCode and createHashCodeList.
        Element trace = null;
        trace = (Element) xmlFileHelper_.getXmlDocument().createElement("trace");
        for (String[] element : traceInfo)
        {
            Element traceEntry = (Element) xmlFileHelper_.getXmlDocument()
                    .createElement("traceEntry");

            traceEntry.setAttribute("classFile", element[0]);
            traceEntry.setAttribute("containingPkg", element[1]);
            traceEntry.setAttribute("fileName", element[2]);
            traceEntry.setAttribute("isNative", element[3]);
            traceEntry.setAttribute("lineNo", element[4]);
            traceEntry.setAttribute("method", element[5]);
            trace.appendChild(traceEntry);
        }
        return trace;
    }

    /**
     * This function, when given a depth value for the trace, returns a String[][] depicting
     * the trace information with all the trace entries and their related info. 
     * @param traceDepth 
     * @param prefixArray
     * @return StackTrace info for depth being specified.
     */
    public String[][] createMultiLevelTraceInfo(Integer traceDepth, String[] prefixArray)
    {
         
         // The exception is thrown and caught only to obtain the current call stack, whose index 0
         // is this method.
         Exception exp = null;
         StackTraceElement[] stElem = null;
         try {
             throw new Exception("pureQuery Stack");
         } catch (Exception e) {
             exp = e;
             stElem = exp.getStackTrace();

             // The indexes run from the outermost frame inward and end at the $Proxy frame that
             // calls into a wrapper package; see getIndexesforTraceCapture.
             List<Integer> listOfTraceEntries = getIndexesforTraceCapture(stElem);
             
             int numberOfEntries = listOfTraceEntries.size();
             String pkgName = null;
             String className = null;
             String fileName = null;
             // A depth of -1, or one larger than the number of collected frames, takes all of
             // them; 6 collected frames with depth 3 give the transition row plus the two frames
             // just outside it.
             int trcDepth = 0;
             
             //traceDepth = -1 or a value greater than numberOfEntries
             //implies all trace entries being captured.
             if(traceDepth > numberOfEntries || traceDepth == -1)
                 trcDepth = numberOfEntries;
             else
                 trcDepth = traceDepth;
             
             String[][] traceInfo = new String[trcDepth][6];
             
             //fill in data starting from the outermost entry of the collected
             //stack trace entries; the first entry is the $Proxy transition

             int loopIndex = numberOfEntries - 1;
             // The last list element is the $Proxy frame, so rows are filled starting from it and
             // moving outward toward the entry point.
             int traceEntryIndex = 0;
             int i = 0;
             
             // Row 0 always describes the call into the proxy when the depth is positive; a depth
             // of 0 returns an empty array.
             if(trcDepth > 0) 
             {
                 setupTransitionEntry(traceInfo, traceEntryIndex, listOfTraceEntries.get(loopIndex), stElem);
                 traceEntryIndex ++;
                 loopIndex --;
             }

             for (; (traceEntryIndex < trcDepth); traceEntryIndex++) 
             {     
                 
                 // Each later row is the next frame further out; class and package are split at
                 // the last dot, and a class without a package gets an empty package.
                 i = listOfTraceEntries.get(loopIndex); 
                 
                 String fullName = stElem[i].getClassName();
                 
                 int index = fullName.lastIndexOf('.');
                 
                 if(fullName != null)
                 {
                     if(index != -1)
                         className = fullName.substring(index+1);
                     else
                         className = fullName;

                 }
                 if(className != null)
                 {
                     if(index != -1)
                         pkgName = fullName.substring (0, index);
                     else
                         pkgName = "";
                     
                     traceInfo[traceEntryIndex][0] = className;
                     traceInfo[traceEntryIndex][1] = pkgName;
                 }
                 // A missing source file name is stored as Unknown Source.
                 fileName = stElem[i].getFileName();
                 if(fileName == null)
                     traceInfo[traceEntryIndex][2] = "Unknown Source"; 
                 else
                     traceInfo[traceEntryIndex][2] = fileName;
                 // Line number 0 and native frames store an empty line number; other line numbers
                 // are stored as text.
                 if(stElem[i].getLineNumber() == 0 || stElem[i].isNativeMethod() == true){
                     traceInfo[traceEntryIndex][4] = "";
                 }
                 else
                     traceInfo[traceEntryIndex][4] = ""+stElem[i].getLineNumber();
                 
                 traceInfo[traceEntryIndex][3] = ""+stElem[i].isNativeMethod();
                 if(stElem[i].getMethodName()!= null){
                     traceInfo[traceEntryIndex][5] = stElem[i].getMethodName();
                 }
                 
                 // if the package is that of a wrapper, then no source info is needed.
                 if(pkgName.startsWith("com.ibm.pdq.runtime.internal.wrappers") || pkgName.startsWith("com.ibm.pdq.cmx.internal.wrappers")){
                     // Frames in the two wrapper packages lose file name and line number, so their
                     // rows carry no source position.
                     traceInfo[traceEntryIndex][2] = "Unknown Source";
                     traceInfo[traceEntryIndex][4] = ""; 
                 }                                    
                 
                 loopIndex--;
             }
             
             // With prefixes, rows from the listed packages are filtered out, and the result is
             // null when no row remains.
             if(prefixArray!= null)
                 traceInfo = removePackageNotRequiredFromTraceInfo(traceInfo, prefixArray, trcDepth);
             
             return traceInfo;
         }
    }


    /**
     * @param traceInfo
     * @param traceEntryIndex
     * @param stackTraceEntry
     * @param stElem
     */
    private void setupTransitionEntry(String[][] traceInfo, int traceEntryIndex,
            int stackTraceEntry, StackTraceElement[] stElem)
    {
        // Builds the first row from two frames: class, package, file, line and native flag come
        // from the frame one step inside the $Proxy frame, and the method name from the $Proxy
        // frame itself.
        String pkgName = null;
        String className = null;

        // stackTraceEntry is the $Proxy frame's index from getIndexesforTraceCapture; the frame at
        // that index minus one is the one it called.
        StackTraceElement proxyEntry = stElem[stackTraceEntry];
        //we have the $Proxy entry at stackTraceEntry, so get the invoke()
        //entry at stackTraceEntry -1
        StackTraceElement invokeEntry = stElem[stackTraceEntry -1];

        String fullName = invokeEntry.getClassName();
      
        int index = fullName.lastIndexOf('.');

        if(fullName != null)
        {
            if(index != -1)
                className = fullName.substring(index+1);
            else
                className = fullName;
        }
        if(className != null)
        {
            if(index != -1)
                pkgName = fullName.substring (0, index);
            else
                pkgName = "";

            traceInfo[traceEntryIndex][0] = className;
            traceInfo[traceEntryIndex][1] = pkgName;
        }

       
        String fileName = invokeEntry.getFileName();
        if(fileName == null)
            traceInfo[traceEntryIndex][2] = "Unknown Source"; 
        else
            traceInfo[traceEntryIndex][2] = fileName;
        if(invokeEntry.getLineNumber() == 0 || invokeEntry.isNativeMethod() == true){
            traceInfo[traceEntryIndex][4] = "";
        }
        else
            traceInfo[traceEntryIndex][4] = ""+invokeEntry.getLineNumber();
        
        traceInfo[traceEntryIndex][3] = ""+invokeEntry.isNativeMethod();
        if(proxyEntry.getMethodName()!= null){
            traceInfo[traceEntryIndex][5] = proxyEntry.getMethodName();
        }
        
        // if the package is that of a wrapper, then no source info is needed.
        if(pkgName.startsWith("com.ibm.pdq.runtime.internal.wrappers") || pkgName.startsWith("com.ibm.pdq.cmx.internal.wrappers")){
            // Same wrapper-package rule as the other rows.
            traceInfo[traceEntryIndex][2] = "Unknown Source";
            traceInfo[traceEntryIndex][4] = ""; 
        } 
       
    }

    /**
     * @param traceInfo
     * @param prefixArray
     * @param traceDepth
     * @return stack trace info that has the entries corresponding to packages filtered out
     */
    private String[][] removePackageNotRequiredFromTraceInfo(String[][] traceInfo, String[] prefixArray,
            int traceDepth)
    { 
        // Nulls out rows whose package starts with a listed prefix, then copies the remaining rows
        // into a new array; the incoming array is changed in place.
        int length = 0;
        boolean firstPkgExcluded = false;
        String pkgName;
        String[] ele = null;
          
        // When the leading rows are excluded, the last of them is kept just before the first kept
        // row. With packages x, x, a, x, a and prefix x, rows 2, 3 and 5 remain, so length is 3.
        if(prefixArray != null){
            pkgName = traceInfo[0][1];
            if(!checkIfPackageRequired(pkgName, prefixArray)){
                firstPkgExcluded = true;
                ele = traceInfo[0];
                traceInfo[0] = null;
            }
            else
                length++;
            for(int i = 1; i < traceInfo.length; i++){
                pkgName = traceInfo[i][1];
                if(prefixArray == null)
                    length++;
                else if(!checkIfPackageRequired(pkgName, prefixArray)){
                    // ele follows the latest excluded row only while no row has been kept yet.
                    if(firstPkgExcluded)
                        ele = traceInfo[i];
                    traceInfo[i] = null;
                }
                else{
                    if(firstPkgExcluded){
                        firstPkgExcluded = false;
                        // That excluded row goes into the slot just before the first kept row, a
                        // slot nulled earlier, so the copy loop picks it up in order.
                        traceInfo[i-1] = ele;
                        length++;
                    }
                    length++;
                }
            }
        }
        else
            length = traceDepth;
        // null means no row survived; callers treat a null trace as nothing to store or hash.
        if(length == 0)
            return null; //This is if there is no trace entry present with the prefix.
        else{
            // Without prefixes, length is traceDepth and only the first traceDepth rows are
            // copied, so 10 rows with depth 5 keep the first 5.
            String[][] newTrace = new String[length][6];
            int j=0;
            for(int i = 0; i< traceInfo.length && j < length; i = i+1){
                if(traceInfo[i] != null)
                {
                    newTrace[j] = traceInfo[i];
                    j++;
                }
            }
            return newTrace;
        }   
    }

    /**
     * checks if a trace entry is required based on the prefixArray provided.
     * if the prefix contains the package, then the trace entry is not included in returned trace
     * @param pkgName
     * @param prefixArray
     * @return true if the package is not present in the prefix array, else returns false
     */
    private boolean checkIfPackageRequired(String pkgName, String[] prefixArray) {
        // Both sides get a trailing dot so prefixes match whole package segments: prefix a.b
        // matches a.b and a.b.c but not a.bc.
        String dotPkgName;
        if(pkgName.endsWith("."))
            dotPkgName = pkgName;
        else
            dotPkgName = pkgName+".";
        for(String element : prefixArray){
            String dotString;
            if(element.endsWith("."))
                dotString = element;
            else
                dotString = element+".";
            
            if(dotPkgName.startsWith(dotString))
                return false;
        }
        // Returns false as soon as one prefix matches; true means the row is kept.
        return true;
    }

    /**
     * Walks from the outermost frame (the last index) inward, adding each index, until it reaches
     * a frame whose class name contains $Proxy and whose next inner frame is in a wrapper package;
     * that index is added and the walk ends. With 10 frames and such a proxy at 4, the list is 9,
     * 8, 7, 6, 5, 4.
     */
    public static List<Integer> getIndexesforTraceCapture(StackTraceElement[] stElem)
    {
        List<Integer> list = new ArrayList<Integer>();
        
        for (int index = stElem.length - 1; index >= 0; index --){
            if( stElem[ index ].getClassName().contains("$Proxy") && 
                   ( stElem[ index - 1 ].getClassName().startsWith( "com.ibm.pdq.runtime.internal.wrappers" ) ||
                     stElem[ index - 1 ].getClassName().startsWith( "com.ibm.pdq.cmx.internal.wrappers" ) ) ) {
                       list.add(index);
                       // Setting the index to -1 ends the loop once the proxy frame has been
                       // added.
                       index = -1;
            }
            else
                 list.add(index);  
        } 
        return list;
    }

    
    /**
     * Returns the index of the frame just outside the first matching $Proxy frame found from the
     * outermost end, so a proxy at 4 gives 5; returns 0 when none is found.
     */
    public static int returnIndexForLogging(StackTraceElement[] stElem)
    {        
        for (int index = stElem.length - 1; index >= 0; index --){
            if( stElem[ index ].getClassName().contains("$Proxy") &&         
            ( stElem[ index - 1 ].getClassName().startsWith( "com.ibm.pdq.runtime.internal.wrappers" ) ||
            stElem[ index - 1 ].getClassName().startsWith( "com.ibm.pdq.cmx.internal.wrappers" ) ) )
                return index+1;
        }
        return 0;
    }
    
    /**
     * Per-statement data held in SqlStatementInfoMap_: the cursor name recorded at capture or
     * load, and the processed SQL read for dynamic replacement.
     */
    class SqlStatementInfo {
        
        String cursorName_ = null;
        String processedSQL_ = null;
        
        public SqlStatementInfo(){
            
        }
        public String getCurorName(){
            return cursorName_;
        }
        
        public void setCursorName(String cursorName){
            cursorName_ = cursorName;
        }
        public void setProcessedSQL(String processedSQL){
            processedSQL_ = processedSQL;
        }
        public String getProcessedSQL(){
            return processedSQL_ ;
        }        
    }
    /**
     * @param count
     */
    public void UpdateNonParameterizedSqlCountNotCaptured(int count){
        // Writes the count into the capture record and rewrites the file; write failures are
        // printed to standard error rather than thrown, so callers continue.
        Element captureRecord = getCaptureRecord();
        captureRecord.setAttribute("nonCapturedNonParameterSqlCount", String.valueOf(count));
        try
        {
            // Write the content into the file
            xmlFileHelper_.printToFile(xmlFileHelper_.getXmlDocument(), xmlCaptureFile_);
        }
        catch (PrivilegedActionException e)
        {
            e.printStackTrace();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @param captureElement
     */
    public void setCaptureRecord(Element captureElement) {
        // Must be set before any capture or counter load, since those read and update this record.
        captureElement_ = captureElement;        
    }
    public Element getCaptureRecord() {
        return captureElement_;        
    }

    public BindMetaDataInfo getBindMetaDataInfo(){
        return bindMetaDataInfo_;
    }

    /**
     * Only the first call builds the object and reads database metadata from conn; later calls
     * keep it whatever connection they pass.
     */
    public void setBindMetaDataInfo(Connection conn) throws SQLException{
        if(bindMetaDataInfo_ == null){
            bindMetaDataInfo_ = new BindMetaDataInfo(null, false, null);
            //Initialize the bind metadata object
            bindMetaDataInfo_.setDatabaseMetaData(conn);          
        }
    }
    
    /**
     * Exact, case-sensitive match on the eight DDL keywords, so CREATE gives true and create gives
     * false.
     */
    public static boolean isDDLStatementTag(String ddlStmt){
        if("CREATE".equals(ddlStmt) || "DROP".equals(ddlStmt) || "ALTER".equals(ddlStmt) || 
                "GRANT".equals(ddlStmt) || "REVOKE".equals(ddlStmt) || "COMMENT".equals(ddlStmt) ||
                "LABEL".equals(ddlStmt) || "RENAME".equals(ddlStmt))          
            return true;
        else 
            return false;
    }
    /**
     * Enum form of the same eight types; addStatementNode uses it to mark them not bindable.
     */
    public static boolean isDDLStatementTag(SqlStatementType ddlStmt){
        switch(ddlStmt){
        case CREATE:
        case DROP:
        case ALTER:
        case GRANT:
        case REVOKE:
        case COMMENT:
        case LABEL:
        case RENAME:
            return true;
        default:
            return false;
        }
    }

    /**
     * 
     * @param stmtKey
     * @return Processed SQL string for the statement key provided
     */
    public String getProcessedSQL(SqlStatementKey stmtKey){
        // Returns null when no entry exists; an entry made only by addCursorNameToSqlStmtInfoMap
        // also has null processed SQL.
        SqlStatementInfo stmtInfo = (SqlStatementInfo)SqlStatementInfoMap_.get(stmtKey);
        if(stmtInfo != null)            
            return stmtInfo.getProcessedSQL();        
        else
            return null;
    }

    private static InputStream getResourceAsInputStreamUseBinderClassLoader(
            String resourceName) {

        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package and returns null when nothing is found.
        return StaticProfileCaptureHelper.class
        .getResourceAsStream(resourceName);
    }

    /**
     * Wraps the lookup for AccessController.doPrivileged, which getXmlCaptureFileOrStream uses
     * under a security manager.
     */
    private static final PrivilegedAction<InputStream> getResourceAsInputStreamUseBinderClassLoaderPriv(
            final String resourceName) {
        return new PrivilegedAction<InputStream>() {

            public InputStream run() {
                return getResourceAsInputStreamUseBinderClassLoader(resourceName);
            }
        };
    }

}
