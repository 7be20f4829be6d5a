/*
 * Pairs the name of the processor a message is routed to with its payload bytes, and returns both
 * unchanged.
 */
package com.ibm.pdq.cmx.internal.core;

import java.nio.ByteBuffer;

public class Message
{
	private String processor_;
	private ByteBuffer payload_;
	
	public Message(String processor, ByteBuffer payload)
	{
		processor_ = processor;
		payload_ = payload;
	}
	
	public String getProcessorName()
	{
		return processor_;
	}
	
	public ByteBuffer getPayload()
	{
		return payload_;
	}
}
