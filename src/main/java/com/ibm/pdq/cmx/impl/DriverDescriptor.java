/*
 * Holds, unchanged after construction, a client's driver id, installation UUID, IP addresses,
 * product information and driver property settings, as built by CMXImplMessageHelper.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.ClientDescriptor;
import com.ibm.pdq.cmx.ProductInformation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * What a client reports about its driver when it registers with the controller (see
 * CMXImplMessageHelper.parseDriverDescriptor) and what it keeps of it in its client cache file.
 */
public class DriverDescriptor implements ClientDescriptor.Driver, Serializable
{
  /**
   * Kept fixed so serialized descriptors read back while the fields stay the same.
   */
  private static final long serialVersionUID = 1L;

  private final String driverId_;
  private final String clientInstallationUUID_;
  private final String[] clientIPAddresses_;
  private final ProductInformation.Client clientProductInformation_;
  private final HashMap<String, Object> driverPropertySettings_;

  public DriverDescriptor(String driverId, String clientInstallationUUID, String[] clientIPAddresses,
      ProductInformation.Client clientProductInformation, HashMap<String, Object> driverPropertySettings)
  {
    driverId_ = driverId;
    clientInstallationUUID_ = clientInstallationUUID;
    // The IP array and settings map are kept as passed, not copied, and the getters hand out the
    // same objects.
    clientIPAddresses_ = clientIPAddresses;
    clientProductInformation_ = clientProductInformation;
    driverPropertySettings_ = driverPropertySettings;
  }

  public String getDriverId() { return driverId_; }
  public String getClientInstallationUUID() { return clientInstallationUUID_; }
  public String[] getClientIPAddresses() { return clientIPAddresses_; }
  public ProductInformation.Client getClientProductInformation() { return clientProductInformation_; }
  public HashMap<String, Object> getDriverPropertySettings() { return driverPropertySettings_; }

  public String toString()
  {
    // Arrays.toString prints the addresses as [a, b] and prints null addresses as null.
    return "DriverDescriptor[" + driverId_ + ", " + clientInstallationUUID_ + ", " + Arrays.toString(clientIPAddresses_) + "]";
  }
}
