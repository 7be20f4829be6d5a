/*
 * Checks whether a local TCP port can be bound, whether a controller at a given URL accepts a
 * connection, and whether the monitor that the controller names for a given database is reachable.
 * Both controller checks go through getControllerAgent, which yields a connected agent or null.
 * isMonitorAvailable asks the controller for the database's override properties and contacts the
 * monitor only when those properties enable it. Exceptions are not rethrown: they are printed to
 * the optional writer, and the check returns false.
 */
package com.ibm.pdq.tools;

import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.cmx.internal.controller.ControlDataSourceImpl;
import com.ibm.pdq.cmx.internal.controller.ControllerAgent;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.Properties;

public class ConfigValidator {

  /**
   * When null, all progress messages and stack traces are suppressed.
   */
  PrintWriter printWriter_ = null;
  int timeout_= 5;

  public ConfigValidator(int timeout,  PrintWriter pw){
    timeout_ = timeout;
    printWriter_ = pw;

  }
  public boolean isLocalPortAvailable(int port){
    try
    {
      ServerSocketChannel serverSocketChannel = ServerSocketChannel.open();
      // Binding on the wildcard address succeeds only if no other socket holds the port; an
      // IOException such as address-in-use yields false.
      serverSocketChannel.socket().bind(new InetSocketAddress(port));
      // Closing at once frees the port for the caller to bind.
      serverSocketChannel.close();
      return true;
    }
    catch (IOException ioException)
    {
      return false;
    }
  }


  public boolean isControllerAvailable(String controllerURL){
    ControllerAgent ca = getControllerAgent( controllerURL);
    // The result reflects only the connection; a failure while closing is logged but leaves it
    // true.
    boolean retVal = ca != null;
    if (ca != null){
      try {
        ca.close();
      } catch (Exception e1) {
        if (printWriter_ != null){
          e1.printStackTrace( printWriter_ );
        }
      }
    }
    return retVal;
  }

  public boolean isMonitorAvailable(String controllerURL, String serverName, int portNumber, String dbName){
    ControllerAgent ca = getControllerAgent(controllerURL);
    boolean retVal = false;
    if ( ca !=null){
      try {

        // The controller type is derived from the URL, and the port number is passed as text.
        ControlDataSourceImpl cds = new ControlDataSourceImpl(Service.getControllerType(controllerURL), null, null, serverName, Integer.toString(portNumber), dbName, false, null);
        ca.lookupOverNetwork( cds );
        Properties overrides = cds.getOverrides();

        if (printWriter_ != null){
          printWriter_.println("lookup results = " + overrides);
        }

        String monitorHost = overrides.getProperty("monitorServerName");
        String monitorPort = overrides.getProperty("monitorPort");
        String monitorInterval = overrides.getProperty("monitorCollectionInterval");
        String monitorEnabled = overrides.getProperty("monitorEnabled");
        @SuppressWarnings("unused")
        String monitorLevel= overrides.getProperty("monitorLevel");
        // A missing flag, or any value other than "1", leaves the result false without contacting
        // a monitor.
        if ( monitorEnabled != null && monitorEnabled.equals("1")){
          // A missing or non-numeric port or interval makes parseInt throw, which the catch
          // reports as false.
          MonitorAgent ma = Service.getMonitorAgent(4, monitorHost, Integer.parseInt(monitorPort), Integer.parseInt( monitorInterval ), null, null, null, null, null, null);

          ma.getConnection();
          if (printWriter_ != null){
            printWriter_.println("ma.isConnectionActive ()="+ma.isConnectionActive ());
          }
          if (ma.isConnectionActive() ) retVal = true;
          ma.close();
        }
        ca.close();
      } catch (Exception e) {
        if (printWriter_ != null){
          e.printStackTrace( printWriter_ );
        }
      }
    }
    return retVal;
  }


  /**
   * Returns null both for a null URL and for an agent that failed to connect, so callers treat
   * null as unavailable.
   */
  private ControllerAgent getControllerAgent(String controllerURL ){
    if (controllerURL!=null){
      if (printWriter_ != null){
        printWriter_.println("using controllerURL = "+controllerURL);
      }
      ControllerAgent ca = Service.getControllerAgent( controllerURL , true);
      if (ca.isConnected()){
        if (printWriter_ != null){
          printWriter_.println("Successfully connected to the controller");
        }
      }else{
        if (printWriter_ != null){
          printWriter_.println("Unable to connect to the controller");
        }
        return null;
      }
      return ca;
    }else{
      if (printWriter_ != null){
        printWriter_.println("controllerURL not found");
      }
      return null;
    }

  }
}
