package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.ReplicateEvent;
import org.hibernate.event.ReplicateEventListener;

/**
 * <p>MyPreReplicateEventListener always triggers before we start
 * a replicate of a transient entity instance; it turns off logging.
 *
 */
public class MyPreReplicateEventListener implements ReplicateEventListener {

	/**
	 * Logging of the replicate's internal statements is suppressed until
	 * MyPostReplicateEventListener turns it back on.
	 */
	@Override
	public void onReplicate(ReplicateEvent replicateEvent)
			throws HibernateException 
	{
		((MonitorBatcher) ((SessionImplementor) replicateEvent.getSession()).getBatcher()).setLogState(false);
	}
}
