/*
 * Privileged action that creates a java.util.Timer with the requested daemon flag. Its thread is
 * named by getNextThreadName("TimerServices"), for example pdqServiceThreadTimerServices3 when the
 * shared counter reaches 3.
 */
package com.ibm.pdq.runtime.internal;

import java.security.PrivilegedAction;
import java.util.Timer;

class NewTimerAction implements PrivilegedAction<Timer>
{
    private boolean isDaemon_ = true;
    
    public NewTimerAction(boolean isDaemon)
    {
        this.isDaemon_ = isDaemon;
    }

    public Timer run()
    {
        return new Timer(PdqServiceThreadProvider.getNextThreadName("TimerServices"), isDaemon_);

    }
}
