package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.Database;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.RegistryInterface;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains the registry storing the instances of the CMX objects.
 * <p>Each map is guarded by synchronizing on the map itself; operations that touch several maps also synchronize on the registry.</p>
 */
@SuppressWarnings("synthetic-access")
public class Registry implements RegistryInterface {

    /**
     * This map stores the relationship between a driver Id and its corresponding descriptor
     */
    HashMap<String, DriverDescriptor> driverIdToDescriptorMap_ = new HashMap<String, DriverDescriptor>();

    /**
     * This map stores the relationship between a driver Id and its corresponding active profile
     */
    HashMap<String, Profile.Driver> driverIdToProfileMap_ = new HashMap<String, Profile.Driver>();

    /**
     * This map stores the relationship between a data source Id and its corresponding descriptor
     */
    HashMap<String, DataSourceDescriptor> datasourceIdToDescriptorMap_ = new HashMap<String, DataSourceDescriptor>();

    /**
     * This map stores the relationship between a data source Id and its corresponding active profile
     */
    HashMap<String, Profile.DataSource> datasourceIdToProfileMap_ = new HashMap<String, Profile.DataSource>();

    /**
     * This map stores the relationship between a logical database name and the Database instance describing it
     */
    HashMap<String, Database> databaseMap_ = new HashMap<String, Database>();

    /**
     * This map stores the relationship between a driver profile name and its corresponding profile
     */
    HashMap<String, Profile.Driver> driverProfileNameToProfileMap_ = new HashMap<String, Profile.Driver>();

    /**
     * This map stores the relationship between a data source profile name and its corresponding profile
     */
    HashMap<String, Profile.DataSource> datasourceProfileNameToProfileMap_ = new HashMap<String, Profile.DataSource>();

    /**
     * This map stores the relationship between a driver Id and the time at which it was last referenced
     */
    HashMap<String, Long> timeOfDriverIdReferenceMap_ = new HashMap<String, Long>();

    /**
     * This map stores the relationship between a data source Id and the time at which it was last referenced
     */
    HashMap<String, Long> timeOfDataSourceIdReferenceMap_ = new HashMap<String, Long>();

    /**
     * This map stores the relationship between a driver profile and the drivers that are registered in the system
     */
    HashMap<String, Set<String>> profileNameToRegisteredDriverIds_ = new HashMap<String, Set<String>>();

    /**
     * This map stores the relationship between a data source profile and the data sources that are registered in the system
     */
    HashMap<String, Set<String>> profileNameToRegisteredDataSourceIds_ = new HashMap<String, Set<String>>();

    /**
     * This map stores the relationship of each logical database name and all the data sources that connect to it
     */
    HashMap<String, Set<String>> logicalDatabaseNameToRegisteredDataSourceIds_ = new HashMap<String, Set<String>>();

    /**
     * Shared by all registry instances. Every entry log below is guarded by a FINER check so the
     * argument strings are only built when that level is enabled.
     */
    private static Logger logger__ = Log.getCMXServerLogger();

