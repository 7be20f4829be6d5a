/*
 * Stand-in for the application server's asynchronous beans API: the handle of started work.
 */
package com.ibm.websphere.asynchbeans;

public interface WorkItem {
}
