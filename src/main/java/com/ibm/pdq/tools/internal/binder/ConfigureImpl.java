package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.Configure;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An implementation class to read and process the configure flags on the command line.
 */
public class ConfigureImpl extends PureQueryUtility {

	/** Name of the utility, used in messages. */
	public static final String utilityName_ = Configure.class.getSimpleName();

	private StatementBinderHelper binderHelper_;

	//Copy of the XML file before it is processed
	private File xmlFileSav_; 
	
	//The file containing the captured sql statements
	private File xmlCapFile_;
	
	private int inputPkgCount_;

	/** Gathers the observed bind properties of all the files processed in one run, when -optionsFileForBind is given. */
	private ObservedBindPropsGenerator observedBindPropsGenerator_ = null;
	
	/**
	 * @param printWriter where output messages are written
	 */
	public ConfigureImpl(PrintWriter printWriter) {
		super(Tool.CONFIGURE, false, printWriter);
	}

	@Override
	protected UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet,
			boolean onlyOneArtifactBeingProcessed) throws Exception {
		String xmlFileName = artifactOptionsSet.getArtifactName();
		if (PossibleArgs.PUREQUERY_XML_FILE != artifactOptionsSet.getArtifactType()) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ARTIFACT_ILLEGAL_TYPE",
					artifactOptionsSet.getArtifactType(), xmlFileName), null, 11900);
		}
		UtilityResult utilityResult = new UtilityResult(UtilityResultType.SUCCESS);
		runConfigure(utilityResult, xmlFileName, artifactOptionsSet, printWriter_, onlyOneArtifactBeingProcessed);
		return utilityResult;
	}
	
	/**
	 * Method that invokes functions to run the Configure tool.
	 */
	public void runConfigure(UtilityResult utilityResult, String xmlFileName, ArtifactOptionsSet artifactOptionsSet,
			PrintWriter printWriter, boolean onlyOneArtifactBeingProcessed) throws Exception {

		// Details must be read before the contents check because the package count is taken from
		// this same file.
		xmlCapFile_ = new File(xmlFileName);
		CentralStoreKey xmlCapKey = new CentralStoreKey(xmlFileName, null, false, null);
		
		//create XMLFileHelper object
		XmlFileHelper xmlFileHelper = new XmlFileHelper(null);
		xmlFileHelper.initRootElementForXmlDocument(xmlCapKey);
		
		if(isShowDetailSpecified(artifactOptionsSet))
			inputPkgCount_ = xmlFileHelper.getPackageCount(null);
		
		
		if (!xmlFileHelper.verifyFileContents()) 
		{
			printWriter.println(Messages.getText("ERR_ILLEGAL_FILE_CONTENTS", xmlFileName));
			WarningFactory.
			createPureQueryWarningForToolsLogOnly(Messages.getText("ERR_ILLEGAL_FILE_CONTENTS", xmlFileName),
					10770,
					this.getClass(),
					"runConfigure");
			utilityResult.downgradeUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("ERR_ILLEGAL_FILE_CONTENTS", xmlFileName));
			return;
		}
		
		//this xml origin should be either pureQueryCapture* or ClientOptimizer
		String originType = xmlFileHelper.
			getRootElement().
				getElementsByTagName("originType").item(0).getTextContent();
		if ( (!"ClientOptimizer".equals(originType)) 
				&& (!"pureQueryCapture".equals(originType)) && 
				(!"pureQueryCaptureCLI".equals(originType)) && !"pureQueryCaptureDotNET".equals(originType))
		{
			printWriter.println(Messages.getText("ERR_XML_ORIGIN_NOT_SUP_SKIPPED", originType, xmlFileName));
			WarningFactory.
			createPureQueryWarningForToolsLogOnly(Messages.getText("ERR_XML_ORIGIN_NOT_SUP_SKIPPED", originType, xmlFileName),
					10765,
					this.getClass(),
					"runConfigure");
			utilityResult.downgradeUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("ERR_XML_ORIGIN_NOT_SUP_SKIPPED", originType, xmlFileName));
			return;
		}
		
		Element originalRootElement = xmlFileHelper.getRootElement();

		// Runs before the backup copy, so an incompatible file leaves no ".org" file behind.
		Configuration.checkCompatibilityOfXmlForClientOptmizer(originalRootElement);
		
		
		
		binderHelper_ = new StatementBinderHelper();

		//Make a copy of the original pdqxml file
		makeCopyOfOriginalFile(xmlCapFile_);
		
		//Check the version of the XMLDocument. If the version is 1 or 2, the pdqxml file
		//is migrated and written back to the file
		String version = xmlFileHelper.getRootElement().getAttribute("version");
		// Only versions 1 and 2 are migrated in place; other versions are left as they are.
		if (version.equals("1") || version.equals("2")) {
			xmlFileHelper.migrateAndWriteToFile(xmlCapKey, new BufferedWriter[1], true, utilityName_);
		}
		
		//Check to see if the user is doing a Configure -clean or Configure -configure
		boolean cleanOption = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.CLEAN_CONFIGURE);		
		// Both kinds of run need a root package name, but they report it under different error
		// codes, 10688 and 10689.
		if (artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.ROOT_PKG_NAME) == null)
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ROOTPKGNAME_REQUIRED",
					PossibleArgs.ROOT_PKG_NAME.externalOptionName()), null, cleanOption ? 10688 : 10689);

		String optionsFileForBind = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.OPTIONS_FILE_FORBIND);
		if (null != optionsFileForBind && null == observedBindPropsGenerator_) {
			observedBindPropsGenerator_ = new ObservedBindPropsGenerator(optionsFileForBind);
		}

		// A clean run resets every package first; otherwise the configure status of each package is
		// checked. Either way the file is written back when it changed.
		binderHelper_.configurePackages(utilityResult, cleanOption, xmlFileHelper, xmlCapKey, artifactOptionsSet,
				printWriter, onlyOneArtifactBeingProcessed, observedBindPropsGenerator_);
	}
	
	
	private void makeCopyOfOriginalFile(File orgFile) throws IOException{
		// The copy is written beside the original with ".org" appended and overwrites any older
		// copy.
		xmlFileSav_ = new File (orgFile.getCanonicalPath() + ".org");
		FileInputStream fin = new FileInputStream(orgFile);
		FileOutputStream fout = new FileOutputStream(xmlFileSav_);
		FileChannel fcin = fin.getChannel();
		FileChannel fcout = fout.getChannel();
		
		//copy orgfile to file with suffix ".org"
		
		fcin.transferTo(0, fcin.size(), fcout);
		fcin.close();
		fcout.close();
		fin.close();
		fout.close();
	}
	
	private boolean isShowDetailSpecified(ArtifactOptionsSet artifactOptionsSet) {
		return artifactOptionsSet.getOptionValueBoolean(PossibleArgs.SHOW_DETAILS);
	}
	
	/**
	 * Method that returns total number of packages in the input xml file.
	 * It is only set if the show details option is specified.
	 */
	public int getInputPackageCount(){
		// Stays 0 unless show details was given when runConfigure ran.
		return inputPkgCount_;
	}

	/**
	 * Configures one pureQuery XML file for the tooling, with the options of an options file.
	 */
	public UtilityResults processArtifactForTooling(List<String[]> optionsFileContents, String artifactName) {
		UtilityResults utilityResults = new UtilityResults();
		ArtifactOptionsSet[] artifactOptionsSets = null;

		if (null == artifactName) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_NULL_ARG",
					"getArtifactOptionsSetAndConfigureLoggerForTooling", "artifactToProcessFromTools"), null, 11901);
		}
		// defaultOptions names the shared option set, not a file, so it cannot be configured.
		if ("defaultOptions".equalsIgnoreCase(artifactName)) {
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
					"ERR_TOOL_METHOD_INVOKED_FOR_DEFAULTOPTIONS", "defaultOptions"), null, 11902);
		}
		try {
			try {
				ArtifactOptionsSet toolingArtifactOptionsSet = OptionsProcessor.getToolingArtifactOptionsSet(tool_,
						PossibleArgs.PUREQUERY_XML_FILE, artifactName, null, null, null, null, null, false);
				artifactOptionsSets = OptionsProcessor.getAllArtifactOptionsSetsAndConfigureLogger(
						toolingArtifactOptionsSet, utilityWillCreateADatabaseConnection_, optionsFileContents, null);

				boolean onlyOneArtifactBeingProcessed = 1 == artifactOptionsSets.length;
				for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSets) {
					utilityResults.addResult(processSingleArtifactAndPrintResult(artifactOptionsSet, false,
							onlyOneArtifactBeingProcessed));
				}
			}
			catch (DataRuntimeException dre) {
				utilityResults.generalFailure = true;
				printFailure(dre, null, artifactOptionsSets);
			}
			catch (Throwable t) {
				utilityResults.generalFailure = true;
				DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
						getMessageForFailure(artifactOptionsSets), t, 11903);
				printFailure(dre, null, artifactOptionsSets);
			}
		}
		finally {
			// Cleanup errors are swallowed so they cannot hide the results being returned.
			try {printWriter_.flush();} catch (Throwable t) {}
			try {ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog(null);} catch (Throwable t) {}
		}
		return utilityResults;
	}

	@Override
	public String getUtilityName() {
		return utilityName_;
	}

}
