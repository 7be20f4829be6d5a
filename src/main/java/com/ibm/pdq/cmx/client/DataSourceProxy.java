package com.ibm.pdq.cmx.client;

/**
 * DataSourceProxies intercept all of the data in and out of runtime classes like CMXDataSource and DataSourceFactory.
 * DataSourceProxies implement the ManageableProxy interface.
 *
 */
public interface DataSourceProxy extends ManageableProxy {

    public boolean isMonitoring();

    public boolean isOCMManagedClient();

    /**
     * The listener is passed in with both arrays, so implementations can report events back to the
     * caller.
     */
    public void registerDataSource(Object[] objArray1, Object[] objArray2, CMXListener clientListener);
}
