// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.io.PrintWriter;

/** The connection's trace writer, for lines about statements run from a profile. */
public class SQLJLogWriter
{
  private final PrintWriter writer_;

  public SQLJLogWriter(PrintWriter writer)
  {
    writer_ = writer;
  }

  public void sqljprintln(String line)
  {
    writer_.println("[sqlj] " + line);
    writer_.flush();
  }
}
