/*
 * Recommends, for each mapped entity property, a fetch setting (lazy, eager or extra lazy) and a
 * fetch mode (select, join or subselect) from monitored session statistics, and rewrites HQL to
 * add left outer join fetch clauses. decideFetchingStrategy loads mapping metadata from a
 * ConfigFileReader, picking the source by which constructor was used. For each session it runs a
 * first pass per ORM query and then a second pass. The first pass walks the object graph from the
 * query's root entity through getChildEntity, processCompositeProperty and
 * decideFetchingStrategyForEntity, which recurse into one another. Most working state lives in
 * instance fields that are reset per ORM query or per session, so these private methods only work
 * when called in that order.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import antlr.collections.AST;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.ClassMappingReader;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init.CompositeProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.FetchMode;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.hql.QueryTranslator;
import org.hibernate.hql.QueryTranslatorFactory;
import org.hibernate.hql.ast.ASTQueryTranslatorFactory;
import org.hibernate.hql.ast.QueryTranslatorImpl;
import org.hibernate.hql.ast.tree.BetweenOperatorNode;
import org.hibernate.hql.ast.tree.BinaryLogicOperatorNode;
import org.hibernate.hql.ast.tree.DotNode;
import org.hibernate.hql.ast.tree.FromClause;
import org.hibernate.hql.ast.tree.FromElement;
import org.hibernate.hql.ast.tree.IdentNode;
import org.hibernate.hql.ast.tree.QueryNode;
import org.hibernate.hql.ast.tree.SqlFragment;
import org.hibernate.hql.ast.tree.SqlNode;
import org.hibernate.hql.ast.tree.UnaryLogicOperatorNode;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.persister.entity.EntityPersister;
import org.slf4j.Logger;

/**
 *
 * A class for storing different informations like, Object Graph pattern from
 * XML file or from database, entity usage pattern etc. Used for making fetch
 * decision for each entity.
 * 
 *
 */
public class FetchingStratDecision {

	/**
	 * Strategies decided for the current ORM query, one FetchingStrategy per owning entity, each
	 * mapping property names to FetchSettings. Lookups build a fresh FetchingStrategy for a name
	 * and use contains/indexOf, so they depend on how FetchingStrategy defines equality.
	 */
	private List<FetchingStrategy> fetchingStrategyList = new ArrayList<FetchingStrategy>();

	private String persistenceUnitName;

	/**
	 * Non-null only when the File constructor was used; decideFetchingStrategy then reads the
	 * mapping through the hbm branch.
	 */
	private File configFile;

	private String rootEntity;

	/**
	 * Created by every constructor and the only source of mapping metadata: relations, property
	 * maps, subclasses, Configuration and SessionFactory.
	 */
	private ConfigFileReader configFileReader;

	/**
	 * Warnings for the user about the current ORM query. checkForIterateMethod replaces it with a
	 * new list per query, and the list is then handed to that query's OrmSpecificFetchSetting.
	 */
	private List<String> manualTuningList = new ArrayList<String>();

	/*
	 * Store fetch setting details for composite attributes.
	 */
	private Map<String, Map<String, FetchSettings>> compositeAttributeFetchSettingsMap = new HashMap<String, Map<String, FetchSettings>>();

	// this holds the parent, proprty, fetch setting, relation
	// type
	private List<CompositeProperty> compositePropertyMappingList = null;

	/**
	 * Root entity of the current ORM query, taken from the first entity of its first DB query. It
	 * is reassigned to each subclass name during the subclass walk, and rowFetchedInFirstDbQuery
	 * compares against it.
	 */
	private String mainEntity = null;

	/**
	 * Entity name to the names of its collection-valued properties, used in the second pass to
	 * choose subselect over join.
	 */
	private Map<String, List<String>> toManyPropertyMap;

	/**
	 * Entity name to its simple (non-relation) properties, read only when simple property
	 * monitoring is on.
	 */
	private Map<String, List<String>> simplePropsMap;

	/**
	 * Entity name to property name to accessor entries. The simple-property path splits each entry
	 * on '-' into name and kind, while the relation path uses the first entry unchanged as the
	 * method name.
	 */
	private Map<String, Map<String, List<String>>> propertyGetterSetterMap = new HashMap<String, Map<String, List<String>>>();

	private SessionFetchStrategy sessionFetchStrat;

	// OrmSpecificFetchSettings
	private List<OrmSpecificFetchSetting> ormSpecificFetchSettingList;

	/**
	 * Set by the Configuration constructor, then replaced by the reader's Configuration in
	 * decideFetchingStrategy. Used by getProperties and to read the AutoTuneSettings switch.
	 */
	private Configuration configuration;

	/**
	 * Needed to compile HQL, where it is cast to SessionFactoryImplementor, so it must be set
	 * before processOrigHql or isValidHQL run.
	 */
	private SessionFactory sessionFactory;

	/**
	 * Join fetch fragments generated by getTunedHql for the current query; they are attached to
	 * the result only when non-empty.
	 */
	private List<String> hqlTuningSuggestions;

	/**
	 * Entity name to the names of its single-valued (to-one) properties; only those can become
	 * join fetch clauses in the rewritten HQL.
	 */
	private Map<String, List<String>> toOnePropertyMap;

	/**
	 * Superclass name to subclass names; every subclass listed here is also walked as a root for
	 * each ORM query.
	 */
	private Map<String, List<String>> subClassMap;

	/**
	 * Never reset, so it spans all sessions handled by this instance. Maps tuned HQL text to the
	 * strategy list that produced it, so that equal text with different strategies can be told
	 * apart.
	 */
	private Map<String, List<FetchingStrategy>> tunedHqlMap = new HashMap<String, List<FetchingStrategy>>();

	/**
	 * LAZY, EAGER and EXTRA_LAZY are fetch-setting values, and JOIN, SELECT and SUB_SELECT are
	 * fetch-mode values; all comparisons against them ignore case.
	 */
	public static final String LAZY = "lazy";

	public static final String EAGER = "eager";

	public static final String JOIN = "join";

	public static final String SELECT = "select";

	public static final String SUB_SELECT = "subselect";

	public static final String EXTRA_LAZY = "extra";

	/**
	 * Used as a set, since every value is the empty string. Each key records one property decision
	 * of the first pass, and the second pass scans the keys.
	 */
	private HashMap<FirstPassEntity, String> firstPassStartegyMap = new HashMap<FirstPassEntity, String>();

	/**
	 * Entities two hops below the root that met the usage threshold in the first pass; each one is
	 * compared in the second pass with the direct decisions for the same entity.
	 */
	private List<FirstPassEntity> indirectLoadEntityList = new ArrayList<FirstPassEntity>();

	private static final Logger logger = LoggerFactoryImpl.getLogger();

	/**
	 * Parents that received a decision during the current query. getParentEntityCount also counts
	 * rows nested under these parents, not just root rows.
	 */
	private List<String> PossibleParentList = new ArrayList<String>();

	/**
	 * hbm configuration file source; decideFetchingStrategy takes the configFile branch.
	 */
	public FetchingStratDecision(File configFile) {
		this.configFile = configFile;
		configFileReader = new ConfigFileReader(configFile);
	}

	/**
	 * JPA persistence unit source; with neither configuration nor configFile set,
	 * decideFetchingStrategy takes the JPA branch.
	 */
	public FetchingStratDecision(String persistenceUnitName) {
		this.persistenceUnitName = persistenceUnitName;
		configFileReader = new ConfigFileReader(persistenceUnitName);
	}

	/**
	 * Existing Hibernate Configuration and SessionFactory; the non-null configuration selects the
	 * first branch of decideFetchingStrategy.
	 */
	public FetchingStratDecision(Configuration cfg, SessionFactory sf) {
		configuration = cfg;
		configFileReader = new ConfigFileReader(cfg, sf);
	}

	/**
	 * Entity name to property name to the referenced entity's class name; getTunedHql derives join
	 * aliases from the referenced class.
	 */
	private Map<String, Map<String, String>> referncedEntityMap;

	/**
	 * Null until decideFetchingStrategy has run.
	 */
	public Map<String, Map<String, String>> getReferncedEntityMap() {
		return referncedEntityMap;
	}

	/*
	 * To get fetch setting details for composite attributes.
	 */
	public Map<String, Map<String, FetchSettings>> getCompositeAttributeFetchSettingsMap() {
		return compositeAttributeFetchSettingsMap;
	}

