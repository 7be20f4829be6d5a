package zero.data.internal.globalcontext;

import javax.sql.DataSource;

import zero.core.context.GlobalContext;
import zero.data.spi.DataSourceProvider;

/**
 * Finds the data source registered in the global context under "/config/db/" + dbKey.
 */
public class GlobalContextDataSourceProvider implements DataSourceProvider {

	public DataSource getDataSourceByKey(String dbKey) {
		// The same key's statements sit below this path, under "/statements".
		return (DataSource) GlobalContext.zget("/config/db/" + dbKey);
	}

}
