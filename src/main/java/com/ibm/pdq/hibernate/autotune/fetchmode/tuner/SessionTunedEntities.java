/*
 * Keeps three maps that share a session key: tuned entities by entity name, original-to-tuned HQL
 * strings, and the SFImplHandler built for that key. Entity settings must be registered through
 * addSessionTunedEntitySettings before initializeSFImplHandler can build a handler for the key.
 * Until that happens, getSFImplHandler returns null for the key. Tuner is the caller that feeds
 * and reads these maps.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;

/*
 * This class represents collection of "session specific" tunedEntities. 
 *	    
 *	HashMap<String,HashMap<String,TunedEntity>> 
 *  	keys are session keys 
 *  		value is a HashMap of tuned entity name to tunedEntity
 *		tunedEntity class represents EntityName, List objects of relatioName and fetch mode 
 *	Map<String,Map<String,String>> 
 *		keys are session keys
 *			value is a Map of original query to tuned query
 */
public class SessionTunedEntities {
	private HashMap<String,HashMap<String, TunedEntity>> sessBasedTunedEntitySettings = new HashMap<String,HashMap<String, TunedEntity>>();
	private Map<String,Map<String,String>> sessBasedTunedHQLs = new HashMap<String,Map<String,String>>();
	private HashMap<String,SFImplHandler> sessBasedSessionFactories = new HashMap<String,SFImplHandler>();
	private static final Logger logger = LoggerFactoryImpl.getLogger();
	
	public SessionTunedEntities(){}
	
	/**
	 * Returns the entity-name map registered for the key, or null when none was registered; the
	 * session argument is not consulted.
	 */
	public HashMap<String, TunedEntity> getTunedEntitySettings(Session session, String sessionkey){
		HashMap<String, TunedEntity> l = sessBasedTunedEntitySettings.get(sessionkey);
		if(l!=null){
			return l;
		}
		else{
			String errorMessage = "Settings for this sessionKey "+ sessionkey+" do not exist";
			RuntimeException  r = new RuntimeException(errorMessage);
			return null;
		}
	}
	
	public Map<String,String> getTunedHQLs(String sessionKey){
		return sessBasedTunedHQLs.get(sessionKey);
	}
	
	public void initializeSFImplHandler(SessionFactoryImpl sessionFactoryImpl, String sessionKey){
		HashMap<String, TunedEntity> l = sessBasedTunedEntitySettings.get(sessionKey);
		// When no settings exist for the key, no handler is created or stored, so later
		// getSFImplHandler calls for it stay null.
		if(l == null){
			String errorMessage = "Settings for this sessionKey "+ sessionKey+" do not exist";
		}else{
			// A new handler wraps the given factory, and only entities that have no persister yet
			// get one built against it. An entity that already has a persister keeps it.
			SFImplHandler tunedSFImplHandler = new SFImplHandler(sessionFactoryImpl);
			Iterator<String> iter = l.keySet().iterator();
			while(iter.hasNext()){
				TunedEntity t = l.get(iter.next());
				if(t.getEntityPersistor() == null){
					t.generateTunedEntityPersistor(tunedSFImplHandler);
				}
			}
			// doPostInstantiate runs only after every entity in the map has been given a chance to
			// register persisters. The handler is then stored under the key, replacing any earlier
			// one.
			tunedSFImplHandler.doPostInstantiate();
			sessBasedSessionFactories.put(sessionKey, tunedSFImplHandler);
		}
	}
	
	public SFImplHandler getSFImplHandler(String sessKey){
		return sessBasedSessionFactories.get(sessKey);
	}
	
	/**
	 * Returns -1 and leaves the existing map untouched when the key is already present; returns 1
	 * after storing a new map.
	 */
	public int addSessionTunedEntitySettings(String sessionKey, List<TunedEntity> tunedEntity){
		if(sessBasedTunedEntitySettings.containsKey(sessionKey)){
			int returnValue = -1; 
			String errorMessage = "Settings for this sessionKey already exist";
			logger.warn(errorMessage);
			return returnValue;
		}
		else{
			int returnValue = 1; 
			HashMap<String, TunedEntity> h = new HashMap<String, TunedEntity>(); 
			// Entities are keyed by entity name, so a later entry with the same name overwrites an
			// earlier one. For example, a list [A, B, A'] stores A' and B.
			for(int i=0; i < tunedEntity.size(); i++){
				h.put(tunedEntity.get(i).getEntityName(), tunedEntity.get(i));
			}
			sessBasedTunedEntitySettings.put(sessionKey, h);
			return returnValue;
		}
	}
	
	/**
	 * Stores or replaces the HQL map for the key without the duplicate check that entity settings
	 * get.
	 */
	public void addSessBasedTunedHQLs(String sessionKey, Map<String, String> tunedHQLs){
		sessBasedTunedHQLs.put(sessionKey, tunedHQLs);
	}
}
