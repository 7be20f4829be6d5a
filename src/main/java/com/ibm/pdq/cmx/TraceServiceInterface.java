package com.ibm.pdq.cmx;

/**
 * Trace Service interface for DPMR registry
 * 
 */
public interface TraceServiceInterface
{
    /**
     * Sends trace message.
     * 
     * @param source - The driver or datasource instance
     * @param message - The trace message
     */
    void sendTraceMessage(String source, String message);
}
