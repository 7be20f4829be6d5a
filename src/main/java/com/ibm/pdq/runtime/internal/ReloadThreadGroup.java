/*
 * Privileged action that creates a new ThreadGroup with the name given to its constructor.
 */
package com.ibm.pdq.runtime.internal;

import java.security.PrivilegedAction;

class ReloadThreadGroup implements PrivilegedAction<ThreadGroup> {
	String threadGroupName_;
	
	public ReloadThreadGroup(String threadGroupName) {
		threadGroupName_ = threadGroupName;
	}
	
	public ThreadGroup run() {
		return new ThreadGroup(threadGroupName_);
	}
}
