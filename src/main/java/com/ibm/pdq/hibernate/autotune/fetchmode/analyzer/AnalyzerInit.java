/*
 * Reads XML monitor output through SAX callbacks, rebuilds per-session fetch and usage statistics
 * from it, and passes them to FetchingStratDecision and AnalyzerOutputGenerator to produce tuned
 * fetch settings. The callbacks share a set of "current" fields (session, ORM query chunk, DB
 * query, entity) that startElement creates and that characters and endElement fill in. Elements
 * therefore must arrive nested: useCase, then dataFetched, then dbQuery, then entity, with class
 * before its method elements. Each finished use case is stored in sessionStatMap under its trimmed
 * id text and combined with any earlier session under the same key. Both analyze methods call
 * parseDocument first, because the decision step reads the maps it fills.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class takes monitor output as input and generates the tuned
 * fetch settings as output after analysis.
 */
public class AnalyzerInit extends DefaultHandler {

	private DocumentBuilderFactory dbf;

	private DocumentBuilder db;

	private Document doc;

	private NodeList nodeList;

	/**
	 * Path of the Hibernate configuration that analyze() hands to FetchingStratDecision.
	 */
	private String configFile;

	/**
	 * Read by parseDocument only when it is given no byte array.
	 */
	private String monitorOutputFile;

	/**
	 * Output target that analyze() uses when the repository is not in use.
	 */
	private String sessionTunedSettingFile;

	private File file;

	private static final Logger logger = LoggerFactoryImpl.getLogger();

	/**
	 * Text of the current use case's id element, which becomes the key in sessionStatMap and
	 * fetchSettingsMap.
	 */
	private StringBuffer stackTrace;

	/**
	 * Together with stackTraceEnd, lets characters append text only between the start and the end
	 * of an id element.
	 */
	private boolean stackTraceStart;

	private boolean stackTraceEnd;

	/**
	 * True while inside an ormQuery element, so characters collects its text into ormQuery.
	 */
	private boolean ormQueryTag;

	private StringBuffer ormQuery = new StringBuffer();

	/**
	 * True while inside a name element, so characters collects its text into namedQuery.
	 */
	private boolean namedQueryTag;

	private StringBuffer namedQuery = new StringBuffer();

	/**
	 * Session being built for the current useCase; class and dataFetched elements add to the lists
	 * it was created with.
	 */
	private SessionStat sessionStat;

	private EntityUsed entityUsed;

	private EntityFetched entityFetched;

	private List<EntityUsed> entityUsedList;

	/**
	 * Method name to uniqueCount for the most recent class element; method elements write into it.
	 */
	private Map<String, Integer> methodCalls;

	/**
	 * ORM query chunks of the current session; the helpers treat the last element as the current
	 * ORM query.
	 */
	private List<FetchedDetailsPerOrmQuery> fetchedDetailsPerOrmQueryList;

	private List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList;

	private String sessionStackTrace;

	private FetchedDetailsPerOrmQuery fetchedDetailsPerOrmQuery;

	private FetchedDetailsPerDBQuery fetchedDetailsPerDbQuery;

	private List<EntityFetched> entityFetchedList;

	/**
	 * Query type of the latest dbQuery, also used by the entity and subClass elements nested in
	 * it.
	 */
	private String queryType;

	private boolean subSelectEnabledQuery;

	/**
	 * Number of dbQuery elements in the current dataFetched; the entity split rule checks whether
	 * a query is the first one.
	 */
	private int dbQueryCount = 0;

	/**
	 * Set when a session gets zero confidence; later dbQuery, entity, subClass and id handling is
	 * skipped and the session is not stored. Reset at each useCase.
	 */
	private boolean noRecommendation = false;

	/**
	 * Required by both analyze methods; the three-argument constructor leaves it null until main
	 * sets it.
	 */
	private AutoTuneSettings ats = null;

	/**
	 * Counts entity elements in the current dbQuery, and is incremented even when noRecommendation
	 * is set.
	 */
	private int entitesFetchedInDbQuery;

	private boolean isNativeSql; // true means , current session is related with
								// native sql ...ignore this session for
								// analysis

	public AnalyzerInit(String configFile, String monitorOutputFile,
			String sessionTunedSettingFile) {
		this.configFile = configFile;
		this.monitorOutputFile = monitorOutputFile;
		this.sessionTunedSettingFile = sessionTunedSettingFile;
	}

	/**
	 * Use with analyze(byte[], SessionFactory), which reads all its settings from ats.
	 */
	public AnalyzerInit(AutoTuneSettings ats) {
		this.ats = ats;
	}

	/**
	 * Filled only after parseDocument has run; the same map keeps growing across parses on one
	 * instance.
	 */
	public Map<String, SessionStat> getSessionStatMap() {
		return sessionStatMap;
	}

	public void setMonitorOutputFile(String monitorOutputFile) {
		this.monitorOutputFile = monitorOutputFile;
	}

