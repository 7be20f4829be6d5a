package com.ibm.pdq.runtime.internal.repository.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.BreakIterator;
import java.util.List;
import java.util.Vector;

/**
 * Various utility methods for manipulating to and from java.io.Streams.
 */
public class StreamUtils {
    private static final String statementTerminatorOptionStart_ = "-- <ScriptOptions statementTerminator=\""; //$NON-NLS-1$
    private static final String statementTerminatorOptionEnd_ = "\" />"; //$NON-NLS-1$

    /**
     * Copies the contents from an input stream to an output stream.
     * 
     * @param is - InputStream that is the source of the data.
     * @param os - OutputStream that will receive the data.
     * 
     * @return Number of bytes copied between the streams.
     */
    public static int copyStream(InputStream is, OutputStream os) throws IOException {
        int bytesCopied = 0;
        byte[] buffer = new byte[4096];
        int bytesRead = is.read(buffer);
        // An InputStream read returns 0 only for a zero-length buffer, so the loop ends only at
        // -1. The int total wraps above 2 GB.
        while (bytesRead >= 0) {
            os.write(buffer, 0, bytesRead);
            bytesCopied += bytesRead;

            bytesRead = is.read(buffer);
        }

        return bytesCopied;
    }

    /**
     * Parses a text input stream, likely containing a SQL script, into a list of String objects where each object is a SQL statement.
     * 
     * @param inputStream - The stream to parse.
     * 
     * @return Each SQL statement in the stream.
     */
    public static List<String> getScript(InputStream inputStream) throws IOException {
        // Read the stream into a String buffer
        InputStreamReader reader = new InputStreamReader(inputStream);
        char[] characters = new char[1024];
        int charactersRead = 0;
        StringBuffer buffer = new StringBuffer();
        while ((charactersRead = reader.read(characters)) != -1) {
            buffer.append(characters, 0, charactersRead);
        }
        reader.close();

        // Parse the statements found in the script input
        BreakIterator iterator = BreakIterator.getWordInstance();
        String source = buffer.toString();

        String statementTerminator = ";"; //$NON-NLS-1$
        // Pick up a statement terminator declared by a ScriptOptions comment
        if (source.startsWith(statementTerminatorOptionStart_) && source.substring(40, 44).equals(statementTerminatorOptionEnd_)) {
            statementTerminator = source.substring(39, 40);
        }
        else {
            int terminatorOptionStart = source.indexOf(statementTerminatorOptionStart_);
            if (terminatorOptionStart >= 0) {
                terminatorOptionStart += 39;
                // For an option found later in the text, only a single-character terminator is
                // accepted; a longer one leaves ";" in effect.
                if (statementTerminatorOptionEnd_.equals(source.substring(terminatorOptionStart + 1, terminatorOptionStart + 5))) statementTerminator = source
                        .substring(terminatorOptionStart, terminatorOptionStart + 1);
            }
        }

        iterator.setText(source);
        int start = iterator.first();
        StringBuffer sql = new StringBuffer();
        Vector<String> sqlScript = new Vector<String>();
        boolean inComment = false;

        for (int end = iterator.next(); end != BreakIterator.DONE; end = iterator.next()) {
            String token = source.substring(start, end);
            // 45 is '-', so a "-" token followed by '-' starts a comment that runs until a token
            // containing a newline.
            if ("-".equals(token) && source.length() > end && 45 == source.charAt(end)) //$NON-NLS-1$
                inComment = true;
            else if (inComment) {
                if (token.contains("\n")) //$NON-NLS-1$
                    inComment = false;
            }
            else if (token.equals(statementTerminator)) {
                sqlScript.add(sql.toString());
                sql = new StringBuffer();
            }
            else {
                token = stripControlToken(token);
                // Leading whitespace is trimmed only at the start of each statement.
                if (sql.length() == 0) sql.append(token.replaceAll("^\\s+", "")); //$NON-NLS-1$ //$NON-NLS-2$
                else
                    sql.append(token);
            }

            start = end;
        }

        return sqlScript;
    }

    /**
     * Control characters, newlines and tabs among them, become spaces so that statements split
     * across lines stay one line.
     */
    private static String stripControlToken(String token) {
        StringBuffer buffer = new StringBuffer();
        char[] chars = token.toCharArray();
        for (char ch : chars) {
            if (!Character.isISOControl(ch)) buffer.append(ch);
            else
                buffer.append(" "); //$NON-NLS-1$
        }
        return buffer.toString();
    }

}
