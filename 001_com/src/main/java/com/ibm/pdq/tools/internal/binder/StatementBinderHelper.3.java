package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.internal.StatementUtilities;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StatementBinderHelper
{
  public enum ConfigureStatusValues { FINAL("FINAL"), AUTO("AUTO"), REQUIRED("REQUIRED");

    private ConfigureStatusValues(String xmlStringValue)
    {
        xmlStringValue_ = xmlStringValue;
    }

    public final String xmlStringValue_;

    /**
     * @return ConfigureStatusValues with matching enumerator name, or REQUIRED if there was no
     *         matching enumerator name or the inputed value was null or the empty string.
     */
    public static ConfigureStatusValues getValueOf(String stringValue)
    {
        // A missing configureStatus attribute defaults to REQUIRED, as does any unrecognised
        // value. The match below ignores case, so "final" selects FINAL.
        if (null == stringValue || "" == stringValue)
        {
            return REQUIRED;
        }
        for (ConfigureStatusValues configureStatus : ConfigureStatusValues.values())
        {
            if (configureStatus.xmlStringValue_.equalsIgnoreCase(stringValue))
            {
                return configureStatus;
            }
        }
        return REQUIRED;
    }

    @Override
    public String toString()
    {
        return xmlStringValue_;
    }
  };

  /**
   * Statements taken out of their package are held in six buckets: no, one, or several
   * special-register values, each split into DDL and non-DDL.
   */
  private List<Element> zeroSpecialRegStmtList_ = new ArrayList<Element>();

  private LinkedHashMap<Element, String> oneSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();

  private List<Element> multipleSpecialRegStmtList_ = new ArrayList<Element>();

  private List<Element> zeroDDLSpecialRegStmtList_ = new ArrayList<Element>();

  private LinkedHashMap<Element, String> oneDDLSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();

  private List<Element> multipleDDLSpecialRegStmtList_ = new ArrayList<Element>();

  private String markDDL_ = null;

  private String forceSingleBindIsolation_ = null;

  private String collectionNameGiven_ = null;

  private String collectionName_ = null;

  private String pkgVersion_ = null;

  private String pkgVersionForAllStmtSets_ = null;

  private String removeInactiveSQLBefore_ = null;

  private boolean groupSqlBySpecialRegisters_ = false;

  private  boolean havePrintedMessageIndicatingPreviouslySpecifiedGroupSqlBySpecialRegisters_ = false;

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
}
