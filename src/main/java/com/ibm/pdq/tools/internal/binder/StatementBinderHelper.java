package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.StatementUtilities;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs.PredefinedOptionValues;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.regex.Matcher;
import org.w3c.dom.NodeList;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import java.util.Map;
import java.util.TreeSet;
import javax.xml.datatype.XMLGregorianCalendar;
import com.ibm.pdq.tools.internal.ToolsLogger;
import java.util.logging.Level;
import java.util.HashSet;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import java.util.Collections;
import java.util.Comparator;
import com.ibm.pdq.tools.Tool;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Set;
import javax.xml.datatype.Duration;

public class StatementBinderHelper
{

  public static DatatypeFactory datatypeFactory_;

  static
  {
    // The class loader is restored in the finally block only when the switch returned a saved
    // loader.
    ClassLoader savedClassLoader = null;
    try
    {
      // DatatypeFactory.newInstance() uses the context class loader, so pureQuery's
      // class loader is made the context class loader while the factory is created.
      savedClassLoader = XmlFileHelper.changeContextClassLoader(XmlFileHelper.class
          .getClassLoader(), true);
      datatypeFactory_ = DatatypeFactory.newInstance();
    }
    catch (DatatypeConfigurationException e)
    {
      // A failure here stops the class from initialising at all, so every later use of this class
      // fails as well.
      throw new RuntimeException(Messages
          .getText("ERR_PROFILER_INTIALIZING_CAPTURE_STATEMENT_CLASS"), e); //$NON-NLS-1$
    }
    finally
    {
      if (null != savedClassLoader)
      {
        XmlFileHelper.setContextClassloader(savedClassLoader);
      }
    }
  }

  private List<Element> posUpdateStmtsInFile_ = new ArrayList<Element>();

  private List<Element> refQueryStmts_ = new ArrayList<Element>();



  /**
   * This is the list of all configure status values that PDQ understands.
   */
  public enum ConfigureStatusValues
  {
    FINAL("FINAL"), AUTO("AUTO"), REQUIRED("REQUIRED"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * XML string value for xml configureStatus enum.
     */
    public final String xmlStringValue_;

    /**
     * @param xmlStringValue
     */
    ConfigureStatusValues(String xmlStringValue)
    {
      xmlStringValue_ = xmlStringValue;
    }

    /**
     * Return ConfigureStatusValue enumeration based on the
     * value of the XML configureStatus attribute. Note
     * that a null parameter is valid and means REQUIRED.
     * 
     * @param configureStatusString
     * @return The matching ConfigureStatusValue.
     */
    public static ConfigureStatusValues getValueOf(String configureStatusString)
    {
      // Known values are matched ignoring case, so "final" gives FINAL. Unknown text also falls
      // back to REQUIRED.
      if ((null == configureStatusString) || ("" == configureStatusString)) //$NON-NLS-1$
      {
        return REQUIRED;
      }
      for (ConfigureStatusValues configureStatus : ConfigureStatusValues.values())
      {
        if (configureStatus.xmlStringValue_.equalsIgnoreCase(configureStatusString))
        {
          return configureStatus;
        }
      }
      return REQUIRED;
    }

    /**
     * Get the XML string value for the configure status attribute.
     * @return The XML string value for the configure status attribute.
     */
    @Override
    public String toString()
    {
      return xmlStringValue_;
    }
  }

  /**
   * This enumeration holds the string values that PDQ recognizes 
   * in the XML sqlGroupedBySpecialRegisters property and the tokens
   * used for them in the observed bind properties.
   */
  public enum SQLGroupedBySpecialRegistersValues
  {
    /**
     * The fields are, in order, the XML value, the observed bind token, the warning option value,
     * the warning flag and the search flag.
     */
    NO_SRINFO("NO_SRINFO", "NO_SRINFO", null, true, false), 
    MULTI_SRINFO("MULTI_SRINFO", "MULTI_SRINFO", PredefinedOptionValues.MULTIPLE_SPECIAL_REGISTER_VALUES_SETS, true, true), 
    INCONSISTENT_SRINFO("INCONSISTENT_SRINFO", "INCONSISTENT_SRINFO", PredefinedOptionValues.SPECIAL_REGISTER_GROUPING_INCONSISTENT, true, true),
    NOT_GROUPED(null, "NOT_GROUPED", null, true, false);
    
    /**
     * XML string value.
     */
    public final String xmlStringValue_;

    /**
     * Token used for this value in the observed bind properties.
     */
    public final String tokenInObservedBindProps_;

    /**
     * The bind/dmlconfigure warning value for a given value. This could be null 
     * if this bind/dmlconfigure value has no associated warning.
     */
    public final PredefinedOptionValues configureWarningValue_;
    
    /**
     * Flag indicating that the observedBindProperties value indicates that some sort of warning condition needs to 
     * be reported
     */
    public final boolean indicatesAWarningCondition_;
    
    /**
     * Flag indicating that the observedBindProperties value indicates that we should examine the stmt set and 
     * list the distinct values found for a single special register
     */
    public final boolean searchStatementsAndListFoundSRValuesSets_;
    
    /**
     * @param xmlStringValue
     * @param tokenInObservedBindProps
     * @param configureWarningValue
     * @param indicatesAWarningCondition
     * @param searchStatementsAndListFoundSRValuesSets
     */
    SQLGroupedBySpecialRegistersValues(String xmlStringValue, String tokenInObservedBindProps, PredefinedOptionValues configureWarningValue, boolean indicatesAWarningCondition, boolean searchStatementsAndListFoundSRValuesSets)
    {
      xmlStringValue_ = xmlStringValue;
      tokenInObservedBindProps_ = tokenInObservedBindProps;
      configureWarningValue_ = configureWarningValue;
      indicatesAWarningCondition_ = indicatesAWarningCondition;
      searchStatementsAndListFoundSRValuesSets_ = searchStatementsAndListFoundSRValuesSets;
    }

    /**
     * Return SQLGroupedBySpecialRegistersValues enumeration based on the value of the XML sqlGroupedBySpecialRegisters
     * attribute. Note that a null or unset parameter means NOT_GROUPED and an unknown value gives null.
     * 
     * @param sqlGroupedBySpecialRegistersString
     *          String value
     * @return The matching SQLGroupedBySpecialRegistersValues
     */
    public static SQLGroupedBySpecialRegistersValues getValueOf(String sqlGroupedBySpecialRegistersString)
    {
      // An unset value gives NOT_GROUPED, but set text that matches no value gives null, so
      // callers must check for null. NOT_GROUPED has a null XML value, so it is never matched
      // through this loop.
      if ((null != sqlGroupedBySpecialRegistersString) && XmlFileHelper.isAttributeSet(sqlGroupedBySpecialRegistersString))
      {
        for (SQLGroupedBySpecialRegistersValues enumVal : SQLGroupedBySpecialRegistersValues.values())
        {
          if (sqlGroupedBySpecialRegistersString.equalsIgnoreCase(enumVal.xmlStringValue_))
            return enumVal;
        }
        return null;
      }
      return NOT_GROUPED;
    }

    /**
     * Parse a string as an integer.
     * 
     * @param stringValue
     *          String value
     * @return The matching integer, or null if the string is null or not an integer
     */
    public static Integer getValueOfInteger(String stringValue)
    {  
      // Any parse failure, such as "12a" or a number beyond the int range, gives null rather than
      // an exception.
      Integer integerValue = null;
      if (  null != stringValue )
      {
        try
        {
          integerValue = Integer.parseInt(stringValue);
        }
        catch (Throwable t)
        {
          // do nothing
        }
      } 
    
      return integerValue;
    }
    
    
    
    /**
     * @return The xmlStringValue_ string for the bind property
     */
    @Override
    public String toString()
    {
      return xmlStringValue_;
    }
  }

  /**
   * Statements grouped by their special register information.
   */
  private List<Element> zeroSpecialRegStmtList_ = new ArrayList<Element>();
  /**
   * Statements with exactly one special register set map to that set's value. Insertion order is
   * kept so that output follows the input order.
   */
  private LinkedHashMap<Element, String> oneSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();
  private List<Element> multipleSpecialRegStmtList_ = new ArrayList<Element>();
  private List<String> uniqueSRVal_ = new ArrayList<String>();
  
  private List<Element> zeroDDLSpecialRegStmtList_ = new ArrayList<Element>();
  /**
   * These are the DDL counterparts of the lists above, kept apart so DDL is grouped on its own.
   */
  private LinkedHashMap<Element, String> oneDDLSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();
  private List<Element> multipleDDLSpecialRegStmtList_ = new ArrayList<Element>();
  private List<String> uniqueDDLSRVal_ = new ArrayList<String>();


  private List<Element> newStatementSetList_ = new ArrayList<Element>();

  private ArrayList<String> ddlList_ = new ArrayList<String>();
  
  /**
   * Maximum # SQL per package.
   */
  private int sqlLimit_ = 0;

  /**
   * Current # SQL in a package.
   */
  private int currentPkgSqlCount_ = 0;
  
  private int totalSETStmtCount_ = 0;

  private int totalSETUsedAfterConnectionInitAttributeCount_ = 0;

  private PredefinedOptionValues setPostStatusOfAllPkgs_ = null;

  private String setPreStatusOfAllPkgs_ = null;

  /**
   * Holds whether the last package is an unnamed package.
   */
  private boolean finalUnnamedPkgFound_ = false;

  /**
   * Holds the pkgName value.
   */
  private String rootPkgName_ = null;

  /**
   * MarkDDL value.
   */
  private String markDDL_ = null;
  
  /**
   * Force single bind isolation.
   */
  private String forceSingleBindIsolation_ = null;

  /**
   * User-specified collection name.
   */
  private String collectionNameGiven_ = null;

  /**
   * Determined collection name.
   */
  private String collectionName_ = null;

  /**
   * User-specified version identifier.
   */
  private String pkgVersion_ = null;

  /**
   * User-specified version identifier for all statementSets.
   */
  private String pkgVersionForAllStmtSets_ = null;
  
  private String removeInactiveSQLBefore_ = null;

  /**
   * Should the SQL be grouped by special registers?
   */
  private boolean groupSqlBySpecialRegisters_ = false;

  /**
   * Flag indicating that we have printed out the message indicating that the special register grouping has been requested
   */
  private boolean havePrintedMessageIndicatingPreviouslySpecifiedGroupSqlBySpecialRegisters_ = false;

  /**
   * This is the current suffix we're appending to the package name.
   */
  private String currentPkgSuffix_ = "A"; //$NON-NLS-1$

  /**
   * This is the length of the current package suffix.
   */
  private int currentPkgSuffixLength_ = 1;

  private boolean cleanConfOption_ = false;

  /* Set when no MarkDDL value was given for the bind. */
  private boolean markDDLUnspecified_ = false;

  /**
   * Contains the value of the MarkDDL that we're trying to
   * bind to the database.
   */
  private String markDDLForBind_ = "false"; //$NON-NLS-1$

  /**
   * Current cursor name index.
   */
  private int currentCursorNdx_ = 1;

  /**
   * Hashmap of (cursor name, statement info)
   */
  private HashMap<String, StmtCursorInfo> stmtCursorToKeyMap_ = new HashMap<String, StmtCursorInfo>();
  
  /**
   * Hashmap of (statement key, cursor name)
   */
  private HashMap<String, String> stmtKeyToCursorMap_ = new HashMap<String, String>();

  /**
   * This is the value stored for each cursor name: the statement key and the statement set node it
   * came from.
   */
  class StmtCursorInfo
  {
    String stmtKey_;
    Node  stmtSet_;
    
    private StmtCursorInfo(String key, Node sSet){
      stmtKey_ = key;
      stmtSet_ = sSet;
    }
    private Node getStmtSet()
    {
      return stmtSet_;
    }
  }
 
  /**
   * Used to keep track of replaceable positioned update statements.
   */
  private List<Element> replaceablePosUpdateStmtList_ = new ArrayList<Element>();

  private boolean isConfigStatusChangeReqd_ = false;
  private String sqlGroupedByString_ = null;
  private String sqlGroupedByJavaPackage_ = null;
  public final String groupSQLByJavaPackagesOption_ = "-groupSQLByJavaPackages"; //$NON-NLS-1$
  private LinkedHashMap<String, Integer> orderedInputOfJavaPackageForSQLMatch_ = null;
  private HashMap<Integer, String> xmlTagsForSqlGroupedByJavaPackage_ = null;
  private boolean showDetails_ = false;
  private static String locationMap_ = null;
  private static String schemaMap_ = null;
  private HashMap<String, String> locationMapPairs_ = new HashMap<String, String>();
  private HashMap<String, String> schemaMapPairs_ = new HashMap<String, String>();
  private LinkedHashMap<String, Integer> orderedInputOfStringsForSQLMatch_ = null;
  private HashMap<Integer, String> xmlTagsForSqlGroupedByString_ = null;
  boolean restoreInvalidSqlForce_ = false;
  boolean removeInvalidSql_ = false;
  int maxMissingSections_ = -1;

  /**
   * Set of related values denoting that a configure status value will or has been uprated.
   */
  private enum ConfigureResult
  {
    /**
     * No configure status value change is needed or has been made.
     */
    NO_CHANGE_NEEDED,
    /**
     * A change was needed and has been made.
     */
    CHANGED,
    /**
     * A configure status value change is needed but the original value is FINAL and cannot be uprated.
     */
    CHANGE_NEEDED_BUT_FINAL;

    /**
     * Test to see that the enum return code corresponds to the configure status value. Thus, if CHANGED is returned,
     * configureStatus cannot be FINAL and similarly if CHANGE_NEEDED_BUT_FINAL is returned, configureStatus has to be
     * FINAL. Note if this test fails, a runtime exception is thrown.
     * 
     * @param configureStatus
     *          The configure status value.
     */
    public void checkConfigureResult(ConfigureStatusValues configureStatus)
    {
      // This check holds for every result. CHANGED can never go with FINAL, and
      // CHANGE_NEEDED_BUT_FINAL only ever goes with FINAL. A mismatch raises exception 10816.
      if (((ConfigureResult.CHANGED == this) && (ConfigureStatusValues.FINAL == configureStatus))
          || ((ConfigureResult.CHANGE_NEEDED_BUT_FINAL == this) && (ConfigureStatusValues.FINAL != configureStatus)))
      {
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", this), //$NON-NLS-1$
            null, 10816);
      }
    }
  }
  
