package com.ibm.pdq.runtime.internal.repository.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of package names read from a filter file, one a line; a name ending in '*' stands for
 * every package that starts with what comes before it. Empty lines and lines starting with '#' or
 * ';' are skipped.
 */
public class Filter
{
    private List<String> names = new ArrayList<String>();

    public static Filter loadFrom(InputStream is) throws IOException
    {
        Filter f = new Filter();
        // Lines are trimmed before the checks, so a comment marker may follow leading spaces.
        BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        for (String line; (line = r.readLine()) != null;) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#") && !line.startsWith(";"))
                f.names.add(line);
        }
        return f;
    }

    public boolean contains(String packageName)
    {
        // A null name matches nothing, not even a lone "*".
        if (packageName == null)
            return false;
        for (String name : names) {
            // Matching is case-sensitive. "com.x*" matches "com.xy" as well as "com.x.a", and a
            // lone "*" matches every package.
            if (name.endsWith("*") ? packageName.startsWith(name.substring(0, name.length() - 1)) : packageName.equals(name))
                return true;
        }
        return false;
    }
}
