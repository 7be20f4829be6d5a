package zero.data.spi;

import javax.sql.DataSource;

/**
 * Looks up the data source configured for a database key; {@link zero.data.Manager#create(String)}
 * instantiates the implementation named in the global context through a public no-argument
 * constructor.
 */
public interface DataSourceProvider {

	/**
	 * @return the data source for the key, or null if none is configured
	 */
	DataSource getDataSourceByKey(String dbKey);

}
