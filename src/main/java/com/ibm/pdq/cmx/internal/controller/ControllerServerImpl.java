package com.ibm.pdq.cmx.internal.controller;

import com.ibm.pdq.cmx.internal.core.MulticastServer;
import com.ibm.pdq.cmx.internal.core.Processor;
import com.ibm.pdq.cmx.internal.core.ServerImpl;
import com.ibm.pdq.cmx.server.CMXServerException;
import com.ibm.pdq.cmx.server.Controller;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.trace.DataLogger;

import java.util.Arrays;
import java.util.logging.Level;

public class ControllerServerImpl extends ServerImpl implements Controller{

	/** The processor. */
	public final ControllerProcessorAS processor_ = new ControllerProcessorAS(logger__);

	/** The slp service type to use for this application. */
	public static final String SERVICE_TYPE = "service:cmx";

	String slpServiceURL_ = null;
	MulticastServer multicastServer_;
	
	public ControllerServerImpl(int port, boolean isDaemon) {
		super(port,isDaemon, "ControllerServer");
		// processor_ is assigned only after super(...) returns, so it is handed to the superclass
		// here rather than in the super call.
		super.setProcessors(new Processor[]{processor_});
		// Runs after super(...) because the URL is built from the inherited port_.
		initializeMulticastServiceUrl();
	}
	
	/**
	 * Sets the monitor override properties that are returned for every lookup request.
	 *
	 * @param host The server name to use as the override 
	 * when the controller receives a lookup request.
	 * @param port The port to use when communicating with the tools.
	 * @param monitorEnabled whether monitoring should be enabled automatically
	 * @param level the monitoring level
	 * @param interval the summary collection interval
	 * @param supportedKeyTypes the key types supported by this controller
	 */
	public void registerOverrideMonitor(String host, int port, boolean monitorEnabled, int level, int interval, int[] supportedKeyTypes) {
		// The level check avoids building the trace array when FINER is off.
		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "registerOverrideMonitor",
					"ENTRY " + Arrays.deepToString(new Object[]{host, 
							Integer.valueOf(port),
							Boolean.valueOf(monitorEnabled), 
							Integer.valueOf(level),
							Integer.valueOf(interval)}));
		}
		processor_.registerOverrideMonitor(host, port, monitorEnabled, level, interval,supportedKeyTypes);
	}

	/**
	 * Start the server if it is shut down. 
	 *
	 * @throws CMXServerException
	 *             Thrown if the server fails to start.
	 */
	public void start() throws CMXServerException {
		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, this, "start",
					"ENTRY " + Arrays.deepToString(new Object[]{
							Boolean.valueOf(isShutDown_)}));
		}
		// Starting an already running server does nothing, so repeated calls are harmless.
		if(isShutDown_){
			super.start();
		}
	}
	
	/**
	 * Stops the current controller.
	 */
	public void shutdown() {
		if (logger__.isLoggable(Level.FINER)) {
			DataLogger.enter(logger__, this, "shutdown");
		}
		super.shutdown();
		// multicastServer_ is never assigned in this class and may be null, so it is checked
		// before shutting down.
		if(multicastServer_!=null)
			multicastServer_.shutDown();
	}


	/**
	 * Initializes the slp URL.
	 */
	private void initializeMulticastServiceUrl() {
		// For port 8080 this gives the local host address followed by ":8080".
		slpServiceURL_ = Configuration.localHostAddress__ + ":" + port_;	

	}

	/**
	 * Returns whether the multicast service is active.
	 *
	 * @return true, if multicast service is active
	 */
	public boolean isMulticastServiceActive() {
		if(multicastServer_!=null)
			return multicastServer_.isMulticastServiceActive();
		// Reports inactive when no multicast server exists.
		return false;
	}
	
	
}
