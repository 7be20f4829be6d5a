/*
 * A Thread subclass whose own thread is never used. start() hands the RunnableWrapper to the
 * WorkManager as daemon work, and the thread-style queries and controls are forwarded to that
 * wrapper, which acts on the managed thread running the work. Those forwarded calls block until
 * the work has started.
 */
package com.ibm.pdq.hibernate.autotune.async.was;

import com.ibm.websphere.asynchbeans.WorkException;
import com.ibm.websphere.asynchbeans.WorkItem;
import com.ibm.websphere.asynchbeans.WorkManager;

/**
 * Thread facade that runs its work through a WebSphere WorkManager.
 *
 */
public class ThreadWrapper extends Thread {
	private WorkManager wm;
	private RunnableWrapper runnableWrapper;
    private IThread t;
    /**
     * Non-null once start() has handed off the work; it is what refuses a second start.
     */
    private WorkItem daemonItem;
	
	public ThreadWrapper(WorkManager wm, RunnableWrapper runnableWrapper) {
		super();
		
		this.wm = wm;
        this.runnableWrapper = runnableWrapper;
		t = runnableWrapper;
	}

	@Override	
	public int countStackFrames() {
		return t.countStackFrames();
	}

    public void destroy() {
        t.destroy();
    }

    @Override
    public ClassLoader getContextClassLoader() {
        return t.getContextClassLoader();
    }

    @Override
    public void interrupt() {
        t.interrupt();
    }

    @Override
    public boolean isInterrupted() {
        return t.isInterrupted();
    }

    @Override
    public void setContextClassLoader(ClassLoader cl) {
        t.setContextClassLoader(cl);
    }

    @Override
    public synchronized void start() {
        // The check and the assignment both happen under the instance lock, so two concurrent
        // start calls cannot both submit the work.
        if (null != daemonItem) {
            throw new UnableToStartException("The thread has already been started");
        }
        try {
            // Start the work as daemon work.
    		daemonItem = wm.startWork(runnableWrapper, true);
        } catch (WorkException e) {
            // A WorkManager rejection is rethrown unchecked so start keeps Thread's signature;
            // daemonItem stays null, so a later start may try again.
            throw new UnableToStartException(e);
        }
    }
}
