package com.ibm.pdq.tools;

import com.ibm.pdq.runtime.internal.Configuration;

/**
 * Public API for static methods reporting if the product is licensed.
 */
public class CheckLicense {

  /**
   * Indicates whether or not pureQuery is licensed
   * @return true if pureQuery is licensed. 
   */
  public static boolean isPureQueryLicensed() {
    // Reads the flag held by Configuration directly; nothing is cached here, so each call reflects
    // the current value of that field.
    return Configuration.isLicensed__;
  }
  
  /**
   * Indicates whether or not Extended Insight is licensed. Returns 
   * true if Extended Insight is licensed for LUW or z/OS. Returns false 
   * otherwise.
   * @return True if Extended Insight is licensed.  False otherwise.
   */
  public static boolean isExtendedInsightLicensed() {
    // This is a separate flag and is not computed here from the LUW and z/OS flags below.
    return Configuration.isExtendedInsightLicensed__;
  }
  
  /**
   * Indicates whether or not Extended Insight is licensed for LUW. Returns 
   * true if Extended Insight is licensed for LUW. Returns false 
   * otherwise.
   * @return True if Extended Insight is licensed for LUW.  False otherwise.
   */
  public static boolean isExtendedInsightLUWLicensed() {
    return Configuration.isExtendedInsightLUWLicensed__;
  }
  
  /**
   * Indicates whether or not Extended Insight is licensed for z/OS. Returns 
   * true if Extended Insight is licensed for z/OS. Returns false 
   * otherwise.
   * @return True if Extended Insight is licensed for z/OS.  False otherwise.
   */
  public static boolean isExtendedInsightZosLicensed() {    
    return Configuration.isExtendedInsightZosLicensed__;
  }
  
}
