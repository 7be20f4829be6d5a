/*
 * Handles events from a shared monitor connection for one MonitorAgentImpl: event type 0 means the
 * connection closed, and the agent's sendConnectionData_ flag is then set so connection data is
 * sent again. The agent is held only weakly, so registering this listener never keeps it alive;
 * once the agent has been collected, the next event removes the listener from the connection.
 */
package com.ibm.pdq.cmx.internal.monitor;

import com.ibm.pdq.cmx.internal.core.CMXConnection;
import com.ibm.pdq.cmx.internal.core.CMXConnectionEventListener;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

class ConnectionClosedEventListener implements CMXConnectionEventListener
{
  WeakReference<MonitorAgentImpl> weakReferenceMonitorAgent_;
  
  private Logger logger_ = Log.getCMXClientLogger();
  
  ConnectionClosedEventListener(MonitorAgentImpl ma)
  {
    weakReferenceMonitorAgent_ = new WeakReference<MonitorAgentImpl>(ma);
  }
  
  public void processEvent(final int eventType, final CMXConnection con)
  {
    // Read once so the null check and the flag write below act on the same object; a second get()
    // could return null after a collection.
    MonitorAgentImpl ma = weakReferenceMonitorAgent_.get();
    if (logger_.isLoggable(Level.FINER)) {DataLogger.logMonitorMessage(logger_, this, "processEvent", "ENTER " + DataLogger.getShortName(ma));}
    if (ma == null)
    {
      // monitor agent has been garbage collected so remove this
      // listener from the connection as we no longer need called.
      con.removeConnectionEventListner(this);
    }
    else
    {
      // event type 0: the connection was closed
      if (eventType == 0)
      {
        ma.sendConnectionData_ = true;
        if (logger_.isLoggable(Level.FINER)) {DataLogger.logMonitorMessage(logger_, this, "processEvent", "setting flag to resend connection data");}
      }
    }
    if (logger_.isLoggable(Level.FINER)) {DataLogger.logMonitorMessage(logger_, this, "processEvent", "EXIT " + DataLogger.getShortName(ma));}
    return;
  }

}
