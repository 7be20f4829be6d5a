// Stand-in for the vendor JDBC driver (not available here): plain replacement written from the project's calls; the work is handed on to Apache Derby.
package com.ibm.db2.jcc.am;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Driver-wide properties: read from the system properties named db2.jcc.PROPERTY (as the driver reads its global
 * properties), and overridden at run time by pushDown.
 */
public class GlobalProperties
{
  private static final HashMap<String, String> overrides_ = new HashMap<String, String>();

  public static synchronized String getJccGlobalProperty(String name, boolean prefixed)
  {
    String key = prefixed || name.startsWith("db2.jcc.") ? name : "db2.jcc." + name;
    String value = overrides_.get(key);
    return value != null ? value : System.getProperty(key);
  }

  /** opCode is not used: the one kind of data kept here is the map of overridden properties. */
  public static synchronized HashMap[] pullData(int opCode)
  {
    return new HashMap[] { new HashMap<String, String>(overrides_) };
  }

  /** Applies the overrides (null value: removes one); a key that is not a string is reported in errors. */
  public static synchronized void pushDown(boolean replace, HashMap overrides, ArrayList errors) throws java.sql.SQLException
  {
    if (replace)
      overrides_.clear();
    if (overrides == null)
      return;
    for (Object o : overrides.entrySet())
    {
      java.util.Map.Entry e = (java.util.Map.Entry) o;
      if (!(e.getKey() instanceof String))
      {
        if (errors != null)
          errors.add(e.getKey());
        continue;
      }
      String key = (String) e.getKey();
      key = key.startsWith("db2.jcc.") ? key : "db2.jcc." + key;
      if (e.getValue() == null)
        overrides_.remove(key);
      else
        overrides_.put(key, String.valueOf(e.getValue()));
    }
  }
}
