/*
 * Creates CMX connections and keeps a static pool of shared client connections keyed by resolved
 * address and port. getSharedConnection reuses a pooled connection that is still connected and
 * adds one to its shared count. Otherwise it opens a new connection, registers the single pool
 * listener on it and stores it. The pool map is the lock for every lookup and change, and the
 * listener drops an entry when its connection reports CLOSED.
 */
package com.ibm.pdq.cmx.internal.core;

import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CMXConnectionFactory {
  private static HashMap<String, CMXConnection> sharedPool_ = new HashMap<String, CMXConnection>();
  /**
   * One listener serves every pooled connection, and it locks sharedPool_ just as
   * getSharedConnection does.
   */
  private static ConnectionEventListener sharedPoolEventListner = new ConnectionEventListener(sharedPool_);
  private static Logger clientLogger__ = Log.getCMXClientLogger();
  
  /**
   * Wraps an existing channel with the given logger; the channel is neither connected here nor
   * added to the pool.
   */
  public static CMXConnection getConnection(SocketChannel socketChannel, 
      Processor[] supportedProcessors, Logger logger_) {
    return new ConnectionImpl(socketChannel, supportedProcessors,logger_);
  }

  public static CMXConnection getConnection(InetSocketAddress addr, Processor[] supportedProcessors)
      throws IOException {
    if (clientLogger__.isLoggable(Level.FINER)) {
      DataLogger.logAtLevelFiner(clientLogger__, CMXConnection.class,
          "getConnection", "ENTRY " + Arrays.deepToString(new Object[] {addr, supportedProcessors}));
    }
    
    ConnectionImpl connection = new ConnectionImpl(addr, supportedProcessors);
    
    if (clientLogger__.isLoggable(Level.FINER)) {
      DataLogger.exit(clientLogger__, CMXConnection.class, "getConnection", connection);
    }
    
    return connection;
  }
  
  public static CMXConnection getSharedConnection(String hostname, int port) throws Exception {
    InetSocketAddress addr = new InetSocketAddress(hostname, port);
    
    InetAddress resolvedAddress = addr.getAddress();
    if (resolvedAddress == null) {
      throw new Exception("cannot resolve hostname: " + hostname);
    }
    
    String key = resolvedAddress.getHostAddress() + ":" + addr.getPort();
    
    synchronized(sharedPool_) {
      if (sharedPool_.containsKey(key)) {
        CMXConnection connection = (CMXConnection) sharedPool_.get(key);
        if (connection.isConnected()) {
          connection.incrementSharedCount();
          return connection;
        }
      }
      
      // A pooled entry that is no longer connected falls through to here and is replaced; the new
      // connection starts with no processors and a shared count of zero.
      CMXConnection connection = getConnection(addr,null);
      connection.addConnectionEventListner(sharedPoolEventListner);
      sharedPool_.put(key, connection);
      
      return connection;
    }
  }
  



}
