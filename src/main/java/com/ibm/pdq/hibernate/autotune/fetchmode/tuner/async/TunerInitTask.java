package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.async;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.RepositoryOperations;
import com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.FetchSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.TunedEntity;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.Tuner;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init.TunedAttribute;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init.TunedClass;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init.TunedSession;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.init.TunedSettingReader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.FetchMode;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.jdbc.BatcherFactory;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.OneToOne;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.ToOne;
import org.hibernate.mapping.Value;
import org.hibernate.persister.PersisterFactory;
import org.hibernate.type.ForeignKeyDirection;
import org.slf4j.Logger;

/**
 * Applies tuned fetch settings from a tuned-settings XML to the mapping model, once per tuned
 * session, and builds per-session entity lists for the Tuner. Each session's changes are rolled
 * back from a snapshot before the next session is processed.
 */
public class TunerInitTask implements Runnable {
	private SessionFactory				 sf;
	private Configuration				 cfg;
	/**
	 * Maps session name to a List of TunedEntity built by modifyPersistenceClass. It is never
	 * cleared, so a second doTunerInit call appends to the lists from the first.
	 */
	private Map							 entitiesPerTunedSession	 = new HashMap();
	private static final Logger 		 logger 					 = LoggerFactoryImpl.getLogger();
	private byte[]					 	 tunedXml					  =  null;
	// Default fetch settings for all entities across all sessions.
	private Map	 <String, Map<String, FetchSettings>>  defaultFetchSettingsMap	  =	new HashMap<String, Map<String, FetchSettings>>();
	// Original constrained flag and foreign key direction of each one-to-one association.
	private Map	 <OneToOne, Object[]>  originalOneToOneSettings	  =	new IdentityHashMap<OneToOne, Object[]>();
	
	/**
	 * The snapshot is taken here so that defaultFetchSettingsMap holds the mapping as configured,
	 * before any tuning touches it.
	 */
	public TunerInitTask(SessionFactory sf, Configuration cfg){
		this.sf = sf;
		this.cfg= cfg;
		saveOriginalSettings();
	}
	
	public TunerInitTask(byte[] tunedXml, SessionFactory sf, Configuration cfg){
		this.sf = sf;
		this.cfg= cfg;
		this.tunedXml= tunedXml;
		saveOriginalSettings();
	}
	
	/**
	 * True only when XML bytes were supplied, meaning the settings can be read without the file.
	 */
	public boolean runAsync(){
		if (tunedXml != null)
			return true;
		return false;
	}
	
	/**
	 * The cast throws ClassCastException unless sf is a SessionFactoryImpl. Tuning only happens
	 * when the batcher factory is a MonitorBatchFactory and the tune mode is 1. Otherwise the
	 * references are simply dropped.
	 */
	public void run(){		
		BatcherFactory batcherFactory = ((SessionFactoryImpl)sf).getBatcherFactory();
		if (batcherFactory instanceof com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory){
			AutoTuneSettings ats = ((MonitorBatchFactory)((SessionFactoryImpl)sf).getBatcherFactory()).getAutoTuneSettings();
			if (ats.getTuneMode() != 1) {
				clear();
				return;
			}
			doTunerInit(ats);
		}
		// Drops sf, cfg and the XML so the task does not keep the factory reachable once it has
		// run.
		clear();
	}

