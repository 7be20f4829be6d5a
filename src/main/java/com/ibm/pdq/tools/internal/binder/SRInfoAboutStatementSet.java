/*
 * Gathers, for one statement set of a pureQuery XML package element, which special register values
 * sets its statements used, and turns that into comments, warnings and option lines for an
 * observed bind options file. The public constructor reads the package's
 * SQLGroupedBySpecialRegisters attribute, scans the statements in document order, then resolves
 * each collected id to a SpecialRegisterValuesSet definition from the XML file. Any Throwable
 * raised during the scan or the lookup is stored as a message instead of being thrown.
 * combineSRInfo merges several such objects into one. addInfoToObservedBindPropsStatementSet and
 * addListOfAllSRValuesSetsUsed then write the gathered state into lists that the caller supplies.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the special register findings for one statement set, or for a merge of several. Every
 * field is filled at construction, and the output methods only read these fields and append to the
 * caller's lists and builders, apart from setting flags on the optional warnings holder.
 */
class SRInfoAboutStatementSet
{
  /**
   * Extra intro line, added only when the grouping value is MULTI_SRINFO and every special
   * register values set is being listed.
   */
  public static final String statementExecutedWithMultipleSRValuesSets_ =
    Messages.getText("MSG_OBSERVEDBINDPROPS_ARTIFACTINFO_MULTISRINFO");

  /**
   * Intro text that describes the listed bind options lines for an ordinary statement set; the
   * constructor-free choice between it and the next constant is made by isDefaultOptions.
   */
  public static final String multipleBindOptionsDescription_statementSet =  
    Messages.getText("MSG_OBSERVEDBINDPROPS_ARTIFACTINFO_BINDOPTIONS_STATEMENTSET");

  /**
   * Same intro text for the default options line; the message is filled with the external name of
   * the option that groups SQL by special registers.
   */
  public static final String multipleBindOptionsDescription_defaultOptions =  
    Messages.getText("MSG_OBSERVEDBINDPROPS_ARTIFACTINFO_BINDOPTIONS_DEFAULTOPTIONS", PossibleArgs.GROUPSQLBYSPECIALREGISTERS);

  /**
   * Label used in every log message and problem text; the factory builds it as the XML file path,
   * a colon and the package name attribute, while combineSRInfo takes any label the caller passes.
   */
  private final String optionsFileLineKey_;

  /**
   * Decides whether listing all sets applies to a non-default line, and is passed on to each bind
   * options line; a combined object always has it set to true.
   */
  private final boolean isBindable_;
  

  /**
   * Ids of the special register values sets found so far, kept sorted ascending so that listings
   * and counts come out in a stable order.
   */
  private final TreeSet<Integer> idsOfSRValuesSetsUsed_ = new TreeSet<Integer>();
  /**
   * Definitions that were found in the XML file for the ids above, in the natural ordering of
   * SpecialRegisterValuesSet.
   */
  public final TreeSet<SpecialRegisterValuesSet> srValuesSetsUsed_ = new TreeSet<SpecialRegisterValuesSet>();
  
  /**
   * Ids that were used but have no definition in the XML file; they cause the
   * missingSpecialRegValueId token and a SPECIAL_REGISTER_VALUES_SET_MISSING configure warning.
   */
  public final TreeSet<Integer> idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_ = new TreeSet<Integer>();

  /**
   * Named grouping value parsed from the package attribute; it stays null when the attribute is
   * not set or is not one of the named values.
   */
  protected final StatementBinderHelper.SQLGroupedBySpecialRegistersValues sqlGroupedBySpecialRegistersValue_;
  /**
   * Set only when the grouping attribute is present, is not a named value, and getValueOfInteger
   * yields an id for it; that single id is then also placed in the id set.
   */
  private final Integer idOfSRValuesSetUsedIfOnlyOne_;

  /**
   * Statements that were searched but had no specialRegValuesUsed ids; each one also logged
   * warning 11087.
   */
  private int numberOfStatementsInStatementSetWithNoSRInfo_ = 0;

  /**
   * True when a positioned update's ids were not all contained in the ids of the preceding cursor
   * statement.
   */
  private boolean foundPositionedUpdateThatDiffersInStatementSet_ = false;
  /**
   * True when at least one such differing cursor key also had a bindable referenced query, which
   * turns the info into a warning.
   */
  private boolean foundPositionedUpdateThatDiffersInStatementSet_isAWarning_ = false;

  private boolean foundIncrementalSpecialRegValuesInStatementSet_ = false;
  private boolean foundIncrementalSpecialRegValuesInStatementSet_isAWarning_ = false;

