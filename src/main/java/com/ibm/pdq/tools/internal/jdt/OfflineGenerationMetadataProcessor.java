package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.runtime.internal.db.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.db.SqlParameterInfo;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.exception.GenerationException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *         Utility class to process XML data information passed by the user and populate 
 *         the ClassInfo, MethodInfo and MetaDataInfo objects for use with offline generation
 */

public class OfflineGenerationMetadataProcessor {

    // XML file element definitions
    public static final String rootName__ = "metadata";

    public static final String statementName__ = "statement";

    // Columns
    public static final String columnsElementName__ = "columns";

    public static final String columnElementName__ = "column";

    // Parameters
    public static final String parametersElementName__ = "parameters";

    public static final String parameterElementName__ = "parameter";

    public static final String label__ = "label";

    public static final String jdbcType__ = "jdbcType";

    public static final String precision__ = "precision";

    public static final String scale__ = "scale";

    public static final String ccsid__ = "ccsid";

    public static final String tableName__ = "tableName";

    public static final String parameterMode__ = "parameterMode";

    static Map<String, Integer> parameterModeMap;
    static {
        initializeParameterModeMap();
    }

    /**
     * Maps the mode names accepted in the XML to the integer codes stored in the sql parameter
     * mode array.
     */
    static void initializeParameterModeMap() {
        parameterModeMap = new HashMap<String, Integer>();
        parameterModeMap.put("parameterModeIn", 1);
        parameterModeMap.put("parameterModeOut", 4);
        parameterModeMap.put("parameterModeInOut", 2);
        parameterModeMap.put("parameterModeUnknown", 0);
    }

    public DocumentBuilderFactory documentBuilderFactory_;

    public ClassInfo classInfo_;

    public Document document_;

    private Properties properties_;

    /**
     * Constructor for metadata input from an xml file.
     * Set up ClassInfo and MethodInfo objects with metadata read from XML file.
     * 
     * @param metadataFileName
     * @param classInfo 
     * @param generationProperties
     * 
     */
    public OfflineGenerationMetadataProcessor(String metadataFileName,
            ClassInfo classInfo, Properties generationProperties) {
        // classInfo_ must already list the methods that the statement elements refer to by
        // signature.
        classInfo_ = classInfo;
        // initialize XML library
        createDocumentBuilderFactoryInstance();
        properties_ = generationProperties;
        try {
            DocumentBuilder builder = documentBuilderFactory_
                    .newDocumentBuilder();
            // The file is read fully into a DOM here. All later processing works on document_
            // only.
            document_ = builder.parse(new FileInputStream(metadataFileName));

        } catch (ParserConfigurationException e) {
            // TODO: NLS
            throw new GenerationException("XML file processing resolved in error "
                    + e.getMessage(), e, null, null);
        } catch (IOException e) {
            // TODO: NLS
            throw new GenerationException("XML file processing resolved in error "+
                    e.getMessage(), e, null, null);
        } catch (SAXException e) {
            // TODO: NLS
            throw new GenerationException("XML file processing resolved in error "
                    + e.getMessage(), e, null, null);
        }
    }

    /**
     * Defines the beginning of the process of reading MetaData from XML source file.
     * 
     */
    public void processXmlInformation() {
        // Post condition: All information required for artifact generation has
        // been set.
        setInformationForStaticArtifacts();
        NodeList childNodes = document_.getChildNodes();
        int childNodeLength = childNodes.getLength();
        Node documentRoot = null;
        // The loop stops at the first top-level node named metadata. Any later node of that name
        // is ignored.
        for (int childNodeIndex = 0; 
             childNodeIndex < childNodeLength && documentRoot == null; 
             childNodeIndex++) {
            Node node = childNodes.item(childNodeIndex);
            // The factory is namespace aware, so getLocalName returns the unprefixed element name.
            // Text, comment and processing-instruction nodes give null here and are passed over.
            if (node != null && rootName__.equals(node.getLocalName())) {
                documentRoot = node;
            }
        }
        // A document whose top-level element has another local name is rejected before any method
        // is touched.
        if (documentRoot == null) {
            // TODO: NLS
            throw new GenerationException(
                    "Invalid xml file or no metadata element", null, null, null);
        }
        NodeList statementNodes = documentRoot.getChildNodes();
        int statementNodesChildCount = statementNodes.getLength();
        List<MethodInfo> listOfMethods = classInfo_.getListOfMethods();
        for (int loopEntity = 0; loopEntity < statementNodesChildCount;
             loopEntity++) {
            Node statementNode = statementNodes.item(loopEntity);
            processStatementElement(listOfMethods, statementNode);
        }
        // Post condition: All meta data information required for artifact
        // generation has been set.
        validateInformation(listOfMethods);
    }

