/*
 * Collects per-statement SQL metrics for one application from a performance monitoring server and
 * copies them, as Properties, into caller-supplied MetricsResult objects matched by statement
 * hash. The current path builds a REST profiler client from an OPMServerInfo, reads the
 * AGG_LEVEL_1 timeframe, fetches the metric rows and copies each row's known metric ids into the
 * result whose hashVal equals the row's hash id. The deprecated path goes through
 * OPMServicesManager in three guarded phases: read the database's monitoring configuration, then
 * build metric definitions and a workload group, then run a top-N request. It then walks the
 * returned tree. Each phase acquires a service under its own trace id and releases that connection
 * lock in a finally block before the next phase starts.
 */
package com.ibm.datatools.opmintg.scratchpad;

import com.ibm.datatools.opmintg.IOPMProfilerService;
import com.ibm.datatools.opmintg.OPMIntgPlugin;
import com.ibm.datatools.opmintg.OPMProfilerRestService;
import com.ibm.datatools.opmintg.OPMServiceException;
import com.ibm.datatools.opmintg.OPMServicesManager;
import com.ibm.datatools.opmintg.util.OPMServerInfo;
import com.ibm.datatools.perf.repository.api.access.IMetricAccess;
import com.ibm.datatools.perf.repository.api.access.filter.MetricFilter;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.E2EMetricType;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IE2EMetricDefinition;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IMetricDefinition;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IMetricDefinitionService;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.TimeDefinition;
import com.ibm.datatools.perf.repository.api.access.metrics.result.DataTimestamp;
import com.ibm.datatools.perf.repository.api.access.metrics.result.DataTimestampList;
import com.ibm.datatools.perf.repository.api.access.metrics.result.IMetric;
import com.ibm.datatools.perf.repository.api.access.metrics.result.IMetricRecord;
import com.ibm.datatools.perf.repository.api.access.metrics.result.IMetricTreeNode;
import com.ibm.datatools.perf.repository.api.access.metrics.result.TimeMetric;
import com.ibm.datatools.perf.repository.api.access.request.IE2EUpdateRequest;
import com.ibm.datatools.perf.repository.api.access.request.UpdateRequestType;
import com.ibm.datatools.perf.repository.api.config.IRSFeatureConfiguration;
import com.ibm.datatools.perf.repository.api.config.plugins.zos.IZOSPluginFeatureConfiguration;
import com.ibm.datatools.perf.repository.api.config.profiles.IExtendedInsightProfile;
import com.ibm.datatools.perf.repository.api.end2end.AggregationLevel;
import com.ibm.datatools.perf.repository.api.end2end.AttributeType;
import com.ibm.datatools.perf.repository.api.end2end.ClusteringRule;
import com.ibm.datatools.perf.repository.api.end2end.E2EFilter;
import com.ibm.datatools.perf.repository.api.end2end.E2EFilterOperator;
import com.ibm.datatools.perf.repository.api.end2end.IWorkloadClusterGroup;
import com.ibm.datatools.perf.repository.api.profile.Feature;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;
import com.ibm.datatools.perf.repository.api.profile.IManagedDatabase;
import com.ibm.datatools.perf.repository.profile.DatabaseType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.datatools.connectivity.IConnectionProfile;

/**
 * Keeps only the last exception caught by the deprecated getMetrics in a field, so one instance
 * shared between threads would mix their exceptions.
 */
@SuppressWarnings("deprecation")
public class MetricsGetter {
	/**
	 * Each trace id is passed both when a service is obtained from OPMServicesManager and when its
	 * connection lock is released, so every acquire/release pair uses the same id.
	 */
	public static final String TRACE_ID_GET_PROFILE_SVC = "MetricsGetter.getMetrics.getProfileService";
	public static final String TRACE_ID_GET_ACCESS_SVC = "MetricsGetter.getMetrics.getAccessService";
	public static final String TRACE_ID_GET_DEFITION_SVC = "MetricsGetter.getMetrics.getDefinitonService";
	/**
	 * Property key that the deprecated getMetrics adds to every matched row, with the value "true"
	 * or "false".
	 */
	public static final String STATEMENT_DATA_COLLECT_ENABLE = "MetricsGetter.STATEMENT_DATA_COLLECT_ENABLE";


