/*
 * Turns logging off in the session's MonitorBatcher as a flush starts, until
 * MyPostFlushEventListener turns it back on.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.FlushEvent;
import org.hibernate.event.FlushEventListener;

/**
 * <p>Turn off the logging at the begining of a flush
 *
 */
public class MyPreFlushEventListener implements FlushEventListener {

	/**
	 * There is no monitor-mode check here, and the cast fails if the session's batcher is not a
	 * MonitorBatcher.
	 */
	@Override
	public void onFlush(FlushEvent flushEvent) throws HibernateException{
		((MonitorBatcher) ((SessionImplementor) flushEvent.getSession()).getBatcher()).setLogState(false);   
	}

}
