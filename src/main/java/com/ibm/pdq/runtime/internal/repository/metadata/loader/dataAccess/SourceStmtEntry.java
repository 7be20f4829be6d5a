package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

import com.ibm.pdq.runtime.internal.repository.metadata.Constants;

/**
 * One SRC_STMT_T row: a statement run (or prepared) from a stack.
 */
public class SourceStmtEntry
{
	public Integer stackId;
	public Integer stmtKey;
	public Constants.SourceOpType stmtOp;
	public Integer appKey;

	/**
	 * Every field is public and boxed, so any field may be null and callers may change it after
	 * construction.
	 */
	public SourceStmtEntry(Integer stackId, Integer stmtKey, Constants.SourceOpType stmtOp, Integer appKey)
	{
		this.stackId = stackId;
		this.stmtKey = stmtKey;
		this.stmtOp = stmtOp;
		this.appKey = appKey;
	}
}
