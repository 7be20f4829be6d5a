/*
 * Lists the calls generated code makes on a Data-backed object, each naming its statement by a
 * StatementDescriptor. The type arguments of a HandlerContainer tie its handler to the method's
 * return type. RES is used for query, ROW for the per-row methods and CAL for call. Wildcards are
 * used where the result does not come from a handler.
 */
package com.ibm.pdq.runtime.generator;

import com.ibm.pdq.runtime.Data;
import com.ibm.pdq.runtime.statement.StatementDescriptor;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;

/**
 * The statement-descriptor side of a Data object, as generated implementations use it: each call
 * runs the statement of a descriptor, with the handlers of the container (which may be null) in
 * place of the descriptor's own.
 */
public interface DataWrapper {

    Data getData();

    void setData(Data data);

    /**
     * Gives the descriptor that the query, update and call methods below take as their first
     * argument, or as their second in update with a returnObject.
     */
    StatementDescriptor getStatementDescriptor(String methodNameAndParameterTypesString);

    <RES> RES query(StatementDescriptor statementDescriptor, Object... parameters);

    <RES> RES query(StatementDescriptor statementDescriptor,
            HandlerContainer<? extends RES, ?, ?> handlerContainer, Object... parameters);

    <ROW> ROW[] queryArray(StatementDescriptor statementDescriptor,
            HandlerContainer<?, ? extends ROW, ?> handlerContainer, Class<ROW> returnClass, Object... parameters);

    <ROW> ROW queryFirst(StatementDescriptor statementDescriptor,
            HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object... parameters);

    <ROW> Iterator<ROW> queryIterator(StatementDescriptor statementDescriptor,
            HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object... parameters);

    <ROW> List<ROW> queryList(StatementDescriptor statementDescriptor,
            HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object... parameters);

    /**
     * Returns the ResultSet itself rather than rows built by a row handler, which is why the
     * container's type arguments are all wildcards.
     */
    ResultSet queryResults(StatementDescriptor statementDescriptor,
            HandlerContainer<?, ?, ?> handlerContainer, Object... parameters);

    /**
     * Returns a plain int rather than a handled value, so the container is wildcarded; the
     * overload that follows also binds ROW to a returnObject.
     */
    int update(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer,
            Object... parameters);

    <ROW> int update(ROW returnObject, StatementDescriptor statementDescriptor,
            HandlerContainer<?, ? extends ROW, ?> handlerContainer, Object... parameters);

    <T> int[] updateMany(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer,
            Iterator<T> parameters);

    <T> int[] updateMany(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer,
            Iterable<T> parameters);

    <T> int[] updateMany(StatementDescriptor statementDescriptor, HandlerContainer<?, ?, ?> handlerContainer,
            T[] parameters);

    <CAL> CAL call(StatementDescriptor statementDescriptor,
            HandlerContainer<?, ?, ? extends CAL> handlerContainer, Object... parameters);
}
