package com.ibm.pdq.cmx.internal.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every processor in the protocol needs to be able to process a response
 * from a remote host and to process a request from a remote host.
 * 
 * 
 */
public interface Processor
{
	/**
	 * Process a request received from a remote host.
	 * 
	 * @param request
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public Message processRequest(Message request, CMXConnection connection) throws Exception;

	/**
	 * Process an asynchronous message received from a remote host.
	 * 
	 * @param request
	 * @param connection
	 * @throws Exception
	 */
	public void processAsynchronousMessage(Message request, CMXConnection connection) throws Exception;

	/**
	 * Process a request object received from a remote sniffer.
	 * 
	 * @param request
	 * @param connection
	 * @throws Exception
	 */
	public void processMessage(Message request, HttpServletRequest connection) throws Exception;

    /**
     * process request received from the remote host wrapped to look like an HttpServlet request. We support both
     * HTTP servlet and CMX style connections for backward compatibility  
     *   
     * @param request
     * @param requestHttp
     * @param response
     * @param lookupInformation 
     * @return
     * @throws Exception
     */
	public Message processRequest(Message request, HttpServletRequest requestHttp, HttpServletResponse response, LogLookupInfo lookupInformation) throws Exception;

    /**
     * called after processor was invoked for logLookup operation
     * 
     * @param lookupInformation
     */
    void invokeLogLookup(LogLookupInfo lookupInformation);
    
	/**
	 * Get the common name for this processor.
	 * 
	 * @return
	 */
	public String getProcessorName();
	
	/**
	 * Get the version for this processor.
	 * 
	 * @return
	 */
	public int getVersion();
	
	
	/**
	 * Get the negotiated protocol version for this processor.  
	 * Protocol version is the minimum of the version supported by the server
	 * and the version supported by the clients.
	 * 
	 * @return
	 */
	public int getNegotiatedVersion(int clientVersion);

}
