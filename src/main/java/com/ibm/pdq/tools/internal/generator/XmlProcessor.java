/*
 * Reads an object-relational mapping XML file and applies what it finds to the method and bean
 * metadata of a ClassInfo, returning nothing. The constructor records the file's path and
 * modification time and parses the file into a DOM that every other method reads, so
 * processXmlInformation can run only after construction. For each named-native-query element, the
 * name attribute's method signature is matched to an interface method. That method may then get
 * its SQL replaced (with a warning when different SQL is overwritten) and its cursor hints
 * applied, and each of its output beans gains extra properties derived from the column mappings in
 * entity elements. Malformed files, XPath evaluation or signatures raise generation exceptions,
 * each with its own code.
 */
package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.exception.WarningFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.runtime.internal.xml.XmlTags;
import com.ibm.pdq.tools.internal.generator.metadata.BeanInformation;
import com.ibm.pdq.tools.internal.generator.metadata.BeanPropertyInformation;
import com.ibm.pdq.tools.internal.generator.metadata.ClassInfo;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Only the DOM and XPath APIs are used here, and no handler callback is overridden.
 */
class XmlProcessor extends DefaultHandler
{
    /**
     * Created once, on first use, by createDocumentBuilderFactoryInstance, which the constructor
     * calls before parsing.
     */
    public DocumentBuilderFactory documentBuilderFactory_;

    /**
     * Supplies the interface methods that XML signatures are matched against, and receives the XML
     * file's origin details.
     */
    public ClassInfo classInfo_;

    /**
     * The parsed XML, shared by the query processing and the entity lookups; it is set only when
     * the constructor's parse succeeds.
     */
    public Document document_;
    
    /**
     * Passed to the warning factory when XML SQL replaces different interface SQL.
     */
    public GeneratorImpl generatorImpl_;

    // Tag strings

    public static final String STR_ROOT = "entity-mappings";//$NON-NLS-1$

    public static final String STR_NAMED_QUERY = "named-native-query"; //node name //$NON-NLS-1$

    public static final String STR_HINT = "hint"; //used to find attributes //$NON-NLS-1$

    public static final String STR_QUERY = "query"; //text string //$NON-NLS-1$

    public static final String STR_NAME = "name"; //attribute value for methodName //$NON-NLS-1$
    
    public static final String STR_ENTITY = "entity"; //$NON-NLS-1$
    
    public static final String STR_TABLE  = "table"; //$NON-NLS-1$
    
    public static final String STR_SCHEMA = "schema"; //$NON-NLS-1$
    
    public static final String STR_COLUMN = "column"; //$NON-NLS-1$
    
    public static final String STR_CLASS  = "class";  //$NON-NLS-1$
    
    public static final String STR_GENERATED = "generated-value"; //$NON-NLS-1$
    
    public static final String STR_ID = "id"; //$NON-NLS-1$
    
    public static final String STR_BASIC = "basic"; //$NON-NLS-1$

    public static final String STR_ATTRIBUTES = "attributes";  //$NON-NLS-1$
    
    public static final String STR_ATTRIBUTE_OVERRIDE = "attribute-override"; //$NON-NLS-1$

    // Namespace-unaware paths
   
    public static final String NO_NS_PATH_ENTITY_MAPPINGS = "./" + STR_ROOT; //$NON-NLS-1$
    
    /**
     * An XPath union that selects named-native-query elements placed directly under the root as
     * well as those nested one level down inside entity elements.
     */
    public static final String NO_NS_PATH_NAMED_NATIVE_QUERIES = "./" + STR_NAMED_QUERY + " | ./" + STR_ENTITY + "/" +STR_NAMED_QUERY ; //$NON-NLS-1$ //$NON-NLS-2$
    
    public static final String NO_NS_PATH_NAME_ATTRIBUTE = "./@" + STR_NAME; //$NON-NLS-1$
    
