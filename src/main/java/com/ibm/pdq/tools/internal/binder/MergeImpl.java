/*
 * Merges the SQL statements captured in several XML files, optionally on top of a configured base
 * file, into one DOM document and writes it to the output artifact. runMerge seeds mergeDocument_
 * from the base file or from a new programSet, then matches each input statement by
 * SqlStatementKey in MergeStatementInfoMap_: known keys get their attributes, traces and
 * statistics merged, and new keys go into one unnamed statement set. Special-register ids are
 * renumbered through SRValueMap_, and positioned updates wait until every file is read. The output
 * then gets its capture record, version, origin data and optional pruning. Instance fields hold
 * this state and are never reset.
 */
package com.ibm.pdq.tools.internal.binder;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.CentralStore;
import com.ibm.pdq.runtime.internal.CentralStoreKey;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.db.XmlFileHelper;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.DOMUtil;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.DataVersion;
import com.ibm.pdq.tools.Merge;
import com.ibm.pdq.tools.Tool;
import com.ibm.pdq.tools.internal.PureQueryUtility;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.OptionsProcessor;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;

import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Merges several capture files, optionally into a given base file, and writes the merged result to the output
 * pureQuery XML file.
 */
public class MergeImpl extends PureQueryUtility
{

    /**
     * The writer is handed to the base class, which keeps it as printWriter_. Every progress line,
     * summary, warning and caught stack trace of the merge is printed there.
     */
    public MergeImpl(PrintWriter printWriter)
    {
        super(Tool.MERGE, false, printWriter);
    }

    // These variables specific to Merge
    private boolean baseFileGiven_ = false;
    /**
     * Cutoff derived from the REMOVEINACTIVESQLBEFORE option, and null means no pruning. When it
     * is set and the output is version 4 or higher, statements whose lastUsedTimestamp is earlier
     * than it are removed at the end of runMerge.
     */
    private String removeInactiveSQLBefore_ = null;
    /**
     * When true, removeSQLStmtsBasedOnTimeStamp prints the prepareSql text of each statement it
     * removes, in addition to the overall removal count.
     */
    private boolean showDetails_ = false;
    /**
     * Seeded from the base file's captureRecord lastSqlIndex attribute and bumped before every
     * statement added to the unnamed set. It is written back to the output captureRecord. Example:
     * a base value of 12 and two new statements give ids 13 and 14 and an output lastSqlIndex of
     * 14.
     */
    private int lastSqlIndex_ = 0;

    // Document that stores the merged statements.
    private Document mergeDocument_ = null;

    // Key - statement key; Value - merge information of the statement
    private HashMap<SqlStatementKey, MergeStatementInfo> MergeStatementInfoMap_ =
            new HashMap<SqlStatementKey, MergeStatementInfo>();

    // Key - specialRegisterVectorValue; Value - specialRegValueID
    private HashMap<String, String> SRValueMap_ = new HashMap<String, String>();

    // Highest SR Value found
    private String finalSRVal_ = "0";

    // Positioned update statements, processed after all input files
    private List<StatementInfo> positionedUpdateStmtList_ = new ArrayList<StatementInfo>();

    // element for holding unnamed(NULLID) statements
    private Element unnamedStatementsElement_ = null;

    // origin environment entries found in the processed files
    private Element mergedDriverElem_ = null;
    private Element mergedDatabaseElem_ = null;
    private Element mergedConnectionElem_ = null;
    /**
     * Each call to checkOriginEnvInfoFound overwrites all four from the file it inspects.
     * populateOriginElement later copies them into the output only where the output's origin lacks
     * the matching element or has an empty originVersion.
     */
    private Element mergedOriginVersion_ = null;

    // counters for displaying statistics
    private int mergedUniqueStmtCount_ = 0;
    /**
     * Counts duplicate statements where at least one of attributes, traces or capture statistics
     * changed. A duplicate that changes nothing is counted in no counter.
     */
    private int mergedDupeStmtCount_ = 0;
    /**
     * Counts deferred positioned-update statements whose referencedQuery matched no statement key.
     * Such statements are left out of the output.
     */
    private int skippedStmtCount_ = 0;
    /**
     * Counts statements removed by the lastUsedTimestamp cutoff. Its summary line is printed only
     * when it is non-zero.
     */
    private int stmtsRemovedBasedOnTimeStamp_ = 0;

    /**
     * Set once any file reads as exactly "4" after migration. updateOutputCaptureRecord then
     * stamps the output as version 4 with the version 4 namespace; otherwise the output is stamped
     * as version 3.
     */
    private boolean latestVerFileFound_ = false;
    /**
     * Numeric maximum of the versions seen so far. replaceCaptureStatsIfNeeded merges timestamps,
     * execution time and batch values only once this reaches 4, so a version 3 file read before
     * any version 4 file gets only its execution count merged.
     */
    private int highestVersionFound_ = 1;

    /**
     * The sqlLiteralSubstitution value carried into the output. The base file may set it to any
     * value, including an empty string when the attribute is absent. Each later input whose value
     * is neither blank nor NOT_SET replaces it, so the last such file wins.
     */
    private String sqlLitSubAttr_ = "NOT_SET";

