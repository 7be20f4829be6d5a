package com.ibm.pdq.cmx.internal.json4j;

/**
 * Thrown when a JSON text cannot be read into a JSONObject or JSONArray.
 */
public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so parse errors need not be declared; JSONArray.parse turns them into
     * IOException.
     */
    public JSONException(String message) {
        super(message);
    }
}
