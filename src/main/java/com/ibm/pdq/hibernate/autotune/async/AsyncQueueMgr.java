/*
 * Routes monitoring and tuning tasks to background queues: one tuner queue owned by the singleton,
 * and one monitor queue per session factory kept in a static synchronized map.
 * getAsyncQueueMgr(cfg, sf) must run first; it builds the singleton from the first configuration
 * and, when a factory's monitor mode is 1, registers a queue and tracker and starts its timers.
 * Later callers use the no-argument getter, which returns a do-nothing manager if the singleton is
 * missing. A close task removes the factory's queue, so session tasks for that factory sent
 * afterwards are dropped.
 */
package com.ibm.pdq.hibernate.autotune.async;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.async.AnalyzerTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageMgr;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatchFactory;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSFCloseTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSessionTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorTasksQueue;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.async.TunerInitTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.async.TunerTasksQueue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;

public class AsyncQueueMgr implements IAsyncQueueMgr {

	/**
	 * Built once by the double-checked block in getAsyncQueueMgr(cfg, sf); null means not yet
	 * initialized, which the no-argument getter checks.
	 */
	private static AsyncQueueMgr singleton = null;
	private TunerTasksQueue tunerTaskQ = null;
	/**
	 * Both flags are static and set only by the constructor, so only the first Configuration
	 * decides them; isWAS is what gets passed to queues and timers as their container flag.
	 */
	private static boolean isJEE = false;
	private static boolean isWAS = false;
	/**
	 * Single calls are atomic through the synchronized wrapper, but compound check-then-put steps
	 * must lock the map itself, as turnOnMonitoring does.
	 */
	private static Map<SessionFactory, MonitorTasksQueue> monitorQs = Collections.synchronizedMap(new HashMap<SessionFactory, MonitorTasksQueue>());
	private static final Logger logger = LoggerFactoryImpl.getLogger();
	
	/**
	 * The cfg argument only matters on the first call; the monitor setup below runs on every call
	 * and replaces any existing queue for sf. sf must be a SessionFactoryImpl whose batcher
	 * factory is a MonitorBatchFactory, or the casts throw ClassCastException.
	 */
	public static IAsyncQueueMgr getAsyncQueueMgr(Configuration cfg, SessionFactory sf) {

		if (singleton == null){

			synchronized (AsyncQueueMgr.class){
				if (singleton == null){
					singleton = new AsyncQueueMgr(cfg);
				}
			}
		}
		
		
		//when the monitor mode is active, start monitoring....
		SessionFactoryImpl sfimpl = (SessionFactoryImpl) sf;
		AutoTuneSettings ats = (((MonitorBatchFactory)sfimpl.getBatcherFactory()).getAutoTuneSettings());
		if (ats.getMonitorMode() == 1){
			monitorQs.put(sf, new MonitorTasksQueue(isWAS));
			DataUsageMgr.addTracker(sf, ats);
			// A period of -1 means monitoring never switches off by timer; otherwise it is
			// switched off after that many minutes.
			if (ats.getMonitorPeriod() != -1){
				AsyncUtil.CreateTimer(isWAS, ats.getMonitorPeriod(), sf);
			}
			// Only a positive refresh interval starts the repository reread timer.
			if (ats.getProp_refresh_interval() > 0){
				AsyncUtil.CreateTimer(isWAS, sf, ats);
			}
		}
			
		
                     
		return singleton;
	}
	
	/**
	 * Turns on monitoring for a given session factory
	 * 
	 * @param sf
	 * @param ats
	 */
	public static void turnOnMonitoring(SessionFactory sf, AutoTuneSettings ats){
		synchronized (monitorQs){
			// Check and insert under one lock, so an existing queue with pending tasks is kept;
			// the tracker is added regardless.
			if (monitorQs.get(sf) == null){
				monitorQs.put(sf, new MonitorTasksQueue(isWAS));
			}
		}
		DataUsageMgr.addTracker(sf, ats);
	}
	
	/**
	 * Before initialization this logs a warning with a stack trace, so the early caller can be
	 * located, and returns a fresh no-op manager instead of null.
	 */
	public static IAsyncQueueMgr getAsyncQueueMgr() {
		if (singleton == null){
			RuntimeException r= new RuntimeException();
			logger.warn("AsyncQueueMgr not inited right", r);
			return new AsyncQueueMgr().new NPEPreventAsyncQueueManager();
		}
		return singleton;
	}
    
	
	private AsyncQueueMgr(Configuration cfg) {
		//boot strap JEE settings...

		String txFactoryClz = cfg.getProperties().getProperty("hibernate.transaction.factory_class"); //$NON-NLS-1$
		String txFctLookup = cfg.getProperties().getProperty("hibernate.transaction.manager_lookup_class"); //$NON-NLS-1$

		// Container-managed transactions mark the JEE case; a lookup class whose name contains
		// WebSphere marks the WebSphere case.
		if (txFactoryClz!= null
					&& txFactoryClz.equalsIgnoreCase("org.hibernate.transaction.CMTTransactionFactory")){ //$NON-NLS-1$
			isJEE = true;
		}
		if (txFctLookup!=null
				&& txFctLookup.contains("WebSphere")){ //$NON-NLS-1$
				isWAS = true;
			}
                				
				
		tunerTaskQ = new TunerTasksQueue(isWAS);                   		
				
		// The hook registers itself with the runtime in its constructor, so no reference needs to
		// be kept.
		if (!isJEE){
			//outside JEE, a shutdown hook closes the session factories and shuts down the queues
			new JVMShutdownHook();
		}
                		
	}

	public void addTask(MonitorSessionTask task) {
			
		MonitorTasksQueue mtk = monitorQs.get(task.getSF());
		if (mtk != null){
		   mtk.addTask(task);
		}		
	}
	
	public void addTask(MonitorSFCloseTask task) {
		
		// Removing before enqueueing stops later session tasks from reaching a queue that is
		// closing; a second close for the same factory finds nothing and is dropped.
		MonitorTasksQueue mtk = monitorQs.remove(task.getSF());
		if (mtk!= null){
			mtk.addTask(task);
		}
	}	
	

	public void addTask(TunerInitTask task) {
		
		// Tasks not flagged as asynchronous run on the calling thread and block it until they
		// finish.
		if (task.runAsync()) {
			tunerTaskQ.addTask(task);
		}else {
			task.run();
		}
		
	}

	public void addTask(AnalyzerTask task) {
		RuntimeException r= new RuntimeException();
		logger.warn("addTask(AnalyzerTask task) method in class AsyncQueueMgr Should not be Called", r);
	}

	/**
	 * Only the tuner queue is shut down here; monitor queues end through their close tasks.
	 */
	public void shutdown(){
	    tunerTaskQ.shutdown();
	}
	
	private AsyncQueueMgr() {}
	
	/**
	 * No-op manager that silently discards every task, used when the singleton was not built.
	 */
	class NPEPreventAsyncQueueManager implements IAsyncQueueMgr{

		public void addTask(MonitorSessionTask task) {}
		public void addTask(MonitorSFCloseTask task) {}
		public void addTask(TunerInitTask task) {}

		public void addTask(AnalyzerTask task) {
		}

		public void shutdown() {
			
		}
		
	}
	

}
