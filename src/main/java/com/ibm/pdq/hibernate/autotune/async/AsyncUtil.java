/*
 * Builds thread factories and timers in one of two ways, through container services looked up by
 * JNDI name or through plain daemon threads, chosen by the boolean flag. A failed JNDI lookup
 * prints the stack trace and returns null, so callers must handle a null result.
 */
package com.ibm.pdq.hibernate.autotune.async;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.async.was.WASThreadFactory;
import com.ibm.websphere.asynchbeans.WorkManager;

import commonj.timers.TimerManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.concurrent.ThreadFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.hibernate.SessionFactory;

public class AsyncUtil {

	/**
	 * JNDI name looked up for the container WorkManager.
	 */
	private static String workManager = "wm/default";
	/**
	 * One counter shared by both timer kinds, so thread names run e.g. MonitorOffTimer1, then
	 * RefreshIntervalTimer2.
	 */
	private static int ctr=1;
	
	
	public static ThreadFactory createThreadFactory(boolean isJEE, String id) {
		
		if (isJEE) {
			WorkManager wm = null;
			try {
				InitialContext ctx = new InitialContext();
				wm = (WorkManager) ctx.lookup(workManager);
			}catch (NamingException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return new WASThreadFactory(wm);
		}else {
			return new DaemonThreadFactory(id);
		}		
	}
	
	/**
	 * delay is in minutes and the timer fires once; e.g. 5 gives 5 * 60 * 1000 = 300000 ms. The
	 * return type is Object because each branch returns a different timer type.
	 */
	public static Object CreateTimer(boolean isJEE, int delay, SessionFactory sf){
		if (isJEE) {
			return new DelayLoadTimer().createTimer(delay, sf);
		}else{
			//Create a timer on a daemon thread
			Timer tmr = new Timer(new StringBuilder("MonitorOffTimer").append(ctr++).toString(), true);
			// A weak reference lets the session factory be collected while the timer is still
			// pending; the task then does nothing.
			tmr.schedule(new MonitorOffSwitch(new WeakReference<SessionFactory>(sf)), delay * 60 * 1000);
			return tmr;
		}
	}
	
	/**
	 * Rereads the repository every refresh interval; in JEE mode on the container's TimerManager (null if none is bound).
	 */
	public static Object CreateTimer(boolean isJEE, SessionFactory sf, AutoTuneSettings ats){
		// The interval in minutes serves as both the first delay and the period; e.g. 2 gives a
		// first run after 120000 ms, then one every 120000 ms.
		int delay = ats.getProp_refresh_interval();
		if (isJEE) {
			final RepositoryTimerTask task = new RepositoryTimerTask(new WeakReference<SessionFactory> (sf), ats);
			try {
				TimerManager tm = (TimerManager) new InitialContext().lookup(DelayLoadTimer.timerManager);
				// The lambda adapts the repository task to the container's timer listener
				// callback.
				return tm.schedule(timer -> task.run(), delay * 60 * 1000, delay * 60 * 1000);
			} catch (NamingException e) {
				e.printStackTrace();
				return null;
			}
		}else{
			//Create a timer on a daemon thread
			Timer tmr = new Timer(new StringBuilder("RefreshIntervalTimer").append(ctr++).toString(), true);
			tmr.schedule(new RepositoryTimerTask(new WeakReference<SessionFactory> (sf), ats), delay * 60 * 1000, delay * 60 * 1000);
			return tmr;
		}
	}
	
	
}
