/*
 * Records, for one session identified by an int code, the query stack trace, the list of entities
 * used and the per-query fetch details. Only the entity list and stack trace can be replaced
 * later; the fetch details list is fixed at construction.
 */
package com.ibm.pdq.hibernate.autotune.fetchmode.analyzer;

import java.util.List;

public class SessionStat {
	private int sessionHashCode;
	private List<EntityUsed> entityUsedList;
	private String queryStacktrace;
	private List<FetchedDetailsPerOrmQuery> fetchedDetailsPerOrmQueryList;

	/**
	 * The argument order differs from the field order; the last int is kept as sessionHashCode and
	 * is unrelated to this object's own hashCode.
	 */
	public SessionStat(String queryStackTrace, List<FetchedDetailsPerOrmQuery> fetchedDetailsPerOrmQueryList, List<EntityUsed> entityUsedList, int hashCode){
		this.queryStacktrace = queryStackTrace;
		this.entityUsedList = entityUsedList;
		this.fetchedDetailsPerOrmQueryList = fetchedDetailsPerOrmQueryList;
		this.sessionHashCode = hashCode;
	}
	
	
	public int getSessionHashCode() {
		return sessionHashCode;
	}


	public List<FetchedDetailsPerOrmQuery> getFetchedDetailsPerOrmQueryList() {
		return fetchedDetailsPerOrmQueryList;
	}
	
	public List<EntityUsed> getEntityUsedList(){
		return entityUsedList;
	}
	
	public void setEntityUsedList(List<EntityUsed> entityUsedList) {
		this.entityUsedList = entityUsedList;
	}
	
	public String getQueryStacktrace() {
		return queryStacktrace;
	}
	
	public void setQueryStacktrace(String queryStacktrace) {
		this.queryStacktrace = queryStacktrace;
	}
}
