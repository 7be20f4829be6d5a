package com.ibm.pdq.cmx.client;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This interface allows clients to pull data from underlying drivers which also implement the CMXMonitoredObject interface.
 *
 */
public interface CMXEnabledDriver extends CMXMonitoredObject {
    /**
     * This method should be implemented by the JDBC driver implementing CMXAware and return an array of {@link ServerMetric}
     * objects.
     * <p>
     * The data may consist of an arbitrary object which is compatible with the driver providing the collection. The driver may
     * use an array or created data structures for management and reporting purposes.
     * <p>
     * This is a synchronous call which is initiated by the CMX API and compliant clients should pay attention to when the
     * return interval is expected and whether the data gathering is in a state which allows the data gathering to be completed
     * in an appropriate amount of time.
     * <p>
     * The meaning of the data is not specified and may be specific to a driver or database platform.
     * 
     * @param dataType
     *            The type of data to pull from the driver (see
     *            {@link CMXMonitoredObject#getServerMetricTypes( )})
     * 
     * @return An array of {@link ServerMetric} objects. If no data is available then this method must return null.
     * 
     * @throws IllegalArgumentException
     *             An invalid argument is supplied
     */
    Object[] pullData(int dataType);

    /**
     * This method should be implemented by the JDBC driver implementing CMXAware and either populates the supplied array of
     * ServerMetric data or returns a new array.
     * <p>
     * The API will provide an empty array for each type of collection supported by the driver as returned by the
     * getServerMetricTypes( ) method. For each call the API will provide an array which is population with the supported number
     * of items as indicated by the getServerMetricTypes( ) method. The driver implementation may re-use the array or allocate
     * their own data structures as appropriate. If a null array is supplied then no data is available and the appropriate value
     * should be returned (e.g. null).
     * <p>
     * This is a synchronous call which is initiated by the CMX API and compliant clients should pay attention to when the
     * return interval is expected and whether the data gathering is in a state which allows the data gathering to be completed
     * in an appropriate amount of time. If an unsupported type is provided in the input array then a null value should be
     * returned which indicates that the data could not be provided or access to data is prohibited due to circumstances such as
     * the driver being in a closed state. A report of the total number of collections of a type which were rejected by the
     * driver may be provided using an appropriate ServerMetric in the response.
     * <p>
     * The interpretation of the driver data is specific to the driver and the target database server platform.
     * 
     * @param dataType
     *            The type of data to pull from the driver (see
     *            {@link CMXMonitoredObject#getServerMetricTypes( )}).
     * 
     * @param metrics
     *            The value may be null to indicate that it is not possible to provide the specified data or an array of
     *            ServerMetric objects.
     * <p>
     * It is intended that a suitable array will be supplied for supported types.
     * 
     * @return An array of {@link ServerMetric} objects or null if there is no correct item supplied in the initial array or the
     *         driver cannot provide data.
     * 
     * @throws IllegalArgumentException
     *             An invalid argument is supplied
     */
    Object[] pullData(int dataType, Object[] metrics);

    /**
     * Push down the exception throw on the client down to the driver level to make it available at the database level.
     * 
     * @param apiValidation
     *            is set to true to perform database validation of the push, false otherwise
     * 
     * @param clientDetectedProblems
     *            is a Map of problems detected at the client and to be passed down to the database
     * 
     * @param clientExceptions
     *            is a list of client side problems
     * 
     * @throws SQLException
     *             wrapper on Exception pushing down the client problems
     */
    void pushDown(boolean apiValidation, HashMap clientDetectedProblems, ArrayList clientExceptions) throws SQLException;
}
