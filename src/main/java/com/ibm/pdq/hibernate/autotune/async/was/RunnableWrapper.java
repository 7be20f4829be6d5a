/*
 * Wraps a Runnable as WebSphere asynchronous-bean Work and exposes the thread that ends up running
 * it. run() records the current thread under the instance lock and wakes any waiters before
 * calling the command. Each thread-style method first blocks in getThread() until that has
 * happened, then acts on the recorded thread. An InterruptedException during that wait is rethrown
 * as an IllegalStateException with the original as its cause. Calling any of these methods before
 * the work is started blocks the caller until the work runs.
 */
package com.ibm.pdq.hibernate.autotune.async.was;

import com.ibm.websphere.asynchbeans.Work;

public class RunnableWrapper implements IThread, Work {
    private Runnable command;
    /**
     * Null until run() starts; it is written and read only while holding the instance monitor.
     */
    private Thread t = null;

    public RunnableWrapper(Runnable command) {
        this.command = command;
    }

    public void run() {
        synchronized (this) {
            // The thread is recorded before notifyAll so woken callers of getThread see it; the
            // command itself runs outside the lock, so those callers are not held for its whole
            // duration.
            t = Thread.currentThread();
            this.notifyAll();
        }

        command.run();
    }

    /**
     * Waits until the work has started running and returns the thread
     * executing it.
     */
    private synchronized Thread getThread() throws InterruptedException {
        if (t == null) {
            this.wait();
        }
        return t;
    }

    public int countStackFrames() {
        try {
            return getThread().countStackFrames();
        } catch (InterruptedException e) {
            IllegalStateException ise = new IllegalStateException("Thread was interrupted prior to running the command.");
            ise.initCause(e);
            throw ise;
        }
    }

    public void destroy() {
        try {
            getThread();
            // Waits for the work to start, then throws NoSuchMethodError without touching the
            // running thread.
            throw new NoSuchMethodError("Thread.destroy");
        } catch (InterruptedException e) {
            IllegalStateException ise = new IllegalStateException("Thread was interrupted prior to running the command.");
            ise.initCause(e);
            throw ise;
        }
    }

    public ClassLoader getContextClassLoader() {
        try {
            return getThread().getContextClassLoader();
        } catch (InterruptedException e) {
            IllegalStateException ise = new IllegalStateException("Thread was interrupted prior to running the command.");
            ise.initCause(e);
            throw ise;
        }
    }

    public void interrupt() {
        try {
            getThread().interrupt();
        } catch (InterruptedException e) {
            IllegalStateException ise = new IllegalStateException("Thread was interrupted prior to running the command.");
            ise.initCause(e);
            throw ise;
        }
    }

    public boolean isInterrupted() {
        try {
            return getThread().isInterrupted();
        } catch (InterruptedException e) {
            IllegalStateException ise = new IllegalStateException("Thread was interrupted prior to running the command.");
            ise.initCause(e);
            throw ise;
        }
    }

    public void setContextClassLoader(ClassLoader cl) {
        try {
            getThread().setContextClassLoader(cl);
        } catch (InterruptedException e) {
            IllegalStateException ise = new IllegalStateException("Thread was interrupted prior to running the command.");
            ise.initCause(e);
            throw ise;
        }
    }

    public void start() {
        // No-op; the work is started through ThreadWrapper.start().
    }

    /**
     * Releasing the work interrupts the thread running it, first blocking until the work has
     * started.
     */
    public void release() {
        interrupt();
    }
}
