package com.ibm.pdq.runtime.internal.repository.api;

import java.util.List;
import java.util.Map;

/**
 * Outcome of an analysis run: the statements added, the errors hit, and parse errors grouped under
 * string keys.
 */
public interface AnalysisInfo
{
    /**
     * Get the number of statements added to the repository when analysis is complete.
     * 
     * @return the number of statements added.
     */
    int getNumStatementsAdded();

    /**
     * Get all errors that were encountered while doing the analysis.
     * 
     * @return the errors.
     */
    List<AnalysisError> getErrors();

    /**
     * Get the list of parse errors as a map.
     * 
     * @return the parse errors as a map.
     */
    public Map<String, List<String>> getParseErrors();
}
