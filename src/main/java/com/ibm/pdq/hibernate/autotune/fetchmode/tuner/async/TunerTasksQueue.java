/*
 * Runs tuner init tasks on one worker thread from a factory chosen by the JEE flag, holding up to
 * five waiting tasks; shutdown stops intake and waits briefly for them to finish.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.tuner.async;

import com.ibm.pdq.hibernate.autotune.async.AsyncUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TunerTasksQueue {
	//Queue on which Tuners will be put
	public int QUESIZE=5;
	public int THREADPOOLSIZE=1;
	public int THREADPOOLMAXSIZE=1;
	public int THREADPOOLKEEPALIVE=2000;
	
	private ThreadPoolExecutor tpe;
	
	public TunerTasksQueue(boolean isJEE) {
		BlockingQueue<Runnable> q = new ArrayBlockingQueue<Runnable>(QUESIZE);
		ThreadFactory tf = AsyncUtil.createThreadFactory(isJEE, "Tuner");
		// The keep-alive is read as seconds; with core and maximum both one, a sixth pending task
		// (one running, five queued) is rejected by the default abort policy from submit.
		tpe = new ThreadPoolExecutor(THREADPOOLSIZE,THREADPOOLMAXSIZE,THREADPOOLKEEPALIVE,TimeUnit.SECONDS,q,tf);
	}
	public void addTask(TunerInitTask task){
		tpe.submit(task);
	}
	public void shutdown(){
		tpe.shutdown();
		try {
			// Returns after at most five seconds, whether or not queued tasks have finished.
			tpe.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}
}
