/*
 * Serves the controller's HTTP traffic and runs two background cleanup tasks. On GET it either
 * purges the registry cache (when an action=clearCache parameter is present) or writes a
 * plain-text banner with product versions. On POST it reads a header-given number of chained
 * binary messages from the request body, sends each to the core processor or the controller
 * processor by processor name, and writes replies to the response stream. The constructor starts a
 * daemon Timer whose two tasks scan the shared registry's last-reference timestamp maps and
 * deregister drivers and data sources idle for at least one interval. After each run, a task
 * reschedules itself if the environment interval has changed.
 */
package com.ibm.pdq.cmx.impl;

import com.ibm.pdq.cmx.Environment;
import com.ibm.pdq.cmx.HttpControllerInterface;
import com.ibm.pdq.cmx.ProductInformation;
import com.ibm.pdq.cmx.internal.core.CoreProcessor;
import com.ibm.pdq.cmx.internal.core.HttpReply;
import com.ibm.pdq.cmx.internal.core.HttpRequest;
import com.ibm.pdq.cmx.internal.core.LogLookupInfo;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.cmx.internal.core.ProcessingException;
import com.ibm.pdq.cmx.internal.core.Processor;
import com.ibm.pdq.runtime.internal.Configuration;
import com.ibm.pdq.runtime.internal.GetSystemPropertyAction;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

class HttpController implements HttpControllerInterface
{
	private Logger logger_;
	/**
	 * Handles messages whose processor name is "CMXCoreProcessor".
	 */
	private CoreProcessor coreProcessor_;
	/**
	 * Handles every other message, and performs the deregistration for both reclaim tasks.
	 */
	private HttpControllerProcessorAS controllerProcessor_;

	// Reclaim tasks
	private Timer timer_ = null;
	/**
	 * The currently scheduled drivers task, or null when none is scheduled. Because a cancelled
	 * TimerTask cannot be scheduled again, a new instance replaces it whenever the interval
	 * changes.
	 */
	private ReclaimInactiveDriversTask reclaimInactiveDriversTask_ = null;
	private ReclaimInactiveDataSourcesTask reclaimInactiveDataSourcesTask_ = null;

	/**
	 * Interval in seconds that the drivers task runs with. It starts at the environment value and
	 * is compared with that value after each run to detect a change; a value of zero or less means
	 * no task is scheduled.
	 */
	private int defaultIntervalToReclaimInactiveDrivers_ = Environment.intervalToReclaimInactiveDrivers__;
	/**
	 * Same role as the drivers interval above, for the data sources task.
	 */
	private int defaultIntervalToReclaimInactiveDataSources_ = Environment.intervalToReclaimInactiveDataSources__;

	/**
	 * Order matters: logger_ and controllerProcessor_ must exist before the tasks are scheduled,
	 * because both tasks use them.
	 */
	HttpController()
	{
		logger_ = Log.getCMXServerLogger();
		coreProcessor_ = new CoreProcessor();
		controllerProcessor_ = new HttpControllerProcessorAS(logger_);

		// At FINER, logs the working directory and the osgi.syspath property; either may be null.
		if (logger_.isLoggable(Level.FINER)) {
				DataLogger.logAtLevelFiner 
				( 	logger_, this, "<init>", "ENTRY " + 
					Arrays.deepToString (new Object[] {
							getSystemProperty("user.dir"), getSystemProperty("osgi.syspath") }));
		 }
		// Daemon timer that runs the reclaim tasks
		timer_ = new Timer(DataLogger.getShortName(this), true);

		// Create and schedule the reclaim inactive drivers and data sources tasks
		initializeReclaimInactiveDriversTask();
		initializeReclaimInactiveDataSourcesTask();
	}

	/**
	 * Reads the property inside doPrivileged, so under a security manager only this code's
	 * permissions are checked. Returns null when the property is not set, or when access is
	 * denied; a denial is logged and not rethrown.
	 */
	private String getSystemProperty(String systemPropertyKey) {

		// It is valid for the systemPropertyKey to not exist and the request to return a null.

		String propertyVal = null;

		try {
				propertyVal =  AccessController.doPrivileged (
										new GetSystemPropertyAction(systemPropertyKey));
		} catch (AccessControlException e) {
				DataLogger.logThrowable (logger_, e);
				propertyVal =  null;
		}
		return propertyVal;

	}

