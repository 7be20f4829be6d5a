package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.tools.internal.StatementUtilities;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatementBinderHelper
{
	/////////////////////////////////////////////////////
	// fields
	private List<Element> zeroSpecialRegStmtList_ = new ArrayList<Element>();
	private LinkedHashMap<Element, String> oneSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();
	private List<Element> multipleSpecialRegStmtList_ = new ArrayList<Element>();
	private List<String> uniqueSRVal_ = new ArrayList<String>();
	private List<Element> zeroDDLSpecialRegStmtList_ = new ArrayList<Element>();
	private LinkedHashMap<Element, String> oneDDLSpecialRegStmtMap_ = new LinkedHashMap<Element, String>();
	private List<Element> multipleDDLSpecialRegStmtList_ = new ArrayList<Element>();
	private List<String> uniqueDDLSRVal_ = new ArrayList<String>();
	private List<Element> refQueryStmts_ = new ArrayList<Element>();
	private List<Element> newStatementSetList_ = new ArrayList<Element>();
	private int sqlLimit_ = 0;
	private String rootPkgName_ = null;
	private String forceSingleBindIsolation_ = null;
	private String collectionName_ = null;
	private String pkgVersion_ = null;
	private String pkgVersionForAllStmtSets_ = null;
	private boolean cleanConfOption_ = false;
	//False = statements in DDL packages get their isBindable attribute overwritten with markDDLForBind_
	//True = the isBindable attribute of statements in DDL packages is left as it is
	private boolean markDDLUnspecified_ = false;
	private String markDDLForBind_ = "false"; //if markDDLUnspecified_ is false, then this defines what isBindable is marked with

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

}