    /**
     * Selects the text nodes of the query child. Because the factory coalesces CDATA into text,
     * the SQL arrives as one string.
     */
    public static final String NO_NS_PATH_QUERY_TEXT = "./" + STR_QUERY + "/" + "text()"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final String NO_NS_PATH_HINTS = "./" + STR_HINT; //$NON-NLS-1$

    // Constructors

    public XmlProcessor(String xmlFileName, ClassInfo classInfo, GeneratorImpl generatorImpl)
    {
    	// Both references are stored before parsing, because the file origin details are written
    	// into classInfo_ inside the try block.
    	this.classInfo_ = classInfo;
    	this.generatorImpl_ = generatorImpl;
        // The factory must exist before newDocumentBuilder is called on the next lines.
        createDocumentBuilderFactoryInstance();
        DocumentBuilder db;
        try 
        {
            db = documentBuilderFactory_.newDocumentBuilder();
            File file = new File(xmlFileName);
            // The absolute path and modification time are recorded before the file is opened. For
            // a missing file, lastModified returns 0, and the FileInputStream on the next lines
            // then throws an IOException, reported as code 10205.
            classInfo_.getOriginInfo().setAbsolutePathToXmlFile(file.getAbsolutePath());
            classInfo_.getOriginInfo().setLastModificationDateOfXmlFile(file.lastModified());
            FileInputStream fs = new FileInputStream(xmlFileName);
            // The DOM is kept in document_ for processXmlInformation and for the entity lookups in
            // the column-mapping methods.
            document_ = db.parse(fs);
        } 
        catch (ParserConfigurationException e)
        {
            // Each checked exception is wrapped in the same message but with its own code: 10204
            // for parser configuration, 10205 for I/O and 10206 for malformed XML.
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_FILE"), e, 10204, null, null);
        }  
        catch (IOException e) 
        {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_FILE"), e, 10205, null, null);
        } 
        catch (SAXException e) 
        {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_FILE"), e, 10206, null, null);
        }  
    }

    /**
     * Processes the xml information. The found information is then directly acted upon.
     * So, no information is returned
     */
    public void processXmlInformation()
    {   
        // A single XPath object is created per call and handed down to every named-native-query
        // and hint evaluation.
        XPath xPath =  XPathFactory.newInstance().newXPath();
        try 
        {
            // Evaluated against the document node, so this selects the root element only when it
            // is named entity-mappings. Any other root yields null and raises error 10207.
            Node entityMappingsNode = (Node)xPath.evaluate(
                    NO_NS_PATH_ENTITY_MAPPINGS,
                    document_,
                    XPathConstants.NODE);

            if (entityMappingsNode == null) 
            {
                throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_NOENT"), null, 10207, null, null);
            }

            // Get all named-native-query elements, as children of
            // the entity-mapping element or nested inside entity elements

            NodeList namedNativeQueryNodes = (NodeList) xPath.evaluate(
            	                NO_NS_PATH_NAMED_NATIVE_QUERIES,
                                entityMappingsNode,
                                XPathConstants.NODESET);

            // Each selected query element is handled independently, in document order. A bad
            // signature in any one of them throws and stops the remaining ones.
            if (null != namedNativeQueryNodes) 
            {
                // Process each named-native-query element
                for (int i=0; i<namedNativeQueryNodes.getLength(); i++) 
                {
                    processNamedNativeQueryAttributes(namedNativeQueryNodes.item(i), xPath);
                }
            }
        }
        catch (XPathExpressionException ex)
        {
        	throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_FILE"), ex, 10357, null, null);        	
        }
    }

