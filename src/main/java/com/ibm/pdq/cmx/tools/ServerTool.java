package com.ibm.pdq.cmx.tools;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.impl.OCMServerToolImpl;

/**
 * Server tool for performing runtime server maintenance.
 */
public class ServerTool
{
    private OCMServerToolImpl serverTool_;
    
    /**
     * Construct a ServerTool class.
     * @param controllerURL URL of the controller that this tool works with
     */
    public ServerTool(String controllerURL)
    {
        // Each tool is bound to one controller URL for its whole lifetime.
        serverTool_ = new OCMServerToolImpl(controllerURL);
    }
        
    /** 
     * Clear the cache of profiles on this controller's server.
     * @throws CMXException Error occurred clearing the server cache
     */
    public void clearCache () throws CMXException
    {
        serverTool_.clearCache();
    }

    /**
     * Main method, run from the command line. The controller URL is taken from the arguments.
     * @param args command line arguments
     * @throws CMXException the program could not be executed
     */
    public static void main (String[] args) throws CMXException
    {
        // The controller URL is pulled out of the same args first. The full args are then passed
        // to mainImpl, so that value is seen twice.
        OCMServerToolImpl impl = new OCMServerToolImpl(OCMServerToolImpl.getControllerURL(args));
        impl.mainImpl(args);        
    }
}
