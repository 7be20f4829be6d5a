/*
 * Runs monitoring tasks one at a time, in the order they were submitted, on a single worker thread
 * fed by an unbounded queue. Session tasks are queued without waiting. A close task is queued
 * behind them and the caller waits for it, after which the pool shuts down.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.monitor.async;

import com.ibm.pdq.hibernate.autotune.async.AsyncUtil;
import com.ibm.pdq.hibernate.autotune.fetchmode.monitor.logger.LoggerFactoryImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class MonitorTasksQueue {
	
	public int THREADPOOLSIZE = 1;
	public int THREADPOOLMAXSIZE = 1;
	public int THREADPOOLKEEPALIVE = 2000;
	private ThreadPoolExecutor tpe;
	/**
	 * Shared by all instances and bumped by each constructor, so the first queue's threads are
	 * named with Monitor1 and the next queue's with Monitor2.
	 */
	static int ctr = 1;

	private static Logger logger = LoggerFactoryImpl.getLogger();

	public MonitorTasksQueue(boolean isJEE){
		BlockingQueue<Runnable> q = new LinkedBlockingQueue<Runnable>();
		ThreadFactory tf = AsyncUtil.createThreadFactory(isJEE, "Monitor"+ctr++);
		tpe = new ThreadPoolExecutor(THREADPOOLSIZE, THREADPOOLMAXSIZE, THREADPOOLKEEPALIVE, TimeUnit.SECONDS, q, tf);
	}

	public void addTask(MonitorSessionTask task){
		tpe.submit(task);
	}

	public void addTask(MonitorSFCloseTask task){
		// Because there is only one worker, every session task queued before this one runs before
		// it does.
		shutdown(tpe.submit(task));
	}

	private void shutdown(Future<Boolean> asyncJob) {
		Boolean b = false;
		try {
			b = asyncJob.get();
		} catch (InterruptedException e) {
			logger.error("Interupt exception",e);
		} catch (ExecutionException e) {
			logger.error("Error Writing monitor/Analyzer",e);
		}
		// Reached even after a failed or interrupted wait, so the pool always shuts down here and
		// rejects any later submissions.
		tpe.shutdown();
	}

}
