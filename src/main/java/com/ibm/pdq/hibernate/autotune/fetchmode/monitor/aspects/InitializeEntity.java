package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.aspects;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;

import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.StatelessSessionImpl;
import org.hibernate.jdbc.BatcherFactory;

/**
 * Tracks entity initialization for monitoring.
 * 
 * <code>
 * arg0: SessionImplementor (the session in which the entity is initialized)
 * <p>
 * arg1: entity (represents the Initialized Entity)
 * </code>
 * <p>
 * When monitor mode is on, the initializing entity's class name (or null) is set as the
 * main parent of the session through QueryCollectorImpl.setMainParent().<p>
 */
public class InitializeEntity {

	public static void InstrumentInitializeEntity(
			SessionImplementor sessionImpl, Object entity) {
		// Stateless sessions are skipped before the cast to Session, which they do not implement.
		if (sessionImpl instanceof StatelessSessionImpl) {
			return;
		}

		// Assumes the session factory is a SessionFactoryImpl; another implementation fails this
		// cast.
		Session session = (Session) sessionImpl;
		BatcherFactory batcherF = ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory();
		// Only factories built with the monitoring batcher factory carry AutoTuneSettings.
		if (!(batcherF instanceof MonitorBatchFactory)) {
			return;
		}

		// Computed before the mode check; an anonymous class gives a null canonical name.
		String initializingEntity = entity.getClass().getCanonicalName();

		// Checking AutoTune Mode ---start
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) batcherF)
				.getAutoTuneSettings();
		if (!autoTuneSettings.isMonitorModeOn()) {
			return;
		}
		// Checking AutoTune Mode ---end

		QueryCollectorImpl.getQueryCollectorImpl().setMainParent(session,
				initializingEntity);
	}

	/**
	 * Variant without an entity: it clears the session's main parent by setting it to null.
	 */
	public static void InstrumentInitializeEntity(
			SessionImplementor sessionImpl) {
		if (sessionImpl instanceof StatelessSessionImpl) {
			return;
		}

		Session session = (Session) sessionImpl;
		BatcherFactory batcherF = ((SessionFactoryImpl) session
				.getSessionFactory()).getBatcherFactory();
		if (!(batcherF instanceof MonitorBatchFactory)) {
			return;
		}
		AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) batcherF)
				.getAutoTuneSettings();
		if (!autoTuneSettings.isMonitorModeOn()) {
			return;
		}

		QueryCollectorImpl.getQueryCollectorImpl().setMainParent(session, null);

	}
}
