/*
 * Holds one MCL row of twelve fields: stmt_key plus eleven strings, from expression through ib2.
 * Every field starts null and changes only through its setter, so any column a row handler does
 * not set leaves its getter returning null.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of the MCL queries (STMT_T joined with DBINFO_T), as the AccessMetaData row handlers fill it.
 */
public class MCL {

	/**
	 * stmt_key is the only numeric field, and it is boxed, so it can be null.
	 */
	protected Integer stmt_key;
	protected String expression;
	protected String querytext;
	/**
	 * is_bindable and ib2 are separate fields with separate accessors, and setting one leaves the
	 * other unchanged.
	 */
	protected String is_bindable;
	protected String specreg;
	protected String defaultschema;
	protected String path;
	protected String dbpkgroot;
	protected String collectionid;
	protected String contoken;
	/**
	 * version is a String here, while Srcinfo_t holds a field of the same name as an Integer.
	 * Moving a value between the two needs an explicit conversion.
	 */
	protected String version;
	protected String ib2;

	public MCL() {
	}

	public Integer getStmt_key() {
		return stmt_key;
	}

	public void setStmt_key(Integer stmt_key) {
		this.stmt_key = stmt_key;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getQuerytext() {
		return querytext;
	}

	public void setQuerytext(String querytext) {
		this.querytext = querytext;
	}

	public String getIs_bindable() {
		return is_bindable;
	}

	public void setIs_bindable(String is_bindable) {
		this.is_bindable = is_bindable;
	}

	public String getSpecreg() {
		return specreg;
	}

	public void setSpecreg(String specreg) {
		this.specreg = specreg;
	}

	public String getDefaultschema() {
		return defaultschema;
	}

	public void setDefaultschema(String defaultschema) {
		this.defaultschema = defaultschema;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDbpkgroot() {
		return dbpkgroot;
	}

	public void setDbpkgroot(String dbpkgroot) {
		this.dbpkgroot = dbpkgroot;
	}

	public String getCollectionid() {
		return collectionid;
	}

	public void setCollectionid(String collectionid) {
		this.collectionid = collectionid;
	}

	public String getContoken() {
		return contoken;
	}

	public void setContoken(String contoken) {
		this.contoken = contoken;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIb2() {
		return ib2;
	}

	public void setIb2(String ib2) {
		this.ib2 = ib2;
	}
}
