package zero.data.handler;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Handles the current row as a JSON object: an ordered map of the lower-case column names to
 * values JSON can carry. Strings, numbers, booleans and nulls are kept; a CLOB gives its text and
 * any other value (dates, times, timestamps) its string form.
 */
public class JSONObjectRowHandler implements RowHandler<Map<String, Object>> {

	public Map<String, Object> handle(ResultSet resultSet, Map<String, Object> obj) throws SQLException {
		// Values are replaced through the map's own entries, so the keys and their column order
		// stay as the ordered map built them.
		obj = new OrderedMapRowHandler().handle(resultSet, obj);
		for (Map.Entry<String, Object> entry : obj.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Clob) {
				Clob clob = (Clob) value;
				// CLOB positions start at 1, so this reads the text from its first character for
				// the CLOB's full length.
				entry.setValue(clob.getSubString(1, (int) clob.length()));
			} else if (!(null == value || value instanceof String || value instanceof Number || value instanceof Boolean)) {
				entry.setValue(value.toString());
			}
		}
		return obj;
	}

}
