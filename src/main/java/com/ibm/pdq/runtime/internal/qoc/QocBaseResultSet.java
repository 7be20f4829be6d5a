package com.ibm.pdq.runtime.internal.qoc;

import com.ibm.jqe.sql.vti.VTICosting;
import com.ibm.jqe.sql.vti.VTITemplate;
import com.ibm.pdq.runtime.exception.DataSQLException;
import com.ibm.pdq.runtime.generator.QOCResultSetMetaDataForJavaType;
import com.ibm.pdq.runtime.internal.DataProperties;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * This is the base qoc resultset class. It defines some methods of ResultSet.
 */
abstract class QocBaseResultSet extends VTITemplate implements VTICosting
{
    protected boolean                  wasNull_         = false;
    QOCResultSetMetaDataForJavaType    metadata_;
    /**
     * Cache of metadata keyed by class name, shared by every instance in this class loader;
     * Hashtable makes single get/put calls synchronized, but the check-then-put in setMetaData is
     * not atomic, so two threads may both build metadata for a class and the last put wins.
     */
    static Hashtable<String, QOCResultSetMetaDataForJavaType> vtiMetaDataCache = new Hashtable<String, QOCResultSetMetaDataForJavaType>();
    
    public QocBaseResultSet( String className ) throws SQLException, ClassNotFoundException, Exception
    {
        setMetaData(className);
    }
    
    /**
     * Prefers a generated metadata class; if it cannot be loaded or instantiated for any reason,
     * falls back to introspecting the row class through the shared cache.
     */
    public QocBaseResultSet( String metadataClassName, String className ) throws SQLException, ClassNotFoundException, Exception
    {
        try {
            // The helper's loader is tried first; the thread context loader is used only when the
            // helper returns null.
            ClassLoader ldr = VTIClassLoaderHelper.getCurrentThreadClassLoader();
            if( ldr != null)
                metadata_ = (QOCResultSetMetaDataForJavaType) Class.forName(metadataClassName, true,ldr).newInstance();
            else
                metadata_ = (QOCResultSetMetaDataForJavaType) getClassForNameUseThreadContextClassLoader(metadataClassName).newInstance();
        } catch (Exception e) {
            // Any exception from the lookup is swallowed here, so a bad metadataClassName never
            // surfaces; only a failure in setMetaData propagates.
            setMetaData(className);
        }
    }

