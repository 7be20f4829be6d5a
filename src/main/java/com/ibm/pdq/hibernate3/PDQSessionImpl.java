/*
 * Wraps a Hibernate SessionImpl so that a chosen set of reads is handed to the QueryCollectorImpl
 * singleton. createQuery compiles the HQL string the collector returns and wraps it in a
 * PDQQueryImpl; the four createCriteria forms return a dynamic proxy whose executions go to
 * processOrmQuery; each get and load by id goes to processOrmQuery with a label and its arguments.
 * Close reads the AutoTuneSettings kept on the factory's MonitorBatchFactory and, depending on the
 * monitor and tune modes, queues a MonitorSessionTask and notifies the Tuner before closing the
 * real session. The ofEntityManager flag, set after construction, only changes createQuery.
 */
package com.ibm.pdq.hibernate3;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.async.AsyncQueueMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSessionTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.classic.Session;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;

/**
 * The session handed out by PDQSessionFactoryImpl. HQL queries, criteria, get and load run
 * through the query collector, which records them while monitoring and swaps in tuned HQL while
 * tuning; closing hands the session's record to the monitor and resets the tuner. Everything else
 * goes straight to the wrapped session.
 */
@SuppressWarnings("rawtypes")
public class PDQSessionImpl implements Session, SessionImplementor {

	private static final long serialVersionUID = 1L;

	/**
	 * The real session behind every delegate; it, not this wrapper, is what the collector, the
	 * Tuner and the close-time monitor task receive, and its hashCode identifies the session in
	 * that task.
	 */
	private SessionImpl session;

	/** An entity manager's session: PDQEntityManagerImpl records its queries, so they run as they are. */
	private boolean ofEntityManager;

	/**
	 * ofEntityManager starts false, so a session built here routes createQuery through the
	 * collector until setOfEntityManager(true) is called.
	 */
	public PDQSessionImpl(SessionImpl session) {
		this.session = session;
	}

	/**
	 * Affects only createQuery, and only calls made after it; criteria, get and load still go
	 * through the collector whatever the flag.
	 */
	public void setOfEntityManager(boolean ofEntityManager) {
		this.ofEntityManager = ofEntityManager;
	}

	/**
	 * Calls made on the returned session skip all interception in this class.
	 */
	public SessionImpl getSession() {
		return session;
	}

