/*
 * Swaps the entity metamodel held by a Hibernate entity persister for the metamodel of another
 * loadable persister, by reflection on the private entityMetamodel field. instrumentHydrate
 * decides whether to swap. It swaps at once when the persister's factory is an SFImplHandler.
 * Otherwise it swaps only when the factory's batcher factory is a MonitorBatchFactory whose
 * settings have optimize mode on. The reflective Field is resolved once in the static initializer
 * and shared by every call.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;

import java.lang.reflect.Field;

import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.Loadable;
import org.hibernate.tuple.entity.EntityMetamodel;

public class AbstractEntityPersisterEnhancer {

    /**
     * Resolved once by the static block below; it stays null if the lookup fails.
     */
    private static Field entityMetaModel=null;
    
    static {
        try {
            entityMetaModel=AbstractEntityPersister.class.getDeclaredField("entityMetamodel");
            // Lets the get and set calls in changeEntityMetaModel reach the field whatever its
            // declared access.
            entityMetaModel.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    
    public static void instrumentHydrate (Loadable loadable, AbstractEntityPersister aep) {
       
        SessionFactoryImplementor sessionFactory=aep.getFactory();
        // A factory that is already an SFImplHandler skips the batcher-factory and settings checks
        // below.
        if (sessionFactory instanceof SFImplHandler) {
            changeEntityMetaModel(loadable, aep);
            return;
        }

        // Any factory that is not an SFImplHandler is cast to SessionFactoryImpl, so another
        // implementation would throw ClassCastException here.
        SessionFactoryImpl sessionFactoryImpl=(SessionFactoryImpl)sessionFactory;
        BatcherFactory batcherFactory=sessionFactoryImpl.getBatcherFactory();
        if (!(batcherFactory instanceof MonitorBatchFactory)) {
            return;
        }
        AutoTuneSettings autoTuneSettings=((MonitorBatchFactory)batcherFactory).getAutoTuneSettings();
        if (!autoTuneSettings.isOptimizeModeOn()) {
            return;
        }

            changeEntityMetaModel(loadable, aep);
    }
    
    private static void changeEntityMetaModel(Loadable loadable,
            AbstractEntityPersister aep) {
        try {
            
            // The same Field is read from both objects, so loadable must also be an
            // AbstractEntityPersister; otherwise get throws IllegalArgumentException, which is
            // caught and printed.
            EntityMetamodel originalModel=(EntityMetamodel)entityMetaModel.get(aep);
            EntityMetamodel loadedModel=(EntityMetamodel)entityMetaModel.get(loadable);
            // The swap happens only when the entity names match ignoring case. For example,
            // "Order" and "order" match, while "Order" and "LineItem" leave aep unchanged.
            if (originalModel.getName().equalsIgnoreCase(loadedModel.getName())) {
                entityMetaModel.set(aep, loadedModel);
            }
        } catch (IllegalArgumentException e) {
           e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
    }

}
