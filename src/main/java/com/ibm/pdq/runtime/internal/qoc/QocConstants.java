package com.ibm.pdq.runtime.internal.qoc;

/**
 * This class contains constants specific to QOC.
 */
public class QocConstants
{
    /* Column name for the Java object passed in. */
    public static final String COL_THIS = "THIS";
}
