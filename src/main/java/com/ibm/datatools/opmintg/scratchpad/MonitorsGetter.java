package com.ibm.datatools.opmintg.scratchpad;

import com.ibm.datatools.opmintg.OPMIntgPlugin;
import com.ibm.datatools.opmintg.OPMServiceException;
import com.ibm.datatools.opmintg.OPMServicesManager;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;
import com.ibm.datatools.perf.repository.api.profile.IManagedDatabase;

import java.util.List;

import org.eclipse.datatools.connectivity.IConnectionProfile;

/**
 * Retrieves the monitored databases from the repository server.
 * 
 *
 */
public class MonitorsGetter {
	
	/**
	 * The trace ID for getthe profile service.
	 */
	public static final String TRACE_ID_MONITORSGETTER = "MonitorGeter.getMonitoredDBs: ";	
	
	/**
	 * All is good.
	 */
	public static final int OK = 0;
	
	/**
	 * A common error code when one of the connection profile info is not passed in.
	 */
	public static final int ERROR_CONNINFO_IS_NULL = -7;
	
	/**
	 * A common error code when querying the monitored DBs threw exception
	 */
	public static final int ERROR_EXCEPTION = -4;
	
	
	/**
	 * The exception when the profile query fails.
	 */
	protected Exception exception = new Exception("dummy");

	/**
	 * The connection profile to the opm database.
	 */
	protected IConnectionProfile repConProfile;

	/**
	 * The tracing id for logging and probing purposes
	 */
	protected String traceId;
	
	/**
	 * The list of monitoried databases.
	 */
	protected List<IManagedDatabase> mdbList;
	
	
	/**
	 * Constructor.
	 * 
	 * @param repCon The connection profile to the repository server.
	 * @param traceId The tracing id.
	 */
	public MonitorsGetter(IConnectionProfile repCon, String traceId) {
		this.repConProfile = repCon;
		this.traceId = traceId;
	}
	

	/**
	 * Gets a list of monitored databases.
	 * @return
	 */
	public int getMonitoredDBs() {
		// With no repository profile, mdbList is left as it was and no service call is made.
		if (this.repConProfile == null) return ERROR_CONNINFO_IS_NULL;
		
		int rc = OK;
		
		OPMServicesManager srvManager = OPMServicesManager.getInstance();
		IBasicProfileService profService = null;
		
		try {
			// The caller's traceId is appended so that acquire and release use the same ID string.
			// The lock is released in finally only if the service was obtained.
			profService = srvManager.getOPMBasicProfileService(repConProfile,
					TRACE_ID_MONITORSGETTER + this.traceId);
			
			/*
			 * Get the managed databases. (The db items in the Data Server Monitor, server node.
			 */
			mdbList = profService.retrieveManagedDatabases();
			
		} catch (Exception e) {
			// On failure mdbList keeps its previous value, which is null if no earlier call
			// succeeded; callers should check rc before reading getMonitoredDataBases.
			this.exception = e;
			OPMIntgPlugin.writeLog(e);
			rc = ERROR_EXCEPTION;
		}finally{
			if( profService != null ) {
				try {
					OPMServicesManager.getInstance().releaseConnectionLock(
							repConProfile, TRACE_ID_MONITORSGETTER + this.traceId);
				} catch (OPMServiceException e1) {
					OPMIntgPlugin.writeLog(e1);
				}
			}
		}

		return rc;		
	}
	
	/**
	 * Gets the managed database object from the specified profile ID.
	 * @param profileID The ID.
	 * @return the Managed database object. Null for any error.
	 */
	public IManagedDatabase getMonitoredDB(int profileID) {

		if (this.repConProfile == null) return null;
		
		IManagedDatabase mdb = null;
		OPMServicesManager srvManager = OPMServicesManager.getInstance();
		IBasicProfileService profService = null;
		
		try {
			profService = srvManager.getOPMBasicProfileService(repConProfile,
					TRACE_ID_MONITORSGETTER + this.traceId);
			
			/*
			 * Get the managed database with the given profile ID.
			 */
			mdb = profService.retrieveManagedDatabase(profileID);
			
		} catch (Exception e) {
			// No error code here; failure shows only as a null result, with the cause kept for
			// getException.
			this.exception = e;
			OPMIntgPlugin.writeLog(e);
		}finally{
			if( profService != null ) {
				try {
					OPMServicesManager.getInstance().releaseConnectionLock(
							repConProfile, TRACE_ID_MONITORSGETTER + this.traceId);
				} catch (OPMServiceException e1) {
					OPMIntgPlugin.writeLog(e1);
				}
			}
		}
		
		return mdb;
	}

	/**
	 * Gets the exception if it occurred during the query for monitored database list
	 * 
	 * @return the exception 
	 */
	public Exception getException() {
		// Never null. Before any failure it returns the placeholder exception created at
		// construction.
		return this.exception;
	}

	/**
	 * Gets the monitored databases.
	 * @return the list of the monitored DBs
	 */
	public List<IManagedDatabase> getMonitoredDataBases() {
		return mdbList;
	}
	
}
