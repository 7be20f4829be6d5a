package com.ibm.jqe.sql.vti;

import java.sql.SQLException;

/**
 * <p>
 * Table functions implement this interface to improve their cost estimates or to indicate that they do not want
 * to be instantiated more than once per scan.
 * </p>
 */
public interface VTICosting
{
  /**
   * Interface fields are implicitly public, static and final, so these defaults cannot be
   * reassigned even without the final keyword.
   */
  public static double defaultEstimatedRowCount = 10000.0;
  /**
   * The default cost is ten times the default row count: 100000.0 against 10000.0.
   */
  public static double defaultEstimatedCost = 100000.0;

  /**
   * Get the number of rows that will be returned.
   *
   * @param env       dynamic environment for VTI instances
   *
   * @return  The estimated row count
   *
   * @exception   SQLException on error
   */
  public double   getEstimatedRowCount( VTIEnvironment env ) throws SQLException;

  /**
   * Get the estimated cost of a single instantiation of the table function.
   *
   * @param env       dynamic environment for VTI instances
   *
   * @return  The estimated cost
   *
   * @exception   SQLException on error
   */
  public double   getEstimatedCostPerInstantiation( VTIEnvironment env ) throws SQLException;

  /**
   * If this returns false then the engine is restricted to at most one instantiation
   * of the VTI in each scan.
   *
   * @param env       dynamic environment for VTI instances
   *
   * @return  True if the VTI can have multiple instantiations. 
   * @exception   SQLException on error
   */
  public boolean  supportsMultipleInstantiations( VTIEnvironment env ) throws SQLException;
  
}   // end of interface VTICosting
