/*
 * Holds one DEPTAB_T row: schemaname, tablename, columnname and a stmt_key. Because it implements
 * the loader's Deptab type, an instance can be passed wherever a Deptab is expected.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of DEPTAB_T, as the AccessMetaData row handlers fill it.
 */
public class Deptab_t implements com.ibm.pdq.runtime.internal.repository.metadata.loader.dataAccess.Deptab {

	protected String schemaname;
	protected String tablename;
	protected String columnname;
	/**
	 * stmt_key is the only numeric field. It is an Integer, so it is null until set.
	 */
	protected Integer stmt_key;

	public Deptab_t() {
	}

	public String getSchemaname() {
		return schemaname;
	}

	public void setSchemaname(String schemaname) {
		this.schemaname = schemaname;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getColumnname() {
		return columnname;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public Integer getStmt_key() {
		return stmt_key;
	}

	public void setStmt_key(Integer stmt_key) {
		this.stmt_key = stmt_key;
	}
}
