/*
 * Caches stack ids by a text key built from a project name and a stack's source entries, so a
 * stack or a single location can be looked up without going back to the database. load fills the
 * cache with every stack the SourceReader returns for a project, and add records newly written
 * stacks. Both searchFor overloads build their key with the same layout as add, so a lookup
 * matches only when project, paths, line numbers and labels all agree.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.metadata.SourceInfo;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceLocation;
import com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.SourceReader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a cache for the source tables (source locations and stacks)
 * 
 *
 */
public class SourceTableCache 
{
    /**
     * Keys are strings built by generateKey and values are stack ids; when two stacks produce the
     * same key, the one added later replaces the earlier one.
     */
    private HashMap<String, Integer> cache = new HashMap<String, Integer>();
   
    public Integer searchFor(SourceInfo si) 
    {
        String key = generateKey(si);
        return cache.get(key);
    }

    /**
     * Returns null when no stack with this exact sequence of entries is cached, because the order
     * of the list changes the key.
     */
    public Integer searchFor(List<SourceInfo> siList) 
    {
        String key = generateKey(siList);
        return cache.get(key);
    }

    public void add(int key, List<SourceInfo> stack) 
    {
        String strKey = generateKey(stack);
        cache.put(strKey, key);
    }

    public void load(Connection c, String metadataSchema, String projectName) throws SQLException 
    {
        HashMap<Integer, SourceLocation> stackMap = SourceReader.getInstance(metadataSchema).getSourceInfos(projectName, null, c, null);

        Set<Map.Entry<Integer, SourceLocation>> set = stackMap.entrySet();
        Iterator<Map.Entry<Integer, SourceLocation>> iter = set.iterator();
        while (iter.hasNext())
        {
            Map.Entry<Integer, SourceLocation> entry = iter.next();
            add(entry.getKey(), entry.getValue());
        }
    }

    private String generateKey(List<SourceInfo> siList) 
    {
        StringBuilder sb = new StringBuilder();

        sb.append(siList.get(0).getProjectName());

        for (SourceInfo si : siList) {
            generateKey(sb, si);
        }

        return sb.toString();
    }

    private String generateKey(SourceInfo si) 
    {
        StringBuilder sb = new StringBuilder();

        sb.append(si.getProjectName());

        generateKey(sb, si);

        return sb.toString();
    }

    /**
     * The label type and label are appended only when the label is non-null, so an unlabeled entry
     * ends with its line number.
     */
    private void generateKey(StringBuilder sb, SourceInfo si) 
    {
        sb.append(':');
        sb.append(si.getPath());
        sb.append(':');
        sb.append(si.getLineNumber());

        if (si.getLabel() != null) {
            sb.append(':');
            sb.append(si.getLabelType());
            sb.append(':');
            sb.append(si.getLabel());
        }

    }
}
