/*
 * Declares the single callback a parser uses to report one statement, with its package, section,
 * stack map and usage counts; implementations decide what to keep.
 */
package com.ibm.pdq.runtime.internal.repository.metadata.parser;

import com.ibm.pdq.runtime.internal.repository.MetadataException;
import com.ibm.pdq.runtime.internal.repository.metadata.Constants.SourceOpType;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Receives each statement that MetadataParser reads from capture data, with its package and the
 * stacks it was run from.
 */
public interface MetadataListener
{
    /**
     * executionCount is boxed and can be null; the stack map is keyed by operation type, each with
     * a list of stacks of SourceInfo.
     */
    public void updateSQL(String metadataSource, HashMap<SourceOpType, List<List<SourceInfo>>> basicSourceInfoMap, String expression, String queryText,
                          String processedSql, String pkgNameRoot, String collectionId, String conToken, int sectionNumber, String dbPkgVersion,
                          boolean pkgIsBindable, char expressionType, boolean insertOnly, char queryTextType, String id, boolean stmtIsBindable, String specialRegisters,
                          Integer executionCount, String lastUsedTimestamp, String configureStatus) throws MetadataException;
}