	/**
	 * Returns one SessionFetchStrategy per key of sessionStatMap, under the same stack trace key,
	 * each holding the per-query settings of that session.
	 */
	public Map<String, SessionFetchStrategy> decideFetchingStrategy(
			Map<String, SessionStat> sessionStatMap) {

		Map<String, SessionFetchStrategy> sessionFetchStrategyMap = new HashMap<String, SessionFetchStrategy>();

		// The branch order matters only on the first call. Because configuration is replaced by
		// the reader's value further down, any later call on the same instance takes this first
		// branch whatever constructor was used.
		if (configuration != null) {
			compositePropertyMappingList = configFileReader
					.getCompositeRelations();
			referncedEntityMap = configFileReader.getReferencedEntityMap();
			simplePropsMap = configFileReader.getSimpleProps();
			propertyGetterSetterMap = ClassMappingReader
					.getGlobalPropertyGetterSetterMap().get(configuration);

		} else if (configFile != null) {

			compositePropertyMappingList = configFileReader
					.getCompositeRelations();
			referncedEntityMap = configFileReader.getReferencedEntityMap();
			simplePropsMap = configFileReader.getSimpleProps();
			// No entity was enhanced in this process, so the accessors are read from the classes.
			propertyGetterSetterMap = ClassMappingReader
					.readPropertyGetterSetterMap(configFileReader.getConfiguration());

		} else {

			compositePropertyMappingList = configFileReader
					.getCompositeRelationsForJPA();
			referncedEntityMap = configFileReader.getReferencedEntityMap();
			simplePropsMap = configFileReader.getSimplePropsForJPA();
			propertyGetterSetterMap = ClassMappingReader
					.getGlobalPropertyGetterSetterMap().get(
							configFileReader.getEJB3Configuration());

		}

		// These values come from the reader the same way for every source and must be in place
		// before any session is analyzed.
		toManyPropertyMap = configFileReader.getToManyPropertyMap();

		configuration = configFileReader.getConfiguration();

		sessionFactory = configFileReader.getSessionFactory();

		toOnePropertyMap = configFileReader.getToOnePropertyMap();

		subClassMap = configFileReader.getSubclassMap();

		Iterator<String> it = sessionStatMap.keySet().iterator();

		while (it.hasNext()) {
			String stacktrace = it.next();
			SessionStat sessionStat = sessionStatMap.get(stacktrace);
			// Reset per session. The first pass fills the per-query lists and the second pass
			// reads them, so the two calls cannot swap. Because each query resets those lists, the
			// second pass sees the ones left by the session's last processed query.
			ormSpecificFetchSettingList = new ArrayList<OrmSpecificFetchSetting>();
			entitiesFetchedButNotUsedList = new ArrayList<String>();
			decideFetchingStrategyForSession(sessionStat);
			decideFetchingStrategySecondPass();
			sessionFetchStrat = new SessionFetchStrategy();
			sessionFetchStrat.setQueryStackTrace(sessionStat
					.getQueryStacktrace());
			sessionFetchStrat
					.setOrmSpecificFetchSettingList(ormSpecificFetchSettingList);
			sessionFetchStrategyMap.put(stacktrace, sessionFetchStrat);
		}
		// Fetched only after all sessions are done, so the getter returns the reader's map from
		// this point on.
		compositeAttributeFetchSettingsMap = configFileReader
				.getCompositeAttributeFetchSettingsMap();
		return sessionFetchStrategyMap;

	}

	/**
	 * Runs the first pass for each ORM query of the session and adds one OrmSpecificFetchSetting
	 * per processed query to ormSpecificFetchSettingList.
	 */
	private void decideFetchingStrategyForSession(SessionStat sessionStat) {

		List<FetchedDetailsPerOrmQuery> fetchedDetailsPerOrmQueryList = sessionStat
				.getFetchedDetailsPerOrmQueryList();
		for (int i = 0; i < fetchedDetailsPerOrmQueryList.size(); i++) {
			// All per-query state is reset here, before checkForIterateMethod and the graph walk
			// add to it.
			firstPassStartegyMap = new HashMap();
			// entities collected for the calculation in the second pass
			indirectLoadEntityList = new ArrayList<FirstPassEntity>();
			fetchingStrategyList = new ArrayList<FetchingStrategy>();
			mainEntity = null;
			PossibleParentList = new ArrayList<String>();
			//this will used to store hql specific fetch recomendations
			hqlTuningSuggestions = new ArrayList<String>();
			// Also replaces manualTuningList, so it must run before anything else adds warnings
			// for this query.
			checkForIterateMethod(fetchedDetailsPerOrmQueryList.get(i));
			if (fetchedDetailsPerOrmQueryList.size() == 0) {
				return;
			}

			// The null and size checks guard the chained gets. The root is the first entity
			// fetched by the first DB query.
			if (fetchedDetailsPerOrmQueryList.get(i) != null
					&& fetchedDetailsPerOrmQueryList.get(i)
							.getFetchedDetailsPerDbQueryList().size() > 0
					&& fetchedDetailsPerOrmQueryList.get(i)
							.getFetchedDetailsPerDbQueryList().get(0)
							.getEntityFetchedList().size() > 0) {
				mainEntity = fetchedDetailsPerOrmQueryList.get(i)
								.getFetchedDetailsPerDbQueryList().get(0)
								.getEntityFetchedList().get(0).getEntityName();
			}

			// Returning, not continuing, also skips every later ORM query of this session.
			if (mainEntity == null) {
				return;
			}
			// Walk the object graph from the root. rowFetchedInFirstDbQuery can stop it at once
			// when the root fetched zero rows.
			getChildEntity(mainEntity, sessionStat.getEntityUsedList(),
					fetchedDetailsPerOrmQueryList.get(i), true);
			// Each subclass is then walked as its own root. mainEntity is reassigned first, so
			// rowFetchedInFirstDbQuery compares the subclass with itself.
			Iterator<String> subClassIt = subClassMap.keySet().iterator();
			while (subClassIt.hasNext()) {
				String parentClass = subClassIt.next();
				List<String> subClassList = subClassMap.get(parentClass);
				for (int t = 0; t < subClassList.size(); t++) {
					mainEntity = subClassList.get(t);
					getChildEntity(mainEntity, sessionStat.getEntityUsedList(),
							fetchedDetailsPerOrmQueryList.get(i), true);
				}
			}
			OrmSpecificFetchSetting ormSpecificFetchSetting = new OrmSpecificFetchSetting(
					fetchingStrategyList);
			String queryString = fetchedDetailsPerOrmQueryList.get(i)
					.getQueryString();
			String namedQueryString = fetchedDetailsPerOrmQueryList.get(i)
					.getNamedQueryString();
			ormSpecificFetchSetting.setHql(queryString);
			if (namedQueryString != null) {
				ormSpecificFetchSetting.setNamedQuery(namedQueryString);
			}
			ormSpecificFetchSetting.setManualTuningList(manualTuningList);
			//hql query to be tuned
			if (queryString != null) {

				// Only to-one properties marked join can be added to the HQL. A rewrite is kept
				// only if it compiles; otherwise the original query is used. Exceptions from
				// compiling the original HQL inside processOrigHql are not caught here.
				Map<String, List<String>> toOneEntitiesTobeJoined = getToOneEntitiesToBeJoined();
				String tunedHql = processOrigHql(queryString,
						toOneEntitiesTobeJoined);
				// The comparison ignores case, so a rewrite that differs from the original only in
				// letter case counts as unchanged.
				if (!tunedHql.equalsIgnoreCase(queryString)) {
					// valid HQL
					boolean isValidHql = isValidHQL(tunedHql);
					if (!isValidHql) {
						// The exception is never thrown; it only gives the warning a stack trace.
						RuntimeException r = new RuntimeException();
						logger.warn("could not tune HQL : "+queryString,r);
						// error condition
						tunedHql = queryString;
					}
				} else {
					// Nothing to be tuned in the actual hql
					logger.info("Nothing to be to be added in the HQL : "+queryString);
				}

				// If an earlier query produced the same tuned text with a different strategy, one
				// space is appended. For example "from A a" becomes "from A a ", so the map key
				// differs and the earlier entry is kept.
				List<FetchingStrategy> fetchingStratList = tunedHqlMap
						.get(tunedHql);
				if (fetchingStratList != null) {
					if (!checkFetchingStrategy(fetchingStratList)) {
						// same tuned hql but a different fetching strategy,
						// so add one space at its end to keep it distinct.

						tunedHql = tunedHql.concat(" ");
					}
				}
				tunedHqlMap.put(tunedHql, fetchingStrategyList);
				ormSpecificFetchSetting.setTunedHql(tunedHql);
				if(hqlTuningSuggestions.size()!=0){
					ormSpecificFetchSetting.setHqlTuningSuggestions(hqlTuningSuggestions);
				}

			}

			ormSpecificFetchSettingList.add(ormSpecificFetchSetting);
		}
	}

