package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.listeners;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.MonitorBatcher;

import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.event.MergeEvent;
import org.hibernate.event.MergeEventListener;

/**
 * <p>MyPostMergeEventListener always triggers after we complete a merge (update+insert) of 
 * a given entity transitioning from a detached state to a attached (inserting or updating a 
 * row in your DB2).
 *
 *
 */
public class MyPostMergeEventListener implements MergeEventListener {

	  /**
	   * The single-argument merge turns logging back on without checking the mode.
	   */
	  public  void onMerge(MergeEvent mergeEvent) throws HibernateException 
	  {
		  ((MonitorBatcher) ((SessionImplementor) mergeEvent.getSession()).getBatcher()).setLogState(true);  
	  }

	  public void onMerge(MergeEvent mergeEvent, Map copyCache) throws HibernateException 
	  {
        // This overload re-enables logging only when monitor mode is on, unlike the one above.
        if (!AutoTuneSettings.isMonitorModeOn(mergeEvent.getSession())) {
            return;
        }
		((MonitorBatcher) ((SessionImplementor) mergeEvent.getSession()).getBatcher()).setLogState(true); 
	  }


}
