package com.ibm.pdq.tools;

import com.ibm.pdq.tools.internal.jdt.Configuration;

/**
 * This class is a utility for external clients to use.
 * This class helps external clients get information needed of this tool.
 * 
 */
public class GeneratorInfo
{
 private static final String copyrightNotice = "\u00a9 Copyright Sample Vendor 2006, 2007" ; //$NON-NLS-1$
  
    /**
     * The following utility method returns information about all the properties 
     * supported
     * This method needs to be called in order to find out what properties are 
     * supported
     * DataPropertyInfo object
     * is returned for each property supported
     * 
     * @return DataPropertyInfo[]
     */
 public static DataPropertyInfo[] getDataPropertyInfo() {
  // Each call returns whatever Configuration builds; callers should treat the result as read-only
  // unless Configuration is known to hand out a fresh array.
  return Configuration.getDataPropertyInfo();
 }

}
