/*
 * Runs the core handshake, in which a client asks to connect to a named processor and both sides
 * settle on a version. Every message is a JSON array whose element 0 is an operation code: "1" is
 * a connect request and "2" is an error reply. The client builds a request with
 * createConnectToProcessorRequest. The server answers through either processRequest overload with
 * a one-element array holding the agreed version, or -1 when no version is agreed. The client
 * reads that reply with parseConnectReply, and checkForError turns an error reply built by
 * createErrorReply into an exception.
 */
package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CoreProcessor implements Processor
{
    /**
     * Returned by getVersion, and used as the cap when the HTTP path negotiates for the core
     * processor itself.
     */
    public static final int version_ = 1;
	private static Logger logger__ = Log.getCMXServerLogger();
	
	// Processor interface methods
	@Override
	public Message processRequest(Message message, CMXConnection cmxConnection)
	{
		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);
		// Converted with toString, so a numeric 1 and a string "1" both match the connect check
		// below.
		String command = jsonArray.get(0).toString();

		if (command.equals("1"))
			return parseConnectToProcessorRequest(jsonArray, (ConnectionImpl)cmxConnection);
	
		// Only the connect operation is served here; any other operation code throws.
		throw new ProcessingException("");
	}

	@Override
    public void processAsynchronousMessage(Message message, CMXConnection cmxConnection) throws Exception
	{
		// Currently no asynchronous messages.
	}

	@Override
	public int getVersion()
	{
		return version_;
	}

	@Override
	public String getProcessorName()
	{
		return "CMXCoreProcessor";
	}

	/**
	 * Returns silently unless element 0 is the String "2". In that case the text at index 1 and
	 * the numeric code at index 2, laid out by createErrorReply, are put into the thrown
	 * exception.
	 */
	public void checkForError(Message message) throws Exception
	{
		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);
		Object commandObject = jsonArray.get(0);

		if (commandObject.equals("2")) // todo - constants
		{
			String errorMsg = (String)jsonArray.get(1);
			int errorCode = ((Number)jsonArray.get(2)).intValue();
			throw new Exception("CMXProcessingException occurred on the remote host ERRORCODE=" + errorCode + " MESSAGE=" + errorMsg); // todo exception
		}
	}

	@Override
	public int getNegotiatedVersion(int requestedVersion)
	{
	    // Takes the lower of the two versions: a request for 3 against version 1 gives 1, and a
	    // request for 0 gives 0. A negative request comes back negative, which the callers treat
	    // as incompatible.
	    return Math.min(requestedVersion, getVersion());		
	}
	
	//////////////////////////////
	// client-side helper methods
	//////////////////////////////
	
	public Message createConnectToProcessorRequest(Processor processor)
	{
		JSONArray json = new JSONArray();		
		// Indexes 1 and 2 here are the ones parseConnectToProcessorRequest reads back.
		json.add("1");									// 0: operation
		json.add(processor.getProcessorName());			// 1: processor name
		json.add(new Integer(processor.getVersion()));	// 2: processor version
		
		// Addressed to "CMXCoreProcessor", the name MessageReader checks to route a message to the
		// connection's core processor.
		Message message = new Message("CMXCoreProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(json)));
		
		return message;
	}
	
	///////////////////////////
	// server-side helper methods
	///////////////////////////
	
	public static Message createErrorReply(String messageText, int errorCode)
	{
		JSONArray json = new JSONArray();
		json.add("2"); // todo - constants			// 0: operation
		json.add(messageText);						// 1: message text
		json.add(Integer.valueOf(errorCode));		// 2: error code
		
		Message message = new Message("CMXCoreProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(json)));
		
		return message;
	}
	
	private Message parseConnectToProcessorRequest(JSONArray connectJSONArray, ConnectionImpl connectionImpl)
	{
		String processorName = connectJSONArray.get(1).toString();
		int requestedVersion = ((Number)connectJSONArray.get(2)).intValue();
		if (logger__.isLoggable(java.util.logging.Level.FINE)) 
			DataLogger.logConnectedComponents(logger__, this,  "parseConnectToProcessorRequest", "Processor connect request received for processorName: " + processorName + ", version: " + requestedVersion);

		// Looks the processor up among those the connection supports; a name not present there
		// yields null.
		Processor processor = connectionImpl.supportedProcessors_.get(processorName);
		
		int negotiatedVersion;
		if (processor == null) {
		    if (logger__.isLoggable(java.util.logging.Level.INFO))
		        DataLogger.lowImpactLogger(logger__, this, "parseConnectToProcessorRequest", "request processor " + processorName + " not found", null);
		    // An unknown processor gets -1 in the reply, and nothing is recorded on the
		    // connection.
		    negotiatedVersion = -1;
		}
		else {
		    if (logger__.isLoggable(java.util.logging.Level.FINE))
		        DataLogger.logConnectedComponents(logger__, this, "parseConnectToProcessorRequest", "Local processor found at version: " + processor.getVersion());

		    // Negotiate version
		    negotiatedVersion = processor.getNegotiatedVersion(requestedVersion);
		    
		    if (negotiatedVersion < 0 && logger__.isLoggable(java.util.logging.Level.INFO)) {
                DataLogger.lowImpactLogger(logger__, this, "parseConnectToProcessorRequest",
                        "Incompatible client version '" + requestedVersion + "' for " + processorName + 
                        " connected from: "+connectionImpl.getSocketChannel().socket().getInetAddress().getHostAddress(), null);
		    }
		    
		    // Record the negotiated version
		    connectionImpl.connectedProcessorVersions_.put(processorName, new Integer(negotiatedVersion));
		}
		
		JSONArray reply = new JSONArray();
		// Replies with a single element, which parseConnectReply reads at index 0.
		reply.add(new Integer(negotiatedVersion));
		
		return new Message("CMXCoreProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(reply)));
	}
	
	public int parseConnectReply(Message reply)
	{
		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(reply);
		// A value of -1 means the server did not know the processor or found the version
		// incompatible.
		int version = ((Number)jsonArray.get(0)).intValue();
		return version;
	}

	/* Server-side http processRequest - we only handle the case where the client is trying to connect
	 */
	@Override
    public Message processRequest(Message message, HttpServletRequest request, HttpServletResponse response, LogLookupInfo logLookupInfo) throws Exception
    {
		JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);
        String command = jsonArray.get(0).toString();

        // todo handle exceptions
        if (command.equals("1"))
            return parseConnectToProcessorRequest (jsonArray, request, response);

        throw new ProcessingException("");
    }
	
    /**
     * Unlike the socket path, no live processors are consulted and nothing is stored on a
     * connection; the result goes into a response header and the body.
     */
    private Message parseConnectToProcessorRequest (JSONArray connectJSONArray, HttpServletRequest request, HttpServletResponse response)
    {
        String processorName = connectJSONArray.get(1).toString();
        int requestedVersion = ((Number)connectJSONArray.get(2)).intValue();
        if (logger__.isLoggable(java.util.logging.Level.FINE)) 
            DataLogger.logConnectedComponents(logger__, this,  "parseConnectToProcessorRequest", "Processor connect request received for processorName: " + processorName + " version: " + requestedVersion);

        // Record the negotiated version in the http response header
        int negotiatedVersion = -1;
        if (processorName != null)
        {
            // Uses fixed caps by name. A Monitor request for 12 gives min(12, 9) = 9, a request
            // for 4 gives 4, and an unrecognised name stays at -1.
            if (processorName.equals("ClientPropertyProcessor"))
                negotiatedVersion = Math.min(requestedVersion, 9);
            else if (processorName.equals("Monitor"))
                negotiatedVersion = Math.min(requestedVersion, 9);
            else if (processorName.equals("CMXCoreProcessor")) 
                negotiatedVersion = Math.min(requestedVersion, CoreProcessor.version_);
        }
          
        if (negotiatedVersion < 0 && logger__ != null) {
             // Prefers the X-Forwarded-For header, which a proxy sets to the address it received
             // the request from, and falls back to the socket peer address.
             String remoteAddr = request.getHeader("X-Forwarded-For");
             if (remoteAddr == null)
                 remoteAddr = request.getRemoteAddr();
                             
             DataLogger.lowImpactLogger(logger__, this, "parseConnectToProcessorRequest",
                     "Incompatible client version '" + requestedVersion + "' for " + processorName +
                     " connected from: "+remoteAddr, null);               
        }

        // Must be set before the response is committed, or the header is lost.
        response.setHeader("CMX-Client-Processor-Version", Integer.toString(negotiatedVersion));

        JSONArray reply = new JSONArray();
        reply.add(new Integer(negotiatedVersion));

        return new Message("CMXCoreProcessor", ByteBuffer.wrap(JSONHelper.serializeToBytes(reply)));        
    }
    
	/**
	 * No HTTP messages need handling without a reply for this processor.
	 */
	@Override
	public void processMessage(Message message, HttpServletRequest request) throws Exception {
		// nothing to do
	}

    @Override
    public void invokeLogLookup(LogLookupInfo logLookupInfo)
    {
        // no-op
    }
}
