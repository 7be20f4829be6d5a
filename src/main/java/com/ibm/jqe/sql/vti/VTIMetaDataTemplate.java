package com.ibm.jqe.sql.vti;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * <p>
 * This is a template for ResultSetMetaData for VTIs.
 * Table functions may subclass this template in order to get default implementations of the methods in this
 * class. Table functions may subclass this template in order to override selected
 * methods. See the definitions of these methods in java.sql.ResultSetMetaData
 * for details of their contracts.
 * </p>
 *
 */
public abstract class VTIMetaDataTemplate implements ResultSetMetaData
{
  //////////////////////////////////////////////////////////////////////
  //
  //  DERIVED INFORMATION (MUST BE OVERRIDDEN)
  //
  //////////////////////////////////////////////////////////////////////

  /** Return true if the column is automatically numbered, thus read-only */
  public  boolean isAutoIncrement(int column)   throws SQLException   { throw new SQLException( "isAutoIncrement" ); }

  /**
   * Returns true if a column's case matters.
   *
   * @param column The column
   *
   * @return true if a column's case matters
   *
   * @exception   SQLException on error
   */
  public  boolean isCaseSensitive(int column)   throws SQLException    { throw new SQLException( "isCaseSensitive" ); }

  /**
   * Returns true if the column can be used in a WHERE clause.
   *
   * @param column The column
   *
   * @return true if the column can be used in a WHERE clause
   *
   * @exception   SQLException on error
   */
  public  boolean isSearchable(int column)      throws SQLException    { throw new SQLException( "isSearchable" ); }

  /**
   * Returns true if the column is a monetary value.
   *
   * @param column The column
   *
   * @return true if the column is a monetary value
   *
   * @exception   SQLException on error
   */
  public  boolean isCurrency(int column)        throws SQLException     { throw new SQLException( "isCurrency" ); }

  /**
   * Returns whether a column may store NULL values.
   *
   * @param column The column
   *
   * @return columnNoNulls; columnNullable; columnNullableUnknown
   *
   * @exception   SQLException on error
   */
  public  int isNullable(int column)        throws SQLException   { throw new SQLException( "isNullable" ); }

  /**
   * Returns true if a column stores a signed number.
   *
   * @param column The column
   *
   * @return true if a column stores a signed number.
   *
   * @exception   SQLException on error
   */
  public  boolean isSigned(int column)          throws SQLException {	throw new SQLException( "isSigned" );	}

  /**
   * Returns the column's normal max width in character position.
   *
   * @param column The column
   *
   * @return The column's normal max width in character position
   *
   * @exception   SQLException on error
   */
  public  int getColumnDisplaySize(int column)  throws SQLException {	throw new SQLException( "getColumnDisplaySize" );	}

  /**
   * Returns the column's suggestion title for use in printouts and displays.
   *
   * @param column The column
   *
   * @return The column's suggestion title for use in printouts and displays
   *
   * @exception   SQLException on error
   */
  public  String getColumnLabel(int column)     throws SQLException {	throw new SQLException( "getColumnLabel" );	}


  //////////////////////////////////////////////////////////////////////
  //
  //  BASIC INFORMATION (MUST BE OVERRIDDEN)
  //
  //////////////////////////////////////////////////////////////////////

  /**
   * Returns the column name.
   *
   * @param column The column
   *
   * @return      The column name
   *
   * @exception   SQLException on error
   */
  public  String getColumnName(int column)      throws SQLException      { throw new SQLException( "getColumnName" ); }

  /**
   * Returns the column's table's schema.
   *
   * @param column The column
   *
   * @return The column's table's schema
   *
   * @exception   SQLException on error
   */
  public  String getSchemaName(int column)      throws SQLException     { throw new SQLException( "getSchemaName" ); }

  /**
   * Returns the column's number of decimal digits.
   *
   * @param column The column
   *
   * @return The column's number of decimal digits
   *
   * @exception   SQLException on error
   */
  public  int getPrecision(int column)          throws SQLException      { throw new SQLException( "getPrecision" );    }

  /**
   * Returns the column's number of digits to right of the decimal point.
   *
   * @param column The column
   *
   * @return The column's number of digits to right of the decimal point
   *
   * @exception   SQLException on error
   */
  public  int getScale(int column)              throws SQLException      { throw new SQLException( "getScale" ); }

  /**
   * Returns the column's table's name.
   *
   * @param column The column
   *
   * @return The column's table's name
   *
   * @exception   SQLException on error
   */
  public  String getTableName(int column)       throws SQLException     { throw new SQLException( "getTableName" ); }

  /**
   * Returns the column's table's catalog name.
   *
   * @param column The column
   *
   * @return The column's table's catalog name
   *
   * @exception   SQLException on error
   */
  public  String getCatalogName(int column)     throws SQLException     { throw new SQLException( "getCatalogName" ); }

  /**
   * Returns the name of a column's SQL type.
   *
   * @param column The column
   *
   * @return The name of a column's SQL type
   *
   * @exception   SQLException on error
   */
  public  String getColumnTypeName(int column)  throws SQLException { throw new SQLException( "getColumnTypeName" ); }


  //////////////////////////////////////////////////////////////////////
  //
  //  DERIVED INFORMATION (GENERIC IMPLEMENTATIONS WHICH CAN BE OVERRIDDEN)
  //
  //////////////////////////////////////////////////////////////////////

  /** Returns true */
  public  boolean isReadOnly( int column )            throws SQLException { return true; }

  /**
   * Returns true if a column is writable.
   *
   * @param column The column
   *
   * @return true if a column is writable
   *
   * @exception   SQLException on error
   */
  public  boolean isWritable(int column)      throws SQLException     {	return false;	}

  /** Returns false */
  public  boolean isDefinitelyWritable(int column)    throws SQLException   { return false; }

  /**
   * Returns a column's class name for use with ResultSet.getObject.
   *
   * @param column The column
   *
   * @return The column's class name for use with ResultSet.getObject
   *
   * @exception   SQLException on error
   */
  public  String getColumnClassName(int column) throws SQLException   {	throw new SQLException( "getColumnClassName" );	}

  //////////////////////////////////////////////////////////////////////
  //
  //  java.sql.Wrapper
  //
  //////////////////////////////////////////////////////////////////////

  /** Returns true if this metadata is an instance of the interface */
  public  boolean isWrapperFor(Class<?> iface)  throws SQLException { return iface.isInstance( this ); }

  /** Returns this metadata as the interface, which it must implement */
  public  <T> T unwrap(Class<T> iface)          throws SQLException
  {
    if ( !iface.isInstance( this ) ) { throw new SQLException( "unwrap" ); }
    return iface.cast( this );
  }

}   // end of VTIMetaDataTemplate
