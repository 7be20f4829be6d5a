package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.PureQueryWarning;
import com.ibm.pdq.runtime.exception.WarningsCollector;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.PDQGenerator;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.generator.codegen.ClassGenerator;
import com.ibm.pdq.tools.internal.generator.jdt.ASTEnvironmentInitializer;
import com.ibm.pdq.tools.internal.generator.jdt.ASTProcessor;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;

/**
 * The generator: reads an annotated interface with JDT, checks it, describes its SQL on a database
 * when one is given, and writes the implementation class (and, on request, its pureQueryXml
 * metadata). Warnings found on the way are collected here.
 */
public class GeneratorImpl extends PureQueryUtility implements WarningsCollector {

    /**
     * Null means the utility opens its own connection from the options.
     */
    private final Connection connection_;

    private List<PureQueryWarning> warnings_ = new ArrayList<PureQueryWarning>();

    // Set by the tooling: the file that gets the merged code, the writer for the metadata, the
    // tooling's own Java project and the handlers to generate in classes of their own.
    private IFile outputIFile_ = null;
    private Writer metadataWriter_ = null;
    private IJavaProject javaProject_ = null;
    private List<HandlerInfo> handlersToExtern_ = null;

    /**
     * @param printWriter console output (System.out when null)
     * @param connection the connection that describes the SQL, or null to make one from the options
     */
    public GeneratorImpl(PrintWriter printWriter, Connection connection) {
        // The second argument tells the base class that it has to create the database connection.
        super(Tool.GENERATOR, null == connection, printWriter);
        connection_ = connection;
    }

    @Override
    public String getUtilityName() {
        return PDQGenerator.class.getSimpleName();
    }

    /**
     * Takes the environment of a tooling call: the generated code is merged into outputIFile (and
     * returned, not written), the metadata goes to metadataWriter, the interface is found in javaProject.
     */
    public void setEnvironmentInputFromTooling(IFile outputIFile, Writer metadataWriter, IJavaProject javaProject,
            List<HandlerInfo> handlersToExtern) {
        outputIFile_ = outputIFile;
        metadataWriter_ = metadataWriter;
        javaProject_ = javaProject;
        handlersToExtern_ = handlersToExtern;
    }