	/**
	 * Returns false as soon as a class present in both lists has a property in the stored list
	 * that is missing from, or has a different mode or setting in, the current list. Properties
	 * found only in the current list, and classes found in only one list, are ignored. Example:
	 * stored Order{customer: eager/join} against current Order{customer: lazy/select} gives false.
	 */
	private boolean checkFetchingStrategy(List<FetchingStrategy> fetchingStratList) {
		boolean isFetchingStrategySame = false;
		for (int i = 0; i < fetchingStratList.size(); i++) {
			for (int j = 0; j < fetchingStrategyList.size(); j++) {
				if (fetchingStrategyList.get(j).getClassName()
						.equalsIgnoreCase(
								fetchingStratList.get(i).getClassName())) {
					Map<String, FetchSettings> fetchSettingsMap = fetchingStrategyList
							.get(j).getPropFetchModeMap();
					Map<String, FetchSettings> fetchSettings = fetchingStratList
							.get(i).getPropFetchModeMap();

					Iterator<String> it = fetchSettings.keySet().iterator();
					while (it.hasNext()) {
						String propName = it.next();
						FetchSettings origFetchSettings = fetchSettings
								.get(propName);
						FetchSettings currentFetchSettings = fetchSettingsMap
								.get(propName);
						if (currentFetchSettings == null) {
							return isFetchingStrategySame;
						}
						if (!origFetchSettings.getFetchMode().equalsIgnoreCase(
								currentFetchSettings.getFetchMode())) {
							return isFetchingStrategySame;
						}
						if (!origFetchSettings.getFetchSetting()
								.equalsIgnoreCase(
										currentFetchSettings.getFetchSetting())) {
							return isFetchingStrategySame;
						}
					}
				}
			}

		}
		isFetchingStrategySame = true;
		return isFetchingStrategySame;
	}

	/**
	 * Validates by compiling the HQL with Hibernate's AST translator under the query identifier
	 * "ID ". Any exception means invalid, so nothing is thrown to the caller.
	 */
	private boolean isValidHQL(String tunedHQL) {
		try {

			QueryTranslatorFactory translatorFactory = new ASTQueryTranslatorFactory();
			QueryTranslator translator = translatorFactory
					.createQueryTranslator("ID ", tunedHQL,
							Collections.EMPTY_MAP,
							(SessionFactoryImplementor) sessionFactory);
			translator.compile(Collections.EMPTY_MAP, false);
			return true;

		} catch (Exception e) {
			return false;
		}

	}
	
	private boolean hasToManyPropertyToBeJoined() {
		boolean toManyPropToBeJoined = false;
		for(int i=0;i < fetchingStrategyList.size(); i++) {
			FetchingStrategy fetchingStrategy	= fetchingStrategyList.get(i);
			String entityName = fetchingStrategy.getClassName();
			List<String> toManyPropList = toManyPropertyMap.get(entityName);
			if(toManyPropList == null) {
				return toManyPropToBeJoined;
			}
			Map<String,FetchSettings> fetchSettingsMap = fetchingStrategy.getPropFetchModeMap();
			Iterator<String> it = fetchSettingsMap.keySet().iterator();
			String propertyName;
			while(it.hasNext()) {
				propertyName = it.next();
				fetchSettingsMap.get(propertyName).getFetchMode();
				if(toManyPropList.contains(propertyName)) {
					toManyPropToBeJoined	= true;
					return toManyPropToBeJoined;
				}
			}
		}
		return toManyPropToBeJoined;
	}
	
	/**
	 * A LinkedHashMap keeps strategy order, so the join text follows the order in which entities
	 * were decided. The value holds only the to-one properties of the entity that are marked
	 * join. An entity seen earlier is flagged through entityNameList, but
	 * nothing ever adds to that list.
	 */
	private Map<String,List<String>> getToOneEntitiesToBeJoined(){
		Map<String,List<String>> entitiesToBeJoined = new  LinkedHashMap<String,List<String>>();
		List<String> entityNameList =  new ArrayList<String>();
		for(int i=0; i<fetchingStrategyList.size() ; i++) {
			boolean added = false;
			FetchingStrategy fetchingStrategy = fetchingStrategyList.get(i);
			String entityName = fetchingStrategy.getClassName();
			if(entityNameList.contains(entityName)) {
				
				added = true;
			}
			// Entities without to-one properties, or with none marked join, are left out. Example:
			// Order with customer as join and address as select gives Order -> [customer].
			List<String> toOnePropList = toOnePropertyMap.get(entityName);
			List<String> toOnePropsToBeJoined = new ArrayList<String>();
			if(toOnePropList != null) {
				Map<String,FetchSettings> fetchModeMap = fetchingStrategy.getPropFetchModeMap();
				Iterator<String> it = fetchModeMap.keySet().iterator();
				while(it.hasNext()) {
					String propertyName	= it.next();
					if(toOnePropList.contains(propertyName)) {
						FetchSettings fetchSettings = fetchModeMap.get(propertyName);
						String fetchMode = fetchSettings.getFetchMode();
						if(fetchMode.equalsIgnoreCase(JOIN)) {
							toOnePropsToBeJoined.add(propertyName);
							added = true;
						}
						
					}
				}
			}
			if(added){
				entitiesToBeJoined.put(entityName, toOnePropsToBeJoined);
			}	
			
		}
		
		return entitiesToBeJoined;
	}
	
	/**
	 * Returns the input unchanged when nothing is to be joined, or when the root FROM element's
	 * entity is not among the entities to join. Otherwise it compiles the HQL to inspect its AST;
	 * exceptions from compile are not caught.
	 */
	private String processOrigHql(String hql,
			Map<String, List<String>> entityMapToBeJoined) {
		if (entityMapToBeJoined.size() == 0) {
			return hql;
		}
		String tunedHql = null;

		QueryTranslatorFactory translatorFactory = new ASTQueryTranslatorFactory();
		QueryTranslator translator = translatorFactory.createQueryTranslator(hql, hql,
				Collections.EMPTY_MAP,
				(SessionFactoryImplementor) sessionFactory);
		translator.compile(Collections.EMPTY_MAP, false);

		QueryTranslatorImpl translatorImpl = (QueryTranslatorImpl) translator;
		QueryNode queryNode = (QueryNode) translatorImpl.getSqlAST();

		// origJoins counts only the existing fetch joins; getTunedHql starts its join cap from
		// this number.
		boolean isFetchJoinInHql = isFetchJoinInHql(queryNode);
		int origJoins = getJoinNum(queryNode);
		FromClause frmClause = queryNode.getFromClause();
		FromElement frmElemnt = frmClause.getFromElement();
		EntityPersister ep = frmElemnt.getEntityPersister();
		String rootElementName = ep.getEntityName();
		// getFromElement gives the first FROM element, which is taken as the query root.
		if (!entityMapToBeJoined.containsKey(rootElementName)) {
			return hql;
		}

		boolean aliasUsedInWhereClause = isAliasUsedInWhereClause(queryNode);
		Map<String, String> entityAliases = getEntityAliases(queryNode);

		// When the query already has a fetch join and the WHERE clause uses an unqualified
		// property, any property name shared between an entity in the query and an entity to join
		// leaves the HQL unchanged. In every other case the HQL is tuned.
		if (isFetchJoinInHql) {
			if (!aliasUsedInWhereClause) {
				Iterator<String> entitiesInHQL = entityAliases.keySet()
						.iterator();
				boolean isPropertyConflict = false;
				while (entitiesInHQL.hasNext()) {
					String entity = entitiesInHQL.next();
					isPropertyConflict = isPropertyConflict(entity,
							entityMapToBeJoined.keySet());
					if (isPropertyConflict) {
						return hql;
					}
				}
				tunedHql = tuneHQL(hql, entityAliases, entityMapToBeJoined,
						origJoins);
				return tunedHql;
			} else {
				tunedHql = tuneHQL(hql, entityAliases, entityMapToBeJoined,
						origJoins);
				return tunedHql;
			}

		}
		tunedHql = tuneHQL(hql, entityAliases, entityMapToBeJoined, origJoins);
		return tunedHql;
	}

