package zero.data.internal;

import java.util.Collections;
import java.util.Map;

import zero.data.spi.StatementProvider;

/**
 * The statement provider of a Manager built without one: no named statements.
 */
public class EmptyStatementProvider implements StatementProvider {

	public Map<String, String> getStatements() {
		// An immutable empty map, so no name ever resolves to SQL.
		return Collections.emptyMap();
	}

}
