package com.ibm.pdq.runtime.internal;

import java.security.AccessController;
import java.util.concurrent.ThreadFactory;

/**
 * Makes initial load threads. They share the same lazily created loader group as the reload
 * factory, but carry a different thread name.
 */
class ServiceThreadFactory implements ThreadFactory {
	public Thread newThread(Runnable runnable) {
		// Need to create a thread group the first time we run.
		if(PdqServiceThreadProvider.loadOfNewPropertiesAndXmlThreadPoolThreadGroup == null) {
			// Same unsynchronized lazy creation as in the reload factory; whichever factory runs
			// first creates the group.
			PdqServiceThreadProvider.loadOfNewPropertiesAndXmlThreadPoolThreadGroup = AccessController.doPrivileged(
					new ReloadThreadGroup("pdqLoaderGroup"));
		}

		// Create the new thread in the loader thread group
		return AccessController.doPrivileged(
            new NewThreadForFactory(PdqServiceThreadProvider.loadOfNewPropertiesAndXmlThreadPoolThreadGroup, "InitialLoad", runnable));
	}
}
