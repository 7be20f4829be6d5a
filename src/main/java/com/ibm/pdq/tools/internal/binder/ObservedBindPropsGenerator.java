/*
 * Generates an observed bind-props file from the statement sets found in one or more pureQuery XML
 * files. Callers first feed each XML file to addPureQueryXmlFile, which collects its statementSet
 * elements and, in default mode, checks that every file lives in the same directory. A single call
 * to writeToFile then writes a bordered introduction, a default-options entry summarizing all
 * sets, one entry per set, and a closing legend that explains the tokens. The nullable
 * didWriteSucceed_ field and the stored outcome message are shared by every public method: null
 * means no write yet, and a clash or a finished write fixes the message that later callers
 * receive.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances are single-use: once writeToFile has been entered, adding more XML files throws and
 * further writes only return the stored message.
 */
public class ObservedBindPropsGenerator {
	
	/**
	 * This is the character which indicates that the line is a comment.
	 */
	public static final char commentIndicatorCharacter_ = '#';
	
	//Comment syntax used in the generated file
	private static final String outsideBorder_ = "###############################################################################";
	/**
	 * Printed after the introduction and before the closing legend, so the statement-set entries
	 * sit between the two inner borders while the outer border opens and closes the file.
	 */
	private static final String insideBorder_ = "# # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # # #";
	/**
	 * The leading empty string forces string concatenation; '#' + ' ' alone would be int
	 * arithmetic on the two chars and yield a number rather than "# ".
	 */
	private static final String commentLinePrefix_ = ""+commentIndicatorCharacter_+ ' ';
	/**
	 * One indent step, four spaces; getCommentLinePrefix stacks it once per indent level.
	 */
	private static final String indent_ = "    ";
	
	/**
	 * File name placed in the XML files' directory when the bind option selects the default
	 * location.
	 */
	public static final String defaultObservedBindPropsName = "observed.bindProps";
	
	//Standard message prefixes for comment lines
	protected static final String commentPrefixWarning_ = Messages.getText("MSG_OBSERVEDBINDPROPS_COMMENTPREFIX_WARNING");
	/**
	 * Localized labels that start warning and informational comment lines; the warning label is
	 * also passed into user messages so readers know which text to search for in the file.
	 */
	protected static final String commentPrefixInfo_ = Messages.getText("MSG_OBSERVEDBINDPROPS_COMMENTPREFIX_INFO");

	//Keywords written by this class
	public static final String token_configureStatus_key_ = "configureStatus";
	public static final String token_isBindable_key_ = "isBindable";
	public static final String token_sqlGroupedByStrings_key_ = "SQLGroupedByStrings";
	public static final String token_sqlGroupedByJavaPackage_key_ = "SQLGroupedByJavaPackages";
	public static final String token_sqlGroupedBySpecialRegisters_key_ = "SQLGroupedBySpecialRegisters";
	public static final String token_incrementalSpecialRegValuesPresent_key_ = "incrementalSpecialRegValuesPresent";
	public static final String token_positionedUpdateSpecialRegValueIdDiffers_key_ = "positionedUpdateSpecialRegValueIdDiffers";
	public static final String token_specialRegValueId_key_ = "specialRegValueId";
	public static final String token_missingSpecialRegValueId_key_ = "missingSpecialRegValueId";
	public static final String token_unrecognizedSpecialRegisters_key_ = "unrecognizedSpecialRegisters";
	public static final String token_minimumDivideScale_key_ = "minimumDivideScale";
	public static final String token_sqlid_key_ = "SQLID";
	public static final String token_untrackedSet_key_ = "UNTRACKED_SET";
	//Tokens as these may appear in an Observed Bind Props file
	public static final String token_noSRInfo_value_ = "NO_SRINFO";
	public static final String token_notGrouped_value_ = "NOT_GROUPED";
	public static final String token_multiSRInfo_value_ = "MULTI_SRINFO";
	public static final String token_inconsistentSRInfo_value_ = "INCONSISTENT_SRINFO";
	public static final String token_none_value_ = "NONE";
	
