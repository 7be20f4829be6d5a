package com.ibm.pdq.hibernate3;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.async.AsyncQueueMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSFCloseTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;

/**
 * The session factory handed to the application while monitoring or tuning is on. Every session
 * it opens is registered with the monitor and the tuner, keyed by the stack trace of the code
 * that opened it, and comes back wrapped in a PDQSessionImpl. Closing the factory queues the
 * monitor's close task, which writes the monitor's record.
 */
@SuppressWarnings("rawtypes")
public class PDQSessionFactoryImpl implements SessionFactory {

	private static final long serialVersionUID = 1L;

	private SessionFactoryImpl sf;

	public PDQSessionFactoryImpl(SessionFactoryImpl sf) {
		this.sf = sf;
	}

	/**
	 * One frame after the other, separated by ";" with no white space, so that the text reads
	 * back unchanged from the monitor's and the analyzer's XML, where it is the session key.
	 * Angle brackets, as in "<init>", become parentheses for the same reason.
	 */
	public static String getStackTraceAsString(StackTraceElement[] stackTrace) {
		// Example: frames x.Y.<init>(Y.java:5) and x.Z.run(Z.java:9) give
		// "x.Y.(init)(Y.java:5);x.Z.run(Z.java:9". An empty array gives "".
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < stackTrace.length; i++) {
			if (i > 0) {
				buf.append(';');
			}
			buf.append(stackTrace[i].toString().replace('<', '(').replace('>', ')'));
		}
		return buf.toString();
	}

	/**
	 * Same registration as PDQEntityManagerFactoryImpl does for an entity manager's session.
	 */
	private Session wrap(Session session) {
		// Assumes the wrapped factory opens SessionImpl instances; any other session type fails
		// here with ClassCastException.
		SessionImpl sessImpl = (SessionImpl) session;
		QueryCollectorImpl.getQueryCollectorImpl().onOpenSession(sessImpl);
		// The trace is taken inside wrap, so it includes the frames of this class and of the
		// openSession overload used. Moving or renaming these methods changes every session key.
		String sessStackTrace = getStackTraceAsString(Thread.currentThread().getStackTrace());
		// The wrapped factory's batcher factory must be a MonitorBatchFactory, or this cast fails.
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) sf.getBatcherFactory()).getAutoTuneSettings();
		// While isLogFirstOrmQuery is true, the session is registered only with the query
		// collector. The tuner and the batcher do not get it.
		if (!autoTuneSettings.isLogFirstOrmQuery()) {
			if (autoTuneSettings.getTuneMode() == 1) {
				Tuner.getTuner().onOpenSession(sessImpl, sessStackTrace);
			}
			// The batcher receives the session when either mode is 1; the cast requires its
			// batcher to be a MonitorBatcher.
			if (autoTuneSettings.getMonitorMode() == 1 || autoTuneSettings.getTuneMode() == 1) {
				((MonitorBatcher) sessImpl.getBatcher()).setSession(sessImpl, sessStackTrace);
			}
		}
		return new PDQSessionImpl(sessImpl);
	}

	public Session openSession() throws HibernateException {
		return wrap(sf.openSession());
	}

	public Session openSession(java.sql.Connection connection) {
		return wrap(sf.openSession(connection));
	}

	public Session openSession(java.sql.Connection connection, org.hibernate.Interceptor interceptor) {
		return wrap(sf.openSession(connection, interceptor));
	}

	public Session openSession(org.hibernate.Interceptor interceptor) throws HibernateException {
		return wrap(sf.openSession(interceptor));
	}

	public void close() throws HibernateException {
		// The close task is queued before sf.close, so it is queued even if closing throws.
		AsyncQueueMgr.getAsyncQueueMgr().addTask(new MonitorSFCloseTask(sf));
		sf.close();
	}

	public void evict(Class a0) throws HibernateException { sf.evict(a0); }
	public void evict(Class a0, java.io.Serializable a1) throws HibernateException { sf.evict(a0, a1); }
	public void evictCollection(String a0) throws HibernateException { sf.evictCollection(a0); }
	public void evictCollection(String a0, java.io.Serializable a1) throws HibernateException { sf.evictCollection(a0, a1); }
	public void evictEntity(String a0) throws HibernateException { sf.evictEntity(a0); }
	public void evictEntity(String a0, java.io.Serializable a1) throws HibernateException { sf.evictEntity(a0, a1); }
	public void evictQueries() throws HibernateException { sf.evictQueries(); }
	public void evictQueries(String a0) throws HibernateException { sf.evictQueries(a0); }
	public java.util.Map getAllClassMetadata() throws HibernateException { return sf.getAllClassMetadata(); }
	public java.util.Map getAllCollectionMetadata() throws HibernateException { return sf.getAllCollectionMetadata(); }
	public org.hibernate.metadata.ClassMetadata getClassMetadata(Class a0) throws HibernateException { return sf.getClassMetadata(a0); }
	public org.hibernate.metadata.ClassMetadata getClassMetadata(String a0) throws HibernateException { return sf.getClassMetadata(a0); }
	public org.hibernate.metadata.CollectionMetadata getCollectionMetadata(String a0) throws HibernateException { return sf.getCollectionMetadata(a0); }
	/**
	 * The current session and stateless sessions come straight from the wrapped factory. They are
	 * not wrapped or registered.
	 */
	public Session getCurrentSession() throws HibernateException { return sf.getCurrentSession(); }
	public java.util.Set getDefinedFilterNames() { return sf.getDefinedFilterNames(); }
	public org.hibernate.engine.FilterDefinition getFilterDefinition(String a0) throws HibernateException { return sf.getFilterDefinition(a0); }
	public javax.naming.Reference getReference() throws javax.naming.NamingException { return sf.getReference(); }
	public org.hibernate.stat.Statistics getStatistics() { return sf.getStatistics(); }
	public boolean isClosed() { return sf.isClosed(); }
	public org.hibernate.StatelessSession openStatelessSession() { return sf.openStatelessSession(); }
	public org.hibernate.StatelessSession openStatelessSession(java.sql.Connection a0) { return sf.openStatelessSession(a0); }
}
