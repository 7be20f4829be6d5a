/*
 * Creates daemon threads that all share the pool name, so pool threads do not keep the JVM running
 * at exit.
 */
package com.ibm.pdq.hibernate.autotune.async;

import java.util.concurrent.ThreadFactory;

public class DaemonThreadFactory implements ThreadFactory {

	private String poolName;
	
	public DaemonThreadFactory(String poolName) {
		this.poolName = poolName;
	}

	public Thread newThread(Runnable r) {
		String threadName = this.poolName;
		Thread thread = new Thread(null, r, threadName);
		thread.setDaemon(true);
		return thread;
	}
}
