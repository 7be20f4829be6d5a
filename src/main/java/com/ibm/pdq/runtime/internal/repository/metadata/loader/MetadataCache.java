package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.metadata.Constants.SourceOpType;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceLocation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The keys of the repository rows a loader has already written or found, so each statement,
 * package, stack and link is written once. searchCache tells what a statement needs;
 * notifyKeysCreated records what the loader then wrote.
 */
public class MetadataCache
{
    private Integer appKey;
    private Integer projectKey;
    private Integer metadataSrcKey;
    private DbInfoCache dbInfoCache = new DbInfoCache();
    private Map<String, Integer> stmtKeys = new HashMap<String, Integer>();
    private SourceTableCache stackKeys = new SourceTableCache();
    private Set<String> mdSrcStmts = new HashSet<String>();
    private Set<String> relationships = new HashSet<String>();
    private SavedExplainData explainData;

    public static String generateStmtTextKey(String pkgNameRoot, String collectionId, String conToken, String dbPkgVersion, boolean pkgIsBindable,
            String queryText, String expression, boolean stmtIsBindable, String defaultSchema, String callPath, String specialRegisters)
    {
        StringBuilder sb = new StringBuilder(generatePackageTextKey(pkgNameRoot, collectionId, conToken, dbPkgVersion, pkgIsBindable));
        for (String s : new String[] { queryText, expression, stmtIsBindable ? "Y" : "N", defaultSchema, callPath, specialRegisters })
            sb.append('\u0000').append(s);
        return sb.toString();
    }

    public static String generatePackageTextKey(String pkgNameRoot, String collectionId, String conToken, String dbPkgVersion, boolean pkgIsBindable)
    {
        return DbInfoCache.generatePackageTextKey(pkgNameRoot, collectionId, conToken, dbPkgVersion, pkgIsBindable);
    }

    /**
     * @param location the stack the statement was run from, null where it has none
     * @param packageTextKey null where the statement has no package
     */
    public MetadataCacheResults searchCache(SourceLocation location, SourceOpType opType, String stmtTextKey, String packageTextKey)
    {
        MetadataCacheResults r = new MetadataCacheResults();
        r.stmtTextKey = stmtTextKey;
        r.packageTextKey = packageTextKey;
        r.opType = opType;
        r.projectKey = projectKey;
        r.projectNew = projectKey == null;
        r.metadataSrcKey = metadataSrcKey;
        r.dbInfoKey = packageTextKey != null ? dbInfoCache.searchFor(packageTextKey) : null;
        r.dbInfoNew = packageTextKey != null && r.dbInfoKey == null;
        r.stmtKey = stmtKeys.get(stmtTextKey);
        r.statementNew = r.stmtKey == null;
        r.mdSrcStmtNew = r.statementNew || metadataSrcKey == null || !mdSrcStmts.contains(metadataSrcKey + ":" + r.stmtKey);
        if (location != null) {
            r.stackKey = stackKeys.searchFor(location);
            if (r.stackKey == null)
                r.newStack = location;
            r.relationshipNew = opType != null && (r.newStack != null || r.statementNew || !relationships.contains(r.stackKey + ":" + r.stmtKey + ":" + opType));
        }
        return r;
    }

    public void notifyKeysCreated(MetadataCacheResults r)
    {
        metadataSrcKey = r.metadataSrcKey;
        if (r.projectKey != null)
            projectKey = r.projectKey;
        if (r.dbInfoNew && r.dbInfoKey != null)
            dbInfoCache.add(r.dbInfoKey, r.packageTextKey);
        if (r.stmtKey != null) {
            stmtKeys.put(r.stmtTextKey, r.stmtKey);
            mdSrcStmts.add(r.metadataSrcKey + ":" + r.stmtKey);
        }
        if (r.newStack != null && r.stackKey != null)
            stackKeys.add(r.stackKey, r.newStack);
        if (r.stackKey != null && r.opType != null)
            relationships.add(r.stackKey + ":" + r.stmtKey + ":" + r.opType);
    }

    public ExplainSQLInfo getExplainValuesFor(String queryText)
    {
        return explainData != null ? explainData.getExplainData(queryText) : null;
    }

    void setProjectValues(Integer projectKey, SavedExplainData explainData)
    {
        this.projectKey = projectKey;
        this.explainData = explainData;
    }

    SourceTableCache getStackCache()
    {
        return stackKeys;
    }

    public void clearProjectKey()
    {
        projectKey = null;
        explainData = null;
    }

    public Integer getAppKey()
    {
        return appKey;
    }

    public void setAppKey(Integer appKey)
    {
        this.appKey = appKey;
    }

    public Integer getMetadataSrcKey()
    {
        return metadataSrcKey;
    }

    public void setMetadataSourceKey(Integer metadataSrcKey)
    {
        this.metadataSrcKey = metadataSrcKey;
    }
}
