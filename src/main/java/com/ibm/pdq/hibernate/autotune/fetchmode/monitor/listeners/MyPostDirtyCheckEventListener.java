package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.DirtyCheckEvent;
import org.hibernate.event.DirtyCheckEventListener;

/**
 * <p>MyPostDirtyCheckEventListener always triggers after we complete a dirty check
 * from the database for pending updates against entities.
 * The goal is to turn statement logging back on.
 *
 */
public class MyPostDirtyCheckEventListener implements DirtyCheckEventListener {

	/**
	 * Paired with MyPreDirtyCheckEventListener: logging comes back on so the dirty check's
	 * internal selects stay out of the monitor's record. Requires a MonitorBatcher.
	 */
	@Override
	public void onDirtyCheck(DirtyCheckEvent dirtyCheckEvent) throws HibernateException {
		((MonitorBatcher) ((SessionImplementor) dirtyCheckEvent.getSession()).getBatcher()).setLogState(true);
	}
}
