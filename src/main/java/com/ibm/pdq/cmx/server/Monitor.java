package com.ibm.pdq.cmx.server;

import com.ibm.pdq.cmx.CMXException;

/** 
 * A server that collects monitoring data from the data sources and locations 
 * registered with it.
 */
public interface Monitor extends Server
{
    /**
     * Register an event handler with the Monitor.
     * @param handler Event handler to register with the Monitor.
     */
    public void registerEventHandler (EventHandler handler);

    /**
     * Register a data source.
     * @param dataServer Data server IP address to register
     * @param port Port to register at the server
     * @param database Database name to register at the server
     * @param isSsl true if the connection should be over SSL
     * @param minClientProtocolLevel Minimum allowed client protocol level
     * @param maxClientProtocolLevel Maximum allowed client protocol level
     * @param preferredClientProtocolLevels Client protocol levels in order of the  
     *            monitor's preference
     * @param clientLocationHierarchy The location hierarchy of the client to register
     * @param maxConnectionDepth Maximum connection depth for this client
     * @throws CMXException An error occurred registering this data server
     */
    public void registerMonitoredDataSource (String dataServer, int port,
        String database, boolean isSsl, int minClientProtocolLevel,
        int maxClientProtocolLevel, int[] preferredClientProtocolLevels, String[] clientLocationHierarchy,
        int maxConnectionDepth) throws CMXException;

    /**
     * Register a data source with several data server addresses.
     * @param dataServers Data server IP addresses to register
     * @param port Port to register at the server
     * @param database Database name to register at the server
     * @param isSsl true if the connection should be over SSL
     * @param minClientProtocolLevel Minimum allowed client protocol level
     * @param maxClientProtocolLevel Maximum allowed client protocol level
     * @param preferredClientProtocolLevels Client protocol levels in order of the  
     *            monitor's preference
     * @param clientLocationHierarchy The location hierarchy of the client to register
     * @param maxConnectionDepth Maximum connection depth for this client
     * @throws CMXException An error occurred registering this data server
     */
    public void registerMonitoredDataSource (String[] dataServers, int port,
        String database, boolean isSsl, int minClientProtocolLevel,
        int maxClientProtocolLevel, int[] preferredClientProtocolLevels, String[] clientLocationHierarchy,
        int maxConnectionDepth) throws CMXException;

    /**
     * Register a data source given by its URL.
     * @param url Data server URL of the data source being registered
     * @param isSsl true if the connection should be over SSL
     * @param minClientProtocolLevel Minimum allowed client protocol level
     * @param maxClientProtocolLevel Maximum allowed client protocol level
     * @param preferredClientProtocolLevels Client protocol levels in order of the  
     *            monitor's preference
     * @param clientLocationHierarchy The location hierarchy of the client to register
     * @param maxConnectionDepth Maximum connection depth for this client
     * @throws CMXException An error occurred registering this data server
     */
    public void registerMonitoredDataSource (String url,
        boolean isSsl, int minClientProtocolLevel,
        int maxClientProtocolLevel, int[] preferredClientProtocolLevels, String[] clientLocationHierarchy,
        int maxConnectionDepth) throws CMXException;

    /**
     * Register a location.
     * 
     * @param location Name of the location to register
     * @param isSsl true if the connection should be over SSL
     * @param minClientProtocolLevel Minimum allowed client protocol level
     * @param maxClientProtocolLevel Maximum allowed client protocol level
     * @param preferredClientProtocolLevels Client protocol levels in order of the  
     *            monitor's preference
     * @param clientLocationHierarchy The location hierarchy of the client to register
     * @param maxConnectionDepth Maximum connection depth for this client
     * @throws CMXException An error occurred registering this location
     */
    public void registerMonitoredLocation (String location, boolean isSsl, int minClientProtocolLevel,
        int maxClientProtocolLevel, int[] preferredClientProtocolLevels, String[] clientLocationHierarchy,
        int maxConnectionDepth) throws CMXException;

    /**
     * Deregister a data source.
     * @param dataServer Data server IP address to deregister
     * @param port Port of the data source to deregister
     * @param database Database name of the data source to deregister
     */
    public void deregisterMonitoredDataSource (String dataServer, int port, 
        String database);

    /**
     * Deregister a data source given by its URL.
     * @param url Data server URL of the data source being deregistered
     */
    public void deregisterMonitoredDataSource (String url);

    /**
     * Deregister a location.
     * @param location Name of the location to deregister
     */
    public void deregisterMonitoredLocation (String location);

    /** 
     * Get a list of the IPs registered for this monitor
     * @return Array of registered IP addresses
     */
    public String[] getRegisteredIPs();
}
