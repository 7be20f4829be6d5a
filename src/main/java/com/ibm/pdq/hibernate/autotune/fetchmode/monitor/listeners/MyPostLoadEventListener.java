package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.PostLoadEvent;
import org.hibernate.event.PostLoadEventListener;

/**
 * <p>MyPostLoadEventListener always triggers after a load has taken place.
 * The goal is to turn statement logging back on.
 *
 */

public class MyPostLoadEventListener implements PostLoadEventListener {

	@Override
	public void onPostLoad(PostLoadEvent postLoadEvent) {
		// Turns logging back on after a load; paired with MyPreLoadEventListener, which turned it
		// off. It runs even when monitor mode is off.
		SessionImplementor s = ((SessionImplementor) postLoadEvent.getSession());
		MonitorBatcher m = (MonitorBatcher) s.getBatcher();
		m.setLogState(true);
	}
}