	//Composite tokens built from a key and a value
	public static final String token_specialRegValueId_none_key_value = getTokenInObservedBindPropsFormat(token_specialRegValueId_key_, token_none_value_);
	/**
	 * Matches the key followed by parentheses holding optional digits, with any whitespace around
	 * them; group 1 captures the digits, e.g. "specialRegValueId ( 7 )" gives "7" and
	 * "specialRegValueId()" gives an empty group, while "specialRegValueId(NONE)" does not match
	 * because \d* accepts no letters.
	 */
	public static final Pattern pattern_token_specialRegValueId_ = Pattern.compile(token_specialRegValueId_key_ + "\\s*\\(\\s*(\\d*)\\s*\\)");
	
	
	/**
	 * Raw option value: either an explicit output path or the keyword that selects the default
	 * directory.
	 */
	private final String valueOfOptionsFileForBindOption_;
	/**
	 * Fixed at construction; when true, the output path comes from the XML files' directory
	 * instead of from the option value.
	 */
	private final boolean useDefaultObservedBindPropsPath_;
	
	/**
	 * Directory of the first XML file added; every later file must resolve to the same string.
	 */
	private String defaultObservedBindPropsDirectory_ = null;
	/**
	 * Lazily computed and cached once non-null, so later lookups return the same path.
	 */
	private String defaultObservedBindPropsPath_ = null;
	/**
	 * Remembered only so the clash message can name both conflicting files.
	 */
	private String pureQueryXmlPathUsedToDetermineDefaultObservedBindPropsDirectory_ = null;
	/**
	 * Once set, stays set; it makes isFailureDetected true and stops any further processing or
	 * writing.
	 */
	private boolean cannotGenerateObservedBindPropsBecauseDefaultInPureQueryXmlDirectoryClash_ = false;
	
	/**
	 * Tri-state: null means no write attempted, false means attempted but not finished
	 * successfully, true means written completely.
	 */
	private Boolean didWriteSucceed_ = null;
	/**
	 * Outcome text returned to callers; set by a directory clash, a failure to open or write the
	 * file, or a successful write.
	 */
	private String messageDescribingFinishedObservedBindPropsFile_ = null;
	/**
	 * Null until some XML file opts in; it only ever moves to true during adds, and writeToFile
	 * turns a remaining null into false.
	 */
	private Boolean userCaresAboutSpecialRegisters_ = null;

	/**
	 * Kept in the order the files and their elements were added, which is the order the entries
	 * are written.
	 */
	private List<InfoAboutStatementSet> statementSets_ = new ArrayList<InfoAboutStatementSet>();
	
	
	/**
	 * A null option does not match the keyword, because equalsIgnoreCase(null) is false, so it is
	 * treated as an explicit path and getObservedBindPropsPath then returns null.
	 */
	public ObservedBindPropsGenerator(String valueOfOptionsFileForBindOption) {
		valueOfOptionsFileForBindOption_ = valueOfOptionsFileForBindOption;
		useDefaultObservedBindPropsPath_ = "DEFAULT_IN_PUREQUERYXML_DIRECTORY".equalsIgnoreCase(valueOfOptionsFileForBindOption_);
	}
		
	/**
	 * Uses no fallback directory, so in default mode it returns null until an XML file has been
	 * added.
	 */
	public String getObservedBindPropsPath() {
		return getObservedBindPropsPath(false);
	}
	
	protected String getValueOfOptionsFileForBindOption() {return valueOfOptionsFileForBindOption_;}

