/*
 * Holds one saved explain row: querytext, defaultschema and five numeric fields, totalcost,
 * cardinality, joincount, tbscancount and ixscancount. All seven fields start null and change only
 * through their setters.
 */
package com.ibm.pdq.runtime.internal.repository.sql.pkg.pk1;

/**
 * One row of the saved explain data query (STMT_T), as the AccessMetaData row handlers fill it.
 */
public class SED {

	protected String querytext;
	protected String defaultschema;
	/**
	 * totalcost is a Double and cardinality a Long, while the three counts are Integer. All five
	 * are boxed, so each can be null where a primitive would read 0.
	 */
	protected Double totalcost;
	protected Long cardinality;
	/**
	 * Stmt_t has these same five numeric fields with the same names and types, so values move
	 * between the two classes without conversion.
	 */
	protected Integer joincount;
	protected Integer tbscancount;
	protected Integer ixscancount;

	public SED() {
	}

	public String getQuerytext() {
		return querytext;
	}

	public void setQuerytext(String querytext) {
		this.querytext = querytext;
	}

	public String getDefaultschema() {
		return defaultschema;
	}

	public void setDefaultschema(String defaultschema) {
		this.defaultschema = defaultschema;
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
}
