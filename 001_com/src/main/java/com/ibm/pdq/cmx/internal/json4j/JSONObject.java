package com.ibm.pdq.cmx.internal.json4j;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object: a map from String keys to JSON values (see JSONText.check).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends HashMap implements JSONArtifact {

    private static final long serialVersionUID = 1L;

    public JSONObject() {
    }

    /**
     * Reads a JSON object text; throws JSONException when the text is not one.
     */
    public JSONObject(String str) throws JSONException {
        Object value = JSONText.parse(str);
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Not a JSON object");
        }
        super.putAll((Map) value);
    }

    /**
     * Throws IllegalArgumentException when the key is not a String or the value is no JSON value.
     */
    public Object put(Object key, Object value) {
        if (!(key instanceof String)) {
            throw new IllegalArgumentException("Key is not a String: " + key);
        }
        JSONText.check(value);
        return super.put(key, value);
    }

    public void serialize(OutputStream os) throws IOException {
        serialize(os, false);
    }

    public void serialize(OutputStream os, boolean pp) throws IOException {
        Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        serialize(w, pp);
        w.flush();
    }

    public void serialize(Writer w) throws IOException {
        serialize(w, false);
    }

    public void serialize(Writer w, boolean pp) throws IOException {
        JSONText.write(w, this, pp, 0);
    }

    public String serialize(boolean pp) throws IOException {
        StringWriter w = new StringWriter();
        serialize(w, pp);
        return w.toString();
    }

    public String serialize() throws IOException {
        return serialize(false);
    }

    public String toString() {
        try {
            return serialize(false);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