	/**
	 * In default mode, joins the directory with the default file name and canonicalizes it, e.g.
	 * directory "/work/xml" gives "/work/xml/observed.bindProps"; if canonicalization throws,
	 * plain concatenation with the platform separator is used. With useDefaultPathIfNotSet and no
	 * directory yet, "." is used, and that result is cached as well. Outside default mode the
	 * option value is returned unchanged.
	 */
	private String getObservedBindPropsPath(boolean useDefaultPathIfNotSet) {
		if(useDefaultObservedBindPropsPath_) {
			if(null == defaultObservedBindPropsPath_) {
				String directoryPath = defaultObservedBindPropsDirectory_;
				if(null == directoryPath && useDefaultPathIfNotSet)
					directoryPath = ".";
				if(null != directoryPath) { 
					try {
						defaultObservedBindPropsPath_ = (new File(directoryPath, defaultObservedBindPropsName)).getCanonicalPath();
					} catch (IOException e) {
						defaultObservedBindPropsPath_ = directoryPath + File.separatorChar + defaultObservedBindPropsName;
					}
				}
			}
			return defaultObservedBindPropsPath_;
		}
		else
			return valueOfOptionsFileForBindOption_;
	}
	
	/**
	 * True as soon as writeToFile starts, whether or not the write later succeeds.
	 */
	public boolean hasWriteBeenAttempted() {
		return null != didWriteSucceed_;
	}
	
	/**
	 * During writeToFile this also reports a failure until the write completes, because
	 * didWriteSucceed_ is false from the start of the attempt.
	 */
	public boolean isFailureDetected() {
		return (null != didWriteSucceed_ && !didWriteSucceed()) || 
			cannotGenerateObservedBindPropsBecauseDefaultInPureQueryXmlDirectoryClash_;	
	}
	
	/**
	 * Guards the unboxing of the Boolean so a null field reads as false instead of throwing.
	 */
	private boolean didWriteSucceed() {return null != didWriteSucceed_ && didWriteSucceed_;}

	
	/**
	 * Prefers the final outcome message; before one exists it builds a preliminary message that
	 * either names the path or, when the default directory is still undetermined, omits it.
	 */
	public String getMessageForPrintingObservedBindPropsPathAfterArtifact() {
		if(null != messageDescribingFinishedObservedBindPropsFile_)
			return messageDescribingFinishedObservedBindPropsFile_;
		String path = getObservedBindPropsPath();
		if(null != path) {
			return Messages.getText("MSG_CONFIGURE_OBSERVEDBINDPROPS_GENERATED_ARTIFACTINFO_NAME_KNOWN", 
					path,
					PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
					PossibleArgs.CONFIGURE_WARNING.externalOptionName(),
					commentPrefixWarning_);
		}
		else {
			//The path is not known yet when the default directory has not been determined
			return Messages.getText("MSG_CONFIGURE_OBSERVEDBINDPROPS_GENERATED_ARTIFACTINFO_NAME_UNKNOWN", 
					PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
					PossibleArgs.CONFIGURE_WARNING.externalOptionName(),
					commentPrefixWarning_);
		}
	}
	
