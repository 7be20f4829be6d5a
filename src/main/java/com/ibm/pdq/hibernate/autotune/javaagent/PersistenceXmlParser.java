/*
 * The constructor does all the work: it opens META-INF/persistence.xml from the context class
 * loader, SAX-parses it with this object as the handler, and reads hibernate.properties only if
 * the XML set nothing. The two sources are tested differently. XML property names must equal the
 * analyze or optimize key, ignoring case. Properties lines only need to contain one of the three
 * keys.
 */
package com.ibm.pdq.hibernate.autotune.javaagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sets shouldEnhance when META-INF/persistence.xml or hibernate.properties names an analyze,
 * optimize or tuned-settings key; all work happens in the constructor.
 */
public class PersistenceXmlParser extends DefaultHandler
{
	
	

	
	/**
	 * Null when persistence.xml is not on the class path, in which case no XML is parsed.
	 */
	private InputStream is;
	private boolean shouldEnhance;
	private static final String PERSISTENCE_XML_FILE = "META-INF/persistence.xml";
	/**
	 * Mixed case is harmless because both checks compare case-insensitively.
	 */
	private static final String ANALYZE="pdq.hibernate.fetchMode.analyze";
	private static final String OPTIMIZE="pdq.hibernate.fetchMode.optimize";
	private static final String TUNED_SETTINGS="pdq.hibernate.tunedsettings";

	public PersistenceXmlParser()
	{
		this.is = Thread.currentThread().getContextClassLoader().getResourceAsStream(PERSISTENCE_XML_FILE);
		if(is!=null)
		parseDocument();
		// The properties file is consulted only if the XML produced no match.
		if(!shouldEnhance)
			checkPropFile();
		
		
	}
	private void checkPropFile()
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream inputStream = loader.getResourceAsStream("hibernate.properties");
		if(inputStream!=null)
		{
			parsePropFile(inputStream);
		}
		
	}

	
	private void parsePropFile(InputStream inputStream)
	{
		
		  try{
		  
		  BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

		  String strLine;

		  while ((strLine = br.readLine()) != null)   {

			    // Trimming before the # test means indented comment lines are also skipped.
			    strLine = (strLine.toLowerCase()).trim();
			    
			    if(strLine.startsWith("#"))
			    	continue;
			    
			// the line is lower-cased, so the keys are compared in lower case too
			if((strLine.contains(TUNED_SETTINGS)||((strLine.contains(ANALYZE.toLowerCase())||strLine.contains(OPTIMIZE.toLowerCase())))))
			{
				// The first matching line ends reading.
				shouldEnhance =true;
				return;
			}
		   
		  }}
		catch(IOException e)
		{
		e.printStackTrace();
		
	}
		
		
	}
	
	public boolean shouldEnhance()
	{
		return shouldEnhance;
	}
	
	/**
	 * Errors are printed, not rethrown, so the constructor still falls back to
	 * hibernate.properties.
	 */
	private void parseDocument()
	{

		SAXParserFactory spf = SAXParserFactory.newInstance();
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
			if(is!=null){
			sp.parse(is, this);
			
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
		
		if(shouldEnhance)
			return;
				

        // Exact name match: name="PDQ.HIBERNATE.FETCHMODE.ANALYZE" matches, but
        // "x.pdq.hibernate.fetchMode.analyze" does not.
        if (qName.equalsIgnoreCase("property")) {

            String propName = atts.getValue("name");
            
            if(propName.equalsIgnoreCase(ANALYZE)||propName.equalsIgnoreCase(OPTIMIZE))
            shouldEnhance = true;

        }			
		}
}
