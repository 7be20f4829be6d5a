/*
 * Turns a method's pattern string into a PatternContainer. A pattern starting with "tableAlias" is
 * split into "table=>class" pairs, and each pair is stored under a lowercased "table=>class" key
 * with the table name as its value. A pattern starting with "<rsm>" is parsed as XML, and each col
 * element's bean and property attributes are recorded, keyed by its number attribute or else by
 * its position. Any other pattern returns an empty container. The DocumentBuilderFactory is built
 * on the first rsm pattern and reused by later calls on the same instance.
 */
package com.ibm.pdq.tools.internal.generator;

import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;
import com.ibm.pdq.tools.internal.generator.metadata.MethodInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class PatternProcessor {
	/** DocumentBuilderFactory */
	public DocumentBuilderFactory documentBuilderFactory_;
	//looks for tableAlias pattern 
	//looks for resultSet pattern.
	
	public PatternProcessor() {
	}
	
	public PatternContainer processPattern(String pattern, MethodInfo methodInfo){
		PatternContainer containerPattern = new PatternContainer();
		
		if (pattern.startsWith("tableAlias")){
			//throw out tableAlias    (
			pattern = pattern.substring(11);
			// substring(11) drops the ten letters of "tableAlias" plus the next character;
			// splitting on commas and parentheses then leaves one "table=>class" pair per token.
			// For example, "tableAlias(emp=>Employee,dept=>Dept)" gives the tokens "emp=>Employee"
			// and "dept=>Dept".
			StringTokenizer tokenizer = new StringTokenizer(pattern,",()");
			while (tokenizer.hasMoreTokens()){
				processTableAliasPattern(tokenizer.nextToken(), containerPattern);
			}
		}
		else if(pattern.startsWith("<rsm>")){
			
			getDocumentBuilderFactoryInstance();
			DocumentBuilder db = null;
			Document doc = null;
			
			// getBytes() encodes the pattern with the platform default charset before it is
			// parsed.
			InputStream iostream = new ByteArrayInputStream(pattern.getBytes());
			try{
			
				db = documentBuilderFactory_.newDocumentBuilder();
				doc = db.parse(iostream);
				// processRSMPattern fills containerPattern in place, so its return value is not
				// needed here.
				processRSMPattern(pattern, containerPattern, doc, methodInfo);
			} catch (ParserConfigurationException e){
				// Unable to parse the Pattern $1
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PATTERN", pattern),
					e, 10193, null, methodInfo);
			} catch (IOException e){
				// Unable to parse the Pattern $1
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PATTERN", pattern),
					e, 10194, null, methodInfo);
			} catch (SAXException e){
				// Unable to parse the Pattern $1
				throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_PATTERN", pattern),
					e, 10195, null, methodInfo);
			}
		}
		
		return containerPattern;
		
	}
	
	/**
	 * The getDocumentBuilderFactoryInstance method creates a DocumentBuilderFactory instance.
	 */
	private void getDocumentBuilderFactoryInstance() {
		// The factory is built only once per instance, and external general entities, parameter
		// entities and external DTD loading are switched off before any parse.
		if (documentBuilderFactory_ == null){
			documentBuilderFactory_ = DocumentBuilderFactory.newInstance();
			documentBuilderFactory_.setIgnoringElementContentWhitespace(true);
			documentBuilderFactory_.setIgnoringComments(true);
			try {
				documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory_.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderFactory_.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features; its defaults stay in effect
			}
		}
		
	}
	private static PatternContainer processRSMPattern(String pattern, PatternContainer containerPattern, Document doc, MethodInfo methodInfo){
		// The document's first child is taken as the rsm element whose children are scanned.
		Node rsmNode = doc.getChildNodes().item(0);
		int nodeCount = rsmNode.getChildNodes().getLength();
		int index = 0;
		int count = 0;
		boolean indexIsUsed = false;
		for(int i = 0 ; i < nodeCount ; i ++)
		{
			// indexIsUsed is not reset per column, so once one col has a number attribute, every
			// later col without one raises error 10196.
			index = 0;
			Node node =  rsmNode.getChildNodes().item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				if(node.getNodeName().equalsIgnoreCase("col"))
				{
					// count is the 1-based position among col elements and grows even for a col
					// without attributes, so the third col is keyed 3 when numbers are unused.
					count ++;
					if(node.hasAttributes())
					{
						NamedNodeMap attrs = node.getAttributes();
						
						Node beanNode =  attrs.getNamedItem("bean");
						Node propertyNode = attrs.getNamedItem("property");
						Node numberNode = attrs.getNamedItem("number");
						String property = null, bean = null, numberString = null;
						if(propertyNode != null)
						{
							// Only the property is lowercased; the bean name keeps its case and is
							// just trimmed.
							property = propertyNode.getNodeValue().toLowerCase().trim(); 
						}
						if(beanNode != null)
						{
							bean = beanNode.getNodeValue().trim(); 
						}
						if(numberNode != null)
						{
							numberString = numberNode.getNodeValue().trim(); 
						}
						
						if(numberString != null)
						{
							// A non-numeric number value makes parseInt throw
							// NumberFormatException, which is not caught here.
							index = Integer.parseInt(numberString);
							indexIsUsed = true;
							
						}
						else if(numberString == null && indexIsUsed)
						{
							// If the pattern uses "number" attribute, all columns must specify this attribute.
							throw ExceptionFactory.createGenerationExceptionForToolsOnly(Messages.getText("ERR_RSM_PATTERN"),
									null, 10196, null, methodInfo);
							
						}
						populatePatternContainer(containerPattern, indexIsUsed, count, index,
								property, bean);
						
								
					}
					
				}
			}
		}
		
		return containerPattern;
	}
	/**
	 * Adds the bean and property mappings, keyed by the "number" attribute if used, else by the column position.
	 */
	private static void populatePatternContainer(
			PatternContainer containerPattern, boolean indexIsUsed,
			int count, int index, String property, String bean) {
		// With numbers in use, col number="5" bean="b" maps key 5 to "b"; without them, the same
		// bean at the second col maps key 2.
		if(indexIsUsed)
		{
			if(bean!= null)
			{
				containerPattern.addBeanMappingForRSM(index,bean);
			}
			if(property != null)
			{
				containerPattern.addPropertyMappingForRSM(index, property);
			}
		}
		else
		{
			if(bean!= null)
			{
				containerPattern.addBeanMappingForRSM(count,bean);
			}
			if(property != null)
			{
				containerPattern.addPropertyMappingForRSM(count, property);
			}
			
		}
	}
	private static void processTableAliasPattern(String pattern, PatternContainer containerPattern){
		if (pattern != null){
			// The delimiter set "=>" splits on either '=' or '>', so "Emp => Employee" yields "Emp
			// " and " Employee", which become the key "emp=>employee" with value "emp". A token
			// that has no second part makes the second nextToken throw NoSuchElementException.
			StringTokenizer token = new StringTokenizer (pattern, "=>");
			String tableName = token.nextToken().trim();
			tableName = tableName.toLowerCase();
			String className = token.nextToken().trim();
			className = className.toLowerCase();
			String key = tableName + "=>" + className;
			containerPattern.addTablePattern(key, tableName);
		}
	}
}