	public void doTunerInit(AutoTuneSettings autoTuneSettings){
		
		
		if (autoTuneSettings.getTuneMode() != 1)
		{
		}
		else {
			TunedSettingReader tunedSettingReader = null;
			
			
			// With use_repository 1 the XML comes from the repository. In every other case the
			// file path must exist, even when tunedXml bytes were supplied; the bytes take
			// precedence over the file contents.
			if (autoTuneSettings.getUse_repository() == 1)
			{
				InputStream is = RepositoryOperations.getTunedXML(autoTuneSettings.getFinalRepository_props(), autoTuneSettings.getProp_group_id(),null);
				if (is == null) {
					logger.warn("Could not read TunedXml from repository... No tuning would be done at Startup.");
					return;
				}
				
				tunedSettingReader = new TunedSettingReader(is);
			}
			else
			{
				File f = new File (autoTuneSettings.getSessionTunedSettingFile());
				
				if (!f.exists()){
					// A missing file turns the tuner off. A missing repository stream only logs a
					// warning and leaves the tuner on.
					autoTuneSettings.turnOffTuner();
					logger.warn("SessionTunedSettings.xml file not found .... no tuning will be done at Startup");
					return;
				}
				// Read the session based tuned settings from the xml file SessionTunedSeetings.xml.
				if (tunedXml != null)
					tunedSettingReader = new TunedSettingReader(tunedXml);
				else
					tunedSettingReader = new TunedSettingReader(f);
			}

			
			
			Map<String  , TunedSession>  tunedSettingsMap	= tunedSettingReader.getSessionTunedSesstingMap();
			// The return value is discarded.
			tunedSettingReader.getClassesToBeTuned();

			// An empty map turns the tuner off. No mapping is changed and no handler is
			// initialized.
			if (tunedSettingsMap.size() != 0){
				// Save the current fetch settings as original settings.
				saveOriginalSettings();
				// Change the fetch settings as per the tuned settings read.
				int sFImplHandlerInititaizlized = -1 ;
				Iterator<String> tunedSessions = tunedSettingsMap.keySet().iterator();
				
				while(tunedSessions.hasNext()){
					String sessionName = (String)tunedSessions.next();
					TunedSession tunedSession	= tunedSettingsMap.get(sessionName);
					Iterator<TunedClass>  tunedClassesIterator = tunedSession.getTunedClasses().iterator(); 
					while (tunedClassesIterator.hasNext()) {
						TunedClass tunedClass = (TunedClass)tunedClassesIterator.next();
						modifyPersistenceClass(tunedClass.getClassName(), sessionName, tunedSession);
					}
					List tunedEntities = (List)entitiesPerTunedSession.get(sessionName);
					// Check the default tuned settings for entities per session..
					if (tunedEntities != null){
						// Returns -1 when nothing was registered; the handler and HQL setup below
						// depend on that value. The value carries over to later sessions that have
						// no entity list, but those sessions skip this block because it sits
						// inside the null check.
						sFImplHandlerInititaizlized = Tuner.getTuner().addSessionTunedEntitySettings(sessionName, (List<TunedEntity>)entitiesPerTunedSession.get(sessionName));
					
					if (sFImplHandlerInititaizlized != -1){
						// If there are any settings per Session, then do Persister Initialization...
						Tuner.getTuner().initializeSFImplHandler((SessionFactoryImpl)sf, sessionName);
						Tuner.getTuner().addSessBasedTunedHQLs(sessionName, tunedSession.getTunedQueryMap());
					}
					}
					// Restores the mapping after every session, so the next session is tuned from
					// the original settings and not from the previous session's changes.
					resetOriginalSettings();
				}
			}
			else{
				logger.warn("TunedSession.xml doesn't contain any entry..... Unable to Tune !!!!");
				autoTuneSettings.turnOffTuner();
			}
		}			
	}
	
