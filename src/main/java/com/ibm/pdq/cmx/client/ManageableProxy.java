package com.ibm.pdq.cmx.client;

/**
 * All proxies which are managed by the CMX Client API extend the ManageableProxy interface.
 * <p>
 * This interface is used to pull and push data to and from proxy data structures.
 * <p>
 * Implementers are permitted to return null values in response to requests to push or pull data if there is nothing provided or
 * to detect that a data request is for a type which the proxy does not support. The meaning of the return value is dependent on
 * the call.
 * <p>
 * The generic push and pull methods are used as a conduit for data of optional and debugging additional types to be added to
 * proxies without having to add versioned methods to the interfaces themselves. The method returns either an array of CMX
 * server metric data of an object.
 *
 */
public interface ManageableProxy {

    /**
     * This method is called to push data from the ManageableProxy.
     * <p>
     * Implementers must ignore push requests which contain null values in the dataSet parameter.
     * <p>
     * This method has no return value and implementers must flag any errors in the underlying data structures.
     * 
     * @param id1
     *            The interpretation of this argument is dependent on the manageable object to which it is pushed.
     * <p>
     * For example, a Statement Proxy would expect this value to be used to indicate the type of data being pushed.
     * 
     * @param dataSet
     *            This is an object which contains data and the interpretation of this data is specific to the proxy object to
     *            which it is being pushed. For example, a Connection may expect an array of TransportTransaction objects being
     *            pushed into it whilst a Statement may expect ServerMetrics or arrays of invocation events such as
     *            statementExecuted. The data is not specified to remain valid once the push call completes.
     * <p>
     * Implementers must be prepared to handle null values in the dataSet parameter.
     * 
     * @param disableProfiling
     *            The profiling currently being carried out by this object is to be disabled
     */
    void pushData(int id1, Object[] dataSet, boolean disableProfiling);

    /**
     * This method is called to pull data from the ManageableProxy.
     * <p>
     * Implementers must determine which ServerMetric data is being requested by the dataType parameter(s).
     * <p>
     * A null value is returned if the proxy cannot provide the requested ServerMetric data.
     * 
     * @param id1
     *            The specific type of data being requested is determined by this value.
     * 
     * @return An appropriate array of server metric data as specified in the {@link CMXMonitoredObject} implementation or null
     *         value to indicate that the ManageableProxy cannot provide the requested data.
     */
    Object[] pullData(int id1);
}
