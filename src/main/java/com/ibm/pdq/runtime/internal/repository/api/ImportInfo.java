package com.ibm.pdq.runtime.internal.repository.api;

import java.util.List;

/**
 * Outcome of an import: messages produced and the number of statements added.
 */
public interface ImportInfo
{
    /**
     * @return list of messages generated during import
     */
    List<String> getMsgs();

    /**
     * Get the number of statements added to the repository when the import is complete.
     * 
     * @return the number of statements added.
     */
    int getNumStatementsAdded();
}
