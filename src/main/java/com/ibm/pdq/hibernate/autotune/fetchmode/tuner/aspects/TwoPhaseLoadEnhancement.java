/*
 * Chooses the entity persister to use after hydration: the session's tuned persister for the same
 * entity name when Tuner has one, otherwise the persister passed in. Stateless sessions, factories
 * without a MonitorBatchFactory, and optimize mode off all return the input unchanged.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;

import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.StatelessSessionImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.persister.entity.EntityPersister;

public class TwoPhaseLoadEnhancement {
    
    public static EntityPersister instrumentPostHydrate(SessionImplementor sessionImpl, EntityPersister entityPersister) {
        
        if (sessionImpl instanceof StatelessSessionImpl) {
            return entityPersister;
        }
        // Any non-stateless session is assumed to be a Session whose factory is a
        // SessionFactoryImpl.
        Session session = (Session)sessionImpl;
        

        BatcherFactory batcherFactory = ((SessionFactoryImpl)session.getSessionFactory()).getBatcherFactory();
      
        if (! (batcherFactory instanceof MonitorBatchFactory)) {
            return entityPersister;
        }

        AutoTuneSettings autoTuneSettings=((MonitorBatchFactory)((SessionFactoryImpl)session.getSessionFactory()).getBatcherFactory()).getAutoTuneSettings(); 
        if (!autoTuneSettings.isOptimizeModeOn()) {
            return entityPersister;
        }
        
        // Looked up by session and entity name; a null result keeps the original persister, so
        // callers always get the tuned or the original one.
        EntityPersister tunedPersister = Tuner.getTuner().getSessionTunedEntityPersister(session, entityPersister.getEntityName());
        if (tunedPersister != null) {
            entityPersister =tunedPersister;
        }
       return entityPersister;
    }
}
