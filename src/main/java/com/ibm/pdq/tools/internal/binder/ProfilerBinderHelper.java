/*
 * Reads a pureQueryXML file into a DOM, picks the statement sets that can be bound, and turns each
 * chosen set's statements into parallel per-section lists of section numbers, bind text,
 * host-variable descriptions, statement ids and original SQL, which it hands to a
 * BindMetaDataInfo. loadData must run first: it loads the document, records file-level failures in
 * BindMetaDataInfo and fills the list of bindable set indexes. A caller then passes each index
 * from getBindablePkgList to loadDataForNextPackage, which needs the connection given to
 * setBindConnection. populateData filters statements, builds host-variable metadata with an
 * indicator slot per value, and dispatches to buildCursorEntry or buildNonCursorEntry; the latter
 * adds reserved sections for multi-row INSERT and MERGE. saveData writes the DOM, possibly
 * rewritten by singleton detection, back to the path it was read from.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.SQLJColumnMetaData;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.FileLoader;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.db.db2.DB2StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.StatementUtilities;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.binder.parser.ISQLParser;
import com.ibm.pdq.tools.internal.binder.parser.SQLParserFactory;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Class ProfilerBinderHelper - data structure representing a Java object that is defined to do static sql binds for pureQueryXML files
 *
 */
public class ProfilerBinderHelper {
  
  /**
   * Every statementSet element of the loaded document, in document order; the entries of
   * bindablePkgIndex_ index into this list, so it must not change between loadData and the later
   * loadDataForNextPackage calls.
   */
  private NodeList statementSetList_ = null;
  /**
   * Taken from the artifact name; used both to locate the input and as the file that saveData
   * overwrites.
   */
  private String pureQueryXmlFilePath_ = null;

  /**
   * Created by loadData; until then saveData writes nothing and getXmlHelper returns null.
   */
  private XmlFileHelper xmlHelper_;
  
  /**
   * Positions in statementSetList_ of the sets that passed loadData's filters, in document order.
   */
  private ArrayList<Integer> bindablePkgIndex_ = new ArrayList<Integer>();
  
  /**
   * This list, bindStatementsIncludesReservedSections_, bindSectionNum_, hostVariableInfo_ and
   * sqlId_ are recreated by initialize for each package and grow in lockstep, so entry n of each
   * describes the same bind section; here each section keeps the prepareSql text of its statement,
   * and a reserved section repeats its parent's text.
   */
  private ArrayList<String> originalSqlStmtList_;
  /**
   * Final bind text per section: the statement's own section first, followed by any reserved
   * sections created for it.
   */
  private ArrayList<String> bindStatementsIncludesReservedSections_;
  /**
   * Section numbers, one per entry of the other per-section lists; reserved sections follow their
   * parent's number.
   */
  private ArrayList<Integer> bindSectionNum_;
  /**
   * One host-variable description per section, holding value/indicator pairs; a reserved section's
   * description also has a trailing numRows slot.
   */
  private ArrayList<SQLJColumnMetaData> hostVariableInfo_;
  /**
   * Used for nativeSQL conversion, for the user name fallback in getTableQualifier and for the
   * singleton parser's database metadata; it must be set before loadDataForNextPackage.
   */
  private DB2Connection bindConn_;

  /**
   * The current package's bindOptions attribute, assigned in loadDataForNextPackage before
   * populateData so that getTableQualifier can look for a QUALIFIER option.
   */
  private String storedBindOptions_;

  /**
   * Set by appendCursorAttributes from the statement's prepareOptions and read straight afterwards
   * in buildCursorEntry when choosing between FOR UPDATE and FOR READ ONLY.
   */
  private boolean prepareOptionReadOnly_;

  /**
   * The id attribute of the statement behind each section; reserved sections repeat their parent's
   * id.
   */
  private ArrayList<String> sqlId_;

  /**
   * Describes where the input was found; it also receives any class-path stream and is passed to
   * printToFile when saving.
   */
  private CentralStoreKey xmlKey_;
  
