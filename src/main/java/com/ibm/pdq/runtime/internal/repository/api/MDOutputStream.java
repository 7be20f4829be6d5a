package com.ibm.pdq.runtime.internal.repository.api;

import java.io.OutputStream;

/**
 * A stream that writes a piece of incrementally saved data into the repository.
 */
public abstract class MDOutputStream extends OutputStream {

    /**
     * @return what the repository holds about the data written, once the stream is closed
     */
    public abstract IncrementalSavedDataInfo getDataInfo();
}
