/*
 * Holder for one ConnectionExecutionHandler, null until a caller assigns the public field.
 */
package com.ibm.pdq.runtime.internal;

import com.ibm.pdq.runtime.internal.wrappers.ConnectionExecutionHandler;

public class RepositoryConnection {

    public ConnectionExecutionHandler thisConnHandler = null;
    
    public RepositoryConnection() {
    }
}
