package com.ibm.pdq.cmx.tools;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.impl.OCMClientToolImpl;

/**
 * Client tool for maintaining runtime clients.
 */
public class ClientTool
{
    /**
     * Created once per ClientTool and reused for every clearCache call.
     */
    private OCMClientToolImpl clientTool_;
    
    /**
     * Construct a ClientTool class.
     */
    public ClientTool()
    {
        clientTool_ = new OCMClientToolImpl();
    }
    
    /**
     * Clear the runtime client cache located at cacheLoc.
     * @param cacheLoc Location of the client cache
     * @throws CMXException Error occurred clearing the client cache
     */
    public void clearCache (String cacheLoc) throws CMXException
    {
       clientTool_.clearCache(cacheLoc);
    }
    
    /**
     * Clear the runtime client cache at its default location.
     * @throws CMXException Error occurred clearing the client cache
     */
    public void clearCache () throws CMXException
    {
       clientTool_.clearCache();
    }

    /**
     * Main method, run from the command line.
     * @param args command line arguments
     * @throws CMXException the program could not be executed
     */
    public static void main (String[] args) throws CMXException
    {
        // main is static, so it builds its own implementation instead of a ClientTool. Argument
        // handling is left to mainImpl.
        OCMClientToolImpl impl = new OCMClientToolImpl();
        impl.mainImpl(args);
    }
}
