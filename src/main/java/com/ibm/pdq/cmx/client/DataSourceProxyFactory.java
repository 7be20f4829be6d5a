/*
 * Forwards the raw data source to the implementation factory and returns its proxy.
 */
package com.ibm.pdq.cmx.client;

public class DataSourceProxyFactory {
    public static Object createDataSourceProxy(Object rawDataSource) {
        return com.ibm.pdq.cmx.impl.DataSourceProxyFactory.createDataSourceProxy(rawDataSource);
    }
}
