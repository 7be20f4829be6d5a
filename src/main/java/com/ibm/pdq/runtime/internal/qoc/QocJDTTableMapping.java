/*
 * Maps a table function name in the APP schema to the fully qualified class name of the result set
 * that serves it. Names are compared case-insensitively, so "PINT" and "pint" both give
 * QocIntResultSet. Unmatched names in APP fall back to the metadata-only QocJDTResultSet, and
 * every other request throws.
 */
package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sapi.VirtualTableMapping;
import com.ibm.pdq.runtime.exception.ExceptionFactory;

public class QocJDTTableMapping implements VirtualTableMapping
{
    public String getVirtualTableClassName( String schema, String name, boolean fIsTableFunction )
    {
        // The schema must equal "APP" exactly, while names are matched ignoring case; schema "app"
        // with name "pint" is not matched and reaches the throw below.
        if( fIsTableFunction && "APP".equals( schema ) )
        {
            // pint and pinteger both map to QocIntResultSet, just as pchar and pcharacter both map
            // to QocCharResultSet.
            if( "pint".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocIntResultSet" );

            if( "pinteger".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocIntResultSet" );

            if( "pshort".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocShortResultSet" );

            if( "pboolean".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocBooleanResultSet" );

            if( "pbyte".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocByteResultSet" );

            if( "pchar".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocCharResultSet" );

            if( "pcharacter".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocCharResultSet" );

            if( "pdouble".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocDoubleResultSet" );

            if( "pfloat".equalsIgnoreCase( name ) )
                return( "com.ibm.pdq.runtime.internal.qoc.primitives.QocFloatResultSet" );

            if( "plong".equalsIgnoreCase( name ) )
                return("com.ibm.pdq.runtime.internal.qoc.primitives.QocLongResultSet");
            
            // Any other name in APP, such as "Customer", falls back to QocJDTResultSet, which
            // returns no rows.
            return( "com.ibm.pdq.runtime.internal.qoc.QocJDTResultSet" );
    	}
        // Reached for any reference that is not a table function and for any schema other than
        // APP.
        throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly( null, "Unknown table name: " + schema + "." + name, null, 10130 );
    }
    
}
