package com.ibm.pdq.cmx.internal.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** 
 * Http only class used to read a reply from the Input Stream
 * 
 *  We use this class to parse the responses contained in the HttpResponse
 *  by delegating the reading of the response to this Reply class
 * 
 * */
public class HttpReply extends Reply{

    InputStream inputStream_ = null; // CMX Connection input stream
    public HttpReply(InputStream inputStream){
        super(null);  //call super class with common initialization
        inputStream_ = inputStream;        
    }
    /**
     * Implementation of super class abstract method.  Reads from input stream
     * into underlying ByteBuffer.
     */
    @Override
    protected int fillBuffer(ByteBuffer byteBuffer) throws IOException {
        int bytesRead = 0;
        
        //TODO: Assumes byte buffer has a backing array, if it doesn't this algorithm fails
        byte[] buffer = byteBuffer.array();
        int pos = byteBuffer.position();
        bytesRead = inputStream_.read(buffer, pos, byteBuffer.remaining());
        if (-1 == bytesRead)
            throw new IOException ("InputStream  end-of-file reached");
        byteBuffer.position(pos+bytesRead);
        
        return bytesRead;
    }   

}
