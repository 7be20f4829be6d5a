/*
 * Stand-in implementation of the application server's WorkManager: each work runs on a new
 * thread, and an event source's trigger calls every registered listener that implements the
 * listener interface.
 */
package com.ibm.websphere.asynchbeans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadWorkManager implements WorkManager {

	public WorkItem startWork(Work work, boolean isDaemon) {
		// Each work gets a new thread, unlike WebSphere, which runs work that is not daemon on
		// pooled threads.
		Thread thread = new Thread(work);
		thread.setDaemon(isDaemon);
		thread.start();
		return new WorkItem() {
		};
	}

	public EventSource createEventSource() {
		final List<Object> listeners = new CopyOnWriteArrayList<Object>();
		return new EventSource() {
			public void addListener(Object listener) {
				listeners.add(listener);
			}

			public Object getEventTrigger(final Class<?> listenerInterface) {
				return Proxy.newProxyInstance(listenerInterface.getClassLoader(), new Class<?>[] { listenerInterface },
						(proxy, method, args) -> {
							Object result = null;
							for (Object listener : listeners) {
								if (listenerInterface.isInstance(listener)) {
									try {
										result = method.invoke(listener, args);
									} catch (InvocationTargetException e) {
										throw e.getCause();
									}
								}
							}
							return result;
						});
			}
		};
	}
}
