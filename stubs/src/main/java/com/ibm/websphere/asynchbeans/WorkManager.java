/*
 * Stand-in for the application server's asynchronous beans API: runs work on server-managed
 * threads. ThreadWorkManager is the stand-in implementation.
 */
package com.ibm.websphere.asynchbeans;

public interface WorkManager {

	WorkItem startWork(Work work, boolean isDaemon) throws WorkException;

	EventSource createEventSource();
}