	/**
	 * New joins go right before the first "where" found in the lower-cased text; failing that
	 * before "group by", "having" or "order by", in that order; otherwise at the end. The search
	 * is a plain substring match. Example: in "from Order o where o.id=1" the joins go before
	 * "where".
	 */
	private String tuneHQL(String hql, Map<String, String> entityAliases,
			Map<String, List<String>> entityMapToBeJoined, int origJoins) {
		String tunedHQL = null;
		int index = hql.toLowerCase().indexOf("where");
		if (index != -1) {
			tunedHQL = getTunedHql(hql, index, entityAliases,
					entityMapToBeJoined, origJoins);
			return tunedHQL;
		}
		index = hql.toLowerCase().indexOf("group by");
		if (index != -1) {
			tunedHQL = getTunedHql(hql, index, entityAliases,
					entityMapToBeJoined, origJoins);
			return tunedHQL;
		}
		index = hql.toLowerCase().indexOf("having");
		if (index != -1) {
			tunedHQL = getTunedHql(hql, index, entityAliases,
					entityMapToBeJoined, origJoins);
			return tunedHQL;
		}
		index = hql.toLowerCase().indexOf("order by");
		if (index != -1) {
			tunedHQL = getTunedHql(hql, index, entityAliases,
					entityMapToBeJoined, origJoins);
			return tunedHQL;
		}
		tunedHQL = getTunedHql(hql, hql.length(), entityAliases,
				entityMapToBeJoined, origJoins);
		return tunedHQL;
	}

	/**
	 * Builds one join fetch fragment per to-one property of each entity, splices the fragments in
	 * at index, and records each one in hqlTuningSuggestions. The cap counts entities, not
	 * properties.
	 */
	private String getTunedHql(String hql, int index,
			Map<String, String> entityAliases,
			Map<String, List<String>> entityMapToBeJoined, int origJoins) {
		List<String> hqlSubStringList = new ArrayList<String>();
		Iterator<String> entityMapToBeJoinedIter = entityMapToBeJoined.keySet()
				.iterator();
		int j = 0;
		int noOfJoins = origJoins;
		while (entityMapToBeJoinedIter.hasNext()) {
			j++;
			// The counter rises once per entity before that entity is processed, and the loop
			// stops once it exceeds 2. With origJoins 1, the first entity is joined (count 2) and
			// the second stops the loop (count 3). With origJoins 2 or more, nothing is added.
			noOfJoins = ++noOfJoins;
			if (noOfJoins > 2) {
				break;
			}
			String entity = entityMapToBeJoinedIter.next();
			List<String> propsToBeJoined = entityMapToBeJoined.get(entity);
			String alias = getEntityAlias(entityAliases, entity);
			// No alias in the query, so the lower-cased simple class name is used, for example
			// com.x.Order gives "order". The first fragment of the first entity starts with that
			// alias so it follows the entity name in the FROM clause.
			if (alias == null) {
				// Assuming no alias used in the entity used in the query
				String[] en = entity.split("\\.");
				int in = en.length - 1;
				alias = en[in].toLowerCase();
				entityAliases.put(entity, alias);
				for (int i = 0; i < propsToBeJoined.size(); i++) {

					String prop = propsToBeJoined.get(i);
					// The join alias is the lower-cased simple name of the referenced class, for
					// example com.x.Customer gives "customer". It is registered in entityAliases
					// as well.
					String referencedEntity = referncedEntityMap.get(entity)
							.get(prop);
					String[] splitRefEntity = referencedEntity.split("\\.");
					String propAlias = splitRefEntity[splitRefEntity.length - 1]
							.toLowerCase();
					entityAliases.put(referencedEntity, propAlias);
					String hqlSubString = null;
					// Only the very first fragment (first property of the first entity) carries
					// the alias prefix; all others start with " left outer join fetch".
					if (i == 0 && j == 1) {
						hqlSubString = alias + " left outer join fetch "
								+ alias + "." + propsToBeJoined.get(i) + " "
								+ propAlias;

					} else {
						hqlSubString = " left outer join fetch " + alias + "."
								+ propsToBeJoined.get(i) + " " + propAlias;
					}
					hqlTuningSuggestions.add(hqlSubString);
					hqlSubStringList.add(hqlSubString);
				}
			} else {
				for (int i = 0; i < propsToBeJoined.size(); i++) {

					String prop = propsToBeJoined.get(i);
					String referencedEntity = referncedEntityMap.get(entity)
							.get(prop);
					String[] splitRefEntity = referencedEntity.split("\\.");
					String propAlias = splitRefEntity[splitRefEntity.length - 1]
							.toLowerCase();
					entityAliases.put(referencedEntity, propAlias);
					String hqlSubString = " left outer join fetch " + alias
							+ "." + propsToBeJoined.get(i) + " " + propAlias;
					hqlTuningSuggestions.add(hqlSubString);
					hqlSubStringList.add(hqlSubString);
				}
			}

		}
		// Start, fragments and tail are joined with single spaces after trimming the fragments and
		// tail. Example: "from Order o where o.id=1" cut at 13 gives "from Order o  left outer
		// join fetch o.customer customer where o.id=1", with two spaces because the start keeps
		// its trailing space.
		String hqlStartSubString = hql.substring(0, index);
		String hqlEndSubString = hql.substring(index);
		String hqlMidSubString = "";

		for (int i = 0; i < hqlSubStringList.size(); i++) {
			hqlMidSubString = hqlMidSubString.concat(hqlSubStringList.get(i))
					.concat(" ");
		}
		String tunedHql = new String();
		// With no fragments (for example when the cap is hit at once) the text is still rebuilt,
		// so it can differ from the input in whitespace only; the caller then treats it as changed
		// and validates it.
		if (hqlMidSubString.length() == 0) {
			if (hqlEndSubString.length() != 0) {
				tunedHql = hqlStartSubString + " "
						+ hqlEndSubString.trim();
			} else {
				tunedHql = hqlStartSubString;
			}
		} else {
			if (hqlEndSubString.length() != 0) {
				tunedHql = hqlStartSubString + " "
						+ hqlMidSubString.trim() + " "
						+ hqlEndSubString.trim();
			} else {
				tunedHql = hqlStartSubString + " "
						+ hqlMidSubString.trim();
			}
		}
		return tunedHql;

	}

	/**
	 * Looks up the fully qualified entity name first, then the simple class name after the last
	 * dot.
	 */
	private String getEntityAlias(Map<String, String> entityAliases,
			String entity) {
		String alias = entityAliases.get(entity);
		if (alias == null) {
			int idx = entity.lastIndexOf('.');
			if (idx != -1) {
				alias = entityAliases.get(entity.substring(idx + 1));
			}
		}
		return alias;
	}

	/**
	 * True if the entity shares any property name with any entity in the join set, including
	 * itself when it is in the set. An unmapped entity has no properties and never conflicts.
	 */
	private boolean isPropertyConflict(String entity,
			Set<String> entitySetToBeJoined) {
		boolean conflict = false;
		Iterator<String> it = entitySetToBeJoined.iterator();
		while (it.hasNext()) {
			String entityToBeJoined = it.next();
			List<String> entityProps = getProperties(entity);
			List<String> entityToBeJoinedProps = getProperties(entityToBeJoined);
			for (int i = 0; i < entityProps.size(); i++) {
				if (entityToBeJoinedProps.contains(entityProps.get(i))) {
					conflict = true;
				}
			}
		}
		return conflict;
	}

	/**
	 * An unmapped name returns an empty list instead of failing.
	 */
	private List<String> getProperties(String entity) {
		List<String> propertyList = new ArrayList<String>();
		PersistentClass per = configuration.getClassMapping(entity);
		if (per == null) {
			return new ArrayList();
		}
		Iterator<Property> propIt = per.getPropertyIterator();
		while (propIt.hasNext()) {
			Property property = propIt.next();
			propertyList.add(property.getName());
		}
		return propertyList;
	}

	private boolean isFetchJoinInHql(QueryNode queryNode) {
		boolean isFetchJoin = false;

		FromClause fc = queryNode.getFromClause();
		Iterator<FromElement> it = fc.getFromElements().iterator();
		while (it.hasNext()) {
			FromElement fromElement = it.next();
			if (fromElement.isFetch()) {
				isFetchJoin = true;
				break;
			}
		}

		return isFetchJoin;
	}

	/**
	 * Counts fetch joins only; plain joins are not counted.
	 */
	private int getJoinNum(QueryNode queryNode) {
		int fetchCount = 0;
		FromClause fc = queryNode.getFromClause();
		Iterator<FromElement> it = fc.getFromElements().iterator();
		while (it.hasNext()) {
			FromElement fromElement = it.next();
			if (fromElement.isFetch()) {
				fetchCount++;
			}
		}
		return fetchCount;
	}

	/**
	 * Scans the WHERE clause AST in breadth order. For each node it appends the node's first child
	 * and all its following siblings to the growing list, and stops with false at the first node
	 * whose left operand is not alias-qualified.
	 */
	private boolean isAliasUsedInWhereClause(QueryNode queryNode) {

		boolean aliasUsed = true;

		AST whereClasuse = queryNode.getWhereClause();

		List<AST> astList = new ArrayList<AST>();

		astList.add(whereClasuse);
		for (int i = 0; i < astList.size(); i++) {
			AST firstChild = astList.get(i).getFirstChild();

			if (firstChild != null) {
				astList.add(firstChild);
				aliasUsed = isAliasUsed(firstChild);
				if (!aliasUsed) {
					return aliasUsed;
				}
			}

			AST next = null;
			for (next = astList.get(i).getNextSibling(); next != null; next = next
					.getNextSibling()) {
				astList.add(next);
				aliasUsed = isAliasUsed(next);
				if (!aliasUsed) {
					return aliasUsed;
				}
			}
		}
		return aliasUsed;

	}

