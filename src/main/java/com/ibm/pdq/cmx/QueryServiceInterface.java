package com.ibm.pdq.cmx;

import java.util.Set;

/**
 * Query Service interface for DPMR registry
 *
 *
 */
public interface QueryServiceInterface
{
    /**
     * Register a new driver instance.
     * 
     * @param driverIdInfo The information about the driver
     * @return The effective driver type that the driver ID maps to 
     * @throws CMXException if there was an internal CMX server error
     */
    Profile.Driver registerDriver(ClientDescriptor.Driver driverIdInfo) throws CMXException;
    
    /**
     * Register a new data source instance.
     * 
     * @param dataSourceIdInfo The information about the data source
     * @return The effective data source type that the Data Source ID maps to 
     * @throws CMXException if there was an internal CMX server error
     */
    
    Profile.DataSource registerDataSource(ClientDescriptor.DataSource dataSourceIdInfo) throws CMXException;

    /**
     * Register a logical database to be regularly monitored.
     *
     * @param logicalDatabaseName The logical database name
     * @param monitorSettings The monitor settings for the database
     * @return The registered database
     */
    
    Database registerMonitoredDatabase(String logicalDatabaseName, MonitorSettings monitorSettings) throws CMXException;

    /**
     * Register a database server to be regularly monitored indicating one or more possible
     * server locations.
     * 
     * @param physicalDatabaseLocations The physical database hostnames/IPs
     * @param port The physical database port
     * @param databaseAlias The database alias
     * @param monitorSettings The monitor settings for the database
     * @return The registered database
     */
    
    Database registerMonitoredDatabase(String[] physicalDatabaseLocations, int port, String databaseAlias, MonitorSettings monitorSettings) throws CMXException;

    /**
     * Register a database to be regularly monitored based on the database locations.
     * This can result in multiple databases being registered.
     * 
     * An example of a physical database location is: <br>
     * ;jdbc:db2:[//]&lt;host&gt;:&lt;port&gt;/&lt;dbName&gt;;:&lt;port, 
     * 
     * @param locations The physical database location
     * @param monitorSettings The monitor settings for the databases
     * 
     * @return The registered databases
     */
    
    Set<Database> registerMonitoredDatabases(String locations, MonitorSettings monitorSettings) throws CMXException;
    
    /**
     * Retrieve the monitor settings for a logical database
     *  
     * @param logicalDatabaseName The logical database name
     * @return the monitor settings
     */
    
    MonitorSettings getMonitorSettingsForLogicalDatabase(String logicalDatabaseName) throws CMXException;

    /**
     * Retrieve the monitor settings for a physical database server
     *  
     * @param physicalDatabaseLocation The physical database location
     * @param port The port for physical database
     * @param databaseName The server side database name
     * @return the monitor settings
     */
    
    MonitorSettings getMonitorSettingsForPhysicalDatabaseAddress(String physicalDatabaseLocation, int port, String databaseName) throws CMXException;
    
    /**
     * Retrieve the monitor settings for a physical database server using database location URI
     *  
     * @param databaseLocation The physical database location
     * @return the monitor settings
     */
    
    MonitorSettings getMonitorSettingsForDatabaseLocation(String databaseLocation) throws CMXException;

    /**
     * Unregister the driver 
     *  
     * @param driverId The driver Id
     */
    
    void deregisterDriver(String driverId);
    
    /**
     * Unregister the data source 
     * 
     * @param dataSourceId The data source Id
     */
    
    void deregisterDataSource(String dataSourceId);
}
