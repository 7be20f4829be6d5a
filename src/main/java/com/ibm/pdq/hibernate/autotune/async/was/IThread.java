/*
 * Declares the thread-style operations that RunnableWrapper implements and that ThreadWrapper
 * forwards most of its Thread overrides to.
 */
package com.ibm.pdq.hibernate.autotune.async.was;

public interface IThread {
    public void run();
    public int countStackFrames();
    public void destroy();
    public ClassLoader getContextClassLoader();
    public void interrupt();
    public boolean isInterrupted();
    public void setContextClassLoader(ClassLoader cl);
    public void start();
}
