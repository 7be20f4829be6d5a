/*
 * Runs a command-line utility over one or more artifacts, each paired with its options, and
 * reports per-artifact and summary results to a PrintWriter and the tools logger. mainImpl prints
 * product information and hands the arguments to processAll, which parses the command line and
 * expands it into artifact option sets. For each set, processAll calls
 * processSingleArtifactAndPrintResult, which invokes the subclass's processSingleArtifact and then
 * the print method chosen by the result type. Results accumulate in UtilityResults, whose counts
 * drive both the summary printed by printResults and the exit code returned by mainImpl. Nearly
 * every message is chosen by switching on the Tool given to the constructor, and a tool without a
 * case in a given switch gets an exception instead of a message. When a subclass supplies
 * document_ and interfaceElement_, exceptions are also recorded as XML, and the GENERATOR summary
 * can be written to summaryLogFileName_.
 */
package com.ibm.pdq.tools.internal;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.GenerationException;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.ManageRepository;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.Help;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs.PredefinedOptionValues;
import com.ibm.pdq.tools.internal.repository.ManageRepositoryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for a tool
 */
public abstract class PureQueryUtility {
	
	/**
	 * Exit codes returned by mainImpl through UtilityResults.getReturnValue. Larger values mean
	 * worse outcomes (0 < 31 < 63 < 127 < 255), and getReturnValue returns the worst one that
	 * applies, testing FAILURE first and SUCCESS last.
	 */
	public static final int RESULT_SUCCESS_ = 0;
	public static final int RESULT_MR_SKIP_ = 31;
	public static final int RESULT_COMPLETED_WITH_WARNINGS_ = 63;
	public static final int RESULT_COMPLETED_WITH_ERRORS_ = 127;
	public static final int RESULT_FAILURE_ = 255;

	/**
	 * Selects the tool-specific branch in every message switch in this class. A Tool value with no
	 * case in a given switch reaches that switch's default, which throws a DataRuntimeException.
	 */
	protected final Tool tool_;
	/**
	 * Passed unchanged to both OptionsProcessor calls in processAll, which build the option sets
	 * for this utility.
	 */
	protected final boolean utilityWillCreateADatabaseConnection_;
	/**
	 * All console output, including every stack trace printed by this class, goes through this
	 * writer; the constructor never leaves it null.
	 */
	protected final PrintWriter printWriter_;
	
	public static final String packageVersionAuto_ = "AUTO";
	
	public static final String optionsFileForBindDefaultInPureQueryXmlDirectory_ = "DEFAULT_IN_PUREQUERYXML_DIRECTORY";
	
	/**
	 * True only while mainImpl is running. processAll checks it so that the logger cleanup runs
	 * once, in mainImpl's finally block, and is not repeated in processAll's own finally block.
	 */
	protected boolean calledMainMethod_ = false;
	
	/**
	 * When non-null and the tool is GENERATOR, printResults opens this path and serializes
	 * document_ into it; null turns that file output off.
	 */
	protected String summaryLogFileName_ = null;
	
	/**
	 * DOM summary built by subclasses. All four fields start null, and while document_ is null,
	 * printException records nothing and the GENERATOR branch of printResults writes no XML.
	 */
	protected Document document_ = null;
	protected Element rootElement_ = null;
	/**
	 * Parent for the exception elements added by printException. printException appends to it
	 * whenever document_ is non-null, so a subclass that sets document_ must set this as well.
	 */
	protected Element interfaceElement_ = null;
	/**
	 * Holds the element most recently created by printException; each call replaces it with a new
	 * element.
	 */
	protected Element exceptionElement = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param tool Tool variable to refer to the current tool
	 * @param utilityWillCreateADatabaseConnection specifies whether this tool uses a database connection
	 * @param printWriter printWriter that will be used for console output (if non-null)
	 */
	protected PureQueryUtility(Tool tool, boolean utilityWillCreateADatabaseConnection, PrintWriter printWriter) {
		tool_ = tool;
		utilityWillCreateADatabaseConnection_ = utilityWillCreateADatabaseConnection;
		// Falls back to standard output with autoflush enabled, so each println issued by
		// printMessageLineAndLog reaches the console at once.
		printWriter_ = (null != printWriter) ? printWriter : new PrintWriter(System.out, true);
	}
	
	/**
	 * Runs the tool and returns its exit value
	 * 
	 * @return status int number
	 */
	public int mainImpl(String[] args) {
		int exitValue;
		
		// Set before processAll runs so that processAll's finally block skips the logger cleanup,
		// which this method's own finally block performs instead.
		calledMainMethod_ = true;
		
		try {
			Configuration.printProductNameAndCopyrightInformation(printWriter_);
			UtilityResults utilityResults = processAll(args);
			// Passing false means COMPLETED_WITH_WARNINGS results do not affect the exit code: a
			// run whose worst result is a warning returns RESULT_SUCCESS_, or RESULT_MR_SKIP_ when
			// some result is MR_SKIP.
			exitValue = utilityResults.getReturnValue(false);
		} catch (Throwable t) {
			// Logging sits in its own try block so that a failure inside the logger is only
			// printed, and the original throwable is still reported to the console below.
			try {
				if (null != ToolsLogger.getLogger()) {
					ToolsLogger.getLogger().log(Level.SEVERE, t.getMessage());
				}
			} catch (Exception e2) {
				e2.printStackTrace(printWriter_);
			}
			// The message is printed to the console and logged at INFO, and then the stack trace
			// is printed to the same writer.
			printMessageLineAndLog(t.getMessage());
			t.printStackTrace(printWriter_);
			// Any throwable that escapes processAll, Errors included, yields RESULT_FAILURE_ (255)
			// instead of propagating out of mainImpl.
			exitValue = RESULT_FAILURE_;		
		} finally {
			try {
				// Runs on every exit path. Its own catch keeps a cleanup failure from replacing
				// the exit value that has already been chosen.
				ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog((Connection) null);
			} catch (Throwable e2) {
				e2.printStackTrace(printWriter_);
			}
			// Reset so that a later direct call to processAll, made outside mainImpl, performs its
			// own logger cleanup again.
			calledMainMethod_ = false;
		}
		
		return exitValue;		
	}
	
