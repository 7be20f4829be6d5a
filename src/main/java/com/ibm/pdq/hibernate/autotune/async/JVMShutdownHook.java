package com.ibm.pdq.hibernate.autotune.async;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.QueryCollectorImpl;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSFCloseTask;

import java.util.Iterator;

import org.hibernate.SessionFactory;

/**
 * This class holds our Shutdown hook. Once the jvm shuts down, the shutdown hook closes / clears all remaining session factorys from the query collector
 * Then in a shutdown call, it kills the Queued's and their associated Thread Pools...
 * 
 */
class JVMShutdownHook extends Thread {

	/**
	 * Registers itself as a hook at construction time, so creating an instance is enough.
	 */
	public JVMShutdownHook(){
		Runtime.getRuntime().addShutdownHook(this);
	}
	
	public void run(){
		
		QueryCollectorImpl collector = QueryCollectorImpl.getQueryCollectorImpl();
		Iterator<SessionFactory> sfs = collector.getSessionFactorys();
		//poison all session factory instances that are active....
		while (sfs.hasNext()){
			SessionFactory sf = sfs.next();
			// Close tasks go in before shutdown so the queues can process them first. The true
			// flag marks a close coming from shutdown.
			AsyncQueueMgr.getAsyncQueueMgr().addTask(new MonitorSFCloseTask(sf, true));
		}
		
		// Shuts down only the tuner queue.
		AsyncQueueMgr.getAsyncQueueMgr().shutdown();
		
	}
}
