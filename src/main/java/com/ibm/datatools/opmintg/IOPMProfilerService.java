package com.ibm.datatools.opmintg;

import java.util.List;
import java.util.Map;

/**
 * Cover the OPM profiler APIs.
 */
public interface IOPMProfilerService {
	
	/**
	 * Replaces any earlier server settings; the other calls here need a prior call, or the
	 * constructor that takes server settings, to have a server to call.
	 */
	public void setOPMServerInfo(String serverURL, String userName, String password);

	/**
	 * Get the profiler metrics for given parameters.
	 *  
	 * @param connId
	 * @param startTime
	 * @param endTime
	 * @param appName
	 * @param sqlHashIds
	 * @return the metrics, or null if the service returned nothing
	 * @throws OPMServiceException
	 */
	public List<?> getProfilerMetrics(String connId, long startTime, long endTime,String appName, long[] sqlHashIds) throws OPMServiceException ;

	/**
	 * Get the available time intervals for OPM service.
	 * 
	 * @param appId
	 * @return the time frames, or null if the service returned nothing
	 * @throws OPMServiceException
	 */
	public Map<String, Object > getTimeFrames(String appId) throws OPMServiceException;

}
