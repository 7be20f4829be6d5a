/*
 * A table function result set that describes its columns through the inherited metadata but yields
 * no rows: next always returns false and close does nothing. Its costing methods report zero cost
 * and zero rows, and it refuses multiple instantiations.
 */
package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sql.vti.VTIEnvironment;

import java.beans.IntrospectionException;
import java.sql.SQLException;

/**
 * JDT resultset that only supplies metadata; it returns no rows.
 */
public class QocJDTResultSet extends QocJDTBaseResultSet
{
    public QocJDTResultSet( Object[] params, String className )  throws SQLException, ClassNotFoundException, IntrospectionException
    {
        // Only the class name reaches the superclass, which builds the metadata from it.
        super( className );
    }
    
    public QocJDTResultSet( Object[] params, String metadataClassName, String className )  throws SQLException, ClassNotFoundException, IntrospectionException
    {
        // Metadata is built from className here as well, the same way as in the two-argument
        // constructor.
        super( className );
    }
    
    //implements VTICosting methods that we set the defaults
    public double getEstimatedCostPerInstantiation(VTIEnvironment env) throws SQLException{
        return 0;
    }
    
    public double getEstimatedRowCount(VTIEnvironment env) throws SQLException
    {
        return 0;
    }
    
    public boolean supportsMultipleInstantiations(VTIEnvironment env) throws SQLException
    {
        return false;
    }

    ////////////////////////////////////////////////////
    // METHODS IMPLEMENTED FROM ResultSet
    /////////////////////////////////////////////////////

    public void close() throws SQLException 
    {
    }

    public boolean next() throws SQLException 
    {
        // A query over this table gets an empty result, while its columns are still defined by
        // getMetaData.
        return false;
    }

}
