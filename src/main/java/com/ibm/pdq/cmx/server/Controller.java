package com.ibm.pdq.cmx.server;

/** 
 * A server that collects and organizes the monitoring data that the Monitors collect.
 */
public interface Controller extends Server
{
    /** 
     * Determine whether or not the process for listening to multicast messages
     * is currently active.
     * @return true if the process for listening to multicast messages is active, false otherwise
     */
    public boolean isMulticastServiceActive();
}
