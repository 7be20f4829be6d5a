package com.ibm.pdq.runtime.statement;

import com.ibm.pdq.runtime.generator.HandlerContainer;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

/**
 * Describes one SQL statement of a generated data access implementation: its SQL, its type and
 * the handlers that process its parameters and results.
 */
public interface StatementDescriptor {

    /**
     * @return the "method(parameter types)" string that identifies the statement
     */
    String getMethodNameAndParameterTypesString();

    /**
     * @return the SQL that is run
     */
    String getProcessedSql();

    /**
     * The category of the statement described, as one of the SqlStatementType values.
     */
    SqlStatementType getSqlStatementType();

    /**
     * @return the names of the columns whose generated values are returned, or null
     */
    String[] getColumnNames();

    /**
     * @return the row handler of the container when it has one, else the statement's own
     */
    <ROW> RowHandler<ROW> getRowHandler(HandlerContainer<?, ? extends ROW, ?> handlerContainer);

    /**
     * Unlike the overload above, no container is consulted, so only the statement's own handler is
     * returned, and the row type is unknown here, hence the wildcard.
     */
    RowHandler<?> getRowHandler();

    /**
     * @return the result handler of the container when it has one, else the statement's own
     */
    <RES> ResultHandler<RES> getResultHandler(HandlerContainer<? extends RES, ?, ?> handlerContainer);
}
