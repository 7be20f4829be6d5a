package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;

import org.hibernate.Session;
import org.hibernate.engine.EntityKey;
import org.hibernate.event.LoadEvent;
import org.hibernate.event.LoadEventListener;
import org.hibernate.event.def.DefaultLoadEventListener;
import org.hibernate.persister.entity.EntityPersister;

/** 
 *
 * Our version of the DefaultLoadEventListener.
 *
 *
 */

public class MyDefaultLoadEventListener extends DefaultLoadEventListener{
	
	/**
	 * Overriding the method we want to intercept.
	 * We are calling back to the parent.
	 */
	@Override
	protected Object loadFromDatasource(LoadEvent event, EntityPersister persister, EntityKey keyToLoad, LoadEventListener.LoadType options) 
	{
	    // Both branches hand off to the parent loader; the only difference is which persister gets
	    // used.
	    Session sess = event.getSession();
	    if(!AutoTuneSettings.isOptimizeModeOn(sess)){
	        // Outside optimize mode the persister Hibernate chose is passed through unchanged.
	        return (super.loadFromDatasource(event, persister, keyToLoad, options)); // No need to continue on.  Return now.
	    }else{
	    	// Load with the tuned persister for this entity/sess.
	    	EntityPersister tunedPersister = Tuner.getTuner().getSessionTunedEntityPersister(sess, keyToLoad.getEntityName());
	    	// The tuned persister for this session and entity replaces the one passed in, so the
	    	// tuned fetch plan drives the datasource load.
	    	return (super.loadFromDatasource(event, tunedPersister, keyToLoad, options));
	    }
	}
}
