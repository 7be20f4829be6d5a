/*
 * Exposes localized message strings, which Eclipse NLS fills from the messages bundle when the
 * class loads.
 */
package com.ibm.datatools.opmintg;

import org.eclipse.osgi.util.NLS;

public class IAManager extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.datatools.opmintg.messages"; //$NON-NLS-1$
	/**
	 * NLS assigns each field the bundle value whose key matches the field name.
	 */
	public static String OPMServicesManager_CantAccessActiveRequests;
	public static String OPMServicesManager_CantAccessActiveRequests_response;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, IAManager.class);
	}

	private IAManager() {
	}
}
