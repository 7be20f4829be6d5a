/*
 * Turns monitored fetch data into a useCases XML document and either writes it into a file or
 * returns it as bytes. saveFinal picks the path: with no output file it builds a fresh document in
 * memory; otherwise it writes into the file, overwriting an existing closing root tag so the file
 * keeps one root element. writeToXMLFile walks each SessionQueryStats in list order and emits a
 * useCase with dataUsage, dataFetched and stack trace sections. Small helpers each return one
 * indented, newline-terminated line. Empty sections become self-closing elements, and the caller
 * writes the matching end tag only under the same size test.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DbQueryFetchedData;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.SessionQueryStats;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class MonitorOutputGenerator {
    /**
     * Set only by the one-argument constructor; a null value sends saveFinal down the in-memory
     * path.
     */
    private String monitorOutputFile;
    private String repository_props;
    private String prop_group_id;
    private String outputXmlRepository;
    
    private static final Logger logger = LoggerFactoryImpl.getLogger();
    
    public MonitorOutputGenerator(String monitorOutputFile) {
        this.monitorOutputFile = monitorOutputFile;
    }
    
    /**
     * Leaves monitorOutputFile null, so saves through this instance return generated bytes and
     * touch no file.
     */
    public MonitorOutputGenerator(String repository_props, String outputXmlRepository, String prop_group_id) {
        this.repository_props = repository_props;
        this.outputXmlRepository = outputXmlRepository;
        this.prop_group_id = prop_group_id;
    }
    
    /**
     * Gives exactly the same result as a final save; with a file, each call adds its use cases
     * again.
     */
    public byte[] saveIntermediate(MonitoredData dm) {
        return saveFinal(dm);
    }
    
    /**
     * Passing length 0 makes the text a complete document: the declaration, root start tag, all
     * use cases and the root end tag.
     */
    private byte[] saveFinalRepository(MonitoredData dm) {
        String outputStr = writeToXMLFile(0, dm).toString();
        byte[] ret = outputStr.getBytes();
        return ret;
    }

    public byte[] saveFinal(MonitoredData dm) {
    	if (monitorOutputFile == null) {
            return this.saveFinalRepository(dm);
        }
        try {

            // Opening in rw mode creates a missing file, so the length read below is 0 and the
            // generated text then starts with the declaration and root start tag.
            File file = new File(monitorOutputFile);
            RandomAccessFile raf = new RandomAccessFile(file, "rw"); //$NON-NLS-1$

            long fileLength = file.length();
            boolean append = false;
            // Existing output: overwrite the closing tag so new use cases are appended before it
            if (fileLength > 12) {
                // 12 is the length of the text appendEndTag writes: the two characters of the
                // closing-tag opener, the 8 of useCases, the closing bracket and a newline. A
                // 500-byte file is therefore written from offset 488.
                raf.seek(fileLength-12);
                append = true;
            }
            // Any nonzero length keeps the declaration and root start tag out of the written text,
            // since the file already has them.
            String outputStr = writeToXMLFile(fileLength,dm).toString(); 
            raf.writeBytes(outputStr);
            byte[] ret = (byte[]) null;
            // A new file received the whole document, so the same text is returned unchanged.
            if (!append) {
            	ret = outputStr.getBytes();
            	raf.close(); // ensure contents are flushed out after completion
            	return ret;
            }
            raf.close();

            // The file now holds earlier use cases too, but the caller gets only this call's use
            // cases, prefixed with the declaration and root start tag so the bytes form a
            // standalone document.
            StringBuffer newOutputStr = new StringBuffer();
            newOutputStr.append(appendXMLHeaderTag()).append(appendStartTag()).append(outputStr);
            return newOutputStr.toString().getBytes();
        }
        catch (IOException e) {
           // On any I/O failure the trace is printed and null is returned, so callers must handle
           // a null result.
           e.printStackTrace();
           return null;
        }
    }

    /**
     * The declaration names ISO-8859-1 as the encoding.
     */
    private StringBuffer appendXMLHeaderTag(){
        StringBuffer xmlHeader = new StringBuffer("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        return xmlHeader;
    }
    
    /**
     * VERSION_VALUE and XMLNS are complete name="value" strings inserted verbatim, so the root tag
     * reads useCases followed by version="1.0" and the namespace attribute.
     */
    private StringBuffer appendStartTag(){
        StringBuffer startTag = new StringBuffer();
        startTag = startTag.append("<").append(MonitorXMLTags.USE_CASES)
                    .append(" ")
                    .append(MonitorXMLTags.VERSION_VALUE)
                    .append(" ")
                    .append(MonitorXMLTags.XMLNS)
                    .append(">")
                    .append("\n"); //$NON-NLS-1$
        
        return startTag;
    }
    /**
     * Always exactly 12 characters. saveFinal's seek offset depends on this length, so changing
     * the tag name or its whitespace breaks appending.
     */
    private StringBuffer appendEndTag(){
        StringBuffer endTag = new StringBuffer();
        endTag = endTag.append("</").append(MonitorXMLTags.USE_CASES).append(">").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        return endTag;
    }
    
    /**
     * The hashCode attribute receives whatever int is passed, which writeToXMLFile fills with the
     * session ID; the Boolean is written as true or false.
     */
    private StringBuffer appendUseCaseStartTag(int sessionHashCode, Boolean isNativeSql){
        StringBuffer useCaseStartTag = new StringBuffer("\t");
        useCaseStartTag = useCaseStartTag.append("<").append(MonitorXMLTags.USE_CASE)
                        .append(" ")
                        .append(MonitorXMLTags.HASH_CODE).append("=\"").append(sessionHashCode).append("\"").append(" ")
                        .append(MonitorXMLTags.IS_NATIVE_SQL).append("=\"").append(isNativeSql.toString()).append("\">")
                        .append("\n"); //$NON-NLS-1$

        return useCaseStartTag;
    }
    
    private StringBuffer appendUseCaseEndTag(){
        StringBuffer useCaseEndTag = new StringBuffer("\t");
        useCaseEndTag = useCaseEndTag.append("</").append(MonitorXMLTags.USE_CASE).append(">").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        return useCaseEndTag;
    }
    
    /**
     * A positive size opens the element; zero or a negative size self-closes it, and the caller
     * then must not write an end tag.
     */
    private StringBuffer appendDataUsageStartTag(int dataUsageSize){
        StringBuffer dataUsageStartTag = new StringBuffer("\t\t");
        if (dataUsageSize > 0 ) {
            dataUsageStartTag = dataUsageStartTag.append("<").append(MonitorXMLTags.DATA_USAGE).append(">").append("\n"); //$NON-NLS-1$
            return dataUsageStartTag;
        }
        
        dataUsageStartTag = dataUsageStartTag.append("<").append(MonitorXMLTags.DATA_USAGE).append("/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        return dataUsageStartTag;
    }
    
    private StringBuffer appendDataUsageEndTag(){
        StringBuffer dataUsageEndTag = new StringBuffer("\t\t");
        dataUsageEndTag = dataUsageEndTag.append("</").append(MonitorXMLTags.DATA_USAGE).append(">").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        return dataUsageEndTag;
    }
    
    private StringBuffer appendClassStartTag(String className){
        StringBuffer classStartTag = new StringBuffer("\t\t\t");
        classStartTag = classStartTag.append("<").append(MonitorXMLTags.CLASS)
                        .append(" ")
                        .append(MonitorXMLTags.NAME)
                        .append("=\"").append(className).append("\" >")
                        .append("\n"); //$NON-NLS-1$

        return classStartTag;
    }
    
    private StringBuffer appendClassEndTag(){
        StringBuffer classEndTag = new StringBuffer("\t\t\t");
        classEndTag = classEndTag.append("</").append(MonitorXMLTags.CLASS).append(">").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        return classEndTag;
    }
    
    /**
     * Despite its name, this writes a self-closing method element, so no end tag is needed;
     * uniqueCount is written as given.
     */
    private StringBuffer appendMethodStartTag(String methodName, int uniqueCount){
        StringBuffer methodStartTag = new StringBuffer("\t\t\t\t");
        methodStartTag = methodStartTag.append("<").append(MonitorXMLTags.METHOD)
                        .append(" ")
                        .append(MonitorXMLTags.NAME).append("=\"").append(methodName).append("\" ")
                        .append(MonitorXMLTags.UNIQUE_COUNT).append("=\"").append(uniqueCount).append("\" />")
                        .append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        return methodStartTag;
    }
    
    /**
     * Follows the same rule as the dataUsage start tag: a positive size opens the element,
     * otherwise it self-closes.
     */
    private StringBuffer appendDataFetchedStartTag(int dataFetchedSize){
        StringBuffer dataFetchedStartTag = new StringBuffer("\t\t");
        if (dataFetchedSize > 0 ) {
            dataFetchedStartTag = dataFetchedStartTag.append("<").append(MonitorXMLTags.DATA_FETCHED).append(">").append("\n"); //$NON-NLS-1$
            return dataFetchedStartTag;
        }        
        
        
        dataFetchedStartTag = dataFetchedStartTag.append("<").append(MonitorXMLTags.DATA_FETCHED).append("/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        return dataFetchedStartTag;
    }
    
    private StringBuffer appendDataFetchedEndTag(){
        StringBuffer dataFetchedEndTag = new StringBuffer("\t\t");
        dataFetchedEndTag = dataFetchedEndTag.append("</").append(MonitorXMLTags.DATA_FETCHED).append(">").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$

        return dataFetchedEndTag;
    }
    
    /**
     * The open form carries the queryType and subselect attributes, with the boolean written as
     * true or false.
     */
    private StringBuffer appendDbQueryStartTag(int dbQuerySize,String queryType, boolean subselectEnabledQuery){
        StringBuffer dbQueryStartTag = new StringBuffer("\t\t\t");
        if (dbQuerySize > 0 ) {
            dbQueryStartTag = dbQueryStartTag.append("<").append(MonitorXMLTags.DBQUERY)
                            .append( " ")
                            .append(MonitorXMLTags.QUERY_TYPE).append("=\"").append(queryType).append("\" ")  
                            .append(MonitorXMLTags.SUB_SELECT).append("=\"").append(subselectEnabledQuery).append("\">").append("\n");              
            return dbQueryStartTag;
        }
        
        dbQueryStartTag = dbQueryStartTag.append("<").append(MonitorXMLTags.DBQUERY).append("/>" ).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
        
        return dbQueryStartTag;
    }
    
    private StringBuffer appendDbQueryEndTag(){
        StringBuffer dbQueryEndTag = new StringBuffer("\t\t\t");
        dbQueryEndTag = dbQueryEndTag.append("</").append(MonitorXMLTags.DBQUERY).append(">" ).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                    

        return dbQueryEndTag;
    }

    /**
     * The query string must contain a colon: without one, split returns a single element and
     * reading index 1 throws.
     */
    private StringBuffer appendOQTag(String ormQueryString) {
        StringBuffer oQTag = new StringBuffer("\t\t\t\t"); //$NON-NLS-1$

        // Keeps only the text after the first colon, and the limit of 2 leaves later colons in the
        // query. For example, k:select a from A a where a.n < 5 becomes select a from A a where
        // a.n &lt; 5.
        String[] split = ormQueryString.split(":", 2); //$NON-NLS-1$
        ormQueryString = split[1];
        // The ampersand is escaped first; done later, it would turn the entities made by the next
        // lines into double-escaped text such as &amp;lt;.
        ormQueryString = ormQueryString.replace("&", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
        ormQueryString = ormQueryString.replace("<", "&lt;");  //$NON-NLS-1$ //$NON-NLS-2$
        ormQueryString = ormQueryString.replace(">", "&gt;");  //$NON-NLS-1$ //$NON-NLS-2$
        ormQueryString = ormQueryString.replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
        ormQueryString = ormQueryString.replace("'", "&apos;");  //$NON-NLS-1$ //$NON-NLS-2$
        
        oQTag = oQTag.append("<").append(MonitorXMLTags.ORM_Query).append(">").append(ormQueryString)
                .append("</").append(MonitorXMLTags.ORM_Query).append(">").append("\n");
        

        return oQTag;
    }
    
    /**
     * Writes the named query text inside an element called name (NAMED_QUERY), four tabs deep.
     */
    private StringBuffer appendNamedQueryTag(String namedQueryString) {
        StringBuffer namedQueryTag = new StringBuffer("\t\t\t\t"); //$NON-NLS-1$
        
        namedQueryTag = namedQueryTag.append("<").append(MonitorXMLTags.NAMED_QUERY).append(">").append(namedQueryString)
                .append("</").append(MonitorXMLTags.NAMED_QUERY).append(">").append("\n");
        
        return namedQueryTag;
    }
    
    /**
     * Builds one line: a subClass element for subclasses, otherwise an entity element with a
     * parent attribute, each with a count that may be recomputed from the joined-attribute map.
     */
    private StringBuffer appendEntityFetchedTag(FetchedDataDetails fetchedDataDetails){
        StringBuffer entityFetchedStr = new StringBuffer("\t\t\t\t");
        String entityName =fetchedDataDetails.getEntityName();
        String parentName = fetchedDataDetails.getParentName();
        boolean isSubClass = fetchedDataDetails.isSubClass();
        int count = fetchedDataDetails.getCount();
              
        // A missing parent is written as parent="".
        if (parentName == null) {
            parentName = ""; //$NON-NLS-1$
        }

        // Example: for the map {A:{1,2,3}, B:{4}}, entity A gets count 3 from its own set, while
        // entity C gets count 2, the number of keys. Subclasses and an empty or null map keep the
        // stored count.
        if (!isSubClass && fetchedDataDetails.getJoinedAttrFetchFreqMap() != null && fetchedDataDetails.getJoinedAttrFetchFreqMap().size() != 0) {
            // If entity is not a subclass, we need to use the size of the map of joined attributes and the corresponding ids
            count = fetchedDataDetails.getJoinedAttrFetchFreqMap().size();
            // For each entity, get the unique number of ids fetched from the corresponding set mapped with entitiName. If not, the count remains the same as size of the map.
            if (fetchedDataDetails.getJoinedAttrFetchFreqMap().get(entityName) != null) {
                count = fetchedDataDetails.getJoinedAttrFetchFreqMap().get(entityName).size();
            }
        }
        
        // Subclass lines are indented one tab deeper, at five tabs, with no parent attribute.
        if (isSubClass) {
            entityFetchedStr = new StringBuffer("\t\t\t\t\t");
            entityFetchedStr = entityFetchedStr.append("<").append(MonitorXMLTags.SUBCLASS)
                            .append(" ")
                            .append(MonitorXMLTags.NAME).append("=\"").append(entityName).append("\" ")
                            .append(MonitorXMLTags.COUNT).append("=\"").append(count).append("\" ")
                            .append("/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$            
            return entityFetchedStr;
        }
        
        entityFetchedStr = entityFetchedStr.append("<").append(MonitorXMLTags.ENTITY)
                .append(" ")
                .append(MonitorXMLTags.NAME).append("=\"").append(entityName).append("\" ")
                .append(MonitorXMLTags.PARENT).append("=\"").append(parentName).append("\" ")
                .append(MonitorXMLTags.COUNT).append("=\"").append(count).append("\" ")
                .append("/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
             
             return entityFetchedStr;
    }
    
    /**
     * fileLength is only tested against zero, which alone adds the declaration and root start tag;
     * the root end tag is always appended. In each use case the sections come in a fixed order:
     * dataUsage, dataFetched, then the stack trace element.
     */
    public StringBuffer writeToXMLFile(long fileLength,  MonitoredData dm){
        StringBuffer outputStr = new StringBuffer();
        if (fileLength == 0) {
            outputStr.append(appendXMLHeaderTag());
            outputStr.append(appendStartTag());
        }
        Iterator<SessionQueryStats> statsIter = dm.getSessionQueryStats().iterator();
        while (statsIter.hasNext()) {
                SessionQueryStats sessionQueryStats = statsIter.next();
                Integer sessionId = sessionQueryStats.getSessionID();
                // Usage is looked up by the session's ID, and the same ID becomes the useCase
                // hashCode attribute below.
                Map<String, Map<String,Set<Integer>>> classMap = dm.getDu().get(sessionId);
                List<DbQueryFetchedData> sessionFetchedData = sessionQueryStats.getEntityLoadGraph();
                String stackTrace = sessionQueryStats.getSessStackTrace();
                outputStr.append(appendUseCaseStartTag(sessionId, sessionQueryStats.isNativeQuery()));
                // With no usage map, or an empty one, the dataUsage element self-closes. The end
                // tag is written only when the map has entries, matching appendDataUsageStartTag's
                // test.
                if ( classMap != null ) {
                        outputStr.append(appendDataUsageStartTag(classMap.size()));
                        Iterator<String> classMapIter = classMap.keySet().iterator();
                        while (classMapIter.hasNext()) {
                                String className = classMapIter.next();
                                Map<String,Set<Integer>> methodMap = classMap.get(className);
                                // Class and method names are trimmed before they are written.
                                outputStr.append(appendClassStartTag(className.trim()));
                                Iterator<String> methodMapIter = methodMap.keySet().iterator();
                                while (methodMapIter.hasNext()) {
                                        String methodName = methodMapIter.next();
                                        // Counts the distinct integers recorded for the method; a
                                        // set of {7, 9} gives uniqueCount="2".
                                        int uniqueCount = methodMap.get(methodName).size();
                                        outputStr.append(appendMethodStartTag(methodName.trim(),uniqueCount));
                                }
                                outputStr.append(appendClassEndTag());
                        }       
                        if (classMap.size() > 0) {
                            outputStr.append(appendDataUsageEndTag());
                        }
                        
                }
                else {
                        outputStr.append(appendDataUsageStartTag(0));
                        
                }
                
        
                // The dataFetched section follows the same pairing: it self-closes when the
                // session has no query data, and its end tag is written only when the list is
                // non-empty.
                outputStr.append(appendDataFetchedStartTag(sessionFetchedData.size()));
                for (int i=0;i<sessionFetchedData.size();i++){
                    DbQueryFetchedData dbQueryFetchData = sessionFetchedData.get(i);
                    List<FetchedDataDetails> dbQueryList = dbQueryFetchData.getFetchedDatadetails();
                    // A dbQuery wrapper is written only when the query has at least one entity
                    // detail, so the self-closing branch of appendDbQueryStartTag is never reached
                    // from here.
                    if (dbQueryList.size() > 0) {
                        StringBuffer str = appendDbQueryStartTag(dbQueryList.size(), dbQueryFetchData.getQueryType(), dbQueryFetchData.isSubSelectEnabledQuery());
                        outputStr.append(str);
                    }
                    
                    for (int j=0;j<dbQueryList.size();j++){
                        outputStr.append(appendEntityFetchedTag(dbQueryList.get(j)));
                    }
                    
                    // Query types are compared ignoring case. HQL writes the ORM query text; EJB
                    // writes it plus a name element when a named query exists; any other type
                    // writes no query text.
                    if (dbQueryFetchData.getQueryType().equalsIgnoreCase("HQL")) { //$NON-NLS-1$
                        outputStr.append(appendOQTag(dbQueryFetchData.getOrmQueryString()));
                    }
                    else if (dbQueryFetchData.getQueryType().equalsIgnoreCase("EJB")) { //$NON-NLS-1$
                        outputStr.append(appendOQTag(dbQueryFetchData.getOrmQueryString()));
                        String namedQueryString = dbQueryFetchData.getNamedQueryString();
                        if (namedQueryString != null) {
                            outputStr.append(appendNamedQueryTag(dbQueryFetchData.getNamedQueryString()));
                        }
                    }
                    
                    // Uses the same condition as the start tag so that the dbQuery tags stay
                    // balanced.
                    if (dbQueryList.size() > 0) {
                        outputStr.append(appendDbQueryEndTag());
                        
                    }
                }
                
                if (sessionFetchedData.size() > 0) {
                    outputStr.append(appendDataFetchedEndTag());
                }
                
                
                // Written in every use case, after dataFetched.
                outputStr.append(appendStackTraceTag(stackTrace));
                
                outputStr.append(appendUseCaseEndTag());
        }
        
        // The root end tag is written once, after all use cases; saveFinal later seeks back over
        // its 12 characters.
        outputStr.append(appendEndTag());
        return outputStr;
    }
    
    /**
     * A null stack trace gives a self-closing id element; otherwise the text is written between id
     * tags.
     */
    private StringBuffer appendStackTraceTag(String stackTrace){
        StringBuffer stackTraceTag = new StringBuffer("\t\t"); //$NON-NLS-1$
        if (stackTrace != null ) {
            stackTraceTag = stackTraceTag.append("<").append(MonitorXMLTags.STACKTRACE_ELEMENT).append(">").append(stackTrace).append("</").append(MonitorXMLTags.STACKTRACE_ELEMENT).append(">").append("\n"); //$NON-NLS-2$//$NON-NLS-3$
            return stackTraceTag;
        }
        stackTraceTag = stackTraceTag.append("<").append(MonitorXMLTags.STACKTRACE_ELEMENT).append("/>").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return stackTraceTag;    
        
    }
    
}