	/**
	 * Only operator nodes are checked, and only their first child. A DotNode marked as a
	 * non-qualified property reference, or a SqlFragment or IdentNode whose FROM element has no
	 * table alias, gives false. Any other kind of first child also gives false. Non-operator nodes
	 * and childless nodes give true.
	 */
	private boolean isAliasUsed(AST ast) {

		boolean aliasUsed = true;

		if (ast instanceof SqlNode || ast instanceof BetweenOperatorNode
				|| ast instanceof UnaryLogicOperatorNode
				|| ast instanceof BinaryLogicOperatorNode) {
			AST fc = ast.getFirstChild();
			if (fc == null) {
				return aliasUsed;
			}
			if (fc instanceof DotNode) {
				DotNode dotNode = (DotNode) fc;
				dotNode.getAlias();
				String originalText = dotNode.getOriginalText();
				if (originalText.equalsIgnoreCase("{non-qualified-property-ref}")) {
					aliasUsed = false;
					return aliasUsed;
				}
			} else if (fc instanceof SqlFragment) {
				SqlFragment sqlFragment = (SqlFragment) fc;
				FromElement fromElement = sqlFragment.getFromElement();
				String alias = fromElement.getTableAlias();
				if (alias == null) {
					aliasUsed = false;
					return aliasUsed;
				}

			} else if (fc instanceof IdentNode) {
				IdentNode identNode = (IdentNode) fc;
				FromElement fromElement = identNode.getFromElement();
				String alias = fromElement.getTableAlias();
				if (alias == null) {
					aliasUsed = false;
					return aliasUsed;
				}

			} else {
				aliasUsed = false;
				return aliasUsed;
			}

		}

		return aliasUsed;
	}

	/**
	 * Maps each FROM element's entity name to its class alias. Elements without an alias are
	 * skipped, and a later element of the same entity overwrites an earlier one.
	 */
	private Map<String, String> getEntityAliases(QueryNode queryNode) {
		Map<String, String> entityAliases = new HashMap<String, String>();

		FromClause fc = queryNode.getFromClause();
		Iterator<FromElement> it = fc.getFromElements().iterator();
		while (it.hasNext()) {
			FromElement fromElement = it.next();
			String entityName = fromElement.getEntityPersister()
					.getEntityName();
			String classAlias = fromElement.getClassAlias();
			if (classAlias != null) {
				entityAliases.put(entityName, fromElement.getClassAlias());
			}
		}

		return entityAliases;
	}

	/**
	 * True for any entity other than the query root. For the root it is false when the query has
	 * exactly one DB query and, in that query's only list of rows, a row with a null or empty
	 * parent has a single count of 0, meaning the query returned nothing to follow. Note that the
	 * parameter shadows the field of the same name.
	 */
	private boolean rowFetchedInFirstDbQuery(String mainEntity,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery) {
		if (mainEntity == null || this.mainEntity == null) {
			// Atleast one of the required object is null
			// so no connection is there between mainEntity
			// and entities in the list
			return false;
		}

		if (mainEntity.equalsIgnoreCase(this.mainEntity)) {
			// Entity which is under consideration is row in the
			// list so it means that entity is root in every dbquery.
			// no point in matching idcount for this entity with
			// child entity.
			List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList = fetchedDetailsInCurrentOrmQuery
					.getFetchedDetailsPerDbQueryList();
			if (fetchedDetailsPerDbQueryList == null) {
				return false;
			}
			if (fetchedDetailsPerDbQueryList.size() == 1) {
				// This ocurs where entity is row in list but whose
				// prop are used but no row is fetched from first db
				// query then there can be no way of matching the count
				List<EntityFetched> entityFetchedListInFirstDbQuery = fetchedDetailsPerDbQueryList
						.get(0).getEntityFetchedList();
				if (entityFetchedListInFirstDbQuery != null) {
					for (int i = 0; i < entityFetchedListInFirstDbQuery.size(); i++) {
						EntityFetched entityFetched = entityFetchedListInFirstDbQuery
								.get(i);
						String parentName = entityFetched.getParentName();
						List<Integer> fetchedCountList = entityFetched
								.getFetchedCountList();
						if (fetchedCountList != null
								&& fetchedCountList.size() == 1) {
							if (parentName == null
									&& (fetchedCountList.get(0) == 0)) {
								// if this condition satisfies then the
								// query has fetched zero rows and the
								// entity whose props are referenced is
								// the mainEntity. So, there is no chance
								// of finding a row with the value
								// parentId. So, return false;
								return false;
							} else if ((parentName != null) && (parentName.equalsIgnoreCase(""))
									&& (fetchedCountList.get(0) == 0)) {
								return false;
							}
						}
					}
				} else {
					return false;
				}
			}

			return true;

		} else {
			return true;
		}

	}

	/**
	 * For every composite relation owned by the entity (parent names compared ignoring case),
	 * decides that property and recurses into the referenced entity through
	 * processCompositeProperty and decideFetchingStrategyForEntity. A (parent, property) pair
	 * already decided in this query is skipped, which ends the recursion on cyclic graphs.
	 */
	private void getChildEntity(String mainEntity,
			List<EntityUsed> entityUsedList,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery,
			boolean rootQueryObj) {
		if (!rowFetchedInFirstDbQuery(mainEntity,
				fetchedDetailsInCurrentOrmQuery)) {
			return;
		}

		for (int i = 0; i < compositePropertyMappingList.size(); i++) {

			// Main work of finding out the child entities and then
			// deciding the fetching strategy for them is done here
			if (compositePropertyMappingList.get(i) != null
					&& compositePropertyMappingList.get(i)
							.getParentEntityName() != null) {

				if (compositePropertyMappingList.get(i).getParentEntityName()
						.equalsIgnoreCase(mainEntity)) {

					String compositeProp = compositePropertyMappingList.get(i)
							.getReferenceEntityName();
					String propertyName = compositePropertyMappingList.get(i)
							.getPropertyName();
					String fetchSetting = compositePropertyMappingList.get(i)
							.getLoadStrategy();
					String relationType = compositePropertyMappingList.get(i)
							.getRelationType();
					FetchMode fetchMode = compositePropertyMappingList.get(i)
							.getFetchMode();

					processCompositeProperty(entityUsedList,
							fetchedDetailsInCurrentOrmQuery, compositeProp,
							mainEntity, propertyName, fetchSetting,
							relationType, rootQueryObj,fetchMode);
				}
			}
		}

		// Simple properties are handled after the relations, and only when the simple property
		// monitor mode is on for the configuration.
		boolean simplePropMonitorOn = AutoTuneSettings
				.isSimplePropMonitorModeOn(configuration);

		if (simplePropMonitorOn) {
			decideFetchingStrategyForSimpleProps(mainEntity, entityUsedList,
					fetchedDetailsInCurrentOrmQuery);
		}

	}

	/**
	 * For each simple property, finds the getter entry among the "name-kind" accessor entries,
	 * where the last matching entry wins, and recommends lazy when that getter was never called
	 * and eager otherwise. The FetchSettings gets a setting only, no mode.
	 */
	private void decideFetchingStrategyForSimpleProps(String entity,
			List<EntityUsed> entityUsedList,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery) {

		String recommendedFetchSetting = null;
		List<String> simpleProps = simplePropsMap.get(entity);

		if (simpleProps != null) {
			for (int i = 0; i < simpleProps.size(); i++) {
				String prop = simpleProps.get(i);
				String methodName = null;
				Map<String, List<String>> mutatorsMap = propertyGetterSetterMap
						.get(entity);
				if (mutatorsMap != null) {
					List<String> getterSetterList = mutatorsMap.get(prop);
					if (getterSetterList != null) {
						for (int t = 0; t < getterSetterList.size(); t++) {
							if (getterSetterList.get(t).split("-")[1]
									.contains("getter")) {
								methodName = getterSetterList.get(t).split("-")[0];
							}
						}
					}
				}
				// A missing getter logs a warning and abandons the remaining simple properties of
				// this entity, not just this one.
				if (methodName == null) {
					logger.warn("Unable to find Getters/Setters for the property "
									+ prop
									+ "in the entity "
									+ entity
									+ ".DataUsage pattern for the entity coming after current entity in the object graph could not be analyzed");
					return;
				} else {
					int methodCallCount = getMethodCallCount(entity,
							methodName, entityUsedList);

					getEntityLoadedCount(entity,
							fetchedDetailsInCurrentOrmQuery);

					if (methodCallCount == 0) {
						recommendedFetchSetting = LAZY;
					} else {
						recommendedFetchSetting = EAGER;
					}
					FetchingStrategy fetchingStrategy = new FetchingStrategy(
							entity);
					if (fetchingStrategyList.contains(fetchingStrategy)) {
						int index = fetchingStrategyList
								.indexOf(fetchingStrategy);
						fetchingStrategyList.get(index).getPropFetchModeMap()
								.put(prop,
										new FetchSettings(
												recommendedFetchSetting));
					} else {
						Map<String, FetchSettings> propFetchModeMap = new HashMap<String, FetchSettings>();
						propFetchModeMap.put(prop, new FetchSettings(
								recommendedFetchSetting));
						fetchingStrategy.setPropFetchModeMap(propFetchModeMap);
						fetchingStrategyList.add(fetchingStrategy);
					}
				}
			}

		}
	}

