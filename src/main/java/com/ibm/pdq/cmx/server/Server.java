package com.ibm.pdq.cmx.server;

import java.util.logging.Logger;

/**
 * Common interface for server classes (controller/monitor)
 */
public interface Server
{
    /** 
     * Start the server.
     * @throws CMXServerException the server could not be started 
     */
    public void start() throws CMXServerException;
    
    /** 
     * End this server.
     */
    public void shutdown ();
    
    /** 
     * Determine whether or not the server is active.
     * @return true if the server is active, false otherwise
     */
    public boolean isActive();
    
    /** 
     * Get a list of client URLs that are still registered with 
     * this server.
     * @return array of client URLs that are registered with this server
     */
    public String[] getActiveClientURLs();
    
    /** 
     * Get this server's logger instance
     * @return this server's logger instance
     */
    public Logger getLogger ();
}
