/*
 * Callback contract for connection events, whose one defined event code is CLOSED.
 */
package com.ibm.pdq.cmx.internal.core;

import java.util.EventListener;

public interface CMXConnectionEventListener extends EventListener {
  public static final int CLOSED = 0;
  
  public void processEvent(int eventType, CMXConnection connection);

}
