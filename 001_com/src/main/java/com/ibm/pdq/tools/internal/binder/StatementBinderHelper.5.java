package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.tools.internal.ToolsLogger;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatementBinderHelper {
    private List<Element> posUpdateStmtsInFile_ = new ArrayList<Element>();

    private List<Element> zeroSpecialRegStmtList_ = new ArrayList<Element>();
    private LinkedHashMap<Element, String> oneSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();
    private List<Element> multipleSpecialRegStmtList_ = new ArrayList<Element>();

    private List<Element> zeroDDLSpecialRegStmtList_ = new ArrayList<Element>();
    private LinkedHashMap<Element, String> oneDDLSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();
    private List<Element> multipleDDLSpecialRegStmtList_ = new ArrayList<Element>();

    private List<Element> refQueryStmts_ = new ArrayList<Element>();
    private List<Element> newStatementSetList_ = new ArrayList<Element>();
    private boolean finalUnnamedPkgFound_ = false;

    // Option flags and other variables
    private String rootPkgName_ = null;
    private String markDDL_ = null;
    private String removeInactiveSQLBefore_ = null;
    private boolean groupSqlBySpecialRegisters_ = false;
    private String currentPkgSuffix_ = "A";
    private boolean cleanConfOption_ = false;
    private String sqlGroupedByString_ = null;
    private String sqlGroupedByJavaPackage_ = null;
    private boolean showDetails_ = false;

    public static DatatypeFactory datatypeFactory_;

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
}
