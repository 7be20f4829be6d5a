package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.lang.reflect.Field;

import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;

/** 
 * <p>MyPostInsertEventListener always triggers after we
 * insert an entity instance (ie. doing a flush).
 *
 *
*/
public class MyPostInsertEventListener implements PostInsertEventListener {
	
    /**
     * This is one logger shared by every instance, used when reflective injection fails.
     */
    private static final Logger logger = LoggerFactoryImpl.getLogger();
	
	/**
	 * Only checks whether monitor mode is on.
	 *  
	 */
    @Override
    public void onPostInsert(PostInsertEvent postInsertEvent) {
        
      
        // determine if we are in monitor mode or not.
        AutoTuneSettings autoTuneSettings = ((MonitorBatchFactory) ((SessionFactoryImpl) postInsertEvent
                .getSession().getSessionFactory()).getBatcherFactory()).getAutoTuneSettings();
        // If not in monitor mode skip
        if ((autoTuneSettings.getMonitorMode() != 1)) {
            // Monitor mode is on when the value equals 1. Even when it is on, this method does
            // nothing further, because the setters below are never called from it.
            return;
        }
    }
    
    /**
     *  Set the primaryKey value field in our entity.
     *  
     * @param entityInstance
     * @param postInsertEvent
     * @param autoTuneSettings 
     */
    private void setPrimaryKeyValue(Object entityInstance, PostInsertEvent postInsertEvent, AutoTuneSettings autoTuneSettings) {
        // This expects an enhanced entity that declares a "primaryKey" field on its own class;
        // inherited fields are not found by getDeclaredField.
        Class clazz = entityInstance.getClass();
        Field primaryKeyValueField = null;
        try {
            primaryKeyValueField = clazz.getDeclaredField("primaryKey");
        }catch(Exception e){
            // A missing field switches monitoring off for everyone sharing these settings, not
            // just for this entity.
            logger.warn("MONITOR mode ON but entities are not enhanced.... Program will run in NONE MODE");
            autoTuneSettings.turnOffMonitor();
        }
        try {
            // If MONITOR ON then set the primary key value else it wont matter.
            if(autoTuneSettings.getMonitorMode() != 1 ){
                return;
            }
            // At this point we expect the field to be there.  Otherwise we have a bad scenario.
            primaryKeyValueField.set(entityInstance, postInsertEvent.getId());    
        } catch (Exception ex) {
            // Failures such as a non-accessible field are only logged; they do not reach
            // Hibernate.
            logger.error(ex.getMessage(),ex);
        }
    }
    
     /**
      * Does the same as setPrimaryKeyValue, but stores the session in the entity's declared
      * "session" field.
      */
     public void setSessionValue(Object entityInstance, PostInsertEvent postInsertEvent, AutoTuneSettings autoTuneSettings ) {
         Class clazz = entityInstance.getClass();
         Field sessionValueField = null;
         try {
             sessionValueField = clazz.getDeclaredField("session");
         } catch (Exception e) {
             logger.warn("MONITOR mode ON but entities are not enhanced.... Program will run in NONE MODE");
             // Turning monitor mode off here makes the check below return before a null field can
             // be used.
             autoTuneSettings.turnOffMonitor();
         }
         try {
             // If MONITOR ON then set the session value else it wont matter.
             if (autoTuneSettings.getMonitorMode() != 1) {
                 return;
             }
             sessionValueField.set(entityInstance, postInsertEvent.getSession());
         } catch (Exception ex) {
             logger.error(ex.getMessage(),ex);
         }

     }
    }
