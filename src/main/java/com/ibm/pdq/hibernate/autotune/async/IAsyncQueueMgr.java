/*
 * Contract for sending monitor, tuner and analyzer tasks to background processing, implemented by
 * the singleton manager and by its no-op fallback.
 */
package com.ibm.pdq.hibernate.autotune.async;

import com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.async.AnalyzerTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSFCloseTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async.MonitorSessionTask;
import com.ibm.pdq.hibernate.autotune.fetchmode.tuner.async.TunerInitTask;

public interface IAsyncQueueMgr {

	public void addTask(MonitorSessionTask task);
	public void addTask(MonitorSFCloseTask task);
	public void addTask(TunerInitTask task);
	public void addTask(AnalyzerTask task);
	public void shutdown();
	
}
