package com.ibm.pdq.runtime.generator;

import com.ibm.pdq.runtime.handlers.CallHandlerWithParameters;
import com.ibm.pdq.runtime.handlers.ParameterHandler;
import com.ibm.pdq.runtime.handlers.ResultHandler;
import com.ibm.pdq.runtime.handlers.RowHandler;

/**
 * Carries the handlers that a caller of a generated method passes in, so that they are used in
 * place of the statement's own handlers. A container holds at most one of a result, row or call
 * handler, and optionally a parameter handler.
 *
 * @param <RES> the type the result handler returns
 * @param <ROW> the type the row handler returns
 * @param <CAL> the type the call handler returns
 */
public class HandlerContainer<RES, ROW, CAL> {

    /**
     * Null unless the container was built with a result handler. The other three fields follow the
     * same rule for their own handler types.
     */
    private final ResultHandler<RES> resultHandler_;
    private final RowHandler<ROW> rowHandler_;
    private final CallHandlerWithParameters<CAL> callHandlerWithParameters_;
    private final ParameterHandler parameterHandler_;

    /**
     * This constructor is private, so only the public constructors build containers. That keeps at
     * most one of the result, row and call handlers non-null.
     */
    private HandlerContainer(ResultHandler<RES> resultHandler, RowHandler<ROW> rowHandler,
            CallHandlerWithParameters<CAL> callHandlerWithParameters, ParameterHandler parameterHandler) {
        resultHandler_ = resultHandler;
        rowHandler_ = rowHandler;
        callHandlerWithParameters_ = callHandlerWithParameters;
        parameterHandler_ = parameterHandler;
    }

    /**
     * ROW and CAL stay unbound here, so the same container fits the wildcard parameters that
     * DataWrapper declares.
     */
    public HandlerContainer(ResultHandler<RES> resultHandler) {
        this(resultHandler, null, null, null);
    }

    public HandlerContainer(ResultHandler<RES> resultHandler, ParameterHandler parameterHandler) {
        this(resultHandler, null, null, parameterHandler);
    }

    public HandlerContainer(RowHandler<ROW> rowHandler) {
        this(null, rowHandler, null, null);
    }

    public HandlerContainer(RowHandler<ROW> rowHandler, ParameterHandler parameterHandler) {
        this(null, rowHandler, null, parameterHandler);
    }

    public HandlerContainer(CallHandlerWithParameters<CAL> callHandlerWithParameters) {
        this(null, null, callHandlerWithParameters, null);
    }

    public HandlerContainer(CallHandlerWithParameters<CAL> callHandlerWithParameters, ParameterHandler parameterHandler) {
        this(null, null, callHandlerWithParameters, parameterHandler);
    }

    /**
     * Result, row and call handlers are all null here, so the statement's own handler of that kind
     * is used.
     */
    public HandlerContainer(ParameterHandler parameterHandler) {
        this(null, null, null, parameterHandler);
    }

    public ResultHandler<RES> getResultHandler() {
        return resultHandler_;
    }

    public RowHandler<ROW> getRowHandler() {
        return rowHandler_;
    }

    public CallHandlerWithParameters<CAL> getCallHandlerWithParameters() {
        return callHandlerWithParameters_;
    }

    public ParameterHandler getParameterHandler() {
        return parameterHandler_;
    }
}
