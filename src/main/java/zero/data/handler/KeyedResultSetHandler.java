/*
 * Reads every row of a result set into a HashMap whose key comes from one column of the row and
 * whose value is built by the subclass's makeRow. The key column is chosen by name when a name is
 * given, otherwise by its 1-based JDBC index.
 */
package zero.data.handler;

import com.ibm.pdq.runtime.exception.DataRuntimeException;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import zero.data.internal.DataRuntimeExceptionFactory;

/**
* Handles a ResultSet by putting all rows into a Map, indexed by 
* a key column.
*
* The resulting Map is a HashMap.
*/
public abstract class KeyedResultSetHandler<T> implements ResultHandler<Map<Object, T>> {

  private static String CLASS_NAME = KeyedResultSetHandler.class.getCanonicalName();
  private static final Logger logger = Logger.getLogger(CLASS_NAME, "zero.data.messages");

  protected String keyColumnName;
  /**
   * Defaults to the first column. It is used only when keyColumnName is null, which is the case
   * after the int constructor.
   */
  protected int keyColumnIndex = 1;
  protected RowHandler<T> rowFactory;

  public KeyedResultSetHandler(String keyColumnName) {
    this.keyColumnName = keyColumnName;
  }
  
  public KeyedResultSetHandler(int keyColumnIndex) {
    this.keyColumnIndex = keyColumnIndex;
  }

  public Map<Object, T> handle(ResultSet resultSet) {

    final String METHOD_NAME = "handle";

    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, resultSet);
    }

    Map<Object, T> results = new HashMap<Object, T>();
    
    try {
        while(resultSet.next()) {
          // makeKey runs before makeRow on the same row. A repeated key replaces the earlier
          // value, so the map keeps the last row for each key.
          results.put(makeKey(resultSet), makeRow(resultSet));
        }
    } catch (SQLException e) {
        // An SQLException from next, makeKey or makeRow is rethrown as an unchecked
        // DataRuntimeException.
        DataRuntimeException ex = DataRuntimeExceptionFactory.create(e);
        throw ex;
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, results);
    }

    return results;
  }

  protected Object makeKey(ResultSet rs) throws SQLException {

    final String METHOD_NAME = "makeKey";

    logger.entering(CLASS_NAME, METHOD_NAME);

    Object result ;

    if(keyColumnName != null) {
        result = rs.getObject(keyColumnName);
    } else {
        result = rs.getObject(keyColumnIndex);
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, result);
    }

    return result;
  }
  
  protected abstract T makeRow(ResultSet rs) throws SQLException;

}