    /**
     * Empties every map. Holding the registry lock keeps multi-map operations from running
     * mid-purge. Each clear also takes the lock of its map, so readers that lock only that map
     * never see it during a clear. A reader may still see some maps already cleared and others not
     * yet.
     */
    public void purgeCache() {
        synchronized (this) {
            if (logger__.isLoggable(Level.FINER)) {
            	DataLogger.enter(logger__, this, "purgeCache");//$NON-NLS-1$
            }
            
            synchronized(Registry.this.driverIdToDescriptorMap_){
            	driverIdToDescriptorMap_.clear();
            }
            synchronized(Registry.this.driverIdToProfileMap_){
            	driverIdToProfileMap_.clear();
            }
            synchronized(Registry.this.datasourceIdToDescriptorMap_){
            	datasourceIdToDescriptorMap_.clear();
            }
            synchronized(Registry.this.datasourceIdToProfileMap_){
            	datasourceIdToProfileMap_.clear();
            }
            synchronized(Registry.this.databaseMap_){
            	databaseMap_.clear();
            }
            synchronized(Registry.this.driverProfileNameToProfileMap_){
            	driverProfileNameToProfileMap_.clear();
            }
            synchronized(Registry.this.datasourceProfileNameToProfileMap_){
            	datasourceProfileNameToProfileMap_.clear();
            }
            synchronized(Registry.this.timeOfDriverIdReferenceMap_){
            	timeOfDriverIdReferenceMap_.clear();
            }
            synchronized(Registry.this.timeOfDataSourceIdReferenceMap_){
            	timeOfDataSourceIdReferenceMap_.clear();
            }
            synchronized(Registry.this.profileNameToRegisteredDriverIds_){
            	profileNameToRegisteredDriverIds_.clear();
            }
            synchronized(Registry.this.profileNameToRegisteredDataSourceIds_){
            	profileNameToRegisteredDataSourceIds_.clear();
            }
            synchronized(Registry.this.logicalDatabaseNameToRegisteredDataSourceIds_){
            	logicalDatabaseNameToRegisteredDataSourceIds_.clear();
            }
        }
        
        
	}

    
	/**
	 * Attaches a profile to a data source id, or detaches it when the profile is null. The id
	 * stays a key in datasourceIdToProfileMap_ either way. Its memberships in the per-profile and
	 * per-logical-database id sets are rebuilt to match the new profile.
	 */
	public void registerNewProfileForDataSourceId(String dataSourceId, Profile.DataSource newDataSourceProfile){
        synchronized (this) {
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "registerNewProfileForDataSourceId", "ENTRY " + Arrays.deepToString(new Object[]{dataSourceId, newDataSourceProfile})); //$NON-NLS-1$
            }
            // These two removals must run before the put below. Both helpers find the sets to
            // clean by reading the id's current profile from datasourceIdToProfileMap_. If the new
            // profile were stored first, the id would stay listed under the old profile name and
            // the old logical database.
            removeDataSourceIdFromProfileDataSourceIds(dataSourceId);
            removeDataSourceIdFromLogicalDatabaseDataSourceIds(dataSourceId);
            
            // With a null profile the id ends up in no profile set and no logical database set,
            // only in datasourceIdToProfileMap_ with a null value.
            if (newDataSourceProfile != null) {
                //A profile is associated with the data source, update the information associated with
                //that profile
                //Update the map of Data Source Ids associated with profiles.
                registerNewDataSourceIdForProfileName(newDataSourceProfile.getName(), dataSourceId);
                
                //Update the map of Data Source Ids associated with logical database names
                if (newDataSourceProfile.getTargetDatabase() != null) {
                    // The logical name is read from the profile at registration time. Later
                    // removal reads it again through the stored profile. That only finds the same
                    // set while the profile's target database still reports this name.
                    registerNewDataSourceIdForLogicalDatabaseName(newDataSourceProfile.getTargetDatabase().getLogicalName(), dataSourceId);
                }
            }
            