	// Accept persistent class mapping and change the fetch settings as per tuned settings read.
	private void modifyPersistenceClass(String className, String sessionName, TunedSession tunedSession){
		// Classes not in the configuration are skipped silently.
		PersistentClass per = cfg.getClassMapping(className);
		if (per == null)
			return;
		
		TunedEntity  tunedEntity = null;
			
		// Get the list of attributes to be tuned for this class.
		List<TunedClass> tunedClasses = tunedSession.getTunedClasses();

		// Names are compared case-insensitively. Because getTunedClasses is scanned again here, a
		// class listed twice in the session is tuned and added to the entity list twice.
		for (int x = 0; x < tunedClasses.size(); x++){
			// If the class names match..
			if (per.getClassName().equalsIgnoreCase((String)(tunedClasses.get(x).getClassName()))){			
				// Change the fetch settings for the attributes..
				Iterator <Property> propertyIter = per.getPropertyIterator();
				List<TunedAttribute> tunedAttributes = tunedClasses.get(x).getTunedAttributes();
					
				while (propertyIter.hasNext()){
					Property property =  (Property)propertyIter.next();
					for (int y = 0 ; y < tunedAttributes.size(); y++){	
						if (property.getName().equalsIgnoreCase(((TunedAttribute)(tunedAttributes.get(y))).getAttributeName() )){
							// When fetch mode is empty, just set the lazy value of the property..
							if (tunedAttributes.get(y).getFetchMode() == null) {
								boolean isLazy = tunedAttributes.get(y).isLazy();
								setLazyModeForSimpleProps(property, isLazy);
							}
							else if (tunedAttributes.get(y).getFetchMode().equalsIgnoreCase("join")) {
								// Join forces the association to load eagerly and clears
								// extra-lazy, whatever laziness the XML requests.
								setFetchModeAndLazyProperty(property.getValue(), FetchMode.JOIN,false, false);
							}
							else if (tunedAttributes.get(y).getFetchMode().equalsIgnoreCase("select")) {
								boolean isLazy = tunedAttributes.get(y).isLazy();
								boolean isExtraLazy = tunedAttributes.get(y).isExtraLazy();
								setFetchModeAndLazyProperty(property.getValue(), FetchMode.SELECT,isLazy, isExtraLazy);
							}
							else if (tunedAttributes.get(y).getFetchMode().equalsIgnoreCase("subselect")) {
								// Go ahead and set this collection mapping to Subselct fetch mode. 
								if (property.getValue() instanceof Collection ) {
									// Subselect applies only to collections, and is stored as
									// SELECT with the subselect flag set. For non-collection
									// properties this mode has no effect.
									per.setSubselectLoadableCollections(true);
									((Collection)(per.getProperty(property.getName()).getValue())).setSubselectLoadable(true);
									((Collection)(per.getProperty(property.getName()).getValue())).setLazy(tunedAttributes.get(y).isLazy());
									((Collection)(per.getProperty(property.getName()).getValue())).setExtraLazy(tunedAttributes.get(y).isExtraLazy());
									((Collection)(per.getProperty(property.getName()).getValue())).setFetchMode(FetchMode.SELECT);
								}

							}
						
						}
					}
				}
				// Wraps the PersistentClass while it is in its tuned state. This must happen
				// before resetOriginalSettings runs.
				tunedEntity = new TunedEntity(per);
				if(entitiesPerTunedSession.containsKey(sessionName)){
					List tunedEntitiesForSession = (List)entitiesPerTunedSession.get(sessionName);
					tunedEntitiesForSession.add(tunedEntity);
				} else {
					List<TunedEntity> tunedEntitySettingsList = new ArrayList<TunedEntity>();
					tunedEntitySettingsList.add(tunedEntity);
					entitiesPerTunedSession.put(sessionName, tunedEntitySettingsList);
				}

			}
		}

	}
	
	// Save the default fetch settings for reference.
	private void saveOriginalSettings(){
		// Builds one FetchSettings per property, keyed by property name. Collections store
		// "subselect" when subselect-loadable. Extra-lazy overrides lazy/eager, so a lazy
		// extra-lazy collection becomes ("extra-lazy", "select").
		Iterator<PersistentClass> it = cfg.getClassMappings();
		while (it.hasNext()){
			PersistentClass persistentClass = (PersistentClass)it.next();
			String entityName = (String)persistentClass.getClassName();
			
			// For each entity in the current configuration, iterate through the attributes/properties  and
			// create the fetch setting object and store it in memory..
			
			Map<String, FetchSettings>  entityFetchSettingMap = new HashMap<String, FetchSettings>();
			Iterator<Property> propertyIter =persistentClass.getPropertyIterator();
			while (propertyIter.hasNext()){
				Property property = propertyIter.next();
				String propertyName = (String)property.getName();
				Value value	=(Value)property.getValue();
				
				if (value instanceof Collection){
					Collection collection = (Collection)value;
					boolean isLazy = collection.isLazy();
					String fetchMode = null;
					FetchMode fetMod = collection.getFetchMode(); 
					if (fetMod == FetchMode.JOIN) {
						fetchMode ="join";
					} else if (fetMod == FetchMode.SELECT) {
						fetchMode = "select";
					} else if (fetMod == FetchMode.DEFAULT) {
						fetchMode = "default";
					}
										
					// If subselect strategy is already defined for this collection, then use that fetch mode instead of select.
					if (collection.isSubselectLoadable()){
						fetchMode = "subselect";
					}
					
					// Also need to take care of ExtraLazy fetch type
					boolean isExtraLazy = collection.isExtraLazy();
					String fetchSetting=null;
					if (isLazy)
						fetchSetting ="lazy";
					else
						fetchSetting = "eager";
					
					if (isExtraLazy)
						fetchSetting = "extra-lazy"; 
					
					//  Create setting object, set the collection fetch mode and fetch setting and store in the map using property name as key for the map..
					FetchSettings fetchSettings = new FetchSettings(fetchSetting, fetchMode);
					entityFetchSettingMap.put(propertyName, fetchSettings);				
				} else if (value instanceof SimpleValue){
					SimpleValue simpleValue= (SimpleValue)value;
					if (simpleValue instanceof ToOne){
						ToOne toOne = (ToOne)simpleValue;
						boolean isLazy = toOne.isLazy();
						String fetchMode = null;
						FetchMode fetMod = toOne.getFetchMode();
						if (fetMod == FetchMode.JOIN){
							fetchMode = "join";
						} else if (fetMod == FetchMode.SELECT){
							fetchMode = "select";
						} else if (fetMod == FetchMode.DEFAULT){
							fetchMode = "default";
						}
						// Create setting object, set the association fetch mode and fetch setting and store in the map using property name as key for the map..
						String fetchSetting=null;
						if (isLazy)
							fetchSetting = "lazy";
						else
							fetchSetting = "eager";
						FetchSettings fetchSettings = new FetchSettings(fetchSetting, fetchMode);
						entityFetchSettingMap.put(propertyName, fetchSettings);				
						if (toOne instanceof OneToOne) {
							OneToOne one = (OneToOne)toOne;
							originalOneToOneSettings.put(one, new Object[] {Boolean.valueOf(one.isConstrained()), one.getForeignKeyType()});
						}
					} else {
						FetchMode fetchMod = simpleValue.getFetchMode();
						boolean islazy = property.isLazy();
						String fetchSetting =  null;
						if (islazy)
							fetchSetting = "lazy";
						else
							fetchSetting = "eager";
						String fetchMode = null;
						if (fetchMod == FetchMode.DEFAULT)
							fetchMode ="default";
						else if (fetchMod == FetchMode.SELECT)
							fetchMode = "select";
						else if (fetchMod == FetchMode.JOIN)
							fetchMode = "join";
						// Create setting object, set the property fetch mode and fetch setting and store in the map using property name as key for the map..
						FetchSettings fetchSettings = new FetchSettings(fetchSetting, fetchMode);
						entityFetchSettingMap.put(propertyName, fetchSettings);
					}
					
				}
			} // End of while (propertyIter.hasNext())
			// Each call replaces any earlier entry for the entity, so a repeat snapshot reflects
			// whatever settings are current at that point.
			defaultFetchSettingsMap.put(entityName, entityFetchSettingMap);
		}
	}
	
