/*
 * Reads from a source stream and copies each byte it hands back to an output stream, keeping a
 * running count of the bytes copied. Every read variant calls the source first and then writes
 * exactly what came back, and end of stream (-1) writes nothing. close shuts the source first,
 * then the output.
 */
package com.ibm.pdq.runtime.internal.repository.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream {
    private InputStream sourceStream;
    private OutputStream outputStream;
    private long bytesRead = 0L;

    public TeeInputStream(InputStream sourceStream, OutputStream outputStream) {
        this.sourceStream = sourceStream;
        this.outputStream = outputStream;
    }

    @Override
    public int available() throws IOException {
        return this.sourceStream.available();
    }

    @Override
    public void close() throws IOException {
        this.sourceStream.close();
        this.outputStream.close();
    }

    @Override
    public boolean markSupported() {
        // Mark/reset is refused because replaying bytes would write them to the output a second
        // time.
        return false;
    }
    
    @Override
    public int read() throws IOException {
        int c = this.sourceStream.read();
        if ( c != -1 ) {
            bytesRead++;
            this.outputStream.write(c);
        }
        return c;
    }
    
    @Override
    public int read(byte[] b) throws IOException {
        int numRead = this.sourceStream.read(b);
        if ( numRead != -1 ) {
            bytesRead += (long)numRead;
            // Writes numRead rather than b.length, so a 3-byte read into a 10-byte buffer copies
            // only those 3 bytes.
            this.outputStream.write(b, 0, numRead);
        }
        return numRead;
    }
    
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int numRead = this.sourceStream.read(b, off, len);
        if ( numRead != -1) {
            bytesRead += (long)numRead;
            this.outputStream.write(b, off, numRead);
        }
        return numRead;
    }
    
    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes go neither to the output nor into bytesRead.
        return this.sourceStream.skip(n);
    }
    
    public long getBytesRead() {
        return bytesRead;
    }
}
