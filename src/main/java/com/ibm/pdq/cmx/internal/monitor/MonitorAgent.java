/*
 * Contract for a client-side monitor agent: callers report first-connection and per-transaction
 * beans, push newly resolved settings through update and updateIntervalSettings, and open or drop
 * the link to the monitor server with getConnection and close. It also offers a hash of text
 * capped at a byte count, and masking of client user, workstation, application name and accounting
 * information before they are reported.
 */
package com.ibm.pdq.cmx.internal.monitor;

import com.ibm.pdq.cmx.internal.metadata.DataBeanFirstConnection;
import com.ibm.pdq.cmx.internal.metadata.DataBeanTransactionExecution;

public interface MonitorAgent 
{

  public void reportFirstConnection(DataBeanFirstConnection data);
  public void reportPostTransaction(DataBeanTransactionExecution data);
  public void update(int requestedProtocolVersion, int resolvedMonitorEnabled, String resolvedMonitorServer, int resolvedMonitorPort,
      int resolvedMonitorLevel, int resolvedMonitorCollectionInterval, String supportedKeyTypes,
      String clientUserMask, String clientHostnameMask, String clientApplicationNameMask, String clientAccountingInformationMask);
  
  public void updateIntervalSettings(int dispatchToken, int resolvedMonitorEnabled);
  public int getProtocol();
  public boolean isConnectionActive();
  public long hashCodeFowler(String s, int maxBytesUsedforHash);
  public int getNegotiatedVersion();
  public void getConnection() throws Exception;
  public void close();
  
  // Mask the client user, workstation name, application name and
  // the accounting information string.
  public void maskClientInfo(String[] clientInfo);
  
  public String maskClientUser(String clientUser);
  public String maskClientWorkstation(String clientHostname);
  public String maskClientApplicationInformation(String clientApplicationName);
  public String maskClientAccountingInformation(String clientAccountingInformation);
  
}
