/*
 * Builds unstarted ThreadWrapper instances, one per Runnable, whose work is submitted through a
 * WorkManager trigger obtained from an event source.
 */
package com.ibm.pdq.hibernate.autotune.async.was;

import com.ibm.websphere.asynchbeans.EventSource;
import com.ibm.websphere.asynchbeans.WorkManager;

public abstract class WASThreadFactoryBase {

	private WorkManager wmProxy;

	public WASThreadFactoryBase(final WorkManager wm) {
		final EventSource es = wm.createEventSource();
		es.addListener(wm);
		// Threads made later start their work through this trigger object rather than through the
		// WorkManager passed in.
		wmProxy = (WorkManager) es.getEventTrigger(WorkManager.class);
	}

	public Thread newThread(final Runnable command) {
		final RunnableWrapper wrappedCommand = new RunnableWrapper(command);
		return new ThreadWrapper(wmProxy, wrappedCommand);
	}
}