	/**
	 * Runs at the configured interval and deregisters every driver whose last
	 * reference is at least one interval old.
	 */
	private class ReclaimInactiveDriversTask extends TimerTask implements Runnable
	{
		/**
		 * Holds the registry's monitor for the whole scan, so other code that synchronizes on the
		 * registry cannot change the map mid-iteration. The live iterator is passed along with the
		 * key to deregisterDriver. If the registry is null, the scan is skipped but the interval
		 * check still runs.
		 */
		public void run()
		{
		    if ( logger_.isLoggable(Level.FINER)) {
				DataLogger.enter (logger_, this, "run");
			}

			if (Environment.getRegistry() != null) {

				synchronized (Environment.getRegistry()) {

					long currentTimeInMs = System.currentTimeMillis();

					for (Iterator<Map.Entry<String, Long>> iter = Environment.getRegistry().timeOfDriverIdReferenceMap_
							.entrySet().iterator(); iter.hasNext();) 
					{
						Map.Entry<String, Long> mapEntry = iter.next();

						// Worked example: with an interval of 300 s the threshold is 300000 ms. An
						// entry last referenced 300000 ms ago is reclaimed; one referenced 299999
						// ms ago is kept until the next run.
						if ((currentTimeInMs - mapEntry.getValue().longValue()) >= (defaultIntervalToReclaimInactiveDrivers_ * 1000)) {

							controllerProcessor_.deregisterDriver(mapEntry.getKey(), iter);
						}
					}
				}
			}
			// Picks up any change to the environment interval after the scan. If the new value is
			// positive and different, this task is cancelled and a fresh one is scheduled, so the
			// new interval takes effect from the next run. An unchanged or non-positive value
			// leaves the schedule as it is.
			setReclaimInactiveDriversInterval(Environment.intervalToReclaimInactiveDrivers__);
		}
	}

	/**
	 * Runs at the configured interval and deregisters every data source whose
	 * last reference is at least one interval old.
	 */
	private class ReclaimInactiveDataSourcesTask extends TimerTask implements Runnable
	{
		/**
		 * Same scan as the drivers task, over timeOfDataSourceIdReferenceMap_ and its own
		 * interval, deregistering through deregisterDataSource.
		 */
		public void run()
		{
		    if ( logger_.isLoggable(Level.FINER)) {
				DataLogger.enter (logger_, this, "run");
			}

			if (Environment.getRegistry() != null) {

				synchronized (Environment.getRegistry()) {

					long currentTimeInMs = System.currentTimeMillis();

					for (Iterator<Map.Entry<String, Long>> iter = Environment.getRegistry().timeOfDataSourceIdReferenceMap_
							.entrySet().iterator(); iter.hasNext();) 
					{
						Map.Entry<String, Long> mapEntry = iter.next();

						if ((currentTimeInMs - mapEntry.getValue().longValue()) >= (defaultIntervalToReclaimInactiveDataSources_ * 1000)) {

							controllerProcessor_.deregisterDataSource(mapEntry.getKey(), iter);
						}
					}

				}
			}
		  	// Reschedules with the environment's current data source interval when it changed, as
		  	// in the drivers task.
		  	setReclaimInactiveDataSourcesInterval(Environment.intervalToReclaimInactiveDataSources__);
		}
	}
	
	/**
	 * Reschedules the reclaim inactive drivers task when a positive interval
	 * different from the current one is given.
	 * 
	 * @param newInterval
	 *            - new interval in seconds at which the task should execute.
	 */
	private void setReclaimInactiveDriversInterval(int newInterval)
	{
		// Example: current 60, new 120 cancels the old task, stores 120 and schedules a new task
		// whose first run is 120000 ms later. A new value of 0 or less is ignored, so this path
		// can never turn the task off.
		if (newInterval > 0 && newInterval != defaultIntervalToReclaimInactiveDrivers_) {

			// If the old interval was non-zero, then task must have
			// previously been scheduled. Hence cancel that before
			// rescheduling with a new interval
			if (defaultIntervalToReclaimInactiveDrivers_ > 0 && reclaimInactiveDriversTask_ != null) {
				// Nulling the field is required because initializeReclaimInactiveDriversTask only
				// schedules when the field is null.
				reclaimInactiveDriversTask_.cancel();
				reclaimInactiveDriversTask_ = null;
			}

			defaultIntervalToReclaimInactiveDrivers_ = newInterval;
			if (logger_.isLoggable(Level.FINE)) {
				DataLogger.logConnectedComponents(logger_, this, "setReclaimInactiveDriversInterval", "Setting new lookup interval: " + newInterval);
			}
			initializeReclaimInactiveDriversTask();
		}
	}

