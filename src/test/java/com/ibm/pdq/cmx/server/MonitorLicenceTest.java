package com.ibm.pdq.cmx.server;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.pdq.runtime.exception.LicenseException;
import com.ibm.pdq.runtime.internal.resources.Messages;

import org.junit.jupiter.api.Test;

class MonitorLicenceTest
{
  @Test
  void monitorServerRefusesToStartWithoutTheExtendedLicence()
  {
    LicenseException e = assertThrows(LicenseException.class,
        () -> ServerFactory.createMonitorServer("127.0.0.1:1", 0, true, 1, 9));
    assertTrue(e.getMessage().contains(Messages.getText("ERR_EI_NOT_LICENSED")), e.getMessage());
  }
}
