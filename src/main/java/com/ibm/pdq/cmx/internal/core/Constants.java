/*
 * Holds the CMX timeouts, read from DataProperties in seconds and converted to milliseconds, along
 * with the core processor's name and version and the message and data request ids.
 */
package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.runtime.internal.DataProperties;

public interface Constants {
  /**
   * E.g. a pdq.cmx.readTimeout of 30 gives 30000 ms; a missing or non-numeric value makes
   * Integer.parseInt throw while the interface initializes.
   */
  public static final int REPLY_TIMEOUT = Integer.parseInt(DataProperties.getProperty("pdq.cmx.readTimeout"))*1000;
  public static final int SOCKET_CONNECT_TIMEOUT = Integer.parseInt(DataProperties.getProperty("pdq.cmx.connectTimeout"))*1000;


  /**
   * checkPreConditions and readMessage compare message processor names with this to treat core
   * messages specially.
   */
  public static final String PROCESSOR_NAME = "CMXCoreProcessor";
  public static final int PROCESSOR_VERSION = 1;


    
  // message ids
  public static final String CONNECT_TO_PROCESSOR_REQUEST = "1";
  public static final String ERROR = "2";
  public static final String CONNECT_TO_PROCESSOR_REPLY = "3";

  /**
   * Pull request codes are grouped by thousands by target: 2000s statement, 3000s connection,
   * 4000s data source, 5000s driver.
   */
  public static final int STATEMENT_PULL_DATA_JCC_STATEMENT_STATS = 2000;
  public static final int STATEMENT_PULL_DATA_JCC_STATEMENT_STATS_RESET = 2001;

  public static final int CONNECTION_PULL_DATA_JCC_GATEWAY_INFO = 3000;
  public static final int CONNECTION_PULL_DATA_JCC_CLIENTINFO_AND_REGISTERS = 3002;
  public static final int CONNECTION_PULL_DATA_JCC_MONITOR_INFO = 3003;
  public static final int CONNECTION_PULL_DATA_JCC_UNIT_OF_WORK_INFO = 3004;

  public static final int DATASOURCE_PULL_DATA_JCC_PROPERTIES_MAP = 4000;
  public static final int DATASOURCE_PULL_DATA_JCC_APPL_PROPERTIES_MAP = 4001;

  public static final int DRIVER_PULL_DATA_JCC_PROPERTIES_MAP = 5000;
  public static final int DRIVER_PULL_DATA_JCC_TRANSPORT_POOL_STATS = 5001;
}
