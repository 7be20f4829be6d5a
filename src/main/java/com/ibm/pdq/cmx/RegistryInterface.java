package com.ibm.pdq.cmx;

import java.util.Set;

/**
 * This interface provides access to DPMR registry.
 */
public interface RegistryInterface
{
	/**
	 * Purges the profiles cache.
	 */
    void purgeCache();

    /**
     * Updates information for a given driver ID. The driver ID may be invalid.
     *  
     * @param driverId - driver identifier
     * @param profile - profile corresponding to the driver
     * @throws CMXException - if an exception occurred during update 
     */
    void updateDriverProfile(String driverId, Profile.Driver profile) throws CMXException;

    /**
     * Updates information for a given data source ID. The data source ID may be invalid.
     *  
     * @param dataSourceId - data source identifier
     * @param profile - profile corresponding to the data source
     * @throws CMXException - if an exception occurred during update 
     */
    void updateDataSourceProfile(String dataSourceId, Profile.DataSource profile) throws CMXException;

    /**
     * Updates information for a given database ID. The database ID may be invalid.
     *  
     * @param databaseId - database identifier
     * @param profile - profile corresponding to the database
     * @throws CMXException - if an exception occurred during update 
     */
    void updateDatabase(String databaseId, Database profile) throws CMXException;

    /**
     * Deletes profile information for a given driver ID. The driver ID may be invalid.
     *  
     * @param driverId - driver identifier
     */
    void deleteDriverProfile(String driverId);

    /**
     * Deletes profile information for a given data source ID. The data source ID may be invalid.
     *  
     * @param dataSourceId - data source identifier
     */
    void deleteDataSourceProfile(String dataSourceId);

    /**
     * Deletes profile information for a given database ID. The database ID may be invalid.
     *  
     * @param databaseId - database identifier
     */
    void deleteDatabase(String databaseId);

    /**
     * Register new profile information for a given driver ID. The driver ID may be unregistered.
     *      
     * @param driverId - driver identifier
     * @param profile - profile corresponding to the driver
     */
    void registerNewProfileForDriverId(String driverId, Profile.Driver profile);

    /**
     * Register new profile information for a given data source ID. The data source ID may be unregistered.
     *  
     * @param dataSourceId - data source identifier
     * @param profile - profile corresponding to the data source
     */
    void registerNewProfileForDataSourceId(String dataSourceId, Profile.DataSource profile);

    /**
     * Deregister profile for a given driver ID.
     *  
     * @param driverId - driver identifier 
     */
    void deregisterProfileForDriverId(String driverId);

    /**
     * Deregister profile for a given data source ID.
     *  
     * @param dataSourceId - data source identifier
     */
    void deregisterProfileForDataSourceId(String dataSourceId);

    /**
     * Returns IDs of all active drivers using the profile with the specified name.
     *  
     * @param profileName - the profile name
     * @return the set of driver IDs using the profile
     */
    Set<String> getActiveDriversUsingProfile(String profileName);

    /**
     * Returns IDs of all active data sources using the profile with the specified name.
     *  
     * @param profileName - the profile name
     * @return the set of data source IDs using the profile
     */
    Set<String> getActiveDataSourcesUsingProfile(String profileName);

    /**
     * Returns IDs of all active data sources that use the database with the specified database ID.
     *  
     * @param databaseId - the database identifier
     * @return the set of data source IDs using the database
     */
    Set<String> getActiveDataSourcesUsingDatabase(String databaseId);

    /**
     * Returns the descriptor of the driver with the specified ID if it is active now.
     *  
     * @param driverId - the driver identifier
     * @return the driver descriptor if the driver is active now  or null if the driver is not active now
     */
    ClientDescriptor.Driver getDriverDescriptor(String driverId);

    /**
     * Returns the descriptor of the data source with the specified ID if it is active now.
     *  
     * @param dataSourceId - the data source identifier
     * @return the data source descriptor if the data source is active now or null if the data source is not active now
     */
    ClientDescriptor.DataSource getDataSourceDescriptor(String dataSourceId);
}