    /**
     * Looks up the cache before building, so each className is introspected at most once per
     * loader unless two threads race.
     */
    private void setMetaData(String className) throws ClassNotFoundException, DataSQLException, Exception
    {
        //See if we have already created meta data for this class previously
        metadata_ = vtiMetaDataCache.get(className);
        
        if (metadata_ == null) {
            // The class is initialized (second argument true) when loaded, so its static
            // initializers run here.
            ClassLoader ldr = VTIClassLoaderHelper.getCurrentThreadClassLoader();
            if( ldr != null)
                metadata_ = new QocResultSetMetaDataForJavaTypeImpl(Class.forName(className, true, ldr));
            else
                metadata_ = new QocResultSetMetaDataForJavaTypeImpl( getClassForNameUseThreadContextClassLoader(className) );
            
            //put the metadata in the cache
            vtiMetaDataCache.put(className, metadata_);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // METHODS IMPLEMENTED FROM ResultSet
    ///////////////////////////////////////////////////////////////////////////
    public ResultSetMetaData getMetaData() throws SQLException {
        return metadata_;
    }
    
    public String getString(int col) throws SQLException
    {
        return(String) getObject(col);
    }
    
    public int getInt(int col) throws SQLException
    {
        Object val = getObject( col );
        
        // wasNull_ is set by getObject, so it must be checked after that call; SQL NULL maps to 0
        // rather than unboxing null.
        if( wasNull_ ) return 0;
        
        // The column value must already be an Integer; any other type throws ClassCastException
        // instead of being converted.
        return( (Integer) val ).intValue();
    }
    
    /**
     * Get the value of a column in the current row as a byte array.
     * 
     * @param col
     *            the column number
     * @return the column value; if the value is SQL NULL, the result is null
     * @exception SQLException
     *                Thrown on error
     */
    public byte[] getBytes(int col) throws SQLException 
    {
        return(byte[]) (byte[]) getObject(col);
    }
    
    /**
     * Get the value of a column in the current row as a Java short. If the column value is SQL NULL, the value returned is 0.
     * 
     * @param col
     *            the column number
     * @return the column value; if the value is SQL NULL, the result is 0
     * @exception SQLException
     *                Thrown on error
     */
    public short getShort(int col) throws SQLException 
    {
        Object val = getObject( col );
        
        if( wasNull_ ) return 0;
        
        return( (Short) val ).shortValue();
    }
    
    /**
     * Get the value of a column in the current row as a Java double. If the column value is SQL NULL, the value returned is 0.
     * 
     * @param col
     *            the column number
     * @return the column value; if the value is SQL NULL, the result is 0
     * @exception SQLException
     *                Thrown on error
     */
    public double getDouble(int col) throws SQLException 
    {
        Object val = getObject( col );
        
        if( wasNull_ ) return 0;
        
        // Float values are widened so that float columns can also be read as double; every other
        // non-Double type fails the cast below.
        if( val instanceof java.lang.Float)
            return( (java.lang.Float)val ).doubleValue();
        
        return( (Double) val ).doubleValue();
    }
    
    /**
     * Get the value of a column in the current row as a Java float. If the column value is SQL NULL, the value returned is 0.
     * 
     * @param col
     *            the column number
     * @return the column value; if the value is SQL NULL, the resultis 0
     * @exception SQLException
     *                Thrown on error
     */
    public float getFloat(int col) throws SQLException
    {
        Object val = getObject( col );
        
        if( wasNull_ ) return 0.0f;
        
        return( (Float) val ).floatValue();
    }
    
    /**
     * Get the value of a column in the current row as a Java boolean. If the column value is SQL NULL, the value returned is false.
     * 
     * @param col
     *            the column number
     * @return the column value; if the value is SQL NULL, the result is false
     * @exception SQLException
     *                Thrown on error
     */
    public boolean getBoolean(int col) throws SQLException
    {
        Object val = getObject( col );
        
        if( wasNull_ ) return false;
        
        return( (Boolean) val ).booleanValue();
    }
    
    /**
     * Get the value of a column in the current row as a Timestamp.
     * 
     * @param col
     *            the column number
     * @return the column value; if the value is SQL NULL, the result is null
     * @exception SQLException
     *                Thrown on error
     */
    
    public Timestamp getTimestamp(int col) throws SQLException
    {
        return(Timestamp) getObject(col);
    }

    ///////////////////////////////////////////////////////////////////////////
    // NEW METHODS IMPLEMENTED FROM ResultSet -- FOR JDBC 3.0
    ///////////////////////////////////////////////////////////////////////////
    public Array getArray(int arg0) throws SQLException
    {
        return (Array) getObject( arg0 );
    }

    public InputStream getAsciiStream(int arg0) throws SQLException
    {
        return (InputStream) getObject(arg0);
    }

    /**
     * The scale argument is ignored; the value is returned as stored.
     */
    public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException
    {
        return (BigDecimal) getObject(arg0);
    }

    public BigDecimal getBigDecimal(int arg0) throws SQLException
    {
        return (BigDecimal) getObject(arg0);
    }

    public InputStream getBinaryStream(int arg0) throws SQLException
    {
        return (InputStream) getObject(arg0);
    }

    public Blob getBlob(int arg0) throws SQLException
    {
        return (Blob) getObject(arg0);
    }

    public byte getByte(int arg0) throws SQLException
    {
        Object val = getObject( arg0 );
        
        if( wasNull_ ) return 0;
        
        return( (Byte) val ).byteValue();
    }

    public Reader getCharacterStream(int arg0) throws SQLException
    {
        return (Reader) getObject(arg0);
    }

    public Clob getClob(int arg0) throws SQLException
    {
        return (Clob) getObject(arg0);
    }

    public Date getDate(int arg0) throws SQLException
    {
        return (Date) getObject(arg0);
    }

    public long getLong(int arg0) throws SQLException
    {
        Object val = getObject( arg0 );
        
        if( wasNull_ ) return 0;
        
        return( (Long) val ).longValue();
    }

    public Ref getRef(int arg0) throws SQLException
    {
        return (Ref) getObject(arg0);
    }

    public Time getTime(int arg0) throws SQLException
    {
        return (Time) getObject(arg0);
    }

    /**
     * The value is returned as it is stored; no charset conversion is done.
     */
    public InputStream getUnicodeStream(int arg0) throws SQLException
    {
        return (InputStream) getObject(arg0);
    }

    public URL getURL(int arg0) throws SQLException
    {
        return (URL) getObject(arg0);
    }
    
    /**
     * Reflects only the most recent getObject call, including calls made through the typed
     * getters.
     */
    public boolean wasNull() throws SQLException
    {
        return wasNull_;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // NON-EXPORTED METHODS
    ///////////////////////////////////////////////////////////////////////////
    private static Class<?> getClassForNameUseThreadContextClassLoader( final String className ) throws Exception
    {
        // Under a security manager the context loader lookup is wrapped in doPrivileged so that
        // only this code's permissions are checked.
        if ( DataProperties.runningUnderSecurityManager_ )
            return (Class<?>)AccessController.doPrivileged ( getClassForNameUseThreadContextClassLoaderPriv( className ) );
        else
            return getClassForNameUseThreadContextClassLoaderNonPriv( className );      
    }
    
    private static Class<?> getClassForNameUseThreadContextClassLoaderNonPriv( String className ) throws Exception
    {
        // Uses the calling thread's context loader, so the result depends on which thread builds
        // the result set.
        return Class.forName( className, true, Thread.currentThread().getContextClassLoader() );
    }
    
    private static final PrivilegedExceptionAction<Class<?>> getClassForNameUseThreadContextClassLoaderPriv ( final String className ) 
    {
        return new PrivilegedExceptionAction<Class<?>>()
        {
            public Class<?> run() throws Exception
            {
                return getClassForNameUseThreadContextClassLoaderNonPriv( className );
                        
            }
        };
    }
}
