package com.ibm.pdq.cmx.server;

/**
 * An implementation of this interface can be registered with a Monitor for its 
 * events to be delivered.
 */
public interface EventHandler
{
    /**
     * Handle an event.
     * 
     * @param componentName Component name
     * @param eventName Name of the event that occurred.
     * @param eventData Number of data elements present in eventArgs[]
     * @param eventArgs Data elements related to the event
     * @throws DatabaseNotRegisteredException if the data source is not found to be registered
     */
    public void handleEvent (String componentName, String eventName, int eventData, Object[] eventArgs)
        throws DatabaseNotRegisteredException;
    
    /**
     * Handle an event identified by an event ID.
     * @param eventID Event ID
     * @param componentName Component name
     * @param eventName Name of the event that occurred.
     * @param eventData Number of data elements present in eventArgs[]
     * @param eventArgs Data elements related to the event
     * @throws DatabaseNotRegisteredException if the data source is not found to be registered
     */
    public void handleEvent (int eventID, String componentName, String eventName, int eventData, Object[] eventArgs)
      throws DatabaseNotRegisteredException;
    
    /**
     * Get the protocol version of the event handler 
     * @return protocol version
     */
    public int getProtocolVersion();
}
