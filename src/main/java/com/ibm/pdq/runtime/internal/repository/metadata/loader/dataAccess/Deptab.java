package com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess;

/**
 * A column that a statement depends on, as DEPTAB_T holds it.
 */
public interface Deptab
{
	/**
	 * A boxed Integer, so a row may carry no statement key.
	 */
	public Integer getStmt_key();

	public String getSchemaname();

	public String getTablename();

	public String getColumnname();
}