    /*
     * (non-Javadoc)
     * @see com.ibm.pdq.tools.internal.PureQueryUtility#processSingleArtifact(com.ibm.pdq.tools.internal.
     * optionsProcessing.ArtifactOptionsSet, boolean)
     */
    @Override
    protected UtilityResult processSingleArtifact(ArtifactOptionsSet artifactOptionsSet, boolean onlyOneArtifactBeingProcessed)
            throws Exception
    {
        // For this tool the artifact name is the path of the output XML file that runMerge writes.
        String outputXmlFile = artifactOptionsSet.getArtifactName();
        XmlFileHelper outxmlFileHelper = null;

        // Only the output XML artifact type can be merged into. Any other type stops processing
        // with an exception before any file is read.
        if (PossibleArgs.OUTPUT_PUREQUERY_XML != artifactOptionsSet.getArtifactType())
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_ARTIFACT_ILLEGAL_TYPE",
                        artifactOptionsSet.getArtifactType(), outputXmlFile), null,
                    10782);

        List<String> inputPureQueryXml = artifactOptionsSet.getOptionOrArtifactMultipleValues(PossibleArgs.INPUT_PUREQUERY_XML,
                true);

        // A group file, when given, supplies the whole input list. The files listed directly are
        // then discarded below and not merged.
        String inputGroupFileName = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.INPUT_PUREQUERY_XML_GROUP);
        String baseFile = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.BASE_FILE);

        showDetails_ = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.SHOW_DETAILS);

        String removeSQLOptionVal = artifactOptionsSet.getOptionOrArtifactSingleValue(PossibleArgs.REMOVEINACTIVESQLBEFORE);
        // The option text is turned into the cutoff kept in removeInactiveSQLBefore_. A null
        // result leaves pruning off for the whole run.
        removeInactiveSQLBefore_ = StatementBinderHelper.getDateGiven(removeSQLOptionVal);

        // baseFileGiven_ steers the base-file branch of runMerge and also the FINAL checks in
        // replaceAttribute.
        if (baseFile != null)
            baseFileGiven_ = true;

        if (null != inputGroupFileName)
        {
            inputPureQueryXml = parseInputGroupFile(inputGroupFileName);
        }

        // With no inputs nothing is merged. An error line is printed, outxmlFileHelper stays null,
        // and the method returns FAILURE.
        if (!inputPureQueryXml.isEmpty())
        {
            // Validation runs before runMerge, so a schema failure returns before any file is
            // merged or written. The base file is checked first, then each input in order, and the
            // first failing result is returned as is.
            boolean validateXml = artifactOptionsSet.getOptionValueBoolean(PossibleArgs.VALIDATE_XML);
            if (validateXml)
            {
                // hook for schema validation
                if (baseFileGiven_)
                {
                    UtilityResult utilityResult = SchemaValidatorImpl.validatePureQueryXml(baseFile);
                    if (utilityResult.utilityResultType == UtilityResultType.FAILURE)
                    {
                        return utilityResult;
                    }
                }

                for (String inputFileName : inputPureQueryXml)
                {
                    UtilityResult utilityResult = SchemaValidatorImpl.validatePureQueryXml(inputFileName);
                    if (utilityResult.utilityResultType == UtilityResultType.FAILURE)
                    {
                        return utilityResult;
                    }
                }
            }

            // runMerge returns null when it refuses to merge, for example because of
            // baseIncrements or an unsupported base origin. That null becomes FAILURE below.
            outxmlFileHelper = runMerge(inputPureQueryXml, baseFile, outputXmlFile);
        }
        else
            printMessageLineAndLog(Messages.getText("ERR_INPUT_FILE_LIST_EMPTY"));

        UtilityResult utilityResult;
        // Success depends only on whether a helper came back. Per-file failures that runMerge
        // catches and prints still yield SUCCESS.
        if (outxmlFileHelper == null)
            utilityResult = new UtilityResult(UtilityResultType.FAILURE);
        else
            utilityResult = new UtilityResult(UtilityResultType.SUCCESS);
        return utilityResult;
    }

    /**
     * Do the Merge of the listed xml files into the merged file.
     * 
     * @param inputFileNames
     *            a List of String file names to merge, xml files
     * @param baseFile
     *            the base file name
     * @param outputFile
     *            the xml file produced by merging.
     */
    public XmlFileHelper runMerge(List<String> inputFileNames, String baseFile, String outputFile) throws IOException, SQLException
    {
        // Stays null when no base file is given. That null later selects a freshly built merge
        // document instead of a copy of the base.
        XmlFileHelper startXmlFileHelper = null;

        // var to keep the total number of statements in the given base file .only when base file condn is there
        int baseFileTotalStmts = 0;

        boolean originEnvInfoFound = false;

        // One-slot array shared by every migrateAndWriteToFile call and the final printToFile.
        // Whatever writer ends up in slot 0 is therefore the one used to print the output.
        BufferedWriter[] xmlOutputCaptureWriter = new BufferedWriter[1];

        /*********************************************************************
         * Read the base file, if one is given, and check that it can be merged.
         ********************************************************************/

        if (baseFileGiven_)
        {
            printMessageLineAndLog(Messages.getText("MSG_MERGE_START_PROCESSING", baseFile));

            CentralStoreKey startXmlCapKey = new CentralStoreKey(baseFile, null, false, null);
            InputStream startXmlCapStream = null;
            startXmlCapStream = CentralStore.fetchFromCentralStore(CentralStore.CentralStoreFlags.FETCH_XML_FILE,
                    startXmlCapKey, null);

            // The base file is fetched through CentralStore. A null stream means it could not be
            // found, and the merge ends with FileNotFoundException.
            if (startXmlCapStream == null)
                throw new FileNotFoundException(Messages.getText("ERR_FILE_NOTFND2", baseFile));

            // The stream is held on the key before the key is read twice, first by
            // checkIfFileConfigured and then by initRootElementForXmlDocument.
            startXmlCapKey.setTempInputStreamHold(startXmlCapStream);

            // check if base file is configured
            boolean fileConfigured = checkIfFileConfigured(startXmlCapKey);
            // A base file whose statement sets all lack a package name counts as unconfigured and
            // is rejected. A base file with no statement sets passes this check.
            if (!fileConfigured)
            {
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_BASE_FILE_NOT_CONFIGURED",
                        baseFile), null, 10690);
            }

            startXmlFileHelper = new XmlFileHelper(null);
            startXmlFileHelper.initRootElementForXmlDocument(startXmlCapKey);

            // if base increment exits in the base file, don't merge anything
            Element baseInc = DOMUtil.getFirstChildByName(startXmlFileHelper.getRootElement(), "baseIncrements");
            // A base file that still holds baseIncrements is not merged at all. Returning null
            // makes processSingleArtifact report FAILURE.
            if (baseInc != null)
            {
                printMessageLineAndLog(Messages.getText("ERR_MERGE_BASEINCREMENT_PRESENT", baseFile, "baseIncrements"));
                return null;
            }

            // Only the first originType element is used. Files of version 4 or later pass whatever
            // their origin type is, while older ones need one of the capture origin types accepted
            // by checkIfOriginTypeIsValid.
            String originType = startXmlFileHelper.getRootElement().getElementsByTagName("originType").item(0).getTextContent();
            String version = startXmlFileHelper.getRootElement().getAttribute("version");
            if (!checkIfOriginTypeIsValid(originType, version))
            {
                printMessageLineAndLog(Messages.getText("ERR_XML_ORIGIN_IN_BASE_NOT_SUP", originType, baseFile));
                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("ERR_XML_ORIGIN_IN_BASE_NOT_SUP",
                        originType, baseFile), 10764, getClass(), "runMerge");
                return null;
            }

            // check the compatibility of the file with the client optimizer
            Configuration.checkCompatibilityOfXmlForClientOptmizer(startXmlFileHelper.getRootElement());

            // translate the old file to the latest version
            startXmlFileHelper.migrateAndWriteToFile(startXmlCapKey, xmlOutputCaptureWriter, false, "Merge");

            // Set the highestVersionFound_ ; this would be initialized to the latest version
            String versionFound = startXmlFileHelper.getRootElement().getAttribute("version");
            // The version is read after migration. Only the exact text "4" sets
            // latestVerFileFound_, while any larger number still raises highestVersionFound_.
            if (!latestVerFileFound_ && versionFound.equals("4"))
                latestVerFileFound_ = true;
            // Example: a migrated version of "3" with highestVersionFound_ still at its start
            // value of 1 raises it to 3.
            if (highestVersionFound_ < Integer.parseInt(versionFound))
                highestVersionFound_ = Integer.parseInt(versionFound);

            // Seeds sqlLitSubAttr_ from the base file's first captureTimeProperties element.
            // getAttribute yields an empty string when the attribute is missing, and
            // populateOriginElement later writes that as NOT_SET unless an input file replaces it.
            NodeList capTimeList = startXmlFileHelper.getRootElement().getElementsByTagName("captureTimeProperties");
            if (capTimeList != null)
            {
                Element capTimeProp = (Element) capTimeList.item(0);
                if (capTimeProp != null)
                    sqlLitSubAttr_ = capTimeProp.getAttribute("sqlLiteralSubstitution");
            }

        }

        // Without a base file the merge document starts as a programSet root holding only an
        // origin with a fixed originType and the product version. The first usable input then
        // supplies originEnvironment and captureRecord.
        if (startXmlFileHelper == null)
        {
            startXmlFileHelper = new XmlFileHelper(null);
            startXmlFileHelper.createNewXmlDocument();
            mergeDocument_ = initializeMergeDocument(startXmlFileHelper);
            setOriginElement();
        }
        else
        {
            // initializeMergeDocument from the copy of the base document
            mergeDocument_ = initializeMergeDocument(startXmlFileHelper);
            // get last sqlIndex from base file
            lastSqlIndex_ = getlastSqlIndex();

            // At this point the merge document is a deep imported copy of the base root, so all
            // later edits go to the copy. This call fills the merged origin fields from the base.
            if (!originEnvInfoFound)
                originEnvInfoFound = checkOriginEnvInfoFound(startXmlFileHelper);

            // The key map must hold every base statement before inputs are read, or base
            // statements would not be recognised as duplicates. populateSRVectorMap likewise loads
            // the base's special-register ids and their maximum.
            createStmtKeysMapInMergeDocument();
            populateSRVectorMap();
            // The map size counts distinct keys, so two base statements with the same key count
            // once in this total.
            baseFileTotalStmts = MergeStatementInfoMap_.size();
            printWriter_.println(Messages.getText("MSG_MERGE_TOTAL_STMT_IN_FILE", baseFileTotalStmts));
        }

        /********************************************************************************
         * Merge the input files
         ********************************************************************************/

        // origin changes down from here are for xml files without base file
        boolean originUpdateDone = false;
        // Updated for each file that gets past the early checks. After the loop it holds the last
        // such file's modification time, which is the fallback timestamp for the deferred
        // positioned updates. Those are processed only once every file has been read.
        XMLGregorianCalendar lastModifiedTSForFile = null;
        for (int i = 0; i < inputFileNames.size(); i++)
        {
            int totalStmtCountForInputFile = 0;
            // True only for the input that seeds the origin when there is no base file. Its
            // statements skip special-register remapping and positioned-update deferral, because
            // the merge document was just built from its own values.
            boolean isFirstFile = false;

            CentralStoreKey ipxmlCapKey = new CentralStoreKey(inputFileNames.get(i), null, false, null);

            // A missing input is reported and skipped without stopping the merge. Its statements
            // are not counted anywhere.
            if (!ipxmlCapKey.isInputXmlExists())
            {
                printMessageLineAndLog(Messages.getText("MSG_MERGE_INPUT_FILE_NOT_IN_PATH", inputFileNames.get(i)));
                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText(
                        "MSG_MERGE_INPUT_FILE_NOT_IN_PATH", inputFileNames.get(i)),
                        10691, getClass(), "runMerge");
                continue;
            }

            XmlFileHelper ipxmlFileHelper = new XmlFileHelper(null);

            ipxmlFileHelper.initRootElementForXmlDocument(ipxmlCapKey);

            // A file whose contents fail verifyFileContents is reported and skipped, in the same
            // way as a missing file.
            if (!ipxmlFileHelper.verifyFileContents())
            {
                printMessageLineAndLog(Messages.getText("ERR_ILLEGAL_FILE_CONTENTS", inputFileNames.get(i)));
                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("ERR_ILLEGAL_FILE_CONTENTS",
                        inputFileNames.get(i)), 10692, getClass(), "runMerge");
                continue;
            }

            String originType = ipxmlFileHelper.getRootElement().getElementsByTagName("originType").item(0).getTextContent();
            String version = ipxmlFileHelper.getRootElement().getAttribute("version");
            // An unsupported origin type skips only this input. The same condition on the base
            // file ends the whole merge instead.
            if (!checkIfOriginTypeIsValid(originType, version))
            {
                printMessageLineAndLog(Messages.getText("ERR_XML_ORIGIN_NOT_SUP_SKIPPED", originType, inputFileNames.get(i)));
                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("ERR_XML_ORIGIN_NOT_SUP_SKIPPED",
                        originType, inputFileNames.get(i)), 10763, getClass(),
                        "runMerge");
                continue;
            }

            // check the compatibility of the file with the client optimizer
            Configuration.checkCompatibilityOfXmlForClientOptmizer(ipxmlFileHelper.getRootElement());

            // The file's modification time becomes an XMLGregorianCalendar used as a fallback when
            // a statement has no lastUsedTimestamp or firstUsedTimestamp. File.lastModified gives
            // 0 when the time cannot be read.
            long lastModifiedTime = new File(ipxmlCapKey.getFileName()).lastModified();
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeInMillis(lastModifiedTime);
            lastModifiedTSForFile = StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(gc);

            NodeList capTimeList = ipxmlFileHelper.getRootElement().getElementsByTagName("captureTimeProperties");
            if (capTimeList != null)
            {
                Element capTimeProp = (Element) capTimeList.item(0);
                if (capTimeProp != null)
                {
                    String inputFileLitSub = capTimeProp.getAttribute("sqlLiteralSubstitution");
                    // Warns only when one side is ENABLE and the other DISABLE, and an empty or
                    // NOT_SET value on either side never warns. Example: a carried DISABLE and an
                    // input ENABLE warn, and the next step then makes ENABLE the carried value.
                    if ((inputFileLitSub != null && sqlLitSubAttr_.equals("DISABLE") && inputFileLitSub.equals("ENABLE"))
                            || (sqlLitSubAttr_.equals("ENABLE") && inputFileLitSub.equals("DISABLE")))
                    {
                        printMessageLineAndLog(Messages.getText("WARN_LITERAL_SUB_NOT_EQUAL", "sqlLiteralSubstitution",
                                inputFileNames.get(i), sqlLitSubAttr_, inputFileLitSub));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("WARN_LITERAL_SUB_NOT_EQUAL",
                                "sqlLiteralSubstitution", inputFileNames.get(i), sqlLitSubAttr_, inputFileLitSub),
                                11156, getClass(), "runMerge");
                    }
                    // Blank and NOT_SET values never overwrite a carried setting. Any other value
                    // replaces it, even after a warning.
                    if (!inputFileLitSub.matches("\\s*") && !inputFileLitSub.equals("NOT_SET"))
                        sqlLitSubAttr_ = inputFileLitSub;
                }
            }

            // Any exception while migrating or merging this file is printed with its stack trace,
            // and the loop moves on to the next file. Statements already imported from the file
            // before the failure stay in the merge document.
            try
            {
                // translate the old file to the latest version
                ipxmlFileHelper.migrateAndWriteToFile(ipxmlCapKey, xmlOutputCaptureWriter, false, "Merge");
                // Set the highestVersionFound_ ; this would be set to the latest version of all statements
                String versionFound = ipxmlFileHelper.getRootElement().getAttribute("version");
                if (!latestVerFileFound_ && versionFound.equals("4"))
                    latestVerFileFound_ = true;
                if (highestVersionFound_ < Integer.parseInt(versionFound))
                    highestVersionFound_ = Integer.parseInt(versionFound);

                // this is for the case when no base file
                if (!originUpdateDone && !baseFileGiven_)
                {

                    // if base increment exits in this file, don't merge anything
                    Element baseInc = DOMUtil.getFirstChildByName(ipxmlFileHelper.getRootElement(), "baseIncrements");
                    // Runs once, for the first input that gets here when no base file is given. A
                    // baseIncrements section in that file aborts the whole merge with a null
                    // result.
                    if (baseInc != null)
                    {
                        printMessageLineAndLog(Messages.getText("ERR_MERGE_BASEINCREMENT_PRESENT_IN_INPUT",
                                inputFileNames.get(i), "baseIncrements"));
                        return null; // don't merge
                    }

                    // Copies this file's originEnvironment and a new captureRecord into the merge
                    // document. The copied special-register values are then loaded into
                    // SRValueMap_ before this file's own ids are mapped.
                    updateOriginEnvironmentInfo(ipxmlFileHelper);
                    populateSRVectorMap();
                    originUpdateDone = true;
                    isFirstFile = true;
                }

                // Keeps taking origin data from each file until one has driver, database,
                // connection and originVersion all present and non-empty.
                if (!originEnvInfoFound)
                    originEnvInfoFound = checkOriginEnvInfoFound(ipxmlFileHelper);

                // Maps this file's specialRegValueId values to the ids used in the merge document.
                // A new map per file keeps the ids of different files apart. For the seeding file
                // every vector is already known, so each id maps to the id already loaded.
                HashMap<String, String> inputSRValueMap = new HashMap<String, String>();
                updateSRVectorsMapAndAppendSRElem(ipxmlFileHelper, inputSRValueMap);

                // check if this xml file has base increment
                if (ipxmlFileHelper.getRootElement().getElementsByTagName("baseIncrements").getLength() != 0)
                {
                    // Increments are applied to statements already in the merge document before
                    // this file's own statements are merged. Each sqlIncrements element is matched
                    // to a statement by its baseSqlID.
                    Element baseIncr =
                            (Element) (ipxmlFileHelper.getRootElement().getElementsByTagName("baseIncrements").item(0));

                    NodeList sqlIncrList = baseIncr.getElementsByTagName("sqlIncrements");
                    int incrListLen = sqlIncrList.getLength();
                    for (int j = 0; j < incrListLen; j++)
                    {
                        Element sqlIncr = (Element) sqlIncrList.item(j);

                        // merge base increments to the base document
                        mergeBaseIncrInfo(sqlIncr, inputSRValueMap, ipxmlCapKey, lastModifiedTSForFile);
                    }

                } // end if there is a base increment

                ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(ipxmlFileHelper.getRootElement(), "statementSet");

                for (int ii = 0; ii < stmtSetList.size(); ii++)
                {

                    Node stmtSetNode = stmtSetList.get(ii);
                    Node statements = DOMUtil.getFirstChildByName(stmtSetNode, "statements");
                    ArrayList<Element> statementList = DOMUtil.getNodesByName(statements, "statement");

                    int totalStmtCount = statementList.size();

                    for (int j = 0; j < totalStmtCount; j++)
                    {
                        Element statement = statementList.get(j);

                        String posUpdateCursor;
                        // Positioned updates from later files wait in positionedUpdateStmtList_
                        // together with this file's id map, because the cursor query they
                        // reference may only arrive in a later file.
                        if (!isFirstFile && (posUpdateCursor = ipxmlFileHelper.checkIfStmtHasPosUpdateCursor(statement)) != null)
                        {
                            positionedUpdateStmtList_.add(new StatementInfo(statement, inputSRValueMap));
                            continue;
                        }

                        // A key already in the map triggers three merges. The |= form evaluates
                        // each call even after an earlier one returned true, so attributes, traces
                        // and statistics are always all merged.
                        SqlStatementKey inputStmtKey = SqlStatementKey.generateStmtKey(statement);

                        // check if stmt present in mergeDocument_
                        if (MergeStatementInfoMap_.containsKey(inputStmtKey))
                        {

                            // stmts are present, hence replace only the attributes+sql_traces
                            boolean replaceDone = false;

                            // match based on stmtKey, statementAttributes & sql_traces(definition/execution)
                            replaceDone |= replaceStmtAttributesIfNeeded(inputStmtKey, statement, inputSRValueMap);

                            // check if trace needs to be added or updated
                            // match based on stmtKey & sql_traces(definition/execution)
                            replaceDone |= mergeTracesIfNeeded(inputStmtKey, statement);

                            // check if captureStats need to be added or updated
                            // match based on stmtKey & captureStats
                            replaceDone |= replaceCaptureStatsIfNeeded(inputStmtKey, statement, lastModifiedTSForFile);

                            if (replaceDone)
                                mergedDupeStmtCount_++;
                        }
                        else
                        {

                            // first map the SR values to the ones of the merged document
                            if (!isFirstFile)
                            {
                                // New statements from later files have their special-register ids
                                // translated before import. Each attribute value is looked up
                                // whole: "2" with a map entry from 2 to 5 becomes "5", while a
                                // value with no entry in the map is kept as written.
                                Element stmtAttr =
                                        (Element) statement.getElementsByTagName("statementAttributes").item(0);

                                String incrSrValUsed = stmtAttr.getAttribute("incrementalSpecialRegValuesUsed");
                                String srValUsed = stmtAttr.getAttribute("specialRegValuesUsed");

                                String srVal = null;

                                if ((incrSrValUsed != null && !incrSrValUsed.matches("\\s*")))
                                {

                                    srVal = inputSRValueMap.get(incrSrValUsed);
                                    if (srVal != null)
                                        stmtAttr.setAttribute("incrementalSpecialRegValuesUsed", srVal);
                                }

                                if ((srValUsed != null && !srValUsed.matches("\\s*")))
                                {
                                    srVal = inputSRValueMap.get(srValUsed);

                                    if (srVal != null)
                                        stmtAttr.setAttribute("specialRegValuesUsed", srVal);
                                }

                            }

                            // New keys go to the unnamed statement set with a fresh id. This
                            // includes every statement of the seeding file.
                            addStatementToUnnamedStmtSet(statement);
                        }
                    }
                    // Counted per file from the raw statement lists, so deferred positioned
                    // updates and unchanged duplicates are included in this figure.
                    totalStmtCountForInputFile += totalStmtCount;
                }
            }
            catch (Exception e)
            {
                printMessageLineAndLog(Messages.getText("MSG_MERGE_FAIL2", inputFileNames.get(i)) + "  "
                        + Messages.getText("MSG_MERGE_ERR"));
                printMessageLineAndLog("");
                e.printStackTrace(printWriter_);
                printMessageLineAndLog("");
            }
            // The per-file summary is printed even after a caught failure. It shows the count
            // reached before the failure.
            printMessageLineAndLog(Messages.getText("MSG_MERGE_SUMMARY", ipxmlCapKey.toString()));
            printMessageLineAndLog(Messages.getText("MSG_MERGE_TOTAL_STMT_IN_FILE", totalStmtCountForInputFile));
        }

        // process positioned update statements of all files
        processReferencedCursorStatements(lastModifiedTSForFile);

        CentralStoreKey outxmlCapKey = new CentralStoreKey(outputFile, null, false, null);

        // initializing the outxmlFileHelper with mergeDocument_ filled with all stmtSet merged
        XmlFileHelper outxmlFileHelper = new XmlFileHelper(null);
        // The output helper wraps the finished merge document. The capture record and version are
        // stamped before the origin is completed, and the version check below reads the stamped
        // value.
        outxmlFileHelper.createNewXmlDocument();
        outxmlFileHelper.initRootElementForXmlDocument(mergeDocument_);
        outxmlFileHelper = updateOutputCaptureRecord(outxmlFileHelper);
        outxmlFileHelper = populateOriginElement(outxmlFileHelper);

        // Add lastUsedTimeStamp if not present and remove sql stmt if last used timestamp is before the one given
        String version = outxmlFileHelper.getRootElement().getAttribute("version");
        // The version is read after updateOutputCaptureRecord, so it is always "4" or "3" here.
        if (Integer.parseInt(version) >= 4)
        {
            // Missing lastUsedTimestamp values are filled with the current time before pruning
            // runs. Such statements are only removed when the cutoff lies in the future.
            addLastUsedTimeStampIfNotPresent();
            if (removeInactiveSQLBefore_ != null)
                removeSQLStmtsBasedOnTimeStamp();
        }
        else
        // show message that remove is not done
        {
            // For version 3 output the cutoff is ignored, and a warning is printed and logged
            // instead.
            if (removeInactiveSQLBefore_ != null)
            {
                printWriter_.println(Messages.getText("MSG_OPTION_IGNORED_FOR_THIS_VERSION", version,
                        PossibleArgs.REMOVEINACTIVESQLBEFORE));
                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText(
                        "MSG_OPTION_IGNORED_FOR_THIS_VERSION", version, PossibleArgs.REMOVEINACTIVESQLBEFORE),
                        10893, getClass(), "runMerge");
            }
        }

        // The total line is printed only with a base file. It adds the new unique statements to
        // the base count taken before the inputs were read.
        printMessageLineAndLog(Messages.getText("MSG_MERGE_SUMMARY2"));

        // not shown when no basefile given
        if (baseFileGiven_)
            printMessageLineAndLog(Messages.getText("MSG_MERGE_TOTAL_STMTS",
                    (mergedUniqueStmtCount_ + baseFileTotalStmts)));

        printMessageLineAndLog(Messages.getText("MSG_MERGE_UNIQUE_STMT", mergedUniqueStmtCount_));
        printMessageLineAndLog(Messages.getText("MSG_MERGE_DUPE_STMT", mergedDupeStmtCount_));
        printMessageLineAndLog(Messages.getText("MSG_MERGE_SKIPPED_STMT", skippedStmtCount_));

        if (stmtsRemovedBasedOnTimeStamp_ != 0)
        {
            printWriter_.println(Messages.getText("MSG_MERGE_STMTS_REMOVED_BASED_ON_TIMESTAMP",
                    stmtsRemovedBasedOnTimeStamp_));
        }

        StatementBinderHelper.removeEmptyNodes(outxmlFileHelper);

        StatementBinderHelper.cleanDownlevelFiles(outxmlFileHelper);

        // print document to file
        outxmlFileHelper.printToFile(outxmlFileHelper.getXmlDocument(), outxmlCapKey, xmlOutputCaptureWriter[0]);

        // Counted from the written document, so pruned statements are excluded. This figure can
        // therefore differ from the summary counts above.
        int count = outxmlFileHelper.getXmlDocument().getElementsByTagName("statement").getLength();

        printMessageLineAndLog(Messages.getText("MSG_MERGE_NUM_STMT_OUT", count));

        return outxmlFileHelper;
    }

    /**
     * 
     * checks if the passed xml file has originEnvironment information
     * 
     * @param xmlFileHelper
     * 
     */
    private boolean checkOriginEnvInfoFound(XmlFileHelper xmlFileHelper)
    {
        boolean originEnvFound = false;

        Element originEnvironment =
                (Element) xmlFileHelper.getRootElement().getElementsByTagName("originEnvironment").item(0);

        // Overwrites all four merged fields from this file on every call, even when some are
        // missing. True is returned only when all four exist with non-empty text, after which
        // runMerge stops calling. The file must contain an originEnvironment element.
        mergedDriverElem_ = (Element) originEnvironment.getElementsByTagName("driver").item(0);
        mergedDatabaseElem_ = (Element) originEnvironment.getElementsByTagName("database").item(0);
        mergedConnectionElem_ = (Element) originEnvironment.getElementsByTagName("connection").item(0);

        mergedOriginVersion_ =
                (Element) (xmlFileHelper.getRootElement().getElementsByTagName("originVersion").item(0));

        if (mergedDriverElem_ != null && mergedDatabaseElem_ != null && mergedConnectionElem_ != null
                && mergedOriginVersion_ != null

                && !mergedDriverElem_.getTextContent().equals("") && !mergedDatabaseElem_.getTextContent().equals("")
                && !mergedConnectionElem_.getTextContent().equals("") && !mergedOriginVersion_.getTextContent().equals(""))
        {
            originEnvFound = true;
        }

        return originEnvFound;

    }

    /**
     * 
     * populate the specialRegValues in mergeDocument and create the vector map and save the highest value found
     * 
     */
    private void populateSRVectorMap()
    {

        // Records each vector value with its id, so a later element with the same vector replaces
        // the earlier mapping. finalSRVal_ keeps the numeric maximum. Example: ids "0", "3" and
        // "1" leave finalSRVal_ at "3".
        NodeList srElem = mergeDocument_.getElementsByTagName("specialRegValue");
        int numElem = srElem.getLength();

        for (int i = 0; i < numElem; i++)
        {
            Element srRegVal = (Element) srElem.item(i);
            String srRegMapKey = srRegVal.getAttribute("specialRegisterVectorValue");
            String srRegMapVal = srRegVal.getAttribute("specialRegValueId");
            if (Integer.parseInt(srRegMapVal) > Integer.parseInt(finalSRVal_))
                finalSRVal_ = srRegMapVal;
            SRValueMap_.put(srRegMapKey, srRegMapVal);
        }
        return;
    }

    /**
     * update the specialRegValuesVector
     * 
     * @param xmlFileHelper
     *            , Map<String,String>
     */
    private void updateSRVectorsMapAndAppendSRElem(XmlFileHelper xmlFileHelper, HashMap<String, String> InputSRMap)
    {

        // Vectors already known reuse the merged id. A new vector gets finalSRVal_ plus one, or
        // "0" when the merge document has no specialRegValuesSet yet, and is appended there.
        // Example: finalSRVal_ "3" and an unknown vector with id "1" yield "4", and the input map
        // records "1" to "4".
        Element srValSetElem = (Element) (mergeDocument_.getElementsByTagName("specialRegValuesSet").item(0));
        Element originEnv = (Element) (mergeDocument_.getElementsByTagName("originEnvironment").item(0));

        NodeList srElem = xmlFileHelper.getRootElement().getElementsByTagName("specialRegValue");
        int numElem = srElem.getLength();

        for (int i = 0; i < numElem; i++)
        {
            Element srRegVal = (Element) srElem.item(i);
            String srRegMapKey = srRegVal.getAttribute("specialRegisterVectorValue");
            String srRegMapVal = srRegVal.getAttribute("specialRegValueId");

            if (!SRValueMap_.containsKey(srRegMapKey))
            {

                String newSrRegMapVal;
                if (srValSetElem == null)
                    newSrRegMapVal = "0";
                else
                    newSrRegMapVal = Integer.toString(Integer.parseInt(finalSRVal_) + 1);

                SRValueMap_.put(srRegMapKey, newSrRegMapVal);
                // The input element itself is renumbered before importNode, so the imported copy
                // carries the new id.
                srRegVal.setAttribute("specialRegValueId", newSrRegMapVal);

                if (srValSetElem != null)
                    srValSetElem.appendChild(mergeDocument_.importNode(srRegVal, true));
                else
                {
                    // The set is created under the merge document's originEnvironment on first
                    // need. After that srValSetElem is non-null, so the next new vector gets
                    // finalSRVal_ plus one.
                    srValSetElem = mergeDocument_.createElement("specialRegValuesSet");
                    srValSetElem.appendChild(mergeDocument_.importNode(srRegVal, true));
                    originEnv.appendChild(srValSetElem);
                }
                InputSRMap.put(srRegMapVal, newSrRegMapVal);
                finalSRVal_ = newSrRegMapVal;
            }
            else
            {
                String srValInMap = SRValueMap_.get(srRegMapKey);
                InputSRMap.put(srRegMapVal, srValInMap);
            }

        }

        return;
    }

    /**
     * generating an element for trace in incremental
     * 
     * @param traceInfo
     */
    private Element createTraceEntryElem(String[][] traceInfo)
    {

        // Builds one trace element with one traceEntry per row. Each row holds, in order,
        // classFile, containingPkg, fileName, isNative, lineNo and method. isNative is written
        // only when it is "true".
        Element trace = mergeDocument_.createElement("trace");
        for (String[] element : traceInfo)
        {
            Element traceEntry = mergeDocument_.createElement("traceEntry");

            traceEntry.setAttribute("classFile", element[0]);
            traceEntry.setAttribute("containingPkg", element[1]);
            traceEntry.setAttribute("fileName", element[2]);
            if ("true".equals(element[3]))
                traceEntry.setAttribute("isNative", element[3]);
            traceEntry.setAttribute("lineNo", element[4]);
            traceEntry.setAttribute("method", element[5]);

            trace.appendChild(traceEntry);
        }

        return trace;
    }

    /**
     * method to do trace recording for each statement in file for one trace passed
     * 
     * @param whichTrace
     *            , Element baseStmt, Element traceVal
     */
    private void checkAndMergeTraceEntry(Node whichTrace, Element baseStmt, Element traceVal)
    {
        NodeList traceList = null;
        boolean traceFound = false;
        Element traceElem = null;

        // The increment node's name picks the container: defTrace maps to sqlDefinitionStackTraces
        // and exeTrace maps to sqlExecutionStackTraces. Any other name finds no container, and
        // nothing is added.
        if (whichTrace.getNodeName().equals("defTrace"))
            traceElem = (Element) baseStmt.getElementsByTagName("sqlDefinitionStackTraces").item(0);
        else if (whichTrace.getNodeName().equals("exeTrace"))
            traceElem = (Element) baseStmt.getElementsByTagName("sqlExecutionStackTraces").item(0);

        if (traceElem != null)
            traceList = traceElem.getElementsByTagName("trace");

        if (traceList != null)
        {
            int numTraces = traceList.getLength();

            // isEqualNode compares names, attributes and children. A trace is appended only when
            // no existing trace is identical to it.
            for (int i = 0; !traceFound && i < numTraces; i++)
            {
                if (traceVal.isEqualNode(traceList.item(i)))
                    traceFound = true;
            }
        }

        // A base statement without the matching container gets no trace, because no container is
        // created here.
        if (traceElem != null && !traceFound)
            traceElem.appendChild(mergeDocument_.importNode(traceVal, true));

        return;
    }

    /**
     * merges a trace of a base increment into the base statement
     * 
     * @param baseIncrNode
     *            ,Element baseStmt
     */
    private void mergeTraceFromBaseIncr(Node baseIncrNode, Element baseStmt)
    {
        String baseIncrTrace = null;
        String[] baseIncrTraceEntry = null;

        if (baseIncrNode != null)
        {
            // The trace text holds one entry per line, each with at least six double-quoted
            // values. Splitting on the quote character puts the values at odd indexes. Example:
            // a="X" b="Y" splits into a=, X, b=, Y, so indexes 1 and 3 hold X and Y. A line with
            // fewer than six quoted values makes the indexing throw.
            baseIncrTrace = baseIncrNode.getTextContent();

            if (baseIncrTrace != null)
                baseIncrTraceEntry = baseIncrTrace.split("\n");

            String[][] baseIncrTraceInfo = new String[baseIncrTraceEntry.length][6];

            for (int j = 0; baseIncrTraceEntry != null && j < baseIncrTraceEntry.length; j++)
            {
                String[] entries = baseIncrTraceEntry[j].split("\"");

                for (int k = 0; k < 6; k++)
                    baseIncrTraceInfo[j][k] = entries[2 * k + 1].trim();
            }

            Element newTrace = createTraceEntryElem(baseIncrTraceInfo);

            checkAndMergeTraceEntry(baseIncrNode, baseStmt, newTrace);
        }

        return;
    }

    /**
     * Used for processing basefile to apply incremental
     * 
     * @param baseSqlIncrElem
     *            , HashMap<String,String> inputFileMap, CentralStoreKey ipxmlCapKey,XMLGregorianCalendar
     *            lastModifiedTSForFile
     */
    private void mergeBaseIncrInfo(Element baseSqlIncrElem, HashMap<String, String> inputFileMap,
            CentralStoreKey ipxmlCapKey, XMLGregorianCalendar lastModifiedTSForFile)
    {

        boolean stmtFound = false;
        Element baseStmt = null;

        // baseSqlID is matched against the id attribute of merge-document statements. A linear
        // scan over every statement set stops at the first match.
        String stmtID = baseSqlIncrElem.getAttribute("baseSqlID");

        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(mergeDocument_.getDocumentElement(), "statementSet");

        int stmtSetLen = stmtSetList.size();
        for (int j = 0; !stmtFound && j < stmtSetLen; j++)
        {
            Node stmtSetNode = stmtSetList.get(j);

            Node statements = DOMUtil.getFirstChildByName(stmtSetNode, "statements");

            ArrayList<Element> baseStmtList = DOMUtil.getNodesByName(statements, "statement");

            int baseStmtLen = baseStmtList.size();
            for (int i = 0; !stmtFound && i < baseStmtLen; i++)
            {
                baseStmt = baseStmtList.get(i);

                if (baseStmt.getAttribute("id").equals(stmtID))
                {
                    // configureStatus sits on the statementSet, two levels above the statement. A
                    // FINAL set is still merged into, with a printed and logged warning.
                    String confStatusVal =
                            baseStmt.getParentNode().getParentNode().getAttributes().getNamedItem("configureStatus")
                                    .getNodeValue();

                    if (confStatusVal.equals("FINAL"))
                    {
                        String stmtText = baseStmt.getElementsByTagName("prepareSql").item(0).getTextContent();
                        String message = Messages.getText("MSG_MERGE_STATEMENT_UPDATED_CONFIGURESTATUS_FINAL", stmtID, "configureStatus", "FINAL", stmtText);
                        printWriter_.println(message);
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText(message),
                                10876, getClass(),
                                "mergeBaseIncrInfo");
                    }

                    stmtFound = true;

                    Element baseStmtAttrElem =
                            (Element) (baseStmt.getElementsByTagName("statementAttributes").item(0));

                    Element baseStmtTypeElem = (Element) (baseStmt.getElementsByTagName("statementType").item(0));

                    Element baseCaptureStat =
                            (Element) (baseStmt.getElementsByTagName("captureStatistics").item(0));

                    // merge trace here
                    // for defTrace
                    NodeList defTraceList = baseSqlIncrElem.getElementsByTagName("defTrace");
                    int defTraceLen = defTraceList.getLength();
                    for (int ii = 0; ii < defTraceLen; ii++)
                    {
                        Node baseIncrDefNode = defTraceList.item(ii);
                        mergeTraceFromBaseIncr(baseIncrDefNode, baseStmt);
                    }
                    // for exeTrace
                    NodeList exeTraceList = baseSqlIncrElem.getElementsByTagName("exeTrace");
                    int exeTraceLen = exeTraceList.getLength();
                    for (int ii = 0; ii < exeTraceLen; ii++)
                    {
                        Node baseIncrExeNode = exeTraceList.item(ii);
                        mergeTraceFromBaseIncr(baseIncrExeNode, baseStmt);
                    }

                    // When the base element exists, the increment's lastExecutionTime replaces it
                    // only if it is later. Example: a base time earlier than the increment's takes
                    // the increment's. A base statement without the element gets the input file's
                    // modification time instead. The base statement must have captureStatistics.
                    Element baseLastTimeElem =
                            (Element) baseCaptureStat.getElementsByTagName("lastUsedTimestamp").item(0);

                    String baseLastTime = null;
                    if (baseLastTimeElem != null)
                        baseLastTime = baseLastTimeElem.getTextContent();

                    XMLGregorianCalendar baseDate =
                            baseLastTime == null ? null : StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(baseLastTime);

                    String baseIncrLastTime = baseSqlIncrElem.getAttribute("lastExecutionTime");
                    XMLGregorianCalendar baseIncrDate = null;
                    if (baseIncrLastTime != null && !baseIncrLastTime.equals(""))
                        baseIncrDate =
                                StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(baseIncrLastTime);

                    Element lastUsedTSElem = baseLastTimeElem;

                    if (((baseDate == null && baseIncrDate != null) || (baseDate != null
                            && baseIncrDate != null && baseDate.compare(baseIncrDate) < 0)) && lastUsedTSElem != null)
                    {
                        lastUsedTSElem.setTextContent(baseIncrLastTime);
                    }

                    // if last used Element timestamp is not present, add it with last modified timestamp of input file
                    if (lastUsedTSElem == null)
                    {
                        lastUsedTSElem = mergeDocument_.createElement("lastUsedTimestamp");
                        baseCaptureStat.appendChild(lastUsedTSElem);
                        lastUsedTSElem.setTextContent(lastModifiedTSForFile.toXMLFormat());
                    }

                    // mriIndicator is set to true when the base parameterType is
                    // SINGLE_ROW_PARAMETERS and the increment reports mriIndicator true. It is
                    // never cleared here.
                    String baseMRI = baseStmtAttrElem.getAttribute("parameterType");
                    String baseIncrMRI = baseSqlIncrElem.getAttribute("mriIndicator");

                    if (((baseMRI == null) || (baseMRI.equals("SINGLE_ROW_PARAMETERS")))
                            && (baseIncrMRI != null && baseIncrMRI.equals("true")))
                        baseStmtAttrElem.setAttribute("mriIndicator", "true");

                    // these are object of the base file
                    mergeCaptureStats(baseSqlIncrElem, baseCaptureStat);

                    // SR values of the base statement
                    String baseSRElementName = baseStmtAttrElem.getNodeName();
                    String baseSRAttributeName = "incrementalSpecialRegValuesUsed";
                    String baseSRVal = baseStmtAttrElem.getAttribute("incrementalSpecialRegValuesUsed");

                    // SR Values string base_incr
                    String baseIncrSRElementName = baseSqlIncrElem.getNodeName();
                    String baseIncrSRAttributeName = "incrementalSpecialRegValuesUsed";
                    String baseIncrSRVal = baseSqlIncrElem.getAttribute("incrementalSpecialRegValuesUsed");

                    // replace values before doing SR_ValueUsedAttr_
                    baseIncrSRVal = replaceValues(baseIncrSRVal, inputFileMap);

                    // The increment's ids have already been translated to merged ids. The
                    // translated list is then either written directly or combined with the base
                    // statement's list through getSRValuesUsedAttr.
                    if (baseSRVal == null && baseIncrSRVal != null && !baseIncrSRVal.equals(""))
                        baseStmtAttrElem.setAttribute("incrementalSpecialRegValuesUsed", baseIncrSRVal);

                    else if (baseSRVal != null && baseIncrSRVal != null && !baseIncrSRVal.equals(""))
                    {
                        baseIncrSRVal =
                                StatementBinderHelper.getSRValuesUsedAttr(baseStmt, baseSRElementName, baseSRAttributeName,
                                        baseSRVal, baseIncrSRElementName, baseIncrSRAttributeName, baseIncrSRVal);

                        baseStmtAttrElem.setAttribute("incrementalSpecialRegValuesUsed", baseIncrSRVal);

                    }

                    // updating isSETUsedAfterConnectionInit in basefile
                    String baseIsSet = baseStmtTypeElem.getAttribute("isSETUsedAfterConnectionInit");
                    // isSETUsedAfterConnectionInit only ever moves from empty or false to true,
                    // and never back.
                    String baseIncrIsSet = baseSqlIncrElem.getAttribute("isSETUsedAfterConnectionInit");
                    if ((baseIsSet == null || baseIsSet.equals("") || baseIsSet.equals("false"))
                            && (baseIncrIsSet != null && baseIncrIsSet.equals("true")))
                    {
                        baseStmtTypeElem.setAttribute("isSETUsedAfterConnectionInit", baseIncrIsSet);
                    }

                    /*********************************************************************
                     * 
                     * condition to check the if the statement type is 'query'
                     * 
                     *********************************************************************/
                    SqlStatementType sqlStatementType = getStatementType(baseStmt);
                    // For queries, an increment carrying incrementalMaxRows on a statement with
                    // neither max-rows attribute only produces a warning. Otherwise the larger
                    // value wins. Example: base 100 and increment 250 give 250, while an increment
                    // of 50 leaves 100.
                    if (SqlStatementType.QUERY == sqlStatementType)
                    {
                        String incrMaxRows = baseStmtAttrElem.getAttribute("incrementalMaxRows");
                        String maxRows = baseStmtAttrElem.getAttribute("maxRows");

                        String baseIncrMaxRows = baseSqlIncrElem.getAttribute("incrementalMaxRows");
                        if (StaticProfileConstants.isValueSet(baseIncrMaxRows)
                                && (!baseStmtAttrElem.hasAttribute("incrementalMaxRows") && !baseStmtAttrElem.hasAttribute("maxRows")))
                        {
                            printWriter_.println(Messages.getText("MSG_MERGE_MAX_ROWS_ATTR_NOT_PRESENT",
                                    "incrementalMaxRows", stmtID));
                            WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText(
                                    "MSG_MERGE_MAX_ROWS_ATTR_NOT_PRESENT", "incrementalMaxRows", stmtID),
                                    11267, getClass(), "mergeBaseIncrInfo");
                        }
                        // if the base increment max-rows is greater than the incremental max-rows, then set
                        // base incremental max-rows as incremental max-rows
                        else if (StaticProfileConstants.isValueSet(baseIncrMaxRows)
                                && (!StaticProfileConstants.isValueSet(incrMaxRows)
                                || Integer.parseInt(incrMaxRows) < Integer.parseInt(baseIncrMaxRows)))
                        {
                            baseStmtAttrElem.setAttribute("incrementalMaxRows", baseIncrMaxRows);
                        }

                    }
                }
            }
        }

        // The not-found warning is given only when the merge document has at least one statement
        // set.
        if (!stmtFound && stmtSetLen > 0)
        // statement not found in base file
        {
            printWriter_.println(Messages.getText("MSG_MERGE_STMT_NOT_FOUND"));
            WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_MERGE_STMT_NOT_FOUND"),
                    10867, getClass(), "mergeBaseIncrInfo");
        }
    }

    /**
     * Used for processing captureIncrement from basefile to apply incremental
     * 
     */
    private void mergeCaptureStats(Element sqlIncrElem, Element baseCaptureStat)
    {
        // Folds the delta attributes of an sqlIncrements element into the base captureStatistics.
        // Counts are summed, maximums are kept, and missing elements are created in schema order.
        int baseExeCnt = 0;
        int incrementalExeCnt = 0;
        String stmtExeCnt = null;

        // merge executioncount of base Document with executioncount of base incremental document at firstlevel

        // executioncount of base Document at firstlevel

        Element baseExeCntElem = (Element) baseCaptureStat.getElementsByTagName("executionCount").item(0);
        // deltaExecutionCount is added to the base count, capped at Integer.MAX_VALUE rather than
        // overflowing. Example: base 2147483600 and delta 100 leave a margin of 47, which is less
        // than 100, so the result is 2147483647.
        String incrementalExeCntStr = sqlIncrElem.getAttribute("deltaExecutionCount");

        if (incrementalExeCntStr != null && incrementalExeCntStr.length() > 0)
        {
            if (baseExeCntElem != null)
            {
                incrementalExeCnt = Integer.parseInt(incrementalExeCntStr);

                baseExeCnt = Integer.parseInt(baseExeCntElem.getTextContent());

                if ((Integer.MAX_VALUE - baseExeCnt) < incrementalExeCnt)
                {
                    stmtExeCnt = String.valueOf(Integer.MAX_VALUE);
                }
                else
                    stmtExeCnt = String.valueOf((baseExeCnt + incrementalExeCnt));

                baseExeCntElem.setTextContent(stmtExeCnt);
            }
            else
            {
                // A missing executionCount is created holding the delta alone. It is placed before
                // firstUsedTimestamp when that exists, keeping the child order of
                // captureStatistics.
                baseExeCntElem = mergeDocument_.createElement("executionCount");
                baseExeCntElem.setTextContent(incrementalExeCntStr);

                Element baseMaxExecTimeElem =
                        (Element) baseCaptureStat.getElementsByTagName("firstUsedTimestamp").item(0);

                if (baseMaxExecTimeElem != null)
                    baseCaptureStat.insertBefore(baseExeCntElem, baseMaxExecTimeElem);
                else
                    baseCaptureStat.appendChild(baseExeCntElem);
            }
        }

        // merge maxStmtExecutionTime of base Document with maxStmtExecutionTime of base incremental
        // document at firstlevel

        // maxStmtExecutionTime of base Document at firstlevel
        Element baseMaxExecTimeElem =
                (Element) (baseCaptureStat.getElementsByTagName("maxStmtExecutionTime").item(0));
        // maxStmtExecutionTime keeps the larger of the two values. A new element goes before
        // maxBatchCount when that exists.
        String incrementalMaxExecTimeStr = sqlIncrElem.getAttribute("maxStmtExecutionTime");

        if (incrementalMaxExecTimeStr != null && incrementalMaxExecTimeStr.length() > 0)
        {
            if (baseMaxExecTimeElem != null)
            {
                long incrementalStmtExecTime = Long.parseLong(incrementalMaxExecTimeStr);

                long baseMaxExecTime = Long.parseLong((baseMaxExecTimeElem.getTextContent()));

                if (incrementalStmtExecTime > baseMaxExecTime)
                    baseMaxExecTimeElem.setTextContent(incrementalMaxExecTimeStr);

            }
            else
            {
                baseMaxExecTimeElem = mergeDocument_.createElement("maxStmtExecutionTime");
                baseMaxExecTimeElem.setTextContent(incrementalMaxExecTimeStr);

                Element baseBatchCountElem =
                        (Element) baseCaptureStat.getElementsByTagName("maxBatchCount").item(0);

                if (baseBatchCountElem != null)
                    baseCaptureStat.insertBefore(baseMaxExecTimeElem, baseBatchCountElem);
                else
                    baseCaptureStat.appendChild(baseMaxExecTimeElem);
            }
        }

        // merge maxBatchCount of base Document with maxBatchCount of base incremental at firstlevel.

        // maxBatchCount of base Document at firstlevel
        Element baseBatchCountElem = (Element) baseCaptureStat.getElementsByTagName("maxBatchCount").item(0);
        Element baseBatchExecTSElem = null;

        // The batch count and its batchExecutionTime move together. Both are replaced only when
        // the increment's count is strictly larger, so the time always belongs to the largest
        // count.
        if (baseBatchCountElem != null)
        {
            // batchExecutionTimestamp of base Document at firstlevel
            baseBatchExecTSElem = (Element) baseCaptureStat.getElementsByTagName("batchExecutionTime").item(0);

            String incrementalBatchCountAttrStr = sqlIncrElem.getAttribute("maxBatchCount");

            if (incrementalBatchCountAttrStr != null && incrementalBatchCountAttrStr.length() > 0)
            {

                String incrementalBatchExecAttrStr = sqlIncrElem.getAttribute("batchExecutionTime");
                int batchCount = Integer.parseInt(incrementalBatchCountAttrStr);
                int baseBatchCount = Integer.parseInt(baseBatchCountElem.getTextContent());

                if (batchCount > baseBatchCount)
                {
                    baseBatchCountElem.setTextContent(incrementalBatchCountAttrStr);
                    baseBatchExecTSElem.setTextContent(incrementalBatchExecAttrStr);
                }
            }
        }
        else
        {
            // With no maxBatchCount in the base, both elements are created from the increment's
            // attributes and appended.
            String incrementalBatchCountAttrStr = sqlIncrElem.getAttribute("maxBatchCount");

            if (incrementalBatchCountAttrStr != null && incrementalBatchCountAttrStr.length() > 0)
            {
                baseBatchCountElem = mergeDocument_.createElement("maxBatchCount");
                baseBatchExecTSElem = mergeDocument_.createElement("batchExecutionTime");

                incrementalBatchCountAttrStr = sqlIncrElem.getAttribute("maxBatchCount");
                String incrementalBatchExecAttrStr = sqlIncrElem.getAttribute("batchExecutionTime");

                baseBatchCountElem.setTextContent(incrementalBatchCountAttrStr);
                baseBatchExecTSElem.setTextContent(incrementalBatchExecAttrStr);

                baseCaptureStat.appendChild(baseBatchCountElem);
                baseCaptureStat.appendChild(baseBatchExecTSElem);

            }
        }
    }

    /**
     * replaces values based on a hash map passed
     * 
     */
    private String replaceValues(String baseIncrSRVal, Map<String, String> inputFileMap)
    {

        // Each comma-separated id is mapped, and unmapped ids are dropped; when none maps, the
        // input is returned unchanged. Example: "1,2,7" with 1 to 4 and 2 to 5 gives "4,5", while
        // "7" alone stays "7". A null input gives null back.
        String repBaseIncrSRVal = "";

        if (baseIncrSRVal != null)
        {
            String[] tokens = baseIncrSRVal.split(",");
            for (int ii = 0; ii < tokens.length; ii++)
            {
                String srVal = inputFileMap.get(tokens[ii]);
                if (srVal != null)
                {
                    if (repBaseIncrSRVal.length() > 0)
                        repBaseIncrSRVal = repBaseIncrSRVal + "," + srVal;
                    else
                        repBaseIncrSRVal = srVal;
                }
            }
        }

        if (!repBaseIncrSRVal.equals(""))
            baseIncrSRVal = repBaseIncrSRVal;

        return baseIncrSRVal;
    }

    /**
     * add lastUsedTimeStamp to all statements if it is not present
     * 
     */
    private void addLastUsedTimeStampIfNotPresent()
    {
        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(mergeDocument_.getDocumentElement(), "statementSet");

        int stmtSetLen = stmtSetList.size();
        for (int i = 0; i < stmtSetLen; i++)
        {
            Node stmtSetNode = stmtSetList.get(i);

            Node statements = DOMUtil.getFirstChildByName(stmtSetNode, "statements");

            ArrayList<Element> stmtList = DOMUtil.getNodesByName(statements, "statement");

            int numStmts = stmtList.size();
            Element currStmt = null;
            for (int j = 0; j < numStmts; j++)
            {
                currStmt = stmtList.get(j);

                // getElementsByTagName searches the whole statement subtree, so a
                // lastUsedTimestamp anywhere below the statement counts. A missing one is appended
                // to captureStatistics with the current time from XmlFileHelper.
                Element lastUsedTimeElem = (Element) currStmt.getElementsByTagName("lastUsedTimestamp").item(0);

                if (lastUsedTimeElem == null)
                {
                    Element capStatElem = (Element) currStmt.getElementsByTagName("captureStatistics").item(0);

                    lastUsedTimeElem = mergeDocument_.createElement("lastUsedTimestamp");
                    lastUsedTimeElem.setTextContent(XmlFileHelper.getXMLTimeStampString());

                    capStatElem.appendChild(lastUsedTimeElem);
                }
            }
        }

        return;
    }

    /**
     * remove sql statements whose last used timestamp is before the given one. Statements in a statement set with
     * configureStatus FINAL are not removed; a warning is shown instead. A cursor statement is not removed if a
     * positioned update statement referencing it was used after the given time.
     * 
     */
    private void removeSQLStmtsBasedOnTimeStamp()
    {

        // Statements to delete are collected first and removed after the scan, so the lists being
        // walked are not changed while walking them.
        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(mergeDocument_.getDocumentElement(), "statementSet");
        int stmtSetLen = stmtSetList.size();

        List<Element> extraStmtList = new ArrayList<Element>(); // list of statements to be deleted

        for (int ii = 0; ii < stmtSetLen; ii++)
        {

            Node stmtSetNode = stmtSetList.get(ii);

            Node statements = DOMUtil.getFirstChildByName(stmtSetNode, "statements");

            ArrayList<Element> stmtList = DOMUtil.getNodesByName(statements, "statement");

            int numStmts = stmtList.size();

            String confStatusVal = null;
            Element currStmt = null;
            for (int j = 0; j < numStmts; j++)
            {
                currStmt = stmtList.get(j);
                confStatusVal =
                        currStmt.getParentNode().getParentNode().getAttributes().getNamedItem("configureStatus")
                                .getNodeValue();

                Element stmtStat = (Element) (currStmt.getElementsByTagName("captureStatistics").item(0));

                String lastUsedTime = null;

                if (stmtStat.getElementsByTagName("lastUsedTimestamp").item(0) != null)
                    lastUsedTime =
                            stmtStat.getElementsByTagName("lastUsedTimestamp").item(0).getTextContent();

                XMLGregorianCalendar lastUsedDate = null;
                XMLGregorianCalendar givenDate = null;

                // The cutoff is parsed only for statements that have a timestamp, so a statement
                // without one is always kept.
                if (lastUsedTime != null && !lastUsedTime.equals(""))
                {
                    lastUsedDate = StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(lastUsedTime);
                    givenDate =
                            (removeInactiveSQLBefore_ == null ? null : StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(removeInactiveSQLBefore_));
                }

                // Only statements strictly earlier than the cutoff are candidates for removal.
                if (lastUsedDate != null && givenDate != null && (lastUsedDate.compare(givenDate)) < 0)
                {

                    if (!confStatusVal.equals("FINAL"))
                    {
                        // A cursor statement without referencedQuery can be the query that
                        // positioned updates point at. It is kept if any statement referencing its
                        // key was used after the cutoff.
                        String cursorName = XmlFileHelper.getUpdatableCursorName(currStmt);
                        // check if cursor name exists and the statement has no referencedQuery attribute
                        if (cursorName != null && !StatementBinderHelper.isStmtWithRefQueryAttr(currStmt))
                        {

                            boolean laterPosStmtFound = false;

                            SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(currStmt);
                            String refQueryValue = stmtKey.toString();

                            // look for positioned update statements referencing this statement
                            for (int i = 0; i < numStmts; i++)
                            {
                                // Only the current statement set is searched for statements that
                                // reference the cursor query.
                                Element posStmt = stmtList.get(i);

                                if (StatementBinderHelper.checkForReferencedQueryAttribute(posStmt,
                                        refQueryValue))
                                {

                                    Element posStmtStat = (Element) (posStmt
                                            .getElementsByTagName("captureStatistics").item(0));

                                    String posLastUsedTime = null;

                                    if (posStmtStat.getElementsByTagName("lastUsedTimestamp").item(0) != null)
                                        posLastUsedTime =
                                                posStmtStat.getElementsByTagName("lastUsedTimestamp").item(0)
                                                        .getTextContent();

                                    if (posLastUsedTime != null && (givenDate != null))
                                    {
                                        XMLGregorianCalendar posLastUsedDate = StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(posLastUsedTime);

                                        if (!(laterPosStmtFound) && (posLastUsedDate != null)
                                                && (posLastUsedDate.compare(givenDate)) > 0)
                                        {
                                            laterPosStmtFound = true;
                                            printWriter_.println(Messages.getText("MSG_MERGE_LATER_POSUPDATE_FOUND"));
                                            WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_MERGE_LATER_POSUPDATE_FOUND"),
                                                    10866, getClass(), "removeSQLStmtsBasedOnTimeStamp");
                                        }
                                    }
                                }
                            }

                            if (!laterPosStmtFound)
                                extraStmtList.add(currStmt);
                        }
                        else
                        {
                            // Statements that are not such cursor queries are removed as soon as
                            // they are older than the cutoff.
                            extraStmtList.add(currStmt);
                        }
                    }
                    else
                    {
                        // FINAL sets keep their statements, and each stale one is reported instead
                        // of removed.
                        String stmtText = currStmt.getElementsByTagName("prepareSql").item(0).getTextContent();
                        printWriter_.println(Messages.getText("MSG_MERGE_STMT_IN_FINAL_PKG", stmtText));
                        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText(
                                "MSG_MERGE_STMT_IN_FINAL_PKG", stmtText),
                                10865, getClass(), "removeSQLStmtsBasedOnTimeStamp");
                    }
                }
            }
        }

        if (!extraStmtList.isEmpty())
        {
            for (int ii = 0; ii < extraStmtList.size(); ii++)
            {
                Node parentNode = extraStmtList.get(ii).getParentNode();
                // Each collected statement is detached from its statements parent. Its SQL text is
                // read afterwards from the detached element, which still holds its children.
                parentNode.removeChild(extraStmtList.get(ii));

                if (showDetails_)
                {
                    String stmtText = extraStmtList.get(ii).getElementsByTagName("prepareSql").item(0).getTextContent();
                    printWriter_.println(Messages.getText("MSG_STMT_REMOVED", stmtText));
                }
                stmtsRemovedBasedOnTimeStamp_++;
            }
        }

    }

    /*
     * method to check if a cursor is user defined or compiler defined
     */
    private boolean isUserDefinedCursor(String cursorName)
    {
        // Cursor names starting with DB_PDQ_SPC or SQL_CUR count as generated, and every other
        // name, including an empty string, counts as user-defined. replaceStmtAttributesIfNeeded
        // relies on this: a merged statement with no cursor name is treated as user-defined, so it
        // never takes the input's name.
        if (cursorName.startsWith("DB_PDQ_SPC"))
            return false;
        else if (cursorName.startsWith("SQL_CUR"))
            return false;
        else
            return true;
    }

    /********************************************************************************
     * Other miscellaneous methods
     ********************************************************************************/

    /**
     * 
     * files of version 4 or higher are always valid; other files are valid only if their origin type is one of the
     * supported capture types
     **/
    private boolean checkIfOriginTypeIsValid(String originType, String version)
    {

        // A non-blank version of 4 or more accepts any origin type. A non-numeric version makes
        // parseVersion throw NumberFormatException.
        if (((version != null && !version.matches("\\s*")) && (parseVersion(version) >= 4))
                || "ClientOptimizer".equals(originType) || "pureQueryCapture".equals(originType)
                || "pureQueryCaptureCLI".equals(originType) || "pureQueryCaptureDotNET".equals(originType))
            return true;
        else
            return false;
    }

    /**
     * helper method to parse version
     **/
    private int parseVersion(String version)
    {
        return Integer.parseInt(version);
    }

    /**
     * invoked only when no base file is given; called for the very first xml file. Copies the originEnvironment of
     * the file to the merge document and adds a capture record
     * 
     */
    private void updateOriginEnvironmentInfo(XmlFileHelper xmlFileHelper)
    {

        // The originEnvironment is copied whole, including any specialRegValuesSet, under the
        // origin element built by setOriginElement. The empty captureRecord appended after it
        // later receives lastCursorIndex and lastSqlIndex.
        Element originEnvironment =
                (Element) xmlFileHelper.getRootElement().getElementsByTagName("originEnvironment").item(0);

        Element mergeOriginElement = (Element) (mergeDocument_.getElementsByTagName("origin").item(0));
        mergeOriginElement.appendChild(mergeDocument_.importNode(originEnvironment, true));

        Element captureRecord = mergeDocument_.createElement("captureRecord");

        mergeOriginElement.appendChild(captureRecord);

        return;
    }

    /**
     * helper method to set the origin element; called only when no basefile is given
     */
    private void setOriginElement()
    {
        // The programSet is appended as the document element, so mergeDocument_ must have no root
        // yet. The origin gets a fixed originType and the value of
        // DataVersion.getProductNameAndVersion.
        Element programSetElement = mergeDocument_.createElement("programSet");

        mergeDocument_.appendChild(programSetElement);

        Element originElement = mergeDocument_.createElement("origin");

        Element originType = mergeDocument_.createElement("originType");

        originType.setTextContent("pureQueryCapture");

        Element originVersion = mergeDocument_.createElement("originVersion");

        originVersion.setTextContent(DataVersion.getProductNameAndVersion());

        originElement.appendChild(originType);
        originElement.appendChild(originVersion);

        mergeDocument_.getDocumentElement().appendChild(originElement);

        return;
    }

    /**
     * Makes a positioned update name the same cursor as the merged query it references.
     * positionedUpdateCursor is set to the query's cached cursor name, and in prepareSql the first
     * WCOPat_ match has its second group replaced, keeping the first group and padding with
     * spaces. processedSql is rewritten the same way only when prepareSql changed. The element is
     * modified in place and returned, and stmtKeyOfSelect must be a key of MergeStatementInfoMap_.
     */
    private Element replaceCursorNameInWCOStmtIfNeeded(SqlStatementKey stmtKeyOfSelect, Element posStmt)
    {
        String selectCursor = MergeStatementInfoMap_.get(stmtKeyOfSelect).getCursorName();
        Element posStmtAttr = (Element) posStmt.getElementsByTagName("statementAttributes").item(0);

        if (!posStmtAttr.getAttribute("positionedUpdateCursor").equals(selectCursor))
            posStmtAttr.setAttribute("positionedUpdateCursor", selectCursor);

        // replace cursor name in WCOPat in prepared sql
        String wcoStmt = posStmt.getElementsByTagName("prepareSql").item(0).getTextContent();

        Matcher m_WCO = StaticProfileConstants.WCOPat_.matcher(wcoStmt);

        StringBuffer tempSB = new StringBuffer();
        if (m_WCO.find())
        {
            String posCurName = m_WCO.group(2);
            if (!posCurName.equals(selectCursor))
            {
                m_WCO.appendReplacement(tempSB, " " + m_WCO.group(1) + selectCursor + " ");
                m_WCO.appendTail(tempSB);
                // replace prepared sql
                posStmt.getElementsByTagName("prepareSql").item(0).setTextContent(tempSB.toString());

                wcoStmt = XmlFileHelper.getElementTextValue(posStmt, "processedSql", null);
                if (wcoStmt != null && wcoStmt.length() > 0)
                {
                    m_WCO = StaticProfileConstants.WCOPat_.matcher(wcoStmt);
                    tempSB = new StringBuffer();
                    if (m_WCO.find())
                    {
                        posCurName = m_WCO.group(2);
                        if (!posCurName.equals(selectCursor))
                        {
                            m_WCO.appendReplacement(tempSB, " " + m_WCO.group(1) + selectCursor + " ");
                            m_WCO.appendTail(tempSB);
                            // replace processed Sql
                            posStmt.getElementsByTagName("processedSql").item(0).setTextContent(tempSB.toString());
                        }
                    }
                }
            }
        }
        return posStmt;
    }

    /**
     * For each deferred positioned update, looks for a merged key whose text equals
     * referencedQuery. On a match the cursor name is aligned and the key regenerated, because the
     * rewritten text can change it. The statement is then added or merged like any other, while
     * unmatched statements are reported and counted as skipped.
     */
    private void processReferencedCursorStatements(XMLGregorianCalendar lastModifiedTSForFile)
    {

        for (int i = 0; i < positionedUpdateStmtList_.size(); i++)
        {
            StatementInfo posStmtInfo = positionedUpdateStmtList_.get(i);
            Element posStmt = posStmtInfo.statementElement_;

            Element posStmtAttrElem = (Element) (posStmt.getElementsByTagName("statementAttributes").item(0));
            String refQuery = posStmtAttrElem.getAttribute("referencedQuery");

            Iterator<SqlStatementKey> itr = MergeStatementInfoMap_.keySet().iterator();
            boolean declareCursorFound = false;

            // Setting declareCursorFound ends the loop before the iterator is advanced again. This
            // matters because adding a statement puts a new entry into the very map being
            // iterated.
            while (!declareCursorFound && itr.hasNext())
            {
                SqlStatementKey mergeStmtKey = itr.next();

                if (mergeStmtKey.toString().equals(refQuery))
                {
                    // replace positionedUpdateCursor attribute
                    posStmt = replaceCursorNameInWCOStmtIfNeeded(mergeStmtKey, posStmt);
                    SqlStatementKey posStmtKey = SqlStatementKey.generateStmtKey(posStmt);

                    // when positioned update statement is not there on merge document, so add to NULLID package.
                    if (!MergeStatementInfoMap_.containsKey(posStmtKey))
                        addStatementToUnnamedStmtSet(posStmt);
                    else
                    {
                        // The fallback timestamp passed on for statistics is the last read file's
                        // modification time, whichever file the statement came from.
                        boolean replaceDone = false;
                        // match based on stmtKey, statementAttributes & sql_traces
                        replaceDone |= replaceStmtAttributesIfNeeded(posStmtKey, posStmt,
                                posStmtInfo.inputSRValueMap_);

                        // check if trace needs to be added or updated
                        // match based on stmtKey & sql_traces
                        replaceDone |= mergeTracesIfNeeded(posStmtKey, posStmt);

                        // check if captureStats need to be added or updated
                        // match based on stmtKey & captureStats
                        replaceDone |= replaceCaptureStatsIfNeeded(posStmtKey, posStmt, lastModifiedTSForFile);

                        if (replaceDone)
                            mergedDupeStmtCount_++;
                    }
                    declareCursorFound = true;
                }
            }

            // if declare cursor not found, skip it and log a warning
            if (!declareCursorFound)
            {

                String stmtText = posStmt.getElementsByTagName("prepareSql").item(0).getTextContent();
                Element stmtAttr = (Element) (posStmt.getElementsByTagName("statementAttributes").item(0));
                String posCursor = stmtAttr.getAttribute("positionedUpdateCursor");

                printMessageLineAndLog(Messages.getText("MSG_MERGE_CURSOR_DECLARATION_NOT_FOUND_IN_BASEFILE2",
                        posCursor, null, stmtText));

                WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText(
                        "MSG_MERGE_CURSOR_DECLARATION_NOT_FOUND_IN_BASEFILE2", posCursor, null,
                        stmtText), 10712, getClass(),
                        "runMerge");
                printMessageLineAndLog("");
                skippedStmtCount_++;
            }
        }
    }

    /**
     * Reads the key again into its own helper. Returns false only when statement sets exist and
     * none has a non-blank package name, checking in order until a name is found. A file without
     * statement sets counts as configured. Each set must contain a package element.
     */
    private boolean checkIfFileConfigured(CentralStoreKey key) throws SQLException
    {
        boolean nameFound = false;
        boolean noStatementsFound = true;

        XmlFileHelper xmlFileHelper = new XmlFileHelper(null);
        xmlFileHelper.initRootElementForXmlDocument(key);

        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(xmlFileHelper.getRootElement(), "statementSet");

        int len = stmtSetList.size();

        for (int i = 0; i < len && !nameFound; i++)
        {
            noStatementsFound = false;

            Node pkgNodeList = stmtSetList.get(i);

            Element elem = (Element) ((Element) pkgNodeList).getElementsByTagName("package").item(0);

            String pkgName = elem.getAttribute("name");

            if (pkgName != null && !pkgName.matches("\\s*"))
                nameFound = true;
        }
        // if base file contains  statements and there is no package name then it is unconfigured base file
        return nameFound || noStatementsFound;
    }

    /**
     * Returns mergeDocument_ when it is already set. Otherwise builds an empty document with the
     * helper's builder and, when the helper has a root element, appends a deep imported copy of
     * it.
     */
    private Document initializeMergeDocument(XmlFileHelper xmlFileHelper)
    {
        Document tempDocument = mergeDocument_;
        if (tempDocument == null)
        {
            tempDocument = xmlFileHelper.getDocumentBuilder().newDocument();

            if (xmlFileHelper.getRootElement() != null)
                tempDocument.appendChild(tempDocument.importNode(xmlFileHelper.getRootElement(), true));
        }
        return tempDocument;
    }

    /**
     * Reads lastCursorIndex from the merge document's first captureRecord at output time. A
     * missing record or attribute, or an empty value, yields -1, which is then written to the
     * output.
     */
    private int getBaseFileCursorIndex()
    {
        int retVal = -1;
        if (mergeDocument_ != null)
        {
            Element capRec =
                    (Element) mergeDocument_.getDocumentElement().getElementsByTagName("captureRecord").item(0);

            if (capRec != null && capRec.hasAttribute("lastCursorIndex"))
            {
                String cursorIndex = capRec.getAttribute("lastCursorIndex");
                if (!cursorIndex.equals(""))
                    return Integer.parseInt(cursorIndex);
            }
        }

        return retVal;
    }

    /**
     * Reads lastSqlIndex from the first captureRecord of the merge document, defaulting to 0 when
     * the record or the attribute is absent.
     */
    private int getlastSqlIndex()
    {
        int retVal = 0;
        if (mergeDocument_ != null)
        {
            Element capRec =
                    (Element) mergeDocument_.getDocumentElement().getElementsByTagName("captureRecord").item(0);

            if (capRec != null && capRec.hasAttribute("lastSqlIndex"))
                return Integer.parseInt(capRec.getAttribute("lastSqlIndex"));
        }
        return retVal;
    }

    /**
     * Completes the output's origin. An empty originVersion takes the merged value or the product
     * version, missing driver, database and connection elements are copied from the merged fields,
     * captureTimeProperties is ensured under connection, the specialRegValuesSet is moved to the
     * end, and sqlLiteralSubstitution is written.
     */
    private XmlFileHelper populateOriginElement(XmlFileHelper xmlFileHelper)
    {

        Element originEnvironment =
                (Element) xmlFileHelper.getRootElement().getElementsByTagName("originEnvironment").item(0);
        Element origin = (Element) xmlFileHelper.getRootElement().getElementsByTagName("origin").item(0);
        Element originVersion = (Element) origin.getElementsByTagName("originVersion").item(0);

        NodeList capTimeList = xmlFileHelper.getRootElement().getElementsByTagName("captureTimeProperties");
        // getElementsByTagName never returns null, so capTimeProp is null only when no
        // captureTimeProperties exists anywhere in the document.
        Element capTimeProp = (capTimeList != null ? (Element) capTimeList.item(0) : null);

        // fill in an empty origin version

        if (originVersion != null && originVersion.getTextContent().equals(""))
        {
            if (mergedOriginVersion_ != null && !mergedOriginVersion_.getTextContent().equals(""))
            {
                originVersion.setTextContent(mergedOriginVersion_.getTextContent());
            }
            else
            {
                originVersion.setTextContent(DataVersion.getProductNameAndVersion());

            }
        }

        // checks which one of driver, database, connection, captureTimeProperties exist in originEnvironment and if
        // they are missing then copy them from the processed files

        if (originEnvironment != null)
        {

            // driver element
            Element outDriverElem = (Element) originEnvironment.getElementsByTagName("driver").item(0);
            if (outDriverElem == null && mergedDriverElem_ != null)
                originEnvironment.appendChild(mergeDocument_.importNode(mergedDriverElem_, true));

            // database element
            Element outDatabaseElem = (Element) originEnvironment.getElementsByTagName("database").item(0);
            if (outDatabaseElem == null && mergedDatabaseElem_ != null)
                originEnvironment.appendChild(mergeDocument_.importNode(mergedDatabaseElem_, true));

            // connection element
            Element outConnElem = (Element) originEnvironment.getElementsByTagName("connection").item(0);
            if (outConnElem == null && mergedConnectionElem_ != null)
                outConnElem = (Element) originEnvironment.appendChild(mergeDocument_
                        .importNode(mergedConnectionElem_, true));

            // captureTimeProperties element
            if (capTimeProp == null)
            {

                // Without captureTimeProperties one is created inside connection. The connection
                // element is created first when none exists.
                if (outConnElem != null)
                {
                    NodeList outputCapTime = outConnElem.getElementsByTagName("captureTimeProperties");
                    Element capTimePropInOutput = (outputCapTime != null ? (Element) outputCapTime.item(0) : null);
                    if (capTimePropInOutput == null)
                        capTimeProp =
                                (Element) outConnElem.appendChild(mergeDocument_
                                        .createElement("captureTimeProperties"));
                    else
                        capTimeProp = (Element) outConnElem.getElementsByTagName("captureTimeProperties").item(0);
                }
                else
                {
                    outConnElem =
                            (Element) originEnvironment.appendChild(mergeDocument_.createElement("connection"));
                    capTimeProp =
                            (Element) outConnElem.appendChild(mergeDocument_
                                    .createElement("captureTimeProperties"));
                }
            }

            // Check for SR Value
            Element specialRegElem =
                    (Element) (originEnvironment.getElementsByTagName("specialRegValuesSet").item(0));

            // move SR value elements to the end of the originEnvironment element
            if (specialRegElem != null)
            {
                // Removing the set and appending an imported copy places it after the driver,
                // database and connection elements appended above.
                Element tempSRegElem = specialRegElem;

                originEnvironment.removeChild(specialRegElem);
                originEnvironment.appendChild(mergeDocument_.importNode(tempSRegElem, true));
            }

        }

        // set the sqlLiteralSubstitution to NOT_SET if it is blank
        
        if (capTimeProp != null)
        {
            // Example: an empty carried value, as from a base file without the attribute, is
            // written as NOT_SET.
            if (sqlLitSubAttr_.matches("\\s*"))
                capTimeProp.setAttribute("sqlLiteralSubstitution", "NOT_SET");
            else
                capTimeProp.setAttribute("sqlLiteralSubstitution", sqlLitSubAttr_);
        }

        return xmlFileHelper;
    }

    /**
     * Stamps the capture record with the cursor index and lastSqlIndex_. It then sets the
     * namespace and version on the root: version 4 with its namespace when any file read as
     * version 4, else version 3. A document without captureRecord only gets the namespace and
     * version.
     */
    private XmlFileHelper updateOutputCaptureRecord(XmlFileHelper xmlFileHelper)
    {

        Element capRec = (Element) xmlFileHelper.getRootElement().getElementsByTagName("captureRecord").item(0);

        if (capRec != null)
        {
            capRec.setAttribute("lastCursorIndex", Integer.toString(getBaseFileCursorIndex()));
            capRec.setAttribute("lastSqlIndex", Integer.toString(lastSqlIndex_));
        }

        /* Add in the name spaces and versions to the xml programSet element */
        Element programSetElem = xmlFileHelper.getRootElement();

        if (latestVerFileFound_)
        {
            programSetElem.setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV4");
            programSetElem.setAttribute("version", "4");
        }
        else
        {
            programSetElem.setAttribute("xmlns", "http://www.ibm.com/xmlns/prod/optim/pureQuery/programSetV3");
            programSetElem.setAttribute("version", "3");
        }

        return xmlFileHelper;
    }

    /**
     * All package attributes are empty except isBindable, which is true. The empty name lets
     * replaceAttribute change statements here even in a FINAL set, and would make
     * checkIfFileConfigured treat a file holding only this set as unconfigured.
     */
    private Element createPkgLevelAttributes(Element pckgElem)
    {
        String prefix = "";

        pckgElem.setAttribute("name", prefix);
        pckgElem.setAttribute("isBindable", "true");
        pckgElem.setAttribute("version", prefix);
        pckgElem.setAttribute("collection", prefix);
        pckgElem.setAttribute("bindOptions", prefix);
        return pckgElem;
    }

    /**
     * Creates the single set that receives every new statement, with configureStatus REQUIRED. The
     * statements child is kept in unnamedStatementsElement_ so later additions append directly.
     * The consistency token and a greatest section number of 0 are assigned before the set joins
     * the root.
     */
    private void createUnnamedStmtSetElem()
    {
        // create the unnamed statement set element & append it to the programSet element
        Element stmtSetElement = mergeDocument_.createElement("statementSet");

        // the package attributes are all empty, since this is for NULLID
        stmtSetElement.setAttribute("configureStatus", "REQUIRED");
        unnamedStatementsElement_ = mergeDocument_.createElement("statements");
        stmtSetElement.appendChild(unnamedStatementsElement_);

        Element pckgElem = mergeDocument_.createElement("package");
        pckgElem = createPkgLevelAttributes(pckgElem);

        stmtSetElement.appendChild(pckgElem);

        XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed(stmtSetElement, 0);

        mergeDocument_.getDocumentElement().appendChild(stmtSetElement);

        return;

    }

    /**
     * called if the statement does not exist in the merge document; adds it to the unnamed statement set element
     * 
     */
    private void addStatementToUnnamedStmtSet(Element stmt)
    {

        // The set is created on first use only. The id is overwritten only when the statement
        // already has one, on the input element before the deep import, so both copies carry it.
        // Example: lastSqlIndex_ 12 gives id 13. The map entry is built from the input element, so
        // its cached trace elements belong to the input document.
        if (unnamedStatementsElement_ == null)
            createUnnamedStmtSetElem();

        // assign the next statement index as id
        lastSqlIndex_++;
        if (stmt.hasAttribute("id"))
            stmt.setAttribute("id", Integer.toString(lastSqlIndex_));

        unnamedStatementsElement_.appendChild(mergeDocument_.importNode(stmt, true));

        computeStmtKeyAndPopulateStmtInfoMap(stmt);

        mergedUniqueStmtCount_++;
        return;
    }

    /**
     * Checks the attributes of the input statement against the merged statement and replaces them where needed
     * 
     * @param stmtKey
     *            stmtKey, Element stmt, Map<String, String> inputFileMap
     */
    private boolean replaceStmtAttributesIfNeeded(SqlStatementKey stmtKey, Element stmt,
            Map<String, String> inputFileMap)
    {
        boolean replaceDone = false;

        // The merged side comes from the cached MergeStatementInfo rather than the DOM. Each rule
        // below either changes the merged statement or, when the merged value is kept against a
        // conflicting input value, logs that it was kept.
        MergeStatementInfo mergedStmtInfo = MergeStatementInfoMap_.get(stmtKey);

        String mergedFileParamType = mergedStmtInfo.getParamType();
        String mergedFileAllowRowSetCursor = mergedStmtInfo.getAllowStaticRowSetCursors();
        String mergedFileIsBindable = mergedStmtInfo.getIsBindable();
        String mergedFileCursorName = mergedStmtInfo.getCursorName();
        String mergedFileIsSETAttr = mergedStmtInfo.getIsSetAttr();
        String mergedFileICSpecialReg = mergedStmtInfo.getICSpecialReg();
        String mergedIncrMaxRowsValue = mergedStmtInfo.getIncrMaxRowsValue();
        String mergedMaxRowsValue = mergedStmtInfo.getMaxRowsValue();
        boolean isMaxRowsPresent = mergedStmtInfo.getMaxRowsInvoked();

        // Absent attributes stay empty strings, so the comparisons below never see null.
        String paramType = "", allowRowSetCursors = "", isBindable = "", cursorName = "", mriInd = "", isSetAttr = "", incrSpecialReg =
                "", specialReg = "", maxRowsValue = "", incrMaxRowsValue = "";

        Element stmtAttr = (Element) stmt.getElementsByTagName("statementAttributes").item(0);
        Element stmtType = (Element) stmt.getElementsByTagName("statementType").item(0);

        /*
         * Check for all attributes value
         */
        if (stmtAttr.hasAttribute("parameterType"))
            paramType = stmtAttr.getAttribute("parameterType");

        if (stmtAttr.hasAttribute("mriIndicator"))
            mriInd = stmtAttr.getAttribute("mriIndicator");

        if (stmtAttr.hasAttribute("allowStaticRowsetCursors"))
            allowRowSetCursors = stmtAttr.getAttribute("allowStaticRowsetCursors");

        if (stmtAttr.hasAttribute("isBindable"))
            isBindable = stmtAttr.getAttribute("isBindable");

        if (stmtAttr.hasAttribute("cursorName"))
            cursorName = stmtAttr.getAttribute("cursorName");
        else if (stmtAttr.hasAttribute("positionedUpdateCursor"))
            cursorName = stmtAttr.getAttribute("positionedUpdateCursor");

        if (stmtType.hasAttribute("isSETUsedAfterConnectionInit"))
            isSetAttr = stmtType.getAttribute("isSETUsedAfterConnectionInit");
        if (stmtAttr.hasAttribute("incrementalSpecialRegValuesUsed"))
            incrSpecialReg = stmtAttr.getAttribute("incrementalSpecialRegValuesUsed");
        if (stmtAttr.hasAttribute("specialRegValuesUsed"))
            specialReg = stmtAttr.getAttribute("specialRegValuesUsed");

        if (stmtAttr.hasAttribute("maxRows"))
            maxRowsValue = stmtAttr.getAttribute("maxRows");
        if (stmtAttr.hasAttribute("incrementalMaxRows"))
            incrMaxRowsValue = stmtAttr.getAttribute("incrementalMaxRows");

        // parameterType rises from SINGLE_ROW_PARAMETERS to MULTI_ROW_PARAMETERS when the input is
        // multi-row or has mriIndicator true. A merged MULTI_ROW_PARAMETERS is kept against a
        // single-row input.
        if (mergedFileParamType.equals("SINGLE_ROW_PARAMETERS")
                && (((mriInd != null && mriInd.equals("true")) || paramType.equals("MULTI_ROW_PARAMETERS"))))
        {
            paramType = "MULTI_ROW_PARAMETERS";
            replaceDone |= replaceAttribute(stmtKey, "parameterType", paramType);
        }
        else if (mergedFileParamType.equals("MULTI_ROW_PARAMETERS") && paramType.equals("SINGLE_ROW_PARAMETERS"))
            logNoReplaceDone(stmtKey, "parameterType", mergedFileParamType, paramType);

        // allowStaticRowsetCursors moves from false to true, or from empty to any input value. A
        // merged true is kept against false or empty.
        if ((mergedFileAllowRowSetCursor.equals("false") && allowRowSetCursors.equals("true"))
                || (mergedFileAllowRowSetCursor.equals("") && !allowRowSetCursors.equals("")))
            replaceDone |= replaceAttribute(stmtKey, "allowStaticRowsetCursors", allowRowSetCursors);
        else if (mergedFileAllowRowSetCursor.equals("true")
                && (allowRowSetCursors.equals("false") || allowRowSetCursors.equals("")))
            logNoReplaceDone(stmtKey, "allowStaticRowsetCursors", mergedFileAllowRowSetCursor, allowRowSetCursors);

        // isBindable moves from true to false only. A merged false is kept against true.
        if ((mergedFileIsBindable.equals("true") && isBindable.equals("false")))
            replaceDone |= replaceAttribute(stmtKey, "isBindable", isBindable);
        else if (mergedFileIsBindable.equals("false") && isBindable.equals("true"))
            logNoReplaceDone(stmtKey, "isBindable", mergedFileIsBindable, isBindable);

        // Example: a merged SQL_CUR1 and an input MYCUR give MYCUR, while a merged MYCUR and an
        // input OTHER keep MYCUR with a log line. Generated input names never replace anything.
        if (!isUserDefinedCursor(mergedFileCursorName) && !cursorName.matches("\\s*")
                && isUserDefinedCursor(cursorName))
            replaceDone |= replaceAttribute(stmtKey, "cursorName", cursorName);

        else if (isUserDefinedCursor(mergedFileCursorName) && !mergedFileCursorName.equals(cursorName))
            logNoReplaceDone(stmtKey, "cursorName", mergedFileCursorName, cursorName);

        // isSETUsedAfterConnectionInit is raised to true on the merged statement type and never
        // lowered.
        if ((mergedFileIsSETAttr.equals("") || mergedFileIsSETAttr == null || mergedFileIsSETAttr.equals("false"))
                && (isSetAttr != null && isSetAttr.equals("true")))
        {
            replaceDone |= replaceStmtTypeAttr(stmtKey, "isSETUsedAfterConnectionInit", isSetAttr);
        }

        // search the statement in the merge document
        Element mergedStmt = findStmtInMergeDoc(stmtKey);

        Element baseStmtAttrElem = (Element) (mergedStmt.getElementsByTagName("statementAttributes").item(0));

        if (mergedStmt != null)
        {
            // values of IC registers of merged file and input file, so that they can be matched
            String incrSpecialRegWithValuesReplaced = replaceValues(incrSpecialReg, inputFileMap);
            // The input's incremental and plain special-register lists are translated to merged
            // ids and combined with the merged incremental list. Ids already in the merged
            // statement's specialRegValuesUsed are then removed. Example: combined ids {4,5,6}
            // less {5} leave {4,6}.
            String specialRegValuesReplaced = replaceValues(specialReg, inputFileMap);

            // add all SRs to incrspecial reg
            String icRegVectorToAppendInBaseFile = StatementBinderHelper.getSRValuesUsedAttr(null, null, null,
                    specialRegValuesReplaced, null, null, incrSpecialRegWithValuesReplaced);

            if (mergedFileICSpecialReg != null && !mergedFileICSpecialReg.equals("")
                    && (icRegVectorToAppendInBaseFile != null && !icRegVectorToAppendInBaseFile.equals("")))
            {
                icRegVectorToAppendInBaseFile =
                        StatementBinderHelper.getSRValuesUsedAttr(null, null, null, mergedFileICSpecialReg, null,
                                null, icRegVectorToAppendInBaseFile);
            }

            // keep only the values not already in specialRegValuesUsed of the merged statement
            String srListFromMergedStatementSR = baseStmtAttrElem.getAttribute("specialRegValuesUsed");

            TreeSet<Integer> srSet1 =
                    XmlFileHelper.getAttributeValueIntegerSet(null, null, null, srListFromMergedStatementSR);

            TreeSet<Integer> srSet2 =
                    XmlFileHelper.getAttributeValueIntegerSet(null, null, null, icRegVectorToAppendInBaseFile);

            srSet2.removeAll(srSet1);
            icRegVectorToAppendInBaseFile = XmlFileHelper.getIntegerSetAsString(srSet2);

            // replaceDone is set whenever the remaining set is non-empty, even if it matches the
            // value already stored.
            if (icRegVectorToAppendInBaseFile != null && !icRegVectorToAppendInBaseFile.equals(""))
            {
                mergedStmtInfo.setICSpecialReg(icRegVectorToAppendInBaseFile);
                baseStmtAttrElem.setAttribute("incrementalSpecialRegValuesUsed", icRegVectorToAppendInBaseFile);
                replaceDone = true;
            }
        }

        /*********************************************************************
         * 
         * condition to check the if the statement type is 'query'
         * 
         *********************************************************************/
        SqlStatementType sqlStatementType = getStatementType(stmt);
        if (SqlStatementType.QUERY == sqlStatementType)
        {
            // Max rows are compared only when the merged statement had maxRows or
            // incrementalMaxRows when its entry was cached. Each value rises to the larger one.
            // Example: merged 100 and input 500 give 500, and an unset merged value takes the
            // input's.
            if (isMaxRowsPresent)
            {
                if ((!StaticProfileConstants.isValueSet(mergedMaxRowsValue) && StaticProfileConstants.isValueSet(maxRowsValue))
                        || (StaticProfileConstants.isValueSet(mergedMaxRowsValue) && StaticProfileConstants.isValueSet(maxRowsValue) && Integer.parseInt(mergedMaxRowsValue) < Integer.parseInt(maxRowsValue)))
                {
                    baseStmtAttrElem.setAttribute("maxRows", maxRowsValue);
                    replaceDone = true;
                }
                if ((!StaticProfileConstants.isValueSet(mergedIncrMaxRowsValue) && StaticProfileConstants.isValueSet(incrMaxRowsValue))
                        || (StaticProfileConstants.isValueSet(mergedIncrMaxRowsValue) && StaticProfileConstants.isValueSet(incrMaxRowsValue) && Integer.parseInt(mergedIncrMaxRowsValue) < Integer.parseInt(incrMaxRowsValue)))
                {
                    baseStmtAttrElem.setAttribute("incrementalMaxRows", incrMaxRowsValue);
                    replaceDone = true;
                }
            }
        }

        return replaceDone;
    }

    /**
     * returns the statement type from the statementType element of the statement
     */
    private SqlStatementType getStatementType(Element stmtElement)
    {
        // Relies on the statement having a statementType element. Its text is converted to the
        // enum by XmlTags.
        return XmlTags.getStatementTypeFromXmlTag(stmtElement.getElementsByTagName("statementType").item(0)
                .getTextContent());
    }

    /**
     * Merges the captureStatistics (executionCount, lastUsedTimestamp, firstUsedTimestamp, maxStmtExecutionTime,
     * maxBatchCount, batchExecutionTime) of the input statement into the same statement of the merge document. The
     * timestamps and the execution time and batch values are only merged for version 4 or higher.
     * 
     */
    private boolean replaceCaptureStatsIfNeeded(SqlStatementKey stmtKey, Element stmt,
            XMLGregorianCalendar lastModifiedTSForFile)
    {
        boolean replaceDone = false;

        // The cached info and the DOM element of the merged statement are updated together, so
        // later files compare against the merged totals.
        MergeStatementInfo m_StmtInfo = MergeStatementInfoMap_.get(stmtKey);
        Element m_Stmt = findStmtInMergeDoc(stmtKey);
        Element s_CaptureStatElem = (Element) stmt.getElementsByTagName("captureStatistics").item(0);

        if (m_Stmt != null)
        {
            Element m_StmtCaptureStatElem = (Element) m_Stmt.getElementsByTagName("captureStatistics").item(0);

            Element s_ExecCountElem = (Element) s_CaptureStatElem.getElementsByTagName("executionCount").item(0);
            String m_ExeCntStr = m_StmtInfo.getExeCnt();
            int m_ExeCnt;
            m_ExeCnt = (m_ExeCntStr.length() > 0) ? Integer.parseInt(m_ExeCntStr) : 0;

            String s_ExeCntStr = null;
            int s_ExeCnt = 0;
            if (s_ExecCountElem != null)
            {
                s_ExeCntStr = s_ExecCountElem.getTextContent();
                s_ExeCnt = (s_ExeCntStr != null && s_ExeCntStr.length() > 0) ? Integer.parseInt(s_ExeCntStr) : 0;
            }

            // Execution counts add up with a cap at Integer.MAX_VALUE. Example: merged 5 and input
            // 3 give 8. An existing count element always sets replaceDone, even when the input
            // adds nothing.
            if ((Integer.MAX_VALUE - m_ExeCnt) < s_ExeCnt)
                s_ExeCntStr = String.valueOf(Integer.MAX_VALUE);
            else
                s_ExeCntStr = String.valueOf((m_ExeCnt + s_ExeCnt));

            // Replace the executionCount
            Element m_ExecCntElem = (Element) m_StmtCaptureStatElem.getElementsByTagName("executionCount").item(0);
            if (m_ExecCntElem != null)
            {
                m_ExecCntElem.setTextContent(s_ExeCntStr);
                m_StmtInfo.setExeCnt(s_ExeCntStr);
                replaceDone = true;
            }
            else
            {
                m_ExecCntElem = mergeDocument_.createElement("executionCount");
                m_ExecCntElem.setTextContent(s_ExeCntStr);
                Element m_MaxExecTimeElem =
                        (Element) m_StmtCaptureStatElem.getElementsByTagName("firstUsedTimestamp").item(0);
                if (m_MaxExecTimeElem != null)
                    m_StmtCaptureStatElem.insertBefore(m_ExecCntElem, m_MaxExecTimeElem);
                else
                    m_StmtCaptureStatElem.appendChild(m_ExecCntElem);
                m_StmtInfo.setExeCnt(s_ExeCntStr);
            }

            // for version 4 ------------------------

            if (highestVersionFound_ >= 4)
            {
                // set lastUsedTimestamp - Maximum
                String m_LastExecTSStr = m_StmtInfo.getLastExecutionTimeStamp();
                // This and the following statistics run only once some file read so far reached
                // version 4. The input's lastUsedTimestamp text is null when the element is
                // absent.
                Element s_LastexecTSElem =
                        (Element) s_CaptureStatElem.getElementsByTagName("lastUsedTimestamp").item(0);
                String s_LastExecTSStr = s_LastexecTSElem != null ? s_LastexecTSElem.getTextContent() : null;
                Element m_LastExecElem =
                        (Element) (m_StmtCaptureStatElem.getElementsByTagName("lastUsedTimestamp").item(0));
                // A missing merged lastUsedTimestamp takes the input's value or, failing that, the
                // input file's modification time. appendChild moves an existing empty element to
                // the end of captureStatistics.
                if (!StaticProfileConstants.isValueSet(m_LastExecTSStr))
                {
                    if (!StaticProfileConstants.isValueSet(s_LastExecTSStr))
                    {
                        m_LastExecTSStr = lastModifiedTSForFile.toXMLFormat();
                    }
                    else
                    {
                        m_LastExecTSStr = s_LastExecTSStr;
                    }
                    if (m_LastExecElem == null)
                        m_LastExecElem = mergeDocument_.createElement("lastUsedTimestamp");
                    m_LastExecElem.setTextContent(m_LastExecTSStr);
                    m_StmtInfo.setLastExecutionTimeStamp(m_LastExecTSStr);
                    m_StmtCaptureStatElem.appendChild(m_LastExecElem);
                    replaceDone = true;
                }
                else
                {
                    // Otherwise the later of the two timestamps is kept in both the element and
                    // the cache.
                    XMLGregorianCalendar m_lastUsedTSgc =
                            StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(m_LastExecTSStr);
                    if (s_LastExecTSStr != null)
                    {
                        XMLGregorianCalendar s_lastUsedTSgc =
                                StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(s_LastExecTSStr);
                        if (s_lastUsedTSgc.compare(m_lastUsedTSgc) == 1)
                        {
                            m_LastExecElem.setTextContent(s_LastExecTSStr);
                            m_StmtInfo.setLastExecutionTimeStamp(s_LastExecTSStr);
                            replaceDone = true;
                        }
                    }
                }

                String m_firstExecTSStr = m_StmtInfo.getFirstExecutionTimeStamp();
                Element s_firstExecTSElem =
                        (Element) s_CaptureStatElem.getElementsByTagName("firstUsedTimestamp").item(0);
                String s_firstExecTSStr =
                        s_firstExecTSElem != null ? s_firstExecTSElem.getTextContent() : null;
                Element m_FirstExecElem =
                        (Element) (m_StmtCaptureStatElem.getElementsByTagName("firstUsedTimestamp").item(0));
                // A missing merged firstUsedTimestamp takes the input's. If that is missing too,
                // it takes the earlier of the merged last-used time and the file's modification
                // time. Example: a last-used time after the file time gives the file time.
                if (!StaticProfileConstants.isValueSet(m_firstExecTSStr))
                {
                    if (!StaticProfileConstants.isValueSet(s_firstExecTSStr))
                    {
                        m_firstExecTSStr = m_LastExecTSStr;
                        // compare last execution time with inputFile last modified date
                        XMLGregorianCalendar m_firstUsedTSgc =
                                StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(m_firstExecTSStr);
                        String inputFileTS = lastModifiedTSForFile.toXMLFormat();
                        XMLGregorianCalendar inputFileTSgc =
                                StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(inputFileTS);

                        if (inputFileTSgc.compare(m_firstUsedTSgc) == -1)
                        {
                            m_firstExecTSStr = inputFileTS;
                        }
                    }
                    else
                    {
                        m_firstExecTSStr = s_firstExecTSStr;
                    }

                    if (m_FirstExecElem == null)
                        m_FirstExecElem = mergeDocument_.createElement("firstUsedTimestamp");
                    m_FirstExecElem.setTextContent(m_firstExecTSStr);
                    m_StmtInfo.setFirstExecutionTimeStamp(m_firstExecTSStr);
                    // insertBefore keeps firstUsedTimestamp ahead of lastUsedTimestamp. With a
                    // null reference node, DOM appends it at the end.
                    m_StmtCaptureStatElem.insertBefore(m_FirstExecElem, m_LastExecElem);
                    replaceDone = true;
                }
                else
                {
                    // Otherwise the earlier first-use time is kept in both the element and the
                    // cache.
                    XMLGregorianCalendar m_firstUsedTSgc =
                            StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(m_firstExecTSStr);
                    if (s_firstExecTSStr != null)
                    {
                        XMLGregorianCalendar s_firstUsedTSgc =
                                StatementBinderHelper.datatypeFactory_.newXMLGregorianCalendar(s_firstExecTSStr);
                        if (s_firstUsedTSgc.compare(m_firstUsedTSgc) == -1)
                        {
                            m_FirstExecElem.setTextContent(s_firstExecTSStr);
                            m_StmtInfo.setFirstExecutionTimeStamp(s_firstExecTSStr);
                            replaceDone = true;
                        }
                    }
                }

                // A blank or absent cached execution time counts as 0.
                String m_stmtExecTimeStr = m_StmtInfo.getStmtExecutionTime();
                long m_stmtExecTime = 0;

                // set MaximumStmtExecTime
                if (m_stmtExecTimeStr != null)
                    m_stmtExecTime = (m_stmtExecTimeStr.length() > 0) ? Long.parseLong(m_stmtExecTimeStr) : 0;

                Element s_execTimeElem =
                        (Element) s_CaptureStatElem.getElementsByTagName("maxStmtExecutionTime").item(0);
                String s_execTimeStr = null;
                if (s_execTimeElem != null)
                {
                    s_execTimeStr = s_execTimeElem.getTextContent();
                }

                if (s_execTimeStr != null && s_execTimeStr.length() > 0)
                {
                    long s_execTime = Long.parseLong(s_execTimeStr);
                    Element m_execTimeElem =
                            (Element) m_StmtCaptureStatElem.getElementsByTagName("maxStmtExecutionTime").item(0);
                    // A missing merged element is first created holding the cached merged value,
                    // so the comparison below can then raise it. It goes before maxBatchCount when
                    // that exists.
                    if (m_execTimeElem == null)
                    {
                        m_execTimeElem = mergeDocument_.createElement("maxStmtExecutionTime");
                        Element m_BatchCountElem =
                                (Element) m_StmtCaptureStatElem.getElementsByTagName("maxBatchCount").item(0);
                        m_execTimeElem.setTextContent(String.valueOf(m_stmtExecTime));
                        m_StmtInfo.setStmtExecutionTime(m_stmtExecTimeStr);
                        if (m_BatchCountElem != null)
                            m_StmtCaptureStatElem.insertBefore(m_execTimeElem, m_BatchCountElem);
                        else
                            m_StmtCaptureStatElem.appendChild(m_execTimeElem);
                    }

                    if (s_execTime > m_stmtExecTime)
                    {
                        m_execTimeElem.setTextContent(s_execTimeStr);
                        m_StmtInfo.setStmtExecutionTime(s_execTimeStr);
                        replaceDone = true;
                    }
                }

                // set Batch Exec Count and Batch Exec Time
                String m_batchCounStr = m_StmtInfo.getBatchCount();

                // maxBatchCount and batchExecutionTime move together, and only for a strictly
                // larger input count. A merged statement without them takes both from the input.
                int m_batchCount = (m_batchCounStr.length() > 0) ? Integer.parseInt(m_batchCounStr) : 0;

                Element s_batchCountElem = (Element) s_CaptureStatElem.getElementsByTagName("maxBatchCount").item(0);
                String s_batchCountStr = s_batchCountElem != null ? s_batchCountElem.getTextContent() : null;

                Element s_batchExecTimeElem =
                        (Element) s_CaptureStatElem.getElementsByTagName("batchExecutionTime").item(0);
                String s_batchExecTimeStr =
                        s_batchExecTimeElem != null ? s_batchExecTimeElem.getTextContent() : null;

                Element m_batchExecTimeElem = null;
                Element m_batchCountElem =
                        (Element) (m_StmtCaptureStatElem.getElementsByTagName("maxBatchCount").item(0));

                if (s_batchCountStr != null && s_batchCountStr.length() > 0)
                {
                    if (m_batchCountElem != null)
                    {
                        m_batchExecTimeElem =
                                (Element) (m_StmtCaptureStatElem.getElementsByTagName("batchExecutionTime").item(0));

                        int s_batchCount = Integer.parseInt(s_batchCountStr);

                        if (s_batchCount > m_batchCount)
                        {
                            m_batchCountElem.setTextContent(s_batchCountStr);
                            m_batchExecTimeElem.setTextContent(s_batchExecTimeStr);
                            m_StmtInfo.setBatchCount(s_batchCountStr);
                            m_StmtInfo.setBatchExecutionTime(s_batchExecTimeStr);
                        }
                    }
                    else
                    {
                        m_batchCountElem = mergeDocument_.createElement("maxBatchCount");

                        m_batchExecTimeElem = mergeDocument_.createElement("batchExecutionTime");

                        m_batchCountElem.setTextContent(s_batchCountStr);
                        m_batchExecTimeElem.setTextContent(s_batchExecTimeStr);

                        m_StmtCaptureStatElem.appendChild(m_batchCountElem);
                        m_StmtCaptureStatElem.appendChild(m_batchExecTimeElem);

                        replaceDone = true;
                    }

                }
            }
        }

        return replaceDone;
    }

    /**
     * Sets an attribute of the statementType element of the merged statement.
     * 
     */
    private boolean replaceStmtTypeAttr(SqlStatementKey stmtKey, String attr, String attrValue)
    {

        // Writes the attribute on the merged statement's statementType. Returns true when the
        // statement was found in the merge document.
        Element mergedStmt = findStmtInMergeDoc(stmtKey);

        boolean replaceDone = false;

        if (mergedStmt != null)
        {
            Element stmtType = (Element) mergedStmt.getElementsByTagName("statementType").item(0);
            stmtType.setAttribute(attr, attrValue);
            replaceDone = true;
        }
        return replaceDone;
    }

    /**
     * Prints and logs that the merged value was kept for an attribute. The package name comes from
     * the package element of the statement set two levels up, and the merged value is passed twice
     * to the message.
     */
    private void logNoReplaceDone(SqlStatementKey stmtKey, String attr, String mergedFileValue, String inputFileValue)
    {

        Element mergedStmt = findStmtInMergeDoc(stmtKey);
        Node pkgNode =
                ((Element) ((Element) (mergedStmt.getParentNode().getParentNode())).getElementsByTagName("package")
                        .item(0));
        String pkgName = ((Element) pkgNode).getAttribute("name");
        printMessageLineAndLog(Messages.getText("MSG_MERGE_REPLACE_NOT_DONE", mergedStmt
                .getElementsByTagName("prepareSql").item(0).getTextContent(), pkgName, attr, mergedFileValue,
                inputFileValue, mergedFileValue));

        WarningFactory.createPureQueryWarningForToolsLogOnly(Messages.getText("MSG_MERGE_REPLACE_NOT_DONE", mergedStmt
                .getElementsByTagName("prepareSql").item(0).getTextContent(), pkgName, attr, mergedFileValue,
                inputFileValue, mergedFileValue), 10836, getClass(),
                "logNoReplaceDone");

    }

    /**
     * search for a match of stmtkey in the merge document
     */
    private Element findStmtInMergeDoc(SqlStatementKey stmtKey)
    {
        // Regenerates the key of every statement on each call and returns the first equal one, or
        // null. The cost grows with the size of the merge document, and it is called several times
        // per duplicate statement.
        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(mergeDocument_.getDocumentElement(), "statementSet");

        int stmtSetLen = stmtSetList.size();

        boolean stmtFound = false;
        Element mergedStmt = null;
        for (int j = 0; !stmtFound && j < stmtSetLen; j++)
        {
            Node stmtSetNode = stmtSetList.get(j);
            Node statements = DOMUtil.getFirstChildByName(stmtSetNode, "statements");
            ArrayList<Element> stmtList = DOMUtil.getNodesByName(statements, "statement");
            int stmtListLength = stmtList.size();
            for (int k = 0; !stmtFound && k < stmtListLength; k++)
            {
                mergedStmt = stmtList.get(k);
                SqlStatementKey mergedStmtKey = SqlStatementKey.generateStmtKey(mergedStmt);
                if (mergedStmtKey.equals(stmtKey))
                {
                    stmtFound = true;
                }

            }
        }
        if (stmtFound)
            return mergedStmt;
        else
            return null;
    }

    /**
     * Replaces an attribute of the statementAttributes element of the merged statement and sets its statement set
     * to REQUIRED.
     * 
     * @param stmtKey
     *            stmtKey, String attrToBeReplaced, String attrValue
     */
    private boolean replaceAttribute(SqlStatementKey stmtKey, String attrToBeReplaced, String attrValue)
    {
        // Changes the merged attribute when there is no base file, when the set is not FINAL, or
        // when its package name is blank, then sets the set's configureStatus to REQUIRED with a
        // message. With a base file, a FINAL set with a named package stops the merge with an
        // exception instead. Example: without a base file a replacement always happens.
        boolean attrReplaced = false;
        Element mergedStmt = findStmtInMergeDoc(stmtKey);

        if (mergedStmt != null)
        {
            String confStatusVal =
                    mergedStmt.getParentNode().getParentNode().getAttributes().getNamedItem("configureStatus")
                            .getNodeValue();

            Node pkgNode =
                    ((Element) ((Element) (mergedStmt.getParentNode().getParentNode())).getElementsByTagName("package")
                            .item(0));

            String pkgName = ((Element) pkgNode).getAttribute("name");

            /* perform the required steps(substitution, package status revert to REQUIRED) to replace attributes in the
             * following
             * 1. if base file not given
             * 2. base file given and stmt status is not FINAL
             * 3. base file given and stmt status FINAL but pkg missing
             */
            if (!baseFileGiven_
                    || (baseFileGiven_ && (!confStatusVal.equals("FINAL") || pkgName == null || pkgName
                            .matches("\\s*"))))
            {
                Element stmtAttr = (Element) (mergedStmt.getElementsByTagName("statementAttributes").item(0));
                stmtAttr.setAttribute(attrToBeReplaced, attrValue);

                String message = Messages.getText("MSG_MERGE_STATEMENT_CONFIGURESTATUS_NOT_FINAL",
                        XmlFileHelper.getAttributeValueInteger(mergedStmt, "id", false, null), attrToBeReplaced,
                        "configureStatus", "REQUIRED", "AUTO", mergedStmt
                                .getElementsByTagName("prepareSql").item(0).getTextContent());
                printMessageLineAndLog(message);
                WarningFactory.createPureQueryWarningForToolsLogOnly(message,
                        10835, getClass(), "replaceAttribute");

                attrReplaced = true;

                mergedStmt.getParentNode().getParentNode().getAttributes().getNamedItem("configureStatus")
                        .setNodeValue("REQUIRED"); // update statement set status to REQUIRED

            }

            // cannot substitute stmt with status FINAL with pkg name
            if (baseFileGiven_ && confStatusVal.equals("FINAL") && pkgName != null && !pkgName.matches("\\s*"))
            {
                throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_MERGE_STATUS_FINAL",
                        pkgName, mergedStmt.getElementsByTagName("prepareSql").item(0).getTextContent(),
                        attrToBeReplaced), null, 10834);
            }

        }

        // The cache is rebuilt from the merged element, so the rules that follow compare against
        // the new value.
        if (attrReplaced)
            computeStmtKeyAndPopulateStmtInfoMap(mergedStmt);

        return attrReplaced;
    }

    /**
     * Automatically checks if trace is needed/should be replaced for the statement
     * 
     */
    private boolean mergeTracesIfNeeded(SqlStatementKey stmtKey, Element stmt)
    {
        // When the merged statement lacks definition or execution traces that the input has, the
        // input's whole traceInfo is copied, but only if the merged statement has none. When both
        // have a container of the same kind that differs, the input's missing traces are added.
        boolean replaceDone = false;
        MergeStatementInfo mergedStmtInfo = MergeStatementInfoMap_.get(stmtKey);
        Element mergedFileDefTraceInfo = mergedStmtInfo.getDefTraceInfo();
        Element mergedFileExeTraceInfo = mergedStmtInfo.getExeTraceInfo();

        Element stmtMetaData = (Element) stmt.getElementsByTagName("statementMetadata").item(0);
        Element defTrace = (Element) stmtMetaData.getElementsByTagName("sqlDefinitionStackTraces").item(0);
        Element exeTrace = (Element) stmtMetaData.getElementsByTagName("sqlExecutionStackTraces").item(0);

        if ((mergedFileDefTraceInfo == null && defTrace != null)
                || (mergedFileExeTraceInfo == null && exeTrace != null))
        {
            copyTraceInfoToMergedFile(stmtKey, stmtMetaData);
            replaceDone = true;
        }

        // add definition trace element if need be to copy all elements
        if (mergedFileDefTraceInfo != null && defTrace != null && !mergedFileDefTraceInfo.isEqualNode(defTrace))
        {
            addTraceToMergedFile(stmtKey, defTrace);
            replaceDone = true;
        }

        // add execution trace element if need be to copy all elements
        if (mergedFileExeTraceInfo != null && exeTrace != null && !mergedFileExeTraceInfo.isEqualNode(exeTrace))
        {
            addTraceToMergedFile(stmtKey, exeTrace);
            replaceDone = true;
        }

        return replaceDone;
    }

    /* if no traceInfo present in merge file, then copy the information from the input file */
    private void copyTraceInfoToMergedFile(SqlStatementKey stmtKey, Element metaData)
    {
        // Acts only when the merged statement has no traceInfo at all. A merged traceInfo missing
        // just one kind of trace is left as is here. The input metadata must contain traceInfo.
        boolean traceAdded = false;
        Element mergedStmt = findStmtInMergeDoc(stmtKey);

        if (mergedStmt != null)
        {
            Element stmtMetaData = (Element) mergedStmt.getElementsByTagName("statementMetadata").item(0);
            Element traceInfo = (Element) stmtMetaData.getElementsByTagName("traceInfo").item(0);
            if (traceInfo == null)
            {
                Element inputFileTraceInfo = (Element) metaData.getElementsByTagName("traceInfo").item(0);
                stmtMetaData.appendChild(mergeDocument_.importNode(inputFileTraceInfo, true));
                traceAdded = true;
            }
        }
        if (traceAdded)
            computeStmtKeyAndPopulateStmtInfoMap(mergedStmt);
    }

    /*
     * if traceInfo present in merge file, then check if there are any definition or execution traces that are not
     * present in merge file, if some are found then add them
     */
    private void addTraceToMergedFile(SqlStatementKey stmtKey, Element traceInfo)
    {
        // The tag name of the passed container decides whether definition or execution traces are
        // compared. The merged traceInfo must hold a container of that kind.
        boolean traceAdded = false;
        NodeList traceList = null;
        Element mergedStmt = findStmtInMergeDoc(stmtKey);

        if (mergedStmt != null)
        {
            Element stmtMetaData = (Element) mergedStmt.getElementsByTagName("statementMetadata").item(0);
            Element traceInfoElem = (Element) stmtMetaData.getElementsByTagName("traceInfo").item(0);

            // check for definition traces (if any)
            if (traceInfo.getTagName().equals("sqlDefinitionStackTraces"))
            {
                Element mergeDefTrace = (Element) traceInfoElem.getElementsByTagName("sqlDefinitionStackTraces").item(0);
                NodeList mergedDefTraceList = mergeDefTrace.getElementsByTagName("trace");
                traceList = traceInfo.getElementsByTagName("trace");
                traceAdded = traceCompareAndAddIfNeeded(mergeDefTrace, mergedDefTraceList, traceList);
            }

            // check for Execution traces (if any)
            if (traceInfo.getTagName().equals("sqlExecutionStackTraces"))
            {
                Element mergeExeTrace = (Element) traceInfoElem.getElementsByTagName("sqlExecutionStackTraces").item(0);
                NodeList mergedExeTraceList = mergeExeTrace.getElementsByTagName("trace");
                traceList = traceInfo.getElementsByTagName("trace");
                traceAdded = traceCompareAndAddIfNeeded(mergeExeTrace, mergedExeTraceList, traceList);
            }
        }

        if (traceAdded)
            computeStmtKeyAndPopulateStmtInfoMap(mergedStmt);

    }

    /*
     * helper method to compare the inputfile trace with mergedFile trace and add it in needed
     */
    private boolean traceCompareAndAddIfNeeded(Element traceEle, NodeList mergedTraceList, NodeList inputTraceList)
    {
        // mergedTraceList comes from getElementsByTagName and is live, so traces appended during
        // this loop are compared against too. Two identical traces in the input are therefore
        // added once.
        boolean traceAdded = false;

        for (int k = 0; k < inputTraceList.getLength(); k++)
        {
            Element inputTrace = (Element) inputTraceList.item(k);
            boolean thisTraceFound = false;
            for (int j = 0; j < mergedTraceList.getLength(); j++)
            {
                if (inputTrace.isEqualNode(mergedTraceList.item(j)))
                    thisTraceFound = true;
            }
            if (!thisTraceFound)
            {
                traceEle.appendChild(mergeDocument_.importNode(inputTrace, true));
                traceAdded = true;
            }
        }
        return traceAdded;
    }

    /**
     * fill the statement info map with all statements of the merge document
     * 
     */
    private void createStmtKeysMapInMergeDocument()
    {
        // Walks every statement of the merge document and caches its info, replacing earlier
        // entries that share a key.
        ArrayList<Element> stmtSetList = DOMUtil.getNodesByName(mergeDocument_.getDocumentElement(), "statementSet");

        int stmtSetLen = stmtSetList.size();
        for (int j = 0; j < stmtSetLen; j++)
        {
            Node stmtSetNode = stmtSetList.get(j);
            Node statements = DOMUtil.getFirstChildByName(stmtSetNode, "statements");
            ArrayList<Element> stmtList = DOMUtil.getNodesByName(statements, "statement");
            int stmtListLength = stmtList.size();

            for (int k = 0; k < stmtListLength; k++)
            {
                Element stmt = stmtList.get(k);

                computeStmtKeyAndPopulateStmtInfoMap(stmt);
            }
        }
        return;
    }

    /**
     * computes the statement key and stores the statement info in the map
     * 
     */
    private void computeStmtKeyAndPopulateStmtInfoMap(Element statement)
    {

        // Captures the current attribute values, trace containers and capture statistics into a
        // MergeStatementInfo; absent values are empty strings. maxRowsInvoked is true when either
        // max-rows attribute exists. The entry replaces any earlier one for the key. The statement
        // must have statementMetadata, statementAttributes, statementType and captureStatistics.
        SqlStatementKey stmtKey = SqlStatementKey.generateStmtKey(statement);

        Element stmtMetaData = (Element) statement.getElementsByTagName("statementMetadata").item(0);

        Element defTrace = (Element) stmtMetaData.getElementsByTagName("sqlDefinitionStackTraces").item(0);
        Element exeTrace = (Element) stmtMetaData.getElementsByTagName("sqlExecutionStackTraces").item(0);

        String cursorName = "";
        String paramType = "";
        String allowStaticRowSetCursors = "";
        String isBindable = "";
        String isSetAttr = "";
        String lastUsedTS = "";
        String incrSpecialReg = "";
        String exeCnt = "";
        String stmtExecTime = "";
        String firstUsedTS = "";
        String batchCount = "";
        String batchExecTime = "";
        String maxRowsValue = "";
        String incrMaxRowsValue = "";
        boolean maxRowsInvoked = false;

        Element stmtAttr = (Element) statement.getElementsByTagName("statementAttributes").item(0);
        Element stmtType = (Element) statement.getElementsByTagName("statementType").item(0);

        if (stmtAttr.hasAttribute("cursorName"))
            cursorName = stmtAttr.getAttribute("cursorName");
        else if (stmtAttr.hasAttribute("positionedUpdateCursor"))
            cursorName = stmtAttr.getAttribute("positionedUpdateCursor");

        if (stmtAttr.hasAttribute("parameterType"))
            paramType = stmtAttr.getAttribute("parameterType");

        if (stmtAttr.hasAttribute("allowStaticRowsetCursors"))
            allowStaticRowSetCursors = stmtAttr.getAttribute("allowStaticRowsetCursors");

        if (stmtAttr.hasAttribute("isBindable"))
            isBindable = stmtAttr.getAttribute("isBindable");

        if (stmtType.hasAttribute("isSETUsedAfterConnectionInit"))
            isSetAttr = stmtType.getAttribute("isSETUsedAfterConnectionInit");

        if (stmtAttr.hasAttribute("incrementalSpecialRegValuesUsed"))
            incrSpecialReg = stmtAttr.getAttribute("incrementalSpecialRegValuesUsed");

        if (stmtAttr.hasAttribute("maxRows"))
            maxRowsValue = stmtAttr.getAttribute("maxRows");
        if (stmtAttr.hasAttribute("incrementalMaxRows"))
            incrMaxRowsValue = stmtAttr.getAttribute("incrementalMaxRows");

        if (stmtAttr.hasAttribute("maxRows") || stmtAttr.hasAttribute("incrementalMaxRows"))
            maxRowsInvoked = true;

        Element captureStat = (Element) (statement.getElementsByTagName("captureStatistics").item(0));

        Element lastUsedTSElem = (Element) captureStat.getElementsByTagName("lastUsedTimestamp").item(0);
        if (lastUsedTSElem != null)
            lastUsedTS = lastUsedTSElem.getTextContent();

        Element firstUsedTSElem = (Element) captureStat.getElementsByTagName("firstUsedTimestamp").item(0);
        if (firstUsedTSElem != null)
            firstUsedTS = firstUsedTSElem.getTextContent();

        Element execCntElem = (Element) captureStat.getElementsByTagName("executionCount").item(0);
        if (execCntElem != null)
            exeCnt = execCntElem.getTextContent();

        Element stmtExecTSElem = (Element) captureStat.getElementsByTagName("maxStmtExecutionTime").item(0);
        if (stmtExecTSElem != null)
            stmtExecTime = stmtExecTSElem.getTextContent();

        Element batchCountElem = (Element) captureStat.getElementsByTagName("maxBatchCount").item(0);
        if (batchCountElem != null)
            batchCount = batchCountElem.getTextContent();

        Element batchExecTSElem = (Element) captureStat.getElementsByTagName("batchExecutionTime").item(0);
        if (batchExecTSElem != null)
            batchExecTime = batchExecTSElem.getTextContent();

        MergeStatementInfo stmtInfo =
                new MergeStatementInfo(cursorName, defTrace, exeTrace, paramType, allowStaticRowSetCursors, isBindable,
                        isSetAttr, incrSpecialReg, exeCnt, lastUsedTS, firstUsedTS, stmtExecTime, batchExecTime,
                        batchCount, maxRowsInvoked, maxRowsValue, incrMaxRowsValue);
        MergeStatementInfoMap_.put(stmtKey, stmtInfo);
    }

    /**
     * get list of files present in merge group.
     * 
     */

    public List<String> parseInputGroupFile(String inputGroupFileName) throws Exception
    {

        // One input path per line. Lines are trimmed, blank lines skipped, and a leading or
        // trailing double quote removed, so a quoted path yields the bare path. An entry with an
        // invalid extension stops parsing with an exception. Read failures are wrapped as
        // DataRuntimeException.
        List<String> inputFiles = new ArrayList<String>();

        try
        {
            BufferedReader fileReader = new BufferedReader(new FileReader(inputGroupFileName));
            String inputFile;

            while ((inputFile = fileReader.readLine()) != null)
            {
                inputFile = inputFile.trim();

                if (inputFile.equals(""))
                    continue;

                StringBuilder sb = new StringBuilder(inputFile);

                // strip surrounding quotes
                if (sb.charAt(0) == '"')
                {
                    sb.deleteCharAt(0);
                }
                if (sb.charAt(sb.length() - 1) == '"')
                {
                    sb.deleteCharAt(sb.length() - 1);
                }

                if (!OptionsProcessor.isPureQueryXmlFileExtensionValid(sb.toString()))
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                            "ERR_ILLEGAL_FILE_EXTENSION", sb.toString(),
                            PossibleArgs.INPUT_PUREQUERY_XML.externalOptionName()), null,
                            10709);

                inputFiles.add(sb.toString());
            }

            fileReader.close();

        }
        catch (IOException e)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_FAIL_TO_PROCESS_GROUP_FILE", inputGroupFileName),
                    e, 10710);
        }

        return inputFiles;
    }

    /**
     * helper method to process merge from tools class
     */
    public UtilityResults processArtifactForTooling(String artifactName, List<String> mergeInputFiles, boolean mergeHasBase)
    {
        // Lets other tools run a merge without command-line parsing. An options set is built from
        // the arguments, and every resulting artifact is processed and printed. Failures are
        // printed and flagged as generalFailure instead of thrown, except the null and
        // defaultOptions argument checks, which throw before the try.
        UtilityResults utilityResults = new UtilityResults();
        ArtifactOptionsSet artifactOptionsSets[] = null;

        if (null == artifactName)
        {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_METHOD_NULL_ARG",
                    "getArtifactOptionsSetAndConfigureLoggerForTooling", "artifactToProcessFromTools"), null,
                    10824);
        }

        // Special case for the defaultOptions
        if ("defaultOptions".equalsIgnoreCase(artifactName))
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText(
                    "ERR_TOOL_METHOD_INVOKED_FOR_DEFAULTOPTIONS", "defaultOptions"), null,
                    10783);

        try
        {
            // create the ArtifactOptionsSet for tooling
            ArtifactOptionsSet toolingArtifactOptionsSet = OptionsProcessor.getToolingArtifactOptionsSet(tool_,
                    PossibleArgs.OUTPUT_PUREQUERY_XML, artifactName, (String) null, (String) null, (String) null,
                    (String) null, mergeInputFiles, mergeHasBase);

            // prepare the ArtifactOptionsSets for processing and configure the logger
            artifactOptionsSets =
                    OptionsProcessor.getAllArtifactOptionsSetsAndConfigureLogger(toolingArtifactOptionsSet,
                            utilityWillCreateADatabaseConnection_, null, null);

            // Process the artifacts
            for (ArtifactOptionsSet artifactOptionsSet : artifactOptionsSets)
            {
                UtilityResult utilityResult = processSingleArtifactAndPrintResult(artifactOptionsSet, false, true);
                utilityResults.addResult(utilityResult);
            }

        }
        // post-process everything
        catch (DataRuntimeException dre)
        {
            utilityResults.generalFailure = true;
            printFailure(dre, null, artifactOptionsSets);
        }
        catch (Throwable t)
        {
            utilityResults.generalFailure = true;
            String message = getMessageForFailure(artifactOptionsSets);
            DataRuntimeException dre = ExceptionFactory.createDataRuntimeExceptionForToolsOnly(message, t,
                    10784);
            printFailure(dre, null, artifactOptionsSets);
        }
        finally
        {
            // Flushing the writer and cleaning up the logger each swallow their own errors, so one
            // failing neither skips the other nor replaces the result.
            try
            {
                printWriter_.flush();
            }
            catch (Throwable t)
            {}

            try
            {
                ToolsLogger.cleanupLoggerAndDetachDriverManagerLogAndConnectionLog(null);
            }
            catch (Throwable t)
            {}
        }
        return utilityResults;
    }

    @Override
    public String getUtilityName()
    {
        // The name reported is the simple name of the public Merge tool class, not of this
        // implementation class.
        return Merge.class.getSimpleName();
    }
}
