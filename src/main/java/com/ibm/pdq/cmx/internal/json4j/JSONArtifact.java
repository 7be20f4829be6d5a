package com.ibm.pdq.cmx.internal.json4j;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Interface that defines JSONInternal data structures
 */
public interface JSONArtifact {
    /**
     * Serialize to given stream
     */
    public default void serialize(OutputStream os) throws IOException {
        serialize(os, false);
    }

    /**
     * Serialize to given stream. If pp is true, produce a
     * pretty printed JSON document.
     */
    public default void serialize(OutputStream os, boolean pp) throws IOException {
        Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        serialize(w, pp);
        w.flush();
    }
    
    /**
     * Serialize to given writer.
     */
    public default void serialize(Writer w) throws IOException {
        serialize(w, false);
    }
    
    /**
     * Serialize to given writer. If ps is true, produce pretty
     * printed JSON document.
     */
    public void serialize(Writer w,boolean ps) throws IOException;
    
    /**
     * Serialize and return as a String
     */
    public default String serialize(boolean pp) throws IOException {
        StringWriter w = new StringWriter();
        serialize(w, pp);
        return w.toString();
    }
    
    /**
     * Serialize and return as a String
     */
    public default String serialize() throws IOException {
        return serialize(false);
    }
}
