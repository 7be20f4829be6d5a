/*
 * Binds static SQL packages for artifacts that are either an interface, whose generated Impl class
 * supplies the statements, or a statement XML file. Each statement set is passed to
 * DB2Binder.bindPackage, and each new package is then commented on and granted. processAll and
 * processArtifactForTooling build artifact option sets and hand each to inherited per-artifact
 * processing; processSingleArtifact routes to runBind, runBindStatementDescriptors or
 * runBindForProfilerXml, which reach processBindStatements unless DBRM generation is chosen.
 * bindMetaDataInfo_ and showDetails_ are rebuilt in processSingleArtifact, so helpers that read
 * them must run after it.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.db2.jcc.DB2Binder;
import com.ibm.db2.jcc.DB2Connection;
import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DBBindDiagnostics;
import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.DataProperties;
import com.ibm.pdq.runtime.internal.FileLoader;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.metadata.StatementDescriptorImpl;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXml;
import com.ibm.pdq.runtime.internal.xml.PDQXmlOrigin;
import com.ibm.pdq.runtime.internal.xml.PDQXmlPackage;
import com.ibm.pdq.runtime.internal.xml.PDQXmlReader;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementSet;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.StaticBinder;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.binder.classloaders.ArchiveClassLoader;
import com.ibm.pdq.tools.internal.binder.classloaders.ClassLoaderHelper;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.Help;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs.PredefinedOptionValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;

import org.w3c.dom.Element;

/**
 * Internal implementation of the StaticBinder utility.
 */
public class StaticBinderImpl extends PureQueryUtility
{

    // *******************************************************************
    // Member Variables
    // *******************************************************************

    public static final String BIND_NO_ERRORS_ALLOWED = "0";
    /**
     * Together with BIND_NO_ERRORS_ALLOWED above, these use the same strings that setupBindOptions
     * stores under bindPackageCreationControl for SQLERROR NOPACKAGE ("0"), CHECK ("1") and
     * CONTINUE ("2"). processBindStatements compares that property directly against the literals
     * "1" and "2".
     */
    public static final String BIND_CHECK_ONLY = "1";
    public static final String BIND_ERRORS_ALLOWED = "2";

    /**
     * Bit flags that printBindExceptionsAndWarnings_andCheckExceptionType ORs into its return
     * value. BGNBNDError__ marks a diagnostic on statement number 0, ENDBNDError__ one on number
     * -1, NonDB2BinderError__ an exception without bind diagnostics, and InvalidSqlError__ a
     * numbered statement that failed while an invalid-SQL action was configured. For example, an
     * error on statement 0 plus an invalid statement 3 gives 0x01 | 0x08 = 0x09. Callers test
     * single bits with masks such as retCode & InvalidSqlError__.
     */
    private static final int BGNBNDError__ = 0x01;
    private static final int ENDBNDError__ = 0x02;
    private static final int NonDB2BinderError__ = 0x04;
    private static final int InvalidSqlError__ = 0x08;

    /**
     * Connection handed in by the tooling constructor after passing through
     * BindMetaDataInfo.getConnectionWithoutProxy; the command-line constructor passes null. It is
     * given to every per-artifact BindMetaDataInfo and to the connection-log attach and detach
     * calls in processArtifactForTooling.
     */
    private final DB2Connection connectionFromODSTooling_;
    /**
     * Forwarded unchanged to each BindMetaDataInfo created in processSingleArtifact.
     */
    private final boolean binderShouldCommitOrRollback_;

    /**
     * Refreshed from the SHOW_DETAILS option for each artifact. When true, processBindStatements
     * prints ERR_BIND_FAIL4 with the isolation level and a package summary.
     * printBindExceptionsAndWarnings_andCheckExceptionType then prints every message instead of
     * only the first ten.
     */
    private boolean showDetails_ = false;

    /**
     * Per-artifact bind state, replaced at the start of processSingleArtifact. Almost every helper
     * below reads or updates it: package names, consistency token, counters, result type and DOM
     * flags. None of them may therefore be called before an artifact has started. printShowDetails
     * reads whatever the most recent artifact left here.
     */
    private BindMetaDataInfo bindMetaDataInfo_;

    private static final String indent = "    ";

    // *******************************************************************
    // Constructors
    // *******************************************************************

    public StaticBinderImpl(PrintWriter printWriter, DB2Connection connectionFromODSTooling, boolean binderShouldCommitOrRollback)
    {
        // The superclass receives true for its connection flag exactly when no tooling connection
        // was supplied, which is the command-line case.
        super(Tool.BINDER, (null == connectionFromODSTooling), printWriter);
        connectionFromODSTooling_ = BindMetaDataInfo.getConnectionWithoutProxy(connectionFromODSTooling);
        binderShouldCommitOrRollback_ = binderShouldCommitOrRollback;
    }

    /**
     * Command-line form: there is no external connection, and commit or rollback is allowed
     * (true).
     */
    public StaticBinderImpl(PrintWriter printWriter)
    {
        this(printWriter, (DB2Connection) null, true);
    }

    // *******************************************************************
    // Methods from PureQueryUtility that must have an implemenation
    // *******************************************************************

    @Override
    public UtilityResults processAll(String rawArgs[])
    {
        // Collects one UtilityResult per artifact. It is returned even after a failure, because
        // exceptions are caught below rather than thrown and the finally block prints it.
        final UtilityResults utilityResults = new UtilityResults();

        ArtifactOptionsSet commandLineArtifactOptionsSet = null;
        ArtifactOptionsSet[] artifactOptionsSets = null;
        ClassLoader temporaryClassLoader = null;

        try
        {
            // Parses only the command-line arguments. The per-artifact sets that options files may
            // add are built later by getAllArtifactOptionsSetsAndConfigureLogger.
            commandLineArtifactOptionsSet = OptionsProcessor.getArtifactOptionsSetAndConfigureLogger(tool_, rawArgs, OptionsProcessor.TypeOfOptions.COMMAND_LINE, null,
                    utilityWillCreateADatabaseConnection_);
            

            if (commandLineArtifactOptionsSet.isHelpRequested())
            {
                // The user wants help. Display help and return.
                Help.displayHelp(tool_, printWriter_);
            }

            else
            {

                // We are not displaying help, we are processing. The
                // first thing we need to do is validate the artifacts and do
                // special handling if we are binding from archive

                boolean argsValidated = commandLineArtifactOptionsSet.checkIfOptionsAreValidAndLogWarningsForOptionsThatWillBeIgnored();

                // Invalid options stop processing before any archive or artifact is touched.
                // printFailure receives no exception and no result, only the command-line set for
                // context.
                if (!argsValidated)
                {
                    // The arguments are not valid
                    utilityResults.generalFailure = true;
                    printFailure((DataRuntimeException) null, (UtilityResult) null, commandLineArtifactOptionsSet);
                }

                else
                {
                    // Arguments are valid. Now lets do special handling
                    // if we are binding from archive
                    String archiveName = commandLineArtifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.ARCHIVE);

                    // Binding from an archive: a class loader over the archive, parented by the
                    // loader of StaticBinder, is stored in FileLoader.binderClassLoader and made
                    // the thread's context loader. This lets getResourceOrFileAsInputStream
                    // resolve names inside the archive. setOptionsFileFromArchive must run before
                    // the artifact sets are expanded below, because it may replace the
                    // options-file value those sets are built from.
                    if (null != archiveName)
                    {
                        temporaryClassLoader = new ArchiveClassLoader(archiveName, StaticBinder.class.getClassLoader());
                        FileLoader.binderClassLoader.set(temporaryClassLoader);
                        Thread.currentThread().setContextClassLoader(temporaryClassLoader);
                        setOptionsFileFromArchive(archiveName, commandLineArtifactOptionsSet);
                    }

                    // Process all the artifacts and printResults
                    artifactOptionsSets = OptionsProcessor.getAllArtifactOptionsSetsAndConfigureLogger(commandLineArtifactOptionsSet, utilityWillCreateADatabaseConnection_,
                            (List<String[]>) null, null);

                    // True only when option expansion produced exactly one artifact set. This flag
                    // is passed to every artifact's processing call.
                    boolean onlyOneArtifactBeingProcessed = 1 == artifactOptionsSets.length ? true : false;

                    // Artifacts are processed in the order OptionsProcessor returned them, and
                    // each returned result is added in that order.
                    for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSets)
                    {
                        // Process the single artifact, report the results,
                        // and add the UtilityResult to utilityResults
                        UtilityResult utilityResult = processSingleArtifactAndPrintResult(artifactOptionsSet, false, onlyOneArtifactBeingProcessed);
                        utilityResults.addResult(utilityResult);
                    }
                }
            }
        }
        catch (DataRuntimeException dre)
        {
            // Failures raised outside the per-artifact processing land here. artifactOptionsSets
            // is still null when the failure came before option expansion, and printFailure
            // receives it as it is.
            utilityResults.generalFailure = true;
            printFailure(dre, (UtilityResult) null, artifactOptionsSets);
        }
        catch (Throwable t)
        {
            // Any other throwable, including errors such as a class that cannot be loaded, is
            // wrapped in a DataRuntimeException. It carries the generic failure message for
            // whatever artifacts are known so far.
            utilityResults.generalFailure = true;
            DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(getMessageForFailure(artifactOptionsSets), t, 10785);
            String msg = t.getMessage();
            // A failure whose message is exactly the BCEL class-parser class name gets the
            // dedicated ERR_BCEL_NOT_FOUND text instead of the generic failure report.
            if (msg != null && msg.equals("org.apache.bcel.classfile.ClassParser"))
            {
                printMessageLineAndLog(Messages.getText("ERR_BCEL_NOT_FOUND", "pureQuery Runtime"));
            }
            else
            {
                printFailure(dre, (UtilityResult) null, artifactOptionsSets);
            }
        }
        finally
        {
            // Each cleanup step sits in its own try, so a failure in one (for example while
            // printing results) still lets the flush and the logger cleanup run. Failures here are
            // printed with a stack trace to printWriter_ instead of being thrown.
            try
            {
                // Only the FileLoader holder that was set during archive setup is cleared here,
                // and only when an archive loader was created.
                if (null != temporaryClassLoader)
                {
                    // Get rid of the value we explicitly put in FileLoader
                    // during
                    // initialization
                    FileLoader.binderClassLoader.set(null);
                }
            }
            catch (Throwable t)
            {
                printMessageLineAndLog(getMessageForFailure(artifactOptionsSets));
                t.printStackTrace(printWriter_);
            }

            try
            {
                // Results are printed here rather than in the try so that a summary appears even
                // after a general failure.
                printResults(utilityResults, artifactOptionsSets);
            }
            catch (Throwable t)
            {
                printMessageLineAndLog(getMessageForFailure(artifactOptionsSets));
                t.printStackTrace(printWriter_);
            }

            try
            {
                printWriter_.flush();
            }
            catch (Throwable t)
            {
                printMessageLineAndLog(getMessageForFailure(artifactOptionsSets));
                t.printStackTrace(printWriter_);
            }

            try
            {
                // Logger cleanup is skipped when calledMainMethod_ is set. Otherwise it runs with
                // no connection, because the command-line path has no tooling connection to
                // detach.
                if (!calledMainMethod_)
                {
                    ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog((Connection) null);
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace(printWriter_);
            }
        }

        return utilityResults;
    }

    /**
     * Binds one artifact. It builds fresh bindMetaDataInfo_ and showDetails_ state, opens and
     * classifies the XML input when the artifact is an XML file, and routes to the interface path
     * or the XML path. The returned result comes from bindMetaDataInfo_, which the bind helpers
     * update as they report errors, warnings and skips. Exceptions propagate to the caller. Only
     * INTERFACE and PUREQUERY_XML_FILE artifact types are accepted; any other type throws
     * ERR_ARTIFACT_ILLEGAL_TYPE.
     */
    @Override
    protected UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet, boolean onlyOneArtifactBeingProcessed) throws Exception
    {
        bindMetaDataInfo_ = new BindMetaDataInfo(connectionFromODSTooling_, binderShouldCommitOrRollback_, artifactOptionsSet);
        showDetails_ = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.SHOW_DETAILS);
        
        String artifactName = artifactOptionsSet.getArtifactName();
        PossibleArgs artifactType = artifactOptionsSet.getArtifactType();

        if (PossibleArgs.INTERFACE == artifactType)
        {
            bindFromInterfaceImpl(artifactOptionsSet);
        }
        else if (PossibleArgs.PUREQUERY_XML_FILE == artifactType)
        {
            // When XML validation is requested, a schema failure is returned as the artifact's
            // result before the file is even opened. Any other validation result falls through to
            // the bind.
            if (artifactOptionsSet.getOptionValueBoolean(PossibleArgs.VALIDATE_XML))
            {
                UtilityResult utilityResult = SchemaValidatorImpl.validatePureQueryXml(artifactName);
                if (utilityResult.utilityResultType == UtilityResultType.FAILURE)
                {
                    return utilityResult;
                }
            }
            // Opens the name first as a class-loader resource and then as a file path. The file
            // fallback in getResourceOrFileAsInputStream creates a FileInputStream. A stream of
            // that type therefore marks the XML as a file that the profiler path may later
            // overwrite through saveData.
            InputStream ins = getInputStreamFromXmlFileName(artifactName);
            
            if (ins instanceof java.io.FileInputStream) {
            	bindMetaDataInfo_.setFileInputNotResource(true);

            }
            else {
                // Here the input came from a class-loader resource. If this run may modify the XML
                // (STATEMENT_BIND_ERROR of REMOVE or MARK_INVALID, or singleton detection), a file
                // with the same name must exist and match the resource; only then is the file
                // treated as writable. For example, a resource and file with identical content set
                // the flag. A missing file throws MSG_CANNOT_SAVE_XML, and differing content
                // throws MSG_CANNOT_SAVE_XML2.
                boolean detectSingleton = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.SINGLETON_SELECT);
                PredefinedOptionValues value = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.STATEMENT_BIND_ERROR, true);
                if (PredefinedOptionValues.REMOVE == value || PredefinedOptionValues.MARK_INVALID == value || 
                		detectSingleton) {
                	if (!checkFileExists(artifactName)) {
                		 throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("MSG_CANNOT_SAVE_XML",
                                         artifactOptionsSet.getArtifactName()), null, 11725); 
                	} else {
                		     // Check if resource is also the same in classpath
                		checkResourceAndFileAreEqual(artifactName);
        	            	bindMetaDataInfo_.setFileInputNotResource(true);
                	}
                }
            }
            	
            // parseXmlFromInputStream always closes ins, so the stream must not be used after this
            // line.
            PDQXmlReader xmlReader = parseXmlFromInputStream(ins, artifactName);
            bindFromBindXml(artifactOptionsSet, xmlReader);
        }
        else
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ARTIFACT_ILLEGAL_TYPE", artifactType, artifactName), null, 10346);
        }

        return bindMetaDataInfo_.getUtilityResult();
    }

    /**
     * Privileged action that reports whether the XML reached through the class loader has the same
     * content as the file at the same path. Both streams are decoded as UTF-8 and compared with
     * XmlFileHelper.compareReaders. When no resource exists, getResourceOrFileAsInputStream falls
     * back to the file itself, so both readers then read the same file.
     */
    static class CheckFilesEqual implements PrivilegedExceptionAction<Boolean> {

    	  private String artifactName_;

          public CheckFilesEqual(String artifactName)
          {
              this.artifactName_ = artifactName;
          }

          public Boolean run() throws FileNotFoundException, UnsupportedEncodingException, IOException {
    			  
    		  InputStream file1InStream = StaticBinderImpl.getResourceOrFileAsInputStream(artifactName_);
    		  InputStream file2InStream = new FileInputStream(artifactName_);
    		  Reader reader1 = new InputStreamReader(file1InStream, "UTF-8");
    		  Reader reader2 = new InputStreamReader(file2InStream, "UTF-8");
    		  try {
    			  // Both readers are closed in the finally block whether compareReaders returns or
    			  // throws.
    			  return XmlFileHelper.compareReaders(reader1, reader2);
    		  } finally {
        		  reader1.close();
        		  reader2.close();
    			  
    		  }
    	          }
            };

	/**
	 * Runs CheckFilesEqual through AccessController.doPrivileged, so the reads use this code's
	 * permissions under a security manager. Checked exceptions from run arrive wrapped in a
	 * PrivilegedActionException. A false result means the file on disk cannot stand in for the
	 * resource when saving, so MSG_CANNOT_SAVE_XML2 is thrown.
	 */
	private static void checkResourceAndFileAreEqual(
			String artifactName) throws Exception {

		CheckFilesEqual checkEqualStreams = new CheckFilesEqual(artifactName);
		boolean filesAreEqual = AccessController.doPrivileged(checkEqualStreams);
        if (!filesAreEqual) {
        		throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("MSG_CANNOT_SAVE_XML2",
   		             artifactName), null, 11139); 
        	}
	}

