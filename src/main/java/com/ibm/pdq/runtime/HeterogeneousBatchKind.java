package com.ibm.pdq.runtime;

/**
 * The kind of batch used for heterogeneous batching: none, modify, query or mixed.
 */
public enum HeterogeneousBatchKind { 
  
  
  /**
   * Not a heterogenous batch
   */
  heterogeneousNone__,
  
  /** the batch has modifies only
   */
  heterogeneousModify__, 
  
  /** the batch has queries only
   */
  heterogeneousQuery__,
  
  /** The batch has modifies and queries.
   */
  heterogeneousMixed__

}
