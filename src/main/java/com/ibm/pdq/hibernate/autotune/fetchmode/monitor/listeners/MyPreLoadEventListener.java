package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.enhancer.Entity;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.lang.ref.WeakReference;

import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.PreLoadEvent;
import org.hibernate.event.PreLoadEventListener;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;

/**
 * <p>MyPreLoadEventListener always triggers before we load
 * a new entity.  The goal is to relate the loaded entity to the 
 * session that is loading it.
 *
 */
public class MyPreLoadEventListener implements PreLoadEventListener 
{   
    /**
     * This is one logger shared by every instance, used when injection fails.
     */
    private static final Logger logger = LoggerFactoryImpl.getLogger();
    
	/**
	 * Before we start populating the entity make sure
	 * we inject this entity with the session variable and session factory.
	 */
	@Override
	public void onPreLoad(PreLoadEvent event) 
	{      
        // Get the AutoTuneSettings from the batcherFactory associated with this session factory
        AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) event.getSession()
                .getSessionFactory()).getBatcherFactory()).getAutoTuneSettings();

        // If  Monitor not ON then skip
        if ((autoTuneSettings.getMonitorMode() != 1 ) ){
            // Monitor mode is on only when the value equals 1; in every other mode, logging and
            // the entity are left alone.
            return;
        }
		// Turn off logging since we will be using internal select against DB2 to 
		// pull in actual data.
		((MonitorBatcher) ((SessionImplementor) event.getSession()).getBatcher()).setLogState(false);
		// The logging has to be switched off before injection, because the matching post-load
		// listener turns it back on afterwards.
		Object e = event.getEntity();
	    setInjectedVars(e, event, autoTuneSettings);		
	}
	/**
	 * Simply Sets an entity's session, session hashcode and session factory vars, so we can later
	 * relate the loaded entity to the session loading it.
	 * 
	 * @param e	Our entity.
	 * @param event PreLoadEvent
	 */
    private void setInjectedVars(Object e, PreLoadEvent event, AutoTuneSettings autoTuneSettings) {
        // A non-enhanced entity fails the Entity cast with ClassCastException, and the catch then
        // turns monitoring off for these shared settings.
        try {
            Entity abstractEntity = (Entity) e; 
            Session s = event.getSession();
            // Weak references keep the entity from holding the session and factory alive after
            // they close.
            abstractEntity._setSessionWeakRef(new WeakReference<>(s)); 
            // The hash code is kept as a plain value, so the session can still be identified after
            // the weak reference is cleared.
            abstractEntity._setSessionHashCode(new Integer(event.getSession().hashCode()));
            abstractEntity._setSFWeakRef(new WeakReference<>(s.getSessionFactory()));
         } catch (Exception ex) {
             logger.warn("MONITOR mode ON but entities are not enhanced.... Program will run in NONE MODE");
             autoTuneSettings.turnOffMonitor();
         }      
    }
  
}