	/**
	 * Status codes returned by the getMetrics methods; OK is zero and every failure code is
	 * negative.
	 */
	public static final int	OK = 0;
	public static final int	ERROR_NO_RESULTS = -1;
	public static final int	ERROR_NO_MANAGED_DB = -4;
	public static final int	ERROR_EXCEPTION = -7;
	public static final int	ERROR_MONITOR_NOT_ACTIVE = -11;
	/**
	 * Starts as a non-null Exception and is replaced by whatever the deprecated getMetrics catches
	 * in any of its three phases; the other getMetrics never sets it.
	 */
	protected Exception exception = new Exception("dummy");
	
	/**
	 * Only OPMServiceException is turned into ERROR_EXCEPTION here; results are filled in place,
	 * so on that error some entries may already have been updated.
	 */
	public int getMetrics(String appliationName, OPMServerInfo opmServer, ArrayList<MetricsResult> results,
			ArrayList<MetricsResult> resultsWithoutStatement, List<String> out) {
		
		try {
			List<?> listMetricData;	
			listMetricData = getMetricData(appliationName, opmServer);
			setResults(listMetricData, results);			
		} catch (OPMServiceException e) {
			OPMIntgPlugin.writeLog(e);
			return ERROR_EXCEPTION;
		}
		return OK;
	}
	
	/**
	 * Matches rows to results through a map keyed by hashVal, so each row is found in constant
	 * time instead of by scanning the list.
	 */
	@SuppressWarnings("rawtypes")
	private void setResults(List<?> listMetricData, ArrayList<MetricsResult> results) {
		//map to find matching MetricResult object efficiently. key - hashVal of MetricsResult
		Map<Long, MetricsResult> mapMetricResult = new HashMap<Long, MetricsResult>(results.size());
		// If two results share a hashVal, the later one replaces the earlier in the map and only
		// it receives data.
		for (MetricsResult result: results) {
			mapMetricResult.put(result.hashVal, result);
		}
		
		String[] metricIDs = getMetricIDs(); 
		for (Object data: listMetricData) {
			// Each row is read as a Map from metric id to value; only the ids from getMetricIDs
			// are copied, and any other keys are ignored.
			Map dataMap = (Map) data;
			Properties prop = new Properties();
			for (String metricId: metricIDs) {
				// Properties is a Hashtable and rejects null values, so a metric id missing from
				// dataMap is left out.
				Object value = dataMap.get(metricId);
				if (value != null) {
					prop.put(metricId, value);
				}
			}
			String hashId = prop.getProperty(E2EMetricType.TopSQLStatementHashId.name());
			MetricsResult result = null;
			if (hashId != null) {
				try {
					result = mapMetricResult.get(Long.valueOf(hashId));
				} catch (NumberFormatException e) {
					// not a numeric hash id, so no matching result
				}
			}
			// Rows with no hash id, a non-numeric one, or one that matches no result are dropped
			// here rather than collected anywhere.
			if (result != null) {
				result.setResult(prop);
			}
		}
	}
	
