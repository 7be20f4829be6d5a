/*
 * Turns per-use-case fetch-tuning results, keyed by stack trace, into an XML document of useCase
 * elements and writes it to a local file or to a repository. The public entry point,
 * writeToXmlFile, routes to the repository when no output file name is set. Otherwise it first
 * prunes suggestions that equal the application's own settings, then merges with use cases already
 * written, and finally renders sessFetchingStrategyMap through buildOutputString using the small
 * tag-building helpers. Pruning and merging mutate sessFetchingStrategyMap in place, and
 * eliminateDuplicateUseCase leaves existingSessFetchingStrategyMap and duplicateuseCaseFound set
 * for the writer to read. When the repository write reports -2 or -3, output falls back to a
 * timestamped local file by briefly setting outputFileName and re-entering the file path.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.RepositoryOperations;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.mapping.PersistentClass;
import org.slf4j.Logger;

public class AnalyzerOutputGenerator {
	/**
	 * A null value selects repository mode; handleActiveVersion sets it only for the duration of
	 * its fallback file write.
	 */
	private String outputFileName;
	/**
	 * This map is the only input buildOutputString renders, so entries removed or merged here
	 * decide what is written.
	 */
	private Map<String, SessionFetchStrategy> sessFetchingStrategyMap;
	/**
	 * Stays null until an AnalyzerOutputReader yields content, so every reader of this field
	 * checks it for null first.
	 */
	private Map<String, SessionFetchStrategy> existingSessFetchingStrategyMap;
	private Iterator<PersistentClass> perIt;
	/**
	 * Maps class name to attribute name to the mapped (original) fetch settings that
	 * buildOutputString compares suggestions against.
	 */
	private Map<String, Map<String, FetchSettings>> compositeAttributeFetchSettingsMap;
	/**
	 * Set when any new stack trace matches an existing one, whether or not the settings differ;
	 * writeToXmlFile then rewrites the whole file instead of appending.
	 */
	private boolean duplicateuseCaseFound =false;
	/**
	 * Maps class name to property name to attribute name; getpropertyName searches it in reverse.
	 */
	private Map<String, Map<String,String>> referencedEntityMap;
	/**
	 * Maps stack trace to class name to attribute name to the settings the application itself
	 * used.
	 */
	private  Map<String, Map<String, Map<String, FetchSettings>>> fetchSettingsMap;
	private static final Logger logger=LoggerFactoryImpl.getLogger();
	/**
	 * Used only to read existing tuned XML, while outputXmlRepository is the target of the write.
	 */
	private String final_repository_props;
	private String prop_group_id;
	private String outputXmlRepository;
	private String outputRuntimeGroupVersion;
	private AutoTuneSettings autoTuneSettings;
	
	/**
	 * File-mode constructor; the repository fields stay null, which is fine because they are read
	 * only when outputFileName is null.
	 */
	public AnalyzerOutputGenerator(Map<String, SessionFetchStrategy> sessFetchingStrategyMap, String outputFileName, Map<String, Map<String, FetchSettings>> compositeAttributeFetchSettingsMap, 
			Map<String, Map<String, String>> referencedEntityMap, Map<String, Map<String, Map<String, FetchSettings>>> fetchSettingsMap,AutoTuneSettings autoTuneSettings) {
		this.sessFetchingStrategyMap=sessFetchingStrategyMap;
		this.outputFileName=outputFileName;
		this.compositeAttributeFetchSettingsMap=compositeAttributeFetchSettingsMap;
		this.referencedEntityMap=referencedEntityMap;
		this.fetchSettingsMap=fetchSettingsMap;
		this.autoTuneSettings=autoTuneSettings;
	}
	
	/**
	 * Repository-mode constructor; outputFileName stays null, so writeToXmlFile goes straight to
	 * writeToRepository.
	 */
	public AnalyzerOutputGenerator(Map<String, SessionFetchStrategy> sessFetchingStrategyMap,String repository_props,String outputXmlRepository,String prop_group_id, Map<String, Map<String, FetchSettings>> compositeAttributeFetchSettingsMap, 
			Map<String, Map<String, String>> referencedEntityMap, Map<String, Map<String, Map<String, FetchSettings>>> fetchSettingsMap,String outputRuntimeGroupVersion,AutoTuneSettings autoTuneSettings) {
		this.sessFetchingStrategyMap=sessFetchingStrategyMap;
		this.final_repository_props=repository_props;
		this.outputXmlRepository= outputXmlRepository;
		this.prop_group_id=prop_group_id;
		this.compositeAttributeFetchSettingsMap=compositeAttributeFetchSettingsMap;
		this.referencedEntityMap=referencedEntityMap;
		this.fetchSettingsMap=fetchSettingsMap;
		this.outputRuntimeGroupVersion = outputRuntimeGroupVersion;
		this.autoTuneSettings=autoTuneSettings;
	}
	
	private StringBuffer appendXMLHeader() {
		StringBuffer xmlHeaderTag= new StringBuffer("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>").append("\n");
		return xmlHeaderTag;
	}	
	
	private StringBuffer appendStartTag() {
		StringBuffer startTag= new StringBuffer();
		// Opens the root useCases element; this helper and appendXMLHeader are emitted only when
		// output starts at offset zero.
		startTag=startTag.append("<").append("useCases").append(" ").append("version=\"1.0\"").append(" ").append("xmlns:xsi=\"http://www.vendor.example/xmlns/prod/optim/pureQuery/autoTuningV1.0\"").append(">").append("\n");
		return startTag;
	}
	
	private StringBuffer appendEndTag() {
		StringBuffer endTag= new StringBuffer();
		// The result "</useCases>\n" is exactly 12 characters, which is the offset writeToXmlFile
		// seeks back over when appending.
		endTag=endTag.append("</").append("useCases").append(">").append("\n");
		return endTag;
	}
	

	private StringBuffer appendUseCaseStartTag() {
		// Tab depth follows nesting: useCase at one, entities and hqls at two, entity, hql and id
		// at three, attribute and hql children at four, tuning-info, join and addJoins children at
		// five.
		StringBuffer useCaseStartTag= new StringBuffer("\t");
		useCaseStartTag=useCaseStartTag.append("<").append("useCase").append(">").append("\n");
		return useCaseStartTag;
	}
	
	private StringBuffer appendUseCaseEndTag() {
		StringBuffer useCaseEndTag= new StringBuffer("\t");
		useCaseEndTag=useCaseEndTag.append("</").append("useCase").append(">").append("\n");
		return useCaseEndTag;
	}
	
	 private StringBuffer appendEntityStartTag(String entityName) {
		StringBuffer entityStartTag= new StringBuffer("\t\t\t");
		 entityStartTag=entityStartTag.append("<").append("entity").append(" ").append("name").append("=\"").append(entityName).append("\">").append("\n");
		return entityStartTag;
	}
	
	 private StringBuffer appendEntityEndTag() {
		StringBuffer entityEndTag= new StringBuffer("\t\t\t");
		entityEndTag=entityEndTag.append("</").append("entity").append(">").append("\n");
		return entityEndTag;
	}
	
	 private StringBuffer appendAttributeTag(String name, String fetchMode, String lazy) {
		// Renders a self-closed attribute element with no tuning-info child.
		StringBuffer attributeTag= new StringBuffer("\t\t\t\t");
		attributeTag=attributeTag.append("<").append("attribute").append(" ").append("name").append("=\"").append(name).append("\" ").append("fetchMode").append("=\"").append(fetchMode).append("\" ").append("lazy").append("=\"").append(lazy).append("\"/>").append("\n");
		return attributeTag;
	}
	
	 private StringBuffer appendAttributeTag(String name, String fetchMode, String lazy, String tunedFetchMode, String tunedLazy, String accept) {
		// Renders the original mode and lazy value on the attribute, then a nested tuning-info
		// element carrying the suggested mode, lazy value and accept flag.
		StringBuffer attributeTag= new StringBuffer("\t\t\t\t");
		attributeTag=attributeTag.append("<").append("attribute").append(" ").append("name").append("=\"").append(name).append("\" ").append("fetchMode").append("=\"").append(fetchMode).append("\" ").append("lazy").append("=\"").append(lazy).append("\">").append("\n");
		attributeTag=attributeTag.append("\t\t\t\t\t");
		attributeTag=attributeTag.append("<").append("tuning-info").append(" ");
		attributeTag=attributeTag.append("accept").append("=\"").append(accept).append("\" ").append("fetchMode").append("=\"").append(tunedFetchMode).append("\" ").append("lazy").append(" =\"").append(tunedLazy).append("\"/>").append("\n");
			attributeTag=attributeTag.append("\t\t\t\t").append("</attribute>\n");
		return attributeTag;
	  }
	
	 private StringBuffer appendAttributeTag(String name ,String lazy, String tunedLazy, String accept) {
			// Lazy-only variant used when one side has no fetch mode, so only the lazy values are
			// shown.
			StringBuffer attributeTag= new StringBuffer("\t\t\t\t");
			attributeTag=attributeTag.append("<").append("attribute").append(" ").append("name").append("=\"").append(name).append("\" ").append("lazy").append("=\"").append(lazy).append("\">").append("\n");
			attributeTag=attributeTag.append("\t\t\t\t\t");
			attributeTag=attributeTag.append("<").append("tuning-info").append(" ");
			attributeTag=attributeTag.append("accept").append("=\"").append(accept).append("\" ").append("lazy").append(" =\"").append(tunedLazy).append("\"/>").append("\n");
				attributeTag=attributeTag.append("\t\t\t\t").append("</attribute>\n");
			return attributeTag;
		  }
	 
	 private StringBuffer appendStackTraceTag(String stackTrace) {
		// The use-case key, the stack trace, becomes the text of an id element.
		StringBuffer stackTraceTag=new StringBuffer("\t\t\t");
		stackTraceTag=stackTraceTag.append("<").append("id").append(">").append(stackTrace).append("</").append("id").append(">\n");
		return stackTraceTag;
	 }
	 
	 private StringBuffer appendHQLEndTag() {
		StringBuffer hqlEndTag= new StringBuffer("\t\t\t");
		hqlEndTag=hqlEndTag.append("</").append("hql").append(">").append("\n");
		return hqlEndTag;
	 }
	 
	 private StringBuffer appendTunedHQlEndTag() {
		StringBuffer tunedHqlEndTag= new StringBuffer("\t\t\t\t");
		tunedHqlEndTag=tunedHqlEndTag.append("</").append("tunedHql").append(">").append("\n");
		return tunedHqlEndTag;
	 }
	 
	 private StringBuffer appendAddedJoinsStartTag() {
		StringBuffer addedJoinsStartTag=new StringBuffer("\t\t\t\t");
		addedJoinsStartTag=addedJoinsStartTag.append("<").append("addedJoins").append(">").append("\n");
		return addedJoinsStartTag;
	 }
	 
	 private StringBuffer appendAddedJoinsEndTag() {
		 StringBuffer addedJoinsEndTag=new StringBuffer("\t\t\t\t");
		 addedJoinsEndTag=addedJoinsEndTag.append("</").append("addedJoins").append(">").append("\n");
		 return addedJoinsEndTag;
	 }

	 private StringBuffer appendAddJoinsEndTag() {
		 StringBuffer addJoinEndTag=new StringBuffer("\t\t\t\t\t");
		 addJoinEndTag=addJoinEndTag.append("</").append("addJoins").append(">").append("\n");
		 return addJoinEndTag;
	 }
	 
	 private StringBuffer appendJoinTag(List<String> hqlTuningSuggestions) {
		 StringBuffer joinTag=new StringBuffer();
		 // Emits one join element per suggestion; an empty list yields an empty buffer, so callers
		 // test the size before wrapping it in addedJoins or addJoins.
		 for(int i=0; i < hqlTuningSuggestions.size(); i++) {
			 joinTag=joinTag.append("\t\t\t\t\t").append("<").append("join").append(">").append(hqlTuningSuggestions.get(i)).append("</").append("join").append(">").append("\n");
		 }
		 return joinTag;
	 }
	 
	 private StringBuffer appendAddJoinsStartTag() {
		 StringBuffer addJoinsStartTag=new StringBuffer("\t\t\t\t\t");
		 addJoinsStartTag=addJoinsStartTag.append("<").append("addJoins").append(">").append("\n");
		 return addJoinsStartTag;
	 }
	 
	 private StringBuffer appendTunedQueryStringTag( String tunedHql ) {
		// Passing an empty string yields an empty tunedHql element, which buildOutputString uses
		// ahead of an addJoins block.
		StringBuffer tunedQueryStringTag=new StringBuffer("\t\t\t\t");
		/*Escape XML special characters, ampersand first*/
		tunedHql=tunedHql.replace("&", "&amp;");
		tunedHql=tunedHql.replace("<", "&lt;");
		tunedHql=tunedHql.replace(">", "&gt;");
		tunedHql=tunedHql.replace("\"", "&quot;");
		tunedHql=tunedHql.replace("'", "&apos;");
		tunedQueryStringTag=tunedQueryStringTag.append("<").append("tunedHql").append(">").append(tunedHql).append("</").append("tunedHql").append(">").append("\n");
		return tunedQueryStringTag;
	 }
	 
	 private StringBuffer appendTunedHQLStartTag() {
		StringBuffer tunedHqlStartTag=new StringBuffer("\t\t\t\t");
		tunedHqlStartTag=tunedHqlStartTag.append("<").append("tunedHql").append(">").append("\n");
		return tunedHqlStartTag;
	 }
	 
	 /**
	  * Escaping "&" first stops the entities added by later replacements from being escaped a
	  * second time. For example, "<" becomes "&lt;" and not "&amp;lt;".
	  */
	 private StringBuffer appendQueryStringTag( String hql) {
		StringBuffer queryStringTag=new StringBuffer("\t\t\t\t");
		/*Escape XML special characters, ampersand first*/
		hql=hql.replace("&", "&amp;");
		hql=hql.replace("<", "&lt;");
		hql=hql.replace(">", "&gt;");
		hql=hql.replace("\"", "&quot;");
		hql=hql.replace("'", "&apos;");
		queryStringTag=queryStringTag.append("<").append("applicationHql").append(">").append(hql).append("</").append("applicationHql").append(">").append("\n");
		return queryStringTag;
	 }
	 
	 private StringBuffer appendHQLStartTag() {
		StringBuffer hqlStartTag=new StringBuffer("\t\t\t");
		hqlStartTag=hqlStartTag.append("<").append("hql").append(">").append("\n");
		return hqlStartTag;
	 }
	 
	 /**
	  * Named queries get a name attribute on the hql element; unnamed ones use the no-argument
	  * form.
	  */
	 private StringBuffer appendHQLStartTag( String name) {
		StringBuffer hqlStartTag=new StringBuffer("\t\t\t");
		hqlStartTag=hqlStartTag.append("<").append("hql").append(" name=\"").append(name).append("\" >").append("\n");
		return hqlStartTag;
	 }
	 
	 private StringBuffer appendEntitiesStartTag() {
		StringBuffer entitiesStartTag=new StringBuffer("\t\t");
		entitiesStartTag=entitiesStartTag.append("<").append("entities").append(">").append("\n");
		return entitiesStartTag;
	 }
	 
	 private StringBuffer appendEntitiesEndTag() {
		StringBuffer entitiesEndTag=new StringBuffer("\t\t");
		entitiesEndTag=entitiesEndTag.append("</").append("entities").append(">").append("\n");
		return entitiesEndTag;
	 }
	 
	 private StringBuffer appendHqlsStartTag() {
		 StringBuffer hqlsStartTag=new StringBuffer("\t\t");
		 hqlsStartTag=hqlsStartTag.append("<").append("hqls").append(">").append("\n");
		 return hqlsStartTag;
	 }
	 
	 private StringBuffer appendHqlsEndTag() {
		 StringBuffer hqlsEndTag=new StringBuffer("\t\t");
		 hqlsEndTag=hqlsEndTag.append("</").append("hqls").append(">").append("\n");
		 return hqlsEndTag;
	 }
	 
	 private StringBuffer appendToManySubSelectCount(int addSpace) {
		// The count written here comes from buildOutputString as the number of surrounding
		// whitespace characters in the tuned HQL.
		StringBuffer toManySubSelectCount=new StringBuffer("\t\t\t\t\t");
		toManySubSelectCount=toManySubSelectCount.append("<").append("toManySubSelectCount").append(" ").append("count").append("=\"").append(addSpace).append("\"/>").append("\n");
		return toManySubSelectCount;
	 } 
	 

	 /**
	  * Function returns true if fetch settings are same.
	  *
	  */
	private boolean checkFetchSettings(FetchSettings origFetchSettings, FetchSettings suggestedFetchSettings) {
		// Compares fetch mode and fetch setting case-insensitively; all four values must be
		// non-null.
		String fetchSetting=suggestedFetchSettings.getFetchSetting();
		if(origFetchSettings.getFetchMode().equalsIgnoreCase(suggestedFetchSettings.getFetchMode()) && origFetchSettings.getFetchSetting().equalsIgnoreCase(fetchSetting)) {
			return true;
		}
		return false;
	}
	
	 /**
	  * Function returns false if the two fetch setting are same and true else-where.
	  *
	  */
	private boolean checkFetchSettings(String origfetchMode, String origFetchSetting, String tunedFetchMode, String tunedFetchSetting) {
		// Both sides are trimmed and lower-cased before comparing, so " JOIN " and "join" count as
		// the same mode and the result is false.
		boolean changed = true;
		if(origfetchMode.toLowerCase().trim().equalsIgnoreCase(tunedFetchMode.toLowerCase().trim()) && origFetchSetting.toLowerCase().trim().equalsIgnoreCase(tunedFetchSetting.toLowerCase().trim())) {
			changed = false;
		}
		return changed;
	}
	
	 /**
	  * Function returns false if the two fetch setting are same and true else-where.
	  *
	  */
	private boolean checkFetchSettings(String origFetchSetting, String tunedFetchSetting) {
		boolean changed = true;
		// Same trimmed, case-insensitive comparison as above, for the lazy value alone.
		if(origFetchSetting.toLowerCase().trim().equalsIgnoreCase(tunedFetchSetting.toLowerCase().trim())) {
			changed = false;
		}
		return changed;
	}
	
	/**
	 * Function returns a StringBuffer content for Analyzer output, to be written either to repository or to a file.
	 *
	 */
	private StringBuffer buildOutputString(long fileLength) {
		StringBuffer outputStr=new StringBuffer();
		StringBuffer startTag=new StringBuffer();
		// A zero length means a new document, either a fresh file or repository output, so the XML
		// declaration and root tag are written; when appending, the root already exists in the
		// file.
		if(fileLength == 0) {
			startTag=startTag.append(appendXMLHeader());
			startTag=startTag.append(appendStartTag());
			outputStr=outputStr.append(startTag);
		}
		Iterator<String> it= sessFetchingStrategyMap.keySet().iterator();
		while(it.hasNext())
		{
			String stackTrace=it.next();
			boolean addUseCase=false;
			StringBuffer useCaseOutputStr=new StringBuffer();
			// Every use case starts as a candidate buffer that is discarded unless at least one
			// attribute differs.
			useCaseOutputStr=useCaseOutputStr.append(appendUseCaseStartTag()).append(appendEntitiesStartTag());
			SessionFetchStrategy sessionFetchStrategy=sessFetchingStrategyMap.get(stackTrace);
			List<OrmSpecificFetchSetting> fetchedDetailsPerOrmQuery=sessionFetchStrategy.getOrmSpecificFetchSettingList();
			int fetchedDetailsPerOrmQuerySize=fetchedDetailsPerOrmQuery.size();
			StringBuffer entitiesOutputStr=new StringBuffer();
			if(fetchedDetailsPerOrmQuerySize >0)
				entitiesOutputStr=entitiesOutputStr.append(appendEntitiesStartTag());
			List<String> hqls=new ArrayList<String>();
			List<String> tunedHqls=new ArrayList<String>();
			List<String> namedQueries=new ArrayList<String>();
			List<List<String>> hqlTuningSuggestions=new ArrayList<List<String>>();
			// Walks each ORM query entry and, within it, each entity's suggested settings,
			// building one entity element per class.
			for(int m=0; m<fetchedDetailsPerOrmQuery.size(); m++) {
				List<FetchingStrategy> fetchingStrategyList=fetchedDetailsPerOrmQuery.get(m).getFetchingStrategyList();
				for(int i=0; i<fetchingStrategyList.size(); i++) {
					StringBuffer entityOutputStr = new StringBuffer();
					StringBuffer attributeOutputStr = new StringBuffer();
					FetchingStrategy fetchingStrategy=fetchingStrategyList.get(i);
					String className = fetchingStrategy.getClassName();
					entityOutputStr=entityOutputStr.append(appendEntityStartTag(className));

					Map<String, FetchSettings> fetchSettingsMap = compositeAttributeFetchSettingsMap.get(className);
					Map<String, FetchSettings> propFetchingStratMap = fetchingStrategy.getPropFetchModeMap();
					Iterator<String> iter = propFetchingStratMap.keySet().iterator();
					while(iter.hasNext()) {
						String attributeName = iter.next();
						// Attributes of classes with no referenced-entity entry are skipped
						// entirely.
						Map<String,String> referncedMap=referencedEntityMap.get(className);
						if (referncedMap == null){
							continue;
						}
						//Don't consider fetch details for extra-lazy setting
						FetchSettings originalFetchSettings = fetchSettingsMap.get(attributeName);
						String origFetchMode = originalFetchSettings.getFetchMode();
						// The extra-lazy check applies only when a fetch mode is present.
						if (origFetchMode != null){
							origFetchMode = origFetchMode.toLowerCase();
							if (originalFetchSettings.getFetchSetting().equalsIgnoreCase("extra-lazy"))
								continue;
						}
						String origFetchSetting = originalFetchSettings.getFetchSetting();

						String fetchMode = originalFetchSettings.getFetchMode();
						if (fetchMode != null){
							// DEFAULT is treated as SELECT both for comparison and in the output.
							if(fetchMode.equalsIgnoreCase("DEFAULT")){
								fetchMode = "SELECT";
							}
						}
						// Lazy keywords are mapped to the boolean strings used in the lazy
						// attribute, so "LAZY" becomes "true" and "eager" becomes "false".
						if (origFetchSetting.equalsIgnoreCase("lazy")){
							origFetchSetting = "true";
						}else if (origFetchSetting.equalsIgnoreCase("eager")){
							origFetchSetting = "false";
						}
						
						if (fetchMode != null && propFetchingStratMap.get(attributeName).getFetchMode() != null){
							// The suggested setting is compared here before its lazy/eager
							// mapping; for example, a suggested "lazy" against an original "true"
							// fails this test, but the later checkFetchSettings call maps it to
							// "true" and finds no change, so nothing is emitted.
							if(fetchMode.equalsIgnoreCase(propFetchingStratMap.get(attributeName).getFetchMode()) && propFetchingStratMap.get(attributeName).getFetchSetting().equalsIgnoreCase(origFetchSetting)) {

								continue;

							}else{
								String accept= "true";
								String tunedFetchMode=propFetchingStratMap.get(attributeName).getFetchMode();
								String tunedFetchSetting=propFetchingStratMap.get(attributeName).getFetchSetting();
								if (tunedFetchSetting.equalsIgnoreCase("lazy")){
									tunedFetchSetting = "true";
								}else if (tunedFetchSetting.equalsIgnoreCase("eager")){
									tunedFetchSetting = "false";
								}
								// Only a real difference after normalisation on both sides
								// produces an attribute element, with accept always "true".
								boolean settingsChanged = checkFetchSettings(fetchMode.toLowerCase(), origFetchSetting, tunedFetchMode, tunedFetchSetting);
								
								if(settingsChanged){
									attributeOutputStr=attributeOutputStr.append(appendAttributeTag(attributeName, fetchMode.toLowerCase(), origFetchSetting, tunedFetchMode, tunedFetchSetting, accept));
								}
							}
						}
						else if( propFetchingStratMap.get(attributeName) != null && propFetchingStratMap.get(attributeName).getFetchSetting() != null && 
								!propFetchingStratMap.get(attributeName).getFetchSetting().equalsIgnoreCase(origFetchSetting)){
							String accept= "true";
							String tunedFetchSetting=propFetchingStratMap.get(attributeName).getFetchSetting();
							if (tunedFetchSetting.equalsIgnoreCase("lazy")){
								tunedFetchSetting = "true";
							}else if (tunedFetchSetting.equalsIgnoreCase("eager")){
								tunedFetchSetting = "false";
							}
							boolean settingsChanged = checkFetchSettings(origFetchSetting, tunedFetchSetting);
							
							if(settingsChanged){
								attributeOutputStr=attributeOutputStr.append(appendAttributeTag(attributeName, origFetchSetting,  tunedFetchSetting, accept));
							}
						}
					}
					// A length above one means at least one attribute element was built; only then
					// are the entity and the whole use case written.
					if(attributeOutputStr.length()>1) {
						addUseCase=true;
						useCaseOutputStr=useCaseOutputStr.append(entityOutputStr).append(attributeOutputStr).append(appendEntityEndTag());
					}
				}
				// These four lists are filled once per ORM entry, so a shared index links each HQL
				// to its tuned form, name and suggestions.
				hqls.add(fetchedDetailsPerOrmQuery.get(m).getHql());
				tunedHqls.add(fetchedDetailsPerOrmQuery.get(m).getTunedHql());
				namedQueries.add(fetchedDetailsPerOrmQuery.get(m).getNamedQuery());
				fetchedDetailsPerOrmQuery.get(m).getHqlTuningSuggestions();
				hqlTuningSuggestions.add(fetchedDetailsPerOrmQuery.get(m).getHqlTuningSuggestions());
			}
			// The entities element is closed only when the use case will be written; otherwise the
			// buffer is dropped.
			if(fetchedDetailsPerOrmQuerySize!=0 && addUseCase)
				useCaseOutputStr=useCaseOutputStr.append(appendEntitiesEndTag());
			StringBuffer hqlTag=new StringBuffer();


			for(int hqlIndex=0; hqlIndex<hqls.size(); hqlIndex++) {
				StringBuffer toManySubSelectCountTag=new StringBuffer();
				StringBuffer addedJoinTag=new StringBuffer();
				StringBuffer addJoinTag=new StringBuffer();
				StringBuffer tunedQueryTag=new StringBuffer();
				// HQL elements are produced only for written use cases and only for non-null HQL.
				if(hqls.get(hqlIndex)==null || !addUseCase)
					continue;
				if(namedQueries.get(hqlIndex)!=null)
					hqlTag=hqlTag.append(appendHQLStartTag(namedQueries.get(hqlIndex)));
				else
					hqlTag=hqlTag.append(appendHQLStartTag());
				String hql=hqls.get(hqlIndex);

				hqlTag=hqlTag.append(appendQueryStringTag(hqls.get(hqlIndex)));
				String tunedHql=tunedHqls.get(hqlIndex);
				if(!hql.equalsIgnoreCase(tunedHql)) {
					// When the two queries differ only by surrounding whitespace, that whitespace
					// count is reported; for example, "from A" against a tuned "from A  " gives
					// addSpace 2 and count="2".
					if(hql.trim().equalsIgnoreCase(tunedHql.trim())) {
						int addSpace=tunedHql.length()-tunedHql.trim().length();
						if(addSpace>0){
							toManySubSelectCountTag=toManySubSelectCountTag.append(appendToManySubSelectCount(addSpace));
						}
					}
					// A tunedHql element is written only if the trimmed tuned query really differs
					// and is non-empty; its join suggestions then appear under addedJoins.
					if(!hql.equalsIgnoreCase(tunedHql.trim()) && tunedHql.length()!=0) {
						tunedQueryTag=tunedQueryTag.append(appendTunedQueryStringTag(tunedHql.trim()));
						if(hqlTuningSuggestions.size()>hqlIndex && hqlTuningSuggestions.get(hqlIndex)!=null && hqlTuningSuggestions.get(hqlIndex).size()>0) {
							addedJoinTag=addedJoinTag.append(appendAddedJoinsStartTag());
							addedJoinTag=addedJoinTag.append(appendJoinTag(hqlTuningSuggestions.get(hqlIndex)));
							addedJoinTag=addedJoinTag.append(appendAddedJoinsEndTag());
						}
					}
				}
				else if(hqlTuningSuggestions.size()>hqlIndex) {
					if(toManySubSelectCountTag.length()>1||addedJoinTag.length()>1)
						addJoinTag=addJoinTag.append(appendTunedQueryStringTag(""));
					// When the tuned query equals the original, suggestions are written as an
					// empty tunedHql followed by an addJoins block.
					if(hqlTuningSuggestions.get(hqlIndex)!=null && hqlTuningSuggestions.get(hqlIndex).size()>0) {
						addJoinTag=addJoinTag.append(appendTunedQueryStringTag(""));
						addJoinTag=addJoinTag.append(appendAddJoinsStartTag());
						addJoinTag=addJoinTag.append(appendJoinTag(hqlTuningSuggestions.get(hqlIndex)));
						addJoinTag=addJoinTag.append(appendAddJoinsEndTag());
					}
				}
				// Children are emitted in a fixed order: subselect count, tunedHql, addedJoins,
				// then addJoins.
				if(toManySubSelectCountTag.length()>1)
					hqlTag=hqlTag.append(toManySubSelectCountTag);
				if(tunedQueryTag.length()>1) {
					hqlTag=hqlTag.append(tunedQueryTag);
				}
				if(addedJoinTag.length()>1) {
					hqlTag=hqlTag.append(addedJoinTag);
				}
				if(addJoinTag.length()>1) {
					hqlTag=hqlTag.append(addJoinTag);
				}
				hqlTag = hqlTag.append(appendHQLEndTag());

			}
			if(addUseCase) {
				// The hqls wrapper is written only when at least one hql element was built; the id
				// element always follows, just before the use case closes.
				if(hqlTag.length()>1)
					outputStr=outputStr.append(useCaseOutputStr).append(appendHqlsStartTag()).append(hqlTag).append(appendHqlsEndTag());
				else
					outputStr=outputStr.append(useCaseOutputStr);
				outputStr=outputStr.append(appendStackTraceTag(stackTrace));
				outputStr=outputStr.append(appendUseCaseEndTag());
			}
		}
		// The closing root tag is always appended, including when appending to a file, which is
		// why the caller overwrites the old one first.
		outputStr=outputStr.append(appendEndTag());
		return outputStr;
	}
	/*
	 * Read and populate existing session strategy map from the existing output file or, without one, from the repository.
	 */
	private void readExistingOutputFile() {
		AnalyzerOutputReader analyzerOutputReader = null;
		// File mode reads the existing output file; otherwise the repository is read with a null
		// version.
		if(outputFileName != null){
			analyzerOutputReader = new AnalyzerOutputReader(outputFileName);
		}else{
			InputStream is = RepositoryOperations.getTunedXML(final_repository_props, prop_group_id,null);
			if(is!=null){
				analyzerOutputReader = new AnalyzerOutputReader(is);
			}
		}

		if(analyzerOutputReader!=null){
			existingSessFetchingStrategyMap=analyzerOutputReader.getSessFetchingStrategyMap();
		}
	}
	/*
	 * Populate existing session strategy map from the tuned XML stored in the output runtime group version.
	 */
	private void handleExistingXMLinOutputVersion() {
		AnalyzerOutputReader analyzerOutputReader = null;
		// Reads the tuned XML of the given output version; when a stream is returned, its use
		// cases replace whatever readExistingOutputFile loaded.
		InputStream is= RepositoryOperations.getTunedXML(final_repository_props, prop_group_id,outputRuntimeGroupVersion);
		if(is!=null){
			analyzerOutputReader = new AnalyzerOutputReader(is);
		}
		if(analyzerOutputReader!=null){
			existingSessFetchingStrategyMap=analyzerOutputReader.getSessFetchingStrategyMap();
		}
	}
	
	/**
	 * In case of usecase where this stacktrace is present in the already generated analyzer output:
	 * if the fetch settings are the same, the new usecase is dropped as a duplicate,
	 * otherwise the existing entry is removed so that the new one replaces it.
	 */
	private void eliminateDuplicateUseCase() {
		/*Read and populate existing session strategy map from an existing output file.*/
		readExistingOutputFile();
		// In repository mode with an output version set, the version's XML takes precedence over
		// the unversioned read above.
		if(outputFileName == null) {
			if(outputRuntimeGroupVersion != null) {
				/*Handle existing xml in the output version, if outputRuntimeGroupVersion is non-null.*/
				handleExistingXMLinOutputVersion();
			}
		}

		List<String> duplicateUseCaseKey=new ArrayList<String>();
		Iterator<String> it= sessFetchingStrategyMap.keySet().iterator();
		while(it.hasNext()) 
		{
			String stackTrace=it.next();
			// Existing keys are stored trimmed, so the new key is trimmed before lookup.
			if(existingSessFetchingStrategyMap != null && existingSessFetchingStrategyMap.containsKey(stackTrace.trim())) {
				boolean sameSettings=checkSettings(sessFetchingStrategyMap.get(stackTrace), existingSessFetchingStrategyMap.get(stackTrace.trim()));
				// HQL data is copied from the existing entry before deciding, so in tune mode the
				// new entry carries the existing queries in either case.
				changeAppHql(sessFetchingStrategyMap.get(stackTrace), existingSessFetchingStrategyMap.get(stackTrace.trim()));
				if(sameSettings) {
					duplicateuseCaseFound = true;
					duplicateUseCaseKey.add(stackTrace);
				}
				else {
					duplicateuseCaseFound = true;
					// The stale existing entry is removed so that a later putAll does not
					// overwrite the new settings with it.
					existingSessFetchingStrategyMap.remove(stackTrace.trim());
				}
			} 
		}
		// Removal happens after the loop because removing from the map while iterating its key set
		// would break the iterator.
		for(int i=0; i<duplicateUseCaseKey.size(); i++) {
			sessFetchingStrategyMap.remove(duplicateUseCaseKey.get(i));
		}
	}
	/*
	 * In tune mode, copy the Hql, tuned Hql and Hql tuning suggestions of the existing usecase
	 * into the suggested one. Otherwise nothing is changed.
	 */
	private void changeAppHql(SessionFetchStrategy suggestedfetchStrategy,SessionFetchStrategy existingFetchStartegy) {
		/*If tune mode is used, preserve the data as is*/
		if( AutoTuneSettings.isTuneModeOn(autoTuneSettings.getCfg())){
			// Entries are copied by position, up to the length of the shorter of the two lists.
			for(int i=0;i<existingFetchStartegy.getOrmSpecificFetchSettingList().size() && i<suggestedfetchStrategy.getOrmSpecificFetchSettingList().size();i++){
				suggestedfetchStrategy.getOrmSpecificFetchSettingList().get(i).setHql(existingFetchStartegy.getOrmSpecificFetchSettingList().get(i).getHql());
				suggestedfetchStrategy.getOrmSpecificFetchSettingList().get(i).setTunedHql(existingFetchStartegy.getOrmSpecificFetchSettingList().get(i).getTunedHql());
				suggestedfetchStrategy.getOrmSpecificFetchSettingList().get(i).setHqlTuningSuggestions(existingFetchStartegy.getOrmSpecificFetchSettingList().get(i).getHqlTuningSuggestions());
			}
		}
	}
	/**
	 * Check if application settings are same as recommended in the output. 
	 * If all attributes within a class has same settings
	 * as in the settings sent by the application, do not print them. 
	 * If no entity element has any entity e.g. if all values of a fetch details 
	 * are same as they are sent by the application, 
	 * remove all related objects containing the same details.
	 * Nothing is removed in tune mode.
	 */
	private void compareWithApplicationSettings() {
		// Walks every stack trace the application reported, touching only those that also have
		// suggestions.
		Iterator<String> it=fetchSettingsMap.keySet().iterator();
		while(it.hasNext()) {
			String stackTrace=it.next();
			if(sessFetchingStrategyMap.containsKey(stackTrace)) {
				SessionFetchStrategy sessionFetchStrategy=sessFetchingStrategyMap.get(stackTrace);
				List<OrmSpecificFetchSetting> ormSpecifFetchSettingList=sessionFetchStrategy.getOrmSpecificFetchSettingList();
				List<Integer> ormNullIndexes= new ArrayList<Integer>();
				for(int i=0; i<ormSpecifFetchSettingList.size(); i++) {
					List<Integer> nullIndexes= new ArrayList<Integer>();
					OrmSpecificFetchSetting ormSpecificfetchSetting=ormSpecifFetchSettingList.get(i);
					List<FetchingStrategy> fetchingStrategyList=ormSpecificfetchSetting.getFetchingStrategyList();
					for(int j=0; j<fetchingStrategyList.size(); j++) {
						FetchingStrategy fetchingStrategy= fetchingStrategyList.get(j);
						String className=fetchingStrategy.getClassName();
						// Application settings for this class under this stack trace; a class
						// absent there is left untouched.
						Map<String, FetchSettings> appFetchSettingMap=fetchSettingsMap.get(stackTrace).get(className);
						Map<String, FetchSettings> suggestedfetchSettingMap=fetchingStrategyList.get(j).getPropFetchModeMap();
						if(appFetchSettingMap!=null) {
							Iterator<String> it1=appFetchSettingMap.keySet().iterator();
							List<String> attributesWithSameSettings=new ArrayList<String>();
							while(it1.hasNext()) {
								String attributeName=it1.next();
								FetchSettings appFetchSettings=appFetchSettingMap.get(attributeName);
								// Application settings are keyed by attribute name, but
								// suggestions use property names, so the name is translated first.
								String propName=getpropertyName(className, attributeName);
								FetchSettings suggestedFetchSettings=suggestedfetchSettingMap.get(propName);
								if(propName!=null && appFetchSettings.getFetchMode().equalsIgnoreCase(suggestedFetchSettings.getFetchMode()) && appFetchSettings.getFetchSetting().equalsIgnoreCase(suggestedFetchSettings.getFetchSetting())) {
									attributesWithSameSettings.add(propName);
								}
							}
							if( !AutoTuneSettings.isTuneModeOn(autoTuneSettings.getCfg())){
								// Matching attributes are removed only when every suggested
								// attribute matches; for example, with three suggestions of which
								// two match, all three stay.
								if(suggestedfetchSettingMap.size()==attributesWithSameSettings.size()) { 
									for(int t=0; t<attributesWithSameSettings.size(); t++) {
										suggestedfetchSettingMap.remove(attributesWithSameSettings.get(t));
									}
								}
								if(suggestedfetchSettingMap.size()==0) {
									fetchingStrategy=null;
									// An entity left with no suggestions is marked by index for
									// removal after the loop.
									nullIndexes.add(j);
								}
							}
						}
					}
					if( !AutoTuneSettings.isTuneModeOn(autoTuneSettings.getCfg())){
						/*Remove from the highest index so the remaining indexes stay valid*/
						for(int j=nullIndexes.size()-1; j>=0; j--) {
							fetchingStrategyList.remove((int)nullIndexes.get(j));
						}
						// An ORM entry whose entities were all removed is marked for removal in
						// the same way.
						if(fetchingStrategyList.size()==0) {
							ormNullIndexes.add(i);
						}
					}
				}
				if( !AutoTuneSettings.isTuneModeOn(autoTuneSettings.getCfg())){
					// Removal runs from the highest index down, as above, and a use case with no
					// ORM entries left is dropped entirely.
					for(int i=ormNullIndexes.size()-1; i>=0; i--) {
						ormSpecifFetchSettingList.remove((int)ormNullIndexes.get(i));
					}
					if(ormSpecifFetchSettingList.size()==0) {
						sessFetchingStrategyMap.remove(stackTrace);
					}
				}
			}
		}
	}
	
	
	private boolean checkSettings(SessionFetchStrategy sessionFetchStartegy, SessionFetchStrategy existingSessionFetchStrategy) {
		// Settings count as the same only when both lists have equal size and each new entry is
		// found in the existing list via List.contains, so order does not matter.
		boolean sameSettings=false;
		List<OrmSpecificFetchSetting> ormSpecificFetchSettings=sessionFetchStartegy.getOrmSpecificFetchSettingList();
		List<OrmSpecificFetchSetting> existingOrmSpecificFetchSettings=existingSessionFetchStrategy.getOrmSpecificFetchSettingList();
		if(ormSpecificFetchSettings.size()!=existingOrmSpecificFetchSettings.size()) {
			return sameSettings;
		}
		for(int i=0;i<ormSpecificFetchSettings.size(); i++) {
			if(!existingOrmSpecificFetchSettings.contains(ormSpecificFetchSettings.get(i))) {
				return false;
			}
		}
		sameSettings=true;
		return sameSettings;
	}
	
	private String getpropertyName(String className, String attributeName) {
		// Reverse lookup: returns the first property whose mapped attribute name matches
		// case-insensitively, in map iteration order, or null when the class or attribute is
		// unknown.
		Map<String,String> map=referencedEntityMap.get(className);
		if(map!=null) {
			Iterator<String> it=map.keySet().iterator();
			while(it.hasNext()) {
				String propName=it.next();
				String attName=map.get(propName);
				if(attName.equalsIgnoreCase(attributeName)) {
					return propName;
				}
			}
		}
		return null;
	}

	/**
	 * Writes the analyzer output to the output file, consolidating it with the usecases
	 * already present there, or to the repository when no output file is set.
	 * @return the written content, or null if nothing was written
	 */
	public byte[] writeToXmlFile() {
		// Without an output file, everything goes to the repository instead.
		if(outputFileName == null) {
			return writeToRepository();
		}
		// Pruning runs before the merge, so existing use cases read back from the file are not
		// pruned again.
		compareWithApplicationSettings();
		try { 
			File file=new File(outputFileName);
			// Only an existing file needs merging; a new file is simply written from offset zero.
			if(file.exists()) {
				eliminateDuplicateUseCase();
				// On any match, the merged map is rewritten in full into a freshly created file;
				// without a match, the file is kept and only the new use cases are appended, since
				// the existing ones are already in it.
				if(duplicateuseCaseFound){
					sessFetchingStrategyMap.putAll(existingSessFetchingStrategyMap);	
					// If merging leaves nothing to write, the existing file is left as it was and
					// null is returned.
					if(sessFetchingStrategyMap.size()==0)
						return null;
					file.delete();
				}	
			}	
			file=new File(outputFileName);

			RandomAccessFile raf = new RandomAccessFile(file,"rw");
			long fileLength=file.length();
			boolean append=false;
			/*Overwrite the closing useCases tag when appending*/
			if(fileLength > 12) {
				// For example, a 500-byte file is written from offset 488, replacing its closing
				// tag; a non-empty file of 12 bytes or fewer is written from offset zero without
				// the XML declaration.
				raf.seek(fileLength-12);
				append=true;
			}	
			String outputStr = buildOutputString(fileLength).toString();
			// RandomAccessFile.writeBytes keeps only the low byte of each char, which matches the
			// single-byte encoding declared in the header.
			raf.writeBytes(outputStr);
			byte[] ret=null;
			// For a new file the generated string is the whole document; when appending, the full
			// file is read back so the caller still receives the complete document.
			if(!append)
				ret = outputStr.getBytes();
			else {
				raf.seek(0);
				ret = new byte[(int) file.length()];
				raf.readFully(ret);
			}
			raf.close();
			return ret;
		} 
		catch (IOException e) {
			// I/O failures are logged and null is returned.
			RuntimeException r = new RuntimeException(e);
			logger.error(e.getMessage(), r);
		}
		return null;
	}
	
	private byte[] writeToRepository() {
		// Loads the existing repository content and resolves duplicates before anything is
		// written.
		eliminateDuplicateUseCase();
		// All remaining existing use cases are merged back because the repository content is
		// written as a whole document.
		if(existingSessFetchingStrategyMap != null){
			// add the remaining existing usecases to the ones to be written
			sessFetchingStrategyMap.putAll(existingSessFetchingStrategyMap);	
		}
		String outputStr = buildOutputString(0).toString();//send 0 so that the xml header and start tag are written
		InputStream is= new ByteArrayInputStream(outputStr.getBytes());
		int i = RepositoryOperations.writeTunedXML(outputXmlRepository,prop_group_id,outputRuntimeGroupVersion, is);
		// Only -2 and -3 trigger the local-file fallback; any other return value is treated as a
		// successful write.
		if(i==-2 || i==-3){	//Writing failed, store the settings in a local file
			return handleActiveVersion();
		}
		byte[] ret = outputStr.getBytes();
		return ret;
	}

	private byte[] handleActiveVersion() {
		Timestamp stamp = new Timestamp( new Date().getTime() );
		// The current timestamp forms the file suffix, with colons and dots turned into hyphens,
		// spaces removed and ".xml" appended.
		String fileSuffix = stamp.toString();
		fileSuffix = fileSuffix.replaceAll(":", "-");
		fileSuffix = fileSuffix.replaceAll("\\.", "-");
		fileSuffix = fileSuffix.replaceAll(" ","")+".xml";//no space in filename
		
		// The file name is prefixed with the output version when one is set, or with "template"
		// otherwise.
		if(outputRuntimeGroupVersion != null){
			outputFileName = outputRuntimeGroupVersion+"_"+fileSuffix;
		}
		else {
			// A new exception is created only so that the warning is logged with a stack trace.
			RuntimeException r = new RuntimeException();
			logger.warn("There is no version specified, please specify it using pdq.outputRuntimeGroupVersion in repository pdq.properties.", r);
			outputFileName = "template_"+fileSuffix;
		}
		RuntimeException r = new RuntimeException();
		logger.warn("Writing to repository failed.");
		logger.warn("Writing the settings to file named "+outputFileName , r);
		// Setting outputFileName makes writeToXmlFile take the file path; it is reset to null
		// afterwards so later calls return to repository mode.
		byte[] ret = writeToXmlFile();
		outputFileName = null;
		return ret;
	}
}
