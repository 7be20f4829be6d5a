// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc;

import java.sql.Timestamp;

/** A timestamp given in the database's string form (yyyy-mm-dd-hh.mm.ss.fffffffff or the JDBC form). */
public class DBTimestamp extends Timestamp
{
  private static final long serialVersionUID = 1L;

  private DBTimestamp(Timestamp t)
  {
    super(t.getTime());
    setNanos(t.getNanos());
  }

  public static DBTimestamp valueOfDBString(String s)
  {
    String t = s.trim();
    // yyyy-mm-dd-hh.mm.ss[.fff...]: the fourth dash and the dots of the time become the JDBC form
    if (t.length() > 10 && t.charAt(10) == '-')
    {
      String time = t.substring(11);
      String frac = "";
      int dot = time.indexOf('.', 6);
      if (dot > 0)
      {
        frac = time.substring(dot);
        time = time.substring(0, dot);
      }
      t = t.substring(0, 10) + " " + time.replace('.', ':') + frac;
    }
    int dot = t.lastIndexOf('.');
    if (dot > 0 && t.length() - dot - 1 > 9)
      t = t.substring(0, dot + 10); // the database keeps up to 12 digits; a Timestamp holds 9
    return new DBTimestamp(Timestamp.valueOf(t));
  }
}
