package zero.data.spi;

import java.util.Map;

/**
 * Supplies the named statements of a data source: a Manager runs the SQL mapped to a name when
 * it is given that name in place of SQL text.
 */
public interface StatementProvider {

	/**
	 * @return statement names mapped to their SQL text; never null
	 */
	Map<String, String> getStatements();

}
