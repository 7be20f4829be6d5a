package com.ibm.pdq.runtime.internal.repository.api;

/**
 * What the repository holds about one piece of incrementally saved data.
 */
public interface IncrementalSavedDataInfo {

    /** @return the key of the saved data */
    int getKey();

    /** @return when the data was last written, in milliseconds */
    long getUpdateTime();

    /** @return the length of the data in bytes */
    long getLength();
}