	/**
	 * Reschedules the reclaim inactive data sources task when a positive
	 * interval different from the current one is given.
	 * 
	 * @param newInterval
	 *            - new interval in seconds at which the task should execute.
	 */
	private void setReclaimInactiveDataSourcesInterval(int newInterval)
	{
		// Mirrors the drivers rescheduling: a positive, different interval cancels the old data
		// sources task and schedules a new one.
		if (newInterval > 0 && newInterval != defaultIntervalToReclaimInactiveDataSources_) {

			// If the old interval was non-zero, then task must have
			// previously been scheduled. Hence cancel that before
			// rescheduling with a new interval
			if (defaultIntervalToReclaimInactiveDataSources_ > 0 && reclaimInactiveDataSourcesTask_ != null) {
				reclaimInactiveDataSourcesTask_.cancel();
				// Must be null so that initializeReclaimInactiveDataSourcesTask will create and
				// schedule a replacement.
				reclaimInactiveDataSourcesTask_ = null;
			}

			defaultIntervalToReclaimInactiveDataSources_ = newInterval;
			if (logger_.isLoggable(Level.FINE)) {
				DataLogger.logConnectedComponents(logger_, this, "setReclaimInactiveDataSourcesInterval", "Setting new lookup interval: " + newInterval);
			}
			initializeReclaimInactiveDataSourcesTask();
		}
	}

	/**
	 * Construct and schedule the reclaim inactive drivers task if it does not exist.
	 */
	private void initializeReclaimInactiveDriversTask()
	{
		// Create and schedule the reclaim inactive drivers task
		if (reclaimInactiveDriversTask_ == null && defaultIntervalToReclaimInactiveDrivers_ > 0) {
			reclaimInactiveDriversTask_ = new ReclaimInactiveDriversTask();
			// Delay and period are both the interval in milliseconds, so the first scan happens
			// one full interval after scheduling. Timer.schedule with a period repeats with fixed
			// delay between runs.
			timer_.schedule(reclaimInactiveDriversTask_, defaultIntervalToReclaimInactiveDrivers_ * 1000, defaultIntervalToReclaimInactiveDrivers_ * 1000);
		}
	}

	/**
	 * Construct and schedule the reclaim inactive data sources task if it does not exist.
	 */
	private void initializeReclaimInactiveDataSourcesTask()
	{
		// Create and schedule the reclaim inactive data sources task
		if (reclaimInactiveDataSourcesTask_ == null && defaultIntervalToReclaimInactiveDataSources_ > 0) {
			reclaimInactiveDataSourcesTask_ = new ReclaimInactiveDataSourcesTask();
			// First run after one interval, then repeated every interval with fixed delay,
			// matching the drivers task.
			timer_.schedule(reclaimInactiveDataSourcesTask_, defaultIntervalToReclaimInactiveDataSources_ * 1000, defaultIntervalToReclaimInactiveDataSources_ * 1000);
		}
	}

