package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.collection.AbstractPersistentCollection;
import org.hibernate.event.InitializeCollectionEvent;
import org.hibernate.event.InitializeCollectionEventListener;
import org.hibernate.impl.SessionFactoryImpl;

/**
 * MonitorInitializeCollxn triggers when a collection within an entity is lazy loaded after the original entity is
 * loaded.  This does not trigger if you mark the collection as nonlazy in your hbm.xml or @annotation
 *    hbm.xml bar.hbm.xml ie. <set name="fooSet" lazy=false>
 *    annotation @collectionx(fetch = FetchMode.Join)
 *
 */
public class MonitorInitializeCollxn implements InitializeCollectionEventListener {

	/**
	 * Runs after Hibernate lazily initializes a collection. The session factory must be a
	 * SessionFactoryImpl whose batcher factory is a MonitorBatchFactory, or the casts throw
	 * ClassCastException. Nothing happens unless monitor mode is on.
	 */
	@Override
	public void onInitializeCollection(InitializeCollectionEvent event) throws HibernateException {
	    
	    // If not in monitor mode exit.
        AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) event.getSession().getSessionFactory()).getBatcherFactory()).
        		getAutoTuneSettings();
        if (!autoTuneSettings.isMonitorModeOn())
            return;
		
		// The collection cast is never used afterwards, but it still throws if the event's
		// collection is not an AbstractPersistentCollection.
		AbstractPersistentCollection  abstractPersistentCollxn = (AbstractPersistentCollection) event.getCollection();
		
		// The owner entity name is recorded against this session on the shared collector, so later
		// statements are tied to that parent.
		Session s = ((Session) event.getSession());
	    // Get the singleton object and set the main parent
        QueryCollectorImpl.getQueryCollectorImpl().setMainParent(s,event.getAffectedOwnerEntityName());					
	}
	
}