	/**
	 * Sums every fetched count of the entity over all DB queries of the ORM query, whatever the
	 * parent. Example: counts [3, 2] and [4] give 9.
	 */
	private int getEntityLoadedCount(String entity,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery) {
		int entityLoadedCount = 0;
		List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList = fetchedDetailsInCurrentOrmQuery
				.getFetchedDetailsPerDbQueryList();

		for (int i = 0; i < fetchedDetailsPerDbQueryList.size(); i++) {
			FetchedDetailsPerDBQuery fetchedDetailsPerDbQuery = fetchedDetailsPerDbQueryList
					.get(i);
			List<EntityFetched> entityFetchedList = fetchedDetailsPerDbQuery
					.getEntityFetchedList();
			for (int j = 0; j < entityFetchedList.size(); j++) {
				EntityFetched entityFetched = entityFetchedList.get(j);
				String fetchedEntityName = entityFetched.getEntityName();

				if (entity.equalsIgnoreCase(fetchedEntityName)) {
					for (int k = 0; k < entityFetched.getFetchedCountList()
							.size(); k++) {
						entityLoadedCount += entityFetched.getFetchedCountList().get(k);
					}
				}
			}
		}

		return entityLoadedCount;
	}

	/**
	 * Here entity is the referenced (child) class and parent is the owner. The decision is skipped
	 * only when the parent already has an entry for this property, which keeps earlier decisions
	 * and stops cycles.
	 */
	private void processCompositeProperty(List<EntityUsed> entityUsedList,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery,
			String entity, String parent, String propertyName,
			String fetchSetting, String relationType, boolean rootQueryObj,FetchMode fetchMode) {

		FetchingStrategy fetchingStrat = new FetchingStrategy(parent);
		if (fetchingStrategyList.contains(fetchingStrat)) {
			// Parent is present so get the index of the fetching
			// strategy and add new property to it.
			int index = fetchingStrategyList.indexOf(fetchingStrat);
			if (!fetchingStrategyList.get(index).getPropFetchModeMap()
					.containsKey(propertyName)) {

				decideFetchingStrategyForEntity(entityUsedList,
						fetchedDetailsInCurrentOrmQuery, entity, parent,
						propertyName, fetchSetting, relationType, rootQueryObj,fetchMode);
			}

		} else {
			// New parent entry has to be made for the
			// fetching strategy
			decideFetchingStrategyForEntity(entityUsedList,
					fetchedDetailsInCurrentOrmQuery, entity, parent,
					propertyName, fetchSetting, relationType, rootQueryObj,fetchMode);
		}

	}

	/**
	 * True when the entity is exactly two hops from rootEntity in the composite attribute map,
	 * that is root -> R and R -> entity. Example: root Order -> Customer and Customer -> Address
	 * makes Address true, while Customer itself is false unless it is also two hops away.
	 */
	private boolean isReferencedInRootQueryObj(String entityName) {

		boolean referencedInRootQueryObj = false;
		Map<String, List<String>> compositeAttributeMap = configFileReader
				.getCompositeAttributeMap();
		Iterator<String> it = compositeAttributeMap.keySet().iterator();
		while (it.hasNext()) {
			String className = it.next();

			if (className.equals(rootEntity)) {
				List<String> referencedEntityList = compositeAttributeMap
						.get(className);
				for (int i = 0; i < referencedEntityList.size(); i++) {
					if (compositeAttributeMap.containsKey(referencedEntityList
							.get(i))) {
						List<String> firstReferencedList = compositeAttributeMap
								.get(referencedEntityList.get(i));
						if (firstReferencedList.contains(entityName)) {
							referencedInRootQueryObj = true;
							break;
						}
					}
				}
			}
			if (referencedInRootQueryObj) {
				break;
			}
		}

		return referencedInRootQueryObj;
	}

	/**
	 * Reset per session, not per query, so an entity found unused in one query is remembered for
	 * the session's later queries.
	 */
	private List<String> entitiesFetchedButNotUsedList = new ArrayList<String>();

	/**
	 * Core first-pass rule. parentEntityCount counts parent rows that are roots or nest under a
	 * decided parent; childEntityCount sums the child's rows under this parent; childFetchFreq
	 * counts fetch events. The mapped setting with select mode is the default, then later rules
	 * overwrite it. The decision is stored under the parent, recorded for the second pass, and the
	 * child's own relations are then walked.
	 */
	private void decideFetchingStrategyForEntity(
			List<EntityUsed> entityUsedList,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery,
			String entity, String parent, String propertyName,
			String fetchSetting, String relationType, boolean rootQueryObj,FetchMode fetchMode) {
		boolean fetchedButNotUsed = false;
		int parentEntityCount = getParentEntityCount(parent,
				fetchedDetailsInCurrentOrmQuery);

		int childEntityCount = getEntityFetchedCount(entity, parent,
				fetchedDetailsInCurrentOrmQuery);

		int childFetchFreq = getChildfetchFrequency(entity, parent,
				fetchedDetailsInCurrentOrmQuery);

		// The first accessor entry is used as is for the method name. If there is none, the method
		// returns before the recursion, so the child's relations are not walked through this edge.
		String methodName = null;
		Map<String, List<String>> mutatorsMap = propertyGetterSetterMap
				.get(parent);
		if (mutatorsMap != null) {
			List<String> getterSetterList = mutatorsMap.get(propertyName);
			if (getterSetterList != null && getterSetterList.size() >= 1) {
				methodName = getterSetterList.get(0);
			}
		}
		if (methodName == null) {
			logger.warn("Unable to find Getters/Setters for the property "
					+ propertyName
					+ "in the entity "
					+ parent
					+ ".DataUsage pattern for the entity coming after current entity in the object graph could not be analyzed");
			return;
		} else {
			int methodCallCount = getMethodCallCount(parent, methodName,
					entityUsedList);

			int methodCallOnTheEntity = getMethodCallsOnTheEntity(entity,
					entityUsedList);

			// This is the default recommendation analyzer provide to
			// user for entity fetch strategy
			String recommendedFetchSettings = fetchSetting;
			String recommendedFetchMode = SELECT;

			// Flags a child that has no recorded method calls (for a superclass, one whose
			// subclasses are all absent from the used list). It is added to the session-wide
			// unused list, which the collection rule below reads.
			if (!isEntityused(entity, entityUsedList)) {
				// entity which is not used but present in joins
				String manualTuningComments = "The entity " + entity
						+ " is fetched but its property is never accessed";
				fetchedButNotUsed = true;
				entitiesFetchedButNotUsedList.add(entity);
				this.manualTuningList.add(manualTuningComments);
				logger.warn(manualTuningComments);
			}

			// Qualifies as an indirect load when the child had no rows but the getter was called,
			// or when calls reach half the child rows. Example: 10 rows and 5 calls qualify, since
			// 5 >= 10/2. The record captures the mapped mode at this point, before later rules
			// change the local mode.
			if (isReferencedInRootQueryObj(entity)
					&& ((childEntityCount == 0 && methodCallCount != 0)
							|| (methodCallCount >= childEntityCount / 2))) {
				recommendedFetchSettings = fetchSetting;
				recommendedFetchMode = fetchMode.toString();

				FirstPassEntity indirectLoadEntity = new FirstPassEntity(
						entity, parent, parentEntityCount, childEntityCount,
						childFetchFreq, methodCallCount, fetchSetting,
						recommendedFetchSettings, recommendedFetchMode);
				indirectLoadEntityList.add(indirectLoadEntity);
			}

			if (methodCallOnTheEntity > 0
					&& methodCallOnTheEntity < childEntityCount / 2) {
				recommendedFetchSettings = LAZY;
				recommendedFetchMode = SELECT;
			}

			// Integer halving sets the threshold. With 5 parent rows, 2 getter calls are enough
			// for eager. With 0 or 1 parent rows the threshold is 0, so zero calls still enter
			// this branch: collections then become lazy subselect and to-one relations lazy
			// select. Relation types of other kinds stay eager with the mode set above.
			if (childFetchFreq == 0 && methodCallCount >= 0) {

				recommendedFetchSettings = LAZY;
				recommendedFetchMode = SELECT;
			} else if (methodCallCount >= parentEntityCount / 2) {
				recommendedFetchSettings = EAGER;
				if (relationType.equalsIgnoreCase("one-to-many")
						|| relationType.equalsIgnoreCase("many-to-many")) {
					recommendedFetchMode = SUB_SELECT;
					if (methodCallCount == 0) {
						recommendedFetchSettings = LAZY;
					}
				} else if (relationType.contains("-to-one")) {

					if (methodCallCount == 0) {
						recommendedFetchMode = SELECT;
						recommendedFetchSettings = LAZY;
					} else {
						recommendedFetchMode = JOIN;
						recommendedFetchSettings = EAGER;
					}

				}
			} else {
				recommendedFetchSettings = LAZY;
			}

			// Collections whose child entity was found unused at any point in this session end up
			// extra lazy with select, whatever the rules above decided.
			if (relationType.equalsIgnoreCase("one-to-many")
					|| relationType.equalsIgnoreCase("many-to-many")) {
				// The list is cleared per session, so an entity once found unused makes its
				// collections extra lazy for every later query of the session.
				if (entitiesFetchedButNotUsedList.contains(entity)) {
					recommendedFetchMode = SELECT;
					recommendedFetchSettings = EXTRA_LAZY;
				}

			}

			// PossibleParentList gains the parent on both branches, so later getParentEntityCount
			// calls also count rows nested under it; duplicates in the list are harmless to
			// contains.
			FetchingStrategy fetchingStrategy = new FetchingStrategy(parent);
			if (fetchingStrategyList.contains(fetchingStrategy)) {
				PossibleParentList.add(parent);
				int index = fetchingStrategyList.indexOf(fetchingStrategy);
				fetchingStrategyList
						.get(index)
						.getPropFetchModeMap()
						.put(propertyName,
								new FetchSettings(recommendedFetchSettings,
										recommendedFetchMode));

			} else {
				PossibleParentList.add(parent);
				Map<String, FetchSettings> propFetchModeMap = new HashMap<String, FetchSettings>();
				propFetchModeMap.put(propertyName, new FetchSettings(
						recommendedFetchSettings, recommendedFetchMode));
				fetchingStrategy.setPropFetchModeMap(propFetchModeMap);
				fetchingStrategyList.add(fetchingStrategy);
			}

			addTofirstPassStartegyMap(entity, parent, parentEntityCount,
					childEntityCount, childFetchFreq, methodCallCount,
					fetchSetting, recommendedFetchSettings, recommendedFetchMode);

		}

		// Recursing only after storing the decision means a cycle back to this parent and property
		// finds it already decided.
		getChildEntity(entity, entityUsedList, fetchedDetailsInCurrentOrmQuery,
				false);
	}