	/**
	 * Valid only after an outcome has been recorded; calling it earlier throws with error code
	 * 11078.
	 */
	public String getMessageForPrintingObservedBindPropsPathAfterFileGenerated() {
		if(null == messageDescribingFinishedObservedBindPropsFile_)
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", messageDescribingFinishedObservedBindPropsFile_), null, 11078);
		else
			return messageDescribingFinishedObservedBindPropsFile_;
	}
	
	
	/**
	 * Must be called before writeToFile, which throws otherwise; after a clash or failure, later
	 * files are silently ignored. In default mode it derives the file's directory to check for a
	 * clash, then records the file's preference about special registers and queues its statement
	 * sets.
	 */
	public void addPureQueryXmlFile(String pureQueryXmlPath, XmlFileHelper xmlFileHelper, boolean userCaresAboutSpecialRegistersInThisFile) {
		
		if(hasWriteBeenAttempted())
			throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", "addPureQueryXmlFile(..)"), null, 11084);
		
		if(isFailureDetected()) 
			return;

		if(useDefaultObservedBindPropsPath_) {
			String directoryOfSpecifiedFile;
			try {
				File pureQueryXmlFile = new File(pureQueryXmlPath);
				// The parent of the canonical file is null for a root path, and an IOException
				// also leaves the directory null so the string fallback below handles both cases.
				directoryOfSpecifiedFile = pureQueryXmlFile.getCanonicalFile().getParent();
			} catch (IOException e) {
				directoryOfSpecifiedFile = null;
			} 
			
			// Fallback splits on the last separator; on platforms whose separator is not '/', a
			// forward slash also counts. For example, "app.pdqxml" gives ".", and "a/b\\c.xml" on
			// Windows cuts at the later of the two indexes, giving "a/b".
			if(null == directoryOfSpecifiedFile) {
				final int fileSeperator = pureQueryXmlPath.lastIndexOf(File.separatorChar);
				final int forwardSlash = ('/' == File.separatorChar ? -1 : pureQueryXmlPath.lastIndexOf('/'));
				if(-1 == forwardSlash && -1 == fileSeperator) 
					directoryOfSpecifiedFile = ".";
				else if(-1 == forwardSlash && -1 < fileSeperator)
					directoryOfSpecifiedFile = pureQueryXmlPath.substring(0, fileSeperator);
				else if(-1 == fileSeperator && -1 < forwardSlash)
					directoryOfSpecifiedFile = pureQueryXmlPath.substring(0, forwardSlash);
				else 
					directoryOfSpecifiedFile = pureQueryXmlPath.substring(0, Math.max(forwardSlash, fileSeperator)); 
			}
			// The first file fixes the directory; directories are compared as plain strings, so a
			// differing spelling of the same place also counts as a clash.
			if(null == defaultObservedBindPropsDirectory_) {
				defaultObservedBindPropsDirectory_ = directoryOfSpecifiedFile;
				pureQueryXmlPathUsedToDetermineDefaultObservedBindPropsDirectory_ = pureQueryXmlPath;
			} else if(!defaultObservedBindPropsDirectory_.equals(directoryOfSpecifiedFile)) {
				cannotGenerateObservedBindPropsBecauseDefaultInPureQueryXmlDirectoryClash_ = true;
				messageDescribingFinishedObservedBindPropsFile_ = Messages.getText(
						"MSG_CONFIGURE_OBSERVEDBINDPROPS_CANNOT_GENERATE_BECAUSE_DEFAULTINPUREQUERYXMLDIRECTORY_CLASH",  
						defaultObservedBindPropsName,
						pureQueryXmlPathUsedToDetermineDefaultObservedBindPropsDirectory_,
						pureQueryXmlPath,
						PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
						"DEFAULT_IN_PUREQUERYXML_DIRECTORY");
			}
		}//end if useDefaultObservedBindPropsPath
		
		
		// getElementsByTagName returns every matching descendant in document order, not just
		// direct children of the root.
		Element rootElement = xmlFileHelper.getRootElement();
		// A single file asking for special-register detail turns it on for the whole output.
		if(userCaresAboutSpecialRegistersInThisFile)
			userCaresAboutSpecialRegisters_ = true;
		
		NodeList statementSetElements =  rootElement.getElementsByTagName("statementSet");
		int numberOfStatementSetElements = statementSetElements.getLength();
		for(int ii=0; ii < numberOfStatementSetElements; ii++) {
			Element statementSetElement = (Element)statementSetElements.item(ii);
			// Each set keeps its source path and helper so its entry can be rendered later during
			// writeToFile.
			statementSets_.add(new InfoAboutStatementSet(pureQueryXmlPath, xmlFileHelper, statementSetElement));
		}
	}
	
	
	/**
	 * Synchronized so only one thread can make the single write attempt; concurrent callers see
	 * the stored message afterwards.
	 */
	public synchronized String writeToFile() {
		
		// Repeated calls, or calls after a directory clash, return the stored message without
		// touching the file.
		if(hasWriteBeenAttempted() || isFailureDetected())
			return messageDescribingFinishedObservedBindPropsFile_;
		
		// Marks the attempt before any I/O, so an exception anywhere below leaves the state as
		// failed.
		didWriteSucceed_ = false;
		
		// No added file opted in, so the default is per-file detail off.
		if(null == userCaresAboutSpecialRegisters_) {
			userCaresAboutSpecialRegisters_ = false; 
		}
		
		String observedBindPropsPathNotNull = null;
		PrintWriter printWriter;
		try {
			// Passing true ensures a path even if no XML file was added, falling back to the
			// current directory.
			observedBindPropsPathNotNull = getObservedBindPropsPath(true);
			try {
				File observedBindPropsFile = new File(observedBindPropsPathNotNull);
				// An existing file only triggers a logged warning (code 11080); it is still
				// overwritten.
				if(observedBindPropsFile.exists()) {
					WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("WARN_CONFIGURE_OBSERVEDBINDPROPS_FILE_ALREADY_EXISTS", PossibleArgs.OPTIONS_FILE_FORBIND, valueOfOptionsFileForBindOption_, observedBindPropsPathNotNull), 11080, this.getClass(), "writeToFile");
				}
			} catch (Throwable t) {
				//Any problem here is discovered when the file is opened for writing
			}
			// FileWriter truncates an existing file; if it cannot be opened, the failure message
			// is stored and didWriteSucceed_ stays false.
			printWriter = new PrintWriter(new BufferedWriter(new FileWriter(observedBindPropsPathNotNull)));
		} catch (Throwable t) {
			messageDescribingFinishedObservedBindPropsFile_ = getMessageForFailureToWriteObservedBindProps(observedBindPropsPathNotNull, t);
			return messageDescribingFinishedObservedBindPropsFile_;
		}