	/**
	 * Returns a new array on each call with 19 metric names, in the same order as the definitions
	 * requested by the deprecated getMetrics.
	 */
	private String[] getMetricIDs() {
		String[] metricIDs = {
				E2EMetricType.TopSQLStatementsText.name(),
				E2EMetricType.TopSQLStatementsTextLong.name(),
				E2EMetricType.TopSQLStatementsOccurences.name(),
				E2EMetricType.TopSQLStatementsE2EDataServerTime.name(),
				E2EMetricType.TopSQLStatementsAvgE2EDataServerTime.name(),
				E2EMetricType.TopSQLStatementsE2ESrvCPUTimeAvg.name(),
				E2EMetricType.TopSQLStatementsE2ENumberOfSorts.name(),
				E2EMetricType.TopSQLStatementsE2ENumberOfRowsReadTotal.name(),
				E2EMetricType.TopSQLStatementsAvgE2ENetworkTime.name(),
				E2EMetricType.TopSQLStatementsE2ESrvNumberOfRowsReturnedOrModifiedAvg.name(),
				E2EMetricType.TopSQLStatementsE2ESrvNumberOfRowsReadAvg.name(),
				E2EMetricType.TopSQLStatementsE2ENumberOfIndexScans.name(),
				E2EMetricType.TopSQLStatementsE2ENumberOfTableScans.name(),
				E2EMetricType.TopSQLStatementsE2EPackageNameMax.name(),
				E2EMetricType.TopSQLStatementsE2ESrvPhysicalPageIoAvg.name(),
				E2EMetricType.TopSQLStatementsE2ESrvLogicalPageIoAvg.name(),
				E2EMetricType.TopSQLStatementHashId.name(),
				E2EMetricType.TopSQLStatementsAvgRowsSelected.name(),
				E2EMetricType.TopSQLStatementsE2EResponseTime.name()
				};
		return metricIDs;
	}
	
	/**
	 * Uses the schema name from opmServer as the database name for both the timeframe lookup and
	 * the metric query, and passes null as the last argument to getProfilerMetrics.
	 */
	@SuppressWarnings("unchecked")
	private List<?> getMetricData(String appliationName, 
			OPMServerInfo opmServer
			) throws OPMServiceException {
		
		String dbName = opmServer.getSchemaName();
		
		IOPMProfilerService profilerService = getOPMProfilerService(opmServer);
		if (profilerService == null) {
			throw new OPMServiceException("IOPMProfilerService is not initialized.", null);
		}
		
		// Get all timeframes of the database
		Map<String,Object> timeFrames = profilerService.getTimeFrames(dbName);
		// The timeframe map is keyed by the aggregation level's string form, and its value is cast
		// without a check to a list of longs.
		List<Long> dts = (List<Long>) timeFrames.get(AggregationLevel.AGG_LEVEL_1.toString());
		if (dts == null || dts.size() < 2) {
			throw new OPMServiceException("No AGG_LEVEL_1 timeframe is available.", null);
		}
		
		// Index 0 is used as the start and index 1 as the end of the AGG_LEVEL_1 timeframe. A
		// missing entry or a list with fewer than two elements raises an OPMServiceException.
		return profilerService.getProfilerMetrics(dbName, dts.get(0), dts.get(1), appliationName, null);
	}
	
	/**
	 * Builds a fresh REST client on every call and configures it from the server's URL, user name
	 * and password; nothing is cached between calls.
	 */
	private IOPMProfilerService getOPMProfilerService(OPMServerInfo opmServer) {
		IOPMProfilerService profilerService = new OPMProfilerRestService();
		profilerService.setOPMServerInfo(opmServer.getOPMServerURL(), opmServer.getUserName(), opmServer.getPassword());
		return profilerService;
	}
	
