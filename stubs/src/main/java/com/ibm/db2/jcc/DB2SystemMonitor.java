// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

/** Measures the time the connection's statements spend in the database between start and stop. */
public class DB2SystemMonitor
{
  public static final int RESET_TIMES = 1;
  public static final int ACCUMULATE_TIMES = 2;

  private boolean enabled_;
  private boolean running_;
  private long serverNanos_;

  public void enable(boolean enable) throws java.sql.SQLException
  {
    enabled_ = enable;
  }

  public void start(int lapMode) throws java.sql.SQLException
  {
    if (!enabled_)
      return;
    if (lapMode != ACCUMULATE_TIMES)
      serverNanos_ = 0;
    running_ = true;
  }

  public void stop() throws java.sql.SQLException
  {
    running_ = false;
  }

  /**
   * In this stub, this is the time the Derby calls took in this process, not a time the database
   * server reports.
   */
  public long getServerTimeMicros() throws java.sql.SQLException
  {
    return serverNanos_ / 1000;
  }

  synchronized void addServerTime(long nanos)
  {
    if (enabled_ && running_)
      serverNanos_ += nanos;
  }
}
