// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** Holds the callback that connections use when none is registered on the connection itself. */
public class PDQCallbackRegistry
{
  private static volatile PDQConnectionCallback callback_;

  public static void registerConnectionCallback(PDQConnectionCallback callback)
  {
    callback_ = callback;
  }

  static PDQConnectionCallback getConnectionCallback()
  {
    return callback_;
  }
}
