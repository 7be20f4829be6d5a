/*
 * Returns stored-procedure call results as an iterator: handle wraps the given result set and the
 * inherited single-row handler in a CallResultIterator.
 */
package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.handlers.RowHandler;

import java.sql.ResultSet;

public class IteratorCallResultHandler<T> extends IteratorResultHandler<T> {
    
    public IteratorCallResultHandler(RowHandler<T> singleRowHandler) {
        super(singleRowHandler);
    }
    
    public IteratorCallResultHandler(Class<T> beanClass) {
        super(beanClass);
    }
    
    @Override
    public ResultIterator<T> handle(ResultSet resultSet) {
        return new CallResultIterator<T>(resultSet, singleRowHandler_);
    }
    
    
}
