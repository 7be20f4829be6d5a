/*
 * Reads one hbm.xml mapping through SAX. It collects the mapped class names in disk format and,
 * for each class, the names of its property elements. The constructor resolves the path on the
 * thread context class loader and parses at once; a null path or a missing resource leaves both
 * results empty. startElement keeps the package and the current class between events, so each
 * property is filed under the most recently opened class or subclass.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.xmlparsers;

import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HbmXmlParser extends DefaultHandler
{
	private List<String> listClasses = new ArrayList<String>();
	private String xmlPathAbs;
	private String className;
	private Map<String,List<String>> propertyMap = new HashMap<String,List<String>>();
	private List<String> propertyList;
	/**
	 * Package prefix with a trailing dot, or empty; e.g. package "com.acme" with class "Order"
	 * gives "com.acme.Order".
	 */
	private String pkgName = "";
	
	public HbmXmlParser(String xmlPath)
	{
		if(xmlPath!=null){
		URL url = Thread.currentThread().getContextClassLoader().getResource(xmlPath);
		if(url != null)
		{
			// The full URL form is passed to the parser as the system id, so jar entries and
			// escaped characters such as %20 resolve correctly.
			this.xmlPathAbs = url.toExternalForm();
			this.parseDocument();
		}
		}
	}
	
	public void startElement (String namespaceURI, String localName, String qName, Attributes atts)
	{
		String lpkgName;
		if(qName.equalsIgnoreCase("hibernate-mapping"))
		{
			lpkgName = atts.getValue("package");
			if(lpkgName!=null)
			{
				pkgName = lpkgName+".";
			}
		}
		// Each of these four elements becomes the current class and starts a fresh property list.
		if(qName.equalsIgnoreCase("class") || qName.equalsIgnoreCase("subclass") || qName.equalsIgnoreCase("joined-subclass")|| qName.equalsIgnoreCase("union-subclass"))
		{
			String value = atts.getValue("name");
			className = pkgName+value;
			propertyList=new ArrayList<String>();
			if(!listClasses.contains(pkgName+value))
			{
				listClasses.add(Utils.getClassNameInDiskFmt(pkgName+value));
			}
		}
		if(qName.equalsIgnoreCase("property"))
		{
			String value = atts.getValue("name");
			// The first property of a class puts propertyList into the map. Later properties
			// append to that same list through the map.
			if(propertyMap.containsKey(className))
			{
				propertyMap.get(className).add(value);
			}
			else{
				propertyList.add(value);
				propertyMap.put(className, propertyList);
		    }
	     }
	}
	
	private void parseDocument()
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try 
		{
			// Turns off loading of the external DTD; a rejected feature is caught below and skips
			// the parse.
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	SAXParser sp = spf.newSAXParser();
	    	
	    	sp.parse(xmlPathAbs, this);
		} 
		catch (SAXException se) 
		{
			se.printStackTrace();
		} 
		catch (ParserConfigurationException pce) 
		{
			pce.printStackTrace();
		} 
		catch (IOException ie) 
		{
			ie.printStackTrace();
		}
	}
	
	public List<String> getClassesList()
	{
		return this.listClasses;
	}
	
	public Map<String,List<String>> getPropertyMap()
	{
		return this.propertyMap;
	}
}
