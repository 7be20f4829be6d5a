/*
 * Checks a CMX setup by probing the network: whether a controller URL connects, whether a local
 * port can be bound, whether the controller reports an enabled monitor that accepts a connection,
 * and what server product information comes back after a driver registration. Every controller
 * check gets its agent from getControllerAgent, which returns null for a null URL or a failed
 * connection, so those cases give false or null rather than an exception.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.CMXException;
import com.ibm.pdq.cmx.ProductInformation;
import com.ibm.pdq.cmx.Profile;
import com.ibm.pdq.cmx.internal.Service;
import com.ibm.pdq.cmx.internal.controller.ControlDataSourceImpl;
import com.ibm.pdq.cmx.internal.controller.ControlDriver;
import com.ibm.pdq.cmx.internal.controller.ControllerAgent;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.Properties;

public class ConfigurationValidator 
{
  /**
   * Optional sink for diagnostics. Each write to it is guarded, so null turns those writes off.
   */
  PrintWriter printWriter_ = null;
  int   timeout_    = 5;
  
  
  public ConfigurationValidator (int timeout, PrintWriter printWriter)
  {
      timeout_ = timeout;
      printWriter_ = printWriter;
  }
  
  /**
   * Registers with empty arguments, closes the agent, and only then reads the ControlDriver
   * singleton's product information. With no agent it returns null without registering. A
   * registration failure becomes CMXException code 3, and missing product information becomes code
   * 4.
   */
  public ProductInformation.Server getServerProductInformation (String httpControllerURL) throws CMXException
  {
      ControllerAgent ca = getControllerAgent (httpControllerURL);
      ProductInformation.Server serverProductInformation = null;
      
      if (ca != null)
      {
          try
          {
              ca.registerDriverOverNetwork (null, null, null, -1L);
          }
          catch (Exception e)
          {
              e.printStackTrace();

              if (printWriter_ != null) e.printStackTrace(printWriter_);

              throw new CMXException (e, 3);
          }
          finally
          {
              // Close errors are swallowed so they cannot replace the registration outcome or the
              // CMXException already thrown.
              try { ca.close(); } catch (Exception e) { }
          }

           serverProductInformation = ControlDriver.getInstance().getServerProductInformation();
          
          if (serverProductInformation == null)
          {
              throw new CMXException(4);
          }
      }
      
      return serverProductInformation;
  }
  
  public ArrayList<Profile> getServerProfileCache (String httpControllerURL) throws CMXException
  {
      throw new CMXException (100);
  }

  /**
   * Binds a server channel to the wildcard address on the port and releases it at once. Any
   * IOException, such as a port already in use, returns false. Port 0 binds an ephemeral port and
   * returns true. The port must lie in 0..65535 for the InetSocketAddress constructor to accept
   * it.
   */
  public boolean isLocalPortAvailable (int port)
  {
      boolean retVal = true;
      ServerSocketChannel ssc = null;
      
      // Nulling ssc after the close marks the channel as released.
      try {            ssc = ServerSocketChannel.open();              ssc.socket().bind(new InetSocketAddress(port));            ssc.close(); ssc = null; }
      catch (IOException i) 
      {
          retVal = false;
      }
      finally
      {
          // release the channel when the bind failed
          if (ssc != null) { try { ssc.close(); } catch (IOException i) { } }
      }
      
      return retVal;
   }
   
  /**
   * Returns true only when a connected agent was obtained. The agent is closed right away because
   * only reachability is checked.
   */
  public boolean isControllerAvailable (String controllerURL)
  {
      ControllerAgent ca = getControllerAgent (controllerURL);
      
      boolean retVal = ca != null;
      
      if (ca != null)
      {
          try { ca.close(); } catch (Exception e) { if (printWriter_ != null) e.printStackTrace(printWriter_); }
      }

      return retVal;
  }
  
  /**
   * Looks up the server, port and database on the controller. If the returned overrides carry
   * monitorEnabled "1", it connects a monitor agent to the reported host, port and interval, and
   * returns true only if that connection is active. Any exception, including a non-numeric port or
   * interval, is printed and leaves the result false.
   */
  public boolean isMonitorAvailable (String controllerURL, String serverName, int portNumber, String dbName)
  {
      ControllerAgent ca = getControllerAgent (controllerURL);
      
      boolean retVal = false;
      
      if (ca != null)
      {
          try
          {
              ControlDataSourceImpl cds = new ControlDataSourceImpl (
                              Service.getControllerType(controllerURL),
                              null,
                              null,
                              serverName, 
                              Integer.toString(portNumber), 
                              dbName,
                              false,
                              null); 

              ca.lookupOverNetwork (cds);

              Properties overrides = cds.getOverrides();      

              if (printWriter_ != null) printWriter_.println ("lookup results = " + overrides);

              String monitorHost              = overrides.getProperty ("monitorServerName");
              String monitorPort               = overrides.getProperty ("monitorPort");
              String monitorInterval     = overrides.getProperty ("monitorCollectionInterval");
              String monitorEnabled     = overrides.getProperty ("monitorEnabled");
              
              // A missing key or any value other than "1" skips the monitor check and leaves the
              // result false.
              if (monitorEnabled != null && monitorEnabled.equals("1"))
              {
                  MonitorAgent ma = Service.getMonitorAgent (
                          9, 
                          monitorHost, 
                          Integer.parseInt(monitorPort), 
                          Integer.parseInt(monitorInterval),
                          null,
                          null,
                          null,
                          null,
                          null,
                          null);
                  
                  ma.getConnection();

                  if (printWriter_ != null) printWriter_.println ("ma.isConnectionActive ()=" + ma.isConnectionActive());
              if (ma.isConnectionActive()) retVal = true;

              ma.close();
              }

              ca.close();
          }
          catch (Exception e)
          {
              e.printStackTrace();
              if (printWriter_ != null) e.printStackTrace(printWriter_);
          } 
      }
      
      return retVal;  
  }
  
  /**
   * Returns the agent only when it reports being connected. A null URL or a failed connection
   * gives null, so callers test for null instead of catching an exception.
   */
  private ControllerAgent getControllerAgent (String controllerURL)
  {
      if (controllerURL != null)
      {
          if (printWriter_ != null) printWriter_.println ("using controllerURL = " + controllerURL);
          
          ControllerAgent ca = Service.getControllerAgent(controllerURL, true);
   
          if (ca.isConnected())
          {
              if (printWriter_ != null) printWriter_.println ("Successfully connected to the controller");
              return ca;
          }
          else
          {
              if (printWriter_ != null) printWriter_.println ("Unable to connect to the controller");
              return null;
          } 
      }
      else
      {
          if (printWriter_ != null) printWriter_.println ("controllerURL not found");
          return null;
      }
  }
}
