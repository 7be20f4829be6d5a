/*
 * Declares the operations of a connection that exchanges Message objects, split by its own section
 * comments into general operations and client-only ones such as processor negotiation and
 * reconnecting.
 */
package com.ibm.pdq.cmx.internal.core;

import java.io.IOException;

/**
 * @exclude
 *
 */
public interface CMXConnection {
	
	///////////////////////
	// general operations
	///////////////////////
	void queueMessage(Message data) throws Exception;
	
	/**
	 * Unlike queueMessage, this yields a Message back to the caller.
	 */
	Message sendRequest(Message data) throws Exception;
	
	void close() throws Exception;
	
	boolean isConnected();
	
	String getUrl();
	
	long getConnectTimestamp();

	/**
	 * Pairs with removeConnectionEventListner; both take the same listener type.
	 */
	void addConnectionEventListner(CMXConnectionEventListener listener); 
	
	void removeConnectionEventListner(CMXConnectionEventListener listener); 	
		
	boolean isProcessorSupported(String processorName);
	
	///////////////////////////////
	// client only operations
	///////////////////////////////
	int connectToProcessor(Processor proc);
	
	/**
	 * Keyed by processor name, as isProcessorSupported is.
	 */
	int getNegotiatedProcessorVersion(String processorName);
	
	String getUID();

	void reconnect() throws IOException;	

	void sendMessage(Message message) throws IOException;

	void incrementSharedCount();

	String getHostAdress();

	int getLocalPort();
}
