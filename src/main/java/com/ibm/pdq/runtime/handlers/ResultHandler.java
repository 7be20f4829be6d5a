package com.ibm.pdq.runtime.handlers;

import java.sql.ResultSet;

/**
 * <pre>
 * ResultHandler can be used to handle custom statements.
 * 
 * The approach of the ResultHandler is to provide a consistent result set
 * for the user to iterate through and allow the user to make their own custom
 * query.
 * 
 * This handler doesn't make sense to be used with update statement.
 * </pre>
 */
public interface ResultHandler<RES> {

    /**
     * Gets called when ready to process the results of the executed query.
     * The result of {@link #handle(ResultSet)} is returned to the client.
     * 
     * @param resultSet that has the customized query results.
     * @return the result that is cached
     */
    public RES handle(ResultSet resultSet);
}
