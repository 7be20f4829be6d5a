package com.ibm.pdq.cmx.internal.json4j;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Interface that defines JSONInternal data structures
 */
public interface JSONArtifact {
    /**
     * Serialize to given stream
     */
    public void serialize(OutputStream os) throws IOException;

    /**
     * Serialize to given stream. If pp is true, produce a
     * pretty printed JSON document.
     */
    public void serialize(OutputStream os, boolean pp) throws IOException;
    
    /**
     * Serialize to given writer.
     */
    public void serialize(Writer w) throws IOException;
    
    /**
     * Serialize to given writer. If ps is true, produce pretty
     * printed JSON document.
     */
    public void serialize(Writer w,boolean ps) throws IOException;
    
    /**
     * Serialize and return as a String
     */
    public String serialize(boolean pp) throws IOException;
    
    /**
     * Serialize and return as a String
     */
    public String serialize() throws IOException;
}
