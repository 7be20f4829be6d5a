/*
 * Collects the outcome of a load. The getters return the live collections, not copies, so the
 * loader records errors and parse messages by changing what getErrors and getParseErrors return.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.api.AnalysisError;
import com.ibm.pdq.runtime.internal.repository.api.AnalysisInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a load did: the statements added and the errors of those it could not add.
 */
public class LoaderInfo implements AnalysisInfo
{
    /**
     * Starts at zero and grows by one on each incrementStatementsAdded call.
     */
    private int numStatementsAdded = 0;
    private List<AnalysisError> errors = new ArrayList<AnalysisError>();
    private Map<String, List<String>> parseErrors = new HashMap<String, List<String>>();

    public int getNumStatementsAdded()
    {
        return numStatementsAdded;
    }

    public void incrementStatementsAdded()
    {
        numStatementsAdded++;
    }

    public List<AnalysisError> getErrors()
    {
        return errors;
    }

    public Map<String, List<String>> getParseErrors()
    {
        return parseErrors;
    }
}