    /**
     * An xpathExpressionException could be thrown, if the XML file wasn't valid.
     * 
     * @param namedNativeQueryNode
     * @param xPath
     */
    private void processNamedNativeQueryAttributes(Node namedNativeQueryNode, XPath xPath) 
    {
    	try{
    		// The name attribute holds a signature such as com.x.MyData#getAll(int), which
    		// parseMethodSignature validates and resolves to an interface method.
    		String methodAndPackageName = xPath.evaluate(NO_NS_PATH_NAME_ATTRIBUTE, namedNativeQueryNode);
            if (null == methodAndPackageName) 
            {
                //name attribute is required - skip this one if missing
                return;
            }
            //Find the matching method name from the list of methods
            List<MethodInfo> methods = classInfo_.getListOfMethods();
            // This throws for a malformed signature, and returns null when no interface method has
            // that exact name and parameter list.
            MethodInfo methodInfo = parseMethodSignature(methods, methodAndPackageName);
                 
            if(methodInfo != null)
            {
                // Column mappings are applied to the matched method's output beans before any SQL
                // or hints are considered. The returned value is not used, because the bean
                // information is updated in place.
                processColumnAnnotationInformation(methodInfo);
            }
            
            // A well-formed signature that names no interface method is skipped silently, so
            // neither its SQL nor its hints are applied.
            if (methodInfo == null) 
            {
            	return;
            } 
            // The full signature from the XML, class part included, is stored as the query name.
            methodInfo.setNamedNativeQueryName(methodAndPackageName);
            // If there is a query, use it as the sql
            String newMethodInfoSql = xPath.evaluate("./" + STR_QUERY, namedNativeQueryNode, XPathConstants.NODE) != null //$NON-NLS-1$
                    ? xPath.evaluate(NO_NS_PATH_QUERY_TEXT, namedNativeQueryNode) : null;
            
            // The SQL is replaced only when a query child element exists. A query element with no
            // text yields an empty string, and that still replaces the interface SQL.
            if (null != newMethodInfoSql) 
            {
            	// The check must run before setSql, because it compares against the SQL the method
            	// had before this XML was applied.
            	checkForXmlSQLOverriddingInterfaceSQLAndWarn(methodInfo, methodAndPackageName, newMethodInfoSql);
            	methodInfo.setSql(newMethodInfoSql);
            	methodInfo.setUsesNamedNativeQuerySql(true);
            } 
            
            // Only direct hint children of this query element are selected. Each hint is expected
            // to carry name and value attributes.
            NodeList hintNodes = (NodeList)xPath.evaluate(
                    NO_NS_PATH_HINTS,
                    namedNativeQueryNode,
                    XPathConstants.NODESET);

            if (null != hintNodes) 
            {
                //process each hint
                for (int i=0; i<hintNodes.getLength(); i++) 
                {
                    processHint(methodInfo,hintNodes.item(i));
                }
            }
    	}
    	catch (XPathExpressionException ex)
        {
        	// XPath failures inside one query element are reported with code 10356, separate from
        	// the 10357 used for the top-level lookup.
        	throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_FILE"), ex, 10356, null, null);        	
        }
    }
    
    private void checkForXmlSQLOverriddingInterfaceSQLAndWarn(MethodInfo methodInfo,  String methodAndPackageName, String newMethodInfoSql)
    {
    	String previousMethodInfoSql = methodInfo.getSql();
    	// A warning is raised only when the method already has SQL and the XML SQL differs from it
    	// ignoring case. For example, select * from t versus SELECT * FROM T raises no warning. In
    	// either case the caller still overwrites the SQL.
    	if(null != previousMethodInfoSql && !previousMethodInfoSql.equalsIgnoreCase(newMethodInfoSql))
    	{
        	WarningFactory.createPureQueryWarningForGeneratorOnly(
        			com.ibm.pdq.runtime.internal.resources.Messages.getText("WARN_XML_SQL_OVERRIDING_IMPL_SQL",
        					methodAndPackageName, newMethodInfoSql, previousMethodInfoSql),
        					10298,
        					this.generatorImpl_, 
        					null,
        					methodInfo, 
        					this.getClass(),
        					"checkForXmlSQLOverriddingInterfaceSQLAndWarn (MethodInfo, String, String)");
    	}
    }
    
