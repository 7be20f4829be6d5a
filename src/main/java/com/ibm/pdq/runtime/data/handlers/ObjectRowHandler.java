package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row handler that puts the columns of the current row, in order, into an Object array. A given
 * array is filled up to its length (slots beyond the columns are left alone); with none, a new
 * array of one slot per column is returned.
 */
public class ObjectRowHandler implements RowHandler<Object[]> {

    public Object[] handle(ResultSet resultSet, Object[] result) throws SQLException {
        int columnCount = resultSet.getMetaData().getColumnCount();
        if (null == result) {
            result = new Object[columnCount];
        }
        // Copies only as many values as the shorter of the two counts allows; for example, 5
        // columns into a 3-slot array fill slots 0 to 2 only.
        for (int i = 0; i < columnCount && i < result.length; i++) {
            // JDBC columns are 1-based, so slot i takes column i + 1.
            result[i] = resultSet.getObject(i + 1);
        }
        return result;
    }
}
