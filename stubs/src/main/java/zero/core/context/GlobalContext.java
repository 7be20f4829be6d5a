package zero.core.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web framework's global context: a process-wide store of values under
 * path-like keys such as "/config/db/mydb". The framework fills it from the application's
 * configuration; here whoever hosts the data layer puts the values in with zput.
 */
public class GlobalContext {

	private static final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	/**
	 * @return the value stored under the key, or null if there is none
	 */
	public static Object zget(String key) {
		return values.get(key);
	}

	/**
	 * Stores a value under the key; a null value removes the key.
	 */
	public static void zput(String key, Object value) {
		if (null == value) values.remove(key);
		else values.put(key, value);
	}
}
