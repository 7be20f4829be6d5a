package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.parser.EscapeLexer;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StatementBinderHelper
{
  private int sqlLimit_ = 0;
  private PossibleArgs.PredefinedOptionValues setPostStatusOfAllPkgs_ = null;
  private String setPreStatusOfAllPkgs_ = null;
  private String rootPkgName_ = null;
  private String markDDL_ = null;
  private String forceSingleBindIsolation_ = null;
  private String collectionNameGiven_ = null;
  private String collectionName_ = null;
  private String pkgVersion_ = null;
  private String removeInactiveSQLBefore_ = null;
  private boolean groupSqlBySpecialRegisters_ = false;
  private String sqlGroupedByString_ = null;
  private String sqlGroupedByJavaPackage_ = null;
  private LinkedHashMap<String, Integer> orderedInputOfJavaPackageForSQLMatch_ = null;
  private boolean showDetails_ = false;
  private static String locationMap_ = null;
  private static String schemaMap_ = null;
  private HashMap<String, String> locationMapPairs_ = new HashMap<String, String>();
  private HashMap<String, String> schemaMapPairs_ = new HashMap<String, String>();
  private LinkedHashMap<String, Integer> orderedInputOfStringsForSQLMatch_ = null;
  private HashMap<Integer, String> xmlTagsForSqlGroupedByString_ = null;
  public static DatatypeFactory datatypeFactory_;
  boolean restoreInvalidSqlForce_ = false;
  boolean removeInvalidSql_ = false;
  int maxMissingSections_ = -1;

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

} // class