	/**
	 * Also sets the owning class's subselect flag to true, for the whole class and not just this
	 * collection.
	 */
	private void setSubSelectForCollection(PersistentClass persistentClass, Value value){
		if (value instanceof Collection){
			persistentClass.setSubselectLoadableCollections(true);
			Collection collection = (Collection)value;
			collection.setSubselectLoadable(true);
		
		}
	}
		
	/**
	 * Clears the class-wide flag for every collection property. A later collection that was
	 * originally subselect turns it back on in the same loop.
	 */
	private void resetSubSelectForCollection(PersistentClass persistentClass, Value value){
		if (value instanceof Collection){
			persistentClass.setSubselectLoadableCollections(false);
			Collection collection = (Collection)value;
			collection.setSubselectLoadable(false);
			
		} 		
	}
	
	// Rest the property fetch settings to original settings as they existed in memory.
	private void resetOriginalSettings(){
		// Iterate through all persistent classes of the configuration and look up
		// their saved default fetch settings.
		
		Iterator<PersistentClass> it = cfg.getClassMappings();
		while (it.hasNext()){
			PersistentClass persistentClass = (PersistentClass)it.next();
			String entityName = (String)persistentClass.getClassName();
			
			// Get the original fetch settings...
			Map<String, FetchSettings> entityFetchSettingMap = (Map<String, FetchSettings>)defaultFetchSettingsMap.get(entityName);
			
			// Read each property one by one.
			Iterator<Property> propIt = persistentClass.getPropertyIterator();
			while (propIt.hasNext()){
				Property property = propIt.next();
				String propName = property.getName();
				// Expects a snapshot entry for every property. An entity or property that did not
				// exist when the snapshot was taken throws NullPointerException.
				FetchSettings fetchSettings = (FetchSettings)entityFetchSettingMap.get(propName);
				
				if (fetchSettings.getFetchSetting().equalsIgnoreCase("lazy")) {
					setLazyModeForSimpleProps(property, true);
				} else if (fetchSettings.getFetchSetting().equalsIgnoreCase("eager")) {
					setLazyModeForSimpleProps(property, false);
				}
				
				Value value = property.getValue();
				
				// Subselect settings are not set...in case they are set, then reset them.
				resetSubSelectForCollection(persistentClass, value);
				
				FetchMode fetchMode = null;
				// Original settings whose fetch mode is not one of the known strings throw
				// NullPointerException here when getFetchMode() returns null.
				if (fetchSettings.getFetchMode().equalsIgnoreCase("select")){
					fetchMode = FetchMode.SELECT;
				} else if (fetchSettings.getFetchMode().equalsIgnoreCase("default")){
					fetchMode = FetchMode.DEFAULT;
				} else if (fetchSettings.getFetchMode().equalsIgnoreCase("join")){
					fetchMode = FetchMode.JOIN;
				} else if (fetchSettings.getFetchMode().equalsIgnoreCase("subselect")){
					// Restore subselect loading for collections that originally used it.
					setSubSelectForCollection(persistentClass, value);
					fetchMode = FetchMode.SELECT;
		
				}
				// A "join" original with "lazy" is restored as join and lazy, exactly as it was
				// captured. No eager rule is applied.
				if (fetchSettings.getFetchSetting().equalsIgnoreCase("lazy")){
					setFetchModeAndLazyProperty(value, fetchMode,true,false);
				} else if (fetchSettings.getFetchSetting().equalsIgnoreCase("eager")){
					setFetchModeAndLazyProperty(value, fetchMode,false,false);
				} else if (fetchSettings.getFetchSetting().equalsIgnoreCase("extra-lazy")){
					setFetchModeAndLazyProperty(value, fetchMode, true,true);
				}
				if (originalOneToOneSettings.containsKey(value)) {
					Object[] original = originalOneToOneSettings.get(value);
					((OneToOne)value).setConstrained(((Boolean)original[0]).booleanValue());
					((OneToOne)value).setForeignKeyType((ForeignKeyDirection)original[1]);
				}
			}
		}
		
	}
	
