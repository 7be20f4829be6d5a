package com.ibm.pdq.runtime.internal.repository.metadata.loader;

import com.ibm.pdq.runtime.internal.repository.MetadataException;

import java.sql.Connection;

/**
 * This is used to load information about the runtime groups into the repository.
 * 
 *
 */
public class RuntimeGroupMetadataLoader extends BaseMetadataLoader {

    /**
     * A null passed for the other three base parameters means this loader carries no app or source
     * context.
     */
    public RuntimeGroupMetadataLoader(Connection conn, String metadataSchema)
    {
        super (conn, metadataSchema, null, null, null);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.internal.repository.metadata.loader.BaseMetadataLoader#getStatementType(java.lang.Object)
     */
    @Override
    protected String getStatementType(Object parseResults) 
    {
        // Runtime group calls are always recorded as OTHER because their text is never parsed.
        return StatementTypes.Other;
    }

    /* (non-Javadoc)
     * @see com.ibm.pdq.runtime.internal.repository.metadata.loader.BaseMetadataLoader#parseQuery(java.lang.String, java.lang.String)
     */
    @Override
    protected Object parseQuery(String defaultSchema, String text) {
        // Don't need to parse anything
        return null;
    }

    /**
     * parseQuery returns null, so parseResults is always null here.
     */
    @Override
    protected void writeDependencies(Connection connection, int stmtKey,
            Object parseResults) throws MetadataException {
        // Empty - we don't do anything for dependencies at the moment for the runtime group calls
    }

}
