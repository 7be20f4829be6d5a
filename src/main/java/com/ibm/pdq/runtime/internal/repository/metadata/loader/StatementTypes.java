/*
 * Fixed statement-type strings, such as the OTHER value RuntimeGroupMetadataLoader reports for
 * statements it does not parse.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader;

/**
 * This is to identify the statement types
 * 
 *
 */
public interface StatementTypes 
{
    public final String Select = "SELECT";
    public final String Insert = "INSERT";
    public final String Update = "UPDATE";
    public final String Delete = "DELETE";
    public final String Merge = "MERGE";
    public final String Call = "CALL";
    public final String Other = "OTHER";
}
