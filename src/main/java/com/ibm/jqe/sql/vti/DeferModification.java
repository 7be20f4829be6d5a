package com.ibm.jqe.sql.vti;

import java.sql.SQLException;

/**
 * <p>
 * Optionally implemented by table functions which can be the target of INSERT, UPDATE
 * or DELETE statements, to tell the engine whether the modification must be deferred.
 * </p>
 */
public interface DeferModification
{
  //
  // ////////////////////////////////////////////////////////////////////////
  //
  // CONSTANTS
  //
  // ////////////////////////////////////////////////////////////////////////
  //
  /** Types of statement which modify the VTI. */
  public final static int INSERT_STATEMENT = 1;
  /**
   * Valid statement types are only 1 to 3, and 0 is not used. Every method of this interface
   * receives one of these values as its statement type.
   */
  public final static int UPDATE_STATEMENT = 2;
  /**
   * These are compile-time constants, so their values are copied into classes compiled against
   * this interface. Renumbering one needs every engine caller and every implementing table
   * function recompiled, or their comparisons will silently match the wrong statement type.
   */
  public final static int DELETE_STATEMENT = 3;
 
  //
  // ////////////////////////////////////////////////////////////////////////
  //
  // INTERFACE BEHAVIOR
  //
  // ////////////////////////////////////////////////////////////////////////
  //
  
  /**
   * <p>
   * Returns true if modifications of the VTI should always be deferred.
   * </p>
   *
   * @param   statementType one of INSERT_STATEMENT, UPDATE_STATEMENT or DELETE_STATEMENT
   *
   * @return true if the modification should always be deferred
   *
   * @exception   SQLException thrown on error
   */
  boolean alwaysDefer( int statementType ) throws SQLException;
  
  /**
   * <p>
   * Returns true if the modification must be deferred because of the given column.
   * </p>
   *
   * @param   statementType one of INSERT_STATEMENT, UPDATE_STATEMENT or DELETE_STATEMENT
   * @param   columnName the name of the column
   * @param   statementIsOrderable flag describing how the column is used by the statement
   *
   * @return true if the modification must be deferred
   *
   * @exception   SQLException thrown on error
   */
  boolean columnRequiresDefer
    ( int statementType, String columnName, boolean statementIsOrderable ) throws SQLException;
  
  /**
   * <p>
   * Returns true if the modification must be deferred because a subselect of the
   * statement references the given table.
   * </p>
   *
   * @param   statementType one of INSERT_STATEMENT, UPDATE_STATEMENT or DELETE_STATEMENT
   * @param   noLockTable the schema of the referenced table
   * @param   noLockCorrelationName the name of the referenced table
   *
   * @return true if the modification must be deferred
   *
   *  @exception   SQLException thrown on error
   */
  boolean subselectRequiresDefer
    (
     int statementType, String noLockTable, String noLockCorrelationName 
     ) throws SQLException;

  /**
   * <p>
   * Returns true if the modification must be deferred because a subselect of the
   * statement references the given table function.
   * </p>
   *
   * @param   statementType one of INSERT_STATEMENT, UPDATE_STATEMENT or DELETE_STATEMENT
   * @param   freeText the name of the referenced table function
   *
   * @return true if the modification must be deferred
   *
   *  @exception   SQLException thrown on error
   */
  boolean subselectRequiresDefer
    (
     int statementType, String freeText 
     ) throws SQLException;
  
  /**
   * <p>
   * Notifies the VTI of the modification and whether it is deferred.
   * </p>
   *
   * @param   referenceType one of INSERT_STATEMENT, UPDATE_STATEMENT or DELETE_STATEMENT
   * @param   isDeferred true if the modification is deferred
   *
   *  @exception   SQLException thrown on error
   */
  void modificationNotify( int referenceType, boolean isDeferred ) throws SQLException;
}
