package com.ibm.pdq.runtime.internal.db;

import java.security.PrivilegedAction;

/**
 * This class is used to get system property in a privileged mode.
 */
public class GetSystemPropertyAction implements PrivilegedAction<String>
{
    String systemPropertyKey_ ;
    public GetSystemPropertyAction(String systemPropertyKey)
    {
       systemPropertyKey_ = systemPropertyKey;       
    }    
    /**
     * Returns null when the property is not set.
     */
    public String run()
    {
        return System.getProperty(systemPropertyKey_);
    }
}