    /**
     * Dumps request metadata, headers and attributes to standard output, and parameters for GET
     * only. On a POST, reading parameters can consume a form-encoded body.
     */
    private    void    displayHttpRequestProperties (HttpServletRequest request) {

        System.out.println("========================================");
        System.out.println("Request AuthType: " + request.getAuthType());
        System.out.println("Request CharacterEncoding: " + request.getCharacterEncoding());
        System.out.println("Request ContentLength: " + request.getContentLength());
        System.out.println("Request ContentType: " + request.getContentType());
        System.out.println("Request ContextPath: " + request.getContextPath());
        System.out.println("Request Header Names: ");
        Enumeration e = request.getHeaderNames();
        while (e.hasMoreElements()) {
        	String name = (String)e.nextElement();
            System.out.println(name + ": " + request.getHeader(name));
        }
        System.out.println("Request LocalAddr: " + request.getLocalAddr());
        System.out.println("Request LocalName: " + request.getLocalName());
        System.out.println("Request LocalPort: " + request.getLocalPort());
        System.out.println("Request Method: " + request.getMethod());
        System.out.println("Request PathInfo: " + request.getPathInfo());
        System.out.println("Request Protocol: " + request.getProtocol());
        System.out.println("Request QueryString: " + request.getQueryString());
        System.out.println("Request RemoteAddr: " + request.getRemoteAddr());
        System.out.println("Request RemoteHost: " + request.getRemoteHost());
        System.out.println("Request RemotePort: " + request.getRemotePort());
        System.out.println("Request RemoteUser: " + request.getRemoteUser());
        System.out.println("Request RequestedSessionId: " + request.getRequestedSessionId());
        System.out.println("Request RequestURI: " + request.getRequestURI());
        System.out.println("Request Scheme: " + request.getScheme());
        System.out.println("Request ServerName: " + request.getServerName());
        System.out.println("Request ServerPort: " + request.getServerPort());
        System.out.println("Request ServletPath: " + request.getServletPath());
        // getSession(false) prints null rather than creating a session.
        System.out.println("Request Session: " + request.getSession(false));
        System.out.println("Request Attribute Names: ");
        e = request.getAttributeNames();
        while (e.hasMoreElements()) {
        	String name = (String)e.nextElement();
            System.out.println(name + ": " + request.getAttribute(name));
        }
        if (request.getMethod().equals("GET")) {
            System.out.println("Request Parameter Names: ");
            e = request.getParameterNames();
            while (e.hasMoreElements()) {
            	String name = (String)e.nextElement();
                System.out.println(name + ": " + request.getParameter(name));
            }
        }
        System.out.println("========================================");
    }