	public void setSessionTunedSettingFile(String sessionTunedSettingFile) {
		this.sessionTunedSettingFile = sessionTunedSettingFile;
	}

	public AnalyzerInit() {

	}

	/**
	 * Parses the given monitor bytes, builds the decision from the settings' Hibernate
	 * configuration and the session factory, and returns the generated output. When use_repository
	 * is 1 the repository variant of the generator is used; otherwise the tuned-setting file named
	 * in ats is used.
	 */
	public byte[] analyze(byte[] m, SessionFactory sf){
		// parse the document will generate the stats .... Then decision making
		// module will get information
		// after applying the fetching stratregies for all the sessions ....
		// write the tuning information to RuntimeMetadata file
		parseDocument(m);
		FetchingStratDecision fetchStatDecision = new FetchingStratDecision(
				ats.getCfg(),sf);
		Map<String, SessionFetchStrategy> sessionFetchStratMap = fetchStatDecision
				.decideFetchingStrategy(sessionStatMap);

		Map<String, Map<String, FetchSettings>> compositeAttributeFetchSettingsMap = fetchStatDecision
				.getCompositeAttributeFetchSettingsMap();
		Map<String, Map<String, String>> referencedEntityMap = fetchStatDecision
				.getReferncedEntityMap();

		if (ats.getUse_repository() == 1) {
			return new AnalyzerOutputGenerator(sessionFetchStratMap,
					ats.getFinalRepository_props(), ats
							.getOutputXmlRepository(), ats.getProp_group_id(),
					compositeAttributeFetchSettingsMap, referencedEntityMap,
					fetchSettingsMap, ats.getOutputRuntimeGroupVersion(), ats)
					.writeToXmlFile();
		} else
			return new AnalyzerOutputGenerator(sessionFetchStratMap,
					ats.getSessionTunedSettingFile(),
					compositeAttributeFetchSettingsMap, referencedEntityMap,
					fetchSettingsMap, ats).writeToXmlFile();

	}

	public String getConfigFile() {
		return configFile;
	}

	/**
	 * File-based variant: reads monitorOutputFile, builds the decision from configFile, and writes
	 * to sessionTunedSettingFile (not the file named in ats) when the repository is not in use.
	 */
	public void analyze() {

		// parse the document will generate the stats .... Then decision making
		// module will get information
		// after applying the fetching stratregies for all the sessions ....
		// write the tuning information to RuntimeMetadata file
		parseDocument(null);
		FetchingStratDecision fetchStatDecision = new FetchingStratDecision(
				new File(configFile));
		Map<String, SessionFetchStrategy> sessionFetchStratMap = fetchStatDecision
				.decideFetchingStrategy(sessionStatMap);

		Map<String, Map<String, FetchSettings>> compositeAttributeFetchSettingsMap = fetchStatDecision
				.getCompositeAttributeFetchSettingsMap();
		Map<String, Map<String, String>> referencedEntityMap = fetchStatDecision
				.getReferncedEntityMap();

		if (ats.getUse_repository() == 1) {
			new AnalyzerOutputGenerator(sessionFetchStratMap,
					ats.getFinalRepository_props(), ats
							.getOutputXmlRepository(), ats.getProp_group_id(),
					compositeAttributeFetchSettingsMap, referencedEntityMap,
					fetchSettingsMap, ats.getOutputRuntimeGroupVersion(), ats)
					.writeToXmlFile();
		} else
			new AnalyzerOutputGenerator(sessionFetchStratMap,
					sessionTunedSettingFile, compositeAttributeFetchSettingsMap,
					referencedEntityMap, fetchSettingsMap, ats).writeToXmlFile();

	}

	/**
	 * Needs three arguments; fewer ends in an ArrayIndexOutOfBoundsException.
	 */
	public static void main(String args[]) {

		// Arguments are configuration file, monitor output file and tuned-setting output file, in
		// that order.
		// The settings (tune mode, repository) are read from the same configuration file.
		AnalyzerInit analyzerInit = new AnalyzerInit(args[0], args[1], args[2]);
		// ats must be set before analyze(), which dereferences it once the decision is built.
		analyzerInit.ats = new AutoTuneSettings(new org.hibernate.cfg.Configuration().configure(new File(args[0])));
		analyzerInit.analyze();

	}

	public String getMonitorOutputFile() {
		return monitorOutputFile;
	}

