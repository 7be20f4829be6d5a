package com.ibm.pdq.cmx.internal.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * <p>CMX Request. Sends a message through the socketChannel to the remote system per the CMX protocol.
 * Follows the following format:</p>
 * 
 * <ul>
 * <li>BIG ENDIAN</li>
 * <li>the first bytes encode the length of the payload:</li>
 * 
 * <ul>
 * <li>if the length is <= 32767 it is encoded as a <i>2 byte</i> number</li>
 * <li>otherwise a byte with the most significant bit set and a byte holding 4 are sent, followed by the
 * length as a <i>4 byte</i> number</li></ul>
 * <li>then 1 byte that is always the CMX format number (-47)</li>
 * <li>then 1 byte to define whether we are sending a <i>request</i>, a <i>reply</i> or a <i>message</i></li>
 * <li>then 1 byte holding the length of the processor name in bytes</li>
 * <li>then the processor name as UTF-8 bytes</li>
 * <li>then the payload bytes</li>
 * </ul>
 * 
 */
public class Request {
    
    // implicitly used for version number
    public static final byte FORMAT_BYTE = -47;
    
    public static final byte TYPE_REQUEST = 1;
    public static final byte TYPE_REPLY = 2;
    public static final byte TYPE_MESSAGE = 3;
   
    private static final int DEFAULT_BUFFER_SIZE = 32767;
    
    // holds the envelope; the payload is written from its own buffer
    private ByteBuffer envelopeByteBuffer_;
    
    private ConnectionImpl connection_ = null;

    public Request(ConnectionImpl conn) {       
        this.connection_ = conn;   
        this.envelopeByteBuffer_ = ByteBuffer.allocate(32767);
    }

    /**
     * <p>Send message over I/O connection using CMX protocol.</p>
     * 
     * @param message, data.
     * @param type, whether the message is a request, reply or message.
     */
    public int flushMessage(Message message, SocketChannel socketChannel, byte type) throws UnsupportedEncodingException, IOException {
        
        // get length of the payload data
        ByteBuffer payload = message.getPayload().duplicate();
        // Uses limit rather than remaining, so the payload buffer is expected to start at position
        // 0.
        int payloadLength = payload.limit();

        // get the processorName and length of the bytes needed to represent it
        byte[] processorBytes = message.getProcessorName().getBytes("UTF-8");
        int processorLength = processorBytes.length;

        // encoded payload length
        byte[] lengthBytes = computeLengthBytes(payloadLength);
                
        // total length of data minus length of payload data
        int bytesLength = lengthBytes.length + 1 + 1 + 1 + processorLength;    
        clearAndEnsureLength(bytesLength);
        
        envelopeByteBuffer_.put(lengthBytes);                  // size of the payload (2 or 6 bytes)
        envelopeByteBuffer_.put(FORMAT_BYTE);                  // format number                  
        envelopeByteBuffer_.put(type);                         // type                           
        // The name length is one byte, so names longer than 255 UTF-8 bytes would not be framed
        // correctly.
        envelopeByteBuffer_.put((byte) processorLength);       // processor name length               
        envelopeByteBuffer_.put(processorBytes);               // processor name     

        // Flip sets the limit to what was written so only the envelope bytes are sent.
        envelopeByteBuffer_.flip();

        flushByteBuffer(envelopeByteBuffer_, socketChannel);
        // The payload goes straight from its own duplicate, so the message's own buffer position
        // is untouched.
        flushByteBuffer(payload, socketChannel);
        
        return 0;
    }
    
    /**
     * @param length from the payload
     * @return the big-endian encoded length
     */
    byte[] computeLengthBytes(int length) {
        byte[] lengthBytes;
        
        // figure out length of the bytes array needed
        if(length <= 32767){
            // two bytes
            lengthBytes = new byte[]{(byte) ((length >> 8) & 0xFF), (byte) (length & 0xFF)};
        }
        else if(length <= Integer.MAX_VALUE){
            // four bytes
            lengthBytes = new byte[]{Byte.MIN_VALUE, 4, 
                    (byte) ((length >> 24) & 0xFF), (byte) ((length >> 16) & 0xFF),
                    (byte) ((length >>  8) & 0xFF), (byte) ((length >>  0) & 0xFF)};

        }else {
            // eight bytes
            lengthBytes = new byte[]{Byte.MIN_VALUE, 8, 
                    (byte) ((length >> 56) & 0xFF), (byte) ((length >> 48) & 0xFF),
                    (byte) ((length >> 40) & 0xFF), (byte) ((length >> 32) & 0xFF),
                    (byte) ((length >> 24) & 0xFF), (byte) ((length >> 16) & 0xFF),
                    (byte) ((length >>  8) & 0xFF), (byte) ((length >>  0) & 0xFF)
                    };
        }
        
        return lengthBytes;
    }
    
    /**
     * Flush ByteBuffer through SocketChannel and out the writer. Used here for writing all the data
     * related to a request into the socket channel.
     *
     * @param byteBuffer Bytes that will be sent in socket channel.
     * @param socketChannel Writes the ByteBuffer bytes to the socket channel.
     */
    protected void flushByteBuffer(ByteBuffer byteBuffer, SocketChannel socketChannel) throws IOException {
        // total bytes in byte buffer
        int bytesToWrite = byteBuffer.limit();
        int bytesWritten = 0;
        // write may send only part of the buffer, so it loops until every byte from position 0 to
        // the limit is written.
        while (bytesWritten < bytesToWrite) {
            int written = socketChannel.write(byteBuffer);            
            bytesWritten += written; 
        }
    }
    
    /**
     * <p>Make sure that the envelope can hold the length of the stuff being written into it.</p>
     * 
     * @param len
     */
    private void clearAndEnsureLength(int len) {
        if (envelopeByteBuffer_.capacity() < len) {
            // A larger buffer replaces the old one only when needed; otherwise the same buffer is
            // reused after clear.
            envelopeByteBuffer_ = ByteBuffer.allocate(len);
        }
        else {
            envelopeByteBuffer_.clear();
        }
    }

    /**
     * The bytes as hexadecimal digits, two a byte (upper case, or lower case when upperCase is false); null for
     * null bytes.
     */
    public static String getHexString(byte[] bytes, boolean upperCase) {
        if (bytes == null)
            return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xFF));
        return sb.toString();
    }
}
