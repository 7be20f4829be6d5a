package com.ibm.pdq.cmx.internal.monitor;

import com.ibm.pdq.cmx.internal.core.CMXConnection;
import com.ibm.pdq.cmx.internal.core.JSONHelper;
import com.ibm.pdq.cmx.internal.core.LogLookupInfo;
import com.ibm.pdq.cmx.internal.core.Message;
import com.ibm.pdq.cmx.internal.core.ProcessingException;
import com.ibm.pdq.cmx.internal.core.Processor;
import com.ibm.pdq.cmx.internal.json4j.JSONArray;
import com.ibm.pdq.cmx.server.DatabaseNotRegisteredException;
import com.ibm.pdq.cmx.server.EventHandler;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handle incoming monitor messages and deliver parsed data back to adaptive
 * sampling.
 * 
 */
public class MonitorProcessorAS implements Processor {

	public int minClientLevel_ = 1;
	/**
	 * Initialised from getVersion(), so a processor that skips the constructor caps clients at 9;
	 * the constructor below replaces both bounds.
	 */
	public int maxClientLevel_ = getVersion();

	/**
	 * constructor
	 * 
	 * @param minLevel minimum level for this processor
	 * @param maxLevel maximum level for this processor
	 */
	MonitorProcessorAS(int minLevel, int maxLevel) {
		minClientLevel_ = minLevel;
		maxClientLevel_ = maxLevel;
	}

	private static Logger logger__ = Log.getCMXServerLogger();

	public void processAsynchronousMessage(Message message, CMXConnection cmxConnection)
			throws Exception {
		try {

			int dispatchToken = -1;
			// we process a single message to decode and return back to AS
			// it is JSON Array which contains array of array of objects
			JSONArray jsonArray = JSONHelper.convertJSONByteBuffer(message);
			// Element 0 is the command name; only "peri" is accepted, anything else fails before
			// the connection or handler is touched.
			String command = jsonArray.get(0).toString();
			if (!command.equals("peri")) {
				throw new Exception("message not supported");
			}

			String clientProcessId = cmxConnection.getUID();
			String clientHost = cmxConnection.getUrl();
			JSONArray statisticsData = null;

			// Messages arriving before register() is called are decoded only as far as the command
			// check and then silently dropped.
			if (this.eventHandler_ == null)
				return;

			// Version 4 and later put a dispatch token at index 1 and move the statistics to index
			// 2; older peers send statistics at index 1 with no token.
			int subscriberVersion = cmxConnection.getNegotiatedProcessorVersion("Monitor");
			if (subscriberVersion >= 4) // new signature
			{
				// Cast through Number because the JSON parser may hand back a Long or an Integer
				// for the same digits.
				dispatchToken = ((Number) jsonArray.get(1)).intValue();
				statisticsData = (JSONArray) jsonArray.get(2);
			} else {
				statisticsData = (JSONArray) jsonArray.get(1);
			}
			Object[] objectArray = this.convertJSONtoObjectArray(statisticsData);
			try {
				if (subscriberVersion >= 4) {
					this.eventHandler_.handleEvent(dispatchToken, clientProcessId, clientHost,
							subscriberVersion, objectArray);
				} else {
					// Older peers get the handler overload without a token, so dispatchToken stays
					// -1 and is never passed on.
					this.eventHandler_.handleEvent(clientProcessId, clientHost, subscriberVersion,
							objectArray);
				}
			} catch (DatabaseNotRegisteredException unregistered) {
				// If the database has been deregistered, close the connection
				if (logger__.isLoggable(Level.FINEST)) {
					DataLogger.logTrappedMonitoringException(logger__, this,
							"processAsynchronousMessage", unregistered, "closing connection: "
									+ cmxConnection);
				}
				// A failed close is only traced; the message still counts as handled and nothing
				// is rethrown.
				try {
					cmxConnection.close();
				} catch (Throwable connectionCloseErr) {
					if (logger__.isLoggable(Level.FINEST)) {
						DataLogger.logTrappedMonitoringException(logger__, this,
								"processAsynchronousMessage", connectionCloseErr,
								"error closing connection: " + cmxConnection);
					}
				}

			}
			return;
		} catch (Exception e) {
			if (logger__.isLoggable(Level.FINER))
				logger__.throwing(DataLogger.getShortName(this), "processAsynchronousMessage", e);
			// Every failure, including the unsupported-command case, is rethrown wrapped once more
			// in a plain Exception.
			throw new Exception(e);
		}
	}

	EventHandler eventHandler_ = null;

	/**
	 * Register the event handler with the object
	 * 
	 * @param eventHandler the event handler to register
	 */
	public void register(EventHandler eventHandler) {
		this.eventHandler_ = eventHandler;
	}

	/**
	 * Return version of this Processor
	 * 
	 * @return version of the processor
	 */
	public int getVersion() {
		return 9;
	}

	/**
	 * Return the name of the processor which is "Monitor"
	 * 
	 * @return "Monitor"
	 */
	public String getProcessorName() {
		return "Monitor";
	}

	/**
	 * Process the message which is routed to this processor
	 * 
	 * @param message Message to processed
	 * @param cmxConnection the connection the message arrived on
	 * @return message to return to peer, streaming messages return null
	 * @throws ProcessingException exception while processing the stream request
	 */
	public Message processRequest(Message message, CMXConnection cmxConnection)
			throws ProcessingException {
		// This processor only streams; request/response traffic always gets null back.
		return null;
	}

	/**
	 * Common method used to to create object array from JSON structure.
	 * 
	 * @param json JSON to convert to object array
	 * @return Objects representing converted JSON
	 */
	private Object[] convertJSONtoObjectArray(JSONArray json) {
		// Nested arrays become nested Object[] at any depth, for example [1,[2,3]] becomes {1,
		// {2,3}}; other elements pass through unchanged.
		Object[] objectArray = new Object[json.size()];
		for (int i = 0; i < json.size(); i++) {
			Object obj = json.get(i);
			if ((obj) instanceof JSONArray) {
				obj = this.convertJSONtoObjectArray((JSONArray) obj);
			}
			objectArray[i] = obj;
		}
		return objectArray;
	}

	public int getNegotiatedVersion(int requestedVersion) {
		// The result is the lowest of the requested level, the configured maximum and 9, for
		// example a request of 12 with a maximum of 7 gives 7. Below minClientLevel_ the result is
		// -1, meaning rejection.
		int negotiatedVersion = Math.min(requestedVersion, Math.min(maxClientLevel_, getVersion()));

		// it does not meet minimum - so we reject it
		if (negotiatedVersion < minClientLevel_)
			return -1;

		return negotiatedVersion;

	}

	// ------------------------------------------------------------------------
	// NOTE: This class does NOT support request message processing.
	// The methods below should never be called, but none the less, we provide
	// default implementations which do nothing in case they are.
	// ------------------------------------------------------------------------

	public Message processRequest(Message msg, HttpServletRequest req, HttpServletResponse resp,
			LogLookupInfo info) throws Exception {
		return null;
	}

	public void invokeLogLookup(LogLookupInfo info) {

	}

	public void processMessage(Message msg, HttpServletRequest req) throws Exception {

	}
}