    /**
     * Recognises four hint names: concurrency, holdability, type and allowStaticRowsetCursors. Any
     * other name is ignored, is not recorded and sets nothing.
     */
    private void processHint(MethodInfo methodInfo,Node queryNode) 
    {
    	NamedNodeMap attributes = queryNode.getAttributes();
	    Node nameAttribute = attributes.getNamedItem(STR_NAME);
	    String name = nameAttribute.getTextContent();
	    Node valueAttribute = attributes.getNamedItem("value"); //$NON-NLS-1$
	    String value = valueAttribute.getTextContent();
	    if("concurrency".equals(name)) //$NON-NLS-1$
	    {
	    	int valueInt;
	    	try
	    	{
		    	// An unrecognised concurrency value makes XmlTags throw, and the code falls back
		    	// to ResultSet.CONCUR_READ_ONLY.
		    	valueInt = XmlTags.getConcurrencyNumber(value);
	    	}
	    	catch(DataRuntimeException e)
	    	{
	    		valueInt = ResultSet.CONCUR_READ_ONLY;
	    	}
	    	methodInfo.setCursorConcurrency(valueInt);
	    	// The raw XML value is recorded even when the numeric setting fell back to a default.
	    	methodInfo.addNamedNativeQueryHint(name, value);
	    } 
	    else if("holdability".equals(name)) //$NON-NLS-1$
	    {
	    	int valueInt;
	    	try
	    	{
	    		// The default CLOSE_CURSORS_AT_COMMIT is passed to the lookup and also used when
	    		// the lookup throws, so either path ends at the same holdability.
	    		valueInt = XmlTags.getHoldabilityNumber(value, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	    	}
	    	catch(DataRuntimeException e)
	    	{
	    		valueInt = ResultSet.CLOSE_CURSORS_AT_COMMIT;
	    	}
	    	methodInfo.setCursorHoldability(valueInt);
	    	methodInfo.addNamedNativeQueryHint(name, value);
	    } 
	    else if("type".equals(name)) //$NON-NLS-1$
	    {
	    	int valueInt;
	    	try
	    	{
	    		// An unrecognised cursor type falls back to ResultSet.TYPE_FORWARD_ONLY.
	    		valueInt = XmlTags.getCursorTypeNumber(value);
	    	}
	    	catch(DataRuntimeException e)
	    	{
	    		valueInt = ResultSet.TYPE_FORWARD_ONLY;
	    	}
	    	methodInfo.setCursorType(valueInt);
	    	methodInfo.addNamedNativeQueryHint(name, value);
	    } 
	    else if("allowStaticRowsetCursors".equals(name)) //$NON-NLS-1$
	    {
	    	// The value is parsed as a boolean, with false as the default.
	    	methodInfo.setAllowStaticRowsetCursors(XmlTags.getValueOfBoolean(value,false));
	    	methodInfo.addNamedNativeQueryHint(name, value);
	    }
    }   
    
    private void createDocumentBuilderFactoryInstance()
    {
        // The factory is built only once per instance. Later calls keep the configured factory.
        if (documentBuilderFactory_ == null)
        {
            documentBuilderFactory_ = DocumentBuilderFactory.newInstance();
            // Coalescing turns CDATA sections into text and merges adjacent text, which lets the
            // query text() path return the whole SQL.
            documentBuilderFactory_.setCoalescing(true);
            // Do not resolve external entities or DTDs
            try
            {
                // These features turn off the loading of external general entities, external
                // parameter entities and external DTDs.
                documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                documentBuilderFactory_.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            }
            catch (ParserConfigurationException e)
            {
                // parser does not support these features; keep its defaults
            }
            // XInclude processing is turned off whether or not the features above were accepted.
            documentBuilderFactory_.setXIncludeAware(false);
        }
    }
    
    /**
     * This method will parse method signature from XML and find matching MethodInfo 
     * object from list of method infos extracted from Java interface. 
     * @param methods
     * @param xmlMethodName
     * @return MethodInfo object that matches name, retuns null, if not found.
     */
    public static MethodInfo parseMethodSignature(List<MethodInfo> methods, String xmlMethodName)
    {
        // Only the ends are trimmed. Whitespace inside the signature must match the interface's
        // signature string exactly.
        xmlMethodName = xmlMethodName.trim();
 
    	// Validation order, each step with its own error code: the signature must end with ')'
    	// (10208), contain '#' (10209), have no space in the class part (10210), and have '('
    	// after the '#' (10211).
    	if (!xmlMethodName.endsWith(")"))
        {
            throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_METSIGN"), null, 10208, null, null);
        }
        // Find the '#' separating the class name from the method signature
        int index = xmlMethodName.indexOf('#');
        if (index == -1)
        {
        	throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_POUND"), null, 10209, null, null);	
        }
         
        // The class part is only checked for spaces; the method match uses just the text after
        // '#'.
        String className = xmlMethodName.substring(0, index);
        if (className.contains(" ")) { //$NON-NLS-1$

        	throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_INV_CL",className), null, 10210, null, null);
            
        }
        
        // The search starts after the '#', so a '(' inside the class part does not count.
        int paranthesis = xmlMethodName.indexOf('(', index + 1);
        
        if (paranthesis == -1)
        {	
        	throw ExceptionFactory.createGenerationExceptionForToolsOnly(com.ibm.pdq.runtime.internal.resources.Messages.getText("ERR_XML_METSIGN2"), null, 10211, null, null);
        }   
        // For com.x.MyData#getAll(int), index is 12, and this yields getAll(int), which is
        // compared as a whole string.
        String methodNameInXmlFile = xmlMethodName.substring(index+1);
         
        return matchXmlMethodNameToInterface(methods, methodNameInXmlFile);
    }    
    
    /**
     * 
     * @param node node under process 
     * @return boolean true if node is null or node is not an element else false 
     * 
     */
 private boolean ifNodeorNameisNull(Node node) {
		
		// Returns true for the out-of-range index the child loops visit: DOM item() returns null
		// once the index reaches getLength(), so those loops skip it here.
		if (node == null) {
			return true;
		}
		//Check for white space names
		else if (node.getNodeType() != Node.ELEMENT_NODE) 
		{
			// Text, comment and other non-element children, such as indentation whitespace, are
			// skipped as well.
			return true;
		}
		return false;
	}

 private static String localNameOf(Node node) {
		// The parser is not set to be namespace aware, so getLocalName gives null and the prefix
		// is stripped by hand instead. For example, orm:entity becomes entity.
		String name = node.getLocalName();
		if (name == null) {
			name = node.getNodeName();
			int colon = name.indexOf(':');
			if (colon >= 0) {
				name = name.substring(colon + 1);
			}
		}
		return name;
	}

 /**
  * This method, processes all column mapping information defined in bean level overrides. 
  *  
  * @param beanClassInteritance -List of extending class types
  * @param beanList - List of beans
  * @return Map of cases insensitive field names
  */
 private Map<String,String> getColumnOverrideMap(List<String> beanClassInteritance, NodeList beanList){
		// Stays null when no overrides are found, and compareNamesAndSetBeanInfo treats null as an
		// empty map.
		Map<String,String> overrideMap = null;
		
		// Walks the bean's class hierarchy in list order. When a property is overridden in several
		// classes, the class visited last wins, because put replaces the earlier column.
		for(int i =0;i<beanClassInteritance.size();i++)
		{
			String beanName = beanClassInteritance.get(i);
			int matchedBean = getMatchingBeanIndex(beanName,beanList);
		
			// If any class in the hierarchy has no entity element, the whole map is discarded and
			// null is returned, even if overrides were already collected.
			if(matchedBean == -1){
				return null;
			}
			
			Node bean = beanList.item(matchedBean);			
			Node namedNode = null;
			
			NodeList beanChild = bean.getChildNodes();
			// The bound includes getLength(); that last index yields null, which
			// ifNodeorNameisNull filters out.
			for(int beanChildIndex =0;beanChildIndex<=beanChild.getLength();beanChildIndex++)
			{					
				Node overrideNode = beanChild.item(beanChildIndex);	
				if(!ifNodeorNameisNull(overrideNode)){    		
					overrideNode = beanChild.item(beanChildIndex);  
					// Only attribute-override elements that carry a name attribute are used. Their
					// column children supply the column names.
					if(localNameOf(overrideNode).equals(STR_ATTRIBUTE_OVERRIDE)){    				
									
							if(overrideNode.hasAttributes()){
								NamedNodeMap overrideAtrr =  overrideNode.getAttributes();
								String propertyName = (namedNode = overrideAtrr.getNamedItem(STR_NAME))!=null?namedNode.getNodeValue():null;
								
								if(propertyName != null){
									NodeList childNodes = overrideNode.getChildNodes();
									for(int childIndex =0;childIndex<=childNodes.getLength();childIndex++)
						    		{										
										Node columnNode = childNodes.item(childIndex);
										
										if(!ifNodeorNameisNull(columnNode)){
											if(localNameOf(columnNode).equals(STR_COLUMN)){
												if(columnNode.hasAttributes()){										
													NamedNodeMap columnAtrr =  columnNode.getAttributes();									
													String columnName = (namedNode = columnAtrr.getNamedItem(STR_NAME))!=null?namedNode.getNodeValue():null;
													if(columnName != null){
														if(overrideMap == null)
														{
															overrideMap = new HashMap<String, String>();
														}
														// Both keys and values are stored in lower case. For
														// example, an override of empNo to EMP_NO is stored
														// as empno mapped to emp_no, so lookups must use
														// lower-case property names.
														overrideMap.put(propertyName.toLowerCase(),columnName.toLowerCase());
													}
												}
											}
										}
						    		}
								}
							}    								
					}
				}
			}
		}
		return overrideMap;
 }
 
 
 /**
  *  This method reads and stores column to java class field name mapping information from entity section
  *  present in orm/xml
  *  
  *  @param methodInfo  method information object where bean properties are found
  *  @return methodInfo method information updated with column to java field names mappings
  */
private MethodInfo processColumnAnnotationInformation(MethodInfo methodInfo) {
			 
		 // Each output bean is processed separately. A method with no output bean map is returned
		 // unchanged.
		 Map<String,BeanInformation> outputBeanInfoMap = methodInfo.getOutputBeanInfoMap();
		 Set<String> beanSet = outputBeanInfoMap!=null?outputBeanInfoMap.keySet():null;
		 if(beanSet != null)
		 {
			 for(String key : beanSet) {				 
				 BeanInformation outputBeanInfo = null;
				 if((outputBeanInfo = outputBeanInfoMap.get(key)) != null)
				 {
					//Will be used to check each bean
		    		Node bean, namedNode, attributeNode;
		    		
		    		//Get all entity elements 
		    		NodeList beanList = getElementsForEntityTag();
		    		
		    		//Get bean's extension hierarchy
		    		 List<String> beanClassInteritance = outputBeanInfo.getBeanInteritanceList();    		 
		    		//Get map of @Column override information in orm/xml bean to java field name mapping information 
		    		 Map<String,String> overrideMap = getColumnOverrideMap(beanClassInteritance, beanList);
		    		    		
		    		// For each class in the bean's hierarchy, the matching entity element is found
		    		// by its class attribute, and its basic and id mappings are applied to the
		    		// same output bean.
		    		for(int i =0;i<beanClassInteritance.size();i++)
		    		{
		    			String beanName = beanClassInteritance.get(i);
		    			int matchedBean = getMatchingBeanIndex(beanName,beanList);
		    			
		    			if(matchedBean == -1){
		    				// A hierarchy class with no entity element ends the whole method, so
		    				// the remaining output beans are not processed either.
		    				return null;
		    			}
		    			
		    			bean = beanList.item(matchedBean);
		    			attributeNode = null;
		    					    	                  	
		    			NodeList beanChild = bean.getChildNodes();    			
		    			Node basicOrIdNode = null;
		    			namedNode = null;
		    			
		    			// Only children named attributes are descended into. Inside them, only
		    			// basic and id elements that carry a name attribute are used.
		    			for(int beanChildIndex =0;beanChildIndex<=beanChild.getLength();beanChildIndex++)
		    			{		    			
		    				
		        			namedNode = beanChild.item(beanChildIndex);
		        			
		        			if(!ifNodeorNameisNull(namedNode)) {    		
		        				attributeNode = beanChild.item(beanChildIndex);
		        				//get basic and id annotations from attributes
		        				if(localNameOf(attributeNode).equals(STR_ATTRIBUTES)){    				
			        				
		        					NodeList properties = attributeNode.getChildNodes();
		        					for(int propertyIndex =0;propertyIndex<=properties.getLength();propertyIndex++){
		        						
		        						basicOrIdNode = properties.item(propertyIndex);
		        						if(!ifNodeorNameisNull(basicOrIdNode)){
		     
		        							if(localNameOf(basicOrIdNode).equals(STR_BASIC)|| localNameOf(basicOrIdNode).equals(STR_ID)){
		        								if(basicOrIdNode.hasAttributes()){
		        									
		        									NamedNodeMap propertyAttribute = basicOrIdNode.getAttributes();
		
		        									// The property name is lower-cased here, so later
		        									// lookups and override-map keys compare
		        									// case-insensitively.
		        									String propertyName = (namedNode = propertyAttribute.getNamedItem(STR_NAME))!=null?namedNode.getNodeValue().toLowerCase():null;
		        									
		        									//Process the column mappings of this property
		        									if(propertyName != null){
		        										// The optional table attribute is passed on to
		        										// narrow the bean property lookup, and may be null.
		        										String tableName = (namedNode = propertyAttribute.getNamedItem(STR_TABLE))!=null?namedNode.getNodeValue().toLowerCase():null;
		            									
		        										NodeList propertyChild = basicOrIdNode.getChildNodes();
		            									
			        									// Every element child of the basic or id element is
			        									// passed on, not only column elements.
			        									// compareNamesAndSetBeanInfo reads whatever name
			        									// attribute that child has.
			        									for(int propertyChildIndex =0;propertyChildIndex<=propertyChild.getLength();propertyChildIndex++)
			        									{
			        										Node columnNode = propertyChild.item(propertyChildIndex);
			        										if(!ifNodeorNameisNull(columnNode)){
			        											compareNamesAndSetBeanInfo(methodInfo,outputBeanInfo, propertyName, tableName, columnNode,overrideMap);
					        									}
			        									}
		        									}    		    						
		        								}
		        							} 
		        						}	
		        					}        		    							
		        				}
		        			}
		    			}    			
		    		}
				 }
			 }
		 }
		 return methodInfo;
}

/**
 * Chooses the column name for one mapped property. An attribute-override column takes precedence
 * over the column element's own name.
 */
private void compareNamesAndSetBeanInfo(MethodInfo methodInfo, BeanInformation outputBeanInfo, String propertyName, String tableName, Node columnNode,	Map<String, String> overrideMap) 
{	
	String 	columnNameFromOverride = null;
	if(columnNode.hasAttributes()){
		NamedNodeMap columnAttribute = columnNode.getAttributes();
		
		//Process matched pairs of java field names and database column names in bean info
		Node nameNode;
		// This is read before the bean property lookup, but it is used only if that lookup
		// succeeds.
		String columnName = (nameNode = columnAttribute.getNamedItem(STR_NAME))!=null?nameNode.getNodeValue():null;
		// The false argument is passed through to the lookup as given. A null result means the
		// bean has no such property for this name and table, so nothing is added.
		BeanPropertyInformation beanProperty = outputBeanInfo.getPropertyUsingCaseInSensitiveName(propertyName, tableName, false);
		String lowerCasePropertyName = propertyName.toLowerCase();
		if(beanProperty == null)
		{
			return;
		}
		
		// An override is applied even when its column equals the property name. For example, with
		// override empno mapped to emp_no, an extra property keyed emp_no is added.
		if(overrideMap != null && (columnNameFromOverride = overrideMap.get(lowerCasePropertyName))!=null){
			overridePropertyInBeanInfo(methodInfo,columnNameFromOverride, outputBeanInfo, beanProperty);
		}else if(columnName != null && !columnName.equalsIgnoreCase(lowerCasePropertyName)){
			overridePropertyInBeanInfo(methodInfo,columnName, outputBeanInfo, beanProperty);
		}
		
	}
}

/**
 * Adds a second, derived property under the column's name that shares the original property's
 * field, accessors and type. The original entry is left in place, so both names resolve to the
 * same member.
 */
private void overridePropertyInBeanInfo(MethodInfo methodInfo, String columnName, BeanInformation outputBeanInfo, BeanPropertyInformation beanProperty)
{
	String propertyNameInBean = beanProperty.getCaseSensitivePropertyName();
	// Nothing is added when the source property has no case-sensitive name.
	if(propertyNameInBean != null){	
		BeanPropertyInformation columnProperty = new BeanPropertyInformation();
		columnProperty.setCaseSensitivePropertyName(columnName);
		columnProperty.setDerivedProperty(true);
		columnProperty.setField(beanProperty.getField());
		columnProperty.setReadMethod(beanProperty.getReadMethod());
		columnProperty.setWriteMethod(beanProperty.getWriteMethod());
		columnProperty.setPropertyTypeInfo(beanProperty.getPropertyTypeInfo());
		// The map key is the lower-cased column name, while the property keeps the column name's
		// original case.
		outputBeanInfo.addBeanPropertyMap(columnName.toLowerCase(), columnProperty);
	}
}


/**
 * This method will return NodeList of <entity> tagged elements inside entity-mappings tag in orm/xml   
 * @return
 */
private NodeList getElementsForEntityTag() {
	//Extract elements for tag entity
	Element e = document_.getDocumentElement();
	// getPrefix returns the root element's prefix, not a namespace URI. A root named
	// orm:entity-mappings gives prefix orm, so the search below is for orm:entity.
	String namespaceURI = e.getPrefix();
	String entityName = namespaceURI!=null?namespaceURI+":"+STR_ENTITY:STR_ENTITY; //$NON-NLS-1$
	// getElementsByTagName searches all descendants of the root in document order, not only its
	// direct children.
	NodeList beanList = e.getElementsByTagName(entityName);
	return beanList;
}


/**
 * Returns the position in beanList of the first entity whose class attribute equals beanName
 * exactly (case-sensitive), or -1 if none does.
 */
private int getMatchingBeanIndex(String beanName, NodeList beanList){
	
	String beanNameFromAttribute = null;
	int foundBean = -1;
	//If no bean found then return -1
	for(int beanLoop = 0; beanLoop < beanList.getLength();beanLoop++)
	{			
		Node bean = beanList.item(beanLoop);
		
		// Entities with no attributes are skipped without changing the result.
		if(bean != null && bean.hasAttributes()){
			Node beanNameFromXml;
			NamedNodeMap beanAttr = bean.getAttributes();	
			beanNameFromXml = beanAttr!=null?beanAttr.getNamedItem(STR_CLASS):null;
			if(beanNameFromXml!=null){
				beanNameFromAttribute = beanNameFromXml.getNodeValue();
			}	
			
			if(beanName.equals(beanNameFromAttribute)){
				foundBean = beanLoop; 
				return foundBean;
			}
		}
	}	
	return foundBean;
}

    /**
     * This method compares the method names to those found in method infos extracted from Java interface. 
     * @param methods
     * @param xmlMethodSignature
     * @return MethodInfo object that matches name, if not found then returns null
     */
    private static MethodInfo matchXmlMethodNameToInterface(List<MethodInfo> methods, String xmlMethodSignature)
    {
        // A null method list is treated like an empty one and yields null.
        if (null != methods )
        {
            for(MethodInfo methodInfo: methods)
            {
                // This is an exact, case-sensitive comparison, so getAll(int) does not match
                // getAll( int ). The first method that matches wins.
                if(xmlMethodSignature.equals(methodInfo.getMethodNameAndParameterTypesString()))
                {
                    return methodInfo;
                }
            }
        }
        
        return null;      
    }
}
