/*
 * Wraps a JPA EntityManagerFactory so that each EntityManager it creates is registered with the
 * autotune monitor or tuner, then handed back inside a PDQEntityManagerImpl. Both
 * createEntityManager methods run processEntityManager before wrapping. That step needs the
 * delegate's managers to be Hibernate ones whose session is a PDQSessionImpl and whose factory's
 * batcher factory is a MonitorBatchFactory; otherwise a cast throws ClassCastException. close
 * queues a monitoring task for the session factory and then closes the delegate.
 */
package com.ibm.pdq.hibernate3.ejb;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.async.AsyncQueueMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSFCloseTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;
import com.ibm.pdq.hibernate3.PDQSessionFactoryImpl;
import com.ibm.pdq.hibernate3.PDQSessionImpl;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.ejb.HibernateEntityManager;
import org.hibernate.ejb.HibernateEntityManagerFactory;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;

public class PDQEntityManagerFactoryImpl implements EntityManagerFactory {

	private EntityManagerFactory entityManagerFactory;

	public EntityManagerFactory getEntityManagerFactory() {
		return entityManagerFactory;
	}

	public PDQEntityManagerFactoryImpl(EntityManagerFactory entityManagerFactory) {
		this.entityManagerFactory = entityManagerFactory;
	}

	@Override
	public void close() {
		
		 // The session factory is fetched before the delegate is closed, and the close task is
		 // only queued, not run on this thread.
		 HibernateEntityManagerFactory hemf = (HibernateEntityManagerFactory)entityManagerFactory; 
		 SessionFactory sessionFactory = hemf.getSessionFactory(); 
		 //call the monitoring close task
         AsyncQueueMgr.getAsyncQueueMgr().addTask(new MonitorSFCloseTask(sessionFactory));

		entityManagerFactory.close();
	}

	@Override
	public EntityManager createEntityManager() {
		// Registration happens on the raw manager before wrapping, so the wrapper never sees an
		// unregistered session.
		EntityManager entityManager = entityManagerFactory.createEntityManager();
		processEntityManager(entityManager);
		
		PDQEntityManagerImpl pdqEntityManagerImpl = new PDQEntityManagerImpl(entityManager);
		return pdqEntityManagerImpl;
	}

	@Override
	public EntityManager createEntityManager(Map map) {
		EntityManager entityManager = entityManagerFactory.createEntityManager(map);
		processEntityManager(entityManager);
		
		PDQEntityManagerImpl pdqEntityManagerImpl = new PDQEntityManagerImpl(entityManager);
		return pdqEntityManagerImpl;
	}

	/**
	 * Unwraps the PDQSessionImpl to the underlying SessionImpl and marks the wrapper as owned by
	 * an entity manager. It then records the caller's stack trace as a string, which is passed to
	 * the batcher and tuner, and chooses what to do from the AutoTuneSettings held by the batcher
	 * factory.
	 */
	private void processEntityManager(EntityManager entityManager) {
		HibernateEntityManager hem = (HibernateEntityManager) entityManager;
		Session session = hem.getSession();
		SessionImpl sessImpl = (SessionImpl) ((PDQSessionImpl) session).getSession();
		((PDQSessionImpl) session).setOfEntityManager(true);
		
		String sessStackTrace = PDQSessionFactoryImpl.getStackTraceAsString(Thread.currentThread().getStackTrace());
		
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl)sessImpl.getSessionFactory()).getBatcherFactory()).getAutoTuneSettings();
		// Monitor-only mode (monitor 1, tune 0) binds the batcher to the session unless
		// first-ORM-query logging is on.
		if (autoTuneSettings.getMonitorMode() == 1 && autoTuneSettings.getTuneMode() == 0 && !autoTuneSettings.isLogFirstOrmQuery()) {
            ((MonitorBatcher) sessImpl.getBatcher()).setSession(sessImpl, sessStackTrace);
		}
		// Example: with monitor 1, tune 1 and logFirstOrmQuery false, the test above fails, so
		// only this branch runs. The tuner is told of the open session and the batcher is bound
		// once; with logFirstOrmQuery true, only the binding happens.
		if(autoTuneSettings.getTuneMode() == 1) {
            if(!autoTuneSettings.isLogFirstOrmQuery()) {
                Tuner.getTuner().onOpenSession(sessImpl, sessStackTrace);
            }
	        ((MonitorBatcher) sessImpl.getBatcher()).setSession(sessImpl, sessStackTrace);
		}
	}

	@Override
	public boolean isOpen() {
		return entityManagerFactory.isOpen();
	}
}