	/**
	 * it parse the document & handling all the events
	 * 
	 * @param m monitor output bytes, or null to read the monitor output file
	 */
	public void parseDocument(byte[] m) {

		// get a factory
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

		// If the factory rejects one of these features, setFeature throws a SAXException subtype,
		// which is caught below, so nothing is parsed.
		try {
			// do not resolve external entities or DTDs
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// get a new instance of parser
			SAXParser saxParser = saxParserFactory.newSAXParser();
			// A null argument selects the file path; any byte array, even an empty one, is parsed
			// from memory.
			if (m == null) {
				saxParser.parse(monitorOutputFile, this);
			} else {
				saxParser.parse(new ByteArrayInputStream(m), this);
			}
		} catch (SAXException e) {
			// Failures are only printed, so analysis continues with whatever sessions were stored
			// before the failure.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// override the DefaultHandler Methods here
	//******* error handling **** start  ***********//
	@Override
	public void warning(SAXParseException e) throws SAXException {
		// Warnings and recoverable errors are logged and parsing goes on.
		logger.warn(new StringBuilder("warning : \n").append(getInfo(e))
				.toString());

	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		logger.error(new StringBuilder("Error: \n").append(getInfo(e))
				.toString());

	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		// Only logs; the callback does not throw on its own.
		logger.error(new StringBuilder("Fattal error: \n").append(getInfo(e))
				.toString());

	}

	private String getInfo(SAXParseException e) {

		// Builds one log string from the exception's ids, position and message.
		String info = new StringBuilder("   Public ID: ").append(
				e.getPublicId()).append("\n").append("   System ID: ").append(
				e.getSystemId()).append("   Line number: ").append(
				e.getLineNumber()).append("   Column number: ").append(
				e.getColumnNumber()).append("   Message: ").append(
				e.getMessage()).toString();

		return info;
	}
	//******* error handling **** end  ***********//
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		// Elements are matched on the qualified name, ignoring case.
		if (name.equalsIgnoreCase("useCases")) {

			String version = attributes.getValue("version");
			// Parsed as a double, so "1" and "1.0" both pass; a missing attribute throws from
			// parseDouble.
			double versionNum = Double.parseDouble(version);
			if (versionNum != 1)

			{
				// The exception is never thrown; it only attaches a stack trace to the log entry,
				// and parsing continues.
				RuntimeException r = new RuntimeException();
				logger
						.error(
								new StringBuilder(
										"Output file version doesn't match with the pureQuery AutoTuning Version.")
										.append(
												"Auto-Tuning Version 1.0 Output file Version ")
										.append(versionNum).append(
												" May not get meaningful analyzer output").toString(),
								r);
			}
		} else if (name.equalsIgnoreCase("useCase")) {

			// A fresh map per use case is needed because endElement stores this reference in
			// fetchSettingsMap; reusing one map would change already stored sessions.
			fetchSettingsEntityMap = new HashMap<String, Map<String, FetchSettings>>();
			String nativeSqlAttrValue = attributes.getValue("isNativeSql");
			if (nativeSqlAttrValue != null)
				isNativeSql = new Boolean(nativeSqlAttrValue.trim())
						.booleanValue();

			// set false for the next session , for analysis
			noRecommendation = false;

			entityUsedList = new ArrayList<EntityUsed>();
			// hashCode is required; endElement compares it to tell a second chunk of the same
			// session from another session with the same id.
			int hashCode = Integer.parseInt(attributes.getValue("hashCode")
					.trim());
			fetchedDetailsPerOrmQueryList = new ArrayList<FetchedDetailsPerOrmQuery>();
			sessionStat = new SessionStat(sessionStackTrace,
					fetchedDetailsPerOrmQueryList, entityUsedList, hashCode);
		} else if (name.equalsIgnoreCase("dataUsage")) {

		} else if (name.equalsIgnoreCase("class")) {
			// Sessions flagged as native SQL skip all usage and fetch data.
			if (isNativeSql)
				return;
			String className = attributes.getValue("name");
			entityUsed = new EntityUsed(className);
			// Method elements that follow write into this map, so they always attach to the latest
			// class.
			methodCalls = new HashMap<String, Integer>();
			entityUsed.setMethodCalls(methodCalls);
			entityUsedList.add(entityUsed);
		} else if (name.equalsIgnoreCase("method")) {
			if (isNativeSql)
				return;
			String methodName = attributes.getValue("name").trim();
			int uniqueCount = Integer.parseInt(attributes.getValue(
					"uniqueCount").trim());
			// A repeated method name in one class overwrites the earlier count.
			methodCalls.put(methodName, uniqueCount);

		} else if (name.equalsIgnoreCase("dataFetched")) {

			if (isNativeSql)
				return;
			// Each dataFetched opens a new ORM query chunk with its own DB query list and restarts
			// the DB query count.
			dbQueryCount = 0;
			fetchedDetailsPerDbQueryList = new ArrayList<FetchedDetailsPerDBQuery>();
			fetchedDetailsPerOrmQuery = new FetchedDetailsPerOrmQuery(
					fetchedDetailsPerDbQueryList);
			fetchedDetailsPerOrmQueryList.add(fetchedDetailsPerOrmQuery);
		} else if (name.equalsIgnoreCase("ormQuery")) {

			if (isNativeSql)
				return;
			// get the ORM query information here
			ormQueryTag = true;

		} else if (name.equalsIgnoreCase("name")) {

			if (isNativeSql)
				return;
			namedQueryTag = true;
		} else if (name.equalsIgnoreCase("dbQuery")) {
			if (isNativeSql)
				return;
			// Reset before the noRecommendation check, so the count restarts even for skipped
			// sessions.
			entitesFetchedInDbQuery = 0;
			if (noRecommendation)
				return;
			dbQueryCount++;
			queryType = attributes.getValue("queryType");
			// The subselect attribute is required; it reads as true only for "true" in any case,
			// and any other text is false.
			subSelectEnabledQuery = new Boolean(attributes
					.getValue("subselect").trim()).booleanValue();
			entityFetchedList = new ArrayList<EntityFetched>();
			fetchedDetailsPerDbQuery = new FetchedDetailsPerDBQuery(
					entityFetchedList, queryType);
			fetchedDetailsPerDbQueryList.add(fetchedDetailsPerDbQuery);
		} else if (name.equalsIgnoreCase("entity")) {
			if (isNativeSql)
				return;
			entitesFetchedInDbQuery++;
			if (noRecommendation)
				return;
			String entityName = attributes.getValue("name").trim();
			// An empty parent marks a root entity of the DB query.
			String parentName = attributes.getValue("parent").trim();
			int count = Integer.parseInt(attributes.getValue("count").trim());

			// Splits a DB query into its own ORM chunk. For example, in one dataFetched, dbQuery 1
			// (HQL) loads A and dbQuery 2 (GET) loads root B: at B, dbQueryCount is 2, so the
			// second DB query leaves the first chunk and starts a new one appended to the session.
			if (parentName.equalsIgnoreCase("") && isNewOrmQuery(queryType)
					&& dbQueryCount != 1) {
				fetchedDetailsPerDbQueryList.remove(fetchedDetailsPerDbQueryList.size() - 1);
				fetchedDetailsPerDbQueryList = new ArrayList<FetchedDetailsPerDBQuery>();
				fetchedDetailsPerDbQueryList.add(fetchedDetailsPerDbQuery);
				fetchedDetailsPerOrmQuery = new FetchedDetailsPerOrmQuery(
						fetchedDetailsPerDbQueryList);
				fetchedDetailsPerOrmQueryList.add(fetchedDetailsPerOrmQuery);
			}

			// The fetch setting is recorded before the entity is placed, and only when this
			// session still gets a recommendation.
			decideFetchSetting(entityName, parentName);
			entityFetched = new EntityFetched(entityName, parentName);
			addEntityFetchedInDBQuery(count, queryType);

		} else if (name.equalsIgnoreCase("subClass")) {

			if (isNativeSql)
				return;
			if (noRecommendation)
				return;
			// subClass has no parent attribute, so the entity is built from its name alone and
			// counted under the current query type.
			String subClassName = attributes.getValue("name").trim();
			int count = Integer.parseInt(attributes.getValue("count").trim());
			entityFetched = new EntityFetched(subClassName);
			addEntityFetchedInDBQuery(count, queryType);
		} else if (name.equalsIgnoreCase("id")) {
			if (isNativeSql)
				return;
			if (noRecommendation)
				return;
			// A fresh buffer per id element, so the key holds only this use case's text.
			stackTrace = new StringBuffer();
			stackTraceStart = true;
			stackTraceEnd = false;
		}

	}

	private Map<String, SessionStat> sessionStatMap = new HashMap<String, SessionStat>();
	private Map<String, Map<String, Map<String, FetchSettings>>> fetchSettingsMap = new HashMap<String, Map<String, Map<String, FetchSettings>>>();
	private Map<String, Map<String, FetchSettings>> fetchSettingsEntityMap = new HashMap<String, Map<String, FetchSettings>>();

	public Map<String, Map<String, Map<String, FetchSettings>>> getFetchSettingsMap() {
		return fetchSettingsMap;
	}

	/**
	 * Records fetchSetting/fetchMode under parent, then entity. For example, entity Item with
	 * parent Order gives fetchSettingsEntityMap[Order][Item].
	 */
	private void addToFetchSettings(String entity, String parent,
			String fetchSetting, String fetchMode) {
		// Root entities have no association to tune, so nothing is recorded.
		if (parent.equalsIgnoreCase(""))
			return;
		Map<String, FetchSettings> propFetchSettingsMap = fetchSettingsEntityMap
				.get(parent);

		if (propFetchSettingsMap == null) // if there is no entry for this entity
										// in the map .... create one entry .... put it map
		{
			propFetchSettingsMap = new HashMap<String, FetchSettings>();

			FetchSettings fetchSettings = new FetchSettings(fetchSetting,
					fetchMode);

			propFetchSettingsMap.put(entity, fetchSettings);

			fetchSettingsEntityMap.put(parent, propFetchSettingsMap);
		} else { // if there is entry for this entity .... create one fetch
				// setting .... add this to propFetchSettings

			FetchSettings fetchSettings = new FetchSettings(fetchSetting,
					fetchMode);

			// A later fetch of the same entity under the same parent overwrites the earlier
			// setting.
			propFetchSettingsMap.put(entity, fetchSettings);

		}

	}

	/**
	 * OBJECT_NAV maps to "true" and SECOND_SELECT to "false", each with select or subselect
	 * depending on the dbQuery's subselect flag; any other type maps to eager join.
	 */
	private void decideFetchSetting(String entity, String parent) {

		String fetchSetting = null;
		String fetchMode = null;

		if (queryType.equalsIgnoreCase("OBJECT_NAV")) {

			if (subSelectEnabledQuery) {
				fetchMode = "subselect";

			} else
				fetchMode = "select";
			fetchSetting = "true";

			addToFetchSettings(entity, parent, fetchSetting, fetchMode);

		} else if (queryType.equalsIgnoreCase("SECOND_SELECT")) {

			if (subSelectEnabledQuery) {
				fetchMode = "subselect";

			} else
				fetchMode = "select";
			fetchSetting = "false";

			addToFetchSettings(entity, parent, fetchSetting, fetchMode);

		} else {
			fetchMode = "join";
			fetchSetting = "eager";
			addToFetchSettings(entity, parent, fetchSetting, fetchMode);

		}

		
	}

	/**
	 * Adds the current entityFetched to the current DB query, or adds the count to a matching
	 * entry that is already there.
	 */
	private void addEntityFetchedInDBQuery(int count, String queryType) {

		// Matching relies on EntityFetched.equals; a hit just appends this count to that entry's
		// count list.
		Integer index = entityFetchedList.indexOf(entityFetched);
		if (index.intValue() == -1) {
			// Navigation fetches are placed by parent only once the session has more than one ORM
			// chunk; otherwise they stay in the current DB query.
			if (queryType.equalsIgnoreCase("OBJECT_NAV")
					&& fetchedDetailsPerOrmQueryList.size() > 1) {
				boolean parentLoadedInCurrentOrm = isParentLoadedInCurrentOrm(entityFetched
						.getParentName());

				List<QueryIndex> queryIndexList = getOrmQueryIndexList(entityFetched
						.getParentName());

				// The parent is in the first DB query of the latest ORM chunk.
				if (parentLoadedInCurrentOrm) { // scenario 2

					if (queryIndexList.size() != 0) {
						// go through the queryIndexList & find whether
						// confidence level is 0
						boolean zeroConfidenceLevel = isZeroConfidenceLevel(queryIndexList);
						// Zero confidence drops the whole session: noRecommendation stops further
						// processing, and endElement does not store it.
						if (zeroConfidenceLevel) {
							// if yes , skip the analysis , don't give any
							// information

							logger
									.warn("same object graph is fetched in two different ORM query in the same session .... confidence level = 0 .... No tuning info for this session");
							noRecommendation = true;
						} else {
							// Confidence is 100/(n+1) with integer division, where n is the number
							// of places the parent was fetched; for example, 3 places give 25.
							int confidenceLevel = decideConfidenceLevel(queryIndexList
									.size());
							// raise warning
							logger
									.warn(new StringBuilder(
											"same entity is fetched by more than one ORM query from different parent.... confidence level = ")
											.append(confidenceLevel).toString());
						}
					}
					List<Integer> fetchedCountList = new ArrayList<Integer>();

					fetchedCountList.add(Integer.valueOf(count));

					entityFetched.setFetchedCountList(fetchedCountList);
					entityFetchedList.add(entityFetched);

				} else // scenario 1
				{
					// get the appropiate index object which contains the
					// information & add this entity to that orm query
					if (queryIndexList.size() > 0)
						moveToappropriateOrmQueryChunk(queryIndexList.get(0));

					// The entity is not added to the current DB query; it moves into the newest
					// ORM chunk that fetched its parent, and when no chunk has the parent it is
					// not stored at all.
					List<Integer> fetchedCountList = new ArrayList<Integer>();
					fetchedCountList.add(Integer.valueOf(count));
					entityFetched.setFetchedCountList(fetchedCountList);

				}

			} else {
				List<Integer> fetchedCountList = new ArrayList<Integer>();
				fetchedCountList.add(Integer.valueOf(count));
				entityFetched.setFetchedCountList(fetchedCountList);
				entityFetchedList.add(entityFetched); // this is needed because
				// this is used to find out
				// the NPLUSONEEXISTS scenario
			}

		} else {
			// The entry already exists, so only another count is recorded for it.
			entityFetchedList.get(index).getFetchedCountList().add(
					Integer.valueOf(count));
		}

	}

	/**
	 * Reports zero confidence when any recorded fetch of the parent has the same parent as the
	 * parent's first occurrence in the latest chunk.
	 */
	private boolean isZeroConfidenceLevel(
			List<QueryIndex> queryIndexList) {
		boolean zeroConfidenceLevel = false;
		//go through the first DB query of the current ORM query .... if there is the parent entity , then get the grandParent entity
		// then check whether any entity at the given indices has this grandparent entity ...
		// once found ,, don't go further ...
		
		String grandParent = null;
		FetchedDetailsPerOrmQuery entityFetchedInCurrentOrm = (FetchedDetailsPerOrmQuery) fetchedDetailsPerOrmQueryList.get(fetchedDetailsPerOrmQueryList.size()-1);
		List entityfetchedInDbQuery = entityFetchedInCurrentOrm.getFetchedDetailsPerDbQueryList();
		int j = 0;
		// j stays 0, so only the first DB query of the latest ORM chunk is searched.
		if (j<entityfetchedInDbQuery.size())
		{
			List entityFetchedList = ((FetchedDetailsPerDBQuery) entityfetchedInDbQuery.get(j)).getEntityFetchedList();
			for (int k=0;k<entityFetchedList.size();k++)
			{
				if (((EntityFetched) entityFetchedList.get(k)).getEntityName().equalsIgnoreCase(entityFetched.getParentName()))
				{
					grandParent = ((EntityFetched) entityFetchedList.get(k)).getParentName();
					break;
				}
			}
		}
		
		// A root parent yields an empty grandparent name, not null, so the loop still runs.
		if (grandParent !=null)
		{
			for (int i=0;i<queryIndexList.size();i++)
			{
				QueryIndex queryIndex = (QueryIndex) queryIndexList.get(i);
				FetchedDetailsPerOrmQuery fetcheDetailsPerOrmQuery = fetchedDetailsPerOrmQueryList.get(queryIndex.getOrmQueryIndex());
				FetchedDetailsPerDBQuery fetchedDetailsPerDbQuery = fetcheDetailsPerOrmQuery.getFetchedDetailsPerDbQueryList().get(queryIndex.getDbQueryIndex());
				EntityFetched entityFetched = fetchedDetailsPerDbQuery.getEntityFetchedList().get(queryIndex.getEntityFetchedIndex());
				if (entityFetched.getParentName().equalsIgnoreCase(grandParent))
				{
					zeroConfidenceLevel = true;
					break;
				}
					
				
			}
		}
		return zeroConfidenceLevel;

	}

	/**
	 * The parser may deliver one text node in several calls, so each flag appends rather than
	 * replaces.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String temp;
		if (isNativeSql)
			return;
		if ((stackTraceStart) && (!stackTraceEnd)) {

			temp = new String(ch, start, length);

			// Each chunk is trimmed before it is appended, so whitespace at chunk boundaries
			// disappears from the key.
			stackTrace = stackTrace.append(temp.trim());
			stackTrace.trimToSize();

		}

		if (ormQueryTag) {

			String queryString = new String(ch, start, length);
			ormQuery.append(queryString);
		}

		if (namedQueryTag) {

			String queryString = new String(ch, start, length);
			namedQuery.append(queryString);
		}

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		if (name.equalsIgnoreCase("useCase")) {

			// Native SQL and zero-confidence sessions are never stored.
			if (isNativeSql)
				return;
			if (noRecommendation)
				return;

			String stackTraceStr = stackTrace.toString().trim();

			SessionStat sessStat = (SessionStat) sessionStatMap
					.get(stackTraceStr);
			// A new key stores both the session and its fetch settings.
			if (sessStat == null) {
				sessionStatMap.put(stackTrace.toString().trim(), sessionStat);
				fetchSettingsMap.put(stackTraceStr, fetchSettingsEntityMap);
			} else {
				// override the existing SessionStat with the new information
				// gathered in sessionStat
				// some checking to join up the two information of sessionStat
				if (sessStat.getSessionHashCode() == sessionStat
						.getSessionHashCode()) {
					// Same key and same hash code: the older entity usage is merged into the new
					// session, which then replaces the stored one.
					mergeSessionStat(sessStat);
					sessionStatMap.remove(stackTraceStr);
					sessionStatMap.put(stackTraceStr, sessionStat);
				} else {
					// Same key but another session: the stored entry keeps its data and takes the
					// higher method counts; the new session's fetch data is dropped.
					getMaximumDataUsed(sessStat);
				}

			}

			// use hashmap for faster retrieval.. checking the existence of
			// sessionStack trace

		} else if (name.equalsIgnoreCase("dataUsage")) {

		} else if (name.equalsIgnoreCase("class")) {
		} else if (name.equalsIgnoreCase("method")) {
		} else if (name.equalsIgnoreCase("dataFetched")) {

		} else if (name.equalsIgnoreCase("dbQuery")) {

		} else if (name.equalsIgnoreCase("ormQuery")) {

			if (isNativeSql)
				return;
			// Only endElement clears the flag, so text from ormQuery is collected until its end
			// tag.
			ormQueryTag = false;
			String ormquery = ormQuery.toString();

			// &amp; is unescaped after &lt; and &gt; so text like "&amp;lt;" ends as "&lt;"
			// instead of being turned into "<".
			ormquery = ormquery.replace("&lt;", "<");
			ormquery = ormquery.replace("&gt;", ">");
			ormquery = ormquery.replace("&amp;", "&");
			ormquery = ormquery.replace("&apos;", "'");
			ormquery = ormquery.replace("&quot;", "\"");
			// The decoded text goes to whichever ORM chunk is current.
			fetchedDetailsPerOrmQuery.setQueryString(ormquery);
			ormQuery = new StringBuffer();

		} else if (name.equalsIgnoreCase("name")) {

			if (isNativeSql)
				return;

			namedQueryTag = false;

			// Only non-blank names are kept, and the untrimmed text is stored.
			if (namedQuery != null) { // namedQuery can have an empty spaces
				// between the tags also
				if (!namedQuery.toString().trim().equalsIgnoreCase(""))
					fetchedDetailsPerOrmQuery.setNamedQueryString(namedQuery
							.toString());
			}

			// A new buffer keeps this name from mixing with the next one.
			namedQuery = new StringBuffer();

		} else if (name.equalsIgnoreCase("entity")) {

		} else if (name.equalsIgnoreCase("subClass")) {

		} else if (name.equalsIgnoreCase("id")) {
			if (isNativeSql)
				return;
			// Stops characters from appending to the key; stackTraceStart is left set.
			stackTraceEnd = true;

		}

	}

	/**
	 * Raises the stored session's method counts to the maximum of the two sessions. For example,
	 * stored getName=3 and current getName=5 gives 5. Methods only in the current session are
	 * copied, but entities only in the current session are not added.
	 */
	private void getMaximumDataUsed(SessionStat sessionStat) {

		List<EntityUsed> entityUsedList = sessionStat.getEntityUsedList();

		for (int i = 0; i < entityUsedList.size(); i++) {
			// Entity matching relies on EntityUsed.equals.
			if (this.sessionStat.getEntityUsedList().contains(
					entityUsedList.get(i))) {
				int index = this.sessionStat.getEntityUsedList().indexOf(
						entityUsedList.get(i));

				Map<String, Integer> currentMethodCalls = this.sessionStat
						.getEntityUsedList().get(index).getMethodCalls();

				Map<String, Integer> oldMethodCalls = entityUsedList.get(i)
						.getMethodCalls();

				for (Iterator<String> it = currentMethodCalls.keySet()
						.iterator(); it.hasNext();) {

					String MethodName = it.next();

					if (oldMethodCalls.containsKey(MethodName)) {
						int oldMethodCallFreq = oldMethodCalls.get(MethodName);
						int currentMethodCallFreq = currentMethodCalls
								.get(MethodName);
						if (oldMethodCallFreq < currentMethodCallFreq)
							oldMethodCalls.put(MethodName, Integer
									.valueOf(currentMethodCallFreq));
					} else {

						oldMethodCalls.put(MethodName, currentMethodCalls
								.get(MethodName));
					}
				}

			}

		}

	}

	/**
	 * Only entity usage is merged; when the stored session also has ORM query details, a warning
	 * is logged, and those details are not carried into the replacing session.
	 */
	private void mergeSessionStat(SessionStat sessStat) {

		// merging the entity used with same entity used in another session
		mergeEntityUsed(sessStat);

		if ((sessStat.getFetchedDetailsPerOrmQueryList() != null)
				&& (sessionStat.getSessionHashCode() == sessStat
						.getSessionHashCode())) {
			RuntimeException r = new RuntimeException();
			logger
					.warn("Data fetch in two chunks for a session .... something wrong with monitor module");
			return;
		}

	}

	/**
	 * Folds the stored session's entity usage into the current session by adding counts. For
	 * example, current getName=2 and stored getName=3 gives 5. Entities that the current session
	 * lacks are appended as they are.
	 */
	private void mergeEntityUsed(SessionStat sessStat) {

		for (int i = 0; i < sessStat.getEntityUsedList().size(); i++) {

			if (sessionStat.getEntityUsedList().contains(
					sessStat.getEntityUsedList().get(i))) {

				int index = sessionStat.getEntityUsedList().indexOf(
						sessStat.getEntityUsedList().get(i));

				Map<String, Integer> methodCallMap = sessStat.getEntityUsedList().get(
						i).getMethodCalls();

				for (Iterator<String> methodCallIt = methodCallMap.keySet()
						.iterator(); methodCallIt.hasNext();) {

					String methodName = (String) methodCallIt.next();

					Integer uniqueCount = (Integer) sessionStat
							.getEntityUsedList().get(index).getMethodCalls()
							.get(methodName);

					// A method that the current session never called takes the stored count
					// unchanged.
					if (uniqueCount == null) {
						sessionStat
								.getEntityUsedList()
								.get(index)
								.getMethodCalls()
								.put(methodName,
										(Integer) sessStat
												.getEntityUsedList()
												.get(i)
												.getMethodCalls()
												.get(
														(methodName)));

					} else { // uniqueCount is not null
						// Both counts are summed as ints.
						uniqueCount = Integer.valueOf(uniqueCount.intValue()
								+ ((Integer) sessStat.getEntityUsedList()
										.get(i).getMethodCalls().get(
												methodName)).intValue());
						sessionStat.getEntityUsedList().get(index)
								.getMethodCalls().remove(methodName);
						sessionStat
								.getEntityUsedList()
								.get(index)
								.getMethodCalls()
								.put(
										methodName,
										Integer.valueOf(uniqueCount.intValue()));
					}

				}

			} else { // if current trace doesn't have this entity used .... just
				// add to this sessionStat Object
				sessionStat.getEntityUsedList().add(
						sessStat.getEntityUsedList().get(i));
			}

		}

	}

	/**
	 * Only the first DB query of the latest ORM chunk is searched, with names compared ignoring
	 * case.
	 */
	private boolean isParentLoadedInCurrentOrm(String parent) {
		boolean loaded = false;
		FetchedDetailsPerOrmQuery entityfetchedInCurrentORM = (FetchedDetailsPerOrmQuery) fetchedDetailsPerOrmQueryList.get(fetchedDetailsPerOrmQueryList.size()-1);
		List entityfetchedInDbQuery = entityfetchedInCurrentORM.getFetchedDetailsPerDbQueryList();
	    
		int j = 0;
		if (j<entityfetchedInDbQuery.size())
		{
			List entityFetchedList =((FetchedDetailsPerDBQuery) entityfetchedInDbQuery.get(j)).getEntityFetchedList();
//			go through the entityfetchlist of the first db query in the last orm query
			for (int i=0;i<entityFetchedList.size();i++)
				{
				EntityFetched entityfetch = (EntityFetched)entityFetchedList.get(i);
				if (entityfetch.getEntityName().equalsIgnoreCase(parent))
					{
					loaded = true;
					break;
					
					}
				}
		}	
		return loaded;

	}

	/**
	 * 
	 * @param entity
	 * @return list of indices of ORM queries & its db queries that contains
	 *         this entity in entityFetchedList
	 */
	private List<QueryIndex> getOrmQueryIndexList(String entity) {
		List<QueryIndex> queryIndexList = new ArrayList<QueryIndex>();
		// Scans ORM chunks from newest to oldest, so element 0 is in the latest chunk that fetched
		// the entity.
		for (int i = fetchedDetailsPerOrmQueryList.size() - 1; i >= 0; i--) {
			FetchedDetailsPerOrmQuery entityfetchListPerOrmQuery = (FetchedDetailsPerOrmQuery) fetchedDetailsPerOrmQueryList
					.get(i);
			List<FetchedDetailsPerDBQuery> entityFetchedInDBQuery = entityfetchListPerOrmQuery.getFetchedDetailsPerDbQueryList();
			for (int k = 0; k < entityFetchedInDBQuery.size(); k++) {
				List<EntityFetched> entityFetchedList = entityFetchedInDBQuery
						.get(k).getEntityFetchedList();
				for (int j = 0; j < entityFetchedList.size(); j++) {
					EntityFetched entityFetched = entityFetchedList.get(j);
					if (entityFetched.getEntityName().equalsIgnoreCase(entity)) {
						// Passes the ORM chunk index, entity index and DB query index, in that
						// order.
						QueryIndex queryIndex = new QueryIndex(i, j, k);
						queryIndexList.add(queryIndex);

					}
				}
			}

		}
		return queryIndexList;

	}
	
	/**
	 * Appends a new one-entity DB query with the current query type to the chosen ORM chunk, so
	 * the chunk that loaded the parent also owns the child's fetch.
	 */
	private void moveToappropriateOrmQueryChunk (QueryIndex queryIndex)
	{
		//get the FetchedDetailsPerOrmQuery from the fetchedDetailsPerOrmQueryList using the index
		// and add a new DB query holding the entityFetched to it
		
		
		FetchedDetailsPerOrmQuery fetcheddetailsPerOrmQuery = fetchedDetailsPerOrmQueryList.get(queryIndex.getOrmQueryIndex());
		List<EntityFetched> entityFetchedList = new ArrayList<EntityFetched>();
		entityFetchedList.add(entityFetched);
		FetchedDetailsPerDBQuery fetchedDetailsPerDbQuery = new FetchedDetailsPerDBQuery(
				entityFetchedList, queryType);
		fetcheddetailsPerOrmQuery.getFetchedDetailsPerDbQueryList().add(fetchedDetailsPerDbQuery);
		
		
	}

	/**
	 * For example, 1 chunk gives 50 and 4 chunks give 20.
	 */
	private int decideConfidenceLevel(int noOfChunks) {
		return 100 / (noOfChunks + 1);
	}

	/**
	 * GET, LOAD, CRITERIA and HQL, in any case, start a new ORM query; OBJECT_NAV, SECOND_SELECT
	 * and any other type do not.
	 */
	private boolean isNewOrmQuery(String queryType) {

		boolean newOrmQuery = false;

		if (queryType.equalsIgnoreCase("GET")
				|| queryType.equalsIgnoreCase("LOAD")
				|| queryType.equalsIgnoreCase("CRITERIA")
				|| queryType.equalsIgnoreCase("HQL"))
			newOrmQuery = true;

		return newOrmQuery;

	}



}
