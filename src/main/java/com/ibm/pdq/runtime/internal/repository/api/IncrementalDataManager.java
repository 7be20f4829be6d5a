/*
 * Writes, replaces, lists, reads and deletes capture data for a runtime group. add and replace
 * take a group and version and hand back an MDOutputStream that the data is written into.
 */
package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.api.exception.SizeDoesNotMatchException;

import java.io.InputStream;
import java.util.List;

/**
 * Manages the capture data that applications add to a runtime group, one increment at a time.
 */
public interface IncrementalDataManager
{
    public MDOutputStream add(String runtimeGroupId, String version) throws MetadataException;

    /**
     * Reports a problem as a returned exception instead of throwing it.
     */
    public MetadataException canWrite(String runtimeGroupId);

    /**
     * Takes the expected data size along with the key, and may fail with
     * SizeDoesNotMatchException.
     */
    public void delete(int incrementalDataKey, int dataSize) throws MetadataException, SizeDoesNotMatchException;

    public InputStream getContent(int incrementalDataKey) throws MetadataException;

    public List<IncrementalSavedDataInfo> list() throws MetadataException;

    public List<IncrementalSavedDataInfo> list(String runtimeGroupId) throws MetadataException;

    public MDOutputStream replace(String runtimeGroupId, String version, int incrementalDataKey) throws MetadataException;

    public void updateState(int incrementalDataKey, String newState, int dataSize) throws MetadataException;
}
