/*
 * Stand-in for the workbench's trace event: capture() writes the event ids and its text to the
 * java.util.logging logger "com.ibm.datatools.event" at FINEST.
 */
package com.ibm.datatools.event;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasicEvent
{
  private static final Logger LOGGER = Logger.getLogger("com.ibm.datatools.event");
  private final long[] ids;
  private String objInfo;

  public BasicEvent (long id1, long id2, long id3, long id4, long id5)
  {
    ids = new long[] { id1, id2, id3, id4, id5 };
  }

  public void setObjInfo (String objInfo)
  {
    this.objInfo = objInfo;
  }

  public void capture (Object source)
  {
    if (LOGGER.isLoggable(Level.FINEST))
      LOGGER.finest(Arrays.toString(ids) + " " + source.getClass().getName() + ": " + objInfo);
  }
}