  /**
   * Message for a failure during construction; once it is set,
   * addInfoToObservedBindPropsStatementSet reports only this message and nothing else.
   */
  protected String problemFoundWithStatementSet_ = null;

  
  public SRInfoAboutStatementSet( final String optionsFileLineKey,
                                  final boolean isBindableStatementSet,
                                  final Element statementSetElement,
                                  final Element packageElement,
                                  final String pureQueryXmlFilePath,
                                  final XmlFileHelper xmlFileHelper )
  {
    optionsFileLineKey_ = optionsFileLineKey;

    isBindable_ = isBindableStatementSet;

    String sqlGroupedBySpecialRegistersValueString = null;
    // An attribute that is present but not set is turned into null, so the checks below treat it
    // exactly like a missing attribute.
    sqlGroupedBySpecialRegistersValueString = packageElement.getAttribute("SQLGroupedBySpecialRegisters");
    if(!XmlFileHelper.isAttributeSet(sqlGroupedBySpecialRegistersValueString))
    {
      sqlGroupedBySpecialRegistersValueString = null;
    }
    sqlGroupedBySpecialRegistersValue_ = StatementBinderHelper.SQLGroupedBySpecialRegistersValues.getValueOf(sqlGroupedBySpecialRegistersValueString);

    // A set attribute that is not a named grouping value is tried as a single set id; for example,
    // if getValueOfInteger gives 3, then id 3 is in the id set before any statement is scanned.
    if((null != sqlGroupedBySpecialRegistersValueString) && (null == sqlGroupedBySpecialRegistersValue_))
    {
      idOfSRValuesSetUsedIfOnlyOne_ = StatementBinderHelper.SQLGroupedBySpecialRegistersValues.getValueOfInteger(sqlGroupedBySpecialRegistersValueString);
      if(null != idOfSRValuesSetUsedIfOnlyOne_)
      {
        idsOfSRValuesSetsUsed_.add(idOfSRValuesSetUsedIfOnlyOne_);
      }
    }
    else
    {
      idOfSRValuesSetUsedIfOnlyOne_ = null;
    }
    
  // Any problem thrown from this block is recorded as a message for this statement set,
  //   so that it can be reported to the user and this SRInfo skipped when printing
  //   the observed bind options file.

    try
    {
      // Every statement is searched when the named value asks for set ids to be searched and
      // listed, or when it is NOT_GROUPED; otherwise only positioned updates are searched, and
      // those searches only compare against cursors.
      boolean searchAllStatementsForSRValuesSetsUsed =
            (((null != sqlGroupedBySpecialRegistersValue_) &&
              sqlGroupedBySpecialRegistersValue_.searchStatementsAndListFoundSRValuesSets_)
             ||
             (StatementBinderHelper.SQLGroupedBySpecialRegistersValues.NOT_GROUPED ==
                sqlGroupedBySpecialRegistersValue_)
            );
  
      // The scan fills the id set, the counters and the flags; it must run before the lookup loop
      // below, because that loop reads the ids the scan added.
      collectSRInfoAboutStatements( statementSetElement,
                                    searchAllStatementsForSRValuesSetsUsed );

      // ids whose SR values set is not defined in the XML file are remembered separately
      for(Integer srValuesSetId : idsOfSRValuesSetsUsed_)
      {
        // Each id is looked up in the XML file; a null result means the file holds no definition
        // for that id.
        SpecialRegisterValuesSet srValuesSet = SpecialRegisterValuesSet.getContentForSpecialRegisterValuesSetId(
                                                                                                                pureQueryXmlFilePath,
                                                                                                                xmlFileHelper,
                                                                                                                srValuesSetId
                                                                                                              );
        if(null != srValuesSet)
        {
          srValuesSetsUsed_.add(srValuesSet);
        }
        else
        {
          idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_.add(srValuesSetId);
        }
      }
    }
    catch(Throwable t)
    {
      // The message is built from optionsFileLineKey_, so that field has to be assigned before
      // this block can fail.
      recordProblemFoundWithStatementSet(t);
    }
  }
  
