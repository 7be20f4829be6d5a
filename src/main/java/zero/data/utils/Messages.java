package zero.data.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the data layer, read from the bundle zero.data.messages (the bundle that the data
 * layer's loggers are also given). A key without a text comes back as the key and its values.
 */
public class Messages {

	public static final String BUNDLE_NAME = "zero.data.messages";

	private Messages() {
	}

	/**
	 * A missing bundle and a missing key both come back as null, so callers fall back to the key.
	 */
	private static String lookUp(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Returns the text of the key.
	 */
	public static String __(String key) {
		String text = lookUp(key);
		return (text == null) ? key : text;
	}

	/**
	 * Returns the text of the key with the values put in place of {0}, {1}, ... in order.
	 */
	public static String ___2(String key, Object... params) {
		String text = lookUp(key);
		if (text == null) {
			// Without a text, the key and each value are joined by spaces: key "a.b" with 3 and x
			// gives "a.b 3 x".
			StringBuilder sb = new StringBuilder(key);
			for (Object param : params) {
				sb.append(' ').append(param);
			}
			return sb.toString();
		}
		// Copied so the caller's array stays as it was.
		Object[] values = params.clone();
		for (int i = 0; i < values.length; i++) {
			// Hash codes and counts are put in as written, without digit grouping.
			if (values[i] instanceof Integer || values[i] instanceof Long) {
				values[i] = String.valueOf(values[i]);
			}
		}
		return MessageFormat.format(text, values);
	}
}
