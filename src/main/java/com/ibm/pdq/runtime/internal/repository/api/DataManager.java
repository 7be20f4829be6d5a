/*
 * Lists, reads and deletes saved data by its integer key, and hands out MetadataLoader instances
 * for adding more: either unscoped, or tied to a project name, or tied to an application name and
 * version.
 */
package com.ibm.pdq.runtime.internal.repository.api;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

import java.io.InputStream;
import java.util.List;

/**
 * Manages the data saved in a repository outside runtime groups.
 */
public interface DataManager
{
    public void delete(int savedDataInfoKey) throws MetadataException;

    public InputStream getContent(int savedDataInfoKey) throws MetadataException;

    public MetadataLoader getLoader() throws MetadataException;

    public MetadataLoader getLoader(String projectName) throws MetadataException;

    public MetadataLoader getLoader(String appName, String appVersion) throws MetadataException;

    public List<SavedDataInfo> list() throws MetadataException;

    public List<SavedDataInfo> listNonGrouped() throws MetadataException;
}