  /**
   * Used only by combineSRInfo; the given collections are copied into this object's own sets, and
   * problemFoundWithStatementSet_ stays null because problems from the inputs are not carried
   * over.
   */
  private SRInfoAboutStatementSet( final String optionsFileLineKey,
                                   final boolean isBindableStatementSet,
                                   final TreeSet<Integer> idsOfSRValuesSetsUsed,
                                   final TreeSet<SpecialRegisterValuesSet> srValuesSetsUsed,
                                   final TreeSet<Integer> idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML,
                                   final StatementBinderHelper.SQLGroupedBySpecialRegistersValues sqlGroupedBySpecialRegistersValue,
                                   final Integer idOfSRValuesSetUsedIfOnlyOne,
                                   final int numberOfStatementsInStatementSetWithNoSRInfo,
                                   final boolean foundPositionedUpdateThatDiffersInStatementSet,
                                   final boolean foundPositionedUpdateThatDiffersInStatementSet_isAWarning,
                                   final boolean foundIncrementalSpecialRegValuesInStatementSet,
                                   final boolean foundIncrementalSpecialRegValuesInStatementSet_isAWarning )
  {
    optionsFileLineKey_ = optionsFileLineKey;
    isBindable_ = isBindableStatementSet;
    idsOfSRValuesSetsUsed_.addAll(idsOfSRValuesSetsUsed);
    srValuesSetsUsed_.addAll(srValuesSetsUsed);
    idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_.addAll(idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML);
    sqlGroupedBySpecialRegistersValue_ = sqlGroupedBySpecialRegistersValue;
    idOfSRValuesSetUsedIfOnlyOne_ = idOfSRValuesSetUsedIfOnlyOne;
    numberOfStatementsInStatementSetWithNoSRInfo_ = numberOfStatementsInStatementSetWithNoSRInfo;
    foundPositionedUpdateThatDiffersInStatementSet_ = foundPositionedUpdateThatDiffersInStatementSet;
    foundPositionedUpdateThatDiffersInStatementSet_isAWarning_ = foundPositionedUpdateThatDiffersInStatementSet_isAWarning;
    foundIncrementalSpecialRegValuesInStatementSet_ = foundIncrementalSpecialRegValuesInStatementSet;
    foundIncrementalSpecialRegValuesInStatementSet_isAWarning_ = foundIncrementalSpecialRegValuesInStatementSet_isAWarning;
  }
  
  
  /**
   * Builds the line key from the XML file path and the package name attribute (path "p" and name
   * "N" give "p:N"), and reads bindability from the package element before delegating to the
   * public constructor.
   */
  static public SRInfoAboutStatementSet getNewSRInfoAboutStatementSet( final Element statementSetElement,
                                                                       final Element packageElement,
                                                                       final String pureQueryXmlFilePath,
                                                                       final XmlFileHelper xmlFileHelper )
  {
    String basePackageName = packageElement.getAttribute("name");
    String optionsFileLineKey = pureQueryXmlFilePath + ':' + basePackageName;

    boolean isBindableStatementSet = XmlFileHelper.isBindable(packageElement);

    return new SRInfoAboutStatementSet( optionsFileLineKey,
                                        isBindableStatementSet,
                                        statementSetElement,
                                        packageElement,
                                        pureQueryXmlFilePath,
                                        xmlFileHelper
                                      );
  }
  
  
  /**
   * Merges statement sets that share one output line: id sets are unioned, the no-info counts are
   * summed and the flags are ORed. For example, ids {1,2} and {2,5} with counts 1 and 3 give ids
   * {1,2,5} and a count of 4. An empty list gives empty sets, a null grouping value and a null
   * single id.
   */
  public static SRInfoAboutStatementSet combineSRInfo( String newOptionsFileLineKey, List<SRInfoAboutStatementSet> srInfos)
  {
    //the combined info is always marked as bindable
    final boolean isBindable = true;
    TreeSet<Integer> idsOfSRValuesSetsUsed = new TreeSet<Integer>();
    TreeSet<Integer> idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML = new TreeSet<Integer>();
    // a HashSet, as the grouping value of a statement set may be null
    Set<StatementBinderHelper.SQLGroupedBySpecialRegistersValues> sqlGroupedBySpecialRegistersValues
      = new HashSet<StatementBinderHelper.SQLGroupedBySpecialRegistersValues>();
    // A HashSet, so a null single id from one input and a non-null id from another count as two
    // distinct entries.
    Set<Integer> idOfSRValuesSetUsedIfOnlyOnes = new HashSet<Integer>();
    int numberOfStatementsInStatementSetWithNoSRInfo = 0;
    boolean foundPositionedUpdateThatDiffersInStatementSet = false;
    boolean foundPositionedUpdateThatDiffersInStatementSet_isAWarning = false;
    boolean foundIncrementalSpecialRegValuesInStatementSet = false;
    boolean foundIncrementalSpecialRegValuesInStatementSet_isAWarning = false;
    HashMap<String, SpecialRegisterValuesSet> srValuesSetsUsedMap = new HashMap<String, SpecialRegisterValuesSet>();
    TreeSet<SpecialRegisterValuesSet> srValuesSetUsedSortedSet = new TreeSet<SpecialRegisterValuesSet>();

    for(SRInfoAboutStatementSet srInfo : srInfos)
    {
      idsOfSRValuesSetsUsed.addAll(srInfo.idsOfSRValuesSetsUsed_);
      idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML.addAll(srInfo.idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_);
      // A null grouping value is also collected, so inputs with null and with MULTI_SRINFO yield
      // two entries and a null merged value.
      sqlGroupedBySpecialRegistersValues.add(srInfo.sqlGroupedBySpecialRegistersValue_);
      idOfSRValuesSetUsedIfOnlyOnes.add(srInfo.idOfSRValuesSetUsedIfOnlyOne_);

      numberOfStatementsInStatementSetWithNoSRInfo += srInfo.numberOfStatementsInStatementSetWithNoSRInfo_;

      foundPositionedUpdateThatDiffersInStatementSet |= srInfo.foundPositionedUpdateThatDiffersInStatementSet_;
      foundPositionedUpdateThatDiffersInStatementSet_isAWarning |= srInfo.foundPositionedUpdateThatDiffersInStatementSet_isAWarning_;

      foundIncrementalSpecialRegValuesInStatementSet |= srInfo.foundIncrementalSpecialRegValuesInStatementSet_;
      foundIncrementalSpecialRegValuesInStatementSet_isAWarning |= srInfo.foundIncrementalSpecialRegValuesInStatementSet_isAWarning_;

      // Definitions are deduplicated by their specialRegistersString_; a later duplicate adds its
      // XML file locations into the first object that was seen, so that object, which belongs to
      // an input, is changed.
      for(SpecialRegisterValuesSet srValuesSet : srInfo.srValuesSetsUsed_)
      {
        SpecialRegisterValuesSet key = srValuesSetsUsedMap.get(srValuesSet.specialRegistersString_);
        if(null == key)
        {
          srValuesSetsUsedMap.put(srValuesSet.specialRegistersString_, srValuesSet);
        }
        else
        {
          key.addXmlFileLocations(srValuesSet);
        }
      }
    }

    // Only the deduplicated definitions go into the merged sorted set.
    srValuesSetUsedSortedSet.addAll(srValuesSetsUsedMap.values());

    // The grouping value survives only when every input had the same value, including all of them
    // being null.
    StatementBinderHelper.SQLGroupedBySpecialRegistersValues sqlGroupedBySpecialRegistersValue =
        ((1 == sqlGroupedBySpecialRegistersValues.size()) ? 
          sqlGroupedBySpecialRegistersValues.iterator().next() : null );

    // The single id is kept only when every input reported the same one; for example, 4 and 4 keep
    // 4, while 4 and null give null.
    Integer idOfSRValuesSetUsedIfOnlyOne = ((1 == idOfSRValuesSetUsedIfOnlyOnes.size()) ? 
          idOfSRValuesSetUsedIfOnlyOnes.iterator().next() : null );

    return new SRInfoAboutStatementSet( newOptionsFileLineKey, isBindable, idsOfSRValuesSetsUsed, srValuesSetUsedSortedSet,
                                        idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML, sqlGroupedBySpecialRegistersValue,
                                        idOfSRValuesSetUsedIfOnlyOne, numberOfStatementsInStatementSetWithNoSRInfo,
                                        foundPositionedUpdateThatDiffersInStatementSet, foundPositionedUpdateThatDiffersInStatementSet_isAWarning,
                                        foundIncrementalSpecialRegValuesInStatementSet, foundIncrementalSpecialRegValuesInStatementSet_isAWarning );
    
  }  

