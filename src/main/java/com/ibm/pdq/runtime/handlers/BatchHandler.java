package com.ibm.pdq.runtime.handlers;

import com.ibm.pdq.runtime.HeterogeneousBatchKind;

/**
 * <pre>
 * BatchHandler s can be used to handle unrepeatable multiple SQL statements as a
 * batch.
 * 
 * The approach of the BatchHandler is to provide a consistent connection for the
 * multiple statements and allow the user to directly execute multiple statements.
 * Typically the batch will just execute each statement as they would be normally.
 * </pre>
 */
public interface BatchHandler<BATCH> {

    /**
     * Gets called when ready to issue statements against a connection for a
     * heterogeneous batch of commands. Those statements can be executed against
     * the provided connection as they would be in normal java.
     * 
     * @param kind the HeterogeneousBatchKind wrapper to provide the statements and get the
     *        heterogeneous command numbers.
     * @param connection the connection which the statements should be executed
     *        against.
     * @return the BATCH that was returned.
     */
    public BATCH handle(HeterogeneousBatchKind kind, Object connection);
}