	public SFImplHandler setupTunedPersistorsForSession (Iterator<PersistentClass> tunedPersistentClassesForSession, SessionFactoryImpl sfImpl, Configuration cfg){
		// Based on the above configuration, create the persistor...for this configuration.
		// Get the collection - which is tunedPersistentClassesForSession.....
		SFImplHandler sessSFImplHandler =  new SFImplHandler(sfImpl);	

		while(tunedPersistentClassesForSession.hasNext()){
			PersistentClass enhancedPC = (PersistentClass)tunedPersistentClassesForSession.next();
			sessSFImplHandler.addEnhancedEntity(enhancedPC.getEntityName(), PersisterFactory.createClassPersister(enhancedPC, null, sessSFImplHandler, sfImpl));
			// A collection persister is created for every collection property of the class.
			Iterator<Property> collIter = enhancedPC.getPropertyIterator();
			while (collIter.hasNext()) {
				Value collValue = collIter.next().getValue();
				if (collValue instanceof Collection)
					sessSFImplHandler.addEnhancedCollection(((Collection) collValue).getRole(), PersisterFactory.createCollectionPersister(cfg, (Collection) collValue, null, sessSFImplHandler));
			}
		}
		// Runs once, after every entity and collection persister is registered, so
		// cross-references between persisters can be resolved.
		sessSFImplHandler.doPostInstantiate();

		return sessSFImplHandler;
	}
	
	// Given a property... set the lazy mode for it.
	private void setLazyModeForSimpleProps(Property property, boolean isLazy) {
		property.setLazy(isLazy);
	}
	
	
	/**
	 * For collections, a true isExtraLazy forces lazy. For OneToOne, a lazy setting also marks the
	 * association constrained, unwraps the proxy and sets the foreign key from the parent. With
	 * eager, constrained and unwrapProxy are cleared but the key direction is left as it was.
	 */
	private void setFetchModeAndLazyProperty(Value value, FetchMode fetchMode, boolean isLazy, boolean isExtraLazy){
		
		if (value instanceof Collection){
			Collection collection = (Collection)value;
			
			// Extra lazy implies lazy as well.
			if(isExtraLazy){
				collection.setLazy(true);
				collection.setExtraLazy(true);
			} else {
				collection.setLazy(isLazy);
				collection.setExtraLazy(false);
			}
			
			collection.setFetchMode(fetchMode);
		} else if (value instanceof SimpleValue) {
			SimpleValue simpleValue= (SimpleValue)value;
			if (simpleValue instanceof ToOne){
				ToOne toOne = (ToOne)simpleValue;
				toOne.setLazy(isLazy);
				toOne.setFetchMode(fetchMode);
				if (toOne instanceof OneToOne){
					OneToOne one = (OneToOne)toOne;
					one.setConstrained(isLazy);
					one.setUnwrapProxy(isLazy);
					if (isLazy) {
						one.setForeignKeyType(ForeignKeyDirection.FOREIGN_KEY_FROM_PARENT);
					}

				}
			}
		}
	}
	
	private void clear() {
		sf = null;
		cfg= null;
		tunedXml = null;
		
	}
}