  /**
   * Scans the statements in StatementSet and collects information about the statements
   *   and the special register values sets associated with those statements.
   * @param statementSetElement - the statementSet element of interest
   * @param searchAllStatementsForSRValuesSetsUsed - if true, then this routine will identify every 
   *   SpecialRegisterValuesSet in statementSetElement and add the ids 
   *   to idsOfSRValuesSetsUsed_.
   *   If false, then only positioned update statements are searched for their specialRegisterValuesSet ids.
   */
  private void collectSRInfoAboutStatements( final Element statementSetElement,
                                             final boolean searchAllStatementsForSRValuesSetsUsed )
  {
    // State of the latest statement whose cursorName is set; each positioned update is compared
    // with it, so statement order in the XML matters.
    Set<Integer> lastCursorSRValuesSetIds = null;
    String lastCursorSQL = null;
    Integer lastCursorSqlId = null;

    // a cursor name can be used with multiple referenced queries
    Set<String> cursorKeysWithPositionedUpdatesThatDifferInStatementSet =
      new HashSet<String>();

    // stores cursorKeys that are associated with at least one referenced query that is bindable      
    Set<String> cursorKeysWithIsBindableTrue = new HashSet<String>();

    // getElementsByTagName returns all descendant statement elements in document order, and the
    // cursor tracking depends on that order.
    NodeList statementElements = statementSetElement.getElementsByTagName("statement");
    int statementElementsLength = statementElements.getLength();
    
    for(int ii=0; ii < statementElementsLength; ii++)
    {
      Element statementElement = (Element)statementElements.item(ii);
      
      Element statementAttributesElement = (Element)statementElement.getElementsByTagName("statementAttributes").item(0);

      // A statement that carries a referenced query attribute is treated as a positioned update
      // against a cursor.
      boolean isPositionedUpdate = StatementBinderHelper.isStmtWithRefQueryAttr(statementElement);

      TreeSet<Integer> specialRegisterValuesSetsUsedInStatement;

      boolean searchThisStatementForSRValuesSetsUsed = isPositionedUpdate || searchAllStatementsForSRValuesSetsUsed;

      if(searchThisStatementForSRValuesSetsUsed)
      {
        // Reads the specialRegValuesUsed ids from the statement or from its attributes element; an
        // empty or null result means the statement recorded no special register information.
        specialRegisterValuesSetsUsedInStatement = XmlFileHelper.getAttributeValueIntegerSet(statementElement, statementAttributesElement, "specialRegValuesUsed", false, null);
        if((null == specialRegisterValuesSetsUsedInStatement) ||
           (0 == specialRegisterValuesSetsUsedInStatement.size()))
        {
          //there is no specialRegisterValuesSetId for the statement
          numberOfStatementsInStatementSetWithNoSRInfo_++;
          
          Integer id = XmlFileHelper.getAttributeValueInteger(statementElement, "id", false, null);
          String sql = XmlFileHelper.getElementTextValue(statementElement, "prepareSql", null);
          String messageString = Messages.getText(
                                                  "WARN_LOG_SQLGROUPEDBYSPECIALREGISTERS_NOSRINFO",
                                                  optionsFileLineKey_,
                                                  id,
                                                  sql,
                                                  ObservedBindPropsGenerator.token_specialRegValueId_none_key_value,
                                                  PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
                                                  "pureQuery Runtime"
                                                 );
          WarningFactory.createPureQueryWarningForToolsLogOnly(   messageString, 
                                                                  11087,
                                                                  this.getClass(),
                                                                  "collectSRInfoAboutStatements"
                                                              );
        }
        else
        {
          // A positioned update's ids are used only for the comparison with its cursor and are
          // never added to the statement set's ids.
          if(!isPositionedUpdate)
          {
            idsOfSRValuesSetsUsed_.addAll(specialRegisterValuesSetsUsedInStatement);
          }
        }
      }
      else
      {
        // When a statement is not searched, it takes the set-level ids as its own; this is the
        // same set object, not a copy, so a cursor recorded from it follows later additions to
        // that set.
        specialRegisterValuesSetsUsedInStatement = idsOfSRValuesSetsUsed_;
      }
      
      if(isPositionedUpdate)
      {
        // The referenced query value is the cursor key that is matched against the keys built from
        // cursor statements further down.
        String cursorKey = statementAttributesElement.getAttribute("referencedQuery");

        //there may be multiple referenced queries associated with a cursor key,
        //so we set the flag true if at least one associated referenced query is bindable
        if(!cursorKeysWithIsBindableTrue.contains(cursorKey))
        {
          // A cursor key is marked bindable as soon as any one of its positioned updates is
          // bindable, so it is checked only until it has been added.
          if(XmlFileHelper.isBindable(statementAttributesElement))
          {
            cursorKeysWithIsBindableTrue.add(cursorKey);
          }
        }

        if((null != specialRegisterValuesSetsUsedInStatement) && 
           (0 < specialRegisterValuesSetsUsedInStatement.size()))
        {
          // Only containment is tested: with cursor ids {1,2}, an update using {2} matches, {3}
          // differs and {1,3} differs; with no cursor seen yet, any update that has ids differs.
          if((null == lastCursorSRValuesSetIds) ||
             (!lastCursorSRValuesSetIds.containsAll(specialRegisterValuesSetsUsedInStatement))
            )
          {
            cursorKeysWithPositionedUpdatesThatDifferInStatementSet.add(cursorKey);

            // The warning names both statements, so it reports the ids and SQL of the cursor
            // statement next to those of the update.
            Integer positionedUpdateId = XmlFileHelper.getAttributeValueInteger(statementElement, "id", false, null);
            String positionedUpdateSQL = XmlFileHelper.getElementTextValue(statementElement, "prepareSql", null);
            String messageString;
  
            messageString = Messages.getText(
                                             "WARN_LOG_POSITIONEDUPDATESPECIALREGVALUEIDDIFFERS",
                                             optionsFileLineKey_,
                                             positionedUpdateId,
                                             lastCursorSqlId,
                                             lastCursorSRValuesSetIds,
                                             specialRegisterValuesSetsUsedInStatement,
                                             lastCursorSQL,
                                             positionedUpdateSQL,
                                             "positionedUpdateSpecialRegValueIdDiffers",
                                             PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
                                             "pureQuery Runtime"
                                            );
            WarningFactory.createPureQueryWarningForToolsLogOnly(   messageString, 
                                                                    11088,
                                                                    this.getClass(),
                                                                    "collectSRInfoAboutStatements"
                                                                );
          }
        }
      }
      
      // Incremental special register ids are checked for every statement, whether or not it was
      // searched above.
      TreeSet<Integer> incrementalSpecialRegisterValuesSetsUsedInStatement = XmlFileHelper.getAttributeValueIntegerSet(statementElement, statementAttributesElement, "incrementalSpecialRegValuesUsed", false, null);

      if((null != incrementalSpecialRegisterValuesSetsUsedInStatement) && 
         (0 < incrementalSpecialRegisterValuesSetsUsedInStatement.size()))
      {
        foundIncrementalSpecialRegValuesInStatementSet_ = true;

        // The condition becomes a warning when any statement that has incremental values is
        // bindable, and it stays a warning once set.
        foundIncrementalSpecialRegValuesInStatementSet_isAWarning_ |= XmlFileHelper.isBindable(statementAttributesElement);

        Integer id = XmlFileHelper.getAttributeValueInteger(statementElement, "id", false, null);
        String sql = XmlFileHelper.getElementTextValue(statementElement, "prepareSql", null);
        String messageString;

        messageString = Messages.getText(
                                         "WARN_LOG_INCREMENTALSPECIALREGISTERVALUESPRESENT",
                                         optionsFileLineKey_,
                                         id,
                                         "incrementalSpecialRegValuesUsed",
                                         incrementalSpecialRegisterValuesSetsUsedInStatement,
                                         sql,
                                         "incrementalSpecialRegValuesPresent",
                                         PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
                                         "pureQuery Runtime"
                                        );
        WarningFactory.createPureQueryWarningForToolsLogOnly(   messageString, 
                                                                11090,
                                                                this.getClass(),
                                                                "collectSRInfoAboutStatements"
                                                            );
      }

      //note: does not set to null if cursorName is not present
      if(statementAttributesElement.hasAttribute("cursorName"))
      {
        if(!XmlFileHelper.isAttributeSet(statementAttributesElement, "cursorName"))
        {
          // A present but unset cursorName clears the tracked cursor, so the next positioned
          // update that has ids counts as differing.
          lastCursorSRValuesSetIds = null;
          lastCursorSqlId = null;
          lastCursorSQL = null;
        }
        else
        {
          lastCursorSRValuesSetIds = specialRegisterValuesSetsUsedInStatement;
          lastCursorSqlId = XmlFileHelper.getAttributeValueInteger(statementElement, "id", false, null);
          lastCursorSQL = XmlFileHelper.getElementTextValue(statementElement, "prepareSql", null);
          if(XmlFileHelper.isBindable(statementAttributesElement))
          {
            // The key is built in the form that referenced queries use, so that it can match the
            // referencedQuery value of later positioned updates.
            String cursorKey = XmlFileHelper.getCursorKeyAsUsedByReferencedQueries(statementElement,statementAttributesElement);
            cursorKeysWithIsBindableTrue.add(cursorKey);
          }
        }
      }
    }

    if(0 < cursorKeysWithPositionedUpdatesThatDifferInStatementSet.size())
    {
      // give a warning if:
      // - at least one positionedUpdate statement differs in the StatementSet AND
      // - at least one of the refQuerys is bindable
      //
      // give an info if:
      // - at least one positionedUpdate statement differs in the StatementSet AND
      // - all of the refQuerys are NOT bindable
      //
      // the flag below records whether this StatementSet contains at least
      //   one positionedUpdate statement that differs in the StatementSet
      foundPositionedUpdateThatDiffersInStatementSet_ = true;
      
      // keep only the cursor keys with at least one bindable refQuery
      cursorKeysWithPositionedUpdatesThatDifferInStatementSet.retainAll(cursorKeysWithIsBindableTrue);
      // see whether or not at least one positionedUpdate statement differs in the
      //   statementSet AND at least one of the refQuerys is bindable
      if(0 < cursorKeysWithPositionedUpdatesThatDifferInStatementSet.size())
      {
        foundPositionedUpdateThatDiffersInStatementSet_isAWarning_ = true;
      }
    }  
  }

