package com.ibm.pdq.runtime.internal.proxy.generic;

/**
 * Calculates driver time for a single JDBC execution.
 */
public class GenericSystemMonitor
{
    // To help calculate driver start/stop times
    long driverStartTime_;
    long accumulatedDriverTimeNanos_;

    public void startDriverTime()
    {
        driverStartTime_ = System.nanoTime();
    }

    public void stopDriverTime()
    {
        // A start time of zero means the timer is not running, so a stop without a start adds
        // nothing and a second stop is ignored.
        if (driverStartTime_ > 0)
        { // 0 means the timer was not started

	    accumulatedDriverTimeNanos_+=System.nanoTime() - driverStartTime_;
            driverStartTime_ = 0;
        }
    }

    public void reset()
    {
        driverStartTime_ = 0;
        accumulatedDriverTimeNanos_ = 0;
    }

    public long[] getDriverTimingData()
    {
        // Array of nine longs, of which index one carries the accumulated time in microseconds;
        // for example 2,500,000 ns gives 2500.
        long [] driverTimings_ =new long[9];
        driverTimings_[0] = 2L;
        // Accumulated driver duration in microseconds
        driverTimings_[1] += accumulatedDriverTimeNanos_/1000;
        driverTimings_[2] = 2L;
        driverTimings_[4] = 2L;
        return driverTimings_;
    }
    

}
