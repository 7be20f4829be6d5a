package com.ibm.jqe.sql.vti;

import java.io.Serializable;

/**
 * <p>
 * This is a set of state variables which a table function can use
 * to settle compile-time issues. A VTI can also use this class to
 * allow related VTI invocations to share state.
 * </p>
 */
public interface VTIEnvironment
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
   * Return true if the VTI is being used at compile time.
   * </p>
   *
   * @return true at compile time, false at run time.
   */
  boolean isCompileTime();

  /**
   * <p>
   * Return the original SQL statement.
   * </p>
   */
  String getOriginalSQL();

  /**
   * <p>
   * Get the isolation level in effect for this statement.
   * </p>
   *
   * @return    The statement isolation level
   */
  int getStatementIsolationLevel();

  /**
   * <p>
   * Stores state under a key so that related VTI invocations can share it.
   * </p>
   *
   * @param   key unique object identifying the state 
   * @param   state      arbitrary object 
   */
  void setSharedState( String key, Serializable state );
 
  /**
   * <p>
   * Returns the state previously stored by setSharedState() under the key.
   * </p>
   *
   * @param key The key
   *
   * @return the value stashed with the key
   */
  Object getSharedState( String key );
  
}   // end of interface VTIEnvironment
