package com.ibm.pdq.runtime.internal;

import java.security.AccessController;
import java.util.concurrent.ThreadFactory;

/**
 * Makes reload threads, all in one shared loader group that is created lazily on first use.
 */
class ReloadThreadFactory implements ThreadFactory {
	public Thread newThread(Runnable runnable) {
		// Need to create a thread group the first time we run.
		if (PdqServiceThreadProvider.loadOfNewPropertiesAndXmlThreadPoolThreadGroup == null) {
			// The null check and the assignment are not synchronized, so two threads racing here
			// could each create a group.
			PdqServiceThreadProvider.loadOfNewPropertiesAndXmlThreadPoolThreadGroup = AccessController
					.doPrivileged(
							new ReloadThreadGroup("pdqLoaderGroup"));
		}

		// Create the new thread in the loader thread group
		return AccessController.doPrivileged(new NewThreadForFactory(
				PdqServiceThreadProvider.loadOfNewPropertiesAndXmlThreadPoolThreadGroup, "Reload",
				runnable));
	}
}
