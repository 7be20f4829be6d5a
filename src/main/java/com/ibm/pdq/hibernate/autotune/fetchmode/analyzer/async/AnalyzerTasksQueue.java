/*
 * Runs analyzer tasks on a single worker thread with a bounded queue of five pending tasks, using
 * threads from AsyncUtil.createThreadFactory with the isJEE flag and the name Analyzer. With one
 * task running and five waiting, a further submit is refused by the executor's default policy,
 * which throws RejectedExecutionException.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer.async;

import com.ibm.pdq.hibernate.autotune.async.AsyncUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AnalyzerTasksQueue {

	public int QUESIZE = 5;
	public int THREADPOOLSIZE = 1;
	public int THREADPOOLMAXSIZE = 1;
	public int THREADPOOLKEEPALIVE = 2000;

	private ThreadPoolExecutor tpe;

	public AnalyzerTasksQueue(boolean isJEE) {
		BlockingQueue<Runnable> q = new ArrayBlockingQueue<Runnable>(QUESIZE);
		ThreadFactory tf = AsyncUtil.createThreadFactory(isJEE, "Analyzer");

		// Field initialisers run before this body, so the pool uses the values above; the
		// keep-alive is 2000 seconds, and changing the public fields after construction has no
		// effect.
		tpe = new ThreadPoolExecutor(THREADPOOLSIZE, THREADPOOLMAXSIZE, THREADPOOLKEEPALIVE, TimeUnit.SECONDS, q, tf);
	}

	public void addTask(AnalyzerTask task) {
		tpe.submit(task);
	}

	public void shutdown() {
		tpe.shutdown();
		try {
			// Waits at most five seconds for queued and running tasks; tasks still running after
			// that are not cancelled, and an interrupt ends the wait and the method returns
			// normally.
			tpe.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException ie) {
		}
	}
}
