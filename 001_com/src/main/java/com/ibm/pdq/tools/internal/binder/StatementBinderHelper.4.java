package com.ibm.pdq.tools.internal.binder;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sorts capture-file statements into statement sets (packages). Fields accumulate state across
 * calls, so one instance serves one run; DDL and non-DDL statements keep separate grouping
 * collections.
 */
public class StatementBinderHelper {
	private List<Element> posUpdateStmtsInFile_ = new ArrayList<Element>();
	private List<Element> zeroSpecialRegStmtList_ = new ArrayList<Element>();
	/**
	 * Keyed by statement element with its single special register value; insertion order is kept
	 * so statements within a group stay in capture order.
	 */
	private LinkedHashMap<Element, String> oneSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();
	private List<Element> multipleSpecialRegStmtList_ = new ArrayList<Element>();
	private List<String> uniqueSRVal_ = new ArrayList<String>();
	private List<Element> zeroDDLSpecialRegStmtList_ = new ArrayList<Element>();
	private LinkedHashMap<Element, String> oneDDLSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();
	private List<Element> multipleDDLSpecialRegStmtList_ = new ArrayList<Element>();
	private List<String> uniqueDDLSRVal_ = new ArrayList<String>();
	private List<Element> newStatementSetList_ = new ArrayList<Element>();
	private ArrayList<String> ddlList_ = new ArrayList<String>();
	/**
	 * Counts statements moved into the package most recently started by initBindableStmtSet, which
	 * resets it to zero; moveStatement increments it for DDL sets too.
	 */
	private int currentPkgSqlCount_ = 0;

	private String removeInactiveSQLBefore_ = null;
	private boolean groupSqlBySpecialRegisters_ = false;
	private boolean showDetails_ = false; // output details of the SQL calls
											// that are being removed/not
											// removed

	public static DatatypeFactory datatypeFactory_;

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

}
