/*
 * Holds, unchanged after construction, what is known of one data source: its id, the driver
 * descriptor it belongs to, profile and data source names, the WebSphere pool size, the database
 * server, port and name, and its property settings.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.ClientDescriptor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a client reports about one of its data sources when it registers it with the controller (see
 * CMXImplMessageHelper.parseDataSourceDescriptor) and what it keeps of it in its client cache file.
 */
public class DataSourceDescriptor implements ClientDescriptor.DataSource, Serializable
{
  /**
   * Kept fixed so a serialized descriptor still reads back while the fields stay as they are;
   * changing it makes earlier serialized objects unreadable.
   */
  private static final long serialVersionUID = 1L;

  private final String dataSourceId_;
  private final DriverDescriptor driverDescriptor_;
  private final String profileName_;
  private final String jdbcDataSourceName_;
  private final String wasJndiDataSourceName_;
  /**
   * The pool size here and port_ below are 0 when the reported map lacked them, through the
   * helper's integer conversion.
   */
  private final int wasMaxPoolSize_;
  private final String serverName_;
  private final int port_;
  private final String databaseName_;
  private final HashMap<String, Object> dataSourcePropertySettings_;

  public DataSourceDescriptor(String dataSourceId, DriverDescriptor driverDescriptor, String profileName, String jdbcDataSourceName,
      String wasJndiDataSourceName, int wasMaxPoolSize, String serverName, int port, String databaseName,
      HashMap<String, Object> dataSourcePropertySettings)
  {
    dataSourceId_ = dataSourceId;
    driverDescriptor_ = driverDescriptor;
    profileName_ = profileName;
    jdbcDataSourceName_ = jdbcDataSourceName;
    wasJndiDataSourceName_ = wasJndiDataSourceName;
    wasMaxPoolSize_ = wasMaxPoolSize;
    serverName_ = serverName;
    port_ = port;
    databaseName_ = databaseName;
    // The settings map is kept as passed, not copied, so later changes by its owner show through
    // the getter.
    dataSourcePropertySettings_ = dataSourcePropertySettings;
  }

  public String getDataSourceId() { return dataSourceId_; }
  public DriverDescriptor getDriverDescriptor() { return driverDescriptor_; }
  public String getProfileName() { return profileName_; }
  public String getJdbcDataSourceName() { return jdbcDataSourceName_; }
  public String getWASJndiDataSourceName() { return wasJndiDataSourceName_; }
  public int getWASMaxPoolSize() { return wasMaxPoolSize_; }
  public String getServerName() { return serverName_; }
  public int getPort() { return port_; }
  public String getDatabaseName() { return databaseName_; }
  public HashMap<String, Object> getDataSourcePropertySettings() { return dataSourcePropertySettings_; }

  public String toString()
  {
    // For example, id ds1, profile P, server db1, port 50000 and database SAMPLE give
    // DataSourceDescriptor[ds1, P, db1:50000/SAMPLE].
    return "DataSourceDescriptor[" + dataSourceId_ + ", " + profileName_ + ", " + serverName_ + ":" + port_ + "/" + databaseName_ + "]";
  }
}
