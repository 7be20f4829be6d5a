package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.AutoFlushEvent;
import org.hibernate.event.AutoFlushEventListener;

/**
 * <p>MyPostAutoFlushEventListener always triggers after we complete an auto flush.
 * The goal is to turn statement logging back on.
 *
 */
public class MyPostAutoFlushEventListener implements AutoFlushEventListener {

	/**
	 * Turns statement logging back on after an auto flush. This undoes the setLogState(false) from
	 * the pre listeners, and it does so whether or not monitor mode is on.
	 */
	@Override
	public void onAutoFlush(AutoFlushEvent autoFlushEvent)	throws HibernateException 
	{
		((MonitorBatcher) ((SessionImplementor) autoFlushEvent.getSession()).getBatcher()).setLogState(true);
	}
}