    /**
     * Validate that all required information has been defined.
     * Checks for ResultSetMetaData and ParameterMetaData
     * 
     * @param listOfMethods
     * 
     */
    private void validateInformation(List<MethodInfo> listOfMethods) {
        // Validate that all required information has been defined
        ParameterInfoArray paramterInfo = null;
        int sqlParameterCount = 0;
        for(MethodInfo methodInfo:listOfMethods) {
            TypeInfo returnType = methodInfo.getReturnType();
            if(methodInfo.getSqlStatementType() == SqlStatementType.QUERY) {
                // check for ResultSetMetaData missing
                if(returnType.getBaseType().getJavaType() != JavaType.JDBCRESULTSET 
                   && methodInfo.getResultMetaDataInfo() == null) {
                    throw new GenerationException("Invalid ResultSetMetaData ",null, null , methodInfo);
                }
            }
            // The count of SQL parameters comes from the method's ParameterInfoArray. The XML
            // parameter list is checked against that count.
            sqlParameterCount = 0;
            if((paramterInfo = methodInfo.getParameterInfoArray()) != null) {
                List<SqlParameterInfo> sqlParameterArray = paramterInfo.getSqlParameterInfo();
                if (sqlParameterArray != null) {
                    sqlParameterCount = sqlParameterArray.size();
                }
            }
            // check for ParameterMetaData missing or error in parameters
            MetaDataInfo parameterMetaData = methodInfo.getParameterMetaDataInfo();
            // When the count is zero, parameter metadata is not required and is not checked.
            if (sqlParameterCount > 0 ) {
                // The parameters block must list exactly as many parameter elements as the
                // statement has SQL parameters. For example, two markers need two parameter
                // elements.
                if (parameterMetaData == null || parameterMetaData.getColumnCount() != sqlParameterCount) {
                    throw new GenerationException("Invalid ParameterMetaData during offline generation",null, null , methodInfo);
                }
            }
        }
    }

    /**
     * Set information about static artifacts
     */
    private void setInformationForStaticArtifacts() {
        // TODO: Check compile does the same. Might want a single, shared
        // constant somewhere rather than duplicating the string.
        classInfo_.setCollectionName(
                (properties_.get("collection") != null)?(String)(properties_.get("collection")):"NULLID");
        String rootPackageName = (String) properties_.get("rootPkgName");
        if (rootPackageName == null) {
            // TODO: The 127 should be a constant somewhere
            int maxRootPkgLen = 127;
            rootPackageName = classInfo_.getTypeName();

            // A rootPkgName property is used as given. Only the type-name fallback is cut to its
            // first 127 characters. For example, a 200-character name keeps characters 0 to 126.
            if (rootPackageName.length() > maxRootPkgLen) {
                rootPackageName = rootPackageName
                        .substring(0, maxRootPkgLen);
            }
        }

        classInfo_.setRootPkgName(rootPackageName);
        // The time is in milliseconds since the epoch and is taken once per processing run.
        classInfo_.setTimeStamp(System.currentTimeMillis()); // Set the
        // current system
        // time in ms
    }

    /**
     * Calculate the number of nodes
     * 
     * @param columns
     * @param nodeName
     */
    private int calculateNumberOfNodes(NodeList columns, String nodeName) {
        int columnCount = 0;
        // Count nodes
        for (int index = 0; index < columns.getLength(); index++) {
            Node columnNode = columns.item(index);
            // Only direct children whose qualified name equals nodeName are counted. The result
            // becomes the metadata array length.
            if (nodeName.equals(columnNode.getNodeName())) {
                columnCount++;
            }
        }
        return columnCount;
    }

