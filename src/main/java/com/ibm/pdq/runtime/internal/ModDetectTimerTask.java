package com.ibm.pdq.runtime.internal;

import java.util.TimerTask;

class ModDetectTimerTask extends TimerTask
{
    /**
     * Processes the modification check queue and restarts the timer once the queue is empty.
     */
    @Override
    public void run()
    {
        // Holding the queue lock makes processing and the empty check one step against other
        // threads adding entries.
        synchronized (PdqTimerServices.modificationDetectionQueue_)
        {
            try
            {
                PdqTimerServices.processModificationCheckQueue();
            } finally
            {
                // Checked in finally so the timer is restarted even when processing throws.
                if (PdqTimerServices.modificationDetectionQueue_.isEmpty())
                {
                    PdqTimerServices.restartTimer(false, -1);
                }
            }
        }
    }
}
