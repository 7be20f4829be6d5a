package com.ibm.pdq.runtime.internal.db;
import com.ibm.pdq.runtime.internal.StaticProfileConstants;
import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StaticProfileCaptureHelper
{

    private XmlFileHelper xmlOutputFileHelper_;
    private XmlFileHelper xmlInputFileHelper_;

    // This HashMap maps the SqlStatementKey to a SqlStatementInfo object.  It contains
    // an entry for each SQL statement in the static profile.
    //
    private Map<SqlStatementKey, SqlStatementInfo> SqlStatementInfoMap_ = new HashMap<SqlStatementKey, SqlStatementInfo>();

    private int sqlIndex_ = 0; // used for new captured element ordinal position
    public int nonParameterizeSqlCount_ = 0; // this is the count of non parameterized sql loaded from the input file
    int baseIncrementsCount_;    

    public int nonCapturedNonParameterizeSqlCount_ = 0; // this is the count of non parameterized sql which are not captured during this profiling exercise


    // Maps special register vector values to their special register value ids
    private Map<String, Integer> srValueMap_ = Collections.synchronizedMap(new HashMap<String, Integer>());

       
    // Resolved states cached for the connection execution handler.
    public ConnectionExecutionHandler.CachedResolvedStates currentStates_;


    /**
     * Initialize the SqlStatementInfo map with all the statements
     * of the given xml file, including trace and incremental information.
     * 
     * @param connExecHandler the connectionHandler object used for capturing trace info 
     * @param xmlFileHelper xmlfilehelper object representing the input xml file
     * @param executionMode execution mode of the profiling exercise
     * @param baseIncrements element holding the incremental statements, or null
     * @throws SQLException
     */
    private void initializeSqlStatementKeyListAndInfoMap(ConnectionExecutionHandler connExecHandler, 
                                                         XmlFileHelper xmlFileHelper, 
                                                         Short executionMode, 
                                                         Element baseIncrements) throws SQLException
    {
        boolean storeStmtElementAddr = false;
        boolean storeIncrmtElementAddr = false;

        // The statement element is kept for later updates only when the file being read is also
        // the file this helper writes, either because input and output are the same helper or
        // because the given helper is the output one.
        if ((xmlOutputFileHelper_ == xmlInputFileHelper_) || (xmlOutputFileHelper_ == xmlFileHelper))
            storeStmtElementAddr = true;

        // When an increments element is given, the matching increment element is stored on the
        // statement info in place of the statement element, since it is set after it further down.
        if (baseIncrements != null) 
            storeIncrmtElementAddr = true;


        SqlStatementKey stmtKey = null;
        NodeList statementSetNodelist = null;
        String cursorName = null;


        // Map from statement id to the ordinal position of its incremental element
        HashMap<Integer, Integer> baseIncrementsIDs = new HashMap<Integer, Integer>(); 
        NodeList stmtIncrements = null;

        // currentStates_ must be set before this method runs; the dynamic replacement flag is read
        // once and applied to every statement in the file.
        boolean dynReplace = currentStates_.getEnableDynamicSQLReplacement();


        // SR values
        // put the values read from the <specialRegValuesSet> tag under the <origin> tag into the map
        synchronized(srValueMap_){
            NodeList originList = xmlFileHelper.getRootElement().getElementsByTagName("origin");
            if(null != originList && originList.getLength() > 0) {
                Element originInfo = (Element)originList.item(0);

                // get the nodelist with all the SR values from the input file
                Element specialRegSet = (Element) originInfo.getElementsByTagName("specialRegValuesSet").item(0);
                if(null != specialRegSet) {
                    Element specialRegValueElem = null;
                    String srValue = null;

                    NodeList specialRegValList = specialRegSet.getElementsByTagName("specialRegValue");
                    for(int i = 0; i < specialRegValList.getLength(); i++){
                        specialRegValueElem = (Element) specialRegValList.item(i);
                        srValue = specialRegValueElem.getAttribute("specialRegisterVectorValue");
                        // The id attribute must be a decimal integer. A missing or empty id makes
                        // parseInt throw NumberFormatException and stops the whole load.
                        int srValueId = Integer.parseInt(specialRegValueElem.getAttribute("specialRegValueId"));                        
                        srValueMap_.put(srValue, srValueId);
                    }
                }
            }
        }

        // Without an increments element, baseIncrementsIDs stays empty and stmtIncrements stays
        // null. The containsKey check below then never matches, so stmtIncrements is never read.
        if (baseIncrements != null) {
            // Build baseIncrementsIDs, which is a hashmap from a statement ID to the 
            // ordinal position of the given statement in the incremental section of
            // the PQC
            stmtIncrements = baseIncrements.getElementsByTagName("sqlIncrements");
            baseIncrementsIDs = getBaseIncrements(stmtIncrements);
            // This counts the distinct statement ids in the increments section, not the number of
            // sqlIncrements elements.
            baseIncrementsCount_= baseIncrementsIDs.size();
        }

        // Obtain statement parent elements (<statementSet>)
        statementSetNodelist = xmlFileHelper.getRootElement().getElementsByTagName("statementSet");
        if(null != statementSetNodelist  && statementSetNodelist.getLength() > 0){
            Element captureRecord = getCaptureRecord();

            // The lastSqlIndex attribute is used to track the ordinal position of the last statement.
            String lastSqlIndex = captureRecord.getAttribute("lastSqlIndex");
            if ((null != lastSqlIndex) && (lastSqlIndex.length() > 0)) {
                // New captured statements continue numbering after the last ordinal stored in the
                // file rather than restarting at zero.
                sqlIndex_ = Integer.parseInt(lastSqlIndex);
            }

            // The nonParameterizedSqlCount attribute is used to track the total number of Non-ParameterizedSql calls.
            String nonParameterizedSqlCount = captureRecord.getAttribute("nonParameterizedSqlCount");
            // The not-captured counter and its attribute are reset only when the file records
            // nonParameterizedSqlCount. Otherwise both keep their previous values.
            if ((null != nonParameterizedSqlCount) && (nonParameterizedSqlCount.length() > 0)) {
                nonParameterizeSqlCount_ = Integer.parseInt(nonParameterizedSqlCount);

                // We are initializing the HashMap.  So no non-parameterizedSQL have been captured this iteration.
                nonCapturedNonParameterizeSqlCount_ = 0;
                captureRecord.setAttribute("nonCapturedNonParameterSqlCount", String.valueOf(nonCapturedNonParameterizeSqlCount_));
            }

            // Initialize some temporary variables for all statements
            Element statementSetElement = null;
            Element packageElement = null;
            String pkgName = null;
            String conToken = null;
            // sqlCount runs across all statementSet elements, so ordinal positions are unique
            // within the file, not within each package.
            int sqlCount = 0;

            for (int k = 0; k < statementSetNodelist.getLength(); k++) {
                statementSetElement = (Element)statementSetNodelist.item(k);

                // Using the package elements attributes, obtain and then remember the name and consistency token
                packageElement = (Element)statementSetElement.getElementsByTagName("package").item(0);
                pkgName = packageElement.getAttribute("name");
                conToken = packageElement.getAttribute("consistencyToken");


                NodeList nodelist = statementSetElement.getElementsByTagName("statement");
                if(null != nodelist  && nodelist.getLength() > 0 ){

                    for (int i = 0; i < nodelist.getLength(); i++) {                        

                        // ==>Obtain the key used to uniquely identify the statement.
                        Element stmtElement = (Element)nodelist.item(i);
                        // The key has any cursor name replaced by the referenced query value read
                        // from the XML. Statements that differ only in that name therefore share a
                        // key.
                        stmtKey = SqlStatementKey.generateStmtKey(stmtElement).getSqlStatementKeyWithSQLCursorNameReplacedByReferencedQueryValueReadFromXML();

                        // Create the SqlStatementInfo Object
                        SqlStatementInfo stmtInfo = new SqlStatementInfo();
                        // Only store the statement element when the file is the output file of this helper.
                        if(storeStmtElementAddr)
                            stmtInfo.setOutputStatementOrIncrementElement(stmtElement);

                        // Every statement must have a prepareSql child, and its text becomes the
                        // SQL string.
                        stmtInfo.setSqlString(stmtElement.getElementsByTagName("prepareSql").item(0).getTextContent());

                        // ==> Obtain the attributes of the statement type.
                        Element stmtType = (Element)stmtElement.getElementsByTagName("statementType").item(0);
                        if(stmtType.hasAttribute("isSETUsedAfterConnectionInit")){
                            stmtInfo.setIsSETUsedAfterConnectionInit();
                        }

                        // get the statementAttributes tag.
                        Element statementAttributes = (Element)stmtElement.getElementsByTagName("statementAttributes").item(0);
                        
                        // maxRowsInvoked is set when either attribute is present, even if neither
                        // value passes isValueSet and no row limit is stored.
                        if(statementAttributes.hasAttribute("maxRows") || statementAttributes.hasAttribute("incrementalMaxRows")){
                            // set the maxRowsInvoked flag true
                            stmtInfo.setMaxRowsInvoked(true);

                            // get the value of incremental max rows and max rows and set it in stmtInfo.
                            String maxRowsValue = null;
                            if(statementAttributes.hasAttribute("incrementalMaxRows")){
                                maxRowsValue = statementAttributes.getAttribute("incrementalMaxRows");

                                if(StaticProfileConstants.isValueSet(maxRowsValue)){
                                    stmtInfo.setMaxRowsIncrementalValue(Integer.parseInt(maxRowsValue));
                                }
                            }
                            if(statementAttributes.hasAttribute("maxRows")){
                                maxRowsValue = statementAttributes.getAttribute("maxRows");
                                if(StaticProfileConstants.isValueSet(maxRowsValue)){
                                    stmtInfo.setMaxRowsValue(Integer.parseInt(maxRowsValue));
                                }
                            }
                        }

                        // A missing isBindable attribute reads as an empty string, which does not
                        // equal "false". Such a statement then qualifies only in execution mode 8.
                        String isBindable = statementAttributes.getAttribute("isBindable");

                        // Check whether the sql is eligible for the dynamic sql replacement.
                        boolean sqlIsEligableForDynamicSqlReplacement = dynReplace
                                && (isBindable.equalsIgnoreCase("false") || (executionMode.shortValue() == 8))
                                && !stmtKey.areAutoGenKeysRequested();

                        // Get the processed SQL from the xml file and store the value in SqlStatementInfo object.
                        String processedSql = XmlFileHelper.getElementTextValue(stmtElement, "processedSql", null);
                        if (null != processedSql){
                            stmtInfo.setProcessedSQL(processedSql, sqlIsEligableForDynamicSqlReplacement);
                        }


                        // ==>Add the metadata correlator.  This includes the pkgname, consistency token, and statement id.
                        String id = stmtElement.getAttribute("id");
                        stmtInfo.setMetadataCorrelator(pkgName, conToken, id);

                        // Integer.valueOf throws NumberFormatException when id is not numeric, so
                        // a statement without an id cannot be loaded.
                        stmtInfo.setStmtId(Integer.valueOf(id));

                        // ==> Handle the incremental trace info
                        NodeList baseDefTraces = null;
                        NodeList baseExeTraces = null;

                        String specialRegValueId = null;
                        // See if there are any captured incremental statements with the same ID as the current statement
                        // If so, collect from it the trace information
                        if (baseIncrementsIDs.containsKey(Integer.parseInt(id))) {
                            int baseIncrementsOrdinalPos = baseIncrementsIDs.get(Integer.parseInt(id));                                
                            baseDefTraces = ((Element)stmtIncrements.item(baseIncrementsOrdinalPos)).getElementsByTagName("defTrace");
                            baseExeTraces = ((Element)stmtIncrements.item(baseIncrementsOrdinalPos)).getElementsByTagName("exeTrace");

                            //Store the incremental statement attributes to sqlStatementInfo
                            if(((Element)stmtIncrements.item(baseIncrementsOrdinalPos)).hasAttribute("incrementalSpecialRegValuesUsed")){
                                specialRegValueId = ((Element)stmtIncrements.item(baseIncrementsOrdinalPos)).getAttribute("incrementalSpecialRegValuesUsed");                                                
                            }                            

                            // Ids from the increment element are added first. The statement's own
                            // incremental ids are appended below, and both sets are merged by
                            // uniquify.
                            if(null != specialRegValueId && specialRegValueId.length() > 0){
                                stmtInfo.addToIncrementalSRId(specialRegValueId);                                
                            }


                            stmtInfo.setBaseIncrementsOrdinalPos_(baseIncrementsOrdinalPos);

                            // The increment element replaces the statement element stored above,
                            // so later output updates go to the increments section.
                            if(storeIncrmtElementAddr)
                                stmtInfo.setOutputStatementOrIncrementElement((Element)stmtIncrements.item(baseIncrementsOrdinalPos));
                        }

                        // Check for the attribute which contains the incremental special register value ids
                        if(statementAttributes.hasAttribute("incrementalSpecialRegValuesUsed")){
                            specialRegValueId = statementAttributes.getAttribute("incrementalSpecialRegValuesUsed");                        	                               
                            if(null != specialRegValueId && specialRegValueId.length() > 0){
                                stmtInfo.addToIncrementalSRId(specialRegValueId);
                            }                             
                        }

                        // Merging can repeat ids. For example "3,1" from the increment and "1"
                        // from the statement collapse to "1,3".
                        if(null != stmtInfo.getIncrementalSRIds()){
                            stmtInfo.setIncrementalSRIds(uniquify(stmtInfo.getIncrementalSRIds()));
                        }

                        // Check for the attribute which contains the special register value ids
                        if(statementAttributes.hasAttribute("specialRegValuesUsed")){
                            specialRegValueId = statementAttributes.getAttribute("specialRegValuesUsed");
                            if(null != specialRegValueId && specialRegValueId.length() > 0){
                                stmtInfo.setSRIds(specialRegValueId);
                            }
                        }

                        // Add named parameter info and create a Map to hold named parameter as keys & ordinal position
                        // as values. E.g A1-[1,2,3] A2-[1] etc.
                        NodeList paramList = ((Element)nodelist.item(i)).getElementsByTagName("parameter");                

                        if ((null != paramList) && (paramList.getLength() > 0)) {
                            // columnName would contain named parameters
                            String markerName = ((Element)paramList.item(0)).getAttribute("columnName"); 
                            HashMap<String, ArrayList<Integer>> paramInfo = null;

                            // Skip the named parameter map if markerName is null, blank or its first char is a digit.
                            if ((null != markerName) && (markerName.length() != 0) && !Character.isDigit(markerName.charAt(0))) {
                                paramInfo = createNamedParameterInfoMap(paramList);

                                stmtInfo.setNamedParamInfoMap(paramInfo);

                            }

                        }


                        // ==>
                        // ==> Handle the trace at this particular iteration.
                        // ==> Get the trace defn trace list and create a structure to hold the hash value of each trace
                        //     in the list.  This makes it faster to check if a newly discovered trace is already in 
                        //     the existing trace list.
                        ArrayList<Integer> hashCodeList = null;
                        // Trace hash codes are built only when a traceInfo child exists. The
                        // definition and execution lists are each optional within it.
                        Element traceInfo = (Element)((Element)nodelist.item(i)).getElementsByTagName("traceInfo").item(0);
                        if (null != traceInfo) {                            
                            Element defTrace = (Element)((Element)nodelist.item(i)).getElementsByTagName("sqlDefinitionStackTraces").item(0);
                            if (null != defTrace) {
                                NodeList defTraceList = defTrace.getElementsByTagName("trace");

                                // ==> Add the trace from the current run to the hash code list 
                                hashCodeList = createHashCodeList(connExecHandler, defTraceList, baseDefTraces);
                                stmtInfo.setDefTraceHashcodeList(hashCodeList);
                            }         


                            Element exeTrace = (Element)((Element)nodelist.item(i)).getElementsByTagName("sqlExecutionStackTraces").item(0);
                            if (null != exeTrace) {
                                NodeList exeTraceList = exeTrace.getElementsByTagName("trace");

                                hashCodeList = createHashCodeList(connExecHandler, exeTraceList, baseExeTraces);
                                stmtInfo.setExeTraceHashcodeList(hashCodeList);
                            }
                        }

                        // Get max stmt execution time
                        Element stmtExecTimeEle =(Element)stmtElement.getElementsByTagName("maxStmtExecutionTime").item(0);
                        if (null != stmtExecTimeEle){
                            String tempStr = stmtExecTimeEle.getTextContent();
                            stmtInfo.setStmtExecutionTime(Long.parseLong(tempStr));
                        }

                        // Store the stmtElement batch count and execution time into the stmtInfo object.                            
                        Element stmtBatchCountEle =(Element)stmtElement.getElementsByTagName("maxBatchCount").item(0);
                        // A maxBatchCount element requires a batchExecutionTime element as well.
                        // Without it, batchExecEle is null and reading its text throws.
                        if (null != stmtBatchCountEle){
                            String tempStr = stmtBatchCountEle.getTextContent();
                            stmtInfo.setBatchCount(Integer.parseInt(tempStr));

                            Element batchExecEle = (Element)stmtElement.getElementsByTagName("batchExecutionTime").item(0);
                            tempStr = batchExecEle.getTextContent();
                            stmtInfo.setBatchExecutionTime(Long.parseLong(tempStr));
                        }                            

                        // The ordinal is the statement's position counted across all statement
                        // sets of this file, starting at 0.
                        updateOrdinalPosition(stmtInfo, sqlCount);                            

                        // set the capturedStmtFlag
                        stmtInfo.setStatementInfoCaptured(true);

                        // Store the newly constructed sqlkey with SQLstatementINfoMap;
                        SqlStatementInfoMap_.put(stmtKey, stmtInfo);                           

                        // ==> Handle any cursor names. 
                        cursorName = statementAttributes.getAttribute("cursorName");
                        // A missing cursorName attribute reads as empty and adds nothing.
                        if (cursorName != null && cursorName.length() > 0)
                            addCursorNameToSqlStmtInfoMap(stmtKey, cursorName);

                        sqlCount++;    


                    }//for loop for statements

                }


            }//for loop for statementsets
        }

    }

    /**
     * Private utility method take a comma separated srId list
     * and return the sorted, uniquified string.
     *
     * @param specialRegValueId comma separated ids
     * @return the uniquified ids
     */
    private String uniquify(String specialRegValueId){
        String[] tokens = specialRegValueId.split(",");
        String unique = "";

        Arrays.sort(tokens);

        for(int i = 0; i < tokens.length ; i++){
            // After sorting, equal tokens are adjacent, so comparing with the previous token
            // removes every duplicate.
            if(i > 0 && tokens[i].equals(tokens[i-1])){
                //do nothing
            }
            else{
                if(unique.length() > 0){
                    unique = unique+","+tokens[i];
                }
                else{
                    unique = tokens[i];
                }
            }

        }
        return unique;
    }


    /**
     * Utility method to create an in memory Hash Map of the named parameter markers
     * from the input list of parameters.
     * 
     * The columnName attribute is used as the key and the one based ordinal positions
     * of each parameter marker are stored in a list as the value.
     *
     * @param paramList
     * @return
     */
    private HashMap<String, ArrayList<Integer>> createNamedParameterInfoMap(NodeList paramList) {

        HashMap<String, ArrayList<Integer>> info = new HashMap<String, ArrayList<Integer>>(); 
        for (int i = 0; i < paramList.getLength(); i++) {

            String paramName = ((Element)paramList.item(i)).getAttribute("columnName");
            ArrayList<Integer> a;
            if (info.containsKey(paramName)) {
                a = (ArrayList<Integer>) info.get(paramName);
                // ordinal positions of named parameters are one based
                a.add(i + 1);
                // The list is changed in place, so putting it back leaves the map unchanged.
                info.put(paramName, a);
            } else {
                a = new ArrayList<Integer>();
                a.add(i + 1);
                info.put(paramName, a);
            }
        }
        return info;
    }


    /**
     * Utility method to create an empty 'package' child element of
     * the given statementSet element and assign it a new consistency token.
     * 
     * @param statementSetElement the statementSet element
     */
    private void createPkgLevelElements(Element statementSetElement){

        // The element is created in the output document, so it can only be appended to a
        // statementSet of that document.
        Element pckgElem = xmlOutputFileHelper_.getXmlDocument().createElement("package");
        String prefix = "";

        pckgElem.setAttribute("name", "");
        pckgElem.setAttribute("isBindable", "true");
        pckgElem.setAttribute("version", prefix);
        pckgElem.setAttribute("collection", prefix);
        pckgElem.setAttribute("bindOptions", prefix);
        // add it back to statementSetelement
        statementSetElement.appendChild(pckgElem);
        // set the consistency token.
        XmlFileHelper.assignNewConsistencyTokenAndSetGreatestSectionNumberUsed( statementSetElement,  0 );
        return;



    }


    /**
     * Create table XML elements for the metadata of either a result set or a parameter set.
     */
    protected void createMetaDataElements(Element stmtElem, Object metaDataObj, String topElementName, String lowerElementName, int resultSetConcurrency, HashMap<String, int[]> markerMap) {
        
        ColumnMetaData metaData = (ColumnMetaData) metaDataObj;
        String[] sqlNames = metaData.sqlNames;
        String[] sqlLabels = metaData.sqlLabels;
        boolean[] nullables = metaData.nullables;
        int[] sqlTypes = metaData.sqlTypes;
        int[] sqlPrecisions = metaData.sqlPrecisions;
        int[] sqlScales = metaData.sqlScales;
        int[] sqlCcsids = metaData.sqlCcsids;
        long[] sqlLengths = metaData.sqlLengths;
        short[] sqlxParmmodes = metaData.sqlxParmmodes;
        boolean[] isArray = metaData.isArray;
        int[] sqlxUpdatables = metaData.sqlxUpdatables;
        String[] sqlxRdbnams = metaData.sqlxRdbnams;
        String[] sqlxSchemas = metaData.sqlxSchemas;
        String[] sqlxBasenames = metaData.sqlxBasenames;
        String[] sqlxNames = metaData.sqlxNames;
        short[] sqlxOptlcks = metaData.sqlxOptlcks;
        short[] sqlUnnameds = metaData.sqlUnnameds;
        int columns = metaData.columns;

        createMetaDataElements(stmtElem, topElementName, lowerElementName, markerMap,
                sqlNames, sqlLabels,
                nullables,
                sqlTypes,
                sqlPrecisions,
                sqlScales,
                sqlCcsids,
                sqlLengths,
                sqlxParmmodes,
                isArray,
                sqlxUpdatables,
                sqlxRdbnams,
                sqlxSchemas,
                sqlxBasenames,
                sqlxNames,
                sqlxOptlcks,
                sqlUnnameds,
                null,
                columns);
    }

    /**
     * Builds one lowerElementName child per column under a new topElementName element, then
     * appends it to stmtElem. Every array used here must have at least columns entries. nullables,
     * isArray, sqlTypes, precisions, scales, ccsids, lengths and parameter modes are read without
     * a null check. The remaining arrays are read only when non-null and non-empty.
     */
    protected void createMetaDataElements(Element stmtElem, String topElementName, String lowerElementName,
            HashMap<String, int[]> markerMap,
            String[] sqlNames, String[] sqlLabels, boolean[] nullables, int[] sqlTypes,
            int[] sqlPrecisions, int[] sqlScales, int[] sqlCcsids, long[] sqlLengths,
            short[] sqlxParmmodes, boolean[] isArray, int[] sqlxUpdatables, String[] sqlxRdbnams,
            String[] sqlxSchemas, String[] sqlxBasenames, String[] sqlxNames, short[] sqlxOptlcks,
            short[] sqlUnnameds, short[] maxStringUnitBits, int columns) {
        Element metaDataElement = null;
        String attribValueStr = null;
        Set<String> keys = null;
        boolean toContinue = true;

        Element topElement = xmlOutputFileHelper_.getXmlDocument().createElement(topElementName);

        for (int i=0; i < columns; i++) {

            metaDataElement = xmlOutputFileHelper_.getXmlDocument().createElement(lowerElementName);

            attribValueStr = (sqlNames != null && sqlNames[i] != null) ? sqlNames[i] : null;
            // Parameter names are adjusted; result columns keep their names unchanged.
            if (lowerElementName.equals("parameter")) {
                // If the parameter name is a number, then prepend a "p" to it.
                if (attribValueStr != null && attribValueStr.matches("\\d+")) {
                    attribValueStr = "p" + attribValueStr;
                }

                // Check the named parameter map for the column name of named parameter
                // using the one based ordinal position
                if (markerMap != null) {
                    keys = markerMap.keySet();
                    toContinue = true;
                    for (Iterator j = keys.iterator(); j.hasNext() && toContinue; ) {
                        String key = (String)j.next();
                        int[] pos = (int[])markerMap.get(key);
                        for (int k = 0; k < pos.length; k++) {
                            if (pos[k] == (i+1)) {
                                // get the parametername that matched the ordinal position
                                attribValueStr = key;
                                toContinue = false;
                                break;
                            }
                        }
                    }
                }
            }
            setAttributeIfNotNull("columnName", metaDataElement, attribValueStr);

            if (sqlLabels != null && sqlLabels[i] != null){
                attribValueStr = sqlLabels[i];
            }else{
                attribValueStr =  null;
            }

            setAttributeIfNotNull("columnLabel", metaDataElement, attribValueStr);

            // nullable is written only when false, so a missing attribute means the column is
            // nullable.
            if (!nullables[i])
                setAttribute("nullable", metaDataElement, "false");

            // Zero values are omitted, so a type, precision, scale, ccsid, length or mode of 0
            // cannot be told apart from an absent value. The short mode widens to the int
            // overload.
            setAttributeIfNonZero("db2type", metaDataElement, sqlTypes[i]);
            setAttributeIfNonZero("precision", metaDataElement, sqlPrecisions[i]);
            setAttributeIfNonZero("scale", metaDataElement, sqlScales[i]);
            setAttributeIfNonZero("ccsid", metaDataElement, sqlCcsids[i]);	
            setAttributeIfNonZero("length", metaDataElement, sqlLengths[i]);
            setAttributeIfNonZero("parameterMode", metaDataElement, sqlxParmmodes[i]);

            if (isArray[i])
                setAttribute("isArray", metaDataElement, "true");
            
            if (sqlxUpdatables != null && sqlxUpdatables.length > 0)
                setAttributeIfNonZero("updatable", metaDataElement, sqlxUpdatables[i]);
            if (sqlxRdbnams != null && sqlxRdbnams.length > 0)
                setAttributeIfNotNullOrEmpty("databaseName", metaDataElement, sqlxRdbnams[i]);
            if (sqlxSchemas != null && sqlxSchemas.length > 0)
                setAttributeIfNotNullOrEmpty("databaseSchema", metaDataElement, sqlxSchemas[i]);
            if (sqlxBasenames != null && sqlxBasenames.length > 0)
                setAttributeIfNotNullOrEmpty("tableName", metaDataElement, sqlxBasenames[i]);
            if (sqlxNames != null && sqlxNames.length > 0)
                setAttributeIfNotNullOrEmpty("columnNameX", metaDataElement, sqlxNames[i]);
            if (sqlxOptlcks != null && sqlxOptlcks.length > 0)
                setAttributeIfNonZero("optimisticLock", metaDataElement, sqlxOptlcks[i]);
            // unnamedColumn and maxStringUnitBits are written only for nonzero entries.
            if (sqlUnnameds != null && sqlUnnameds.length > 0) {
                if (sqlUnnameds[i] != 0) {
                    setAttribute("unnamedColumn", metaDataElement, sqlUnnameds[i] + "");
                }
            }
            if (maxStringUnitBits != null && maxStringUnitBits.length > 0) {
                if (maxStringUnitBits[i] != 0) {
                    setAttribute("maxStringUnitBits", metaDataElement, maxStringUnitBits[i] + "");
                }
            }

            topElement.appendChild(metaDataElement);
        }
        stmtElem.appendChild(topElement);
    }


    /**
     * Attribute setting utility methods.
     */
    private void setAttributeIfNotNull(String xmlTagName, Element metaDataElement, String attribValueStr){
        if(null != attribValueStr){
            metaDataElement.setAttribute(xmlTagName,attribValueStr);
        }
    }
    private void setAttributeIfNotNullOrEmpty(String xmlTagName, Element metaDataElement, String attribValueStr){
        if((null != attribValueStr)&&(!"".equals(attribValueStr))){
            metaDataElement.setAttribute(xmlTagName,attribValueStr);
        }
    }
    private void setAttribute(String xmlTagName, Element metaDataElement, String attribValueStr){
        metaDataElement.setAttribute(xmlTagName,attribValueStr);
    }
    private void setAttributeIfNonZero(String xmlTagName, Element metaDataElement, int attribValueInt){
        if(attribValueInt != 0){
            metaDataElement.setAttribute(xmlTagName,attribValueInt+"");
        }
    }

    private void setAttributeIfNonZero(String xmlTagName, Element metaDataElement, long attribValueInt){
        if(attribValueInt != 0){
            metaDataElement.setAttribute(xmlTagName,attribValueInt+"");
        }
    }

    /**
     * Take a trace and derive a hashcode for that trace and add the hashcode and the trace to the stmtInfo if the    
     * hashcode is different from the hashcodes of all the traces added so far.
     * Helps in faster comparison for better capture performance.
     * 
     * 
     * @param newTrace two dimensional array containing the stack trace
     * @param stmtInfo statement info to add the trace to
     * */
    public void captureDefinitionTrace(String[][] newTrace, SqlStatementInfo stmtInfo)
    throws SQLException{

        if(null != newTrace){

            int code = createHashCode(newTrace);

            ArrayList<Integer> traceList = stmtInfo.getDefTraceHashcodeList();

            // Add the new trace if the trace list is null or it does not already contain the new trace.                    
            if (null != traceList){
                if (!traceList.contains(code)) {
                    traceList.add(code);
                    stmtInfo.addDefTrace(newTrace);
                }
            }
            else{
                traceList = new ArrayList<Integer>();
                traceList.add(code);
                stmtInfo.addDefTrace(newTrace);
                stmtInfo.setDefTraceHashcodeList(traceList);
            }
        }
    }

    /**
     * Builds a string holding each trace entry as six double-quoted, space separated fields, one entry per line.
     * 
     * @param newTrace two dimensional array containing the stack trace
     * */
    private String createTraceString(String[][] newTrace){
        String traceValue= "";
        for(int i=0;i<newTrace.length;i++){

            traceValue = traceValue 
            + "\""+newTrace[i][0]+"\" "
            + "\""+newTrace[i][1]+"\" "
            + "\""+newTrace[i][2]+"\" "
            + "\""+newTrace[i][3]+"\" "
            + "\""+newTrace[i][4]+"\" "
            + "\""+newTrace[i][5]+"\"" + "\n";
        }
        return traceValue;
    }
}
