/*
 * Wraps a recommended PersistentClass and derives a fetch mode for each collection and to-one
 * property from whether the mapping marks it lazy. generateTunedEntityPersistor later builds an
 * entity persister, plus a persister per collection, from that class against an SFImplHandler and
 * registers them there. It acts only once per instance. Lazy questions by collection role are
 * answered from a map filled in the constructor.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.hibernate.FetchMode;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.ToOne;
import org.hibernate.persister.PersisterFactory;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.slf4j.Logger;

public class TunedEntity {
	public static long timex=0;
	private PersistentClass enhancedPersistentClass = null;
	private List<RelationFetchMode> relationsFetchMode = new ArrayList<RelationFetchMode>();
	private EntityPersister tunedEntityPersister = null;
	/**
	 * Maps collection role to its lazy flag as read at construction; a role not recorded here
	 * makes getCollectionPersisterLazyStatus return false.
	 */
	private HashMap<String,Boolean> collectionLazyStatus = new HashMap<String, Boolean>();
	private static final Logger logger = LoggerFactoryImpl.getLogger();
 	
	public TunedEntity(PersistentClass recommendedPersistClass) {
		this.enhancedPersistentClass = recommendedPersistClass;
		Iterator e = recommendedPersistClass.getPropertyIterator();
		while(e.hasNext()){
			Property p = (Property) e.next();
			// Collection-typed properties record their role's lazy flag and get DEFAULT fetch when
			// lazy, JOIN when eager. Properties that are neither collections nor ToOne get no
			// entry in relationsFetchMode.
			if(p.getValue().getType().isCollectionType()){
				boolean lazy = ((Collection) p.getValue()).isLazy();
				if(p.getValue() instanceof Collection){
					collectionLazyStatus.put(((Collection)p.getValue()).getRole(), lazy);
					if(lazy){
						relationsFetchMode.add(new RelationFetchMode(p.getName(), FetchMode.DEFAULT));
					}
					else{
						relationsFetchMode.add(new RelationFetchMode(p.getName(), FetchMode.JOIN));
					}
				}else{
					String errorMessage = "unhandled collection type";
					RuntimeException  r = new RuntimeException(errorMessage);
					logger.error(errorMessage, r);
				}
			}else if(p.getValue() instanceof ToOne){
				boolean lazy = ((ToOne) p.getValue()).isLazy();
				if(lazy){
					relationsFetchMode.add(new RelationFetchMode(p.getName(), FetchMode.DEFAULT));
				}
				else{
					relationsFetchMode.add(new RelationFetchMode(p.getName(), FetchMode.JOIN));
				}
			}
			
		}
	}
	public String getEntityName(){
		return enhancedPersistentClass.getEntityName();
	}
	public Iterator<RelationFetchMode> getRelationsLazyMode(){
		return relationsFetchMode.iterator();
	}
	
	public EntityPersister getEntityPersistor(){
		return tunedEntityPersister;
	}
	
	public void generateTunedEntityPersistor(SFImplHandler sfImplHandler){
		// A second call only logs a warning and returns, so the persisters registered by the first
		// call remain in place.
		if(tunedEntityPersister !=null){
			String errorMessage = "Trying to set tunedEntitypersister for the second time";
			logger.warn(errorMessage);
			return;
		}
		tunedEntityPersister = PersisterFactory.createClassPersister(enhancedPersistentClass, null, sfImplHandler, sfImplHandler);
		// The Configuration for collection persisters comes from the AutoTuneSettings of the
		// wrapped factory's batcher factory, which must be a MonitorBatchFactory or the cast
		// throws ClassCastException.
		AutoTuneSettings autoSettings = ((MonitorBatchFactory)sfImplHandler.getSf().getBatcherFactory()).getAutoTuneSettings();		
		Iterator<Property> propIter = enhancedPersistentClass.getPropertyIterator();
		while(propIter.hasNext()){
			Property property =propIter.next();
			// Only properties whose value is a Collection get a persister, registered under the
			// collection's role so the handler can find it by role.
			if (property.getValue() instanceof Collection) {
				CollectionPersister collPer = PersisterFactory.createCollectionPersister(autoSettings.getCfg(), (Collection) property.getValue(), null, sfImplHandler);
				if(collPer!=null){
					sfImplHandler.addEnhancedCollection(((Collection) property.getValue()).getRole(), collPer);
				}
			}
		}
		if(tunedEntityPersister !=null)
		sfImplHandler.addEnhancedEntity(enhancedPersistentClass.getEntityName(), tunedEntityPersister);
	}
	
	/**
	 * An unknown role is logged with a stack trace and treated as not lazy.
	 */
	public boolean getCollectionPersisterLazyStatus(String role){
		Boolean b = collectionLazyStatus.get(role);
		if(b == null){
			String errorMessage = "Role not found in entity";
			RuntimeException  r = new RuntimeException(errorMessage);
			logger.error(errorMessage, r);
			return false;
		}
		else{
			return b.booleanValue();
		}
	}
}
