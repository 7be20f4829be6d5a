/*
 * Reads the analyzer's XML output with a SAX parser and builds one SessionFetchStrategy per use
 * case, keyed by the text of its id element. startElement creates the nested objects as their tags
 * open (useCase, then entities, entity and attribute). characters() copies element text into
 * whichever buffer the start/end flag pairs mark as open. endElement stores the finished values
 * and files each use case into the map. Parsing runs entirely inside the constructor, and the
 * fields carry state between callbacks, so one instance parses one document.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class AnalyzerOutputReader extends DefaultHandler {

	/**
	 * The key is the joined id text of a use case and the value is its strategy; a repeated id
	 * replaces the earlier entry.
	 */
	private Map<String, SessionFetchStrategy> sessFetchingStrategyMap = new HashMap<String, SessionFetchStrategy>();
	/**
	 * These hold the currently open objects, and later tags attach to them, so useCase must open
	 * before entities, and entities before entity, addJoins or addedJoins.
	 */
	private SessionFetchStrategy sessionFetchStartegy;
	private OrmSpecificFetchSetting ormSpecificFetchSetting;
	private List<OrmSpecificFetchSetting> ormSpecificFetchSettings;
	/**
	 * Target list for join text; it is replaced by a fresh list, shared with the current
	 * OrmSpecificFetchSetting, whenever addJoins or addedJoins opens.
	 */
	private List<String> hqlTuningSuggestions= new ArrayList<String>();
	private List<FetchingStrategy> fetchingStrategyList;
	private List<String> manualTuningList;
	private String hql;
	private String tunedHql;
	private StringBuffer tunedHqlBuffer;
	private FetchingStrategy fetchingStrategy;
	private Map<String, FetchSettings> propFetchModeMap;
	private boolean rootQueryObject;
	private String className;
	private FetchSettings fetchSettings;
	private String attributeName;
	private String fetchSetting;
	private String fetchMode;
	private String origFetchSetting;
	private String origFetchMode;
	private boolean accept;
	private String stackTrace;
	private boolean stackTraceStart;
	private boolean stackTraceEnd;
	private String analyzerOutputFile;
	/**
	 * Each start/end pair marks an element whose text is being collected: start is set when the
	 * element opens and end when it closes, and characters() collects text only while start is
	 * true and end is false.
	 */
	private boolean queryStringStartTag;
	private boolean queryStringEndTag;
	private boolean tunedQueryStartTag;
	private boolean tunedQueryEndTag;
	private boolean joinStartTag;
	private boolean joinEndTag;
	private String joinSuggestion;
	private boolean hqlUseCase = false; 
	
	/**
	 * True only between the opening and closing of toManySubSelectCount. Its value string is reset
	 * only when that tag opens, so a use case without the tag sees the previous count.
	 */
	private boolean toManySubSelectCountTag;
	private String toManySubselectCountValue;
	
	
	/**
	 * Logger instance
	 */
	private static final Logger logger = LoggerFactoryImpl.getLogger();

	/**
	 * Passing null selects the branch that parses the stored file path.
	 */
	public AnalyzerOutputReader(String analyzerOutputFile) {
		this.analyzerOutputFile = analyzerOutputFile;
		parseDocument(null);
	}

	/**
	 * A null stream leaves the map empty without parsing; the boolean argument only selects the
	 * stream overload.
	 */
	public AnalyzerOutputReader(InputStream tunedXML) {
		if (tunedXML != null) {
			parseDocument(tunedXML, true);
		}
	}

	public Map<String,SessionFetchStrategy> getSessFetchingStrategyMap(){
		return sessFetchingStrategyMap;
	} 

	/**
	 * Creates a SAX parser factory with external entities and DTDs disabled.
	 */
	private static SAXParserFactory newSaxParserFactory() {
		// All three features share one try, so the first unsupported feature throws and the ones
		// after it are never set.
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try {
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser does not support these features; keep its defaults
		}
		return saxParserFactory;
	}

	/**
	 * Parses the tuned XML input stream using SAX parser.           
	 * 
	 * @param tunedXML InputStream
	 */
	private void parseDocument(InputStream tunedXML, boolean extra) {

		// Parse, configuration and I/O exceptions are caught and dropped, so the map keeps
		// whatever use cases closed before the failure; runtime exceptions from the callbacks
		// still escape to the constructor.
		SAXParserFactory saxParserFactory = newSaxParserFactory();
		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(tunedXML, this);
		} catch (SAXException e) {

		}

		catch (ParserConfigurationException e) {

		} catch (IOException e) {

		}

	}

	/**
	 * Parses the analyzer output file, or the given bytes if not null,
	 * using SAX parser.           
	 * 
	 * @param data XML content, or null to read the analyzer output file
	 */
	private void parseDocument(byte[] data) {

		SAXParserFactory saxParserFactory = newSaxParserFactory();
		try {
			SAXParser saxParser = saxParserFactory.newSAXParser();
			
			if(data == null){
				saxParser.parse(this.analyzerOutputFile, this);
			}else{
				saxParser.parse(new ByteArrayInputStream(data), this);
			}
			
			
		} catch (SAXException e) {

		}

		catch (ParserConfigurationException e) {

		} catch (IOException e) {

		}

	}

   /**
    * Warning.
    */
    public void warning(SAXParseException e)
        throws SAXException
    {
    	// Logging without rethrowing lets the parser continue past recoverable problems.
    	logger.warn("warning : \n"+getInfo(e)) ;
    }

   /**
    * Error.
    */
    public void error(SAXParseException e)
        throws SAXException
    {
    	logger.error("Error: \n"+getInfo(e)) ;
    }

   /**
    * Fatal error.
    */
    public void fatalError(SAXParseException e)
        throws SAXException
    {
    	logger.error("Fattal error: \n"+getInfo(e)) ;
    }

    
    /**
    * Returns a string of the location.
    */
    private String getInfo(SAXParseException e) {

   		// Only the public id line ends with a newline; the remaining fields follow one another on
   		// a single line.
   		String info =  "   Public ID: "+e.getPublicId()+"\n"+
   	                      "   System ID: "+e.getSystemId()+
   	                      "   Line number: "+e.getLineNumber()+
   	                      "   Column number: "+e.getColumnNumber()+
   	                      "   Message: "+e.getMessage();
		return info;

    }
	
	/**
	 * Called when the starting of an element occurs.           
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Element names are matched case-insensitively against the qualified name.
		if (name.equalsIgnoreCase("useCases")) {
			String version = attributes.getValue("version").trim();
			double versionNum = Double.parseDouble(version);
			// On a version other than 1.0, the error is logged with a fresh exception for its
			// stack trace. The return ends only this callback, so parsing goes on. A missing
			// version attribute makes trim throw NullPointerException, which escapes the
			// constructor.
			if (versionNum != 1.0) {
				RuntimeException r = new RuntimeException();
				logger
						.error(
								"Output file version doesn't match with the pureQuery AutoTuning Version."
										+ "Auto-Tuning Version 1.0 "
										+ "Output file Version "
										+ versionNum, r);
				return;

			}
		} else if (name.equalsIgnoreCase("useCase")) {
			// The new SessionFetchStrategy holds this list, so entities groups opened later land
			// in it.
			ormSpecificFetchSettings = new ArrayList<OrmSpecificFetchSetting>();
			sessionFetchStartegy = new SessionFetchStrategy();
			sessionFetchStartegy.setOrmSpecificFetchSettingList(ormSpecificFetchSettings);
		} else if (name.equalsIgnoreCase("entities")) {
			fetchingStrategyList = new ArrayList<FetchingStrategy>();
			ormSpecificFetchSetting = new OrmSpecificFetchSetting(fetchingStrategyList);
			ormSpecificFetchSettings.add(ormSpecificFetchSetting);
		} else if (name.equalsIgnoreCase("entity")) {
			className = attributes.getValue("name");
			// Each entity gets its own attribute map, which is filled as its attribute elements
			// close.
			propFetchModeMap = new HashMap<String, FetchSettings>();
			fetchingStrategy = new FetchingStrategy(className,
					propFetchModeMap);
			fetchingStrategyList.add(fetchingStrategy);
		} else if (name.equalsIgnoreCase("attribute")) {
			attributeName = attributes.getValue("name");
			// These original values are read, but endElement stores the tuning-info values.
			origFetchMode = attributes.getValue("fetchMode");
			origFetchSetting = attributes.getValue("lazy");
		}else if (name.equalsIgnoreCase("tuning-info")) {	
			// These values persist until the next tuning-info, so an attribute without one reuses
			// the previous attribute's settings.
			fetchMode = attributes.getValue("fetchMode");
			fetchSetting = attributes.getValue("lazy");
		}
		else if (name.equalsIgnoreCase("hqls")) {
			// Stays set until the id end tag of this use case is processed.
			hqlUseCase=true;
		} else if (name.equalsIgnoreCase("applicationHql")) {
			queryStringStartTag = true;
			queryStringEndTag = false;
			// Starts an empty buffer so characters() can concat the query text onto it.
			hql = new String();
		} else if (name.equalsIgnoreCase("HQL")) {
				// tunedHql is not cleared when a new use case opens; this resets it to an empty
				// string for appending.
				tunedHql = new String();
		} else if (name.equalsIgnoreCase("tunedHql")) {
				tunedQueryStartTag = true;
				tunedQueryEndTag = false;
	
		}else if (name.equalsIgnoreCase("addJoins")) {
				// The new list is attached to the most recently opened entities group, so each
				// group keeps its own joins.
				hqlTuningSuggestions = new ArrayList<String>();
				ormSpecificFetchSetting.setHqlTuningSuggestions(hqlTuningSuggestions);
	
		}else if (name.equalsIgnoreCase("addedJoins")) {
			hqlTuningSuggestions = new ArrayList<String>();
			ormSpecificFetchSetting.setHqlTuningSuggestions(hqlTuningSuggestions);

	
		}
		else if (name.equalsIgnoreCase("join")) {
			joinStartTag = true;
			joinEndTag = false;
			joinSuggestion = new String();
				

		}else if (name.equalsIgnoreCase("id")) {
				// Opening id resets the stack trace text; while id is open, all character data
				// goes to it ahead of the other buffers.
				stackTraceStart = true;
				stackTraceEnd = false;
				stackTrace = new String();
				

		} else if (name.equalsIgnoreCase("toManySubSelectCount")) {
			toManySubSelectCountTag = true; 
			toManySubselectCountValue = new String();
		}
		
	}
	
	/**
	 * Called when the ending of an element occurs.           
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

	// With hqlUseCase set, the tuned query is finalised by padding it with one trailing space per
	// counted subselect, and the result is stored on the most recent entities group.
	if (name.equalsIgnoreCase("id")) {
		if(hqlUseCase){
			
			if(tunedHql==null){
				
				if(toManySubselectCountValue!=null&&!toManySubselectCountValue.trim().equals("")){
					// Starts from hql and appends one space per counted subselect. A count of 3
					// with hql "q" gives "q   ".
					tunedHql = hql;
					for(int i = 0; i < Integer.parseInt(toManySubselectCountValue.trim()); i++ ){	
						tunedHql = tunedHql +" ";
					}
				}else if(hql!=null){
					tunedHql = new String(hql);
				}
					
				
			}else {
				// When tuned text is already present, the padding is appended to it rather than to
				// hql.
				if(toManySubselectCountValue!=null&&!toManySubselectCountValue.equalsIgnoreCase("")){
					
					for(int i = 0; i < Integer.parseInt(toManySubselectCountValue.trim()); i++ ){
						tunedHql = tunedHql +" ";
					}
				}
			}
			ormSpecificFetchSetting.setTunedHql(tunedHql);
			// Marks the id text as complete, so later characters() calls skip the stack trace
			// buffer.
			stackTraceEnd = true;
			hqlUseCase=false;
		
		}else {
			hqlUseCase=false;
			stackTraceEnd = true;
		}
		

	}
	else if (name.equalsIgnoreCase("useCase")) {
		// Each text chunk of the id is trimmed and the chunks are joined without a separator, so
		// chunks "a.B " and " c.D" give the key "a.Bc.D".
		sessFetchingStrategyMap.put(stackTrace, sessionFetchStartegy);
	}else if (name.equalsIgnoreCase("attribute")) {
		// Stores the tuning-info values under the attribute name; a repeated attribute name within
		// one entity replaces the earlier settings.
		fetchSettings = new FetchSettings(fetchSetting, fetchMode);
		propFetchModeMap.put(attributeName, fetchSettings);

	} else if (name.equalsIgnoreCase("applicationHql")) {
		queryStringEndTag = true;
		// The collected query text goes to the most recently opened entities group.
		ormSpecificFetchSetting.setHql(hql);
	} else if (name.equalsIgnoreCase("tunedHql")) {
		tunedQueryEndTag = true;
		ormSpecificFetchSetting.setTunedHql(tunedHql);
	}else if (name.equalsIgnoreCase("join")) {
		joinEndTag = true;
		

	}else if (name.equalsIgnoreCase("toManySubSelectCount")) {
		toManySubSelectCountTag = false;
	} 

}

	/**
	 * Called when the characters are read from XML           
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// The checks run in a fixed order and each returns on a match, so only the first open
		// buffer in this order receives the text.
		if (stackTraceStart && !stackTraceEnd) {

			String temp = new String(ch, start, length);

			stackTrace = stackTrace.concat(temp.trim()).trim();
			return;
		}

		if (queryStringStartTag && !queryStringEndTag) {
				
			String temp = new String(ch, start, length);
			hql = hql.concat(temp);
			return;
		}

		if (tunedQueryStartTag && !tunedQueryEndTag) {
			String temp = new String(ch, start, length);
			tunedHql = tunedHql.concat(temp);
			return;
		}
		
		if (joinStartTag && !joinEndTag) {
			String temp = new String(ch, start, length);
			joinSuggestion = joinSuggestion.concat(temp);
			// Each call adds the text accumulated so far, so join text delivered in two callbacks
			// yields two entries, the second extending the first.
			hqlTuningSuggestions.add(joinSuggestion);
			
			return;
		}
		
		if (toManySubSelectCountTag) {
			String temp = new String(ch, start, length);
			// The count text is kept untrimmed here; it is trimmed when parsed at id end.
			toManySubselectCountValue = toManySubselectCountValue.concat(temp);
			return;
		}
		

	}
}
