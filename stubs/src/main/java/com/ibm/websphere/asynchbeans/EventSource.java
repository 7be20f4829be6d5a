/*
 * Stand-in for the application server's asynchronous beans API: listeners registered here are
 * called through the trigger object, which implements the listener interface.
 */
package com.ibm.websphere.asynchbeans;

public interface EventSource {

	void addListener(Object listener);

	Object getEventTrigger(Class<?> listenerInterface);
}
