package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.Profile;

/**
 * Class that represents a corresponding WAS data source on a Controller
 * Site.
 */
public interface ControlDataSource {

	/** Do initial lookup */
	public void doInitialLookup(boolean monitoringLookupOnly) throws Exception;

	/** Gets the current version, and lazily updates it if necessary */
	public int getVersion();
	
	/** Get the String property value for a specified key */
	public String getPropertyValue(String key, String clientValue);

	/** Get the integer property value for the specified key */
	public int getPropertyValue(String key, int clientValue);

	/** Get the key set that a datasource matches to */
	public int getMatchingKeySet();
	
	/** Returns true if the lookup has been completed */
	public boolean hasInitialLookupOccurred();

	/** Get the DataSource Profile */
	public Profile.DataSource getDataSourceProfile();

	/** Get the negotiated level of the associated OPM part of the CDS */
	public int getOPMControllerVersion();

	/**  Update the properties */
	public void updateCDS(String monitoredDataSourceName, String monitoredServerName, String monitoredPortNumber, String monitoredDatabaseName, String monitoredLocationName);

	/**  lock the control data source */
	public void lock();

	/**  unlock the control data source */
	public void unlock();

	/** Send deregister data source */
	public void sendDeregisterDataSource(String dataSourceId);
	
	/** Gets the data source ID */
	public String getDataSourceId();

	/** Update the properties obtained from a stored procedure result */
	public void updateCDSWithMonitorDataFromSP(String clientPropertyData);

}
