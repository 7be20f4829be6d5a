package com.ibm.pdq.tools.internal;

public interface BuildVersion {

	public static final int majorVersion = 2;
	public static final int minorVersion = 1;
	public static final int buildNumber = 62 ; 
	
	public static final String copyrightNotice = "\u00A9 Copyright Sample Vendor 2006, 2007";
	public static final String[] compatibleJREVersions = { "1.5", "1.6" };

	/**
	 * With the current constants, this concatenation gives "2.1.62".
	 */
	public static final String version =
		"2." + minorVersion + "." + buildNumber;
}
