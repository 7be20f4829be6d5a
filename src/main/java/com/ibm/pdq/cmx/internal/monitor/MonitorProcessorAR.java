/*
 * Minimal Processor passed to connectToProcessor in MonitorAgentImpl.getConnection so the shared
 * connection can negotiate the "Monitor" processor version. Only the name, version and negotiation
 * methods do work; the message handlers ignore their input, and both processRequest methods return
 * null.
 */
package com.ibm.pdq.cmx.internal.monitor;

import com.ibm.pdq.cmx.internal.core.CMXConnection;
import com.ibm.pdq.cmx.internal.core.LogLookupInfo;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.cmx.internal.core.ProcessingException;
import com.ibm.pdq.cmx.internal.core.Processor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorProcessorAR implements Processor
{

  public void processAsynchronousMessage(Message message, CMXConnection cmxConnection) throws Exception
  {
    // Don't use this.
  }

  public int getVersion()
  {
    return Constants.PROCESSOR_VERSION;
  }

  public String getProcessorName()
  {
    return Constants.PROCESSOR_NAME;
  }

  /**
   * Picks the lower of the two versions: a request for 12 settles on 9, and a request for 7 stays
   * at 7.
   */
  public int getNegotiatedVersion(int requestedVersion)
  {
    return Math.min(requestedVersion, this.getVersion());
  }

  public Message processRequest(Message message, CMXConnection cmxConnection) throws ProcessingException
  {
    // Don't use this.
    return null;
  }

  public Message processRequest(Message message, HttpServletRequest request, HttpServletResponse response, LogLookupInfo logLookupInfo) throws Exception
  {
    // Don't use this.
    return null;
  }

  public void processMessage(Message message, HttpServletRequest request) throws Exception
  {
    // Do nothing with this right now.
  }

  public void invokeLogLookup(LogLookupInfo logLookupInfo)
  {
    // Don't use this.
  }

}
