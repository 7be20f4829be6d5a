/*
 * Decides whether Hibernate enhancement should be switched on by scanning a configuration source
 * for any of four pdq keys. Each entry point (the three-argument constructor or a setXmlPathAbs
 * overload) turns its input into a location string and SAX-parses it with this object as the
 * handler. startElement then checks every property element's name attribute. If the XML did not
 * set the flag, hibernate.properties from the context class loader is read line by line with the
 * same key test. The shouldEnhance flag is only ever set to true, so a match from an earlier parse
 * stays in effect.
 */
package com.ibm.pdq.hibernate.autotune.javaagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CfgParser extends DefaultHandler
{


	/**
	 * Location handed to SAXParser.parse: a URL's external form, an absolute file path or a
	 * document URI, depending on the setter used.
	 */
	private String xmlPathAbs;
	private boolean isPersistenceXml = false;
	private String puName;
	private InputStream iStr;
	/**
	 * The keys are lower case because setEnhance lower-cases its input before matching, so
	 * "pdq.hibernate.FetchMode.Analyze" still matches.
	 */
	private static final String ANALYZE="pdq.hibernate.fetchmode.analyze";
	private static final String OPTIMIZE="pdq.hibernate.fetchmode.optimize";
	private static final String TUNED_SETTINGS="pdq.hibernate.tunedsettings";
	private static final String REPOSITORY_PROPS="pdq.finalrepositoryproperties";
	private boolean shouldEnhance;


	public CfgParser() {

	}
	/**
	 * Stops at the first matching line; an IOException is printed and leaves shouldEnhance as it
	 * was.
	 */
	private void parsePropFile(InputStream inputStream)
	{
		
		  try{
		  
		  BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

		  String strLine;

		  while ((strLine = br.readLine()) != null)   {

			    if(setEnhance(strLine))
			    {
			    	shouldEnhance=true;
			    	return;
			    }
		  
		   
		  }}
		catch(IOException e)
		{
		e.printStackTrace();
		
	}
		
		
	}
		/**
		 * Missing hibernate.properties is not an error; nothing is read and the flag is unchanged.
		 */
		private void checkPropFile()
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			InputStream inputStream = loader.getResourceAsStream("hibernate.properties");
			if(inputStream!=null)
			{
				parsePropFile(inputStream);
			}
			
		}

		/**
		 * ClassLoader resource names take no leading slash, so a miss is retried without it, for
		 * example "/hibernate.cfg.xml" becomes "hibernate.cfg.xml"; if both lookups fail nothing
		 * is parsed.
		 */
		public void setXmlPathAbs(String xmlPath)
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();

			URL url = loader.getResource(xmlPath);

			if (url == null)
			{
	        if(xmlPath.startsWith("/")){
	            xmlPath = xmlPath.substring(1);
	        	}
	        url = loader.getResource(xmlPath);

			}

			if (url != null )
			{

				this.xmlPathAbs = url.toExternalForm();
				parseDocument();
				// The properties file is only a fallback when the XML found no key.
				if(!shouldEnhance)
				checkPropFile();

			}
					
		}
		
		public void setXmlPathAbs(URL url)
		{
	
			if (url != null )
			{

				this.xmlPathAbs = url.toExternalForm();
				parseDocument();
				if(!shouldEnhance)
				checkPropFile();

			}
					
		}
		
		public void setXmlPathAbs(File configFile)
		{
		
			
			if (configFile!= null )
			{

				this.xmlPathAbs = configFile.getAbsolutePath();
				parseDocument();
				if(!shouldEnhance)
				checkPropFile();

			}
					
		}
		
		/**
		 * The parser re-reads the document from its URI rather than walking the in-memory DOM; a
		 * null URI makes parseDocument fall through to iStr.
		 */
		public void setXmlPathAbs(Document document)
		{
		
			
			if (document!= null )
			{

				this.xmlPathAbs = document.getDocumentURI();
				parseDocument();
				if(!shouldEnhance)
				checkPropFile();

			}
					
		}
		
		
		public void setIsPersistenceXml(boolean isPersistenceXml)
		{
		this.isPersistenceXml = isPersistenceXml;	
		}




	/**
	 * Unlike setXmlPathAbs(String), this does not retry without a leading slash.
	 */
	public CfgParser(String xmlPath, boolean isPersistenceXml, String puName)
	{
		this.isPersistenceXml = isPersistenceXml;
		this.puName = puName;

		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		URL url = loader.getResource(xmlPath);

		if (url != null )
		{

			this.xmlPathAbs = url.toExternalForm();
			parseDocument();
			if(!shouldEnhance)
			checkPropFile();

		}



	}


	private void parseDocument()
	{

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// External DTD and entity loading are turned off before parsing; any failure is printed,
		// not rethrown, so callers still go on to the properties check.
		try
		{
			spf.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			spf.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			spf.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);

			SAXParser sp = spf.newSAXParser();
			// A location string takes precedence over the stream.
			if(xmlPathAbs!=null){
			sp.parse(xmlPathAbs, this);
			
			}
			else if(iStr!=null){
				sp.parse(iStr, this);	
			}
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

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
		// Once a key has matched, remaining elements are skipped.
		if(shouldEnhance)
			return;
				

        // Only the name attribute is tested, not the value, and the element name match ignores
        // case.
        if (qName.equalsIgnoreCase("property")) {

            String propName = atts.getValue("name");
            
            if(setEnhance(propName))
            shouldEnhance = true;

        }			
		}

	/**
	 * Substring match after lower-casing: "  #pdq.hibernate.tunedsettings=x" is rejected as a
	 * comment, while "a.pdq.hibernate.fetchmode.optimize=1" is accepted.
	 */
	private boolean setEnhance(String prop)
	{
		if(prop==null)
			return false;
		if(prop.trim().startsWith("#"))
			return false;
		prop= prop.toLowerCase();
		
		if(prop.contains(ANALYZE)||prop.contains(OPTIMIZE)|| prop.contains(REPOSITORY_PROPS)|| prop.contains(TUNED_SETTINGS))
			return true;
		
		return false;
		
		
	}
	
	
	public boolean shouldEnhance() {
		
		return shouldEnhance;
	}


}
