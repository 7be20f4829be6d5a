/*
 * Writes outgoing messages to an output stream instead of a socket channel. The two-argument
 * flushMessage passes a null channel to the inherited form, and flushByteBuffer, which overrides
 * the superclass hook, copies the buffer's remaining bytes to the stream.
 */
package com.ibm.pdq.cmx.internal.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class HttpRequest extends Request {

    private OutputStream outputStream_ = null;
    // CMX Client side only class.
    public HttpRequest(OutputStream outputStream){
        super(null);
        outputStream_ = outputStream;
    }
   
    public int flushMessage(Message message, byte type) throws IOException
    {
        return flushMessage(message, null, type);
    }
    
    /**
     * Implementation of super class abstract method.  Writes underlying ByteBuffer to output
     * stream.
     */
    @Override
    protected void flushByteBuffer (ByteBuffer byteBuffer, SocketChannel socketChannel) throws IOException
    {                               
        // array() throws for a buffer without an accessible backing array, so only heap buffers
        // can be written this way.
        byte[] bytes = byteBuffer.array();
        int pos = byteBuffer.position();
        outputStream_.write(bytes, pos, byteBuffer.remaining());
        // Moves the position up to the limit so the buffer reads as fully consumed after the
        // write.
        byteBuffer.position(pos+byteBuffer.remaining());
    }  
  

}
