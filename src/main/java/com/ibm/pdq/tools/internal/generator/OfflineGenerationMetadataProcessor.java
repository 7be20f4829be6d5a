package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.metadata.ParameterInfoArray;
import com.ibm.pdq.runtime.internal.metadata.SqlParameterInfo;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.statement.JavaType;
import com.ibm.pdq.runtime.statement.SqlStatementType;
import com.ibm.pdq.tools.internal.PDQDB2Types;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MetaDataInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;
import com.ibm.pdq.tools.internal.generator.metadata.TypeInfo;
import com.ibm.pdq.tools.internal.optionsProcessing.ArtifactOptionsSet;
import com.ibm.pdq.tools.internal.optionsProcessing.PossibleArgs;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ParameterMetaData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The OfflineGenerationMetadataProcessor class processes an XML metadata file.
 * 
 * 1. processParameter: processes a parameter of the SQL statement. 
 * 2. processColumn: processes a result column of the SQL statement. 
 * 3. calculateNumberOfNodes: counts the nodes in the XML file 
 * that hold information about a column/parameter.
 * 
 */
public class OfflineGenerationMetadataProcessor{
	
		/** root name */
		public static final String rootName__ = "metadata";
		
		/** statement name */
		public static final String statementName__ = "statement";
		
		/** columns element name */
		public static final String columnsElementName__ = "columns";
		
		/** column element name */
		public static final String columnElementName__ = "column";
		
		/** parameters element name */
		public static final String parametersElementName__ = "parameters";
		
		/** parameter element name */
		public static final String parameterElementName__ = "parameter";
		
		/** label */
		public static final String label__ = "label";
		
		/** jdbcType */
		public static final String jdbcType__ = "jdbcType";
		
		/** precision */
		public static final String precision__ = "precision";
		/** scale */
		public static final String scale__ = "scale";
		/** ccsid */
		public static final String ccsid__ = "ccsid";
		/** table name */
		public static final String tableName__ = "tableName";
		
		public static final String parameterMode__ = "parameterMode";
		
		/**
		 * Maps each parameterMode element text to its java.sql.ParameterMetaData constant. A text
		 * not in this map yields null from get, and unboxing that null into the mode array throws
		 * a NullPointerException.
		 */
		static Map<String,Integer>  parameterModeMap;
		
		/**
		 * The initializeParameterModeMap method creates a java.sql.ParameterMetaData parameterMode map.
		 */
		static void initializeParameterModeMap(){
			parameterModeMap = new HashMap<String,Integer>();
			parameterModeMap.put("parameterModeIn", ParameterMetaData.parameterModeIn);
			parameterModeMap.put("parameterModeOut", ParameterMetaData.parameterModeOut);
			parameterModeMap.put("parameterModeInOut", ParameterMetaData.parameterModeInOut);
			parameterModeMap.put("parameterModeUnknown", ParameterMetaData.parameterModeUnknown);
		}
		
		static{
			// Runs once at class load, so the map is filled before any instance reads it.
			initializeParameterModeMap();
		}
		
		/** DocumentBuilderFactory instance */
		public DocumentBuilderFactory documentBuilderFactory_;
				
		/** classInfo_ that receives the metadata */
		public ClassInfo classInfo_ = null;
		
		/** reference to the parsed XML document */
		public Document document_ = null;
		

		/** artifactOptionsSet */
		private ArtifactOptionsSet artifactOptionsSet_ = null;
		
