/*
 * Holds one METADATASOURCE_STMT_T row made only of keys: metadatasrc_key, stmt_key, app_key and
 * project_key. All four are Integer and null until set.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of METADATASOURCE_STMT_T, as the AccessMetaData row handlers fill it.
 */
public class Metadatasource_stmt_t {

	/**
	 * Every key is boxed, so it can be null, where an int field would default to 0.
	 */
	protected Integer metadatasrc_key;
	protected Integer stmt_key;
	protected Integer app_key;
	protected Integer project_key;

	public Metadatasource_stmt_t() {
	}

	public Integer getMetadatasrc_key() {
		return metadatasrc_key;
	}

	public void setMetadatasrc_key(Integer metadatasrc_key) {
		this.metadatasrc_key = metadatasrc_key;
	}

	public Integer getStmt_key() {
		return stmt_key;
	}

	public void setStmt_key(Integer stmt_key) {
		this.stmt_key = stmt_key;
	}

	public Integer getApp_key() {
		return app_key;
	}

	public void setApp_key(Integer app_key) {
		this.app_key = app_key;
	}

	public Integer getProject_key() {
		return project_key;
	}

	public void setProject_key(Integer project_key) {
		this.project_key = project_key;
	}
}
