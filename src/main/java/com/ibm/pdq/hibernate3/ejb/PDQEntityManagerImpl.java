/*
 * Wraps an EntityManager so that entity lookups and query results pass through QueryCollectorImpl,
 * and closing reports the session to the monitor and tuner. Most operations delegate unchanged.
 * The query-creating methods return a PDQQueryImpl tied to the underlying Hibernate session from
 * getSession. That requires the delegate to be an EntityManagerImpl whose session is a
 * PDQSessionImpl. JPQL and named queries may have their text replaced by the collector before they
 * are compiled.
 */
package com.ibm.pdq.hibernate3.ejb;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.async.AsyncQueueMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSessionTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;
import com.ibm.pdq.hibernate3.PDQSessionImpl;

import java.lang.reflect.Field;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.Query;

import org.hibernate.Session;
import org.hibernate.ejb.EntityManagerImpl;
import org.hibernate.ejb.HibernateEntityManager;
import org.hibernate.ejb.TransactionImpl;
import org.hibernate.impl.SessionFactoryImpl;

public class PDQEntityManagerImpl implements EntityManager {

	private EntityManager entityManager = null;

	public PDQEntityManagerImpl(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	@Override
	public void clear() {
		entityManager.clear();
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	@Override
	public void close() {

		// Monitor and tuner notifications run before the session is closed, so they still receive
		// a live session.
		HibernateEntityManager hem = (HibernateEntityManager) entityManager;
		Session session = hem.getSession();
		
		SessionFactoryImpl sf = (SessionFactoryImpl) session.getSessionFactory();
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) (sf.getBatcherFactory())).getAutoTuneSettings();
		// In monitor mode the PDQSessionImpl is unwrapped first. The queued task gets the inner
		// session's hash code, the factory, and whatever the collector returns from
		// onSessionClose. The tuner is told as well only when tune mode is also 1.
		if (autoTuneSettings.getMonitorMode() == 1) {
			session = ((PDQSessionImpl) session).getSession();
			// call the monitoring close method
			AsyncQueueMgr.getAsyncQueueMgr().addTask(new MonitorSessionTask(session.hashCode(), sf, QueryCollectorImpl.getQueryCollectorImpl().onSessionClose(session)));
			if (autoTuneSettings.getTuneMode() == 1)
				Tuner.getTuner().onCloseSession(session);
		} else if (autoTuneSettings.getTuneMode() == 1) {
			// call the tune close method
			Tuner.getTuner().onCloseSession(((PDQSessionImpl) session).getSession());
		}
		
		((EntityManagerImpl) entityManager).getSession().close();
	}

	@Override
	public boolean contains(Object entity) {
		return entityManager.contains(entity);
	}

	@Override
	public Query createNamedQuery(String queryName) {
		Session session = getSession();
		Query query = null;
		// The collector returns a query string for the name. If it equals the name ignoring case,
		// the named query is used as defined. Otherwise the returned string is compiled as a fresh
		// query. Example: "Order.findAll" returned unchanged takes the first branch.
		String queryString = QueryCollectorImpl.getQueryCollectorImpl().createQuery(queryName, session);
		if (queryString.equalsIgnoreCase(queryName)) {
			query = entityManager.createNamedQuery(queryName);
			
		} else {
			query = entityManager.createQuery(queryString);
		}
		PDQQueryImpl pdqQueryImpl = new PDQQueryImpl(query, session);
		// The wrapper is stored under the original query name, not under any rewritten text.
		QueryCollectorImpl.getQueryCollectorImpl().saveNamedQuery(queryName, pdqQueryImpl, session);
		return pdqQueryImpl;
	}

	@Override
	public Query createNativeQuery(String sqlString) {
		// Native SQL is not rewritten by the collector, but it is still wrapped so that results go
		// through processOrmQuery.
		Query query = entityManager.createNativeQuery(sqlString);
		Session session = getSession();
		PDQQueryImpl pdqQueryImpl = new PDQQueryImpl(query, session);
		return pdqQueryImpl;
	}

	@Override
	public Query createNativeQuery(String sqlString, @SuppressWarnings("rawtypes") Class resultClass) {
		Query query = entityManager.createNativeQuery(sqlString, resultClass);
		Session session = getSession();
		PDQQueryImpl pdqQueryImpl = new PDQQueryImpl(query, session);
		return pdqQueryImpl;
	}

	@Override
	public Query createNativeQuery(String sqlString, String resultSetMapping) {
		Query query = entityManager.createNativeQuery(sqlString, resultSetMapping);
		Session session = getSession();
		PDQQueryImpl pdqQueryImpl = new PDQQueryImpl(query, session);
		return pdqQueryImpl;
	}

	@Override
	public Query createQuery(String queryString) {
		Session session = getSession();
		// The JPQL text may be replaced by the collector before the delegate compiles it.
		queryString = QueryCollectorImpl.getQueryCollectorImpl().createQuery(queryString, session);
		Query query = entityManager.createQuery(queryString);
		PDQQueryImpl pdqQueryImpl = new PDQQueryImpl(query, session);
		return pdqQueryImpl;
	}

	@Override
	public <T> T find(Class<T> entityClass, Object primaryKey) {
		// The lookup itself is delegated to the collector, which gets the inner manager, this
		// label, the class and the key, and returns the entity.
		String queryType = "Find Query - ";
		T retObj = QueryCollectorImpl.getQueryCollectorImpl().processOrmQuery(entityManager, queryType, entityClass, primaryKey);
		return retObj;
	}

	@Override
	public void flush() {
		entityManager.flush();
	}

	@Override
	public Object getDelegate() {
		return entityManager.getDelegate();
	}

	@Override
	public FlushModeType getFlushMode() {
		return entityManager.getFlushMode();
	}

	@Override
	public <T> T getReference(Class<T> entityClass, Object primaryKey) {
		// Same path as find, differing only in the label handed to the collector.
		String queryType = "GetReference Query - ";
		T retObj = QueryCollectorImpl.getQueryCollectorImpl().processOrmQuery(entityManager, queryType, entityClass, primaryKey);
		return retObj;
	}

	@Override
	public EntityTransaction getTransaction() {
		EntityTransaction tx = entityManager.getTransaction();
		
		
		// Any reflection failure is printed and swallowed, including a transaction that is not a
		// TransactionImpl. The delegate's transaction is returned in every case.
		try {
			Field f = TransactionImpl.class.getDeclaredField ("entityManager");
			
			f.setAccessible(true);

			EntityManager em = (EntityManager)f.get(tx);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		
		return tx;
	}

	@Override
	public boolean isOpen() {
		return entityManager.isOpen();
	}

	@Override
	public void joinTransaction() {
		entityManager.joinTransaction();

	}

	@Override
	public void lock(Object entity, LockModeType lockMode) {
		entityManager.lock(entity, lockMode);

	}

	@Override
	public <T> T merge(T entity) {
		return entityManager.merge(entity);
	}

	@Override
	public void persist(Object entity) {
		entityManager.persist(entity);

	}

	@Override
	public void refresh(Object entity) {
		entityManager.refresh(entity);

	}

	@Override
	public void remove(Object entity) {
		entityManager.remove(entity);

	}

	@Override
	public void setFlushMode(FlushModeType flushMode) {
		entityManager.setFlushMode(flushMode);
	}

	public Session getSession() {
		// Unwraps twice: EntityManagerImpl to its PDQSessionImpl, then to the Hibernate session
		// inside it.
		EntityManagerImpl entityManagerImpl = (EntityManagerImpl) entityManager;
		Session session = ((PDQSessionImpl) entityManagerImpl.getSession()).getSession();
		return session;
	}

}
