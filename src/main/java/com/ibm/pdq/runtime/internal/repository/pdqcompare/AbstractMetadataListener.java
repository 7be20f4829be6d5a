/*
 * Adapts the MetadataListener callback to a narrower process method: updateSQL picks out the
 * statement and package fields, turns them into text and passes them on, so subclasses only
 * implement process.
 */
package com.ibm.pdq.runtime.internal.repository.pdqcompare;

import com.ibm.pdq.runtime.internal.repository.metadata.Constants.SourceOpType;
import com.ibm.pdq.runtime.internal.repository.metadata.SourceInfo;
import com.ibm.pdq.runtime.internal.repository.metadata.parser.MetadataListener;

import java.util.HashMap;
import java.util.List;

/**
 * A listener that hands each statement, with its package attributes as text, to process; the
 * comparison and the report build their models from it.
 */
public abstract class AbstractMetadataListener implements MetadataListener
{
  /**
   * The source name, stack map, expression, its type, insert-only flag, text type, id, statement
   * bindability and special registers are not passed on.
   */
  public void updateSQL(String metadataSource, HashMap<SourceOpType, List<List<SourceInfo>>> basicSourceInfoMap, String expression, String queryText,
      String processedSql, String pkgNameRoot, String collectionId, String conToken, int sectionNumber, String dbPkgVersion, boolean pkgIsBindable,
      char expressionType, boolean insertOnly, char queryTextType, String id, boolean stmtIsBindable, String specialRegisters, Integer executionCount,
      String lastUsedTimestamp, String configureStatus)
  {
    // queryText goes in as sql; a boolean becomes "true" or "false", section 3 becomes "3", and a
    // null executionCount stays null rather than the text "null".
    process(queryText, processedSql, pkgNameRoot, collectionId, conToken, dbPkgVersion, String.valueOf(pkgIsBindable), lastUsedTimestamp, configureStatus,
        executionCount != null ? executionCount.toString() : null, String.valueOf(sectionNumber));
  }

  protected abstract void process(String sql, String processedSql, String pkgNameRoot, String collectionId, String conToken, String dbPkgVersion,
      String pkgIsBindable, String lastUsedTimestamp, String configureStatus, String executionCount, String sectionNumber);
}
