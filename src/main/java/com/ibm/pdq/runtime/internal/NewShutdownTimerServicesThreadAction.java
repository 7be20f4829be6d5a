/*
 * Privileged action whose run creates a new ShutdownTimerServicesThread and returns it without
 * starting it.
 */
package com.ibm.pdq.runtime.internal;

import java.security.PrivilegedAction;

class NewShutdownTimerServicesThreadAction implements PrivilegedAction<Object>
{
    public NewShutdownTimerServicesThreadAction()
    {

    }

    public Object run()
    {
        return new ShutdownTimerServicesThread();
    }
}
