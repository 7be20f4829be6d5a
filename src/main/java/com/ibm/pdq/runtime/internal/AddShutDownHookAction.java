/*
 * Registers the given ShutdownTimerServicesThread as a JVM shutdown hook, wrapped as a privileged
 * action that returns no result.
 */
package com.ibm.pdq.runtime.internal;

import java.security.PrivilegedExceptionAction;

class AddShutDownHookAction implements PrivilegedExceptionAction<Object> {
	
	private ShutdownTimerServicesThread shutdownThread_ = null; 
	
	public AddShutDownHookAction(ShutdownTimerServicesThread shutdownThread){
		shutdownThread_ = shutdownThread; 
	}
	
	public Object run(){
		// Registering the same thread twice, or after shutdown has begun, makes Runtime throw
		// instead of adding it.
		Runtime.getRuntime().addShutdownHook(shutdownThread_);
		return null;
	}

}
