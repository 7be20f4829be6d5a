package com.ibm.jqe.sql.vti;

import java.sql.SQLException;

/**
 * <p>
 * Table functions which implement this interface can be passed the
 * columns needed by the outer query block. If possible, the VTI can
 * choose to return just these columns in the query results.
 * </p>
 */
public interface Pushable
{
  //
  // ////////////////////////////////////////////////////////////////////////
  //
  // ABSTRACT METHODS REQUIRED BY INTERFACE
  //
  // ////////////////////////////////////////////////////////////////////////
  //
  
  /**
   * <p>
   * Determines whether that table function can arrange to return only the columns specified in
   * the columnList in the order specified by that list. If true is returned, then the VTI
   * must only return the desired column in the specified order.
   * </p>
   *
   * @param   env dynamic environment for VTI instances
   * @param   columnList list of the columns to return, in the order in which they are returned
   *
   * @return true if the function will honor this request.
   *
   * @exception   SQLException on error
   */
  boolean pushProjection( VTIEnvironment env, int[] columnList ) throws SQLException;
}