/**
 * Privileged action that answers File.exists for the artifact name; it is used by checkFileExists.
 */
static class  CheckFileAction implements PrivilegedAction<Boolean> {

	String artifactName_;
	
	public CheckFileAction(String artifactName) {
		this.artifactName_ = artifactName;
	}
	
	 public Boolean run() {
         File outFile = new File(artifactName_);
     	return outFile.exists();
         
     }
}

/**
 * Runs the existence check inside doPrivileged. A relative name is resolved against the working
 * directory, as java.io.File does.
 */
private static boolean checkFileExists(String fileName) {
	PrivilegedAction<Boolean> checkFileExists = new CheckFileAction(fileName);
	return AccessController.doPrivileged(checkFileExists);
}
	// Local Helper method
    // This method handles all the right things to do when we are binding from
    // interface/impl
    private void bindFromInterfaceImpl(ArtifactOptionsSet artifactOptionsSet)
    {
        // Marks the artifact as an implementation class. This makes printShowDetails skip the
        // statement-set summary, which applies only to XML input.
        bindMetaDataInfo_.setIsImpl(true);

        // Proceed with the binding
        String interfaceName = artifactOptionsSet.getArtifactName();

        boolean generateDBRM = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.GENERATE_DBRM);
        // The class bound is the interface name with "Impl" appended. For example, interface
        // com.example.Orders gives com.example.OrdersImpl, which runBind uses to load statement
        // metadata.
        String interfaceImplName = interfaceName + "Impl";

        // DBRM generation replaces binding only when no grant options were given. With both
        // GENERATE_DBRM and GRANT_OPTIONS, the bind path runs instead. Once processBindStatements
        // reaches setUpGrantOptions, the combination is rejected with
        // ERR_INVALID_GRANT_OPTION_COMBINATION.
        if (generateDBRM && !artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.GRANT_OPTIONS))
        {
            DBRMGenerator dbrmGenerator = new DBRMGenerator(printWriter_);

            dbrmGenerator.generateDBRM(bindMetaDataInfo_, DataVersion.getProductVersion(), artifactOptionsSet, interfaceImplName);
        }
        else
        {
            runBind(bindMetaDataInfo_, DataVersion.getProductVersion(), artifactOptionsSet, interfaceImplName);
            // Packages skipped because they already existed under BIND_DIFF_ONLY are listed after
            // the bind, from the list that processBindStatements filled.
            printSkippedPackages(bindMetaDataInfo_.getSkippedPackages());
        }
    }

    // Local helper method
    // Given a parsed xml file, figure out the best course of action and
    // proceed to do it
    private void bindFromBindXml(ArtifactOptionsSet artifactOptionsSet, PDQXmlReader xmlReader)
    {

        boolean generateDBRM = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.GENERATE_DBRM);

        PDQXml pdqXml = xmlReader.getPDQXml();

        // An XML file that parses but yields no top-level document is reported as invalid instead
        // of being bound.
        if (null == pdqXml)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_PUREQUERYXML_INVALID_NONAME"), null, 10759);
        }

        PDQXmlOrigin origin = pdqXml.getOrigin();

        // The file name is stored before either path runs because later steps read it back. Error
        // messages use it, and tryCommentOnPackage chooses the XML-descriptor comment text when it
        // is set.
        bindMetaDataInfo_.setXmlFileName(artifactOptionsSet.getArtifactName());

        // Chooses the statement-descriptor path when the origin is missing, the origin type is
        // DWS, or the version is below 4 and the origin type is none of ClientOptimizer,
        // pureQueryCapture, pureQueryCaptureCLI or pureQueryCaptureDotNET; all else goes to the
        // profiler path. Examples: version 3 with pureQueryCapture takes the profiler path,
        // version 3 with another origin the descriptor path, version 5 with another origin the
        // profiler path. The null test comes first, so getOriginType is never called on a missing
        // origin.
        if (origin == null || "DWS".equals(origin.getOriginType()) || (parseVersion(pdqXml.getVersion()) < 4 && !"ClientOptimizer".equals(origin.getOriginType()) && !"pureQueryCapture"
                .equals(origin.getOriginType()) && !"pureQueryCaptureCLI".equals(origin.getOriginType())) && !"pureQueryCaptureDotNET".equals(origin.getOriginType())) 
        {

            runBindStatementDescriptors(artifactOptionsSet, xmlReader, generateDBRM);
        }
        else
        {
            // The following call releases the statement descriptors object
            xmlReader = null;
            // The profiler path reloads the file through ProfilerBinderHelper.loadData instead of
            // using this reader.
            runBindForProfilerXml(artifactOptionsSet, generateDBRM);
        }
        printSkippedPackages(bindMetaDataInfo_.getSkippedPackages());
    }

    // Local helper method
    // Given the version number from the DOM, parse, return an integer version
    private static int parseVersion(String version)
    {
        // A missing version counts as 0, which bindFromBindXml treats like any version below 4. A
        // non-numeric version makes Integer.parseInt throw NumberFormatException, which propagates
        // out of bindFromBindXml.
        if (version == null)
            return 0;
        return Integer.parseInt(version);
    }

    /**
     * Bind the statements of the given implementation class
     * 
     * @param implClassName The implementation class name, used as the package
     *            name
     */
    public void runBind(BindMetaDataInfo bindMetaDataInfo, String toolsVersion, ArtifactOptionsSet artifactOptionsSet, String implClassName)
    {
        // The connection is obtained here with auto-commit off. It is always handed to
        // cleanupDB2Connection in the finally block, on success and on failure, so it never
        // escapes this method.
        DB2Connection db2Connection = null;

        try
        {
            db2Connection = bindMetaDataInfo.getDB2ConnectionForBindAndUnsetAutoCommit(artifactOptionsSet);
            // Loads statement metadata for the implementation class. When that yields nothing to
            // bind, no bind, summary or commit happens and the method just returns.
            bindMetaDataInfo.setMetaData(implClassName, db2Connection, toolsVersion);
            if (bindMetaDataInfo.packageContainsStatementsToBind())
            {
                // The return flags of processBindStatements are not used on this path, so a
                // statement found invalid does not trigger a rebind here.
                processBindStatements(artifactOptionsSet, db2Connection);
                printSummaryMessageForVerifyingPackageExistence();
                bindMetaDataInfo_.commitIfUserAllowsCommits(db2Connection);
            }
        }
        catch (Exception e)
        {
            // DataRuntimeExceptions pass through unchanged; anything else is wrapped in
            // ERR_BIND_FAIL naming the class. A rollback is attempted before rethrowing. A
            // SQLException from that rollback is dropped so that the original cause reaches the
            // caller.
            DataRuntimeException dre;
            if (e instanceof DataRuntimeException)
            {
                dre = (DataRuntimeException) e;
            }
            else
            {
                dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_FAIL", implClassName), e, 10243);
            }

            try
            {
                bindMetaDataInfo_.rollbackIfUserAllowsRollbacks(db2Connection);
            }
            catch (SQLException sqle)
            {
                // Ignore this for now. Do not lose previous exception.
            }

            throw dre;
        }
        finally
        {
            bindMetaDataInfo.cleanupDB2Connection(db2Connection);
        }
    }

    /**
     * Binds a profiler-style XML file. ProfilerBinderHelper loads the file once, then a bind
     * connection is opened and configured, bindProfilerXml binds each bindable package, and the
     * work is committed. If the run marked or removed invalid statements, or detected singletons,
     * and so changed the DOM, the document is written back only when the input was a writable
     * file. If loadData reports failure, the method returns without opening a connection.
     */
    public void runBindForProfilerXml(ArtifactOptionsSet artifactOptionsSet, boolean generateDBRM)
    {
        try
        {
            // Load up the data for everything, since that part is
            // invariant across the entire process
            ProfilerBinderHelper profilerHelper = new ProfilerBinderHelper();

            boolean dataLoadSucceeded = profilerHelper.loadData(artifactOptionsSet, bindMetaDataInfo_);

            if (dataLoadSucceeded)
            {
                DB2Connection db2Connection = null;
                try
                {
                    db2Connection = bindMetaDataInfo_.getDB2ConnectionForBindAndUnsetAutoCommit(artifactOptionsSet);
                    bindMetaDataInfo_.setDatabaseMetaData(db2Connection);
                    profilerHelper.setBindConnection(db2Connection);

                    // The invalid-SQL action and the singleton setting must be stored before
                    // bindProfilerXml runs. printBindExceptionsAndWarnings_andCheckExceptionType
                    // reads them to decide whether to edit statement elements in the DOM.
                    bindMetaDataInfo_.setInvalidSqlAction(artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.STATEMENT_BIND_ERROR, true));
                    bindMetaDataInfo_.setDetectSingleton(artifactOptionsSet.getOptionValueBoolean(PossibleArgs.SINGLETON_SELECT));
                    bindProfilerXml(artifactOptionsSet, db2Connection, profilerHelper, generateDBRM);
                    // This single commit covers all packages of the file. processBindStatements
                    // also commits after each package that bound successfully.
                    bindMetaDataInfo_.commitIfUserAllowsCommits(db2Connection);
                    // Equivalent to: the DOM changed, and either an invalid-SQL action or
                    // singleton detection was in effect. When the input was not marked as a
                    // writable file, only MSG_CANNOT_SAVE_XML is printed and the file on disk is
                    // left as it was.
                    if ((bindMetaDataInfo_.isInvalidSqlAction() && bindMetaDataInfo_.isModifiedDom()) || (bindMetaDataInfo_.isDetectSingleton() && bindMetaDataInfo_.isModifiedDom()))
                    {
                    	if (bindMetaDataInfo_.isFileInputNotResource()) {
                    		profilerHelper.saveData();
                    		printMessageLineAndLog(Messages.getText("MSG_SAVED_MOD_XML", artifactOptionsSet.getArtifactName()));
                    		printMessageLineAndLog("");
                    	} else {
                    		printMessageLineAndLog(Messages.getText("MSG_CANNOT_SAVE_XML", artifactOptionsSet.getArtifactName()));
                    		printMessageLineAndLog("");
                    	}

                    }
                }
                catch (Exception ex)
                {
                    // Inner failure after a connection exists: a non-DataRuntimeException is
                    // wrapped in ERR_BIND_FAILX, and a rollback is attempted whose own
                    // SQLException is ignored. The exception is then rethrown, and the finally
                    // block releases the connection.
                    DataRuntimeException dre = ex instanceof DataRuntimeException ? (DataRuntimeException) ex : ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                            Messages.getText("ERR_BIND_FAILX", bindMetaDataInfo_.getXmlFileName()), ex, 10341);

                    try
                    {
                        bindMetaDataInfo_.rollbackIfUserAllowsRollbacks(db2Connection);
                    }
                    catch (SQLException sqle)
                    {
                        // Ignore this for now. Do not loose previous exception.
                    }

                    throw dre;
                }
                finally
                {
                    bindMetaDataInfo_.cleanupDB2Connection(db2Connection);
                }
            }
        }
        catch (Exception ex)
        {
            // The outer catch covers failures in loadData and in the connection setup. An
            // exception from the inner catch is already a DataRuntimeException and passes through
            // unchanged.
            DataRuntimeException dre = ex instanceof DataRuntimeException ? (DataRuntimeException) ex : ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                    Messages.getText("ERR_BIND_FAILX", bindMetaDataInfo_.getXmlFileName()), ex, 10958);

            throw dre;
        }
    }

    // calls processBindStatements for each package and section
    private void bindProfilerXml(ArtifactOptionsSet artifactOptionsSet, DB2Connection db2Connection, ProfilerBinderHelper profilerHelper, boolean generateDBRM)
            throws FileNotFoundException, IOException, SQLException
    {
        // Binds each package index returned by getBindablePkgList, loading that package's data
        // into bindMetaDataInfo_ before binding it.
        String xmlFileName = artifactOptionsSet.getArtifactName();
        ArrayList<Integer> pkgList = profilerHelper.getBindablePkgList();
        

        if (pkgList != null && !pkgList.isEmpty())
        {

            // With more than one package, each one gets a START_STATEMENT_SET header naming its
            // root package. A blank line separates each header from the previous package's output,
            // but the first header has no blank line before it.
            boolean bindingMultipleStatementSets = 1 < pkgList.size();
            Iterator<Integer> pkgListItr = pkgList.iterator();
            int ind = 0;
            boolean firstStatementSet = true;
            while (pkgListItr.hasNext())
            {
                ind = pkgListItr.next().intValue();

                // reopt loop in case of invalid sql during reopt phase
                boolean rebind = false;
                // A pass repeats while processBindStatements returns the InvalidSqlError__ flag.
                // That flag is set only after printBindExceptionsAndWarnings_andCheckExceptionType
                // has marked or removed the failing statement's DOM element.
                // loadDataForNextPackage is called again at the top of each pass, before the
                // retry. The DBRM branch never sets rebind, so it runs exactly once per package.
                do
                {
                    profilerHelper.loadDataForNextPackage(bindMetaDataInfo_, ind);

                    // Same rule as in bindFromInterfaceImpl: grant options force the bind path,
                    // where setUpGrantOptions rejects their combination with DBRM generation.
                    if (generateDBRM && !artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.GRANT_OPTIONS))
                    {
                        invokeDBRMGenerator(artifactOptionsSet);
                    }
                    else
                    {
                        if (bindingMultipleStatementSets)
                        {
                            if (!firstStatementSet)
                            {
                                printMessageLineAndLog("");
                            }
                            else
                            {
                                firstStatementSet = false;
                            }
                            printMessageLineAndLog(Messages.getText("START_STATEMENT_SET", bindMetaDataInfo_.getRootPkgName()));
                            printMessageLineAndLog("");
                        }
                        int retCode = processBindStatements(artifactOptionsSet, db2Connection);

                        // check if reopt required
                        rebind = (0 != (retCode & InvalidSqlError__)) ? true : false;
                    }
                } while (rebind);
            }
        }
        else
        {
            // No bindable package was found. If VERIFY_PACKAGES was given, verify mode is still
            // switched on. With nothing checked, the counters stay at zero and the summary below
            // prints nothing; the absence is only logged at FINER.
            PredefinedOptionValues verifyPkgOption = verifyOptionUsedToCheckPackage(artifactOptionsSet);
            
            if (verifyPkgOption != null) {
           	 bindMetaDataInfo_.setVerifyIfPackageExists(true);
            }
            ToolsLogger.getLogger().log(Level.FINER, Messages.getText("MSG_PROFILER_NO_BINDABLE_PKG", xmlFileName));
        }

        printSummaryMessageForVerifyingPackageExistence();

    }


    /**
     * Generates DBRM output for the package currently loaded in bindMetaDataInfo_. setupBindProps
     * is called for its checks and side effects: it rejects conflicting or missing isolation
     * settings, and it calls setIsolation(true) only where it also stores isolationLevel. With an
     * explicit isolation, one DBRM is generated at that level; otherwise one is generated for each
     * level from 1 through 4.
     */
    private void invokeDBRMGenerator(ArtifactOptionsSet artifactOptionsSet) throws FileNotFoundException, IOException, SQLException {
        Properties bindProps = setupBindProps(artifactOptionsSet, false);
        DBRMGenerator dbrmGenerator = new DBRMGenerator(printWriter_);
        if (bindMetaDataInfo_.isIsolationSet())
        {
            Integer isolationLevel = Integer.parseInt(bindProps.getProperty("isolationLevel"));
            dbrmGenerator.generateDBRM(bindMetaDataInfo_, artifactOptionsSet, isolationLevel.intValue());
        }
        else
        {
            for (int isolationLevel = 1; isolationLevel <= 4; isolationLevel++)
            {
                bindProps.put("isolationLevel", "" + isolationLevel);
                dbrmGenerator.generateDBRM(bindMetaDataInfo_, artifactOptionsSet, isolationLevel);
            }
        }
    }

    /**
     * Processes a PDQXml file for a given set of bind commands. Gets the
     * connection to be used for the bind commands from the properties.
     */
    public void runBindStatementDescriptors(ArtifactOptionsSet artifactOptionsSet, PDQXmlReader xmlReader, boolean generateDBRM)
    {
        // Binds the statement sets of a descriptor-style XML file over one connection with
        // auto-commit off. Each set whose package name matches the requested statement set (or
        // every set, when none was requested) is classified as not bindable, bindable without
        // statements, or bound. Those classifications feed printShowDetails. Any failure,
        // DataRuntimeException included, is wrapped in a new ERR_BIND_FAILX after a rollback
        // attempt, and the connection is always cleaned up.
        List<PDQXmlStatementSet> pdqXmlStatementSets = xmlReader.getPDQXml().getStatementSets();
        DB2Connection db2Connection = null;
        String xmlFileName = bindMetaDataInfo_.getXmlFileName();
        String requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
        boolean foundRequestedBasePackageName = false;
        boolean foundBindablePackage = false;

        try
        {
            db2Connection = bindMetaDataInfo_.getDB2ConnectionForBindAndUnsetAutoCommit(artifactOptionsSet);
            // This total is what printShowDetails reports when no single statement set was
            // requested.
            bindMetaDataInfo_.setNumStatementSets(pdqXmlStatementSets.size());

            for (PDQXmlStatementSet pdqXmlStatementSet : pdqXmlStatementSets)
            {
                PDQXmlPackage pdqXmlPackage = pdqXmlStatementSet.getPackage();

                // For example, with sets PKGA and PKGB and a requested name PKGA, only PKGA is
                // processed. The match is case-sensitive because String.equals is used.
                if (null == requestedBasePackageName || (requestedBasePackageName.equals(pdqXmlPackage.getPackageName())))
                {
                    foundRequestedBasePackageName = true;
                    bindMetaDataInfo_.foundRequestedBasePackageName(true);

                    if (pdqXmlPackage.isBindable())
                    {
                        foundBindablePackage = true;
                    	 // Loads this set's statements, sections and consistency token into
                    	 // bindMetaDataInfo_, replacing the previous set's values, before anything
                    	 // is bound.
                    	 bindMetaDataInfo_.setMetaData(pdqXmlStatementSet, db2Connection);
                    	 
                        if (bindMetaDataInfo_.packageContainsStatementsToBind())
                        {
                            bindMetaDataInfo_.addBindableStatementSetWithBindableStatements(pdqXmlPackage.getPackageName());

                            // With GENERATE_DBRM, a DBRM is generated unless grant options were
                            // also given. In that case processBindStatements runs, and
                            // setUpGrantOptions rejects the combination. The return flags are not
                            // used here, so an invalid statement causes no rebind on this path.
                            if (generateDBRM)
                            {
                            	
                            	if (!generateDBRM || !artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.GRANT_OPTIONS)) {
                                invokeDBRMGenerator(artifactOptionsSet);
                            	}
                            	else {
                            		 processBindStatements(artifactOptionsSet, db2Connection);
                            	}
                            }
                            else
                            {
                                processBindStatements(artifactOptionsSet, db2Connection);
                            }
                        }
                        else
                        {
                            bindMetaDataInfo_.addBindableStatementSetWithNoBindableStatements(pdqXmlPackage.getPackageName());
                        }
                    }
                    else
                    {
                        bindMetaDataInfo_.addBindableFalseStatementSet(pdqXmlPackage.getPackageName());
                    }
                }
            }

            // Result-level warnings and failures for the requested name are decided only after
            // every set has been seen.
            addErrorsAndWarningsFromBind(bindMetaDataInfo_, xmlFileName, requestedBasePackageName, foundBindablePackage, foundRequestedBasePackageName);

            printSummaryMessageForVerifyingPackageExistence();
            // One commit follows all sets. Packages that bound cleanly were already committed
            // individually inside processBindStatements.
            bindMetaDataInfo_.commitIfUserAllowsCommits(db2Connection);
        }
        catch (Exception e)
        {
            e.getMessage();
            DataRuntimeException dre= ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_FAILX", xmlFileName), e, 10306);
            try
            {
                // The connection is closed in the finally block below, on success and on failure.
                bindMetaDataInfo_.rollbackIfUserAllowsRollbacks(db2Connection);
            }
            catch (SQLException sqle)
            {
                // Ignore this for now. Do not loose previous exception.
            }
            throw dre;
        }
        finally
        {
            bindMetaDataInfo_.cleanupDB2Connection(db2Connection);
        }
    }


    /**
     * Turns the search flags into an artifact result. With a requested name, not finding it gives
     * FAILURE with ERR_PACKAGE_NOT_FOUND, and finding it but not bindable gives
     * COMPLETED_WITH_WARNINGS. Without a requested name, having no bindable set at all gives
     * COMPLETED_WITH_WARNINGS. For example, requesting PKGX in a file holding only PKGA gives
     * FAILURE. When a bindable set was found, nothing is recorded here.
     */
    protected static void addErrorsAndWarningsFromBind(BindMetaDataInfo bindMetaDataInfo, String pureQueryXmlFileName, String requestedBasePackageName, boolean foundBindablePackage,
            boolean foundRequestedBasePackageName)
    {
        if (null != requestedBasePackageName)
        {
            if (!foundRequestedBasePackageName)
            {
                bindMetaDataInfo.setUtilityResultType(UtilityResultType.FAILURE, Messages.getText("ERR_PACKAGE_NOT_FOUND", pureQueryXmlFileName, "package", "name",
                        requestedBasePackageName));
            }
            else if (!foundBindablePackage)
            {
                bindMetaDataInfo.setUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("ERR_STATEMENT_SET_NOT_BINDABLE", requestedBasePackageName,
                        pureQueryXmlFileName, "isBindable", "true"));
            }
        }
        else
        {
            if (!foundBindablePackage)
            {
                bindMetaDataInfo.setUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("ERR_NO_STATEMENT_SETS_BINDABLE", pureQueryXmlFileName, "isBindable",
                        "true"));
            }
        }
    }

    /**
     * BIND_DIFF_ONLY makes processBindStatements skip packages that isExistingPackage finds in the
     * catalog with the same consistency token.
     */
    private boolean isSkipExistingPackage(ArtifactOptionsSet artifactOptionsSet) {
           return artifactOptionsSet.getOptionValueBoolean(PossibleArgs.BIND_DIFF_ONLY);
    }

    /**
     * Looks the package up in a catalog chosen by the prefix of the database product version. The
     * DSN and SQL prefixes query by collection, name, consistency token and version, using an
     * empty version string when none is set. The QSQ prefix queries by collection, name and token,
     * plus the connection's catalog when one is reported. Any other prefix runs no query and
     * returns false. A matching row stores its creation time and isolation on bindMetaDataInfo_;
     * no row resets both to null.
     */
    private boolean isExistingPackage(Connection con, String collection, String packageName, String packageVersion, byte[] consistencyToken) throws SQLException {
    	String databaseVersion = con.getMetaData().getDatabaseProductVersion();
    	String catalog = null;
        
        String sql = null;

        if (databaseVersion.startsWith("DSN")) {
        	if (packageVersion != null) {
	            sql = "select name, char(bindtime), isolation from sysibm.syspackage where collid=? and name=? and contoken=? and version=?";
        	} else {
        		  sql = "select name, char(bindtime), isolation from sysibm.syspackage where collid=? and name=? and contoken=? and version=''";
        	}
        } else if (databaseVersion.startsWith("SQL")) {
        	if (packageVersion != null) {
	            sql = "select PKGNAME, CHAR(LAST_BIND_TIME), ISOLATION from SYSCAT.PACKAGES WHERE PKGSCHEMA=? and PKGNAME=? and UNIQUE_ID=? and PKGVERSION=?";
        	} else {
        		  sql = "select PKGNAME, CHAR(LAST_BIND_TIME), ISOLATION from SYSCAT.PACKAGES WHERE PKGSCHEMA=? and PKGNAME=? and UNIQUE_ID=? and PKGVERSION=''";
        	}
        } else if (databaseVersion.startsWith("QSQ")) {
            sql = "select PACKAGE_NAME, CHAR(CREATION_TIMESTAMP), ISOLATION from QSYS2.SYSPACKAGE where PACKAGE_SCHEMA=? and PACKAGE_NAME=? and CONSISTENCY_TOKEN=?";
            // The version is not used for this catalog. Clearing it keeps parameter 4 free for the
            // catalog name bound below.
            packageVersion = null;
            catalog = con.getCatalog();
            if (catalog != null) {
                sql += " and PACKAGE_CATALOG=?";
            }
        } 
        
        if (sql != null) {
        PreparedStatement stmt = con.prepareStatement(sql);

        try {
            // Parameters follow the SQL text: 1 is the collection, 2 the name, 3 the token, and 4
            // either the version or, only for the QSQ query, the catalog. The two never both
            // apply, because that branch sets packageVersion to null.
            stmt.setString(1, collection);
            stmt.setString(2, packageName);
            stmt.setBytes(3, consistencyToken);
            if (packageVersion != null) {
                stmt.setString(4, packageVersion);
            }
            if (catalog != null) {
            	stmt.setString(4, catalog);
            }
            ResultSet rs = stmt.executeQuery();
            try {
                // Only the first row is read. The creation time comes from the second column and
                // the isolation from the third.
                if (rs.next()) {
                    bindMetaDataInfo_.setPkgCreationTime(rs.getTimestamp(2));
                    bindMetaDataInfo_.setIsolationFromPackage(rs.getString(3));
                    return true;
                }
                bindMetaDataInfo_.setPkgCreationTime(null);
                bindMetaDataInfo_.setIsolationFromPackage(null);
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
        }
        return false;
    }

    /**
     * Binds one statement set, already loaded into bindMetaDataInfo_, once per isolation level,
     * and returns error flags. For each level it names the package, then only checks existence
     * (verify mode), skips an existing package (BIND_DIFF_ONLY), or binds. After a bind, the
     * exception, warnings and SQLERROR setting decide between commit, comment and grant, or
     * rollback. It returns early when a statement was found invalid so the caller can rebind. A
     * missing root package name throws ERR_BIND_PACKAGENAME.
     */
    private int processBindStatements(ArtifactOptionsSet artifactOptionsSet, DB2Connection bindConn) throws SQLException
    {
        int retCode = 0;
        byte[] consistencyToken = bindMetaDataInfo_.getConsistencyToken();
        String rootPkgName =  bindMetaDataInfo_.getRootPkgName();
        String collectionName = bindMetaDataInfo_.getCollectionNameToUse();
        
        if (null != rootPkgName && rootPkgName != "")
        {
            String repositorySchemaValue = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.REPOSITORY_SCHEMA);
            // When packages go to the IBMPDQ collection but a different repository schema was
            // given, the root name is prefixed with that schema. For example, schema APP and root
            // ORDERS give APP_ORDERS, so the packages become APP_ORDERS1 through APP_ORDERS4. Both
            // names are compared ignoring case.
            if (repositorySchemaValue != null && repositorySchemaValue.length() >0 
            		&& collectionName.equalsIgnoreCase("IBMPDQ") && !repositorySchemaValue.equalsIgnoreCase("IBMPDQ")) {
            	rootPkgName=repositorySchemaValue + "_" + rootPkgName;      
            } 
            int[] bindSectionNum = bindMetaDataInfo_.getBindSectionNum();
            String[] bindStatements = bindMetaDataInfo_.getBindStatementsIncludesReservedSections();
            // Built once per statement set. A DDL package also gets relaxed object-existence
            // checking and a default of SQLERROR CONTINUE. This call throws if isolation is given
            // both in the bind options and as an option, or is missing when a single isolation is
            // forced.
            Properties bindProps = setupBindProps(artifactOptionsSet, bindMetaDataInfo_.getIsDDLPackage());

            // Throws before any bind when grant options are combined with DBRM generation.
            // Otherwise it stores the grant list used after each successful bind.
            setUpGrantOptions(bindMetaDataInfo_, artifactOptionsSet);
            
            boolean skipExisting = isSkipExistingPackage(artifactOptionsSet);
           
           // Any VERIFY_PACKAGES value switches this run to existence checking only. The DETAIL
           // value additionally prints each found package's details.
           PredefinedOptionValues verifyPkgOption = verifyOptionUsedToCheckPackage(artifactOptionsSet);
            if (verifyPkgOption != null) {
           	 bindMetaDataInfo_.setVerifyIfPackageExists(true);
            }
            
            List<String> bindableTrueStatementsNotBound = bindMetaDataInfo_.getBindableTrueStatementsNotBound();
            // Statements marked bindable but left out of the bind are listed in one message, each
            // on its own line with a numeric label such as (1) or (2).
            if (null != bindableTrueStatementsNotBound && 0 < bindableTrueStatementsNotBound.size())
            {
                StringBuilder message = new StringBuilder(Messages.getText("WARN_ISBINDABLE_TRUE_NOT_BOUND_LIST_SQL", "isBindable", "true"));
                for (int ii = 0; ii < bindableTrueStatementsNotBound.size(); ii++)
                {
                    // Add a label
                    message.append(XmlTags.CRLF).append('(').append(ii + 1).append(')').append(' ');

                    message.append(bindableTrueStatementsNotBound.get(ii));

                }
                message.append(XmlTags.CRLF);
                printMessageLineAndLog(message.toString());
            }
            
            // One binder instance serves every isolation level of this statement set.
            DB2Binder db2Binder = new DB2Binder();

            // Decides whether a bound package is committed, commented and granted. It starts true
            // and is only ever set to false inside the loop. So once one level fails, or SQLERROR
            // CHECK is in effect, every later level of this call takes the rollback branch.
            boolean continueCommitCommentAndGrant = true;
            int startIsolationLevel;
            int endIsolationLevel;
            
            // An explicit isolation binds a single level; otherwise levels 1 through 4 are each
            // bound. For example, bind options that set isolationLevel to 2 bind only the root
            // name plus 2, while no isolation at all binds four packages.
            if (bindMetaDataInfo_.isIsolationSet())
            {
                startIsolationLevel = Integer.parseInt(bindProps.getProperty("isolationLevel"));
                endIsolationLevel = startIsolationLevel;
            }
            else
            {
                startIsolationLevel = 1;
                endIsolationLevel = 4;
            }

            // packagesNotBound keeps insertion order. Each level's name is added before its
            // attempt and moved to packagesBound only on success, and both lists feed the
            // show-details summary.
            List<String> packagesBound = new ArrayList<String>();
            Set<String> packagesNotBound = new LinkedHashSet<String>();
            // /////////////////////////////////
            // START LOOP (preparing for isolation)
            // /////////////////////////////////
            for (int isolationLevel = startIsolationLevel; isolationLevel <= endIsolationLevel; isolationLevel++)
            {
                // The level is written into the shared Properties for each attempt. Warnings are
                // cleared so that getWarnings after the bind reflects only this package.
                bindProps.put("isolationLevel", "" + isolationLevel);
                bindConn.clearWarnings();
                String packageName;
                // Package names append the numeric level to the root name; for example, ORDERS at
                // level 3 gives ORDERS3. When a single isolation is forced, the root name is used
                // unchanged.
                if (bindMetaDataInfo_.isForceSingleBindIsolation())
                {
                    packageName = rootPkgName;
                }
                else
                {
                    packageName = rootPkgName + isolationLevel;
                }
                packagesNotBound.add(packageName);

                SQLException excpSql = null;

                // /////////////////////////////////////////
                // if we are just checking for existence
                // get out of here quickly
                if ( bindMetaDataInfo_.isVerifyIfPackageExists()) {
                	// skipExisting ignored
                	if (!isExistingPackage(bindConn, collectionName, packageName, bindMetaDataInfo_.getPackageVersion(), consistencyToken)) {
                		
                		// Verify mode: nothing is bound and BIND_DIFF_ONLY is ignored. A missing
                		// package increments the not-exist counter and prints its
                		// collection-qualified name, with the token string placed between 0x and
                		// L. The blank line is printed only before the first level. The continue
                		// below then moves on without reaching the bind, commit or grant steps.
                		bindMetaDataInfo_.incrementCountForPackagesThatDoNotExist();
                		if (isolationLevel == startIsolationLevel) {
                			 printMessageLineAndLog("");
                		}
                        printMessageLineAndLog(Messages.getText("MSG_VERIFY_PKG_PACKAGE_DOES_NOT_EXIST", collectionName + "." + packageName, "0x"
                                + StatementDescriptorImpl.timestampBytesToString(consistencyToken) + "L"));
                	} else {

                		// If needed, tell users what the bind props look like
                		if (PredefinedOptionValues.DETAIL == verifyPkgOption) {
                			if (isolationLevel == startIsolationLevel) {
                				// This is a blank line
                				
                				printMessageLineAndLog("");
                			}
                			// The bind time and isolation shown come from the catalog row that
                			// isExistingPackage stored on bindMetaDataInfo_ during the check just
                			// above.
                			printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_PACKAGENAME", collectionName + "." + packageName));
                			printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_CONSISTENCYTOKEN",
                					StatementDescriptorImpl.timestampBytesToString(consistencyToken)));
                			printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_BINDTIMESTAMP", bindMetaDataInfo_.getPkgCreationTime()));
                			printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_ISOLATION", bindMetaDataInfo_.getIsolationFromPackage()));
                			if (isolationLevel != endIsolationLevel) {
                				// This is a blank line
                				printMessageLineAndLog("");
                			}
                		} 
                		// Every found package is counted, whether or not its details were printed.
                		bindMetaDataInfo_.incrementCountForPackagesThatExist();
                	}
                	continue;
                }
                
                // if we are bindDiff and it is existing package, skip
                if (skipExisting && isExistingPackage(bindConn, collectionName, packageName,
                        bindMetaDataInfo_.getPackageVersion(), consistencyToken)) {
                	// BIND_DIFF_ONLY with the package already in the catalog under the same token:
                	// the skip is logged as a warning and recorded for printSkippedPackages, and
                	// this level is not bound.
                	WarningFactory.createPureQueryWarningForToolsLogOnly(
                			Messages.getText(
                					"MSG_SKIPPED_PACKAGE", collectionName + "." + packageName), 10528,
                                    getClass(), "processBindStatements (ArtifactOptionsSet artifactOptionsSet, String implClassName, DB2Connection bindConn)");
                			
                	bindMetaDataInfo_.addSkippedPackages(collectionName + "." + packageName);
                    continue;
                }

                // Logs the complete bind input, including every section number and statement text,
                // only at FINER level.
                ToolsLogger.getLogger().log(
                        Level.FINER,
                        "binding: " + bindProps + " collectionName: " + collectionName + " pkgName: " + packageName + " consistencyToken: "
                                + StatementDescriptorImpl.timestampBytesToString(consistencyToken) + " packageVersion: " + bindMetaDataInfo_.getPackageVersion() + " sections: "
                                + Arrays.toString(bindSectionNum) + " statements: " + Arrays.toString(bindStatements));
                try
                {
                	
                    // A SQLException from the binder is kept rather than thrown. Warnings and the
                    // exception can then be reported together, and the commit-or-rollback decision
                    // below still runs.
                    db2Binder.bindPackage(collectionName, packageName, consistencyToken, bindMetaDataInfo_.getPackageVersion(), bindProps, bindSectionNum, bindStatements,
                   bindMetaDataInfo_.getHostVariableInfo(), bindConn);
                }
                catch (SQLException sqle)
                {
                    excpSql = sqle;
                }

                SQLWarning sqlw = bindConn.getWarnings();
                // SQLERROR CHECK is stored as "1". Such a bind only checks the package, so this
                // level is never committed, commented or granted, and the rollback branch prints
                // MSG_NOT_BOUND_SQLERROR_CHECK_PACKAGELEVEL.
                String sqlerror = bindProps.getProperty("bindPackageCreationControl");
                if (sqlerror != null && sqlerror.equalsIgnoreCase("1"))
                {
                    continueCommitCommentAndGrant = false;
                }
               
                if (excpSql != null || sqlw != null)
                {
                    // These flags replace any earlier level's flags. When a statement was found
                    // invalid, the method returns at once, skipping the remaining levels, this
                    // level's commit or rollback, and the summaries. bindProfilerXml uses that
                    // flag to rebind the set.
                    retCode = printBindExceptionsAndWarnings_andCheckExceptionType(excpSql, sqlw, packageName);
                    if (0 != (retCode & InvalidSqlError__))
                    {
                        return retCode; // Quick out
                    }

                    // True for a begin-bind error (statement 0), an end-bind error (-1), or an
                    // error without bind diagnostics; these are the cases treated as having
                    // prevented package creation.
                    boolean exceptionPreventedPackageCreation = (0 != (retCode & (BGNBNDError__ | ENDBNDError__ | NonDB2BinderError__))) ? true : false;

                    if (excpSql != null)
                    {
                        // error already added in
                        // printBindExceptionsAndWarnings_andCheckExceptionType,
                        // but we want to add a statement set level message
                        if (!exceptionPreventedPackageCreation && "2".equalsIgnoreCase(sqlerror))
                        {
                            // Only statement-level errors under SQLERROR CONTINUE ("2") let the
                            // level still count as bound, with a warning result. Any other
                            // exception, or CONTINUE combined with a begin-bind, end-bind or
                            // non-binder error, rolls this level back and marks the artifact
                            // COMPLETED_WITH_ERRORS.
                            bindMetaDataInfo_.setUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("MSG_NOT_BOUND_SQLERROR_CONTINUE_ARTIFACTLEVEL"));
                        }
                        else
                        {
                            continueCommitCommentAndGrant = false;
                            bindMetaDataInfo_.setUtilityResultType(UtilityResultType.COMPLETED_WITH_ERRORS, null);
                        }
                    }
                   
                    
                    // Binder warnings on their own leave the level bound but downgrade the
                    // artifact to COMPLETED_WITH_WARNINGS.
                    if (sqlw != null)
                    {
                        // Warnings already added in
                        // printBindExceptionsAndWarnings_andCheckExceptionType
                      
                        bindMetaDataInfo_.setUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, null);
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_BIND_WARNING_PACKAGELEVEL", packageName), 10527, getClass(),
                                "processBindStatements (ArtifactOptionsSet, String,DB2Connection)");

                    }
                }

                // Success path: the bind is committed, then auto-commit is switched on (as far as
                // the user allows commits) so COMMENT and GRANT each commit by themselves. The
                // finally block switches it back off so the next level binds inside a transaction
                // again.
                if (continueCommitCommentAndGrant)
                {
                    printMessageLineAndLog(Messages.getText("MSG_BIND_PCK", packageName, bindMetaDataInfo_.checkNumericLevelAndReturnIsolation(isolationLevel)));
                    bindMetaDataInfo_.commitIfUserAllowsCommits(bindConn);
                    try
                    {
                        bindMetaDataInfo_.setAutoCommitIfUserAllowsCommits(bindConn, true);
                        tryCommentOnPackage(bindConn, packageName,artifactOptionsSet);
                        createAndExecuteGrantStatements(bindConn, packageName);
                    }
                    finally
                    {
                        bindMetaDataInfo_.setAutoCommitIfUserAllowsCommits(bindConn, false);
                    }
                    packagesNotBound.remove(packageName);
                    packagesBound.add(packageName);
                    ToolsLogger.getLogger().log(Level.FINER, "bind completed successfully for " + packageName);
                }
                else
                {
                    // Failure path: this level is rolled back. A CHECK bind reports that the
                    // package was only checked. Anything else reports the failure, showing the
                    // isolation level only under show-details, and the bind options are logged at
                    // FINER.
                    bindMetaDataInfo_.rollbackIfUserAllowsRollbacks(bindConn);
                    if ("1".equalsIgnoreCase(sqlerror))
                    {
                        printMessageLineAndLog(Messages.getText("MSG_NOT_BOUND_SQLERROR_CHECK_PACKAGELEVEL", packageName));
                    }
                    else
                    {
                        if (showDetails_) {
                            printMessageLineAndLog(Messages.getText("ERR_BIND_FAIL4", packageName, bindMetaDataInfo_.checkNumericLevelAndReturnIsolation(isolationLevel)));
                        } else {
                            printMessageLineAndLog(Messages.getText("ERR_BIND_FAIL", packageName));
                        }
                        // Log ERR_BIND_FAIL submessages into the file with
                        // higher detail
                        ToolsLogger.getLogger().log(
                                Level.FINER,
                                Messages.getText("ERR_BIND_FAIL3", packageName, bindMetaDataInfo_.checkNumericLevelAndReturnIsolation(isolationLevel),
                                        artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.BIND_OPTIONS, true)));
                    }
                }
            } // end for loop

            // The bind options the user supplied, not the defaults, appear in the show-details
            // summary. They also decide whether observed special-register options must be printed.
            String bindOptionsSpecifiedByUser = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.BIND_OPTIONS);

            if (showDetails_) {
                // Display summary of statement sets bound or not bound
                printMessageLineAndLog("");
                printMessageLineAndLog(getShowDetailsPackageSummary(packagesBound, packagesNotBound, bindSectionNum, bindOptionsSpecifiedByUser));
            }

            // Special-register advice is printed once per statement set after all levels, preceded
            // by a blank line, and only when there is text.
            String specialRegisterOutput = getSpecialRegisterOutput(bindOptionsSpecifiedByUser);

            if (null != specialRegisterOutput && 0 < specialRegisterOutput.length())
            {
                printMessageLineAndLog("");
                printMessageLineAndLog(specialRegisterOutput);
            }

            // retCode holds the flags of the most recent level whose bind produced an exception or
            // warning, or 0 if none did.
            return retCode;
        }
        else
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_PACKAGENAME", rootPkgName), null, 10391);
        }
    }

    /**
     * Builds the show-details text for one statement set. Statistics appear only when at least one
     * package bound. The bound and not-bound lists appear only when more than one package was
     * attempted; for example, 3 bound and 1 not bound out of 4 levels gives both lines. The
     * largest section number is the last element of sectionNumbers, or 0 when there are none. The
     * user's bind options close the text: indented like the statistics if those were printed,
     * otherwise as the only line.
     */
    private String getShowDetailsPackageSummary(List<String> packagesBound, Set<String> packagesNotBound, int[] sectionNumbers, String bindOptionsSpecifiedByUser)
    {
        StringBuilder sb = new StringBuilder();

        int totalNumberOfPackagesBound = packagesBound.size();
        int totalNumberOfPackagesNotBound = packagesNotBound.size();
        int totalNumberOfPackages = totalNumberOfPackagesBound + totalNumberOfPackagesNotBound;

        boolean printStatementSetStatistics = 0 < totalNumberOfPackagesBound ? true : false;
        if (printStatementSetStatistics)
        {
        	// Main line
        	sb.append(Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_STATEMENT_SET_STATISTICS"));

            // Add packages bound/not bound?
            if (1 < totalNumberOfPackages)
            {
                if (0 < totalNumberOfPackagesBound)
                {
                    appendStatementSetStatistic(sb, Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_STATEMENT_SET_PACKAGES_BOUND", totalNumberOfPackagesBound, packagesBound), true);
                }
                if (0 < totalNumberOfPackagesNotBound)
                {
                    appendStatementSetStatistic(sb, Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_STATEMENT_SET_PACKAGES_NOT_BOUND1", totalNumberOfPackagesNotBound,
                            packagesNotBound), true);
                }
            }
            
            appendStatementSetStatistic(sb, Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_TOTAL_STATEMENTS_IN_STATEMENT_SET", bindMetaDataInfo_.getNumInputStatements()), true);
           appendStatementSetStatistic(
                  sb,
                Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_STATEMENTS_IN_STATEMENT_SET_BIND_ATTEMPTED",
                       bindMetaDataInfo_.getNumberOfBindableTrueStatementsToBind()), true);
          
         
            int numBindableTrueStatementsNotBound =bindMetaDataInfo_.getNumBindableTrueStatementsNotBound();
            if (0 < numBindableTrueStatementsNotBound)
            {
                appendStatementSetStatistic(
                        sb,
                        Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_STATEMENTS_IN_STATEMENT_SET_WITH_BINDABLE_TRUE_BUT_NOT_BOUND", "isBindable", "true",
                                numBindableTrueStatementsNotBound), true);
            }

            int numBindableFalseStatements = bindMetaDataInfo_.getNumBindableFalseStatements();
            if (0 < numBindableFalseStatements)
            {
                appendStatementSetStatistic(sb,
                        Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_STATEMENTS_IN_STATEMENT_SET_WITH_ISBINDABLE_FALSE", "isBindable", "false", numBindableFalseStatements),
                        true);
            }


            int numDDLStatements = bindMetaDataInfo_.getNumDDLStatements();
            if (0 < numDDLStatements)
            {
                appendStatementSetStatistic(sb, Messages.getText("MSG_SHOW_DETAILS_STATICBINDERCONFIGURE_DDL_STATEMENT_COUNT", numDDLStatements), true);
            }

            int greatestSectionNumberUsed;
            if (null != sectionNumbers && 0 != sectionNumbers.length)
            {
                greatestSectionNumberUsed = sectionNumbers[sectionNumbers.length - 1];
            }
            else
            {
                greatestSectionNumberUsed = 0;
            }
            
            appendStatementSetStatistic(sb, Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_SECTIONS_IN_EACH_PACKAGE", greatestSectionNumberUsed), true);
        }

        if (null != bindOptionsSpecifiedByUser)
        {
            String message = Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_STATEMENT_SET_BIND_OPTIONS", PossibleArgs.BIND_OPTIONS.externalOptionName(), bindOptionsSpecifiedByUser);

            if (printStatementSetStatistics)
            {
                appendStatementSetStatistic(sb, message, false);
            }
            else
            {
                sb.append(message);
            }
        }

        return sb.toString();
    }

    /**
     * Each statistic starts on a new line and is wrapped by Messages.getMultiLine with a
     * four-space first-line indent and an eight-space indent for continuation lines.
     * collapseSpaces is passed through unchanged.
     */
    private static void appendStatementSetStatistic(StringBuilder sb, String textToAppend, boolean collapseSpaces)
    {
        sb.append(XmlTags.CRLF);
        // Insert carriage returns when needed
        sb.append(Messages.getMultiLine(textToAppend, "    ", "        ", collapseSpaces));
    }

    /**
     * Returns advice about special-register values observed in the statement set. It returns null
     * when the user does not care about special registers for this file or when no
     * special-register information exists. If every referenced values set is missing from the XML,
     * only the missing-values warning is returned. Otherwise a message chosen by how the SQL was
     * grouped is followed by the observed bind options, unless those equal the options the user
     * already gave.
     */
    private String getSpecialRegisterOutput(String bindOptionsSpecifiedByUser)
    {
        String specialRegisterOutput = null;
        if (bindMetaDataInfo_.userCaresAboutSpecialRegistersInThisFile_)
        {
            SRInfoAboutStatementSet srInfoAboutStatementSet = bindMetaDataInfo_.getSRInfoAboutStatementSet();

            if (null != srInfoAboutStatementSet)
            {
                StringBuilder sb = new StringBuilder();
                StatementBinderHelper.SQLGroupedBySpecialRegistersValues sqlGroupedBySpecialRegisters = srInfoAboutStatementSet.sqlGroupedBySpecialRegistersValue_;
                SpecialRegisterValuesSet specialRegisterValuesSetUsedIfOnlyOne = srInfoAboutStatementSet.getSRValuesSetUsedIfOnlyOne();
                boolean userSpecifiedTheBindOptionsWePrintedInObservedBindOptions = userSpecifiedTheBindOptionsPrintedInObservedBindProps(specialRegisterValuesSetUsedIfOnlyOne,
                        bindOptionsSpecifiedByUser);

                boolean xmlFileContainsIdOfSRValuesSetsWithDefinitonsMissingFromXML_ = 0 < srInfoAboutStatementSet.idsOfSRValuesSetsUsedWithDefinitionsMissingFromXML_.size();
                // All sets count as missing when the XML references ids without definitions and no
                // defined values set was used.
                boolean allSRVectorsAreMissing = xmlFileContainsIdOfSRValuesSetsWithDefinitonsMissingFromXML_ && 0 == srInfoAboutStatementSet.srValuesSetsUsed_.size();

                if (allSRVectorsAreMissing)
                {
                    String missingSRVectors = srInfoAboutStatementSet.getListOfSRValuesSetsMissingFromXMLFile();
                    sb.append(Messages.getText("WARN_SR_VALUES_SET_NOT_IN_FILE_BINDER", missingSRVectors));
                }
                else
                {
                    // No grouping information goes with a single values set. The wording depends
                    // on whether the user already passed the same bind options.
                    if (null == sqlGroupedBySpecialRegisters)
                    {
                        if (userSpecifiedTheBindOptionsWePrintedInObservedBindOptions)
                        {
                            sb.append(Messages.getText("MSG_SR_BINDOPTIONS_ONE_VALUES_SET_BINDER_USER_SPECIFIED_OBSERVED", PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName()));
                        }
                        else
                        {
                            sb.append(Messages.getText("MSG_SR_BINDOPTIONS_ONE_VALUES_SET_BINDER", PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName()));
                        }
                    }
                    else
                    {
                        // Each grouping outcome has its own message; any value not listed adds
                        // nothing.
                        switch (sqlGroupedBySpecialRegisters)
                        {

                            case NOT_GROUPED:
                                sb.append(Messages.getText("MSG_SR_GROUPSQLBYSPECIALREGISTERS_SPECIFIED_BEFORE_BINDER"));
                                break;
                            case NO_SRINFO:
                                sb.append(Messages.getText("MSG_SR_SQLGROUPEDBYSPECIALREGISTERS_NO_SRINFO_BINDER"));
                                break;
                            case MULTI_SRINFO:
                                sb.append(Messages.getText("MSG_SR_BINDOPTIONS_MULTIPLE_VALUES_SETS_BINDER", PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
                                        PossibleArgs.BIND_OPTIONS.externalOptionName()));

                                break;

                            case INCONSISTENT_SRINFO:
                                sb.append(Messages.getText("MSG_SR_BINDOPTIONS_INCONSISTENTSRINFO_BINDER", PossibleArgs.OPTIONS_FILE_FORBIND.externalOptionName(),
                                        PossibleArgs.BIND_OPTIONS.externalOptionName()));

                                break;
                            default:
                                break;
                        }
                    }

                    // If the bind options observed are the same as the bind
                    // options the user specified, then no need
                    // to tell them again what they set.
                    if (!userSpecifiedTheBindOptionsWePrintedInObservedBindOptions)
                    {
                        List<String> bindOptionsList = new ArrayList<String>();
                        // Gathers the bind option strings of every values set used. Each is
                        // printed on its own line, wrapped with four-space and eight-space
                        // indents.
                        srInfoAboutStatementSet.addListOfAllSRValuesSetsUsed("", bindOptionsList, false, null);
                        // Indent from edge of screen
                        String bindOptionsSpacePrefixFirstLine = "    ";
                        // indent when a long line had to be counted and added
                        // onto the screen
                        String bindOptionsSpacePrefixAllLinesButFirst = "        ";

                        for (String bindOptionsString : bindOptionsList)
                        {
                            sb.append(XmlTags.CRLF).append(Messages.getMultiLine(bindOptionsString, bindOptionsSpacePrefixFirstLine, bindOptionsSpacePrefixAllLinesButFirst, false));
                        }
                    }

                }

                specialRegisterOutput = sb.toString();
            }
        }
        return specialRegisterOutput;
    }

    /**
     * True only when getSRValuesSetUsedIfOnlyOne returned a set, that set carries non-empty bind
     * options, and those options equal the user's bind option string character for character. The
     * comparison is case-sensitive, so differing case returns false.
     */
    private boolean userSpecifiedTheBindOptionsPrintedInObservedBindProps(SpecialRegisterValuesSet specialRegisterValuesSetUsedIfOnlyOne, String bindOptionsSpecifiedByUser)
    {
        if (null != specialRegisterValuesSetUsedIfOnlyOne && null != bindOptionsSpecifiedByUser)
        {
            String bindOptionsInObservedBindProps = specialRegisterValuesSetUsedIfOnlyOne.bindOptionsValue_;

            if (null != bindOptionsInObservedBindProps && 0 < bindOptionsInObservedBindProps.length())
            {
                return bindOptionsInObservedBindProps.equals(bindOptionsSpecifiedByUser);
            }
        }
        return false;
    }

    /**
     * Prefix the SQL with "ID sqlID : " when an SQL ID is given.
     * 
     * @param sqlID
     * @param sql
     * @return
     */
    public static String appendSQLID(String sqlID, String sql)
    {
        // Example: sqlID S12 and sql SELECT 1 give "ID S12 : SELECT 1". A null or empty sqlID
        // returns the SQL unchanged.
        String appendedSQL = sql;
        if (sqlID != null && sqlID.length() > 0)
        {
            appendedSQL = "ID " + sqlID + " : " + sql;
        }
        return appendedSQL;
    }

    /**
     * Properties for the bind command, built from the bind options and the
     * isolation level option.
     */
    private Properties setupBindProps(ArtifactOptionsSet artifactOptionsSet, boolean ddlPkg)
    {
        Properties bindProps = null;
        String bindOptionString = bindMetaDataInfo_.getBindOptionsStringToUse(artifactOptionsSet);
        // As a side effect, parsing may change bindMetaDataInfo_: the collection, the isolation
        // flag, and the blocking and object-existence flags.
        bindProps = setupBindOptions(bindOptionString);
        // A DDL package always binds without object-existence checking, overriding any VALIDATE
        // option. It defaults SQLERROR to CONTINUE ("2") only when the user did not set SQLERROR.
        if (ddlPkg)
        {
            bindProps.put("bindObjectExistenceRequired", "false");
            if (!bindProps.containsKey("bindPackageCreationControl"))
                bindProps.put("bindPackageCreationControl", "2");
        }

        // Read before the command-line isolation is applied, so this value reflects only the bind
        // option string.
        String isolationLevelfromBindOptions = bindProps.getProperty("isolationLevel");
        int isolationLevelfromCommandLine = -1;

        PredefinedOptionValues testCmdLineIsolationLevel = artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.ISOLATION_LEVEL);

        // The isolation option overrides the property and sets the isolation flag. An ISOLATION
        // clause in the bind options together with this option throws ERR_BIND_ISO just below.
        if (testCmdLineIsolationLevel != null)
        {
            isolationLevelfromCommandLine = bindMetaDataInfo_.checkIsolationLevelOptionReturnNumericLevel(testCmdLineIsolationLevel);
            bindProps.put("isolationLevel", Integer.toString(isolationLevelfromCommandLine));
            bindMetaDataInfo_.setIsolation(true);
        }

        if (isolationLevelfromBindOptions != null && isolationLevelfromCommandLine != -1)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_ISO", artifactOptionsSet.getArtifactName(), PossibleArgs.ISOLATION_LEVEL,
                    PossibleArgs.BIND_OPTIONS), null, 10286);
        }

        // When a single isolation is forced, package names carry no level suffix, so an isolation
        // must be specified in one of the two places.
        if (bindMetaDataInfo_.isForceSingleBindIsolation() && isolationLevelfromBindOptions == null && isolationLevelfromCommandLine == -1)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_SINGLE_ISOLATION_NO_ISOLATION_LEVEL"), null, 10679);
        }
        return bindProps;
    }

    /**
     * Grant options cannot be combined with DBRM generation. Otherwise the grant user names are
     * stored for createAndExecuteGrantStatements.
     */
    private void setUpGrantOptions(BindMetaDataInfo bindMetaDataInfo, ArtifactOptionsSet artifactOptionsSet)
    {

        if (artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.GRANT_OPTIONS) && artifactOptionsSet.getOptionValueBoolean(PossibleArgs.GENERATE_DBRM))
        {
         
        	throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_GRANT_OPTION_COMBINATION", "-generateDBRM"), null, 10511);
        }

        bindMetaDataInfo.setGrantOptionsList(artifactOptionsSet.getOptionValueGrantAndRevokeUsernames(PossibleArgs.GRANT_OPTIONS));
    }

    /**
     * Attempt to add a comment to the package. This method will catch all
     * exceptions from the "COMMENT ON PACKAGE" and cause no other part of
     * bindings to fail. A warning message will be added to the log and output
     * if an exception occurred.
     * 
     * @param bindConn The connection the comment is being done on
     * @param packageName The package name the comment is for
     */
    private void tryCommentOnPackage(DB2Connection bindConn, String packageName, ArtifactOptionsSet artifactOptionsSet)
    {
        // Runs only when bindMetaDataInfo_ reports that the database supports COMMENT ON PACKAGE;
        // otherwise nothing happens.
        if (bindMetaDataInfo_.supportsCommentOnPackage())
        {
            Statement cmntStmt = null;
            String xmlFileName = bindMetaDataInfo_.getXmlFileName();
            String implClassName = artifactOptionsSet.getArtifactName();
            String userCommentStr = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.PKG_COMMENT_STRING);
            try
            {
                cmntStmt = bindConn.createStatement();

                String packageVersion = bindMetaDataInfo_.getPackageVersion();

                // Example: collection COLL, package ORDERS1, version V1 and XML file a.xml give
                // COMMENT ON PACKAGE "COLL"."ORDERS1" VERSION "V1" IS 'Package Origin: XML
                // descriptor a.xml'. Collection, package and version are double-quoted exactly as
                // written.
                String sql = new StringBuilder().append("COMMENT ON PACKAGE ").append("\"").append(bindMetaDataInfo_.getCollectionNameToUse()).
                        append("\".")
                        .append("\"").append(packageName).append("\"").toString();

                // Single quotes inside the comment literal are doubled
                String commentStr = null;
                // The default text names the XML file when there is one, otherwise the artifact
                // class name with .java appended; a user comment replaces either. Single quotes
                // are doubled, so it's becomes it''s inside the literal.
                if (xmlFileName != null)
                {
                    commentStr = (userCommentStr == null) ? "'Package Origin: XML descriptor " + xmlFileName.replace("'", "''") + "'" : "'" + userCommentStr.replace("'", "''") + "'";
                }
                else
                {
                    commentStr = (userCommentStr == null) ? "'Package Origin: Java Program " + String.valueOf(implClassName).replace("'", "''") + ".java'" : "'" + userCommentStr.replace("'", "''") + "'";
                }

                // A blank or whitespace-only version adds no VERSION clause.
                if (packageVersion != null && packageVersion.trim().length() > 0)
                {
                    sql = sql + " VERSION \"" + packageVersion + "\"";
                }
                
                sql = sql + " IS " + commentStr;
                ToolsLogger.getLogger().log(Level.FINER, "SQL: " + sql);
                cmntStmt.executeUpdate(sql);
            }
            catch (SQLException s)
            {
                // A failed comment never fails the bind. It downgrades the artifact to
                // COMPLETED_WITH_WARNINGS and the message is printed and logged; the statement is
                // still closed in finally.
                bindMetaDataInfo_.setUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("MSG_COMMENT_ON_PACKAGE_EXCEPTION_STATEMENTSETLEVEL"));
                printMessageLineAndLog(Messages.getText("MSG_COMMENT_ON_PACKAGE_EXCEPTION_PACKAGELEVEL", packageName, s.getMessage()));
                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_COMMENT_ON_PACKAGE_EXCEPTION_PACKAGELEVEL", packageName, s.getMessage()),
                        10293, getClass(), "tryCommentOnPackage (Connection, String)");
                ToolsLogger.getLogger().log(
                        Level.WARNING,
                        new StringBuilder().append("For the package \"").append(packageName).append(
                                "\", an exception or warning occurred while the StaticBinder ").append(
                                "utility was attempting to perform a \"COMMENT ON PACKAGE\" operation.").toString(), s);
            }
            finally
            {
                try
                {
                    if (cmntStmt != null)
                        cmntStmt.close();
                }
                catch (SQLException sqle)
                {
                    // we are just closing the statement ignore exceptions
                }
            }
        }
    }

    /**
     * Records each option keyword once per option string and throws ERR_REPEATED_BIND_OPTION on a
     * repeat; for example, DEC 15 followed later by DEC 31 fails on the second. Callers invoke it
     * after applying the value. A null key is ignored.
     */
    private void checkIfBindOptionAlreadySpecified(Object bindOptionKey, Object keyValue, Map<Object, Object> userBindOptionMap)
    {
        if (bindOptionKey != null)
        {
            if (userBindOptionMap.containsKey(bindOptionKey))
            {
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_REPEATED_BIND_OPTION", bindOptionKey), null, 11048);

            }
            else
            {
                userBindOptionMap.put(bindOptionKey, keyValue);
            }
        }
    }

    /**
     * Parse the bind options string into the properties passed to the binder.
     */
    public Properties setupBindOptions(String bindOptionString)
    {

        // Translates a bind option string into the Properties DB2Binder expects. Defaults go in
        // first and options override them. Keywords match without regard to case, most take the
        // next token as their value, and unknown keywords are copied through as an upper-case key
        // and value. COLLECTION, ISOLATION, BLOCKING and VALIDATE also update bindMetaDataInfo_. A
        // bad or missing value throws, and each keyword may appear only once.
        Properties bindOptions = new Properties();
        Map<Object, Object> userBindOptionMap = new HashMap<Object, Object>();

        // Default bind options
        bindOptions.put("bindObjectExistenceRequired", "true");
        // These defaults apply to every bind unless an option overrides them: object existence
        // required, plus fixed values for authorization rules, date and time formats, and
        // query-block protocol.
        bindOptions.put("packageAuthorizationRules", "1");
        bindOptions.put("dateFormat", "0");
        bindOptions.put("queryBlockProtocol", "1");
        bindOptions.put("timeFormat", "0");

        // Enable extended indicators on database levels that support them
        if ((bindMetaDataInfo_.isDB2ForZOS_ && StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(bindMetaDataInfo_.dbInfo_, 10, 1, '5'))
                || (bindMetaDataInfo_.isDB2ForLUW_ && StaticProfileConstants.isDatabaseProductLevelGreaterThanOrEqualTo(bindMetaDataInfo_.dbInfo_, 9, 7, '2')))
        {
            // Extended indicators are switched on by default only for the database levels tested
            // above. An EXTENDEDINDICATOR option later in the string replaces this value.
            bindOptions.put("EXTENDEDINDICATOR", "YES");
        }

        if (bindOptionString != null)
        {
            // Parentheses are delimiters, so BLOCKING(ALL), BLOCKING ALL and BLOCKING ( ALL ) all
            // yield the tokens BLOCKING and ALL.
            StringTokenizer options = new StringTokenizer(bindOptionString, "\t\n\r ()");

            // tokenUsed is false only after ACTION REPLACE has read ahead a token that was not
            // REPLVER. The next iteration then treats that token as a keyword instead of reading a
            // new one.
            boolean tokenUsed = true;
            String token = null;
            String genericValue = null;

            while (options.hasMoreElements())
            {
                if (tokenUsed)
                    token = options.nextToken();
                else
                    tokenUsed = true;

                if (token.equalsIgnoreCase("BLOCKING"))
                {
                    // Mapping: UNAMBIG to 0, ALL to 1, NO to 2. CURRENTDATA writes the same
                    // property, so whichever of the two comes later in the string decides the
                    // value.
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    if (token.equalsIgnoreCase("UNAMBIG"))
                    {
                        bindOptions.put("queryBlockProtocol", "0");
                        bindMetaDataInfo_.setQueryBlockProtocolSet(true);
                    }
                    else if (token.equalsIgnoreCase("ALL"))
                    {
                        bindOptions.put("queryBlockProtocol", "1");
                        bindMetaDataInfo_.setQueryBlockProtocolSet(true);
                    }
                    else if (token.equalsIgnoreCase("NO"))
                    {
                        bindOptions.put("queryBlockProtocol", "2");
                        bindMetaDataInfo_.setQueryBlockProtocolSet(true);
                    }
                    else
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), null, 10065);
                    }
                    checkIfBindOptionAlreadySpecified("BLOCKING", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("DEC"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    short dec = -1;
                    try
                    {
                        // The value must fit in a short. For example, DEC 31 stores
                        // decimalPrecision 31, while DEC X throws ERR_UNREC_OPTVAL.
                        dec = Short.parseShort(token);
                    }
                    catch (NumberFormatException ne)
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), ne, 10066);
                    }

                    bindOptions.put("decimalPrecision", "" + dec);
                    checkIfBindOptionAlreadySpecified("DEC", token, userBindOptionMap);
                }
                else if (token.equalsIgnoreCase("COLLECTION"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    // The collection is kept on bindMetaDataInfo_ instead of in the binder
                    // Properties.
                    bindMetaDataInfo_.setCollectionNameFromBindOptionsString(token);
                    checkIfBindOptionAlreadySpecified("COLLECTION", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("DEGREE"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();

                    // ANY maps to -1. Otherwise the value must be an integer; for example, DEGREE
                    // 4 stores 4.
                    if (token.equalsIgnoreCase("ANY"))
                    {
                        bindOptions.put("degreeIOParallelism", "-1");
                    }
                    else
                    {
                        int degree = 1;
                        try
                        {
                            degree = new Integer(token).intValue();
                        }
                        catch (NumberFormatException ex)
                        {
                            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), ex, 10067);
                        }

                        bindOptions.put("degreeIOParallelism", "" + degree);
                    }

                    checkIfBindOptionAlreadySpecified("DEGREE", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("EXPLAIN"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();

                    // Mapping: YES to 0, ALL to 1, REOPT to 2, NO to 3. ONLY is stored under its
                    // own EXPLAIN key instead of explainSQLStatements.
                    if (token.equalsIgnoreCase("YES"))
                    {
                        bindOptions.put("explainSQLStatements", "0");
                    }
                    else if (token.equalsIgnoreCase("ALL"))
                    {
                        bindOptions.put("explainSQLStatements", "1");
                    }
                    else if (token.equalsIgnoreCase("NO"))
                    {
                        bindOptions.put("explainSQLStatements", "3");
                    }
                    else if (token.equalsIgnoreCase("REOPT"))
                    {
                        bindOptions.put("explainSQLStatements", "2");
                    }
                    else if (token.equalsIgnoreCase("ONLY"))
                    {
                        bindOptions.put("EXPLAIN", token.toUpperCase());
                    }
                    else
                    {

                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), null, 10068);
                    }

                    checkIfBindOptionAlreadySpecified("EXPLAIN", token, userBindOptionMap);
                }
                else if (token.equalsIgnoreCase("EXPLSNAP"))
                {
                    genericValue = setGenericValues(token, options, bindOptions);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);
                }
                else if (token.equalsIgnoreCase("FEDERATED"))
                {
                    genericValue = setGenericValues(token, options, bindOptions);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("FUNCPATH") || token.equalsIgnoreCase("PATH"))
                {
                    String key = token;

                    checkForMoreTokens(options);
                    // For path we append the next token found onto the token
                    // and keep appending until we
                    // find the end of the string

                    token = options.nextToken();
                    // The path value is rebuilt from tokens that end in commas. For example,
                    // PATH(A, B, C) tokenizes to "A,", "B," and "C", and A,B,C is stored under
                    // PATH without spaces. The key keeps whichever keyword was used, FUNCPATH or
                    // PATH, in upper case.
                    String path = token;

                    while (token.endsWith(","))
                    {
                        checkForMoreTokens(options);
                        token = options.nextToken();
                        path += token;
                    }

                    bindOptions.put(key.toUpperCase(), path);
                    checkIfBindOptionAlreadySpecified(key.toUpperCase(), path, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("INSERT"))
                {
                    genericValue = setGenericValues(token, options, bindOptions);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("ISOLATION"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    // bindMetaDataInfo_ converts the token to a numeric level. Together with
                    // setIsolation(true), this makes processBindStatements bind only that level.
                    int isolationLevel = bindMetaDataInfo_.checkIsolationLevelOptionReturnNumericLevel(token);
                    bindOptions.put("isolationLevel", Integer.toString(isolationLevel));
                    bindMetaDataInfo_.setIsolation(true);
                    checkIfBindOptionAlreadySpecified("ISOLATION", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("OWNER"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    // Owner and qualifier values are stored exactly as written, not upper-cased.
                    bindOptions.put("packageOwnerIdentifier", token);
                    checkIfBindOptionAlreadySpecified("OWNER", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("QUALIFIER"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    bindOptions.put("defaultQualifierName", token);
                    checkIfBindOptionAlreadySpecified("QUALIFIER", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("QUERYOPT"))
                {
                    genericValue = setGenericValues(token, options, bindOptions);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("SQLERROR"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();

                    // Mapping: CHECK to 1, CONTINUE to 2, NOPACKAGE to 0. processBindStatements
                    // reads this property to decide commits and result types.
                    if (token.equalsIgnoreCase("CHECK"))
                    {
                        bindOptions.put("bindPackageCreationControl", "1");
                    }
                    else if (token.equalsIgnoreCase("CONTINUE"))
                    {
                        bindOptions.put("bindPackageCreationControl", "2");
                    }
                    else if (token.equalsIgnoreCase("NOPACKAGE"))
                    {

                        bindOptions.put("bindPackageCreationControl", "0");
                    }
                    else
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), null, 10071);
                    }
                    checkIfBindOptionAlreadySpecified("SQLERROR", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("CONCURRENTACCESSRESOLUTION"))
                {
                    // Accepts either the three-word forms WAIT FOR OUTCOME and USE CURRENTLY
                    // COMMITTED, read token by token and stored as the full phrase, or the
                    // single-word forms with or without underscores, stored upper-cased. The error
                    // text for a bad word includes the words read so far, each preceded by a
                    // space.
                    String value = "";
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    if (token.equalsIgnoreCase("WAIT"))
                    {
                        value = value + " " + token;
                        checkForMoreTokens(options);
                        token = options.nextToken();

                        if (token.equalsIgnoreCase("FOR"))
                        {
                            value = value + " " + token;
                        }
                        else
                        {
                            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", value + " " + token), null, 10716);
                        }
                        checkForMoreTokens(options);
                        token = options.nextToken();

                        if (token.equalsIgnoreCase("OUTCOME"))
                        {
                            token = "WAIT FOR OUTCOME";
                            bindOptions.put("CONCURRENTACCESSRESOLUTION", token);
                        }
                        else
                        {
                            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", value + " " + token), null, 10715);
                        }
                    }
                    else if (token.equalsIgnoreCase("USE"))
                    {

                        value = value + " " + token;
                        checkForMoreTokens(options);
                        token = options.nextToken();

                        if (token.equalsIgnoreCase("CURRENTLY"))
                        {
                            value = value + " " + token;
                        }
                        else
                        {
                            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", value + " " + token), null, 10718);

                        }

                        checkForMoreTokens(options);
                        token = options.nextToken();

                        if (token.equalsIgnoreCase("COMMITTED"))
                        {
                            token = "USE CURRENTLY COMMITTED";
                            bindOptions.put("CONCURRENTACCESSRESOLUTION", token);
                        }
                        else
                        {
                            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", value + " " + token), null, 10717);
                        }

                    }
                    else if (token.equalsIgnoreCase("WAITFOROUTCOME") || token.equalsIgnoreCase("USECURRENTLYCOMMITTED") || token.equalsIgnoreCase("WAIT_FOR_OUTCOME")
                            || token.equalsIgnoreCase("USE_CURRENTLY_COMMITTED"))
                    {
                        bindOptions.put("CONCURRENTACCESSRESOLUTION", token.toUpperCase());
                    }
                    else
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), null, 10719);
                    }
                    checkIfBindOptionAlreadySpecified("CONCURRENTACCESSRESOLUTION", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("SQLWARN"))
                {
                    genericValue = setGenericValues(token, options, bindOptions);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("CURRENTDATA"))
                {
                    // Mapping: YES to 0 and NO to 1, both written to queryBlockProtocol.
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    if (token.equalsIgnoreCase("YES"))
                    {
                        bindOptions.put("queryBlockProtocol", "0");
                    }
                    else if (token.equalsIgnoreCase("NO"))
                    {
                        bindOptions.put("queryBlockProtocol", "1");
                    }
                    else
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), null, 10072);
                    }
                    checkIfBindOptionAlreadySpecified("CURRENTDATA", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("VALIDATE"))
                {
                    // BIND requires objects to exist at bind time (true) and RUN does not (false).
                    // Either value sets the existence flag on bindMetaDataInfo_.
                    checkForMoreTokens(options);
                    token = options.nextToken();

                    if (token.equalsIgnoreCase("BIND"))
                    {
                        bindOptions.put("bindObjectExistenceRequired", "true");
                        bindMetaDataInfo_.setBindObjectExistence(true);
                    }
                    else if (token.equalsIgnoreCase("RUN"))
                    {
                        bindOptions.put("bindObjectExistenceRequired", "false");
                        bindMetaDataInfo_.setBindObjectExistence(true);
                    }
                    else
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), null, 10073);

                    }
                    checkIfBindOptionAlreadySpecified("VALIDATE", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("ACTION"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();

                    // ADD disallows replacing an existing package; REPLACE allows it and may be
                    // followed by REPLVER and a version name. If the token after REPLACE is not
                    // REPLVER, tokenUsed is cleared so the loop treats that token as the next
                    // keyword; for example, ACTION REPLACE QUALIFIER Q still sets the qualifier.
                    // REPLVER also forces object existence on.
                    if (token.equalsIgnoreCase("ADD"))
                    {
                        bindOptions.put("packageReplacementAllowed", "false");
                    }
                    else if (token.equalsIgnoreCase("REPLACE"))
                    {
                        bindOptions.put("packageReplacementAllowed", "true");

                        if (options.hasMoreElements())
                        {
                            token = options.nextToken();

                            if (token.equalsIgnoreCase("REPLVER"))
                            {
                                bindOptions.put("bindObjectExistenceRequired", "true");
                                checkForMoreTokens(options);
                                token = options.nextToken();
                                bindOptions.put("replacedVersionName", token);
                            }
                            else
                            {
                                tokenUsed = false;
                            }
                        }
                    }
                    else
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), null, 10074);

                    }
                    checkIfBindOptionAlreadySpecified("ACTION", token, userBindOptionMap);

                }
                else if (token.equalsIgnoreCase("VERSION"))
                {
                	// The VERSION keyword is always rejected, with a message pointing to the
                	// PACKAGE_VERSION option. Its value is read but not used, and a VERSION with
                	// no value throws ERR_UNREC_OPTSTR first.
                	String versionToken =token;
                	 checkForMoreTokens(options);
                    token = options.nextToken();
                
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNSUP_OPT_BIND", versionToken, PossibleArgs.PACKAGE_VERSION.externalOptionName()), null, 10307);
                }    
                else if (token.equalsIgnoreCase("DBPROTOCOL"))
                {                	
                    genericValue = setGenericValues(token, options, bindOptions);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);
                }
                else if (token.equalsIgnoreCase("IMMEDWRITE"))
                {                	
                	genericValue = setGenericValues(token, options, bindOptions);	
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);
                }
                else if (token.equalsIgnoreCase("OPTHINT"))
                {                	
                	genericValue = setGenericValues(token, options, bindOptions);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);
                }
                else if (token.equalsIgnoreCase("OPTPROFILE"))
                {
                    // token and bindOptionString will represent the
                    // tokenizer's current position
                	String[] retvals = getDelimitedValue("OPTPROFILE", bindOptionString);
                    // OPTPROFILE values may contain quoted identifiers with spaces or parentheses,
                    // so getDelimitedValue cuts the value from the original string instead of
                    // taking it from the tokenizer. The value is stored with outer parentheses
                    // removed, keyed by the keyword exactly as typed.
                    String value = retvals[0];
                    // Now trim the parentheses
                    String trimmedValue = trimParens(value);
                    bindOptions.put(token, trimmedValue);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), trimmedValue.toUpperCase(), userBindOptionMap);
                    // Now we set up the parent values for another round
                    // of parsing so that the OPTPROFILE doesn't choke on its
                    // parameter
                    String remainingOptionString = retvals[1];
                    // Parsing resumes on the text after the value. This tokenizer uses the default
                    // delimiters, so from here on only whitespace separates tokens and parentheses
                    // stay part of them.
                    options = new StringTokenizer(remainingOptionString);
                }
                else if (token.equalsIgnoreCase("RELEASE"))
                {
                    checkForMoreTokens(options);
                    token = options.nextToken();
                    // COMMIT releases resources at commit (true) and DEALLOCATE does not (false).
                    // Any other value sets no property but is still recorded as given.
                    if (token.equalsIgnoreCase("COMMIT"))
                    {
                        bindOptions.put("releasePackageResourcesAtCommit", "true");
                    }
                    else if (token.equalsIgnoreCase("DEALLOCATE"))
                    {
                        bindOptions.put("releasePackageResourcesAtCommit", "false");
                    }
                    checkIfBindOptionAlreadySpecified("RELEASE", token, userBindOptionMap);
                }
                else
                    if (token.equalsIgnoreCase("REOPT")) {
                    	
                    	genericValue = setGenericValues(token, options, bindOptions);
                    	checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);
                    	
                    } else                        
                    if (token.equalsIgnoreCase("NOREOPT")) {
                    	
                       genericValue = setGenericValues(token, options, bindOptions);
                    	checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);
                    	
                    } else                    	
                        if (token.equalsIgnoreCase("STATICREADONLY")) {
                        	genericValue = setGenericValues(token, options, bindOptions);
                        	checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);
                        } 
                            	
                else if (token.equalsIgnoreCase("EXTENDEDINDICATOR"))
                {
                	 checkForMoreTokens(options);
                    String value = options.nextToken();

                    // Only YES or NO are accepted. The value replaces the default that was set
                    // from the database level above.
                    if (value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("NO"))
                    {
                        bindOptions.put(token.toUpperCase(), value.toUpperCase());
                    }
                    else
                    {
                        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTVAL", token), null, 11724);
                    }
                    
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), value.toUpperCase(), userBindOptionMap);
                }
                else
                {
                    // Unrecognised keywords are passed to the binder as an upper-case key and
                    // value; for example, keepdynamic yes becomes KEEPDYNAMIC=YES.
                    genericValue = setGenericValues(token, options, bindOptions);
                    checkIfBindOptionAlreadySpecified(token.toUpperCase(), genericValue, userBindOptionMap);
                }
            }
        }

        return bindOptions;
    }

    /**
     * Called before reading an option's value. A keyword at the end of the string, such as a
     * trailing OWNER, throws ERR_UNREC_OPTSTR.
     */
    private static void checkForMoreTokens(StringTokenizer tokens)
    {
        if (tokens.hasMoreElements())
        {
            return;
        }
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_UNREC_OPTSTR"), null, 10076);
    }

    /**
     * Stores the key and value upper-cased in the Properties but returns the value as typed.
     * Callers record that returned value for the duplicate check.
     */
    private static String setGenericValues(String key, StringTokenizer options, Properties bindOptions)
    {
        checkForMoreTokens(options);
        String value = options.nextToken();
        key = key.trim().toUpperCase();
        bindOptions.put(key, value.toUpperCase());

        return value;
    }

    /**
     * Used for parsing OPTPROFILE handling
     * 
     * @param optionName
     * @return
     */
    private static String[] getDelimitedValue(String optionName, String bindOptionString)
    {
        // Finds the OPTPROFILE occurrence being parsed and returns its value and the text after
        // it. The first loop counts occurrences at even 1-based token positions and stops at the
        // first occurrence at an odd position. For example, in QUALIFIER OPTPROFILE OPTPROFILE
        // (P), the name at position 2 is counted and the one at position 3 stops the loop, so one
        // occurrence is skipped before cutting after the second.
        String retvals[] = { null, null }; // [0] will hold the value, [1] will
        // hold the remaining oString which isn't
        // the value
        StringTokenizer st = new StringTokenizer(bindOptionString.toUpperCase(), "\t\n\r ()");
        int tokenCount = 0, numValueOccurrences = 0;

        while (st.hasMoreTokens())
        {
            tokenCount++;
            // If we are exactly on the option, we don't want to remove that
            if (!st.nextToken().equals(optionName))
                continue;

            // If we are on a token that is odd, then we aren't on a legit
            // OPTPROFILE value so we break
            if (tokenCount % 2 != 0)
                break;

            numValueOccurrences++;

        }
        // If we have nested OPTPROFILES, I'm going to want to get the last one
        // so I need to start this whole process originally at the beginning
        // and work from there. I am going to check numValueOccurrences to see
        // if that many occur and then trim the string from that index instead
        // of from the first occurrence I come across

        String value = bindOptionString;
        int valueIndex = 0;

        // Each skipped occurrence is removed along with the text before it. Searching runs on an
        // upper-cased copy while substrings are cut from the original, so the value keeps its
        // case.
        for (int i = 0; i < numValueOccurrences; i++)
        {
            valueIndex = value.toUpperCase().indexOf(optionName);
            value = value.substring(valueIndex + optionName.length()).trim();
        }

        // The text after the targeted occurrence, trimmed, is where the character scan below
        // starts.
        valueIndex = value.toUpperCase().indexOf(optionName) + optionName.length();
        value = value.substring(valueIndex).trim();

        // parsing for quoted identifiers so that we can preserve the spaces and
        // parentheses inside them.
        StringBuffer outputBuffer = new StringBuffer();
        // Copies characters until the first space, tab, newline or closing parenthesis outside
        // double quotes, and includes that character. For example, ("MY PROF") OWNER X yields the
        // value ("MY PROF"), because the space between MY and PROF lies inside quotes, and leaves
        // OWNER X as the remaining text.
        StringBuffer inputBuffer = new StringBuffer(value);
        boolean inEscapedIdentifier = false;
        char curr = ' ';
        int bufferLength = inputBuffer.length();
        boolean done = false;
        for (int i = 0; i < bufferLength; i++)
        {
            curr = inputBuffer.charAt(i);
            
            switch (curr)
            {
                case '"':
                    if (inEscapedIdentifier)
                        inEscapedIdentifier = false;
                    else
                        inEscapedIdentifier = true;
                    outputBuffer.append(curr);
                    break;
                case ' ':
                case '\t':
                case '\n':
                case ')':
                    if (!inEscapedIdentifier)
                        done = true;
                    outputBuffer.append(curr);
                    break;
                default:
                    outputBuffer.append(curr);
            }

            if (done)
                break;
        }

        retvals[0] = outputBuffer.toString();
        // The remainder starts right after the first place the value occurs in the trimmed text,
        // which is where the value began.
        retvals[1] = value.substring(value.indexOf(retvals[0]) + retvals[0].length());

        return retvals;
    }

    /**
     * Helper to trim starting and ending parentheses
     * 
     * @param value
     * @return
     */
    private static String trimParens(String value)
    {
        // Removes at most one leading "(" and one trailing ")" after trimming. For example, (A)
        // gives A and ((A)) gives (A).
        String trimmed = value.trim();

        if (trimmed.startsWith("("))
            trimmed = trimmed.substring(1, trimmed.length());
        if (trimmed.endsWith(")"))
            trimmed = trimmed.substring(0, trimmed.length() - 1);

        return trimmed;
    }

    /**
     * Create and execute the additional grant statements for the newly created
     * package
     * 
     * @param bindConn The connection the grant SQL statements are being sent, this
     *            connection should be set with auto commit on.
     * @param packageName The name of the package that is to have the grant
     *            statements performed on it
     */
    private void createAndExecuteGrantStatements(DB2Connection bindConn, String packageName)
    {
        // Runs only when setUpGrantOptions stored a grant list. The caller has switched
        // auto-commit on, so the GRANT commits by itself. Example: collection COLL and package
        // ORDERS1 give GRANT EXECUTE ON PACKAGE "COLL"."ORDERS1" TO followed by the text of the
        // stored grant list.
        if (bindMetaDataInfo_.getGrantOptionsList() != null)
        {
            String grantSQL = "GRANT EXECUTE ON PACKAGE \"" + bindMetaDataInfo_.getCollectionNameToUse() + "\".\"" + packageName + "\" TO " + bindMetaDataInfo_.getGrantOptionsList();

            Statement grntStmt = null;
            SQLWarning sqlw = null;

            try
            {
                // Clearing warnings first means getWarnings after executeUpdate holds only the
                // GRANT's warnings. They are read only when the statement succeeded.
                bindConn.clearWarnings();
                grntStmt = bindConn.createStatement();
                ToolsLogger.getLogger().log(Level.FINER, "SQL: " + grantSQL);
                grntStmt.executeUpdate(grantSQL);
                printMessageLineAndLog(Messages.getText("MSG_GRANT_SUCCESS_PACKAGELEVEL", grantSQL));
                sqlw = bindConn.getWarnings();
            }
            catch (SQLException s)
            {
                // A failed GRANT never fails the bind. The artifact is downgraded to
                // COMPLETED_WITH_WARNINGS, and the SQL with its error is printed and logged.
                bindMetaDataInfo_.setUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("MSG_GRANT_EXCEPTION_ARTIFACTLEVEL"));
                printMessageLineAndLog(Messages.getText("MSG_GRANT_EXCEPTION_PACKAGELEVEL", packageName, grantSQL, s.getMessage()));
                ToolsLogger.getLogger().log(
                        Level.SEVERE,
                        new StringBuilder().append("For the package \"").append(packageName).append(
                                "\", an exception occurred while the StaticBinder utility was attempting to ").append(
                                "perform a \"GRANT\" operation.  The SQL statement for the \"GRANT\" was \"").append(grantSQL).append("\".").toString(), s);
            }
            finally
            {
                try
                {
                    if (grntStmt != null)
                        grntStmt.close();
                }
                catch (SQLException sqle)
                {
                    // do nothing just closing the statement
                }
            }
            // A GRANT that succeeded with warnings also downgrades the artifact, and the first
            // warning's message is printed.
            if (sqlw != null)
            {
                bindMetaDataInfo_.setUtilityResultType(UtilityResultType.COMPLETED_WITH_WARNINGS, Messages.getText("MSG_GRANT_WARNING_ARTIFACTLEVEL"));
                
                printMessageLineAndLog(Messages.getText("MSG_GRANT_WARNING_PACKAGELEVEL", packageName, grantSQL, sqlw.getMessage()));
                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_GRANT_WARNING_PACKAGELEVEL", packageName, grantSQL, sqlw.getMessage()), 10523, getClass(),
                        "createAndExecuteGrantStatements (Connection)");
                ToolsLogger.getLogger().log(
                        Level.WARNING,
                        new StringBuilder().append("For the package \"").append(packageName).append(
                                "\", an exception occurred while the StaticBinder utility was attempting to ").append(
                                "perform a \"GRANT\" operation.  The SQL statement for the \"GRANT\" was \"").append(grantSQL).append("\".").toString(), sqlw);
            }
        }
    }

    /**
     * Returns the VERIFY_PACKAGES value, or null when the option is absent. Callers treat any
     * non-null value as verify mode.
     */
    private PredefinedOptionValues verifyOptionUsedToCheckPackage(ArtifactOptionsSet artifactOptionsSet) {
    	PredefinedOptionValues value =    artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.VERIFY_PACKAGES);
    	return value;
    }
    
    /**
     * Prints the counts of found and missing packages gathered in verify mode, one line each and
     * only when non-zero. Nothing is printed outside verify mode or when both counts are zero.
     */
    private void  printSummaryMessageForVerifyingPackageExistence() {
    	if (bindMetaDataInfo_.isVerifyIfPackageExists()) {
			StringBuffer buffer = new StringBuffer();
			if (bindMetaDataInfo_.getCountForPackagesThatExist() > 0) {
				buffer.append(" "
						+ Messages.getText("MSG_SUMMARY_OUT_EXIST_PACKAGE_COUNT",
								bindMetaDataInfo_.getCountForPackagesThatExist())
						+ XmlTags.CRLF);
			}
			if (bindMetaDataInfo_.getCountForPackagesThatDoNotExist() > 0) {
				buffer.append(" "
						+ Messages.getText("MSG_SUMMARY_OUT_NOT_EXIST_PACKAGE_COUNT",
								bindMetaDataInfo_.getCountForPackagesThatDoNotExist())
						+ XmlTags.CRLF);
			}
			if (0 < buffer.length()) {
				printMessageLineAndLog("");
				printMessageLineAndLog(buffer.toString());
			}
		}
    }
 
    // Local helper method
    private PDQXmlReader parseXmlFromInputStream(InputStream ins, String fileName)
    {
        // Parses the whole stream into a PDQXmlReader and always closes the stream. An IOException
        // from parsing becomes ERR_IO_XML, and any other exception becomes ERR_BIND_FAILX. An
        // IOException from close is thrown from the finally block, which in Java replaces any
        // exception already leaving the try.
        PDQXmlReader xmlReader = null;

        try
        {
            xmlReader = new PDQXmlReader();
            xmlReader.parse(ins);
        }
        catch (IOException ex)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_IO_XML", fileName), ex, 10489);
        }
        catch (Exception e)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_FAILX", fileName), e, 10345);
        }
        finally
        {
            try
            {
                ins.close();
            }
            catch (IOException ex)
            {
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_IO_XML", fileName), ex, 10669);
            }
        }
        return xmlReader;
    }

    // Local helper method
    private InputStream getInputStreamFromXmlFileName(String xmlFileName)
    {
        // Under a security manager the lookup runs in doPrivileged, where a missing file arrives
        // wrapped in a PrivilegedActionException. Either way, any failure becomes ERR_BIND_FAILX
        // naming the file.
        InputStream ins = null;

        try
        {

            if (DataProperties.runningUnderSecurityManager_)
            {
                ins = (InputStream) AccessController.doPrivileged(getResourceOrFileAsInputStreamPriv(xmlFileName));
            }
            else
            {
                ins = getResourceOrFileAsInputStream(xmlFileName);
            }
        }
        catch (Exception e)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BIND_FAILX", xmlFileName), e, 10670);
        }
        return ins;
    }

    // Local helper method
    private void printSkippedPackages(List<String> skippedPackages)
    {
        // Each skipped package is printed as a MSG_SKIPPED_PACKAGE line, with blank lines around
        // the group. Nothing is printed for a null or empty list.
        if (skippedPackages != null && skippedPackages.size() > 0)
        {
            printMessageLineAndLog("");

            for (String s : skippedPackages)
                printMessageLineAndLog(Messages.getText("MSG_SKIPPED_PACKAGE", s));

            printMessageLineAndLog("");
        }

    }

    // Local Helper method
    private static InputStream getResourceOrFileAsInputStream(String name) throws FileNotFoundException
    {
        // Lookup order: the archive loader in FileLoader.binderClassLoader when set, otherwise the
        // loader of this class. A name not found as a resource is opened as a file path, which
        // throws FileNotFoundException if that also fails. So with an archive loaded, a name such
        // as META-INF/x.xml is tried as an archive resource before any file of that name.
        ClassLoader cl;

        if (FileLoader.binderClassLoader.get() != null)
        {
            cl = FileLoader.binderClassLoader.get();
        }
        else
        {
            cl = StaticBinderImpl.class.getClassLoader();
        }

        InputStream stream = cl.getResourceAsStream(name);

        if (null == stream)
        {
            stream = new FileInputStream(name);
        }
        return stream;
    }

    // Local Helper method
    private final static PrivilegedExceptionAction<InputStream> getResourceOrFileAsInputStreamPriv(final String name)
    {
        // Wraps the lookup in a PrivilegedExceptionAction for doPrivileged. The catch only
        // rethrows, unchanged, anything raised while creating the action.
        try
        {
            return (new PrivilegedExceptionAction<InputStream>()
            {
                public InputStream run() throws FileNotFoundException
                {
                    return getResourceOrFileAsInputStream(name);
                }
            });
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    /**
     * Throws any Throwable without declaring it. The cast to the type parameter is erased at run
     * time, so checked exceptions pass through undeclared. The RuntimeException return type lets
     * callers write throw rethrow(t), although the method never returns normally.
     */
    @SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

    /**
     * Chooses the options file for an archive bind; one given on the command line is always kept.
     * Otherwise the archive's bindProps entries, minus the runtime's own default file, decide:
     * exactly one is used, and several throw ERR_ARCHIVE_MANY_BINDPROPS listing them. None throws
     * MSG_NO_BINDPROPS unless BIND_AUTO_DETECT is set; then a fixed marker string is stored as the
     * options-file value to signal detection mode.
     */
    private void setOptionsFileFromArchive(String archiveName, ArtifactOptionsSet artifactOptionsSet) throws Exception
    {
        ToolsLogger.getLogger().log(Level.INFO, "Binding from archive: " + archiveName);

        // Find all the bindProps files
        ArrayList<String> zipContents = ClassLoaderHelper.getEarEntryNamesBreadthFirst(archiveName);
        String bindPropsFile = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.OPTIONS_FILE);

        if (bindPropsFile != null)
        {
            // The user gave us a bindProps file. We will always use the
            // file they gave us.
            ToolsLogger.getLogger().log(Level.INFO, "Using bindProps file from command line: " + bindPropsFile);
        }
        else
        {
            // The user did not give us a bindProps file so we need to
            // find one from the archive
            ArrayList<String> bindPropsFiles = ClassLoaderHelper.findBindPropsNamesInSet(zipContents);
            removePureQueryInternals(bindPropsFiles);
            if (bindPropsFiles.size() == 1)
            {
                // There is only one bindProps file so we can use it
                String firstBindPropsFile = bindPropsFiles.get(0);
                ToolsLogger.getLogger().log(Level.INFO, "Using bindProps file: " + firstBindPropsFile);
                OptionsProcessor.replaceOptionsFileValueInCommandLineArtifactOptionsSet(artifactOptionsSet, firstBindPropsFile);
            }
            else if (bindPropsFiles.size() > 1)
            {
                StringBuilder sb = new StringBuilder();
                for (String s : bindPropsFiles)
                {
                    sb.append(s).append(XmlTags.CRLF);
                }
                DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ARCHIVE_MANY_BINDPROPS", archiveName, sb.toString()), null, 10626);
                throw dre;
            }
            else if (!artifactOptionsSet.getOptionValueBoolean(PossibleArgs.BIND_AUTO_DETECT))
            {
                // There are no bindProps files and the user did not
                // ask for auto detection of bind options so give them an
                // exception
                DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("MSG_NO_BINDPROPS", archiveName),
                        null, 10531);
                throw dre;
            }
            else
            {
                // In this case, there were no bind files but the user specified
                // binder auto detection
                // We will need to go into detection mode but we won't need
                // to read any .bindProps file contents. Instead we will set the
                // options file with a string that will tell us we are in
                // detection mode
                OptionsProcessor.replaceOptionsFileValueInCommandLineArtifactOptionsSet(artifactOptionsSet, "~!AUTO_DETECTED_BIND_PROPS_CONTENTS!~");
            }
        }
    }

    // Local helper method
    // We need to avoid letting our distributed .bindProps from being considered
    private void removePureQueryInternals(ArrayList<String> fileList)
    {
        // Drops entries ending with the path of the default bindProps file that ships inside the
        // runtime, so that file is never counted or chosen as the application's options file.
        Iterator<String> iter = fileList.iterator();
        while (iter.hasNext())
        {
            String file = iter.next();
            if (file.endsWith("com/ibm/pdq/runtime/internal/repository/config/defaults/Default.bindProps"))
                iter.remove();
        }
    }

   
    /**
     * Print a summary of exceptions and warnings and see if the invalid sql for
     * reopt can occur
     * 
     * @param sqle The exception returned from attempting to perform a bindPackage
     * @param sqlw The warning returned from attempting to perform a bindPackage
     * @param packageName The package name the bindPackage was processing
     * @return The combined error flags (BGNBNDError__, ENDBNDError__,
     *         NonDB2BinderError__, InvalidSqlError__)
     * @throws SQLException
     */

    protected int printBindExceptionsAndWarnings_andCheckExceptionType(SQLException sqle, SQLWarning sqlw, String packageName) throws SQLException
    {
        // Reports the exception and warning chains from one bindPackage call and returns the
        // combined error flags. Diagnostics tied to a statement number are consolidated in a
        // TreeMap keyed by that number and printed in ascending order, with end-bind (-1) printed
        // last. The rest are listed by SQLCODE and SQLSTATE. When an invalid-SQL action is set,
        // failing statements are marked or removed in the XML DOM, which runBindForProfilerXml may
        // later save.
        printMessageLineAndLog("");
        // The TreeMap is used to consolidate all of the errors/warnings
        // that are associated with a certain statement in the package
        TreeMap<Integer, SQLException> consolidatedMap = new TreeMap<Integer, SQLException>();
        List<SQLWarning> warningList = new ArrayList<SQLWarning>();
        List<SQLException> exceptionList = new ArrayList<SQLException>();

        SQLWarning warning;
        // Warnings with bind diagnostics go into the map; for positive statement numbers, the
        // statement text is replaced by the SQL ID prefix and original SQL. A later entry with the
        // same number replaces an earlier one. Warnings without diagnostics go to warningList.
        if (sqlw != null)
        {
            warning = sqlw;

            do
            {
                if (warning instanceof DB2Diagnosable)
                {
                    DB2Diagnosable diagnosable = (DB2Diagnosable) warning;
                    DBBindDiagnostics bindDiagnostics = diagnosable.getBindDiagnostics();

                    if (bindDiagnostics != null)
                    {
                        int stmtNumber = bindDiagnostics.getStatementNumber();
                        if (stmtNumber != 0 && stmtNumber != -1)
                        {
                            // We are appending the stmtId
                            // and the original sql text to
                            // print to the user.
                            bindDiagnostics.setStatementText(appendSQLID(bindMetaDataInfo_.getSQLIDInformation(stmtNumber), bindMetaDataInfo_
                                    .getOriginalSQLText(stmtNumber)));
                        }
                        consolidatedMap.put(stmtNumber, warning);
                    }
                    else
                    {
                        warningList.add(warning);
                    }
                }
                else
                {
                    warningList.add(warning);
                }

            } while ((warning = warning.getNextWarning()) != null);
        }

        // The header is printed only when there is something to report; otherwise the method
        // prints just blank lines.
        if (sqle != null || warningList.size() > 0 || consolidatedMap.size() > 0)
        {
            printMessageLineAndLog(Messages.getText("MSG_BIND_EXCEPTION_AND_WARNING", packageName));
            printMessageLineAndLog("");
            ToolsLogger.getLogger().log(Level.WARNING,
                    "The following exceptions and/or warnings occurred while the StaticBinder utility was attempting the bind the package \"" + packageName + "\".");
        }

        int error = 0;
        List<Element> elems;
        // Exceptions enter the map after the warnings, so an exception for a statement replaces a
        // warning with the same number.
        if (sqle != null)
        {
            do
            {
                if (sqle instanceof DB2Diagnosable)
                {
                    DB2Diagnosable diagnosable = (DB2Diagnosable) sqle;
                    DBBindDiagnostics bindDiagnostics = diagnosable.getBindDiagnostics();

                    if (bindDiagnostics != null)
                    {
                        int stmtNumber = bindDiagnostics.getStatementNumber();
                        if (stmtNumber != 0 && stmtNumber != -1)
                        {
                            // We are appending the stmtId
                            // and the original sql text to
                            // print to the user.
                            bindDiagnostics.setStatementText(appendSQLID(bindMetaDataInfo_.getSQLIDInformation(stmtNumber), bindMetaDataInfo_
                                    .getOriginalSQLText(stmtNumber)));
                            consolidatedMap.put(stmtNumber, sqle);

                            // Only real errors (not SQLWarning instances in the exception chain)
                            // with an invalid-SQL action configured edit the DOM. Statement
                            // numbers are 1-based, so statement 3 is element index 2 of
                            // getStmtElementList. MARK_INVALID sets isBindable false for a
                            // programSetVersion_ of 1 to 3, and isValid false otherwise. REMOVE
                            // detaches the element from its parent. Both set InvalidSqlError__,
                            // and the DOM is marked modified.
                            if (bindMetaDataInfo_.isInvalidSqlAction() && !(sqle instanceof SQLWarning))
                            {
                                elems = bindMetaDataInfo_.getStmtElementList();
                                Element elem = elems.get(stmtNumber - 1);
                                if (bindMetaDataInfo_.getInvalidSqlAction().equals(PredefinedOptionValues.MARK_INVALID))
                                {
                                    if (bindMetaDataInfo_.programSetVersion_ < 4 && bindMetaDataInfo_.programSetVersion_ !=0)
                                    {
                                        ProfilerBinderHelper.setBindableStmt(elem, false);
                                    }
                                    else
                                    {
                                        ProfilerBinderHelper.setValidStmt(elem, false);
                                    }
                                    error = error | InvalidSqlError__;
                                }
                                else if (bindMetaDataInfo_.getInvalidSqlAction().equals(PredefinedOptionValues.REMOVE))
                                {
                                    error = error | InvalidSqlError__;
                                    // remove element from document
                                    if (elem.getParentNode() != null)
                                    {
                                        elem.getParentNode().removeChild(elem);
                                    }

                                }
                                bindMetaDataInfo_.setModifiedDom(true);
                            }
                        }
                        else if (stmtNumber == 0)
                        {
                            // Statement number 0 marks a begin-bind failure and -1 an end-bind
                            // failure; both are reported through the map.
                            error = error | BGNBNDError__;
                            consolidatedMap.put(stmtNumber, sqle);
                        }
                        else if (stmtNumber == -1)
                        {
                            error = error | ENDBNDError__;
                            consolidatedMap.put(stmtNumber, sqle);
                        }
                        else
                        {
                            // Other negative statement numbers are reported as plain exceptions.
                            exceptionList.add(sqle);
                        }
                    }
                    else
                    {
                        error = NonDB2BinderError__;
                        exceptionList.add(sqle);
                    }

                }
                else
                {
                    error = NonDB2BinderError__;
                    exceptionList.add(sqle);
                }
            } while ((sqle = sqle.getNextException()) != null);
        }

        // For a programSetVersion_ of 1 to 3, MARK_INVALID cleared isBindable above rather than
        // isValid. MSG_MARK_ISBINDABLE_NOTISVALID is printed in that case.
        if (bindMetaDataInfo_.getInvalidSqlAction().equals(PredefinedOptionValues.MARK_INVALID) && bindMetaDataInfo_.programSetVersion_ > 0 && bindMetaDataInfo_.programSetVersion_ < 4
                && (error & InvalidSqlError__) > 0)
        {
            printMessageLineAndLog(Messages.getText("MSG_MARK_ISBINDABLE_NOTISVALID", PredefinedOptionValues.MARK_INVALID.name(), bindMetaDataInfo_.programSetVersion_, "pureQuery Runtime"));
        }
        SQLException exception;
        // Each plain exception prints its SQLCODE and SQLSTATE. Without show-details, only the
        // first ten messages are printed, then one MSG_BIND_ERR_TOP_10 line, and later messages
        // are omitted. Only the first exception is logged at SEVERE.
        if (exceptionList.size() > 0)
        {
            exception = null;
            for (int i = 0; i < exceptionList.size(); i++)
            {
                exception = exceptionList.get(i);
                printMessageLineAndLog(Messages.getText("MSG_BIND_SQLCODE_AND_SQLSTATE", exception.getErrorCode(), exception.getSQLState()));
                // If details are enabled, we print all of the messages
                if (showDetails_)
                {
                    printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_MESSSAGE", exception.getMessage()));
                }
                // Since detail is disabled, we print the top 10 and then
                // truncate
                else
                {
                    if (i < 10)
                    {
                        printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_MESSSAGE", exception.getMessage()));
                    }
                    else if (i == 10)
                    {
                        printMessageLineAndLog(Messages.getText("MSG_BIND_ERR_TOP_10"));
                    }
                }

                printMessageLineAndLog("");

                if (i == 0)
                {
                    ToolsLogger.getLogger().log(Level.SEVERE,
                            new StringBuilder().append(exception.getMessage()).append(XmlTags.CRLF).append(exception.toString()).toString());
                }
            }

        }

        // The map iterates in ascending statement order. The -1 entry is set aside and printed
        // last with its full message, regardless of show-details. The ten-message limit counts map
        // entries across statements.
        if (consolidatedMap.size() > 0)
        {
            Iterator<Integer> iter = consolidatedMap.keySet().iterator();
            exception = null;
            DB2Diagnosable diagnosable;
            int stmtNumber = 0;
            String sqlLocator = null;
            boolean isNegativeIndex = false;
            Integer intValue = null;
            int count = 0;

            while (iter.hasNext())
            {
                intValue = iter.next();
                if (intValue.intValue() == -1)
                {
                    isNegativeIndex = true;
                    continue;
                }
                exception = consolidatedMap.get(intValue);

                printMessageLineAndLog(Messages.getText("MSG_BIND_SQLCODE_AND_SQLSTATE", exception.getErrorCode(), exception.getSQLState()));

                // If details are enabled, we print all of the messages
                if (showDetails_)
                {
                    printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_MESSSAGE", exception.getMessage()));
                }
                // Since detail is disabled, we print the top 10 and then
                // truncate
                else
                {
                    if (count < 10)
                    {
                        printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_MESSSAGE", exception.getMessage()));
                    }
                    else if (count == 10)
                    {
                        printMessageLineAndLog(Messages.getText("MSG_BIND_ERR_TOP_10"));
                    }
                }

                // Obtain the DBBindDiagnostics information and print the
                // statement number.
                diagnosable = (DB2Diagnosable) exception;
                // Every map entry came from a DB2Diagnosable with bind diagnostics, so this cast
                // and getBindDiagnostics always succeed here. Statement 0 has no SQL text to
                // print.
                stmtNumber = diagnosable.getBindDiagnostics().getStatementNumber();
                if (stmtNumber != 0)
                {
                    printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_SQLSTATEMENT", bindMetaDataInfo_.getOriginalSQLText(stmtNumber)));
                    sqlLocator = bindMetaDataInfo_.getSQLIDInformation(stmtNumber);
                    if (sqlLocator != null && sqlLocator.length() > 0)
                    {
                        printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_LOCATOR", sqlLocator));
                    }
                }

                printMessageLineAndLog("");

                // Only the first consolidated entry is logged: at SEVERE for an exception, at
                // WARNING for a warning.
                if (count == 0)
                {
                    if (!(exception instanceof SQLWarning))
                    {
                        ToolsLogger.getLogger().log(Level.SEVERE,
                                new StringBuilder().append(exception.getMessage()).append(XmlTags.CRLF).append(exception.toString()).toString());
                    }
                    else
                    {
                        // warning printed above
                        ToolsLogger.getLogger().log(Level.WARNING,
                                new StringBuilder().append(exception.getMessage()).append(XmlTags.CRLF).append(exception.toString()).toString());
                    }
                }
                
                count++;
            }

            if (isNegativeIndex)
            {
                exception = consolidatedMap.get(new Integer("-1"));
                printMessageLineAndLog(Messages.getText("MSG_BIND_SQLCODE_AND_SQLSTATE", exception.getErrorCode(), exception.getSQLState()));

                printMessageLineAndLog(Messages.getText("MSG_BIND_PREFIX_MESSSAGE", exception.getMessage()));

                printMessageLineAndLog("");

                if (!(exception instanceof SQLWarning))
                {
                    ToolsLogger.getLogger().log(Level.SEVERE, exception.getMessage(), exception);
                }
                else
                {
                    ToolsLogger.getLogger().log(Level.WARNING, exception.getMessage(), exception);
                }
            }
        }

        // Warnings without bind diagnostics are printed last, each with code, state and message,
        // and logged at WARNING.
        if (warningList.size() > 0)
        {
            warning = null;
            for (int i = 0; i < warningList.size(); i++)
            {
                warning = warningList.get(i);
                printMessageLineAndLog(Messages.getText("MSG_BIND_SQLCODE_AND_SQLSTATE_AND_MESSAGE", warning.getErrorCode(), warning.getSQLState(), warning.getMessage()));
                printMessageLineAndLog("");
                ToolsLogger.getLogger().log(Level.WARNING, warning.getMessage(), warning);
            }
        }
        printMessageLineAndLog("");

        return error;
    }

    // *******************************************************************
    // Additional public methods that are not part of the StaticBinder tools
    // interface
    // *******************************************************************

    /**
     * Processes a single artifact for the tooling, using the given options
     * file contents and connection information.
     */
    public UtilityResults processArtifactForTooling(List<String[]> optionsFileContents, String artifactName, boolean isArtifactTypePureQueryXml, String packageName, String username,
            String password, String url)
    {
        // Entry point for tooling: binds one named artifact using options-file contents passed in
        // memory and the tooling connection given to the constructor. A null artifact name, or the
        // name defaultOptions, throws to the caller before anything is processed. Later failures
        // are recorded as a general failure in the returned results. The finally block prints
        // results, flushes, and detaches the logs from the tooling connection, swallowing errors
        // from the last two steps.
        final UtilityResults utilityResults = new UtilityResults();
        ArtifactOptionsSet[] artifactOptionsSets = null;

        if (null == artifactName)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_NULL_ARG", "getArtifactOptionsSetAndConfigureLoggerForTooling",
                    "artifactToProcessFromTools"), null, 10825);
        }
        else if ("defaultOptions".equalsIgnoreCase(artifactName))
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages
                    .getText("ERR_TOOL_METHOD_INVOKED_FOR_DEFAULTOPTIONS", "defaultOptions"), null, 10786);
        }

        try
        {
            if (null == optionsFileContents)
            {
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(
                        Messages.getText("ERR_METHOD_NULL_ARG", "getArtifactOptionsSetAndConfigureLoggerForTooling", "optionsFileAsProperties"), null, 10828);
            }

            // The boolean chooses the artifact type: true for an XML file, false for an interface.
            PossibleArgs artifactType = (isArtifactTypePureQueryXml) ? PossibleArgs.PUREQUERY_XML_FILE : PossibleArgs.INTERFACE;

            ArtifactOptionsSet toolingArtifactOptionsSet = OptionsProcessor.getToolingArtifactOptionsSet(tool_, artifactType, artifactName, packageName, username, password, url,
                    (List<String>) null, false);

            artifactOptionsSets = OptionsProcessor.getAllArtifactOptionsSetsAndConfigureLogger(toolingArtifactOptionsSet, utilityWillCreateADatabaseConnection_, optionsFileContents,
                    null);

            // The connection log is attached before any artifact runs and detached in the finally
            // block.
            ToolsLogger.attachConnectionLog(connectionFromODSTooling_);

            for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSets)
            {
                // The third argument is always true here, whereas processAll passes true only when
                // there is a single set.
                UtilityResult utilityResult = processSingleArtifactAndPrintResult(artifactOptionsSet, false, true);
                utilityResults.addResult(utilityResult);
            }
        }
        catch (DataRuntimeException dre)
        {
            utilityResults.generalFailure = true;
            printFailure(dre, (UtilityResult) null, artifactOptionsSets);
        }
        catch (Throwable t)
        {
            utilityResults.generalFailure = true;
            DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(getMessageForFailure(artifactOptionsSets), t, 10787);
            printFailure(dre, (UtilityResult) null, artifactOptionsSets);
        }
        finally
        {
            try
            {
                printResults(utilityResults, artifactOptionsSets);
            }
            catch (Throwable t)
            {
                printMessageLineAndLog(getMessageForFailure(artifactOptionsSets));
                t.printStackTrace(printWriter_);
            }

            try
            {
                printWriter_.flush();
            }
            catch (Throwable t)
            {
            }

            try
            {
                ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog(connectionFromODSTooling_);
            }
            catch (Throwable t)
            {
            }
        }

        return utilityResults;
    }

    /**
     * Print a summary about the artifactName obtained from the
     * artifactOptionsSet
     * 
     * @param artifactOptionsSet
     */
    @Override
    protected void printShowDetails(ArtifactOptionsSet artifactOptionsSet, UtilityResult utilityResult)
    {
        // Prints the statement-set summary for an XML artifact: counts and names of bindable sets
        // with statements, sets with isBindable false, and bindable sets without bindable
        // statements. The total set count is added when no single set was requested. Nothing is
        // printed for skipped results, implementation-class artifacts, or a requested set that was
        // not found. Any failure is wrapped in ERR_SHOW_DETAILS_FAILED naming the artifact.
        String artifactName = null;
        String requestedBasePackageName = null;
        if (null != artifactOptionsSet)
        {
            artifactName = artifactOptionsSet.getArtifactName();
            requestedBasePackageName = artifactOptionsSet.getArtifactStatementSet();
        }

        try
        {
            if (UtilityResultType.SKIP != utilityResult.utilityResultType && !bindMetaDataInfo_.isImpl())
            {
                if (null == requestedBasePackageName || bindMetaDataInfo_.isRequestedBasePackageNameFound())
                {
                    printMessageLineAndLog("");
                    printMessageLineAndLog("    "
                            + Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_BINDABLE_INPUT_STATEMENT_SETS", bindMetaDataInfo_.getBindableStatementSetsWithBindableStatementsList()
                                    .size())
                            + (bindMetaDataInfo_.getBindableStatementSetsWithBindableStatementsList().size() == 0 ? "" : (": " + bindMetaDataInfo_
                                    .getBindableStatementSetsWithBindableStatementsList())));

                    printMessageLineAndLog("    "
                            + Messages.getText("MSG_SHOW_DETAILS_STATICBINDERCONFIGURE_STATEMENT_SET_COUNT_ISBINDABLE_FALSE", "isBindable", "false",
                                    bindMetaDataInfo_.getBindableFalseStatementSetsList().size())
                            + (bindMetaDataInfo_.getBindableFalseStatementSetsList().size() == 0 ? "" : ": " + bindMetaDataInfo_.getBindableFalseStatementSetsList()));

                    printMessageLineAndLog("    "
                            + Messages.getText("MSG_SHOW_DETAILS_STATICBINDER_NO_BINDABLE_STMTS", "isBindable", "true", bindMetaDataInfo_
                                    .getBindableStatementSetsWithNoBindableStatementsList().size())
                            + (bindMetaDataInfo_.getBindableStatementSetsWithNoBindableStatementsList().size() == 0 ? "" : ": "
                                    + bindMetaDataInfo_.getBindableStatementSetsWithNoBindableStatementsList()));

                    if (null == requestedBasePackageName)
                    {
                        // Leave ths message by itself because if there
                        // the request was for just one package name, the fact that
                        // the package name wasn't
                        // added to list above tells all
                        printMessageLineAndLog("    "
                                + Messages.getText("MSG_SHOW_DETAILS_STATICBINDERCONFIGURE_STATEMENT_SET_COUNT", bindMetaDataInfo_.getNumStatementSets()));
                    }
                }
            }
        }
        catch (Throwable t)
        {
            DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_SHOW_DETAILS_FAILED", artifactName), t, 10587);
            throw dre;
        }
    }

    /**
     * The utility name reported is the simple name of the public StaticBinder class.
     */
    @Override
    public String getUtilityName()
    {
        return StaticBinder.class.getSimpleName();
    }

}
