package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sql.vti.VTICosting;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * This is the qoc resultset we will use when we have an array of objects.
 */
public class QocResultSet extends QocIteratorResultSet implements VTICosting
{
    public QocResultSet( Object[] array, String className )  throws SQLException, ClassNotFoundException, Exception
    {
        // A null array is passed on as null. Arrays.asList gives a fixed-size view backed by the
        // array, not a copy.
        super(array == null ? null : Arrays.asList(array), className);
    }

    public QocResultSet( Object[] array, String metadataClassName, String className )  throws SQLException, ClassNotFoundException, Exception
    {
        super(array == null ? null : Arrays.asList(array), metadataClassName, className);
    }
}
