package com.ibm.pdq.cmx.internal;

import com.ibm.pdq.cmx.internal.controller.ControllerAgent;
import com.ibm.pdq.cmx.internal.controller.ControllerAgentImpl;
import com.ibm.pdq.cmx.internal.controller.HttpControllerAgentImpl;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgent;
import com.ibm.pdq.cmx.internal.monitor.MonitorAgentImpl;
import com.ibm.pdq.runtime.internal.proxy.ProxiedJdbcDataSource;
import com.ibm.pdq.runtime.internal.trace.DataLogger;
import com.ibm.pdq.runtime.internal.trace.Log;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Service {
	public static enum ControllerType { OPM, OCM }

	private static final String CLASSNAME = Service.class.getName();
	private static Logger logger__ = Log.getCMXClientLogger();

	//get a controller agent - for registration only
	public static ControllerAgent getControllerAgentForRegistration(String controllerURL) {
		ControllerAgent ca;
		if(getControllerType(controllerURL) == ControllerType.OCM) {
			ca = new HttpControllerAgentImpl(controllerURL, null);
		}else{
			ca = new ControllerAgentImpl(controllerURL);
		}
		return ca;
	}

	public static ControllerType getControllerType(String controllerURL) {
		if(controllerURL != null && (controllerURL.startsWith("http://") || controllerURL.startsWith("https://"))) {
			return ControllerType.OCM;
		}else{
			return ControllerType.OPM;
		}
	}

	public static ControllerAgent getControllerAgent(String controllerURL, boolean isCalledFromValidator) {
		// send Logger trace message entering
		if(logger__.isLoggable(Level.FINER)) {
			DataLogger.logAtLevelFiner(logger__, CLASSNAME, "getControllerAgent", "ENTRY " + Arrays.deepToString(new Object[] { controllerURL, isCalledFromValidator }));
		}
		ControllerAgent ca;
		if(getControllerType(controllerURL) == ControllerType.OCM) {
			// Unlike the registration path, the HTTP agent comes from the getInstance factory
			// rather than a constructor, and the validator flag is passed through.
			ca = HttpControllerAgentImpl.getInstance(controllerURL, null, isCalledFromValidator);
		}else {
			ca = new ControllerAgentImpl(controllerURL, isCalledFromValidator);
		}
		return ca;
	}

	public static MonitorAgent getMonitorAgent(int requestedProtocolVersion, String host, int port, int interval, ProxiedJdbcDataSource proxiedDataSource, String supportedKeyTypes, String clientUserMask, String clientHostnameMask, String clientApplicationNameMask, String clientAccountingInformationMask)
			throws Exception {
		// send Logger trace message entering
		if(logger__.isLoggable(Level.FINER)) {
			logger__.entering(CLASSNAME, "getMonitorAgent");
		}
		// If this constructor throws, the exception propagates to the caller and no exit trace is
		// written.
		MonitorAgent monitorAgent = new MonitorAgentImpl(requestedProtocolVersion, host, port, interval, proxiedDataSource, supportedKeyTypes, clientUserMask, clientHostnameMask, clientApplicationNameMask, clientAccountingInformationMask);
		// send Logger trace message exiting
		if(logger__.isLoggable(Level.FINER)) {
			// The exit trace records the newly built agent as the method's result.
			logger__.exiting(CLASSNAME, "getMonitorAgent", monitorAgent);
		}
		return monitorAgent;
	}

}
