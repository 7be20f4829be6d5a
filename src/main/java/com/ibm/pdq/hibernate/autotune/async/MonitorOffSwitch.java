package com.ibm.pdq.hibernate.autotune.async;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageTracker;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;

/**
 * Timer task that switches off monitoring for a session factory. It runs on a dedicated timer thread
 * instead of the normal thread pool.
 */
public class MonitorOffSwitch extends TimerTask{
	
	private WeakReference<SessionFactory> wsf =null;
	private static final Logger logger = LoggerFactoryImpl.getLogger();
	
	public MonitorOffSwitch(WeakReference<SessionFactory> wsf) {
		
		this.wsf = wsf;
	}
	
	/**
	 * The exception is logged only for its stack trace. It does nothing if the factory was already
	 * collected.
	 */
	public void run(){
		RuntimeException r= new RuntimeException();
		logger.info("Switching off monitor", r);
		if (wsf.get() != null){
			DataUsageTracker.turnOffMonitoring(wsf.get());
		}
	}
}
