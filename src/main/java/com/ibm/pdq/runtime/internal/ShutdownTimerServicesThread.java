package com.ibm.pdq.runtime.internal;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stops the timer and then the reload pool, so that no new timer task can hand work to a pool that
 * is shutting down.
 */
class ShutdownTimerServicesThread extends Thread {
	public void run() {
		
		// If the Timer has already been created, cancel it.
		if(PdqTimerServices.timerService_ != null) {
			// Setting the field to null after cancel lets later checks see that the timer is gone.
			PdqTimerServices.timerService_.cancel();
			PdqTimerServices.timerService_ = null;
		}

		// If the thread pool has been created,
		// shut it down immediately.
		//
		// In this case, we don't really care about
		// what is returned. It's not important to the
		// operation of this function.
		if(PdqTimerServices.loadOfNewPropertiesAndXmlThreadPool != null) {
			// Running tasks are interrupted and queued ones are never run. The list of drained
			// tasks is ignored.
			threadPoolShutDownNow(PdqTimerServices.loadOfNewPropertiesAndXmlThreadPool);
		}
	}
	
	/**
	 * Wrapper function for where the calling thread can be privileged.
	 * Calls threadPoolToShutdownNow.shutdownNow and returns what that function returns
	 * 
	 * @param threadPoolToShutdownNow - The ThreadPool we will shut down immediately.
	 */
    private static final List<Runnable> threadPoolShutDownNow(
    		final ThreadPoolExecutor threadPoolToShutdownNow) {
	    List<Runnable> drainedList = null;

	    // Depending on whether or not we are running under a security manager, go down one path or
		// the other.
		if (DataProperties.runningUnderSecurityManager_) {
			// Under a security manager, shutdownNow needs the modifyThread permission for the
			// pool's threads, so the call runs privileged.
			drainedList = AccessController.doPrivileged(
    					new PrivilegedAction<List<Runnable>>() {
    						public List<Runnable> run() {
    							return threadPoolToShutdownNow.shutdownNow();
                        }
					});
		} else {
			drainedList = threadPoolToShutdownNow.shutdownNow();
		}

		return drainedList;
	}
}