		// Shared by every entry written below; the flags it collects decide which optional legend
		// paragraphs appear and which summary message is chosen.
		WarningsIdentifiedByConfigureUtility warningsIdentifiedByConfigureUtility = new WarningsIdentifiedByConfigureUtility();
		try {
			try {
				// The same timestamp-and-build line is written at both the top and the bottom of
				// the file.
				final String currentTimeStamp = DateFormat.getDateTimeInstance().format(new Date());
				final String timestampAndBuildLine = getCommentLinePrefix(0) + Messages.getText("MSG_OBSERVEDBINDPROPS_TIMESTAMP_AND_BUILD", currentTimeStamp, DataVersion.getProductNameAndVersion());
				
				writeIntroToFile(printWriter, timestampAndBuildLine);
			
				//SR information is summarized in the default options unless the user asked for it per statement set
				final boolean includeSRInfoInStatementSets = userCaresAboutSpecialRegisters_;
				// The two flags are complements, so special-register detail appears either in the
				// default-options entry or in each statement-set entry, never both.
				final boolean includeSRInfoInDefaultOptions = !includeSRInfoInStatementSets;
				// Built from all collected sets, so it must run after every addPureQueryXmlFile
				// call.
				final InfoAboutStatementSet defaultOptions = InfoAboutStatementSet.constructDefaultOptions(statementSets_, includeSRInfoInDefaultOptions);
				printWriter.println();
				printWriter.println(defaultOptions.addStatementSetToObservedBindProps(warningsIdentifiedByConfigureUtility, includeSRInfoInDefaultOptions));
				
				for(InfoAboutStatementSet as : statementSets_) {
					printWriter.println();
					printWriter.println(as.addStatementSetToObservedBindProps(warningsIdentifiedByConfigureUtility, includeSRInfoInStatementSets));
				}
				
				printWriter.println();
				writeEndToFile(printWriter, timestampAndBuildLine, warningsIdentifiedByConfigureUtility);
				// Closed before the success message is built; the second close in the finally
				// block has no further effect on a PrintWriter.
				printWriter.flush();
				printWriter.close();
				messageDescribingFinishedObservedBindPropsFile_ = getMessageDescribingGeneratedObservedBindProps(observedBindPropsPathNotNull, warningsIdentifiedByConfigureUtility);
				// Success is recorded only after every section, including the legend, has been
				// written.
				didWriteSucceed_ = true;
			} catch (Throwable t) {
				// On failure the partial file receives a warning note with the wrapped exception;
				// errors while writing that note are ignored so the stored failure message
				// survives.
				didWriteSucceed_ = false;
				DataRuntimeException dre = getDataRuntimeExceptionForFailureToWriteObservedBindProps(observedBindPropsPathNotNull, t);
				messageDescribingFinishedObservedBindPropsFile_ = getMessageForFailureToWriteObservedBindProps(observedBindPropsPathNotNull, dre);
				try {
					printWriter.println();
					printWriter.println(commentLinePrefix_ + commentPrefixWarning_ + "  " + Messages.getText("MSG_CONFIGURE_OBSERVEDBINDPROPS_WRITE_FAILED"));
					printWriter.println(commentLinePrefix_ + Messages.getText("ERR_EXCEPTION_OCCURRED", dre.toString()));
				} catch (Throwable t2){}
			}
		} finally {
			try {
				// Always closes the writer, whatever happened above; exceptions from closing are
				// ignored.
				printWriter.close();
			} catch (Throwable t) {};
		}
		return messageDescribingFinishedObservedBindPropsFile_;
	}
	
	
	/**
	 * Chooses among three summaries: neither flag set; WARNING text found without the
	 * configure-warning option; and any case where the configure-warning option was found.
	 */
	private String getMessageDescribingGeneratedObservedBindProps(String observedBindPropsPathNotNull, WarningsIdentifiedByConfigureUtility warningsIdentifiedByConfigureUtility) {
		String messageDescribingFile;
		if(!warningsIdentifiedByConfigureUtility.foundConfigureWarningOption_ && !warningsIdentifiedByConfigureUtility.foundWARNINGText_) {
			messageDescribingFile = Messages.getText("MSG_CONFIGURE_OBSERVEDBINDPROPS_GENERATED_OVERALL_NO_CONFIGUREWARNING_NO_WARNING", 
					observedBindPropsPathNotNull, 
					PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName());
		} else if(!warningsIdentifiedByConfigureUtility.foundConfigureWarningOption_ && warningsIdentifiedByConfigureUtility.foundWARNINGText_) {
			messageDescribingFile = Messages.getText("MSG_CONFIGURE_OBSERVEDBINDPROPS_GENERATED_OVERALL_NO_CONFIGUREWARNING_YES_WARNING", 
					observedBindPropsPathNotNull, 
					PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
					commentPrefixWarning_);
		} else {
			messageDescribingFile = Messages.getText("MSG_CONFIGURE_OBSERVEDBINDPROPS_GENERATED_OVERALL_YES_CONFIGUREWARNING_YES_WARNING", 
					observedBindPropsPathNotNull, 
					PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
					PossibleArgs.CONFIGURE_WARNING.externalOptionName(),
					commentPrefixWarning_);
		}
		return messageDescribingFile;
	}
	
	
	/**
	 * Layout: outer border, timestamp, five intro paragraphs separated by "# " blank lines, then
	 * the inner border that precedes the entries.
	 */
	private void writeIntroToFile(PrintWriter printWriter, String timestampAndBuildLine) {
		final String blankLine = getCommentLinePrefix(0);
		
		printWriter.println(outsideBorder_);
		printWriter.println(blankLine);
		printWriter.println(timestampAndBuildLine);
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_INTRO_PARAGRAPH010", PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName()));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_INTRO_PARAGRAPH020"));

		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_INTRO_PARAGRAPH030", PossibleArgs.CONFIGURE_WARNING.externalOptionName(), commentPrefixWarning_));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_INTRO_PARAGRAPH040", "pureQuery Runtime", PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName()));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_INTRO_PARAGRAPH050"));
		printWriter.println(blankLine);
		printWriter.println(insideBorder_);
	}
	
	/**
	 * Writes the token legend mostly at indent levels 2 and 3, giving a hanging indent; the
	 * paragraphs about missing value ids and unrecognized special registers appear only when some
	 * entry reported them.
	 */
	private void writeEndToFile(PrintWriter printWriter, String timestampAndBuildLine, WarningsIdentifiedByConfigureUtility warningsIdentifiedByConfigureUtility) {
		final String blankLine = getCommentLinePrefix(0);
		
		printWriter.println(insideBorder_);
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH010"));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH020", PossibleArgs.CONFIGURE_WARNING.externalOptionName(), PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(), "pureQuery Runtime"));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH030", PossibleArgs.CONFIGURE_WARNING.externalOptionName()));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(1, 1, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH040", PossibleArgs.CONFIGURE_WARNING.externalOptionName()));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(0, 0, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH050"));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(1, 1, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH060"));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(1, 1, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH070", commentPrefixWarning_, commentPrefixInfo_));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(1, 1, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH080"));
		printWriter.println(blankLine);
		
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_CONFIGURESTATUS_FINAL", token_configureStatus_key_, "FINAL"));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_ISBINDABLE_FALSE", token_isBindable_key_, "false" ));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SQLGROUPEDBYSTRINGS", token_sqlGroupedByStrings_key_));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SQLGROUPEDBYJAVAPACKAGE", token_sqlGroupedByJavaPackage_key_));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SQLGROUPEDBYSPECIALREGISTERS_NOSRINFO", token_sqlGroupedBySpecialRegisters_key_, StatementBinderHelper.SQLGroupedBySpecialRegistersValues.NO_SRINFO.tokenInObservedBindProps_));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SQLGROUPEDBYSPECIALREGISTERS_NOTGROUPED", token_sqlGroupedBySpecialRegisters_key_, StatementBinderHelper.SQLGroupedBySpecialRegistersValues.NOT_GROUPED.tokenInObservedBindProps_));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SQLGROUPEDBYSPECIALREGISTERS_MULTISRINFO", token_sqlGroupedBySpecialRegisters_key_, StatementBinderHelper.SQLGroupedBySpecialRegistersValues.MULTI_SRINFO.tokenInObservedBindProps_  ));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SQLGROUPEDBYSPECIALREGISTERS_INCONSISTENTSRINFO", token_sqlGroupedBySpecialRegisters_key_, StatementBinderHelper.SQLGroupedBySpecialRegistersValues.INCONSISTENT_SRINFO.tokenInObservedBindProps_  ));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_INCREMENTALSPECIALREGVALUESPRESENT", token_incrementalSpecialRegValuesPresent_key_, "incrementalSpecialRegValuesUsed"));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_POSITIONEDUPDATESPECIALREGVALUEIDDIFFERS", token_positionedUpdateSpecialRegValueIdDiffers_key_));
		printWriter.println(blankLine);

		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(1, 1, "MSG_OBSERVEDBINDPROPS_END_PARAGRAPH090"));
		printWriter.println(blankLine);
		
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SPECIALREGVALUEID", token_specialRegValueId_key_));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SPECIALREGVALUEID_NONE", token_specialRegValueId_none_key_value));
		
		// Set only if some entry wrote the missing-value-id token, so the legend explains only
		// tokens that actually appear.
		if(warningsIdentifiedByConfigureUtility.foundMissingSpecialRegValueId_) {
			printWriter.println(blankLine);
			printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_MISSINGSPECIALREGVALUEID", token_missingSpecialRegValueId_key_));
		}

		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_MINIMUMDIVIDESCALE", token_minimumDivideScale_key_, "CURRENT PRECISION"));
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_SQLID", token_sqlid_key_, "CURRENT SQLID", "CURRENT SCHEMA"));
		
		if(warningsIdentifiedByConfigureUtility.foundUnrecognizedSpecialRegisters_) {
			printWriter.println(blankLine);
			printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_UNRECOGNIZEDSPECIALREGISTERS", token_unrecognizedSpecialRegisters_key_, "IBM InfoSphere Optim pureQuery Runtime"));
		}
		printWriter.println(blankLine);
		printWriter.println(getMultiLineMessageForObservedBindPropsFile_messageLabel(2, 3, "MSG_OBSERVEDBINDPROPS_END_TOKEN_UNTRACKEDSET", token_untrackedSet_key_));
		printWriter.println(blankLine);
		printWriter.println(timestampAndBuildLine);
		printWriter.println(blankLine);
		printWriter.println(outsideBorder_);
	}
		
	/**
	 * The exception's text is appended after the base message; non-DataRuntimeException causes are
	 * first wrapped (code 11081) so the appended text is the standard unable-to-write message.
	 */
	private String getMessageForFailureToWriteObservedBindProps(String observedBindPropsPathNotNull, Throwable t) {
		String message = Messages.getText("ERR_UNABLE_TO_WRITE_OBSERVEDBINDPROPS", PossibleArgs.OPTIONS_FILE_FORBIND, valueOfOptionsFileForBindOption_,  observedBindPropsPathNotNull);
		if(null != t) {
			if(!(t instanceof DataRuntimeException))
				t = getDataRuntimeExceptionForFailureToWriteObservedBindProps(observedBindPropsPathNotNull, t);
			message += "  "+t.getMessage();
		}
		return message;
	}
	
	/**
	 * Returns null for a null cause, which lets callers pass an optional throwable.
	 */
	private DataRuntimeException getDataRuntimeExceptionForFailureToWriteObservedBindProps(String observedBindPropsPathNotNull, Throwable t) {
		if(null == t)
			return null;
		else {
			return ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNABLE_TO_WRITE_TO_FILE", ConfigureImpl.utilityName_, observedBindPropsPathNotNull), t, 11081);
		}
	}
	
	
	/**
	 * Resolves the message label with its parameters, then formats it as prefixed comment lines.
	 */
	public static String getMultiLineMessageForObservedBindPropsFile_messageLabel(int indentLevelFirstLine, int indentLevelAllLinesButFirst, String messageLabelInMessagesClass, Object... parameters) {
		String messageText = Messages.getText(messageLabelInMessagesClass, parameters);
		return getMultiLineMessageForObservedBindPropsFile_messageText(indentLevelFirstLine, indentLevelAllLinesButFirst, messageText);
	}
	
	/**
	 * Gives the first line and the continuation lines separate prefixes, e.g. levels 2 and 3
	 * indent continuation lines one step deeper than the first.
	 */
	public static String getMultiLineMessageForObservedBindPropsFile_messageText(int indentLevelFirstLine, int indentLevelAllLinesButFirst, String messageText) {
		final String prefixOnFirstLine = getCommentLinePrefix(indentLevelFirstLine);
		final String prefixOnEveryLineFromTwoThroughEnd = getCommentLinePrefix(indentLevelAllLinesButFirst);
		return Messages.getMultiLine(messageText, prefixOnFirstLine, prefixOnEveryLineFromTwoThroughEnd, true, 80);
	}
	
	/**
	 * Levels 0 to 4 are built directly; other values loop, and a negative level loops zero times
	 * and yields the bare "# ". For example, level 2 gives "# " followed by eight spaces.
	 */
	public static String getCommentLinePrefix(int indentLevel) {
		switch (indentLevel) {
		case 0:
			return commentLinePrefix_;
		case 1:
			return commentLinePrefix_ + indent_;
		case 2:
			return commentLinePrefix_ + indent_ + indent_;			
		case 3:
			return commentLinePrefix_ + indent_ + indent_ + indent_;			
		case 4:
			return commentLinePrefix_ + indent_ + indent_ + indent_ + indent_;			
		default:
			String prefixToUse = commentLinePrefix_;
			for(int ii = 0; ii < indentLevel; ii++)
				prefixToUse += indent_;
			return prefixToUse;
		}
	}
	
	/**
	 * Example: ("specialRegValueId", "NONE") gives "specialRegValueId(NONE)"; a null value yields
	 * the bare key.
	 */
	protected static String getTokenInObservedBindPropsFormat(String textKey, String textValue) {
		String token = textKey;
		if(null != textValue) {
			token += '(' + textValue + ')'; 
		}
		return token;
	}	

	/**
	 * Appends the token to the caller's builder, prefixed by a space when it follows earlier
	 * tokens on the same line.
	 */
	protected static void addTokenInObservedBindPropsFormat(StringBuilder observedBindPropsComment, String textKey, String textValue, boolean precedeWithSpace) {
		if(precedeWithSpace)
			observedBindPropsComment.append(' ');
		observedBindPropsComment.append(getTokenInObservedBindPropsFormat(textKey, textValue));
	}
}