  /**
   * Returns the one definition only when a single id came from the grouping attribute and its
   * definition was found; a missing definition or a multi-set grouping gives null.
   */
  public SpecialRegisterValuesSet getSRValuesSetUsedIfOnlyOne()
  {
   if((null != idOfSRValuesSetUsedIfOnlyOne_) && (0 < srValuesSetsUsed_.size()))
    {
      return srValuesSetsUsed_.first();
    }
   else
   {
     return null;
   }   
  }
  
  //Adds the comments that can follow a line that explains the bind status of the StatementSet.
  //If a warning value should be indicated based on this StatementSet,
  //  then an entry is added to configureWarningValues.
  public void addInfoToObservedBindPropsStatementSet( WarningsIdentifiedByConfigureUtility warningsIdentifiedByConfigureUtility,
                                                      boolean isDefaultOptions,
                                                      StringBuilder introMessage,
                                                      List<PossibleArgs.PredefinedOptionValues> configureWarningValues,
                                                      List<String> commentInfos,
                                                      List<String> commentWarnings,
                                                      StringBuilder bindOptionsValueIfOnlyOne,
                                                      List<String> indentedCommentsBelowStatementSetLine,
                                                      boolean includeSRInfo
                                                    )
  {
    // A construction failure hides all other findings, because the collected state may be
    // incomplete.
    if(null != problemFoundWithStatementSet_)
    {
      commentWarnings.add(problemFoundWithStatementSet_);
    }
    else
    {
      // Every set is listed on indented lines when SR info is wanted and either this is a bindable
      // set whose grouping value asks for listing, or it is the default options line and more than
      // one definition was found.
      boolean listAllSRValuesSetsAsComments = includeSRInfo  &&
                   (
                    (isBindable_ &&
                      ((null != sqlGroupedBySpecialRegistersValue_) && sqlGroupedBySpecialRegistersValue_.searchStatementsAndListFoundSRValuesSets_)
                     )
                    ||
                    (
                     (
                      isDefaultOptions &&
                      (1 < srValuesSetsUsed_.size())
                      )
                    )
                   );

      // The grouping token goes to warnings or infos according to the grouping value, and that
      // value can also add its own configure warning value.
      if(null != sqlGroupedBySpecialRegistersValue_ )
      {
        if(sqlGroupedBySpecialRegistersValue_.indicatesAWarningCondition_)
        {
          commentWarnings.add(ObservedBindPropsGenerator.getTokenInObservedBindPropsFormat("SQLGroupedBySpecialRegisters", sqlGroupedBySpecialRegistersValue_.tokenInObservedBindProps_));
        }
        else
        {
          commentInfos.add(ObservedBindPropsGenerator.getTokenInObservedBindPropsFormat("SQLGroupedBySpecialRegisters", sqlGroupedBySpecialRegistersValue_.tokenInObservedBindProps_));
        }
        
        if(null != sqlGroupedBySpecialRegistersValue_.configureWarningValue_)
        {
          configureWarningValues.add(sqlGroupedBySpecialRegistersValue_.configureWarningValue_);
        }
      }

      // A single id whose definition is missing adds nothing here; the missing-id branch below
      // reports it.
      if(null != idOfSRValuesSetUsedIfOnlyOne_)
      {
        if(1 == srValuesSetsUsed_.size())
        {
          SpecialRegisterValuesSet srValuesSet = srValuesSetsUsed_.first();
          if(srValuesSet.foundUnrecognizedSpecialRegisters_)
          {
            if(null != warningsIdentifiedByConfigureUtility)
            {              
              warningsIdentifiedByConfigureUtility.foundUnrecognizedSpecialRegisters_ = true;
            }
          }
      
          // The single set's bind options string, including its key, is handed back through the
          // builder for the caller's statement set line.
          bindOptionsValueIfOnlyOne.append(srValuesSet.bindOptionsStringIncludeKey_);
          if(srValuesSet.warningFound_)
          {
            commentWarnings.add(srValuesSet.getObservedBindPropsComment(isDefaultOptions));
          }
          else
          {
            commentInfos.add(srValuesSet.getObservedBindPropsComment(isDefaultOptions));
          }
        }
        else if(1 < srValuesSetsUsed_.size())
        {
          // More than one definition together with a single grouping id is not handled; the
          // exception is not caught here and reaches the caller.
          throw  ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                    Messages.getText("ERR_INVALID_SWITCH_CASE",
                                     srValuesSetsUsed_.size()
                                    ),
                   null, 11089
                  );        
        }
      }
      if(0 < idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_.size())
      {
        // Missing definitions always add the configure warning value, even when the token itself
        // goes into the indented list instead.
        configureWarningValues.add(PossibleArgs.PredefinedOptionValues.SPECIAL_REGISTER_VALUES_SET_MISSING);

        if(null != warningsIdentifiedByConfigureUtility)
        {              
          warningsIdentifiedByConfigureUtility.foundMissingSpecialRegValueId_ = true;
        }

        // When every set is listed, the missing-id and no-info tokens are written as indented
        // lines by addListOfAllSRValuesSetsUsed, so they are left out here to avoid reporting them
        // twice.
        if(!listAllSRValuesSetsAsComments)
        {
          commentWarnings.add(getTokenForSRValuesSetsMissingFromXMLFile());
        }
      }
      if(0 < numberOfStatementsInStatementSetWithNoSRInfo_)
      {
        if(!listAllSRValuesSetsAsComments)
        {
          commentWarnings.add(getTokenForStatementsWithNOSRINF());
        }
      }
      if(foundIncrementalSpecialRegValuesInStatementSet_)
      {
        if(foundIncrementalSpecialRegValuesInStatementSet_isAWarning_)
        {
          // The incremental condition adds a configure warning value only when it is a warning.
          commentWarnings.add("incrementalSpecialRegValuesPresent");
          
          configureWarningValues.add(PossibleArgs.PredefinedOptionValues.INCREMENTAL_SPECIAL_REGISTER_VALUES_PRESENT);
        }
        else
        {
          commentInfos.add("incrementalSpecialRegValuesPresent");
        }
      }
      if(foundPositionedUpdateThatDiffersInStatementSet_)
      {
        if(foundPositionedUpdateThatDiffersInStatementSet_isAWarning_)
        {
          commentWarnings.add("positionedUpdateSpecialRegValueIdDiffers");
          
          //no configureWarningValues entry is added for positionedUpdateSpecialRegValueIdDiffers
        }
        else
        {
          commentInfos.add("positionedUpdateSpecialRegValueIdDiffers");
        }        
      }
      
      if(listAllSRValuesSetsAsComments)
      {
        // The indented lines use a one-level comment prefix and are gathered separately from the
        // intro message.
        String indent = ObservedBindPropsGenerator.getCommentLinePrefix(1);
        addListOfAllSRValuesSetsUsed( indent, indentedCommentsBelowStatementSetLine, isDefaultOptions, warningsIdentifiedByConfigureUtility);


        String observedSRValuesSets_callGetText;
        String sqlWithNoobservedSRValuesSets_callGetText;
        String multipleBindOptionsDescription;

        if(isDefaultOptions)
        {
          observedSRValuesSets_callGetText =       "MSG_OBSERVEDBINDPROPS_ARTIFACTINFO_SR_DEFAULTOPTIONS";
          sqlWithNoobservedSRValuesSets_callGetText =   "MSG_OBSERVEDBINDPROPS_ARTIFACTINFO_NOSRINFO_DEFAULTOPTIONS";
          multipleBindOptionsDescription =         multipleBindOptionsDescription_defaultOptions;
        }
        else
        {
          observedSRValuesSets_callGetText =       "MSG_OBSERVEDBINDPROPS_ARTIFACTINFO_SR_STATEMENTSET";
          sqlWithNoobservedSRValuesSets_callGetText =   "MSG_OBSERVEDBINDPROPS_ARTIFACTINFO_NOSRINFO_STATEMENTSET";
          multipleBindOptionsDescription =         multipleBindOptionsDescription_statementSet;
        }

        // The count includes ids with missing definitions; for example, ids {1,4} with 4 missing
        // are reported as 2 sets.
        int numberOfSRValuesSetsUsedInStatementSet = (null == idsOfSRValuesSetsUsed_) ? 0 : idsOfSRValuesSetsUsed_.size();


        introMessage.append(
                  ObservedBindPropsGenerator.getMultiLineMessageForObservedBindPropsFile_messageText( 0, 0,
                Messages.getText(observedSRValuesSets_callGetText,numberOfSRValuesSetsUsedInStatementSet))
                    );

        if(StatementBinderHelper.SQLGroupedBySpecialRegistersValues.MULTI_SRINFO == sqlGroupedBySpecialRegistersValue_)
        {
          introMessage.append(XmlTags.CRLF).append(
                    ObservedBindPropsGenerator.getMultiLineMessageForObservedBindPropsFile_messageText( 0, 0, statementExecutedWithMultipleSRValuesSets_));
        }

        // The no-info line is added only when at least one searched statement had no ids.
        if(1 <= numberOfStatementsInStatementSetWithNoSRInfo_)
        {
          introMessage.append(XmlTags.CRLF).append(
                      ObservedBindPropsGenerator.getMultiLineMessageForObservedBindPropsFile_messageText( 0, 0, Messages.getText(sqlWithNoobservedSRValuesSets_callGetText,numberOfStatementsInStatementSetWithNoSRInfo_))
                );
        }

        // The bind options description is added only when at least one set id was seen.
        if(0 < numberOfSRValuesSetsUsedInStatementSet)
        {
          introMessage.append(XmlTags.CRLF).append(
                      ObservedBindPropsGenerator.getMultiLineMessageForObservedBindPropsFile_messageText( 0, 0, multipleBindOptionsDescription)
            
                );
        }
      }

    }
  }

  /**
   * Adds bracketed missing-id and no-info tokens, then one bind options line for each definition
   * in sorted order, and marks the optional warnings holder for every condition it finds.
   */
  public void addListOfAllSRValuesSetsUsed( String indent, List<String> list,
                                            boolean isDefaultOptions,
                                            WarningsIdentifiedByConfigureUtility warningsIdentifiedByConfigureUtility )
  {
    try
    {
      String srValuesSetsMissingFromXMLFileToken = getTokenForSRValuesSetsMissingFromXMLFile();
      if((null != srValuesSetsMissingFromXMLFileToken) && (0 < srValuesSetsMissingFromXMLFileToken.length()))
      {
        if(null != warningsIdentifiedByConfigureUtility)
        {              
          warningsIdentifiedByConfigureUtility.foundMissingSpecialRegValueId_ = true;
        }
        // A bracketed token line looks like the indent followed by "[", the token and "]".
        list.add(indent + '[' + srValuesSetsMissingFromXMLFileToken + ']');
      }
      String statementsWithNOSRINFOToken = getTokenForStatementsWithNOSRINF();
      if((null != statementsWithNOSRINFOToken) && (0 < statementsWithNOSRINFOToken.length()))
      {
        list.add(indent + '[' + statementsWithNOSRINFOToken + ']');
      }
    
      for(SpecialRegisterValuesSet srValuesSet : srValuesSetsUsed_)
      {
        if(srValuesSet.foundUnrecognizedSpecialRegisters_)
        {
          if(null != warningsIdentifiedByConfigureUtility)
          {              
            warningsIdentifiedByConfigureUtility.foundUnrecognizedSpecialRegisters_ = true;
          }
        }
    
        // A single-element list that holds the set's comment for the bind options line.
        List<String> commentForSRValuesSet = Arrays.asList(srValuesSet.getObservedBindPropsComment(isDefaultOptions));
    
        // Sets with a warning pass their comment in the warnings argument position and the others
        // in the infos position; the remaining arguments are the same.
        if(srValuesSet.warningFound_)
        {
          list.add(InfoAboutStatementSet.getBindOptionsLine( warningsIdentifiedByConfigureUtility,indent,null,srValuesSet.bindOptionsStringIncludeKey_,commentForSRValuesSet,null,isBindable_));
        }
        else
        {
          list.add(InfoAboutStatementSet.getBindOptionsLine( warningsIdentifiedByConfigureUtility,indent,null,srValuesSet.bindOptionsStringIncludeKey_,null,commentForSRValuesSet,isBindable_));
        }
      }
    }
    finally
    {
      // The finally block adds the problem line even if building the list throws, and inserting at
      // index 0 puts it ahead of every line added above.
      if(null != problemFoundWithStatementSet_)
      {
        list.add(0, ObservedBindPropsGenerator.commentPrefixWarning_ +
                    " " + problemFoundWithStatementSet_
                );
        if(null != warningsIdentifiedByConfigureUtility)
        {              
          warningsIdentifiedByConfigureUtility.foundWARNINGText_ = true;
        }
      }
    }
  }

  /**
   * Joins the missing ids in ascending order with commas and no spaces, so {3,7,12} becomes
   * "3,7,12"; returns null when no ids are missing.
   */
  public String getListOfSRValuesSetsMissingFromXMLFile()
  {
    if(0 < idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_.size())
    {
      StringBuilder idsList = new StringBuilder();

      for(Integer id : idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_)
      {
        if(0 < idsList.length())
        {
          idsList.append(',');
        }
        idsList.append(id);
      }

      return idsList.toString();
    }
    return null;
  }

  /**
   * Wraps the comma list as the missingSpecialRegValueId token, or returns null when no ids are
   * missing, which callers test before use.
   */
  private String getTokenForSRValuesSetsMissingFromXMLFile()
  {
    if(0 < idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_.size())
    {
      return ObservedBindPropsGenerator.getTokenInObservedBindPropsFormat("missingSpecialRegValueId", getListOfSRValuesSetsMissingFromXMLFile().toString());
    }
    return null;
  }

  /**
   * Gives the shared no-info token when any searched statement lacked ids, and null otherwise.
   */
  private String getTokenForStatementsWithNOSRINF()
  {
    if(0 < numberOfStatementsInStatementSetWithNoSRInfo_)
    {
      return ObservedBindPropsGenerator.token_specialRegValueId_none_key_value;
    }
    return null;
  }

  private void recordProblemFoundWithStatementSet(Throwable t)
  {
    String messageString;

    messageString = Messages.getText("ERR_CONFIGURE_OBSERVEDBINDPROPS_ERROR_WITH_STATMENTSET",optionsFileLineKey_);

    // The exception is created only to build the formatted message with t as its cause under code
    // 11091; only its message text is kept, and nothing is thrown.
    problemFoundWithStatementSet_ = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(messageString, t, 11091).getMessage();
  }
}
