/*
 * Runnable that holds tune settings and a session factory for the analyzer thread pool; its run
 * method only logs a warning.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.async;

import com.ibm.pdq.hibernate.autotune.AutoTuneSettings;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;

public class AnalyzerTask implements Runnable {

	private AutoTuneSettings ats = null;
	private SessionFactory sf = null;

	private static final Logger logger = LoggerFactoryImpl.getLogger();

	public AnalyzerTask(AutoTuneSettings ats, SessionFactory sf) {
		this.ats = ats;
		this.sf = sf;
	}

	@Override
	public void run() {
		// The exception is never thrown; it is built so the warning carries the stack trace of the
		// thread that ran the task.
		Throwable t = new RuntimeException();
		logger.warn("Error shouldnt be called.", t);
	}
}