	/**
	 * @return the name of the current utility (no spaces)
	 */
	public abstract String getUtilityName();
	
	
	/**
	 * Masks the values of options that must not be shown (for example, '-password secret' --> '-password *****')
	 * in the sun.java.command system property.
	 */
	public static void hidePasswordInSystemProps() {
		// Records whether the trailing space has been added, so that later matching options do not
		// append further spaces.
		boolean addedSpaceToCommandProp = false;
		
		String commandProp = System.getProperty("sun.java.command");
		// Nothing is changed when the property is absent or empty.
		if (null != commandProp && 0 < commandProp.length()) {
			String commandPropLowerCase = commandProp.toLowerCase();
			
			// Each maskable option is handled in turn. The lowercase copy is used only to detect
			// presence, while each replacement runs on the current, possibly already masked,
			// string.
			for (PossibleArgs arg : PossibleArgs.getAllOptionsWhichMaskUserValueInOutput()) {
				int start = commandPropLowerCase.indexOf(arg.externalOptionName().toLowerCase());
				if (start > -1) {
					// The space is appended before the first replacement so that an option ending
					// the command string is still followed by whitespace, which the pattern below
					// needs in order to match and mask it.
					if (!addedSpaceToCommandProp) {
						// A single trailing space is appended before the first replacement
						commandProp += " ";
						addedSpaceToCommandProp = true;
					}
					
					// Assume the value is the next token
					String regEx = arg.externalOptionNameWithoutDash() + "[ \t\n]+[^ ]*";
					String replace = arg.externalOptionNameWithoutDash() + " *****";
					// replaceAll masks every occurrence, so an option given twice has both of its
					// values hidden.
					commandProp = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE).matcher(commandProp).replaceAll(replace);
				}
				
				// The property is written back once per maskable option, inside the loop, so after
				// the loop it holds the result of all replacements. Options that were not found
				// write back the unchanged value.
				System.setProperty("sun.java.command", commandProp);
			}
		}
	}
	
	
	/**
	 * Creates and processes the artifact options sets, then finishes processing, cleans up the environment and prints the results summary
	 * @param args arguments for the processing operation
	 */
	public UtilityResults processAll(String[] args) {
		// Starts with every result count at zero. This one object collects the per-artifact
		// results and the general-failure flag, and it is returned even when processing throws.
		UtilityResults utilityResults = new UtilityResults();
		ArtifactOptionsSet[] artifactOptionsSets = null;
		ArtifactOptionsSet commandLineArtifactOptionsSet = null;
		
		try {
			
			// Parses only the command-line options into a single set. That set decides between
			// help, an early options failure and full processing.
			commandLineArtifactOptionsSet = OptionsProcessor.getArtifactOptionsSetAndConfigureLogger(tool_, args, OptionsProcessor.TypeOfOptions.COMMAND_LINE, null, utilityWillCreateADatabaseConnection_);
			
			// Help leaves artifactOptionsSets null, so printResults prints no summary and the exit
			// value stays RESULT_SUCCESS_.
			if (commandLineArtifactOptionsSet.isHelpRequested()) {
				Help.displayHelp(tool_, printWriter_);
			} else if (!commandLineArtifactOptionsSet.checkIfOptionsAreValidAndLogWarningsForOptionsThatWillBeIgnored()) {
				// An invalid command line marks a general failure without processing any artifact.
				// printFailure gets the single command-line set, and the exit value becomes
				// RESULT_FAILURE_.
				utilityResults.generalFailure = true;
				printFailure(null, null, commandLineArtifactOptionsSet);
			} else {
				
				// Expands the command-line set into the full list of per-artifact option sets.
				// From here on artifactOptionsSets is non-null, which is what allows printResults
				// to print a summary.
				artifactOptionsSets = OptionsProcessor.getAllArtifactOptionsSetsAndConfigureLogger(commandLineArtifactOptionsSet, utilityWillCreateADatabaseConnection_, null, null);
				
				// Passed to each artifact so the subclass can tell whether this artifact is the
				// only one in the run.
				boolean onlyOneArtifactBeingProcessed = (1 == artifactOptionsSets.length) ? true : false;
				
				for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSets) {
					// throwExceptions is false, so each artifact's failure is recorded in its
					// result instead of ending the loop, and later artifacts are still processed.
					UtilityResult utilityResult = processSingleArtifactAndPrintResult(artifactOptionsSet, false, onlyOneArtifactBeingProcessed);
					utilityResults.addResult(utilityResult);
				}
			}
		} catch (DataRuntimeException e) {
			// A failure outside per-artifact processing, such as while expanding options, sets
			// generalFailure. artifactOptionsSets may still be null here; printFailure then gets a
			// null array and prints the tool's generic failure message.
			utilityResults.generalFailure = true;
			// DataRuntimeExceptions go to printFailure unchanged, so their own message and stack
			// trace are shown.
			printFailure(e, null, artifactOptionsSets);
		} catch (Throwable t) {
			utilityResults.generalFailure = true;
			// Throwables of other kinds are wrapped, so that printFailure treats both cases the
			// same way.
			DataRuntimeException e = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(getMessageForFailure(artifactOptionsSets), t, 10777);
			printFailure(e, null, artifactOptionsSets);
		} finally {
			try {
				// Each finishing step has its own try block: subclass cleanup, summary, flush and
				// logger cleanup. A failure in one step is printed, and the remaining steps still
				// run.
				finishProcessingAndCleanupEnvironment(artifactOptionsSets, utilityResults);
			} catch (Throwable e) {
				printHorizontalLine();
				// A failing subclass hook is reported after a separator line, with a dedicated
				// message that names the utility.
				printMessageLineAndLog(Messages.getText("ERR_FINISHPROCESSING_OR_ENVIRONMENTCLEANUP", getUtilityName()));
				e.printStackTrace(printWriter_);
			}
			
			try {
				// Runs after the subclass's finishing hook, so anything that hook adds to
				// utilityResults, such as messagesToPrint, appears in the summary.
				printResults(utilityResults, artifactOptionsSets);
			} catch (Throwable t2) {
				// If the summary cannot be printed, the tool's failure message is shown instead.
				// The returned results, and so the exit value, are left unchanged.
				printMessageLineAndLog(getMessageForFailure(artifactOptionsSets));
				t2.printStackTrace(printWriter_);
			}
			
			try {
				printWriter_.flush();
			} catch (Throwable t2) {
				printMessageLineAndLog(getMessageForFailure(artifactOptionsSets));
				t2.printStackTrace(printWriter_);
			}
			
			try {
				// Runs only when processAll was called directly and not through mainImpl; mainImpl
				// performs this cleanup itself after processAll returns.
				if (!calledMainMethod_) {
					ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog((Connection) null);
				}
			} catch (Throwable e) {
				e.printStackTrace(printWriter_);
			}
		}
		
		return utilityResults;
	}
	
	
	/**
	 * Override this method to do any necessary processing and environment cleanup after all artifacts have been processed.
	 * 
	 * @param utilityResults the results for the complete call
	 * 
	 */
	protected void finishProcessingAndCleanupEnvironment(ArtifactOptionsSet[] artifactOptionsSets, @SuppressWarnings("unused") UtilityResults utilityResults) throws Exception { }

	/**
	 * Performs the action for a single artifact and prints the result for this artifact, but no summary.
	 * 
	 * @param artifactOptionsSet the artifact and options.
	 * @param throwExceptions whether to throw an exception if an exception occurred or the result contains failures
	 * @param onlyOneArtifactBeingProcessed whether only one artifact is being processed
	 * @return results of this artifacts processing
	 */
	protected UtilityResult processSingleArtifactAndPrintResult(ArtifactOptionsSet artifactOptionsSet, boolean throwExceptions, boolean onlyOneArtifactBeingProcessed) {
		// Starts as FAILURE so that the outer catch still reports a failure if printing the header
		// throws before any result is assigned.
		UtilityResult utilityResult = new UtilityResult(UtilityResultType.FAILURE);
		DataRuntimeException thrownDataRuntimeException = null;
		
		try {
			printHorizontalLine();
			printSingleArtifactStart(artifactOptionsSet);
			
			// A wrong artifact type is a SKIP, not a failure, so it does not change the exit code.
			// The reason text comes from getMessageForWrongArtifactType.
			if (!artifactOptionsSet.isArtifactToProcessValidForThisTool()) {
				utilityResult = new UtilityResult(UtilityResultType.SKIP);
				utilityResult.reason = getMessageForWrongArtifactType(tool_);
			} else if (!artifactOptionsSet.checkIfOptionsAreValidAndLogWarningsForOptionsThatWillBeIgnored()) {
				// Options are checked again for each artifact because every set carries its own
				// options. Invalid ones fail only this artifact, with the options error text as
				// the reason.
				utilityResult = new UtilityResult(UtilityResultType.FAILURE);
				utilityResult.reason = artifactOptionsSet.getErrorMessages(false, false, artifactOptionsSet.getArtifactName());
			} else {
				
				try {
					printMessageLineAndLog(Messages.getText("MSG_STARTING_TO_PROCESS_OPTIONS", artifactOptionsSet.getAllOptionsAndArtifactsAsString(false)));
					logSingleArtifactStartOrEnd(true, artifactOptionsSet);
					
					// recordOptionsAndArtifactsUsed(true) is called just before the subclass call
					// and (false) just after. The finally block repeats the false call, so it also
					// happens when processSingleArtifact throws.
					artifactOptionsSet.recordOptionsAndArtifactsUsed(true);
					utilityResult = processSingleArtifact(artifactOptionsSet, onlyOneArtifactBeingProcessed);
					artifactOptionsSet.recordOptionsAndArtifactsUsed(false);
					
					// The end line is logged only when processSingleArtifact returned normally.
					logSingleArtifactStartOrEnd(false, artifactOptionsSet);
				} catch (DataRuntimeException e) {
					utilityResult = new UtilityResult(UtilityResultType.FAILURE);
					
					// Only DataRuntimeExceptions are added to the XML summary. Either kind of
					// exception is kept, so that printFailure below prints its stack trace.
					printException(e);
					thrownDataRuntimeException = e;
				} catch (Throwable t) {
					utilityResult = new UtilityResult(UtilityResultType.FAILURE);
					// Other throwables are wrapped with the tool's failure message, and the
					// wrapped exception reaches printFailure through the FAILURE case below.
					thrownDataRuntimeException = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(getMessageForFailure(artifactOptionsSet), t, 10800);
				} finally {
					artifactOptionsSet.recordOptionsAndArtifactsUsed(false);
				}
			}
			
			// Chooses the printer for the result type. SKIP and MR_SKIP share printSkipped, and
			// only FAILURE receives the thrown exception.
			switch (utilityResult.utilityResultType) {
				case SUCCESS:
					printSuccess(artifactOptionsSet, utilityResult);
					break;
				case COMPLETED_WITH_WARNINGS:
					printCompletedWithWarnings(artifactOptionsSet, utilityResult);
					break;
				case COMPLETED_WITH_ERRORS:
					printCompletedWithErrors(artifactOptionsSet, utilityResult);
					break;
				case FAILURE:
					// An exception, if present, is printed here together with the failure text. A
					// FAILURE returned without an exception shows only its reason and messages.
					printFailure(thrownDataRuntimeException, utilityResult, artifactOptionsSet);
					break;
				case SKIP:
				case MR_SKIP:
					printSkipped(artifactOptionsSet, utilityResult);
					break;
				default:
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool_), null, 10801);
			}
			
			// Subclasses can override printShowDetails. It runs after the result message, for
			// every result type, skips and failures included.
			if (artifactOptionsSet.getOptionValueBoolean(PossibleArgs.SHOW_DETAILS)) {
				printShowDetails(artifactOptionsSet, utilityResult);
			}
		} catch (Throwable t) {
			// Reached when printing itself throws. The result is forced to FAILURE even if
			// processing succeeded, so the exit code reflects the reporting error.
			utilityResult.utilityResultType = UtilityResultType.FAILURE;
			// Wrapping any throwable as a DataRuntimeException lets the throwExceptions path below
			// rethrow it with a single type.
			thrownDataRuntimeException = (t instanceof DataRuntimeException) ? (DataRuntimeException) t : ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_GENERAL_ERROR"), t, 10812);
			printMessageLineAndLog("");
			thrownDataRuntimeException.printStackTrace(printWriter_);
		}
		
		// With throwExceptions, a caught exception is rethrown as is. A result with no exception
		// but with COMPLETED_WITH_ERRORS or FAILURE becomes a new exception. processAll passes
		// false, so it only ever receives results.
		if (throwExceptions) {
			if (null != thrownDataRuntimeException) {
				throw thrownDataRuntimeException;
			} else if (!utilityResult.noFailures()) {
				String message = getMessageForFailure(artifactOptionsSet);
				String reason = (null != utilityResult.reason) ? utilityResult.reason : "";		// utilityResult.reason has a detailed error message
				// The message names what was attempted and the reason explains why, separated by
				// two spaces. With no reason, the message is still followed by those two spaces.
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(message + "  " + reason, null, 10811);
			}
		}
		
		return utilityResult;
	}
	
	
	// Records the exception details, including the sqlState and sqlCode, in the summary document if one is being built
	public void printException(DataRuntimeException e) {
		// Only a GenerationException carries an SQL statement; for other exceptions no
		// sqlStatement child is written.
		String sqlStmt = null;
		
		if (e instanceof GenerationException){
			sqlStmt = ((GenerationException) e).getSqlStmt();
		}
			
		// Without a summary document nothing is recorded. With one, each call adds a new exception
		// element under interfaceElement_.
		if (document_ != null){
			exceptionElement = document_.createElement("exception");
			
			// sqlCode and sqlState attributes are written only when the exception supplies them,
			// so readers of the XML must treat both as optional.
			if (e.getErrorCode() != null){
				exceptionElement.setAttribute("sqlCode", e.getErrorCode().toString());
			}
			
			if (e.getSQLState() != null){
				exceptionElement.setAttribute("sqlState", e.getSQLState());
			}
			
			// The message child is added for every recorded exception and holds the exception's
			// getMessage text.
			Element sqlMessageElement = document_.createElement("message");
			sqlMessageElement.setTextContent(e.getMessage());
			exceptionElement.appendChild(sqlMessageElement);
			
			if (sqlStmt != null){
				Element sqlStmtElement = document_.createElement("sqlStatement");
				sqlStmtElement.setTextContent(sqlStmt);	
				exceptionElement.appendChild(sqlStmtElement);
			}
			
			// Only the message of the next exception is kept, as a causedBy attribute; deeper
			// chained exceptions are not recorded.
			if (e.getNextException() != null){
				exceptionElement.setAttribute("causedBy", e.getNextException().getMessage());
			}
			
			// Attached under interfaceElement_ as it stands at the time of the call, so the
			// exception is grouped with whatever element the subclass has made current.
			interfaceElement_.appendChild(exceptionElement);
		}
		
	}
	
	/**
	 * Returns the result of the tool-specific task (e.g. binder).
	 * 
	 * @param artifactOptionsSet the artifactOptionsSet to process
	 * @param onlyOneArtifactBeingProcessed whether only one artifact is being processed
	 * @return result of this artifact's processing
	 */
	protected abstract UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet, boolean onlyOneArtifactBeingProcessed) throws Exception;
	
	/**
	 * Writes start and end details to the log file for this artifact
	 * 
	 * @param isStartMessage whether this is for the start message (false means end message)
	 * @param artifactOptionsSet the artifactOptionsSet being processed
	 */
	private void logSingleArtifactStartOrEnd(boolean isStartMessage, ArtifactOptionsSet artifactOptionsSet) {
		String message;
		String artifactName = null;
		PossibleArgs artifactType = null;
		String requestedBasePackageName = null;
		
		if (null != artifactOptionsSet) {
			artifactType = artifactOptionsSet.getArtifactType();
			requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
			artifactName = artifactOptionsSet.getArtifactName();
		}
			
		// Builds the log-only start or end line for the current tool and writes it at FINE, so it
		// appears in the log but not on the console.
		switch (tool_) {
			case GENERATOR:
				message = (isStartMessage) ? ("generating: " + artifactName) : ("generation complete: " + artifactName);
				break;
			case CONFIGURE:
				message = (isStartMessage) ? ("configuring: " + artifactName) : ("configure complete: " + artifactName);
				break;
			case VALIDATOR:
				message = (isStartMessage) ? ("validating: " + artifactName) : ("validation complete: " + artifactName);
				break;
			case BINDER:
			{
				String requestedBasePackageName2 = requestedBasePackageName;
				// For BINDER, verifying packages takes precedence. When VERIFY_PACKAGES is
				// present, GENERATE_DBRM is not read at all.
				boolean verifyPackages = artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.VERIFY_PACKAGES);
				boolean generateDBRM = (verifyPackages) ? false : artifactOptionsSet.getOptionValueBoolean(PossibleArgs.GENERATE_DBRM);
				
				if (verifyPackages) {
					message = (isStartMessage) ? ((null != requestedBasePackageName2) 
							? ("begin verifying the packages associated with the statement set '" + requestedBasePackageName + "' in '" + artifactName + "'") : 
							("begin verifying the packages associated with: '" + artifactName + "'")) 
							: ((null != requestedBasePackageName2) 
							? ("completed verifying the packages associated with the statement set '" + requestedBasePackageName + "' in '" + artifactName + "'") : 
							("completed verifying the packages associated with: '" + artifactName + "'"));
				} else if (generateDBRM) {
					message = (isStartMessage) ? ((null != requestedBasePackageName2) 
							? ("begin generating DBRM: " + artifactName) : ("begin generating DBRM: " + artifactName)) 
							: ((null != requestedBasePackageName2) 
							? ("completed generating DBRMs: " + artifactName) : ("completed generating DBRMs: " + artifactName));
				} else {
					// For a pureQueryXml artifact, the message names the statement set when one
					// was requested. For interfaces and other artifact types, the statement set
					// does not change the text.
					if (PossibleArgs.PUREQUERY_XML_FILE == artifactType) {
						message = (isStartMessage) ? ((null != requestedBasePackageName2) 
								? (Messages.getText("MSG_BEGIN_BIND_STATEMENTSET", requestedBasePackageName, artifactName)) : 
									(Messages.getText("MSG_BIND_PUREQUERYXML_BEGIN", artifactName))) 
								: ((null != requestedBasePackageName2) 
								? (Messages.getText("MSG_COMPLETED_STATEMENTSET", requestedBasePackageName, artifactName)) : 
									(Messages.getText("MSG_COMPLETED_BIND", artifactName)));
					} else if (PossibleArgs.INTERFACE == artifactType) {
						message = (isStartMessage) ? (Messages.getText("MSG_BIND_INTERFACE_BEGIN", artifactName)) 
								: (Messages.getText("MSG_COMPLETED_BIND", artifactName));
					} else {
						message = (isStartMessage) ? ((null != requestedBasePackageName2) 
								? ("begin binding: " + artifactName) : ("begin binding: " + artifactName)) 
								: ((null != requestedBasePackageName2) 
								? ("completed binding: " + artifactName) : ("completed binding: " + artifactName));
					}
				}
				break;
			}
			case MERGE:
				message = (isStartMessage) ? ("Merging the input files to create the output file: " + artifactName) : 
					("Merge complete. Merged file contents written to " + artifactName);
				break;
			case GENERATE_PUREQUERYXML:
				message = (isStartMessage) ? ("Starting to generate the pureQueryXml file: " + artifactName) : 
					("Finished generating the pureQueryXml file:" + artifactName);
				break;
			case MANAGE_REPOSITORY:
			{
				// MANAGE_REPOSITORY logs the list of actions instead of the artifact name. The
				// list is joined by getStringFromSet, so two actions named a and b give 'a, b'.
				String actionsList = getStringFromSet(ManageRepositoryImpl.getActionNames(artifactOptionsSet));
				message = (isStartMessage) ? ("The " +  ManageRepository.class.getSimpleName() + " utility is starting to perform the following action(s): " + actionsList) : 
					("The " + ManageRepository.class.getSimpleName() + " utility finished performing the following action(s): " + actionsList);
				break;
			}
			case METADATAREPLACER:
				message = (isStartMessage) ? ("replacing identifiers in: " + artifactName) : 
					("Finished replacing identifiers in: " + artifactName);
				break;
			// An unlisted tool throws here. The throw happens inside the try of
			// processSingleArtifactAndPrintResult, so the artifact is counted as a FAILURE before
			// processSingleArtifact runs.
			default:
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool_), null, 10802);
		}
		
		ToolsLogger.getLogger().log(Level.FINE, message);
	}
	
	
	/**
	 * Prints the horizontal line before printing details for the next artifact
	 */
	protected void printHorizontalLine() {
		// A blank line, a line of '=' characters and another blank line, each also logged at INFO.
		// Used to separate artifacts and to open the summary.
		String horizontalLine_ = "================================================================================";
		printMessageLineAndLog("");
		printMessageLineAndLog(horizontalLine_);
		printMessageLineAndLog("");
	}
	
	/**
	 * Prints the starting message for this artifact
	 * 
	 * @param artifactOptionsSet the artifactOptionsSet
	 */
	private void printSingleArtifactStart(ArtifactOptionsSet artifactOptionsSet) {
		String artifactName = null;
		PossibleArgs artifactType = null;
		PossibleArgs.PredefinedOptionValues verifyPackages = null;
		boolean generateDBRM = false;
		String requestedBasePackageName = null;

		// Options are read only when a set is given. With null, the method still reaches the
		// switch, and only BINDER uses these values.
		if (null != artifactOptionsSet) {
			artifactName = artifactOptionsSet.getArtifactName();
			artifactType = artifactOptionsSet.getArtifactType();
			verifyPackages = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.VERIFY_PACKAGES);
			generateDBRM = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.GENERATE_DBRM);
			requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
		}
		
		String message = null;
		// Only BINDER prints a start line on the console. Every other tool takes the default
		// branch, leaves message null and prints nothing.
		switch (tool_) {
			case BINDER:
				// VERIFY_PACKAGES takes precedence over GENERATE_DBRM. DETAIL and SUMMARY each
				// choose a message with or without the statement set, and any other value of
				// VERIFY_PACKAGES throws.
				if (PossibleArgs.PredefinedOptionValues.DETAIL == verifyPackages) {
					message = (null != requestedBasePackageName) ? (Messages.getText("MSG_START_BIND_VERIFY_DETAIL_STATEMENTSET", requestedBasePackageName, artifactName)) : 
						(Messages.getText("MSG_VERIFY_PKG_DETAIL", artifactName));
				} else if (PossibleArgs.PredefinedOptionValues.SUMMARY == verifyPackages) {
					message = (null != requestedBasePackageName) ? (Messages.getText("MSG_START_BIND_VERIFY_SUMMARY_STATEMENTSET", requestedBasePackageName, artifactName)) : 
						(Messages.getText("MSG_VERIFY_PKG_SUMMARY", artifactName));
				} else if (null != verifyPackages) {
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", verifyPackages), null, 10803);
				}
				else if (generateDBRM) {
					// DBRM generation prints a fixed start message that names neither the artifact
					// nor the statement set.
					message = Messages.getText("MSG_DBRM_START");
				} else {
					if (PossibleArgs.PUREQUERY_XML_FILE == artifactType) {
						message = (null != requestedBasePackageName) ? (Messages.getText("MSG_BEGIN_BIND_STATEMENTSET", requestedBasePackageName, artifactName)) : 
							(Messages.getText("MSG_BIND_PUREQUERYXML_BEGIN", artifactName));
					} else {
						message = Messages.getText("MSG_BEGIN_BIND_ARTIFACT2", artifactName);
					}
				}
				break;
			default:
				break;
		}

		// The trailing blank line separates the start message from whatever processing prints
		// next.
		if (null != message) {
			printMessageLineAndLog(message);
			printMessageLineAndLog("");
		}
	}
	
	
	/**
	 * Prints the summary information for the current artifact since it was skipped.
	 * 
	 * @param artifactOptionsSet the artifactOptionsSet
	 * @param utilityResult the UtilityResult for the current artifact
	 */
	private void printSkipped(ArtifactOptionsSet artifactOptionsSet, UtilityResult utilityResult) {
		String message;
		String artifactName = null;
		String requestedBasePackageName = null;
		
		if (null != artifactOptionsSet) {
			artifactName = artifactOptionsSet.getArtifactName();
			requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
		}
		// A missing reason becomes an empty string, so the message parameters below are not null.
		String reasonMessage = (null != utilityResult.reason) ? utilityResult.reason : "";
		String messagesToPrint = (null != utilityResult) ? utilityResult.messagesToPrint : null;
		
		switch (tool_) {
			case GENERATOR:
				message = Messages.getText("MSG_SKIP_GENERATOR_ARTIFACT", artifactName, reasonMessage);
				break;
			case CONFIGURE:
				message = Messages.getText("MSG_SKIP_CONFIGURE_ARTIFACT", artifactName, reasonMessage);
				break;
			case VALIDATOR:
				message = Messages.getText("MSG_SKIP_VALIDATOR_ARTIFACT", artifactName, reasonMessage);
				break;
			case BINDER:
				// BINDER's skip message includes the statement set when one was requested.
				message = (null != requestedBasePackageName) ? (Messages.getText("MSG_SKIP_BINDER_STATEMENTSET", requestedBasePackageName, artifactName, reasonMessage)) : 
					(Messages.getText("MSG_SKIP_BINDER_ARTIFACT", artifactName, reasonMessage));
				break;
			case MERGE:
				message = Messages.getText("MSG_SKIP_MERGE_ARTIFACT", artifactName, reasonMessage);
				break;
			case GENERATE_PUREQUERYXML:
				message = Messages.getText("MSG_SKIP_GENERATEPUREQUERYXML_ARTIFACT", artifactName, reasonMessage);
				break;
			case MANAGE_REPOSITORY:
			{
				// MANAGE_REPOSITORY gathers one skip line per action option present, in a fixed
				// order: create, upgrade, update, delete, activate, deactivate, copy, list,
				// extract, verify. Several actions requested together therefore all get lines.
				List<String> messages = new ArrayList<String>();
				PredefinedOptionValues valuePredefined = null;
				// RUNTIME_GROUP_ID is read once and filled into every runtime-group message below.
				String runtimeGroupId = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
				
				// Each action accepts only the predefined values listed in its switch. A value
				// without a skip message, such as UPDATE with REPOSITORY, reaches the default and
				// throws.
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.CREATE))) {
					switch (valuePredefined) {
						case REPOSITORY:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_CREATE_REPOSITORY", reasonMessage));
							break;
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_CREATE_RUNTIMEGROUP", runtimeGroupId, 
									reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 
									10983);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.UPGRADE))) {
					switch (valuePredefined) {
						case REPOSITORY:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_UPGRADE_REPOSITORY", reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 11241);
					}
				}

				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.UPDATE))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_UPDATE_RUNTIMEGROUP", runtimeGroupId, reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 10984);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DELETE))) {
					switch (valuePredefined) {
						case REPOSITORY:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_REMOVE_REPOSITORY", reasonMessage));
							break;
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_REMOVE_RUNTIMEGROUP", runtimeGroupId, 
									reasonMessage));
							break;
						case INCREMENTAL:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_REMOVE_INCREMENTAL", reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 
									10985);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.ACTIVATE))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_ACTIVATE_RUNTIMEGROUP", runtimeGroupId, reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 10986);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DEACTIVATE))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_DEACTIVATE_RUNTIMEGROUP", runtimeGroupId, reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 
									10987);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.COPY))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_COPY_RUNTIMEGROUP", runtimeGroupId, reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 
									10988);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.LIST))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP_VERSIONS:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_LIST_RUNTIMEGROUP", runtimeGroupId, 
									reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 
									10989);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.EXTRACT))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_EXTRACT_RUNTIMEGROUP", runtimeGroupId, 
									reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 
									10990);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.VERIFY))) {
					switch (valuePredefined) {
						case REPOSITORY:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SKIP_VERIFY_REPOSITORY", reasonMessage));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 10994);
					}
				}
				
				// Lines are joined with '\n'. With no recognised action the message is empty, and
				// an empty line is still printed below.
				if (0 == messages.size()) {
					message = "";
				} else {
					message = messages.get(0);
					
					for (int ii = 1; ii < messages.size(); ii++) {
						message += "\n" + messages.get(ii);
					}
				}
				break;
			}
			case METADATAREPLACER:
				message = Messages.getText("MSG_SKIP_METADATAREPLACER", artifactName, reasonMessage);
				break;
			default:
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool_), null, 10804);
		}		
		
		printMessageLineAndLog(message);				// requestedBasePackageName is handled inside the message		
		
		// Extra text supplied by the subclass in the result follows the skip message, after a
		// blank line.
		if (null != messagesToPrint && 0 < messagesToPrint.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(messagesToPrint);
		}
	}	
	
	/**
	 * Prints the summary information for the current artifact since it was processed successfully.
	 * 
	 * @param artifactOptionsSet the artifactOptionsSet
	 * @param utilityResult the UtilityResult for the current artifact
	 */
	private void printSuccess(ArtifactOptionsSet artifactOptionsSet, UtilityResult utilityResult) {
		String message = "";
		String artifactName = null;
		String requestedBasePackageName = null;
		boolean isVerifyPackagesSpecified = false;
		boolean generateDBRM = false;
		
		if (null != artifactOptionsSet) {
			artifactName = artifactOptionsSet.getArtifactName();
			// Only the presence of VERIFY_PACKAGES matters here, not its value; any verify run
			// prints no BINDER success line.
			isVerifyPackagesSpecified = artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.VERIFY_PACKAGES);
			generateDBRM = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.GENERATE_DBRM);
			requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
		}
		String reasonMessage = (null != utilityResult) ? utilityResult.reason : null;
		String messagesToPrint = (null != utilityResult) ? utilityResult.messagesToPrint : null;
		
		switch (tool_) {
			case GENERATOR:
				message = Messages.getText("MSG_GEN_SUCC", artifactName);
				break;
			case CONFIGURE:
				message = Messages.getText("MSG_CONFIGURE_SUCC", artifactName);
				break;
			case VALIDATOR:
				message = Messages.getText("MSG_VALIDATOR_SUCC", artifactName);
				break;
			case BINDER:
				if (isVerifyPackagesSpecified) {
					// Nothing to print when verifying packages
					message = "";
				} else if (generateDBRM) {
					// DBRM generation has its own success text, with or without the statement set.
					message = (null != requestedBasePackageName) ? (Messages.getText("MSG_SUCCESS_BIND_GENERATEDBRM_STATEMENTSET", requestedBasePackageName, artifactName)) : 
						(Messages.getText("MSG_SUCCESS_BIND_GENERATEDBRM_ARTIFACT", artifactName));
				} else {
					message = (null != requestedBasePackageName) ? (Messages.getText("MSG_SUCCESS_BIND_STATEMENTSET", requestedBasePackageName, artifactName)) : 
						(Messages.getText("MSG_SUCCESS_BIND", artifactName));
				}
				break;
			case MERGE:
				message = Messages.getText("MSG_MERGE_SUCC");
				break;
			case GENERATE_PUREQUERYXML:
				message = Messages.getText("MSG_GENERATEPUREQUERYXML_SUCC", artifactName);
				break;
			case MANAGE_REPOSITORY:
			{
				// Collects one success line per MANAGE_REPOSITORY action option present, so a run
				// that requests several actions reports each of them.
				List<String> messages = new ArrayList<String>();
				PredefinedOptionValues valuePredefined = null;
				// Runtime group id, version and access level are read once and filled into
				// whichever action messages need them.
				String runtimeGroupId = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
				String runtimeGroupVersion = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION);
				PredefinedOptionValues accessLevel = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.ACCESS_LEVEL);
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.CREATE))) {
					// GENERATE_SCRIPT_ONLY changes the message only for REPOSITORY. A CREATE of
					// RUNTIME_GROUP still reports the runtime group and version as created.
					if (artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.GENERATE_SCRIPT_ONLY) && (valuePredefined == PredefinedOptionValues.REPOSITORY)) {
						messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_CREATE_SCRIPT"));
					} else {
						switch (valuePredefined) {
							case REPOSITORY:
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_CREATE_REPOSITORY"));
								break;
							case RUNTIME_GROUP:
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_CREATE_RUNTIMEGROUP_VERSION", runtimeGroupId, 
										runtimeGroupVersion));
								break;
							default:
								throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
										10995);
						}
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.UPDATE))) {
					switch (valuePredefined) {
						case REPOSITORY:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_UPDATE_REPOSITORY"));
							break;
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_UPDATE_RUNTIMEGROUP_VERSION", runtimeGroupId, 
									runtimeGroupVersion));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 10996);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DELETE))) {
					// With a GENERATE_SCRIPT_ONLY value, only deleting REPOSITORY reports a
					// script. RUNTIME_GROUP and INCREMENTAL deletes get their normal success
					// lines.
					if (null != artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY) && (valuePredefined == PredefinedOptionValues.REPOSITORY)) {
						messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REMOVE_SCRIPT"));
					} else {
						switch (valuePredefined) {
							case REPOSITORY:
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REMOVE_REPOSITORY"));
								break;
							case RUNTIME_GROUP:
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REMOVE_RUNTIMEGROUP", runtimeGroupId));
								break;
							case INCREMENTAL:
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REMOVE_INCREMENTAL"));
								break;
							default:
								throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
										10997);
						}
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.ACTIVATE))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_ACTIVATE_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null, 10998);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DEACTIVATE))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_DEACTIVATE_RUNTIMEGROUP", runtimeGroupId));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
									10999);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.COPY))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_COPY_RUNTIMEGROUP", runtimeGroupId));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
									11000);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.LIST))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP_VERSIONS:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_LIST_RUNTIMEGROUP"));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
									11001);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.EXTRACT))) {
					switch (valuePredefined) {
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_EXTRACT_RUNTIMEGROUP", runtimeGroupId));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
									11002);
					}
				}
				
				// EXPORT, and IMPORT below, give the same runtime-group-and-version message for
				// all three accepted values; any other value throws.
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.EXPORT))) {
					switch (valuePredefined) {
						case REPOSITORY:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_EXPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
							break;
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_EXPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
							break;
						case IMPORT_OR_EXPORT_DATA:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_EXPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
									11003);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.IMPORT))) {
					switch (valuePredefined) {
						case REPOSITORY:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_IMPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
							break;
						case RUNTIME_GROUP:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_IMPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
							break;
						case IMPORT_OR_EXPORT_DATA:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_IMPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
									11004);
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.REPORT))) {
					switch (valuePredefined) {
						case REPOSITORY_DATA:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REPORT_REPOSITORYDATA"));
							break;
						case REPOSITORY_VERSION:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REPORT_REPOSITORYVERSION"));
							break;
						case PUREQUERY_XML_CHANGES:
							messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REPORT_PUREQUERYXMLCHANGES"));
							break;
						default:
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
									11005);
					}
				}
				
				// With a GENERATE_SCRIPT_ONLY value, BIND reports a script for any value. The
				// PACKAGES check applies only when that option has no value.
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.BIND))) {
					if (null != artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY)) {
						messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_BIND_SCRIPT"));
					} else {
						switch (valuePredefined) {
							case PACKAGES:
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_BIND"));
								break;
							default:
								throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
										11006);
						}
					}
				}
				
				if (null != (valuePredefined = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.VERIFY))) {
					if (null != artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY)) {
						messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_VERIFY_REPOSITORY_OBJECTS_SCRIPT"));
					} else {
						switch (valuePredefined) {
							case REPOSITORY:
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_VERIFY_REPOSITORY_OBJECTS"));
								break;
							default:
								throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
										11007);
						}
					}
				}
				
				// GRANT_OPTIONS and REVOKE are detected by having a value, not through predefined
				// values. The grant messages also include the ACCESS_LEVEL value.
				if (null != artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.GRANT_OPTIONS)) {
					if (null != artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY)) {
						messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_GRANT_SCRIPT", accessLevel));
					} else {
						messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_GRANT", accessLevel));
					}
				}
				
				if (null != artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.REVOKE)) {
					if (null != artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.GENERATE_SCRIPT_ONLY)) {
						messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REVOKE_NO_ACCESSLEVEL_SCRIPT"));
					} else {
						messages.add(Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS_REVOKE_NO_ACCESSLEVEL"));
					}
				}
				
				// If no action produced a line, the generic MANAGE_REPOSITORY success text is
				// used. Otherwise lines are joined with '\n', e.g. CREATE plus VERIFY give two
				// lines.
				if (0 == messages.size()) {
					message = Messages.getText("MSG_MANAGEREPOSITORY_SUCCESS");
				} else {
					message = messages.get(0);
					
					for (int ii = 1; ii < messages.size(); ii++) {
						message += "\n" + messages.get(ii);
					}
				}
				break;
			}
			case METADATAREPLACER:
				message = Messages.getText("MSG_METADATAREPLACER_SUCC", artifactName);
				break;
			default:
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool_), null, 10375);
		}
		
		// Option messages from getErrorMessages(true, ...) print first. The success line, the
		// reason and the subclass text follow in that order, each preceded by a blank line and
		// skipped when empty.
		String toolsOptionsErrorMessages = artifactOptionsSet.getErrorMessages(true, false, artifactName);
		if (null != toolsOptionsErrorMessages && 0 < toolsOptionsErrorMessages.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(toolsOptionsErrorMessages);
		}
		
		if (null != message && 0 < message.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(message);
		}
		
		if (null != reasonMessage && 0 < reasonMessage.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(reasonMessage);
		}
		
		if (null != messagesToPrint && 0 < messagesToPrint.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(messagesToPrint);
		}
	}
	
	
	/**
	 * Prints the summary information for the current artifact since it was processed successfully, but with warnings.
	 * 
	 * @param artifactOptionsSet the artifactOptionsSet
	 * @param utilityResult the UtilityResult for the current artifact
	 */
	private void printCompletedWithWarnings(ArtifactOptionsSet artifactOptionsSet, UtilityResult utilityResult) {
		String message;
		String artifactName = null;
		String requestedBasePackageName = null;
		
		if (null != artifactOptionsSet) {
			artifactName = artifactOptionsSet.getArtifactName();
			requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
		}
		// Reason and messagesToPrint are read behind a null guard on utilityResult, so a null
		// result prints only the headline and the option messages.
		String reasonMessage = (null != utilityResult) ? utilityResult.reason : null;
		String messagesToPrint = (null != utilityResult) ? utilityResult.messagesToPrint : null;
		
		// An empty artifact name counts as absent and selects the message variant without a name;
		// e.g. a name of '' gives the generic warning text.
		boolean includeArtifactName = ((null != artifactName) && (0 < artifactName.length())) ? true : false;
		message = "";
		
		// Only CONFIGURE and BINDER can report COMPLETED_WITH_WARNINGS. Any other tool that
		// returns that type throws here, and the caller's outer catch turns the result into
		// FAILURE.
		switch (tool_) {
			case CONFIGURE:
				if (includeArtifactName) {
					message = Messages.getText("MSG_COMPLETED_WITH_WARNINGS_CONFIGURE_ARTIFACT", artifactName);
				} else {
					message = Messages.getText("MSG_COMPLETED_WITH_WARNINGS_CONFIGURE_NO_ARTIFACT");
				}
				break;
			case BINDER:
				// BINDER names the statement set only when an artifact name is present as well. A
				// statement set without an artifact name falls through to the generic message.
				if (includeArtifactName && (null != requestedBasePackageName)) {
					message = Messages.getText("MSG_COMPLETED_WITH_WARNINGS_BIND_STATEMENTSET", requestedBasePackageName, artifactName);
				} else if (includeArtifactName) {
					message = Messages.getText("MSG_COMPLETED_WITH_WARNINGS_BIND_ARTIFACT", artifactName);
				} else {
					message = Messages.getText("MSG_COMPLETED_WITH_WARNINGS_BIND");
				}
				break;
			default:
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool_), null, 10822);
		}
		
		String toolsOptionsErrorMessages = artifactOptionsSet.getErrorMessages(true, false, artifactName);
		if (null != toolsOptionsErrorMessages && 0 < toolsOptionsErrorMessages.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(toolsOptionsErrorMessages);
		}
		
		// The headline is printed after the option messages and before the reason, whether or not
		// the option messages were empty.
		printMessageLineAndLog("");
		printMessageLineAndLog(message);
		
		if (null != reasonMessage && 0 < reasonMessage.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(reasonMessage);
		}
		
		if (null != messagesToPrint && 0 < messagesToPrint.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(messagesToPrint);
		}
	}
	
	
	/**
	 * Prints the summary information for the current artifact since it was processed but had errors.
	 * 
	 * @param artifactOptionsSet the artifactOptionsSet
	 * @param utilityResult the UtilityResult for the current artifact
	 */
	private void printCompletedWithErrors(ArtifactOptionsSet artifactOptionsSet, UtilityResult utilityResult) {
		String message;
		String artifactName = null;
		String requestedBasePackageName = null;
		
		if (null != artifactOptionsSet) {
			artifactName = artifactOptionsSet.getArtifactName();
			requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
		}
		String reasonMessage = (null != utilityResult) ? utilityResult.reason : null;
		String messagesToPrint = (null != utilityResult) ? utilityResult.messagesToPrint : null;
				
		boolean includeArtifactName = ((null != artifactName) && (0 < artifactName.length())) ? true : false;
		message = "";
		
		// Only BINDER defines COMPLETED_WITH_ERRORS messages. Other tools throw here, and the
		// caller then records a FAILURE instead.
		switch (tool_) {
			case BINDER:
				if (includeArtifactName && (null != requestedBasePackageName)) {
					message = Messages.getText("MSG_COMPLETED_WITH_ERRORS_BIND_STATEMENTSET", requestedBasePackageName, artifactName);
				} else if (includeArtifactName) {
					message = Messages.getText("MSG_BIND_COMPLETED_WITH_ERRORS_FOR_ARTIFACT", artifactName);
				} else {
					message = Messages.getText("MSG_BIND_COMPLETED_WITH_ERRORS");
				}
				break;
			default:
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool_), null, 10823);
		}
		
		String toolsOptionsErrorMessages = artifactOptionsSet.getErrorMessages(true, false, artifactName);
		if (null != toolsOptionsErrorMessages && 0 < toolsOptionsErrorMessages.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(toolsOptionsErrorMessages);
		}
		
		printMessageLineAndLog("");
		printMessageLineAndLog(message);
	
		if (null != reasonMessage && 0 < reasonMessage.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(reasonMessage);
		}
		
		if (null != messagesToPrint && 0 < messagesToPrint.length()) {
			printMessageLineAndLog("");
			printMessageLineAndLog(messagesToPrint);
		}
	}


	/**
	 * Prints the failure information for the current artifact or for the whole call.
	 * 
	 * @param e DataRuntimeException that was thrown (or null)
	 * @param utilityResult the utilityResult from this tool (or null)
	 * @param artifactOptionsSets the artifactOptionsSets being processed when the failure occurred (usually a length = 1 array).  
	 */
	protected void printFailure(DataRuntimeException e, UtilityResult utilityResult, ArtifactOptionsSet... artifactOptionsSets) {
		
		// All printing is wrapped, so a problem while reporting a failure is printed as a stack
		// trace instead of being thrown to the caller. Callers reach this method from catch blocks
		// and from the end of per-artifact processing.
		try {
			String message = getMessageForFailure(artifactOptionsSets);
			boolean isForSingleArtifact = isForSingleArtifact(artifactOptionsSets);
			// The usage hint names the Help argument and is printed only when options errors were
			// found.
			String usageMessage = Messages.getText("MSG_USAGE", Help.ARGS.defaultArgumentName());
			// Either value may be null. processAll passes no result for command-line failures, so
			// then only the options errors, the failure message and the stack trace can appear.
			String reasonMessage = (null != utilityResult) ? utilityResult.reason : null;
			String messagesToPrint = (null != utilityResult) ? utilityResult.messagesToPrint : null;
			
			boolean optionsErrorMessagesFound;
			String optionsErrorMessages = null;
			if (null != artifactOptionsSets && 0 < artifactOptionsSets.length) {
				// Option errors come from the first set only. The second argument is true when the
				// failure is not tied to a single named artifact.
				optionsErrorMessages = artifactOptionsSets[0].getErrorMessages(false, !isForSingleArtifact, artifactOptionsSets[0].getArtifactName());
			}
			// An empty string counts as no options errors, which also suppresses the usage hint.
			optionsErrorMessagesFound = (null != optionsErrorMessages && 0 != optionsErrorMessages.length()) ? true : false;
			
			// The reason is skipped when it equals the options error text, which is the case when
			// processSingleArtifactAndPrintResult used that text as the reason. This keeps the
			// same text from printing twice.
			if (null != reasonMessage && 0 < reasonMessage.length() && !reasonMessage.equals(optionsErrorMessages)) {
				printMessageLineAndLog("");
				printMessageLineAndLog(reasonMessage);
			}
			
			if (optionsErrorMessagesFound) {
				printMessageLineAndLog("");
				printMessageLineAndLog(optionsErrorMessages);
			}
			
			if (null != message && 0 != message.length()) {
				printMessageLineAndLog("");
				printMessageLineAndLog(message);
			}
			
			// After the failure headline, the stack trace goes to the console and the full
			// exception to the log at FINE.
			if (null != e) {
				printMessageLineAndLog("");
				e.printStackTrace(printWriter_);
				ToolsLogger.getLogger().log(Level.FINE, e.getMessage(), e);
			}
			
			if (optionsErrorMessagesFound) {
				printMessageLineAndLog("");
				printMessageLineAndLog(usageMessage);
			}
			
			if (null != messagesToPrint && 0 < messagesToPrint.length()) {
				printMessageLineAndLog("");
				printMessageLineAndLog(messagesToPrint);
			}
		} catch (Throwable t) {
			// Other throwables are wrapped with the general error text before printing, so both
			// kinds print the same way.
			DataRuntimeException e2 = (t instanceof DataRuntimeException) ? (DataRuntimeException) t : ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_GENERAL_ERROR"), t, 10813);
			printMessageLineAndLog("");
			e2.printStackTrace(printWriter_);
		}
	}
	
	/**
	 * Gets the message to print for a failure.  The message is what was attempted, not the reason for the failure (e.g. "Binder failed for [blah]").
	 * 
	 * @param artifactOptionsSets the options sets that were being processed when the failure occurred
	 * @return the message to directly display
	 */
	protected String getMessageForFailure(ArtifactOptionsSet... artifactOptionsSets) {
		// If nothing is assigned, for instance because a switch throws, the fallback after the
		// catch returns the general error text.
		String message = null;
		
		try {
			boolean isVerifyPackagesSpecified = false;
			boolean generateDBRM = false;
			String artifactName = null;
			String requestedBasePackageName = null;
			// With several sets the message is the tool's generic one and names no artifact. Only
			// the first set's options are read.
			boolean isForSingleArtifact = isForSingleArtifact(artifactOptionsSets);
			ArtifactOptionsSet artifactOptionsSetForSingleArtifact = null;
	
			// An empty array is treated like null: no options are read, and the generic messages
			// apply.
			if (null != artifactOptionsSets && 0 < artifactOptionsSets.length) {
				artifactOptionsSetForSingleArtifact = artifactOptionsSets[0];
				isVerifyPackagesSpecified = artifactOptionsSets[0].isOptionOrArtifactSpecified(PossibleArgs.VERIFY_PACKAGES);
				generateDBRM = artifactOptionsSets[0].getOptionValueBoolean(PossibleArgs.GENERATE_DBRM);
				artifactName = artifactOptionsSets[0].getArtifactName();
				requestedBasePackageName = artifactOptionsSets[0].getArtifactStatementSet();
			}
			
			switch (tool_) {
				case GENERATOR:
					message = (isForSingleArtifact) ? Messages.getText("MSG_GEN_FAIL", artifactName) : Messages.getText("MSG_FAILURE_GENERATOR_NO_COLON");
					break;
				case CONFIGURE:
					message = (isForSingleArtifact) ? Messages.getText("MSG_CONFIGURE_FAIL", artifactName) : Messages.getText("ERR_PREBIND");
					break;
				case VALIDATOR:
					message = (isForSingleArtifact) ? Messages.getText("MSG_FAILURE_VALIDATOR_ARTIFACT", artifactName) : Messages.getText("MSG_FAILURE_VALIDATOR_NO_COLON");
					break;
				case BINDER:
					// BINDER uses the same precedence as elsewhere: verify packages, then DBRM
					// generation, then plain binding. The single-artifact variants also name the
					// statement set when one was requested.
					if (isForSingleArtifact) {
						if (isVerifyPackagesSpecified) {
							message = (null != requestedBasePackageName) ? (Messages.getText("MSG_FAILURE_BIND_VERIFY_SINGLE_STATEMENTSET", requestedBasePackageName, artifactName)) : 
								(Messages.getText("MSG_BIND_VERIFY_FAIL", artifactName));
						} else if (generateDBRM) {
							message = (null != requestedBasePackageName) ? (Messages.getText("MSG_FAILURE_BIND_GENERATEDBRM_FAIL_STATEMENTSET", requestedBasePackageName, artifactName)) : 
								(Messages.getText("MSG_FAILURE_BIND_GENERATEDBRM_FAIL_ARTIFACT", artifactName));
						} else {
							message = (null != requestedBasePackageName) ? (Messages.getText("MSG_FAILURE_BIND_STATEMENTSET", requestedBasePackageName, artifactName)) : 
								(Messages.getText("MSG_BIND_FAILURE", artifactName));
						}
					} else {
						if (isVerifyPackagesSpecified) {
							message = Messages.getText("MSG_BIND_VERIFY_FAIL2");
						} else if (generateDBRM) {
							message = Messages.getText("MSG_FAILURE_BIND_GENERATEDBRM_FAIL");
						} else {
							message = Messages.getText("MSG_FAILURE_BIND_NO_COLON");
						}
					}
					break;
				case MERGE:
					message = (isForSingleArtifact) ? Messages.getText("MSG_FAILURE_MERGE_ARTIFACT", artifactName) : Messages.getText("MSG_FAILURE_MERGE_NO_COLON");
					break;
				case GENERATE_PUREQUERYXML:
					message = (isForSingleArtifact) ? Messages.getText("MSG_FAILURE_GENERATEPUREQUERYXML_ARTIFACT", artifactName) : Messages.getText("MSG_FAILURE_GENERATEPUREQUERYXML");
					break;
				case MANAGE_REPOSITORY:
				{
					// MANAGE_REPOSITORY uses the first set whenever one exists, even with several
					// sets or no artifact name. It builds one failure line per action present.
					if (null == artifactOptionsSetForSingleArtifact) {
						message = Messages.getText("MSG_MANAGEREPOSITORY_FAILURE");
					} else {
						List<String> messages = new ArrayList<String>();
						PredefinedOptionValues valuePredefined = null;
						String runtimeGroupId = artifactOptionsSetForSingleArtifact.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_ID);
						String runtimeGroupVersion = artifactOptionsSetForSingleArtifact.getOptionOrArtifactSingleValue(PossibleArgs.RUNTIME_GROUP_VERSION);
						PredefinedOptionValues accessLevel = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.ACCESS_LEVEL);
						
						// Script-only handling applies to CREATE of REPOSITORY; a runtime-group
						// create reports the runtime group id.
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.CREATE))) {
							if (artifactOptionsSetForSingleArtifact.isOptionOrArtifactSpecified(PossibleArgs.GENERATE_SCRIPT_ONLY) && (valuePredefined == PredefinedOptionValues.REPOSITORY)) {
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_CREATE_SCRIPT"));
							} else {
								switch (valuePredefined) {
									case REPOSITORY:
										messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_CREATE_REPOSITORY"));
										break;
									case RUNTIME_GROUP:
										messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_CREATE_RUNTIMEGROUP", runtimeGroupId));
										break;
									default:
										throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
												11008);
								}
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.UPDATE))) {
							switch (valuePredefined) {
								case REPOSITORY:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_UPDATE_REPOSITORY"));
									break;
								case RUNTIME_GROUP:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_UPDATE_RUNTIMEGROUP", runtimeGroupId));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11009);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DELETE))) {
							if (artifactOptionsSetForSingleArtifact.isOptionOrArtifactSpecified(PossibleArgs.GENERATE_SCRIPT_ONLY) && (valuePredefined == PredefinedOptionValues.REPOSITORY)) {
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REMOVE_SCRIPT"));
							} else {
								switch (valuePredefined) {
									case REPOSITORY:
										messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REMOVE_REPOSITORY"));
										break;
									case RUNTIME_GROUP:
										messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REMOVE_RUNTIMEGROUP", runtimeGroupId));
										break;
									case INCREMENTAL:
										messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REMOVE_INCREMENTAL"));
										break;
									default:
										throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
												11010);
								}
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.ACTIVATE))) {
							switch (valuePredefined) {
								case RUNTIME_GROUP:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_ACTIVATE_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11011);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.DEACTIVATE))) {
							switch (valuePredefined) {
								case RUNTIME_GROUP:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_DEACTIVATE_RUNTIMEGROUP", runtimeGroupId));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11012);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.COPY))) {
							switch (valuePredefined) {
								case RUNTIME_GROUP:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_COPY_RUNTIMEGROUP", runtimeGroupId));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11013);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.LIST))) {
							switch (valuePredefined) {
								case RUNTIME_GROUP_VERSIONS:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_LIST_RUNTIMEGROUP", runtimeGroupId));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11014);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.EXTRACT))) {
							switch (valuePredefined) {
								case RUNTIME_GROUP:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_EXTRACT_RUNTIMEGROUP", runtimeGroupId));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11015);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.EXPORT))) {
							switch (valuePredefined) {
								case REPOSITORY:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_EXPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
									break;
								case RUNTIME_GROUP:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_EXPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
									break;
								case IMPORT_OR_EXPORT_DATA:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_EXPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11016);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.IMPORT))) {
							switch (valuePredefined) {
								case REPOSITORY:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_IMPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
									break;
								case RUNTIME_GROUP:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_IMPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
									break;
								case IMPORT_OR_EXPORT_DATA:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_IMPORT_RUNTIMEGROUP_VERSION", runtimeGroupId, runtimeGroupVersion));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11017);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.REPORT))) {
							switch (valuePredefined) {
								case REPOSITORY_DATA:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REPORT_REPOSITORYDATA"));
									break;
								case REPOSITORY_VERSION:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REPORT_REPOSITORYVERSION"));
									break;
								case PUREQUERY_XML_CHANGES:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REPORT_PUREQUERYXMLCHANGES"));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11018);
							}
						}
						
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.VERIFY))) {
							switch (valuePredefined) {
								case REPOSITORY:
									messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_VERIFY_REPOSITORY_MISSING_OBJECTS"));
									break;
								default:
									throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
											11019);
							}
						}
						
						// BIND with GENERATE_SCRIPT_ONLY specified reports a script failure for
						// any value; otherwise only PACKAGES is accepted.
						if (null != (valuePredefined = artifactOptionsSetForSingleArtifact.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.BIND))) {
							if (artifactOptionsSetForSingleArtifact.isOptionOrArtifactSpecified(PossibleArgs.GENERATE_SCRIPT_ONLY)) {
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_BIND_SCRIPT"));
							} else {
								switch (valuePredefined) {
									case PACKAGES:
										messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_BIND"));
										break;
									default:
										throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", valuePredefined), null,
												11020);
								}
							}
						}
						
						// Here GRANT_OPTIONS and REVOKE are detected by being specified. Both
						// non-script messages include the ACCESS_LEVEL value.
						if (artifactOptionsSetForSingleArtifact.isOptionOrArtifactSpecified(PossibleArgs.GRANT_OPTIONS)) {
							if (artifactOptionsSetForSingleArtifact.isOptionOrArtifactSpecified(PossibleArgs.GENERATE_SCRIPT_ONLY)) {
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_GRANT_SCRIPT"));
							} else {	
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_GRANT", accessLevel));
							}
						}
						
						if (artifactOptionsSetForSingleArtifact.isOptionOrArtifactSpecified(PossibleArgs.REVOKE)) {
							if (artifactOptionsSetForSingleArtifact.isOptionOrArtifactSpecified(PossibleArgs.GENERATE_SCRIPT_ONLY)) {
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REVOKE_SCRIPT"));
							} else {
								messages.add(Messages.getText("MSG_MANAGEREPOSITORY_FAILURE_REVOKE", accessLevel));
							}
						}
						
						// Lines are joined with '\n'. If no action produced one, the generic
						// MANAGE_REPOSITORY failure text is used.
						if (0 == messages.size()) {
							message = Messages.getText("MSG_MANAGEREPOSITORY_FAILURE");
						} else {
							message = messages.get(0);
							
							for (int ii = 1; ii < messages.size(); ii++) {
								message += "\n" + messages.get(ii);
							}
						}
					}
					break;
				}
				case METADATAREPLACER:
					message = (isForSingleArtifact) ? Messages.getText("MSG_METADATAREPLACER_FAIL", artifactName) : Messages.getText("ERR_METADATAREPLACER");
					break;
				default:
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool_), null, 10809);
			}
		} catch (Throwable t) {
			DataRuntimeException e2 = (t instanceof DataRuntimeException) ? (DataRuntimeException) t : ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_GENERAL_ERROR"), t, 10814);
			printMessageLineAndLog("");
			e2.printStackTrace(printWriter_);
		}
		
		// Falls back to the general error text whenever no message was assigned.
		if (null == message) {
			message = Messages.getText("ERR_GENERAL_ERROR");
		}
		
		return message;
	}
	
	/**
	 * determines if a single artifact set is being used
	 * 
	 * @param artifactOptionsSets the artifactOptionsSet
	 */
	private boolean isForSingleArtifact(ArtifactOptionsSet... artifactOptionsSets) {
		// True only for exactly one set whose artifact name is non-null. A null array, an empty
		// array, several sets, or one set without an artifact name give false; e.g. a single set
		// named 'a.xml' gives true.
		return ((null != artifactOptionsSets) && (1 == artifactOptionsSets.length) && (null != artifactOptionsSets[0].getArtifactName()));
	}
	
	
	/**
	 * Print information when the -showDetails option was specified
	 * 
	 * @param artifactOptionsSet the current artifactOptionsSet
	 * @param utilityResult result of this artifact's processing
	 */
	protected void printShowDetails(@SuppressWarnings("unused") ArtifactOptionsSet artifactOptionsSet, @SuppressWarnings("unused") UtilityResult utilityResult) {
		// This method is a no-op unless the child class chooses to implement it
	}
	
	
	/**
	 * Prints the summary information.
	 * 
	 * @param utilityResults results of the processing
	 */
	protected void printResults(UtilityResults utilityResults, ArtifactOptionsSet[] artifactOptionsSets) throws TransformerException {
		
		/* messages shared by two or more tools */
		String skippedMessage = Messages.getText("MSG_TOTAL_SKIP", utilityResults.getNumber(UtilityResultType.SKIP));
		
		// With no option sets, as after help or an invalid command line, no summary is printed at
		// all.
		if (null != artifactOptionsSets) {
			// Counts are read once; the GENERATOR XML and the console lines both use these values.
			int countSuccesses = utilityResults.getNumber(UtilityResultType.SUCCESS);
			int countFailures = utilityResults.getNumber(UtilityResultType.FAILURE);
			int countCompletedWithWarnings = utilityResults.getNumber(UtilityResultType.COMPLETED_WITH_WARNINGS);
			int countCompletedWithErrors = utilityResults.getNumber(UtilityResultType.COMPLETED_WITH_ERRORS);
			int countSkipped = utilityResults.getNumber(UtilityResultType.SKIP);
			// VERIFY_PACKAGES is consulted only for tools that allow it, and only on the first
			// set. When it is present, the counts block is suppressed, but the consistency checks
			// at the end still run.
			boolean verifyPackagesSpecified = ((PossibleArgs.VERIFY_PACKAGES.isAllowedForTool(tool_)) && (0 != artifactOptionsSets.length) && (artifactOptionsSets[0].isOptionOrArtifactSpecified(PossibleArgs.VERIFY_PACKAGES))) ? true : false;
			
			String title = null;
			String successCountMessage = null;
			String failureCountMessage = null;
			String completionWithWarningsCountMessage = null;
			String completionWithErrorsCountMessage = null;
			String nothingSpecifiedMessage = null;
			
			// Each case chooses the title and count texts. A count text left null means the tool
			// has no text for that result type, which the checks at the end enforce.
			// MANAGE_REPOSITORY has no case and throws here unless a subclass overrides this
			// method.
			switch (tool_) {
				case GENERATOR:
				{
					title = Messages.getText("MSG_GEN_RESULTS");
					successCountMessage = Messages.getText("MSG_GEN_SUCC_COUNT", countSuccesses);
					failureCountMessage = Messages.getText("MSG_GEN_FAIL_COUNT", countFailures);		
					nothingSpecifiedMessage = Messages.getText("MSG_TOTAL_NOTHING_SPECIFIED_GENERATOR");	
					OutputStream out=null;
			        try {
			            // The XML summary is written only when summaryLogFileName_ is set. The
			            // file is opened, and so created or truncated, before the document is
			            // checked, so without a document it is left empty.
			            if (summaryLogFileName_!=null){
			            	File outputFile = new File(summaryLogFileName_);
			            	out = (OutputStream) new FileOutputStream(outputFile);
			            	if (document_ != null && rootElement_ != null) {
			            		// Appends a batchResult element to the root with the counts as
			            		// decimal strings; e.g. 3 successes and 1 failure give success="3"
			            		// and failure="1".
			            		Element resultElement = document_.createElement("batchResult");
				            	resultElement.setAttribute("success", Integer.toString(countSuccesses));
				            	resultElement.setAttribute("failure", Integer.toString(countFailures));

				            	rootElement_.appendChild(resultElement);
				            	TransformerFactory transformerFactory = TransformerFactory.newInstance();
				            	Transformer transformer;

				            	transformer = transformerFactory.newTransformer();

				            	DOMSource source = new DOMSource(document_);
				            	StreamResult result = new StreamResult(out);
				            	// Turns indentation on and sets it to five spaces through the
				            	// indent-amount output property, which the JDK's built-in
				            	// transformer recognises.
				            	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				            	transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "5");
				            	transformer.transform(source, result);
				            	out.flush();
				            	out.close();
			            	}
			            }
			      
			        } catch (IOException e) {
			            // IOExceptions are printed to standard error, not to printWriter_, and do
			            // not stop the summary. A TransformerException is not caught here; it
			            // leaves printResults, and processAll prints it.
			            e.printStackTrace();
			        } 
			        finally {
			            // The stream is closed again in finally so it is released even when the
			            // transform fails; closing a FileOutputStream that is already closed has
			            // no effect.
			            try {
			                if (out != null) {
			                    out.close();
			                }
			            } catch (IOException e) {
			                e.printStackTrace();
			            }
			        }
				
					break;
				}
				case CONFIGURE:
				{
					// CONFIGURE adds a completed-with-warnings line. Only BINDER, below, defines
					// both a warning line and an error line.
					title = Messages.getText("MSG_CONFIGURE_RESULTS");
					successCountMessage = Messages.getText("MSG_CONFIGURE_SUCC_COUNT", countSuccesses);
					failureCountMessage = Messages.getText("MSG_CONFIGURE_FAIL_COUNT", countFailures);
					completionWithWarningsCountMessage = Messages.getText("MSG_CONFIGURE_COMPLETED_WITH_WARNINGS_COUNT", countCompletedWithWarnings);
					nothingSpecifiedMessage = Messages.getText("MSG_TOTAL_NOTHING_SPECIFIED_CONFIGURE_MERGE");
					break;
				}
				case VALIDATOR:
				{
					title = Messages.getText("MSG_VALIDATOR_RESULTS");
					successCountMessage = Messages.getText("MSG_VALIDATOR_SUCC_COUNT", countSuccesses);
					failureCountMessage = Messages.getText("MSG_VALIDATOR_FAIL_COUNT", countFailures);
					nothingSpecifiedMessage = Messages.getText("MSG_TOTAL_NOTHING_SPECIFIED_CONFIGURE_MERGE");	
					break;
				}			
				case BINDER:
				{
					title = Messages.getText("MSG_BIND_RESULTS");
					successCountMessage = Messages.getText("MSG_TOTAL_SUCCESS_BIND", countSuccesses);
					failureCountMessage = Messages.getText("MSG_TOTAL_FAILURE_BIND", countFailures);
					completionWithWarningsCountMessage = Messages.getText("MSG_TOTAL_COMPLETED_WITH_WARNINGS_BIND", countCompletedWithWarnings);
					completionWithErrorsCountMessage = Messages.getText("MSG_TOTAL_COMPLETED_WITH_ERRORS_BIND", countCompletedWithErrors);
					nothingSpecifiedMessage = Messages.getText("MSG_TOTAL_NOTHING_SPECIFIED_BIND");
					break;
				}
				case MERGE:
				{
					title = Messages.getText("MSG_MERGE_RESULTS");
					successCountMessage = Messages.getText("MSG_MERGE_SUCC_COUNT", countSuccesses);
					failureCountMessage = Messages.getText("MSG_MERGE_FAIL_COUNT", countFailures);
					nothingSpecifiedMessage = Messages.getText("MSG_TOTAL_NOTHING_SPECIFIED_CONFIGURE_MERGE");
					break;
				}
				case GENERATE_PUREQUERYXML:
				{
					title = Messages.getText("MSG_GENERATEPUREQUERYXML_RESULTS");
					successCountMessage = Messages.getText("MSG_GENERATEPUREQUERYXML_SUCC_COUNT", countSuccesses);
					failureCountMessage = Messages.getText("MSG_GENERATEPUREQUERYXML_FAIL_COUNT", countFailures);
					nothingSpecifiedMessage = Messages.getText("MSG_TOTAL_NOTHING_SPECIFIED_GENERATEPUREQUERYXML");
					break;
				}	
				case METADATAREPLACER:
				{
					title = Messages.getText("MSG_METADATAREPLACER_RESULTS");
					successCountMessage = Messages.getText("MSG_METADATAREPLACER_SUCC_COUNT", countSuccesses);
					failureCountMessage = Messages.getText("MSG_METADATAREPLACER_FAIL_COUNT", countFailures);
					nothingSpecifiedMessage = Messages.getText("MSG_TOTAL_NOTHING_SPECIFIED_CONFIGURE_MERGE");
					break;
				}				
				default:
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool_), null, 10377);
			}
			
			// The summary is skipped only for a general failure before any result was counted. A
			// failure while expanding options prints no summary, but a general failure after two
			// artifacts still prints one.
			if (!(utilityResults.generalFailure && 0 == utilityResults.getTotalItemsProcessed())) {
				printHorizontalLine();
				
				// Run-level text set on utilityResults is printed even when verifyPackages
				// suppresses the counts.
				if (null != utilityResults.messagesToPrint && 0 < utilityResults.messagesToPrint.length()) {
					printMessageLineAndLog("");
					printMessageLineAndLog(utilityResults.messagesToPrint);
					printMessageLineAndLog("");
				}
				
				// Do not print the result summary when verifyPackages was specified
				if (!verifyPackagesSpecified) {
					// The title and a blank line come first, then every count line indented by
					// four spaces.
					printMessageLineAndLog(title);
					printMessageLineAndLog("");
					
					String indent = "    ";
					
					// With zero counted results, as when the set list is empty, the tool's
					// nothing-specified text replaces the counts. Otherwise each count line is
					// printed only when its count is above zero.
					if (0 == utilityResults.getTotalItemsProcessed()) {
						printMessageLineAndLog(indent + nothingSpecifiedMessage);
					} else {
						if (0 < countSuccesses) {
							printMessageLineAndLog(indent + successCountMessage); 
						}
	
						if (0 < countFailures) {
							printMessageLineAndLog(indent + failureCountMessage);
						} 
						
						if (0 < countCompletedWithWarnings) {
							printMessageLineAndLog(indent + completionWithWarningsCountMessage);
						}
						
						if (0 < countCompletedWithErrors) {
							printMessageLineAndLog(indent + completionWithErrorsCountMessage);
						}
						
						// Only SKIP has a summary line. MR_SKIP results are included in the total
						// but get no line of their own.
						if (0 < countSkipped) {
							printMessageLineAndLog(indent + skippedMessage);
						}
						
						// The counts map holds one entry per UtilityResultType constant, of which
						// there are six. Adding a seventh constant makes this throw, so a new
						// result type has to be handled in this summary.
						if (6 != utilityResults.getNumberOfTypesOfResults()) {
							throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_NOT_SHOWING_ALL_RESULTS", tool_), null, 10821);
						}
					}
					
					printMessageLineAndLog("");
					printMessageLineAndLog("");
				}
				
				// These checks run after printing. A tool whose results include warnings or
				// errors, but whose case set no text for them, prints its summary and then throws.
				if (0 < countCompletedWithErrors && null == completionWithErrorsCountMessage) {
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", UtilityResultType.COMPLETED_WITH_ERRORS), null, 10806);
				}
				
				if (0 < countCompletedWithWarnings && null == completionWithWarningsCountMessage) {
					throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", UtilityResultType.COMPLETED_WITH_WARNINGS), null, 10807);
				}
			}
		}
	}


	/**
	 * Declaration order is the severity order used by returnWorseType: SUCCESS is least severe and
	 * FAILURE most. Reordering the constants changes which type wins when results are combined.
	 */
	public enum UtilityResultType {
		SUCCESS, SKIP, MR_SKIP, 
		COMPLETED_WITH_WARNINGS,
		COMPLETED_WITH_ERRORS,
		FAILURE,
		;
		
		/**
		 * @param type1 the first UtilityResultType to compare
		 * @param type2 the second UtilityResultType to compare
		 * @return the more problematic UtilityResultType (e.g. FAILURE is worse than SUCCESS)
		 */
		public static UtilityResultType returnWorseType(UtilityResultType type1, UtilityResultType type2) {
			// compareTo compares declaration positions, so returnWorseType(SKIP, FAILURE) returns
			// FAILURE because SKIP comes first. For equal types type2 is returned, which is the
			// same constant.
			return (0 < type1.compareTo(type2)) ? type1 : type2;
		}
	};

	
	/**
	 * Contains the result of processing a single artifact.
	 * 
	 */
	public static class UtilityResult {
		
		public UtilityResult(UtilityResultType utilityResultType) {
			this.utilityResultType = utilityResultType;
		}
		
		public UtilityResultType utilityResultType;					// overall result type 
		public String reason = null;								// reason for the result (null means no reason was specified)
		public String generatedCode = null;							// The generated code, if any
		
		public XmlFileHelper.PureQueryXmlFileStatistics inputPureQueryXmlFileStatistics = null;			/** statistical information about the statements in the input PureQueryXml file(s), or null */ 
		
		/**
		 * Extra text from the subclass. Every per-artifact printer prints it after the result
		 * message, following a blank line.
		 */
		public String messagesToPrint = null;
		
		
		/**
		 * Downgrade the result type if needed (e.g. SUCCESS to FAILURE) and add the new reason if applicable.
		 * 
		 * @param newType new result type
		 * @param newReason new reason string to add to the existing string (reason)
		 */
		public void downgradeUtilityResultType(UtilityResultType newType, String newReason) {
			// The type only moves towards FAILURE. Downgrading COMPLETED_WITH_WARNINGS with
			// SUCCESS keeps COMPLETED_WITH_WARNINGS, while downgrading it with FAILURE gives
			// FAILURE.
			UtilityResultType initialType = utilityResultType;
			utilityResultType = UtilityResultType.returnWorseType(initialType, newType);
			
			// The first reason is taken as is, even when null. A later reason is appended after
			// two CRLFs unless the existing text already contains it: 'A' plus 'B' gives 'A' CRLF
			// CRLF 'B', and adding 'A' again changes nothing. Because the test is a substring
			// match, a new reason that appears inside an existing one is also dropped.
			if (null == reason) {
				reason = newReason;
			} else {
				if (null != newReason && !reason.contains(newReason)) {
					reason += XmlTags.CRLF + XmlTags.CRLF + newReason;
				}
			}
		}
		
		/**
		 * @return true when the utilityResultType is SUCCESS, COMPLETED_WITH_WARNINGS, SKIP, or MR_SKIP.
		 */
		public boolean noFailures() {
			// COMPLETED_WITH_ERRORS counts as a failure here even though processing finished, so
			// with throwExceptions it also becomes an exception.
			switch (utilityResultType) {
				case SUCCESS:
				case COMPLETED_WITH_WARNINGS:
				case SKIP:
				case MR_SKIP:
					return true;
				case COMPLETED_WITH_ERRORS:
				case FAILURE:
				default:
					return false;
			}
		}
	}
	
	
	/**
	 * Contains the results for an execution of the tool
	 * 
	 */
	public static class UtilityResults {
		/**
		 * Count per result type, keyed by enum constant.
		 */
		private Map<UtilityResultType, Integer> counts = new HashMap<UtilityResultType, Integer>();
		/**
		 * Set for failures not tied to one artifact. It makes getReturnValue return
		 * RESULT_FAILURE_ and noFailures return false, even when every counted result succeeded.
		 */
		public boolean generalFailure = false;
		/**
		 * At most one artifact may report generated code; addResult rejects a second.
		 */
		public String generatedCode = null;
		/**
		 * Run-level text that printResults prints before the summary title.
		 */
		public String messagesToPrint = null;
		
		public UtilityResults() {
			// Every constant is seeded with 0, so getNumber and addResult can unbox without null
			// checks, and counts.size() equals the number of enum constants.
			for (UtilityResultType utilityResultType : UtilityResultType.values()) {
				counts.put(utilityResultType, 0);
			}
		}
		
		/**
		 * @return true when there is no general failure and no result of a failing type (e.g. SUCCESS is not a failure)
		 */
		public boolean noFailures() {
			// generalFailure alone decides when set. Otherwise any COMPLETED_WITH_ERRORS or
			// FAILURE count above zero means failure; e.g. 5 successes and 1 FAILURE give false.
			if (generalFailure) {
				return false;
			} else {
				// Only types outside the first case group can fail the check. Map iteration order
				// does not matter, because the first positive failing count returns at once.
				for (Entry<UtilityResultType, Integer> result : counts.entrySet()) {
					switch (result.getKey()) {
						case SUCCESS:
						case COMPLETED_WITH_WARNINGS:
						case SKIP:
						case MR_SKIP:
							break;
						case COMPLETED_WITH_ERRORS:
						case FAILURE:
						default:
							if (0 < result.getValue()) {
								return false;
							}
					}
				}
				
				return true;
			}
		}
		
		/**
		 * @return the needed exit value for the program
		 */
		public int getReturnValue(boolean includeCompletedWithWarnings) {
			
			// Checks run from worst to best, and the first match decides: one
			// COMPLETED_WITH_ERRORS and one MR_SKIP give 127, while a SUCCESS with an MR_SKIP
			// gives 31. Warnings give 63 only when includeCompletedWithWarnings is true; otherwise
			// they fall through to 31 or 0.
			if (generalFailure || 0 < getNumber(UtilityResultType.FAILURE)) {
				return RESULT_FAILURE_;
			} else if (0 < getNumber(UtilityResultType.COMPLETED_WITH_ERRORS)) {
				return RESULT_COMPLETED_WITH_ERRORS_;
			} else if (includeCompletedWithWarnings && 0 < getNumber(UtilityResultType.COMPLETED_WITH_WARNINGS)) {
				return RESULT_COMPLETED_WITH_WARNINGS_;	
			} else if (0 < getNumber(UtilityResultType.MR_SKIP)) {
				return RESULT_MR_SKIP_;
			} else {
				return RESULT_SUCCESS_;
			}
		}
		
		public void addResult(UtilityResult utilityResult) {
			// Counts under the result's current type, so any downgrade must happen before the
			// result is added.
			counts.put(utilityResult.utilityResultType, counts.get(utilityResult.utilityResultType) + 1);
			
			// A second result with generated code throws after the count has already been
			// incremented. Results without generated code leave the stored code unchanged.
			if (null != generatedCode && null != utilityResult.generatedCode) {
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_GENERATED_CODE_NOT_RECORDED_CORRECTLY"), null, 10810);
			} else if (null != utilityResult.generatedCode) {
				generatedCode = utilityResult.generatedCode;
			}
		}
		
		/**
		 * Every real enum constant has an entry because the constructor seeds every key; a null
		 * argument finds no entry, and unboxing it throws.
		 */
		public int getNumber(UtilityResultType utilityResultType) {
			return counts.get(utilityResultType);
		}
		
		/**
		 * Sums every count, skips included; e.g. 2 SUCCESS, 1 SKIP and 1 MR_SKIP give 4.
		 */
		public int getTotalItemsProcessed() {
			int sum = 0;
			
			for (Entry<UtilityResultType, Integer> count : counts.entrySet()) {
				sum += count.getValue();
			}
			
			return sum;
		}
		
		/**
		 * Used by printResults to detect a UtilityResultType that the summary does not handle.
		 */
		protected int getNumberOfTypesOfResults() {
			return counts.size();
		}
	}
	
	
	/**
	 * Gets the message explaining that an artifact of the wrong type is skipped by the given tool.
	 */
	public static String getMessageForWrongArtifactType(Tool tool) {
		String message;

		// CONFIGURE, VALIDATOR, MERGE and METADATAREPLACER share one message.
		// GENERATE_PUREQUERYXML uses the same key with a different description argument.
		switch (tool) {
			case GENERATOR:
				message = Messages.getText("MSG_IGNORING_NOTINTERFACE", OptionsProcessor.descriptionOfHowArtifactTypesAreDeterminedInOptionsFile);
				break;
			case CONFIGURE:
			case VALIDATOR:
			case MERGE:
			case METADATAREPLACER:
				message = Messages.getText("MSG_IGNORING_NOTPUREQUERYXML", OptionsProcessor.descriptionOfHowArtifactTypesAreDeterminedInOptionsFile);
				break;
			// bind can process both artifact types
			case BINDER:
				message = Messages.getText("MSG_IGNORING_NOTINTERFACE_NOTPUREQUERYXML", OptionsProcessor.descriptionOfHowArtifactTypesAreDeterminedInOptionsFile);
				break;
			case GENERATE_PUREQUERYXML:
				message = Messages.getText("MSG_IGNORING_NOTPUREQUERYXML", OptionsProcessor.descriptionOfPureQueryXmlFileNames);
				break;				
			// MANAGE_REPOSITORY has no wrong-type message and throws like any unlisted tool. Since
			// the caller runs this inside its try block, the artifact is then recorded as FAILURE,
			// not SKIP.
			case MANAGE_REPOSITORY:
			default:
				throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", tool), null, 10808);
		}
		
		return message;
	}
	
	/**
	 * Prints the specified message using the printWriter_ and the logger
	 * 
	 * @param msg String to print
	 */
	protected void printMessageLineAndLog(String msg) {
		// A null message is ignored. Anything else is printed to the console and logged at INFO
		// with a newline appended, so printing "" gives a blank console line and a log record
		// holding only a newline.
		if (null != msg) {
			printWriter_.println(msg);
			ToolsLogger.getLogger().log(Level.INFO, msg + '\n');
		}
	}
	
	/**
	 * Joins the option names, without their dash, separated by ', '. A null or empty set gives ''.
	 * Options named a and b give 'a, b', in EnumSet iteration order, which is declaration order.
	 */
	private String getStringFromSet(EnumSet<PossibleArgs> items) {
		StringBuilder string = null;
		
		if (null == items) {
			string = new StringBuilder("");
		} else {
			for (PossibleArgs item : items) {
				// The builder is created with the first item, so no leading separator is produced.
				if (null == string) {
					string = new StringBuilder(item.externalOptionNameWithoutDash());
				} else {
					string.append(", ").append(item.externalOptionNameWithoutDash());
				}
			}
		}
		
		// string is still null when the set is empty, hence the empty-string fallback here as
		// well.
		return (null == string) ? "" : string.toString();
	}
}
