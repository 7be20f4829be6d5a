/*
 * Holds one SRC_STMT_T row linking stmt_key, stack_id and app_key with a stmt_op string. All four
 * fields start null.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of SRC_STMT_T, as the AccessMetaData row handlers fill it.
 */
public class Src_stmt_t {

	protected Integer stmt_key;
	/**
	 * stmt_op is a free-form String, and nothing checks it against a set of allowed values.
	 */
	protected String stmt_op;
	/**
	 * stack_id has the same name and type as in Srcinfo_t and SourceReaderIt, so values pass
	 * between them unchanged.
	 */
	protected Integer stack_id;
	protected Integer app_key;

	public Src_stmt_t() {
	}

	public Integer getStmt_key() {
		return stmt_key;
	}

	public void setStmt_key(Integer stmt_key) {
		this.stmt_key = stmt_key;
	}

	public String getStmt_op() {
		return stmt_op;
	}

	public void setStmt_op(String stmt_op) {
		this.stmt_op = stmt_op;
	}

	public Integer getStack_id() {
		return stack_id;
	}

	public void setStack_id(Integer stack_id) {
		this.stack_id = stack_id;
	}

	public Integer getApp_key() {
		return app_key;
	}

	public void setApp_key(Integer app_key) {
		this.app_key = app_key;
	}
}
