package com.ibm.pdq.runtime.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <pre>
 * RowHandler can be used to handle custom statements.
 * 
 * The approach of the RowHandler is to provide a consistent result set for the
 * user to handle and allow the user to make their own custom query.
 * 
 * The row handler will be called for each row in the result set and any result
 * passed into the method will be associated with the very next result. This can
 * be useful in case complex information are processed.
 * </pre>
 */
public interface RowHandler<ROW> {

    /**
     * Gets called when ready to process the results of the executed query.
     * The rows are provided one-by-one through the {@link #handle(ResultSet, ROW)}
     * method. The cummulative result of {@link #handle(ResultSet, ROW)}
     * is returned to the client.
     * 
     * @param resultSet that has the customized query results.
     * @param result is the result gathered or null if this is the first call
     * @return the result that is cached
     * @throws SQLException not supposed to be thrown - but you never know.
     */
    public ROW handle(ResultSet resultSet, ROW result) throws SQLException;
}
