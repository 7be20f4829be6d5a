// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** A wrapper object (e.g. an application server's connection) that hands out the driver object it wraps. */
public interface DB2Wrapper
{
  Object getDB2Object();
}