	/**
	 * Any query parameter selects the action path, and no parameters selects the banner.
	 * Parameters without action=clearCache write nothing, leaving the container's default
	 * response.
	 */
	public void processDoGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try {
			Map parameterMap = null;
			ProductInformation.Server serverProductInformation = Environment.getServerProductInformation();

			parameterMap = request.getParameterMap();

			if (parameterMap != null && parameterMap.size() != 0) {

				if (parameterMap != null) {
                    String[] actions = (String[]) parameterMap.get("action");

                    // action may carry several values; the purge runs if any of them equals
                    // "clearCache".
                    if (actions != null && Arrays.asList(actions).contains("clearCache")) {
						Registry queryServiceRegistry = Environment.getRegistry();

					    if (logger_.isLoggable(Level.FINE)) {
						    DataLogger.logConnectedComponents(logger_, this, "processDoGet", "clearCache called, registry = " + queryServiceRegistry);
					    }

					    if (queryServiceRegistry != null) {
						    queryServiceRegistry.purgeCache();
					    }
					    else {
						    // A missing registry is reported as status 500 with an empty body. A
						    // successful purge leaves the default status.
						    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					    }
				    }
				}
			}
			else {

		        // The banner lists each available version string on its own line; absent product
		        // information is skipped silently.
		        response.setContentType("text/plain");
		        PrintWriter pw = response.getWriter();

		        pw.write ("CMX Controller\n");

		        if (serverProductInformation != null) {

		            ProductInformation.CMX cmxServerProductInformation = serverProductInformation.getCMXServerProductInformation();
		            if (cmxServerProductInformation != null) {
		                pw.write (cmxServerProductInformation.getFullVersionString() + "\n");
		            }

		            ProductInformation.OCM ocmServerProductInformation = serverProductInformation.getOCMServerProductInformation();
		            if (ocmServerProductInformation != null) {
			            pw.write (ocmServerProductInformation.getFullVersionString() + "\n");
		            }

		        }
			}
		}
		finally {
			// Runs even if writing fails, invalidating an existing session without creating a new
			// one.
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.invalidate();
			}
		}
	}

	@Override
	public void processDoPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		ServletInputStream inputStream = null;
		ServletOutputStream outputStream = null;
		HttpReply httpReply = null;
		HttpRequest httpRequest = null;
		Message message = null;
		// Stays -1 if reading the header fails. getIntHeader also returns -1 when the header is
		// absent, in which case the loop below does nothing.
		int nRequests = -1;
		// collect log lookup info here; call invoke after all
		// chained requests have been processed
		LogLookupInfo logLookupInfo = new LogLookupInfo();
		try {
			Processor messageHandler = null;

			inputStream = request.getInputStream();
			outputStream = response.getOutputStream();

			// check for chained requests
			nRequests = request.getIntHeader("CMX-Num-Chained-Requests");
			// Each iteration parses one message from the same input stream in sequence. A
			// non-integer header value makes getIntHeader throw NumberFormatException, which is
			// handled by the catch below.
			for (int i = 0; i < nRequests; i++){
				// read request
				httpReply = new HttpReply(inputStream);
				message = httpReply.parseReply();
				httpRequest = new HttpRequest(outputStream);

				if (logger_.isLoggable(Level.FINEST)) {
					DataLogger.logMonitorBuffer(logger_, this, "processDoPost", "Message received, payload(UTF-8): ", message);
				}

				// Reset for each message: the name "CMXCoreProcessor" selects the core processor,
				// and any other name selects the controller processor.
				messageHandler = null;

				// find the target instance for the message
				if (message.getProcessorName().equals("CMXCoreProcessor")) {
					messageHandler = coreProcessor_;
				}
				else {
					messageHandler = controllerProcessor_;
				}

				// no message handler found
				if (messageHandler == null) {
					throw new ProcessingException ("processor not found: " + message.getProcessorName());
				}

				// RPC Request, send a reply
				if (httpReply.getType() == 1) {
					// Type 1 expects a reply. The handler's reply, or an empty-payload message
					// under the same processor name when it returns null, is written with type
					// byte 2. This way every type-1 message gets exactly one reply frame.
					Message reply = messageHandler.processRequest(message, request, response, logLookupInfo);
		
					if (reply == null) {
						reply = new Message(message.getProcessorName(), ByteBuffer.allocate(0));
					}

					httpRequest.flushMessage(reply, (byte) 2);

					if (logger_.isLoggable(Level.FINEST)) {
						DataLogger.logMonitorBuffer(logger_, this, "processDoPost", "Message sent, payload(UTF-8): ", reply);
					}
				}
				else if (httpReply.getType() == 3) { // no response message
					// Type 3 is handled without writing anything back. Any other type value is
					// neither processed nor answered.
					messageHandler.processMessage(message, request);
				}
			}//end for
			
			// process any log lookups
			if (messageHandler != null) {
				// Log lookups collected across all chained messages run once, through the handler
				// chosen for the last message. They are skipped when no message was processed.
				messageHandler.invokeLogLookup (logLookupInfo);
			}// end if
			
		} catch (Exception e) {

        	StringBuilder sb = new StringBuilder();
            StringWriter sw = new StringWriter();
            // The error summary records the client's address, its X-Forwarded-For and
            // CMX-Client-Version headers, the server address and version, and the OCM version.
            ProductInformation.OCM ocmProductInformation = Environment.getServerProductInformation().getOCMServerProductInformation();

            e.printStackTrace(new PrintWriter(sw));
            
            sb.append("CMX Server processing error: " + e.getMessage());
            sb.append (". CMX Client [" + ((request != null) ? request.getRemoteAddr() : null) + "]" +
                    	"[" + ((request != null) ? request.getHeader("X-Forwarded-For") : null) + "]" +
                    	"[" + ((request != null) ? request.getHeader("CMX-Client-Version") : null) + "]," + 
                    	" CMX Server [" + Configuration.localHostAddress__ + "][" + "3.300.29" + "],");

            sb.append (" OCM Product Information: " + ((ocmProductInformation != null) ? ocmProductInformation.getFullVersionString() : null));

            DataLogger.logTrappedException (logger_, this, "processDoPost", e, sb.toString());

			// An error reply (code -1, summary plus stack trace) is sent only when a reply writer
			// exists and the last parsed message was type 1. Otherwise the client gets no error
			// frame.
			if (httpReply != null && httpRequest != null && httpReply.getType() == 1) {
				Message reply = CoreProcessor.createErrorReply(sb.toString() + "\n" + sw.toString(), -1);
				httpRequest.flushMessage(reply, (byte) 2);
			}

	        // Also written to standard error, in addition to the trace log.
	        System.err.println(sb.toString() + "\n" + sw.toString());
		}
		finally {
			// Both streams are closed and any session is invalidated, on success and on failure
			// alike.
			if (inputStream != null) {
				inputStream.close();
			}

			if (outputStream != null) {
				outputStream.close();
			}

			if (request != null) {
				HttpSession session = request.getSession(false);
				if (session != null) {
					session.invalidate();
				}
			}
		}
	}


}
