package com.ibm.pdq.tools.internal.generatePdqXml;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.db.SqlStatementKey;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.PDQXmlCaptureStatistics;
import com.ibm.pdq.runtime.internal.xml.PDQXmlSpecialRegValuesSet;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatement;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementAttributes;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementDescriptor;
import com.ibm.pdq.runtime.internal.xml.PDQXmlStatementMetadata;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.internal.ToolsLogger;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Base class for all file types supported as a SQL input file for the GeneratePureQueryXML operation.
 */
public abstract class SQLFile
{
    /* ****************************************************************************** */
    /* Supported input file extensions. */
    /* ****************************************************************************** */
    public static final String inputExtensionSQLScriptFileLowerCase = ".sql"; //$NON-NLS-1$
    public static final String inputExtensionOQWTFileLowerCase = ".xml"; //$NON-NLS-1$

    /**
     * The list used to build the unsupported-extension message; a new extension has to be added
     * here as well as in getSQLFile.
     */
    public static final String[] inputExtensionsLowerCase = {inputExtensionSQLScriptFileLowerCase, inputExtensionOQWTFileLowerCase};

    //The attributes to use for the statement attributes of statements from the file if they do not provide direct overrides
    final PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement_;
    /**
     * Cursor attribute numbers taken from the options; they are the file-wide defaults that each
     * statement is compared against.
     */
    final int resultSetType_;
    final int resultSetConcurrency_;
    final int resultSetHoldability_;
    final String inputSQLFilePath_;
    final SqlStatementKey defaultStatementAttributesForInputSQLFile_;
    /**
     * Set only after the subclass parse returns normally; methods that read parse results check it
     * through throwExceptionIfParseMethodHasNotCompleted.
     */
    protected boolean hasParseMethodCompleted_ = false ;

    /**
     * Construct the appropriate SQLFile subclass instance according to the file type of the input SQL file.
     * @param artifactOptionsSet A reference to the artifactOptionsSet instance.
     * @param inputSQLPath The path to the input SQL file of interest.
     * @param specialRegisterValuesSetsOriginElement A reference to the root of the tree structure used to cache statement attributes.
     * @return The SQLFile subclass.
     */
    static SQLFile getSQLFile(ArtifactOptionsSet artifactOptionsSet, final String inputSQLPath, final PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement)
    {
        if (null != inputSQLPath) {
            // Comparisons below use a trimmed, lower-cased copy, so " Input.SQL " still selects
            // the script parser; the untrimmed path is what gets passed on to the constructors.
            final String inputSQLPathLowerCase = inputSQLPath.trim().toLowerCase(); 
            //When constructing either kind of SQLFile, attribute settings are copied from ArtifactOptionsSet. 
            //Check for any illegal attribute settings for SQL capture
            String dscOptionInError = null;
            // The dynamic statement cache value is matched before any extension test, so it is
            // recognised by name rather than by suffix.
            if (PossibleArgs.PredefinedOptionValues.INPUT_SQL_DYNAMIC_STATEMENT_CACHE.getOptionValue().toLowerCase().equals(inputSQLPathLowerCase)) {
                //-dynamicStatementCache can't be specified with any of the below options because the DSC provides the statements and
                //the attributes required.
                if (artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.RESULTSET_TYPE)) {
                    // The checks stop at the first conflicting option found, so the error names
                    // only one option even when several are given.
                    dscOptionInError = PossibleArgs.RESULTSET_TYPE.toString();
                } else if (artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.RESULTSET_CONCURRENCY)) {
                    dscOptionInError = PossibleArgs.RESULTSET_CONCURRENCY.toString();
                } else if (artifactOptionsSet.isOptionOrArtifactSpecified(PossibleArgs.RESULTSET_HOLDABILITY)) {
                    dscOptionInError = PossibleArgs.RESULTSET_HOLDABILITY.toString();
                }
                
                // Rejected before construction because every SQLFile constructor copies the result
                // set options into its defaults.
                if (dscOptionInError != null) {
                    throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_DSC_INVALID_OPTION_COMBINATION", dscOptionInError), null, 11749); //$NON-NLS-1$
                }
                return new DynamicStatementCache(artifactOptionsSet, inputSQLPath, specialRegisterValuesSetsOriginElement);
            } else if (inputSQLPathLowerCase.endsWith(inputExtensionSQLScriptFileLowerCase)) {  
                //construct a SQLScriptFile
                return new SQLScriptFile(artifactOptionsSet, inputSQLPath, specialRegisterValuesSetsOriginElement);
            }
    