            // Runs last under the registry lock. Other multi-map operations, which also hold that
            // lock, see the old and new profile sets change together with this entry.
            synchronized(Registry.this.datasourceIdToProfileMap_){
                datasourceIdToProfileMap_.put(dataSourceId, newDataSourceProfile);
            }
        }
        
	}
	
    /**
     * Callers that keep the maps consistent hold the registry lock. This method only takes the
     * lock of the one map it changes. The set is created on first use, and adding an id that is
     * already present leaves it unchanged.
     */
    void registerNewDataSourceIdForLogicalDatabaseName(String logicalDatabasename, String dataSourceId) {
        synchronized (logicalDatabaseNameToRegisteredDataSourceIds_) {
            Set<String> dataSourceIds = logicalDatabaseNameToRegisteredDataSourceIds_.get(logicalDatabasename);
            
            if (dataSourceIds == null) {
                dataSourceIds = new HashSet<String>();
                logicalDatabaseNameToRegisteredDataSourceIds_.put(logicalDatabasename, dataSourceIds);
            }
            
            dataSourceIds.add(dataSourceId);
        }
    }
    
    /**
     * Register the specified data source id for the data source profile name
     */
    void registerNewDataSourceIdForProfileName(String dataSourceProfileName, String dataSourceId){
        // Same lazy-create rule as the logical database map. A null profile name is a valid
        // HashMap key here and gets its own set.
        synchronized (profileNameToRegisteredDataSourceIds_) {
            Set<String> dataSourceIds = profileNameToRegisteredDataSourceIds_.get(dataSourceProfileName);
            
            if (dataSourceIds == null) {
                dataSourceIds = new HashSet<String>();
                profileNameToRegisteredDataSourceIds_.put(dataSourceProfileName, dataSourceIds);
            }
            
            dataSourceIds.add(dataSourceId);
        }
    }

    /**
     * Unlike deleting a profile, this detaches a single id. The profile and its name entry stay
     * registered, and the id keeps a null value in datasourceIdToProfileMap_.
     */
    @Override
	public void deregisterProfileForDataSourceId(String dataSourceId) {
        synchronized (this) {
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "deregisterProfileForDataSourceId", "ENTRY " + Arrays.deepToString(new Object[]{dataSourceId})); //$NON-NLS-1$
            }
            
            removeDataSourceIdFromProfileDataSourceIds(dataSourceId);
            removeDataSourceIdFromLogicalDatabaseDataSourceIds(dataSourceId);
            
            synchronized(Registry.this.datasourceIdToProfileMap_){
                //Keep the id registered, but without a profile
                datasourceIdToProfileMap_.put(dataSourceId, null);
            }
        }
        
	}
	
    /**
     * Remove the data source Id from our internal map relating logical database names and the data source Ids that connect to them
     */
    void removeDataSourceIdFromLogicalDatabaseDataSourceIds(String dataSourceId) {
        // Lock order here is the id-to-profile map, then the logical-database map.
        // deleteDataSourceProfile and deleteDatabase take these maps in a different order, so
        // every path that nests these locks also holds the registry lock first. Once emptied, a
        // set is kept in the map rather than removed.
        synchronized (datasourceIdToProfileMap_) {
            Profile.DataSource dataSourceProfile = datasourceIdToProfileMap_.get(dataSourceId);
            
            if (dataSourceProfile != null && dataSourceProfile.getTargetDatabase() != null) {
                synchronized (this.logicalDatabaseNameToRegisteredDataSourceIds_) {
                    Set<String> dataSourceIds = logicalDatabaseNameToRegisteredDataSourceIds_.get(dataSourceProfile.getTargetDatabase().getLogicalName());
                    
                    if (dataSourceIds != null) {
                        dataSourceIds.remove(dataSourceId);
                    }
                }
            }
        }
    }
	
    /**
     * Remove the dataSourceId from our internal mapping between data source profiles and the corresponding registered data sources
     */
    void removeDataSourceIdFromProfileDataSourceIds(String dataSourceId) {
        // Works only from the currently stored profile. If the id has no profile or a null one,
        // nothing is removed.
        synchronized (datasourceIdToProfileMap_) {
            Profile.DataSource dataSourceProfile = datasourceIdToProfileMap_.get(dataSourceId);
            
            if (dataSourceProfile != null) {
                synchronized (profileNameToRegisteredDataSourceIds_) {
                    Set<String> dataSourceIds = profileNameToRegisteredDataSourceIds_.get(dataSourceProfile.getName());
                    
                    if (dataSourceIds != null) {
                        dataSourceIds.remove(dataSourceId);
                    }
                }
            }
        }
    }

    /**
     * Same ordering rule as the data source variant. The old membership is removed while
     * driverIdToProfileMap_ still holds the old profile, and only then is the new profile stored.
     * Drivers have no logical database set to maintain.
     */
    @Override
	public void registerNewProfileForDriverId(String driverId, Profile.Driver newDriverProfile) {
        synchronized (this) {
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "registerNewProfileForDriverId", "ENTRY " + Arrays.deepToString(new Object[]{driverId, newDriverProfile})); //$NON-NLS-1$
            }
            
            removeDriverIdFromProfileDriverIds(driverId);
            
            if (newDriverProfile != null) {
                //Register the driver id with the profile name
                registerNewDriverIdForProfileName(newDriverProfile.getName(), driverId);
            }
            
            synchronized(Registry.this.driverIdToProfileMap_){
                driverIdToProfileMap_.put(driverId, newDriverProfile);
            }
        }
    }
	
	/**
	 * Register the driver profile name with the driver Id
	 * @param driverProfileName name of profile
	 * @param driverId id of the driver
	 */
	void registerNewDriverIdForProfileName(String driverProfileName, String driverId){
        // Ids are kept in a HashSet, so registering the same driver twice under one name records
        // it once.
        synchronized (profileNameToRegisteredDriverIds_) {
            Set<String> driverIds = profileNameToRegisteredDriverIds_.get(driverProfileName);
            
            if (driverIds == null) {
                driverIds = new HashSet<String>();
                profileNameToRegisteredDriverIds_.put(driverProfileName, driverIds);
            }
            
            driverIds.add(driverId);
        }
	}

    /**
     * The driver id stays a key in driverIdToProfileMap_ with a null value, which marks it as
     * known but without a profile.
     */
    @Override
	public void deregisterProfileForDriverId(String driverId) {
        synchronized (this) {
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "deregisterProfileForDriverId", "ENTRY " + Arrays.deepToString(new Object[]{driverId})); //$NON-NLS-1$
            }
            
            removeDriverIdFromProfileDriverIds(driverId);
            
            synchronized(Registry.this.driverIdToProfileMap_){
                //Keep the id registered, but without a profile
                driverIdToProfileMap_.put(driverId, null);
            }
        }
	}
	
	/**
     * remove the driver Id from our internal mapping between driver profile names and the corresponding registered driver Ids
	 * @param driverId remove reference to this id
	 */
	void removeDriverIdFromProfileDriverIds(String driverId){
        // Callers that change both maps hold the registry lock around this, matching the lock
        // order used by the data source helpers.
        synchronized (driverIdToProfileMap_) {
            Profile.Driver driverProfile = driverIdToProfileMap_.get(driverId);
            
            if (driverProfile != null) {
                synchronized (profileNameToRegisteredDriverIds_) {
                    Set<String> driverIds = profileNameToRegisteredDriverIds_.get(driverProfile.getName());
                    
                    if (driverIds != null) {
                        driverIds.remove(driverId);
                    }
                }
            }
        }
	}
	
	/**
	 * Update the driver profile with the specified profile name to a new version.
	 * 
	 * @param profileName name of profile
	 * @param newDriverProfile the updated driver profile
	 * @throws CMXException if the profile names do not match
	 */
	public void updateDriverProfile(String profileName, Profile.Driver newDriverProfile) throws CMXException{
        // Changes the stored profile in place through updateToNewVersion, so every map entry and
        // caller holding that instance sees the new version. If no profile is stored under the
        // name, the call does nothing and throws nothing.
        synchronized (this) {
            
            Profile.Driver originalProfile = null;
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "updateDriverProfile", "ENTRY " + Arrays.deepToString(new Object[]{profileName, newDriverProfile})); //$NON-NLS-1$
            }
            
            synchronized (driverProfileNameToProfileMap_) {
                originalProfile = driverProfileNameToProfileMap_.get(profileName);
                
            }
            
            // The name check treats two nulls as equal. It throws only when exactly one side is
            // null or the two names differ. After a successful HashMap lookup by profileName this
            // normally passes, because the key was the name.
            if (originalProfile != null) {
                //Validate the profile names
                if ((profileName == null && originalProfile.getName() != null)
                        || (profileName != null && originalProfile.getName() == null)
                        || (profileName != null && !profileName.equals(originalProfile.getName()))) {
                    throw new CMXException(2);
                }
                
                originalProfile.updateToNewVersion(newDriverProfile);
                
            }
        }
    }
	
	/**
	 * Update the data source profile with the specified profile name to a new version.
	 * 
	 * @param profileName name of profile
	 * @param newProfile the updated data source profile
	 * @throws CMXException if the profile names do not match
	 */
	public void updateDataSourceProfile(String profileName, Profile.DataSource newProfile) throws CMXException{
        // Same in-place update and silent no-op rules as updateDriverProfile. The logical-database
        // id sets are not touched here, even if the new version changes the target database.
        synchronized (this) {
            
            Profile.DataSource originalProfile = null;
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "updateDataSourceProfile", "ENTRY " + Arrays.deepToString(new Object[]{profileName, newProfile})); //$NON-NLS-1$
            }
            
            synchronized (datasourceProfileNameToProfileMap_) {
                originalProfile = datasourceProfileNameToProfileMap_.get(profileName);
                
            }
            
            if (originalProfile != null) {
                //Validate the profile names
                if ((profileName == null && originalProfile.getName() != null)
                        || (profileName != null && originalProfile.getName() == null)
                        || (profileName != null && !profileName.equals(originalProfile.getName()))) {
                    throw new CMXException(2);
                }
                
                originalProfile.updateToNewVersion(newProfile);
                
            }
        }
    }
	
	/**
	 * Update the DBMS with the specified name to a new version.
	 * 
	 * @param logicalDatabaseName the name of the DBMS to be updated
	 * @param newDatabase the updated DBMS
	 * @throws CMXException if the DBMS names do not match
	 */
	public void updateDatabase(String logicalDatabaseName, Database newDatabase) throws CMXException{
        // Updates the stored Database instance in place. Profiles that reference this same
        // instance see the change without being re-registered. An unknown name is ignored.
        synchronized (this) {
            
            Database originalDatabase = null;
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "updateDatabase", "ENTRY " + Arrays.deepToString(new Object[]{logicalDatabaseName, newDatabase})); //$NON-NLS-1$
            }
            
            synchronized (databaseMap_) {
                originalDatabase = databaseMap_.get(logicalDatabaseName);
            }
            
            if (originalDatabase != null) {
                //Validate the database names
                if ((logicalDatabaseName == null && originalDatabase.getLogicalName() != null)
                        || (logicalDatabaseName != null && originalDatabase.getLogicalName() == null)
                        || (logicalDatabaseName != null && !logicalDatabaseName.equals(originalDatabase.getLogicalName()))) {
                    throw new CMXException(2);
                }
                
                originalDatabase.updateToNewVersion(newDatabase);
            }
            
        }
    }
	
	/**
	 * Delete the driver profile and update all of the registered drivers with profile name specified to be unassociated with a profile
	 * @param profileName name of profile that will be deleted
	 */
	public void deleteDriverProfile(String profileName){
        // The profile leaves the name map first. Each driver that used it is then re-registered
        // with a null profile, and finally the emptied name entry is dropped.
        synchronized (this) {
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "deleteDriverProfile", "ENTRY " + Arrays.deepToString(new Object[]{profileName})); //$NON-NLS-1$
            }
            synchronized (Registry.this.driverProfileNameToProfileMap_) {
                driverProfileNameToProfileMap_.remove(profileName);
            }
            
            //Remove the profile from all of the previously associated drivers
            synchronized (profileNameToRegisteredDriverIds_) {
                Set<String> driverIds = profileNameToRegisteredDriverIds_.get(profileName);

                if (driverIds != null) {                    
                    //Register the driver with a null profile to indicate that the profile no longer exists
                    //Copy the set as the set of driver Ids would be updated as we iterate through the 
                    //registered driver ids
                    Set<String> copyOfDriverIds = new HashSet<String>(driverIds);
                    // registerNewProfileForDriverId(driverId, null) removes each id from this very
                    // set. Iterating the live set would throw ConcurrentModificationException,
                    // which is why a copy is iterated. Re-entering the same lock from the nested
                    // call is allowed because Java monitors are reentrant.
                    for (String driverId : copyOfDriverIds){
                        registerNewProfileForDriverId(driverId, null);
                    }
                }
                
                //Remove the mapping containing the profile name and driver Ids now there are no drivers associated with the profile
                profileNameToRegisteredDriverIds_.remove(profileName);
            }
        }
	}
	
	/**
	 * Delete the data source profile and update all of the registered data source with the profile name to be unassociated with a profile
	 * @param profileName name of profile that will be deleted
	 */
	public void deleteDataSourceProfile(String profileName){
        // The logical database name is captured before the profile leaves the name map. After the
        // remove below, it can no longer be looked up by profile name.
        synchronized (this) {
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "deleteDataSourceProfile", "ENTRY " + Arrays.deepToString(new Object[]{profileName})); //$NON-NLS-1$
            }
            
            String logicalDatabaseName = null;
            
            synchronized (datasourceProfileNameToProfileMap_) {
                Profile.DataSource dataSourceProfile = datasourceProfileNameToProfileMap_.get(profileName);
                
                if (dataSourceProfile != null) {
                    Database database = dataSourceProfile.getTargetDatabase();
                    if (database != null) {
                        logicalDatabaseName = database.getLogicalName();
                    }
                }
                
                datasourceProfileNameToProfileMap_.remove(profileName);
            }
            
            //Remove the profile from all of the previously associated data sources
            synchronized (profileNameToRegisteredDataSourceIds_) {
                Set<String> dataSourceIds = profileNameToRegisteredDataSourceIds_.get(profileName);

                if (dataSourceIds != null) {                    
                    //Register the data source with a null profile to indicate that the profile no longer exists
                    //Copy the set as the set of data source IDs would be updated as we iterate through the 
                    //registered data source ids
                    Set<String> copyOfDataSourceIds = new HashSet<String>(dataSourceIds);
                    // Holds the profile-set lock while the nested call takes the id-to-profile
                    // lock and then this same lock again. That reverse order is only workable
                    // because the registry lock is held throughout.
                    for (String dataSourceId : copyOfDataSourceIds){
                        //Update the map between the logical database name and the associated data sources
                        if (logicalDatabaseName != null) {
                            // Removes by the name taken from the named profile. This does not
                            // depend on which profile instance datasourceIdToProfileMap_ holds for
                            // the id. The re-registration below may then find nothing left to
                            // remove.
                            removeDataSourceIdFromLogicalDatabaseDataSourceIds(logicalDatabaseName, dataSourceId);
                        }
                        //Register the data source with a null profile
                        registerNewProfileForDataSourceId(dataSourceId, null);
                    }
                }
                
                //Remove the mapping containing the profile name and data source Ids now there are no data sources associated with the profile
                profileNameToRegisteredDataSourceIds_.remove(profileName);
            }
        }
	}
	
    /**
     * Remove the dataSourceId from the set of dataSourceIds that are associated with the databaseName
     * 
     * @param logicalDatabaseName
     * @param dataSourceId
     */
    private void removeDataSourceIdFromLogicalDatabaseDataSourceIds(String logicalDatabaseName, String dataSourceId) {
        synchronized (logicalDatabaseNameToRegisteredDataSourceIds_) {
            Set<String> dataSourceIds = logicalDatabaseNameToRegisteredDataSourceIds_.get(logicalDatabaseName);
            
            if (dataSourceIds != null) {
                dataSourceIds.remove(dataSourceId);
            }
        }
    }

    /**
	 * Delete the DBMS and update all of the registered data source using the DBMS with the name specified to be unassociated with a DBMS
	 * @param logicalDatabaseName logical name of the DBMS to delete
	 */
	public void deleteDatabase(String logicalDatabaseName){
        // The data sources are not removed from their profiles' logical database alone. Each id is
        // fully re-registered with a null profile, so it also loses its profile membership.
        synchronized (this) {
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.logAtLevelFiner(logger__, this, "deleteDatabase", "ENTRY " + Arrays.deepToString(new Object[]{logicalDatabaseName})); //$NON-NLS-1$
            }
            
            synchronized (databaseMap_) {
                databaseMap_.remove(logicalDatabaseName);
            }
            
            //Remove the database from all of the previously associated data sources
            synchronized (logicalDatabaseNameToRegisteredDataSourceIds_) {
                Set<String> dataSourceIds = logicalDatabaseNameToRegisteredDataSourceIds_.get(logicalDatabaseName);

                if (dataSourceIds != null) {                    
                    //Register the data source with a null profile to indicate that the database no longer exists
                    //Copy the set as the set of data source IDs would be updated as we iterate through the 
                    //registered data source ids
                    Set<String> copyOfDataSourceIds = new HashSet<String>(dataSourceIds);
                    // Each call removes the id from the set being emptied here, which is why a
                    // copy is iterated. The whole entry for the name is then dropped.
                    for (String dataSourceId : copyOfDataSourceIds){
                        registerNewProfileForDataSourceId(dataSourceId, null);
                    }
                }
                
                //Remove the mapping containing the database name and data source Ids now there are no data sources associated with the DB
                logicalDatabaseNameToRegisteredDataSourceIds_.remove(logicalDatabaseName);
            }
        }
	}
	

	/**
	 * Return the ids of the drivers that are currently using the specified profile
	 * @param driverProfileName name of driver profile
	 * @return set of driver Ids
	 */
    @Override
	public Set<String> getActiveDriversUsingProfile(String driverProfileName) {
        if (logger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(logger__, this, "getActiveDriversUsingProfile", "ENTRY " + Arrays.deepToString(new Object[]{driverProfileName})); //$NON-NLS-1$
        }
        
        // Returns the set stored in the registry itself, not a copy. The result is null when no
        // driver was ever registered under the name, and may be empty after all drivers were
        // detached. The lock covers only the lookup, not the caller's later use of the set.
        synchronized (profileNameToRegisteredDriverIds_) {
            Set<String> activeDrivers = profileNameToRegisteredDriverIds_.get(driverProfileName);
            
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.exit(logger__, this, "getActiveDriversUsingProfile", activeDrivers); 
            }
            
            return activeDrivers;
        } 
    }
	
	/**
	 * Return the ids of the data sources that are currently using the specified profile
	 * @param datasourceProfileName name of data source profile
	 * @return set of data source Ids
	 */
    @Override
	public Set<String> getActiveDataSourcesUsingProfile(String datasourceProfileName) {
        if (logger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(logger__, this, "getActiveDataSourcesUsingProfile", "ENTRY " + Arrays.deepToString(new Object[]{datasourceProfileName})); //$NON-NLS-1$
        }
        // Same rules as getActiveDriversUsingProfile: the live stored set, null for an unknown
        // name.
        synchronized (profileNameToRegisteredDataSourceIds_) {
            Set<String> activeDataSources = profileNameToRegisteredDataSourceIds_.get(datasourceProfileName);
            
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.exit(logger__, this, "getActiveDataSourcesUsingProfile", activeDataSources); 
            }
            
            return activeDataSources;
        }  
    }
    
    @Override
    public Set<String> getActiveDataSourcesUsingDatabase(String logicalDatabaseName) {
        if (logger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(logger__, this, "getActiveDataSourcesUsingDatabase", "ENTRY " + Arrays.deepToString(new Object[]{logicalDatabaseName})); //$NON-NLS-1$
        }
        
        // Returns the live set for the logical name, or null once deleteDatabase has run or if
        // nothing was ever registered under it.
        synchronized (logicalDatabaseNameToRegisteredDataSourceIds_) {
            Set<String> activeDataSources = logicalDatabaseNameToRegisteredDataSourceIds_.get(logicalDatabaseName);
            
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.exit(logger__, this, "getActiveDataSourcesUsingDatabase", activeDataSources); 
            }
            
            return activeDataSources;
        } 
    }

    @Override
	public DriverDescriptor getDriverDescriptor(String driverId) {
        if (logger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(logger__, this, "getDriverDescriptor", "ENTRY " + Arrays.deepToString(new Object[]{driverId})); //$NON-NLS-1$
        }
        // Only a read of this single map, so the registry lock is not taken. Returns null for an
        // unknown id.
        synchronized (driverIdToDescriptorMap_) {
            DriverDescriptor driverDescriptor = driverIdToDescriptorMap_.get(driverId);
            
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.exit(logger__, this, "getDriverDescriptor", driverDescriptor);  //$NON-NLS-1$
            }
            
            return driverDescriptor;
        }
	}

    @Override
	public DataSourceDescriptor getDataSourceDescriptor(String datasourceId) {
        if (logger__.isLoggable(Level.FINER)) {
            DataLogger.logAtLevelFiner(logger__, this, "getDataSourceDescriptor", "ENTRY " + Arrays.deepToString(new Object[]{datasourceId})); //$NON-NLS-1$
        }
        // Null for an unknown id. Only this map's lock is held during the lookup.
        synchronized (datasourceIdToDescriptorMap_) {
            DataSourceDescriptor dataSourceDescriptor = datasourceIdToDescriptorMap_.get(datasourceId);
            
            if (logger__.isLoggable(Level.FINER)) {
                DataLogger.exit(logger__, this, "getDataSourceDescriptor", dataSourceDescriptor);  //$NON-NLS-1$
            }
            
            return dataSourceDescriptor;
        }
        
	}

}