		/**
		 * 
		 * The OfflineGenerationMetadataProcessor constructor builds a DOM for the supplied XML file.
		 * <ul>
		 * <li>Set the classInfo and artifactOptionsSet into class variables.</li>
		 * <li>Create a DocumentBuilderFactory.</li>
		 * <li>Builds the DOM for the xml file.</li>
		 * </ul>
		 * 
		 * @param inputFileName
		 * Name of the XML file.
		 * @param classInfo
		 * The ClassInfo object that receives the metadata.
		 * @param artifactOptionsSet
		 * The ArtifactOptionsSet object with the generation options.
		 */
		public OfflineGenerationMetadataProcessor(String inputFileName, ClassInfo classInfo, ArtifactOptionsSet artifactOptionsSet ) {
			super();
			classInfo_ = classInfo;
			// The factory has to exist before the try block below asks it for a DocumentBuilder.
			createDocumentBuilderFactoryInstance();
			artifactOptionsSet_ = artifactOptionsSet;
			
			try {
				// Any failure to configure, read or parse the file surfaces as a generation
				// exception. Each exception type carries its own code, 10198, 10199 or 10200.
				DocumentBuilder documentBuilder = documentBuilderFactory_.newDocumentBuilder();
				//parse the xml file
				document_ = documentBuilder.parse(new FileInputStream(inputFileName));
			} catch (ParserConfigurationException e) {
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_XML_FILE"),
						e, 10198 , null, null);  	
			} catch (IOException e) {
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_XML_FILE"),
						e, 10199 , null, null);  
			} catch (SAXException e) {
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_XML_FILE"),
						e, 10200 , null, null);  
			}
		}
		
		/**
		 * The processXmlInformation method fills the ClassInfo object from the parsed XML document.
		 * <ul>
		 * <li>setInformationForStaticArtifacts</li>
		 * <li>processStatementElement for each child of the root node</li>
		 * <li>validateInformation</li>
		 * </ul>
		 * 
		 * 
		 */
		public void processXmlInformation(){
			// This step has no dependency on the XML and runs before the root element is checked.
			// The ClassInfo gets its collection, package name and timestamp even when the file is
			// later rejected.
			setInformationForStaticArtifacts();
		
			NodeList rootNodeList = document_.getChildNodes();
			Node rootXmlNode = null;
			//find the tag for the xml
			for (int i = 0, len = rootNodeList.getLength(); i < len && rootXmlNode == null; i++) {
				Node node = rootNodeList.item(i);
				if (node != null && rootName__.equals(node.getLocalName())) {
					rootXmlNode = node;
				}
			}
		
			if(rootXmlNode != null){
				//retrieve the children of the xml node
				NodeList rootInfoNodes = rootXmlNode.getChildNodes();
				int rootInfoNodesLen = rootInfoNodes.getLength();
				
				List<MethodInfo> listOfMethods = classInfo_.getListOfMethods();
				
				
				// Every child of the root is handed on, including whitespace text nodes.
				// processStatementElement ignores anything that is not a "statement" element.
				for ( int rootNodesCount = 0; rootNodesCount < rootInfoNodesLen; rootNodesCount++){
					Node rootInfoNode = rootInfoNodes.item(rootNodesCount);
					processStatementElement(listOfMethods, rootInfoNode);
				}
				// Validation runs only after all statements are read, because one method's
				// metadata can come from any statement element.
				validateInformation(listOfMethods);
				} else {
					// XML file does not have rootname
					throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_INV_XML"), 
							null, 10201 , null, null);  
				}	
			}
		
		
		/**
		 * 
		 * The validateInformation method validates if the ResultSetMetaData and ParameterMetaData for each statement is
		 * not empty.
		 * 
		 * @param listOfMethods
		 * 			The MethodInfo objects to validate.
		 */
		private void validateInformation(List<MethodInfo> listOfMethods){
			
			ParameterInfoArray paramterInfo = null;
			int sqlParameterCount = 0;
			// sqlParameterCount is reset for each method. A method without SQL parameters
			// therefore skips the parameter-metadata checks.
			for (MethodInfo methodInfo :listOfMethods){
				sqlParameterCount = 0;
				TypeInfo returnType = methodInfo.getReturnType();
				
				
				if (SqlStatementType.isSELECTorVALUES(methodInfo.getSqlStatementType())){
					
					// Does a check to verify that the generated result set is a java.sql.ResultSet and MetaDataInfo is NOT null
					if ((returnType.getBaseType().getJavaType() != JavaType.JDBCRESULTSET) && 
							(methodInfo.getResultMetaDataInfo() == null)){
						throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_INV_RSMD"),
							null, 10202, null, methodInfo);
					}
				}
				// Does a check to verify that ParameterMetaDataInfo is not null if the parameters are available
				// in the ParameterInfoArray
				if ((paramterInfo = methodInfo.getParameterInfoArray()) != null 
						&& 
						(paramterInfo.getSqlParameterInfo() != null)) {
					
						sqlParameterCount = paramterInfo.getSqlParameterInfo().size();
					}
					
				MetaDataInfo parameterMetaData = methodInfo.getParameterMetaDataInfo();
				if (sqlParameterCount > 0) {
					if (parameterMetaData == null) {
					
						throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_NULL_PMD"),
							null, 10203 , null, methodInfo);
					}
					
					// Does a check to verify that the ParameterInfoArray and ParameterMetaData are same
					if (parameterMetaData.getColumnCount() != sqlParameterCount ){
						throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_INV_PMD", parameterMetaData.getColumnCount() , sqlParameterCount),
							null, 10503, null, methodInfo);
						
					}
				}
			
			}
		}
		
		
		/**
		 * 
		 * The setInformationForStaticArtifacts method gets the collectionName, rootPkgName, timeStamp, and packageVersion
		 * and puts them into the classInfo object.
		 * 
		 */
		private void setInformationForStaticArtifacts(){
		
			String collectionName = artifactOptionsSet_.getOptionOrArtifactSingleValue(PossibleArgs.COLLECTION);
			classInfo_.setCollectionName(collectionName);
	
			String rootPkgName = artifactOptionsSet_.getOptionOrArtifactSingleValue(PossibleArgs.ROOT_PKG_NAME);
			if (rootPkgName == null)
			{
				// Without an explicit root package name, the class type name is used, cut to its
				// first 127 characters. A 130-character name keeps characters 0 to 126.
				int maxRootPkgLen = 127;
				rootPkgName = classInfo_.getTypeName();
				if (rootPkgName.length() > maxRootPkgLen)
					rootPkgName = rootPkgName.substring(0, maxRootPkgLen);
			}
			classInfo_.setRootPkgName(rootPkgName);
		
			// The same timestamp is stored and also passed to setPackageVersion, so both see one
			// value.
			long timeStamp = System.currentTimeMillis();
			classInfo_.setTimeStamp(timeStamp);
		
		
			String packageVersion = artifactOptionsSet_.getOptionOrArtifactSingleValue(PossibleArgs.PACKAGE_VERSION);
			classInfo_.setPackageVersion(packageVersion, timeStamp);
		}

		
		/**
		 * The calculateNumberOfNodes method returns the number of nodes with the given name in a NodeList.
		 * 
		 * @param nodeList
		 * 			The NodeList to calculate the number of nodes in this NodeList.
		 * @param nodeName
		 * 			The node name.
		 * 
		 * @return
		 * 			The number of nodes in the NodeList.
		 */
		
		private int calculateNumberOfNodes(NodeList nodeList, String nodeName ) {
			
			int numberOfNodes = 0;
			for (int iterator = 0; iterator < nodeList.getLength(); iterator++ ) {
				Node columnNode = nodeList.item(iterator);
				// This matches on getNodeName, so prefixed elements such as "x:column" are not
				// counted. The processing loops match the same way, which keeps the array size and
				// the indexes in step.
				if ( nodeName.equals(columnNode.getNodeName())) {
					
					numberOfNodes++;
				}
				
			}
			return numberOfNodes;
		}

		/**
		 * The createDocumentBuilderFactoryInstance method creates a DocumentBuilderFactory instance.
		 * 
		 */
		private void createDocumentBuilderFactoryInstance(){
			if (documentBuilderFactory_ == null){
				documentBuilderFactory_ = DocumentBuilderFactory.newInstance();
				// Namespace awareness is required because processXmlInformation and
				// processStatementElement match on getLocalName, which is null without it.
				documentBuilderFactory_.setNamespaceAware(true);
				// Coalescing merges CDATA into the surrounding text, so getTextContent returns one
				// string per element.
				documentBuilderFactory_.setCoalescing(true);
				try {
					// External entities and external DTD loading are turned off, so parsing reads
					// only the given file.
					documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-general-entities", false);
					documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					documentBuilderFactory_.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (ParserConfigurationException e) {
					// the parser does not support these features; its defaults stay in effect
				}
			}
			
		}
		
		/**
		 * 
		 * The processColumn method processes the information for the <column></column> tag.
		 * 
		 * @param rootInfoNode
		 * 							Node representation of the <column></column> tag
		 * @param resultSetMetadataInfo
		 * 							MetaDataInfo for the Node.
		 * 
		 * @param parameterCount
		 * 							Index of the column in the MetaDataInfo
		 */
		private void processColumn(Node rootInfoNode, MetaDataInfo resultSetMetadataInfo, int parameterCount){
			// Child elements are matched by name and their order does not matter. Unknown children
			// are ignored. A repeated child overwrites the earlier value at the same index.
			NodeList columnNodeList = rootInfoNode.getChildNodes();
		
			for (int columnCounter = 0; columnCounter < columnNodeList.getLength(); columnCounter++ ){
				Node columnNode = columnNodeList.item(columnCounter);
			
				String columnNodeName = columnNode.getNodeName();
				if (label__.equals(columnNodeName)){		
					String labelString = columnNode.getTextContent();
					if (null != labelString){
						// Labels and table names are stored in lower case.
						String labelStringLowerCase = labelString.toLowerCase();
						resultSetMetadataInfo.getFieldNames()[parameterCount] = labelStringLowerCase;							
					}
			}
			else if (jdbcType__.equals(columnNodeName)){
				String jdbcTypeString = columnNode.getTextContent();
				if (null != jdbcTypeString){
					resultSetMetadataInfo.getSqlTypeForStorageInImplOrXml()[parameterCount] = PDQDB2Types.mapSqlTypeNameToDriverType(jdbcTypeString);
				}
			}
			
			else if (precision__.equals(columnNodeName)){
				String precisionString = columnNode.getTextContent();
				if (null != precisionString) {
					// Integer.parseInt throws NumberFormatException if the text is not an integer,
					// including when it is surrounded by whitespace. Only parameterMode is
					// trimmed.
					resultSetMetadataInfo.getSqlPrecision()[parameterCount] = Integer.parseInt(precisionString);
				}
			}
			else if (scale__.equals(columnNodeName)){
				String scaleString = columnNode.getTextContent();
				if (null != scaleString) {
					resultSetMetadataInfo.getSqlScale()[parameterCount] = Integer.parseInt(scaleString);
				}
			}
			else if (ccsid__.equals(columnNodeName)){
				String ccsidString = columnNode.getTextContent();
				if (null != ccsidString) {
					resultSetMetadataInfo.getSqlCcsid()[parameterCount] = Integer.parseInt(ccsidString);
				}
			}
			else if (tableName__.equals(columnNodeName)){
				String tableNameString = columnNode.getTextContent();
				if (null != tableNameString) {
					resultSetMetadataInfo.getTableNames()[parameterCount] = (tableNameString.toLowerCase());
				}
			}
				
			
		}
	}
	
	
		
		/**
		 * 
		 * The processMetaDataInformation method processes the ResultSetMetaData and ParameterMetaData information for a SQL statement.
		 * 
		 * @param statementNode		
		 * 							The Node representation of the <statement></statement> tag.
		 * 
		 * @param methodInfo	
		 * 							The MethodInfo for the SQL statement.
		 */
		private void processMetaDataInformation(Node statementNode, MethodInfo methodInfo) {
			
		
			
			// A statement may contain both "columns" and "parameters", in either order.
			NodeList statementNodeList = statementNode.getChildNodes();
		
			// Retrieves the information from the columns tag and parameters tag.
			for (int statementChildren = 0; statementChildren < statementNodeList.getLength(); statementChildren++ ) {
				Node statementChild = statementNodeList.item(statementChildren);			
				String statementChildNodeName = statementChild.getNodeName();
				if (columnsElementName__.equals(statementChildNodeName)) {
					processResultSetMetadata(statementChild, methodInfo);
				} else {
					if (parametersElementName__.equals(statementChildNodeName)) {
						processParameterMetadata(statementChild, methodInfo);
					}
				}
			}
					
		}
		
		
		/**
		 * Same as processColumn, but for a parameter element. It reads jdbcType, precision, scale
		 * and parameterMode, and ignores label, ccsid and tableName.
		 */
		private void processParameter(Node rootInfoNode, MetaDataInfo parameterMetadataInfo, int parameterCount){
			NodeList parametersNodeList = rootInfoNode.getChildNodes();
		
			for (int columnCounter = 0; columnCounter < parametersNodeList.getLength(); columnCounter++ ){
				Node parameterNode = parametersNodeList.item(columnCounter);
				String parameterNodeName = parameterNode.getNodeName();
				
				if (jdbcType__.equals(parameterNodeName)){
					String jdbcTypeString = parameterNode.getTextContent();
					if (null != jdbcTypeString){
						parameterMetadataInfo.getSqlTypeForStorageInImplOrXml()[parameterCount] = PDQDB2Types.mapSqlTypeNameToDriverType(jdbcTypeString);
					}
				}
				
				else if (precision__.equals(parameterNodeName)){
					String precisionString = parameterNode.getTextContent();
					if (null != precisionString) {
						parameterMetadataInfo.getSqlPrecision()[parameterCount] = Integer.parseInt(precisionString);
					}
				}
				else if (scale__.equals(parameterNodeName)){
					String scaleString = parameterNode.getTextContent();
					if (null != scaleString) {
						parameterMetadataInfo.getSqlScale()[parameterCount] = Integer.parseInt(scaleString);
					}
				} else if (parameterMode__.equals(parameterNodeName)){
					String parameterModeString = parameterNode.getTextContent();
					if (null != parameterModeString) {
						// The mode text is trimmed before lookup. Any other text gives null, and
						// the unboxing throws a NullPointerException.
						parameterMetadataInfo.getSqlParmMode()[parameterCount] = parameterModeMap.get(parameterModeString.trim());
					}
				}
					
				
			}
		}
		
		private void processParameterMetadata(Node statementChild, MethodInfo methodInfo){
			NodeList parametersNodeList = statementChild.getChildNodes();
			MetaDataInfo parameterMetadataInfo = methodInfo.getParameterMetaDataInfo();
			// Metadata that already exists is reused instead of replaced. If a second "parameters"
			// element has more entries than the first, the array index overflows.
			if(parameterMetadataInfo == null){
				parameterMetadataInfo = new MetaDataInfo(calculateNumberOfNodes(parametersNodeList, parameterElementName__));
				methodInfo.setParameterMetaDataInfo(parameterMetadataInfo);
			}	
			int parameterCount = 0;
			for (int statementChildrenNode = 0; statementChildrenNode < parametersNodeList.getLength(); statementChildrenNode++ ) {
				Node statementChildNode = parametersNodeList.item(statementChildrenNode);
				
				String statementChildNodeName = statementChildNode.getNodeName();
				
				if (parameterElementName__.equals(statementChildNodeName)) {
					// The index counts only parameter elements, so whitespace nodes between them
					// do not shift positions.
					processParameter(statementChildNode, parameterMetadataInfo, parameterCount++);
				}
			}
		}
		
		private void processResultSetMetadata(Node statementChild, MethodInfo methodInfo){
			NodeList columnNodeList = statementChild.getChildNodes();
			MetaDataInfo resultSetMetadataInfo = methodInfo.getResultMetaDataInfo();
			// As with parameters, the first "columns" element decides the array size. Later ones
			// write into the same arrays.
			if(resultSetMetadataInfo == null){
				resultSetMetadataInfo = new MetaDataInfo(calculateNumberOfNodes(columnNodeList, columnElementName__));
				methodInfo.setResultMetaDataInfo(resultSetMetadataInfo);
			}
			// Processes the <column></column> tag
			int columnCounter = 0;
			for (int statementChildrenNode = 0; statementChildrenNode < columnNodeList.getLength(); statementChildrenNode++ ) {
				Node statementChildNode = columnNodeList.item(statementChildrenNode);
			
				String statementChildNodeName = statementChildNode.getNodeName();
			
				if (columnElementName__.equals(statementChildNodeName)) {
					processColumn(statementChildNode, resultSetMetadataInfo, columnCounter++);
				}
			}
		}
		
		
		/**
		 * The processStatementElement method process the <statement></statement> tags for a SQL statement.
		 * 
		 * @param methodList
		 * 							List<MethodInfo> instance containing all the SQL statements.
		 * @param statementNode
		 * 							The Node representation of the <statement></statement> tags.
		 */
		private void processStatementElement(List<MethodInfo> methodList, Node statementNode) {
			String statementNodeName = statementNode.getLocalName();
				
			if (statementNodeName != null && statementNodeName.equals(statementName__)) {		
				//look up the method matching the signature in the "method" attribute
				NamedNodeMap namedNodeMap = statementNode.getAttributes();
				Node methodNode = namedNodeMap.getNamedItem("method");
				
				// Every statement element needs a "method" attribute, or methodNode is null here.
				// A signature that matches no method is skipped silently.
				MethodInfo methodInfo = XmlProcessor.parseMethodSignature(methodList, methodNode.getNodeValue());
				if (methodInfo != null) {
					processMetaDataInformation(statementNode, methodInfo);
				}
			}																	
		}
}
