/*
 * Hands out, one at a time, rows that were already read into a list; close drops the iterator, so
 * later hasNext calls return false.
 */
package com.ibm.pdq.runtime.data.handlers;

import com.ibm.pdq.runtime.ResultIterator;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.util.Iterator;
import java.util.List;

/**
 * A ResultIterator over rows that were already read into a list.
 */
public class ListResultIterator<T> implements ResultIterator<T> {

    private Iterator<T> iterator_;

    public ListResultIterator(List<T> list) {
        iterator_ = list.iterator();
    }

    public boolean hasNext() {
        // Null after close, so hasNext is false and next throws.
        return null != iterator_ && iterator_.hasNext();
    }

    public T next() {
        if (!hasNext()) {
            throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_NO_NXT_EL"), null, 10244);
        }
        return iterator_.next();
    }

    /**
     * The list cannot be changed through this iterator; remove always throws.
     */
    public void remove() {
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, Messages.getText("ERR_METHOD_NOT_SUP", "remove()"), null, 10245);
    }

    public void close() {
        iterator_ = null;
    }
}
