package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loop that reads frames from one connection. Frame type 2 is a reply to this side; type 1 is a
 * synchronous request that needs a type-2 answer; type 3 is a one-way message.
 */
public class MessageReader implements Runnable
{	
	private Logger logger_ = null;
	Reply reply_ = null;
	ConnectionImpl cmxConnection_ = null;
	
	public MessageReader(ConnectionImpl cmxConnection)
	{
		cmxConnection_ = cmxConnection;
		reply_ = new Reply(cmxConnection);
		logger_ = cmxConnection.logger_;
	}

	/* If there is a serious failure parsing the messages, then the connection will
	 * be closed and this loop will be terminated with an exception.
	 * If the failure is more recoverable, then send back to the client an error message describing the error. 
	 */
	public void run() {
		try
		{
			while (true) {
				// Blocks until a full frame arrives; an IOException is the only normal way out of
				// the loop.
				Message message = reply_.parseReply();

				if (reply_.getType() == 2) // This is a client-side reply
				{
					if (logger_.isLoggable(Level.FINEST)) DataLogger.logMonitorBuffer(logger_, this, "run", "Reply received, processor: " + message.getProcessorName() + " payload(UTF-8): ", message);
					cmxConnection_.setReply(message);
				}
				else // This is a server-side request
				{
					try
				    {
						// Call processor to process the request
                        if (logger_.isLoggable(Level.FINEST)) DataLogger.logMonitorBuffer(logger_, this, "run", "Message received, processor: " + message.getProcessorName() + " payload(UTF-8): ", message);

					    Processor messageHandler = null;

					    // Core processor is treated separately as it is always supported (no need to be enabled
					    // as a workload server) and is not included in connectedProcessorVersions_.
					    if (message.getProcessorName().equals("CMXCoreProcessor"))
					        messageHandler = cmxConnection_.coreProcessor_;
					    else
					        messageHandler = cmxConnection_.supportedProcessors_.get(message.getProcessorName());

					    // if the processor is not there then it wasn't connected or we have started running a static workload
					    if (messageHandler == null)
					        throw new ProcessingException("processor not found: "+
					                message.getProcessorName());
					    
					    if (reply_.getType() == 1) // synchronous request
					    {
					        Message reply = messageHandler.processRequest(message, cmxConnection_);
					        if (reply == null)
					        {
					            // A synchronous request always gets a reply, even an empty one, so
					            // the sender waiting for it is released.
					            reply = new Message(message.getProcessorName(), ByteBuffer.allocate(0));
					        }
					        cmxConnection_.flushMessage(reply, (byte)2);
					    }
					    else if (reply_.getType() == 3) // asynchronous message
					    {
							messageHandler.processAsynchronousMessage(message, cmxConnection_);
					    }
				    }
				    catch (Exception e) // CMXProcessingException, Exception
				    {
				    	DataLogger.logTrappedMonitoringException(logger_, this, "run", e, null);
				    	// Only synchronous requests get an error reply; a failed asynchronous
				    	// message is just logged, because no one waits for an answer.
				    	if (reply_.getType() == 1) // synchronous request
				    	{
    				    	Message reply = CoreProcessor.createErrorReply(e.getMessage(), -1); // todo errorCode?
    				    	cmxConnection_.flushMessage(reply, (byte)2);
				    	}
				    }
				}
			}
		} catch (IOException e) {
			// The check is made at FINE but the record is logged at FINER, so it appears only when
			// FINER is enabled.
			if (logger_.isLoggable(Level.FINE)) logger_.log(Level.FINER, "Message loop exits: ", e);
		} finally {
		    
		    if(logger_.isLoggable(Level.FINE)) DataLogger.logConnectedComponents(logger_, this, "run", "Disconnecting connection: " + cmxConnection_);
		    
			// Close the connection when we exit the loop.
			try
			{
			    // The connection is closed on every exit path, including runtime exceptions that
			    // end the loop.
			    cmxConnection_.close();
			}
			catch (Exception e2)
			{
				DataLogger.logTrappedMonitoringException(logger_, this, "run", e2, null);
			}
			
			// Make sure the connection knows this thread is exiting. 
			cmxConnection_.messageReaderThread_ = null;
		}
	}
}