	/**
	 * The empty-string value is never read; only the keys matter, and repeated records collapse
	 * only if FirstPassEntity equality says so.
	 */
	private void addTofirstPassStartegyMap(String entity, String parent,
			int parentEntityCount, int childEntityCount, int childFetchFreq,
			int methodCallCount, String currentFetchSetting,
			String recommendedFetchSetting, String suggestedFetchMode) {
		FirstPassEntity firstPassEntity = new FirstPassEntity(entity, parent,
				parentEntityCount, childEntityCount, childFetchFreq,
				methodCallCount, currentFetchSetting, recommendedFetchSetting,
				suggestedFetchMode);
		firstPassStartegyMap.put(firstPassEntity, "");

	}


	/**
	 * True if any subclass of the superclass appears in the used list, whether or not it recorded
	 * method calls.
	 */
	private boolean isSuperClassUsed(String superClass, List<EntityUsed> entityUsedList) {
		boolean superClassUsed = false;
		List<String> subClassList = configFileReader.getSubclassMap().get(superClass);
		for(int i=0; i < subClassList.size() ; i++){
			for(int j=0; j < entityUsedList.size(); j++) {
				EntityUsed entityUsed = entityUsedList.get(j);
				String usedEntityName = entityUsed.getClassName();
				if(usedEntityName.equalsIgnoreCase(subClassList.get(i))) {
					superClassUsed = true;
					break;
				}
			}
		}
		return superClassUsed;
	}
	
	/**
	 * A superclass counts as used if any subclass appears. Any other entity needs an entry whose
	 * name matches, ignoring case, and that has at least one recorded method call.
	 */
	private boolean isEntityused(String entity, List<EntityUsed> entityUsedList) {
		if(configFileReader.getSubclassMap().containsKey(entity)){
			return isSuperClassUsed(entity,entityUsedList);
		}
		boolean isUsed = false;
		for (int i = 0; i < entityUsedList.size(); i++) {
			if ((entityUsedList.get(i).getClassName()
					.equalsIgnoreCase(entity)) && (entityUsedList.get(i).getMethodCalls().size() > 0)) {
				isUsed = true;
				break;
			}
		}

		return isUsed;
	}

	/**
	 * Sums the counts of parent rows that are roots (null or empty parent name) or whose parent
	 * already has decisions in this query. Example: root rows [3, 2] plus a row [4] under a
	 * decided parent give 9.
	 */
	private int getParentEntityCount(String parent,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery) {
		int parentEntityCount = 0;

		List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList = fetchedDetailsInCurrentOrmQuery
				.getFetchedDetailsPerDbQueryList();

		for (int i = 0; i < fetchedDetailsPerDbQueryList.size(); i++) {
			List<EntityFetched> entityFetchedList = fetchedDetailsPerDbQueryList
					.get(i).getEntityFetchedList();
			for (int k = 0; k < entityFetchedList.size(); k++) {
				if (entityFetchedList.get(k).getEntityName()
						.equalsIgnoreCase(parent)) {

					if (entityFetchedList.get(k).getParentName() == null
							|| entityFetchedList.get(k).getParentName()
									.equalsIgnoreCase("") || PossibleParentList.contains(entityFetchedList.get(k).getParentName())) {
						for (int j = 0; j < entityFetchedList.get(k)
								.getFetchedCountList().size(); j++) {
							parentEntityCount += entityFetchedList.get(k)
									.getFetchedCountList().get(j);

						}
					}
				}
			}
		}

		return parentEntityCount;
	}

	/**
	 * Sums the counts only for rows of this entity fetched under this parent; rows with a null
	 * name or null parent are skipped.
	 */
	private int getEntityFetchedCount(String entity, String parent,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery) {
		int childEntityCount = 0;

		List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList = fetchedDetailsInCurrentOrmQuery
				.getFetchedDetailsPerDbQueryList();

		for (int i = 0; i < fetchedDetailsPerDbQueryList.size(); i++) {
			List<EntityFetched> entityFetchedList = fetchedDetailsPerDbQueryList
					.get(i).getEntityFetchedList();

			for (int k = 0; k < entityFetchedList.size(); k++) {
				if (entityFetchedList.get(k) != null
						&& entityFetchedList.get(k).getEntityName() != null
						&& entityFetchedList.get(k).getParentName() != null
						&& entityFetchedList.get(k).getEntityName()
								.equalsIgnoreCase(entity)
						&& entityFetchedList.get(k).getParentName()
								.equalsIgnoreCase(parent)) {
					for (int j = 0; j < entityFetchedList.get(k)
							.getFetchedCountList().size(); j++) {
						childEntityCount += entityFetchedList.get(k)
								.getFetchedCountList().get(j);
					}
				}
			}
		}
		return childEntityCount;
	}

	/**
	 * Counts fetch events, not rows. Example: a matching row with counts [3, 0, 2] adds 3,
	 * whatever the values are.
	 */
	private int getChildfetchFrequency(String entity, String parent,
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery) {

		int childFetchFreq = 0;
		List<FetchedDetailsPerDBQuery> fetchedDetailsPerDbQueryList = fetchedDetailsInCurrentOrmQuery
				.getFetchedDetailsPerDbQueryList();
		for (int i = 0; i < fetchedDetailsPerDbQueryList.size(); i++) {
			List<EntityFetched> entityFetchedList = fetchedDetailsPerDbQueryList
					.get(i).getEntityFetchedList();

			for (int j = 0; j < entityFetchedList.size(); j++) {
				if (entityFetchedList.get(j) != null
						&& entityFetchedList.get(j).getEntityName() != null
						&& entityFetchedList.get(j).getParentName() != null
						&& entityFetchedList.get(j).getEntityName()
								.equalsIgnoreCase(entity)
						&& entityFetchedList.get(j).getParentName()
								.equalsIgnoreCase(parent)) {
					childFetchFreq += entityFetchedList.get(j)
							.getFetchedCountList().size();
				}
			}
		}

		return childFetchFreq;
	}

