package com.ibm.pdq.runtime.internal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Methods for reading an input stream or other resources into a String or StringBuilder
 */

public class FileLoader
{
    /**
     * Per-thread class loader slot; each thread sees only the value it set itself, and null until
     * then.
     */
    public static ThreadLocal<ClassLoader> binderClassLoader = new ThreadLocal<ClassLoader>();

    /**
     * Read the file referenced by file into a String
     * 
     * WARNING: This method reads the file data in the platform default encoding. Use the readFileToString(File,
     * String) version for better i18l characteristics.
     * 
     * @param file - File for which to return a String
     * @return String containing the text of the input file
     * 
     */
    public static String readFileToString(File file) throws IOException
    {

        StringBuilder sb = new StringBuilder();
        // FileReader decodes with the platform default charset, so the same file can read
        // differently on other machines.
        FileReader fr = new FileReader(file);
        try
        {
            readToStringBuilder(fr, sb);
        } finally
        {
            // Closing in finally releases the file handle even when reading throws part way.
            fr.close();
        }
        return sb.toString();

    }

    /**
     * Read the file referenced by file into a String, decoding it with the given charset.
     * 
     * @param file
     * @param charset - name of the charset describing the encoding of the file's contents
     * @return String containing the text of the input file
     * @throws IOException
     */
    public static String readFileToString(File file, String charset) throws IOException
    {

        StringBuilder sb = new StringBuilder();
        InputStream s = new FileInputStream(file);
        // If the charset name is unknown this constructor throws after the FileInputStream is
        // open, and that stream is never closed.
        InputStreamReader fr = new InputStreamReader(s, charset);

        try
        {
            readToStringBuilder(fr, sb);
        } finally
        {
            // Closing the reader also closes the underlying FileInputStream.
            fr.close();
        }

        return sb.toString();
    }

    /**
     * Read the stream source into a String
     * 
     * WARNING: This method reads the stream source data in the platform default encoding. Consider the readFileToString version
     * for better i18l characteristics.
     * 
     * @param source - InputStream containg the text to be returned
     * @return String containing the text of the input stream
     * 
     */

    public static String readInputStreamToString(InputStream source) throws IOException
    {

        StringBuilder sb = new StringBuilder();
        // The caller keeps ownership of source; this method does not close it.
        readInputStreamToStringBuilder(source, sb);
        return sb.toString();

    }

    /**
     * Read a resource, specified by the resourceName, into a String
     * 
     * WARNING: This method reads the file data in the platform default encoding. Consider the readFileToString version for better
     * i18l characteristics
     * 
     * @param resourceBase - class through which the resource is located
     * @param resourceName - Name of the resource to be opened an read
     * @return String containing the contents of the resource
     * @throws IOException
     */
    public static String readResourceToString(Class resourceBase, String resourceName) throws IOException
    {
        StringBuilder sb = new StringBuilder();

        readResourceToStringBuilder(resourceBase, resourceName, sb);
        return sb.toString();
    }

    /**
     * Read a file from resources into a StringBuilder.
     * 
     * WARNING: This method reads the file data in the platform default encoding. Consider the readFileToString version for better
     * i18l characteristics
     * 
     * 
     * @param resourceBase the class through which the resource is located
     * @param resourceName path to the resource
     * @throws IOException if the resource cannot be found or read
     */

    public static void readResourceToStringBuilder(Class resourceBase, String resourceName, StringBuilder sb) throws IOException
    {

        // Relative names resolve against the package of resourceBase; a leading slash makes them
        // absolute on the class path.
        InputStream source = resourceBase.getResourceAsStream(resourceName);

        if (source == null)
        {
            // A missing resource surfaces as IOException with only the name as message, never as a
            // null result.
            throw new IOException(resourceName);
        }

        try
        {
            readInputStreamToStringBuilder(source, sb);
        } finally
        {
            if (source != null)
                source.close();
        }

    }

    /**
     * Utility method to read any InputStream into a String
     * 
     * @param source InputStream to be converted into a StringBuilder
     * @param sb StringBuilder to which input stream converted String will be appended
     * @throws IOException
     */
    public static void readInputStreamToStringBuilder(InputStream source, StringBuilder sb) throws IOException
    {

        // No charset is given, so bytes are decoded with the platform default; the reader is not
        // closed, leaving source open for the caller.
        InputStreamReader fs = new InputStreamReader(source);
        char c[] = new char[1024];

        // read returns -1 only at end of stream; a count of 0 appends nothing and loops again.
        for (int count; (count = fs.read(c, 0, 1024)) != -1;)
            sb.append(c, 0, count);

    }

    /**
     * Utility method to read any Reader into a StringBuilder
     * 
     * @param input - Reader to be read
     * @param output - StringBuilder into which the Reader will be copied
     */
    private static void readToStringBuilder(Reader input, StringBuilder output) throws IOException
    {

        char c[] = new char[1024];
        // Only the first count chars are appended, since the buffer keeps stale data from earlier
        // reads.
        for (int count; (count = input.read(c, 0, 1024)) != -1;)
            output.append(c, 0, count);

    }

    /**
     * Utility method to read an InputStream's bytes into a byte[]
     * 
     * @param s - InputStream to be read
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readInputStreamToByteArray(InputStream s) throws IOException
    {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte c[] = new byte[1024];

        // Reads until end of stream and leaves s open; the whole content is held in memory.
        for (int count; (count = s.read(c, 0, 1024)) != -1;)
            bos.write(c, 0, count);

        return bos.toByteArray();

    }

    /**
     * Opens a resource of the binder class loader (or, without one, of the thread's context class loader) or, if
     * there is no such resource, the file of that name.
     * 
     * @param name - resource or file name
     * @return InputStream of the resource or file, which the caller closes
     * @throws IOException if there is neither
     */
    public static InputStream getResourceOrFileAsStream(String name) throws IOException
    {
        ClassLoader cl = binderClassLoader.get();
        if (null == cl)
            cl = Thread.currentThread().getContextClassLoader();
        InputStream stream = null == cl ? null : cl.getResourceAsStream(name);
        return null != stream ? stream : new FileInputStream(name);
    }

}
