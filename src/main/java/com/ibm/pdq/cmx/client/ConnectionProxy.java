package com.ibm.pdq.cmx.client;

/**
 * This is an extension to an underlying connection object. It is intended to be implemented by third party developers to
 * provide ease of use and additional functionality (e.g. masking of Connection settings) and additional termination processing
 * about the application interaction with the database server.
 * <p>
 * 
 * ConnectionProxy is the base interface for all connections which are created by the ServerProxy class.
 *
 */
public interface ConnectionProxy extends ManageableProxy {
    /**
     * Request that the data collector should always provide a value (e.g. "Anonymous") at the driver level and any other values
     * which were provided by the client (e.g. clientAppInfo or clientAccounting) are to be passed down to the data collector
     * driver.
     * <p>
     * The returned value (if any) is pushed to the underlying driver.
     * 
     * @param clientUser
     *            The user associated with the underlying database connection
     * 
     * @return The value (if any) to be pushed to the underlying data collection driver.
     * <p>
     * A null value indicates that the data collector should "use the default value".
     */
    public String maskClientUser(String clientUser);

    /**
     * Request that the data collector should always provide a value (e.g. "Anonymous") at the driver level and any other values
     * which were provided by the client (e.g. clientAppInfo or clientAccounting) are to be passed down to the data collector
     * driver.
     * <p>
     * The returned value (if any) is pushed to the underlying driver.
     * 
     * @param clientWorkstation
     *            The workstation associated with the underlying database connection
     * 
     * @return The value (if any) to be pushed to the underlying data collection driver.
     * <p>
     * A null value indicates that the data collector should "use the default value".
     */
    public String maskClientWorkstation(String clientWorkstation);

    /**
     * Request that the data collector should always provide a value (e.g. "Anonymous") at the driver level and any other values
     * which were provided by the client (e.g. clientAppInfo or clientAccounting) are to be passed down to the data collector
     * driver.
     * <p>
     * The returned value (if any) is pushed to the underlying driver.
     * 
     * @param clientApplicationInformation
     *            The application information associated with the underlying database connection
     * 
     * @return The value (if any) to be pushed to the underlying data collection driver.
     * <p>
     * A null value indicates that the data collector should "use the default value".
     */
    public String maskClientApplicationInformation(String clientApplicationInformation);

    /**
     * Request that the data collector should always provide a value (e.g. "Anonymous") at the driver level and any other values
     * which were provided by the client (e.g. clientAppInfo or clientAccounting) are to be passed down to the data collector
     * driver.
     * <p>
     * The returned value (if any) is pushed to the underlying driver.
     * 
     * @param clientAccountingInformation
     *            The accounting information associated with the underlying database connection
     * 
     * @return The value (if any) to be pushed to the underlying data collection driver.
     * <p>
     * A null value indicates that the data collector should "use the default value".
     */
    public String maskClientAccountingInformation(String clientAccountingInformation);

}
