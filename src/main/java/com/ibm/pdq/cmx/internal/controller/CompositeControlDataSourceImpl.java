package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.Profile;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Combines an OPM data source (cds_) with an optional HTTP data source (httpcds_); cds_ must be
 * set before any read, since most methods dereference it without a null check.
 */
public class CompositeControlDataSourceImpl implements ControlDataSource {
	private ControlDataSourceImpl cds_ = null;    			// This corresponds to the default OPM controller agent
	private ControlDataSourceImpl httpcds_ = null;    		// This corresponds to the HTTP controller agent
	private int version_ = 0;
	private int lastKnownCDSVersion_ = 0;
	private int lastKnownHttpCDSVersion_ = 0;
	private ReentrantLock lock_ = new ReentrantLock();

	public CompositeControlDataSourceImpl() { } 

	/**
	 * Each outgoing data source is locked while its field is swapped, so a holder of its lock
	 * finishes before the replacement becomes visible.
	 */
	public void updateControlDataSources(ControlDataSourceImpl cds, ControlDataSourceImpl httpcds)
	{
		ControlDataSourceImpl tempCDS = null;

		lock_.lock();

		if (cds_ != null)	// Lock the current CDS to ensure that it has quiesced before we update
		{
			tempCDS = cds_;
			tempCDS.lock();
			cds_ = cds;
			tempCDS.unlock();
		}
		else
		{
			cds_ = cds;
		}

		if (httpcds_ != null)	// Lock the current CDS to ensure that it has quiesced before we update
		{
			tempCDS = httpcds_;
			tempCDS.lock();
			httpcds_ = httpcds;
			tempCDS.unlock();
		}
		else
		{
			httpcds_ = httpcds;
		}
		lock_.unlock();
	}

	public void doInitialLookup(boolean monitoringLookupOnly) throws Exception {
		// Passing true forces a lookup on the OPM source even if one already happened; otherwise
		// it runs only once.
		if(monitoringLookupOnly || cds_.hasInitialLookupOccurred() == false){  // Retrieve Missing propKeys
			cds_.doInitialLookup(true);
		}
		ControlDriver.getInstance().doRegisterDriverLookup(monitoringLookupOnly, true);   //Determine Driver for Descriptor
	} 
	
	/**
	 * The combined version moves up by one whenever either underlying version has grown since the
	 * last call, so it counts observed changes, not the sum of versions. Example: OPM 3 to 5 and
	 * HTTP 2 to 4 in one interval give a single increment.
	 */
	public int getVersion() {
		boolean bChanged = false;
		int version = 0;
		
		// This takes the same ReentrantLock held by lock() and
		// updateControlDataSources, so it excludes them.
		lock_.lock();
		try {
			version = cds_.getVersion();
			if(version > lastKnownCDSVersion_)
			{
				this.lastKnownCDSVersion_ = version;
				bChanged = true;
			}
			
			if (httpcds_ != null)
			{
				version = httpcds_.getVersion();
				if(version > lastKnownHttpCDSVersion_)
				{
					this.lastKnownHttpCDSVersion_= version;
					bChanged = true;
				}
			}
			
			if (bChanged)
				this.version_++;
		} finally {
			lock_.unlock();
		} // Synch.
		return(version_);
	}
		
	/**
	 * The HTTP value wins only when the HTTP source holds the key; otherwise the OPM value, which
	 * may be clientValue, is returned.
	 */
	public String getPropertyValue(String key, String clientValue) {
		String val = cds_.getPropertyValue(key, clientValue);
		if (httpcds_ != null && httpcds_.containsPropertyValue(key)) {	 //httpCDS will override OPMCDS data
			val = httpcds_.getPropertyValue(key, clientValue);
		}
		return val;
	}
	
	public int getPropertyValue(String key, int clientValue) {
		int val = cds_.getPropertyValue(key, clientValue);
		if (httpcds_ != null && httpcds_.containsPropertyValue(key)){	 //httpCDS will override OPMCDS data
			val = httpcds_.getPropertyValue(key, clientValue);
		}
		return val;
	}
	
	public int getMatchingKeySet() {
		int matchingKeySet = cds_.getMatchingKeySet();
		// A positive OPM match is kept; zero or negative falls through to the HTTP source.
		if (httpcds_ != null && matchingKeySet <= 0) {    // when match with OPM controller take precedence
			matchingKeySet = httpcds_.getMatchingKeySet();
		}
		return matchingKeySet;
	}

	//returns true if the lookup has been completed against both controllers...
	public boolean hasInitialLookupOccurred() {
		boolean b1 = false;
		// b2 starts true so a missing HTTP source does not block the combined result.
		boolean b2 = true;
		b1 = cds_.hasInitialLookupOccurred(); 

		if (httpcds_ != null) {
			b2 = httpcds_.hasInitialLookupOccurred();
		}
		return b1 && b2;
	}

	public void updateCDS(String monitoredDataSourceName,
			String monitoredServerName,
			String monitoredPortNumber, 
			String monitoredDatabaseName,
			String monitoredLocationName) {
		if(httpcds_ != null){
			httpcds_.updateCDS(monitoredDataSourceName, monitoredServerName, monitoredPortNumber, monitoredDatabaseName, monitoredLocationName);
		}
	}
	
	/**
	 * Locks are taken outer to inner and released in reverse in unlock(); callers must pair the
	 * two on the same sources.
	 */
	public void lock() {
		lock_.lock();
		cds_.lock();		
		if (httpcds_ != null) {
			httpcds_.lock();  // ensuring the order is reversed between locking and unlocking
		}
	}
	
	public void unlock() {
		if (httpcds_ != null) {
			httpcds_.unlock();
		}
		cds_.unlock();
		lock_.unlock();
	}
	
	public void sendDeregisterDataSource(String dataSourceId) {
		if (httpcds_ != null){
			httpcds_.sendDeregisterDataSource(dataSourceId);
		}
	}
	
	public Profile.DataSource getDataSourceProfile(){
		if (httpcds_ != null){
			return httpcds_.getDataSourceProfile();
		}
		return null;
	}
	
	public String getDataSourceId(){
		if (httpcds_ != null){
			return httpcds_.getDataSourceId();
		}
		return null;
	}

	public int getOPMControllerVersion() {
		return cds_.getControllerAgent().getNegotiatedVersion();
	}

	//updates the properties based on what the stored procedure returns
	public void updateCDSWithMonitorDataFromSP(String storedProcResult) {
		cds_.updateCDSWithMonitorDataFromSP(storedProcResult);
	}

}
