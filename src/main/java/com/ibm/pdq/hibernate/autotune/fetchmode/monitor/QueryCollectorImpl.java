/*
 * Runs application queries through one shared collector: Criteria, HQL and native SQL, JPA
 * queries, Session load/get and EntityManager find/getReference. Depending on the factory's
 * auto-tune settings, it may also record each call as an ORM query entry in per-session statistics
 * kept on the session's MonitorBatcher. Each public processOrmQuery reads the settings from the
 * factory's MonitorBatchFactory. In none mode it just runs the call; otherwise a private variant
 * decides whether to monitor, to hand the session to the Tuner on its first ORM query, or both.
 * Monitoring follows a fixed order: openOrmQuery prepares the stats, the real call runs, then
 * completeOrmQuery stores an OrmQueryData that replaces earlier matching entries. Settings are
 * registered per Configuration and moved to a per-SessionFactory map when a factory first asks for
 * them, and createQuery and processQuery let tune mode swap HQL text.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners.MonitorAutoFlushEventListener;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler;
import com.ibm.pdq.hibernate3.PDQSessionFactoryImpl;
import com.ibm.pdq.hibernate3.PDQSessionImpl;
import com.ibm.pdq.hibernate3.ejb.PDQQueryImpl;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import javax.persistence.EntityManager;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.ejb.EntityManagerImpl;
import org.hibernate.engine.NamedQueryDefinition;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.AutoFlushEventListener;
import org.hibernate.impl.AbstractQueryImpl;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.impl.QueryImpl;
import org.hibernate.impl.SQLQueryImpl;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.slf4j.Logger;

public class QueryCollectorImpl implements QueryCollector {
	/**
	 * Created lazily by getQueryCollectorImpl; the private constructor leaves that method as the
	 * only way to obtain an instance.
	 */
	private static QueryCollectorImpl singleton = null;
	/**
	 * Settings registered per Configuration by addAutoTuneSetting. An entry stays here only until
	 * a factory claims it, because both getAutoTuneSettingsBeforeBatcher and linkATS remove it
	 * when moving it to the factory map.
	 */
	private Map<Configuration, AutoTuneSettings> autoTuneSettingsMap = new HashMap<Configuration, AutoTuneSettings>();
	/**
	 * Settings already linked to a factory; the first place getAutoTuneSettingsBeforeBatcher
	 * looks, and the source for getSessionFactorys and removeSF.
	 */
	private Map<SessionFactory, AutoTuneSettings> sessionFactoyMap = new HashMap<SessionFactory, AutoTuneSettings>();

	/**
	 * Monitor used only around creation of the singleton.
	 */
	private static Object lock = new Object();
	private static final Logger logger = LoggerFactoryImpl.getLogger();
	private static Field field;

	static {
		try {
			// Opens the non-public query field of NamedQueryDefinition for reflective access once
			// per class load; if lookup fails the trace is printed and field stays null.
			field = NamedQueryDefinition.class.getDeclaredField("query");
			field.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Set the potential subselecteable query identify in cg.
	 * 
	 * @param session Session
	 * @param subselectLoadableQuery boolean
	 * 
	 */
	public void setSubselectLoadableQuery(Session session,
			boolean subselectLoadableQuery) {
		// The stats live on the session's batcher, so the session must implement
		// SessionImplementor and its batcher must be a MonitorBatcher, otherwise this cast throws
		// ClassCastException.
		SessionQueryStats sessionQueryStats = ((MonitorBatcher) ((SessionImplementor) session)
				.getBatcher()).getSessionQueryStats();
		if (sessionQueryStats != null) {
			sessionQueryStats.setSubSelectEnableQuery(subselectLoadableQuery);
		} else {
			logger.warn("Session Query Stat not Found ..... Application will run in NONE Mode");
			// No stats means openOrmQuery never ran for this session; instead of failing,
			// monitoring is turned off on the settings shared through the factory's
			// MonitorBatchFactory, so the flag value is dropped.
			AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
					.getSessionFactory()).getBatcherFactory())
					.getAutoTuneSettings();
			autoTuneSettings.turnOffMonitor();
		}
	}

	/**
	 * Set the fetch query prep relationship in cg
	 * 
	 * @param session
	 * @param qRelationship
	 *            query relationship between entity and fetch query
	 */
	public void addPrepQueryEntityRelation(Session session,
			QueryRelationship qRelationship) {
		// Same lookup and fallback as setSubselectLoadableQuery: the relationship is stored only
		// when stats exist, otherwise it is discarded and monitoring is turned off.
		SessionQueryStats sessionQueryStats = ((MonitorBatcher) ((SessionImplementor) session)
				.getBatcher()).getSessionQueryStats();
		if (sessionQueryStats != null) {
			sessionQueryStats.setPrepQueryEntityRelation(qRelationship);
		} else {
			logger.warn("Session Query Stat not Found ..... Application will run in NONE Mode");
			AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
					.getSessionFactory()).getBatcherFactory())
					.getAutoTuneSettings();
			autoTuneSettings.turnOffMonitor();
		}
	}

	/**
	 * Check if the current query is a potential subselecteable query
	 * 
	 * @param session
	 * @return boolean
	 */
	public boolean isSubselectLoadableQuery(Session session) {
		// Answers false whenever the session has no stats, so a missing stats object and a
		// non-subselect query look the same to the caller; only the former also turns monitoring
		// off.
		SessionQueryStats sessionQueryStat = ((MonitorBatcher) ((SessionImplementor) session)
				.getBatcher()).getSessionQueryStats();
		if (sessionQueryStat != null) {
			return sessionQueryStat.isSubSelectEnableQuery();
		} else {
			logger.warn("Session Query Stat not Found .... Application will run in NONE Mode");
			AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
					.getSessionFactory()).getBatcherFactory())
					.getAutoTuneSettings();
			autoTuneSettings.turnOffMonitor();
		}

		return false;
	}

	/**
	 * Get the entity fetch query relation ship
	 * 
	 * @param session
	 * @return entity fetch query relation ship
	 */
	public QueryRelationship getPrepQueryEntityRelation(Session session) {
		// Null comes back both when nothing was stored and when the session has no stats; only the
		// second case turns monitoring off.
		SessionQueryStats sessionQueryStat = ((MonitorBatcher) ((SessionImplementor) session)
				.getBatcher()).getSessionQueryStats();
		if (sessionQueryStat != null) {
			return sessionQueryStat.getPrepQueryEntityRelation();
		} else {
			logger.warn("Session Query Stat not Found ..... Application will run in NONE Mode");
			AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
					.getSessionFactory()).getBatcherFactory())
					.getAutoTuneSettings();
			autoTuneSettings.turnOffMonitor();
		}

		return null;
	}

	/**
	 * This method will provide an implementation of the collector
	 * 
	 * @return the singleton collector instance
	 */
	public QueryCollector getQueryCollector() {
		// Instance access to the same shared object, so callers holding only the QueryCollector
		// interface reach the process-wide state.
		return getQueryCollectorImpl();
	}

	/**
	 * This method will provide the singleton implementation of the collector
	 * 
	 * @return the singleton collector instance
	 */
	public static QueryCollectorImpl getQueryCollectorImpl() {
		// The unsynchronized test skips the lock once the instance exists; the second test inside
		// the lock stops two threads that both saw null from each creating one.
		if (singleton == null) {
			synchronized (lock) {
				if (singleton == null) {
					singleton = new QueryCollectorImpl();
				}
			}
		}
		return singleton;

	}

	private QueryCollectorImpl() {
	}

	/**
	 * Called when an ormQuery is issued. Creates the session query stats if
	 * needed and starts tracking a new ormQuery.
	 * 
	 * @param session
	 *            session associated with ormQuery
	 * 
	 */
	public void openOrmQuery(Session session) {

		SessionQueryStats stats = ((MonitorBatcher) ((SessionImplementor) session)
				.getBatcher()).getSessionQueryStats();

		// Stats are created on the session's first ORM query and reused afterwards, so one
		// SessionQueryStats gathers every ORM query of the session until onSessionClose calls
		// resetMonitorVars.
		if (stats == null) {
			stats = new SessionQueryStats();
			// The id is the session's hashCode value, not a generated sequence number.
			stats.setSessionID(session.hashCode());
			((MonitorBatcher) ((SessionImplementor) session).getBatcher())
					.setSessionQueryStats(stats);
		}

		// Every new ORM query starts with a cleared main parent; setMainParent may fill it in
		// while the query runs.
		stats.initOrmQuery();
		stats.setMainParent(null);

	}

	/**
	 * Called when an ormQuery is completed. Earlier entries for the same query
	 * object and query string are removed before the new one is added.
	 * 
	 * @param sess
	 *            session
	 * @param queryData
	 *            completed ormQuery data
	 */
	public void completeOrmQuery(Session sess, OrmQueryData queryData) {

		SessionQueryStats stats = ((MonitorBatcher) ((SessionImplementor) sess)
				.getBatcher()).getSessionQueryStats();
		// Without an earlier openOrmQuery there is no stats object to attach to, so the entry is
		// logged and dropped; unlike the accessors above, monitoring is left on.
		if (stats == null) {
			String errorMessage = "Oops never got openOrmQuery event, but got a completeOrmQueryEvent";
			logger.error(errorMessage);
			return;
		}

		// Walks the recorded entries from newest to oldest and prunes every earlier entry that
		// matches the new one.
		ListIterator<OrmQueryData> lit = stats.getOrmQueriesReverseIterator();

		while (lit.hasPrevious()) {
			OrmQueryData ormQueryData = (OrmQueryData) lit.previous();
			// Every stored ormQuery must contain a colon; the text after the first colon is the
			// query body. For example stored "HQL Query - list():from Order o" yields "from Order
			// o", and a new "HQL Query - iterate():from Order o" for the same Query object
			// contains it, so the older entry is removed.
			String queryString = ormQueryData.getOrmQuery().split(":", 2)[1]
					.trim();
			// A match needs both substring containment of the stored body and equal hashCode of
			// the query objects, so the same HQL issued through a different Query object is kept
			// as a separate entry.
			if (queryData.getOrmQuery().contains(queryString)
					&& queryData.getOrmQueryObj().hashCode() == ormQueryData
							.getOrmQueryObj().hashCode()) {
				// Removing through the iterator keeps the backward walk valid while the list
				// shrinks.
				lit.remove();
			}
		}

		// Appended only after pruning, so the newest execution of a matching query is the one that
		// remains.
		stats.addOrmQuery(queryData);
	}

	/**
	 * Records a DB query executed for the current ormQuery.
	 * 
	 * @param sess
	 *            session
	 * @param queryData
	 *            executed DB query data
	 * @param sessStackTrace
	 *            stack trace of the session
	 */
	public void addDbQuery(Session sess, DbQueryData queryData,
			String sessStackTrace) {
		SessionQueryStats stats = ((MonitorBatcher) ((SessionImplementor) sess)
				.getBatcher()).getSessionQueryStats();

		// DB queries reported before any openOrmQuery are logged and discarded rather than
		// creating stats here.
		if (stats == null) {
			String errorMessage = " Think an openOrmQuery() should have occurred first before a DBQuery";
			logger.error(errorMessage);
			return;
		}
		stats.addDbQuery(queryData);
		// Only the latest stack trace is kept; each DB query overwrites the one stored by the
		// previous call.
		stats.setSessStackTrace(sessStackTrace);
	}

	/**
	 * Called when the session is closed; resets the monitor state and returns
	 * the collected stats.
	 * 
	 * @param sess
	 *            session
	 */
	public SessionQueryStats onSessionClose(Session sess) {
		// Read before resetMonitorVars runs, so the caller still receives this session's collected
		// stats.
		SessionQueryStats stats = ((MonitorBatcher) ((SessionImplementor) sess)
				.getBatcher()).getSessionQueryStats();
		((MonitorBatcher) ((SessionImplementor) sess).getBatcher())
				.resetMonitorVars();

		return stats;
	}

	/**
	 * Gives the batcher a weak reference to its session, so the batcher's hold alone does not keep
	 * the session from being garbage collected.
	 */
	public void onOpenSession(Session session) {
		((MonitorBatcher) ((SessionImplementor) session).getBatcher())
				.setWeakRefSess(new WeakReference<Session>(session));

	}

	/**
	 * Returns the reference stored by onOpenSession; its get() yields null once the session has
	 * been collected.
	 */
	public WeakReference<Session> getSessionWeakRef(Session session) {
		return ((MonitorBatcher) ((SessionImplementor) session).getBatcher())
				.getWeakRefSess();

	}

	public String getMainParent(Session session) {
		SessionQueryStats stats = ((MonitorBatcher) ((SessionImplementor) session)
				.getBatcher()).getSessionQueryStats();

		// Unlike setMainParent, a missing stats object here only logs an error and returns null;
		// monitoring stays on.
		if (stats != null)
			return stats.getMainParent();
		String errorMessage = "Session Query Stat not Found ...Aspect is not triggered... Application will run in NONE Mode";
		logger.error(errorMessage);
		return null;

	}

	public void setMainParent(Session sess, String mainParent) {

		SessionQueryStats stats = ((MonitorBatcher) ((SessionImplementor) sess)
				.getBatcher()).getSessionQueryStats();
		// A missing stats object drops the value and turns monitoring off on the factory's
		// settings.
		if (stats != null)
			stats.setMainParent(mainParent);
		else {
			logger.warn("Session Query Stat not Found ..... Application will run in NONE Mode");
			AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) sess
					.getSessionFactory()).getBatcherFactory())
					.getAutoTuneSettings();
			autoTuneSettings.turnOffMonitor();
		}
	}

	public void addAutoTuneSetting(Configuration cfg,
			AutoTuneSettings autoTuneSettings) {
		// A second call with an equal Configuration replaces the settings stored by the first, as
		// long as no factory has claimed them yet.
		this.autoTuneSettingsMap.put(cfg, autoTuneSettings);
	}

	/**
	 * Finds the settings for a factory before its batcher has them. It tries the factory map, then
	 * the factory wrapped by an SFImplHandler, then the Configuration found through a
	 * MonitorAutoFlushEventListener. Whatever results is cached and pushed into the factory's
	 * MonitorBatchFactory.
	 */
	public AutoTuneSettings getAutoTuneSettingsBeforeBatcher(
			SessionFactory sessionFactory) {
		AutoTuneSettings autoTuneSettings = this.sessionFactoyMap
				.get(sessionFactory);
		if (autoTuneSettings != null)
			return autoTuneSettings;
		// Expecting real SessionFactoryImpl here
		if (sessionFactory instanceof SFImplHandler) {
			// A handler may have been cached under the real factory it wraps, so that wrapped
			// instance is tried as a second key.
			Object o = ((SFImplHandler) sessionFactory).getSf();
			autoTuneSettings = this.sessionFactoyMap.get(o);
			if (autoTuneSettings != null)
				return autoTuneSettings;
		}

		Configuration cfg = null;
		// The factory must be a SessionFactoryImpl or an SFImplHandler, because the loop below
		// reads the listener array these branches fill.
		AutoFlushEventListener[] autoFlushEventListeners = null;
		// Get Configuration that was stored in the Map
		if (sessionFactory instanceof SessionFactoryImpl) {
			autoFlushEventListeners = ((SessionFactoryImpl) sessionFactory)
					.getEventListeners().getAutoFlushEventListeners();
		} else if (sessionFactory instanceof SFImplHandler) {
			autoFlushEventListeners = ((SFImplHandler) sessionFactory)
					.getEventListeners().getAutoFlushEventListeners();
		}
		// The Configuration comes from the first MonitorAutoFlushEventListener among the
		// auto-flush listeners; if none is installed cfg stays null.
		for (int i = 0; i < autoFlushEventListeners.length; i++) {
			if (autoFlushEventListeners[i] instanceof MonitorAutoFlushEventListener) {
				MonitorAutoFlushEventListener monitorAutoFlushEventListeners = (MonitorAutoFlushEventListener) autoFlushEventListeners[i];

				cfg = monitorAutoFlushEventListeners.getConfiguration();
				break;
			}
		}
		if (cfg != null) {
			// Moving the settings from the Configuration map to the factory map lets each
			// registered settings object be claimed once; when cfg is null nothing is cached.
			autoTuneSettings = this.autoTuneSettingsMap.remove(cfg);
			this.sessionFactoyMap.put(sessionFactory, autoTuneSettings);
		}
		// Put autotunesettings in batcher factory
		if (sessionFactory instanceof SessionFactoryImpl) {
			BatcherFactory batcherFactory = ((SessionFactoryImpl) sessionFactory)
					.getBatcherFactory();
			if (batcherFactory instanceof MonitorBatchFactory) {
				((MonitorBatchFactory) batcherFactory)
						.setAutoTuneSettings(autoTuneSettings);
			}
		} else if (sessionFactory instanceof SFImplHandler) {
			BatcherFactory batcherFactory = ((SFImplHandler) sessionFactory)
					.getBatcherFactory();
			if (batcherFactory instanceof MonitorBatchFactory) {
				((MonitorBatchFactory) batcherFactory)
						.setAutoTuneSettings(autoTuneSettings);
			}
		}
		return autoTuneSettings;
	}

	/**
	 * Picks the overload by query API; an object of any other type yields null without running
	 * anything.
	 */
	private Object getResult(Object queryObj, String queryType, Object arg) {
		// Criteria API
		if (queryObj instanceof Criteria) {
			Criteria criteria = (Criteria) queryObj;
			return getResult(criteria, queryType, arg);
		}

		// HQL API , Native SQL API
		if (queryObj instanceof Query) {
			Query query = (Query) queryObj;
			return getResult(query, queryType, arg);
		}

		// EJB-QL API
		if (queryObj instanceof javax.persistence.Query) {
			javax.persistence.Query query = (javax.persistence.Query) queryObj;
			// JPA queries ignore arg; queryType alone chooses the call.
			return getResult(query, queryType);
		}

		return null;
	}

	/**
	 * Array form for lookups by id: a Session runs load/get, an EntityManager is dispatched here
	 * as well, and any other object yields null.
	 */
	private Object getResult(Object queryObj, String queryType, Object[] args) {
		// Load, GET API
		if (queryObj instanceof Session) {
			Session session = (Session) queryObj;
			return getResult(session, queryType, args);
		}

		// Find, GetReference API
		if (queryObj instanceof EntityManager) {
			EntityManager entityManager = (EntityManager) queryObj;
			return getResult(entityManager, queryType, args);
		}

		return null;
	}

	// Criteria API
	private Object getResult(Criteria criteria, String queryType, Object arg) {
		Object obj = null;

		// queryType is compared ignoring case; an unrecognized value returns null without
		// executing. For scroll(), a null arg uses the default scroll mode, otherwise arg must be
		// a ScrollMode.
		if (queryType.equalsIgnoreCase("uniqueResult()"))
			obj = criteria.uniqueResult(); // Original Call
		else if (queryType.equalsIgnoreCase("list()"))
			obj = criteria.list(); // Original Call
		else if (queryType.equalsIgnoreCase("scroll()")) {
			if (arg == null)
				obj = criteria.scroll(); // Original Call
			else {
				ScrollMode scrollMode = (ScrollMode) arg;
				obj = criteria.scroll(scrollMode); // Original Call
			}
		}
		return obj;
	}

	// HQL API
	private Object getResult(Query query, String queryType, Object arg) {
		Object obj = null;

		// Same matching as the Criteria overload, with iterate() as an extra choice available only
		// for HQL and native queries.
		if (queryType.equalsIgnoreCase("uniqueResult()"))
			obj = query.uniqueResult();
		else if (queryType.equalsIgnoreCase("list()"))
			obj = query.list(); // Original Call
		else if (queryType.equalsIgnoreCase("iterate()"))
			obj = query.iterate(); // Original Call
		else if (queryType.equalsIgnoreCase("scroll()")) {
			if (arg == null)
				obj = query.scroll(); // Original Call
			else {
				ScrollMode scrollMode = (ScrollMode) arg;
				obj = query.scroll(scrollMode); // Original Call
			}

		}
		return obj;
	}

	// EJB-QL API
	private Object getResult(javax.persistence.Query query, String queryType) {
		Object obj = null;

		// The type strings are compared ignoring case but not whitespace, so callers must pass
		// "ResultList Query -" and "SingleResult Query - " exactly, trailing space included.
		if (queryType.equalsIgnoreCase("ResultList Query -"))
			obj = query.getResultList(); // Original Call
		else if (queryType.equalsIgnoreCase("SingleResult Query - "))
			obj = query.getSingleResult(); // Original Call
		return obj;
	}

	// GET, Load
	private Object getResult(Session session, String queryType, Object[] args) {
		Object obj = null;
		// args[0] names the entity as a String or Class, args[1] is the id and must be
		// Serializable, and an optional args[2] is the LockMode. args needs at least two elements,
		// and any other length or first-element type returns null without touching the session.
		Serializable serializableId = (Serializable) args[1];
		LockMode lockMode = null;
		if (args.length == 3)
			lockMode = (LockMode) args[2];

		if (queryType.equalsIgnoreCase("Load Query - ")) {
			if (args.length == 2) {
				if (args[0] instanceof String) {
					String className = (String) args[0];
					obj = session.load(className, serializableId); // OriginalCall
				} else if (args[0] instanceof Class) {
					Class clazz = (Class) args[0];
					obj = session.load(clazz, serializableId); // Original Call
				}
			} else if (args.length == 3) {
				if (args[0] instanceof String) {
					String className = (String) args[0];
					obj = session.load(className, serializableId, lockMode); // OriginalCall
				} else if (args[0] instanceof Class) {
					Class clazz = (Class) args[0];
					obj = session.load(clazz, serializableId, lockMode); // Original
																			// Call
				}
			}
		} else if (queryType.equalsIgnoreCase("Get Query - ")) {
			if (args.length == 2) {
				if (args[0] instanceof String) {
					String className = (String) args[0];
					obj = session.get(className, serializableId); // OriginalCall
				} else if (args[0] instanceof Class) {
					Class clazz = (Class) args[0];
					obj = session.get(clazz, serializableId); // Original Call
				}
			} else if (args.length == 3) {
				if (args[0] instanceof String) {
					String className = (String) args[0];
					obj = session.get(className, serializableId, lockMode);
					// OriginalCall
				} else if (args[0] instanceof Class) {
					Class clazz = (Class) args[0];
					obj = session.get(clazz, serializableId, lockMode); // Original
																		// Call
				}
			}
		}
		return obj;
	}

	// Find, GetReference
	private <T> T getResult(EntityManager entityManager, String queryType,
			Class<T> clazz, Object arg) {
		T retObj = null;

		// "Find Query - " and "GetReference Query - " must match exactly apart from case; anything
		// else returns null.
		if (queryType.equalsIgnoreCase("Find Query - "))
			retObj = entityManager.find(clazz, arg); // Original Call
		else if (queryType.equalsIgnoreCase("GetReference Query - "))
			retObj = entityManager.getReference(clazz, arg); // Original Call
		return retObj;
	}

	private String getFirstQueryStacktrace() {
		String firstQueryStackTrace = null;

		// Captures the current thread's stack, which includes the application frames that issued
		// the first ORM query, and renders it with the factory's string helper.
		StackTraceElement[] stackTraceElement = Thread.currentThread()
				.getStackTrace();
		firstQueryStackTrace = PDQSessionFactoryImpl.getStackTraceAsString(stackTraceElement);
		return firstQueryStackTrace;

	}

	/**
	 * Builds and records the OrmQueryData for the API the object belongs to; objects of other
	 * types are not recorded.
	 */
	private void handleOrmQuery(Object queryObj, Session session, String queryType) {
		// Criteria API
		if (queryObj instanceof Criteria) {
			Criteria criteria = (Criteria) queryObj;
			handleOrmQuery(criteria, session, queryType);
		}

		// HQL API , Native SQL API
		if (queryObj instanceof Query) {
			Query query = (Query) queryObj;
			handleOrmQuery(query, session, queryType);
		}

		// EJB-QL API
		if (queryObj instanceof javax.persistence.Query) {
			javax.persistence.Query query = (javax.persistence.Query) queryObj;
			handleOrmQuery(query, session, queryType);
		}
	}

	private void handleOrmQuery(Criteria criteria, Session sess, String queryType) {
		CriteriaImpl criteriaImpl = null;
		// A subcriteria is recorded under its root CriteriaImpl, so its entity name and hash key
		// are those of the root.
		if (criteria instanceof CriteriaImpl.Subcriteria) {
			CriteriaImpl.Subcriteria subCriteria = (CriteriaImpl.Subcriteria) criteria;
			criteriaImpl = (CriteriaImpl) subCriteria.getParent();
		} else {
			criteriaImpl = (CriteriaImpl) criteria;
		}

		String sqlString = null;
		// For example queryType "list()" on an Order root gives "Criteria Query - list() : Order";
		// completeOrmQuery later takes " Order" after the first colon and trims it to "Order".
		String CriteriaQL = new StringBuilder("Criteria Query - ").append(queryType).append(" : ").append(criteriaImpl.getEntityOrClassName()).toString();
		OrmQueryData ormQueryData = new OrmQueryData(CriteriaQL, sqlString);

		ormQueryData.setOrmQueryObj(criteriaImpl);
		getQueryCollectorImpl().completeOrmQuery(sess, ormQueryData);
	}

	// HQL API , Native SQL API
	private void handleOrmQuery(Query query, Session sess, String queryType) {
		// Native SQL only marks the stats as native and adds no OrmQueryData. The stats must
		// already exist, which handleMonitorMode ensures by calling openOrmQuery first.
		if (query instanceof SQLQueryImpl) {
			SessionQueryStats stats = ((MonitorBatcher) ((SessionImplementor) sess)
					.getBatcher()).getSessionQueryStats();
			stats.setNativeQuery(true);

			return;
		}
		QueryImpl queryImpl = (QueryImpl) query;
		// For example "list()" with "from Order o" gives "HQL Query - list():from Order o"; the
		// colon is what completeOrmQuery splits on.
		queryType = new StringBuilder("HQL Query - ").append(queryType).append(":").append(query.getQueryString()).toString();
		OrmQueryData ormQueryData = new OrmQueryData(queryType, null);
		ormQueryData.setOrmQueryObj(query);
		getQueryCollectorImpl().completeOrmQuery(sess, ormQueryData);
	}

	private void handleOrmQuery(javax.persistence.Query query, Session session, String queryType) {
		// The JPA query must be Hibernate's QueryImpl; its wrapped Hibernate query decides between
		// native and HQL handling as in the HQL overload.
		org.hibernate.ejb.QueryImpl queryImpl = (org.hibernate.ejb.QueryImpl) query;
		Query q = queryImpl.getHibernateQuery();
		if (q instanceof SQLQueryImpl) {
			SessionQueryStats stats = ((MonitorBatcher) ((SessionImplementor) session)
					.getBatcher()).getSessionQueryStats();
			stats.setNativeQuery(true);

			return;
		}
		// Looks up a named query name by the HQL text, as stored earlier by saveNamedQuery; a null
		// result means the query was not created from a saved named query.
		String namedQueryString = ((MonitorBatcher) ((SessionImplementor) session)
				.getBatcher()).getNamedQueryString(queryImpl.getHibernateQuery()
				.getQueryString());
		queryType = new StringBuilder("EJB Query - ").append(queryType).append(":").append(queryImpl.getHibernateQuery().getQueryString()).toString();
		if (namedQueryString != null) {
			OrmQueryData ormQueryData = new OrmQueryData(queryType, null,
					namedQueryString);
			ormQueryData.setOrmQueryObj(queryImpl);
			getQueryCollectorImpl().completeOrmQuery(session, ormQueryData);
		} else {
			OrmQueryData ormQueryData = new OrmQueryData(queryType, null);
			ormQueryData.setOrmQueryObj(queryImpl);
			getQueryCollectorImpl().completeOrmQuery(session, ormQueryData);
		}
	}

	private void handleOrmQuery(Session session, String queryType, Object firstArg) {
		// Single slot filled from the first argument; if it is neither a Class nor a String the
		// slot stays null and "null" ends up in the text.
		String[] returnedEntities = new String[1];

		// Convert Object to String

		if (firstArg instanceof Class) {
			Class clazz = (Class) firstArg;
			returnedEntities[0] = clazz.getName();
		} else if (firstArg instanceof String) {
			String returnedEntityName = (String) firstArg;
			returnedEntities[0] = returnedEntityName;
		}

		// For example "Load Query - " with a class whose getName() is Order gives "Load Query -  :
		// Order", with no SQL text attached.
		String ormQuery = new StringBuilder(String.valueOf(queryType)).append(" : ").append(returnedEntities[0]).toString();
		String translatedSqlQuery = "";
		OrmQueryData ormQueryData = new OrmQueryData(ormQuery, translatedSqlQuery);

		// The session itself is the hash key, so completeOrmQuery replaces earlier load/get
		// entries in this session whose entity name appears in the new text.
		ormQueryData.setOrmQueryObj(session);
		getQueryCollectorImpl().completeOrmQuery(session, ormQueryData);
	}

	private Object handleMonitorMode(Object queryObj, MonitorBatcher monitorBatcher,
			Session session, String queryType, Object arg) {

		// openOrmQuery runs first so the stats exist while the real call executes and addDbQuery
		// can attach DB queries; the entry is completed only after the call returns.
		getQueryCollectorImpl().openOrmQuery(session);
		Object obj = getResult(queryObj, queryType, arg);
		handleOrmQuery(queryObj, session, queryType);
		return obj;
	}

	private <T> T handleMonitorMode(EntityManager em, Session session, MonitorBatcher monitorBatcher,
			String queryType, Class<T> arg0, Object arg1) {

		// Same order as the query form; the entity Class serves as the name recorded for
		// find/getReference.
		getQueryCollectorImpl().openOrmQuery(session);
		T obj = getResult(em, queryType, arg0, arg1);
		handleOrmQuery(session, queryType, arg0);
		return obj;
	}

	private Object handleMonitorMode(Object queryObj, MonitorBatcher monitorBatcher,
			String queryType, Object[] args) {

		// The session is taken directly, or unwrapped from an EntityManager through getSession, so
		// the stats land on the inner Hibernate session.
		Session session = null;
		if (queryObj instanceof Session) {
			session = (Session) queryObj;
		} else if (queryObj instanceof EntityManager) {
			EntityManager entityManager = (EntityManager) queryObj;
			session = getSession(entityManager);
		}

		getQueryCollectorImpl().openOrmQuery(session);
		Object obj = getResult(queryObj, queryType, args);
		// args[0] supplies the entity name recorded, the same element getResult reads as the
		// entity type.
		handleOrmQuery(session, queryType, args[0]);
		return obj;

	}

	/**
	 * EntityManager find/getReference path. With first-query logging off, monitoring runs on every
	 * call; with it on, only the session's first ORM query is monitored and handed to the Tuner,
	 * and later calls run plainly.
	 */
	private <T> T processOrmQuery(EntityManager em, AutoTuneSettings autoTuneSettings,
			String queryType, Class<T> arg0, Object arg1) {
		Session session = getSession(em);

		boolean monitorMode = autoTuneSettings.isMonitorModeOn();
		boolean tuneMode = autoTuneSettings.isOptimizeModeOn();
		boolean logFirstOrmQuery = autoTuneSettings.isLogFirstOrmQuery();
		// Get batcher
		MonitorBatcher monitorBatcher = (MonitorBatcher) ((SessionImplementor) session)
				.getBatcher();
		boolean isFirstOrmQueryInSess = monitorBatcher.isFirstOrmQuery();
		T obj = null;
		if (!logFirstOrmQuery) { // Not thinking about Server/first/SessionBased
									// and just run HQL as is
			if (monitorMode) {
				obj = handleMonitorMode(em, session, monitorBatcher, queryType,
					arg0, arg1);
			}
			// Runs the lookup plainly when monitoring is off or produced no result.
			if (obj == null)
				obj = getResult(em, queryType, arg0, arg1);
			return obj;
		}

		if (isFirstOrmQueryInSess) { // execute the ORMQuery , and start
										// Tuning/Settings the Utype and
										// Monitoring
			// Set value to false
			monitorBatcher.setFirstOrmQuery(false);
			String firstQueryStackTrace = getFirstQueryStacktrace();
			if (monitorMode) {
				// Registers the session and first-query trace with the batcher before the
				// monitored call runs.
				monitorBatcher.setSession(session, firstQueryStackTrace);
				obj = handleMonitorMode(em, session, monitorBatcher, queryType, arg0, arg1);
			}
			if (tuneMode) {
				// Tune mode hands the session and trace to the Tuner, then runs the lookup only if
				// monitoring produced no result.
				Tuner.getTuner().onOpenSession(session, firstQueryStackTrace);
				if (obj == null)
					obj = getResult(em, queryType, arg0, arg1);
			}
			// Depending on Mode, perform HandleOrmQuery, and Tuner.onOpenSession
			return obj;
		} else {
			// Later queries in a session with first-query logging on run here without
			// monitoring.
			return getResult(em, queryType, arg0, arg1);
		}
	}

	/**
	 * Session load/get and EntityManager lookups passed as an argument array; same three-way
	 * decision as the EntityManager variant above.
	 */
	private Object processOrmQuery(Object queryObj, AutoTuneSettings autoTuneSettings,
			String queryType, Object[] args) {

		Session session = null;
		if (queryObj instanceof Session) {
			session = (Session) queryObj;
		} else if (queryObj instanceof EntityManager) {
			EntityManager entityManager = (EntityManager) queryObj;
			session = getSession(entityManager);
		}

		boolean monitorMode = autoTuneSettings.isMonitorModeOn();
		boolean tuneMode = autoTuneSettings.isOptimizeModeOn();
		boolean logFirstOrmQuery = autoTuneSettings.isLogFirstOrmQuery();
		// Get batcher
		MonitorBatcher monitorBatcher = (MonitorBatcher) ((SessionImplementor) session)
				.getBatcher();
		boolean isFirstOrmQueryInSess = monitorBatcher.isFirstOrmQuery();
		Object obj = null;
		if (!logFirstOrmQuery) { // Not thinking about Server/first/SessionBased
									// and just run HQL as is

			if (monitorMode) {
				obj = handleMonitorMode(queryObj, monitorBatcher, queryType, args);
			}

			// Runs plainly when monitoring is off or yielded no result, so a result is attempted
			// whatever the mode.
			if (obj == null)
				obj = getResult(queryObj, queryType, args);

			return obj;
		}

		// Same first-query rule as the EntityManager variant; later queries run without
		// monitoring.
		if (isFirstOrmQueryInSess) { // execute the ORMQuery , and start
										// Tuning/Settings the Utype and
										// Monitoring
			// Set value to false
			monitorBatcher.setFirstOrmQuery(false);
			String firstQueryStackTrace = getFirstQueryStacktrace();
			if (monitorMode) {
				monitorBatcher.setSession(session, firstQueryStackTrace);
				obj = handleMonitorMode(queryObj, monitorBatcher, queryType, args);
			}
			if (tuneMode) {
				Tuner.getTuner().onOpenSession(session, firstQueryStackTrace);
				if (obj == null)
					obj = getResult(queryObj, queryType, args);
			}

			// Depending on Mode, perform HandleOrmQuery, and Tuner.onOpenSession
			return obj;
		} else {
			return getResult(queryObj, queryType, args);
		}

	}

	// iterate(), scroll() , list()
	public Object processOrmQuery(Query query, Session session, String queryType,
			Object arg) {
		// Settings come from the factory's MonitorBatchFactory, so they must have been linked to
		// the factory before the first query.
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory())
				.getAutoTuneSettings();
		if (autoTuneSettings.isNoneModeOn()) {
			return getResult(query, queryType, arg);
		} else {

			Object obj = processOrmQuery(query, autoTuneSettings, session,
					queryType, arg);
			return obj;
		}
	}

	/**
	 * Runs an HQL query after first-query registration. If the tuned text contains "join",
	 * iterate() and scroll() fall back to the original HQL. With monitoring on, the query is
	 * monitored; otherwise it runs plainly.
	 */
	public Object processQuery(Query query, Session session, String queryType, Object args) {
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory())
				.getAutoTuneSettings();

		boolean logFirstOrmQuery = autoTuneSettings.isLogFirstOrmQuery();
		// Get batcher
		MonitorBatcher monitorBatcher = (MonitorBatcher) ((SessionImplementor) session)
				.getBatcher();
		boolean isFirstOrmQueryInSess = monitorBatcher.isFirstOrmQuery();
		Object obj = null;
		// First-query registration here only sets up batcher and Tuner; execution happens below
		// for every call.
		if (logFirstOrmQuery && isFirstOrmQueryInSess) { // execute the
															// ORMQuery , and
															// start
															// Tuning/Settings
															// the Utype and
															// Monitoring
			// Set value to false
			monitorBatcher.setFirstOrmQuery(false);
			String firstQueryStackTrace = getFirstQueryStacktrace();
			if (autoTuneSettings.isMonitorModeOn()) {
				monitorBatcher.setSession(session, firstQueryStackTrace);
			}
			if (autoTuneSettings.isOptimizeModeOn()) {
				Tuner.getTuner().onOpenSession(session, firstQueryStackTrace);
			}
		}
		if (autoTuneSettings.isMonitorModeOn()) {
			// iterate() is matched exactly while scroll() ignores case; the fallback applies only
			// when optimize mode is on as well.
			if (autoTuneSettings.isOptimizeModeOn()
					&& (queryType.equals("iterate()") || queryType
							.equalsIgnoreCase("scroll()"))
					&& query.getQueryString().contains("join")) {
				logger.warn("UseCase requires join but join query can't be used with "
						+ queryType + ".so this usecase cant be tuned");
				String originalHql = monitorBatcher.getOriginalHQL(query
						.getQueryString());
				// A new query is built from the original HQL kept by the batcher, and the bound
				// parameters and limits of the tuned query are carried over.
				query = copyBindings(query, session.createQuery(originalHql));
			}
			// With monitoring on, the query always runs monitored, not just on the first ORM query
			// of the session.
			obj = handleMonitorMode(query, monitorBatcher, session, queryType,
					args);

			return obj;
		}

		// regular processing
		if (autoTuneSettings.isOptimizeModeOn()
				&& (queryType.equals("iterate()") || queryType
						.equalsIgnoreCase("scroll()"))
				&& query.getQueryString().contains("join")) {
			logger.warn("UseCase requires join but join query can't be used with "
					+ queryType + ".so this usecase cant be tuned");
			String originalHql = monitorBatcher.getOriginalHQL(query
					.getQueryString());
			query = copyBindings(query, session.createQuery(originalHql));
		}
		obj = getResult(query, queryType, args);
		return obj;
	}

	/**
	 * Gives a query recreated from the original HQL the parameter values and limits set on the
	 * query it replaces.
	 */
	private static Query copyBindings(Query from, Query to) {
		try {
			// Copies five AbstractQueryImpl fields: positional values and types, named parameters
			// and lists, and the row selection. A reflection failure prints its trace and returns
			// the target with only the fields copied so far.
			for (String name : new String[] { "values", "types", "namedParameters", "namedParameterLists", "selection" }) {
				Field f = AbstractQueryImpl.class.getDeclaredField(name);
				f.setAccessible(true);
				// The field values are assigned, not cloned, so both queries share the same
				// parameter collections afterwards.
				f.set(to, f.get(from));
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return to;
	}

	/**
	 * Shared by the Query, Criteria and JPA query entry points, using the same mode rules as the
	 * other private variants.
	 */
	private Object processOrmQuery(Object queryObj,
			AutoTuneSettings autoTuneSettings, Session session,
			String queryType, Object arg) {
		boolean monitorMode = autoTuneSettings.isMonitorModeOn();
		boolean tuneMode = autoTuneSettings.isOptimizeModeOn();
		boolean logFirstOrmQuery = autoTuneSettings.isLogFirstOrmQuery();
		// Get batcher
		MonitorBatcher monitorBatcher = (MonitorBatcher) ((SessionImplementor) session)
				.getBatcher();
		boolean isFirstOrmQueryInSess = monitorBatcher.isFirstOrmQuery();
		Object obj = null;

		if (!logFirstOrmQuery) { // Not thinking about Server/first/SessionBased
									// and just run HQL as is
			if (monitorMode)
				obj = handleMonitorMode(queryObj, monitorBatcher, session,
						queryType, arg);

			// Tune mode runs the query only when monitoring did not produce a result.
			if (tuneMode && obj == null)
				obj = getResult(queryObj, queryType, arg);
			return obj;

		}

		if (isFirstOrmQueryInSess) { // execute the ORMQuery , and start
										// Tuning/Settings the Utype and
										// Monitoring
			// Set value to false
			monitorBatcher.setFirstOrmQuery(false);
			String firstQueryStackTrace = getFirstQueryStacktrace();
			boolean queryExecuted = false;
			if (monitorMode) {
				monitorBatcher.setSession(session, firstQueryStackTrace);
				obj = handleMonitorMode(queryObj, monitorBatcher, session,
						queryType, arg);
				// Marks that the monitored call already ran, so a null result is not followed by a
				// second execution below.
				queryExecuted = true;
			}

			if (tuneMode) {
				Tuner.getTuner().onOpenSession(session, firstQueryStackTrace);
				if (obj == null && !queryExecuted) {
					obj = getResult(queryObj, queryType, arg);
				}
			}
			// Depending on Mode, perform HandleOrmQuery, and Tuner.onOpenSession
			return obj;
		} else {
			return getResult(queryObj, queryType, arg);
		}
	}

	// Criteria API
	public Object processOrmQuery(Criteria criteria, Session session,
			String queryType, Object arg) {
		// Criteria counterpart of the HQL entry point: none mode runs the criteria directly.
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory())
				.getAutoTuneSettings();
		if (autoTuneSettings.isNoneModeOn()) {
			return getResult(criteria, queryType, arg);
		} else {
			Object obj = processOrmQuery(criteria, autoTuneSettings, session,
					queryType, arg);
			return obj;
		}
	}

	// EJB-QL API
	public Object processOrmQuery(javax.persistence.Query query, Session session,
			String queryType) {
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory())
				.getAutoTuneSettings();
		if (autoTuneSettings.isNoneModeOn()) {
			return getResult(query, queryType);
		} else {
			// JPA queries take no extra argument, so null reaches the getResult overloads that
			// ignore it.
			Object obj = processOrmQuery(query, autoTuneSettings, session,
					queryType, null);
			return obj;
		}
	}

	// Get, Load
	public Object processOrmQuery(Session session, String queryType, Object[] args) {
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory())
				.getAutoTuneSettings();
		if (autoTuneSettings.isNoneModeOn()) {
			return getResult(session, queryType, args);
		} else {
			Object obj = processOrmQuery(session, autoTuneSettings, queryType,
					args);
			return obj;
		}
	}

	// Find, GetReference
	public <T> T processOrmQuery(EntityManager entityManager,
			String queryType, Class<T> arg0, Object arg1) {
		// The lookup arguments are also packed into an array for the shared shape, while the typed
		// call below passes them separately.
		Object args[] = { arg0, arg1 };
		Session session = getSession(entityManager);
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory())
				.getAutoTuneSettings();
		if (autoTuneSettings.isNoneModeOn()) {
			return getResult(entityManager, queryType, arg0, arg1);
		} else {
			T obj = processOrmQuery(entityManager, autoTuneSettings, queryType, arg0, arg1);
			return obj;
		}
	}

	private Session getSession(EntityManager entityManager) {
		// Only Hibernate's EntityManagerImpl wrapping a PDQSessionImpl is supported; the inner
		// session is the one whose batcher holds the monitor state.
		EntityManagerImpl entityManagerImpl = (EntityManagerImpl) entityManager;
		// Find the session used
		PDQSessionImpl session = (PDQSessionImpl) entityManagerImpl.getSession();
		return session.getSession();

	}

	/**
	 * Returns the HQL to use for a new query. None mode and monitor-only mode return it unchanged.
	 * Tune mode swaps in the batcher's tuned version, and on the session's first ORM query with
	 * logging on it registers the session first.
	 */
	public String createQuery(String arg0, Session session) {
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory())
				.getAutoTuneSettings();
		if (autoTuneSettings.isNoneModeOn()) {
			return arg0;
		} else {
			// Get batcher
			MonitorBatcher monitorBatcher = (MonitorBatcher) ((SessionImplementor) session)
					.getBatcher();
			boolean isFirstOrmQuery = monitorBatcher.isFirstOrmQuery();
			boolean monitorMode = autoTuneSettings.isMonitorModeOn();
			boolean tuneMode = autoTuneSettings.isOptimizeModeOn();
			if (isFirstOrmQuery
					&& autoTuneSettings.isLogFirstOrmQuery()) {
				monitorBatcher.setFirstOrmQuery(false);
				String firstQueryStackTrace = getFirstQueryStacktrace();
				// Monitor without tune returns here, since there is no tuned text to substitute.
				if (monitorMode && !tuneMode) {
					monitorBatcher.setSession(session, firstQueryStackTrace);
					return arg0;
				} else if (tuneMode) {
					monitorBatcher.setSession(session, firstQueryStackTrace);
					Tuner.getTuner().onOpenSession(session, firstQueryStackTrace);
				}
			}
			
			// Applies to every query in tune mode, first or not, and whether or not first-query
			// logging is on.
			if (tuneMode) {
				arg0 = ((MonitorBatcher) ((SessionImplementor) session)
						.getBatcher()).getTunedHQL(arg0);
			}
			return arg0;
		}
	}

	public Iterator<SessionFactory> getSessionFactorys() {
		// Iterates the live key set of the factory map, so it reflects later additions and
		// removals.
		return this.sessionFactoyMap.keySet().iterator();
	}

	public AutoTuneSettings removeSF(SessionFactory sf) {
		return sessionFactoyMap.remove(sf);
	}

	public void linkATS(SessionFactory sf, Configuration cfg) {
		// Links only factories not yet linked; the Configuration's settings are removed from the
		// pending map even when that leaves null under the factory.
		if (sessionFactoyMap.get(sf) == null) {
			sessionFactoyMap.put(sf, autoTuneSettingsMap.remove(cfg));
		}
	}

	public void saveNamedQuery(String namedQueryString, PDQQueryImpl pdqQueryImpl,
			Session session) {
		// Named queries are remembered only in monitor mode, so handleOrmQuery can later attach
		// the name to its EJB entry.
		if (!AutoTuneSettings.isMonitorModeOn(session))
			return;
		// The query must wrap Hibernate's JPA QueryImpl; its HQL text becomes the key the batcher
		// maps to the named query string.
		String hqlQueryString = ((org.hibernate.ejb.QueryImpl) pdqQueryImpl
				.getQuery()).getHibernateQuery().getQueryString();
		((MonitorBatcher) ((SessionImpl) session).getBatcher()).saveNamedQuery(
				namedQueryString, hqlQueryString);
	}
}
