package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.metadata.Constants.SourceOpType;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceLocation;

/**
 * What MetadataCache found for a statement: the keys of the rows that exist, and which rows the
 * loader has to create (the ...New flags). The loader fills in the keys of the rows it creates and
 * hands the results back with MetadataCache.notifyKeysCreated.
 */
public class MetadataCacheResults
{
    /**
     * Null where the project has no row yet; projectNew is then true.
     */
    public Integer projectKey;
    public boolean projectNew;
    public Integer metadataSrcKey;
    public Integer dbInfoKey;
    public boolean dbInfoNew;
    public Integer stmtKey;
    public boolean statementNew;
    public boolean mdSrcStmtNew;
    public Integer stackKey;
    /** The stack to create, null where it exists or there is none. */
    public SourceLocation newStack;
    public boolean relationshipNew;

    /**
     * Package-private so notifyKeysCreated can record the keys under the same lookup values that
     * searchCache was given.
     */
    String stmtTextKey;
    String packageTextKey;
    SourceOpType opType;
}
