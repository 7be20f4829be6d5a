package com.ibm.pdq.runtime.internal.repository.util;

/**
 * Base64 decoding of the binary columns of exported repository tables.
 */
public class Base64
{
    /**
     * Decodes the first length characters; line breaks and other whitespace are skipped.
     */
    public static byte[] decode(char[] data, int length)
    {
        // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks.
        return java.util.Base64.getMimeDecoder().decode(new String(data, 0, length));
    }
}
