package com.ibm.pdq.cmx.internal.json4j;

import java.io.IOException;
import java.io.Writer;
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
        // Keys and values were checked when the parser built the map.
        super.putAll((Map) value);
    }

    /**
     * Throws IllegalArgumentException when the key is not a String or the value is no JSON value.
     */
    public Object put(Object key, Object value) {
        // A null key is rejected too, since null is no String.
        if (!(key instanceof String)) {
            throw new IllegalArgumentException("Key is not a String: " + key);
        }
        JSONText.check(value);
        // A repeated key replaces the earlier value, so when a text repeats a key, the last one
        // wins.
        return super.put(key, value);
    }

    public void serialize(Writer w, boolean pp) throws IOException {
        JSONText.write(w, this, pp, 0);
    }

    public String toString() {
        try {
            return serialize(false);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
