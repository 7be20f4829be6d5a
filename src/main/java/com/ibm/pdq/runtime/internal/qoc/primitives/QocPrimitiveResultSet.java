/*
 * Base for the primitive-array result sets, holding the null flag each getter sets and wasNull()
 * reports.
 */
package com.ibm.pdq.runtime.internal.qoc.primitives;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTITemplate;

import java.sql.SQLException;

public abstract class QocPrimitiveResultSet extends VTITemplate implements VTICosting
{
    protected boolean wasNull_;

    public boolean wasNull() throws SQLException
    {
        return wasNull_;
    }
}