            // Reached only when the path is not the dynamic statement cache and does not end in
            // ".sql".
            if (inputSQLPathLowerCase.endsWith(inputExtensionOQWTFileLowerCase)) {
                //construct an OQWT Query Tuner XML file
                return new QueryTunerXMLFile(artifactOptionsSet, inputSQLPath, specialRegisterValuesSetsOriginElement); 
            } 
        }
        
        // A null path and an unrecognised extension both end here, so a null path gets the same
        // unsupported-extension error.
        throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_FILE_EXTENSION_UNSUPPORTED", inputSQLPath, PossibleArgs.INPUT_SQL, Messages.getListOfValues(true, inputExtensionsLowerCase)), null, 11175); //$NON-NLS-1$
    }

    /**
     * Construct the SQLFile.  Subclass constructors should call this constructor.
     * @param artifactOptionsSet A reference to the ArtifactOptionsSet instance.
     * @param inputSQLFilePath The path to the input SQL file of interest.
     * @param specialRegisterValuesSetsOriginElement A reference to the root of the tree structure used to cache statement attributes.
     */
    protected SQLFile(ArtifactOptionsSet artifactOptionsSet, final String inputSQLFilePath, final PDQXmlSpecialRegValuesSet specialRegisterValuesSetsOriginElement)
    {
        inputSQLFilePath_ = inputSQLFilePath;
        specialRegisterValuesSetsOriginElement_ = specialRegisterValuesSetsOriginElement;

        // Each option value is turned into its cursor attribute number once, so that later
        // comparisons are plain int equality.
        resultSetType_ = XmlTags.getCursorAttributeNumber(artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.RESULTSET_TYPE));
        resultSetConcurrency_ = XmlTags.getCursorAttributeNumber(artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.RESULTSET_CONCURRENCY));
        resultSetHoldability_ = XmlTags.getCursorAttributeNumber(artifactOptionsSet.getOptionSingleValueFromPredefinedOptionValues(PossibleArgs.RESULTSET_HOLDABILITY));

        //Create a SqlStatementKey with the default attributes for this file
        defaultStatementAttributesForInputSQLFile_ = SqlStatementKey.generateStmtKey("", resultSetType_, resultSetConcurrency_, resultSetHoldability_, null, null, 0, false); //$NON-NLS-1$
    }

    /**
     * Open the input SQL file (unless the input is the dynamic statement cache) and parse the statements from it.
     * @param connection A connection to the DB.
     * @throws IOException if there is an I/O error reading the SQL file.
     * @return List of parsed statements.
     */
    List<PDQXmlStatementForGeneratePureQueryXml> parseFileAndReturnStatementList(Connection connection) throws IOException
    {
        BufferedReader reader = null;
        try {
            //Open the file
            if (!PossibleArgs.PredefinedOptionValues.INPUT_SQL_DYNAMIC_STATEMENT_CACHE.getOptionValue().equalsIgnoreCase(inputSQLFilePath_)) {
                // The BOM is sniffed through a separate stream, so the stream opened next still
                // starts at byte 0.
                String encoding = guessEncodingFromBOM( inputSQLFilePath_); 
                InputStream ins = new FileInputStream(inputSQLFilePath_);
                if (encoding == null) {
                    // With no recognised BOM the platform default charset is used.
                    reader = new BufferedReader(new InputStreamReader(ins));
                } else {
                    ToolsLogger.getLogger().log(Level.FINEST, "Input file encoding is " + encoding); //$NON-NLS-1$
                    // Only the UTF-8 BOM is skipped by hand; for UTF-16 the decoder consumes the
                    // BOM itself. The three bytes match the three-byte pattern tested in
                    // guessEncodingFromBOM.
                    if (encoding.equals("UTF-8")) //consume BOM bytes //$NON-NLS-1$
                        for (int i = 0; i < 3; i++)
                            ins.read();
                    reader = new BufferedReader(new InputStreamReader(ins, encoding));
                }
            }
            // For the dynamic statement cache no file is opened and reader stays null, so
            // subclasses must handle a null reader in that case.
            List<PDQXmlStatementForGeneratePureQueryXml> statementList = parseFileAndReturnStatementList(connection, reader);
            // Not reached if parsing throws, so the parse-completed flag stays false after a
            // failed parse.
            hasParseMethodCompleted_ = true;
            return statementList;
        } finally {
            //Close the file regardless of any exceptions 
            try {if (null != reader) {reader.close();}} catch(IOException e) {/*absorb it*/};
        }
    }
    
    /**
     * Subclasses parse from the given reader. The base class closes the reader afterwards, so
     * implementations should not rely on it staying open.
     */
    abstract List<PDQXmlStatementForGeneratePureQueryXml> parseFileAndReturnStatementList(Connection connection, BufferedReader reader) throws IOException;

    public SqlStatementKey getDefaultStatementAttributesForInputSQLFile()
    {
        return defaultStatementAttributesForInputSQLFile_;
    }

    /**
     * Returns whether statement DB attributes can vary from one another within the file.
     * @return True if statement DB attributes can vary from one another within the file, false if not.
     */
    public abstract boolean statementAttributesVary();

    /**
     * Determine whether the statement attributes set for the {@link PDQXmlStatementDescriptor} differ from those set for this input SQL
     * file. This method works by comparing the statement's attributes against the instance variables of this input SQL file object. 
     * This allows us to compare the values set for the file against the default values for the attributes.
     * @param statementDescriptor {@link PDQXmlStatementDescriptor} for which to compare statement attributes against the those set for 
     * the input SQL file.
     * @return True if the attributes set for this statement differ from those set for the input SQL file, false if not.
     */
    protected boolean doStatementAttributesDifferFromDefaults(PDQXmlStatementDescriptor statementDescriptor)
    {
        //Extract the attributes from the statement descriptor
        final PDQXmlStatementAttributes attributes = statementDescriptor.getStatementAttributes();

        //Check if the result set type attribute differs
        if (attributes.getType().intValue() != resultSetType_) {
            return true;
        }

        //Check if the result set concurrency attribute differs
        if (attributes.getConcurrency().intValue() != resultSetConcurrency_) {
            return true;
        }

        //Check if the result set holdability attribute differs
        if (attributes.getHoldability().intValue() != resultSetHoldability_) {
            return true;
        }

        //Check if the autogen column names attribute differs
        if (!Arrays.equals(statementDescriptor.getAutogenColumnNames(), defaultStatementAttributesForInputSQLFile_.autoGenKeyColNames_)) {
            return true;
        }

        //Check if the autogen column indexes attribute differs
        if (!Arrays.equals(statementDescriptor.getAutogenColumnIndexes(), defaultStatementAttributesForInputSQLFile_.autoGenKeyColIndexes_)) {
            return true;
        }

        //Check if the autogen column indicator attribute differs
        if (statementDescriptor.getAutogenColumnIndicator() != defaultStatementAttributesForInputSQLFile_.autoGenKeyIndicator_) {
            return true;
        }

        //The statement DB attributes must be the same as the attributes set for the file
        return false;
    }

    /**
     * Get the {@link PDQXmlStatementDescriptor} for the statement passed in.  If the statement does not have one, it is created.
     * @param statement The statement on which to get the statement descriptor.
     * @return The statement descriptor of the statement.
     */
    protected PDQXmlStatementDescriptor getStatementDescriptor(PDQXmlStatement statement)
    {
        // Passing null makes the helper build fresh file-default attributes if a descriptor has to
        // be created.
        return getStatementDescriptor(statement, null);
    }


    /**
     * Get the {@link PDQXmlStatementDescriptor} for the statement passed in.  If the statement does not have one, it is created.
     * @param statement The statement on which to get the statement descriptor.
     * @param defaultAttributes : the attributes to set on a newly created statement descriptor, if any
     * @return The statement descriptor of the statement.
     */
    protected PDQXmlStatementDescriptor getStatementDescriptor(PDQXmlStatement statement,
            PDQXmlStatementAttributes defaultAttributes)
    {
        //check for invalid inputs
        if (null == statement) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", statement), null, 11176); //$NON-NLS-1$
        }

        PDQXmlStatementDescriptor currentStatementDescriptor = statement.getPDQXmlStatementDescriptor();
        // An existing descriptor is returned unchanged; defaultAttributes is then ignored even
        // when it is not null.
        if ( null == currentStatementDescriptor ) {
            //Create a new statement descriptor
            currentStatementDescriptor = new PDQXmlStatementDescriptor();
            if ( null == defaultAttributes ) {
                // A new attributes object is built for each descriptor so that statements never
                // share a mutable instance.
                defaultAttributes = createPDQXmlStatementAttributesWithDefaultAttributesForFile();
            }
            //Set the default statement attributes on the created statement descriptor
            currentStatementDescriptor.setStatementAttributes(defaultAttributes);

            //Set the created statement descriptor on the statement
            statement.setPDQXmlStatementDescriptor(currentStatementDescriptor);
        }

        return currentStatementDescriptor;
    }

    /**
     * Get the {@link PDQXmlStatementAttributes} for the statement passed in.  If the statement does not have a statement
     * descriptor, it is created.
     * @param statement The statement on which to get the statement attributes.
     * @return The statement attributes of the statement.
     */
    protected PDQXmlStatementAttributes getStatementAttributes(PDQXmlStatement statement)
    {
        //check for invalid inputs
        if (null == statement) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", statement), null, 11199); //$NON-NLS-1$
        }

        PDQXmlStatementDescriptor currentStatementDescriptor = getStatementDescriptor(statement);

        return currentStatementDescriptor.getStatementAttributes();
    }

    /**
     * Creates the metadata lazily and attaches it, so repeated calls on the same statement return
     * the same object.
     */
    protected static PDQXmlStatementMetadata getStatementMetadata(PDQXmlStatement statement)
    {
        //check for invalid inputs
        if (null == statement) {
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(Messages.getText("ERR_INVALID_SWITCH_CASE", statement), null, 11178); //$NON-NLS-1$
        }

        PDQXmlStatementMetadata currentStatementMetadata = statement.getPDQXmlStatementMetadata();
        if ( null == currentStatementMetadata ) {
            //Create new statement metadata
            currentStatementMetadata = new PDQXmlStatementMetadata();
            //Set the created statement metadata on the statement
            statement.setPDQXmlStatementMetadata(currentStatementMetadata);
        }

        return currentStatementMetadata;
    }

    /**
     * Creating the statistics also creates the statement metadata if it is missing.
     */
    protected static PDQXmlCaptureStatistics getCaptureStatistics(PDQXmlStatement statement)
    {
        PDQXmlStatementMetadata currentStatementMetadata = getStatementMetadata(statement);

        PDQXmlCaptureStatistics captureStatistics = currentStatementMetadata.getPDQXmlCaptureStatistics();
        if ( null == captureStatistics ) {
            //Create new capture statistics
            captureStatistics = new PDQXmlCaptureStatistics();
            //Set the created capture statistics on the statement metadata
            currentStatementMetadata.setPDQXmlCaptureStatistics(captureStatistics);
        }

        return captureStatistics;
    }



    /**
     * Create a PDQXmlStatementAttributes with the default attributes for this file.
     * @return The created statement attributes.
     */
    protected PDQXmlStatementAttributes createPDQXmlStatementAttributesWithDefaultAttributesForFile() {
        // Starts from the client optimizer attribute set and overrides only the three cursor
        // attributes with the file-wide values.
        PDQXmlStatementAttributes stmtAttrib = PDQXmlStatementAttributes.getPDQXmlStatementAttributesForClientOptimizer();
        stmtAttrib.setHoldability(resultSetHoldability_);
        stmtAttrib.setConcurrency(resultSetConcurrency_);
        stmtAttrib.setType(resultSetType_);
        return stmtAttrib;
    }
    
    private String guessEncodingFromBOM( String inFile) throws IOException 
    {
        FileInputStream fis = new FileInputStream(inFile);
        byte [] bytes = new byte[4];
        // Reads up to four bytes. A file shorter than four bytes leaves the rest of the array
        // zero-filled, and an empty file returns -1 and falls through to null.
        int count = fis.read(bytes);
        fis.close();
        if (count > -1) {
            //the following tests go in order of UTF-8, UTF-16, GB18030, so you always match the most specific pattern before 
            // falling into any more general ones.  
            //To recognize a new encoding, add an 'if' clause for it that returns the appropriate encoding name, for example: "UTF-8".
            //Keep in mind that a pattern identical to one earlier in the list will never be matched.
            
            //test for UTF-8
            if ((bytes[0] & 0xff) == 0XEF && (bytes[1] & 0xff) == 0XBB && (bytes[2] & 0xff) == 0XBF)
                return "UTF-8"; //$NON-NLS-1$

            //test for the UTF-16 variants
            if ((bytes[0] & 0xff) == 0XFE && (bytes[1] & 0XFF) == 0XFF) //big endian
                return "UTF-16"; //$NON-NLS-1$
            // Both UTF-16 byte orders map to "UTF-16", which lets the decoder find the byte order
            // from the BOM.
            if ((bytes[0] & 0xff) == 0XFF && (bytes[1] & 0xff) == 0XFE) //little endian UTF-16 
                return "UTF-16"; //$NON-NLS-1$
            
            //test for GB18030
            if ((bytes[0] & 0xff) == 0X84 && (bytes[1] & 0xff) == 0X31 && (bytes[2] & 0xff) == 0X95 && (bytes[3] & 0xff) == 0X33)
                return "GB18030"; //$NON-NLS-1$
        }
        return null;     //default to the platform default encoding.
    }

    /**
     * If the parse method has completed, then this method check returns without incident.  However, if the
     * parse method has not completed, a DataRuntimeException is thrown.  The DataRuntimeException provides
     * information on which method is being called before parsing has completed.
     * 
     * @param nameOfMethodRequiringParseToHaveCompleted Used to form an error message. This should be the name of the method
     * which requires the parse method to have completed
     * @param descriptionOfParseRequirement Description about the need for the parse method to finish before the other method
     * is invoked. This is just something informative for an error message.  It can be null.  If it is not 
     * null, make sure it ends with a period as it will otherwise look odd during string concatentation.
     */
    protected void throwExceptionIfParseMethodHasNotCompleted(String nameOfMethodRequiringParseToHaveCompleted, String descriptionOfParseRequirement) {
        if ( !hasParseMethodCompleted_ ) {
            //Error message showing the name of the method which was called before parsing of the inputs was completed,
            //followed by the optional description of the parse requirement
            String message = Messages.getText("ERR_METHOD_CALLED_OUT_OF_ORDER", nameOfMethodRequiringParseToHaveCompleted, getClass().getCanonicalName()); //$NON-NLS-1$
            // Appended after two spaces; callers should end the description with a period so the
            // joined message reads correctly.
            if ( StaticProfileConstants.isValueSet(descriptionOfParseRequirement) ) {
                message += "  " + descriptionOfParseRequirement; //$NON-NLS-1$
            }
            // Thrown only before a parse has completed normally; after that the check returns
            // without effect.
            throw ExceptionFactory.createDataRuntimeExceptionForToolsOnly(message, null, 11160);
        }
    }


}
