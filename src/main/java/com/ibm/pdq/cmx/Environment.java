/*
 * Static, process-wide holder for server-side services and settings. initialize must run first:
 * until then the query service, monitor and server product information getters return null, while
 * the registry already exists from class load. initialize also overwrites the two mutable reclaim
 * intervals, which otherwise keep their default values.
 */
package com.ibm.pdq.cmx;

import com.ibm.pdq.cmx.client.Configuration;
import com.ibm.pdq.cmx.impl.Registry;

public class Environment 
{
	public final static Configuration.ControllerAccessPolicy defaultControllerAccessPolicy__ = Configuration.ControllerAccessPolicy.startWithCachedControl;
	public final static int defaultPollingInterval__ = 120;
	public final static int defaultStatisticsCollectionInterval__ = 900;
	public static int intervalToReclaimInactiveDrivers__ = 160;
	public static int intervalToReclaimInactiveDataSources__ = 600;
	public final static int defaultMaxClientInfoToLogPerDataSource__ = 1000;
	public final static int defaultConnectTimeout__ = 20;
	public final static int defaultReadTimeout__ = 50;
	
	private static QueryServiceInterface queryService__;
	private static MonitorInterface monitor__;
	/**
	 * Created eagerly and never replaced, so every initialize call returns this same instance.
	 */
	private static Registry registry__ = new Registry();
	private static ProductInformation.Server serverProductInformation__;

	public static RegistryInterface initialize(QueryServiceInterface queryService, MonitorInterface monitor, TraceServiceInterface traceService, ProductInformation.OCM ocmProductInformation, int intervalToReclaimInactiveDataSources, int intervalToReclaimInactiveDrivers) throws CMXException
	{
		// Checked before any static state is touched, so a failed call leaves earlier settings in
		// place.
		if (queryService == null) throw new CMXException(CMXException.QUERY_SERVICE_NOT_AVAILABLE);

		// Populate the CMXProductInformation object from build information
		ProductInformation.CMX cmxProductInformation = new ProductInformation.CMX(CMXBuildInterface.cmxComponentName__, CMXBuildInterface.cmxMajorVersion__, CMXBuildInterface.cmxMinorVersion__, CMXBuildInterface.cmxMicroVersion__, CMXBuildInterface.cmxBuildQualifier__, CMXBuildInterface.cmxBuildCertification__, CMXBuildInterface.cmxSpecVersion__);
		// Combines the caller's OCM information with the CMX build constants;
		// ocmProductInformation is not checked and may be null.
		serverProductInformation__ = new ProductInformation.Server(ocmProductInformation, cmxProductInformation);

		queryService__ = queryService;
		monitor__ = monitor;
		// Interval arguments are stored as given, with no range check, replacing the defaults of
		// 600 and 160.
		intervalToReclaimInactiveDataSources__ = intervalToReclaimInactiveDataSources;
		intervalToReclaimInactiveDrivers__ = intervalToReclaimInactiveDrivers;
		
		return registry__;
	}



	public static ProductInformation.Server getServerProductInformation() 
	{
		return serverProductInformation__;
	}



	public static Registry getRegistry() 
	{
		return registry__;
	}

	public static MonitorInterface getMonitor() 
	{
		return monitor__;
	}
	
	public static QueryServiceInterface getQueryService() 
	{
		return queryService__;
	}
}
