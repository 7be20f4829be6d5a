/*
 * Privileged action that builds a daemon thread in the given group for the given runnable and
 * returns it unstarted. The name comes from PdqServiceThreadProvider.getNextThreadName, so its
 * prefix makes executeOnServiceThreadIfNeeded run requests inline on this thread.
 */
package com.ibm.pdq.runtime.internal;

import java.security.PrivilegedAction;

class NewThreadForFactory implements PrivilegedAction<Thread>
{
    ThreadGroup group_;

    String typeName_;

    Runnable runnable_;

    public NewThreadForFactory(ThreadGroup group, String typeName, Runnable runnable)
    {
        this.group_ = group;
        this.typeName_ = typeName;
        this.runnable_ = runnable;
    }

    public Thread run()
    {
        Thread thread = new Thread(group_, runnable_, PdqServiceThreadProvider.getNextThreadName(typeName_));
        thread.setDaemon(true);
        thread.isDaemon();

        return thread;
    }
}