	/**
	 * Same steps as PDQEntityManagerImpl.close.
	 */
	public java.sql.Connection close() throws HibernateException {
		// Requires the factory's batcher factory to be a MonitorBatchFactory, since the settings
		// are read from it; any other batcher factory makes this cast fail with
		// ClassCastException.
		SessionFactoryImpl sf = (SessionFactoryImpl) session.getSessionFactory();
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) sf.getBatcherFactory()).getAutoTuneSettings();
		// Only with monitor mode 1 does the collector hear of the close through onSessionClose;
		// what it returns is handed, with the session's hash and the factory, to a
		// MonitorSessionTask queued on AsyncQueueMgr, all before the real session is closed.
		if (autoTuneSettings.getMonitorMode() == 1) {
			AsyncQueueMgr.getAsyncQueueMgr().addTask(new MonitorSessionTask(session.hashCode(), sf, QueryCollectorImpl.getQueryCollectorImpl().onSessionClose(session)));
		}
		// Tune mode is checked on its own, so with both modes at 1 the monitor task is queued
		// first and the tuner is told second.
		if (autoTuneSettings.getTuneMode() == 1) {
			Tuner.getTuner().onCloseSession(session);
		}
		// The real close comes last, after the monitor and tuner steps have returned, and the
		// connection it returns is passed back unchanged.
		return session.close();
	}

	public org.hibernate.Query createQuery(String queryString) throws HibernateException {
		// An entity manager's session gets Hibernate's own query, unwrapped, so its executions do
		// not pass through PDQQueryImpl.
		if (ofEntityManager) {
			return session.createQuery(queryString);
		}
		// The query is compiled from the string the collector returns, not from queryString;
		// createQuery("from Order") with a collector returning h yields session.createQuery(h)
		// wrapped in a PDQQueryImpl.
		String hql = QueryCollectorImpl.getQueryCollectorImpl().createQuery(queryString, session);
		// The wrapper gets the real SessionImpl, which its executions pass on to the collector's
		// processQuery.
		return new PDQQueryImpl(session.createQuery(hql), session);
	}

	/**
	 * Criteria whose list, uniqueResult and scroll run through the query collector; criteria
	 * made from it are wrapped the same way.
	 */
	private Criteria monitored(final Criteria criteria) {
		// The proxy implements only the Criteria interface and is created with Criteria's class
		// loader, so it cannot be cast to CriteriaImpl or any other Hibernate class.
		return (Criteria) Proxy.newProxyInstance(Criteria.class.getClassLoader(), new Class<?>[] { Criteria.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Dispatch goes by method name alone, so every overload of list, uniqueResult and
				// scroll is caught: criteria.scroll(ScrollMode.FORWARD_ONLY) becomes
				// processOrmQuery(criteria, session, "scroll()", ScrollMode.FORWARD_ONLY), while
				// list() has null args and passes null.
				String name = method.getName();
				if (name.equals("list") || name.equals("uniqueResult") || name.equals("scroll")) {
					// The collector receives the real criteria, not the proxy, along with the real
					// session.
					return QueryCollectorImpl.getQueryCollectorImpl().processOrmQuery(criteria, session, name + "()", args == null ? null : args[0]);
				}
				try {
					// Every other method is invoked reflectively on the real criteria with the
					// original arguments.
					Object result = method.invoke(criteria, args);
					// A method that returns the criteria itself, such as add or setMaxResults,
					// yields the proxy so that c.add(r).list() still reaches the collector; a
					// different Criteria, such as a subcriteria from createCriteria, is wrapped
					// again recursively; any other value is returned as is.
					return result == criteria ? proxy : result instanceof Criteria ? monitored((Criteria) result) : result;
				} catch (InvocationTargetException e) {
					// Throwing the InvocationTargetException itself would reach callers as an
					// UndeclaredThrowableException, since Criteria methods do not declare it;
					// rethrowing its cause gives callers the same exception an unproxied criteria
					// would throw.
					throw e.getCause();
				}
			}
		});
	}

	/**
	 * get and load use the collector's other processOrmQuery overload, which takes the session, a
	 * label and the call's arguments in order; the label separates get from load, and an array
	 * length of 2 or 3 shows whether a LockMode was given.
	 */
	private Object getOrLoad(String queryType, Object[] args) {
		return QueryCollectorImpl.getQueryCollectorImpl().processOrmQuery(session, queryType, args);
	}

	public Object get(Class clazz, Serializable id) throws HibernateException {
		// get(Order.class, 42L) reaches the collector as label "Get Query - " with arguments
		// {Order.class, 42L}, and the value the collector returns is the caller's result.
		return getOrLoad("Get Query - ", new Object[] { clazz, id });
	}

	/**
	 * The lock mode rides as a third array element rather than as a separate parameter.
	 */
	public Object get(Class clazz, Serializable id, LockMode lockMode) throws HibernateException {
		return getOrLoad("Get Query - ", new Object[] { clazz, id, lockMode });
	}

	/**
	 * The entity name String sits where the Class forms put the Class, so only the first element's
	 * type distinguishes these calls from the Class forms.
	 */
	public Object get(String entityName, Serializable id) throws HibernateException {
		return getOrLoad("Get Query - ", new Object[] { entityName, id });
	}

	public Object get(String entityName, Serializable id, LockMode lockMode) throws HibernateException {
		return getOrLoad("Get Query - ", new Object[] { entityName, id, lockMode });
	}

	public Object load(Class clazz, Serializable id) throws HibernateException {
		// Same argument shapes as get, under the label "Load Query - ".
		return getOrLoad("Load Query - ", new Object[] { clazz, id });
	}

	public Object load(Class clazz, Serializable id, LockMode lockMode) throws HibernateException {
		return getOrLoad("Load Query - ", new Object[] { clazz, id, lockMode });
	}

	public Object load(String entityName, Serializable id) throws HibernateException {
		return getOrLoad("Load Query - ", new Object[] { entityName, id });
	}

	public Object load(String entityName, Serializable id, LockMode lockMode) throws HibernateException {
		return getOrLoad("Load Query - ", new Object[] { entityName, id, lockMode });
	}

	/**
	 * Members from here on delegate directly to the real session, except the four createCriteria
	 * forms.
	 */
	public void afterScrollOperation() { session.afterScrollOperation(); }
	public void afterTransactionCompletion(boolean a0, org.hibernate.Transaction a1) { session.afterTransactionCompletion(a0, a1); }
	public void beforeTransactionCompletion(org.hibernate.Transaction a0) { session.beforeTransactionCompletion(a0); }
	public org.hibernate.Transaction beginTransaction() throws HibernateException { return session.beginTransaction(); }
	public String bestGuessEntityName(Object a0) { return session.bestGuessEntityName(a0); }
	public void cancelQuery() throws HibernateException { session.cancelQuery(); }
	public void clear() { session.clear(); }
	public java.sql.Connection connection() throws HibernateException { return session.connection(); }
	public boolean contains(Object a0) { return session.contains(a0); }
	/**
	 * Each createCriteria form wraps the new criteria with monitored, so its list, uniqueResult
	 * and scroll go through the collector.
	 */
	public Criteria createCriteria(Class a0) { return monitored(session.createCriteria(a0)); }
	public Criteria createCriteria(Class a0, String a1) { return monitored(session.createCriteria(a0, a1)); }
	public Criteria createCriteria(String a0) { return monitored(session.createCriteria(a0)); }
	public Criteria createCriteria(String a0, String a1) { return monitored(session.createCriteria(a0, a1)); }
	/**
	 * Filters, native SQL queries, named queries and the classic find, iterate, filter and
	 * delete(String) methods return or run unwrapped, so they never reach the collector.
	 */
	public org.hibernate.Query createFilter(Object a0, String a1) throws HibernateException { return session.createFilter(a0, a1); }
	public org.hibernate.SQLQuery createSQLQuery(String a0) throws HibernateException { return session.createSQLQuery(a0); }
	public org.hibernate.Query createSQLQuery(String a0, String a1, Class a2) { return session.createSQLQuery(a0, a1, a2); }
	public org.hibernate.Query createSQLQuery(String a0, String[] a1, Class[] a2) { return session.createSQLQuery(a0, a1, a2); }
	public void delete(Object a0) throws HibernateException { session.delete(a0); }
	public int delete(String a0) throws HibernateException { return session.delete(a0); }
	public void delete(String a0, Object a1) throws HibernateException { session.delete(a0, a1); }
	public int delete(String a0, Object a1, org.hibernate.type.Type a2) throws HibernateException { return session.delete(a0, a1, a2); }
	public int delete(String a0, Object[] a1, org.hibernate.type.Type[] a2) throws HibernateException { return session.delete(a0, a1, a2); }
	public void disableFilter(String a0) { session.disableFilter(a0); }
	public java.sql.Connection disconnect() throws HibernateException { return session.disconnect(); }
	public void doWork(org.hibernate.jdbc.Work a0) throws HibernateException { session.doWork(a0); }
	public org.hibernate.Filter enableFilter(String a0) { return session.enableFilter(a0); }
	public void evict(Object a0) throws HibernateException { session.evict(a0); }
	public int executeNativeUpdate(org.hibernate.engine.query.sql.NativeSQLQuerySpecification a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.executeNativeUpdate(a0, a1); }
	public int executeUpdate(String a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.executeUpdate(a0, a1); }
	public java.util.Collection filter(Object a0, String a1) throws HibernateException { return session.filter(a0, a1); }
	public java.util.Collection filter(Object a0, String a1, Object a2, org.hibernate.type.Type a3) throws HibernateException { return session.filter(a0, a1, a2, a3); }
	public java.util.Collection filter(Object a0, String a1, Object[] a2, org.hibernate.type.Type[] a3) throws HibernateException { return session.filter(a0, a1, a2, a3); }
	public java.util.List find(String a0) throws HibernateException { return session.find(a0); }
	public java.util.List find(String a0, Object a1, org.hibernate.type.Type a2) throws HibernateException { return session.find(a0, a1, a2); }
	public java.util.List find(String a0, Object[] a1, org.hibernate.type.Type[] a2) throws HibernateException { return session.find(a0, a1, a2); }
	public void flush() throws HibernateException { session.flush(); }
	/**
	 * The batcher comes from the real session; PDQSessionFactoryImpl casts it to MonitorBatcher
	 * when it registers the session.
	 */
	public org.hibernate.jdbc.Batcher getBatcher() { return session.getBatcher(); }
	public org.hibernate.CacheMode getCacheMode() { return session.getCacheMode(); }
	public Serializable getContextEntityIdentifier(Object a0) { return session.getContextEntityIdentifier(a0); }
	public LockMode getCurrentLockMode(Object a0) throws HibernateException { return session.getCurrentLockMode(a0); }
	public int getDontFlushFromFind() { return session.getDontFlushFromFind(); }
	public org.hibernate.Filter getEnabledFilter(String a0) { return session.getEnabledFilter(a0); }
	public java.util.Map getEnabledFilters() { return session.getEnabledFilters(); }
	public org.hibernate.EntityMode getEntityMode() { return session.getEntityMode(); }
	public String getEntityName(Object a0) throws HibernateException { return session.getEntityName(a0); }
	public org.hibernate.persister.entity.EntityPersister getEntityPersister(String a0, Object a1) throws HibernateException { return session.getEntityPersister(a0, a1); }
	public Object getEntityUsingInterceptor(org.hibernate.engine.EntityKey a0) throws HibernateException { return session.getEntityUsingInterceptor(a0); }
	public org.hibernate.engine.SessionFactoryImplementor getFactory() { return session.getFactory(); }
	public String getFetchProfile() { return session.getFetchProfile(); }
	public org.hibernate.type.Type getFilterParameterType(String a0) { return session.getFilterParameterType(a0); }
	public Object getFilterParameterValue(String a0) { return session.getFilterParameterValue(a0); }
	public org.hibernate.FlushMode getFlushMode() { return session.getFlushMode(); }
	public Serializable getIdentifier(Object a0) throws HibernateException { return session.getIdentifier(a0); }
	public org.hibernate.Interceptor getInterceptor() { return session.getInterceptor(); }
	public org.hibernate.jdbc.JDBCContext getJDBCContext() { return session.getJDBCContext(); }
	public org.hibernate.event.EventListeners getListeners() { return session.getListeners(); }
	public org.hibernate.Query getNamedQuery(String a0) throws HibernateException { return session.getNamedQuery(a0); }
	public org.hibernate.Query getNamedSQLQuery(String a0) { return session.getNamedSQLQuery(a0); }
	public org.hibernate.engine.PersistenceContext getPersistenceContext() { return session.getPersistenceContext(); }
	/**
	 * The child session for another entity mode is the real session's own, not wrapped here.
	 */
	public org.hibernate.Session getSession(org.hibernate.EntityMode a0) { return session.getSession(a0); }
	/**
	 * Returns the underlying SessionFactoryImpl, the same object close casts; sessions opened
	 * directly from it are not wrapped by PDQSessionFactoryImpl.
	 */
	public org.hibernate.SessionFactory getSessionFactory() { return session.getSessionFactory(); }
	public org.hibernate.stat.SessionStatistics getStatistics() { return session.getStatistics(); }
	public long getTimestamp() { return session.getTimestamp(); }
	public org.hibernate.Transaction getTransaction() { return session.getTransaction(); }
	public String guessEntityName(Object a0) throws HibernateException { return session.guessEntityName(a0); }
	public Object immediateLoad(String a0, Serializable a1) throws HibernateException { return session.immediateLoad(a0, a1); }
	public void initializeCollection(org.hibernate.collection.PersistentCollection a0, boolean a1) throws HibernateException { session.initializeCollection(a0, a1); }
	public Object instantiate(String a0, Serializable a1) throws HibernateException { return session.instantiate(a0, a1); }
	public Object internalLoad(String a0, Serializable a1, boolean a2, boolean a3) throws HibernateException { return session.internalLoad(a0, a1, a2, a3); }
	public boolean isClosed() { return session.isClosed(); }
	public boolean isConnected() { return session.isConnected(); }
	public boolean isDirty() throws HibernateException { return session.isDirty(); }
	public boolean isEventSource() { return session.isEventSource(); }
	public boolean isOpen() { return session.isOpen(); }
	public boolean isTransactionInProgress() { return session.isTransactionInProgress(); }
	public java.util.Iterator iterate(String a0) throws HibernateException { return session.iterate(a0); }
	public java.util.Iterator iterate(String a0, Object a1, org.hibernate.type.Type a2) throws HibernateException { return session.iterate(a0, a1, a2); }
	public java.util.Iterator iterate(String a0, Object[] a1, org.hibernate.type.Type[] a2) throws HibernateException { return session.iterate(a0, a1, a2); }
	public java.util.Iterator iterate(String a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.iterate(a0, a1); }
	public java.util.Iterator iterateFilter(Object a0, String a1, org.hibernate.engine.QueryParameters a2) throws HibernateException { return session.iterateFilter(a0, a1, a2); }
	public java.util.List list(String a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.list(a0, a1); }
	public java.util.List list(org.hibernate.engine.query.sql.NativeSQLQuerySpecification a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.list(a0, a1); }
	/**
	 * These SessionImplementor entry points take a CriteriaImpl, which a proxy from monitored is
	 * not, and run it directly on the real session.
	 */
	public java.util.List list(org.hibernate.impl.CriteriaImpl a0) { return session.list(a0); }
	public java.util.List listCustomQuery(org.hibernate.loader.custom.CustomQuery a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.listCustomQuery(a0, a1); }
	public java.util.List listFilter(Object a0, String a1, org.hibernate.engine.QueryParameters a2) throws HibernateException { return session.listFilter(a0, a1, a2); }
	/**
	 * This load fills the given object and goes straight to the session, unlike the get and load
	 * forms above that go to the collector.
	 */
	public void load(Object a0, Serializable a1) throws HibernateException { session.load(a0, a1); }
	public void lock(Object a0, LockMode a1) throws HibernateException { session.lock(a0, a1); }
	public void lock(String a0, Object a1, LockMode a2) throws HibernateException { session.lock(a0, a1, a2); }
	public Object merge(Object a0) throws HibernateException { return session.merge(a0); }
	public Object merge(String a0, Object a1) throws HibernateException { return session.merge(a0, a1); }
	public void persist(Object a0) throws HibernateException { session.persist(a0); }
	public void persist(String a0, Object a1) throws HibernateException { session.persist(a0, a1); }
	public void reconnect() throws HibernateException { session.reconnect(); }
	public void reconnect(java.sql.Connection a0) throws HibernateException { session.reconnect(a0); }
	public void refresh(Object a0) throws HibernateException { session.refresh(a0); }
	public void refresh(Object a0, LockMode a1) throws HibernateException { session.refresh(a0, a1); }
	public void replicate(Object a0, org.hibernate.ReplicationMode a1) throws HibernateException { session.replicate(a0, a1); }
	public void replicate(String a0, Object a1, org.hibernate.ReplicationMode a2) throws HibernateException { session.replicate(a0, a1, a2); }
	/**
	 * Writes such as save, saveOrUpdate and update pass straight through; only createQuery,
	 * createCriteria, get and load by id reach the collector.
	 */
	public Serializable save(Object a0) throws HibernateException { return session.save(a0); }
	public void save(Object a0, Serializable a1) throws HibernateException { session.save(a0, a1); }
	public Serializable save(String a0, Object a1) throws HibernateException { return session.save(a0, a1); }
	public void save(String a0, Object a1, Serializable a2) throws HibernateException { session.save(a0, a1, a2); }
	public void saveOrUpdate(Object a0) throws HibernateException { session.saveOrUpdate(a0); }
	public void saveOrUpdate(String a0, Object a1) throws HibernateException { session.saveOrUpdate(a0, a1); }
	public Object saveOrUpdateCopy(Object a0) throws HibernateException { return session.saveOrUpdateCopy(a0); }
	public Object saveOrUpdateCopy(Object a0, Serializable a1) throws HibernateException { return session.saveOrUpdateCopy(a0, a1); }
	public Object saveOrUpdateCopy(String a0, Object a1) throws HibernateException { return session.saveOrUpdateCopy(a0, a1); }
	public Object saveOrUpdateCopy(String a0, Object a1, Serializable a2) throws HibernateException { return session.saveOrUpdateCopy(a0, a1, a2); }
	public org.hibernate.ScrollableResults scroll(String a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.scroll(a0, a1); }
	public org.hibernate.ScrollableResults scroll(org.hibernate.engine.query.sql.NativeSQLQuerySpecification a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.scroll(a0, a1); }
	public org.hibernate.ScrollableResults scroll(org.hibernate.impl.CriteriaImpl a0, org.hibernate.ScrollMode a1) { return session.scroll(a0, a1); }
	public org.hibernate.ScrollableResults scrollCustomQuery(org.hibernate.loader.custom.CustomQuery a0, org.hibernate.engine.QueryParameters a1) throws HibernateException { return session.scrollCustomQuery(a0, a1); }
	public void setAutoClear(boolean a0) { session.setAutoClear(a0); }
	public void setCacheMode(org.hibernate.CacheMode a0) { session.setCacheMode(a0); }
	public void setFetchProfile(String a0) { session.setFetchProfile(a0); }
	public void setFlushMode(org.hibernate.FlushMode a0) { session.setFlushMode(a0); }
	public void setReadOnly(Object a0, boolean a1) { session.setReadOnly(a0, a1); }
	public void update(Object a0) throws HibernateException { session.update(a0); }
	public void update(Object a0, Serializable a1) throws HibernateException { session.update(a0, a1); }
	public void update(String a0, Object a1) throws HibernateException { session.update(a0, a1); }
	public void update(String a0, Object a1, Serializable a2) throws HibernateException { session.update(a0, a1, a2); }
}
