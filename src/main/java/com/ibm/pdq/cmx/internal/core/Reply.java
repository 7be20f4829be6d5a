package com.ibm.pdq.cmx.internal.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

/**
 * This class provides all the functionality necessary to receive a response
 * from a remote node that is part of processing a request object sent to the
 * remote node.  Receiving the reply means parsing the bytes returned from the
 * node into a protocol envelope and assembling the payload based on the type
 * of reply returned.
 * 
 * 
 */
public class Reply
{
	/**
	 * Every header field is read into this buffer, so read() accepts at most 255 bytes at a time.
	 */
	private ByteBuffer envelopeByteBuffer_ = ByteBuffer.allocate(255);  //max JSON message length is 255.
	
	private String currentProcessorType_ = "";
	
	private int payloadLength = 0;
	
	private int type_ = 0;
	
	private ConnectionImpl connection_ = null;
	
	/**
	 * Get the type of reply.
	 * @return
	 */
	public int getType() {	return type_; }
	
	/**
	 * Constructor
	 * 
	 * @param connection_
	 */
	public Reply(ConnectionImpl connection_) {
		super();
		this.connection_ = connection_;
	}
	
    /**
     * Parse the protocol envelope header for a reply message.
     * 
     * @throws IOException
     */
    private synchronized void parseEnvelopeHeader() throws IOException 
	{
    	//get the payload length.
    	payloadLength = readLength(envelopeByteBuffer_);
    	// Only the 4-byte form can yield a negative length, because the 2-byte form has its high
    	// bit clear.
    	if (payloadLength < 0) {
    		throw new IOException("Protocol error - invalid payload length");
    	}
	    
	    //get the format byte and confirm if it is a JSON format.
		read(envelopeByteBuffer_, 1);
	    byte formatCode = envelopeByteBuffer_.get();
	    if (formatCode != -47) {
	    	throw new IOException("Protocol error - invalid format byte");
	    }
	    
	    //get the message type
	    read(envelopeByteBuffer_, 1);
	    byte messageType = envelopeByteBuffer_.get();
	    type_ = messageType;
	    
	    //get the message processor
	    read(envelopeByteBuffer_, 1);
	    // The count byte is signed, so values above 127 arrive negative and read() rejects them.
	    int countByte = envelopeByteBuffer_.get();
	    read(envelopeByteBuffer_, countByte);										
	    CharBuffer jsonCharBuffer = JSONHelper.decodeJSONMessage(envelopeByteBuffer_); 
	    String currentProcessorType = jsonCharBuffer.toString();
	    currentProcessorType_ = currentProcessorType;
	}
    
    /**
     * parse the current reply which means parsing the protocol envelope header
     * and then parsing the payload itself.
     * @throws IOException 
     */
    public Message parseReply() throws IOException {
        parseEnvelopeHeader();
        
	    // A zero length gives an empty payload and the loop does not run.
	    ByteBuffer payloadBuffer = ByteBuffer.allocate(payloadLength);
	    int bytesFilled = 0;
	    // A single read may return fewer bytes than asked. fillBuffer throws at end of stream, so
	    // the loop either fills the buffer or fails.
	    while (bytesFilled < payloadLength) 
	    {
	    	bytesFilled += fillBuffer(payloadBuffer);
	    }
	    // Flip so the Message sees the payload from position zero up to payloadLength.
	    payloadBuffer.flip();
	    
	    Message msg = new Message(currentProcessorType_, payloadBuffer);
	    return msg;
    }
    
  
    /**
     * helper method for throwing an exception when trying to read from the connection.
     * @param message
     * @return
     */
	private IOException createIOException(String message) 
	{
		// The channel is closed before reporting. If closing fails, that error's message replaces
		// the given one.
		try  {
			connection_.getSocketChannel().close();
			connection_.getSocketChannel().socket().close();
		}
		catch(IOException e) {
			return new IOException(e.getMessage());
		}
		
		return new IOException(message);
	}
    
    
    /**
     * fill the passed in buffer from the connection 
     * @param byteBuffer
     * @return
     * @throws IOException 
     */
    protected int fillBuffer(ByteBuffer byteBuffer) throws IOException 
    {
        int bytesRead = 0;
        try
        {
        	bytesRead = connection_.getSocketChannel().read(byteBuffer);
        	if (bytesRead == -1) {
        		throw createIOException("socket closed, no bytes read.");
        	}
        } catch(IOException e)
        {
	        //Assume all these exceptions mean the socket has closed and reset
	        throw createIOException("socket closed");
	    }

        return bytesRead;
    }
    
    /**
	 * Read a specific number of bytes off the wire.
	 * @param bb
	 * @param bytesExpected
	 * @throws IOException
	 */
    private void read(ByteBuffer bb, int bytesExpected) throws IOException  {
	    if (bytesExpected < 0 || bytesExpected > bb.capacity()) {
	    	throw new IOException("Protocol error - invalid length");
	    }
	    // Capping the limit keeps a read from consuming bytes that belong to the next field.
	    bb.clear();
	    bb.limit(bytesExpected);  // allow reading only what we expect!
	    while(bb.position() < bytesExpected) {
		    fillBuffer(bb); 
	    }
	    bb.flip();
    }
    
    /**
     * Parse the length, which handles both 2 bytes or 6 bytes.
     * 
     * @param bb
     * @return
     * @throws IOException
     */
    int readLength(ByteBuffer bb) throws IOException {
	    // The bytes 0x01 0x00 give 256, read big-endian. A marker of 0x80 0x04 means the next four
	    // bytes hold the length instead.
	    read(bb, 2);
	    //Length is either 2 bytes or 4 bytes following a 2 byte marker with the high bit set.
	    if ((bb.get(0) & 0x80) == 0x80)
	    {
		    //second byte is 4?
		    if (bb.get(1) == 4)
		    {
		        read(bb, 4);
			    return (bb.getInt());
		    }
			// Any other marker fails with an unchecked exception rather than an IOException.
			throw new RuntimeException("length not supported");
	    }
	    else {
		    return bb.getShort();
	    }
    }
}
