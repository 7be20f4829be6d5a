package com.ibm.pdq.runtime.internal.repository.util;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.resources.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Data read from a stream and zipped as the one entry of a zip, the form in which the repository
 * keeps saved data, with the length of the data before zipping.
 */
public class ZippedByteArray
{
    private byte[] data;
    private int originalDataLength;

    private ZippedByteArray(byte[] data, int originalDataLength)
    {
        this.data = data;
        this.originalDataLength = originalDataLength;
    }

    /**
     * Reads the stream to its end; the stream stays open.
     */
    public static ZippedByteArray getZippedByteArray(InputStream is) throws MetadataException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int length = 0;
        try {
            // The zip is built in memory and wraps only the byte buffer, so closing it never
            // closes the input stream.
            ZipOutputStream zos = new ZipOutputStream(bos);
            zos.putNextEntry(new ZipEntry("data"));
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) != -1;) {
                zos.write(buffer, 0, n);
                // Counts the bytes before zipping. An empty stream still gives a zip with one
                // empty entry and a length of 0.
                length += n;
            }
            zos.closeEntry();
            // Closing writes the end of the zip, so the bytes taken below form a complete zip only
            // after this call.
            zos.close();
        } catch (IOException e) {
            throw new MetadataException(Messages.getText("ERR_CANNOT_WRITE_METADATA_INFO"), e);
        }
        return new ZippedByteArray(bos.toByteArray(), length);
    }

    public byte[] getData()
    {
        // Returns the held array itself, so changes made by the caller show in this object.
        return data;
    }

    public int getOriginalDataLength()
    {
        return originalDataLength;
    }
}
