package com.ibm.pdq.tools.internal.binder;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.db.StaticProfileCaptureHelper;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.StatementUtilities;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StatementBinderHelper {

	private List<Element> posUpdateStmtsInFile_ = new ArrayList<Element>();
	
	// List to keep the list of DDL statements in the pdqxml file. This will be used to create the DDL prerequisite file.
	private ArrayList<String> ddlList_ = new ArrayList<String>();
	
	//total number of SET statements in the xml file
	private int totalSETStmtCount_ = 0;
	
	//set statements used after connection initialization attribute (prerequisite)
	private int totalSETUsedAfterConnectionInitAttributeCount_ = 0;
	
	private PossibleArgs.PredefinedOptionValues setPostStatusOfAllPkgs_ = null;

	private String setPreStatusOfAllPkgs_ = null;

	private String pkgVersion_ = null;

	private String pkgVersionForAllStmtSets_ = null;
	
	private String removeInactiveSQLBefore_ = null;

	private boolean groupSqlBySpecialRegisters_ = false;
	
	// Option to clean the xml file and prepare it for configure.
	private boolean cleanConfOption_ = false;

	private boolean showDetails_ = false;

	private static String locationMap_ = null;

	private static String schemaMap_ = null;

  private HashMap<String,String> locationMapPairs_ = new HashMap<String, String>();

  private HashMap<String,String> schemaMapPairs_ = new HashMap<String,String>();
  
  //Option to restore invalid statements.
  boolean restoreInvalidSqlForce_ = false;
  
  //Option to remove invalid statements.
  boolean removeInvalidSql_ = false;
	
	//Packages with at least this many missing section numbers are marked for configuring again; -1 disables the check
	int maxMissingSections_ = -1;
	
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
				checkAndPossiblyFixPackage(stmtSetList.get(i), artifactOptionsSet, printWriter);
			}
			if(locationMap_!= null || schemaMap_!=null) {
				MetaDataReplacerImpl.runMetaDataReplacer(xmlFileHelper, locationMapPairs_, schemaMapPairs_, showDetails_, printWriter);
			}
			// Unnamed packages are named only after the metadata replacement has run over the
			// cleaned document.
			configureUnnamedPackages(xmlFileHelper, printWriter);
		} else {
			// Doesn't clean the file, just go through it
			checkConfigureStatusAndValidatePackages(xmlFileHelper, artifactOptionsSet, printWriter);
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
}
