package com.ibm.pdq.runtime.internal.resources;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the runtime and the tools: every error, warning, log line and help text is looked
 * up here by its key in the bundle com.ibm.pdq.runtime.internal.resources.Messages. Values passed
 * with a key take the places {0}, {1}, ... of its text. Also holds the helpers that wrap texts into
 * indented lines for the tools' help and report output.
 */
public class Messages
{
    public static final String BUNDLE_NAME = "com.ibm.pdq.runtime.internal.resources.Messages";

    /** Key used by the row handlers that the generator writes. */
    public static final String ERR_HAND_ROW = "ERR_HAND_ROW";

    /** Width that getMultiLine wraps at when no width is given. */
    private static final int defaultLineLength_ = 80;

    private static ResourceBundle bundle_;

    private Messages()
    {
    }

    private static synchronized ResourceBundle getBundle()
    {
        // The bundle is loaded once, with the default locale at the time of the first call. A
        // later change of the default locale does not change the texts.
        if (null == bundle_) {
            bundle_ = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(), Messages.class.getClassLoader());
        }
        return bundle_;
    }

    /**
     * Returns the text of the key with the values put in place of {0}, {1}, ... in order. A key
     * without a text comes back as the key followed by its values, so that nothing is lost.
     */
    public static String getText(String key, Object... params)
    {
        String text;
        try {
            text = getBundle().getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key gives the key and then each value after a blank, such as "ERR_X 5
            // abc".
            StringBuilder sb = new StringBuilder(String.valueOf(key));
            if (null != params) {
                for (Object param : params) {
                    sb.append(' ').append(param);
                }
            }
            return sb.toString();
        }
        return format(text, params);
    }

    /**
     * Puts the values in place of {0}, {1}, ... Whole numbers are put in as written, without
     * grouping, since most are counts, line numbers and IDs. Places left without a value become
     * empty.
     */
    private static String format(String text, Object[] params)
    {
        // A text without '{' is returned as is, so its single quotes stay. A text with places goes
        // through MessageFormat, where a literal single quote must be written twice.
        if (text.indexOf('{') < 0) {
            return text;
        }
        MessageFormat format = new MessageFormat(text, Locale.getDefault());
        // This is the highest place number plus one. For example, "{0} of {2}" gives 3, even
        // though there is no {1}.
        int needed = format.getFormatsByArgumentIndex().length;
        Object[] values = new Object[Math.max(needed, null == params ? 0 : params.length)];
        // Places without a value are filled with "" so they come out empty rather than as "{1}".
        Arrays.fill(values, "");
        for (int ii = 0; null != params && ii < params.length; ii++) {
            Object param = params[ii];
            boolean wholeNumber = param instanceof Integer || param instanceof Long || param instanceof Short || param instanceof Byte;
            // Whole numbers are passed as strings, so 12345 prints as "12345" and not as "12,345".
            values[ii] = wholeNumber ? String.valueOf(param) : param;
        }
        String result = format.format(values);
        // The result is trimmed only when values were missing, which drops the blanks left at its
        // ends by empty places.
        return (null == params || params.length < needed) ? result.trim() : result;
    }

    /**
     * Wraps the text so no line is longer than lineLength, putting indent before every line.
     */
    public static String getMultiLine(String text, int lineLength, String indent)
    {
        return getMultiLine(text, indent, indent, false, lineLength);
    }

    /**
     * Wraps the text at the default width, putting prefixFirstLine before the first line and
     * prefixOtherLines before each of the others.
     */
    public static String getMultiLine(String text, String prefixFirstLine, String prefixOtherLines, boolean collapseSpaces)
    {
        return getMultiLine(text, prefixFirstLine, prefixOtherLines, collapseSpaces, defaultLineLength_);
    }

    /**
     * Wraps the text so no line (prefix included) is longer than lineLength, unless a single word
     * is longer. Line breaks in the text are kept. With collapseSpaces, runs of blanks become one
     * blank; otherwise the blanks at the start of each line of the text are kept.
     */
    public static String getMultiLine(String text, String prefixFirstLine, String prefixOtherLines, boolean collapseSpaces, int lineLength)
    {
        if (null == text) {
            text = "null";
        }
        // The limit -1 keeps trailing empty strings, so "a\n" gives two paragraphs and its last
        // line break survives.
        String[] paragraphs = text.replace("\r\n", "\n").split("\n", -1);
        StringBuilder sb = new StringBuilder();
        boolean firstLine = true;
        for (String paragraph : paragraphs) {
            String leading = "";
            if (collapseSpaces) {
                paragraph = paragraph.trim().replaceAll("\\s+", " ");
            }
            else {
                int start = 0;
                // Only spaces count as leading blanks; a tab ends the run.
                while (start < paragraph.length() && paragraph.charAt(start) == ' ') {
                    start++;
                }
                leading = paragraph.substring(0, start);
                paragraph = paragraph.substring(start);
            }
            // Without collapsing, each extra blank in a run splits off an empty word, and
            // appending that word puts the blank back. Inner runs therefore survive, but trailing
            // blanks are lost.
            String[] words = paragraph.isEmpty() ? new String[0] : paragraph.split(" ");
            // The leading blanks go only on the first line of the paragraph. Its wrapped lines
            // start with prefixOtherLines alone.
            StringBuilder line = new StringBuilder(firstLine ? prefixFirstLine : prefixOtherLines).append(leading);
            int emptyLineLength = line.length();
            for (String word : words) {
                // A word is never moved to a new line while the current line holds no word, so a
                // word longer than the width stays whole on its own line.
                if (line.length() > emptyLineLength && line.length() + 1 + word.length() > lineLength) {
                    sb.append(line).append('\n');
                    line = new StringBuilder(prefixOtherLines);
                    emptyLineLength = line.length();
                }
                if (line.length() > emptyLineLength) {
                    line.append(' ');
                }
                line.append(word);
            }
            // Line breaks go between paragraphs only, so the result never ends with one.
            if (!firstLine) {
                sb.append('\n');
            }
            sb.append(line);
            firstLine = false;
        }
        return sb.toString();
    }

    /**
     * Returns the width of the number column of a numbered list of listSize items: the digits of
     * the largest number, a period and a blank.
     */
    public static int getlIndentSizeForNumberedList(int listSize)
    {
        // Example: 12 items give 2 digits plus 2, which is 4. A size of 0 or less counts as 1,
        // which gives 3.
        return String.valueOf(Math.max(listSize, 1)).length() + 2;
    }

    /**
     * Returns the item number followed by a period, right-aligned in a column of indentSize.
     */
    public static String getIndentIncludeNumberedItem(Integer numberedItem, int indentSize)
    {
        // A number wider than indentSize is not cut. A null item is written as "null. ".
        StringBuilder sb = new StringBuilder().append(numberedItem).append(". ");
        while (sb.length() < indentSize) {
            sb.insert(0, ' ');
        }
        return sb.toString();
    }

    /**
     * Returns the values as a comma-separated list, each value in double quotes when quoteValues
     * is set, such as "a", "b", "c".
     */
    public static String getListOfValues(boolean quoteValues, String[] values)
    {
        StringBuilder sb = new StringBuilder();
        if (null != values) {
            for (String value : values) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(quoteValues ? "\"" + value + "\"" : value);
            }
        }
        return sb.toString();
    }
}
