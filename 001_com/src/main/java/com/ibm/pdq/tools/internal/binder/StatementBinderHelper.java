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

}
