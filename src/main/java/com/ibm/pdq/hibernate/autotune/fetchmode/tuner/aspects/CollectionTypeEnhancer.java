/*
 * Looks up a tuned collection persister for a collection type's role within the current session.
 * It returns null whenever no tuned persister applies, so the caller can keep its usual one. The
 * checks run in order: stateless sessions are skipped, and the factory's batcher factory must be a
 * MonitorBatchFactory with optimize mode on. The session's MonitorBatcher stack-trace key must
 * then map to an SFImplHandler registered with Tuner.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;

import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;
import org.hibernate.impl.StatelessSessionImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.type.CollectionType;
import org.slf4j.Logger;

public class CollectionTypeEnhancer {
    private static final Logger logger = LoggerFactoryImpl.getLogger();
    
    
    public static CollectionPersister instrumentGetPersister(CollectionType collectionType, SessionImplementor session) {
        

        if (session instanceof StatelessSessionImpl) {
            return null;
        }
        // Any non-stateless session is assumed to be a Session whose factory is a
        // SessionFactoryImpl.
        Session sess=(Session)session;
        BatcherFactory batcherFactory = ((SessionFactoryImpl)sess.getSessionFactory()).getBatcherFactory();
        if (! (batcherFactory instanceof MonitorBatchFactory)) {
            return null;
        }

        AutoTuneSettings autoTuneSettings=((MonitorBatchFactory)batcherFactory).getAutoTuneSettings();
        if (!autoTuneSettings.isOptimizeModeOn()) {
            return null;
        }
        // Assumes a SessionImpl whose batcher is a MonitorBatcher; its stack-trace string is the
        // key under which Tuner stores the session's SFImplHandler.
        MonitorBatcher mb=(MonitorBatcher)((SessionImpl)sess).getBatcher();
        String sessionKey=mb.getSessStackTrace();
        SFImplHandler handler=Tuner.getTuner().getSFImplHandler(sessionKey);
        if (handler == null) {
            logger.warn ("No collectionTunedPersister for session"+sess);
            return null;
        }
        // SFImplHandler returns its tuned persister for the role if one was added and otherwise
        // falls back to the wrapped factory's persister.
        return handler.getCollectionPersister(collectionType.getRole());
    }

}
