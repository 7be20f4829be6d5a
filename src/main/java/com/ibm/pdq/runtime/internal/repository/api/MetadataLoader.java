/*
 * Stores a stream with its source file name and content type: load returns an int key, and replace
 * overwrites the data held under such a key.
 */
package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

import java.io.InputStream;

/**
 * Loads saved data into a repository.
 */
public interface MetadataLoader
{
    public int load(InputStream stream, String sourceFileName, SavedDataContentType dataType) throws MetadataException;

    public void replace(int metadataSrcKey, InputStream stream, String sourceFileName, SavedDataContentType dataType) throws MetadataException;
}
