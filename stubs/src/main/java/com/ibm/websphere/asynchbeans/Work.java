/*
 * Stand-in for the application server's asynchronous beans API: a unit of work a WorkManager runs.
 */
package com.ibm.websphere.asynchbeans;

public interface Work extends Runnable {

	/** Asks the running work to stop. */
	void release();
}
