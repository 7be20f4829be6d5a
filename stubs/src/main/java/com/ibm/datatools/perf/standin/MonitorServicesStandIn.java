/*
 * Stand-in for the performance monitor's repository API services (outside code that can't be had),
 * which its *.impl bundles register: one plain object that the host registers under the five
 * services that the OPM plug-in looks up. It lists the monitored databases given to it, keeps the
 * repository it is pointed at and names each metric definition by its id; it keeps no feature
 * configurations and no repository metrics (the plug-in reads those over REST: MonitorRestStandIn).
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
import com.ibm.datatools.perf.repository.api.config.IRSInfoService;
import com.ibm.datatools.perf.repository.api.profile.Feature;
import com.ibm.datatools.perf.repository.api.profile.IBasicProfileService;
import com.ibm.datatools.perf.repository.api.profile.IManagedDatabase;
import com.ibm.datatools.perf.repository.profile.DatabaseType;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class MonitorServicesStandIn implements IExtendedRSConnectionService, IBasicProfileService,
		IMetricDefinitionService, IMetricAccess, IRSInfoService {

	/** A monitored database: its id, name, type and where it is. */
	public record Database(int getUniqueID, String getDatabaseName, DatabaseType getDatabaseType, String getHostName,
			int getPort) implements IManagedDatabase {

		public String getLocation() {
			return getDatabaseName;
		}

		public String getDatabaseVersion() {
			return null;
		}
	}

	private final List<IManagedDatabase> databases;
	private String repository;

	public MonitorServicesStandIn(IManagedDatabase... databases) {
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

	public Object retrieveFeatureConfiguration(Feature feature) {
		return null;
	}

	public Object retrieveFeatureConfiguration(Feature feature, int databaseId) {
		return null;
	}

	public IE2EMetricDefinition getE2EMetricDefinition(String metricId) {
		return () -> metricId;
	}

	public DataTimestampList getAvailableDataTimestamps(UpdateRequestType type, int databaseId) {
		return new DataTimestampList(Map.of());
	}

	public IE2EUpdateRequest createUpdateRequest(UpdateRequestType type) {
		throw new UnsupportedOperationException("The stand-in keeps no repository metrics");
	}

	public IMetricTreeNode getMetrics(TimeDefinition timeframe, IE2EUpdateRequest request, MetricFilter filter) {
		throw new UnsupportedOperationException("The stand-in keeps no repository metrics");
	}
}
