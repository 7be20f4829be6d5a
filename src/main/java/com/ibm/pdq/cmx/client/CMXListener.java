package com.ibm.pdq.cmx.client;

import java.util.HashMap;

/**
 * This interface allows event handling for the DataSourceProxy
 *
 */
public interface CMXListener
{
  
  /**
   * Takes a map of settings and returns a map, so an implementer may hand back a different map
   * than it received.
   */
  public HashMap<String, String>  configure  (HashMap<String, String>  temp);
  public void                             inform          (HashMap<String, String>  information);
  public Object[]                         getBasicPoolActivity ();
}
