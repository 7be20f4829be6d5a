package com.ibm.pdq.cmx.internal.json4j;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A JSON array: a list of JSON values (see JSONText.check).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONArray extends ArrayList implements JSONArtifact {

    private static final long serialVersionUID = 1L;

    public JSONArray() {
    }

    /**
     * Reads a JSON array text; throws JSONException when the text is not one.
     */
    public JSONArray(String str) throws JSONException {
        Object value = JSONText.parse(str);
        if (!(value instanceof JSONArray)) {
            throw new JSONException("Not a JSON array");
        }
        // The parser already checked each element as it added it.
        super.addAll((Collection) value);
    }

    /**
     * Like the String constructor, but a text that is no JSON array gives an IOException.
     */
    public static JSONArray parse(String str) throws IOException {
        try {
            return new JSONArray(str);
        } catch (JSONException e) {
            // Keeps the message, including the error position, for callers that handle only
            // IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Throws IllegalArgumentException when the value is no JSON value.
     */
    public boolean add(Object value) {
        JSONText.check(value);
        return super.add(value);
    }

    public boolean addAll(Collection values) {
        // Each element goes through add, so a bad one throws after the earlier ones were added.
        for (Object value : values) {
            add(value);
        }
        // True whenever the collection was not empty.
        return !values.isEmpty();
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
