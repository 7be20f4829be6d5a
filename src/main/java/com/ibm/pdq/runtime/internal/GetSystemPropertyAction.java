package com.ibm.pdq.runtime.internal;

import java.security.PrivilegedAction;

/**
 * Wraps System.getProperty so it can run inside AccessController.doPrivileged.
 */
public class GetSystemPropertyAction implements PrivilegedAction<String>
{
    String systemPropertyKey_;

    /**
     * Constructor takes the system property key.
     */
    public GetSystemPropertyAction(String systemPropertyKey)
    {
        this.systemPropertyKey_ = systemPropertyKey;
    }

    /**
     * Execute the Action to get the system property.
     */
    public String run()
    {
        String resultString = null;
        // Returns null when the property is not set.
        resultString = System.getProperty(systemPropertyKey_);
        return resultString;
    }
}
