package com.ibm.jqe.sql.vti;

import com.ibm.jqe.sql.iapi.store.access.Qualifier;

import java.sql.SQLException;

/**
 * <p>
 * Table functions optionally implement this interface in order to receive
 * qualifiers which they can use to filter the rows they return.
 * </p>
 */
public interface IQualifyable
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
   * Passes the VTI the qualifiers which it can use to filter rows
   * before returning them.
   * </p>
   *
   * @param   env dynamic environment for VTI instances
   * @param   qualifiers array of array of Qualifier objects
   *
   * @exception   SQLException on error
   */
  void setQualifiers( VTIEnvironment env, Qualifier[][] qualifiers ) throws SQLException;
}
