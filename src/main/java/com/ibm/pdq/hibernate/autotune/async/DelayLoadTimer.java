/*
 * Schedules a single, non-repeating container timer that, after delay minutes, runs a
 * WASMonitorOffSwitch holding the session factory only weakly, using the TimerManager looked up by
 * JNDI name.
 */
package com.ibm.pdq.hibernate.autotune.async;

import com.ibm.pdq.hibernate.autotune.async.was.WASMonitorOffSwitch;

import commonj.timers.TimerManager;

import java.lang.ref.WeakReference;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.hibernate.SessionFactory;

public class DelayLoadTimer {

	/**
	 * Package-visible so AsyncUtil's repeating refresh timer looks up the same TimerManager.
	 */
	static final String timerManager = "java:comp/env/tm/default";
	
	/**
	 * delay is in minutes. Returns null if no TimerManager is bound under the name.
	 */
	public  Object createTimer(int delay, SessionFactory sf){
		
		TimerManager tm = null;
		try {
			InitialContext ctx = new InitialContext();
			tm = (TimerManager) ctx.lookup(timerManager);
		}catch (NamingException e) {
			e.printStackTrace();
			return null;
		}
		
		// A delay of 5 gives 5 * 60 * 1000 = 300000 ms before the one run.
		return tm.schedule(new WASMonitorOffSwitch(new WeakReference<SessionFactory>(sf)), (delay * 60 * 1000));
	}
	   
}
