package com.ibm.pdq.cmx.tools;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.ProductInformation;
import com.ibm.pdq.cmx.Profile;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Configuration validation methods that work with the runtime server
 */
public class ConfigurationValidator
{
    /**
     * Fully qualified because the implementation class has the same simple name as this class.
     */
    private com.ibm.pdq.cmx.impl.ConfigurationValidator configurationValidator_;
    
    /**
     * Construct the configuration validator and initialize properties for future operations
     * @param timeout Timeout to use while waiting for validations
     * @param printWriter PrintWriter that is used to print steps and results of validation
     */
    public ConfigurationValidator (int timeout, PrintWriter printWriter)
    {
        // The timeout and writer are fixed here. Every later validation call on this object uses
        // them.
        configurationValidator_ = new com.ibm.pdq.cmx.impl.ConfigurationValidator(timeout, printWriter);
    }
    
    /**
     * Get the server product information of the controller.
     * 
     * @param httpControllerUrl Controller URL from which to get the product information
     * @return a ProductInformation.Server object containing the product info of the controller. 
     * @throws CMXException Controller could not be reached, or server product information could 
     *                      not be brought back from it
     * @see ProductInformation
     * @see ProductInformation.Server 
     */
    public ProductInformation.Server getServerProductInformation(String httpControllerUrl) throws CMXException
    {
        // A CMXException from the implementation propagates unchanged, since nothing here catches
        // it.
        return configurationValidator_.getServerProductInformation(httpControllerUrl);
    }
    
    /**
     * Get the profile cache of the server from the controller.
     * 
     * @param httpControllerUrl Controller URL from which to get the server profile cache
     * @return ArrayList of profiles residing on the controller
     * @throws CMXException Controller could not be reached, or profiles could not be brought back from it
     */
    public ArrayList<Profile> getServerProfileCache(String httpControllerUrl) throws CMXException
    {
        // The list comes straight from the implementation, with no copy made at this level.
        return configurationValidator_.getServerProfileCache(httpControllerUrl);
    }

    /**
     * Check if the specified local port is available.
     * 
     * @param port Port number to check
     * @return true if the specified port is available on the local host
     */
    public boolean isLocalPortAvailable(int port)
    {
        // Unlike the two lookups above, the availability checks declare no checked exception.
        // Callers get only the boolean.
        return configurationValidator_.isLocalPortAvailable(port);
    }

    /**
     * Check if the controller is available.
     * 
     * @param httpControllerUrl Controller URL to validate
     * @return true if the controller is available
     */
    public boolean isControllerAvailable(String httpControllerUrl)
    {
        return configurationValidator_.isControllerAvailable(httpControllerUrl);
    }

    /**
     * Check if a monitor is available for the given data server, port number and database.
     * @param httpControllerUrl Controller URL at which to verify the monitor is registered
     * @param dataServerIp Data server for which to verify the monitor is registered
     * @param port Port at which to verify the monitor is registered
     * @param dbName Database name at which to verify the monitor is registered
     * @return true if a monitor is available for that data server, port number and database
     */
    public boolean isMonitorAvailable(String httpControllerUrl,
                                      String dataServerIp, 
                                      int port,
                                      String dbName)
    {
        // The four arguments are forwarded in the same order as they are declared here.
        return configurationValidator_.isMonitorAvailable(httpControllerUrl, dataServerIp, port, dbName);
    }
}
