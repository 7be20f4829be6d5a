/*
 * Collects mapping-file resources and mapped class names from a Hibernate configuration file or a
 * JPA persistence.xml by streaming it through SAX, with this instance as the handler. Each
 * constructor turns its input into a location in xmlPathAbs and parses at once, so both lists are
 * filled when construction returns. startElement reads mapping entries straight from attributes.
 * For persistence.xml it instead sets one-shot flags that tell characters to take the next text as
 * a class or mapping file. Parse errors are printed, and the lists keep whatever was collected
 * before the failure.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.xmlparsers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CfgXmlParser extends DefaultHandler
{
	//List to store the hbm file resources
	private List<String> listHbms = new ArrayList<String>();
	//List to store the class names (in disk format) of the javabeans that are
	//mapped. They come from the "mapping" element or from persistence.xml "class" elements
	private List<String> listClasses = new ArrayList<String>();
	/**
	 * Set by a mapping-file start tag in a selected unit; characters consumes the text and clears
	 * it.
	 */
	private boolean isMapFile = false;
	
	private boolean isPersistenceXml = false;
	private boolean pickPXmlClassChars = false;
	
	/**
	 * Requested persistence unit; null selects every unit.
	 */
	private String puName = null;
	/**
	 * Name of the most recently started persistence-unit element, compared case-insensitively with
	 * puName.
	 */
	private String puNameInXml = null;
	//Parses the config file found on the class path. For persistence.xml only the
	//classes and mapping files of the given persistence unit are picked.
	public CfgXmlParser(String xmlPath, boolean isPersistenceXml, String puName)
	{
		this.isPersistenceXml = isPersistenceXml;
		this.puName = puName;
		// The lookup goes through the thread context class loader; if nothing is found, no parse
		// runs and both lists stay empty.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader.getResource(xmlPath);
		if(url != null)
		{
			this.xmlPathAbs = url.toExternalForm();
			this.parseDocument();
		}
	}

	public CfgXmlParser(String xmlPath, boolean isPersistenceXml)
	{
		this.isPersistenceXml = isPersistenceXml;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader.getResource(xmlPath);
		// ClassLoader resource names carry no leading slash, so "/hibernate.cfg.xml" is retried as
		// "hibernate.cfg.xml". Here puName stays null, so every persistence unit is taken.
		if(url == null)
		{
			if(xmlPath.startsWith("/"))
			{
				xmlPath = xmlPath.substring(1);
				url = loader.getResource(xmlPath);
			}
		}
		if(url != null)
		{
			this.xmlPathAbs = url.toExternalForm();
			this.parseDocument();
		}
	}
	
	public CfgXmlParser(URL url, boolean isPersistenceXml)
	{
		this.isPersistenceXml = isPersistenceXml;
		this.xmlPathAbs = url.toExternalForm();
		this.parseDocument();
	}
	
	public CfgXmlParser(File configFile, boolean isPersistenceXml) 
	{
		this.isPersistenceXml = isPersistenceXml;
		this.xmlPathAbs = configFile.getAbsolutePath();
		this.parseDocument();
	}

	public CfgXmlParser(Document document, boolean isPersistenceXml) 
	{
		this.isPersistenceXml = isPersistenceXml;
		// The DOM tree itself is not walked; the document is parsed again from its URI.
		this.xmlPathAbs = document.getDocumentURI();
		this.parseDocument();
	}

	private String xmlPathAbs;
	
	//Internal method to parse the xml document using SAX parser
	private void parseDocument()
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try 
		{
			// Turns off loading of the external DTD. If the factory rejects this feature, the
			// exception is caught below and no parse happens.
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
	}//end method: parseDocument
	
	//receive notification of the beginning of an element
	public void startElement (String namespaceURI, String localName, String qName, Attributes atts)
	{
		String value = null;
		// A resource attribute is trimmed and added to the hbm list. Otherwise the class attribute
		// is stored in slash form, e.g. "com.acme.Order" becomes "com/acme/Order".
		if(qName.equals("mapping"))
    	{
    		value = atts.getValue("resource");
    		if(value != null)
    		{
				value = value.trim();
				if(!listHbms.contains(value))
				{
					listHbms.add(value);
				}
    		}
    		else
    		{
    			value = atts.getValue("class");
    			if(value != null)
    			{
    				if(!listClasses.contains(value))
    				{
    					value = value.replaceAll("\\.", "\\/");
    					listClasses.add(value);
    				}
    			}
    		}
    	}
		
		if(this.isPersistenceXml)
		{
			if(qName.equalsIgnoreCase("persistence-unit"))
			{
				this.puNameInXml = atts.getValue("name");
			}
			// Class and mapping-file text is taken only inside the requested unit, or inside any
			// unit when puName is null.
			if(qName.equals("class") 
					&& (this.puName == null || this.puName.equalsIgnoreCase(this.puNameInXml)))
			{
				this.pickPXmlClassChars = true;
			}
			if(qName.equals("mapping-file") 
					&& (this.puName == null || this.puName.equalsIgnoreCase(this.puNameInXml)))
			{
				this.isMapFile = true;
			}
		}
	}
	
	/**
	 * Takes the text delivered right after a flagged start tag and then clears the flag, so later
	 * text is ignored until another flagged tag starts.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		String value;
		if(this.pickPXmlClassChars)
		{
			value = new String(ch, start, length);
			
			if(!listClasses.contains(value))
			{
				value = value.replaceAll("\\.", "\\/");
				listClasses.add(value);
			}
			
			pickPXmlClassChars = false;
		}
		if(this.isMapFile)
		{
			value = new String(ch, start, length);
			if(!listHbms.contains(value))
			{
				listHbms.add(value);
			}
			isMapFile = false;
		}
	}

	public Iterator<String> getHBMFileList()
	{
		// Iterates the internal list directly.
		return this.listHbms.iterator();
	}

	public List<String> getClassesList()
	{
		// Returns the internal list itself, not a copy.
		return this.listClasses;
	}
}
