/*
 * Copies one result-set row into a map keyed by lower-cased column name, keeping the columns in
 * select-list order through a LinkedHashMap.
 */
package zero.data.handler;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Handle a ResultSet as an ordered Map ({@link java.util.LinkedHashMap}). This handler retains the order of the
* columns. Column names are used as lower-case keys.
*/

public class OrderedMapRowHandler implements RowHandler<Map<String, Object>> {

  private static String CLASS_NAME = OrderedMapRowHandler.class.getCanonicalName();
  private static final Logger logger = Logger.getLogger(CLASS_NAME, "zero.data.messages");

  public Map<String, Object> handle(final ResultSet resultSet, Map<String, Object> obj) throws SQLException {

    final String METHOD_NAME = "handle";

    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {resultSet, obj});
    }

    // A caller-supplied map is filled in place and is not cleared first, so its existing entries
    // remain unless a column overwrites them.
    if (obj == null) obj = new LinkedHashMap<String, Object>();

    final ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

    final int numColumns = resultSetMetaData.getColumnCount();

    for (int i = 1; i <= numColumns; i++) {
      // Columns whose names differ only by case share one key, and the later column's value wins.
      obj.put(
        resultSetMetaData.getColumnName(i).toLowerCase(),
        resultSet.getObject(i)
        );
    }
    
    if (logger.isLoggable(Level.FINER)) {
    	logger.exiting(CLASS_NAME, METHOD_NAME, obj);
    }
    
    return obj;
  }
}
