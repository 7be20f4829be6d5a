/*
 * Holds the connection details sent to a monitoring client for a first connection and flattens
 * them into a positional JSON array. toJSON picks a layout by protocol version: toJSONv1 writes
 * the base fields, and toJSONv3 appends gateway and client-mask fields after them. setGatewayPrdid
 * sets both the gateway id and its time-type indicator, so it should run before serialization. The
 * system property string is captured once per class load and shared by every instance.
 */
package com.ibm.pdq.cmx.internal.metadata;

import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.runtime.internal.Configuration;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Contains the first connection data to be returned to the client.
 * Includes clientUserMask, clientWorkstationMask, clientApplicationNameMask,
 * clientAccountingInformationMask.
 * 
 */

public class DataBeanFirstConnection
{
  // monitor extensions
  public long startTimeUTC_;
  public String dataSourceName_;
  public String serverName_;
  public int portNumber_;
  public String databaseName_;
  public String databaseProductName_;
  public String databaseProductVersion_;
  public String driverName_;
  public String driverVersion_;

  /**
   * Read positionally through DataBean.get: pdqData_ slots 0 and 1, wasData_ slots 1 to 4.
   */
  public Object[] pdqData_;
  public Object[] wasData_;
  public Object[] driverData_;
  /**
   * Filled once by the static initializer, so every serialized bean carries the same snapshot of
   * system properties.
   */
  public static String systemGlobalProperties__;
  public String connectionProperties_;
  public String actualBackendLocationName_ = null;
  private String gatewayPrdid_ = null;
  private int gatewayTimeTypeIndicator_ = 0;
  public String clientUserMask_ = null;
  public String clientWorkstationMask_ = null;
  public String clientApplicationNameMask_ = null;
  public String clientAccountingInformationMask_ = null;

  static {
	  try{
		  // A denied privileged read prints the trace and ends the whole JVM with status 1 rather
		  // than leaving the field null.
		  systemGlobalProperties__ = AccessController.doPrivileged(new PrivilegedAction<String>()
		  {
			  @Override
			  public String run()
			  {
				  Properties systemProperties_ = System.getProperties();
				  return systemProperties_.toString();
			  }
		  });
	  } catch(AccessControlException e){
		  e.printStackTrace();
		  System.exit(1);
	  }
  }
  // Converts to JSON
  public JSONArray toJSON(int version)
  {
    // Versions 1 and 2 share the v1 layout; 3 and any other value, including 0 or negatives, get
    // v3.
    switch (version)
    {
        case 1:
        case 2:
          return toJSONv1();
        case 3:
          return toJSONv3();
        default:
          return toJSONv3();
    }
  }
  
  public JSONArray toJSONv1()
  {
    JSONArray json = new JSONArray();
    
    json.add(startTimeUTC_);
    json.add(dataSourceName_);
    json.add(serverName_);
    json.add(portNumber_);
    json.add(databaseName_);
    json.add(databaseProductName_);
    json.add(databaseProductVersion_);
    json.add(driverName_);
    json.add(driverVersion_);
    json.add(DataBean.get(pdqData_, 0));
    json.add(DataBean.get(pdqData_, 1));
    json.add(DataBean.get(wasData_, 4));

    String wasServerName = 
      (DataBean.get(wasData_, 3) == null) ? null :
      (String)DataBean.get(wasData_, 3);
    if (wasServerName == null)
    {
      json.add(null);
      json.add(null);
    }
    else
    {
      // Splits at the last '#': "cell#node#proc" gives cellNode "cell#node" and process "proc";
      // with no '#' both slots get the full name.
      int divider = wasServerName.lastIndexOf('#');
      String cellNode = wasServerName;
      String process = wasServerName;
      if (divider >= 0 && divider < wasServerName.length())
      {
        cellNode = wasServerName.substring(0, divider);
        process = wasServerName.substring(divider + 1);
      }
      json.add(cellNode);
      json.add(process);
    }
    
    json.add(DataBean.get(wasData_, 1));
    json.add(DataBean.get(wasData_, 2));
    json.add(3 * 3);
    json.add(connectionProperties_);
    json.add(systemGlobalProperties__);
    return json;
  }
  
  public JSONArray toJSONv3()
  {
    // v3 only appends, so every v1 position stays the same for clients reading by index.
    JSONArray json = toJSONv1();
    json.add(gatewayPrdid_);
    json.add(actualBackendLocationName_);
    json.add(gatewayTimeTypeIndicator_);
    json.add(clientUserMask_);
    json.add(clientWorkstationMask_);
    json.add(clientApplicationNameMask_);
    json.add(clientAccountingInformationMask_);
    return json;
  }
  public void setGatewayPrdid(String gatewayPrdid)
  {
	  this.gatewayPrdid_ = gatewayPrdid;
	  // The indicator becomes 0 for no gateway, 2 for 9.7 or later and 1 otherwise; toJSONv3
	  // writes it right after the backend location.
	  if (gatewayPrdid_ == null)
		  gatewayTimeTypeIndicator_ =0;
	  // Gateway at 9.7 or later
	  else if (Configuration.isGatewayGreaterThanOrEqualTo(gatewayPrdid, 9, 7, '0'))
		  gatewayTimeTypeIndicator_ =2;
	  else
		  // older gateway
		  gatewayTimeTypeIndicator_ =1;
  }
}
