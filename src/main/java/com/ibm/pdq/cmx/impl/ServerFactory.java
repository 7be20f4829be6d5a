package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.internal.controller.ControllerServerImpl;
import com.ibm.pdq.cmx.internal.monitor.MonitorServerImpl;
import com.ibm.pdq.cmx.server.CMXServerException;
import com.ibm.pdq.cmx.server.Controller;
import com.ibm.pdq.cmx.server.Monitor;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory for creating Controller and Monitor servers. 
 *
 */
public class ServerFactory {

    /**
     * Every factory method shares this logger. Entry logging is guarded by isLoggable(FINER), so
     * the argument array and its deepToString text are only built when that level is enabled.
     */
    private static Logger logger__ = Log.getCMXServerLogger();
    
    /**
     * No validation happens here, so the port number and daemon flag go straight to
     * ControllerServerImpl, and any range checks are left to it.
     */
    public static Controller createControllerServer(int portNumber, boolean daemon) {
        
        // Log the entry to this method
        if (ServerFactory.logger__.isLoggable(Level.FINER))
            DataLogger.logAtLevelFiner(ServerFactory.logger__, ServerFactory.class, "createControllerServer", "ENTRY " + Arrays.deepToString(new Object[] {portNumber, daemon }));
        
        ControllerServerImpl controller = new ControllerServerImpl(portNumber, daemon);
        
        return controller;
    }
    
    /**
     * 
     * @param controllerURL Controller URL
     * @param monitorServerIPs list of valid IPs this monitor can accept commands from
     * @param monitorPortNumber Port number this monitor listens for commands
     * @param monitorIsDaemon     Daemon flag
     * @param minClientSupportLevel Specifies the lowest level zero optimizer this monitor
     *        can create data for and effectively apply to the end user's SQL.
     * @param maxClientSupportLevel Specifies the highest level of zero optimizer this monitor
     *        can create data for and effectively apply to the end user's SQL.
     *         
     * @return com.ibm.pdq.cmx.server.Monitor
     * @throws CMXServerException 
     */
    public static Monitor createMonitorServer(String controllerURL, String[] monitorServerIPs, int monitorPortNumber, boolean monitorIsDaemon, int minClientSupportLevel, int maxClientSupportLevel) throws CMXServerException {
        
        // Log the entry to this method
        if (ServerFactory.logger__.isLoggable(Level.FINER))
            DataLogger.logAtLevelFiner(ServerFactory.logger__, ServerFactory.class, "createMonitorServer", "ENTRY " + Arrays.deepToString(new Object[] {controllerURL, monitorServerIPs, monitorPortNumber, monitorIsDaemon, minClientSupportLevel, maxClientSupportLevel }));
        
        // The controller URL is checked first, so a null URL raises code 2 even when the IP list
        // is also empty or null.
        MonitorServerImpl monitor = null;
        
        // Check the controller URL
        if(null == controllerURL)
            throw new CMXServerException(2);
        
        // Get count of non-null entries
        int numNonNullEntries = 0;
        // A null array is treated like an empty one, so the count stays 0 and the call falls
        // through to CMXServerException(1) below rather than failing with a NullPointerException.
        for(int i =0; null != monitorServerIPs && i < monitorServerIPs.length; i++){
            if(null != monitorServerIPs[i]){
                numNonNullEntries++;
            }
        }
        
        // Create a new monitor server
        if(null != monitorServerIPs && numNonNullEntries > 0){
        	
        	// The array is sized to the non-null count, so null entries are dropped and the
        	// remaining addresses keep their original order. For example, {"a", null, "b"} gives a
        	// two-element array.
        	String[] safeMonitorIPs = new String[numNonNullEntries];
        	int pos = 0;
        	for(int idx = 0; idx < monitorServerIPs.length; idx++){
        		if(null != monitorServerIPs[idx]){
            		// Each host name is passed through Configuration.resolveToIPAddress before the
            		// monitor sees it. Any failure in that call propagates out of this method, and
            		// no monitor is created.
            		safeMonitorIPs[pos++] = Configuration.resolveToIPAddress(monitorServerIPs[idx]);
        		}
        	}
            // The second URL slot is passed as null here; only the overload taking
            // httpControllerURL fills it. No check is made that minClientSupportLevel <=
            // maxClientSupportLevel, so the values go through unchanged.
            monitor = new MonitorServerImpl(controllerURL, null, safeMonitorIPs, monitorPortNumber, monitorIsDaemon, minClientSupportLevel, maxClientSupportLevel);
        }
        else
            throw new CMXServerException(1);
        
        return monitor;
    }
    
