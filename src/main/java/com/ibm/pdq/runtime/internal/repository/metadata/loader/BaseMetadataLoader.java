package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryUtility;
import com.ibm.pdq.runtime.internal.repository.manager.RepositoryVersionImpl;
import com.ibm.pdq.runtime.internal.repository.metadata.Constants.SourceOpType;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceInfo;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceLocation;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.AppWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.DBInfoWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadataSourceWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.MetadatasourceStmtWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.ProjectWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceStatementWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StackWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.StmtWriter;
import com.ibm.pdq.runtime.internal.repository.metadata.parser.MetadataListener;
import com.ibm.pdq.runtime.internal.repository.metadata.parser.MetadataParser;
import com.ibm.pdq.runtime.internal.repository.util.DataBufferOutputStream;
import com.ibm.pdq.runtime.internal.repository.util.Filter;
import com.ibm.pdq.runtime.internal.repository.util.TeeInputStream;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xml.sax.SAXException;

/**
 * This implements the mechanics of solving the parsing functions and saving the statements in a metadata schema Most methods are not thread-safe. Do not
 * use the object on multiple threads without specific synchronizations. The varieties of SQL statements are supplied pureQuery metadata data sources. The
 * source may contain both static and dynamic statements.
 */
public abstract class BaseMetadataLoader implements MetadataListener
{

    /**
     * Shared placeholder returned when the cache holds no explain values for a statement, so the
     * statement writers always receive a non-null object to read the cost and counts from.
     */
    private static ExplainSQLInfo NullExplainValues = new ExplainSQLInfo(0,"dummyNullValues", null);

    /** The app name to tag all statements with. */
    private String appName = null;

    /** The app version to tag all statements with. */
    private String appVersion = null;

    /** The project name that is associated with these statements. */
    protected String projectName;

    /**
     * Static, so one filter applies to every loader instance in the process; setting it from one
     * loader changes the filtering done by all of them.
     */
    private static Filter StackTracePackageNameFilter = null;

    /** A cache of information about various keys in the repository tables. */
    private MetadataCache cache;

    /** The open connection to the metadata repository. */
    protected Connection connection;

    /** An object that records information about the errors and statements that are found and saved. */
    private LoaderInfo loaderInfo = null;

    /** The name of the input source file/resource we are currently parsing. */
    private String currentSourceFile = null;

    /** If true we do not parse the QueryText attribute to set the SQLType. */
    private boolean skipParseOfQueryText = false;

    /** The schema of the repository. This is NOT trimmed. */
    protected String metadataSchema;

    /** The repository version. This is for the repository for the metadataSchema. */
    protected RepositoryVersionImpl metadataVersion = null;

    /** The current default schema. This is used for parsing SQL. This string is NOT trimmed. */
    private String defaultSchemaForSQLStatements = null;

    /** The current call path. This is used for parsing SQL. This string is NOT trimmed. */
    private String callPath = null;

    /** true if the repository we are loading into is V2.2.1 or earlier */
    private boolean repositoryV221 = true;

    /**
     * Constructor
     * 
     * @param connection the database connection to the repository
     * @param metadataSchema the schema for the repository.
     * @param appName the app name to attach to the data. This is NOT trimmed by this method. < 1 length is OK.
     * @param appVersion the app version to attach to the data. This is NOT trimmed by this method. < 1 length is OK.
     * @param projectName the project name to attach to the data. This is NOT trimmed by this method. < 1 length is OK.
     */
    public BaseMetadataLoader(Connection connection, String metadataSchema, String appName, String appVersion, String projectName)
    {
        super();
        loaderInfo = new LoaderInfo();
        this.metadataSchema = metadataSchema;
        this.connection = connection;
        this.appName = appName;
        this.appVersion = appVersion;
        this.projectName = projectName;
        this.cache = new MetadataCache();
    }

    protected abstract void writeDependencies(Connection connection, int stmtKey, Object parseResults) throws MetadataException;

    protected abstract String getStatementType(Object parseResults);

    protected abstract Object parseQuery(String defaultSchema, String queryText);