	/**
	 * Returns OK, ERROR_NO_MANAGED_DB or ERROR_EXCEPTION. On OK, matched rows go into resultSet,
	 * unmatched rows go into resultSetWithoutStatement, and the queried timeframe is appended to
	 * out.
	 */
	@Deprecated
	public int getMetrics(String applicationName, 
			IConnectionProfile opmConProfile, 
			IManagedDatabase mdb, 
			ArrayList<MetricsResult> resultSet, 
			ArrayList<MetricsResult> resultSetWithoutStatement, List<String> out) {

			
			// Returns before any service is acquired, so no connection lock needs releasing.
			if (mdb == null) return ERROR_NO_MANAGED_DB;
			
			OPMIntgPlugin.writeLogInfo("MetricsGetter.getMetrics - applicationName: " + applicationName);
			OPMIntgPlugin.writeLogInfo("MetricsGetter.getMetrics - mdb: " + ScratchpadUtil.getMonitoredInfoStr(mdb));
			
			OPMServicesManager srvManager = OPMServicesManager.getInstance();
			
			
			
			IBasicProfileService profService = null;
			
			// Search an active m-db -----------------------------------------
			IRSFeatureConfiguration rsfc = null;
			IZOSPluginFeatureConfiguration zosFC = null;
			boolean stmtDataColEnable = false;

			// A return inside this try still runs the finally block, so the profile-service lock
			// is released on the inactive-monitor paths too.
			try {
				profService = srvManager.getOPMBasicProfileService(opmConProfile, TRACE_ID_GET_PROFILE_SVC);
				// Only DB2 LUW and DB2 z/OS read a feature configuration; for any other type both
				// rsfc and zosFC stay null and stmtDataColEnable stays false.
				if (mdb.getDatabaseType() == DatabaseType.DB2_LUW) {
					Feature opmRepositoryServerFeature = new Feature(IRSFeatureConfiguration.class, null);			
					rsfc = (IRSFeatureConfiguration) profService.retrieveFeatureConfiguration(opmRepositoryServerFeature, mdb.getUniqueID());
		
					// An inactive monitor is reported as ERROR_NO_MANAGED_DB.
					if (rsfc.isMonitoringActive() == false) {
						OPMIntgPlugin.writeLogInfo("Monitor is not active");	
						return ERROR_NO_MANAGED_DB;
					}

					IExtendedInsightProfile eiProf = rsfc.getExtendedInsightProfile();
					stmtDataColEnable = eiProf.isStatementDataCollectionEnabled();
				} else {
					if (mdb.getDatabaseType() == DatabaseType.DB2_zOS) {
						Feature opmRepositoryZOSFeature = new Feature(IZOSPluginFeatureConfiguration.class, null);
						zosFC = (IZOSPluginFeatureConfiguration) profService.retrieveFeatureConfiguration(opmRepositoryZOSFeature, mdb.getUniqueID());
						if (zosFC.isMonitoringActive()) {
							IExtendedInsightProfile eiProf = zosFC.getExtendedInsightProfile();
							stmtDataColEnable = eiProf.isStatementDataCollectionEnabled();				
						} else {
							OPMIntgPlugin.writeLogInfo("Monitor is not active");
							return ERROR_NO_MANAGED_DB;
						}
					}

				}
				
			} catch (Exception ee) {
				exception = ee;
				OPMIntgPlugin.writeLog(ee);
				return ERROR_EXCEPTION;
			} finally {
				// The lock is released only when the service was obtained; a failed release is
				// logged and does not change the value being returned.
				if (profService != null) {
					try {
						OPMServicesManager.getInstance().releaseConnectionLock(opmConProfile, TRACE_ID_GET_PROFILE_SVC);
					} catch (OPMServiceException e) {
						OPMIntgPlugin.writeLog(e);
					}
				}
			}
			
			
			// Get metrics -----------------------------------------------------------------------
			IMetricAccess accessService = null;
			IMetricDefinitionService definitionService = null;

			IWorkloadClusterGroup theGroup = null;
			IE2EMetricDefinition[] metricsToBeRetrieved = null;
			IE2EMetricDefinition sortMetric = null;
			
			try {
				definitionService = srvManager.getOPMMetricDefinitionService(opmConProfile, TRACE_ID_GET_DEFITION_SVC);

				// The clustering rule combines one equality filter on the application name with an
				// empty clustering-attribute list.
				E2EFilter[] Ef_SearchForApplication;
				Ef_SearchForApplication = new E2EFilter[1];
				Ef_SearchForApplication[0] = new E2EFilter(AttributeType.APP_APPLICATION_NAME, E2EFilterOperator.EQUAL, applicationName);

				AttributeType[] E2Ea_clusterAttributeList;
				E2Ea_clusterAttributeList = new AttributeType[0];
				ClusteringRule theClusteringRule = new ClusteringRule(E2Ea_clusterAttributeList, Ef_SearchForApplication);
				// The ad hoc group is created from whichever configuration was retrieved above; at
				// most one of the two is non-null.
				if (rsfc != null) {
					theGroup = rsfc.createNewWorkloadClusterGroup(theClusteringRule, "adhoc group");
				} else if (zosFC != null){
					theGroup = zosFC.createNewWorkloadClusterGroup(theClusteringRule, "adhoc group");
				}
				
				OPMIntgPlugin.writeLogInfo("MetricsGetter.getMetrics - theGroup: " + theGroup.toString());	
				// Index 0, the statement text, is later used to select the result tree nodes, so
				// reordering this array changes which nodes are read.
				metricsToBeRetrieved = new IE2EMetricDefinition[] {
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsText.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsTextLong.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsOccurences.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2EDataServerTime.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsAvgE2EDataServerTime.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ESrvCPUTimeAvg.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ENumberOfSorts.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ENumberOfRowsReadTotal.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsAvgE2ENetworkTime.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ESrvNumberOfRowsReturnedOrModifiedAvg.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ESrvNumberOfRowsReadAvg.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ENumberOfIndexScans.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ENumberOfTableScans.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2EPackageNameMax.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ESrvPhysicalPageIoAvg.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2ESrvLogicalPageIoAvg.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementHashId.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsAvgRowsSelected.name()),
						definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsE2EResponseTime.name())
				};
				// The sort metric, average end-to-end response time, is not one of the retrieved
				// metrics; it only ranks the statements.
				sortMetric = definitionService.getE2EMetricDefinition(E2EMetricType.TopSQLStatementsAvgE2EResponseTime.name());
				
			} catch (Exception e) {
				exception = e;
				OPMIntgPlugin.writeLog(e);
				return ERROR_EXCEPTION;
			} finally {
				if (definitionService != null) {
					try {
						OPMServicesManager.getInstance().releaseConnectionLock(opmConProfile, TRACE_ID_GET_DEFITION_SVC);
					} catch (OPMServiceException e) {
						OPMIntgPlugin.writeLog(e);
					}
				}
				
				
			}

			IMetricTreeNode root = null;
			
			try {
				// Caps the top-N request at 4000 statements.
				int MAXNUM = 4000;

				accessService = srvManager.getOPMMetricAccessService(opmConProfile, TRACE_ID_GET_ACCESS_SVC);
				
				// now fetch the latest data for this group
				DataTimestampList dtl = accessService.getAvailableDataTimestamps(UpdateRequestType.ENDTOEND_REQUEST, mdb.getUniqueID());
				// The last timestamp is taken as the end, so the array is read as ordered from
				// oldest to newest; an empty array makes the indexing throw, and the catch below
				// turns that into ERROR_EXCEPTION.
				DataTimestamp[] dts = dtl.getDataTimestamps(AggregationLevel.AGG_LEVEL_1);
				Calendar endCal = dts[dts.length - 1].getTimestamp();
				Calendar startCal = null;					
				// start at the newest timestamp older than 15 minutes before the end, else at the oldest one
				for (int i = dts.length - 1; i >= 0 ; i--) {
					Calendar tmpCal = dts[i].getTimestamp();
					long diff = endCal.getTimeInMillis() - tmpCal.getTimeInMillis();
					if (diff > (15 * 60 * 1000)) {
						startCal = tmpCal;
						break;
					}
				}
				if (startCal == null) {
					startCal = dts[0].getTimestamp();
				}
				
				TimeDefinition timeframe = new TimeDefinition(startCal, endCal);
				// The timeframe text is the only entry this method appends to out.
				out.add(timeframe.toString());
				OPMIntgPlugin.writeLogInfo("MetricsGetter.getMetrics - timeframe: " + timeframe.toString());	
				
				IE2EUpdateRequest updateRequest = (IE2EUpdateRequest) accessService.createUpdateRequest(UpdateRequestType.ENDTOEND_REQUEST);
				updateRequest.addTopMetrics(theGroup, metricsToBeRetrieved, sortMetric, MAXNUM);
				MetricFilter mf = new MetricFilter();
				mf.addDatabaseFilterTerm(mdb.getUniqueID()); 

				// The measured duration covers the getMetrics call and also the log line written
				// before millisEnd is read.
				long millisStart = System.currentTimeMillis();
				root = accessService.getMetrics(timeframe, updateRequest, mf);
				
				OPMIntgPlugin.writeLogInfo("MetricsGetter.getMetrics - root: " + root.toString());	
				
				long millisEnd = System.currentTimeMillis(); 
				long millisDuration = millisEnd - millisStart;
				OPMIntgPlugin.writeLogInfo("MetricsGetter.getMetrics - millisDuration: " + millisDuration);	

				
			} catch (Exception e) {
				exception = e;
				OPMIntgPlugin.writeLog(e);
				return ERROR_EXCEPTION;
			} finally {
				// Releases the access-service lock before the tree is walked; the walk below uses
				// only the already returned root.
				if (accessService != null) {
					try {
						OPMServicesManager.getInstance().releaseConnectionLock(opmConProfile, TRACE_ID_GET_ACCESS_SVC);
					} catch (OPMServiceException e) {
						OPMIntgPlugin.writeLog(e);
					}
				}			
			}
			
			// Get data from result objects -------------------------------------------- loop for each SQL statements
			
			Iterator<IMetricTreeNode> iter = root.getTreeNodes(metricsToBeRetrieved[0], mdb.getUniqueID());

			while (iter.hasNext()) {
				IMetricTreeNode node = iter.next();
			
				// Get result values from this node... loop for each metric
				IMetricRecord metrics = node.getMetricRecord();
				Iterator<IMetricDefinition> iter1 = metrics.getMetricDefinitionIterator();

				Properties prop = new Properties();
				while (iter1.hasNext()) {
					IMetricDefinition md = iter1.next();
                    IMetric metric = metrics.getMetric(md);					
					// Each metric is also printed to standard output, in addition to being stored
					// in the Properties.
					System.out.println(md.getMetricId() + " = <" + metric.toString() + ">.");
					
					prop.put(md.getMetricId(), getMetricValue(metric));
				}
				
				// Added to every row before the matching below, so each MetricsResult can see
				// whether statement data collection was enabled.
				prop.put(STATEMENT_DATA_COLLECT_ENABLE, "" + stmtDataColEnable);

				// Set data result to the corresponding resultSet object
				String hashId = prop.getProperty(E2EMetricType.TopSQLStatementHashId.name());
				String sqlstmt = prop.getProperty(E2EMetricType.TopSQLStatementsTextLong.name());
				// Rows whose hash id or long statement text is absent or equals "N/P", in any
				// letter case, are skipped entirely and are not added to either list.
				if (hashId != null && !hashId.equalsIgnoreCase("N/P") && 
						sqlstmt != null && !sqlstmt.equalsIgnoreCase("N/P")) {
					// If parsing fails, the error is logged and hashVal stays 0, so the row is
					// then matched against any result whose hashVal is 0.
					long hashVal = 0;
					try {
						hashVal = Long.parseLong(prop.getProperty(E2EMetricType.TopSQLStatementHashId.name()));
					} catch (Exception e) {
						OPMIntgPlugin.writeLog(e);
					}
					
					boolean rsFound = false;
					// There is no break, so every result with the same hashVal receives the same
					// Properties.
					for (MetricsResult rs: resultSet) {
						if (rs.hashVal == hashVal) {
							rs.setResult(prop);	
							
							rsFound = true;
						}
					}
					// Rows that match no result are kept in a new MetricsResult with text "no sql
					// statement" and hash -1.
					if (!rsFound) {
						//result set does not have this statement 
						MetricsResult rs = new MetricsResult("no sql statement", -1);
						rs.setResult(prop);
						resultSetWithoutStatement.add(rs);
					}
				}
			}
			
			return OK;
		}

	/**
	 * A TimeMetric is read in microseconds and divided by 1000.0, so 2500 becomes "2.5". Every
	 * other metric uses its toString form.
	 */
	protected String getMetricValue(IMetric metric) {
		if (metric instanceof TimeMetric) {
			Long time = ((TimeMetric)metric).getTimeValue(TimeUnit.MICROSECONDS);
			Double microSeconds = time.longValue() / 1000.0;
			return microSeconds.toString();
		} else {
			return metric.toString();	
		}
		
	}

	
}