    /**
     * 
     * @param controllerURL Controller URL  
     * @param monitorPortNumber Port number this monitor listens for commands
     * @param monitorIsDaemon     Daemon flag
     * @param minClientSupportLevel Specifies the lowest level zero optimizer this monitor
     *        can create data for and effectively apply to the end user's SQL.
     * @param maxClientSupportLevel Specifies the highest level of zero optimizer this monitor
     *        can create data for and effectively apply to the end user's SQL.
     * 
     * @return com.ibm.pdq.cmx.server.Monitor
     * @throws CMXServerException 
     */
    public static Monitor createMonitorServer(String controllerURL, 
                                               int monitorPortNumber,
                                               boolean monitorIsDaemon,
                                               int minClientSupportLevel,
                                               int maxClientSupportLevel) throws CMXServerException {
        
        // Log the entry to this method
        if (ServerFactory.logger__.isLoggable(Level.FINER))
            DataLogger.logAtLevelFiner(ServerFactory.logger__, ServerFactory.class, "createMonitorServer", "ENTRY " + Arrays.deepToString(new Object[] {controllerURL, monitorPortNumber, monitorIsDaemon, minClientSupportLevel, maxClientSupportLevel }));
        
        // This overload sets no IP filter and passes null for both the IP list and the second URL.
        // Only the controller URL is required, and a null one raises code 2.
        MonitorServerImpl monitor = null;
        
        // Check the controller URL
        if(null == controllerURL)
            throw new CMXServerException(2);
        
        monitor = new MonitorServerImpl(controllerURL, null, null, monitorPortNumber, monitorIsDaemon, minClientSupportLevel, maxClientSupportLevel);
        
        return monitor;
    }
    
    /**
     * 
     * @param controllerURL Controller URL
     * @param httpControllerURL 2nd URL to check for controller
     * @param monitorPortNumber Port number this monitor listens for commands
     * @param monitorIsDaemon     Daemon flag
     * @param minClientSupportLevel Specifies the lowest level zero optimizer this monitor
     *        can create data for and effectively apply to the end user's SQL.
     * @param maxClientSupportLevel Specifies the highest level of zero optimizer this monitor
     *        can create data for and effectively apply to the end user's SQL.
     * 
     * @return com.ibm.pdq.cmx.server.Monitor
     * @throws CMXServerException 
     */
    public static Monitor createMonitorServer(String controllerURL, 
                                            String httpControllerURL,
                                               int monitorPortNumber,
                                               boolean monitorIsDaemon,
                                               int minClientSupportLevel,
                                               int maxClientSupportLevel) throws CMXServerException {
        
        // Log the entry to this method
        if (ServerFactory.logger__.isLoggable(Level.FINER))
            DataLogger.logAtLevelFiner(ServerFactory.logger__, ServerFactory.class, "createMonitorServer", "ENTRY " + Arrays.deepToString(new Object[] {controllerURL, httpControllerURL, monitorPortNumber, monitorIsDaemon, minClientSupportLevel, maxClientSupportLevel }));
        
        // Both URLs must be non-null, and a null in either one raises the same code 2, so callers
        // cannot tell which URL was missing.
        MonitorServerImpl monitor = null;
        
        // Check the controller URL
        if(null == controllerURL || null == httpControllerURL)
            throw new CMXServerException(2);
        
        monitor = new MonitorServerImpl(controllerURL, httpControllerURL, null, monitorPortNumber, monitorIsDaemon, minClientSupportLevel, maxClientSupportLevel);
        
        return monitor;
    }
    
    /**
     * 
     * @param monitorPortNumber Port number this monitor listens for commands
     * @param monitorIsDaemon     Daemon flag
     * @param minClientSupportLevel Specifies the lowest level zero optimizer this monitor
     *        can create data for and effectively apply to the end user's SQL.
     * @param maxClientSupportLevel Specifies the highest level of zero optimizer this monitor
     *        can create data for and effectively apply to the end user's SQL.
     * 
     * @return com.ibm.pdq.cmx.server.Monitor
     * @throws CMXServerException 
     */
    
    public static Monitor createMonitorServer(int monitorPortNumber,
            boolean monitorIsDaemon,
            int minClientSupportLevel,
            int maxClientSupportLevel) throws CMXServerException {
        
        // Log the entry to this method
        if (ServerFactory.logger__.isLoggable(Level.FINER))
            DataLogger.logAtLevelFiner(ServerFactory.logger__, ServerFactory.class, "createMonitorServer", "ENTRY " + Arrays.deepToString(new Object[] {monitorPortNumber, monitorIsDaemon, minClientSupportLevel, maxClientSupportLevel }));
        
        // This overload passes no controller URL, no second URL and no IP list, so it never
        // throws. The throws clause is declared but unused by the shown body.
        MonitorServerImpl monitor = null;
        
        monitor = new MonitorServerImpl(null, null, null, monitorPortNumber, monitorIsDaemon, minClientSupportLevel, maxClientSupportLevel);
        
        return monitor;
    }
}
