package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.MergeEvent;
import org.hibernate.event.MergeEventListener;

/**
 * <p>MyPreMergeEventListener always triggers before we complete a merge (update+insert) of 
 * a given entity transitioning from a detached state to a attached (inserting or updating a 
 * row in your DB2). This allows you to ignore any select statements issued as part 
 * pre-heating the session and optimizing the overall merge.
 *
 */
public class MyPreMergeEventListener implements MergeEventListener {

	/**
	 * Selects issued while merging are left unlogged until MyPostMergeEventListener turns logging
	 * back on.
	 */
	@Override
	public void onMerge(MergeEvent mergeEvent) throws HibernateException {
		((MonitorBatcher) ((SessionImplementor) mergeEvent.getSession()).getBatcher()).setLogState(false);
	}

	/**
	 * This overload behaves the same as the one above and also ignores copyCache.
	 */
	@Override
	public void onMerge(MergeEvent mergeEvent, Map copyCache)	throws HibernateException {
		((MonitorBatcher) ((SessionImplementor) mergeEvent.getSession()).getBatcher()).setLogState(false);
	}  
}
