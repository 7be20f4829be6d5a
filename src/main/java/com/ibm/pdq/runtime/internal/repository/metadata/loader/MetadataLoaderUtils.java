/*
 * Turns the per-operation stacks that a parser reports as plain lists of SourceInfo into
 * SourceLocation stacks, the type MetadataCache.searchCache takes.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.metadata.Constants.SourceOpType;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceInfo;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the metadata loaders.
 */
public class MetadataLoaderUtils
{
    /**
     * @return the stacks of each operation type of the parser's map, as SourceLocations; a null map
     *         gives an empty one
     */
    public static HashMap<SourceOpType, List<SourceLocation>> convertSourceInfoMap(HashMap<SourceOpType, List<List<SourceInfo>>> basicSourceInfoMap)
    {
        HashMap<SourceOpType, List<SourceLocation>> map = new HashMap<SourceOpType, List<SourceLocation>>();
        if (basicSourceInfoMap != null) {
            for (Map.Entry<SourceOpType, List<List<SourceInfo>>> e : basicSourceInfoMap.entrySet()) {
                List<SourceLocation> stacks = new ArrayList<SourceLocation>();
                // A null list of stacks still gives its operation an empty list, so that operation
                // keeps its key in the result.
                if (e.getValue() != null) {
                    for (List<SourceInfo> stack : e.getValue()) {
                        SourceLocation sl = new SourceLocation();
                        // Copies the entries into a new SourceLocation, so later changes to the
                        // parser's lists do not reach the result; the SourceInfo objects
                        // themselves are shared. For example, {op: [[a, b], [c]]} becomes {op:
                        // [SL(a, b), SL(c)]}.
                        sl.addAll(stack);
                        stacks.add(sl);
                    }
                }
                map.put(e.getKey(), stacks);
            }
        }
        return map;
    }
}
