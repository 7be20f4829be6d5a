package com.ibm.pdq.runtime.handlers;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <pre>
 * RowHandlerWithParameters can be used to handle custom statements with given
 * parameters.
 * 
 * The approach of the RowHandlerWithParameters is the same as the RowHandler
 * except that the RowHandlerWithParameters also provides an associated list of
 * unbound parameters.
 * </pre>
 */
public interface RowHandlerWithParameters<ROW> extends RowHandler<ROW> {

    /**
     * Gets called when ready to process the results of the executed query.
     * The rows are provided one-by-one through this method. The cummulative
     * result of the handle method is returned to the client.
     * 
     * @param resultSet that has the customized query results.
     * @param result is the previous result gathered, or null if this is the first call.
     * @param unboundParameters the parameters that were intentionally excluded.
     * @return the result that is cached.
     * @throws SQLException not supposed to be thrown - but you never know.
     */
    public ROW handle(ResultSet resultSet, ROW result, Object[] unboundParameters)
            throws SQLException;
}
