package com.ibm.pdq.runtime.internal.repository.metadata;

import java.util.ArrayList;

/**
 * A stack: the source locations a statement was run from, innermost first.
 */
public class SourceLocation extends ArrayList<SourceInfo>
{
    private static final long serialVersionUID = 1L;

    /**
     * @return a key that equal stacks share: the project of the first location, then path, line and
     *         label of each location
     */
    public String generateKey()
    {
        StringBuilder sb = new StringBuilder();
        // An empty stack gives an empty key; the project name is taken from the first location
        // only.
        if (!isEmpty())
            sb.append(get(0).getProjectName());
        for (SourceInfo si : this) {
            sb.append(':').append(si.getPath()).append(':').append(si.getLineNumber());
            // The label type is written only with a label, so "p", "A.java", 12 with no label
            // gives "p:A.java:12".
            if (si.getLabel() != null)
                sb.append(':').append(si.getLabelType()).append(':').append(si.getLabel());
        }
        return sb.toString();
    }
}
