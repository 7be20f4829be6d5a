package zero.util;

/**
 * Stand-in for the web framework's exception helpers.
 */
public class ExceptionUtils {

	/**
	 * @return the innermost cause of the exception, or the exception itself if it has no cause
	 */
	public static Throwable getRootCause(Throwable t) {
		Throwable root = t;
		while (null != root.getCause() && root.getCause() != root) {
			root = root.getCause();
		}
		return root;
	}
}
