package zero.data.internal.globalcontext;

import java.util.Collections;
import java.util.Map;

import zero.core.context.GlobalContext;
import zero.data.spi.StatementProvider;

/**
 * Reads the named statements of a database key from the global context, under
 * "/config/db/" + dbKey + "/statements", on first use and keeps them.
 */
public class CachedStatementProvider implements StatementProvider {

	private final String dbKey;
	private Map<String, String> statements;

	public CachedStatementProvider(String dbKey) {
		this.dbKey = dbKey;
	}

	/**
	 * Synchronized so that the first read and its caching happen only once, even when callers
	 * race.
	 */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, String> getStatements() {
		// Read only once. A missing entry is kept as an empty map, so statements added to the
		// context later are never seen.
		if (null == statements) {
			Map<String, String> found = (Map<String, String>) GlobalContext.zget("/config/db/" + dbKey + "/statements");
			statements = (null == found) ? Collections.<String, String>emptyMap() : found;
		}
		return statements;
	}

}
