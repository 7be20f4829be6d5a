package com.ibm.pdq.cmx;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/*
 * Callback interface used by the client runtime to report monitoring data.
 */


public interface MonitorInterface
{
	/*
	 * The kinds of client runtime passed to the monitoring methods
	 */
	enum ClientRuntime
	{
		WAS,	// WebSphere
		JCC,	// Java runtime
		CLI,	// CLI
		CMX,
		DOTNET
	};
	
	/*
	 * Logs the lookup of a query.
	 */
	void logLookup(
			String clientInstallationUuid, String clientDatabaseRuntime, String lookupSql,
			String stmtCaller, String driverPkgToken, String stmtSection,
			String[] exceptionClassToCall, String[] dotnetExceptionStack, String[] iseriesToCall,
			String[] dotnetToCall, String[] clientInfoMasks);
	
	/*
	 * Enables or disables query lookup logging.
	 * @param enabled is the request value for enabling/disabling
	 */
	void enableLookupLogging(boolean enabled);
	
	/*
	 * Method to retrieve whether query lookup logging is enabled
	 * @return true if enabled
	 */
	boolean isLookupLoggingEnabled();
	
	/*
	 * Logs an SQLException thrown to the application.
	 *
	 * @param applException is the SQLException that occurred while executing the SQL
	 */
	void logApplicationException(
			String clientInstallationUuid, String clientDatabaseRuntime, String profileName, ClientRuntime clientDatabaseRuntime2, SQLException applException);
	
	
	/*
	 * Logs the push down of an application.
	 */
	void logPushDownApplication(
			String clientInstallationUuid, String profileName,
			ClientDescriptor.Driver driverDescriptor,
			String pushdownReports, String pushdownUcids, String pushdownFactors, String pushdownResonCodes,
			String[] queryLits, ClientDescriptor.DataSource[] dataSourcesAffected, String[] appIds, String[] txnIds, String[] uowIds,			
			String[] queryUcids, HashMap<String, String>[] errorSummaries_);


	/*
	 * Logs the errors that occurred during push down.
	 */
		
	void logPushDownErrors(
			String clientInstallationUuid, String clientDatabaseRuntime, 
			String sqlErrorExcerpt, ClientRuntime clientDatabaseRuntime2,
			ArrayList<PushDownError> pushdownreports);

	/**
	 * Variant that also carries the query's CMX token for the reported errors.
	 */
	void logPushDownErrors(
			String clientInstallationUuid, String clientDatabaseRuntime, 
			String sqlErrorExcerpt, long queryCmxToken, ClientRuntime clientDatabaseRuntime2, ArrayList<PushDownError> pushdownReports);	
	
	/**
	 * Shortest variant, without an SQL error excerpt or query token.
	 */
	void logPushDownErrors(String clientInstallationUuid, String clientDatabaseRuntime, ClientRuntime clientDatabaseRuntime2, ArrayList<PushDownError> pushdownReports);
	
	
	
	
	/**
	 * 
	 * @param clientInstallationUuid
	 * @param clientDatabaseRuntime
	 * @param queryLits
	 * @param clientInfos
	 * @param transportPoolsInUse
	 */
	
	void logStatistics(
			String clientInstallationUuid, String clientDatabaseRuntime,
			String[] queryLits, Set<ClientInfo>[] clientInfos,
			HashMap<String, TransportPoolStatistics> transportPoolsInUse);
	
	
	
	/**
	 * The arrays are passed side by side; callers and implementations must agree on their order
	 * and lengths, as nothing here enforces it.
	 */
	void logStatistics(
			String clientInstallationUuid, String profileName, String queryText, String queryLit,
			String[] dataSourceName, String[] appSchema, String[] catalogSchema,
			Set<ClientInfo>[] clientInfos,
			HashMap<String, TransportPoolStatistics> transportPoolsInUse,
			long[][] sectionStatistics, long[] connectionStatistics,
			Object[][] transportStatistics, String[] dataSourceAndConnectionSection,
			String[] dataSourceAndTransportPoolId, String[] driverAndConnectionSessionId,
			String[] transportPoolAndConnectionSessionId, long[][] sectionHistogram);

	
	
	/*
	 * Enables or disables statistics logging.
	 * @param monitorEnabled is a Boolean to on/off
	 */
	void enableStatisticsLogging(boolean monitorEnabled);
	
	/*
	 * Method to retrieve the statistics logging setting
	 * @return boolean currently set
	 */
	
	boolean isStatisticsLoggingEnabled();

}
