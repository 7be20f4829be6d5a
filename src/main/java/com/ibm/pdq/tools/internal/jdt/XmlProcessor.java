/*
 * Reads an XML mapping file whose root is entity-mappings and applies it to the methods of a
 * ClassInfo. Each named-native-query whose name attribute matches a method signature gives that
 * method its SQL, taken from the query child. Entity elements for that method's output bean
 * classes supply column names that replace bean property names. The constructor parses the file
 * into a DOM immediately, and processXmlInformation must then be called to do the work. Format or
 * parse errors surface as GenerationException.
 */
package com.ibm.pdq.tools.internal.jdt;

import com.ibm.pdq.tools.exception.GenerationException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XmlProcessor extends DefaultHandler {

    /**
     * Created once by createDocumentBuilderFactoryInstance and used only by the constructor.
     */
    public DocumentBuilderFactory documentBuilderFactory_;
    public ClassInfo classInfo_;

    /**
     * DOM of the whole file, set by the constructor and read by every later lookup.
     */
    public Document document_;
    /**
     * Names compared with getLocalName or used as attribute keys; the getLocalName comparisons
     * depend on the namespace-aware parser so that local names are filled in.
     */
    public static final String STR_ROOT = "entity-mappings";
    public static final String STR_NAMED_QUERY = "named-native-query";
    public static final String STR_QUERY = "query" ;
    public static final String STR_NAME = "name";
    public static final String STR_ENTITY = "entity";
    public static final String STR_TABLE = "table";
    public static final String STR_SCHEMA = "schema";
    public static final String STR_COLUMN = "column";
    public static final String STR_CLASS = "class";
    public static final String STR_GENERATED = "generated-value";
    public static final String STR_ID = "id";
    public static final String STR_BASIC = "basic";
	public static final String STR_ATTRIBUTES = "attributes";
	public static final String STR_ATTRIBUTE_OVERRIDE = "attribute-override";



    /**
     * Parses the whole file eagerly and rethrows configuration, I/O and SAX failures as
     * GenerationException carrying the cause. A missing or malformed file therefore fails here
     * rather than in processXmlInformation.
     */
    public XmlProcessor(String xmlFileName, ClassInfo classInfo) {
        this.classInfo_ = classInfo;
        createDocumentBuilderFactoryInstance();
        try {
            DocumentBuilder db;
            db = documentBuilderFactory_.newDocumentBuilder();
            FileInputStream fs = new FileInputStream(xmlFileName);
            document_ = db.parse(fs);
        } catch (ParserConfigurationException e) {
            throw new GenerationException("XML file processing resolved in error "+ e.getMessage(), e, null, null);
        } catch (IOException e) {
            throw new GenerationException("XML file processing resolved in error "+ e.getMessage(), e, null, null);
        } catch (SAXException e) {
            throw new GenerationException("XML file processing resolved in error "+ e.getMessage(), e, null, null);
        }
    }

    /**
     * Scans only the document's direct children for the first node with local name
     * entity-mappings. It then hands each named-native-query directly under that node to
     * processNamedNativeQueryAttributes, ignoring deeper or other elements. A file without that
     * root throws GenerationException.
     */
    public void processXmlInformation() {
        NodeList childNodes = document_.getChildNodes();
        int childNodeLength = childNodes.getLength();
        int childNodeIndex =0;
        Node enitityMappingsNode = null  ;
        while (childNodeIndex < childNodeLength && enitityMappingsNode == null) {
            Node node = childNodes.item(childNodeIndex++);
            if (node != null && STR_ROOT.equals(node.getLocalName())) {
                enitityMappingsNode = node;
            }
        }
        if (enitityMappingsNode == null)
        {
            throw new GenerationException("Invalid xml file or no entity-mappings element", null, null, null);
        }
        NodeList enitityMappingsChildNodes = enitityMappingsNode.getChildNodes();
        int entityMappingsChildCount = enitityMappingsChildNodes.getLength();
        for (int i = 0 ; i < entityMappingsChildCount ; i++) {
            Node namedNativeQueryNode =enitityMappingsChildNodes.item(i) ;
            String namedNativeQueryName = namedNativeQueryNode.getLocalName();
            if (namedNativeQueryName != null && namedNativeQueryName.equals(STR_NAMED_QUERY))
            {
                NodeList namedQueryChildNodes = namedNativeQueryNode.getChildNodes();
                int namedQueryChildCount = namedQueryChildNodes.getLength();
                processNamedNativeQueryAttributes(namedNativeQueryNode,
                                                  namedQueryChildNodes,
                                                  namedQueryChildCount);
            }
        }

    }

    /**
     * A query without a name attribute is skipped. A name that matches no method is also skipped
     * without error, so its SQL is dropped. For a matched method, bean property names are
     * rewritten from the entity mappings first. The method's SQL is then set from the first query
     * child, after which the loop stops.
     */
    private void processNamedNativeQueryAttributes(Node namedNativeQueryNode,
                                                   NodeList namedQueryChildNodes,
                                                   int namedQueryChildCount) {
        if (namedNativeQueryNode.hasAttributes()) {
            NamedNodeMap nativeQueryAttribute = namedNativeQueryNode.getAttributes();
            Node methodNameNode = (nativeQueryAttribute != null) ? nativeQueryAttribute.getNamedItem(STR_NAME) : null;
            if (methodNameNode == null) {
                return;
            }
            String methodAndPackageName = methodNameNode.getNodeValue();
            List<MethodInfo> methods = classInfo_.getListOfMethods();
            MethodInfo methodInfo = parseMethodSignature(methods, methodAndPackageName);
            if (methodInfo != null) { /* if  null,does not conform to the interface file specified */
                processColumnAnnotationInformation(methodInfo);
            }
            if (methodInfo == null) {
            	return;
            }
            for (int i = 0 ; i < namedQueryChildCount ; i++) {
                Node queryNode = namedQueryChildNodes.item(i);
                String queryNodeName = queryNode.getLocalName();
                if (queryNodeName != null && queryNodeName.equals(STR_QUERY)) {
                    // getTextContent joins all text below the query element; with coalescing on,
                    // CDATA sections arrive as plain text.
                    methodInfo.setSql(queryNode.getTextContent());
                	return;
                }
            }
        }
    }

    /**
     * Builds the factory only once. Namespace awareness is required because every element test
     * here compares getLocalName, which is null for nodes parsed without it.
     */
    private void createDocumentBuilderFactoryInstance() {
        if (documentBuilderFactory_ == null) {
            documentBuilderFactory_ = DocumentBuilderFactory.newInstance();
            documentBuilderFactory_.setNamespaceAware(true);
            documentBuilderFactory_.setCoalescing(true);
            // keep external entities and DTDs from being resolved
            try {
                documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                documentBuilderFactory_.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            // XInclude and entity expansion are turned off as well, so entity references stay as
            // nodes instead of being replaced by their content.
            documentBuilderFactory_.setXIncludeAware(false);
            documentBuilderFactory_.setExpandEntityReferences(false);
        }
    }
    /**
     * Method signature as follows:
     * <Class name> + '#' + <method name> + '(' + [<parameter type> + [ { ',' +  <parameter type> } ]] ')'
     * */
    public static MethodInfo parseMethodSignature(List<MethodInfo> methods, String xmlMethodName)
    {
        // Trimmed first, so surrounding whitespace is allowed. For "pkg.Dao#find(int, String)"
        // every check passes, className is "pkg.Dao", and "find(int, String)" is compared with
        // each method's name-and-parameters string. The class name is checked for spaces but takes
        // no part in the match.
        xmlMethodName = xmlMethodName.trim();
        if (!xmlMethodName.endsWith(")"))
        {
            throw new GenerationException("Method signature must end with \")\".", null, null, null);
        }
        int index = xmlMethodName.indexOf('#');
        if (index == -1)
        {
            throw new GenerationException("Class name and method name should be separated by a pound character \"#\".", null, null, null);
        }
        String className = xmlMethodName.substring(0, index);
        if (className.contains(" "))
        {
            throw new GenerationException("Class name <" + className + "> is not valid.", null, null, null);
        }
        // The opening parenthesis is searched only after the '#', so a '(' in the class part does
        // not count.
        int paranthesis = xmlMethodName.indexOf('(', index+1);
        if (paranthesis == -1)
        {
            throw new GenerationException("Method signature must contain \"(\".", null, null, null);
        }
        String methodNameInXmlFile = xmlMethodName.substring(index+1);
        return matchXmlMethodNameToInterface(methods,methodNameInXmlFile);
    }
    /**
     * True for a missing node or one without a local name, such as text or comment nodes from the
     * namespace-aware parser. Callers use it to skip those nodes, and also the null that item()
     * returns at index getLength(), which their loops reach.
     */
    private boolean ifNodeorNameisNull(Node node) {
        if (node == null) {
            return true;
        }
        if (node.getLocalName() == null) {
            return true;
        }

        return false;
    }
    /**
     * For each class name in the inheritance list, finds its entity element and records each
     * attribute-override name mapped to its column child's name, both lowercased. Example:
     * override "empNo" with column "EMP_NUM" gives "empno" -> "emp_num". A later class overwrites
     * an earlier entry for the same property. If any class has no entity element, null is returned
     * and anything gathered is dropped; null is also returned when no override exists.
     */
    private Map<String, String> getColumnOverrideMap(List<String> beanClassInteritance, NodeList beanList) {
    	Map<String, String> overrideMap = null;
    	for (int i =0; i < beanClassInteritance.size();i++) {
    		String beanName = beanClassInteritance.get(i);
    		int matchedBean = getMatchingBeanIndex(beanName, beanList);
    		if (matchedBean == -1) {
    			return null;
    		}
    		Node bean = beanList.item(matchedBean);
            Node namedNode = null;
    		NodeList beanChild = bean.getChildNodes();
    		for (int loopA = 0 ; loopA <= beanChild.getLength() ; loopA ++ ) {
    			Node overrideNode = beanChild.item(loopA);
    			if (ifNodeorNameisNull(overrideNode)) {
    				continue;
    			}
    			overrideNode = beanChild.item(loopA);
    			if (overrideNode.getLocalName().equals(STR_ATTRIBUTE_OVERRIDE) && overrideNode.hasAttributes()) {
    				NamedNodeMap overrideAtrr = overrideNode.getAttributes();
    		        String propertyName =  (namedNode = overrideAtrr.getNamedItem(STR_NAME)) != null ?  namedNode.getNodeValue() : null;
    		        if (propertyName != null) {
    		        	NodeList childNodes = overrideNode.getChildNodes();
    		        	for (int loopC = 0 ; loopC <= childNodes.getLength() ; loopC ++ ) {
    		        		Node columnNode = childNodes.item(loopC);
    		        		if (ifNodeorNameisNull(columnNode)) {
    		        			continue;
    		        		} else if (columnNode.getLocalName().equals(STR_COLUMN) && columnNode.hasAttributes()) {
    		        			NamedNodeMap columnAtrr = columnNode.getAttributes();
    		        	        String columnName =  (namedNode =columnAtrr.getNamedItem(STR_NAME) )!= null ?  namedNode.getNodeValue() : null;
    		        	        if (columnName != null) {
    		        	        	if (overrideMap == null ) {
    		        	        		overrideMap = new HashMap<String, String>();
    		        	        	}
    		        	        	overrideMap.put(propertyName.toLowerCase(), columnName.toLowerCase());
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
     * For each output bean, looks up the entity element of every class in its inheritance list.
     * For each named basic or id element under attributes, it passes every named child element,
     * with the override map, to compareNamesAndSetBeanInfo. A class with no entity element returns
     * null at once, which leaves the remaining classes and beans unprocessed. The caller ignores
     * the return value.
     */
    private MethodInfo processColumnAnnotationInformation (MethodInfo methodInfo) {
    	Map<String, BeanInformation> outputBeanInfoMap = methodInfo.getOutputBeanInfoMap();
        Set<String> beanSet = outputBeanInfoMap != null ? outputBeanInfoMap.keySet() : null;
        if (beanSet != null) {
			Iterator<String> beanItr = beanSet.iterator();
	        while (beanItr.hasNext()) {
	        	String key = beanItr.next();
	            BeanInformation outputBeanInfo = null;
	        	if ((outputBeanInfo = outputBeanInfoMap.get(key)) != null) {
	        		// Fetched again for each bean; the list covers every matching entity element
	        		// anywhere under the root.
	        		NodeList beanList = getElementsForEntityTag();
	        		List<String> beanClassInteritance = outputBeanInfo.getBeanInteritanceList();
	        		Map<String, String> overrideMap = getColumnOverrideMap(beanClassInteritance, beanList);
	        		for (int i =0; i < beanClassInteritance.size();i++) {
	            		String beanName = beanClassInteritance.get(i);
	            		int matchedBean = getMatchingBeanIndex(beanName, beanList);
	            		if (matchedBean == -1) {
	            			return null;
	            		}
	            		Node bean = beanList.item(matchedBean);
	                    Node attributeNode= null ;
	            		NodeList beanChild = bean.getChildNodes();
	                    Node basicOrIdNode = null;
	            	    Node nameNode = null;
	            		for (int loopA = 0 ; loopA <= beanChild.getLength() ; loopA ++ ) {
	            		    nameNode = beanChild.item(loopA);
	            			if (ifNodeorNameisNull(nameNode)) {
	            				continue;
	            			}
	            			attributeNode = beanChild.item(loopA);
	            			if (attributeNode.getLocalName().equals(STR_ATTRIBUTES)) {
	            				NodeList properties = attributeNode.getChildNodes();
	            				for (int loopP = 0 ; loopP <= properties.getLength() ; loopP ++ ) {
	        				        basicOrIdNode = properties.item(loopP);
	        				        if (ifNodeorNameisNull(basicOrIdNode)) {
	        				        	continue;
	        				        } else if ((basicOrIdNode.getLocalName().equals(STR_BASIC) || basicOrIdNode.getLocalName().equals(STR_ID)) &&  basicOrIdNode.hasAttributes()) {
	            				           NamedNodeMap propertyAttribute = basicOrIdNode.getAttributes();
	            				           // Lowercased so it matches the lowercased keys of the
	            				           // override map and the lowercase comparison in
	            				           // compareNamesAndSetBeanInfo.
	            				           String propertyName =  (nameNode = propertyAttribute.getNamedItem(STR_NAME)) != null ?  nameNode.getNodeValue().toLowerCase() :null ;;
	            				           if (propertyName != null) {
        				        			    NodeList propertyChild = basicOrIdNode.getChildNodes();
        				        			    for (int loopC = 0 ; loopC <= propertyChild.getLength() ; loopC ++ ) {
        				        			        Node columnNode = propertyChild.item(loopC);
        				        					if (ifNodeorNameisNull(columnNode)) {
        				        						continue;
        				        					}
        	            				            compareNamesAndSetBeanInfo(methodInfo,
        										        outputBeanInfo,
        										        propertyName,
        										        columnNode,
        										        overrideMap);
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
	 * Finds the bean property by name ignoring case and returns if none exists. An override map
	 * entry wins over the element's own name attribute. The name attribute is used only when it
	 * differs from the property name ignoring case. Example: property "empNo" with column "EMP_NO"
	 * is renamed, while column "EMPNO" changes nothing.
	 */
	private void compareNamesAndSetBeanInfo(MethodInfo methodInfo,
			BeanInformation outputBeanInfo, String propertyName,
			Node columnNode, Map<String, String> overrideMap) {
		String columnNameFromOverride = null;
	   	if (columnNode.hasAttributes()) {
		        NamedNodeMap columnAttribute = columnNode.getAttributes();
                Node nameNode = null;
				String columnName =  (nameNode = columnAttribute.getNamedItem(STR_NAME)) != null ?  nameNode.getNodeValue() : null;
		        BeanPropertyInformation beanProperty = outputBeanInfo.getPropertyUsingCaseInSensitiveName(propertyName);
		        String lowerCasePropertyName = propertyName.toLowerCase();
		        if (beanProperty == null) {
		        	return;
		        }
		        if (overrideMap != null && ((columnNameFromOverride = overrideMap.get(lowerCasePropertyName)) != null)) {
		            	overridePropertyInBeanInfo(methodInfo,columnNameFromOverride,outputBeanInfo,beanProperty);
		         } else if (columnName != null && !columnName.equalsIgnoreCase(lowerCasePropertyName)) {
		          	overridePropertyInBeanInfo(methodInfo,columnName,outputBeanInfo,beanProperty);
		        }
	   	}

	}
	/**
	 * Changes only properties with a non-null field. The column name becomes the property's
	 * case-sensitive name, and the property is also registered under the lowercased column name,
	 * so later lookups by column find it.
	 */
	private void overridePropertyInBeanInfo(MethodInfo methodInfo,String columnName,BeanInformation outputBeanInfo,BeanPropertyInformation beanProperty) {
		String propertyNameInBean = beanProperty.getField();
		if (propertyNameInBean!=null) {
			beanProperty.setCaseSensitivePropertyName(columnName);
			outputBeanInfo.addBeanPropertyMap(columnName.toLowerCase(), beanProperty);
		}
	}
	/**
	 * Builds the tag from the root element's prefix, e.g. "orm:entity" under orm:entity-mappings,
	 * because getElementsByTagName matches the tag as written. Entity elements using a prefix
	 * other than the root's are therefore not found.
	 */
	private NodeList getElementsForEntityTag () {
		 Element e = document_.getDocumentElement();
	     String namespaceURI = e.getPrefix();
	     String entityName = (namespaceURI != null ) ? (namespaceURI +":" + STR_ENTITY) : STR_ENTITY;
         NodeList beanList =  e.getElementsByTagName(entityName);
         return beanList;
	}
	/**
	 * Returns the index of the first entity whose class attribute equals beanName exactly,
	 * case-sensitively, or -1 if none does.
	 */
	private int getMatchingBeanIndex(String beanName, NodeList beanList) {
		String beanNameFromAttribute = null;
		int foundBean = -1;
		for (int beanLoop = 0; beanLoop < beanList.getLength();beanLoop++) {
			Node bean = beanList.item(beanLoop);
			if (bean != null  && bean.hasAttributes()) { /* process  <entity element > */
				NamedNodeMap beanAttr = bean.getAttributes();
				Node beanNameFromXml = beanAttr != null ? beanAttr.getNamedItem(STR_CLASS) : null;
	            if (beanNameFromXml != null) {
	            	beanNameFromAttribute = beanNameFromXml.getNodeValue();
	            }
		        if (beanName.equals(beanNameFromAttribute)) {

                       foundBean = beanLoop;
                       return foundBean;
		        }
			}
		}
	    return foundBean;
	}
    /**
     * Uses exact string comparison, so spacing and type spelling in the XML must match
     * getMethodNameAndParameterTypesString; the first matching method wins.
     */
    private static MethodInfo matchXmlMethodNameToInterface(List<MethodInfo> methods, String xmlMethodSignature)
    {
        for (MethodInfo methodInfo : methods)
        {
            if (xmlMethodSignature.equals(methodInfo.getMethodNameAndParameterTypesString()))
            {
                return methodInfo;
            }
        }
        
        // Return null if no method is found.
        return null;
    }
    }
