package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sql.vti.VTICosting;

import java.sql.SQLException;
import java.util.List;

/**
 * This is the qoc resultset we will use when we have a List.
 */
public class QocListResultSet extends QocIteratorResultSet implements VTICosting
{
    /**
     * Only passes the list on to QocIteratorResultSet, whose constructors do the work.
     */
    public QocListResultSet( List list, String className )  throws SQLException, ClassNotFoundException, Exception
    {
        super(list, className);
    }

    public QocListResultSet( List list, String metadataClassName, String className )  throws SQLException, ClassNotFoundException, Exception
    {
        super(list, metadataClassName, className);
    }
}
