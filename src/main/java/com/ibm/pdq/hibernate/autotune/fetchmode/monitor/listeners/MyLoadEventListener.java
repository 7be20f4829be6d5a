package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.event.LoadEvent;
import org.hibernate.event.LoadEventListener;
import org.hibernate.persister.entity.EntityPersister;

/** 
 *
 * Our version of the LoadEventListener MyLoadEventListener
 *
 *
 */

public class MyLoadEventListener implements LoadEventListener {
	
	/**
	 * Runs on every load, but outside optimize mode it returns at once without doing anything.
	 */
	@Override
	public void onLoad(LoadEvent event, LoadType loadType) throws HibernateException {
	    Session session = event.getSession();
	    if(!AutoTuneSettings.isOptimizeModeOn(session)){
	        return; // No need to set anything if we are not optimizing.
	    }
	    
	    // Look up the persister, then the tuned one for this session
        SessionFactoryImplementor sf = event.getSession().getFactory();
        // Both lookups only assign a local variable that is never read, so they change nothing
        // about the load.
        EntityPersister entityPersister = sf.getEntityPersister(event.getEntityClassName());
        // This replaces the factory persister in the local variable with the session's tuned one.
        entityPersister = Tuner.getTuner().getSessionTunedEntityPersister(session, event.getEntityClassName());
	}

}
