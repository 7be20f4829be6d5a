package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.DirtyCheckEvent;
import org.hibernate.event.DirtyCheckEventListener;

/**
 * <p>MyPreDirtyCheckEventListener always triggers before we start
 * a dirty check against our current DB2. A dirty check uses internal
 * selects against the DB, so we turn off logging of these. Once the 
 * dirty check is complete we will turn back on logging.
 *
 */
public class MyPreDirtyCheckEventListener implements DirtyCheckEventListener {

	/**
	 * Hibernate's internal dirty-check selects are kept out of the monitored statements. Logging
	 * stays off until MyPostDirtyCheckEventListener runs.
	 */
	@Override
	public void onDirtyCheck(DirtyCheckEvent dirtyCheckEvent) throws HibernateException{
		// Turn off logging of internal (select statements) since we are about to start
		// a dirty check against DB2.
		((MonitorBatcher) ((SessionImplementor) dirtyCheckEvent.getSession()).getBatcher()).setLogState(false);
	}

}
