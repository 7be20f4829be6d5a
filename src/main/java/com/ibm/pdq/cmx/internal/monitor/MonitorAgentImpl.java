/*
 * Client-side monitor agent for one proxied data source: it keeps the latest first-connection
 * bean, buffers transaction beans for getPostTransactionsToSend to hand out, and schedules a
 * PeriodicTask on a shared daemon timer. getConnection walks a ';'-separated host list, attaches
 * to a shared CMX connection and registers a close listener that raises sendConnectionData_ so
 * connection data is resent. update applies newly resolved settings (server, port, interval, key
 * types, client-info masks) or tears the agent down when monitoring is disabled. It also hashes
 * UTF-8 text with a byte cap and masks client info.
 */
package com.ibm.pdq.cmx.internal.monitor;

import com.ibm.pdq.cmx.internal.core.CMXConnection;
import com.ibm.pdq.cmx.internal.core.CMXConnectionEventListener;
import com.ibm.pdq.cmx.internal.core.CMXConnectionFactory;
import com.ibm.pdq.cmx.internal.core.Processor;
import com.ibm.pdq.cmx.internal.metadata.DataBeanFirstConnection;
import com.ibm.pdq.cmx.internal.metadata.DataBeanTransactionExecution;
import com.ibm.pdq.runtime.exception.ExceptionFactory;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MonitorAgentImpl implements MonitorAgent 
{

  private static Logger                   logger__ = Log.getCMXClientLogger();
  
  /**
   * One timer for all agents, created under doPrivileged so the thread is made with this code's
   * own permissions; true makes it a daemon thread, so it never keeps the JVM alive.
   */
  static Timer timer_ = AccessController.doPrivileged(new NewTimerAction(true));
  
  public static class NewTimerAction implements PrivilegedAction<Timer> 
  {
    private boolean isDaemon_ = false;
    
    public NewTimerAction(boolean isDaemon) 
    {
      isDaemon_ = isDaemon;
    }
    public Timer run () 
    {
      return new Timer (isDaemon_);
    }
  }
  
  PeriodicTask periodicTask_ = null;
  
  CMXConnection connection_ = null;
  
  /**
   * Set true only after a successful negotiation in getConnection; cleared for an incompatible
   * server, when update sees a new server or port, and in close.
   */
  public boolean isConnectionActive_ = false;
  
  // Port number and host name of the monitor processor location.
  private int portNumber_ = 1234;
  private String monitorServerName_ = "localhost";
  
  // Collection interval of the periodic task (in Seconds)
  int intervalSeconds_ = -1; // non-positive means no periodic task is scheduled
  
  /**
   * The caller's bean from reportFirstConnection, kept by reference; update writes new masks into
   * it, and while it is non-null a server change asks for a resend.
   */
  DataBeanFirstConnection postConnectionBean_ = null;
  
  /**
   * Resend flag raised by reportFirstConnection, by the close listener, and by update when the
   * server changes or masks change while a bean exists.
   */
  boolean sendConnectionData_ = false;
  
  /**
   * The same listener instance is added to and removed from every connection, and it refers back
   * to this agent only weakly.
   */
  private CMXConnectionEventListener connectionClosedListener_ = new ConnectionClosedEventListener(this);

  /**
   * This list and the next are swapped by getPostTransactionsToSend: new beans go into
   * postTransactionsBeans_, while the other list holds the batch last handed out.
   */
  private List<DataBeanTransactionExecution> postTransactionsBeans_ = new ArrayList<DataBeanTransactionExecution>();
  private List<DataBeanTransactionExecution> postTransactionBeansToSend_ = new ArrayList<DataBeanTransactionExecution>();
  
  ProxiedJdbcDataSource proxiedDataSource_ = null;
  
  String supportedKeyTypes_ = null;
  int dispatchToken_ = -1;
  
  /**
   * Null means no masking is configured, and each mask method then returns its input unchanged.
   */
  ClientInfoMaskBean clientInfoMaskBean_ = null;
  /**
   * Set in the constructor from supportedKeyTypes: a "1" in the string sets this flag and a "4"
   * sets sendFullSQL_, so "1,4" sets both.
   */
  public boolean monitorIdRequired_ = false;
  public boolean sendFullSQL_ = false;
  
  // Bytebuffers used to convert the statement string to the UTF8 encoded byte array for hashing.
  private ByteBuffer buffer = null;
  /**
   * The 8K-char buffer and the 32K-byte buffer are allocated in the constructor; UTF-8 needs at
   * most 3 bytes per UTF-16 char, so one chunk (at most 24,576 bytes) always fits. They are reused
   * on each call, which is why hashCodeFowler is synchronized.
   */
  private CharBuffer cBuffer = null;
  private CharsetEncoder encoder = null;
  
  public static final long FOW_PRIME = 1099511628211L;
  
  /**
   * While false, updateIntervalSettings only records the dispatch token and never disables
   * monitoring.
   */
  public volatile boolean bGotInitialIntervalPropertes_ = false;

  public MonitorAgentImpl(int requestedProtocolVersion,
      String monitorServerName, int port, int interval, 
      ProxiedJdbcDataSource proxiedDataSource, String supportedKeyTypes,
      String clientUserMask, String clientHostnameMask,
      String clientApplicationNameMask, String clientAccountingInformationMask)
      throws Exception
  {
    proxiedDataSource_ = proxiedDataSource;
    monitorServerName_ = monitorServerName;
    portNumber_ = port;
    // Runs after proxiedDataSource_ is assigned because setInterval does nothing without a data
    // source; no connection is made until getConnection is called.
    setInterval(interval);
    buffer = ByteBuffer.allocate(32*1024);
    cBuffer = CharBuffer.allocate(8*1024);
    encoder = Charset.forName("UTF-8").newEncoder();
    supportedKeyTypes_ = supportedKeyTypes;
    // A single non-null mask is enough to build the bean, which receives all four, nulls included.
    if (clientUserMask != null || clientHostnameMask != null ||
        clientApplicationNameMask != null || clientAccountingInformationMask != null)
    {
      clientInfoMaskBean_ = new ClientInfoMaskBean(clientUserMask, clientHostnameMask, 
                                                   clientApplicationNameMask, clientAccountingInformationMask);
    }
    
    if (supportedKeyTypes != null)
    {
      monitorIdRequired_ = supportedKeyTypes_.contains("1");
      sendFullSQL_ = supportedKeyTypes_.contains("4");
    }
  }
  
  
  /**
   * Detaches the listener from any previous connection, then tries each ';'-separated host in
   * order until one negotiates a version. A failure on any host but the last is logged and the
   * next is tried; a failure on the last (or only) name throws. For "a;;b" the empty middle entry
   * is skipped.
   */
  public void getConnection() throws Exception
  {
    String hostname = monitorServerName_;
    
    if (connection_ != null)
    {
      connection_.removeConnectionEventListner(connectionClosedListener_);
    }
    if (logger__.isLoggable(Level.FINE)) {DataLogger.logConnectedComponents(logger__, this, "getConnection", "Monitor agent for datasource id:" + (proxiedDataSource_ == null ? "null" : proxiedDataSource_.getDatasourceId()) + " is establishing a connection to " + monitorServerName_ + ":" + portNumber_);}
    
    String[] monitorServerIPs = null;
    if (monitorServerName_ != null)
    {
		// ; is the delimiter to separate multiple ip address
    	monitorServerIPs = monitorServerName_.split(";");
    }
    
    boolean tryNext = true;
    boolean throwNow = false;
    for(short i = 0; i < (monitorServerIPs == null ? 1 : monitorServerIPs.length) && tryNext; i++)
    {
    	hostname = monitorServerIPs == null? monitorServerName_ : monitorServerIPs[i];
    	
    	// throwNow marks the final candidate, so only its failure escapes the loop.
    	if(monitorServerIPs == null || (i + 1) == monitorServerIPs.length)
    		throwNow = true;
    	
    	if(!"".equals(hostname))
    	{
    		try
    		{
			    connection_ = CMXConnectionFactory.getSharedConnection(hostname, portNumber_);
			    Processor monitorProcessor = new MonitorProcessorAR();
			    int negotiatedLevel = connection_.connectToProcessor(monitorProcessor);
			    // -1 means the server offered no processor version compatible with
			    // MonitorProcessorAR.
			    if (negotiatedLevel != -1)
			    {
			      // successfully connected
			      connection_.addConnectionEventListner(connectionClosedListener_);
			      isConnectionActive_ = true;
			      tryNext = false;
			    }
			    else
			    {
			      // close the incompatible connection
			      connection_.close();
			      connection_ = null;
			      isConnectionActive_ = false;
			      if (logger__.isLoggable(Level.INFO)) {DataLogger.lowImpactLogger(logger__, this, "getConnection", "WARNING: Incompatible monitor server version.", null);}
			      
			      if(throwNow)
			    	  throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, "monitoring processor unsupported on server", null, 11051);
			    }
    		}
    		catch(Exception e) 
    		{
    			if (logger__.isLoggable(Level.FINE)) {DataLogger.lowImpactLogger(logger__, this, "getConnection", "Monitor agent for datasource id:" + (proxiedDataSource_ == null ? "null" : proxiedDataSource_.getDatasourceId()) + " failed to connect to the monitor server", e);}
    			
    			if(throwNow)
			    	  throw ExceptionFactory.createDataRuntimeExceptionForRuntimeOnly(null, "monitoring processor unsupported on server", e, 11052);
    		}

    	}
    }
    // After a success, hostname still names the host that connected, because the loop stops right
    // after it.
    if (logger__.isLoggable(Level.CONFIG)) {DataLogger.logConfigHighVis(logger__, this, "getConnection", "Monitor agent for datasource id:" + (proxiedDataSource_ == null ? "null" : proxiedDataSource_.getDatasourceId()) + " successfully connected to the monitor server at " + hostname + ":" + portNumber_, false);}
  }
  
  /**
   * Reschedules only when the value changes and a data source exists: it cancels any running task,
   * then for a positive interval schedules a new PeriodicTask to start at once and fire every
   * second, passing it the real interval. For example, 60 to 0 cancels and schedules nothing;
   * without a data source intervalSeconds_ is left unchanged.
   */
  private void setInterval(int newInterval)
  {
    if (logger__.isLoggable(Level.FINER)) {DataLogger.logAtLevelFiner(logger__, this, "setInterval", "ENTRY " + Arrays.deepToString(new Object[]{ newInterval }));}
    if (newInterval != intervalSeconds_)
    {
      // only change the interval if a data source is set
      if (proxiedDataSource_ != null)
      {
        if (intervalSeconds_ > 0)
        {
          if (periodicTask_ != null)
          {
            periodicTask_.cancel();
            periodicTask_ = null;
          }
        }
        intervalSeconds_ = newInterval;
        if (intervalSeconds_ > 0)
        {
          periodicTask_ = new PeriodicTask(this);
          periodicTask_.setIntervalSeconds(newInterval);
          timer_.schedule(periodicTask_, 0L, 1000L); //schedule for immediate execution
        }
      }
    }
  }
  
  private boolean isConnected()
  {
	  return connection_ != null && connection_.isConnected();
  }
  
  public boolean isConnectionActive()
  {
    return isConnectionActive_;
  }

  public int getProtocol()
  {
    return Constants.PROCESSOR_VERSION;
  }
  
  /**
   * Stores the caller's bean and copies the current masks into it, then raises the flag so it is
   * sent.
   */
  public void reportFirstConnection(DataBeanFirstConnection data)
  {
    if (logger__.isLoggable(Level.FINER))
    {
      DataLogger.logAtLevelFiner(logger__, this, "reportFirstConnection", "ENTRY " + Arrays.deepToString(new Object[]{data}));
      DataLogger.logMonitorMessage(logger__, this, "reportFirstConnection", "Message contents: " + data.toJSON(getNegotiatedVersion()).toString());
    }
    postConnectionBean_ = data;
    
    // Store the masked client info in the connection bean
    if (clientInfoMaskBean_ != null)
    {
      postConnectionBean_.clientUserMask_ = clientInfoMaskBean_.clientUserMask_;
      postConnectionBean_.clientWorkstationMask_ = clientInfoMaskBean_.clientWorkstationMask_;
      postConnectionBean_.clientApplicationNameMask_ = clientInfoMaskBean_.clientApplicationNameMask_;
      postConnectionBean_.clientAccountingInformationMask_ = clientInfoMaskBean_.clientAccountingInformationMask_;
    }
    
    sendConnectionData_ = true;
  }
  
  public void reportPostTransaction(DataBeanTransactionExecution data)
  {
    if (logger__.isLoggable(Level.FINER)) {DataLogger.logAtLevelFiner(logger__, this, "reportPostTransaction", "ENTRY " + Arrays.deepToString(new Object[]{data}));}
    
    // Locks on this, the same monitor that getPostTransactionsToSend uses.
    synchronized(this)
    {
      postTransactionsBeans_.add(data);
    }
  }
  
  /**
   * Encodes s to UTF-8 in chunks of at most cBuffer's capacity and folds in each byte as hc = hc *
   * FOW_PRIME, then XOR byte, starting from 0 and stopping after maxBytesUsedforHash bytes. For
   * "AB" with a cap of 1: 0 * P ^ 65 = 65, and 'B' is never read. Null, an empty string or a cap
   * of 0 gives 0.
   */
  public synchronized long hashCodeFowler( String s, int maxBytesUsedforHash )
  {
    if (s == null) return 0;

    long hc = 0;
    
    int byteLength = 0;
    int endIndex = 0;
    
    int stringLength = s.length();
    
    for(int startIndex = 0; startIndex < stringLength && byteLength < maxBytesUsedforHash; startIndex = endIndex)
    {
      // If stmt length is same or less than the buffer capacity
      // decode the entire input string.
      if ((stringLength - startIndex) <= cBuffer.capacity() )
      {
        endIndex = stringLength;
      }
      else
      {
        // Parse the entire string in buffer size amounts.
        endIndex += cBuffer.capacity();
      }
      
      // Put the chars in charbuffer.
      cBuffer.put(s, startIndex, endIndex);
      cBuffer.flip();
      
      // Encode the UTF-16 chars in charbuffer to bytes
      // in the byte array.
      encoder.reset();
      // The reset, encode with endOfInput true, and flush treat each chunk as complete input.
      encoder.encode(cBuffer, buffer, true);
      encoder.flush(buffer);
      
      buffer.flip();
      
      // Run the Fowler hashing algo on the byte array.
      final long FOW_PRIME = 1099511628211L;
      
      while (buffer.hasRemaining() && byteLength < maxBytesUsedforHash)
      {
        hc *= FOW_PRIME;
        // The byte is signed, so bytes of 0x80 and above sign-extend and flip the high bits of hc.
        hc ^= buffer.get();
        byteLength++;
      }
      cBuffer.clear();
      buffer.clear();
    }
    
    if (logger__.isLoggable(Level.FINER)) {DataLogger.logMonitorMessage(logger__, "DataBeanStatementExecution", "hashCodeFowler" ,
                                          "bytelength=" + byteLength + " hashcode for text: " + s + " = " + hc);}
    
    cBuffer.clear();
    buffer.clear();
    
    return hc;
  }
  
  /**
   * Swaps the lists under the lock: the filled list is returned, and the list returned last time
   * is emptied and becomes the new target. For example, with [a,b] buffered, the call returns
   * [a,b]; after c is added, the next call returns [c] and empties the list that held [a,b].
   */
  public synchronized List<DataBeanTransactionExecution> getPostTransactionsToSend()
  {
    List<DataBeanTransactionExecution> temp = postTransactionsBeans_;
    postTransactionsBeans_ = postTransactionBeansToSend_;
    postTransactionsBeans_.clear();
    postTransactionBeansToSend_ = temp;
    return postTransactionBeansToSend_;
  }
  
  /**
   * Cancels the task, detaches the listener and forgets the connection and key types; it drops the
   * shared connection without closing it. Resetting intervalSeconds_ to -1 lets a later positive
   * interval schedule a fresh task.
   */
  private void monitorDisabledProcessing()
  {
    // current monitor settings stop monitor processing
    // cancel the existing PeriodicTask and cleanup the
    // internal state
    if (periodicTask_ != null)
    {
      if (logger__.isLoggable(Level.FINER)) {DataLogger.logMonitorMessage(logger__, this, "monitorDisabledProcessing", "Cancelling the periodic task..");}
      periodicTask_.cancel();
      periodicTask_ = null;
    }
    if (connection_ != null)
    {
      connection_.removeConnectionEventListner(connectionClosedListener_);
    }
    connection_ = null;
    supportedKeyTypes_ = null;
    intervalSeconds_ = -1;
  }
  
  /**
   * Only resolvedMonitorEnabled == 1 keeps monitoring on; any other value calls
   * monitorDisabledProcessing. When enabled, a missing connection or a new port or host (compared
   * ignoring case) stores the new address and marks the link inactive, leaving the reconnect to
   * getConnection. Masks are rebuilt on each call, and all-null masks switch masking off.
   */
  public synchronized void update(int requestedProtocolVersion,
      int resolvedMonitorEnabled, String resolvedMonitorServer,
      int resolvedMonitorPort, int resolvedMonitorLevel, int resolvedMonitorCollectionInterval,
      String supportedKeyTypes, String clientUserMask, String clientHostnameMask, 
      String clientApplicationNameMask, String clientAccountingInformationMask)
  {
    if (1 == resolvedMonitorEnabled)
    { 
      if (!this.isConnected() || portNumber_ != resolvedMonitorPort ||
         ( null != monitorServerName_ && !monitorServerName_.equalsIgnoreCase(resolvedMonitorServer)))
      {
        if (postConnectionBean_ != null)
        {
          sendConnectionData_ = true;
        }
        portNumber_ = resolvedMonitorPort;
        monitorServerName_ = resolvedMonitorServer;
        isConnectionActive_ = false;

        if ( logger__.isLoggable(Level.INFO) ) {DataLogger.lowImpactLogger(logger__, this, "update", 
       		 			"monitor server info changed after lookup. New monitorServerName = "
                + monitorServerName_ + ": " + portNumber_, null);}

      }
      
      // setInterval ignores an unchanged value, so a repeated update does not restart the task.
      setInterval(resolvedMonitorCollectionInterval);
      
      this.supportedKeyTypes_ = supportedKeyTypes;
      
      if (clientUserMask != null || clientHostnameMask != null ||
          clientApplicationNameMask != null || clientAccountingInformationMask != null)
      {
        clientInfoMaskBean_ = new ClientInfoMaskBean(clientUserMask, clientHostnameMask, 
                                                     clientApplicationNameMask, clientAccountingInformationMask);
        
        // Store the masked client info string in the connection data bean
        if (postConnectionBean_ != null)
        {
          postConnectionBean_.clientUserMask_ = clientInfoMaskBean_.clientUserMask_;
          postConnectionBean_.clientWorkstationMask_ = clientInfoMaskBean_.clientWorkstationMask_;
          postConnectionBean_.clientApplicationNameMask_ = clientInfoMaskBean_.clientApplicationNameMask_;
          postConnectionBean_.clientAccountingInformationMask_ = clientInfoMaskBean_.clientAccountingInformationMask_;
          
          sendConnectionData_ = true;
        }
      }
      else
      {
        clientInfoMaskBean_ = null;
      }
    }
    else
    {
      monitorDisabledProcessing();
    }
  }
  
  public String getMonitorInfo()
  {
    if ( connection_ != null )
    {
      return ("  Monitor Agent Connection URL: " + connection_.getUrl() + "\n" +
              "  Monitor Agent Connection Active: " + isConnectionActive() + "\n");
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Runs when the agent is collected: it detaches the listener, cancels the task, then calls the
   * task's run(this) once more directly.
   */
  @Override
  protected void finalize() throws Throwable
  {
    DataLogger.logMonitorMessage(logger__, this, "finalize", "ENTER");
    super.finalize();
    if (connection_ != null)
    {
      connection_.removeConnectionEventListner(connectionClosedListener_);
    }
    periodicTask_.cancel();
    periodicTask_.run(this);
    DataLogger.logMonitorMessage(logger__, this, "finalize", "EXIT");
  }
  
  /**
   * -1 when there is no connection; otherwise the version the connection negotiated for the
   * "Monitor" processor.
   */
  public int getNegotiatedVersion()
  {
    if(connection_ != null)
    {
      return connection_.getNegotiatedProcessorVersion(Constants.PROCESSOR_NAME);
    }
    else
    {
      return -1;
    }
  }
  
  /**
   * proxiedDataSource_ must be non-null because the controller version is read before the check;
   * the negotiated monitor version replaces it unless that version is -1.
   */
  public int getServerVersion() 
  {
    int opmVersion = proxiedDataSource_.getControlDataSource().getOPMControllerVersion();
    int monitorVersion = getNegotiatedVersion();
    
    if(monitorVersion != -1)
      opmVersion = monitorVersion;
    
    return opmVersion;
  }
  
  /**
   * Cancels the task and drops the connection reference without closing it; because
   * intervalSeconds_ becomes -1, a later positive interval schedules anew.
   */
  public void close()
  {
    // cancel the periodic task.
    if(periodicTask_ != null)
      periodicTask_.cancel();
    connection_ = null;
    isConnectionActive_ = false;
    intervalSeconds_ = -1;
  }
  
  public void maskClientInfo(String[] clientInfo)
  {
    if (clientInfoMaskBean_ != null)
    {
      clientInfoMaskBean_.maskClientInfoString(clientInfo);
    }
  }
  
  /**
   * Like the other mask methods, this returns its input unchanged when no masks are configured.
   */
  public String maskClientUser(String clientUser)
  {
    if (clientInfoMaskBean_ != null)
    {
      return clientInfoMaskBean_.maskClientUser(clientUser);
    }
    else
    {
      return clientUser;
    }
  }
  
  public String maskClientWorkstation(String clientHostname)
  {
    if (clientInfoMaskBean_ != null)
    {
      return clientInfoMaskBean_.maskClientWorkstation(clientHostname);
    }
    else
    {
      return clientHostname;
    }
  }
  
  public String maskClientApplicationInformation(String clientApplicationName)
  {
    if (clientInfoMaskBean_ != null)
    {
      return clientInfoMaskBean_.maskClientApplicationInformation(clientApplicationName);
    }
    else
    {
      return clientApplicationName;
    }
  }
  
  public String maskClientAccountingInformation(String clientAccountingInformation)
  {
    if (clientInfoMaskBean_ != null)
    {
      return clientInfoMaskBean_.maskClientAccountingInformation(clientAccountingInformation);
    }
    else
    {
      return clientAccountingInformation;
    }
  }
  
  /**
   * Always records the dispatch token, but it disables monitoring only once
   * bGotInitialIntervalPropertes_ is true and the enabled value is not 1.
   */
  public synchronized void updateIntervalSettings(int dispatchToken, int resolvedMonitorEnabled)
  {
    this.dispatchToken_ = dispatchToken;
    if(bGotInitialIntervalPropertes_)
    {
    	if (1 != resolvedMonitorEnabled)
    	{
      	monitorDisabledProcessing();
    	}
    }
  }
}