  /**
   * Created on the first parser-based singleton check and kept for later packages.
   */
  private ISQLParser sqlParser_;
  
  
  /**
   * Writes the DOM held by xmlHelper_ over pureQueryXmlFilePath_ as UTF-8, including any rowType
   * changes made by singleton detection; it does nothing if loadData never created the helper.
   */
  public void saveData() throws Exception {
    if (xmlHelper_ != null) {
      BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(pureQueryXmlFilePath_), "UTF-8"));
      xmlHelper_.printToFile(xmlHelper_.getXmlDocument(), xmlKey_, bufWriter);
    }
  }

  /**
   * Loads the file and selects the statement sets to bind. Problems with the file's content are
   * recorded as a FAILURE in bindMetaDataInfo instead of being thrown, and the return value is
   * false exactly when the recorded result is FAILURE; an SQLException raised while reading
   * becomes a runtime exception. On success bindablePkgIndex_ lists the sets for
   * loadDataForNextPackage.
   */
  public boolean loadData(ArtifactOptionsSet artifactOptionsSet, BindMetaDataInfo bindMetaDataInfo) {
    pureQueryXmlFilePath_ = artifactOptionsSet.getArtifactName();
    try {
      xmlHelper_ = new XmlFileHelper(null);
      
      xmlKey_ = new CentralStoreKey(pureQueryXmlFilePath_,
                                                      null, // check current directory
                                                      false, // isOutputWriter
                                                      null); // schema
      // When no file exists at the path, the same name is retried as a class-path resource and the
      // stream is stored on the key, which initRootElementForXmlDocument receives next.
      if ((xmlKey_ == null) || (!xmlKey_.isInputXmlExists())) {
        try {
          InputStream xmlInputStream = null;

          // Under a security manager the lookup runs inside doPrivileged, so the class-loader
          // access is checked against this code's permissions rather than those of its callers.
          if (DataProperties.runningUnderSecurityManager_) {
            xmlInputStream = AccessController.doPrivileged(getResourceAsInputStreamUseBinderClassLoaderPriv(pureQueryXmlFilePath_));
          } else {
            xmlInputStream = getResourceAsInputStreamUseBinderClassLoader(pureQueryXmlFilePath_);
          }

          xmlKey_.setTempInputStreamHold(xmlInputStream);
        } catch (Exception ex) {
          throw ExceptionFactory.createDataSQLExceptionForOptimizer(this,
                                                                    Messages.getText("ERR_PROFILER_CAPTURE_FILE_NOT_FOUND", xmlKey_),
                                                                    null,
                                                                    ex,
                                                                    10505);
        }
      }

      xmlHelper_.initRootElementForXmlDocument(xmlKey_);
      // Read once per file and kept on bindMetaDataInfo; loadDataForNextPackage later uses it to
      // decide whether to collect special-register information for each set.
      bindMetaDataInfo.userCaresAboutSpecialRegistersInThisFile_ = xmlHelper_.userCaresAboutSpecialRegistersInThisFile(false);
      Element rootElem = xmlHelper_.getRootElement();
      // A missing root element is reported as an invalid file name, and none of the remaining
      // checks run.
      if (null == rootElem)
        bindMetaDataInfo.setUtilityResultType(PureQueryUtility.UtilityResultType.FAILURE, Messages.getText("ERR_PUREQUERYXML_INVALID_NAME", pureQueryXmlFilePath_));
      else {
        Configuration.checkCompatibilityOfXmlForClientOptmizer(rootElem);
        // The checks exclude one another: a file containing baseIncrements elements, or one with a
        // statement set that still needs configuring, fails outright and no sets are selected.
        if(rootElem.getElementsByTagName("baseIncrements").getLength()!=0) {
          bindMetaDataInfo.setUtilityResultType(PureQueryUtility.UtilityResultType.FAILURE, Messages.getText("ERR_BASEINCREMENT_ELEMENT_PRESENT", pureQueryXmlFilePath_, "baseIncrements"));
        } else if (xmlHelper_.checkIfAnyStatementSetNeedsToBeConfigured()) {
            bindMetaDataInfo.setUtilityResultType(PureQueryUtility.UtilityResultType.FAILURE, Messages.getText("ERR_BINDER_PUREQUERYXML_NEEDS_TO_BE_CONFIGURED", pureQueryXmlFilePath_));
        }
        else {
          // A null request means every set is considered; otherwise only sets whose package name
          // equals it exactly, with case significant.
          String requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
          boolean foundRequestedBasePackageName = false;
          boolean foundBindablePackage = false;
          statementSetList_ = rootElem.getElementsByTagName("statementSet");
          if (statementSetList_ != null) {
            Element pkgElement = null;
            Element stmtsElement = null;
            int stmtSetLen = statementSetList_.getLength();
            // Reports the total number of sets, including those skipped below.
            bindMetaDataInfo.setNumStatementSets(stmtSetLen);
            for (int i = 0; i < stmtSetLen; i++) {
              // Each statementSet needs a package and a statements element; only the first of each
              // is read.
              pkgElement = (Element) ((Element) statementSetList_.item(i)).getElementsByTagName("package").item(0);
              stmtsElement = (Element) ((Element) statementSetList_.item(i)).getElementsByTagName("statements").item(0);
              String packageName = pkgElement.getAttribute("name");
              if (null == requestedBasePackageName || requestedBasePackageName.equals(packageName)) {
                // Tells bindMetaDataInfo whether the match came from an explicit request, as
                // opposed to the match-all case.
                bindMetaDataInfo.foundRequestedBasePackageName(null != requestedBasePackageName);
                foundRequestedBasePackageName = true;
                // A set whose package is not bindable is only reported. A bindable set is selected
                // when at least one statement has isBindable equal to true in any case; isValid is
                // not looked at here, so populateData may still find nothing to bind in a selected
                // set.
                if (XmlFileHelper.isBindable(pkgElement)) {
                  foundBindablePackage = true;
                  Element secElem = null;
                  String bindableStmt = null;
                  int validStmtCount = 0;
                  NodeList nodeList = stmtsElement.getElementsByTagName("statement");
                  int nlLen = 0;
                  if ( nodeList != null ) {
                    nlLen = nodeList.getLength();
                  } 
                  // A statements element with no statement children gives nlLen 0, and the set is
                  // then reported as having no bindable statements.
                  for (int j = 0; j < nlLen ; j++){
                    secElem = (Element) nodeList.item(j);
                    bindableStmt = ((Element) secElem.getElementsByTagName("statementAttributes").item(0)).getAttribute("isBindable");
                    // The first bindable statement settles the question, so the loop stops there
                    // and validStmtCount never exceeds 1.
                    if (bindableStmt.equalsIgnoreCase("true")) {
                      validStmtCount++;
                      break;
                    }
                  }

                  // A bindable set with no bindable statement is reported instead of selected.
                  if (validStmtCount > 0) bindablePkgIndex_.add(new Integer(i));
                  else
                    bindMetaDataInfo.addBindableStatementSetWithNoBindableStatements(packageName);
                } else {
                  bindMetaDataInfo.addBindableFalseStatementSet(packageName);
                }
              }
            }
          }
          // Converts the two found flags into result messages on bindMetaDataInfo; it also runs
          // when no statementSet element matched.
          StaticBinderImpl.addErrorsAndWarningsFromBind(bindMetaDataInfo,
            pureQueryXmlFilePath_,
            requestedBasePackageName,
            foundBindablePackage,
            foundRequestedBasePackageName);
        }
      }
    } catch (SQLException e) {
      throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_IO_XML", pureQueryXmlFilePath_),
                                                                    e,
                                                                    10491);
    }
    
    return (PureQueryUtility.UtilityResultType.FAILURE != bindMetaDataInfo.getUtilityResult().utilityResultType);
  }
  
  /**
   * Prepares bindMetaDataInfo for binding one selected set, given an index from
   * getBindablePkgList. It reads the package attributes, runs populateData to rebuild the
   * per-section lists, then copies each list into bindMetaDataInfo as an array. setBindConnection
   * must have been called first because populateData converts SQL through the connection. A set
   * without statement elements leaves everything except the set's name and the version unset.
   */
  protected void loadDataForNextPackage(BindMetaDataInfo bindMetaDataInfo, int pkgIndex) throws SQLException {
    Element statementSet = (Element) statementSetList_.item(pkgIndex);
    Element pkgNode = (Element) statementSet.getElementsByTagName("package").item(0);
    String collectionName = pkgNode.getAttribute("collection");
    String rootPkgName = pkgNode.getAttribute("name");
    bindMetaDataInfo.addBindableStatementSetWithBindableStatements(rootPkgName);
    String version = pkgNode.getAttribute("version");
    String conToken = pkgNode.getAttribute("consistencyToken");
    
    // DOM getAttribute returns an empty string for a missing attribute, so Boolean.valueOf later
    // turns any absent flag read here into false.
    String isDDLPackage = pkgNode.getAttribute("isDDLPackage");
    
    // Kept in a field because getTableQualifier reads it during populateData, so it must be
    // assigned before that call.
    storedBindOptions_ = pkgNode.getAttribute("bindOptions");
    NodeList stmtNodelist = statementSet.getElementsByTagName("statement");
    String forceSingleBindIsolation = pkgNode.getAttribute("forceSingleBindIsolation");
    // A failure to read the version is only logged at FINE and does not stop the package from
    // being prepared.
    try {
      bindMetaDataInfo.programSetVersion_ = xmlHelper_.getPureQueryXmlVersion();
    } catch (Exception ex) {
      ToolsLogger.getLogger().log(Level.FINE, "Error getting programSet version: " + ex.getMessage());
    }

    if (stmtNodelist != null) {
      if (stmtNodelist.getLength() > 0) {
        // Must run before the array copies below because it recreates and fills every per-section
        // list.
        populateData(bindMetaDataInfo, statementSet);

        bindMetaDataInfo.setCollectionNameFromPdqxmlOrImpl(collectionName);

        bindMetaDataInfo.setRootPkgName(rootPkgName);
        
        bindMetaDataInfo.setForceSingleBindIsolation(Boolean.valueOf(forceSingleBindIsolation));
        //validate rootPkgName and collection name length
        bindMetaDataInfo.validateCollectionAndPackageNameLength(collectionName, rootPkgName);
        bindMetaDataInfo.setBindStatementsIncludesReservedSections(bindStatementsIncludesReservedSections_.toArray(new String[bindStatementsIncludesReservedSections_.size()]));
        bindMetaDataInfo.setPkgVersion(version);
    
        bindMetaDataInfo.setIsDDLPackage(Boolean.valueOf(isDDLPackage));

        // Special-register information is built per set only when loadData found that the file
        // asks for it.
        if (bindMetaDataInfo.userCaresAboutSpecialRegistersInThisFile_) {
          bindMetaDataInfo.setSRInfoAboutStatementSet(SRInfoAboutStatementSet.getNewSRInfoAboutStatementSet(statementSet, 
                                                                                                            pkgNode, 
                                                                                                            pureQueryXmlFilePath_,
                                                                                                            xmlHelper_));
        }
        // Unboxes the section numbers; the arrays set below are parallel, so index n of each
        // describes the same section.
        int[] sectionNumArray = new int[bindSectionNum_.size()];
        for (int i = 0; i < sectionNumArray.length; i++) {
          sectionNumArray[i] = bindSectionNum_.get(i).intValue();
        }

        bindMetaDataInfo.setSectionNumber(sectionNumArray);

        bindMetaDataInfo.setHostVariableInfo(hostVariableInfo_.toArray(new SQLJColumnMetaData[hostVariableInfo_.size()]));
        bindMetaDataInfo.setConsistencyToken(XmlFileHelper.getConsistencyTokenAsByteArray(conToken));

        // An empty bindOptions attribute leaves whatever options bindMetaDataInfo already holds.
        if (storedBindOptions_ != null && storedBindOptions_.length() > 0) {
          bindMetaDataInfo.setBindOptionsStringFromPureQueryXml(storedBindOptions_);
        }

        bindMetaDataInfo.setOriginalSQLStmtArray_(originalSqlStmtList_.toArray(new String[originalSqlStmtList_.size()]));

        bindMetaDataInfo.setSqlIdArray(sqlId_.toArray(new String[sqlId_.size()]));
      }
    }
  }
  
  
  /**
   * Returns the field itself, not a copy, so changes made by the caller affect this helper.
   */
  public ArrayList<Integer> getBindablePkgList() {
    return bindablePkgIndex_;
  }

  /**
   * Chooses the text to bind: processedSql when present and not blank, otherwise prepareSql, with
   * comments filtered out. As a side effect it appends prepareSql to originalSqlStmtList_, which
   * keeps that list in step with bindSectionNum_ for the statement's own section; a prepareSql
   * element is required.
   */
  private String getBindableSQL(Element stmtElement) {
    String processedSQL = null;
    String prepareSQL = stmtElement.getElementsByTagName("prepareSql").item(0).getTextContent();
    
    NodeList nl = stmtElement.getElementsByTagName("processedSql");
    if (nl != null && nl.getLength() > 0 && !nl.item(0).getTextContent().trim().equals("")) {
      processedSQL = nl.item(0).getTextContent();
    }
    
    originalSqlStmtList_.add(prepareSQL);

    if (processedSQL != null) {
      return EscapeLexer.filterComments(processedSQL, true);
    }
    else {
      return EscapeLexer.filterComments(prepareSQL, true);
    }
  }
  
  /**
   * Maps the text of the first statementType element to a statement type.
   */
  private SqlStatementType getStatementType(Element stmtElement) {
    return XmlTags.getStatementTypeFromXmlTag(stmtElement.getElementsByTagName("statementType").item(0).getTextContent());
  }
  
  
  /**
   * Only the value true, in any case, counts as bindable; a missing attribute reads as an empty
   * string and is not bindable.
   */
  private boolean isBindableStmt(Element stmtElement) {
    Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
    String isBindStr = stmtAttrNode.getAttribute("isBindable");
    if (isBindStr.equalsIgnoreCase("true")) {
      return true;
    }
    return false;
  }
  
  /**
   * The opposite default from isBindableStmt: only false, in any case, marks a statement invalid,
   * so a missing isValid attribute counts as valid.
   */
  private boolean isValidStmt(Element stmtElement) {
    Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
    String isValidStr = stmtAttrNode.getAttribute("isValid");
    if (isValidStr.equalsIgnoreCase("false")) {
      return false;
    }
    return true;
  }
  
  
  /**
   * Writes the flag as the string true or false onto the statement's first statementAttributes
   * element, which must exist.
   */
  public static void setValidStmt(Element stmtElement, boolean trueOrFalse) {
    Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
    stmtAttrNode.setAttribute("isValid", String.valueOf(trueOrFalse));
  }
  
  /**
   * Same pattern as setValidStmt, for the isBindable attribute.
   */
  public static void setBindableStmt(Element stmtElement, boolean trueOrFalse) {
    Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
    stmtAttrNode.setAttribute("isBindable", String.valueOf(trueOrFalse));
  }
  
  /**
   * A missing sectionNumber reads as an empty string, so both a missing and a non-numeric value
   * throw NumberFormatException.
   */
  private Integer getSectionNumber(Element stmtElement) {
    int num = Integer.parseInt(stmtElement.getAttribute("sectionNumber"));
    return new Integer(num);
  }
  
  /**
   * Returns how many extra sections follow the statement's own section. An explicit
   * numReservedSections attribute always wins, so a value of 2 is returned even for a MERGE;
   * without it, 1 is inferred only when all four conditions below hold, and anything else gets 0.
   * Callers pass dbInfo.supportsMRI_ as databaseSupportsZosMRIFormat.
   */
  private int getReservedSectionCount(Element stmtElement, SqlStatementType sqlStatementType,
      boolean databaseSupportsZosMRIFormat, String parameterType) {
    
    Integer reservedSectionCount = XmlFileHelper.getAttributeValueInteger(stmtElement, "numReservedSections",
        false /*, no SQLException*/, null /*, no default, return null instead*/);

    if (null == reservedSectionCount) {
      /* If no reservedSectionCount yet, we may need to infer it. */

      // Reserve one section for an INSERT that is a candidate for static MRI
      // on databases supporting the z/OS MRI format.
      if (databaseSupportsZosMRIFormat &&
          SqlStatementType.INSERT == sqlStatementType &&
          1 == xmlHelper_.getPureQueryXmlVersion() &&
          StaticProfileConstants.isCandidateForStaticMRI_configureTimeCheck(parameterType,
                             StaticProfileConstants.isAutoGeneratedKeysJDBCMethodUsed(stmtElement))) { 
        reservedSectionCount = 1;
      } else {
        reservedSectionCount = 0;
      }
    }

    return reservedSectionCount;
  }
  
  /**
   * Returns the id attribute, or an empty string when it is absent, so sqlId_ gets one entry per
   * section either way.
   */
  private String getSqlID(Element stmtElement) {
    return stmtElement.getAttribute("id");
  }

  /**
   * Separates absent from empty: null is returned only when the attribute does not exist, which
   * lets callers such as getFetchFirstClause skip missing values.
   */
  private String getValuefromStatementAttributes(Element stmtElement, String propName) {
    Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
    if (stmtAttrNode.hasAttribute(propName)) {
      return stmtAttrNode.getAttribute(propName);
    }
    return null;
  }

  /**
   * Changes the DOM in place; such changes reach the file only through saveData.
   */
  private void setValueInStatementAttributes(Element stmtElement, String propName, String value) {
    Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
    stmtAttrNode.setAttribute(propName, value);
  }
  
  /**
   * Builds every per-section list for one statement set in two passes. The first pass counts
   * statements, keeps the bindable and valid ones that can run statically, reports the others, and
   * counts DDL. The second pass, over the kept statements only, records section, id and original
   * SQL, fills host-variable metadata, and hands the statement to buildCursorEntry or
   * buildNonCursorEntry, which add the bind text and any reserved sections.
   */
  private void populateData(BindMetaDataInfo bindMetaDataInfo, Element stmtSetNode) throws SQLException {
    // The parser object outlives a package, so it is reset before this set's statements are
    // checked for singleton selects.
    if (sqlParser_ != null)
      sqlParser_.resetParser();
    ArrayList <Integer> bindableTrueStatementsToBind = new ArrayList<Integer>();
    
    // metadata keep here before move to jdbc type metadata
    
    int columns =0;
    // Reassigned for each statement that has metadata and read only up to columns entries.
    boolean nullables[] = null;
    int sqlPrecisions[] = null;
    int sqlScales[] = null;
    long sqlLengths[] = null;
    int sqlTypes[] = null;
    int sqlCcsids[] = null;
    String sqlNames[] = null;
    short maxStringUnitBits[] = null;
    SQLJColumnMetaData paramMetaDataInfo = null;
    
    String sqlStr = null;
    NodeList statementElements = stmtSetNode.getElementsByTagName("statement");
    NodeList packageNodeList = stmtSetNode.getElementsByTagName("package");
    // Only the first package element supplies the root name passed to canSQLExecuteStatically; a
    // set without one passes null.
    Element packageElement = null != packageNodeList && 0 < packageNodeList.getLength() ? (Element)packageNodeList.item(0) : null ;
    String rootPackageName = null != packageElement ? packageElement.getAttribute("name") : null;

    StaticProfileConstants.DBInfo dbInfo = bindMetaDataInfo.getDBInfo();
    // Selects the z/OS date and time length correction applied to CALL parameters in the second
    // pass.
    boolean isZOS = StaticProfileConstants.DatabaseType.DB2forZOS == dbInfo.databaseType_;
    
    if (statementElements != null) {
      int len = statementElements.getLength();
      bindMetaDataInfo.setNumInputStatements(len);
      bindMetaDataInfo.setNumDDLStatements(0);
      for (int i = 0; i < len; i++) {
        // determine if valid and isBindable is true
        Element statementElement = (Element) statementElements.item(i);
        // Statements failing either flag are only counted; the DDL count below covers every
        // statement, bindable or not.
        if (isBindableStmt(statementElement) && isValidStmt(statementElement)) {
          
          String id = statementElement.hasAttribute("id") ? statementElement.getAttribute("id") : null;
          SqlStatementType sqlStatementType = getStatementType(statementElement);
          boolean doesStatementRequestAGKs = StaticProfileConstants.areAutoGeneratedKeysRequested(statementElement);
          String processedSql = XmlFileHelper.getProcessedSql(statementElement);
          boolean isProcessedSqlSet = null != processedSql && StaticProfileConstants.isValueSet(processedSql);
          String sqlString = XmlFileHelper.getElementTextValue(statementElement, "prepareSql", null);

          String reasonSqlCannotExecuteStatically = StaticProfileConstants.canSQLExecuteStatically(bindMetaDataInfo.getDBInfo(), 
              rootPackageName, id, sqlStatementType, doesStatementRequestAGKs, isProcessedSqlSet, sqlString);
          // A null reason means the statement can be bound; otherwise the returned text explains
          // why it is skipped and is recorded.
          if (null == reasonSqlCannotExecuteStatically) {
        bindableTrueStatementsToBind.add(new Integer(i));
      } else
            bindMetaDataInfo.addBindableTrueStatementsNotBound(reasonSqlCannotExecuteStatically);

        } else {
          bindMetaDataInfo.incrementNumBindableFalseStatements();
        } 
      
        if (isDDLStmt((Element) statementElements.item(i))) {
          bindMetaDataInfo.incrementNumDDLStatements();
        }
      }
    }
    
    // initialize runs after the first pass and before any list is filled, so the lists from the
    // previous package are discarded even when this set has nothing to bind.
    bindMetaDataInfo.setNumberOfBindableTrueStatementsToBind(bindableTrueStatementsToBind.size());
    initialize();
    if (!bindableTrueStatementsToBind.isEmpty()) {
      int numHostVars=0;
      Iterator<Integer> itr;
      itr = bindableTrueStatementsToBind.iterator();
      int ind=0;
      int i = 0;
      BindUtils parser = new BindUtils();
      
      ArrayList<Element> elementsToBind = new ArrayList<Element>(); 
      while( itr.hasNext()) {
        ind = itr.next().intValue();
        Element statementElement = (Element) statementElements.item(ind);
        elementsToBind.add(statementElement);

        // Order matters: getBindableSQL adds to originalSqlStmtList_ and the next lines add the
        // section and id, before processHostVariables and the build methods add their entries for
        // the same section.
        sqlStr = getBindableSQL(statementElement);
        // need to strip off final ; for database systems.
        sqlStr = BindLexer.removeFinalSemicolon(bindConn_.nativeSQL(sqlStr));
        bindSectionNum_.add(getSectionNumber(statementElement));
        sqlId_.add(getSqlID(statementElement));

        columns = 0;
        int rsHostVarCount = 0;
        int resultSetConcurrencyInt = XmlTags.getConcurrencyNumber(getValuefromStatementAttributes(statementElement, "resultSetConcurrency"));
        // A single-row result cannot be combined with concurrency value 1008, the value for which
        // buildCursorEntry adds FOR UPDATE; such a statement stops the whole bind with an error
        // naming its id.
        if ("SINGLE_ROW_RESULT".equals(getValuefromStatementAttributes(statementElement, "rowType")) && resultSetConcurrencyInt == 1008) {          
          String id = statementElement.getAttribute("id");
          throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_STMT_ATTR_MISMATCH", id), null, 10898);
        }
        
        // Sizes the arrays for the parameters alone; if result columns are added below, the arrays
        // are recreated with room for both.
        NodeList topMetaDatalist = statementElement.getElementsByTagName("parameterMetadata");
        if ((topMetaDatalist != null) && (topMetaDatalist.getLength() > 0)) {
          Element topMetaDataElement = (Element) topMetaDatalist.item(0);
          NodeList metaDataNodeList = topMetaDataElement.getElementsByTagName("parameter");
          if (metaDataNodeList != null) {
            columns = metaDataNodeList.getLength();
            nullables = new boolean[columns];
            sqlPrecisions = new int[columns];
            sqlScales = new int[columns];
            sqlLengths = new long[columns];
            sqlTypes = new int[columns];
            sqlCcsids = new int[columns];
            sqlNames = new String[columns];
            maxStringUnitBits = new short[columns];
          }
        }
        
        SqlStatementType sqlStatementType = getStatementType(statementElement);
        // Only a multi-row query with a concurrency other than 1008 is a candidate, and only when
        // singleton detection is switched on.
        if (SqlStatementType.QUERY == sqlStatementType &&
            !"SINGLE_ROW_RESULT".equals(getValuefromStatementAttributes(statementElement, "rowType")) &&
            resultSetConcurrencyInt != 1008){
          // Try to Optimize result set for singletons since the current one is not yet.
          
          if(bindMetaDataInfo.isDetectSingleton())
          {
              // A successful check rewrites rowType to SINGLE_ROW_RESULT in the DOM, so the next
              // block sees the new rowType and binds this statement as a single-row query in the
              // same pass.
              if (canOptimizeSingletonSelect(statementElement, sqlStr)) {
                  bindMetaDataInfo.setModifiedDom(true);
              }
          }
        }
        
        
        // For a single-row query the output columns fill the first rsHostVarCount slots and the
        // parameters follow; for example 2 columns and 3 parameters give columns 5, with
        // parameters written to slots 2 to 4.
        if (SqlStatementType.QUERY == sqlStatementType &&
            "SINGLE_ROW_RESULT".equals(getValuefromStatementAttributes(statementElement, "rowType")) && 
            resultSetConcurrencyInt != 1008){
          
          topMetaDatalist = statementElement.getElementsByTagName("resultSetMetadata");
          if ((topMetaDatalist != null) && (topMetaDatalist.getLength() > 0)) {
            Element topMetaDataElement = (Element) topMetaDatalist.item(0);
            NodeList metaDataNodeList = topMetaDataElement.getElementsByTagName("column");
            if ((metaDataNodeList != null) && (metaDataNodeList.getLength() > 0)) {
              rsHostVarCount = metaDataNodeList.getLength();
              columns += rsHostVarCount;
              nullables = new boolean[columns];
              sqlPrecisions = new int[columns];
              sqlScales = new int[columns];
              sqlLengths = new long[columns];
              sqlTypes = new int[columns];
              sqlCcsids = new int[columns];
              sqlNames = new String[columns];
              maxStringUnitBits = new short[columns];

              for(int j=0; j< rsHostVarCount; j++) {
                Element metaDataElement = (Element) metaDataNodeList.item(j);
                // A missing nullable attribute defaults to true; other missing numeric attributes
                // leave the slot at zero, and a missing column name leaves null.
                if (metaDataElement.hasAttribute("nullable")) {
                  nullables[j] = Boolean.valueOf(metaDataElement.getAttribute("nullable")).booleanValue();
                }
                else {
                  nullables[j] = true;
                }
                if (metaDataElement.hasAttribute("precision")) {
                  sqlPrecisions[j] = new Integer(metaDataElement.getAttribute("precision")).intValue();
                }
                if (metaDataElement.hasAttribute("scale")) {
                  sqlScales[j] = new Integer(metaDataElement.getAttribute("scale")).intValue();
                }
                if (metaDataElement.hasAttribute("length")) {
                  sqlLengths[j] = new Integer(metaDataElement.getAttribute("length")).intValue();
                }
                if (metaDataElement.hasAttribute("db2type")) {
                  sqlTypes[j] = new Integer(metaDataElement.getAttribute("db2type")).intValue();
                }
                if (metaDataElement.hasAttribute("ccsid")) {
                  sqlCcsids[j] = new Integer(metaDataElement.getAttribute("ccsid")).intValue();
                }
                if (metaDataElement.hasAttribute("columnName")) {
                  sqlNames[j] = new String(metaDataElement.getAttribute("columnName"));
                }
                if (metaDataElement.hasAttribute("maxStringUnitBits")) {
                  maxStringUnitBits[j] = new Short(metaDataElement.getAttribute("maxStringUnitBits")).shortValue();
                }
              }
            }
          }
        }
        
        // cycle if statement parameters to get host variables
        topMetaDatalist = statementElement.getElementsByTagName("parameterMetadata");
        if ((topMetaDatalist != null) && (topMetaDatalist.getLength() > 0)) {
          Element topMetaDataElement = (Element) topMetaDatalist.item(0);
          NodeList metaDataNodeList = topMetaDataElement.getElementsByTagName("parameter");
          if ((metaDataNodeList != null) && (metaDataNodeList.getLength() > 0 )) {
            int k = 0;
            // j walks the slots after the output columns while k walks the parameter elements from
            // the first one.
            for (int j = rsHostVarCount; j < columns; j++,k++) {
              Element metaDataElement = (Element) metaDataNodeList.item(k);
              if (metaDataElement.hasAttribute("nullable")) {
                nullables[j] = Boolean.valueOf(metaDataElement.getAttribute("nullable")).booleanValue();
              }
              else {
                nullables[j] = true;
              }
              if (metaDataElement.hasAttribute("precision")) {
                sqlPrecisions[j] = new Integer(metaDataElement.getAttribute("precision")).intValue();
              }
              if (metaDataElement.hasAttribute("scale")) {
                sqlScales[j] = new Integer(metaDataElement.getAttribute("scale")).intValue();
              }
              if (metaDataElement.hasAttribute("length")) {
                sqlLengths[j] = new Integer(metaDataElement.getAttribute("length")).intValue();
              }
              if (metaDataElement.hasAttribute("db2type")) {
                sqlTypes[j] = new Integer(metaDataElement.getAttribute("db2type")).intValue();
              }
              // correct the length of date and time parameters for CALL on z/OS
              if (isZOS && sqlStatementType == SqlStatementType.CALL) {
                  sqlLengths[j] = StaticProfileCaptureHelper.correctDateTimeLength(sqlTypes[j], sqlLengths[j]);
              }
              if (metaDataElement.hasAttribute("ccsid")) {
                sqlCcsids[j] = new Integer(metaDataElement.getAttribute("ccsid")).intValue();
              }
              if (metaDataElement.hasAttribute("columnName")) {
                sqlNames[j] = new String(metaDataElement.getAttribute("columnName"));
              }
              if (metaDataElement.hasAttribute("maxStringUnitBits")) {
                maxStringUnitBits[j] = new Short(metaDataElement.getAttribute("maxStringUnitBits")).shortValue();
              }
            }
          }
        }

        // With no columns, paramMetaDataInfo stays null and numHostVars stays 0, so
        // processHostVariables still adds an empty description and the lists stay aligned.
        if (columns > 0 ) {
          paramMetaDataInfo = new SQLJColumnMetaData(columns,
                                                     nullables,
                                                     sqlPrecisions,
                                                     sqlScales,
                                                     sqlLengths,
                                                     sqlTypes,
                                                     sqlCcsids,
                                                     sqlNames);
          if (DB2StaticProfileCaptureHelper.maxStringUnitsPresent_)
            paramMetaDataInfo.maxStringUnitBits = maxStringUnitBits;
          // Each value gets a second slot for its null indicator, so 3 columns become 6 host
          // variables.
          numHostVars = paramMetaDataInfo.columns * 2;
        }
        
        
        // alter containers to support indicator variables.
        processHostVariables(paramMetaDataInfo, numHostVars);
        // reset values
        paramMetaDataInfo = null;
        numHostVars=0;
        
        // sql update to parse to static
        if (SqlStatementType.QUERY != sqlStatementType &&
            !StaticProfileConstants.userSQLIsNestedInASELECTForAGKs(statementElement)) {  //select returns either rows or single value  
          buildNonCursorEntry(bindMetaDataInfo, statementElement, parser, sqlStr, sqlStatementType);
          
        } else {
          buildCursorEntry(bindMetaDataInfo, statementElement, parser, sqlStr, sqlStatementType);
        }
        
        // trimToSize only releases spare capacity and does not change any entry.
        bindSectionNum_.trimToSize();
        bindStatementsIncludesReservedSections_.trimToSize();
        hostVariableInfo_.trimToSize();
        i++;
      }
      // The kept statement elements are handed over in the order their sections were built.
      bindMetaDataInfo.setStmtElementList(elementsToBind);
    }
    
    // Each list must hold one entry per section; these assertions are checked only when the JVM
    // runs with assertions enabled.
    int sizeOfArray = bindSectionNum_.size(); 
    assert (bindStatementsIncludesReservedSections_.size() == sizeOfArray) : "size of bindStatements_ array differs from that of bindSectionNum_ array";
    assert (hostVariableInfo_.size() == sizeOfArray) : "size of hostVariableInfo_ array differs from that of bindSectionNum_ array";
    assert (sqlId_.size() == sizeOfArray) : "size of sqlId_ array differs from that of bindSectionNum_ array";
    assert (originalSqlStmtList_.size() == sizeOfArray) : "size of originalSqlStmtList_ array differs from that of bindSectionNum_ array";
    
  }

  /**
   * Decides in up to three steps whether a query returns at most one row: a quick lexical test can
   * reject it, an outer FETCH FIRST clause accepts it, and otherwise the SQL parser decides. An
   * accepted statement has rowType set to SINGLE_ROW_RESULT in the DOM, and the true result tells
   * the caller the DOM changed.
   */
  private boolean canOptimizeSingletonSelect(final Element statementElement, final String sqlStmt) {
      if(!BindLexer.isSingleRowEligible(sqlStmt)) return false; 
      else
        if(BindLexer.outerFetchFirstExists(sqlStmt))
        {
            setValueInStatementAttributes(statementElement,
                    "rowType", "SINGLE_ROW_RESULT");
            return true;
        }
        else
        {
          // Simple check did not decide it; run the sql parser
          if (isSingletonSelectUsingParser(sqlStmt)) {
            setValueInStatementAttributes(statementElement,
                    "rowType", "SINGLE_ROW_RESULT");
            return true;
          }
          return false;
        }

  }

  /**
   * Any Throwable from loading or running the parser, including a missing class, is printed to
   * standard output and treated as not a singleton, so the statement keeps its cursor.
   */
  private boolean isSingletonSelectUsingParser(final String sqlStmt) {
     try
     { 
         return isSingletonSelectUsingParserJava6(sqlStmt);
     }
     catch(Throwable ex)
     {
         System.out.println("Could not optimize single row queries due to an error: " + ex.getMessage());
         ex.printStackTrace();
         return false;
     }
  }

  /**
   * The parser is created and given the connection's database metadata once per helper; initParser
   * runs whenever the parser reports itself uninitialised, using the qualifier from the current
   * package's bind options.
   */
  private boolean isSingletonSelectUsingParserJava6(final String sqlStmt) throws Exception {    
    if(sqlParser_ == null)
    {
        //Load parser only when we need it 
        sqlParser_ = SQLParserFactory.createSQLParser();
        ToolsLogger.getLogger().log(Level.FINE, "Loading database metadata for singleton optimization.");
        sqlParser_.initDatabase(bindConn_); 
    }

    String defaultSchema = getTableQualifier();
    if(!sqlParser_.isSqlParserInitialized())
    {
        sqlParser_.initParser(defaultSchema);
        ToolsLogger.getLogger().log(Level.FINE, "Done loading database metadata for singleton optimization.");   
    }
  
    boolean canOptimize = sqlParser_.isSingletonSelect(sqlStmt);
    ToolsLogger.getLogger().log(Level.FINE, "Can optimize " + sqlStmt + " ? " + canOptimize);
    
    return canOptimize;
  }

  /**
   * Returns the default schema for unqualified table names: the value inside a QUALIFIER bind
   * option, matched without regard to case, or else the connection's user name. For example
   * bindOptions of QUALIFIER(SALES) ISOLATION(CS) give SALES, while options without QUALIFIER fall
   * back to the user name.
   */
  private String getTableQualifier() throws SQLException {
    if(storedBindOptions_ == null)
        return bindConn_.getMetaData().getUserName(); 
    
    // The group captures everything up to the first closing parenthesis, so any spaces inside the
    // parentheses are kept in the result.
    Pattern p = Pattern.compile("(?i)QUALIFIER\\(([^\\)]+)\\)");
    Matcher m = p.matcher(storedBindOptions_);
    
    if(m.find())
    {
        String qualifier = m.group(1);
        return qualifier;
    }
    
    return bindConn_.getMetaData().getUserName();
  }

  /**
   * Replaces the five per-section lists with empty ones; populateData calls this so that each
   * package starts from nothing.
   */
  private void initialize() {

    originalSqlStmtList_ = new ArrayList<String>();
    hostVariableInfo_ = new ArrayList<SQLJColumnMetaData>();
    bindStatementsIncludesReservedSections_ = new ArrayList<String>();
    bindSectionNum_ = new ArrayList<Integer>();
    sqlId_ = new ArrayList<String>();

  }
  
  /**
   * Expands each value into a pair, the value at an even slot and its indicator at the next odd
   * slot, and adds the result to hostVariableInfo_. For value index 1, the value goes to slot 2,
   * named p1 when it has no column name, and its indicator to slot 3, named ind@2. With
   * numHostVars 0 the loop never reads paramInfo and an empty description is added.
   */
  private void processHostVariables(SQLJColumnMetaData paramInfo, int numHostVars) {
    int twiceIndex = 0;
    SQLJColumnMetaData hostVarInfo = new SQLJColumnMetaData(numHostVars);
    for (int index = 0; index < numHostVars / 2; index++) {
      twiceIndex = index *2;
      hostVarInfo.sqlTypes[twiceIndex] = paramInfo.sqlTypes[index];
      hostVarInfo.nullables[twiceIndex] = paramInfo.nullables[index];
      // DB2 decimal types (484, 485) carry precision and scale instead of a length
      if ((hostVarInfo.sqlTypes[twiceIndex] == 484) ||
            (hostVarInfo.sqlTypes[twiceIndex] == 485)) {
         hostVarInfo.sqlPrecisions[twiceIndex] = paramInfo.sqlPrecisions[index];
         hostVarInfo.sqlScales[twiceIndex] = paramInfo.sqlScales[index];
         hostVarInfo.sqlLengths[twiceIndex] = 0;
      } else {
         hostVarInfo.sqlPrecisions[twiceIndex] = 0;
         hostVarInfo.sqlScales[twiceIndex] = 0;
         hostVarInfo.sqlLengths[twiceIndex] = paramInfo.sqlLengths[index];
      }
  
      hostVarInfo.sqlCcsids[twiceIndex] = paramInfo.sqlCcsids[index];
      if ((paramInfo.sqlNames[index] == null) ||
            (paramInfo.sqlNames[index].equals("")) ) {
        hostVarInfo.sqlNames[twiceIndex] = "p" + index;
      } else {
        hostVarInfo.sqlNames[twiceIndex] = paramInfo.sqlNames[index];
      }
      // indicator variable (DB2 SMALLINT, type 501)
      hostVarInfo.nullables[twiceIndex + 1] = false;
      hostVarInfo.sqlLengths[twiceIndex + 1] = 2;
      hostVarInfo.sqlPrecisions[twiceIndex + 1] = 0;
      hostVarInfo.sqlScales[twiceIndex + 1] = 0;
      hostVarInfo.sqlTypes[twiceIndex + 1] = 501;
      hostVarInfo.sqlNames[twiceIndex + 1] = "ind@" + (index+1);
    }
    hostVariableInfo_.add(hostVarInfo);
  }
  
  /**
   * Adds the bind text for a statement that needs no cursor. Only a statement with host variables
   * can take a multi-row path: an INSERT with MULTI_ROW_PARAMETERS, or a MERGE whose parameterType
   * is absent or multi-row, on a database with MRI support, gets its own text plus reserved
   * sections and returns early. Every other statement falls through to the rowset-clause stripping
   * at the end and adds exactly one bind text.
   */
  private void buildNonCursorEntry(BindMetaDataInfo bindMetaDataInfo, Element nodeElement, BindUtils parser, String sqlStr, SqlStatementType sqlStatementType) {
    String bindText = sqlStr;

    if (hostVariableInfo_.get(hostVariableInfo_.size() - 1).columns > 0) {

      // parse sqlText and alter accordingly for db2
      bindText = parser.parseSQLTextForDB2(bindText);
      String not_atomic_clause = " NOT ATOMIC CONTINUE ON SQLEXCEPTION "; 
      String multi_row_clause = " FOR :H ROWS ";
      String atomic_clause = " ATOMIC ";

      StaticProfileConstants.DBInfo dbInfo = bindMetaDataInfo.getDBInfo();

      String parameterType = getValuefromStatementAttributes(nodeElement, "parameterType");
      if (SqlStatementType.INSERT == sqlStatementType && 
          "MULTI_ROW_PARAMETERS".equals(parameterType) &&
          dbInfo.supportsMRI_) {

        // Store the base statement text for the statement's own section.
        bindStatementsIncludesReservedSections_.add(bindText);

        int currentSectionNumber = getSectionNumber(nodeElement);
        int reservedSections = getReservedSectionCount(nodeElement, sqlStatementType, dbInfo.supportsMRI_, parameterType);

        // For example, section 5 with one reserved section adds section 6, whose text is the base
        // text plus FOR :H ROWS and, unless already present, NOT ATOMIC CONTINUE ON SQLEXCEPTION.
        if (reservedSections == 1) {
          //Only 1 reserved section, so it's a non-atomic MRI
          int nonAtomicSectionNumber = currentSectionNumber + reservedSections;
          String nonAtomicMRIBindText = bindText + multi_row_clause;
          //(ignoring case)check if not_atomic_clause is present, if so, dont add text
          Matcher matcher = StaticProfileConstants.notAtomicCont.matcher(nonAtomicMRIBindText); 
          if( !matcher.find()) nonAtomicMRIBindText += not_atomic_clause;
          createReservedSection(nodeElement, nonAtomicSectionNumber, nonAtomicMRIBindText, bindText, hostVariableInfo_.get(hostVariableInfo_.size()-1), false);
          //bindStatementsIncludesReservedSections & hostVariableInfo_' finished for non-atomic reserved section  
        }

        // With two reserved sections from section 5, section 6 gets the non-atomic text and
        // section 7 the atomic text, so every per-section list gains three entries for this
        // statement.
        if (reservedSections == 2) {
          //2 reserved sections, so it's for atomic.  Non-atomic is 1st reserved section.
          int nonAtomicSectionNumber = currentSectionNumber + reservedSections -1;
          String nonAtomicMRIBindText = bindText + multi_row_clause;
          //(ignoring case)check if not_atomic_clause is present, if so, dont add text
          Matcher matcher = StaticProfileConstants.notAtomicCont.matcher(nonAtomicMRIBindText); 
          if( !matcher.find()) nonAtomicMRIBindText += not_atomic_clause;
          createReservedSection(nodeElement, nonAtomicSectionNumber, nonAtomicMRIBindText, bindText, hostVariableInfo_.get(hostVariableInfo_.size()-1), false); 
          //bindStatementsIncludesReservedSections & hostVariableInfo_' finished for non-atomic reserved section

          //First reserved section is for non-atomic, 2nd reserved section is for atomic.
          int atomicSectionNumber = currentSectionNumber + reservedSections;
          //Add text for Atomic Multi-Row Insert
          String atomicMRIbindText = bindText;

          // Text already ending in ATOMIC only gets the FOR :H ROWS clause, so the keyword is not
          // repeated.
          if(bindText.trim().toUpperCase().endsWith("ATOMIC")){
            atomicMRIbindText += multi_row_clause;
          } else {
            atomicMRIbindText += multi_row_clause + atomic_clause;
          }
          // size-2 is used because createReservedSection has just added the non-atomic
          // description; the entry before it is the statement's own, so each reserved section gets
          // the original host variables plus a single numRows slot.
          createReservedSection(nodeElement, atomicSectionNumber, atomicMRIbindText, bindText, hostVariableInfo_.get(hostVariableInfo_.size()-2), false);
          //bindStatementsIncludesReservedSections & hostVariableInfo_ finished for Atomic                

        } // endif (reservedSections == 2)

        // Returns before the rowset stripping below; any reservedSections value other than 1 or 2,
        // including 0, leaves only the base text.
        return;


      } else if (SqlStatementType.MERGE == sqlStatementType &&
          (null == parameterType || "MULTI_ROW_PARAMETERS".equals(parameterType)) &&
          dbInfo.supportsMRI_){
        int currentSectionNumber = 0;
        int reservedSections = 0;

        currentSectionNumber = getSectionNumber(nodeElement);
        reservedSections = getReservedSectionCount(nodeElement, sqlStatementType, dbInfo.supportsMRI_, parameterType);

        // With no reserved sections the base text is not added, because the multi-row MERGE text
        // becomes the statement's only text; with n reserved sections the base stays at the
        // statement's section and the multi-row form goes to section plus n, e.g. 4 and 5 for n of
        // 1.
        if (reservedSections != 0) {
          // Store the base statement text for the statement's own section.
          bindStatementsIncludesReservedSections_.add(bindText);

        }
        int nonAtomicSectionNumber = currentSectionNumber + reservedSections;

        String nonAtomicMRIBindText = BindLexer.getMergeWithMultiRowClause(bindText);

        // Without reserved sections, the multi-row form replaces the last statement description.
        if (reservedSections == 0) {
          // Replacing keeps one entry per list: no section, id or original SQL is added, and the
          // statement's description gains numRows in place.
          createReservedSection(nodeElement, nonAtomicSectionNumber, nonAtomicMRIBindText, bindText, hostVariableInfo_.get(hostVariableInfo_.size()-1), true);
        } else {
          createReservedSection(nodeElement, nonAtomicSectionNumber, nonAtomicMRIBindText, bindText, hostVariableInfo_.get(hostVariableInfo_.size()-1), false);
        }

        return;

      }
    } //endif hostVariableInfo_.get(hostVariableInfo_.size() - 1).columns > 0)



    // check for cursor update tag and strip update of statement
    Matcher m1 = StaticProfileConstants.forRowNOfRowsetPat.matcher(bindText);
    StringBuffer tempSB = new StringBuffer();
    // Only the first match of the row-of-rowset pattern is replaced by a space, and appendTail
    // copies the rest unchanged.
    if (m1.find()) {
      m1.appendReplacement(tempSB, " ");
      m1.appendTail(tempSB);
      bindText = tempSB.toString();
      ToolsLogger.getLogger().log(Level.FINER,Messages.getText("MSG_PROFILER_UPDATABLE_ROWSET_NOT_SUPPORTED_NOARGS"));
    }
    // The single bind text for every statement that did not return early above.
    bindStatementsIncludesReservedSections_.add(bindText);
  }
  
  
  /**
   * Adds the entries for one reserved section. Normally it adds a section number, the statement's
   * id and the original SQL, then a description with numRows, then the modified text. When
   * doReplaceLastStatementDescription is true it adds no section, id or original SQL and
   * overwrites the last description, so the caller must not have added base text for that
   * statement.
   */
  private void createReservedSection(Element nodeElement, int sectionNumber, String modifiedBindText, 
      String originalSQL, SQLJColumnMetaData hostVarInfoForThisStmt, boolean doReplaceLastStatementDescription) {
    
    if (!doReplaceLastStatementDescription) {
      // New section entry for this reserved section
      bindSectionNum_.add(new Integer(sectionNumber));
      sqlId_.add(getSqlID(nodeElement));
      originalSqlStmtList_.add(originalSQL);        
    }
    
    addHostVariableForMRI(hostVarInfoForThisStmt, doReplaceLastStatementDescription);
    
    bindStatementsIncludesReservedSections_.add(modifiedBindText);  
    
  }
  
  /**
   * Copies the statement's description into one with a single extra slot at the end for the row
   * count. For example a statement with 2 values has 4 slots as value/indicator pairs, and the
   * copy has 5 with numRows at index 4. Only arrays present on the source are copied; the flag
   * chooses between adding the copy and overwriting the last entry of hostVariableInfo_.
   */
  private void addHostVariableForMRI(SQLJColumnMetaData hostVarInfoForThisStmt, boolean doReplaceLastStatementDescription) {
    SQLJColumnMetaData mriHostVar = new SQLJColumnMetaData(hostVarInfoForThisStmt.columns + 1);
    mriHostVar.isDescribed = hostVarInfoForThisStmt.isDescribed;

    int destPos = 0;
    if (hostVarInfoForThisStmt.nullables != null) {
      System.arraycopy(hostVarInfoForThisStmt.nullables, 0, mriHostVar.nullables, destPos, hostVarInfoForThisStmt.nullables.length);
    }
    if (hostVarInfoForThisStmt.sqlCcsids != null) {
      System.arraycopy(hostVarInfoForThisStmt.sqlCcsids, 0, mriHostVar.sqlCcsids, destPos, hostVarInfoForThisStmt.sqlCcsids.length);
    }
    if (hostVarInfoForThisStmt.sqlLabels != null) {
      System.arraycopy(hostVarInfoForThisStmt.sqlLabels, 0, mriHostVar.sqlLabels, destPos, hostVarInfoForThisStmt.sqlLabels.length);
    }
    if (hostVarInfoForThisStmt.sqlLengths != null) {
      System.arraycopy(hostVarInfoForThisStmt.sqlLengths, 0, mriHostVar.sqlLengths, destPos, hostVarInfoForThisStmt.sqlLengths.length);
    }
    if (hostVarInfoForThisStmt.sqlNames != null) {
      System.arraycopy(hostVarInfoForThisStmt.sqlNames, 0, mriHostVar.sqlNames, destPos, hostVarInfoForThisStmt.sqlNames.length);
    }
    if (hostVarInfoForThisStmt.sqlPrecisions != null) {
      System.arraycopy(hostVarInfoForThisStmt.sqlPrecisions, 0, mriHostVar.sqlPrecisions, destPos, hostVarInfoForThisStmt.sqlPrecisions.length);
    }
    if (hostVarInfoForThisStmt.sqlScales != null) {
      System.arraycopy(hostVarInfoForThisStmt.sqlScales, 0, mriHostVar.sqlScales, destPos, hostVarInfoForThisStmt.sqlScales.length);
    }
    if (hostVarInfoForThisStmt.sqlTypes != null) {
      System.arraycopy(hostVarInfoForThisStmt.sqlTypes, 0, mriHostVar.sqlTypes, destPos, hostVarInfoForThisStmt.sqlTypes.length);
    }

    // row count host variable (DB2 INTEGER, type 496)
    int ndx = hostVarInfoForThisStmt.columns;
    mriHostVar.nullables[ndx] = false;
    mriHostVar.sqlLengths[ndx] = 4;
    mriHostVar.sqlPrecisions[ndx] = 0;
    mriHostVar.sqlScales[ndx] = 0;
    mriHostVar.sqlTypes[ndx] = 496;
    mriHostVar.sqlNames[ndx] = "numRows";

    if (doReplaceLastStatementDescription) {
      hostVariableInfo_.set(hostVariableInfo_.size()-1, mriHostVar);
    } else {
      hostVariableInfo_.add(mriHostVar);
    }
  }
  
  
  /**
   * Appends a FETCH FIRST clause from maxRows to the end of the SQL. An incrementalMaxRows
   * attribute does not change the text; it only logs an informational warning naming the
   * statement.
   */
  private String buildMaxRowsEntry(Element nodeElement, String sqlStr) {
    String bindText = sqlStr;
    
    String incrMaxRows = getValuefromStatementAttributes(nodeElement, "incrementalMaxRows");
    if(null != incrMaxRows)
    { 
      String id = nodeElement.getAttribute("id");
      // If incremental fetching info  found, log informational message
      WarningFactory.createPureQueryWarningForToolsLogOnly(  Messages.getText("ERR_INCR_MAX_ROWS_INFO_FOUND",
                                                                     id,
                                                                     "maxRows",
                                                                     "incrementalMaxRows",
                                                                     "configureStatus"),
                                                  11266,
                                                  getClass(),
                                                  "buildMaxRowsEntry");  
    }

    bindText += getFetchFirstClause(nodeElement);
        
    return bindText;
    
  }


  /**
   * Builds the clause from maxRows: 1 gives FETCH FIRST 1 ROW ONLY, 25 gives FETCH FIRST 25 ROWS
   * ONLY, and an absent, zero or negative value gives an empty string; a non-numeric value throws
   * NumberFormatException. The clause has spaces on both sides so it can be inserted in
   * mid-statement.
   */
  private String getFetchFirstClause(Element nodeElement) {
    String bindText = "";
    String maxRowsInfo = getValuefromStatementAttributes(nodeElement, "maxRows"); 
    if (maxRowsInfo != null) {
      int maxRows = Integer.parseInt(maxRowsInfo); 
      if (maxRows == 1) { 
        bindText =  " FETCH FIRST 1 ROW ONLY ";
      } 
      else if (maxRows > 1 ) { 
        StringBuffer bindTextSB = new StringBuffer();
        bindTextSB.append(" FETCH FIRST " );
        bindTextSB.append(maxRows);
        bindTextSB.append(" ROWS ONLY ");
        bindText = bindTextSB.toString();
      }
    }
    return bindText;
  }

  
  /**
   * Builds the bind text of a query as a cursor declaration: DECLARE, the cursor name, attributes
   * from appendCursorAttributes, then FOR and the query. A FETCH FIRST clause from maxRows is
   * added only when the query has none, and the text may end with FOR UPDATE or FOR READ ONLY. A
   * single-row query instead gets text from BindLexer.getSingleRowQuery without the declaration.
   * Exactly one text is added, or an exception is thrown for a blank cursor name.
   */
  private void buildCursorEntry(BindMetaDataInfo bindMetaDataInfo, Element nodeElement, BindUtils parser, String sqlStr, SqlStatementType sqlStatementType) {
    int resultSetConcurrencyInt = XmlTags.getConcurrencyNumber(getValuefromStatementAttributes(nodeElement, "resultSetConcurrency"));
    String resultSetHoldability = getValuefromStatementAttributes(nodeElement, "resultSetHoldability");
    String cursorAttributes = getValuefromStatementAttributes(nodeElement, "prepareOptions");
    String cursorName = getValuefromStatementAttributes(nodeElement, "cursorName");
    // parseBoolean gives false for null or any value other than true, so a missing attribute means
    // no forced hold.
    Boolean forceHoldCursor = Boolean.parseBoolean(getValuefromStatementAttributes(nodeElement, "forceHoldCursor"));
   
    if (cursorName == null || "".equals(cursorName.trim())) { // no cursor name null strings are not valid.
      throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_NULL_CURSORNAME", sqlStr, getSqlID(nodeElement)),
                                                                    null,
                                                                    10773);
    } else {
      boolean pdqxmlSaysToUseStaticRowsetCursor = XmlTags.getValueOfBoolean(getValuefromStatementAttributes(nodeElement, "allowStaticRowsetCursors"), false);

      StringBuffer bindTextSB = new StringBuffer();
      boolean bindStaticCursorWithRowsetPositioning =
        StatementUtilities.checkIfShouldUseRowsetCursorInBindAndStaticExecution(pdqxmlSaysToUseStaticRowsetCursor,
                                                                                StatementUtilities.doesDatabaseSupportRowsetCursors(bindMetaDataInfo.getDatabaseMetaData()), true);

      // Names other than those starting with DB_PDQ_SPC are wrapped in double quotes, making them
      // delimited identifiers that keep their exact case; for example myCur is declared as
      // "myCur".
      if (! cursorName.startsWith("DB_PDQ_SPC")) {
        cursorName = "\"" + cursorName + "\"";
      }

      bindTextSB.append("DECLARE " + cursorName); //$NON-NLS-1$ 

      // This call also sets prepareOptionReadOnly_, which the FOR UPDATE and FOR READ ONLY choice
      // below reads, so it must come first.
      appendCursorAttributes(bindTextSB, cursorAttributes, resultSetHoldability, forceHoldCursor, bindStaticCursorWithRowsetPositioning );  //$NON-NLS-1$

      // parse sqlText
      if (hostVariableInfo_.get(hostVariableInfo_.size() - 1).columns > 0) {
        sqlStr = parser.parseSQLTextForDB2(sqlStr);
      }
      
      // The clause searches below run on text that getStrippedStringForFromSearch derives from
      // sqlStr using the ranges returned by getIgnoreRanges.
      Iterable<int[]> ignoreRanges  = BindLexer.getIgnoreRanges(sqlStr) ;     //used by next statement
      String strippedOuterSQL = BindLexer.getStrippedStringForFromSearch(sqlStr, ignoreRanges );
      
      // Any of the three FETCH FIRST forms leaves the text unchanged, and maxRows is then not
      // applied.
      if((BindLexer.regExPatternFetchFirstOne.matcher(strippedOuterSQL)).find())
      {
          // FETCH FIRST already present; leave the statement as is
      }
      else if ((BindLexer.regExPatternFetchFirstOneMissing.matcher(strippedOuterSQL)).find())
      {
          // FETCH FIRST already present; leave the statement as is
      }
      else if((BindLexer.regExPatternFetchFirst.matcher(strippedOuterSQL)).find())
      {
          // FETCH FIRST already present; leave the statement as is
      }
      
      else if((BindLexer.regExPatternOptimizeFor.matcher(strippedOuterSQL)).find()         
          || (BindLexer.regExPatternIsolation.matcher(strippedOuterSQL)).find()
          || (BindLexer.regExPatternReadOnly.matcher(strippedOuterSQL)).find()
          || (BindLexer.regExPatternUpdate.matcher(strippedOuterSQL)).find())                                             
          
      {
       
       // Insert the FETCH FIRST clause, if any, before the first of OPTIMIZE FOR,
       // isolation clause, FOR READ ONLY or FOR UPDATE
       
       int minPos = getStartingPosition(strippedOuterSQL);
       // The clause has to sit before these trailing clauses, so it is inserted at the earliest of
       // their positions; for example with OPTIMIZE FOR at 60 and FOR READ ONLY at 45 it goes in
       // at 45. Without maxRows an empty string is inserted and the text is unchanged.
       StringBuffer sqlBuf = new StringBuffer(sqlStr);
       String fetchFirstStr = getFetchFirstClause(nodeElement);
       sqlBuf.insert(minPos, fetchFirstStr);
       sqlStr = sqlBuf.toString();         
      }
      else  //no Optimize for,isolation,readonly and FETCH FIRST[ONE[/ROWS]]
      {
          // With none of those clauses present, the FETCH FIRST clause simply goes at the end of
          // the query.
          sqlStr = buildMaxRowsEntry(nodeElement, sqlStr);
      }
      
      // Checked on the query text after the FETCH FIRST step; it keeps a second read-only, update
      // or fetch-only clause from being added.
      boolean hasReadOnlyOrUpdateOf = true;
      if(!StaticProfileConstants.forReadOnlyPat.matcher(sqlStr).find() &&
         !StaticProfileConstants.forUpdateOfPat.matcher(sqlStr).find() &&
         !StaticProfileConstants.forFetchOnlyPat.matcher(sqlStr).find()
         )
          hasReadOnlyOrUpdateOf = false;
      
      String bindText = bindTextSB.toString() + " FOR " + sqlStr;
      
      // The branches are tried in order: concurrency 1008 without a read-only prepare option adds
      // FOR UPDATE unless the text already has FOR UPDATE OF; a single-row query replaces the
      // whole text; concurrency 1007 or a read-only prepare option adds FOR READ ONLY. A query
      // matching none keeps the declaration as built.
      if (1008 == resultSetConcurrencyInt && !prepareOptionReadOnly_ && !hasReadOnlyOrUpdateOf) {
        if (!StaticProfileConstants.forUpdateOfPat.matcher(bindText).find()) {
          bindText += " FOR UPDATE ";
        }
      } else if ("SINGLE_ROW_RESULT".equals(getValuefromStatementAttributes(nodeElement, "rowType"))) {
        //A single row query does not have a cursor
        NodeList topMetaDatalist = nodeElement.getElementsByTagName("resultSetMetadata");
        // Without resultSetMetadata columns the DECLARE text built above is kept even for a
        // single-row query.
        if ((topMetaDatalist != null) && (topMetaDatalist.getLength() > 0)) {
          Element topMetaDataElement = (Element) topMetaDatalist.item(0);
          NodeList metaDataNodeList = topMetaDataElement.getElementsByTagName("column");
          if ((metaDataNodeList != null) && (metaDataNodeList.getLength() > 0)) {
            int numOutputHostVars = metaDataNodeList.getLength();
            int[] indexOutputHostVars = {0};
            // The single-row text is built from the query without the DECLARE prefix;
            // numOutputHostVars matches the result columns that populateData placed first in the
            // host-variable description.
            bindText = BindLexer.getSingleRowQuery(sqlStr, sqlStatementType, numOutputHostVars, indexOutputHostVars);
            
            // parse sqlText
            bindText = parser.parseSQLTextForDB2(bindText);
          }
        }  
        
      } else if ((1007 == resultSetConcurrencyInt || prepareOptionReadOnly_) && !hasReadOnlyOrUpdateOf) {
        bindText += " FOR READ ONLY ";
      }
      bindStatementsIncludesReservedSections_.add(bindText);
    }
  }

  
  /*
   * Returns the earliest non-zero start of OPTIMIZE FOR, isolation, FOR READ ONLY or FOR UPDATE, or 0 if none.
   */
  private int getStartingPosition(String sqlStr) {
    Matcher optimizeMatcher = BindLexer.regExPatternOptimizeFor.matcher(sqlStr);
    Matcher iosolationMatcher = BindLexer.regExPatternIsolation.matcher(sqlStr);
    Matcher forReadMatcher = BindLexer.regExPatternReadOnly.matcher(sqlStr);
    Matcher forUpdateMatcher = BindLexer.regExPatternUpdate.matcher(sqlStr);
    
    int optimizePosStart = 0;
    int isolationPosStart = 0;
    int forReadPosStart = 0;
    int forUpatePosStart = 0;
    if (optimizeMatcher.find()){
      optimizePosStart = optimizeMatcher.start();
    }
    
    if (iosolationMatcher.find()) {
      isolationPosStart = iosolationMatcher.start();
    }
    
    if (forReadMatcher.find()) {
      forReadPosStart = forReadMatcher.start();
    }
    
    if (forUpdateMatcher.find()) {
      forUpatePosStart = forUpdateMatcher.start();
    }
    
    // Position 0 doubles as not found, so each step only moves minPos to a smaller non-zero start,
    // or takes a non-zero start while minPos is still 0. For example OPTIMIZE FOR absent,
    // isolation at 50 and FOR UPDATE at 40 give 50 and then 40.
    int minPos = optimizePosStart;
    if (isolationPosStart != 0 && minPos > isolationPosStart) {
      minPos = isolationPosStart;
    } else
      if (minPos == 0 && isolationPosStart != 0) {
        minPos = isolationPosStart;
      }
    
    if (forReadPosStart != 0 && minPos > forReadPosStart) {
      minPos = forReadPosStart;
    } else
      if (minPos == 0 && forReadPosStart != 0) {
        minPos = forReadPosStart;
      }
    
    if (forUpatePosStart != 0 && minPos > forUpatePosStart) {
      minPos = forUpatePosStart;
    } else
      if(minPos == 0 && forUpatePosStart != 0) {
        minPos = forUpatePosStart;
      }
    return minPos;
  }

  
  /**
   * Appends the part of the declaration between the cursor name and FOR: words taken from
   * prepareOptions, then CURSOR, an optional WITH ROWSET POSITIONING and an optional WITH HOLD. As
   * a side effect it records in prepareOptionReadOnly_ whether the options contain FOR READ ONLY.
   */
  private void appendCursorAttributes(StringBuffer bindTextSB, String cursorAttributes, 
    String resultSetHoldability, Boolean forceHoldCursor, boolean useRowsetCursorForStatic) {
    
    String scrollStr = "";
    if (cursorAttributes != null) {
      String tempStr = cursorAttributes;
      
      //Remove any "WITH ROWSET POSITIONING" from prepareOptions string
      Matcher m1 = StaticProfileConstants.withRowsetPositioningPat.matcher(cursorAttributes);
      StringBuffer tempSB = new StringBuffer();
      // WITH ROWSET POSITIONING and FOR UPDATE OF are removed from the options, first match only,
      // because this method and buildCursorEntry add the rowset and update clauses themselves from
      // other settings.
      if (m1.find()) {
        m1.appendReplacement(tempSB, " ");
        m1.appendTail(tempSB);
        tempStr = tempSB.toString();
      }

      //Remove any "FOR UPDATE OF" from prepareOptions string
      tempSB = new StringBuffer();
      Matcher m2 = StaticProfileConstants.forUpdateOfPat.matcher(tempStr);
      if (m2.find()) {
        m2.appendReplacement(tempSB, " ");
        m2.appendTail(tempSB);
        tempStr = tempSB.toString();
      }
      
      //Check for "FOR READ ONLY" in prepareOptions string
      tempSB = new StringBuffer();
      Matcher m4 = StaticProfileConstants.forReadOnlyPat.matcher(tempStr);
      if (m4.find()) {
        prepareOptionReadOnly_ = true;
      } else {
        prepareOptionReadOnly_ = false;
      }
      
      // Only the first capture group of the scroll pattern is kept for the declaration.
      Matcher m3 = StaticProfileConstants.scrollPat.matcher(tempStr);
      if (m3.find()) {
        scrollStr = m3.group(1);
      }
      
      bindTextSB.append(" " + tempSB.toString() + " " + scrollStr) ;
    }
    
    bindTextSB.append(" CURSOR ");
    if (useRowsetCursorForStatic) {
      bindTextSB.append(" WITH ROWSET POSITIONING ");
    }
    // WITH HOLD is added for HOLD_CURSORS_OVER_COMMIT in any case or when forceHoldCursor is set;
    // a holdability value is required here.
    if (resultSetHoldability.equalsIgnoreCase("HOLD_CURSORS_OVER_COMMIT") || forceHoldCursor) {
      bindTextSB.append(" WITH HOLD ");
    }
  }
  
  /**
   * Must be called before loadDataForNextPackage; the connection serves nativeSQL, the user name
   * and the singleton parser.
   */
  public void setBindConnection(DB2Connection bindConn) {
    bindConn_ = bindConn;
  }
  

  /*
   * Attempt resource fetches using the Binder class loader first. If it is not set,
   * then use plain ClassLoader.getResourceAsStream for this class.
   */
  private static InputStream getResourceAsInputStreamUseBinderClassLoader(String resourceName) {
    // If the Binder classLoader is defined, then check for the resource using this loader.
    if (FileLoader.binderClassLoader.get() != null) {
      return FileLoader.binderClassLoader.get().getResourceAsStream(resourceName);
    }
    // The class loader that loaded this class.
    ClassLoader cl = ProfilerBinderHelper.class.getClassLoader();
    // ClassLoader.getResourceAsStream returns null when nothing is found; loadData stores the
    // stream on the key either way.
    return cl.getResourceAsStream(resourceName);
  }

  /**
   * Wraps the same lookup for AccessController.doPrivileged, with the resource name captured by
   * the anonymous class.
   */
  private static final PrivilegedAction<InputStream> getResourceAsInputStreamUseBinderClassLoaderPriv(final String resourceName) {
    return new PrivilegedAction<InputStream>() {
      public InputStream run() {
        return getResourceAsInputStreamUseBinderClassLoader(resourceName);
      }
    };
  }
  
  /**
   * Returns null until loadData has run.
   */
  public XmlFileHelper getXmlHelper() {
    return xmlHelper_;
  }


  /*
   * Takes an element node representing a statement and returns whether or not it is a DDL statement
   */
  private boolean isDDLStmt(Element stmtElement) {
    Element stmtTypeNode = (Element) stmtElement.getElementsByTagName("statementType").item(0);
    String stmtType = stmtTypeNode.getTextContent();
    // The text of the first statementType element decides; populateData calls this for every
    // statement, bindable or not.
    if (StaticProfileCaptureHelper.isDDLStatementTag(stmtType)) {
      return true;
    }

    return false;
  }

  
}
