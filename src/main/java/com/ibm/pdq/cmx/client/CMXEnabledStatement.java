package com.ibm.pdq.cmx.client;

/**
 * This interface allows clients to pull data from underlying statements that also implement the CMXMonitoredObject interface.
 *
 */
public interface CMXEnabledStatement extends CMXMonitoredObject {
    /**
     * This method should be implemented by the JDBC statement implementing CMXAware and return an array of {@link ServerMetric}
     * objects.
     * 
     * The data may consist of an arbitrary object which is compatible with the driver providing the collection. For example,
     * the statement collections returned by a DB2 Universal JDBC driver may consist of ServerMetrics which contain
     * appropriately populated DB2StatementMetrics instances.
     * 
     * This is a synchronous call which is initiated by the CMX API and compliant clients should pay attention to when the
     * return interval is expected and whether the data gathering is in a state which allows the data gathering to be completed
     * in an appropriate amount of time.
     * 
     * @param dataType
     *            The type of data to pull from the driver (see
     *            {@link CMXMonitoredObject#getServerMetricTypes( )}).
     * 
     * @return An array of {@link ServerMetric} objects or null if the driver cannot provide this data.
     * 
     * @throws IllegalArgumentException
     *             An invalid argument is supplied
     */
    Object[] pullData(int dataType);
}
