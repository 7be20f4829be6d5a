package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Object instance that can extract column data from a ResultSet object and save
 * it in a Map object
 */
public class MapRowHandler implements RowHandler<Map<String, Object>> {


	/**
	 * Map keys come from the column labels, or from resultColName when it is given. Either way
	 * they are lowercased, so names that differ only by case overwrite each other.
	 */
	public void updateMap(ResultSet resultSet, Map<String, Object> colValues, String[] resultColName) throws SQLException {
		
		// If no values were provided then use getColumnLabel.
		if(resultColName == null ){
			update(resultSet, colValues);
		}else {
			// Names are matched to columns by position: name i takes column i + 1. Columns past
			// the end of the array are skipped, and a longer array fails when it asks for a column
			// that does not exist.
			updateMapUsingColumnNamesArray(resultSet, colValues, resultColName);
		}
	}
	
	/*
	 * Fills the given map, or a new one if it is null, with the current row.
	 */
	public Map<String, Object> handle(ResultSet resultSet,
			Map<String, Object> colValues) throws SQLException {
		
		// A caller-supplied map is updated in place, so keys from an earlier row stay in it unless
		// this row overwrites them.
		if (colValues == null) {
			colValues = new HashMap<String, Object>();
		}
		update(resultSet, colValues);

		return colValues;
	}

	private void update(ResultSet resultSet, Map<String, Object> colValues) throws SQLException {
		ResultSetMetaData resultSetMetaData = resultSet.getMetaData();

		int numColumns = resultSetMetaData.getColumnCount();

		for (int i = 1; i <= numColumns; ++i) {
			// The key is lowercase of the column name
			colValues.put(resultSetMetaData.getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
		}

	}

	private void updateMapUsingColumnNamesArray(ResultSet resultSet, Map<String, Object> colValues, String[] resultColName) throws SQLException {
		for (int i = 0; i < resultColName.length; ++i) {
			// The key is lowercase of the column name
			colValues.put(resultColName[i].toLowerCase(), resultSet.getObject(i + 1));
		}

	}

}
