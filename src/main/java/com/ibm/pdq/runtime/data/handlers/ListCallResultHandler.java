package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * List result handler for a result set of a stored procedure call. Only the result set is closed
 * after the rows are read: its statement is the call, whose other results and output parameters
 * are still to be read.
 */
public class ListCallResultHandler<T> extends ListResultHandler<T> {

    public ListCallResultHandler(RowHandler<T> singleRowHandler) {
        super(singleRowHandler);
    }

    public ListCallResultHandler(Class<T> beanClass) {
        super(beanClass);
    }

    @Override
    public void close(ResultSet resultSet) {
        // Only the result set is closed. Its statement stays open, so the call's other results and
        // output parameters can still be read. A null result set is ignored.
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
            // A failure to close is ignored, as for a query's result set.
        }
    }
}
