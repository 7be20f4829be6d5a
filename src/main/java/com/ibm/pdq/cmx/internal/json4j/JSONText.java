/*
 * Turns JSON text into values and values back into JSON text. Reading is a recursive-descent
 * parser. parse makes one reader per text, and value looks at the next non-space character to hand
 * off to the object, array, string, word or number reader. Those readers call value again for
 * nested members. All of them share the cursor pos and leave it just past what they consumed.
 * Writing is static and keeps no state: write recurses through maps and collections and sends
 * every string and map key through writeString.
 */
package com.ibm.pdq.cmx.internal.json4j;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads JSON text into JSONObject, JSONArray, String, Long, Double, Boolean and null, and writes
 * those values back as JSON text.
 */
final class JSONText {

    private final String text;
    /**
     * Index of the next unread character of text. It only moves forward, and error reports its
     * value.
     */
    private int pos;

    /**
     * Readers are made only by parse, one per text, so one parse never sees another parse's
     * cursor.
     */
    private JSONText(String text) {
        this.text = text;
    }

    /**
     * Values a JSONObject or JSONArray takes: null, strings, numbers, booleans, maps and
     * collections.
     */
    static void check(Object value) {
        // Character passes here although the reader never produces one; write prints it, like any
        // other non-number, as a quoted string.
        if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Map || value instanceof Collection)) {
            throw new IllegalArgumentException("Not a JSON value: " + value.getClass().getName());
        }
    }

    static Object parse(String text) throws JSONException {
        if (text == null) {
            throw new JSONException("No JSON text");
        }
        JSONText reader = new JSONText(text);
        Object value = reader.value();
        // Trailing whitespace is allowed, but anything else after the first value fails, so "1 2"
        // gives "Unexpected text at position 2".
        reader.skipSpace();
        if (reader.pos < text.length()) {
            throw reader.error("Unexpected text");
        }
        return value;
    }

    private Object value() {
        skipSpace();
        // Reached for empty or all-space text, and for text that ends where a member value should
        // start, such as {"a":.
        if (pos >= text.length()) {
            throw error("Unexpected end of text");
        }
        switch (text.charAt(pos)) {
        case '{':
            return object();
        case '[':
            return array();
        case '"':
            return string();
        case 't':
            return word("true", Boolean.TRUE);
        case 'f':
            return word("false", Boolean.FALSE);
        case 'n':
            return word("null", null);
        // Every other character, including a stray '}' or a letter, goes to number, which fails
        // with "Unexpected text" because the scanned run is not a number.
        default:
            return number();
        }
    }

    private JSONObject object() {
        JSONObject object = new JSONObject();
        // Steps past the opening brace, which value has already seen; "{}" and "{ }" return an
        // empty object at once.
        pos++;
        if (next('}')) {
            return object;
        }
        do {
            skipSpace();
            // Keys must be quoted strings, so {a:1} fails here with "Expected a key".
            if (pos >= text.length() || text.charAt(pos) != '"') {
                throw error("Expected a key");
            }
            String key = string();
            expect(':');
            object.put(key, value());
        } while (next(','));
        expect('}');
        return object;
    }

    private JSONArray array() {
        JSONArray array = new JSONArray();
        pos++;
        if (next(']')) {
            return array;
        }
        do {
            // For [1,] the value after the comma sees ']', and number fails on it.
            array.add(value());
        } while (next(','));
        expect(']');
        return array;
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        // Skips the opening quote. The loop ends at the first unescaped quote, and text that ends
        // first raises "Unterminated string".
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
            } else if (pos < text.length()) {
                c = text.charAt(pos++);
                switch (c) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (RuntimeException e) {
                        throw error("Bad unicode escape");
                    }
                    pos += 4;
                    break;
                // Any other escaped character stands for itself, which covers \", \\ and \/.
                default: sb.append(c);
                }
            }
        }
        throw error("Unterminated string");
    }

    private Object word(String word, Object value) {
        // Only the prefix is checked, and whatever follows is left to the caller. So "trueX"
        // passes here and fails at the next check for ',', a closing bracket or end of text.
        if (!text.startsWith(word, pos)) {
            throw error("Unexpected text");
        }
        pos += word.length();
        return value;
    }

    /**
     * Whole numbers become Long (Double when too big for a long), others Double.
     */
    private Number number() {
        int start = pos;
        // Collects the longest run of sign, digit, dot and exponent characters without checking
        // their order; the conversions below decide whether the run is a number.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String number = text.substring(start, pos);
        try {
            // Example: "42" gives Long 42, and "9223372036854775808" overflows long and becomes
            // Double 9.223372036854776E18. "1.5" and "1e3" go straight to Double, while "-" or an
            // empty run fails both conversions.
            if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
                try {
                    return Long.valueOf(number);
                } catch (NumberFormatException e) {
                    // out of the long range: read as a double below
                }
            }
            return Double.valueOf(number);
        } catch (NumberFormatException e) {
            throw error("Unexpected text");
        }
    }

    private boolean next(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private void skipSpace() {
        // Character.isWhitespace accepts more than the four JSON space characters, for instance
        // form feed.
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private JSONException error(String message) {
        // pos is a zero-based character index into the text, taken where the reader stopped.
        return new JSONException(message + " at position " + pos);
    }

    /**
     * Writes the value as JSON; with pp, each member goes on its own line, indented by depth.
     */
    static void write(Writer w, Object value, boolean pp, int depth) throws IOException {
        if (value == null) {
            w.write("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            w.write(value.toString());
        } else if (value instanceof Map || value instanceof Collection) {
            boolean isMap = value instanceof Map;
            Iterator<?> it = isMap ? ((Map<?, ?>) value).entrySet().iterator() : ((Collection<?>) value).iterator();
            w.write(isMap ? '{' : '[');
            // A comma goes before every item but the first. An empty map or collection writes just
            // its two brackets, with no line break even when pp is set.
            for (boolean first = true; it.hasNext(); first = false) {
                if (!first) {
                    w.write(',');
                }
                // With pp, each item starts on a new line one level deeper, and after the last
                // item the closing bracket goes on its own line at the caller's depth. For
                // example, a map holding a=1 at depth 0 comes out as "{", then "   \"a\": 1", then
                // "}" on three lines.
                newLine(w, pp, depth + 1);
                Object item = it.next();
                if (isMap) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
                    // Keys are written through String.valueOf and always quoted, so a null key
                    // becomes "null".
                    writeString(w, String.valueOf(entry.getKey()));
                    w.write(pp ? ": " : ":");
                    item = entry.getValue();
                }
                write(w, item, pp, depth + 1);
                if (!it.hasNext()) {
                    newLine(w, pp, depth);
                }
            }
            w.write(isMap ? '}' : ']');
        } else {
            // Strings, Characters and any other object are written as a quoted string of their
            // toString.
            writeString(w, value.toString());
        }
    }

    private static void newLine(Writer w, boolean pp, int depth) throws IOException {
        if (pp) {
            w.write('\n');
            for (int i = 0; i < depth; i++) {
                // Three spaces per level of depth.
                w.write("   ");
            }
        }
    }

    private static void writeString(Writer w, String s) throws IOException {
        w.write('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': w.write("\\\""); break;
            case '\\': w.write("\\\\"); break;
            case '\b': w.write("\\b"); break;
            case '\f': w.write("\\f"); break;
            case '\n': w.write("\\n"); break;
            case '\r': w.write("\\r"); break;
            case '\t': w.write("\\t"); break;
            default:
                if (c < 0x20) {
                    w.write(String.format("\\u%04x", (int) c));
                } else {
                    w.write(c);
                }
            }
        }
        w.write('"');
    }
}
