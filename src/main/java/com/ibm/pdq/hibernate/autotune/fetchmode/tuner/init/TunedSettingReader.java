/*
 * Reads the tuned-settings XML with a SAX parser and turns it into one TunedSession per use case,
 * keyed by the text of its id element, plus the names of entities with at least one accepted
 * tuning. Each constructor parses at once, so the getters return only what that single parse
 * gathered. The callbacks share mutable fields: startElement opens the current use case, entity,
 * attribute or query; characters appends text according to which flag is set; and endElement files
 * finished items into the enclosing collections.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class TunedSettingReader extends DefaultHandler {
	private File file;

	private static final Logger logger = LoggerFactoryImpl.getLogger();
	
	/**
	 * Names of entities that had a tuning-info with accept true in any use case; a HashSet, so
	 * each exact name appears once.
	 */
	private Set<String> classesToBeTuned = new HashSet<String>();
	
	/**
	 * The objects being filled for the innermost open elements; each is replaced when its start
	 * tag is seen.
	 */
	private TunedAttribute tunedAttribute;
	private TunedClass tunedClass;
	private TunedSession tunedSession;

	private List<TunedClass> tunedClasses;
	private List<TunedAttribute> tunedAttributes;

	/**
	 * Holds the text of the latest id element; the two flags bracket the capture, and the buffer
	 * outlives the id so the useCase end tag can use it.
	 */
	private StringBuffer stackTrace;
	private boolean stackTraceStart;
	private boolean stackTraceEnd;
	private boolean queryStringTag;
	private boolean tunedQueryStringTag;
	private Map<String,String> tunedQueryMap;
	
	private String hql;
	private String tunedHql;
	private String queryName;
	private String attributeName;
	private String fetchMode;
	private boolean lazy;
	private int spaceToBeAdded;
	private boolean toManySpace;
	
	/**
	 * Trimmed id text to session; a later use case with the same id replaces the earlier entry.
	 */
	private Map<String, TunedSession> sessionTunedSesstingMap = new HashMap<String, TunedSession>();

	private boolean extraLazy = false;

	/**
	 * The file is stored first because parseDocument(null) reads this field.
	 */
	public TunedSettingReader(File file) {
		this.file = file;
		parseDocument(null);
	}

	public TunedSettingReader(byte[] tunedXml) {
		parseDocument(tunedXml);
	}

	/**
	 * Retrieves the map of query stack trace to tuned session
	 *
	 * @return
	 */
	public Map<String, TunedSession> getSessionTunedSesstingMap() {
		return sessionTunedSesstingMap;
	}

	/**
	 * @param is the tuned XML content
	 */
	public TunedSettingReader(InputStream is) {
		pareseDocument(is);
	}

	/**
	 * Retrieves the set of all entities that require auto-tuning
	 *
	 * @return
	 */
	public Set<String> getClassesToBeTuned() {
		return classesToBeTuned;
	}
	
	/**
	 * Reads the caller's stream and logs each failure with its stack trace; nothing is rethrown,
	 * so the results hold only what was gathered before the failure.
	 */
	private void pareseDocument(InputStream is) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try {
			// keep external entities and DTDs from being resolved
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(is, this);
		} catch (SAXException e) {
			logger.error(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void parseDocument(byte[] tunedXml) {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try {
			// keep external entities and DTDs from being resolved
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			// A null array selects the file given to the File constructor.
			if (tunedXml == null)
				saxParser.parse(file, this);
			else
				saxParser.parse(new ByteArrayInputStream(tunedXml), this);
		} catch (SAXException e) {
			logger.error(e.getMessage());
		} catch (ParserConfigurationException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	public void warning(SAXParseException e) throws SAXException {
		logger.warn(new StringBuilder("warning : \n").append(getInfo(e)).toString());
	}

	public void error(SAXParseException e) throws SAXException {
		logger.error(new StringBuilder("Error: \n").append(getInfo(e)).toString());
	}

	/**
	 * Logs instead of throwing, so this handler does not abort the parse the way DefaultHandler's
	 * fatalError does.
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		logger.error(new StringBuilder("Fatal error: \n").append(getInfo(e)).toString());
	}

	private String getInfo(SAXParseException e) {
		String info = new StringBuilder("   System ID: ").append(e.getSystemId()).append("   Line number: ")
												.append(e.getLineNumber()).append("   Column number: ").append(e.getColumnNumber())
												.append("   Message: ").append(e.getMessage()).toString();
		return info;
	}

	/**
	 * @param uri namespace URI
	 * @param localName name without the namespace
	 * @param name qualified name of the element
	 * @param attributes
	 * @throws SAXException
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

		if (name.equalsIgnoreCase("useCases")) {
			String version = attributes.getValue("version");
			// The version is compared as a number, so "1" and "1.0" both pass; any other value,
			// such as "2" read as 2.0, is only logged and parsing goes on.
			double versionNum = Double.parseDouble(version);
			if (versionNum != 1.0) {
		    logger.error(new StringBuilder("Output file version doesn't match with the pureQuery AutoTuning Version." +
																"Auto-Tuning Version 1.0 Output file Version ").append(versionNum).toString());
			}

		} else if (name.equalsIgnoreCase("useCase")) {
			// Starts fresh per use case; the session holds this same list object, so entities
			// added later appear in it.
			tunedClasses = new ArrayList<TunedClass>();
			tunedSession = new TunedSession(tunedClasses);
			tunedQueryMap = new HashMap<String, String>();
		} else if (name.equalsIgnoreCase("entity")) {
			tunedClass = new TunedClass();
			tunedAttributes = new ArrayList<TunedAttribute>();
			tunedClass.setAttributeTunedSettingList(tunedAttributes);
			// The class is in the list before its name is set; the list holds the reference, so
			// the name shows through it.
			tunedClasses.add(tunedClass);
			String entityName = attributes.getValue("name");
			tunedClass.setClassName(entityName);
		} else if (name.equalsIgnoreCase("attribute")) {
			// Reset for every attribute so values from the previous one never carry over; a null
			// tunedAttribute tells endElement that no tuning-info was seen.
			lazy = false;
			extraLazy = false;
			tunedAttribute = null;
			attributeName = attributes.getValue("name");
			fetchMode = attributes.getValue("fetchMode");
			String lazyStr = attributes.getValue("lazy").trim();
			// After trimming, "extra" in any case sets both flags; otherwise only "true", ignoring
			// case, makes lazy true, and any other value makes it false.
			if (lazyStr.equalsIgnoreCase("extra")) {
				lazy = true;
				extraLazy = true;
			}
			else {
				lazy = Boolean.parseBoolean(lazyStr);
			}
			
		} else if (name.equalsIgnoreCase("tuning-info")) {
			boolean accept = Boolean.parseBoolean(attributes.getValue("accept"));
			// With accept true the lazy and fetch mode come from this element and the entity is
			// marked for tuning; otherwise the attribute keeps the values read from its own
			// element.
			if (accept) {
				boolean tunedLazy = false;
				boolean tunedExtraLazy = false;
				String tunedLazyStr = attributes.getValue("lazy").trim();
				if (tunedLazyStr.equalsIgnoreCase("extra")) {
					tunedLazy = true;
					tunedExtraLazy = true;
				}
				else {
					tunedLazy = Boolean.parseBoolean(tunedLazyStr);
				}
				String tunedFetchMode = attributes.getValue("fetchMode");
				tunedAttribute = new TunedAttribute(attributeName, tunedFetchMode, tunedLazy, accept, tunedExtraLazy);
				tunedAttributes.add(tunedAttribute);
				classesToBeTuned.add(tunedClass.getClassName());
			} else {
				tunedAttribute = new TunedAttribute(attributeName, fetchMode, lazy, accept, extraLazy);
				tunedAttributes.add(tunedAttribute);
			}

		} else if (name.equalsIgnoreCase("hql")) {
			// Starts empty buffers for one query; the name attribute may be absent, leaving
			// queryName null.
			hql = new String();
			tunedHql = new String();
			queryName = new String();
			spaceToBeAdded = 0;
			queryName = attributes.getValue("name");

		} else if (name.equalsIgnoreCase("applicationHql")) {
			queryStringTag = true;
		} else if (name.equalsIgnoreCase("tunedHql")) {
			tunedQueryStringTag = true;
			tunedHql = new String();
		}
		else if (name.equalsIgnoreCase("toManySubSelectCount")) {
			toManySpace = true;
		}
		else if (name.equalsIgnoreCase("id")) {
			stackTraceStart = true;
			stackTraceEnd = false;
			stackTrace = new StringBuffer();
		}
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
		if (name.equalsIgnoreCase("useCase")) {
			// The key is the trimmed text of the last id read, so the id must come before the use
			// case ends.
			sessionTunedSesstingMap.put(stackTrace.toString().trim(), tunedSession);
			tunedSession.setTunedQueryMap(tunedQueryMap);
		} else if (name.equalsIgnoreCase("entity")) {
		} else if (name.equalsIgnoreCase("attribute")) {
			// No tuning-info was seen, so the attribute is recorded with its own fetch mode and
			// lazy values and tuningReqd false.
			if (tunedAttribute == null) {
				tunedAttribute = new TunedAttribute(attributeName, fetchMode, lazy, false, extraLazy);
				tunedAttributes.add(tunedAttribute);
			}
		} else if (name.equalsIgnoreCase("tuning-info")) {
		} else if (name.equalsIgnoreCase("applicationHql")) {
			queryStringTag = false;
		} else if (name.equalsIgnoreCase("tunedHql")) {
			tunedQueryStringTag = false;
		} else if (name.equalsIgnoreCase("hql")) {
			queryStringTag = false;
			
			// Entity references are decoded in this order with &amp; last, so a literal "&amp;lt;"
			// becomes "&lt;" and not "<".
			tunedHql = tunedHql.replace("&lt;","<");
			tunedHql = tunedHql.replace("&gt;",">");
			tunedHql = tunedHql.replace("&amp;","&");
			tunedHql = tunedHql.replace("&apos;","'");
			tunedHql = tunedHql.replace("&quot;","\"");
			
			// A blank tuned query adds nothing. Otherwise the key is the trimmed name when it is
			// non-empty, else the untrimmed application HQL; for example, the name " findAll "
			// gives the key "findAll".
			if(tunedHql.trim().length()!=0){
					if( queryName != null && !queryName.equalsIgnoreCase("")){
						tunedQueryMap.put(queryName.trim(), tunedHql );
					}
					else{
						tunedQueryMap.put(hql, tunedHql);
					}
			}
		}
		else if (name.equalsIgnoreCase("toManySubSelectCount")) {
			toManySpace = false;
		}
		else if (name.equalsIgnoreCase("id")) {
			stackTraceEnd = true;
		}
	}

	/**
	 * SAX may split one element's text into several chunks, so each branch appends. The order of
	 * the checks decides who gets the text: an open id takes all of it, then application HQL, then
	 * tuned HQL, then the sub-select count.
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
		String temp;
		if (stackTraceStart && !stackTraceEnd) {
			temp = new String(ch, start, length);
			stackTrace = stackTrace.append(temp);
		} else if (queryStringTag) {
			temp = new String(ch, start, length);
			hql = hql.concat(temp);
			// The flag is cleared when the applicationHql element ends, so every chunk of the
			// application HQL is kept.
		}
		else if (tunedQueryStringTag) {
			temp = new String(ch, start, length);
			tunedHql = tunedHql.concat(temp);

		}
		else if (toManySpace) {
			// Runs only when neither HQL flag is set, so toManySubSelectCount must sit outside
			// both HQL elements and after the tunedHql start, which clears the buffer; a count of
			// "3" appends three spaces.
			temp = new String(ch, start, length);
			int space = Integer.parseInt(temp.trim());
			for(int i=0;i<space;i++){
				tunedHql = tunedHql.concat(" ");
			}
		}
	}
}
