/*
 * Constants shared by the monitor code: the processor name and version used when negotiating with
 * the server (MonitorProcessorAR caps negotiation at PROCESSOR_VERSION), a periodic command
 * string, and small integer codes for time units, gateway timing modes and cache actions.
 */
package com.ibm.pdq.cmx.internal.monitor;

public interface Constants
{
  public static final String     PROCESSOR_NAME                        = "Monitor";
  
  public static final int     PROCESSOR_VERSION          = 9;
  public static final int     CLIENT_PROCESSOR_VERSION   = 9;
  
  public static final String CMD_PERIODIC = "peri";
  
  public static final int SECONDS = 0;
  public static final int MILLIS = 1;
  public static final int MICROS = 2;
  public static final int NANOS = 3;
  
  public static final int GATEWAY_TIME_NO_GATEWAY = 0;
  public static final int GATEWAY_TIME_SERVER_INCLUDES_NETWORK = 1;
  public static final int GATEWAY_TIME_SERVER_WITHOUT_NETWORK = 2;
  
  public static final int DELETE_CACHE_ENTRY = 0;
  public static final int UPDATE_CACHE_ENTRY = 1;
  
}
