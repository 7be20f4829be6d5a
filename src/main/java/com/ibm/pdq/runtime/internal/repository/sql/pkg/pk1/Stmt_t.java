/*
 * Holds one STMT_T row of twenty-one fields. These are the keys stmt_key and dbpkg_key, the texts
 * expression, querytext and processedsqltext with their three type strings, sectionnum, id,
 * is_bindable, five numeric fields shared with SED, defaultschema, path, specreg, execount and
 * lastusedts. Every field starts null and changes only through its setter.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of STMT_T, as the AccessMetaData row handlers fill it.
 */
public class Stmt_t {

	/**
	 * stmt_key has the same name and type in Deptab_t, MCL, Metadatasource_stmt_t and Src_stmt_t.
	 */
	protected Integer stmt_key;
	protected String expression;
	protected String querytext;
	protected String processedsqltext;
	/**
	 * statementtype, expressiontype and querytexttype are plain strings, with no check against a
	 * fixed set of values.
	 */
	protected String statementtype;
	protected String expressiontype;
	protected String querytexttype;
	/**
	 * sectionnum is an Integer and can be null. Nothing here keeps it unique or positive.
	 */
	protected Integer sectionnum;
	protected String id;
	/**
	 * dbpkg_key has the same name and type as the dbpkg_key of Dbinfo_t.
	 */
	protected Integer dbpkg_key;
	protected String is_bindable;
	/**
	 * totalcost through ixscancount match SED field for field in name and type. A SED can
	 * therefore be filled from a Stmt_t by copying these five values plus querytext and
	 * defaultschema.
	 */
	protected Double totalcost;
	protected Long cardinality;
	protected Integer joincount;
	protected Integer tbscancount;
	protected Integer ixscancount;
	protected String defaultschema;
	protected String path;
	protected String specreg;
	/**
	 * execount is an Integer, so a count above Integer.MAX_VALUE cannot be held here.
	 */
	protected Integer execount;
	/**
	 * lastusedts is a String, not a Timestamp like the import_time of Metadatasource_t, so any
	 * parsing of it is left to the reader.
	 */
	protected String lastusedts;

	public Stmt_t() {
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

	public String getProcessedsqltext() {
		return processedsqltext;
	}

	public void setProcessedsqltext(String processedsqltext) {
		this.processedsqltext = processedsqltext;
	}

	public String getStatementtype() {
		return statementtype;
	}

	public void setStatementtype(String statementtype) {
		this.statementtype = statementtype;
	}

	public String getExpressiontype() {
		return expressiontype;
	}

	public void setExpressiontype(String expressiontype) {
		this.expressiontype = expressiontype;
	}

	public String getQuerytexttype() {
		return querytexttype;
	}

	public void setQuerytexttype(String querytexttype) {
		this.querytexttype = querytexttype;
	}

	public Integer getSectionnum() {
		return sectionnum;
	}

	public void setSectionnum(Integer sectionnum) {
		this.sectionnum = sectionnum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getDbpkg_key() {
		return dbpkg_key;
	}

	public void setDbpkg_key(Integer dbpkg_key) {
		this.dbpkg_key = dbpkg_key;
	}

	public String getIs_bindable() {
		return is_bindable;
	}

	public void setIs_bindable(String is_bindable) {
		this.is_bindable = is_bindable;
	}

	public Double getTotalcost() {
		return totalcost;
	}

	public void setTotalcost(Double totalcost) {
		this.totalcost = totalcost;
	}

	public Long getCardinality() {
		return cardinality;
	}

	public void setCardinality(Long cardinality) {
		this.cardinality = cardinality;
	}

	public Integer getJoincount() {
		return joincount;
	}

	public void setJoincount(Integer joincount) {
		this.joincount = joincount;
	}

	public Integer getTbscancount() {
		return tbscancount;
	}

	public void setTbscancount(Integer tbscancount) {
		this.tbscancount = tbscancount;
	}

	public Integer getIxscancount() {
		return ixscancount;
	}

	public void setIxscancount(Integer ixscancount) {
		this.ixscancount = ixscancount;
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

	public String getSpecreg() {
		return specreg;
	}

	public void setSpecreg(String specreg) {
		this.specreg = specreg;
	}

	public Integer getExecount() {
		return execount;
	}

	public void setExecount(Integer execount) {
		this.execount = execount;
	}

	public String getLastusedts() {
		return lastusedts;
	}

	public void setLastusedts(String lastusedts) {
		this.lastusedts = lastusedts;
	}
}
