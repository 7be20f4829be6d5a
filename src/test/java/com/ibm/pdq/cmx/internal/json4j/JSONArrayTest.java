/*
 * Checks that JSON text parses into Java values (whole numbers as Long, decimals as Double,
 * booleans, objects, and nested arrays that equal lists), that output from either form of
 * serialize parses back to an equal array, and that malformed text and unsupported keys or values
 * are refused.
 */
package com.ibm.pdq.cmx.internal.json4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class JSONArrayTest {

	@Test
	void readsAndWritesJsonText() throws IOException {
		JSONArray array = JSONArray.parse(" [\"multicastserver\", {\"port\": 5555, \"rate\": 0.5, \"on\": true, \"none\": null},"
				+ " [\"a \\\"b\\\"\\n\\u00e9\"], 12345678901] ");
		JSONObject object = (JSONObject) array.get(1);
		assertEquals(5555L, object.get("port"));
		assertEquals(0.5, object.get("rate"));
		assertEquals(Boolean.TRUE, object.get("on"));
		assertEquals(List.of("a \"b\"\n\u00e9"), array.get(2));
		// 12345678901 is beyond the int range, and it still comes back as a Long.
		assertEquals(12345678901L, array.get(3));
		assertEquals(array, JSONArray.parse(array.serialize()));
		assertEquals(array, new JSONArray(array.serialize(true)));
		assertEquals("[\"a \\\"b\\\"\\n\u00e9\"]", array.get(2).toString());
	}

	@Test
	void refusesWhatIsNoJson() {
		// An unclosed array fails in the static parse with an IOException, while the constructors
		// report bad text as JSONException.
		assertThrows(IOException.class, () -> JSONArray.parse("[1, 2"));
		assertThrows(JSONException.class, () -> new JSONArray("{\"a\": 1}"));
		assertThrows(JSONException.class, () -> new JSONObject("{\"a\": 1} x"));
		assertThrows(IllegalArgumentException.class, () -> new JSONObject().put(1, "one"));
		assertThrows(IllegalArgumentException.class, () -> new JSONArray().add(new Object()));
	}
}
