package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tracks cursor-name state across statement sets: generated cursor numbering, key/cursor maps for
 * positioned updates, and the pending list of positioned updates whose WHERE CURRENT OF cursor
 * must be rewritten.
 */
public class StatementBinderHelper {

    //Inner class for Statement Cursor Info
    class StmtCursorInfo {
        /**
         * Statement key of the query that declares the cursor, as returned by
         * getCursorKeyAsUsedByReferencedQueries.
         */
        String stmtKey_;
        /**
         * Statement set holding the declaring query; used to tell a duplicate within one set
         * (error) from a duplicate across sets (warning).
         */
        Node stmtSet_;

        private StmtCursorInfo(String k, Node s) {
            stmtKey_ = k;
            stmtSet_ = s;
        }

        private Node getStmtSet() {
            return stmtSet_;
        }
    }

    private String setPreStatusOfAllPkgs_ = null;
    private boolean finalUnnamedPkgFound_ = false;

    /**
     * Next number for generated DB_PDQ_SPC cursor names. Starts at 1, so the capture record stores
     * one less than this value as lastCursorIndex.
     */
    private int currentCursorNdx_ = 1;


    // Map<cursorName, StatementKey>
    private HashMap<String, StmtCursorInfo> stmtCursorToKeyMap_ = new HashMap<String, StmtCursorInfo>();

    //Map <StatementKeyFromQuery, cursorName>
    private HashMap<String, String> stmtKeyToCursorMap_ = new HashMap<String, String>();
    //List of position update statemens that need to be replaced.
    private List<Element> replaceablePosUpdateStmtList_ = new ArrayList<Element>();

    private boolean isConfigStatusChangeReqd_ = false;
    private boolean showDetails_ = false;



    private static String locationMap_ = null; //regular expression to replace location names
    private static String schemaMap_ = null; //regular expression to repalce schema names

    //Map to store the locationName key-value pairs while parsing the location mapping.
    private HashMap<String, String> locationMapPairs_ = new HashMap<String, String>();

    //Map to store the schemaName key-value pairs while parsing the schema mapping.
    private HashMap<String, String> schemaMapPairs_ = new HashMap<String, String>();

    /**
     * Must be set before resolveCursorNames runs; that method uses it without a null check to
     * build lastUsedTimestamp values.
     */
    public static DatatypeFactory datatypeFactory_;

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
    public void checkConfigureStatusAndValidatePackages(XmlFileHelper xmlFileHelper, ArtifactOptionsSet artifactOptionsSet, PrintWriter printWriter) throws SQLException, IOException {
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

            checkAndPossiblyFixPackage((Element) stmtSetList.item(i), artifactOptionsSet, printWriter);
        }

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
}
