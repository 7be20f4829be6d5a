package com.ibm.pdq.cmx.server;

/**
 * Create a controller or a monitor server.
 */
public class ServerFactory
{
    /**
     * Private constructor - this class cannot be instantiated
     */
    private ServerFactory()
    {
    }
    
    /**
     * Create a controller server.
     * @param port Port at which to run the controller
     * @param isDaemon false if this thread should be a user thread, true if this thread should be a daemon thread
     * @return Controller
     */
    public static Controller createControllerServer (int port, boolean isDaemon)
    {
        // The implementation class has the same simple name, so it is fully qualified to avoid a
        // clash. This overload declares no checked exception, so creating a controller here cannot
        // surface a CMXServerException.
        return com.ibm.pdq.cmx.impl.ServerFactory.createControllerServer(port, isDaemon);
    }
    
    /**
     * Create a monitor server.
     * @param controller Controller URL
     * @param hosts Hosts at which to run monitors
     * @param port Port at which to set up control sessions
     * @param isDaemon false if this thread should be a user thread, true if this thread should be a daemon thread
     * @param minClientProtocolLevel Minimum allowed client protocol level
     * @param maxClientProtocolLevel Maximum allowed client protocol level
     * @return Monitor
     * @throws CMXServerException Exception that occurred 
     */
    public static Monitor createMonitorServer (String controller, String[] hosts, 
                                               int port, boolean isDaemon,
                                               int minClientProtocolLevel,
                                               int maxClientProtocolLevel) throws CMXServerException
    {
        // Variant with an explicit host list. The array and the protocol level range are forwarded
        // unchanged. Any CMXServerException from the implementation reaches the caller as is,
        // since nothing here catches it.
        return com.ibm.pdq.cmx.impl.ServerFactory.createMonitorServer(controller, hosts, port, isDaemon, 
                                                     minClientProtocolLevel, maxClientProtocolLevel);
    }
    
    /**
     * Create a monitor server.
     * @param controller Controller URL
     * @param port Port at which to set up control sessions
     * @param isDaemon false if this thread should be a user thread, true if this thread should be a daemon thread
     * @param minClientProtocolLevel Minimum allowed client protocol level
     * @param maxClientProtocolLevel Maximum allowed client protocol level
     * @return Monitor
     * @throws CMXServerException Exception that occurred 
     */
    public static Monitor createMonitorServer (String controller,
                                               int port, boolean isDaemon,
                                               int minClientProtocolLevel,
                                               int maxClientProtocolLevel) throws CMXServerException
    {
        // Variant without hosts. It takes only the controller URL and forwards the other arguments
        // in the same order.
        return com.ibm.pdq.cmx.impl.ServerFactory.createMonitorServer (controller, port, 
                                                      isDaemon, 
                                                      minClientProtocolLevel, maxClientProtocolLevel);
    }
    
    /**
     * Create a monitor server.
     * @param controller Controller URL
     * @param httpControllerURL HTTP URL of the controller
     * @param port Port at which to set up control sessions
     * @param isDaemon false if this thread should be a user thread, true if this thread should be a daemon thread
     * @param minClientProtocolLevel Minimum allowed client protocol level
     * @param maxClientProtocolLevel Maximum allowed client protocol level
     * @return Monitor
     * @throws CMXServerException Exception that occurred 
     */
    public static Monitor createMonitorServer (String controller, String httpControllerURL,
                                               int port, boolean isDaemon,
                                               int minClientProtocolLevel,
                                               int maxClientProtocolLevel) throws CMXServerException
    {
        // Variant that also takes the HTTP URL of the controller. Both URLs are passed on
        // separately and unchanged.
        return com.ibm.pdq.cmx.impl.ServerFactory.createMonitorServer (controller, httpControllerURL, port, 
                                                      isDaemon, 
                                                      minClientProtocolLevel, maxClientProtocolLevel);
    }

    /**
     * Create a monitor server.
     * @param port Port at which to set up control sessions
     * @param isDaemon false if this thread should be a user thread, true if this thread should be a daemon thread
     * @param minClientProtocolLevel Minimum allowed client protocol level
     * @param maxClientProtocolLevel Maximum allowed client protocol level
     * @return Monitor
     * @throws CMXServerException Exception that occurred 
     */
    public static Monitor createMonitorServer (int port, boolean isDaemon,
                                               int minClientProtocolLevel,
                                               int maxClientProtocolLevel) throws CMXServerException
    {
        // Variant with no controller argument at all. Only the port, daemon flag and protocol
        // level range are forwarded.
        return com.ibm.pdq.cmx.impl.ServerFactory.createMonitorServer (port, 
                                                      isDaemon, 
                                                      minClientProtocolLevel, maxClientProtocolLevel);
    }
}
