package com.ibm.pdq.cmx.internal.monitor;

/**
 * The client information masks a controller sets for a data source: where a mask is set, the monitor reports the
 * mask (e.g. "Anonymous") in place of the client's own value; where it is null, the client's value is reported.
 */
public class ClientInfoMaskBean
{
  /**
   * Fields are public and read on each call, so changing one affects every later mask.
   */
  public String clientUserMask_;
  public String clientWorkstationMask_;
  public String clientApplicationNameMask_;
  public String clientAccountingInformationMask_;

  public ClientInfoMaskBean(String clientUserMask, String clientWorkstationMask, String clientApplicationNameMask,
      String clientAccountingInformationMask)
  {
    clientUserMask_ = clientUserMask;
    clientWorkstationMask_ = clientWorkstationMask;
    clientApplicationNameMask_ = clientApplicationNameMask;
    clientAccountingInformationMask_ = clientAccountingInformationMask;
  }

  public String maskClientUser(String clientUser)
  {
    // Only a null mask leaves the value as passed, even when that value is null.
    return clientUserMask_ != null ? clientUserMask_ : clientUser;
  }

  public String maskClientWorkstation(String clientWorkstation)
  {
    return clientWorkstationMask_ != null ? clientWorkstationMask_ : clientWorkstation;
  }

  public String maskClientApplicationInformation(String clientApplicationInformation)
  {
    // The application name mask is the one applied to the application information field.
    return clientApplicationNameMask_ != null ? clientApplicationNameMask_ : clientApplicationInformation;
  }

  public String maskClientAccountingInformation(String clientAccountingInformation)
  {
    return clientAccountingInformationMask_ != null ? clientAccountingInformationMask_ : clientAccountingInformation;
  }

  /** Masks the fields user, workstation, application and accounting information (in this order) in place. */
  public void maskClientInfoString(String[] clientInfo)
  {
    // An array shorter than four is left wholly unmasked; entries after index 3 are never changed.
    if (clientInfo == null || clientInfo.length < 4)
      return;
    clientInfo[0] = maskClientUser(clientInfo[0]);
    clientInfo[1] = maskClientWorkstation(clientInfo[1]);
    clientInfo[2] = maskClientApplicationInformation(clientInfo[2]);
    clientInfo[3] = maskClientAccountingInformation(clientInfo[3]);
  }
}