    /**
     * Create a document builder factory to read XML document passed as input
     */
    private void createDocumentBuilderFactoryInstance() {
        // The factory is created once per instance. It is reused if it is already set.
        if (documentBuilderFactory_ == null) {
            documentBuilderFactory_ = DocumentBuilderFactory.newInstance();
            // Namespace awareness has to stay on. Without it getLocalName returns null for every
            // element, and neither the metadata root nor any statement would ever be found.
            documentBuilderFactory_.setNamespaceAware(true);
            // Coalescing merges CDATA sections into the surrounding text. getTextContent on a
            // child element then gives one string however the value was written.
            documentBuilderFactory_.setCoalescing(true);
            // Keep external entities and DTDs out of parsed metadata files
            try {
                // These features stop the parser from expanding external entities or fetching an
                // external DTD while reading the metadata file.
                documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                documentBuilderFactory_.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
        }
    }

    /**
     * Obtain column positioned by columnIndex and initialize metadata 
     * associated with it.
     * 
     * @param columnElement
     * @param resultSetMetadataInfo
     * @param columnIndex
     * 
     */
    private void processColumn(Node columnElement, MetaDataInfo resultSetMetadataInfo, int columnIndex) {
        NodeList childNodes = columnElement.getChildNodes();
        for(int index =0; index < childNodes.getLength() ; index++) {
            Node childNode = childNodes.item(index);
            String childNodeName = childNode.getNodeName();
            if(label__.equals(childNodeName)) {
                String labelString = childNode.getTextContent();
                if (null != labelString) {
                    // Labels are stored in lower case, so names that differ only in case end up
                    // the same.
                    resultSetMetadataInfo.getFieldNames()[columnIndex] = labelString.toLowerCase();
                }
            } else if (jdbcType__.equals(childNodeName)) {
                String jdbcTypeString = childNode.getTextContent();
                if (null != jdbcTypeString) {
                    resultSetMetadataInfo.getSqlType()[columnIndex] = PDQDB2Types.mapSqlTypeNameToDriverType(jdbcTypeString);
                }
            } else if (precision__.equals(childNodeName)) {
                String precisionString = childNode.getTextContent();
                if (null != precisionString) {
                    // Precision, scale and ccsid text goes straight to Integer.parseInt.
                    // Surrounding whitespace or a non-number throws NumberFormatException, which
                    // is not converted to a GenerationException here.
                    resultSetMetadataInfo.getSqlPrecision()[columnIndex] = Integer.parseInt(precisionString);
                }
            } else if (scale__.equals(childNodeName)) {
                String scaleString = childNode.getTextContent();
                if (null != scaleString) {
                    resultSetMetadataInfo.getSqlScale()[columnIndex] = Integer.parseInt(scaleString);
                }
            } else if (ccsid__.equals(childNodeName)) {
                String ccsidString = childNode.getTextContent();
                if (null != ccsidString) {
                    resultSetMetadataInfo.getSqlCcsid()[columnIndex] = Integer.parseInt(ccsidString);
                }
            } else if (tableName__.equals(childNodeName)) {
                String tableNameString = childNode.getTextContent();
                if (null != tableNameString) {
                    resultSetMetadataInfo.getTableNames()[columnIndex] = tableNameString.toLowerCase();
                }
            }
        }
    }

    /**
     * Process xml document and extract out and save metadata information.
     * Sets up metadata in MethodInfo object.
     * 
     * @param statementNode
     * @param methodInfo
     * 
     */
    private void processMetaDataInformation(Node statementNode,  MethodInfo methodInfo) {
        NodeList childNodes = statementNode.getChildNodes();
        for(int index =0; index < childNodes.getLength(); index++) {
            Node childNode = childNodes.item(index);
            String childNodeName = childNode.getNodeName();
            if (columnsElementName__.equals(childNodeName)) {
                processResultSetMetadata(childNode, methodInfo);
            } else if (parametersElementName__.equals(childNodeName)) {
                processParameterMetadata(childNode, methodInfo);
            }
        }
    }

    /**
     * Process parameter node and save metadata information.
     *  
     * @param parameterNode
     * @param parameterMetadataInfo
     * 
     */
    private void processParameter(Node parameterNode, MetaDataInfo parameterMetadataInfo, int columnIndex) {
        NodeList childNodes = parameterNode.getChildNodes();
        for (int index =0; index < childNodes.getLength(); index++) {
            Node childNode = childNodes.item(index);
            String childNodeName = childNode.getNodeName();
            if(jdbcType__.equals(childNodeName)) {
                String jdbcTypeString = childNode.getTextContent();
                if (null != jdbcTypeString) {
                    parameterMetadataInfo.getSqlType()[columnIndex] = PDQDB2Types.mapSqlTypeNameToDriverType(jdbcTypeString);
                }
            } else if (precision__.equals(childNodeName)) {
                String precisionString = childNode.getTextContent();
                if (null != precisionString) {
                    parameterMetadataInfo.getSqlPrecision()[columnIndex] = Integer.parseInt(precisionString);
                }
            } else if (scale__.equals(childNodeName)) {
                String scaleString = childNode.getTextContent();
                if (null != scaleString) {
                    parameterMetadataInfo.getSqlScale()[columnIndex] = Integer.parseInt(scaleString);
                }
            } else if(parameterMode__.equals(childNodeName)) {
                String parameterModeString = childNode.getTextContent();
                if (null != parameterModeString) {
                    // Only the mode text is trimmed before lookup. The allowed values are the four
                    // keys of parameterModeMap.
                    parameterMetadataInfo.getSqlParmMode()[columnIndex] = parameterModeMap.get(parameterModeString.trim());
                }
            }
        }
    }

    /**
     * initialize parameter metadata information obtained from XML file 
     * into a MethodInfo object after parameters have been read.
     *
     * @param parametersNode
     * @param methodInfo
     * 
     */
    private void processParameterMetadata(Node parametersNode, MethodInfo methodInfo) {
        NodeList childNodes = parametersNode.getChildNodes();
        // check if metadata has been initialized
        MetaDataInfo parameterMetadataInfo = methodInfo.getParameterMetaDataInfo();
        // When a MethodInfo already has parameter metadata, for example from an earlier parameters
        // block or statement for the same method, it is reused at its existing size. A later block
        // then overwrites entries from index 0 and must not list more parameters than that size.
        if(parameterMetadataInfo == null) {
            // The array is sized from the count of parameter elements only. Whitespace text
            // between elements is not counted. For example, three parameter elements with
            // indentation give a size of 3, even though the NodeList may hold 7 nodes.
            parameterMetadataInfo = new MetaDataInfo(calculateNumberOfNodes(childNodes, parameterElementName__));
            methodInfo.setParameterMetaDataInfo(parameterMetadataInfo);
        }
        int nodeIndex = 0;
        for(int index=0; index < childNodes.getLength(); index++) {
            Node childNode = childNodes.item(index);
            String childNodeName = childNode.getNodeName();
            if(parameterElementName__.equals(childNodeName)) {
                // nodeIndex advances only for parameter elements, so the position in the file
                // decides which parameter slot each entry fills.
                processParameter(childNode, parameterMetadataInfo, nodeIndex);
                nodeIndex++;
            }
        }
    }

    /**
     * initialize result metadata information obtained from XML file into a MethodInfo object 
     * after columns have been read.
     * 
     * @param columnsElement
     * @param methodInfo
     * 
     */
    private void processResultSetMetadata (Node columnsElement, MethodInfo methodInfo) {
        NodeList childNodes = columnsElement.getChildNodes();
        // check if metadata has been initialized
        MetaDataInfo resultSetMetadataInfo = methodInfo.getResultMetaDataInfo();
        // The same reuse rule applies to result columns. The first columns block fixes the array
        // size, and later blocks overwrite from column 0.
        if (resultSetMetadataInfo == null) {
            resultSetMetadataInfo = new MetaDataInfo(calculateNumberOfNodes (childNodes, columnElementName__));
            methodInfo.setResultMetaDataInfo(resultSetMetadataInfo);
        }
        int nodeIndex = 0;
        for(int index=0; index < childNodes.getLength(); index++) {
            Node childNode = childNodes.item(index);
            String childNodeName = childNode.getNodeName();
            if(columnElementName__.equals(childNodeName)) {
                // Columns fill slots in document order, matching the order of columns in the
                // result.
                processColumn(childNode, resultSetMetadataInfo, nodeIndex);
                nodeIndex++;
            }
        }
    }

    /**
     * Process individual statement element node for metadata
     * 
     * @param methods
     * @param statementNode
     */
    private void processStatementElement(List<MethodInfo> methods, Node statementNode) {
        // Statements are matched by local name, so a namespace prefix on the statement element is
        // allowed. Columns, parameters and their children are matched by getNodeName, which
        // includes any prefix, so those must be written unprefixed.
        String statementNodeName = statementNode.getLocalName();
        if (statementNodeName != null && 
            statementNodeName.equals(statementName__)) {
            NamedNodeMap attributes = statementNode.getAttributes();
            Node methodName = attributes.getNamedItem("method"); 
            // Every statement element is expected to carry a method attribute. When the signature
            // matches no MethodInfo, the statement is skipped without error.
            MethodInfo methodInfo = XmlProcessor.parseMethodSignature(methods,methodName.getNodeValue());
            if (methodInfo != null) {
                processMetaDataInformation(statementNode, methodInfo);
            }
        }
    }
}
