/*
 * Converts each row of a JDBC result set into a map of column values, using a new
 * JSONObjectRowHandler for every row, and returns the maps as a list in row order. The result set
 * is closed in a finally block whether or not reading fails.
 */
package zero.data.handler;

import com.ibm.pdq.runtime.handlers.ResultHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Returns a JSON-formatted array of the result set. Does not use bean introspection.
 */
public class JSONResultHandler implements ResultHandler<List<Map<String, Object>>> {

    private static String CLASS_NAME = JSONResultHandler.class.getCanonicalName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME, "zero.data.messages");

    public List<Map<String, Object>> handle(ResultSet resultSet) {
        final String METHOD_NAME = "handle";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, resultSet);
        }

        // An empty result set gives an empty list, not null.
        List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();

        try {
            while (resultSet.next()) {
                array.add(new JSONObjectRowHandler().handle(resultSet, null));
            }
        } catch (SQLException e) {
            // The SQLException is wrapped in an unchecked RuntimeException, so callers handle no
            // checked exception; the close in the finally block still runs before it propagates.
            throw new RuntimeException(e);
        } finally {
            if (resultSet != null)
                try {
                    resultSet.close();
                } catch (SQLException e1) {
                    // Ignored; the result set is being discarded.
                }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, array);
        }

        return array;
    }

}
