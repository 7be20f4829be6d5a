package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.runtime.internal.proxy.db2.ProxiedDB2DataSource;

public class DataSourceProxyFactory
{
  public static Object createDataSourceProxy (Object rawDataSource)
  {
      // Every raw data source is wrapped as a DB2 proxy, whatever its actual type.
      return new ProxiedDB2DataSource (rawDataSource);
  }
}
