/*
 * Supplies result set metadata for JDT result sets: the constructor builds a
 * QocJdtResultSetMetaDataForJavaTypeImpl from the given class name, and getMetaData returns that
 * same object. Unlike QocBaseResultSet, no shared cache or class loader lookup is used, so each
 * instance builds its own metadata.
 */
package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTITemplate;
import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.generator.QOCResultSetMetaDataForJavaType;

import java.beans.IntrospectionException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * This is the base class that JDT resultsets will extend.
 * It defines some methods of ResultSet.
 */
abstract class QocJDTBaseResultSet extends VTITemplate implements VTICosting 
{
    QOCResultSetMetaDataForJavaType     metadata_;    
    public QocJDTBaseResultSet( String className ) throws SQLException, ClassNotFoundException, IntrospectionException
    {
        setMetaData(className);
    }
    
    private void setMetaData(String className) throws ClassNotFoundException, IntrospectionException, DataSQLException
    {

            // A ClassNotFoundException or IntrospectionException raised here leaves the
            // constructor, so no instance exists without metadata.
            metadata_ = new QocJdtResultSetMetaDataForJavaTypeImpl(className);

    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // METHODS IMPLEMENTED FROM ResultSet
    ///////////////////////////////////////////////////////////////////////////
    public ResultSetMetaData getMetaData() throws SQLException {
        // Returns the object built in the constructor.
        return metadata_;
    }
}
