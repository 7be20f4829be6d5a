package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sql.vti.VTICosting;

import java.sql.SQLException;

/**
 * This is the qoc resultset we will use when we have an Iterable
 * We'll pass in the iterator that's returned from the iterable.
 */
public class QocIterableResultSet extends QocIteratorResultSet implements VTICosting
{
    public QocIterableResultSet( java.lang.Iterable iterable, String className)  throws SQLException, ClassNotFoundException, Exception
    {
        // A null iterable becomes a null iterator, which leaves the subclass without a buffer or
        // iterator.
        super(iterable == null ? null : iterable.iterator(), className);
    }
    
    public QocIterableResultSet( java.lang.Iterable iterable, String metadataClassName, String className )  throws SQLException, ClassNotFoundException, Exception
    {
        super(iterable == null ? null : iterable.iterator(), metadataClassName, className);
    }

}