	/**
	 * For each subclass, takes the highest single-method call count on its used entries and sums
	 * these across subclasses. It then returns the larger of that sum and the highest
	 * single-method count on the superclass itself. Example: subclass maxima 4 and 3 give 7;
	 * against a superclass maximum of 5 it returns 7.
	 */
	private int getMethodCallOnSuperClass(String entity,
			List<EntityUsed> entityUsedList,
			List<String> subClassList) {
		int totalmethodCallOnChildClass = 0;
		int methodCallOnSuperClass = 0;
		for (int i = 0; i < subClassList.size(); i++) {
			int methodCallOnChildClass = 0;
			for (int j = 0; j < entityUsedList.size(); j++) {
				EntityUsed entityUsed  = entityUsedList.get(j);
				if (entityUsed.getClassName()
							.equalsIgnoreCase(subClassList.get(i))) {
					Map<String, Integer> methodCallMap = entityUsed
								.getMethodCalls();
					Iterator<String> it = methodCallMap.keySet().iterator();
					while (it.hasNext()) {
						String methodName = it.next();
						int methodCallCount = methodCallMap.get(methodName);
						if (methodCallOnChildClass < methodCallCount) {
							methodCallOnChildClass = methodCallCount;
						}
					}
				} else if (entityUsed.getClassName()
							.equalsIgnoreCase(entity)) {
					Map<String, Integer> methodCallMap = entityUsed
								.getMethodCalls();
					Iterator<String> it = methodCallMap.keySet().iterator();
					while (it.hasNext()) {
						String methodName = it.next();
						int methodCallCount = methodCallMap.get(methodName);
						if (methodCallOnSuperClass < methodCallCount) {
							methodCallOnSuperClass = methodCallCount;
						}
					}
					
				} 
			}
			totalmethodCallOnChildClass = totalmethodCallOnChildClass + methodCallOnChildClass;
		}
		if(totalmethodCallOnChildClass >= methodCallOnSuperClass) {
			return totalmethodCallOnChildClass;
		}
		return methodCallOnSuperClass;
	}
	
	/**
	 * The highest count of any one method, not the sum. Example: {getA=3, getB=7} gives 7.
	 * Superclasses use the subclass-aware count instead.
	 */
	private int getMethodCallsOnTheEntity(String entity,
			List<EntityUsed> entityUsedList) {
		int methodCallOnTheEntity = 0;
		if(configFileReader.getSubclassMap().containsKey(entity)){
			return getMethodCallOnSuperClass(entity,entityUsedList,configFileReader.getSubclassMap().get(entity));
		}
		for (int i = 0; i < entityUsedList.size(); i++) {
			if (entityUsedList.get(i).getClassName().equalsIgnoreCase(entity)) {
				EntityUsed entityUsed = entityUsedList.get(i);
				Map<String, Integer> entityUsedMap = entityUsed
						.getMethodCalls();
				Iterator<String> methodCallsIt = entityUsedMap.keySet()
						.iterator();
				while (methodCallsIt.hasNext()) {
					String methodName = methodCallsIt.next();
					int methodCount = entityUsedMap.get(methodName);
					if (methodCount > methodCallOnTheEntity) {
						methodCallOnTheEntity = methodCount;
					}
				}
			}
		}

		return methodCallOnTheEntity;
	}

	/**
	 * Call count of one named method on the parent; if several used entries match, the last one
	 * wins. Returns 0 when there is no match.
	 */
	private int getMethodCallCount(String parent, String methodName,
			List<EntityUsed> entityUsedList) {
		int methodCallCount = 0;
		for (int i = 0; i < entityUsedList.size(); i++) {

			if ((entityUsedList.get(i).getClassName()
					.equalsIgnoreCase(parent))
					&& entityUsedList.get(i).getMethodCalls()
							.containsKey(methodName)) {
				methodCallCount = entityUsedList.get(i).getMethodCalls()
						.get(methodName);
			}
		}
		return methodCallCount;
	}

	/**
	 * Looks at rows with an empty-string parent (null is skipped) that have several counts. It
	 * warns when the number of counts minus one is below half the largest count. Example: [10, 1,
	 * 1] gives 2 < 10/2 = 5, so it warns.
	 */
	private void checkForIterateMethod(
			FetchedDetailsPerOrmQuery fetchedDetailsInCurrentOrmQuery) {
		List<FetchedDetailsPerDBQuery> fetchedDetailsInCurrentDbQuery = fetchedDetailsInCurrentOrmQuery
				.getFetchedDetailsPerDbQueryList();

		this.manualTuningList = new ArrayList<String>();
		for (int k = 0; k < fetchedDetailsInCurrentDbQuery.size(); k++) {
			List<EntityFetched> entityFetchedList = fetchedDetailsInCurrentDbQuery
					.get(k).getEntityFetchedList();
			for (int i = 0; i < entityFetchedList.size(); i++) {
				EntityFetched entityFetched = entityFetchedList.get(i);
				if (entityFetched.getParentName() != null
						&& entityFetched.getParentName().equals("")) {

					List<Integer> entityFetchCountList = entityFetched
							.getFetchedCountList();
					if (entityFetchCountList.size() != 1) {
						int maxValue = entityFetchCountList.get(0);
						for (int j = 1; j < entityFetchCountList.size(); j++) {
							if (entityFetchCountList.get(j) > maxValue) {
								maxValue = entityFetchCountList.get(j);
							}
						}
						if ((entityFetchCountList.size() - 1) < maxValue / 2) {
							String comment = "The no of actual object fetched is less than half of the id's fetched so don't use iterate method here";
							this.manualTuningList.add(comment);
							logger.warn(comment);
						}

					}
				}
			}
		}
		return;
	}

	/**
	 * Upgrades the parent's settings entry keyed by the direct record's entity to eager when the
	 * indirect path saw more calls than the direct one; the mode becomes subselect if that name is
	 * a to-many property of the parent, otherwise join. Equal counts change nothing.
	 */
	private void changeStrategyForSecondPass(FirstPassEntity directLoadEntity,
			FirstPassEntity inDirectLoadEntity) {
        int indirectLoadEntityMethodCallCount = inDirectLoadEntity.getMethodCallCount();
		int directLoadEntityMethodCallCount = directLoadEntity.getMethodCallCount();

		if (directLoadEntityMethodCallCount < indirectLoadEntityMethodCallCount) {
			FetchingStrategy fetchingStrat = new FetchingStrategy(
					directLoadEntity.getParent());
			int index = fetchingStrategyList.indexOf(fetchingStrat);
			FetchSettings fetchSettings = fetchingStrategyList.get(index)
					.getPropFetchModeMap()
					.get(directLoadEntity.getEntity());
			fetchSettings.setFetchSetting(EAGER);
			List<String> toManyProps = toManyPropertyMap.get(directLoadEntity
					.getParent());

			if (toManyProps.contains(directLoadEntity.getEntity())) {
				fetchSettings.setFetchMode(SUB_SELECT);
			} else {
				fetchSettings.setFetchMode(JOIN);
			}

		}
	}

	/**
	 * For each indirect candidate, looks for first-pass records of the same entity whose mapped
	 * setting was eager but whose recommendation came out lazy, and compares their call counts.
	 * The map's key order is not defined, but each matching record is handled on its own.
	 */
	private void decideFetchingStrategySecondPass() {
		FirstPassEntity indirectLoadEntity = null;
		FirstPassEntity directLoadEntity = null;
		for (int i = 0; i < indirectLoadEntityList.size(); i++) {
			indirectLoadEntity = indirectLoadEntityList.get(i);
			Iterator<FirstPassEntity> directLoadEntityIterator = this.firstPassStartegyMap
					.keySet().iterator();
			while (directLoadEntityIterator.hasNext()) {
				directLoadEntity = directLoadEntityIterator.next();
				if (directLoadEntity.getEntity().equalsIgnoreCase(
						indirectLoadEntity.getEntity())
						&& directLoadEntity.getCurrentFetchSetting()
								.equalsIgnoreCase(EAGER)
						&& directLoadEntity.getSuggestedFetchSetting()
								.equalsIgnoreCase(LAZY)) {

					changeStrategyForSecondPass(directLoadEntity,
							indirectLoadEntity);

				}
			}
		}

	}
}
