package com.ibm.pdq.hibernate.autotune.async.was;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.DataUsageTracker;

import commonj.timers.Timer;
import commonj.timers.TimerListener;

import java.lang.ref.WeakReference;

import org.hibernate.SessionFactory;

/**
 * Timer listener that turns off monitoring for the session factory
 * when the timer expires.
 *
 */
public class WASMonitorOffSwitch implements TimerListener {

	/**
	 * Held weakly so a pending timer does not keep the session factory reachable.
	 */
	private WeakReference<SessionFactory> wsf = null;
	
	public WASMonitorOffSwitch(final WeakReference<SessionFactory> wsf) {
		this.wsf = wsf;
	}
	
	public void timerExpired(final Timer arg0) {
		// If the factory has already been collected, the expiry does nothing.
		if(wsf.get()!=null){
			DataUsageTracker.turnOffMonitoring(wsf.get());
		}
	}

}
