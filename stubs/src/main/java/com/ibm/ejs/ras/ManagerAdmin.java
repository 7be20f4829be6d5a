/*
 * Stand-in for the application server's trace administration. Outside an application server
 * there is no trace ring buffer to dump: the call fails the way it does when the server's class
 * is absent, which the callers take as "no ring buffer here".
 */
package com.ibm.ejs.ras;

public class ManagerAdmin {

    public static void dumpRingBuffer(String fileName) {
        throw new NoClassDefFoundError(ManagerAdmin.class.getName());
    }
}
