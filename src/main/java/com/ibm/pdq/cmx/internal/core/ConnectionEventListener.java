/*
 * Keeps a connection pool in step with connection state: on CLOSED it removes the connection's url
 * from the pool under the pool's lock, then unregisters itself from that connection.
 */
package com.ibm.pdq.cmx.internal.core;

import java.util.HashMap;

class ConnectionEventListener implements CMXConnectionEventListener {
  
  HashMap<String,CMXConnection> pool_;
  
  ConnectionEventListener(HashMap<String,CMXConnection> pool) {
    pool_ = pool;
  }

  public void processEvent(int eventType, CMXConnection connection) {
    if (eventType == CMXConnectionEventListener.CLOSED) {
      synchronized(pool_) {
        pool_.remove(connection.getUrl());
      }
      connection.removeConnectionEventListner(this);
    }
  }
}
