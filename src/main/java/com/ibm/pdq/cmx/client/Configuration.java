/*
 * Declares the settings the CMX components read: an identifier, the controller and HTTP controller
 * URLs, connect and read timeouts, an access policy for starting with remote, cached, limited or
 * no control, a client cache directory, and the HTTP proxy and request path.
 */
package com.ibm.pdq.cmx.client;

/**
 * Configuration of the CMX components
 *
 */
public interface Configuration
{
  public enum ControllerAccessPolicy {startWithRemoteControl, startWithCachedControl, startWithLimitedControl, startWithNoControl, startWithNoControlButAllowMonitoring};
  
  
  public String                 getUUID();
  public String                 getHTTPControllerURL();
  public String                 getControllerURL();
  public int                    getConnectTimeout();
  public int                    getReadTimeout();
  public ControllerAccessPolicy getControllerAccessPolicy();
  public String                 getClientCacheDirectory ();
  public String                 getHttpProxyURL();
  public String                 getHttpRequestPath ();
}