    /**
     * Generates the implementation of one interface for the tooling, with the options of an options file.
     */
    public UtilityResults processArtifactForTooling(List<String[]> optionsFileContents, String interfaceName) {
        // A null name is rejected before any options or logger setup happens.
        if (null == interfaceName) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_NULL_ARG",
                    "processArtifactForTooling", "interfaceName"), null, 10895);
        }
        ArtifactOptionsSet[] artifactOptionsSets = null;
        UtilityResults utilityResults = new UtilityResults();
        try {
            ArtifactOptionsSet toolingArtifactOptionsSet = OptionsProcessor.getToolingArtifactOptionsSet(tool_,
                    PossibleArgs.INTERFACE, interfaceName, null, null, null, null, null, false);
            artifactOptionsSets = OptionsProcessor.getAllArtifactOptionsSetsAndConfigureLogger(toolingArtifactOptionsSet,
                    utilityWillCreateADatabaseConnection_, optionsFileContents, null);
            for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSets) {
                // The last argument is true when the options yield exactly one artifact set.
                utilityResults.addResult(processSingleArtifactAndPrintResult(artifactOptionsSet, false,
                        1 == artifactOptionsSets.length));
            }
        } catch (DataRuntimeException e) {
            utilityResults.generalFailure = true;
            printFailure(e, null, artifactOptionsSets);
        } catch (Throwable t) {
            // Any other throwable is wrapped with code 10777, so one failure report format serves
            // both cases.
            utilityResults.generalFailure = true;
            printFailure(ExceptionFactory.createDataRuntimeExceptionForToolsOnly(getMessageForFailure(artifactOptionsSets),
                    t, 10777), null, artifactOptionsSets);
        } finally {
            // This runs on success and failure alike. Output is flushed and the logger is
            // detached; no connection is passed to close.
            printWriter_.flush();
            ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog((Connection) null);
        }
        return utilityResults;
    }

    /**
     * Generates the implementation of one interface with generation properties under their old names.
     */
    public UtilityResults processArtifactForMDM(Properties generationProperties, String interfaceName) {
        UtilityResults utilityResults = new UtilityResults();
        // Null properties are treated as empty, so option defaults apply.
        ArtifactOptionsSet artifactOptionsSet = OptionsProcessor.getMDMArtifactOptionsSetForGenerator(
                (null == generationProperties) ? new Properties() : generationProperties, interfaceName);
        utilityResults.addResult(processSingleArtifactAndPrintResult(artifactOptionsSet, true, true));
        return utilityResults;
    }

    @Override
    protected UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet,
            boolean onlyOneArtifactBeingProcessed) throws Exception {
        String interfaceName = artifactOptionsSet.getArtifactName();
        String rootPath = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.ROOT_PATH);
        if (null == rootPath) {
            // Without a root path option, paths resolve against the working directory.
            rootPath = System.getProperty("user.dir");
        }
        // The tooling always supplies a Java project. Its absence marks a command-line run.
        boolean calledFromCommandLine = (null == javaProject_);

        ClassInfo classInfo = new ClassInfo();
        classInfo.setGeneratorImpl(this);
        classInfo.setArtifactOptionsSet(artifactOptionsSet);
        classInfo.setHandlerInfoListToExtern(handlersToExtern_);
        classInfo.getOriginInfo().setOutputFileRootLocation(rootPath);

        ASTEnvironmentInitializer environment = null;
        IJavaProject javaProject = javaProject_;
        // On the command line a Java project is built from the root path and user classpath,
        // because JDT needs one to parse the interface.
        if (calledFromCommandLine) {
            environment = new ASTEnvironmentInitializer();
            javaProject = environment.getJavaProject(rootPath,
                    artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.USER_CLASSPATH), this, printWriter_);
        }
        try {
            // The interface and its super interfaces become the class information
            new ASTProcessor().processInfo(interfaceName, javaProject, classInfo);

            // SQL given in an XML file replaces or adds to that of the annotations
            String xmlFile = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.XML_FILE_GENERATOR);
            if (null != xmlFile) {
                new XmlProcessor(xmlFile, classInfo, this).processXmlInformation();
            }

            // SQL is processed only after the XML file has had its chance to replace or add
            // statements.
            new SqlProcessor(classInfo, artifactOptionsSet).processSql();

            // The SQL is described by the database, or by a file that holds that description
            String offlineMetadata = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.OFFLINE_GENERATION_METADATA);
            // An offline metadata file wins over a connection or URL. With none of the three, the
            // SQL is not described.
            if (null != offlineMetadata) {
                new OfflineGenerationMetadataProcessor(offlineMetadata, classInfo, artifactOptionsSet).processXmlInformation();
            } else if (null != connection_ || null != artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.URL)) {
                new DatabaseProcessor(classInfo, artifactOptionsSet, connection_).processInfo();
            }

            // Validation runs after the description step, so it sees the database information.
            new Validator(classInfo).classAndMethodValidation();

            String code = new ClassGenerator(classInfo, this).generate();

            CodeDumper codeDumper = new CodeDumper(rootPath, classInfo, javaProject,
                    calledFromCommandLine ? System.getProperty("line.separator") : "\n");
            // On the command line outputIFile_ is ignored, and the target is derived from the
            // package and type name.
            String mergedCode = codeDumper.mergeAndWriteCode(code, outputIFile_, calledFromCommandLine);

            String pureQueryXml = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.PUREQUERY_XML_FILE);
            // Metadata is written only when a writer or a pureQueryXml file is given.
            if (null != metadataWriter_ || null != pureQueryXml) {
                new MetadataPrinterImpl().print(classInfo, codeDumper, metadataWriter_, pureQueryXml);
            }

            UtilityResult utilityResult = new UtilityResult(UtilityResultType.SUCCESS);
            if (!calledFromCommandLine) {
                utilityResult.generatedCode = mergedCode;
            }
            return utilityResult;
        } finally {
            // Only the project built for a command-line run is cleaned up, and it is kept when
            // NO_CLEANUP is set.
            if (null != environment && !artifactOptionsSet.getOptionValueBoolean(PossibleArgs.NO_CLEANUP)) {
                environment.cleanup(javaProject);
            }
        }
    }

    public List<PureQueryWarning> getWarnings() {
        return warnings_;
    }

    public void clearWarningsAndInitialize() {
        // A new list is made rather than clearing the old one, so a list obtained earlier from
        // getWarnings keeps its contents.
        warnings_ = new ArrayList<PureQueryWarning>();
    }

    public void addWarning(PureQueryWarning warning) {
        warnings_.add(warning);
    }
}
