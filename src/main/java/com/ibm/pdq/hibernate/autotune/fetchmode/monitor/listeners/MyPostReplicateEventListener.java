package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.ReplicateEvent;
import org.hibernate.event.ReplicateEventListener;

/**
 * <p>MyPostReplicateEventListener always triggers after the user
 * started a replicate call against a transient entity instance. The goal
 * is to tell the monitor mode logger to start monitoring all DB2 statements again.
 *
 *
 */
public class MyPostReplicateEventListener implements ReplicateEventListener {

	/**
	 * Turns logging back on once a replicate finishes, pairing with MyPreReplicateEventListener's
	 * setLogState(false).
	 */
	@Override
	public void onReplicate(ReplicateEvent replicateEvent) 	throws HibernateException 
	{
		((MonitorBatcher) ((SessionImplementor) replicateEvent.getSession()).getBatcher()).setLogState(true);
	}
}