    /**
     * Loads the pureQuery metadata located in the supplied input stream into the metadata repository. This method contrasts with
     * {@link #load(InputStream, String, String, String, int)}. In this method the content is parsed and then saved in the repository.
     * This method is more appropriate when you know the source of the data in the stream is not in the repository.
     * <p>
     * {@link #getMetadataCache()} can be used to help set defaultSchemaForSQLStatements parameter.
     * 
     * @param stream - stream of pureQuery metadata
     * @param currentSourceName the name of the currently loaded file
     * @param defaultSchemaForSQLStatements this is the default schema the SQL statements encountered use.
     * @param callPath The representation of the SQL path to use to resolve unqualified types.
     * @throws MetadataException close to the original exception, any exception that occurs while parsing the data.
     */
    public void loadAndSaveContent(InputStream stream, String currentSourceName, String defaultSchemaForSQLStatements, String callPath) throws MetadataException
    {
        this.defaultSchemaForSQLStatements = defaultSchemaForSQLStatements;
        this.callPath = callPath;
        InputStream is = null;
        String zipEntryName = "data";
        this.currentSourceFile = currentSourceName;
        if (currentSourceFile != null && currentSourceFile.length() > 0)
        {
            zipEntryName = currentSourceFile;
        }
        try
        {
            DataBufferOutputStream os = new DataBufferOutputStream();
            // The repository version is looked up only once per loader and then reused. Without a
            // connection or schema, repositoryV221 keeps its default of true.
            if (metadataVersion == null && connection != null && metadataSchema != null)
            {
                metadataVersion = RepositoryUtility.getPQRepositoryVersion(connection, metadataSchema);
                RepositoryVersionImpl v221Version = new RepositoryVersionImpl("com.ibm.pureQuery", 2, 2, 1);
                // Any version equal to or below 2.2.1 selects the older writer methods, which have
                // no columns for special registers, usage counts or labels.
                repositoryV221 = metadataVersion.compareTo(v221Version) <= 0;
            }
            // A null source key makes the first notifySQL call create a new metadata source row,
            // and writeSourceData later stores the content under that key.
            cache.setMetadataSourceKey(null);

            MetadataParser parser = new MetadataParser();
            // The parser reads through a tee, so the same bytes are zipped into the buffer as they
            // are parsed. The raw XML is never read twice.
            ZipOutputStream zos = new ZipOutputStream(os);
            ZipEntry ze = new ZipEntry(zipEntryName);
            zos.putNextEntry(ze);
            TeeInputStream teeStream = new TeeInputStream(stream, zos);
            parser.parse(teeStream, this, false);
            // Closing the zip stream finishes the entry and writes the zip trailer. It has to
            // happen before the buffer is reopened as an input stream, otherwise the stored
            // archive is incomplete.
            zos.close();
            is = os.getInputStream();

            // The byte count is the number of uncompressed bytes read from the caller's stream,
            // not the size of the zipped buffer that is written.
            writeSourceData(is, teeStream.getBytesRead());
        }
        catch (IOException e)
        {
            throw new MetadataException(Messages.getText("ERR_CANNOT_PARSE_PUREQUERY_METADATA"), e);
        }
        catch (SAXException e)
        {
            throw new MetadataException(Messages.getText("ERR_CANNOT_PARSE_PUREQUERY_METADATA"), e);
        }
        catch (Throwable t)
        {
            // Any other failure, including runtime errors thrown by listener callbacks that escape
            // their own handling, is printed and then wrapped, so callers only ever see a
            // MetadataException.
            t.printStackTrace();
            throw new MetadataException(Messages.getText("ERR_CANNOT_PARSE_PUREQUERY_METADATA"), t);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Loads pureQuery metadata that is already in the repository. For example from the result of a query. This parses the metadata and saves the
     * statements in the loaders metadata repository. This method contrasts with {@link #loadAndSaveContent(InputStream, String, String, String)}. In this
     * method the stream is originally from the repository. This method is more appropriate when you know the source is the repository. The stream content
     * itself is not saved.
     * <p>
     * {@link #getMetadataCache()} can be used to help set defaultSchemaForSQLStatements parameter.
     * 
     * @param stream the stream containing the metadata
     * @param currentSourceName The name of the source. Used as part of the identity of the metadata.
     * @param defaultSchemaForSQLStatements this is the default schema the SQL statements encountered use.
     * @param callPath The representation of the SQL path to use to resolve unqualified types.
     * @param metadataSrcKey the key to use for the metadata source
     * @throws MetadataException close to the original exception, any exception that occurs while parsing the data.
     */
    public void load(InputStream stream, String currentSourceName, String defaultSchemaForSQLStatements, String callPath, int metadataSrcKey) throws MetadataException
    {
        this.defaultSchemaForSQLStatements = defaultSchemaForSQLStatements;
        this.callPath = callPath;
        this.currentSourceFile = currentSourceName;
        try
        {
            if (metadataVersion == null && connection != null && metadataSchema != null)
            {
                metadataVersion = RepositoryUtility.getPQRepositoryVersion(connection, metadataSchema);
                RepositoryVersionImpl v221Version = new RepositoryVersionImpl("com.ibm.pureQuery", 2, 2, 1);
                repositoryV221 = metadataVersion.compareTo(v221Version) <= 0;
            }
            // Unlike loadAndSaveContent, the existing source key is reused and the stream content
            // is not written back.
            cache.setMetadataSourceKey(metadataSrcKey);
            MetadataParser parser = new MetadataParser();
            parser.parse(stream, this, false);

        }
        catch (IOException e)
        {
            throw new MetadataException(Messages.getText("ERR_CANNOT_PARSE_PUREQUERY_METADATA"), e);
        }
        catch (SAXException e)
        {
            throw new MetadataException(Messages.getText("ERR_CANNOT_PARSE_PUREQUERY_METADATA"), e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw new MetadataException(Messages.getText("ERR_CANNOT_PARSE_PUREQUERY_METADATA"), t);
        }
    }

    /**
     * @return the object that contains information about all the errors and statements that were detected previously.
     */
    public LoaderInfo getLoaderInfo()
    {
        return this.loaderInfo;
    }

    /**
     * {@inheritDoc}
     */
    public String getProjectName()
    {
        return projectName;
    }

    /**
     * {@inheritDoc}
     */
    public void setProjectName(String newName) throws MetadataException
    {
        if (newName != null)
        {
            try
            {
                // The project key cache is reloaded for the new name before the name changes. If
                // that reload fails, the old name stays in place.
                MetadataCacheLoader.loadProjectValues(cache, newName, connection, metadataSchema);
            }
            catch (DataRuntimeException e)
            {
                throw new MetadataException(Messages.getText("ERR_CANNOT_SETUP_REPOSITORY"), e);
            }
        }
        else
        {
            cache.clearProjectKey();
        }
        projectName = newName;
    }

    /**
     * Writes out the source data for a parsed pureQUery metadata file into the metadata repository.
     * 
     * @param sourceStream the stream of XML data
     * @param bytesRead the number of bytes that were originally present on the input stream.
     * @throws MetadataException
     * @throws IOException
     */
    private void writeSourceData(InputStream sourceStream, long bytesRead) throws MetadataException, IOException
    {
        // Stays null when no statement was notified during the parse, because notifySQL never ran
        // and created a source row. In that case no content is stored.
        Integer objMetadataSrcKey = cache.getMetadataSrcKey();
        if (objMetadataSrcKey != null)
        {
            int metadataSrcKey = objMetadataSrcKey.intValue();
            // Narrowing cast: an input longer than Integer.MAX_VALUE bytes would give a wrong,
            // possibly negative, length.
            int intBytesRead = (int) bytesRead;
            MetadataSourceWriter.getInstance(metadataSchema).setContent(connection, metadataSrcKey, sourceStream, intBytesRead);
        }
    }

    /**
     * This method sets the project name on each source info object of the supplied source location.
     * 
     * @param sourceLists the source location we are interested in. The projectName is set on its entries.
     */
    private void addProjectNameToSourceEntries(SourceLocation sourceLists)
    {
        for (SourceInfo sourceInfo : sourceLists)
        {
            sourceInfo.setProjectName(projectName);
        }
    }

    /**
     * Parses a special register string into a property object. The string can be of form
     * CURRENT SCHEMA:MYSCHEMA|CURRENT PATH:SYSIBM,SYSFUN,SYSPROC|CURRENT DATE:2006-02-24 16:00:00.0
     * Note that there could be more properties in the special register.
     * This method searches for the colon sign first to find the name, and searches for the pipe sign
     * to find the value associated with the name. 
     * @param specialRegs the special register string
     * @return the Java properties object containing the corresponding name and value of the properties  
     */
    private Properties parseSpecialRegisters(String specialRegs) {
        Properties props = new Properties();
        // The tokenizer is built with default whitespace delimiters, but every nextToken call
        // passes ":" or "|", which replaces them. Delimiters alternate, so name and value tokens
        // alternate. For "CURRENT SCHEMA:S1|CURRENT PATH:P1" the token after the first "|" is
        // "|CURRENT PATH", so leftover delimiter characters are turned into spaces and the result
        // is trimmed. That yields the pair ("CURRENT SCHEMA", "S1").
        StringTokenizer st = new StringTokenizer(specialRegs);
        String token = "";
        String propName = "";
        String propValue = "";
        String delim = ":";
        while (st.hasMoreTokens()) {
            // With the delimiter switched, the next token keeps its leading delimiter character.
            // Replacing ':' and '|' with spaces and then trimming strips it.
            token = st.nextToken(delim).replace(':', ' ').replace('|', ' ').trim();
            if (delim.equals(":")) {
                propName = token;
                delim = "|";
                continue;
            }
            if (delim.equals("|")) {
                propValue = token;
                props.put(propName, propValue);
                delim = ":";
            }
        }
        return props;
    }

    /**
     * {@inheritDoc}
     */
    public void updateSQL(String metadataSource, HashMap<SourceOpType, List<List<SourceInfo>>> basicSourceInfoMap, String expression, String queryText,
                          String processedSql, String pkgNameRoot, String collectionId, String conToken, int sectionNumber, String dbPkgVersion,
                          boolean pkgIsBindable, char expressionType, boolean insertOnly, char queryTextType, String id, boolean stmtIsBindable, String specialRegisters,
                          Integer executionCount, String lastUsedTimestamp, String configureStatus) throws MetadataException
    {
        try
        {
            char charDbPkgIsBindable = convertIsBindable(pkgIsBindable);
            char charStmtIsBindable = convertIsBindable(stmtIsBindable);
            HashMap<SourceOpType, List<SourceLocation>> sourceInfoMap = MetadataLoaderUtils.convertSourceInfoMap(basicSourceInfoMap);

            // Special registers, when present, override the loader-wide schema and path for this
            // statement only.
            String defaultSchema = this.defaultSchemaForSQLStatements; // at this level this value
            String callPath = this.callPath; // is NOT trimmed.

            if (specialRegisters != null) { 
                Properties props = parseSpecialRegisters(specialRegisters);
                String ds = props.getProperty("SCHEMA");
                if (ds != null) {
                    defaultSchema = ds;
                }
                String cp = props.getProperty("PATH");
                if (cp != null) {
                    callPath = cp;
                }
            }

            // The key is built from the untrimmed query text and expression, before they are
            // trimmed below, so cache identity depends on the raw values.
            String queryTextKey = MetadataCache.generateStmtTextKey(pkgNameRoot, collectionId, conToken, dbPkgVersion, pkgIsBindable, queryText, expression,
                                                                    stmtIsBindable, defaultSchema, callPath, specialRegisters);

            // Only generate the pkgTextKey if we have an explicit package defined.
            String packageKey = null;
            // Statements without any package attribute get no package key, so the cache does not
            // look up or create a database info record for them.
            if (pkgNameRoot != null || collectionId != null || conToken != null || dbPkgVersion != null)
            {
                packageKey = MetadataCache.generatePackageTextKey(pkgNameRoot, collectionId, conToken, dbPkgVersion, pkgIsBindable);
            }

            // Trim the expression, query text and processed SQL.
            if (expression != null)
            {
                expression = expression.trim();
            }
            if (queryText != null)
            {
                queryText = queryText.trim();
            }

            if (processedSql != null) {
                processedSql = processedSql.trim();
            }
            
            // Insure we have an application key
            if (this.cache.getAppKey() == null && (this.appName != null || this.appVersion != null))
            {
                Integer appKey = AppWriter.getInstance(metadataSchema).createEntry(connection, this.appName, this.appVersion);
                this.cache.setAppKey(appKey);
            }

            // Filtering has to run before the loop, because an operation type whose entries are
            // all filtered out is removed and then falls into the no-location path below.
            filterStackTrace(sourceInfoMap);
            boolean hadLocation = false;
            Set<Map.Entry<SourceOpType, List<SourceLocation>>> sourceLocationSet = sourceInfoMap.entrySet();
            for (Map.Entry<SourceOpType, List<SourceLocation>> entry : sourceLocationSet)
            {
                SourceOpType opType = entry.getKey();
                List<SourceLocation> locations = entry.getValue();
                for (SourceLocation sourceLocation : locations)
                {

                    hadLocation = true;

                    addProjectNameToSourceEntries(sourceLocation);

                    MetadataCacheResults results = cache.searchCache(sourceLocation, opType, queryTextKey, packageKey);

                    notifySQL(metadataSource, results, expression, queryText, processedSql, pkgNameRoot, collectionId, conToken, sectionNumber, dbPkgVersion, charDbPkgIsBindable, expressionType, opType, queryTextType, id, charStmtIsBindable, defaultSchema, callPath, specialRegisters, executionCount, lastUsedTimestamp);
                }
            }

            // A statement with no remaining stack location is still persisted once, with no
            // operation type, so no stack link is created for it.
            if (!hadLocation)
            {
                MetadataCacheResults results = cache.searchCache(null, null, queryTextKey, packageKey);
                notifySQL(metadataSource, results, expression, queryText, processedSql, pkgNameRoot, collectionId, conToken, sectionNumber, dbPkgVersion, charDbPkgIsBindable, expressionType, null, queryTextType, id, charStmtIsBindable, defaultSchema, callPath, specialRegisters, executionCount, lastUsedTimestamp);
            }

            // Count the added statement.
            this.loaderInfo.incrementStatementsAdded();

        }
        catch (Exception e)
        {
            // Failures are recorded per statement rather than thrown, so parsing continues with
            // the next statement. In that case the statement is not counted as added.
            LoaderError error = new LoaderError(this.currentSourceFile, id, sectionNumber, queryText, expression, e);
            this.loaderInfo.getErrors().add(error);
        }
    }

    /**
     * Convert from Java boolean type to expected character value of Y or N.
     */
    private char convertIsBindable(boolean isBindable)
    {
        if (isBindable)
        {
            return 'Y';
        }
        else
        {
            return 'N';
        }
    }

    /**
     * Handle filtering of the stack traces. The result is the stack trace after it is filtered.
     */
    private void filterStackTrace(HashMap<SourceOpType, List<SourceLocation>> sourceInfoMap)
    {
        SourceOpType[] allOpTypes = SourceOpType.values();
        for (SourceOpType opType : allOpTypes)
        {
            List<SourceLocation> sourceInfoLists = sourceInfoMap.get(opType);
            if (sourceInfoLists != null)
            {

                List<SourceLocation> newList = filterSourceEntries(sourceInfoLists);

                // Remember the new list instead of the original.
                if (newList.size() > 0)
                {
                    sourceInfoMap.put(opType, newList);
                }
                else
                {
                    // All the entries are filtered out, so nothing is persisted for this operation type.
                    sourceInfoMap.remove(opType);
                }
            }
        }
    }

    /**
     * The version of notifySQLStatement method that is called after a search of the current cached is done. Takes the result of the cache search and
     * persists what is necessary for the supplied values from the caller to the repository.
     * 
     * @throws MetadataException
     */
    private void notifySQL(String metadataSource, MetadataCacheResults results, String expression, String queryText, String processedSql, String pkgNameRoot,
                           String collectionId, String conToken, int sectionNumber, String dbPkgVersion, char dbPkgIsBindable, char expressionType,
                           SourceOpType opType, char queryTextType, String id, char charStmtIsBindable, String defaultSchema, String callPath, String specialRegisters, Integer executionCount, String lastUsedTimestamp)
            throws MetadataException
    {

        Object parseResults = null;
        String statementTypeString = null;
        // Only static ('S') text of a statement that is new to the cache is parsed. When skipping
        // is enabled, parseResults stays null and is still passed to writeDependencies.
        if (queryText != null && results.statementNew && queryTextType == 'S') // we do not parse variable statements.
        {
            if (!this.skipParseOfQueryText)
            {
                parseResults = parseQuery(defaultSchema, queryText);
                statementTypeString = getStatementType(parseResults);
            }
            else
            {
                // set the statement type to "OTHER" when no parsing is done since we can't calculate the type for sure.
                statementTypeString = "OTHER";
            }
        }

        // Create the project if we need to.
        if (results.projectNew)
        {
            // With a null project name the statement rows carry a null project key.
            if (projectName != null) // never persist empty string to the database.
            {
                results.projectKey = ProjectWriter.getInstance(metadataSchema).createEntry(connection, projectName);
            }
            else
            {
                results.projectKey = null;
            }
        }

        // We do not check on this primary key, it was set based on the cache results or passed in to the loader.
        if (results.metadataSrcKey == null)
        {
            results.metadataSrcKey = MetadataSourceWriter.getInstance(metadataSchema).createEntry(connection, metadataSource, currentSourceFile);
        }

        // Create data base information record if we need to.
        if (results.dbInfoNew)
        {
            results.dbInfoKey = DBInfoWriter.getInstance(metadataSchema).createDBInfo(connection, pkgNameRoot, collectionId, conToken, dbPkgVersion, dbPkgIsBindable);
        }

        // Create the statement record if we need to.
        if (results.statementNew)
        {
            Integer dbInfoKey = null;
            // A statement links to the database info record only when it has a package name, even
            // if other package attributes created that record.
            if (pkgNameRoot != null) // only a statement with a package name is linked to the db info record.
            {
                dbInfoKey = results.dbInfoKey;
            }
            ExplainSQLInfo explainValues = getExplainValuesFor(queryText);
            
            // repositories of version 2.2.1 or earlier use createStmtV221, which stores no special registers
            if (repositoryV221) {
                // no special registers
                results.stmtKey = StmtWriter.getInstance(metadataSchema).createStmtV221(connection, expression, queryText, processedSql, statementTypeString, expressionType,
                                                 queryTextType, sectionNumber, id, dbInfoKey, charStmtIsBindable, explainValues.getTotalCost(), explainValues.getCardinality(),
                                                 explainValues.getJoinCount(), explainValues.getTbScanCount(), explainValues.getIxScanCount());    
            } else {
                // with default schema, call path, special registers and usage information
                results.stmtKey = StmtWriter.getInstance(metadataSchema).createStmt(connection, expression, queryText, processedSql, statementTypeString, expressionType,
                                                 queryTextType, sectionNumber, id, dbInfoKey, charStmtIsBindable, explainValues.getTotalCost(), explainValues.getCardinality(),
                                                 explainValues.getJoinCount(), explainValues.getTbScanCount(), explainValues.getIxScanCount(), defaultSchema, callPath, specialRegisters, executionCount, lastUsedTimestamp);                
            }
        }

        if (results.mdSrcStmtNew)
        {
            // metadataSrcStmtNew
            MetadatasourceStmtWriter.getInstance(metadataSchema).createEntry(connection, results.metadataSrcKey, results.stmtKey, this.cache.getAppKey(), results.projectKey);
        }

        // If there is stack trace info then we need to persist the new stack and save the
        // new source lists.
        if (results.newStack != null)
        {
            Iterator<SourceInfo> iterator = results.newStack.iterator();
            int stackTraceOrder = 0;
            // Stack entries are numbered 0, 1, 2, and so on, in iteration order, so the stored
            // order matches the filtered stack as received.
            results.stackKey = StackWriter.getInstance(metadataSchema).createStackId(connection, results.metadataSrcKey);
            while (iterator.hasNext())
            {
                SourceInfo sourceInfo = iterator.next();
                if (repositoryV221) {
                    SourceWriter.getInstance(metadataSchema).
                      createSource_V221(connection, results.projectKey, sourceInfo.getPath(), 0, 
                                    sourceInfo.getLineNumber(),
                                    sourceInfo.getPackageName(), sourceInfo.getClassName(), 
                                    sourceInfo.getMethodName(), sourceInfo.getMethodSignature(), 
                                    sourceInfo.getNativeMethod(), sourceInfo.getFileExtension(), 
                                    stackTraceOrder++, results.stackKey);
                } else {
                    SourceWriter.getInstance(metadataSchema).
                    createSource(connection, results.projectKey, sourceInfo.getPath(), 0, 
                                    sourceInfo.getLineNumber(),
                                    sourceInfo.getPackageName(), sourceInfo.getClassName(), 
                                    sourceInfo.getMethodName(), sourceInfo.getMethodSignature(), 
                                    sourceInfo.getNativeMethod(), sourceInfo.getFileExtension(), 
                                    stackTraceOrder++, results.stackKey, sourceInfo.getLabel(), sourceInfo.getLabelType());
                }
            }
        }

        // Link the stack to the statement when there is a new relationship with an operation type.
        if (results.relationshipNew && opType != null && results.stackKey != null)
        {
            SourceStatementWriter.getInstance(metadataSchema).createEntry(connection, results.stackKey.intValue(), results.stmtKey, this.cache.getAppKey(),
                                                                          opType);
        }

        if (queryText != null && results.statementNew)
        {
            try
            {
                // Dependency failures are recorded as errors without undoing the statement rows
                // that were already written above.
                writeDependencies(connection, results.stmtKey, parseResults);
            }
            catch (Exception e)
            {
                LoaderError error = new LoaderError(this.currentSourceFile, id, sectionNumber, queryText, expression, e);
                this.loaderInfo.getErrors().add(error);
            }
        }

        // Tell the cache to track this record as both new we created. And/or used based on the results
        // we got from the search.
        cache.notifyKeysCreated(results);

    }

    /**
     * Get the explain values for the supplied SQL statement.
     * @param queryText the SQL statement
     * @return the cached explain values, or placeholder values if none are cached
     */
    private ExplainSQLInfo getExplainValuesFor(String queryText)
    {
        ExplainSQLInfo values = this.cache.getExplainValuesFor(queryText);
        if(values==null) {
        	values = NullExplainValues;
        }
        return values;
    }

    /**
     * Set the optional filter for the current session.
     * 
     * @param stackTracePackageNameFilter (Filters out any entries whose package name is contained in this object.)
     */
    public static void setStackTraceFilter(Filter stackTracePackageNameFilter)
    {
        StackTracePackageNameFilter = stackTracePackageNameFilter;
    }

    /**
     * Routine to return the filter if one has been set.
     * 
     * @return the filter, or null if none has been set
     */
    public static Filter getStackTraceFilter()
    {
        return StackTracePackageNameFilter;
    }

    /**
     * Removes SourceInfo objects from the supplied lists that match the stack trace filter. If a list becomes empty it is left out of the
     * returned list of source lists.
     */
    private List<SourceLocation> filterSourceEntries(List<SourceLocation> sourceLists)
    {
        List<SourceLocation> newSourceInfoLists = new ArrayList<SourceLocation>();
        Iterator<SourceLocation> sourceListsIterator = sourceLists.iterator();
        while (sourceListsIterator.hasNext())
        {
            List<SourceInfo> sourceList = sourceListsIterator.next();

            SourceLocation filteredStackTrace = new SourceLocation();

            Iterator<SourceInfo> iterator = sourceList.iterator();
            while (iterator.hasNext())
            {
                SourceInfo sourceInfo = iterator.next();
                String pkgName = sourceInfo.getPackageName();
                // The filter is read on each call, so a change made through setStackTraceFilter
                // applies to later statements.
                if (StackTracePackageNameFilter != null && StackTracePackageNameFilter.contains(pkgName))
                {
                    continue;
                }
                else
                {
                    filteredStackTrace.add(sourceInfo);
                }
            }

            if (filteredStackTrace.size() > 0)
            {
                newSourceInfoLists.add(filteredStackTrace);
            }
        }

        return newSourceInfoLists;
    }

    public MetadataCache getMetadataCache()
    {
        return cache;
    }

    /**
     * Used to control if you parse the string that identifies the query text for SQL Statements. This method and how it is used is subject to change!
     * 
     * @param skipParseOfQueryText true to skip parsing of the query text
     */
    public void setSkipParseOfQueryText(boolean skipParseOfQueryText)
    {
        this.skipParseOfQueryText = skipParseOfQueryText;
    }

    protected void setConnection(Connection c)
    {
        this.connection = c;
    }

    protected Connection getConnection()
    {
        return this.connection;

    }

}
