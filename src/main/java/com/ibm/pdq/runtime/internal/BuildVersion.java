package com.ibm.pdq.runtime.internal;

/**
 * <pre>
 * Contains the build-time versioning information for the run-time library.
 * 
 * This interface only contains constants.
 * </pre>
 */
public interface BuildVersion {

    /**
     * Contains the copyright message for the jar.
     */
    public static final String copyrightNotice = "\u00A9 Copyright IBM Corp. 2006, 2013";

    /**
     * Contains the major Version; this corresponds to a major release
     * of Pure Query.
     */
    public static final int majorVersion = 3;

    /**
     * Contains the minor version; this corresponds to a minor version
     * of Pure Query.
     */
    public static final int minorVersion = 300;

    /**
     * Contains the build number.
     */
    public static final int buildNumber = 29;

    /**
     * Contains the full version as a String.
     */
    public static final String version = "3.300.29";

    /**
     * This array contains the different compatible versions of the java
     * runtime.
     */
    public static final String[] compatibleJREVersions = {
            "1.5",
            "1.6"
    };
}
