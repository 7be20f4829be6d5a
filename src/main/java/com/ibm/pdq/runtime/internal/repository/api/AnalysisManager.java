package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

/**
 * Analyzes the capture data of a runtime group version into the repository's statement tables.
 */
public interface AnalysisManager
{
    /**
     * Works on one runtime group version at a time; removeAnalysisData takes the same pair.
     */
    public AnalysisInfo analyzeRuntimeGroup(String runtimeGroupId, String version) throws MetadataException;

    public boolean isAnalysisAvailable() throws MetadataException;

    public void removeAnalysisData(String runtimeGroupId, String version) throws MetadataException;
}
