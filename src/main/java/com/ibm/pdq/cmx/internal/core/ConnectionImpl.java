/*
 * Carries CMX messages over one socket channel, either one it opens and connects to a given
 * address or one handed in already connected. Construction records the remote address and starts
 * two daemon threads: this object's run loop drains messageQueue_ and posts each entry as a
 * one-way message, and a second thread runs messageReader_. sendRequest writes a request and
 * blocks in readMessage on currentlyExecutingSynchronousLock_ until setReply delivers a reply or
 * the timeout passes. A processor must be negotiated through connectToProcessor before its
 * messages pass checkPreConditions.
 */
package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.rmi.server.UID;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionImpl implements CMXConnection, Runnable {
  // unique identifier for this connection
  private String uid_ = null;

  /**
   * The identifier is created on the first call and returned unchanged afterwards, so one
   * connection keeps one identifier.
   */
  public String getUID() {
    if (uid_ == null)
      uid_ = new UID().toString();
    
    return uid_;
  }
  
  Logger logger_ = null;
  
  CoreProcessor coreProcessor_;
  /**
   * Writes each outgoing message onto socketChannel_; flushMessage passes it the message and its
   * type byte.
   */
  private Request cmxEnvelope_ = new Request(this);
  /**
   * queueMessage fills this list and run drains it in order; the list itself is the monitor both
   * use for wait and notify.
   */
  private ArrayList<Message> messageQueue_ = new ArrayList<Message>();
  private SocketChannel socketChannel_;
  private MessageReader messageReader_ = null;
  /**
   * Processors keyed by name; connectToProcessor adds to it and reconnect looks processors up here
   * by name.
   */
  HashMap<String, Processor> supportedProcessors_ = new HashMap<String, Processor>();
  /**
   * Negotiated version per processor name; the presence of a name is what checkPreConditions
   * treats as connected.
   */
  HashMap<String, Integer> connectedProcessorVersions_ = new HashMap<String, Integer>();
  private ArrayList<CMXConnectionEventListener> connectionEventListeners_ = null;
  /**
   * Serializes request and reply exchanges: sendRequest holds it while waiting, and setReply takes
   * it to deliver the reply and wake the waiter.
   */
  private Object currentlyExecutingSynchronousLock_ = new Object();

  private String url_;
  private long connectTimestampMillis_;
  private SocketAddress socketAddress_;

  Thread messageReaderThread_ = null;
  Thread queueReaderThread_ = null;
  /**
   * Counts users of a pooled connection beyond the first; close shuts the channel only once this
   * is back to zero.
   */
  private int numSharedConnections_ = 0;
  private String hostAddress_ = null;
  private int remotePort_ = 0;
  private int localPort_ = 0;
  
  public synchronized void incrementSharedCount() {
    numSharedConnections_++;
  }

  /**
   * Opens a fresh channel and connects it before init, because init reads the remote address and
   * ports from the connected socket.
   */
  public ConnectionImpl(SocketAddress addr, Processor[] supportedProcessors) throws IOException {
    logger_ = Log.getCMXClientLogger();
    coreProcessor_ = new CoreProcessor();
    socketChannel_ = SocketChannel.open();
    socketAddress_ = addr;
 
    clientConnect();
    
    init(supportedProcessors);
  }

  /**
   * Wraps a channel that is already connected; socketAddress_ stays null, so reconnect does
   * nothing for such a connection.
   */
  public ConnectionImpl(SocketChannel socketChannel, Processor[] supportedProcessors, Logger logger) {
    logger_ = logger;
    coreProcessor_ = new CoreProcessor();
    socketChannel_ = socketChannel;

    init(supportedProcessors);
  }
  
  public String getUrl() {
    return url_;
  }

  private void init(Processor[] supportedProcessors) {

    if (supportedProcessors != null) {
      for (int i = 0; i < supportedProcessors.length; i++) {
        // A later entry with the same processor name replaces an earlier one.
        supportedProcessors_.put(supportedProcessors[i].getProcessorName(), supportedProcessors[i]);
      }
    }
    
    
    StringBuilder sb = new StringBuilder();
    hostAddress_ = socketChannel_.socket().getInetAddress().getHostAddress();
    sb.append(hostAddress_);
    sb.append(':');
    remotePort_ = socketChannel_.socket().getPort();
    sb.append(remotePort_);
    url_ = sb.toString();
    localPort_ = socketChannel_.socket().getLocalPort();
    connectTimestampMillis_ = System.currentTimeMillis();

    if (messageReader_ == null) {
      messageReader_ = new MessageReader(this);
    }
    
    startThreads();
  }
  
  private void clientConnect() throws IOException {
    // only do this if the client created this channel.  the server channels
    // are already connected
    if (socketAddress_ == null && socketChannel_ != null && socketChannel_.isConnected()) {
      return;
    }
    
    // Blocks for up to Constants.SOCKET_CONNECT_TIMEOUT milliseconds; a failure surfaces as an
    // IOException from the constructor or from reconnect.
    socketChannel_.socket().connect(socketAddress_, Constants.SOCKET_CONNECT_TIMEOUT);  
  }

  /**
   * Starts each thread only if it has never run or has finished, so repeated calls from reconnect
   * do not start duplicates. The queue thread runs this object's run method, and the other thread
   * runs messageReader_.
   */
  private void startThreads() {
    if (queueReaderThread_ == null
        || !queueReaderThread_.isAlive()) {
      queueReaderThread_ = AccessController.doPrivileged(new NewThreadAction(this, "queuereader:"
          + DataLogger.getShortName(this), true, Thread.MIN_PRIORITY));
    }
    if (messageReaderThread_ == null
        || !messageReaderThread_.isAlive()) {
      messageReaderThread_ = AccessController.doPrivileged(new NewThreadAction(
          messageReader_, "messagereader:" + DataLogger.getShortName(this), true,
          Thread.MIN_PRIORITY));
    }
  }

  /**
   * Creates, names, configures and starts a thread inside AccessController.doPrivileged, so thread
   * creation is checked against this code's own permissions rather than those of its callers.
   */
  public static class NewThreadAction implements PrivilegedAction<Thread> {
    private Runnable runnable_ = null;
    private String name_ = null;
    private boolean daemon_ = true;
    private int priority_ = Thread.MIN_PRIORITY;

    public NewThreadAction(Runnable runnable, String name, boolean daemon, int priority) {
      runnable_ = runnable;
      name_ = name;
      daemon_ = daemon;
      priority_ = priority;
    }

    public Thread run() {
      Thread thread = new Thread(runnable_);
      thread.setName(name_);
      thread.setDaemon(daemon_);
      thread.setPriority(priority_);
      thread.start();
      return thread;
    }
  }

  public void addConnectionEventListner(CMXConnectionEventListener listener) {
    if (connectionEventListeners_ == null) {
      connectionEventListeners_ = new ArrayList<CMXConnectionEventListener>();
    }
    // Adding the same listener twice keeps one entry, so it is notified once per event.
    if (!connectionEventListeners_.contains(listener)) {
      connectionEventListeners_.add(listener);
    }
  }

  public void removeConnectionEventListner(CMXConnectionEventListener listener) {
    if (connectionEventListeners_ == null) {
      return;
    }
    connectionEventListeners_.remove(listener);
  }

  SocketChannel getSocketChannel() {
    return socketChannel_;
  }

  public boolean isConnected() {
    return socketChannel_.isConnected();
  }


  /**
   * Hands the message to the queue thread and returns without waiting; checkPreConditions still
   * throws here if the channel is closed or the processor is not connected.
   */
  public void queueMessage(Message messageRequest) throws Exception {
    if (logger_.isLoggable(Level.FINER)) {
      DataLogger.logAtLevelFiner(logger_, this,
          "queueMessage", "ENTRY "
              + Arrays.deepToString(new Object[] {messageRequest}));
    }

    checkPreConditions(messageRequest);
    
    synchronized (messageQueue_) {
      messageQueue_.add(messageRequest);
      // Wakes run if it is waiting on an empty queue.
      messageQueue_.notify();
    }
  }
  

  /**
   * Holds this object's monitor for the whole exchange, including the wait in readMessage, which
   * releases only currentlyExecutingSynchronousLock_. Other synchronized methods, such as
   * flushMessage called from the queue thread, therefore wait until the reply arrives or times
   * out.
   */
  public synchronized Message sendRequest(Message messageRequest) throws Exception {
    checkPreConditions(messageRequest);
    
    synchronized (currentlyExecutingSynchronousLock_) {
      // type 1: request that expects a reply
      int id = flushMessage(messageRequest, (byte) 1);

      Message reply = readMessage(id);
      
      return reply;
    }
  }
  
  /**
   * Works only for connections built from an address: it reopens the channel if it was closed,
   * connects again, restarts dead threads and renegotiates each processor that was connected
   * before.
   */
  public void reconnect() throws IOException{
    if (socketAddress_ != null) {
      if (!socketChannel_.isOpen()) {
        socketChannel_ = SocketChannel.open();
        staleReplies_ = 0;  // the replies still owed on the closed channel never come
      }
      clientConnect();
      startThreads();
      
      // renegotiate every previously connected processor
      Iterator<String> it = this.connectedProcessorVersions_.keySet().iterator(); 
      while (it.hasNext()) {
        String processorName = it.next();
        
        // cheat on this so that the negotiation actually happens
        connectedProcessorVersions_.put(processorName, new Integer(-1));
        int negotiatedVersion = connectToProcessor(supportedProcessors_.get(processorName));
        
        if (negotiatedVersion == -1) {
          DataLogger.lowImpactLogger(logger_,this,"reconnect","WARNING: Reconnect attempted to connect to an incompatible server version.",null);          
        }
      }
      
      DataLogger.logConnectedComponents(logger_, this, "reconnect", "reconnected socket connection");
    }
  }

  public boolean isProcessorSupported(String processorName) {
    return supportedProcessors_.containsKey(processorName);
  }
  
  private boolean isProcessorConnected(String processorName) {
    return connectedProcessorVersions_.containsKey(processorName);
  }

  /**
   * Messages addressed to Constants.PROCESSOR_NAME pass as soon as the channel is connected; any
   * other processor name must already be in connectedProcessorVersions_.
   */
  private void checkPreConditions(Message message) throws Exception {
    if (!isConnected()) {
      throw new Exception("connection is closed");
    }

    String processorName = message.getProcessorName();
    
    if (processorName.equals(Constants.PROCESSOR_NAME)) {
      return;
    }
    
    if (!isProcessorConnected(message.getProcessorName())){
      throw new Exception("processor is not connected");
    }
  }

  /**
   * setReply sets this and readMessage takes it, both while holding
   * currentlyExecutingSynchronousLock_.
   */
  private Message replyMessage_ = null;
  // Requests that timed out; replies come in request order, so their replies are the next ones and are dropped.
  private volatile int staleReplies_ = 0;
  
  /**
   * The caller must hold currentlyExecutingSynchronousLock_, as sendRequest does, because wait
   * needs that monitor. On a timeout it counts one stale reply so that setReply drops the late
   * answer; e.g. two timeouts make the next two replies vanish before a new one is delivered. Core
   * processor replies pass through checkForError before they are returned.
   */
  private Message readMessage(int id) throws Exception {
    replyMessage_ = null;
    if (replyMessage_ == null) {
      currentlyExecutingSynchronousLock_.wait(Constants.REPLY_TIMEOUT);
      
      if (replyMessage_ == null) {
        staleReplies_++;
        throw new Exception("reply was not received.  timed out");
      }
    }
    
    Message retval = replyMessage_;
    replyMessage_ = null;
    
    if (retval.getProcessorName().equals(Constants.PROCESSOR_NAME)) {
      coreProcessor_.checkForError(retval);
    }
    
    return retval;
  }
  
  /**
   * Taking the lock means a reply is delivered only while sendRequest is waiting, since wait has
   * released the lock, or while no exchange is in progress.
   */
  void setReply(Message reply) {
    DataLogger.logMonitorMessage(logger_, this, "setReply", "Reply received");
    
    synchronized (currentlyExecutingSynchronousLock_) {
      if (staleReplies_ > 0) {
        staleReplies_--;
        return;
      }
      this.replyMessage_ = reply;
      this.currentlyExecutingSynchronousLock_.notify();
    }
  }
  
  void notifyConnectionClosed () {
    if (logger_.isLoggable(Level.FINER)) {
      DataLogger.enter(logger_, this, "notifyConnectionClosed");
    }
    
    if (connectionEventListeners_ == null) {
      return;
    }
    
    // The listeners are copied first because a listener may remove itself during processEvent, as
    // ConnectionEventListener does, and removal while iterating the live list would break the
    // loop.
    CMXConnectionEventListener[] list = connectionEventListeners_.toArray(
         new CMXConnectionEventListener [connectionEventListeners_.size()]);
    
    for (int i = 0; i < list.length; i++) {
      CMXConnectionEventListener listener = list[i];
      listener.processEvent(CMXConnectionEventListener.CLOSED, this);
    }
  }
  
  /**
   * Queue thread body: it waits for queued messages and posts each one, and stops when the channel
   * is no longer connected or when it wakes with nothing queued, as happens after close.
   */
  public void run() {
    try {
      while (isConnected()) {
        Message messageRequest = null;
        try {
          synchronized (messageQueue_) {
            if (messageQueue_.isEmpty()) {
              messageQueue_.wait();
            }
            // An empty queue after waking means close sent the notify rather than queueMessage, so
            // the loop ends.
            if (messageQueue_.isEmpty()) {
              break;
            }
            messageRequest = (Message)messageQueue_.remove(0);
          }
        } catch (InterruptedException e) {
          // An interrupt is logged and the loop carries on with messageRequest still null.
          DataLogger.logTrappedMonitoringException(logger_, null, "run", e, null);
        }
        
        // Double check to make sure someone didnt close the connection while we were dequeueing...
        if (!isConnected()) {
          break;
        }
        
        if (messageRequest != null) {
          flushMessage(messageRequest, (byte) 3);
          if (logger_.isLoggable(Level.FINE)) {
            DataLogger.logConnectedComponents(logger_, this, "run", "Monitor message was flushed");
          }
        }
      }
      
      if (logger_.isLoggable(Level.FINE)) {
        DataLogger.logConnectedComponents(logger_, this, "run", "Monitoring connection terminating, socket not connected");
      }
    } catch (IOException e) {
      DataLogger.logTrappedMonitoringException(logger_, this, "run", e, null);
    }
    finally {
      // However the loop ended, listeners hear CLOSED and the channel is closed; clearing the
      // thread reference at the end lets startThreads begin a new queue thread.
      try {
        if (!isConnected()) {
          messageQueue_.clear();
        }
        notifyConnectionClosed();
        socketChannel_.close();
      } catch (IOException e) {
        DataLogger.logTrappedMonitoringException(logger_, this, "run", e, "error closing socket streams");
      }
      queueReaderThread_ = null;
    }
  }

  public void sendMessage(Message message) throws IOException {
    // type 3: one-way post
    flushMessage(message, (byte) 3);
  }
  
  /**
   * Synchronized on this so that the queue thread, sendMessage and sendRequest never interleave
   * writes on the channel; it returns the int from the envelope's flushMessage, which sendRequest
   * passes on to readMessage.
   */
  synchronized int flushMessage(Message message, byte type) throws IOException {
    if (logger_.isLoggable(Level.FINER)) {
      DataLogger.logMonitorBuffer(logger_, this, "flushMessage", "processor: " + message.getProcessorName() + " payload(UTF-8): ", message);
    }
    
    return cmxEnvelope_.flushMessage(message, socketChannel_, type);
  }
  
  /*
   * Registers the specified processor with the CMX server.  If the processor specified
   * has already been registered and the negotiated version returned is not -1 this method
   * will have no affect.  
   * 
   * In the case that the server does not support the processors version or the server does
   * not support processors at all the -1 failure value will be returned.
   */
  public int connectToProcessor(Processor processor) {
    if (logger_.isLoggable(Level.FINER)) {
      DataLogger.logAtLevelFiner(logger_, this,
          "connectToProcessor", "ENTRY "
              + Arrays.deepToString(new Object[] {processor}));
    }
    
    // -1 stays the result when the request throws, including a reply timeout.
    int connectedVersion = -1;
    
    Object connectedVersionObject = connectedProcessorVersions_.get(processor.getProcessorName());
    if (connectedVersionObject != null) {
      connectedVersion = ((Integer) connectedVersionObject).intValue();
    }
    
    if (connectedVersion > 0) {
      DataLogger.logMonitorMessage(logger_, this, "connectToProcessor", "Processor already connected");
    }
    else {
      supportedProcessors_.put(processor.getProcessorName(), processor);
      
      try {
        if (logger_.isLoggable(Level.FINE)) {
          DataLogger.logConnectedComponents(logger_, this, "connectToProcessor", "Sending connect to processor request");
        }

        Message reply = sendRequest(coreProcessor_.createConnectToProcessorRequest(processor));
        connectedVersion = coreProcessor_.parseConnectReply(reply);
      }
      catch (Exception e) {
        e.printStackTrace();
        DataLogger.logTrappedMonitoringException(logger_, this, "connectToProcessor", e, null);
      }
      
      // Only positive versions count as connected, so a 0 or -1 parsed from the reply is returned
      // but not stored.
      if (connectedVersion > 0) {
        connectedProcessorVersions_.put(processor.getProcessorName(), new Integer(connectedVersion));         
      }
    }

    if (logger_.isLoggable(Level.FINER)) {
      DataLogger.exit(logger_, this,
          "connectToProcessor", connectedVersion);
    }
    
    return connectedVersion;
  }


  /**
   * A pooled connection with extra users only drops one from the count; e.g. three
   * getSharedConnection calls leave a count of 2, so the third close is the one that shuts the
   * channel. The notify then wakes run so it exits and tells listeners.
   */
  public void close() throws Exception {
    if (logger_.isLoggable(Level.FINEST)) {
      logger_.finest("numSharedConnections pre close = " + numSharedConnections_);
    }
    if (numSharedConnections_ > 0) {
      synchronized(this) {
        numSharedConnections_--;
      }
    }
    else { 
      if (socketChannel_ != null && socketChannel_.isOpen()) {
        socketChannel_.close();
      }
      
      // shake up the queue incase it was processing, this will cause the loop to close the conneciton
      synchronized (messageQueue_) {
        messageQueue_.notify();
      }
    }
  }

  public long getConnectTimestamp() {
    return connectTimestampMillis_;
  }

  public int getNegotiatedProcessorVersion(String processorName) {
    Object version = connectedProcessorVersions_.get(processorName);
    // -1 means the processor was never successfully negotiated.
    if (version == null) {
      return -1;
    }
    return (Integer) version;
  }

  public String getHostAdress() {
    return hostAddress_;
  }
  
  public int getLocalPort() { 
    return localPort_;
  }
  public int getRemotePort() {
    return remotePort_;
  }
}
