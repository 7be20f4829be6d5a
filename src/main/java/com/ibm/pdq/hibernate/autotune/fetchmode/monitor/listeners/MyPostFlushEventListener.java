/*
 * Sets logging back on in the session's MonitorBatcher after a flush, reversing the off state that
 * MyPreFlushEventListener sets when the flush begins.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.FlushEvent;
import org.hibernate.event.FlushEventListener;

/**
 * MyPostFlushEventListener triggered after a flush;
 * turns logging back on.
 *
 */
public class MyPostFlushEventListener implements FlushEventListener {

	/**
	 * Runs with no monitor-mode check; the cast throws ClassCastException if the batcher is not a
	 * MonitorBatcher.
	 */
	@Override
	public void onFlush(FlushEvent flushEvent) throws HibernateException {
		((MonitorBatcher) ((SessionImplementor) flushEvent.getSession()).getBatcher()).setLogState(true);
	}
}
