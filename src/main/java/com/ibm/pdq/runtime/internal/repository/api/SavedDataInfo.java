package com.ibm.pdq.runtime.internal.repository.api;

/**
 * Contains meta data for saved data
 * 
 * 
 */
public interface SavedDataInfo
{
    /**
     * @return The length of the saved data
     */
    public long getLength();

    /**
     * @return The time that the data was imported
     */
    public long getImportTime();

    /**
     * @return the content type of the saved data
     */
    public SavedDataContentType getContentType();

    /**
     * @return the string value stored for the saved data content type.
     */
    public String getContentTypeAsString();

    /**
     * @return The name of the file from which the data was imported
     */
    public String getSourceFileName();

    /**
     * @return Name and version of the group to which the data is associated
     */
    public String getGroupVersion();

    /**
     * @return The key for selecting this data
     */
    public int getKey();
}
