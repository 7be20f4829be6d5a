/*
 * A single process-wide instance that moves session-keyed tuning state into Hibernate sessions.
 * Settings and tuned HQL are registered per key, and initializeSFImplHandler then builds the key's
 * SFImplHandler. onOpenSession copies the key's entities, HQL map and handler into the session's
 * MonitorBatcher, and onCloseSession resets them. Entity persister lookups read only from that
 * batcher. As an Observable, it can notify observers each time a handler is requested.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.aspects.SFImplHandler;
import com.ibm.pdq.hibernate3.PDQSessionImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.hibernate.Session;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.persister.entity.EntityPersister;
import org.slf4j.Logger;

/*
 * Tuner is a singleton class holding the session specific tuning settings.
 */
public class Tuner extends Observable {
	private static Tuner singleton = null;
	private static Object lock = new Object();
	private SessionTunedEntities sessionTunedEntities = new SessionTunedEntities();
	private static final Logger logger = LoggerFactoryImpl.getLogger();
	/**
	 * When true, each getSFImplHandler call marks the instance changed and notifies observers
	 * before doing the lookup.
	 */
	private boolean notify = false;
		
	public void setNotify(boolean notify){
		this.notify = notify;
	}
	
	public static Tuner getTuner(){
		// Checks again inside the lock, so callers racing on the first call create only one
		// instance.
		if(singleton == null){
			synchronized(lock){
				if(singleton == null){
					singleton = new Tuner();
				}
			}
		}
		return singleton;
	}
	
	private Tuner(){
	}

	// returns the tuned entity persister of the given entity for this session, if any
	public EntityPersister getSessionTunedEntityPersister(Session sess, String entityName){
		TunedEntity t = getSessionTunedEntitySettings(sess, entityName);
		if(t!=null){
			return t.getEntityPersistor();
		}
		return null;
	}
	
	public SFImplHandler getSFImplHandler(String sessKey){
		if(notify){
			setChanged();
			notifyObservers();
		}
		return sessionTunedEntities.getSFImplHandler(sessKey);
	}

	public int addSessionTunedEntitySettings(String sessionKey, List<TunedEntity> tunedEntity){
		// Returns the delegate's 1 or -1, or 0 when either argument is null; the null key is
		// checked first.
		if(sessionKey !=null && tunedEntity!=null){
			return sessionTunedEntities.addSessionTunedEntitySettings(sessionKey, tunedEntity);
		}else if(sessionKey ==null){
			logger.error("Session Key is null");
			return 0;
		}else{
			logger.error("tunedEntity is null"+tunedEntity);
			return 0;
		}
	}
	
	public void onOpenSession(Session sess, String stackTrace){
		// The stackTrace string is used as the session key. Entities and HQL are set on the
		// batcher only when registered, but the handler is always set, possibly to null.
		HashMap<String, TunedEntity> h = sessionTunedEntities.getTunedEntitySettings(sess,stackTrace);
		if(h!=null)
			((MonitorBatcher) ((SessionImplementor)sess).getBatcher()).setTunedEntities(h);
		Map<String,String> tunedHQLs = sessionTunedEntities.getTunedHQLs(stackTrace);
		if(tunedHQLs != null)
			((MonitorBatcher) ((SessionImplementor)sess).getBatcher()).setTunedHQLs(tunedHQLs);
		((MonitorBatcher) ((SessionImplementor)sess).getBatcher()).setTunerSFImpl(getSFImplHandler(stackTrace));
	}
	
	public void initializeSFImplHandler(SessionFactoryImpl sessionFactoryImpl, String sessionKey){
		sessionTunedEntities.initializeSFImplHandler(sessionFactoryImpl, sessionKey);
	}
	
	public void onCloseSession(Session sess){
		// A PDQSessionImpl wrapper is replaced by its inner session, so the reset targets that
		// session's batcher.
		if (sess instanceof PDQSessionImpl) {
			PDQSessionImpl pdqSessionImpl = ((PDQSessionImpl)sess);
			sess = (org.hibernate.Session) pdqSessionImpl.getSession();
		}
		((MonitorBatcher) ((SessionImplementor)sess).getBatcher()).resetTunerVars();
	}
	
	/**
	 * Reads the map that onOpenSession placed on the batcher; returns null when the batcher holds
	 * none or the entity is not in it.
	 */
	private TunedEntity getSessionTunedEntitySettings(Session sess, String entityName){
		HashMap<String, TunedEntity> h = ((MonitorBatcher) ((SessionImplementor)sess).getBatcher()).getTunedEntities();
		if(h == null){
			return null;
		}
		TunedEntity t = h.get(entityName);
		return t;
	}
	
	public void addSessBasedTunedHQLs(String sessionKey, Map<String, String> tunedHQLs){
		sessionTunedEntities.addSessBasedTunedHQLs(sessionKey, tunedHQLs);
	}
}