  /**
   * Determine SQLLIMIT if there is one given.
   * 
   * @param artifactOptionsSet Options and artifacts (<code>ArtifactOptionsSet</code>)
   * 
   * @return SQL limit value
   */
  private static int getSqlLimit(ArtifactOptionsSet artifactOptionsSet)
  {
    // A missing SQLLIMIT gives 100, and "0" also gives 100. Negative numbers are returned as
    // given, and non-numeric text, for example "ten", raises exception 10519.
    String sqlLimitString = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.SQL_LIMIT);
    int sqlLimit_ = 100;
    if (null != sqlLimitString)
    {
      try
      {
        sqlLimit_ = Integer.parseInt(sqlLimitString);
        if (sqlLimit_ == 0)
        {
          sqlLimit_ = 100;
        }
      }
      catch (NumberFormatException ex)
      {
        throw ExceptionFactory
            .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_PROFILER_SQLLIMIT_INTEGER", "SQLLIMIT", sqlLimitString), ex, 10519); //$NON-NLS-1$ // $NON-NLS-2$
      }
    }
    return sqlLimit_;
  }
  
  /**
   * Check the statements of a statement set: INSERT statements with auto generated keys need a forced hold cursor,
   * and queries need a valid allowStaticRowsetCursors value. Fix them where the configure status allows it and
   * mark the statement set REQUIRED when something changed. A FINAL statement set that needs a change gives an error.
   * Warnings go to a PrintWriter.
   * 
   * @param statementSetElement The given statement set to check.
   * @param artifactOptionsSet The options and artifacts typed on the command line.
   * @param printWriter Used to hold warnings.
   */
  private void checkAndPossiblyFixPackage(Element statementSetElement, ArtifactOptionsSet artifactOptionsSet, PrintWriter printWriter)
  {
    // A missing or empty configureStatus attribute, or any value other than FINAL or AUTO, is
    // treated as REQUIRED.
    ConfigureStatusValues configureStatus = ConfigureStatusValues.getValueOf(statementSetElement.getAttribute("configureStatus")); //$NON-NLS-1$
    Node statements = DOMUtil.getFirstChildByName(statementSetElement, "statements"); //$NON-NLS-1$
    ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement"); //$NON-NLS-1$
    Element packageElement = DOMUtil.getFirstChildByName(statementSetElement, "package"); //$NON-NLS-1$
    String basePackageName = packageElement.getAttribute("name"); //$NON-NLS-1$
    // Error messages from checkAndPossiblyFixAllowStaticRowsetCursors, only collected for FINAL statement sets.
    List<String> errorMessages = (ConfigureStatusValues.FINAL == configureStatus) ? new ArrayList<String>() : null;
    // Only FINAL and AUTO sets can be raised here. A blank package name, or the CLEAN_CONFIGURE
    // option, forces REQUIRED so that the statements below may be changed freely.
    if ((ConfigureStatusValues.REQUIRED != configureStatus)
        && ((null == basePackageName) || basePackageName.matches("\\s*") || //$NON-NLS-1$
            ((artifactOptionsSet.getOptionValueBoolean(PossibleArgs.CLEAN_CONFIGURE)))))
    {
      // If -clean command line option is specified or package name empty, upgrade to REQUIRED
      configureStatus = ConfigureStatusValues.REQUIRED;
    }

    ConfigureResult configureResultForPackage = ConfigureResult.NO_CHANGE_NEEDED;

    int stmtNodeLen = stmtNodeList.size();
    for (int ii = 0; ii < stmtNodeLen; ii++)
    {
      Element currentStatement = stmtNodeList.get(ii);
      Element stmtDesc = DOMUtil.getFirstChildByName(currentStatement, "statementDescriptor"); //$NON-NLS-1$
      String sqlType = DOMUtil.getFirstValueByName(stmtDesc, "statementType"); //$NON-NLS-1$
      Element statementAttributes = DOMUtil.getFirstChildByName(stmtDesc, "statementAttributes"); //$NON-NLS-1$

      // See if the INSERT statement has auto generated keys. If so,
      // make sure that the cursor is held over commit
      if (sqlType.equals("INSERT")) //$NON-NLS-1$
      {
        ConfigureResult changeNeededForInsert = checkAndPossiblyFixInsertForceHoldCursor(configureStatus, currentStatement);
        changeNeededForInsert.checkConfigureResult(configureStatus);

        if (ConfigureResult.NO_CHANGE_NEEDED != changeNeededForInsert)
        {
          // configureStatus stays fixed for the whole loop, and checkConfigureResult rejects
          // CHANGED under FINAL and CHANGE_NEEDED_BUT_FINAL otherwise. So every result other than
          // NO_CHANGE_NEEDED in one set has the same value, and it sticks once set.
          if (changeNeededForInsert != configureResultForPackage)
          {
            configureResultForPackage = changeNeededForInsert;
          }
        }
      }

      // Queries, and statements that already carry allowStaticRowsetCursors
      if (sqlType.equals("QUERY") || statementAttributes.hasAttribute("allowStaticRowsetCursors")) //$NON-NLS-1$ //$NON-NLS-2$
      {
        ConfigureResult configureResultForStatement = checkAndPossiblyFixAllowStaticRowsetCursors(configureStatus,
            basePackageName, currentStatement,
            artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.ALLOW_STATIC_ROWSET_CURSORS),
            errorMessages, printWriter);
        configureResultForStatement.checkConfigureResult(configureStatus);

        if (ConfigureResult.NO_CHANGE_NEEDED != configureResultForStatement)
        {
          if (configureResultForStatement != configureResultForPackage)
          {
            configureResultForPackage = configureResultForStatement;
          }
        }
      }

    }
    // The error is raised only after all statements are checked, so one exception lists every
    // problem found in the FINAL set.
    if (ConfigureResult.CHANGE_NEEDED_BUT_FINAL == configureResultForPackage)
    {
      StringBuilder errorString = new StringBuilder();
      // Each message is numbered from 1 on its own line, for example "(1) msgA" and then "(2)
      // msgB".
      if ((null != errorMessages) && (0 < errorMessages.size()))
      {
        errorString.append(XmlTags.CRLF);
        for (int ii = 0; ii < errorMessages.size(); ii++)
        {
          errorString.append("(" + (ii + 1) + ") " + errorMessages.get(ii) + XmlTags.CRLF); //$NON-NLS-1$
        }
      }
      throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_FINAL_STATEMENT_SET_HAS_ERROR", basePackageName, //$NON-NLS-1$
          "configureStatus", "statementSet", "FINAL", "REQUIRED", errorString //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
              .toString()), null, 10693);
    }
    // Any fix to an AUTO or REQUIRED set leaves the set marked REQUIRED.
    if (ConfigureResult.CHANGED == configureResultForPackage)
    {
      statementSetElement.setAttribute("configureStatus", ConfigureStatusValues.REQUIRED.toString()); //$NON-NLS-1$
    }
  }

  /**
   * Check whether pureQuery allows the statement to use static rowset cursors and set or remove the
   * allowStaticRowsetCursors attribute as the configure status and the command line value allow.
   * 
   * @param configureStatus
   * @param basePackageName
   * @param currentStatement
   * @param commandLineAllowStaticRowsetCursorsValue
   * @param errorMessages
   * @param printWriter
   * @return If a configuratStatus value change is needed and made or can not be but must be.
   */
  private ConfigureResult checkAndPossiblyFixAllowStaticRowsetCursors(ConfigureStatusValues configureStatus, String basePackageName,
      Element currentStatement, PredefinedOptionValues commandLineAllowStaticRowsetCursorsValue, List<String> errorMessages,
      PrintWriter printWriter)
  {
    ConfigureResult valueToReturn = ConfigureResult.NO_CHANGE_NEEDED;

    Element stmtDesc = DOMUtil.getFirstChildByName(currentStatement, "statementDescriptor"); //$NON-NLS-1$
    String sql = DOMUtil.getFirstValueByName(stmtDesc, "prepareSql"); //$NON-NLS-1$
    String statementId = currentStatement.getAttribute("id"); //$NON-NLS-1$
    String sqlStatementTypeString = DOMUtil.getFirstValueByName(stmtDesc, "statementType"); //$NON-NLS-1$

    SqlStatementType sqlStatementType = SqlStatementType.getSqlStatementType(sqlStatementTypeString);
    Element statementAttributes = DOMUtil.getFirstChildByName(stmtDesc, "statementAttributes"); //$NON-NLS-1$
    String cursorTypeString = statementAttributes.getAttribute("resultSetType"); //$NON-NLS-1$
    // A missing or whitespace-only resultSetType means TYPE_FORWARD_ONLY. A blank
    // resultSetConcurrency likewise means CONCUR_READ_ONLY.
    int cursorType = ((null != cursorTypeString) && (0 != cursorTypeString.trim().length())) ? XmlTags
        .getCursorTypeNumber(cursorTypeString) : ResultSet.TYPE_FORWARD_ONLY;
    String concurrencyString = statementAttributes.getAttribute("resultSetConcurrency"); //$NON-NLS-1$
    int concurrency = ((null != concurrencyString) && (0 != concurrencyString.trim().length())) ? XmlTags
        .getConcurrencyNumber(concurrencyString) : ResultSet.CONCUR_READ_ONLY;

    String oldValueOfAllowStaticRowsetCursorsXmlAttributeString = (statementAttributes.hasAttribute("allowStaticRowsetCursors")) ? statementAttributes //$NON-NLS-1$
        .getAttribute("allowStaticRowsetCursors") //$NON-NLS-1$
        : null;
    // A missing attribute gives null here, which reads as false.
    boolean oldValueOfAllowStaticRowsetCursorsXmlAttribute = XmlTags.getValueOfBoolean(
        oldValueOfAllowStaticRowsetCursorsXmlAttributeString, false);
    
    Element resultSetMetadata = DOMUtil.getFirstChildByName(stmtDesc, "resultSetMetadata"); //$NON-NLS-1$
    ArrayList<Element> columns = (null != resultSetMetadata) ? DOMUtil.getNodesByName(resultSetMetadata, "column") : null; //$NON-NLS-1$

    // The reason pureQuery does not allow rowset cursors is only collected when the XML asked for them
    // and the statement set is not REQUIRED.
    StringBuffer reason = (ConfigureStatusValues.REQUIRED != configureStatus && oldValueOfAllowStaticRowsetCursorsXmlAttribute) ? new StringBuffer() : null;
    boolean pureQueryAllowsSQLToUseRowsetsCursors = StatementUtilities.doesPureQueryAllowSQLToUseRowsetCursors(sql, sqlStatementType, false, concurrency, columns, (int[]) null, reason);
    String reasonPDQDoesNotAllowSQLToUseRowsetCursors = (null != reason) ? reason.toString() : "";  //$NON-NLS-1$

    // If the user overrode ALLOW_STATIC_ROWSET_CURSORS on the command line, then we should override what's
    // in the corresponding bind property in the XML.
    boolean newValueOfAllowStaticRowsetCursorsXmlAttribute = false;
    // With no command-line value, the attribute stays as the XML has it, and an absent attribute
    // counts as false.
    if (null == commandLineAllowStaticRowsetCursorsValue)
    {
      newValueOfAllowStaticRowsetCursorsXmlAttribute = oldValueOfAllowStaticRowsetCursorsXmlAttribute;
    }
    else
    {

      // The command line value only applies to REQUIRED statement sets.
      if (ConfigureStatusValues.REQUIRED == configureStatus)
      {
        // The cursor type comes from resultSetType, or TYPE_FORWARD_ONLY when that attribute is
        // blank. So READ_ONLY_FORWARD_ONLY gives true for a statement with no resultSetType.
        switch (commandLineAllowStaticRowsetCursorsValue)
        {
        case NEVER:
          newValueOfAllowStaticRowsetCursorsXmlAttribute = false;
          break;
        case READ_ONLY_SCROLLABLE:
          newValueOfAllowStaticRowsetCursorsXmlAttribute = 
            ((ResultSet.TYPE_SCROLL_SENSITIVE == cursorType) || (ResultSet.TYPE_SCROLL_INSENSITIVE == cursorType));
          break;
        case READ_ONLY_FORWARD_ONLY:
          newValueOfAllowStaticRowsetCursorsXmlAttribute = (ResultSet.TYPE_FORWARD_ONLY == cursorType);
          break;
        case READ_ONLY:
          newValueOfAllowStaticRowsetCursorsXmlAttribute = true;
          break;
        // Any other option value is a programming error and raises exception 10818.
        default:
          throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", //$NON-NLS-1$
              commandLineAllowStaticRowsetCursorsValue), null, 10818);
        }
      }
    }

    // The final value can be true only when pureQuery allows rowset cursors for this SQL. A
    // command-line READ_ONLY therefore never turns the attribute on for a statement that cannot
    // use them.
    newValueOfAllowStaticRowsetCursorsXmlAttribute &= pureQueryAllowsSQLToUseRowsetsCursors;

    // FINAL
    // - if the XML asks for rowset cursors but pureQuery cannot support them for this statement, return
    // CHANGE_NEEDED_BUT_FINAL and add an error message to errorMessages.
    // AUTO
    // - remove allowStaticRowsetCursors if pureQuery cannot support rowset cursors for this statement.
    // REQUIRED
    // - remove allowStaticRowsetCursors if pureQuery cannot support rowset cursors for this statement,
    // otherwise set it from the command line option if one was given.
    
    switch (configureStatus)
    {
    // A FINAL set is never modified. It only reports statements whose XML asked for rowset cursors
    // that pureQuery rejects.
    case FINAL:
      // We have to give an error if the originalValue indicates that the user wanted rowset cursors to be used
      // but pureQuery doesn't allow it.
      if (oldValueOfAllowStaticRowsetCursorsXmlAttribute && !pureQueryAllowsSQLToUseRowsetsCursors)
      {
        valueToReturn = ConfigureResult.CHANGE_NEEDED_BUT_FINAL;
        if (null != errorMessages)
        {
          errorMessages.add(Messages.getText("ERR_ALLOWSTATICROWSETCURSOR_NOT_ALLOWED_XML2", //$NON-NLS-1$
              basePackageName, statementId, "allowStaticRowsetCursors", Boolean.TRUE.toString(), reasonPDQDoesNotAllowSQLToUseRowsetCursors)); //$NON-NLS-1$
        }
      }
      break;
    // The attribute is removed even when it was false, but only a removed true value counts as a
    // change that raises the set's status.
    case AUTO:
      // Remove the allowStaticRowsetCursors if pureQuery doesn't allow rowset cursors for this statement.
      // Command-line switch to override this attribute should be ignored and only consider pureQuery's
      // check of this statement.
      if (!pureQueryAllowsSQLToUseRowsetsCursors)
      {
        statementAttributes.removeAttribute("allowStaticRowsetCursors"); //$NON-NLS-1$
        if (oldValueOfAllowStaticRowsetCursorsXmlAttribute)
        {
          valueToReturn = ConfigureResult.CHANGED;
        }
      }
      break;
    case REQUIRED:
      // Remove the attribute if pureQuery doesn't allow rowset cursors, otherwise set it
      // from the command line option if one was given.
      if (!pureQueryAllowsSQLToUseRowsetsCursors)
      {
        // Remove any static rowset cursors request.
        statementAttributes.removeAttribute("allowStaticRowsetCursors"); //$NON-NLS-1$
        if (oldValueOfAllowStaticRowsetCursorsXmlAttribute)
        {
          valueToReturn = ConfigureResult.CHANGED;
        }
      }
      else if (null != commandLineAllowStaticRowsetCursorsValue)
      {
        String stringValueToSet = XmlTags.getStringValueOfBoolean(newValueOfAllowStaticRowsetCursorsXmlAttribute);
        statementAttributes.setAttribute("allowStaticRowsetCursors", stringValueToSet); //$NON-NLS-1$
        if (oldValueOfAllowStaticRowsetCursorsXmlAttribute != newValueOfAllowStaticRowsetCursorsXmlAttribute)
        {
          valueToReturn = ConfigureResult.CHANGED;
        }
      }

      // The warning is given only in the REQUIRED case, when a true value was dropped because
      // pureQuery rejects it and no command-line value asked for the change.
      if ((!pureQueryAllowsSQLToUseRowsetsCursors) && (ConfigureResult.CHANGED == valueToReturn) && (null == commandLineAllowStaticRowsetCursorsValue))
      {
        // Warn that a true value was removed without a command-line override.
        String message = ""; //$NON-NLS-1$

        // Name the package when there is one, otherwise show the SQL.
        if ((basePackageName != null) && (!basePackageName.matches("\\s*"))) //$NON-NLS-1$
        {
          message = Messages.getText("ERR_ALLOWSTATICROWSETCURSOR_NOT_ALLOWED_XML_AUTO2", statementId, basePackageName, //$NON-NLS-1$
              "allowStaticRowsetCursors", //$NON-NLS-1$
              Boolean.TRUE.toString(), Boolean.FALSE.toString(), reasonPDQDoesNotAllowSQLToUseRowsetCursors);
        } else {
          message = Messages.getText("ERR_ALLOWSTATICROWSETCURSOR_NOT_ALLOWED_STMT_TEXT", statementId, sql, //$NON-NLS-1$
              "allowStaticRowsetCursors", //$NON-NLS-1$
              Boolean.TRUE.toString(), Boolean.FALSE.toString(), reasonPDQDoesNotAllowSQLToUseRowsetCursors);
        }

        // The warning goes both to the caller's writer and to the tools log under code 10832.
        printWriter.println(message);
        WarningFactory.createPureQueryWarningForToolsLogOnly(message, 10832, getClass(), 
            "checkAndPossiblyFixAllowStaticRowsetCursors"); //$NON-NLS-1$
      }
      break;
    default:
      break;
    }
    return valueToReturn;
  }

  /* If an INSERT statement has auto generated keys and
   * result set holdability hasn't been specified as
   * HOLD_CURSORS_OVER_COMMIT, we need to force the hold cursor
   */
  private ConfigureResult checkAndPossiblyFixInsertForceHoldCursor(ConfigureStatusValues configureStatus, Element currentStatement)
  {
    ConfigureResult valueToReturn = ConfigureResult.NO_CHANGE_NEEDED;
    Element stmtDesc = DOMUtil.getFirstChildByName(currentStatement, "statementDescriptor"); //$NON-NLS-1$
    Element statementAttributes = DOMUtil.getFirstChildByName(stmtDesc, "statementAttributes"); //$NON-NLS-1$
    // Boolean.valueOf gives true only for "true" in any letter case. Any other text, or a missing
    // attribute, counts as false.
    Boolean forceHoldCursor = (statementAttributes.hasAttribute("forceHoldCursor")) ? Boolean //$NON-NLS-1$
        .valueOf(statementAttributes.getAttribute("forceHoldCursor")) : false; //$NON-NLS-1$
    String tempStr = statementAttributes.getAttribute("resultSetHoldability"); //$NON-NLS-1$
    // A missing or blank resultSetHoldability counts as HOLD_CURSORS_OVER_COMMIT, so such
    // statements never need a forced hold cursor.
    int rsHoldability = XmlTags.getHoldabilityNumber(tempStr, ResultSet.HOLD_CURSORS_OVER_COMMIT);

    if (ResultSet.HOLD_CURSORS_OVER_COMMIT != rsHoldability && !forceHoldCursor)
    {
      if (StaticProfileConstants.areAutoGeneratedKeysRequested(currentStatement))
      {
        switch (configureStatus)
        {
        // FINAL sets are left untouched. The caller turns this result into the error for the whole
        // set.
        case FINAL:
          valueToReturn = ConfigureResult.CHANGE_NEEDED_BUT_FINAL;
          break;
        case AUTO:
        case REQUIRED:
          statementAttributes.setAttribute("forceHoldCursor", "true"); //$NON-NLS-1$ //$NON-NLS-2$
          valueToReturn = ConfigureResult.CHANGED;
          break;
        default:
          break;
        }
      }
    }
    return valueToReturn;
  }


  /**
   * Set the MarkDDL value to use with the package that we're trying to bind to the database.
   * A null value marks the MarkDDL value as unspecified.
   * 
   * @param markDDLForBind
   *          Value to use with the package that we're trying to bind to the database.
   */
  private void setMarkDDLForBind(String markDDLForBind)
  {
    // A null value leaves markDDLForBind_ unchanged, which is "false" unless set earlier, and only
    // records that no value was given.
    if (markDDLForBind != null)
    {
      markDDLForBind_ = markDDLForBind;
    }
    else
    {
      markDDLUnspecified_ = true;
    }
  }
    
    public static boolean isStmtWithRefQueryAttr(Node node)
    {
        // The first statementAttributes element is assumed to exist. If it is missing, the cast or
        // the attribute lookup fails.
        Node stmtAttr = ((Element) node).getElementsByTagName("statementAttributes").item(0);
        String refQuery = ((Element) stmtAttr).getAttribute("referencedQuery");
        // getAttribute returns an empty string for an absent attribute, so an absent
        // referencedQuery and an empty one both count as having no reference.
        return !"".equals(refQuery);
    }
    
    private void setPackageLevelIsBindable(Element targetStatementSet, String isBind)
    {
        Element packageElem = DOMUtil.getFirstChildByName(targetStatementSet, "package");
        packageElem.setAttribute("isBindable", isBind);

    }
        
    public static boolean checkForReferencedQueryAttribute(Node node, String selRefQuery)
    {
        Element posStmtAttrElem = (Element)((Element) node).getElementsByTagName("statementAttributes").item(0);
        String posRefQuery = posStmtAttrElem.getAttribute("referencedQuery");
        if (posRefQuery.equals(selRefQuery)) return true;
        return false;
    }    
    
    private void checkAndSetIfNonBindable(Element currStmt)
    {
        // Check to see if statement is already non-bindable
        if(!isBindableStmt(currStmt))
            return;

        String sqlType = currStmt.getElementsByTagName(
            "statementType").item(0).getTextContent();
        // Only OTHERSQL and SET statements are tested against the transaction-control and SET
        // CURRENT PACKAGE patterns. Any other type besides CALL is left bindable.
        if (sqlType.equals("OTHERSQL") || sqlType.equals("SET") )
        {
            String sql = (currStmt.getElementsByTagName(
                "prepareSql").item(0)).getTextContent();
            // use the helper method to filter out the comment lines
            // final parameter set to true, which will mean dash-dash
            // comments will be removed
            sql = EscapeLexer
                .filterComments(sql, true);
            // match against the transaction control patterns
            Matcher COMMITMatcher = StaticProfileConstants.COMMITPat.matcher(sql);
            Matcher ROLLBACKMatcher = StaticProfileConstants.ROLLBACKPat.matcher(sql);
            Matcher SAVEPOINTMatcher = StaticProfileConstants.SAVEPOINTPat.matcher(sql);
            Matcher SetCurrentPackageMatcher = StaticProfileConstants.SetCurrentPackagePat.matcher(sql);
            
            // The patterns are matched against the SQL after comments are filtered out, so a
            // keyword that appears only in a comment does not make the statement non-bindable.
            if (COMMITMatcher.find() || ROLLBACKMatcher.find() || SAVEPOINTMatcher.find() || 
                SetCurrentPackageMatcher.find() )
            {
                Element stmtAttrib = (Element) currStmt.getElementsByTagName(
                    "statementAttributes").item(0);
                stmtAttrib.setAttribute("isBindable",
                                     "false");
            }
        }
        else if (sqlType.equals("CALL") )
        {
            // get parameter metadata  
            
            NodeList pMetaDataNL = currStmt.getElementsByTagName(
                "parameterMetadata");
            
            // A CALL with no parameterMetadata element stays bindable.
            if ( pMetaDataNL == null || pMetaDataNL.getLength() <= 0)
                return;

            // get list of parameters
            NodeList parameterList = ((Element)pMetaDataNL.item(0)).getElementsByTagName(
                "parameter");
            
            if (parameterList == null)
               return;
            
            int len = parameterList.getLength();
            boolean isArray = false;
            int db2RowType = 0;
            
            for (int i = 0; i < len ; i++)
            {
                isArray = Boolean.valueOf(((Element)parameterList.item(i)).getAttribute("isArray"));
                // Integer.valueOf throws NumberFormatException when db2type is missing or not a
                // number, because getAttribute returns an empty string for an absent attribute.
                db2RowType = Integer.valueOf(((Element)parameterList.item(i)).getAttribute("db2type"));
                // Ignore the significance of nullability for the check for ResultSetData 
                // DB2Type 2440 is ResultSetData
                db2RowType = db2RowType & ~1;
                // A CALL that has an array parameter, or a parameter of type 2440, is marked
                // non-bindable. The first match is enough, so the method returns at once.
                if (isArray || (db2RowType == 2440))
                {
                    Element stmtAttrib = (Element) currStmt.getElementsByTagName(
                        "statementAttributes").item(0);
                    stmtAttrib.setAttribute("isBindable",
                                         "false");
                    return;

                }
             }
            
        }
    }
    
    private String getNextPkgName()
    {
        
        // The name handed back is built from the suffix as it was before this call, so the first
        // call returns root + "A" and later calls see the advanced suffix.
        String pkgName = rootPkgName_ + currentPkgSuffix_;
        
        String s1 = "";
        // Suffixes count like letters in base 26: A..Z, then AA..AZ, BA.., ZZ, then AAA. The last
        // character is bumped first and a carry starts when it passes 'Z'.
        char c = (char)(currentPkgSuffix_.charAt(currentPkgSuffix_.length()-1) + 1);
        
        currentPkgSuffixLength_ = currentPkgSuffix_.length();
        if (c > 'Z')
        {
            // Suffix length is 1
            if (currentPkgSuffixLength_ == 1)
            {
                // A one-letter suffix past 'Z' widens to two letters, so after root + "Z" the next
                // name ends in "AA".
                currentPkgSuffix_ = "AA";
                // Increase suffix length to 2
                currentPkgSuffixLength_ ++;
                return pkgName;
            }
            
            // For suffixes of two or more letters, the last letter wraps to 'A' and the loop below
            // carries leftward into the earlier letters.
            currentPkgSuffix_ = currentPkgSuffix_.substring(0,currentPkgSuffixLength_-1);
            currentPkgSuffix_ = currentPkgSuffix_.concat("A");

            for(int k = currentPkgSuffixLength_-1; k > 0; k--) 
            {
                // The first letter to the left that is not 'Z' takes the carry, and the carry
                // stops there. For example, "AZ" becomes "BA".
                if (currentPkgSuffix_.charAt(k-1) != 'Z')
                {
                    currentPkgSuffix_ = 
                        currentPkgSuffix_.substring(0,k-1) + 
                        (char)(currentPkgSuffix_.charAt(k-1) +1) + 
                        currentPkgSuffix_.substring(k, currentPkgSuffix_.length());  
                    break;
                }
                
                // Every letter to the left is 'Z', so the suffix widens by one and resets to all
                // 'A'. For example, "ZZ" becomes "AAA".
                if (k == 1)
                {
                    currentPkgSuffixLength_ ++;
                    currentPkgSuffix_="";
                    
                    for (int count = currentPkgSuffixLength_; count > 0; count -- )
                    {
                        currentPkgSuffix_ = currentPkgSuffix_.concat("A");
                        
                    }
                    break;
                }
                
                // A 'Z' that carries becomes 'A' before the loop moves one position further left.
                currentPkgSuffix_ = currentPkgSuffix_.substring(0,k-1) + 
                    ("A") + currentPkgSuffix_.substring(k, currentPkgSuffix_.length());
                    
                    
            }
        }
        else
        {
            // => c is a letter
            if (currentPkgSuffixLength_ > 1)
            {
                // Every letter except the last stays the same. A one-letter suffix keeps s1 empty,
                // so "B" becomes "C".
                s1 = currentPkgSuffix_.substring(0,currentPkgSuffix_.length()-1);
            }
            
            currentPkgSuffix_ = s1 + (c);
        }
        
        return pkgName;
    }

    private String getDDLFileNameFromCaptureFile(CentralStoreKey capKey)
    {
        String ddlKeyString = null;
        String capKeyString = capKey.getFileName()+
            (capKey.hasExtension() ? "."+capKey.getKeyExtension() : "");

        int lastDot = capKeyString.lastIndexOf('.');
        if (lastDot == -1)
        {
            ddlKeyString = capKeyString+".ddl";
        }
        else
        {
            String suffix = capKeyString.substring(lastDot+1);
            // Capture files ending in .xml or .pdqxml, or in a bare dot, swap that extension for
            // "ddl". For example, "cap.pdqxml" becomes "cap.ddl".
            if (("").equals(suffix) || suffix.equalsIgnoreCase("xml") || suffix.equalsIgnoreCase("pdqxml"))
            {
                ddlKeyString = capKeyString.substring(0,lastDot+1) + "ddl";
            } 
            else
            {
                // Any other extension keeps the whole key text and gets ".ddl" appended.
                ddlKeyString = capKey+".ddl";
            }            
        }
        return ddlKeyString;
    }
    
   private void createDLLScriptFile(String ddlFileName) throws FileNotFoundException, IOException
   {
       BufferedWriter out = new BufferedWriter(new FileWriter(ddlFileName));
 
       for (int i=0; i< ddlList_.size(); i++)
       {
           
           out.write(ddlList_.get(i));
           // Each DDL statement is written with a closing semicolon and a CRLF line ending.
           out.write(";");
           out.write("\r\n");
           
           out.flush();
       }
       // If a write throws, the writer is never closed.
       out.close();
   }
   
   private boolean deleteDDLScriptFile (String ddlFileName)
   {
              
       // A File object to represent the filename
       File f = new File(ddlFileName);

       // Attempt to delete it
       boolean success = f.delete();
       
       // This returns false when the file does not exist or cannot be deleted.
       return success;

    }

    private CentralStoreKey renameCaptureFileWithVersionAppended(
    CentralStoreKey xmlKey, String pkgVersion) throws SQLException
    {

        // Add version to the file name
        String fileName = xmlKey.toString() + "_";
        // The two-character string made of two double quotes means an empty version. In that case
        // only the trailing underscore is added.
        if (!pkgVersion.equals("\"\""))
        {
            fileName = fileName + pkgVersion;
        }

        return new CentralStoreKey(fileName,null,false,null);        
    }
    
    /**
     * Iterates through the Statement Sets and updates the 
     * statement counts for SET statements - whether they have the connection
     * init attribute or not.
     * @param xmlFileHelper
     */
    private void updateSETStmtCounts(XmlFileHelper xmlFileHelper)
    {
        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        int stmtSetLen = stmtSetList.size();
        for (int i = 0; i < stmtSetLen; i++)
        {
            Element currStmtSet = stmtSetList.get(i);
            Node statements = DOMUtil.getFirstChildByName(currStmtSet, "statements");
            ArrayList<Element> stmtList = DOMUtil.getNodesByName(statements, "statement");
            int stmtLen = stmtList.size();
            for (int ii = 0; ii < stmtLen; ii++)
            {
                Element stmtNode = stmtList.get(ii);
                Element stmtType = (Element) stmtNode.getElementsByTagName(
                        "statementType").item(0);
                // Both SET and SET_METHOD statements add to the total. Only those whose
                // statementType carries isSETUsedAfterConnectionInit add to the second count.
                if (stmtType.getTextContent().equals(
                        "SET") || stmtType.getTextContent().equals(
                        "SET_METHOD"))
                {
                    // These counters keep growing across calls and are never reset here.
                    totalSETStmtCount_++;
                    if(stmtType.hasAttribute("isSETUsedAfterConnectionInit")) {
                        totalSETUsedAfterConnectionInitAttributeCount_++; 
                    }
                }
            }
        }
    }
    
    /**
     * This method checks if the section numbers in the XML document are not in order or not unique.
     * It finds out the statement which has the higher section number and provides that information.
     * @param xmlFileHelper
     * @param position
     * @param greatestSectionNumberUsed An array of length one, which may or may not be null.
     *        If it is not null, its value will be overwritten with the value of the greatest section number used either
     *        explicitly or as part of reserved section.  If zero it means all statements, if any, are skipped.
     * @return true if the section numbers are not in order
     */
    private boolean checkIfSectionNumbersNotInOrder(XmlFileHelper xmlFileHelper, int position, Integer greatestSectionNumberUsed[])
    {
        ArrayList<Element> pkgNodeList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        Node pkgNode = pkgNodeList.get(position);
        Element elem = (Element)((Element)pkgNode).getElementsByTagName("package").item(0);
        Element statementWithHighestSectionNumber = null;
        // Sections are checked only when the statement set's package is marked bindable. Otherwise
        // the method reports that the numbers are in order.
        if(elem.getAttribute("isBindable").equalsIgnoreCase("true")) {
            NodeList nodeList = pkgNodeList.get(position).getElementsByTagName("statement");
            // We have to check for bindable statements
            int secNumber = 0;
            int secNumberNext = 0;
            int pos = 0;
            Element secElem;
            Element secElemNext = null;
            int len = nodeList.getLength();
            for(int i=0; i<len; i++) {
                pos = i;
                secElem = (Element)nodeList.item(pos);
                // When secElem is null, the lookahead below still runs from pos+1, using the
                // secNumber left over from an earlier pass.
                if(secElem!=null) {
                    // Statements that are not bindable or not valid are skipped, so the comparison
                    // only looks at consecutive bindable statements.
                    if(!isBindableAndIsValid(secElem))    continue;   // We have to check for next statement until we find a bindable statement  
                    secNumber = Integer.parseInt(secElem.getAttribute("sectionNumber"));
                    statementWithHighestSectionNumber = secElem;
                }
                    // Get next statement in the list
                    pos=pos+1;
                    secElemNext = (Element)nodeList.item(pos);
                    if(secElemNext!=null) {
                        // find statement with next bindable statement
                        while((secElemNext!=null) && (!isBindableAndIsValid(secElemNext))) {
                            // We have to check for next statement until we find a bindable statement
                            pos=pos+1;
                            secElemNext = (Element)nodeList.item(pos);
                        }
                        
                        if (secElemNext != null) {
                            // Read the section number of the next bindable statement
                            secElemNext = (Element)nodeList.item(pos);
                            secNumberNext = Integer.parseInt(secElemNext.getAttribute("sectionNumber"));
                            statementWithHighestSectionNumber = secElemNext;
                            int reservedSectionCount = XmlFileHelper.countReservedSectionsReqd(secElem);
                            // Two adjacent bindable statements are out of order when the later
                            // section number is below the earlier number plus its reserved
                            // sections plus one. For example, section 3 with 2 reserved sections
                            // needs the next section to be at least 6.
                            if(secNumberNext < (secNumber + reservedSectionCount + 1) ) {   
                                return true;
                            }
                        }
                    }
                }
            }
        
        // The out-parameter is filled only when the method reaches here without finding a
        // disorder. An early return of true leaves it untouched.
        if (null != greatestSectionNumberUsed) {
            if (null == statementWithHighestSectionNumber) {
                greatestSectionNumberUsed[0] = 0;
            } else {
                // The greatest section used is the highest-placed bindable statement's number plus
                // its reserved sections. Zero or a negative number is reported as 0.
                int sectionNumber = Integer.parseInt(statementWithHighestSectionNumber.getAttribute("sectionNumber"));
                if (0 < sectionNumber) {
                    int reservedSectionCount = XmlFileHelper.countReservedSectionsReqd(statementWithHighestSectionNumber);
                    greatestSectionNumberUsed[0] = sectionNumber + reservedSectionCount;
                } else {
                    greatestSectionNumberUsed[0] = 0;
                }
            }
        }
        return false;
    }
    
    /**
     * This method fixes the section ordering by iterating through the XML document 
     * and renumbering the sections as needed. If fixing the section ordering caused any section numbers to be renumbered,
     * this method will return an integer that contains the value of the greatest section number used.
     * @param xmlFileHelper
     * @param position
     * @return Greatest section number used, or zero if not applicable.
     */
    private int fixSectionNumberOrdering(XmlFileHelper xmlFileHelper, int position)
    {
        ArrayList<Element> statementSetNodeList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        Element statementSetElement = statementSetNodeList.get(position);
        Element packageElement = (Element)statementSetElement.getElementsByTagName("package").item(0);
        int greatestSectionNumberUsed = 0;      
        if(packageElement.getAttribute("isBindable").equalsIgnoreCase("true")) {
            int sectionNumber = 1;
            Node statements = DOMUtil.getFirstChildByName(statementSetElement, "statements");
            ArrayList<Element> nodeList = DOMUtil.getNodesByName(statements, "statement");
            int reservedSectionCount = 0; 
            Element secElem = null;
            int len = nodeList.size();
            for(int i=0; i<len; i++) {
                secElem = null;
                secElem = nodeList.get(i);
                if(null==secElem)   continue;               
                if(isBindableAndIsValid(secElem)) {
                    // Bindable statements are renumbered from 1 in document order, and each one
                    // skips past its reserved sections. For example, sections 1 and 2 followed by
                    // 2 reserved sections put the next statement at 5.
                    xmlFileHelper.setAttributeValueForNode(secElem, "sectionNumber", String.valueOf(sectionNumber++));
                    reservedSectionCount = XmlFileHelper.countReservedSectionsReqd(secElem);
                    if(reservedSectionCount>0) {
                        secElem.setAttribute("numReservedSections", ""+reservedSectionCount);
                        sectionNumber += reservedSectionCount;
                    } 
                } else {
                    // Non-bindable statements get section number 0.
                    xmlFileHelper.setAttributeValueForNode(secElem, "sectionNumber", String.valueOf(0));
                }
            }
            // sectionNumber already points one past the last section used, so the result is that
            // value minus 1. A set with no bindable statements reports 0.
            if(1<sectionNumber) greatestSectionNumberUsed = java.lang.Math.max(greatestSectionNumberUsed,sectionNumber - 1);
        }
        return greatestSectionNumberUsed;
    }
    
    /**
     * This method checks if the package name is used again in any of the following statement sets.
     * @param xmlFileHelper
     * @param pkgName
     * @param position
     * @return true if a later statement set uses the same package name
     */
    private boolean checkPackageNameDuplication(XmlFileHelper xmlFileHelper, String pkgName, int position)
    {
        ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        int len = stmtNodeList.size();
        // Only the statement sets after this position are searched, so each duplicate pair is
        // reported from the earlier set.
        for(int j=position+1; j<len; j++) {
            Element currStmtSet = stmtNodeList.get(j);
            Element pkgNode = DOMUtil.getFirstChildByName(currStmtSet, "package");
            // get the package name of that statement set
            String pkgNodeName = pkgNode.getAttribute("name");
            if(pkgNodeName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks for a duplicated package name and, if one is found, prints and logs a warning.
     * @param xmlFileHelper
     * @param pkgName
     * @param position
     * @param printWriter
     */
    private void checkForPackageNameDuplicationAndLogMessage(XmlFileHelper xmlFileHelper, String pkgName, int position, PrintWriter printWriter) {
        boolean dupPkg = checkPackageNameDuplication(xmlFileHelper, pkgName, position);

        if (dupPkg) {
            String message = Messages.getText("MSG_DUPLICATE_STATEMENT_SET_NAME", pkgName);
            printWriter.println(message);
            
            // Issue the warning also so the exception is problem determined to a log file.
            WarningFactory.createPureQueryWarningForToolsLogOnly(message,
                10694,
                this.getClass(), "checkForPackageNameDuplicationAndLogMessage");
        }
    }
    
    /**
     * This method checks if any updatable statement in any one Statement set is
     * referenced in other Statement Set. If there are such cases, it returns true,
     * else false is returned. It also checks if any cursor declared in duplicate.
     * @param xmlFileHelper
     * @param position Position of the statement set element within the capture xml file.
     * @param printWriter
     * @return true if references are found and no cursor name is declared twice
     */
    private boolean checkForCursorReferences(XmlFileHelper xmlFileHelper, int position, PrintWriter printWriter)
    {
        ArrayList<Element> nodeSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        String cursorName = null;
        boolean dupDeclareFound = false;
        boolean cursorRefFound = false;
        String dupCursorName = null;
        
        Node statements = DOMUtil.getFirstChildByName(nodeSetList.get(position), "statements");
        ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement");
        int len = stmtNodeList.size();
        for( int i = 0; i < len; i++) {
            Node stmtNode = stmtNodeList.get(i);
            cursorName = XmlFileHelper.getUpdatableCursorName(stmtNode);
            if(cursorName != null) {
                // refQueryValue is the key that referencing statements carry in their
                // referencedQuery attribute. It is compared against every statement in every other
                // set.
                String refQueryValue = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries((Element)stmtNode, null);
                int nodeSetLen = nodeSetList.size();
                for(int j = 0; j < nodeSetLen; j++) {
                    if(j == position)
                        continue;

                    Node otherStmts = DOMUtil.getFirstChildByName(nodeSetList.get(j), "statements");
                    ArrayList<Element> otherStmtList = DOMUtil.getNodesByName(otherStmts, "statement");
                    int otherStmtlen = otherStmtList.size();
                    for(int k = 0; k < otherStmtlen; k++) {
                        Node otherStmtNode = otherStmtList.get(k);

                        Element stmtAttribute = (Element)((Element)otherStmtNode).getElementsByTagName("statementAttributes").item(0);
                        if(stmtAttribute.hasAttribute("cursorName") && stmtAttribute.getAttribute("cursorName").equals(cursorName)) {
                            dupDeclareFound = true;
                            dupCursorName = cursorName;
                        }
                        if(checkForReferencedQueryAttribute(otherStmtNode, refQueryValue)) {
                            cursorRefFound = true;
                        }
                    }
                }
            }
        }
        // References are reported for fixing only when no cursor name is declared twice. A
        // duplicate declaration gives a warning and false instead.
        if(!dupDeclareFound && cursorRefFound) {
            return true;
        } else if(dupDeclareFound) {
            String message = Messages.getText("MSG_DUPLICATE_CURSOR_NAME_DEFINED_IN_OTHER_STATEMENT_SET", dupCursorName);
            printWriter.println(message);
            
            // Issue the warning also so the exception is problem determined to a log file.
            WarningFactory.createPureQueryWarningForToolsLogOnly(message,
                10695,
                this.getClass(), "checkForCursorReferences");
        }

        return false;
    }
    
    /**
     * This method fixes cursor references in the package by moving all
     * the referenced statements to the package where the declaration of the 
     * updatable cursor exists.
     *
     * @param xmlFileHelper
     * @param position
     * @param printWriter
     */
    private void fixCursorReferences(XmlFileHelper xmlFileHelper, int position, PrintWriter printWriter)
    {
        ArrayList<Element> statementSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        String cursorName = null;
        List<String> cursorList = new ArrayList<String>();
        
        Node statements = DOMUtil.getFirstChildByName(statementSetList.get(position), "statements");
        ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement");
        int len = stmtNodeList.size();
        for( int i = 0; i < len; i++) {
            Node stmtNode = stmtNodeList.get(i);
            cursorName = XmlFileHelper.getUpdatableCursorName(stmtNode);
            if(cursorName != null) {
                String refQueryValue = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries((Element)stmtNode, null);
                int statementSetListLength = statementSetList.size();
                
                //Find all the cursors defined in other packages and  save it in cursorList list.
                for(int j = 0; j < statementSetListLength; j++) {
                    if(j == position)
                        continue;

                    // Get all the statements in this package (excluding the one for which we are trying to find references)
                    NodeList otherStmtList = statementSetList.get(j).getElementsByTagName("statement");
                    for(int k = 0; k < otherStmtList.getLength(); k++) {
                        Node otherStmtNode = otherStmtList.item(k);

                        //Get the attribute of the current Statement Node
                        Element stmtAttribute = (Element)((Element)otherStmtNode).getElementsByTagName("statementAttributes").item(0);
                        if(stmtAttribute.hasAttribute("cursorName") && stmtAttribute.getAttribute("cursorName").equals(cursorName)) {
                            // cursorList collects names across all updatable cursors in this set,
                            // so one duplicate name blocks moves only for that same name.
                            cursorList.add(cursorName);
                        }
                    }
                }
                
                // Now find the statements referencing updatable statement
                for(int j = 0; j < statementSetListLength; j++) {
                    if(j == position)
                        continue;

                    NodeList otherStmtList = statementSetList.get(j).getElementsByTagName("statement");
                    for(int k = 0; k < otherStmtList.getLength(); k++) {
                        Element otherStmt = (Element)otherStmtList.item(k);

                        // check if this referencing statement regd is the same as updatable cursor that is being considered
                        if(checkForReferencedQueryAttribute(otherStmt, refQueryValue)) {
                            // The statement is moved only when no other set declares the same
                            // cursor name. Otherwise the reference would be ambiguous and only a
                            // warning is given.
                            if(!cursorList.contains(cursorName)) {                                
                                // appendChild moves the referencing statement out of the other set
                                // and into this set's statements element. The referencing query
                                // then lives with the package that declares the updatable cursor.
                                statements.appendChild(otherStmt);                                
                                // the moved statement has left this live list, so stay on the same index
                                k--;
                            }
                        }
                        
                        // If the cursor is duplicated in different statement sets then the updatable cursor is being referenced from the other statement set also.
                        // But those references cannot be resolved, so a warning is issued.
                        if(cursorList.contains(cursorName)) {
                            String message = Messages.getText("MSG_DUPLICATE_CURSOR_NAME_DEFINED_IN_OTHER_STATEMENT_SET", cursorName);
                            printWriter.println(message);
                            
                            // Issue the warning also so the exception is problem determined to a log file.
                            WarningFactory.createPureQueryWarningForToolsLogOnly(message,
                                10696,
                                this.getClass(), "fixCursorReferences");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * This method checks if the cursor references are present and if yes, fix them.
     * @param xmlFileHelper
     * @param position
     * @param printWriter
     * @return true if the references were fixed
     */
    private boolean fixCursorReferencesIfNeeded(XmlFileHelper xmlFileHelper, int position, PrintWriter printWriter)
    {
        boolean curRef = checkForCursorReferences(xmlFileHelper, position, printWriter);
        
        // This will be set to true if the xmlFileHelper has been changed. 
        boolean changeMade = false;
        
        if(curRef) {
            // The fix is applied only after the check finds references with no duplicate cursor
            // declarations.
            fixCursorReferences(xmlFileHelper, position, printWriter);
            changeMade = true;
        }
        
        return changeMade;
    }
    
    /**
     * This method checks if the section ordering is fixed and if not, fixes it. 
     * If fixing the section ordering caused any section numbers to be renumbered,
     * this method will set the value of the greatestSectionNumberUsed.
     * @param xmlFileHelper
     * @param position
     * @param greatestSectionNumberUsed
     * @return true if the section numbers were renumbered
     */
    private boolean fixSectionNumberOrderingIfNeeded(XmlFileHelper xmlFileHelper, int position, Integer greatestSectionNumberUsed[])
    {
        boolean secNumNotInOrder = checkIfSectionNumbersNotInOrder(xmlFileHelper, position, greatestSectionNumberUsed);
        
        // This will be set to true if the changesection numbering has changed the XmlFileHelper object. 
        boolean changeMade = false;
        
        if(secNumNotInOrder) {
            // Once the sections are renumbered, the greatest section number comes from the new
            // numbering and replaces the value left by the check. The caller must therefore pass a
            // non-null array of at least one element.
            greatestSectionNumberUsed[0] = fixSectionNumberOrdering(xmlFileHelper, position);
            changeMade = true;
        } 
        
        return changeMade;
    }
    
    /**
     * This method assigns a new Consistency Token to the statement set at the given position
     * and sets the greatest section number used.
     *
     * @param xmlFileHelper
     * @param position The position of the statement set in which the new CON token is to be set.
     * @param greatestSectionNumberUsedPassedIn The highest section number used.
     * @return the value returned by XmlFileHelper for the new token
     */
    private long assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(XmlFileHelper xmlFileHelper, int position, Integer greatestSectionNumberUsedPassedIn)
    {
        ArrayList<Element> statementSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
        Element statementSetElement = statementSetList.get(position);
        return XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(statementSetElement, greatestSectionNumberUsedPassedIn);
    }

  private  void validatePackagesWithConfigureStatusFinal(XmlFileHelper xmlFileHelper,
                                                         PrintWriter printWriter)
  {
    /*
     * Only statement sets whose configureStatus is "FINAL" and whose package has a
     * name are listed and checked; they are not changed. All other statement sets
     * are skipped.
     */
    ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(
      xmlFileHelper.getRootElement(),
      "statementSet");
    int len = stmtSetList.size();

    boolean msgPrinted = false;
    int pkgCount = 1;
    for (int i = 0; i < len; i++)
    {
      Element statementSetElement = stmtSetList.get(i);

      ConfigureStatusValues configureStatus = ConfigureStatusValues.getValueOf(statementSetElement
                                                                                 .getAttribute("configureStatus"));
      Element packageElement = DOMUtil.getFirstChildByName(
        statementSetElement,
        "package");
      String basePkgName = packageElement.getAttribute("name");
      if (ConfigureStatusValues.FINAL == configureStatus)
      {
        // A name made only of whitespace counts as no name, and such a statement set is skipped.
        if (null != basePkgName && !basePkgName.matches("\\s*"))
        {
          // The heading is printed only before the first FINAL package. The packages are then
          // listed and numbered from 1.
          if (!msgPrinted)
          {
            printWriter.println(Messages.getText(
              "MSG_CONFIGURESTATUS_FINAL_STATEMENT_SETS",
              "configureStatus",
              "FINAL"));
          }
          msgPrinted = true;

          printWriter.println("    (" + pkgCount + ") " + basePkgName);
          pkgCount++;

          processStatementsWithSetMaxRowsInformationNeeded(xmlFileHelper, i, printWriter);
          // The first FINAL package with out-of-order section numbers stops the whole validation
          // by throwing. Later statement sets are not examined.
          if (checkIfSectionNumbersNotInOrder(xmlFileHelper, i, null))
          {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
              Messages.getText("ERR_SECTION_NUMBERS_NOT_IN_ORDER2", basePkgName),
              null,
              10697);
          }
          // Cursor references into other statement sets are an error for FINAL packages, since
          // they are only checked here. The AUTO and REQUIRED passes repair them instead.
          if (checkForCursorReferences(xmlFileHelper, i, printWriter))
          {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
              Messages.getText("ERR_CURSOR_REFERENCE_IN_OTHER_STATEMENT_SETS", basePkgName),
              null,
              10699);
          }

          if (removeInactiveSQLBefore_ != null)
          {
            checkIfUnusedSQLPresent(xmlFileHelper, i, printWriter);
          }
          if (groupSqlBySpecialRegisters_)
          {
            checkIfSRValueChangeNeeded(xmlFileHelper, i, printWriter);
          }
          checkAndFixSQLGroupedBySpecialRegisters(statementSetElement);
          // The DDL list is updated for every named package in each pass, after all changes to
          // that package are done.
          updateDDLList(statementSetElement);
        }

      }

    }

  }
  private  boolean mergeSRValuesInAllStmts(XmlFileHelper xmlFileHelper, int pos)
  {
    boolean changeDone = false;
    ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(
      xmlFileHelper.getRootElement(),
      "statementSet");

    // pos indexes the same document-order list of statementSet nodes the callers iterate, so it
    // must come from that loop.
    Node pkgNodeList = stmtSetList.get(pos);
    Node statements = DOMUtil.getFirstChildByName(pkgNodeList, "statements");

    ArrayList<Element> nodeList = DOMUtil.getNodesByName(statements, "statement");
    int numStmts = nodeList.size();
    for (int i = 0; i < numStmts; i++)
    {
      Element currStmt = nodeList.get(i);
      // |= is used instead of || so every statement is merged, even after one has already reported
      // a change.
      changeDone |= mergeStmtAttr(currStmt);
    }
    return changeDone;
  }
  private  boolean moveStmtsIfNeeded(Element statementSetElement, String groupAttr)
  {
    boolean moveDone = false;
    Node stmtsNode = DOMUtil.getFirstChildByName(
      statementSetElement,
      "statements");
    ArrayList<Element> statementElements = DOMUtil.getNodesByName(
      stmtsNode,
      "statement");
    Element currStmt = null;
    int numStmts = statementElements.size();

    List<Element> extraStmtList = new ArrayList<Element>();

    List<Element> associatedPositionedUpdateStatementElements = new ArrayList<Element>();
    for (int i = 0; i < numStmts; i++)
    {
      associatedPositionedUpdateStatementElements.clear();
      currStmt = getStatementAssociatedPositionedUpdates(
        statementElements,
        i,
        associatedPositionedUpdateStatementElements);
      // The positioned updates that follow the statement are handled together with it,
      // so skip over them.
      i += associatedPositionedUpdateStatementElements.size();

      if (addStmtToSRList(currStmt, groupAttr, associatedPositionedUpdateStatementElements))
      {
        extraStmtList.add(currStmt);
        extraStmtList.addAll(associatedPositionedUpdateStatementElements);
        moveDone = true;
      }
    }
    // Removal waits until the scan is done, so the positions in statementElements stay valid while
    // iterating. The removed elements stay referenced from the special-register lists and maps.
    if (!extraStmtList.isEmpty())
    {
      for (int i = 0; i < extraStmtList.size(); i++)
      {
        stmtsNode.removeChild(extraStmtList.get(i));
      }
    }
    return moveDone;
  }
  /**
   * @param allStatementElements the statement elements of a statement set.
   * @param positionInAllStatementElementsList specifies a position in the allStatementElements list.
   * @param associatedPositionedUpdateStatementElements cleared, then filled with the statements
   *          directly following the given one that reference it as their query, if the given
   *          statement looks like a SELECT FOR UPDATE.
   * @return The statement element at positionInAllStatementElementsList.
   */
  private  Element getStatementAssociatedPositionedUpdates(List<Element> allStatementElements,
                                                           int positionInAllStatementElementsList,
                                                           List<Element> associatedPositionedUpdateStatementElements)
  {
    // The list argument is cleared here as well, so it holds only this statement's updates even if
    // the caller did not clear it.
    Element statementElement = allStatementElements.get(positionInAllStatementElementsList);
    associatedPositionedUpdateStatementElements.clear();
    String refQueryValue = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries(
      statementElement,
      null);
    // Only a statement with both a cursor key for referencing queries and an updatable cursor name
    // is treated as a SELECT FOR UPDATE. Any other statement returns with an empty list.
    if (null != refQueryValue
        && null != XmlFileHelper.getUpdatableCursorName(statementElement))
    {
      // This should be a Select For Update
      // We will now look for associated positioned updates
      int statementElementsLength = allStatementElements.size();
      boolean foundStatementNotAPositionedUpdate = false;
      // Only an unbroken run of statements right after the cursor statement is collected. The
      // first statement that does not reference the cursor key ends the scan, even if a later one
      // does.
      for (int ii = positionInAllStatementElementsList + 1; ii < statementElementsLength
                                                            && !foundStatementNotAPositionedUpdate; ii++)
      {
        Element potentialPositionedUpdateStatementElement = allStatementElements.get(ii);
        if (checkForReferencedQueryAttribute(
          potentialPositionedUpdateStatementElement,
          refQueryValue))
        {
          associatedPositionedUpdateStatementElements.add(potentialPositionedUpdateStatementElement);
        }
        else
        {
          foundStatementNotAPositionedUpdate = true;
        }
      }

    }
    return statementElement;
  }
  private void validatePackagesWithConfigureStatusAuto(XmlFileHelper xmlFileHelper,
                                                       PrintWriter printWriter)
  {
    /*
     * Only statement sets whose configureStatus is "AUTO" and whose package has a
     * name are processed; a new consistency token is assigned only if something
     * was changed.
     */
    ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(
      xmlFileHelper.getRootElement(),
      "statementSet");
    int len = stmtSetList.size();
    for (int i = 0; i < len; i++)
    {
      boolean changeMade = false;
      Element statementSetElement = stmtSetList.get(i);

      ConfigureStatusValues configureStatus = ConfigureStatusValues.getValueOf(statementSetElement
                                                                                 .getAttribute("configureStatus"));
      Element pkgElem = DOMUtil.getFirstChildByName(
        statementSetElement,
        "package");
      String pkgName = pkgElem.getAttribute("name");
      if (ConfigureStatusValues.AUTO == configureStatus)
      {
        if (null != pkgName && !pkgName.matches("\\s*"))
        {
          if (removeInactiveSQLBefore_ != null)
          {
            removeUnusedStmts(statementSetElement, printWriter);
          }

          changeMade |= processStatementSetsWithMaxRowsInformation(xmlFileHelper, i);
          changeMade |= fixCursorReferencesIfNeeded(xmlFileHelper, i, printWriter);

          String groupAttr = pkgElem.getAttribute("SQLGroupedBySpecialRegisters");

          boolean srMergeDone = false;
          // Merge the special register values of all statements in the statement set.
          srMergeDone = mergeSRValuesInAllStmts(xmlFileHelper, i);

          if (groupAttr.length() > 0 && !groupSqlBySpecialRegisters_)
          {
            // The flag is an instance field, so this message is printed at most once per helper,
            // across both the AUTO and REQUIRED passes.
            if (!havePrintedMessageIndicatingPreviouslySpecifiedGroupSqlBySpecialRegisters_)
            {

              String message = Messages.getText(
                "MSG_SR_GROUPING_DONE_PREVIOUSLY_CONFIGURE",
                PossibleArgs.GROUPSQLBYSPECIALREGISTERS,
                PossibleArgs.PredefinedOptionValues.FALSE,
                PossibleArgs.PredefinedOptionValues.TRUE);
              printWriter.println(XmlTags.CRLF + message);
              WarningFactory.createPureQueryWarningForToolsLogOnly(
                message,
                10847,
                this.getClass(),
                "validatePackagesWithConfigureStatusAuto");
              havePrintedMessageIndicatingPreviouslySpecifiedGroupSqlBySpecialRegisters_ = true;
            }
          }
          else if (groupAttr.length() > 0 && groupSqlBySpecialRegisters_)
          {
            // In AUTO mode statements are moved only when the merge changed something. The
            // REQUIRED pass moves them unconditionally.
            if (srMergeDone)
            {
              changeMade |= moveStmtsIfNeeded(statementSetElement, groupAttr);
            }
            }
          else if (groupAttr.length() == 0 && groupSqlBySpecialRegisters_)
          {
            WarningFactory.createPureQueryWarningForToolsLogOnly(
              Messages.getText("MSG_SR_GROUPING_NOT_DONE", pkgName),
              10871,
              this.getClass(),
              "validatePackagesWithConfigureStatusAuto");
          }

          // A one-element array serves as an out-parameter. fixSectionNumberOrderingIfNeeded may
          // leave it null, and that value is passed on as is.
          Integer[] greatestSectionNumberUsed = { null };
          changeMade |= fixSectionNumberOrderingIfNeeded(
            xmlFileHelper,
            i,
            greatestSectionNumberUsed);

          checkAndFixSQLGroupedBySpecialRegisters(statementSetElement);
          // An AUTO package gets a new consistency token, and possibly a version, only when one of
          // the steps above reported a change. Removing unused statements does not count as a
          // change here.
          if (changeMade)
          {
            long conToken = assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(
              xmlFileHelper,
              i,
              greatestSectionNumberUsed[0]);
            boolean packageIsBindable = XmlFileHelper.isBindable(pkgElem);
            // version param command apply at package level;
            // the version is computed once and used for all bindable packages
            if (pkgVersion_ != null && packageIsBindable)
            {
              // The version is computed from the token of the first bindable package that needs
              // one. Every later package, in this pass and in others on the same helper, reuses
              // it. If getPackageVersion returns null, it is tried again for the next package.
              if (pkgVersionForAllStmtSets_ == null)
              {
                pkgVersionForAllStmtSets_ = StatementUtilities.getPackageVersion(
                  pkgVersion_,
                  conToken);
              }
              if (pkgVersionForAllStmtSets_ != null)
              {
                xmlFileHelper.setAttributeValueForNode(
                  pkgElem,
                  "version",
                  pkgVersionForAllStmtSets_);
              }
            }
          }

          updateDDLList(statementSetElement);
        }
      }
      }
  }
  private void validatePackagesWithConfigureStatusRequired(XmlFileHelper xmlFileHelper,
                                                           PrintWriter printWriter)
  {

    /*
     * Only statement sets whose configureStatus is "REQUIRED" and whose package has a
     * name are processed; these always get a new consistency token.
     */

    ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(
      xmlFileHelper.getRootElement(),
      "statementSet");
    int len = stmtSetList.size();

    for (int i = 0; i < len; i++)
    {
      Element statementSetElement = stmtSetList.get(i);
      ConfigureStatusValues configureStatus = ConfigureStatusValues.getValueOf(statementSetElement
                                                                                 .getAttribute("configureStatus"));
      Element packageElement = DOMUtil.getFirstChildByName(
        statementSetElement,
        "package");
      Node stmtsNode = DOMUtil.getFirstChildByName(
        statementSetElement,
        "statements");
      String pkgName = packageElement.getAttribute("name");
      if (ConfigureStatusValues.REQUIRED == configureStatus)
      {
        if (null != pkgName && !pkgName.matches("\\s*"))
        {

          if (removeInactiveSQLBefore_ != null)
          {
            removeUnusedStmts(statementSetElement, printWriter);
          }

          processStatementSetsWithMaxRowsInformation(xmlFileHelper, i);
          fixCursorReferences(xmlFileHelper, i, printWriter);

          int greatestSectionNumberUsed = fixSectionNumberOrdering(xmlFileHelper, i);

          String groupAttr = packageElement.getAttribute("SQLGroupedBySpecialRegisters");

          // Merge the special register values of all statements in the statement set.
          mergeSRValuesInAllStmts(xmlFileHelper, i);

          if (groupAttr.length() > 0 && !groupSqlBySpecialRegisters_)
          {
            // Shares the once-only flag with the AUTO pass.
            if (!havePrintedMessageIndicatingPreviouslySpecifiedGroupSqlBySpecialRegisters_)
            {

              String message = Messages.getText(
                "MSG_SR_GROUPING_DONE_PREVIOUSLY_CONFIGURE",
                PossibleArgs.GROUPSQLBYSPECIALREGISTERS,
                PossibleArgs.PredefinedOptionValues.FALSE,
                PossibleArgs.PredefinedOptionValues.TRUE);
              printWriter.println(XmlTags.CRLF + message);
              WarningFactory.createPureQueryWarningForToolsLogOnly(
                message,
                10848,
                this.getClass(),
                "validatePackagesWithConfigureStatusRequired");
              havePrintedMessageIndicatingPreviouslySpecifiedGroupSqlBySpecialRegisters_ = true;
            }
          }
          else if (groupAttr.length() > 0 && groupSqlBySpecialRegisters_)
          {
            moveStmtsIfNeeded(statementSetElement, groupAttr);
          }
          else if (groupAttr.length() == 0 && groupSqlBySpecialRegisters_)
          {
            WarningFactory.createPureQueryWarningForToolsLogOnly(
              Messages.getText("MSG_SR_GROUPING_NOT_DONE", pkgName),
              10872,
              this.getClass(),
              "validatePackagesWithConfigureStatusRequired");
          }

          // REQUIRED packages always get a new consistency token. The section number computed
          // before the statements were moved is recorded with it.
          long conToken = assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(
            xmlFileHelper,
            i,
            greatestSectionNumberUsed);

          /*
           * If this is a DDL package and markDDL_ is not null, set the "isBindable"
           * attribute value on the package tag and on the statementAttributes tag of
           * every statement in the statement set.
           */
          String isDDL=packageElement.getAttribute("isDDLPackage");
          // isDDLPackage is compared ignoring case. markDDL_ is written exactly as given on the
          // package and on every statement.
          if (isDDL.equalsIgnoreCase("true") && markDDL_ != null)
          {
            packageElement.setAttribute("isBindable", markDDL_);

            ArrayList<Element> stmtList = DOMUtil.getNodesByName(
              stmtsNode,
              "statement");
            int stmtListLen = stmtList.size();
            Element currStmt = null;
            for (int j = 0; j < stmtListLen; j++)
            {
              currStmt = stmtList.get(j);
              // Each statement is expected to have a statementAttributes child. If it has none,
              // item(0) returns null and setAttribute throws.
              Element stmtAttr = (Element)(currStmt.getElementsByTagName("statementAttributes").item(0));
              stmtAttr.setAttribute("isBindable", markDDL_);
            }

          }

          // add stmtSet.collection attribute value
          boolean packageIsBindable = XmlFileHelper.isBindable(packageElement);
          // The collection is written only for bindable packages. The stored collectionName_ is
          // used, while collectionNameGiven_ only decides whether to write it.
          if (collectionNameGiven_ != null && packageIsBindable)
          {
            xmlFileHelper.setAttributeValueForNode(
              packageElement,
              "collection",
              collectionName_);
          }
          // add forceSingleBindIsolation =true if
          // user specified forceSingleBindIsolation= true as param command
          if (forceSingleBindIsolation_ != null
              && forceSingleBindIsolation_.equalsIgnoreCase("true"))
          {
            xmlFileHelper.setAttributeValueForNode(
              packageElement,
              "forceSingleBindIsolation",
              forceSingleBindIsolation_);
          }
          // remove forceSingleBindIsolation attribute if
          // user specified forceSingleBindIsolation= false as param command
          else if (forceSingleBindIsolation_ != null
                   && forceSingleBindIsolation_.equalsIgnoreCase("false"))
          {
            packageElement.removeAttribute("forceSingleBindIsolation");
          }

          // version param command apply at package level;
          // the version is computed once and used for all bindable packages
          if (pkgVersion_ != null && packageIsBindable)
          {
            // Same rule as the AUTO pass: one version value is shared by all bindable packages
            // handled by this helper.
            if (pkgVersionForAllStmtSets_ == null)
            {
              pkgVersionForAllStmtSets_ = StatementUtilities.getPackageVersion(
                pkgVersion_,
                conToken);
            }
            if (pkgVersionForAllStmtSets_ != null)
            {
              xmlFileHelper.setAttributeValueForNode(
                packageElement,
                "version",
                pkgVersionForAllStmtSets_);
            }
          }
          checkAndFixSQLGroupedBySpecialRegisters(statementSetElement);
          updateDDLList(statementSetElement);
        }
      }
    }
  }
  private  boolean addStmtToSRList(Element statementElement,
                                   String groupAttr,
                                   List<Element> positionedUpdateStatements)
  {
    boolean moveDone = false;
    boolean isDDLStmt = false;
    String specialRegVal = null;
    // The first statementAttributes and statementType children are expected to exist. A missing
    // one makes the cast or the call below throw.
    if ( ((Element)statementElement.getElementsByTagName("statementAttributes").item(0)).hasAttribute("specialRegValuesUsed") )
    {
      specialRegVal = ((Element)statementElement.getElementsByTagName("statementAttributes").item(0)).getAttribute("specialRegValuesUsed");
    }
    String sqlType = ((Element)statementElement.getElementsByTagName("statementType").item(0)).getTextContent();
    // DDL statements go to the separate DDL buckets, so they are never grouped with other SQL.
    if (StaticProfileCaptureHelper.isDDLStatementTag(sqlType))
    {
      isDDLStmt = true;
    }

    List<Element> listToAddStatementsTo = null;

    Map<Element, String> srMapToMoveStatementsTo = null;

    // A statement is sorted by its specialRegValuesUsed text. No value or only whitespace means no
    // registers, a value without a comma means one register set, and a comma means several. It is
    // collected only if that kind differs from the package's SQLGroupedBySpecialRegisters value;
    // otherwise it stays where it is.
    if (null != specialRegVal && !specialRegVal.matches("\\s*")) {
      if (specialRegVal.indexOf(',') == -1){
        // For a single value, the whole string is compared with groupAttr. A statement whose value
        // equals the package's group is left in place.
        if (!specialRegVal.equals(groupAttr)) {
          if (isDDLStmt){
            srMapToMoveStatementsTo = oneDDLSpecialRegStmtMap_;
          }
          else {
            srMapToMoveStatementsTo = oneSpecialRegStmtMap_;
          }
        }
      }
      else
      //multiple special registers
      {
        // MULTI_SRINFO on the package means it already holds the multi-register statements. Those
        // statements are not collected.
        if (!groupAttr.equals("MULTI_SRINFO"))
        {
          if (isDDLStmt){
            listToAddStatementsTo = multipleDDLSpecialRegStmtList_;
          }
          else {
            listToAddStatementsTo = multipleSpecialRegStmtList_;
          }
        }
      }
    }
    else //no special register
    {
      // NO_SRINFO on the package means it already holds the statements without register values.
      // Those statements are not collected.
      if (!groupAttr.equals("NO_SRINFO"))
      {
        if (isDDLStmt){
          listToAddStatementsTo = zeroDDLSpecialRegStmtList_;
        }
        else {
          listToAddStatementsTo = zeroSpecialRegStmtList_;
        }
      }
    }

    if (null != listToAddStatementsTo)
    {
      listToAddStatementsTo.add(statementElement);
      // A null list is allowed and just means no positioned updates. The updates are added right
      // after their statement to keep them adjacent.
      if (null != positionedUpdateStatements) {
        listToAddStatementsTo.addAll(positionedUpdateStatements);
      }
      moveDone = true;
    }
    else if (null != srMapToMoveStatementsTo)
    {
      // The map keeps each statement's register value so it can be regrouped later. LinkedHashMap
      // preserves the order in which statements were added. Positioned updates are stored under
      // their cursor statement's value, not their own, so they stay with that statement.
      srMapToMoveStatementsTo.put(statementElement, specialRegVal);
      if (null != positionedUpdateStatements) {
        for (Element positionedUpdateStatement : positionedUpdateStatements)
        {
          srMapToMoveStatementsTo.put(positionedUpdateStatement, specialRegVal);
        }
      }
      moveDone = true;
    }

    return moveDone;
  }
  /**
   * @return the union of the two special register value sets read from the statement,
   *         as a string.
   */
  public static String getSRValuesUsedAttr(Element statementElement,
                                       String srList1ElementName,
                                       String srList1AttributeName,
                                       String srList1,
                                       String srList2ElementName,
                                       String srList2AttributeName,
                                       String srList2)
  {
    TreeSet<Integer> srSet1 = XmlFileHelper.getAttributeValueIntegerSet(statementElement,
                                                                          srList1ElementName,
                                                                          srList1AttributeName,
                                                                          srList1);
    TreeSet<Integer> srSet2 = XmlFileHelper.getAttributeValueIntegerSet(statementElement,
                                                                          srList2ElementName,
                                                                          srList2AttributeName,
                                                                          srList2);
    TreeSet<Integer> mergedSRSet;
    // srSet1 is extended in place, so the set it refers to becomes the result. If only one set is
    // non-null it is returned alone. If both are null, null goes to getIntegerSetAsString. For
    // example, {1,3} and {3,5} give {1,3,5}, in ascending order because of the TreeSet.
    if (null != srSet1)
    {
      mergedSRSet = srSet1;
      if (null != srSet2)
      {
        mergedSRSet.addAll(srSet2); // union process
      }
    }
    else
    {
      mergedSRSet = srSet2;
    }

    return XmlFileHelper.getIntegerSetAsString(mergedSRSet);
  }

	/**
	 * Folds incrementalSpecialRegValuesUsed into specialRegValuesUsed and normalizes MRI
	 * statements to multi-row parameters. Assumes the statement has a statementAttributes child;
	 * otherwise item(0) is null and the cast call throws. Returns true only when special register
	 * attributes were merged.
	 */
	private boolean mergeStmtAttr(Element statementElement) {

		String specialRegVal = null;
		String incrSpecialRegVal = null;
		String mriInd = null;
		String paramType = null;
		boolean mergeSRValDone = false;

		// Merging the Special Register Attribute, if both incremental
		// specialRegisters value and normal one is there
		String specialRegElementName = "statementAttributes";
		String specialRegAttributeName = "specialRegValuesUsed";
		if (((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
				.hasAttribute("specialRegValuesUsed")) {
			specialRegVal = ((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
					.getAttribute("specialRegValuesUsed");
		}

		String incrSpecialRegElementName = "statementAttributes";
		String incrSpecialRegAttributeName = "incrementalSpecialRegValuesUsed";
		if (((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
				.hasAttribute("incrementalSpecialRegValuesUsed")) {
			incrSpecialRegVal = ((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
					.getAttribute("incrementalSpecialRegValuesUsed");
		}

		// Get the MRI indicator value from statement
		if (((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
				.hasAttribute("mriIndicator")) {
			mriInd = ((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
					.getAttribute("mriIndicator");
		}
		// Get the Parameter type
		if (((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
				.hasAttribute("parameterType")) {
			paramType = ((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
					.getAttribute("parameterType");
		}

		// If only the incremental special register values are present, they become the
		// specialRegValuesUsed attribute; if both are present, they are merged into
		// specialRegValuesUsed. In both cases the incrementalSpecialRegValuesUsed
		// attribute is removed.
		if ((specialRegVal == null || specialRegVal.matches("\\s*")) && (incrSpecialRegVal != null)) {
			((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
					.setAttribute("specialRegValuesUsed", incrSpecialRegVal);
			((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
					.removeAttribute("incrementalSpecialRegValuesUsed");
			mergeSRValDone = true;
		} else if (specialRegVal != null && incrSpecialRegVal != null) {
			specialRegVal = getSRValuesUsedAttr(statementElement, specialRegElementName, specialRegAttributeName, specialRegVal,
					incrSpecialRegElementName, incrSpecialRegAttributeName, incrSpecialRegVal);
			((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
					.setAttribute("specialRegValuesUsed", specialRegVal);
			((Element) statementElement.getElementsByTagName("statementAttributes").item(0))
					.removeAttribute("incrementalSpecialRegValuesUsed");
			mergeSRValDone = true;
		}

		// Modify the Parameter Type and Set the Number of Reserved Sections for
		// MRI enabled statements
		if ((paramType != null && !paramType.equals("SINGLE_ROW_PARAMETERS")) || mriInd == null
				|| !mriInd.equals("true")) {
			// A statement already multi-row keeps its type, but any mriIndicator on it is dropped
			// so the attribute never survives next to MULTI_ROW_PARAMETERS.
			if (paramType != null && paramType.equals("MULTI_ROW_PARAMETERS") && mriInd != null) {
				((Element) statementElement.getElementsByTagName("statementAttributes").item(0)).removeAttribute("mriIndicator");
			}

		} else {
			((Element) statementElement.getElementsByTagName("statementAttributes").item(0)).setAttribute("parameterType",
					"MULTI_ROW_PARAMETERS");
			((Element) statementElement.getElementsByTagName("statementAttributes").item(0)).removeAttribute("mriIndicator");

			// Computed after parameterType is set to MULTI_ROW_PARAMETERS, so the count sees the
			// updated attribute. numReservedSections is written only for a positive count; zero
			// leaves the statement without the attribute.
			int reservedSectionCount = XmlFileHelper.countReservedSectionsReqd(statementElement);
			if (reservedSectionCount > 0) {
				statementElement.setAttribute("numReservedSections", "" + reservedSectionCount);
			}
		}
		return mergeSRValDone;
	}

	/**
	 * If a statement has more than one special register values, then grouping is needed and the function returns
	 * true
	 * 
	 * @param xmlFileHelper
	 * @param loopCount
	 *            tells on which pkgset there is sql present
	 * @return true if grouping is needed for sql present on this pkgset otherwise returns false
	 */
	private boolean checkIfSRValueChangeNeeded(XmlFileHelper xmlFileHelper, int loopCount, PrintWriter printWriter) {
		// These two values are not reset per statement, so a value read for one statement carries
		// over to later statements that lack the attribute.
		String specialRegVal = null;
		String incrSpecialRegVal = null;
		String stmtText;
		boolean changeNeeded = false;
		Element stmtAttr = null;
		Element incrStmtAttr = null;

		ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
		// getting the statement nodes to check if special register values grouping is needed or not
		NodeList stmtList = stmtSetList.get(loopCount).getElementsByTagName("statement");

		int len = stmtList.getLength();
		Element elem;

		for (int i = 0; i < len; i++) {
			elem = (Element) stmtList.item(i);

			stmtText = elem.getElementsByTagName("prepareSql").item(0).getTextContent();

			stmtAttr = (Element) elem.getElementsByTagName("statementAttributes").item(0);

			if (stmtAttr != null && stmtAttr.hasAttribute("specialRegValuesUsed")) {
				specialRegVal = ((Element) elem.getElementsByTagName("statementAttributes").item(0))
						.getAttribute("specialRegValuesUsed");
			}

			incrStmtAttr = (Element) elem.getElementsByTagName("statementAttributes").item(0);

			if (incrStmtAttr != null && incrStmtAttr.hasAttribute("incrementalSpecialRegValuesUsed")) {
				incrSpecialRegVal = ((Element) elem.getElementsByTagName("statementAttributes").item(0))
						.getAttribute("incrementalSpecialRegValuesUsed");
			}

			// A lone incremental value with no comma means one register that still has to become
			// specialRegValuesUsed. A comma in either value means several registers, for example
			// "1,4", which also requires grouping.
			if ((specialRegVal == null || specialRegVal.matches("\\s*")) && (incrSpecialRegVal != null)
					&& (incrSpecialRegVal.indexOf(',') == -1)) {
				changeNeeded = true;
				printWriter.println(Messages.getText("MSG_SR_GROUPING_NEEDED", stmtText));
				WarningFactory.createPureQueryWarningForToolsLogOnly(
						Messages.getText("MSG_SR_GROUPING_NEEDED", stmtText), 10846, this.getClass(), "checkIfSRValueChangeNeeded");
			} else if (((specialRegVal != null) && (specialRegVal.indexOf(',') != -1)
					|| ((incrSpecialRegVal != null) && (incrSpecialRegVal.indexOf(',') != -1)))) {
				changeNeeded = true;
				printWriter.println(Messages.getText("MSG_SR_GROUPING_NEEDED", stmtText));
				WarningFactory.createPureQueryWarningForToolsLogOnly(
						Messages.getText("MSG_SR_GROUPING_NEEDED", stmtText), 11265, this.getClass(), "checkIfSRValueChangeNeeded");
			}
		}
		return changeNeeded;
	}

	/**
	 * checking whether unused SQL is there or not
	 * 
	 * @param xmlFileHelper
	 * @param pos
	 *            position of the statement set whose statements are checked
	 * 
	 */
	private void checkIfUnusedSQLPresent(XmlFileHelper xmlFileHelper, int pos, PrintWriter printWriter) {
		// Only reports old statements; nothing is removed here. Each statement must have a
		// captureStatistics child, or stmtStat is null and the next call throws.
		String stmtText;
		String lastUsedTime;

		ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
		Node stmtSetNode = stmtSetList.get(pos);

		Node stmtsNode = DOMUtil.getFirstChildByName(stmtSetNode, "statements");
		ArrayList<Element> nodeList = DOMUtil.getNodesByName(stmtsNode, "statement");
		int nodeLen = nodeList.size();
		Element currStmt;
		Element stmtStat;
		for (int i = 0; i < nodeLen; i++) {
			currStmt = nodeList.get(i);
			stmtText = (currStmt.getElementsByTagName("prepareSql").item(0)).getTextContent();
			stmtStat = (Element) currStmt.getElementsByTagName("captureStatistics").item(0);
			lastUsedTime = null;
			if (stmtStat.getElementsByTagName("lastUsedTimestamp").item(0) != null) {
				lastUsedTime = stmtStat.getElementsByTagName("lastUsedTimestamp").item(0).getTextContent();
			}

			if (lastUsedTime != null && (removeInactiveSQLBefore_ != null)) {
				XMLGregorianCalendar lastUsedDate = datatypeFactory_.newXMLGregorianCalendar(lastUsedTime);
				XMLGregorianCalendar givenDate = datatypeFactory_.newXMLGregorianCalendar(removeInactiveSQLBefore_);

				// Strictly earlier than the cutoff counts as old; a timestamp equal to the cutoff
				// is not reported.
				if (lastUsedDate.compare(givenDate) < 0) {
					printWriter.println(Messages.getText("MSG_OLD_SQL_CANNOT_BE_REMOVED", stmtText));
					WarningFactory.createPureQueryWarningForToolsLogOnly(
							Messages.getText("MSG_OLD_SQL_CANNOT_BE_REMOVED", stmtText), 10849, this.getClass(), "checkIfUnusedSQLPresent");
				}
			}
		}
	}

	/**
	 * Removes statements that were not used more recently than the timestamp in removeInactiveSQLBefore_. A
	 * statement with an updatable cursor is kept if a positioned update that refers to it was used later.
	 * 
	 * @param stmtSetNode
	 *            the statement set to remove the unused statements from
	 * @return true if any statement was removed
	 */
	private boolean removeUnusedStmts(Node stmtSetNode, PrintWriter printWriter) {
		// Removals are collected first and applied after the loop. Removing children while walking
		// nodeList would break the index walk, and every statement must be judged before any is
		// removed.
		String stmtText;
		String lastUsedTime;
		boolean sqlRemoved = false;
		List<Element> extraStmtList = new ArrayList<Element>();

		Node stmtsNode = DOMUtil.getFirstChildByName(stmtSetNode, "statements");
		ArrayList<Element> nodeList = DOMUtil.getNodesByName(stmtsNode, "statement");
		int numStmts = nodeList.size();
		int numPosStmts = posUpdateStmtsInFile_.size();
		Element currStmt;
		Element stmtStat;
		XMLGregorianCalendar lastUsedDate = null;
		XMLGregorianCalendar givenDate = null;
		// Parsed once, because every statement is compared against the same cutoff.
		if (removeInactiveSQLBefore_ != null) {
			givenDate = datatypeFactory_.newXMLGregorianCalendar(removeInactiveSQLBefore_);
		}

		for (int i = 0; i < numStmts; i++) {

			currStmt = nodeList.get(i);
			stmtStat = (Element) currStmt.getElementsByTagName("captureStatistics").item(0);
			lastUsedTime = null;
			if (stmtStat.getElementsByTagName("lastUsedTimestamp").item(0) != null) {
				lastUsedTime = stmtStat.getElementsByTagName("lastUsedTimestamp").item(0).getTextContent();
			}

			if ((lastUsedTime != null) && (removeInactiveSQLBefore_ != null)) {
				lastUsedDate = datatypeFactory_.newXMLGregorianCalendar(lastUsedTime);

				// Because of the outer check, removeInactiveSQLBefore_ is non-null here, so the
				// first disjunct is always true and the blank check never runs.
				if (((removeInactiveSQLBefore_ != null) || (!removeInactiveSQLBefore_.matches(("\\s*"))))
						&& lastUsedDate != null && (lastUsedDate.compare(givenDate) < 0)) {
					// This SQL was not used recently, see also if there are any other SQL's this one refers to for
					// updatable cursor checks.
					String cursorName = XmlFileHelper.getUpdatableCursorName(currStmt);

					// A statement without an updatable cursor, or one that itself refers to
					// another query, is removed on age alone. Only cursor owners get the
					// positioned-update check below.
					if (cursorName == null || isStmtWithRefQueryAttr(currStmt)) {
						extraStmtList.add(currStmt);
						sqlRemoved = true;
						continue;
					}

					if (cursorName != null) {
						boolean laterPosStmtFound = false;
						String refQueryValue = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries(currStmt, null);
						// posUpdateStmtsInFile_ has to be filled before this call. An empty list
						// means no cursor statement is kept by a later positioned update.
						for (int j = 0; j < numPosStmts; j++) {
							Element posStmt = posUpdateStmtsInFile_.get(j);
							if (checkForReferencedQueryAttribute(posStmt, refQueryValue)) {
								Element posStmtStat = (Element) posStmt.getElementsByTagName("captureStatistics").item(0);
								lastUsedTime = null;
								if (posStmtStat.getElementsByTagName("lastUsedTimestamp").item(0) != null) {
									lastUsedTime = posStmtStat.getElementsByTagName("lastUsedTimestamp").item(0).getTextContent();
								}
								if (lastUsedTime != null) {
									XMLGregorianCalendar posLastUsedDate = datatypeFactory_.newXMLGregorianCalendar(lastUsedTime);
									if (!laterPosStmtFound && posLastUsedDate != null
											&& posLastUsedDate.compare(givenDate) > 0) {
										laterPosStmtFound = true;
										stmtText = (currStmt.getElementsByTagName("prepareSql").item(0)).getTextContent();
										printWriter.println(Messages.getText("MSG_MERGE_LATER_POSUPDATE_FOUND", stmtText));
										WarningFactory.createPureQueryWarningForToolsLogOnly(
												Messages.getText("MSG_MERGE_LATER_POSUPDATE_FOUND", stmtText), 10873,
												this.getClass(), "removeUnusedStmts");
									}
								}
							}
						}
						if (!laterPosStmtFound) {
							extraStmtList.add(currStmt);
							sqlRemoved = true;
						}
					}
				}
			}
		}

		// If there is some extra statements we found, remove them
		// avoid the overhead of removing if the extraStatementList is empty
		if (!extraStmtList.isEmpty()) {
			for (int ii = 0; ii < extraStmtList.size(); ii++) {
				// Remove the statements that were not used since the given time
				stmtsNode.removeChild(extraStmtList.get(ii));
				if (showDetails_) {
					stmtText = (extraStmtList.get(ii).getElementsByTagName("prepareSql").item(0)).getTextContent();
					printWriter.println(Messages.getText("MSG_STMT_REMOVED", stmtText));
				}
			}
		}
		return sqlRemoved;
	}

	/**
	 * Creates an empty non-DDL package set and appends it to the document root with a fresh
	 * consistency token and a greatest section number of 0. Null grouping arguments leave the
	 * matching attribute off.
	 */
	private Element initBindableStmtSet(XmlFileHelper xmlFileHelper, String numOfSRs, String token, String groupByJP) {
		Element eleStmtSet = xmlFileHelper.getXmlDocument().createElement("statementSet");
		// set the configuration status to AUTO
		eleStmtSet.setAttribute("configureStatus", "AUTO");

		Element eleStmtPkg = xmlFileHelper.getXmlDocument().createElement("package");
		Element eleStmts = xmlFileHelper.getXmlDocument().createElement("statements");

		eleStmtPkg.setAttribute("version", "");
		eleStmtPkg.setAttribute("collection", "NULLID");
		eleStmtPkg.setAttribute("isDDLPackage", "false");
		if (numOfSRs != null) {
			eleStmtPkg.setAttribute("SQLGroupedBySpecialRegisters", numOfSRs);
		}
		if (token != null) {
			eleStmtPkg.setAttribute("SQLGroupedByStrings", token);
		}
		if (groupByJP != null) {
			eleStmtPkg.setAttribute("SQLGroupedByJavaPackages", groupByJP);
		}
		eleStmtSet.appendChild(eleStmtPkg);
		eleStmtSet.appendChild(eleStmts);
		xmlFileHelper.getXmlDocument().getDocumentElement().appendChild(eleStmtSet);
		XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(eleStmtSet, 0);
		// Each new bindable package starts its statement count at zero.
		currentPkgSqlCount_ = 0;
		return eleStmtSet;
	}

	/**
	 * Same as initBindableStmtSet but marks the package as DDL. It does not reset
	 * currentPkgSqlCount_.
	 */
	private Element initDDLStmtSet(XmlFileHelper xmlFileHelper, String numOfSRs, String token, String groupByJP) {
		Element eleCfgDdlStmtSet = xmlFileHelper.getXmlDocument().createElement("statementSet");
		// set the configuration status to AUTO
		eleCfgDdlStmtSet.setAttribute("configureStatus", "AUTO");
		Element eleCfgDdlPkg = xmlFileHelper.getXmlDocument().createElement("package");

		eleCfgDdlPkg.setAttribute("version", "");
		eleCfgDdlPkg.setAttribute("collection", "NULLID");
		eleCfgDdlPkg.setAttribute("isDDLPackage", "true");
		if (numOfSRs != null) {
			eleCfgDdlPkg.setAttribute("SQLGroupedBySpecialRegisters", numOfSRs);
		}
		if (token != null) {
			eleCfgDdlPkg.setAttribute("SQLGroupedByStrings", token);
		}
		if (groupByJP != null) {
			eleCfgDdlPkg.setAttribute("SQLGroupedByJavaPackages", groupByJP);
		}

		Element eleCfgDdlStmts = xmlFileHelper.getXmlDocument().createElement("statements");

		eleCfgDdlStmtSet.appendChild(eleCfgDdlPkg);
		eleCfgDdlStmtSet.appendChild(eleCfgDdlStmts);

		xmlFileHelper.getXmlDocument().getDocumentElement().appendChild(eleCfgDdlStmtSet);
		XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(eleCfgDdlStmtSet, 0);
		return eleCfgDdlStmtSet;
	}

	/*
	 * This function filters out the DDL statements and adds them to DDL packages.
	 */
	private void filterDDLStmtsAndAddToFile(XmlFileHelper xmlFileHelper, List<Element> statementList) {
		List<Element> tempDDLList = new ArrayList<Element>();

		// A null list is treated as empty for the scan. The removal loop at the end still calls
		// statementList.remove when DDL was found, so the list must be non-null in that case.
		int tCount = (statementList == null) ? 0 : statementList.size();

		for (int i = 0; i < tCount; i++) {
			Element currStmt = statementList.get(i);

			String sqlType = (currStmt.getElementsByTagName("statementType").item(0)).getTextContent();

			if (StaticProfileCaptureHelper.isDDLStatementTag(sqlType)) {
				// Attributes are merged before grouping, so grouping sees the combined
				// specialRegValuesUsed.
				mergeStmtAttr(currStmt);
				if (groupSqlBySpecialRegisters_) {
					groupStmtBasedOnSpecialRegisters(currStmt);
				}
				String sqlStr = (currStmt.getElementsByTagName("prepareSql").item(0)).getTextContent();
				// ddlList_ keeps each DDL text once; duplicate statements still go into
				// tempDDLList and are moved.
				if (!ddlList_.contains(sqlStr)) {
					ddlList_.add(sqlStr);
				}
				tempDDLList.add(currStmt);
			}
		}
		if (groupSqlBySpecialRegisters_) {
			groupStmtsIntoStmtSetsBasedOnSpecialRegisters(xmlFileHelper, true);
		}

		else {
			addDDLStmtSetToList(tempDDLList, xmlFileHelper, null);
		}
		// DDL statements are taken out of the caller's list after they are copied into DDL sets,
		// so they are not also bound into a regular package. The list is changed in place.
		int ddlCnt = (tempDDLList == null) ? 0 : tempDDLList.size();
		// Remove the DDL statement from the current packages statements list
		for (int i = 0; i < ddlCnt; i++) {
			statementList.remove(tempDDLList.get(i));
		}
	}

	private void addDDLStmtSetToList(List<Element> stmtsList, XmlFileHelper xmlFileHelper, String numOfSRs) {
		Element targetStmtSet = null;
		targetStmtSet = initDDLStmtSet(xmlFileHelper, numOfSRs, null, null);

		for (int i = 0; i < stmtsList.size(); i++) {
			Element stmtNode = stmtsList.get(i);
			moveStatement(xmlFileHelper, targetStmtSet, stmtNode);
		}
		newStatementSetList_.add(targetStmtSet);
	}

	/**
	 * Builds statement sets in a fixed order: no special register info, then one set per distinct
	 * single value in uniqueSRVal order, then the multi-value set. Empty groups produce no set.
	 */
	private void groupStmtsIntoStmtSetsBasedOnSpecialRegisters(XmlFileHelper xmlFileHelper, boolean isDDL) {
		List<Element> zeroSRStmtList = new ArrayList<Element>();
		// These initial collections are replaced right away by the field collections below. The
		// fields are read but not cleared here, so a second call would group the same statements
		// again.
		HashMap<Element, String> oneSRStmtMap = new HashMap<Element, String>();
		List<Element> multipleSRStmtList = new ArrayList<Element>();
		List<String> SRVal = new ArrayList<String>();

		if (isDDL) {
			zeroSRStmtList = zeroDDLSpecialRegStmtList_;
			oneSRStmtMap = oneDDLSpecialRegStmtMap_;
			multipleSRStmtList = multipleDDLSpecialRegStmtList_;
			SRVal = uniqueDDLSRVal_;
		} else {
			zeroSRStmtList = zeroSpecialRegStmtList_;
			oneSRStmtMap = oneSpecialRegStmtMap_;
			multipleSRStmtList = multipleSpecialRegStmtList_;
			SRVal = uniqueSRVal_;
		}
		String specialRegVal = null;

		if (zeroSRStmtList.size() > 0) {
			if (isDDL) {
				addDDLStmtSetToList(zeroSRStmtList, xmlFileHelper, "NO_SRINFO");
			} else {
				addStmtSetToList(zeroSRStmtList, xmlFileHelper, "NO_SRINFO");
			}
		}

		if (oneSRStmtMap.size() > 0) {

			List<Element> specialRegListBasedOnSRVal = new ArrayList<Element>();

			// A value in the map that is missing from SRVal is never grouped. A repeated value in
			// SRVal would create a second set with the same statements.
			for (int i = 0; (SRVal.size() != 0) && (i < SRVal.size()); i++) {

				String uniqueSRVal = SRVal.get(i);

				for (Map.Entry<Element, String> elemNode : oneSRStmtMap.entrySet()) {
					Element elem = elemNode.getKey();
					specialRegVal = elemNode.getValue();

					if (specialRegVal.equals(uniqueSRVal)) {
						specialRegListBasedOnSRVal.add(elem);
					}
				}

				if (specialRegListBasedOnSRVal.size() > 0) {
					if (isDDL) {
						addDDLStmtSetToList(specialRegListBasedOnSRVal, xmlFileHelper, uniqueSRVal);
					} else {
						addStmtSetToList(specialRegListBasedOnSRVal, xmlFileHelper, uniqueSRVal);
					}
				}
				// The list is reused for each value. This is only valid if the add methods do not
				// keep a reference to it; addDDLStmtSetToList copies the nodes by import.
				specialRegListBasedOnSRVal.clear();
			}
		}

		if (multipleSRStmtList.size() > 0) {
			if (isDDL) {
				addDDLStmtSetToList(multipleSRStmtList, xmlFileHelper, "MULTI_SRINFO");
			} else {
				addStmtSetToList(multipleSRStmtList, xmlFileHelper, "MULTI_SRINFO");
			}
		}
	}

	/*
	 * Moves a statement from one statement set to another.
	 * 
	 * @param xmlFileHelper The XML file helper that contains both the source and target statement sets.
	 * @param targetStatementSet The statement set the statement will be added to.
	 * @param statement The statement to move into the targetStatementSet.
	 */
	private void moveStatement(XmlFileHelper xmlFileHelper, Element targetStatementSet, Node statement) {
		// Adds a deep copy imported into the document; the original node is not detached from its
		// source set. The target set must already contain a statements child, or statements is
		// null.
		Node statements = DOMUtil.getFirstChildByName(targetStatementSet, "statements");

		statements.appendChild(xmlFileHelper.getXmlDocument().importNode(statement, true));
		currentPkgSqlCount_++;
	}

    /**
     * This function will set the next available suffix for the base package name given to us by the user
     */
    private void getNextSuffix(XmlFileHelper xmlFileHelper) {

        NodeList stmtSetList = xmlFileHelper.getRootElement().getElementsByTagName("statementSet");
        String pkgName = null;
        String currSuffix = "";
        String nextSuffix = "";

        // Iterating through statement sets and their package elements to check package names for names starting with
        // rootPkgName specified by the user
        // And remembering them to use them later for appending a suffix to packages specified by the user
        boolean allUnnamedPkgsFound = true;
        int len = stmtSetList.getLength();
        for (int i = 0; i < len; i++) {
            Node pkgNode = stmtSetList.item(i);

            // This assumes each statementSet has a package child. Item 0 is the only package
            // element read per set.
            Element elem = (Element) ((Element) pkgNode).getElementsByTagName("package").item(0);
            if (elem.hasAttribute("name")) {
                pkgName = elem.getAttribute("name");

                // verify that there are only unnamed packages in the file
                // If at least one package is named, then this should be false
                // If only unnamed packages found, then pkgName will be an empty string
                if (!pkgName.equals("")) {
                    allUnnamedPkgsFound = false;
                }

                // Only names that begin with rootPkgName_ contribute a suffix. Other named
                // packages affect only allUnnamedPkgsFound.
                if (pkgName.startsWith(rootPkgName_)) {
                    nextSuffix = pkgName.substring(rootPkgName_.length(), pkgName.length());
                    // The first non-empty suffix seeds currSuffix. After that, a suffix wins if it
                    // sorts later or is longer, so "Z" gives way to "AA" and "B" beats "A".
                    if (currSuffix.equals("") && !nextSuffix.equals("")) {
                        currSuffix = nextSuffix;
                    } else if (nextSuffix.compareTo(currSuffix) > 0 || nextSuffix.length() > currSuffix.length()) {
                        currSuffix = nextSuffix;
                    }
                }

            }
        }

        // Names that are present but empty leave this true, so a file with only unnamed packages
        // switches on cleanConfOption_.
        if (allUnnamedPkgsFound) {
            cleanConfOption_ = true;
        }

        // When no package carries a suffix after rootPkgName_, currentPkgSuffix_ keeps its default
        // "A". Otherwise the highest suffix found is stored before getNextPkgName() runs, so it
        // can advance from that value.
        if (0 != currSuffix.length()) {
            currentPkgSuffix_ = currSuffix;
            getNextPkgName();
        }
    }

    private void addStmtsToStmtList(List<Element> statementList) {
        // Statements are appended in a fixed bucket order: no special registers, then no-register
        // DDL, one register, one-register DDL, multiple registers, and multiple-register DDL. Each
        // bucket is cleared after copying so it is not added twice.
        for (int i = 0; !zeroSpecialRegStmtList_.isEmpty() && i < zeroSpecialRegStmtList_.size(); i++) {
            statementList.add(zeroSpecialRegStmtList_.get(i));
        }
        zeroSpecialRegStmtList_.clear();

        for (int i = 0; !zeroDDLSpecialRegStmtList_.isEmpty() && i < zeroDDLSpecialRegStmtList_.size(); i++) {
            statementList.add(zeroDDLSpecialRegStmtList_.get(i));
        }
        zeroDDLSpecialRegStmtList_.clear();

        // LinkedHashMap iteration keeps insertion order, so statements leave in the order they
        // were grouped.
        for (Map.Entry<Element, String> elemNode : oneSpecialRegStmtMap_.entrySet()) { // entrySet should maintain the
                                                                                      // order of all the elements
            // compared to HashMap
            Element elem = elemNode.getKey();
            statementList.add(elem);
        }
        oneSpecialRegStmtMap_.clear();

        for (Map.Entry<Element, String> elemNode : oneDDLSpecialRegStmtMap_.entrySet()) { // entrySet should maintain
                                                                                         // the order of all the
                                                                                         // elements
            // compared to HashMap
            Element elem = elemNode.getKey();
            statementList.add(elem);
        }
        oneDDLSpecialRegStmtMap_.clear();

        for (int i = 0; !multipleSpecialRegStmtList_.isEmpty() && i < multipleSpecialRegStmtList_.size(); i++) {
            statementList.add(multipleSpecialRegStmtList_.get(i));
        }
        multipleSpecialRegStmtList_.clear();

        for (int i = 0; !multipleDDLSpecialRegStmtList_.isEmpty() && i < multipleDDLSpecialRegStmtList_.size(); i++) {
            statementList.add(multipleDDLSpecialRegStmtList_.get(i));
        }
        multipleDDLSpecialRegStmtList_.clear();
    }

    /***
     * Method processStatementWithSetMaxRowsInformation Process the given statement for setting maxRows information
     * 
     * @param statement - containing statement attributes information
     * @return boolean = True if changed maxRows setting else false
     */
    private boolean processStatementWithSetMaxRowsInformation(Element statement) {

        boolean maxRowsValueChanged = false;

        Element stmtAttr = (Element) statement.getElementsByTagName("statementAttributes").item(0);
        String maxRows = stmtAttr.getAttribute("maxRows");
        String incrMaxRows = stmtAttr.getAttribute("incrementalMaxRows");

        // When neither maxRows nor incrementalMaxRows is set, nothing is changed, not even the
        // attribute removal below.
        if (!StaticProfileConstants.isValueSet(maxRows) && !StaticProfileConstants.isValueSet(incrMaxRows)) {
            // Return as there is no processing to be done
            return maxRowsValueChanged;
        }

        String maxRowsValuePicked = null;
        if (StaticProfileConstants.isValueSet(maxRows)) {
            maxRowsValuePicked = maxRows;

            if (StaticProfileConstants.isValueSet(incrMaxRows)) {
                // Compare and set to the highest value for maxRows number based on comparison of
                // maxRows and incrMaxRows values
                if (Integer.parseInt(maxRows) < Integer.parseInt(incrMaxRows)) {
                    maxRowsValuePicked = incrMaxRows;
                    maxRowsValueChanged = true;
                }
            }
        } else if (StaticProfileConstants.isValueSet(incrMaxRows)) {
            maxRowsValuePicked = incrMaxRows;
            maxRowsValueChanged = true;
        }

        // If set, remove incrementalMaxRows attribute from statement attributes
        if (stmtAttr.hasAttribute("incrementalMaxRows")) {
            stmtAttr.removeAttribute("incrementalMaxRows");
        }

        // update max rows value if found by the above processing
        if (maxRowsValuePicked != null && maxRowsValueChanged) {
            stmtAttr.setAttribute("maxRows", maxRowsValuePicked);
        }

        return maxRowsValueChanged;
    }

    private boolean processStatementSetsWithMaxRowsInformation(XmlFileHelper xmlFileHelper, int loopCount) {
        boolean maxRowsProcessingDone = false;

        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(),
                "statementSet");
        // loopCount indexes the statementSet elements in document order. An index at or past their
        // count throws from get().
        NodeList stmtList = stmtSetList.get(loopCount).getElementsByTagName("statement");
        int len = stmtList.getLength();
        for (int i = 0; i < len; i++) {
            Element stmtElem = (Element) stmtList.item(i);
            // The OR keeps the result true if any statement in the set changed.
            maxRowsProcessingDone |= processStatementWithSetMaxRowsInformation(stmtElem);
        }

        return maxRowsProcessingDone;
    }

    /***
     * Method processStatementsWithSetMaxRowsInformationNeeded Checks the statements of the given statement set for
     * maxRows information that still needs processing
     * 
     * @param xmlFileHelper
     * @param loopCount
     *            index of the statement set
     * @param printWriter
     * @return boolean = True if maxRows processing is needed as user specified a value
     */
    private boolean processStatementsWithSetMaxRowsInformationNeeded(XmlFileHelper xmlFileHelper, int loopCount,
            PrintWriter printWriter) {

        boolean maxRowsProcessingNeeded = false;

        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(),
                "statementSet");
        NodeList stmtList = stmtSetList.get(loopCount).getElementsByTagName("statement");
        int len = stmtList.getLength();
        for (int i = 0; i < len; i++) {
            Element stmtElem = (Element) stmtList.item(i);
            String stmtText = stmtElem.getElementsByTagName("prepareSql").item(0).getTextContent();

            Element stmtAttr = (Element) stmtElem.getElementsByTagName("statementAttributes").item(0);
            // Only the presence of the attribute is tested, not its value. Each such statement is
            // both printed and logged as a warning.
            if (stmtAttr.hasAttribute("incrementalMaxRows")) {
                printWriter.println(Messages.getText("MSG_MAX_ROWS_PROCESSING_NEEDED", "incrementalMaxRows",
                        "configureStatus", "maxRows", stmtText));
                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_MAX_ROWS_PROCESSING_NEEDED",
                        "incrementalMaxRows", "configureStatus", "maxRows", stmtText),
                        11264, getClass(),
                        "processStatementsWithSetMaxRowsInformationNeeded");

                maxRowsProcessingNeeded = true;
            }
        }

        return maxRowsProcessingNeeded;
    }

    /**
     * This method collects the statements of the unnamed packages, removes the unnamed statement sets and places the
     * collected statements into new statement sets.
     * 
     * @param xmlFileHelper
     * @param printWriter
     * @throws SQLException
     */
    private void configureUnnamedPackages(XmlFileHelper xmlFileHelper,
            PrintWriter printWriter) throws SQLException {

        List<Element> unnamedStatementSetList = new ArrayList<Element>();

        // This runs first so cleanConfOption_ and currentPkgSuffix_ reflect the file before any
        // statement sets are removed or added.
        getNextSuffix(xmlFileHelper);

        // set this value whether -markDDL option wants DDL statements to be marked or not
        setMarkDDLForBind(markDDL_);
        boolean msgLogged = false;
        List<Element> statementList = new ArrayList<Element>();

        // The list is cleared so sets created by an earlier call are not treated as new in this
        // pass.
        if (!newStatementSetList_.isEmpty()) {
            newStatementSetList_.clear();

        }

        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(),
                "statementSet");
        int stmtSetlen = stmtSetList.size();
        for (int i = 0; i < stmtSetlen; i++) {
            Element currentStmtSet = stmtSetList.get(i);
            Element currentPackage = (Element) currentStmtSet.getElementsByTagName("package").item(0);
            String pkgName = currentPackage.getAttribute("name");
            // if the current package is NOT an unnamed package, then add all the grouped stmts to the statementList
            if (pkgName != null && !pkgName.matches("\\s*")) {
                // We have to check all of the statement lists again here to make sure everything is added to
                // statementList. Otherwise, we will lose statements.
                if (!zeroSpecialRegStmtList_.isEmpty() || !oneSpecialRegStmtMap_.isEmpty()
                        || !multipleSpecialRegStmtList_.isEmpty() || !zeroDDLSpecialRegStmtList_.isEmpty()
                        || !oneDDLSpecialRegStmtMap_.isEmpty() || !multipleDDLSpecialRegStmtList_.isEmpty()) {
                    addStmtsToStmtList(statementList);
                }
                continue; // we don't have to check for any conditions if we encounter a named pkg
            }
            // capture only if it is any unnamed package
            else {
                // only print out this message once
                if (finalUnnamedPkgFound_ && !msgLogged) {
                    printWriter.println(Messages.getText("MSG_PROFILER_FINAL_PKG_CONFIGURED1"));
                    ToolsLogger.getLogger().log(Level.INFO,
                            Messages.getText("MSG_PROFILER_FINAL_PKG_CONFIGURED1"));
                    msgLogged = true;
                }
                // Add all unnamed packages
                String bindableString = currentPackage.getAttribute("isBindable");
                // isBindable must be exactly "true" or "false". Any other value, including a
                // missing attribute, aborts with error 10757.
                if (!"false".equals(bindableString) && !"true".equals(bindableString)) {
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                            Messages.getText("ERR_INVALID_ISBINDABLE", bindableString, "isBindable"), null,
                            10757);
                }

                NodeList stmtList = currentStmtSet.getElementsByTagName("statement");
                int stmtListLen = stmtList.getLength();

                int posStmtLen = posUpdateStmtsInFile_.size();
                Element currStmt = null;
                XMLGregorianCalendar lastUsedDate = null;
                XMLGregorianCalendar givenDate = null;

                // The cutoff string is parsed once per unnamed set as an XML date. A malformed
                // value throws from the factory.
                if (removeInactiveSQLBefore_ != null) {
                    // Has the additional property specified for specified inactive SQL
                    givenDate = datatypeFactory_.newXMLGregorianCalendar(removeInactiveSQLBefore_);
                }

                for (int j = 0; j < stmtListLen; j++) {

                    currStmt = (Element) stmtList.item(j);

                    checkAndSetIfNonBindable(currStmt);

                    Element stmtStat = (Element) currStmt.getElementsByTagName("captureStatistics").item(0);
                    String lastUsedTime = null;

                    // A statement without lastUsedTimestamp leaves lastUsedTime null, so no new
                    // date is parsed for it.
                    if (stmtStat.getElementsByTagName("lastUsedTimestamp").item(0) != null) {
                        lastUsedTime = stmtStat.getElementsByTagName("lastUsedTimestamp").item(0).getTextContent();
                    }
                    if (lastUsedTime != null) {
                        lastUsedDate = datatypeFactory_.newXMLGregorianCalendar(lastUsedTime);
                    }

                    boolean isRemoved = true;

                    // A statement is considered for keeping when no removeInactiveSQLBefore_
                    // cutoff is set, when the cutoff is blank, or when both its last-used date and
                    // the cutoff date are known. Otherwise isRemoved stays true and the statement
                    // is not added to statementList.
                    if (
                    // no remove inactive sql option specified
                    (removeInactiveSQLBefore_ == null) ||
                    // option specified as null or empty, or both dates are known
                            ((null == removeInactiveSQLBefore_ || removeInactiveSQLBefore_.matches("\\s*")
                                    || ((null != removeInactiveSQLBefore_ || !removeInactiveSQLBefore_.matches("\\s*"))
                                            && (lastUsedDate != null && givenDate != null))))
                    ) {

                        String cursorName = XmlFileHelper.getUpdatableCursorName(currStmt);

                        // With a cutoff date, a statement last used on or before it is kept only
                        // through the positioned-update check below. With no cutoff date, or a
                        // later last-used date, the else branch keeps it.
                        if ((givenDate != null) && (lastUsedDate.compare(givenDate) <= 0)) { // and lastUsed date is
                                                                                             // earlier than given date
                            // scan for position updates sqls to compare their last used date to givenDate, if
                            // through position updates, this statement that is being potentially cleaned is used, then
                            // we don't clean it

                            if (cursorName != null) { // cursor name is specified

                                boolean laterPosStmtFound = false;
                                String refQueryValue = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries(currStmt,
                                        null);

                                // The loop stops at the first positioned update that references
                                // this cursor and was used after the cutoff. One such use is
                                // enough to keep the query, because dropping it would orphan that
                                // update.
                                for (int jj = 0; jj < posStmtLen && !laterPosStmtFound; jj++) {
                                    Element posStmt = posUpdateStmtsInFile_.get(jj);
                                    // Only positioned updates whose referenced-query attribute
                                    // matches this statement's cursor key count. Unrelated updates
                                    // are skipped even if they are recent.
                                    if (checkForReferencedQueryAttribute(posStmt, refQueryValue)) {
                                        Element posStmtStat = (Element) posStmt.getElementsByTagName("captureStatistics")
                                                .item(0);

                                        String posLastUsedTime = null;
                                        if (posStmtStat.getElementsByTagName("lastUsedTimestamp").item(0) != null) {
                                            posLastUsedTime = posStmtStat.getElementsByTagName("lastUsedTimestamp")
                                                    .item(0).getTextContent();
                                        }

                                        if (posLastUsedTime != null) {

                                            XMLGregorianCalendar posLastUsedDate = datatypeFactory_
                                                    .newXMLGregorianCalendar(posLastUsedTime);

                                            // The comparison is strictly later than the cutoff. A
                                            // positioned update used exactly on the cutoff instant
                                            // does not keep the query.
                                            if ( !laterPosStmtFound && posLastUsedDate != null && givenDate != null
                                                    && posLastUsedDate.compare(givenDate) > 0 ) {
                                                // found a representative position update that references the current
                                                // statement
                                                laterPosStmtFound = true;

                                                // print out a message informing the user that the statement is not
                                                // removed
                                                String stmtText = currStmt.getElementsByTagName("prepareSql").item(0)
                                                        .getTextContent();
                                                printWriter
                                                        .println(Messages.getText("MSG_MERGE_LATER_POSUPDATE_FOUND",
                                                                stmtText));
                                                WarningFactory
                                                        .createPureQueryWarningForToolsLogOnly(
                                                                Messages.getText("MSG_MERGE_LATER_POSUPDATE_FOUND",
                                                                        stmtText),
                                                                11023,
                                                                getClass(), "configureUnnamedPackages");

                                            }
                                        }
                                    }
                                } // end for each positioned update stmt

                                if (laterPosStmtFound) { // put statement into the package
                                    statementList.add(currStmt);
                                    isRemoved = false;
                                }
                            } // end cursor name is specified
                        } else { // last used date is later than the specified date by user
                            statementList.add(currStmt);
                            isRemoved = false;
                        }

                    }

                    // print detail msg only if showDetails is true
                    if (showDetails_ && isRemoved) {
                        String stmtText = currStmt.getElementsByTagName("prepareSql").item(0).getTextContent();
                        printWriter.println(Messages.getText("MSG_STMT_REMOVED", stmtText));
                    }

                    // maxRows merging runs for every statement in an unnamed set, whether it was
                    // kept or removed.
                    processStatementWithSetMaxRowsInformation(currStmt);
                } // end for each stmt

                // add current package to the unnamed statementSet packages
                unnamedStatementSetList.add(currentStmtSet);
            } // end else is unnamed package
        }

        // remove unnamed statement set list
        if (!unnamedStatementSetList.isEmpty()) {
            // Removal happens after the scan, so the statementSet list read above is not disturbed
            // while it is being walked.
            for (int i = 0; i < unnamedStatementSetList.size(); i++) {
                Node currentStmtSet = unnamedStatementSetList.get(i);
                xmlFileHelper.getRootElement().removeChild(currentStmtSet);
            }
        }

        if (!statementList.isEmpty()) {

            // get rid of DDL stmts and add other stmt to file
            filterDDLStmtsAndAddToFile(xmlFileHelper, statementList);

            // check for merge stmt attr
            // group the special register stmts
            for (int i = 0; i < statementList.size(); i++) {
                Element stmtNode = statementList.get(i);
                mergeStmtAttr(stmtNode);

                // Statements carrying a referenced-query attribute never go through
                // special-register grouping. They are collected in refQueryStmts_ and handled by
                // moveRefQueryStmtsAndApplySQLLimit.
                if (groupSqlBySpecialRegisters_ && !isStmtWithRefQueryAttr(stmtNode)) {
                    groupStmtBasedOnSpecialRegisters(stmtNode);
                } else if (groupSqlBySpecialRegisters_ && isStmtWithRefQueryAttr(stmtNode)) {
                    refQueryStmts_.add(stmtNode);
                } else if (!groupSqlBySpecialRegisters_ && isStmtWithRefQueryAttr(stmtNode)) {
                    refQueryStmts_.add(stmtNode);
                }
            }

            if (groupSqlBySpecialRegisters_) {
                groupStmtsIntoStmtSetsBasedOnSpecialRegisters(xmlFileHelper, false);
            } else {
                // Without register grouping, referenced-query statements are removed so
                // addStmtSetToList builds sets from the rest only.
                for (int i = 0; i < refQueryStmts_.size(); i++) {
                    statementList.remove(refQueryStmts_.get(i));
                }
                // Always run addStmtSetToList() to make new statement sets
                addStmtSetToList(statementList, xmlFileHelper, null);
            }

            // groupByStrings here
            if (sqlGroupedByString_ != null && !newStatementSetList_.isEmpty()) {
                List<Element> newGroupByStringStatementSetList = new ArrayList<Element>();
                List<Element> groupByStringForAStatementSetList = null;
                for (int i = 0; i < newStatementSetList_.size(); i++) {
                    Element currentStmtSet = newStatementSetList_.get(i);
                    groupByStringForAStatementSetList = groupSQLsMatchedByStringsIntoStatementsSets(xmlFileHelper,
                            currentStmtSet);
                    newGroupByStringStatementSetList.addAll(groupByStringForAStatementSetList);
                    xmlFileHelper.getRootElement().removeChild(currentStmtSet);
                }

                newStatementSetList_ = newGroupByStringStatementSetList;
            }

            // groupByJavaPackages here
            if (sqlGroupedByJavaPackage_ != null && !newStatementSetList_.isEmpty()) {
                List<Element> newGroupByJavaPackageStatementSetList = new ArrayList<Element>();
                List<Element> groupByJavaPackageForAStatementSetList = null;
                for (int i = 0; i < newStatementSetList_.size(); i++) {
                    Element currentStmtSet = newStatementSetList_.get(i);
                    groupByJavaPackageForAStatementSetList = groupSQLsMatchedByJavaPackageIntoStatementsSets(
                            xmlFileHelper, currentStmtSet);
                    newGroupByJavaPackageStatementSetList.addAll(groupByJavaPackageForAStatementSetList);
                    xmlFileHelper.getRootElement().removeChild(currentStmtSet);
                }

                newStatementSetList_ = newGroupByJavaPackageStatementSetList;
            }

            moveRefQueryStmtsAndApplySQLLimit(xmlFileHelper);

            // Bindability, section numbers and consistency tokens are assigned only after all
            // regrouping, so they apply to the final sets.
            if (xmlFileHelper != null && !newStatementSetList_.isEmpty()) {
                setisBindableAndSectionNumberAndConsistencyTokenForNewStmts(newStatementSetList_, xmlFileHelper);
            }
        }
    }

    private void setFirstUsedTS(XmlFileHelper xmlFileHelper, Element stmtStat,
            Element lastUsedTSElement) {
        String lastUsedTime = lastUsedTSElement.getTextContent();
        Element firstUsedTSElem = (Element) stmtStat.getElementsByTagName("firstUsedTimestamp").item(0);

        // A missing firstUsedTimestamp is created just before lastUsedTimestamp and copied from
        // it. An existing non-empty value is never overwritten.
        if (firstUsedTSElem == null) {
            firstUsedTSElem = xmlFileHelper.getXmlDocument().createElement("firstUsedTimestamp");
            stmtStat.insertBefore(firstUsedTSElem, lastUsedTSElement);
        } else {
            if (firstUsedTSElem.getTextContent() != null && firstUsedTSElem.getTextContent().length() > 0) {
                return;
            }
        }

        firstUsedTSElem.setTextContent(lastUsedTime);
    }

	/**
	 * Rebuilds every set in newStatementSetList_ into sets of at most about sqlLimit_ statements,
	 * keeping each updatable cursor statement together with the statements that reference it, and
	 * keeping the package grouping and DDL attributes of the set it came from.
	 */
	private void moveRefQueryStmtsAndApplySQLLimit(XmlFileHelper xmlFileHelper){
		//List to store the new statement sets
		List<Element> tempStatementSetList = new ArrayList<Element>();

		for (int i = 0; (!newStatementSetList_.isEmpty()) && (i < newStatementSetList_.size()); i++){
			Element stmtSet = newStatementSetList_.get(i);
			Element pkgElem = DOMUtil.getFirstChildByName(stmtSet, "package");
			String srGrpAttr = null, groupSQLByString = null, isDDLPkg = null, groupSQLByJavaPackage = null;

			//Get the SQL Grouping criteria and isDDLPackage attributes
			if (pkgElem.hasAttribute("SQLGroupedBySpecialRegisters"))
				srGrpAttr = pkgElem.getAttribute("SQLGroupedBySpecialRegisters");
			if (pkgElem.hasAttribute("SQLGroupedByStrings"))
				groupSQLByString = pkgElem.getAttribute("SQLGroupedByStrings");
			if (pkgElem.hasAttribute("SQLGroupedByJavaPackages"))
				groupSQLByJavaPackage = pkgElem.getAttribute("SQLGroupedByJavaPackages");
			if (pkgElem.hasAttribute("isDDLPackage"))
				isDDLPkg = pkgElem.getAttribute("isDDLPackage");

			//Collect all statement nodes from the old statement set
			Node statements = DOMUtil.getFirstChildByName(stmtSet, "statements");
			ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement");
			int numStmts = stmtNodeList.size();
			//The oldStmtList stores statements in the order in which they existed in the original statement set
			List<Element> oldStmtList = new ArrayList<Element>();
			for (int j = 0; j < numStmts; j++){
				Element oldStmt = stmtNodeList.get(j);
				oldStmtList.add(oldStmt);
			}

			//A list that collects referenced query statements in the order of cursor declaration
			List<Element> newStmtList = new ArrayList<Element>();
			// The old set is detached from the root before any new set is built, so the statements
			// are moved out of a set that is no longer in the document.
			xmlFileHelper.getRootElement().removeChild(stmtSet);
			for (int j = 0; j < numStmts; j++){
				Element stmtElem = stmtNodeList.get(j);
				String cursorName = XmlFileHelper.getUpdatableCursorName(stmtElem);
				if (cursorName != null){
					//Check if the statement has an updatable cursor.
					//adding stmt previously in oldStmtList to newStmtList
					//and removing stmt from oldStmtList to remove changes to the ordering
					newStmtList.add(stmtElem);
					// Removing the cursor statement here keeps oldStmtList holding only the
					// statements not yet placed, in their original order.
					oldStmtList.remove(stmtElem);
					//Check if the cursor key is referenced by any referenced query attributes
					String refQueryValue = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries(stmtElem, null);
					// Every referencing statement found in refQueryStmts_ is appended right after
					// its cursor statement, so each one lands in the same new set as the cursor it
					// refers to.
					for (int k = 0; k < refQueryStmts_.size(); k++){
						Element posStmt = refQueryStmts_.get(k);
						if (posStmt != null && checkForReferencedQueryAttribute(posStmt, refQueryValue)){
							//if referenced to stmt then add posStmt to newStmtList
							newStmtList.add(posStmt);
						}
					}

				}
				else if (!isStmtWithRefQueryAttr(stmtElem) || cursorName == null){
					//Store statement in the new statement list
					newStmtList.add(stmtElem);
					//and removing stmt from oldStmtList to remove changes to the ordering
					oldStmtList.remove(stmtElem);
				}
				//Now check if the newStmtList has reached the SQL limit. If it has, then create a new
				//statement set and add all collected statements to this new set.
				Element newStmtSet =  null;
				// A statement set is cut as soon as the collected list reaches sqlLimit_, so with
				// sqlLimit_ 0 or 1 every statement gets its own set; a cursor statement followed
				// by its referencing statements can push one set past the limit, because they are
				// always moved together.
				if ((!newStmtList.isEmpty()) && (newStmtList.size() >= sqlLimit_)){
					// isDDLPkg stays null when the package element lacks isDDLPackage, and this
					// call then throws; every set handled here is expected to carry that
					// attribute.
					if (isDDLPkg.equals("true"))
						newStmtSet = initDDLStmtSet(xmlFileHelper, srGrpAttr, groupSQLByString, groupSQLByJavaPackage);
					else
						newStmtSet = initBindableStmtSet(xmlFileHelper, srGrpAttr, groupSQLByString, groupSQLByJavaPackage);

					for (int p = 0; p < newStmtList.size(); p++){
						Element stmtNode = newStmtList.get(p);
						moveStatement(xmlFileHelper,newStmtSet,stmtNode);
					}
					tempStatementSetList.add(newStmtSet);
					newStmtList.clear();
				}
			}
			// Statements left over after the loop, fewer than sqlLimit_, form one last smaller
			// set.
			if (!newStmtList.isEmpty()){
				Element newStmtSet =  null;
				if (isDDLPkg.equals("true"))
					newStmtSet = initDDLStmtSet(xmlFileHelper, srGrpAttr, groupSQLByString, groupSQLByJavaPackage);
				else
					newStmtSet = initBindableStmtSet(xmlFileHelper, srGrpAttr, groupSQLByString, groupSQLByJavaPackage);
				for (int p = 0; p < newStmtList.size(); p++){
					Element stmtNode = newStmtList.get(p);
					moveStatement(xmlFileHelper,newStmtSet,stmtNode);
				}
				tempStatementSetList.add(newStmtSet);
			}
		}

		// The list is replaced only when at least one new set was built; if no set produced any
		// statements, the old entries are kept even though their elements were removed from the
		// root.
		if (!tempStatementSetList.isEmpty()){
			newStatementSetList_.clear();
			for (int i = 0; i < tempStatementSetList.size(); i++)
				newStatementSetList_.add(tempStatementSetList.get(i));
		}
	}

	/**
	 * Builds one bindable set labelled with numOfSRs from the given statements and adds it to
	 * newStatementSetList_; DDL statements are skipped, so they stay where they were, and the set
	 * is added even if it ends up empty.
	 */
	private void addStmtSetToList(List<Element> stmtsList, XmlFileHelper xmlFileHelper, String numOfSRs){
		Element targetStmtSet = null;
		targetStmtSet = initBindableStmtSet(xmlFileHelper, numOfSRs, null, null);

		int stmtsListLength = stmtsList.size();
		for (int i = 0; i < stmtsListLength; i++){
			Element stmtNode = stmtsList.get(i);
			String sqlType = stmtNode.getElementsByTagName("statementType").item(0).getTextContent();
			//Checking to see if statement is a DDL statement, if it is then don't add it to the new statement set
			if (!StaticProfileCaptureHelper.isDDLStatementTag(sqlType)){
				//if the sqlType is not DDL then add to new statement set
				moveStatement(xmlFileHelper,targetStmtSet,stmtNode);
			}
		}
		newStatementSetList_.add(targetStmtSet);
	}



	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** Group according to special registers.
	 *
	 * An incremental special register value, when present, is moved into the specialRegValuesUsed
	 * attribute (merged with the existing value where both exist) and the incremental attribute is
	 * removed from the XML.
	 *
	 * oneSpecialRegStmtMap_ .... statements using exactly one set of special register values, with that value.
	 * uniqueSRVal_ .... the distinct single special register values found.
	 * multipleSpecialRegStmtList_ .... statements using several sets of special register values.
	 * zeroSpecialRegStmtList_ .... statements using no special register values.
	 *
	 * DDL statements are grouped in the DDL variants of these structures, separately from DML statements. */
	private void groupStmtBasedOnSpecialRegisters(Element stmtNode){
		String specialRegVal = null;
		String incrSpecialRegVal = null;
		boolean isDDLStmt = false;
		String sqlType = ((Element) stmtNode.getElementsByTagName("statementType").item(0)).getTextContent();
		if(StaticProfileCaptureHelper.isDDLStatementTag(sqlType)){
			isDDLStmt = true;
		}

		//Get the special register by getting the value from statementAttributes node if it exists.
		String specialRegElementName = "statementAttributes";
		String specialRegAttributeName = "specialRegValuesUsed";
		if (((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).hasAttribute("specialRegValuesUsed"))
			specialRegVal = ((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).getAttribute("specialRegValuesUsed");

		//Get the incremental special register value from the incrementalSpecialRegValuesUsed attribute if it exists
		String incrSpecialRegElementName = "statementAttributes";
		String incrSpecialRegAttributeName = "incrementalSpecialRegValuesUsed";
		if (((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).hasAttribute("incrementalSpecialRegValuesUsed"))
			incrSpecialRegVal = ((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).getAttribute("incrementalSpecialRegValuesUsed");

		//Set the statements into the appropriate lists based on the values for the special registers.
		if (specialRegVal != null && !specialRegVal.matches("\\s*") || (incrSpecialRegVal != null && !incrSpecialRegVal.matches("\\s*"))){
			//One special register value set and no incremental special register value
			if (specialRegVal != null && specialRegVal.indexOf(',') == -1 && (incrSpecialRegVal == null || incrSpecialRegVal.matches("\\s*"))){
				if (isDDLStmt){
					oneDDLSpecialRegStmtMap_.put(stmtNode,specialRegVal);
					if (!uniqueDDLSRVal_.contains(specialRegVal))
						uniqueDDLSRVal_.add(specialRegVal);
				}else{
					oneSpecialRegStmtMap_.put(stmtNode,specialRegVal);
					if (!uniqueSRVal_.contains(specialRegVal))
						uniqueSRVal_.add(specialRegVal);
				}
			}
			else if ((specialRegVal != null && !specialRegVal.matches("\\s*")) || incrSpecialRegVal == null || incrSpecialRegVal.indexOf(',') != -1){
				if ((specialRegVal != null && !specialRegVal.matches("\\s*")) || incrSpecialRegVal == null || incrSpecialRegVal.indexOf(',') == -1){
					//Both values exist: merge the incremental value into the special register value
					if (specialRegVal != null && incrSpecialRegVal != null){
						// The merged value replaces specialRegValuesUsed and the incremental
						// attribute is dropped, so later passes see only one attribute; the merged
						// result is always treated as multiple sets.
						specialRegVal = getSRValuesUsedAttr(stmtNode, specialRegElementName, specialRegAttributeName, specialRegVal, incrSpecialRegElementName, incrSpecialRegAttributeName, incrSpecialRegVal);

						((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).setAttribute("specialRegValuesUsed",specialRegVal);
						((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).removeAttribute("incrementalSpecialRegValuesUsed");
						if (isDDLStmt)
							multipleDDLSpecialRegStmtList_.add(stmtNode);
						else
							multipleSpecialRegStmtList_.add(stmtNode);
					}
					//Several special register value sets and no incremental value: simply put in multiple list
					else if (specialRegVal != null && specialRegVal.indexOf(',') != -1 && (incrSpecialRegVal == null || incrSpecialRegVal.matches("\\s*"))){
						if (isDDLStmt)
							multipleDDLSpecialRegStmtList_.add(stmtNode);
						else
							multipleSpecialRegStmtList_.add(stmtNode);
					}
				}
				//No special register value and several incremental value sets:
				//move the incremental value to the special register attribute and put in multiple list
				else{
					((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).setAttribute("specialRegValuesUsed", incrSpecialRegVal);
					((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).removeAttribute("incrementalSpecialRegValuesUsed");
					if (isDDLStmt)
						multipleDDLSpecialRegStmtList_.add(stmtNode);
					else
						multipleSpecialRegStmtList_.add(stmtNode);
				}
			}
			//No special register value and one incremental value set:
			//move the incremental value to the special register attribute and put in the one-value map
			else{
				((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).setAttribute("specialRegValuesUsed", incrSpecialRegVal);
				((Element) stmtNode.getElementsByTagName("statementAttributes").item(0)).removeAttribute("incrementalSpecialRegValuesUsed");
				if (isDDLStmt){
					oneDDLSpecialRegStmtMap_.put(stmtNode,incrSpecialRegVal);
					if (!uniqueDDLSRVal_.contains(incrSpecialRegVal))
						uniqueDDLSRVal_.add(incrSpecialRegVal);
				}else{
					oneSpecialRegStmtMap_.put(stmtNode,incrSpecialRegVal);
					if (!uniqueSRVal_.contains(incrSpecialRegVal))
						uniqueSRVal_.add(incrSpecialRegVal);
				}
			}
		}
		else{
			//put this statement in the zeroSpecialRegStmtList
			if (isDDLStmt)
				zeroDDLSpecialRegStmtList_.add(stmtNode);
			else
				zeroSpecialRegStmtList_.add(stmtNode);
		}
	}

	/**
	 * Recomputes SQLGroupedBySpecialRegisters from the statements and overwrites it when it
	 * differs; a package without the attribute set is left untouched. The scan stops early once
	 * the value becomes INCONSISTENT_SRINFO.
	 */
	public static void checkAndFixSQLGroupedBySpecialRegisters(Element statementSetElement)
	{
		if (null == statementSetElement)
			throw ExceptionFactory.createDataRuntimeExceptionForToolsNoLog(Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME"), null, 11092);

		Element packageElement = (Element) statementSetElement.getElementsByTagName("package").item(0);
		String currentSQLGroupedBySpecialRegistersValue = packageElement.getAttribute("SQLGroupedBySpecialRegisters");

		if (XmlFileHelper.isAttributeSet(currentSQLGroupedBySpecialRegistersValue))
		{
			String correctSQLGroupedBySpecialRegistersValue = null;
			HashSet<Integer> specialRegisterValuesSetsUsedInStatementSet = new HashSet<Integer>();
			HashSet<Integer> numbersOfSpecialRegisterValuesSetsUsedByStatements = new HashSet<Integer>();

			// Detect if the statements are inconsistent with the current SQLGroupedBySpecialRegistersValue.
			// This might not be a fatal error, but we need to update the SQLGroupedBySpecialRegistersValue.
			String lastCursorKey = null;
			NodeList statementElements = statementSetElement.getElementsByTagName("statement");
			int statementElementsLength = statementElements.getLength();
			for (int ii = 0; (ii < statementElementsLength) && (!"INCONSISTENT_SRINFO".equals(correctSQLGroupedBySpecialRegistersValue)); ii++)
			{
				int numberOfSpecialRegisterValuesSetsUsedByThisStatement = 0;
				Element statementElement = (Element) statementElements.item(ii);
				Element statementAttributesElement = (Element) statementElement.getElementsByTagName("statementAttributes").item(0);

				// Statements that reference the last cursor are not counted
				if (null == lastCursorKey || !checkForReferencedQueryAttribute(statementElement, lastCursorKey))
				{
					TreeSet<Integer> specialRegisterValuesSetsUsedInStatement = XmlFileHelper.getAttributeValueIntegerSet(statementElement, statementAttributesElement, "specialRegValuesUsed", false, null);
					if (null == specialRegisterValuesSetsUsedInStatement)
						numberOfSpecialRegisterValuesSetsUsedByThisStatement = 0;
					else
					{
						// Gather a set of all sets of special register values used by statements.
						specialRegisterValuesSetsUsedInStatementSet.addAll(specialRegisterValuesSetsUsedInStatement);
						numberOfSpecialRegisterValuesSetsUsedByThisStatement = specialRegisterValuesSetsUsedInStatement.size();
						// Counts above 2 are capped at 2, because only the difference between one
						// set and several matters here, for example a statement using 3 sets and
						// one using 5 both count as 2.
						if (2 < numberOfSpecialRegisterValuesSetsUsedByThisStatement)
						{
							// We can only tell if the status of "multi" is correct and not how many sets there are.
							numberOfSpecialRegisterValuesSetsUsedByThisStatement = 2;
						}
					}
					numbersOfSpecialRegisterValuesSetsUsedByStatements.add(numberOfSpecialRegisterValuesSetsUsedByThisStatement);
				}
				if (statementAttributesElement.hasAttribute("cursorName"))
				{
					lastCursorKey = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries(statementElement, statementAttributesElement);
				}
				// The value is recomputed after every statement so that the loop condition can
				// stop at the first inconsistency.
				correctSQLGroupedBySpecialRegistersValue = getCorrectSQLGroupedBySpecialRegistersValue(specialRegisterValuesSetsUsedInStatementSet, numbersOfSpecialRegisterValuesSetsUsedByStatements);
			}

			if (!currentSQLGroupedBySpecialRegistersValue.equals(correctSQLGroupedBySpecialRegistersValue))
			{
				// Set the statement set SQLGroupedBySpecialRegisters value to the correct value.
				packageElement.setAttribute("SQLGroupedBySpecialRegisters", correctSQLGroupedBySpecialRegistersValue);
			}
		}
	}

	//Determine the correct SQL grouped by special registers value based on the values used by statements.
	private static String getCorrectSQLGroupedBySpecialRegistersValue(HashSet<Integer> specialRegisterValuesSetsUsedInStatementSet, HashSet<Integer> numbersOfSpecialRegisterValuesSetsUsedByStatements)
	{
		String correctSQLGroupedBySpecialRegistersValue;
		// Zero sizes here mean an empty set, which also ends up as INCONSISTENT_SRINFO; a mix such
		// as one statement with 0 sets and one with 1 gives a size of 2.
		if (1 != numbersOfSpecialRegisterValuesSetsUsedByStatements.size())
		{
			// Statements have an inconsistent mix of some statements using zero, one, and/or multiple sets of special register values.
			correctSQLGroupedBySpecialRegistersValue = "INCONSISTENT_SRINFO";
		}
		else
		{
			int numberOfSpecialRegisterValuesSetsUsedByEachStatementSet = numbersOfSpecialRegisterValuesSetsUsedByStatements.iterator().next().intValue();
			switch (numberOfSpecialRegisterValuesSetsUsedByEachStatementSet)
			{

			// All statements have zero special register value sets.
			case 0:
				correctSQLGroupedBySpecialRegistersValue = "NO_SRINFO";
				break;

			// All statements have exactly one special register value set.
			case 1:
				// All statements use exactly one identical set of special register values.
				if (1 == specialRegisterValuesSetsUsedInStatementSet.size())
					correctSQLGroupedBySpecialRegistersValue = Integer.toString(specialRegisterValuesSetsUsedInStatementSet.iterator().next().intValue());

				// Statements use different sets of special register values.
				else
					correctSQLGroupedBySpecialRegistersValue = "INCONSISTENT_SRINFO";
				break;

			// All statements have two or more special register value sets.
			case 2:
				correctSQLGroupedBySpecialRegistersValue = "MULTI_SRINFO";
				break;

			default:
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", numberOfSpecialRegisterValuesSetsUsedByEachStatementSet), null, 11094);
			}
		}
		return correctSQLGroupedBySpecialRegistersValue;
	}

	/**
	 * For each set, numbers the bindable and valid statements from 1, gives the others 0, derives
	 * package isBindable, consistency token, version, collection and name, and finally corrects
	 * SQLGroupedBySpecialRegisters.
	 */
	private void setisBindableAndSectionNumberAndConsistencyTokenForNewStmts(List<Element> newStatementSetList,
			XmlFileHelper xmlFileHelper){
	    boolean isBindableTrueFound = false;
	    Element secElem = null;
	    int len = 0;
	    int count = 0;

	    int numStmtSets = newStatementSetList.size();
		String isDDLPkg = "false";
		for (int j = 0; j < numStmtSets; j ++){
			Element statementSetElement = newStatementSetList.get(j);
			Element packageElement = DOMUtil.getFirstChildByName(statementSetElement, "package");
			if (packageElement.hasAttribute("isDDLPackage"))
				isDDLPkg  = packageElement.getAttribute("isDDLPackage");
			else
				isDDLPkg  = "false";
			//the maximum value for sectionNumber attr used in this stmt set
			int greatestSectionNumberUsed = 0;
			Node statements = DOMUtil.getFirstChildByName(statementSetElement, "statements");
			ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement");
			len = stmtNodeList.size();
			count = 0;
			isBindableTrueFound = false;
			//len is the number of statement in statementSet
			int sectionNumber = 1; //first sectionNumber starts from 1.
			for (;count < len; count++) //iterate through all statements
			{
				secElem = stmtNodeList.get(count);
				//Get the statementDescriptor tag
				Element stmtDesc = DOMUtil.getFirstChildByName(secElem, "statementDescriptor");
				//Get the statementAttributes tag
				Element stmtAttributes = DOMUtil.getFirstChildByName(stmtDesc, "statementAttributes");
				//Overwrite the isBindable attribute value with markDDLForBind_ for statements, if the package to be generated is for DDL package
				if (isDDLPkg.equals("true") && !markDDLUnspecified_){
					// This runs before the bindable check below, so in a DDL package
					// markDDLForBind_ decides which statements get section numbers.
					stmtAttributes.setAttribute("isBindable", markDDLForBind_);
				}
				//Check if statement is valid bindable statement
				if (isBindableAndIsValid(secElem)){
					isBindableTrueFound = true;
					//Set the corresponding sectionNumber attribute for each statement in the stmt set
					xmlFileHelper.setAttributeValueForNode(secElem, "sectionNumber", String.valueOf(sectionNumber++));
					int reservedSectionCount = XmlFileHelper.countReservedSectionsReqd(secElem);
					if (reservedSectionCount > 0) {
						secElem.setAttribute("numReservedSections", "" + reservedSectionCount);
						// Reserved sections take the numbers right after the statement's own, for
						// example a statement given 4 with 2 reserved sections makes the next
						// statement 7.
						sectionNumber  += reservedSectionCount;
					}


				}
				else {
					//If statement is not valid or not bindable then regardless set the sectionNumber attribute
					//value to 0
					xmlFileHelper.setAttributeValueForNode(secElem, "sectionNumber", String.valueOf(0));
				}

			}
			//If isBindableTrueFound is true that atleast one secElem in statement set has isBindable=true. Then
			//set invocation time package level isBindable attribute to true. Perform
			// an exactly opposite for False.
			if (isBindableTrueFound == false){
				setPackageLevelIsBindable(statementSetElement, "false");
			}
			else{
				setPackageLevelIsBindable(statementSetElement, "true");
			}
			//Get the largest sectionNumber used
			//sectionNumber ends at one after the last used sectionNumber
			
			if (1 < sectionNumber)
				greatestSectionNumberUsed = Math.max(greatestSectionNumberUsed, sectionNumber - 1);

			if (packageElement.getAttribute("isBindable").equalsIgnoreCase("true")){
				long newConsistencyToken = XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(statementSetElement, greatestSectionNumberUsed);
				// The version is derived once from the first bindable set's token and then reused
				// for every later set.
				if (pkgVersionForAllStmtSets_ == null)
					pkgVersionForAllStmtSets_ = StatementUtilities.getPackageVersion(pkgVersion_, newConsistencyToken);
				if (pkgVersion_ != null && pkgVersionForAllStmtSets_ != null)
					xmlFileHelper.setAttributeValueForNode(packageElement, "version", pkgVersionForAllStmtSets_);
				xmlFileHelper.setAttributeValueForNode(packageElement, "collection", collectionName_);
				if (forceSingleBindIsolation_ != null && forceSingleBindIsolation_.equalsIgnoreCase("true")){
					xmlFileHelper.setAttributeValueForNode(packageElement, "forceSingleBindIsolation", forceSingleBindIsolation_);
				}
			}else{
				//If there are no bindable sections clear version and collection and mark the package as not bindable
				xmlFileHelper.setAttributeValueForNode(packageElement, "version", "");
				xmlFileHelper.setAttributeValueForNode(packageElement, "collection", "");
				xmlFileHelper.setAttributeValueForNode(packageElement, "isBindable", "false");
			}
			// The root package name is kept only when cleanConfOption_ is set and exactly one set
			// exists; otherwise each set takes the next generated name.
			if (cleanConfOption_ && numStmtSets == 1)
				packageElement.setAttribute("name", rootPkgName_); //keep the root package name
			else
				packageElement.setAttribute("name", getNextPkgName()); //next available package name
			//Validate and correct SQLGroupedBySpecialRegisters value
			checkAndFixSQLGroupedBySpecialRegisters(statementSetElement);
		}
	}

	private boolean isBindableAndIsValid(Element secElem){
		//Check if both valid and isBindable are true
		return (isBindableStmt(secElem) && isValidStmt(secElem));
	}

    /**
     * Removes statementSets with no statement or no statements element, and whitespace-only text
     * nodes under statements and under the root. Statement sets are collected first and removed
     * after the scan, so removal does not disturb the lists being walked.
     */
    public static void removeEmptyNodes(XmlFileHelper xmlFileHelper) {

        List<Node> emptyStmtSetList = new ArrayList<Node>();

        Node rootElement = xmlFileHelper.getRootElement();
        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(rootElement, "statementSet");

        int len = stmtSetList.size();

        for (int i = 0; i < len; i++) {
            Element currStmtSet = stmtSetList.get(i);

            NodeList stmtList = currStmtSet.getElementsByTagName("statement");
            NodeList stmtsList = currStmtSet.getElementsByTagName("statements");
            int stmtsLen = stmtsList.getLength();

            // A set counts as empty when either element is missing, so a statements element with
            // no statement children still drops the whole set.
            if (stmtList.getLength() == 0 || stmtsLen == 0) {
                emptyStmtSetList.add(currStmtSet);
            }

            if (stmtsLen != 0) {
                for (int j = 0; j < stmtsLen; j++) {
                    Element currStmtsNode = (Element) stmtsList.item(j);
                    NodeList stmtsChildList = currStmtsNode.getChildNodes();
                    // The child list is live, so removing a node shifts later nodes down one
                    // place; the node right after a removed one is skipped by this loop.
                    for (int jj = 0; jj < stmtsChildList.getLength(); jj++) {
                        Node stmtsNode = stmtsChildList.item(jj);
                        if (stmtsNode.getNodeType() == Node.TEXT_NODE && Pattern.matches("[ \t\r\n]*", stmtsNode.getNodeValue())) {
                            currStmtsNode.removeChild(stmtsNode);
                        }
                    }
                }
            }
        }

        //collect whitespace-only text nodes under the root, then remove them together with the empty statementSets
        NodeList childNodes = rootElement.getChildNodes();
        // Only direct children of the root are collected here; whitespace deeper down, outside
        // statements, is kept.
        for (int j = 0; j < childNodes.getLength(); j++) {
            Node childNode = childNodes.item(j);
            if (childNode.getNodeType() == Node.TEXT_NODE && Pattern.matches("[ \t\r\n]*", childNode.getNodeValue())) {
                emptyStmtSetList.add(childNode);
            }
        }
        for (int i = 0; i < emptyStmtSetList.size(); i++) {
            // Every collected node is a direct child of the root, so removeChild on the root is
            // valid for each one.
            xmlFileHelper.getRootElement().removeChild(emptyStmtSetList.get(i));
        }
    }

    /**
     * Files below pureQueryXml version 4 lose greatestSectionNumberUsed on every package; version
     * 4 and later keep it.
     */
    public static void cleanDownlevelFiles(XmlFileHelper xmlFileHelper) {

        if (xmlFileHelper.getPureQueryXmlVersion() < 4) {
            NodeList packageList = xmlFileHelper.getXmlDocument().getElementsByTagName("package");
            if (packageList != null) {
                int len = packageList.getLength();
                for (int i = 0; i < len; i++) {
                    Element currPkg = (Element) packageList.item(i);
                    if (currPkg.hasAttribute("greatestSectionNumberUsed")) {
                        currPkg.removeAttribute("greatestSectionNumberUsed");
                    }
                }
            }
        }
    }

    /**
     * Resolve the cursor names.
     * <OL>
     *  <LI> For the first statement set, the current cursor index is initialized from the lastCursorIndex attribute of the capture record.
     *  <LI> Whether cursor names are replaced follows from isCleanConfigure, the configureStatus of the statement set and whether its package is unnamed.
     *  <LI> For each statement in the set, get its type:
     *      <BR><B>If queries (or SQL nested in a SELECT for auto-generated keys)</B>
     *       Get pre-existing cursor name and if it needs to be replaced, then provide a new generated one.
     *       In addition, establish a map of statementKey-cursorName, used later for positioned update cursors.
     *      <BR><B>If positioned update and cursor needs to be replaced</B>
     *        Add it to a replaceablePosUpdateStmtList to be processed in resolvePositionUpdateCursors().
     *  <LI> If any cursor name was changed, set the configureStatus of the statement set to REQUIRED.
     *</OL>
     */

    protected void resolveCursorNames(XmlFileHelper xmlFileHelper, Node stmtSet, boolean isCleanConfigure, boolean isFirstStmtSet, CentralStoreKey xmlCapKey, PrintWriter printWriter) {

        Node statements = DOMUtil.getFirstChildByName(stmtSet, "statements");
        ArrayList<Element> listOfStmts = DOMUtil.getNodesByName(statements, "statement");
        String configStatus = ((Element) stmtSet).getAttribute("configureStatus");
        boolean replaceCursorName = false;

        Element stmt = null;
        Element stmtAttribute = null;
        String posCursor = null;

        Element captureRec = DOMUtil.getCaptureRecord(xmlFileHelper.getXmlDocument());
        // lastCursorIndex is read only on the first statement set, so numbering continues across
        // later sets. A blank value restarts at 1; "7" gives 8 as the next index. A non-numeric
        // value throws NumberFormatException.
        if (captureRec.hasAttribute("lastCursorIndex") && isFirstStmtSet) {
            String cursorName = captureRec.getAttribute("lastCursorIndex");

            if (cursorName.matches("\\s*")) {
                currentCursorNdx_ = 1;
            }
            else {
                currentCursorNdx_ = Integer.parseInt(cursorName) + 1;
            }

        }

        String pkgName = null;
        Element pkgElem = DOMUtil.getFirstChildByName(stmtSet, "package");
        // Every statement set must have a package child, or this throws NullPointerException. A
        // missing name attribute yields an empty string, which is treated as unnamed.
        pkgName = pkgElem.getAttribute("name");

        // The checks run in order: a clean configure wins over REQUIRED, which wins over an
        // unnamed FINAL or AUTO package. A named FINAL or AUTO set leaves replaceCursorName false.
        if (isCleanConfigure) {
            replaceCursorName = true;
            // This reset runs after lastCursorIndex was read, so on a clean configure the stored
            // index is ignored.
            if (isFirstStmtSet) {
                //a clean configure restarts cursor numbering
                currentCursorNdx_ = 1;
            }

        }
        else if (configStatus.equals("REQUIRED")) {
            replaceCursorName = true;
        }
        else if ((configStatus.equals("FINAL") || configStatus.equals("AUTO")) && (pkgName == null || pkgName.matches("\\s*"))) {
            //Unnamed FINAL or AUTO packages get their cursor names replaced.
            if (configStatus.equals("FINAL")) {
                finalUnnamedPkgFound_ = true; //remember that an unnamed FINAL package was found
            }
            replaceCursorName = true;
        }

        int len = listOfStmts.size();

        // The capture file's modification time becomes the default lastUsedTimestamp for
        // statements in version 4 and later files that have none.
        long lastModifiedTime = new File(xmlCapKey.getFileName()).lastModified();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(lastModifiedTime);
        XMLGregorianCalendar xmlgc = datatypeFactory_.newXMLGregorianCalendar(gc);

        boolean isVersion4OrGreater = xmlFileHelper.getPureQueryXmlVersion() >= 4;

        for (int i = 0; i < len; i++) {

            stmt = listOfStmts.get(i);
            // Every statement is expected to carry captureStatistics; a missing one fails with
            // NullPointerException in the version 4 branch.
            Element stmtStat = (Element) stmt.getElementsByTagName("captureStatistics").item(0);

            if (isVersion4OrGreater) {
                //A missing last used timestamp defaults to the modification time of the capture file.
                Element lastUsedTSElement = (Element) stmtStat.getElementsByTagName("lastUsedTimestamp").item(0);
                if (lastUsedTSElement == null) {
                    lastUsedTSElement = xmlFileHelper.getXmlDocument().createElement("lastUsedTimestamp");
                    stmtStat.appendChild(lastUsedTSElement);
                    lastUsedTSElement.setTextContent(xmlgc.toXMLFormat());
                }
                // Runs after any default lastUsedTimestamp is added, so setFirstUsedTS always gets
                // an element.
                setFirstUsedTS(xmlFileHelper, stmtStat, lastUsedTSElement);
            }

            stmtAttribute = (Element) stmt.getElementsByTagName("statementAttributes").item(0);

            String stmtType = stmt.getElementsByTagName("statementType").item(0).getTextContent();

            // QUERY is tested first, so a query is never handled as a positioned update even if it
            // has positionedUpdateCursor.
            if (stmtType.equals("QUERY")) {
                checkAndSetCursorName(configStatus, replaceCursorName, stmt, stmtAttribute, pkgName, stmtSet, printWriter);
            } else if (StaticProfileConstants.userSQLIsNestedInASELECTForAGKs(stmt)) {
                /*SQL nested in a SELECT for auto-generated keys also uses a cursor*/
                checkAndSetCursorName(configStatus, replaceCursorName, stmt, stmtAttribute, pkgName, stmtSet, printWriter);
            } else if (stmtAttribute.hasAttribute("positionedUpdateCursor")) {
                posCursor = stmtAttribute.getAttribute("positionedUpdateCursor");
                // Positioned updates are only queued here. Their cursor is rewritten in
                // resolvePositionUpdateCursors after all sets are seen, so a referenced query in a
                // later set can still be found.
                if (isCursorCandidateForReplacement(configStatus, replaceCursorName, posCursor) || isCursorNameOverrideNeeded(posCursor, replaceCursorName, configStatus, stmt)) {
                    replaceablePosUpdateStmtList_.add(stmt);
                    // This flag is not reset between statement sets; once set, every later set
                    // handled before resolvePositionUpdateCursors is also marked REQUIRED.
                    isConfigStatusChangeReqd_ = true; // the statement set must be reconfigured
                }
            }
        }

        if (isConfigStatusChangeReqd_) {
            ((Element) stmtSet).setAttribute("configureStatus", "REQUIRED");
        }

    }

    private void updateCaptureRecord(XmlFileHelper xmlFileHelper) {
        Element capRec = DOMUtil.getCaptureRecord(xmlFileHelper.getXmlDocument());
        if (capRec != null) {
            // Stores the last index used: after generating DB_PDQ_SPC1 through DB_PDQ_SPC3 the
            // index is 4, so 3 is written.
            capRec.setAttribute("lastCursorIndex", "" + (currentCursorNdx_ - 1));
        }
    }

    /*
       *  Checks and sets the cursorName to a generated one if needed and adds the statementKey to the Map of statementKey -> Cursor.
       *  <BR>If the cursor name is missing or blank, or it is a candidate for replacement, a generated name is set and isConfigStatusChangeReqd_ is set to true.
       *  <BR>If the statement has a cursor key as used by referenced queries, a duplicate cursor name is checked for, and the
       *      statementKey -> cursor and cursor -> statementKey maps are updated for later use by positioned updates.
     */

    private void checkAndSetCursorName(String configStatus, boolean replaceCursorName, Element stmt, Element stmtAttribute, String pkgName, Node currentStmtSetNode, PrintWriter printWriter) {
        String cursorName = null;
        // get the cursor name is assigned to this statement.
        if (stmtAttribute.hasAttribute("cursorName")) {
            cursorName = stmtAttribute.getAttribute("cursorName");
        }
        // A missing, blank or replaceable name gets the next generated name, e.g. DB_PDQ_SPC5 when
        // the index is 5, and the index moves on to 6.
        if (cursorName == null || cursorName.matches("\\s*") || isCursorCandidateForReplacement(configStatus, replaceCursorName, cursorName)) {
            cursorName = "DB_PDQ_SPC" + currentCursorNdx_;
            stmtAttribute.setAttribute("cursorName", cursorName);
            currentCursorNdx_++;
            isConfigStatusChangeReqd_ = true;
        }
        // Save the statement key and cursor name in a map. This map will be used by the statements that make use of cursors for updating data.
        String cursorStmtKey = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries(stmt, stmtAttribute);
        if (null != cursorStmtKey) {
            // Reread from the attribute, since it may have just been replaced above.
            cursorName = stmtAttribute.getAttribute("cursorName");
            String localPkgName = (pkgName == null || pkgName.matches("\\s*")) ? "unnamed" : pkgName;
            checkAndLogWarningOrExceptionForDupCursor(currentStmtSetNode, cursorName, localPkgName, printWriter);

            //A cursor name used twice within the same statement set has already raised an error above.
            stmtKeyToCursorMap_.put(cursorStmtKey.toString(), cursorName);
            stmtCursorToKeyMap_.put(cursorName, new StmtCursorInfo(cursorStmtKey.toString(), currentStmtSetNode));
        }
    }

    private void checkAndLogWarningOrExceptionForDupCursor(Node currentStmtSetNode, String cursorName, String pkgName, PrintWriter printWriter) {
        // Duplicate check runs before this statement's own entry is added, so a statement never
        // matches itself.
        if (stmtCursorToKeyMap_.containsKey(cursorName)) {
            StmtCursorInfo scInfo = stmtCursorToKeyMap_.get(cursorName);
            Node stmtSet = scInfo.getStmtSet();
            // Compared by node identity: the same cursor name twice in one statement set fails
            // with error 10698.
            if (stmtSet.equals(currentStmtSetNode)) {
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                        "ERR_DUPLICATE_CURSOR_DEFINED_IN_STATEMENT_SET", pkgName, cursorName),
                        null, 10698);
            }

            String msg = Messages.getText("MSG_DUPLICATE_CURSOR_NAME_DEFINED_IN_OTHER_STATEMENT_SET", cursorName);
            printWriter.println(DataLogger.warningMessagePrefix + msg);

            WarningFactory.createPureQueryWarningForToolsLogOnly(msg, 10741, this.getClass(), "checkAndSetCursorName");
        }
    }

    private boolean isCursorCandidateForReplacement(String configStatus, boolean replaceCursorName, String cursorName) {
        // Replaceable when replacement is on and the name is null or has a generated prefix
        // (SQL_CUR or DB_PDQ_SPC), or, in AUTO status, when it is null or starts with SQL_CUR.
        // User-chosen names are never replaced.
        return ((replaceCursorName && isValidCursorPrefix(cursorName))) || (configStatus.equals("AUTO") && ((cursorName == null) || cursorName.startsWith("SQL_CUR")));
    }

    private boolean isCursorNameOverrideNeeded(String posCursor, boolean replaceCursorName, String configStatus, Element stmt) {
        if (replaceCursorName) {
            return true;
        }
        if (configStatus.equals("AUTO")) {
            // In AUTO status the cursor named in the WHERE CURRENT OF clause of prepareSql is
            // checked as well; group 2 of WCOPat_ is taken as that cursor name.
            String prepareSql = stmt.getElementsByTagName("prepareSql").item(0).getTextContent();
            Matcher m = StaticProfileConstants.WCOPat_.matcher(prepareSql);
            if (m.find()) {
                String cursorUsed = m.group(2);
                return isValidCursorPrefix(cursorUsed);
            }
        }
        return false;
    }

    private boolean isValidCursorPrefix(String cursorName) {
        // A missing name counts as a generated one, so it can always be replaced.
        if (cursorName == null) {
            return true;
        }
        return cursorName.startsWith("SQL_CUR") || cursorName.startsWith("DB_PDQ_SPC");
    }

    public static boolean isValidStmt(Element stmtElement) {
        Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
        String isValidStr = stmtAttrNode.getAttribute("isValid");
        // Only an explicit, case-insensitive "false" marks a statement invalid; a missing or other
        // value counts as valid.
        if (isValidStr.equalsIgnoreCase("false")) {
            return false;
        }
        return true;
    } // isValidStmt

    // A statement is bindable only if its isBindable attribute is case insensitive "true".
    public static boolean isBindableStmt(Element stmtElement) {

        Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
        String isBindableStr = stmtAttrNode.getAttribute("isBindable");
        if (!isBindableStr.equalsIgnoreCase("true")) {
            return false;
        }
        return true;
    } // isBindableStmt

    /**
     * Returns whether an isValid attribute was present and removed.
     */
    public static boolean removeIsValidAttr(Element stmtElement) {
        Element stmtAttrNode = (Element) stmtElement.getElementsByTagName("statementAttributes").item(0);
        boolean hasIsValid = stmtAttrNode.hasAttribute("isValid");
        if (hasIsValid) {
            stmtAttrNode.removeAttribute("isValid");
            return true;
        }
        return false;
    } // removeIsValidAttr

    /**
     * resolvePositionUpdateCursors changes the cursorNames of all positioned update statements from the statement key to the actual cursor names used for simple queries<br>
     */
    protected void resolvePositionUpdateCursors(XmlFileHelper xmlFileHelper, PrintWriter printWriter) {

        String refQuery = null;
        String replacementCursor = null;
        String prepareSql = null;
        String processedSql = null;
        // One buffer is reused for every rewrite and emptied before each use.
        StringBuffer tempSB = new StringBuffer();
        for (int i = 0; i < replaceablePosUpdateStmtList_.size(); i++) {
            Element stmt = replaceablePosUpdateStmtList_.get(i);
            processedSql = null;
            // get the statementAttributes
            Element stmtAttribute = (Element) stmt.getElementsByTagName("statementAttributes").item(0);
            tempSB.delete(0, tempSB.length());
            //Get the referenced query statement key
            refQuery = stmtAttribute.getAttribute("referencedQuery");

            //Get the replacement (generated) cursor name of the refQuery from the map
            replacementCursor = stmtKeyToCursorMap_.get(refQuery);
            String posUpdateCursor = stmtAttribute.getAttribute("positionedUpdateCursor");

            // Update the cursor name for the statement with the cursor found for the referenced query.
            stmtAttribute.setAttribute("positionedUpdateCursor", replacementCursor);

            //Replace the cursors in WHERE CURRENT OF statement with actual cursor name
            prepareSql = stmt.getElementsByTagName("prepareSql").item(0).getTextContent();
            if (replacementCursor != null) {
                // Replace the cursor with the actual cursor name(or generated cursor name) in prepareSql
                Matcher m = StaticProfileConstants.WCOPat_.matcher(prepareSql);
                if (m.find()) {
                    // Only the first WHERE CURRENT OF match is rewritten. Group 1 is kept before
                    // the new cursor, and the match is wrapped in single spaces.
                    m.appendReplacement(tempSB, " " + m.group(1) + replacementCursor + " ");
                    m.appendTail(tempSB);
                    stmt.getElementsByTagName("prepareSql").item(0).setTextContent(tempSB.toString());
                }

                tempSB.delete(0, tempSB.length());
                // Replace the cursor with the actual cursor name(or generated cursor name) in processedSql
                processedSql = XmlFileHelper.getElementTextValue(stmt, "processedSql", null);
                // processedSql is optional; a missing or empty value leaves only prepareSql
                // rewritten.
                if (processedSql != null && processedSql.length() > 0) {
                    m = StaticProfileConstants.WCOPat_.matcher(processedSql);
                    if (m.find()) {
                        m.appendReplacement(tempSB, " " + m.group(1) + replacementCursor + " ");
                        m.appendTail(tempSB);
                        stmt.getElementsByTagName("processedSql").item(0).setTextContent(tempSB.toString());
                    }
                }
            }

            if (replacementCursor == null) {
                // Get the SQL string from the stmt object
                String sqlStr = (processedSql != null && processedSql.length() > 0) ? processedSql : prepareSql;
                // Log a warning for not finding the refQuery

                printWriter.println(Messages.getText("MSG_IC_CURSOR_DECLARATION_NOT_FOUND", posUpdateCursor, sqlStr));

                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText(
                        "MSG_IC_CURSOR_DECLARATION_NOT_FOUND", posUpdateCursor, sqlStr),
                        10740,
                        this.getClass(), "resolvePositionUpdateCursors");
            }
        }
        // Reset member state
        isConfigStatusChangeReqd_ = false;
        //Clear the maps & lists
        replaceablePosUpdateStmtList_.clear();
        stmtKeyToCursorMap_.clear();

        // The capture record must be updated after all generated names are set so lastCursorIndex
        // reflects the final index.
        updateCaptureRecord(xmlFileHelper);
        xmlFileHelper.setRootElement();
    }

    /**
     *  checkConfigureStatusAndValidatePackages reads the configureStatus attribute in the statementSet tag and performs the necessary check and any actions<br>
     * for the package.<br>
     * Afterwards the packages are validated by configureStatus and the unnamed packages are configured.
     */
    public void checkConfigureStatusAndValidatePackages(XmlFileHelper xmlFileHelper, CentralStoreKey xmlCapKey, ArtifactOptionsSet artifactOptionsSet, PrintWriter printWriter) throws SQLException, IOException {
        NodeList stmtSetList = xmlFileHelper.getRootElement().getElementsByTagName("statementSet");
        int stmtSetListLen = stmtSetList.getLength();
        for (int i = 0; i < stmtSetListLen; i++) {

            // A statement set without configureStatus defaults to REQUIRED, and
            // setPreStatusOfAllPkgs_ may then override it.
            if (!((Element) stmtSetList.item(i)).hasAttribute("configureStatus")) {
                ((Element) stmtSetList.item(i)).setAttribute("configureStatus", "REQUIRED");
            }

            // When set, setPreStatusOfAllPkgs_ (AUTO, REQUIRED or FINAL, case insensitive)
            // overrides every set's status; any other value leaves the status alone.
            if (setPreStatusOfAllPkgs_ != null && setPreStatusOfAllPkgs_.equalsIgnoreCase("AUTO")) {
                ((Element) stmtSetList.item(i)).setAttribute("configureStatus", "AUTO");
            } else if (setPreStatusOfAllPkgs_ != null && setPreStatusOfAllPkgs_.equalsIgnoreCase("REQUIRED")) {
                ((Element) stmtSetList.item(i)).setAttribute("configureStatus", "REQUIRED");
            } else if (setPreStatusOfAllPkgs_ != null && setPreStatusOfAllPkgs_.equalsIgnoreCase("FINAL")) {
                ((Element) stmtSetList.item(i)).setAttribute("configureStatus", "FINAL");
            }


            Node pkgNodeList = stmtSetList.item(i);
            Element elem = (Element) ((Element) pkgNodeList).getElementsByTagName("package").item(0);
            String pkgName = elem.getAttribute("name");
            // Only named packages are checked for duplicate names; unnamed ones are configured at
            // the end.
            if (pkgName != null && !pkgName.matches("\\s*")) {
                checkForPackageNameDuplicationAndLogMessage(xmlFileHelper, pkgName, i, printWriter);
            }

            // Cursor names are resolved once the set's status is settled, before the set is checked.
            resolveCursorNames(xmlFileHelper, stmtSetList.item(i), false, i == 0, xmlCapKey, printWriter);
            checkAndPossiblyFixPackage((Element) stmtSetList.item(i), artifactOptionsSet, printWriter);
        }
        resolvePositionUpdateCursors(xmlFileHelper, printWriter);

        // Location and schema remapping runs after every package is checked and before validation,
        // so validation sees the remapped names.
        if (locationMap_ != null || schemaMap_ != null) {
            MetaDataReplacerImpl.runMetaDataReplacer(xmlFileHelper, locationMapPairs_, schemaMapPairs_, showDetails_, printWriter);
        }

        // validate the packages with configureStatus check as final.
        validatePackagesWithConfigureStatusFinal(xmlFileHelper, printWriter);

        // validate the packages with configureStatus check as auto.
        validatePackagesWithConfigureStatusAuto(xmlFileHelper, printWriter);

        // validate the packages with configureStatus check as required.
        validatePackagesWithConfigureStatusRequired(xmlFileHelper, printWriter);

        // configure auto the package with name absent or spaces aka unnamed pkg
        configureUnnamedPackages(xmlFileHelper, printWriter);
    }
	
	/**
	 * Run pureQuery Tools configure on the supplied pureQuery XML file
	 * 
	 * @param xmlFileHelper
	 * @param xmlCapkey
	 * @param artifactOptionsSet
	 * @param printWriter
	 * @param onlyOneArtifactBeingProcessed indicates whether producing the observed bind props file at the end
	 * of this method is appropriate or whether all packages have not been considered yet.
	 * @param observedBindPropsGenerator
   * @throws SQLException 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public void configurePackages(PureQueryUtility.UtilityResult utilityResult, boolean cleanOption,
			XmlFileHelper xmlFileHelper, CentralStoreKey xmlCapkey, ArtifactOptionsSet artifactOptionsSet,
			PrintWriter printWriter, boolean onlyOneArtifactBeingProcessed, ObservedBindPropsGenerator observedBindPropsGenerator)
					throws FileNotFoundException, IOException, SQLException {
		
		//Process command line and xml options.
		readCommandLineOptionsAndPopulateInstanceVariables(xmlFileHelper, artifactOptionsSet, printWriter);
      
		ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");
		int stmtSetLength = stmtSetList.size(); 	// total number of statementSetList in the XML
		
		//Handle the invalid SQL and inactive SQL options if specified.
		if(removeInvalidSql_ || restoreInvalidSqlForce_ || removeInactiveSQLBefore_!= null) {
			for(int i = 0; i < stmtSetLength; i++) {
				Element stmtSet = stmtSetList.get(i);
				Node statements = DOMUtil.getFirstChildByName(stmtSet, "statements");
			// The statement list is gathered once per set, so removing a child below does not
			// shift the indexes the later loops use.
			ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement");
				int numStatements = stmtNodeList.size();
				if(removeInvalidSql_) {
				String confStat = stmtSet.getAttribute("configureStatus");
					Element currentPackage = (Element) stmtSet.getElementsByTagName("package").item(0);
					String pkgName = currentPackage.getAttribute("name");
					// A name made only of whitespace is treated the same as no name.
					boolean isNamedPkg = pkgName != null && pkgName.trim().length() > 0? true: false; 
					for(int j = 0; j < numStatements; j++) {
						Element stmtElement = stmtNodeList.get(j);
						if (!isValidStmt(stmtElement)) {
							// Invalid statements in a FINAL, named package are kept and only
							// logged. Everywhere else they are taken out of the document.
							if (confStat.equals("FINAL") && isNamedPkg) {
								String id = stmtElement.getAttribute("id");
								WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_CONFIGURE_STMT_NOT_REMOVED",id), 11142, this.getClass(), "configurePackages" );
							} else {
								if (stmtElement.getParentNode() != null) {
									stmtElement.getParentNode().removeChild(stmtElement);
								}
							}
						}
					}
				}
				int restoredInvalidCount = 0;
				if (restoreInvalidSqlForce_) {
					for (int j = 0; j < numStatements; j++) {
						Element stmtElement = stmtNodeList.get(j);
						if (!isValidStmt(stmtElement)) {
							if (removeIsValidAttr(stmtElement)) {
								restoredInvalidCount++;
							}
						}
					}
				}
				if (removeInactiveSQLBefore_!= null) {			
					for(int j = 0; j < numStatements; j++){
						Element posStmt = stmtNodeList.get(j);
						// Statements that carry a reference-query attribute are collected for the
						// removeInactiveSQLBefore handling.
						if(isStmtWithRefQueryAttr(posStmt)) {
							posUpdateStmtsInFile_.add(posStmt);
						}
					}
				}			
			}
		}
    
		//Check the maxMissingSection_ option.
		int maxMissingSections = maxMissingSections_;
		// The default of -1 turns this check off; any value of 0 or more turns it on.
		if(maxMissingSections > -1) {
			int prevSection = 0;
			for(int i =0; i<stmtSetLength;i++) {
				Element stmtSetNode = stmtSetList.get(i);
				String confStat = stmtSetNode.getAttribute("configureStatus");
				Element currentPackage = (Element) stmtSetNode.getElementsByTagName("package").item(0);
				String pkgName = currentPackage.getAttribute("name");
				// Only named packages are checked, because a blank or whitespace name counts as
				// unnamed.
				if(pkgName != null && pkgName.trim().length() > 0){
					Element statementsNode = DOMUtil.getFirstChildByName(stmtSetNode, "statements");
					ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statementsNode, "statement");
					int numStatements = stmtNodeList.size();
					//Store the statements with their section numbers in a list.
					ArrayList<Object[]> elemsAndSections = new ArrayList<Object[]>(numStatements);
					for(int j = 0; j < numStatements; j++) {
						Element stmtElement = stmtNodeList.get(j);
						Object[] elemAndSection = new Object[2];
						elemAndSection[0] = stmtElement;
						// A statement with no sectionNumber attribute or a non-numeric one makes
						// Integer.parseInt throw NumberFormatException, which stops configure.
						elemAndSection[1] = Integer.parseInt(stmtElement.getAttribute("sectionNumber"));
						elemsAndSections.add(elemAndSection);
					}
					// Sorting by section number lets the gap scan walk sections in ascending
					// order, whatever order the statements have in the file.
					Collections.sort(elemsAndSections, new Comparator<Object[]>() {
						@Override
						public int compare(Object[] o1, Object[] o2) {
							int i1 = ((Integer) o1[1]).intValue();
							int i2 = ((Integer) o2[1]).intValue();
							return i1-i2;
						}
					}); 
					int gap = 0;
					// Section numbers are counted per package
					prevSection = 0;
					for(int j = 0; j < numStatements; j++) {
						Element stmtElement = (Element) elemsAndSections.get(j)[0];
						if (isBindableAndIsValid(stmtElement)) {
							int sectionNumber = Integer.parseInt(stmtElement.getAttribute("sectionNumber"));
							int reservedCount = 0;
							String reservedCountStr = stmtElement.getAttribute("numReservedSections");
							if (reservedCountStr != null && reservedCountStr.length() > 0) {
								reservedCount = Integer.parseInt(reservedCountStr);
							}

							int currentSection = sectionNumber + reservedCount;
							// Section gaps add up across the whole package. Reserved sections are
							// added to the section number and also to the expected next section,
							// so they do not count as a gap. For example, with prevSection 3,
							// sectionNumber 5 and reservedCount 0, gap grows by 5-(3+0+1)=1. With
							// reservedCount 2, currentSection is 7 and gap grows by 7-(3+2+1)=1.
							gap += currentSection - (prevSection + reservedCount + 1);
							// A maxMissingSections of 0 flags a package on its first real gap,
							// because gap must also be above 0. A FINAL package is never changed
							// here; only a message is printed.
							if ((gap > 0 && gap >= maxMissingSections)) {
								// Check if not final then set it to required
								if (!confStat.equals("FINAL")) {
									stmtSetNode.setAttribute("configureStatus", "REQUIRED");
								} else if (confStat.equals("FINAL")) {
									// Can't change per final
									printWriter.println(Messages.getText("MSG_MISSING_SECTIONS_BUT_CANT_MODIFY_FINAL", (pkgName != null ? pkgName : "")));
								}
								// Once a package is flagged, the rest of its statements do not
								// matter, so the scan stops. prevSection is reset again for the
								// next package anyway.
								prevSection = 0;
								break;
							}
							prevSection = currentSection;
						}
					}				
				}
			}
		}

		// clean the xml file if necessary
		if (cleanOption) {
			// This flag is read later when choosing the special register grouping message.
			cleanConfOption_ = true;
			// Every package is reset to REQUIRED below, so an AUTO or FINAL pre-status given on
			// the command line has no effect here. The user is told this on screen and in the log.
			if (setPreStatusOfAllPkgs_ != null
					&& (setPreStatusOfAllPkgs_.equalsIgnoreCase("AUTO") || setPreStatusOfAllPkgs_
							.equalsIgnoreCase("FINAL"))) {
				printWriter.println(Messages.getText("MSG_STATUS_ALL_PKGS_AUTO"));
				WarningFactory.createPureQueryWarningForToolsLogOnly(
						Messages.getText("MSG_STATUS_ALL_PKGS_AUTO"),
						10853, this.getClass(), "configurePackages");
			}
			for (int i = 0; i < stmtSetLength; i++) {
				// In clean mode every statement set must be configured again, whatever status it
				// had before.
				stmtSetList.get(i).setAttribute("configureStatus", "REQUIRED");
				Node pkgNodeList = stmtSetList.get(i);
				Element elem = DOMUtil.getFirstChildByName(pkgNodeList, "package");
				String pkgName = elem.getAttribute("name");
				if (pkgName != null || !pkgName.matches("\\s*")) {
					elem.setAttribute("name", "");
				}
				resolveCursorNames(xmlFileHelper, stmtSetList.get(i), true, i == 0, xmlCapkey, printWriter);
				checkAndPossiblyFixPackage(stmtSetList.get(i), artifactOptionsSet, printWriter);
			}
			resolvePositionUpdateCursors(xmlFileHelper, printWriter);
			if(locationMap_!= null || schemaMap_!=null) {
				MetaDataReplacerImpl.runMetaDataReplacer(xmlFileHelper, locationMapPairs_, schemaMapPairs_, showDetails_, printWriter);
			}
			// Unnamed packages are named only after the metadata replacement has run over the
			// cleaned document.
			configureUnnamedPackages(xmlFileHelper, printWriter);
		} else {
			// Doesn't clean the file, just go through it
			checkConfigureStatusAndValidatePackages(xmlFileHelper, xmlCapkey, artifactOptionsSet, printWriter);
		}

		//Remove empty nodes from the pdqxml file.
		removeEmptyNodes(xmlFileHelper);
		
		//update the SET statement counts
		updateSETStmtCounts(xmlFileHelper);		
    
		// This is computed once so the printed output and the observed bind properties both use
		// the same answer.
		boolean userCaresAboutSpecialRegistersInThisFile = xmlFileHelper.userCaresAboutSpecialRegistersInThisFile(groupSqlBySpecialRegisters_);
 		String specialRegisterOutput = getSpecialRegisterOutput(xmlFileHelper, observedBindPropsGenerator, userCaresAboutSpecialRegistersInThisFile);
		// An empty result prints and logs nothing.
		if(0 < specialRegisterOutput.length()) {
			printWriter.println(XmlTags.CRLF + specialRegisterOutput);
			ToolsLogger.getLogger().log(Level.INFO, specialRegisterOutput);
		}

		if(null != observedBindPropsGenerator) {
			observedBindPropsGenerator.addPureQueryXmlFile(artifactOptionsSet.getArtifactName(), xmlFileHelper, userCaresAboutSpecialRegistersInThisFile);
			String message;
			// The observed bind properties file is written only when this is the only artifact.
			// Otherwise packages from later artifacts still have to be added first.
			if(onlyOneArtifactBeingProcessed){
				message = observedBindPropsGenerator.writeToFile();
			}
			else{
				message = observedBindPropsGenerator.getMessageForPrintingObservedBindPropsPathAfterArtifact();
			}
	   
			// A failure in the generator downgrades the utility result, which in turn stops the
			// file from being written later.
			if(observedBindPropsGenerator.isFailureDetected()){
				utilityResult.downgradeUtilityResultType(PureQueryUtility.UtilityResultType.FAILURE, message);
			}
			else{
				utilityResult.messagesToPrint = message;
			}
		}
		
		
		// Statuses are finalized after the observed bind properties are gathered and before
		// writing, so the saved file carries the post-status.
		setPostStatusOfStatementSets(xmlFileHelper);
		cleanDownlevelFiles(xmlFileHelper);
		// Write changes back to file if necessary.
		writeModificationsToPureQueryXmlFile(utilityResult, xmlFileHelper, xmlCapkey);
		
	}	
	
   private void updateDDLList(Element currentStmtSet) {
	   Node statements = DOMUtil.getFirstChildByName(currentStmtSet, "statements");
     ArrayList<Element> stmtNodeList = DOMUtil.getNodesByName(statements, "statement");
     int numStmts = stmtNodeList.size();
     for(int j = 0; j < numStmts; j++) {
        Element currStmt = stmtNodeList.get(j);
        // getElementsByTagName searches all descendants, and the first match is the one used.
        String sqlType = ((Element)currStmt.getElementsByTagName("statementType").item(0)).getTextContent();
        if(StaticProfileCaptureHelper.isDDLStatementTag(sqlType)) {
          String sqlStr = ((Element)currStmt.getElementsByTagName("prepareSql").item(0)).getTextContent();
          // Each DDL text is kept only once, in the order it first appears, across all statement
          // sets.
          if (!ddlList_.contains(sqlStr)) {
             ddlList_.add(sqlStr);
          }
        }
      }
}

/**
	 * Write changes made to the pdqxml file back to a file.
	 * Also write a renamed copy if pkgVersion was specified as an option.
	 * @param utilityResult
	 * @param xmlFileHelper
	 * @param xmlCapkey
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SQLException
	 */
	private void writeModificationsToPureQueryXmlFile(PureQueryUtility.UtilityResult utilityResult, XmlFileHelper xmlFileHelper, CentralStoreKey xmlCapkey)
			throws FileNotFoundException, IOException, SQLException {
		boolean contentChanged = false;
		// After a failure, neither the pdqxml file nor the DDL script file is touched.
		if (PureQueryUtility.UtilityResultType.FAILURE != utilityResult.utilityResultType) {
			BufferedWriter[] outBuffWriter = new BufferedWriter[1];
			contentChanged = xmlFileHelper.printToFileIfChanged(xmlFileHelper.getXmlDocument(), xmlCapkey , outBuffWriter[0]);

			if (contentChanged) {
				if (null != pkgVersion_) {
					if (pkgVersionForAllStmtSets_ == null) {
						// The version string is computed once and then reused for every later
						// write.
						pkgVersionForAllStmtSets_ = StatementUtilities.getPackageVersion(pkgVersion_, 0L);
					}
					CentralStoreKey newfile = renameCaptureFileWithVersionAppended(xmlCapkey, pkgVersionForAllStmtSets_);
					xmlFileHelper.printToFile(xmlFileHelper.getXmlDocument(), newfile, outBuffWriter[0]);
				}
			} else {
				WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_CONFIGURE_NO_OP"), 11079,
						this.getClass(), "writeModificationsToPureQueryXmlFile");
			}

			String ddlFileName = getDDLFileNameFromCaptureFile(xmlCapkey);
			// When no DDL was found, an existing DDL script is deleted so that an old script does
			// not stay next to the file.
			if (ddlList_ != null && !ddlList_.isEmpty()) {
				createDLLScriptFile(ddlFileName);
			} else {
				deleteDDLScriptFile(ddlFileName);
			}
		}
	}

	/**
	 * Set the post status of packages.
	 * @param xmlFileHelper
	 */
	private void setPostStatusOfStatementSets(XmlFileHelper xmlFileHelper) {
		NodeList statementSets = xmlFileHelper.getRootElement().getElementsByTagName("statementSet");
		int statementSetsLength = statementSets.getLength();
		for (int ii = 0; ii < statementSetsLength; ii++) {
			Element statementSetElement = (Element) statementSets.item(ii);
			// A FINAL post-status option marks every set FINAL. Without it, sets not already FINAL
			// (compared case-insensitively) become AUTO, and FINAL sets keep that status.
			if (PossibleArgs.PredefinedOptionValues.FINAL == setPostStatusOfAllPkgs_) {
				statementSetElement.setAttribute("configureStatus", "FINAL");
			} else if (!"FINAL"
					.equalsIgnoreCase(statementSetElement.getAttribute("configureStatus"))) {
				statementSetElement.setAttribute("configureStatus", "AUTO");
			}
		}
	}
  
  private String getSpecialRegisterOutput(XmlFileHelper xmlFileHelper, ObservedBindPropsGenerator observedBindPropsGenerator, boolean userCaresAboutSpecialRegistersInThisFile) {
    // SET statements not counted as used after the connection-init attribute are reported as run
    // before other SQL.
    int setBeforeCount = totalSETStmtCount_ - totalSETUsedAfterConnectionInitAttributeCount_;
    int setAfterCount = totalSETUsedAfterConnectionInitAttributeCount_;
    
    Boolean returnValueOfDoSQLStatementsInFileUseDifferingSpecialRegisterValuesSets = doSQLStatementsInFileUseDifferingSpecialRegisterValuesSets(xmlFileHelper);
    // The helper returns a tri-state value. null means "unknown", and here it is read as "not
    // definitely".
    boolean fileDefinitelyUsesDifferingSpecialRegisterValuesSets = null != returnValueOfDoSQLStatementsInFileUseDifferingSpecialRegisterValuesSets && returnValueOfDoSQLStatementsInFileUseDifferingSpecialRegisterValuesSets;
    // The file might use differing register values when this is definite, when it is unknown, or
    // when any SET runs after other SQL.
    boolean fileMightUseDifferingSpecialRegisterValuesSets = fileDefinitelyUsesDifferingSpecialRegisterValuesSets || null == returnValueOfDoSQLStatementsInFileUseDifferingSpecialRegisterValuesSets || 0 < setAfterCount;
    String skipLine = XmlTags.CRLF + XmlTags.CRLF;

    StringBuilder specialRegisterOutput = new StringBuilder();

    if(fileMightUseDifferingSpecialRegisterValuesSets || 0 < setBeforeCount) {
      if(0 < setBeforeCount) {
        String message = Messages.getText("MSG_SET_STATEMENT_COUNT_BEFORE_OTHER_SQL_EXECUTION2", setBeforeCount);
        specialRegisterOutput.append(message);
      }
   
      if(fileMightUseDifferingSpecialRegisterValuesSets) {
        // The blank line is added only to separate the warning from a message already written.
        if(0 < specialRegisterOutput.length()) {
          specialRegisterOutput.append(skipLine);
        }
        StringBuilder warningMessage = new StringBuilder();
            
        // The warning prefix is added only when the user has not asked for special register
        // handling in this file.
        if(!userCaresAboutSpecialRegistersInThisFile) {
          warningMessage.append(Messages.getText("MSG_WARN"));
          warningMessage.append(" ");
        }
      
        if(0 < setAfterCount) {
          warningMessage.append(Messages.getText("MSG_SET_STATEMENT_COUNT_AFTER_OTHER_SQL_EXECUTION_PART1", setAfterCount));
          warningMessage.append("  ");
          warningMessage.append(Messages.getText("MSG_SET_STATEMENT_COUNT_AFTER_OTHER_SQL_EXECUTION_PART2"));
        }
        else if (fileDefinitelyUsesDifferingSpecialRegisterValuesSets) {
          warningMessage.append(Messages.getText("MSG_STATEMENTS_WITH_DIFFERING_SR_SETTINGS_DEFINITE"));
        }
        else {
          warningMessage.append(Messages.getText("MSG_STATEMENTS_WITH_DIFFERING_SR_SETTINGS_POSSIBLE"));
        }
        specialRegisterOutput.append(warningMessage);
            
        WarningFactory.createPureQueryWarningForToolsLogOnly(warningMessage.toString(), 10878, this.getClass(), "getSpecialRegisterOutput");
      }
      
      // Files older than pureQuery XML version 4 get the version-upgrade hint in place of the
      // grouping messages.
      if(4 > xmlFileHelper.getPureQueryXmlVersion()) {
        specialRegisterOutput.append(skipLine).append(Messages.getText("MSG_INFO_ABOUT_GROUPSQLBYSPECIALREGISTERS_AND_OBSERVEDBINDPROPS_PUREQUERYXML_VERSION3", "pureQuery Runtime", "IBM InfoSphere Optim pureQuery Runtime", "2.2.0.3", PossibleArgs.GROUPSQLBYSPECIALREGISTERS.externalOptionName(),
			PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName()));
       }
      else if(userCaresAboutSpecialRegistersInThisFile) {
        // Grouping messages are added only when no observed bind properties generator is in use.
        if(null == observedBindPropsGenerator) {
          if(groupSqlBySpecialRegisters_) {
            if(cleanConfOption_) {
              specialRegisterOutput.append(skipLine).append(Messages.getText("MSG_CONFIGURE_SR_GROUPING_DONE_CLEANCONFIGURETRUE", PossibleArgs.GROUPSQLBYSPECIALREGISTERS.externalOptionName(), PossibleArgs.PredefinedOptionValues.TRUE.getOptionValue()));
            }
            else {
              specialRegisterOutput.append(skipLine).append(Messages.getText("MSG_CONFIGURE_SR_GROUPING_DONE_CLEANCONFIGUREFALSE", PossibleArgs.GROUPSQLBYSPECIALREGISTERS.externalOptionName(), PossibleArgs.PredefinedOptionValues.TRUE.getOptionValue()));
            }
          }
          else {
            specialRegisterOutput.append(skipLine).append(Messages.getText("MSG_CONFIGURE_SR_GROUPING_DONE_GROUPING_EXISTING", PossibleArgs.GROUPSQLBYSPECIALREGISTERS.externalOptionName(), PossibleArgs.PredefinedOptionValues.TRUE.getOptionValue()));
          }
          specialRegisterOutput.append(Messages.getText("MSG_CONFIGURE_SR_OBSERVEDBINDPROPS", PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName()));
        }
      }
      else {
        String message = Messages.getText("MSG_INFO_ABOUT_GROUPSQLBYSPECIALREGISTERS_AND_OBSERVEDBINDPROPS", PossibleArgs.GROUPSQLBYSPECIALREGISTERS.externalOptionName(),
          PossibleArgs.CLEAN_CONFIGURE.externalOptionName(), PossibleArgs.PredefinedOptionValues.TRUE, PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName());
        specialRegisterOutput.append(skipLine).append(message);
      }
    }
    return specialRegisterOutput.toString();
  }

  /**
   * Returns true as soon as more than one distinct special register values set id is seen across
   * all statements. Returns null when there are not that many ids but some statement records
   * neither attribute, because the answer is then unknown. Returns false otherwise.
   */
  private Boolean doSQLStatementsInFileUseDifferingSpecialRegisterValuesSets(XmlFileHelper xmlFileHelper) {
    TreeSet<Integer> specialRegisterValuesSetIds = new TreeSet<Integer>();
    boolean foundStatementWithNoSRValuesSetsRecorded = false;
    NodeList statementAttributesElements = xmlFileHelper.getRootElement().getElementsByTagName("statementAttributes");
    if(null != statementAttributesElements) {
      int statementAttributesElementsSize = statementAttributesElements.getLength();
      for(int ii = 0; ii < statementAttributesElementsSize; ii++) {
        Element statementAttributesElement = (Element)statementAttributesElements.item(ii);
        
        TreeSet<Integer> specialRegValuesUsed = XmlFileHelper.getAttributeValueIntegerSet(null, statementAttributesElement, "specialRegValuesUsed", false,
          null);
        if(null != specialRegValuesUsed) {
          specialRegisterValuesSetIds.addAll(specialRegValuesUsed);
        }
        
        TreeSet<Integer> incrementalSpecialRegValuesUsed = XmlFileHelper.getAttributeValueIntegerSet(null, statementAttributesElement, "incrementalSpecialRegValuesUsed",
          false, null);
        if(null != incrementalSpecialRegValuesUsed) {
          specialRegisterValuesSetIds.addAll(incrementalSpecialRegValuesUsed);
        }
    
        // A statement with neither attribute makes the answer uncertain, but only if no two
        // distinct ids are found later.
        if(null == specialRegValuesUsed && null == incrementalSpecialRegValuesUsed) {
          foundStatementWithNoSRValuesSetsRecorded = true;
        }
    
        // Returning early skips the rest of the file once the answer is known.
        if(1 < specialRegisterValuesSetIds.size()) {
          return true;
        }
      }
    }
    if(1 < specialRegisterValuesSetIds.size()) {
      return true;
    }
    else if(foundStatementWithNoSRValuesSetsRecorded) {
      return null;
    }
    return false;
  }

  /**
   * Returns an xsd dateTime string for midnight N days before now, where N is numDaysGiven. For
   * example, "30" on the 31st of a month gives day 1 of that month at 00:00:00.000. Null, "0" or a
   * negative count returns null, so no removal date is set. Text that is not an integer throws
   * error 10891. datatypeFactory_ must be assigned before this is called.
   */
  public static String getDateGiven(final String numDaysGiven)
  {

    String dateToReturn = null;
    if (null != numDaysGiven) {

      try {
        int dateInt = Integer.parseInt(numDaysGiven);

        if (dateInt > 0) {
          // The first argument false makes the duration negative, so adding it moves the date back
          // by dateInt days.
          Duration duration = datatypeFactory_.newDuration(false, 0, 0, dateInt, 0, 0, 0);
          XMLGregorianCalendar returnDate = datatypeFactory_.newXMLGregorianCalendar(new GregorianCalendar());
          returnDate.add(duration);

          // Remove SQL older than x days from present time:
          // set time component to 0 so to capture the date only
          returnDate.setHour(0);
          returnDate.setMinute(0);
          returnDate.setSecond(0);
          returnDate.setMillisecond(0);
          returnDate.setFractionalSecond(new BigDecimal(0));
          dateToReturn = returnDate.toXMLFormat();
        }
      }
      catch (NumberFormatException ex) {
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
            Messages.getText("ERR_PROFILER_SQLLIMIT_INTEGER", PossibleArgs.REMOVEINACTIVESQLBEFORE, numDaysGiven), ex,
            10891);
      }
    } // eif
    return dateToReturn;
  }

  /**
   * The version-support checks below must run after every grouping option is read and before
   * getDateGiven. They clear the options before any later step uses them.
   */
  private void readCommandLineOptionsAndPopulateInstanceVariables(XmlFileHelper xmlFileHelper,
      ArtifactOptionsSet artifactOptionsSet, PrintWriter printWriter) throws SQLException
  {

    rootPkgName_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.ROOT_PKG_NAME);

    collectionNameGiven_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.COLLECTION, false);

    collectionName_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.COLLECTION, true);

    pkgVersion_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.PACKAGE_VERSION);

    forceSingleBindIsolation_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.FORCE_SINGLE_BIND_ISOLATION);

    boolean isMarkDDLOptionSpecified = artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.MARKDDLFORBIND);

    markDDL_ = isMarkDDLOptionSpecified
        ? XmlTags.getStringValueOfBoolean(artifactOptionsSet.getOptionValueBoolean(PossibleArgs.MARKDDLFORBIND))
        : null;

    // Pick up what the user has supplied
    sqlLimit_ = getSqlLimit(artifactOptionsSet);

    setPostStatusOfAllPkgs_ = artifactOptionsSet
        .getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.SETPOSTSTATUSOFALLPKGS);

    setPreStatusOfAllPkgs_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.SETPRESTATUSOFALLPKGS);

    String removeSQLOptionVal = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.REMOVEINACTIVESQLBEFORE);

    groupSqlBySpecialRegisters_ = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.GROUPSQLBYSPECIALREGISTERS);

    // This gets the version from the root element of the xml file
    String version = xmlFileHelper.getRootElement().getAttribute("version");

    // Read in the option value the user has given for grouping SQL by strings

    sqlGroupedByString_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.GROUP_SQL_BY_STRINGS);

    // The ordered map is built even if the option is later ignored for a non-"4" file, so bad
    // input here still fails.
    if (sqlGroupedByString_ != null)
      orderedInputOfStringsForSQLMatch_ = returnOrderedMapFromInputOfGroupSQLByStringsOption(printWriter);

    // Read in the option value the user has given for grouping SQL by Java packages

    sqlGroupedByJavaPackage_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.GROUP_SQL_BY_JAVAPACKAGES);

    if (sqlGroupedByJavaPackage_ != null)
      orderedInputOfJavaPackageForSQLMatch_ = returnOrderedMapFromInputOfGroupSQLByJavaPackageOption(printWriter);

    // Only a root version attribute of exactly "4" supports these four options. For any other
    // version, each option that was given is reported on printWriter and in the log, then switched
    // off.
    if (removeSQLOptionVal != null || groupSqlBySpecialRegisters_ || sqlGroupedByString_ != null
        || sqlGroupedByJavaPackage_ != null) {

      if (!version.equals("4")) {

        // based on the version number, report option ignored

        if (removeSQLOptionVal != null) {

          printWriter.println(Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
              PossibleArgs.REMOVEINACTIVESQLBEFORE));

          WarningFactory.createPureQueryWarningForToolsLogOnly(
              Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
                  PossibleArgs.REMOVEINACTIVESQLBEFORE),
              10854, this.getClass(),
              "readCommandLineOptionsAndPopulateInstanceVariables");

          // Turn off the requested feature as this version does not support it anyway
          removeSQLOptionVal = null;

        } // eif

        // based on the version number, report option ignored

        if (groupSqlBySpecialRegisters_) {

          printWriter.println(Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
              PossibleArgs.GROUPSQLBYSPECIALREGISTERS));

          WarningFactory.createPureQueryWarningForToolsLogOnly(
              Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
                  PossibleArgs.GROUPSQLBYSPECIALREGISTERS),
              10894, this.getClass(),
              "readCommandLineOptionsAndPopulateInstanceVariables");

          // Turn off the requested feature as this version does not support it anyway
          groupSqlBySpecialRegisters_ = false;

        } // eif

        // based on the version number, report option ignored

        if (sqlGroupedByString_ != null) {

          printWriter.println(Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
              PossibleArgs.GROUP_SQL_BY_STRINGS));

          WarningFactory.createPureQueryWarningForToolsLogOnly(
              Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
                  PossibleArgs.GROUP_SQL_BY_STRINGS),
              10855, this.getClass(),
              "readCommandLineOptionsAndPopulateInstanceVariables");

          // Turn off the requested feature as this version does not support it anyway
          sqlGroupedByString_ = null;
        } // eif

        // based on the version number, report option ignored

        if (sqlGroupedByJavaPackage_ != null) {

          printWriter.println(Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
              PossibleArgs.GROUP_SQL_BY_JAVAPACKAGES));

          WarningFactory.createPureQueryWarningForToolsLogOnly(
              Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
                  PossibleArgs.GROUP_SQL_BY_JAVAPACKAGES),
              10856, this.getClass(),
              "readCommandLineOptionsAndPopulateInstanceVariables");

          // Turn off the requested feature as this version does not support it anyway
          sqlGroupedByJavaPackage_ = null;
        } // eif

      } // eif

    } // eif

    // This runs after the version check, so an ignored option leaves removeInactiveSQLBefore_
    // null.
    removeInactiveSQLBefore_ = getDateGiven(removeSQLOptionVal); // returns null if nothing to send back

    showDetails_ = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.SHOW_DETAILS);

    // locationMap_ and schemaMap_ are static, so the last instance to read options sets them for
    // all instances.
    locationMap_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.LOCATION_MAP);
    if (locationMap_ != null)
      locationMapPairs_ = getOldAndNewPairs(PossibleArgs.LOCATION_MAP, locationMap_, printWriter);

    schemaMap_ = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.SCHEMA_MAP);
    if (schemaMap_ != null)
      schemaMapPairs_ = getOldAndNewPairs(PossibleArgs.SCHEMA_MAP, schemaMap_, printWriter);

    restoreInvalidSqlForce_ = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.RESTORE_INVALID_SQL_FORCE);
    removeInvalidSql_ = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.REMOVE_INVALID_SQL);

    String maxMissingSectionsStr = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.MAX_MISSING_SECTIONS);
    // The default of -1 stays unless the option is given. A non-integer value throws error 11129.
    if (maxMissingSectionsStr != null)
      try {
        maxMissingSections_ = Integer.parseInt(maxMissingSectionsStr);
      } catch (Exception ex) {
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
            PossibleArgs.MAX_MISSING_SECTIONS.errorMessage(Tool.CONFIGURE),
            ex, 11129);
      }
  }

  /**
   * Checks only the first character. A token counts as delimited when it starts with a double or
   * single quote, even if it does not end with one.
   */
  private static boolean isDelimited(String value)
  {
    return !(!value.startsWith("\"") && !value.startsWith("'"));
  }

  /**
   * This is always the negation of isDelimited.
   */
  private static boolean isNonDelimited(String value)
  {
    return !(value.startsWith("\"") || value.startsWith("'"));
  }

  /**
   * user supply a string of maps of the identifier to another. Verify that the input string is valid and return a hash map
   * in a key/value where the schema/location is the key and its corresponding value is the new schema/location
   * 
   * optionName is the name of the option, e.g. the schema map or the location map option
   * 
   * possible formats for a string of maps: (abc123>def456) ("abc123">"def456") ('abc123'>'def456')
   */
  public static HashMap<String, String> getOldAndNewPairs(PossibleArgs optionName, String identifierStr,
      PrintWriter printWriter) throws SQLException
  {
    String defaultDelimitersSet = "()>";
    String token = null;
    String previousToken = null;
    int openParenCount = 0;
    int closeParenCount = 0;
    String oldValue = null;
    String newValue = null;
    boolean msgPrinted = false;

    HashMap<String, String> map = new HashMap<String, String>();

    EscapeLexer lexerForInput = new EscapeLexer(identifierStr, defaultDelimitersSet);

    while (lexerForInput.hasMoreTokensRecognizeDoubleQuotedStrings(defaultDelimitersSet)) {

      token = lexerForInput.getNextTokenInReplacerOptions();

      if (token.equals("(")) {

        if (previousToken != null && !previousToken.equals(")") && !previousToken.equals("("))
          throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
              Messages.getText("ERR_INVALID_INPUT_STRING_IN_MAP", identifierStr, optionName), null, 11134);

        openParenCount++;
      }
      else if (token.equals(">")) {

        if (previousToken == null || previousToken.equals("(") || previousToken.equals(")")
            || previousToken.equals(">"))
          throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
              Messages.getText("ERR_INVALID_INPUT_STRING_IN_MAP", identifierStr, optionName), null, 11135);

      }
      else if (token.equals(")")) {

        if (previousToken == null || previousToken.equals("(") || previousToken.equals(">"))
          throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
              Messages.getText("ERR_INVALID_INPUT_STRING_IN_MAP", identifierStr, optionName), null, 11136);

        closeParenCount++;

      }
      else { // a name: old value after "(", new value after ">"

        // a name may not come first
        if (previousToken == null)
          throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
              Messages.getText("ERR_INVALID_INPUT_STRING_IN_MAP", identifierStr, optionName), null, 11206);

        // a name may not follow ")"
        if (previousToken.equals(")"))
          throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
              Messages.getText("ERR_INVALID_INPUT_STRING_IN_MAP", identifierStr, optionName), null, 11137);

        if (previousToken.equals("(")) {
          if (isDelimited(token)) {
            // A delimited name may not contain a doubled quote of either kind between its outer
            // quotes. Errors 11231 and 11232 report this.
            if (token.substring(1, token.length() - 1).contains("\"\"")
                || token.substring(1, token.length() - 1).contains("''"))
              throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                  Messages.getText("ERR_INVALID_MAP_WITH_QUOTES", optionName, token), null, 11231);
            else
              oldValue = token.trim();
          }
          else {
            // Unquoted old names are folded to upper case. New names at 341 keep their case until
            // the expansion below.
            oldValue = token.toUpperCase().trim();
          }
        }

        if (previousToken.equals(">")) {
          if (isDelimited(token) && (token.substring(1, token.length() - 1).contains("\"\"")
              || token.substring(1, token.length() - 1).contains("''")))
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                Messages.getText("ERR_INVALID_MAP_WITH_QUOTES", optionName, token), null, 11232);
          else
            newValue = token.trim();
        }

        // A pair is stored only once both halves are set and neither is an empty quoted name. Both
        // halves are then reset, so the next pair starts fresh.
        if (oldValue != null && newValue != null && !oldValue.equals("\"\"") && !newValue.equals("\"\"")
            && !oldValue.equals("''") && !newValue.equals("''")) { // put the valid values into the list

          // A repeated old name only warns. The put below overwrites, so the last mapping given
          // wins.
          if (map.containsKey(oldValue)) {
            printWriter.println(Messages.getText("MSG_WARN_DUPLICATE_MAP", optionName, oldValue));

            WarningFactory.createPureQueryWarningForToolsLogOnly(
                Messages.getText("MSG_WARN_DUPLICATE_MAP", optionName, oldValue), 11141,
                StatementBinderHelper.class,
                "getOldAndNewPairs");
          } // eif

          // make sure we aren't mixing quoted and non-quoted names, or double and single quotes
          if ((oldValue.startsWith("\"") && !newValue.startsWith("\"")) ||
              (!oldValue.startsWith("\"") && newValue.startsWith("\"")) ||
              (oldValue.startsWith("'") && !newValue.startsWith("'")) ||
              (!oldValue.startsWith("'") && newValue.startsWith("'")))
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                Messages.getText("ERR_INVALID_MAPPING", identifierStr, optionName, "pureQuery Runtime"), null, 11140);

          map.put(oldValue, newValue);

          oldValue = null;
          newValue = null;
        } // old and new values are correctly put into a pair and stored into a hash map

        // an empty quoted name such as ("">abc) is ignored
        else if (((oldValue != null && (oldValue.equals("\"\"") || oldValue.equals("''"))) ||
            (newValue != null && (newValue.equals("\"\"") || newValue.equals("''")))) && !msgPrinted) {
          printWriter.println(Messages.getText("MSG_WARN_MAP_IGNORED", optionName, identifierStr));
          WarningFactory.createPureQueryWarningForToolsLogOnly(
              Messages.getText("MSG_WARN_MAP_IGNORED", optionName, identifierStr), 11233,
              StatementBinderHelper.class,
              "getOldAndNewPairs");
          msgPrinted = true; // Avoids repeating the message

        }

      } // else - not a delimiter bracket

      previousToken = token;

    } // while more token

    // The counts are compared only after all tokens are read, so unbalanced input is rejected even
    // when every pair was valid.
    if (openParenCount != closeParenCount)
      throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
          Messages.getText("ERR_INVALID_INPUT_STRING_IN_MAP", identifierStr, optionName), null, 11138);

    // The names supplied in the map
    Set<String> mapEntries = map.keySet();

    // Make the other quoted forms of each name, so the name is found regardless of how the user
    // supplied it
    HashMap<String, String> tempMap = new HashMap<String, String>();

    // Adds the other two spellings of each name so a lookup succeeds however the name is quoted.
    // Generated forms are collected in tempMap and merged after the loop. A form the user wrote
    // explicitly is never replaced, because each put is skipped when map already holds that key.
    for (String key : mapEntries) {
      if (key != null)
        {
        String value = map.get(key);
        // (A>x) --> ("A">"X") and ('A'>'X')
        // ('a'>'x') --> ("a">"x")
        // ("a">"x") --> ('a'>'x')
        //
        // both key and value are non-delimited
        if (isNonDelimited(key) && isNonDelimited(value)) {

          // (A>x) --> ("A">"X")
          if (!map.containsKey("\"" + key.toUpperCase() + "\""))
            tempMap.put("\"" + key.toUpperCase() + "\"", "\"" + value.toUpperCase() + "\"");

          // (A>x) --> ('A'>'X')
          if (!map.containsKey("'" + key.toUpperCase() + "'"))
            tempMap.put("'" + key.toUpperCase() + "'", "'" + value.toUpperCase() + "'");

        }

        // ('a'>'x') --> ("a">"x")
        if (key.startsWith("'") && value.startsWith("'") &&
            !map.containsKey("\"" + key.substring(1, key.length() - 1) + "\""))
          tempMap.put("\"" + key.substring(1, key.length() - 1) + "\"",
              "\"" + value.substring(1, value.length() - 1) + "\"");

        // ("a">"x") --> ('a'>'x')
        if (key.startsWith("\"") && value.startsWith("\"") &&
            !map.containsKey("'" + key.substring(1, key.length() - 1) + "'"))
          tempMap.put("'" + key.substring(1, key.length() - 1) + "'",
              "'" + value.substring(1, value.length() - 1) + "'");

        }
        } // for each name in the map to make the other quoted forms of it

    // put the temp map into the map used for replacing the location or schema names
    map.putAll(tempMap);

    return map;

  } // getOldAndNewPairs

  /**
   * Moves each statement of the given statement set into a new statement set for the first string of the group-by-strings
   * option that its upper-cased SQL contains; statements that match no string go into a statement set for
   * *NO_MATCH_FOUND*. Returns the new statement sets.
   */
  public List<Element> groupSQLsMatchedByStringsIntoStatementsSets(XmlFileHelper xmlFileHelper, Element currentStatementSet)
      throws SQLException
  {

    List<Element> groupByStringForAStatementSetList = new ArrayList<Element>();

    // flag for whether package is DDL or not
    String isDDLPkg = "false";

    Element targetStmtSet = null;

    // This map is the master list of statement sets that are generated - for each GroupByString token there
    // is a mapping to its statement set
    LinkedHashMap<Integer, Element> mapOfStringsAndAssosciatedTargetStatementSet = new LinkedHashMap<Integer, Element>();

    // Start with the parent Node which has the prepareSql data we need

    Node statements = DOMUtil.getFirstChildByName(currentStatementSet, "statements");

    // The statements are collected into a list first, so moving them out of the parent does not
    // disturb this loop.
    ArrayList<Element> currStmtList = DOMUtil.getNodesByName(statements, "statement");

    Element pkgElem = (Element) currentStatementSet.getElementsByTagName("package").item(0);

    String srGrpAttr = null;
    // This is never assigned here, so every new set is created without a Java-package grouping
    // value.
    String groupSQLByJavaPackage = null;

    if (pkgElem.hasAttribute("SQLGroupedBySpecialRegisters")) {
      srGrpAttr = pkgElem.getAttribute("SQLGroupedBySpecialRegisters");
    } // eif

    // check the attribute isDDLPackage
    if (pkgElem.hasAttribute("isDDLPackage")) {
      // Only the exact text "true" selects DDL statement sets. Any other value, or a missing
      // attribute, gives bindable sets.
      isDDLPkg = pkgElem.getAttribute("isDDLPackage");
    } // eif

    Element useStatementTagToGetSQL = null;

    // The SQL to be checked, upper cased outside of quoted strings
    String modifiedSQL = null;

    // Flag to indicate if SQL matches a token or not
    boolean stringMatched = false;
    int tokenListSize = orderedInputOfStringsForSQLMatch_.size();
    int index = 0;

    int stmtLen = currStmtList.size();
    for (int i = 0; i < stmtLen; i++) {

      // Get the current statement from the next available
      useStatementTagToGetSQL = currStmtList.get(i);

      // Get the SQL string from the prepareSql element
      Element prepareSQL = (Element) useStatementTagToGetSQL.getElementsByTagName("prepareSql").item(0);

      String sql = prepareSQL.getTextContent();

      // Upper case the SQL text outside of quoted strings
      EscapeLexer lexSQL = new EscapeLexer(sql);

      // contains is case-sensitive on this text. SQL outside quoted strings is upper-cased, while
      // quoted literals keep their case.
      modifiedSQL = lexSQL.upperCaseSQLNotInQuotedString();
      // Compare against the tokens in the order given - the first token contained in the SQL wins

      index = 0;
      stringMatched = false;
      Iterator<String> inputTokens = orderedInputOfStringsForSQLMatch_.keySet().iterator();

      // Tokens are tried in the option's input order, and the first contained token wins. A
      // statement matching several tokens goes only to the earliest one.
      while (index < tokenListSize && !stringMatched) {
        // Next available input token
        String token = inputTokens.next();

        // On first match, move the statement to the statement set of this token
        if (modifiedSQL.contains(token)) {

          // Set matched true to exit loop
          stringMatched = true;

          // Sets are keyed by the token's integer from orderedInputOfStringsForSQLMatch_, so each
          // token gets at most one set.
          if (mapOfStringsAndAssosciatedTargetStatementSet.size() > 0
              && (targetStmtSet = mapOfStringsAndAssosciatedTargetStatementSet
                  .get(orderedInputOfStringsForSQLMatch_.get(token))) != null) {

            // We already have a target statement set chosen for this token, assign the statement to that one
            moveStatement(xmlFileHelper, targetStmtSet, useStatementTagToGetSQL);

          }
          else { // We do not have a target statement set for this token yet, create one

            if (isDDLPkg.equals("true"))
              targetStmtSet = initDDLStmtSet(xmlFileHelper, srGrpAttr,
                  xmlTagsForSqlGroupedByString_.get(orderedInputOfStringsForSQLMatch_.get(token)), groupSQLByJavaPackage);
            else
              targetStmtSet = initBindableStmtSet(xmlFileHelper, srGrpAttr,
                  xmlTagsForSqlGroupedByString_.get(orderedInputOfStringsForSQLMatch_.get(token)), groupSQLByJavaPackage);

            // Move the statement to this new statement set
            moveStatement(xmlFileHelper, targetStmtSet, useStatementTagToGetSQL);

            // add this statementSet to the list of new statementSets
            groupByStringForAStatementSetList.add(targetStmtSet);

            // add this statementSet to the token/statementSet map - mapOfStringsAndAssosciatedTargetStatementSet
            mapOfStringsAndAssosciatedTargetStatementSet.put(orderedInputOfStringsForSQLMatch_.get(token), targetStmtSet);

          } // eif - generating the token/statementSet map

        } // eif

        // increment number of compares done
        index++;

      } // while

      // If no match found at all - put the statement in a default set *NO_MATCH_FOUND*
      if (!stringMatched) {
        // -999 is the key of the default set
        if (mapOfStringsAndAssosciatedTargetStatementSet.size() > 0
            && (targetStmtSet = mapOfStringsAndAssosciatedTargetStatementSet.get(-999)) != null) {

          // We already have the default statement set, assign the statement to that one
          moveStatement(xmlFileHelper, targetStmtSet, useStatementTagToGetSQL);

        }
        else {
          // Create the default statement set
          if (isDDLPkg.equals("true"))
            targetStmtSet = initDDLStmtSet(xmlFileHelper, srGrpAttr, "*NO_MATCH_FOUND*", groupSQLByJavaPackage);
          else
            targetStmtSet = initBindableStmtSet(xmlFileHelper, srGrpAttr, "*NO_MATCH_FOUND*", groupSQLByJavaPackage);

          // Move the statement to this new statement set
          moveStatement(xmlFileHelper, targetStmtSet, useStatementTagToGetSQL);

          // add this statementSet to the list of new statementSets
          groupByStringForAStatementSetList.add(targetStmtSet);

          // add this statementSet to the token/statementSet map - mapOfStringsAndAssosciatedTargetStatementSet
          mapOfStringsAndAssosciatedTargetStatementSet.put(-999, targetStmtSet);

        } // eif
      } // eif - add the statement to an existing default set or create the default set

    } // for

    // The new statement sets
    return groupByStringForAStatementSetList;

  } // groupSQLsMatchedByStringsIntoStatementsSets

    /**
     * Parses the -groupSQLByStrings value into a map from each upper-cased search string to the index of its
     * parenthesized group.
     */
    private LinkedHashMap<String, Integer> returnOrderedMapFromInputOfGroupSQLByStringsOption(PrintWriter printWriter) throws SQLException
    {

        String defaultDelimitersSet__ = "()|";
        EscapeLexer lexerForInput = new EscapeLexer(sqlGroupedByString_, defaultDelimitersSet__);
        String token = null;
        int index = -1;
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        List<String> array = new ArrayList<String>();
        int openParenCount = 0;
        int closeParentCount = 0;
        String previousToken = null;
        while (lexerForInput.hasMoreTokens())
        {
            token = lexerForInput.nextToken();
            if (token.equals("("))
            {
                // A "(" may only open the input or follow another bracket, so "a(b)" is rejected
                // while ")(" and "((" are accepted.
                if ((previousToken != null) && ((!previousToken.equals(")") && (!previousToken.equals("("))))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL", this), null, 10856); }
                    
                // The group index counts opening brackets, so "(a|b)(c)" gives a and b index 0 and
                // c index 1; nested "((" opens a new group, so the inner strings get the higher
                // index.
                index ++;
                openParenCount ++;
            }
            else if (token.equals("|"))
            {
                // "|" separates two strings inside a group, so it may not start the input or
                // follow a bracket.
                if ((previousToken == null) || (previousToken.equals("(")) || (previousToken.equals(")"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL", this), null, 10857); }
            }
            else if (token.equals(")"))
            {
                // An empty group "()" and a trailing "|" inside a group are rejected.
                if ((previousToken == null) || (previousToken.equals("(")) || (previousToken.equals("|"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL", this), null, 10858); }
                    
                closeParentCount ++;
            }
            else
            {

                // previousToken is dereferenced without a null check, so input that starts with a
                // string rather than "(" fails here rather than with the message.
                if ((previousToken.equals(")"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL", this), null, 10859); }
                   

                // Strings with double quotes are upper-cased only outside the quoted parts, so
                // quoted text keeps its case for matching; other strings are upper-cased
                // completely.
                if (token.contains("\""))
                {
                    EscapeLexer tokenLexer = new EscapeLexer(token);

                    String tokenInUpperCase = tokenLexer.upperCaseSQLNotInQuotedString();
                    // The first occurrence of a string wins its group index; later duplicates only
                    // produce a warning.
                    if (map.get(tokenInUpperCase.trim()) == null)
                    {
                        map.put(tokenInUpperCase.trim(), index);
                        array.add(tokenInUpperCase.trim());
                    }
                    else
                    {
                        printWriter.println(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYSQL",  token));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYSQL",  tokenInUpperCase), 10860, getClass(),
                            "returnOrderedMapFromInputOfGroupSQLByStringsOption");
                    }

                }

                else
                {

                    if (map.get(token.trim().toUpperCase()) == null)
                    {

                        map.put(token.trim().toUpperCase(), index);
                        array.add(token.trim().toUpperCase());

                    }
                    else
                    {
                        printWriter.println(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYSQL", token));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYSQL", token), 10861, getClass(),
                            "returnOrderedMapFromInputOfGroupSQLByStringsOption");
                    }
                }

            }

            // Update previousToken

            previousToken = token;

        }
        // Throw an exception if ( and ) dont match

        if (openParenCount != closeParentCount) { throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_INPUT_STRING_IN_GROUPBYSQL",
            this), null, 10862); }

        // Map each group index to its XML tag, joining the strings of one group with '|'
        xmlTagsForSqlGroupedByString_ = buildMapOfXmlTag(array, map);

        // Warn when a later string contains an earlier one, since a statement could then
        // match more than one statement set
        for (int i = 0; i < array.size(); i++)
        {
            String currentStringToken = array.get(i);
            for (int checkValue = i + 1; checkValue < array.size(); checkValue++)
            {
                if (array.get(checkValue).contains(currentStringToken))
                {
                    printWriter.println(Messages.getText("MSG_MATCHES_PREVIOUS_STRING_IN_GROUPBYSQL", currentStringToken, array.get(checkValue)));
                    WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_MATCHES_PREVIOUS_STRING_IN_GROUPBYSQL", currentStringToken, array
                        .get(checkValue)), 10863, getClass(), "returnOrderedMapFromInputOfGroupSQLByStringsOption");
                }
            }

        }

        return map;
    }

    /**
     * When you have an i/p list which came in like (aa bb cc dd) (ee) (ff) and so on, generate a hashmap for the same.
     * stringValueInIO__.put(0, aa|bb|cc|dd)
     * stringValueInIO__.put(1, ee)
     * stringValueInIO__.put(2, ff)
     * 
     * @param listOfSearchStrings__ List of search strings seperated out into different seperate entries
     * @param freqList__ Map of each search string to the index of its group
     * @return hashMap containing the xml tag value for each group index
     */
    private HashMap<Integer, String> buildMapOfXmlTag(List<String> listOfSearchStrings__, LinkedHashMap<String, Integer> freqList__)
    {
        HashMap<Integer, String> stringValueInIO__ = new HashMap<Integer, String>();
        String xmlTag = "";
        int currentPackageIndex = 0;
        int lastPackageIndex = -1;
        String currentStringToken = null;
        for (int i = 0; i < listOfSearchStrings__.size(); i++)
        {
            currentStringToken = listOfSearchStrings__.get(i);
            // Strings appear in the list in group order, so equal indices are always adjacent and
            // one pass can join each group.
            currentPackageIndex = freqList__.get(currentStringToken);
            if (lastPackageIndex == -1)
            {
                xmlTag = currentStringToken;
            }
            else

            if (currentPackageIndex == lastPackageIndex)
            {
                // Strings of the same group are joined with "|"; for example group 0 holding AA
                // and BB yields the tag "AA|BB".
                xmlTag = xmlTag + "|" + currentStringToken;
            }

            else
            {
                stringValueInIO__.put(lastPackageIndex, xmlTag);
                xmlTag = currentStringToken;
            }

            lastPackageIndex = currentPackageIndex;
            // The current tag is stored on every step, so the last group is in the map without a
            // separate put after the loop.
            stringValueInIO__.put(lastPackageIndex, xmlTag);

        }
        return stringValueInIO__;
    }
    /**
     * 
     * @param xmlFileHelper__ Helper for the XML file
     * @param currentStatementSet__ The current statement set node being operated upon
     * @return A list containing the statement sets the statements were grouped into, based on java packages
     * @throws SQLException
     */
    public List<Element> groupSQLsMatchedByJavaPackageIntoStatementsSets(XmlFileHelper xmlFileHelper__, Element currentStatementSet__) throws SQLException
    {

        // Statement sets created while grouping
        List<Element> groupByJavaPackageForAStatementSetList = new ArrayList<Element>();

        String isDDLPkg = "false";
        // Maps each group index to its statement set, in insertion order
        LinkedHashMap<Integer, Element> mapOfJavaPackageAndAssociatedTargetStatementSet = new LinkedHashMap<Integer, Element>();
        Node statements = DOMUtil.getFirstChildByName(currentStatementSet__, "statements");
        ArrayList<Element> currStmtList = DOMUtil.getNodesByName(statements, "statement");
              
        // The first "package" element under the statement set is used; a statement set without one
        // fails on the cast result.
        Element pkgElem = (Element) (currentStatementSet__.getElementsByTagName("package").item(0));
        String srAttr = null;
        String groupSQLByString = null;
        if (pkgElem.hasAttribute("SQLGroupedBySpecialRegisters"))
            srAttr = pkgElem.getAttribute("SQLGroupedBySpecialRegisters");
        if (pkgElem.hasAttribute("SQLGroupedByStrings"))
            groupSQLByString = pkgElem.getAttribute("SQLGroupedByStrings");

        if (pkgElem.hasAttribute("isDDLPackage"))
            isDDLPkg = pkgElem.getAttribute("isDDLPackage");
       
        Element useStatementTagToGetSQL = null;
        String modifiedPackageValue = null;
        Element targetStmtSet = null;

        int stmtLen = currStmtList.size();
        // orderedInputOfJavaPackageForSQLMatch_ must already be filled by the Java package parser
        // before this method is called.
        int tokenListSize = orderedInputOfJavaPackageForSQLMatch_.size();
        // Stop searching once a matching package is found
        boolean isPackageFound = false;
        NodeList traceEntryList = null;
        String token = null;
        for (int i = 0; i < stmtLen; i++)
        {
            useStatementTagToGetSQL = currStmtList.get(i);
           
           Element sqlDefnTrace = (Element) (useStatementTagToGetSQL.getElementsByTagName("sqlDefinitionStackTraces")
                .item(0));

            if (sqlDefnTrace != null)
            {
                // Check the containing package of each trace entry against the requested packages
                // until one matches
                traceEntryList = sqlDefnTrace.getElementsByTagName("traceEntry");
                int k = 0;

                // Trace entries are scanned in document order and the first entry whose containing
                // package matches any input token decides the group.
                while (k < traceEntryList.getLength() && !isPackageFound)
                {
                    Element traceEntryValue = (Element) (traceEntryList.item(k++));

                    if (traceEntryValue != null)
                    {
              
                        String packageValue = traceEntryValue.getAttribute("containingPkg");
                        modifiedPackageValue = packageValue.trim();

                        Iterator<String> inputTokens = orderedInputOfJavaPackageForSQLMatch_.keySet().iterator();
                        // Tokens are tried in input order, and token keeps the matching value
                        // after the loop, which the group lookup below depends on.
                        for (int index = 0; index < tokenListSize && !isPackageFound; index++)
                        {
                            token = inputTokens.next();

                            // A trailing "*" makes the token a prefix match; without it the
                            // containing package must be equal.
                            if (token.endsWith("*") && token.length() > 1)
                            {
                                String newToken = token.substring(0, token.length() - 1);

                                if (modifiedPackageValue.startsWith(newToken))
                                {
                                    isPackageFound = true;
                                }

                            }
                            else

                            if (modifiedPackageValue.equals(token))
                            {
                                isPackageFound = true;
                            }
                        }
                    }

                }

                if (isPackageFound)
                {
                    // Statements whose package maps to the same group index share one statement
                    // set even when they matched different tokens of that group.
                    if ((mapOfJavaPackageAndAssociatedTargetStatementSet.size() > 0
                        && (targetStmtSet = mapOfJavaPackageAndAssociatedTargetStatementSet.get(orderedInputOfJavaPackageForSQLMatch_.get(token))) != null))
                    {
                        moveStatement(xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL);
                    }
                    else
                    // First statement of this package group: create its statement set
                    {
                        if (isDDLPkg.equals("true"))
                        {
                            // The new set takes its tag from the group, so every package string of
                            // the group appears in its tag.
                            targetStmtSet = initDDLStmtSet(xmlFileHelper__, srAttr, groupSQLByString, xmlTagsForSqlGroupedByJavaPackage_
                                .get(orderedInputOfJavaPackageForSQLMatch_.get(token)));
                        }
                        else
                        {

                            targetStmtSet = initBindableStmtSet(xmlFileHelper__, srAttr,groupSQLByString, xmlTagsForSqlGroupedByJavaPackage_
                                .get(orderedInputOfJavaPackageForSQLMatch_.get(token)));

                        }
                        moveStatement(xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL);
   
                        groupByJavaPackageForAStatementSetList.add(targetStmtSet);
                        mapOfJavaPackageAndAssociatedTargetStatementSet.put(orderedInputOfJavaPackageForSQLMatch_.get(token), targetStmtSet);
                    }

                }
                else
                {
                    // Statements with no match, and statements with no stack trace below, all go
                    // into one shared no-match set.
                    printNoMatchFound(mapOfJavaPackageAndAssociatedTargetStatementSet, xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL,srAttr,groupSQLByString,isDDLPkg,groupByJavaPackageForAStatementSetList);
                    
                }
            }
            else
            {
                printNoMatchFound(mapOfJavaPackageAndAssociatedTargetStatementSet, xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL,srAttr,groupSQLByString,isDDLPkg,groupByJavaPackageForAStatementSetList);
                    
            }
            // Reset for the next statement
            isPackageFound = false;

        }

        return groupByJavaPackageForAStatementSetList;

    }
    
/**
 * Moves a statement that matches none of the -groupSQLByJavaPackages values into the no-match statement set,
 * creating that set the first time it is needed.
 * @param mapOfJavaPackageAndAssociatedTargetStatementSet
 * @param xmlFileHelper__
 * @param targetStmtSet
 * @param useStatementTagToGetSQL
 * @param srAttr
 * @param groupSQLByString
 * @param isDDLPkg
 * @param groupByJavaPackageForAStatementSetList
 */  
    public void printNoMatchFound(LinkedHashMap<Integer, Element> mapOfJavaPackageAndAssociatedTargetStatementSet, XmlFileHelper xmlFileHelper__, Element targetStmtSet, 
        Element useStatementTagToGetSQL, String srAttr,String groupSQLByString,String isDDLPkg, List<Element> groupByJavaPackageForAStatementSetList)
    {
        // The key -999 is never a group index, since indices start at 0, so it can hold the
        // no-match set in the same map.
        if (mapOfJavaPackageAndAssociatedTargetStatementSet.size() > 0
            && (targetStmtSet = mapOfJavaPackageAndAssociatedTargetStatementSet.get(-999)) != null)
            moveStatement(xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL);
        else
        {

            if (isDDLPkg.equals("true"))
            {
                targetStmtSet = initDDLStmtSet(xmlFileHelper__, srAttr, groupSQLByString, "*NO_MATCH_FOUND*");
            }
            else
            {
                targetStmtSet = initBindableStmtSet(xmlFileHelper__, srAttr, groupSQLByString, "*NO_MATCH_FOUND*");
            }

            moveStatement(xmlFileHelper__, targetStmtSet, useStatementTagToGetSQL);
            groupByJavaPackageForAStatementSetList.add(targetStmtSet);
            // The set is recorded so that later unmatched statements are moved into it instead of
            // creating another set.
            mapOfJavaPackageAndAssociatedTargetStatementSet.put(-999, targetStmtSet);
        }
    }

    
    private LinkedHashMap<String, Integer> returnOrderedMapFromInputOfGroupSQLByJavaPackageOption(PrintWriter printWriter) throws SQLException
    {
        String defaultDelimitersSet__ = "()|";
        EscapeLexer lexerForInput = new EscapeLexer(sqlGroupedByJavaPackage_, defaultDelimitersSet__);
        String token = null;
        int index = -1;
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        List<String> array = new ArrayList<String>();
        int openParenCount = 0;
        int closeParentCount = 0;
        String previousToken = null;
        while (lexerForInput.hasMoreTokens())
        {
            // Tokens are trimmed here, so "|", "(" and ")" compare exactly even with surrounding
            // blanks, and a package entry never keeps leading or trailing spaces.
            token = lexerForInput.nextToken().trim();
            // A package entry may not begin or end with a dot and may not start with "*"; a lone
            // "*" is therefore rejected here before the wildcard rule below.
            if ((token.endsWith(".") || token.startsWith(".") || (token.startsWith("*")))) { throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages
                .getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages", sqlGroupedByJavaPackage_, this), null, 10896); }
                
            // A trailing "*" must follow a dot, so "com.acme.*" is accepted while "com.acme*" is
            // rejected.
            if ((token.endsWith("*") && token.length() > 1 && token.charAt(token.length() - 2) != '.')) { throw ExceptionFactory
                .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                    sqlGroupedByJavaPackage_, this), null, 10897); }
                    

            if (token.equals("("))
            {
                if ((previousToken != null) && ((!previousToken.equals(")") && (!previousToken.equals("("))))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                        sqlGroupedByJavaPackage_, this), null, 10898); }
                
                index ++;
                openParenCount ++;
            }
            else if (token.equals("|"))
            {
                if ((previousToken == null) || (previousToken.equals("(")) || (previousToken.equals(")"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                        sqlGroupedByJavaPackage_, this), null, 10899); }
            }
            else if (token.equals(")"))
            {
                if ((previousToken == null) || (previousToken.equals("(")) || (previousToken.equals("|"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                        sqlGroupedByJavaPackage_, this), null, 10900); }
                
                closeParentCount ++;
            }
            else if (previousToken != null)
            {
                if ((previousToken.equals(")"))) { throw ExceptionFactory
                    .createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages",
                        sqlGroupedByJavaPackage_, this), null, 10901); }
                
                boolean flag = false;
                String token1 = null;
                String token2 = null;
                // Each new entry is checked against every entry kept so far; when several match,
                // the last matching entry decides which warning is printed.
                for (int i = 0; i < array.size(); i++)
                {
                    String currentStringToken = array.get(i);
                    if (currentStringToken != null)
                    {
                        if (currentStringToken.equals(token))
                        {
                            flag = true;
                            token1 = token;
                            token2 = currentStringToken;

                        }
                        else if (currentStringToken.endsWith("*") && currentStringToken.length() > 2)
                        {
                            if (token.startsWith(currentStringToken.substring(0, currentStringToken.length() - 1)))
                            {
                                flag = true;
                                token1 = token;
                                token2 = currentStringToken;
                            }
                        }

                    }
                }

                // An entry is kept only when it is neither an exact duplicate nor covered by an
                // earlier wildcard, so each package maps to the first group that claimed it.
                if (map.get(token) == null && !flag)
                {
                    map.put(token, index);
                    array.add(token);
                }
                else
                {

                    // Matches an earlier package: warn about an exact duplicate or a wildcard match

                    if (token1.equals(token2))
                    {
                        printWriter.println(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYJAVAPACKAGE", "-groupSQLByJavaPackages "
                            + sqlGroupedByJavaPackage_, token2, token1));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_DUPLICATE_STRING_IN_GROUPBYJAVAPACKAGE",
                            "-groupSQLByJavaPackages " + sqlGroupedByJavaPackage_, token2, token1), 10902, getClass(), "returnOrderedMapFromInputOfGroupSQLByStringsOption");

                    }
                    else
                    {
                        printWriter.println(Messages.getText("MSG_MATCHES_PREVIOUS_STRING_IN_GROUPBYJAVAPACKAGE", "-groupSQLByJavaPackages "
                            + sqlGroupedByJavaPackage_, token2, token1));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_MATCHES_PREVIOUS_STRING_IN_GROUPBYJAVAPACKAGE",
                            "-groupSQLByJavaPackages " + sqlGroupedByJavaPackage_ + " ", token2, token1), 10903, getClass(), "returnOrderedMapFromInputOfGroupSQLByStringsOption");

                    }
                }

            }

            // Update previousToken

            previousToken = token;
        }

        // Throw an exception if ( and ) dont match

        if (openParenCount != closeParentCount) { throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
            "ERR_INVALID_GROUPBYJAVAPACKAGE_STRING", "-groupSQLByJavaPackages", sqlGroupedByJavaPackage_, this), null, 10904); }
            
        // Map each package group index to its XML tag
        xmlTagsForSqlGroupedByJavaPackage_ = buildMapOfXmlTag(array, map);

        return map;

    }

}
