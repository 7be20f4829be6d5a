/*
 * Stand-in for the performance monitor's repository API services (outside code that can't be had),
 * which its *.impl bundles register: one plain object that the host registers under the five
 * services that the OPM plug-in looks up. It lists the monitored databases given to it, keeps the
 * repository it is pointed at and names each metric definition by its id. Its feature configurations
 * are the values given to it: the monitor server's CMX controller port, and each database's own
 * (DB2 LUW or z/OS, by its type). It keeps no repository metrics (the plug-in reads those over REST:
 * MonitorRestStandIn).
 */
package com.ibm.datatools.perf.standin;

import com.ibm.datatools.perf.repository.api.IExtendedRSConnectionService;
import com.ibm.datatools.perf.repository.api.access.IMetricAccess;
import com.ibm.datatools.perf.repository.api.access.filter.MetricFilter;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IE2EMetricDefinition;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.IMetricDefinitionService;
import com.ibm.datatools.perf.repository.api.access.metrics.definitions.TimeDefinition;
import com.ibm.datatools.perf.repository.api.access.metrics.result.DataTimestampList;
import com.ibm.datatools.perf.repository.api.access.metrics.result.IMetricTreeNode;
import com.ibm.datatools.perf.repository.api.access.request.IE2EUpdateRequest;
import com.ibm.datatools.perf.repository.api.access.request.UpdateRequestType;
import com.ibm.datatools.perf.repository.api.config.IRSFeatureConfiguration;
import com.ibm.datatools.perf.repository.api.config.IRSInfoService;
import com.ibm.datatools.perf.repository.api.config.opmserver.IOPMServerFeatureConfiguration;
import com.ibm.datatools.perf.repository.api.config.plugins.zos.IZOSPluginFeatureConfiguration;
import com.ibm.datatools.perf.repository.api.config.profiles.IExtendedInsightProfile;
import com.ibm.datatools.perf.repository.api.end2end.ClusteringRule;
import com.ibm.datatools.perf.repository.api.end2end.IWorkloadClusterGroup;
import com.ibm.datatools.perf.repository.api.profile.Feature;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;
import com.ibm.datatools.perf.repository.api.profile.IManagedDatabase;
import com.ibm.datatools.perf.repository.profile.DatabaseType;

import java.util.List;

import org.osgi.framework.BundleContext;

public class MonitorServicesStandIn implements IExtendedRSConnectionService, IBasicProfileService,
		IMetricDefinitionService, IMetricAccess, IRSInfoService {

	/**
	 * A monitored database: its id, name, type, where it is and its version, and its feature
	 * configuration: whether monitoring is active and statement data collection is on.
	 */
	public record Database(int getUniqueID, String getDatabaseName, DatabaseType getDatabaseType, String getHostName,
			int getPort, String getDatabaseVersion, boolean isMonitoringActive, boolean isStatementDataCollectionEnabled)
			implements IManagedDatabase, IRSFeatureConfiguration, IZOSPluginFeatureConfiguration, IExtendedInsightProfile {

		public String getLocation() {
			return getDatabaseName;
		}

		public IExtendedInsightProfile getExtendedInsightProfile() {
			return this;
		}

		public IWorkloadClusterGroup createNewWorkloadClusterGroup(ClusteringRule rule, String name) {
			return new IWorkloadClusterGroup() {
				public String toString() {
					return name + " of " + getDatabaseName + ": " + rule;
				}
			};
		}
	}

	private final int cmxControllerPort;
	private final List<IManagedDatabase> databases;
	private String repository;

	public MonitorServicesStandIn(int cmxControllerPort, Database... databases) {
		this.cmxControllerPort = cmxControllerPort;
		this.databases = List.of(databases);
	}

	/** Registers this object as each of the monitor's services. */
	public void register(BundleContext context) {
		context.registerService(new String[] { IExtendedRSConnectionService.class.getName(),
				IBasicProfileService.class.getName(), IMetricDefinitionService.class.getName(),
				IMetricAccess.class.getName(), IRSInfoService.class.getName() }, this, null);
	}

	/** user@host:port/database of the repository that the services were pointed at last. */
	public String getRepository() {
		return repository;
	}

	public void setConnectionInformation(String host, String database, int port, String userid, String password) {
		repository = userid + "@" + host + ":" + port + "/" + database;
	}

	public List<IManagedDatabase> retrieveManagedDatabases() {
		return databases;
	}

	public IManagedDatabase retrieveManagedDatabase(int profileId) {
		for (IManagedDatabase database : databases) {
			if (database.getUniqueID() == profileId) {
				return database;
			}
		}
		return null;
	}

	/** The monitor server's configuration (its CMX controller port); null for another feature. */
	public Object retrieveFeatureConfiguration(Feature feature) {
		return feature.getConfigurationType() == IOPMServerFeatureConfiguration.class
				? (IOPMServerFeatureConfiguration) () -> cmxControllerPort : null;
	}

	/** A database's configuration, for the feature of its type; null for another feature or database. */
	public Object retrieveFeatureConfiguration(Feature feature, int databaseId) {
		IManagedDatabase database = retrieveManagedDatabase(databaseId);
		Class<?> type = database == null ? null : database.getDatabaseType() == DatabaseType.DB2_zOS
				? IZOSPluginFeatureConfiguration.class : IRSFeatureConfiguration.class;
		return feature.getConfigurationType() == type ? database : null;
	}

	public IE2EMetricDefinition getE2EMetricDefinition(String metricId) {
		return () -> metricId;
	}

	public DataTimestampList getAvailableDataTimestamps(UpdateRequestType type, int databaseId) {
		throw new UnsupportedOperationException("The stand-in keeps no repository metrics");
	}

	public IE2EUpdateRequest createUpdateRequest(UpdateRequestType type) {
		throw new UnsupportedOperationException("The stand-in keeps no repository metrics");
	}

	public IMetricTreeNode getMetrics(TimeDefinition timeframe, IE2EUpdateRequest request, MetricFilter filter) {
		throw new UnsupportedOperationException("The stand-in keeps no repository metrics");
	}
}
