package com.ibm.pdq.runtime.internal.repository.metadata.loader;

/**
 * This is to identify the sources of statements
 * 
 *
 */
public interface Sources 
{
    /**
     * Names the origin recorded for each statement.
     */
    public final String ProfilerMetadataSource = "ClientOptimizer";
    public final String PureQuerySourceKey = "pureQueryAPI";
    public final String AnalysisSourceKey = "Analysis";
}
