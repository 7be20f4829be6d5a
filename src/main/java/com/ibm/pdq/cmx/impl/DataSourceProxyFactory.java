package com.ibm.pdq.cmx.impl;

import com.ibm.db2.jcc.DB2BaseDataSource;
import com.ibm.pdq.runtime.internal.proxy.db2.ProxiedDB2DataSource;
import com.ibm.pdq.runtime.internal.proxy.generic.ProxiedGenericDataSource;

public class DataSourceProxyFactory
{
  public static Object createDataSourceProxy (Object rawDataSource)
  {
      // The DB2 driver's data sources get the DB2 proxy, those of other drivers the generic one.
      if (rawDataSource instanceof DB2BaseDataSource)
        return new ProxiedDB2DataSource (rawDataSource);
      return new ProxiedGenericDataSource (rawDataSource);
  }
}
