package com.ibm.pdq.runtime.internal.repository.api;

import java.io.InputStream;

/**
 * The content of a saved data member, with what the repository holds about it.
 */
public class SavedData
{
    private InputStream contentStream;
    private SavedDataInfo savedDataInfo;

    /**
     * Keeps the stream as given without reading it. This class never closes it, so closing is left
     * to whoever reads the content.
     */
    public SavedData(InputStream contentStream, SavedDataInfo savedDataInfo)
    {
        this.contentStream = contentStream;
        this.savedDataInfo = savedDataInfo;
    }

    public InputStream getContentStream()
    {
        return contentStream;
    }

    public SavedDataInfo getSavedDataInfo()
    {
        return savedDataInfo;
    }
}
